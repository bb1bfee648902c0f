/*
 * Robolectric tests of the series screens. SerieDetails shows a series and its seasons and hands
 * the chosen season to SerieEpisodes, which lists that season's episodes, starts a player for an
 * episode, reports the playback position and can replace itself with another season. The helper
 * episodes builds SerieEpisodes directly with the extras that SerieDetails is shown to send, so
 * later steps and tests start from a loaded episode grid. Helpers imported from MovieTest and
 * inherited from AppTest do the API calls, activity starts and intent reading.
 */
package com.selsato.tvapp;

import static com.selsato.tvapp.MovieTest.api;
import static com.selsato.tvapp.MovieTest.favourite;
import static com.selsato.tvapp.MovieTest.mx;
import static com.selsato.tvapp.MovieTest.next;
import static com.selsato.tvapp.MovieTest.open;
import static com.selsato.tvapp.MovieTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.GridView;

import org.junit.Test;

public class SeriesTest extends AppTest {

    /**
     * Asks the grid's adapter for a fresh view of one cell, with null so nothing is recycled, and
     * returns its texts, so a cell's content can be checked without laying out or scrolling the
     * grid.
     */
    static String shown(GridView grid, int position) {
        return texts(grid.getAdapter().getView(position, null, grid));
    }

    /** SerieEpisodes of s1 as its openers start it, once its episodes are listed. */
    static SerieEpisodes episodes(String seasons, String season) {
        SerieEpisodes e = start(SerieEpisodes.class, intent(SerieEpisodes.class, "serie_code", "s1", "serie_name", "Harbour Police",
                "serie_seasons", seasons, "selected_season", season));
        // The grid is filled asynchronously. Every season these tests open has three episodes, so
        // a count of 3 marks the list as fully loaded rather than merely created.
        waitFor(() -> e.gridViewEp.getAdapter() != null && e.gridViewEp.getAdapter().getCount() == 3);
        return e;
    }

    @Test
    public void serieSeasonsEpisodesPlayAndFavourite() {
        newUser();
        // The %s is left in so one string can serve both the get and the set form of the call.
        // Filled with "set" and mode=add, it marks s1 as a favourite before SerieDetails loads,
        // and the template itself is then handed to favourite.
        String fav = api("user/fav/%s/serie/?serie_code=s1&mode=add");
        http(String.format(fav, "set"));
        SerieDetails d = open(SerieDetails.class, row("series", "serie", "s1"));
        // The details block is matched as one run of consecutive texts: title, IMDb label, rating,
        // then the year, country, studio and age-rating line.
        assertTrue(texts(d.getWindow().getDecorView()).contains("Harbour Police\nIMDb\n7.8\nDetails\n2017 / Thailand / Blue Lotus Films / PG-13"));
        favourite(d, fav);
        GridView seasons = d.findViewById(R.id.gridView);
        assertEquals(2, seasons.getAdapter().getCount());
        assertEquals("Season 2\n", shown(seasons, 1));
        // A null view and id 0 are enough because the listener only uses the position. Position 1
        // is the second season.
        seasons.performItemClick(null, 1, 0);
        // The season count and the selected season both read 2, which are the values the next step
        // passes to episodes.
        assertEquals(".SerieEpisodes s1 Harbour Police 2 2", next(d, "serie_code", "serie_name", "serie_seasons", "selected_season"));

        SerieEpisodes e = episodes("2", "2");
        assertTrue(texts(e.getWindow().getDecorView()).contains("Harbour Police / Season 2"));
        assertEquals("2\nStorm Warning\n", shown(e.gridViewEp, 1));
        e.gridViewEp.performItemClick(null, 0, 0);
        // The first and second episodes start different player activities with different extra
        // names, so each intent is checked on its own.
        assertEquals(".VodPlayer true s1 Harbour Police 2 1",
                next(e, "is_serie", "movie_code", "movie_name_en", "serie_season", "serie_episode"));
        e.gridViewEp.performItemClick(null, 1, 0);
        assertEquals(".VodPlayer2 serie s1 0 2 2", next(e, "TYPE", "CODE", "SERVER", "SEASON", "EPISODE"));
        // the other seasons: season 1 opens in place of this one
        assertEquals("Season 1\n", shown(e.gridView, 0));
        e.gridView.performItemClick(null, 0, 0);
        assertEquals(".SerieEpisodes 1", next(e, "selected_season"));
        // Choosing another season starts a new SerieEpisodes and finishes this one, rather than
        // stacking a second copy.
        assertTrue(e.isFinishing());
    }

    @Test
    public void episodeInMxPlayerAsksWithItsHasMkvAndKeepsPosition() {
        newUser();
        SerieEpisodes e = episodes("2", "2");
        // an mkv episode: the stand-in answers has_mkv=1 with the .mkv stream
        String ask = api("series/playmx/?has_mkv=1&serie_code=s1&serie_season=2&serie_episode=1&res=auto");
        // The click is run through mx together with 6000. The data string of the intent it returns
        // is the stream URL given to the external player.
        String url = mx(e, () -> e.gridViewEp.performItemClick(null, 0, 0), 6000).getDataString();
        // The URL must equal the API's answer to the exact query in ask: season 2, episode 1,
        // has_mkv=1 and res=auto.
        assertEquals(values(http(ask), "url").get(0), url);
        assertTrue(url, url.contains(".mkv"));
        // The position 6000 reaches the server asynchronously, so the test polls until the first
        // episode of season 2 reports episode_lastposition 6000.
        waitFor(() -> values(http(api("series/get/episodes/?serie_code=s1&season=2")), "episode_lastposition").get(0).equals("6000"));
    }

    @Test
    public void dpadRulesOfMovieAndEpisodeGrids() {
        login();
        MovieDetails a = open(MovieDetails.class, row("vod", "movie", "m3"));
        GridView grid = a.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null);
        // When the screen opens, the Play button holds focus and the grid cannot take it.
        assertTrue(!grid.isFocusable() && a.findViewById(R.id.btnPlay).hasFocus());
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        // DPAD_DOWN from Play makes the grid selectable and gives it the vod_hilight selector.
        assertEquals(R.drawable.vod_hilight, shadowOf(grid.getSelector()).getCreatedFromResId());
        key(a, KeyEvent.KEYCODE_DPAD_UP); // not from the grid: no change
        assertTrue(grid.isFocusable() && grid.requestFocus());
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        // UP from inside the grid hands focus back. The grid becomes unfocusable again and its
        // selector is a ColorDrawable of colour 0, which is fully transparent.
        assertTrue(!grid.isFocusable() && ((ColorDrawable) grid.getSelector()).getColor() == 0);

        // down from the last episode row is kept in the grid only when there is no other season
        SerieEpisodes e = episodes("1", "1");
        // A true result means the activity consumed DOWN and kept focus in the grid. This happens
        // only when the series has just one season.
        assertTrue(e.gridViewEp.requestFocus() && key(e, KeyEvent.KEYCODE_DPAD_DOWN));
        e = episodes("2", "1");
        // With two seasons the same DOWN is not consumed and falls through to the default key
        // handling.
        assertTrue(e.gridViewEp.requestFocus() && !key(e, KeyEvent.KEYCODE_DPAD_DOWN));
    }

    /**
     * Sends a bare ACTION_DOWN event straight to onKeyDown, bypassing focus dispatch, and returns
     * whether the activity handled it.
     */
    static boolean key(Activity a, int code) {
        return a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }
}
