/*
 * Builds binary request frames, sends them through Crypto.process and parses the returned bytes
 * into a Response. A frame is a header (the int 1, a length-prefixed key and a length-prefixed
 * package name), then a 4-byte command code, then optionally a length-prefixed payload. The key is
 * fetched once and kept in a static field shared by every call. Callers get code 101 when the
 * header cannot be built and 405 when the reply is null or shorter than 8 bytes.
 */
package packet;

import android.content.Context;

import crypto.Crypto;
import key.KeyProvider;
import response.Response;
import util.ByteUtils;

public abstract class SignedRequest {
    /**
     * Set on the first successful key fetch and never refreshed afterwards.
     */
    private static byte[] cachedKey;

    // Parse response bytes: status code (4) + payload
    private static Response parseResponse(byte[] responseData) {
        // The whole array goes to bytesToInt for the code, while the payload starts at offset 8.
        // For example, a 20-byte reply yields a 12-byte payload.
        if (responseData == null || responseData.length < 8) {
            return new Response(405, null);
        }
        byte[] payload = new byte[responseData.length - 8];
        ByteUtils.copy(responseData, 8, responseData.length - 8, payload, 0);
        Response response = new Response();
        response.setCode(ByteUtils.bytesToInt(responseData));
        response.setData(payload);
        return response;
    }

    // Pass the request through the crypto layer
    private static byte[] encrypt(Context context, byte[] data) {
        return Crypto.getInstance(context).process(data);
    }

    // Build header: 1 (4) + keyLen(4) + key + pkgLen(4) + pkgName
    public static byte[] buildHeader(Context context) {
        try {
            if (cachedKey == null) {
                // If getKey returns null, reading the key length throws, the catch returns null
                // and the cache stays null, so the next call fetches again.
                cachedKey = KeyProvider.getKey(context, context.getPackageName());
            }
            // getBytes uses the platform default charset.
            byte[] packageName = context.getPackageName().getBytes();
            // Size is key + 8 + 4 + name. For a 16-byte key and an 11-byte name that is 39 bytes:
            // the int 1 at 0, the key length at 4, the key at 8, the name length at 24 and the
            // name at 28.
            byte[] header = new byte[cachedKey.length + 8 + 4 + packageName.length];

            System.arraycopy(ByteUtils.intToBytes(1), 0, header, 0, 4);
            System.arraycopy(ByteUtils.intToBytes(cachedKey.length), 0, header, 4, 4);
            System.arraycopy(cachedKey, 0, header, 8, cachedKey.length);
            int offset = 8 + cachedKey.length;
            System.arraycopy(ByteUtils.intToBytes(packageName.length), 0, header, offset, 4);
            offset += 4;
            System.arraycopy(packageName, 0, header, offset, packageName.length);
            return header;
        } catch (Exception e) {
            return null;
        }
    }

    // Simple request with header + command, no payload
    public static Response requestWithCode(Context context, int code) {
        byte[] header = buildHeader(context);
        if (header == null || header.length == 0) {
            return new Response(101, null);
        }
        // Header plus 4 command bytes, for example 39 + 4 = 43 bytes.
        byte[] data = new byte[header.length + 4];
        System.arraycopy(header, 0, data, 0, header.length);
        System.arraycopy(ByteUtils.intToBytes(code), 0, data, header.length, 4);
        // The crypto layer's output is treated as the reply, and a null result parses to 405.
        byte[] encrypted = encrypt(context, data);
        return parseResponse(encrypted);
    }

    // Request with header + command + payload length + payload
    public static Response requestWithPayload(Context context, int code, byte[] payload) {
        // A null or empty payload falls back to the code-only frame, so no zero length field is
        // ever sent.
        if (payload == null || payload.length == 0) {
            return requestWithCode(context, code);
        }
        byte[] header = buildHeader(context);
        if (header == null || header.length == 0) {
            return new Response(101, null);
        }
        // Header, code, payload length and payload. For example, a 39-byte header with a 10-byte
        // payload gives 39 + 4 + 4 + 10 = 57 bytes.
        byte[] data = new byte[header.length + 4 + 4 + payload.length];
        System.arraycopy(header, 0, data, 0, header.length);
        int offset = header.length;
        System.arraycopy(ByteUtils.intToBytes(code), 0, data, offset, 4);
        offset += 4;
        System.arraycopy(ByteUtils.intToBytes(payload.length), 0, data, offset, 4);
        offset += 4;
        System.arraycopy(payload, 0, data, offset, payload.length);
        byte[] encrypted = encrypt(context, data);
        return parseResponse(encrypted);
    }
}
