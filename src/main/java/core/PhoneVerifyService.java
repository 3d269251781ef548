package core;

/**
 * Checks the phone-verification environment with the service key.
 */
public interface PhoneVerifyService {

    void verifyPhone(String authInfo);
}
