/*
 * Uploads a file as a single-part multipart/form-data POST on a new thread and reports the outcome
 * as one string to a CallBack. The boundary is made unique for each call. The callback runs on the
 * worker thread with either the reply body or a "[fail~...]" text.
 */
package com.ixnevio.audiomp3;

import com.ixnevio.gamecenter.net.CallBack;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Uploads voice recordings.
 */
public class HttpVedioUtil {

    /**
     * Created eagerly; getIntence returns this one instance.
     */
    private static final HttpVedioUtil instance = new HttpVedioUtil();

    public static HttpVedioUtil getIntence() {
        return instance;
    }

    /**
     * POSTs the file at path to url as multipart form data on a new thread; the reply goes to
     * the callback, or "[fail~reason]" when the request fails.
     */
    public void uploadFile(final String url, final String path, final CallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    File file = new File(path);
                    // nanoTime makes the boundary differ on each call.
                    String boundary = "----vedio" + System.nanoTime();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            "multipart/form-data; boundary=" + boundary);
                    try (OutputStream out = connection.getOutputStream()) {
                        // The part header names the field "file" and carries the file's own name,
                        // followed by a blank line before the bytes.
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                                + file.getName() + "\"\r\nContent-Type: audio/mpeg\r\n\r\n")
                                .getBytes(StandardCharsets.UTF_8));
                        // A missing or unreadable file throws here, and the result becomes
                        // "[fail~...]" below.
                        Files.copy(file.toPath(), out);
                        // The closing boundary ends with "--", marking the last part.
                        out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                    }
                    // Any status other than 200, including other 2xx codes, is reported as a
                    // failure, e.g. "[fail~HTTP 201]".
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        result = "[fail~HTTP " + code + "]";
                    } else {
                        try (InputStream in = connection.getInputStream()) {
                            result = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        }
                    }
                } catch (Exception e) {
                    // The exception's toString, with its class name and message, becomes the
                    // reason.
                    result = "[fail~" + e + "]";
                }
                // Called once per upload, from the worker thread, so UI work must be moved to the
                // main thread.
                callBack.callBack(result);
            }
        }).start();
    }
}
