/*
 * Exercises BaseMainActivity's device features on the started session: battery reports, image
 * sharing, cache cleaning and exit. Every test starts from the messages GameSession's setup
 * leaves, "step_info -1" then "show_game ", so new events begin at index 2. Background work is
 * awaited by running the main looper through idle and until.
 */
package com.ixnevio.gamecenter;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DeviceTest extends GameSession {

    @Test
    public void batteryIsSentOncePerCall() {
        // Each call yields exactly one current_battery event, so two calls give two.
        activity.getCurrBattery();
        activity.getCurrBattery();
        assertEquals("[step_info -1, show_game , current_battery {\"level\":\"57\",\"scale\":\"100\"}, "
                + "current_battery {\"level\":\"57\",\"scale\":\"100\"}]", UnityPlayer.messages.toString());
    }

    @Test
    public void batteryAskedTwiceBeforeTheBroadcastReportsTwiceAndUnregistersBoth() throws Exception {
        // No battery state delivered yet: both calls register before the broadcast comes.
        Field sticky = ShadowInstrumentation.class.getDeclaredField("stickyIntents");
        sticky.setAccessible(true);
        ((Map<?, ?>) sticky.get(Shadow.extract(ShadowInstrumentation.getInstrumentation()))).clear();
        activity.getCurrBattery();
        activity.getCurrBattery();
        // Level 40 of scale 100, reported as strings in the event JSON.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 100);
        activity.sendBroadcast(battery);
        idle(1);
        // A second broadcast adds no event, so the list holds exactly two reports; this shows both
        // receivers were removed after answering.
        activity.sendBroadcast(battery);
        idle(1);
        assertEquals("[step_info -1, show_game , current_battery {\"level\":\"40\",\"scale\":\"100\"}, "
                + "current_battery {\"level\":\"40\",\"scale\":\"100\"}]", UnityPlayer.messages.toString());
    }

    @Test
    public void shareCopiesTheImageFromTheAssets() throws Exception {
        // The third argument 1 selects the image share; its event is at index 2, after the startup
        // messages.
        activity.mShare("title", "message", 1);
        assertEquals("share_success ", UnityPlayer.messages.get(2));
        // Exactly one of momo1.jpg or momo2.jpg must be copied into the files directory.
        File[] images = activity.getFilesDir().listFiles((dir, name) -> name.matches("momo[12]\\.jpg"));
        assertEquals(1, images.length);
        try (InputStream asset = activity.getAssets().open(images[0].getName())) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(images[0].toPath()));
        }
    }

    @Test
    public void cleanCacheDeletesTheCacheAndCloses() throws Exception {
        // A nested file under zhidian/<package> shows that the deletion recurses into
        // subdirectories.
        File cache = new File(activity.getFilesDir(), "zhidian/" + activity.getPackageName() + "/a/b.txt");
        cache.getParentFile().mkdirs();
        Files.write(cache.toPath(), new byte[]{1});
        activity.cleanCache();
        // Deletion runs on another thread, so the looper is run until the activity finishes.
        until("finish", activity::isFinishing);
        assertEquals("清理成功,退出游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(activity.getFilesDir(), "zhidian/" + activity.getPackageName()).exists());
    }

    @Test
    public void exitShowsTheGamesPromptOrFinishes() {
        // With the property unset, the exit prompt is left to the game and the activity stays
        // open.
        activity.showExitGame();
        assertEquals("show_exit ", UnityPlayer.messages.get(2));
        assertFalse(activity.isFinishing());
        System.setProperty("quicksdk.exitdialog", "true");
        try {
            activity.showExitGame();
        } finally {
            // Cleared in finally so the property cannot leak into other tests.
            System.clearProperty("quicksdk.exitdialog");
        }
        assertTrue(activity.isFinishing());
        // The second call finished the activity without sending any event.
        assertEquals(3, UnityPlayer.messages.size());
    }

    @Test
    public void exitPlatformFinishes() {
        activity.exitPlatform();
        assertTrue(activity.isFinishing());
    }
}
