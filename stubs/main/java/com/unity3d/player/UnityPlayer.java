// Stand-in for the Unity engine's player, which can't be had here: each message to the game is printed as
// "event data" on one line and kept, in order, for the host and the tests to read.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println(method + " " + message);
        messages.add(method + " " + message);
    }
}
