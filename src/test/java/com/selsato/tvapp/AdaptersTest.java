/*
 * Renders single rows through the app's grid and card adapters and checks what each cell shows:
 * its texts, visibilities and the drawable resources of its images. row builds one map of default
 * keys (a movie m1, episode 1 of s1, a live football match), overlays the caller's pairs, wraps it
 * in a one-row list, builds the adapter through a Maker and asks for the view at position 0,
 * optionally reusing an earlier cell. is and pic then read a child view of that cell by id. The
 * last test covers LocaleUtils, whose locale is global and is restored afterwards.
 */
package com.selsato.tvapp;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static com.selsato.tvapp.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;

/**
 * Native graphics mode gives decoded bitmaps real pixel sizes, which the channel icon check reads
 * as a width of 32.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdaptersTest extends AppTest {

    /**
     * Each adapter under test has a (Context, ArrayList of row maps) constructor, so a constructor
     * reference such as AdapterMovThumbs::new fits this type.
     */
    interface Maker extends BiFunction<Context, ArrayList<HashMap<String, String>>, BaseAdapter> {
    }

    /**
     * The sport card shows this text as it stands when the match is not live, and parses it as the
     * clock's start when it is; the space-separated form is what java.sql.Timestamp.valueOf
     * accepts.
     */
    static final String DATE = "2024-05-01 20:00:00";

    /** An adapter's cell for one row: movie m1 in every grid's keys and a live match, but for kv. */
    static View row(Maker maker, String... kv) {
        // The cast picks the overload that takes a reused cell; null makes the adapter build a new
        // one.
        return row(maker, (View) null, kv);
    }

    /** The same, drawn into a cell that showed another row before (null: a new cell). */
    static View row(Maker maker, View reused, String... kv) {
        HashMap<String, String> row = new HashMap<>();
        // Alternating key,value text; no value may contain a comma, or every later pair would
        // shift by one.
        String base = "movie_youtubeid,trl,movie_code,m1,movie_name_en,M,movie_runtime,NA,lastpos,0,tag1,NA,content_type,movie,"
                + "content_code,m1,content_name_en,M,content_runtime,NA,content_lastpos,0,ep_number,1,serie_code,s1,"
                + "selected_season,1,ep_duration,NA,episode_lastposition,0,match_sport,Football,match_league,Premier League,"
                + "match_active,active,match_date," + DATE + ",match_title,na,match_home,Home FC,match_away,Away FC,"
                + "match_haslivescore,1,match_home_goals,2,match_away_goals,1,match_channel2,na";
        // The defaults go in first, so a key in kv replaces its default: "content_type","tv"
        // replaces "movie". kv must have an even length, or pairs[i + 1] throws.
        for (String[] pairs : new String[][]{base.split(","), kv}) {
            for (int i = 0; i < pairs.length; i += 2) {
                row.put(pairs[i], pairs[i + 1]);
            }
        }
        // The reused cell goes in as getView's convertView; the parent is null.
        return maker.apply(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(row))).getView(0, reused, null);
    }

    /** The view shows that text, or has that visibility. */
    static void is(View cell, int id, Object want) {
        View view = cell.findViewById(id);
        // A String want compares the TextView's text; any other want is compared with the boxed
        // visibility, so GONE, VISIBLE and INVISIBLE match as Integers.
        assertEquals(want, want instanceof String ? ((TextView) view).getText().toString() : (Object) view.getVisibility());
    }

    static int pic(View cell, int id) {
        // Reads, through the Robolectric shadow, the resource id the ImageView's drawable was
        // created from.
        return shadowOf(((ImageView) cell.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void gridsNoScreenUsesShowEachKindOfRow() {
        // A tv row gets no ribbon even though its code ends in -th.
        View tv = row(AdapterGenericThumbs::new, "content_type", "tv", "content_code", "ch1-th", "content_name_en", "Channel 1");
        is(tv, txt_title, "Channel 1");
        is(tv, imgGradient, GONE);
        is(tv, txtWatchedString, GONE);
        is(tv, imgRibbon, INVISIBLE);
        // A serie row with a -th code also gets no ribbon, and its progress bar stays hidden.
        View serie = row(AdapterGenericThumbs::new, "content_type", "serie", "content_code", "s1-th");
        is(serie, imgGradient, VISIBLE);
        is(serie, imgRibbon, INVISIBLE);
        is(serie, barProgress, GONE);
        // the big grid cuts titles of 12 characters or more
        is(row(AdapterGenericThumbsBig::new, "content_type", "tv", "content_name_en", "Movie 1"), txt_title, "Movie 1");
        // "Galaxy Quest" has exactly 12 characters, so it reaches the limit and gains the ellipsis
        // with nothing cut.
        View big = row(AdapterGenericThumbsBig::new, "content_type", "serie", "content_name_en", "Galaxy Quest");
        is(big, txt_title, "Galaxy Quest...");
        is(big, imgGradient, VISIBLE);

        is(row(AdapterSerieThumbs::new, "serie_name", "Serie One"), txt_title, "Serie One");
        // the channel's icon (32 pixels wide) arrives from the stand-in in place of the loading picture
        ImageView icon = row(AdapterChannelIcon::new, "channel_code", "ch1").findViewById(imageView15);
        // The icon loads in the background, so the main looper is run until the drawable becomes a
        // 32-pixel-wide bitmap.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 32);
    }

    @Test
    public void progressShowsTheTimeLeftUnlessRuntimeIsNaOrNothingWatched() {
        Maker[] makers = {AdapterMovThumbs::new, AdapterMovThumbsBig::new, AdapterGenericThumbs::new,
                AdapterGenericThumbsBig::new, AdapterEpisodesThumb::new};
        // keys[i / 2] pairs makers with their row keys: makers 0 and 1 read the movie keys, 2 and
        // 3 the content keys, and 4 (i / 2 = 2) the episode keys.
        String[][] keys = {{"movie_runtime", "lastpos"}, {"content_runtime", "content_lastpos"}, {"ep_duration", "episode_lastposition"}};
        for (int i = 0; i < makers.length; i++) {
            // Runtime 95 minutes is 5,700,000 ms; minus the last position of 1,230,000 ms that
            // leaves 4,470,000 ms, which is 01:14:30. An NA runtime or a zero position must show
            // neither the text nor the bar.
            for (String[] given : new String[][]{{"95", "1230000"}, {"NA", "5000"}, {"90", "0"}}) {
                View cell = row(makers[i], keys[i / 2][0], given[0], keys[i / 2][1], given[1]);
                SeekBar bar = cell.findViewById(barProgress);
                boolean watched = given[0].equals("95");
                // The message joins the maker index and the runtime, so a failure names its case.
                assertEquals(i + given[0], watched, texts(cell).contains("01:14:30 left"));
                assertEquals(i + given[0], watched ? VISIBLE : GONE, bar.getVisibility());
                // The bar's progress is the last position in milliseconds; the hidden cases leave
                // it at 0.
                assertEquals(watched ? 1230000 : 0, bar.getProgress());
            }
        }
    }

    @Test
    public void tagPicksItsBadgeAndThaiOrRongCodesGetARibbon() {
        String[] tags = {"zoom", "hd", "fhd", "3d", "4k", "zone1"};
        // badges[i] is the drawable expected for tags[i]; the two arrays must stay aligned.
        int[] badges = {R.drawable.zoom, R.drawable.hd, R.drawable.fhd, R.drawable.tag3d, R.drawable.tag4k, R.drawable.zone1};
        Maker[] makers = {AdapterMovThumbs::new, AdapterGenericThumbs::new};
        for (Maker maker : makers) {
            is(row(maker, "tag1", "NA"), imgtag, GONE);
            for (int i = 0; i < tags.length; i++) {
                View cell = row(maker, "tag1", tags[i]);
                is(cell, imgtag, VISIBLE);
                assertEquals(tags[i], badges[i], pic(cell, imgtag));
            }
            is(row(maker), imgRibbon, INVISIBLE);
            // Both code keys are set because the movie grid and the generic grid read different
            // keys.
            View thai = row(maker, "movie_code", "m1-th", "content_code", "m1-th");
            is(thai, imgRibbon, VISIBLE);
            assertEquals(R.drawable.ribbon_master, pic(thai, imgRibbon));
            View rong = row(maker, "movie_code", "m1-rong", "content_code", "m1-rong");
            is(rong, imgRibbon, VISIBLE);
            // A -rong code shows the master ribbon on the movie grid but the rong ribbon on the
            // generic grid.
            assertEquals(maker == makers[0] ? R.drawable.ribbon_master : R.drawable.ribbon_rong, pic(rong, imgRibbon));
        }
    }

    @Test
    public void sportCardShowsLiveMatchTitleScoreAndChannels() {
        View live = row(AdapterSport::new);
        // The default row is active, so it is shown as live, with the clock.
        is(live, textView27, "Live Now");
        is(live, chronometer2, VISIBLE);
        // the clock counts from the match's start
        long base = ((Chronometer) live.findViewById(chronometer2)).getBase();
        long start = java.sql.Timestamp.valueOf(DATE).getTime();
        // The base is in elapsedRealtime terms; adding the offset from wall time
        // (currentTimeMillis minus elapsedRealtime) turns it back into wall time, which must lie
        // within 5 seconds of the parsed DATE.
        assertTrue(Math.abs(base + System.currentTimeMillis() - SystemClock.elapsedRealtime() - start) < 5000);
        // A title of na makes the card build "home vs away"; with live score on, the goals 2 and 1
        // give "2-1".
        is(live, textView28, "Home FC vs Away FC");
        is(live, textView24, "2-1");
        is(live, imageView24, GONE);
        // match_channel2 of na counts as no second channel, hence "1 Channel".
        is(live, textView46, "1 Channel");
        is(live, imageView17, VISIBLE);

        View later = row(AdapterSport::new, "match_sport", "Tennis", "match_active", "soon", "match_title", "Final",
                "match_haslivescore", "0", "match_channel2", "ch4");
        // A match that is not active shows its date text instead of "Live Now" and hides the
        // clock; with live score off, the score is empty.
        is(later, textView27, DATE);
        is(later, chronometer2, INVISIBLE);
        is(later, textView28, "Final");
        is(later, textView24, "");
        is(later, imageView24, VISIBLE);
        is(later, textView46, "2 Channels");
        is(later, imageView17, INVISIBLE);
        is(later, imageView18, INVISIBLE);
    }

    @Test
    public void reusedCellsShowOnlyTheirNewRow() {
        // a watched movie's cell reused for a movie with nothing watched shows no time left
        for (Maker maker : new Maker[] {AdapterGenericThumbs::new, AdapterGenericThumbsBig::new}) {
            // These are the watched values from the progress test, so the reused cell showed time
            // left before being redrawn with the default NA runtime.
            View watched = row(maker, "content_runtime", "95", "content_lastpos", "1230000");
            is(row(maker, watched), txtWatchedString, GONE);
        }
        // a tennis card reused for a football match shows the emblems again
        View football = row(AdapterSport::new, row(AdapterSport::new, "match_sport", "Tennis"));
        is(football, imageView17, VISIBLE);
        is(football, imageView18, VISIBLE);
        // a live match whose start does not parse gets no clock
        is(row(AdapterSport::new, "match_date", "2024-05-01T20:00:00"), chronometer2, INVISIBLE);
    }

    @Test
    public void epgProgrammeRowSaysWhenThereIsNoGuide() {
        // A start time of na means no guide row; otherwise the cell shows the start time, a colon
        // and the Thai title.
        is(row(AdapterEpgData::new, "start_time_human", "na"), txtData, "No EPG Data Found");
        is(row(AdapterEpgData::new, "start_time_human", "20:00", "title_name_tha", "News"), txtData, "20:00: News");
    }

    @Test
    public void localeUtilsPutsItsLocaleOnWrappedContexts() {
        Context app = RuntimeEnvironment.getApplication();
        // Locale.getDefault is global, so it is saved here and restored in finally for the tests
        // that follow.
        Locale before = Locale.getDefault();
        try {
            ContextThemeWrapper plain = new ContextThemeWrapper(app, 0);
            // Before any setLocale, updateConfig leaves the wrapped context on the current default
            // locale.
            LocaleUtils.updateConfig(plain);
            assertEquals(before, plain.getResources().getConfiguration().getLocales().get(0));
            LocaleUtils.setLocale(new Locale("th"));
            assertEquals("th", Locale.getDefault().getLanguage());
            ContextThemeWrapper thai = new ContextThemeWrapper(app, 0);
            LocaleUtils.updateConfig(thai);
            assertEquals("th", thai.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            // Clearing with null and resetting the default undoes both the LocaleUtils state and
            // the JVM default.
            LocaleUtils.setLocale(null);
            Locale.setDefault(before);
        }
    }
}
