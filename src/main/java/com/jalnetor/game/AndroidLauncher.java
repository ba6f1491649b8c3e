/*
 * Runs the libGDX game in a fullscreen Android activity and answers the game's requests for
 * banner, interstitial and rewarded video ads. The game calls showAds, showFullAdd and
 * showRewardAdd, which post message codes to a Handler on the main thread; that handler loads,
 * shows and hides the ads. initializeAds builds the ad objects once: in onCreate for non-premium
 * players, or on the first showAds or showFullAdd call. Closing an interstitial or a rewarded
 * video returns the game to its main menu, passing whether a reward was earned. The rewarded-video
 * flags track load and reward state, and the game polls them through isRewardAddLoaded.
 */
package com.jalnetor.game;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.jalnetor.game.helper.GameHelper;

public class AndroidLauncher extends AndroidApplication implements IActivityRequestHandler, RewardedVideoAdListener {

    /**
     * Returned by canBuyPremium; the menu draws its premium button only while this is true.
     */
    private static boolean CAN_BUY_PREMIUM = true;

    private static String ADMOB_APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    private static String ADMOB_BANNER_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static String ADMOB_FULL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static String ADMOB_REWARD_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    protected AdView adView;
    protected AdView fullAddView;
    private JalneTorGame game;

    private RelativeLayout layout;
    private SharedPreferences mPrefs;

    private InterstitialAd mInterstitialAd;

    private RewardedVideoAd mRewardedVideoAd;

    private static final String PURCHASE_PREMIUM_ID = "PremiumNoAddExtraSnake";

    /**
     * Message codes posted to handler; each maps to one case in handleMessage, and any other code
     * falls to default and is ignored.
     */
    private final int SHOW_ADS = 1;
    private final int HIDE_ADS = 0;
    private final int SHOW_FULL_ADD = 11;
    private final int SHOW_REWARD_ADD = 21;

    /**
     * Set by the load callback and cleared on close, load failure or leaving the app; the game
     * reads it through isRewardAddLoaded to decide whether to draw the video button.
     */
    private boolean isRewardVideoLoaded = false;
    /**
     * True once a shown video reports a positive reward amount; read when that video closes and
     * reset before each new load.
     */
    private boolean isRewardGot = false;

    /**
     * Guards initializeAds, so repeated calls from showAds and showFullAdd build the ad objects
     * only once.
     */
    private boolean isAddInitialized = false;

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the main thread's looper and its cases run where views may be changed.
     */
    protected Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case SHOW_ADS: {
                    // Each show request loads a fresh banner before making it visible.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    adView.setVisibility(View.VISIBLE);
                    break;
                }
                case HIDE_ADS: {

                    adView.setVisibility(View.GONE);
                    break;
                }
                case SHOW_FULL_ADD: {
                    // A premium player, or one with no loaded interstitial, goes straight to the
                    // menu with no extra length; otherwise the interstitial listener opens the
                    // menu when the ad closes.
                    fullAddView.setVisibility(View.VISIBLE);
                    if (!game.isPremium() && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        game.toMainMenuScreen(false);
                    }
                    break;
                }
                case SHOW_REWARD_ADD: {
                    //video add
                    if (!game.isPremium())
                        if (mRewardedVideoAd.isLoaded()) {
                            mRewardedVideoAd.show();
                        }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void loadRewardedVideoAd() {
        // Cleared here so a reward from the previous video cannot carry over to the next one's
        // close.
        isRewardGot = false;
        mRewardedVideoAd.loadAd(ADMOB_REWARD_ID,
                new AdRequest.Builder().build());
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // The toast appears on every reward callback, but only a positive amount marks the reward
        // for the menu.
        Toast.makeText(this, "YOU HAVE GOT +10 SNAKE LENGTH!", Toast.LENGTH_SHORT).show();
        if (reward.getAmount() > 0) {
            isRewardGot = true;
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        // The shown video stays open while the player is away; onRewardedVideoAdClosed opens the
        // menu, with any reward earned, and requests a new one.
        isRewardVideoLoaded = false;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        isRewardVideoLoaded = false;
        // The menu must read isRewardGot before loadRewardedVideoAd below resets it; e.g. a video
        // paying amount 1 opens the menu with extra length, then the flag returns to false for the
        // next video.
        game.toMainMenuScreen(isRewardGot);
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        isRewardVideoLoaded = false;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        isRewardVideoLoaded = true;
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onResume() {
        // The rewarded video ad stays null until initializeAds has run, e.g. for a premium player
        // who never triggered showAds, so lifecycle forwarding is skipped then.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(this);
        }
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layout = new RelativeLayout(this);

        // Window features must be requested before setContentView, which comes at the end of this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        game = new JalneTorGame(this);
        // The game is built before ads are set up so its isPremium can decide whether
        // initializeAds runs.
        View gameView = initializeForView(game, config);

        if (!game.isPremium()) {
            initializeAds();
        }
        // The game view is added first, so the banner added after it is drawn above it, pinned to
        // the bottom centre.
        layout.addView(gameView);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // the banner only exists when ads were initialized
        if (adView != null) {
            layout.addView(adView, relativeParams);
        }

        setContentView(layout);
    }

    public void initializeAds() {
        if (!isAddInitialized) {
            isAddInitialized = true;

            GameHelper.log("initializeAds");
            MobileAds.initialize(this, ADMOB_APP_ID);

            // The first banner is requested right away; each later SHOW_ADS message requests
            // another.
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(ADMOB_BANNER_ID);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            fullAddView = new AdView(this);
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(ADMOB_FULL_ID);
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            // When an interstitial closes, the next one is requested before the menu opens, so a
            // later showFullAdd can find one ready.
            mInterstitialAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    game.toMainMenuScreen(false);
                }
            });

            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            // This activity is the rewarded video listener, so the onRewarded callbacks above
            // receive this ad's events.
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            loadRewardedVideoAd();
        }
    }

    public boolean canBuyPremium() {
        return AndroidLauncher.CAN_BUY_PREMIUM;
    }

    @Override
    public void showAds(boolean show) {
        // initializeAds runs first: at once when called on the UI thread, otherwise queued on the
        // main looper ahead of the message, so the ad objects exist when the handler case runs.
        runOnUiThread(this::initializeAds);
        handler.sendEmptyMessage(show ? SHOW_ADS : HIDE_ADS);
    }

    @Override
    public void showFullAdd() {
        runOnUiThread(this::initializeAds);
        handler.sendEmptyMessage(SHOW_FULL_ADD);
    }

    @Override
    public void showRewardAdd() {
        handler.sendEmptyMessage(SHOW_REWARD_ADD);
    }

    @Override
    public boolean isRewardAddLoaded() {
        // Reflects the latest load callback rather than querying the ad object.
        return isRewardVideoLoaded;
    }
}
