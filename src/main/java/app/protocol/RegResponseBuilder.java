/*
 * Builds the signed registration response. The constructor collects the token and challenge from
 * the request, and the device id, seed, status and auth info from the session. It then loads the
 * user public key stored under the token and derives the key type, encoding algorithm and encoded
 * key from it. encodeRegResponse nests the ten fields in a KRD TLV and signs KRD's encoded value
 * with the device key rather than the user key. It then wraps KRD, the signature and the algorithm
 * in a REG_RESPONSE TLV.
 */
package app.protocol;

import app.auth.AuthSession;
import app.auth.DeviceCrypto;
import app.auth.KeyManager;

import util.ByteUtils;

import app.tlv.TlvMessage;

import app.constant.KeyType;
import app.constant.KeyEncodeAlgorithm;
import app.constant.SecurityLevel;
import app.constant.SignAlgorithm;
import app.constant.TagType;

import app.cert.PublicKeyBlob;

import app.exception.CryptoException;

import android.content.Context;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

public class RegResponseBuilder {
    /**
     * AuthVersion
     */
    private byte[] version;
    /**
     * Token
     */
    private byte[] token;
    /**
     * 用于认证响应的挑战数据
     */
    private byte[] challenge;
    /**
     * DeviceId
     */
    private byte[] deviceId;
    /**
     * Public Key
     */
    private byte[] pubKey;
    /**
     * Key type
     */
    private byte[] keyType;

    /**
     * 公钥编码算法
     */
    private byte[] pubAlgEncode;

    /**
     * 注册类型
     */
    private byte[] regType;

    /**
     * 注册信息
     */
    private byte[] regInfo;

    /**
     * 安全级别
     */
    private byte[] level;

    /**
     * signAlgorithm
     */
    private byte[] signAlgorithm;

    /**
     * 签名
     */
    private byte[] signature;

    /**
     * 构造服务响应
     *
     * @param context
     * @param regRequest
     */
    public RegResponseBuilder(Context context, RegRequest regRequest) throws CryptoException {

        //从regRequest中解析校验需要的数据
        this.token = regRequest.getToken();
        // A missing challenge or token throws from the request getters before any key lookup.
        this.challenge = regRequest.getChallenge();
        this.deviceId = DeviceCrypto.getDeviceId(context);
        this.version = AuthSession.getInstance().getSeed();
        // The session status is reused as the registration type, converted by intToBytes.
        this.regType = ByteUtils.intToBytes(AuthSession.getInstance().getStatus());
        // Registration info is taken as-is from the session, with no challenge hashing.
        this.regInfo = AuthSession.getInstance().getAuthInfo();

        // The user key for this token must already exist; otherwise construction fails with code
        // 1005.
        if (KeyManager.containsKey(token) == false) {
            // user key not found
            throw new CryptoException(1005, "User key not found.");
        }
        PublicKey pk = null;
        try {
            // Any failure while reading the public key is wrapped with code 1000.
            pk = KeyManager.getPublicKey(token);
        } catch (Exception e) {
            throw new CryptoException(1000, e);
        }
        PublicKeyBlob pkb = new PublicKeyBlob(pk);

        KeyEncodeAlgorithm pubAlg = null;
        // Exact names are compared here: EC maps to an ECDSA-256 key with X9.62 raw encoding, RSA
        // to RSA-2048 with PSS raw encoding, and any other name throws code 1002.
        if (pk.getAlgorithm().equals("EC")) {
            this.keyType = ByteUtils.intToBytes(KeyType.KEY_ECDSA256.getCode());
            pubAlg = KeyEncodeAlgorithm.KEY_ENCODE_ALG_ECC_NISTP256R1_X962_RAW;
        } else if (pk.getAlgorithm().equals("RSA")) {
            this.keyType = ByteUtils.intToBytes(KeyType.KEY_RSA2048.getCode());
            pubAlg = KeyEncodeAlgorithm.KEY_ENCODE_ALG_RSA_2048_PSS_RAW;
        } else {
            throw new CryptoException(1002,
                    "KeyType " + pk.getAlgorithm() + " not support.");
        }


        //指定公钥编码
        this.pubAlgEncode = ByteUtils.intToBytes(pubAlg.getCode());
        // The key is encoded with the same code that is placed in the PublicAlgEncode field.
        this.pubKey = pkb.encode(pubAlg.getCode());
        this.level = ByteUtils.intToBytes(SecurityLevel.SECURITY_LEVEL_KEYSTORE_PER_DEVICE.getCode());
    }

    /**
     * 对信息签名
     *
     * @param encodeMsg
     * @throws CryptoException
     */
    private void signData(byte[] encodeMsg) throws CryptoException {

        // Registration is signed by the device key, which must exist; otherwise the call fails
        // with code 1003.
        if (DeviceCrypto.hasSignatureKey() == false) {
            throw new CryptoException(1003,
                    "Device key not initialized");
        }

        try {
            // The device key algorithm is matched by substring, with EC tried first, to pick the
            // sign-algorithm code.
            String alg = DeviceCrypto.getSignatureAlgorithm();
            if (alg.contains("EC")) {
                this.signAlgorithm = ByteUtils.intToBytes(SignAlgorithm.SIGN_ALG_ECDSA_SHA256_RAW.getCode());
            } else if (alg.contains("RSA")) {
                this.signAlgorithm = ByteUtils.intToBytes(SignAlgorithm.SIGN_ALG_RSA_SHA256_RAW.getCode());
            }
            signature = DeviceCrypto.signData(alg, encodeMsg);
        } catch (Exception e) {
            // Failures in the algorithm lookup or in signing are wrapped with code 1004.
            throw new CryptoException(1004, e);
        }
    }

    /**
     * Produces the KRD TLV whose encoded value is what gets signed; its children follow a fixed
     * order of version, token, encoding, key, key type, challenge, device id, reg type, reg info
     * and level.
     */
    private TlvMessage buildKrd() {
        // 要签名的数据：
        List<TlvMessage> tlvMessages = new ArrayList<TlvMessage>(10);

        //AuthVersion
        TlvMessage authVersion = new TlvMessage(TagType.TAG_AUTH_VERSION.getCode());
        authVersion.setValue(version);
        tlvMessages.add(authVersion);

        //Token
        TlvMessage token = new TlvMessage(TagType.TAG_TOKEN.getCode());
        token.setValue(this.token);
        tlvMessages.add(token);

        //PublicAlgEncode
        TlvMessage pubAlgEncode = new TlvMessage(TagType.TAG_PUB_ALG_ENCODE.getCode());
        pubAlgEncode.setValue(this.pubAlgEncode);
        tlvMessages.add(pubAlgEncode);

        //PublicKey
        TlvMessage publicKey = new TlvMessage(TagType.TAG_PUBKEY.getCode());
        publicKey.setValue(pubKey);
        tlvMessages.add(publicKey);

        //Key Type
        TlvMessage keytype = new TlvMessage(TagType.TAG_KEY_TYPE.getCode());
        keytype.setValue(keyType);
        tlvMessages.add(keytype);

        //Challenge
        TlvMessage challenge = new TlvMessage(TagType.TAG_CHALLENGE.getCode());
        challenge.setValue(this.challenge);
        tlvMessages.add(challenge);

        //DeviceId
        TlvMessage deviceId = new TlvMessage(TagType.TAG_DEVICE_ID.getCode());
        deviceId.setValue(this.deviceId);
        tlvMessages.add(deviceId);

        //RegType
        TlvMessage regType = new TlvMessage(TagType.TAG_REG_TYPE.getCode());
        regType.setValue(this.regType);
        tlvMessages.add(regType);

        //RegInfo
        TlvMessage regInfo = new TlvMessage(TagType.TAG_REGINFO.getCode());
        regInfo.setValue(this.regInfo);
        tlvMessages.add(regInfo);

        // level
        TlvMessage level = new TlvMessage(TagType.TAG_LEVEL.getCode());
        level.setValue(this.level);
        tlvMessages.add(level);

        //krd
        TlvMessage krd = new TlvMessage(TagType.TAG_KRD.getCode());
        // The value is built from the children and stored, so the same bytes are signed and
        // embedded.
        krd.setChildren(tlvMessages);
        byte[] krdValue = krd.buildValue();
        krd.setValue(krdValue);

        return krd;
    }

    private TlvMessage buildRegResponse(TlvMessage krd, TlvMessage signAlg, TlvMessage signature) {

        // Children are written as KRD, signature, algorithm, which differs from the parameter
        // order.
        List<TlvMessage> regResponseTlvs = new ArrayList<TlvMessage>();
        regResponseTlvs.add(krd);
        regResponseTlvs.add(signature);
        regResponseTlvs.add(signAlg);

        TlvMessage regResponse = new TlvMessage(TagType.TAG_REG_RESPONSE.getCode());
        regResponse.setChildren(regResponseTlvs);
        byte[] regResponseValue = regResponse.buildValue();
        regResponse.setValue(regResponseValue);

        return regResponse;
    }

    private TlvMessage buildSignAlgorithmTlv() {
        TlvMessage signAlgorithms = new TlvMessage(TagType.TAG_SIGN_ALGORITHM.getCode());
        signAlgorithms.setValue(signAlgorithm);
        return signAlgorithms;
    }

    private TlvMessage buildSignatureTlv() {
        //signature
        TlvMessage signatureMsg = new TlvMessage(TagType.TAG_SIGNATURE.getCode());
        signatureMsg.setValue(signature);

        return signatureMsg;
    }

    /**
     * Encode RegResponse
     *
     * @return encoded RegResponse bytes
     * @throws CryptoException
     */
    public byte[] encodeRegResponse() throws CryptoException {

        TlvMessage krd = buildKrd();
        // These bytes are the input to signData; signing must happen before the signature and
        // algorithm TLVs are built.
        byte[] encodeMsg = krd.buildValue();

        // sign krd
        signData(encodeMsg);


        // build RegResponse
        TlvMessage regResponse = buildRegResponse(krd, buildSignAlgorithmTlv(), buildSignatureTlv());

        // The serialized REG_RESPONSE, including all nested children, is the final output.
        return regResponse.toBytes();
    }

}
