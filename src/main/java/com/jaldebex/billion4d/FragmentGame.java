/*
 * Keeps the local game table in step with a game list downloaded from G.gameListUrl, and shows it
 * in a ListView. On view creation it first shows the cached rows, then starts an AsyncTask GET.
 * When the response passes HelperFunction.checkResponse, setupStruct parses it into gameList.
 * updateDB then inserts new games, renames known ones and deletes unlisted ones, and the list is
 * reloaded from the database into the adapter. The first view creation also switches the bottom
 * navigation to the results tab, guarded by the activity's redirectedToResult flag.
 */
package com.jaldebex.billion4d;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class FragmentGame extends Fragment {
    private static final String TAG = "FragmentGame";

    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    /**
     * loadFromDB swaps in a new list while setupStruct clears this one in place, so whichever list
     * an adapter was built on matters.
     */
    private ArrayList<Game> gameList = new ArrayList<>();
    private GameListAdapter adapter;

    private void setTitle() {
        ((MainActivity) getActivity()).setActionBarTitle("Game");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle();

        dbHelper = new DatabaseHelper(getActivity());
        db = dbHelper.getWritableDatabase();

        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading the cached rows before building the adapter shows stored games before the
        // network reply arrives.
        loadFromDB();

        ListView mListView = getView().findViewById(R.id.gameListView);
        adapter = new GameListAdapter(getActivity(), R.layout.game_list_adapter_view_layout, gameList);
        mListView.setAdapter(adapter);

        // The request runs off the main thread; its onPostExecute runs on the UI thread and uses
        // the adapter built just above.
        new GameHttpRequest().execute(G.gameListUrl);

        // The flag lives on MainActivity, so the jump to results happens only once even when this
        // fragment's view is built again.
        if (((MainActivity)getActivity()).redirectedToResult == false) {
            ((MainActivity) getActivity()).redirectedToResult = true;
            BottomNavigationView navigation = getActivity().findViewById(R.id.navigation);
            if (navigation == null) {
                Log.d(TAG, "Failed to get bottom navigation bar");
            } else {
                navigation.setSelectedItemId(R.id.navigation_results);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();

        // A new adapter is needed here because loadFromDB replaced gameList, and the old adapter
        // still holds the previous instance.
        loadFromDB();

        ListView mListView = getView().findViewById(R.id.gameListView);
        adapter = new GameListAdapter(getActivity(), R.layout.game_list_adapter_view_layout, gameList);
        mListView.setAdapter(adapter);
    }

    /**
     * Builds a separate list, sorted by ordering then texten, and assigns it at the end, so the
     * list held by an existing adapter is not touched.
     */
    public void loadFromDB() {
        ArrayList<Game> gameFromDB = new ArrayList<>();

        String sql = "select gameid, texten, textch, ordering, status, offable from game order by ordering, texten";
        Cursor cursor = HelperFunction.mqd(db, sql);
        while (cursor != null && !cursor.isAfterLast()) {
            Game temp = new Game(
                cursor.getInt(0), // gameid
                cursor.getString(1), // texten
                cursor.getString(2), // textch
                cursor.getInt(3), // ordering
                cursor.getInt(4), //status
                cursor.getInt(5) //offable
            );
            gameFromDB.add(temp);
            cursor.moveToNext();
        }
        if (cursor != null) cursor.close();

        gameList = gameFromDB;
    }

    /**
     * gameidlist starts at -199 so the NOT IN clause is never empty: for games 3 and 7 it reads
     * "-199,3,7".
     */
    public void updateDB() {
        String gameidlist = "-199";
        for (int i = 0; i < gameList.size(); i++) {
            Game game = gameList.get(i);
            String sql = "select count(rowid) as a from game where gameid = '" + game.gameid + "'";
            int recFound = 0;

            Cursor cursor = HelperFunction.mqd(db, sql);
            while (cursor != null && !cursor.isAfterLast()) {
                recFound = cursor.getInt(0);
                cursor.moveToNext();
            }
            if (cursor != null) cursor.close();

            // New games are inserted with all six fields, while known games only get their two
            // texts updated, so the stored ordering, status and offable values are kept.
            if (recFound == 0) {
                sql = "insert into game (gameid, texten, textch, ordering, status, offable) values (?, ?, ?, ?, ?, ?)";
                db.execSQL(sql, new Object[]{game.gameid, game.texten, game.textch, game.ordering, game.status, game.offable});
            } else {
                sql = "update game set texten = ?, textch = ? where gameid = ?";
                db.execSQL(sql, new Object[]{game.texten, game.textch, game.gameid});
            }
            gameidlist += "," + game.gameid;
        }
        // With an empty gameList this deletes every row except one with gameid -199.
        String sql = "delete from game where gameid not in (" + gameidlist + ")";
        HelperFunction.mqd(db, sql);

        Log.d(TAG, "DB updated");
    }

    /**
     * The response is the prefix followed by fields each ending in an underscore, six fields per
     * game. For example, prefix + "1_Alpha_A_2_1_0_" gives gameid 1, texten Alpha, textch A,
     * ordering 2, status 1 and offable 0. Text after the last underscore, such as the trailing
     * newline, is ignored, and an unfinished group of fewer than six fields is dropped. An
     * underscore inside a name shifts every later field.
     */
    public void setupStruct(String result) {
        gameList.clear();

        // The prefix is removed by length only, so the caller must first make sure the result
        // starts with it.
        String text = result.substring(G.myPrefix.length());
        String token = "";
        int position = 0;
        int gameid = 0;
        String texten = "";
        String textch = "";
        int ordering = 0;
        int status = 0;
        int offable = 0;
        while (text.indexOf("_") > -1) {
            token = text.substring(0, text.indexOf("_"));
            switch (position) {
                case 0:
                    gameid = HelperFunction.strToInt(token);
                    break;
                case 1:
                    texten = token;
                    break;
                case 2:
                    textch = token;
                    break;
                case 3:
                    ordering = HelperFunction.strToInt(token);
                    break;
                case 4:
                    status = HelperFunction.strToInt(token);
                    break;
                case 5:
                    offable = HelperFunction.strToInt(token);
                    break;
            }
            text = text.substring(text.indexOf("_") + 1);
            position++;
            // After the sixth field the record is emitted and the counter goes back to the gameid
            // slot.
            if (position == 6) {
                Game game = new Game(gameid, texten, textch, ordering, status, offable);
                gameList.add(game);
                position = 0;
            }
        }
    }

    private class GameHttpRequest extends AsyncTask<String, Void, String> {
        private static final String TAG = "HttpRequest";

        /**
         * Both timeouts are in milliseconds, so five seconds each.
         */
        public static final int READ_TIMEOUT = 5000;
        public static final int CONNECTION_TIMEOUT = 5000;
        public static final String REQUEST_METHOD = "GET";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // result stays null if the failure comes before reading starts; a failure mid-read
            // returns the lines read so far. onPostExecute relies on checkResponse to reject both.
            String stringUrl = params[0];
            String result = null;
            String inputLine;

            try {
                URL myUrl = new URL(stringUrl);
                HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();
                connection.setRequestMethod(REQUEST_METHOD);
                connection.setDoOutput(false);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);

                connection.connect();

                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                result = "";
                while ((inputLine = rd.readLine()) != null) {
                    // Every line, the last one included, gets a newline appended.
                    result += inputLine + "\n";
                }
                rd.close();
                connection.disconnect();

                /*
                * returning the data back to onPostExecute
                */
                return result;
            } catch (Exception e) {
                return result;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A rejected response returns early, leaving the database and the shown list
            // unchanged.
            if (HelperFunction.checkResponse(result)) {
                setupStruct(result);
            } else {
                return;
            }
            updateDB();
            loadFromDB();
            // The adapter holds the list that was current when it was built, while loadFromDB has
            // just assigned a new one. Clearing the adapter therefore does not empty the rows
            // being added.
            adapter.clear();
            adapter.addAll(gameList);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
