/*
 * Finds the Activity behind a view by unwrapping context wrappers, and gives header buttons, root
 * views and lists their common setup. The padding setups delegate to setPaddings, which keeps the
 * padding captured at call time as its base. The rest hides the keyboard, detaches a view, reads
 * its screen position and snapshots it into a bitmap.
 */
package hu.lorvaza.newsfeedlauncher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lookups on views, and the common setup of header buttons, root views and lists.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** The activity the view lives in, through any context wrappers; null outside an activity. */
    public static Activity getParentActivity(View view) {
        Context context = view.getContext();
        // Activity is itself a ContextWrapper, so the check inside the loop sees it before
        // unwrapping past it. A context that is not a wrapper ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** A header's back button: says "Navigate up" to accessibility services and gives touch feedback. */
    public static void setupBackButton(View backButton) {
        // AppCompat's own up-description string is used, so the wording and its translations match
        // the action bar's.
        backButton.setContentDescription(backButton.getContext().getString(androidx.appcompat.R.string.abc_action_bar_up_description));
        setupTouch(backButton);
    }

    /** A tappable view: clickable, with haptic feedback. */
    public static void setupTouch(View view) {
        view.setClickable(true);
        // Only enables haptics on the view. The feedback itself comes from whoever calls
        // performHapticFeedback.
        view.setHapticFeedbackEnabled(true);
    }

    /** The header's action button; the same touch setup as any tappable view. */
    public static void setupActionButton(View button) {
        setupTouch(button);
    }

    /** A screen's root view: its top is padded below the status bar. */
    public static void setupRootView(View root) {
        // Only the top side is padded, on top of the padding the view has at this moment.
        InsetsExtensionsKt.setPaddings(root, false, true, false, false);
    }

    /** A list filling the screen: padded by the system bars on the chosen sides and at the bottom. */
    public static void setupList(RecyclerView list, boolean start, boolean top, boolean end) {
        // start and end go to the left and right parameters of setPaddings, which are absolute
        // sides and are not mirrored in RTL. The bottom is always padded.
        InsetsExtensionsKt.setPaddings(list, start, top, end, true);
    }

    /** Hides the soft keyboard that was opened for the view's window. */
    public static void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // Flags 0 puts no condition on how the keyboard was opened before hiding it.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the view and takes it off the screen (out of its parent), e.g. a closed popup. */
    public static void makeGone(View view) {
        view.setVisibility(View.GONE);
        // Only a ViewGroup parent can remove it. Otherwise the view stays attached and is merely
        // gone.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The view's top-left corner on the screen, as {x, y}. */
    public static int[] getLocation(View view) {
        // A new array on each call, so the caller may keep it.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /** What the view shows now, drawn into a bitmap of its size (at least 1x1 px). */
    public static Bitmap createBitmap(View view) {
        // Clamped to 1 px because createBitmap rejects zero sizes, which a view has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // The view draws at its own origin, so its position in the parent and its translation are
        // not applied.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
