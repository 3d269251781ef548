package app.protocol;

import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import app.constant.TagType;
import app.tlv.TlvMessage;
import keystore.AndroidKeyStoreProvider;

/** Test helpers: server requests, the keystore stand-in, signature checks. */
public final class Requests {

    /** A request TLV (a tag holding TLVs) of the given tags and values. */
    public static byte[] request(Object... tagsAndValues) {
        List<TlvMessage> children = new ArrayList<>();
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            TlvMessage child = new TlvMessage(((TagType) tagsAndValues[i]).getCode());
            child.setValue(tagsAndValues[i + 1] instanceof String ? ((String) tagsAndValues[i + 1]).getBytes() : (byte[]) tagsAndValues[i + 1]);
            children.add(child);
        }
        TlvMessage request = new TlvMessage(0x3E05);
        request.setChildren(children);
        return request.toBytes();
    }

    /** A fresh, empty stand-in for the device's keystore. */
    public static void installKeyStore() {
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    public static boolean verifies(String algorithm, PublicKey key, byte[] data, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance(algorithm);
        verifier.initVerify(key);
        verifier.update(data);
        return verifier.verify(signature);
    }
}
