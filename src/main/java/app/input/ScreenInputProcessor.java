/*
 * First libGDX input processor for a GameScreen: converts key codes to game codes through a shared
 * table and touch positions to logical units, then forwards them to the screen's abstract
 * handlers. A binding listener can capture one key press, and Enter can submit a chat field on the
 * top scene before the screen sees it. Key presses and tracked touches are consumed, while typed
 * characters, key releases and other pointers' touches return false and so still reach later
 * processors.
 */
package app.input;

import app.game.GameScreen2;
import app.hud.Activity2;
import app.net.App;
import app.net.AssetCache;
import app.screen.DefaultPanel;
import app.ui.component.Sprite;
import app.ui.component.WidgetGroup;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;

import java.util.Hashtable;

public class ScreenInputProcessor implements InputProcessor {
    /**
     * Maps libGDX key codes to game key codes; loaded bindings are put after the fixed entries, so
     * they replace them for the same key.
     */
    private static Hashtable keyCodeMap = new Hashtable();
    GameScreen screen;
    /**
     * Pointer of the latest touchDown; drags and releases from other pointers are ignored.
     */
    int lastPointer;
    /**
     * Added to raw coordinates before dividing; GameScreen passes minus the horizontal inset.
     */
    private int offsetX;
    private int offsetY;
    /**
     * When set, the next key press goes to it as a raw libGDX key code (a key being bound), then
     * it is cleared.
     */
    public InputProcessor listener;

    static {
        keyCodeMap.put(Input.Keys.TAB, (int) -15);
        keyCodeMap.put(Input.Keys.ENTER, (int) -16);
        keyCodeMap.put(Input.Keys.DEL, (int) 8);
        keyCodeMap.put(Input.Keys.SPACE, (int) 32);
        ScreenInputProcessor.loadKeyMap(AssetCache.loadKeys());
    }

    public ScreenInputProcessor(GameScreen screen, int x, int y) {
        this.screen = screen;
        this.offsetX = x;
        this.offsetY = y;
        // Registers itself in ImageUtils.input, so the most recently built processor is the one
        // reachable there.
        ImageUtils.input = this;

        Gdx.input.setCatchBackKey(true);
    }

    private int mapKey(final int keyCode) {
        Integer mapped = (Integer) ScreenInputProcessor.keyCodeMap.get(keyCode);
        if (mapped == null) {
            // Unmapped keys reach the screen as Integer.MIN_VALUE rather than being dropped.
            return Integer.MIN_VALUE;
        }
        return mapped;
    }

    /**
     * Needs at least nine codes: the first four map to 15 to 18, the next four to -1 to -4, and
     * the ninth to 19.
     */
    public static void loadKeyMap(final short[] codes) {
        ScreenInputProcessor.keyCodeMap.put((int) codes[0], 15);
        ScreenInputProcessor.keyCodeMap.put((int) codes[1], 16);
        ScreenInputProcessor.keyCodeMap.put((int) codes[2], 17);
        ScreenInputProcessor.keyCodeMap.put((int) codes[3], 18);
        ScreenInputProcessor.keyCodeMap.put((int) codes[4], -1);
        ScreenInputProcessor.keyCodeMap.put((int) codes[5], -2);
        ScreenInputProcessor.keyCodeMap.put((int) codes[6], -3);
        ScreenInputProcessor.keyCodeMap.put((int) codes[7], -4);
        ScreenInputProcessor.keyCodeMap.put((int) codes[8], 19);
    }

    @Override
    public boolean keyDown(final int keycode) {
        // One-shot capture: cleared before the call, so the binding gets only this key, as its raw
        // code, and the screen never sees it.
        if (listener != null) {
            InputProcessor binding = listener;
            listener = null;
            binding.keyDown(keycode);
            return true;
        }
        Activity2 currentScene = null;
        WidgetGroup scene = null;

        // Only Enter gets special handling; Back and F1 fall through to the mapped key like any
        // other.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ENTER || keycode == Input.Keys.F1) {
            if (keycode == Input.Keys.ENTER) {
                if (ImageUtils.loader != null) {
                    ImageUtils.loader.refresh();
                }
                scene = App.getInstance().getSession().getTopScene();
                if (scene != null && scene instanceof DefaultPanel || scene instanceof GameScreen2) {
                    for (int i = 0; i < scene.children.size(); i++) {
                        Sprite sprite = (Sprite) scene.children.elementAt(i);
                        if (sprite instanceof Activity2) {
                            currentScene = (Activity2) sprite;

                            // On desktop each text field found is hidden, and GameScreen2's
                            // current one is also moved off-screen and locked.
                            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                                currentScene.visible = false;
                                if (GameScreen2.getInstance().currentScene2 != null && GameScreen2.getInstance().currentScene2.equals(currentScene)) {
                                    currentScene.setPosition(-200, -200);
                                    currentScene.locked = true;
                                }
                            }
                            // The first field with submitOnEnter sends its text through
                            // processChatInput, hides all session children and consumes Enter;
                            // fields without it let the loop go on.
                            if (currentScene.submitOnEnter) {

                                GameScreen2.getInstance().processChatInput(currentScene);
                                for (int k = 0; k < App.getInstance().getSession().children.size(); k++) {
                                    sprite = (Sprite) App.getInstance().getSession().children.elementAt(k);
                                    sprite.visible = false;
                                }
                                return true;

                            }
                        }
                    }
                }
            }
        }
        // Reached when no field submitted, so Enter then also goes to the screen.
        screen.onKeyDown(mapKey(keycode));
        return true;
    }

    @Override
    public boolean keyTyped(final char character) {
        // Only printable ASCII, space through tilde, is forwarded; returning false lets the stage
        // receive it too.
        if ((character <= 126 & character >= 32) != false) {
            screen.onCharTyped(character);
        }
        return false;
    }

    @Override
    public boolean keyUp(final int keycode) {
        screen.onKeyUp(mapKey(keycode));
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, final int pointer, final int button) {
        lastPointer = pointer;
        // The screen holder gets the raw pixel position, before offset and scaling.
        if (App.getInstance().screenHolder != null && App.getInstance().screenHolder.isActive()) {
            App.getInstance().screenHolder.touch(x, y);
        }
        // Example: raw x 1000 with offset 0 at levelCount 5 becomes 200.
        x = (x + offsetX) / App.getInstance().levelCount;
        y = (y + offsetY) / App.getInstance().levelCount;
        screen.onTouchDown(x, y);
        return true;
    }

    @Override
    public boolean touchDragged(int x, int y, final int pointer) {
        // Returning false lets later processors, such as the stage, take the other pointer's drag.
        if (lastPointer != pointer) {
            return false;
        }
        x = (x + offsetX) / App.getInstance().levelCount;
        y = (y + offsetY) / App.getInstance().levelCount;
        screen.onTouchDragged(x, y);
        return true;
    }

    @Override
    public boolean touchUp(int x, int y, final int pointer, final int button) {
        if (lastPointer != pointer) {
            return false;
        }
        x = (x + offsetX) / App.getInstance().levelCount;
        y = (y + offsetY) / App.getInstance().levelCount;
        screen.onTouchUp(x, y);
        return true;
    }

    @Override
    public boolean mouseMoved(final int screenX, final int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(final float amountX, final float amountY) {
        return false;
    }
}
