// Part of the stand-in for the GPU, which the Robolectric host has none of. See README.
// In place of GLSurfaceView's EGL thread: a daemon render thread that waits for the view's
// layout, hands the renderer the stand-in GL (libGDX creates the game in onSurfaceChanged),
// then draws a frame about every 16 ms, runs queued events, rests while paused and ends when the
// view leaves its window.
package stubs.gpu;

import android.opengl.GLSurfaceView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    @RealObject
    private GLSurfaceView view;

    private final List<Runnable> events = new ArrayList<Runnable>();
    private volatile boolean paused = false;
    private volatile boolean ended = false;

    @Implementation
    protected void setRenderer(final GLSurfaceView.Renderer renderer) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                render(renderer);
            }
        }, "GLThread stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void render(GLSurfaceView.Renderer renderer) {
        GL10 gl = (GL10) StandInGL.create();
        while (!ended && (view.getWidth() == 0 || view.getHeight() == 0)) {
            rest();
        }
        Gdx.gl = Gdx.gl20 = (GL20) gl;
        renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
        while (!ended) {
            List<Runnable> queued;
            synchronized (events) {
                queued = new ArrayList<Runnable>(events);
                events.clear();
            }
            for (Runnable event : queued) {
                event.run();
            }
            if (!paused) {
                renderer.onDrawFrame(gl);
            }
            rest();
        }
    }

    private void rest() {
        try {
            Thread.sleep(16);
        } catch (InterruptedException e) {
            ended = true;
        }
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        synchronized (events) {
            events.add(event);
        }
    }

    @Implementation
    protected void onPause() {
        paused = true;
    }

    @Implementation
    protected void onResume() {
        paused = false;
    }

    @Implementation
    protected void onDetachedFromWindow() {
        ended = true;
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
    }
}
