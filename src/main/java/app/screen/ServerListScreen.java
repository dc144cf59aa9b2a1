/*
 * Server picker with a list of group names on the left and the servers of the chosen group on the
 * right. Group 0 is built here from the value stored under arr_server, from entries whose suffix
 * matches a UiStrings.optionListTwo value, and from the current and selected servers; the
 * remaining groups mirror GameCore's groups in reverse. Clicking a server starts a countdown that
 * onFocusGained runs down before passing that server to the parent screen with code 1005.
 */
package app.screen;

import app.battle.LabelInfo;
import app.battle.MessageBlock;
import app.battle.ScrollBar;
import app.battle.ScrollList;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.net.AssetCache;
import app.net.GameCore;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;
import game.NinjaGame;

import java.util.Vector;

public class ServerListScreen extends PanelBase {
  private ScrollList serverList;
  private ScrollBar[] serverPanels;
  private MessageBlock[] serverGroups;
  private int connectCountdown;
  private int selectedServer;

  /**
   * Appends info only when no entry already has an equal hint and the same offsetX, so the first
   * of any duplicates keeps its place and suffix.
   */
  private void addUnique(Vector servers, LabelInfo info) {
    for (int i = 0; i < servers.size(); i++) {
      if (((LabelInfo)servers.get(i)).hint.equals(info.hint) && ((LabelInfo)servers.get(i)).offsetX == info.offsetX)
        return;
    }
    servers.add(info);
  }

  public ServerListScreen(LabelInfo server, Stage parent, int index) {
    selectedServer = index;
    screen = parent;
    setSize(300, 215);
    // Saved before fetchServerList and written back after the loop, so any change made to
    // selectedServer in between is undone.
    LabelInfo backup = GameCore.getInstance().selectedServer;
    NinjaGame.getInstance().fetchServerList();
    serverGroups = new MessageBlock[GameCore.getInstance().serverGroups.length + 1];
    serverGroups[0] = new MessageBlock();
    serverGroups[0].label = UiStrings.talismanCrystalSelect;
    Vector connected = new Vector();
    int i;
    try {
      // The stored value is split at colons; the first part is compared case-insensitively with
      // each hint and the second, parsed as an integer, with offsetX.
      String[] tokens = AssetCache.readString("arr_server").split(":");
      Vector disconnected = new Vector();
      LabelInfo hostA;
      for (i = 0; i < GameCore.getInstance().serverGroups.length; i++) {
        for (int j = 0; j < GameCore.getInstance().serverGroups[i].lines.length; j++) {
          hostA = GameCore.getInstance().serverGroups[i].lines[j];
          if (hostA.hint.toLowerCase().equals(tokens[0].toLowerCase())
              && hostA.offsetX == Integer.parseInt(tokens[1])) {
            LabelInfo firstMatch = hostA.clone();
            // The match and its clone both get the first optionListTwo suffix, so the match shows
            // it in its own group too.
            firstMatch.suffix = hostA.suffix = UiStrings.optionListTwo[0];
            addUnique(connected, firstMatch);
          } else {
            for (int sx = 0; sx < UiStrings.optionListTwo.length; sx++) {
              if (hostA.suffix.toUpperCase().equals(UiStrings.optionListTwo[sx])) {
                disconnected.add(hostA.clone());
                break;
              }
            }
          }
        }
      }
      if (GameCore.getInstance().currentServer != null)
        disconnected.add(GameCore.getInstance().currentServer);
    
      // Matched servers were added first, so they lead group 0; the others, then the current
      // server, follow in that order after deduplication.
      for (int j = 0; j < disconnected.size(); j++)
        addUnique(connected, (LabelInfo)disconnected.get(j));
    } 
    catch (Exception ignored) {}
    if (GameCore.getInstance().selectedServer != null)
      addUnique(connected, GameCore.getInstance().selectedServer.clone());
    GameCore.getInstance().selectedServer = backup;
    serverGroups[0].lines = new LabelInfo[connected.size()];
    for (i = 0; i < connected.size(); i++) {
      serverGroups[0].lines[i] = (LabelInfo)connected.get(i);
    }
    // groups after the first are copied in reverse order, each with its servers reversed
    for (i = 0; i < GameCore.getInstance().serverGroups.length; ) {
      MessageBlock srcBlock = GameCore.getInstance().serverGroups[GameCore.getInstance().serverGroups.length - 1 - i];
      // i is advanced before use, so with three groups source groups 2, 1 and 0 land in slots 1, 2
      // and 3, leaving slot 0 for the built group.
      i++;
      serverGroups[i] = new MessageBlock();
      serverGroups[i].label = srcBlock.label;
      serverGroups[i].lines = new LabelInfo[srcBlock.lines.length];
      for (int sz = 0; sz < srcBlock.lines.length; sz++) {
        serverGroups[i].lines[sz] = srcBlock.lines[srcBlock.lines.length - 1 - sz];
      }
    }
    String[] labels = new String[serverGroups.length];
    for (i = 0; i < serverGroups.length; i++) {
      labels[i] = serverGroups[i].label;
    }
    StringTable options = new StringTable(1001);
    options.strings = labels;
    serverList = new ScrollList(options, width, 1, 26, 87, getListHeight() + 6, 33, this);
    serverPanels = new ScrollBar[serverList.getCount()];
    for (int k = 0; k < serverGroups.length; k++) {
      // One scroll panel per group, with one row per server in it.
      serverPanels[k] = new ScrollBar((byte)1, serverList.getRight() + 8, 39, width - 110, 162, 27, serverGroups[k].lines.length);
    }
  }

  @Override
  public void paint(CanvasPainter g) {
    drawStandardPanel(g, left, top, width, height, UiStrings.serverLabel, (byte)2, doubleRow);
    serverList.paint(g, -11);
    drawFrame(g, left, top);
    beginClip(g, serverPanels[serverList.getSelected()]);
    for (int i = 0; i < serverPanels[serverList.getSelected()].cellCount; i++) {
      int y;
      short width;
      int height;
      int _code;
      // Hovered and other rows differ only in the panel style code.
      if (i == serverPanels[serverList.getSelected()].hoverIndex) {
        y =  i * serverPanels[serverList.getSelected()].cellSize;
        width = serverPanels[serverList.getSelected()].width;
        height = serverPanels[serverList.getSelected()].cellSize - 1;
        _code = -14;
      } else {
        y = i * serverPanels[serverList.getSelected()].cellSize;
        width = serverPanels[serverList.getSelected()].width;
        height = serverPanels[serverList.getSelected()].cellSize - 1;
        _code = -13;
      }
      drawPanel(g, 0, y, width, height, _code, 84, 5, 1, 1);
      String label = serverGroups[serverList.getSelected()].lines[i].getDisplayText();
      // The anchored row's name is drawn one pixel further right and lower.
      if (i == serverPanels[serverList.getSelected()].anchorIndex) {
        Slot.drawTextSimple(Slot.slotB, g, label, 16, i * serverPanels[serverList.getSelected()].cellSize + (serverPanels[serverList.getSelected()].cellSize / 2) + 1, 0, -1);
      } else {
        Slot.drawTextSimple(Slot.slotB, g, label, 15, i * serverPanels[serverList.getSelected()].cellSize + (serverPanels[serverList.getSelected()].cellSize / 2), 0, -1);
      }
      // A matched suffix is drawn near the right edge in a colour picked by its position in
      // optionListTwo: the first three get their own colours, later ones share a default;
      // unmatched suffixes are not drawn.
      for (int j = 0; j < UiStrings.optionListTwo.length; j++) {
        if (serverGroups[serverList.getSelected()].lines[i].suffix.toUpperCase().equals(UiStrings.optionListTwo[j])) {
          int color;
          switch (j) {
          case 0:
            color = -16711681;
            break;
          case 1:
            color = -2560;
            break;
          case 2:
            color = -3407617;
            break;
          default:
            color = -1;
            break;
          }
          Slot.drawTextWidth(Slot.slotB, g, serverGroups[serverList.getSelected()].lines[i].suffix, serverPanels[serverList.getSelected()].width - 10, i * serverPanels[serverList.getSelected()].cellSize + (serverPanels[serverList.getSelected()].cellSize / 2), 1, color, -10275328);
          break;
        }
      }
    }
    endClip(g);
  }

  @Override
  public void handleEvent(Waypoint node, int mx, int my) {
    // While a countdown runs every click is ignored, so neither the group nor the chosen server
    // can change before it is sent.
    if (connectCountdown > 0)
      return;
    switch (node.type) {
    case 1001:
      int index = node.parent.hoverIndex;
      if (index < 0) return;
      serverList.select(index);
      return;
    case 1002:
      int index2 = node.parent.hoverIndex;
      if (index2 < 0) return;
      // 1002 comes from the server panel's region in buildItems; the hovered row becomes the
      // server to send.
      connectCountdown = 4;
      selectedServer = index2;
      return;
    }
    return;
  }

  @Override
  public void onMessage(int code, Object data, Widget sender) {
  }
  
  @Override
  public Vector buildItems() {
	Vector items = super.buildItems();
	items.addElement(serverList.getSelectedArea());
	items.addElement(serverPanels[serverList.getSelected()].createItem(1002, this));
	return items;
  }

  @Override
  public void onFocusGained() {
	serverList.reset();
	serverPanels[serverList.getSelected()].animate();
    // Each call lowers the countdown; with 4 set on click, the server is sent on the fourth call,
    // after refresh.
    if (connectCountdown > 0) {
      connectCountdown--;
      if (connectCountdown == 0) {
        refresh();
        screen.onMessage(1005, serverGroups[serverList.getSelected()].lines[selectedServer], this);
      }
    }
  }
}
