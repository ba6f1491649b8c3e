/*
 * Checks that the game opens on the splash screen and, once the splash minimum has passed, moves
 * on to the main menu.
 */
package com.jalnetor.game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashGivesWayToMainMenu() {
        AndroidLauncherRun app = new AndroidLauncherRun();
        app.start();
        assertTrue(app.game().getScreen() instanceof SplashScreen);
        // The extra second leaves room past the splash minimum for the screen change to take
        // place.
        app.waitMillis(JalneTorGame.SPLASH_MINIMUM_MILLIS + 1000);
        assertTrue(app.game().getScreen() instanceof MainMenuScreen);
        assertEquals(2, app.game().purchaseSystemStatus);
        app.finish();
    }
}
