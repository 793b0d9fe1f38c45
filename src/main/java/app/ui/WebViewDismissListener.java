/*
 * When the popup is dismissed, this stops and destroys its WebView and resumes the activity's
 * config loader, if one is set.
 */
package app.ui;

import android.webkit.WebView;
import android.widget.PopupWindow;

import com.almevia.mytv0.MainActivity;

public final class WebViewDismissListener implements PopupWindow.OnDismissListener {
    public final WebView webView;

    public final MainActivity activity;

    public WebViewDismissListener(WebView webView, MainActivity mainActivity) {
        this.webView = webView;
        this.activity = mainActivity;
    }

    @Override
    public final void onDismiss() {
        WebView webView = this.webView;
        MainActivity activity = this.activity;
        webView.stopLoading();
        // The WebView switches to a blank page before destroy, so the old page no longer stays
        // loaded.
        webView.loadUrl("about:blank");
        webView.destroy();
        ConfigLoader configLoader = activity.configLoader;
        // A null loader means there is nothing to resume, and the call is skipped.
        if (configLoader != null) {
            configLoader.resume();
        }
    }

}
