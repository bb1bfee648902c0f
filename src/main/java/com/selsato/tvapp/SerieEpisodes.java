/*
 * Shows one season of a series: a header thumbnail, background image and title built from the
 * intent extras, a grid of that season's episodes fetched from the API, and a one-row strip of the
 * series' other seasons. loadSerieData must run first, because both loaders read the fields it
 * fills. Picking a season restarts this activity on that season. Picking an episode opens one of
 * two in-app players, or, when HomeActivity.extplayer is set, asks the API for a playback URL and
 * hands it to an external player app. When that app returns a result, the watch position is posted
 * back to the API.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class SerieEpisodes extends Activity {
    GridView gridView;
    GridView gridViewEp;
    /**
     * serie_code, serie_name, serie_seasons and selected_season come from the intent extras in
     * loadSerieData, and each falls back to "na" when its extra is missing.
     */
    String serie_code;

    /**
     * Index of the episode last clicked. It is reapplied with setSelection each time the episode
     * grid is rebuilt, so after a reload in onResume focus returns to that episode.
     */
    int lastepselected = 0;

    String serie_name;
    String serie_seasons;
    String selected_season;
    ImageView imgThumb;
    ImageView imgBg;
    TextView txtMovieTitle;
    TextView textView14;

    TextView textView16;
    HorizontalScrollView scrollView;
    public ImageLoader imageLoader;

    /**
     * serieCode, season and episode are set only on the external-player path of playEpisode.
     * onActivityResult reads them to say which episode the reported position belongs to.
     */
    String serieCode;
    String season;
    String episode;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply font-path attributes to the views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the process-wide default font before setContentView, so the views inflated there
        // pick it up.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/6635_sukhumvitset_medium_webfont.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        // The window feature must be requested before setContentView, or Android throws when it
        // adds the content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_serie_episodes);
        gridViewEp = (GridView)findViewById(R.id.gridViewEp);
        gridView = (GridView)findViewById(R.id.gridView);
        scrollView = (HorizontalScrollView)findViewById(R.id.scrollView);

        imgThumb = (ImageView)findViewById(R.id.imgThumb);
        imgBg = (ImageView)findViewById(R.id.imgBg);
        txtMovieTitle = (TextView)findViewById(R.id.txtMovieTitle);
        textView14 = (TextView)findViewById(R.id.textView14);
        textView16 = (TextView)findViewById(R.id.textView16);


        // loadSerieData runs synchronously and fills serie_code, serie_seasons and
        // selected_season. loadSeasonEpisodes only starts a background task, so the episode grid
        // fills later, while the season strip is built at once.
        loadSerieData();
        loadSeasonEpisodes();
        loadSeriesSeasons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A session string shorter than 3 characters counts as no session. ErrorActivity is
        // started, and this activity is not finished.
        if(HomeActivity.userSession.length() < 3)
        {
            Intent intent = new Intent(SerieEpisodes.this, ErrorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else
        {
            // This runs on every resume, including the first one right after onCreate. Returning
            // from a player therefore refetches the episodes, with fresh data such as
            // episode_lastposition.
            loadSeasonEpisodes();
        }
    }

    private void loadSeasonEpisodes() {
        // The list is filled on the background thread in doInBackground and read only in
        // onPostExecute. AsyncTask runs onPostExecute after doInBackground returns, so the UI
        // thread sees the finished list. Each map holds one episode's fields as strings, plus the
        // series code and season copied from the activity.
        final ArrayList<HashMap<String, String>> episodeItems = new ArrayList<HashMap<String, String>>();
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                XMLParser parser = new XMLParser();
                String xmlurl = HomeActivity.apiEntryPoint +
                        "series/get/episodes/?" +
                        "serie_code=" + serie_code + "&" +
                        "season=" + selected_season + "&" +
                        "user_loggedsession=" + HomeActivity.userSession;
                String xml = parser.getXmlFromUrl(xmlurl);
                Log.e("XML",xml);
                Document doc = null;
                // A DOMException is swallowed and leaves doc null, so the grid is shown empty.
                try {
                    doc = parser.getDomElement(xml);
                } catch (DOMException e) {

                }
                if(doc != null)
                {
                    // Each <episode> element becomes one map, in document order, so a grid
                    // position equals an index into episodeItems.
                    NodeList nl = doc.getElementsByTagName("episode");
                    for(int i=0; i<nl.getLength(); i++)
                    {
                        HashMap<String, String> map = new HashMap<String, String>();
                        Element itemNode = (Element)nl.item(i);
                        map.put("serie_code", serie_code);
                        map.put("selected_season", selected_season);
                        map.put("ep_id", parser.getValue(itemNode, "ep_id"));
                        map.put("ep_number", parser.getValue(itemNode, "ep_number"));
                        map.put("ep_title", parser.getValue(itemNode, "ep_title"));
                        map.put("ep_subtitles", parser.getValue(itemNode, "ep_subtitles"));
                        map.put("ep_audios", parser.getValue(itemNode, "ep_audios"));
                        map.put("available_res", parser.getValue(itemNode, "available_res"));
                        map.put("episode_lastposition", parser.getValue(itemNode, "episode_lastposition"));
                        map.put("ep_duration", parser.getValue(itemNode, "ep_duration"));
                        map.put("has_mkv", parser.getValue(itemNode, "has_mkv"));
                        episodeItems.add(map);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // The audio and subtitle labels show the first episode's values only. With no
                // episodes they keep their previous text.
                if (!episodeItems.isEmpty()) {
                    textView14.setText(episodeItems.get(0).get("ep_audios"));
                    textView16.setText(episodeItems.get(0).get("ep_subtitles"));
                }
                // Each load installs a new adapter and click listener, and these replace the ones
                // from the previous load.
                AdapterEpisodesThumb adapterEpisodesThumb = new AdapterEpisodesThumb(getApplicationContext(), episodeItems);
                gridViewEp.setAdapter(adapterEpisodesThumb);
                gridViewEp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        lastepselected = i;
                        // The series name and season come from the intent extras. Every other
                        // argument comes from the clicked episode's map.
                        playEpisode(episodeItems.get(i).get("serie_code"),
                                getIntent().getExtras().getString("serie_name", "na"),
                                episodeItems.get(i).get("ep_audios"),
                                episodeItems.get(i).get("ep_subtitles"),
                                episodeItems.get(i).get("available_res"),
                                getIntent().getExtras().getString("selected_season", "na"),
                                episodeItems.get(i).get("ep_number"),
                                episodeItems.get(i).get("has_mkv")
                            );
                    }
                });
                // onKeyDown computes rows with this same count of 4.
                gridViewEp.setNumColumns(4);
                gridViewEp.setSelection(lastepselected);
            }
        }.execute();
    }

    /**
     * Requires the starting intent to carry extras, because getExtras() is dereferenced directly.
     * For example, code "ab" and season "2" give a thumbnail URL ending in
     * series/thumbs/ab/S2/thumb.jpg and the title "<name> / Season 2".
     */
    private void loadSerieData() {
        serie_code = getIntent().getExtras().getString("serie_code", "na");
        serie_name = getIntent().getExtras().getString("serie_name", "na");
        serie_seasons = getIntent().getExtras().getString("serie_seasons", "na");
        selected_season = getIntent().getExtras().getString("selected_season", "na");
        imageLoader = new ImageLoader(SerieEpisodes.this);
        String urlThumb = HomeActivity.kimageEntryPoint + "series/thumbs/" + serie_code + "/S" + selected_season + "/thumb.jpg";
        imageLoader.DisplayImage(urlThumb, imgThumb);

        String urlBg = HomeActivity.kimageEntryPoint + "series/thumbs/" + serie_code + "/bg.jpg";
        imageLoader.DisplayImage(urlBg, imgBg);

        txtMovieTitle.setText(serie_name + " / Season " + selected_season);
    }

    /**
     * Builds the strip of the other seasons. For example, serie_seasons "4" with selected_season
     * "2" yields items for seasons 1, 3 and 4. Both values must parse as ints, or Integer.parseInt
     * throws NumberFormatException, which happens with the "na" default.
     */
    private void loadSeriesSeasons() {
        final ArrayList<HashMap<String, String>> seasonItems = new ArrayList<HashMap<String, String>>();
        int seriesCount = Integer.parseInt(serie_seasons);
        for(int i=1; i <=seriesCount; i++)
        {
            // The empty branch skips the season already on screen.
            if(i == Integer.parseInt(selected_season))
            {
            }
            else
            {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("serie_code", serie_code);
                map.put("serie_season", String.valueOf(i));
                seasonItems.add(map);
            }
        }

        AdapterSeasonsThumbs adapterSeasonsThumbs = new AdapterSeasonsThumbs(getApplicationContext(), seasonItems);
        gridView.setAdapter(adapterSeasonsThumbs);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes seasonItems, which has the current season removed, so a position is
                // not a season number. In the example above, position 1 opens season 3.
                openEpisodes(seasonItems.get(i).get("serie_season"));
            }

        });
        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
                // Past the fifth item the strip is scrolled so the selection stays in view, at 170
                // px per cell. Position 6 scrolls to x = 340.
                if(position > 4 )
                    scrollView.scrollTo( (position - 4) * 170 , 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The column count and width are sized from the total season count. With 4 seasons this
        // gives 4 columns and 680 px, enough to keep every item on one row.
        gridView.setNumColumns(seriesCount);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        params2.width = seriesCount * 170;
        gridView.setLayoutParams(params2);
        // 170 px matches the per-cell step used for the width above and for the scroll offset.
        gridView.setColumnWidth(170);
    }

    /**
     * Only DPAD down while the episode grid has focus is examined. Every other key goes to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if(gridViewEp.hasFocus())
            {
                int columnWidth = 4;
                long last = roundUp(gridViewEp.getAdapter().getCount(), columnWidth);

                // last is the row count and nextPositionRow is the 1-based row of the selected
                // item. With 10 episodes, last = 3. Position 9 gives row 3 > 2, the last row, so
                // with no other seasons the key is consumed and focus stays. Position 5 gives row
                // 2, so the default handling applies.
                long nextPositionRow = roundUp(gridViewEp.getSelectedItemPosition() + 1, columnWidth);
                // On the last row, only let focus move down when there are other seasons to show.
                if (nextPositionRow > last - 1) {
                    if(gridView.getAdapter().getCount() > 0)
                        return super.onKeyDown(keyCode, event);
                    else
                        return true;
                }
                else
                {
                    return super.onKeyDown(keyCode, event);
                }
            }
            else
            {
                return super.onKeyDown(keyCode, event);
            }

        }
        else{
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Ceiling division for a non-negative num and a positive divisor: roundUp(10, 4) = (10 + 3) /
     * 4 = 3.
     */
    public static long roundUp(long num, long divisor) {
        return (num + divisor - 1) / divisor;
    }

    /**
     * Starts a fresh instance with the same series extras and the chosen season, then finishes
     * this one, so Back does not return to the previous season.
     */
    private void openEpisodes(String serie_season) {
        Intent intent = new Intent(SerieEpisodes.this, SerieEpisodes.class);
        intent.putExtra("serie_code", serie_code);
        intent.putExtra("serie_name", serie_name);
        intent.putExtra("serie_seasons", serie_seasons);
        intent.putExtra("selected_season", serie_season);

        startActivity(intent);
        finish();
    }

    /**
     * Chooses between three players. The external app is used when HomeActivity.extplayer is set.
     * Otherwise has_mkv2 equal to "1" selects VodPlayer, and any other value selects VodPlayer2.
     */
    public void playEpisode(String serie_code, String serie_name, String ep_audios, String ep_subtitles, String available_res, String selected_season, String ep_number, String has_mkv2)
    {
        if(HomeActivity.extplayer) {
            serieCode = serie_code;
            season = selected_season;
            episode = ep_number;
            // The external path always requests resolution "auto" and ignores the audio, subtitle
            // and resolution values.
            prepareMxPlayer(serie_code, "auto", serie_name, selected_season, ep_number, has_mkv2);
        }
        else
        {
            if(has_mkv2.equals("1")){
                openPlayerMkv(serie_code, serie_name, ep_audios, ep_subtitles, available_res, selected_season, ep_number);
            }
            else
            {
                openPlayerMp4(serie_code, serie_name, ep_audios, ep_subtitles, available_res, selected_season, ep_number);
            }
        }
    }

    private void openPlayerMkv(String serie_code, String serie_name, String audios, String subtitles, String available_res, String season, String episode)
    {
        Intent intent = new Intent(SerieEpisodes.this, VodPlayer.class);
        intent.putExtra("is_serie", true);
        // this.serie_code is the activity field. It holds the same value as the parameter, because
        // each episode map copies that field.
        intent.putExtra("movie_code", this.serie_code);
        intent.putExtra("movie_name_en", serie_name);
        intent.putExtra("movie_audio", audios);
        intent.putExtra("movie_subtitles", subtitles);
        intent.putExtra("available_res", available_res);
        intent.putExtra("serie_season", season);
        intent.putExtra("serie_episode", episode);
        startActivity(intent);
    }

    private void openPlayerMp4(String serie_code, String serie_name, String audios, String subtitles, String available_res, String season, String episode)
    {
        // Only the code, a fixed server "0", the season and the episode are forwarded, under
        // upper-case keys. The name, audio, subtitle and resolution arguments are not passed.
        Intent intent = new Intent(getApplicationContext() , VodPlayer2.class);
        intent.putExtra("TYPE", "serie");
        intent.putExtra("CODE", serie_code);
        intent.putExtra("SERVER", "0");
        intent.putExtra("SEASON",season);
        intent.putExtra("EPISODE",episode);
        startActivity(intent);
    }

    private void prepareMxPlayer(final String mcode, final String mres, final String mtitle, final String mseason, final String mepisode, final String has_mkv)
    {
        // One-element arrays let the anonymous task write results: the array reference stays final
        // while doInBackground fills its slot and onPostExecute reads it. If several <movie>
        // elements arrive, the last one wins. With none, both stay "" and an empty URL is passed
        // on.
        final String[] clear_url = {""};
        final String[] lastpos = {""};
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                XMLParser parser = new XMLParser();
                String xmlurl = HomeActivity.apiEntryPoint +
                        "series/playmx/?" +
                        "has_mkv=" + has_mkv  + "&" +
                        "serie_code=" + mcode  + "&" +
                        "serie_season=" + mseason  + "&" +
                        "serie_episode=" + mepisode  + "&" +
                        "res=" + mres + "&" +
                        "user_loggedsession=" + HomeActivity.userSession;
                String xml = parser.getXmlFromUrl(xmlurl);
                Log.e("XML",xml);
                Document doc = null;
                try {
                    doc = parser.getDomElement(xml);
                } catch (DOMException e) {

                }
                if(doc != null)
                {
                    NodeList nl = doc.getElementsByTagName("movie");
                    for(int i=0; i<nl.getLength(); i++)
                    {
                        Element itemNode = (Element)nl.item(i);
                        clear_url[0] = parser.getValue(itemNode, "url");
                        lastpos[0] = parser.getValue(itemNode, "lastpos");
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                Log.e("url", clear_url[0]);
                String finalurl = clear_url[0];
                // lastpos must parse as an int here; none in the answer starts from the beginning.
                int finallastpos = lastpos[0].isEmpty() ? 0 : Integer.valueOf(lastpos[0]);
                mxPlayer(finalurl, mtitle, finallastpos);
            }
        }.execute();

    }

    /**
     * Prefers the paid package of the external player and falls back to the free one. If neither
     * is installed, a toast is shown and the store listing of the free package is opened, and no
     * playback starts.
     */
    public void mxPlayer(String url, String title, int lastpos) {
        if (!appInstalledOrNot("com.mxtech.videoplayer.pro") && !appInstalledOrNot("com.mxtech.videoplayer.ad")) {
            Toast.makeText(getApplicationContext(), "Please install MX Player",
                    Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
        } else {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "*/mkv");
            if (appInstalledOrNot("com.mxtech.videoplayer.pro")) {
                intent.setPackage("com.mxtech.videoplayer.pro");
                intent.setClassName("com.mxtech.videoplayer.pro",
                        "com.mxtech.videoplayer.ActivityScreen");
            } else {
                intent.setPackage("com.mxtech.videoplayer.ad");
                intent.setClassName("com.mxtech.videoplayer.ad",
                        "com.mxtech.videoplayer.ad.ActivityScreen");
            }

            // position seeks the start of playback. return_result asks the player to send a result
            // back, which is what triggers onActivityResult. Request code 0 is not checked there.
            intent.putExtra("secure_uri", true);
            intent.putExtra("decode_mode", 2);
            intent.putExtra("title", title);
            intent.putExtra("position", lastpos);
            intent.putExtra("return_result", true);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        // Neither requestCode nor resultCode is checked. The position defaults to 0 when the extra
        // is absent, and it is reported with the fields set in playEpisode. A player that returns
        // no result reports nothing.
        if (data == null) {
            return;
        }
        // The int position is turned into a string only to be placed in the query.
        String position = String.valueOf(data.getIntExtra("position", 0));
        callListener(position, serieCode, season, episode);

    }

    /**
     * Sends two GET requests in sequence, first to vod/listener/ with the series code as
     * movie_code, then to series/listener/ with the season and episode. The responses are only
     * logged and nothing comes back to the UI.
     */
    private void callListener(final String movie_lastposition, final String scode, final String sseason, final String sep)
    {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {

                XMLParser parser = new XMLParser();
                String xmlurl2 = HomeActivity.apiEntryPoint +
                        "vod/listener/?" +
                        "movie_code=" + scode  + "&" +
                        "movie_lastposition=" + movie_lastposition + "&" +
                        "user_loggedsession=" + HomeActivity.userSession;
                String xml2 = parser.getXmlFromUrl(xmlurl2);
                Log.e("XML",xml2);

                String xmlurl = HomeActivity.apiEntryPoint +
                        "series/listener/?" +
                        "serie_code=" + scode  + "&" +
                        "serie_season=" + sseason  + "&" +
                        "serie_episode=" + sep  + "&" +
                        "episode_lastposition=" + movie_lastposition + "&" +
                        "user_loggedsession=" + HomeActivity.userSession;
                String xml = new XMLParser().getXmlFromUrl(xmlurl);
                Log.e("xmlurllistenerserie",xml);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }
        }.execute();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, and that
     * exception alone decides the result. GET_ACTIVITIES only widens the info that is returned.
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
}
