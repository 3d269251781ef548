package core;

/**
 * Actions of the phone-verification service that the invoke URL runs.
 */
public enum ActionType {
    ObtainPhoneNumber,
    VerifyPhoneNumber
}
