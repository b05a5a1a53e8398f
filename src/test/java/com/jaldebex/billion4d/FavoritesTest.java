/*
 * Drives the Favorites tab through its add popup, its swipe-out Delete item and the Results page,
 * checking the length and BOX rules, what lands in favoritenumber and favoritenumber_breakdown,
 * what the list shows and how favourites are coloured in a draw. Each test starts the app and
 * opens the tab itself before add() can find the tab's menu item.
 */
package com.jaldebex.billion4d;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends AppTest {
    /**
     * The exact backgrounds expected on result cells; color() gives 0 for any other background, so
     * a plain cell never equals either.
     */
    private static final int YELLOW = Color.rgb(255, 255, 0);
    private static final int PINK = Color.rgb(255, 154, 154);

    // Through the Favorites tab's add menu item and its popup; returns the alert shown, if any.
    private String add(String number, boolean box) {
        // Cleared first, so an alert left over from an earlier add cannot be mistaken for this
        // one's.
        ShadowAlertDialog.reset();
        activity.onOptionsItemSelected(activity.menu.findItem(R.id.navigation_favorites_add));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = popup.getContentView();
        ((EditText) view.findViewById(R.id.popup_favorites_num)).setText(number);
        ((Switch) view.findViewById(R.id.popup_favorites_box_switch)).setChecked(box);
        view.findViewById(R.id.popup_favorites_btn_add).performClick();
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // An accepted number closes the popup with no alert, while a rejected one leaves the popup
        // open behind its alert, so the two must agree.
        assertEquals(alert != null, popup.isShowing());
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }

    private ListView list() {
        return activity.findViewById(R.id.favoritesListView);
    }

    private String row(int position) {
        View row = list().getChildAt(position);
        // Text2 reads BOX for a box favourite and is empty otherwise, which is why an unboxed row
        // ends in a space, as in "329 ".
        return text(row, R.id.favoritesListViewText1) + " " + text(row, R.id.favoritesListViewText2);
    }

    private static int color(View view) {
        Drawable background = view.getBackground();
        // A background that is not a ColorDrawable, including none at all, counts as 0.
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
    }

    @Test
    public void addChecksTheNumberAndStoresIt() {
        start();
        tap(R.id.navigation_favorites);

        // Lengths 2 and 7 are refused; 12345 has an allowed length, so the BOX rule alone rejects
        // it, and 329 shows that three digits are accepted.
        assertEquals("Invalid number length.", add("12", false));
        assertEquals("Invalid number length.", add("1234567", false));
        assertEquals("Only 4D allow BOX.", add("12345", true));
        assertEquals(null, add("1234", true));
        assertEquals(null, add("329", false));

        // box is stored as 1 or 0, and rowid order is the order of the adds.
        assertEquals(Arrays.asList("1234 1", "329 0"), rows("select number || ' ' || box from favoritenumber order by rowid"));
        // The boxed 1234 breaks down into 24 numbers, the 4 × 3 × 2 × 1 orderings of four
        // different digits; fnid 1 and 2 follow the order of the adds, and the unboxed 329 keeps
        // only itself.
        assertEquals(24, rows("select number from favoritenumber_breakdown where fnid = 1").size());
        assertEquals(Collections.singletonList("329"), rows("select number from favoritenumber_breakdown where fnid = 2"));
        idle();
        assertEquals("1234 BOX", row(0));
        assertEquals("329 ", row(1));
    }

    @Test
    public void theTabStaysWhenTheAppReturnsFromTheBackground() {
        start();
        tap(R.id.navigation_favorites);
        // Leaves and re-enters the foreground; the Favorites tab must still be showing, or add()
        // would not find its menu item and list.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(null, add("1234", true));
        assertEquals("1234 BOX", row(0));
    }

    @Test
    public void swipingARowAndTappingDeleteRemovesTheNumber() {
        start();
        tap(R.id.navigation_favorites);
        add("1234", true);
        add("567", false);

        ListView list = list();
        View first = list.getChildAt(0);
        // A drag through the first row's middle from x 300 to x 100, 200 pixels to the left over
        // 100 ms, which must open that row's swipe menu.
        float y = first.getTop() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y, 0));
        idle();
        ArrayList<View> delete = new ArrayList<>();
        // Exactly one view reading Delete must be inside the first row once its menu is open.
        list.getChildAt(0).findViewsWithText(delete, "Delete", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, delete.size());
        delete.get(0).performClick();
        idle();

        assertEquals(1, list.getCount());
        assertEquals("567 ", row(0));
        // Deleting the boxed 1234 removes the favourite together with all 24 of its breakdown
        // rows, leaving only 567's.
        assertEquals(Collections.singletonList("567"), rows("select number from favoritenumber"));
        assertEquals(Collections.singletonList("567"), rows("select number from favoritenumber_breakdown"));
    }

    @Test
    public void favouritesAreHighlightedInResults() throws Exception {
        start();
        tap(R.id.navigation_favorites);
        add("0941", false);
        add("329", false);
        add("8587", true);
        add("552619", false);
        // openResults waits for the game list, then switches tabs until the first page shows its
        // first prize.
        openResults();

        View page = page(0);
        // 0941 equals the first prize and gives yellow; the three-digit 329 matches the last three
        // digits of the third prize 0329 and gives pink.
        assertEquals(YELLOW, color(page.findViewById(R.id.firstPrize)));
        assertEquals(PINK, color(page.findViewById(R.id.thirdPrize)));
        assertEquals("5878", text(page, R.id.textViewS4));
        // The boxed 8587 covers 5878, a reordering of its digits, so that starter cell is yellow
        // too.
        assertEquals(YELLOW, color(page.findViewById(R.id.textViewS4)));
        // The six-digit 552619 is checked against the 6D first prize.
        assertEquals(YELLOW, color(page.findViewById(R.id.firstPrize6d)));
        // Cells that match no favourite, here the second prize and starter 5, must not turn
        // yellow.
        assertFalse(color(page.findViewById(R.id.secondPrize)) == YELLOW || color(page.findViewById(R.id.textViewS5)) == YELLOW);
    }
}
