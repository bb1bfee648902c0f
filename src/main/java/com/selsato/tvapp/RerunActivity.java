/*
 * Three lists drive the rerun picker: days are built locally, channels are fetched once at start,
 * and programmes are fetched again on each day or channel click. selectedDay and selectedChannel
 * are the state shared between the click handlers and loadProgrammes. Nothing loads until a
 * channel has been picked; after that, tv/get/epg is asked for that channel and day offset.
 * Clicking a real programme starts RerunPlayerActivity with the channel code and the programme's
 * start_time.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Reruns: pick a day of the last week, a channel and one of its programmes, which then plays in
 * RerunPlayerActivity.
 */
public class RerunActivity extends Activity {
    ListView listDays, listChannels, listProgrammes;
    /**
     * Starts at 0, so picking only a channel loads today's programmes.
     */
    int selectedDay = 0;
    /**
     * Null until the first channel click, and loadProgrammes returns early while it is.
     */
    String selectedChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rerun);

        listDays = (ListView) findViewById(R.id.listDays);
        listChannels = (ListView) findViewById(R.id.listChannels);
        listProgrammes = (ListView) findViewById(R.id.listProgrammes);

        // day 0 is today, 1 yesterday, and so on
        ArrayList<HashMap<String, String>> days = new ArrayList<HashMap<String, String>>();
        Calendar day = Calendar.getInstance();
        // Steps back one day per row: opened on a Wednesday, the rows run from that Wednesday back
        // to the previous Thursday. row1 holds the weekday name and row2 the date.
        for (int i = 0; i < 7; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("row1", new SimpleDateFormat("EEEE").format(day.getTime()));
            map.put("row2", new SimpleDateFormat("dd/MM/yyyy").format(day.getTime()));
            days.add(map);
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        listDays.setAdapter(new AdapterEpgDay(this, days));
        listDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedDay = position;
                loadProgrammes();
            }
        });

        // Final so the task and the click listener share one list; the adapter is only set in
        // onPostExecute, so no row can be clicked before the list is filled.
        final ArrayList<HashMap<String, String>> channels = new ArrayList<HashMap<String, String>>();
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                channels.addAll(HomeActivity.loadRows(HomeActivity.apiEntryPoint + "tv/get/channels/?lang=" + HomeActivity.userLang + "&user_loggedsession=" + HomeActivity.userSession, "channel"));
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                listChannels.setAdapter(new AdapterEpgChannels(RerunActivity.this, channels));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        listChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's channel_code is the key sent to the EPG request and later passed to
                // the player.
                selectedChannel = channels.get(position).get("channel_code");
                loadProgrammes();
            }
        });
    }

    private void loadProgrammes() {
        if (selectedChannel == null) {
            return;
        }
        final ArrayList<HashMap<String, String>> programmes = new ArrayList<HashMap<String, String>>();
        // Copies are taken now so the request and its click handler keep the choice they were made
        // for, even if the fields change while the fetch runs.
        final String channel_code = selectedChannel;
        final int day = selectedDay;
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                programmes.addAll(HomeActivity.loadRows(HomeActivity.apiEntryPoint + "tv/get/epg/?c=" + channel_code + "&day=" + day + "&user_loggedsession=" + HomeActivity.userSession, "programme"));
                // An empty answer becomes one placeholder row with start_time_human "na", so the
                // list is never blank and the click handler can tell that row apart.
                if (programmes.isEmpty()) {
                    HashMap<String, String> none = new HashMap<String, String>();
                    none.put("start_time_human", "na");
                    programmes.add(none);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // an answer to an earlier choice is dropped; clicks read the list that is shown
                if (!channel_code.equals(selectedChannel) || day != selectedDay) {
                    return;
                }
                listProgrammes.setAdapter(new AdapterEpgData(RerunActivity.this, programmes));
                listProgrammes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The placeholder row has no start_time, so clicks on it are ignored.
                        if (!programmes.get(position).get("start_time_human").equals("na")) {
                            Intent intent = new Intent(RerunActivity.this, RerunPlayerActivity.class);
                            intent.putExtra("LASTCHANNEL", channel_code);
                            intent.putExtra("start_time", programmes.get(position).get("start_time"));
                            startActivity(intent);
                        }
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }
}
