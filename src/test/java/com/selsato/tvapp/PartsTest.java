/*
 * Checks two helpers on their own: XMLParser fetching and reading an XML answer, and ImageLoader
 * filling an ImageView with a downloaded picture. GraphicsMode NATIVE makes Robolectric decode
 * real bitmaps, so the loaded picture's width can be measured.
 */
package com.selsato.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest extends AppTest {

    @Test
    public void xmlParserReadsFieldsAndRefusesBrokenXml() {
        XMLParser parser = new XMLParser();
        String xml = parser.getXmlFromUrl(HomeActivity.apiEntryPoint + "versionpub");
        // Reading the first app element gives last_version. A missing field reads as "", XML with
        // an unclosed tag parses to null rather than throwing, and a URL with no answer yields "".
        Element app = (Element) parser.getDomElement(xml).getElementsByTagName("app").item(0);
        assertEquals(MainActivity.appversion, parser.getValue(app, "last_version"));
        assertEquals("", parser.getValue(app, "no_such_field"));
        assertNull(parser.getDomElement("<app><last_version>1</app>"));
        assertEquals("", parser.getXmlFromUrl("http://127.0.0.1:9/"));
    }

    @Test
    public void imageLoaderPutsTheDownloadedPictureIntoItsView() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        new ImageLoader(view.getContext()).DisplayImage(HomeActivity.kimageEntryPoint + "vod/thumbs/m1.jpg", view);
        // the stand-in's poster is 40 pixels wide, the loading drawable is not
        waitFor(() -> ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 40);
    }
}
