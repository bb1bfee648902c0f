/*
 * Lists the stream quality choices fetched from the API and saves the one picked. onCreate starts
 * a background fetch of settings/quality.php, turns each <quality> element into a
 * value/public_name map and shows the list when it finishes. A click sends the chosen value as
 * parameter q with the session, and the screen closes once that request returns.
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

public class SettingsTvRes extends Activity {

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
        setContentView(R.layout.activity_settings_tv_res);

        listView = (ListView)findViewById(R.id.listView);

        // Filled on the background thread and read only in onPostExecute and in click handling,
        // both on the UI thread, after the fill is done.
        final ArrayList<HashMap<String, String>> menuItemsNew = new ArrayList<HashMap<String, String>>();

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(HomeActivity.apiEntryPoint + "settings/quality.php"); // getting XML from URL
                Document doc = null;
                try {
                    // A DOMException is swallowed and leaves doc null, so the list stays empty and
                    // nothing can be clicked.
                    doc = parser.getDomElement(xml);
                } catch (DOMException e) {

                }
                if(doc != null) {
                    NodeList nl = doc.getElementsByTagName("quality");
                    for(int i=0; i<nl.getLength(); i++)
                    {
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element itemNode = (Element)nl.item(i);
                        // "value" is what gets sent to the server, and "public_name" is the label
                        // handed to the adapter.
                        map.put("value", parser.getValue(itemNode, "quality_value"));
                        map.put("public_name", parser.getValue(itemNode, "quality_name"));
                        menuItemsNew.add(map);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                AdapterSettingsOptions adapterNew = new AdapterSettingsOptions(getApplicationContext(), menuItemsNew);
                listView.setAdapter(adapterNew);
            }
        }.execute();





        // The listener is attached before the fetch ends. Clicks can only arrive once rows exist,
        // and position indexes menuItemsNew in the same order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        XMLParser parser = new XMLParser();
                        // The response is ignored, so the screen closes whether or not the setting
                        // was saved.
                        parser.getXmlFromUrl(HomeActivity.apiEntryPoint + "settings/?set=1&q=" + menuItemsNew.get(position).get("value") + "&user_loggedsession=" + HomeActivity.userSession);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // finish runs only after the request has returned, so the previous screen
                        // resumes after the save was sent.
                        finish();
                    }
                }.execute();
            }
        });
    }
}
