/*
 * Builds the account screen. On creation it shows a fixed package menu in the shared ListView,
 * then starts a chain of background requests: first the point balance, then the package summary.
 * Each request is an AsyncTask that parses an XML reply and writes its result to a TextView on the
 * UI thread. The buttons swap the list's adapter and item-click listener between packages, payment
 * methods and history, or open the password and PIN screens. Buying a package asks for
 * confirmation, calls the buy endpoint and then reloads points and summary. The onhistory flag,
 * set by the click handlers, picks the row selector the list gets back when a button loses focus.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AccountActivity extends Activity {

    Button btnPay,btnPackage,btnHistory,btnPass,btnPin;
    ListView list;
    TextView txtInfo,txtInfo0;
    /**
     * True only while the history list is current. The focus listeners read it to choose the
     * list's row selector, so each click handler sets it before its loader replaces the adapter.
     */
    boolean  onhistory = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the default font configured in onCreate
        // to every view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The font config and requestWindowFeature both run before setContentView. The layout's
        // views are inflated with that font, and Android rejects window features requested after
        // content is set.
        super.onCreate(savedInstanceState); CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/6635_sukhumvitset_medium_webfont.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_account);
        btnPay = (Button) findViewById(R.id.btnPay);
        btnPackage = (Button) findViewById(R.id.btnPackage);
        btnHistory = (Button) findViewById(R.id.btnHistory);
        btnPass = (Button) findViewById(R.id.btnPass);
        btnPin = (Button) findViewById(R.id.btnPin);
        list = (ListView) findViewById(R.id.list);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        txtInfo0 = (TextView) findViewById(R.id.txtInfo0);

        // Listeners are attached first, then the package rows appear at once while loadUserPoints
        // starts the network chain that later fills txtInfo and txtInfo0.
        setupGui();
        loadPackages();
        loadUserPoints();
    }

    /**
     * Fetches the point balance in the background and shows it next to the points label. Only
     * after that does onPostExecute call loadUserInfo, so the summary request never starts before
     * the points request has finished. If the reply has no user element, the label shows just the
     * label text.
     */
    private void loadUserPoints()
    {
        // A one-element array lets the anonymous task store a value that onPostExecute reads. The
        // background write always completes before onPostExecute runs on the UI thread.
        final String [] usermoney = {""};
        AsyncTask <Object,Object,Object> Get=new AsyncTask <Object,Object,Object>()
        {
            @Override
            protected Object doInBackground(Object... params)
            {

                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(HomeActivity.apiEntryPointSub+"users/points/get/?user_loggedsession="+HomeActivity.userSession); // getting XML from URL
                Log.e("XML", xml);
                Document doc = null; // getting DOM element
                // A DOMException is swallowed, leaving doc null. The task then skips parsing and
                // the balance stays the initial empty string.
                try {
                    doc = parser.getDomElement(xml);
                } catch (DOMException e1) {
                }

                if (doc!=null) {
                    NodeList nl = doc.getElementsByTagName("user");
                    // looping through all <user> nodes
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        // If the reply holds several user elements, the money value of the last
                        // one wins.
                        usermoney[0] = parser.getValue(e, "money");
                    }
                }

                return null;
            }

            protected void onPostExecute(Object res)
            {
                super.onPostExecute(res);
                txtInfo.setText(usermoney[0]+" "+getResources().getString(R.string.points));
                loadUserInfo();

            }
        };
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting on
        // the default serial executor. The activity passed as the parameter is not read by
        // doInBackground.
        Get.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Fetches the package summary from apiEntryPoint, not the apiEntryPointSub used for points. It
     * is called only from loadUserPoints' onPostExecute, so it reruns after every points refresh.
     */
    private void loadUserInfo()
    {
        final String [] packrecap = {""};
        AsyncTask <Object,Object,Object> Get=new AsyncTask <Object,Object,Object>()
        {
            @Override
            protected Object doInBackground(Object... params)
            {

                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(HomeActivity.apiEntryPoint+"user/summary/?user_loggedsession="+HomeActivity.userSession); // getting XML from URL
                Log.e("XML", xml);
                Document doc = null; // getting DOM element
                try {
                    doc = parser.getDomElement(xml);
                } catch (DOMException e1) {
                }

                if (doc!=null) {
                    NodeList nl = doc.getElementsByTagName("packages");
                    // looping through all <packages> nodes
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        // With several packages elements, only the last pack_recap is kept.
                        packrecap[0] = parser.getValue(e, "pack_recap");
                    }
                }

                return null;
            }

            protected void onPostExecute(Object res)
            {
                super.onPostExecute(res);
                // the recap separates its lines with '|'
                String recap =  packrecap[0].replace("|", System.getProperty("line.separator"));;
                txtInfo0.setText(recap);

            }
        };
        Get.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Gives all five buttons the same focus behaviour. A focused button gets the bh background at
     * full opacity, and the list selector turns transparent so no row looks selected. Losing focus
     * restores the b background at 0.6 alpha and a row selector chosen by onhistory: highlight for
     * history, row_bg_hilight otherwise.
     */
    private void setupGui()
    {
        btnPay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    // A fresh transparent drawable replaces whatever selector the list had, hiding
                    // the row highlight while focus sits on the button column.
                    list.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    btnPay.setBackground(getResources().getDrawable(R.drawable.bh));
                    btnPay.setAlpha(1.0f);
                } else {
                    if (onhistory){
                        list.setSelector(R.drawable.highlight);
                    } else {
                        list.setSelector(R.drawable.row_bg_hilight);
                    }

                    btnPay.setBackground(getResources().getDrawable(R.drawable.b));
                    btnPay.setAlpha(0.6f);
                }
            }
        });

        btnPackage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    list.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    btnPackage.setBackground(getResources().getDrawable(R.drawable.bh));
                    btnPackage.setAlpha(1.0f);
                } else {
                    if (onhistory){
                        list.setSelector(R.drawable.highlight);
                    } else {
                        list.setSelector(R.drawable.row_bg_hilight);
                    }

                    btnPackage.setBackground(getResources().getDrawable(R.drawable.b));
                    btnPackage.setAlpha(0.6f);
                }
            }
        });


        btnHistory.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    list.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    btnHistory.setBackground(getResources().getDrawable(R.drawable.bh));
                    btnHistory.setAlpha(1.0f);
                } else {
                    if (onhistory){
                        list.setSelector(R.drawable.highlight);
                    } else {
                        list.setSelector(R.drawable.row_bg_hilight);
                    }

                    btnHistory.setBackground(getResources().getDrawable(R.drawable.b));
                    btnHistory.setAlpha(0.6f);
                }
            }
        });

        btnPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    list.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    btnPass.setBackground(getResources().getDrawable(R.drawable.bh));
                    btnPass.setAlpha(1.0f);
                } else {
                    if (onhistory){
                        list.setSelector(R.drawable.highlight);
                    } else {
                        list.setSelector(R.drawable.row_bg_hilight);
                    }

                    btnPass.setBackground(getResources().getDrawable(R.drawable.b));
                    btnPass.setAlpha(0.6f);
                }
            }
        });


        btnPin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    list.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    btnPin.setBackground(getResources().getDrawable(R.drawable.bh));
                    btnPin.setAlpha(1.0f);
                } else {
                    if (onhistory){
                        list.setSelector(R.drawable.highlight);
                    } else {
                        list.setSelector(R.drawable.row_bg_hilight);
                    }

                    btnPin.setBackground(getResources().getDrawable(R.drawable.b));
                    btnPin.setAlpha(0.6f);
                }
            }
        });

    }

    /**
     * Clearing onhistory before loading makes later focus changes restore the normal row selector
     * for the payment list.
     */
    public void btnPayClick(View v)
    {
        onhistory = false;
        loadPayments();
    }

    public void btnPackageClick(View v)
    {
        onhistory = false;
        loadPackages();

    }

    public void btnHistoryClick(View v)
    {
        // Set before the request starts, so the history selector applies as soon as focus leaves a
        // button, even if the history reply has not arrived yet.
        onhistory = true;
        loadHistory();
    }

    public void btnPassClick(View v)
    {
        // Opens the password screen on top of this one. Returning from it does not reload any data
        // here.
        Intent i = new Intent(AccountActivity.this,AccountPassActivity.class);
        startActivity(i);

    }
    public void btnPinClick(View v){
        Intent i = new Intent(AccountActivity.this,AccountPinActivity.class);
        startActivity(i);

    }

    /**
     * Builds five fixed rows, each a map holding only a package_code, for AdapterPackages. It also
     * installs a click listener that confirms and then buys the package of the tapped row. The
     * listener replaces any payment or history listener set earlier.
     */
    public void loadPackages(){
        ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("package_code", "ALL");
        menuItems.add(map);

        map = new HashMap<String, String>();
        map.put("package_code", "TV");
        menuItems.add(map);

        map = new HashMap<String, String>();
        map.put("package_code", "VOD");
        menuItems.add(map);

        map = new HashMap<String, String>();
        map.put("package_code", "VIP");
        menuItems.add(map);

        map = new HashMap<String, String>();
        map.put("package_code", "VOD2H");
        menuItems.add(map);

        AdapterPackages adapter = new AdapterPackages(getApplicationContext(), menuItems);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            // Rows 0 to 4 map to ALL, TV, VOD, VIP and VOD2H in the order they were added. For
            // example, position 2 yields VOD. Any other position yields an empty code.
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

                // row position maps to the package code listed above
                String pcode =  (position == 4) ? "VOD2H":
                        (position==3) ? "VIP":
                                (position==2) ? "VOD":
                                        (position==1) ? "TV":
                                                (position==0) ? "ALL":"";

                // Html.fromHtml(...).toString() keeps only the text, so the dialog receives the
                // title and body separated by the line breaks produced from the br tags.
                String msg = Html.fromHtml("<font color='#ffffff'><b>"+getResources().getString(R.string.confirm_package_title)+"</b><br><br>"+getResources().getString(R.string.confirm_package_text)+"</font>").toString();

                AlertDialog.Builder builder = new AlertDialog.Builder(AccountActivity.this);
                builder.setMessage(msg);
                // The negative button has no listener, so choosing it only dismisses the dialog.
                // The labels are passed as styled text, unlike the message.
                builder.setNegativeButton(Html.fromHtml("<font color='#ffffff'>"+getResources().getString(R.string.generic_no)+"</font>"), null);
                builder.setPositiveButton(Html.fromHtml("<font color='#ffffff'>"+getResources().getString(R.string.generic_ok)+"</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The purchase call runs only from the positive button, after the user
                        // confirms.
                        callPackageApi(pcode);

                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

                // getButton returns the dialog's buttons once show() has built them, which is why
                // the styling follows dialog.show().
                final Button b1 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                final Button b2 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b1.setBackgroundColor(Color.parseColor("#333333"));
                // Both buttons are made focusable so remote navigation can reach them and their
                // focus listeners swap the background between the two colors.
                b1.setFocusable(true);
                b2.setBackgroundColor(Color.parseColor("#333333"));
                b2.setFocusable(true);

                b1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (hasFocus) {
                            b1.setBackgroundColor(Color.parseColor("#d11602"));

                        } else {
                            b1.setBackgroundColor(Color.parseColor("#333333"));
                        }
                    }
                });

                b2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (hasFocus) {
                            b2.setBackgroundColor(Color.parseColor("#d11602"));

                        } else {
                            b2.setBackgroundColor(Color.parseColor("#333333"));
                        }
                    }
                });


            }
        });

    }

    /**
     * Sends the buy request for pcode with the session. It reads the result field of the buypack
     * element and shows a success toast for "done", or the raw result otherwise. In both cases it
     * then calls loadUserPoints, which refreshes points and, in turn, the summary.
     */
    private void callPackageApi(String pcode)
    {
        // Unlike the other requests, this URL uses a fixed host rather than HomeActivity's entry
        // points. pcode is appended unencoded; the codes in the menu are plain letters.
        final String url = "http://api-m.tvservice.example/xml/new/buy/package/?user_loggedsession="+HomeActivity.userSession+"&package_code="+pcode;
        Log.e("xmlurl", url);
        final String[] buyResult = new String[1];

        AsyncTask<Object, Object, Object> Get=new AsyncTask<Object, Object, Object>()
        {
            @Override
            protected Object doInBackground(Object... params)
            {
                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(url); // getting XML from URL
                Document doc = null; // getting DOM element
                try {
                    doc = parser.getDomElement(xml);
                } catch (DOMException e1) {
                }

                if (doc!=null) {
                    NodeList nl = doc.getElementsByTagName("buypack");
                    // looping through all <buypack> nodes
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        buyResult[0] = parser.getValue(e, "result");

                    }
                }

                return null;
            }

            protected void onPostExecute(Object res)
            {
                super.onPostExecute(res);

                // Calling equals on the literal means a missing result (still null) does not
                // throw; it simply falls to the else branch with everything except "done".
                if ("done".equals(buyResult[0]))
                {
                    String msg = getResources().getString(R.string.accUpdated);
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                } else {

                    Toast.makeText(getApplicationContext(), buyResult[0], Toast.LENGTH_LONG).show();
                }
                // The refresh runs after success and failure alike, so the shown balance always
                // reflects the server after a purchase attempt.
                loadUserPoints();

            }
        };
        Get.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }


    /**
     * Shows two fixed payment rows keyed by payment_type and replaces the list's click listener.
     * Tapping row 0 opens AccountPay with mode "tm" and row 1 with mode "c". Any other position
     * would launch it with no mode extra.
     */
    public void loadPayments(){
        ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("payment_type", "truemoney");
        menuItems.add(map);

        map = new HashMap<String, String>();
        map.put("payment_type", "coupon");
        menuItems.add(map);

        AdapterPayments adapter = new AdapterPayments(getApplicationContext(), menuItems);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id)
            {
                Intent intent = new Intent(getApplicationContext(),AccountPay.class);

                if (position==0)
                {
                    intent.putExtra("mode", "tm");
                }
                if (position==1)
                {
                    intent.putExtra("mode", "c");
                }
                startActivity(intent);
            }
        });


    }

    /**
     * Loads the account history in the background. Each item element becomes a map of itemdate,
     * description and amount. onPostExecute then installs AdapterHistory and an empty click
     * listener, so tapping a history row no longer triggers the earlier purchase or payment
     * listener.
     */
    public void loadHistory(){
        // Filled only in doInBackground and read only in onPostExecute after the task has
        // finished. On a failed request or unparsable reply it stays empty and the list shows no
        // rows.
        final ArrayList<HashMap<String, String>> menuItemsNew = new ArrayList<HashMap<String, String>>();

        AsyncTask<Object, Object, Object> GetTags = new AsyncTask<Object, Object, Object>()
        {
            @Override
            protected Object doInBackground(Object... params)
            {

                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(HomeActivity.apiEntryPointSub+"new/user/history/get/?user_loggedsession="+HomeActivity.userSession); // getting XML from URL
                Log.e("XML", xml);
                Document doc = null; // getting DOM element
                try {
                    doc = parser.getDomElement(xml);
                } catch (DOMException e1) {
                }

                if (doc!=null) {
                    // getElementsByTagName searches all descendants, so item elements count
                    // wherever they sit under the root.
                    NodeList nl = doc.getElementsByTagName("item");
                    // looping through all item nodes <item>
                    for (int i = 0; i < nl.getLength(); i++) {
                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);
                        map.put("itemdate", parser.getValue(e, "itemdate"));
                        map.put("description", parser.getValue(e, "description"));
                        map.put("amount",parser.getValue(e, "amount"));
                        menuItemsNew.add(map);
                    }
                }

                return null;
            }

            protected void onPostExecute(Object res)
            {
                super.onPostExecute(res);

                AdapterHistory adapter = new AdapterHistory(getApplicationContext(), menuItemsNew);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long id)
                    {

                    }
                });
            }
        };
        GetTags.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

    }

}
