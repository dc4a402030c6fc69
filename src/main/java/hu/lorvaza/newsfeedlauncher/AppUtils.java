package hu.lorvaza.newsfeedlauncher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;

/**
 * Small layout helpers shared by the views.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Converts density-independent pixels to whole pixels, e.g. 52dp at density 2.0 gives 104.
     */
    public static int dpToPx(Resources resources, int dp) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    // wallpapers
    public static final boolean IS_NOUGAT_OR_NEWER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    /**
     * Whether the top strip of the bitmap, the given height in pixels, is dark on average: its
     * pixels are sampled on a grid of about 32 x 8 and their mean luminance is below one half.
     */
    public static boolean isDarkAtTop(Bitmap bitmap, int height) {
        final int bottom = Math.min(Math.max(height, 1), bitmap.getHeight());
        final int stepX = Math.max(1, bitmap.getWidth() / 32);
        final int stepY = Math.max(1, bottom / 8);
        double sum = 0;
        int count = 0;
        for (int y = 0; y < bottom; y += stepY) {
            for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                sum += Color.luminance(bitmap.getPixel(x, y));
                count++;
            }
        }
        return count > 0 && sum / count < 0.5;
    }
}
