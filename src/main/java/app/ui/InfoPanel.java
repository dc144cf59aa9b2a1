/*
 * Builds a text popup whose message is picked by a numeric code, wraps that message to the panel
 * width and draws it inside a scroll layout. The constructor joins two strings for the code,
 * splits them into lines, and sizes the panel and its ScrollBar from the line count. paint draws
 * the border, the layout and then each line, and handleEvent takes the panel out of its owner
 * group. buildItems gives the layout item and a waypoint over the whole panel, and gaining focus
 * starts the layout's animation.
 */
package app.ui;

import app.battle.ScrollBar;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.net.Slot;
import app.ui.component.SelectionGroup;
import app.ui.component.WidgetGroup;

import java.util.Vector;

public class InfoPanel extends SelectionGroup {
    private ScrollBar layout;
    public String[] lines;

    public InfoPanel(int i, int i2, int i3, WidgetGroup widgetGroup, int i4) {
        this.owner = widgetGroup;
        this.left = (short) i;
        this.top = (short) i2;
        StringBuilder sb = new StringBuilder();
        // Code 220 is handled apart. Codes 289 to 300 pair a label with one of three roll messages
        // in turn, so 289 gives the type message, 290 the two-star one, 291 the three-star one,
        // and 292 starts over. Any other code matches no case and leaves the builder empty.
        if (i4 != 220) {
            switch (i4) {
                case 289:
                    sb.append(UiStrings.receiverSlash);
                    sb.append(UiStrings.rollTypeMessage);
                    break;
                case 290:
                    sb.append(UiStrings.lockedTitle);
                    sb.append(UiStrings.rollTwoStarsMessage);
                    break;
                case 291:
                    sb.append(UiStrings.stoneLimitWarn);
                    sb.append(UiStrings.rollThreeStarsMessage);
                    break;
                case 292:
                    sb.append(UiStrings.equipmentGemSelect);
                    sb.append(UiStrings.rollTypeMessage);
                    break;
                case 293:
                    sb.append(UiStrings.rankingLabel);
                    sb.append(UiStrings.rollTwoStarsMessage);
                    break;
                case 294:
                    sb.append(UiStrings.nameSuffixLabel);
                    sb.append(UiStrings.rollThreeStarsMessage);
                    break;
                case 295:
                    sb.append(UiStrings.receiverPrompt);
                    sb.append(UiStrings.rollTypeMessage);
                    break;
                case 296:
                    sb.append(UiStrings.enterContentLabel);
                    sb.append(UiStrings.rollTwoStarsMessage);
                    break;
                case 297:
                    sb.append(UiStrings.rankSubLabel);
                    sb.append(UiStrings.rollThreeStarsMessage);
                    break;
                case 298:
                    sb.append(UiStrings.stoneMergeLabel);
                    sb.append(UiStrings.rollTypeMessage);
                    break;
                case 299:
                    sb.append(UiStrings.needTransferLabel);
                    sb.append(UiStrings.rollTwoStarsMessage);
                    break;
                case 300:
                    sb.append(UiStrings.maintenanceLabelShort);
                    sb.append(UiStrings.rollThreeStarsMessage);
                    break;
            }
        } else {
            sb.append(UiStrings.chestDescription);
            sb.append(UiStrings.stoneLimitMessage);
        }
        // Lines are wrapped to i3 - 20 pixels, so a 200-wide panel wraps at 180, leaving room for
        // the x offset of 8 used in paint.
        this.lines = Slot.getLineArray(Slot.slotB, sb.toString(), i3 - 20);
        int length = this.lines.length;
        this.width = (short) i3;
        // The height stays 80 however many lines the text wraps to, while the ScrollBar below is
        // given the full line count.
        this.height = (short) 80;
        this.layout = new ScrollBar((byte) 1, 0, 5, i3, 65, 13, this.lines.length);
    }

    @Override
    public void paint(CanvasPainter graphics) {
        drawBorderSimple(graphics, 0, 0, this.width, this.height, -11, 55, 56);
        draw(graphics, this.layout);
        for (int i = 0; i < this.lines.length; i++) {
            // the first line is drawn in a different font
            if (i == 0) {
                // Line i is drawn at y = cellSize * i + 5, so each line sits one layout cell below
                // the one before.
                Slot.drawText(Slot.slotD, graphics, this.lines[i], 8, (this.layout.cellSize * i) + 5, 0, -1, -16777216);
            } else {
                Slot.drawText(Slot.slotB, graphics, this.lines[i], 8, (this.layout.cellSize * i) + 5, 0, -1, -16777216);
            }
        }
        // Called after the lines so that it closes the draw(graphics, layout) step begun before
        // them.
        restore(graphics);
    }

    @Override
    public void handleEvent(Waypoint point, int i, int i2) {
        int i3 = point.type;
        // The 2000 test adds nothing, since the whole condition equals i3 != 2001. Only type 2001
        // closes the popup, and every other type is dropped.
        if (i3 == 2000 || i3 != 2001) {
            return;
        }
        this.owner.removeChild(this);
    }

    @Override
    public Vector buildItems() {
        Vector vector = new Vector();
        // The layout's item comes first, then a type 1011 waypoint that spans the panel from 0,0
        // to width by height.
        vector.add(this.layout.createItem(2000, this));
        vector.addElement(new Waypoint(1011, 0, 0, this.width, this.height, this.layout, this));
        return vector;
    }

    @Override
    public void onFocusGained() {
        // Each time the panel gains focus, the layout's animation is started again.
        this.layout.animate();
    }
}
