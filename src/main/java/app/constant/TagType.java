/*
 * Lists the tag codes TlvMessage reads and writes. Each 0x3E tag has bit 0x1000 set, so it parses
 * as a container; each 0x2E tag lacks that bit and holds a plain value. For example, 0x3E01 &
 * 0x1000 is 0x1000, while 0x2E05 & 0x1000 is 0.
 */
package app.constant;

/**
 * TLV tags. A tag with bit 0x1000 set holds other TLVs, as in FIDO UAF.
 */
public enum TagType {
    TAG_REG_RESPONSE(0x3E01),
    TAG_AUTH_RESPONSE(0x3E02),
    TAG_KRD(0x3E03),
    TAG_SIGNED_DATA(0x3E04),
    TAG_CERT_CHAIN(0x2E05),
    TAG_SIGNATURE(0x2E06),
    TAG_AUTH_VERSION(0x2E07),
    TAG_TOKEN(0x2E09),
    TAG_CHALLENGE(0x2E0A),
    TAG_PUBKEY(0x2E0C),
    TAG_PUB_ALG_ENCODE(0x2E0D),
    TAG_KEY_TYPE(0x2E0E),
    TAG_SIGN_ALGORITHM(0x2E0F),
    TAG_DEVICE_ID(0x2E10),
    TAG_REG_TYPE(0x2E11),
    TAG_REGINFO(0x2E12),
    TAG_AUTH_TYPE(0x2E13),
    TAG_AUTHINFO(0x2E14),
    TAG_LEVEL(0x2E15),
    TAG_REG_DATA(0x2E16),
    TAG_AUTH_DATA(0x2E17),
    TAG_DEREG_DATA(0x2E18);

    private final int code;

    TagType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
