/*
 * Shows a series' details from intent extras, a single scrolling row of season tiles, and a
 * favourite toggle. onCreate binds the views, gives the four buttons a focus highlight, then runs
 * loadSerieData before loadSeriesSeasons, which depends on the fields it fills. The favourite
 * state comes from an async API query and is flipped in movie_is_fav after each set request, and
 * that field decides what the favourite button sends next. Choosing a season opens SerieEpisodes
 * and Trailer opens TrailerActivity. onResume sends the user to ErrorActivity when the session
 * string is shorter than three characters.
 */
package com.selsato.tvapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SerieDetails extends Activity {

    ImageView imgThumb, imgBg;
    TextView txtMovieTitle, txtAudio, txtSubs, txtImdb, txtMovDet, txtDirector, txtCast, txtDesc;
    GridView gridView;
    HorizontalScrollView scrollView;
    LinearLayout infoPopup;

    /**
     * Kept as fields because loadSerieData reads them from the intent.
     */
    String serie_audio, serie_subtitles;

    Button btnFav, btnTrailer, btnInfo, btnClosePopup;

    /**
     * Holds the favourite button's current mode and starts as false until the first server answer
     * arrives.
     */
    Boolean movie_is_fav = false;

    /**
     * Filled by loadSerieData from the intent extras, each defaulting to "na" when missing.
     */
    String serie_code, serie_seasons, serie_name, serie_youtubeid, available_res;

    /**
     * Created in loadSerieData and used to load the thumbnail and background images.
     */
    public ImageLoader imageLoader;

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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_serie_details);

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

        btnFav = (Button) findViewById(R.id.btnFav);
        btnTrailer = (Button) findViewById(R.id.btnTrailer);
        btnInfo = (Button) findViewById(R.id.btnInfo);
        btnClosePopup = (Button) findViewById(R.id.btnClosePopup);

        infoPopup = (LinearLayout) findViewById(R.id.infoPopup);
        gridView = (GridView) findViewById(R.id.gridView);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);

        // Each of the four buttons uses the same rule: focused means red #d11602 at full opacity,
        // unfocused means the platform dark background at alpha 0.6.
        btnFav.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    btnFav.setBackgroundColor(Color.parseColor("#d11602"));
                    btnFav.setAlpha(1.0F);
                } else {
                    btnFav.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    btnFav.setAlpha(0.6F);
                }
            }
        });
        btnTrailer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    btnTrailer.setBackgroundColor(Color.parseColor("#d11602"));
                    btnTrailer.setAlpha(1.0F);
                } else {
                    btnTrailer.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    btnTrailer.setAlpha(0.6F);
                }
            }
        });
        btnInfo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    btnInfo.setBackgroundColor(Color.parseColor("#d11602"));
                    btnInfo.setAlpha(1.0F);
                } else {
                    btnInfo.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    btnInfo.setAlpha(0.6F);
                }
            }
        });
        btnClosePopup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    btnClosePopup.setBackgroundColor(Color.parseColor("#d11602"));
                    btnClosePopup.setAlpha(1.0F);
                } else {
                    btnClosePopup.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
                    btnClosePopup.setAlpha(0.6F);
                }
            }
        });
        // This order matters: loadSeriesSeasons parses serie_seasons, which is null until
        // loadSerieData sets it.
        loadSerieData();
        loadSeriesSeasons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This check runs on every return to the screen; a session shorter than 3 characters opens
        // ErrorActivity, but this activity is not finished.
        if (HomeActivity.userSession.length() < 3) {
            Intent intent = new Intent(this, ErrorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void loadSeriesSeasons() {
        final ArrayList<HashMap<String, String>> seasonItems = new ArrayList<HashMap<String, String>>();
        // serie_seasons must hold an integer, and the "na" default throws a NumberFormatException.
        // Example: "3" builds three maps with seasons "1", "2" and "3".
        final int serieSeasonInt = Integer.parseInt(serie_seasons);

        for (int i = 1; i <= serieSeasonInt; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("serie_code", serie_code);
            map.put("serie_season", String.valueOf(i));
            seasonItems.add(map);
        }
        AdapterSeasonsThumbs adapter = new AdapterSeasonsThumbs(getApplicationContext(), seasonItems);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes the same list the adapter was built from, so it maps
                // straight to a season number.
                String selSeason = seasonItems.get(position).get("serie_season");
                openEpisodes(selSeason);
            }
        });

        // Width is read only after layout, because getWidth returns 0 before the view is measured.
        imgBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once, so the sizing below runs only on the first
                // layout.
                imgBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Each season tile is one seventh of the background width; for example, 1400 px
                // gives 200 px tiles.
                final int mywidth = imgBg.getWidth() / 7;

                gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Positions 0 to 4 do not scroll. Example: with 200 px tiles, selecting
                        // position 6 scrolls to x = 200 × (6 − 4) = 400.
                        if (position > 4) {
                            int amount = mywidth * (position - 4);
                            scrollView.scrollTo(amount, 0);
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // Setting as many columns as seasons, and a width of count × tile width, puts all
                // seasons in one row inside the horizontal scroll view; 3 seasons at 200 px give
                // 600 px. The cast requires the grid's parent to be a LinearLayout.
                gridView.setNumColumns(serieSeasonInt);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
                layoutParams.width = serieSeasonInt * mywidth;
                gridView.setLayoutParams(layoutParams);
                gridView.setColumnWidth(mywidth);

            }
        });
    }

    private void openEpisodes(String selSeason) {
        // The season count and the selected season are passed along as the strings received and
        // built here.
        Intent i = new Intent(this, SerieEpisodes.class);
        i.putExtra("serie_code", serie_code);
        i.putExtra("serie_name", serie_name);
        i.putExtra("serie_seasons", serie_seasons);
        i.putExtra("selected_season", selSeason);
        startActivity(i);
    }

    private void loadSerieData() {
        // getExtras must not be null; each missing key falls back to "na".
        serie_code = getIntent().getExtras().getString("serie_code", "na");
        serie_name = getIntent().getExtras().getString("serie_name", "na");
        serie_youtubeid = getIntent().getExtras().getString("serie_youtubeid", "na");

        String serie_director = getIntent().getExtras().getString("serie_director", "na");
        String serie_actors = getIntent().getExtras().getString("serie_actors", "na");
        String serie_year = getIntent().getExtras().getString("serie_year", "na");
        String serie_studio = getIntent().getExtras().getString("serie_studio", "na");
        String serie_rating = getIntent().getExtras().getString("serie_rating", "na");
        String serie_imdbrating = getIntent().getExtras().getString("serie_imdbrating", "na");
        String serie_country = getIntent().getExtras().getString("serie_country", "na");
        serie_audio = getIntent().getExtras().getString("serie_audio", "na");
        serie_subtitles = getIntent().getExtras().getString("serie_subtitles", "na");
        String serie_description = getIntent().getExtras().getString("serie_description", "na");
        available_res = getIntent().getExtras().getString("available_res", "na");
        serie_seasons = getIntent().getExtras().getString("serie_seasons", "na");

        imageLoader = new ImageLoader(this);

        // Both images come from the series' folder under kimageEntryPoint, as thumb.jpg and
        // bg.jpg.
        String thumbUrl = HomeActivity.kimageEntryPoint + "series/thumbs/" + serie_code + "/thumb.jpg";
        imageLoader.DisplayImage(thumbUrl, imgThumb);

        String bgUrl = HomeActivity.kimageEntryPoint + "series/thumbs/" + serie_code + "/bg.jpg";
        imageLoader.DisplayImage(bgUrl, imgBg);

        txtMovieTitle.setText(serie_name);
        txtImdb.setText(serie_imdbrating);
        // With no extras this line reads "na / na / na / na".
        txtMovDet.setText(serie_year + " / " + serie_country + " / " + serie_studio + " / " + serie_rating);
        txtDirector.setText(serie_director);
        txtCast.setText(serie_actors);
        txtDesc.setText(serie_description);
        txtAudio.setText(serie_audio);
        txtSubs.setText(serie_subtitles);

        // Only starts the query; the favourite button text is set when the reply arrives.
        loadMovieFavStatus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Down turns the highlight selector on and makes the grid focusable. Up while the grid has
        // focus hides the selector and makes the grid unfocusable, so focus returns to the
        // buttons. Every branch still passes the key to super.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            gridView.setSelector(R.drawable.vod_hilight);
            gridView.setFocusable(true);
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (gridView.hasFocus()) {
                gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                gridView.setFocusable(false);
                return super.onKeyDown(keyCode, event);
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadMovieFavStatus() {
        // A one-element array lets the anonymous task store its result, since a captured local
        // must be effectively final. It is written in doInBackground and read in onPostExecute.
        final String[] isfav = new String[1];
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                XMLParser parser = new XMLParser();
                String URL = HomeActivity.apiEntryPoint + "user/fav/get/serie/?serie_code=" + serie_code + "&user_loggedsession=" + HomeActivity.userSession;
                String xml = parser.getXmlFromUrl(URL);
                // Logged without the session token
                Log.e("XMLURL", HomeActivity.apiEntryPoint + "user/fav/get/serie/?serie_code=" + serie_code);
                Log.e("XML", xml);
                Document doc = null;
                try {
                    doc = parser.getDomElement(xml);
                } catch (DOMException d) {

                }
                if (doc != null) {
                    NodeList nl = doc.getElementsByTagName("serie");
                    // Each serie element overwrites isfav[0], so the last one in the reply wins.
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

                // "0", or no answer, means not a favourite, and any other value counts as one.
                if (isfav[0] == null || isfav[0].equals("0")) {
                    movie_is_fav = false;
                    btnFav.setText(getResources().getString(R.string.addfav));
                } else {
                    movie_is_fav = true;
                    btnFav.setText(getResources().getString(R.string.remfav));
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    public void btnInfoClick(View v) {
        toggleInfoPopup();
    }

    /**
     * Focus follows the popup: the close button when it opens, and the Info button when it closes.
     */
    private void toggleInfoPopup() {
        if (infoPopup.getVisibility() == View.GONE) {
            infoPopup.setVisibility(View.VISIBLE);
            btnClosePopup.requestFocus();
        } else {
            infoPopup.setVisibility(View.GONE);
            btnInfo.requestFocus();
        }
    }

    public void btnClosePopupClick(View v) {
        toggleInfoPopup();
    }

    public void btnTrailerClick(View v) {
        Intent i = new Intent(this, TrailerActivity.class);
        // The series' YouTube id is passed under the key "movie_youtubeid", or "na" if the extra
        // was missing.
        i.putExtra("movie_youtubeid", serie_youtubeid);
        startActivity(i);
    }

    public void btnFavClick(View v) {
        // The action follows the state last set by loadMovieFavStatus or setFav (false until then):
        // "rem" when favourited, "add" otherwise.
        if (movie_is_fav) {
            setFav("rem");
        } else {
            setFav("add");
        }
    }

    private void setFav(final String action) {
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                XMLParser parser = new XMLParser();
                String URL = HomeActivity.apiEntryPoint + "user/fav/set/serie/?serie_code=" + serie_code + "&mode=" + action + "&user_loggedsession=" + HomeActivity.userSession;
                // The server's reply is not read; only the completion of the request matters here.
                parser.getXmlFromUrl(URL);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                // The state is flipped from its current value whatever the server answered.
                // Example: false sends "add", then becomes true and shows the remfav text.
                if (movie_is_fav) {
                    movie_is_fav = false;
                    btnFav.setText(getResources().getString(R.string.addfav));
                } else {
                    movie_is_fav = true;
                    btnFav.setText(getResources().getString(R.string.remfav));
                }

            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

}
