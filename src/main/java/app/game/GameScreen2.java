/*
 * A lazily created singleton Stage that holds the world state and is driven from three sides:
 * PacketHandler calls the message hooks, the stage calls onFocusGained once per frame and then
 * paint, and touches reach tapWorld through the one full-screen zone that buildItems makes. Each
 * frame ticks the actors and effects, then runs the follow, trip, key and auto-play steps, which
 * all steer the local player through tryMoveTo. Handlers read every field of their message before
 * they test for an unknown target, so the reader stays aligned with the message. On entry
 * resetGame comes before readWorldData, and a map change arrives as S:-50 followed by S:-24. A
 * daemon thread reports the player's position while this scene is the session.
 */
package app.game;

import app.account.AuthCallback;
import app.battle.Attachment;
import app.battle.Buff;
import app.battle.ClanInfo;
import app.battle.IconSprite;
import app.battle.LabelInfo;
import app.battle.MessageBlock;
import app.battle.Monster2;
import app.battle.PacketHandler;
import app.battle.Pathfinder;
import app.battle.Projectile;
import app.battle.RecordEntry;
import app.battle.SaveEntry;
import app.battle.SkillExecutor;
import app.battle.SpriteEffect;
import app.battle.TextBlock;
import app.hud.CountdownDialog;
import app.net.Cache;
import app.screen.GateTile;
import app.screen.LoadingBar;
import app.ui.CountdownScreen;
import app.ui.component.UiFactory;
import app.battle.Actor;
import app.battle.Attack;
import app.battle.Camera;
import app.battle.FloatingText;
import app.battle.ItemInfo;
import app.battle.LocalPlayer;
import app.battle.LocationInfo;
import app.battle.Monster;
import app.battle.MovingActor;
import app.battle.Npc;
import app.battle.Offer;
import app.battle.Option;
import app.battle.PendingAction;
import app.battle.Placement;
import app.battle.PlayerGroup;
import app.battle.Polygon;
import app.battle.Settings2;
import app.battle.Skill;
import app.battle.SortableItem;
import app.battle.SpriteDef;
import app.battle.StringTable;
import app.battle.Tower;
import app.battle.UiStrings;
import app.battle.Unit;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.Bitmap2;
import app.bitmap.CanvasPainter;
import app.hud.Activity2;
import app.hud.Button2;
import app.hud.ChainPanel;
import app.hud.PlayerEntity;
import app.input.Sound;
import app.net.AssetCache;
import app.net.GameCore;
import app.net.Message;
import app.screen.BankPanel;
import app.screen.BankPanel2;
import app.screen.FusionScreen;
import app.screen.InventoryPanel;
import app.screen.InventoryPanel3;
import app.screen.TradePanel;
import app.screen.BaseScreen;
import app.screen.BattleScreen;
import app.screen.BonusBoardPanel;
import app.screen.CardScreen;
import app.screen.ClanMembersScreen;
import app.screen.CommandMenu;
import app.screen.DefaultPanel;
import app.screen.DialogScreen;
import app.screen.EquipScreen;
import app.screen.ExchangeScreen;
import app.screen.ForgeDialog;
import app.screen.ForgeScreen;
import app.screen.FriendListPanel;
import app.screen.ItemGridPanel;
import app.screen.ItemListScreen;
import app.screen.ListScreen;
import app.screen.MenuScreen;
import app.screen.MenuScreen2;
import app.screen.MessageBox;
import app.screen.NoticeDialog;
import app.screen.OptionsScreen2;
import app.screen.StorageWindow;
import app.screen.ProgressBar;
import app.screen.RecordsPanel;
import app.screen.ResultScreen;
import app.screen.RoomListPanel;
import app.screen.SaveListScreen;
import app.screen.ScheduleScreen;
import app.screen.TradeScreen;
import app.screen.TradeScreen2;
import app.screen.TradeScreen3;
import app.screen.VillageScreen;
import app.screen.WheelScreen;
import app.ui.ActionMenu;
import app.ui.MenuPanel;
import app.ui.component.Entity;
import app.ui.component.ShortPoint;
import app.ui.component.Stage;
import app.ui.component.Widget;
import app.ui.component.WidgetGroup;
import game.NinjaGame;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

/**
 * The in-world scene and the game-state singleton.
 *
 * <p>It keeps what the server tells about the world (the map and its walls, the players, NPCs and
 * monsters around, the local player's quest step, items, friends, party and mail), draws the map
 * with its actors under the HUD, and turns taps on the map into moves, target picks and NPC talks.
 * PacketHandler hands it the world messages: each hook reads its message in the order written in
 * /work/coord/PROTOCOL.md, updates the state and opens or refreshes the screen that shows it. The
 * send helpers build the client's requests in the formats listed there.
 */
public class GameScreen2 extends Stage {

    /**
     * The one world scene. Every handler reached through getInstance changes this object, so its
     * state outlives map changes until resetGame clears it.
     */
    private static GameScreen2 instance;

    // ---- statics read by other screens ----
    /** Title backdrop rotated by NameRotator; the loading bar draws it. */
    public static Bitmap2 background;
    /** Title shown by the pause menu (MenuScreen); set by the server with the death menu. */
    public static String titleText = "";
    /** Last tab opened in the auto-play options, restored on the next opening. */
    public static int savedOptionsTab;
    /** Local clock at the world entry (S:-104). */
    public static long serverTime;
    /** Set while a room switch request (RoomListPanel, T-7) waits for its answer. */
    public static boolean paused3;

    // ---- quest / tutorial state (S:78) ----
    /** Index of the current quest in GameCore's quest templates; at or past the end all are done. */
    public int actionType;
    /** Step of the current quest: -1 not accepted, past the last step ready to turn in. */
    public int actionStage = -1;
    /** Progress count within the current step. */
    public int cursorY;
    /**
     * Set by updateQuest to true when the quest index or its step differs from the values held
     * before; a message that changes only the progress count sets it false.
     */
    public boolean actionReady;
    public int tutorialState = -1;
    public int tutorialStep;
    public int selectedIndex;

    // ---- daily tasks (S:-123/-61, S:2) ----
    public TaskState statusTask;
    /**
     * Like the other four task slots, readTaskStatus fills it for its kind (1 here) and sets it to
     * null when the server reports the task inactive; resetGame nulls all five slots.
     */
    public TaskState timerTask;
    public TaskState levelTask;
    public TaskState costTask;
    /**
     * Kind 4 of readTaskStatus. Its progress can also change alone through updateSupplyItem, which
     * writes count and leaves required as it was.
     */
    public TaskState specialTask;

    // ---- map ----
    public City city = new City();
    /**
     * Id of the loaded map, -1 before any. handleLoadWorld and applyMapChange compare a new id
     * with it to decide whether the old map's actors go, and travelTick compares trip maps with
     * it.
     */
    public int cityIndex = -1;
    /**
     * Map size in pixels. centerCamera clamps the view to it, and drawWorld fills this area with
     * the map colour.
     */
    public int mapWidth;
    public int mapHeight;
    /** The map auto-play started on (OptionsScreen2 keeps it to walk back); the current map. */
    public int currentFloor;
    public int worldId;
    public byte worldFlags;
    public int gameMode;
    /** Walls: the player's path may not cross their edges (findCrossing). */
    public Vector polygons = new Vector();
    /** Ground lines: actors stand on the first edge below them (ZoneFinder). */
    public Vector deferredQueue = new Vector();
    /** Sprite templates of the map's decorations, indexed by Monster2.typeId. */
    public SpriteDef[] itemSlots;
    /** Decorations placed on the map. */
    private Vector decorations = new Vector();
    /** Pending trip to a place (quest hint, schedule); handled by the tick. */
    public Placement pendingAction;
    /** The map findEntryById searches: the one the player is on. */
    public int spellcaster = -1;

    // ---- actors ----
    public Vector nearbyPlayers = new Vector();
    /** Walks of players read (raw frames, network thread) before the player's arrival: id -> {x, y}. */
    private final java.util.Map earlyMoves = new java.util.concurrent.ConcurrentHashMap();
    /**
     * NPCs of the map, looked up only by type id through findNpc. At most one per type is kept,
     * because handleEntityAdd removes an existing NPC of the same type before adding.
     */
    public Vector npcs = new Vector();
    /**
     * Dead monsters (state 4) keep their entry so that S:37 can bring them back. Ticking, drawing,
     * tapping and targeting all skip state 4.
     */
    private Vector monsters = new Vector();
    /**
     * Items lying on the ground, keyed by their short id. handleSpawnItems replaces an entry that
     * has the same id.
     */
    private Vector groundItems = new Vector();
    /**
     * The picked actor. Removal handlers and the tick's isOnMap test set it to null when its actor
     * leaves, and replacement handlers point it at the new object so the pick survives.
     */
    public Entity currentTarget;
    /**
     * actionId of the monster the local player last tapped or killed; resetSelection sets it back
     * to -1.
     */
    public int lastSelectedId = -1;
    /** Target marker drawn over the current target. */
    public Attack leftPanel;
    /**
     * Short-lived effects added through addSprite(Entity). tickEffects removes each one when it
     * reports finished, and clearMapActors and resetGame empty the list.
     */
    public Vector actionSlots = new Vector();
    public Vector effects2 = new Vector();
    public Vector effectSprites = new Vector();
    /**
     * Holds the crossing movers of S:1. tickEffects updates a MovingActor but never marks it done,
     * so movers stay until clearMapActors or resetGame.
     */
    public Vector animations2 = new Vector();

    // ---- battle, skills, timers ----
    public BattleState battleState = new BattleState();
    /**
     * The player's skills in the server's index order. The quick-bar indexes in S:-103, S:57 and
     * S:105 point into this array, and quick-bar entries hold the same Unit objects, so replacing
     * a skill also means swapping it in dialogQueue.
     */
    public Unit[] effectArray = new Unit[0];
    /** Skills on the quick bar, in slot order (the skill bar draws their cool-downs). */
    public Vector dialogQueue = new Vector();
    public boolean autoPlay;
    /**
     * True while a team battle runs (S:82) and false during the wait between rounds (S:102);
     * resetGame clears it.
     */
    public boolean dirty;
    /**
     * Local time (Util.nowMillis) at which serverTick was last received, the base from which
     * elapsed time on the map timer is measured.
     */
    public long serverSeed;
    /**
     * Timer length in milliseconds last sent by S:82, S:102 or S:-85, always paired with a new
     * serverSeed; resetGame sets it to 0.
     */
    public int serverTick;
    public int serverLevel;
    public int viewMode;
    /**
     * Team A's battle points from S:81. handleBattleStart zeroes it together with cameraZoom,
     * which holds team B's points.
     */
    public int cameraPitch;
    /**
     * The local player's side number from S:82.
     */
    public int cameraYaw;
    public int cameraZoom;
    public Object cameraView;
    /**
     * Second phase length from S:-87; the int read off the message is widened into this long.
     */
    public long startTime;
    /**
     * Util.now() when the S:-87 clock arrived, the base from which both of its phases count.
     */
    public long lastPingTime;
    /**
     * First phase length in milliseconds from S:-87.
     */
    public long keyCount2;
    public boolean canTrade;
    public boolean canDuel;
    public int bestScore;

    // ---- player numbers kept beside LocalPlayer ----
    /** The page the character sheet showed last (BattleScreen opens on it again). */
    public int gold;
    /**
     * The fifth currency. S:80 overwrites it, and S:-46 adds to it for currency 4 and for any
     * index above the four player fields.
     */
    public int chatCount;
    /**
     * Free stat points, from S:-103 and S:-49. handleSyncStats copies them into an open character
     * sheet of the local player.
     */
    public int experienceTotal;
    /**
     * Bonus stat points, kept and copied the same way as experienceTotal.
     */
    public int chatLineCount;

    // ---- items, shops, market ----
    /** Items of the last shop page or list the server sent (S:-51). */
    public Vector players = new Vector();
    /**
     * Market list 1 (the player's own listings) from S:-45; S:10 with list 1 empties it.
     */
    public PendingAction[] itemArray = new PendingAction[0];
    /**
     * Market list 0 (the offers) from S:-45; S:10 with list 0 empties it.
     */
    public PendingAction[] equipArray = new PendingAction[0];
    public int currentTab;
    public boolean bankOpen;
    public boolean hasPending;
    /**
     * Set after a trade request (T26) goes out, and cleared when a trade window opens (S:-53) or
     * by resetGame.
     */
    public boolean hasPendingTrade;
    /**
     * Name of the player in the open trade. It is null when no trade is open, and a cancelled or
     * completed trade (S:-17 stage 0 or 3) sets it back.
     */
    private String tradePartner;

    // ---- social ----
    public Vector friendList = new Vector();
    /**
     * Option entries (a label and an online flag) from S:29 and S:60 list 1. Names stay unique,
     * because adding one first drops every older entry with the same label.
     */
    public Vector enemyList = new Vector();
    /** The player's party; without one an empty group (the party screen lists its members). */
    public PlayerGroup friendStatus = new PlayerGroup();
    /** Mailbox (Offer per mail). */
    public Vector dialogs = new Vector();
    /** Names blocked from chat. */
    private Vector blocked = new Vector();
    public Vector messageHistory = new Vector();
    /**
     * The room the player is in on an event map, from S:4 and S:3; -1 until one is known.
     */
    public int baseY = -1;

    // ---- chat and dialogs ----
    public String bannerText = "";
    /**
     * Names of private chat partners, each kept once, added by startPrivateChat and by incoming
     * private messages; resetGame empties it.
     */
    private Vector privateChats = new Vector();
    public WidgetGroup currentScene2;
    /**
     * The loading bar or payment wait dialog this class opened last. closeDialog and closeDialogs
     * clear it, and closeFinishedLoading keeps any bar that is still this one.
     */
    public WidgetGroup activeDialog;
    /**
     * The NPC dialog opened by S:-8 or by S:63. forwardToDialog adds pages to it only while it is
     * still on the scene stack.
     */
    private DialogScreen dialogScreen;
    /**
     * The page vector shared with dialogScreen, so adding a page here adds it to the dialog that
     * is open.
     */
    private Vector dialogLines = new Vector();

    // ---- HUD ----
    public ActionMenu statusPanel;
    /**
     * The quick skill bar panel. refreshShortcuts hands it the new skill buttons as its waiting
     * list each time the bar changes.
     */
    public ChainPanel player;
    /**
     * Top-left panel with the player and target frame, placed at the safe inset by layoutHud.
     */
    private ChainPanel statusBar;
    /**
     * Top-right map panel, 110 by 40 pixels, placed by layoutHud.
     */
    private ChainPanel mapInfo;
    /**
     * Buff row, 45 pixels below the top, under the player frame.
     */
    private ChainPanel buffBar;
    /**
     * HUD panels, updated each tick and drawn after the world in list order, so a panel added
     * later covers the ones before it.
     */
    private Vector chains = new Vector();
    /**
     * The current skill buttons. refreshShortcuts removes the old set from the stage before it
     * makes a new one, so only one set is ever a child.
     */
    private PlayerEntity[] shortcuts;
    /**
     * Makes buildHud run once. Until it is set, resize and refreshShortcuts skip the layout and
     * the button rebuild.
     */
    private boolean hudBuilt;
    int dirtyFlag;

    /**
     * The position reporter. startNetworkThread makes a new one only when none exists or the old
     * one has died.
     */
    private Thread networkThread;
    /**
     * Last position sent to the server or set by it, -1 when unknown. syncPosition sends T4 only
     * when the player has moved away from this pair.
     */
    private int moveSentX = -1;
    private int moveSentY = -1;

    /**
     * Creates the scene on the first call; later calls return the same object.
     */
    public static GameScreen2 getInstance() {
        if (instance == null) {
            instance = new GameScreen2();
        }
        return instance;
    }

    /**
     * The world scene if it was ever made, else null; unlike getInstance it never makes one.
     */
    public static GameScreen2 getCurrent2() {
        return instance;
    }

    /**
     * Private, so getInstance is the only way to make the scene.
     */
    private GameScreen2() {
        // The target marker is made once and advanced every frame, whether or not a target is set.
        leftPanel = new Attack(MARKER_SPRITE, 0, 0, -1);
    }

    /** Art: the marker over the current target (an ActionSet index), and effects (Tower defs). */
    private static final int MARKER_SPRITE = 0;
    /**
     * Also the failure effect of the upgrade screens: refreshSlotArray uses it for any positive
     * result other than 2.
     */
    private static final int DEATH_EFFECT = 109;
    /**
     * Also the success effect of the upgrade screens for result 2, and the effect that
     * showServiceResult plays on every service screen.
     */
    private static final int LEVEL_UP_EFFECT = 170;
    private static final int AUTO_ICON = 713;
    private static final int EMPTY_SLOT_ICON = 84;
    /**
     * ARGB tints for the sky behind the map, the map area, the walls and the ground lines, set on
     * the painter before each fill or line pass.
     */
    private static final int SKY_COLOR = 0xff9fc7e8;
    private static final int MAP_COLOR = 0xff5c8a3a;
    private static final int WALL_COLOR = 0xff3b3b3b;
    private static final int GROUND_COLOR = 0xff7a5230;

    /** Least time between two position reports, and between two travel requests. */
    private static final int MOVE_SYNC_MS = 200;
    /**
     * travelTick sends at most one T25 or T27 in each such span; both requests share
     * lastTravelRequest, so either one holds back the other.
     */
    private static final int TRAVEL_RETRY_MS = 3000;
    /** How near a tap must be to an actor or item, and how close a followed player is kept. */
    private static final int TAP_RADIUS = 24;
    /** How far a held direction key walks each frame; how near auto-play goes to its target. */
    private static final int KEY_STEP = 8;
    /**
     * Auto-play attacks once the horizontal gap to its target is at most this; from further away
     * it walks to a point half this distance short of the target.
     */
    private static final int AUTO_REACH = 60;
    /**
     * followTick starts a new walk only when the followed player is farther than this and the
     * local player is not already walking.
     */
    private static final int FOLLOW_DISTANCE = 40;
    /**
     * Number of quick skill buttons built and laid out, and the bar length below which
     * handleAddSpell puts a newly learnt skill on the bar.
     */
    private static final int SKILL_SLOTS = 5;
    /** How long an upgrade result blinks on the upgrade screens (ticks). */
    private static final int RESULT_BLINK_TICKS = 50;
    /** Length of the level steps a sloped wall or ground line is drawn with. */
    private static final int EDGE_STEP = 4;

    /** Touch zone and event codes of the scene and its HUD. */
    private static final int WORLD_TAP = 1;
    /**
     * HUD event codes. onMessage tests the skill and main-menu ranges before its switch, so these
     * codes must stay outside 3100..3104 and 3200..3207.
     */
    private static final int AUTO_BUTTON = 1020;
    /**
     * Posted by the quest notice and answered with T40 72.
     */
    private static final int QUEST_NOTICE = 2100;
    private static final int EV_MENU = 3001;
    private static final int EV_CHAT = 3002;
    private static final int EV_QUICK_ITEM = 3003;
    /** The HUD main menu's button, and its rows (EV_MAIN_ROW + the row of mainMenuItems). */
    public static final int EV_MAIN_MENU = 3004;
    /**
     * Row r of the main menu posts EV_MAIN_ROW + r, which gives 3200..3207 for the eight icons.
     */
    public static final int EV_MAIN_ROW = 3200;
    /** The prompts' answers: a CountdownDialog hands its handler only the ids 2000..3000. */
    private static final int EV_TRADE_ACCEPT = 2110;
    private static final int EV_TRADE_DECLINE = 2111;
    private static final int EV_FRIEND_ACCEPT = 2112;
    private static final int EV_FRIEND_DECLINE = 2113;
    private static final int EV_PARTY_ACCEPT = 2114;
    private static final int EV_PARTY_DECLINE = 2115;
    private static final int EV_DUEL_ACCEPT = 2116;
    private static final int EV_DUEL_DECLINE = 2117;
    /**
     * Skill slot i posts EV_SKILL + i, which gives 3100..3104 for the five slots.
     */
    private static final int EV_SKILL = 3100;

    /** Kinds of the prompt answer T58. */
    private static final int PARTY_ANSWER = 0;
    /**
     * Also the index into promptNames, which holds the asking player's name for each kind until
     * the prompt is answered.
     */
    private static final int TRADE_ANSWER = 1;
    private static final int FRIEND_ANSWER = 2;
    private static final int DUEL_ANSWER = 3;

    /** Chat channels (MenuPanel tabs). */
    public static final int CHANNEL_MAP = 0;
    public static final int CHANNEL_PRIVATE = 1;
    /**
     * Channel of the system lines: server logs, notices and players leaving the game.
     */
    public static final int CHANNEL_SYSTEM = 6;
    public static final int CHANNEL_NOTICE = 7;

    /** Item containers of LocalPlayer.getItemArray: the bag and the quick item bar. */
    private static final int BAG = LocalPlayer.BAG;
    private static final int QUICK = LocalPlayer.QUICK;

    /**
     * Name of the player being followed. A tap on the map, a trip ending by stopAction, or that
     * player leaving the map clears it.
     */
    private String followName;
    /**
     * The window startPrivateChat opened last. processChatInput sends lines typed in it on the
     * private channel.
     */
    private WidgetGroup chatPanel;
    /**
     * Indexed by the *_ANSWER kinds. answerPrompt sends only while the slot is set and then clears
     * it, so a second tap on the same prompt sends nothing.
     */
    private String[] promptNames = new String[4];
    private Button2 menuButton;
    private Button2 chatButton;
    /** The HUD main menu (ChainPanel type 3), built for the scene width it was laid out for. */
    private ChainPanel mainMenu;
    /**
     * The scene width the main menu was built for, -1 before any build; layoutHud rebuilds the
     * menu whenever the width differs.
     */
    private int mainMenuWidth = -1;
    /**
     * The icons ChainPanel type 3 draws for mainMenuItems (row n in column 3 - n / 2 of 25 pixels,
     * line n % 2), and the windows (T40) the server answers with the event hub and the board game.
     */
    private static final int[] MAIN_MENU_ICONS = { 687, 82, 36, 648, 49, 647, 81, 660 };
    /**
     * T40 windows asked for by main-menu rows 0 and 6.
     */
    private static final int EVENTS_WINDOW = 103;
    private static final int BOARD_WINDOW = 104;
    /** The gold shop's first page (CardScreen asks T40 6 for it): its answer opens the shop. */
    private static final int GOLD_SHOP_WINDOW = 6;
    private Button2 quickButton;
    private PlayerEntity autoButton;
    /**
     * Item id the quick button uses, -1 until selectShortcut sets one. readItem turns negative ids
     * into empty slots, so -1 matches no bag item.
     */
    private int quickItemType = -1;
    /**
     * The countdown spacer of S:-87. A new one is added only when the old one is no longer a child
     * of the scene.
     */
    private CountdownScreen countdown;
    /**
     * Util.now() of the last T25 or T27 sent. It starts at 0, so the first trip request goes out
     * at once.
     */
    private long lastTravelRequest;
    /** The two item types the board game's extra options need (S:-123/-104). */
    private int[] boardItems = { -1, -1 };
    /** The prizes of the board's cells (S:-123/-104), kept for a board opened later. */
    private int[] boardValues;

    // =====================================================================================
    // Life cycle: entering the world, size, the network thread
    // =====================================================================================

    /**
     * S:-104: the server has put the player into the world. The world scene becomes the shown
     * stage; the HUD is built on the first entry, and panels left from the previous map close.
     */
    public void initScreen() {
        // buildHud also starts the path search and lays the HUD out, so a resize before entry only
        // keeps the size.
        if (!hudBuilt) {
            buildHud();
        }
        // Empties the scene stack; closeDialogs then removes every remaining scene other than the
        // world and forgets the dialog references.
        clearStack();
        closeDialogs();
        // The target, trip and follow belong to the previous session or map, so they are dropped
        // on entry.
        currentTarget = null;
        pendingAction = null;
        followName = null;
        // Makes this scene the shown stage.
        GameCore.getInstance().setScreen(this);
        // Centred after the switch so the first frame already shows the player in the middle.
        centerCamera();
        if (statusPanel != null) {
            statusPanel.refresh();
        }
    }

    /**
     * Sets the scene to the view size and lays the HUD out again; the character select screen
     * calls it before the world is entered.
     */
    public void resize(int w, int h) {
        // Kept as shorts, so the view size must fit in a signed 16-bit value.
        width = (short) w;
        height = (short) h;
        // Before the HUD exists only the size is kept; buildHud lays the HUD out with it later.
        if (hudBuilt) {
            layoutHud();
        }
        centerCamera();
    }

    /**
     * Starts, once, the thread that reports the local player's position to the server while the
     * world is shown (T4, at most every MOVE_SYNC_MS and only after a move).
     */
    public void startNetworkThread() {
        // A second call while the thread runs does nothing; once the old thread has died, a new
        // one is made.
        if (networkThread != null && networkThread.isAlive()) {
            return;
        }
        networkThread = new Thread(new Runnable() {
            public void run() {
                // Runs for the life of the process. The loop has no exit, and it catches every
                // Exception so that one failed send does not end the reporting.
                while (true) {
                    try {
                        Util.sleep(MOVE_SYNC_MS);
                        // Reports only while this scene is the core's session, so no T4 goes out
                        // while another screen is the session.
                        if (GameCore.getInstance().getSession() == GameScreen2.this) {
                            syncPosition();
                        }
                    } catch (Exception e) {
                        Util.logError();
                    }
                }
            }
        });
        // A daemon thread, so it does not keep the JVM alive at exit.
        networkThread.setDaemon(true);
        networkThread.start();
    }

    /** Sends the local player's position when it changed since the last report. */
    void syncPosition() {
        LocalPlayer me = LocalPlayer.getInstance();
        // Nothing is sent when the position equals the last one reported or set by the server, so
        // a player standing still costs no traffic.
        if (me.left == moveSentX && me.top == moveSentY) {
            return;
        }
        try {
            Message m = new Message((byte) 4);
            m.writeShort(me.left);
            m.writeShort(me.top);
            m.sendIfConnected();
            // Recorded only after the send returned without an exception, so a send that throws is
            // tried again in the next period.
            moveSentX = me.left;
            moveSentY = me.top;
        } catch (Exception e) {
            Util.logError();
        }
    }

    /**
     * S:-103 (before readWorldData): forgets everything of the previous world so a new character
     * or a relogin starts clean.
     */
    public void resetGame() {
        // Lists are cleared in place rather than replaced, so screens holding these Vector
        // references see them empty.
        nearbyPlayers.clear();
        npcs.clear();
        monsters.clear();
        groundItems.clear();
        decorations.clear();
        actionSlots.clear();
        effects2.clear();
        effectSprites.clear();
        animations2.clear();
        polygons.clear();
        deferredQueue.clear();
        friendList.clear();
        enemyList.clear();
        dialogs.clear();
        players.clear();
        dialogQueue.clear();
        privateChats.clear();
        // The floating numbers live in static state, so they are cleared separately.
        FloatingText.clearAll();
        // The party becomes an empty group, the same no-party state that readPartyState builds for
        // a count of 0.
        friendStatus = new PlayerGroup();
        currentTarget = null;
        pendingAction = null;
        statusTask = timerTask = levelTask = costTask = specialTask = null;
        // A new BattleState puts the board back to stage -1.
        battleState = new BattleState();
        // Quest index 0 with step -1: the first quest, not yet accepted.
        actionType = 0;
        actionStage = -1;
        cursorY = 0;
        // With cityIndex at -1 the next S:-24 counts as a new map and drops its actors.
        cityIndex = -1;
        serverTick = 0;
        dirty = false;
        tradePartner = null;
        hasPendingTrade = false;
        // Forgets the last reported position, so the next movement is reported.
        moveSentX = moveSentY = -1;
    }

    // =====================================================================================
    // World readers: player, map, scene
    // =====================================================================================

    /**
     * S:-103 {i32 playerId, player record (LocalPlayer.read), i32 gold (currency 0), i32 chatCount,
     * i16 experienceTotal, i16 chatLineCount, i16 questIndex, i8 questStep, i16 questCount,
     * u8 n, n x skill (i16 typeIndex, i16 rank, i32 cooldownMs, i16 energyCost),
     * u8 q, q x i8 skill index on the quick bar (-1 empty)}: the local character on entry.
     */
    public void readWorldData(Message msg) throws IOException {
        LocalPlayer me = LocalPlayer.getInstance();
        // The id is set before the record, so from here on the equality tests against the local id
        // match the player.
        me.id = msg.readInt();
        me.read(msg);
        // Currency 0 is kept in attackXp, the same field that S:80 overwrites and S:-46 adds to.
        me.attackXp = msg.readInt();
        chatCount = msg.readInt();
        experienceTotal = msg.readShort();
        chatLineCount = msg.readShort();
        actionType = msg.readShort();
        actionStage = msg.readByte();
        cursorY = msg.readShort();
        // The skill count is an unsigned byte, so the array holds at most 255 skills.
        effectArray = new Unit[msg.readUnsignedByte()];
        for (int i = 0; i < effectArray.length; i++) {
            effectArray[i] = readSkill(msg);
        }
        dialogQueue.clear();
        int quick = msg.readUnsignedByte();
        for (int i = 0; i < quick; i++) {
            // A signed byte: -1, or any index past the skill array, becomes an empty slot (null)
            // instead of failing.
            int index = msg.readByte();
            dialogQueue.addElement(index >= 0 && index < effectArray.length ? effectArray[index] : null);
        }
        // Rebuilds the quick skill buttons, and quick slot 0 becomes the chosen skill.
        refreshShortcuts();
        if (statusPanel != null) {
            statusPanel.refresh();
        }
    }

    /**
     * A skill as the player has it: a copy of the data file's record of its type and rank
     * (scriptRecords: the level the rank needs, its traits, ...), with the rank in {@code state} as
     * the character sheet reads it, and the cooldown and energy cost the server gives.
     */
    private Unit readSkill(Message msg) throws IOException {
        // The arguments are read left to right as Java evaluates them: the type first, then the
        // rank, matching the message order.
        Unit unit = skillRecord(msg.readShort(), msg.readShort());
        unit.cooldownMs = msg.readInt();
        unit.range = msg.readShort();
        return unit;
    }

    private static Unit skillRecord(int type, int rank) {
        Unit unit = null;
        Unit[] records = GameCore.getInstance().scriptRecords;
        // Linear search for the first record whose type and rank both match; the loop stops once
        // one is found, and a missing table counts as no match.
        for (int i = 0; records != null && i < records.length && unit == null; i++) {
            if (records[i].typeIndex == type && records[i].state == rank) {
                unit = records[i].clone();
            }
        }
        // An unknown type or rank still yields a Unit, blank apart from the type and rank set
        // below, so callers never receive null.
        unit = unit != null ? unit : new Unit();
        // Narrowed to short and byte, so a rank above 127 wraps to a negative value.
        unit.typeIndex = (short) type;
        unit.state = (byte) rank;
        return unit;
    }

    /** The player's skill at index i takes the new one's place, on the quick bar too. */
    private void replaceSkill(int i, Unit unit) {
        // Quick slots hold the Unit objects themselves and are compared by identity, so each slot
        // pointing at the old Unit is changed before the array entry is; done in the other order,
        // the loop would find nothing.
        for (int q = 0; q < dialogQueue.size(); q++) {
            if (dialogQueue.elementAt(q) == effectArray[i]) {
                dialogQueue.setElementAt(unit, q);
            }
        }
        effectArray[i] = unit;
    }

    /**
     * S:-24 {i16 mapId, str name, u8 mapType, u8 level, i16 width, i16 height, i16 x, i16 y,
     * u8 w, w x polygon (walls), u8 g, g x polygon (ground lines), u8 n, n x npc (i16 typeId,
     * i16 x, i16 y)}; polygon = {u8 k, k x (i16 x, i16 y)}. Loads the map the player stands on.
     */
    public void handleLoadWorld(Message msg) throws IOException {
        int mapId = msg.readShort();
        // Actors are dropped only when the map id changes. applyMapChange has already set
        // cityIndex, so in the S:-50 then S:-24 order the actors sent in between are kept.
        if (mapId != cityIndex) {
            clearMapActors();
        }
        cityIndex = mapId;
        // The map findEntryById searches and the current map follow the new id together.
        spellcaster = mapId;
        currentFloor = mapId;
        city.id = mapId;
        city.name = msg.readString();
        city.mapType = msg.readUnsignedByte();
        city.level = msg.readUnsignedByte();
        mapWidth = msg.readShort();
        mapHeight = msg.readShort();
        // Placing the player also records the position as already reported, so no T4 echoes the
        // server's own placement back to it.
        placeLocalPlayer(msg.readShort(), msg.readShort());
        // Walls, ground lines and NPCs are replaced whole by the lists in this message, in that
        // order.
        polygons.clear();
        int walls = msg.readUnsignedByte();
        for (int i = 0; i < walls; i++) {
            polygons.addElement(readPolygon(msg));
        }
        deferredQueue.clear();
        int grounds = msg.readUnsignedByte();
        for (int i = 0; i < grounds; i++) {
            deferredQueue.addElement(readPolygon(msg));
        }
        npcs.clear();
        int count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            // Arguments are read left to right: type, then x, then y, matching the message.
            npcs.addElement(new Npc((byte) 1, msg.readShort(), msg.readShort(), msg.readShort()));
        }
        // Centred only now, when the player's position and the map size are both known.
        centerCamera();
        // Lets an open loading bar finish filling. The tick's closeFinishedLoading removes loading
        // bars that are no longer activeDialog.
        if (activeDialog instanceof LoadingBar) {
            ((LoadingBar) activeDialog).fastFill = true;
        }
        showNotice(city.name, -1);
        if (statusPanel != null) {
            statusPanel.refresh();
        }
    }

    private Polygon readPolygon(Message msg) throws IOException {
        Polygon polygon = new Polygon();
        // The point count is unsigned, up to 255; a polygon with no points keeps its bounds at
        // their defaults.
        polygon.points = new ShortPoint[msg.readUnsignedByte()];
        for (int i = 0; i < polygon.points.length; i++) {
            polygon.points[i] = ShortPoint.create(msg.readShort(), msg.readShort());
            // The first point sets all four bounds and later points widen them: points (10,5) and
            // (3,8) give minX 3, maxX 10, minY 5 and maxY 8.
            if (i == 0 || polygon.points[i].left < polygon.minX) {
                polygon.minX = polygon.points[i].left;
            }
            if (i == 0 || polygon.points[i].left > polygon.maxX) {
                polygon.maxX = polygon.points[i].left;
            }
            if (i == 0 || polygon.points[i].top < polygon.minY) {
                polygon.minY = polygon.points[i].top;
            }
            if (i == 0 || polygon.points[i].top > polygon.maxY) {
                polygon.maxY = polygon.points[i].top;
            }
        }
        return polygon;
    }

    /** Drops the actors of the map being left; the new map's actors come with its messages. */
    private void clearMapActors() {
        // Only map-level state goes. Inventory, quests, friends, party and mail survive a map
        // change, unlike with resetGame.
        nearbyPlayers.clear();
        // Early walks belong to players of the old map, so they go too.
        earlyMoves.clear();
        npcs.clear();
        monsters.clear();
        groundItems.clear();
        decorations.clear();
        actionSlots.clear();
        effects2.clear();
        effectSprites.clear();
        animations2.clear();
        currentTarget = null;
        FloatingText.clearAll();
    }

    private void placeLocalPlayer(int x, int y) {
        LocalPlayer me = LocalPlayer.getInstance();
        // Any walk in progress stops before the jump, so the player does not go on toward a target
        // on the old position.
        me.stopMoving();
        moveEntity(me, x, y);
        moveSentX = x;
        moveSentY = y;
    }

    /**
     * S:-50 {i16 mapId, i16 x, i16 y}: the player is moved (teleport, revive, gate). On another
     * map the actors of the old one are dropped and the map itself follows in S:-24.
     */
    public void applyMapChange(Message msg) throws IOException {
        int mapId = msg.readShort();
        // On a new map the old walls and ground lines go at once, so findCrossing does not test
        // the new position against them; S:-24 brings the new ones.
        if (mapId != cityIndex) {
            clearMapActors();
            cityIndex = mapId;
            spellcaster = mapId;
            currentFloor = mapId;
            city.id = mapId;
            polygons.clear();
            deferredQueue.clear();
            // A loading bar covers the world until S:-24 arrives.
            showMapLoading();
        }
        placeLocalPlayer(msg.readShort(), msg.readShort());
        // A forced move ends any trip in progress.
        pendingAction = null;
        centerCamera();
    }

    /**
     * While the next map loads, a loading bar shows over the next title backdrop (NameRotator);
     * the bar fills up once the map (S:-24) is in and then closes.
     */
    private void showMapLoading() {
        // Called directly, before the loading bar is made.
        new NameRotator(this).run();
        LoadingBar bar = new LoadingBar(this);
        // Recorded as activeDialog, so closeFinishedLoading leaves this bar alone until another
        // dialog takes that place.
        activeDialog = bar;
        addChild(bar);
    }

    private void closeFinishedLoading() {
        // Walks the stack from the top down, so removing an entry does not shift the ones still to
        // visit.
        for (int i = sceneStack.size() - 1; i >= 0; i--) {
            Object scene = sceneStack.elementAt(i);
            // Only loading bars that are no longer activeDialog are removed; the current bar
            // stays.
            if (scene instanceof LoadingBar && scene != activeDialog) {
                sceneStack.removeElementAt(i);
                refreshCurrent();
            }
        }
    }

    /**
     * S:-101 {u8 p, p x player (i32 id, player record, i16 x, i16 y), u8 m, m x monster
     * (Monster.readFrom), u8 g, g x ground item (i16 id, item, i16 x, i16 y)}: who and what is on
     * the map when the player arrives.
     */
    public void handleSceneInfo(Message msg) throws IOException {
        // Each of the three lists is replaced whole. addPlayer also applies walks that were read
        // before the player arrived.
        nearbyPlayers.clear();
        int count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            // addPlayer skips the local player's id, so the list never holds the player itself.
            addPlayer(readPlayer(msg));
        }
        monsters.clear();
        count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            Monster monster = new Monster();
            monster.readFrom(msg);
            monsters.addElement(monster);
        }
        groundItems.clear();
        count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            groundItems.addElement(readGroundItem(msg));
        }
    }

    /** A player in the world: i32 id, the character record, i16 x, i16 y. */
    private LocalPlayer readPlayer(Message msg) throws IOException {
        // Other players are LocalPlayer objects too; only the id tells them from the local one.
        LocalPlayer other = new LocalPlayer(msg.readInt());
        other.read(msg);
        // x, then y, read in argument order.
        moveEntity(other, msg.readShort(), msg.readShort());
        return other;
    }

    private static void moveEntity(Entity entity, int x, int y) {
        // Coordinates are narrowed to short, so positions must stay within -32768..32767.
        entity.left = (short) x;
        entity.top = (short) y;
    }

    private void addPlayer(LocalPlayer other) {
        // A player sent again replaces the older object, and a target that pointed at the old
        // object moves to the new one, so the pick survives.
        LocalPlayer old = findPlayer(other.id);
        if (old != null) {
            nearbyPlayers.removeElement(old);
            if (old.equals(currentTarget)) {
                currentTarget = other;
            }
        }
        // The local player is never added to nearbyPlayers, even when the server lists it.
        if (other.id != LocalPlayer.getInstance().id) {
            nearbyPlayers.addElement(other);
            // A walk read off the network before this player arrived is applied once and then
            // removed from the map.
            short[] early = (short[]) earlyMoves.remove(Integer.valueOf(other.id));
            if (early != null) {
                // The walk target uses the player's walk speed on both axes.
                other.walkTarget = new IconSprite(early[0], early[1], other.walkSpeed, other.walkSpeed);
            }
        }
    }

    private GroundItem readGroundItem(Message msg) throws IOException {
        GroundItem ground = new GroundItem();
        // Fields in message order: id, item record, x, y.
        ground.id = msg.readShort();
        ground.item = new Skill();
        ground.item.readFrom(msg);
        ground.x = msg.readShort();
        ground.y = msg.readShort();
        return ground;
    }

    // =====================================================================================
    // Actors on the map
    // =====================================================================================

    /**
     * Raw frames 123 (walk) and 0xAC (jump), read by ReadLoop: {i32 playerId, i16 x, i16 y}. A
     * jump places the player at once; a walk lets it step there. For the local player only a jump
     * counts (the server correcting the position).
     */
    public void setObjectState(int id, short x, short y, boolean jump) {
        // A walk of the local player is ignored: the client moves the local player itself, and
        // only a jump from the server changes its position.
        if (id == LocalPlayer.getInstance().id) {
            if (jump) {
                placeLocalPlayer(x, y);
            }
            return;
        }
        LocalPlayer other = findPlayer(id);
        if (other == null) {
            // read before the player's arrival (S:-102), which waits in the message queue
            earlyMoves.put(Integer.valueOf(id), new short[] {x, y});
            return;
        }
        if (jump) {
            // A jump cancels any walk, so the player does not step back toward an old target.
            other.walkTarget = null;
            moveEntity(other, x, y);
        } else {
            other.walkTarget = new IconSprite(x, y, other.walkSpeed, other.walkSpeed);
        }
    }

    /** S:-102 {i32 id, player record, i16 x, i16 y}: a player came onto the map. */
    public void addSprite(Message msg) throws IOException {
        addPlayer(readPlayer(msg));
    }

    /** Adds a short-lived effect (an animation playing on the map) to the scene. */
    public void addSprite(Entity effect) {
        // Null, or an effect already in the list, is ignored, so the same object is never ticked
        // twice in one frame.
        if (effect != null && !actionSlots.contains(effect)) {
            actionSlots.addElement(effect);
        }
    }

    /** S:99 {i32 playerId}: a player left the map. */
    public void removeUnit(Message msg) throws IOException {
        // An id not on the map is ignored.
        LocalPlayer other = findPlayer(msg.readInt());
        if (other != null) {
            nearbyPlayers.removeElement(other);
            if (other.equals(currentTarget)) {
                currentTarget = null;
            }
        }
    }

    /** S:-35 {monster record (Monster.readFrom)}: a monster appeared or changed. */
    public void handleSpawnMonster(Message msg) throws IOException {
        Monster monster = new Monster();
        monster.readFrom(msg);
        // A known id is replaced at the same list index rather than appended, so drawing order
        // among equal feet and tap order stay as they were.
        Monster old = findMonster(monster.id);
        if (old != null) {
            monsters.setElementAt(monster, monsters.indexOf(old));
            if (old.equals(currentTarget)) {
                currentTarget = monster;
            }
        } else {
            monsters.addElement(monster);
        }
    }

    /** S:-99 {i16 monsterId, i16 x, i16 y}: a monster walks to a point. */
    public void updateMobile(Message msg) throws IOException {
        // Id, x and y are all read before the null test, so the message is used up even for an
        // unknown monster.
        Monster monster = findMonster(msg.readShort());
        short x = msg.readShort();
        short y = msg.readShort();
        if (monster != null) {
            monster.targetX = x;
            monster.targetY = y;
        }
    }

    /** S:-98 {i16 monsterId, i32 hp, i32 maxHp, i8 state}: a monster's hit points and state. */
    public void applyEntityPacket(Message msg) throws IOException {
        Monster monster = findMonster(msg.readShort());
        int hp = msg.readInt();
        int maxHp = msg.readInt();
        byte state = msg.readByte();
        // The three values are read first, for the same reason; an unknown monster just drops
        // them.
        if (monster != null) {
            monster.hp = hp;
            monster.maxHp = maxHp;
            monster.state = state;
        }
    }

    /** S:36 {i16 monsterId, i32 killerId}: a monster died (state 4 until it comes back, S:37). */
    public void handleKillUnit(Message msg) throws IOException {
        Monster monster = findMonster(msg.readShort());
        // The killer is read before the early return, keeping the read order of the message.
        int killer = msg.readInt();
        if (monster == null) {
            return;
        }
        // hp 0 takes it out of auto-play and key targeting at once, before its state turns 4.
        monster.hp = 0;
        // knocked away from the killer; the fall ends in state 4 (gone until S:37)
        monster.chooseMove(killer == LocalPlayer.getInstance().id ? LocalPlayer.getInstance() : findPlayer(killer));
        // The death effect plays at the body's centre.
        addSprite(new Tower(DEATH_EFFECT, monster.centerX(), monster.centerY()));
        if (monster.equals(currentTarget)) {
            currentTarget = null;
        }
        if (killer == LocalPlayer.getInstance().id) {
            // Only kills by the local player set lastSelectedId.
            lastSelectedId = monster.actionId;
        }
    }

    /** S:37 {i16 monsterId, i16 x, i16 y, i32 hp}: a dead monster is back. */
    public void handleRestoreUnit(Message msg) throws IOException {
        Monster monster = findMonster(msg.readShort());
        short x = msg.readShort();
        short y = msg.readShort();
        int hp = msg.readInt();
        if (monster != null) {
            moveEntity(monster, x, y);
            monster.targetX = x;
            monster.targetY = y;
            monster.hp = hp;
            // maxHp only grows: a maximum of 100 and a restore with hp 120 give a maximum of 120,
            // while hp 80 keeps 100.
            monster.maxHp = Math.max(monster.maxHp, hp);
            // State 2 puts it back into ticking, drawing and targeting, which all skip state 4.
            monster.state = 2;
        }
    }

    /** S:61 {i16 npcType, i16 x, i16 y}: an NPC appeared. */
    public void handleEntityAdd(Message msg) throws IOException {
        short type = msg.readShort();
        // NPCs are keyed by type, so a second S:61 for a type moves that NPC instead of adding
        // another.
        Npc old = findNpc(type);
        if (old != null) {
            npcs.removeElement(old);
        }
        // Reads x, then y, after the type.
        npcs.addElement(new Npc((byte) 1, type, msg.readShort(), msg.readShort()));
    }

    /** S:-27 {i16 npcType}: an NPC left. */
    public void handleNpcRemove(Message msg) throws IOException {
        Npc npc = findNpc(msg.readShort());
        if (npc != null) {
            npcs.removeElement(npc);
            if (npc.equals(currentTarget)) {
                currentTarget = null;
            }
        }
    }

    /**
     * S:52 {u8 targetKind (0 monster, 1 player), i32 targetId, i32 amount, u8 textKind}: a number
     * over an actor (textKind as FloatingText: 0 damage, 1 heal/white).
     */
    public void showDamageText(Message msg) throws IOException {
        Entity target = findActor(msg.readUnsignedByte(), msg.readInt());
        int amount = msg.readInt();
        int kind = msg.readUnsignedByte();
        if (target != null) {
            // Spawns at the target's horizontal centre and top, with its height passed on; the
            // amount is shown as the server sent it, negatives included.
            FloatingText.spawn(String.valueOf(amount), ShortPoint.create(target.centerX(), target.top), target.height, kind);
        }
    }

    /** S:55 {i32 playerId, i32 hp, i32 maxHp, i32 energy, i32 maxEnergy}: a player's bars. */
    public void handleHealthUpdate(Message msg) throws IOException {
        int id = msg.readInt();
        // The local player is tested first, since nearbyPlayers never holds it.
        LocalPlayer p = id == LocalPlayer.getInstance().id ? LocalPlayer.getInstance() : findPlayer(id);
        int hp = msg.readInt();
        int maxHp = msg.readInt();
        int energy = msg.readInt();
        int maxEnergy = msg.readInt();
        // All four numbers are read before this test, so an unknown id still uses up the record.
        if (p == null) {
            return;
        }
        p.currentHp = hp;
        p.maxHp = maxHp;
        p.currentEnergy = energy;
        p.maxEnergy = maxEnergy;
        // The death menu opens only for the local player, and showDeathMenu keeps it to one copy.
        if (p.isLocalPlayer() && hp <= 0) {
            showDeathMenu();
        }
    }

    /**
     * S:123 {i32 attackerId, i16 skillType, u8 targetKind, i32 targetId}: another player used a
     * skill; its animation plays on the attacker.
     */
    public void handleEntityHit(Message msg) throws IOException {
        LocalPlayer attacker = findPlayer(msg.readInt());
        short skill = msg.readShort();
        Entity target = findActor(msg.readUnsignedByte(), msg.readInt());
        if (attacker == null) {
            return;
        }
        // A bare Unit carrying only the skill type plays the animation, without the local skill
        // data such as cooldown and range.
        Unit unit = new Unit();
        unit.typeIndex = skill;
        // Replaces any skill already running for that player.
        attacker.activeEvent = new SkillExecutor(unit, 0, attacker, target);
    }

    /** S:6 {i16 monsterId, i32 playerId}: a monster attacks a player. */
    public void markUnitAttacked(Message msg) throws IOException {
        Monster monster = findMonster(msg.readShort());
        int id = msg.readInt();
        LocalPlayer p = id == LocalPlayer.getInstance().id ? LocalPlayer.getInstance() : findPlayer(id);
        // A dead monster (state 4) does not lunge. p is null when the victim is not on this map.
        if (monster != null && monster.state != 4) {
            // the lunge at the player, releasing its missile halfway
            monster.spawn(p);
        }
    }

    /** S:-43 {}: the server dropped the player's target. */
    public void handleRemoveTarget(Message msg) {
        currentTarget = null;
    }

    /** S:35 {i32 playerId}: all effects (buffs) on a player end. */
    public void handleRemoveEffects(Message msg) throws IOException {
        int id = msg.readInt();
        LocalPlayer p = id == LocalPlayer.getInstance().id ? LocalPlayer.getInstance() : findPlayer(id);
        if (p != null) {
            // Only a player's attachments are cleared; monster buffs are not touched here.
            p.attachments.clear();
        }
    }

    /** S:15 {skill (i16 typeIndex, i16 rank, i32 cooldownMs, i16 energyCost)}: a skill learnt or raised. */
    public void handleAddSpell(Message msg) throws IOException {
        Unit unit = readSkill(msg);
        // A known type is a rank-up: the new Unit takes the old one's place in the array and on
        // the quick bar, and nothing is appended.
        for (int i = 0; i < effectArray.length; i++) {
            if (effectArray[i].typeIndex == unit.typeIndex) {
                replaceSkill(i, unit);
                refreshShortcuts();
                return;
            }
        }
        // A new type grows the array by a copy one longer, so 3 skills become 4 with the new one
        // last.
        Unit[] skills = new Unit[effectArray.length + 1];
        System.arraycopy(effectArray, 0, skills, 0, effectArray.length);
        skills[effectArray.length] = unit;
        effectArray = skills;
        // The new skill goes on the quick bar only while the bar has fewer than SKILL_SLOTS
        // entries, and empty (null) slots count as entries.
        if (dialogQueue.size() < SKILL_SLOTS) {
            dialogQueue.addElement(unit);
        }
        refreshShortcuts();
    }

    /** S:104 {u8 n, n x ground item (i16 id, item, i16 x, i16 y)}: items dropped on the map. */
    public void handleSpawnItems(Message msg) throws IOException {
        int count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            GroundItem ground = readGroundItem(msg);
            GroundItem old = findGroundItem(ground.id);
            // An id seen again replaces its old entry, so repeated drops do not duplicate an item.
            if (old != null) {
                groundItems.removeElement(old);
            }
            groundItems.addElement(ground);
        }
    }

    /** S:87 {i16 id}: a ground item was picked up or vanished. */
    public void removeGroundItem(Message msg) throws IOException {
        GroundItem ground = findGroundItem(msg.readShort());
        if (ground != null) {
            groundItems.removeElement(ground);
        }
    }

    /** S:92 {i16 soundId}: plays a sound. */
    public void handleStartSound(Message msg) throws IOException {
        Sound.getInstance().play(msg.readShort());
    }

    /** S:93 {}: stops all sounds. */
    public void handleStopSound(Message msg) {
        Sound.getInstance().stopAll();
    }

    /**
     * The first point where the way from {@code from} to {@code to} crosses a wall of the map, or
     * null when the way is free (the path finder's test).
     */
    public ShortPoint findCrossing(ShortPoint from, ShortPoint to) {
        // Tests every wall and keeps the hit nearest to from, measured with Util.distance; of two
        // hits at 10 and 4, the one at 4 wins.
        ShortPoint nearest = null;
        int nearestDistance = 0;
        for (int i = 0; i < polygons.size(); i++) {
            // A polygon may return null when the segment misses it; the loop condition handles
            // that.
            Vector hits = ((Polygon) polygons.elementAt(i)).findIntersections(from, to);
            for (int k = 0; hits != null && k < hits.size(); k++) {
                ShortPoint hit = (ShortPoint) hits.elementAt(k);
                if (hit.left == to.left && hit.top == to.top) {
                    // reaching a point of a wall is no crossing (the path finder walks along edges)
                    continue;
                }
                int d = Util.distance(from.left, from.top, hit.left, hit.top);
                // Strict less-than, so of two hits at equal distance the one found first stays.
                if (nearest == null || d < nearestDistance) {
                    nearest = hit;
                    nearestDistance = d;
                }
            }
        }
        return nearest;
    }

    // ---- lookups ----

    LocalPlayer findPlayer(int id) {
        // Linear scan in list order; the first match wins.
        for (int i = 0; i < nearbyPlayers.size(); i++) {
            LocalPlayer p = (LocalPlayer) nearbyPlayers.elementAt(i);
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    LocalPlayer findPlayerByName(String name) {
        for (int i = 0; i < nearbyPlayers.size(); i++) {
            LocalPlayer p = (LocalPlayer) nearbyPlayers.elementAt(i);
            // Players with no name yet are skipped; the match is exact and case-sensitive.
            if (p.displayName != null && p.displayName.equals(name)) {
                return p;
            }
        }
        return null;
    }

    Monster findMonster(int id) {
        for (int i = 0; i < monsters.size(); i++) {
            Monster m = (Monster) monsters.elementAt(i);
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    Npc findNpc(int type) {
        for (int i = 0; i < npcs.size(); i++) {
            Npc npc = (Npc) npcs.elementAt(i);
            // Matches the type id, the only key NPCs have here.
            if (npc.typeId == type) {
                return npc;
            }
        }
        return null;
    }

    private GroundItem findGroundItem(int id) {
        for (int i = 0; i < groundItems.size(); i++) {
            GroundItem g = (GroundItem) groundItems.elementAt(i);
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    /** kind 0 = monster (id is its short id), 1 = player, 2 = NPC (id is its type). */
    private Entity findActor(int kind, int id) {
        switch (kind) {
            case 0:
                return findMonster(id);
            case 1:
                // Kind 1 covers the local player too, which the nearby list never holds.
                return id == LocalPlayer.getInstance().id ? LocalPlayer.getInstance() : findPlayer(id);
            case 2:
                return findNpc(id);
            default:
                return null;
        }
    }

    // =====================================================================================
    // The world frame: tick, camera, drawing, taps
    // =====================================================================================

    /**
     * One world frame. The stage runs it each tick while the world is shown; MessageScene runs it
     * too so the world keeps going behind the story.
     */
    public void onFocusGained() {
        // One try around the whole frame: an exception skips the rest of that frame only, is
        // logged, and the next frame runs again.
        try {
            LocalPlayer me = LocalPlayer.getInstance();
            // The path search advances first, then the local player, the other actors and the
            // effects tick.
            Pathfinder.advancePath();
            me.tick();
            // Walked backwards, like the other lists, so an entry removed during the walk does not
            // shift the ones still to visit.
            for (int i = nearbyPlayers.size() - 1; i >= 0; i--) {
                ((LocalPlayer) nearbyPlayers.elementAt(i)).tick();
            }
            for (int i = monsters.size() - 1; i >= 0; i--) {
                Monster monster = (Monster) monsters.elementAt(i);
                // Dead monsters (state 4) stay frozen until S:37 restores them.
                if (monster.state != 4) {
                    monster.tick();
                }
            }
            for (int i = npcs.size() - 1; i >= 0; i--) {
                ((Npc) npcs.elementAt(i)).update();
            }
            for (int i = decorations.size() - 1; i >= 0; i--) {
                ((Monster2) decorations.elementAt(i)).update();
            }
            tickEffects(actionSlots);
            tickEffects(effects2);
            tickEffects(effectSprites);
            tickEffects(animations2);
            // The target marker animates every frame, with or without a target.
            leftPanel.advance();
            FloatingText.tickAll();
            for (int i = 0; i < chains.size(); i++) {
                ((ChainPanel) chains.elementAt(i)).update();
            }
            // A target that left the map, or a monster that died, is dropped here even when no
            // message cleared it.
            if (currentTarget != null && !isOnMap(currentTarget)) {
                currentTarget = null;
            }
            // Movement helpers run in order: follow, trip, keys, auto-play. A later one may call
            // tryMoveTo again and replace a walk set earlier in the same frame.
            followTick();
            travelTick();
            keysTick();
            autoPlayTick();
            // Stale loading bars are closed before centring, and the camera then follows the
            // frame's final position.
            closeFinishedLoading();
            centerCamera();
        } catch (Exception e) {
            Util.logError();
        }
    }

    public void onFocusLost() {
    }

    public void onLoad() {
    }

    private void tickEffects(Vector list) {
        // Walked backwards, so finished entries can be removed in place.
        for (int i = list.size() - 1; i >= 0; i--) {
            Object o = list.elementAt(i);
            // Any other object type is kept and never removed.
            boolean done = false;
            if (o instanceof Tower) {
                ((Tower) o).tick();
                done = ((Tower) o).isDead();
            } else if (o instanceof Attack) {
                ((Attack) o).advance();
                done = ((Attack) o).isFinished();
            } else if (o instanceof MovingActor) {
                ((MovingActor) o).update();
            } else if (o instanceof SpriteEffect) {
                ((SpriteEffect) o).tick();
                done = ((SpriteEffect) o).isFinished();
            } else if (o instanceof Projectile) {
                ((Projectile) o).tick();
                done = ((Projectile) o).isFinished();
            }
            if (done) {
                list.removeElementAt(i);
            }
        }
    }

    private boolean isOnMap(Entity e) {
        // A monster counts only while it is not dead (state 4).
        return e == LocalPlayer.getInstance() || nearbyPlayers.contains(e) || npcs.contains(e)
                || (monsters.contains(e) && ((Monster) e).state != 4);
    }

    /** Keeps the local player in the middle of the view, within the map's edges. */
    private void centerCamera() {
        LocalPlayer me = LocalPlayer.getInstance();
        // Centres the player: x 500 with width 320 gives 340, which is then clamped into
        // 0..mapWidth-width.
        int x = me.left - width / 2;
        // The extra 20 places the player 20 pixels below the middle of the view.
        int y = me.top - height / 2 - 20;
        // min caps the offset at the far edge first, then max keeps it from going below 0.
        Camera.offsetX = (short) Math.max(0, Math.min(x, mapWidth - width));
        Camera.offsetY = (short) Math.max(0, Math.min(y, mapHeight - height));
        // A map narrower than the view gets a negative offset that centres it: a map 200 wide in a
        // view 320 wide gives -60.
        if (mapWidth < width) {
            Camera.offsetX = (short) ((mapWidth - width) / 2);
        }
        if (mapHeight < height) {
            Camera.offsetY = (short) ((mapHeight - height) / 2);
        }
    }

    public void paint(CanvasPainter g) {
        // The exit countdown (set by the leave buttons) ends in the logout of markLoggedIn.
        if (NinjaGame.getInstance().serverHost > 0) {
            NinjaGame.getInstance().serverHost--;
            if (NinjaGame.getInstance().serverHost == 0) {
                GameCore.getInstance().markLoggedIn();
                // The frame that reaches zero draws nothing.
                return;
            }
        }
        drawWorld(g);
        // HUD chain panels draw over the world in list order.
        for (int i = 0; i < chains.size(); i++) {
            ((ChainPanel) chains.elementAt(i)).draw(g);
        }
    }

    private void drawWorld(CanvasPainter g) {
        // Saves the painter's translation so it can be restored after the camera shift, whatever
        // happens inside.
        int ox = g.getTranslateX();
        int oy = g.getTranslateY();
        // The sky is filled in view space before the camera shift, so it covers the whole view,
        // even past the map's edges.
        g.setTint(SKY_COLOR);
        g.fillRect(0, 0, width, height);
        // Everything drawn after this uses map coordinates.
        g.translate(-Camera.offsetX, -Camera.offsetY);
        try {
            g.setTint(MAP_COLOR);
            g.fillRect(0, 0, mapWidth, mapHeight);
            drawPolygons(g, polygons, WALL_COLOR);
            drawPolygons(g, deferredQueue, GROUND_COLOR);
            for (int i = 0; i < groundItems.size(); i++) {
                GroundItem ground = (GroundItem) groundItems.elementAt(i);
                // The slot box is drawn 15 pixels left of and 30 above the item's point.
                UiFactory.drawSlot(g, ground.x - 15, ground.y - 30, ground.item, false);
            }
            for (int i = 0; i < decorations.size(); i++) {
                ((Entity) decorations.elementAt(i)).render(g);
            }
            // A fresh list each frame, so sorting never reorders the live actor lists.
            Vector actors = new Vector();
            actors.addAll(npcs);
            for (int i = 0; i < monsters.size(); i++) {
                if (((Monster) monsters.elementAt(i)).state != 4) {
                    actors.addElement(monsters.elementAt(i));
                }
            }
            actors.addAll(nearbyPlayers);
            actors.addElement(LocalPlayer.getInstance());
            // Sorted by top, the feet line: lower actors draw later and so in front.
            // Collections.sort is stable, so equal tops keep the order NPCs, monsters, players,
            // local player.
            Collections.sort(actors, FEET_ORDER);
            for (int i = 0; i < actors.size(); i++) {
                ((Entity) actors.elementAt(i)).render(g);
            }
            // Effects draw over the bodies but under the names and bars.
            drawEffects(g, actionSlots);
            drawEffects(g, effects2);
            drawEffects(g, effectSprites);
            drawEffects(g, animations2);
            // Names, bars and the target marker go over every body.
            for (int i = 0; i < actors.size(); i++) {
                ((Entity) actors.elementAt(i)).update(g);
            }
            FloatingText.renderAll(g);
        } catch (Exception e) {
            Util.logError();
        }
        // Shifts back by the difference to the saved translation, which also runs after a caught
        // exception.
        g.translate(ox - g.getTranslateX(), oy - g.getTranslateY());
    }

    private static void drawPolygons(CanvasPainter g, Vector list, int color) {
        g.setTint(color);
        for (int i = 0; i < list.size(); i++) {
            ShortPoint[] points = ((Polygon) list.elementAt(i)).points;
            // Polygons are open chains: each point joins the next, and the last is not joined back
            // to the first.
            for (int k = 0; k + 1 < points.length; k++) {
                drawEdge(g, points[k].left, points[k].top, points[k + 1].left, points[k + 1].top);
            }
        }
    }

    /**
     * The painter draws only level and upright lines, so a sloped edge is drawn as short level
     * steps along its slope.
     */
    private static void drawEdge(CanvasPainter g, int x1, int y1, int x2, int y2) {
        // Puts the endpoints in order, left to right (or top to bottom when upright), so the step
        // loop always runs with x rising.
        if (x1 > x2 || (x1 == x2 && y1 > y2)) {
            drawEdge(g, x2, y2, x1, y1);
            return;
        }
        // Level and upright lines are drawn directly.
        if (x1 == x2 || y1 == y2) {
            g.drawLine(x1, y1, x2, y2);
            return;
        }
        // Each step is a level segment at the line's height at its start: (0,0) to (10,5) gives
        // steps at x 0, 4 and 8 with y 0, 2 and 4, the last ending at x 10.
        for (int x = x1; x < x2; x += EDGE_STEP) {
            int end = Math.min(x + EDGE_STEP, x2);
            // x2-x1 is positive here, so there is no division by zero, and the integer division
            // truncates.
            int y = y1 + (y2 - y1) * (x - x1) / (x2 - x1);
            g.drawLine(x, y, end, y);
        }
    }

    private static void drawEffects(CanvasPainter g, Vector list) {
        for (int i = 0; i < list.size(); i++) {
            ((Entity) list.elementAt(i)).render(g);
        }
    }

    /** Actors further down the screen stand in front. */
    private static final java.util.Comparator FEET_ORDER = new java.util.Comparator() {
        public int compare(Object a, Object b) {
            // Both tops are shorts widened to int, so the subtraction cannot overflow.
            return ((Entity) a).top - ((Entity) b).top;
        }
    };

    /** The whole scene is one touch zone behind the HUD: a tap on the map. */
    public Vector buildItems() {
        Vector items = new Vector();
        // One zone the size of the view; its touches come back to handleEvent in view coordinates.
        items.addElement(new Waypoint(WORLD_TAP, 0, 0, width, height, null, this));
        return items;
    }

    public void handleEvent(Waypoint waypoint, int x, int y) {
        if (waypoint != null && waypoint.type == WORLD_TAP) {
            // View coordinates plus the camera offset give map coordinates.
            tapWorld(x + Camera.offsetX, y + Camera.offsetY);
        } else if (waypoint != null) {
            // the buttons of the prompts the scene opened (a CountdownDialog hands them on as touches)
            onMessage(waypoint.type, null, null);
        }
    }

    /**
     * A tap on the map: on an actor it picks it as the target, and a second tap on the target acts
     * on it (talk to an NPC, attack a monster, open a player's menu); on a ground item the player
     * walks there and picks it up; elsewhere the player walks to the point.
     */
    void tapWorld(int x, int y) {
        LocalPlayer me = LocalPlayer.getInstance();
        // While the player is dead every tap reopens the death menu (showDeathMenu keeps a single
        // copy) instead of acting.
        if (isDeadState()) {
            showDeathMenu();
            return;
        }
        // Any tap ends following and drops a pending trip.
        followName = null;
        pendingAction = null;
        Entity hit = actorAt(x, y);
        if (hit != null) {
            // The first tap picks an actor; a tap on the actor already picked acts on it.
            if (hit.equals(currentTarget)) {
                actOn(hit);
            } else {
                currentTarget = hit;
                if (hit instanceof Monster) {
                    // A picked monster's actionId is kept, as for a kill.
                    lastSelectedId = ((Monster) hit).actionId;
                }
            }
            return;
        }
        for (int i = 0; i < groundItems.size(); i++) {
            GroundItem ground = (GroundItem) groundItems.elementAt(i);
            // A ground item within TAP_RADIUS (24) of the tap counts; the first such item in list
            // order wins, not the nearest.
            if (Util.distance(x, y, ground.x, ground.y) <= TAP_RADIUS) {
                me.tryMoveTo(ground.x, ground.y, me.kind);
                // The pick-up request goes out at once, without waiting for the walk to arrive.
                sendPickUp(ground.id);
                return;
            }
        }
        me.tryMoveTo(x, y, me.kind);
    }

    private Entity actorAt(int x, int y) {
        Entity best = null;
        // Starts at TAP_RADIUS. Each candidate's allowance adds half of its larger size, so big
        // actors are easier to hit.
        int bestDistance = TAP_RADIUS;
        Vector all = new Vector();
        all.addAll(npcs);
        all.addAll(monsters);
        all.addAll(nearbyPlayers);
        for (int i = 0; i < all.size(); i++) {
            Entity e = (Entity) all.elementAt(i);
            if (e instanceof Monster && ((Monster) e).state == 4) {
                continue;
            }
            // A height of 0 (not yet known) counts as 40.
            int h = e.height > 0 ? e.height : 40;
            // Distance to the middle of the body: half the height above top.
            int d = Util.distance(x, y, e.left, e.top - h / 2);
            // Accepted within bestDistance plus half its size, and taken when nearer than the best
            // so far; a 40-high monster 30 away passes, since 30 <= 24 + 20.
            if (d <= bestDistance + Math.max(e.width, h) / 2 && (best == null || d < bestDistance)) {
                best = e;
                bestDistance = d;
            }
        }
        // the player's own character, when nothing else is there (its menu: openSelfMenu)
        LocalPlayer me = LocalPlayer.getInstance();
        int h = me.height > 0 ? me.height : 40;
        // The player's own body counts only when no other actor was hit.
        if (best == null && Util.distance(x, y, me.left, me.top - h / 2) <= TAP_RADIUS + Math.max(me.width, h) / 2) {
            best = me;
        }
        return best;
    }

    /** The second tap on the current target. */
    private void actOn(Entity target) {
        LocalPlayer me = LocalPlayer.getInstance();
        if (target instanceof Npc) {
            Npc npc = (Npc) target;
            // The walk and the talk request start together.
            me.tryMoveTo(npc.left, npc.top, me.kind);
            talkTo(npc.typeId);
        } else if (target instanceof Monster) {
            // A monster is attacked with quick slot 0, the chosen skill.
            useSkill(0);
        } else if (target == me) {
            // The test for the local player comes before the general LocalPlayer case, since the
            // local player is a LocalPlayer too.
            openSelfMenu();
        } else if (target instanceof LocalPlayer) {
            openPlayerMenu((LocalPlayer) target);
        }
    }

    /** Uses the skill in quick slot {@code slot} on the current target, if it is ready. */
    void useSkill(int slot) {
        LocalPlayer me = LocalPlayer.getInstance();
        // Out-of-range slots and empty slots do nothing.
        if (slot < 0 || slot >= dialogQueue.size() || dialogQueue.elementAt(slot) == null) {
            return;
        }
        Unit unit = (Unit) dialogQueue.elementAt(slot);
        // NPCs and the player itself are never skill targets; a null target means the skill is
        // cast without one.
        Entity target = currentTarget instanceof Npc || currentTarget == me ? null : currentTarget;
        // One skill at a time: a running activeEvent blocks the cast, and tryEngage, the skill's
        // own readiness test, runs only when nothing is running.
        if (me.activeEvent != null || !unit.tryEngage(me)) {
            return;
        }
        if (target != null) {
            // The player turns to face the target before the cooldown starts.
            me.faceTarget(target);
        }
        // The cooldown starts at the cast, before the executor runs.
        unit.startCooldown();
        me.activeEvent = new SkillExecutor(unit, 0, me, target);
    }

    /**
     * The menu of actions on another player (the codes CommandMenu runs for a target): view
     * information (T20), chat, add friend, invite to the party (T50), trade (T26), duel (T19).
     */
    void openPlayerMenu(LocalPlayer other) {
        String[] labels = {
            UiStrings.viewInformationLabel, UiStrings.chatLabel, UiStrings.makeFriendLabel,
            UiStrings.inviteToGroupLabel, UiStrings.tradeTitle, UiStrings.duelLabel2
        };
        // Codes pair one to one with the labels above; CommandMenu runs the picked code on the
        // given player.
        int[] codes = { 55, 53, 59, 50, 51, 58 };
        addChild(new CommandMenu(this, other.displayName, labels, codes, other));
    }

    /**
     * The menu of the player's own character (a second tap on it), carrying CommandMenu's local
     * codes: the rows of shopNames (rows 0-11 open code i's menu or window, "Exchange Crystal"
     * the exchange panel InventoryPanel4 (13), "Wish" the second wheel (14); "Rankings" and
     * "Giftcode" have no code here and are left out), the mine (15), the way to the NPC of type
     * 59 (16) and the bag (200); with a privilege rank, the shops by rank (rankShopNames: the rank
     * each needs is the one CommandMenu checks); then loginMenuItems: event guide (900),
     * settings (T40 56), gift code (904), change character (901), keyboard (905), exit (902).
     */
    void openSelfMenu() {
        Vector labels = new Vector();
        Vector codes = new Vector();
        // Rows 0..13 of shopNames: codes 0..11 as they are, then rows 12 and 13 get codes 13 and
        // 14, so code 12 is skipped.
        for (int i = 0; i < 14; i++) {
            labels.addElement(UiStrings.shopNames[i]);
            codes.addElement(i < 12 ? i : i + 1);
        }
        String[] more = { UiStrings.mineTitle, UiStrings.findWayLabel, UiStrings.inventoryShort };
        int[] moreCodes = { 15, 16, 200 };
        for (int i = 0; i < more.length; i++) {
            labels.addElement(more[i]);
            codes.addElement(moreCodes[i]);
        }
        int[] rankCodes = { 1, 0, 2, 201, 206 };
        // The rank shops are listed only when prayerIcon is above 0; the test is made on every
        // pass.
        for (int i = 0; LocalPlayer.getInstance().prayerIcon > 0 && i < rankCodes.length; i++) {
            labels.addElement(UiStrings.rankShopNames[i]);
            codes.addElement(rankCodes[i]);
        }
        // In the same order as the rows 0..5 of loginMenuItems.
        int[] systemCodes = { 900, 903, 904, 901, 905, 902 };
        for (int i = 0; i < systemCodes.length; i++) {
            labels.addElement(UiStrings.loginMenuItems[i]);
            codes.addElement(systemCodes[i]);
        }
        String[] lines = new String[labels.size()];
        int[] codeArray = new int[codes.size()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = (String) labels.elementAt(i);
            // Unboxes the Integer that addElement stored.
            codeArray[i] = (Integer) codes.elementAt(i);
        }
        addChild(new CommandMenu(this, LocalPlayer.getInstance().displayName, lines, codeArray, LocalPlayer.getInstance()));
    }

    // =====================================================================================
    // HUD
    // =====================================================================================

    /**
     * Builds the HUD once: the player and target frame (top left), the map panel with position
     * and timers (top right), the buff row, the quest hint (statusPanel), the quick skill bar
     * (bottom right, {@code player}), the auto-play button, and the menu and chat buttons.
     */
    private void buildHud() {
        // Set first, so refreshShortcuts below sees the HUD as built and does not return early.
        hudBuilt = true;
        // The path search starts once, together with the HUD.
        Pathfinder.startSearch();
        statusBar = new ChainPanel(this, (byte) 0, 4);
        mapInfo = new ChainPanel(this, (byte) 1, 2);
        buffBar = new ChainPanel(this, (byte) 0, 6);
        player = new ChainPanel(this, (byte) 3, 5);
        // Order in chains is the draw order: status, map, buffs and skill bar, with the main menu
        // added later on top.
        chains.addElement(statusBar);
        chains.addElement(mapInfo);
        chains.addElement(buffBar);
        chains.addElement(player);
        // Quest hint panel, 150 by 54 pixels, moved into place by layoutHud.
        statusPanel = new ActionMenu(0, 0, 150, 54, this);
        add(statusPanel);
        // All positions start at 0 here; layoutHud places everything for the scene size.
        menuButton = addButton(0, 0, "", this, EV_MENU, 59);
        chatButton = addButton(0, 0, UiStrings.chatLabel, this, EV_CHAT, 7);
        quickButton = addButton(0, 0, "", this, EV_QUICK_ITEM, 7);
        autoButton = new PlayerEntity(0, 0, 40, 30, "", this, AUTO_BUTTON, 0, AUTO_ICON);
        add(autoButton);
        // Builds the skill buttons and lays them out, then the HUD is laid out as a whole.
        refreshShortcuts();
        layoutHud();
    }

    /** Places the HUD parts for the current scene size. */
    private void layoutHud() {
        // Every part anchored to an edge is moved in by the safe inset.
        int inset = NinjaGame.getInstance().getSafeInset();
        statusBar.left = (short) inset;
        statusBar.top = 0;
        mapInfo.left = (short) (width - inset - 110);
        mapInfo.top = 0;
        mapInfo.width = 110;
        mapInfo.height = 40;
        buffBar.left = (short) inset;
        buffBar.top = 45;
        statusPanel.left = (short) (inset + 2);
        statusPanel.top = 70;
        menuButton.left = (short) (width - inset - 34);
        menuButton.top = 44;
        chatButton.left = (short) (inset + 2);
        chatButton.top = (short) (height - 24);
        quickButton.left = (short) (width - inset - 46);
        quickButton.top = (short) (height - 80);
        autoButton.left = (short) (width - inset - 46);
        autoButton.top = (short) (height - 120);
        // The large setting gives 40-pixel skill buttons, otherwise 30.
        int size = Settings2.getInstance().isLarge() ? 40 : 30;
        for (int i = 0; shortcuts != null && i < shortcuts.length; i++) {
            // Right-aligned: with size 30, inset 0 and width 480, slot 0 sits at 300 and slot 4 at
            // 444, each button plus its 6-pixel gap taking 36.
            shortcuts[i].left = (short) (width - inset - (SKILL_SLOTS - i) * (size + 6));
            // Bottom row, 6 pixels above the bottom edge.
            shortcuts[i].top = (short) (height - size - 6);
            shortcuts[i].width = (short) size;
            shortcuts[i].height = (short) size;
        }
        // The main menu is rebuilt only when the width changes, because its buttons hold absolute
        // positions.
        if (mainMenuWidth != width) {
            buildMainMenu();
        }
    }

    /**
     * The HUD main menu: ChainPanel type 3 draws the mainMenuItems over their icons; its button,
     * under the game menu's, slides it open and shut. Each row that the game holds a screen for
     * gets a button over its icon (Welfare and Privilege have none).
     */
    private void buildMainMenu() {
        // Before a rebuild, the old menu panel and its buttons leave chains and the stage, so they
        // do not stay clickable.
        if (mainMenu != null) {
            chains.removeElement(mainMenu);
            for (int i = 0; i < mainMenu.items.size(); i++) {
                children.removeElement(mainMenu.items.elementAt(i));
            }
        }
        mainMenuWidth = width;
        mainMenu = new ChainPanel(this, (byte) 1, 3);
        // Starts closed; EV_MAIN_MENU toggles it.
        mainMenu.setExpanded(false);
        // The open button sits 26 pixels below the game menu button.
        Button2 open = new Button2(menuButton.left, menuButton.top + 26, 0, 0, "", this, EV_MAIN_MENU, 59);
        add(open);
        // The open button is also a menu item, so a rebuild removes it with the menu.
        mainMenu.add(open);
        // The icon grid starts 104 pixels left of the open button.
        int left = open.left - 104;
        for (int row = 0; row < MAIN_MENU_ICONS.length; row++) {
            // Rows 4 and 7 get no button, so their codes never arrive.
            if (row != 4 && row != 7) {
                // Row r goes in column 3 - r/2 and line r%2: row 0 at left+75 on the top line, row
                // 1 at left+75 one line lower, row 6 at left on the top line.
                mainMenu.add(new Button2(left + 25 * (3 - row / 2), open.top + 25 * (row % 2), 18, 15, "", this, EV_MAIN_ROW + row, MAIN_MENU_ICONS[row]));
            }
        }
        chains.addElement(mainMenu);
    }

    /** A row of the HUD main menu: the menu closes and the row's screen opens. */
    private void openMainMenuRow(int row) throws IOException {
        // The menu closes first in every case, even for rows that do nothing.
        mainMenu.close();
        switch (row) {
            case 0:
                sendSingleInt(EVENTS_WINDOW);
                break;
            case 1:
                sendSingleInt(GOLD_SHOP_WINDOW);
                break;
            case 2:
                // the mailbox's own request (TradeScreen's refresh): its answer opens the mail screen
                Message.createCommand((byte) -50).sendIfConnected();
                break;
            case 3:
                // The market screen; refreshMarket fills its lists when S:-45 or S:10 arrives.
                addChild(new VillageScreen(this));
                break;
            case 5:
                addChild(new RecordsPanel(this));
                break;
            case 6:
                sendSingleInt(BOARD_WINDOW);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the quick skill buttons from dialogQueue (after settings or skills change); the
     * skill bar panel draws their cool-downs.
     */
    public void refreshShortcuts() {
        // the chosen skill (the character sheet's "Choose", T126) is the one on the first quick slot,
        // which a second tap on a monster uses
        LocalPlayer.getInstance().appearance = dialogQueue.isEmpty() ? null : (Unit) dialogQueue.elementAt(0);
        // Before the HUD exists the buttons are not rebuilt; the chosen skill above is set either
        // way.
        if (!hudBuilt) {
            return;
        }
        if (shortcuts != null) {
            for (int i = 0; i < shortcuts.length; i++) {
                // The old buttons leave the stage, so only one set is live.
                removeChild(shortcuts[i]);
            }
        }
        shortcuts = new PlayerEntity[SKILL_SLOTS];
        Vector buttons = new Vector();
        for (int i = 0; i < SKILL_SLOTS; i++) {
            Unit unit = i < dialogQueue.size() ? (Unit) dialogQueue.elementAt(i) : null;
            // The icon comes from the skill type's damage field, or the empty-slot icon when the
            // slot is empty.
            int icon = unit != null ? unit.getType().damage : EMPTY_SLOT_ICON;
            shortcuts[i] = new PlayerEntity(0, 0, 30, 30, "", this, EV_SKILL + i, 0, icon);
            // Empty slots are locked.
            shortcuts[i].locked = unit == null;
            add(shortcuts[i]);
            buttons.addElement(shortcuts[i]);
        }
        player.waiting = buttons;
        // Laid out again, since the new buttons start at 0, 0.
        layoutHud();
    }

    /**
     * Puts an item type on the quick item button: a tap on the button then uses the first item of
     * that type in the bag.
     */
    public void selectShortcut(int itemType) {
        // Replaces any item type chosen before.
        quickItemType = itemType;
        showMessage(UiStrings.shortcutSetMessage, -1);
    }

    /** Two-argument events posted to the scene: none are used by the world. */
    public void notifyEvent(int code, Object data) {
    }

    /** The events of the HUD buttons and of the dialogs GameScreen2 opens. */
    public void onMessage(int code, Object data, Widget source) {
        try {
            // The range tests come before the switch: 3100..3104 are skill slots and 3200..3207
            // main menu rows.
            if (code >= EV_SKILL && code < EV_SKILL + SKILL_SLOTS) {
                useSkill(code - EV_SKILL);
                return;
            }
            if (code >= EV_MAIN_ROW && code < EV_MAIN_ROW + MAIN_MENU_ICONS.length) {
                openMainMenuRow(code - EV_MAIN_ROW);
                return;
            }
            switch (code) {
                case EV_MENU:
                    openMainMenu();
                    break;
                case EV_MAIN_MENU:
                    // isSliding decides the direction of the toggle.
                    if (mainMenu.isSliding()) {
                        mainMenu.close();
                    } else {
                        mainMenu.open();
                    }
                    break;
                case EV_CHAT:
                    // Opens on the private tab when a private partner is selected, else on the map
                    // tab.
                    addChild(new MenuPanel(this, MenuPanel.selectedName != null ? 1 : 0));
                    break;
                case AUTO_BUTTON:
                    // Toggles auto-play on and off.
                    OptionsScreen2.getInstance().setActive(!OptionsScreen2.getInstance().isActive());
                    break;
                case EV_QUICK_ITEM:
                    useQuickItem();
                    break;
                case EV_TRADE_ACCEPT:
                case EV_TRADE_DECLINE:
                    answerPrompt(TRADE_ANSWER, code == EV_TRADE_ACCEPT);
                    break;
                case EV_FRIEND_ACCEPT:
                case EV_FRIEND_DECLINE:
                    answerPrompt(FRIEND_ANSWER, code == EV_FRIEND_ACCEPT);
                    break;
                case EV_PARTY_ACCEPT:
                case EV_PARTY_DECLINE:
                    answerPrompt(PARTY_ANSWER, code == EV_PARTY_ACCEPT);
                    break;
                case EV_DUEL_ACCEPT:
                case EV_DUEL_DECLINE:
                    answerPrompt(DUEL_ANSWER, code == EV_DUEL_ACCEPT);
                    break;
                case QUEST_NOTICE:
                    sendSingleInt(72);
                    break;
                case 2991:
                    // the exit question of the own menu's exit row (CommandMenu code 902) confirmed
                    NinjaGame.getInstance().exitApp();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    /** The in-world side menu; its rows are systemMenuItems picked by MenuScreen2's action codes. */
    private void openMainMenu() {
        // Indexes into systemMenuItems, in the order the menu shows them; MenuScreen2 acts on
        // these same codes.
        short[] codes = { 7, 8, 9, 10, 12, 11, 2, 0, 13 };
        String[] labels = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            labels[i] = UiStrings.systemMenuItems[codes[i]];
        }
        addChild(new MenuScreen2(this, new StringTable(0, codes, labels), 1));
    }

    private void useQuickItem() {
        Skill[] bag = LocalPlayer.getInstance().inventory;
        // The first bag slot holding the chosen type is used; when none does, a warning shows.
        for (int i = 0; bag != null && i < bag.length; i++) {
            if (bag[i] != null && bag[i].itemId == quickItemType) {
                sendItemDrop(bag[i]);
                return;
            }
        }
        showMessage(UiStrings.noItemMessage, -65536);
    }

    // =====================================================================================
    // Chat, notices, prompts and NPC dialogs (D2/D3/D6, H5)
    // =====================================================================================

    /**
     * Text typed into a chat field (the HUD chat panel, a private-chat window or the desktop
     * field): a private chat page sends to its partner, the chat panel to its channel.
     */
    public void processChatInput(Activity2 field) {
        String text = field.getText();
        // Blank or whitespace-only text is ignored, and the field keeps it.
        if (text == null || text.trim().length() == 0) {
            return;
        }
        field.setText("");
        // Channel precedence: a MenuPanel's own tab, then another list screen's chat channel, then
        // the private chat window, otherwise the chat panel's current channel.
        int channel = MenuPanel.currentChannel;
        String to = "";
        if (field.owner instanceof MenuPanel) {
            channel = ((MenuPanel) field.owner).channel;
        } else if (field.owner instanceof BaseScreen && !field.owner.equals(chatPanel)) {
            channel = ((BaseScreen) field.owner).chatChannel;
        } else if (field.owner != null && (field.owner.equals(chatPanel) || field.owner instanceof DefaultPanel)) {
            channel = CHANNEL_PRIVATE;
        }
        if (channel == CHANNEL_PRIVATE) {
            // A private line needs a receiver; without one a warning shows and nothing is sent.
            if (MenuPanel.selectedName == null) {
                showMessage(UiStrings.noReceiverMessage, -65536);
                return;
            }
            to = MenuPanel.selectedName;
        }
        sendChatLine(channel, to, text);
        // Only private lines are echoed into the chat log here.
        if (channel == CHANNEL_PRIVATE) {
            MenuPanel.addMenuItem(CHANNEL_PRIVATE, LocalPlayer.getInstance().displayName, text);
        }
    }

    /** Text from the native text input (ActivityListener) for a field the world owns. */
    public void handleInput(Activity2 field) {
        if (field.submitOnEnter) {
            processChatInput(field);
        }
    }

    /** T24 {u8 channel, str to ("" unless private), str text}: one chat line. */
    private void sendChatLine(int channel, String to, String text) {
        try {
            Message m = new Message((byte) 24);
            m.writeByte(channel);
            m.writeString(to);
            // to is empty on every channel but the private one.
            m.writeString(text);
            m.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /**
     * Opens a private conversation with a player in {@code panel} (a chat window, or the chat
     * page of a list panel); typed lines go to that player.
     */
    public void startPrivateChat(String name, WidgetGroup panel) {
        MenuPanel.selectedName = name;
        if (!privateChats.contains(name)) {
            privateChats.addElement(name);
        }
        chatPanel = panel;
        // The panel is added only when it is not already on the stack.
        if (panel != null && !sceneStack.contains(panel)) {
            addChild(panel);
        }
    }

    /** Opens the chat panel on the private channel, addressed to {@code name}. */
    public void sendChatMessage(String name) {
        MenuPanel.selectedName = name;
        addChild(new MenuPanel(this, CHANNEL_PRIVATE));
    }

    /** Opens the chat panel on the map channel with the player's name put in front of the text. */
    public void sendChat(String name) {
        MenuPanel panel = new MenuPanel(this, CHANNEL_MAP);
        // Prefills the input with the name and a colon, as a reply to that player.
        panel.input.setText(name + ": ");
        addChild(panel);
    }

    /** Blocks a player: their chat lines are dropped from now on. */
    public void sendNameCommand(String name) {
        // Blocking is local only: no message goes to the server, and resetGame leaves the list as
        // it is.
        if (!blocked.contains(name)) {
            blocked.addElement(name);
        }
        showMessage(name + " " + UiStrings.blockedMessage, -1);
    }

    /** Walks after a player until the player taps elsewhere or they leave the map. */
    public void sendNameRequest(String name) {
        followName = name;
    }

    private void followTick() {
        if (followName == null) {
            return;
        }
        LocalPlayer other = findPlayerByName(followName);
        // A followed player who is no longer on the map ends the following.
        if (other == null) {
            followName = null;
            return;
        }
        LocalPlayer me = LocalPlayer.getInstance();
        // A new walk starts only when the player is not already walking, so each walk finishes
        // before the target is updated.
        if (Util.distance(me.left, me.top, other.left, other.top) > FOLLOW_DISTANCE && me.walkTarget == null) {
            me.tryMoveTo(other.left, other.top, me.kind);
        }
    }

    /** S:21 {u8 channel, str sender, str text}: a chat line of a channel. */
    public void receiveChat(Message msg) throws IOException {
        int channel = msg.readUnsignedByte();
        String sender = msg.readString();
        String text = msg.readString();
        // Blocked senders are dropped before the chat log and the speech line.
        if (blocked.contains(sender)) {
            return;
        }
        MenuPanel.addMenuItem(channel, sender, text);
        // Only the map channel also shows as a speech line.
        if (channel == CHANNEL_MAP) {
            showSpeech(sender + ": " + text, -1);
        }
    }

    /** S:22 {str text}: a system line in the chat. */
    public void handleChatLine(Message msg) throws IOException {
        MenuPanel.addMenuItem(CHANNEL_SYSTEM, UiStrings.noticeLabel, msg.readString());
    }

    /** S:-59 {str sender, str text}: a private message. */
    public void handleChatMessage(Message msg) throws IOException {
        String sender = msg.readString();
        String text = msg.readString();
        if (blocked.contains(sender)) {
            return;
        }
        if (!privateChats.contains(sender)) {
            privateChats.addElement(sender);
        }
        MenuPanel.addMenuItem(CHANNEL_PRIVATE, sender, text);
        // The first private sender becomes the reply target when none is chosen.
        if (MenuPanel.selectedName == null) {
            MenuPanel.selectedName = sender;
        }
        showSpeech(sender + ": " + text, 0xffff88ff);
    }

    /** S:27 {str text}: an announcement to everyone. */
    public void handleServerNotice(Message msg) throws IOException {
        String text = msg.readString();
        MenuPanel.addMenuItem(CHANNEL_NOTICE, UiStrings.noticeLabel, text);
        showNotice(text, 0xfffff600);
    }

    /** S:23 {str text}: a warning line (red banner). */
    public void handleLogWarn(Message msg) throws IOException {
        showMessage(msg.readString(), -65536);
    }

    /** S:24 {str text}: an information line (white banner). */
    public void handleLogInfo(Message msg) throws IOException {
        showMessage(msg.readString(), -1);
    }

    /** S:25 {str text}: a line in the system channel and the hint banner. */
    public void handleLogMessage(Message msg) throws IOException {
        String text = msg.readString();
        MenuPanel.addMenuItem(CHANNEL_SYSTEM, UiStrings.noticeLabel, text);
        showNotice(text, -1);
    }

    /** S:26 {str text}: a line in the system channel only. */
    public void handleLogDebug(Message msg) throws IOException {
        MenuPanel.addMenuItem(CHANNEL_SYSTEM, UiStrings.noticeLabel, msg.readString());
    }

    /** S:28 {str name, str text}: a system line about a player. */
    public void handleLogWithPlayer(Message msg) throws IOException {
        String name = msg.readString();
        String text = msg.readString();
        MenuPanel.addMenuItem(CHANNEL_SYSTEM, name, text);
        showMessage(name + " " + text, -1);
    }

    /** S:-81 {str text}: a line of the combat/event log (system channel). */
    public void handleLog(Message msg) throws IOException {
        MenuPanel.addMenuItem(CHANNEL_SYSTEM, UiStrings.noticeLabel, msg.readString());
    }

    /** S:79 {u8 n, n x (str sender, str text)}: earlier private messages, oldest first. */
    public void readLog(Message msg) throws IOException {
        int count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            String sender = msg.readString();
            MenuPanel.addMenuItem(CHANNEL_PRIVATE, sender, msg.readString());
        }
    }

    /** True when the name is on the friend list. */
    public boolean hasLog(String name) {
        for (int i = 0; i < friendList.size(); i++) {
            if (((SortableItem) friendList.elementAt(i)).label.equals(name)) {
                return true;
            }
        }
        return false;
    }

    // ---- prompts ----

    /** S:41 {str name}: a player asks to trade. */
    public void handleTradePrompt(Message msg) throws IOException {
        openPrompt(TRADE_ANSWER, msg.readString(), UiStrings.tradeQuestion, EV_TRADE_ACCEPT, EV_TRADE_DECLINE);
    }

    /** S:-93 {str name}: a player asks to become a friend (answer T79 accept / T76 refuse). */
    public void handleFriendPrompt(Message msg) throws IOException {
        openPrompt(FRIEND_ANSWER, msg.readString(), UiStrings.sentFriendInvitationMessage, EV_FRIEND_ACCEPT, EV_FRIEND_DECLINE);
    }

    /** S:19 {str name}: a player challenges to a duel. */
    public void handleChallenge(Message msg) throws IOException {
        openPrompt(DUEL_ANSWER, msg.readString(), UiStrings.duelQuestion, EV_DUEL_ACCEPT, EV_DUEL_DECLINE);
    }

    /** S:-123/-105 {str name, str text}: a player invites to the party, with the server's text. */
    public void handleRequestPrompt(Message msg) throws IOException {
        String name = msg.readString();
        promptNames[PARTY_ANSWER] = name;
        showTitledChoice(msg.readString(), name, EV_PARTY_ACCEPT, EV_PARTY_DECLINE, this);
    }

    private void openPrompt(int kind, String name, String text, int accept, int decline) {
        // A new prompt of the same kind overwrites the earlier name, so only the latest asker can
        // be answered.
        promptNames[kind] = name;
        showTitledChoice(name + " " + text, name, accept, decline, this);
    }

    /**
     * T58 {u8 kind (0 party, 1 trade, 3 duel), str name, bool accept}; a friend request is
     * answered with the friend list's own messages, T79 {name} (accept) or T76 {name} (refuse).
     */
    private void answerPrompt(int kind, boolean accept) {
        String name = promptNames[kind];
        if (name == null) {
            return;
        }
        // Cleared before sending, so a second tap sends nothing.
        promptNames[kind] = null;
        try {
            Message m;
            if (kind == FRIEND_ANSWER) {
                // A friend answer uses its own message types, with neither a kind nor a boolean.
                m = new Message((byte) (accept ? 79 : 76));
                m.writeString(name);
            } else {
                m = new Message((byte) 58);
                m.writeByte(kind);
                m.writeString(name);
                m.writeBoolean(accept);
            }
            m.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /**
     * S:32 {str text, u8 inputMode, u8 answer}: the server asks for a text or a number; the box
     * answers with T-93 {str} (answer 0), T-92 {i32} (1) or -123/-92 {str} (2).
     */
    public void handleNamePrompt(Message msg) throws IOException {
        String text = msg.readString();
        int inputMode = msg.readUnsignedByte();
        int answer = msg.readUnsignedByte();
        // 100 + answer tells MessageBox the reply form: 100, 101 or 102.
        addChild(new MessageBox(this, text, inputMode, 100 + answer));
    }

    /** S:86 {str text}: a warning that must be confirmed (a one-button alert). */
    public void handleWarningPrompt(Message msg) throws IOException {
        showAlert(msg.readString(), (byte) 0);
    }

    /** S:12 {str text}: a notice that stays until confirmed (answer T-89). */
    public void handleHelpText(Message msg) throws IOException {
        bannerText = msg.readString();
        addChild(new NoticeDialog(bannerText, this));
    }

    /** S:-32 {str title, str text}: a message window with a title. */
    public void openMessageWindow(Message msg) throws IOException {
        String title = msg.readString();
        String text = msg.readString();
        CountdownDialog dialog = openDialog(text);
        // The title is set after the dialog is made.
        dialog.title = title;
    }

    /** S:-123/-43: closes every open dialog and panel over the world. */
    public void closeDialogs() {
        clearStack();
        // Top-down removal of every scene except the world itself.
        for (int i = sceneStack.size() - 1; i >= 0; i--) {
            if (sceneStack.elementAt(i) != this) {
                sceneStack.removeElementAt(i);
            }
        }
        refreshCurrent();
        dialogScreen = null;
        activeDialog = null;
    }

    /** Closes the payment dialog once the platform reports it dismissed or paid (ResultCallback). */
    public void closeDialog() {
        // Removes the payment wait dialog when one is recorded, then the current panel.
        if (activeDialog != null) {
            sceneStack.removeElement(activeDialog);
            activeDialog = null;
            refreshCurrent();
        }
        removeCurrentPanel();
    }

    // ---- NPC dialogs ----

    /** T6 {i16 npcType}: talk to an NPC; the server answers with a dialog or a menu. */
    private void talkTo(int npcType) {
        try {
            Message m = new Message((byte) 6);
            m.writeShort(npcType);
            m.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /** Selects an NPC of the map as the target and talks to it. */
    public void selectNpc(Npc npc) {
        currentTarget = npc;
        LocalPlayer me = LocalPlayer.getInstance();
        me.tryMoveTo(npc.left, npc.top, me.kind);
        talkTo(npc.typeId);
    }

    /**
     * Goes to the NPC of this type: selects it when it is on the map, otherwise sets a trip to it
     * (the tick asks the server for its map).
     */
    public void selectEntry(int npcType) {
        Npc npc = findNpc(npcType);
        if (npc != null) {
            selectNpc(npc);
        } else {
            // A trip to the NPC type with its map -1 (still to be asked) and no point.
            addChild(new Placement(npcType, -1, -1, -1, 0, 0));
        }
    }

    /**
     * S:-8 {i16 npcType (-1 the player), u8 n, n x str page, i8 endMode}: an NPC talks; the pages
     * type out in a DialogScreen (endMode as DialogScreen takes it).
     */
    public void openDialogPanel(Message msg) throws IOException {
        int npcType = msg.readShort();
        Vector lines = new Vector();
        int pages = msg.readUnsignedByte();
        for (int i = 0; i < pages; i++) {
            // Each page carries its speaker's portrait: the NPC type, or the player when the type
            // is -1.
            lines.addElement(makePage(npcType, msg.readString()));
        }
        int endMode = msg.readByte();
        dialogScreen = new DialogScreen(this, lines, endMode);
        dialogLines = lines;
        addChild(dialogScreen);
    }

    private TextBlock makePage(int npcType, String text) {
        if (npcType >= 0) {
            // A throwaway NPC of the type supplies the first pose of its definition as the
            // portrait.
            return new TextBlock(new Npc((byte) 0, npcType, 0, 0).getDef().poses[0], text, (byte) 0);
        }
        // A negative type means the player speaks, drawn with the player's equipment look.
        return new TextBlock(LocalPlayer.getInstance().buildEquipActions(), text, (byte) 1);
    }

    /** S:63 {i16 npcType, str text}: one more page for the dialog that is open. */
    public void forwardToDialog(Message msg) throws IOException {
        int npcType = msg.readShort();
        String text = msg.readString();
        // Pages are added to the open dialog only while it is still on the stack; otherwise a new
        // dialog starts with end mode -3.
        if (dialogScreen != null && sceneStack.contains(dialogScreen)) {
            dialogLines.addElement(makePage(npcType, text));
        } else {
            Vector lines = new Vector();
            lines.addElement(makePage(npcType, text));
            dialogLines = lines;
            dialogScreen = new DialogScreen(this, lines, -3);
            addChild(dialogScreen);
        }
    }

    /** S:-123/-73 {u8 n, n x (i16 npcType, str text)}: several pages for the open dialog. */
    public void forwardDialogBuffer(Message msg) throws IOException {
        int count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            // Each entry has the S:63 layout, so that handler reads it.
            forwardToDialog(msg);
        }
    }

    /**
     * S:54 {str title, u8 n, n x str}: a choice; the menu answers T5 {u8 pick} (CommandMenu's
     * -2 form).
     */
    public void handleChoice(Message msg) throws IOException {
        String title = msg.readString();
        String[] lines = new String[msg.readUnsignedByte()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = msg.readString();
        }
        addChild(new CommandMenu(this, title, lines, -2));
    }

    /**
     * S:-11 {i32 commandId, str title, u8 n, n x str}: an NPC's menu; a pick answers T53 {i32
     * commandId, [u8 sub], u8 pick} (or T-25 for command 30000), as CommandMenu sends it.
     */
    public void setMenuOption(Message msg) throws IOException {
        int commandId = msg.readInt();
        String title = msg.readString();
        String[] lines = new String[msg.readUnsignedByte()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = msg.readString();
        }
        addChild(new CommandMenu(this, title, lines, commandId));
    }

    /** The player's level, sent with command 30000 picks. */
    public int getPlayerLevel() {
        return LocalPlayer.getInstance().getExperienceLevel();
    }

    /** The quest template of the current quest, or null when all are done. */
    public LocationInfo getCurrentLevel() {
        LocationInfo[] quests = GameCore.getInstance().monsterRecords;
        // A quest index out of range, including one past the end when all quests are done, gives
        // null.
        if (quests == null || actionType < 0 || actionType >= quests.length) {
            return null;
        }
        return quests[actionType];
    }

    /** The current step of the current quest, or null before it is taken or once all steps are done. */
    public ItemInfo getCurrentEvent() {
        LocationInfo quest = getCurrentLevel();
        if (quest == null || actionStage < 0 || actionStage >= quest.items.size()) {
            return null;
        }
        return (ItemInfo) quest.items.elementAt(actionStage);
    }

    // =====================================================================================
    // Quest and tasks (E3)
    // =====================================================================================

    /** S:78 {i16 quest, i8 step, i16 count}: the quest the player follows and its progress. */
    public void updateQuest(Message msg) throws IOException {
        int quest = msg.readShort();
        int step = msg.readByte();
        int count = msg.readShort();
        // Computed before the fields are overwritten.
        boolean stepDone = quest != actionType || step != actionStage;
        actionType = quest;
        actionStage = step;
        cursorY = count;
        actionReady = stepDone;
        if (statusPanel != null) {
            statusPanel.refresh();
        }
    }

    /**
     * S:2 {u8 kind (0 status, 1 timer, 2 level, 3 cost, 4 special), bool active, [str label,
     * u8 type, i16 itemIndex, i16 unitIndex, i8 variant, i16 requiredLevel, i16 x, i16 y,
     * i16 needed, i16 reached, bool finished]}: one of the side tasks the quest hint shows.
     */
    public void readTaskStatus(Message msg) throws IOException {
        int kind = msg.readUnsignedByte();
        TaskState task = null;
        // An inactive task carries no body, and its slot becomes null.
        if (msg.readBoolean()) {
            task = new TaskState();
            task.special = kind == 4;
            task.label = msg.readString();
            task.type = msg.readUnsignedByte();
            task.itemIndex = msg.readShort();
            task.unitIndex = msg.readShort();
            task.variant = msg.readByte();
            task.requiredLevel = msg.readShort();
            task.x = msg.readShort();
            task.cursorX = msg.readShort();
            // needed and reached swap roles: a special task with needed 10 and reached 3 gets
            // count 3 and required 10, while another task gets count 10 and slot 3.
            int needed = msg.readShort();
            int reached = msg.readShort();
            task.finished = msg.readBoolean();
            // The quest hint reads a special task's progress from count and its goal from
            // getItem(); the other tasks show slot (reached) of count (needed).
            if (task.special) {
                task.count = reached;
                task.required = needed;
            } else {
                task.count = needed;
                task.slot = reached;
            }
        }
        // Kinds above 4 are read and then dropped.
        switch (kind) {
            case 0:
                statusTask = task;
                break;
            case 1:
                timerTask = task;
                break;
            case 2:
                levelTask = task;
                break;
            case 3:
                costTask = task;
                break;
            case 4:
                specialTask = task;
                break;
            default:
                break;
        }
        if (statusPanel != null) {
            statusPanel.refresh();
        }
    }

    /**
     * S:-123/-61 {u16 x textRecords.length (today's count of each daily mission)}: opens the
     * mission screen (ItemListScreen reads the counts).
     */
    public void handleTaskInfo(Message msg) {
        addChild(new ItemListScreen(this, msg));
    }

    /**
     * A trip's NPC found on this map: the trip's map (posY) becomes this map. (ActionMenu does the
     * same test with findEntryById before it travels.)
     */
    public void setSelectedPlayer(Placement place) {
        // posY becomes the current map only when the NPC is here; otherwise it is unchanged.
        if (findEntryById(place.originX) != null) {
            place.posY = spellcaster;
        }
    }

    /**
     * The map of the trip's NPC (originX) is not known: asks the server, T25 {i16 npc}; its
     * answer S:98 gives the map, and the trip goes on from there.
     */
    public void chooseSpell(Placement place) {
        // Becomes the pending trip, so handleTownSelect can match the answer by its NPC type.
        pendingAction = place;
        try {
            Message m = new Message((byte) 25);
            m.writeShort(place.originX);
            m.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /** The NPC of this type on the current map (the map {@code spellcaster} names), or null. */
    public Npc findEntryById(int npcType) {
        // Only the current map's NPCs are kept, so findNpc already covers this map alone.
        return findNpc(npcType);
    }

    /** S:98 {i16 npc, i16 mapId}: the map an NPC stands on (answer to T25); the trip goes there. */
    public void handleTownSelect(Message msg) throws IOException {
        int npc = msg.readShort();
        int map = msg.readShort();
        // An answer for another NPC, or one arriving with no trip, is ignored.
        if (pendingAction != null && pendingAction.originX == npc) {
            pendingAction.posY = map;
        }
    }

    /**
     * Travels to a place (quest hint, schedule, mission). A Placement names the NPC to reach
     * (originX, -1 none), the map (posY: -1 not known yet, -2 no trip) and a point on it
     * (width, height; 0, 0 none). On this map the player walks there; on another the server is
     * asked to move the player, T27 {i16 mapId}, and the trip goes on after the map change.
     */
    public void addChild(Placement place) {
        // A trip replaces any pending one and is tried at once, then again on every tick.
        if (place == null || place.posY == -2) {
            return;
        }
        pendingAction = place;
        travelTick();
    }

    private void travelTick() {
        Placement place = pendingAction;
        if (place == null) {
            return;
        }
        LocalPlayer me = LocalPlayer.getInstance();
        // Unknown map: when the NPC is here, the map is this one; otherwise the server is asked. A
        // trip with an unknown map and no NPC just waits.
        if (place.posY < 0) {
            if (place.originX >= 0 && findNpc(place.originX) != null) {
                place.posY = cityIndex;
            } else if (place.originX >= 0 && Util.now() - lastTravelRequest > TRAVEL_RETRY_MS) {
                // This request shares its throttle with T27 below, one of either per
                // TRAVEL_RETRY_MS.
                lastTravelRequest = Util.now();
                chooseSpell(place);
                return;
            } else {
                return;
            }
        }
        // On another map T27 asks for the move, throttled the same way, and the trip stays pending
        // until cityIndex equals its map.
        if (place.posY != cityIndex) {
            if (Util.now() - lastTravelRequest > TRAVEL_RETRY_MS) {
                lastTravelRequest = Util.now();
                try {
                    Message m = new Message((byte) 27);
                    m.writeShort(place.posY);
                    m.send();
                } catch (Exception e) {
                    Util.logError();
                }
            }
            return;
        }
        // On the trip's map the trip ends: walk to its NPC when it is present, else to its point,
        // where 0, 0 means no point.
        pendingAction = null;
        Npc npc = place.originX >= 0 ? findNpc(place.originX) : null;
        if (npc != null) {
            selectNpc(npc);
        } else if (place.width != 0 || place.height != 0) {
            me.tryMoveTo(place.width, place.height, me.kind);
        }
    }

    // =====================================================================================
    // Items and the character sheet (E1/E2/E4)
    // =====================================================================================

    /** An item in a container slot: {u8 container, i16 slot, item (Skill.readFrom; id -1 = empty)}. */
    private void readSlot(Message msg) throws IOException {
        int container = msg.readUnsignedByte();
        int slot = msg.readShort();
        setSlot(container, slot, readItem(msg));
    }

    private static Skill readItem(Message msg) throws IOException {
        Skill item = new Skill();
        item.readFrom(msg);
        // A negative item id marks an empty slot, which becomes null.
        return item.itemId < 0 ? null : item;
    }

    private void setSlot(int container, int slot, Skill item) {
        Skill[] items = LocalPlayer.getInstance().getItemArray(container);
        // An unknown container or an out-of-range slot is ignored without a message.
        if (items == null || slot < 0 || slot >= items.length) {
            return;
        }
        if (item != null) {
            // Stamps the item with where it lives; the item sends T22 and T23 read these stamps
            // back.
            item.slotIndex = slot;
            item.slotGroup = container;
        }
        items[slot] = item;
    }

    private Skill getSlot(int container, int slot) {
        Skill[] items = LocalPlayer.getInstance().getItemArray(container);
        return items == null || slot < 0 || slot >= items.length ? null : items[slot];
    }

    /** Reloads the open item screens after a change of the player's items. */
    private void refreshItemScreens() {
        for (int i = 0; i < sceneStack.size(); i++) {
            Object scene = sceneStack.elementAt(i);
            // Only TradeScreen2 scenes are told to reload here.
            if (scene instanceof TradeScreen2) {
                ((TradeScreen2) scene).reloadItems();
            }
        }
    }

    /** S:121 {u8 container, i16 size, size x item}: a whole item container. */
    public void readInventory(Message msg) throws IOException {
        int container = msg.readUnsignedByte();
        // The container's array is replaced by one of the sent size, and each item learns its
        // slot.
        Skill[] items = new Skill[msg.readShort()];
        for (int i = 0; i < items.length; i++) {
            items[i] = readItem(msg);
            if (items[i] != null) {
                items[i].slotIndex = i;
                items[i].slotGroup = container;
            }
        }
        LocalPlayer.getInstance().setItemArray(container, items);
        refreshItemScreens();
    }

    /**
     * S:45 {u8 screen, [u8 tier]}: an NPC's item service opens its screen over the world (the
     * answer to the pick in the NPC's menu, T53): 0 the forge (ForgeScreen, upgrades T107), 1 the
     * enhancement forge at the player's tier (ForgeDialog, T-46; its tier raised, -123/-69, comes
     * back the same way to the open one), 2 the hand-in of what the quest asks for
     * (StorageWindow, T10).
     */
    public void handleInventoryUpdate2(Message msg) throws IOException {
        int screen = msg.readUnsignedByte();
        // current is the top scene; screen 1 sent while an enhancement forge is on top only
        // changes that forge's tier instead of opening another.
        WidgetGroup current = getCurrent();
        if (screen == 0) {
            addChild(new ForgeScreen(this));
        } else if (screen == 1 && current instanceof ForgeDialog) {
            ((ForgeDialog) current).tier = msg.readUnsignedByte();
        } else if (screen == 1) {
            addChild(new ForgeDialog(this, msg.readUnsignedByte()));
        } else if (screen == 2) {
            addChild(new StorageWindow(this));
        }
    }

    /** S:109 {u8 container, i16 slot, item}: one slot changed after an item action. */
    public void readSlotUpdate(Message msg) throws IOException {
        readSlot(msg);
        refreshItemScreens();
    }

    /** S:-123/-56 {u8 container, i16 slot, item}: a slot changed by a building or service screen. */
    public void handleUpdateSlot(Message msg) throws IOException {
        readSlot(msg);
        refreshItemScreens();
    }

    /** S:50 {u8 container, i16 slot, item}: an item was gained; a line tells its name. */
    public void handleItemAdd(Message msg) throws IOException {
        int container = msg.readUnsignedByte();
        int slot = msg.readShort();
        Skill item = readItem(msg);
        setSlot(container, slot, item);
        if (item != null && item.getTemplate() != null) {
            showMessage(UiStrings.receivedLabel + " " + item.getTemplate().name, -1);
        }
        refreshItemScreens();
    }

    /**
     * S:-52 {u8 container, u8 n, n x (i16 slot, item)}: several slots of a container at once.
     */
    public void readSlotArray(Message msg) throws IOException {
        int container = msg.readUnsignedByte();
        int count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            int slot = msg.readShort();
            setSlot(container, slot, readItem(msg));
        }
        refreshItemScreens();
    }

    /** S:110 {i16 slot}: a bag slot emptied. */
    public void clearMainSlot(Message msg) throws IOException {
        setSlot(BAG, msg.readShort(), null);
        refreshItemScreens();
    }

    /**
     * S:119 {u8 container, i16 slot}: a slot emptied; an open hand-in window (StorageWindow, T10)
     * no longer holds the bag item of that slot: it was handed in.
     */
    public void clearItemSlot(Message msg) throws IOException {
        int container = msg.readUnsignedByte();
        int slot = msg.readShort();
        setSlot(container, slot, null);
        WidgetGroup current = getCurrent();
        // Only a bag slot matters to an open hand-in window, matched by the slot index its held
        // copies remember.
        if (container == BAG && current instanceof StorageWindow) {
            Skill[] held = ((StorageWindow) current).slots;
            for (int i = 0; i < held.length; i++) {
                if (held[i] != null && held[i].slotIndex == slot) {
                    held[i] = null;
                }
            }
        }
        refreshItemScreens();
    }

    /** S:89 {u8 container, i16 slot}: a slot emptied (an item used up). */
    public void clearSlot(Message msg) throws IOException {
        // The layout equals S:119's, so both are handled alike.
        clearItemSlot(msg);
    }

    /** S:-58 {u8 container}: a whole container emptied. */
    public void handleClearItemSlot(Message msg) throws IOException {
        Skill[] items = LocalPlayer.getInstance().getItemArray(msg.readUnsignedByte());
        for (int i = 0; items != null && i < items.length; i++) {
            items[i] = null;
        }
        refreshItemScreens();
    }

    /** S:-57 {i16 typeId}: every bag item of this type removed (a quest item handed in). */
    public void handleClearItem(Message msg) throws IOException {
        int type = msg.readShort();
        Skill[] items = LocalPlayer.getInstance().inventory;
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] != null && items[i].itemId == type) {
                items[i] = null;
            }
        }
        refreshItemScreens();
    }

    /** S:-16 {u8 container, i16 typeId}: every item of a type removed from a container. */
    public void clearSlotByType(Message msg) throws IOException {
        Skill[] items = LocalPlayer.getInstance().getItemArray(msg.readUnsignedByte());
        int type = msg.readShort();
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] != null && items[i].itemId == type) {
                items[i] = null;
            }
        }
        refreshItemScreens();
    }

    /** S:-29 {u8 container, u8 n, n x i16 slot}: several slots emptied. */
    public void handleClearSlots(Message msg) throws IOException {
        int container = msg.readUnsignedByte();
        int count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            int slot = msg.readShort();
            setSlot(container, slot, null);
            // an item handed in from InventoryPanel4 (its T-20/T-34/T-39) is gone: its slot
            // there is emptied too, so that closing the panel puts nothing back in the bag
            for (int k = 0; k < sceneStack.size(); k++) {
                if (sceneStack.elementAt(k) instanceof app.screen.InventoryPanel4) {
                    Skill[] held = ((app.screen.InventoryPanel4) sceneStack.elementAt(k)).slots;
                    for (int j = 0; j < held.length; j++) {
                        // A match needs both the container and the slot.
                        if (held[j] != null && held[j].slotGroup == container && held[j].slotIndex == slot) {
                            held[j] = null;
                        }
                    }
                }
            }
        }
        refreshItemScreens();
    }

    /** S:-4 {i16 index}: a quick-bar item slot emptied. */
    public void handleClearSlot(Message msg) throws IOException {
        setSlot(QUICK, msg.readShort(), null);
        refreshItemScreens();
    }

    /** S:111 {u8 fromContainer, i16 fromSlot, u8 toContainer, i16 toSlot}: an item moved (worn, taken off, stored). */
    public void addTransfer(Message msg) throws IOException {
        int fromContainer = msg.readUnsignedByte();
        int fromSlot = msg.readShort();
        int toContainer = msg.readUnsignedByte();
        int toSlot = msg.readShort();
        // Both slots are read before either is written, so moving A onto a slot holding B leaves B
        // where A was, with nothing lost.
        Skill moving = getSlot(fromContainer, fromSlot);
        Skill there = getSlot(toContainer, toSlot);
        // setSlot restamps slotGroup and slotIndex for each moved item.
        setSlot(toContainer, toSlot, moving);
        setSlot(fromContainer, fromSlot, there);
        refreshItemScreens();
    }

    /** S:112 {u8 container, i16 a, i16 b}: two slots swapped. */
    public void handleReplaceSlots(Message msg) throws IOException {
        int container = msg.readUnsignedByte();
        int a = msg.readShort();
        int b = msg.readShort();
        // Kept aside first, so the swap does not copy one item into both slots.
        Skill first = getSlot(container, a);
        setSlot(container, a, getSlot(container, b));
        setSlot(container, b, first);
        refreshItemScreens();
    }

    /** S:113 {u8 container, i16 from, i16 to}: an item moved to an empty slot. */
    public void handleMoveSlot(Message msg) throws IOException {
        int container = msg.readUnsignedByte();
        int from = msg.readShort();
        int to = msg.readShort();
        // Copy to the target, then clear the source; in the other order the item would be lost.
        setSlot(container, to, getSlot(container, from));
        setSlot(container, from, null);
        refreshItemScreens();
    }

    /** S:114 {u8 container, i16 from, i16 to, i32 amount}: one stack merged into another. */
    public void mergeStackedItem(Message msg) throws IOException {
        int container = msg.readUnsignedByte();
        int from = msg.readShort();
        int to = msg.readShort();
        int amount = msg.readInt();
        Skill target = getSlot(container, to);
        if (target != null) {
            // amount is the merged stack's total, set rather than added.
            target.setMultiplier(amount);
        }
        setSlot(container, from, null);
        refreshItemScreens();
    }

    /** S:116 {u8 container, i16 slot, i32 amount}: a stack's size changed. */
    public void moveItemSlot(Message msg) throws IOException {
        int container = msg.readUnsignedByte();
        int slot = msg.readShort();
        int amount = msg.readInt();
        Skill item = getSlot(container, slot);
        if (item != null) {
            item.setMultiplier(amount);
        }
        refreshItemScreens();
    }

    /** S:118 {u8 container, i16 from, i16 to, i32 amountLeft, item}: a stack split (T118). */
    public void handleSlotCopy(Message msg) throws IOException {
        int container = msg.readUnsignedByte();
        int from = msg.readShort();
        int to = msg.readShort();
        int left = msg.readInt();
        Skill source = getSlot(container, from);
        if (source != null) {
            source.setMultiplier(left);
        }
        // The split-off stack arrives as a full item record.
        setSlot(container, to, readItem(msg));
        refreshItemScreens();
    }

    /**
     * S:117 {u8 result (0 none, 1..3 the upgrade outcomes ForgeScreen shows)}: an item service (sort,
     * upgrade T107/T106, enhancement T-46, T105, T104, T-47, T-51) is done; the item screens are
     * drawn again and an open upgrade screen blinks its result over the item, which it holds again
     * as the server sent it (S:109); the fodder, stone and materials it sent are used up.
     */
    public void refreshSlotArray(Message msg) throws IOException {
        int result = msg.readUnsignedByte();
        WidgetGroup current = getCurrent();
        // Result 2 shows the level-up effect; any other positive result shows the death effect.
        if (result > 0 && current instanceof ForgeScreen) {
            ForgeScreen forge = (ForgeScreen) current;
            forge.resultState = result;
            forge.cooldown = RESULT_BLINK_TICKS;
            forge.popup = new Tower(result == 2 ? LEVEL_UP_EFFECT : DEATH_EFFECT, 0, 0);
            // The item the server sent back is taken out of the bag again into slot 0; slot 2 and
            // the fodder row are emptied.
            forge.equipped[0] = takeAgain(forge.equipped[0]);
            forge.equipped[2] = null;
            Arrays.fill(forge.backpack, null);
        } else if (result > 0 && current instanceof ForgeDialog) {
            ForgeDialog forge = (ForgeDialog) current;
            forge.cooldown = RESULT_BLINK_TICKS;
            forge.overlay = new Tower(result == 2 ? LEVEL_UP_EFFECT : DEATH_EFFECT, 0, 0);
            forge.team[0] = takeAgain(forge.team[0]);
            Arrays.fill(forge.inventory, null);
        } else if (result > 0 && current instanceof BankPanel) {
            ((BankPanel) current).cooldown = RESULT_BLINK_TICKS;
        }
        // Every positive result also goes through showServiceResult for the other service screens.
        if (result > 0) {
            showServiceResult(current);
        }
        refreshItemScreens();
    }

    /**
     * An item service done (S:117) on the screen that asked for it (T106, T105, T104, T-47, T-51):
     * the server's slot messages, sent before, hold the items it changed or used up, so the
     * screen lets go of the copies it took out of the bag (it took them again where the server
     * left an item it may go on with); it keeps its preview (pending, confirmed, busy) and plays
     * the result over its slot.
     */
    private void showServiceResult(WidgetGroup current) {
        // Every service screen plays the level-up effect here, whatever the result code.
        Tower shown = new Tower(LEVEL_UP_EFFECT, 0, 0);
        if (current instanceof BankPanel) {
            BankPanel bank = (BankPanel) current;
            bank.popup = shown;
            bank.equipped[0] = takeAgain(bank.equipped[0]);
            java.util.Arrays.fill(bank.backpack, null);
        } else if (current instanceof BankPanel2) {
            BankPanel2 bank = (BankPanel2) current;
            bank.pending = true;
            bank.popup = shown;
            bank.equipSlots[0] = null;
        } else if (current instanceof FusionScreen) {
            FusionScreen fusion = (FusionScreen) current;
            fusion.pending = true;
            fusion.animation2 = shown;
            java.util.Arrays.fill(fusion.inputs, null);
        } else if (current instanceof InventoryPanel3) {
            InventoryPanel3 skins = (InventoryPanel3) current;
            skins.confirmed = true;
            skins.heldItem = shown;
            skins.equippedSlots[0] = null;
        } else if (current instanceof TradePanel) {
            TradePanel gems = (TradePanel) current;
            gems.busy = true;
            gems.animation = shown;
            gems.itemSlots[0] = null;
        }
    }

    /** The item now in the slot a screen took this one from, taken out of the bag again (null if none). */
    private Skill takeAgain(Skill held) {
        // Looks in the bag slot the held copy came from: the item there now leaves the bag and
        // comes back with the same stamps, so a copy held from bag slot 5 is replaced by slot 5's
        // fresh item.
        Skill now = held == null ? null : getSlot(held.slotGroup, held.slotIndex);
        if (now != null) {
            setSlot(held.slotGroup, held.slotIndex, null);
            now.slotGroup = held.slotGroup;
            now.slotIndex = held.slotIndex;
        }
        return now;
    }

    /**
     * S:-123/-86 {u8 page (an index of UiStrings.forgeTabs)}: the answer to an NPC's menu pick
     * that opens one of its item services: 2 upgrade an item's effect (BankPanel, T106), 3
     * dismantle an enhanced piece (BankPanel2, T105), 4 move an enhancement (FusionScreen, T104),
     * 6 take gems out (TradePanel, T-47), 8 dismantle a skin (InventoryPanel3, T-51).
     */
    public void openItemService(Message msg) throws IOException {
        // Pages 0, 1, 5 and 7 open nothing here.
        switch (msg.readUnsignedByte()) {
            case 2:
                addChild(new BankPanel(this));
                break;
            case 3:
                addChild(new BankPanel2(this));
                break;
            case 4:
                addChild(new FusionScreen(this));
                break;
            case 6:
                addChild(new TradePanel(this));
                break;
            case 8:
                addChild(new InventoryPanel3(this));
                break;
            default:
                break;
        }
    }

    /**
     * S:-123/-87 {bool more, u8 n, n x (str, i32, i32, i32)}: the rows InventoryPanel lists; an
     * NPC's menu pick opens it with them, its "next" (-123/-87) brings the next ones into it.
     */
    public void handleExchangeList(Message msg) {
        for (int i = 0; i < sceneStack.size(); i++) {
            // An open list panel takes the rows as its next page; otherwise a new panel reads
            // them.
            if (sceneStack.elementAt(i) instanceof InventoryPanel) {
                ((InventoryPanel) sceneStack.elementAt(i)).loadItems(msg);
                return;
            }
        }
        addChild(new InventoryPanel(this, msg));
    }

    /** S:-15 {u8 container, i16 size}: a container grew or shrank (bag expansion). */
    public void handleSlotRefresh(Message msg) throws IOException {
        int container = msg.readUnsignedByte();
        Skill[] old = LocalPlayer.getInstance().getItemArray(container);
        Skill[] items = new Skill[msg.readShort()];
        // Keeps the items up to the smaller size: growing 20 to 30 leaves 10 empty slots, and
        // shrinking drops the items past the new end.
        for (int i = 0; old != null && i < old.length && i < items.length; i++) {
            items[i] = old[i];
        }
        LocalPlayer.getInstance().setItemArray(container, items);
        refreshItemScreens();
    }

    /** S:-47 {i8 quickIndex, i16 bagSlot}: a bag item put on the quick item bar. */
    public void handleSlotAssignQa(Message msg) throws IOException {
        int quick = msg.readByte();
        int slot = msg.readShort();
        // the bag item keeps its own container and slot: the quick bar only points at it
        Skill[] quickItems = LocalPlayer.getInstance().getItemArray(QUICK);
        if (quickItems != null && quick >= 0 && quick < quickItems.length) {
            // The quick bar holds the same object as the bag, so a stack change in the bag shows
            // there too.
            quickItems[quick] = getSlot(BAG, slot);
        }
        refreshItemScreens();
    }

    /** S:105 {i8 quickIndex, i8 skillIndex (-1 clears)}: a skill put on the quick skill bar. */
    public void handleSlotAssignAlt(Message msg) throws IOException {
        int quick = msg.readByte();
        int skill = msg.readByte();
        // Pads the bar with empty slots up to the index: size 2 with index 4 adds three nulls.
        while (dialogQueue.size() <= quick) {
            dialogQueue.addElement(null);
        }
        dialogQueue.setElementAt(skill >= 0 && skill < effectArray.length ? effectArray[skill] : null, quick);
        refreshShortcuts();
    }

    /**
     * S:80 {i32 attackXp, i32 magicXp, i32 strengthXp, i32 defenceXp, i32 chatCount}: the
     * player's five currencies (gold, locked gold, gems, silver, locked silver in shop order).
     */
    public void handleInventoryUpdate(Message msg) throws IOException {
        LocalPlayer me = LocalPlayer.getInstance();
        // Currencies 0..3 live on the player, the fifth in chatCount.
        me.attackXp = msg.readInt();
        me.magicXp = msg.readInt();
        me.strengthXp = msg.readInt();
        me.defenceXp = msg.readInt();
        chatCount = msg.readInt();
        refreshItemScreens();
    }

    /** S:-46 {u8 currency (0..4 as S:80), i32 gained}: a currency gain shown over the player. */
    public void applyItemAdd(Message msg) throws IOException {
        int currency = msg.readUnsignedByte();
        int gained = msg.readInt();
        LocalPlayer me = LocalPlayer.getInstance();
        // An index above 4 also adds to chatCount.
        switch (currency) {
            case 0:
                me.attackXp += gained;
                break;
            case 1:
                me.magicXp += gained;
                break;
            case 2:
                me.strengthXp += gained;
                break;
            case 3:
                me.defenceXp += gained;
                break;
            default:
                chatCount += gained;
                break;
        }
        // The label index is capped at the table's last entry, so an unknown currency uses the
        // last name.
        FloatingText.spawn("+" + gained + " " + UiStrings.currencyNames[Math.min(currency, UiStrings.currencyNames.length - 1)],
                ShortPoint.create(me.left, me.top), me.height, 1);
    }

    /** S:73 {i32 playerId, player record, stats as BattleScreen.readStatus}: a character sheet. */
    public void readPlayerStats(Message msg) throws IOException {
        int id = msg.readInt();
        LocalPlayer subject;
        // For the local player the record updates the live object; another player gets a fresh
        // one.
        if (id == LocalPlayer.getInstance().id) {
            subject = LocalPlayer.getInstance();
            subject.read(msg);
        } else {
            subject = new LocalPlayer(id);
            subject.read(msg);
        }
        BattleScreen sheet = BattleScreen.getInstance();
        // A new sheet opens unless an open sheet already shows this player, as the same object or
        // by id; && binds tighter than ||, so the last two tests group together.
        if (sheet == null || !sceneStack.contains(sheet) || sheet.state != subject && sheet.state.id != id) {
            // the sheet opens on the first of the skills it is given (BattleScreen.buildItemText(0))
            sheet = new BattleScreen(this, subject, effectArray);
            addChild(sheet);
        }
        // The stats follow the record in the same message.
        sheet.readStatus(msg);
    }

    /** S:120 {as BattleScreen.applyServerState}: the local player's points and bonuses. */
    public void readPlayerStats2(Message msg) {
        BattleScreen sheet = BattleScreen.getInstance();
        // Ignored when no sheet is open; the message is then left unread.
        if (sheet != null && sceneStack.contains(sheet)) {
            sheet.applyServerState(msg);
        }
    }

    /**
     * S:-49 {i16 experienceTotal (free points), i16 chatLineCount (bonus points), i32 gold (currency 0)}:
     * the numbers the character sheet starts from.
     */
    public void handleSyncStats(Message msg) throws IOException {
        experienceTotal = msg.readShort();
        chatLineCount = msg.readShort();
        LocalPlayer.getInstance().attackXp = msg.readInt();
        BattleScreen sheet = BattleScreen.getInstance();
        // Only an open sheet of the local player takes the points.
        if (sheet != null && sceneStack.contains(sheet) && sheet.state.isLocalPlayer()) {
            sheet.freePoints = experienceTotal;
            sheet.bonusPoints = chatLineCount;
        }
    }

    /** S:33 {u8 n, n x skill}: the local player's skills (replaces them). */
    public void handleUnitStats(Message msg) throws IOException {
        Unit[] skills = new Unit[msg.readUnsignedByte()];
        for (int i = 0; i < skills.length; i++) {
            skills[i] = readSkill(msg);
            // Quick slots that point at an old skill of the same type are moved to the new Unit.
            for (int k = 0; k < effectArray.length; k++) {
                if (effectArray[k].typeIndex == skills[i].typeIndex) {
                    for (int q = 0; q < dialogQueue.size(); q++) {
                        if (dialogQueue.elementAt(q) == effectArray[k]) {
                            dialogQueue.setElementAt(skills[i], q);
                        }
                    }
                }
            }
        }
        // The array is replaced only after every slot has been remapped, because the loop reads
        // the old array.
        effectArray = skills;
        refreshShortcuts();
    }

    /** S:115 {4 x item}: another player's worn equipment (EquipScreen reads the four items). */
    public void handleItemInfo(Message msg) {
        addChild(new EquipScreen(this, msg));
    }

    /** T35 {}: an item or character sheet of another player was closed. */
    public void sendClose() {
        try {
            new Message((byte) 35).sendIfConnected();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /** T22 {u8 container, i16 slot}: use one of an item (a potion, a scroll, equipping a piece). */
    public void sendItemDrop(Skill item) {
        try {
            Message m = new Message((byte) 22);
            // Uses the stamps setSlot gave the item.
            m.writeByte(item.slotGroup);
            m.writeShort(item.slotIndex);
            m.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /** T23 {u8 container, i16 slot, bool locked}: locks or unlocks an item against selling and dropping. */
    public void sendItemToggle(Skill item, boolean locked) {
        try {
            Message m = new Message((byte) 23);
            m.writeByte(item.slotGroup);
            m.writeShort(item.slotIndex);
            m.writeBoolean(locked);
            m.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /** T52 {u8 sheet}: asks for a sheet's data again (0 the bag, 1 the resource store). */
    public void sendRequestId(int sheet) {
        try {
            Message m = new Message((byte) 52);
            m.writeByte(sheet);
            m.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /** Which of the board's two special item types the bag holds: bit 0 the first, bit 1 the second. */
    public int countSpecialItems() {
        int found = 0;
        Skill[] bag = LocalPlayer.getInstance().inventory;
        for (int i = 0; bag != null && i < bag.length; i++) {
            if (bag[i] == null) {
                continue;
            }
            // Returns 0..3. While boardItems are still -1, no bag item matches, since bag items
            // never have negative ids.
            if (bag[i].itemId == boardItems[0]) {
                found |= 1;
            } else if (bag[i].itemId == boardItems[1]) {
                found |= 2;
            }
        }
        return found;
    }

    // =====================================================================================
    // Economy: shops, market, trade, mail
    // =====================================================================================

    /** T40 {i32 window}: opens a server window (shop category, mission list, clan, ...). */
    public void sendSingleInt(int window) {
        try {
            Message m = new Message((byte) 40);
            m.writeInt(window);
            m.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /** T38 {i32 window, i32 argument}: opens a server window with an argument (a shop tab, a class). */
    public void sendIntPair(int window, int argument) {
        try {
            Message m = new Message((byte) 38);
            m.writeInt(window);
            m.writeInt(argument);
            m.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /**
     * S:-51 {u8 category, u8 tab, str title, u8 n, n x (item, 5 x i32 price (gold, locked gold,
     * gems, silver, locked silver: the item's tiers), i32 list price)}: a shop page. The items
     * become {@code players} (stock unlimited until S:-6 says otherwise); the open gold shop
     * (CardScreen, page = tab) or item shop shows them, else the gold shop (window 6) or a shop
     * opens.
     */
    public void handleShopInfo(Message msg) throws IOException {
        int category = msg.readUnsignedByte();
        int tab = msg.readUnsignedByte();
        String title = msg.readString();
        Vector items = new Vector();
        int count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            Skill item = readItem(msg);
            if (item != null) {
                item.tierOne = msg.readInt();
                item.tierTwo = msg.readInt();
                item.tierThree = msg.readInt();
                item.tierFour = msg.readInt();
                item.tierFive = msg.readInt();
                item.baseValue = msg.readInt();
                item.quantity = -1;
                items.addElement(item);
            }
        }
        // The page replaces players whole; S:-6 then updates entries in it.
        players = items;
        WidgetGroup current = getCurrent();
        // Precedence: an open gold shop, then the gold-shop category opening it, then an open item
        // shop, then a new item shop.
        if (current instanceof CardScreen) {
            // the rank area (page 2) offers each item as a bundle of its own
            Skill[][] bundles = new Skill[items.size()][];
            for (int i = 0; i < bundles.length; i++) {
                bundles[i] = new Skill[] { (Skill) items.elementAt(i) };
            }
            ((CardScreen) current).buildPage(tab, bundles, new boolean[bundles.length]);
        } else if (category == GOLD_SHOP_WINDOW) {
            addChild(new CardScreen(this));
        } else if (current instanceof ItemGridPanel) {
            ItemGridPanel shop = (ItemGridPanel) current;
            // The tab's cached grid is cleared, so populateGrid rebuilds it from the new items.
            shop.items5[tab] = null;
            shop.populateGrid(tab);
        } else {
            ItemGridPanel shop = new ItemGridPanel(this, (byte) category, title, tab);
            addChild(shop);
            shop.populateGrid(tab);
        }
    }

    /** S:-6 {i16 typeId, i32 left}: how many of a shop item are left to buy. */
    public void forwardToShop(Message msg) throws IOException {
        int type = msg.readShort();
        int left = msg.readInt();
        // Every entry of the type is updated.
        for (int i = 0; i < players.size(); i++) {
            Skill item = (Skill) players.elementAt(i);
            if (item.itemId == type) {
                item.quantity = left;
            }
        }
    }

    /**
     * S:-45 {u8 list (0 offers, 1 own listings), u8 n, n x (str seller, i32 price, i64 expires,
     * i8 level, item)}: a page of the player market.
     */
    public void addPendingEntry(Message msg) throws IOException {
        int list = msg.readUnsignedByte();
        PendingAction[] entries = new PendingAction[msg.readUnsignedByte()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new PendingAction();
            // VillageScreen buys (T98) and withdraws (T-19) by this id: the row on the page.
            entries[i].id = i;
            entries[i].title = msg.readString();
            entries[i].amount = msg.readInt();
            entries[i].expireTime = msg.readLong();
            entries[i].level = msg.readByte();
            entries[i].owner = readItem(msg);
        }
        // List 0 goes to equipArray, any other list to itemArray.
        if (list == 0) {
            equipArray = entries;
        } else {
            itemArray = entries;
        }
        refreshMarket();
    }

    /** S:10 {u8 list}: a market list emptied. */
    public void clearPendingEvents(Message msg) throws IOException {
        if (msg.readUnsignedByte() == 0) {
            equipArray = new PendingAction[0];
        } else {
            itemArray = new PendingAction[0];
        }
        refreshMarket();
    }

    private void refreshMarket() {
        WidgetGroup current = getCurrent();
        if (current instanceof VillageScreen) {
            ((VillageScreen) current).buildPrimaryList();
            ((VillageScreen) current).buildSecondaryList();
        }
    }

    /** S:-53 {str name}: the trade with a player starts. */
    public void openTradeWindow(Message msg) throws IOException {
        tradePartner = msg.readString();
        hasPendingTrade = false;
        addChild(new ExchangeScreen(this, tradePartner));
    }

    /**
     * S:-17 {u8 stage (0 cancelled, 1 offer locked, 2 confirmed, 3 done), i32 gems, u8 n, n x
     * item}: the partner's side of the trade.
     */
    public void handleTradeOffer(Message msg) throws IOException {
        int stage = msg.readUnsignedByte();
        int gems = msg.readInt();
        Skill[] items = new Skill[msg.readUnsignedByte()];
        for (int i = 0; i < items.length; i++) {
            items[i] = readItem(msg);
        }
        ExchangeScreen trade = null;
        // The last ExchangeScreen on the stack is the one used.
        for (int i = 0; i < sceneStack.size(); i++) {
            if (sceneStack.elementAt(i) instanceof ExchangeScreen) {
                trade = (ExchangeScreen) sceneStack.elementAt(i);
            }
        }
        if (trade == null) {
            return;
        }
        // Cancelled or done: the window closes and the partner is forgotten.
        if (stage == 0 || stage == 3) {
            sceneStack.removeElement(trade);
            refreshCurrent();
            showMessage(stage == 0 ? UiStrings.tradeCancelledMessage : UiStrings.successfulTransactionMessage, -1);
            tradePartner = null;
            return;
        }
        trade.limit = stage;
        trade.pendingGems = gems;
        for (int i = 0; i < trade.rightItems.length; i++) {
            // The sent items fill the partner's side; spare slots become empty, and items beyond
            // the slots are dropped.
            trade.rightItems[i] = i < items.length ? items[i] : null;
        }
        // When both sides stand at stage 1, a deadline is set 5999 ms ahead.
        if (trade.stage == trade.limit && trade.stage == 1) {
            trade.deadline = Util.nowMillis() + 5999L;
        }
    }

    /** T26 {str name}: asks a player to trade. */
    public void sendPlayerAction(String name) {
        sendName(26, name);
        hasPendingTrade = true;
    }

    /**
     * S:-123/-75 {u8 n, n x mail (i16 id, str sender, str subject, i32 expiry (epoch s), bool read,
     * bool attachment)}: the mailbox; the mail screen shows it.
     */
    public void handleMailInfo(Message msg) throws IOException {
        dialogs.clear();
        int count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            dialogs.addElement(readMail(msg));
        }
        // An open mailbox redraws its rows; otherwise the mail screen opens.
        TradeScreen mailbox = findMailbox();
        if (mailbox == null) {
            addChild(new TradeScreen(this));
        } else {
            mailbox.buildRows();
        }
    }

    private Offer readMail(Message msg) throws IOException {
        Offer mail = new Offer();
        mail.id = msg.readShort();
        mail.title = msg.readString();
        mail.subtitle = msg.readString();
        mail.expiry = msg.readInt();
        mail.claimed = msg.readBoolean();
        mail.attached = msg.readBoolean();
        return mail;
    }

    private TradeScreen findMailbox() {
        for (int i = 0; i < sceneStack.size(); i++) {
            if (sceneStack.elementAt(i) instanceof TradeScreen) {
                return (TradeScreen) sceneStack.elementAt(i);
            }
        }
        return null;
    }

    /** S:77 {mail}: a new mail arrived. */
    public void readAddMessage(Message msg) throws IOException {
        Offer mail = readMail(msg);
        // A mail with the same id replaces the old one, and the new mail goes to the top.
        for (int i = 0; i < dialogs.size(); i++) {
            if (((Offer) dialogs.elementAt(i)).id == mail.id) {
                dialogs.removeElementAt(i);
                break;
            }
        }
        dialogs.insertElementAt(mail, 0);
        showNotice(UiStrings.newMailMessage, -1);
        TradeScreen mailbox = findMailbox();
        if (mailbox != null) {
            mailbox.buildRows();
        }
    }

    /** S:58 {i16 id}: a mail was deleted or its items taken (it leaves the box). */
    public void removeMailEntry(Message msg) throws IOException {
        int id = msg.readShort();
        for (int i = 0; i < dialogs.size(); i++) {
            if (((Offer) dialogs.elementAt(i)).id == id) {
                dialogs.removeElementAt(i);
                break;
            }
        }
        TradeScreen mailbox = findMailbox();
        if (mailbox != null) {
            mailbox.buildRows();
        }
    }

    // =====================================================================================
    // Social: friends, enemies, party, clan, ranks
    // =====================================================================================

    private void sendName(int type, String name) {
        try {
            Message m = new Message((byte) type);
            m.writeString(name);
            m.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /** T77 {str name}: asks a player to become a friend. */
    public void sendAddFriend(String name) {
        sendName(77, name);
    }

    /** T20 {str name}: asks for a player's character sheet (answer S:73). */
    public void sendTextCommand(String name) {
        sendName(20, name);
    }

    /** Asks for a player's character sheet to show it from a list panel. */
    public void openProfile(String name, WidgetGroup panel) {
        sendTextCommand(name);
    }

    /** T50 {str name}: invites a player into the party (answer on the other side: S:-123/-105). */
    public void sendLeaveRequest(String name) {
        sendName(50, name);
    }

    /** T51 {str leader}: asks to join the party this player leads. */
    public void sendQuitCommand(String leader) {
        sendName(51, leader);
    }

    /**
     * S:43 {u8 n, n x (str name, u8 state (0 offline, 1 online, 2 asks to be a friend))}: the
     * friend list.
     */
    public void readFriendList(Message msg) throws IOException {
        friendList.clear();
        int count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            friendList.addElement(readFriend(msg));
        }
        refreshFriendPanels();
    }

    private SortableItem readFriend(Message msg) throws IOException {
        SortableItem friend = new SortableItem();
        friend.label = msg.readString();
        friend.kind = msg.readByte();
        // Any non-zero state counts as selected.
        friend.selected = friend.kind > 0;
        return friend;
    }

    private void refreshFriendPanels() {
        for (int i = 0; i < sceneStack.size(); i++) {
            Object scene = sceneStack.elementAt(i);
            if (scene instanceof FriendListPanel) {
                ((FriendListPanel) scene).refreshFriends();
                ((FriendListPanel) scene).refreshEnemies();
            }
        }
    }

    /** S:-18 {str name}: a friend removed. */
    public void removeBuddyEntry(Message msg) throws IOException {
        String name = msg.readString();
        // Removes every entry with the name, walking backwards.
        for (int i = friendList.size() - 1; i >= 0; i--) {
            if (((SortableItem) friendList.elementAt(i)).label.equals(name)) {
                friendList.removeElementAt(i);
            }
        }
        refreshFriendPanels();
    }

    /** S:29 {u8 n, n x (str name, bool online)}: the enemy list (players who killed this one). */
    public void readRelation(Message msg) throws IOException {
        enemyList.clear();
        int count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            Option enemy = new Option();
            enemy.label = msg.readString();
            enemy.selected = msg.readBoolean();
            enemyList.addElement(enemy);
        }
        refreshFriendPanels();
    }

    /** S:-21 {str name}: an enemy removed. */
    public void handleClearEnemy(Message msg) throws IOException {
        String name = msg.readString();
        for (int i = enemyList.size() - 1; i >= 0; i--) {
            if (((Option) enemyList.elementAt(i)).label.equals(name)) {
                enemyList.removeElementAt(i);
            }
        }
        refreshFriendPanels();
    }

    /** S:60 {u8 list (0 friend, 1 enemy), str name, u8 state}: one friend or enemy added or changed. */
    public void handleAddPlayerRecord(Message msg) throws IOException {
        int list = msg.readUnsignedByte();
        if (list == 0) {
            SortableItem friend = readFriend(msg);
            for (int i = friendList.size() - 1; i >= 0; i--) {
                if (((SortableItem) friendList.elementAt(i)).label.equals(friend.label)) {
                    friendList.removeElementAt(i);
                }
            }
            friendList.addElement(friend);
        } else {
            Option enemy = new Option();
            enemy.label = msg.readString();
            // Enemy state arrives as a byte here, non-zero meaning selected, unlike the boolean of
            // S:29.
            enemy.selected = msg.readByte() > 0;
            for (int i = enemyList.size() - 1; i >= 0; i--) {
                if (((Option) enemyList.elementAt(i)).label.equals(enemy.label)) {
                    enemyList.removeElementAt(i);
                }
            }
            enemyList.addElement(enemy);
        }
        refreshFriendPanels();
    }

    /** A party or clan member: {i8 flags, i8 level, i8 class, i16 speed, str name, i32 x, i32 y, bool alive, bool visible}. */
    private static Actor readMember(Message msg) throws IOException {
        Actor member = new Actor();
        member.flags = msg.readByte();
        member.level = msg.readByte();
        member.setType(msg.readByte());
        member.speed = msg.readShort();
        member.name = msg.readString();
        // Positions are ints here, unlike the short map coordinates elsewhere.
        member.posX = msg.readInt();
        member.posY = msg.readInt();
        member.alive = msg.readBoolean();
        member.visible = msg.readBoolean();
        return member;
    }

    /** S:72 {bool leaderSet (locked), u8 n, n x member}: the player's party; n = 0 means none. */
    public void readPartyState(Message msg) throws IOException {
        boolean locked = msg.readBoolean();
        int count = msg.readUnsignedByte();
        // Zero members means no party: an empty group, and the leader flag is dropped.
        if (count == 0) {
            friendStatus = new PlayerGroup();
        } else {
            friendStatus = new PlayerGroup();
            friendStatus.leaderSet = locked;
            for (int i = 0; i < count; i++) {
                friendStatus.members.addElement(readMember(msg));
            }
            // memberCount takes the count as sent.
            friendStatus.memberCount = count;
        }
        refreshPartyPanels();
    }

    private void refreshPartyPanels() {
        for (int i = 0; i < sceneStack.size(); i++) {
            if (sceneStack.elementAt(i) instanceof TradeScreen3) {
                ((TradeScreen3) sceneStack.elementAt(i)).updateButtons();
            }
        }
    }

    /** S:34 {member}: someone joined the party. */
    public void readMemberCreate(Message msg) throws IOException {
        Actor member = readMember(msg);
        if (friendStatus == null) {
            friendStatus = new PlayerGroup();
        }
        // A name already in the party is not added twice.
        if (!friendStatus.hasMember(member.name)) {
            friendStatus.members.addElement(member);
            friendStatus.memberCount = friendStatus.members.size();
        }
        refreshPartyPanels();
    }

    /** S:49 {str name, i32 x, i32 y, i8 level, bool alive}: a party member moved or changed. */
    public void applyMemberState(Message msg) throws IOException {
        String name = msg.readString();
        int x = msg.readInt();
        int y = msg.readInt();
        byte level = msg.readByte();
        boolean alive = msg.readBoolean();
        // Updates every member with the name; unknown names are ignored.
        for (int i = 0; friendStatus != null && i < friendStatus.members.size(); i++) {
            Actor member = (Actor) friendStatus.members.elementAt(i);
            if (member.name.equals(name)) {
                member.posX = x;
                member.posY = y;
                member.level = level;
                member.alive = alive;
            }
        }
    }

    /** S:51 {str name}: someone left the party (the local player's own name: the party is gone). */
    public void readMemberRemove(Message msg) throws IOException {
        String name = msg.readString();
        if (friendStatus != null) {
            if (name.equals(LocalPlayer.getInstance().displayName)) {
                friendStatus = new PlayerGroup();
            } else {
                for (int i = friendStatus.members.size() - 1; i >= 0; i--) {
                    if (((Actor) friendStatus.members.elementAt(i)).name.equals(name)) {
                        friendStatus.members.removeElementAt(i);
                    }
                }
                friendStatus.memberCount = friendStatus.members.size();
                // A party left empty becomes the no-party group.
                if (friendStatus.members.size() == 0) {
                    friendStatus = new PlayerGroup();
                }
            }
        }
        refreshPartyPanels();
    }

    /**
     * S:-89 {u8 n, n x (u8 memberCount, bool locked, u8 k, k x member)}: the parties looking for
     * members (answer to T45); the party screen lists them.
     */
    public void handleTeamInfo(Message msg) throws IOException {
        Vector groups = new Vector();
        int count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            PlayerGroup group = new PlayerGroup();
            group.memberCount = msg.readUnsignedByte();
            group.leaderSet = msg.readBoolean();
            int members = msg.readUnsignedByte();
            for (int k = 0; k < members; k++) {
                group.members.addElement(readMember(msg));
            }
            groups.addElement(group);
        }
        // Every open party screen gets the same list.
        for (int i = 0; i < sceneStack.size(); i++) {
            if (sceneStack.elementAt(i) instanceof TradeScreen3) {
                TradeScreen3 party = (TradeScreen3) sceneStack.elementAt(i);
                party.offers = groups;
                party.updateButtons();
            }
        }
    }

    /** S:-123/-51 {clan as ClanMembersScreen.loadState}: the clan window. */
    public void handleGroupInfo(Message msg) {
        for (int i = 0; i < sceneStack.size(); i++) {
            if (sceneStack.elementAt(i) instanceof ClanMembersScreen) {
                ((ClanMembersScreen) sceneStack.elementAt(i)).loadState(msg);
                return;
            }
        }
        addChild(new ClanMembersScreen(this, msg));
    }

    /** S:-123/-72 {str name, i8 flags}: a clan member's rank changed. */
    public void readMemberFlags(Message msg) throws IOException {
        String name = msg.readString();
        byte flags = msg.readByte();
        for (int i = 0; i < sceneStack.size(); i++) {
            if (sceneStack.elementAt(i) instanceof ClanMembersScreen) {
                ClanMembersScreen clan = (ClanMembersScreen) sceneStack.elementAt(i);
                for (int k = 0; k < clan.members.size(); k++) {
                    Actor member = (Actor) clan.members.elementAt(k);
                    if (member.name.equals(name)) {
                        member.flags = flags;
                    }
                }
                // The local player's own rank change also sets the screen's myRank.
                if (name.equals(LocalPlayer.getInstance().displayName)) {
                    clan.myRank = flags;
                }
            }
        }
    }

    /** The player a 64..71 record is about: the local player (self) or the one with the id that follows. */
    private LocalPlayer recordSubject(Message msg, Settings2 self) throws IOException {
        // A non-null self means the message has no id (S:64..67); null means an id comes first
        // (S:68..71).
        if (self != null) {
            return LocalPlayer.getInstance();
        }
        int id = msg.readInt();
        return id == LocalPlayer.getInstance().id ? LocalPlayer.getInstance() : findPlayer(id);
    }

    /**
     * S:64 (self) / S:68 ({i32 playerId} first) {str clan ("" none), i8 role}: a player's clan
     * and role in it.
     */
    public void setPlayerFlags(Message msg, Settings2 self) throws IOException {
        LocalPlayer p = recordSubject(msg, self);
        String clan = msg.readString();
        byte role = msg.readByte();
        if (p == null) {
            return;
        }
        // An empty clan name clears the clan.
        if (clan.length() == 0) {
            p.chatLine = null;
        } else {
            p.chatLine = new ClanInfo(clan, role);
        }
    }

    /** S:65 (self) / S:69 ({i32 playerId} first) {str title}: a player's title line. */
    public void readMemberText(Message msg, Settings2 self) throws IOException {
        LocalPlayer p = recordSubject(msg, self);
        String title = msg.readString();
        if (p != null) {
            p.titleText = title;
        }
    }

    /** S:66 (self) / S:70 ({i32 playerId} first) {i16 rank, i32 score}: a player's rank and score. */
    public void updateRecord(Message msg, Settings2 self) throws IOException {
        LocalPlayer p = recordSubject(msg, self);
        int rank = msg.readShort();
        int score = msg.readInt();
        if (p != null) {
            p.rank = rank;
            p.score = score;
        }
    }

    /**
     * S:67 (self) / S:71 ({i32 playerId} first) {str name, i8 state}: a player's shown name and
     * state; the local player's name is also kept in the settings.
     */
    public void setNameAndStatus(Message msg, Settings2 self) throws IOException {
        LocalPlayer p = recordSubject(msg, self);
        String name = msg.readString();
        byte state = msg.readByte();
        if (p == null) {
            return;
        }
        p.displayName = name;
        p.state = state;
        // Only the local player's name is kept in the settings.
        if (self != null) {
            self.playerName = name;
        }
    }

    /**
     * S:76 {u8 list (0 records, 1 saves), u8 n, n x (str name, str label, i32 level, i32 count,
     * i16 typeIndex)}: a ranking page for the open ranking panel (one opens if none is).
     */
    public void handleRankInfo(Message msg) throws IOException {
        int list = msg.readUnsignedByte();
        int count = msg.readUnsignedByte();
        String[] names = new String[count];
        String[] labels = new String[count];
        int[] levels = new int[count];
        int[] counts = new int[count];
        int[] types = new int[count];
        // All rows are read first, and the panels are filled from these arrays afterwards.
        for (int i = 0; i < count; i++) {
            names[i] = msg.readString();
            labels[i] = msg.readString();
            levels[i] = msg.readInt();
            counts[i] = msg.readInt();
            types[i] = msg.readShort();
        }
        if (list == 0) {
            RecordsPanel panel = null;
            // The last matching panel on the stack wins.
            for (int i = 0; i < sceneStack.size(); i++) {
                if (sceneStack.elementAt(i) instanceof RecordsPanel) {
                    panel = (RecordsPanel) sceneStack.elementAt(i);
                }
            }
            if (panel == null) {
                panel = new RecordsPanel(this);
                addChild(panel);
            }
            panel.records = new RecordEntry[count];
            for (int i = 0; i < count; i++) {
                RecordEntry entry = new RecordEntry();
                entry.name = names[i];
                entry.label = labels[i];
                entry.level = levels[i];
                entry.count = counts[i];
                entry.typeIndex = types[i];
                panel.records[i] = entry;
            }
            panel.rebuildList();
        } else {
            SaveListScreen panel = null;
            for (int i = 0; i < sceneStack.size(); i++) {
                if (sceneStack.elementAt(i) instanceof SaveListScreen) {
                    panel = (SaveListScreen) sceneStack.elementAt(i);
                }
            }
            if (panel == null) {
                panel = new SaveListScreen(this);
                addChild(panel);
            }
            panel.entries = new SaveEntry[count];
            for (int i = 0; i < count; i++) {
                SaveEntry entry = new SaveEntry();
                entry.name = names[i];
                entry.level = levels[i];
                // For saves only the name, the level and the label (as status) are kept.
                entry.status = labels[i];
                panel.entries[i] = entry;
            }
            panel.rebuildList();
        }
    }

    /** S:-123/-59 {clan list as ListScreen reads it}: the list of clans and their standing. */
    public void handleArenaInfo(Message msg) {
        addChild(new ListScreen(this, msg));
    }

    /**
     * S:4 {u8 currentRoom, room list as RoomListPanel reads it}: the rooms of an event map
     * (joining one sends T-7).
     */
    public void readJoinEvent(Message msg) throws IOException {
        baseY = msg.readUnsignedByte();
        // A fresh room list ends any waiting room switch.
        paused3 = false;
        addChild(new RoomListPanel(this, msg));
    }

    /** S:3 {u8 room}: the player is now in this room (answer to T-7). */
    public void addEntryToRoom(Message msg) throws IOException {
        baseY = msg.readUnsignedByte();
        paused3 = false;
        // Every room list closes once the switch is done.
        for (int i = sceneStack.size() - 1; i >= 0; i--) {
            if (sceneStack.elementAt(i) instanceof RoomListPanel) {
                sceneStack.removeElementAt(i);
            }
        }
        refreshCurrent();
    }

    // =====================================================================================
    // Events, mini-games and timers
    // =====================================================================================

    private void readBoardState(Message msg) throws IOException {
        // Four fields in message order, which also start S:-36.
        battleState.stage = msg.readByte();
        battleState.kind = msg.readByte();
        battleState.index = msg.readByte();
        battleState.done = msg.readBoolean();
    }

    private BonusBoardPanel findBoard() {
        for (int i = 0; i < sceneStack.size(); i++) {
            if (sceneStack.elementAt(i) instanceof BonusBoardPanel) {
                return (BonusBoardPanel) sceneStack.elementAt(i);
            }
        }
        return null;
    }

    /**
     * S:-54 {i8 stage (-1 idle, 0..5 playing, 6+ final), i8 kind, i8 index (cell), bool done}:
     * opens the board game.
     */
    public void openBoardWindow(Message msg) throws IOException {
        readBoardState(msg);
        // A second S:-54 with the board open only updates the state.
        if (findBoard() == null) {
            BonusBoardPanel board = new BonusBoardPanel(this);
            addChild(board);
            // Cell prizes sent earlier by S:-123/-104 go to a newly opened board.
            if (boardValues != null) {
                board.setValues(boardValues);
            }
        }
    }

    /** S:-36 {board state as S:-54, i8 target}: the board after a roll (T72); the piece runs to target. */
    public void handleBoardInfo(Message msg) throws IOException {
        readBoardState(msg);
        int target = msg.readByte();
        BonusBoardPanel board = findBoard();
        // A negative target means no move.
        if (board != null && target >= 0) {
            board.restart(target);
        }
    }

    /**
     * S:-123/-104 {i16 itemA, i16 itemB, u8 n, n x i32}: the two item types that unlock the
     * board's extra options, and the prizes of its cells in ring order.
     */
    public void handleBonusInfo(Message msg) throws IOException {
        boardItems[0] = msg.readShort();
        boardItems[1] = msg.readShort();
        int[] values = new int[msg.readUnsignedByte()];
        for (int i = 0; i < values.length; i++) {
            values[i] = msg.readInt();
        }
        // Kept so that a board opened later gets the prizes.
        boardValues = values;
        BonusBoardPanel board = findBoard();
        if (board != null) {
            board.setValues(values);
        }
    }

    private WheelScreen findWheel() {
        for (int i = 0; i < sceneStack.size(); i++) {
            if (sceneStack.elementAt(i) instanceof WheelScreen) {
                return (WheelScreen) sceneStack.elementAt(i);
            }
        }
        return null;
    }

    /** S:103 {event state as WheelScreen.readState}: the event hub; opens it or refreshes it. */
    public void handleEventInfo(Message msg) {
        WheelScreen wheel = findWheel();
        if (wheel == null) {
            addChild(new WheelScreen(this, msg));
        } else {
            wheel.readState(msg);
        }
    }

    /** S:-123/-60 {i8 level, i8 sector, i32 coins}: where the wheel stops (answer to -123/-60). */
    public void forwardLayerData(Message msg) {
        WheelScreen wheel = findWheel();
        if (wheel != null) {
            wheel.readHeader(msg);
        }
    }

    /** S:-123/-70 {bool ok, str text}: the answer to a claim (-123/-70). */
    public void handleHitFlag(Message msg) throws IOException {
        boolean ok = msg.readBoolean();
        showMessage(msg.readString(), ok ? -1 : -65536);
    }

    /** S:-123/-69 {i8 mode}: the player's fight mode (0 peaceful ...), with its description. */
    public void handleSetAlignment(Message msg) throws IOException {
        int mode = msg.readByte();
        LocalPlayer.getInstance().runMode = (byte) mode;
        // A mode outside the description table is stored without a message.
        if (mode >= 0 && mode < UiStrings.pkModeDescriptions.length) {
            showMessage(UiStrings.pkModeDescriptions[mode], -1);
        }
    }

    /** S:-44 {schedule as ScheduleScreen reads it}: the event schedule. */
    public void handleDialogData(Message msg) {
        addChild(new ScheduleScreen(this, msg));
    }

    /** S:7 {i32 score}: a mini-game ended; the result panel shows the score. */
    public void handleGameEnd(Message msg) {
        addChild(new ResultScreen(this, msg));
    }

    /** S:-96 {str title, u8 n, n x item}: rewards received; a dialog lists them. */
    public void handleRewardInfo(Message msg) throws IOException {
        String title = msg.readString();
        StringBuilder text = new StringBuilder(title);
        int count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            Skill item = readItem(msg);
            // Empty records and items without a template are left out of the list.
            if (item != null && item.getTemplate() != null) {
                text.append('\n').append(item.getTemplate().name).append(" x").append(item.getMultiplier());
            }
        }
        openDialog(text.toString());
    }

    /** S:-23 {i32 durationMs, str text, u8 level}: a wait with a progress bar (answer T7 when full). */
    public void handleTimeAdvance(Message msg) throws IOException {
        int duration = msg.readInt();
        String text = msg.readString();
        int level = msg.readUnsignedByte();
        addChild(new ProgressBar(this, duration, text, level));
    }

    /** S:82 {u8 side, i32 durationMs}: a team battle on this map starts; the map panel counts up. */
    public void handleBattleStart(Message msg) throws IOException {
        cameraYaw = msg.readUnsignedByte();
        serverTick = msg.readInt();
        // serverSeed marks the local start, so elapsed time counts from receipt.
        serverSeed = Util.nowMillis();
        // Both scores go back to 0.
        cameraPitch = 0;
        cameraZoom = 0;
        dirty = true;
    }

    /** S:81 {i32 pointsA, i32 pointsB}: the team battle's score. */
    public void setBattleTurn(Message msg) throws IOException {
        cameraPitch = msg.readInt();
        cameraZoom = msg.readInt();
    }

    /** S:102 {i32 msLeft}: a wait before the next battle round; the map panel counts down. */
    public void handleTurnSync(Message msg) throws IOException {
        serverTick = msg.readInt();
        serverSeed = Util.nowMillis();
        dirty = false;
    }

    /** S:-85 {i32 msLeft}: the map's timer (0 stops it). */
    public void updateTimer(Message msg) throws IOException {
        serverTick = msg.readInt();
        serverSeed = Util.nowMillis();
    }

    /**
     * S:-87 {i32 firstMs, i32 secondMs}: a two-phase event clock (sign-up, then the event) shown
     * in a countdown panel.
     */
    public void readTimestamps(Message msg) throws IOException {
        keyCount2 = msg.readInt();
        startTime = msg.readInt();
        lastPingTime = Util.now();
        // The countdown spacer is added once; a later S:-87 only updates the numbers.
        if (countdown == null || !children.contains(countdown)) {
            countdown = UiFactory.addSpacer(this, 0, 60);
        }
    }

    /** S:94 {i64 serverMillis}: the server's clock, for the time shown in the game. */
    public void setPlayerTime(Message msg) throws IOException {
        // Offset of the server clock from the local one: a server 1000 ms ahead gives +1000.
        Util.timeOffset = msg.readLong() - System.currentTimeMillis();
    }

    /** S:-123/-77: opens the auto-play options. */
    public void showOptionsScreen() {
        OptionsScreen2 options = OptionsScreen2.getInstance();
        // Settings are loaded before the shared screen is shown again.
        options.loadSettings();
        addChild(options);
    }

    /** S:-55 {gate panel data}: opens the gate panel of the map and hands it the data. */
    public void handleGateInfo(Message msg) {
        WidgetGroup current = getCurrent();
        // Reuses the gate panel when it is on top; otherwise one is made and added.
        GateTile gate = current instanceof GateTile ? (GateTile) current : new GateTile(this);
        if (gate != current) {
            addChild(gate);
        }
        gate.handleMessage(msg);
    }

    /** Starts a top-up: a wait dialog shows until the platform's payment screen closes (ResultCallback). */
    public void refresh() {
        AuthCallback host = NinjaGame.getInstance().getAuthCallback();
        // Without a platform payment host, only a warning shows.
        if (host == null) {
            showMessage(UiStrings.paymentUnavailableMessage, -65536);
            return;
        }
        // The wait dialog is kept in activeDialog, so closeDialog can remove it.
        activeDialog = openDialog(UiStrings.paymentWaitMessage);
        host.pay(new ResultCallback(this));
    }

    // =====================================================================================
    // Map objects, monster states, buffs
    // =====================================================================================

    /** S:101 {u8 n, n x (i16 spriteId, i16 width, i16 height, i8 level)}: the map's decoration templates. */
    public void readUnitTypes(Message msg) throws IOException {
        // Replaces the templates; decorations index into them by typeId.
        itemSlots = new SpriteDef[msg.readUnsignedByte()];
        for (int i = 0; i < itemSlots.length; i++) {
            itemSlots[i] = new SpriteDef();
            itemSlots[i].spriteId = msg.readShort();
            itemSlots[i].width = msg.readShort();
            itemSlots[i].height = msg.readShort();
            itemSlots[i].level = msg.readByte();
        }
    }

    /** S:-26 {u8 n, n x (i16 typeId, i16 x, i16 y)}: the decorations placed on the map. */
    public void handleObjectUpdate2(Message msg) throws IOException {
        decorations.clear();
        int count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            // Each decoration takes its type id, then x and y.
            Monster2 decoration = new Monster2(msg.readShort());
            moveEntity(decoration, msg.readShort(), msg.readShort());
            decorations.addElement(decoration);
        }
    }

    /** S:59 {u8 index, i8 state}: a decoration changed its state (a chest opened). */
    public void handleObjectUpdate(Message msg) throws IOException {
        int index = msg.readUnsignedByte();
        byte state = msg.readByte();
        // Decorations are addressed by list position, so the S:-26 order must be kept; an index
        // past the end is ignored.
        if (index < decorations.size()) {
            ((Monster2) decorations.elementAt(index)).state2 = state;
        }
    }

    /** S:107 {polygon}: a wall appears (a barrier or a closed door). */
    public void placeBuilding(Message msg) throws IOException {
        // Appended last, so its index for S:17 is the wall count before it.
        polygons.addElement(readPolygon(msg));
    }

    /** S:17 {u8 index}: a wall disappears (a door opens). */
    public void deactivateBlock(Message msg) throws IOException {
        int index = msg.readUnsignedByte();
        // Removal shifts the later walls down by one, so later S:17 indexes refer to the shifted
        // list.
        if (index < polygons.size()) {
            polygons.removeElementAt(index);
        }
    }

    /** S:100 {u8 n, n x polygon}: ground lines added to the map (bridges, platforms). */
    public void readBuildingTypes(Message msg) throws IOException {
        int count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            deferredQueue.addElement(readPolygon(msg));
        }
    }

    /**
     * S:56 {i32 stone, i32 iron, i32 wood, i32 gold, bool showSlots}: the item box and the
     * resources the building takes (the answer to the chest's T40 50, and to a use of them,
     * -123/-45); it opens BuildingScreen unless it is open.
     */
    public void applyBuildingUpdate(Message msg) throws IOException {
        app.screen.BuildingScreen box = null;
        for (int i = 0; i < sceneStack.size(); i++) {
            // The last open box on the stack wins.
            if (sceneStack.elementAt(i) instanceof app.screen.BuildingScreen) {
                box = (app.screen.BuildingScreen) sceneStack.elementAt(i);
            }
        }
        if (box == null) {
            box = new app.screen.BuildingScreen(this);
            addChild(box);
        }
        box.stoneCount = msg.readInt();
        box.ironCount = msg.readInt();
        box.woodCount = msg.readInt();
        box.goldCount = msg.readInt();
        box.showSlots = msg.readBoolean();
    }

    /** S:1 {i16 x1, i16 y1, i16 x2, i16 y2}: something crossing the map along a line (a flying item). */
    public void readShipCreate(Message msg) throws IOException {
        MovingActor mover = new MovingActor();
        // Path from x1, y1 to x2, y2, read in argument order.
        mover.setPath(msg.readShort(), msg.readShort(), msg.readShort(), msg.readShort());
        animations2.addElement(mover);
    }

    /** S:13 {i16 effect, i16 x, i16 y}: an effect plays at a point of the map. */
    public void applyMapAnimation(Message msg) throws IOException {
        addSprite(new Tower(msg.readShort(), msg.readShort(), msg.readShort()));
    }

    /** S:-48 {u8 targetKind, i32 targetId, i16 effect}: an effect plays on an actor. */
    public void applyEffect(Message msg) throws IOException {
        Entity target = findActor(msg.readUnsignedByte(), msg.readInt());
        int effect = msg.readShort();
        if (target != null) {
            // Plays at the target's centre; an unknown target skips it, though the effect id has
            // already been read.
            addSprite(new Tower(effect, target.centerX(), target.centerY()));
        }
    }

    /**
     * S:-94 {u8 targetKind (0 monster, 1 player), i32 id, i16 type, i32 value, i64 endsAt,
     * i32 extra}: a status effect put on an actor.
     */
    public void attachEvent(Message msg) throws IOException {
        int kind = msg.readUnsignedByte();
        Entity target = findActor(kind, msg.readInt());
        short type = msg.readShort();
        int value = msg.readInt();
        long end = msg.readLong();
        int extra = msg.readInt();
        // A monster gets an Attachment bound to it, a player a Buff; an NPC or an unknown target
        // gets nothing.
        if (target instanceof Monster) {
            Monster monster = (Monster) target;
            monster.buffs.add(new Attachment(type, value, end, extra, monster));
        } else if (target instanceof LocalPlayer) {
            ((LocalPlayer) target).attachments.addElement(new Buff(type, value, end, extra));
        }
    }

    /** S:0 {u8 targetKind, i32 id, i16 type}: a status effect ends. */
    public void removeAuxEntry(Message msg) throws IOException {
        Entity target = findActor(msg.readUnsignedByte(), msg.readInt());
        short type = msg.readShort();
        Vector list = target instanceof Monster ? ((Monster) target).buffs
                : target instanceof LocalPlayer ? ((LocalPlayer) target).attachments : null;
        // Removes every Buff of the type, walking backwards; an unknown target gives no list and
        // skips the loop.
        for (int i = list == null ? -1 : list.size() - 1; i >= 0; i--) {
            Object o = list.elementAt(i);
            if (o instanceof Buff && ((Buff) o).type == type) {
                list.removeElementAt(i);
            }
        }
    }

    /** S:-12 {i16 monsterId, u8 flags (1 shielded, 2 marked, 4 weakened, 8 slowed)}. */
    public void setUnitState(Message msg) throws IOException {
        Monster monster = findMonster(msg.readShort());
        int flags = msg.readUnsignedByte();
        if (monster != null) {
            // Each bit sets one flag: flags 5 mean shielded and weakened.
            monster.shielded = (flags & 1) != 0;
            monster.marked = (flags & 2) != 0;
            monster.weakened = (flags & 4) != 0;
            monster.slowed = (flags & 8) != 0;
        }
    }

    /** S:-1 {i16 monsterId, i32 playerId}: the player a monster goes after. */
    public void setUnitTarget(Message msg) throws IOException {
        Monster monster = findMonster(msg.readShort());
        int id = msg.readInt();
        if (monster != null) {
            // A player not on the map leaves the monster with a null target.
            monster.player = id == LocalPlayer.getInstance().id ? LocalPlayer.getInstance() : findPlayer(id);
        }
    }

    /** S:-2 {i16 monsterId, i16 frozenTicks}: a monster frozen in place. */
    public void copyUnitState(Message msg) throws IOException {
        Monster monster = findMonster(msg.readShort());
        int ticks = msg.readShort();
        if (monster != null) {
            monster.frozenTicks = ticks;
        }
    }

    /** S:-9 {i16 monsterId, u8 drawMode (0 normal, 1 faded, 2 hidden)}. */
    public void handleUnitState(Message msg) throws IOException {
        Monster monster = findMonster(msg.readShort());
        int mode = msg.readUnsignedByte();
        if (monster != null) {
            monster.drawMode = mode;
        }
    }

    /** S:-88 {i16 monsterId, i16 level, i32 maxExp}: a monster's level. */
    public void readUnitUpdate(Message msg) throws IOException {
        Monster monster = findMonster(msg.readShort());
        int level = msg.readShort();
        int exp = msg.readInt();
        if (monster != null) {
            monster.level = level;
            monster.maxExp = exp;
        }
    }

    /** S:-5 {i16 monsterId, str text}: a monster says something (a bubble over it). */
    public void receiveEntityUpdate(Message msg) throws IOException {
        Monster monster = findMonster(msg.readShort());
        String text = msg.readString();
        if (monster != null) {
            monster.showBubble(text);
        }
    }

    /** S:20 {i16 monsterId, i16 x, i16 y}: a monster jumps to a point. */
    public void handleSwapUnit(Message msg) throws IOException {
        Monster monster = findMonster(msg.readShort());
        short x = msg.readShort();
        short y = msg.readShort();
        if (monster != null) {
            moveEntity(monster, x, y);
            // The walk target moves too, so the monster does not walk back.
            monster.targetX = x;
            monster.targetY = y;
        }
    }

    /** S:106 {u8 n, n x monster record}: several monsters at once. */
    public void handleSpawnUnit(Message msg) throws IOException {
        int count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            // Each record is read as in S:-35.
            handleSpawnMonster(msg);
        }
    }

    /** S:31 {i32 a, i32 b}: two players trade places. */
    public void handleSwapPlayers(Message msg) throws IOException {
        Entity a = findActor(1, msg.readInt());
        Entity b = findActor(1, msg.readInt());
        if (a != null && b != null) {
            // a's position is kept aside before it is overwritten.
            short x = a.left;
            short y = a.top;
            moveEntity(a, b.left, b.top);
            moveEntity(b, x, y);
        }
    }

    /** S:108 {i32 id, player record}: a player's look or data changed (new equipment, level). */
    public void readSpriteChange(Message msg) throws IOException {
        int id = msg.readInt();
        LocalPlayer p = id == LocalPlayer.getInstance().id ? LocalPlayer.getInstance() : findPlayer(id);
        if (p == null) {
            // An unknown player's record is read into a throwaway object, so the message is used
            // up and nothing is stored.
            p = new LocalPlayer(id);
        }
        p.read(msg);
    }

    /** S:18 {str name}: a player left the game. */
    public void handleLeaveNotice(Message msg) throws IOException {
        String name = msg.readString();
        LocalPlayer p = findPlayerByName(name);
        if (p != null) {
            nearbyPlayers.removeElement(p);
            if (p.equals(currentTarget)) {
                currentTarget = null;
            }
        }
        MenuPanel.addMenuItem(CHANNEL_SYSTEM, name, UiStrings.leftGameMessage);
    }

    /** S:39 {i32 id, str name}: a player's shown name. */
    public void requestNameLookup(Message msg) throws IOException {
        LocalPlayer p = findPlayer(msg.readInt());
        String name = msg.readString();
        if (p != null) {
            p.displayName = name;
        }
    }

    /** S:57 {u8 n, n x i8 skill index (-1 empty)}: the order of the quick skill bar. */
    public void readUnitOrders(Message msg) throws IOException {
        dialogQueue.clear();
        int count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            int index = msg.readByte();
            // Bad indexes give empty slots.
            dialogQueue.addElement(index >= 0 && index < effectArray.length ? effectArray[index] : null);
        }
        refreshShortcuts();
    }

    /** S:16 {u8 slot}: a quick skill bar slot emptied. */
    public void removeUnitOrder(Message msg) throws IOException {
        int slot = msg.readUnsignedByte();
        // A slot past the bar's length is ignored, but the buttons are rebuilt anyway.
        if (slot < dialogQueue.size()) {
            dialogQueue.setElementAt(null, slot);
        }
        refreshShortcuts();
    }

    /**
     * S:-10 {i8 segment (-1 none), i32 credits, i8 level, i8 rounds, i8 phase}: the second wheel's
     * state, the answer to its T-10 (on opening) and T-11 (a spin, with the segment it stops in);
     * WheelScreen2 takes level, rounds and phase once the wheel stands.
     */
    public void readTechState(Message msg) throws IOException {
        int segment = msg.readByte();
        int credits = msg.readInt();
        int level = msg.readByte();
        int rounds = msg.readByte();
        int phase = msg.readByte();
        // Every open WheelScreen2 gets the values.
        for (int i = 0; i < sceneStack.size(); i++) {
            if (sceneStack.elementAt(i) instanceof app.screen.WheelScreen2) {
                app.screen.WheelScreen2 wheel = (app.screen.WheelScreen2) sceneStack.elementAt(i);
                wheel.segment = segment;
                wheel.credits = credits;
                wheel.nextLevel = level;
                wheel.nextRounds = rounds;
                wheel.nextPhase = phase;
            }
        }
    }

    /** S:-13 {i16 level}: the player reached a level. */
    public void handleUnlockLevel(Message msg) throws IOException {
        int level = msg.readShort();
        LocalPlayer me = LocalPlayer.getInstance();
        // The level-up effect plays at the player's centre.
        addSprite(new Tower(LEVEL_UP_EFFECT, me.centerX(), me.centerY()));
        showMessage(UiStrings.levelLabelCaps + level, 0xfffff600);
        if (statusPanel != null) {
            statusPanel.refresh();
        }
    }

    /** S:-22 {i64 experience}: the local player's experience. */
    public void applyRecordUpdate(Message msg) throws IOException {
        LocalPlayer.getInstance().experience = msg.readLong();
    }

    /** S:-30 {i16 percent}: an experience bonus starts (0 ends it); a banner tells it. */
    public void applyPercentRecords(Message msg) throws IOException {
        int percent = msg.readShort();
        // A percentage of 0 or less shows nothing.
        if (percent > 0) {
            showNotice(UiStrings.expBonusLabel + " +" + percent + "%", 0xfffff600);
        }
    }

    /** S:75 {i16 count}: progress of the special task. */
    public void updateSupplyItem(Message msg) throws IOException {
        int count = msg.readShort();
        // Without a special task the count is dropped.
        if (specialTask != null) {
            specialTask.count = count;
            if (statusPanel != null) {
                statusPanel.refresh();
            }
        }
    }

    /** S:74 {}: the server cleared the player's target. */
    public void resetSelection(Message msg) {
        currentTarget = null;
        lastSelectedId = -1;
    }

    /** S:83 {u8 targetKind, i32 id}: the server picks the player's target (auto-play). */
    public void readSelection(Message msg) throws IOException {
        Entity target = findActor(msg.readUnsignedByte(), msg.readInt());
        if (target != null) {
            currentTarget = target;
        }
    }

    /** S:97 {bool shown}: shows or hides the HUD (cut scenes). */
    public void handleSetWidgets(Message msg) throws IOException {
        boolean shown = msg.readBoolean();
        // Every child of the stage is cast to Sprite, the HUD buttons and panels included.
        for (int i = 0; i < children.size(); i++) {
            ((app.ui.component.Sprite) children.elementAt(i)).visible = shown;
        }
    }

    /** S:44 {}: the server stops the player (walk, trip, follow). */
    public void handleClearQueue(Message msg) {
        stopAction();
    }

    /** S:-14 {}: the top screen reloads what it shows. */
    public void updateCurrentScreen() {
        // Runs every refresh helper; each acts only on its own kind of open screen.
        refreshItemScreens();
        refreshFriendPanels();
        refreshPartyPanels();
        refreshMarket();
        if (statusPanel != null) {
            statusPanel.refresh();
        }
    }

    /** S:90 {i16 imageId, bytes png}: an image for the icon cache. */
    public void loadCacheSlot(Message msg) throws IOException {
        short id = msg.readShort();
        // Replaces any cached bitmap with that id.
        Cache.bitmaps.put(Short.valueOf(id), AssetCache.decodeBitmap(msg.readByteArray()));
    }

    /** S:91 {i16 imageId, bool keep, bytes png}: an image for the icon cache, kept on disk when asked. */
    public void loadCacheSlotWithFlag(Message msg) throws IOException {
        short id = msg.readShort();
        boolean keep = msg.readBoolean();
        byte[] data = msg.readByteArray();
        if (keep) {
            // The raw bytes are saved under icon_ plus the id before decoding.
            AssetCache.writeFile("icon_" + id, data);
        }
        Cache.bitmaps.put(Short.valueOf(id), AssetCache.decodeBitmap(data));
    }

    /** S:-95 {u8 n, n x i16 imageId}: images to drop from the cache (they changed). */
    public void readCacheEntries(Message msg) throws IOException {
        int count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            Cache.evict(msg.readShort());
        }
    }

    /** S:126 {str text}: a server notice that needs confirming (maintenance, restart). */
    public void applyServerUpdate(Message msg) throws IOException {
        showAlert(msg.readString(), (byte) 0);
    }

    /** S:122 {u8 type, bytes payload}: a message wrapped in another; it is dispatched as if read alone. */
    public void handlePacket(Message msg) throws IOException {
        byte type = msg.readByte();
        // The inner message goes through the same dispatcher on this thread, before the outer
        // handler returns.
        PacketHandler.getInstance().dispatchPacket(new Message(type, msg.readByteArray()));
    }

    /** S:-25 {str title, u8 n, n x str}: the next menu of a command-30000 pick (answers T-25). */
    public void handleScriptResponse(Message msg) throws IOException {
        String title = msg.readString();
        String[] lines = new String[msg.readUnsignedByte()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = msg.readString();
        }
        addChild(new CommandMenu(this, title, lines, 30000));
    }

    /**
     * S:5 {i8 groups, groups x (str name, i8 n, n x (i16 id, str name, str host, i16 port,
     * i16 status))}: the server list, as the data file carries it.
     */
    public void handleServerList(Message msg) throws IOException {
        // Group and server counts are signed bytes.
        MessageBlock[] groups = new MessageBlock[msg.readByte()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new MessageBlock();
            groups[i].label = msg.readString();
            groups[i].lines = new LabelInfo[msg.readByte()];
            for (int j = 0; j < groups[i].lines.length; j++) {
                LabelInfo server = new LabelInfo();
                server.kind = msg.readShort();
                server.text = msg.readString();
                server.hint = msg.readString();
                // The port and status are kept in offsetX and offsetY.
                server.offsetX = msg.readShort();
                server.offsetY = msg.readShort();
                groups[i].lines[j] = server;
            }
        }
        GameCore.getInstance().serverGroups = groups;
    }

    /** S:-123/-119 {i32 accountId, str accountName, i32 sessionId}: the account the player is logged in with. */
    public void handleLoginInfo(Message msg) throws IOException {
        LocalPlayer me = LocalPlayer.getInstance();
        me.accountId = msg.readInt();
        me.accountName = msg.readString();
        me.sessionId = msg.readInt();
    }

    // =====================================================================================
    // State the screens ask about
    // =====================================================================================

    /** True while no typed-out dialog covers the world (banners and pointer hints show). */
    public boolean isIdle() {
        return !(getCurrent() instanceof DialogScreen);
    }

    /** True when the local player has no hit points left. */
    public boolean isDeadState() {
        LocalPlayer me = LocalPlayer.getInstance();
        // maxHp 0 means the bars have not arrived yet, which does not count as dead.
        return me.maxHp > 0 && me.currentHp <= 0;
    }

    /** True when auto-play must wait: the player is dead or a panel covers the world. */
    public boolean isBlocked() {
        // Any scene on top of the world blocks.
        return isDeadState() || getCurrent() != this;
    }

    /** Stops walking, the trip and following (auto-play takes over, or the server asks). */
    public void stopAction() {
        LocalPlayer me = LocalPlayer.getInstance();
        // Cancels the path search and the walk, as well as the trip and the follow.
        Pathfinder.cancel();
        me.walkTarget = null;
        pendingAction = null;
        followName = null;
    }

    /** Drops a pending trip and follow before the auto-play options open. */
    public void clearPending() {
        pendingAction = null;
        followName = null;
    }

    /** After the auto-play or display options changed: the HUD and the quest hint follow them. */
    public void onSettingsChanged() {
        if (hudBuilt) {
            layoutHud();
        }
        if (statusPanel != null) {
            statusPanel.refresh();
        }
    }

    // One-line names other screens call these by.
    public WidgetGroup getActiveScreen() { return getCurrent(); }
    public void openScreen(WidgetGroup screen) { addChild(screen); }
    public void showScreen(WidgetGroup screen) { addChild(screen); }
    /**
     * Opens a new dialog with the text; it does not search for one.
     */
    public CountdownDialog getPanelByTitle(String text) { return openDialog(text); }
    public ItemInfo getActiveWindow() { return getCurrentEvent(); }
    public void switchWindow(int window) { sendSingleInt(window); }
    public void openWindow(int npcType) { selectEntry(npcType); }

    /** The map the player is on. */
    public City currentCity() {
        return city;
    }

    /**
     * The bound keys (ScreenInputProcessor's key map, saved in arr_keys): held, the four ways walk;
     * the four skill keys use the quick skills; the last one changes the target to the nearest
     * other living monster.
     */
    private void keysTick() {
        LocalPlayer me = LocalPlayer.getInstance();
        // Each axis is one key minus the other, giving -1, 0 or 1, so opposite keys cancel.
        int dx = (inputState.isKey6Pressed() ? 1 : 0) - (inputState.isKey4Pressed() ? 1 : 0);
        int dy = (inputState.isKey8Pressed() ? 1 : 0) - (inputState.isKey2Pressed() ? 1 : 0);
        if ((dx != 0 || dy != 0) && !isDeadState()) {
            // A held key moves the walk target KEY_STEP (8) pixels each frame; keys 6 and 8 held
            // together aim at (x+8, y+8).
            me.tryMoveTo(me.left + dx * KEY_STEP, me.top + dy * KEY_STEP, me.kind);
        }
        boolean[] skills = { inputState.isKey15Pressed(), inputState.isKey16Pressed(), inputState.isKey17Pressed(), inputState.isKey18Pressed() };
        for (int i = 0; i < skills.length; i++) {
            // Skill keys 15..18 use quick slots 0..3. A held key tries every frame, and useSkill's
            // checks stop repeats while a skill runs or cools down.
            if (skills[i]) {
                useSkill(i);
            }
        }
        Monster next = null;
        // Key 19 picks the nearest living monster other than the target; held, it switches between
        // the two nearest on alternate frames.
        for (int i = 0; inputState.isKey19Pressed() && i < monsters.size(); i++) {
            Monster m = (Monster) monsters.elementAt(i);
            if (m != currentTarget && m.state != 4 && m.hp > 0 && (next == null
                    || Util.distance(me.left, me.top, m.left, m.top) < Util.distance(me.left, me.top, next.left, next.top))) {
                next = m;
            }
        }
        if (next != null) {
            currentTarget = next;
        }
    }

    /**
     * Auto-play (OptionsScreen2 active: the auto button, or holding it): the nearest living
     * monster becomes the target and the first quick skill fights it; the player walks up to it.
     */
    private void autoPlayTick() {
        OptionsScreen2 options = OptionsScreen2.getInstance();
        if (!options.isActive() || isBlocked()) {
            return;
        }
        LocalPlayer me = LocalPlayer.getInstance();
        // A living monster target is kept; otherwise the nearest living monster is picked, or
        // none.
        if (!(currentTarget instanceof Monster) || ((Monster) currentTarget).hp <= 0) {
            currentTarget = null;
            for (int i = 0; i < monsters.size(); i++) {
                Monster m = (Monster) monsters.elementAt(i);
                if (m.state != 4 && m.hp > 0 && (currentTarget == null
                        || Util.distance(me.left, me.top, m.left, m.top) < Util.distance(me.left, me.top, currentTarget.left, currentTarget.top))) {
                    currentTarget = m;
                }
            }
        }
        // Waits while a skill is running.
        if (currentTarget == null || me.activeEvent != null) {
            return;
        }
        // Only the horizontal distance decides reach.
        if (Math.abs(currentTarget.left - me.left) > AUTO_REACH) {
            // A new walk starts only when the player is not already walking.
            if (me.walkTarget == null) {
                // Walks to a point 30 pixels short of the target on the player's side: a target at
                // 500 with the player at 300 gives 470.
                int side = currentTarget.left < me.left ? AUTO_REACH / 2 : -AUTO_REACH / 2;
                me.tryMoveTo(currentTarget.left + side, currentTarget.top, me.kind);
            }
            return;
        }
        useSkill(0);
    }

    /** The death menu (revive T48, back to town T49), opened once. */
    private void showDeathMenu() {
        // An open MenuScreen anywhere on the stack stops a second one from opening.
        for (int i = 0; i < sceneStack.size(); i++) {
            if (sceneStack.elementAt(i) instanceof MenuScreen) {
                return;
            }
        }
        addChild(new MenuScreen(this));
    }

    /** T8 {i16 id}: picks up a ground item (the server answers S:87 and the item slot). */
    private void sendPickUp(int id) {
        try {
            Message m = new Message((byte) 8);
            m.writeShort(id);
            m.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    /** T56 {i16 width, i16 height}: the window size after a display change. */
    public void sendWindowSize(int w, int h) {
        try {
            Message m = new Message((byte) 56);
            m.writeShort(w);
            m.writeShort(h);
            m.send();
        } catch (Exception e) {
            Util.logError();
        }
    }

    // =====================================================================================
    // Small records of the world state
    // =====================================================================================

    /** The map the player stands on (currentCity). */
    public static class City {
        /**
         * -1 until a map is loaded.
         */
        public int id = -1;
        public String name = "";
        public int mapType;
        public int level;
    }

    /** The board game's state (battleState). */
    public static class BattleState {
        /** -1 idle, 0..5 rounds, 6 and more the final round. */
        public int stage = -1;
        public int kind;
        public int index;
        public boolean done;
    }

    /** A side task shown by the quest hint (statusTask, timerTask, levelTask, costTask, specialTask). */
    public static class TaskState {
        public String label = "";
        public int type;
        public int itemIndex;
        public int unitIndex;
        public int variant;
        public int requiredLevel;
        public int x;
        public int cursorX;
        /** Needed count; for the special task, the count reached. */
        public int count;
        /** Count reached (not the special task). */
        public int slot;
        /** Needed count of the special task. */
        int required;
        boolean special;
        public boolean finished;

        public boolean isDone() {
            // Done when the server says so or when progress meets the goal: a special task at
            // count 10 of required 10, or another at slot 3 of count 3.
            return finished || (special ? count >= required : slot >= count);
        }

        /** The task as a quest step: its label and needed count. */
        public ItemInfo getItem() {
            ItemInfo step = new ItemInfo();
            step.label = label;
            // The goal is required for the special task and count for the others.
            step.requiredCount = special ? required : count;
            return step;
        }
    }

    /** An item lying on the map. */
    static class GroundItem {
        /**
         * Server id, used by S:87 and T8.
         */
        int id;
        Skill item;
        int x;
        int y;
    }
}
