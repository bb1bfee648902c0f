/*
 * Shows a fixed list of two subtitle languages. When the user taps one, the chosen language is
 * sent to the server's subtitle-preference endpoint for the current session, and the screen then
 * closes. Each row is a map: "value" is the text sent to the server and "public_name" is the label
 * the adapter shows. The tap handler looks rows up by position in the same list, so the order of
 * the adds decides what each row sends. The request runs in a background task, and finish is
 * called only after that task returns.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsVodSubs extends Activity {

    ListView listView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply the configured font to
        // every view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the default font each time the screen opens. It runs before setContentView so that
        // the inflated views already use it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/6635_sukhumvitset_medium_webfont.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // Reuses the audio-settings layout; the code only needs the view with id listView from it.
        setContentView(R.layout.activity_settings_vod_audio);

        listView = (ListView) findViewById(R.id.listView);


        final ArrayList<HashMap<String, String>> menuItemsNew = new ArrayList<HashMap<String, String>>();


        HashMap<String, String> input1 = new HashMap<String, String>();
        input1.put("value", "Thai");
        input1.put("public_name", "Thai");
        menuItemsNew.add(input1);

        HashMap<String, String> input2 = new HashMap<String, String>();
        input2.put("value", "English");
        input2.put("public_name", "English");
        menuItemsNew.add(input2);

        AdapterSettingsOptions adapter = new AdapterSettingsOptions(getApplicationContext(), menuItemsNew);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        XMLParser parser = new XMLParser();
                        // Example: tapping row 1 adds "&lang=English" to the request. The response
                        // body is never read.
                        String url = HomeActivity.apiEntryPoint + "settings/prefsub/set/?user_loggedsession=" + HomeActivity.userSession + "&lang=" + menuItemsNew.get(position).get("value");

                        Log.e("xmlurl",url);

                        parser.getXmlFromUrl(url);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // Runs after the request returns, whatever its outcome, because the result
                        // is never checked.
                        finish();
                    }
                }.execute();

            }
        });
    }
}
