/*
 * Customises the one-tap phone-number authorisation page of PhoneNumberAuthHelper for the given
 * activity. The constructor stops the host activity from finishing on outside touches, and
 * configureAuthPage applies everything else to the helper it receives. That setup installs a click
 * listener, clears earlier custom view registrations and applies a fresh AuthUIConfig. The
 * listener reacts to SDK event codes: it records checkbox changes in a field, logs agreement
 * clicks, and routes both the switch-method and back buttons to AuthState.onAuthPageExit.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import state.AuthState;
import page.AuthPageBase;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthPageConfigurator extends AuthPageBase {
    private final String logTag = "全屏竖屏样式";

    /**
     * Mirrors the last "isChecked" value the SDK reported for the agreement checkbox, and starts
     * as false until a checkbox event arrives.
     */
    private boolean checkboxChecked = false;

    public AuthPageConfigurator(Activity activity) {
        super(activity);

        // Touches outside the window do not finish the activity, so a stray tap beside the page
        // does not close it.
        activity.setFinishOnTouchOutside(false);
    }

    @Override
    public void configureAuthPage(PhoneNumberAuthHelper phoneNumberAuthHelper) {
        phoneNumberAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                JSONObject jsonObject = null;
                try {
                    if (!TextUtils.isEmpty(jsonObj)) {
                        jsonObject = new JSONObject(jsonObj);
                    }
                } catch (JSONException e) {
                    jsonObject = new JSONObject();
                }
                // Event codes not listed here are ignored.
                switch (code) {
                    case "700003":  // 点击check box事件
                        Log.e(logTag, "checkbox状态变为" + jsonObject.optBoolean("isChecked"));
                        checkboxChecked = jsonObject.optBoolean("isChecked");
                        break;
                    case "700004": // 点击协议事件
                        Log.e(logTag, "点击协议，name: " + jsonObject.optString("name") + ", url: " + jsonObject.optString("url"));
                        break;
                    case "700001": // 点击切换按钮事件
                        Log.e(logTag, "点击了授权页默认切换其他登录方式");
                        // The switch button and the back button leave the page the same way,
                        // handing control back through AuthState.
                        AuthState.onAuthPageExit();
                        break;
                    case "700000": // 点击返回按钮事件
                        Log.e(logTag, "点击了授权页默认返回按钮");
                        AuthState.onAuthPageExit();
                        break;
                }

            }
        });

        // Clears custom views and XML layouts registered on this helper earlier, so nothing from a
        // previous page setup is drawn over this one.
        phoneNumberAuthHelper.removeAuthRegisterXmlConfig();
        phoneNumberAuthHelper.removeAuthRegisterViewConfig();
        phoneNumberAuthHelper.removePrivacyAuthRegisterViewConfig();
        phoneNumberAuthHelper.removePrivacyRegisterXmlConfig();

        // The vertical offsets 0, 80, 130 and 200 place the logo, number, login button and switch
        // link in that order down the page, so resizing one element may mean moving the offsets
        // after it.
        AuthUIConfig uiConfig = new AuthUIConfig.Builder()
                .setAppPrivacyOne("《隐私政策》","https://data.example/html/privacyPage.html")
                .setAppPrivacyTwo("《服务协议》", "https://data.example/html/userAgreement.html")
                .setAppPrivacyColor(Color.WHITE, Color.parseColor("#000000"))
                .setPrivacyOffsetY_B(20)
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setNavColor(Color.parseColor("#026ED2"))
                .setStatusBarColor(Color.parseColor("#026ED2"))
                .setWebViewStatusBarColor(Color.parseColor("#026ED2"))
                .setNavHidden(true)
                .setStatusBarHidden(true)
                //应用图标设置
                .setLogoImgPath("img_icon")
                .setLogoWidth(70)
                .setLogoHeight(70)
                .setLogoOffsetY(0)
                //手机号码文本设置
                .setNumberColor(Color.parseColor("#ffffff"))
                .setNumberSizeDp(30)
                .setNumFieldOffsetY(80)
                //登录按钮文本设置
                .setLogBtnText("本机号码登录一键登录")
                .setLogBtnTextColor(Color.parseColor("#ffffff"))
                .setLogBtnWidth(300)
                .setLogBtnOffsetY(130)
                .setLogBtnTextSizeDp(24)
                .setLogBtnBackgroundPath("btn_click")
                //其他登录方式设置
                .setSwitchAccText("切换到其他方式")
                .setSwitchAccTextSizeDp(22)
                .setSwitchAccTextColor(Color.parseColor("#ffffff"))
                .setSwitchOffsetY(200)
                // 设置背景图片
                .setPageBackgroundPath("img_mid_bg")
                // checkbox图片路径
                .setCheckedImgPath("checkbox_s")
                .setUncheckedImgPath("checkbox")
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND)
                .create();

        // The built config takes effect only once it is set on the helper; building it alone
        // changes nothing.
        phoneNumberAuthHelper.setAuthUIConfig(uiConfig);

        // Passing true asks the helper to keep the page full screen in landscape, alongside
        // SCREEN_ORIENTATION_BEHIND above, which takes orientation from the activity underneath.
        phoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true);//强制授权页横屏
    }
}
