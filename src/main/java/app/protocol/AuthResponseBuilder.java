/*
 * Builds the signed authentication response. The constructor gathers the token and challenge from
 * the request, the device id from DeviceCrypto, and the seed, status and auth info from the
 * AuthSession singleton. encodeAuthResponse packs these into a SIGNED_DATA TLV and signs its
 * encoded value with the user key stored under the token. It then wraps the signed data, the
 * signature and the algorithm in an AUTH_RESPONSE TLV. signAlgorithm and signature are set only by
 * signData, so the two TLV builders that read them must run after it.
 */
package app.protocol;

import app.auth.AuthSession;
import app.auth.DeviceCrypto;
import app.auth.KeyManager;

import util.ByteUtils;
import app.util.Digests;

import app.tlv.TlvMessage;

import app.constant.SignAlgorithm;
import app.constant.TagType;
import app.constant.SecurityLevel;

import app.exception.CryptoException;

import ifaa.IfaaConfig.AuthType;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 构造认证响应
 */
public class AuthResponseBuilder {

    /**
     * 认证请求
     */
    private AuthRequest authRequest;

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
     * 认证类型
     */
    private byte[] authType;

    /**
     * 认证信息
     */
    private byte[] authInfo;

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
     * 构造协议响应
     *
     * @param context
     * @param authRequest
     */
    public AuthResponseBuilder(Context context, AuthRequest authRequest) throws CryptoException {
        this.authRequest = authRequest;
        //从authRequest中解析校验需要的数据
        this.token = authRequest.getToken();
        this.challenge = authRequest.getChallenge();
        this.deviceId = DeviceCrypto.getDeviceId(context);
        // The session seed fills the AuthVersion field of the signed data.
        this.version = AuthSession.getInstance().getSeed();
        // The session status is reused as the authType value, turned into bytes by intToBytes.
        this.authType = ByteUtils.intToBytes(AuthSession.getInstance().getStatus());
        // computeAuthInfo reads challenge, so this assignment must stay after challenge is set.
        this.authInfo = computeAuthInfo();
        this.level = ByteUtils.intToBytes(SecurityLevel.SECURITY_LEVEL_KEYSTORE_PER_DEVICE.getCode());
    }

    /**
     * For any other status the raw session auth info is returned; for PIN or gesture, a 16-byte
     * challenge and 32-byte auth info fill a 48-byte buffer that hashes to 32 bytes.
     */
    private byte[] computeAuthInfo() throws CryptoException {
        int status = AuthSession.getInstance().getStatus();
        byte[] authInfo = AuthSession.getInstance().getAuthInfo();

        // for these two statuses authInfo is bound to the challenge: sha256(challenge + authInfo)
        if (status == AuthType.AUTHTYPE_PIN.getValue() || status == AuthType.AUTHTYPE_GESTURE.getValue()) {
            ByteBuffer buf = ByteBuffer.allocate(challenge.length + authInfo.length);
            // Byte order has no effect here because only byte arrays are put, not multi-byte
            // numbers.
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.put(challenge);
            buf.put(authInfo);
            try {
                // The buffer was allocated to the exact combined length, so array() holds just
                // challenge then auth info.
                return Digests.digest(Digests.DigestType.SHA256.getName(), buf.array());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                throw new CryptoException(e);
            }
        }
        return authInfo;
    }

    /**
     * 对信息签名
     *
     * @param encodeMsg
     * @throws CryptoException
     */
    private void signData(byte[] encodeMsg) throws CryptoException {
        // The token selects the user key; if none exists, signing stops with code 1005 before any
        // algorithm is chosen.
        if (KeyManager.containsKey(token) == false) {
            throw new CryptoException(1005,
                    "User key not initialized");
        }

        try {
            String alg = KeyManager.getAlgorithm(token);

            // The key algorithm name is matched by substring, with EC checked before RSA, and the
            // result is stored as a sign-algorithm code.
            if (alg.contains("EC")) {
                signAlgorithm = ByteUtils.intToBytes(SignAlgorithm.SIGN_ALG_ECDSA_SHA256_RAW.getCode());
            } else if (alg.contains("RSA")) {
                signAlgorithm = ByteUtils.intToBytes(SignAlgorithm.SIGN_ALG_RSA_SHA256_RAW.getCode());
            }

            signature = KeyManager.sign(alg, token, encodeMsg);
        } catch (Exception e) {
            // Failures in the algorithm lookup or in signing are wrapped with code 1006.
            throw new CryptoException(1006, e);
        }
    }

    /**
     * Children are written as signed data, signature, algorithm, which differs from the parameter
     * order.
     */
    private TlvMessage buildAuthResponse(TlvMessage signedData, TlvMessage signAlg, TlvMessage signature) {
        List<TlvMessage> authResponseTlvs = new ArrayList<TlvMessage>();
        authResponseTlvs.add(signedData);
        authResponseTlvs.add(signature);
        authResponseTlvs.add(signAlg);

        TlvMessage authResponse = new TlvMessage(TagType.TAG_AUTH_RESPONSE.getCode());
        authResponse.setChildren(authResponseTlvs);
        // The value is built from the children and stored explicitly, so toBytes on the result
        // includes them.
        byte[] authResponseValue = authResponse.buildValue();
        authResponse.setValue(authResponseValue);
        return authResponse;
    }

    private TlvMessage buildSignAlgorithmTlv() {
        TlvMessage signAlgorithms = new TlvMessage(TagType.TAG_SIGN_ALGORITHM.getCode());
        signAlgorithms.setValue(signAlgorithm);
        return signAlgorithms;
    }

    private TlvMessage buildSignedData() {

        List<TlvMessage> tlvMessages = new ArrayList<TlvMessage>(10);

        //AuthVersion
        TlvMessage authVersion = new TlvMessage(TagType.TAG_AUTH_VERSION.getCode());
        authVersion.setValue(version);
        tlvMessages.add(authVersion);

        //Token
        TlvMessage tokenTlv = new TlvMessage(TagType.TAG_TOKEN.getCode());
        tokenTlv.setValue(token);
        tlvMessages.add(tokenTlv);

        //Challenge
        TlvMessage challengeMsg = new TlvMessage(TagType.TAG_CHALLENGE.getCode());
        challengeMsg.setValue(challenge);
        tlvMessages.add(challengeMsg);

        //DeviceId
        TlvMessage deviceIdTlv = new TlvMessage(TagType.TAG_DEVICE_ID.getCode());
        deviceIdTlv.setValue(deviceId);
        tlvMessages.add(deviceIdTlv);

        // authType
        TlvMessage authTypeTlv = new TlvMessage(TagType.TAG_AUTH_TYPE.getCode());
        authTypeTlv.setValue(authType);
        tlvMessages.add(authTypeTlv);

        // authInfo
        TlvMessage authInfoTlv = new TlvMessage(TagType.TAG_AUTHINFO.getCode());
        authInfoTlv.setValue(authInfo);
        tlvMessages.add(authInfoTlv);

        // level
        TlvMessage levelTlv = new TlvMessage(TagType.TAG_LEVEL.getCode());
        levelTlv.setValue(level);
        tlvMessages.add(levelTlv);

        // SignedData
        TlvMessage signedData = new TlvMessage(TagType.TAG_SIGNED_DATA.getCode());
        // The seven fields are nested under SIGNED_DATA in this fixed order: version, token,
        // challenge, device id, auth type, auth info, level.
        signedData.setChildren(tlvMessages);
        byte[] signedDataValue = signedData.buildValue();
        signedData.setValue(signedDataValue);
        return signedData;
    }

    private TlvMessage buildSignatureTlv() {
        TlvMessage signatureMsg = new TlvMessage(TagType.TAG_SIGNATURE.getCode());
        signatureMsg.setValue(signature);

        return signatureMsg;
    }


    /**
     * encode AuthResponse
     *
     * @return encoded AuthResponse bytes
     * @throws CryptoException
     */
    public byte[] encodeAuthResponse() throws CryptoException {
        TlvMessage signedData = buildSignedData();
        // The signed bytes are SIGNED_DATA's built value, which is also what the caller receives
        // nested inside the response.
        byte[] encodeMsg = signedData.buildValue();
        // Sets signAlgorithm and signature, which buildSignAlgorithmTlv and buildSignatureTlv
        // below read.
        signData(encodeMsg);

        return buildAuthResponse(signedData, buildSignAlgorithmTlv(), buildSignatureTlv()).toBytes();
    }
}
