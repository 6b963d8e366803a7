// Stand-in for the Unity game and the device it runs on, which can't be had here: the start of the program.
// main runs this Robolectric class through JUnitCore; it starts the server stand-in, plays the device
// (microphone permission, a paced tone as microphone, media info, the battery), builds BaseMainActivity, then
// reads lines "method|arg|arg" from stdin and calls that method on the activity (else on its
// ActivityController, such as pause or resume, else on the QuickSDK User stand-in, such as switchAccount);
// Activity parameters take the activity and no argument, and String[] and int[] arguments are comma lists;
// "sleep|ms" is the player waiting.
// Events print as the engine stand-in gets them; toasts, dialogs and the activity's finish print as "toast: ...",
// "dialog: title | message" and "activity: finishing".
package com.ixnevio.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.ixnevio.gamecenter.BaseMainActivity;
import com.quicksdk.User;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameHost.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Bugly leaves threads running
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static int toasts, dialogs, messages;
    private static boolean finished;
    private static long synced = System.currentTimeMillis();

    @Test
    public void play() throws Exception {
        GameServer server = startDevice();
        ActivityController<BaseMainActivity> controller = Robolectric.buildActivity(BaseMainActivity.class).setup();
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
                tick();
                try {
                    if (line.startsWith("sleep|")) {
                        Thread.sleep(Long.parseLong(line.substring(6)));
                    } else {
                        call(line.split("\\|", -1), controller.get(), controller, User.getInstance());
                    }
                } catch (Exception e) {
                    System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
                }
                settle();
            }
        }
        server.stop();
    }

    /**
     * The server stand-in and the device: microphone granted unless system property host.mic is
     * "denied", a 440 Hz tone read in real time, media info for every file, and the sticky battery
     * broadcast of host.battery.level and host.battery.scale.
     */
    public static GameServer startDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!"denied".equals(System.getProperty("host.mic"))) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int length, boolean blocking) {
                try {
                    Thread.sleep(length / 32);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = offset; i + 1 < offset + length; i += 2) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample++ / 16000));
                    data[i] = (byte) value;
                    data[i + 1] = (byte) (value >> 8);
                }
                return length;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", Integer.getInteger("host.battery.level", 57))
                .putExtra("scale", Integer.getInteger("host.battery.scale", 100)));
        return new GameServer(app.getPackageManager().getApplicationInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_META_DATA).metaData.getString("DOMAIN_URL"));
    }

    /**
     * Brings the device's clock to the real one, running the main looper's tasks that fall due.
     */
    private static long tick() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - synced));
        synced = now;
        return now;
    }

    /**
     * Runs the main looper in step with the real clock until for half a second nothing new has
     * shown or run and no task is due within five seconds; prints new toasts and dialogs.
     */
    public static void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis(), lastNext = -1;
        while (true) {
            long now = tick();
            for (; dialogs < ShadowDialog.getShownDialogs().size(); dialogs++) {
                Dialog dialog = ShadowDialog.getShownDialogs().get(dialogs);
                ShadowDialog shadow = Shadow.extract(dialog);
                System.out.println("dialog: " + shadow.getTitle() + (shadow instanceof ShadowAlertDialog
                        ? " | " + ((ShadowAlertDialog) shadow).getMessage() : ""));
                quietSince = now;
            }
            if (ShadowToast.shownToastCount() != toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                quietSince = now;
            }
            if (!finished && BaseMainActivity.baseMainActivity.isFinishing()) {
                finished = true;
                System.out.println("activity: finishing");
            }
            if (UnityPlayer.messages.size() != messages) {
                messages = UnityPlayer.messages.size();
                quietSince = now;
            }
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            if (next != lastNext) {
                lastNext = next;
                quietSince = now;
            }
            if (now - quietSince > 500 && (next == 0 || next - SystemClock.uptimeMillis() > 5000)) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /**
     * Calls words[0] with the other words as arguments on the first target that has a method of
     * that name taking that many arguments.
     */
    static void call(String[] words, Object... targets) throws Exception {
        for (Object target : targets) {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    Class<?>[] types = method.getParameterTypes();
                    int wanted = 0;
                    for (Class<?> type : types) {
                        wanted += Activity.class.isAssignableFrom(type) ? 0 : 1;
                    }
                    if (method.getName().equals(words[0]) && wanted == words.length - 1) {
                        Object[] args = new Object[types.length];
                        for (int i = 0, w = 1; i < types.length; i++) {
                            args[i] = Activity.class.isAssignableFrom(types[i]) ? targets[0] : value(types[i], words[w++]);
                        }
                        method.setAccessible(true);
                        method.invoke(target, args);
                        return;
                    }
                }
            }
        }
        System.out.println("error: no method " + words[0] + " taking " + (words.length - 1) + " arguments");
    }

    private static Object value(Class<?> type, String word) {
        if (type == String.class) {
            return word;
        } else if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == String[].class) {
            return word.split(",");
        } else if (type == int[].class) {
            return java.util.Arrays.stream(word.split(",")).mapToInt(Integer::parseInt).toArray();
        }
        return null;
    }
}
