/*
 * Runs under native graphics mode, so that drawing the view tree into a Bitmap yields actual
 * pixels.
 */
package com.selsato.tvapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: the host's part of launching the app. It builds the launcher screen,
 * prints the texts it shows and saves a screenshot to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = start(MainActivity.class, intent(MainActivity.class));
        waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        System.out.println("MainActivity shows:\n" + texts(root));
        // The bitmap takes the decor view's laid-out size. Bitmap.createBitmap throws if either
        // dimension is 0.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The target folder must already exist relative to the working directory, or
        // FileOutputStream throws. PNG is lossless, so the quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }
}
