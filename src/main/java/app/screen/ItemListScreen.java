/*
 * Three-tab mission window. Tab 0 lists the current mission's steps and rewards, tab 1 lists
 * status hints gathered by ActionMenu, and tab 2 lists every text record with its stock count and
 * rewards. The constructor reads one stock count per text record from the incoming message. Each
 * tab's lines are then wrapped into NamedGroup rows and paired with a ScrollBar rebuilt for that
 * row total. buildItems turns visible link rows and reward icons into Waypoints, and handleEvent
 * maps a link id back to a Placement kept in equipEntries or bagEntries. The selected tab is
 * written to GameScreen2.worldId on every paint and restored from it when the panel is built.
 */
package app.screen;

import app.battle.ItemInfo;
import app.battle.ItemType;
import app.battle.LocationInfo;
import app.battle.MonsterDef;
import app.battle.NamedGroup;
import app.battle.Skill;
import app.battle.Util;
import app.battle.ScrollBar;
import app.battle.ScrollList;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Placement;
import app.battle.Waypoint;
import app.battle.ItemTemplate;
import app.battle.LocalPlayer;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Button2;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.net.BitmapFont2;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.Widget;
import app.ui.ActionMenu;
import app.text.TextHelper;

import java.util.Vector;

public class ItemListScreen extends PanelBase {
    /**
     * Reward skill last clicked through event 5000; paint highlights the icon equal to it, and
     * every event that is not a link click clears it first.
     */
    private Skill selected = null;
    /**
     * Placements behind tab 0 links, in link display order; a link wrapped over several rows has
     * one copy per row, so the id a waypoint carries minus 3000 indexes it directly.
     */
    public Vector equipEntries = new Vector();
    /**
     * Same role as equipEntries for tab 1; the ActionMenu hint builders fill it in buildBagList.
     */
    public Vector bagEntries = new Vector();
    /**
     * One count per text record, read in record order from the message; tab 2 shows each count
     * capped at the record's mp.
     */
    public int[] stockCounts;
    /**
     * Tab strip whose selected index picks which entry of listPanels and rows is drawn and
     * hit-tested.
     */
    private ScrollList tabBar;
    /**
     * One scroll panel per tab, with the same index as the tab; each build step replaces its own
     * entry once its row total is known.
     */
    private ScrollBar[] listPanels;
    /**
     * Wrapped display rows per tab; a row whose items vector is non-null also gets reward icons in
     * paint and buildItems.
     */
    private NamedGroup[][] rows;
    /**
     * Sends event 1012; buildEquipList enables it, then disables it once a mission has a
     * non-negative actionStage.
     */
    private Button2 actionButton;

    /**
     * Order matters here: stock counts are read before tab 2 is built, and listPanels, rows and
     * actionButton must exist before buildEquipList and buildBagList, which read panel widths,
     * toggle the button and write rows[0] and rows[1].
     */
    public ItemListScreen(Stage screen, Message reader) {
        int rowIndex = 0;
        // A failed read is swallowed, so counts not yet read stay zero, and stockCounts stays null
        // if the array was never allocated.
        try {
            this.stockCounts = new int[GameCore.getInstance().textRecords.length];
            for (int i1 = 0; i1 < this.stockCounts.length; i1++) {
                this.stockCounts[i1] = reader.readUnsignedShort();
            }
        } catch (Exception e) {
        }
        this.screen = screen;
        this.doubleRow = false;
        setSize(280, 200);
        StringTable table = new StringTable(1001);
        table.strings = UiStrings.missionTabs;
        this.tabBar = new ScrollList(table, this.width, 1, 26, 87, getListHeight() + 6, 33, this);
        // These panels start with zero rows; each tab's build replaces its own panel once its rows
        // exist.
        this.listPanels = new ScrollBar[3];
        this.listPanels[0] = new ScrollBar((byte) 1, this.tabBar.getRight() + 5, 39, this.width - 8 - 96, this.height - 54, 15, 0);
        this.listPanels[1] = new ScrollBar((byte) 1, this.tabBar.getRight() + 5, 39, this.width - 8 - 96, this.height - 54, 15, 0);
        this.listPanels[2] = new ScrollBar((byte) 1, this.tabBar.getRight() + 5, 39, this.width - 8 - 96, this.height - 54, 15, 0);
        this.rows = new NamedGroup[3][];
        this.actionButton = addActionButton(this.width - 84, this.height - 36, UiStrings.salaryLabel, this, 1012, 15);
        this.tabBar.addItem(this.actionButton, 0);
        buildEquipList();
        buildBagList();
        Vector labels = new Vector();
        Vector groups = new Vector();
        // Builds tab 2: one label per text record, plus a queued reward group for each record that
        // grants anything.
        for (int i1 = 0; i1 < GameCore.getInstance().textRecords.length; i1++) {
            int stock = this.stockCounts[i1];
            Vector entries = new Vector();
            // Each positive stat becomes a reward Skill with a fixed id: level 190, type 192, slot
            // 191 and hp 163; all but the slot reward are locked.
            if (GameCore.getInstance().textRecords[i1].level > 0) {
                Skill skill = new Skill(190);
                skill.setAmount(GameCore.getInstance().textRecords[i1].level);
                skill.locked = true;
                entries.add(skill);
            }
            if (GameCore.getInstance().textRecords[i1].type > 0) {
                Skill skill2 = new Skill(192);
                skill2.setAmount(GameCore.getInstance().textRecords[i1].type);
                skill2.locked = true;
                entries.add(skill2);
            }
            if (GameCore.getInstance().textRecords[i1].slot > 0) {
                Skill skill3 = new Skill(191);
                skill3.setAmount(GameCore.getInstance().textRecords[i1].slot);
                entries.add(skill3);
            }
            if (GameCore.getInstance().textRecords[i1].hp > 0) {
                Skill skill4 = new Skill(163);
                skill4.setAmount(GameCore.getInstance().textRecords[i1].hp);
                skill4.locked = true;
                entries.add(skill4);
            }
            // parse() may yield one more reward; null means the record has none.
            Skill skill5 = GameCore.getInstance().textRecords[i1].parse();
            if (skill5 != null) {
                entries.add(skill5);
            }
            StringBuilder builder;
            app.battle.SaveRecord info;
            // Stock is capped at mp, so stock 5 with mp 3 shows 3 while stock 1 shows 1; only the
            // cap differs between the two branches.
            if (stock >= GameCore.getInstance().textRecords[i1].mp) {
                stock = GameCore.getInstance().textRecords[i1].mp;
                builder = TextHelper.newStringBuilder("", "", "");
                info = GameCore.getInstance().textRecords[i1];
            } else {
                builder = TextHelper.newStringBuilder("", "", "");
                info = GameCore.getInstance().textRecords[i1];
            }
            String label = builder.append(info.name).toString();
            // A stock counter is appended only when mp exceeds 1, so single-count records show
            // just their name.
            if (GameCore.getInstance().textRecords[i1].mp > 1) {
                label = label + " " + stock + "" + GameCore.getInstance().textRecords[i1].mp;
            }
            // Groups are queued in record order and only for rewarded records, so the n-th queued
            // group belongs to the n-th rewarded record.
            if (entries.size() > 0) {
                label = TextHelper.newStringBuilder(label, "", "").append(UiStrings.rewardLabel).append("").toString();
                groups.add(entries);
            }
            labels.add(label);
        }
        Vector lines = new Vector();
        // Labels are wrapped to the panel width minus 8; a wrapped line that passes the marker
        // check takes the next queued group, which consumes the groups in the same order they were
        // queued.
        for (int i12 = 0; i12 < labels.size(); i12++) {
            String text = String.valueOf(labels.elementAt(i12));
            Vector wrapped = Slot.getLinesRaw(Slot.slotB, text, this.listPanels[1].width - 8);
            for (int i2 = 0; i2 < wrapped.size(); i2++) {
                String line = (String) wrapped.elementAt(i2);
                if (line.contains("")) {
                    lines.add(new NamedGroup(1, "", (Vector) groups.remove(0)));
                } else {
                    lines.add(new NamedGroup(1, line));
                }
            }
        }
        this.rows[2] = new NamedGroup[lines.size()];
        // Copies the wrapped rows into the array that paint and buildItems index.
        while (rowIndex < lines.size()) {
            this.rows[2][rowIndex] = (NamedGroup) lines.elementAt(rowIndex);
            rowIndex++;
        }
        // Recreated with height 135 and the final row total as its last argument.
        this.listPanels[2] = new ScrollBar((byte) 1, this.tabBar.getRight() + 5, 39, this.width - 8 - 96, 135, 15, this.rows[2].length);
        // Reopens on the tab that paint last stored in worldId.
        this.tabBar.select(GameScreen2.getInstance().worldId);
    }

    @Override
    public void handleEvent(Waypoint event, int x, int y) {
        int type = event.type;
        // 3000..3009 are the links to mission targets
        if (type >= 3000 && type < 3010) {
            // The link index counts link rows in display order, and the build methods duplicate
            // Placements per wrapped row so this index lines up with them.
            int index = type - 3000;
            try {
                Vector list = this.equipEntries;
                int selectedTab = this.tabBar.getSelected();
                boolean flag = true;
                Placement place;
                // Tab 1 links read bagEntries and also set ActionMenu.priority from the entry's
                // depth; tabs 0 and 2 read equipEntries.
                if (selectedTab == 1) {
                    place = (Placement) this.bagEntries.elementAt(index);
                    ActionMenu.priority = place.depth;
                } else {
                    place = (Placement) list.elementAt(index);
                }
                GameScreen2 instance = GameScreen2.getInstance();
                // The status panel is enabled on every tab except tab 0.
                if (this.tabBar.getSelected() != 0) {
                    flag = true;
                } else {
                    flag = false;
                }
                instance.statusPanel.setEnabled(flag);
                // A non-negative originX selects the placement as the player's target, and a
                // negative posY then also calls chooseSpell.
                if (place.originX >= 0) {
                    GameScreen2.getInstance().setSelectedPlayer(place);
                    if (place.posY < 0) {
                        GameScreen2.getInstance().chooseSpell(place);
                    }
                }
                // A posY of -2 ends here; any other value adds a clone of the placement to the
                // game screen and refreshes this panel.
                if (place.posY != -2) {
                    GameScreen2.getInstance().addChild(place.clone());
                    refresh();
                    return;
                }
                return;
            } catch (Exception e) {
                Util.logError();
                return;
            }
        }
        // Cleared before dispatch, so the highlight drops on every event except a new 5000 click.
        this.selected = null;
        int type2 = event.type;
        // Dispatch: 1001 selects the hovered tab. 1012 asks for confirmation unless actionType is
        // 11, in which case it falls through and sends at once. 2001 sends message 9. 5000 opens
        // the reward popup. Any other id does nothing.
        if (type2 != 1001) {
            if (type2 != 1012) {
                if (type2 != 2001) {
                    if (type2 != 5000) {
                        return;
                    }
                    // event.extra is the Skill that buildItems attached to the 5000 waypoint, and
                    // the popup opens at the click point.
                    this.selected = (Skill) event.extra;
                    this.popup = UiFactory.addIcon(this, x, y, 28, this.selected);
                    return;
                }
            } else if (GameScreen2.getInstance().actionType != 11) {
                // The dialog answers with id 2001, which comes back here and reaches the send
                // below.
                GameCore.getInstance().getSession().requestDialog(UiStrings.salaryConfirmPrompt, 2001, this);
                return;
            }
            try {
                // Message type 9 is sent with no payload; send failures are only logged.
                new Message((byte) 9).sendIfConnected();
                return;
            } catch (Exception e2) {
                Util.logError();
                return;
            }
        } else {
            int hoverIndex = event.parent.hoverIndex;
            // A negative hover index means no tab is under the pointer, so the selection stays.
            if (hoverIndex >= 0) {
                this.tabBar.select(hoverIndex);
            }
        }
    }

    /**
     * Rebuilds tab 0 from GameScreen2.actionType, an index into monsterRecords, and actionStage,
     * where a negative value means not started, a smaller value is the current step, and
     * items.size() or more means done. extras holds display lines in order, lines holds reward
     * Skills, and each link line pushes one Placement onto equipEntries in the same order.
     */
    public void buildEquipList() {
        this.equipEntries.clear();
        this.actionButton.enabled = true;
        Vector lines = new Vector();
        Vector extras = new Vector();
        StringBuilder builder;
        String text;
        // An actionType past the last record means no mission: one message line and no links.
        if (GameScreen2.getInstance().actionType >= GameCore.getInstance().monsterRecords.length) {
            builder = TextHelper.newStringBuilder("");
            text = UiStrings.noMissionMessage;
            extras.addElement(builder.append(text).toString());
        } else {
            LocationInfo loc = GameCore.getInstance().monsterRecords[GameScreen2.getInstance().actionType];
            extras.addElement(TextHelper.newStringBuilder("").append(UiStrings.missionLabel).append("").append(loc.name).toString());
            MonsterDef monster = GameCore.getInstance().serverRows[loc.monsterId];
            // Not started: one go-find line, linked to the mission giver's position taken from
            // loc.
            if (GameScreen2.getInstance().actionStage < 0) {
                extras.addElement(TextHelper.newStringBuilder("").append(UiStrings.noteGoFindLabel).append("").append(monster.name).append("").append(UiStrings.goToSuffix).toString());
                this.equipEntries.addElement(new Placement(loc.monsterId, -1, -1, loc.posY, loc.width, loc.height));
            } else {
                // Once the mission has started, the button stays disabled.
                this.actionButton.enabled = false;
                // drawTextLines appends the required-level line to extras.
                TextHelper.drawTextLines((LocalPlayer.getInstance().getExperienceLevel() < loc.requiredLevel ? TextHelper.newStringBuilder("") : TextHelper.newStringBuilder("")).append(UiStrings.requiredLevelLabel), loc.requiredLevel, extras);
                for (int index = 0; index < loc.items.size(); index++) {
                    ItemInfo item = (ItemInfo) loc.items.elementAt(index);
                    String label = item.label;
                    StringBuilder builder2;
                    // A single-count step becomes a link with a Placement when it is the current
                    // step; otherwise it is plain text.
                    if (item.count <= 1) {
                        if (GameScreen2.getInstance().actionStage == index) {
                            extras.addElement("" + label);
                            this.equipEntries.addElement(new Placement(item.itemIndex, item.getIntValue(), item.requiredLevel, item.requiredCount, item.x, item.y));
                            continue;
                        }
                        builder2 = TextHelper.newStringBuilder("", "", label);
                    } else {
                        String tail;
                        // finished steps already carry label and count; the rest get them appended below
                        fill: {
                            // Below the required level no step shows progress. At or above it, the
                            // current step shows cursorY against count and gets a Placement; for
                            // example, count 5 with cursorY 2 shows label and 2 with 5 as the
                            // total.
                            if (LocalPlayer.getInstance().getExperienceLevel() >= loc.requiredLevel) {
                                int stage = GameScreen2.getInstance().actionStage;
                                tail = "";
                                if (stage == index) {
                                    TextHelper.drawTextLines(TextHelper.newStringBuilder("", "", "").append(item.label).append(" ").append(GameScreen2.getInstance().cursorY).append(""), item.count, extras);
                                    this.equipEntries.addElement(new Placement(item.itemIndex, item.getIntValue(), item.requiredLevel, item.requiredCount, item.x, item.y));
                                    continue;
                                }
                                if (GameScreen2.getInstance().actionStage > index) {
                                    builder2 = TextHelper.newStringBuilder("", "");
                                    builder2.append(item.label);
                                    builder2.append(" ");
                                    builder2.append(item.count);
                                    break fill;
                                }
                                builder2 = new StringBuilder();
                            } else {
                                builder2 = new StringBuilder();
                            }
                            builder2.append("");
                            builder2.append("");
                            builder2.append(item.label);
                            tail = "";
                        }
                        builder2.append(tail);
                        builder2.append(item.count);
                    }
                    extras.addElement(builder2.toString());
                }
                // A stage at or past the item count means every step is done, so a return-to line
                // links back to the giver; otherwise loc.hint is shown when it is non-empty.
                if (GameScreen2.getInstance().actionStage >= loc.items.size()) {
                    extras.addElement(TextHelper.newStringBuilder("").append(UiStrings.noteMissionCompletedLabel).append("").append(monster.name).append("").append(UiStrings.returnToSuffix).toString());
                    this.equipEntries.addElement(new Placement(loc.monsterId, -1, -1, loc.posY, loc.width, loc.height));
                } else if (loc.hint.length() > 0) {
                    extras.addElement(TextHelper.newStringBuilder("").append(loc.hint).toString());
                }
                if (GameScreen2.getInstance().actionType < GameCore.getInstance().monsterRecords.length && GameScreen2.getInstance().actionStage >= 0) {
                    // Mission rewards use the same ids and lock rule as tab 2: bonusA 190, bonusB
                    // 192, bonusC 191 unlocked, bonusD 163.
                    if (loc.bonusA > 0) {
                        Skill temp = new Skill(190);
                        temp.setAmount(loc.bonusA);
                        temp.locked = true;
                        lines.add(temp);
                    }
                    if (loc.bonusB > 0) {
                        Skill temp2 = new Skill(192);
                        temp2.setAmount(loc.bonusB);
                        temp2.locked = true;
                        lines.add(temp2);
                    }
                    if (loc.bonusC > 0) {
                        Skill temp3 = new Skill(191);
                        temp3.setAmount(loc.bonusC);
                        lines.add(temp3);
                    }
                    if (loc.bonusD > 0) {
                        Skill temp4 = new Skill(163);
                        temp4.setAmount(loc.bonusD);
                        temp4.locked = true;
                        lines.add(temp4);
                    }
                    Skill s1;
                    try {
                        // The encoded reward needs at least six fields (item id, locked flag, time
                        // in milliseconds, amount, team, level) and may have a seventh for
                        // effects; a parse error or a missing field is logged and gives no reward.
                        String encoded = loc.encoded;
                        if (encoded == null || encoded.length() <= 0) {
                            s1 = null;
                        } else {
                            String[] parts = loc.encoded.split("");
                            s1 = new Skill();
                            s1.itemId = Short.parseShort(parts[0]);
                            s1.locked = Boolean.parseBoolean(parts[1]);
                            s1.timeMillis = Long.parseLong(parts[2]);
                            s1.setAmount(Integer.parseInt(parts[3]));
                            s1.team = Byte.parseByte(parts[4]);
                            s1.level = Byte.parseByte(parts[5]);
                            if (parts.length > 6) {
                                s1.effectList = parts[6];
                                // swap in the matching template for the player's type
                                if (!(s1.getTemplate().tier == 2 || s1.getTemplate().tier == LocalPlayer.getInstance().walkMode)) {
                                    // Takes the first statRecords template whose tier is the
                                    // player's walkMode and whose category and defense match; if
                                    // none matches, the parsed item id stays. Tier 2 templates and
                                    // ones already on walkMode are kept as they are.
                                    for (int i = 0; i < GameCore.getInstance().statRecords.length; i++) {
                                        ItemTemplate tpl = GameCore.getInstance().statRecords[i];
                                        if (tpl.tier == LocalPlayer.getInstance().walkMode && tpl.category == s1.getTemplate().category && tpl.defense == s1.getTemplate().defense) {
                                            s1.itemId = tpl.itemId;
                                            break;
                                        }
                                    }
                                }
                                // Category 13 items take the player's runMode as team, and teams 1
                                // to 5 each set their own effectList; any other team keeps the
                                // parsed list.
                                if (s1.getTemplate().category == 13) {
                                    s1.team = LocalPlayer.getInstance().runMode;
                                    byte type = s1.team;
                                    String text2;
                                    if (type != 1) {
                                        if (type != 2) {
                                            if (type != 3) {
                                                if (type != 4) {
                                                    if (type == 5) {
                                                        text2 = "";
                                                        s1.effectList = text2;
                                                    }
                                                } else {
                                                    text2 = "";
                                                    s1.effectList = text2;
                                                }
                                            } else {
                                                text2 = "";
                                                s1.effectList = text2;
                                            }
                                        } else {
                                            text2 = "";
                                            s1.effectList = text2;
                                        }
                                    } else {
                                        text2 = "";
                                        s1.effectList = text2;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Util.logError();
                        s1 = null;
                    }
                    if (s1 != null) {
                        lines.add(s1);
                    }
                    // The reward line is added only when at least one reward exists; its wrapped
                    // row later carries the whole lines vector.
                    if (lines.size() > 0) {
                        builder = TextHelper.newStringBuilder("");
                        builder.append(UiStrings.rewardLabel);
                        text = "";
                        extras.addElement(builder.append(text).toString());
                    }
                }
            }
        }
        Vector out = new Vector();
        // groupIndex is the equipEntries slot of the current link line; it starts at -1 so the
        // first link gets slot 0.
        int groupIndex = -1;
        for (int i33 = 0; i33 < extras.size(); i33++) {
            String line = String.valueOf(extras.elementAt(i33));
            if (line.contains("")) {
                groupIndex++;
            }
            // Wrapped to the panel width minus 8, the same width used when drawing.
            Vector wrapped = Slot.getLinesRaw(Slot.slotB, line, this.listPanels[0].width - 8);
            int count = 0;
            for (int k = 0; k < wrapped.size(); k++) {
                String part = (String) wrapped.elementAt(k);
                if (part.contains("")) {
                    count++;
                }
                if (part.contains("")) {
                    // A row built with lines carries the reward skills, which paint draws as icons
                    // and buildItems turns into 5000 waypoints.
                    out.add(new NamedGroup(1, "", lines));
                } else {
                    out.add(new NamedGroup(1, part));
                }
            }
            // a wrapped link spans several rows, so its entry is repeated for each
            if (count > 1) {
                // Example: a link at slot 2 wrapped over 3 rows inserts two copies at slot 2,
                // leaving groupIndex at 4, so the next link lands at slot 5.
                Placement place = (Placement) this.equipEntries.elementAt(groupIndex);
                for (int k = 1; k < count; k++) {
                    this.equipEntries.insertElementAt(place, groupIndex);
                    groupIndex++;
                }
            }
        }
        this.rows[0] = new NamedGroup[out.size()];
        for (int i4 = 0; i4 < out.size(); i4++) {
            this.rows[0][i4] = (NamedGroup) out.elementAt(i4);
        }
        // Recreated with height 120 and the row total plus 3 as its last argument.
        this.listPanels[0] = new ScrollBar((byte) 1, this.tabBar.getRight() + 5, 39, this.width - 8 - 96, 120, 15, this.rows[0].length + 3);
    }

    /**
     * Rebuilds tab 1 from ActionMenu's hint builders, which append text to lines and Placements to
     * bagEntries. A blank line always follows the status, timer and special hints; the level and
     * cost hints get one only when their builder returns true.
     */
    public void buildBagList() {
        this.bagEntries.clear();
        Vector lines = new Vector();
        ActionMenu.addStatusHint(lines, this.bagEntries, UiStrings.missionLabel);
        lines.addElement("");
        ActionMenu.addTimerHint(lines, this.bagEntries, UiStrings.missionLabel);
        lines.addElement("");
        ActionMenu.addSpecialHint(lines, this.bagEntries, UiStrings.missionLabel);
        lines.addElement("");
        if (ActionMenu.addLevelHint(lines, this.bagEntries, UiStrings.missionLabel)) {
            lines.addElement("");
        }
        if (ActionMenu.addCostHint(lines, this.bagEntries, UiStrings.missionLabel)) {
            lines.addElement("");
        }
        Vector out = new Vector();
        int index = 0;
        int row = 0;
        int groupIndex = -1;
        // Uses the same wrapping and per-row Placement duplication as buildEquipList, but no tab 1
        // row carries reward skills.
        while (true) {
            int size = lines.size();
            int step = 1;
            if (row >= size) {
                break;
            }
            String line = String.valueOf(lines.elementAt(row));
            if (line.contains("")) {
                groupIndex++;
            }
            Vector wrapped = Slot.getLinesRaw(Slot.slotB, line, this.listPanels[1].width - 8);
            int count = 0;
            for (int k = 0; k < wrapped.size(); k++) {
                String part = (String) wrapped.elementAt(k);
                if (part.contains("")) {
                    count++;
                }
                out.add(new NamedGroup(1, part));
            }
            if (count > 1) {
                Placement place = (Placement) this.bagEntries.elementAt(groupIndex);
                while (step < count) {
                    this.bagEntries.insertElementAt(place, groupIndex);
                    groupIndex++;
                    step++;
                }
            }
            row++;
        }
        this.rows[1] = new NamedGroup[out.size()];
        while (index < out.size()) {
            this.rows[1][index] = (NamedGroup) out.elementAt(index);
            index++;
        }
        // Recreated with height 135 and the row total as its last argument.
        this.listPanels[1] = new ScrollBar((byte) 1, this.tabBar.getRight() + 5, 39, this.width - 8 - 96, 135, 15, this.rows[1].length);
    }

    @Override
    public void paint(CanvasPainter painter) {
        drawStandardPanel(painter, this.left, this.top, this.width, this.height, UiStrings.mission_title, (byte) 2, this.doubleRow);
        this.tabBar.draw(painter, -11);
        // Stored on every frame, so a newly built panel reopens on the same tab.
        GameScreen2.getInstance().worldId = (byte) this.tabBar.getSelected();
        int mode = this.tabBar.getSelected();
        int index = 0;
        // Tabs 0 and 2 draw text plus reward icons, tab 1 draws text only, and any other index
        // draws no list.
        if (mode != 0) {
            if (mode != 1) {
                if (mode == 2) {
                    drawListPanel(painter, this.listPanels[this.tabBar.getSelected()]);
                    for (int row = 0; row < this.rows[this.tabBar.getSelected()].length; row++) {
                        if (this.listPanels[this.tabBar.getSelected()].isVisibleIndex(row)) {
                            Slot slot = Slot.slotB;
                            String text = this.rows[this.tabBar.getSelected()][row].name;
                            int y = this.listPanels[this.tabBar.getSelected()].cellSize * row;
                            // Text is centred vertically in its cell: row times cellSize plus half
                            // a cell.
                            Slot.drawTextWidth(slot, painter, text, 6, (this.listPanels[this.tabBar.getSelected()].cellSize / 2) + y, 0, -1, -16777216);
                            if (this.rows[this.tabBar.getSelected()][row].items != null) {
                                for (int col = 0; col < this.rows[this.tabBar.getSelected()][row].items.size(); col++) {
                                    Skill skill = (Skill) this.rows[this.tabBar.getSelected()][row].items.get(col);
                                    int slotY = this.listPanels[this.tabBar.getSelected()].cellSize * row;
                                    Skill sel = this.selected;
                                    // Icons sit 35 pixels apart from x 4, so column 2 starts at
                                    // 74, and the one equal to selected is highlighted.
                                    UiFactory.drawSlot(painter, (col * 35) + 4, slotY, skill, sel != null && sel.equals(skill));
                                }
                            }
                        }
                    }
                    drawHeader(painter);
                    this.listPanels[this.tabBar.getSelected()].paintAt(painter, -12, -13);
                }
            } else {
                drawListPanel(painter, this.listPanels[this.tabBar.getSelected()]);
                while (true) {
                    int index2 = index;
                    if (index2 >= this.rows[this.tabBar.getSelected()].length) {
                        break;
                    }
                    if (this.listPanels[this.tabBar.getSelected()].isVisibleIndex(index2)) {
                        Slot slot3 = Slot.slotB;
                        String text3 = this.rows[this.tabBar.getSelected()][index2].name;
                        int y3 = this.listPanels[this.tabBar.getSelected()].cellSize * index2;
                        Slot.drawTextWidth(slot3, painter, text3, 6, (this.listPanels[this.tabBar.getSelected()].cellSize / 2) + y3, 0, -1, -16777216);
                    }
                    index = index2 + 1;
                }
                drawHeader(painter);
                this.listPanels[this.tabBar.getSelected()].paintAt(painter, -12, -13);
            }
        } else {
            drawListPanel(painter, this.listPanels[this.tabBar.getSelected()]);
            for (int row = 0; row < this.rows[this.tabBar.getSelected()].length; row++) {
                if (this.listPanels[this.tabBar.getSelected()].isVisibleIndex(row)) {
                    Slot slot = Slot.slotB;
                    String text = this.rows[this.tabBar.getSelected()][row].name;
                    int y = this.listPanels[this.tabBar.getSelected()].cellSize * row;
                    Slot.drawTextWidth(slot, painter, text, 6, (this.listPanels[this.tabBar.getSelected()].cellSize / 2) + y, 0, -1, -16777216);
                    if (this.rows[this.tabBar.getSelected()][row].items != null) {
                        for (int col = 0; col < this.rows[this.tabBar.getSelected()][row].items.size(); col++) {
                            Skill skill = (Skill) this.rows[this.tabBar.getSelected()][row].items.get(col);
                            int slotY = this.listPanels[this.tabBar.getSelected()].cellSize * row;
                            Skill sel = this.selected;
                            UiFactory.drawSlot(painter, (col * 35) + 4, slotY, skill, sel != null && sel.equals(skill));
                        }
                    }
                }
            }
            drawHeader(painter);
            this.listPanels[this.tabBar.getSelected()].paintAt(painter, -12, -13);
        }
        // The frame is drawn last, over the list, and the translation is reset after it.
        drawFrame(painter, this.left, this.top);
        painter.resetTranslate();
    }

    /**
     * Messages are ignored; all input arrives through handleEvent.
     */
    @Override
    public void onMessage(int id, Object payload, Widget sender) {
    }

    @Override
    public Vector buildItems() {
        // Builds the current tab's hit areas in this order: tab bar area, link waypoints, reward
        // icon waypoints, and finally the panel's own item with id 1100.
        Vector list = super.buildItems();
        list.addElement(this.tabBar.getSelectedArea());
        int groupIndex = -1;
        for (int row = 0; row < this.rows[this.tabBar.getSelected()].length; row++) {
            String text = this.rows[this.tabBar.getSelected()][row].name;
            if (text.contains("")) {
                groupIndex++;
                // parts[0] sets the link's x offset through pageCount, and parts[1], when present,
                // is the link text, which lineCount measures.
                String[] parts = text.split("");
                int baseX = this.listPanels[this.tabBar.getSelected()].left + 5;
                int textX = Slot.pageCount(Slot.slotB, parts[0]) + baseX;
                short baseY = this.listPanels[this.tabBar.getSelected()].top;
                // The scroll offset pos is subtracted so hit boxes follow the scrolled list; for
                // example, row 4 with cellSize 15, top 39 and pos 30 gives 39 + 60 - 30 = 69.
                int rowY = (this.listPanels[this.tabBar.getSelected()].cellSize * row) + baseY - this.listPanels[this.tabBar.getSelected()].pos;
                String name = parts.length > 1 ? parts[1] : "";
                ItemType markup = BitmapFont2.findMarkupAtAny(name);
                // Markup in the name is cut at its tag, so only the text before the tag is
                // measured.
                if (markup != null) {
                    name = name.split(markup.tag)[0];
                }
                // The id is 3000 plus the link index, and handleEvent handles ids 3000 to 3009 as
                // links.
                Waypoint waypoint = new Waypoint(groupIndex + 3000, textX, rowY, Slot.lineCount(Slot.slotB, name) + textX, this.listPanels[this.tabBar.getSelected()].cellSize + rowY, this.listPanels[this.tabBar.getSelected()], this, new NamedGroup(0, name));
                // Only rows that are visible, and whose waypoint point lies inside the panel, get
                // a hit area.
                if (this.listPanels[this.tabBar.getSelected()].isVisibleIndex(row) && Util.isHit(this.listPanels[this.tabBar.getSelected()].left, this.listPanels[this.tabBar.getSelected()].top, this.listPanels[this.tabBar.getSelected()].left + this.listPanels[this.tabBar.getSelected()].width, this.listPanels[this.tabBar.getSelected()].top + this.listPanels[this.tabBar.getSelected()].height, waypoint.getX(), waypoint.getY())) {
                    list.addElement(waypoint);
                }
            }
        }
        // Reward icons are hit-tested on tab 0 only when a mission exists and has started, and on
        // tab 2.
        if ((this.tabBar.getSelected() == 0 && GameScreen2.getInstance().actionType < GameCore.getInstance().monsterRecords.length && GameScreen2.getInstance().actionStage >= 0) || this.tabBar.getSelected() == 2) {
            // Two 1100 strips are added with the icons: one 11 pixels tall above the panel and one
            // 50 pixels tall below it.
            list.addElement(new Waypoint(1100, this.listPanels[this.tabBar.getSelected()].left, this.listPanels[this.tabBar.getSelected()].top - 11, this.listPanels[this.tabBar.getSelected()].left + this.listPanels[this.tabBar.getSelected()].width, this.listPanels[this.tabBar.getSelected()].top, null, this));
            list.addElement(new Waypoint(1100, this.listPanels[this.tabBar.getSelected()].left, this.listPanels[this.tabBar.getSelected()].top + this.listPanels[this.tabBar.getSelected()].height, this.listPanels[this.tabBar.getSelected()].left + this.listPanels[this.tabBar.getSelected()].width, this.listPanels[this.tabBar.getSelected()].top + this.listPanels[this.tabBar.getSelected()].height + 50, null, this));
            for (int row = 0; row < this.rows[this.tabBar.getSelected()].length; row++) {
                if (this.rows[this.tabBar.getSelected()][row].items != null && this.listPanels[this.tabBar.getSelected()].isVisibleIndex(row)) {
                    int cx = this.listPanels[this.tabBar.getSelected()].left + 4;
                    ScrollBar barInfo = this.listPanels[this.tabBar.getSelected()];
                    int cellY = (barInfo.cellSize * row) + this.listPanels[this.tabBar.getSelected()].top - this.listPanels[this.tabBar.getSelected()].pos;
                    for (int col = 0; col < this.rows[this.tabBar.getSelected()][row].items.size(); col++) {
                        Skill s = (Skill) this.rows[this.tabBar.getSelected()][row].items.get(col);
                        ScrollBar scrollBar2 = this.listPanels[this.tabBar.getSelected()];
                        // 28-pixel boxes every 35 pixels match paint's icon spacing, and each
                        // carries its Skill for event 5000.
                        list.addElement(new Waypoint(5000, cx, cellY, cx + 28, cellY + 28, scrollBar2, this, s));
                        cx += 35;
                    }
                }
            }
        }
        list.addElement(this.listPanels[this.tabBar.getSelected()].createItem(1100, this));
        return list;
    }

    @Override
    public void onFocusGained() {
        // Resets the tab bar and animates every panel each time the panel gains focus.
        this.tabBar.reset();
        for (int i = 0; i < this.listPanels.length; i++) {
            this.listPanels[i].animate();
        }
        // Only when actionType is 0, actionStage is -1, cursorY is 0 and tab 0 is selected, the
        // screen holder is moved to left + 190, top + 70 and refreshed.
        if (GameScreen2.getInstance().actionType == 0 && GameScreen2.getInstance().actionStage == -1 && GameScreen2.getInstance().cursorY == 0 && this.tabBar.getSelected() == 0) {
            GameCore.getInstance().screenHolder.resize(this.left + 190, this.top + 70);
            GameCore.getInstance().screenHolder.refresh();
        }
    }
}
