package app.scan;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapScaler {

    public static final BitmapScaler INSTANCE = new BitmapScaler();

    private BitmapScaler() {}

    // scale and keep aspect ratio
    public final Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth) {
        // The longer side becomes newWidth, whether that scales up or down; null input yields
        // null.
        if (bitmapToScale == null)
            return null;
        // get the original width and height
        int width = bitmapToScale.getWidth(), height = bitmapToScale.getHeight();
        // figure out the scale
        int scaledWidth, scaledHeight;
        float scale = newWidth;
        // scale the width

        if (width > height) {
            scaledWidth = newWidth;
            // Example: 4000 x 3000 with newWidth 256 gives 256 x 192; the int cast truncates.
            scaledHeight = (int) (height * (scale / width));
        } else {
            // Square and portrait images land here, so height takes newWidth.
            scaledHeight = newWidth;
            scaledWidth = (int) (width * (scale / height));
        }
        return Bitmap.createScaledBitmap(bitmapToScale, scaledWidth, scaledHeight, true);
    }

    // with isWidth set, only enlarge the longer side up to newWidth; otherwise same as scaleBitmap
    public final Bitmap scaleBitmapWithMode(Bitmap bitmapToScale, int newWidth, boolean isWidth) {
        if (!isWidth) {
            return scaleBitmap(bitmapToScale, newWidth);
        }
        // Unlike scaleBitmap, null input throws here instead of returning null.
        Intrinsics.checkNotNull(bitmapToScale);

        // get the original width and height
        int width = bitmapToScale.getWidth(), height = bitmapToScale.getHeight();
        // figure out the scale
        int scaledWidth, scaledHeight;
        float scale;
        // scale the width
        if (width > height) {
            // Only enlarges: a longer side already at or above newWidth keeps the original size.
            if (newWidth > width) {
                scaledWidth = newWidth;
                scale = newWidth;
                scaledHeight = (int) (height * (scale / width));
            } else {
                scaledWidth = width;
                scaledHeight = height;
            }
        } else {
            if (newWidth > height) {
                scaledHeight = newWidth;
                scale = newWidth;
                scaledWidth = (int) (width * (scale / height));
            } else {
                scaledWidth = width;
                scaledHeight = height;
            }
        }
        return Bitmap.createScaledBitmap(bitmapToScale, scaledWidth, scaledHeight, true);
    }
}
