/*
 * Enumerates authorization outcomes. Each pairs a numeric code from 0 to 6 with a user-facing
 * message string.
 */
package app.ui;

public enum AuthStatus {
    UNKNOWN(0, "未验证"),
    VALID(1, "授权有效"),
    EXPIRED(2, "服务已到期"),
    INVALID(3, "账号或Token无效"),
    LIMIT_EXCEEDED(4, "设备超出限制"),
    NETWORK_ERROR(5, "连接失败"),
    BANNED(6, "账号已被封禁");

    public final int code;
    public final String message;

    AuthStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
