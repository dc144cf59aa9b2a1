/*
 * A side menu panel, fixed at 220 wide and full screen height, lists the entries of a StringTable
 * in a scroll bar and acts on a picked entry by that row's short code. Clicks arrive in
 * handleEvent as Waypoint types built by buildItems: 1100 for a row, 1102 to slide the panel off,
 * 1103 for the portrait area, and 2001 to 2003 as confirm-dialog answers that come back with this
 * panel as the listener. The mode field picks the header: mode 1 draws the local player's title,
 * name and level progress, any other mode a bundled image and an account notice. Closing is two
 * steps: an event sets sliding and a direction, and onFocusGained calls closeScreen once no
 * animation remains.
 */
package app.screen;

import app.battle.LocalPlayer;
import app.battle.ScrollBar;
import app.battle.StringTable;
import app.battle.HighlightCursor;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.Bitmap2;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.game.LoginScreen;
import app.game.SpriteScene;
import app.input.ImageUtils;
import app.input.Sound;
import app.net.AssetCache;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.text.TextHelper;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

import com.badlogic.gdx.Gdx;

import game.NinjaGame;

import java.util.Vector;

public class MenuScreen2 extends PanelBase {

    /**
     * Labels in strings and action codes in shorts, read by the same row index; paint reads
     * shorts[i] for every strings index, so shorts must be at least as long as strings.
     */
    private StringTable table;
    /**
     * Header image for mode 0 only; it stays null in other modes or when decoding fails, and
     * layout releases it when present.
     */
    private Bitmap2 background;
    /**
     * Supplies the row height (cellSize) and the hovered row index used for both dispatch and
     * drawing.
     */
    private ScrollBar scrollBar;
    /**
     * Text from Util.getMessageText, shown after the loading label in the non-stats header.
     */
    private String message;
    /**
     * Set when a slide-out starts; onFocusGained then closes the panel once no animation is
     * running.
     */
    private boolean sliding;
    /**
     * Header switch: 1 draws player stats, any other value the image and account text.
     */
    private int mode;

    @Override
    public void handleEvent(Waypoint item, int x, int y) {
        // All input is ignored during an animation, so a slide cannot be restarted and a row
        // cannot fire twice mid-slide.
        if (animation != null) {
            return;
        }
        
        switch (item.type) {
            // Close: place the panel at -width and start a leftward slide; the actual closeScreen
            // call waits for onFocusGained.
            case 1102:
                sliding = true;
                
                setPosition(-width, 0);
                setDirection(-width / 2, (byte) 0);
                Sound.getInstance().playSound();
                
                break;
            case 1100:
                // hover records whether a row action ran; only then does the panel close after the
                // switch.
                boolean hover = true;
                int hoverIndex = scrollBar.hoverIndex;
                
                PanelBase panelBase;
                
                // Dispatch is on the row's action code, not its position, so the table decides
                // which rows exist and in what order.
                switch (table.shorts[hoverIndex]) {
                    case 0:
                    	panelBase = new SettingsScreen(screen);
                    	screen.addChild(panelBase);
                        break;
                    case 1:
                        // The answer returns to this panel as type 2001, which clears the asset
                        // cache.
                        screen.showConfirm(UiStrings.clearCacheMessage, 2001, this);
                        break;
                    case 2:
                    	panelBase = new OptionsScreen(screen);
                    	screen.addChild(panelBase);
                        break;
                    case 3:
                        try {
                            Gdx.net.openURI("https://game.example/");
                        } catch (Exception e) {
                            Util.logError();
                        }
                        
                        break;
                    case 4:
                        try {
                            Gdx.net.openURI("https://www.facebook.com/example-game/");
                        } catch (Exception e) {
                            Util.logError();
                        }
                        
                        break;
                    case 5:
                        // The answer returns as 2003, which switches to the login scene.
                        screen.showConfirm(UiStrings.logoutConfirmMessage, 2003, this);
                        break;
                    // Code 6 and any code without a case do nothing and leave the menu open.
                    case 6:
                    default:
                        hover = false;
                        break;
                    case 7:
                        GameScreen2.getInstance().sendSingleInt(72);
                        break;
                    case 8:
                    	panelBase = new FriendListPanel(GameScreen2.getInstance(), 0);
                    	screen.addChild(panelBase);
                        break;
                    case 9:
                    	panelBase = new TradeScreen3(GameScreen2.getInstance());
                    	screen.addChild(panelBase);
                        break;
                    case 10:
                        GameScreen2.getInstance().sendSingleInt(54);
                        break;
                    case 11:
                    	panelBase = new TextSubmitPanel(screen);
                    	screen.addChild(panelBase);
                        break;
                    case 12:
                        // The shared options panel reloads its settings, syncs its controls and
                        // goes back to menu index 0 and stage 0 before it is added, so it opens at
                        // its first tab with fresh values.
                        OptionsScreen2 options = OptionsScreen2.getInstance();
                        options.loadSettings();
                        options.syncControls();
                        
                        options.menuPanel.select(0);
                        options.stage = 0;
                        options.setSize(options.width, options.height);
                        screen.addChild(options);
                        
                        GameScreen2.getInstance().clearPending();
                        break;
                    case 13:
                        screen.openDialog(UiStrings.duelTitle).children.clear();
                        
                        NinjaGame.getInstance().serverHost = 100;
                        break;
                    case 14:
                    	TextInputDialog textInputDialog = new TextInputDialog(this.screen);
                        
                        this.screen.addChild(textInputDialog);
                        break;
                }
                
                // Only rows that ran an action close the menu; code 6 and unknown codes keep it
                // open.
                if (hover) {
                    closeScreen();
                }
                
                break;
            case 1103:
                // Portrait area: start the slide-out, send message -95 when connected, open the
                // battle screen, then stop every sound.
                sliding = true;
                
                setPosition(-width, 0);
                setDirection(-width / 2, (byte) 0);

                new Message((byte) -95).sendIfConnected();
                
                GameScreen2.getInstance().openScreen(new BattleScreen(GameScreen2.getInstance(), LocalPlayer.getInstance(), GameScreen2.getInstance().effectArray));

                Sound.getInstance().stopAll();
                
                break;
            case 2001:
                AssetCache.clearCache();
                break;
            case 2002:
                NinjaGame.getInstance().exitApp();
                break;
            case 2003:
                // The logout listener is registered before the login scene replaces the current
                // one; the scene starts after a delay of 1000.
                NinjaGame.getInstance().registerLogoutListener();
                
                SpriteScene scene = LoginScreen.create();
                scene.setDelay(1000);
                
                GameCore.getInstance().setScene(scene);
                
                break;
        }
    }

    @Override
    public void paint(CanvasPainter painter) {
        if (GameCore.refreshing && GameCore.started) {
            painter.setOverlayColor(-2560);
        }

        // The background region size is multiplied by scaleFactor, while the width - 3 passed
        // later is unscaled.
        int barWidth = GameCore.getInstance().scaleFactor * (width - 3);
        int barHeight = GameCore.getInstance().scaleFactor * (height - 3);
        Cache.drawRegion(painter, 643, 0, 0, 3, barWidth, barHeight, 30, 30, width - 3, 170, 20);

        int sceneWidth = width;
        int sceneHeight = height;

        // The current translation is captured before the frame is drawn and handed to drawHeader.
        int tX = painter.getTranslateX();
        int tY = painter.getTranslateY();

        painter.translate(0, 0);
        int sideX = sceneWidth - 20;
        int topWidth = sceneWidth - 20;

        // Frame edges: a strip 20 high along the top across width - 20, then a strip 20 wide down
        // the right side starting at y 20.
        ImageUtils.drawScaledUnit(painter, 646, 0, 0, 0, topWidth, 20);
        ImageUtils.drawScaledUnit(painter, 645, -360, sideX, 20, 20, sceneHeight - 20);

        Cache.drawImage(painter, 644, -360, sceneWidth, 0, 24);
        drawHeader(painter, tX, tY);

        painter.resetColor();
        
        if (mode == 1) {
            Cache.drawImage(painter, 92, 0, 37, 27, 3);
            Cache.drawImage(painter, GameCore.getInstance().mapRecords[LocalPlayer.getInstance().baseFrame].iconId, 0, 37, 27, 3);
            
            Slot.drawTextPart(Slot.infoSlot, painter, UiStrings.titleLabel + LocalPlayer.getInstance().titleText, 63, 10, 0, -2560, -10275328);
            Slot.drawTextPart(Slot.infoSlot, painter, UiStrings.nameLabel + LocalPlayer.getInstance().displayName, 63, 25, 0, -2560, -10275328);
            
            // Level is found by subtracting each expTable entry the experience covers; i ends as
            // the level and experience as the remainder. Example: table {100, 200, 400} and 350
            // experience subtract 100 (250) and 200 (50), then stop at 400, giving level 2 with 50
            // left.
            long experience = LocalPlayer.getInstance().experience;
            int i = 0;
            
            while (i < GameCore.getInstance().expTable.length) {
                if (experience < GameCore.getInstance().expTable[i]) {
                    break;
                }
                
                experience -= GameCore.getInstance().expTable[i++];
            }
            
            int progress = 0;
            
            try {
                // Percent toward the next level is 100 * remainder / expTable[i]: 50 of 400 gives
                // 12. If experience covers the whole table, i equals its length, the lookup
                // throws, the error is logged and progress stays 0.
                progress = (int) ((56L * experience) / GameCore.getInstance().expTable[i]);
                progress = (int) ((100L * experience) / GameCore.getInstance().expTable[i]);
            } catch (Exception ex) {
                Util.logError();
            }
            
            Slot.drawTextPart(Slot.infoSlot, painter, UiStrings.levelLabel2 + i + " + " + progress + "%", 63, 40, 0, -2560, -10275328);
        } else {
            painter.drawTexture(background, 15, 10);
            
            Slot.drawTextPart(Slot.infoSlot, painter, UiStrings.changeAccountMessage, 52, 17, 0, -2560, -10275328);
            Slot.drawTextPart(Slot.infoSlot, painter, UiStrings.loadingLabel + message, 52, 32, 0, -2560, -10275328);
        }

        drawScrollBar(painter, scrollBar);
        int parentTY = painter.getTranslateY();

        // Each label is centred in its row at y = i * cellSize + cellSize / 2 (cellSize 30, row 2
        // gives 75); the hovered row is drawn one unit to the right.
        for (int i = 0; i < table.strings.length; i++) {
        	Slot slot = null;
        	String text = null;
        	int x = 0;
        	int y = 0;
        	
            if (i == scrollBar.hoverIndex) {
            	slot = Slot.menuSlot;
            	text = table.strings[i];
            	x = width / 2 + 1;
            	y = TextHelper.multiplyAddSum(scrollBar.cellSize, i, scrollBar.cellSize / 2, 1);
            } else {
            	slot = Slot.menuSlot;
            	text = table.strings[i];
            	x = width / 2;
            	y = i * scrollBar.cellSize + scrollBar.cellSize / 2;
            }
            Slot.drawTextPart(slot, painter, text, x, y, 2, -6488, -10275328);

            // A bar scrollBar.width - 30 wide and 20 high is drawn at the top of every row.
            ImageUtils.drawScaledUnit(painter, 5, 0, 13, 1 + i * scrollBar.cellSize, scrollBar.width - 30, 20);

            // The second row gets a marker icon in mode 1 while a trade is pending.
            if (i == 1
                    && mode == 1
                    && GameScreen2.getInstance().hasPendingTrade) {
                Cache.drawImage(painter, 713, 0, width / 2 + 50, i * scrollBar.cellSize + scrollBar.cellSize / 2 - 2, 20);
            }

            // The highlight cursor points at a row when the game's action state matches its code:
            // 12 with actionType 0 and stage 1, or 10 with actionType 14 and stage 0, and in both
            // cases only while no animation is pending.
            if ((table.shorts[i] == 12
                    && GameScreen2.getInstance().actionType == 0
                    && GameScreen2.getInstance().actionStage == 1
                    && (animation == null || !animation.isPending()))
                    || (table.shorts[i] == 10
                    && GameScreen2.getInstance().actionType == 14
                    && GameScreen2.getInstance().actionStage == 0
                    && (animation == null || !animation.isPending()))) {
                
            	HighlightCursor holder = GameCore.getInstance().screenHolder;
            	// Target Y adds the painter's translate Y to the row centre plus one.
            	holder.trackPointer(width / 2 + 20, scrollBar.cellSize / 2 + parentTY + i * scrollBar.cellSize + 1);
            	GameCore.getInstance().screenHolder.enable();
            }
        }

        drawChildren(painter);
    }

    public MenuScreen2(Stage stage, StringTable strings, int mode) {
        this.screen = stage;
        this.table = strings;
        this.mode = mode;
        
        setPosition(0, 0);
        // Width is fixed at 220 and height follows the screen height.
        width = 220; height = (short) GameCore.getInstance().screenHeight;
        // Opening uses direction byte 1; closing in handleEvent uses byte 0 with -width / 2.
        setDirection(width, (byte) 1);

        addButton(width - 28, 8, "", this, 1102, 6).setPosition(width - 28, 8);
        
        // At most 10 rows are visible, and they share the height below the 50-unit header: height
        // 480 with 14 entries gives 10 rows of 43. The table needs at least one entry, or the
        // division throws.
        int value = table.strings.length;
        
        if (value > 10) {
            value = 10;
        }
        
        int itemHeight = (height - 50) / value;
        
        scrollBar = new ScrollBar((byte) 1, 2, 50, width - 4, value * itemHeight, itemHeight, value);
        
        super.mode = 2;
        message = Util.getMessageText(GameCore.getInstance().cursorSize);
        
        if (mode == 0) {
            // Mode 0 loads /4.png and scales it to scaleFactor / 4 of its size; errors are
            // swallowed, and a decoding failure leaves background null.
            try {
                background = AssetCache.decodeBitmap(ImageUtils.openResource("/4.png").readAll());
                background = ImageUtils.scaleTo(background, background.getWidth() * GameCore.getInstance().scaleFactor / 4, background.getHeight() * GameCore.getInstance().scaleFactor / 4);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onMessage(int type, Object value, Widget sender) {
    }

    @Override
    public Vector buildItems() {
        // Row hits map to 1100, the 58x48 area at 15,5 to 1103, the panel rectangle to 1101 (no
        // case in handleEvent) and the whole screen to 1102, which closes the menu.
        Vector items = new Vector();
        
        items.add(scrollBar.createItem(1100, this));
        items.add(new Waypoint(1103, 15, 5, 58, 48, null, this));
        items.add(new Waypoint(1101, 0, 0, width, height, null, this));
        items.add(new Waypoint(1102, 0, 0, GameCore.getInstance().screenWidth, GameCore.getInstance().screenHeight, null, this));
        
        return items;
    }

    @Override
    public void onFocusGained() {
        // Completes a close started by 1102 or 1103 once the slide animation has ended.
        if (sliding && animation == null) {
            closeScreen();
        }
        
        scrollBar.animate();
    }

    @Override
    public void layout() {
        if (background != null) {
            background.release();
        }
    }

}
