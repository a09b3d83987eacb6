/*
 * Contract for starting the main activity from a given context.
 */
package com.bellebex.commonlib.serice;

import android.content.Context;

public interface STRouterInterface {
    void startSTMainActivity(Context context);
}
