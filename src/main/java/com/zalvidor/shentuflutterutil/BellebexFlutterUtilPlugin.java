/*
 * Routes calls on one Flutter method channel to Android-side work. It reads bundled assets as
 * text, sends package-restricted broadcasts that carry Dart arguments as extras, starts the
 * package installer for an APK, resolves a URI to a file path and drives the vibrator through a
 * Vibration wrapper. Either registerWith or onAttachedToEngine must run before any call arrives,
 * because onMethodCall reads the context and vibration fields that both of them set.
 * onDetachedFromEngine clears only the channel. Some methods answer with constant values, and
 * unknown method names get notImplemented.
 */
package com.zalvidor.shentuflutterutil;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Bridges the "bellebex_flutter_util" method channel to Android services. Most actions are sent as
 * broadcasts restricted to this app's own package, so a receiver elsewhere in the app has to
 * handle them.
 */
public class BellebexFlutterUtilPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Set by registerWith or onAttachedToEngine, and set to null in onDetachedFromEngine once its
     * handler has been removed.
     */
    private MethodChannel channel;
    /**
     * Holds the registrar context on the old embedding and the application context on the new one.
     * It is used for assets, broadcasts, the content resolver and starting activities.
     */
    private Context context;

    /**
     * Built by setVibration from the system vibrator service. The hasVibrator and vibrate cases
     * read it, so it must exist before the handler is registered.
     */
    private Vibration vibration;

    // Registration path for projects on the old Android embedding.
    // Kept functionally equivalent to onAttachedToEngine.
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final BellebexFlutterUtilPlugin instance= new BellebexFlutterUtilPlugin();
        instance.channel = new MethodChannel(registrar.messenger(), "bellebex_flutter_util");
        instance.context = registrar.context();
        // Runs before the handler is set, so a vibrate call can never find the vibration field
        // still null.
        instance.setVibration();
        instance.channel.setMethodCallHandler(instance);
    }

    /**
     * Needs context to be set already, and replaces any earlier Vibration instance.
     */
    public void setVibration() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibration = new Vibration(vibrator);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        // Each case answers the Result once. Most answer success even when the real work is only
        // handed to a broadcast receiver.
        switch (call.method) {
            case "getPlatformVersion":
                result.success("Android " + Build.VERSION.RELEASE);
                break;
            case "readConfigXml":
                // Any failure, including a missing asset, reaches Dart as an empty string rather
                // than an error.
                try (InputStream in = context.getAssets().open("config.xml")) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int bytesRead; (bytesRead = in.read(buffer)) != -1;) {
                      // The bytes are decoded once at the end, so a multi-byte character split
                      // across two reads stays whole.
                      out.write(buffer, 0, bytesRead);
                    }
                    // ByteArrayOutputStream.toString decodes with the platform default charset,
                    // which is UTF-8 on Android.
                    result.success(out.toString());
                }
                catch (Exception e) {
                    result.success("");
                }
                break;

            case "readAppStoreConfig":
                // Uses the same read loop as readConfigXml, but logs the failure before giving
                // Dart an empty string.
                try (InputStream in = context.getAssets().open("app_store_config.json")) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int bytesRead; (bytesRead = in.read(buffer)) != -1;) {
                        out.write(buffer, 0, bytesRead);
                    }
                    result.success(out.toString());
                } catch (Exception e) {
                    Log.d("bellebex", "read app_store_config.json failed:" + e.toString());
                    result.success("");
                }
                break;

            case "jumpToGame":
                Log.d("bellebex", "bellebex flutter util jump to Game");
                // call.argument returns null for a missing key, and that null is put into the
                // extra as it is.
                String soPath = call.argument("soPath");
                String wxAppId = call.argument("wxAppId");
                String agentId = call.argument("agentId");
                Log.d("bellebex", "soPath = " + soPath);
                Log.d("bellebex", "wxAppId = " + wxAppId);
                Intent intent = new Intent();
                intent.putExtra("soPath", soPath);
                intent.putExtra("wxAppId", wxAppId);
                intent.putExtra("agentId", agentId);
                // xmbJumpToGame uses the same action, so a receiver gets "jumpToGame" from both
                // cases. Here the extras are soPath, wxAppId and agentId; there it is a single
                // jsonData.
                intent.setAction("jumpToGame");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
                result.success("");
                break;

            case "xmbJumpToGame":
                Log.d("bellebex", "bellebex flutter util jump to Game");
                // A String argument passes through unchanged, while a map becomes its Java
                // toString form such as {id=1}. If there are no arguments this throws, and this
                // case does not catch it.
                String jsonData = call.arguments.toString();
                Log.d("bellebex", "jsonData = " + jsonData);
                Intent xmbIntent = new Intent();
                xmbIntent.putExtra("jsonData", jsonData);
                xmbIntent.setAction("jumpToGame");
                xmbIntent.setPackage(context.getPackageName());
                context.sendBroadcast(xmbIntent);
                result.success("");
                break;

            case "getUuidForDevice":
                String androidId = "";
                try {
                    androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // This one specific ANDROID_ID value is mapped to an empty string. A null from
                    // getString reaches Dart as null, and a thrown exception gives "unknown"
                    // instead.
                    if ("9774d56d682e549c".equals(androidId)) {
                        androidId = "";
                    }
                } catch (Exception ex) {
                    androidId = "unknown";
                }
                result.success(androidId);
                break;

            case "installApp":
                // The argument is taken as a plain file-system path, not a URI.
                String path = call.arguments.toString();
                Log.d("bellebex", "path = " + path);
                File file = new File(path);
                // A missing file answers false with no message to the user. A failure after this
                // point also shows a toast.
                if (file.exists()){
                    try{
                        Log.d("bellebex", file.length() + " " + file.getPath());
                        Intent installIntent = new Intent();
                        installIntent.setAction(Intent.ACTION_VIEW);
                        installIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // NEW_TASK is required because the context may be the application context,
                        // which has no activity task to start into.
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // From Android 7 a file:// URI may not leave the app: the file goes through the FileProvider.
                        Uri apkUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file)
                                : Uri.fromFile(file);
                        // Lets the installer read the content URI that the FileProvider hands out.
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        context.startActivity(installIntent);
                        result.success(true);
                    } catch (Exception e) {
                        Log.d("bellebex", e.getMessage());
                        Toast.makeText(context, "文件解析失败", Toast.LENGTH_SHORT).show();
                        result.success(false);
                    }
                } else {
                    result.success(false);
                }
                break;

            case "convertUriToAbsolutePath":
                String uriString = call.arguments.toString();
                // Dart gets null when the URI cannot be resolved to a path.
                result.success(convertUriToAbsolutePath(context, uriString));
                break;

            case "checkNetworkStatus":
                // This case and the next three answer with fixed values and query nothing on the
                // device.
                result.success("wifi");
                break;

            case "getMacAddress":
                result.success("02:00:00:00:00:12");
                break;

            case "isEmulator":
                result.success(false);
                break;

            case "getLocation":
                result.success("0::0");
                break;

            case "umengReg":
                // 调用友盟注册
                String userId = call.arguments.toString();
                // Hands the userId to an in-app receiver under the action "umengReg".
                Intent regUmengIntent = new Intent();
                regUmengIntent.putExtra("userId", userId);
                regUmengIntent.setAction("umengReg");
                regUmengIntent.setPackage(context.getPackageName());
                context.sendBroadcast(regUmengIntent);
                result.success("");
                break;

            case "hasVibrator":
                // Reports the hardware check directly, without going through Vibration.
                result.success(vibration.getVibrator().hasVibrator());
                break;

            case "vibrate":
                try {
                    // Unboxing throws if "duration", "repeat" or "amplitude" is missing, and
                    // size() throws if either list is missing. The catch below then logs it and
                    // answers Dart with an error.
                    int duration = (int) call.argument("duration");
                    List<Integer> pattern = call.argument("pattern");
                    int repeat = (int) call.argument("repeat");
                    List<Integer> intensities = call.argument("intensities");
                    int amplitude = (int) call.argument("amplitude");

                    // three control strategy
                    if (pattern.size() > 0 && intensities.size() > 0) {
                        vibration.vibrate(pattern, repeat, intensities);
                    } else if (pattern.size() > 0) {
                        vibration.vibrate(pattern, repeat);
                    } else {
                        vibration.vibrate(duration, amplitude);
                    }
                    // Dart gets null once the vibration request has been issued, not after it
                    // ends.
                    result.success(null);
                }
                catch(Exception ex)
                {
                    Log.d("bellebex", ex.toString());
                    result.error("vibrate", ex.toString(), null);
                }
                break;

            case "upgradeApp":
                try{
                    // A missing url is sent as a null extra rather than failing.
                    String url = call.argument("url");
                    // A missing "version" or "promoterId" throws on unboxing: no broadcast is sent
                    // and Dart gets an error.
                    int version = (int)call.argument("version");
                    int promoterId = (int)call.argument("promoterId");
                    Intent upIntent = new Intent();
                    upIntent.putExtra("url", url);
                    upIntent.putExtra("version", version);
                    upIntent.putExtra("promoterId", promoterId);
                    upIntent.setAction("upgradeApp");
                    upIntent.setPackage(context.getPackageName());
                    context.sendBroadcast(upIntent);
                }catch (Exception e){
                    Log.d("xmb", e.toString());
                    result.error("upgradeApp", e.toString(), null);
                    // Breaking here skips the success call below, so the Result is not answered
                    // twice.
                    break;
                }

                result.success("");
                break;
            case "wxShare":{
                // Null arguments throw here. The sendActionBroadcast helper sends the same
                // package-restricted broadcast as the other cases.
                String data = call.arguments.toString();
                sendActionBroadcast(context, "wxShare", "data", data);
                result.success("");
                break;
            }
            default:
                Log.d("bellebex_flutter_util", "method not implemented, " + call.method);
                // Lets the Dart side receive a MissingPluginException for unknown names.
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // The channel name must match the Dart side and registerWith.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(),"bellebex_flutter_util");
        context = flutterPluginBinding.getApplicationContext();
        setVibration();
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // context and vibration stay set, and a later onAttachedToEngine replaces them.
        channel.setMethodCallHandler(null);
        channel = null;
    }

    public static String convertUriToAbsolutePath(
            Context context, String uriString) {
        String path = null;
        Uri uri = Uri.parse(uriString);
        if (uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        // A scheme-less string such as "/sdcard/x.jpg" is used as its own path.
        if (scheme == null)
            path = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only the DATA column is requested. An exception from query, such as one for an
            // unknown authority, is not caught here or by the calling case.
            Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (columnIndex > -1) {
                        path = cursor.getString(columnIndex);
                    }
                }
                // The cursor is closed after the first row has been read, whether or not a path
                // was found.
                cursor.close();
            }
        }

        return path;
    }

    /**
     * Sends one string extra under the given action to receivers in this app's own package only.
     */
    private static void sendActionBroadcast(Context context, String action, String key, String value) {
        Intent intent = new Intent();
        intent.putExtra(key, value);
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }


}
