/*
 * Returns one shared FlutterEngine cached under "bellebex_engine_id", creating and caching it on
 * first use; later calls return that engine and ignore their context.
 */
package com.zalvidor.main.flutter;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterUtil {
	public static FlutterEngine buildFlutterEngine(Context context) {
		FlutterEngine flutterEngine = FlutterEngineCache.getInstance().get("bellebex_engine_id");
		if (flutterEngine == null) {
			flutterEngine = new FlutterEngine(context);
			FlutterEngineCache.getInstance().put("bellebex_engine_id", flutterEngine);
		}
		return flutterEngine;
	}
}
