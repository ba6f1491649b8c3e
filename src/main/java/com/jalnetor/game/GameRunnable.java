package com.jalnetor.game;

import com.badlogic.gdx.Gdx;

/**
 * Body of the splash thread. It keeps the splash up for at least SPLASH_MINIMUM_MILLIS from
 * splashStartTime, then opens the main menu on the render thread.
 */
public class GameRunnable implements Runnable {
    private final JalneTorGame game;
    private final long splashStartTime;

    public GameRunnable(JalneTorGame game, long splashStartTime) {
        this.game = game;
        this.splashStartTime = splashStartTime;
    }

    @Override
    public void run() {
        long left = JalneTorGame.SPLASH_MINIMUM_MILLIS - (System.currentTimeMillis() - splashStartTime);
        if (left > 0) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                game.toMainMenuScreen(false);
            }
        });
    }
}
