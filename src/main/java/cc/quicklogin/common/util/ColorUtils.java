package cc.quicklogin.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * 颜色/图片资源工具
 * A value may be either a colour resource id (the AuthUIConfig defaults) or a colour set by the
 * caller; only a value that names a resource is resolved.
 */
public class ColorUtils {

    public static int getColor(Context context, int value) {
        // 资源id的包号在0x01到0x7f之间，其余只能是颜色值
        if ((value >>> 24) == 0 || (value >>> 24) > 0x7f) {
            return value;
        }
        try {
            return context.getResources().getColor(value, context.getTheme());
        } catch (Resources.NotFoundException e) {
            // 不是资源id，按颜色值直接使用
            return value;
        }
    }

    /**
     * Returns null when resId is 0, the id getIdentifier gives for an unknown name.
     */
    public static Drawable getDrawable(Context context, int resId) {
        if (resId == 0) {
            return null;
        }
        // An unknown non-zero id throws Resources.NotFoundException, which is not caught here.
        return context.getResources().getDrawable(resId, context.getTheme());
    }
}
