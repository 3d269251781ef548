package util;

import android.util.Base64;

public abstract class Base642 {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
