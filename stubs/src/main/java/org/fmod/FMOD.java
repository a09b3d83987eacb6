// Stand-in for FMOD's Java glue org.fmod.FMOD (audio engine): init/close do nothing here.
package org.fmod;

import android.content.Context;

public class FMOD {
    public static void init(Context context) {
    }

    public static void close() {
    }
}
