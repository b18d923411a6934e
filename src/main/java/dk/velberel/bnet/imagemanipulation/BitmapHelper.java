package dk.velberel.bnet.imagemanipulation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Bitmap scaling and decoding.
 */
public class BitmapHelper {

    /**
     * Scales the bitmap so it covers width x height, keeping its proportions, and crops the
     * middle part of that size.
     */
    public static Bitmap getScaledAndCroppedBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // The larger factor makes the scaled bitmap cover both sides. For example, 400x200 into
        // 100x100 gives scale 0.5, scaled to 200x100, cropped at x 50, y 0.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Math.max keeps rounding from leaving a side one pixel short, which would make the crop
        // reach past the scaled bitmap.
        int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        int x = (scaledWidth - width) / 2;
        int y = (scaledHeight - height) / 2;
        return Bitmap.createBitmap(scaled, x, y, width, height);
    }

    /**
     * Decodes an image given as Base64 text (optionally as a data URI); null when the text is
     * empty or no image.
     */
    public static Bitmap getBitmapFromBase64String(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return null;
        }
        String data = encoded;
        // Drops a data URI prefix such as "data:image/png;base64," and keeps only the encoded
        // part.
        int comma = data.indexOf("base64,");
        if (comma >= 0) {
            data = data.substring(comma + "base64,".length());
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
