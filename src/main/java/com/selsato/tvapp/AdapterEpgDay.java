/*
 * Lists day rows for an EPG screen, each showing two text lines taken as given from its map: row1
 * in the day view and row2 in the date view. getView inflates epg_day only when no recycled view
 * is offered. It overwrites both TextViews on every call, so a reused row never keeps an earlier
 * entry's text. getItem and getItemId return null and 0, so callers read entries from their own
 * list.
 */
package com.selsato.tvapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterEpgDay extends BaseAdapter {
    private Context mContext;
    private ArrayList<HashMap<String, String>> mItems;
    public ImageLoader imageLoader;
    public AdapterEpgDay(Context context, ArrayList<HashMap<String, String>> items) {
        mContext = context;
        mItems = items;
        imageLoader=new ImageLoader(mContext);
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater layoutInflater
                    = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.epg_day, null);
        }


        final TextView textViewDay = (TextView)convertView.findViewById(R.id.row1);
        final TextView textViewDate = (TextView)convertView.findViewById(R.id.row2);

        textViewDay.setText(mItems.get(position).get("row1"));
        textViewDate.setText(mItems.get(position).get("row2"));

        return convertView;
    }


}
