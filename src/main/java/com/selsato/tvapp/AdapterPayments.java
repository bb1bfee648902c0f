/*
 * Shows one payment-method thumbnail per ad_payment cell. getView builds the image URL from
 * payment_type plus a random r query value, and passes it to the ImageLoader made in the
 * constructor. No text view is filled.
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
import java.util.Random;

public class AdapterPayments extends BaseAdapter {
	 // Declare Variables
    private Context mContext;
    public ImageLoader imageLoader;
    /**
     * Each map needs payment_type, which is placed in the URL as is. A missing key would put the
     * word null into the path.
     */
    private ArrayList<HashMap<String, String>> mItems;
    
    public AdapterPayments(Context context, ArrayList<HashMap<String, String>> items){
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
		View convertView =vi;
		// Check if convertView is null (empty cell)
		  if (convertView == null) {
		  	// If so inflate the row layout
		  	 
		  	     LayoutInflater inflater =  (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  	     convertView = inflater.inflate(R.layout.ad_payment, null);
	       }
		  // Random query parameter so the thumbnail is fetched fresh
		  int max = 9999;
		  int min = 65;
		  // A new Random is made per call, so one payment type usually gets a different URL each
		  // time its cell is drawn.
		  Random random = new Random();
		  // nextInt(9934) yields 0 to 9933, and adding min shifts this to 65 to 9998, so max
		  // itself is never drawn.
		  int randomNumber = random.nextInt(max - min);
		  randomNumber = randomNumber + min;
		  ImageView imageView =  (ImageView) convertView.findViewById(R.id.imgThumb);
		  // For payment_type "card" and a draw of 1200, the suffix becomes
		  // "/payment/card_T.png?r=1200".
		  String imageUrl = HomeActivity.kimageEntryPoint + "/payment/" + mItems.get(pos).get("payment_type") + "_T.png?r=" + String.valueOf(randomNumber);
		  imageLoader.DisplayImage(imageUrl, imageView);
		 return convertView;
	}
}
