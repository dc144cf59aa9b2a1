/*
 * Opens a timed info panel for a Monster and sends a type-13 message carrying its zOrder.
 * buildLines gathers a name, level and kind line, adds one line for each nonzero entry of
 * statCounts, and wraps everything into NamedGroup rows for a fixed 160x75 panel. Rows are tagged
 * priority 0 or 1, and paint uses that tag to choose the font. Each event resets startTime, and
 * onFocusGained removes the panel once 5000 ms have passed since then.
 */
package app.ui;

import app.battle.Monster;
import app.battle.NamedGroup;
import app.battle.ScrollBar;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.net.Cache;
import app.net.Message;
import app.net.Slot;
import app.text.TextHelper;
import app.ui.component.SelectionGroup;
import app.ui.component.WidgetGroup;

import java.util.Vector;

public class MessageScreen extends SelectionGroup {
    private ScrollBar textList;
    private NamedGroup[] lines;
    /**
     * Twenty-six counts, one per optional stat line: entries 0 to 14 use attack names and 15 to 25
     * use defense names, and a zero hides its line. All start at zero, so the constructor's
     * buildLines call yields only the header lines.
     */
    public int[] statCounts;
    /**
     * Time of the last event; onFocusGained closes the panel 5000 ms after it.
     */
    private long startTime;

    public MessageScreen(int posX, int posY, WidgetGroup parent, Monster monster) {
        this.statCounts = new int[26];
        this.owner = parent;
        this.left = (short) posX;
        this.top = (short) posY;
        this.startTime = Util.now();
        this.buildLines(monster);

        // Send monster info to server
        try {
            Message msg = new Message((byte) 13);
            msg.writeShort(monster.zOrder);
            msg.sendIfConnected();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /**
     * Rebuilds both lines and textList from the current statCounts, so calling it again after the
     * counts change refreshes the panel.
     */
    public void buildLines(Monster monster) {
        Vector lineList = new Vector();
        
        lineList.addElement(TextHelper.newStringBuilder("").append(monster.getTemplate().label).toString());
        lineList.addElement("" + UiStrings.latestTitle + "" + monster.level);
        lineList.addElement(
                "" + UiStrings.chakraNatureTitle + "" + Util.kindName(monster.subType) + UiStrings.ppOptions[monster.subType - 1]);
        
        StringBuilder sb;
        // Templates of category 9 or 10 get only the three header lines.
        if (monster.getTemplate().category != 10 && monster.getTemplate().category != 9) {
            if (this.statCounts[0] != 0) {
                // The first stat is shown at 90% using integer division, e.g. a count of 7 shows
                // 630 / 100 = 6; the raw count is still passed to appendAndAddElement.
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.attackStatNames[0]).append("").append(this.statCounts[0] * 90 / 100).append(""), this.statCounts[0], lineList);
            }

            // Counts 1 to 14 pair with attackStatNames 2 to 15, one index ahead, so
            // attackStatNames[1] is not used here.
            if (this.statCounts[1] != 0) {
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.attackStatNames[2]).append(""), this.statCounts[1], lineList);
            }

            if (this.statCounts[2] != 0) {
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.attackStatNames[3]).append(""), this.statCounts[2], lineList);
            }

            if (this.statCounts[3] != 0) {
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.attackStatNames[4]).append(""), this.statCounts[3], lineList);
            }

            if (this.statCounts[4] != 0) {
                // Counts 4, 22 and 23 append the number directly to the name instead of going
                // through appendAndAddElement.
                sb = TextHelper.newStringBuilder("").append(UiStrings.attackStatNames[5]).append("");
                sb.append(this.statCounts[4]).append("");
                lineList.addElement(sb.toString());
            }

            if (this.statCounts[5] != 0) {
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.attackStatNames[6]).append(""), this.statCounts[5], lineList);
            }

            if (this.statCounts[6] != 0) {
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.attackStatNames[7]).append(""), this.statCounts[6], lineList);
            }

            if (this.statCounts[7] != 0) {
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.attackStatNames[8]).append(""), this.statCounts[7], lineList);
            }

            if (this.statCounts[8] != 0) {
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.attackStatNames[9]).append(""), this.statCounts[8], lineList);
            }

            if (this.statCounts[9] != 0) {
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.attackStatNames[10]).append(""), this.statCounts[9], lineList);
            }

            if (this.statCounts[10] != 0) {
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.attackStatNames[11]).append(""), this.statCounts[10], lineList);
            }

            if (this.statCounts[11] != 0) {
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.attackStatNames[12]).append(""), this.statCounts[11], lineList);
            }

            if (this.statCounts[12] != 0) {
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.attackStatNames[13]).append(""), this.statCounts[12], lineList);
            }

            if (this.statCounts[13] != 0) {
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.attackStatNames[14]).append(""), this.statCounts[13], lineList);
            }

            if (this.statCounts[14] != 0) {
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.attackStatNames[15]).append(""), this.statCounts[14], lineList);
            }

            if (this.statCounts[15] != 0) {
                // Counts 15 to 20 pair with defenseStatNames 0 to 5; count 21 then skips to name
                // 7.
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.defenseStatNames[0]).append(""), this.statCounts[15], lineList);
            }

            if (this.statCounts[16] != 0) {
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.defenseStatNames[1]).append(""), this.statCounts[16], lineList);
            }

            if (this.statCounts[17] != 0) {
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.defenseStatNames[2]).append(""), this.statCounts[17], lineList);
            }

            if (this.statCounts[18] != 0) {
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.defenseStatNames[3]).append(""), this.statCounts[18], lineList);
            }

            if (this.statCounts[19] != 0) {
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.defenseStatNames[4]).append(""), this.statCounts[19], lineList);
            }

            if (this.statCounts[20] != 0) {
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.defenseStatNames[5]).append(""), this.statCounts[20], lineList);
            }

            if (this.statCounts[21] != 0) {
                TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.defenseStatNames[7]).append(""), this.statCounts[21], lineList);
            }

            if (this.statCounts[22] != 0) {
                sb = TextHelper.newStringBuilder("").append(UiStrings.defenseStatNames[8]).append("");
                sb.append(this.statCounts[22]).append("");
                lineList.addElement(sb.toString());
            }

            if (this.statCounts[23] != 0) {
                sb = TextHelper.newStringBuilder("").append(UiStrings.defenseStatNames[9]).append("");
                sb.append(this.statCounts[23]).append("");
                lineList.addElement(sb.toString());
            }

            int kindIndex;
            // Count 24 names the kind after subType in the cycle 1, 2, 3, 4, 5, 1. For example,
            // subType 5 gives kindIndex 1 and ppOptions[0]. kindIndex is set only for subType 1 to
            // 5.
            if (this.statCounts[24] != 0) {
                sb = TextHelper.newStringBuilder("").append(UiStrings.defenseStatNames[10]);
                kindIndex = 0;
                switch (monster.subType) {
                    case 1:
                        kindIndex = 2;
                        break;
                    case 2:
                        kindIndex = 3;
                        break;
                    case 3:
                        kindIndex = 4;
                        break;
                    case 4:
                        kindIndex = 5;
                        break;
                    case 5:
                        kindIndex = 1;
                }

                TextHelper.appendAndAddElement(sb.append(UiStrings.ppOptions[kindIndex - 1]).append(""),
                        this.statCounts[24], lineList);
            }

            // Count 25 names the kind before subType in the same cycle, e.g. subType 1 gives
            // kindIndex 5 and ppOptions[4].
            if (this.statCounts[25] != 0) {
                sb = TextHelper.newStringBuilder("").append(UiStrings.defenseStatNames[11]);
                kindIndex = 0;
                switch (monster.subType) {
                    case 1:
                        kindIndex = 5;
                        break;
                    case 2:
                        kindIndex = 1;
                        break;
                    case 3:
                        kindIndex = 2;
                        break;
                    case 4:
                        kindIndex = 3;
                        break;
                    case 5:
                        kindIndex = 4;
                }

                TextHelper.appendAndAddElement(sb.append(UiStrings.ppOptions[kindIndex - 1]).append(""), this.statCounts[25], lineList);
            }
        }

        // The panel size is fixed, so every line wraps at width - 10 = 150 px.
        this.width = (short) 160;
        this.height = (short) 75;
        Vector wrappedLines = new Vector();

        int idx;
        int jdx;
        for (idx = 0; idx < lineList.size(); ++idx) {
            String text = String.valueOf(lineList.elementAt(idx));
            Vector wrapped;
            // Only the first string, the template label, wraps in slotC as priority 0. Every other
            // string wraps in slotB as priority 1, so a label that wraps onto two rows gives two
            // priority-0 rows.
            if (idx == 0) {
                wrapped = Slot.getLinesRaw(Slot.slotC, text, this.width - 10);

                for (jdx = 0; jdx < wrapped.size(); ++jdx) {
                    wrappedLines.add(new NamedGroup(0, (String) wrapped.elementAt(jdx)));
                }
            } else {
                wrapped = Slot.getLinesRaw(Slot.slotB, text, this.width - 10);

                for (jdx = 0; jdx < wrapped.size(); ++jdx) {
                    wrappedLines.add(new NamedGroup(1, (String) wrapped.elementAt(jdx)));
                }
            }
        }

        // Copied into an array because paint reads rows by position.
        this.lines = new NamedGroup[wrappedLines.size()];

        for (idx = 0; idx < wrappedLines.size(); ++idx) {
            this.lines[idx] = (NamedGroup) wrappedLines.elementAt(idx);
        }

        // Rows are 13 px in a 65 px area starting 5 px down, so five fit at once while the cell
        // count covers all wrapped rows.
        this.textList = new ScrollBar((byte) 1, 0, 5, this.width, this.height - 10, 13, this.lines.length);
    }

    @Override
    public void paint(CanvasPainter painter) {
        this.drawBorder(painter, 0, 0, this.width, this.height, 314, -11657441, -9490898);
        Cache.drawImage(painter, 366, 0, 19, 0, 36);
        this.draw(painter, this.textList);

        for (int idx = 0; idx < this.lines.length; ++idx) {
            // The priority tag picks the font so header rows stay in slotC; each row's y is its
            // index times the cell size plus 5.
            if (this.lines[idx].priority == 0) {
                Slot.drawTextWidth(Slot.slotC, painter, this.lines[idx].name, 6, idx * this.textList.cellSize + 5, 0,
                        -1, -16777216);
            } else {
                Slot.drawTextWidth(Slot.slotB, painter, this.lines[idx].name, 6, idx * this.textList.cellSize + 5, 0,
                        -1, -16777216);
            }
        }

        this.restore(painter);
    }

    @Override
    public void handleEvent(Waypoint waypoint, int mouseX, int mouseY) {
        // Any event on the panel restarts the 5-second close timer.
        this.startTime = Util.now();
    }

    @Override
    public Vector buildItems() {
        Vector items = new Vector();
        // Region 1001 covers the list; 1002 covers it extended 5 px above and below. Both are
        // handled here, and handleEvent ignores the type.
        items.addElement(new Waypoint(1001, this.textList.left, this.textList.top,
                this.textList.left + this.textList.width, this.textList.top + this.textList.height, this.textList, this));
        ScrollBar list = this.textList;
        items.addElement(new Waypoint(1002, list.left, list.top - 5, list.left + list.width, list.top + list.height + 5, this.textList,
                this));
        return items;
    }

    @Override
    public void onFocusGained() {
        this.textList.animate();
        // The close check runs on every focus callback, after the list is animated.
        if (Util.now() - this.startTime >= 5000L) {
            this.owner.removeChild(this);
        }
    }
}
