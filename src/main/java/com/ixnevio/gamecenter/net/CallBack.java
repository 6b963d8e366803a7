package com.ixnevio.gamecenter.net;

/**
 * Receives the text of an answer: an HTTP reply body, an upload result or a battery reading.
 */
public interface CallBack {
    void callBack(String result);
}
