package com.jaldebex.billion4d;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import resultsserver.ResultsServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Starts the results server stand-in, points the JVM's proxy at it and starts MainActivity as a user would.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ResultsServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = ResultsServer.start(ResultsServer.DATA);
        useProxy(server.port());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * System properties are JVM-wide and stay set after a test. Each startServer sets them again
     * for its fresh port, and a test may point them at another server.
     */
    static void useProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    protected void start() {
        // setup() takes the activity through create, start, resume and visible. The idle then runs
        // what those steps posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    // The first start fetches the game list; this waits until it is stored.
    protected void awaitGameList() throws InterruptedException {
        await(() -> !rows("select gameid from game").isEmpty());
    }

    // As a user: once the first start has stored the game list, opens the Game tab, then Results.
    protected void openResults() throws InterruptedException {
        awaitGameList();
        tap(R.id.navigation_game);
        tap(R.id.navigation_results);
        await(() -> text(page(0), R.id.firstPrize).length() > 0);
    }

    protected void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected View page(int index) {
        return activity.fragmentResultsList.get(index).getView();
    }

    protected String specialDraws() {
        return text(activity.findViewById(R.id.contentLayout), R.id.fragment_special_draw_textview);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // Lets the main looper run until done holds (AsyncTasks finish on their own threads).
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms each, about 10 s of sleep in all, with a looper idle after
        // every round.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checks once more, so a timeout fails the test instead of letting it go on.
        assertTrue("timed out", done.getAsBoolean());
    }

    // Lets every AsyncTask finish, then the main looper run what they posted.
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // An empty queue alone is not enough: tasks still running count only as active.
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected SQLiteDatabase db() {
        return new DatabaseHelper(activity).getWritableDatabase();
    }

    protected List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // Only the first column is read, so queries join several columns with ||.
                rows.add(c.getString(0));
            }
        }
        return rows;
    }
}
