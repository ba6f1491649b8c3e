/*
 * Runs the game's lifecycle: create loads the saved high score, six textures and six fonts scaled
 * to the screen height, then shows a splash screen handed to a background GameRunnable, or on iOS
 * goes straight to the main menu. Before that it starts in-app purchase setup for a single premium
 * entitlement, whose callbacks move purchaseSystemStatus through 0 (starting), 1 (installed), 3
 * (restoring) and 2 (settled) and write the premium flag to preferences. The premium flag decides
 * whether the request handler shows ads, and purchase outcomes rebuild the main menu. The static
 * batch and fonts are shared with the screens.
 */
package com.jalnetor.game;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.Transaction;
import com.jalnetor.game.helper.GameHelper;

public class JalneTorGame extends Game {

    /**
     * Static so screens can draw with it without a game reference; created in create and nulled in
     * dispose, so it is null before create and after dispose.
     */
    public static SpriteBatch batch;
    /**
     * Static fonts all built in create from the same TrueType file, sized relative to a
     * 900-pixel-high screen, and released in dispose.
     */
    public static BitmapFont font;
    public static BitmapFont fontSmall;
    public static BitmapFont fontBig;
    public static BitmapFont fontExtraBig;
    public static BitmapFont fontBlack;
    public static BitmapFont fontBlackBold;
    protected Texture ttrLogo;
    protected Texture ttrLogoPremium;
    protected Texture ttrCup;
    protected Texture ttrVideo;
    protected Texture ttrMenu;
    protected Texture ttrPremium;
    /**
     * Each font keeps its own generator, and every generator stays open until dispose.
     */
    private FreeTypeFontGenerator generator;
    private FreeTypeFontGenerator generator2;
    private FreeTypeFontGenerator generator3;
    private FreeTypeFontGenerator generator4;
    private FreeTypeFontGenerator generator5;
    private FreeTypeFontGenerator generator6;

    public static final String HELP_TEXT = "Break the walls with similar color!";

    public static long SPLASH_MINIMUM_MILLIS = 2000L;
    public static float SNAKE_POS_RATE = 0.45f;

    public static float SNAKE_WIDTH_RATE = 18;

    public static float FIXWALL_HEIGHT_RATE = 5;

    public static float FIXWALL_WIDTH_RATE = 8;

    public static float SNAKE_HEIGHT_RATE = 1;

    public static float SNAKE_MAX_MOVE_RATE = 1;
    public static float WALL_BASE_RATE = 0.1f;
    public static float WALL_DISTANCE_RATE_FOR_HEIGHT = 0.85f;
    public static int SWIFT_WALL_BASE_Y = 10;
    public static int WALLNO_FOR_PLUSTEN = 9;
    public static int WALLNO_FOR_DOUBLE = 5;
    public static int WALLNO_FOR_GODMODE = 11;
    public static int WALLNO_FOR_DOUBLEWALL = 10;
    public static int GODMODE_LENGTH = 6;
    public static int MAX_SNAKE_LENGTH_TORENDER = 20;
    public static float EXPLOSION_TIME = 350_000_000f;
    public static int START_SNAKE_SIZE = 6;
    public static int PLUS_SNAKE_SIZE = 10;
    public static int MAX_SNAKE_SIZE = 400;
    public static int SHOW_FULL_ADD_ABOVEPOINT = 22;
    public static int SHOW_FULL_ADD_70PERC_ABOVEPOINT = 15;
    public static int SHOW_FULL_ADD_50PERC_ABOVEPOINT = 5;
    public static int SHOW_FULL_ADD_30PERC_ABOVEPOINT = 3;
    public static int CIRCLE_SEGMENT = 100;
    /**
     * Product id of the only offer registered with the purchase system; restore and purchase
     * callbacks match transactions against it.
     */
    private static final String PURCHASE_PREMIUM_ID = "premiumnoadsextrasnake";
    private String premiumPurchaseId = PURCHASE_PREMIUM_ID;

    /**
     * Purchase setup progress as this class sets it: 0 before install, 1 once installed, 3 while a
     * restore runs, 2 once premium status is settled or setup has failed.
     */
    public int purchaseSystemStatus = 0;
    protected Color startColor;
    protected InputProcessor originalInputProcessor;
    private Preferences prefs;
    private int record;
    private boolean isPremium = false;

    /**
     * Set by the first two constructors; the constructor taking only isIOS leaves it null.
     */
    protected IActivityRequestHandler myRequestHandler;
    protected boolean isIOS = false;

    public JalneTorGame(IActivityRequestHandler myRequestHandler) {
        this.myRequestHandler = myRequestHandler;
    }

    public JalneTorGame(IActivityRequestHandler myRequestHandler, boolean isIOS) {
        this.isIOS = isIOS;
        this.myRequestHandler = myRequestHandler;
    }

    public JalneTorGame(boolean isIOS) {
        this.isIOS = isIOS;
    }

    /**
     * Disposes the current screen before replacing it so its resources are released; requires a
     * screen to be set already.
     */
    public void toMainMenuScreen(boolean isPlusLength) {
        this.getScreen().dispose();
        this.setScreen(new MainMenuScreen(this, isPlusLength));
    }

    @Override
    public void create() {

        // Taken before any loading so the splash timing counts the whole asset load.
        long splash_start_time = System.currentTimeMillis();
        // Captured before any screen is set, so it holds the processor the backend started with.
        originalInputProcessor = Gdx.input.getInputProcessor();
        purchaseSystemStatus = 0;
        // Started before preferences are opened; its callbacks can reach loadIsPremium before
        // create does, which is why loadIsPremium opens preferences itself when prefs is still
        // null.
        loadInAppPurchase();

        // Outside iOS a splash screen is shown while the textures and fonts below are loaded.
        if (!isIOS) {
            setScreen(new SplashScreen());
        }

        prefs = Gdx.app.getPreferences("hu.vallalia.colorsnake");
        // A missing highscore key reads as 0, so the first run starts with no record.
        record = prefs.getInteger("highscore");


        batch = new SpriteBatch();
        int size = Gdx.graphics.getHeight();
        // Font scale with 900 pixels of height as the base; for example an 1800-pixel-high screen
        // gives 2.0, so the 30-point font becomes 60.
        float fontSizeRate = size / 900.0f;

        // The true argument requests mipmaps; textures use linear minification and nearest
        // magnification.
        ttrLogo = new Texture(Gdx.files.internal("colorsnakelogo.png"), true);
        ttrLogo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Nearest);

        ttrLogoPremium = new Texture(Gdx.files.internal("colorsnakelogopremium.png"), true);
        ttrLogoPremium.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Nearest);

        ttrCup = new Texture(Gdx.files.internal("cup.png"), true);
        ttrCup.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Nearest);

        ttrVideo = new Texture(Gdx.files.internal("video.png"), true);
        ttrVideo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Nearest);

        ttrMenu = new Texture(Gdx.files.internal("menu.png"), true);
        ttrMenu.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Nearest);

        ttrPremium = new Texture(Gdx.files.internal("premium.png"), true);
        ttrPremium.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Nearest);


        GameHelper.log("fontSizeRate: " + fontSizeRate);


        generator5 = new FreeTypeFontGenerator(Gdx.files.internal("OpenSans-Regular.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameterBlackBold = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Same size as fontBlack, with a one-pixel black border making it heavier; at fontSizeRate
        // 0.8, 24 * 0.8 = 19.2 rounds to 19.
        parameterBlackBold.size = Math.round(24 * fontSizeRate);
        parameterBlackBold.color = Color.BLACK;
        parameterBlackBold.borderWidth = 1;
        parameterBlackBold.borderColor = Color.BLACK;
        fontBlackBold = generator5.generateFont(parameterBlackBold);
        GameHelper.log("" + Math.round(24 * fontSizeRate));

        generator4 = new FreeTypeFontGenerator(Gdx.files.internal("OpenSans-Regular.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameterBlack = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameterBlack.size = Math.round(24 * fontSizeRate);
        parameterBlack.color = Color.BLACK;
        fontBlack = generator4.generateFont(parameterBlack);

        generator = new FreeTypeFontGenerator(Gdx.files.internal("OpenSans-Regular.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Default-colored body font at 30 scaled points.
        parameter.size = Math.round(30 * fontSizeRate);
        font = generator.generateFont(parameter);

        //Font Small
        generator6 = new FreeTypeFontGenerator(Gdx.files.internal("OpenSans-Regular.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameterSmall = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameterSmall.size = Math.round(20 * fontSizeRate);
        fontSmall = generator6.generateFont(parameterSmall);

        generator2 = new FreeTypeFontGenerator(Gdx.files.internal("OpenSans-Regular.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameterBig = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameterBig.size = Math.round(32 * fontSizeRate);
        fontBig = generator2.generateFont(parameterBig);

        generator3 = new FreeTypeFontGenerator(Gdx.files.internal("OpenSans-Regular.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameterExtraBig = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Largest font, 70 scaled points; at fontSizeRate 0.8 it comes out at 56.
        parameterExtraBig.size = Math.round(70 * fontSizeRate);
        fontExtraBig = generator3.generateFont(parameterExtraBig);


        if (isIOS) {
            //if IOS No splash screen, we start with main menu screen
            this.setScreen(new MainMenuScreen(this, false));
        } else {
            //start thread, when it finish, we finish SplashScreen
            Thread splashThread = new Thread(new GameRunnable(this, splash_start_time));
            splashThread.start();
        }

    }


    /**
     * Registers the premium entitlement with the platform's store and installs an observer for
     * install, restore and purchase events; when no purchase manager exists ads are switched on
     * directly and this method never reads the stored premium flag.
     */
    private void loadInAppPurchase() {
        // Resets purchase-system state left over from an earlier start of the app.
        PurchaseSystem.onAppRestarted();
        if (PurchaseSystem.hasManager()) {
            PurchaseManagerConfig purhaseConfig = new PurchaseManagerConfig();
            if (isIOS) {
                purhaseConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(premiumPurchaseId));
                purhaseConfig.addStoreParam("AppleiOS", "YOUR_APPLE_SHARED_SECRET");
            } else {
                purhaseConfig.addOffer(new Offer().setType(OfferType.ENTITLEMENT).setIdentifier(premiumPurchaseId));
                purhaseConfig.addStoreParam("GooglePlay", "YOUR_GOOGLE_PLAY_KEY");
                purhaseConfig.addStoreParam("Amazon", "YOUR_AMAZON_KEY");
            }
            PurchaseSystem.install(new PurchaseObserver() {
                @Override
                public void handleInstall() {
                    GameHelper.log("purchase system installed");
                    // Status 1 tells loadIsPremium that a store restore may be started when no
                    // flag is stored locally.
                    purchaseSystemStatus = 1;
                    loadIsPremium();
                }

                @Override
                public void handleInstallError(Throwable e) {
                    GameHelper.log("purchase system failed");
                    // Setting 2 before loadIsPremium means no restore is attempted; a locally
                    // stored flag still applies, and the main menu is then rebuilt.
                    purchaseSystemStatus = 2;
                    loadIsPremium();
                    purhaseFailed();
                }

                @Override
                public void handleRestore(Transaction[] transactions) {
                    GameHelper.log("handle restore");
                    GameHelper.log("transactions:" + transactions.toString());
                    boolean hasPremiumTransaction = false;
                    // Premium counts as bought if any transaction has the premium id and is marked
                    // purchased; an empty array leads to not bought.
                    if (transactions.length > 0) {
                        GameHelper.log("Has transactions");
                        for (int i = 0; i < transactions.length; ++i) {
                            Transaction t = transactions[i];
                            GameHelper.log("Transaction: " + t.getIdentifier() + " - purchased: " + t.isPurchased());
                            if (premiumPurchaseId.equals(t.getIdentifier()) && t.isPurchased()) {
                                hasPremiumTransaction = true;
                            }
                        }
                    }

                    if (hasPremiumTransaction) {
                        GameHelper.log("Preium bought");
                        purhaseSuccess();
                    } else {
                        GameHelper.log("Preium NOT bought");
                        // Stores false, so on later starts loadIsPremium finds the flag locally
                        // and skips the restore.
                        setPremium(false);
                        updateAds();
                    }
                    // Set after both branches; purhaseSuccess has already set it on the bought
                    // path.
                    purchaseSystemStatus = 2;

                }

                @Override
                public void handleRestoreError(Throwable e) {
                    // Restore errors, like purchase errors and cancellations, settle the status
                    // and rebuild the main menu while leaving the premium flag unchanged.
                    purhaseFailed();
                }

                @Override
                public void handlePurchase(Transaction transaction) {
                    // Transactions for other ids, or not marked purchased, are ignored with no
                    // screen change.
                    if (premiumPurchaseId.equals(transaction.getIdentifier()) && transaction.isPurchased()) {
                        purhaseSuccess();
                    }
                }

                @Override
                public void handlePurchaseError(Throwable e) {
                    purhaseFailed();
                }

                @Override
                public void handlePurchaseCanceled() {
                    purhaseFailed();
                }
            }, purhaseConfig);
        } else {
            myRequestHandler.showAds(true);
        }
    }

    /**
     * Starts the store's purchase flow; the result arrives later through the observer installed in
     * loadInAppPurchase.
     */
    public void purchasePremium() {
        GameHelper.log("purchasePremium");
        PurchaseSystem.purchase(premiumPurchaseId);
    }

    /**
     * Persists premium, hides ads and rebuilds the main menu so it shows the new state.
     */
    public void purhaseSuccess() {
        GameHelper.log("purchasePremium");
        setPremium(true);
        updateAds();
        purchaseSystemStatus = 2;
        this.toMainMenuScreen(false);
    }

    /**
     * Ads are shown exactly when the player is not premium.
     */
    public void updateAds() {
        GameHelper.log("update adds to: " + (!isPremium()));
        myRequestHandler.showAds(!isPremium());
    }

    public void purhaseFailed() {
        purchaseSystemStatus = 2;
        this.toMainMenuScreen(false);
    }

    /**
     * Reads premium status from preferences first; only when no flag is stored and the purchase
     * system is installed (status 1) does it ask the store to restore, otherwise nothing changes.
     */
    public void loadIsPremium() {
        if (prefs == null) {
            prefs = Gdx.app.getPreferences("hu.vallalia.colorsnake");
        }

        // A stored flag, true or false, ends the lookup and sets status 2.
        if (prefs.contains("ispremium")) {
            purchaseSystemStatus = 2;
            isPremium = prefs.getBoolean("ispremium", false);
            GameHelper.log("Localy contains ispremium, with value: " + isPremium());
            updateAds();

        } else {
            if (purchaseSystemStatus == 1) {
                GameHelper.log("ispremium not found restore start, restore start");
                restoreInApp();
            }
        }
    }

    /**
     * Status 3 marks a restore in progress until handleRestore or handleRestoreError settles it at
     * 2.
     */
    public void restoreInApp() {
        purchaseSystemStatus = 3;
        GameHelper.log("restoreInApp");
        PurchaseSystem.purchaseRestore();
    }

    public int getRecord() {
        return record;
    }

    /**
     * Updates the in-memory record and writes it through to preferences at once.
     */
    public void setRecord(int r) {
        this.record = r;
        this.saveRecord(r);
    }

    public void saveRecord(int record) {
        prefs.putInteger("highscore", record);
        // Preference changes are only persisted on flush, so without it the score could be lost on
        // exit.
        prefs.flush();
    }

    public boolean isPremium() {
        return isPremium;

    }

    public void setPremium(boolean isPremium) {
        this.isPremium = isPremium;
        this.savePremium(isPremium);

    }

    /**
     * Written and flushed immediately so the flag survives a restart and loadIsPremium can find
     * it.
     */
    public void savePremium(boolean isPremium) {
        prefs.putBoolean("ispremium", isPremium);
        prefs.flush();
    }


    /**
     * Releases the shared batch, fonts, textures, current screen and font generators, then asks
     * the application to exit; requires create to have run, since fonts and textures are disposed
     * without null checks.
     */
    @Override
    public void dispose() {
        if (batch != null) {
            batch.dispose();
            // Nulled because the field is static and would otherwise keep pointing at a disposed
            // batch.
            batch = null;
        }
        font.dispose();
        fontBig.dispose();
        fontSmall.dispose();
        fontExtraBig.dispose();
        fontBlack.dispose();
        fontBlackBold.dispose();
        ttrLogo.dispose();
        ttrLogoPremium.dispose();
        ttrCup.dispose();
        ttrVideo.dispose();
        ttrMenu.dispose();
        ttrPremium.dispose();
        if (this.screen != null) {
            this.screen.dispose();
            this.screen = null;
        }
        generator.dispose();
        generator2.dispose();
        generator3.dispose();
        generator4.dispose();
        generator5.dispose();
        generator6.dispose();
        Gdx.app.exit();
    }
}
