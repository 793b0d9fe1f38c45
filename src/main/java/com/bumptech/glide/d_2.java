package com.bumptech.glide;

import android.view.View;
import androidx.viewbinding.ViewBindings;
import java.io.File;
import kotlin.io.FilesKt;
import kotlin.ranges.RangesKt;

/** An R8 holder of static helpers merged under a Glide name (not Glide API): each member hands on to the real library. */
public final class d_2 {
    private d_2() {
    }

    public static <T extends View> T s(View root, int id) {
        return ViewBindings.findChildViewById(root, id);
    }

    public static long i(long value, long minimum) {
        return RangesKt.coerceAtLeast(value, minimum);
    }

    public static float h(float value, float minimum) {
        return RangesKt.coerceAtLeast(value, minimum);
    }

    public static float j(float value, float minimum, float maximum) {
        return RangesKt.coerceIn(value, minimum, maximum);
    }

    public static void X(File file, String text) {
        FilesKt.writeText(file, text, kotlin.text.Charsets.UTF_8);
    }

    public static android.graphics.Bitmap l(String content, int width, int height, String charset, String ecLevel, String margin, int black, int white) {
        return app.util.QrCodes.makeQrBitmapWithOptions(content, width, height, charset, ecLevel, margin, black, white);
    }

    public static android.graphics.Bitmap m(int width, int height, String content) {
        return app.util.QrCodes.makeQrBitmap(width, height, content);
    }
}
