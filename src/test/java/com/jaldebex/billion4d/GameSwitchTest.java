/*
 * Checks that the Game tab shows the server's game list with a switch per game, that the switches
 * write each game's status to the game table, and that Results pages and special draws then list
 * only the games switched on.
 */
package com.jaldebex.billion4d;

import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class GameSwitchTest extends AppTest {
    private String row(ListView list, int position) {
        View row = list.getChildAt(position);
        Switch status = row.findViewById(R.id.switch1);
        // "fixed" marks a disabled switch, the way a game that cannot be turned off is shown.
        return text(row, R.id.gameListViewText1) + (status.isChecked() ? " on" : " off") + (status.isEnabled() ? "" : " fixed");
    }

    @Test
    public void switchesSetTheStatusThatResultsAndSpecialDrawsFollow() throws Exception {
        start();
        awaitGameList();
        // A game the server does not list; opening the tab refetches the list, which must drop it
        // and leave three rows.
        db().execSQL("insert into game (gameid, texten, textch, ordering, status, offable) values (9, 'Dropped', '', 9, 1, 1)");
        tap(R.id.navigation_game);
        settle();
        ListView list = activity.findViewById(R.id.gameListView);
        assertEquals("the list follows the server's", 3, list.getChildCount());
        assertEquals(Arrays.asList("Billion on fixed", "Lucky on", "Sabah off"), Arrays.asList(row(list, 0), row(list, 1), row(list, 2)));

        list.getChildAt(1).findViewById(R.id.switch1).performClick();
        list.getChildAt(2).findViewById(R.id.switch1).performClick();
        // Each click writes its status at once: Lucky goes from 1 to 0 and Sabah from 0 to 1,
        // while Billion stays 1.
        assertEquals(Arrays.asList("1 1", "2 0", "3 1"), rows("select gameid || ' ' || status from game order by gameid"));
        // Rebinds the rows so their switches are read back from the stored status, not from the
        // clicks.
        list.invalidateViews();
        idle();
        assertEquals(Arrays.asList("Lucky off", "Sabah on"), Arrays.asList(row(list, 1), row(list, 2)));

        tap(R.id.navigation_results);
        // Only games with status 1 get a page, in their ordering: Billion then Sabah.
        assertEquals(2, activity.fragmentResultsList.size());
        assertEquals("Billion Sabah", text(page(0), R.id.gameName) + " " + text(page(1), R.id.gameName));
        tap(R.id.navigation_special);
        await(() -> specialDraws().length() > 0);
        // Each special date lists only enabled games, so Lucky, now off, is gone from both dates.
        assertEquals("20990704\n      Sabah\n\n20991231\n      Billion\n      Sabah\n\n",
                specialDraws());
    }
}
