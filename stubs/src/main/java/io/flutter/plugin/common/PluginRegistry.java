// Stand-in for Flutter's old embedding (PluginRegistry.Registrar): what a plugin's static
// registerWith reads.
package io.flutter.plugin.common;

import android.content.Context;

public interface PluginRegistry {
    /**
     * Only messenger and context are here; Flutter's Registrar also gives the activity, textures
     * and listeners.
     */
    interface Registrar {
        BinaryMessenger messenger();

        Context context();
    }
}
