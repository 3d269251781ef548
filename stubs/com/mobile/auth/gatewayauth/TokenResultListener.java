/*
 * Stand-in for the carrier one-tap phone-number login SDK (com.mobile.auth.gatewayauth), a sign-in
 * service no registry here serves. Only the members the app calls; see PhoneNumberAuthHelper.
 */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
