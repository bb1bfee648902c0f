/*
 * Large-cell version of the movie adapter. It reads the same movie_-keyed maps into mov_list_big
 * cells with jpg thumbnails loaded through ImageLoader, and has no ribbon or badge. getView picks
 * the thumbnail folder, starts the image load, sets the full title and then shows or hides the
 * resume bar and remaining time.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AdapterMovThumbsBig extends BaseAdapter {
	 // Declare Variables
    private Context mContext;
    public ImageLoader imageLoader;
    /**
     * Every map needs movie_youtubeid, movie_code, movie_name_en, movie_runtime and lastpos. A
     * missing key yields null and the next equals call throws.
     */
    private ArrayList<HashMap<String, String>> mItems;
    
    public AdapterMovThumbsBig(Context context, ArrayList<HashMap<String, String>> items){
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
		// Cells are reused, so the title, bar and text are set on every call.
		View convertView =vi;
		// Check if convertView is null (empty cell)
		  if (convertView == null) {
		  	// If so inflate the row layout
		  	 
		  	     LayoutInflater inflater =  (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  	     convertView = inflater.inflate(R.layout.mov_list_big, null);
	       }
		  String imageUrl = "";
		  ImageView imageView =  (ImageView) convertView.findViewById(R.id.icon_image);
		  // Items Variable Extracting
		  TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
		  TextView txt_WatchedString = (TextView) convertView.findViewById(R.id.txtWatchedString);
		  SeekBar WatchedProgressBar = (SeekBar)convertView.findViewById(R.id.barProgress);
		  // An exact "xxx" in movie_youtubeid selects the xxx folder, and any other value selects
		  // vod. Both branches ask for .jpg.
		  if (mItems.get(pos).get("movie_youtubeid").equals("xxx")) {
			  imageUrl = HomeActivity.kimageEntryPoint + "xxx/thumbs/" + mItems.get(pos).get("movie_code") + ".jpg";  
		  } else {
			  imageUrl = HomeActivity.kimageEntryPoint + "vod/thumbs/" + mItems.get(pos).get("movie_code") + ".jpg";
		  }
		  // Both branches above set the URL before this call.
		  imageLoader.DisplayImage(imageUrl, imageView);
		  String ItemTitle  = mItems.get(pos).get("movie_name_en");
		  txt_title.setText(ItemTitle);
		  // Either an NA runtime or a "0" lastpos hides the bar and text. Otherwise both strings
		  // must parse as ints.
		  if (mItems.get(pos).get("movie_runtime").equals("NA") || mItems.get(pos).get("lastpos").equals("0")){
			  WatchedProgressBar.setVisibility(View.GONE);
			  txt_WatchedString.setVisibility(View.GONE);
		  } else {
		    WatchedProgressBar.setVisibility(View.VISIBLE);
		    txt_WatchedString.setVisibility(View.VISIBLE);
		 	// Minutes become milliseconds on the same scale as lastpos, and the runtime must not
		 	// exceed 35,791 for the int product to fit.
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
