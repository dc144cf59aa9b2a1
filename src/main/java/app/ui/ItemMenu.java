/*
 * Shows a detail popup for one item and carries out the action the player picks in it. setup picks
 * the action buttons based on which panel opened the menu and on that panel's status and mode,
 * then builds a list of coloured text rows describing the item. paint draws the title, the
 * enhancement pip bar, the visible rows and the buttons. buildItems turns the buttons and the
 * scroll frame into hit areas. handleEvent gets the chosen button's event id, closes the popup and
 * either moves the item between the player's arrays and the panel's slot arrays or sends a request
 * message. Ids from 2000 up come back from confirmation dialogs that this menu opened with itself
 * as the listener.
 */
package app.ui;

import app.common.util.internal.CommonUtils;
import app.battle.ItemInfo;
import app.battle.LocalPlayer;
import app.battle.PendingAction;
import app.battle.ScrollBar;
import app.battle.Skill;
import app.battle.Tag;
import app.battle.Trait;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Button2;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.screen.ArsenalScreen;
import app.screen.BattleScreen;
import app.screen.BuildingScreen;
import app.screen.BankPanel2;
import app.screen.CardScreen;
import app.screen.InventoryPanel4;
import app.screen.EquipScreen;
import app.screen.ExchangeScreen;
import app.screen.TradePanel;
import app.screen.FarmSlot;
import app.screen.ForgeDialog;
import app.screen.ForgeScreen;
import app.screen.GateScreen;
import app.screen.GateTile;
import app.screen.HarbourScreen;
import app.screen.InventoryPanel2;
import app.screen.ItemListScreen;
import app.screen.MarketScreen;
import app.screen.FusionScreen;
import app.screen.FurnaceScreen;
import app.screen.MineTile;
import app.screen.BankPanel;
import app.screen.OptionsScreen2;
import app.screen.OrderScreen;
import app.screen.PurchaseScreen;
import app.screen.QuantityPanel;
import app.screen.QuantityDialog;
import app.screen.RecordsPanel;
import app.screen.ItemGridPanel;
import app.screen.ShowcaseScreen;
import app.screen.SmithyScreen;
import app.screen.InventoryPanel3;
import app.screen.CardScreen;
import app.screen.TavernScreen;
import app.screen.TowerScreen;
import app.screen.TradeScreen;
import app.screen.TradeScreen2;
import app.screen.StorageWindow;
import app.screen.VillageScreen;
import app.screen.WarehouseScreen;
import app.ui.component.ScrollableList;
import app.ui.component.SelectionGroup;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.WidgetGroup;

import java.util.Vector;

/**
 * setup fills every field below from the target item. If the target is null it returns at once and
 * leaves them unset, so a menu must be built with a real item before it is painted or focused.
 */
public class ItemMenu extends SelectionGroup {

    /**
     * The item being described and acted on. Every handler reads its slotIndex and slotGroup to
     * know where in the player's arrays the item lives, and so where to clear or restore it.
     */
    private Skill item;
    /**
     * Index 0 is always the close button (event 100), placed at the top right. The entries after
     * it are action buttons, laid out right to left along the bottom edge in the order setup added
     * them.
     */
    private Button2[] buttons;
    /**
     * Hit markers built by createMarkers from buttons. buildItems reads them in step with buttons,
     * taking each marker's event from the button at the same index.
     */
    private ScrollBar[] frames;
    /**
     * Scroll frame for the text rows. It is rebuilt whenever lines changes size, with one more row
     * than lines holds, and paint draws only the rows it reports as visible.
     */
    private ScrollBar frame;
    /**
     * Rows of text in display order. Each Tag holds the text and two colour ints that paint passes
     * unchanged to drawTextWidth. setup appends all of them, and nothing else in the class adds
     * rows.
     */
    private Vector lines = new Vector();
    /**
     * Set by initLayout. Once true, onFocusGained locks every action button and buildItems exposes
     * only the close button's hit area.
     */
    private boolean opened;
    /**
     * Index of the pip drawn tinted in the enhancement bar. It starts at -1 so no pip is tinted
     * until onFocusGained first advances it, and it wraps back to 0 after passing the
     * level-dependent limit.
     */
    private int scrollIndex = -1;
    /**
     * Set only by the PendingAction constructor. When present it adds buy button 134, draws the
     * action owner's slot in the corner and shows the action's amount as the buying price.
     */
    private PendingAction source;
    /**
     * The hotkey button made in addActions, kept so setup can take it out again when more than six
     * actions have been collected.
     */
    private Button2 extraButton;
    /** The panel that opened this menu, under the name this file uses; it is the Sprite owner too. */
    private WidgetGroup container;

    /**
     * Adds the buttons for panels of type TradeScreen2, in the order they will show from right to
     * left. Every button is created at the placeholder position width-51, height-26, and setup
     * resizes and repositions them all afterwards.
     */
    private void addActions(Vector actions, WidgetGroup group, TradeScreen2 screen) {
        // Buttons that need the player to qualify appear only if the template's defense value is
        // at most the player's experience level and its tier is 2 or equals walkMode. For example,
        // defense 30 against level 25 skips this whole block and leaves only throw, dismantle and
        // hotkey.
        if(item.template().defense <= LocalPlayer.getInstance().getExperienceLevel() &&
        (item.template().tier == 2 || item.template().tier == LocalPlayer.getInstance().walkMode)) {
            // Mode 0 offers use-style actions and mode 1 offers selling; any other mode adds
            // nothing here.
            if(screen.getMode() == 0) {
                // Category 12 items also need sessionId to reach the template price. For example,
                // price 500 with sessionId 499 adds none of the buttons below.
                if(item.template().category != 12 ||
                LocalPlayer.getInstance().sessionId >= item.template().price) {
                    String s;
                    Button2 button;
                    if(item.isNotExcluded()) {
                        // A category 99 item with a null or empty effectList gets the write button
                        // (131) instead of use. Once written, effectList is non-empty and use
                        // applies instead.
                        if(item.template().category == 99 && ((s = item.effectList) == null || s.length() == 0)) {
                            button = new Button2(width - 51, height - 26, 0, 0, UiStrings.writeLabel, group, 131, 15);
                            actions.add(button);
                        } else if(!item.isInSpecialList() || !(group instanceof ShowcaseScreen)) {
                            button = new Button2(width - 51, height - 26, 0, 0, UiStrings.useLabel, group, 104, 15);
                            actions.add(button);
                            // The exp button (149) needs a stackable template outside category 24
                            // and a multiplier above 1, so a single-count stack does not get it.
                            if(item.template().stackable && item.template().category != 24 &&
                            item.getMultiplier() > 1) {
                                button = new Button2(width - 51, height - 26, 0, 0, UiStrings.expLabelShort, group, 149, 15);
                                actions.add(button);
                            }
                        }
                    }
                    // Unequip (127) goes with special-list items everywhere except in a
                    // ShowcaseScreen. handleEvent asks for confirmation first when the item is
                    // also unlocked.
                    if(item.isInSpecialList() && !(group instanceof ShowcaseScreen)) {
                        button = new Button2(width - 51, height - 26, 0, 0, UiStrings.unequipLabel, group, 127, 15);
                        actions.add(button);
                    }
                }
            } else if(screen.getMode() == 1) {
                // Sell (108) leads handleEvent to send message 112 carrying the item's slot index
                // as a byte.
                Button2 button = new Button2(width - 51, height - 26, 105, 0, UiStrings.sellLabel, group, 108, 15);
                actions.add(button);
            }
        }
        // Throw (109) is offered for any unlocked item, whatever the qualification checks above
        // decided.
        if(!item.locked) {
            Button2 button = new Button2(width - 51, height - 26, 0, 0, UiStrings.throwLabel, group, 109, 15);
            actions.add(button);
        }
        // Dismantle (102) needs a multiplier of 2 or more. handleEvent then opens a QuantityPanel
        // for the item.
        if(item.getMultiplier() >= 2) {
            Button2 button = new Button2(width - 51, height - 26, 0, 0, UiStrings.dismantleLabel, group, 102, 15);
            actions.add(button);
        }
        // The hotkey button (137) is left out when the item's id already equals GameScreen2's
        // bestScore. Otherwise pressing it calls selectShortcut with the item id through
        // sendPlaceHouse.
        if(item.isNotExcluded() && item.itemId != GameScreen2.getInstance().bestScore) {
            Button2 button = extraButton = new Button2(width - 51, height - 26, 0, 0, UiStrings.hotkeyTitle, group, 137, 15);
            actions.add(button);
        }
    }

    /**
     * Takes the item out of the market listing (button 151). The first extraSlots entry equal to
     * the item goes back into the player's array at the item's own group and index, and that
     * market slot is cleared.
     */
    public void releaseFromMarket() {
        MarketScreen market = (MarketScreen)container;
        Skill[] listed = market.extraSlots;
        for(int i = 0; i < listed.length; i++) {
            if(listed[i] == null || !listed[i].equals(item)) {
                continue;
            }
            LocalPlayer.getInstance().getItemArray(item.slotGroup)[item.slotIndex] = item;
            listed[i] = null;
            break;
        }
        // Runs after the loop even if no slot matched, so the market re-adds its currentItem in
        // both cases.
        market.addItem(market.currentItem);
    }

    /**
     * Switches the menu to its opened layout. The size is set directly on width and height, 220
     * wide for category 100 and 250 otherwise, and the frame is rebuilt for the current row count.
     */
    public void initLayout() {
        opened = true;
        width = (short)(item.template().category != 100 ? 250 : 220);
        height = (short)120;
        frame = new ScrollBar((byte)1, 4, 4, width - 25, 105, 15, lines.size() + 1);
    }

    /**
     * Locks buttons once the menu is opened, animates the frame, steps the tinted pip and, during
     * guided actions, points at the button the player is expected to press.
     */
    @Override
    public void onFocusGained() {
        // The loop starts at 1, so the close button stays usable after initLayout.
        if(opened) {
            for(int i = 1; i < buttons.length; i++) {
                buttons[i].locked = true;
            }
        }
        // Refreshes the buttons' states through their markers before anything else, so locks set
        // just above take effect on this pass.
        updateStates(buttons, frames);
        frame.animate();
        // advances the highlighted pip of the enhancement bar
        if((item.level >= 8 &&
        item.level <= 11 &&
        GameCore.getInstance().pageCount % 5 == 0) ||
        (item.level >= 12 &&
        item.level <= 16 &&
        GameCore.getInstance().pageCount % 4 == 0)) {
            // Levels 8 to 11 step every 5th counter value and levels 12 to 16 every 4th. The index
            // wraps after level/2: at level 10 it runs 0 to 5, and index 5 matches none of the
            // five full pips, so the tint briefly disappears.
            scrollIndex++;
            if(scrollIndex > item.level / 2) {
                scrollIndex = 0;
            }
        } else if(item.level >= 17 && GameCore.getInstance().pageCount % 3 == 0) {
            // Levels 17 and up step every 3rd counter value and wrap after level-8. At level 18
            // the index runs 0 to 10 while paint draws pips 0 to 9.
            scrollIndex++;
            if(scrollIndex > item.level - 8) {
                scrollIndex = 0;
            }
        }
        // Pointer guidance applies only while the guided action type is 12 or less.
        if(GameScreen2.getInstance().actionType <= 12) {
            // A scrollable container whose first entry is selected gets no pointer.
            if(container instanceof ScrollableList && ((ScrollableList)container).getSelectedIndex() == 0) {
                return;
            }
            // The pointer is placed only while this menu is the container's current popup.
            if(container.popup.equals(this)) {
                ItemInfo e = GameScreen2.getInstance().getCurrentEvent();
                // cx and cy are the popup's bottom-right corner in screen coordinates. Button i
                // spans x from width-3-47i to width+39-47i and y from height-26 to height-4. So
                // offsets of 35, 70 and 105 from cx land inside action buttons 1, 2 and 3, and 12
                // up from cy lands inside the button row.
                int cx = container.left + left + width;
                int cy = container.top + top + height;
                // Each case first checks the stage and the item. It returns without a pointer on a
                // mismatch, or breaks after placing one so that the pointer is enabled below.
                switch(GameScreen2.getInstance().actionType) {
                case 0:
                    if(GameScreen2.getInstance().actionStage != 0 || item.itemId != 28)
                        return;
                    GameCore.getInstance().screenHolder.trackPointer(cx - 35, cy - 12);
                    break;

                case 1:
                    if(GameScreen2.getInstance().actionStage != 1 || item.itemId != 378)
                        return;
                    GameCore.getInstance().screenHolder.trackPointer(cx - 70, cy - 12);
                    break;

                case 2:
                    if(GameScreen2.getInstance().actionStage != 1 || item.itemId != 194)
                        return;
                    GameCore.getInstance().screenHolder.trackPointer(cx - 70, cy - 12);
                    break;

                case 3:
                    // Stage 1 points at button 1 for any item. Stage 4 points at button 2 only for
                    // item 379.
                    if(GameScreen2.getInstance().actionStage == 1) {
                        GameCore.getInstance().screenHolder.trackPointer(cx - 35, cy - 12);
                    } else {
                        if(GameScreen2.getInstance().actionStage != 4 || item.itemId != 379)
                            return;
                        GameCore.getInstance().screenHolder.trackPointer(cx - 70, cy - 12);
                    }
                    break;

                case 6:
                    // The event must exist and the player must stand exactly on its x and y before
                    // the pointer is shown.
                    if(GameScreen2.getInstance().actionStage < 0 || item.itemId != 380 ||
                            e == null)
                        return;
                    if(LocalPlayer.getInstance().left != e.x ||
                            LocalPlayer.getInstance().top != e.y)
                        return;
                    GameCore.getInstance().screenHolder.trackPointer(cx - 35, cy - 12);
                    break;

                case 8:
                    Skill selected = LocalPlayer.getInstance().getSelectedItem();
                    // Points at button 1 only when the player's selected item has this menu's item
                    // id.
                    if(GameScreen2.getInstance().actionStage != 9 || selected == null || item.itemId != selected.itemId)
                        return;
                    GameCore.getInstance().screenHolder.trackPointer(cx - 35, cy - 12);
                    break;

                case 9:
                    if(GameScreen2.getInstance().actionStage != 10 ||
                            !(container instanceof ForgeScreen))
                        return;
                    // When the forge's status equals its place, the target button depends on which
                    // buttons addActions made. An unlocked item not excluded has use, throw and
                    // more, so button 3 is chosen. Dropping one of them moves the target to button
                    // 2.
                    if(((ForgeScreen)container).getStatus() == ((ForgeScreen)container).getPlace()) {
                        // Categories other than 1 and 21 break out of the switch, so the pointer
                        // is enabled where it already was.
                        if(item.template().category != 1 && item.template().category != 21)
                            break;
                        if(GameScreen2.getInstance().bestScore != item.itemId) {
                            if(item.isNotExcluded()) {
                                if(!item.locked) {
                                    GameCore.getInstance().screenHolder.trackPointer(cx - 105, cy - 12);
                                    break;
                                }
                                GameCore.getInstance().screenHolder.trackPointer(cx - 70, cy - 12);
                                break;
                            }
                            if(!item.locked) {
                                GameCore.getInstance().screenHolder.trackPointer(cx - 70, cy - 12);
                                break;
                            }
                        }
                    }
                    // Reached when the status differs from the place or no branch above applied;
                    // it points at button 1.
                    GameCore.getInstance().screenHolder.trackPointer(cx - 35, cy - 12);
                    break;

                case 10:
                    if(GameScreen2.getInstance().actionStage != 5 ||
                            !(container instanceof InventoryPanel2))
                        return;
                    GameCore.getInstance().screenHolder.trackPointer(cx - 70, cy - 12);
                    break;

                case 11:
                    // Needs a BattleScreen container, item 383, an existing event and the player
                    // standing on the event's coordinates.
                    if(!(container instanceof BattleScreen) || item.itemId != 383)
                        return;
                    if(e == null)
                        return;
                    if(LocalPlayer.getInstance().left != e.x ||
                            LocalPlayer.getInstance().top != e.y)
                        return;
                    GameCore.getInstance().screenHolder.trackPointer(cx - 35, cy - 12);
                    break;

                default:
                    return;
                }
                // Reached only through a break. Every return above skips enabling the pointer.
                GameCore.getInstance().screenHolder.enable();
            }
        }
    }

    /**
     * Places the item into the smithy's first main slot (button 153). Any item already there goes
     * back to the player's array at its own group and index before being replaced.
     */
    public void storeInSmithy() {
        try {
            SmithyScreen smithy = (SmithyScreen)container;
            // from is the array the item currently sits in, as chosen by the smithy. It is cleared
            // at the item's index only after the request is sent.
            Skill[] from = smithy.slotsFor(item);
            if(smithy.mainSlots[0] != null) {
                LocalPlayer.getInstance().getItemArray(smithy.mainSlots[0].slotGroup)[smithy.mainSlots[0].slotIndex] = smithy.mainSlots[0];
            }
            smithy.mainSlots[0] = item;
            try {
                // Sends message -52 with the placed item's group as a byte and its index as a
                // short. A failure here is ignored, so the local move still completes.
                Message packet = new Message((byte)-52);
                packet.writeByte(smithy.mainSlots[0].slotGroup);
                packet.writeShort(smithy.mainSlots[0].slotIndex);
                packet.sendIfConnected();
            } catch(Exception ignored) { }
            from[item.slotIndex] = null;
        } catch(Exception e) {
            Util.report();
        }
    }

    /**
     * The ids come from the buttons built in setup and addActions, plus the confirmation ids 2000
     * to 2006. Button cases remove the popup first. The container field keeps its reference, so
     * the casts below still work after removal.
     */
    @Override
    public void handleEvent(Waypoint message, int pointerX, int pointerY) {
        switch(message.type) {
        case 100:
            // The close button (100) only removes the popup.
            container.removeChild(this);
            break;

        case 101: {
            container.removeChild(this);
            WidgetGroup group = container;
            // An ItemGridPanel opens a PurchaseScreen with its own category; a CardScreen uses
            // category 6. Any other container only loses the popup.
            if(group instanceof ItemGridPanel) {
                Stage stage = ((TradeScreen2)group).screen;
                stage.addChild(new PurchaseScreen(stage, item, ((ItemGridPanel)group).category));
            } else if(group instanceof CardScreen) {
                Stage stage = ((CardScreen)group).screen;
                stage.addChild(new PurchaseScreen(stage, item, (byte)6));
            }
            break;
        }

        case 102: {
            container.removeChild(this);
            Stage stage = ((TradeScreen2)container).screen;
            // Dismantle (102) hands the item to a QuantityPanel on the same stage, which takes
            // over from here.
            stage.addChild(new QuantityPanel(stage, item));
            break;
        }

        case 103:
            container.removeChild(this);
            // A leveled item that passes any of the three type checks is refused with a message.
            // Otherwise confirmation 2000 is asked, and on yes sendItemToggle runs with false.
            if(item.level > 0 &&
                    (item.isDoubleMatch() || item.isTypeD() || item.isEvenType())) {
                GameCore.getInstance().getSession().showMessage(UiStrings.weaponLabel, -65536);
                break;
            }
            GameCore.getInstance().getSession().showConfirm(UiStrings.externalLabel, 2000, this);
            break;

        case 104:
            container.removeChild(this);
            // Use (104) needs confirmation 2001 only for unlocked special-list items. Every other
            // item is sent at once through sendItemDrop.
            if(item.isInSpecialList() && !item.locked) {
                GameCore.getInstance().getSession().showConfirm(UiStrings.characterLabel, 2001, this);
                break;
            }
            GameScreen2.getInstance().sendItemDrop(item);
            break;

        case 105:
            container.removeChild(this);
            try {
                // Message 113 carries the template category as a byte, not a slot index.
                Message packet = new Message((byte)113);
                packet.writeByte((int)item.template().category);
                packet.sendIfConnected();
            }
            catch(Exception e) {
                Util.report();
            }
            break;

        case 106:
            container.removeChild(this);
            try {
                // Messages 115 and 114, for the two building buttons, both carry the item's slot
                // index as a short.
                Message packet = new Message((byte)115);
                packet.writeShort(item.slotIndex);
                packet.sendIfConnected();
            }
            catch(Exception e) {
                Util.report();
            }
            break;

        case 107:
            container.removeChild(this);
            try {
                Message packet = new Message((byte)114);
                packet.writeShort(item.slotIndex);
                packet.sendIfConnected();
            }
            catch(Exception e) {
                Util.report();
            }
            break;

        case 108:
            container.removeChild(this);
            try {
                // Sell (108) sends message 112 with the slot index written through writeByte,
                // unlike the short used by the other slot messages.
                Message packet = new Message((byte)112);
                packet.writeByte(item.slotIndex);
                packet.sendIfConnected();
            }
            catch(Exception e) {
                Util.report();
            }
            break;

        case 109: {
            container.removeChild(this);
            boolean f = false;
            // Ids 5 to 11 and the listed ids need confirmation 2005 before throwing. For example,
            // id 7 or 162 asks first, while id 12 goes straight to confirmAction.
            if(item.itemId < 5 || item.itemId > 11) {
                if(item.itemId != 231 && item.itemId != 176 && item.itemId != 160 && item.itemId != 161 && item.itemId != 169 && item.itemId != 170 && item.itemId != 156 && item.itemId != 157 && item.itemId != 158 && item.itemId != 159 && item.itemId != 162 && item.itemId != 166 && item.itemId != 168 && item.itemId != 182 && item.itemId != 183 && item.itemId != 184 && item.itemId != 177) {
                    f = false;
                } else {
                    f = true;
                }
            } else {
                f = true;
            }
            if(f) {
                GameCore.getInstance().getSession().showConfirm(UiStrings.throwConfirmPrefix + item.template().name + UiStrings.confirmSuffix, 2005, this);
                break;
            }

            confirmAction();
            break;
        }

        case 110:
            container.removeChild(this);
            try {
                // Stores the item in the first empty warehouse slot. If every slot is taken, it
                // shows the full message and leaves the player's inventory as it was.
                WarehouseScreen warehouse = (WarehouseScreen)container;
                boolean placed = false;
                for(int i = 0; i < warehouse.slots.length; i++) {
                    if(warehouse.slots[i] == null) {
                        warehouse.slots[i] = item;
                        placed = true;
                        break;
                    }
                }
                if(!placed) {
                    GameCore.getInstance().getSession().showMessage(UiStrings.slotsFullMessage, -65536);
                    break;
                }
                // The inventory slot is cleared only after a warehouse slot has taken the item, so
                // the item is never in neither place.
                LocalPlayer.getInstance().inventory[item.slotIndex] = null;
            }
            catch(Exception e) {
                Util.report();
            }
            break;

        case 111: {
            container.removeChild(this);
            WarehouseScreen warehouse = (WarehouseScreen)container;
            // A pending warehouse item equal to this one is removed by index through removeAt, and
            // the pending marker is cleared. Otherwise the first matching slot goes back to the
            // inventory.
            if(warehouse.pendingItem != null && item.equals(warehouse.pendingItem)) {
                warehouse.removeAt(item.slotIndex);
                warehouse.pendingItem = null;
                break;
            }
            Skill[] slots = warehouse.slots;
            for(int i = 0; i < slots.length; i++) {
                if(slots[i] == null || !slots[i].equals(item)) {
                    continue;
                }
                LocalPlayer.getInstance().inventory[item.slotIndex] = item;
                slots[i] = null;
                break;
            }
            break;
        }

        case 112:
            container.removeChild(this);
            try {
                ForgeScreen guard = (ForgeScreen)container;
                Skill[] from = guard.slotsFor(item);
                // Item 162 always goes to equipped slot 2, and the previous occupant is returned
                // into the same source array at its own index.
                if(item.itemId == 162) {
                    if(guard.equipped[2] != null) {
                        from[guard.equipped[2].slotIndex] = guard.equipped[2];
                    }
                    guard.equipped[2] = item;
                } else
                if(!item.isInSpecialList()) {
                    // Items outside the special list take the first empty backpack slot. When the
                    // backpack is full, the break leaves the switch, so the source slot below
                    // stays filled.
                    boolean placed = false;
                    for(int i = 0; i < guard.backpack.length; i++) {
                        if(guard.backpack[i] == null) {
                            guard.backpack[i] = item;
                            placed = true;
                            break;
                        }
                    }

                    if(!placed) {
                        GameCore.getInstance().getSession().showMessage(UiStrings.slotsFullMessage, -65536);
                        break;
                    }
                } else {
                    // Special-list items take equipped slot 0, and its previous occupant goes back
                    // to the player's array chosen by its own group.
                    if(guard.equipped[0] != null) {
                        LocalPlayer.getInstance().getItemArray(guard.equipped[0].slotGroup)[guard.equipped[0].slotIndex] = guard.equipped[0];
                    }
                    guard.equipped[0] = item;
                }
                from[item.slotIndex] = null;
            }
            catch(Exception e) {
                Util.report();
            }
            break;

        case 113: {
            container.removeChild(this);
            ForgeScreen guard = (ForgeScreen)container;
            // Take-out checks equipped slots first and then the backpack, clearing only the first
            // equal entry in each. Equipped items return by their group, backpack items to the
            // plain inventory.
            Skill[] slots = guard.equipped;
            for(int i = 0; i < slots.length; i++) {
                if(slots[i] == null || !slots[i].equals(item)) {
                    continue;
                }
                LocalPlayer.getInstance().getItemArray(item.slotGroup)[item.slotIndex] = item;
                slots[i] = null;
                break;
            }

            slots = guard.backpack;

            for(int i = 0; i < slots.length; i++) {
                if(slots[i] == null || !slots[i].equals(item)) {
                    continue;
                }
                LocalPlayer.getInstance().inventory[item.slotIndex] = item;
                slots[i] = null;
                break;
            }

            break;
        }

        case 114:
            container.removeChild(this);
            try {
                BankPanel2 camp = (BankPanel2)container;
                // The bank holds one item in equipSlots[0]. A previous occupant is put back into
                // the source array before the new item takes its place.
                Skill[] from = camp.slotsFor(item);
                if(camp.equipSlots[0] != null) {
                    from[camp.equipSlots[0].slotIndex] = camp.equipSlots[0];
                }
                camp.equipSlots[0] = item;
                from[item.slotIndex] = null;
            }
            catch(Exception e) {
                Util.report();
            }
            break;

        case 115: {
            container.removeChild(this);
            // Clears the first equal entry in equipSlots and returns the item to the player's
            // array for its group.
            Skill[] slots = ((BankPanel2)container).equipSlots;
            for(int i = 0; i < slots.length; i++) {
                if(slots[i] == null || !slots[i].equals(item)) {
                    continue;
                }
                LocalPlayer.getInstance().getItemArray(item.slotGroup)[item.slotIndex] = item;
                slots[i] = null;
                break;
            }

            break;
        }

        case 116:
            container.removeChild(this);
            try {
                FusionScreen merge = (FusionScreen)container;
                Skill[] from = merge.slotsFor(item);
                // The fusion slot depends on the item. Category 25 goes to input 2, any leveled
                // item to input 0, and the rest to input 1. Each displaced occupant returns to the
                // source array at its own index.
                if(item.template().category == 25) {
                    if(merge.inputs[2] != null) {
                        from[merge.inputs[2].slotIndex] = merge.inputs[2];
                    }
                    merge.inputs[2] = item;
                    from[item.slotIndex] = null;
                } else
                if(item.level > 0) {
                    if(merge.inputs[0] != null) {
                        from[merge.inputs[0].slotIndex] = merge.inputs[0];
                    }
                    merge.inputs[0] = item;
                    from[item.slotIndex] = null;
                } else {
                    if(merge.inputs[1] != null) {
                        from[merge.inputs[1].slotIndex] = merge.inputs[1];
                    }
                    merge.inputs[1] = item;
                    from[item.slotIndex] = null;
                }
            }
            catch(Exception e) {
                Util.report();
            }
            break;

        case 117: {
            container.removeChild(this);
            // Take-out clears only the first input slot equal to the item.
            Skill[] slots = ((FusionScreen)container).inputs;
            for(int i = 0; i < slots.length; i++) {
                if(slots[i] == null || !slots[i].equals(item)) {
                    continue;
                }
                LocalPlayer.getInstance().getItemArray(item.slotGroup)[item.slotIndex] = item;
                slots[i] = null;
                break;
            }

            break;
        }

        case 118:
            container.removeChild(this);
            try {
                BankPanel cart = (BankPanel)container;
                Skill[] from = cart.slotsFor(item);
                // Category 13 items go to the single equipped slot. Everything else takes the
                // first empty backpack slot, and a full backpack shows the cart message and keeps
                // the source slot.
                if(item.template().category != 13) {
                    boolean placed = false;
                    for(int i = 0; i < cart.backpack.length; i++) {
                        if(cart.backpack[i] == null) {
                            cart.backpack[i] = item;
                            placed = true;
                            break;
                        }
                    }

                    if(!placed) {
                        GameCore.getInstance().getSession().showMessage(UiStrings.cartFullMessage, -65536);
                        break;
                    }
                } else {
                    if(cart.equipped[0] != null) {
                        from[cart.equipped[0].slotIndex] = cart.equipped[0];
                    }
                    cart.equipped[0] = item;
                    from[item.slotIndex] = null;
                }
                from[item.slotIndex] = null;
            }
            catch(Exception e) {
                Util.report();
            }
            break;

        case 119: {
            container.removeChild(this);
            BankPanel cart = (BankPanel)container;
            // Same two-pass take-out as the forge: the equipped entry returns by group, the
            // backpack entry to the inventory.
            Skill[] slots = cart.equipped;
            for(int i = 0; i < slots.length; i++) {
                if(slots[i] == null || !slots[i].equals(item)) {
                    continue;
                }
                LocalPlayer.getInstance().getItemArray(item.slotGroup)[item.slotIndex] = item;
                slots[i] = null;
                break;
            }

            slots = cart.backpack;

            for(int i = 0; i < slots.length; i++) {
                if(slots[i] == null || !slots[i].equals(item)) {
                    continue;
                }
                LocalPlayer.getInstance().inventory[item.slotIndex] = item;
                slots[i] = null;
                break;
            }

            break;
        }

        case 120:
            container.removeChild(this);
            try {
                VillageScreen village = (VillageScreen)container;
                // The village holds one item. A previous held item goes back to its inventory
                // index first.
                if(village.heldItem != null) {
                    LocalPlayer.getInstance().inventory[village.heldItem.slotIndex] = village.heldItem;
                }
                village.heldItem = item;
                LocalPlayer.getInstance().inventory[item.slotIndex] = null;
                // Then the village switches to tab 1 and resets it, so the held item is shown on
                // that tab.
                village.setTabIndex(1);
                village.resetTab();
            }
            catch(Exception e) {
                Util.report();
            }
            break;

        case 121: {
            container.removeChild(this);
            VillageScreen village = (VillageScreen)container;
            // Puts the held item back at its inventory index and empties the hold.
            LocalPlayer.getInstance().inventory[village.heldItem.slotIndex] = village.heldItem;
            village.heldItem = null;
            break;
        }

        case 122:
            container.removeChild(this);
            ((VillageScreen)container).confirmSelected(true);
            break;

        case 123:
            container.removeChild(this);
            try {
                TradeScreen trader = (TradeScreen)container;
                if(trader.heldItem != null) {
                    LocalPlayer.getInstance().inventory[trader.heldItem.slotIndex] = trader.heldItem;
                }
                // The trader holds one item in the same way as the village, but without a tab
                // change.
                trader.heldItem = item;
                LocalPlayer.getInstance().inventory[item.slotIndex] = null;
            }
            catch(Exception e) {
                Util.report();
            }
            break;

        case 124:
            container.removeChild(this);
            clearGuildSlot();
            break;

        case 125:
            container.removeChild(this);
            addToForge();
            break;

        case 126:
            container.removeChild(this);
            removeFromForge();
            break;

        case 127:
            // From here on detach does the same removal as the cases above, before the named
            // helper runs.
            detach();
            // Unequip asks for confirmation 2002 for unlocked special-list items. Every other item
            // goes straight to sendRemove.
            if(item.isInSpecialList() && !item.locked) {
                GameCore.getInstance().getSession().showConfirm(UiStrings.unequipConfirm, 2002, this);
                break;
            }
            sendRemove();
            break;

        case 128:
            detach();
            sendUpgrade();
            break;

        case 129:
            detach();
            storeInCastle();
            break;

        case 130:
            detach();
            releaseFromHospital();
            break;

        case 131:
            detach();
            sendSell();
            break;

        case 132:
            detach();
            toggleLock();
            break;

        case 134:
            detach();
            // The cancel dialog shows the formatted action amount. Yes answers 2003, which sends
            // the recruit message; the other answer, 2004, has no case and falls to the default.
            GameCore.getInstance().getSession().showConfirm(UiStrings.cancelOrderPrefix + Util.formatNumber(source.amount) + UiStrings.confirmSuffix, UiStrings.cancelOrderTitle, 2003, 2004, this);
            break;

        case 135:
            detach();
            storeInGate3();
            break;

        case 136:
            detach();
            releaseFromCastle();
            break;

        case 137:
            detach();
            sendPlaceHouse();
            break;

        case 138:
            detach();
            storeInFarm();
            break;

        case 139:
            detach();
            storeInGateSlot();
            break;

        case 140:
            detach();
            orderExchange();
            break;

        case 141:
            detach();
            storeInGate2();
            break;

        case 142:
            detach();
            releaseFromHarbour();
            break;

        case 143:
            detach();
            releaseFromForge();
            break;

        case 144:
            detach();
            storeInDepot();
            break;

        case 145:
            detach();
            storeInHarbour();
            break;

        case 146:
            detach();
            storeInHospital();
            break;

        case 147:
            detach();
            releaseFromHarbour2();
            break;

        case 148:
            detach();
            releaseFromFarm2();
            break;

        case 149:
            detach();
            addToForge2();
            break;

        case 150:
            detach();
            buyFromMarket();
            break;

        case 151:
            detach();
            releaseFromMarket();
            break;

        case 152:
            detach();
            sellToMarket();
            break;

        case 153:
            detach();
            storeInSmithy();
            break;

        case 154:
            detach();
            storeInFarm2();
            break;

        case 155:
            detach();
            storeInGate();
            break;

        case 156:
            detach();
            releaseFromWall2();
            break;

        case 157:
            detach();
            storeInForge();
            break;

        case 158:
            detach();
            storeInTower();
            break;

        case 159:
            detach();
            storeInHarbourSlots();
            break;

        case 160:
            detach();
            storeInHarbour3();
            break;

        case 161:
            detach();
            releaseFromSmithy2();
            break;

        case 162:
            detach();
            storeInArsenal();
            break;

        case 163:
            detach();
            storeInWall();
            break;

        case 164:
            detach();
            releaseFromGate();
            break;

        case 2000:
            // Confirmed toggle (from 103): tells GameScreen2 to toggle with false.
            GameScreen2.getInstance().sendItemToggle(item, false);
            break;

        case 2001:
            // Confirmed use (from 104) performs the drop that unlocked special-list items waited
            // for.
            GameScreen2.getInstance().sendItemDrop(item);
            break;

        case 2002:
            sendRemove();
            break;

        case 2003:
            sendRecruit();
            break;

        case 2005:
            // Confirmed throw (from 109) still passes through confirmAction, which may ask again
            // about auto play.
            confirmAction();
            break;

        case 2006:
            // Reached when the player agrees to stop auto play in confirmAction's dialog.
            sendCommand();
            break;

        default:
            break;
        }
    }

    /**
     * Builds a menu for an item with no pending action, so source stays null and no buy row or
     * button appears.
     */
    public ItemMenu(int x, int y, int anchor, WidgetGroup group, Skill target)
    {
        setup(x, y, anchor, group, target);
    }

    public ItemMenu(int x, int y, int anchor, WidgetGroup group, PendingAction action)
    {
        // source must be set before setup runs, because setup reads it to add button 134 and the
        // buying price row. The menu describes the action's owner item.
        source = action;
        setup(x, y, anchor, group, action.owner);
    }

    /**
     * Furnace store (125): uses the first empty furnace slot. When none is free it shows the
     * message and returns before the inventory is touched.
     */
    private void addToForge() {
        try {
            FurnaceScreen forge = (FurnaceScreen)container;
            boolean f = false;
            for(int i = 0; i < forge.slots.length; i++) {
                if(forge.slots[i] == null) {
                    forge.slots[i] = item;
                    f = true;
                    break;
                }
            }
            if(!f) {
                GameCore.getInstance().getSession().showMessage(UiStrings.forgeFullMessage, -65536);
                return;
            }
            LocalPlayer.getInstance().inventory[item.slotIndex] = null;
        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * Removes this popup from the container that opened it. Handlers keep using the container
     * field afterwards.
     */
    private void detach() {
        container.removeChild(this);
    }

    /**
     * Furnace take-out (126): returns the first equal slot's item to the inventory and stops
     * there.
     */
    private void removeFromForge() {
        Skill[] slots = ((FurnaceScreen)container).slots;
        for(int i = 0; i < slots.length; i++) {
            if(slots[i] == null || !slots[i].equals(item)) {
                continue;
            }
            LocalPlayer.getInstance().inventory[item.slotIndex] = item;
            slots[i] = null;
            break;
        }
    }

    /**
     * Message 36 carries the slot index as a short. Errors are reported and not passed on.
     */
    private void sendRemove() {
        try {
            Message packet = new Message((byte)36);
            packet.writeShort(item.slotIndex);
            packet.sendIfConnected();
        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * Message 37 carries the template category as a byte.
     */
    private void sendUpgrade() {
        try {
            Message packet = new Message((byte)37);
            packet.writeByte((int)item.template().category);
            packet.sendIfConnected();
        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * Message -3 carries the slot index as a short.
     */
    private void sendSell() {
        try {
            Message packet = new Message((byte)-3);
            packet.writeShort(item.slotIndex);
            packet.sendIfConnected();
        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * Sets the village lock to the opposite of the player's current lockState. The player's own
     * value is not changed here.
     */
    private void toggleLock() {
        ((VillageScreen)container).setLocked(!LocalPlayer.getInstance().lockState);
    }

    // title colour for an enhancement level
    private int levelColor(int i) {
        // Thresholds are tested from the top down and the first match wins. Level 13 fails 18, 17,
        // 16 and 14 and gets the 12 colour; 0 or below returns -1, the same value the plain rows
        // use.
        if(i >= 18)
            return -4390367;
        if(i >= 17)
            return -720386;
        if(i >= 16)
            return -2560;
        if(i >= 14)
            return -10618832;
        if(i >= 12)
            return -16551185;
        if(i >= 10)
            return -65024;
        if(i >= 8)
            return -391263;
        if(i >= 4)
            return -1602278;
        if(i >= 1)
            return -16609665;
        return -1;
    }

    /**
     * Turns OptionsScreen2 off before sending message 111 with the slot index. confirmAction
     * relies on this when it has just asked to stop auto play.
     */
    private void sendCommand() {
        OptionsScreen2.getInstance().setActive(false);
        try {
            Message packet = new Message((byte)111);
            packet.writeShort(item.slotIndex);
            packet.sendIfConnected();
        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * Gate take-out (164): the first equal slot goes back to the player's array for the item's
     * group.
     */
    public void releaseFromGate() {
        try {
            Skill[] slots = ((GateScreen)container).slots;
            for(int i = 0; i < slots.length; i++) {
                if(slots[i] == null ||
                !slots[i].equals(item)) {
                    continue;
                }
                LocalPlayer.getInstance().getItemArray(
                item.slotGroup)[item.slotIndex] = item;
                slots[i] = null;
                break;
            }

        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * Storage window take-out (156): the first equal slot goes back to the plain inventory.
     */
    public void releaseFromWall2() {
        try {
            Skill[] slots = ((StorageWindow)container).slots;
            for(int i = 0; i < slots.length; i++) {
                if(slots[i] == null ||
                !slots[i].equals(item)) {
                    continue;
                }
                LocalPlayer.getInstance().inventory[item.slotIndex] = item;
                slots[i] = null;
                break;
            }

        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * Take-out (136) for InventoryPanel4: the first equal slot returns through the item's group.
     */
    public void releaseFromCastle() {
        try {
            Skill[] slots = ((InventoryPanel4)container).slots;
            for(int i = 0; i < slots.length; i++) {
                if(slots[i] == null ||
                !slots[i].equals(item)) {
                    continue;
                }
                LocalPlayer.getInstance().getItemArray(
                item.slotGroup)[item.slotIndex] = item;
                slots[i] = null;
                break;
            }

        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * Take-out (130) for InventoryPanel2: the first equal slot returns to the inventory.
     */
    public void releaseFromHospital() {
        try {
            Skill[] slots = ((InventoryPanel2)container).slots;
            for(int i = 0; i < slots.length; i++) {
                if(slots[i] == null ||
                !slots[i].equals(item)) {
                    continue;
                }
                LocalPlayer.getInstance().inventory[item.slotIndex] = item;
                slots[i] = null;
                break;
            }

        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * Take-out (124) for TradeScreen: puts the held item back at its own inventory index and
     * empties the hold.
     */
    public void clearGuildSlot() {
        TradeScreen trader = (TradeScreen)container;
        LocalPlayer.getInstance().inventory[trader.heldItem.slotIndex] = trader.heldItem;
        trader.heldItem = null;
    }

    /**
     * Take-out (146) for InventoryPanel3: equipped slots return through the item's group, bag
     * slots to the inventory. Each pass clears only its first equal entry.
     */
    public void storeInHospital() {
        InventoryPanel3 stable = (InventoryPanel3)container;
        Skill[] slots = stable.equippedSlots;
        for(int i = 0; i < slots.length; i++) {
            if(slots[i] == null || !slots[i].equals(item)) {
                continue;
            }
            LocalPlayer.getInstance().getItemArray(item.slotGroup)[item.slotIndex] = item;
            slots[i] = null;
            break;
        }

        slots = stable.bagSlots;
        for(int i = 0; i < slots.length; i++) {
            if(slots[i] == null || !slots[i].equals(item)) {
                continue;
            }
            LocalPlayer.getInstance().inventory[item.slotIndex] = item;
            slots[i] = null;
            break;
        }

    }

    /**
     * Smithy take-out (154): clears the first equal main slot and restores the item by its group.
     */
    public void storeInFarm2() {
        Skill[] slots = ((SmithyScreen)container).mainSlots;
        for(int i = 0; i < slots.length; i++) {
            if(slots[i] == null || !slots[i].equals(item)) {
                continue;
            }
            LocalPlayer.getInstance().getItemArray(item.slotGroup)[item.slotIndex] = item;
            slots[i] = null;
            break;
        }

    }

    /**
     * TradePanel take-out (148): clears the first equal item slot and restores the item by its
     * group.
     */
    public void releaseFromFarm2() {
        Skill[] slots = ((TradePanel)container).itemSlots;
        for(int i = 0; i < slots.length; i++) {
            if(slots[i] == null || !slots[i].equals(item)) {
                continue;
            }
            LocalPlayer.getInstance().getItemArray(item.slotGroup)[item.slotIndex] = item;
            slots[i] = null;
            break;
        }

    }

    /**
     * Tower take-out (158): checks the main slots first, then the extra slots, one entry each.
     */
    public void storeInTower() {
        TowerScreen tower = (TowerScreen)container;
        Skill[] slots = tower.mainSlots;
        for(int i = 0; i < slots.length; i++) {
            if(slots[i] == null || !slots[i].equals(item)) {
                continue;
            }
            LocalPlayer.getInstance().getItemArray(item.slotGroup)[item.slotIndex] = item;
            slots[i] = null;
            break;
        }

        slots = tower.extraSlots;
        for(int i = 0; i < slots.length; i++) {
            if(slots[i] == null || !slots[i].equals(item)) {
                continue;
            }
            LocalPlayer.getInstance().inventory[item.slotIndex] = item;
            slots[i] = null;
            break;
        }

    }

    /**
     * ForgeDialog take-out (144): team slots return by group, inventory slots to the plain
     * inventory.
     */
    public void storeInDepot() {
        ForgeDialog depot = (ForgeDialog)container;
        Skill[] slots = depot.team;

        for(int i = 0; i < slots.length; i++) {
            if(slots[i] == null || !slots[i].equals(item)) {
                continue;
            }

            LocalPlayer.getInstance().getItemArray(item.slotGroup)[item.slotIndex] = item;
            slots[i] = null;
            break;
        }

        slots = depot.inventory;

        for(int i = 0; i < slots.length; i++) {
            if(slots[i] == null || !slots[i].equals(item)) {
                continue;
            }

            LocalPlayer.getInstance().inventory[item.slotIndex] = item;
            slots[i] = null;
            break;
        }

    }

    /**
     * Arsenal take-out (162): same two passes over the main and extra slots.
     */
    public void storeInArsenal() {
        ArsenalScreen arsenal = (ArsenalScreen)container;
        Skill[] slots = arsenal.mainSlots;
        for(int i = 0; i < slots.length; i++) {
            if(slots[i] == null || !slots[i].equals(item)) {
                continue;
            }
            LocalPlayer.getInstance().getItemArray(item.slotGroup)[item.slotIndex] = item;
            slots[i] = null;
            break;
        }

        slots = arsenal.extraSlots;
        for(int i = 0; i < slots.length; i++) {
            if(slots[i] == null || !slots[i].equals(item)) {
                continue;
            }
            LocalPlayer.getInstance().inventory[item.slotIndex] = item;
            slots[i] = null;
            break;
        }

    }

    /**
     * Harbour take-out (160): same two passes over the main and extra slots.
     */
    public void storeInHarbour3() {
        HarbourScreen harbour = (HarbourScreen)container;
        Skill[] slots = harbour.mainSlots;
        for(int i = 0; i < slots.length; i++) {
            if(slots[i] == null || !slots[i].equals(item)) {
                continue;
            }
            LocalPlayer.getInstance().getItemArray(item.slotGroup)[item.slotIndex] = item;
            slots[i] = null;
            break;
        }

        slots = harbour.extraSlots;
        for(int i = 0; i < slots.length; i++) {
            if(slots[i] == null || !slots[i].equals(item)) {
                continue;
            }
            LocalPlayer.getInstance().inventory[item.slotIndex] = item;
            slots[i] = null;
            break;
        }

    }

    /**
     * Tavern take-out (139): only the extra slots are searched.
     */
    public void storeInGateSlot() {
        Skill[] slots = ((TavernScreen)container).extraSlots;

        for(int i = 0; i < slots.length; i++) {
            if(slots[i] == null || !slots[i].equals(item)) {
                continue;
            }
            LocalPlayer.getInstance().getItemArray(item.slotGroup)[item.slotIndex] = item;
            slots[i] = null;
            break;
        }
    }

    /**
     * Button 152 passes the item to the market's addItem without moving it out of the player's
     * arrays.
     */
    public void sellToMarket() {
        ((MarketScreen)container).addItem(item);
    }

    /**
     * Message 98 carries the pending action's id as a long. It is used only after the cancel
     * confirmation, so source is set whenever it runs.
     */
    public void sendRecruit() {
        try {
            Message packet = new Message((byte)98);
            packet.writeLong(source.id);
            packet.sendIfConnected();
        }
        catch(Exception e) {
            Util.report();
        }
    }

    public void sendPlaceHouse() {
        try {
            // Button 137 assigns this item's id through selectShortcut; failures are reported.
            GameScreen2.getInstance().selectShortcut(item.itemId);
        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * Sends the item's position in the order list as a short. If the item is not in the list,
     * Vector.indexOf gives -1 and that value is sent. Exceptions are dropped silently.
     */
    public void orderExchange() {
        try {
            OrderScreen orders = (OrderScreen)container;
            Message packet = Message.createCode123((byte)-90);
            packet.writeShort(orders.orders.indexOf(item));
            packet.sendIfConnected();
        }
        catch(Exception e) { }
    }

    /**
     * Button 149 opens a QuantityDialog for the item on the screen's stage.
     */
    public void addToForge2() {
        Stage stage = ((TradeScreen2)container).screen;
        stage.addChild(new QuantityDialog(stage, item));
    }

    public void setup(int x, int y, int anchor, WidgetGroup group, Skill target)
    {
        // A null target leaves every field unset. The caller must not show such a menu.
        if(target == null)
            return;
        try {
            container = group;
            // The container is stored twice: as container for the handlers and as owner for the
            // base class.
            owner = group;
            item = target;
            setPosition(x, y);
            // The size is set before any button is made, so width-51 and height-26 below use 250
            // by 142.
            setSize(250, 142);
            Vector actions = new Vector();

            // The close button, event 100, is always entry 0. The layout loop below skips it.
            Button2 button = new Button2(0, 3, 0, 0, "", group, 100, 52);
            actions.add(button);
            // TradeScreen2 actions are added only when the screen's status equals its place.
            if(group instanceof TradeScreen2) {
                TradeScreen2 screen = (TradeScreen2)group;
                if(screen.getStatus() == screen.getPlace()) {
                    addActions(actions, group, screen);
                }
            }
            // This check does not depend on the TradeScreen2 check above, so a panel that matches
            // both gets buttons from both. The else-if chain that follows is tested in order, and
            // only the first matching class adds buttons.
            if(group instanceof ItemGridPanel) {
                ItemGridPanel shop = (ItemGridPanel)group;
                // Status 0 offers buy (101). Any other status offers toggle (103), but only in
                // mode 0.
                if(shop.getStatus() == 0) {
                    button = new Button2(width - 51, height - 26, 0, 0, UiStrings.buyLabel, group, 101, 15);
                    actions.add(button);
                } else
                if(shop.getMode() == 0) {
                    button = new Button2(width - 51, height - 26, 0, 0, UiStrings.toggleLabel, group, 103, 15);
                    actions.add(button);
                }
            } else
            if(group instanceof CardScreen) {
                button = new Button2(width - 51, height - 26, 0, 0, UiStrings.buyLabel, group, 101, 15);
                actions.add(button);
            } else
            if(group instanceof BattleScreen) {
                BattleScreen battle = (BattleScreen)group;
                // In battle phase 0, tab 0 gives special-list items the sell-labelled button 105,
                // and tab 1 gives any item button 128. Other phases add nothing.
                if(battle.getPhase() == 0) {
                    if(battle.getTabIndex() == 0 && target.isInSpecialList()) {
                        button = new Button2(width - 51, height - 26, 100, 0, UiStrings.sellLabel, group, 105, 15);
                        actions.add(button);
                    } else
                    if(battle.getTabIndex() == 1) {
                        button = new Button2(width - 51, height - 26, 100, 0, UiStrings.sellLabel, group, 128, 15);
                        actions.add(button);
                    }
                }
            } else if(group instanceof BuildingScreen) {
                BuildingScreen building = (BuildingScreen)group;
                // mode2 0 offers take out (107). Otherwise mode 0 offers the sell-labelled button
                // 106.
                if(building.getMode2() == 0) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 107, 15);
                    actions.add(button);
                } else
                if(building.getMode() == 0) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.sellLabel, group, 106, 15);
                    actions.add(button);
                }
            } else if(group instanceof FurnaceScreen) {
                FurnaceScreen forge = (FurnaceScreen)group;
                // Only tab 0 adds buttons: take out (126) when state is 0 and mode is 1, store
                // (125) for unlocked items when state is non-zero and mode is 0.
                if(forge.getTab() == 0) {
                    if(forge.getState() == 0) {
                        if(forge.mode == 1) {
                            button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 126, 15);
                            actions.add(button);
                        }
                    } else
                    if(forge.getMode() == 0 && !target.locked) {
                        button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 125, 15);
                        actions.add(button);
                    }
                }
            } else if(group instanceof WarehouseScreen) {
                WarehouseScreen warehouse = (WarehouseScreen)group;
                // From here the storage panels share a pattern. Status 0 is the take-out view,
                // possibly limited to certain sub-modes. Any other status offers store in mode 0
                // when the item passes that panel's own check.
                if(warehouse.getStatus() == 0) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 111, 15);
                    actions.add(button);
                } else
                if(warehouse.getMode() == 0 && target.isPaused()) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 110, 15);
                    actions.add(button);
                }
            } else if(group instanceof ForgeScreen) {
                ForgeScreen guard = (ForgeScreen)group;
                if(guard.getStatus() == 0) {
                    if(guard.mode3 == 1 || guard.mode3 == 3 || guard.mode3 == 4) {
                        button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 113, 15);
                        actions.add(button);
                    }
                } else
                if(guard.getMode() == 0 && target.isReady()) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 112, 15);
                    actions.add(button);
                }
            } else if(group instanceof BankPanel2) {
                BankPanel2 camp = (BankPanel2)group;
                if(camp.getStatus() == 0) {
                    if(camp.mode6 == 1) {
                        button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 115, 15);
                        actions.add(button);
                    }
                } else
                if(camp.getMode() == 0 && target.isUpgradedBasic()) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 114, 15);
                    actions.add(button);
                }
            } else if(group instanceof TradePanel) {
                TradePanel farm = (TradePanel)group;
                if(farm.getStatus() == 0) {
                    if(farm.selectionMode == 1) {
                        button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 148, 15);
                        actions.add(button);
                    }
                } else
                if(farm.getMode() == 0 && target.hasEffect8()) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 147, 15);
                    actions.add(button);
                }
            } else if(group instanceof FusionScreen) {
                FusionScreen merge = (FusionScreen)group;
                if(merge.getStatus() == 0) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 117, 15);
                    actions.add(button);
                } else
                if(merge.getMode() == 0 && target.isCommon()) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 116, 15);
                    actions.add(button);
                }
            } else if(group instanceof BankPanel) {
                BankPanel cart = (BankPanel)group;
                if(cart.getStatus() == 0) {
                    if(cart.mode4 == 1 || cart.mode4 == 2) {
                        button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 119, 15);
                        actions.add(button);
                    }
                } else
                if(cart.getMode() == 0 && target.isTypeThirteen()) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 118, 15);
                    actions.add(button);
                }
            } else if(group instanceof InventoryPanel3) {
                InventoryPanel3 stable = (InventoryPanel3)group;
                if(stable.getStatus() == 0) {
                    if(stable.activeTab == 1 || stable.activeTab == 3) {
                        button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 146, 15);
                        actions.add(button);
                    }
                } else
                if(stable.getMode() == 0 && target.isUpgradedEvolve()) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 145, 15);
                    actions.add(button);
                }
            } else if(group instanceof ForgeDialog) {
                ForgeDialog depot = (ForgeDialog)group;
                if(depot.getStatus() == 0) {
                    if(depot.phase == 1 || depot.phase == 2) {
                        button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 144, 15);
                        actions.add(button);
                    }
                } else
                if(depot.getMode() == 0 && target.isUpgradedEvolveAlt()) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 143, 15);
                    actions.add(button);
                }
            } else if(group instanceof TowerScreen) {
                TowerScreen tower = (TowerScreen)group;
                if(tower.getStatus() == 0) {
                    if(tower.mode == 1 || tower.mode == 2) {
                        button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 158, 15);
                        actions.add(button);
                    }
                } else
                if(tower.getMode() == 0 && target.isTypeC2()) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 157, 15);
                    actions.add(button);
                }
            } else if(group instanceof HarbourScreen) {
                HarbourScreen harbour = (HarbourScreen)group;
                if(harbour.getStatus() == 0) {
                    if(harbour.mode == 1 || harbour.mode == 2) {
                        button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 160, 15);
                        actions.add(button);
                    }
                } else
                if(harbour.getMode() == 0 && target.isTypeC3()) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 159, 15);
                    actions.add(button);
                }
            } else if(group instanceof ArsenalScreen) {
                ArsenalScreen arsenal = (ArsenalScreen)group;
                if(arsenal.getStatus() == 0) {
                    if(arsenal.mode == 1 || arsenal.mode == 2) {
                        button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 162, 15);
                        actions.add(button);
                    }
                } else
                if(arsenal.getMode() == 0 && target.isTypeD2()) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 161, 15);
                    actions.add(button);
                }
            } else if(group instanceof VillageScreen) {
                VillageScreen village = (VillageScreen)group;
                if(village.getStatus() == 0) {
                    if(village.actionMode == 1 || village.actionMode == 2) {
                        button = new Button2(width - 51, height - 26, 100, 0, UiStrings.buyLabel, group, 122, 15);
                        actions.add(button);
                        if(village.getTab() == 1) {
                            button = new Button2(width - 51, height - 26, 100, 0, UiStrings.lockLabel, group, 132, 15);
                            actions.add(button);
                        }
                    } else
                    if(village.actionMode == 3) {
                        button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 121, 15);
                        actions.add(button);
                    }
                } else
                if(village.getMode() == 0 && !target.locked && target.timeMillis == -1L) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 120, 15);
                    actions.add(button);
                }
            } else if(group instanceof TradeScreen) {
                TradeScreen trader = (TradeScreen)group;
                // The trader's take-out view is status 1, not 0. Store needs the status to equal
                // the place, mode 0 and an unlocked item.
                if(trader.getStatus() == 1) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 124, 15);
                    actions.add(button);
                } else
                if(trader.getStatus() == trader.getPlace() && trader.getMode() == 0 && !target.locked) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 123, 15);
                    actions.add(button);
                }
            } else if(group instanceof InventoryPanel2) {
                InventoryPanel2 hospital = (InventoryPanel2)group;
                if(hospital.getStatus() == 0) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 130, 15);
                    actions.add(button);
                } else
                if(hospital.getMode() == 0) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 129, 15);
                    actions.add(button);
                }
            } else if(group instanceof StorageWindow) {
                StorageWindow wall = (StorageWindow)group;
                if(wall.getStatus() == 0) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 156, 15);
                    actions.add(button);
                } else
                if(wall.getMode() == 0) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 155, 15);
                    actions.add(button);
                }
            } else if(group instanceof InventoryPanel4) {
                InventoryPanel4 castle = (InventoryPanel4)group;
                if(castle.getStatus() == 0) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 136, 15);
                    actions.add(button);
                } else
                if(castle.panelType == 78 && castle.getMode() == 0 && target.computeScore() > 0) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 135, 15);
                    actions.add(button);
                } else
                if(((castle.panelType == 61) || (castle.panelType == 69)) && castle.getMode() == 0 && target.hasEffect159() ||
                ((castle.panelType == 60) || (castle.panelType == 68)) && castle.getMode() == 0 && target.hasEffect165() ||
                ((castle.panelType == 62) || (castle.panelType == 71)) && castle.getMode() == 0 && target.hasEffect163() ||
                ((castle.panelType == 63) || (castle.panelType == 70)) && castle.getMode() == 0 && target.hasEffect164()) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 135, 15);
                    actions.add(button);
                }
            } else if(group instanceof ExchangeScreen) {
                ExchangeScreen exchange = (ExchangeScreen)group;
                if(exchange.getStatus() == 0) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 142, 15);
                    actions.add(button);
                } else
                if(exchange.getMode() == 0 && target.itemId == 310) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 141, 15);
                    actions.add(button);
                }
            } else if(group instanceof GateScreen) {
                GateScreen gate = (GateScreen)group;
                if(gate.getStatus() == 0) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 164, 15);
                    actions.add(button);
                } else
                if(gate.getMode() == 0 && target.hasSpecialEffect()) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 163, 15);
                    actions.add(button);
                }
            } else if(group instanceof TavernScreen) {
                TavernScreen tavern = (TavernScreen)group;
                if(tavern.getStatus() == 0) {
                    if(tavern.mode == 1) {
                        button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 139, 15);
                        actions.add(button);
                    }
                } else
                if(tavern.getMode() == 0 && target.isTypeOne2()) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 138, 15);
                    actions.add(button);
                }
            } else if(group instanceof MarketScreen) {
                MarketScreen market = (MarketScreen)group;
                if(market.getStatus() == 0) {
                    // Market mode 0 in the take-out view offers both take out (151) and show
                    // (152).
                    if(market.mode == 0) {
                        button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 151, 15);
                        actions.add(button);
                        button = new Button2(width - 51, height - 26, 100, 0, UiStrings.showLabel, group, 152, 15);
                        actions.add(button);
                    }
                } else
                if(market.getMode() == 0 && target.isNotLocked()) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 150, 15);
                    actions.add(button);
                }
            } else if(group instanceof SmithyScreen) {
                SmithyScreen smithy = (SmithyScreen)group;
                if(smithy.getStatus() == 0) {
                    if(smithy.mode == 1) {
                        button = new Button2(width - 51, height - 26, 100, 0, UiStrings.takeOutLabel, group, 154, 15);
                        actions.add(button);
                    }
                } else
                if(smithy.getMode() == 0 && target.isCommonEquip()) {
                    button = new Button2(width - 51, height - 26, 100, 0, UiStrings.storeLabel, group, 153, 15);
                    actions.add(button);
                }
            } else if((group instanceof OrderScreen) && ((OrderScreen)group).mode == 5) {
                button = new Button2(width - 51, height - 26, 100, 0, UiStrings.orderLabel, group, 140, 15);
                actions.add(button);
            }

            if(source != null) {
                button = new Button2(width - 51, height - 26, 100, 0, UiStrings.buyLabel, group, 134, 15);
                actions.add(button);
            }

            // More than six actions loses the hotkey button. For example, seven collected actions
            // shrink to six, the most that fit the bottom row.
            if(actions.size() > 6 && extraButton != null) {
                actions.remove(extraButton);
            }

            // Buttons are copied out of the Vector in the order they were added.
            buttons = new Button2[actions.size()];
            for(int i = 0; i < actions.size(); i++) {
                buttons[i] = (Button2)actions.elementAt(i);
                // Entry 0 keeps its own spot and size and is placed after the loop.
                if(i < 1)
                    continue;
                // Button i is 42 by 22 at x = width-3-47i. With width 250, button 1 sits at 200
                // and button 2 at 153, both 26 above the bottom edge.
                buttons[i].setSize(42, 22);
                buttons[i].setPosition(width - 3 - i * 47, height - 26);
            }

            // PurchaseScreen menus, and menus with only the close button for items outside the
            // special list, shrink to 220 by 120. This runs after the action buttons are placed,
            // and only the close button is placed afterwards.
            if((group instanceof PurchaseScreen) ||
            buttons.length <= 1 && !target.isInSpecialList()) {
                setSize(220, 120);
            }

            // The close button goes 17 from the right edge, using the final width.
            buttons[0].setPosition(width - 17, 3);
            // Markers are made after every button has its final place, so their hit areas match
            // what paint draws.
            frames = createMarkers(buttons);
            if(target.isInSpecialList() || target.level > 0) {
                // blank row that leaves room for the enhancement pips
                lines.addElement(new Tag("", -1, -16777216));
            }
            // Any non-negative timeMillis adds an expiry row. A browsing ItemGridPanel (status 0)
            // and the listed detail screens show getFormatted; every other container shows
            // getTimeText.
            if(target.timeMillis >= 0L) {
                if(group instanceof ItemGridPanel) {
                    if(((TradeScreen2)group).getStatus() == 0) {
                        lines.addElement(new Tag(UiStrings.expiredDateLabel2 + target.getFormatted(), -2560, -16777216));
                    } else {
                        lines.addElement(new Tag(UiStrings.expiredDateLabel2 + target.getTimeText(), -2560, -16777216));
                    }
                } else if((group instanceof PurchaseScreen) || (group instanceof CardScreen) || (group instanceof EquipScreen) || (group instanceof FarmSlot) || (group instanceof MineTile) || (group instanceof ItemListScreen) || (group instanceof RecordsPanel) || (group instanceof GateTile)) {
                    lines.addElement(new Tag(UiStrings.expiredDateLabel2 + target.getFormatted(), -2560, -16777216));
                } else if(group instanceof OrderScreen) {
                    lines.addElement(new Tag(UiStrings.expiredDateLabel2 + target.getTimeText(), -2560, -16777216));
                } else {
                    lines.addElement(new Tag(UiStrings.expiredDateLabel2 + target.getTimeText(), -2560, -16777216));
                }
            }
            // A positive slot that differs from the player's stance adds a row naming the quest
            // record at that slot, in the colour used for error messages.
            if(target.template().slot > 0 && target.template().slot != LocalPlayer.getInstance().stance) {
                lines.addElement(new Tag(UiStrings.classPrefix2 + GameCore.getInstance().questRecords[target.template().slot].name, -65536, -16777216));
            }
            // The level row uses the error colour while the player's level is below the template's
            // defense value, and -1 once it is reached.
            if(target.template().defense > 0) {
                if(LocalPlayer.getInstance().getExperienceLevel() < target.template().defense) {
                    lines.addElement(new Tag(UiStrings.requiredLevelLabel2 + (int)target.template().defense, -65536, -16777216));
                } else {
                    lines.addElement(new Tag(UiStrings.requiredLevelLabel2 + (int)target.template().defense, -1, -16777216));
                }
            }
            // Bonus rows appear only in purchase and shop views. Shop kinds 32 to 35 use their own
            // names. Any other kind maps categories 0 to 9 to allEquipmentSlots at the same index,
            // for example category 4 to entry 4, and anything else to an empty name.
            if(target.extra > 0) {
                if(group instanceof PurchaseScreen) {
                    PurchaseScreen purchase = (PurchaseScreen)group;
                    String s;
                    if(purchase.variant == 32) {
                        s = UiStrings.shopKind32Name;
                    } else if(purchase.variant == 34) {
                        s = UiStrings.shopKind34Name;
                    } else if(purchase.variant == 33) {
                        s = UiStrings.shopKind33Name;
                    } else if(purchase.variant == 35) {
                        s = UiStrings.shopKind35Name;
                    } else {
                        switch(target.template().category) {
                            case 0:
                                s = UiStrings.allEquipmentSlots[0];
                                break;

                            case 1:
                                s = UiStrings.allEquipmentSlots[1];
                                break;

                            case 2:
                                s = UiStrings.allEquipmentSlots[2];
                                break;

                            case 3:
                                s = UiStrings.allEquipmentSlots[3];
                                break;

                            case 4:
                                s = UiStrings.allEquipmentSlots[4];
                                break;

                            case 5:
                                s = UiStrings.allEquipmentSlots[5];
                                break;

                            case 6:
                                s = UiStrings.allEquipmentSlots[6];
                                break;

                            case 7:
                                s = UiStrings.allEquipmentSlots[7];
                                break;

                            case 8:
                                s = UiStrings.allEquipmentSlots[8];
                                break;

                            case 9:
                                s = UiStrings.allEquipmentSlots[9];
                                break;

                            default:
                                s = "";
                                break;
                        }
                    }
                    lines.addElement(new Tag(UiStrings.bonusPrefix + s + ": " + Util.formatNumber(target.extra), -16711681, -16777216));
                } else if(group instanceof ItemGridPanel) {
                    ItemGridPanel shop = (ItemGridPanel)group;
                    String s;
                    if(shop.category == 32) {
                        s = UiStrings.shopKind32Name;
                    } else if(shop.category == 34) {
                        s = UiStrings.shopKind34Name;
                    } else if(shop.category == 33) {
                        s = UiStrings.shopKind33Name;
                    } else if(shop.category == 35) {
                        s = UiStrings.shopKind35Name;
                    } else {
                        switch(target.template().category) {
                            case 0:
                                s = UiStrings.allEquipmentSlots[0];
                                break;

                            case 1:
                                s = UiStrings.allEquipmentSlots[1];
                                break;

                            case 2:
                                s = UiStrings.allEquipmentSlots[2];
                                break;

                            case 3:
                                s = UiStrings.allEquipmentSlots[3];
                                break;

                            case 4:
                                s = UiStrings.allEquipmentSlots[4];
                                break;

                            case 5:
                                s = UiStrings.allEquipmentSlots[5];
                                break;

                            case 6:
                                s = UiStrings.allEquipmentSlots[6];
                                break;

                            case 7:
                                s = UiStrings.allEquipmentSlots[7];
                                break;

                            case 8:
                                s = UiStrings.allEquipmentSlots[8];
                                break;

                            case 9:
                                s = UiStrings.allEquipmentSlots[9];
                                break;

                            default:
                                s = "";
                                break;
                        }
                    }
                    lines.addElement(new Tag(UiStrings.bonusPrefix + s + ": " + Util.formatNumber(target.extra), -16711681, -16777216));
                }
            }
            // The wealth row compares sessionId with the template price in the same way as the
            // level row.
            if(target.template().price > 0) {
                if(LocalPlayer.getInstance().sessionId < target.template().price) {
                    lines.addElement(new Tag(UiStrings.requiredWealthLabel2 + target.template().price, -65536, -16777216));
                } else {
                    lines.addElement(new Tag(UiStrings.requiredWealthLabel2 + target.template().price, -1, -16777216));
                }
            }
            // Tier 2 never adds a row. Tier 0 or 1 adds the gender name at that index when it
            // differs from walkMode.
            if(target.template().tier < 2 && target.template().tier != LocalPlayer.getInstance().walkMode) {
                lines.addElement(new Tag(UiStrings.requiredGenderLabel2 + UiStrings.genderNames[target.template().tier], -65536, -16777216));
            }
            // Team values 1 to 5 choose the rarity tag shown before the item name. Any other value
            // adds no rarity row.
            switch(target.team) {
                case 1:
                    lines.addElement(new Tag(UiStrings.rarityPrefix + CommonUtils.rarityTagCommon() + target.getName(), -1, -16777216));
                    break;

                case 2:
                    lines.addElement(new Tag(UiStrings.rarityPrefix + CommonUtils.rarityTagUncommon() + target.getName(), -1, -16777216));
                    break;

                case 3:
                    lines.addElement(new Tag(UiStrings.rarityPrefix + CommonUtils.rarityTagRare() + target.getName(), -1, -16777216));
                    break;

                case 4:
                    lines.addElement(new Tag(UiStrings.rarityPrefix + CommonUtils.rarityTagEpic() + target.getName(), -1, -16777216));
                    break;

                case 5:
                    lines.addElement(new Tag(UiStrings.rarityPrefix + CommonUtils.rarityTagLegendary() + target.getName(), -1, -16777216));
                    break;
            }
            // Exactly one of the locked or not-locked rows is always added.
            if(target.locked) {
                lines.addElement(new Tag(UiStrings.lockedLabel2, -1, -16777216));
            } else {
                lines.addElement(new Tag(UiStrings.notLockedLabel2, -1, -16777216));
            }
            // computeScore is called again for the value. The first matching effect check, in the
            // order 165, 159, 163, 164, adds that stat record's name after the separator.
            if(target.computeScore() > 0) {
                String s1 = Util.format(UiStrings.scoreFormat, Util.formatNumber(target.computeScore()));
                if(target.hasEffect165()) {
                    s1 += UiStrings.scoreSeparator + GameCore.getInstance().statRecords[353].name;
                } else if(target.hasEffect159()) {
                    s1 += UiStrings.scoreSeparator + GameCore.getInstance().statRecords[565].name;
                } else if(target.hasEffect163()) {
                    s1 += UiStrings.scoreSeparator + GameCore.getInstance().statRecords[563].name;
                } else if(target.hasEffect164()) {
                    s1 += UiStrings.scoreSeparator + GameCore.getInstance().statRecords[567].name;
                }
                lines.addElement(new Tag(s1 + UiStrings.scoreSuffix, -4675551, -16777216));
            }
            if(target.template().stackable) {
                lines.addElement(new Tag(UiStrings.canBeStackedLabel, -1, -16777216));
            }
            // Only one price row is shown. The pending action's amount comes first, then a
            // positive bonus value, otherwise the selling price from formatCount.
            if(source != null) {
                lines.addElement(new Tag(UiStrings.buyingPriceLabel + Util.formatNumber(source.amount), -2560, -16777216));
            } else if(target.getBonusValue() > 0) {
                lines.addElement(new Tag(UiStrings.buyingPriceLabel + Util.formatValue(target.describeBonus()), -1, -16777216));
            } else {
                lines.addElement(new Tag(UiStrings.sellingPriceLabel2 + Util.formatValue(target.formatCount()), -1, -16777216));
            }
            // An empty description or category 10 adds no text. Category 34 wraps namePrefix and
            // the name instead of the description. Text wraps to width-30, which is the width at
            // this point.
            if(target.template().description.length() > 0 && target.template().category != 10) {
                String[] s2;
                if(target.template().category == 34) {
                    s2 = Slot.getLineArray(Slot.slotB, UiStrings.namePrefix + " " + target.template().name, width - 30);
                } else {
                    s2 = Slot.getLineArray(Slot.slotB, target.template().description, width - 30);
                }
                for(int i = 0; i < s2.length; i++) {
                    lines.addElement(new Tag(s2[i], -1, -16777216));
                }

            }
            // parseEffects may return null, and in that case no effect rows are added.
            Trait[] effects = target.parseEffects();
            if(effects != null) {
                // l counts the group 2 effects matching the battle tab and state. It stays 0
                // outside battle phase 0.
                int l = 0;
                if(container instanceof BattleScreen) {
                    BattleScreen battle = (BattleScreen)container;
                    if(battle.getPhase() == 0) {
                        l = target.countMatches(battle.getTabIndex(), battle.state);
                    }
                }

                boolean f1 = false;
                boolean f2 = false;
                for(int i = 0; i < effects.length; i++) {
                    // Groups 3 to 7 and 10 share one header, added before the first of them.
                    // Category 11 uses the special title, every other category the enhance title.
                    if(effects[i].getDef().group >= 3 && effects[i].getDef().group <= 7 || effects[i].getDef().group == 10) {
                        if(!f1) {
                            if(target.template().category == 11) {
                                lines.addElement(new Tag(UiStrings.specialBonusTitle, -1, -11184811));
                            } else {
                                lines.addElement(new Tag(UiStrings.enhanceBonusTitle, -1, -11184811));
                            }
                            f1 = true;
                        }
                        // unlocked by the enhancement level
                        if((effects[i].getDef().group == 3 && target.level >= 4) || (effects[i].getDef().group == 4 && target.level >= 8) || (effects[i].getDef().group == 5 && target.level >= 12) || (effects[i].getDef().group == 6 && target.level >= 14) || (effects[i].getDef().group == 7 && target.level >= 16) || (effects[i].getDef().group == 10 && target.level >= 17)) {
                            lines.addElement(new Tag(effects[i].describe(), -2560, -16777216));
                        } else {
                            lines.addElement(new Tag(effects[i].describe(), -7631732, -16777216));
                        }
                    } else if(effects[i].getDef().group == 2) {
                        // Group 2 gets one rarity header built by describeBonus. Then the first l
                        // of these effects use the matched colour and the rest the dim colour. For
                        // example, l = 2 with three such effects tints the first two.
                        if(!f2) {
                            lines.addElement(new Tag(UiStrings.rarityBonusPrefix + describeBonus(target.template().category, target.team), -1, -11184811));
                            f2 = true;
                        }
                        if(l > 0) {
                            lines.addElement(new Tag(effects[i].describe(), -7812062, -16777216));
                            l--;
                        } else {
                            lines.addElement(new Tag(effects[i].describe(), -7631732, -16777216));
                        }
                    } else if(effects[i].getDef().group == 8) {
                        // Group 8 adds a requirement header naming statRecords at the effect's
                        // code and its level, then the effect text.
                        lines.addElement(new Tag(UiStrings.requiredValueLabel2 + " " + GameCore.getInstance().statRecords[effects[i].toCode()].name + " " + UiStrings.levelWord + " " + effects[i].getExtra(), -1, -11184811));
                        lines.addElement(new Tag(effects[i].describe(), -2560, -16777216));
                    } else if(effects[i].getDef().group == 14) {
                        lines.addElement(new Tag(effects[i].describe(), -16742145, -16777216));
                    } else if(effects[i].getDef().id >= 53 && effects[i].getDef().id <= 62) {
                        lines.addElement(new Tag(effects[i].describeShort(), -10831436, -16777216));
                    } else if(effects[i].getDef().id == 128) {
                        lines.addElement(new Tag(effects[i].describeShort(), -2560, -16777216));
                    } else if(effects[i].getType() == 105) {
                        lines.addElement(new Tag(UiStrings.linkedItemPrefix + CommonUtils.linkedItemTag() + GameCore.getInstance().itemRecords[effects[i].values[1]].name, -1, -16777216));
                        lines.addElement(new Tag(UiStrings.linkedItemNote, -1, -16777216));
                    } else if(effects[i].getType() == 148) {
                        // Types 148, 159, 163, 164 and 165 each have their own text colour. Any
                        // other effect falls to the default colour.
                        lines.addElement(new Tag(effects[i].describe(), -3407617, -16777216));
                    } else if(effects[i].getType() == 159) {
                        lines.addElement(new Tag(effects[i].describe(), -196483, -16777216));
                    } else if(effects[i].getType() == 163) {
                        lines.addElement(new Tag(effects[i].describe(), -48128, -16777216));
                    } else if(effects[i].getType() == 164) {
                        lines.addElement(new Tag(effects[i].describe(), -4588032, -16777216));
                    } else if(effects[i].getType() == 165) {
                        lines.addElement(new Tag(effects[i].describe(), -16712186, -16777216));
                    } else {
                        lines.addElement(new Tag(effects[i].describe(), -10831436, -16777216));
                    }
                }

            }
            if(target.template().category == 99 && target.effectList != null && target.effectList.length() > 0) {
                // two blank rows reserve space for the image drawn in draw()
                lines.addElement(new Tag("", -10831436, -16777216));
                lines.addElement(new Tag("", -10831436, -16777216));
            }
            // The frame is rebuilt with the final row count plus one, replacing any frame built
            // before.
            frame = new ScrollBar((byte)1, 4, 4, width - 25, 105, 15, lines.size() + 1);
        }
        catch(Exception e) {
            Util.report();
        }
    }

    @Override
    public void paint(CanvasPainter g) {
        // The translation is read before any drawing so drawFrame and drawAll can be given the
        // popup's origin.
        int i = g.getTranslateX();
        int j = g.getTranslateY();
        drawBorderSimple(g, 0, 0, width, height, -11, 55, 56);
        // Everything drawn between beginClip and drawExtras is clipped to the frame.
        beginClip(g, frame);
        if(source != null) {
            // A pending action's owner slot is drawn 58 from the right at the top.
            UiFactory.drawSlot(g, width - 58, 3, source.owner, false);
        }
        // Categories 11, 12 and 13 show the bare name. Other leveled items append " (+" and the
        // level.
        if(item.level > 0) {
            String title = item.template().category == 11 || item.template().category == 12 || item.template().category == 13
                    ? item.template().name
                    : item.template().name + " (+" + item.level;
            int level = item.level;
            // Level bands pick the glow. 18 and up, and 17, each get their own third colour. 15 to
            // 16 and 12 to 14 use slotE with widths 2 and 3, 8 to 11 use slotC with width 3, and
            // lower levels get plain text in the level colour.
            if(level >= 18) {
                Slot.drawGlowText(Slot.slotE, g, title, 5, 7, 0, levelColor(level), -1, -4390367, 2);
            } else if(level == 17) {
                Slot.drawGlowText(Slot.slotE, g, title, 5, 7, 0, levelColor(level), -1, -14015310, 2);
            } else if(level >= 15) {
                Slot.drawGlowText(Slot.slotE, g, title, 5, 7, 0, levelColor(level), -1, 0, 2);
            } else if(level >= 12) {
                Slot.drawGlowText(Slot.slotE, g, title, 5, 7, 0, levelColor(level), -1, 0, 3);
            } else if(level >= 8) {
                Slot.drawGlowText(Slot.slotC, g, title, 5, 7, 0, levelColor(level), -1, 0, 3);
            } else {
                Slot.drawText(Slot.slotC, g, title, 5, 7, 0, levelColor(level), 0);
            }
        } else {
            // An unleveled item draws its name with the same -1 colour as the plain rows.
            Slot.drawText(Slot.slotC, g, item.template().name, 5, 7, 0, -1, -16777216);
        }
        if(item.isInSpecialList() || item.level > 0) {
            // Levels 17 and up draw level-8 pips, and every other case draws 8. Each pip is 20
            // apart from x 15, so level 18 puts ten pips at 15 to 195.
            int i1 = item.level >= 17 ? item.level - 8 : 8;
            for(int j1 = 0; j1 < i1; j1++) {
                int x = j1 * 20 + 15;
                // empty pip behind every position
                Cache.drawIcon(g, 420, 0, x, 22, 3);
                if(item.level >= 18) {
                    // Levels 17 and 18 and up animate the untinted pips: 18 and up cycle five icon
                    // ids from 545 every 3 counter ticks, 17 five from 822 every 5. The pip at
                    // scrollIndex uses icon 827.
                    if(j1 != scrollIndex)
                        Cache.drawIcon(g, GameCore.getInstance().pageCount / 3 % 5 + 545, 0, x, 22, 3);
                    else
                        Cache.drawIcon(g, 827, 0, x, 22, 3);
                } else if(item.level >= 17) {
                    if(j1 != scrollIndex)
                        Cache.drawIcon(g, GameCore.getInstance().pageCount / 5 % 5 + 822, 0, x, 22, 3);
                    else
                        Cache.drawIcon(g, 827, 0, x, 22, 3);
                } else if(item.level > 0) {
                    // full pips, two levels each
                    if(item.level >= 2 && item.level / 2 > j1) {
                        // From level 12 up each band has its own icon. Only the pip at scrollIndex
                        // gets the batch tint, and resetBatch runs right after so the tint does
                        // not spread.
                        if(item.level >= 16) {
                            if(j1 == scrollIndex)
                                g.setBatchTint(30);
                            Cache.drawIcon(g, 430, 0, x, 22, 3);
                            g.resetBatch();
                        } else
                        if(item.level >= 14) {
                            if(j1 == scrollIndex)
                                g.setBatchTint(30);
                            Cache.drawIcon(g, 428, 0, x, 22, 3);
                            g.resetBatch();
                        } else
                        if(item.level >= 12) {
                            if(j1 == scrollIndex)
                                g.setBatchTint(30);
                            Cache.drawIcon(g, 424, 0, x, 22, 3);
                            g.resetBatch();
                        } else
                        if(item.level >= 8) {
                            // Levels 8 to 11 also set an overlay colour, different at 10 and up,
                            // which resetColor clears after the draw.
                            g.setOverlayColor(item.level >= 10 ? -184786 : -93738);
                            if(j1 == scrollIndex)
                                g.setBatchTint(30);
                            Cache.drawIcon(g, 426, 0, x, 22, 3);
                            g.resetBatch();
                            g.resetColor();
                        } else {
                            // Below level 8 there is no tint. Level 4 and up uses one icon pair,
                            // and lower levels use icons 47 and 48.
                            Cache.drawIcon(g, item.level >= 4 ? 422 : 47, 0, x, 22, 3);
                        }
                    }
                    // half pip for an odd level
                    if(item.level % 2 > 0 && item.level / 2 == j1) {
                        if(item.level >= 16) {
                            if(j1 == scrollIndex)
                                g.setBatchTint(30);
                            Cache.drawIcon(g, 431, 0, x, 22, 3);
                            g.resetBatch();
                        } else
                        if(item.level >= 14) {
                            if(j1 == scrollIndex)
                                g.setBatchTint(30);
                            Cache.drawIcon(g, 429, 0, x, 22, 3);
                            g.resetBatch();
                        } else
                        if(item.level >= 12) {
                            if(j1 == scrollIndex)
                                g.setBatchTint(30);
                            Cache.drawIcon(g, 425, 0, x, 22, 3);
                            g.resetBatch();
                        } else
                        if(item.level >= 8) {
                            g.setOverlayColor(item.level >= 10 ? -184786 : -93738);
                            if(j1 == scrollIndex)
                                g.setBatchTint(30);
                            Cache.drawIcon(g, 427, 0, x, 22, 3);
                            g.resetBatch();
                            g.resetColor();
                        } else {
                            Cache.drawIcon(g, item.level >= 4 ? 423 : 48, 0, x, 22, 3);
                        }
                    }
                }
            }
        }
        // Row i is drawn at y = cellSize*i + cellSize + 8, which leaves the first cell for the
        // title. If cellSize is 15, row 2 lands at 53.
        for(int i1 = 0; i1 < lines.size(); i1++) {
            if(!frame.isVisibleIndex(i1))
                continue;
            Tag tag = (Tag)lines.elementAt(i1);
            int cellSize = frame.cellSize;
            Slot.drawTextWidth(Slot.slotB, g, tag.label, 5, cellSize * i1 + (cellSize + 8), 0, tag.value, tag.index);
        }

        // For category 99 items with effects, the image whose id is in the first effect's
        // values[4] is drawn at y = cellSize*(rows-2), the top of the two blank rows.
        if(item.template().category == 99) {
            String s = item.effectList;
            if(s != null && s.length() > 0) {
                int[] values = item.parseEffects()[0].values;
                if(values != null && values.length > 4) {
                    Cache.drawImage(g, values[4], 0, 40, frame.cellSize * (lines.size() - 2), 0);
                }
            }
        }
        // Frame, progress bar and buttons are drawn last so they sit above the text and pips.
        drawExtras(g);
        drawFrame(g, i, j);
        frame.drawProgress(g);
        drawAll(g, buttons, i, j);
    }

    /**
     * Names the two stats that rarity improves for a category, each with the rarity word at
     * rarityLevels[rarity-1]. For example, category 2 with rarity 3 pairs statNames 7 and 8 with
     * rarityLevels[2].
     */
    public String describeBonus(int category, int rarity)
    {
        try {
            switch(category) {
                case 0:
                    // A rarity of 0 gives index -1, and the exception is caught below, reported
                    // and turned into an empty string.
                    return UiStrings.statNames[3] + " (" + UiStrings.rarityLevels[rarity - 1] + "), " + UiStrings.statNames[4] + " (" + UiStrings.rarityLevels[rarity - 1] + ")";

                case 1:
                    // Category 1 uses its own two names and joins them with a space instead of a
                    // comma.
                    return UiStrings.extraStatNameFirst + " (" + UiStrings.rarityLevels[rarity - 1] + ") " + UiStrings.extraStatNameSecond + " (" + UiStrings.rarityLevels[rarity - 1] + ")";

                case 2:
                    return UiStrings.statNames[7] + " (" + UiStrings.rarityLevels[rarity - 1] + "), " + UiStrings.statNames[8] + " (" + UiStrings.rarityLevels[rarity - 1] + ")";

                case 3:
                    return UiStrings.statNames[0] + " (" + UiStrings.rarityLevels[rarity - 1] + "), " + UiStrings.statNames[4] + " (" + UiStrings.rarityLevels[rarity - 1] + ")";

                case 4:
                    return UiStrings.statNames[0] + " (" + UiStrings.rarityLevels[rarity - 1] + "), " + UiStrings.statNames[3] + " (" + UiStrings.rarityLevels[rarity - 1] + ")";

                case 5:
                    return UiStrings.statNames[6] + " (" + UiStrings.rarityLevels[rarity - 1] + "), " + UiStrings.statNames[9] + " (" + UiStrings.rarityLevels[rarity - 1] + ")";

                case 6:
                    return UiStrings.statNames[5] + " (" + UiStrings.rarityLevels[rarity - 1] + "), " + UiStrings.statNames[9] + " (" + UiStrings.rarityLevels[rarity - 1] + ")";

                case 7:
                    return UiStrings.statNames[2] + " (" + UiStrings.rarityLevels[rarity - 1] + "), " + UiStrings.statNames[8] + " (" + UiStrings.rarityLevels[rarity - 1] + ")";

                case 8:
                    return UiStrings.statNames[2] + " (" + UiStrings.rarityLevels[rarity - 1] + "), " + UiStrings.statNames[7] + " (" + UiStrings.rarityLevels[rarity - 1] + ")";

                case 9:
                    return UiStrings.statNames[6] + " (" + UiStrings.rarityLevels[rarity - 1] + "), " + UiStrings.statNames[5] + " (" + UiStrings.rarityLevels[rarity - 1] + ")";

                // Categories outside 0 to 9 give an empty string, so the rarity header shows the
                // prefix alone.
                default:
                    return "";
            }
        }
        catch(Exception e) {
            Util.report();
        }
        return "";
    }

    @Override
    public Vector buildItems() {
        Vector items = new Vector();
        // Before initLayout every marker gives the event of the button at the same index.
        // Afterwards only the close button's marker does.
        if(!opened) {
            for(int i = 0; i < frames.length; i++)
                items.addElement(frames[i].createEvent(buttons[i].eventId, this));

        } else {
            items.addElement(frames[0].createEvent(buttons[0].eventId, this));
        }
        // Two more waypoints, types 1010 and 1011, cover the scroll frame and the whole popup.
        // They are added after the buttons in both states.
        items.addElement(new Waypoint(1010, frame.left, frame.top, frame.left + frame.width, frame.top + frame.height, frame, this));
        items.addElement(new Waypoint(1011, 0, 0, width, height, frame, this));
        return items;
    }

    /**
     * StorageWindow store (155): uses the first empty slot, otherwise shows the full message with
     * the ARGB constant written in hex, and clears the inventory slot only on success.
     */
    public void storeInGate() {
        try {
            StorageWindow wall = (StorageWindow)container;
            boolean f = false;
            for(int i = 0; i < wall.slots.length; i++) {
                if(wall.slots[i] == null) {
                    wall.slots[i] = item;
                    f = true;
                    break;
                }
            }
            if(!f) {
                GameCore.getInstance().getSession().showMessage(UiStrings.containerFullMessage, 0xffff0000);
                return;
            }
            LocalPlayer.getInstance().inventory[item.slotIndex] = null;
        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * ExchangeScreen store (141): uses the first empty left slot, with the same full check and
     * inventory clearing.
     */
    public void storeInGate2() {
        try {
            ExchangeScreen exchange = (ExchangeScreen)container;
            boolean f = false;
            for(int i = 0; i < exchange.leftItems.length; i++) {
                if(exchange.leftItems[i] == null) {
                    exchange.leftItems[i] = item;
                    f = true;
                    break;
                }
            }
            if(!f) {
                GameCore.getInstance().getSession().showMessage(UiStrings.containerFullMessage, -65536);
                return;
            }
            LocalPlayer.getInstance().inventory[item.slotIndex] = null;
        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * GateScreen store (163): always replaces slot 0, returning any occupant to the player's array
     * by its group.
     */
    public void storeInWall() {
        try {
            GateScreen gate = (GateScreen)container;
            Skill[] from = gate.slotsFor(item);
            if(gate.slots[0] != null) {
                LocalPlayer.getInstance().getItemArray(gate.slots[0].slotGroup)[gate.slots[0].slotIndex] = gate.slots[0];
            }
            gate.slots[0] = item;
            from[item.slotIndex] = null;
        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * Panel types 68 to 71 hold one item and swap it. Other types use the first empty slot, and a
     * full panel keeps the source slot.
     */
    public void storeInGate3() {
        try {
            InventoryPanel4 castle = (InventoryPanel4)container;
            Skill[] from = castle.slotsFor(item);
            boolean f;
            if(castle.panelType == 68 || castle.panelType == 69 || castle.panelType == 70 || castle.panelType == 71) {
                if(castle.slots[0] != null) {
                    LocalPlayer.getInstance().getItemArray(castle.slots[0].slotGroup)[castle.slots[0].slotIndex] = castle.slots[0];
                }
                castle.slots[0] = item;
            } else {
                f = false;
                for(int i = 0; i < castle.slots.length; i++) {
                    if(castle.slots[i] == null) {
                        castle.slots[i] = item;
                        f = true;
                        break;
                    }
                }

                if(!f) {
                    GameCore.getInstance().getSession().showMessage(UiStrings.containerFullMessage, -65536);
                    return;
                }
            }
            from[item.slotIndex] = null;
        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * InventoryPanel2 store (129): uses the first empty slot and then clears the inventory entry.
     */
    public void storeInCastle() {
        try {
            InventoryPanel2 hospital = (InventoryPanel2)container;
            boolean f = false;
            for(int i = 0; i < hospital.slots.length; i++) {
                if(hospital.slots[i] == null) {
                    hospital.slots[i] = item;
                    f = true;
                    break;
                }
            }
            if(!f) {
                GameCore.getInstance().getSession().showMessage(UiStrings.containerFullMessage, -65536);
                return;
            }
            LocalPlayer.getInstance().inventory[item.slotIndex] = null;
        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * InventoryPanel3 store (145): items that are not held go to the bag, and held items replace
     * equipped slot 0.
     */
    public void storeInHarbour() {
        try {
            InventoryPanel3 stable = (InventoryPanel3)container;
            Skill[] from = stable.slotsFor(item);
            boolean f;
            if(!item.isHeld()) {
                // a different kind already placed resets the slots
                for(int i = 0; i < stable.bagSlots.length; i++) {
                    if(stable.bagSlots[i] != null && stable.bagSlots[i].itemId != item.itemId) {
                        stable.refresh();
                        break;
                    }
                }

                // After the possible refresh, the item takes the first empty bag slot. A full bag
                // shows the message and keeps the source slot.
                f = false;
                for(int i = 0; i < stable.bagSlots.length; i++) {
                    if(stable.bagSlots[i] == null) {
                        stable.bagSlots[i] = item;
                        f = true;
                        break;
                    }
                }

                if(!f) {
                    GameCore.getInstance().getSession().showMessage(UiStrings.slotsFullMessage, -65536);
                    return;
                }
            } else {
                if(stable.equippedSlots[0] != null) {
                    LocalPlayer.getInstance().getItemArray(stable.equippedSlots[0].slotGroup)[stable.equippedSlots[0].slotIndex] = stable.equippedSlots[0];
                }
                stable.equippedSlots[0] = item;
            }
            from[item.slotIndex] = null;
        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * TradePanel store (147): swaps into item slot 0, returning the occupant to the source array,
     * then updates the option list from the new item.
     */
    public void releaseFromHarbour2() {
        try {
            TradePanel farm = (TradePanel)container;
            Skill[] from = farm.slotsFor(item);
            if(farm.itemSlots[0] != null) {
                from[farm.itemSlots[0].slotIndex] = farm.itemSlots[0];
            }
            farm.itemSlots[0] = item;
            from[item.slotIndex] = null;
            farm.updateOptionList();
        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * TowerScreen store (157): non-special items use the first empty extra slot. Special-list
     * items replace main slot 0, and its occupant returns by group.
     */
    public void storeInForge() {
        try {
            TowerScreen tower = (TowerScreen)container;
            Skill[] from = tower.slotsFor(item);
            boolean f;
            if(!item.isInSpecialList()) {
                f = false;
                for(int i = 0; i < tower.extraSlots.length; i++) {
                    if(tower.extraSlots[i] == null) {
                        tower.extraSlots[i] = item;
                        f = true;
                        break;
                    }
                }

                if(!f) {
                    GameCore.getInstance().getSession().showMessage(UiStrings.noFreeSlotMessage, -65536);
                    return;
                }
            } else {
                if(tower.mainSlots[0] != null) {
                    LocalPlayer.getInstance().getItemArray(tower.mainSlots[0].slotGroup)[tower.mainSlots[0].slotIndex] = tower.mainSlots[0];
                }
                tower.mainSlots[0] = item;
            }
            from[item.slotIndex] = null;
        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * ForgeDialog store (143): the same split between a free inventory slot and replacing team
     * slot 0.
     */
    public void releaseFromForge() {
        try {
            ForgeDialog depot = (ForgeDialog)container;
            Skill[] from = depot.slotsFor(item);
            boolean f;
            if(!item.isInSpecialList()) {
                f = false;
                for(int i = 0; i < depot.inventory.length; i++) {
                    if(depot.inventory[i] == null) {
                        depot.inventory[i] = item;
                        f = true;
                        break;
                    }
                }

                if(!f) {
                    GameCore.getInstance().getSession().showMessage(UiStrings.noFreeSlotMessage, -65536);
                    return;
                }
            } else {
                if(depot.team[0] != null) {
                    LocalPlayer.getInstance().getItemArray(depot.team[0].slotGroup)[depot.team[0].slotIndex] = depot.team[0];
                }

                depot.team[0] = item;
            }
            from[item.slotIndex] = null;
        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * Market store (150): refuses an item id that is already listed, then needs an empty slot and
     * fewer than 17 occupied slots. For example, 17 occupied out of 20 still gives the full
     * message.
     */
    public void buyFromMarket() {
        try {
            MarketScreen market = (MarketScreen)container;
            Skill[] from = market.slotsFor(item);
            int i = 0;
            for(int j = 0; j < market.extraSlots.length; j++) {
                if(market.extraSlots[j] != null) {
                    i++;
                    if(market.extraSlots[j].itemId == item.itemId) {
                        GameCore.getInstance().getSession().showMessage(item.template().name + " " + UiStrings.alreadyListedSuffix, -65536);
                        return;
                    }
                }
            }

            boolean f = false;
            for(int j = 0; j < market.extraSlots.length; j++) {
                if(market.extraSlots[j] == null) {
                    f = true;
                    break;
                }
            }

            if(!f || i >= 17) {
                GameCore.getInstance().getSession().showMessage(UiStrings.marketFullMessage, -65536);
                return;
            }
            // The first empty slot takes the item. The market then re-adds its first main slot,
            // and the source slot is cleared last.
            for(int j = 0; j < market.extraSlots.length; j++) {
                if(market.extraSlots[j] == null) {
                    market.extraSlots[j] = item;
                    break;
                }
            }

            market.addItem(market.mainSlots[0]);
            from[item.slotIndex] = null;
        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * ArsenalScreen store (161): a free extra slot, or a swap into main slot 0 for special-list
     * items.
     */
    public void releaseFromSmithy2() {
        try {
            ArsenalScreen arsenal = (ArsenalScreen)container;
            Skill[] from = arsenal.slotsFor(item);
            boolean f;
            if(!item.isInSpecialList()) {
                f = false;
                for(int i = 0; i < arsenal.extraSlots.length; i++) {
                    if(arsenal.extraSlots[i] == null) {
                        arsenal.extraSlots[i] = item;
                        f = true;
                        break;
                    }
                }

                if(!f) {
                    GameCore.getInstance().getSession().showMessage(UiStrings.noFreeSlotMessage, -65536);
                    return;
                }
            } else {
                if(arsenal.mainSlots[0] != null) {
                    LocalPlayer.getInstance().getItemArray(arsenal.mainSlots[0].slotGroup)[arsenal.mainSlots[0].slotIndex] = arsenal.mainSlots[0];
                }
                arsenal.mainSlots[0] = item;
            }
            from[item.slotIndex] = null;
        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * HarbourScreen store (159): the same split over its extra and main slots.
     */
    public void storeInHarbourSlots() {
        try {
            HarbourScreen harbour = (HarbourScreen)container;
            Skill[] from = harbour.slotsFor(item);
            boolean f;
            if(!item.isInSpecialList()) {
                f = false;
                for(int i = 0; i < harbour.extraSlots.length; i++) {
                    if(harbour.extraSlots[i] == null) {
                        harbour.extraSlots[i] = item;
                        f = true;
                        break;
                    }
                }

                if(!f) {
                    GameCore.getInstance().getSession().showMessage(UiStrings.noFreeSlotMessage, -65536);
                    return;
                }
            } else {
                if(harbour.mainSlots[0] != null) {
                    LocalPlayer.getInstance().getItemArray(harbour.mainSlots[0].slotGroup)[harbour.mainSlots[0].slotIndex] = harbour.mainSlots[0];
                }
                harbour.mainSlots[0] = item;
            }
            from[item.slotIndex] = null;
        }
        catch(Exception e) {
            Util.report();
        }
    }

    /**
     * Tavern store (138): after any same-id swap it takes the first empty extra slot. A full
     * tavern shows its message, and exceptions here are dropped without a report.
     */
    public void storeInFarm() {
        try {
            TavernScreen tavern = (TavernScreen)container;
            Skill[] from = tavern.slotsFor(item);
            boolean f;
            // an item of the same kind is swapped out
            for(int i = 0; i < tavern.extraSlots.length; i++) {
                if(tavern.extraSlots[i] != null && tavern.extraSlots[i].itemId == item.itemId) {
                    from[tavern.extraSlots[i].slotIndex] = tavern.extraSlots[i];
                    tavern.extraSlots[i] = item;
                    from[item.slotIndex] = null;
                    return;
                }
            }

            f = false;
            for(int i = 0; i < tavern.extraSlots.length; i++) {
                if(tavern.extraSlots[i] == null) {
                    tavern.extraSlots[i] = item;
                    f = true;
                    break;
                }
            }

            if(!f) {
                GameCore.getInstance().getSession().showMessage(UiStrings.tavernFullMessage, -65536);
                return;
            }
            from[item.slotIndex] = null;
        }
        catch(Exception e) { }
    }

    /**
     * While OptionsScreen2 is inactive the command goes out at once. Otherwise the player is asked
     * first, and only the 2006 answer reaches sendCommand, which turns it off.
     */
    public void confirmAction() {
        if(!OptionsScreen2.getInstance().isActive()) {
            sendCommand();
        } else {
            GameCore.getInstance().getSession().showConfirm(UiStrings.autoPlayStopConfirm, 2006, 2004, this);
        }
    }

    /**
     * ExchangeScreen take-out (142): the first equal left slot goes back to the inventory at the
     * item's index.
     */
    public void releaseFromHarbour() {
        try {
            Skill[] slots = ((ExchangeScreen)container).leftItems;
            for(int i = 0; i < slots.length; i++) {
                if(slots[i] == null ||
                !slots[i].equals(item)) {
                    continue;
                }
                LocalPlayer.getInstance().inventory[item.slotIndex] = item;
                slots[i] = null;
                break;
            }

        }
        catch(Exception e) {
            Util.report();
        }
    }
}
