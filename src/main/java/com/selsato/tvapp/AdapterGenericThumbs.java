/*
 * Feeds a list or grid of mixed catalogue entries, each a string map, into reused gen_list_tvmode
 * cells. getCount sizes the list from mItems, and getView fills one cell. It picks the poster path
 * from content_type, sets a ribbon from content_code, and draws a resume bar and remaining-time
 * text for partly watched movies. It then sets one quality badge from tag1, loads the image with
 * Picasso and writes the title. The adapter keeps a reference to the caller's list and reads it
 * again on every call.
 */
package com.selsato.tvapp;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AdapterGenericThumbs extends BaseAdapter {
	 // Declare Variables
    private Context mContext;
    /**
     * Every map must hold content_type, content_code, tag1 and content_name_en, and movie rows
     * also need content_runtime and content_lastpos. A missing key makes get return null, and the
     * equals or contains call that follows throws.
     */
    private ArrayList<HashMap<String, String>> mItems;
    
    public AdapterGenericThumbs(Context context, ArrayList<HashMap<String, String>> items){
    	this.mContext = context;
    	this.mItems = items;
    	
    	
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
		// The list hands back old cells for reuse, so every view whose look depends on the row is
		// set again below rather than left from the cell's previous row.
		View convertView =vi;
		// Check if convertView is null (empty cell)
		  if (convertView == null) {
		  	// If so inflate the row layout
		  	 
		  	     LayoutInflater inflater =  (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  	     convertView = inflater.inflate(R.layout.gen_list_tvmode, null);
	       }
		  String imageUrl = "";
		  ImageView imageView =  (ImageView) convertView.findViewById(R.id.icon_image);
		  ImageView imgTag = (ImageView) convertView.findViewById(R.id.imgtag);
		  ImageView imgRibbon = (ImageView) convertView.findViewById(R.id.imgRibbon);
		  ImageView imgGradient = (ImageView) convertView.findViewById(R.id.imgGradient);
		  // Items Variable Extracting
		  TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
		  TextView txt_WatchedString = (TextView) convertView.findViewById(R.id.txtWatchedString);
		  SeekBar WatchedProgressBar = (SeekBar)convertView.findViewById(R.id.barProgress);
		 
		   // The three type tests are separate ifs on exact strings. Each one sets the image path
		   // and the state of the ribbon, gradient, bar and text for its type.
		   if (mItems.get(pos).get("content_type").equals("tv")) {
			   imageUrl = HomeActivity.kimageEntryPoint + "tv/png_poster/" + mItems.get(pos).get("content_code") + ".png";
			   // INVISIBLE keeps the ribbon's space in the layout, while the GONE views below give
			   // up theirs.
			   imgRibbon.setVisibility(View.INVISIBLE);
		       WatchedProgressBar.setVisibility(View.GONE);
		       txt_WatchedString.setVisibility(View.GONE);
		       imgGradient.setVisibility(View.GONE);
		  }
		  if (mItems.get(pos).get("content_type").equals("movie")) {
			  imgGradient.setVisibility(View.VISIBLE);
			  imageUrl = HomeActivity.kimageEntryPoint + "vod/thumbs/" + mItems.get(pos).get("content_code") + ".png";
			  // "-th" is tested before "-rong", so a code holding both gets the master ribbon. A
			  // code with neither hides the ribbon.
			  if (mItems.get(pos).get("content_code").contains("-th")){
				  imgRibbon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ribbon_master));
				  imgRibbon.setVisibility(View.VISIBLE);
			  } else if (mItems.get(pos).get("content_code").contains("-rong")){
				  imgRibbon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ribbon_rong));
				  imgRibbon.setVisibility(View.VISIBLE);
			  } else{
				  imgRibbon.setVisibility(View.INVISIBLE);
			  }
			  
			  // The bar shows only when the runtime is known and the stored position is not "0".
			  // Both strings must then parse as ints, or parseInt throws NumberFormatException.
			  if (!mItems.get(pos).get("content_runtime").equals("NA") && !mItems.get(pos).get("content_lastpos").equals("0")){
			    WatchedProgressBar.setVisibility(View.VISIBLE);
			 	// content_runtime is in minutes and becomes milliseconds, e.g. "90" gives
			 	// 5,400,000. It must not exceed 35,791 for the int product to fit.
			 	int maxRuntime = Integer.parseInt(mItems.get(pos).get("content_runtime")) * 60 * 1000;
			 	// The position is taken as milliseconds, the same scale as maxRuntime, so the bar
			 	// fills in proportion to the part watched.
			 	int lastPos = Integer.parseInt(mItems.get(pos).get("content_lastpos"));
			 	WatchedProgressBar.setMax(maxRuntime);
			 	WatchedProgressBar.setProgress(lastPos);
			    Log.e("progress", String.valueOf(lastPos) + "/" + String.valueOf(maxRuntime));
			    //MILLIS
			    txt_WatchedString.setVisibility(View.VISIBLE);
			    // The remaining time is split into whole hours, leftover minutes and leftover
			    // seconds. With max 5,400,000 and lastPos 1,675,000, 3,725,000 ms remain: 1 h, 62
			    // - 60 = 2 min and 3725 - 3720 = 5 s, shown as 01:02:05 left.
			    txt_WatchedString.setText(String.format("%02d:%02d:%02d left", 
					    	 TimeUnit.MILLISECONDS.toHours((long)(maxRuntime-lastPos)), 
					    	 TimeUnit.MILLISECONDS.toMinutes((long)(maxRuntime-lastPos)) - 
					    	 TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours((long)(maxRuntime-lastPos))), 
					    	 TimeUnit.MILLISECONDS.toSeconds((long)(maxRuntime-lastPos)) - 
					    	 TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long)(maxRuntime-lastPos)))));
			  } else {
				  WatchedProgressBar.setVisibility(View.GONE);
				  txt_WatchedString.setVisibility(View.GONE);
			  }
		  }
		  if (mItems.get(pos).get("content_type").equals("serie")) {
			  imgGradient.setVisibility(View.VISIBLE);
			  imageUrl = HomeActivity.kimageEntryPoint + "series/thumbs/" + mItems.get(pos).get("content_code") + "/thumb.png";
			  imgRibbon.setVisibility(View.INVISIBLE);
		      WatchedProgressBar.setVisibility(View.GONE);
		      txt_WatchedString.setVisibility(View.GONE);
		  }
		  // This uses contains, not equals, so any tag1 holding NA anywhere hides the badge.
		  if (mItems.get(pos).get("tag1").contains("NA")){
			  imgTag.setVisibility(View.GONE);
		  } else {
			  // A tag that matches none of these shows no badge.
			  imgTag.setVisibility(View.GONE);
			  // The tests are not exclusive and each match replaces the image, so the last match
			  // wins. For "fhd", both the hd and fhd tests match, and the cell ends with the fhd
			  // badge.
			  if (mItems.get(pos).get("tag1").contains("zoom")){
				  imgTag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.zoom));
				  imgTag.setVisibility(View.VISIBLE);
			  }
			  if (mItems.get(pos).get("tag1").contains("hd")){
				  imgTag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hd));
				  imgTag.setVisibility(View.VISIBLE);
			  }
			  if (mItems.get(pos).get("tag1").contains("fhd")){
				  imgTag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fhd));
				  imgTag.setVisibility(View.VISIBLE);
			  }
			  if (mItems.get(pos).get("tag1").contains("3d")){
				  imgTag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tag3d));
				  imgTag.setVisibility(View.VISIBLE);
			  }
			  if (mItems.get(pos).get("tag1").contains("4k")){
				  imgTag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tag4k));
				  imgTag.setVisibility(View.VISIBLE);
			  }
			  if (mItems.get(pos).get("tag1").contains("zone1")){
				  imgTag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.zone1));
				  imgTag.setVisibility(View.VISIBLE);
			  }
		  }
		  // Picasso shows the loading drawable until the download arrives. A new into call on a
		  // reused ImageView replaces the request left over from its earlier row.
		  Picasso.with(mContext).
	        load(imageUrl)
	        .placeholder(R.drawable.loading)
	        .into(imageView);
		  String ItemTitle  = mItems.get(pos).get("content_name_en");
		  txt_title.setText(ItemTitle);
		 return convertView;
	}
}
