/*
 * Listens for battery broadcasts and copies the level and charging state into static fields on
 * PlatformSDK for other code to read.
 */
package com.zalvidor.game.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.zalvidor.bellebex.PlatformSDK;

import java.util.Objects;

/**
 * 电池广播接受器
 */
public class BatteryReceiver extends BroadcastReceiver {
    /**
     * Starts at 0, so a first reading of 0 is never copied to PlatformSDK.batteryLevel.
     */
    private int lastBattery = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        int current = Objects.requireNonNull(intent.getExtras()).getInt(BatteryManager.EXTRA_LEVEL);

        intent.getExtras().getInt(BatteryManager.EXTRA_SCALE);

        if (lastBattery != current) {
            lastBattery = current;
            PlatformSDK.batteryLevel = current;
        }
        // 是否充电
        int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // Both CHARGING and FULL set the flag, so a full battery still reads as charging. Any
        // other status clears it, including the UNKNOWN default used when the extra is absent.
        PlatformSDK.batteryCharging = batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING || batteryStatus == BatteryManager.BATTERY_STATUS_FULL;

    }
}
