/*
 * Shared interpolator instances that hold no state, so views can reuse one object instead of each
 * creating its own. The private constructor keeps the class from being instantiated.
 */
package hu.lorvaza.newsfeedlauncher.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * The interpolators the launcher's views animate with.
 */
public final class AnimationPresets {
    public static final Interpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();
    public static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    private AnimationPresets() {
    }
}
