/*
 * Stand-in for the carrier one-tap phone-number login SDK (com.mobile.auth.gatewayauth), a sign-in
 * service no registry here serves. Only the members the app calls; see PhoneNumberAuthHelper.
 */
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {

    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String errorMsg);
}
