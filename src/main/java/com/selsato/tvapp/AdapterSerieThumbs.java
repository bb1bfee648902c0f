/*
 * Backs a grid of series tiles, one per map in mItems, each showing a thumbnail and the serie_name
 * text. getView reuses the recycled view when offered, otherwise it inflates serie_list. It loads
 * the image with Picasso, which shows the loading drawable until the fetch completes. Unlike the
 * other thumb adapters here, it keeps no ImageLoader of its own.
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

public class AdapterSerieThumbs extends BaseAdapter {
    private Context mContext;
    private ArrayList<HashMap<String, String> > mItems;
    public AdapterSerieThumbs(Context c, ArrayList<HashMap<String, String>> items){
        mContext = c;
        mItems = items;
    }
    public int getCount(){
        return mItems.size();
    }
    public Object getItem(int position) {
        return null;
    }
    public long getItemId(int position){
        return 0;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            grid = inflater.inflate(R.layout.serie_list,null);
        } else {
            grid = convertView ;
        }

        ImageView icon = (ImageView) grid.findViewById(R.id.icon_image);
        TextView textView = (TextView) grid.findViewById(R.id.txt_title);

        // Only serie_code shapes the path, with no season part: "abc" gives kimageEntryPoint +
        // "series/thumbs/abc/thumb.png".
        String _curImagePath = HomeActivity.kimageEntryPoint+"series/thumbs/"+mItems.get(position).get("serie_code")+"/thumb.png";
        // Picasso.with returns a shared instance, so no loader has to be held per adapter.
        Picasso.with(mContext).load(_curImagePath).placeholder(R.drawable.loading).into(icon);
        textView.setText(mItems.get(position).get("serie_name"));

        return grid;
    }
}
