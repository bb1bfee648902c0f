/*
 * Lists the server choices fetched from the API and saves the one picked. A background task reads
 * settings/isp.php, turns each <isp> element into a map of isp_id and isp_name, and sets the
 * adapter when it finishes. A click sends the chosen id as parameter s with the session, then
 * closes the screen after that request.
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

public class SettingsTvServer extends Activity {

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
        setContentView(R.layout.activity_settings_tv_server);

        listView = (ListView)findViewById(R.id.listView);

        // Written in doInBackground and read on the UI thread only after AsyncTask has finished
        // the fill.
        final ArrayList<HashMap<String, String>> menuItemsNew = new ArrayList<HashMap<String, String>>();

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(HomeActivity.apiEntryPoint + "settings/isp.php"); // getting XML from URL
                Document doc = null;
                try {
                    // A parse failure is swallowed, so doc stays null and the list is shown empty.
                    doc = parser.getDomElement(xml);
                } catch (DOMException e) {

                }
                if(doc != null) {
                    NodeList nl = doc.getElementsByTagName("isp");
                    for(int i=0; i<nl.getLength(); i++)
                    {
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element itemNode = (Element)nl.item(i);
                        // The isp_id is stored as "value", the field sent on click, and isp_name
                        // as "public_name", the shown label.
                        map.put("value", parser.getValue(itemNode, "isp_id"));
                        map.put("public_name", parser.getValue(itemNode, "isp_name"));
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





        // position indexes menuItemsNew, which the adapter shows in insertion order, so row 0
        // sends the first <isp> element's id.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        XMLParser parser = new XMLParser();
                        // Same settings endpoint as the quality screen, with s in place of q. The
                        // reply is not read.
                        parser.getXmlFromUrl(HomeActivity.apiEntryPoint + "settings/?set=1&s=" + menuItemsNew.get(position).get("value") + "&user_loggedsession=" + HomeActivity.userSession);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // Closing waits for the request, so the previous screen resumes after the
                        // choice was sent.
                        finish();
                    }
                }.execute();
            }
        });
    }
}
