/*
 * Gives a view the VIRTUAL_KEY haptic tick.
 */
package hu.lorvaza.newsfeedlauncher.utils;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * The short tick a view gives when it moves something for the user.
 */
public final class HapticUtils {

    private HapticUtils() {
    }

    public static void performFeedback(View view) {
        // Follows the view's own haptic setting, so nothing is felt when feedback is disabled on
        // it.
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
}
