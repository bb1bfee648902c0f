/*
 * Lists the VOD quality options the backend offers and saves the user's choice. On open, a
 * background task fetches the quality XML and maps each <quality> element to a "value"
 * (quality_value) and a "public_name" (quality_name). The adapter is attached on the UI thread
 * once parsing is done. A tap sends the chosen value with the session to the settings endpoint,
 * and the screen closes when that request returns. Taps read the same list the adapter shows, so
 * positions always match.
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

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ettingsVodQuality extends Activity {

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
                .build()
        );
        setContentView(R.layout.activity_ettings_vod_quality);


        listView = (ListView) findViewById(R.id.listView);


        // Written only by the background task before the adapter exists, then read by the adapter
        // and the tap handler. No row can be tapped before onPostExecute runs.
        final ArrayList<HashMap<String, String>> menuItemsNew = new ArrayList<HashMap<String, String>>();

        AsyncTask mTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                XMLParser parser = new XMLParser();



                String xml = parser.getXmlFromUrl(HomeActivity.apiEntryPoint + "settings/quality_vod.php"); // getting XML

                org.w3c.dom.Document doc = null;
                try {
                    // A DOMException leaves doc null; the loop is skipped and the screen shows an
                    // empty list.
                    doc = parser.getDomElement(xml); // getting DOM element
                } catch (DOMException domException) {
                }
                if (doc != null) {

                    NodeList nl = doc.getElementsByTagName("quality");
                    // looping through all <quality> nodes
                    for (int i = 0; i < nl.getLength(); i++) {
                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);
                        // quality_value is what gets sent on a tap; quality_name is only
                        // displayed.
                        map.put("value", parser.getValue(e, "quality_value"));
                        map.put("public_name", parser.getValue(e, "quality_name"));


                        // adding HashMap to ArrayList
                        menuItemsNew.add(map);
                    }


                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                AdapterSettingsOptions adapter = new AdapterSettingsOptions(getApplicationContext(), menuItemsNew);
                listView.setAdapter(adapter);

            }
        };
        // Started before the listener is set; that order is harmless, because no row exists until
        // the task finishes.
        mTask.execute();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        XMLParser parser = new XMLParser();


                        // Example: a row whose value is "hd" requests
                        // "settings/?set=1&qv=hd&user_loggedsession=…". Only the request is made;
                        // the reply is never parsed.
                        parser.getXmlFromUrl(HomeActivity.apiEntryPoint + "settings/?set=1&qv=" + menuItemsNew.get(position).get("value") + "&user_loggedsession=" + HomeActivity.userSession); // getting XML
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // Closes the screen after the request returns, even if it failed.
                        finish();
                    }
                }.execute();

            }
        });
    }
}
