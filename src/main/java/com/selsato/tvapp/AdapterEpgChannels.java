/*
 * Builds channel rows for an EPG screen, each showing the channel's zap number text and a square
 * logo. getView reuses convertView when present and otherwise inflates epg_channel. It then fills
 * txtZap from zap_number_string and passes the logo URL to ImageLoader. getItem and getItemId
 * return null and 0, so callers index mItems directly.
 */
package com.selsato.tvapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterEpgChannels extends BaseAdapter {
    private Context mContext;
    private ArrayList<HashMap<String, String>> mItems;
    public ImageLoader imageLoader;
    public AdapterEpgChannels(Context context, ArrayList<HashMap<String, String>> items) {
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
            convertView = layoutInflater.inflate(R.layout.epg_channel, null);
        }


        final ImageView imageView = (ImageView)convertView.findViewById(R.id.imgThumb);
        final TextView textViewZap = (TextView)convertView.findViewById(R.id.txtZap);
        textViewZap.setText(mItems.get(position).get("zap_number_string"));

        // For example, channel_code "ch3" gives kimageEntryPoint + "tv/app_square/ch3.png". Each
        // channel map needs both channel_code and zap_number_string.
        final String thumbImg = HomeActivity.kimageEntryPoint+"tv/app_square/"+ mItems.get(position).get("channel_code")+".png";


        imageLoader.DisplayImage(thumbImg, imageView);

        return convertView;
    }


}
