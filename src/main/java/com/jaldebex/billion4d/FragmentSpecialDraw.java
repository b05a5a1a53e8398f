/*
 * Shows the upcoming special draws and which enabled games run on each. onCreateView opens the
 * database and loads games with status 1 into gameList. onViewCreated first renders any cached
 * response from the specialdraw table, then starts an AsyncTask GET to G.specialDrawUrl. Both
 * paths end in completeHTTP, which stores the raw response, strips the prefix, formats it with
 * formatSpecialDraw and shows it in the TextView. Game names come only from gameList, so the list
 * must be loaded before any response is formatted.
 */
package com.jaldebex.billion4d;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class FragmentSpecialDraw extends Fragment {
    private static final String TAG = "FragmentSpecialDraw";
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    /**
     * Last response that passed checkResponse, prefix included; set from the cache in
     * onViewCreated, then replaced by a valid download.
     */
    private String result = "";

    private ArrayList<Game> gameList = new ArrayList<Game>();

    private void setTitle() {
        ((MainActivity)getActivity()).setActionBarTitle("Special Draw");
    }

    /**
     * Rebuilds gameList from scratch. mqd returns a cursor already on its first row, or null when
     * no game is enabled, so the loop needs no moveToFirst and an empty result leaves the list
     * empty. status is passed as 1 because the query returns only such rows; offable is fixed at
     * 1, not read.
     */
    public void readGameFromDatabase() {
        gameList = new ArrayList<Game>();

        String sql = "select gameid, texten, textch, ordering from game where status = 1 order by ordering";

        Cursor cursor = HelperFunction.mqd(db, sql);

        while (cursor != null && !cursor.isAfterLast()) {
            Game gameTemp = new Game(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getInt(3),
                    1,
                    1
            );

            gameList.add(gameTemp);

            cursor.moveToNext();
        }
        if (cursor != null) cursor.close();
    }

    ///////////////////////////////////////////////
    //BEGIN HTTP REQUEST TO WEB SERVICE ASYNCTASK//
    ///////////////////////////////////////////////
    public void notCompleteHTTP(String result) {
    }

    // Entries are separated by "_"; each entry is a date followed by "-"-terminated game ids.
    public String formatSpecialDraw(String result) {
        String res = "";

        ArrayList<String> drawList = new ArrayList<String>();

        // Text after the last "_" never becomes an entry, so the trailing newline that
        // doInBackground appends is dropped, and so is a final entry that lacks its "_".
        while (result.indexOf("_") > -1) {
            String temp = result.substring(0, result.indexOf("_"));

            drawList.add(temp);

            result = result.substring(result.indexOf("_")+1);

        }

        for (int i = 0; i < drawList.size(); i++) {
            String temp = drawList.get(i);

            // An entry must contain a "-", or substring(0, -1) throws. The date is compared with
            // currentDate below, so it must use the same yyyyMMdd digits.
            String tempDate = temp.substring(0, temp.indexOf("-"));

            temp = temp.substring(temp.indexOf("-")+1);

            ArrayList<String> tempGameIdList = new ArrayList<String>();
            ArrayList<String> tempGameNameList = new ArrayList<String>();

            // Each id must end with "-"; a last id without one is ignored.
            while (temp.indexOf("-") > -1) {
                String tempid = temp.substring(0, temp.indexOf("-"));

                tempGameIdList.add(tempid);

                temp = temp.substring(temp.indexOf("-")+1);
            }

            // Names follow gameList order, not response order, and ids with no enabled game or an
            // empty English name are left out. Example: for entry D-3-7-9- with enabled games 7
            // then 3 in ordering, game 7 is listed before game 3, and 9 is skipped if it is not
            // enabled.
            for (int j = 0; j < gameList.size(); j++) {
                if (tempGameIdList.contains("" + gameList.get(j).gameid)) {
                    String tempname = gameList.get(j).texten;

                    if (tempname.length() > 0) {
                        tempGameNameList.add(tempname);
                    }
                }
            }

            // A block is written only if some name survived and the date is today or later.
            // strToInt gives -1 for a date it cannot parse, so such an entry falls before today
            // and is dropped.
            if (tempGameNameList.size() > 0 && HelperFunction.strToInt(tempDate) >= HelperFunction.strToInt(HelperFunction.currentDate())) {
                res += tempDate + "\n";

                for (int j = 0; j < tempGameNameList.size(); j++) {
                    res += "      " + tempGameNameList.get(j) + "\n";
                }

                res += "\n";
            }
        }

        return res;
    }

    /**
     * Stores result with its prefix, so a later readFromDatabase still passes checkResponse. The
     * caller must have checked result already, since the prefix is cut off without a test.
     * Counting first means this method never adds a second row.
     */
    public void completeHTTP(String result) {
        String sql = "select count(rowid) as a from specialdraw";

        Cursor cursor = HelperFunction.mqd(db, sql);

        int recFound = 0;

        if (cursor != null && !cursor.isAfterLast()) {
            recFound = cursor.getInt(0);
        }
        if (cursor != null) cursor.close();

        if (recFound == 0) {
            sql = "insert into specialdraw (draw) values ("+DatabaseUtils.sqlEscapeString(result)+")";
        }

        else {
            sql = "update specialdraw set draw = "+DatabaseUtils.sqlEscapeString(result);
        }

        HelperFunction.mqd(db, sql);

        result = result.substring(G.myPrefix.length());

        result = formatSpecialDraw(result);

        // The download can finish after the view is gone; the cache is already written by then, so
        // only the display is skipped.
        if (getView() == null) {
            return;
        }

        TextView textView = getView().findViewById(R.id.fragment_special_draw_textview);

        textView.setText(result);
        textView.setTextSize(20);
        textView.setTextColor(Color.BLACK);
        textView.setMovementMethod(new ScrollingMovementMethod());
    }

    //////////////////////////
    //CREATE VIEW/ONCREATE//
    //////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle();

        dbHelper = new DatabaseHelper(getActivity());
        db = dbHelper.getWritableDatabase();

        readGameFromDatabase();

        return inflater.inflate(R.layout.fragment_special_draw, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Cached text shows at once. The request below replaces it only if a valid response
        // arrives; otherwise the cached text stays.
        result = readFromDatabase();

        if (HelperFunction.checkResponse(result)) {
            completeHTTP(result);
        }

        String myUrl = G.specialDrawUrl;

        HelperFunction.log(TAG, myUrl);

        SpecialDrawHttpRequest request = new SpecialDrawHttpRequest();
        request.execute(myUrl);
    }

    /**
     * Returns the draw value of the first row, or an empty string when the table is empty, which
     * checkResponse rejects.
     */
    public String readFromDatabase() {
        String res = "";

        String sql = "select draw from specialdraw";

        Cursor cursor = HelperFunction.mqd(db, sql);

        if (cursor != null && !cursor.isAfterLast()) {
            res = cursor.getString(0);
        }
        if (cursor != null) cursor.close();

        return res;
    }

    private class SpecialDrawHttpRequest extends AsyncTask<String, Void, String> {
        private static final String TAG = "HttpRequest";
        public static final String REQUEST_METHOD = "GET";
        public static final int READ_TIMEOUT = 5000;
        public static final int CONNECTION_TIMEOUT = 5000;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String stringUrl = params[0];

            // Stays null if any step in the try fails, including timeouts; onPostExecute then
            // rejects it.
            String result = null;
            String inputLine = "";

            try {
                URL myUrl = new URL(stringUrl);

                HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();

                connection.setRequestMethod(REQUEST_METHOD);
                connection.setDoOutput(false);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);

                connection.connect();


                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));


                StringBuilder stringBuilder = new StringBuilder();

                while ((inputLine = reader.readLine()) != null) {
                    // readLine strips line ends, so each line gets a newline back.
                    stringBuilder.append(inputLine + "\n");
                }


                result = stringBuilder.toString();
                reader.close();
                connection.disconnect();

            } catch (Exception e) {

            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so completeHTTP may touch the view; a null or invalid
            // result leaves both the display and the cache unchanged.
            if (HelperFunction.checkResponse(result)) {
                FragmentSpecialDraw.this.result = result;

                completeHTTP(FragmentSpecialDraw.this.result);
            }
        }

    }

    ///////////////////////////////////////////////
    //END HTTP REQUEST TO WEB SERVICE ASYNCTASK//
    ///////////////////////////////////////////////
}
