package com.zalvidor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.zalvidor.main.activity.STMainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Starts the app in Robolectric, the Android host here: the Application comes from the manifest,
 * STMainActivity is built, the main looper is idled so broadcasts arrive, and each activity the
 * app asks for is started as Android would, each service it binds answered by that service.
 * The Flutter stand-in plays the Dart side's calls from the file in -Dexample.calls.
 */
public class AppLauncher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("launch failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        private final Application app = RuntimeEnvironment.getApplication();

        @Test
        public void app() throws Exception {
            String calls = new String(Files.readAllBytes(new File(System.getProperty("example.calls")).toPath()),
                    StandardCharsets.UTF_8).replace("${java.home}", System.getProperty("java.home"));
            File callFile = File.createTempFile("dart-calls", ".txt");
            Files.write(callFile.toPath(), calls.getBytes(StandardCharsets.UTF_8));
            System.setProperty("flutter.dart.calls", callFile.getPath());
            bindServices();

            Robolectric.buildActivity(STMainActivity.class).setup();
            say("started " + STMainActivity.class.getName());
            run(Duration.ofSeconds(20));
            // the game screen hands Yidun's heartbeat to the game every 30 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            run(Duration.ofSeconds(2));
        }

        /** Idles the main looper for the given real time, starting the activities the app asks for. */
        private void run(Duration time) throws Exception {
            long end = System.currentTimeMillis() + time.toMillis();
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    start(next);
                } else {
                    Thread.sleep(50);
                }
            }
        }

        @SuppressWarnings("unchecked")
        private void start(Intent intent) throws Exception {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                say("no activity for " + intent);
                return;
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            Robolectric.buildActivity(type, intent).setup();
            say("started " + type.getName() + " for " + intent.getAction());
        }

        /** Binding one of the app's services connects to that service's own binder. */
        @SuppressWarnings("unchecked")
        private void bindServices() throws Exception {
            ServiceInfo[] services = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo service : services) {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.name);
                Intent intent = new Intent(app, type);
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                        Robolectric.buildService(type, intent).create().get().onBind(intent));
            }
        }

        private static void say(String line) {
            System.out.println("launcher: " + line);
        }
    }
}
