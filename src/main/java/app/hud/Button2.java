/*
 * Sizes itself from its style and text in setStyle unless a size was given. It draws its image or
 * frame with the text centred, and buildItems supplies the touch area whose Waypoint carries
 * eventId.
 */
package app.hud;

import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.input.ImageUtils;
import app.input.Sound;
import app.net.Slot;
import app.ui.component.Sprite;
import app.ui.component.WidgetGroup;

import java.util.Vector;

/**
 * Push button. A touch sends eventId to the owner (owner.dispatchEvent(eventId, null, this)), which a
 * panel receives in its touch handler as a Waypoint of that type.
 * <p>
 * style is the button's image: an image id from 0 up, drawn stretched over the button and turned by
 * rotation; a negative style draws a plain frame in that colour instead. A width or height of 0
 * takes the default size of the style: icon buttons (no text) 20 by 20, text buttons the text width
 * plus a margin, at least 74 for style 7 and 60 for style -8.
 */
public class Button2 extends Sprite {
    public String text;
    public int eventId;
    public int style;
    public int rotation;
    /** Slot index of the font the text is drawn with (Slot.slots[fontSize]). */
    public int fontSize;
    /** Shown pressed in: set by the owner while the pointer is held on it. */
    public boolean highlighted;
    /** A button with enabled false is shown and handled like a disabled (focused) one. */
    public boolean enabled = true;
    /**
     * True once a positive width (or height) was passed or setSize was called; setStyle then
     * leaves that dimension alone.
     */
    private boolean fixedWidth;
    private boolean fixedHeight;

    public Button2(int x, int y, int w, int h, String text, WidgetGroup owner, int eventId, int style) {
        this.left = (short) x;
        this.top = (short) y;
        this.width = (short) w;
        this.height = (short) h;
        this.fixedWidth = w > 0;
        this.fixedHeight = h > 0;
        this.text = text == null ? "" : text;
        this.owner = owner;
        this.eventId = eventId;
        this.setStyle(style);
    }

    /** Changes the image and, where no size was given, the size that goes with it. */
    public void setStyle(int style) {
        this.style = style;
        if (!this.fixedWidth) {
            if (this.text.length() == 0) {
                this.width = 20;
            } else {
                // Text width plus 16, but not below the style's minimum. A text 30 wide gives 46,
                // which is raised to 74 for style 7, 60 for -8 and 40 otherwise; a text 80 wide
                // gives 96. The width uses the font current at this call.
                int w = Slot.lineCount(this.font(), this.text) + 16;
                int min = style == 7 ? 74 : style == -8 ? 60 : 40;
                this.width = (short) (w < min ? min : w);
            }
        }
        if (!this.fixedHeight) {
            // Styles 7 and -8 are 22 high, all others 20.
            this.height = (short) (style == 7 || style == -8 ? 22 : 20);
        }
    }

    /** Other names callers use for setStyle. */
    public void setOffset(int style) {
        setStyle(style);
    }

    public void setPadding(int style) {
        setStyle(style);
    }

    /** Other name callers use for the per-frame onFocusGained. */
    public void refresh() {
        onFocusGained();
    }

    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);
        // An explicit size wins over later setStyle calls.
        this.fixedWidth = true;
        this.fixedHeight = true;
    }

    private Slot font() {
        // Unlike in the text field, index 0 is a valid font here. An index out of range or an
        // empty slot falls back to Slot.slotB.
        Slot slot = this.fontSize >= 0 && this.fontSize < Slot.slots.length ? Slot.slots[this.fontSize] : null;
        return slot != null ? slot : Slot.slotB;
    }

    /** Drawn as pressed: held down, or just touched (repeat slot 0 ready), unless disabled or hidden. */
    public boolean isActive() {
        if (this.focused || this.locked || !this.enabled) {
            return false;
        }
        return this.highlighted || this.isRepeatReady(0);
    }

    @Override
    public void paint(CanvasPainter g) {
        if (this.locked) {
            return;
        }
        boolean active = this.isActive();
        if (active) {
            // The tint covers only the image; it is reset before the text is drawn.
            g.setBatchTint(30);
        }
        if (this.style >= 0) {
            ImageUtils.drawScaledUnit(g, this.style, this.rotation, 0, 0, this.width, this.height);
        } else {
            this.drawBorderSimple(g, 0, 0, this.width, this.height, this.style, 55, 56);
        }
        if (active) {
            g.resetBatch();
        }
        if (this.text.length() > 0) {
            Slot font = this.font();
            // Centres the text vertically, using Slot.getPageCount as its height. While pressed,
            // the text moves one unit down and one unit right.
            int y = (this.height - Slot.getPageCount(font)) / 2 + (active ? 1 : 0);
            int color = this.focused || !this.enabled ? -3089954 : -1;
            Slot.drawText(font, g, this.text, this.width / 2 + (active ? 1 : 0), y, 2, color, -16777216);
        }
    }

    @Override
    public void handleEvent(Waypoint w, int x, int y) {
        // A disabled (focused or not enabled) or hidden (locked) button takes no touch.
        if (this.focused || this.locked || !this.enabled) {
            return;
        }
        // The click plays before the owner handles the event.
        Sound.getInstance().playClick();
        this.owner.dispatchEvent(this.eventId, null, this);
    }

    @Override
    public Vector buildItems() {
        Vector v = new Vector();
        if (!this.focused && !this.locked && this.enabled) {
            // The touch area covers the whole button and has eventId as its type. None is given
            // while the button is disabled or hidden.
            v.addElement(new Waypoint(this.eventId, 0, 0, this.width, this.height, null, this));
        }
        return v;
    }

    /**
     * Buttons have no per-frame work, so refresh does nothing.
     */
    @Override
    public void onFocusGained() {
    }
}
