/*
 * Runs the phone-number SDK's background steps: a number pre-fetch as soon as the service is
 * built, and an environment check once an auth key is known. verifyPhone installs a listener that
 * records the result in verified, true only for code 600024. The listener then removes itself from
 * the helper, so later SDK results do not reach it.
 */
package auth;

import android.content.Context;
import android.util.Log;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import core.PhoneVerifyService;

public class PreVerifyService implements PhoneVerifyService {
    private final String TAG = PreVerifyService.class.getSimpleName();

    private boolean verified;

    //一键登录SDK入口类
    private PhoneNumberAuthHelper authHelper;

    public PreVerifyService(Context context) {
        this.authHelper = PhoneNumberAuthHelper.getInstance(context , null);
        // The pre-fetch starts at construction with a 5000 ms timeout, before verifyPhone has
        // supplied the auth key. Its outcome is only logged.
        accelerateVerify(5000);
    }

    /**
     * 校验SDK环境
     */
    @Override
    public void verifyPhone(String authInfo) {
        authHelper.getReporter().setLoggerEnable(false);
        // 设置SDK鉴权信息
        authHelper.setAuthSDKInfo(authInfo);
        TokenResultListener listener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String returnObj) {
                Log.i(TAG, "onTokenSuccess："+returnObj);
                // A response that fails to parse counts as not verified instead of throwing out of
                // the callback.
                try {
                    TokenRet tokenRet=TokenRet.fromJson(returnObj);
                    if("600024".equals(tokenRet.getCode())){
                        verified= true;
                    }else {
                        verified= false;
                    }
                }catch (Exception e){
                    verified= false;
                    e.printStackTrace();
                }
                authHelper.setAuthListener(null);
            }

            @Override
            public void onTokenFailed(String result) {
                Log.i(TAG,"获取token失败："+result);
                verified= false;
                authHelper.setAuthListener(null);
            }
        };
        authHelper.setAuthListener(listener);
        // Uses type 1 here, while startLogin uses 2 and checkEnvironment passes its argument
        // through.
        authHelper.checkEnvAvailable(1);
    }

    /**
     * 预取号
     */
    public void accelerateVerify(int overTime){
        // Both results are only logged; no caller waits for them.
        authHelper.accelerateVerify(overTime, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String vendor) {
                Log.i(TAG,"accelerateVerify："+vendor);
            }

            @Override
            public void onTokenFailed(String vendor, String errorMsg) {
                Log.e(TAG,"accelerateVerify："+vendor + "， " + errorMsg);
            }
        });
    }

}
