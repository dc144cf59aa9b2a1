/*
 * A settings panel with two tabs held in an ItemList: tab 0 has the sound and flag toggles and a
 * radio group stored as setting 9, tab 1 has four window-size radio buttons. The constructor reads
 * initial values from Settings2 and the saved screen size, then files each widget under its tab.
 * Widgets report changes through onMessage by id, which writes to Settings2, to Sound or to the
 * window size. On desktop the panel is 20 units taller, gets an extra radio choice and an OpenGL
 * toggle, paints the tab list, and adds the list's hit area in buildItems. The OpenGL toggle asks
 * for confirmation, and the 2001 answer in handleEvent renames the bundled DLL.
 */
package app.screen;

import app.battle.ItemList;
import app.battle.ListModel;
import app.battle.Settings2;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.RadioButton;
import app.hud.ToggleButton;
import app.input.Sound;
import app.net.AssetCache;
import app.net.MessageWriter;
import app.net.Slot;
import app.ui.component.PanelBase;
import app.ui.component.Stage;
import app.ui.component.Widget;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;

import game.NinjaGame;

import java.io.File;
import java.util.Vector;

public class OptionsScreen extends PanelBase {

    /**
     * Tab list; tab clicks report 2000 through handleEvent, and addItem's second argument picks
     * the tab.
     */
    private ItemList panel;

    private ToggleButton soundToggle;
    private ToggleButton musicToggle;
    private ToggleButton vsyncToggle;

    /**
     * Created only on desktop and null elsewhere.
     */
    private ToggleButton openGlToggle;

    /**
     * Selector reporting 1000; its scroll is the chosen index, stored as setting 9.
     */
    private ListModel qualitySelector;
    /**
     * Selector reporting 1005; scroll 0 to 3 stands for 800x480, 960x640, 1024x600 and 1200x720,
     * and stays 1 for any other saved size.
     */
    private ListModel resolutionSelector;
    /**
     * Index last applied; onMessage 1005 acts only when the selection differs from it.
     */
    private int lastResolution = 2;

    public OptionsScreen(Stage screen) {
        this.screen = screen;
        
        int offset = 0;
        
        // Desktop gets extra height and moves every control down by 15.
        if (Gdx.app.getType() == ApplicationType.Desktop) {
            setSize(240, 186);
            
            offset = 15;
        } else {
            setSize(240, 166);
        }
        
        panel = new ItemList(new StringTable(2000, UiStrings.missionOptions), 4, 29, width - 8, 23, 60, this);
        
        soundToggle = addButton(15, 45 + offset, UiStrings.backgroundSoundLabel, 1001);
        soundToggle.setChecked(Settings2.getInstance().getFlag(1));
        
        musicToggle = addButton(15, 65 + offset, UiStrings.effectsSoundToggle, 1002);
        musicToggle.setChecked(Settings2.getInstance().getFlag(0));
        
        vsyncToggle = addButton(130, 45 + offset, UiStrings.cloakLabel, 1004);
        vsyncToggle.setChecked(Settings2.getInstance().getFlag(11));
        
        qualitySelector = new ListModel(1000, Settings2.getInstance().getValue(9));
        resolutionSelector = new ListModel(1005, 1);

        // Saved size to selector index; a size that matches none of the four keeps the value 1 set
        // above.
        short[] resolution = AssetCache.loadScreenSize();
        if (resolution[0] == 800 && resolution[1] == 480) {
            resolutionSelector.scroll = 0;
        } else if (resolution[0] == 960 && resolution[1] == 640) {
            resolutionSelector.scroll = 1;
        } else if (resolution[0] == 1024 && resolution[1] == 600) {
            resolutionSelector.scroll = 2;
        } else if (resolution[0] == 1200 && resolution[1] == 720) {
            resolutionSelector.scroll = 3;
        }

        RadioButton radioButton0 = addRadioButton(15, 90 + offset, UiStrings.defaultKeyboardLabel, this, qualitySelector);
        RadioButton radioButton1 = addRadioButton(15, 115 + offset, UiStrings.mergeLabel, this, qualitySelector);
        RadioButton radioButton2 = null;
        
        if (Gdx.app.getType() == ApplicationType.Desktop) {
            radioButton2 = addRadioButton(15, 140 + offset, UiStrings.messageLabel, this, qualitySelector);
            
            openGlToggle = addButton(130, 65 + offset, UiStrings.dispositionLabel, 1006);
            openGlToggle.setChecked(Settings2.getInstance().getFlag(20));
            panel.addItem(openGlToggle, 0);
        }
        
        // The resolution radios reuse the vertical range of the tab 0 controls because they are
        // filed under tab 1.
        RadioButton radioButton3 = addRadioButton(15, 60 + offset, UiStrings.resolutionLabels[0], this, resolutionSelector);
        RadioButton radioButton4 = addRadioButton(15, 82 + offset, UiStrings.resolutionLabels[1], this, resolutionSelector);
        RadioButton radioButton5 = addRadioButton(15, 104 + offset, UiStrings.resolutionLabels[2], this, resolutionSelector);
        RadioButton radioButton6 = addRadioButton(15, 126 + offset, UiStrings.resolutionLabels[3], this, resolutionSelector);
        // Records the starting index, so selecting the current size again changes nothing.
        lastResolution = resolutionSelector.scroll;
        
        if (panel != null) {
            panel.addItem(soundToggle, 0);
            panel.addItem(musicToggle, 0);
            panel.addItem(vsyncToggle, 0);
            
            panel.addItem(radioButton0, 0);
            panel.addItem(radioButton1, 0);
            
            if (radioButton2 != null) {
                panel.addItem(radioButton2, 0);
            }
            
            panel.addItem(radioButton3, 1);
            panel.addItem(radioButton4, 1);
            panel.addItem(radioButton5, 1);
            panel.addItem(radioButton6, 1);
            
            // Start on tab 0.
            panel.select(0);
        }
        
    }

    @Override
    public void paint(CanvasPainter painter) {
        drawStandardPanel(painter, left, top, width, height, UiStrings.menuOptions[3], (byte) 2, false);

        if (Gdx.app.getType() == ApplicationType.Desktop) {
            panel.paint(painter);

            if (panel.model.count == 1) {
                Slot.drawText(Slot.noteSlot, painter, UiStrings.resolutionLabels[4], 14, 65, 0, -1, -16777216);
            }
        }
    }

    @Override
    public void onMessage(int type, Object value, Widget sender) {
        switch (type) {
            case 1000:
                // The chosen radio index is stored as setting 9.
                Settings2.getInstance().setValue(9, qualitySelector.scroll);
                break;
            case 1002:
                Sound.getInstance().setMusicEnabled(musicToggle.isChecked());
                break;
            case 1001:
                Sound.getInstance().setSoundEnabled(soundToggle.isChecked());
                break;
            case 1004:
                Settings2.getInstance().setFlag(11, vsyncToggle.isChecked());
                break;
            case 1006:
                // The click's change is undone here; the confirm answer 2001 applies the flip, and
                // only a successful rename stores flag 20.
                openGlToggle.setChecked(!openGlToggle.isChecked());
                
                OptionsScreen screen = OptionsScreen.this;
                screen.screen.showConfirm(UiStrings.pickupMailMessage, 2001, this);
                
                break;
            case 1005:
                // Nothing happens when the selection equals the index last applied.
                if (lastResolution != resolutionSelector.scroll) {
                    lastResolution = resolutionSelector.scroll;
                    
                    short[] dim;
                    // Indexes 0 to 3 resize the window; any other index keeps the window as it is
                    // but records 1024x600.
                    switch (resolutionSelector.findSelected()) {
                        case 0:
                            Gdx.graphics.setWindowedMode(800, 480);
                            dim = new short[]{800, 480};
                            break;
                        case 1:
                            Gdx.graphics.setWindowedMode(960, 640);
                            dim = new short[]{960, 640};
                            break;
                        case 2:
                            Gdx.graphics.setWindowedMode(1024, 600);
                            dim = new short[]{1024, 600};
                            break;
                        case 3:
                            Gdx.graphics.setWindowedMode(1200, 720);
                            dim = new short[]{1200, 720};
                            break;
                        default:
                            dim = new short[]{1024, 600};
                            break;
                    }
                    
                    // The size is written as two shorts under arr_sc; write errors are ignored,
                    // and the finally block closes the writer whenever it was created.
                    MessageWriter writer = null;
                    
                    try {
                        writer = new MessageWriter();
                        writer.writeShort(dim[0]);
                        writer.writeShort(dim[1]);
                        
                        AssetCache.writeFile("arr_sc", writer.toBytes());
                    } catch (Exception e) {}
                    finally {
                        if (writer != null) {
                            writer.close();
                        }
                    }

                    // After the size is stored the game is told the new size, the resource cache
                    // is cleared and the display reset; the game screen's camera view is dropped
                    // when a current game screen exists.
                    NinjaGame.getInstance().setWindowSize(dim[0], dim[1]);

                    NinjaGame.resourceCache.clear();
                    
                    NinjaGame.getInstance().resetDisplay();
                    
                    if (GameScreen2.getCurrent2() != null) {
                        GameScreen2.getInstance().cameraView = null;
                    }
                } 
                
                break;
        }
    }

    @Override
    public void handleEvent(Waypoint type, int x, int y) {
        switch (type.type) {
            case 2000:
                // Tab click: select the hovered tab; a negative index means none and is ignored.
                int selectedIndex = type.parent.hoverIndex;
                if (selectedIndex >= 0) {
                    panel.select(selectedIndex);
                }
                
                break;
            case 2001:
                openGlToggle.setChecked( ! openGlToggle.isChecked());
                
                try {
                    // The bundled opengl32.dll is switched on or off by renaming it
                    File openGlDll = new File(System.getProperty("user.dir") + "/jre/bin/opengl32.dll");
                    File openGlBackup = new File(System.getProperty("user.dir") + "/jre/bin/opengl32.backup");
                    
                    boolean success = false;
                    
                    // Checked moves the DLL aside to the .backup name, unchecked moves it back; if
                    // the source file is missing, success stays false.
                    if (openGlToggle.isChecked()) {
                        if (openGlDll.exists()) {
                            success = openGlDll.renameTo(openGlBackup);
                        }
                    } else {
                        if (openGlBackup.exists()) {
                            success = openGlBackup.renameTo(openGlDll);
                        }
                    }
                    
                    // Only a successful rename stores flag 20 and sends the screen-change notice;
                    // otherwise the toggle stays flipped while the setting is unchanged.
                    if (success) {
                        Settings2.getInstance().setFlag(20, openGlToggle.isChecked());
                        
                        NinjaGame.getInstance().notifyScreenChanged();
                    }
                } catch (Exception e) {
                    Util.logError();
                }
                
                break;
        }
    }

    @Override
    public Vector buildItems() {
        // On desktop the list's selected area joins the parent's items, which is how tab clicks
        // reach handleEvent as 2000.
        Vector items = super.buildItems();
        
        if (Gdx.app.getType() == ApplicationType.Desktop) {
            items.addElement(panel.getSelectedArea());
        }
        
        return items;
    }

    @Override
    public void onFocusGained() {
        // The tab list is reset each time the panel regains focus.
        if (panel != null) {
            panel.reset();
        }
    }

}
