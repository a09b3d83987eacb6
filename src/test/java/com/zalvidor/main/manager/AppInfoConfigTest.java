/*
 * Checks how AppInfo parses the update XML against the installed version code, and how Config
 * reads the config.xml asset. AppInfo's static instance is set to null before and after each test,
 * so getInstance builds a new one. Config is used as a singleton, and its fields are first set by
 * reflection to stale values; the assertions then show that parsing overwrote them. The tests run
 * with a plain Application class.
 */
package com.zalvidor.main.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
/** AppInfo's update XML and Config's config.xml asset. */
public class AppInfoConfigTest {
    private AppInfo info;

    /**
     * Sets a field by reflection. A Class target selects a static field of that class, set with a
     * null receiver; any other object selects its own instance field. Only fields declared on that
     * exact class are found, not inherited ones.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }

    @Before
    public void freshInstance() throws Exception {
        set(AppInfo.class, "instance", null);
        info = AppInfo.getInstance();
    }

    @After
    public void dropInstance() throws Exception {
        set(AppInfo.class, "instance", null);
    }

    /**
     * Wraps body in an XML declaration and an update root element, encoded as UTF-8.
     */
    private static InputStream xml(String body) {
        return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"utf-8\"?><update>" + body
                + "</update>").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void parsesTheUpdateXmlAndComparesWithTheInstalledVersion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // versionCode 7 is written into the package info before setClientVersion reads it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .versionCode = 7;
        info.setClientVersion(activity);

        // The version text " 8\n" has whitespace around it, and several URLs share one element
        // separated by semicolons. The asserts expect 8, then lists of 2, 3 and 1 URLs.
        info.parseXML(xml("<ver> 8\n</ver>"
                + "<url>https://a.example/app.apk;https://b.example/app.apk</url>"
                + "<OEMServerList>https://o1.example/l;https://o2.example/l;https://o3.example/l</OEMServerList>"
                + "<SoVersion>https://s.example/so.xml</SoVersion>"
                + "<ForceUpdateApp>1</ForceUpdateApp>"));
        assertEquals(8, info.getVersion());
        assertEquals(2, info.getAppUrlNum());
        assertEquals("https://a.example/app.apk", info.getAppUrl(0));
        assertEquals("https://b.example/app.apk", info.getAppUrl(1));
        assertEquals(3, info.getOemNum());
        assertEquals("https://o3.example/l", info.getOemSvrLstUrl(2));
        assertEquals(1, info.getSoVersionUrlNum());
        assertEquals("https://s.example/so.xml", info.getSoVersionUrl(0));
        assertTrue(info.isForceUpdateApp());
        assertEquals(7, info.getClientVersion());
        // The installed 7 is below the parsed 8, so an upgrade is needed.
        assertTrue(info.isNeedUpgrade());

        // parsed once: a later document is ignored
        info.parseXML(xml("<ver>7</ver><url>https://c.example/app.apk</url>"));
        assertEquals(8, info.getVersion());
        assertEquals(2, info.getAppUrlNum());
    }

    @Test
    public void aFailedParseCanBeRetriedAndSameVersionNeedsNoUpgrade() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .versionCode = 3;
        info.setClientVersion(activity);

        // "x" is not a number, so the version stays 0. This parse is expected not to count as
        // done, which lets the next document still be read.
        info.parseXML(xml("<ver>x</ver>"));
        assertEquals(0, info.getVersion());

        info.parseXML(xml("<ver>3</ver><ForceUpdateApp>0</ForceUpdateApp>"));
        assertEquals(3, info.getVersion());
        assertFalse(info.isForceUpdateApp());
        // No url element gives zero app URLs, and equal versions 3 and 3 need no upgrade.
        assertEquals(0, info.getAppUrlNum());
        assertFalse(info.isNeedUpgrade());
    }

    @Test
    public void readsTheRootAttributesAndChildrenOfTheConfigAsset() throws Exception {
        Config config = Config.getInstance();
        set(config, "isMulti", true);
        config.parseXml(null);
        assertTrue(config.isMulti());

        set(config, "showContactUsBtn", false);
        set(config, "oem", "stale");
        // With a real activity the asset is read, and it overwrites the stale showContactUsBtn and
        // oem values.
        config.parseXml(Robolectric.buildActivity(Activity.class).setup().get());

        // config.xml: <root isMulti="0" showContactUsBtn="1" oem=""> with one client-version URL
        assertFalse(config.isMulti());
        assertTrue(config.showContactUsBtn());
        assertEquals("", config.getOem());
        // The no-index getter returns the same URL as index 0.
        assertEquals("https://update.example.com/version.xml", config.getClientVersionURL());
        assertEquals(1, config.getClientVersionUrlNum());
        assertEquals("https://update.example.com/version.xml", config.getClientVersionURL(0));
        assertEquals("https://www.example.com/protocol.html", config.getUserProtocol());
        assertEquals("0", config.getSubAgentID());
    }
}
