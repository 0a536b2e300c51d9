/*
 * Starts the backend, launches the game activity, taps the privacy dialog's agree button, then
 * waits for the SDK's answers. It waits first for the startup chain and then, after watchAd, for
 * the two ad answers. Waiting means repeatedly advancing the Robolectric main looper while also
 * sleeping in real time.
 */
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

/** Runs the example game under Robolectric against the stand-in backend; the player agrees to the privacy text, then watches an ad. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    @Test
    public void play() throws Exception {
        StubBackend backend = new StubBackend(18766);
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // The latest dialog is the privacy one that DialogFactory builds; its agree listener
        // dismisses it, saves consent and runs channelInit.
        ShadowDialog.getLatestDialog().findViewById(R.id.sdk_privacy_agree).performClick();
        // Twelve matches the print(...) callbacks handed out from onCreate and play (ext info
        // through exit), if each answers once.
        idleUntil(game, 12);
        idleFor(1000);
        game.watchAd();
        // watchAd adds ad load and, only if that succeeds, ad show, so 12 + 2 = 14; a failed load
        // stops at 13 and the loop runs to its deadline.
        idleUntil(game, 14);
        backend.stop();
    }

    /**
     * Stops once answers reaches the target or 15000 ms of wall time have passed, checking every
     * 100 ms.
     */
    private static void idleUntil(ExampleGameActivity game, int answers) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (game.answers < answers && System.currentTimeMillis() < end) {
            idleFor(100);
        }
    }

    /**
     * HttpUtil posts callbacks to the main looper, so they run only when the looper is idled; the
     * sleep gives its background threads real time to finish.
     */
    private static void idleFor(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(millis);
    }
}
