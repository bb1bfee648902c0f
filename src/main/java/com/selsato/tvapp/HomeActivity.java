/*
 * Runs the main screen after login. onCreate sets the font and full screen, styles the button
 * row's focus, opens the push socket with the session, then loads the live section. Each section
 * button calls loadSection, which fetches that section's XML rows off the main thread through
 * loadRows. If that section is still the chosen one, showSection picks an adapter, a column count
 * and the screen a tapped row opens. The static fields are shared state that the players and other
 * screens read, and userSession must be set before this screen is created.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The hub after login: one grid showing the section picked in the button row (live TV, movies,
 * series, sport, private movies), buttons to every other screen, and the push channel. Its static
 * fields hold the service's addresses, the session and the user's settings for all screens.
 */
public class HomeActivity extends Activity {

    // the service's addresses; the login, register and feedback screens use them before login
    public static String apiEntryPoint = "http://api-m.streamservice.example/api-m/";
    public static String apiEntryPointSub = "http://api-m.tvservice.example/xml/";
    public static String apiEntryPointUplay = "http://uplay.streamservice.example/api-m/";
    public static String kimageEntryPoint = "http://img.streamservice.example/images/";
    public static String pushEntryPoint = "http://push.streamservice.example:3000";

    /**
     * Every request URL built here appends this value as user_loggedsession, and onResume treats
     * fewer than three characters as no session.
     */
    public static String userSession = "";
    public static String userAvatar = "";
    /**
     * Holds the channel_code of the last live row tapped, which is also sent to the player as
     * LASTCHANNEL.
     */
    public static String userLastChannel = "";
    public static String userLang = "";
    public static String user_ip = "";
    public static String user_name = "";
    public static String contact_info = "email: contact@tv.example|line: exampletv";
    /**
     * "no" keeps the private section and private channels behind the PIN screen, and any other
     * value opens them. AccountTest expects a right PIN to set it to another value.
     */
    public static String private_enabled = "no";
    /**
     * Once a push screen has opened, this stays true and blocks every later push screen, because
     * this class never sets it back to false.
     */
    public static boolean sauljustcome = false;
    /**
     * Milliseconds the live player waits after playback starts before it starts the watermark
     * service, so 5000 is five seconds.
     */
    public static int overlayDelay = 5000;
    /**
     * The live player reads use_rtmp and adds &rtmp=1 to its play URL when it is set.
     */
    public static boolean use_rtmp, livepause, mxplayer, classicplayer, extplayer, app_is_updated;
    /**
     * An empty tv_default_res or vod_default_res makes the players ask for quality auto.
     */
    public static String tv_server = "", tv_default_res = "", vod_server = "", vod_default_res = "";
    public static String vod_default_audio = "", vod_default_subs = "";
    /**
     * A new socket is made on each onCreate, and forceNew keeps it from sharing a connection with
     * an older one.
     */
    public static Socket mSocket;
    /**
     * Holds the most recent HomeActivity, set in onCreate.
     */
    public static Activity activity;
    public static String baseExtDir = "";

    GridView gridView;
    /**
     * The name of the section last asked for, or "pin" while the PIN screen is open. loadSection
     * compares against it to drop answers that arrive after the user has moved on.
     */
    String section = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the default font to every view this
        // screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font is set before setContentView, so the inflated layout already uses it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/6635_sukhumvitset_medium_webfont.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);

        activity = this;
        userLang = MainActivity.lang;
        baseExtDir = Environment.getExternalStorageDirectory().getPath();

        gridView = (GridView) findViewById(R.id.gridView);

        // the focused button is red at full opacity, the others dark at 0.6
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundColor(Color.parseColor("#d11602"));
                    v.setAlpha(1f);
                } else {
                    v.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    v.setAlpha(0.6f);
                }
            }
        };
        ViewGroup menu = (ViewGroup) findViewById(R.id.menu);
        // Every child of the menu row gets the same listener, so a button added to the layout is
        // styled too.
        for (int i = 0; i < menu.getChildCount(); i++) {
            menu.getChildAt(i).setOnFocusChangeListener(focusListener);
        }
        // Focusing the live button first starts the row in its highlighted state, matching the
        // section that is loaded below.
        findViewById(R.id.btnLive).requestFocus();

        // connectPush puts userSession into the handshake, so the session has to be set before
        // this point.
        connectPush();
        btnLiveClick(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every return to this screen. An empty or too short session opens
        // ErrorActivity, and this screen is not finished.
        if (userSession.length() < 3) {
            Intent mainIntent = new Intent(HomeActivity.this, ErrorActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
        }

        // back from the PIN screen: the private section shows once the PIN was right
        if (section.equals("pin") && !private_enabled.equals("no")) {
            btnPrivateClick(null);
        }
    }

    /**
     * Opens the push channel; a push opens its screen unless one is already showing.
     */
    private void connectPush() {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        // The handshake query carries the session under user_loggedsession, the same name the API
        // URLs use.
        options.query = "user_loggedsession=" + userSession;
        try {
            // IO.socket only builds the client. The connection starts at connect() below, after
            // both listeners are in place.
            mSocket = IO.socket(pushEntryPoint, options);
        } catch (URISyntaxException e) {
            Log.e("push", e.toString());
            return;
        }
        // A saul event carries two values: args[0] becomes the type extra and args[1] the msg
        // extra. Listeners run on the socket's thread, which is why showPush moves to the UI
        // thread.
        mSocket.on("saul", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Intent intent = new Intent(getApplicationContext(), SaulDialogActivity.class);
                intent.putExtra("type", String.valueOf(args[0]));
                intent.putExtra("msg", String.valueOf(args[1]));
                showPush(intent);
            }
        });
        // A logged event carries one value, which is passed to LoggedAlert as msg.
        mSocket.on("logged", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Intent intent = new Intent(getApplicationContext(), LoggedAlert.class);
                intent.putExtra("msg", String.valueOf(args[0]));
                showPush(intent);
            }
        });
        mSocket.connect();
    }

    /**
     * Both the flag check and the flag set run on the main thread, so two pushes that arrive
     * together open only one screen.
     */
    private void showPush(final Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!sauljustcome) {
                    sauljustcome = true;
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    public void btnLiveClick(View view) {
        // Each section button passes its name, its list URL with language and session, and the XML
        // element name that marks one row.
        loadSection("live", apiEntryPoint + "tv/get/channels/?lang=" + userLang + "&user_loggedsession=" + userSession, "channel");
    }

    public void btnMoviesClick(View view) {
        loadSection("movies", apiEntryPoint + "vod/get/cat/?lang=" + userLang + "&catid=all&user_loggedsession=" + userSession, "movie");
    }

    public void btnSeriesClick(View view) {
        loadSection("series", apiEntryPoint + "series/get/cat/?lang=" + userLang + "&catid=all&user_loggedsession=" + userSession, "serie");
    }

    public void btnSportClick(View view) {
        loadSection("sport", apiEntryPoint + "sport/get/matches/?user_loggedsession=" + userSession, "match");
    }

    /**
     * While private_enabled is still "no", section becomes "pin", so onResume loads the private
     * section once the PIN screen has changed the flag.
     */
    public void btnPrivateClick(View view) {
        if (private_enabled.equals("no")) {
            section = "pin";
            Intent intent = new Intent(this, PinActivity.class);
            intent.putExtra("from", "vod");
            startActivity(intent);
        } else {
            // Private rows are movie elements like the movie section's, so showSection's default
            // branch gives them the movie adapter.
            loadSection("private", apiEntryPoint + "xxx/get/cat/?lang=" + userLang + "&catid=all&user_loggedsession=" + userSession, "movie");
        }
    }

    public void btnRerunClick(View view) {
        startActivity(new Intent(this, RerunActivity.class));
    }

    public void btnRecClick(View view) {
        startActivity(new Intent(this, RecActivity.class));
    }

    public void btnScheduleClick(View view) {
        startActivity(new Intent(this, ScheduleActivity.class));
    }

    public void btnAccountClick(View view) {
        startActivity(new Intent(this, AccountActivity.class));
    }

    public void btnSettingsClick(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * The rows of the answer at url: each element named tag becomes a map of its children's texts.
     */
    static ArrayList<HashMap<String, String>> loadRows(String url, String tag) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        XMLParser parser = new XMLParser();
        String xml = parser.getXmlFromUrl(url);
        Log.e("XML", xml);
        Document doc = null;
        try {
            doc = parser.getDomElement(xml);
        } catch (DOMException e) {
        }
        // An unreachable URL or text that does not parse leaves doc null, and the result is an
        // empty list.
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName(tag);
            for (int i = 0; i < nl.getLength(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                // Only direct element children count, so text and whitespace nodes are skipped and
                // a nested child gives its whole text. For example,
                // <channel><channel_code>a1</channel_code><name>One</name></channel> becomes
                // {channel_code=a1, name=One}. A repeated child name keeps its last value.
                for (Node n = nl.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        map.put(n.getNodeName(), n.getTextContent());
                    }
                }
                rows.add(map);
            }
        }
        return rows;
    }

    /**
     * Loads the rows of one section and shows them in the grid with that section's adapter.
     */
    private void loadSection(final String name, final String url, final String tag) {
        // section is set at once on the main thread, so a later click replaces it before any older
        // answer can show.
        section = name;
        // rows is filled only in doInBackground and read only in onPostExecute, which AsyncTask
        // runs after doInBackground has finished.
        final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        // The thread pool lets several section loads run at once instead of queueing on
        // AsyncTask's serial executor. The section check in onPostExecute decides which one shows.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                rows.addAll(loadRows(url, tag));
                // private movies open the details screen in its private mode
                if (name.equals("private")) {
                    for (HashMap<String, String> row : rows) {
                        row.put("movie_youtubeid", "xxx");
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // If the user picked another section during the load, these rows are dropped. For
                // example, with live and then movies clicked quickly, section is "movies" when
                // live's answer lands, so the live rows never show.
                if (section.equals(name)) {
                    showSection(name, rows);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Chooses the adapter and column count by name: live gets 6, series 5 and sport 3. Everything
     * else, movies and private, gets 5 columns of movie thumbnails.
     */
    private void showSection(final String name, final ArrayList<HashMap<String, String>> rows) {
        BaseAdapter adapter;
        if (name.equals("live")) {
            adapter = new AdapterChannelIconHome(this, rows);
            gridView.setNumColumns(6);
        } else if (name.equals("series")) {
            adapter = new AdapterSerieThumbsBig(this, rows);
            gridView.setNumColumns(5);
        } else if (name.equals("sport")) {
            adapter = new AdapterSport(this, rows);
            gridView.setNumColumns(3);
        } else {
            adapter = new AdapterMovThumbsBig(this, rows);
            gridView.setNumColumns(5);
        }
        gridView.setAdapter(adapter);

        // The listener reads the same rows list the adapter shows, so position maps straight to a
        // row.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                HashMap<String, String> row = rows.get(position);
                Intent intent;
                if (name.equals("live")) {
                    // Tapping a channel also records it as the user's last channel.
                    userLastChannel = row.get("channel_code");
                    intent = new Intent(HomeActivity.this, TvPlayerActivityNative.class);
                    intent.putExtra("LASTCHANNEL", userLastChannel);
                } else if (name.equals("series")) {
                    intent = new Intent(HomeActivity.this, SerieDetails.class);
                } else if (name.equals("sport")) {
                    intent = new Intent(HomeActivity.this, SportChannelsActivity.class);
                } else {
                    intent = new Intent(HomeActivity.this, MovieDetails.class);
                }
                // the row's fields go as extras under their own names, as the screens read them
                for (Map.Entry<String, String> field : row.entrySet()) {
                    intent.putExtra(field.getKey(), field.getValue());
                }
                startActivity(intent);
            }
        });
    }
}
