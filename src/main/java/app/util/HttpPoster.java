/*
 * Sends a JSON string as an HTTP POST body and returns the response text. The body is written and
 * closed before the response code is read. The normal stream is then read for a 200 and the error
 * stream otherwise, so error bodies come back the same way as successes. An IOException at any
 * step yields an empty string, so an empty result covers both failures and empty replies.
 */
package app.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public abstract class HttpPoster {
    /**
     * Runs synchronously on the calling thread for the whole exchange.
     */
    public static String post(String urlString, String jsonPayload) {
        HttpURLConnection connection = null;
        String returnValue = "";
        try {
            //1.创建URL对象
            URL url = new URL(urlString);
            //2.获取HttpURLConnection对象
            connection = (HttpURLConnection) url.openConnection();
            //3.设置请求方法
            connection.setRequestMethod("POST");
            //5.是否自动发送数据
            connection.setDoOutput(true);
            //6.设置头信息
            //必须用json形式
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("charset","utf-8");
            //7.写入要发送的内容  ──> 将内容写入到post请求（注意：一定要在获取流之前设置header，否则会报异常）
            // Closing this stream finishes the request body before the response code is read.
            try (DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream())) {
                dataOutputStream.write(jsonPayload.getBytes(StandardCharsets.UTF_8));
            }
            //8.获取读取流
            InputStream inputStream;
            // Any status other than 200 is read through getErrorStream.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }
            // No error stream when the server sent no body.
            if (inputStream == null)
                return returnValue;
            //9.读取内容
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                String tempLine;
                StringBuilder strBuilder = new StringBuilder();//记录读取到的一个结果
                // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
                while ((tempLine = reader.readLine()) != null) {
                    strBuilder.append(tempLine);
                }
                reader.close();
                returnValue = strBuilder.toString();
            }
        } catch (IOException e) {
            // Connection and I/O failures return an empty string, and the finally block still
            // disconnects.
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return returnValue;
    }
}
