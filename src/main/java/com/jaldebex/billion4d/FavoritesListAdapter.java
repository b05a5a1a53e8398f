/*
 * Turns Favorites into list rows. Each row shows the number in the first text view, and the word
 * BOX in the second when the entry's flag is 1.
 */
package com.jaldebex.billion4d;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class FavoritesListAdapter extends ArrayAdapter<Favorites> {
    private static final String TAG = "GameListAdapter";

    private Context mContext;
    int mResource;

    public FavoritesListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Favorites> objects) {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        String num = getItem(position).num;
        int isBox = getItem(position).isBox;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Each call inflates a fresh row rather than reusing convertView.
        convertView = inflater.inflate(mResource, parent, false);

        TextView tv1 = convertView.findViewById(R.id.favoritesListViewText1);
        TextView tv2 = convertView.findViewById(R.id.favoritesListViewText2);
        tv1.setTextSize(20);
        tv1.setTextColor(Color.BLACK);
        tv2.setTextSize(20);
        tv2.setTextColor(Color.BLACK);
        tv1.setText(num);
        // Only a flag of exactly 1 prints BOX; any other value leaves the second view empty.
        tv2.setText((isBox == 1) ? "BOX" : "");

        return convertView;
    }
}
