/*
 * Shows one movie's details, taken from the launching Intent's extras, and lets the user play it,
 * toggle it as a favourite, open its trailer or jump to a related title. onCreate binds the views
 * and focus styling, then loadMovieData fills the screen and starts the favourite lookup, and
 * loadMoviesFromCat fills the thumbnail grid from the "rel" category. Each network call runs in an
 * AsyncTask: doInBackground fetches and parses XML into a local list or a one-element holder
 * array, and onPostExecute reads it on the UI thread to update views. A movie_youtubeid extra
 * equal to "xxx" switches the grid, image, playback and listener endpoints to their xxx paths and
 * hides the favourite and trailer buttons. Play opens an in-app player chosen by has_mkv, or an
 * external player whose returned stop position is sent to the server by callListener.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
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

/**
 * Holds the current movie's identity and flags in fields, so the click handlers and async
 * callbacks can reach them after loadMovieData has run.
 */
public class MovieDetails extends Activity {

    /**
     * Created in loadMovieData and used there for the thumbnail and background images.
     */
    public ImageLoader imageLoader;
    /**
     * Set from the extras in loadMovieData (default "na") and used in every server URL built
     * later, so nothing that builds a URL may run before loadMovieData.
     */
    String movie_code, movie_name_en;
    /**
     * Passed through unchanged to the mkv player in openPlayerMkv.
     */
    String available_res;
    TextView txtMovieTitle;
    TextView txtDesc;
    TextView txtCast;
    TextView txtDirector;
    TextView txtAudio;
    TextView txtSubs;
    TextView txtImdb;
    TextView txtMovDet;
    Button btnPlay;
    Button btnFav;
    Button btnTrailer;
    Button btnInfo;
    ImageView imgThumb;
    ImageView imgBg;
    /**
     * Local mirror of the server's favourite flag. It is set by loadMovieFavStatus, flipped by
     * setFav after each request, and read by btnFavClick to choose between "add" and "rem".
     */
    Boolean movie_is_fav = false;
    String movie_audio;
    String movie_subtitles;
    Button btnClosePopup;
    String movie_youtubeid;
    LinearLayout infoPopup;
    GridView gridView;
    /**
     * Raw string from the extras. "0" hides the progress bar; any other value must parse as an int
     * when the runtime is not "NA".
     */
    String lastpos;
    SeekBar barProgress;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the font library can apply its font settings to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default font asset and the attribute that lets a view name its own font.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/6635_sukhumvitset_medium_webfont.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // Window features must be requested before setContentView, so this has to come before the
        // layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_movie_details);

        // Every view lookup must follow setContentView, or findViewById returns null.
        imgThumb = (ImageView) findViewById(R.id.imgThumb);
        imgBg = (ImageView) findViewById(R.id.imgBg);
        txtMovieTitle = (TextView) findViewById(R.id.txtMovieTitle);
        txtImdb = (TextView) findViewById(R.id.txtImdb);
        txtMovDet = (TextView) findViewById(R.id.txtMovDet);
        txtDirector = (TextView) findViewById(R.id.txtDirector);
        txtCast = (TextView) findViewById(R.id.txtCast);
        txtDesc = (TextView) findViewById(R.id.txtDesc);
        txtAudio = (TextView) findViewById(R.id.txtAudio);
        txtSubs = (TextView) findViewById(R.id.txtSubs);
        btnPlay = (Button) findViewById(R.id.btnPlay);
        btnFav = (Button) findViewById(R.id.btnFav);
        btnTrailer = (Button) findViewById(R.id.btnTrailer);
        btnInfo = (Button) findViewById(R.id.btnInfo);
        btnClosePopup = (Button) findViewById(R.id.btnClosePopup);
        infoPopup = (LinearLayout) findViewById(R.id.infoPopup);
        gridView = (GridView) findViewById(R.id.gridView);
        barProgress = (SeekBar) findViewById(R.id.barProgress);

        // Focus decides each button's look, because D-pad navigation gives no touch feedback: a
        // focused button gets a solid red background at full opacity, and an unfocused one goes
        // back to the dark background at 60% opacity. The same pattern is repeated for the four
        // buttons below.
        btnPlay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    btnPlay.setBackgroundColor(Color.parseColor("#d11602"));
                    btnPlay.setAlpha(1f);
                } else  {
                    btnPlay.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    btnPlay.setAlpha(0.6f);
                }
            }
        });

        btnFav.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    btnFav.setBackgroundColor(Color.parseColor("#d11602"));
                    btnFav.setAlpha(1f);
                } else  {
                    btnFav.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    btnFav.setAlpha(0.6f);
                }
            }
        });

        btnTrailer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    btnTrailer.setBackgroundColor(Color.parseColor("#d11602"));
                    btnTrailer.setAlpha(1f);
                } else  {
                    btnTrailer.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    btnTrailer.setAlpha(0.6f);
                }
            }
        });

        btnInfo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    btnInfo.setBackgroundColor(Color.parseColor("#d11602"));
                    btnInfo.setAlpha(1f);
                } else  {
                    btnInfo.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    btnInfo.setAlpha(0.6f);
                }
            }
        });

        btnClosePopup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    btnClosePopup.setBackgroundColor(Color.parseColor("#d11602"));
                    btnClosePopup.setAlpha(1f);
                } else  {
                    btnClosePopup.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    btnClosePopup.setAlpha(0.6f);
                }
            }
        });

        // Reads movie_youtubeid with no default, so the launching Intent must carry this extra. In
        // xxx mode the favourite and trailer buttons are removed from the layout with GONE.
        if(getIntent().getExtras().getString("movie_youtubeid").equals("xxx")) {
            btnFav.setVisibility(View.GONE);
            btnTrailer.setVisibility(View.GONE);
        } else {
            btnFav.setVisibility(View.VISIBLE);
            btnTrailer.setVisibility(View.VISIBLE);
        }

        // Play starts with focus. The grid load focuses it again once the adapter is set.
        btnPlay.requestFocus();
        // Must run first: it sets movie_code and the other fields that later URLs and click
        // handlers read, and it starts the favourite lookup.
        loadMovieData();
        // "rel" is the category id sent to the server for the related-titles grid.
        loadMoviesFromCat("rel");
    }

    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from a player. A session string shorter than
        // 3 characters counts as no session and opens ErrorActivity, but this activity is not
        // finished.
        if(HomeActivity.userSession.length() < 3){
            Intent mainIntent = new Intent(MovieDetails.this, ErrorActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
        }
    }

    /**
     * Lets focus move into the grid only on demand. DOWN gives the grid its highlight selector and
     * makes it focusable. UP, only while the grid holds focus, clears the selector and
     * focusability so focus goes back to the buttons. The changes are made before super.onKeyDown,
     * so the focus search that follows sees them, and every key still reaches super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            gridView.setSelector (R.drawable.vod_hilight);
            gridView.setFocusable(true);
            handled = super.onKeyDown(keyCode, event);
        } else if(keyCode == KeyEvent.KEYCODE_DPAD_UP && gridView.hasFocus()) {
            gridView.setSelector (new ColorDrawable(Color.TRANSPARENT));
            gridView.setFocusable(false);
            handled = super.onKeyDown(keyCode, event);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    // fav status stuff
    private void loadMovieFavStatus(){
        // One-element array used as a mutable holder. The anonymous task can only capture
        // effectively final locals, and the value written in doInBackground is read in
        // onPostExecute.
        final String[] isfav = new String[1];
        // Runs on the thread-pool executor, so this lookup does not wait behind the grid load,
        // which also uses the pool.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                XMLParser parser = new XMLParser();
                // The request carries movie_code and the session. The URL that is logged leaves
                // out the session part.
                String xml = parser.getXmlFromUrl(HomeActivity.apiEntryPoint + "user/fav/get/vod/?movie_code=" + movie_code + "&user_loggedsession=" + HomeActivity.userSession); // getting XML from URL
                Log.e("XMLURL", HomeActivity.apiEntryPoint + "user/fav/get/vod/?movie_code=" + movie_code);
                Log.e("XML", xml);
                Document doc = null;
                // A DOMException is swallowed, leaving doc null. isfav then stays null and the
                // movie is shown as not a favourite.
                try{
                    doc = parser.getDomElement(xml); // getting DOM element
                } catch (DOMException e) {

                }

                if(doc != null) {
                    NodeList nl = doc.getElementsByTagName("movie");
                    // If the answer holds several movie elements, the last one's isfav wins.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        isfav[0] = parser.getValue(e, "isfav");

                    }
                }

                return null;
            }
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                // "0", or no answer, means not a favourite. Any other value is shown as a favourite.
                if(isfav[0] == null || isfav[0].equals("0")){
                    movie_is_fav = false;

                    btnFav.setText(getResources().getString(R.string.addfav));
                } else {
                    movie_is_fav = true;
                    btnFav.setText(getResources().getString(R.string.remfav));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MovieDetails.this);
    }

    // thumbs stuff
    private void loadMoviesFromCat(final String category_id){
        // Filled in doInBackground and read only in onPostExecute. AsyncTask makes the background
        // writes visible to the UI thread. If the request or parse fails, the list stays empty and
        // the grid shows nothing.
        final ArrayList<HashMap<String, String>> vod_array = new ArrayList<HashMap<String, String>>();
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                XMLParser parser = new XMLParser();
                String xml;
                // In xxx mode the grid comes from the xxx category path instead of the vod one.
                // The language and session are sent in both cases.
                if(getIntent().getExtras().getString("movie_youtubeid").equals("xxx")){
                    xml = parser.getXmlFromUrl(HomeActivity.apiEntryPoint + "xxx/get/cat/?lang=" + HomeActivity.userLang + "&catid=" + category_id + "&user_loggedsession=" + HomeActivity.userSession); // getting XML from URL
                    Log.e("XMLURL", HomeActivity.apiEntryPoint + "vod/get/cat/?lang=" + HomeActivity.userLang + "&catid=" + category_id);
                    Log.e("XML", xml);
                } else {
                    xml = parser.getXmlFromUrl(HomeActivity.apiEntryPoint + "vod/get/cat/?lang=" + HomeActivity.userLang + "&catid=" + category_id + "&user_loggedsession=" + HomeActivity.userSession); // getting XML from URL
                    Log.e("XMLURL", HomeActivity.apiEntryPoint + "vod/get/cat/?lang=" + HomeActivity.userLang + "&catid=" + category_id);
                    Log.e("XML", xml);
                }
                Document doc = null;
                try{
                    doc = parser.getDomElement(xml); // getting DOM element
                } catch (DOMException e) {

                }

                if(doc != null) {
                    NodeList nl = doc.getElementsByTagName("movie");
                    for (int i = 0; i < nl.getLength(); i++) {
                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element e = (Element) nl.item(i);

                        map.put("movie_code", parser.getValue(e, "movie_code"));
                        map.put("movie_name_en", parser.getValue(e, "movie_name_en"));
                        // In xxx mode each grid item is tagged "xxx". openMovieDetails passes this
                        // on, so a related title opened from here stays in xxx mode.
                        if(getIntent().getExtras().getString("movie_youtubeid").equals("xxx")){
                            map.put("movie_youtubeid", "xxx");
                        } else {
                            map.put("movie_youtubeid", parser.getValue(e, "movie_youtubeid"));
                        }
                        map.put("movie_director", parser.getValue(e, "movie_director"));
                        map.put("movie_actors", parser.getValue(e, "movie_actors"));
                        map.put("movie_year", parser.getValue(e, "movie_year"));
                        map.put("movie_studio", parser.getValue(e, "movie_studio"));
                        map.put("movie_runtime", parser.getValue(e, "movie_runtime"));
                        map.put("movie_rating", parser.getValue(e, "movie_rating"));
                        map.put("movie_imdbrating", parser.getValue(e, "movie_imdbrating"));
                        map.put("available_res", parser.getValue(e, "available_res"));
                        map.put("movie_description", parser.getValue(e, "movie_description"));
                        map.put("movie_audio", parser.getValue(e, "movie_audio"));
                        map.put("movie_subtitles", parser.getValue(e, "movie_subtitles"));
                        map.put("lastpos", parser.getValue(e, "lastpos"));
                        map.put("has_mkv", parser.getValue(e, "has_mkv"));
                        map.put("tag1", parser.getValue(e, "tag1"));
                        // One map per movie element. Its keys become the extras read by
                        // loadMovieData once an item is opened.
                        vod_array.add(map);

                    }
                }

                return null;
            }
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                // The grid stays unfocusable until DPAD_DOWN in onKeyDown enables it, which keeps
                // D-pad focus on the buttons at first.
                gridView.setFocusable(false);
                AdapterMovThumbs adapter = new AdapterMovThumbs(MovieDetails.this, vod_array);
                gridView.setAdapter(adapter);

                // gridview item click
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // position indexes vod_array directly, which holds because the adapter is
                    // built from that same list in the same order.
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        openMovieDetails(vod_array.get(position).get("movie_code"), vod_array.get(position).get("movie_name_en"), vod_array.get(position).get("movie_youtubeid"), vod_array.get(position).get("movie_director"), vod_array.get(position).get("movie_actors"), vod_array.get(position).get("movie_year"), vod_array.get(position).get("movie_studio"), vod_array.get(position).get("movie_runtime"), vod_array.get(position).get("movie_rating"), vod_array.get(position).get("movie_imdbrating"), vod_array.get(position).get("available_res"), vod_array.get(position).get("movie_description"), vod_array.get(position).get("movie_audio"), vod_array.get(position).get("movie_subtitles"), vod_array.get(position).get("lastpos"), vod_array.get(position).get("has_mkv") );
                    }
                });
                gridView.setNumColumns(5);
                // Focus goes back to Play once the grid exists, so setting the adapter does not
                // leave focus in the grid.
                btnPlay.requestFocus();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MovieDetails.this);

    }

    /**
     * Opens a fresh copy of this activity for the chosen item, with its fields as extras, then
     * finishes the current one. Moving from title to title therefore replaces this screen rather
     * than stacking it. Extras not listed here, such as is_serie, are not carried over.
     */
    private void openMovieDetails(String movie_code, String movie_name_en, String movie_youtubeid, String movie_director, String movie_actors, String movie_year, String movie_studio, String movie_runtime, String movie_rating, String movie_imdbrating, String available_res, String movie_description, String movie_audio, String movie_subtitles, String lastpos, String has_mkv){
        Intent intent = new Intent(MovieDetails.this, MovieDetails.class);
        intent.putExtra("movie_code", movie_code);
        intent.putExtra("movie_name_en", movie_name_en);
        intent.putExtra("movie_youtubeid", movie_youtubeid);
        intent.putExtra("movie_director", movie_director);
        intent.putExtra("movie_actors", movie_actors);
        intent.putExtra("movie_year", movie_year);
        intent.putExtra("movie_studio", movie_studio);
        intent.putExtra("movie_runtime", movie_runtime);
        intent.putExtra("movie_rating", movie_rating);
        intent.putExtra("movie_imdbrating", movie_imdbrating);
        intent.putExtra("available_res", available_res);
        intent.putExtra("movie_description", movie_description);
        intent.putExtra("movie_audio", movie_audio);
        intent.putExtra("movie_subtitles", movie_subtitles);
        intent.putExtra("lastpos", lastpos);
        intent.putExtra("has_mkv", has_mkv);
        startActivity(intent);
        finish();
    }

    /**
     * Each extra falls back to "na" when missing. The exception is the earlier read of
     * movie_youtubeid in onCreate, which has no default.
     */
    private void loadMovieData(){

        movie_code = getIntent().getExtras().getString("movie_code", "na");
        movie_name_en = getIntent().getExtras().getString("movie_name_en", "na");
        movie_youtubeid = getIntent().getExtras().getString("movie_youtubeid", "na");
        String movie_director = getIntent().getExtras().getString("movie_director", "na");
        String movie_actors = getIntent().getExtras().getString("movie_actors", "na");
        String movie_year = getIntent().getExtras().getString("movie_year", "na");
        String movie_studio = getIntent().getExtras().getString("movie_studio", "na");
        String movie_runtime = getIntent().getExtras().getString("movie_runtime", "na");
        String movie_rating = getIntent().getExtras().getString("movie_rating", "na");
        String movie_imdbrating = getIntent().getExtras().getString("movie_imdbrating", "na");
        available_res = getIntent().getExtras().getString("available_res", "na");
        String movie_description = getIntent().getExtras().getString("movie_description", "na");
        movie_audio = getIntent().getExtras().getString("movie_audio", "na");
        movie_subtitles = getIntent().getExtras().getString("movie_subtitles", "na");
        lastpos = getIntent().getExtras().getString("lastpos", "na");

        imageLoader = new ImageLoader(this);

        // Thumbnail path is the image base plus "vod/thumbs/" or "xxx/thumbs/", then movie_code
        // and ".jpg". For movie_code "123" outside xxx mode: kimageEntryPoint +
        // "vod/thumbs/123.jpg".
        if(getIntent().getExtras().getString("movie_youtubeid").equals("xxx")){
            imageLoader.DisplayImage(HomeActivity.kimageEntryPoint + "xxx/thumbs/" + movie_code + ".jpg", imgThumb);
        } else {
            imageLoader.DisplayImage(HomeActivity.kimageEntryPoint + "vod/thumbs/" + movie_code + ".jpg", imgThumb);
        }

        if(getIntent().getExtras().getString("movie_youtubeid").equals("xxx")){
            // In xxx mode every movie shares one default background. Otherwise each movie's
            // background is looked up by its code.
            imageLoader.DisplayImage(HomeActivity.kimageEntryPoint + "xxx/bgs/default.jpg", imgBg);
        } else {
            imageLoader.DisplayImage(HomeActivity.kimageEntryPoint + "vod/bgs/" + movie_code + ".jpg", imgBg);
        }

        txtMovieTitle.setText(movie_name_en);
        txtImdb.setText(movie_imdbrating);
        // Joins four fields with " / ", for example "2010 / Studio / 120 / PG". Missing fields
        // show as "na".
        txtMovDet.setText(movie_year + " / " + movie_studio + " / " + movie_runtime + " / " + movie_rating);
        txtDirector.setText(movie_director);
        txtCast.setText(movie_actors);
        txtDesc.setText(movie_description);
        txtAudio.setText(movie_audio);
        txtSubs.setText(movie_subtitles);

        // The bar is hidden when the runtime is "NA" or there is no saved position ("0").
        // Otherwise both strings must hold integers.
        if(movie_runtime.equals("NA") || lastpos.equals("0")){
            barProgress.setVisibility(View.GONE);
        } else {
            barProgress.setVisibility(View.VISIBLE);

            // runtime is in minutes, lastpos in milliseconds
            int total = Integer.parseInt(movie_runtime) * 60 * 1000;
            int pp = Integer.parseInt(lastpos);
            // Example: runtime "120" gives a max of 120*60*1000 = 7,200,000, and lastpos "3600000"
            // fills the bar halfway.
            barProgress.setMax(total);
            barProgress.setProgress(pp);
            Log.e("progress", String.valueOf(pp) +"/" + String.valueOf(total));
        }

        // Started last, after movie_code has been set, because the favourite URL includes it.
        loadMovieFavStatus();
    }

    /**
     * The global extplayer flag picks the external player, which asks the server for a URL with
     * resolution "auto". Otherwise a has_mkv of "1" opens the mkv player and any other value opens
     * the mp4 one. has_mkv is read with no default.
     */
    public void vodPlayClick(View view) {
        if(HomeActivity.extplayer){
            // MXPlayer stuff
            prepareMxPlayer(movie_code, "auto", movie_name_en, getIntent().getExtras().getString("has_mkv"));
        } else {
            if(getIntent().getExtras().getString("has_mkv").equals("1")){
                openPlayerMkv();
            } else {
                openPlayerMp4();
            }
        }
    }

    /**
     * Sends the movie's code, name, audio, subtitle and resolution strings. is_xxx is only added
     * in xxx mode, so in any other mode the extra is absent.
     */
    private void openPlayerMkv(){
        Intent intent = new Intent(MovieDetails.this, VodPlayer.class);
        if(getIntent().getExtras().getString("movie_youtubeid").equals("xxx")){
            intent.putExtra("is_xxx", true);
        }
        intent.putExtra("movie_code", movie_code);
        intent.putExtra("movie_name_en", movie_name_en);
        intent.putExtra("movie_audio", movie_audio);
        intent.putExtra("movie_subtitles", movie_subtitles);
        intent.putExtra("available_res", available_res);
        startActivity(intent);
    }

    /**
     * This player is told the content type "vod", with the server, season and episode fixed at
     * "0".
     */
    private void openPlayerMp4(){
        Intent i = new Intent(getApplicationContext(), VodPlayer2.class);
        i.putExtra("TYPE", "vod");
        i.putExtra("CODE", movie_code);
        i.putExtra("SERVER", "0");
        i.putExtra("SEASON", "0");
        i.putExtra("EPISODE", "0");
        if(getIntent().getExtras().getString("movie_youtubeid").equals("xxx")){
            i.putExtra("is_xxx", true);
        }
        startActivity(i);
    }

    // mxplayer stuff
    private void prepareMxPlayer(String mcode, String mres, String mtitle, String has_mkv){

        // Holders written in doInBackground and read in onPostExecute. lastpos starts as "" so
        // that the empty check below holds when the answer has no movie element.
        final String[] clear_url = {""};
        final String[] lastpos = {""};

        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] params) {

                String url;
                XMLParser parser = new XMLParser();

                // A series URL is built when the is_serie extra is true. The xxx check that
                // follows replaces either URL, so xxx mode always takes precedence.
                if(getIntent().getExtras().getBoolean("is_serie", false)){
                    url = HomeActivity.apiEntryPoint + "series/playmx/?has_mkv=" + has_mkv + "&serie_code=" + mcode + "&serie_season=" + getIntent().getExtras().getString("serie_season", "na") + "&serie_episode=" + getIntent().getExtras().getString("serie_episode", "na") + "&res=" + mres;
                } else {
                    url = HomeActivity.apiEntryPoint + "vod/playmx/?has_mkv=" + has_mkv + "&movie_code=" + mcode + "&res=" + mres;
                }
                if(getIntent().getExtras().getString("movie_youtubeid").equals("xxx")){
                    url = HomeActivity.apiEntryPoint + "xxx/playmx/?has_mkv=" + has_mkv + "&movie_code=" + mcode + "&res=" + mres;
                }
                // The session is appended only to the request. The logged URL leaves it out.
                String xml = parser.getXmlFromUrl(url + "&user_loggedsession=" + HomeActivity.userSession); // getting XML from URL
                Log.e("xmlurl", url);
                Log.e("XML", xml);

                Document doc = null;
                try{
                    doc = parser.getDomElement(xml); // getting DOM element
                } catch (DOMException e) {

                }

                if(doc != null) {
                    NodeList nl = doc.getElementsByTagName("movie");
                    // If several movie elements come back, the last one's url and lastpos are
                    // used.
                    for (int i = 0; i < nl.getLength(); i++) {

                        Element e = (Element) nl.item(i);
                        clear_url[0] = parser.getValue(e, "url");
                        lastpos[0] = parser.getValue(e, "lastpos");
                    }
                }

                return null;
            }
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                Log.e("url", clear_url[0]);

                String surl = clear_url[0];
                // no lastpos in the answer starts from the beginning
                int intlastpos = lastpos[0].isEmpty() ? 0 : Integer.valueOf(lastpos[0]);

                // Runs on the UI thread, because it starts an activity.
                mxPlayer(surl, mtitle, intlastpos);
            }
        }.execute();

    }

    /**
     * Uses the external player only when one of its two packages is installed, and prefers the pro
     * one. The URL goes in as the Intent data, aimed at an explicit package and activity class.
     * return_result asks the player to send a result back, which onActivityResult turns into a
     * position report. When neither package is installed, a toast appears and the store page for
     * the free package opens.
     */
    public void mxPlayer(String url, String title, int lastpos) {
        if(appInstalledOrNot("com.mxtech.videoplayer.pro") || appInstalledOrNot("com.mxtech.videoplayer.ad")){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "*/mkv");
            // prefer the pro version, fall back to the free one
            if(!appInstalledOrNot("com.mxtech.videoplayer.pro"))
            {
                intent.setPackage("com.mxtech.videoplayer.ad");
                intent.setClassName("com.mxtech.videoplayer.ad" , "com.mxtech.videoplayer.ad.ActivityScreen");
            } else {
                intent.setPackage("com.mxtech.videoplayer.pro");
                intent.setClassName("com.mxtech.videoplayer.pro" , "com.mxtech.videoplayer.ActivityScreen");
            }

            intent.putExtra("secure_uri", true);
            intent.putExtra("decode_mode",2);
            intent.putExtra("title", title);
            // lastpos is the position from the playmx answer, or 0 when that answer had none.
            intent.putExtra("position", lastpos);
            intent.putExtra("return_result",true);
            // Request code 0. onActivityResult does not check it, so any result that carries data
            // is reported.
            startActivityForResult(intent, 0);
        } else {
            Toast.makeText(getApplicationContext(), "Please install MX Player", Toast.LENGTH_SHORT).show();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
            startActivity(browserIntent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data){
        // when user is back from third party player call listener
        // position field contains the position when user left; a player that returns no result
        // reports nothing
        if (data == null) {
            return;
        }
        // The position defaults to 0 when the player's result lacks it, and is sent to the server
        // as a decimal string.
        int lastposition = data.getIntExtra("position",0);
        callListener(String.valueOf(lastposition));
    }

    /**
     * This reports the stop position to the server. In xxx mode it goes to the xxx listener.
     * For a series, a second report also goes to the series listener with the season and episode.
     */
    private void callListener(final String movie_lastposition) {
        // Sends the stop position to the vod listener, or to the xxx listener in xxx mode, using
        // movie_code. For a series, a second request goes to the series listener with the season
        // and episode extras. The answers are only logged, and onPostExecute does nothing.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                String url;

                XMLParser parser = new XMLParser();
                if(getIntent().getExtras().getBoolean("is_serie", false)){
                    url = HomeActivity.apiEntryPoint + "vod/listener/?movie_code=" + movie_code + "&movie_lastposition=" + movie_lastposition + "&user_loggedsession=" + HomeActivity.userSession;
                } else {
                    url = HomeActivity.apiEntryPoint + "vod/listener/?movie_code=" + movie_code + "&movie_lastposition=" + movie_lastposition + "&user_loggedsession=" + HomeActivity.userSession;
                }

                String xml;
                // The xxx check comes after the series check, so in xxx mode it replaces whichever
                // URL was built above.
                if(getIntent().getExtras().getString("movie_youtubeid").equals("xxx")){
                    url = HomeActivity.apiEntryPoint + "xxx/listener/?movie_code=" + movie_code + "&movie_lastposition=" + movie_lastposition + "&user_loggedsession=" + HomeActivity.userSession;
                }
                xml = parser.getXmlFromUrl(url); // getting XML from URL

                Log.e("XML", xml);


                if(getIntent().getExtras().getBoolean("is_serie", false)){
                    // movie_code is sent as serie_code. The season and episode fall back to "na"
                    // when the extras are missing.
                    String urlserie = HomeActivity.apiEntryPoint + "series/listener/?serie_code=" + movie_code + "&serie_season=" + getIntent().getExtras().getString("serie_season", "na") + "&serie_episode=" + getIntent().getExtras().getString("serie_episode", "na") + "&episode_lastposition=" + movie_lastposition;
                    String xmlserie = new XMLParser().getXmlFromUrl(urlserie + "&user_loggedsession=" + HomeActivity.userSession); // getting XML from URL
                    Log.e("urllistenerserie", urlserie);
                    Log.e("xmlurllistenerserie", xmlserie);
                }
                return null;
            }
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

            }
        }.execute();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed. That
     * exception is the only way this returns false.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public void btnInfoClick(View view) {
        toggleInfoPopup();
    }

    /**
     * Focus follows the popup: when it opens, focus moves to its close button, and when it closes,
     * focus goes back to Info. The D-pad therefore always lands on a visible control.
     */
    private void toggleInfoPopup(){
        if(infoPopup.getVisibility() == View.GONE){
            infoPopup.setVisibility(View.VISIBLE);
            btnClosePopup.requestFocus();
        } else {
            infoPopup.setVisibility(View.GONE);
            btnInfo.requestFocus();
        }
    }

    public void btnClosePopupClick(View view) {
        toggleInfoPopup();
    }

    public void btnTrailerClick(View view) {
        Intent intent = new Intent(MovieDetails.this, TrailerActivity.class);
        // Passes the same movie_youtubeid the screen was opened with.
        intent.putExtra("movie_youtubeid", movie_youtubeid);
        startActivity(intent);
    }

    public void btnFavClick(View view) {
        // movie_is_fav starts false, as the button's first label says, until the fav status request
        // has completed.
        if(movie_is_fav){
            setFav("rem");
        } else {
            setFav("add");
        }
    }

    /**
     * The server's answer is not read. Once the request finishes, onPostExecute flips movie_is_fav
     * and the button label whatever the outcome.
     */
    private void setFav(final String action){
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                XMLParser parser = new XMLParser();
                parser.getXmlFromUrl(HomeActivity.apiEntryPoint + "user/fav/set/vod/?movie_code=" + movie_code + "&mode=" + action + "&user_loggedsession=" + HomeActivity.userSession); // getting XML from URL
                return null;
            }
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                if(movie_is_fav){
                    movie_is_fav = false;
                    btnFav.setText(getResources().getString(R.string.addfav));
                } else {
                    movie_is_fav = true;
                    btnFav.setText(getResources().getString(R.string.remfav));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MovieDetails.this);
    }

}
