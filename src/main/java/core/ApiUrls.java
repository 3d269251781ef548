package core;

/**
 * Addresses of the authentication service. They are settings: the host sets them before
 * AuthManager.initAuth.
 */
public class ApiUrls {
    // 业务调用（如 ObtainPhoneNumber）
    public static String invokeUrl;
    // 应用已开通的服务列表
    public static String serviceCodeUrl;
    // 应用的服务密钥
    public static String serviceKeyUrl;
}
