/*
 * Shows one app shortcut, described by a QuickShortCutModel and its ShortcutInfo, as a launcher
 * item view. create inflates the view from a given layout, then binds the model, the shortcut info
 * and the interaction handler. The layout chosen also decides whether the view is compact, and
 * only non-compact views start a drag on long press. Binding the model reads the label and icons
 * from the shortcut info: the shortcut icon goes to the quick icon and, when a small icon view
 * exists, the app icon goes to it. Launching passes the shortcut's package, id and user, with the
 * view's bounds, to the application's shortcut launcher.
 */
package hu.lorvaza.newsfeedlauncher.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;

import hu.lorvaza.newsfeedlauncher.AppUtils;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.apps.AppEntry;
import hu.lorvaza.newsfeedlauncher.apps.QuickShortCutModel;
import hu.lorvaza.newsfeedlauncher.helpers.ShortCutItem;
import hu.lorvaza.newsfeedlauncher.helpers.ViewInteractionHandler;

@TargetApi(Build.VERSION_CODES.N_MR1)
public class AppShortCut extends AppItemView implements ShortCutItem {

    private static final String TAG = AppShortCut.class.getSimpleName();
    /**
     * True only for non-compact layouts. create sets it, and performLongClick reads it to choose
     * between starting a drag and the inherited long-click behaviour.
     */
    private boolean longClickEnabled;

    public AppShortCut(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static AppShortCut create(Context context, QuickShortCutModel quickShortCutModel, ViewInteractionHandler interactionHandler, @LayoutRes int layoutReference) {

        // Inflated with no parent, so the caller must attach the view; the cast assumes the
        // layout's root is an AppShortCut.
        final AppShortCut appShortCut = (AppShortCut) LayoutInflater.from(context).inflate(layoutReference, null, false);
        // The model must be set before the shortcut info is bound, because setShortCutInfo reads
        // its icons from the model; setAppModel itself also binds the info and refreshes.
        appShortCut.setAppModel(quickShortCutModel);
        appShortCut.setShortCutInfo(quickShortCutModel.getShortcutInfo());
        appShortCut.setViewInteractionHandler(interactionHandler);

        // Only shortcut_element and shortcut_element_right count as full layouts, and any other
        // layout reference gives a compact view; for example, inflating shortcut_element_right
        // gives compact false and long click enabled.
        appShortCut.compact = layoutReference != R.layout.shortcut_element_right && layoutReference != R.layout.shortcut_element;
        appShortCut.longClickEnabled = !appShortCut.compact;

        return appShortCut;
    }

    @TargetApi(25)
    @Override
    public void launchShortcut() {
        final ShortcutInfo info = getShortCutInfo();
        // The source rect runs from the view's left and top to left plus width and its bottom, in
        // parent coordinates, so the launch starts from this item's position.
        NewsFeedApplication.getShortcutLauncher(getContext()).startShortcut(info.getPackage(), info.getId(), new Rect(getLeft(),  getTop(),  getLeft() + getWidth(),  getBottom()), AppUtils.getLaunchOptions(this), info.getUserHandle());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AppShortCut) {
            AppShortCut customItem = (AppShortCut) o;
            // Equal when both models are equal and, if AppUtils.compareShortcutIds is set, the
            // shortcut ids also match; a view with no model is never equal to any object.
            return getAppModel() != null &&
                    getAppModel().equals(customItem.getAppModel()) && (!AppUtils.compareShortcutIds || getShortCutInfo().getId().equals(customItem.getShortCutInfo().getId()));
        }

        return false;
    }

    @Override
    public String getAppPackageName() {
        return appModel.getPackageName();
    }

    @Override
    public Drawable getIcon() {
        return getQuickShortCutModel().getShortcutIcon();
    }

    public QuickShortCutModel getQuickShortCutModel() {
        // The cast assumes every model given to this view is a QuickShortCutModel, which
        // setAppModel also requires.
        return (QuickShortCutModel) getAppModel();
    }

    public ShortcutInfo getShortCutInfo() {
        QuickShortCutModel quickShortCutModel = (QuickShortCutModel) getAppModel();
        return quickShortCutModel.getShortcutInfo();
    }

    @Override
    public boolean performLongClick() {
        if (longClickEnabled) {
            // A 20 ms vibration marks the start of the drag; if there is no vibrator service, the
            // vibration is skipped and the drag still starts.
            final Vibrator vibrator = ContextCompat.getSystemService(getContext(), Vibrator.class);
            if (vibrator != null) {
                vibrator.vibrate(20);
            }
            try {
                // The item is closed without animation before the handler starts the drag at the
                // last touch point. A NullPointerException here is printed, and the long click
                // still reports handled.
                close(false);
                interactionHandler.startDrag(this, new Point(lastTouchPoint.getX().intValue(), lastTouchPoint.getY().intValue()));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return super.performLongClick();
        }
    }

    @Override
    public void setAppModel(AppEntry appEntry) {
        this.appModel = appEntry;
        // Binding the shortcut info here keeps the label and icons matched to the model whenever
        // it is replaced; refresh runs after both are set.
        setShortCutInfo(((QuickShortCutModel) appEntry).getShortcutInfo());
        refresh();
    }

    public void setIcon(Drawable drawable) {
        // smallIcon exists only in some layouts; without it the call logs an error and changes
        // nothing.
        if (smallIcon != null) {
            setIconDrawable(smallIcon, drawable);
        } else {
            Log.e(TAG, "Error while setting small icon!");
        }
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        // Kept in touchListener as well as registered with the view.
        touchListener = onTouchListener;
        super.setOnTouchListener(onTouchListener);
    }

    public void setQuickIcon(Drawable drawable) {
        setIconDrawable(quickIcon, drawable);
    }

    public void setShortCutInfo(ShortcutInfo shortcutInfo) {
        final QuickShortCutModel quickShortCutModel = getQuickShortCutModel();
        setLabel(shortcutInfo.getShortLabel());

        // The shortcut's own icon always goes to the quick icon; the app icon is shown only when
        // the layout has a small icon view.
        final Drawable mainDrawable = quickShortCutModel.getShortcutIcon();
        if (smallIcon != null) {
            setQuickIcon(mainDrawable);
            setIcon(quickShortCutModel.getAppIcon());
        } else {
            setQuickIcon(mainDrawable);
        }
    }

    @Override
    public void setViewInteractionHandler(ViewInteractionHandler viewInteractionHandler) {
        super.setViewInteractionHandler(viewInteractionHandler);
        // Listeners are attached only when the item is clickable. With a small icon, its long
        // clicks, clicks and touches go to the handler; otherwise only clicks on the whole view
        // do.
        if (clickable) {
            if (smallIcon != null) {
                smallIcon.setOnLongClickListener(viewInteractionHandler);
                smallIcon.setOnClickListener(viewInteractionHandler);
                smallIcon.setOnTouchListener(viewInteractionHandler);
            } else {
                setOnClickListener(viewInteractionHandler);
            }
        }
    }

}
