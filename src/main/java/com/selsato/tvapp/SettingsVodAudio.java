/*
 * Offers two fixed audio-language choices built locally, with no fetch, and saves the one picked.
 * A click sends the chosen value as lang to settings/preflang/set/ with the session, and closes
 * the screen once that request returns.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsVodAudio extends Activity {

    ListView listView;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/6635_sukhumvitset_medium_webfont.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_settings_vod_audio);

        listView = (ListView)findViewById(R.id.listView);

        // Both entries use the same string for "value" and "public_name". Only "value" is sent to
        // the server.
        final ArrayList<HashMap<String, String>> menuItemsNew = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("value", "Thai");
        map.put("public_name", "Thai");
        menuItemsNew.add(map);

        HashMap<String, String> map2 = new HashMap<String, String>();
        map2.put("value", "English");
        map2.put("public_name", "English");
        menuItemsNew.add(map2);


        // The adapter is set synchronously, because the list needs no network data.
        AdapterSettingsOptions adapterNew = new AdapterSettingsOptions(getApplicationContext(), menuItemsNew);
        listView.setAdapter(adapterNew);


    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    XMLParser parser = new XMLParser();
                    String xmlurl = HomeActivity.apiEntryPoint + "settings/preflang/set/?" + "user_loggedsession=" + HomeActivity.userSession + "&lang=" + menuItemsNew.get(i).get("value");
                    // The response is ignored, so a failed request still closes the screen.
                    parser.getXmlFromUrl(xmlurl); // getting XML from URL
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    // finish waits for the background request to return before the screen closes.
                    finish();
                }
            }.execute();
        }
    });
}
}
