package core;

/**
 * Services an application can have opened on the server.
 */
public enum ServiceCode {
    PHONE_VERIFICATION,
    IFAA
}
