/*
 * Fills a grid of larger series tiles from mItems, one per map, pairing a thumbnail with the
 * serie_name text. Each view is either the recycled convertView or a fresh serie_list_big
 * inflation. The image path is built from serie_code and passed, together with the ImageView, to
 * the adapter's single ImageLoader.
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

public class AdapterSerieThumbsBig extends BaseAdapter {
    private Context mContext;
    public ImageLoader imageLoader;
    private ArrayList<HashMap<String, String> > mItems;

    public AdapterSerieThumbsBig(Context c, ArrayList<HashMap<String, String>> items){
        mContext = c;
        mItems = items;
        // Made once here and reused by each getView call.
        imageLoader=new ImageLoader(mContext);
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
            grid = inflater.inflate(R.layout.serie_list_big,null);
        } else {
            grid = convertView ;
        }

        ImageView icon = (ImageView) grid.findViewById(R.id.icon_image);
        TextView textView = (TextView) grid.findViewById(R.id.txt_title);

        // Same folder as the smaller series tiles but a .jpg file: "abc" gives kimageEntryPoint +
        // "series/thumbs/abc/thumb.jpg".
        String _curImagePath = HomeActivity.kimageEntryPoint+"series/thumbs/"+mItems.get(position).get("serie_code")+"/thumb.jpg";
        imageLoader.DisplayImage(_curImagePath, icon);
        textView.setText(mItems.get(position).get("serie_name"));

        return grid;
    }
}
