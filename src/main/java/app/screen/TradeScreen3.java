/*
 * Shows a 300 by 220 panel with three tabbed lists: tab 0 holds the party's members, tab 1 the
 * PlayerGroup entries in offers, and tab 2 the local player plus nearby players. Button and row
 * clicks become outgoing Messages or GameScreen2 calls. Each tab has its own ScrollBar in
 * listViews, and the rebuild methods rebuild these from friendStatus, offers and items;
 * updateButtons runs all three. A row click in handleEvent builds a popup whose StringTable
 * carries the row index, and onMessage maps that index back to a player through getEntry or items.
 * Lists are drawn and handled only while currentStage() is 0; tradeActive and pendingSell carry
 * state between clicks, redraws and updates.
 */
package app.screen;

import app.battle.ItemList;
import app.battle.LocalPlayer;
import app.battle.MenuOption;
import app.battle.PlayerGroup;
import app.battle.ScrollBar;
import app.battle.StringTable;
import app.battle.Actor;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Button2;
import app.hud.ToggleButton;
import app.input.ImageUtils;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.Widget;

import java.util.Vector;

public class TradeScreen3 extends BaseScreen{
  /**
   * Static, so the chosen tab outlives this screen; each new instance selects it again in its
   * constructor and in selectItem.
   */
  private static int selectedIndex;
  private String[] labels = UiStrings.tabLabels;
  /**
   * Holds PlayerGroup entries for tab 1, and paint and getEntry show each group by its first
   * member. rebuildOfferList must run after this changes so the tab 1 list gets the new row count.
   */
  public Vector offers = new Vector();
  /**
   * The local player is always at index 0, followed by nearbyPlayers, so tab 2 row numbers index
   * straight into this Vector.
   */
  public Vector items = new Vector();
  private ItemList itemList;

  public Button2 actionButton;
  public Button2 secondaryButton;
  public ToggleButton backButton;
  public ToggleButton toggleButton;

  /**
   * Indexed by itemList.model.count (0 party, 1 offers, 2 players), so every tab index must
   * have a built ScrollBar before it is drawn or clicked.
   */
  private ScrollBar[] listViews;
  /**
   * While false, paint draws its own titled panel and buildItems drops the base's first component;
   * no code here sets it back to false once it is true.
   */
  private boolean tradeActive;
  /**
   * Set by button 103 and used up by updateButtons, which shows the not-found message once if
   * offers is empty at that point.
   */
  private boolean pendingSell;

  public TradeScreen3(Stage stage) {
    super(stage, 5, UiStrings.accumulationLabel);
    this.screen = stage;

    doubleRow = false;
    // Every position below is worked out from width and height, so the size has to be set first.
    setSize(300, 220);

    itemList = new ItemList(new StringTable(1001, labels), 4, 29, width - 8, 23, 66, this);
    // Example: the action button sits at x 300-8-70 = 222, y 220-28 = 192, and the secondary
    // button at 152; with width 69 that leaves a one-pixel gap between them.
    actionButton = createButton(width - 8 - 70, height - 28, UiStrings.groupPanelLabels[2], this, 101, 15);
    actionButton.width = (short) 69;
    actionButton.height = (short) 20;
    secondaryButton = createButton(width - 8 - 140, height - 28, UiStrings.traderLabel, this, 102, 15);
    secondaryButton.width = actionButton.width;
    secondaryButton.height = actionButton.height;
    backButton = createToggle(9, height - 28, UiStrings.seashellSuffix, this, 104);
    toggleButton = createToggle(79, height - 28, UiStrings.bulkMessage, this, 105);
    // Starts from GameScreen2's canDuel, which onMessage case 105 writes back, so the toggle keeps
    // its state when the screen is rebuilt.
    toggleButton.setChecked(GameScreen2.getInstance().canDuel);
    // Button 103 covers x 241 to 295, the slot that updateButtons also gives actionButton while
    // the player is in a party.
    Button2 generated = createButton(width - 8 - 8 - 43, height - 28, UiStrings.settingLabel, this, 103, 15);
    generated.width = (short) 54;
    generated.height = actionButton.height;
    itemList.addButton(actionButton, 0);
    itemList.addButton(secondaryButton, 0);
    itemList.addButton(backButton, 0);
    itemList.addButton(toggleButton, 0);
    itemList.addButton(generated, 1);

    // one list per tab: party members, offered groups, players
    listViews = new ScrollBar[3];

    // The rebuilds must come after listViews is created, and rebuildPartyList must come after
    // backButton because it sets that button's checked state.
    rebuildPartyList();

    rebuildOfferList();

    rebuildItems();

    // Restores the tab that was open the last time, kept in the static selectedIndex.
    itemList.selectTab(selectedIndex);

    // Goes through the override below, which at stage 0 selects the tab again and, on tab 1, asks
    // for a refresh. updateButtons then rebuilds all three lists and lays out the buttons.
    selectItem(0);

    updateButtons();

    new Message((byte) 43).sendIfConnected();
  }

  /**
   * Sends message 45 only while tab 1 is showing. It does nothing before itemList exists or on
   * other tabs, and send errors are logged, not thrown.
   */
  private void requestRefresh() {
    if(itemList == null || itemList.model.count != 1) {
      return;
    }

    try {
      new Message((byte) 45).sendIfConnected();
    } catch (Exception e) {
      Util.logError();
    }

  }

  /**
   * Rebuilds all three lists so their row counts match the current party, offers and players, then
   * places the two right-hand buttons by party state.
   */
  public void updateButtons() {
    rebuildPartyList();
    rebuildOfferList();
    rebuildItems();
    if(GameScreen2.getInstance().friendStatus != null && !GameScreen2.getInstance().friendStatus.isEmpty()) {
      // A party of exactly one member gets leftLabel on the secondary button; larger parties get
      // traderLabel.
      if(GameScreen2.getInstance().friendStatus.members.size() == 1) {
        secondaryButton.text = UiStrings.leftLabel;
      } else {
        secondaryButton.text = UiStrings.traderLabel;
      }

      secondaryButton.setFocused(false);
      actionButton.text = UiStrings.chooseAllLabel;
      // In a party the action button spans 241 to 295 (width 54) and the secondary spans 184 to
      // 238. Outside a party they span 226 to 295 (width 69) and 160 to 229, so both layouts keep
      // a 3-pixel gap.
      actionButton.moveTo(width - 8 - 8 - 43, height - 28);
      actionButton.width = (short) 54;
      actionButton.height = (short) 20;
      secondaryButton.moveTo(width - 8 - 8 - 100, height - 28);
    } else {
      secondaryButton.setFocused(true);
      actionButton.text = UiStrings.latestLabel;
      actionButton.moveTo(width - 8 - 8 - 58, height - 28);
      actionButton.width = (short) 69;
      actionButton.height = (short) 20;
      secondaryButton.moveTo(width - 8 - 8 - 124, height - 28);
    }

    // The secondary button always copies the action button's size, so this has to come after both
    // branches have set it.
    secondaryButton.width = actionButton.width;
    secondaryButton.height = actionButton.height;
    // Example: after button 103 sets pendingSell, if offers is still empty here the message is
    // shown and the flag cleared, so it appears only once per press.
    if(pendingSell && offers.size() == 0) {
      screen.showMessage(UiStrings.groupNotFoundMessage, -1);
      pendingSell = false;
    }

  }

  /**
   * A new ScrollBar for tab 2 replaces the old one each call, sized to the local player plus
   * however many nearby players there are.
   */
  public void rebuildItems() {
    items.clear();
    items.add(LocalPlayer.getInstance());
    items.addAll(GameScreen2.getInstance().nearbyPlayers);
    listViews[2] = new ScrollBar((byte) 1, 8, 59, width - 8 - 10, 126, 42, items.size());
  }

  @Override
  public void handleEvent(Waypoint waypoint, int x1, int y1) {
    super.handleEvent(waypoint, x1, y1);
    // Clicks are handled only at stage 0; at any other stage only the base class reacts.
    if(currentStage() == 0) {
      int allSet = waypoint.type;
      switch(allSet) {
        case 101:
          // Inside a party, button 101 moves to the last stage and opens chat on channel 3.
          // tradeActive and saveState come first, so the panel is drawn by the base screen from
          // then on. Outside a party it only sends message 41.
          if(GameScreen2.getInstance().friendStatus != null && !GameScreen2.getInstance().friendStatus.isEmpty()) {
            tradeActive = true;
            saveState();
            selectItem(getLastIndex());
            chatChannel = 3; // the chat's group (party) channel
            showChat();
          } else {
            try {
              new Message((byte) 41).sendIfConnected();
            } catch (Exception e) {
              Util.logError();
            }
          }
          break;
        case 102:
          try {
            new Message((byte) 44).sendIfConnected();
          } catch (Exception e) {
            Util.logError();
          }
          break;
        case 103:
          // Setting the flag before sending 45 lets updateButtons report an empty offer list
          // afterwards.
          pendingSell = true;

          try {
            new Message((byte) 45).sendIfConnected();
          } catch (Exception e) {
            Util.logError();
          }
          break;
        default:
          switch(allSet) {
            case 1001:
              // A negative hoverIndex means the click landed on no tab, so the tab and
              // selectedIndex stay unchanged.
              allSet = waypoint.parent.hoverIndex;
              if(allSet >= 0) {
                selectedIndex = allSet;
                itemList.selectTab(allSet);
                requestRefresh();
              }
              break;
            case 1003:
              // Comes from the list item that buildItems registers with id 1003; allSet becomes
              // the clicked row index.
              allSet = waypoint.parent.hoverIndex;
              if(allSet >= 0) {
                Vector options = new Vector();
                MenuOption option;
                // Tab 2 rows come from items. The break below leaves this switch, so the player's
                // own row opens no popup.
                if(itemList.model.count == 2) {
                  LocalPlayer entry = (LocalPlayer) items.elementAt(allSet);
                  if(entry.equals(LocalPlayer.getInstance())) {
                    break;
                  }

                  // In a party, the invite option appears only for the leader and only when the
                  // clicked player is not already a member. Outside a party, option 2005 carries
                  // groupTitle instead.
                  if(GameScreen2.getInstance().friendStatus != null && !GameScreen2.getInstance().friendStatus.isEmpty()) {
                    if(GameScreen2.getInstance().friendStatus.isLeader() && !GameScreen2.getInstance().friendStatus.hasMember(entry.displayName)) {
                      option = new MenuOption(2005, UiStrings.inviteLabel);
                      options.addElement(option);
                    }
                  } else {
                    option = new MenuOption(2005, UiStrings.groupTitle);
                    options.addElement(option);
                  }

                  options.addElement(new MenuOption(2006, UiStrings.friendsTitle));
                  options.addElement(new MenuOption(2002, UiStrings.relationshipLabel));
                  options.addElement(new MenuOption(2003, UiStrings.privateChatLabel));
                  options.addElement(new MenuOption(2004, UiStrings.viewInformationLabel));
                  option = new MenuOption(2008, UiStrings.cleanupLabel);
                  options.addElement(option);
                } else {
                  // Tabs 0 and 1 go through getEntry, so on tab 1 the popup is about the group's
                  // first member.
                  Actor actor = this.getEntry(allSet);
                  if(actor.name.equals(LocalPlayer.getInstance().displayName)) {
                    break;
                  }

                  // Kick (56) and appoint leader (57) are offered only on tab 0 and only to the
                  // party leader.
                  if(itemList.model.count == 0 && GameScreen2.getInstance().friendStatus != null && GameScreen2.getInstance().friendStatus.isLeader()) {
                    options.addElement(new MenuOption(56, UiStrings.kickFromGroupLabel));
                    options.addElement(new MenuOption(57, UiStrings.appointGroupLeaderLabel));
                  }

                  // Option 51 is left out when GameScreen2 already has a log for this name.
                  if(!GameScreen2.getInstance().hasLog(actor.name)) {
                    options.addElement(new MenuOption(51, UiStrings.makeFriendLabel));
                  }

                  options.addElement(new MenuOption(52, UiStrings.relationshipLabel));
                  options.addElement(new MenuOption(53, UiStrings.privateChatLabel));
                  options.addElement(new MenuOption(54, UiStrings.viewInformationLabel));
                  options.addElement(new MenuOption(2009, UiStrings.cleanupLabel));
                  if(itemList.model.count == 1 && (GameScreen2.getInstance().friendStatus == null || GameScreen2.getInstance().friendStatus.isEmpty())) {
                    PlayerGroup group = (PlayerGroup) offers.elementAt(allSet);
                    // Example: memberCount 5 gives maxed false and option 55 is offered unless
                    // leaderSet; memberCount 6 or more gives maxed true and hides it.
                    boolean maxed = group.memberCount < 6 ? false : true;
                    if(!maxed && !group.leaderSet) {
                      option = new MenuOption(55, UiStrings.trophyLabel);
                      options.addElement(option);
                    }
                  }
                }

                if(options.size() > 0) {
                  // Builds parallel name and key arrays, whose keys are the same numbers onMessage
                  // switches on. The StringTable key is the row index, which onMessage reads back
                  // as entry.key; the popup opens 25 pixels right of the click.
                  String[] names = new String[options.size()];
                  short[] keys = new short[options.size()];

                  for(int i = 0; i < options.size(); ++i) {
                    option = (MenuOption) options.elementAt(i);
                    names[i] = option.name;
                    keys[i] = (short) option.priority;
                  }

                  popup = UiFactory.addLabel(this, x1 + 25, y1, new StringTable(allSet, keys, names));
                }
              }
          }
      }
    }

  }

  @Override
  public void onMessage(int commandId, Object target, Widget sender) {
    super.onMessage(commandId, target, sender);
    // Uses the same stage 0 guard as handleEvent. Every entry.key below is the row index stored
    // when the popup was built.
    if(currentStage() == 0) {
      StringTable entry;
      LocalPlayer player;
      Actor actor;
      switch(commandId) {
        case 51:
          // Cases 51 to 57 look the row up through getEntry against whichever tab is current when
          // the option is chosen.
          entry = (StringTable) target;

          try {
            actor = this.getEntry(entry.key);
            GameScreen2.getInstance().sendAddFriend(actor.name);
          } catch (Exception e) {
            Util.logError();
          }
          break;
        case 52:
          entry = (StringTable) target;

          try {
            actor = this.getEntry(entry.key);
            GameScreen2.getInstance().sendChatMessage(actor.name);
          } catch (Exception e) {
            Util.logError();
          }
          break;
        case 53:
          entry = (StringTable) target;

          try {
            // The screen switches to the last stage before the name is looked up and the private
            // chat starts.
            tradeActive = true;
            saveState();
            selectItem(lastStage());
            actor = this.getEntry(entry.key);
            GameScreen2.getInstance().startPrivateChat(actor.name, this);
          } catch (Exception e) {
            Util.logError();
          }
          break;
        case 54:
          entry = (StringTable) target;

          try {
            actor = this.getEntry(entry.key);
            GameScreen2.getInstance().sendTextCommand(actor.name);
          } catch (Exception e) {
            Util.logError();
          }
          break;
        case 55:
          entry = (StringTable) target;

          try {
            actor = this.getEntry(entry.key);
            GameScreen2.getInstance().sendQuitCommand(actor.name);
          } catch (Exception e) {
            Util.logError();
          }
          break;
        case 56:
          entry = (StringTable) target;

          try {
            actor = this.getEntry(entry.key);
            // Kick and appoint send the target's name as a string after command bytes 46 and 47.
            Message message = new Message((byte) 46);
            message.writeString(actor.name);
            message.sendIfConnected();
          } catch (Exception e) {
            Util.logError();
          }
          break;
        case 57:
          entry = (StringTable) target;

          try {
            actor = this.getEntry(entry.key);
            Message message1 = new Message((byte) 47);
            message1.writeString(actor.name);
            message1.sendIfConnected();
          } catch (Exception e) {
            Util.logError();
          }
          break;
        default:
          switch(commandId) {
            case 104:
              try {
                // Toggle 104 only sends message 42; its checked state is set elsewhere, by
                // rebuildPartyList from leaderSet.
                new Message((byte) 42).sendIfConnected();
              } catch (Exception e) {
                Util.logError();
              }
              break;
            case 105:
              toggleButton.setChecked(toggleButton.isChecked());
              // Saves the toggle into canDuel, which the constructor reads back next time.
              GameScreen2.getInstance().canDuel = toggleButton.isChecked();
              break;
            default:
              switch(commandId) {
                case 2002:
                  entry = (StringTable) target;
                  // Cases 2002 to 2008 index items, so they match tab 2 rows. Cases 2007 and 2008
                  // have no try, so a bad index or cast escapes this method.
                  player = (LocalPlayer) items.get(entry.key);

                  try {
                    GameScreen2.getInstance().sendChatMessage(player.displayName);
                  } catch (Exception e) {
                    Util.logError();
                  }
                  break;
                case 2003:
                  entry = (StringTable) target;
                  player = (LocalPlayer) items.get(entry.key);

                  try {
                    tradeActive = true;
                    saveState();
                    selectItem(lastStage());
                    GameScreen2.getInstance().startPrivateChat(player.displayName, this);
                  } catch (Exception e) {
                    Util.logError();
                  }
                  break;
                case 2004:
                  entry = (StringTable) target;
                  player = (LocalPlayer) items.get(entry.key);

                  try {
                    GameScreen2.getInstance().sendTextCommand(player.displayName);
                  } catch (Exception e) {
                    Util.logError();
                  }
                  break;
                case 2005:
                  entry = (StringTable) target;

                  try {
                    player = (LocalPlayer) items.elementAt(entry.key);
                    GameScreen2.getInstance().sendLeaveRequest(player.displayName);
                  } catch (Exception e) {
                    Util.logError();
                  }
                  break;
                case 2006:
                  entry = (StringTable) target;

                  try {
                    player = (LocalPlayer) items.elementAt(entry.key);
                    GameScreen2.getInstance().sendAddFriend(player.displayName);
                  } catch (Exception e) {
                    Util.logError();
                  }
                  break;
                case 2007:
                  entry = (StringTable) target;
                  player = (LocalPlayer) items.elementAt(entry.key);
                  GameScreen2.getInstance().sendNameRequest(player.displayName);
                  break;
                case 2008:
                  entry = (StringTable) target;
                  player = (LocalPlayer) items.elementAt(entry.key);
                  GameScreen2.getInstance().sendNameCommand(player.displayName);
                  break;
                case 2009:
                  entry = (StringTable) target;

                  try {
                    // Case 2009 comes from the tab 0 and 1 popup, so it goes through getEntry
                    // instead of items.
                    actor = this.getEntry(entry.key);
                    GameScreen2.getInstance().sendNameCommand(actor.name);
                  } catch (Exception e) {
                    Util.logError();
                  }
              }
          }
      }
    }

  }

  @Override
  public Vector buildItems() {
    Vector components = super.buildItems();
    // Without tradeActive the first component from the base list is left out; the same flag
    // chooses the panel in paint.
    if(!tradeActive) {
      components.removeElementAt(0);
    }

    if(currentStage() == 0) {
      components.addElement(itemList.getSelectedArea());
      // Adds the current tab's list as item 1003, which comes back to handleEvent as row clicks;
      // listViews must already hold a ScrollBar for that tab index.
      components.addElement(listViews[itemList.model.count].createItem(1003, this));
    }

    return components;
  }

  /**
   * A negative index returns null. Tab 1 returns the first member of the offer group at that
   * index, and any other tab, tab 2 included, reads the party members. An index out of range
   * throws from Vector.elementAt, which the onMessage callers catch.
   */
  public Actor getEntry(int index) {
    Actor entry = null;
    if(index >= 0) {
      if(itemList.model.count == 1) {
        entry = (Actor) ((PlayerGroup) offers.elementAt(index)).members.firstElement();
      } else {
        entry = (Actor) GameScreen2.getInstance().friendStatus.members.elementAt(index);
      }
    }

    return entry;
  }

  @Override
  public void onFocusGained() {
    super.onFocusGained();
    if(currentStage() == 0) {
      itemList.reset();

      for(int i = 0; i < listViews.length; ++i) {
        listViews[itemList.model.count].animate();
      }

      // Being in a party when focus returns also sets tradeActive. A leader has both toggles set
      // unfocused, a non-party player has both focused, and a non-leader member leaves them
      // unchanged.
      if(GameScreen2.getInstance().friendStatus != null && !GameScreen2.getInstance().friendStatus.isEmpty()) {
        tradeActive = true;
        if(GameScreen2.getInstance().friendStatus.isLeader()) {
          backButton.setFocused(false);
          toggleButton.setFocused(false);
        }
      } else {
        backButton.setFocused(true);
        toggleButton.setFocused(true);
      }
    }

  }

  @Override
  public void paint(CanvasPainter p) {
    // The current translation is saved so the title panel branch can restore it.
    int offX = p.getTranslateX();
    int offY = p.getTranslateY();
    if(tradeActive) {
      super.paint(p);
    } else {
      // The standalone look: a plain panel with groupTitle centred at x 150 (width / 2), y 15.
      drawStandardPanel(p, left, top, width, height, "", (byte) 2, doubleRow);
      translateTo(p, left, top);
      Slot.drawTextPart(Slot.titleFont, p, UiStrings.groupTitle, width / 2, 15, 2, -2560, 0);
      translateTo(p, offX, offY);
    }

    if(currentStage() == 0) {
      itemList.paint(p);
      // The list origin is 4 pixels in and 51 down (tab strip at 29 plus 22); rows are drawn
      // relative to it inside the clip.
      translateTo(p, left + 4, top + 29 + 22);
      drawBorderSimple(p, -1, 0, width - 8 + 1, contentHeight() - 56 + 8, 4, 55, 56);
      beginClip(p, this.listViews[itemList.model.count]);
      int row;
      if(itemList.model.count == 0) {
        for(row = 0; row < listViews[itemList.model.count].cellCount; ++row) {
          if(listViews[itemList.model.count].isVisibleIndex(row)) {
            try {
              int color;
              if(row == listViews[itemList.model.count].hoverIndex) {
                // The hover fill is 38 pixels high, starting one pixel into the 40-pixel row
                // background drawn next.
                p.setTint(-3640790);
                p.fillRect(1, row * listViews[itemList.model.count].cellSize + 1, listViews[itemList.model.count].width - 2, 38);
              }

              Actor actor = (Actor) GameScreen2.getInstance().friendStatus.members.elementAt(row);
              drawRowBackground(p, 0, row * listViews[itemList.model.count].cellSize, listViews[itemList.model.count].width, 40, -13, 84, 5, 1, 1);
              ImageUtils.drawScaled(p, actor.getTypeName(), 0, 10, row * listViews[itemList.model.count].cellSize + 5, 83);
              if(row == listViews[itemList.model.count].hoverIndex) {
                color = -2560;
              } else {
                color = -1;
              }

              int offset = row * listViews[itemList.model.count].cellSize + 10;
              int x = 46;
              // The anchor row's text moves one pixel right and down unless it is the player's own
              // row. Example: row 2 draws at x 47, y 2*cellSize+11 instead of 46 and
              // 2*cellSize+10.
              if(row == listViews[itemList.model.count].anchorIndex && !actor.name.equals(LocalPlayer.getInstance().displayName)) {
                offset += 1;
                x = 47;
              }

              Slot.drawTextSimple(Slot.bodyFont, p, UiStrings.groupPanelLabels[3] + " " + actor.name, x, offset, 0, color);
              Slot.drawTextSimple(Slot.bodyFont, p, UiStrings.groupPanelLabels[5] + " " + (int) actor.speed, x, offset + 10, 0, color);
              // The third line shows the name from questRecords at the actor's level.
              Slot.drawTextSimple(Slot.bodyFont, p, UiStrings.groupPanelLabels[4] + " " + GameCore.getInstance().questRecords[actor.level].name, x, offset + 20, 0, color);
              // Only the first party row gets the extra joinClanRequest label, at x 272 (width -
              // 28) with alignment value 1.
              if(row == 0) {
                Slot.drawTextSimple(Slot.bodyFont, p, "(" + UiStrings.joinClanRequest + ")", width - 8 - 20, row * listViews[itemList.model.count].cellSize + 20, 1, -7812062);
              }
            } catch (Exception e) {
              // Exceptions are caught per row, so a failing row is skipped and the later rows
              // still draw.
              ;
            }
          }
        }
      } else if(itemList.model.count == 1) {
        for(row = 0; row < listViews[itemList.model.count].cellCount; ++row) {
          if(listViews[itemList.model.count].isVisibleIndex(row)) {
            try {
              int color;
              if(row == listViews[itemList.model.count].hoverIndex) {
                p.setTint(-3640790);
                p.fillRect(1, row * listViews[itemList.model.count].cellSize + 1, listViews[itemList.model.count].width - 2, 38);
              }

              PlayerGroup group = (PlayerGroup) offers.elementAt(row);
              // Each offer row shows its group's first member, the same one getEntry returns for
              // tab 1.
              Actor actor = (Actor) group.members.firstElement();
              drawRowBackground(p, 0, row * listViews[itemList.model.count].cellSize, listViews[itemList.model.count].width, 40, -13, 84, 5, 1, 1);
              ImageUtils.drawScaled(p, actor.getTypeName(), 0, 10, row * listViews[itemList.model.count].cellSize + 5, 83);
              if(row == listViews[itemList.model.count].hoverIndex) {
                color = -2560;
              } else {
                color = -1;
              }

              int offset1 = row * listViews[itemList.model.count].cellSize + 10;
              int x1 = 46;
              if(row == listViews[itemList.model.count].anchorIndex && !actor.name.equals(LocalPlayer.getInstance().displayName)) {
                offset1 += 1;
                x1 = 47;
              }

              Slot.drawTextSimple(Slot.bodyFont, p, UiStrings.groupPanelLabels[3] + " " + actor.name, x1, offset1, 0, color);
              if(group.leaderSet) {
                // marker icon right after the name text
                Cache.drawIcon(p, 44, 0, x1 + 4 + Slot.lineCount(Slot.bodyFont, UiStrings.groupPanelLabels[3] + " " + actor.name), offset1 - 4, 0);
              }

              Slot.drawTextSimple(Slot.bodyFont, p, UiStrings.groupPanelLabels[5] + " " + (int) actor.speed, x1, offset1 + 10, 0, color);
              Slot.drawTextSimple(Slot.bodyFont, p, UiStrings.groupPanelLabels[4] + " " + GameCore.getInstance().questRecords[actor.level].name, x1, offset1 + 20, 0, color);
              // A full group shows levelsLabel in red (-65536); otherwise the member count is
              // shown in parentheses before timeLabel.
              if(group.isMaxed()) {
                Slot.drawTextSimple(Slot.bodyFont, p, UiStrings.levelsLabel, width - 8 - 20, row * listViews[itemList.model.count].cellSize + 20, 1, -65536);
              } else {
                Slot.drawTextSimple(Slot.bodyFont, p, "(" + group.memberCount + UiStrings.timeLabel, width - 8 - 20, row * listViews[itemList.model.count].cellSize + 20, 1, -1);
              }
            } catch (Exception e) {
              ;
            }
          }
        }
      } else if(itemList.model.count == 2) {
        // Here the try wraps the whole loop, so the first failing row stops all the rows after it,
        // unlike tabs 0 and 1.
        try {
          for(row = 0; row < listViews[itemList.model.count].cellCount; ++row) {
            if(listViews[itemList.model.count].isVisibleIndex(row)) {
              if(row == listViews[itemList.model.count].hoverIndex) {
                p.setTint(-3640790);
                p.fillRect(1, row * listViews[itemList.model.count].cellSize + 1, listViews[itemList.model.count].width - 2, 38);
              }

              LocalPlayer player = (LocalPlayer) items.get(row);
              drawRowBackground(p, 0, row * listViews[itemList.model.count].cellSize, listViews[itemList.model.count].width, 40, -13, 84, 5, 1, 1);
              // Tab 2 picks its icon from mapRecords by baseFrame, and its third line from
              // questRecords by stance, not by level.
              ImageUtils.drawScaled(p, GameCore.getInstance().mapRecords[player.baseFrame].iconId, 0, 10, row * listViews[itemList.model.count].cellSize + 5, 83);
              int color;
              if(row == listViews[itemList.model.count].hoverIndex) {
                color = -2560;
              } else {
                color = -1;
              }

              int offset2 = row * listViews[itemList.model.count].cellSize + 10;
              int x2 = 46;
              if(row == listViews[itemList.model.count].anchorIndex && !player.displayName.equals(LocalPlayer.getInstance().displayName)) {
                offset2 += 1;
                x2 = 47;
              }

              Slot.drawTextSimple(Slot.bodyFont, p, UiStrings.groupPanelLabels[3] + " " + player.displayName, x2, offset2, 0, color);
              Slot.drawTextSimple(Slot.bodyFont, p, UiStrings.groupPanelLabels[5] + " " + player.getExperienceLevel(), x2, offset2 + 10, 0, color);
              Slot.drawTextSimple(Slot.bodyFont, p, UiStrings.groupPanelLabels[4] + " " + GameCore.getInstance().questRecords[player.stance].name, x2, offset2 + 20, 0, color);
            }
          }
        } catch (Exception e) {
          ;
        }
      }

      endList(p);
      // Goes back to the tab-strip origin. Example: the tab 2 footer counts items, so four nearby
      // players show as 5.
      translateTo(p, left + 4, top + 29);
      if(itemList.model.count == 2) {
        Slot.drawTextSimple(Slot.bodyFont, p, UiStrings.rankingBoardLabel + items.size(), 10, contentHeight() - 10, 0, -1);
      }
    }

  }

  private void rebuildPartyList() {
    // Reads friendStatus without a null check, so it must be non-null whenever this runs.
    // backButton's checked state follows leaderSet.
    listViews[0] = new ScrollBar((byte) 1, 8, 59, width - 8 - 10, 126, 42, GameScreen2.getInstance().friendStatus.members.size());
    backButton.setChecked(GameScreen2.getInstance().friendStatus.leaderSet);
  }

  private void rebuildOfferList() {
    // Row count comes from offers at call time, so the list goes stale until this runs again after
    // offers changes.
    listViews[1] = new ScrollBar((byte) 1, 8, 59, width - 8 - 10, 126, 42, offers.size());
  }

  @Override
  public void selectItem(int id) {
    super.selectItem(id);
    // The null check covers calls made before the constructor assigns itemList. At stage 0 the
    // stored tab is selected again and refreshed; moving to the last stage opens chat, as in
    // handleEvent's 101 path.
    if(itemList != null) {
      if(currentStage() == 0) {
        itemList.selectTab(selectedIndex);
        requestRefresh();
      } else if(getSelectedIndex() == getLastIndex()) {
        showChat();
      }
    }

  }

  @Override
  public void layout() {
    super.layout();
  }
}
