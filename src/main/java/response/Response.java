package response;

/**
 * The secure side's answer: a status code and the data.
 */
public class Response {
    private int code;
    private byte[] data;

    public Response() {
    }

    public Response(int code, byte[] data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
