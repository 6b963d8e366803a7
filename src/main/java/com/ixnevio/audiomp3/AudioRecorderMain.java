/*
 * Records 16 kHz 16-bit mono PCM from AudioRecord into a raw file on a worker thread, then encodes
 * it to MP3 with LAME when recording stops. It also downloads a recording and plays a file with
 * MediaPlayer. startRecording and stopRecording share the static recorder, thread, flag and paths,
 * so one recording is active at a time and stop must follow start. Errors are printed rather than
 * thrown.
 */
package com.ixnevio.audiomp3;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * One voice recording at a time: 16-bit mono PCM from AudioRecord into a raw file, encoded to MP3
 * when it stops; and playback of downloaded recordings.
 */
public class AudioRecorderMain {

    /**
     * Bytes per second are twice this value (2 bytes per mono sample), which sizes the minimum
     * buffer below.
     */
    private static final int SAMPLE_RATE = 16000;

    /**
     * Set only after the recorder is confirmed to be recording; stopRecording treats null as
     * nothing to stop.
     */
    private static AudioRecord audioRecord;
    private static Thread recordThread;
    /**
     * Volatile so the worker thread sees stopRecording clear it and leaves its loop after the
     * current read.
     */
    private static volatile boolean recording;
    private static String rawPath, mp3Path;

    /**
     * Starts recording from audio source type into dir/rawName; false when the recorder can't
     * start.
     */
    public static boolean startRecording(Activity activity, int type, String rawName,
                                         String mp3Name, String dir) {
        new File(dir).mkdirs();
        // SAMPLE_RATE / 5 is 3200 bytes, which is 1600 samples or 100 ms of audio; the larger of
        // that and the platform minimum is used.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        final AudioRecord record;
        try {
            record = new AudioRecord(type, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // A recorder that failed to initialize is not started, so the state check below rejects it
        // as well.
        if (record.getState() == AudioRecord.STATE_INITIALIZED) {
            record.startRecording();
        }
        // This check covers both a recorder that never initialized and a start that did not take
        // effect; either way it is released and nothing is stored.
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            record.release();
            return false;
        }
        audioRecord = record;
        rawPath = dir + rawName;
        mp3Path = dir + mp3Name;
        recording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                try (FileOutputStream out = new FileOutputStream(rawPath)) {
                    while (recording) {
                        // Blocking read; a zero or negative result (an error code) is not written.
                        int length = record.read(buffer, 0, buffer.length);
                        if (length > 0) {
                            out.write(buffer, 0, length);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recordThread.start();
        return true;
    }

    /**
     * Stops the recording, encodes it into the MP3 file and returns now - startTime in ms; 0 when
     * nothing was recording.
     */
    public static long stopRecording(Activity activity, long startTime) {
        if (audioRecord == null) {
            return 0;
        }
        recording = false;
        try {
            // Joining before stop() lets the last read return and closes the raw file before
            // encodeMp3 reads it.
            recordThread.join();
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            encodeMp3(rawPath, mp3Path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The elapsed time is returned even when joining or encoding failed.
        return System.currentTimeMillis() - startTime;
    }

    private static void encodeMp3(String raw, String mp3) throws Exception {
        // This describes the input as 16000 Hz, 16-bit, 1 channel, signed and little-endian
        // (bigEndian false), matching Android's PCM_16BIT layout.
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16,
                1, true, false), 32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        // The whole raw file is held in memory; an empty file skips the loop and writes only the
        // finish output.
        byte[] pcm = Files.readAllBytes(new File(raw).toPath());
        byte[] buffer = new byte[encoder.getMP3BufferSize()];
        try (FileOutputStream out = new FileOutputStream(mp3)) {
            for (int offset = 0; offset < pcm.length; ) {
                // Chunks are at most the encoder's PCM buffer size. For example, a 10000-byte file
                // with a size of 4096 is fed as 4096, 4096 and 1808 bytes.
                int length = Math.min(encoder.getPCMBufferSize(), pcm.length - offset);
                out.write(buffer, 0, encoder.encodeBuffer(pcm, offset, length, buffer));
                offset += length;
            }
            // encodeFinish flushes the frames still buffered in the encoder after the last chunk.
            out.write(buffer, 0, encoder.encodeFinish(buffer));
        }
        encoder.close();
    }

    /**
     * Downloads url into dir under the last part of its path.
     */
    public static void playRecordingDownUrl(Activity activity, String url, String dir) {
        new File(dir).mkdirs();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                // The name is the text after the last '/'; a path ending in /voice/b.mp3 saves
                // b.mp3, replacing any existing file.
                Files.copy(in, new File(dir, url.substring(url.lastIndexOf('/') + 1)).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays dir + fileName; the player is released when it completes.
     */
    public static void playRecording(Activity activity, String fileName, String dir) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(dir + fileName);
            // Releasing on completion frees the player, which is referenced only here once this
            // method returns.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            // When setup or prepare fails, the player is released here instead, since completion
            // never fires.
            player.release();
        }
    }
}
