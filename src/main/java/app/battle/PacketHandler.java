/*
 * Routes decoded server messages, by their signed type code, to the client's screens, session
 * stage and shared settings. dispatchPacket is the entry point. Most codes go straight to one
 * GameScreen2 handler. Four envelope codes instead read a second byte, overwrite msg.type with it
 * and pass the message to handleStatus, handleAck, handleRequest or handleUpdate, each a nested
 * switch on that subtype. Every dispatcher catches all exceptions itself, so a malformed message
 * is logged and dropped. queueTask, markReady and resumeQueue share the GameCore.loaded and
 * NinjaGame.initFailed flags and a single TaskTimer.
 */
package app.battle;

import com.badlogic.gdx.Gdx;
import app.text.TextHelper;
import game.NinjaGame;
import app.game.LoginScreen;
import app.game.SpriteScene;
import app.game.GameScreen2;
import app.game.MessageScene;
import app.game.SaveSlotScreen;
import app.screen.BattleScreen;
import app.screen.SplashScreen;
import app.screen.OptionsScreen2;
import app.screen.AccountDialog;
import app.screen.OptionsDialog;
import app.screen.MineTile;
import app.screen.GateTile;
import app.screen.TaskTimer;
import app.screen.ResetScreen;
import app.screen.SlotGrid;
import app.ui.MenuPanel;
import app.net.Message;
import app.net.GameCore;
import app.net.AssetCache;
import app.ui.component.Stage;
import app.ui.component.WidgetGroup;
import app.input.GameScreen;

public class PacketHandler
{

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static PacketHandler instance;
	/**
	 * One timer serves both the title notice in queueTask and the lost-connection notice in
	 * resumeQueue. Both add it to the stage only when sceneStack does not already hold it, so
	 * repeated calls never stack a second copy.
	 */
	private TaskTimer task = new TaskTimer();

	/**
	 * Receives messages sent under outer code -123, after dispatchPacket has replaced msg.type
	 * with the subtype byte. The case values here are subtypes. They share numbers with outer
	 * codes and with other sub-dispatchers' cases but are matched only within this switch.
	 */
	public void handleRequest(Message msg)
	{
		try
		{
			switch (msg.type)
			{
				case -128:
				case -124:
				{
					LoginScreen screen = (LoginScreen) GameCore.getInstance().getSession();
					break;
				}
				case -126:
				{
					SpriteScene scene = LoginScreen.createWaitScreen();
					// The delay is set before showScene, so the scene is already configured when
					// it becomes current.
					scene.setDelay(1000);
					GameCore.getInstance().showScene(scene);
					break;
				}
				case -119:
					GameScreen2.getInstance().handleLoginInfo(msg);
					break;
				case -116:
					// A single boolean from the message is the only argument to startLoader.
					GameCore.getInstance().startLoader(msg.readBoolean());
					break;
				case -85:
					// errors while reading this update are ignored
					try
					{
						short slot = msg.readShort();
						int value = msg.readInt();
						// The slot update applies only to whatever widget group is current. If
						// another panel is on top, the short and int are consumed and the value is
						// dropped, not kept for later.
						WidgetGroup current = GameCore.getInstance().getSession().getCurrent();
						if (current instanceof SlotGrid)
						{
							((SlotGrid) current).setSlot(slot, value);
						}
					}
					catch (Exception e)
					{
					}
					break;
				case -75:
					GameScreen2.getInstance().handleMailInfo(msg);
					break;
				case -86:
					GameScreen2.getInstance().openItemService(msg);
					break;
				case -87:
					GameScreen2.getInstance().handleExchangeList(msg);
					break;
				case -67:
				{
					// The mode byte is stored in Settings2 even when no BattleScreen is showing.
					// Here the current widget is taken from GameScreen2 rather than from the
					// GameCore session used by the other cases.
					Settings2.getInstance().sessionMode = msg.readByte();
					WidgetGroup current = GameScreen2.getInstance().getCurrent();
					if (current instanceof BattleScreen)
					{
						((BattleScreen) current).clearTooltip();
					}
					break;
				}
				case -51:
					GameScreen2.getInstance().handleGroupInfo(msg);
					break;
				case -105:
					GameScreen2.getInstance().handleRequestPrompt(msg);
					break;
				case -104:
					GameScreen2.getInstance().handleBonusInfo(msg);
					break;
				case -73:
					GameScreen2.getInstance().forwardDialogBuffer(msg);
					break;
				case -72:
					GameScreen2.getInstance().readMemberFlags(msg);
					break;
				case -70:
					GameScreen2.getInstance().handleHitFlag(msg);
					break;
				case -69:
					GameScreen2.getInstance().handleSetAlignment(msg);
					break;
				case -44:
					// Java evaluates the arguments left to right, so the wire order is a string,
					// then a byte array decoded into a bitmap. msg.type is already the subtype -44
					// at this point, not the outer code.
					GameCore
							.getInstance()
							.getSession()
							.openDialogData(msg.readString(),
									AssetCache.decodeBitmap(msg.readByteArray()),
									msg.type);
					break;
				case -43:
					GameScreen2.getInstance().closeDialogs();
					break;
				case -123:
					// Shows a text dialog parented to the same session stage it is added to.
					GameCore
							.getInstance()
							.getSession()
							.addChild(
									new MessageDialog(msg.readString(), GameCore
											.getInstance().getSession()));
					break;
				case -122:
					AssetCache.clearCache();
					break;
				case -121:
					// Hands the URL string to the platform through libGDX's Gdx.net.openURI.
					Gdx.net.openURI(msg.readString());
					break;
				case -113:
					GameCore.getInstance().getSession().removeCurrentPanel();
					break;
				case -112:
				{
					Stage stage = GameCore.getInstance().getSession();
					// Only the first AccountDialog found is cleared. The return leaves before any
					// payload is read, so the name and id list is skipped whenever a dialog is
					// already open.
					for (int i = 0; i < stage.sceneStack.size(); i++)
					{
						if (stage.sceneStack.get(i) instanceof AccountDialog)
						{
							((AccountDialog) stage.sceneStack.get(i)).clearFields();
							return;
						}
					}
					// none open: the server's account window {u8 n, n x (str name, i16 id)} opens it
					String[] names = new String[msg.readUnsignedByte()];
					// ids runs parallel to names. The count is an unsigned byte, so 0 to 255
					// entries; a count of 0 still opens a dialog, with empty arrays.
					int[] ids = new int[names.length];
					for (int i = 0; i < names.length; i++)
					{
						names[i] = msg.readString();
						// readShort is sign-extended into the int array, so ids range from -32768
						// to 32767.
						ids[i] = msg.readShort();
					}
					stage.addChild(new AccountDialog(stage, names, ids));
					break;
				}
				case -111:
				{
					Stage stage = GameCore.getInstance().getSession();
					// Only refreshes an OptionsDialog already on the stack. If none is open,
					// nothing is shown and the payload stays unread.
					for (int i = 0; i < stage.sceneStack.size(); i++)
					{
						if (stage.sceneStack.get(i) instanceof OptionsDialog)
						{
							((OptionsDialog) stage.sceneStack.get(i)).refresh();
							return;
						}
					}
					break;
				}
				case -109:
					// The boolean is read only when a BattleScreen is current; otherwise the
					// message ends with nothing read.
					if (GameCore.getInstance().getSession().getCurrent() instanceof BattleScreen)
					{
						((BattleScreen) GameCore.getInstance().getSession().getCurrent()).autoCheck
								.setChecked(msg.readBoolean());
					}
					break;
				// Subtype -108 is accepted here and has no effect.
				case -108:
					break;
				case -107:
					GameScreen2.getInstance().viewMode = msg.readByte();
					// S:-123/-107 {i8}: the account's privilege rank (0 none .. 5); nothing else reads
					// viewMode, and the rank-gated menu rows (CommandMenu) and the HUD read it as prayerIcon
					LocalPlayer.getInstance().prayerIcon = GameScreen2.getInstance().viewMode;
					break;
				case -80:
					// Seed (long), tick (int) and dirty (boolean) are read in wire order. If the
					// message ends early, the fields already assigned keep their new values and
					// the outer catch logs the rest.
					GameScreen2.getInstance().serverSeed = msg.readLong();
					GameScreen2.getInstance().serverTick = msg.readInt();
					GameScreen2.getInstance().dirty = msg.readBoolean();
					break;
				case -79:
					GameScreen2.getInstance().autoPlay = msg.readBoolean();
					break;
				case -78:
				{
					// The offset is server milliseconds minus local milliseconds at receipt. For
					// example, server 1000500 and local 1000000 give 500, so local time plus the
					// offset matches the server clock.
					Util.timeOffset = msg.readLong() - System.currentTimeMillis();
					String text = "l: " + Util.timeOffset;
					Util.flush();
					break;
				}
				case -77:
					GameScreen2.getInstance().showOptionsScreen();
					break;
				case -61:
					GameScreen2.getInstance().handleTaskInfo(msg);
					break;
				case -60:
					GameScreen2.getInstance().forwardLayerData(msg);
					break;
				case -59:
					GameScreen2.getInstance().handleArenaInfo(msg);
					break;
				case -58:
					// The flag is stored first, so it survives when no BattleScreen is showing.
					// The checkbox is then synced from the stored value, not from a second read.
					Settings2.getInstance().autoMode = msg.readBoolean();
					if (GameCore.getInstance().getSession().getCurrent() instanceof BattleScreen)
					{
						((BattleScreen) GameCore.getInstance().getSession().getCurrent()).autoSwitch
								.setChecked(Settings2.getInstance().autoMode);
					}
					break;
				case -57:
					// Forwarded only when a MineTile is current; otherwise the message is dropped
					// unread.
					if (GameCore.getInstance().getSession()
							.getCurrent() instanceof MineTile)
					{
						((MineTile) GameCore.getInstance().getSession().getCurrent()).handleMessage(msg);
					}
					break;
				case -56:
					GameScreen2.getInstance().handleUpdateSlot(msg);
					break;
				case -55:
					// Same rule as the MineTile case, for GateTile.
					if (GameCore.getInstance().getSession()
							.getCurrent() instanceof GateTile)
					{
						((GateTile) GameCore.getInstance().getSession().getCurrent()).handleMessage(msg);
					}
					break;
			}
		}
		catch (Exception e)
		{
			// Any failure in a case ends here: a short message, a failed cast, or a null session
			// or screen. Steps before the failing one have already taken effect.
			TextHelper.newBuilder("cons: ").append(msg.type).toString();
			Util.logError();
		}
	}

	/**
	 * Receives messages sent under outer code -122, with msg.type already replaced by the subtype
	 * byte.
	 */
	public void handleUpdate(Message msg)
	{
		try
		{
			switch (msg.type)
			{
			case -119:
			{
				// Defaults come first: row from the selected server's kind, col from the saved
				// lastLevel, and name and id from Settings2. The message may override them below.
				ResetScreen.reset();
				GameCore.getInstance().lastRow = GameCore.getInstance().selectedServer.kind;
				GameCore.getInstance().lastCol = Settings2.getInstance().lastLevel;
				String name = Settings2.getInstance().playerName;
				int id = Settings2.getInstance().getPlayerId();
				// Fields are read in order: int row, int col, string name, int id. A message
				// carrying only the two ints updates row and col and keeps the saved name and id,
				// because the third read throws into the empty catch.
				try
				{
					GameCore.getInstance().lastRow = msg.readInt();
					GameCore.getInstance().lastCol = msg.readInt();
					name = msg.readString();
					id = msg.readInt();
				}
				catch (Exception ex)
				{
				}
				// the player's level, kept for the next run and for the re-login after a drop
				Settings2.getInstance().lastLevel = GameCore.getInstance().lastCol;
				// The auth callback is optional. When present, it receives all four values as
				// strings built by concatenating with "".
				if (NinjaGame.getInstance().getAuthCallback() != null)
				{
					NinjaGame
							.getInstance()
							.getAuthCallback()
							.setUserConfig("" + GameCore.getInstance().lastRow,
									"" + GameCore.getInstance().lastCol, name, "" + id);
				}
				break;
			}
			case -128:
				// The buffer is nulled after closing, so a later -128 never closes it a second
				// time.
				if (SplashScreen.buffer != null)
				{
					SplashScreen.buffer.close();
					SplashScreen.buffer = null;
				}
				try
				{
					LoginScreen pn2 = (LoginScreen) GameCore.getInstance()
							.getSession();
				}
				catch (Exception e)
				{
					Util.logWarn();
				}
				// The slot screen is built and shown in its own try block. A failure there is only
				// warned, and loaded is still cleared below.
				try
				{
					SaveSlotScreen pn = new SaveSlotScreen();
					pn.loadSlots(msg);
					GameCore.getInstance().showScene(pn);
				}
				catch (Exception e)
				{
					Util.logWarn();
				}
				// Cleared whether or not the slot screen appeared. resumeQueue and markReady
				// branch on this flag.
				GameCore.loaded = false;
				break;
			case -127:
				// Settings are read before the shortcuts are refreshed from them. The stored
				// OptionsScreen2 instance is then dropped.
				Settings2.getInstance().readSettings(msg);
				GameScreen2.getInstance().refreshShortcuts();
				OptionsScreen2.setInstance(null);
				break;
			case -126:
				// The URL is requested before exitApp, so the open call is made before the app
				// exits.
				Gdx.net.openURI(msg.readString());
				NinjaGame.getInstance().exitApp();
				break;
			}
		}
		catch (Exception e)
		{
			TextHelper.newBuilder("cons: ").append(msg.type).toString();
			Util.logError();
		}
	}

	/**
	 * Lazily creates the single shared handler; the null check has no synchronization.
	 */
	public static PacketHandler getInstance()
	{
		if (instance == null)
			instance = new PacketHandler();
		return instance;
	}

	/**
	 * Reached from dispatchPacket code -97. The scene is built from a byte and two strings in wire
	 * order, and a failure only logs a warning.
	 */
	public void handleConnect(Message msg)
	{
		try
		{
			GameCore.getInstance().showScene(new MessageScene(msg.readByte(),
					msg.readString(), msg.readString()));
		}
		catch (Exception e)
		{
			Util.logWarn();
		}
	}

	/**
	 * Until markReady sets initFailed, this asks NinjaGame to select a server. After that, and
	 * only while not loaded, it shows the shared timer with the game title.
	 */
	public void queueTask()
	{
		if ( !NinjaGame.initFailed)
		{
			NinjaGame.getInstance().selectServer();
		}
		else
		{
			if ( !GameCore.loaded)
			{
				Stage st = GameCore.getInstance().getSession();
				if ( !st.sceneStack.contains(task))
				{
					task.start(UiStrings.gameTitle, st);
					st.addChild(task);
				}
			}
		}
	}

	/**
	 * Receives subtypes of outer code -125. Subtype -128 shows a decoded image and subtype -126
	 * pops session state with argument 0x4.
	 */
	public void handleStatus(Message msg)
	{
		try
		{
			switch (msg.type)
			{
				case -128:
					GameCore
							.getInstance()
							.getSession()
							.showImageDialog(
									AssetCache.decodeBitmap(msg.readByteArray()));
					break;
				case -126:
					GameCore.getInstance().getSession().popState(0x4);
					break;
			}
		}
		catch (Exception e)
		{
			TextHelper.newBuilder("cons: ").append(msg.type).toString();
			Util.logError();
		}
	}

	public void markReady()
	{
		// Always set, so every later queueTask takes the timer branch instead of selecting a
		// server.
		NinjaGame.initFailed = true;
		// A loaded flag that was set is cleared. Otherwise Util.flush is called and the flag stays
		// false.
		if ( !GameCore.loaded)
		{
			String text = Util.formatTime(GameCore.getInstance().cursorSize)+", "+GameCore.getInstance().fontPixels;
			Util.flush();
		}
		else
			GameCore.loaded = false;
	}

	/**
	 * Receives subtypes of outer code -124. The switch has no cases, so each such message ends
	 * here with no effect.
	 */
	public void handleAck(Message msg)
	{
		try
		{
			switch (msg.type)
			{
			}
		}
		catch (Exception e)
		{
			TextHelper.newBuilder("cons: ").append(msg.type).toString();
			Util.logError();
		}
	}

	public void resumeQueue()
	{
		// Does nothing while loaded is set, for example between the -128 slot screen and the flag
		// being cleared.
		if ( !GameCore.loaded)
		{
			if (GameScreen2.getInstance().friendStatus != null)
			{
				GameScreen2.getInstance().friendStatus.members.clear();
			}
			// A set loggedIn flag absorbs one call: it is cleared and nothing else happens. With
			// loggedIn false and a saved lastLevel of 12, the next branch sets frame to 1 and
			// shows the platform login screen; subtype -104 later resets frame to 0. With
			// lastLevel 0, the lost-connection timer is shown instead.
			if (GameCore.getInstance().loggedIn)
				GameCore.getInstance().loggedIn = false;
			else if (Settings2.getInstance().lastLevel > 0)
			{
				GameCore.frame = 1;
				GameCore.getInstance().showScene(LoginScreen.createPlatformScreen());
			}
			else
			{
				Stage st = GameCore.getInstance().getSession();
				if ( !st.sceneStack.contains(task))
				{
					task.start(UiStrings.lostConnectionMessage, st);
					st.addChild(task);
				}
			}
		}
	}

	public void handleClose()
	{
	}

	/**
	 * Top-level entry. The envelope codes -125 to -122 consume one byte as the subtype and
	 * overwrite msg.type, so a sub-dispatcher's error log reports the subtype rather than the
	 * outer code.
	 */
	public void dispatchPacket(Message msg)
	{
		try
		{
			switch (msg.type)
			{
				case -125:
					msg.type = msg.readByte();
					handleStatus(msg);
					break;
				case -124:
					msg.type = msg.readByte();
					handleAck(msg);
					break;
				case -123:
					msg.type = msg.readByte();
					handleRequest(msg);
					break;
				case -122:
					msg.type = msg.readByte();
					handleUpdate(msg);
					break;
				case -110:
					// Opens a session dialog from one string.
					GameCore.getInstance().getSession().openDialog(msg.readString());
					break;
				case -109:
					// Wire order is the message string, then a byte passed as the second argument.
					GameCore.getInstance().getSession().showMessage(msg.readString(),
							msg.readByte());
					break;
				case -108:
				{
					String s = msg.readString();
					// The notice is kept in the menu's list under category 7 and also shown on the
					// session.
					MenuPanel.addMenuItem(7, UiStrings.noticeLabel, s);
					GameCore.getInstance().getSession().showMessage(s, 0xfffff600);
					break;
				}
				case -107:
				{
					String s = msg.readString();
					// The trailing boolean is optional. If the message ends after the string, the
					// read throws, silent stays false and the notice is still added to the menu.
					// The tinted display always happens.
					boolean silent = false;
					try
					{
						silent = msg.readBoolean();
					}
					catch (Exception e)
					{
					}
					if ( !silent)
					{
						MenuPanel.addMenuItem(7, UiStrings.noticeLabel, s);
					}
					GameCore.getInstance().getSession().showTinted(s, 0xffffffff);
					break;
				}
				case -106:
				{
					String s = msg.readString();
					// Same pattern as the -108 case, but shown through showTinted with its own
					// colour argument.
					MenuPanel.addMenuItem(7, UiStrings.noticeLabel, s);
					GameCore.getInstance().getSession().showTinted(s, 0xfffff600);
					break;
				}
				case -105:
				{
					String s = msg.readString();
					// Same as the -106 case with a different colour argument.
					MenuPanel.addMenuItem(7, UiStrings.noticeLabel, s);
					GameCore.getInstance().getSession().showTinted(s, 0xffff0000);
					break;
				}
				case -104:
					// in the world again: a re-login after a drop is over
					GameCore.frame = 0;
					// started is set and the busy state cleared before initScreen. serverTime is
					// stamped only after the screen is initialised.
					GameCore.started = true;
					GameCore.getInstance().clearBusy();
					GameScreen2.getInstance().initScreen();
					GameScreen2.serverTime = Util.now();
					break;
				case -103:
					// The game is reset before readWorldData, so the new world data is read into a
					// cleared state.
					GameScreen2.getInstance().resetGame();
					GameScreen2.getInstance().readWorldData(msg);
					break;
				case -102:
					GameScreen2.getInstance().addSprite(msg);
					break;
				case -101:
					GameScreen2.getInstance().handleSceneInfo(msg);
					break;
				case -99:
					GameScreen2.getInstance().updateMobile(msg);
					break;
				case -98:
					GameScreen2.getInstance().applyEntityPacket(msg);
					break;
				case -97:
					// Handled locally rather than by GameScreen2.
					handleConnect(msg);
					break;
				case -96:
					GameScreen2.getInstance().handleRewardInfo(msg);
					break;
				case -95:
					GameScreen2.getInstance().readCacheEntries(msg);
					break;
				case -94:
					GameScreen2.getInstance().attachEvent(msg);
					break;
				case -93:
					GameScreen2.getInstance().handleFriendPrompt(msg);
					break;
				case -89:
					GameScreen2.getInstance().handleTeamInfo(msg);
					break;
				case -88:
					GameScreen2.getInstance().readUnitUpdate(msg);
					break;
				case -87:
					GameScreen2.getInstance().readTimestamps(msg);
					break;
				case -85:
					GameScreen2.getInstance().updateTimer(msg);
					break;
				case -81:
					GameScreen2.getInstance().handleLog(msg);
					break;
				case -59:
					GameScreen2.getInstance().handleChatMessage(msg);
					break;
				case -58:
					GameScreen2.getInstance().handleClearItemSlot(msg);
					break;
				case -57:
					GameScreen2.getInstance().handleClearItem(msg);
					break;
				case -55:
					GameScreen2.getInstance().handleGateInfo(msg);
					break;
				case -54:
					GameScreen2.getInstance().openBoardWindow(msg);
					break;
				case -53:
					GameScreen2.getInstance().openTradeWindow(msg);
					break;
				case -52:
					GameScreen2.getInstance().readSlotArray(msg);
					break;
				case -51:
					GameScreen2.getInstance().handleShopInfo(msg);
					break;
				case -50:
					GameScreen2.getInstance().applyMapChange(msg);
					break;
				case -49:
					GameScreen2.getInstance().handleSyncStats(msg);
					break;
				case -48:
					GameScreen2.getInstance().applyEffect(msg);
					break;
				case -47:
					GameScreen2.getInstance().handleSlotAssignQa(msg);
					break;
				case -46:
					GameScreen2.getInstance().applyItemAdd(msg);
					break;
				case -45:
					GameScreen2.getInstance().addPendingEntry(msg);
					break;
				case -44:
					GameScreen2.getInstance().handleDialogData(msg);
					break;
				case -43:
					GameScreen2.getInstance().handleRemoveTarget(msg);
					break;
				case -36:
					GameScreen2.getInstance().handleBoardInfo(msg);
					break;
				case -35:
					GameScreen2.getInstance().handleSpawnMonster(msg);
					break;
				case -32:
					GameScreen2.getInstance().openMessageWindow(msg);
					break;
				case -31:
					// One int stored directly as the server level.
					GameScreen2.getInstance().serverLevel = msg.readInt();
					break;
				case -30:
					GameScreen2.getInstance().applyPercentRecords(msg);
					break;
				case -29:
					GameScreen2.getInstance().handleClearSlots(msg);
					break;
				case -28:
					// Pitch is read before zoom, both as ints, matching the wire order.
					GameScreen2.getInstance().cameraPitch = msg.readInt();
					GameScreen2.getInstance();
					GameScreen2.getInstance().cameraZoom = msg.readInt();
					break;
				case -27:
					GameScreen2.getInstance().handleNpcRemove(msg);
					break;
				case -26:
					GameScreen2.getInstance().handleObjectUpdate2(msg);
					break;
				case -25:
					GameScreen2.getInstance().handleScriptResponse(msg);
					break;
				case -24:
					GameScreen2.getInstance().handleLoadWorld(msg);
					break;
				case -23:
					GameScreen2.getInstance().handleTimeAdvance(msg);
					break;
				case -22:
					GameScreen2.getInstance().applyRecordUpdate(msg);
					break;
				case -21:
					GameScreen2.getInstance().handleClearEnemy(msg);
					break;
				case -18:
					GameScreen2.getInstance().removeBuddyEntry(msg);
					break;
				case -17:
					GameScreen2.getInstance().handleTradeOffer(msg);
					break;
				case -16:
					GameScreen2.getInstance().clearSlotByType(msg);
					break;
				case -15:
					GameScreen2.getInstance().handleSlotRefresh(msg);
					break;
				case -14:
					GameScreen2.getInstance().updateCurrentScreen();
					break;
				case -13:
					GameScreen2.getInstance().handleUnlockLevel(msg);
					break;
				case -12:
					GameScreen2.getInstance().setUnitState(msg);
					break;
				case -11:
					GameScreen2.getInstance().setMenuOption(msg);
					break;
				case -10:
					GameScreen2.getInstance().readTechState(msg);
					break;
				case -9:
					GameScreen2.getInstance().handleUnitState(msg);
					break;
				case -8:
					GameScreen2.getInstance().openDialogPanel(msg);
					break;
				case -6:
					GameScreen2.getInstance().forwardToShop(msg);
					break;
				case -5:
					GameScreen2.getInstance().receiveEntityUpdate(msg);
					break;
				case -4:
					GameScreen2.getInstance().handleClearSlot(msg);
					break;
				case -2:
					GameScreen2.getInstance().copyUnitState(msg);
					break;
				case -1:
					GameScreen2.getInstance().setUnitTarget(msg);
					break;
				case 0:
					GameScreen2.getInstance().removeAuxEntry(msg);
					break;
				case 1:
					GameScreen2.getInstance().readShipCreate(msg);
					break;
				case 2:
					GameScreen2.getInstance().readTaskStatus(msg);
					break;
				case 3:
					GameScreen2.getInstance().addEntryToRoom(msg);
					break;
				case 4:
					GameScreen2.getInstance().readJoinEvent(msg);
					break;
				case 5:
					GameScreen2.getInstance().handleServerList(msg);
					break;
				case 6:
					GameScreen2.getInstance().markUnitAttacked(msg);
					break;
				case 7:
					GameScreen2.getInstance().handleGameEnd(msg);
					break;
				case 10:
					GameScreen2.getInstance().clearPendingEvents(msg);
					break;
				case 12:
					GameScreen2.getInstance().handleHelpText(msg);
					break;
				case 13:
					GameScreen2.getInstance().applyMapAnimation(msg);
					break;
				case 15:
					GameScreen2.getInstance().handleAddSpell(msg);
					break;
				case 16:
					GameScreen2.getInstance().removeUnitOrder(msg);
					break;
				case 17:
					GameScreen2.getInstance().deactivateBlock(msg);
					break;
				case 18:
					GameScreen2.getInstance().handleLeaveNotice(msg);
					break;
				case 19:
					GameScreen2.getInstance().handleChallenge(msg);
					break;
				case 20:
					GameScreen2.getInstance().handleSwapUnit(msg);
					break;
				case 21:
					GameScreen2.getInstance().receiveChat(msg);
					break;
				case 22:
					GameScreen2.getInstance().handleChatLine(msg);
					break;
				case 23:
					GameScreen2.getInstance().handleLogWarn(msg);
					break;
				case 24:
					GameScreen2.getInstance().handleLogInfo(msg);
					break;
				case 25:
					GameScreen2.getInstance().handleLogMessage(msg);
					break;
				case 26:
					GameScreen2.getInstance().handleLogDebug(msg);
					break;
				case 27:
					GameScreen2.getInstance().handleServerNotice(msg);
					break;
				case 28:
					GameScreen2.getInstance().handleLogWithPlayer(msg);
					break;
				case 29:
					GameScreen2.getInstance().readRelation(msg);
					break;
				case 31:
					GameScreen2.getInstance().handleSwapPlayers(msg);
					break;
				case 32:
					GameScreen2.getInstance().handleNamePrompt(msg);
					break;
				case 33:
					GameScreen2.getInstance().handleUnitStats(msg);
					break;
				case 34:
					GameScreen2.getInstance().readMemberCreate(msg);
					break;
				case 35:
					GameScreen2.getInstance().handleRemoveEffects(msg);
					break;
				case 36:
					GameScreen2.getInstance().handleKillUnit(msg);
					break;
				case 37:
					GameScreen2.getInstance().handleRestoreUnit(msg);
					break;
				case 39:
					GameScreen2.getInstance().requestNameLookup(msg);
					break;
				case 41:
					GameScreen2.getInstance().handleTradePrompt(msg);
					break;
				case 43:
					GameScreen2.getInstance().readFriendList(msg);
					break;
				case 44:
					GameScreen2.getInstance().handleClearQueue(msg);
					break;
				case 45:
					GameScreen2.getInstance().handleInventoryUpdate2(msg);
					break;
				case 49:
					GameScreen2.getInstance().applyMemberState(msg);
					break;
				case 50:
					GameScreen2.getInstance().handleItemAdd(msg);
					break;
				case 51:
					GameScreen2.getInstance().readMemberRemove(msg);
					break;
				case 52:
					GameScreen2.getInstance().showDamageText(msg);
					break;
				case 54:
					GameScreen2.getInstance().handleChoice(msg);
					break;
				case 55:
					GameScreen2.getInstance().handleHealthUpdate(msg);
					break;
				case 56:
					GameScreen2.getInstance().applyBuildingUpdate(msg);
					break;
				case 57:
					GameScreen2.getInstance().readUnitOrders(msg);
					break;
				case 58:
					GameScreen2.getInstance().removeMailEntry(msg);
					break;
				case 59:
					GameScreen2.getInstance().handleObjectUpdate(msg);
					break;
				case 60:
					GameScreen2.getInstance().handleAddPlayerRecord(msg);
					break;
				case 61:
					GameScreen2.getInstance().handleEntityAdd(msg);
					break;
				case 63:
					GameScreen2.getInstance().forwardToDialog(msg);
					break;
				case 64:
					// Codes 64 to 67 pass the Settings2 instance to the same handlers that codes
					// 68 to 71 call with null. The code pair alone decides which argument the
					// handler gets.
					GameScreen2.getInstance().setPlayerFlags(msg, Settings2.getInstance());
					break;
				case 65:
					GameScreen2.getInstance().readMemberText(msg, Settings2.getInstance());
					break;
				case 66:
					GameScreen2.getInstance().updateRecord(msg, Settings2.getInstance());
					break;
				case 67:
					GameScreen2.getInstance().setNameAndStatus(msg, Settings2.getInstance());
					break;
				case 68:
					// The null-argument variants of the four handlers above.
					GameScreen2.getInstance().setPlayerFlags(msg, null);
					break;
				case 69:
					GameScreen2.getInstance().readMemberText(msg, null);
					break;
				case 70:
					GameScreen2.getInstance().updateRecord(msg, null);
					break;
				case 71:
					GameScreen2.getInstance().setNameAndStatus(msg, null);
					break;
				case 72:
					GameScreen2.getInstance().readPartyState(msg);
					break;
				case 73:
					GameScreen2.getInstance().readPlayerStats(msg);
					break;
				case 74:
					GameScreen2.getInstance().resetSelection(msg);
					break;
				case 75:
					GameScreen2.getInstance().updateSupplyItem(msg);
					break;
				case 76:
					GameScreen2.getInstance().handleRankInfo(msg);
					break;
				case 77:
					GameScreen2.getInstance().readAddMessage(msg);
					break;
				case 78:
					GameScreen2.getInstance().updateQuest(msg);
					break;
				case 79:
					GameScreen2.getInstance().readLog(msg);
					break;
				case 80:
					GameScreen2.getInstance().handleInventoryUpdate(msg);
					break;
				case 81:
					GameScreen2.getInstance().setBattleTurn(msg);
					break;
				case 82:
					GameScreen2.getInstance().handleBattleStart(msg);
					break;
				case 83:
					GameScreen2.getInstance().readSelection(msg);
					break;
				case 86:
					GameScreen2.getInstance().handleWarningPrompt(msg);
					break;
				case 87:
					GameScreen2.getInstance().removeGroundItem(msg);
					break;
				case 89:
					GameScreen2.getInstance().clearSlot(msg);
					break;
				case 90:
					GameScreen2.getInstance().loadCacheSlot(msg);
					break;
				case 91:
					GameScreen2.getInstance().loadCacheSlotWithFlag(msg);
					break;
				case 92:
					GameScreen2.getInstance().handleStartSound(msg);
					break;
				case 93:
					GameScreen2.getInstance().handleStopSound(msg);
					break;
				case 94:
					GameScreen2.getInstance().setPlayerTime(msg);
					break;
				case 97:
					GameScreen2.getInstance().handleSetWidgets(msg);
					break;
				case 98:
					GameScreen2.getInstance().handleTownSelect(msg);
					break;
				case 99:
					GameScreen2.getInstance().removeUnit(msg);
					break;
				case 100:
					GameScreen2.getInstance().readBuildingTypes(msg);
					break;
				case 101:
					GameScreen2.getInstance().readUnitTypes(msg);
					break;
				case 102:
					GameScreen2.getInstance().handleTurnSync(msg);
					break;
				case 103:
					GameScreen2.getInstance().handleEventInfo(msg);
					break;
				case 104:
					GameScreen2.getInstance().handleSpawnItems(msg);
					break;
				case 105:
					GameScreen2.getInstance().handleSlotAssignAlt(msg);
					break;
				case 106:
					GameScreen2.getInstance().handleSpawnUnit(msg);
					break;
				case 107:
					GameScreen2.getInstance().placeBuilding(msg);
					break;
				case 108:
					GameScreen2.getInstance().readSpriteChange(msg);
					break;
				case 109:
					GameScreen2.getInstance().readSlotUpdate(msg);
					break;
				case 110:
					GameScreen2.getInstance().clearMainSlot(msg);
					break;
				case 111:
					GameScreen2.getInstance().addTransfer(msg);
					break;
				case 112:
					GameScreen2.getInstance().handleReplaceSlots(msg);
					break;
				case 113:
					GameScreen2.getInstance().handleMoveSlot(msg);
					break;
				case 114:
					GameScreen2.getInstance().mergeStackedItem(msg);
					break;
				case 115:
					GameScreen2.getInstance().handleItemInfo(msg);
					break;
				case 116:
					GameScreen2.getInstance().moveItemSlot(msg);
					break;
				case 117:
					GameScreen2.getInstance().refreshSlotArray(msg);
					break;
				case 118:
					GameScreen2.getInstance().handleSlotCopy(msg);
					break;
				case 119:
					GameScreen2.getInstance().clearItemSlot(msg);
					break;
				case 120:
					GameScreen2.getInstance().readPlayerStats2(msg);
					break;
				case 121:
					GameScreen2.getInstance().readInventory(msg);
					break;
				case 122:
					GameScreen2.getInstance().handlePacket(msg);
					break;
				case 123:
					GameScreen2.getInstance().handleEntityHit(msg);
					break;
				case 126:
					GameScreen2.getInstance().applyServerUpdate(msg);
					break;
			}
		}
		catch (Exception e)
		{
			// Catches failures from every direct case here. msg.type is the outer code unless an
			// envelope case had already replaced it before the failure.
			TextHelper.newBuilder("cons: ").append(msg.type).toString();
			Util.logError();
		}
	}
}
