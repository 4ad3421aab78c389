/*
 * Shared test helpers: they start GameServer and launch MainActivity through UnityLauncher,
 * capture what the activity sends to Unity, join the captured logs and read or write
 * missOrderRecord.txt in the app's files directory. Tests usually call start first and settle
 * after each action, and they write order entries before start when the launch has to read them.
 */
package com.belnenor.rushrun;

import com.unity3d.player.UnityLauncher;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import example.gameserver.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Starts the app as its host does, with the game server stand-in up; shared by the tests. */
final class Game {
    /**
     * Unlike Runnable, run may throw checked exceptions, so lambdas can call activity methods
     * declared to throw Exception.
     */
    interface Action {
        void run() throws Exception;
    }

    private Game() {
    }

    static MainActivity start() throws Exception {
        GameServer.start();
        MainActivity activity = (MainActivity) UnityLauncher.launch(RuntimeEnvironment.getApplication()).get();
        // Draining posted work here means start-up callbacks such as billing setup have already
        // run when the test receives the activity.
        UnityLauncher.settle();
        return activity;
    }

    /** Runs the action and the work it posts; gives the messages sent to Unity as "Method message". */
    static List<String> unityMessages(Action action) throws Exception {
        // Messages to Unity are read from standard output, so System.out is swapped for a buffer
        // during the action and restored in finally, even when the action throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            action.run();
            // Settling happens inside the capture window, so messages sent from posted callbacks
            // are collected as well.
            UnityLauncher.settle();
        } finally {
            System.setOut(out);
        }
        List<String> messages = new ArrayList<>();
        // Only lines with the KKAndroidSdkMgr prefix count, and the prefix is cut off, so
        // "UnitySendMessage KKAndroidSdkMgr.LoginNotify Successful" becomes "LoginNotify
        // Successful".
        for (String line : printed.toString("UTF-8").split("\n")) {
            if (line.startsWith("UnitySendMessage KKAndroidSdkMgr.")) {
                messages.add(line.substring("UnitySendMessage KKAndroidSdkMgr.".length()));
            }
        }
        return messages;
    }

    static String logs() {
        // Every captured message is joined with newlines so tests can search with contains; the
        // logs persist until ShadowLog.reset, which is why tests reset them just before the step
        // they check.
        return ShadowLog.getLogs().stream().map(log -> log.msg).collect(Collectors.joining("\n"));
    }

    static File orderFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "missOrderRecord.txt");
    }

    static String readOrders() throws Exception {
        // A missing file reads as "", the same value the tests expect once every entry has been
        // removed.
        return orderFile().exists() ? new String(Files.readAllBytes(orderFile().toPath()), StandardCharsets.UTF_8) : "";
    }

    static void writeOrders(String... entries) throws Exception {
        // The file is overwritten, and each entry ends with CRLF, the last one included.
        Files.write(orderFile().toPath(), (String.join("\r\n", entries) + "\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
