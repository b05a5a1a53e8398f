/*
 * Turns Dictionary entries into list rows. Each row shows the number and the three labels on four
 * stacked lines in black 18sp text, and the entry's image in the row's ImageView.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DictionaryListAdapter extends ArrayAdapter<Dictionary> {
    private static final String TAG = "GameListAdapter";

    private Context mContext;
    /**
     * Row layout id; it must contain the dictionaryListViewText1 and dictionaryListViewImage views
     * that getView looks up.
     */
    int mResource;

    public DictionaryListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Dictionary> objects) {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        String num = getItem(position).num;
        String texten = getItem(position).texten;
        String textch = getItem(position).textch;
        String textmy = getItem(position).textmy;
        int image = getItem(position).image;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A new row is inflated on every call and any convertView passed in is ignored, so every
        // row costs one inflate.
        convertView = inflater.inflate(mResource, parent, false);

        TextView tv = convertView.findViewById(R.id.dictionaryListViewText1);
        tv.setText(num + "\n" + texten + "\n" + textch + "\n" + textmy);
        tv.setTextSize(18);
        tv.setTextColor(Color.BLACK);

        ImageView iv = convertView.findViewById(R.id.dictionaryListViewImage);
        // The image field is passed straight to setImageResource, so it must be a drawable
        // resource id.
        iv.setImageResource(image);


        return convertView;
    }
}
