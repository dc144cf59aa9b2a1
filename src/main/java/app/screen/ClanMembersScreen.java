/*
 * Shows a clan window with five tabs, all filled from one server message. loadState parses that
 * message into clan totals, the member list, text lines, skill slots and owned region indexes,
 * then builds one scroll panel per tab. paint draws the selected tab, and buildItems registers a
 * touch area for it with an event code. handleEvent answers those codes by opening popup menus,
 * whose choices come back through onMessage as request sends or child screens. Choices that need
 * confirming open dialogs whose answers return to handleEvent as codes 2001 to 2004.
 */
package app.screen;

import app.battle.Actor;
import app.battle.GridScroller;
import app.battle.Util;
import app.battle.LocalPlayer;
import app.battle.NamedGroup;
import app.battle.ScrollBar;
import app.battle.ScrollList;
import app.battle.ShopItem;
import app.battle.Skill;
import app.battle.StringTable;
import app.battle.Trait;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.ToggleButton;
import app.input.ImageUtils;
import app.net.AssetCache;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.text.TextHelper;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.Widget;

import java.util.Vector;

public class ClanMembersScreen extends BaseScreen {
	/**
	 * Read as a single byte in loadState and only printed on tab 0.
	 */
	private int quota;
	/**
	 * Message text wrapped at 190 px. It starts as an empty array so that panel sizing and
	 * painting still work if parsing stops before this field is read.
	 */
	private String[] notes;
	private int level;
	/**
	 * Read as an int and shown on tab 0, both as a raw value and as a percentage of capacity.
	 */
	private int memberCount;
	private int capacity;
	private int usage;
	private int coins;
	/**
	 * Every member from the last message, in message order. visibleMembers holds the subset shown
	 * on tab 1.
	 */
	public Vector members;
	public Vector visibleMembers;
	public String targetName;
	private Vector textLines;
	private GridScroller slotGrid;
	public Vector slots;
	/**
	 * Integer indexes into GameCore regionRecords. A region listed here is drawn as owned on tab 3
	 * and shows no price.
	 */
	public Vector friendList;
	private ScrollList tabBar;
	private ToggleButton searchField;
	/**
	 * One entry per tab string. Indexes 0, 1, 2 and 3 back tabs 0, 1, 3 and 4, while tab 2 uses
	 * slotGrid instead. Any further entries stay null, which onFocusGained allows for.
	 */
	private ScrollBar[] panels;
	private String clanName;
	private long elapsedTime;
	private String statusText;
	private int statusColor;
	private int statusHeight;
	/**
	 * flags value of the member whose name matches the local display name. 5 and 4 unlock extra
	 * menu entries. loadState never resets it, so if no member matches it keeps its earlier value,
	 * or 0 on first load.
	 */
	public int myRank;
	/**
	 * Scratch value, reassigned inside each ScrollBar construction so the viewport height and cell
	 * size use the same number.
	 */
	private int rowHeight;

	/**
	 * Rebuilds visibleMembers from members and recreates panels[1] to match. With the toggle
	 * checked, only members whose alive flag is set are kept. Because panels[1] is replaced, its
	 * hover and scroll state start over.
	 */
	private void refreshMemberList() {
		visibleMembers.clear();

		if (searchField.isChecked()) {
			for (int i = 0; i < members.size(); ++i) {
				Actor member = (Actor) members.elementAt(i);
				if (member.alive) {
					visibleMembers.add(member);
				}
			}
		} else {
			visibleMembers.addAll(members);
		}

		// The key is the account name, the same key the constructor reads to restore the toggle.
		AssetCache.putBoolean(TextHelper.newStringBuilder("").append(LocalPlayer.getInstance().accountName).toString(), searchField.isChecked());
		// Operands are evaluated left to right, so rowHeight becomes 50 before it is passed as the
		// cell size. That gives a 150 px viewport showing three rows.
		this.panels[1] = new ScrollBar((byte) 1, this.tabBar.getRight() + 7, this.tabBar.top + 7 + 6, this.width - 8 - 100, 3 * (this.rowHeight = 50), this.rowHeight, this.visibleMembers.size());
	}

	@Override
	public void handleEvent(Waypoint action, int x, int y) {
		// Events are only handled while getState() is 0, the same condition paint and buildItems
		// check.
		super.handleEvent(action, x, y);
		if (this.getState() == 0) {
			switch (action.type) {
			case 1001:
				if (action.parent.hoverIndex >= 0) {
					int tab = action.parent.hoverIndex;
					// Saving the tab in gameMode lets the constructor reopen the same tab the next
					// time this screen is built.
					GameScreen2.getInstance().gameMode = (byte) tab;
					this.tabBar.select(tab);
				}
				return;
			case 1004: {
				// Menu for the status label. Rank 5 gets codes 60, 61 and 62, rank 4 gets 60, 62
				// and 63, and every other rank gets 62 and 63. The list is never empty, so a popup
				// always opens.
				int menuY = y - 72;
				Vector options = new Vector();
				if (this.myRank == 5) {
					options.addElement(new NamedGroup(60, UiStrings.notificationLabel3));
					options.addElement(new NamedGroup(61, UiStrings.beginLabel));
					options.addElement(new NamedGroup(62, UiStrings.donateLabel2));
				} else if (this.myRank == 4) {
					options.addElement(new NamedGroup(60, UiStrings.notificationLabel3));
					options.addElement(new NamedGroup(62, UiStrings.donateLabel2));
					options.addElement(new NamedGroup(63, UiStrings.silverTransferLabel));
				} else {
					options.addElement(new NamedGroup(62, UiStrings.donateLabel2));
					options.addElement(new NamedGroup(63, UiStrings.silverTransferLabel));
				}

				if (options.size() > 0) {
					String[] labels = new String[options.size()];
					short[] codes = new short[options.size()];
					for (int i = 0; i < options.size(); ++i) {
						NamedGroup option = (NamedGroup) options.elementAt(i);
						labels[i] = option.name;
						codes[i] = (short) option.priority;
					}

					// A two-entry menu is placed 15 px lower than a three-entry one. Key 0 is used
					// because these choices do not refer to a member.
					this.popup = UiFactory.addLabel(this, x + 5, options.size() == 2 ? menuY + 15 : menuY, new StringTable(0, codes, labels));
				}
				return;
			}
			case 1010: {
				// This is a row index in panels[1], so it points into visibleMembers. getMember
				// reads visibleMembers only while tab 1 is selected, so the tab must not change
				// between opening the menu and choosing from it.
				int index = action.parent.hoverIndex;
				if (index >= 0) {
					// build the popup menu for the selected member
					Vector options = new Vector();
					Actor member = this.getMember(index);
					// Tapping your own row leaves options empty, so no popup opens.
					if (!member.name.equals(LocalPlayer.getInstance().displayName)) {
						NamedGroup option;
						// Example: a rank-5 player taps a member with flags 3. The list becomes
						// 55, 58, 59, then 64 (since 5 > 3), then 51 if no log exists for that
						// name, then 52, 53 and 54. A member with flags 0 gets 65, 56 and 57 in
						// place of 55.
						if (this.myRank == 5) {
							if (member.flags > 0) {
								option = new NamedGroup(55, UiStrings.feeLabel);
							} else {
								options.addElement(new NamedGroup(65, UiStrings.transferClanHeadLabel));
								options.addElement(new NamedGroup(56, UiStrings.appointViceChiefMessage));
								option = new NamedGroup(57, UiStrings.appointElderMessage);
							}

							options.addElement(option);
							options.addElement(new NamedGroup(58, UiStrings.viceChiefLabel));
							options.addElement(new NamedGroup(59, UiStrings.createClanTitle));
						} else if (this.myRank == 4) {
							// Rank 4 only gets rank actions on members whose flags are 3 or lower.
							if (member.flags <= 3) {
								options.addElement(member.flags > 0 ? new NamedGroup(55, UiStrings.feeLabel) : new NamedGroup(57, UiStrings.appointElderMessage));
								options.addElement(new NamedGroup(58, UiStrings.viceChiefLabel));
							}
						}

						// Code 64 is the same in both branches; only its label changes, depending
						// on the member's visible flag.
						if (this.myRank > 0 && this.myRank > member.flags) {
							options.addElement(member.visible ? new NamedGroup(64, UiStrings.titleLabel) : new NamedGroup(64, UiStrings.idLabel));
						}

						if (!GameScreen2.getInstance().hasLog(member.name)) {
							options.addElement(new NamedGroup(51, UiStrings.insuranceTitle));
						}

						options.addElement(new NamedGroup(52, UiStrings.systemTitle));
						options.addElement(new NamedGroup(53, UiStrings.privateChatLabel));
						options.addElement(new NamedGroup(54, UiStrings.viewInformationLabel));
					}

					if (options.size() > 0) {
						String[] labels = new String[options.size()];
						short[] codes = new short[options.size()];
						for (int i = 0; i < options.size(); ++i) {
							NamedGroup entry = (NamedGroup) options.elementAt(i);
							labels[i] = entry.name;
							codes[i] = (short) entry.priority;
						}

						// The row index is stored as the table key. onMessage passes it back to
						// getMember to find the chosen member.
						this.popup = UiFactory.addLabel(this, x + 25, y, new StringTable(index, codes, labels));
						return;
					}
				}
				return;
			}
			case 1011: {
				// Tooltip for a region row on tab 3. panels[2] was built with regionRecords.length
				// items, so a non-negative hover index points at an existing record.
				if (action.parent.hoverIndex < 0) {
					return;
				}

				// For every rank except 5 the region is treated as owned, so the price line is
				// left out and owned is passed to the label as true.
				boolean owned = this.friendList.contains(Integer.valueOf(action.parent.hoverIndex));
				if (this.myRank != 5) {
					owned = true;
				}

				int index = action.parent.hoverIndex;
				ShopItem item = GameCore.getInstance().regionRecords[index];
				Vector lines = new Vector();
				lines.addElement(TextHelper.newStringBuilder("").append(item.name).toString());
				String description = item.effect;
				if (description != null && description.length() > 0) {
					lines.addElement(item.effect);
				}

				if (!owned) {
					StringBuilder priceBuilder = TextHelper.newStringBuilder("");
					priceBuilder.append(UiStrings.rechargeLabel);
					priceBuilder.append(" ");
					TextHelper.appendMappedInt(GameCore.getInstance().regionRecords[index].price, priceBuilder, "");
					lines.addElement(priceBuilder.append(UiStrings.silverLabel).toString());
				}

				lines.addElement(TextHelper.newStringBuilder("").append(UiStrings.cardErrorLabel).toString());
				if (this.level >= item.minLevel) {
					TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.skillInfoLabels[3]), item.minLevel, lines);
				} else {
					TextHelper.appendAndAddElement(TextHelper.newStringBuilder("").append(UiStrings.skillInfoLabels[3]), item.minLevel, lines);
				}

				String traitData = item.iconName;
				Trait[] traits;
				if (traitData != null && traitData.length() > 0) {
					// Each split part becomes a Trait. describeFor(0) text is added as a line only
					// when it is non-empty.
					String[] parts = Util.split(item.iconName, "");
					traits = new Trait[parts.length];
					for (int i = 0; i < parts.length; ++i) {
						traits[i] = new Trait(parts[i]);
					}
				} else {
					traits = null;
				}

				int traitCount = traits == null ? 0 : traits.length;
				for (int i = 0; i < traitCount; ++i) {
					String traitText = traits[i].describeFor(0);
					if (traitText != null && traitText.length() > 0) {
						lines.addElement(traitText);
					}
				}

				// wrap the lines; the first one uses the title font
				Vector wrapped = new Vector();
				for (int i = 0; i < lines.size(); ++i) {
					String line = String.valueOf(lines.elementAt(i));
					if (i == 0) {
						// Lines wrap at 180 px. Group id 0 marks title-font lines and 1 marks
						// body-font lines.
						Vector parts = Slot.getLinesRaw(Slot.titleFont, line, 180);
						for (int j = 0; j < parts.size(); ++j) {
							wrapped.add(new NamedGroup(0, (String) parts.elementAt(j)));
						}
					} else {
						Vector parts = Slot.getLinesRaw(Slot.textFont, line, 180);
						for (int j = 0; j < parts.size(); ++j) {
							wrapped.add(new NamedGroup(1, (String) parts.elementAt(j)));
						}
					}
				}

				NamedGroup[] groups = new NamedGroup[wrapped.size()];
				String text = "";
				for (int i = 0; i < wrapped.size(); ++i) {
					groups[i] = (NamedGroup) wrapped.elementAt(i);
					text = TextHelper.newStringBuilder(text).append(groups[i].name).toString();
					// The separator is added between lines but not after the last one.
					if (i < groups.length - 1) {
						text = TextHelper.concatStrings(text, "");
					}
				}

				ScrollBar parent = action.parent;
				// The label is placed beside the hovered row, at top + hoverIndex*cellSize - pos +
				// 1. Example: top 40, hoverIndex 2, cellSize 26, pos 10 gives y = 83.
				this.popup = UiFactory.addTextLabel(text, this, parent.left + 27, 1 + (parent.hoverIndex * parent.cellSize + parent.top - parent.pos), 220, owned);
				return;
			}
			case 5001: {
				// The index is saved before slotGrid's hover is cleared and then written back to
				// the event's panel. The grid always has at least 30 cells, so taps on cells past
				// slots.size() are rejected here and open no popup.
				ScrollBar parent = action.parent;
				int index = parent.hoverIndex;
				this.slotGrid.hoverIndex = -1;
				parent.hoverIndex = index;
				if (parent.hoverIndex < 0 || parent.hoverIndex >= this.slots.size()) {
					return;
				}

				this.popup = UiFactory.addIconAtCell(action, this, (Skill) this.slots.get(parent.hoverIndex));
				return;
			}
			case 2001:
				// Answer to the confirm from menu code 58. It sends the name stored in targetName
				// at that time.
				try {
					if (this.targetName != null) {
						Message message = Message.createCode123((byte) -97);
						message.writeString(this.targetName);
						message.sendIfConnected();
					}
				} catch (Exception e) {
				}
				return;
			case 2002:
				// Answer to the confirm that requestRefresh(true) shows; calling it with false
				// sends the request.
				this.requestRefresh(false);
				return;
			case 2003:
				try {
					// The record lookup runs before the message is built, so an out-of-range hover
					// index throws and nothing is sent. The exception is ignored.
					ShopItem item = GameCore.getInstance().regionRecords[this.panels[2].hoverIndex];
					Message message = Message.createCode123((byte) -68);
					message.writeByte(this.panels[2].hoverIndex);
					message.sendIfConnected();
				} catch (Exception e) {
				}
				return;
			case 2004:
				try {
					// Answer to the confirm from menu code 65. It has the same layout as
					// sendMemberAction, with action byte 5.
					Message message = Message.createCode123((byte) -99);
					message.writeString(this.targetName);
					message.writeByte(5);
					message.sendIfConnected();
				} catch (Exception e) {
				}
				return;
			default:
				return;
			}
		}
	}

	@Override
	public void onMessage(int code, Object result, Widget source) {
		// Codes 51 to 65 come from the popup menus built in handleEvent. Code 100 comes from the
		// toggle added in the constructor.
		super.onMessage(code, result, source);
		if (this.getState() == 0) {
			switch (code) {
			case 51: {
				StringTable table = (StringTable) result;
				try {
					// table.key is the row index stored when the menu opened. A stale or negative
					// key makes getMember throw, and the error is only logged.
					Actor member = this.getMember(table.key);
					GameScreen2.getInstance().sendAddFriend(member.name);
				} catch (Exception e) {
					Util.logError();
				}
				return;
			}
			case 52: {
				StringTable table = (StringTable) result;
				try {
					Actor member = this.getMember(table.key);
					GameScreen2.getInstance().sendChatMessage(member.name);
				} catch (Exception e) {
					Util.logError();
				}
				return;
			}
			case 53: {
				StringTable table = (StringTable) result;
				try {
					// Clears transient state and selects the last list index before the private
					// chat is opened.
					this.clearTransientState();
					this.selectItem(this.getLastIndex());
					Actor member = this.getMember(table.key);
					GameScreen2.getInstance().startPrivateChat(member.name, this);
				} catch (Exception e) {
					Util.logError();
				}
				return;
			}
			case 54: {
				StringTable table = (StringTable) result;
				try {
					Actor member = this.getMember(table.key);
					GameScreen2.getInstance().sendTextCommand(member.name);
				} catch (Exception e) {
					Util.logError();
				}
				return;
			}
			case 55:
				// Codes 55, 56 and 57 share one request and differ only in the action byte: 0, 4
				// and 3.
				this.sendMemberAction((StringTable) result, 0);
				return;
			case 56:
				this.sendMemberAction((StringTable) result, 4);
				return;
			case 57:
				this.sendMemberAction((StringTable) result, 3);
				return;
			case 58: {
				StringTable table = (StringTable) result;
				try {
					// targetName must keep this value until the 2001 confirm returns to
					// handleEvent, which reads it again.
					this.targetName = this.getMember(table.key).name;
					GameCore.getInstance().getSession().showConfirm(UiStrings.cancelAutoScrollLabel + this.targetName + UiStrings.pkLevelSuffix, 2001, this);
				} catch (Exception e) {
				}
				return;
			}
			case 59: {
				StringTable table = (StringTable) result;
				try {
					Actor member = this.getMember(table.key);
					GameScreen2.getInstance().addChild(new MemberDetailScreen(this.screen, member.name));
				} catch (Exception e) {
				}
				return;
			}
			case 60:
				GameScreen2.getInstance().addChild(new InfoScreen(this.screen));
				return;
			case 61:
				GameScreen2.getInstance().addChild(new RepairDialog(this.screen, this.coins));
				return;
			case 62:
				GameScreen2.getInstance().addChild(new GoldTransferPanel(this.screen));
				return;
			case 63:
				// Passing true shows a confirm first. The real request is sent only when that
				// dialog answers 2002.
				this.requestRefresh(true);
				return;
			case 64: {
				StringTable table = (StringTable) result;
				try {
					Actor member = this.getMember(table.key);
					Message message = Message.createCode123((byte) -91);
					message.writeString(member.name);
					message.sendIfConnected();
				} catch (Exception e) {
				}
				return;
			}
			case 65: {
				StringTable table = (StringTable) result;
				try {
					// Stored for the 2004 confirm, which sends it together with action byte 5.
					this.targetName = this.getMember(table.key).name;
					GameCore.getInstance().getSession().showConfirm(Util.format(UiStrings.clanHeadTransferMessage, this.targetName), 2004, this);
				} catch (Exception e) {
				}
				return;
			}
			case 100:
				this.refreshMemberList();
				return;
			default:
				return;
			}
		}
	}

	@Override
	public void paint(CanvasPainter painter) {
		// The state check matches handleEvent, so nothing tab-specific is drawn in other states.
		super.paint(painter);
		if (this.getState() == 0) {
			switch (this.tabBar.getSelected()) {
			case 0: {
				this.tabBar.drawTabs(painter, 61);
				this.drawFrame(painter, this.left, this.top);
				this.drawScrollBar(painter, this.panels[0]);
				// Tab 0 rows sit at 7 + n*cellSize, with a 15 px cell from loadState.
				Slot.drawTextPart(Slot.textFont, painter, UiStrings.clanNameLabel2 + this.clanName, 6, 7 + 0 * this.panels[0].cellSize, 0, -11393019, 0);
				// Guards against division by zero. Example: memberCount 250 and capacity 1000
				// print 250*100/1000 = 25.
				int divisor = this.capacity == 0 ? 1 : this.capacity;
				Slot.drawTextPart(Slot.textFont, painter, UiStrings.levelLabel2 + this.level + "" + this.memberCount * 100 / divisor + "", 6, 7 + 1 * this.panels[0].cellSize, 0, -11393019, 0);
				StringBuilder builder = new StringBuilder();
				builder.append(UiStrings.experienceLabel);
				TextHelper.appendMappedInt(this.memberCount, builder, "");
				Slot.drawTextPart(Slot.textFont, painter, builder.append(Util.formatNumber(this.capacity)).toString(), 6, 7 + 2 * this.panels[0].cellSize, 0, -11393019, 0);
				String usageLine = UiStrings.weeklyContributionLabel2 + Util.formatNumber(this.usage) + "" + Util.formatNumber(this.getCapacityLimit());
				Slot.drawTextPart(Slot.textFont, painter, usageLine, 6, 7 + 3 * this.panels[0].cellSize, 0, -11393019, 0);
				if (LocalPlayer.getInstance().chatLine != null) {
					String label;
					int color;
					// the label goes right after the usage line
					if (this.usage >= this.getCapacityLimit()) {
						label = TextHelper.appendTwoStrings(TextHelper.newStringBuilder(""), UiStrings.qualifiedLabel2, "");
						color = -16703637;
					} else {
						label = TextHelper.appendTwoStrings(TextHelper.newStringBuilder(""), UiStrings.chiefLabel, "");
						color = -5354492;
					}

					Slot.drawTextPart(Slot.textFont, painter, label, Slot.lineCount(Slot.textFont, usageLine) + 10, 6 + 3 * this.panels[0].cellSize, 0, color, 0);
				}

				// The member cap is printed as level*5 + 15. Example: level 3 gives 30.
				Slot.drawTextPart(Slot.textFont, painter, UiStrings.memberLabel2 + this.members.size() + "" + (this.level * 5 + 15), 6, 7 + 4 * this.panels[0].cellSize, 0, -11393019, 0);
				Slot.drawTextPart(Slot.textFont, painter, UiStrings.budgetLabel2 + Util.formatNumber(this.coins) + UiStrings.silverSuffix, 6, 7 + 5 * this.panels[0].cellSize, 0, -11393019, 0);
				Slot.drawTextPart(Slot.textFont, painter, UiStrings.stageOpeningLabel + this.quota, 6, 7 + 6 * this.panels[0].cellSize, 0, -11393019, 0);
				String timeLine;
				if (LocalPlayer.getInstance().chatLine != null) {
					timeLine = UiStrings.establishedDateLabel + Util.formatDuration(this.elapsedTime);
				} else {
					timeLine = UiStrings.establishedDateLabel;
				}

				Slot.drawTextPart(Slot.textFont, painter, timeLine, 6, 7 + this.panels[0].cellSize * 7, 0, -11393019, 0);

				// Notes start at row 8, just after the fixed rows 0 to 7.
				for (int i = 0; i < this.notes.length; ++i) {
					Slot.drawTextPart(Slot.textFont, painter, this.notes[i], 6, 7 + (8 + i) * this.panels[0].cellSize, 0, -1, 0);
				}

				this.drawFooter(painter);
				break;
			}
			case 1:
				this.tabBar.drawTabs(painter, 61);
				this.drawScrollBar(painter, this.panels[1]);

				for (int i = 0; i < this.visibleMembers.size(); ++i) {
					Actor member = (Actor) this.visibleMembers.get(i);
					// Tab 1 rows are 50 px high, while the frame is drawn 48 high. The hovered row
					// gets frame style 4.
					int rowY = this.panels[this.tabBar.getSelected()].cellSize * i;
					short frameWidth = this.panels[this.tabBar.getSelected()].width;
					int frameStyle;
					if (i == this.panels[this.tabBar.getSelected()].hoverIndex) {
						frameStyle = 4;
					} else {
						frameStyle = -17;
					}

					this.drawItemFrame(painter, 0, rowY, frameWidth, 48, frameStyle, 84, 5, 1, 1);
					ImageUtils.drawWithAlpha(painter, 92, 0, 22, this.panels[this.tabBar.getSelected()].cellSize * i + 24, 86, (byte) 3);
					ImageUtils.drawWithAlpha(painter, member.getTypeName(), 0, 22, this.panels[this.tabBar.getSelected()].cellSize * i + 24, 83, (byte) 3);
					int statusIcon = member.alive ? 302 : 304;
					Cache.drawImage(painter, statusIcon, 0, 5, 32 + this.panels[this.tabBar.getSelected()].cellSize * i, 20);
					if (member.visible) {
						Cache.drawImage(painter, 584, 0, this.panels[this.tabBar.getSelected()].width - 10, 36 + this.panels[this.tabBar.getSelected()].cellSize * i, 3);
					}

					int textY = this.panels[this.tabBar.getSelected()].cellSize * i + 8;
					int textX = 46;
					// On the anchor row, unless it is your own, the text is shifted one pixel
					// right and down.
					if (i == this.panels[this.tabBar.getSelected()].anchorIndex && !member.name.equals(LocalPlayer.getInstance().displayName)) {
						++textY;
						textX = 47;
					}

					// The suffixes for flags 5, 4 and 3 use the same strings loadState picks as
					// the status text for those ranks.
					String rankSuffix = "";
					if (member.flags == 5) {
						rankSuffix = TextHelper.appendTwoStrings(TextHelper.newStringBuilder(""), UiStrings.deleteLabelShort, "");
					} else if (member.flags == 4) {
						rankSuffix = TextHelper.appendTwoStrings(TextHelper.newStringBuilder(""), UiStrings.ghostLabel, "");
					} else if (member.flags == 3) {
						rankSuffix = TextHelper.appendTwoStrings(TextHelper.newStringBuilder(""), UiStrings.currentTitleLabel, "");
					}

					Slot.drawTextSimple(Slot.textFont, painter, TextHelper.appendTwoStrings(new StringBuilder().append(UiStrings.groupPanelLabels[3]).append(" "), member.name, rankSuffix), textX, textY, 0, -1);
					// questRecords is indexed by the member's level byte from the message.
					Slot.drawTextSimple(Slot.textFont, painter, UiStrings.groupPanelLabels[4] + " " + GameCore.getInstance().questRecords[member.level].name + "" + UiStrings.groupPanelLabels[5] + " " + (int) member.speed, textX, textY + 10, 0, -1);
					Slot.drawTextSimple(Slot.textFont, painter, UiStrings.weeklyContributionLabel2 + " " + Util.formatNumber(member.posY), textX, textY + 20, 0, -1);
					Slot.drawTextSimple(Slot.textFont, painter, UiStrings.contributionLabel + " " + Util.formatNumber(member.posX), textX, textY + 30, 0, -1);
				}

				this.drawFooter(painter);
				break;
			case 2:
				this.tabBar.drawTabs(painter, 61);
				this.drawScrollBar(painter, this.slotGrid);

				// Rows come from cellCount and columns from initialOffset, which the constructor
				// sets to 6. The slot index is row*6 + column; for example, row 2, column 3 is
				// slot 15. Cells past slots.size() are drawn empty.
				for (int row = 0; row < this.slotGrid.cellCount; ++row) {
					int rowY = this.slotGrid.cellSize * row;

					for (int column = 0; column < this.slotGrid.initialOffset; ++column) {
						if (this.slotGrid.isVisibleIndex(row)) {
							int cellSize = this.slotGrid.cellSize;
							if (this.slotGrid.initialOffset * row + column < this.slots.size()) {
								Skill skill = (Skill) this.slots.get(this.slotGrid.initialOffset * row + column);
								UiFactory.drawSlot(painter, column * cellSize, rowY, skill, this.slotGrid.initialOffset * row + column == this.slotGrid.hoverIndex);
							} else {
								UiFactory.drawSlot(painter, column * cellSize, rowY, null, this.slotGrid.initialOffset * row + column == this.slotGrid.hoverIndex);
							}
						}
					}
				}

				this.drawFooter(painter);
				break;
			case 3:
				this.tabBar.drawTabs(painter, -11);
				// The region list and its footer are drawn only while the local player's chatLine
				// is set.
				if (LocalPlayer.getInstance().chatLine != null) {
					this.tabBar.getRight();
					this.drawScrollBar(painter, this.panels[2]);

					for (int i = 0; i < GameCore.getInstance().regionRecords.length; ++i) {
						int rowY = i * this.panels[2].cellSize;
						if (this.panels[2].isVisiblePos(rowY)) {
							if (this.panels[2].hoverIndex == i) {
								this.drawPanel(painter, 28, rowY + 1, this.panels[2].width - 29, 25, -15, 84, 5, 1, 1);
							} else {
								this.drawPanel(painter, 28, rowY + 1, this.panels[2].width - 29, 25, -14, 84, 5, 1, 1);
							}

							Slot.drawTextPart(Slot.slotC, painter, GameCore.getInstance().regionRecords[i].name, 35, rowY + 8, 0, -7812062, 0);
							if (this.friendList.contains(Integer.valueOf(i))) {
								Slot.drawTextPart(Slot.textFont, painter, UiStrings.rewardLabel, 35, rowY + 18, 0, -2560, 0);
							} else {
								StringBuilder builder = new StringBuilder();
								builder.append(UiStrings.rechargeLabel);
								builder.append(" ");
								TextHelper.appendMappedInt(GameCore.getInstance().regionRecords[i].price, builder, "");
								Slot.drawTextPart(Slot.textFont, painter, builder.append(UiStrings.silverLabel).toString(), 35, rowY + 18, 0, -1, 0);
							}

							Cache.drawImage(painter, GameCore.getInstance().regionRecords[i].itemId, 0, 1, rowY + 1, 20);
						}
					}

					// Draws a frame around the selected region's icon cell.
					if (this.panels[2].hoverIndex >= 0) {
						int selectedY = this.panels[2].hoverIndex * this.panels[2].cellSize;
						painter.setTint(-1);
						painter.drawFrame(0, selectedY, 26, 26);
					}

					this.drawFooter(painter);
				}
				break;
			case 4:
				this.tabBar.drawTabs(painter, -11);
				this.drawScrollBar(painter, this.panels[3]);

				for (int i = 0; i < this.textLines.size(); ++i) {
					Slot.drawTextSimple(Slot.slotB, painter, (String) this.textLines.get(i), 6, this.panels[3].cellSize * i + 5, 0, -6488);
				}

				this.drawFooter(painter);
				this.panels[3].paintAt(painter, -11, -16);
			}

			if (LocalPlayer.getInstance().chatLine != null) {
				// The status text, drawn under the same chatLine condition as its 1004 touch area,
				// is followed by a line statusHeight wide.
				Slot.drawTextPart(Slot.textFont, painter, this.statusText, 18, this.getContentTop() + 29 - 10, 0, this.statusColor, -10275328);
				painter.setTint(this.statusColor);
				painter.drawLine(18, this.getContentTop() + 29 - 5, 18 + this.statusHeight, this.getContentTop() + 29 - 9);
			}
		}
	}

	/**
	 * Fields must be read in exactly the server's order. An exception stops parsing and is
	 * ignored; the panels below are still rebuilt from whatever was read, and the four lists were
	 * already cleared.
	 */
	public void loadState(Message message) {
		try {
			this.members.clear();
			this.textLines.clear();
			this.slots.clear();
			this.friendList.clear();
			this.clanName = message.readString();
			// The second string is read only to move the stream past it.
			message.readString();
			this.elapsedTime = message.readLong();
			this.level = message.readShort();
			this.memberCount = message.readInt();
			this.capacity = message.readInt();
			this.usage = message.readInt();
			this.coins = message.readInt();
			this.notes = Slot.getLineArray(Slot.textFont, message.readString(), 190);
			this.quota = message.readByte();
			short memberTotal = message.readShort();

			for (int i = 0; i < memberTotal; ++i) {
				Actor member = new Actor();
				member.flags = message.readByte();
				member.level = message.readByte();
				member.setType(message.readByte());
				member.speed = message.readShort();
				member.name = message.readString();
				member.posX = message.readInt();
				member.posY = message.readInt();
				member.alive = message.readBoolean();
				member.visible = message.readBoolean();
				this.members.addElement(member);
				// Matching ignores case, so the local player's rank is found even if the server
				// changes letter case.
				if (member.name.toLowerCase().equals(LocalPlayer.getInstance().displayName.toLowerCase())) {
					this.myRank = member.flags;
				}
			}

			short lineTotal = message.readShort();
			for (int i = 0; i < lineTotal; ++i) {
				String line = "" + message.readString();
				// Each server line is wrapped to width - 118 px and may add several entries.
				this.textLines.addAll(Slot.getLines(Slot.textFont, line, this.width - 8 - 110));
			}

			short slotTotal = message.readShort();
			for (int i = 0; i < slotTotal; ++i) {
				Skill skill = new Skill();
				skill.readFrom(message);
				this.slots.add(skill);
			}

			// The count is read unsigned, so up to 255 region indexes are accepted.
			short friendTotal = message.readUnsignedByte();
			for (int i = 0; i < friendTotal; ++i) {
				this.friendList.add(Integer.valueOf(message.readByte()));
			}
		} catch (Exception e) {
		}

		// Each rowHeight assignment sets the cell size just before it is used, as in
		// refreshMemberList. After this method ends it is 15, the value from panels[3].
		this.panels[0] = new ScrollBar((byte) 1, this.tabBar.getRight() + 7, this.tabBar.top + 7 + 10, this.width - 8 - 100, 11 * (this.rowHeight = 15), this.rowHeight, this.notes.length + 9);
		this.refreshMemberList();
		this.panels[2] = new ScrollBar((byte) 1, this.tabBar.getRight() + 8, this.tabBar.top + 7 + 6, 190, 6 * (this.rowHeight = 26) + 1, this.rowHeight, GameCore.getInstance().regionRecords.length);
		this.panels[3] = new ScrollBar((byte) 1, this.tabBar.getRight() + 7, this.tabBar.top + 7 + 10, this.width - 8 - 100, 11 * (this.rowHeight = 15), this.rowHeight, this.textLines.size());
		// The grid gets at least 30 cells, in rows of 6. Examples: 10 slots give ceilDiv(30, 6) =
		// 5 rows; 31 slots give ceilDiv(31, 6) = 6 rows.
		this.slotGrid = new GridScroller((byte) 1, this.tabBar.getRight() + 9, 44, 192, 160, 32, Util.ceilDiv(this.slots.size() >= 30 ? this.slots.size() : 30, 6), 6);
		this.statusText = UiStrings.npcNotFoundMessage;
		this.statusColor = -7812062;
		// Ranks 5, 4 and 3 get their own status text and colour; any other rank keeps the default
		// set just above.
		if (this.myRank == 5) {
			this.statusText = UiStrings.deleteLabelShort;
			this.statusColor = -2560;
		} else if (this.myRank == 4) {
			this.statusText = UiStrings.ghostLabel;
			this.statusColor = -3407617;
		} else if (this.myRank == 3) {
			this.statusText = UiStrings.currentTitleLabel;
			this.statusColor = -48128;
		}

		// This width sizes the status line in paint and the 1004 touch area in buildItems.
		this.statusHeight = Slot.lineCount(Slot.textFont, this.statusText);
	}

	public ClanMembersScreen(Stage stage, Message message) {
		super(stage, 4, UiStrings.clanScreenTitle);
		// Empty defaults keep painting and getMember working if loadState fails partway.
		this.notes = new String[0];
		this.members = new Vector();
		this.visibleMembers = new Vector();
		this.textLines = new Vector();
		this.slots = new Vector();
		this.friendList = new Vector();
		this.clanName = UiStrings.defaultClanName;
		this.screen = stage;
		this.doubleRow = false;
		this.setSize(300, 220);
		StringTable tabs = new StringTable(1001);
		tabs.strings = UiStrings.clanTabs;
		// tabBar must exist before the toggle is placed, because the toggle's position uses
		// tabBar.getRight().
		this.tabBar = new ScrollList(tabs, this.width, 1, 26, 87, this.getContentTop() + 6, 33, this);
		this.searchField = this.addButton(this.tabBar.getRight() + 7, this.getContentTop() + 29 - 25, UiStrings.onlineStatusLabel, 100);
		// Restores the toggle from the account-keyed value that refreshMemberList saves.
		this.searchField.setChecked(AssetCache.readBoolean(TextHelper.newStringBuilder("").append(LocalPlayer.getInstance().accountName).toString()));
		this.tabBar.addItem(this.searchField, 1);
		this.addToList(this.searchField, 0);
		// The panels array must exist before loadState, which fills it.
		this.panels = new ScrollBar[tabs.strings.length];
		this.loadState(message);
		// Reopens the tab saved in gameMode by the last 1001 event.
		this.tabBar.select(GameScreen2.getInstance().gameMode);
		this.selectItem(GameScreen2.getInstance().worldFlags);
	}

	/**
	 * Weekly limit that paint compares with usage. Example: level 3 gives 500 + 300 = 800.
	 */
	public int getCapacityLimit() {
		return 500 + 100 * this.level;
	}

	/**
	 * Only rank 5 gets through. Coins must cover the hovered region's price and the level must
	 * reach its minLevel before the 2003 confirm opens. Otherwise an error message is shown and
	 * nothing is sent.
	 */
	public void confirmUpgrade() {
		try {
			if (this.myRank == 5) {
				ShopItem item = GameCore.getInstance().regionRecords[this.panels[2].hoverIndex];
				if (this.coins < item.price) {
					GameCore.getInstance().getSession().showMessage(UiStrings.clanNameLabel, -65536);
					return;
				}

				if (this.level < item.minLevel) {
					GameCore.getInstance().getSession().showMessage(UiStrings.guildLevelNotReachedMessage, -65536);
					return;
				}

				GameCore.getInstance().getSession().showConfirm(Util.format(UiStrings.openingCostMessage2, Util.formatNumber(item.price)), 2003, this);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Sends the member's name and an action byte. A bad key throws inside the try block, so
	 * nothing is sent and the error is ignored.
	 */
	public void sendMemberAction(StringTable table, int action) {
		try {
			Actor member = this.getMember(table.key);
			Message message = Message.createCode123((byte) -99);
			message.writeString(member.name);
			message.writeByte(action);
			message.sendIfConnected();
		} catch (Exception e) {
		}

	}

	/**
	 * With true, only shows the confirm. Its 2002 answer calls this again with false, which sends
	 * the request.
	 */
	public void requestRefresh(boolean confirm) {
		try {
			if (confirm) {
				GameCore.getInstance().getSession().showConfirm(UiStrings.leaveClanQuestion, 2002, this);
			} else {
				Message.createCode123((byte) -96).sendIfConnected();
			}
		} catch (Exception e) {
		}

	}

	@Override
	public Vector buildItems() {
		// Adds the tab bar area plus one touch item for the visible tab. Its event code picks the
		// branch handleEvent takes.
		Vector buttons = super.buildItems();
		if (this.getState() == 0) {
			buttons.addElement(this.tabBar.getSelectedArea());
			switch (this.tabBar.getSelected()) {
			case 0:
				buttons.addElement(this.panels[this.tabBar.getSelected()].createItem(1003, this));
				break;
			case 1:
				buttons.addElement(this.panels[this.tabBar.getSelected()].createItem(1010, this));
				break;
			case 2:
				buttons.addElement(this.slotGrid.createItem(5001, this));
				break;
			case 3:
				buttons.addElement(this.panels[2].createItem(1011, this));
				break;
			case 4:
				buttons.addElement(this.panels[3].createItem(1003, this));
				break;
			default:
				break;
			}

			if (LocalPlayer.getInstance().chatLine != null) {
				// The status-label area is added only while chatLine is set, matching where paint
				// draws that label. It spans statusHeight + 2 px from x = 16.
				buttons.addElement(new Waypoint(1004, 16, this.getListHeight() + 29 - 14, 16 + this.statusHeight + 2, this.getListHeight() + 29, (ScrollBar) null, this));
			}
		}

		return buttons;
	}

	@Override
	public void selectItem(int state) {
		super.selectItem(state);
		// Selecting the last index shows the chat when a chat input exists.
		if (this.chatInput != null && this.getSelectedIndex() == this.getLastIndex()) {
			this.showChat();
		}

		// The tab bar is skipped while it is null. When state is 0 it is reselected after its
		// items are cleared, so the current tab stays active.
		if (this.tabBar != null) {
			this.tabBar.clearItems();
			if (state == 0) {
				this.tabBar.select(this.tabBar.getSelected());
			}
		}

	}

	/**
	 * A negative index returns null, which makes the callers' next field access throw inside their
	 * try blocks. An index past the list end throws from elementAt.
	 */
	public Actor getMember(int index) {
		Actor member = null;
		if (index >= 0) {
			member = (Actor) (this.tabBar.getSelected() == 1 ? this.visibleMembers : this.members).elementAt(index);
		}

		return member;
	}

	@Override
	public void onFocusGained() {
		// Resets the tab bar and restarts each existing panel's animate. Null panels, for tabs
		// without one, are skipped.
		super.onFocusGained();
		if (this.getState() == 0) {
			this.tabBar.reset();
			this.slotGrid.animate();

			for (int i = 0; i < this.panels.length; ++i) {
				if (this.panels[i] != null) {
					this.panels[i].animate();
				}
			}
		}

	}

	@Override
	public void layout() {
		// When the current event has type 44, a single int 93 is sent before the normal layout.
		// Any exception is ignored so layout still runs.
		try {
			if (GameScreen2.getInstance().getCurrentEvent() != null && GameScreen2.getInstance().getCurrentEvent().type == 44) {
				GameScreen2.getInstance().sendSingleInt(93);
			}
		} catch (Exception e) {
		}

		super.layout();
	}

}
