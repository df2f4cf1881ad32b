/*
 * Holds the server base and web paths and the preference keys used with AppSetting for the user
 * id, token, user entity and boot flag.
 */
package pridania.user.model;

/**
 * 常量：存储键与服务器地址
 */
public class Constant {
    /**
     * 服务器地址（不带端口：MyApplication 在其后加 ":3000" 连接 socket）
     */
    public static final String API_IP = "http://127.0.0.1";
    /**
     * 网页地址
     */
    public static final String WEB_PATH = API_IP + "/web";
    public static final String USER_ID = "user_id";
    public static final String USER_TOEKN = "user_token";
    public static final String USER_ENTITY = "user_entity";
    /**
     * 是否已看过引导页
     */
    public static final String IS_BOOT = "is_boot";
}
