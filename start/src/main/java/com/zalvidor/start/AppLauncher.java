/*
 * Launches the app end to end by running the Run class through JUnitCore, so the Robolectric
 * runner supplies the Android environment. Run.app prepares the Dart call script, answers service
 * binds, starts the login server and a cellular device, and builds STMainActivity. It then pumps
 * the main looper in real time, injects a WeChat sign-in answer, pumps briefly again and stops the
 * server. main prints each failure's trace and exits with 0 only when the run succeeded.
 */
package com.zalvidor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zalvidor.main.activity.STMainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.device.StubDevice;
import stubs.server.LoginServer;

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
        // A plain main would not have the Android environment, so Run goes through JUnitCore and
        // its RobolectricTestRunner.
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("launch failed: " + failure.getTrace());
        }
        // The process exit code reports the outcome: 0 on success, 1 if any failure occurred.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        private final Application app = RuntimeEnvironment.getApplication();

        @Test
        public void app() throws Exception {
            // Requires -Dexample.calls; without it, new File(null) throws NullPointerException.
            // ${java.home} is replaced with this JVM's home before the result is written to a temp
            // file, whose path becomes flutter.dart.calls.
            String calls = new String(Files.readAllBytes(new File(System.getProperty("example.calls")).toPath()),
                    StandardCharsets.UTF_8).replace("${java.home}", System.getProperty("java.home"));
            File callFile = File.createTempFile("dart-calls", ".txt");
            Files.write(callFile.toPath(), calls.getBytes(StandardCharsets.UTF_8));
            System.setProperty("flutter.dart.calls", callFile.getPath());
            // Routes the app's Android log output to standard output.
            ShadowLog.stream = System.out;
            // Service binders are registered before any activity is built, so binds made during
            // startup are answered.
            bindServices();
            LoginServer.start();
            // the device: a SIM with mobile data, and its Android id
            StubDevice.cellular(app);
            // Gives the device a fixed Android id for the app to read.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c71b04e8d65");

            say("starting " + STMainActivity.class.getName());
            Robolectric.buildActivity(STMainActivity.class).setup();
            // Twenty seconds of real time for startup. The sign-in answer comes afterwards,
            // followed by two more seconds to handle it.
            run(Duration.ofSeconds(20));
            answerWechatSignIn();
            run(Duration.ofSeconds(2));
            LoginServer.stop();
        }

        /** Idles the main looper for the given real time, starting the activities the app asks for. */
        private void run(Duration time) throws Exception {
            // Each pass idles the looper and starts at most one pending activity. It sleeps 50 ms
            // only when none was pending, so queued activities start back to back.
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
            // Resolved against the app's manifest; an intent with no matching activity is logged
            // and dropped.
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                say("no activity for " + intent);
                return;
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            Robolectric.buildActivity(type, intent).setup();
            say("started " + type.getName() + " for " + intent.getAction());
        }

        /** WeChat (absent here) answers the sign-in the way it does: into the app's WXEntryActivity. */
        private void answerWechatSignIn() {
            SendAuth.Resp resp = new SendAuth.Resp();
            // A code unique per run, built from the hex of System.nanoTime().
            resp.code = "wx-auth-" + Long.toHexString(System.nanoTime());
            // Matches the state "bellebex" that the delegate's sign-in request carries.
            resp.state = "bellebex";
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            // The token key and value mark the bundle as a WeChat message.
            bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = app.getPackageName();
            args.bundle = bundle;
            say("WeChat answers the sign-in with code " + resp.code);
            // The wrapper reports WeChat's package name as the sender. Any activity this send asks
            // to start is picked up by the next run call.
            MMessageActV2.send(new ContextWrapper(app) {
                @Override
                public String getPackageName() {
                    return "com.tencent.mm";
                }
            }, args);
        }

        /** Binding one of the app's services connects to that service's own binder. */
        @SuppressWarnings("unchecked")
        private void bindServices() throws Exception {
            // The services declared in the app's manifest.
            ServiceInfo[] services = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo service : services) {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.name);
                Intent intent = new Intent(app, type);
                // Each service is built and created, and its onBind result is registered as the
                // binder for its ComponentName.
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                        Robolectric.buildService(type, intent).create().get().onBind(intent));
            }
            // Makes bindService call onServiceConnected directly instead of waiting for the
            // looper.
            shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        }

        private static void say(String line) {
            // The "launcher: " prefix sets these lines apart from the app's log output on standard
            // output.
            System.out.println("launcher: " + line);
        }
    }
}
