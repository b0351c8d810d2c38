package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Unity's player: UnitySendMessage prints "object method message" and keeps it in
 * sent, as Unity would hand it to the named game object.
 */
public class UnityPlayer {
    public static final List<String> sent = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + " " + method + " " + message;
        sent.add(line);
        System.out.println(line);
    }
}
