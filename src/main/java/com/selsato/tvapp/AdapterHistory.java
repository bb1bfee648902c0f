/*
 * Shows one history entry per ad_history row. getView reuses or inflates the row, then copies the
 * map's itemdate, description and amount strings into three text views unchanged. The row count
 * follows the size of the list passed in.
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

public class AdapterHistory extends BaseAdapter {
	 // Declare Variables
    private Context mContext;
    public ImageLoader imageLoader;
    private ArrayList<HashMap<String, String>> mItems;
    
    public AdapterHistory(Context context, ArrayList<HashMap<String, String>> items){
    	this.mContext = context;
    	this.mItems = items;
    	imageLoader = new ImageLoader(this.mContext);
    	
    }
    
    

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int pos, View vi, ViewGroup arg2) {
		// A reused row keeps its old text until the three setText calls below overwrite it. All
		// three are set on every call so no value from an earlier entry remains.
		View convertView =vi;
		// Check if convertView is null (empty cell)
		  if (convertView == null) {
		  	// If so inflate the row layout
		  	 
		  	     LayoutInflater inflater =  (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  	     convertView = inflater.inflate(R.layout.ad_history, null);
	       }
		 
		  // Items Variable Extracting
		  TextView itemdate = (TextView) convertView.findViewById(R.id.itemdate);
		  TextView description = (TextView) convertView.findViewById(R.id.description);
		  TextView amount = (TextView)convertView.findViewById(R.id.amount);
		 
		  // The values are shown exactly as stored, so any date or amount formatting has to be
		  // done before the maps reach this adapter.
		  itemdate.setText(mItems.get(pos).get("itemdate"));
		  description.setText(mItems.get(pos).get("description"));
		  amount.setText(mItems.get(pos).get("amount"));
		  
		  
		 return convertView;
	}
}
