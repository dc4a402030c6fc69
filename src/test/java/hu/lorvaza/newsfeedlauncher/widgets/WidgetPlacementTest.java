/*
 * Runs widget placement end to end in one Robolectric test. A provider is registered with the
 * shadow AppWidgetManager and binding is allowed. Main is started as home and a long press on page
 * 1 opens the widget list. The list's drag is replaced by calling the page's drop method with a
 * WidgetItem. The test waits until the widget's record is stored, recreates Main, and checks the
 * widget id, cell and span.
 */
package hu.lorvaza.newsfeedlauncher.widgets;

import static hu.lorvaza.newsfeedlauncher.TestApps.page;
import static hu.lorvaza.newsfeedlauncher.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AppWidgetProviderInfoBuilder;

import hu.lorvaza.newsfeedlauncher.Main;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.layouts.DesktopLayout;
import hu.lorvaza.newsfeedlauncher.layouts.IconGridLayout;
import hu.lorvaza.newsfeedlauncher.workspace.DragStartCallback;

/**
 * A long press on a desktop page opens the widget list; a provider dragged from it onto the page
 * is bound, shown in the free cells under the drop with the span of its drag view, and shown
 * there again after Main is recreated.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetPlacementTest {
  @Test public void droppedWidgetIsBoundAndStaysOnThePage() throws Exception {
    AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
    ActivityInfo receiver = new ActivityInfo();
    receiver.packageName = "org.example.clock";
    receiver.name = "org.example.clock.ClockProvider";
    receiver.applicationInfo = new ApplicationInfo();
    receiver.applicationInfo.packageName = "org.example.clock";
    // The provider field is set on the built info. It is what the assert after the drop compares
    // with the bound widget's info.
    AppWidgetProviderInfo info = AppWidgetProviderInfoBuilder.newBuilder().setProviderInfo(receiver).build();
    info.provider = new ComponentName("org.example.clock", "org.example.clock.ClockProvider");
    shadowOf(widgets).addInstalledProvider(info);
    // Lets the shadow's bindAppWidgetIdIfAllowed succeed, so the drop can bind the widget without
    // asking the user.
    shadowOf(widgets).setAllowedToBindAppWidgets(true);

    // ACTION_MAIN with CATEGORY_HOME starts Main as the home screen. setup takes it through
    // create, start and resume.
    ActivityController<Main> controller = Robolectric.buildActivity(Main.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
    Main main = controller.get();
    DesktopLayout page = page(main, 1);
    // True when the page handles the long press. The looper is then idled so the widget list,
    // which is shown in posted work, is attached before it is looked up.
    assertTrue(page.performLongClick());
    shadowOf(Looper.getMainLooper()).idle();
    assertNotNull(main.findViewById(R.id.widget_list));

    // The widget list's drag: a view of the widget's size (2 x 2 cells) carrying the provider.
    ImageView dragView = new ImageView(main);
    Point cell = main.getIconCellSize();
    // Two cells each way: this size is what becomes the 2 x 2 span checked after recreation.
    dragView.setLayoutParams(new IconGridLayout.LayoutParams(cell.x * 2, cell.y * 2));
    main.prepareForDrag();
    // The drop at (10, 10) is near the page's top-left corner, which is why the widget is expected
    // at cell (0, 0).
    assertTrue(page.onItemDropped(new DragStartCallback(dragView, dragView, 0f, 0f, new WidgetItem(info)), 10f, 10f));
    assertEquals(1, page.getChildCount());
    WidgetHostView widget = (WidgetHostView) page.getChildAt(0);
    // The bound id must map to the registered provider, which shows the drop bound the widget and
    // did not only add a view.
    assertEquals(info.provider, widgets.getAppWidgetInfo(widget.getAppWidgetId()).provider);
    // An effectively final copy for the lambda, since widget is reassigned after recreation.
    WidgetHostView placed = widget;
    // Saving runs off the main thread. The record's id is set once it is stored, and the wait
    // keeps recreation from starting before that.
    waitFor(() -> placed.getTag() instanceof hu.lorvaza.newsfeedlauncher.database.models.WorkspaceElementData
        && ((hu.lorvaza.newsfeedlauncher.database.models.WorkspaceElementData) placed.getTag()).id != null);

    // recreate destroys and rebuilds Main, so the page below is a new view restored from storage.
    controller.recreate();
    DesktopLayout recreated = page(controller.get(), 1);
    assertEquals(1, recreated.getChildCount());
    widget = (WidgetHostView) recreated.getChildAt(0);
    // The restored widget keeps the id that was bound at the drop.
    assertEquals(placed.getAppWidgetId(), widget.getAppWidgetId());
    DesktopLayout.LayoutParams lp = (DesktopLayout.LayoutParams) widget.getLayoutParams();
    assertEquals(0, lp.cellX());
    assertEquals(0, lp.cellY());
    assertEquals(2, lp.spanX());
    assertEquals(2, lp.spanY());
  }
}
