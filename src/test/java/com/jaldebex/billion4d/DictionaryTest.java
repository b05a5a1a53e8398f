/*
 * Drives the Dictionary tab as a user would, through its search popup, and checks which entries
 * the list holds for a number, an English word, Chinese text and a Malay word.
 */
package com.jaldebex.billion4d;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class DictionaryTest extends AppTest {
    // Through the Dictionary tab's search menu item and its popup; returns the numbers listed.
    private List<String> search(String text) {
        // Choosing the menu item opens a popup window, and the latest popup Robolectric recorded
        // is taken to be that one, so this helper must run right after the item is chosen.
        activity.onOptionsItemSelected(activity.menu.findItem(R.id.navigation_dictionary_search));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.popup_dictionary_text_search)).setText(text);
        popup.findViewById(R.id.popup_dictionary_btn_search).performClick();
        idle();
        ListView list = activity.findViewById(R.id.dictionaryListView);
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            numbers.add(((Dictionary) list.getItemAtPosition(i)).num);
        }
        // The image is checked only when rows were laid out; the first row's icon must have a
        // drawable.
        if (list.getChildCount() > 0) {
            assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.dictionaryListViewImage)).getDrawable());
        }
        return numbers;
    }

    @Test
    public void searchListsEveryEntryWhoseNumberOrTextContainsIt() {
        start();
        tap(R.id.navigation_dictionary);

        // An empty search raises the "Nothing to add" alert instead of listing, and the numbers it
        // returns are not checked.
        search("");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nothing to add", shadowOf(alert).getMessage().toString());

        assertEquals(Arrays.asList("888"), search("888"));
        // Matching ignores case, since "Tiger" finds entry 101, whose text reads TIGER; 688
        // matches here but not "harimau", so each language's text is matched on its own.
        assertEquals(Arrays.asList("101", "382", "688", "689"), search("Tiger"));
        // A row's text is the number, the upper-case English word, the Chinese word and the Malay
        // word on separate lines.
        assertEquals("101\nTIGER\n老虎\nHARIMAU", text(((ListView) activity.findViewById(R.id.dictionaryListView)).getChildAt(0), R.id.dictionaryListViewText1));
        assertEquals(Arrays.asList("101", "382"), search("老虎"));
        assertEquals(Arrays.asList("101", "382", "689"), search("harimau"));
    }
}
