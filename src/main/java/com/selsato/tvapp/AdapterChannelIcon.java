/*
 * Supplies one channel icon per map in mItems to a list or grid. getView reuses the recycled row
 * when one is passed and otherwise inflates channels_list. It then builds the icon URL from the
 * entry's channel_code and hands the URL and imageView15 to ImageLoader. getItem and getItemId
 * return null and 0, so callers read row data from their own list.
 */
package com.selsato.tvapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterChannelIcon extends BaseAdapter {

    private Context mContext;
    private ArrayList<HashMap<String, String>> mItems;
    public ImageLoader imageLoader;

    public AdapterChannelIcon(Context context, ArrayList<HashMap<String, String>> items) {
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
            convertView = layoutInflater.inflate(R.layout.channels_list, null);
        }


        final ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView15);


        // For example, channel_code "ch3" gives kimageEntryPoint + "tv/channels_icons/ch3.png"; a
        // missing key concatenates as "null".
        final String thumbImg = HomeActivity.kimageEntryPoint+"tv/channels_icons/"+ mItems.get(position).get("channel_code")+".png";


        imageLoader.DisplayImage(thumbImg, imageView);

        return convertView;
    }


}
