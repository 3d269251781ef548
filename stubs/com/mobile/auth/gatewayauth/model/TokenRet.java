/*
 * Stand-in for the carrier one-tap phone-number login SDK (com.mobile.auth.gatewayauth), a sign-in
 * service no registry here serves. Only the members the app calls; see PhoneNumberAuthHelper.
 */
package com.mobile.auth.gatewayauth.model;

import com.google.gson.Gson;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The SDK's answer to a listener, as JSON: result code, message and (for 600000) the one-tap token.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TokenRet {
    private String code;
    private String msg;
    private String token;

    public static TokenRet fromJson(String json) {
        return new Gson().fromJson(json, TokenRet.class);
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
