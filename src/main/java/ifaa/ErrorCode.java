/*
 * Pairs each error case with an int code, exposed through getCode.
 */
package ifaa;

public enum ErrorCode {
    SUCCESS(0),
    STATUS_NOT_SUPPORT(1),

    STATUS_NOT_ENROLLED(4),
    STATUS_NOT_REGISTERED(5),
    STATUS_DELETED(17),
    STATUS_REGISTERED(6),

    CLIENT_ERROR(8),
    CLIENT_ERROR_MULTI_FP_NOT_SUPPORT(18),
    SERVER_ERROR(9),
    NETWORK_ERROR(10),
    WRONG_AUTHDATAINDEX(11),
    POLICY_REJECTED(12),
    USER_REJECTED(13),
    APPID_NOT_FOUNDAPPID_NOT_FOUND(14),
    DEVICE_MODEL_NOT_FOUND(15),
    ERR_SIGNATURE_FAIL(16),

    STATUS_RESULT_CANCELED(19),
    STATUS_RESULT_TIMEOUT(20),
    STATUS_RESULT_AUTH_FAIL(21),
    STATUS_RESULT_SYSTEM_BLOCK(22),
    STATUS_RESULT_FALLBACK(23),
    STATUS_RESULT_TEE_ERROR(24),
    STATUS_RESULT_SYSTEM_ERROR(25),

    PERMISSION_DENIED(26),
    AUTHENTICATOR_DISABLE(27),
    AUTHENTICATOR_NOT_FOUND(28),
    DEVICE_KEY_NOT_FOUND(29),
    PROTECT_PAYLOAD_NOT_MATCH(30);

    /**
     * Codes do not follow declaration order, so use getCode rather than ordinal(): STATUS_DELETED
     * has ordinal 4 but code 17, and codes 2, 3 and 7 belong to no constant.
     */
    private int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
