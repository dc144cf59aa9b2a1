/*
 * A custom on-screen keyboard widget that borrows an editor (Activity2) for as long as it is open
 * and types into it. The constructor detaches the editor from its owner, shifts the other scenes
 * so the editor stays above the keys, lays out 46 buttons and adds the editor as its own child. A
 * key press comes in through onMessage, and handleEvent turns the key id into a character from
 * labels for the current layer and leaves it in pendingKey. onFocusGained then uses pendingKey:
 * codes below 32 go to the editor's inputState, and other characters are inserted, with toneTable
 * replacements applied to the word before the caret. layout undoes the setup and hands the editor
 * back, while paint draws either a cached bitmap or the keys directly.
 */
package app.input;

import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.Bitmap2;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Activity2;
import app.hud.Button2;
import app.net.Cache;
import app.net.GameCore;
import app.net.Slot;
import app.text.TextHelper;
import app.ui.PopupWindow;
import app.ui.component.BaseWidget;
import app.ui.component.Sprite;
import app.ui.component.Stage;
import app.ui.component.Widget;
import app.ui.component.WidgetGroup;

import com.badlogic.gdx.Gdx;

import java.util.Vector;

public class TelexKeyboard extends BaseWidget {

    /**
     * Set only when the editor's previous owner is a CharsetHolder; it is told when the editor is
     * attached and when it is released.
     */
    public CharsetHolder charsetHolder;

    /**
     * paint moves state 2 to 3 after uploading the pixmap, and the caps and layer toggles in
     * handleEvent reset it to 0 so the cached image is rebuilt.
     */
    int drawState; //0=not ready, 1=draw in progress, 2=buffered (first time), 3=buffered (reuse)
    /**
     * Holds the whole keyboard image at screen size times scaleFactor, or a 1x1 bitmap when the
     * system keyboard is used; layout releases it and sets it to null.
     */
    Bitmap2 buffer;

    /**
     * -1 means nothing pending, and -2 (key 1045 with editor.hasExtras) makes layout call
     * processChatInput. Values below 32, such as 8 from the delete key, go to inputState.pressKey,
     * and larger values are inserted as characters.
     */
    private int pendingKey = -1;
    /**
     * Holds the Waypoint type as received, then, after 1000 is subtracted in handleEvent, the
     * index into keys and labels.
     */
    private int keyIndex = -1;
    /**
     * Zero means no press is being timed in sendEvent.
     */
    private long lastKeyTime;
    /**
     * Set by sendEvent once holding the delete key has sent a backspace, so that releasing the key
     * in handleEvent does not send another one.
     */
    public boolean longPressed;

    /**
     * Row of labels in use: 0 or 1. Numeric editors start on 1, and key 40 swaps between the two.
     */
    int layer = 0;
    boolean capsLock;
    /**
     * Set by a space press; the next non-space key clears both this flag and capsLock.
     */
    private boolean spacePending;

    /**
     * Left edge of the 11-key row; rowGap is used both between keys in a row and between rows, and
     * keyGap is the top margin.
     */
    private int originX;
    private int keyWidth = 0, keyHeight = 0;
    private int rowGap, keyGap;
    Button2[] keys;

    /**
     * Vertical shift applied to the other scenes while the keyboard is open; it is zero or
     * negative, and layout applies its opposite.
     */
    private int scrollOffset;
    Activity2 editor;
    Slot font;
    boolean numeric;
    private boolean wideScreen;
    private WidgetGroup previousHandler;
    /**
     * savedWidth and savedHeight hold editor.getX() and editor.getY() at open time; together with
     * savedX and savedY they let layout restore the editor.
     */
    private short savedX;
    private short savedY;
    private short savedWidth;
    private short savedHeight;
    /**
     * Per layer, the character for each key index; handleEvent reads labels[layer][keyIndex] and
     * paint draws the same entry.
     */
    char[][] labels = new char[2][];

    /**
     * The part of the current word that lies before the caret, rebuilt from the editor text on
     * each character key.
     */
    public String composing = "";
    private int wordStart;
    /**
     * Six groups addressed by a shared column k: replacing a character with toneTable[g][k] moves
     * it into group g, and group 0 is the target when marks are cleared.
     */
    private char[][] toneTable = new char[6][];

    public boolean useSystemKeyboard;


    public TelexKeyboard(Stage screen, Activity2 editor, boolean useSystemKeyboard, boolean restoreScroll) {
        try {
            this.useSystemKeyboard = useSystemKeyboard;
            doubleRow = false;
            mode = 5;
            this.screen = screen;
            // Screens wider than 400 get the taller layout (145 rather than 120, with keys 25
            // rather than 20 high) and the large font slot.
            wideScreen = GameCore.getInstance().screenWidth > 400;
            this.editor = editor;
            // Must run before the overlap check below, which compares the editor with the
            // keyboard's height and top.
            layoutKeys();

            numeric = editor.inputType == 2;

            layer = numeric ? 1 : 0;

            if (wideScreen) {
                font = Slot.largeSlot;
            } else {
                font = Slot.smallSlot;
            }

            // When the editor's bottom lies below the keyboard's top, the offset is that overlap
            // plus one pixel, as a negative value. Example: top 335, editor y 320, height 30 gives
            // 335-320-30-1 = -16, so the other scenes move up 16.
            if (editor.getY() + editor.height > top) {
                scrollOffset = top - editor.getY()-editor.height-1;
            }

            // Without restoreScroll the offset computed above is discarded and nothing is shifted.
            if (!restoreScroll) {
                scrollOffset = 0;
            }

            shiftWidgets(scrollOffset);


            // Records the editor's placement and owner before they are changed, so layout can put
            // everything back.
            savedX = editor.left;
            savedY = editor.top;
            savedWidth = (short) editor.getX();
            savedHeight = (short) editor.getY();
            previousHandler = editor.owner;
            // The editor becomes a child of the keyboard, so its left and top are now read
            // relative to the keyboard.
            previousHandler.removeChild(editor);

            this.editor = editor;
            editor.owner = this;
            // The two originX terms cancel, so left becomes savedWidth, the editor's getX() at
            // open time.
            editor.left = (short) (originX + savedWidth - originX);

            // An editor that would overlap the keyboard is placed directly above it at top =
            // -height. Otherwise it keeps its screen height: screenHeight 480, keyboard height 120
            // and getY() 200 give top -(480-120-200) = -160, which is screen y 360-160 = 200.
            if (savedY + editor.height > top) {
                editor.top = (short) (-editor.height);
            } else {
                editor.top = (short) (-(GameCore.getInstance().screenHeight - height - savedHeight));
            }

            this.add(this.editor);
            if (previousHandler instanceof CharsetHolder) {
                charsetHolder = (CharsetHolder) previousHandler;
                charsetHolder.attachEditor(this.editor);
            }
            // editor.owner is now this keyboard, so this clears the keyboard's own animation.
            editor.owner.animation = null;

        } catch (Exception e) {
            // A failure is logged and the keyboard keeps whatever setup was finished before it.
            Util.logError();
        }
    }

    // a key is a button of the keyboard
    private Button2 createKey(int x, int y, String label, WidgetGroup owner, int id, int style) {
        return addButton(x, y, label, owner, id, style);
    }

    private void layoutKeys() {

        if (wideScreen) {
            setSize(GameCore.getInstance().screenWidth, 145);
            this.moveTo(0, GameCore.getInstance().screenHeight - height);
            keyHeight = 25;

            // The buffer is created once; layoutKeys runs again on every layer toggle and keeps
            // the existing bitmap. With the system keyboard, paint returns before drawing keys, so
            // 1x1 is enough.
            if (buffer == null) {
                if (!useSystemKeyboard) {
                    buffer = Bitmap2.create(GameCore.getInstance().screenWidth * GameCore.getInstance().scaleFactor, 145 * GameCore.getInstance().scaleFactor);
                } else {
                    buffer = Bitmap2.create(1,1);
                }


            }
        } else {
            setSize(GameCore.getInstance().screenWidth, 120);
            this.moveTo(0, GameCore.getInstance().screenHeight - height);
            keyHeight = 20;

            if (buffer == null) {
                if (!useSystemKeyboard) {
                    buffer = Bitmap2.create(GameCore.getInstance().screenWidth * GameCore.getInstance().scaleFactor, 120 * GameCore.getInstance().scaleFactor);
                } else {
                    buffer = Bitmap2.create(1,1);
                }
            }

        }

        // Fits 11 keys across, leaving 32 pixels for gaps. Example: width 480 gives 448/11 = 40.
        keyWidth = (GameCore.getInstance().screenWidth - 32) / 11;
        rowGap = 2;
        // Centres 12 pitches on the screen and then moves right by half a pitch. With width 480
        // the pitch is 42, so 240 - 252 + 21 = 9.
        originX = GameCore.getInstance().screenWidth / 2 - ((keyWidth + rowGap) * 6) + (keyWidth + rowGap) / 2;
        keyGap = 5;

        // Rows of 10, 11 and 10 keys, then a row of 9 (wide key 31, seven keys, wide key 39), then
        // a bottom row of 6 (keys 40 to 45).
        this.keys = new Button2[46];

        for (int i = 0; i < 10; i++) {
            // Button ids are 1000 plus the index, and handleEvent subtracts 1000 to recover the
            // index. Rows 0 and 2 start half a pitch to the right of row 1.
            this.keys[i] = createKey(TextHelper.gridOffset(keyWidth, rowGap, i, (keyWidth + rowGap) / 2 + originX), keyGap, "", this, 1000 + i, -1);
            keys[i].width = (short) keyWidth;
            keys[i].height = (short) keyHeight;
        }

        for (int i = 0; i < 11; i++) {
            this.keys[10 + i] = createKey(TextHelper.gridOffset(keyWidth, rowGap, i, originX), keyGap + keyHeight + rowGap, "", this, 1010 + i, -1);
            keys[10 + i].width = (short) keyWidth;
            keys[10 + i].height = (short) keyHeight;
        }

        for (int i = 0; i < 10; i++) {
            this.keys[21 + i] = createKey(TextHelper.gridOffset(keyWidth, rowGap, i, (keyWidth + rowGap) / 2 + originX), TextHelper.gridOffset(keyHeight, rowGap, 2, keyGap), "", this, 1021 + i, -1);
            keys[21 + i].width = (short) keyWidth;
            keys[21 + i].height = (short) keyHeight;
        }

        this.keys[31] = createKey(originX, TextHelper.gridOffset(keyHeight, rowGap, 3, keyGap), "", this, 1031, -1);
        // Key 31 runs from originX to the middle of key 22, less one gap, so the seven keys after
        // it start half a pitch to the right of row 2.
        keys[31].width = (short) (keys[22].width / 2 - rowGap + keys[22].left - originX);
        keys[31].height = (short) keyHeight;

        for (int i = 0; i < 7; i++) {
            this.keys[32 + i] = createKey(TextHelper.gridOffset(keyWidth, rowGap, i, originX + keys[31].width + rowGap), TextHelper.gridOffset(keyHeight, rowGap, 3, keyGap), "", this, 1032 + i, -1);
            keys[32 + i].width = (short) keyWidth;
            keys[32 + i].height = (short) keyHeight;
        }

        keys[39] = createKey(rowGap + keys[38].left + keys[38].width, TextHelper.gridOffset(keyHeight, rowGap, 3, keyGap), "", this, 1039, -1);
        // Key 39 follows key 38, and its width matches key 31's plus one gap.
        keys[39].width = (short) (keys[22].width / 2 + keys[22].left - originX);
        keys[39].height = (short) keyHeight;

        this.keys[40] = createKey(originX, TextHelper.gridOffset(keyHeight, rowGap, 4, keyGap), "", this, 1040, -1);
        // The bottom row starts with a key as wide as key 31; each later key starts one gap after
        // the right edge of the key before it.
        keys[40].width = (short) ((keys[22].width / 2) + keys[22].left - originX - rowGap);
        keys[40].height = (short) keyHeight;

        this.keys[41] = createKey(rowGap + keys[40].left + keys[40].width, TextHelper.gridOffset(keyHeight, rowGap, 4, keyGap), "", this, 1041, -1);
        keys[41].width = (short) keyWidth;
        keys[41].height = (short) keyHeight;

        this.keys[42] = createKey(rowGap + keys[41].left + keys[41].width, TextHelper.gridOffset(keyHeight, rowGap, 4, keyGap), "", this, 1042, -1);
        // Key 42 is wide: it spans the distance from key 34's left edge to one pitch past key 36's
        // right edge.
        keys[42].width = (short) (keys[36].left + keys[36].width + keyWidth + rowGap - keys[34].left);
        keys[42].height = (short) keyHeight;

        this.keys[43] = createKey(rowGap + keys[42].left + keys[42].width, TextHelper.gridOffset(keyHeight, rowGap, 4, keyGap), "", this, 1043, -1);
        keys[43].width = (short) keyWidth;
        keys[43].height = (short) keyHeight;

        this.keys[44] = createKey(rowGap + keys[43].left + keys[43].width, TextHelper.gridOffset(keyHeight, rowGap, 4, keyGap), "", this, 1044, -1);
        keys[44].width = (short) keyWidth;
        keys[44].height = (short) keyHeight;

        this.keys[45] = createKey(rowGap + keys[44].left + keys[44].width, TextHelper.gridOffset(keyHeight, rowGap, 4, keyGap), "", this, 1045, -1);
        keys[45].width = (short) (keys[22].width / 2 + keys[22].left - originX);
        keys[45].height = (short) keyHeight;

        labels[0] = new char[]{};
        labels[1] = new char[]{};
        toneTable[0] = new char[]{};
        toneTable[1] = new char[]{};
        toneTable[2] = new char[]{};
        toneTable[3] = new char[]{};
        toneTable[4] = new char[]{};
        toneTable[5] = new char[]{};
    }

    @Override
    public void onFocusGained() {
        // The local named font holds the editor's current text.
        String font = editor.getText();
        // When the editor is full and overflowClear is set, a pending key wipes the text so typing
        // starts over. Otherwise a printable key (32 or more) is dropped, while control codes such
        // as backspace still go through.
        if (font.length() >= editor.maxLength) {
            if (editor.overflowClear && pendingKey != -1) {
                editor.setText("");
                font = "";
            } else if (pendingKey >= 32) {
                return;
            }
        }

        if (pendingKey >= 0) {
            // Control codes go straight to the editor's input state and no text processing
            // happens.
            if (pendingKey < 32) {
                editor.inputState.pressKey(pendingKey);
                pendingKey = -1;
            } else {

                Activity2 focusedEditor = editor;
                if (pendingKey >= 0) {
                    composing = "";
                    wordStart = 0;

                    // the word being typed runs from the last space before the caret
                    if (font.length() > 0) {
                        // cursor is relative to the scroll base, so the offset is added to index
                        // the full text. Example: text "ab cd", offset 0, cursor 5 finds the space
                        // at 2, so wordStart is 3 and composing is "cd". With no space, wordStart
                        // stays 0.
                        int offset = focusedEditor.getScrollBase();
                        for (int i = focusedEditor.cursor + offset - 1; i >= 0; i--) {
                            if (font.charAt(i) == 32) {
                                wordStart = i + 1 - offset;
                                break;
                            }
                        }
                        composing = font.substring(wordStart + offset, focusedEditor.cursor + offset);
                    }

                    boolean applied = false;
                    String newStr = null;
                    int start = focusedEditor.cursor;
                    int end = focusedEditor.cursor;

                    // Tone handling applies only on layer 0 and only when there is a word before
                    // the caret.
                    if (layer == 0 && composing.length() > 0) {
                        // Counts the word's characters that appear anywhere in toneTable; toneChar
                        // is the index of the last one. maxToneGroup is the group of the last such
                        // character found outside group 0, and lastComposingIsY is set when any
                        // match is 'y' or 'Y'.
                        int toneCount = 0;
                        int maxToneGroup = 0;
                        int toneChar = -1;
                        boolean lastComposingIsY = false;
                        for (int i = 0; i < composing.length(); i++) {
                            for (int j = 0; j < toneTable.length; j++) {
                                for (int k = 0; k < toneTable[j].length; k++) {
                                    if (composing.charAt(i) == toneTable[j][k]) {
                                        toneCount++;
                                        if (toneTable[j][k] == 'y' || toneTable[j][k] == 'Y') {
                                            lastComposingIsY = true;
                                        }
                                        if (j > 0) {
                                            maxToneGroup = j;
                                        }
                                        toneChar = i;
                                    }
                                }
                            }
                        }
                        // a tone key puts its mark on the vowel chosen by the vowel count
                        if (layer == 0 && (pendingKey == labels[0][4] || pendingKey == labels[0][5] || pendingKey == labels[0][6] || pendingKey == labels[0][7] || keyIndex != 44 && pendingKey == labels[0][8])) {
                            // One matched character, or two with the last at the end of the word,
                            // means the first match takes the mark. Keys labels[0][4] to [8] map
                            // to groups 4, 1, 3, 2 and 5, and String.replace changes every copy of
                            // that character in the word.
                            if (toneCount == 1 || toneCount == 2 && toneChar == composing.length() - 1) {
                                vowelSearch:
                                for (int i = 0; i < composing.length(); i++) {
                                    for (int j = 0; j < toneTable.length; j++) {
                                        for (int k = 0; k < toneTable[j].length; k++) {
                                            if (composing.charAt(i) == toneTable[j][k]) {
                                                if (pendingKey == labels[0][4]) {
                                                    composing = composing.replace(composing.charAt(i), toneTable[4][k]);
                                                } else if (pendingKey == labels[0][5]) {
                                                    composing = composing.replace(composing.charAt(i), toneTable[1][k]);
                                                } else if (pendingKey == labels[0][6]) {
                                                    composing = composing.replace(composing.charAt(i), toneTable[3][k]);
                                                } else if (pendingKey == labels[0][7]) {
                                                    composing = composing.replace(composing.charAt(i), toneTable[2][k]);
                                                } else if (pendingKey == labels[0][8]) {
                                                    composing = composing.replace(composing.charAt(i), toneTable[5][k]);
                                                }
                                                applied = true;
                                                break vowelSearch;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // With two matches the one at toneChar takes the mark. With three,
                                // the second takes it, or the third when a 'y' matched. vowelIndex
                                // counts the matches already passed, and with four or more matches
                                // nothing is applied.
                                int vowelIndex = 0;
                                vowelSearch:
                                for (int i = 0; i < composing.length(); i++) {

                                    for (int j = 0; j < toneTable.length; j++) {
                                        for (int k = 0; k < toneTable[j].length; k++) {

                                            if (composing.charAt(i) == toneTable[j][k]) {
                                                if (toneCount == 2 && vowelIndex > toneCount - 2 && toneChar == i || toneCount == 3 && vowelIndex > 0 && !lastComposingIsY || toneCount == 3 && vowelIndex > 1 && lastComposingIsY) {
                                                    if (pendingKey == labels[0][4]) {
                                                        composing = composing.replace(composing.charAt(i), toneTable[4][k]);
                                                    } else if (pendingKey == labels[0][5]) {
                                                        composing = composing.replace(composing.charAt(i), toneTable[1][k]);
                                                    } else if (pendingKey == labels[0][6]) {
                                                        composing = composing.replace(composing.charAt(i), toneTable[3][k]);
                                                    } else if (pendingKey == labels[0][7]) {
                                                        composing = composing.replace(composing.charAt(i), toneTable[2][k]);
                                                    } else if (pendingKey == labels[0][8]) {
                                                        composing = composing.replace(composing.charAt(i), toneTable[5][k]);
                                                    }
                                                    applied = true;
                                                    break vowelSearch;
                                                }
                                                vowelIndex++;
                                            }
                                        }
                                    }


                                }
                            }
                            // The marked word replaces wordStart..cursor, and the tone key itself
                            // is not inserted. When no mark is applied newStr stays null, so the
                            // key inserts nothing.
                            if (applied) {
                                newStr = composing;
                                start = wordStart;
                                end = focusedEditor.cursor;
                            }
                        } else {
                            // moves an existing tone mark onto the last vowel
                            if (toneCount >= 2 && pendingKey != 32 && pendingKey != '.' && pendingKey != 44 && maxToneGroup > 0) {
                                toneShift:
                                for (int idx = 0; idx < composing.length(); idx++) {
                                    for (int j = 0; j < toneTable.length; j++) {
                                        for (int k = 0; k < toneTable[j].length; k++) {
                                            if (composing.charAt(idx) == toneTable[j][k]) {
                                                // The last match takes the group that was found, and
                                                // the loop stops there; each earlier match is reset
                                                // to group 0.
                                                if (idx == toneChar) {
                                                    composing = composing.replace(composing.charAt(idx), toneTable[maxToneGroup][k]);
                                                    break toneShift;
                                                }
                                                composing = composing.replace(composing.charAt(idx), toneTable[0][k]);
                                                applied = true;
                                            }
                                        }
                                    }
                                }
                            }

                            if (applied) {
                                // The rewritten word is written back with the typed character
                                // appended.
                                newStr = composing + (char) pendingKey;
                                start = wordStart;
                                end = focusedEditor.cursor + 1;
                            } else {
                                // A first space turns on capsLock, and the next non-space key
                                // turns it off again. That next key is already uppercased by
                                // handleEvent, so it is the only letter affected.
                                if (pendingKey == 32 && !spacePending && font.endsWith("")) {
                                    spacePending = true;
                                    capsLock = true;
                                } else if (spacePending && pendingKey != 32) {
                                    capsLock = false;
                                    spacePending = false;
                                }


                                composing += (char) pendingKey;
                                newStr = "" + (char) pendingKey + "";
                                start = focusedEditor.cursor;
                                end = focusedEditor.cursor + 1;
                            }
                        }
                    } else if (layer == 0 && (keyIndex < 4 || keyIndex > 8) || layer == 1) {
                        if (pendingKey == 32 && !spacePending && font.endsWith("")) {
                            spacePending = true;
                            capsLock = true;
                        } else if (spacePending && pendingKey != 32) {
                            capsLock = false;
                            spacePending = false;
                        }
                        newStr = "" + (char) pendingKey + "";
                        start = focusedEditor.cursor;
                        end = focusedEditor.cursor + 1;
                    }

                    if (newStr != null) {
                        focusedEditor.replaceRange(newStr, start, end);
                    }

                    pendingKey = -1;

                }

                pendingKey = -1;
            }
        }

        // The editor is shown again each time focus returns.
        editor.visible = true;

        if (useSystemKeyboard) {
            Gdx.input.setOnscreenKeyboardVisible(true);
        }
    }

    private void renderBuffer() {
        // State 1 stops paint from starting another thread on each frame while KeyboardPainter
        // runs.
        drawState = 1;
        Thread thread = new Thread(
                new KeyboardPainter( this)
        );
        thread.start();
    }

    @Override
    public void paint(CanvasPainter gx) {
        try {

            // Children such as the editor are painted first; a PopupWindow is skipped here because
            // it is drawn last, over the keys.
            for (int i = 0; i < children.size(); i++) {
                Widget child = (Sprite) children.elementAt(i);
                if (!(child instanceof PopupWindow)) {
                    child.paintAll(gx);
                }
            }

            // With the system keyboard only the children are painted.
            if (useSystemKeyboard) {
                return;
            }

            if (drawState == 0) {
                renderBuffer();
            }

            // Until the cached image is ready (state 3), every key is drawn directly: fill, frame,
            // then a label or an icon.
            if (drawState == 3) {
                gx.drawTexture(buffer, 0, 0);
            } else {
                gx.setTint(2238502);
                gx.fillRect(0, 0, width, height);
                for (int i = 0; i < keys.length; i++) {
                    gx.setTint(921358);
                    gx.fillRect(keys[i].left, keys[i].top, keys[i].width, keys[i].height);
                    gx.setTint(4408131);
                    gx.drawFrame(keys[i].left, keys[i].top, keys[i].width, keys[i].height);

                    String label = String.valueOf(labels[this.layer][i]);
                    Slot slot;

                    if (i == 31) {
                        Cache.drawIcon(gx, 98, 0, keys[i].left + keys[i].width / 2, keys[i].top + keys[i].height / 2, 3);
                    } else if(i == 39) {
                        Cache.drawIcon(gx, 99, 0, keys[i].left + keys[i].width / 2, keys[i].top + keys[i].height / 2, 3);
                    } else {
                        if (i == 40) {
                            if (layer == 0) {
                                label = "";
                            } else {
                                label = "";
                            }
                        } else if (i == 41) {
                            // On layer 0 with hasExtras, key 41 shows an icon instead of a label
                            // and skips the text step.
                            if (editor.hasExtras && layer == 0) {
                                Cache.drawIcon(gx, 38, 0, keys[i].left + keys[i].width / 2 +1, keys[i].top + keys[i].height / 2, 3);
                                continue;
                            } else {
                                label = "";
                            }
                        } else if (i == 45) {
                            if (editor.hasExtras) {
                                label = UiStrings.kickLabel;
                            } else {
                                label = UiStrings.expiredDateLabel;
                            }
                        }

                        if (capsLock) {
                            label = label.toUpperCase();
                        }

                        int color = -1;

                        // In numeric mode, keys from index 10 on, except 45, are drawn in a
                        // different colour; handleEvent rejects anything but '0' to '9' there.
                        if (numeric) {
                            if (i >= 10 && i != 45) {
                                slot = font;
                                color = -11184811;
                            } else {
                                slot = font;
                            }
                        } else {
                            slot = font;
                        }

                        Slot.drawTextPart(slot, gx, label, keys[i].left + keys[i].width / 2, TextHelper.sumInts(keys[i].top, keys[i].height / 2, 1, 0), 2, color, 0);

                    }
                }
            }

            // State 2 means the pixmap is ready: it is uploaded to the texture on this painting
            // thread, and later frames draw the bitmap.
            if (drawState == 2) {
                buffer.getTexture().draw(buffer.getPixmap(), 0, 0);
                drawState = 3;
            }

            for (int i = 0; i < keys.length; i++) {
                String label = null;
                Slot slot;
                // A pressed key is redrawn with a darker fill inset by one pixel and its label
                // moved down one pixel; icon keys use continue, so they get no preview.
                if (keys[i].isRepeatReady(0)) {

                    gx.setTint(2434341);
                    gx.fillRect(keys[i].left + 1, keys[i].top + 1, keys[i].width - 1, keys[i].height - 1);

                    label = String.valueOf(labels[this.layer][i]);

                    if (i == 31) {
                        Cache.drawIcon(gx, 98, 0, keys[i].left + keys[i].width / 2 + 1, keys[i].top + keys[i].height / 2 + 1, 3);
                        continue;
                    } else if(i == 39) {
                        Cache.drawIcon(gx, 99, 0, keys[i].left + keys[i].width / 2 + 1, keys[i].top + keys[i].height / 2 + 1, 3);
                        continue;
                    } else {
                        if (i == 40) {
                            if (layer == 0) {
                                label = "";
                            } else {
                                label = "";
                            }
                        } else if (i == 41) {
                            if (editor.hasExtras && layer == 0) {
                                Cache.drawIcon(gx, 38, 0, keys[i].left + keys[i].width / 2 + 1, keys[i].top + keys[i].height / 2 + 1, 3);
                                continue;
                            } else {
                                label = "";
                            }
                        } else if (i == 45) {
                            if (editor.hasExtras) {
                                label = UiStrings.kickLabel;
                            } else {
                                label = UiStrings.expiredDateLabel;
                            }
                        }

                        if (capsLock) {
                            label = label.toUpperCase();
                        }


                        int color = -1;

                        if (numeric) {
                            if (i >= 10 && i != 45) {
                                slot = font;
                                color = -11184811;
                            } else {
                                slot = font;
                            }
                        } else {
                            slot = font;
                        }

                        Slot.drawTextPart(slot, gx, label, keys[i].left + keys[i].width / 2, TextHelper.sumInts(keys[i].top, keys[i].height / 2, 1, 1), 2, color, 0);
                    }
                }

                // pressed character keys show an enlarged preview above the key
                if (keys[i].isRepeatReady(0) && (!numeric && i!=40 && i!=42 && i!=45 || numeric && i < 10)) {
                    gx.setTint(-11184811);
                    gx.fillRect(keys[i].left, keys[i].top - keys[i].height - 2, keys[i].width, keys[i].height);
                    gx.setTint(1651003);
                    gx.drawFrame(keys[i].left, keys[i].top - keys[i].height - 2, keys[i].width, keys[i].height);

                    Slot.drawTextPart(Slot.largeSlot, gx, label, keys[i].left + keys[i].width / 2, keys[i].top + keys[i].height / 2 - keys[i].height - 2, 2, -1, 0);
                }
            }

            // The popup is framed and drawn last, so it stays above the keys and the previews.
            if (popup != null) {
                drawFrame(gx, popup.getX(), popup.getY());
                popup.paint(gx);

            }


        } catch (Exception e) {
            Util.logError();
        }
    }

    @Override
    public void handleEvent(Waypoint item, int state, int trigger) {
        keyIndex = item.type;
        // 5000 is the area from buildItems and 1045 is the bottom-right key; both clear the
        // pending key before refresh. With hasExtras, 1045 leaves -2, which layout turns into a
        // processChatInput call.
        if (keyIndex == 5000 || keyIndex == 1045) {
            pendingKey = -1;
            if (keyIndex == 1045 && editor.hasExtras) {
                pendingKey = -2;
            }
            refresh();
        } else if (useSystemKeyboard) {
            refresh();
        } else {
            keyIndex -= 1000;
            // Releasing delete leaves backspace (8) pending unless sendEvent has already sent
            // repeats; the flag is cleared either way.
            if (keyIndex == 39) {
                if (!longPressed) {
                    pendingKey = 8;
                }
                longPressed = false;
                return;
            }
            pendingKey = labels[layer][keyIndex];

            // 48 to 57 are the codes of '0' to '9'; any other key is dropped in numeric mode,
            // including the function keys below.
            if (numeric && (pendingKey < 48 || pendingKey > 57)) {
                pendingKey = -1;
            } else {

                if (layer == 0 && capsLock) {
                    pendingKey = String.valueOf(labels[0][keyIndex]).toUpperCase().charAt(0);
                }
                // Caps toggles only on layer 0 and forces the cached image to be redrawn.
                if (keyIndex == 31) {
                    if (layer == 0) {
                        capsLock = !capsLock;
                        drawState = 0;
                    }
                } else if (keyIndex == 40 && !numeric) {
                    layer = layer == 0 ? 1 : 0;
                    drawState = 0;
                    // layoutKeys runs again and creates all 46 buttons afresh for the new layer.
                    layoutKeys();
                } else if (keyIndex == 41) {
                    if (editor.hasExtras && layer == 0) {
                        // Opens popup 8001 44 pixels left of and 88 pixels above the key; its
                        // choice comes back through onMessage.
                        this.popup = new PopupWindow(item.widget.left - 44, item.widget.top - 88, 8001, this);
                        this.add(this.popup);
                    } else {
                        // The text is kept only if it stays within maxLength.
                        String text = TextHelper.concatStrings(editor.getText(), "");
                        if (text.length() <= editor.maxLength) {
                            editor.setText(text);
                        }
                    }
                } else {
                    // a character key stays pending for refreshText
                    return;
                }
                // Function keys clear the pending key, so onFocusGained inserts nothing for them.
                pendingKey = -1;

            }
        }
    }

    @Override
    public void onMessage(int state, Object result, Widget panel) {
        if (useSystemKeyboard) return;
        // 8001 is the popup opened from key 41; its result becomes the editor's value, and the
        // editor is brought back over the popup.
        if (state == 8001) {
            editor.setValue(result.toString());
            this.bringToFront(editor);
        } else if (panel instanceof Button2) {
            // a key was pressed: its id and position go to the key handler
            handleEvent(new Waypoint(state, 0, 0, 0, 0, null, panel), 0, 0);
        }
    }

    @Override
    public Vector buildItems() {
        // Returns a single area of type 5000, which handleEvent treats as a close request.
        Vector list = new Vector();
        if (useSystemKeyboard) {
            // With the system keyboard the area starts one screen height above the keyboard and is
            // two screen heights tall.
            list.add(new Waypoint(5000, 0, -GameCore.getInstance().screenHeight, GameCore.getInstance().screenWidth, GameCore.getInstance().screenHeight *2, null, this));
        } else {
            list.add(new Waypoint(5000, 0, -top, GameCore.getInstance().screenWidth, GameCore.getInstance().screenHeight - GameCore.getInstance().screenHeight, null, this));
        }
        return list;
    }


    public void shiftWidgets(int offset) {
        // Adds offset to the top of every scene on the stack except keyboards and GameScreen2;
        // called with scrollOffset on open and with its negative in layout.
        for (int i = 0; i < screen.sceneStack.size(); i++) {
            WidgetGroup e = (WidgetGroup) screen.sceneStack.elementAt(i);
            int y = offset;
            if (!(e instanceof TelexKeyboard) && !(e instanceof GameScreen2)) {
                e.setPosition(e.left, e.top + y);
            }
        }
    }

    @Override
    public void layout() {
        // Chat input is processed before the editor is handed back.
        if (pendingKey == -2) {
            GameScreen2.getInstance().processChatInput(editor);
        }

        // Undoes the constructor's steps: the scenes move back, then the editor's owner and saved
        // position are restored.
        shiftWidgets(-scrollOffset);

        editor.owner = previousHandler;
        editor.left = savedX;
        editor.top = savedY;

        // Numeric text is rewritten from getNumber.
        if (editor.inputType == 2) {
            editor.setText(String.valueOf(editor.getNumber()));
        }
        this.removeChild( editor);
        previousHandler.add( editor);
        if (charsetHolder != null) {
            charsetHolder.releaseEditor( editor);
        } else {
            // Without a CharsetHolder the number is clamped; Integer.MIN_VALUE and MAX_VALUE mean
            // no bound. Example: min 1 and number 0 sets the text to "1".
            if (editor.getMin() != Integer.MIN_VALUE && editor.getNumber() < editor.getMin()) {
                editor.setText("" + editor.getMin());
            }
            if (editor.getMax() != Integer.MAX_VALUE && editor.getNumber() > editor.getMax()) {
                editor.setText("" + editor.getMax());
            }
        }


        // The cached bitmap belongs to this keyboard, so it is freed here; a later layoutKeys
        // would create a new one.
        if (buffer!=null) {
            buffer.release();
            buffer = null;
        }

        editor.visible = false;
        editor.commit();
        ImageUtils.loader = null;

        if (useSystemKeyboard) {
            Gdx.input.setOnscreenKeyboardVisible(false);
        }
    }

    @Override
    public void sendEvent(int state, Object widget) {
        // Times a held key: the first call stores the time. A later call more than 100 ms after it
        // clears the stored time, and for the delete key (1039) it also sends a backspace and sets
        // longPressed. Example: calls at 0 and 150 send one backspace, calls at 200 and 320 send
        // the next.
        long lastTime = Util.currentTime();
        if (lastKeyTime == 0) {
            lastKeyTime = lastTime;
        }
        else {
            if (lastTime - lastKeyTime > 100L) {
                if (state != 1039) {
                    lastKeyTime = 0;
                }
                else {
                    longPressed = true;
                    this.lastKeyTime = 0;
                    editor.inputState.pressKey(8);
                }
            }
        }
    }
}
