/*
 * A two-choice settings panel: both radios share one ListModel with id 1000, which starts from
 * stored setting 9. A selection change arrives through onMessage with that id and is written
 * straight back to setting 9; handleEvent does nothing.
 */
package app.screen;

import app.battle.ListModel;
import app.battle.Settings2;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

public class OptionToggle extends PanelBase {
    private ListModel option;

    @Override
    public void handleEvent(Waypoint waypoint, int i, int i2) {
    }

    public OptionToggle(Stage stage) {
        this.screen = stage;
        setSize(180, 100);
        // Seeding the model from setting 9 makes the radio matching the stored choice start
        // selected; 1000 is the id onMessage filters on.
        this.option = new ListModel(1000, Settings2.getInstance().get(9));
        addRadio(15, 40, UiStrings.defaultKeyboardLabel, this, this.option);
        // Both radios are bound to this.option, so they form one group whose chosen index the
        // model holds in scroll.
        addRadio(15, 65, UiStrings.mergeLabel, this, this.option);
    }

    @Override
    public void paint(CanvasPainter canvasPainter) {
        drawStandardPanel(canvasPainter, this.left, this.top, this.width, this.height, UiStrings.menuOptions[1], (byte) 2, false);
    }

    @Override
    public void onMessage(int i, Object obj, Widget widget) {
        if (i == 1000) {
            // Setting 9 is the chosen radio: 0 the game's keyboard, 1 the host's text dialog.
            Settings2.getInstance().setValue(9, this.option.scroll);
        }
    }

    @Override
    public void onFocusGained() {
    }
}
