/*
 * Covers the Android side of the game: the banner, rewarded video and interstitial ads, the
 * premium purchase with its restore path, and the activity's pause, resume and finish. Tests start
 * the launcher through AndroidLauncherRun and act either by tapping or by calling the launcher,
 * its handler and the purchase observer directly. They read the results from the launcher's views,
 * the game's fields, the latest toast and the stored preferences. IAP.setPaid decides whether the
 * store reports PREMIUM_ID as bought, and finishApp resets it, so every test starts unpaid.
 */
package com.jalnetor.game;

import android.os.Message;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.pay.android.IAP;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.Set;

import static com.jalnetor.game.GameRulesTest.get;
import static com.jalnetor.game.GameRulesTest.list;
import static com.jalnetor.game.GameRulesTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The ads, the premium purchase and the activity's lifecycle, with the stand-ins in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {
    /**
     * The product identifier passed to IAP.setPaid and set on the Transactions handed to the
     * observer.
     */
    private static final String PREMIUM_ID = "premiumnoadsextrasnake";
    private final AndroidLauncherRun app = new AndroidLauncherRun();

    @After
    public void finishApp() {
        IAP.setPaid(PREMIUM_ID, false);
        // Tests that finish the app themselves leave it destroyed, so finishing it again is
        // skipped.
        if (!app.application.isDestroyed()) {
            app.finish();
        }
    }

    private Screen screen() {
        return app.game().getScreen();
    }

    private void tap(Circle button) {
        // Taps the circle's centre, then gives the UI and render threads 100 ms to act on it.
        app.run("tap " + button.x + " " + button.y);
        app.waitMillis(100);
    }

    private int bannerVisibility() {
        // The 50 ms wait lets the UI thread apply visibility changes that the game thread posted.
        app.waitMillis(50);
        return app.launcher().adView.getVisibility();
    }

    private Preferences prefs() {
        // The preferences the game keeps its "ispremium" flag in, read straight from the test.
        return Gdx.app.getPreferences("hu.vallalia.colorsnake");
    }

    private int snakeSizeOfNextGame() throws Exception {
        // Taps the same start point as GameJobsTest and returns the starting length of the new
        // game.
        app.run("tap " + app.gameView().getWidth() / 2 + " " + app.gameView().getHeight() / 4);
        return list((GameScreen) screen(), "snakeElementList").size();
    }

    @Test
    public void bannerShowsAtBottomForFreePlayerAndHidesOnRequest() {
        app.startToMenu();
        View banner = app.launcher().adView;
        assertEquals(View.VISIBLE, bannerVisibility());
        // The banner's bottom equals its parent's height, so it sits on the bottom edge.
        assertEquals(((View) banner.getParent()).getHeight(), banner.getBottom());
        // Called on the render thread, where the game's own calls come from.
        app.onGameThread(() -> app.launcher().showAds(false));
        assertEquals(View.GONE, bannerVisibility());
        app.onGameThread(() -> app.launcher().showAds(true));
        assertEquals(View.VISIBLE, bannerVisibility());
    }

    @Test
    public void rewardVideoTapPaysExtraLengthForNextGame() throws Exception {
        app.startToMenu();
        assertTrue(app.texturesDrawn(200).contains(app.game().ttrVideo));
        MainMenuScreen menu = (MainMenuScreen) screen();
        tap(menu.circle);
        // A finished video gives a toast and a new screen; the video button is gone afterwards,
        // and the next game starts PLUS_SNAKE_SIZE longer.
        assertEquals("YOU HAVE GOT +10 SNAKE LENGTH!", ShadowToast.getTextOfLatestToast());
        assertNotSame(menu, screen());
        assertFalse(app.texturesDrawn(200).contains(app.game().ttrVideo));
        assertEquals(JalneTorGame.START_SNAKE_SIZE + JalneTorGame.PLUS_SNAKE_SIZE, snakeSizeOfNextGame());
    }

    @Test
    public void videoUnpaidOrForPremiumGivesNoExtraLengthAndLeavingAppKeepsReward() throws Exception {
        app.startToMenu();
        AndroidLauncher launcher = app.launcher();
        // A premium player gets no video button, and a video started anyway shows no reward toast.
        app.onGameThread(() -> app.game().setPremium(true));
        assertFalse(app.texturesDrawn(200).contains(app.game().ttrVideo));
        launcher.showRewardAdd();
        app.waitMillis(100);
        assertNull(ShadowToast.getTextOfLatestToast());
        app.onGameThread(() -> app.game().setPremium(false));

        Screen menu = screen();
        // A reward followed by leaving the app keeps the same screen; only closing the video
        // applies it, so the next screen carries withExtraLength.
        launcher.onRewarded(new RewardItem(10));
        launcher.onRewardedVideoAdLeftApplication();
        assertSame(menu, screen());
        launcher.onRewardedVideoAdClosed();
        assertTrue((Boolean) get(screen(), "withExtraLength"));
        // A reward of amount 0 followed by a close gives a screen without the extra length.
        launcher.onRewarded(new RewardItem(0));
        launcher.onRewardedVideoAdClosed();
        assertFalse((Boolean) get(screen(), "withExtraLength"));
        app.waitMillis(50);
        // After the close, the rewarded video is loaded again.
        assertTrue(launcher.isRewardAddLoaded());
    }

    @Test
    public void interstitialShowsForFreePlayerWhenLoadedElseMenuOpensAtOnce() throws Exception {
        app.startToMenu();
        AndroidLauncher launcher = app.launcher();
        // The message code is read from the launcher, and handleMessage runs it at once on the
        // test thread.
        int showFullAdd = (Integer) get(launcher, "SHOW_FULL_ADD");
        InterstitialAd ad = (InterstitialAd) get(launcher, "mInterstitialAd");
        Screen before = screen();
        launcher.handler.handleMessage(Message.obtain(launcher.handler, showFullAdd));
        // Showing the ad uses it up and the menu is replaced; 50 ms later a new ad has loaded.
        assertFalse(ad.isLoaded());
        assertNotSame(before, screen());
        app.waitMillis(50);
        assertTrue(ad.isLoaded());

        // For a premium player the ad stays unused, but the menu is still replaced.
        app.onGameThread(() -> app.game().setPremium(true));
        before = screen();
        launcher.handler.handleMessage(Message.obtain(launcher.handler, showFullAdd));
        assertTrue(ad.isLoaded());
        assertNotSame(before, screen());

        app.onGameThread(() -> app.game().setPremium(false));
        set(launcher, "mInterstitialAd", new InterstitialAd(launcher));
        before = screen();
        launcher.handler.handleMessage(Message.obtain(launcher.handler, showFullAdd));
        assertNotSame(before, screen());
    }

    @Test
    public void premiumTapBuysFromStoreThatLeavesPlayerFree() {
        app.startToMenu();
        assertTrue(app.texturesDrawn(200).contains(app.game().ttrPremium));
        MainMenuScreen menu = (MainMenuScreen) screen();
        // With the store unpaid, the tap leaves the player free with status 2 and a visible
        // banner, on a new screen.
        tap(menu.circlePremium);
        assertFalse(app.game().isPremium());
        assertNotSame(menu, screen());
        assertEquals(2, app.game().purchaseSystemStatus);
        assertEquals(View.VISIBLE, bannerVisibility());
    }

    @Test
    public void paidPremiumHidesBannerShowsPremiumLogoAndGivesExtraLength() throws Exception {
        app.startToMenu();
        // Once the store reports the product as paid, the tap makes the player premium, stores the
        // flag, hides the banner, swaps the logo and adds the extra length.
        IAP.setPaid(PREMIUM_ID, true);
        tap(((MainMenuScreen) screen()).circlePremium);
        assertTrue(app.game().isPremium());
        assertTrue(prefs().getBoolean("ispremium", false));
        assertEquals(View.GONE, bannerVisibility());
        Set<Texture> drawn = app.texturesDrawn(200);
        assertTrue(drawn.contains(app.game().ttrLogoPremium));
        assertFalse(drawn.contains(app.game().ttrLogo) || drawn.contains(app.game().ttrPremium));
        assertEquals(JalneTorGame.START_SNAKE_SIZE + JalneTorGame.PLUS_SNAKE_SIZE, snakeSizeOfNextGame());
    }

    @Test
    public void firstStartRestoresAndStoresAnswerLaterStartsAskStoreNothing() {
        // The first start restores the purchase from the store and stores the flag; the second
        // start finds the store unpaid and stays premium through the stored flag alone.
        IAP.setPaid(PREMIUM_ID, true);
        app.startToMenu();
        assertTrue(app.game().isPremium());
        assertTrue(prefs().getBoolean("ispremium", false));
        app.finish();
        IAP.setPaid(PREMIUM_ID, false);
        app.startToMenu();
        assertTrue(app.game().isPremium());
    }

    @Test
    public void iosBranchHasNoSplashAndRestoresFromMenuIcon() {
        // A handler with no ads and buying allowed, so only the game's own menu and restore logic
        // runs.
        IActivityRequestHandler handler = new IActivityRequestHandler() {
            public void showAds(boolean show) {
            }

            public void showFullAdd() {
            }

            public void showRewardAdd() {
            }

            public boolean isRewardAddLoaded() {
                return false;
            }

            public boolean canBuyPremium() {
                return true;
            }
        };
        ActivityController<AndroidApplication> controller = Robolectric.buildActivity(AndroidApplication.class).create();
        // The game is built with true as its second argument; the menu is the first screen, with
        // no splash to wait out.
        controller.get().initialize(new JalneTorGame(handler, true));
        app.start(controller.start().resume().visible());
        MainMenuScreen menu = (MainMenuScreen) screen();
        app.waitMillis(200);
        assertEquals(2, app.game().purchaseSystemStatus);
        app.run("tap 15 15");
        NanoGlyphLayout restore = menu.restoreLayout;
        IAP.setPaid(PREMIUM_ID, true);
        // Taps inside the restore text, 5 px from its right edge, after the store has been set to
        // paid.
        app.run("tap " + (restore.x + restore.width - 5) + " 15");
        app.waitMillis(100);
        assertTrue(app.game().isPremium());
    }

    @Test
    public void pauseResumeAndFinishReachLibgdx() {
        app.startToMenu();
        app.run("pause");
        // While paused, the frame id must not move for 200 ms; after resume it must grow, and
        // finishing leaves the shared batch null.
        long frame = app.application.getGraphics().getFrameId();
        app.waitMillis(200);
        assertEquals(frame, app.application.getGraphics().getFrameId());
        app.run("resume");
        app.waitMillis(200);
        assertTrue(app.application.getGraphics().getFrameId() > frame);
        app.finish();
        assertNull(JalneTorGame.batch);
    }

    @Test
    public void purchaseObserverAnswersSetPremiumStatusAndMenu() throws Exception {
        app.startToMenu();
        // The observer the game registered is read from the purchase manager's private field.
        final PurchaseObserver observer = (PurchaseObserver) get(PurchaseSystem.getManager(), "observer");
        final Transaction premium = new Transaction();
        premium.setIdentifier(PREMIUM_ID);
        final Transaction other = new Transaction();
        other.setIdentifier("other");

        // A restore without PREMIUM_ID stores false: reading with a default of true still gives
        // false, so the value was written.
        app.onGameThread(() -> observer.handleRestore(new Transaction[]{other}));
        assertFalse(app.game().isPremium());
        assertFalse(prefs().getBoolean("ispremium", true));
        app.onGameThread(() -> observer.handleRestore(new Transaction[]{other, premium}));
        assertTrue(app.game().isPremium());
        assertEquals(View.GONE, bannerVisibility());

        app.onGameThread(() -> app.game().setPremium(false));
        // A purchase with a reversal time does not grant premium.
        premium.setReversalTime(new Date());
        app.onGameThread(() -> observer.handlePurchase(premium));
        assertFalse(app.game().isPremium());

        // Each of the three failures is run with status 3 and must bring it back to 2, replace the
        // screen and leave the player free.
        Runnable[] failures = {
            () -> observer.handleInstallError(new Exception()),
            () -> observer.handlePurchaseError(new Exception()),
            () -> observer.handlePurchaseCanceled()};
        for (final Runnable failure : failures) {
            Screen before = screen();
            app.game().purchaseSystemStatus = 3;
            app.onGameThread(() -> failure.run());
            assertEquals(2, app.game().purchaseSystemStatus);
            assertNotSame(before, screen());
            assertFalse(app.game().isPremium());
        }
    }

    @Test
    public void loadIsPremiumReadsStoredFlagElseRestoresOnceInstalled() {
        app.startToMenu();
        // A stored true is enough for loadIsPremium to grant premium and hide the banner.
        prefs().putBoolean("ispremium", true).flush();
        app.onGameThread(() -> app.game().loadIsPremium());
        assertTrue(app.game().isPremium());
        assertEquals(View.GONE, bannerVisibility());

        Preferences prefs = prefs();
        prefs.remove("ispremium");
        prefs.flush();
        // With no stored flag, status 2 stays 2, while status 1 becomes 3. The restore answered
        // 100 ms later leaves the player free, stores the flag and sets status back to 2.
        final int[] status = new int[2];
        app.onGameThread(() -> {
            app.game().purchaseSystemStatus = 2;
            app.game().loadIsPremium();
            status[0] = app.game().purchaseSystemStatus;
            app.game().purchaseSystemStatus = 1;
            app.game().loadIsPremium();
            status[1] = app.game().purchaseSystemStatus;
        });
        assertEquals(2, status[0]);
        assertEquals(3, status[1]);
        app.waitMillis(100);
        assertFalse(app.game().isPremium());
        assertTrue(prefs().contains("ispremium"));
        assertEquals(2, app.game().purchaseSystemStatus);
    }
}
