/*
 * Draws 200 random ids and checks that each has 16 characters: groups of eight, four and two
 * lowercase letters or digits, joined by dashes at indices 8 and 13. It also checks that no id
 * equals the one before it.
 */
package cc.quicklogin.sdk.core;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RandomIdGeneratorTest {

    @Test
    public void sixteenLowercaseAlphanumericsWithDashesAtEightAndThirteen() {
        String previous = "";
        for (int n = 0; n < 200; n++) {
            String id = RandomIdGenerator.generate();
            assertTrue(id, id.matches("[0-9a-z]{8}-[0-9a-z]{4}-[0-9a-z]{2}"));
            assertNotEquals(previous, id);
            previous = id;
        }
    }
}
