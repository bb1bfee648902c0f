/*
 * Fills an episode list where each row shows the episode number, the title, a thumbnail and, for
 * partly watched episodes, a progress bar with the time left. getView reuses or inflates ep_list
 * and builds the thumbnail path for ImageLoader from serie_code, selected_season and ep_number. It
 * derives the progress display from ep_duration and episode_lastposition. getItem and getItemId
 * return null and 0.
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

public class AdapterEpisodesThumb extends BaseAdapter {

    private Context mContext;
    private ArrayList<HashMap<String, String>> mItems;
    public ImageLoader imageLoader;

    public AdapterEpisodesThumb(Context context, ArrayList<HashMap<String, String>> items) {
        mContext = context;
        mItems = items;
        imageLoader=new ImageLoader(mContext);
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater layoutInflater
                    = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.ep_list, null);
        }


        final ImageView imageView = (ImageView)convertView.findViewById(R.id.icon_image);
        final TextView textViewEpNumber = (TextView)convertView.findViewById(R.id.txtEpNumber);
        final TextView textViewEpTitle = (TextView)convertView.findViewById(R.id.txtEpTitle);
        final TextView textViewEpWatched = (TextView)convertView.findViewById(R.id.txtWatchedString);
        final SeekBar seekBarWatched = (SeekBar)convertView.findViewById(R.id.barProgress);

        textViewEpNumber.setText(mItems.get(position).get("ep_number"));
        textViewEpTitle.setText(mItems.get(position).get("ep_title"));

        // For example, serie_code "abc", selected_season "2" and ep_number "5" give
        // kimageEntryPoint + "series/thumbs/abc/S2/ep5.png".
        final String thumbImg = HomeActivity.kimageEntryPoint+"series/thumbs/"+ mItems.get(position).get("serie_code")+"/"+"S"+mItems.get(position).get("selected_season")+"/"+"ep"+mItems.get(position).get("ep_number")+".png";


        imageLoader.DisplayImage(thumbImg, imageView);

        // The bar and text are hidden when the duration is "NA" or the last position is "0". Both
        // keys must exist, since equals is called on them, and other values must be integer
        // strings for parseInt. Visibility is set in both branches, so a recycled row never keeps
        // a previous episode's state.
        if(mItems.get(position).get("ep_duration").equals("NA") || mItems.get(position).get("episode_lastposition").equals("0")){
            seekBarWatched.setVisibility(View.GONE);
            textViewEpWatched.setVisibility(View.GONE);
        }else{
            seekBarWatched.setVisibility(View.VISIBLE);
            textViewEpWatched.setVisibility(View.VISIBLE);
            // duration is given in minutes, last position in milliseconds
            int duration = Integer.parseInt(mItems.get(position).get("ep_duration"))*60*1000;
            int progress = Integer.parseInt(mItems.get(position).get("episode_lastposition"));

            // Max and progress share millisecond units. For example, a 45-minute episode gives a
            // max of 2,700,000, and a last position of 600,000 fills about 22% of the bar.
            seekBarWatched.setMax(duration);
            seekBarWatched.setProgress(progress);
            Log.e("progress",String.valueOf(progress)+"/"+String.valueOf(duration));

            // The remaining time is split into hours, minutes within the hour and seconds within
            // the minute by subtracting the larger units. With 2,700,000 − 600,000 = 2,100,000 ms,
            // that is 0 h, 35 min and 0 s, shown as "00:35:00 left".
            textViewEpWatched.setText(String.format("%02d:%02d:%02d left",
                    TimeUnit.MILLISECONDS.toHours((long) duration-progress),
                    TimeUnit.MILLISECONDS.toMinutes((long) duration-progress) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours((long) duration-progress)),
                    TimeUnit.MILLISECONDS.toSeconds((long) duration-progress) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) duration-progress))));
        }

        return convertView;
    }


}
