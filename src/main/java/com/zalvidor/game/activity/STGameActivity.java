/*
 * Hosts the Cocos2d-x game. onCreate reads a JSON launch payload from the intent, loads the audio
 * and game native libraries, then sets up the battery and WeChat receivers, the WeChat delegate,
 * FMOD and PlatformSDK. A bound service is polled every 30 seconds on a daemon Timer, and any data
 * it returns is handed to the GL thread as a heartbeat for PlatformSDK. Pay results arrive both as
 * EventBus PayEvents and as WeChat broadcasts, and both routes end in PlatformSDK.onPayResult. A
 * permission request keeps its handler, tip and permission in fields until
 * onRequestPermissionsResult consumes them, and onDestroy undoes what onCreate registered.
 */
package com.zalvidor.game.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.bellebex.commonlib.event.PayEvent;
import com.bellebex.commonlib.utils.LogUtil;
import com.bellebex.commonlib.utils.NavigationBar;
import com.bellebex.commonlib.utils.WechatUtil;
import com.zalvidor.game.IYidunAidlInterface;
import com.zalvidor.game.broadcastReceiver.BatteryReceiver;
import com.zalvidor.game.services.YidunService;
import com.zalvidor.sdklib.bugly.BuglyDelegate;
import com.zalvidor.sdklib.wechat.WechatDelegate;
import com.zalvidor.bellebex.PlatformSDK;

import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.fmod.FMOD;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class STGameActivity extends Cocos2dxActivity {
    /**
     * Only chooses which message is logged; the game library is always loaded from soPath.
     */
    public static final boolean LOAD_LOCAL_SO = false;
    private BatteryReceiver batteryReceiver;
    private WechatDelegate wechatDelegate;
    private NavigationBar navigationBar;
    /**
     * Set only when a real system permission request is made. It is cleared after a grant, or
     * after a denial that is not retried, so a later result cannot reach an old handler.
     */
    private PermissionInterface permissionInterface;

    /**
     * Written by the connection callbacks on the main thread and read by the timer thread. It is
     * null until the service binds and again after it disconnects, which the timer task checks on
     * every tick.
     */
    public IYidunAidlInterface iYiDunService;

    /**
     * Kept so the retry dialog can show the tip and ask for the same permission again; both are
     * reset to empty once a grant arrives.
     */
    private String permissionString;
    private String permissionTip;
    /**
     * When true, a denial shows the retry dialog instead of reporting failure to the handler.
     */
    private boolean showPermissionDialog = false;

    private WechatReceiver wxReceiver;
    private Timer bangleTimer;

    /**
     * Bound in onCreate with BIND_AUTO_CREATE and unbound in onDestroy.
     */
    private final ServiceConnection yiDunConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.print("onServiceConnected( ) iYiDunService");
            iYiDunService = IYidunAidlInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iYiDunService = null;
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LogUtil.print("STGameActivity onCreate");
        // Empty defaults let the rest of onCreate run even if parsing stops partway through.
        String agentId = "";
        String wxAppId = "";
        String accountInfo = "";
        String stPoint = "";
        String soPath = "";
        // Any exception, such as a key missing from the JSON, is only logged. Every field after
        // the failing key keeps its empty default, and the library loads after it are skipped.
        try {
            String jsonData = getIntent().getStringExtra("jsonData");
            LogUtil.print(jsonData);
            JSONObject jsonObject = new JSONObject(jsonData);
            soPath = jsonObject.getString("soPath");
            wxAppId = jsonObject.getString("wxAppId");
            agentId = jsonObject.getString("agentId");
            accountInfo = jsonObject.getString("userInfo");
            stPoint = jsonObject.getString("stPoint");

            //加载fmod及音频解码库
            System.loadLibrary("fmod");
            System.loadLibrary("fmodstudio");
            System.loadLibrary("amr-codec");

            //游戏模块so的路径由启动数据传入，直接加载即可
            LogUtil.print(LOAD_LOCAL_SO ? "load local so" : "load network so");
            LogUtil.print("load so path = " + soPath);
            // System.load needs an absolute file path. It runs before super.onCreate, so the game
            // library is already loaded when the base activity's setup runs.
            System.load(soPath);


        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
        }
        // Keeps the screen from dimming while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        LogUtil.print("STGameActivity pid = " + android.os.Process.myPid());
		navigationBar = new NavigationBar(this);

		//设置Bugly渠道
        BuglyDelegate.setAppChannel(this, agentId);

        //动态注册电量广播
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, batteryFilter);

		//初始化微信广播
		IntentFilter wechatFilter = new IntentFilter();
		wechatFilter.addAction("com.zalvidor.bellebex.wechat.auth");
		wechatFilter.addAction("com.zalvidor.bellebex.wechat.share");
		wechatFilter.addAction("com.zalvidor.bellebex.wechat.pay");
		wxReceiver = new WechatReceiver();
		// From Android 13 a receiver registered at runtime must say whether it is exported;
		// RECEIVER_NOT_EXPORTED limits delivery to this app. Older versions instead require
		// senders to hold the package-scoped permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(wxReceiver, wechatFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(wxReceiver, wechatFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}


		//初始化微信
        this.wechatDelegate = new WechatDelegate();
        this.wechatDelegate.init(this, wxAppId);

        // Static copy of the app id so WechatUtil can use it without the delegate.
        WechatUtil.appId = wxAppId;


		//初始化fmod
        FMOD.init(this);

        //初始化SDKCore
        PlatformSDK.init(this, this.wechatDelegate);

        PlatformSDK.accountInfo = accountInfo;
        PlatformSDK.stPoint = stPoint;

        //每隔30秒发送一次heartBeat
        Intent intent = new Intent(this, YidunService.class);
        intent.setAction(IYidunAidlInterface.class.getName());
        bindService(intent, yiDunConnection, Context.BIND_AUTO_CREATE);
        // Timer(true) runs on a daemon thread. The first run starts at once (delay 0), then it
        // repeats every 30000 ms. A tick that runs before the service binds does nothing.
        BangleTimerTask bangleTimerTask = new BangleTimerTask(this);
        bangleTimer = new Timer(true);
        bangleTimer.schedule(bangleTimerTask, 0, 30000);


        // Registration lets handlePayResult receive PayEvents; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        PlatformSDK.emulator = getIntent().getBooleanExtra("isEmulator", false);
        LogUtil.print("emulator:" + PlatformSDK.emulator);
    }

    /**
     * Carries one heartbeat from the timer thread to the GL thread. run() is executed through
     * queueEvent, so the PlatformSDK call happens on the renderer thread.
     */
    private static class BangleHeartBeatRunnable implements Runnable{
        private int sdkType;
        private int seed;
        private byte[] msg;
        private byte[] json;

        BangleHeartBeatRunnable(int sdkType, int seed, byte[] msg, byte[] json){
            this.sdkType = sdkType;
            this.seed = seed;
            this.msg = msg;
            this.json = json;
        }

        @Override
        public void run() {
            // Only type 2 forwards anything; type 1 and every other value do nothing.
            switch (this.sdkType){
                case 2:
                    // Each byte array is passed together with its length.
                    PlatformSDK.onHTPHeartBeat(this.msg.length, this.msg, this.json.length, this.json);
                    break;
                case 1:
                default:
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePayResult(final PayEvent payEvent) {
        LogUtil.print(payEvent.toString());
        // Channel 1 reports finish code 10 and channel 2 reports 9, but only on success. Every
        // event, whatever its channel, still reaches onPayResult with 1 for success and 0 for
        // failure.
        if (payEvent.getPayChannel() == 1) {
            if (payEvent.isPayResult()) {
                PlatformSDK.umengFinishPay(10);
                LogUtil.print("ali pay success and report to umeng finish pay");
            }
        } else if (payEvent.getPayChannel() == 2) {
            //支付成功则上报友盟支付完成事件
            if (payEvent.isPayResult()) {
                PlatformSDK.umengFinishPay(9);
                LogUtil.print("wechat pay success and report to umeng finish pay");
            }
        }
        PlatformSDK.onPayResult(payEvent.isPayResult() ? 1 : 0, payEvent.getPayMessage());
    }

    /**
     * Inner class, so it reads the outer iYiDunService directly but posts work through the
     * activity reference.
     */
    private class BangleTimerTask extends TimerTask{
        private STGameActivity activity;
        BangleTimerTask(STGameActivity stGameActivity){
            this.activity = stGameActivity;
        }
        @Override
        public void run() {
            if(iYiDunService != null){
                try {
                    // Setting dropHTPData skips exactly one tick. The flag is cleared and no data
                    // is fetched, so the next tick runs normally.
                    if(PlatformSDK.dropHTPData){
                        PlatformSDK.dropHTPData = false;
                        return;
                    }

                    // getData is a remote call. A remote failure, bad JSON or a missing key all
                    // end in the catch, and that tick is lost.
                    String result = iYiDunService.getData();
                    if(result != null && !result.isEmpty()) {
                        LogUtil.print("iYiDunService get data:"+result);
                        JSONObject jsonObject = new JSONObject(result);
                        String heart = jsonObject.getString("heart");
                        // The service returns a JSON object with "heart" and "json" keys. heart is
                        // sent as its default-charset bytes, while json is Base64-decoded into raw
                        // bytes.
                        byte[] json = Base64.decode(jsonObject.getString("json"), Base64.DEFAULT);
                        activity.getGLSurfaceView().queueEvent(new BangleHeartBeatRunnable(2, 0, heart.getBytes(), json));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        FMOD.close();
        super.onDestroy();
		//注销广播
		unregisterReceiver(batteryReceiver);
		// Both receivers were registered in onCreate. Unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(wxReceiver);
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unbindService(yiDunConnection);
        // Stops future ticks; a tick that is already running still finishes.
        bangleTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the navigation bar handling on resume as if focus had been gained.
        this.navigationBar.onWindowFocusChanged(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.navigationBar.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void wechatAuthLogin(Bundle bundle) {
        Map<String, String> result = this.wechatDelegate.onAuthResponse(bundle);
        // code must be present and numeric. A missing code throws NullPointerException from
        // requireNonNull, and a non-numeric one throws NumberFormatException.
        int status = Integer.parseInt(Objects.requireNonNull(result.get("code")));
        String authCode = result.get("auth");
        PlatformSDK.onWechatAuthResult(status, authCode);
    }

    public void wechatPayResponse(Bundle bundle) {
        Map<String, String> result = this.wechatDelegate.onPayResponse(bundle);

        int code = Integer.parseInt(Objects.requireNonNull(result.get("code")));
        String receipt = result.get("receipt");
        String success = result.get("success");

        // success must be present. "1" reports finish code 10 first, and onPayResult then gets
        // code and receipt either way.
        if(Objects.requireNonNull(success).equals("1")) {
            PlatformSDK.umengFinishPay(10);
        }

        PlatformSDK.onPayResult(code, receipt);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.print("onActivityResult" + " requestCode = " + requestCode + " resultCode = " + resultCode);
        // A null intent returns early, and super.onActivityResult is not called.
        if (data == null) {
            return;
        }

        Bundle bundle = data.getExtras();
        String result = bundle != null ? bundle.getString("resultCode") : null;
        // A resultCode extra equal to "success" in any letter case reports finish code 9. Anything
        // else, including a missing bundle, is only logged.
        if(!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")){
            LogUtil.print("wechat pay success");
            PlatformSDK.umengFinishPay(9);
        }else{
            LogUtil.print("wechat not pay");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null == this.permissionInterface) {
            return;
        }
        // Mismatched or empty arrays, as on a cancelled request, report failure.
        if (permissions.length != grantResults.length || grantResults.length <= 0) {
            this.permissionInterface.requestPermissionResult(false);
        } else {
            // Requests here always ask for a single permission, so the loop normally sees one
            // entry.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // With the dialog enabled, a denial keeps the handler and shows the tip. The
                    // dialog's button asks again through the one-argument overload, and that
                    // result comes back here.
                    if (this.showPermissionDialog) {
                        this.showPermissionDialog("请开启权限", Toast.LENGTH_SHORT);
                    } else {
                        this.permissionInterface.requestPermissionResult(false);
                        this.permissionInterface = null;
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // A grant clears the dialog flag and the stored strings before notifying the
                    // handler.
                    this.showPermissionDialog = false;
                    this.permissionString = "";
                    this.permissionTip = "";
                    this.permissionInterface.requestPermissionResult(true);
                    this.permissionInterface = null;
                }
            }
        }
    }

    /**
     * Returns false for every key press and does not pass it to super.
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return false;
    }


    /**
     * 检查权限
     */
    private boolean checkPermission(String permission) {
        // Below API 23 permissions are granted at install, so they count as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请权限
     */
    public void requestPermission(String permission, PermissionInterface permissionHandler, boolean showPermissionDialog, String tip) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionHandler.requestPermissionResult(true);
            return;
        }

        if (checkPermission(permission)) {
            permissionHandler.requestPermissionResult(true);
            return;
        }

        // Stored only when a system request is actually made. Both overloads use request code 1,
        // and the result handler does not check the code.
        this.permissionInterface = permissionHandler;
        this.showPermissionDialog = showPermissionDialog;
        this.permissionString = permission;
        this.permissionTip = tip;

        requestPermissions(new String[]{permission}, 1);
    }

    /**
     * Leaves the stored handler and settings untouched, so a retry from the dialog still reports
     * to the original handler.
     */
    public void requestPermission(String permission) {
        // sdk < 23 的手机不支持运行时申请权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (checkPermission(permission)) {
            return;
        }

        requestPermissions(new String[]{permission}, 1);
    }

    /**
     * 提示权限申请
     */
    private void showPermissionDialog(String message, int duration) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限申请");
        builder.setMessage(this.permissionTip);
        // Not cancelable, so the only way out is the button, which asks for the permission again.
        builder.setCancelable(false);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                requestPermission(permissionString);
            }
        });
        builder.show();
    }

    /**
     * Receives only the three registered actions, and intents without extras are ignored.
     */
    class WechatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }

            String action = intent.getAction();
            LogUtil.print("WechatReceiver  action = " + action);
            if ("com.zalvidor.bellebex.wechat.pay".equals(action)) {
                wechatPayResponse(extras);
            } else if ("com.zalvidor.bellebex.wechat.auth".equals(action)) {
                LogUtil.print("WechatDelegate wechat_auth");
                wechatAuthLogin(extras);
            }  else if ("com.zalvidor.bellebex.wechat.share".equals(action)) {
				LogUtil.print("wechat share :" + extras.getBoolean("wechat_share"));
                // getBoolean defaults to false, so a false or missing wechat_share flag is logged
                // and dropped.
                if (extras.getBoolean("wechat_share")) {
					PlatformSDK.onWeChatShare(true);
                }
            }

        }
    }
}
