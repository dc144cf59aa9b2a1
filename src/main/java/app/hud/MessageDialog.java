/*
 * A modal dialog that shows caller-supplied lines of text with one confirm button, without
 * wrapping or a countdown. Touch events map to the same actions as in CountdownDialog: forwarding
 * to eventHandler or the current panel, sending code-122 or code-125 messages, saving on the login
 * screen, restarting the game, or finishing a download. The constructor closes open popups, sizes
 * the dialog to 200 by 140 and hides the close button. paint draws a border and frame and centres
 * every line horizontally and vertically.
 */
package app.hud;

import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen;
import app.game.LoginScreen;
import app.net.Message;
import app.net.Slot;
import app.net.GameCore;
import app.ui.component.BaseWidget;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

public class MessageDialog extends BaseWidget {
   /**
    * Receives event types 2000 to 3000 and must be non-null if such zones exist.
    */
   public Widget eventHandler;
   private String[] lines;
   /**
    * Sent in a code-122 message when an event of type 10002 arrives.
    */
   public byte buttonType;


   @Override
   public void handleEvent(final Waypoint item, final int x, final int y) {
	      if(item.type >= 2000 && item.type <= 3000) {
	         this.refresh();
	         this.eventHandler.onTouchEvent(item, x, y);
	      } else {
	         switch(item.type) {
	         // Types 10000 and 10001 only reach the refresh after the switch.
	         case 10000:
	         case 10001:
	            break;
	         case 10002:
	            try {
	               Message msg = Message.createCode122(this.buttonType);
	               msg.sendIfConnected();
	            } catch (Exception e) {
	            	Util.logError();
	            }
	            break;
	         // The event is forwarded only when the current scene is a PanelBase, and this case
	         // refreshes just once before returning.
	         case 10003:
	            this.refresh();
	            if(this.screen.getCurrent() instanceof PanelBase) {
	               PanelBase panel = (PanelBase)this.screen.getCurrent();
	               panel.onTouchEvent(item, x, y);
	            }

	            return;
	         // Types 10004 and 10005 send the input field's text with command -128 or -127,
	         // without refreshing.
	         case 10004:
	            this.sendCommand((byte)-128);
	            return;
	         case 10005:
	            this.sendCommand((byte)-127);
	            return;
	         case 10006:
	            // The send and the save share one try, so if the send throws, saveInBackground
	            // does not run.
	            try {
	               Message msg = Message.createCode122((byte)-122);
	               msg.sendIfConnected();
	               if(GameCore.getInstance().getSession() instanceof LoginScreen) {
	                  LoginScreen loginScreen = (LoginScreen)GameCore.getInstance().getSession();
	                  loginScreen.saveInBackground();
	               }
	            } catch (Exception e) {
	            	Util.logError();
	            }
	            break;
	         case 10007:
	            // On any other screen type, this case only refreshes.
	            if(this.screen instanceof LoginScreen) {
	               LoginScreen loginScreen = (LoginScreen)this.screen;
	               loginScreen.saveInBackground();
	            } else if(this.screen instanceof GameScreen) {
	               GameScreen gameScreen = (GameScreen)this.screen;
	               gameScreen.restartGame();
	            }
	            break;
	         case 10008:
	            this.refresh();
	            // The logged-in flag is set and the download restarted only once DownloadStats
	            // reports completion.
	            if(app.net.DownloadStats.getInstance().isComplete()) {
	               GameCore.getInstance().loggedIn = true;
	               app.net.DownloadStats.getInstance().start();
	            }

	            return;
	         default:
	            return;
	         }

	         // Only the cases that break reach this refresh.
	         this.refresh();
	      }

	   }

   /**
    * Finds the first Activity2 child, takes and clears its text, and sends that text with the
    * command in a code-125 message. An empty string is sent when no field exists.
    */
   public void sendCommand(byte command) {
	      try {
	         Activity2 field = null;

	         for(int input = 0; input < this.children.size(); ++input) {
	            if(this.children.get(input) instanceof Activity2) {
	               field = (Activity2)this.children.get(input);
	               break;
	            }
	         }

	         String text = "";
	         if(field != null) {
	            text = field.text;
	            field.setText("");
	         }

	         Message msg = Message.createCode125(command);
	         msg.writeString(text);
	         msg.sendIfConnected();
	      } catch (Exception e) {
	    	  Util.logError();
	      }

	   }


   public MessageDialog(String[] lines, Stage screen, int dialogType, int buttonEvent) {
      String title = UiStrings.remindLabel;
      // The popups of the stage and of its current scene are closed before this dialog takes over the screen.
      screen.removeChild(screen.popup);
      if(screen.getCurrent() != null) {
         screen.getCurrent().removeChild(screen.getCurrent().popup);
      }

      this.mode = 4;
      this.screen = screen;
      this.lines = lines;
      this.setSize(200, 140);
      // The caller's buttonEvent becomes the confirm button's event type.
      this.addTopButton(UiStrings.confirmLabel, buttonEvent);
      this.hideCloseButton();
   }

   @Override
   public void paint(CanvasPainter g) {
	      // Unlike CountdownDialog, this paint draws no title panel: just a border, a tinted frame
	      // and the text.
	      this.drawBorderSimple(g, 2, 19, this.width-3, this.height-29, -11, 55, 56);
	      g.setTint(-10275328);
	      g.drawFrame(6, 23, this.width-12, this.height-38);

	      this.drawFrame(g, this.left + 4, this.top + 29);
	      
	      for(int i = 0; i < this.lines.length; ++i) {
	         // Each line is centred at width/2. The block is centred on centerY()/2: with 2 lines
	         // the offsets 12*i - 6*2 are -12 and 0.
	         Slot.drawWrapped(g, this.lines[i], this.width/2, this.centerY()/2 + 12*i - 6*this.lines.length, 2, -1);
	      }
	   }

   @Override
   public void onMessage(int action, Object value, Widget source) {
   }

   @Override
   public Vector buildItems() {
      return super.buildItems();
   }

   @Override
   public void onFocusGained() {
   }
}
