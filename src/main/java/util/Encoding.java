package util;

import android.util.Base64;

public abstract class Encoding {

    // URL-safe Base64 without padding or line breaks: fit for a file name or a key alias.
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
