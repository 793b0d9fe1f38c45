package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.dialog.LoadingIndicator;

/**
 * Runs after the in-app download fails. It hides the loading indicator, shows the error and opens
 * url with an external VIEW intent.
 */
public final class BrowserFallbackSuspend extends F2.i implements L2.p_2 {
    public final UpdateManager manager;
    public final Exception error;
    public final String url;

    public BrowserFallbackSuspend(UpdateManager updateManager, Exception error, String url, D2.d_2 completion) {
        super(completion);
        this.manager = updateManager;
        this.error = error;
        this.url = url;
    }

    @Override
    public final Object h(Object scope, Object completion) {
        return ((BrowserFallbackSuspend) i((D2.d_2) completion, (R2.s_2) scope)).j(A2.i.a);
    }

    @Override
    public final D2.d_2 i(D2.d_2 completion, Object value) {
        return new BrowserFallbackSuspend(this.manager, this.error, this.url, completion);
    }

    @Override
    public final Object j(Object result) {
        h3.d_2.Y(result);
        LoadingIndicator loadingIndicator = this.manager.dialog;
        if (loadingIndicator != null) {
            loadingIndicator.hide();
        }
        Toast.makeText(this.manager.activity, "应用内下载失败: " + this.error.getMessage() + "，正在尝试调用系统浏览器...", 1).show();
        // If starting the activity throws, the exception is dropped and the toast is the only
        // feedback.
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.url));
            this.manager.activity.startActivity(intent);
        } catch (Exception ignored) {
        }
        // downloading is cleared whether or not the external viewer opened.
        UpdateManager.downloading = false;
        return A2.i.a;
    }
}
