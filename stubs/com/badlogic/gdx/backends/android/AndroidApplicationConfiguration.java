/*
 * Stand-in for libGDX's Android backend configuration (gdx-backend-android's AndroidApplicationConfiguration,
 * 0.9.x form). The stand-in backend always draws through its no-op GL20, so the flag asks for what it gives.
 */
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {

    /** Asks for OpenGL ES 2.0. */
    public boolean useGL20;
}
