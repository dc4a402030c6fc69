/*
 * A sliding pane layout that adds four things: it can take every touch from its children, it
 * shifts its children by a spring controller's translation while drawing, it owns an edge effect
 * made for the top edge, and it reports each setTranslationY to one listener.
 * AllAppsColorBackground installs itself as that listener.
 */
package hu.lorvaza.newsfeedlauncher.appDrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EdgeEffect;

import androidx.recyclerview.widget.RecyclerView;

import hu.lorvaza.springrecyclerview.effects.SpringEffectController;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class InterruptibleAppListSlidingPaneLayout extends AppListSlidingPaneLayout {

    /**
     * When true, onInterceptTouchEvent returns true for every event, so the layout keeps all
     * gestures from its children.
     */
    public boolean blockTouches;

    public InterruptibleAppListSlidingPaneLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setClipChildren(false);
        // springHelper is initialized right after super(), so it already exists here even though
        // it is declared further down.
        EdgeEffect effect = springHelper.createEdgeEffect(RecyclerView.EdgeEffectFactory.DIRECTION_TOP);
        Intrinsics.checkNotNull(effect);
        this.edgeEffect = effect;
    }

    public InterruptibleAppListSlidingPaneLayout(Context context, AttributeSet attributeSet, final int defStyleAttr, int mask, final DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public InterruptibleAppListSlidingPaneLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public final void absorbEdgeEffect(int velocity) {
        // Starts the top edge effect with the given fling velocity.
        this.edgeEffect.onAbsorb(velocity);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return blockTouches || super.onInterceptTouchEvent(motionEvent);
    }

    public final SpringEffectController springHelper = new SpringEffectController(this, null);

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Draws children offset by the spring translation and undoes the offset afterwards. When
        // both values are 0, it draws directly.
        float translationX = this.springHelper.translationX;
        float translationY = this.springHelper.translationY;
        if (translationX == 0.0f && translationY == 0.0f) {
            super.dispatchDraw(canvas);
            return;
        }
        canvas.translate(translationX, translationY);
        super.dispatchDraw(canvas);
        canvas.translate(-translationX, -translationY);
    }

    public interface TranslationListener {
        void onTranslationChanged(float translationY);
    }

    /**
     * Only one listener is held; setting it again replaces the previous one.
     */
    public TranslationListener translationListener;

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        TranslationListener translationListener = this.translationListener;
        // Notified after super, so the listener sees the new translationY.
        if (translationListener != null) {
            translationListener.onTranslationChanged(translationY);
        }
    }

    public final EdgeEffect edgeEffect;
}
