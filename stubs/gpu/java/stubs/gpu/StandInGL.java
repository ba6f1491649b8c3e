// Stand-in for the GPU, which the Robolectric host has none of. See README.
// A GL20 and GL10 whose calls draw nothing: shaders compile and link, glGen* and glCreate* hand
// out new names, GL_VERSION reads "OpenGL ES 2.0", and every other call answers 0, false, ""
// or null.
package stubs.gpu;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

final class StandInGL implements InvocationHandler {
    private final AtomicInteger lastName = new AtomicInteger();

    static Object create() {
        return Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
                new Class<?>[]{GL20.class, GL10.class}, new StandInGL());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        Class<?> type = method.getReturnType();
        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
            int pname = (Integer) args[1];
            if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) {
                ((IntBuffer) args[2]).put(0, 1);
            }
        } else if (name.startsWith("glGen") || name.startsWith("glCreate")) {
            if (type == int.class) {
                return lastName.incrementAndGet();
            }
            if (args.length == 2 && args[1] instanceof IntBuffer) {
                IntBuffer names = (IntBuffer) args[1];
                for (int i = 0; i < (Integer) args[0]; i++) {
                    names.put(names.position() + i, lastName.incrementAndGet());
                }
            }
        } else if (name.equals("glGetString")) {
            return (Integer) args[0] == GL20.GL_VERSION ? "OpenGL ES 2.0" : "";
        } else if (name.equals("equals")) {
            return proxy == args[0];
        } else if (name.equals("hashCode")) {
            return System.identityHashCode(proxy);
        }
        if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == float.class) {
            return 0f;
        } else if (type == String.class) {
            return "";
        }
        return null;
    }
}
