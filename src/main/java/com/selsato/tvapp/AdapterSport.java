/*
 * Renders one match card per map in mItems: team emblems, a sport and league line, a live or
 * scheduled status with a running clock, the title, the score, one or two channel icons and a
 * league badge. getView takes a recycled card or inflates sport_list_sq, then sets every view from
 * the map's match_* strings. Because cards are reused, each conditional step sets both outcomes
 * (visibility, text or colour), so nothing from a previous match lingers. Images go through
 * ImageLoader instances created in the constructor, with imageLoader3 shared by both channel icons
 * and the league badge.
 */
package com.selsato.tvapp;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AdapterSport extends BaseAdapter {
    private Context mContext;
    private ArrayList<HashMap<String, String> > mItems;
    public ImageLoader imageLoader,imageLoader2,imageLoader3,imageLoader4;
    public AdapterSport(Context c, ArrayList<HashMap<String, String>> items){
        mContext = c;
        mItems = items;

        imageLoader=new ImageLoader(mContext);
        imageLoader2=new ImageLoader(mContext);
        imageLoader3=new ImageLoader(mContext);
        imageLoader4=new ImageLoader(mContext);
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
            grid = inflater.inflate(R.layout.sport_list_sq,null);
        } else {
            grid = convertView ;
        }

        ImageView imageHome = (ImageView) grid.findViewById(R.id.imageView17);
        ImageView imageAway = (ImageView) grid.findViewById(R.id.imageView18);
        ImageView imageChannel1 = (ImageView) grid.findViewById(R.id.imageView20);
        ImageView imageChannel2 = (ImageView) grid.findViewById(R.id.imageView24);
        ImageView imageLeague = (ImageView) grid.findViewById(R.id.imageView28);
        TextView textSC = (TextView) grid.findViewById(R.id.textView26);
        TextView textStatus = (TextView) grid.findViewById(R.id.textView27);
        TextView textTitle = (TextView) grid.findViewById(R.id.textView28);
        TextView textScore = (TextView) grid.findViewById(R.id.textView24);
        TextView textChannels = (TextView) grid.findViewById(R.id.textView46);
        Chronometer simpleChronometer = (Chronometer) grid.findViewById(R.id.chronometer2);

        String _curImagePath = HomeActivity.kimageEntryPoint+"emblems/"+mItems.get(position).get("match_home_code")+".png";
        imageLoader.DisplayImage(_curImagePath, imageHome);

        _curImagePath = HomeActivity.kimageEntryPoint+"emblems/"+mItems.get(position).get("match_away_code")+".png";
        imageLoader2.DisplayImage(_curImagePath, imageAway);

        textSC.setText(mItems.get(position).get("match_sport") + ": " + mItems.get(position).get("match_league"));

        // Only the exact value "active" counts as live. The key must be present, since calling
        // equals on a missing value throws NullPointerException.
        if (mItems.get(position).get("match_active").equals("active")) {
            textStatus.setText("Live Now");
            textStatus.setTextColor(Color.parseColor("#ffee00"));
            simpleChronometer.setVisibility(View.VISIBLE);


            // The pattern must match match_date exactly, as a value in yyyy-MM-dd HH:mm:ss form.
            // SimpleDateFormat reads it in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d1 = null;
            try {
                d1 = format.parse(mItems.get(position).get("match_date"));
                System.out.println(d1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long current_time_ms = System.currentTimeMillis();
            // Offset between wall-clock time and the boot-based clock the Chronometer counts on.
            // Subtracting it turns an epoch time into an elapsedRealtime value.
            long time_diff_ms = current_time_ms - SystemClock.elapsedRealtime();

            // a date that does not parse gives no clock
            if (d1 == null) {
                simpleChronometer.setVisibility(View.INVISIBLE);
            } else {
                long date = d1.getTime();
                // The base becomes the elapsedRealtime at kickoff, so the clock shows the time
                // since the match started. Example: 30 minutes after the match_date start, with
                // elapsedRealtime at 5,000,000 ms, the base comes out at 3,200,000 ms and the
                // display reads 30:00.
                simpleChronometer.setBase(date - time_diff_ms);

                simpleChronometer.start();
            }

        } else {
            // Not live: the raw match_date string stands in for the status text.
            textStatus.setText(mItems.get(position).get("match_date"));
            textStatus.setTextColor(Color.parseColor("#ffffff"));
            simpleChronometer.setVisibility(View.INVISIBLE);





        }

        // "na" marks a missing title, so the card falls back to "home vs away".
        if (mItems.get(position).get("match_title").equals("na")) {
            textTitle.setText(mItems.get(position).get("match_home") + " vs " + mItems.get(position).get("match_away"));
        } else  textTitle.setText(mItems.get(position).get("match_title"));

        // Only "1" shows goals, so 2 and 1 become "2-1". Otherwise the text is cleared, so a
        // recycled card shows no old score.
        if (mItems.get(position).get("match_haslivescore").equals("1")) {
            textScore.setText(mItems.get(position).get("match_home_goals") + "-" + mItems.get(position).get("match_away_goals"));
        }else  textScore.setText("");

        _curImagePath = HomeActivity.kimageEntryPoint+"tv/channels_icons/"+mItems.get(position).get("match_channel1")+".png";
        imageLoader3.DisplayImage(_curImagePath, imageChannel1);

        // "na" means there is no second channel. Its icon is removed from the layout with GONE
        // rather than INVISIBLE, and the label counts one channel.
        if (mItems.get(position).get("match_channel2").equals("na")) {
            imageChannel2.setVisibility(View.GONE);
            textChannels.setText("1 Channel");
        } else {
            // Visibility is restored here because a recycled card may still have this icon set to
            // GONE.
            imageChannel2.setVisibility(View.VISIBLE);

            _curImagePath = HomeActivity.kimageEntryPoint+"tv/channels_icons/"+mItems.get(position).get("match_channel2")+".png";
            imageLoader3.DisplayImage(_curImagePath, imageChannel2);

            textChannels.setText("2 Channels");
        }

        // Spaces in the league name become underscores for the file name, so "Top League" gives
        // leagues/Top_League.png.
        String _curLeague = mItems.get(position).get("match_league").replace(" ","_");
        _curImagePath = HomeActivity.kimageEntryPoint+"leagues/"+_curLeague+".png";
        imageLoader3.DisplayImage(_curImagePath, imageLeague);

        // Team emblems are hidden for every sport other than "Football", and shown again for it.
        if (!mItems.get(position).get("match_sport").equals("Football")) {
            imageHome.setVisibility(View.INVISIBLE);
            imageAway.setVisibility(View.INVISIBLE);
        } else {
            imageHome.setVisibility(View.VISIBLE);
            imageAway.setVisibility(View.VISIBLE);
        }

        return grid;
    }
}
