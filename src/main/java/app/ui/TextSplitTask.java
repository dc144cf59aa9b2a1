/*
 * Fills a TextListDialog's line list on a separate thread, then replaces its list and OK-button
 * scroll bars so that the list bar counts the new lines. Until run finishes, the dialog keeps the
 * bars its constructor built for an empty list.
 */
package app.ui;

import app.battle.Util;
import app.battle.ScrollBar;

class TextSplitTask
implements Runnable {
    final TextListDialog owner;
    final String text;

    TextSplitTask(TextListDialog textListDialog, String string) {
        this.owner = textListDialog;
        this.text = string;
    }

    @Override
    public void run() {
        try {
            // Splits only on CRLF, so lines ended by a bare LF stay joined; String.split also
            // drops trailing empty lines.
            String[] stringArray = this.text.split("\r\n");
            // Clearing first means a second run does not append to the earlier lines.
            this.owner.lines.clear();
            for (int i = 0; i < stringArray.length; ++i) {
                this.owner.lines.addElement(stringArray[i]);
            }

            // Create the scrollbar for the text list
            byte scrollType = 1;
            int scrollX = 5;
            int scrollY = 30;
            int scrollWidth = this.owner.width - 10;
            int scrollHeight = 120;  // Height of scrollable area
            int scrollCellSize = 12;  // Size of each cell
            int scrollItemCount = this.owner.lines.size();

            // Built after the lines are in place so its item count matches them; 30 lines at 12
            // pixels span 360 pixels in the 120-pixel view.
            this.owner.listBox = new ScrollBar(scrollType, scrollX, scrollY, scrollWidth, scrollHeight, scrollCellSize, scrollItemCount);

            // Create the scrollbar for the OK button
            byte buttonScrollType = 1;
            int buttonX = this.owner.okButton.left;
            int buttonY = this.owner.okButton.top;
            int buttonWidth = this.owner.okButton.width;
            int buttonHeight = this.owner.okButton.height;
            int buttonCellHeight = this.owner.okButton.height;
            int buttonItemCount = 1;

            this.owner.okBox = new ScrollBar(buttonScrollType, buttonX, buttonY, buttonWidth, buttonHeight, buttonCellHeight, buttonItemCount);
        }
        catch (Exception exception) {
            Util.logError();
        }
    }
}
