/*
 * Static holder for one router instance; getRouter returns null until setRouter is called.
 */
package com.bellebex.commonlib.serice;

public class STRouterUtil {
    static STRouterInterface router;
    public static void setRouter(STRouterInterface router) {
        STRouterUtil.router = router;
    }

    public static STRouterInterface getRouter() {
        return router;
    }
}
