/*
 * Parses the header, then accepts the request only from this app's own package with the key
 * KeyProvider holds for it. It then dispatches on the command and wraps the result or a
 * CryptoException in a FieldEncoder answer.
 */
package crypto;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.auth.KeyManager;
import app.constant.KeyType;
import app.exception.CryptoException;
import app.protocol.AuthRequest;
import app.protocol.AuthResponseBuilder;
import app.protocol.DeregRequest;
import app.protocol.FieldEncoder;
import app.protocol.HeaderParser;
import app.protocol.RegRequest;
import app.protocol.RegResponseBuilder;
import key.KeyProvider;
import util.Logger;

/**
 * The secure side SignedRequest talks to. A request is SignedRequest's header (the app's key and
 * package), the command, the data length and the data; command 2 registers, 3 authenticates, 4
 * deregisters. The answer is the status (100, or the failure's code), the length and the data. A
 * request from an unknown caller or with an unknown command gets no answer.
 */
public class Crypto {
    private static final Crypto instance = new Crypto();
    private Context context;

    /**
     * Every call replaces the shared context with the application context, and process needs that
     * context, so call getInstance before process.
     */
    public static Crypto getInstance(Context context) {
        instance.context = context.getApplicationContext();
        return instance;
    }

    public byte[] process(byte[] request) {
        HeaderParser header;
        try {
            header = new HeaderParser(request);
        } catch (RuntimeException e) {
            Logger.error("bad request header: " + e);
            return null;
        }
        String packageName = context.getPackageName();
        // The package name and the key must both match. The key is compared by content with
        // Arrays.equals.
        if (!packageName.equals(header.getName())
                || !Arrays.equals(header.getPayload(), KeyProvider.getKey(context, packageName))) {
            Logger.error("request from an unknown caller");
            return null;
        }
        // Math.min clamps an offset past the end, so the data comes out empty instead of
        // copyOfRange throwing. For example, a length of 10 and an offset of 14 copy from 10 to
        // 10.
        byte[] data = Arrays.copyOfRange(request, Math.min(header.getDataOffset(), request.length), request.length);
        try {
            if (header.getCode() == 2) {
                RegRequest regRequest = new RegRequest(data);
                byte[] token = regRequest.getToken();
                // An existing key for the token is kept, and only a missing one is generated as
                // ECDSA256. A generation failure is answered with code 1000.
                if (!KeyManager.containsKey(token)) {
                    try {
                        KeyManager.generateKey(token, KeyType.KEY_ECDSA256);
                    } catch (Exception e) {
                        throw new CryptoException(1000, e);
                    }
                }
                return new FieldEncoder(100, new RegResponseBuilder(context, regRequest).encodeRegResponse()).serialize();
            }
            if (header.getCode() == 3) {
                return new FieldEncoder(100, new AuthResponseBuilder(context, new AuthRequest(data)).encodeAuthResponse()).serialize();
            }
            if (header.getCode() == 4) {
                byte[] token = new DeregRequest(data).getToken();
                try {
                    // A failure to delete is answered with code 1000. Success answers 100 with no
                    // data.
                    KeyManager.deleteKey(token);
                } catch (Exception e) {
                    throw new CryptoException(1000, e);
                }
                return new FieldEncoder(100, null).serialize();
            }
        } catch (CryptoException e) {
            Logger.logException(e);
            return new FieldEncoder(e.getCode(), String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8)).serialize();
        }
        // Reached only by a command other than 2, 3 or 4.
        return null;
    }
}
