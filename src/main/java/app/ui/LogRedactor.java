/*
 * Holds one single-thread executor and two patterns used to mask sensitive parts of text. redact
 * works in a fixed order: the stored token, the stored session, every http or https URL, and every
 * 11-digit mobile number that starts with 1 followed by 3 to 9.
 */
package app.ui;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import app.prefs.AppPrefs;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class LogRedactor {

    public static final ThreadPoolExecutor executor;

    public static final Regex phonePattern;

    public static final Regex urlPattern;

    static {
        TimeUnit unit = TimeUnit.MILLISECONDS;
        // The queue holds at most two waiting tasks besides the one running.
        ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(2);
        ThreadPoolExecutor.DiscardOldestPolicy policy = new ThreadPoolExecutor.DiscardOldestPolicy();
        // Single worker; when the queue is full the oldest pending task is dropped.
        executor = new ThreadPoolExecutor(1, 1, 0L, unit, queue, policy);
        // The lookarounds stop a match inside a longer digit run. 13812345678 is masked, but
        // 913812345678 is left unchanged.
        phonePattern = new Regex("(?<!\\d)1[3-9]\\d{9}(?!\\d)");
        // \S+ runs up to the next whitespace, so punctuation stuck to the end of a URL is masked
        // with it.
        Pattern pattern = Pattern.compile("https?://\\S+", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        urlPattern = new Regex(pattern);
    }

    // Masks the current token and session, URLs and mobile phone numbers.
    public static String redact(String text) {
        String token = AppPrefs.getToken();
        // An empty token is skipped, so no empty-string replacement is attempted.
        if (token.length() > 0) {
            text = StringsKt.replace(text, token, "[TOKEN已隐藏]", false);
        }
        String session = AppPrefs.getSession();
        String withoutSession = session.length() > 0 ? StringsKt.replace(text, session, "[SESSION已隐藏]", false) : text;
        // URLs are replaced before phone numbers, so digits inside a URL disappear with the URL
        // marker.
        String withoutUrls = LogRedactor.urlPattern.toPattern().matcher(withoutSession).replaceAll("[URL已隐藏]");
        return LogRedactor.phonePattern.toPattern().matcher(withoutUrls).replaceAll("1**********");
    }

}
