/*
 * Holds one lazily created instance with screen metrics, the current scene and the game definition
 * tables that are parsed from the cached binary file "arr_data_game". resizeAndInit sizes the view
 * and calls init. init reads the "arr_zip" flags and cache sizes through loadMeta, which parses
 * the data file with loadGameData. loadGameData reads its sections in one fixed order, handing the
 * same reader to private readers that each consume their part of the stream and store the result
 * in a field. readAnimations depends on skillRecords and serverRows being filled earlier in that
 * pass. setScreen parses the data file again before each scene change unless the current scene is
 * a GameScreen2, and then notifies one thread waiting on the shared lock.
 */
package app.net;

import app.battle.ActionSet;
import app.battle.AnimationInfo;
import app.battle.DataItem;
import app.battle.SkillDef;
import app.battle.FlagRecord;
import app.battle.Frame;
import app.battle.FrameSlot;
import app.battle.HighlightCursor;
import app.battle.ItemAttribute;
import app.battle.ItemData;
import app.battle.ItemInfo;
import app.battle.ItemRecord;
import app.battle.ItemTemplate;
import app.battle.Keyframe;
import app.battle.LabelInfo;
import app.battle.LocationInfo;
import app.battle.Loot;
import app.battle.LootTable;
import app.battle.MapData;
import app.battle.MessageBlock;
import app.battle.MonsterDef;
import app.battle.NpcRecord;
import app.battle.Part;
import app.battle.PartSet;
import app.battle.Pattern;
import app.battle.QuestRecord;
import app.battle.Rect;
import app.battle.SaveRecord;
import app.battle.Settings2;
import app.battle.ShopItem;
import app.battle.SpawnRecord;
import app.battle.Stat;
import app.battle.TileCell;
import app.battle.TileMap;
import app.battle.UiStrings;
import app.battle.Unit;
import app.battle.ZoneOption;

import app.game.GameScreen2;
import app.game.SpriteScene;
import app.game.SplashScreen;
import app.game.TitleScreen;

import app.bitmap.Bitmap2;
import app.input.CharsetHolder;

import app.ui.component.Stage;

import game.NinjaGame;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class GameCore {
	/**
	 * Monitor for wake(): notify may only be called while holding it, so wake() synchronizes on
	 * this object first.
	 */
	private static Object lock = new Object();
	public static boolean refreshing;
	private static GameCore instance;
	/**
	 * Set while loadGameData retries after a failed parse, so a second failure inside the retry
	 * does not start another download.
	 */
	private boolean reloadingData;
	private Stage currentScreen;
	public static boolean started;
	public static boolean loaded;
	public static boolean launched;
	public int lastCol;
	public int lastRow;
	/**
	 * viewHeight and viewWidth are derived in resize and resizeAndInit from a 640 by 360 base,
	 * scaled to cover the screen and multiplied by scaleFactor.
	 */
	public int viewHeight;
	public int viewWidth;
	/**
	 * screenHeight and screenWidth are the raw sizes passed to resize; createLoginPacket sends
	 * them as shorts.
	 */
	public int screenHeight;
	public int screenWidth;
	/**
	 * 0 on Android, 1 on iOS and 2 on any other backend; createLoginPacket sends 5 in its place
	 * while offline.
	 */
	public int platform;
	public static int counter;
	public static int frame;
	public static boolean paused;
	public boolean loggedIn;
	public boolean busy;
	public int bonusCount;
	/**
	 * Created on the first resize with the scene current at that moment, and not replaced on later
	 * resizes.
	 */
	public HighlightCursor screenHolder;
	/** The same tutorial pointer under the name OptionsScreen2 uses. */
	public HighlightCursor hintArrow;
	public int userId;
	public LabelInfo currentServer;
	public LabelInfo selectedServer;
	public DataItem[] dataItems;
	public Loot[] tileSets;
	public LootTable[] zoneSets;
	public ZoneOption[] zoneOptions;
	public ActionSet[] actionSets;
	public Pattern[] unitEntries;
	public Frame[] treeNodes;
	public int scaleFactor;
	/**
	 * The five zip flags are read from "arr_zip" by loadMeta and written back by saveFlags, both
	 * in the order A, B, C, D, E.
	 */
	public boolean zipFlagB;
	public boolean zipFlagE;
	public boolean zipFlagD;
	public boolean zipFlagC;
	public boolean zipFlagA;
	/**
	 * TileMap records from readRecords, keyed by each record's count field boxed as a Short.
	 */
	public Hashtable recordsById;
	/**
	 * Ids of the "tree_" files whose sizes loadMeta adds into treeCacheSize.
	 */
	public int[] treeIds;
	/**
	 * fontCacheSize through clientCacheSize are byte totals from sumFileSizes; createLoginPacket
	 * sends four of them as ints.
	 */
	public int fontCacheSize;
	public int mapCacheSize;
	public int clientCacheSize;
	public int charCacheSize;
	public int treeCacheSize;
	public int[] offsetTable;
	public int[] countTable;
	public int[] rangeTable;
	public int[] sizeTable;
	public long[] timeTableA;
	public long[] timeTableB;
	public long[] timeTableC;
	public long[] timeTableD;
	public long[] expTable;
	public String[][] labelPairs;
	public int[] flagTable;
	public int[][] intTable;
	public MonsterDef[] serverRows;
	public ItemData[] shopRecords;
	public MessageBlock[] serverGroups;
	public MapData[] skillRecords;
	public SkillDef[] effectRecords;
	public AnimationInfo[] buffRecords;
	public SpawnRecord[] spawnRecords;
	public ItemRecord[] itemRecords;
	public LocationInfo[] monsterRecords;
	public Stat[] mapRecords;
	public QuestRecord[] questRecords;
	public SaveRecord[] textRecords;
	public NpcRecord[] npcRecords;
	public FlagRecord[] flagRecords;
	public ItemTemplate[] statRecords;
	public Unit[] scriptRecords;
	public ShopItem[] regionRecords;
	public short[][] shortTable;
	public byte[][] byteTable;
	private boolean touchEnabled;
	public boolean offline;
	public String checkUrl;
	public String baseUrl;
	public String assetPrefix;
	public boolean hasZip;
	public String serverHost;
	public int serverPort;
	public float zoom;
	/**
	 * Static, so it is shared by every instance and is not cleared by a reload. addIndex appends
	 * each image id met while parsing, once, keeping the order of first appearance.
	 */
	public static Vector indexList = new Vector();
	public int rowCount;
	public int pageCount;
	public int groupCount;
	public int sectionCount;
	public int slotCount;
	public int tileCount;
	public int levelCount;
	/**
	 * Distinct part image ids from readAnimations; that method clears the list before it starts,
	 * so it holds only the latest parse.
	 */
	public Vector seenShortIds;
	/**
	 * Distinct sprite ids from readActionSets; that method clears the list before it starts.
	 */
	public Vector seenShortIdsAlt;
	/**
	 * Filled by readHashtable: Rect entries keyed by short id. clearStates compares each entry's x
	 * with 1.
	 */
	public Hashtable indexTableA;
	public Hashtable indexTableB;
	public Hashtable nameTable;
	public Hashtable pathTable;
	public int fontPixels;
	public int cursorSize;
	
	public GameCore() {
		serverHost = "localhost";
		serverPort = 6868;
		zoom = 1.0F;
		seenShortIds = new Vector();
		seenShortIdsAlt = new Vector();
		indexTableA = new Hashtable();
		indexTableB = new Hashtable();
		new Hashtable();
		nameTable = new Hashtable();
		pathTable = new Hashtable();
		labelPairs = new String[2][];
		// the data and asset host; the system property game.cdn points it elsewhere (a local stand-in)
		checkUrl = System.getProperty("game.cdn", "https://cdn.example/") + "checken.txt";
		// Prefix for data downloads; loadGameData appends "arr_data_game.bin" when it fetches a
		// fresh copy.
		baseUrl = System.getProperty("game.cdn", "https://cdn.example/");
		assetPrefix = "";
		offline = false;
		touchEnabled = true;
		platform = 0;
		// fontPixels and cursorSize are sent as shorts in the login packet.
		fontPixels = 30;
		cursorSize = 73;
	}

	/**
	 * Unlike resizeAndInit, this switches to a SplashScreen through setScreen, which also parses
	 * the data file again.
	 */
	public void resize(int w, int h) {
		if (Gdx.app.getType() == ApplicationType.Android) {
			platform = 0;
		} else {
			if (Gdx.app.getType() == ApplicationType.iOS) {
				platform = 1;
			} else {
				platform = 2;
			}
		}

		screenWidth = w;
		screenHeight = h;
		getInstance().setScreen(new SplashScreen());
		// Example: an 800 by 600 screen gives 1.25 across and about 1.667 down, so 1.667 is kept.
		// With scaleFactor 1 the view becomes 1066 by 600, wider than the screen.
		float scale = (float) getInstance().screenWidth / 640.0F;
		float scaleY = (float) getInstance().screenHeight / 360.0F;
		// use the larger of both scales
		if (!(scale > scaleY)) {
			// Taking the larger scale makes the 640 by 360 view cover the screen on both axes; one
			// axis overflows unless the screen is 16:9.
			scale = scaleY;
		}

		getInstance().viewWidth = (int) (640.0F * scale * (float) getInstance().scaleFactor);
		getInstance().viewHeight = (int) (360.0F * scale * (float) getInstance().scaleFactor);
		// hintArrow is set to the same object, so both names always refer to one cursor.
		if (screenHolder == null) {
			screenHolder = new HighlightCursor(currentScreen);
			hintArrow = screenHolder;
		}

	}

	/**
	 * Same platform and view sizing as resize, but with no splash screen; it ends by calling init.
	 */
	public void resizeAndInit(int width, int height) {
		if (Gdx.app.getType() == ApplicationType.Android) {
			platform = 0;
		} else {
			if (Gdx.app.getType() == ApplicationType.iOS) {
				platform = 1;
			} else {
				platform = 2;
			}
		}

		screenWidth = width;
		screenHeight = height;
		float scale = (float) getInstance().screenWidth / 640.0F;
		float scaleY = (float) getInstance().screenHeight / 360.0F;
		// use the larger of both scales
		if (!(scale > scaleY)) {
			scale = scaleY;
		}

		getInstance().viewWidth = (int) (640.0F * scale * (float) getInstance().scaleFactor);
		getInstance().viewHeight = (int) (360.0F * scale * (float) getInstance().scaleFactor);
		if (screenHolder == null) {
			screenHolder = new HighlightCursor(currentScreen);
			hintArrow = screenHolder;
		}

		init();
	}

	/**
	 * The charset is set up before loadMeta, which parses data strings. The title screen is
	 * assigned directly, so this path skips setScreen's reload and its wake().
	 */
	public void init() {
		CharsetHolder.init();
		loadMeta();
		busy = false;
		NinjaGame.startLoading();
		currentScreen = new TitleScreen();
	}

	public void setScreen(Stage screen) {
		// Also true while no scene is set yet, because instanceof is false for null.
		if (!(currentScreen instanceof GameScreen2)) {
			loadGameData();
		}

		// The outgoing scene is told it goes idle before it is replaced.
		if (currentScreen != null && currentScreen instanceof SpriteScene) {
			((SpriteScene) currentScreen).onIdle();
		}

		Stage previous = currentScreen;
		// The waiting thread is notified before currentScreen is updated.
		wake();
		currentScreen = screen;
	}

	/**
	 * The instance is created on the first call and returned by every later call.
	 */
	public static GameCore getInstance() {
		if (instance == null) {
			instance = new GameCore();
		}

		return instance;
	}

	// sums the sizes of the numbered files prefix0, prefix1, ... until one cannot be read
	private int sumFileSizes(String prefix) {
		int index;
		int total = 0;
		// The loop ends at the first read that throws. A null result ends it too, because
		// data.length then throws. Example: font_0 of 100 bytes, font_1 of 50 bytes and no font_2
		// give 150.
		for (index = 0; index < Integer.MAX_VALUE; ++index) {
			try {
				byte[] data = AssetCache.readFile(prefix + index);
				total = total + data.length;
			} catch (Exception e) {
				break;
			}
		}

		return total;
	}

	/**
	 * Count is a short. Each Frame has four bytes, two booleans, a byte-counted list of shorts
	 * registered with addIndex, and a jagged short table whose row count and row lengths are
	 * bytes.
	 */
	private void readFrames(MessageReader rdr) throws IOException {
		Frame[] nodes = new Frame[rdr.readShort()];

		for (int i = 0; i < nodes.length; ++i) {
			nodes[i] = new Frame();
			nodes[i].offsetX = rdr.readByte();
			nodes[i].offsetY = rdr.readByte();
			nodes[i].width = rdr.readByte();
			nodes[i].height = rdr.readByte();
			nodes[i].flipped = rdr.readBoolean();
			nodes[i].loop = rdr.readBoolean();
			// Byte-prefixed lengths are signed, so at most 127 entries; a larger value makes a
			// negative array size, which throws into loadGameData's retry.
			nodes[i].xs = new short[rdr.readByte()];

			int j;
			for (j = 0; j < nodes[i].xs.length; ++j) {
				nodes[i].xs[j] = rdr.readShort();
				addIndex(nodes[i].xs[j]);
			}

			nodes[i].ys = new short[rdr.readByte()][];

			for (j = 0; j < nodes[i].ys.length; ++j) {
				nodes[i].ys[j] = new short[rdr.readByte()];

				for (int k = 0; k < nodes[i].ys[j].length; ++k) {
					nodes[i].ys[j][k] = rdr.readShort();
				}
			}
		}

		treeNodes = nodes;
	}

	/**
	 * Each ActionSet has a type byte and up to 255 FrameSlots, from an unsigned count. Each slot's
	 * sprite id is recorded in seenShortIdsAlt and in indexList.
	 */
	private void readActionSets(MessageReader rdr) throws IOException {
		seenShortIdsAlt.clear();
		ActionSet[] sets = new ActionSet[rdr.readShort()];

		for (int i = 0; i < sets.length; ++i) {
			sets[i] = new ActionSet();
			sets[i].type = rdr.readByte();
			sets[i].parts = new FrameSlot[rdr.readUnsignedByte()];

			for (int j = 0; j < sets[i].parts.length; ++j) {
				sets[i].parts[j] = new FrameSlot();
				sets[i].parts[j].spriteId = rdr.readShort();
				if (!seenShortIdsAlt.contains(sets[i].parts[j].spriteId)) {
					seenShortIdsAlt.add(Short.valueOf(sets[i].parts[j].spriteId));
				}

				addIndex(sets[i].parts[j].spriteId);
				sets[i].parts[j].alignment = rdr.readByte();
				// the mode's tens digit tells which optional values follow
				if (sets[i].parts[j].alignment >= 30) {
					// Example: a stored value of 32 becomes alignment 2 with offsetX and offsetY
					// read, 25 becomes 5 with offsetY only, 13 becomes 3 with offsetX only, and
					// values below 10 read no offsets.
					sets[i].parts[j].alignment -= 30;
					sets[i].parts[j].offsetX = rdr.readShort();
					sets[i].parts[j].offsetY = rdr.readShort();
				} else if (sets[i].parts[j].alignment >= 20) {
					sets[i].parts[j].alignment -= 20;
					sets[i].parts[j].offsetY = rdr.readShort();
				} else if (sets[i].parts[j].alignment >= 10) {
					sets[i].parts[j].alignment -= 10;
					sets[i].parts[j].offsetX = rdr.readShort();
				}
			}
		}

		actionSets = sets;
	}

	/**
	 * A jagged byte table; both the row count and each row length are signed bytes.
	 */
	private void readByteTable(MessageReader rdr) throws IOException {
		byte[][] table = new byte[rdr.readByte()][];

		for (int i = 0; i < table.length; ++i) {
			table[i] = new byte[rdr.readByte()];

			for (int j = 0; j < table[i].length; ++j) {
				table[i][j] = rdr.readByte();
			}
		}

		byteTable = table;
	}

	private void readShortTable(MessageReader rdr) throws IOException {
		// Each row is 14 shorts, but the stream fills columns 0 to 4, then 10 and 11, then 5 to 9,
		// then 12 and 13. The position in the stream is not the column index.
		short[][] table = new short[rdr.readShort()][14];

		for (int i = 0; i < table.length; ++i) {
			table[i][0] = rdr.readShort();
			table[i][1] = rdr.readShort();
			table[i][2] = rdr.readShort();
			table[i][3] = rdr.readShort();
			table[i][4] = rdr.readShort();
			table[i][10] = rdr.readShort();
			table[i][11] = rdr.readShort();
			table[i][5] = rdr.readShort();
			table[i][6] = rdr.readShort();
			table[i][7] = rdr.readShort();
			table[i][8] = rdr.readShort();
			table[i][9] = rdr.readShort();
			table[i][12] = rdr.readShort();
			table[i][13] = rdr.readShort();
		}

		shortTable = table;
	}

	/**
	 * The Vector holds references to the table's row arrays, so changing a returned row changes
	 * shortTable itself.
	 */
	public static Vector getShortRows() {
		Vector rows = new Vector();

		for (int i = 0; i < getInstance().shortTable.length; ++i) {
			rows.add(getInstance().shortTable[i]);
		}

		return rows;
	}

	private void readDataItems(MessageReader rdr) throws IOException {
		// The count is an unsigned byte, so up to 255 items.
		DataItem[] items = new DataItem[rdr.readUnsignedByte()];

		for (int i = 0; i < items.length; ++i) {
			items[i] = new DataItem();
			items[i].id = rdr.readShort();
			items[i].width = rdr.readShort();
			items[i].height = rdr.readShort();
			items[i].type = rdr.readByte();
		}

		dataItems = items;
	}

	/**
	 * Each animation is identified by its position in the stream. Its size, sequences and frames
	 * are attached to every MonsterDef whose offsetY and every MapData whose spawnX equal that
	 * position. All matching records share the same arrays.
	 */
	private void readAnimations(MessageReader rdr) throws IOException {
		short count = rdr.readShort();
		seenShortIds.clear();

		for (int index = 0; index < count; ++index) {
			short width = rdr.readShort();
			short height = rdr.readShort();
			byte[][] sequences = new byte[rdr.readByte()][];

			for (int i = 0; i < sequences.length; ++i) {
				sequences[i] = new byte[rdr.readByte()];

				for (int j = 0; j < sequences[i].length; ++j) {
					sequences[i][j] = rdr.readByte();
				}
			}

			PartSet[] frames = new PartSet[rdr.readByte()];

			for (int i = 0; i < frames.length; ++i) {
				frames[i] = new PartSet();
				frames[i].parts = new Part[rdr.readByte()];

				// a part is an image (x), its transform (flags) and its offset (y, width)
				for (int j = 0; j < frames[i].parts.length; ++j) {
					frames[i].parts[j] = new Part();
					frames[i].parts[j].x = rdr.readShort();
					addIndex(frames[i].parts[j].x);
					if (!seenShortIds.contains(frames[i].parts[j].x)) {
						// The id is stored boxed; contains compares by value, so each id is listed
						// once.
						seenShortIds.add(frames[i].parts[j].x);
					}

					frames[i].parts[j].flags = rdr.readByte();
					// the mode's tens digit tells which optional values follow
					if (frames[i].parts[j].flags >= 30) {
						// Example: a stored 31 becomes flags 1 with y and width read, 22 becomes 2
						// with width only, and 14 becomes 4 with y only.
						frames[i].parts[j].flags -= 30;
						frames[i].parts[j].y = rdr.readShort();
						frames[i].parts[j].width = rdr.readShort();
					} else if (frames[i].parts[j].flags >= 20) {
						frames[i].parts[j].flags -= 20;
						frames[i].parts[j].width = rdr.readShort();
					} else if (frames[i].parts[j].flags >= 10) {
						frames[i].parts[j].flags -= 10;
						frames[i].parts[j].y = rdr.readShort();
					}
				}
			}

			// serverRows and skillRecords must already be set by loadGameData; a null array here
			// throws into the retry path.
			for (int i = 0; i < serverRows.length; ++i) {
				if (serverRows[i].offsetY == index) {
					serverRows[i].sizeX = width;
					serverRows[i].sizeY = height;
					serverRows[i].poses = frames;
					serverRows[i].animations = sequences;
				}
			}

			for (int i = 0; i < skillRecords.length; ++i) {
				if (skillRecords[i].spawnX == index) {
					skillRecords[i].width = width;
					skillRecords[i].height = height;
					// height corrections for single animations
					switch (skillRecords[i].spawnX) {
					case 9:
					case 123:
						skillRecords[i].height -= 4;
						break;
					case 26:
					case 55:
					case 190:
						skillRecords[i].height -= 20;
						break;
					case 28:
					case 53:
						skillRecords[i].height -= 9;
						break;
					case 47:
					case 178:
					case 192:
					case 197:
					case 198:
						skillRecords[i].height -= 5;
						break;
					case 48:
						// Example: animation 48 read with height 120 is stored as 70.
						skillRecords[i].height -= 50;
						break;
					case 49:
					case 151:
					case 193:
						skillRecords[i].height -= 22;
						break;
					case 52:
					case 227:
						skillRecords[i].height -= 7;
						break;
					case 54:
					case 59:
					case 177:
						skillRecords[i].height -= 65;
						break;
					case 56:
						skillRecords[i].height += 3;
						break;
					case 57:
						skillRecords[i].height += 2;
						break;
					case 58:
					case 124:
						skillRecords[i].height -= 10;
						break;
					case 60:
						skillRecords[i].height += 5;
						break;
					case 63:
						skillRecords[i].height -= 34;
						break;
					case 154:
					case 155:
					case 156:
					case 158:
					case 195:
					case 220:
					case 224:
					case 226:
						skillRecords[i].height -= 2;
						break;
					case 157:
					case 169:
					case 170:
						skillRecords[i].height -= 8;
						break;
					case 191:
					case 196:
					case 212:
					case 225:
						skillRecords[i].height -= 15;
						break;
					case 217:
						skillRecords[i].height += 13;
						break;
					default:
						break;
					}

					// Only the height is adjusted per animation; the frames and sequences are
					// shared without changes.
					skillRecords[i].tileObjects = frames;
					skillRecords[i].tileRows = sequences;
				}
			}
		}

	}

	private void readTileData(MessageReader rdr) throws IOException {
		// One unsigned byte gives the number of attributes that every Loot set holds, followed by
		// a short count of sets.
		short imageCount = rdr.readUnsignedByte();
		Loot[] sets = new Loot[rdr.readShort()];

		for (int i = 0; i < sets.length; ++i) {
			sets[i] = new Loot();
			sets[i].itemId = i;
			sets[i].level = rdr.readByte();
			sets[i].attributes = new ItemAttribute[imageCount];

			for (int j = 0; j < imageCount; ++j) {
				sets[i].attributes[j] = new ItemAttribute(rdr.readShort());
				// An attribute whose image id is 0 has no offset or size bytes in the stream and
				// is not registered in indexList.
				if (sets[i].attributes[j].imageId != 0) {
					sets[i].attributes[j].dx = rdr.readByte();
					sets[i].attributes[j].dy = rdr.readByte();
					sets[i].attributes[j].width = rdr.readByte();
					sets[i].attributes[j].height = rdr.readByte();
					addIndex(sets[i].attributes[j].imageId);
				}
			}
		}

		tileSets = sets;
		// Zone tables follow, each a byte count of short ids.
		LootTable[] zones = new LootTable[rdr.readShort()];

		for (int i = 0; i < zones.length; ++i) {
			zones[i] = new LootTable();
			byte ids = rdr.readByte();
			zones[i].ids = new short[ids];

			for (int j = 0; j < ids; ++j) {
				zones[i].ids[j] = rdr.readShort();
			}
		}

		zoneSets = zones;
		ZoneOption[] options = new ZoneOption[rdr.readShort()];

		for (int i = 0; i < options.length; ++i) {
			options[i] = new ZoneOption();
			// Each ZoneOption holds three comma-separated strings, parsed into three short arrays.
			// An entry that does not parse becomes 0, so "3,x,7" gives {3, 0, 7}.
			String[] parts = rdr.readString().split(",");
			options[i].values[0] = new short[parts.length];

			for (int j = 0; j < parts.length; ++j) {
				try {
					options[i].values[0][j] = Short.parseShort(parts[j]);
				} catch (Exception e) {
					options[i].values[0][j] = 0;
				}
			}

			String[] parts1 = rdr.readString().split(",");
			options[i].values[1] = new short[parts1.length];

			for (int j = 0; j < parts1.length; ++j) {
				try {
					options[i].values[1][j] = Short.parseShort(parts1[j]);
				} catch (Exception e) {
					options[i].values[1][j] = 0;
				}
			}

			String[] parts2 = rdr.readString().split(",");
			options[i].values[2] = new short[parts2.length];

			for (int j = 0; j < parts2.length; ++j) {
				try {
					options[i].values[2][j] = Short.parseShort(parts2[j]);
				} catch (Exception e) {
					options[i].values[2][j] = 0;
				}
			}
		}

		zoneOptions = options;
	}

	private void readUnitEntries(MessageReader rdr) throws IOException {
		Pattern[] entries = new Pattern[rdr.readShort()];

		for (int i = 0; i < entries.length; ++i) {
			entries[i] = new Pattern();
			entries[i].speed = rdr.readByte();
			// The step count is an unsigned byte, so up to 255 Keyframes per entry.
			entries[i].steps = new Keyframe[rdr.readUnsignedByte()];

			for (int j = 0; j < entries[i].steps.length; ++j) {
				entries[i].steps[j] = new Keyframe();
				entries[i].steps[j].offset = rdr.readShort();
				entries[i].steps[j].frame = rdr.readByte();
				byte mode = rdr.readByte();
				// the mode's tens digit tells which optional values follow
				if (mode >= 30) {
					mode = (byte) (mode - 30);
					entries[i].steps[j].cell = rdr.readByte();
					entries[i].steps[j].hold = rdr.readByte();
				} else if (mode >= 20) {
					mode = (byte) (mode - 20);
					entries[i].steps[j].hold = rdr.readByte();
				} else if (mode >= 10) {
					mode = (byte) (mode - 10);
					entries[i].steps[j].cell = rdr.readByte();
				}
			}
		}

		unitEntries = entries;
	}

	// a server is its id (kind), name (text), host (hint), port (offsetX) and status (offsetY)
	private void readServerGroups(MessageReader rdr) throws IOException {
		MessageBlock[] groups = new MessageBlock[rdr.readByte()];

		for (int i = 0; i < groups.length; ++i) {
			groups[i] = new MessageBlock();
			groups[i].label = rdr.readString();
			groups[i].lines = new LabelInfo[rdr.readByte()];

			for (int j = 0; j < groups[i].lines.length; ++j) {
				groups[i].lines[j] = new LabelInfo();
				groups[i].lines[j].kind = rdr.readShort();
				groups[i].lines[j].text = rdr.readString();
				groups[i].lines[j].hint = rdr.readString();
				groups[i].lines[j].offsetX = rdr.readShort();
				groups[i].lines[j].offsetY = rdr.readShort();
			}
		}

		// the data file's list stands until a server list is known (S:5 replaces it); the data
		// file is read again at every screen change
		if (serverGroups == null) {
			serverGroups = groups;
		}
	}

	private void readRecords(MessageReader rdr) throws IOException {
		// A later record with the same count key replaces an earlier one in the table.
		Hashtable records = new Hashtable();
		short count = rdr.readShort();

		for (int i = 0; i < count; ++i) {
			// per frame: the actor's pose (terrain), an effect (objectId) at an offset (decoration,
			// walkable) and a projectile (itemId) from an offset (light, damage)
			TileMap record = new TileMap();
			record.count = rdr.readShort();
			record.width = rdr.readShort();
			record.height = rdr.readByte();
			// The number of frames and the cells per frame are unsigned bytes, so up to 255 of
			// each.
			record.tiles = new TileCell[rdr.readUnsignedByte()][];

			for (int j = 0; j < record.tiles.length; ++j) {
				record.tiles[j] = new TileCell[rdr.readUnsignedByte()];

				for (int k = 0; k < record.tiles[j].length; ++k) {
					record.tiles[j][k] = new TileCell();
					record.tiles[j][k].terrain = rdr.readByte();
					record.tiles[j][k].elevation = rdr.readByte();
					// the mode's tens digit tells which optional values follow
					if (record.tiles[j][k].elevation >= 30) {
						// Example: a stored 35 becomes 5 and reads all six optional values, 21
						// becomes 1 with itemId, light and damage, and 12 becomes 2 with objectId,
						// decoration and walkable.
						record.tiles[j][k].elevation = (byte) (record.tiles[j][k].elevation - 30);
						record.tiles[j][k].objectId = rdr.readShort();
						record.tiles[j][k].decoration = rdr.readByte();
						record.tiles[j][k].walkable = rdr.readByte();
						record.tiles[j][k].itemId = rdr.readShort();
						record.tiles[j][k].light = rdr.readByte();
						record.tiles[j][k].damage = rdr.readByte();
					} else if (record.tiles[j][k].elevation >= 20) {
						record.tiles[j][k].elevation = (byte) (record.tiles[j][k].elevation - 20);
						record.tiles[j][k].itemId = rdr.readShort();
						record.tiles[j][k].light = rdr.readByte();
						record.tiles[j][k].damage = rdr.readByte();
					} else if (record.tiles[j][k].elevation >= 10) {
						record.tiles[j][k].elevation = (byte) (record.tiles[j][k].elevation - 10);
						record.tiles[j][k].objectId = rdr.readShort();
						record.tiles[j][k].decoration = rdr.readByte();
						record.tiles[j][k].walkable = rdr.readByte();
					}
				}
			}

			records.put(Short.valueOf(record.count), record);
		}

		recordsById = records;
	}

	/**
	 * The length prefix is an int; a negative value throws NegativeArraySizeException into
	 * loadGameData's retry.
	 */
	private int[] readIntArray(MessageReader rdr) throws IOException {
		int[] values = new int[rdr.readInt()];

		for (int i = 0; i < values.length; ++i) {
			values[i] = rdr.readInt();
		}

		return values;
	}

	private long[] readLongArray(MessageReader rdr) throws IOException {
		long[] values = new long[rdr.readInt()];

		for (int i = 0; i < values.length; ++i) {
			values[i] = rdr.readLong();
		}

		return values;
	}

	/**
	 * Ints are counted but the values are shorts; each is sign-extended into the int array.
	 */
	private int[] readShortArray(MessageReader rdr) throws IOException {
		int[] values = new int[rdr.readInt()];

		for (int i = 0; i < values.length; ++i) {
			values[i] = rdr.readShort();
		}

		return values;
	}

	/**
	 * Wakes one thread waiting on lock, if any; a notify with no waiter has no lasting effect.
	 */
	public static void wake() {
		synchronized (lock) {
			lock.notify();
		}
	}

	private String[] readStringArray(MessageReader rdr) throws IOException {
		String[] values = new String[rdr.readInt()];

		for (int i = 0; i < values.length; ++i) {
			values[i] = rdr.readString();
		}

		return values;
	}

	/**
	 * Case-insensitive, since the name is lowercased first. The result depends on levelCount minus
	 * one, capped at 3, on option 2 from Settings2, and on whether the name contains "char" or
	 * "tree".
	 */
	public int getZoneIndex(String str) {
		str = str.toLowerCase();
		byte mode = Settings2.getInstance().readOption(2);
		int levelCount = getInstance().levelCount - 1;
		// Example: levelCount 4 gives 3 and, with option 0, returns 2. levelCount 3 gives 2 and,
		// with option 3, returns 0 for a name containing "tree" and 1 otherwise. levelCount 1
		// gives 0 and returns 0.
		if (levelCount > 3) {
			levelCount = 3;
		}

		if (levelCount == 0) {
			return 0;
		} else if (levelCount == 2 && (mode == 0 || mode == 3)) {
			return str.contains("tree") && mode == 3 ? 0 : 1;
		} else if (levelCount == 3 && mode == 0) {
			return 2;
		} else if (str.contains("char")) {
			if (levelCount == 1 && (mode == 0 || mode == 2)) {
				return 0;
			} else if (levelCount == 2 && mode != 2) {
				return 1;
			} else {
				return levelCount == 3 && mode != 2 ? 2 : levelCount;
			}
		} else {
			return str.contains("tree") && levelCount == 1 && mode == 2 ? 0 : levelCount;
		}
	}

	/**
	 * Entries come in groups: a short count of groups, then for each group a short count of ids.
	 * Each entry's Rect receives the group index as its first argument. A repeated id keeps its
	 * last entry.
	 */
	public Hashtable readHashtable(MessageReader rdr) throws IOException {
		Hashtable table = new Hashtable();
		short groups = rdr.readShort();

		for (short group = 0; group < groups; ++group) {
			short count = rdr.readShort();

			for (int i = 0; i < count; ++i) {
				// Java evaluates arguments left to right, so the key short is read first, followed
				// by the two unsigned bytes and the two shorts in stream order.
				table.put(new Short(rdr.readShort()),
						new Rect(group, rdr.readUnsignedByte(), rdr.readUnsignedByte(), rdr.readShort(),
								rdr.readShort()));
			}
		}

		return table;
	}

	/**
	 * Linear search on each call; ids compare by value through Short.equals.
	 */
	public void addIndex(short id) {
		if (!indexList.contains(Short.valueOf(id))) {
			indexList.addElement(Short.valueOf(id));
		}
	}

	/**
	 * launched is always set. started keeps the given flag except on desktop or while offline,
	 * where it is forced false. Only when started are the UiStrings arrays initialised before the
	 * background StartupTask begins.
	 */
	public void startLoader(boolean launcher) {
		launched = true;
		started = launcher;
		if (Gdx.app.getType() == ApplicationType.Desktop || getInstance().offline) {
			started = false;
		}

		if (started) {
			UiStrings.initArrays();
		}

		(new Thread(new StartupTask(this))).start();
	}

	/**
	 * Each entry is a short key followed by two shorts. The Rect receives -1 and two zeros for its
	 * first three arguments.
	 */
	public Hashtable readRecordTable(MessageReader rdr) throws IOException {
		Hashtable t = new Hashtable();
		short count = rdr.readShort();

		for (short i = 0; i < count; i++) {
			short id = rdr.readShort();
			Rect m = new Rect((short) -1, (short) 0, (short) 0, rdr.readShort(), rdr.readShort());
			t.put(new Short(id), m);
		}

		return t;
	}

	/**
	 * After reloading the stores, it evicts every id in indexTableA whose Rect x is at most 1,
	 * which are groups 0 and 1 from readHashtable, and which has no entry in Cache.bitmaps.
	 */
	public void clearStates() {
		NinjaGame.reloadStores();
		Iterator i = getInstance().indexTableA.keySet().iterator();

		while (i.hasNext()) {
			Short s = (Short) i.next();
			if (((Rect) getInstance().indexTableA.get(s)).x <= 1
					&& (Bitmap2) Cache.bitmaps.get(s) == null) {
				Cache.evict(s.shortValue());
			}
		}

	}

	public void connect() {
		DownloadStats.getInstance().connect(serverHost, serverPort);
	}

	/**
	 * The fields are written in a fixed order: user, platform (5 while offline), screen size,
	 * levelCount, option 2, font and cursor sizes, bonusCount, four cache sizes and a final short
	 * 2. Any reader of this message depends on that order.
	 */
	public Message createLoginPacket() throws IOException {
		Message msg = new Message((byte) -113);
		msg.writeByte(userId);
		msg.writeByte(offline ? 5 : platform);
		msg.writeShort(screenWidth);
		msg.writeShort(screenHeight);
		msg.writeByte(levelCount);
		msg.writeByte((int) Settings2.getInstance().readOption(2));
		msg.writeShort(fontPixels);
		msg.writeShort(cursorSize);
		msg.writeByte(bonusCount);
		msg.writeInt(fontCacheSize);
		msg.writeInt(mapCacheSize);
		msg.writeInt(charCacheSize);
		msg.writeInt(clientCacheSize);
		msg.writeShort(2);
		return msg;
	}

	/**
	 * Stored as "host:port", where hint is the host and offsetX the port; pickServer splits the
	 * same value on ':'.
	 */
	public void saveServerInfo() {
		AssetCache.writeString("arr_server", selectedServer.hint + ":"
				+ (int) selectedServer.offsetX);
	}

	public Stage getSession() {
		return currentScreen;
	}

	// Other names callers use for the current scene and for changing it.
	public Stage getMessages() {
		return getSession();
	}

	public Stage getNotifier() {
		return getSession();
	}

	public Stage getMessageLog() {
		return getSession();
	}

	public void showScene(Stage screen) {
		setScreen(screen);
	}

	public void setScene(Stage screen) {
		setScreen(screen);
	}

	public void setCurrentStage(Stage screen) {
		setScreen(screen);
	}

	/**
	 * Shows the world scene (the story's end hands over to it).
	 */
	public void startLoader(Stage screen) {
		setScreen(screen);
	}

	/**
	 * Leaving the character selection is leaving the game (as the title scenes' countdown does).
	 */
	public void quit() {
		markLoggedIn();
	}

	/**
	 * Always true on iOS whatever touchEnabled holds. The constructor sets touchEnabled to true
	 * and nothing here changes it.
	 */
	public boolean isTouchEnabled() {
		return touchEnabled || Gdx.app.getType() == ApplicationType.iOS;
	}

	/**
	 * Any exception ends this method silently, leaving the remaining sizes at their previous
	 * values.
	 */
	@SuppressWarnings("resource")
	public void loadMeta() {
		try {
			// A missing "arr_zip" leaves the five flags unchanged.
			MessageReader f = AssetCache.openDataReader("arr_zip");
			if (f != null) {
				zipFlagA = f.readBoolean();
				zipFlagB = f.readBoolean();
				zipFlagC = f.readBoolean();
				zipFlagD = f.readBoolean();
				zipFlagE = f.readBoolean();
				f.close();
			}

			fontCacheSize = sumFileSizes("font_");
			mapCacheSize = sumFileSizes("mapmini_");
			charCacheSize = sumFileSizes("char_");
			clientCacheSize = sumFileSizes("client_");
			// Must come before the tree loop, because treeIds is filled by this parse.
			getInstance().loadGameData();

			treeCacheSize = 0;
			// Example: tree files of 300 and 200 bytes give 500. Files that return null are
			// skipped.
			for (int i = 0; i < treeIds.length; ++i) {
				byte[] g = AssetCache.readFile("tree_" + treeIds[i]);
				if (g != null) {
					treeCacheSize += g.length;
				}
			}
		} catch (Exception ignored) {
		}

	}

	/**
	 * Sections must be read in exactly the order in which they are stored; reading one field too
	 * few or too many shifts every later section. A missing file returns without changing any
	 * table.
	 */
	public void loadGameData() {
		MessageReader rdr = null;
		try {
			rdr = AssetCache.openDataReader("arr_data_game");
			if (rdr == null) {
				return;
			}

			// mapRecords, npcRecords, questRecords, spawnRecords and flagRecords have signed byte
			// counts, so at most 127 entries each.
			mapRecords = new Stat[rdr.readByte()];
			int i;
			for (i = 0; i < mapRecords.length; ++i) {
				// Records built with an index take their position in the array as their id.
				mapRecords[i] = new Stat(i);
				mapRecords[i].value = rdr.readShort();
				mapRecords[i].iconId = rdr.readShort();
			}

			npcRecords = new NpcRecord[rdr.readByte()];
			for (i = 0; i < npcRecords.length; ++i) {
				npcRecords[i] = new NpcRecord(i);
				npcRecords[i].name = rdr.readString();
			}

			questRecords = new QuestRecord[rdr.readByte()];
			for (i = 0; i < questRecords.length; ++i) {
				questRecords[i] = new QuestRecord(i);
				questRecords[i].name = rdr.readString();
				// values not kept
				rdr.readByte();
				rdr.readShort();
			}

			textRecords = new SaveRecord[rdr.readUnsignedByte()];
			for (i = 0; i < textRecords.length; ++i) {
				textRecords[i] = new SaveRecord();
				// value not kept
				rdr.readByte();
				textRecords[i].name = rdr.readString();
				textRecords[i].level = rdr.readInt();
				textRecords[i].type = rdr.readInt();
				textRecords[i].slot = rdr.readInt();
				textRecords[i].hp = rdr.readInt();
				textRecords[i].mp = rdr.readInt();
				textRecords[i].serialized = rdr.readString();
			}

			// the missions: giver, place, texts, rewards and steps
			monsterRecords = new LocationInfo[rdr.readShort()];
			for (i = 0; i < monsterRecords.length; ++i) {
				monsterRecords[i] = new LocationInfo();
				monsterRecords[i].name = rdr.readString();
				monsterRecords[i].monsterId = rdr.readShort();
				monsterRecords[i].requiredLevel = rdr.readShort();
				monsterRecords[i].posY = rdr.readShort();
				monsterRecords[i].width = rdr.readShort();
				monsterRecords[i].height = rdr.readShort();
				monsterRecords[i].hint = rdr.readString();
				monsterRecords[i].iconName = rdr.readString();
				monsterRecords[i].label = rdr.readString();
				monsterRecords[i].bonusA = rdr.readInt();
				monsterRecords[i].bonusB = rdr.readInt();
				monsterRecords[i].bonusC = rdr.readInt();
				monsterRecords[i].bonusD = rdr.readInt();
				monsterRecords[i].encoded = rdr.readString();

				// Each mission's step count is a signed byte; steps are appended to the mission's
				// items list.
				byte dropCount = rdr.readByte();
				for (int j = 0; j < dropCount; ++j) {
					// a step: what to do (value) with whom (itemIndex), where (requiredLevel = map,
					// requiredCount, x, y) and how many times (count)
					ItemInfo drop = new ItemInfo();
					drop.type = rdr.readByte();
					drop.label = rdr.readString();
					drop.setValue(rdr.readShort());
					drop.itemIndex = rdr.readShort();
					drop.requiredLevel = rdr.readShort();
					drop.requiredCount = rdr.readShort();
					drop.x = rdr.readShort();
					drop.y = rdr.readShort();
					drop.count = rdr.readShort();
					drop.text = rdr.readString();
					// value not kept
					rdr.readString();
					monsterRecords[i].items.addElement(drop);
				}
			}

			shopRecords = new ItemData[rdr.readUnsignedByte()];
			for (i = 0; i < shopRecords.length; ++i) {
				shopRecords[i] = new ItemData();
				// value not kept
				rdr.readByte();
				shopRecords[i].name = rdr.readString();
				shopRecords[i].count = rdr.readShort();
			}

			ItemRecord[] items = new ItemRecord[rdr.readShort()];
			for (i = 0; i < items.length; ++i) {
				items[i] = new ItemRecord(i);
				items[i].name = rdr.readString();
				items[i].type = rdr.readUnsignedByte();
				items[i].level = rdr.readByte();
			}
			itemRecords = items;

			effectRecords = new SkillDef[rdr.readShort()];
			for (i = 0; i < effectRecords.length; ++i) {
				effectRecords[i] = new SkillDef(i);
				effectRecords[i].name = rdr.readString();
				effectRecords[i].group = rdr.readByte();
				effectRecords[i].rank = rdr.readByte();
				effectRecords[i].valueList = rdr.readString();
			}

			spawnRecords = new SpawnRecord[rdr.readByte()];
			for (i = 0; i < spawnRecords.length; ++i) {
				spawnRecords[i] = new SpawnRecord(i);
				spawnRecords[i].name = rdr.readString();
				spawnRecords[i].description = rdr.readString();
				spawnRecords[i].level = rdr.readUnsignedByte();
				spawnRecords[i].mapId = rdr.readShort();
				spawnRecords[i].count = rdr.readShort();
			}

			// the item templates: tier is the class that may use the item, defense its level
			statRecords = new ItemTemplate[rdr.readShort()];
			for (i = 0; i < statRecords.length; ++i) {
				statRecords[i] = new ItemTemplate(i);
				statRecords[i].name = rdr.readString();
				statRecords[i].description = rdr.readString();
				statRecords[i].stackable = rdr.readBoolean();
				statRecords[i].tier = rdr.readByte();
				statRecords[i].category = rdr.readByte();
				statRecords[i].slot = rdr.readByte();
				statRecords[i].iconId = rdr.readShort();
				statRecords[i].defense = rdr.readUnsignedByte();
				statRecords[i].price = rdr.readUnsignedShort();
				statRecords[i].attack = rdr.readShort();
				statRecords[i].speed = rdr.readShort();
			}

			// the monster templates; spawnX is the animation
			skillRecords = new MapData[rdr.readShort()];
			for (i = 0; i < skillRecords.length; ++i) {
				skillRecords[i] = new MapData(i);
				// value not kept
				rdr.readShort();
				skillRecords[i].label = rdr.readString();
				skillRecords[i].subLabel = rdr.readString();
				skillRecords[i].flags = rdr.readUnsignedByte();
				skillRecords[i].category = rdr.readByte();
				skillRecords[i].wanderRange = rdr.readByte();
				skillRecords[i].speed = rdr.readByte();
				skillRecords[i].spawnX = rdr.readShort();
				skillRecords[i].spawnY = rdr.readShort();
				// Both strings are read before parseIndexes runs, in the order they are stored.
				skillRecords[i].parseIndexes(rdr.readString(), rdr.readString());
			}

			serverRows = new MonsterDef[rdr.readShort()];
			for (i = 0; i < serverRows.length; ++i) {
				serverRows[i] = new MonsterDef(i);
				serverRows[i].name = rdr.readString();
				serverRows[i].description = rdr.readString();
				serverRows[i].offsetY = rdr.readShort();
				serverRows[i].hp = rdr.readInt();
				serverRows[i].mp = rdr.readInt();
				// value not kept
				rdr.readShort();
			}

			// the skill types: priority is the kind (below 5 and 6 are melee)
			buffRecords = new AnimationInfo[rdr.readShort()];
			for (i = 0; i < buffRecords.length; ++i) {
				buffRecords[i] = new AnimationInfo(i);
				buffRecords[i].name = rdr.readString();
				buffRecords[i].description = rdr.readString();
				buffRecords[i].damage = rdr.readShort();
				buffRecords[i].priority = rdr.readByte();
				buffRecords[i].maxLevel = rdr.readByte();
				buffRecords[i].recordId = rdr.readByte();
				buffRecords[i].duration = rdr.readShort();
			}

			// the skills by type (typeIndex) and level (state); range is the energy they cost
			scriptRecords = new Unit[rdr.readShort()];
			for (i = 0; i < scriptRecords.length; ++i) {
				Unit script = new Unit();
				short id = rdr.readShort();
				script.typeIndex = rdr.readShort();
				script.faction = rdr.readByte();
				script.rank = rdr.readUnsignedByte();
				script.range = rdr.readShort();
				script.cooldownMs = rdr.readInt();
				script.setAttackBonus(rdr.readShort());
				script.setDefenseBonus(rdr.readShort());
				script.state = rdr.readByte();
				script.displayName = rdr.readString();
				// Each skill is stored at the id read from the stream, not at i. An id at or above
				// the count throws into the retry, and slots that no id names stay null.
				scriptRecords[id] = script;
			}

			// the clan shop
			regionRecords = new ShopItem[rdr.readUnsignedByte()];
			for (i = 0; i < regionRecords.length; ++i) {
				ShopItem region = new ShopItem();
				region.name = rdr.readString();
				region.effect = rdr.readString();
				region.minLevel = rdr.readUnsignedByte();
				region.iconName = rdr.readString();
				region.itemId = rdr.readShort();
				region.price = rdr.readInt();
				regionRecords[i] = region;
			}

			flagRecords = new FlagRecord[rdr.readByte()];
			for (i = 0; i < flagRecords.length; ++i) {
				flagRecords[i] = new FlagRecord();
				flagRecords[i].itemCategory = rdr.readByte();
			}

			indexTableA = readHashtable(rdr);
			// The first record table is read only to move past it; its result is not kept.
			readRecordTable(rdr);
			indexTableB = readHashtable(rdr);
			nameTable = readRecordTable(rdr);
			readDataItems(rdr);
			readByteTable(rdr);
			readTileData(rdr);
			readFrames(rdr);
			readActionSets(rdr);
			readUnitEntries(rdr);
			readRecords(rdr);
			readShortTable(rdr);
			// Comes after the monster and skill templates, because it attaches animations to both.
			readAnimations(rdr);
			readServerGroups(rdr);
			treeIds = readShortArray(rdr);
			offsetTable = readIntArray(rdr);
			countTable = readIntArray(rdr);
			rangeTable = readIntArray(rdr);
			sizeTable = readIntArray(rdr);
			timeTableA = readLongArray(rdr);
			timeTableB = readLongArray(rdr);
			timeTableC = readLongArray(rdr);
			timeTableD = readLongArray(rdr);
			flagTable = readIntArray(rdr);
			labelPairs[0] = readStringArray(rdr);
			labelPairs[1] = readStringArray(rdr);
			expTable = readLongArray(rdr);
			// The row count of intTable is a signed byte, and each row is an int-counted array.
			intTable = new int[rdr.readByte()][];

			for (int j = 0; j < intTable.length; ++j) {
				intTable[j] = readIntArray(rdr);
			}

			bonusCount = rdr.readByte();
		} catch (Exception e) {
			// On a read failure the data file is downloaded again and parsing restarts from the
			// top once; a fresh download that also fails to parse is not retried.
			if (!reloadingData) {
				// The reader is closed and nulled before the recursive call, so the outer finally
				// does not close it a second time.
				if (rdr != null) {
					rdr.close();
					rdr = null;
				}

				// Set before the download so a failure inside the recursive parse does not retry
				// again; the finally clears it even when the download or the parse throws.
				reloadingData = true;
				try {
					AssetCache.writeFile("arr_data_game", AssetCache.downloadBytes(getInstance().baseUrl + "arr_data_game.bin"));
					loadGameData();
				} finally {
					reloadingData = false;
				}
			}
		} finally {
			if (rdr != null) {
				rdr.close();
			}

		}

	}

	/**
	 * Selects the server whose host matches the stored host, ignoring case, and whose port equals
	 * the stored port, then saves it again. With no match, the current selection and the stored
	 * value stay as they are.
	 */
	public void pickServer() {
		try {
			String[] f = AssetCache.readString("arr_server").split(":");

			for (int id = 0; id < getInstance().serverGroups.length; ++id) {
				for (int index = 0; index < getInstance().serverGroups[id].lines.length; ++index) {
					LabelInfo item = getInstance().serverGroups[id].lines[index];
					if (item.hint.toLowerCase().equals(f[0].toLowerCase())
							&& item.offsetX == Integer.parseInt(f[1])) {
						selectedServer = item;
						saveServerInfo();
						return;
					}
				}
			}
		} catch (Exception e) {
			saveServerInfo();
		}

	}

	/**
	 * The flag is set before anything that can throw, so it stays true even if sending the message
	 * or showing the panel fails; failures are swallowed.
	 */
	public void markLoggedIn() {
		try {
			loggedIn = true;
			Message msg = Message.createCode126((byte) -126);
			msg.sendIfConnected();
			currentScreen.showPanel();
		} catch (Exception ignored) {
		}

	}

	public void clearBusy() {
		busy = false;
	}

	public void resetCounters() {
		counter = 0;
		clientCacheSize = 0;
		charCacheSize = 0;
		mapCacheSize = 0;
		fontCacheSize = 0;
		bonusCount = 0;
	}

	/**
	 * The byte order A, B, C, D, E must match the order in which loadMeta reads the booleans back.
	 */
	public void saveFlags() {
		byte[] flags = new byte[]{(byte) (zipFlagA ? 1 : 0), (byte) (zipFlagB ? 1 : 0), (byte) (zipFlagC ? 1 : 0),
				(byte) (zipFlagD ? 1 : 0), (byte) (zipFlagE ? 1 : 0)};
		AssetCache.writeFile("arr_zip", flags);
	}
}
