// Stand-in for GifAnimationDrawable (com.hipmob.gifanimationdrawable), a library that no registry
// serves: an AnimationDrawable holding the frames of a GIF, decoded by the platform's own decoders.
package com.hipmob.gifanimationdrawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifAnimationDrawable extends AnimationDrawable {

    /**
     * GIF frame delays are counted in hundredths of a second.
     */
    private static final int STEP = 10;

    /**
     * Reads the whole stream (and closes it) and starts the animation, which runs, looping, once
     * the drawable is shown. Where the platform's Movie can't play the GIF, the first frame alone is
     * shown (BitmapFactory). Throws IOException on a read error or when the data is no image.
     */
    public GifAnimationDrawable(InputStream pStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = pStream) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
        }
        byte[] data = bytes.toByteArray();

        Movie movie = Movie.decodeByteArray(data, 0, data.length);
        if (movie != null && movie.duration() > 0) {
            // The movie is drawn every STEP ms; equal pictures in a row make one frame.
            Bitmap last = null;
            int lastDuration = 0;
            for (int time = 0; time < movie.duration(); time += STEP) {
                Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                movie.setTime(time);
                movie.draw(new Canvas(frame), 0, 0);
                if (last != null && last.sameAs(frame)) {
                    lastDuration += STEP;
                } else {
                    if (last != null) {
                        addFrame(new BitmapDrawable(Resources.getSystem(), last), lastDuration);
                    }
                    last = frame;
                    lastDuration = STEP;
                }
            }
            addFrame(new BitmapDrawable(Resources.getSystem(), last), lastDuration);
        } else {
            Bitmap frame = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (frame == null) {
                throw new IOException("Not an image the platform can decode");
            }
            addFrame(new BitmapDrawable(Resources.getSystem(), frame), 1000);
        }
        setOneShot(false);
        start();
    }
}
