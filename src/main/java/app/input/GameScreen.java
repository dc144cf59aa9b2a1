/*
 * Base libGDX screen that builds the camera, sprite renderer, scaled viewport, stage and input
 * chain, then drives every frame: it ticks the screen holder, dispatches server frames, updates
 * the session and, when drawing, paints the session and screen holder before the stage. Subclasses
 * receive keys, typed characters and touches from ScreenInputProcessor, already mapped to logical
 * coordinates. On pause outside Desktop and iOS, a RenderLoop thread keeps calling renderFrame
 * without drawing until resume clears paused. Two App fields are shared throughout: scaleFactor,
 * the drawing scale, and levelCount, the divisor from screen pixels to logical units.
 */
package app.input;

import app.battle.Settings2;
import app.battle.Util;
import app.bitmap.Bitmap2;
import app.bitmap.CanvasPainter;
import app.net.App;
import app.net.DownloadStats;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Vector;

public abstract class GameScreen implements Screen {
    /**
     * Textures queued here are disposed at the end of the next renderFrame; being static, any code
     * can queue them.
     */
    public static Vector textures = new Vector();
    /**
     * When set, the next frame clears it and rebuilds the renderer before doing anything else.
     */
    public static boolean needsReset = false;
    /**
     * Bitmap2 objects whose textures are unloaded once they go unused for more than 10 seconds.
     */
    public static Vector expiringObjects = new Vector();
    public CanvasPainter renderer;
    public OrthographicCamera camera;
    private int width;
    private int height;
    private InputMultiplexer inputMultiplexer;
    public Viewport viewport;
    public Stage stage;
    /**
     * Read by RenderLoop as its loop condition, so resume setting it false ends that thread.
     */
    boolean paused = false;

    public GameScreen() {
        try {
            setupCamera();
        } catch (final Exception ex) {
            Util.logError();
        }
    }

    public abstract void onCharTyped(final char character);

    public int getScaledWidth() {
        // Both branches divide by levelCount, since the second runs only when scaleFactor equals
        // it; a 1920-wide screen at levelCount 5 gives 384.
        if (App.getInstance().scaleFactor != App.getInstance().levelCount) {
            return width / App.getInstance().levelCount;
        }

        return width / App.getInstance().scaleFactor;
    }

    public int getScaledHeight() {
        if (App.getInstance().scaleFactor != App.getInstance().levelCount) {
            return height / App.getInstance().levelCount;
        }
        return height / App.getInstance().scaleFactor;
    }

    public abstract void onKeyDown(final int keyCode);

    public abstract void onKeyUp(final int keyCode);

    public abstract void onTouchDragged(final int x, final int y);

    public abstract void onTouchDown(final int x, final int y);

    public abstract void onTouchUp(final int x, final int y);

    @Override
    public void pause() {
        SoundManager sound = SoundManager.getInstance();
        sound.pause();
        paused = true;
        if (Gdx.app.getType() == Application.ApplicationType.Desktop || Gdx.app.getType() == Application.ApplicationType.iOS) {
            return;
        }
        // Keeps game state and server frames moving while libGDX delivers no render calls.
        new Thread(new RenderLoop(this)).start();
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        final SoundManager soundManager = SoundManager.getInstance();
        soundManager.dispose();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void onLoad() {
    }

    public void setupCamera() {
        try {
            width = Gdx.graphics.getWidth();
            height = Gdx.graphics.getHeight();
            Vector2 safeArea = new Vector2();
            int safeX = (int) safeArea.x;
            int safeY = (int) safeArea.y;

            // Removes the horizontal inset from both sides; touch input adds it back through the
            // negative offset given to ScreenInputProcessor.
            width = width - safeX - safeX;

            camera = new OrthographicCamera(width, height);
            // y points down, matching the top-left origin of touch coordinates.
            camera.setToOrtho(true, width, height);
            renderer = new CanvasPainter(this);
            // Must run before the viewport is built, because the viewport size reads the
            // scaleFactor and levelCount set here.
            updateScale();
            renderer.loadFont();
            // World size is the screen size times scaleFactor over levelCount, less the remainder;
            // 1920 by 1200 at levelCount 5 and scaleFactor 3 gives 1152 by 720.
            viewport = new OffsetViewport(Scaling.fill, width * App.getInstance().scaleFactor / App.getInstance().levelCount - width % App.getInstance().levelCount, height * App.getInstance().scaleFactor / App.getInstance().levelCount - height % App.getInstance().levelCount, camera);
            ((OffsetViewport) viewport).setOffsetX(safeX);
            ((OffsetViewport) viewport).setOffsetY(safeY);

            stage = new Stage(viewport, renderer.getBatch());

            inputMultiplexer = new InputMultiplexer();
            // Placed before the stage, so the stage gets only events this processor returns false
            // for: typed keys, key releases, mouse moves, scrolls, and drags or releases from a
            // pointer other than the last pressed one.
            inputMultiplexer.addProcessor(new ScreenInputProcessor(this, -safeX, 0));
            inputMultiplexer.addProcessor(stage);

            Gdx.input.setInputProcessor(inputMultiplexer);
            Gdx.input.setCatchBackKey(true);
            Gdx.input.setCatchMenuKey(true);
        } catch (final Exception ex) {
            Util.logError();
        }
    }

    // Runs one frame (drawing it when asked), frees queued textures and then sleeps to about 30 ms per frame
    void renderFrame(boolean draw) {
        Texture t = null;
        Bitmap2 bm = null;
        long st = System.currentTimeMillis();
        try {
            if (GameScreen.needsReset) {
                GameScreen.needsReset = false;

                renderer.rebuild();
            }

            // pageCount also drives the periodic garbage collection below.
            App.getInstance().pageCount++;
            App.getInstance().groupCount++;

            App.getInstance().screenHolder.tick();
            // frames from the server are handled here, on the render thread
            DownloadStats.getInstance().dispatchPending();
            camera.update();
            try {
                if (App.getInstance().getSession() != null) {
                    App.getInstance().getSession().update();
                }
            } catch (Exception e) {
                Util.logError();
            }
            if (draw) {
                Gdx.gl.glClearColor(0, 0, 0, 1);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                Gdx.gl.glEnable(GL20.GL_BLEND);
                Gdx.gl20.glLineWidth(App.getInstance().scaleFactor);
                renderer.updateProjection();
                renderer.begin2();
                renderer.resetTranslate();
                renderer.beginClip(0, 0, App.getInstance().screenWidth, App.getInstance().screenHeight);
                try {
                    if (App.getInstance().getSession() != null) {
                        App.getInstance().getSession().drawAll(renderer);
                    }
                } catch (Exception e) {
                    Util.logError();
                }
                App.getInstance().screenHolder.prepareDraw();
                App.getInstance().screenHolder.draw(renderer);
                renderer.end2();
            }

            // Drained on the thread running renderFrame, not on the thread that queued the
            // texture.
            while (textures.size() > 0) {
                try {
                    t = (Texture) textures.remove(0);
                    t.dispose();
                } catch (final Exception ex) {
                    Util.logWarning();
                }
            }

            // Walks backwards so removing an entry does not shift the ones still to visit.
            for (int m = GameScreen.expiringObjects.size() - 1; m >= 0; m--) {
                try {
                    bm = (Bitmap2) expiringObjects.get(m);
                    // st is this frame's start time, so a bitmap last used 10001 ms earlier is
                    // unloaded.
                    if ((st - bm.lastUsed) > 10000) {
                        expiringObjects.remove(bm);
                        bm.unloadTexture();
                    }
                } catch (final Exception ex) {
                    Util.logWarning();
                }
            }

            // Every 1000th frame, about every 30 seconds at the target frame time.
            if (App.getInstance().pageCount % 1000 == 0) {
                System.gc();
            }
        } catch (final Exception ex) {
            Util.logError();
        }

        // Pads the frame to 30 ms: 12 ms of work sleeps 18 ms, while 40 ms of work still sleeps
        // the 1 ms minimum.
        int sleep = 30 - (int) (System.currentTimeMillis() - st);
        if (sleep < 1) {
            sleep = 1;
        }
        Util.sleep(sleep);
    }

    @Override
    public void render(float delta) {
        renderFrame(true);
        // The passed delta is replaced by libGDX's own, capped at 1/30 s so stage actions do not
        // jump after a long frame.
        delta = Math.min(Gdx.graphics.getDeltaTime(), 1f / 30);

        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(final int width, final int height) {
        // scaleFactor and levelCount keep the values chosen at startup.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void resume() {
        paused = false;
        SoundManager sound = SoundManager.getInstance();
        sound.resume();
    }

    /**
     * Picks a tier from the pixel size, 1 to 6 on Android and iOS and 1 or 2 elsewhere, lowers it
     * by one in reduced-scale mode and stores it as levelCount. Option 2 can then lower
     * scaleFactor, which is finally capped at 4. Example: a 2560 by 1440 phone with option 2 at 1
     * ends with levelCount 6 and scaleFactor 4.
     */
    public void updateScale() {
        if (Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.iOS) {
            if (width >= 2560 && height >= 1440) {
                App.getInstance().scaleFactor = 6;
            } else if (width >= 1920 && height >= 1200) {
                App.getInstance().scaleFactor = 5;
            } else if (width >= 1280 && height >= 960) {
                App.getInstance().scaleFactor = 4;
            } else if (width >= 960 && height >= 720) {
                App.getInstance().scaleFactor = 3;
            } else if (width >= 640 && height >= 480) {
                App.getInstance().scaleFactor = 2;
            } else {
                App.getInstance().scaleFactor = 1;
            }
        } else {
            if (width >= 640 && height >= 480) {
                App.getInstance().scaleFactor = 2;
            } else {
                App.getInstance().scaleFactor = 1;
            }
        }
        if (Settings2.getInstance().isReducedScale() && App.getInstance().scaleFactor > 1) {
            App.getInstance().scaleFactor--;
        }
        App.getInstance().levelCount = App.getInstance().scaleFactor;

        // With option 2 at 0, tiers 4 to 6 draw at 3 and tier 3 at 2; tier 3 also drops to 2 when
        // option 2 is 3.
        if (App.getInstance().levelCount == 3 && (Settings2.getInstance().getOption(2) == 0 || Settings2.getInstance().getOption(2) == 3)) {
            App.getInstance().scaleFactor = 2;
        } else if ((App.getInstance().levelCount == 4 || App.getInstance().levelCount == 5 || App.getInstance().levelCount == 6) && Settings2.getInstance().getOption(2) == 0) {
            App.getInstance().scaleFactor = 3;
        }
        if (App.getInstance().scaleFactor > 4) {
            App.getInstance().scaleFactor = 4;
        }
    }
}
