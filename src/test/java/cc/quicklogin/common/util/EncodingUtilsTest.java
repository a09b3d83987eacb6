/*
 * Checks three string helpers with fixed inputs: hex encoding in both directions, base-36 output,
 * and host extraction from URLs.
 */
package cc.quicklogin.common.util;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** HexUtil, RadixUtils and UrlUtils. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncodingUtilsTest {

    @Test
    public void hexRoundTripsSignedBytesInEitherCase() {
        byte[] bytes = {0x00, 0x0f, 0x7f, (byte) 0x80, (byte) 0xab, (byte) 0xff};
        // Output is upper-case with two digits per byte, so 0x0f gives 0F, and negative bytes such
        // as 0x80 are not sign-extended.
        assertEquals("000F7F80ABFF", HexUtil.bytesToHex(bytes));
        assertArrayEquals(bytes, HexUtil.fromHex("000F7F80ABFF"));
        assertArrayEquals(bytes, HexUtil.fromHex("000f7f80abff"));
        // an odd trailing character is dropped
        assertArrayEquals(new byte[]{(byte) 0xab}, HexUtil.fromHex("abc"));
        assertEquals("", HexUtil.bytesToHex(new byte[0]));
    }

    @Test
    public void base36() {
        assertEquals("z", RadixUtils.toBase36(35));
        // The sign stays in front: -36 is -(1×36+0), written -10.
        assertEquals("-10", RadixUtils.toBase36(-36));
    }

    @Test
    public void hostIsWhatStandsBetweenTheSchemeAndTheFirstSlash() {
        assertEquals("api.login-gateway.example", UrlUtils.extractHost("https://api.login-gateway.example/uaid/v2/x?a=/b"));
        // A port stays part of the host.
        assertEquals("id6.me:8080", UrlUtils.extractHost("http://id6.me:8080/"));
        // With no slash after the host, the whole rest of the URL is the host.
        assertEquals("id6.me", UrlUtils.extractHost("https://id6.me"));
        // Other schemes give null, and so does a null input.
        assertNull(UrlUtils.extractHost("ftp://id6.me/x"));
        assertNull(UrlUtils.extractHost(null));
    }
}
