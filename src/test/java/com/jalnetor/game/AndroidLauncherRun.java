package com.jalnetor.game;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs AndroidLauncher as a player does, from the lines of the file named by -Dplay.
 * Each line is "wait MS", "tap X Y", "hold X Y MS", "pause" or "resume"; after each one the
 * game's state is printed. The tests drive the app through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherRun {
    ActivityController<? extends AndroidApplication> controller;
    AndroidApplication application;

    @Test
    public void play() throws Exception {
        start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
            if (!line.trim().isEmpty()) {
                System.out.println(line + " | " + (run(line) ? status() : "can't read this line, skipped"));
            }
        }
        finish();
        System.out.println("finished");
    }

    /** Starts AndroidLauncher and lets it run until the game has drawn its first frame. */
    void start() {
        start(Robolectric.buildActivity(AndroidLauncher.class).setup());
    }

    void start(ActivityController<? extends AndroidApplication> started) {
        controller = started;
        application = started.get();
        long end = SystemClock.uptimeMillis() + 10000;
        while (application.getGraphics().getFrameId() < 1 && SystemClock.uptimeMillis() < end) {
            waitMillis(10);
        }
        View view = gameView();
        System.out.println("started " + view.getWidth() + "x" + view.getHeight());
    }

    /** Starts AndroidLauncher and waits out the splash. */
    void startToMenu() {
        start();
        waitMillis(JalneTorGame.SPLASH_MINIMUM_MILLIS + 500);
    }

    interface GameAction {
        void run() throws Exception;
    }

    /** Runs the action between two frames on the render thread, where the game's code runs. */
    void onGameThread(final GameAction action) {
        final CountDownLatch done = new CountDownLatch(1);
        application.postRunnable(() -> {
            try {
                action.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                done.countDown();
            }
        });
        while (done.getCount() > 0) {
            waitMillis(10);
        }
    }

    /** The textures that the game's batch draws in the given time. */
    Set<Texture> texturesDrawn(long millis) {
        final Set<Texture> drawn = ConcurrentHashMap.newKeySet();
        onGameThread(() -> JalneTorGame.batch = new SpriteBatch() {
            @Override
            public void draw(Texture texture, float x, float y, float width, float height) {
                drawn.add(texture);
                super.draw(texture, x, y, width, height);
            }
        });
        waitMillis(millis);
        return drawn;
    }

    AndroidLauncher launcher() {
        return (AndroidLauncher) application;
    }

    JalneTorGame game() {
        return (JalneTorGame) application.getApplicationListener();
    }

    View gameView() {
        return ((AndroidGraphics) application.getGraphics()).getView();
    }

    /** Carries out one line; false when the line can't be read. */
    boolean run(String line) {
        String[] word = line.trim().split("\\s+");
        try {
            if (word[0].equals("wait") && word.length == 2) {
                waitMillis(Long.parseLong(word[1]));
            } else if (word[0].equals("tap") && word.length == 3) {
                hold(Float.parseFloat(word[1]), Float.parseFloat(word[2]), 50);
            } else if (word[0].equals("hold") && word.length == 4) {
                hold(Float.parseFloat(word[1]), Float.parseFloat(word[2]), Long.parseLong(word[3]));
            } else if (word[0].equals("pause") && word.length == 1) {
                controller.pause();
            } else if (word[0].equals("resume") && word.length == 1) {
                controller.resume();
            } else {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /** Lets the render thread draw and the UI thread handle its messages for the given time. */
    void waitMillis(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    void hold(float x, float y, long millis) {
        long downTime = SystemClock.uptimeMillis();
        touch(downTime, MotionEvent.ACTION_DOWN, x, y);
        waitMillis(millis);
        touch(downTime, MotionEvent.ACTION_UP, x, y);
        waitMillis(50);
    }

    private void touch(long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        gameView().dispatchTouchEvent(event);
        event.recycle();
    }

    String status() {
        JalneTorGame game = game();
        AndroidLauncher launcher = launcher();
        String banner = launcher.adView == null ? "none"
                : launcher.adView.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE";
        String toast = ShadowToast.getTextOfLatestToast();
        return "screen=" + (game.getScreen() == null ? "none" : game.getScreen().getClass().getSimpleName())
                + " record=" + game.getRecord() + " premium=" + game.isPremium()
                + " status=" + game.purchaseSystemStatus + " banner=" + banner
                + " reward=" + launcher.isRewardAddLoaded() + " toast=" + (toast == null ? "-" : toast);
    }

    void finish() {
        application.finish();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
