/*
 * Holds one character's identity, numbers, item containers and layered look, and moves and draws
 * it frame by frame. read fills a character from the server record and rebuilds the look. tick,
 * called once per frame, advances a playing skill, steps towards walkTarget, picks the pose, drops
 * ended effects and rebuilds the look every third frame. render then draws the layers at the feet,
 * and update draws the labels above them. Only the singleton checks walls and hands blocked walks
 * to Pathfinder; other instances always walk in a straight line.
 */
package app.battle;

import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.component.Entity;
import app.ui.component.ShortPoint;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * A player character. {@link #getInstance()} is the one the user plays; the character list and
 * the players around on the map are further instances, read from the same player record
 * ({@link #read(Message)}).
 *
 * <p>Position: {@code left}/{@code top} are the feet on the map, {@code kind} the facing (2 right,
 * 3 left, as {@link Entity#sortBefore}). The look is a list of ActionSet layers ({@link #actions}):
 * the bare body of the character's look and one layer per worn item that has one, drawn in the
 * order of their type; each layer holds one frame per pose.
 */
public class LocalPlayer extends Entity {
    // item containers, as the server numbers them (getItemArray)
    public static final int BAG = 0;
    public static final int QUICK = 1;
    public static final int WORN = 2;
    public static final int HIDDEN = 3;
    public static final int RESERVED = 4;
    public static final int MOUNT = 5;

    /** Worn slot of the weapon. */
    public static final int WEAPON_SLOT = 1;
    /** Inventory grid of the bag screen: 9 cells of 32 pixels a row, 7 pixels in from its corner. */
    private static final int BAG_COLUMNS = 9;
    private static final int CELL = 32;
    private static final int GRID_INSET = 7;
    /** How far (pixels) the floor may lie below the feet before the player counts as in the air. */
    private static final int AIR_GAP = 4;
    /** Poses: two frames each, standing, walking, using a skill. */
    private static final int ACTION_STAND = 0;
    private static final int ACTION_WALK = 1;
    private static final int ACTION_SKILL = 2;

    private static LocalPlayer instance;

    /**
     * Sorts layers by ascending ActionSet type. Since Collections.sort is stable, layers of equal
     * type keep the order they were added in, with the body first.
     */
    private static final Comparator LAYER_ORDER = new Comparator() {
        public int compare(Object a, Object b) {
            return ((ActionSet) a).type - ((ActionSet) b).type;
        }
    };

    // ---- who ----
    public int id;
    public String displayName = "";
    /** The account the player logged in with (per-account settings are kept under it). */
    public int accountId;
    public String accountName = "";
    /** Class (a questRecords index); 0 before the player has joined one. */
    public byte stance;
    /** Gender; items whose template tier is 2 fit both, else only this one. */
    public byte walkMode;
    /** Home village (an npcRecords index); also the element the player's gear should match. */
    public byte runMode;
    /** The look: a GameCore.mapRecords index (body and portrait). */
    public byte baseFrame;
    public String titleText = "";
    public ClanInfo chatLine;
    public int rank;
    public int score;
    /** Privilege level of the account (0 none, up to 5); unlocks menu entries. */
    public int prayerIcon;
    public boolean isHidden;

    // ---- numbers ----
    public long experience;
    public int maxHp;
    public int currentHp;
    public int maxEnergy;
    public int currentEnergy;
    public byte weaponType;
    public int damageTaken;
    public int prayerPoints;
    public int statLevel;
    public byte staminaRegen;
    /** Currencies (the five price kinds of a shop item; the fifth is GameScreen2.chatCount). */
    public int attackXp;
    public int magicXp;
    public int strengthXp;
    public int defenceXp;
    /** Points an item of category 12 asks for (its template price). */
    public int sessionId;
    public boolean lockState;
    public boolean pendingFlag;
    /** Daily counters shown by the action menu: done of tier, and two more. */
    public int tier;
    public int dialogId;
    public int statusCount;
    public int specialCount;
    /** Titles the player owns (name, seconds left or -1), and the one worn. */
    public AnimationInfo[] animations = new AnimationInfo[0];
    public int titleIndex = -1;
    /** The skill chosen on the character sheet (T126): the one on the first quick skill slot. */
    public Unit appearance;

    // ---- items ----
    public Skill[] inventory = new Skill[0];
    public Skill[] quickItems = new Skill[0];
    /**
     * The worn and hidden arrays start with 16 slots and the mount array with 5. read sizes the
     * new worn array from the current one, so whatever length is set here or through setItemArray
     * carries over.
     */
    public Skill[] wornItems = new Skill[16];
    public Skill[] hiddenItems = new Skill[16];
    public Skill[] reservedItems = new Skill[0];
    public Skill[] slotItems = new Skill[5];
    /** Status effects (Buff) on the player. */
    public Vector attachments = new Vector();

    // ---- moving and drawing ----
    public short walkSpeed = 4;
    public IconSprite walkTarget;
    /** The entity the player is on the way to act on. */
    public Entity activeTarget;
    /** The skill being played, or null. */
    public SkillExecutor activeEvent;
    /** Body frame a playing skill asks for, or -1. */
    public int renderFrame = -1;
    /** Pose: 0 standing, 1 walking, 2 using a skill. */
    public int actionState;
    /** First frame of the current pose within each layer. */
    public int frameIndex;
    /** The look's layers (ActionSet), rebuilt from the worn items. */
    public Vector actions = new Vector();
    /**
     * Frame counter used by tick for the look-rebuild cadence and by render to alternate the two
     * frames of a pose.
     */
    private int ticks;

    /**
     * The default box is 24 by 48 pixels around the feet, facing right (kind 2), with state 1.
     */
    public LocalPlayer() {
        this.width = 24;
        this.height = 48;
        this.kind = 2;
        this.state = 1;
    }

    public LocalPlayer(int id) {
        this();
        this.id = id;
    }

    public static LocalPlayer getInstance() {
        if (instance == null) {
            instance = new LocalPlayer();
        }
        return instance;
    }

    /**
     * Compares identity with the singleton. If getInstance has never been called, this is false
     * for every instance.
     */
    public boolean isLocalPlayer() {
        return this == instance;
    }

    /**
     * The player record: {str name, u8 class, u8 gender, u8 village, u8 look, i64 experience,
     * i32 maxHp, i32 hp, i32 maxEnergy, i32 energy, i16 walkSpeed, bool hidden, u8 n,
     * n x (u8 worn slot, item)}. The worn items not listed are empty.
     */
    public void read(Message msg) throws IOException {
        // The fields are read in exactly the order of the record above; any change on the server
        // side must be matched here field for field.
        this.displayName = msg.readString();
        this.stance = msg.readByte();
        this.walkMode = msg.readByte();
        this.runMode = msg.readByte();
        this.baseFrame = msg.readByte();
        this.experience = msg.readLong();
        this.maxHp = msg.readInt();
        this.currentHp = msg.readInt();
        this.maxEnergy = msg.readInt();
        this.currentEnergy = msg.readInt();
        this.walkSpeed = msg.readShort();
        this.isHidden = msg.readBoolean();
        // A fresh array replaces the worn items as a whole, so items from an earlier record that
        // are missing from this one end up empty, not kept.
        Skill[] worn = new Skill[this.wornItems.length];
        int count = msg.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            int slot = msg.readUnsignedByte();
            Skill item = new Skill();
            item.readFrom(msg);
            // Entries with a negative item id, or with a slot beyond the array (the slot is read
            // as 0..255), are still read from the stream, which keeps it aligned, but are then
            // dropped.
            if (item.itemId >= 0 && slot < worn.length) {
                item.slotIndex = slot;
                item.slotGroup = WORN;
                worn[slot] = item;
            }
        }
        this.wornItems = worn;
        // The look is rebuilt at once so a freshly read player draws correctly before its first
        // tick.
        this.actions.clear();
        this.actions.addAll(buildEquipActions());
    }

    // =====================================================================================
    // Items
    // =====================================================================================

    /** The item container with the given number (BAG, QUICK, WORN, HIDDEN, RESERVED, MOUNT). */
    public Skill[] getItemArray(int container) {
        // Returns the live array, not a copy: changing an entry changes the player. An unknown
        // number gives null.
        switch (container) {
            case BAG:
                return this.inventory;
            case QUICK:
                return this.quickItems;
            case WORN:
                return this.wornItems;
            case HIDDEN:
                return this.hiddenItems;
            case RESERVED:
                return this.reservedItems;
            case MOUNT:
                return this.slotItems;
            default:
                return null;
        }
    }

    /**
     * An unknown container number is silently ignored.
     */
    public void setItemArray(int container, Skill[] items) {
        switch (container) {
            case BAG:
                this.inventory = items;
                break;
            case QUICK:
                this.quickItems = items;
                break;
            case WORN:
                this.wornItems = items;
                break;
            case HIDDEN:
                this.hiddenItems = items;
                break;
            case RESERVED:
                this.reservedItems = items;
                break;
            case MOUNT:
                this.slotItems = items;
                break;
            default:
                break;
        }
    }

    /** How many of an item (by catalog id) the bag holds, stacks added up. */
    public int sumStackSizes(int catalogId) {
        // Adds up getMultiplier() of every matching bag stack, so the result is 0 when the bag
        // holds none.
        int sum = 0;
        for (int i = 0; i < this.inventory.length; i++) {
            if (this.inventory[i] != null && this.inventory[i].itemId == catalogId) {
                sum += this.inventory[i].getMultiplier();
            }
        }
        return sum;
    }

    /**
     * Where the first bag slot holding the item lies in the bag grid, {x, y} from the grid panel's
     * corner, or null when the bag has none.
     */
    public int[] getSlotPosition(int catalogId) {
        for (int i = 0; i < this.inventory.length; i++) {
            if (this.inventory[i] != null && this.inventory[i].itemId == catalogId) {
                return cellOf(i);
            }
        }
        return null;
    }

    /**
     * Nine cells to a row, each 32 pixels. Slot 11 lies in column 2, row 1, which gives {7 + 64, 7
     * + 32} = {71, 39}.
     */
    private static int[] cellOf(int slot) {
        return new int[] {GRID_INSET + slot % BAG_COLUMNS * CELL, GRID_INSET + slot / BAG_COLUMNS * CELL};
    }

    /** The worn weapon, or null. */
    public Skill findWeaponEquipped() {
        // Guards against a worn array too short to have slot 1, for example after setItemArray.
        return this.wornItems.length > WEAPON_SLOT ? this.wornItems[WEAPON_SLOT] : null;
    }

    /**
     * The first bag item the player could put on now: a wearable piece of the player's level,
     * gender and class (the checks of the item menu's equip action).
     */
    public Skill getSelectedItem() {
        // Bag order decides which item is chosen. For a template to pass, its category must name
        // an existing worn slot, its defense value must not exceed the current level, its tier
        // must be 2 or the player's walkMode, and its slot must be 0 or the player's stance. Empty
        // bag cells and items without a template are skipped.
        for (int i = 0; i < this.inventory.length; i++) {
            Skill item = this.inventory[i];
            ItemTemplate template = item == null ? null : item.getTemplate();
            if (template != null && template.category >= 0 && template.category < this.wornItems.length
                    && template.defense <= getExperienceLevel()
                    && (template.tier == 2 || template.tier == this.walkMode)
                    && (template.slot == 0 || template.slot == this.stance)) {
                return item;
            }
        }
        return null;
    }

    /** Bag grid position ({x, y}) of {@link #getSelectedItem()}, or null when there is none. */
    public int[] findSelectedSlot() {
        Skill item = getSelectedItem();
        // The position is looked up by catalog id, so it is that of the first bag cell holding
        // that id.
        return item == null ? null : getSlotPosition(item.itemId);
    }

    // =====================================================================================
    // Numbers
    // =====================================================================================

    /** The level the experience reaches: each entry of GameCore.expTable is what one level costs. */
    public int getExperienceLevel() {
        // The table lists the cost of each level, not running totals. With expTable {100, 200,
        // 400} and experience 350, the loop takes 100 (leaving 250), then 200 (leaving 50), stops
        // at 400 and returns 2. A null table gives 0, and the level never exceeds the table's
        // length.
        long left = this.experience;
        int level = 0;
        GameCore core = GameCore.getInstance();
        while (core.expTable != null && level < core.expTable.length && left >= core.expTable[level]) {
            left -= core.expTable[level];
            level++;
        }
        return level;
    }

    /** Points spent by the options screen's boosts. */
    public int getPoints() {
        return this.statLevel;
    }

    /** The hp bar's filled width for a bar of the given full width. */
    public int scaleByHp(int fullWidth) {
        return scale(this.currentHp, this.maxHp, fullWidth);
    }

    public int scaleByEnergy(int fullWidth) {
        return scale(this.currentEnergy, this.maxEnergy, fullWidth);
    }

    /**
     * For example, 30 of 120 on an 80-pixel bar gives 30 * 80 / 120 = 20. The product is taken as
     * a long so large values do not overflow, and the result is clamped to 0 and fullWidth.
     */
    private static int scale(int value, int max, int fullWidth) {
        if (max <= 0 || value <= 0) {
            return 0;
        }
        return value >= max ? fullWidth : (int) ((long) value * fullWidth / max);
    }

    /** The status column of the player lists: the level. */
    public String getStatusText() {
        return String.valueOf(getExperienceLevel());
    }

    // =====================================================================================
    // Moving
    // =====================================================================================

    /**
     * Sets off towards (x, y) facing the given way. The local player walks straight there when no
     * wall is in the way and otherwise lets the Pathfinder find a route; other players always walk
     * straight, as the server moves them.
     */
    public void tryMoveTo(int x, int y, int facing) {
        // The facing is set first, so it holds even when the walk is handed to the Pathfinder
        // instead.
        this.kind = (byte) facing;
        if (isLocalPlayer()) {
            ShortPoint from = ShortPoint.create(this.left, this.top);
            ShortPoint to = ShortPoint.create(x, y);
            // A crossing means a wall cuts the straight line from the feet to the goal. The walk
            // target is then cleared, so the player stands while the route is found.
            if (GameScreen2.getInstance().findCrossing(from, to) != null) {
                this.walkTarget = null;
                Pathfinder.requestPath(0, x, y);
                return;
            }
            // A straight walk cancels any route still pending, so an earlier request cannot take
            // over.
            Pathfinder.cancel();
        }
        // The walk speed is stored as the target's span; step reads spanX back as the speed per
        // frame.
        this.walkTarget = new IconSprite((short) x, (short) y, this.walkSpeed, this.walkSpeed);
        // This overrides the facing given above whenever the goal lies left or right; only a goal
        // straight above or below keeps the given facing.
        faceTarget(this.walkTarget);
    }

    /**
     * Also drops the entity the player was heading for, and cancels the route of the local player.
     */
    public void stopMoving() {
        this.walkTarget = null;
        this.activeTarget = null;
        if (isLocalPlayer()) {
            Pathfinder.cancel();
        }
        this.actionState = ACTION_STAND;
    }

    /** Turns towards a point (left when it lies to the left, right when to the right). */
    public void faceTarget(ShortPoint target) {
        if (target == null) {
            return;
        }
        // An equal x keeps the current facing.
        if (target.left < this.left) {
            this.kind = 3;
        } else if (target.left > this.left) {
            this.kind = 2;
        }
    }

    /** A point on the map is free when it is inside the map and in no wall. */
    public boolean isWalkable(int x, int y) {
        GameScreen2 world = GameScreen2.getInstance();
        // The bounds are inclusive: a point with x equal to mapWidth still counts as inside.
        if (x < 0 || y < 0 || x > world.mapWidth || y > world.mapHeight) {
            return false;
        }
        // Every wall polygon is tested, so the cost grows with the number of walls on the map.
        for (int i = 0; i < world.polygons.size(); i++) {
            if (((Polygon) world.polygons.elementAt(i)).contains(x, y)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The nearest free point around a blocked one, searched in rings {@code step} pixels apart out to
     * the map's size: right, down, left and up first, then (with diagonals) the corners. Null when
     * every ring is blocked.
     */
    public ShortPoint findReachableSpot(ShortPoint from, int step, boolean diagonals) {
        GameScreen2 world = GameScreen2.getInstance();
        // The search goes out as far as the larger map side. step must be above zero, or the ring
        // never grows and the loop does not end.
        int limit = Math.max(world.mapWidth, world.mapHeight);
        int[][] directions = diagonals
                ? new int[][] {{1, 0}, {0, 1}, {-1, 0}, {0, -1}, {1, 1}, {-1, 1}, {1, -1}, {-1, -1}}
                : new int[][] {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
        // Within a ring the first free point wins, in the order of the directions list. From (100,
        // 50) with step 10, the first ring tries (110, 50), (100, 60), (90, 50) and (100, 40),
        // then with diagonals (110, 60), (90, 60), (110, 40) and (90, 40).
        for (int distance = step; distance <= limit; distance += step) {
            for (int i = 0; i < directions.length; i++) {
                int x = from.left + directions[i][0] * distance;
                int y = from.top + directions[i][1] * distance;
                if (isWalkable(x, y)) {
                    return ShortPoint.create(x, y);
                }
            }
        }
        return null;
    }

    /**
     * The floor point below (x, y): the nearest ground line crossed by a vertical line going down
     * from the point, or null when there is no ground under it.
     */
    public static ShortPoint findNearbyEntity(int x, int y) {
        // A new ZoneFinder is built with a null argument on every call.
        return new ZoneFinder(null).findClosestTarget(x, y);
    }

    /** The floor below the player while the player is in the air; null when standing on it. */
    public ShortPoint findInteractable() {
        ShortPoint floor = findNearbyEntity(this.left, this.top);
        // Screen y grows downwards. With top 100 and the floor at 110, the gap of 10 exceeds 4 and
        // the floor is returned; a gap of 4 or less counts as standing.
        return floor != null && floor.top - this.top > AIR_GAP ? floor : null;
    }

    /** The player cannot be moved while dead or playing a skill. */
    public boolean isBlocked() {
        return isStopped() || this.activeEvent != null;
    }

    public boolean hasBlockingEvent() {
        return this.activeEvent != null;
    }

    /** Back to standing after a skill: the body shows the pose again instead of a skill frame. */
    public void setIdleState() {
        // renderFrame is reset before refreshState so the frame index goes back to the standing
        // pose.
        this.renderFrame = -1;
        this.actionState = ACTION_STAND;
        resetState();
        refreshState();
    }

    /**
     * Tells the server the local player uses a skill on a target:
     * T21 {i16 skillType, u8 targetKind (0 monster, 1 player, 2 NPC), i32 targetId}.
     */
    public void sendInteractionPacket(Entity target, Unit unit) throws IOException {
        // The message is released in the finally block even when a write or the send throws.
        Message m = new Message((byte) 21);
        try {
            m.writeShort(unit.typeIndex);
            if (target instanceof Monster) {
                m.writeByte(0);
                m.writeInt(((Monster) target).id);
            } else if (target instanceof LocalPlayer) {
                m.writeByte(1);
                m.writeInt(((LocalPlayer) target).id);
            } else if (target instanceof Npc) {
                m.writeByte(2);
                // For an NPC its typeId is sent, not an instance id. Any other target is sent as
                // kind 0 with id -1.
                m.writeInt(((Npc) target).typeId);
            } else {
                m.writeByte(0);
                m.writeInt(-1);
            }
            m.sendIfConnected();
        } finally {
            m.release();
        }
    }

    /**
     * One frame: the skill being played advances, the player steps towards the walk target, the
     * pose follows, ended effects drop and the look is rebuilt every third frame.
     */
    public void tick() {
        this.ticks++;
        // The skill advances first so any frame it asks for is in renderFrame before refreshState
        // runs below. With no skill playing, renderFrame is reset to -1.
        if (this.activeEvent != null) {
            this.activeEvent.advance();
        } else {
            this.renderFrame = -1;
        }
        if (this.walkTarget != null && !isStopped()) {
            step();
        }
        // The pose is chosen after stepping, so a player who arrived this frame already shows the
        // standing pose.
        if (this.activeEvent != null) {
            this.actionState = ACTION_SKILL;
        } else if (this.walkTarget != null) {
            this.actionState = ACTION_WALK;
        } else {
            this.actionState = ACTION_STAND;
        }
        refreshState();
        // Going from the end backwards keeps indexes valid while expired effects are removed.
        for (int i = this.attachments.size() - 1; i >= 0; i--) {
            if (((Buff) this.attachments.elementAt(i)).isExpired()) {
                this.attachments.removeElementAt(i);
            }
        }
        // Rebuilding every third frame means a change of worn items shows in the look within three
        // frames.
        if (this.ticks % 3 == 0) {
            this.actions.clear();
            this.actions.addAll(buildEquipActions());
        }
    }

    private void step() {
        // Each axis is clamped to the speed on its own, so a diagonal step can cover more ground
        // than a straight one. From (0, 0) to (10, 3) at speed 4, the player goes to (4, 3), then
        // (8, 3), then snaps to (10, 3) and the target is cleared.
        int speed = this.walkTarget.spanX > 0 ? this.walkTarget.spanX : this.walkSpeed;
        int dx = this.walkTarget.left - this.left;
        int dy = this.walkTarget.top - this.top;
        faceTarget(this.walkTarget);
        if (Math.abs(dx) <= speed && Math.abs(dy) <= speed) {
            setPosition(this.walkTarget.left, this.walkTarget.top);
            this.walkTarget = null;
            return;
        }
        setPosition(this.left + Math.max(-speed, Math.min(speed, dx)),
                this.top + Math.max(-speed, Math.min(speed, dy)));
    }

    /** Works out the body frame from the pose, or takes the frame a playing skill asks for. */
    public void refreshState() {
        // Each pose has two frames, so standing starts at frame 0, walking at 2 and a skill at 4.
        // A renderFrame of 0 or more takes precedence.
        this.frameIndex = this.renderFrame >= 0 ? this.renderFrame : this.actionState * 2;
    }

    // =====================================================================================
    // Look
    // =====================================================================================

    /** The layers of the look wearing the given items: the bare body, then each item's layer. */
    public Vector buildActionList(Skill[] items) {
        Vector layers = new Vector();
        // With no action sets loaded, the result is an empty list and nothing is drawn.
        GameCore core = GameCore.getInstance();
        ActionSet[] sets = core.actionSets;
        if (sets == null) {
            return layers;
        }
        // The body layer comes from the look's record; a look outside the record list gets no body
        // layer.
        if (core.mapRecords != null && this.baseFrame >= 0 && this.baseFrame < core.mapRecords.length) {
            addLayer(layers, sets, core.mapRecords[this.baseFrame].value);
        }
        for (int i = 0; items != null && i < items.length; i++) {
            ItemTemplate template = items[i] == null ? null : items[i].getTemplate();
            if (template != null) {
                // The template's speed field selects the ActionSet that serves as the item's
                // layer.
                addLayer(layers, sets, template.speed);
            }
        }
        Collections.sort(layers, LAYER_ORDER);
        return layers;
    }

    private static void addLayer(Vector layers, ActionSet[] sets, int index) {
        // Index 0, an index out of range, or a set with no frames adds nothing, so items without a
        // look are skipped.
        if (index > 0 && index < sets.length && sets[index] != null && sets[index].parts != null
                && sets[index].parts.length > 0) {
            layers.addElement(sets[index]);
        }
    }

    /** The layers of the look as the player is dressed now. */
    public Vector buildEquipActions() {
        return buildActionList(this.wornItems);
    }

    /**
     * Draws a look (layers from buildActionList) with its feet at (x, y): each layer shows the
     * frame {@code frameIndex + step} of its own frames, mirrored when {@code flip} is set.
     */
    public void drawSortedEntries(CanvasPainter g, int x, int y, Vector layers, int step, int frameIndex, boolean flip) {
        if (layers == null) {
            return;
        }
        for (int i = 0; i < layers.size(); i++) {
            ActionSet layer = (ActionSet) layers.elementAt(i);
            // Layers can hold different numbers of frames; the modulo wraps the index for each
            // one. Frame index 4 plus step 1 on a four-frame layer gives 5 % 4 = 1, and Math.abs
            // keeps a negative sum in range.
            FrameSlot frame = layer.parts[Math.abs(frameIndex + step) % layer.parts.length];
            if (frame == null) {
                continue;
            }
            if (flip) {
                // When mirrored, offsetX is subtracted so the part lands on the other side of the
                // feet.
                Cache.drawSprite(g, frame.spriteId, Util.flipFrame(frame.alignment), x - frame.offsetX, y + frame.offsetY, 3);
            } else {
                Cache.drawSprite(g, frame.spriteId, Util.normalFrame(frame.alignment), x + frame.offsetX, y + frame.offsetY, 3);
            }
        }
    }

    /** The name, centred on x when the anchor is 2, in the name colour of the player. */
    public void drawNameLabel(CanvasPainter g, int x, int y, int anchor) {
        // The local player's name uses a different colour from everyone else's.
        Slot.drawText(Slot.slotB, g, this.displayName, x, y, anchor, isLocalPlayer() ? -2560 : -1, -16777216);
    }

    @Override
    public void render(CanvasPainter g) {
        // State 6, and hidden players other than the local one, draw nothing here or in update.
        if (this.state == 6 || (this.isHidden && !isLocalPlayer())) {
            return;
        }
        // ticks / 8 % 2 switches between 0 and 1 every 8 frames, alternating the two frames of the
        // pose; facing left (kind 3) mirrors the look.
        drawSortedEntries(g, this.left, this.top, this.actions, this.ticks / 8 % 2, this.frameIndex, this.kind == 3);
    }

    /** Over the body: the title and name, and the target marker when the player is the target. */
    @Override
    public void update(CanvasPainter g) {
        if (this.state == 6 || (this.isHidden && !isLocalPlayer())) {
            return;
        }
        // The name sits 10 pixels above the head, the title 12 above the name, and the target
        // marker 10 above the topmost label.
        int y = this.top - this.height - 10;
        drawNameLabel(g, this.left, y, 2);
        if (this.titleText != null && this.titleText.length() > 0) {
            y -= 12;
            Slot.drawText(Slot.slotB, g, this.titleText, this.left, y, 2, -16646423, -16777216);
        }
        GameScreen2 world = GameScreen2.getInstance();
        if (world.currentTarget == this && world.leftPanel != null) {
            // The shared marker panel is moved onto this player each frame it is drawn as the
            // current target.
            world.leftPanel.setPosition(this.left, y - 10);
            world.leftPanel.drawAt(g, 0, 0);
        }
    }

    @Override
    public int getLayer() {
        return 3;
    }

    @Override
    public int getLeft() {
        // The box is centred on the feet. With left 100, top 200, width 24 and height 48, it spans
        // 88 to 112 across and 152 to 200 down.
        return this.left - this.width / 2;
    }

    @Override
    public int getRight() {
        return this.left + this.width / 2;
    }

    @Override
    public int getTop() {
        return this.top - this.height;
    }

    @Override
    public int getBottom() {
        return this.top;
    }

    @Override
    public String getHint() {
        return this.displayName;
    }

    @Override
    public String getLabel() {
        // Shows current and maximum hp as "current/max"; getSubLabel does the same for energy.
        return this.currentHp + "/" + this.maxHp;
    }

    @Override
    public String getSubLabel() {
        return this.currentEnergy + "/" + this.maxEnergy;
    }

    // Other names callers use for members above.
    public static ShortPoint tileAt(int x, int y) {
        return findNearbyEntity(x, y);
    }

    public int getLevel() {
        return getExperienceLevel();
    }

    public void drawStatus(CanvasPainter g, int x, int y) {
        drawNameLabel(g, x, y, 2);
    }
}
