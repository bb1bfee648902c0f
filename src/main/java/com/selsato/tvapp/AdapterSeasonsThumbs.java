/*
 * Feeds a grid or list with one season tile per map in mItems, each showing an image fetched
 * through the adapter's ImageLoader and a "Season N" caption. getCount sizes the list from mItems.
 * getView reuses the recycled view when one is given, otherwise it inflates season_list. It then
 * fills the tile from the map's serie_code and serie_season values.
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

public class AdapterSeasonsThumbs extends BaseAdapter {
    private Context mContext;
    public ImageLoader imageLoader;
    private ArrayList<HashMap<String, String> > mItems;

    public AdapterSeasonsThumbs(Context c, ArrayList<HashMap<String, String>> items){
        mContext = c;
        mItems = items;
        // Created once per adapter, so every row this adapter builds shares the same loader.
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
            grid = inflater.inflate(R.layout.season_list,null);
        } else {
            grid = convertView ;
        }

        ImageView icon = (ImageView) grid.findViewById(R.id.icon_image);
        TextView textView = (TextView) grid.findViewById(R.id.txt_title);

        // Path example: code "abc" and season "2" give kimageEntryPoint +
        // "series/thumbs/abc/S2/thumb.png".
        String _curImagePath = HomeActivity.kimageEntryPoint+"series/thumbs/"+mItems.get(position).get("serie_code")+"/S"+mItems.get(position).get("serie_season")+"/thumb.png";
        imageLoader.DisplayImage(_curImagePath, icon);
        textView.setText("Season "+mItems.get(position).get("serie_season"));

        return grid;
    }
}
