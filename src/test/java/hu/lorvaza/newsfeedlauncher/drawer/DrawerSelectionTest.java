package hu.lorvaza.newsfeedlauncher.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hu.lorvaza.newsfeedlauncher.Main;
import hu.lorvaza.newsfeedlauncher.settings.AppSettings;

/**
 * Choosing a drawer item marks it selected (and only it) and stores it as the drawer selection;
 * the stored item is the one shown as selected.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerSelectionTest {
  private static View row(RecyclerView list, int position) {
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  @Test public void choosingAnItemMarksItSelectedAndStoresIt() {
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    List<DrawerItem> chosen = new ArrayList<>();
    List<DrawerItem> clicked = new ArrayList<>();
    DrawerAdapter adapter = new DrawerAdapter(main, false, null, item -> {
      chosen.add(item);
      return Unit.INSTANCE;
    });
    adapter.setOnItemClickListener((view, item) -> clicked.add(item));
    DrawerItem all = new DrawerItem(DrawerItem.ALL_FEEDS, "All feeds", null, null);
    DrawerItem feed = new DrawerItem(7L, "Feed seven", null,
        new Intent(DrawerItem.ACTION_CHOOSE).putExtra(DrawerItem.EXTRA_FEED_ID, 7L));
    adapter.updateItems(Arrays.asList(all, feed));

    RecyclerView list = new RecyclerView(main);
    list.setLayoutManager(new LinearLayoutManager(main));
    list.setAdapter(adapter);
    main.addContentView(list, new FrameLayout.LayoutParams(400, 800));
    shadowOf(Looper.getMainLooper()).idle();

    // Nothing chosen yet: the stored default, every feed, is the selected row.
    assertTrue(row(list, 0).isActivated());
    assertFalse(row(list, 1).isActivated());

    row(list, 1).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertFalse(row(list, 0).isActivated());
    assertTrue(row(list, 1).isActivated());
    assertEquals(7L, AppSettings.getInstance(main).getDrawerItem());
    assertEquals(Arrays.asList(feed), chosen);
    assertEquals(Arrays.asList(feed), clicked);

    // A new list shows the stored item as selected.
    DrawerAdapter reopened = new DrawerAdapter(main, false, null, null);
    reopened.updateItems(Arrays.asList(all, feed));
    RecyclerView list2 = new RecyclerView(main);
    list2.setLayoutManager(new LinearLayoutManager(main));
    list2.setAdapter(reopened);
    main.addContentView(list2, new FrameLayout.LayoutParams(400, 800));
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(row(list2, 0).isActivated());
    assertTrue(row(list2, 1).isActivated());
  }
}
