/*
 * Checks once, with a blocking GET, whether a QR login ticket has been confirmed, and maps the
 * JSON reply to a WechatCheckResult. A confirmed reply also records the account: the account id,
 * the nickname and the session token go to preferences, and a non-empty config URL marks
 * AuthManager as valid and saves the login time. Any Exception, including one caused by a missing
 * or non-JSON body, produces a result whose status is error.
 */
package app.ui;

import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import app.net.HttpClientProvider;
import app.prefs.AppPrefs;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class WechatLoginCheckTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String ticket;

    public WechatLoginCheckTask(String ticket, Continuation completion) {
        super(2, completion);
        this.ticket = ticket;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((WechatLoginCheckTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new WechatLoginCheckTask(this.ticket, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
      JSONObject json;
      WechatCheckResult checkResult;
      ResultKt.throwOnFailure(result);
      try {
         Request.Builder reqBuilder = new Request.Builder();
         String url = "https://auth.example/api/auth/wechat-login/check?ticket=" + this.ticket;
         reqBuilder.url(url);
         reqBuilder.method("GET", null);
         Request request = reqBuilder.build();
         HttpClientProvider client = HttpClientProvider.INSTANCE;
         Call call = client.newCall(request);
         Response response = call.execute();
         Throwable failure = null;

         try {
            ResponseBody body = response.body();
            String bodyStr = body != null ? body.string() : "";

            json = new JSONObject(bodyStr);
            // A reply without a status field yields unknown, which takes the non-confirmed branch
            // below.
            String status = json.optString("status", "unknown");
            String message = json.optString("message", "");
            String configUrl;
            String username;
            String nickname;
            String avatar;
            String sessionToken;
            boolean isNewUser;
            String displayName;
            if (Intrinsics.areEqual(status, "confirmed")) {
               configUrl = json.optString("config_url", "");
               username = json.optString("username", "");
               nickname = json.optString("nickname", "");
               avatar = json.optString("avatar", "");
               sessionToken = json.optString("session_token", "");
               isNewUser = json.optBoolean("is_new_user", false);
               // An empty nickname falls back to a fixed display name, and the account id prefers
               // username over that name, so a reply with only a nickname uses the nickname as the
               // id.
               if (nickname.length() > 0) {
                  displayName = nickname;
               } else {
                  displayName = "微信用户";
               }

               AuthManager.INSTANCE.setAccountId(username.length() > 0 ? username : displayName);
               // The preference is written from AuthManager's getter, so it stores whatever
               // setAccountId kept.
               AppPrefs.setAccountId(AuthManager.INSTANCE.getAccountId());
               if (nickname.length() > 0) {
                  SharedPreferences prefs = AppPrefs.sp;
                  // The lateinit check throws when AppPrefs has not been initialised; that
                  // exception reaches the outer catch and becomes an error result, after the
                  // account id has already been set.
                  if (prefs == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("sp");
                  }

                  SharedPreferences.Editor editor = prefs.edit().putString("wechat_nickname", nickname);
                  editor.apply();
               }

               if (sessionToken.length() > 0) {
                  SharedPreferences prefs = AppPrefs.sp;
                  if (prefs == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("sp");
                  }

                  // Writing the new key and removing the old one through one editor needs only a
                  // single apply, which updates memory at once and writes both changes to disk in
                  // the background.
                  SharedPreferences.Editor editor = prefs.edit().putString("x_auth_stk", sessionToken);
                  editor.remove("auth_session_token");
                  editor.apply();
               }

               // A confirmed reply without a config URL still saves the account details above, but
               // leaves the auth status and the login time unchanged.
               if (configUrl.length() > 0) {
                  AuthManager.INSTANCE.updateStatus(AuthStatus.VALID, "微信扫码授权成功: " + displayName, configUrl);
                  AuthManager.INSTANCE.saveLoginTime();
               }

               checkResult = new WechatCheckResult(status, message, configUrl, username, nickname, avatar, isNewUser);
            } else {
               // Other statuses keep only status and message; every other field is empty and
               // isNewUser is false.
               checkResult = new WechatCheckResult(status, message, "", "", "", "", false);
            }

            return checkResult;
         } catch (Throwable t) {
            failure = t;
            throw t;
         } finally {
            CloseableKt.closeFinally(response, failure);
         }
      } catch (Exception e) {
         Log.e("AuthManager", "checkWechatQrTicket error", e);
         String reason = e.getLocalizedMessage();
         // When the exception has no message, string concatenation puts the word null into the
         // text.
         checkResult = new WechatCheckResult("error", "网络连接异常: " + reason, "", "", "", "", false);
         return checkResult;
      }
   }
}
