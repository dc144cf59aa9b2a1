/*
 * Character slot screen with two modes. In list mode it shows the saved characters received by
 * loadSlots in a three-cell carousel, with an Exit hotspot and two scroll buttons. In edit mode
 * the player picks one of nine class options, watches a preview, reads the wrapped description and
 * types a name. onFocusGained advances the animations and locks or unlocks buttons based on the
 * mode and on whether the PathMover lists are still moving. buildItems turns the layout into
 * Waypoint hotspots that handleEvent dispatches. Choosing a slot calls saveSlot, and confirming a
 * name calls saveName; each sends a message to the server and shows the busy overlay.
 */
package app.game;

import app.battle.LocalPlayer;
import app.battle.PathMover;
import app.battle.ScrollBar;
import app.battle.SpriteEntity;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.hud.Activity2;
import app.hud.Button2;
import app.input.ImageUtils;
import app.input.Sound;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.Widget;
import game.NinjaGame;

import java.io.IOException;
import java.util.Vector;

public class SaveSlotScreen extends Stage {

    /**
     * Static, so every instance shares it. It starts with three empty cells, and loadSlots
     * replaces it with an array of max(count, 3) cells. A null cell is an empty slot.
     */
    private static SlotEntry[] slots = new SlotEntry[3];

    private int buttonX;
    private int panelX;
    private ScrollBar slotPanel;
    private Button2 firstButton;
    private Button2 secondButton;
    private Button2 confirmButton;
    private Activity2 nameInput;
    private int selectedPage;
    /**
     * Class option from 0 to 8. Values below 5 mean the left icon of optionList row selectedIndex;
     * values 5 to 8 mean the right icon of row selectedIndex - 5.
     */
    private int selectedIndex;
    private int selectedSlotState;
    /**
     * Reset to 0 by setEditMode(false) and by loadSlots.
     */
    private int currentSlot;
    /**
     * While running is true a list is still animating. Slot contents, hotspots and most buttons
     * wait until it turns false.
     */
    private PathMover slotList;
    private PathMover optionList;
    private int animTick;
    /**
     * Carousel rotation offset into slotEntries. The wrap in onMessage keeps it in 0..size-1.
     */
    private int scrollIndex;
    private long lastRefreshTime;
    private boolean editMode;
    private SpriteEntity[] menuButtons;
    private Button2 scrollUpButton;
    private Button2 scrollDownButton;

    /**
     * Image ids for the option rows. The first row gives the left icon for rows 0 to 4 and the
     * second gives the right icon for rows 0 to 3, which makes nine choices and matches the n < 9
     * check in handleEvent.
     */
    private byte[][] iconCodes = {
        {68, 69, 70, 71, 72},
        {87, 88, 89, 90}
    };

    private StringTable stringTable;
    private String[] wrappedLines = null;
    /**
     * Holds only the loaded slots in read order, without the padding nulls in slots, so its size
     * is the real character count.
     */
    private Vector slotEntries = new Vector();
    /**
     * Preview character for edit mode. selectSlot rebuilds it each time an option is chosen.
     */
    private SlotEntry newSlot = null;
    /**
     * Becomes 15 once GameCore.started is set. This moves the Exit icon, label and hotspot 15
     * pixels lower.
     */
    private int extraOffset = 0;

    public SaveSlotScreen() {
        if (GameCore.started) {
            extraOffset = 15;
        }
        GameScreen2 gs = GameScreen2.getInstance();
        NinjaGame game = NinjaGame.getInstance();
        gs.resize(game.gameScreen.getScaledWidth(), game.gameScreen.getScaledHeight());
        GameScreen2.getInstance().startNetworkThread();
        LoadingScreen.loaded = true;

        // The table gets one name per quest record except the first; for example, 4 records give 3
        // strings. selectedSelectedFromLoad draws its random index from this length.
        stringTable = new StringTable(0);
        stringTable.strings = new String[GameCore.getInstance().questRecords.length - 1];
        for (int i = 0; i < stringTable.strings.length; i++) {
            stringTable.strings[i] = GameCore.getInstance().questRecords[i + 1].name;
        }
        stringTable.shorts = new short[stringTable.strings.length];

        menuButtons = new SpriteEntity[5];
        for (int i = 0; i < menuButtons.length; i++) {
            menuButtons[i] = new SpriteEntity(1, 3, 0, 0, i, menuButtons.length,
                GameCore.getInstance().screenWidth, GameCore.getInstance().screenHeight / 2);
        }

        // setEditMode(false) must run before the scroll buttons are made, because it builds
        // slotPanel through layoutSlots and the buttons are placed relative to that panel.
        try {
            refreshSlotState();
            setEditMode(false);
            // Buttons 2005 and 2006 sit 27 pixels above the panel at its left and right edges.
            // onMessage rotates scrollIndex by one for each tap.
            scrollUpButton = addButton(slotPanel.left - 2, slotPanel.top - 27, "",
                this, 2005, 59);
            scrollUpButton.rotation = -360;
            scrollDownButton = addButton(slotPanel.left - 2 + slotPanel.width - 20,
                slotPanel.top - 27, "", this, 2006, 59);
        } catch (Exception e) {
        }
    }

    /**
     * In list mode, builds a three-cell ScrollBar centred horizontally 80 pixels above the bottom.
     * It also clears every slot's initialized flag so each sprite restarts on the next paint. In
     * edit mode it picks a class with Util.random(9).
     */
    private void layoutSlots() {
        if (!editMode) {
            slotPanel = new ScrollBar((byte) 0, 0, GameCore.getInstance().screenHeight - 80,
                348, 80, 116, slots.length);
            slotPanel.setPosition((GameCore.getInstance().screenWidth - slotPanel.width)
                / 2, slotPanel.top);

            if (slots[currentSlot] != null) {
                selectedSlotState = slots[currentSlot].player.state;
                refreshSlotState();
            }

            for (int i = 0; i < slots.length; i++) {
                if (slots[i] != null) {
                    slots[i].initialized = false;
                }
            }
        } else {
            selectSlot(Util.random(9));
        }
    }

    @Override
    public void paint(CanvasPainter canvas) {
        int maxHorTextOfLength;
        // serverHost is a countdown. handleEvent and onMessage set it to 100 on exit, and each
        // paint lowers it by one. When it reaches 0 the game quits and nothing is drawn that
        // frame.
        if (NinjaGame.getInstance().serverHost > 0) {
            NinjaGame.getInstance().serverHost--;
            if (NinjaGame.getInstance().serverHost == 0) {
                GameCore.getInstance().quit();
                return;
            }
        }

        // The background is centred on the screen and drawn at the view size.
        canvas.drawRotatedRegion(NinjaGame.background, 0, 0,
            NinjaGame.background.getWidth(), NinjaGame.background.getHeight(),
            0,
            GameCore.getInstance().screenWidth / 2,
            GameCore.getInstance().screenHeight / 2,
            GameCore.getInstance().viewWidth,
            GameCore.getInstance().viewHeight, 3);
        for (int i = 0; i < menuButtons.length; i++) {
            menuButtons[i].render(canvas);
        }

        if (!editMode) {
            Cache.drawImage(canvas, 29, -360, 32,
                GameCore.getInstance().screenHeight -
                (60 - extraOffset), 33);
            Slot.drawText(Slot.slotB, canvas, "Exit", 36,
                GameCore.getInstance().screenHeight -
                (112 - extraOffset), 2, -1, -2560);
            drawFrame(canvas, slotPanel.left, slotPanel.top);

            int i;
            UiFactory o;
            // Draws a cell background under at most the first three list nodes, in columns 0, 1
            // and 2.
            for (i = 0; i < slotList.nodes.size() && i < 3; i++) {
                o = (UiFactory) slotList.nodes.elementAt(i);
                Cache.drawImage(canvas, 16, 0, slotPanel.cellSize * i + slotPanel.cellSize / 2, o.top + slotPanel.height, 33);
            }

            // Nodes 0 and 1 take the second and third columns, and node 2 wraps to the first. With
            // cellSize 116, nodes 0, 1 and 2 centre at x 174, 290 and 58.
            for (i = 0; i < slotList.nodes.size(); i++) {
                o = (UiFactory) slotList.nodes.elementAt(i);
                int xPos = slotPanel.cellSize * (i + 1) + slotPanel.cellSize / 2;
                int yPos = o.top + 8;
                if (i == 2) {
                    xPos = slotPanel.cellSize / 2;
                }

                // Slot contents appear only after slotList has stopped moving.
                if (!slotList.running) {
                    if (i < slotEntries.size()) {
                        // The index wraps once around the entry count. With 4 entries and
                        // scrollIndex 3, node 1 shows entry 0.
                        int slotIndex = i + scrollIndex;
                        if (slotIndex >= slotEntries.size()) {
                            slotIndex -= slotEntries.size();
                        }
                        SlotEntry entry = (SlotEntry) slotEntries.get(slotIndex);
                        entry.player.setPosition(xPos, yPos);
                        // Initialization is lazy, because layoutSlots clears the flag whenever the
                        // panel is rebuilt.
                        if (!entry.initialized) {
                            entry.initialized = true;
                            entry.init();
                        }

                        // Until the entry's sprite finishes, only the sprite is drawn. After that,
                        // the name, the level label, image 642 and the player are drawn at the
                        // player's position.
                        if (entry.sprite.isFinished()) {
                            Slot.drawText(Slot.slotC, canvas, entry.player.displayName,
                                xPos, entry.player.top - 56, 2, -1, -16777216);
                            Slot.drawText(Slot.slotB, canvas, UiStrings.levelLabelCaps +
                                entry.player.getExperienceLevel(), xPos, entry.player.top - 66, 2,
                                -2560, -16777216);
                            Cache.drawImage(canvas, 642, 0,
                                entry.player.left, entry.player.top, 3);
                            entry.player.render(canvas);
                        } else {
                            entry.sprite.drawAt(canvas, 0, 0);
                        }
                    } else {
                        // Nodes past the loaded entries show the empty-slot icon and label.
                        Cache.drawImage(canvas, 57, 0, xPos, yPos + 40, 3);
                        Slot.drawText(Slot.slotC, canvas, UiStrings.emptySlotLabel, xPos, yPos + 55, 2, -1, -16777216);
                    }
                }
            }
        } else {
            // Edit mode paint
            UiFactory firstOption = (UiFactory) slotList.nodes.firstElement();
            Cache.drawImage(canvas, 16, 0, GameCore.getInstance().screenWidth / 2,
                GameCore.getInstance().screenHeight + firstOption.top, 33);

            // Each row draws its left icon. Only rows 0 to 3 get a right icon, because
            // iconCodes[1] has four entries.
            for (int i = 0; i < optionList.nodes.size(); i++) {
                UiFactory opt = (UiFactory) optionList.nodes.elementAt(i);
                Cache.drawImage(canvas, iconCodes[0][i], 0, opt.left + 5, opt.top + 6, 20);
                if (i < 4) {
                    Cache.drawImage(canvas, iconCodes[1][i], 0, opt.left + 45, opt.top + 6, 20);
                }
            }

            UiFactory curOpt;
            // Draws the highlight over the chosen icon. For example, 7 highlights the right icon
            // of row 2.
            if (selectedIndex < 5) {
                curOpt = (UiFactory) optionList.nodes.get(selectedIndex);
                Cache.drawImage(canvas, 97, 0, curOpt.left + 4, curOpt.top + 5, 20);
            } else {
                curOpt = (UiFactory) optionList.nodes.get(selectedIndex - 5);
                Cache.drawImage(canvas, 97, 0, curOpt.left + 44, curOpt.top + 5, 20);
            }

            // animTick grows by 10 per paint until it reaches both panel dimensions plus 10, and
            // the border's width and height are capped there so the frame opens from its top-left
            // corner. For a 110 by 84 panel the tick stops at 120 and the border ends at 120 by
            // 94.
            if (animTick < slotPanel.width + 10 || animTick < slotPanel.height + 10) {
                animTick += 10;
            }

            if (animTick > slotPanel.width + 10) {
                maxHorTextOfLength = slotPanel.width + 10;
            } else {
                maxHorTextOfLength = animTick;
            }

            int animHeight = animTick;
            if (animTick > slotPanel.height + 10) {
                animHeight = slotPanel.height + 10;
            }

            drawBorder(canvas, slotPanel.left - 5, slotPanel.top - 5,
                maxHorTextOfLength, animHeight, 61, 55, 56);

            // The preview and description are drawn only after both lists stop and the border is
            // fully open.
            if (!slotList.running && !optionList.running) {
                if (animTick >= slotPanel.width + 10 && animTick >= slotPanel.height + 10) {
                    int dlgX = GameCore.getInstance().screenWidth / 2;
                    int dlgY = GameCore.getInstance().screenHeight - 72;
                    SlotEntry preview = newSlot;
                    preview.player.setPosition(dlgX, dlgY);

                    if (!preview.initialized) {
                        preview.initialized = true;
                        preview.init();
                    }

                    if (preview.sprite.isFinished()) {
                        Cache.drawImage(canvas, 642, 0,
                            preview.player.left, preview.player.top, 3);
                        preview.player.render(canvas);
                    } else {
                        preview.sprite.drawAt(canvas, 0, 0);
                    }

                    // Clipped to slotPanel. The class name goes in the first row, and wrapped line
                    // i goes in row i + 1 when isVisibleIndex(i) holds.
                    beginClip(canvas, slotPanel);
                    Slot.drawLine(Slot.slotC, canvas,
                        UiStrings.classNames[selectedIndex], 3,
                        slotPanel.cellSize / 2, 0, -5308061, 0);

                    for (int i = 0; i < wrappedLines.length; i++) {
                        if (slotPanel.isVisibleIndex(i)) {
                            Slot.drawLine(Slot.slotB, canvas,
                                wrappedLines[i], 3,
                                slotPanel.cellSize / 2 +
                                (i + 1) * slotPanel.cellSize,
                                0, -3976446, 0);
                        }
                    }
                    endClip(canvas);
                }
            }
        }
        Sound.getInstance().play(-1);
    }

    /**
     * In list mode, adds the Exit hotspot 4000. Once slotList stops, it also adds the panel item
     * 3000 and one 3001 hotspot per loaded slot, carrying that SlotEntry as extra. In edit mode it
     * adds the description panel 2001 and, once optionList stops, two hotspots per option row.
     */
    @Override
    public Vector buildItems() {
        Vector commands = new Vector();
        int i;
        if (!editMode) {
            // The Exit hotspot is 20 pixels tall and moves down by extraOffset along with its
            // label.
            int backY = GameCore.getInstance().screenHeight - (123 - extraOffset);
            int backH = GameCore.getInstance().screenHeight - (103 - extraOffset);
            commands.addElement(new Waypoint(4000, 5, backY, 60, backH, null, this, null));
            if (!slotList.running) {
                commands.addElement(slotPanel.createItem(3000, this));
                for (i = 0; i < slots.length; i++) {
                    if (slots[i] != null) {
                        LocalPlayer entry = slots[i].player;
                        int slotX = slotPanel.left + entry.getLeft();
                        int slotY = slotPanel.top + entry.getTop();
                        int slotW = slotPanel.left + entry.getRight();
                        int slotH = slotPanel.top + entry.top;
                        commands.addElement(new Waypoint(3001, slotX, slotY, slotW, slotH, slotPanel, this, slots[i]));
                    }
                }
            }
        } else {
            i = slotPanel.left;
            int ty = slotPanel.top;
            int tw = i + slotPanel.width;
            int th = ty + slotPanel.height;
            commands.addElement(new Waypoint(2001, i, ty, tw, th, slotPanel, this));
            if (!optionList.running) {
                for (i = 0; i < optionList.nodes.size(); i++) {
                    UiFactory node = (UiFactory) optionList.nodes.elementAt(i);
                    int x_left = node.left + 5;
                    int y_top = NinjaGame.getInstance().getSafeInset() + 5;
                    int x_right = node.width + y_top;
                    int y_bot = node.top + 5;
                    int y_bot_r = node.height + y_bot;
                    // Row i's left icon maps to 1000 + i and its right icon to 1005 + i, which
                    // handleEvent turns into options i and i + 5. Row 4's right hotspot gives 9,
                    // which handleEvent does not accept.
                    commands.addElement(new Waypoint(1000 + i, x_left, y_bot, x_right, y_bot_r, null, this));
                    x_left = node.left + 42;
                    y_top = NinjaGame.getInstance().getSafeInset() + 42;
                    x_right = node.width + y_top;
                    y_bot = node.top + 5;
                    y_bot_r = node.height + y_bot;
                    commands.addElement(new Waypoint(1005 + i, x_left, y_bot, x_right, y_bot_r, null, this));
                }
            }
        }
        return commands;
    }

    /**
     * Refreshes animations and button locks. At most once every 5 seconds, while GameCore.frame is
     * positive, it also sets frame to 2 and re-sends the slot whose player id matches the local
     * player. Exceptions there are ignored.
     */
    @Override
    public void onFocusGained() {
        int i;
        try {
            long now = System.currentTimeMillis();
            if (GameCore.frame > 0 && now - lastRefreshTime > 5000L) {
                lastRefreshTime = now;
                for (i = 0; i < slotEntries.size(); i++) {
                    SlotEntry entry = (SlotEntry) slotEntries.get(i);
                    if (entry.player.id ==
                        LocalPlayer.getInstance().id) {
                        GameCore.frame = 2;
                        saveSlot(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }

        for (i = 0; i < menuButtons.length; i++) {
            menuButtons[i].move();
        }

        if (slotPanel != null) {
            slotPanel.animate();
        }
        if (slotList != null) {
            slotList.update();
        }
        if (optionList != null) {
            optionList.update();
        }

        // The scroll buttons unlock only in list mode, after slotList stops, and only with more
        // than three entries, since three fit without scrolling.
        if ((!editMode && slotList != null &&
            !slotList.running)) {
            if (slotEntries.size() > 3) {
                scrollUpButton.locked = false;
                scrollDownButton.locked = false;
            } else {
                scrollUpButton.locked = true;
                scrollDownButton.locked = true;
            }
        } else {
            scrollUpButton.locked = true;
            scrollDownButton.locked = true;
        }

        // While both lists are idle, the name field unlocks and the first two buttons unlock only
        // in edit mode. confirmButton's lock always equals editMode.
        if ((slotList != null && !slotList.running) &&
                (optionList != null && !optionList.running)) {
            if (nameInput != null) {
                nameInput.locked = false;
            }
            if (secondButton != null) {
                secondButton.locked = !editMode;
            }
            if (firstButton != null) {
                firstButton.locked = !editMode;
            }
            if (confirmButton != null) {
                confirmButton.locked = editMode;
            }
        } else {
            if (nameInput != null) {
                nameInput.locked = true;
            }
            if (secondButton != null) {
                secondButton.locked = true;
            }
            if (firstButton != null) {
                firstButton.locked = true;
            }
            if (confirmButton != null) {
                confirmButton.locked = editMode;
            }
        }

        // Each slot player is parked off-screen at -100, -100 before updateSlot. paint then moves
        // the ones it shows to their cells.
        for (i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                slots[i].player.setPosition(-100, -100);
                slots[i].updateSlot(i);
            }
        }

        // The preview uses update index 3, and its flags are set to 2 on every call.
        if (newSlot != null) {
            newSlot.updateSlot(3);
            newSlot.player.flags = 2;
        }
    }

    /**
     * Resets the border animation, creates the two shared buttons once and moves them for the new
     * mode, and rebuilds the PathMovers. layoutSlots runs last because it builds slotPanel for the
     * mode just set.
     */
    private void setEditMode(boolean editing) {
        int dy;
        int dx;

        editMode = editing;
        animTick = 0;
        refreshSlotState();

        // The first button posts 2007 and the second posts 2008, both handled in onMessage.
        if (firstButton == null) {
            firstButton = addButton(0, 0, UiStrings.confirmLabel, this, 2007, 15);
            firstButton.width = 48;
            firstButton.height = 20;
        }
        if (secondButton == null) {
            dx = panelX + 17;
            dy = height - 28;
            secondButton = addButton(dx, dy, UiStrings.backLabel, this, 2008, 15);
            secondButton.width = 48;
            secondButton.height = 20;
        }

        if (!editing) {
            currentSlot = 0;
            buttonX = NinjaGame.getInstance().getSafeInset() + 20;
            // Screens narrower than 350 pixels put the buttons at x 5 instead of after the safe
            // inset.
            if (GameCore.getInstance().screenWidth < 350) {
                buttonX = 5;
            }
            firstButton.setPosition(buttonX, height - 23);
            secondButton.setPosition(buttonX + 82, height - 23);
            slotList = new PathMover(0, 0, GameCore.getInstance().screenHeight + 100, 1, (byte) 7, slots.length, 80);
            // The name field exists only in edit mode. It is removed here and recreated each time
            // edit mode is entered.
            if (nameInput != null) {
                removeChild(nameInput);
                nameInput = null;
            }
        } else {
            selectedSelectedFromLoad();
            refreshSlotState();

            buttonX = NinjaGame.getInstance().getSafeInset() + 15;
            panelX = width - 110;
            dx = GameCore.getInstance().screenWidth / 2 - 50;
            dy = height - 29;
            nameInput = addActivityAt(dx, dy, 100, UiStrings.nameHint, this, 0);
            // Names are limited to 12 characters.
            nameInput.maxLength = 12;

            firstButton.setPosition(GameCore.getInstance().screenWidth - 57, height - 26);
            secondButton.setPosition(NinjaGame.getInstance().getSafeInset() + 9, height - 26);
            slotList = new PathMover(0, 0, GameCore.getInstance().screenHeight + 100, 1, (byte) 7, 1, 80);
            optionList = new PathMover(NinjaGame.getInstance().getSafeInset(), 0, 0, 2, (byte) 1, 5, 34);
        }
        layoutSlots();
    }

    /**
     * Picks a random state within the quest-name table and sets the page to 0 only when that state
     * is 2, otherwise to 1.
     */
    private void selectedSelectedFromLoad() {
        selectedSlotState = Util.random(stringTable.strings.length);
        selectedPage = (selectedSlotState == 2) ? 0 : 1;
    }

    /**
     * Wraps the chosen class description to 110 pixels and sizes a new panel with one row per line
     * plus the title row. It then builds a fresh preview LocalPlayer whose baseFrame is the option
     * index.
     */
    private void selectSlot(int index) {
        selectedIndex = index;
        String[] kpList = UiStrings.classDescriptions;
        // Second-column options subtract 5, so options 0 and 5 read the same description.
        int menuOffset = (selectedIndex < 5) ? 0 : 5;
        Slot desc = Slot.slotB;
        String text = kpList[index - menuOffset];
        int maxWidth = 110;
        wrappedLines = Slot.wrap(desc, text, maxWidth);

        slotPanel = new ScrollBar((byte) 1, width - 119, 9, 110, 84, 14, wrappedLines.length + 1);

        newSlot = new SlotEntry(this);
        newSlot.player = new LocalPlayer();
        newSlot.player.baseFrame = (byte) selectedIndex;
        newSlot.player.kind = 1;
        newSlot.player.zOrder = 1;
        newSlot.player.actionState = 0;
    }

    /**
     * Reads a count byte, then that many players, each as an id followed by the player's own
     * fields. The array gets max(count, 3) cells; for example, count 2 fills cells 0 and 1 and
     * leaves cell 2 null. A read error stops the loop quietly and keeps the slots already read.
     */
    public void loadSlots(Message reader) throws IOException {
        byte count = reader.readByte();
        byte maxSlots = 3;
        if (count >= maxSlots) {
            maxSlots = count;
        }

        slotEntries.clear();
        slots = new SlotEntry[maxSlots];

        try {
            for (int i = 0; i < count; i++) {
                slots[i] = new SlotEntry(this);
                slots[i].player = new LocalPlayer(reader.readId());
                slots[i].player.read(reader);
                slots[i].player.kind = 1;
                slots[i].player.zOrder = 1;
                slots[i].player.actionState = 0;
                slots[i].initialized = false;
                slotEntries.add(slots[i]);
            }
        } catch (Exception ignore) {
        }
        currentSlot = 0;
        layoutSlots();
    }

    /**
     * Hotspot 4000 opens the exit dialog and starts the 100-paint quit countdown. Hotspots 1000 to
     * 1008 choose an option and restart the border animation. Both of these end with a click
     * sound, while slot taps return before it.
     */
    @Override
    public void handleEvent(Waypoint waypoint, int px, int py) {
        int n = waypoint.type;
        if (n == 4000) {
            openDialog(UiStrings.duelTitle).children.clear();
            NinjaGame.getInstance().serverHost = 100;
        } else if (n >= 1000 && n < 2000) {
            n -= 1000;
            if (n < 9) {
                selectSlot(n);
                animTick = 0;
            }
        } else {
            int slotIdx;
            switch (waypoint.type) {
                case 3000:
                    // Maps a hover cell to an entry using the carousel layout: cell 0 shows node 2
                    // and cell k shows node k - 1, each shifted by scrollIndex. With scrollIndex
                    // 1, cell 0 gives 3 and cell 1 gives 1.
                    int slotSel = waypoint.parent.hoverIndex;
                    if (slotSel < 0) {
                        return;
                    }
                    if (slotSel == 0) {
                        slotIdx = slotSel + scrollIndex + 2;
                    } else {
                        slotIdx = slotSel + scrollIndex - 1;
                    }
                    if (slotEntries.size() > 3 && slotIdx >= slotEntries.size()) {
                        slotIdx -= slotEntries.size();
                    }
                    // An index outside the loaded entries means an empty cell was tapped, so edit
                    // mode opens to fill it.
                    if (slotIdx < 0 || slotIdx >= slotEntries.size()) {
                        setEditMode(true);
                        return;
                    }
                    break;
                case 3001:
                    SlotEntry s = (SlotEntry) waypoint.extra;
                    slotIdx = slotEntries.indexOf(s);
                    break;
                default:
                    return;
            }
            saveSlot(slotIdx);
            return;
        }
        Sound.getInstance().playClick();
    }

    @Override
    public void notifyEvent(int type, Object params) {
    }

    @Override
    public void onMessage(int n, Object o, Widget source) {
        int slotIdx = 0;
        switch (n) {
            case 2005:
                // With 4 entries, scrolling up from 3 wraps to 0 and scrolling down from 0 wraps
                // to 3.
                scrollIndex++;
                if (scrollIndex >= slotEntries.size()) {
                    scrollIndex = 0;
                }
                break;
            case 2006:
                scrollIndex--;
                if (scrollIndex < 0) {
                    scrollIndex = slotEntries.size() - 1;
                }
                break;
            case 2007:
                try {
                    if (!editMode) {
                        // slotIdx counts the occupied cells here. The full message appears only
                        // when every cell is occupied; otherwise edit mode opens.
                        for (int i = 0; i < slots.length; i++) {
                            if (slots[i] != null) {
                                slotIdx++;
                            }
                        }
                        if (slotIdx == slots.length) {
                            GameCore.getInstance().getNotifier().
                                show(UiStrings.slotsFullMessage, -65536);
                        } else {
                            setEditMode(true);
                        }
                    } else if (nameInput.getText().length() == 0) {
                        Activity2 k1 = nameInput;
                        int maxLength = nameInput.maxLength;
                        int inputType = nameInput.inputType;
                        ImageUtils.initWithLink(k1, "", "", false);
                    } else {
                        saveName();
                    }
                } catch (Exception ignore) {
                }
                break;
            case 2008:
                // In list mode, Back asks to exit and starts the quit countdown; in edit mode it
                // returns to the list.
                if (!editMode) {
                    openDialog(UiStrings.exitConfirm).children.clear();
                    NinjaGame.getInstance().serverHost = 100;
                } else {
                    setEditMode(false);
                }
                break;
        }
    }

    // the busy overlay while the server answers
    private void showLoading() {
        showPanel();
    }

    /**
     * Sends the index in a createCode122 message and shows the busy overlay. The finally block
     * releases the message whether or not sending failed. onFocusGained also calls this.
     */
    public void saveSlot(int index) {
        Message m = null;
        try {
            m = Message.createCode122((byte) -127);
            m.writeIndex(index);
            m.send();
            showLoading();
        } catch (Exception e) {
            Util.printError();
        } finally {
            if (m != null) {
                m.release();
            }
        }
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onFocusLost() {
        // Key 13 toggles between list and edit mode.
        if (inputState.isKey13Pressed()) {
            setEditMode(!editMode);
        }
    }

    public void refreshSlotState() {
        // values are read but not used further
        if (editMode) {
            int page = selectedPage;
            int state = selectedSlotState;
        } else if (slots[currentSlot] != null) {
            byte pageIndex = slots[currentSlot].player.stance;
            byte slotState = slots[currentSlot].player.state;
        }
    }

    /**
     * Trims the name and halves runs of spaces until none remain, so "a    b" becomes "a  b" and
     * then "a b". It writes the result back to the field, then sends the option index and the
     * name.
     */
    public void saveName() {
        Message m = null;
        try {
            String newName = nameInput.getText().trim();
            for (; newName.contains("  "); newName = newName.replaceAll("  ", " ")) {
            }

            nameInput.setText(newName);
            m = Message.createCode124((byte) -128);
            m.writeIndex(selectedIndex);
            m.writeString(newName);
            m.send();
            showLoading();
        } catch (Exception e) {
            Util.printError();
        } finally {
            if (m != null) {
                m.release();
            }
        }
    }
}
