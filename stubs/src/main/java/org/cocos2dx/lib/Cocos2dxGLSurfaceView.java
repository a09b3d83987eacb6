// Stand-in for Cocos2d-x's org.cocos2dx.lib.Cocos2dxGLSurfaceView: the game's GL view. No GL thread here:
// queueEvent runs each event on the main thread, in order.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void queueEvent(Runnable r) {
        handler.post(r);
    }
}
