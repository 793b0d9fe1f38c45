/*
 * Immutable value holder for the result of a WeChat login check: a status, a message, a config
 * URL, three profile strings and a new-user flag. equals, hashCode and toString cover all seven
 * fields in declaration order, in the manner of a Kotlin data class, so two results with equal
 * fields compare equal.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class WechatCheckResult {
    public final String status;
    public final String message;
    public final String configUrl;
    public final String username;
    public final String nickname;
    public final String avatar;
    public final boolean isNewUser;

    /**
     * Every string must be non-null, and a null throws before any field is set. That is what lets
     * hashCode call each field's hashCode without checks.
     */
    public WechatCheckResult(String status, String message, String configUrl, String username, String nickname, String avatar, boolean isNewUser) {
        Intrinsics.checkNotNullParameter(status, "status");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(configUrl, "configUrl");
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(nickname, "nickname");
        Intrinsics.checkNotNullParameter(avatar, "avatar");
        this.status = status;
        this.message = message;
        this.configUrl = configUrl;
        this.username = username;
        this.nickname = nickname;
        this.avatar = avatar;
        this.isNewUser = isNewUser;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        // A subclass instance can pass this check, but the class is final, so in practice only
        // WechatCheckResult objects compare equal.
        if (!(obj instanceof WechatCheckResult)) return false;
        WechatCheckResult other = (WechatCheckResult) obj;
        return Intrinsics.areEqual(this.status, other.status) &&
                Intrinsics.areEqual(this.message, other.message) &&
                Intrinsics.areEqual(this.configUrl, other.configUrl) &&
                Intrinsics.areEqual(this.username, other.username) &&
                Intrinsics.areEqual(this.nickname, other.nickname) &&
                Intrinsics.areEqual(this.avatar, other.avatar) &&
                this.isNewUser == other.isNewUser;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with multiplier 31 starting from status, then adds 1231 for a new user
        // or 1237 otherwise, the same values Boolean.hashCode uses. Equal objects therefore get
        // equal hashes.
        int hashCode = this.status.hashCode() * 31;
        String message = this.message;
        String configUrl = this.configUrl;
        String username = this.username;
        String nickname = this.nickname;
        String avatar = this.avatar;
        int result = (((((hashCode + message.hashCode()) * 31 + configUrl.hashCode()) * 31 + username.hashCode()) * 31 + nickname.hashCode()) * 31 + avatar.hashCode()) * 31;
        return result + (this.isNewUser ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        // Produces text such as WechatCheckResult(status=ok, message=..., isNewUser=false), with
        // fields appended unquoted in declaration order.
        StringBuilder sb = new StringBuilder("WechatCheckResult(status=");
        sb.append(this.status);
        sb.append(", message=");
        sb.append(this.message);
        sb.append(", configUrl=");
        sb.append(this.configUrl);
        sb.append(", username=");
        sb.append(this.username);
        sb.append(", nickname=");
        sb.append(this.nickname);
        sb.append(", avatar=");
        sb.append(this.avatar);
        sb.append(", isNewUser=");
        sb.append(this.isNewUser);
        sb.append(")");
        return sb.toString();
    }
}
