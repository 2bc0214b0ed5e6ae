/*
 * Stand-in for libGDX's Android backend (gdx-backend-android's AndroidApplication), in the form the app calls:
 * new AndroidApplication(activity), then initializeForView(game, config) for a View to put on screen. A device
 * GL surface can't run here, so the game runs on the headless backend (gdx-backend-headless) with the no-op
 * renderer NoOpGL20, internal files read from the app's assets (AndroidFiles), and a plain View that hosts it.
 *
 * Threads: everything runs on the main thread. The view creates the game once it is laid out, renders a frame
 * every 16 ms of the main looper's clock while it is attached to a window (Gdx.app.postRunnable runs at the start
 * of the next frame), and hands each touch to Gdx.input's processor at once. So in Robolectric a test moves the
 * game on by running the main looper (e.g. ShadowLooper.idleFor) and drives it by touching the view.
 */
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;

public class AndroidApplication {

    private final Activity activity;

    public AndroidApplication(Activity activity) {
        this.activity = activity;
    }

    /** Sets up Gdx for the game and returns the view that shows it; the game is created when the view is laid out. */
    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        return new GameView(activity, new Host(activity, listener));
    }

    /**
     * The headless backend (logging, postRunnable, preferences, lifecycle listeners) with the view's graphics,
     * input and the assets as files. Its own loop thread only creates and disposes an empty listener and ends.
     */
    static final class Host extends HeadlessApplication {

        final ApplicationListener game;
        final ViewGraphics viewGraphics = new ViewGraphics();
        final ViewInput viewInput = new ViewInput();
        final Files assetFiles;

        Host(Activity activity, ApplicationListener game) {
            super(new ApplicationAdapter() {}, noLoop());
            try {
                mainLoopThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            this.game = game;
            assetFiles = new AndroidFiles(activity.getAssets());
            Gdx.graphics = viewGraphics;
            Gdx.input = viewInput;
            Gdx.files = assetFiles;
            Gdx.gl = Gdx.gl20 = viewGraphics.gl;
        }

        private static HeadlessApplicationConfiguration noLoop() {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            config.updatesPerSecond = -1;
            return config;
        }

        @Override
        public ApplicationListener getApplicationListener() {
            return game;
        }

        @Override
        public Graphics getGraphics() {
            return viewGraphics;
        }

        @Override
        public Input getInput() {
            return viewInput;
        }

        @Override
        public Files getFiles() {
            return assetFiles;
        }

        @Override
        public ApplicationType getType() {
            return ApplicationType.Android;
        }
    }

    /** The view's size, the no-op GL20 and the time between the view's frames. */
    static final class ViewGraphics extends MockGraphics {

        final GL20 gl = NoOpGL20.create();
        View view;
        float delta;

        @Override
        public GL20 getGL20() {
            return gl;
        }

        @Override
        public int getWidth() {
            return view.getWidth();
        }

        @Override
        public int getHeight() {
            return view.getHeight();
        }

        @Override
        public int getBackBufferWidth() {
            return view.getWidth();
        }

        @Override
        public int getBackBufferHeight() {
            return view.getHeight();
        }

        @Override
        public float getDeltaTime() {
            return delta;
        }
    }

    /** Keeps the input processor and the time of the touch being handed to it. */
    static final class ViewInput extends MockInput {

        InputProcessor processor;
        long eventTime;

        @Override
        public void setInputProcessor(InputProcessor processor) {
            this.processor = processor;
        }

        @Override
        public InputProcessor getInputProcessor() {
            return processor;
        }

        @Override
        public long getCurrentEventTime() {
            return eventTime;
        }
    }

    /** Stands where the GL surface would: creates, resizes and renders the game, and passes touches on. */
    static final class GameView extends View {

        private static final long FRAME_MILLIS = 16;

        private final Host host;
        private boolean created;
        private long lastFrame;

        private final Runnable frame = new Runnable() {
            @Override
            public void run() {
                render();
                postDelayed(this, FRAME_MILLIS);
            }
        };

        private void render() {
            if (created) {
                long now = SystemClock.uptimeMillis();
                host.viewGraphics.delta = lastFrame == 0 ? 0 : (now - lastFrame) / 1000f;
                lastFrame = now;
                host.executeRunnables();
                host.viewGraphics.incrementFrameId();
                host.game.render();
            }
        }

        GameView(Context context, Host host) {
            super(context);
            this.host = host;
            host.viewGraphics.view = this;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            postDelayed(frame, FRAME_MILLIS);
        }

        @Override
        protected void onDetachedFromWindow() {
            removeCallbacks(frame);
            // the frame a GL thread still draws as its surface goes, carrying out what was posted to it
            render();
            super.onDetachedFromWindow();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            if (w == 0 || h == 0) {
                return;
            }
            if (!created) {
                created = true;
                host.game.create();
            }
            host.game.resize(w, h);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            InputProcessor processor = host.viewInput.processor;
            if (processor == null) {
                return true;
            }
            host.viewInput.eventTime = event.getEventTime() * 1000000L;
            int index = event.getActionIndex();
            int x = (int) event.getX(index);
            int y = (int) event.getY(index);
            int pointer = event.getPointerId(index);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    processor.touchDown(x, y, pointer, Input.Buttons.LEFT);
                    break;
                case MotionEvent.ACTION_MOVE:
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        processor.touchDragged((int) event.getX(i), (int) event.getY(i), event.getPointerId(i));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    processor.touchUp(x, y, pointer, Input.Buttons.LEFT);
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
