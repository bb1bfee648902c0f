/*
 * Renders one line of schedule text per map in mItems for an EPG list. getView reuses or inflates
 * the epg_data row. It writes into txtData either a no-data notice or the start time followed by
 * the title. getItem and getItemId return null and 0, so row data is read from the caller's list.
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

public class AdapterEpgData extends BaseAdapter {
    private Context mContext;
    private ArrayList<HashMap<String, String>> mItems;
    public ImageLoader imageLoader;
    public AdapterEpgData(Context context, ArrayList<HashMap<String, String>> items) {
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
            convertView = layoutInflater.inflate(R.layout.epg_data, null);
        }


        TextView txtData = (TextView)convertView.findViewById(R.id.txtData);

        // "na" in start_time_human marks an empty schedule, and the key must be present because
        // equals is called on it. Otherwise, for example, "20:00" and "News" give "20:00: News".
        if(mItems.get(position).get("start_time_human").equals("na")){
            txtData.setText("No EPG Data Found");
        }else{
            txtData.setText(mItems.get(position).get("start_time_human")+": "+mItems.get(position).get("title_name_tha"));
        }



        return convertView;
    }


}
