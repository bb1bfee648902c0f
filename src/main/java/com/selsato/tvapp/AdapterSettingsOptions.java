/*
 * Supplies rows to a list view: getCount follows the list passed to the constructor, and getView
 * puts each row map's public_name text into the one TextView of the fuadapter layout. The
 * constructor keeps that same list, not a copy, so rows added to it later show after the list view
 * refreshes.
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

public class AdapterSettingsOptions extends BaseAdapter {

    private Context mContext;
    private ArrayList<HashMap<String, String>> mItems;
    public ImageLoader imageLoader;

    public AdapterSettingsOptions(Context mContext, ArrayList<HashMap<String, String>> mItems) {
        this.mContext = mContext;
        this.mItems = mItems;
        imageLoader = new ImageLoader(mContext);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row_view = convertView;
        // A recycled row is reused as it is and only a missing one is inflated. Passing no parent
        // means the layout root's own layout params are not applied.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row_view = inflater.inflate(R.layout.fuadapter, null);
        }


        TextView name = (TextView) row_view.findViewById(R.id.textView33);


        final HashMap<String, String> item = mItems.get(position);


        // A row without a public_name key passes null, which a TextView shows as empty text.
        name.setText(item.get("public_name"));

        return row_view;
    }
}
