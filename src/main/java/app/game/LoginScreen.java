/*
 * Desktop login scene: it builds the start button, three external login buttons and a slide-up
 * menu, and uses the stored token to decide which of those buttons are usable. onMessage routes
 * every button event, and onFocusGained steps the menu animation through the phase field on each
 * call. A reset record found on disk at construction becomes pendingState, which onFocusGained
 * replays every five seconds while a token exists. A separate timer re-sends the save every 30
 * seconds once GameCore.frame is positive. Sends go through saveInBackground and DesktopSaveTask,
 * and the token is checked against the verify service in onLoginSuccessful.
 */
package app.game;

import app.account.LoginListener;
import app.auth.VerifyResponse;
import app.battle.LabelInfo;
import app.battle.LocalPlayer;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.hud.Button2;
import app.hud.CountdownDialog;
import app.input.Sound;
import app.net.AssetCache;
import app.net.Cache;
import app.net.DownloadStats;
import app.net.GameCore;
import app.net.Message;
import app.net.MessageReader;
import app.net.Slot;
import app.screen.LoginPanel;
import app.screen.MenuScreen2;
import app.screen.OptionToggle;
import app.screen.OptionsScreen;
import app.screen.OptionsScreen2;
import app.screen.ServerListScreen;
import app.screen.SettingsScreen;
import app.ui.component.PanelBase;
import app.ui.component.Widget;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import game.NinjaGame;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

import com.google.gson.Gson;

/**
 * LoginListener lets the external login flow report back through onLoginSuccessful and
 * onLoginFailed.
 */
public class LoginScreen extends SpriteScene implements LoginListener
{

	public LoginScreen()
	{
		phase = 0;
		retryCount = 0;
		centerX = width / 2;
		centerY = height / 2;
		startY = centerY;
		// Event ids here are routed through onMessage; 9001 to 9003 start the external logins.
		addButton(NinjaGame.getInstance().getSafeInset(), centerY, "", this, 1002, 59);
		avatar = addButton(centerX - 60, startY + 10, "", this, 1004, -10);
		titleLabel = addButton(avatar.left + avatar.width + 5, avatar.top + 2, "", this, 1004, 12);
		facebookButton = addButton(GameCore.getInstance().screenWidth / 2 - 170, startY + 60, "Login Facebook", this, 9001, 13);
		googleButton = addButton(GameCore.getInstance().screenWidth / 2 - 50, startY + 60, "Login Google", this, 9002, 13);
		vietIdButton = addButton(GameCore.getInstance().screenWidth / 2 + 70, startY + 60, "Login VietID", this, 9003, 13);
		backButton = addButton(centerX - 50, startY + 60, UiStrings.loginButton, this, 1001, 13);

		// A token kept from an earlier session is restored before the buttons are locked or
		// unlocked, so a returning player sees the start button.
		String token =  AssetCache.readString("arr_token");
		if(token != null){
			 NinjaGame.getInstance().setToken(token);
		}

		// Must run after all four login buttons exist, since it sets their locked flags directly.
		updateLoginButtons();
		sprites2 = new Vector();
		// The slide menu: the button that opens and closes it (1010) and its entries, which rest
		// hidden under it and slide up when it opens; menuOptions names them in this order.
		slider = addButton(width - 30, height - 30, "", this, 1010, 15);
		int[] entries = {1011, 1012, 1006, 1007, 1008};
		for (int i = 0; i < entries.length; i++)
		{
			Button2 entry = addButton(slider.left, slider.top, "", this, entries[i], 5);
			// Entries start locked and stacked on the slider; onFocusGained unlocks them as the
			// menu opens.
			entry.locked = true;
			sprites2.add(entry);
		}
		GameCore.getInstance().pickServer();
		MessageReader audio = null;
		try
		{
			// Resume from a reset record left on disk, if there is one
			String file = AssetCache.findFileWithPrefix("arr_reset_");
			if(file != null)
			{
				// The pattern is a regular expression, so any character followed by bin is cut,
				// e.g. arr_reset_1.bin becomes arr_reset_1.
				audio = AssetCache.openDataReader(file.replaceAll(".bin", ""));
				// Deleted right after opening, so the next start does not resume from the same
				// record.
				AssetCache.deleteFile(file);
			}
			if(audio != null)
			{
				// Blocks the constructor, polling every 100 ms until GameCore.paused turns true.
				for(; !GameCore.paused; Util.waitMillis(100L));
				SavedState state = new SavedState();
				// Read order must match how the record was written: four ints, a string, then a
				// short.
				state.score = audio.readInt();
				state.lives = audio.readInt();
				state.coins = audio.readInt();
				state.stage = audio.readInt();
				state.name = audio.readString();
				state.index = audio.readShort();
				// The stored name and short pick the server whose hint and offsetX match.
				selectByNameAndType(state.name, state.index);
				// Nothing is sent here; onFocusGained replays this state later.
				pendingState = state;
			}
		}
		catch (Exception exception)
		{
			Util.logError();
		}
		finally
		{
			if(audio != null)
				audio.close();
			}
		}

		/**
		 * A non-empty token locks the three external login buttons and unlocks the start button; a
		 * null or empty token does the reverse.
		 */
		public void updateLoginButtons()
		{
			boolean hasToken = NinjaGame.getInstance().getToken() != null && !NinjaGame.getInstance().getToken().equals("");
			this.facebookButton.locked = hasToken;
			this.googleButton.locked = hasToken;
			this.vietIdButton.locked = hasToken;
			this.backButton.locked = !hasToken;
		}

		public void handleEvent(Waypoint waypoint, int touchX, int touchY)
		{
			// Type 2000 is the full-screen waypoint from buildItems, so a tap anywhere off the
			// buttons closes the menu.
			if(waypoint.type == 2000)
				phase = -1;
		}

		public void notifyEvent(int eventId, Object data)
		{
		}

		public void onMessage(int eventId, Object data, Widget widget)
		{
			// Every event except the menu toggle also starts closing the menu.
			if(eventId != 1010)
				phase = -1;
			switch(eventId)
			{
			case 1010:
				// From opening or open (1, 2) the menu starts closing; from 0, -1 or -2 it starts
				// opening.
				phase = phase > 0 ? -1 : 1;
				return;

			case 1001:
				tryStart();
				return;

			case 1012:
				PanelBase panel = new OptionToggle(this);
				addChild(panel);
				return;

			case 1005:
				// 1005 is the callback id handed to ServerListScreen in case 1004; data is the
				// chosen LabelInfo, which is saved at once.
				GameCore.getInstance().selectedServer = (LabelInfo)data;
				GameCore.getInstance().saveServerInfo();
				return;

			case 1004:
				panel = new ServerListScreen(GameCore.getInstance().selectedServer, this, 1005);
				addChild(panel);
				return;

			case 1006:
				panel = new LoginPanel(this);
				addChild(panel);
				return;

			case 1011:
				GameCore.getInstance().getSession().showConfirm(UiStrings.clearCacheMessage, 2001, this);
				return;

			case 1007:
				panel = new OptionsScreen(this);
				addChild(panel);
				return;

			case 1008:
				panel = new SettingsScreen(this);
				addChild(panel);
				return;

			case 1002:
				short ids[];
				// With a non-empty token the menu gets six entries (ids 0 to 5), otherwise five;
				// each label is looked up by its id.
				if (NinjaGame.getInstance().getToken() != null && !NinjaGame.getInstance().getToken().equals(""))
				{
					ids = new short[]{0, 1, 2, 3, 4, 5};
				} else
				{
					ids = new short[]{0, 1, 2, 3, 4};
				}
				String texts[] = new String[ids.length];
				for (int i = 0; i < texts.length; i++)
				{
					texts[i] = UiStrings.settingsMenuLabels[ids[i]];
				}
				panel = new MenuScreen2(this, new StringTable(0, ids, texts), 0);
				addChild(panel);
				return;
				// Each button passes its own number to showLogin; the outcome returns through
				// onLoginSuccessful or onLoginFailed.
				case 9001:
				NinjaGame.getInstance().getAuthCallback().showLogin(2, this);
				break;
				case 9002:
				NinjaGame.getInstance().getAuthCallback().showLogin(3, this);
				break;
				case 9003:
				NinjaGame.getInstance().getAuthCallback().showLogin(5, this);
				break;
			}
		}

		public Vector buildItems()
		{
			Vector items = new Vector();
			items.add(new Waypoint(2000, 0, 0, width, height, null, this));
			return items;
		}

		public void onFocusGained()
		{
			super.onFocusGained();
			if(phase == 1)
			{
				for(int i = 0; i < sprites2.size();)
				{
					Button2 img = (Button2)sprites2.elementAt(i);
					if(img.locked)
						img.locked = false;
					// Entry i rises (i + 1) * 4 px per call toward (i + 1) * 22 px above the
					// slider, then snaps; e.g. entry 0 goes 4, 8 … 24 px, and on the seventh call
					// it snaps back to 22, the same call on which all five entries snap.
					if(img.top > slider.top - (i + 1) * 22)
						img.top -= (i + 1) * 4;
					else
					{
						img.top = (short)(slider.top - (i + 1) * 22);
						if(i == sprites2.size() - 1)
							phase = 2;
					}
					i++;
				}

			} else
			if(phase == -1)
			{
				for(int i = 0; i < sprites2.size();)
				{
					Button2 img = (Button2)sprites2.elementAt(i);
					// Closing moves each entry down by the same steps; from fully open, all five
					// reach the slider and relock on the sixth call, which sets phase to -2.
					if(img.top + (i + 1) * 4 < slider.top)
						img.top += (i + 1) * 4;
					else
					{
						img.top = slider.top;
						img.locked = true;
						if(i == sprites2.size() - 1)
							phase = -2;
					}
					i++;
				}

			}
			avatar.text = GameCore.getInstance().selectedServer.getDisplayText();
			// clearStates runs once for each LoginScreen instance, on its first focus call.
			if(!started)
			{
				started = true;
				GameCore.getInstance().clearStates();
			}
			if(GameCore.started)
			{
				titleLabel.locked = true;
				avatar.highlighted = true;
				avatar.setPosition(centerX - avatar.width / 2, avatar.top);
			}
			long now = System.currentTimeMillis();
			// The replay needs only a non-null token and at most one attempt every five seconds.
			// Setting GameCore.frame to 1 also turns on the 30-second retry below. The state is
			// dropped after the eleventh attempt, since retryCount reaches 11 there.
			if(pendingState != null && NinjaGame.getInstance().getToken() != null && now - lastSaveTime > 5000L)
			{
				lastSaveTime = now;
				LocalPlayer.getInstance().score = pendingState.score;
				GameCore.frame = 1;
				OptionsScreen2.savedFloor = pendingState.lives;
				OptionsScreen2.savedPosX = pendingState.coins;
				OptionsScreen2.savedPosY = pendingState.stage;
				waitForLoad();
				saveInBackground();
				openDialog(UiStrings.musicSoundLabel);
				retryCount++;
				if(retryCount > 10)
					pendingState = null;
			}
			if(GameCore.frame > 0)
			{
				long elapsed = now - lastSaveTime;
				// lastSaveTime is shared with the replay above, so a replay also restarts this
				// 30-second clock.
				if(elapsed > 30000L)
				{
					lastSaveTime = now;
					saveInBackground();
				} else
				{
					// Every five seconds show how long is left before the next retry
					long stage = elapsed / 1000L;
					if((stage + 2L) % 5L == 0L && now - lastDialogTime >= 1000L)
					{
						lastDialogTime = now;
						String s = UiStrings.connectAutomaticallyMessage;
						CountdownDialog dialog = new CountdownDialog(s, this, 4);
						// Dialogs open at elapsed seconds 3, 8, 13, 18, 23 and 28; at 8 seconds
						// the timeout is 31 - 8 = 23. The lastDialogTime check keeps the same
						// second from opening two.
						dialog.timeoutSeconds = (int)(31L - stage);
						dialog.start();
						addChild(dialog);
					}
				}
			}
		}

		/**
		 * Sends the token to the verify service; a status of 200 keeps the token and shows the
		 * login button, every other outcome ends in showLoginError, which clears the token and
		 * resets the buttons.
		 */
		public void onLoginSuccessful(String playerName, String token)
		{
			// The busy panel shown here is removed on every path: by resetState on success, or by
			// showLoginError otherwise.
			clearMessage();
			String urlParameters = "access_token=" + token;

			try
			{
				// The endpoint can be overridden with the auth.url.verify system property.
				URL obj = new URL(System.getProperty("auth.url.verify", "https://auth.login-service.example/api/post/auth/VerifyUser"));
				HttpURLConnection con = (HttpURLConnection) obj.openConnection();

				con.setRequestMethod("POST");
				con.setRequestProperty("User-Agent", "Mozilla/5.0");
				con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
				con.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				wr.writeBytes(urlParameters);
				wr.flush();
				wr.close();

				int responseCode = con.getResponseCode();
				// For error status codes HttpURLConnection throws here, so those cases end in the
				// outer catch.
				BufferedReader res = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String line;
				StringBuffer response = new StringBuffer();

				while ((line = res.readLine()) != null)
				{
					response.append(line);
				}
				res.close();

				if(responseCode == 200){
					String jsonToken = response.toString();
					try{
						Gson gson = new Gson();
						VerifyResponse info = gson.fromJson(jsonToken, VerifyResponse.class);
						// An HTTP 200 is not enough; the parsed body's own status must also be
						// 200. An empty body parses to null and ends in the catch.
						if(info.status == 200){
							info.saveToken();
							resetState();
							updateLoginButtons();
						}
						else showLoginError(UiStrings.goodsLabel);
					} catch (Exception e){
						e.printStackTrace();
						showLoginError(UiStrings.goodsLabel);
					}
				} else{
					showLoginError(UiStrings.goodsLabel);
				}

			} catch (Exception e){
			showLoginError(UiStrings.goodsLabel);
			}
		}

		private void tryStart()
		{
			// An offline check comes first, so no busy panel or thread is started without a
			// network.
			if(!Util.isOnline())
			{
				GameCore.getInstance().getSession().showMessage(UiStrings.connectServerMessage, -2560);
				return;
			}

			// Only a null token stops here; an empty token goes on to the save.
			if(NinjaGame.getInstance().getToken() == null){
				this.updateLoginButtons();
				return;
			}

			waitForLoad();
			saveInBackground();
		}

		private void showLoginError(String msg)
		{
			// The busy panel is removed first; the token is cleared before updateLoginButtons so
			// the external login buttons unlock again.
			resetState();
			GameCore.getInstance().getSession().showNotice(msg, -2560);
			NinjaGame.getInstance().setToken((String)null);
			this.updateLoginButtons();
		}

		public static SpriteScene create()
		{
			// A running download is cancelled before the platform screen is built.
			if(DownloadStats.getInstance().isDownloading())
				DownloadStats.getInstance().cancel();
			return createPlatformScreen();
		}

		/**
		 * The scene shown when the server asks the player to wait: the login scene of the platform
		 * (the caller sets how long it stays busy).
		 */
		public static SpriteScene createWaitScreen()
		{
			return createPlatformScreen();
		}

		public static SpriteScene createPlatformScreen()
		{
			// Desktop gets this scene; every other application type gets GameScreen.
			if(Gdx.app.getType() == Application.ApplicationType.Desktop)
				return new LoginScreen();
			else
				return new GameScreen();
		}

		public static void waitForLoad()
		{
			try
			{
				// Waits at most about one second (ten 100 ms steps) for a running download to end.
				for(int i = 0; i < 10; i++)
					if(DownloadStats.getInstance().isDownloading())
						Util.waitMillis(100L);

				// If the download is still running, host, port and flush are all skipped.
				if(DownloadStats.getInstance().isDownloading())
					return;
				// The selected server's hint and offsetX become the connection host and port.
				GameCore.getInstance().serverHost = GameCore.getInstance().selectedServer.hint;
				GameCore.getInstance().serverPort = GameCore.getInstance().selectedServer.offsetX;
				DownloadStats.getInstance().flush();
			}
			catch(Exception exception)
			{
			}
		}

		// the busy overlay while a login is on its way, and its removal
		private void clearMessage()
		{
			showPanel();
		}

		private void resetState()
		{
			removeCurrentPanel();
		}

		public void saveInBackground()
		{
			// DesktopSaveTask calls buildSaveRecord on the new thread, not on the caller's.
			clearMessage();
			(new Thread(new DesktopSaveTask(this))).start();
		}

		public void paint(CanvasPainter canvas)
		{
			// NinjaGame.serverHost works as a paint countdown. With 3, two paints draw normally
			// and the third calls markLoggedIn and draws nothing. Zero or below is ignored.
			if(NinjaGame.getInstance().serverHost > 0)
			{
				NinjaGame.getInstance().serverHost--;
				if(NinjaGame.getInstance().serverHost == 0)
				{
					GameCore.getInstance().markLoggedIn();
					return;
				}
			}
			super.paint(canvas);
			Cache.drawIcon(canvas, 37, 0, centerX, startY - 25, 33);
			if(GameCore.started)
				Slot.drawText(Slot.titleFont, canvas, UiStrings.serverLabel, centerX, avatar.top - 12, 2, -2560, -16742145);
			else
				Slot.drawText(Slot.titleFont, canvas, UiStrings.lastLabel, centerX, avatar.top - 12, 2, -2560, -16742145);
			// Labels show only when the menu is fully open; an active entry's label sits one pixel
			// right and down. menuOptions needs at least as many labels as sprites2 has entries.
			if(phase == 2)
			{
				for(int i = 0; i < sprites2.size(); i++)
				{
					Button2 img = (Button2)sprites2.elementAt(i);
					if(img.isActive())
						Slot.drawText(Slot.labelFont, canvas, UiStrings.menuOptions[i], img.left - 4, img.top + 9, 1, -1, -16777216);
					else
						Slot.drawText(Slot.labelFont, canvas, UiStrings.menuOptions[i], img.left - 5, img.top + 8, 1, -1, -16777216);
				}

			}
			Sound.getInstance().setVolume(-1);
		}

		public void selectByNameAndType(String name, int type)
		{
			// The first case-insensitive hint match with the same offsetX is selected and saved.
			// If nothing matches, or an exception is thrown, the current server stays.
			try
			{
				for(int i = 0; i < GameCore.getInstance().serverGroups.length; i++)
				{
					for(int j = 0; j < GameCore.getInstance().serverGroups[i].lines.length; j++)
					{
						LabelInfo info = GameCore.getInstance().serverGroups[i].lines[j];
						if(info.hint.toLowerCase().equals(name.toLowerCase()) && info.offsetX == type)
						{
							GameCore.getInstance().selectedServer = info;
							GameCore.getInstance().saveServerInfo();
							return;
						}
					}

				}

			}
			catch(Exception exception)
			{
			}
		}

		public void onFocusLost()
		{
		}

		public void onLoginFailed(String errorString)
		{
			showLoginError(errorString);
		}

		public void onLoad()
		{
		}

		public void clearPendingState()
		{
			// Stops the replay in onFocusGained; the 30-second retry keeps running while
			// GameCore.frame is positive.
			pendingState = null;
		}

		public Message buildSaveRecord()
		{
			Message msg = null;
			try
			{
				// Each call builds a new message: command byte -76, the token, then fontPixels and
				// cursorSize as ints. On an exception it returns whatever was built so far, or
				// null.
				msg = Message.createWithCommand((byte)-76);
				msg.writeString(NinjaGame.getInstance().getToken());
				msg.writeInt(GameCore.getInstance().fontPixels);
				msg.writeInt(GameCore.getInstance().cursorSize);
			}
			catch(Exception exception)
			{
				Util.logError();
			}
			return msg;
		}

		/**
		 * Menu state: 1 opening, 2 open, -1 closing, -2 closed, 0 at rest before first use.
		 */
		private int phase;
		private int centerX;
		private int centerY;
		private int startY;
		private Button2 avatar;
		private Button2 titleLabel;
		private Button2 facebookButton;
		private Button2 googleButton;
		private Button2 vietIdButton;
		private Button2 backButton;
		private boolean started;
		/**
		 * Menu entries in the order 1011, 1012, 1006, 1007, 1008; each index also selects its
		 * label in menuOptions.
		 */
		private Vector sprites2;
		private SavedState pendingState;
		/**
		 * Time of the last replay or retry, shared by both timers in onFocusGained.
		 */
		private long lastSaveTime;
		private long lastDialogTime;
		/**
		 * Counts replay attempts of pendingState; the state is dropped once it passes 10.
		 */
		private int retryCount;

		private Button2 slider;
	}
