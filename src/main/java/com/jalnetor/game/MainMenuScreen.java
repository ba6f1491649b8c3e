/*
 * Draws the main menu every frame and turns a touch into an ad request, a premium purchase, a
 * restore action or a new GameScreen. render builds the hit areas (circle, circlePremium,
 * menuLayout, restoreLayout) while drawing, then installs an InputAdapter that tests a touch
 * against them in a fixed order. withExtraLength, set when the screen is created, hides the
 * rewarded-video button and adds PLUS_SNAKE_SIZE to the starting snake; premium players get the
 * same bonus. Premium and restore controls appear only when purchaseSystemStatus is 1 or 2, and
 * status 3 shows a restore-in-progress line.
 */
package com.jalnetor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.utils.TimeUtils;
import com.jalnetor.game.helper.GameHelper;

public class MainMenuScreen implements Screen {
    ImageButton menuButton = null;

    Stage stage = null;

    OrthographicCamera camera;
    final JalneTorGame game;
    private long displayEndTime = 0;
    private boolean isVisibleMenuText = false;
    /**
     * True when the menu opens after an earned rewarded video; the video button is then hidden and
     * the next game starts longer.
     */
    private boolean withExtraLength = false;

    /**
     * Hit areas for the iOS menu icon and its restore text; null whenever they are not drawn, so
     * the touch handler skips them.
     */
    NanoGlyphLayout restoreLayout = null;
    NanoGlyphLayout menuLayout = null;

    /**
     * Hit circles in touch coordinates (y counted from the top), rebuilt when the shapes are
     * redrawn and null while their buttons are hidden.
     */
    Circle circle = null;
    Circle circlePremium = null;

    public MainMenuScreen(final JalneTorGame gam, boolean withExtraLength) {
        this.game = gam;
        this.withExtraLength = withExtraLength;

        float width = Gdx.graphics.getWidth();
        float height = Gdx.graphics.getHeight();

        camera = new OrthographicCamera();
        // A y-up camera with its origin at the bottom left, sized to the screen at creation.
        camera.setToOrtho(false, width, height);

    }

    @Override
    public void show() {

    }

    private long lastSnakeFreshTime = 0;

    private long lastSnakeFreshTime2 = 0;

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        camera.update();

        game.batch.setProjectionMatrix(camera.combined);

        float w = game.ttrLogo.getWidth();
        float h = game.ttrLogo.getHeight();

        float screenWidth = Gdx.graphics.getWidth();
        float screenHeight = Gdx.graphics.getHeight();

        // The logo fills the width less 30 px, keeps its aspect ratio and is centred; e.g. a
        // 500x200 logo on 1080x1920 gives w 1050, h 420, x 15, y 750, and it is drawn raised by
        // offset (screenHeight / 6 = 320) at y 1070.
        w = screenWidth - 30;
        h = w / game.ttrLogo.getWidth() * game.ttrLogo.getHeight();
        float y = (screenHeight - h) / 2;
        float x = (screenWidth - w) / 2;
        float snakeWidth = screenWidth / JalneTorGame.SNAKE_WIDTH_RATE;
        float snakeHeight = snakeWidth * JalneTorGame.SNAKE_HEIGHT_RATE;

        // The start colour changes at most every 100,000,000 ns (0.1 s); it colours the centre
        // circle and is the colour the next game starts with.
        if (TimeUtils.nanoTime() - lastSnakeFreshTime > 100000000) {
            game.startColor = GameHelper.getRandomColor();
            lastSnakeFreshTime = TimeUtils.nanoTime();
        }

        float videoX = 3 * screenWidth / 4;
        float videoY = y - 30;
        float radius = snakeWidth * 2;

        // The premium circle is 1.4 times the video circle, shifted left by half the extra radius
        // and up by all of it; with radius 40 that gives radiusPremium 56, premiumX = screenWidth
        // / 4 - 8 and premiumY = videoY + 16.
        float premiumBaseX = 1 * screenWidth / 4;
        float premiumGrover = 1.4f;
        float radiusPremium = radius * premiumGrover;
        float premiumOffsetX = (radiusPremium - radius) / 2;
        float premiumOffsetY = (radiusPremium - radius);
        float premiumX = premiumBaseX - premiumOffsetX;
        float premiumY = videoY + premiumOffsetY;

        // Shapes are redrawn only when more than 1,000,000 ns have passed since the last redraw;
        // on frames that skip this, circle and circlePremium keep their previous values.
        if (TimeUtils.nanoTime() - lastSnakeFreshTime2 > 1000000) {
            ShapeRenderer shapeRenderer = new ShapeRenderer();
            shapeRenderer.setProjectionMatrix(game.batch.getProjectionMatrix());

            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            GameScreen.drawNiceCircle(shapeRenderer, game.startColor, screenWidth / 2, y - 30, snakeWidth / 2);

            if (game.myRequestHandler.isRewardAddLoaded() && !game.isPremium()) {
                if (withExtraLength) {
                    circle = null;
                } else {
                    GameScreen.drawNiceCircle(shapeRenderer, GameHelper.yellow, videoX, videoY, radius, 3);
                    // Touch y counts down from the top while drawing y counts up, so the centre is
                    // flipped; on a 1920 px high screen, videoY 700 becomes 1220.
                    circle = new Circle(videoX, screenHeight - videoY, radius);
                }
            } else {
                // An unloaded video has no button, so it keeps no hit area either.
                circle = null;
            }

            if (!game.isPremium() && game.myRequestHandler.canBuyPremium()
                    && (game.purchaseSystemStatus == 1 || game.purchaseSystemStatus == 2)) {
                GameScreen.drawNiceCircle(shapeRenderer, Color.WHITE, premiumX, premiumY, radiusPremium, 3);
                circlePremium = new Circle(premiumX, screenHeight - premiumY, radiusPremium);
            } else {
                circlePremium = null;
            }

            shapeRenderer.end();
            shapeRenderer.dispose();
            lastSnakeFreshTime2 = TimeUtils.nanoTime();
        }

        game.batch.begin();

        float buttonOffset = 10;


        float buttonHeight;

        float offset = screenHeight / 6;
        if (game.isPremium()) {
            game.batch.draw(game.ttrLogoPremium, x, y + offset, w, h);
        } else {
            game.batch.draw(game.ttrLogo, x, y + offset, w, h);
        }

        // The record text's height sets the size of the square cup icon; the cup, a half-height
        // gap and the text are placed so the text ends buttonOffset from the right edge (menuX +
        // 1.5 h + text width = screenWidth - 10).
        GlyphLayout layout = new GlyphLayout(JalneTorGame.fontBig, "" + game.getRecord());
        buttonHeight = layout.height;
        float menuX = screenWidth - layout.width - buttonHeight - buttonHeight / 2 - buttonOffset;
        float menuY = screenHeight - buttonHeight - buttonOffset;
        game.batch.draw(game.ttrCup, menuX, menuY, buttonHeight, buttonHeight);
        // BitmapFont draws downward from the given y, so the text's top lines up with the top of
        // the cup.
        JalneTorGame.fontBig.draw(game.batch, layout,
                menuX + buttonHeight + buttonHeight / 2, menuY + buttonHeight);

        // Only on iOS, with premium purchasable and status 1 or 2, does the top-left menu icon
        // appear; tapping it toggles isVisibleMenuText, which shows the restore text beside it.
        if (game.isIOS && game.myRequestHandler.canBuyPremium()
                && (game.purchaseSystemStatus == 1 || game.purchaseSystemStatus == 2)) {
            menuX = buttonOffset;
            menuY = screenHeight - buttonHeight - buttonOffset;

            game.batch.draw(game.ttrMenu, menuX, menuY, buttonHeight, buttonHeight);
            menuLayout = new NanoGlyphLayout(JalneTorGame.font, "RR", menuX, menuY + buttonHeight, 10);

            if (isVisibleMenuText) {
                //restore
                layout = new GlyphLayout(JalneTorGame.fontBig, "Restore InApp");
                menuX = buttonOffset + buttonHeight + buttonHeight / 2;
                menuY = screenHeight - buttonHeight - buttonOffset;

                restoreLayout = new NanoGlyphLayout(JalneTorGame.font, "Restore InApp", menuX, menuY + buttonHeight, 10);
                JalneTorGame.font.draw(game.batch, restoreLayout,
                        menuX,
                        menuY + buttonHeight);
            } else {
                restoreLayout = null;
            }
        } else {
            restoreLayout = null;
            menuLayout = null;
        }

        // Status 3 draws a centred line three text heights below the top margin.
        if (game.purchaseSystemStatus == 3) {
            GlyphLayout restoreInProgressTextLayout = new GlyphLayout(JalneTorGame.fontSmall, "Restore InApp in progress...");
            float fontXrest = (screenWidth - restoreInProgressTextLayout.width) / 2;
            float fontYrest = screenHeight - buttonOffset - 3 * restoreInProgressTextLayout.height;

            JalneTorGame.fontSmall.draw(game.batch, restoreInProgressTextLayout, fontXrest, fontYrest);
        }

        // Icons go on only when more than 10,000 ns have passed since lastSnakeFreshTime2 was set.
        if (TimeUtils.nanoTime() - lastSnakeFreshTime2 > 10000) {
            if (game.myRequestHandler.isRewardAddLoaded() && !game.isPremium()) {
                if (!withExtraLength) {
                    // Each icon is 1.5 times the circle radius and is offset by three quarters of
                    // the radius, so it sits centred on its circle.
                    game.batch.draw(game.ttrVideo, videoX - 3 * radius / 4, videoY - 3 * radius / 4,
                            radius * 1.5f, radius * 1.5f);
                }
            }

            if (!game.isPremium() && game.myRequestHandler.canBuyPremium()
                    && !game.isPremium() && (game.purchaseSystemStatus == 1 || game.purchaseSystemStatus == 2)) {
                game.batch.draw(game.ttrPremium, premiumX - 3 * radiusPremium / 4, premiumY - 3 * radiusPremium / 4,
                        radiusPremium * 1.5f, radiusPremium * 1.5f);
            }
        }

        layout = new GlyphLayout(JalneTorGame.fontSmall, JalneTorGame.HELP_TEXT);
        float fontX = (screenWidth - layout.width) / 2;
        JalneTorGame.fontSmall.draw(game.batch, layout,
                fontX, y - offset);

        layout = new GlyphLayout(JalneTorGame.font, "Tap to start");
        fontX = (screenWidth - layout.width) / 2;
        // "Tap to start" sits 1.2 line heights above the help text; both are centred horizontally
        // below the logo.
        JalneTorGame.font.draw(game.batch, layout,
                fontX,
                y - offset + JalneTorGame.font.getLineHeight() * 1.2f);

        game.batch.end();

        if (displayEndTime == 0) {
            displayEndTime = TimeUtils.nanoTime();
        }

        // A new InputAdapter replaces the previous one each frame, so the touch test always uses
        // this frame's hit areas.
        Gdx.input.setInputProcessor(new InputAdapter() {
            public boolean touchDown(int x, int y, int pointer, int button) {
                GameHelper.log("InputAdapter x:" + x);
                GameHelper.log("InputAdapter y:" + y);
                // Checks run in order: video circle, premium circle, menu icon, restore text; a
                // touch that hits none of them starts a game.
                if (!withExtraLength && circle != null && circle.contains(x, y) && !game.isPremium()) {
                    game.myRequestHandler.showRewardAdd();
                } else if (!game.isPremium() && game.myRequestHandler.canBuyPremium()
                        && (game.purchaseSystemStatus == 1 || game.purchaseSystemStatus == 2)
                        && circlePremium != null && circlePremium.contains(x, y)) {
                    GameHelper.log("premium touched");
                    game.purchasePremium();
                } else if (game.isIOS && menuLayout != null && menuLayout.contains(x, y)) {
                    GameHelper.log("open close menu touched");
                    isVisibleMenuText = !isVisibleMenuText;
                } else if (game.isIOS && menuLayout != null && restoreLayout != null && restoreLayout.contains(x, y)) {
                    GameHelper.log("restore text click");
                    isVisibleMenuText = false;
                    game.restoreInApp();
                } else {
                    // With withExtraLength or premium the snake starts at START_SNAKE_SIZE +
                    // PLUS_SNAKE_SIZE; otherwise it starts at START_SNAKE_SIZE.
                    int snakeLength = JalneTorGame.START_SNAKE_SIZE;

                    if (withExtraLength || game.isPremium()) {
                        snakeLength += JalneTorGame.PLUS_SNAKE_SIZE;
                    }
                    // The input processor is removed first so this handler stops receiving touches
                    // meant for the game screen.
                    Gdx.input.setInputProcessor(null);
                    game.setScreen(new GameScreen(game, snakeLength, game.startColor));
                }
                dispose();
                // Returning false reports the touch as unhandled.
                return false;
            }
        });
    }

    /**
     * Nothing is resized here; render reads the screen size every frame for its layout, while the
     * camera keeps the size set in the constructor.
     */
    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {

    }
}
