/*
 * Holds the field's text and caret, and edits them through setText, insertText and deleteChar,
 * which keep the text within maxLength. Each frame, onFocusGained applies the pending key through
 * processInput and then calls update. paint scrolls the text so the caret stays in view. A touch
 * on the Waypoint from buildItems reaches handleEvent, which marks the field active and opens text
 * entry; commit ends the entry. Number fields go through setValue(int), which rounds to the step
 * and clamps to min and max.
 */
package app.hud;

import app.battle.ScrollBar;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.input.ImageUtils;
import app.input.InputListener;
import app.net.GameCore;
import app.net.Slot;
import app.ui.PopupWindow;
import app.ui.component.Sprite;
import app.ui.component.WidgetGroup;

import java.util.Vector;

/**
 * One-line text field. A touch opens text entry for it (ImageUtils.openTextInput: the in-game
 * TelexKeyboard or the host's text input, as setting 9 says); while it is the visible field of its
 * group, typed keys reach it through inputState and are applied once per frame. Enter sends
 * submitCode to the owner (-11, the default, moves to the next field).
 * <p>
 * inputType 2 is a number field: only digits are typed, getValue reads the number, and min/max
 * bound it. An owner that is an InputListener hears of a touch (onButtonClicked) and of each
 * finished edit (clampStat).
 */
public class Activity2 extends Sprite {
    public String text = "";
    public String placeholder;
    public int submitCode;
    public int inputType;
    public int maxLength = 500;
    /** Caret: index in text (for TextBox: column in the current line). */
    public int cursor;
    /** Line of the caret (TextBox). */
    public int line;
    /** Being edited: drawn highlighted, with a blinking caret. */
    public boolean active;
    /** Drawn as asterisks (passwords). */
    public boolean masked;
    /** Enter in the keyboard sends the text on (chat) instead of moving to the next field. */
    public boolean submitOnEnter;
    /** The host's text input hands the text on as soon as it is stored. */
    public boolean autoSubmit;
    /** The keyboard offers its extra keys for this field. */
    public boolean hasExtras;
    /** Typing past maxLength in the keyboard clears the field first. */
    public boolean overflowClear;
    /** Pixels the text is drawn right of the field's left edge (room for a label). */
    public int labelOffset;
    /** Slot index of the font (Slot.slots[align]): 4 draws the code field's large text. */
    public int align;
    /**
     * Scroll state made to the field's size; the touch Waypoint carries it.
     */
    public ScrollBar scroll;
    /** Image the box is drawn with; 0 takes the plain field image. */
    public int frameStyle;
    /** Key-capture mode: the next key pressed becomes the text and is sent with submitCode. */
    private boolean keyCapture;
    /**
     * Bounds for setValue(int). They start at the full int range, so a number field is unbounded
     * until setBaseValue raises min.
     */
    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;
    /**
     * Rounding step of setValue(int); a step of 1 or below leaves the value as it is.
     */
    private int step = 1;

    public Activity2(int x, int y, int width, String placeholder, WidgetGroup owner, int submitCode, int inputType) {
        this.left = (short) x;
        this.top = (short) y;
        this.width = (short) width;
        // The constructor fixes the height at 20; only x, y and width come from the caller.
        this.height = 20;
        this.placeholder = placeholder == null ? "" : placeholder;
        this.owner = owner;
        this.submitCode = submitCode;
        this.inputType = inputType;
        this.scroll = new ScrollBar((byte) 1, 0, 0, width, this.height, this.height, 1);
    }

    public String getText() {
        return this.text;
    }

    public void setText(String value) {
        // Null becomes the empty string, and the text is cut to maxLength: with maxLength 3,
        // "abcd" is stored as "abc". The caret then goes to the end.
        this.text = value == null ? "" : value;
        if (this.text.length() > this.maxLength) {
            this.text = this.text.substring(0, this.maxLength);
        }
        this.cursor = this.text.length();
        this.line = 0;
    }

    /** Text entry's result: the same as setText. */
    public void setValue(String value) {
        this.setText(value);
    }

    /** The field's label, shown in the entry dialog. */
    public String getLabel() {
        return this.placeholder;
    }

    public void setLabel(String label) {
        this.placeholder = label == null ? "" : label;
    }

    /** What the field shows: its text, or the label while empty. */
    public String getHint() {
        return this.text.length() > 0 ? this.text : this.placeholder;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setKeyCaptureMode(boolean keyCapture) {
        this.keyCapture = keyCapture;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    /** Number of the text; 0 when it holds none. */
    public int getValue() {
        try {
            // Spaces at either end are ignored, so " 42 " gives 42. "12a", "" or a number outside
            // the int range gives 0.
            return Integer.parseInt(this.text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Sets the number, bounded by min and max and brought down to a whole number of steps. */
    public void setValue(int value) {
        // Rounds toward zero before clamping: with step 5, 17 becomes 15 and -7 becomes -5. The
        // clamp comes after, so with min 3 and step 5 the value 4 becomes 0 and then 3.
        if (this.step > 1) {
            value -= value % this.step;
        }
        if (value < this.min) {
            value = this.min;
        }
        if (value > this.max) {
            value = this.max;
        }
        this.setText(String.valueOf(value));
    }

    /** Other names callers use for getValue and setValue(int). */
    public int getNumber() {
        return getValue();
    }

    public int getIntValue() {
        return getValue();
    }

    public void setIntValue(int value) {
        setValue(value);
    }

    public void setNumber(int value) {
        setValue(value);
    }

    public int getMin() {
        return this.min;
    }

    public int getMax() {
        return this.max;
    }

    /** The lowest value the field may be set back to, for example a stat before points are added. */
    public void setBaseValue(int base) {
        this.min = base;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /** First character of the text that the field shows (scrolled so the caret stays in view). */
    public int getScrollBase() {
        Slot font = this.font();
        int base = 0;
        // Moves the first shown character right until the shown text from there to the caret
        // measures no more than width - 10 by Slot.lineCount. Masked fields are measured by their
        // asterisks. A caret at 0 gives 0.
        while (base < this.cursor && Slot.lineCount(font, this.shown().substring(base, this.cursor)) > this.width - 10) {
            base++;
        }
        return base;
    }

    /** Replaces the characters from start to end with value and puts the caret after it. */
    public void insertText(String value, int start, int end) {
        // The range is clamped to the text, and an end before start becomes an empty range, so
        // start equal to end inserts without removing anything.
        if (start < 0) {
            start = 0;
        }
        if (end > this.text.length()) {
            end = this.text.length();
        }
        if (end < start) {
            end = start;
        }
        String result = this.text.substring(0, start) + value + this.text.substring(end);
        // A result that is too long is rejected whole, not cut: with maxLength 5, inserting "xy"
        // into "abcd" leaves text and caret unchanged.
        if (result.length() > this.maxLength) {
            return;
        }
        this.text = result;
        this.cursor = start + value.length();
        this.updateScroll();
    }

    /** Other name callers use for insertText. */
    public void replaceRange(String value, int start, int end) {
        insertText(value, start, end);
    }

    /** Entry is over: the field is no longer edited and an InputListener owner checks the value. */
    public void commit() {
        this.active = false;
        // The caret goes back to the end, where setText also leaves it.
        this.cursor = this.text.length();
        if (this.hasExtras) {
            PopupWindow.remember(this.text);
        }
        // The listener runs last, after the field is inactive, so it sees the finished value and
        // may correct it.
        if (this.owner instanceof InputListener) {
            ((InputListener) this.owner).clampStat(this);
        }
    }

    /** Applies the key typed this frame: Enter submits, the delete keys delete, a character is inserted. */
    public void processInput() {
        char typed = this.inputState.getKeyChar();
        int key = this.inputState.getKeyCode();
        // In key-capture mode any key counts; a code of Integer.MIN_VALUE with no character means
        // nothing was pressed.
        if (this.keyCapture) {
            if (key != Integer.MIN_VALUE || typed != 0) {
                // The text becomes the typed character, or the key code's digits when no character
                // came. It is set before dispatching so the owner can read it, and the code goes
                // along as the event data.
                this.setText(typed != 0 ? String.valueOf(typed) : String.valueOf(key));
                this.inputState.reset();
                this.owner.dispatchEvent(this.submitCode, new Integer(key), this);
            }
        } else if (key == 10) {
            // The key is cleared before dispatching, so it is used up whatever the owner's handler
            // does.
            this.inputState.reset();
            this.owner.dispatchEvent(this.submitCode, null, this);
        } else if (key == 8 || key == -8 || key == 204) {
            this.deleteChar();
            this.inputState.reset();
        } else if (typed != 0) {
            // Number fields take digits only. A minus sign is taken only at the start of the text
            // and only when min allows negative values. Any other character is cleared without
            // being inserted.
            if (this.inputType != 2 || (typed >= '0' && typed <= '9') || (typed == '-' && this.cursor == 0 && this.min < 0)) {
                this.insertText(String.valueOf(typed), this.cursor, this.cursor);
            }
            this.inputState.reset();
        }
    }

    protected void deleteChar() {
        if (this.cursor > 0 && this.text.length() > 0) {
            // Removes the character before the caret; with the caret at 0 nothing happens.
            this.text = this.text.substring(0, this.cursor - 1) + this.text.substring(this.cursor);
            this.cursor--;
            this.updateScroll();
        }
    }

    /** Index in text where the caret's line starts (0 for a one-line field). */
    public int cursorOffset() {
        return 0;
    }

    protected void updateScroll() {
        // Reconfigures the scroll bar to the field's height, keeping its current count.
        this.scroll.configure(this.scroll.count, this.height, 1);
    }

    /** Per-frame work of the field besides typing. */
    public void update() {
        this.scroll.animate();
    }

    private Slot font() {
        // Slot 0, an index past the end or an empty slot falls back to Slot.slotB.
        Slot slot = this.align > 0 && this.align < Slot.slots.length ? Slot.slots[this.align] : null;
        return slot != null ? slot : Slot.slotB;
    }

    private String shown() {
        if (!this.masked) {
            return this.text;
        }
        // One asterisk per character, so measured widths and the caret position match the masked
        // text.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.text.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    @Override
    public void onFocusGained() {
        // Called each frame. Keys are applied while the field is visible and not locked, and while
        // it is focused only in key-capture mode. update runs in every case.
        if (this.visible && !this.locked && (!this.focused || this.keyCapture)) {
            this.processInput();
        }
        this.update();
    }

    @Override
    public void paint(CanvasPainter g) {
        if (this.locked) {
            return;
        }
        if (this.active || this.visible) {
            g.setOverlayColor(-3089954);
        }
        this.drawPanel(g, 0, 0, this.width, this.height, this.frameStyle != 0 ? this.frameStyle : -14, 84, 5, 1, 1);
        // The overlay colour covers only the box; it is reset before the text is drawn.
        g.resetColor();
        Slot font = this.font();
        // The text starts 6 units in plus labelOffset, on the vertical middle less one: y is 9 for
        // the height of 20.
        int x = 6 + this.labelOffset;
        int y = this.height / 2 - 1;
        if (this.text.length() > 0) {
            String shown = this.shown();
            int base = this.getScrollBase();
            Slot.drawTextPart(font, g, shown.substring(base), x, y, 0, this.focused ? -3089954 : -1, -16777216);
            // The caret blinks: it shows on 4 of every 20 frames.
            if ((this.active || this.visible) && GameCore.getInstance().pageCount % 20 > 15) {
                g.setTint(11382189);
                // The caret stands at the measured width of the shown text between the scroll base
                // and the caret.
                g.fillRect(x + Slot.lineCount(font, shown.substring(base, this.cursor)), y - 7, 1, 14);
            }
        } else if (!this.active) {
            // The label shows only while the field is empty and not being edited.
            Slot.drawTextPart(font, g, this.placeholder, x, y, 0, -11393019, 0);
        }
    }

    @Override
    public void handleEvent(Waypoint w, int x, int y) {
        if (this.focused || this.locked) {
            return;
        }
        // The owner hears of the touch before the field becomes active and text entry opens.
        if (this.owner instanceof InputListener) {
            ((InputListener) this.owner).onButtonClicked(this);
        }
        this.active = true;
        ImageUtils.openTextInput(this);
    }

    @Override
    public Vector buildItems() {
        Vector v = new Vector();
        if (!this.focused && !this.locked) {
            // One touch area over the whole field, of type -1001, carrying the scroll bar. Focused
            // or locked fields give none, so they take no touch.
            v.addElement(new Waypoint(-1001, 0, 0, this.width, this.height, this.scroll, this));
        }
        return v;
    }
}
