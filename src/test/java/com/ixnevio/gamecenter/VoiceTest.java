package com.ixnevio.gamecenter;

import android.Manifest;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoiceTest extends GameSession {

    private String upload() {
        return activity.domail_url + "/voice/upload";
    }

    @Test
    public void recordingStartsWithThePermissionHeld() throws Exception {
        login("0", null);
        activity.ykStartVedio(upload(), "1", "10");
        File dir = new File(activity.getFilesDir(), activity.getPackageName() + "/zhidianvedio");
        // The recording file appears later, so the test waits for it.
        until("recording", () -> dir.list() != null && dir.list().length == 1);
        // The file name is the user id u10001 followed by digits.
        assertTrue(dir.list()[0], dir.list()[0].matches("u10001\\d+\\.raw"));
        activity.ykStopVedio();
    }

    @Test
    public void deniedPermissionIsRejected() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        activity.ykStartVedio(upload(), "1", "10");
        // Without the permission, starting asks for it instead of recording.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        activity.onRequestPermissionsResult(20001, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        // With a rationale to show, the denial reaches the engine at once as message 2, after
        // step_info and show_game.
        assertEquals("reject_voice_permission ", UnityPlayer.messages.get(2));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        activity.onRequestPermissionsResult(20001, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Without a rationale no message is sent yet; the activity opens another screen for result
        // with the same code 20001.
        assertEquals(3, UnityPlayer.messages.size());
        assertEquals(20001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.onActivityResult(20001, 0, null);
        // Returning from that screen sends the rejection then.
        assertEquals("reject_voice_permission ", UnityPlayer.messages.get(3));
    }

    @Test
    public void stoppedRecordingIsUploadedAsMp3AndPlays() throws Exception {
        login("0", null);
        activity.ykStartVedio(upload(), "1", "10");
        // Longer than one second, since a shorter recording fails as too short, as the last test
        // shows.
        Thread.sleep(1100);
        activity.ykStopVedio();
        // 20 is the length of "record_vedio_sucess " with its space; the rest is JSON with time
        // and url.
        JSONObject sent = new JSONObject(await("record_vedio_sucess").substring(20));
        assertTrue(sent.getInt("time") >= 1);
        String url = sent.getString("url");
        byte[] mp3;
        try (InputStream in = new URL(url).openStream()) {
            mp3 = in.readAllBytes();
        }
        // An MP3 frame starts with 11 set sync bits: 0xFF, then the top 3 bits of the next byte.
        assertTrue(mp3.length > 1000 && (mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0);
        AtomicReference<ShadowMediaPlayer> player = new AtomicReference<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(shadow));
        activity.ykPlayVedio(url);
        await("start_playvedio");
        // The captured player shadow lets the test wait until playback reaches END.
        until("playback to its end", () -> player.get() != null && player.get().getState() == ShadowMediaPlayer.State.END);
        File played = new File(activity.getFilesDir(), activity.getPackageName() + "/zhidianvedio"
                + url.substring(url.lastIndexOf('/')));
        // Playing saved the download under the voice folder by its last URL segment, byte for
        // byte.
        assertArrayEquals(mp3, Files.readAllBytes(played.toPath()));
    }

    @Test
    public void shortRecordingOrFailedUploadFails() throws Exception {
        login("0", null);
        activity.ykStartVedio(upload(), "1", "10");
        activity.ykStopVedio();
        assertEquals("record_vedio_failed 语音时间过短！", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
        // An upload path the server doesn't take makes the upload fail with a network error.
        activity.ykStartVedio(activity.domail_url + "/voice/none", "1", "1");
        Thread.sleep(1100);
        await("record_vedio_failed 网络异常");
    }
}
