/*
 * Stand-in for the device's OpenGL ES 2.0 (the renderer), used by the stand-in Android backend: draws nothing.
 * It hands out object names and reports shaders compiled, programs linked and frame buffers complete, so that
 * textures, SpriteBatch, ShaderProgram and FrameBuffer construct; every other call does nothing and answers 0.
 */
package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

final class NoOpGL20 implements InvocationHandler {

    private int lastName;

    static GL20 create() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, new NoOpGL20());
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        Class<?> type = method.getReturnType();
        if (method.getDeclaringClass() == Object.class) {
            if (name.equals("equals")) {
                return proxy == args[0];
            }
            return name.equals("hashCode") ? (Object) System.identityHashCode(proxy) : "NoOpGL20";
        }
        // glGenTexture, glGenBuffer, glGenFramebuffer, glCreateShader, glCreateProgram, ...
        if ((name.startsWith("glGen") || name.startsWith("glCreate")) && type == int.class) {
            return ++lastName;
        }
        if (name.equals("glCheckFramebufferStatus")) {
            return GL20.GL_FRAMEBUFFER_COMPLETE;
        }
        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
            int pname = (Integer) args[1];
            ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
            return null;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == boolean.class) {
            return false;
        }
        return type == String.class ? "" : null;
    }
}
