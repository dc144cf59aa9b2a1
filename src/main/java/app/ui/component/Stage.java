/*
 * Root WidgetGroup that keeps a stack of open scenes, itself included, and routes drawing,
 * updating, clicks and keys through them. refreshCurrent sorts the stack and makes its last
 * element the current scene, the one that receives input; addChild, popState and the removal paths
 * all end by calling it. A scene with a nonzero mode replaces any open scene of that mode. Dialog
 * helpers build CountdownDialog or InputDialog scenes with fixed labels and event codes, while the
 * banner helpers post text to four shared banners that drawAll paints above the scenes.
 */
package app.ui.component;

import app.battle.HintBanner;
import app.battle.InfoBanner;
import app.battle.SpeechBubble;
import app.battle.StringTable;
import app.battle.TitleBanner;
import app.battle.UiStrings;
import app.battle.Util;
import app.bitmap.Bitmap2;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.game.MessageScene;
import app.hud.Button2;
import app.hud.CountdownDialog;
import app.hud.OptionList;
import app.hud.PlayerEntity;
import app.input.ImageUtils;
import app.input.TelexKeyboard;
import app.net.GameCore;
import app.net.Slot;
import app.screen.InputDialog;
import app.screen.SplashScreen;

import java.util.Vector;

public abstract class Stage extends WidgetGroup {
    public static Vector openedPanels = new Vector();
    /**
     * Set only by refreshCurrent.
     */
    private WidgetGroup currentScene;
    public Vector sceneStack = new Vector();

    /**
     * This part runs even for a scene that is already open. It clears highlight and layout
     * selection on the Stage's own Button2 children and resets those that are PlayerEntity; only
     * then does it stop for a scene already on the stack.
     */
    public void addChild(WidgetGroup widgetGroup) {
        for (int i = 0; i < this.children.size(); i++) {
            if (this.children.get(i) instanceof Button2) {
                Button2 button2 = (Button2) this.children.get(i);
                button2.highlighted = false;
                if (button2.layoutTree != null) {
                    button2.layoutTree.activeIndex = -1;
                }
                if (this.children.get(i) instanceof PlayerEntity) {
                    ((PlayerEntity) this.children.get(i)).reset();
                }
            }
        }
        if (this.sceneStack.contains(widgetGroup)) {
            return;
        }
        // When the current scene is a keyboard (mode 5), it is laid out and every mode-5 scene is
        // removed before the new scene opens.
        if (this.currentScene != null && this.currentScene.mode == 5) {
            ((TelexKeyboard) this.currentScene).layout();
            popState(5);
        }
        // Example: opening a mode-2 dialog removes any mode-2 scene already open. Mode-0 scenes
        // stack freely.
        if (widgetGroup.mode != 0) {
            popState(widgetGroup.mode);
        }
        this.sceneStack.addElement(widgetGroup);
        refreshCurrent();
    }

    /**
     * Paints scenes in stack order, so later scenes cover earlier ones. While
     * WidgetGroup.suppressRedraw is set, only each scene's paintAll runs; otherwise child sprites
     * without an image are painted again, except those owned by a TelexKeyboard.
     */
    public void drawAll(CanvasPainter canvasPainter) {
        try {
            for (int i = 0; i < this.sceneStack.size(); i++) {
                WidgetGroup widgetGroup = (WidgetGroup) this.sceneStack.elementAt(i);
                widgetGroup.paintAll(canvasPainter);
                if (!WidgetGroup.suppressRedraw) {
                    if (widgetGroup instanceof PanelBase) {
                        byte b = ((PanelBase) widgetGroup).mode;
                    }
                    for (int i2 = 0; i2 < widgetGroup.children.size(); i2++) {
                        Sprite sprite = (Sprite) widgetGroup.children.elementAt(i2);
                        if (sprite.image == null && !(sprite.owner instanceof TelexKeyboard)) {
                            sprite.paintAll(canvasPainter);
                        }
                    }
                }
            }
            // A GameScreen2 shows the banners only while idle, a MessageScene never shows them,
            // and any other stage always does. An exception is reported and ends that pass early.
            if (this instanceof GameScreen2) {
                if (GameScreen2.getInstance().isIdle()) {
                    SpeechBubble.getInstance().render(canvasPainter);
                    TitleBanner.getInstance().render(canvasPainter);
                    HintBanner.getInstance().render(canvasPainter);
                    InfoBanner.getInstance().render(canvasPainter);
                }
            } else if (!(this instanceof MessageScene)) {
                SpeechBubble.getInstance().render(canvasPainter);
                TitleBanner.getInstance().render(canvasPainter);
                HintBanner.getInstance().render(canvasPainter);
                InfoBanner.getInstance().render(canvasPainter);
            }
        } catch (Exception e) {
            Util.reportError();
        }
    }

    /**
     * Sends a press at (i, i2) only to the current scene. Hit tests run topmost child first, with
     * coordinates relative to each child: for a child at left 20, top 30, a press at (25, 40)
     * calls findHit(5, 10). The first child hit is activated.
     */
    public void dispatchClick(int i, int i2) {
        WidgetGroup widgetGroup = this.currentScene;
        if (widgetGroup.layoutTree != null) {
            widgetGroup.layoutTree.primaryListener = ShortPoint.create(i, i2);
        }
        // Last sprite visited; focus and pending state belonging to it are kept.
        Sprite sprite = null;
        try {
            for (int size = widgetGroup.children.size() - 1; size >= 0; size--) {
                sprite = (Sprite) widgetGroup.children.elementAt(size);
                // Clears every child's visible flag before hit testing.
                sprite.visible = false;
            }
            for (int size2 = widgetGroup.children.size() - 1; size2 >= 0; size2--) {
                sprite = (Sprite) widgetGroup.children.elementAt(size2);
                if (sprite.layoutTree != null && sprite.layoutTree.findHit(i - sprite.left, i2 - sprite.top) >= 0) {
                    widgetGroup.activate(sprite);
                    return;
                }
            }
            // When no child is hit and the press also misses the scene itself, sprite becomes
            // null, so the cleanup below treats nothing as hit.
            if (widgetGroup.layoutTree == null || widgetGroup.layoutTree.findHit(i - widgetGroup.left, i2 - widgetGroup.top) < 0) {
                sprite = null;
            }
        } catch (Exception e) {
        } finally {
            // This also runs after the early return. It removes a popup and dismisses a pending
            // widget unless that widget is the hit sprite, moves any pressed part back, and clears
            // all press tracking.
            if (widgetGroup.popup != null && (sprite == null || !widgetGroup.popup.equals(sprite))) {
                widgetGroup.removeChild(widgetGroup.popup);
            }
            if (widgetGroup.pendingWidget != null && (sprite == null || !widgetGroup.pendingWidget.equals(sprite))) {
                widgetGroup.dismissPending();
            }
            if (widgetGroup.pressedPart != null) {
                widgetGroup.pressedPart.resetPosition();
            }
            widgetGroup.pendingWidget = null;
            widgetGroup.pressedChild = null;
            widgetGroup.pressedPart = null;
        }
    }

    /**
     * Called by update. Advances the four banners and runs the onLoad hook. Then, for each scene
     * in stack order, it calls unload, advances the animation (dropped once advance returns true),
     * and sends onFocusGained, then onFocusLost plus an inputState tick, children before the
     * scene. Each child is wrapped separately, so one failure doesn't skip the rest.
     */
    public void disposeAll() {
        try {
            SpeechBubble.getInstance().update();
            TitleBanner.getInstance().update();
            HintBanner.getInstance().update();
            InfoBanner.getInstance().update();
            onLoad();
            for (int i = 0; i < this.sceneStack.size(); i++) {
                WidgetGroup widgetGroup = (WidgetGroup) this.sceneStack.elementAt(i);
                widgetGroup.unload();
                try {
                    if (widgetGroup.animation != null && widgetGroup.animation.advance()) {
                        widgetGroup.animation = null;
                    }
                    for (int i2 = 0; i2 < widgetGroup.children.size(); i2++) {
                        try {
                            ((Sprite) widgetGroup.children.elementAt(i2)).onFocusGained();
                        } catch (Exception e) {
                        }
                    }
                    widgetGroup.onFocusGained();
                } catch (Exception e2) {
                }
                try {
                    for (int i3 = 0; i3 < widgetGroup.children.size(); i3++) {
                        try {
                            Sprite sprite = (Sprite) widgetGroup.children.elementAt(i3);
                            sprite.onFocusLost();
                            sprite.inputState.tick();
                        } catch (Exception e3) {
                        }
                    }
                    widgetGroup.onFocusLost();
                    widgetGroup.inputState.tick();
                } catch (Exception e4) {
                }
            }
            // A keyboard that is no longer the current scene (popped without closing) is closed
            // here, which hands its field back.
            if (!(this.currentScene instanceof TelexKeyboard) && ImageUtils.loader != null) {
                ImageUtils.loader.layout();
            }
        } catch (Exception e5) {
            Util.reportError();
        }
    }

    /**
     * Codes -6 to -2 pop the scenes of modes 1 to 5 (mode is code + 7, so -4 pops mode 3). -7
     * removes the scene passed in obj, and any other code goes to onMessage. A failure, such as
     * obj of the wrong type, is dropped silently.
     */
    @Override
    public void dispatchEvent(int i, Object obj, Widget widget) {
        try {
            switch (i) {
                case -11:
                    dismiss();
                    break;
                case -8:
                    StringTable stringTable = (StringTable) obj;
                    addChild(new OptionList(stringTable, this, (byte) 0, true));
                    break;
                case -7:
                    WidgetGroup widgetGroup = (WidgetGroup) obj;
                    this.sceneStack.removeElement(widgetGroup);
                    refreshCurrent();
                    break;
                case -6:
                    popState(1);
                    break;
                case -5:
                    popState(2);
                    break;
                case -4:
                    popState(3);
                    break;
                case -3:
                    popState(4);
                    break;
                case -2:
                    popState(5);
                    break;
                case -1:
                    clearStack();
                    break;
                default:
                    onMessage(i, obj, widget);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes a splash screen on top first, then queues the text on TitleBanner in Slot.slotB with
     * i.
     */
    public void showMessage(String str, int i) {
        removeCurrentPanel();
        TitleBanner.getInstance().addMessage(str, Slot.slotB, i);
    }

    /** Other name callers use for showMessage. */
    public void show(String str, int i) {
        showMessage(str, i);
    }

    /** Other names callers use for addChild(WidgetGroup), getCurrent, showInput and disposeAll. */
    public void openPanel(WidgetGroup widgetGroup) {
        addChild(widgetGroup);
    }

    public void addPanel(WidgetGroup widgetGroup) {
        addChild(widgetGroup);
    }

    public void show(WidgetGroup widgetGroup) {
        addChild(widgetGroup);
    }

    public WidgetGroup getTopScene() {
        return getCurrent();
    }

    public void openDialogData(String str, Bitmap2 bitmap2, byte b) {
        showInput(str, bitmap2, b);
    }

    public void update() {
        disposeAll();
    }

    public void dispatch(int i, Object obj, Widget widget) {
        dispatchEvent(i, obj, widget);
    }

    public void dismiss() {
        cycleFocus();
    }

    /** Closes the top scene (the Stage itself stays). */
    public void goBack() {
        if (this.currentScene != this) {
            this.sceneStack.removeElement(this.currentScene);
            refreshCurrent();
        }
    }

    /**
     * Removes the current scene only when it is a SplashScreen; any other scene stays.
     */
    public void removeCurrentPanel() {
        if (this.currentScene instanceof SplashScreen) {
            this.sceneStack.removeElement(this.currentScene);
            refreshCurrent();
        }
    }

    public void showPanel() {
        addChild(new SplashScreen(this));
    }

    /**
     * Dialog titled UiStrings.wishLabel that shows bitmap2. Its last child is dropped, the confirm
     * and other-code buttons get 10004 and 10005, and an unlabeled button with align 4 is added.
     */
    public void showImageDialog(Bitmap2 bitmap2) {
        CountdownDialog countdownDialog = new CountdownDialog(UiStrings.wishLabel, this, 0);
        countdownDialog.image = bitmap2;
        countdownDialog.children.removeElementAt(countdownDialog.children.size() - 1);
        countdownDialog.addLeftButton(UiStrings.confirmLabel, 10004);
        countdownDialog.addRightButton(UiStrings.otherCodeLabel, 10005);
        countdownDialog.addButton(74, 75, 50, "", countdownDialog, 0).align = 4;
        addChild(countdownDialog);
    }

    /**
     * The Stage opens as its own mode-0 scene, so the stack starts non-empty and currentScene is
     * set at once. The screen sizes are cast to short, so values above 32767 would wrap.
     */
    public Stage() {
        this.mode = (byte) 0;
        setPosition(0, 0);
        this.width = (short) GameCore.getInstance().screenWidth;
        this.height = (short) GameCore.getInstance().screenHeight;
        addChild(this);
    }

    /**
     * b selects the buttons and is stored as buttonType. -123 gives a style-3 dialog with
     * timeoutSeconds 5 and no buttons; -125 adds exp and cancel (10002, 10006); -118 adds retry
     * and cancel (10007, 10008); any other value adds one centered confirm (10002). Open mode-1
     * scenes are popped, and the dialog's last two children are removed before the buttons are
     * added.
     */
    public void showAlert(String str, byte b) {
        CountdownDialog countdownDialog;
        if (b == -123) {
            CountdownDialog countdownDialog2 = new CountdownDialog(str, this, 3);
            countdownDialog2.timeoutSeconds = 5;
            countdownDialog = countdownDialog2;
        } else {
            countdownDialog = new CountdownDialog(str, this, 0);
        }
        countdownDialog.buttonType = b;
        popState(1);
        countdownDialog.children.removeElementAt(countdownDialog.children.size() - 2);
        countdownDialog.children.removeElementAt(countdownDialog.children.size() - 1);
        if (b == -125) {
            countdownDialog.addLeftButton(UiStrings.expLabel, 10002);
            countdownDialog.addRightButton(UiStrings.cancelShort, 10006);
        } else if (b == -118) {
            countdownDialog.addLeftButton(UiStrings.retryLabel, 10007);
            countdownDialog.addRightButton(UiStrings.cancelShort, 10008);
        } else if (b != -123) {
            countdownDialog.addCenterButton(UiStrings.confirmLabel, 10002);
        }
        addChild(countdownDialog);
    }

    /**
     * Builds an InputDialog titled UiStrings.wishLabel whose show call receives the image, the
     * text and b.
     */
    public void showInput(String str, Bitmap2 bitmap2, byte b) {
        InputDialog inputDialog = new InputDialog(UiStrings.wishLabel, this, 0);
        inputDialog.show(bitmap2, str, b);
        addChild(inputDialog);
    }

    /**
     * Button events go to widget through eventHandler. This method and showConfirm drop the
     * dialog's last child, while showChoice drops all children.
     */
    public void showTitledChoice(String str, String str2, int i, int i2, Widget widget) {
        CountdownDialog countdownDialog = new CountdownDialog(str, this, 0);
        countdownDialog.title = str2;
        countdownDialog.eventHandler = widget;
        countdownDialog.children.removeElementAt(countdownDialog.children.size() - 1);
        countdownDialog.addLeftButton(UiStrings.expLabel, i);
        countdownDialog.addRightButton(UiStrings.cancelShort, i2);
        addChild(countdownDialog);
    }

    /**
     * Unlike the other choice dialogs, cancel here always gets 10003, not a caller's code.
     */
    public void showConfirm(String str, int i, Widget widget) {
        CountdownDialog countdownDialog = new CountdownDialog(str, this, 0);
        countdownDialog.eventHandler = widget;
        countdownDialog.children.removeElementAt(countdownDialog.children.size() - 1);
        countdownDialog.addLeftButton(UiStrings.expLabel, i);
        countdownDialog.addRightButton(UiStrings.cancelShort, 10003);
        addChild(countdownDialog);
    }

    /** Other names callers use for showConfirm, showChoice and showTitledChoice. */
    public void openConfirm(String str, int i, Widget widget) { showConfirm(str, i, widget); }

    public void openConfirmDialog(String str, int i, Widget widget) { showConfirm(str, i, widget); }

    public void requestDialog(String str, int i, Widget widget) { showConfirm(str, i, widget); }

    public void showDialog(String str, int i, Widget widget) { showConfirm(str, i, widget); }

    public void showNotice(String str, int i, Widget widget) { showConfirm(str, i, widget); }

    public void showConfirm(String str, int i, int i2, Widget widget) { showChoice(str, i, i2, widget); }

    public void showConfirm(String str, String str2, int i, int i2, Widget widget) { showTitledChoice(str, str2, i, i2, widget); }

    public void showChoice(String str, int i, int i2, Widget widget) {
        CountdownDialog countdownDialog = new CountdownDialog(str, this, 0);
        countdownDialog.eventHandler = widget;
        countdownDialog.children.clear();
        countdownDialog.addLeftButton(UiStrings.expLabel, i);
        countdownDialog.addRightButton(UiStrings.cancelShort, i2);
        addChild(countdownDialog);
    }

    /**
     * Works like showMessage, but posts to SpeechBubble.
     */
    public void showSpeech(String str, int i) {
        removeCurrentPanel();
        SpeechBubble.getInstance().addMessage(str, Slot.slotB, i);
    }

    /** A notice in the given colour on the fourth banner (InfoBanner). */
    public void showTinted(String str, int i) {
        InfoBanner.getInstance().addMessage(str, Slot.slotB, i);
    }

    /**
     * Unlike showMessage, this leaves any splash screen open and posts in Slot.normal on
     * HintBanner.
     */
    public void showNotice(String str, int i) {
        HintBanner.getInstance().addMessage(str, Slot.normal, i);
    }

    /**
     * The dialog is already on the stack when returned, so later changes to it affect the open
     * scene.
     */
    public CountdownDialog openDialog(String str) {
        CountdownDialog countdownDialog = new CountdownDialog(str, this, 0);
        addChild(countdownDialog);
        return countdownDialog;
    }

    @Override
    public void sendEvent(int i, Object obj) {
        notifyEvent(i, obj);
    }

    /**
     * Keys go to the current scene first. When its forward method returns false, the scene's
     * inputState takes the char, press or release instead.
     */
    public void handleChar(char c) {
        if (!this.currentScene.forwardChar(c)) {
            this.currentScene.inputState.typeChar(c);
        }
    }

    public void handleKeyDown(int i) {
        if (!this.currentScene.forwardKeyPress(i)) {
            this.currentScene.inputState.keyDown(i);
        }
    }

    public void handleKey(int i) {
        if (!this.currentScene.forwardKeyRelease(i)) {
            this.currentScene.inputState.keyUp(i);
        }
    }

    /**
     * Pointer moves and presses go straight to the current scene, with no hit testing here.
     */
    public void handleDrag(int i, int i2) {
        this.currentScene.handlePointerMove(i, i2);
    }

    public void moveCursor(int i, int i2) {
        this.currentScene.handlePointerPress(i, i2);
    }

    /**
     * Needs a non-empty stack, because Vector.lastElement throws NoSuchElementException on an
     * empty one. The current scene is whichever sorts last, not necessarily the one added last.
     */
    public void refreshCurrent() {
        Widget.sortByOrder(this.sceneStack);
        this.currentScene = (WidgetGroup) this.sceneStack.lastElement();
    }

    public WidgetGroup getCurrent() {
        return this.currentScene;
    }

    /**
     * Removes every scene whose mode equals b, walking backward so that removals don't shift
     * indexes not yet visited.
     */
    public void popState(int b) {
        try {
            for (int size = this.sceneStack.size() - 1; size >= 0; size--) {
                if (((WidgetGroup) this.sceneStack.elementAt(size)).mode == b) {
                    this.sceneStack.removeElementAt(size);
                }
            }
            refreshCurrent();
        } catch (Exception e) {
            popState(b);
        }
    }

    /**
     * Pops modes 5 down to 1; mode-0 scenes, the Stage among them, stay.
     */
    public void clearStack() {
        popState(5);
        popState(4);
        popState(3);
        popState(2);
        popState(1);
    }

    @Override
    public Vector buildItems() {
        return null;
    }

    /**
     * Hook run at the start of each disposeAll pass, after the banners advance and before any
     * scene is processed.
     */
    public abstract void onLoad();

    /** The scene's own handler for the events that sendEvent passes on. */
    public abstract void notifyEvent(int a, Object b);
}
