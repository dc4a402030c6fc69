/*
 * Installs its own single PanelSlideListener in the constructor and fans each callback out to the
 * listeners added through addPanelSlideListener. Several parts of the drawer can therefore follow
 * the panes without replacing one another. slideOffset is updated before any listener is called,
 * so a listener reading it sees the current value. Calling setPanelSlideListener from outside
 * would replace this fan-out and stop both the offset updates and the forwarding.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app drawer's two panes (all apps and hidden apps): a SlidingPaneLayout that keeps its slide
 * offset readable (0 closed, 1 open), reports it with the layout to any number of listeners, and
 * closes its sliding pane as a DrawerContainer.
 */
public class AppListSlidingPaneLayout extends SlidingPaneLayout implements DrawerContainer {

    public float slideOffset;

    /**
     * Copy-on-write, so a listener may add or remove listeners during a callback without a
     * ConcurrentModificationException.
     */
    private final List<PanelSlideListener> panelSlideListeners = new CopyOnWriteArrayList<>();

    public AppListSlidingPaneLayout(Context context) {
        this(context, null);
    }

    public AppListSlidingPaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppListSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(@NonNull View panel, float offset) {
                slideOffset = offset;
                for (PanelSlideListener listener : panelSlideListeners) {
                    listener.onPanelSlide(AppListSlidingPaneLayout.this, panel, offset);
                }
            }

            @Override
            public void onPanelOpened(@NonNull View panel) {
                // Opening sets exactly 1, whatever the last slide callback reported.
                slideOffset = 1f;
                for (PanelSlideListener listener : panelSlideListeners) {
                    listener.onPanelOpened(panel);
                }
            }

            @Override
            public void onPanelClosed(@NonNull View panel) {
                // Closing sets exactly 0, whatever the last slide callback reported.
                slideOffset = 0f;
                for (PanelSlideListener listener : panelSlideListeners) {
                    listener.onPanelClosed(panel);
                }
            }
        });
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        panelSlideListeners.add(listener);
    }

    public void removePanelSlideListener(PanelSlideListener listener) {
        panelSlideListeners.remove(listener);
    }

    @Override
    public void close() {
        // DrawerContainer's close maps to closing the sliding pane, which the callbacks above then
        // report.
        closePane();
    }

    public interface PanelSlideListener {
        void onPanelSlide(AppListSlidingPaneLayout slidingLayout, View panel, float slideOffset);

        void onPanelOpened(View panel);

        void onPanelClosed(View panel);
    }
}
