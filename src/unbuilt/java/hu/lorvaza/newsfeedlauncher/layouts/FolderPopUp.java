/*
 * Shows an open folder's contents in a grid with an editable folder name, and removes itself from
 * its parent when closed. The closing flag makes close act only once: later calls return at once,
 * and hideKeyboard stops acting once the flag is set. Closing with animation runs a FolderAnimator
 * from the linked folder's grid and detaches the card when that animation ends; with no linked
 * folder, or no animation, it detaches at once. Removing items closes the folder when fewer than
 * two remain, and a focus listener moves the card up while the name is being edited.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import hu.lorvaza.newsfeedlauncher.FolderAnimator;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.settings.AppSettings;

public class FolderPopUp extends CardView {

    private TextView folderName;
    private GridLayout grid;
    /**
     * Set by close before any removal starts and never reset, so each pop-up closes only once.
     */
    private boolean closing = false;
    /**
     * The folder this pop-up belongs to, set through setIcon; close needs it to run the animation.
     */
    private AppFolder folder;

    public FolderPopUp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void removeFromParent() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = ContextCompat.getSystemService(getContext(), InputMethodManager.class);
        // close calls this just before setting closing, so the keyboard is still hidden on the
        // first close; later calls, such as from the focus listener during closing, do nothing.
        if (inputManager != null && !closing) {
            inputManager.hideSoftInputFromWindow(folderName.getWindowToken(), 0);
        }
    }

    /**
     * Refreshes every grid item whose model identifier has the given hashCode. Different
     * identifiers that share that hash are refreshed too, and children that are not items are
     * skipped.
     */
    public void refreshItemsWithHash(int appHash) {
        final int childCount = grid.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = grid.getChildAt(i);
            if (child instanceof AppItemView) {
                final AppItemView appItemView = (AppItemView) child;
                if (appItemView.getAppModel().getIdentifier().hashCode() == appHash) {
                    appItemView.refresh();
                }
            }
        }
    }

    public synchronized void removeMatchingShortCut(AppItemView appItemView) {
        // Walks backwards so that removing a child does not shift the indices still to be visited;
        // every item whose model equals the given one is removed.
        int i = grid.getChildCount();
        while (i > 0) {
            final View child = grid.getChildAt(--i);
            if (child instanceof AppItemView) {
                if (((AppItemView) child).getAppModel().equals(appItemView.getAppModel())) {
                    grid.removeView(child);
                }
            }
        }

        // A folder left with fewer than two items closes with animation; for example, removing one
        // of two items leaves one item and closes the folder.
        if (grid.getChildCount() < 2) {
            close(true);
        }
    }

    public synchronized void close(boolean withAnimation) {
        if (closing) return;

        hideKeyboard();
        closing = true;

        // Animation needs the linked folder's grid as its anchor; without a folder, the pop-up is
        // detached immediately even if animation was asked for.
        if (withAnimation && folder != null) {
            FolderAnimator folderAnimator = new FolderAnimator(folder.getGrid(), this, true);
            folderAnimator.setAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Detaching waits until the animation ends so the pop-up stays visible while
                    // it plays.
                    removeFromParent();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            folderAnimator.start();
        } else {
            removeFromParent();
        }
    }

    public AppFolder getIcon() {
        return folder;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        grid = findViewById(R.id.grid);
        folderName = (TextView) findViewById(R.id.folder_name);
        // The focus listener needs folderName, so it is attached only after inflation has found
        // that view.
        folderName.setOnFocusChangeListener(new FolderFocusListener());
    }

    public void setIcon(AppFolder folder) {
        this.folder = folder;
    }

    class FolderFocusListener implements OnFocusChangeListener {
        /**
         * Saved when the name gains focus and restored when it loses focus; it stays null until
         * the first focus gain, so a focus loss before that changes nothing.
         */
        private ViewGroup.MarginLayoutParams layoutParams;
        private int savedTopMargin;

        FolderFocusListener() {
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            final Context context = view.getContext();
            final DisplayMetrics metrics = AppSettings.getInstance(context).getScreenInfo(context).getDisplayMetrics();
            // Half the screen height, taken from AppSettings' screen info, is the largest top
            // margin allowed while the name is being edited.
            final int displayHalfHeight = metrics.heightPixels / 2;

            if (hasFocus) {
                layoutParams = (ViewGroup.MarginLayoutParams) FolderPopUp.this.getLayoutParams();
                savedTopMargin = layoutParams.topMargin;
                // For example, on a 2000 px screen a card with top margin 1400 moves to 1000 while
                // the name has focus, and goes back to 1400 when focus leaves.
                if (layoutParams.topMargin > displayHalfHeight) {
                    layoutParams.topMargin = displayHalfHeight;
                    FolderPopUp.this.setLayoutParams(layoutParams);
                }
            } else {
                if (layoutParams != null) {
                    layoutParams.topMargin = savedTopMargin;
                    FolderPopUp.this.setLayoutParams(layoutParams);
                    hideKeyboard();
                }
            }
        }
    }

}
