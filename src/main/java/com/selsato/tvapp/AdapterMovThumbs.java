/*
 * Fills mov_list_tvmode cells for movie-only entries whose keys use the movie_ prefix. getView
 * picks the thumbnail folder from movie_youtubeid, loads the image with Picasso and sets the full
 * title. It then sets the ribbon from movie_code, one quality badge from tag1, and a resume bar
 * with remaining time when the runtime and lastpos allow it.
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

public class AdapterMovThumbs extends BaseAdapter {
	 // Declare Variables
    private Context mContext;
    /**
     * Every map needs movie_youtubeid, movie_code, movie_name_en, tag1, movie_runtime and lastpos.
     * The resume key here is lastpos, not content_lastpos. A missing key yields null and the next
     * equals or contains call throws.
     */
    private ArrayList<HashMap<String, String>> mItems;
    
    public AdapterMovThumbs(Context context, ArrayList<HashMap<String, String>> items){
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
		// Cells are reused, so the ribbon, badge, bar and text are set on every call, not only
		// when a cell is first inflated.
		View convertView =vi;
		// Check if convertView is null (empty cell)
		  if (convertView == null) {
		  	// If so inflate the row layout
		  	 
		  	     LayoutInflater inflater =  (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  	     convertView = inflater.inflate(R.layout.mov_list_tvmode, null);
	       }
		  String imageUrl = "";
		  ImageView imageView =  (ImageView) convertView.findViewById(R.id.icon_image);
		  ImageView imgTag = (ImageView) convertView.findViewById(R.id.imgtag);
		  ImageView imgRibbon = (ImageView) convertView.findViewById(R.id.imgRibbon);
		  // Items Variable Extracting
		  TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
		  TextView txt_WatchedString = (TextView) convertView.findViewById(R.id.txtWatchedString);
		  SeekBar WatchedProgressBar = (SeekBar)convertView.findViewById(R.id.barProgress);
		  // Rows whose movie_youtubeid is exactly "xxx" take their thumbnail from the xxx folder.
		  // Every other value uses vod.
		  if (mItems.get(pos).get("movie_youtubeid").equals("xxx")) {
			  imageUrl = HomeActivity.kimageEntryPoint + "xxx/thumbs/" + mItems.get(pos).get("movie_code") + ".png";  
		  } else {
			  imageUrl = HomeActivity.kimageEntryPoint + "vod/thumbs/" + mItems.get(pos).get("movie_code") + ".png";
		  }
		  // Picasso shows the loading drawable until the image arrives. A fresh into call on a
		  // reused ImageView replaces the load left over from its earlier row.
		  Picasso.with(mContext).
	        load(imageUrl)
	        .placeholder(R.drawable.loading)
	        .into(imageView);
		  String ItemTitle  = mItems.get(pos).get("movie_name_en");
		  txt_title.setText(ItemTitle);
		  
		  
		  // "-th" is checked first, e.g. "abc-th" or "abc-rong" shows the ribbon. Any other code
		  // hides it with INVISIBLE, so its space is kept.
		  if (mItems.get(pos).get("movie_code").contains("-th")){
			  imgRibbon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ribbon_master));
			  imgRibbon.setVisibility(View.VISIBLE);
		  } else if (mItems.get(pos).get("movie_code").contains("-rong")){
			  imgRibbon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ribbon_master));
			  imgRibbon.setVisibility(View.VISIBLE);
		  } else{
			  imgRibbon.setVisibility(View.INVISIBLE);
		  }
		  
		  if (mItems.get(pos).get("tag1").contains("NA")){
			  imgTag.setVisibility(View.GONE);
		  } else {
			  // A tag that matches none of these shows no badge.
			  imgTag.setVisibility(View.GONE);
			  // All six tests run and each match replaces the image, so the last match wins. For
			  // "4k-hd", the hd and 4k tests both match, and the cell ends with the 4k badge.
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
		  
		  
		  // Either an NA runtime or a "0" lastpos hides both views. Otherwise both strings must
		  // parse as ints, or parseInt throws NumberFormatException.
		  if (mItems.get(pos).get("movie_runtime").equals("NA") || mItems.get(pos).get("lastpos").equals("0")){
			  WatchedProgressBar.setVisibility(View.GONE);
			  txt_WatchedString.setVisibility(View.GONE);
		  } else {
		    WatchedProgressBar.setVisibility(View.VISIBLE);
		    txt_WatchedString.setVisibility(View.VISIBLE);
		 	// Runtime minutes become milliseconds, e.g. "45" gives 2,700,000. It must not exceed
		 	// 35,791 for the int product to fit.
		 	int maxRuntime = Integer.parseInt(mItems.get(pos).get("movie_runtime")) * 60 * 1000;
		 	int lastPos = Integer.parseInt(mItems.get(pos).get("lastpos"));
		 	WatchedProgressBar.setMax(maxRuntime);
		 	WatchedProgressBar.setProgress(lastPos);
		    Log.e("progress", String.valueOf(lastPos) + "/" + String.valueOf(maxRuntime));
		    //MILLIS
		    txt_WatchedString.setText(String.format("%02d:%02d:%02d left", 
		    	 TimeUnit.MILLISECONDS.toHours((long)(maxRuntime-lastPos)), 
		    	 TimeUnit.MILLISECONDS.toMinutes((long)(maxRuntime-lastPos)) - 
		    	 TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours((long)(maxRuntime-lastPos))), 
		    	 TimeUnit.MILLISECONDS.toSeconds((long)(maxRuntime-lastPos)) - 
		    	 TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long)(maxRuntime-lastPos)))));
		  }
		 
		 return convertView;
	}
}
