/*
 * Stand-in for the carrier one-tap phone-number login SDK (com.mobile.auth.gatewayauth), a sign-in
 * service no registry here serves. Only the members the app calls; see PhoneNumberAuthHelper.
 */
package com.mobile.auth.gatewayauth;

/**
 * The login page's look. The stand-in draws no page, so the builder keeps no settings.
 */
public class AuthUIConfig {

    public static class Builder {
        public Builder setAppPrivacyOne(String a, String b) { return this; }
        public Builder setAppPrivacyTwo(String a, String b) { return this; }
        public Builder setAppPrivacyColor(int a, int b) { return this; }
        public Builder setPrivacyOffsetY_B(int a) { return this; }
        public Builder setVendorPrivacyPrefix(String a) { return this; }
        public Builder setVendorPrivacySuffix(String a) { return this; }
        public Builder setNavColor(int a) { return this; }
        public Builder setStatusBarColor(int a) { return this; }
        public Builder setWebViewStatusBarColor(int a) { return this; }
        public Builder setNavHidden(boolean a) { return this; }
        public Builder setStatusBarHidden(boolean a) { return this; }
        public Builder setLogoImgPath(String a) { return this; }
        public Builder setLogoWidth(int a) { return this; }
        public Builder setLogoHeight(int a) { return this; }
        public Builder setLogoOffsetY(int a) { return this; }
        public Builder setNumberColor(int a) { return this; }
        public Builder setNumberSizeDp(int a) { return this; }
        public Builder setNumFieldOffsetY(int a) { return this; }
        public Builder setLogBtnText(String a) { return this; }
        public Builder setLogBtnTextColor(int a) { return this; }
        public Builder setLogBtnWidth(int a) { return this; }
        public Builder setLogBtnOffsetY(int a) { return this; }
        public Builder setLogBtnTextSizeDp(int a) { return this; }
        public Builder setLogBtnBackgroundPath(String a) { return this; }
        public Builder setSwitchAccText(String a) { return this; }
        public Builder setSwitchAccTextSizeDp(int a) { return this; }
        public Builder setSwitchAccTextColor(int a) { return this; }
        public Builder setSwitchOffsetY(int a) { return this; }
        public Builder setPageBackgroundPath(String a) { return this; }
        public Builder setCheckedImgPath(String a) { return this; }
        public Builder setUncheckedImgPath(String a) { return this; }
        public Builder setScreenOrientation(int a) { return this; }
        /**
         * The config returned here carries none of the values passed to the setters above, whereas
         * the SDK's builder keeps each setting for the login page it draws.
         */
        public AuthUIConfig create() {
            return new AuthUIConfig();
        }
    }
}
