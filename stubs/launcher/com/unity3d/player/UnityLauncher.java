/*
 * Stand-in for the host that runs the app (Android, here Robolectric) and for the Unity game that
 * calls it. It starts the game server stand-in, then the app's launcher activity as Android does,
 * and reads Unity's calls from standard input, one a line: the method's name, then its arguments
 * separated by spaces, the last one taking the rest of the line. Each call runs on the main
 * thread, its return value is printed, and the app's posted and background work finishes before
 * the next line is read. At the end of the input the app's clock runs 100 s, then the activity
 * finishes. Settings: -Ddevice.account=EMAIL, the device's Google account (none by default);
 * -Ddevice.files=DIR, the app's files folder, copied in at the start and back at the end.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import example.gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class UnityLauncher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(UnityLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        GameServer.start();
        Application app = RuntimeEnvironment.getApplication();
        String account = System.getProperty("device.account", "");
        if (!account.isEmpty()) {
            shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
        }
        // Android answers a Settings.System read of ANDROID_ID from Settings.Secure; Robolectric
        // does not, so the device keeps its id in both.
        String androidId = Long.toHexString(new Random().nextLong());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        File deviceFiles = new File(System.getProperty("device.files", ""));
        copyFiles(deviceFiles, app.getFilesDir());

        ActivityController<? extends Activity> controller = launch(app);
        Activity activity = controller.get();
        settle();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            if (!line.isBlank()) {
                System.out.println(">>> " + line);
                call(activity, line.strip());
                settle();
                startActivities(activity);
            }
        }
        for (int second = 0; second < 100; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
        activity.finish();
        controller.pause().stop().destroy();
        copyFiles(app.getFilesDir(), deviceFiles);
    }

    /** Starts the activity that the manifest names for the launcher, as Android does. */
    public static ActivityController<? extends Activity> launch(Application app) throws ClassNotFoundException {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Creates, starts and resumes the activity that the intent names. */
    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper and waits for background work until both stay idle. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = background.getActiveCount() > 0 || !background.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    /**
     * Runs each activity that the app started: one of the app's own runs and its result goes back
     * to the app; any other is only printed, as Android hands it to another app.
     */
    public static void startActivities(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        for (ShadowActivity.IntentForResult started; (started = shadow.getNextStartedActivityForResult()) != null; ) {
            Intent intent = started.intent;
            if (intent.getComponent() == null) {
                System.out.println("Android starts " + intent);
                continue;
            }
            Activity screen = start(intent).get();
            if (started.requestCode >= 0) {
                shadow.receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            }
            settle();
        }
    }

    private static void call(Activity activity, String line) {
        String[] words = line.split(" ", 2);
        Method method = find(activity.getClass(), words[0]);
        if (method == null) {
            System.out.println("<<< no method " + words[0]);
            return;
        }
        Class<?>[] types = method.getParameterTypes();
        String[] texts = types.length == 0 ? new String[0]
                : (words.length > 1 ? words[1] : "").split(" ", types.length);
        Object[] args = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                args[i] = convert(i < texts.length ? texts[i] : "", types[i]);
            }
            method.setAccessible(true);
            Object value = method.invoke(activity, args);
            if (method.getReturnType() != void.class) {
                System.out.println("<<< " + words[0] + " returned "
                        + (value instanceof byte[] ? "byte[" + ((byte[]) value).length + "]" : value));
            }
        } catch (InvocationTargetException e) {
            System.out.println("<<< " + words[0] + " threw " + e.getCause());
            e.getCause().printStackTrace(System.out);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            System.out.println("<<< " + words[0] + " cannot be called with " + line + ": " + e);
        }
    }

    /** The method of that name, of any access, as Unity's calls reach it. */
    private static Method find(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name)) {
                    return method;
                }
            }
        }
        return null;
    }

    private static Object convert(String text, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(text);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(text);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(text);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(text);
        }
        return text;
    }

    private static void copyFiles(File from, File to) throws Exception {
        File[] files = from.isDirectory() ? from.listFiles() : null;
        if (files == null || to.getPath().isEmpty()) {
            return;
        }
        to.mkdirs();
        for (File file : files) {
            if (file.isFile()) {
                Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
