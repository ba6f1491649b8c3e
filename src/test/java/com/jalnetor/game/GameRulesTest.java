/*
 * Checks GameScreen's rules on screens built directly with a chosen snake length and head colour.
 * Tests plant walls and dividers in the screen's private lists and step it by calling its private
 * methods through get, set, call and list, which the other test classes import too. Since none of
 * these screens is set on the game, nothing advances them between calls, and each assertion sees
 * exactly the state the previous call left.
 */
package com.jalnetor.game;

import com.badlogic.gdx.graphics.Color;
import com.jalnetor.game.element.FixWallElement;
import com.jalnetor.game.element.SnakeElement;
import com.jalnetor.game.element.WallElement;
import com.jalnetor.game.helper.GameHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules of play, on GameScreens made in the running app. The screens under test are not
 * shown, so the render thread leaves them alone.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    /**
     * A separate Color instance: the row test compares colours with ==, so only walls holding this
     * exact object count as the head's colour.
     */
    private static final Color RED = new Color(1, 0, 0, 1);
    private AndroidLauncherRun app;
    private float snakeWidth;

    @Before
    public void startApp() {
        app = new AndroidLauncherRun();
        app.start();
        // Integer view width divided by SNAKE_WIDTH_RATE; the movement assertions measure steps in
        // this unit, so it must equal the screen's own snake width.
        snakeWidth = app.gameView().getWidth() / JalneTorGame.SNAKE_WIDTH_RATE;
    }

    @After
    public void finishApp() {
        app.finish();
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field inherited from a
     * superclass throws NoSuchFieldException.
     */
    static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /**
     * Matches on name and argument count only, taking the first hit in getDeclaredMethods order;
     * boxed arguments such as the Float in moveSnake(x + 100f) are unboxed by invoke.
     */
    static Object call(Object owner, String name, Object... args) throws Exception {
        for (Method method : owner.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(owner, args);
            }
        }
        // Reached when no declared method has that name and argument count.
        throw new NoSuchMethodException(name);
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> list(GameScreen screen, String name) throws Exception {
        // The cast is unchecked, so a wrong element type shows up only when an element is used.
        return (List<T>) get(screen, name);
    }

    private GameScreen screen(int size, Color head) {
        return new GameScreen(app.game(), size, head);
    }

    /** Puts a wall where the head's top lies in its strike band. */
    private WallElement wallOnHead(GameScreen screen, Color color, int bonusType) throws Exception {
        SnakeElement head = (SnakeElement) list(screen, "snakeElementList").get(0);
        // One pixel below the head's y plus half a snake width; with a width of 32 and a head at y
        // = 200 the wall sits at y = 215.
        float y = head.getPosY() + snakeWidth / 2 - 1;
        // Type 0 uses the constructor without a bonus type.
        WallElement wall = bonusType == 0
                ? new WallElement(color, head.getPosX() - 20, y, 30, 60)
                : new WallElement(color, head.getPosX() - 20, y, 30, 60, bonusType);
        list(screen, "wallElementList").add(wall);
        return wall;
    }

    private int strike(GameScreen screen, Color color, int bonusType) throws Exception {
        wallOnHead(screen, color, bonusType);
        // Returns the length after the strike, so callers compare it with the length before.
        call(screen, "checkWallStrike");
        return list(screen, "snakeElementList").size();
    }

    @Test
    public void strikeBreaksWallOfHeadColourOnlyOrAnyInGodMode() throws Exception {
        GameScreen screen = screen(6, RED);
        // Read before the strike, so the last assertion shows that a break speeds the scrolling
        // up.
        float speed = (Float) get(screen, "swiftY");
        WallElement same = wallOnHead(screen, RED, 0);
        call(screen, "checkWallStrike");
        assertFalse(list(screen, "wallElementList").contains(same));
        // A same-colour break adds the wall's value and costs one segment; with a value of 3, a
        // length of 6 becomes 8.
        assertEquals(6 + same.getPlusSnakeValue() - 1, list(screen, "snakeElementList").size());
        assertEquals(1, get(screen, "point"));
        assertEquals(2, get(screen, "gamePhase"));
        assertTrue((Float) get(screen, "swiftY") > speed);

        GameScreen other = screen(6, RED);
        WallElement blue = wallOnHead(other, Color.GRAY, 0);
        call(other, "checkWallStrike");
        assertTrue(list(other, "wallElementList").contains(blue));
        // A wall in another colour stays, costs one segment (6 becomes 5) and scores nothing.
        assertEquals(5, list(other, "snakeElementList").size());
        assertEquals(0, get(other, "point"));

        GameScreen god = screen(6, RED);
        set(god, "isGodModeRun", true);
        WallElement any = wallOnHead(god, Color.GRAY, 0);
        call(god, "checkWallStrike");
        assertFalse(list(god, "wallElementList").contains(any));
        assertEquals(1, get(god, "point"));
    }

    @Test
    public void bonusWallsGrowDoubleAndStartGodModeUpToTheCap() throws Exception {
        // Type 1 adds 10 (6 + 10 − 1 = 15), type 2 doubles (6 × 2 − 1 = 11), and near the cap the
        // gain stops at MAX_SNAKE_SIZE before the strike's one-segment cost.
        assertEquals(6 + 10 - 1, strike(screen(6, RED), RED, 1));
        assertEquals(6 * 2 - 1, strike(screen(6, RED), RED, 2));
        assertEquals(JalneTorGame.MAX_SNAKE_SIZE - 1,
                strike(screen(JalneTorGame.MAX_SNAKE_SIZE - 3, RED), RED, 1));

        GameScreen screen = screen(20, RED);
        strike(screen, RED, 3);
        // Type 3 starts god mode; god mode is asserted before each of the next GODMODE_LENGTH grey
        // strikes, and it must be off after the last one.
        for (int hit = 1; hit <= JalneTorGame.GODMODE_LENGTH; hit++) {
            assertTrue((Boolean) get(screen, "isGodModeRun"));
            strike(screen, Color.GRAY, 0);
        }
        assertFalse((Boolean) get(screen, "isGodModeRun"));
        int size = list(screen, "snakeElementList").size();
        // The first grey strike after god mode costs one segment, and only its wall remains in the
        // list, which shows that every earlier wall was broken.
        assertEquals(size - 1, strike(screen, Color.GRAY, 0));
        assertEquals(1, list(screen, "wallElementList").size());
    }

    @Test
    public void headStaysUntouchedStepsAtMostOneWidthAndStopsAtDividersAndWalls() throws Exception {
        GameScreen screen = screen(3, RED);
        List<SnakeElement> snake = list(screen, "snakeElementList");
        SnakeElement head = snake.get(0);
        float x = head.getPosX();
        // Without a target set by moveSnake, swiftSnake leaves the head where it is.
        call(screen, "swiftSnake");
        assertEquals(x, head.getPosX(), 0.01f);
        // Targets 100 px away on either side are clamped to one snake width from the head.
        call(screen, "moveSnake", x + 100f);
        assertEquals(x + snakeWidth, (Float) get(screen, "nextHeadX"), 0.01f);
        call(screen, "moveSnake", x - 100f);
        assertEquals(x - snakeWidth, (Float) get(screen, "nextHeadX"), 0.01f);
        // A target 5 px away is reached in a single swiftSnake, while the second segment stays on
        // the old x.
        call(screen, "moveSnake", x + 5f);
        call(screen, "swiftSnake");
        assertEquals(x + 5, head.getPosX(), 0.01f);
        assertEquals(x, snake.get(1).getPosX(), 0.01f);

        // A divider 10 px right of the head, starting 50 px above the head's y and 100 tall; the
        // head must stop half a snake width short of it.
        FixWallElement divider = new FixWallElement(head.getPosX() + 10, head.getPosY() - 50, 100, 2);
        list(screen, "fixWallElementList").add(divider);
        call(screen, "moveSnake", head.getPosX() + 100f);
        call(screen, "swiftSnake");
        assertEquals(divider.getPosX() - snakeWidth / 2, head.getPosX(), 0.01f);

        // With no dividers left, only the wall can stop the head on its way left.
        list(screen, "fixWallElementList").clear();
        WallElement wall = new WallElement(RED, head.getPosX() - 40, head.getPosY() - 20, 40, 30);
        list(screen, "wallElementList").add(wall);
        call(screen, "moveSnake", head.getPosX() - 100f);
        call(screen, "swiftSnake");
        // The head stops half a snake width right of the wall's right edge.
        assertEquals(wall.getPosX() + wall.getWidth() + snakeWidth / 2, head.getPosX(), 0.01f);
    }

    @Test
    public void rowsHoldTheHeadsColourAndTheBonusColumn() throws Exception {
        GameScreen screen = screen(1, RED);
        List<WallElement> walls = list(screen, "wallElementList");
        // 20 random rows, each of 5 walls, each with at least one wall holding the head's Color
        // object.
        for (int row = 0; row < 20; row++) {
            walls.clear();
            call(screen, "createFixWall", true, false);
            assertEquals(5, walls.size());
            boolean hasHeadColour = false;
            for (WallElement wall : walls) {
                hasHeadColour |= wall.getColor() == RED;
            }
            assertTrue(hasHeadColour);
        }

        walls.clear();
        set(screen, "plusTenCounter", JalneTorGame.WALLNO_FOR_PLUSTEN);
        call(screen, "createFixWall", false, false);
        int bonusWalls = 0;
        for (WallElement wall : walls) {
            bonusWalls += wall.getBonusType() == 1 ? 1 : 0;
        }
        assertEquals(1, bonusWalls);
        assertEquals(0, get(screen, "plusTenCounter"));

        walls.clear();
        list(screen, "fixWallElementList").clear();
        // With both flags true, a row of 10 walls is made and no dividers are added.
        call(screen, "createFixWall", true, true);
        assertEquals(10, walls.size());
        assertTrue(list(screen, "fixWallElementList").isEmpty());
    }

    @Test
    public void fullScreenAdChanceFollowsThePointBands() throws Exception {
        GameScreen screen = screen(1, RED);
        // Each band is tested at its own threshold, with 0 for the lowest band. For 3000 draws the
        // standard deviation is at most about 0.009, so the 0.05 tolerance is more than five
        // deviations.
        int[] points = {JalneTorGame.SHOW_FULL_ADD_ABOVEPOINT, JalneTorGame.SHOW_FULL_ADD_70PERC_ABOVEPOINT,
                JalneTorGame.SHOW_FULL_ADD_50PERC_ABOVEPOINT, JalneTorGame.SHOW_FULL_ADD_30PERC_ABOVEPOINT, 0};
        double[] chances = {1, 2 / 3.0, 1 / 2.0, 1 / 3.0, 1 / 5.0};
        for (int band = 0; band < points.length; band++) {
            int shown = 0;
            for (int i = 0; i < 3000; i++) {
                shown += (Boolean) call(screen, "isShowFullAdd", points[band]) ? 1 : 0;
            }
            assertEquals("points " + points[band], chances[band], shown / 3000.0, 0.05);
        }
    }

    @Test
    public void tapAreaIsTheTextBoundsWithATenPixelMargin() {
        // With the text at x = 30, y = 50, the tap area runs from (20, 40) to the rounded width
        // and height plus 10, edges included; (19, 45) lies just outside on the left.
        NanoGlyphLayout layout = new NanoGlyphLayout(JalneTorGame.font, "RR", 30, 400, 50);
        int right = 30 + Math.round(layout.width) + 10;
        int bottom = 50 + Math.round(layout.height) + 10;
        assertTrue(layout.contains(20, 40));
        assertTrue(layout.contains(right, bottom));
        assertFalse(layout.contains(19, 45));
        assertFalse(layout.contains(right + 1, 45));
        assertFalse(layout.contains(25, 39));
        assertFalse(layout.contains(25, bottom + 1));
    }
}
