/*
 * Binds Game objects to list rows that show the English name and a switch. The switch starts
 * checked when status is 1 and is disabled when offable is 0. Toggling it writes the new status
 * into the Game and into the game table, which is where FragmentSpecialDraw reads the games it
 * lists. Each adapter opens its own writable database for these updates.
 */
package com.jaldebex.billion4d;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

public class GameListAdapter extends ArrayAdapter<Game> {
    private static final String TAG = "GameListAdapter";
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    private Context mContext;
    int mResource;

    public GameListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Game> objects) {
        super(context, resource, objects);

        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();

        mContext = context;
        mResource = resource;
    }

    @Override
    public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final Game game = getItem(position);

        LayoutInflater inflater = LayoutInflater.from(mContext);

        // A fresh row is inflated on every call instead of reusing convertView, so the switch
        // always starts unchecked and only status 1 needs handling.
        convertView = inflater.inflate(mResource, parent, false);

        TextView tv = convertView.findViewById(R.id.gameListViewText1);
        tv.setText(game.texten);
        tv.setTextSize(20);
        tv.setTextColor(Color.BLACK);

        Switch mSwitch = convertView.findViewById(R.id.switch1);

        if (game.status == 1) {
            mSwitch.setChecked(true);
        }

        if (game.offable == 0) {
            mSwitch.setEnabled(false);
        }

        else {
            mSwitch.setEnabled(true);
        }

        // The listener is attached after setChecked, so restoring the stored state above does not
        // write to the database.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Keeps the in-memory Game in step, so a later getView shows the new state.
                game.status = b ? 1 : 0;
                if (b) {
                    String updateStatusSql = "update game set status = '1' where gameid = '"+game.gameid+"'";
                    HelperFunction.log(TAG, updateStatusSql);
                    HelperFunction.mqd(db, updateStatusSql);
                }

                else {
                    String updateStatusSql = "update game set status = '0' where gameid = '"+game.gameid+"'";
                    HelperFunction.log(TAG, updateStatusSql);
                    HelperFunction.mqd(db, updateStatusSql);
                }
            }
        });

        return convertView;
    }
}
