package sdk;

/** Request codes of the activities CameraUtil starts for a result. */
public final class RequestCodes {
    public static final int CAMERA = 1001;
    public static final int GALLERY = 1002;
    public static final int CROP = 1003;

    private RequestCodes() {
    }
}
