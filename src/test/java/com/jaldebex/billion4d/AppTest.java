package com.jaldebex.billion4d;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import resultsserver.ResultsServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Starts the results server stand-in, points the JVM's proxy at it and starts MainActivity as a user would.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ResultsServer server;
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

    static void useProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    protected MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    // Lets the main looper run until done holds (AsyncTasks finish on their own threads).
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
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
                rows.add(c.getString(0));
            }
        }
        return rows;
    }
}
