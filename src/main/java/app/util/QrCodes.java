package app.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/** QR code bitmaps (ZXing) for the login, service and payment codes. */
public final class QrCodes {
    private QrCodes() {
    }

    /**
     * Draws content as a width x height QR code in the given colours. Returns null for empty
     * content, a size below 1 or content the encoder rejects.
     */
    public static Bitmap makeQrBitmapWithOptions(String content, int width, int height, String charset, String ecLevel,
            String margin, int black, int white) {
        if (content == null || content.isEmpty() || width < 1 || height < 1) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        if (charset != null && !charset.isEmpty()) {
            hints.put(EncodeHintType.CHARACTER_SET, charset);
        }
        if (ecLevel != null && !ecLevel.isEmpty()) {
            hints.put(EncodeHintType.ERROR_CORRECTION, ecLevel);
        }
        if (margin != null && !margin.isEmpty()) {
            hints.put(EncodeHintType.MARGIN, margin);
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? black : white;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The same code with the settings the login dialog uses: UTF-8, level L, margin 1, black on white. */
    public static Bitmap makeQrBitmap(int width, int height, String content) {
        return makeQrBitmapWithOptions(content, width, height, "UTF-8", "L", "1", 0xFF000000, 0xFFFFFFFF);
    }
}
