/*
 * Countdown dialog that shows an image and a label, takes up to four characters, and on confirm
 * sends them with the mode byte as a network message; show must run before paint, which reads the
 * field show creates.
 */
package app.screen;

import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.Bitmap2;
import app.bitmap.CanvasPainter;
import app.hud.Activity2;
import app.hud.CountdownDialog;
import app.net.Message;
import app.net.Slot;
import app.ui.component.Stage;

public class InputDialog extends CountdownDialog {
  private String message2;
  private Activity2 inputField;
  private byte kind;

  @Override
  public void handleEvent(Waypoint point, int mx, int my) {
    // 190 is the code show gives the confirm button; other events do nothing.
    if (point.type == 190) {
      try {
        // Sends an empty string when no field is found; clearing the field leaves it blank for the
        // next entry.
        String value = "";
        Activity2 field = findInputField();
        if (field != null) {
          value = field.getText();
          field.setText("");
        }
        Message request = Message.createCode123((byte)kind);
        request.writeString(value);
        request.sendIfConnected();
      } catch (Exception e) {
        Util.logError();
        return;
      }
    }
    return;
  }

  public void show(Bitmap2 art, String label, byte mode) {
    image = art;
    message2 = label;
    kind = mode;
    children.clear();
    addTopButton(UiStrings.confirmLabel, 190);
    // Centred: half the width minus half the 50-pixel field, so x 95 at the constructor's 240
    // width.
    inputField = addInputField(width / 2 - 25, 75, 50, "", this, 0);
    inputField.maxLength = 4;
  }

  public InputDialog(String label, Stage parent, int progress) {
    super(label, parent, progress);
    setSize(240, 160);
  }
  
  @Override
  public void paint(CanvasPainter g) {
    drawStandardPanel(g, left, top, width, height, title, (byte)2, doubleRow);
    drawBorderSimple(g, 6, 33, width - 12, height - 48, -11, 55, 56);
    g.drawTextureScaled(image, width / 2, 54, 3);
    drawFrame(g, left + 4, top + 29);
    Slot.drawTextWidth(Slot.slotB, g, message, inputField.left - 10, inputField.top - 16, 1, -1, -16777216);
    Slot.drawTextWidth(Slot.slotB, g, Util.formatText(UiStrings.hideEffectsLabel, message2), width / 2 - 5, inputField.top + 5, 2, -2560, -16777216);
  }
}
