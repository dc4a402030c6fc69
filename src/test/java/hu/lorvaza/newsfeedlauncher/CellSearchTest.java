/*
 * Builds a 4 by 4 IconGridLayout, fills cells with plain views through occupy, and checks
 * findVacantCell case by case on one reused CellSearchResult. As these cases use it,
 * findVacantCell takes the view to ignore, a pixel point, the minimum span and then the asked
 * span.
 */
package hu.lorvaza.newsfeedlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hu.lorvaza.newsfeedlauncher.layouts.IconGridLayout;
import hu.lorvaza.newsfeedlauncher.workspace.CellSearchResult;

/**
 * The desktop grid's cell search finds a free area of the asked span, nearest to a point, and
 * shrinks the span down to the minimum when the full one does not fit.
 */
@RunWith(RobolectricTestRunner.class)
public class CellSearchTest {
  /**
   * Children keep the order in which they are added, which the last case relies on: child 1 is the
   * full second row.
   */
  private static View occupy(IconGridLayout grid, int x, int y, int spanX, int spanY) {
    View view = new View(grid.getContext());
    IconGridLayout.LayoutParams lp = new IconGridLayout.LayoutParams(0, 0);
    lp.setCellX(x);
    lp.setCellY(y);
    lp.setSpanX(spanX);
    lp.setSpanY(spanY);
    grid.addView(view, lp);
    return view;
  }

  @Test public void findsAFreeCellForTheSpan() {
    // setup creates and resumes the activity, which serves only as the grid's context.
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    IconGridLayout grid = new IconGridLayout(main);
    grid.setGridSize(new Point(4, 4));
    // Measuring and laying out at 400 by 400 places the pixel points below on the grid, with (400,
    // 0) and (400, 400) at its right corners.
    grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
    grid.layout(0, 0, 400, 400);
    // The top two rows are full except the last cell of the first row.
    occupy(grid, 0, 0, 3, 1);
    occupy(grid, 0, 1, 4, 1);
    CellSearchResult result = CellSearchResult.obtain();

    // One cell, near the top right corner: the only free one of the first row.
    assertTrue(grid.findVacantCell(null, 400, 0, 1, 1, 1, 1, result));
    assertEquals(3, result.getCellX());
    assertEquals(0, result.getCellY());

    // A 2x2 area fits only in the two free rows; nearest to the bottom right corner.
    assertTrue(grid.findVacantCell(null, 400, 400, 2, 2, 2, 2, result));
    assertEquals(2, result.getCellX());
    assertEquals(2, result.getCellY());
    assertEquals(2, result.getSpanX());
    assertEquals(2, result.getSpanY());

    // 4x3 does not fit anywhere; the search shrinks to the largest span that does, 4x2.
    assertTrue(grid.findVacantCell(null, 0, 0, 1, 1, 4, 3, result));
    // Rows 2 and 3 are the only free ones, so the only fit is four columns by two rows starting at
    // (0, 2).
    assertEquals(4, result.getSpanX());
    assertEquals(2, result.getSpanY());
    assertEquals(0, result.getCellX());
    assertEquals(2, result.getCellY());

    // With a minimum it cannot reach, nothing is found.
    assertFalse(grid.findVacantCell(null, 0, 0, 4, 3, 4, 3, result));
    assertFalse(result.getFound());

    // Cells of the ignored view count as free: the full first row after removing its item.
    View second = grid.getChildAt(1);
    // With child 1 ignored, rows 1 to 3 can each hold 4 by 1, and row 1 is the nearest to the
    // point (0, 0).
    assertTrue(grid.findVacantCell(second, 0, 0, 4, 1, 4, 1, result));
    assertEquals(1, result.getCellY());
    result.recycle();
  }
}
