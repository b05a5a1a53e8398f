/*
 * Shows and edits the favourite numbers kept in the favoritenumber table. Each added number also
 * gets rows in favoritenumber_breakdown linked by fnid. A 4-character box entry gets the strings
 * returned by HelperFunction.countMix; any other entry gets the number itself. The database is
 * opened and the list filled in onCreateView, and onViewCreated builds the adapter over that same
 * list. addNumber and deleteListElement then keep the list and both tables in step, and the swipe
 * menu's Delete item drives deletion.
 */
package com.jaldebex.billion4d;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

public class FragmentFavorites extends Fragment {
    private static final String TAG = "FragmentFavorites";

    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    private FavoritesListAdapter adapter;
    private SwipeMenuListView mListView;
    /**
     * The adapter is built over this very instance, so it is cleared and refilled in place, never
     * replaced.
     */
    private ArrayList<Favorites> favoritesList = new ArrayList<>();

    private void setTitle() {
        ((MainActivity) getActivity()).setActionBarTitle("Favorites");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle();

        dbHelper = new DatabaseHelper(getActivity());
        db = dbHelper.getWritableDatabase();
        loadFromDatabase();

        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    /**
     * The loop reads before moving, so it relies on mqd returning a cursor already on its first
     * row; a null cursor leaves the list empty.
     */
    public void loadFromDatabase() {
        favoritesList.clear();

        String sql = "select rowid, number, box from favoritenumber order by rowid";
        Cursor cursor = HelperFunction.mqd(db, sql);
        while (cursor != null && !cursor.isAfterLast()) {
            Favorites temp = new Favorites(
                cursor.getString(1),
                cursor.getInt(0),
                cursor.getInt(2)
            );
            favoritesList.add(temp);
            cursor.moveToNext();
        }
        if (cursor != null) cursor.close();
    }

    /**
     * Needs adapter to be set, so it must only be called after onViewCreated; number must not be
     * null.
     */
    public void addNumber(String number, boolean box) {
        // Box only applies to 4-character numbers: "123" with box true is stored with box 0 and
        // one breakdown row.
        if (number.length() != 4) {
            box = false;
        }
        Log.d(TAG, number + " " + ((box == true) ? "isbox" : "nobox"));

        String sql = "insert into favoritenumber (number, box) values (?, ?)";
        db.execSQL(sql, new Object[]{number, (box == true) ? 1 : 0});

        // LAST_INSERT_ROWID is per connection, so it yields the rowid of the insert just run on
        // db. That rowid becomes fnid, and it stays 0 if no row comes back.
        sql = "select LAST_INSERT_ROWID() as rowid";
        Cursor cursor = HelperFunction.mqd(db, sql);
        int fnid = 0;
        while (cursor != null && !cursor.isAfterLast()) {
            fnid = cursor.getInt(0);
            cursor.moveToNext();
        }
        if (cursor != null) cursor.close();

        // For "1234" with box set, every string countMix returns is stored as its own breakdown
        // row carrying the same fnid.
        if (number.length() == 4 && box == true) {
            ArrayList<String> permuList = HelperFunction.countMix(number);
            for (int i = 0; i < permuList.size(); i++) {
                sql = "insert into favoritenumber_breakdown (number, fnid) values (?, ?)";
                db.execSQL(sql, new Object[]{permuList.get(i), fnid});
            }
        } else {
            sql = "insert into favoritenumber_breakdown (number, fnid) values (?, ?)";
            db.execSQL(sql, new Object[]{number, fnid});
        }

        // Refills the shared list, then tells the adapter the data changed so the new row is
        // drawn.
        loadFromDatabase();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = getView().findViewById(R.id.favoritesListView);
        // favoritesList was already filled in onCreateView, so the first draw shows the stored
        // favourites.
        adapter = new FavoritesListAdapter(getActivity(), R.layout.favorites_list_adapter_view_layout, favoritesList);
        mListView.setAdapter(adapter);

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(getActivity().getApplicationContext());
                item1.setBackground(new ColorDrawable(Color.rgb(255, 102, 102)));
                item1.setWidth(170);
                item1.setTitle("Delete");
                menu.addMenuItem(item1);
            }
        };

        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only one menu item is created, so index 0 is Delete and case 1 does nothing.
                switch (index) {
                    case 0:
                        deleteListElement(position);
                        break;
                    case 1:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Removes the row from the shared list first, then deletes the favourite and every breakdown
     * row whose fnid matches its rowid. Setting the adapter again makes the list redraw.
     */
    private void deleteListElement(int position) {
        Favorites temp = favoritesList.get(position);
        favoritesList.remove(position);
        // The rowid is compared as a quoted string; SQLite's integer affinity on rowid converts
        // it, so '5' matches row 5.
        String sql = "delete from favoritenumber where rowid = '" + temp.rowid + "'";
        HelperFunction.mqd(db, sql);
        sql = "delete from favoritenumber_breakdown where fnid = '" + temp.rowid + "'";
        HelperFunction.mqd(db, sql);
        Log.d(TAG, "Item at position " + position + " will be deleted.");
        mListView.setAdapter(adapter);
    }
}
