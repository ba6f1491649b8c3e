/*
 * Plays whole games through AndroidLauncherRun by tapping and holding on the game view, then reads
 * the GameScreen's private fields with the reflection helpers from GameRulesTest. Direct changes
 * to game state are made through onGameThread, so they happen between frames.
 */
package com.jalnetor.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.jalnetor.game.element.SnakeElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.jalnetor.game.GameRulesTest.call;
import static com.jalnetor.game.GameRulesTest.get;
import static com.jalnetor.game.GameRulesTest.list;
import static com.jalnetor.game.GameRulesTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The game's jobs, played through AndroidLauncher with taps and holds. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    private AndroidLauncherRun app;

    /** Starts the app and waits out the splash. */
    private void toMenu() {
        app = new AndroidLauncherRun();
        app.startToMenu();
        assertTrue(app.game().getScreen() instanceof MainMenuScreen);
    }

    /**
     * Reuses the app when a test has already reached the menu. The start tap is at the view's
     * centre column, a quarter of the height down; on a 320x480 view that is (160, 120). The
     * result is cast to GameScreen, so a tap that opens no game fails here with a
     * ClassCastException.
     */
    private GameScreen startGame() {
        if (app == null) {
            toMenu();
        }
        app.run("tap " + app.gameView().getWidth() / 2 + " " + app.gameView().getHeight() / 4);
        return (GameScreen) app.game().getScreen();
    }

    /**
     * Each test sets app through toMenu or startGame before this runs.
     */
    @After
    public void finishApp() {
        app.finish();
    }

    @Test
    public void menuShowsLogoAndRecordAndTapStartsGameWithHeadInCircleColour() throws Exception {
        toMenu();
        Set<Texture> drawn = app.texturesDrawn(300);
        assertTrue(drawn.contains(app.game().ttrLogo) && drawn.contains(app.game().ttrCup));
        Set<Color> circleColours = new HashSet<Color>();
        // Samples the menu colour 20 times, 60 ms apart, so about 1.2 s of play; more than one
        // distinct value means the colour changes over time.
        for (int i = 0; i < 20; i++) {
            circleColours.add(app.game().startColor);
            app.waitMillis(60);
        }
        assertTrue(circleColours.size() > 1);

        GameScreen screen = startGame();
        List<SnakeElement> snake = list(screen, "snakeElementList");
        assertEquals(JalneTorGame.START_SNAKE_SIZE, snake.size());
        // assertSame requires the head to hold the very Color object the menu showed, not just an
        // equal one.
        assertSame(app.game().startColor, snake.get(0).getColor());
    }

    @Test
    public void heldFingerSteersHeadAndScrollingWallsMeetIt() throws Exception {
        GameScreen screen = startGame();
        List<SnakeElement> snake = list(screen, "snakeElementList");
        float startX = snake.get(0).getPosX();
        // Holding at x = 10 for 500 ms must pull the head left by more than two snake widths.
        app.run("hold 10 100 500");
        assertTrue(snake.get(0).getPosX() < startX - 2 * (Float) get(screen, "snakeWidth"));
        // Polls for up to 100 × 100 ms = 10 s until the length changes, which happens once the
        // scrolling walls reach the head.
        for (int i = 0; i < 100 && snake.size() == JalneTorGame.START_SNAKE_SIZE; i++) {
            app.waitMillis(100);
        }
        assertNotEquals(JalneTorGame.START_SNAKE_SIZE, snake.size());
    }

    @Test
    public void emptySnakeEndsGameWithRecordAndTapOpensMenuAndFreesTheScreen() throws Exception {
        final GameScreen screen = startGame();
        // Emptying the snake runs between frames, so the render thread never sees a half-emptied
        // list; the point is set first so that it becomes the record.
        app.onGameThread(() -> {
            set(screen, "point", 25);
            while (!list(screen, "snakeElementList").isEmpty()) {
                call(screen, "removeSnake");
            }
        });
        app.waitMillis(300);
        // The test takes phase 9 as the ended game.
        assertEquals(9, get(screen, "gamePhase"));
        assertEquals(25, app.game().getRecord());
        app.run("tap 160 300");
        assertTrue(app.game().getScreen() instanceof MainMenuScreen);
        // A texture handle of 0 shows the screen's cup texture was disposed when the menu replaced
        // it.
        assertEquals(0, ((Texture) get(screen, "ttrCup")).getTextureObjectHandle());
    }

    @Test
    public void recordIsShownAgainAtNextStart() {
        toMenu();
        // The record is set on the render thread, then the app is finished and started anew, so 12
        // has to survive the restart.
        app.onGameThread(() -> app.game().setRecord(12));
        app.finish();
        toMenu();
        assertEquals(12, app.game().getRecord());
    }
}
