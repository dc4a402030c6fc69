package hu.lorvaza.newsfeedlauncher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * Lookups on views.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** The activity the view lives in, through any context wrappers; null outside an activity. */
    public static Activity getParentActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
