/*
 * Static entry point that prepares AuthenticatorManager and cancels an authentication for a given
 * type. init works only on Android 6.0 (API 23) and above, and only then sets initialized, so on
 * older systems initialized stays false. cancel builds an Authenticator for the type, calls cancel
 * on it, and logs any failure instead of throwing.
 */
package ifaa;

import android.content.Context;
import android.os.Build;
import manager.AuthenticatorManager;
import util.AuthUtils;
import util.Logger;

// IFAAManager 类负责在使用 IFAA 生物识别服务之前初始化 IFAA 客户端，并提供获取版本号和取消认证的公共方法。
public abstract class IfaaManager {
    private static int version = 3;
    private static final String versionName = "[3.0.4.release] [release]";
    public  static boolean initialized = false;


    //  初始化   Android 版本号是否大于或等于 6.0
    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.debug("IFAAInit");
            AuthenticatorManager.init(context);
            initialized = true;
        }
    }


    //函数返回 IFAA_Manager 的版本号，表示 SDK 的版本。
    public static int getVersion() {
        return version;
    }


    //函数返回 IFAA_Manager 的完整版本号，包括版本号和发布类型。
    public static String getVersionName() {
        return versionName;
    }


    // 此函数用于取消 IFAA 身份验证操作，接受 AuthType 作为参数，其中AuthType指定了验证方式。
    public static void cancel(Context context, IfaaConfig.AuthType authType) {
        Context appContext;
        try {
            // A null Context or application Context ends the call silently. A null authType or a
            // null Authenticator throws NullPointerException, which the catch below logs rather
            // than rethrows.
            if (context == null || (appContext = context.getApplicationContext()) == null) {
                return;
            }
            AuthenticatorManager.createAuthenticator(appContext, authType.getValue(), AuthUtils.getClientId(context)).cancel();
        } catch (Exception e) {
            Logger.error("ifaaCancel error: " + e.getMessage());
        }
    }
}
