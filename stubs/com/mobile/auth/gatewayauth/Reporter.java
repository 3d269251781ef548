/*
 * Stand-in for the carrier one-tap phone-number login SDK (com.mobile.auth.gatewayauth), a sign-in
 * service no registry here serves. Only the members the app calls; see PhoneNumberAuthHelper.
 */
package com.mobile.auth.gatewayauth;

/**
 * The SDK's own logging; the stand-in logs nothing, so there is nothing to switch.
 */
public class Reporter {

    public void setLoggerEnable(boolean enable) {
    }
}
