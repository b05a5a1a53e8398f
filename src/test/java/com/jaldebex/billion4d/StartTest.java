/*
 * Checks that a first start creates the app's six tables, writes one runtime row and opens on the
 * Results tab with its title.
 */
package com.jaldebex.billion4d;

import android.support.design.widget.BottomNavigationView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
    @Test
    public void startCreatesTheDatabaseAndSwitchesToResults() {
        start();

        assertTrue(rows("select name from sqlite_master where type = 'table'").containsAll(Arrays.asList(
                "game", "results", "specialdraw", "favoritenumber", "favoritenumber_breakdown", "runtime")));
        // Exactly one row, so the start records its date once.
        assertEquals(1, rows("select date from runtime").size());
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertEquals(R.id.navigation_results, navigation.getSelectedItemId());
        assertEquals("Billion 4D Live - Results", activity.getSupportActionBar().getTitle().toString());
    }
}
