// Part of the stand-in for the GPU, which the Robolectric host has none of. See README.
// EGL can't be asked here whether OpenGL ES 2.0 is there; the stand-in GL always has it.
package stubs.gpu;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
