/*
 * Tests the rerun browser, where a day, a channel and a programme lead to RerunPlayerActivity, and
 * the recordings list, which reads folders under external storage at streambox/recordings and
 * plays a file in RecPlayerActivity. row renders one item with a fresh view from the adapter and
 * returns one TextView of it, so an item's text can be read without laying the list out.
 */
package com.selsato.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RerunRecTest extends AppTest {

    static TextView row(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void rerunOfTheChosenDayChannelAndProgrammePlays() {
        login();
        RerunActivity reruns = start(RerunActivity.class, intent(RerunActivity.class));
        ListView days = reruns.findViewById(R.id.listDays), channels = reruns.findViewById(R.id.listChannels), programmes = reruns.findViewById(R.id.listProgrammes);
        // Seven days are listed, and the first is today in dd/MM/yyyy.
        assertEquals(7, days.getCount());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), row(days, 0, R.id.row2).getText().toString());
        // Channels arrive in the background; the first shows zap number "001".
        waitFor(() -> channels.getAdapter() != null);
        assertEquals("001", row(channels, 0, R.id.txtZap).getText().toString());

        channels.performItemClick(null, 0, 0);
        days.performItemClick(null, 1, 0);
        String epg = http(HomeActivity.apiEntryPoint + "tv/get/epg/?c=ch1&day=1&user_loggedsession=" + HomeActivity.userSession);
        // Choosing channel 0 and day 1 loads ch1's EPG for day=1. The wait lasts until the list
        // holds as many items as the answer has start_time entries, and item 2 reads
        // start_time_human + ": " + title_name_tha.
        waitFor(() -> programmes.getAdapter() != null && programmes.getCount() == values(epg, "start_time").size());
        assertEquals(values(epg, "start_time_human").get(2) + ": " + values(epg, "title_name_tha").get(2), row(programmes, 2, R.id.txtData).getText().toString());

        programmes.performItemClick(null, 2, 0);
        Intent play = nextStarted(reruns);
        assertEquals(RerunPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("ch1", play.getStringExtra("LASTCHANNEL"));
        assertEquals(values(epg, "start_time").get(2), play.getStringExtra("start_time"));
        VideoView video = start(RerunPlayerActivity.class, play).findViewById(R.id.videoView);
        waitFor(() -> shadowOf(video).getVideoURIString() != null);
        // The player receives the channel and the programme's start_time from the click, and its
        // URL is built from both.
        assertTrue(shadowOf(video).getVideoURIString().contains("/rerun/ch1/" + values(epg, "start_time").get(2) + "-10800/"));

        // an answer with no stream (a channel the service doesn't have) gives the player nothing to load
        VideoView none = start(RerunPlayerActivity.class, intent(RerunPlayerActivity.class, "LASTCHANNEL", "ch99", "start_time",
                values(epg, "start_time").get(2))).findViewById(R.id.videoView);
        waitFor(() -> shadowOf(none).getVideoURIString() != null);
        // When the answer has no stream, the player's URI is set to "" rather than left null,
        // which is what ends the wait above.
        assertEquals("", shadowOf(none).getVideoURIString());
    }

    @Test
    public void recordingShowsItsSizeAndDateAndPlays() throws Exception {
        // no recordings folder yet: an empty list
        assertEquals(0, start(RecActivity.class, intent(RecActivity.class)).<ListView>findViewById(R.id.listView).getCount());
        File folder = new File(Environment.getExternalStorageDirectory(), "streambox/recordings/news");
        folder.mkdirs();
        try (RandomAccessFile mkv = new RandomAccessFile(new File(folder, "news.mkv"), "rw")) {
            // setLength gives the file 3 * 1024 * 1024 = 3145728 bytes without writing any
            // content, which the screen shows as "3MB".
            mkv.setLength(3 * 1024 * 1024);
        }
        RecActivity recordings = start(RecActivity.class, intent(RecActivity.class));
        ListView list = recordings.findViewById(R.id.listView);
        // The list shows the folder's name, and the item view itself is the TextView.
        assertEquals("news", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        // The selection listener is called directly; it fills in the size and the date, which is
        // today because the file was just created.
        list.getOnItemSelectedListener().onItemSelected(list, null, 0, 0);
        assertEquals("3MB", ((TextView) recordings.findViewById(R.id.txtFileSize)).getText().toString());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), ((TextView) recordings.findViewById(R.id.txtFileDate)).getText().toString());

        list.performItemClick(null, 0, 0);
        Intent play = nextStarted(recordings);
        // The click passes the file as folder/name, relative to the recordings root.
        assertEquals("news/news.mkv", play.getStringExtra("recfile"));
        // With baseExtDir set to the storage root, the player's path resolves to the file created
        // above.
        HomeActivity.baseExtDir = Environment.getExternalStorageDirectory().getPath();
        VideoView video = Robolectric.buildActivity(RecPlayerActivity.class, play).setup().get().findViewById(R.id.videoView);
        assertEquals(new File(folder, "news.mkv").getPath(), shadowOf(video).getVideoPath());
    }
}
