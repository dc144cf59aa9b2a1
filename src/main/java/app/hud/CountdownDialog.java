/*
 * A modal reminder dialog that shows a wrapped message and turns touch events into network
 * messages or screen actions. It can also show a live countdown. The constructor closes any open
 * popups, sizes the dialog to 200 by 140, splits the message into lines and adds a confirm button.
 * For dialog types 3 and 4, each onFocusGained call works out the seconds left from startTime and
 * timeoutSeconds and re-wraps the message with that number. start() restarts the countdown once
 * timeoutSeconds has been set. paint chooses one of four text layouts, depending on whether there
 * is an image and on dialogType.
 */
package app.hud;

import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.Bitmap2;
import app.bitmap.CanvasPainter;
import app.game.GameScreen;
import app.game.LoginScreen;
import app.net.DownloadStats;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

public class CountdownDialog extends app.ui.component.BaseWidget
{
	/**
	 * Selects the text layout in paint. Types 3 and 4 turn on the countdown, and type 4 also locks
	 * the confirm button near the end.
	 */
	private byte dialogType;
	public String title;
	public Widget eventHandler;
	/**
	 * Util.now() divided by 1000 and truncated to int; the countdown measures the seconds elapsed
	 * since this value.
	 */
	public int startTime;
	public int timeoutSeconds;
	public String message;
	public Bitmap2 image;
	public byte buttonType;
	private String[] lines;

	@Override
	public void handleEvent(final Waypoint item, final int x, final int y) {
		// Event types 2000 to 3000 inclusive go to eventHandler after a refresh, so eventHandler
		// must be non-null whenever such zones exist.
		if (item.type >= 2000 && item.type <= 3000) {
			this.refresh();
			this.eventHandler.onTouchEvent(item, x, y);
			return;
		}
		switch (item.type) {
		// These two types do nothing but fall through the switch to the single refresh at the end.
		case 10000:
		case 10001:
			break;
		case 10002:
			// A failed send is only logged, and the dialog still refreshes.
			try {
				Message.createCode122(this.buttonType).sendIfConnected();
			}
			catch (Exception ex) {
				Util.logError();
			}
			break;
		// The event goes to the current scene only when it is a PanelBase; this case returns after
		// its own refresh.
		case 10003:
			this.refresh();
			if (this.screen.getCurrent() instanceof PanelBase) {
				final PanelBase panelBase = (PanelBase)this.screen.getCurrent();
				panelBase.onTouchEvent(item, x, y);
			}
			return;
		// Types 10004 and 10005 send the input field's text with command -128 or -127, and they
		// return without refreshing.
		case 10004:
			this.sendCommand((byte) -128);
			return;
		case 10005:
			this.sendCommand((byte) -127);
			return;
		case 10006:
			// The save runs inside the same try, so when creating or sending the message throws,
			// saveInBackground is skipped too.
			try {
				Message.createCode122((byte) - 122).sendIfConnected();
				if (GameCore.getInstance().getSession() instanceof LoginScreen) {
					final LoginScreen loginScreen = (LoginScreen)GameCore.getInstance().getSession();
					loginScreen.saveInBackground();
				}
			}
			catch (Exception ex) {
				Util.logError();
			}
			break;
		case 10007:
			// On a screen that is neither a LoginScreen nor a GameScreen, this case only
			// refreshes.
			if (this.screen instanceof LoginScreen) {
				final LoginScreen loginScreen = (LoginScreen)this.screen;
				loginScreen.saveInBackground();
			}
			else if (this.screen instanceof GameScreen) {
				final GameScreen gameScreen = (GameScreen)this.screen;
				gameScreen.restartGame();
			}
			break;
		case 10008:
			this.refresh();
			// The logged-in flag is set and the download is restarted only when DownloadStats
			// reports it is complete.
			if (DownloadStats.getInstance().isComplete()) {
				GameCore.getInstance().loggedIn = true;
				DownloadStats.getInstance().start();
			}
			return;
		default:
			return;
		}
		// Only the cases that break reach this refresh; the others have refreshed already or
		// return without it.
		this.refresh();
	}

	@Override
	public void onFocusGained() {
		if (this.dialogType == 3 || this.dialogType == 4) {
			// Example: timeoutSeconds 30, startTime 1000 and now() 1012000 give 30 - (1012 - 1000)
			// = 18. After the time runs out the value is clamped to 0.
			int secondsLeft = (int)(this.timeoutSeconds - (Util.now() / 1000L - this.startTime));
			if (secondsLeft < 0) {
				secondsLeft = 0;
			}
			final String secondsText = new StringBuilder().append(secondsLeft).toString();
			if (this.dialogType == 4) {
				// Once fewer than 5 seconds are left the confirm button is locked, and nothing
				// here unlocks it.
				if (secondsLeft < 5) {
					this.okButton.locked = true;
				}
			}
			
			// This call wraps to width - 20, 180 pixels at the default size, while the constructor
			// and start() use width - 30.
			this.lines =Slot.getLineArray(Slot.slotB, Util.formatText(this.message, secondsText), this.width - 20);

			return;
		}
	}

	@Override
	public void paint(final CanvasPainter g) {
		this.drawStandardPanel(g, this.left, this.top, this.width, this.height, this.title, (byte)2, this.doubleRow);
		this.drawBorderSimple(g, 6, 33, this.width - 12, this.height - 48, -11, 55, 56);
		 this.drawFrame(g, this.left + 4, this.top + 29);
	    if(this.image != null) {
	       // The image is drawn at the top centre. The text block is centred on 25 + centerY()/2:
	       // with 3 lines the offsets 12*i - 6*3 are -18, -6 and 6.
	       int middle = centerY()/2;
	       g.drawRegionSized(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), 0, this.width/2, 23, 3 );
	       
	       for(int i = 0; i < this.lines.length; ++i) {
	          Slot.drawTextWidth(Slot.slotB, g, this.lines[i], 10, 25 + middle + 12*i - 6*this.lines.length, 0, -1, -16777216);
	       }
	
	    } else if(this.dialogType == 1) {
	       for(int i = 0; i < this.lines.length; ++i) {
	          Slot.drawTextScrolled(Slot.slotB, g, this.lines[i], (this.width-8)/2, i*12-4 + centerY()/2 - 6* this.lines.length, 2, -7812062, -1, 0, 3 );
	       }
	
	    } else if(this.dialogType == 2) {
	       for(int i = 0; i < this.lines.length; ++i) {
	          Slot.drawTextWidth(Slot.slotB, g, this.lines[i], 15, -4 + centerY()/2 + 12*i - 6* this.lines.length, 0, -1, -16777216 );
	       }
	    } else {
	       for(int i = 0; i < this.lines.length; ++i) {
	          Slot.drawTextWidth(Slot.slotB, g, this.lines[i], (this.width-8)/2, -4 + centerY()/2 + 12*i - 6* this.lines.length, 2, -1, -16777216);
	       }
	    }
	}

	/**
	 * Takes the text of the first Activity2 child, clears that field, and sends the text with the
	 * command in a code-125 message. It sends an empty string when there is no field.
	 */
	public void sendCommand(final byte command) {
		try {
			final Activity2 field = this.findInputField();
			String param = "";
			if (field != null) {
				param = field.text;
				field.setText("");
			}
			final Message msg = Message.createCode125(command);
			msg.writeString(param);
			msg.sendIfConnected();
		}
		catch (Exception e) {
			Util.logError();
		}
	}
	private Button2 okButton;
	/**
	 * At this point timeoutSeconds still holds its default 0, so the first countdown text is
	 * formatted with 0 until start() or onFocusGained rewraps it.
	 */
	public CountdownDialog(final String message, final Stage screen, final int dialogType) {
		super();
		this.title = UiStrings.remindLabel;
		screen.removeChild(screen.popup);
		if (screen.getCurrent() != null) {
			screen.getCurrent().removeChild(screen.getCurrent().popup);
		}
		this.mode = 4;
		this.screen = screen;
		this.dialogType = (byte)dialogType;
		this.message = message;
		this.setSize(200, 140);
		if (dialogType == 3 || dialogType == 4) {
			this.startTime = (int)(Util.now() / 1000L);
			this.lines = Slot.getLineArray(Slot.slotB, Util.formatText(message, new StringBuilder().append(this.timeoutSeconds).toString()), this.width - 30);

		} else {
			this.lines = Slot.getLineArray(Slot.slotB, message, this.width - 30);
		}
		// The button's reference is kept so that type 4 can lock it in onFocusGained.
		this.okButton = this.addTopButton(UiStrings.confirmLabel, -7);
	}
	/** Starts the countdown again from timeoutSeconds (set after the dialog is made). */
	public void start() {
		this.startTime = (int)(Util.now() / 1000L);
		this.lines = Slot.getLineArray(Slot.slotB, Util.formatText(this.message, new StringBuilder().append(this.timeoutSeconds).toString()), this.width - 30);
	}

	 @Override
	 public void onMessage(int action, Object value, Widget source) {
	   }  
	 @Override
	 public Vector buildItems() {
         return super.buildItems();
     }
	 /**
	  * Returns the first Activity2 among the children in insertion order, or null when there is
	  * none.
	  */
	 public Activity2 findInputField() {
			for ( int i = 0; i < this.children.size(); i++) {
				if ( this.children.get(i) instanceof Activity2 ) {
					Activity2 field = (Activity2)this.children.get(i);
					return field;
				}
			}
			return null;
		}
}
