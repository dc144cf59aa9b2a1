/*
 * Builds the account window: two text inputs and an option list placed at x 68, plus three
 * link-style labels along the bottom whose click rectangles are added in buildItems. The confirm
 * button (event 1002) calls screen.showPanel() and then sends the typed name, the id of the chosen
 * option and the password in one message. The links either open a message dialog, send a
 * single-int request, or open OptionsDialog with the same option arrays.
 */
package app.screen;

import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.net.Message;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.Widget;

import java.util.Vector;

public class AccountDialog extends PanelBase
{
    /**
     * Scratch coordinates used only by paint; each paint pass sets them again before use, so they
     * carry nothing between frames.
     */
    private int panelX;
	private int panelY;
	private app.hud.ItemListPanel profile;
	/**
	 * Parallel to optionIds: the id at a given position is the one sent for the name at that
	 * position, and both arrays are passed unchanged to OptionsDialog.
	 */
	private String[] optionNames;
	private int[] optionIds;
	private app.hud.Activity2 nameField;
	private app.hud.Activity2 passwordField;

    /**
     * The account window the server opens (S:-123/-112): the account name (an email or phone
     * number), the server's account options (names and ids; a request sends the id of the one
     * picked) and the password, at the rows paint labels; the Report bug link hands the options on
     * to the bug report.
     */
    public AccountDialog(Stage owner, String[] names, int[] ids)
    {
        screen = owner;
        setSize(210, 200);
        optionNames = names;
        optionIds = ids;
        nameField = addInputField(68, 35, 130, UiStrings.accountOptions[1], this, 0);
        profile = addItemPanel(68, 65, 130, names.length, new StringTable(2000, names), this, 0);
        passwordField = addInputField(68, 90, 130, "", this, 0);
        addTopButton(UiStrings.confirmLabel, 1002);
    }

    @Override
    public void handleEvent(Waypoint event, int px, int py)
    {
        switch(event.type)
        {
        case 1001:
            // The offsets are taken from the panel size: with the 210 by 200 size set in the
            // constructor, this passes 5 and 25.
            popup = UiFactory.addDialog(UiStrings.emptyString, UiStrings.accountDialogMessage, this, width / 2 - 100, height / 2 - 75);
            break;
        case 1002:
        	// showPanel runs before the message is built, so the screen changes even if building
        	// or sending the message fails.
        	screen.showPanel();
        	Message msg = null;
    		try 
    		{
    			msg = Message.createCode123((byte) -114);
    			// The id is looked up in optionIds by profile.listData.count, so that count has to
    			// stay inside optionIds; any exception in this block is swallowed and nothing more
    			// is written.
    			msg.writeShort(optionIds[profile.listData.count]);
    			msg.writeString(nameField.getText());
    			msg.writeString(passwordField.getText());
    			msg.sendIfConnected();
    		} 
    		catch(Exception e) 
    		{
    		} 
    		finally 
    		{
    			// msg stays null if createCode123 itself throws; otherwise it is closed whether or
    			// not the send succeeded.
    			if(msg != null)
    				msg.close();
    		}
            break;
        case 1003:
        	screen.addChild(new OptionsDialog(screen, optionNames, optionIds));
            break;
        case 1004:
            GameScreen2.getInstance().sendSingleInt(58);
        	break;
            
        default:
            return;
        }
    }

    @Override
    public void paint(CanvasPainter g)
    {
        drawStandardPanel(g, left, top, width, height, UiStrings.expTitle, (byte) 2, false);
        
        panelX = 68;
        panelY = 35;
        Slot.drawTextSimple(Slot.slotB, g, UiStrings.accountOptions[0], 15, panelY + 10, 0, -1);
        Slot.drawTextSimple(Slot.slotB, g, UiStrings.actionOptions[4], 15, panelY + 40, 0, -1);
        Slot.drawTextSimple(Slot.slotB, g, UiStrings.passwordLabel, 15, panelY + 65, 0, -1);
        Slot.drawTextSimple(Slot.slotB, g, UiStrings.actionOptions[2], 15, panelY + 90, 0, -1);
        
        panelX = 10;
        panelY = 130;
        // The += moves the baseline to 144 before drawing, the second label goes at 158, and the
        // underlines sit at 148 and 162, inside the 1001 (y 140-150) and 1004 (y 154-164)
        // rectangles of buildItems.
        Slot.drawTextPart(Slot.slotA, g, UiStrings.actionOptions[3], panelX + 7, panelY += 14, 0, -2560, -16777216);
        Slot.drawTextPart(Slot.slotA, g, UiStrings.cumulativeTitle, panelX + 7, panelY + 14, 0, -2560, -16777216);
        
        // underline the link-style labels
        g.setTint(-2560);
        g.drawLine(panelX + 7, panelY + 4, panelX + 7 + Slot.lineCount(Slot.slotA, UiStrings.actionOptions[3]), panelY + 4);
        g.drawLine(panelX + 7, panelY + 18, panelX + 7 + Slot.lineCount(Slot.slotA, UiStrings.cumulativeTitle), panelY + 18);

        // The right-hand link starts 38 pixels from the panel's right edge, matching the 1003
        // rectangle from width - 38 to width - 10.
        panelX = width - 38;
        panelY = 130;
        Slot.drawTextPart(Slot.slotA, g, UiStrings.bugReportLabel, panelX + 7, panelY += 14, 0, -2560, -16777216);
        
        g.setTint(-2560);
        g.drawLine(panelX + 7, panelY + 4, panelX + 7 + Slot.lineCount(Slot.slotA, UiStrings.bugReportLabel), panelY + 4);
    }

    @Override
    public void onMessage(int code, Object data, Widget source)
    {
    }

    @Override
    public Vector buildItems()
    {
        Vector vector = super.buildItems();
        vector.remove(vector.size() - 1); // drop the last inherited item
        
        // These rectangles cover the painted links: x 10-60 for the two lower-left labels and the
        // right edge strip for the bug report label; clicks come back to handleEvent with these
        // types.
        vector.addElement(new Waypoint(1001, 10, 140, 60, 150, null, this));
        vector.addElement(new Waypoint(1004, 10, 154, 60, 164, null, this));
        vector.addElement(new Waypoint(1003, width - 38, 140, width - 10, 150, null, this));
        
        return vector;
    }

    /**
     * Empties both text inputs; the option list keeps its current entry.
     */
    public void clearFields() 
    {
        nameField.setText("");
        passwordField.setText("");
    }

    @Override
    public void onFocusGained()
    {
    }
}
