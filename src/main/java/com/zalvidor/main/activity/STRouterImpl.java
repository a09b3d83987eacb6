/*
 * Starts STMainActivity on the cached Flutter engine with id bellebex_engine_id and an opaque
 * background. FlutterActivity expects that engine to be in the engine cache already.
 */
package com.zalvidor.main.activity;

import android.content.Context;

import com.bellebex.commonlib.serice.STRouterInterface;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

public class STRouterImpl implements STRouterInterface {
    @Override
    public void startSTMainActivity(Context context) {
        context.startActivity(
                STMainActivity.withCachedEngine("bellebex_engine_id")
                        .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
                        .build(context)
        );
    }
}
