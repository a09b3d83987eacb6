/*
 * Pulls the host part out of an http or https URL with a regular expression, returning null for
 * null input or when nothing matches.
 */
package cc.quicklogin.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {
    /**
     * 提取域名
     * @param url
     * @return
     */
    public static String extractHost(String url) {
        if (url == null) {
            return null;
        }
        Pattern hostPattern = Pattern.compile("https?://([^/?#]+)");
        Matcher m = hostPattern.matcher(url);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }
}
