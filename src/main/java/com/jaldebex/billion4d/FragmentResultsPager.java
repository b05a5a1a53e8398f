/*
 * Shows one FragmentResults page per game whose status is 1, in a ViewPager ordered by the game
 * table's ordering, then texten. The games are read into gameList. A FragmentStatePagerAdapter on
 * the child fragment manager then builds each page on demand, gives it its Game and appends it to
 * MainActivity.fragmentResultsList. onResume repeats the query and installs a fresh adapter, so
 * the pages follow the current table.
 */
package com.jaldebex.billion4d;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentResultsPager extends Fragment {
    private static final String TAG = "FragmentResultsPager";

    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    private ArrayList<Game> gameList = new ArrayList<>();
    private ArrayList<FragmentResults> fragmentResultsList = new ArrayList<>();

    private void setTitle() {
        ((MainActivity)getActivity()).setActionBarTitle("Results");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dbHelper = new DatabaseHelper(getActivity());
        db = dbHelper.getWritableDatabase();

        return inflater.inflate(R.layout.view_pager_fragment_results, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle();

        // Only games with status 1 get a page; all other rows are skipped.
        String sql = "select gameid, texten, textch, ordering, status, offable from game where status = 1 order by ordering, texten";
        Cursor cursor = HelperFunction.mqd(db, sql);
        while (cursor != null && !cursor.isAfterLast()) {
            Game temp = new Game(
                    cursor.getInt(0), // gameid
                    cursor.getString(1), // texten
                    cursor.getString(2), // textch
                    cursor.getInt(3), // ordering
                    cursor.getInt(4),
                    cursor.getInt(5)
            );
            gameList.add(temp);
            cursor.moveToNext();
        }
        if (cursor != null) cursor.close();

        mPager = getView().findViewById(R.id.pager);
        // With up to 20 pages kept on each side of the current one, 21 or fewer games means every
        // page is created and kept alive.
        mPager.setOffscreenPageLimit(20);
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
    }

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    @Override
    public void onResume() {
        super.onResume();
        // Any exception in the reload is printed and swallowed, so the fragment keeps whatever
        // state the failure point reached.
        try {
            setTitle();

            // Both lists are cleared because the new adapter's getItem calls will fill the
            // activity's list again.
            gameList.clear();
            ((MainActivity) getActivity()).fragmentResultsList.clear();
            String sql = "select gameid, texten, textch, ordering, status, offable from game where status = 1 order by ordering, texten";
            Cursor cursor = HelperFunction.mqd(db, sql);
            while (cursor != null && !cursor.isAfterLast()) {
                Game temp = new Game(
                        cursor.getInt(0), // gameid
                        cursor.getString(1), // texten
                        cursor.getString(2), // textch
                        cursor.getInt(3), // ordering
                        cursor.getInt(4),
                        cursor.getInt(5)
                );
                gameList.add(temp);
                cursor.moveToNext();
            }
            if (cursor != null) cursor.close();

            mPager = getView().findViewById(R.id.pager);
            mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
            mPager.setAdapter(mPagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FragmentResults fragmentResults = new FragmentResults();
            // position is below getCount, which is gameList.size(), so gameList must not shrink
            // while this adapter is in use.
            fragmentResults.game = gameList.get(position);
            ((MainActivity) getActivity()).fragmentResultsList.add(fragmentResults);
            return fragmentResults;
        }

        @Override
        public int getCount() {
            return gameList.size();
        }
    }
}
