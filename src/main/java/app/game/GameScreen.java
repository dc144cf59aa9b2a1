/*
 * Runs the title menu scene. The constructor places the menu, server and login buttons, each
 * tagged with an action code that onMessage dispatches to a panel, a server save, a confirm dialog
 * or the login sequence. paint draws the server caption and, once the slide-out menu is fully
 * open, the option labels; it also counts NinjaGame.serverHost down and marks the session logged
 * in when it hits zero. onFocusGained steps the slide animation through phase, refreshes the
 * status text and runs a 30-second auto-reconnect. Login and reconnect both end in restartGame.
 */
package app.game;

import app.battle.LabelInfo;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.hud.Button2;
import app.hud.CountdownDialog;
import game.NinjaGame;
import app.input.Sound;
import app.net.Cache;
import app.net.DownloadStats;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.screen.LoginPanel;
import app.screen.MenuScreen2;
import app.screen.OptionToggle;
import app.screen.OptionsScreen;
import app.screen.ServerListScreen;
import app.screen.SettingsScreen;
import app.ui.component.PanelBase;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;

import java.util.Vector;

/**
 * Main title menu scene with login, server selection and option menus
 */
public class GameScreen extends SpriteScene {

    /**
     * Slide-out buttons; index i here pairs with UiStrings.menuOptions[i] when paint draws the
     * labels.
     */
    private Vector items;

    /**
     * Rest row for the slide-out buttons: button i opens to floor.top - (i + 1) * 22 and closes
     * back onto floor.top.
     */
    private Button2 floor;
    private Button2 statusButton;
    private Button2 scoreButton;

    /**
     * Slide state: 1 opening, 2 fully open (labels drawn), -1 closing, -2 closed, and 0 before the
     * first toggle.
     */
    private int phase = 0;

    private boolean initialized;
    /**
     * Start of the current 30-second auto-retry window; it begins at 0, so the first check sees a
     * huge delta.
     */
    private long lastTickTime;

    /**
     * Field initializers run after the superclass constructor, so width and height are already set
     * when these centres are taken.
     */
    private int centerX = width / 2;
    private int centerY = height / 2;
    private int baseY = centerY;

    public GameScreen() {
        // Menu toggle at the safe inset; action 1002 opens the main menu. The status and score
        // buttons both send 1004, opening the server list.
        addButton(NinjaGame.getInstance().getSafeInset(), centerY, "", this, 1002, 59);
        statusButton = addButton(centerX - 60, baseY + 10, "", this, 1004, -10);
        // Sits 5 px right of the status button and 2 px lower.
        scoreButton = addButton(statusButton.left + statusButton.width + 5, statusButton.top + 2, "", this, 1004, 12);
        addButton(centerX - 50, baseY + 60, UiStrings.loginButton, this, 1001, 13);
        items = new Vector();
        GameCore.getInstance().pickServer();
    }

    public void paint(CanvasPainter scene) {
        // serverHost is used as a frame countdown: from 3, two more frames draw normally and the
        // third call reaches 0, marks the session logged in and returns without drawing.
        if(NinjaGame.getInstance().serverHost > 0) {
            NinjaGame.getInstance().serverHost = NinjaGame.getInstance().serverHost - 1;
            if(NinjaGame.getInstance().serverHost == 0) {
                GameCore.getInstance().markLoggedIn();
                return;
            }
        }
        super.paint(scene);
        // The icon is hidden only while started and refreshing are both true.
        if(!GameCore.started || !GameCore.refreshing) {
            Cache.drawIcon(scene, 37, 0, centerX, baseY - 25, 33);
        }
        if(GameCore.started) {
            Slot.drawText(Slot.slotC, scene, UiStrings.serverLabel, centerX, statusButton.top - 12, 2, -2560, -16742145);
        } else {
            Slot.drawText(Slot.slotC, scene, UiStrings.lastLabel, centerX, statusButton.top - 12, 2, -2560, -16742145);
        }
        // Labels appear only at phase 2; an active button's text is drawn 1 px right and 1 px
        // lower than an inactive one's.
        if(phase == 2) {
            for(int i = 0; i < items.size(); i++) {
                Button2 btn = (Button2)items.elementAt(i);
                if(btn.isActive()) {
                    Slot.drawText(Slot.slotB, scene, UiStrings.menuOptions[i], btn.left - 4, btn.top + 9, 1, -1, -16777216);
                } else {
                    Slot.drawText(Slot.slotB, scene, UiStrings.menuOptions[i], btn.left - 5, btn.top + 8, 1, -1, -16777216);
                }
            }
        }
        Sound.getInstance().play(-1);
    }

    public void handleEvent(Waypoint wp, int x, int y) {
        // 2000 is the full-screen target from buildItems, so a tap anywhere starts the menu
        // closing.
        if(wp.type == 2000) {
            phase = -1;
        }
    }

    // Handle menu / login / navigation actions
    public void onMessage(int type, Object event, app.ui.component.Widget panel) {
        // Every action except the toggle (1010) collapses the slide menu first, so opening any
        // panel also closes it.
        if(type != 1010) {
            phase = -1;
        }
        switch(type) {
            case 1004: {
                PanelBase p = new ServerListScreen(GameCore.getInstance().selectedServer, this, 1005);
                openPanel(p);
                break;
            }
            case 1005: {
                // The chosen server arrives as the event because ServerListScreen was built with
                // reply code 1005.
                GameCore.getInstance().selectedServer = (LabelInfo)event;
                GameCore.getInstance().saveServerInfo();
                break;
            }
            case 1006: {
                LoginPanel login = new LoginPanel(this);
                openPanel(login);
                break;
            }
            case 1001: {
                // Login passes three gates in turn: readiness, a login token, and an idle
                // download.
                if(!Util.isReady()) {
                    GameCore.getInstance().getSession().showMessage(UiStrings.connectServerMessage, -2560);
                    return;
                }
                if(NinjaGame.getInstance().getToken() == null) {
                    NinjaGame.getInstance().registerLoginListener();
                    return;
                }
                try {
                    // Polls at most ten times, sleeping 100 ms only while busy, so it waits about
                    // one second at most.
                    for(int i = 0; i < 10; i++) {
                        if(DownloadStats.getInstance().isBusy()) {
                            Util.sleep(100L);
                        }
                    }
                    // If still busy, host, port and download are left alone, yet restartGame below
                    // still runs.
                    if(!DownloadStats.getInstance().isBusy()) {
                        GameCore.getInstance().serverHost = GameCore.getInstance().selectedServer.hint;
                        GameCore.getInstance().serverPort = GameCore.getInstance().selectedServer.offsetX;
                        DownloadStats.getInstance().startDownload();
                    }
                }
                catch(Exception e) {
                }
                // Reached even when the try block threw, since the catch only swallows the
                // exception.
                restartGame();
                break;
            }
            case 1008: {
                PanelBase panel1 = new SettingsScreen(this);
                openPanel(panel1);
                break;
            }
            case 1007: {
                PanelBase panel2 = new OptionsScreen(this);
                openPanel(panel2);
                break;
            }
            case 1012: {
                PanelBase panel3 = new OptionToggle(this);
                openPanel(panel3);
                break;
            }
            case 1002: {
                short entryIds[];
                // Ids index UiStrings.mainMenuOptions: iOS drops entry 0 and a started core drops
                // 3 and 4, so a non-iOS, not-started run shows all six, 0 to 5.
                if(Gdx.app.getType() == ApplicationType.iOS) {
                    if(GameCore.started) {
                        entryIds = (new short[] {
                            1, 2, 5
                        });
                    } else {
                        entryIds = (new short[] {
                            1, 2, 3, 4, 5
                        });
                    }
                } else
                if(GameCore.started) {
                    entryIds = (new short[] {
                        0, 1, 2, 5
                    });
                } else {
                    entryIds = (new short[] {
                        0, 1, 2, 3, 4, 5
                    });
                }
                String optionLabels[] = new String[entryIds.length];
                for(int i = 0; i < optionLabels.length; i++) {
                    optionLabels[i] = UiStrings.mainMenuOptions[entryIds[i]];
                }
                // Pairs each id with its label under key 0 for the menu screen.
                StringTable selector = new StringTable(0, entryIds, optionLabels);
                MenuScreen2 menuScreen = new MenuScreen2(this, selector, 0);
                openPanel(menuScreen);
                break;
            }
            case 1011: {
                // The confirm dialog answers this screen with code 2001.
                GameCore.getInstance().getSession().showConfirm(UiStrings.clearCacheMessage, 2001, this);
                break;
            }
            case 1010: {
                // Open or opening (phase > 0) starts closing; phases 0, -1 and -2 start opening.
                if(phase > 0) {
                    phase = -1;
                } else {
                    phase = 1;
                }
                break;
            }
        }
    }

    public void onFocusGained() {
        super.onFocusGained();
        // Slide the menu items open (phase 1) or closed (phase -1)
        if(phase == 1) {
            // Button i climbs (i + 1) * 4 px per call toward floor.top - (i + 1) * 22. Distance
            // over step is 5.5 for every i, so from floor.top all buttons overshoot by 2 on the
            // sixth call and snap together on the seventh, and phase becomes 2 in that pass.
            int i = 0;
            do {
                if(i >= items.size()) {
                    break;
                }
                Button2 btn = (Button2)items.elementAt(i);
                // Unlocked as soon as it starts moving so it can be pressed while opening.
                if(btn.locked) {
                    btn.locked = false;
                }
                if(btn.top > floor.top - (i + 1) * 22) {
                    btn.top -= (i + 1) * 4;
                } else {
                    btn.top = (short)(floor.top - (i + 1) * 22);
                    if(i == items.size() - 1) {
                        phase = 2;
                    }
                }
                i++;
            } while(true);
        }  else
            if(phase == -1) {
                int i = 0;
                do {
                    if(i >= items.size()) {
                        break;
                    }
                    Button2 btn = (Button2)items.elementAt(i) ;
                    // Moves down by (i + 1) * 4 until the next step would reach floor.top, then
                    // snaps there and locks; phase goes to -2 when the last button lands.
                    if(btn.top + (i + 1) * 4 < floor.top) {
                        btn.top += (i + 1) * 4;
                    } else {
                        btn.top = floor.top;
                        btn.locked = true;
                        if(i == items.size() - 1) {
                            phase = -2;
                        }
                    }
                    i++;
                } while(true);
            }
        // Re-read on every call so a newly saved server shows at once.
        statusButton.text = GameCore.getInstance().selectedServer.getDisplayText();
        // clearStates runs only on the first focus of this screen.
        if(!initialized) {
            initialized = true;
            GameCore.getInstance().clearStates();
        }
        // Once started, the score button is locked and the status button is centred and focused.
        if(GameCore.started) {
            scoreButton.locked = true;
            Button2 btn = statusButton;
            btn.focused = true;
            btn.setPosition(centerX - btn.width / 2, btn.top);
        }
        long currentTime = System.currentTimeMillis();
        // Retry every 30 seconds, showing a countdown dialog in between
        if(GameCore.frame > 0) {
            // On the first pass lastTickTime is 0, so deltaTime exceeds 30000 and a restart fires
            // at once, opening a new window.
            long deltaTime = currentTime - lastTickTime;
            if(deltaTime > 30000L) {
                lastTickTime = currentTime;
                restartGame();
                return;
            }
            // Opens when (seconds + 2) % 5 == 0, that is at seconds 3, 8, 13, 18, 23 and 28; at 3
            // the timeout is 31 - 3 = 28.
            if((deltaTime / 1000L + 2L) % 5L == 0L) {
                CountdownDialog countdown = new CountdownDialog(UiStrings.connectAutomaticallyMessage, this, 4);
                countdown.timeoutSeconds = (int)(31L - deltaTime / 1000L);
                countdown.start();
                openPanel(countdown);
            }
        }
    }

    public void onFocusLost() {
    }

    // Full-screen touch area that closes the slide-out menu
    public Vector buildItems() {
        Vector v = new Vector();
        // Covers the whole screen with type 2000, which handleEvent turns into a close.
        Waypoint closeTarget = new Waypoint(2000, 0, 0, width, height, null, this);
        v.add(closeTarget);
        return v;
    }
    public void notifyEvent(int eventType, Object eventData) {
    }

    public void onLoad() {
    }

    // Build the save-state message with the login token
    public Message buildSaveState() {
        // Stays null if building fails, so callers get null rather than a partial message.
        Message msg = null;
        try {
            msg = Message.createCode123((byte)-76);
            // Written in a fixed order: token, then fontPixels, then cursorSize.
            msg.writeString(NinjaGame.getInstance().getToken());
            msg.writeInt(GameCore.getInstance().fontPixels);
            msg.writeInt(GameCore.getInstance().cursorSize);
        }
        catch(Exception e) {
           Util.printStack();
        }
        return msg;
    }

    // the busy overlay while the login is on its way
    private void showLoading() {
        showPanel();
    }

    /**
     * The loading panel goes up before the MobileSaveTask thread starts, so it is visible while
     * that task runs.
     */
    public void restartGame() {
        showLoading();
        (new Thread(new MobileSaveTask(this))).start();
    }
}
