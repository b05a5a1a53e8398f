/*
 * Runs the app against ResultsServer and checks what each fetch stores and shows. The game list
 * merges into rows already present, result pages fill from the server and are kept in the results
 * table for offline use, previous and next move every page at once, and special draws follow the
 * enabled games. Two tests hold or replace the answers: one delays every AsyncTask until its tab
 * has been left, and one serves a body without the expected prefix, which must leave the stored
 * tables as they were.
 */
package com.jaldebex.billion4d;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ServerJobsTest extends AppTest {
    /**
     * Rows written before the app first starts, so it opens on the application context: game 2
     * with an old name and status 0, and game 9, which the server does not list.
     */
    private static SQLiteDatabase seed() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("insert into game (gameid, texten, textch, ordering, status, offable) values (2, 'Old name', '', 2, 0, 1)");
        db.execSQL("insert into game (gameid, texten, textch, ordering, status, offable) values (9, 'Dropped', '', 9, 1, 1)");
        return db;
    }

    private File logo() {
        // Where the first game's logo is saved; await polls until the file is non-empty.
        return new File(activity.getDir("imageDir", Context.MODE_PRIVATE), "logo1.png");
    }

    @Test
    public void gameListAddsNewGamesRenamesKnownOnesAndDeletesDroppedOnes() throws Exception {
        seed();
        start();

        // The three served games replace the seeded pair, so a count of three means game 9 is
        // gone.
        await(() -> rows("select gameid from game").size() == 3);
        // Known game 2 takes the server's names and ordering but keeps its stored status 0,
        // although on a first start Lucky shows switched on; game 9 is deleted.
        assertEquals(Arrays.asList("1 Billion 百亿 1 1 0", "2 Lucky 幸运 2 0 1", "3 Sabah 沙巴 3 0 1"),
                rows("select gameid || ' ' || texten || ' ' || textch || ' ' || ordering || ' ' || status || ' ' || offable from game order by gameid"));
    }

    @Test
    public void resultsPageIsFilledFromTheServerStoredAndShownFromTheTableWhenOffline() throws Exception {
        start();
        openResults();

        View billion = page(0);
        assertEquals("0941 6638 0329", text(billion, R.id.firstPrize) + " " + text(billion, R.id.secondPrize) + " " + text(billion, R.id.thirdPrize));
        assertEquals("🥇1⃣", text(billion, R.id.textViewS1));
        assertEquals("5878", text(billion, R.id.textViewS4));
        assertEquals("9586", text(billion, R.id.textViewS13));
        assertEquals("6713", text(billion, R.id.textViewC1));
        assertEquals("3200", text(billion, R.id.textViewC10));
        assertEquals("95879 76249 552619", text(billion, R.id.firstPrize5d) + " " + text(billion, R.id.thirdPrize5d) + " " + text(billion, R.id.firstPrize6d));
        assertEquals("2026-12-02【WED】", text(billion, R.id.currentDate));
        assertNotNull(billion.findViewById(R.id.linearlayout5d6d));
        await(() -> text(page(1), R.id.firstPrize).length() > 0);
        // The second game's draw has 23 numbers, the 13 first-block and 10 second-block prizes
        // only, so its page builds no 5D/6D block.
        assertNull("a draw of 23 prizes has no 5D/6D block", page(1).findViewById(R.id.linearlayout5d6d));
        await(() -> logo().length() > 0);
        // Each game's latest draw is stored under its game id and draw date.
        assertEquals(Arrays.asList("1 20261202", "2 20261202"), rows("select gameid || ' ' || drawdate from results order by gameid"));

        FragmentResults left = activity.fragmentResultsList.get(0);
        // With the server gone, the pages built next can only come from the results table and the
        // saved logo.
        server.stop();
        tap(R.id.navigation_game);
        // Leaving Results removes the old page and its pending poll from its handler.
        assertFalse("a page left behind is removed", left.isAdded());
        assertFalse("and polls no more", left.timerHandler.hasCallbacks(left.timerRunnable));
        tap(R.id.navigation_results);
        View offline = page(0);
        assertEquals("0941", text(offline, R.id.firstPrize));
        assertEquals("2026-12-02【WED】", text(offline, R.id.currentDate));
        assertNotNull("the stored logo", ((ImageView) offline.findViewById(R.id.imageView)).getDrawable());
    }

    @Test
    public void previousAndNextLoadTheNeighbouringDrawOnThisAndTheOtherPages() throws Exception {
        start();
        openResults();
        await(() -> text(page(1), R.id.currentDate).length() > 0);

        assertEquals("the latest draw has no next", View.INVISIBLE, page(0).findViewById(R.id.btnNext).getVisibility());
        // The button names the weekday of the earlier draw: 2026-12-02 is a Wednesday and the draw
        // before it, 2026-11-29, a Sunday.
        assertEquals("【SUN】⬅️", text(page(0), R.id.btnPrevious));
        page(0).findViewById(R.id.btnPrevious).performClick();
        // Paging back on the first page also moves the second page to its own earlier draw,
        // 2026-11-28, since each game keeps its own dates.
        await(() -> text(page(0), R.id.currentDate).startsWith("2026-11-29"));
        await(() -> text(page(1), R.id.currentDate).startsWith("2026-11-28"));
        assertEquals("4246", text(page(0), R.id.firstPrize));
        assertEquals("9884", text(page(1), R.id.firstPrize));
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.btnNext).getVisibility());
        assertEquals("➡️【WED】", text(page(0), R.id.btnNext));

        // Next brings both pages back to their 2026-12-02 draws.
        page(0).findViewById(R.id.btnNext).performClick();
        await(() -> text(page(0), R.id.currentDate).startsWith("2026-12-02"));
        await(() -> text(page(1), R.id.currentDate).startsWith("2026-12-02"));
        assertEquals("1095", text(page(1), R.id.firstPrize));
    }

    @Test
    public void specialTabListsComingDatesWithTheEnabledGames() throws Exception {
        start();
        awaitGameList();
        tap(R.id.navigation_special);

        await(() -> !rows("select draw from specialdraw").isEmpty());
        // Lucky is on after a first start and Sabah off, so each date names only enabled games.
        assertEquals("20990704\n      Lucky\n\n20991231\n      Billion\n      Lucky\n\n",
                specialDraws());
    }

    @Test
    public void answersArrivingAfterTheirTabIsLeftAreStillStored() throws Exception {
        start();
        awaitGameList();
        // With AsyncTasks held in a paused executor, none runs until every tab has been left, so
        // the results, special and logo answers all arrive with their fragments gone.
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        tap(R.id.navigation_game);
        tap(R.id.navigation_results);
        tap(R.id.navigation_special);
        tap(R.id.navigation_game);
        // Running one batch can queue more tasks, such as the logo fetch after a result, so it
        // loops until none remain, idling so posted callbacks run.
        while (held.runAll() > 0) {
            idle();
        }
        assertEquals(1, rows("select draw from specialdraw").size());
        assertTrue("the logo", logo().length() > 0);
    }

    @Test
    public void anAnswerWithoutThePrefixChangesNothing() throws Exception {
        SQLiteDatabase db = seed();
        // A special draw already stored for game 9, so the table holds something the bad answer
        // must not overwrite.
        db.execSQL("insert into specialdraw (draw) values ('" + G.myPrefix + "20990101-9-_')");
        // Answers every path with 200 and a body lacking the prefix, whatever the Host; the proxy
        // is pointed at it in place of ResultsServer.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 11);
            exchange.getResponseBody().write("Server busy".getBytes());
            exchange.close();
        });
        busy.start();
        useProxy(busy.getAddress().getPort());
        try {
            start();
            tap(R.id.navigation_game);
            tap(R.id.navigation_results);
            settle();
            // The result page stays empty rather than showing the unparsed body.
            assertEquals("", text(page(0), R.id.firstPrize));
            tap(R.id.navigation_special);
            settle();
        } finally {
            busy.stop(0);
        }

        // The seeded games keep their names and game 9 stays, no draw is stored, and the special
        // draws tab still shows the seeded draw.
        assertEquals(Arrays.asList("2 Old name", "9 Dropped"), rows("select gameid || ' ' || texten from game order by gameid"));
        assertEquals(Collections.emptyList(), rows("select drawdate from results"));
        assertEquals("20990101\n      Dropped\n\n", specialDraws());
    }
}
