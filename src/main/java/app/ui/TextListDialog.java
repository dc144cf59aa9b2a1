package app.ui;

import app.battle.ScrollBar;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.hud.Button2;
import app.net.GameCore;
import app.net.Slot;
import app.ui.component.SelectionGroup;
import app.ui.component.WidgetGroup;

import java.util.Vector;

public class TextListDialog
extends SelectionGroup {
    private String title;
    Button2 okButton;
    Vector lines;
    ScrollBar listBox;
    ScrollBar okBox;

    public TextListDialog(int x, int y, WidgetGroup group, String text, String title) {
        this.title = title;
        this.width = (short)(240);
        this.height = (short)(155);
        this.setPosition(GameCore.getInstance().screenWidth / 2 - this.width / 2 - group.left, GameCore.getInstance().screenHeight / 2 - this.height / 2 - group.top);
        this.owner = group;

        // Create the OK button
        int buttonX = this.width - 19;
        int buttonY = 5;
        this.okButton = new Button2(buttonX, buttonY, 0, 0, "", group, 1001, 52);

        // Create the list that holds the text lines
        this.lines = new Vector();

        // Create scrollbar for the list
        byte scrollType = 1;
        int scrollX = 5;
        int scrollY = 30;
        int scrollWidth = this.width - 10;
        int scrollHeight = 120;  // Height of the scrollable area
        int scrollCellSize = 12;  // Height of each cell
        int scrollItemCount = lines.size();

        this.listBox = new ScrollBar(scrollType, scrollX, scrollY, scrollWidth, scrollHeight, scrollCellSize, scrollItemCount);

        // Create a separate scrollbar for the OK button
        byte buttonScrollType = 1;
        int buttonScrollX = this.okButton.left;
        int buttonScrollY = this.okButton.top;
        int buttonScrollWidth = this.okButton.width;
        int buttonScrollHeight = this.okButton.height;
        int buttonScrollCellHeight = this.okButton.height;
        int buttonScrollItemCount = 1;

        this.okBox = new ScrollBar(buttonScrollType, buttonScrollX, buttonScrollY, buttonScrollWidth, buttonScrollHeight, buttonScrollCellHeight, buttonScrollItemCount);

        // Split the text into lines
        Thread thread = new Thread(new TextSplitTask(this, text));
        thread.start();
    }

    @Override
    public void paint(CanvasPainter painter) {
        // Store original translate position
        int originalTranslateX = painter.getTranslateX();
        int originalTranslateY = painter.getTranslateY();

        // Draw the background
        this.drawFrame(painter, 0, 0, this.width, this.height, -11, 55, 56);

        // Draw the title
        painter.setTint(16577687);
        painter.drawLine(3, 25, this.width - 3, 1);
        Slot.drawText(Slot.slotD, painter, this.title, this.width / 2, 13, 2, -2560, -16777216);

        // Start the scrolled list area
        this.beginScroll(painter, this.listBox);

        // Draw the visible lines
        for (int i = 0; i < this.lines.size(); ++i) {
            // Only draw lines that are visible in the current scroll position
            if (!this.listBox.isVisibleIndex(i)) continue;
            Slot.drawTextSimple(Slot.slotB, painter, this.lines.elementAt(i).toString(), 5, 6 + i * 12, 0, -1);
        }

        // End the scrolled list area
        this.endScroll(painter);

        // Draw the OK button
        this.drawFrame(painter, originalTranslateX, originalTranslateY);  // Reset translation
        painter.translate(this.okButton.left, this.okButton.top);
        this.okButton.paint(painter);
        this.drawFrame(painter, originalTranslateX, originalTranslateY);  // Return to original translation
    }

    @Override
    public void handleEvent(Waypoint waypoint, int x, int y) {
        switch (waypoint.type) {
            case 1000: {
                break;
            }
            case 1001: {
                this.owner.removeChild(this);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public Vector buildItems() {
        Vector<Waypoint> vector = new Vector<Waypoint>();

        vector.addElement(new Waypoint(1000, this.listBox.left, this.listBox.top, this.listBox.left + this.listBox.width, this.listBox.top + this.listBox.height, this.listBox, this));

        // Add the OK button
        vector.addElement(new Waypoint(1001, this.okBox.left, this.okBox.top, this.okBox.left + this.okBox.width, this.okBox.top + this.okBox.height, this.okBox, this));

        // Empty space around the selection group
        vector.addElement(new Waypoint(1000, 0, 0, this.width, this.height, null, this));

        return vector;
    }

    @Override
    public void onFocusGained() {
        // Update the list box
        this.listBox.animate();

        // Update the OK button
        this.okBox.animate();

        // Update the OK button's enabled state based on the scrollbar
        this.okButton.highlighted = this.okBox.anchorIndex != -1;
    }
}
