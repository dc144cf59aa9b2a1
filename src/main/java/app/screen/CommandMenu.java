/*
 * Shows a pop-up list of entries and turns a pick into either a server message or a local action.
 * init parses the raw entry strings into keys and labels, sizes the panel to the text, anchors it
 * to the bottom-left corner and builds the ScrollBar list and goodbye button. A list tap reaches
 * handleEvent, which arms delayTicks; onFocusGained counts it down and, on reaching zero, acts on
 * the hovered entry. With a command id set, the pick is sent as a message or opens a comma-split
 * submenu. Otherwise the entry's code runs a local action or opens another CommandMenu, some gated
 * on the player's prayerIcon rank.
 */
package app.screen;

import app.battle.ItemInfo;
import app.battle.LocationInfo;
import app.battle.LocalPlayer;
import app.battle.Util;
import app.battle.Npc;
import app.battle.ScrollBar;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.input.ImageUtils;
import app.net.BitmapFont2;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.MenuPanel;
import app.ui.component.Entity;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;
import game.NinjaGame;

import java.util.Vector;

/**
 * Pop-up menu panel with a scrolling list of entries. Picking an entry either sends a
 * command message (when a command id is set) or runs the action bound to its code.
 */
public class CommandMenu extends PanelBase {

    /**
     * Pushes a WheelScreen2 onto the owning stage; any exception from building it is logged and
     * the menu stays as it is.
     */
    private void openPanel() {
        try {
            screen.addChild(new WheelScreen2(screen));
            return;
        } catch (Exception e) {
            Util.logException();
        }
    }

    /**
     * Needs prayerIcon of at least 5, otherwise shows the rank message with "5". The nine
     * forgeTabs entries pair by position with codes that the dispatch turns into sendSingleInt
     * calls: 122 to 126 give 81 to 85, and 202 to 205 give 87, 90, 94 and 95. For example, picking
     * the third entry runs code 124 and sends 83.
     */
    private void openActionMenu() {
        try {
            if (LocalPlayer.getInstance().prayerIcon >= 5) {
                screen.addChild(new CommandMenu(screen, "",
                                                                          UiStrings.forgeTabs,
                                                                          new int[] {
                                                                              122,
                                                                              123,
                                                                              124,
                                                                              125,
                                                                              126,
                                                                              202, 203,
                                                                              204, 205
                                                                          }));
            } else {
                // The rank shown is a string literal, so it has to be kept in step with the
                // threshold tested above.
                GameCore.getInstance().getSession().showMessage(Util.format(UiStrings.rankRequiredMessage,
                                                                                           "5"), -1);
            }

            return;
        } catch (Exception e) {
            Util.logException();
        }
    }

    /**
     * Opens an InventoryPanel4 over the exchange-equipment labels, passing the byte 78 straight
     * through; there is no rank check here.
     */
    private void openQuery() {
        try {
            screen.addChild(new InventoryPanel4(screen, UiStrings.exchangeEquipmentLabels, (byte) 78));
            return;
        } catch (Exception e) {
            Util.logException();
        }
    }

    /**
     * Requires rank 2; the two potion-shop entries map to codes 100 and 101, which the dispatch
     * sends as sendSingleInt(0) and sendSingleInt(1).
     */
    private void openPairMenu() {
        try {
            if (LocalPlayer.getInstance().prayerIcon >= 2) {
                screen.addChild(new CommandMenu(screen, "",
                                                                          UiStrings.potionShopNames,
                                                                          new int[] {
                                                                              100, 101
                                                                          }));
            } else {
                GameCore.getInstance().getSession().showMessage(Util.format(UiStrings.rankRequiredMessage,
                                                                                           "2"), -1);
            }

            return;
        } catch (Exception e) {
            Util.logException();
        }
    }

    /**
     * Requires rank 3; codes 104 and 105 become sendSingleInt(4) and sendSingleInt(5) when picked.
     */
    private void openTriadMenu() {
        try {
            if (LocalPlayer.getInstance().prayerIcon >= 3) {
                screen.addChild(new CommandMenu(screen, "",
                                                                          UiStrings.tavernShopNames,
                                                                          new int[] {
                                                                              104,
                                                                              105
                                                                          }));
            } else {
                GameCore.getInstance().getSession().showMessage(Util.format(UiStrings.rankRequiredMessage,
                                                                                           "3"), -1);
            }

            return;
        } catch (Exception e) {
            Util.logException();
        }
    }

    /**
     * Has no rank gate. Its three entries map to codes 106, 107 and 127, which send 18, 19 and 30
     * through sendSingleInt.
     */
    private void openDirectMenu() {
        try {
            screen.addChild(new CommandMenu(screen, "", UiStrings.directOptions,
                                                                      new int[] {
                                                                          106, 107, 127
                                                                      }));
            return;
        } catch (Exception e) {
            Util.logException();
        }
    }

    /**
     * Requires rank 1; codes 102 and 103 are sent as sendSingleInt(2) and sendSingleInt(3).
     */
    private void openSingleMenu() {
        try {
            if (LocalPlayer.getInstance().prayerIcon >= 1) {
                screen.addChild(new CommandMenu(screen, "",
                                                                          UiStrings.groceryShopNames,
                                                                          new int[] {
                                                                              102, 103
                                                                          }));
            } else {
                GameCore.getInstance().getSession().showMessage(Util.format(UiStrings.rankRequiredMessage,
                                                                                           "1"), -1);
            }

            return;
        } catch (Exception e) {
            Util.logException();
        }
    }

    private void openInfoMenu() {
        try {
            // copyOfRange(…, 1, 6) takes elements 1 through 5, skipping element 0. Those five
            // labels pair with codes 108 to 112, which send sendIntPair(8, 1) through
            // sendIntPair(8, 5).
            screen.addChild(new CommandMenu(screen, UiStrings.weaponSlotLabel,
                                                                      java.util.Arrays.copyOfRange(UiStrings.weaponClassFilters, 1, 6),
                                                                      new int[] {
                                                                          108, 109, 110, 111, 112
                                                                      }));
            return;
        } catch (Exception e) {
            Util.logException();
            return;
        }
    }

    private void openStatsMenu() {
        try {
            // The five armor slots map to codes 113 to 117, which send sendIntPair(9..13,
            // runMode), so the player's current runMode rides along as the second value.
            screen.addChild(new CommandMenu(screen, UiStrings.chooseClothesPrompt,
                                                                      UiStrings.armorSlots,
                                                                      new int[] {
                                                                          113, 114, 115, 116, 117
                                                                      }));
            return;
        } catch (Exception e) {
            Util.logException();
            return;
        }
    }

    private void openSkillMenu() {
        try {
            // The four accessory slots map to codes 118 to 121, which send sendIntPair(14..17,
            // runMode).
            screen.addChild(new CommandMenu(screen, UiStrings.chooseAccessoryTypeLabel,
                                                                      UiStrings.accessorySlots,
                                                                      new int[] {
                                                                          118, 119, 120, 121
                                                                      }));
            return;
        } catch (Exception e) {
            Util.logException();
            return;
        }
    }

    /**
     * Stays -1 unless set by the five-argument constructor, which the submenu path uses to pass
     * the parent's picked index. When it is 0 or more it is written as an extra byte between
     * commandId (or the player level) and the picked index.
     */
    public int subArg = -1;

    /**
     * -1 selects dispatch through commandCodes. A value of 0 or more sends message 53, or -25 when
     * it is 30000. -2 sends message 5, and -3 or -4 send message 53 without any subArg; any other
     * negative value also falls through to commandCodes.
     */
    public int commandId = -1;

    /**
     * Holds one slot per input line, empty lines included, set to "" unless that line has "a#b#c"
     * markup. It is read with the list index to title a submenu.
     */
    private String[] labels;

    /**
     * The list's hoverIndex is the picked row, and its anchorIndex row is painted slightly offset.
     */
    private ScrollBar list;

    /**
     * Parallel to keys, one code per non-empty input line. It is only read when commandId is -1 or
     * otherwise outside the ranges handled by the message paths.
     */
    private int[] commandCodes;

    /**
     * Only the two constructors that take codes and a target set this. With a null or
     * non-LocalPlayer target, the player actions throw on the cast or on displayName, and every
     * path ends in a catch that logs it.
     */
    public Entity target;

    /**
     * Zero means nothing is pending. A list pick sets it to 3, so the entry runs on the third
     * later call of onFocusGained.
     */
    private int delayTicks;

    // wrapped lines of the title
    private Vector lines;

    /**
     * Holds one display string per non-empty input line. Only the text before the first comma is
     * painted. When commandId is 0 or more and subArg is below zero, the remaining comma parts
     * become the entries of a submenu.
     */
    private String[] keys;

    @Override
    public void onFocusGained() {
        try {
            // Advances the list's animation on every call, whether or not anything is pending.
            list.animate();

            // places the pointer highlight beside the menu while it is the top scene
            if (screen.sceneStack.lastElement().equals(this) &&
                (GameScreen2.getInstance().actionType <= 12 || GameScreen2.getInstance().actionType == 14)) {
                // The current event's int value names an NPC type. When there is no event or the
                // value is -1, the level's monsterId is used instead.
                ItemInfo itemdef = GameScreen2.getInstance().getCurrentEvent();
                int itemDefId = itemdef != null ? itemdef.getIntValue() : -1;

                if (itemDefId == -1) {
                    LocationInfo levelInfo = GameScreen2.getInstance().getCurrentLevel();
                    if (levelInfo != null) {
                        itemDefId = levelInfo.monsterId;
                    }
                }

                // The pointer is only placed when the selected target is an NPC of exactly that
                // type, so an unrelated target leaves the pointer alone.
                if (GameScreen2.getInstance().currentTarget instanceof Npc &&
                    ((Npc)GameScreen2.getInstance().currentTarget).typeId == itemDefId) {
                    // In chat mode, selectedIndex 2 at stage 0 uses (50,58) for action types 9,
                    // 12, 4 and 8 and (60,80) for all others. Every other index or stage uses
                    // (50,58); both offsets are relative to the panel's left and top.
                    if (isChatMode()) {
                        if (GameScreen2.getInstance().selectedIndex == 2 &&
                            (GameScreen2.getInstance().actionStage == 0)) {
                            if (GameScreen2.getInstance().actionType == 9 ||
                                GameScreen2.getInstance().actionType == 12 ||
                                GameScreen2.getInstance().actionType == 4 ||
                                GameScreen2.getInstance().actionType == 8) {
                                GameCore.getInstance().screenHolder.trackPointer(left + 50, top + 58);
                            } else {
                                GameCore.getInstance().screenHolder.trackPointer(left + 60, top + 80);
                            }
                        } else {
                            GameCore.getInstance().screenHolder.trackPointer(left + 50, top + 58);
                        }
                    } else if (GameScreen2.getInstance().actionType == 3 &&
                               GameScreen2.getInstance().actionStage == 0) {
                        GameCore.getInstance().screenHolder.trackPointer(left + 60, top + 80);
                    } else if (GameScreen2.getInstance().actionType == 9) {
                        GameCore.getInstance().screenHolder.trackPointer(left + 50, top + 58);
                        // At stage 10 the second trackPointer call comes after the first, so type
                        // 9 ends on (60,80) rather than (50,58).
                        if (GameScreen2.getInstance().actionStage == 10) {
                            GameCore.getInstance().screenHolder.trackPointer(left + 60, top + 80);
                        }
                    } else if (GameScreen2.getInstance().actionType == 10 &&
                               (GameScreen2.getInstance().actionStage == 0 ||
                                GameScreen2.getInstance().actionStage == 2)) {
                        GameCore.getInstance().screenHolder.trackPointer(left + 60, top + 80);
                    }
                    // Runs whenever the NPC matches, including when none of the branches above
                    // called trackPointer.
                    GameCore.getInstance().screenHolder.enable();
                }

                // A separate case from the NPC check: the local player as target at type 10, stage
                // 2, also gets (60,80).
                if (GameScreen2.getInstance().currentTarget instanceof LocalPlayer &&
                    GameScreen2.getInstance().actionType == 10 &&
                    GameScreen2.getInstance().actionStage == 2) {
                    GameCore.getInstance().screenHolder.trackPointer(left + 60, top + 80);
                    GameCore.getInstance().screenHolder.enable();
                }
            }

            // the picked entry runs a few ticks after the list selection
            if (delayTicks > 0) {
                delayTicks--;
                // The pick only runs on the tick the counter reaches zero, and only if hoverIndex
                // still indexes keys. An index of -1 or one past the end lets the countdown expire
                // with no action.
                if (delayTicks == 0 && list.hoverIndex >= 0 && list.hoverIndex < keys.length) {
                    if (commandId >= 0) {
                        refresh();
                        Message m;
                        if (subArg < 0) {
                            // Only an entry with at least one comma opens a submenu. For example,
                            // "Item,x,y" picked at index 2 opens a child menu titled labels[2]
                            // with entries "x" and "y" and subArg 2. Picking "y" there then sends
                            // message 53 with commandId, byte 2 and byte 1. The child is added to
                            // GameScreen2, not to this menu's stage.
                            String parts[] = Util.split(keys[list.hoverIndex], ",");
                            if (parts.length >= 2) {
                                String newkeys[] = new String[parts.length-1];
                                for (int i = 0; i < newkeys.length; i++) {
                                    newkeys[i] = parts[i+1];
                                }
                                GameScreen2.getInstance().addChild(new CommandMenu(screen, labels[list.hoverIndex], newkeys, commandId, list.hoverIndex));
                                return;
                            }
                            // The id 30000 is not written itself: message -25 carries the player
                            // level in its place, and the index byte or bytes follow.
                            if (commandId == 30000) {
                                m = new Message((byte)-25);
                                m.writeInt(GameScreen2.getInstance().getPlayerLevel());
                            } else {
                                m = new Message((byte)53);
                                m.writeInt(commandId);
                            }
                        } else {
                            if (commandId == 30000) {
                                m = new Message((byte)-25);
                                m.writeInt(GameScreen2.getInstance().getPlayerLevel());
                                m.writeByte(subArg);
                            } else {
                                m = new Message((byte)53);
                                m.writeInt(commandId);
                                m.writeByte(subArg);
                            }
                        }
                        // Every message built above ends with the picked index as a byte.
                        m.writeByte(list.hoverIndex);
                        m.send();
                        return;
                    } else if (commandId == -2) {
                        Message m = new Message((byte)5);
                        m.writeByte(list.hoverIndex);
                        m.send();
                        return;
                    } else if (commandId == -3 ||
                               commandId == -4) {
                        Message m = new Message((byte)53);
                        m.writeInt(commandId);
                        m.writeByte(list.hoverIndex);
                        m.send();
                        return;
                    }
                    // A menu built with a plain command id below -4 reaches here with commandCodes
                    // still all zero from init, so each of its entries runs case 0.
                    refresh();
                    switch (commandCodes[list.hoverIndex]) {
                    case 0:
                        openPairMenu();
                        return;
                    case 1:
                        openSingleMenu();
                        return;
                    case 2:
                        openTriadMenu();
                        return;
                    case 3:
                        openDirectMenu();
                        return;
                    case 4:
                        openInfoMenu();
                        return;
                    case 5:
                        openStatsMenu();
                        return;
                    case 6:
                        openSkillMenu();
                        return;
                    case 7:
                    // Codes 7 and 9 send the same value as code 201, but without doAction50's
                    // rank-4 check.
                    case 9:
                        try {
                            GameScreen2.getInstance().sendSingleInt(50);
                        } catch (Exception e1) {
                            Util.logException();
                        }
                        return;
                    case 8:
                        GameScreen2.getInstance().sendIntPair(8, 0);
                        return;
                    case 10:
                    // Both codes open the same rank-gated action menu.
                    case 206:
                        openActionMenu();
                        return;
                    case 11:
                        sendCode86();
                        return;
                    case 13:
                        openQuery();
                        return;
                    case 14:
                        openPanel();
                        return;
                    case 15:
                        openMineTile();
                        return;
                    case 16:
                        // Selects the first NPC in the list whose typeId is 59 and stops there; if
                        // there is none, the pick does nothing.
                        for (int i = 0; i < GameScreen2.getInstance().npcs.size(); i++) {
                            Npc npc = (Npc) GameScreen2.getInstance().npcs.get(i);
                            if (npc.typeId == 59) {
                                GameScreen2.getInstance().selectNpc(npc);
                                return;
                            }
                        }
                        return;
                    // Codes 50 to 62 act on the target player's display name, so they are only
                    // meaningful in menus built with a LocalPlayer target.
                    case 50:
                        requestLeave();
                        return;
                    case 51:
                        sendPlayerAction();
                        return;
                    case 52:
                        sendCode32();
                        return;
                    case 53:
                        openWithTarget();
                        return;
                    case 54:
                        sendChat();
                        return;
                    case 55:
                        sendTextCommand();
                        return;
                    case 58:
                        sendCode19();
                        return;
                    case 59:
                        sendChatMessage();
                        return;
                    case 60:
                        sendCodeNeg104();
                        return;
                    case 61:
                        sendCodeNeg105();
                        return;
                    case 62:
                        sendNameRequest();
                        return;
                    case 100:
                        GameScreen2.getInstance().sendSingleInt(0);
                        return;
                    case 101:
                        GameScreen2.getInstance().sendSingleInt(1);
                        return;
                    case 102:
                        GameScreen2.getInstance().sendSingleInt(2);
                        return;
                    case 103:
                        GameScreen2.getInstance().sendSingleInt(3);
                        return;
                    case 104:
                        GameScreen2.getInstance().sendSingleInt(4);
                        return;
                    case 105:
                        GameScreen2.getInstance().sendSingleInt(5);
                        return;
                    case 106:
                        GameScreen2.getInstance().sendSingleInt(18);
                        return;
                    case 107:
                        GameScreen2.getInstance().sendSingleInt(19);
                        return;
                    case 108:
                        GameScreen2.getInstance().sendIntPair(8, 1);
                        return;
                    case 109:
                        GameScreen2.getInstance().sendIntPair(8, 2);
                        return;
                    case 110:
                        GameScreen2.getInstance().sendIntPair(8, 3);
                        return;
                    case 111:
                        GameScreen2.getInstance().sendIntPair(8, 4);
                        return;
                    case 112:
                        GameScreen2.getInstance().sendIntPair(8, 5);
                        return;
                    case 113:
                        // runMode is read at the moment of the pick, not when the menu was built.
                        GameScreen2.getInstance().sendIntPair(9, LocalPlayer.getInstance().runMode);
                        return;
                    case 114:
                        GameScreen2.getInstance().sendIntPair(10, LocalPlayer.getInstance().runMode);
                        return;
                    case 115:
                        GameScreen2.getInstance().sendIntPair(11, LocalPlayer.getInstance().runMode);
                        return;
                    case 116:
                        GameScreen2.getInstance().sendIntPair(12, LocalPlayer.getInstance().runMode);
                        return;
                    case 117:
                        GameScreen2.getInstance().sendIntPair(13, LocalPlayer.getInstance().runMode);
                        return;
                    case 118:
                        GameScreen2.getInstance().sendIntPair(14, LocalPlayer.getInstance().runMode);
                        return;
                    case 119:
                        GameScreen2.getInstance().sendIntPair(15, LocalPlayer.getInstance().runMode);
                        return;
                    case 120:
                        GameScreen2.getInstance().sendIntPair(16, LocalPlayer.getInstance().runMode);
                        return;
                    case 121:
                        GameScreen2.getInstance().sendIntPair(17, LocalPlayer.getInstance().runMode);
                        return;
                    case 122:
                        GameScreen2.getInstance().sendSingleInt(81);
                        return;
                    case 123:
                        GameScreen2.getInstance().sendSingleInt(82);
                        return;
                    case 124:
                        GameScreen2.getInstance().sendSingleInt(83);
                        return;
                    case 125:
                        GameScreen2.getInstance().sendSingleInt(84);
                        return;
                    case 126:
                        GameScreen2.getInstance().sendSingleInt(85);
                        return;
                    case 127:
                        GameScreen2.getInstance().sendSingleInt(30);
                        return;
                    case 200:
                        // The main menu is pushed onto GameScreen2 itself, not onto this menu's
                        // stage.
                        GameScreen2.getInstance().addChild(new MainMenu(GameScreen2.getInstance()));
                        return;
                    case 201:
                        doAction50();
                        return;
                    case 202:
                        GameScreen2.getInstance().sendSingleInt(87);
                        return;
                    case 203:
                        GameScreen2.getInstance().sendSingleInt(90);
                        return;
                    case 204:
                        GameScreen2.getInstance().sendSingleInt(94);
                        return;
                    case 205:
                        GameScreen2.getInstance().sendSingleInt(95);
                        return;
                    case 900:
                        screen.addChild(new AuxiliaryPanel(screen));
                        return;
                    case 901:
                        // Clears the children of the panel titled duelTitle before setting
                        // serverHost to 100. If no panel has that title and the lookup returns
                        // null, the resulting exception is caught and logged below.
                        GameScreen2.getInstance().getPanelByTitle(UiStrings.duelTitle).children.clear();
                        NinjaGame.getInstance().serverHost = 100;
                        return;
                    case 902:
                        // Shows the exit question with dialog id 2991, passing the session as the
                        // object that receives the reply.
                        GameCore.getInstance().getSession().showDialog(UiStrings.exitGameQuestion, 2991, GameCore.getInstance().getSession());
                        return;
                    case 903:
                        GameScreen2.getInstance().sendSingleInt(56);
                        return;
                    case 904:
                        screen.addChild(new TextSubmitPanel(screen));
                        return;
                    case 905:
                        screen.addChild(new OptionToggle(screen));
                        return;
                    default:
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the highlight or the action is logged. The countdown has already
            // reached zero by then, so the pick is not retried.
            Util.logException();
        }
    }

    /**
     * Leaves subArg and commandId untouched, so the constructors set them afterwards. It also
     * leaves commandCodes as zeros, which the code-taking constructors then overwrite.
     */
    private void init(Stage panel, String title, String lines[]) {
        screen = panel;
        doubleRow = false;
        labels = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            labels[i] = "";
        }

        // an entry "text#label#rest" shows "textrest" and keeps "label" for its submenu;
        // entries without markup at the start get the ":-chat" prefix
        Vector vec = new Vector();

        for (int i = 0; i < lines.length; i++) {
            // Empty lines are skipped here, so keys can be shorter than the input. For example,
            // {"A","","B"} gives two keys, and codes must then be matched by input position.
            if (lines[i].length() > 0) {
                String loc[] = Util.split(lines[i], "#");
                String text = loc[0];
                // With exactly two parts, as in "a#b", the text is "a" and the label stays "".
                // Parts after the third are dropped, so "a#b#c#d" shows as "ac".
                if (loc.length > 2) {
                    text = loc[0] + loc[2];
                    labels[i] = loc[1];
                }
                if (BitmapFont2.markupAtStart(text) != null) {
                    vec.addElement(text);
                } else {
                    vec.addElement(":-chat" + text);
                }
            }
        }

        keys = new String[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            keys[i] = (String)vec.elementAt(i);
        }

        // copies the codes onto themselves, which has no effect
        commandCodes = new int[keys.length];
        for (int i = 0; i < commandCodes.length; i++) {
            commandCodes[i] = commandCodes[i];
        }

        setSize(160, 200);

        // widen the panel to fit the longest entry
        for (int i = 0; i < lines.length; i++) {
            // Only the text before the first comma is measured, since that is all that gets
            // painted. Lines containing "#" there are not measured at all, so their width does not
            // grow the panel.
            String parts[] = Util.split(lines[i], ",");
            String line1 = parts[0];
            if (!line1.contains("#")) {
                // A line whose measure plus 50 exceeds the current width widens the panel. The
                // widest line wins because the check runs against the width as it grows.
                int elementLength = Slot.pageCount(Slot.defaultSlot, line1) + 50;
                if (elementLength > width) {
                    setSize(elementLength, height);
                }
            }
        }

        // wrap the title to the panel width
        if (title.length() > 0) {
            // Wrapping has to follow the widening, because it uses the final width less 18.
            this.lines = Slot.getLinesRaw(Slot.defaultSlot, title, width - 18);
        } else {
            this.lines = new Vector();
        }
        // Counts all input lines, empty ones included, together with the title lines, and caps the
        // total at ten rows.
        int numGridItems = this.lines.size() + lines.length;
        int maxVisibleItems = 10;
        int numVisibleItems = numGridItems <= maxVisibleItems ? numGridItems : maxVisibleItems;

        // The title's share of the ten rows is taken from the list. When the title alone wraps to
        // ten lines or more, the result is zero or less.
        int numVisibleListItems = numVisibleItems - this.lines.size();

        // resize again
        int itemHeight = 17;
        // For example, 2 title lines and 5 entries give 7 rows and h = 68 + 17 × 7 = 187. One
        // title line and 3 entries give 4 rows, so h = 136, which is raised to the 172 minimum.
        int h = 68+itemHeight*numVisibleItems;
        int minHeight = 172;
        if(h < minHeight)
            h = minHeight;
        setSize(width,h);

        // x is the safe inset plus 5, and y places the bottom edge 5 px above the screen bottom,
        // so height must be final before this call.
        setPosition(NinjaGame.getInstance().getSafeInset()+5,GameCore.getInstance().screenHeight-height-5);

        // The list starts 37 px below the top plus 14 px per title line, matching the 14 px
        // spacing of the title text in paint. Its item count is the input line count, while paint
        // iterates keys.
        list = new ScrollBar((byte)1,
                             15,
                             this.lines.size()*14+29+8,
                             width-20,
                             itemHeight*numVisibleListItems,
                             itemHeight,
                             lines.length);

        int buttonHeight = 30;
        int descOffset = 67;
        // The button sits 67 px from the right edge and 30 px above the bottom. Its event id 1000
        // is the one handleEvent answers with refresh().
        addButton(width-descOffset,height-buttonHeight,UiStrings.goodbyeButton,this,1000,-1-7);
    }

    /**
     * Used by the submenu path. arg2 carries the parent's picked index, which the child writes
     * before its own index.
     */
    public CommandMenu(Stage panel, String title, String lines[], int commandCode, int arg2) {
        init(panel, title, lines);
        subArg = arg2;
        commandId = commandCode;
    }

    /**
     * The codes array is indexed by input line and must cover every non-empty line, or copying
     * fails; target is used by the player actions, which cast it to LocalPlayer.
     */
    public CommandMenu(Stage panel, String title, String lines[], int codes[], Entity target) {
        init(panel, title, lines);
        this.target = target;
        // Remaps codes so they follow keys rather than input lines. For example, lines
        // {"A","","B"} with codes {7,8,9} give commandCodes {7,9}, and k stops once every key has
        // a code.
        commandCodes = new int[keys.length];
        for (int i = 0, k = 0; i < lines.length && k < commandCodes.length; i++) {
            if (lines[i].length() > 0) {
                commandCodes[k++] = codes[i];
            }
        }
    }

    /**
     * Same remapping as the target constructor, but target stays null, so player-action codes
     * logged an exception when used from such a menu.
     */
    public CommandMenu(Stage panel, String title, String lines[], int codes[]) {
        init(panel, title, lines);
        commandCodes = new int[keys.length];
        for (int i = 0, k = 0; i < lines.length && k < commandCodes.length; i++) {
            if (lines[i].length() > 0) {
                commandCodes[k++] = codes[i];
            }
        }
    }

    /**
     * Only commandId is set, and commandCodes keeps the zeros from init.
     */
    public CommandMenu(Stage panel, String title, String lines[], int commandCode) {
        init(panel, title, lines);
        commandId = commandCode;
    }

    /**
     * True when any entry starts with ":-!" or ":-?", or when selectedIndex is 3
     * at action stage 1.
     */
    private boolean isChatMode() {
        for (int i = 0; i < keys.length; i++) {
            String parts[] = Util.split(keys[i], ",");
            String keydata = parts[0];
            // init prefixes every unmarked entry with ":-chat", so only entries whose own leading
            // markup starts with ":-!" or ":-?" match here.
            if (keydata.startsWith(":-!") || keydata.startsWith(":-?")) {
                return true;
            }
        }
        if (GameScreen2.getInstance().selectedIndex == 3 && GameScreen2.getInstance().actionStage == 1) {
            return true;
        }
        return false;
    }

    /**
     * Sends the value 86 through sendSingleInt and logs any failure.
     */
    private void sendCode86() {
        try {
            GameScreen2.getInstance().sendSingleInt(86);
        } catch (Exception e) {
            Util.logException();
        }
    }

    /**
     * Sends a leave request naming the target player.
     */
    public void requestLeave() {
        try {
            LocalPlayer lp = (LocalPlayer)target;
            GameScreen2.getInstance().sendLeaveRequest(lp.displayName);
        } catch (Exception e1) {
            Util.logException();
        }
    }

    /**
     * Sends a text command naming the target player.
     */
    public void sendTextCommand() {
        try {
            LocalPlayer lp = (LocalPlayer)target;
            GameScreen2.getInstance().sendTextCommand(lp.displayName);
        } catch (Exception e1) {
            Util.logException();
        }
    }

    /**
     * Pushes a MineTile panel onto the owning stage.
     */
    private void openMineTile() {
        try {
            screen.addChild(new MineTile(screen));
            return;
        } catch (Exception e) {
            Util.logException();
        }
    }

    /**
     * Records the target's name in MenuPanel.selectedName before opening a DefaultPanel of kind 6
     * and starting a private chat with that player.
     */
    public void openWithTarget() {
        try {
            LocalPlayer lp = (LocalPlayer)target;
            MenuPanel.selectedName = lp.displayName;
            DefaultPanel newPanel = new DefaultPanel(GameScreen2.getInstance(),6);
            GameScreen2.getInstance().startPrivateChat(lp.displayName, newPanel);
        } catch (Exception e1) {
            Util.logException();
        }
    }

    /**
     * Sends a chat message addressed to the target's display name.
     */
    public void sendChatMessage() {
        try {
            LocalPlayer lp = (LocalPlayer)target;
            GameScreen2.getInstance().sendChatMessage(lp.displayName);
        } catch (Exception e1) {
            Util.logException();
        }
    }

    /**
     * Builds the message through createCode123 with subcode -104 and appends the target's name;
     * sendCodeNeg105 differs only in the subcode.
     */
    public void sendCodeNeg104() {
        try {
            LocalPlayer lp = (LocalPlayer)target;
            Message m = Message.createCode123((byte)-104);
            m.writeString(lp.displayName);
            m.send();
        } catch (Exception e1) {
            Util.logException();
        }
    }

    public void sendCodeNeg105() {
        try {
            LocalPlayer lp = (LocalPlayer)target;
            Message m = Message.createCode123((byte)-105);
            m.writeString(lp.displayName);
            m.send();
        } catch (Exception e1) {
            Util.logException();
        }
    }

    /**
     * Asks GameScreen2 to send a name request for the target.
     */
    public void sendNameRequest() {
        try {
            LocalPlayer lp = (LocalPlayer)target;
            GameScreen2.getInstance().sendNameRequest(lp.displayName);
        } catch (Exception e1) {
            Util.logException();
        }
    }

    /**
     * Sends message 32 carrying only the target's name.
     */
    public void sendCode32() {
        try {
            LocalPlayer lp = (LocalPlayer)target;
            Message m = new Message((byte)32);
            m.writeString(lp.displayName);
            m.send();
        } catch (Exception e1) {
            Util.logException();
        }
    }

    /**
     * Sends message 19 carrying only the target's name.
     */
    public void sendCode19() {
        try {
            LocalPlayer lp = (LocalPlayer)target;
            Message m = new Message((byte)19);
            m.writeString(lp.displayName);
            m.send();
        } catch (Exception e1) {
            Util.logException();
        }
    }

    /**
     * Passes the target's name to GameScreen2's chat sender.
     */
    public void sendChat() {
        try {
            LocalPlayer lp = (LocalPlayer)target;
            GameScreen2.getInstance().sendChat(lp.displayName);
        } catch (Exception e1) {
            Util.logException();
        }
    }

    /**
     * Has no local catch; a bad target's exception is caught by onFocusGained, which calls it.
     */
    public void sendPlayerAction() {
        LocalPlayer lp = (LocalPlayer)target;
        GameScreen2.getInstance().sendPlayerAction(lp.displayName);
    }

    /**
     * The rank-4 gated form of the send used by codes 7 and 9.
     */
    private void doAction50() {
        try {
            if (LocalPlayer.getInstance().prayerIcon >= 4) {
                GameScreen2.getInstance().sendSingleInt(50);
            } else {
                GameCore.getInstance().getSession().showMessage(Util.format(UiStrings.rankRequiredMessage,
                                                                                           "4"), -1);
            }
            return;
        } catch (Exception e) {
            Util.logException();
        }
    }

    /**
     * 1000 comes from the goodbye button, 1001 from the list.
     */
    @Override
    public void handleEvent(Waypoint event, int x, int y) {
        switch (event.type) {
            case 1000:
                refresh();
                break;
            case 1001:{
                // A tap with no hovered row does nothing. Tapping again while a countdown is
                // running restarts it at 3, and only the row hovered when it ends is used.
                if (event.parent.hoverIndex >= 0) {
                    delayTicks = 3;
                    break;
                }
                break;
            }
        }
    }

    @Override
    public Vector buildItems() {
        // The list item carries event id 1001, which is how list taps reach handleEvent.
        Vector result = super.buildItems();
        result.addElement(list.createItem(1001, this));
        return result;
    }

    @Override
    public void paint(CanvasPainter p) {
        // The frame comes first, so the title, scroll bar and rows are drawn over it.
        drawStandardPanel(p, left, top, width, height, "", (byte)2, doubleRow);
        for (int i = 0; i < lines.size(); i++) {
            // Title lines sit 14 px apart from y = 39, the same spacing used for the list offset
            // in init.
            Slot.drawTextWidth(Slot.defaultSlot, p, (String)lines.elementAt(i), 10, 39+i*14, 0, -1, 0xff000000);
        }

        drawScrollBar(p,list);

        for (int i = 0;i < keys.length;i++) {
            if(list.isVisibleIndex(i)) {
                if(i == list.hoverIndex) {
                    // Draws the highlight bar behind the hovered row before its text, so the text
                    // stays on top.
                    ImageUtils.drawScaledUnit(p,-7,0,20,list.cellSize*i,list.height-25,list.cellSize);
                }
                String parts[] = Util.split(keys[i], ",");
                // Only the text before the first comma is shown, which keeps submenu entries
                // hidden in the parent row.
                String txt = parts[0];
                if(i == list.anchorIndex) {
                    // The anchored row is drawn 1 px right and 1 px lower than the other rows.
                    Slot.drawTextWidth(Slot.defaultSlot, p, txt, 1, list.cellSize*i+8, 0, -1, 0xff000000);
                } else {
                    Slot.drawTextWidth(Slot.defaultSlot, p, txt, 0, list.cellSize*i+7, 0, -1, 0xff000000);
                }
            }
        }
        // Child widgets such as the goodbye button are drawn last, on top of the list.
        drawChildren(p);
    }

    /**
     * Messages sent to this panel are ignored.
     */
    @Override
    public void onMessage(int id, Object data, Widget source) {
    }

}
