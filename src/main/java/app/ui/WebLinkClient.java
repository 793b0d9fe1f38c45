/*
 * Keeps WebView navigation to URLs that MainActivity.isSameOrigin finds match targetUri. For any
 * other URL, both overloads return true, which cancels the WebView load.
 */
package app.ui;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.almevia.mytv0.MainActivity;

import kotlin.Result;
import kotlin.ResultKt;

public final class WebLinkClient extends WebViewClient {
    public final Uri targetUri;

    public WebLinkClient(Uri uri) {
        targetUri = uri;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        // Returning false lets the WebView load the page itself; returning true stops it.
        return !MainActivity.isSameOrigin(targetUri, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // This older String overload also blocks a null URL or one that fails to parse, because
        // parsed then stays null.
        Uri parsed = null;
        if (url != null) {
            Object parseResult;
            try {
                parseResult = Uri.parse(url);
            } catch (Throwable e) {
                parseResult = ResultKt.createFailure(e);
            }
            if (!(parseResult instanceof Result.Failure)) {
                parsed = (Uri) parseResult;
            }
        }
        return parsed == null || !MainActivity.isSameOrigin(targetUri, parsed);
    }
}
