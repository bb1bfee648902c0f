/*
 * Fills the larger gen_list_big cells with the same mixed, content_-keyed entries, using jpg
 * images loaded through the app's ImageLoader and titles cut to 12 characters. getView chooses the
 * path, gradient and title background from content_type, and draws the resume bar for partly
 * watched movies. It then passes the URL to imageLoader and sets the shortened title.
 */
package com.selsato.tvapp;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AdapterGenericThumbsBig extends BaseAdapter {
	 // Declare Variables
    private Context mContext;
    /**
     * One loader is made per adapter in the constructor. It is public, so code holding the adapter
     * can reach it.
     */
    public ImageLoader imageLoader;
    private ArrayList<HashMap<String, String>> mItems;
    
    public AdapterGenericThumbsBig(Context context, ArrayList<HashMap<String, String>> items){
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
		// A reused cell keeps the title background, gradient and bar state of its last row, so
		// each type branch below sets them again.
		View convertView =vi;
		// Check if convertView is null (empty cell)
		  if (convertView == null) {
		  	// If so inflate the row layout
		  	 
		  	     LayoutInflater inflater =  (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  	     convertView = inflater.inflate(R.layout.gen_list_big, null);
	       }
		  String imageUrl = "";
		  ImageView imageView =  (ImageView) convertView.findViewById(R.id.icon_image);
		  ImageView imgGradient =(ImageView) convertView.findViewById(R.id.imgGradient);
		  // Items Variable Extracting
		  TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
		  TextView txt_WatchedString = (TextView) convertView.findViewById(R.id.txtWatchedString);
		  SeekBar WatchedProgressBar = (SeekBar)convertView.findViewById(R.id.barProgress);
		 
		   if (mItems.get(pos).get("content_type").equals("tv")) {
			   imageUrl = HomeActivity.kimageEntryPoint + "tv/png_poster/" + mItems.get(pos).get("content_code") + ".png";
		       WatchedProgressBar.setVisibility(View.GONE);
		       txt_WatchedString.setVisibility(View.GONE);
		       // TV rows hide the gradient and give the title a solid black background. The movie
		       // and serie branches set it back to transparent so that a reused cell does not keep
		       // the black.
		       txt_title.setBackgroundColor(Color.parseColor("#000000"));
		       imgGradient.setVisibility(View.GONE);
		  }
		  if (mItems.get(pos).get("content_type").equals("movie")) {
			  imgGradient.setVisibility(View.VISIBLE);
			  txt_title.setBackgroundColor(Color.TRANSPARENT);
			  // Big cells ask for .jpg files where the small adapter uses .png, for both movies
			  // and series.
			  imageUrl = HomeActivity.kimageEntryPoint + "vod/thumbs/" + mItems.get(pos).get("content_code") + ".jpg";
			  if (!mItems.get(pos).get("content_runtime").equals("NA") && !mItems.get(pos).get("content_lastpos").equals("0")){
			    WatchedProgressBar.setVisibility(View.VISIBLE);
			 	// Minutes become milliseconds to match content_lastpos, e.g. "120" gives
			 	// 7,200,000.
			 	int maxRuntime = Integer.parseInt(mItems.get(pos).get("content_runtime")) * 60 * 1000;
			 	int lastPos = Integer.parseInt(mItems.get(pos).get("content_lastpos"));
			 	WatchedProgressBar.setMax(maxRuntime);
			 	WatchedProgressBar.setProgress(lastPos);
			    Log.e("progress", String.valueOf(lastPos) + "/" + String.valueOf(maxRuntime));
			    //MILLIS
			    txt_WatchedString.setVisibility(View.VISIBLE);
			    // With max 7,200,000 and lastPos 7,140,000, 60,000 ms remain: 0 h, 1 min and 0 s,
			    // shown as 00:01:00 left.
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
			  txt_title.setBackgroundColor(Color.TRANSPARENT);
			  imageUrl = HomeActivity.kimageEntryPoint + "series/thumbs/" + mItems.get(pos).get("content_code") + "/thumb.jpg";
		      WatchedProgressBar.setVisibility(View.GONE);
		      txt_WatchedString.setVisibility(View.GONE);
		  }
		  // This runs after all the type branches, so it receives whichever path the matching
		  // branch set.
		  imageLoader.DisplayImage(imageUrl, imageView);
		  // Titles of 12 characters or more are shortened
		  String ItemTitle  = mItems.get(pos).get("content_name_en");
		  String ShortTitle = "";
		  // "The Lord of the Rings" keeps its first 12 characters and becomes "The Lord of ...". A
		  // title of exactly 12 characters also gets "..." even though nothing is cut.
		  if (ItemTitle.length() < 12){
			  ShortTitle = ItemTitle;
		  } else {
			  ShortTitle = ItemTitle.substring(0, 12) + "...";
		  }
		  txt_title.setText(ShortTitle);
		 return convertView;
	}
}
