/*
 * Checks that a DrawerAdapter created after a feed id has been stored in AppSettings shows that
 * feed's row as selected. The test stores id 7 and gives a new adapter two items, all feeds and
 * feed seven. It attaches the list to a running Main activity and runs the main looper so the rows
 * are laid out. It then checks both the activated flag of each row and a pixel that each row
 * draws.
 */
package hu.lorvaza.newsfeedlauncher.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import hu.lorvaza.newsfeedlauncher.Main;
import hu.lorvaza.newsfeedlauncher.settings.AppSettings;

/**
 * The stored drawer selection is the row shown as selected when a list is attached (choosing a
 * row from Main is DrawerOpenTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerSelectionTest {
  private static View row(RecyclerView list, int position) {
    // Valid only after layout: findViewHolderForAdapterPosition returns null for a position with
    // no bound holder, so callers idle the looper first.
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  /** The colour the row draws at its end, beside its text. */
  private static int shade(View row) {
    // Renders the row into an off-screen bitmap of its own size, so the row must already be
    // measured with non-zero width and height. The class's native graphics mode is what makes the
    // drawn pixels real.
    Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
    row.draw(new Canvas(bitmap));
    // Samples the right-most column at half height. A value of 0 is a fully transparent pixel, so
    // no background was drawn there.
    return bitmap.getPixel(row.getWidth() - 1, row.getHeight() / 2);
  }

  @Test public void storedSelectionIsTheSelectedRowOfANewList() {
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    DrawerItem all = new DrawerItem(DrawerItem.ALL_FEEDS, "All feeds", null, null);
    DrawerItem feed = new DrawerItem(7L, "Feed seven", null,
        new Intent(DrawerItem.ACTION_CHOOSE).putExtra(DrawerItem.EXTRA_FEED_ID, 7L));
    // Stored before the adapter is created, so the new list can only learn the selection from
    // settings, not from a click.
    AppSettings.getInstance(main).setDrawerItem(7L);

    // A new list shows the stored item as selected.
    DrawerAdapter reopened = new DrawerAdapter(main, false, null, null);
    reopened.updateItems(Arrays.asList(all, feed));
    RecyclerView list2 = new RecyclerView(main);
    list2.setLayoutManager(new LinearLayoutManager(main));
    list2.setAdapter(reopened);
    // Attaching the list at 400 by 800 gives it a real size. Without this, no layout happens and
    // row() would get no view holders.
    main.addContentView(list2, new FrameLayout.LayoutParams(400, 800));
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(row(list2, 0).isActivated());
    assertTrue(row(list2, 1).isActivated());
    // The selected row is marked by its background.
    assertEquals(0, shade(row(list2, 0)));
    assertNotEquals(0, shade(row(list2, 1)));
  }
}
