package com.cyvano.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvano.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.StubBackend;

/** Runs the example game under Robolectric against the stand-in backend; the player agrees to the privacy text. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    @Test
    public void play() throws Exception {
        StubBackend backend = new StubBackend(18766);
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.sdk_privacy_agree).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (game.answers < 14 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        backend.stop();
    }
}
