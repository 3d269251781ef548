package core;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POSTs the parameters as JSON with the given headers and returns the server's response.
 */
public class HttpClient {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    public static Response call(String url, Map<String, Object> params, Map<String, String> headers) throws IOException {
        Request.Builder request = new Request.Builder().url(url).post(RequestBody.create(JSON.toJSONString(params), JSON_MEDIA_TYPE));
        headers.forEach(request::header);
        return client.newCall(request.build()).execute();
    }

    /**
     * The invoke URL takes the same JSON POST.
     */
    public static Response invoke(String url, Map<String, Object> params, Map<String, String> headers) throws IOException {
        return call(url, params, headers);
    }
}
