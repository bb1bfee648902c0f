/*
 * Supplies home-screen rows that show a channel's name and icon for each map in mItems. getView
 * inflates channels_list_home only when no recycled view is passed, sets txt_title from
 * channel_name and loads the icon with Picasso. getItem and getItemId return null and 0, so row
 * lookups go through the caller's own list.
 */
package com.selsato.tvapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterChannelIconHome extends BaseAdapter {

    private Context mContext;
    private ArrayList<HashMap<String, String>> mItems;

    public AdapterChannelIconHome(Context context, ArrayList<HashMap<String, String>> items) {
        mContext = context;
        mItems = items;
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
            convertView = layoutInflater.inflate(R.layout.channels_list_home, null);
        }


        final ImageView imageView = (ImageView)convertView.findViewById(R.id.icon_image);
        final TextView textViewTitle = (TextView)convertView.findViewById(R.id.txt_title);


        // Icons come from the tv/png folder; for example, channel_code "ch3" maps to
        // kimageEntryPoint + "tv/png/ch3.png".
        final String thumbImg = HomeActivity.kimageEntryPoint+"tv/png/"+ mItems.get(position).get("channel_code")+".png";

        textViewTitle.setText(mItems.get(position).get("channel_name"));



        // Picasso loads asynchronously and shows the loading drawable until the image arrives. A
        // new request on a recycled ImageView replaces the earlier pending one.
        Picasso.with(mContext).load(thumbImg).placeholder(R.drawable.loading).into(imageView);

        return convertView;
    }


}
