/*
 * Collects an account name, a server value and a password in three text fields. On confirm it
 * leaves the screen, builds a login packet and sends it on its own thread. buildLoginPacket reads
 * accountName and password, so handleEvent stores them from the fields first.
 */
package app.screen;

import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.LoginScreen;
import app.hud.Activity2;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

public class LoginPanel extends PanelBase {
    public String accountName;
    public String password;
    private Activity2 nameField;
    private Activity2 serverField;
    private Activity2 passwordField;
    private int labelTop;

    public LoginPanel(Stage stage) {
        this.screen = stage;
        this.setSize(210, 147);
        this.labelTop = 35;
        this.nameField = this.createTextField(74, 34, 124, "", this, 0);
        this.nameField.maxLength = 16;
        this.serverField = this.createTextField(74, 60, 124, "", this, 1);
        // The server and password fields share callback id 1; only the name field is capped, at 16
        // characters.
        this.passwordField = this.createTextField(74, 86, 124, "", this, 1);
        this.addButton(UiStrings.confirmLabel, 1002);
    }

    @Override
    public void handleEvent(Waypoint event, int x, int y) {
        if (event.type == 1002) {
            // Each goBack pops one screen, so two are popped before login starts.
            this.screen.goBack();
            this.screen.goBack();
            this.accountName = this.nameField.getText();
            this.password = this.passwordField.getText();
            LoginScreen.waitForLoad();
            Message message = null;

            try {
                // The packet is built twice: one copy is kept in SplashScreen.buffer and the other
                // is sent, and the finally block closes the sent copy.
                SplashScreen.buffer = this.buildLoginPacket();
                message = this.buildLoginPacket();
                new Thread(message::sendWhenConnected).start();
            } catch (Exception e) {
                Util.reportError();
            } finally {
                if (message != null) {
                    message.close();
                }

            }

        }
    }

    @Override
    public void paint(CanvasPainter g) {
        drawStandardPanel(g, this.left, this.top, this.width, this.height, UiStrings.changePasswordLabel, (byte) 2, true);
        // Labels sit 25 px apart, starting 10 px below labelTop.
        Slot.drawTextSimple(Slot.slotB, g, UiStrings.shopOptions[0], 15, this.labelTop + 10, 0, -1);
        Slot.drawTextSimple(Slot.slotB, g, UiStrings.oldPasswordLabel, 15, this.labelTop + 25 + 10, 0, -1);
        Slot.drawTextSimple(Slot.slotB, g, UiStrings.newPasswordLabel, 15, this.labelTop + 50 + 10, 0, -1);
    }

    @Override
    public void onMessage(int id, Object data, Widget widget) {
    }

    @Override
    public void onFocusGained() {
    }

    /**
     * Writes the account name, the server field text and the password, then two ints from
     * GameCore. On failure it reports the error and returns whatever was built, which may be null.
     */
    public Message buildLoginPacket() {
        Message message = null;

        try {
            message = Message.createCode123((byte) -124);
            message.writeString(this.accountName);
            message.writeString(this.serverField.getText());
            message.writeString(this.password);
            message.writeInt(GameCore.getInstance().fontPixels);
            message.writeInt(GameCore.getInstance().cursorSize);
        } catch (Exception e) {
            Util.reportError();
        }

        return message;
    }
}
