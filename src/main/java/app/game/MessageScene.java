/*
 * Builds a paged dialog from a header and a content string, shows it over a background picture,
 * then hands control to the game screen. The constructor splits the content into sections and
 * turns each one into a TextBlock whose speaker is the player or an NPC. It passes that list to a
 * DialogScreen child. Once the dialog stops being the current child, onFocusGained sets fadeFrames
 * to 1 and starts the loader on its next call; paint frees the background in between. A countdown
 * shared with NinjaGame can end a frame early by marking the login.
 */
package app.game;

import app.battle.LocalPlayer;
import app.battle.Util;
import app.battle.Npc;
import app.battle.TextBlock;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.Bitmap2;
import app.bitmap.CanvasPainter;
import app.input.ImageUtils;
import app.net.GameCore;
import app.net.Message;
import app.screen.DialogScreen;
import app.ui.component.Stage;
import app.ui.component.Widget;
import game.NinjaGame;

import java.util.Vector;

public class MessageScene
extends Stage {
    private int fadeFrames;
    private Bitmap2 backgroundImage;
    /**
     * A kind of 0 makes the hand-off in onFocusGained also send message -123.
     */
    public int kind;
    private int designWidth = 625;
    private int designHeight = 344;
    private float scale = 1.0f;

    public MessageScene(int kind, String header, String content) {
        this.kind = kind;
        this.backgroundImage = ImageUtils.loadImage("");
        float scaleX = (float)GameCore.getInstance().screenWidth / (float)this.designWidth;
        float scaleY = (float)GameCore.getInstance().screenHeight / (float)this.designHeight;
        // Takes the larger of the two ratios so the design area covers the screen on both axes;
        // for a 1250×344 screen scaleX is 2.0 and scaleY 1.0, so scale is 2.0.
        this.scale = scaleX > scaleY ? scaleX : scaleY;
        int scaleFactor = GameCore.getInstance().scaleFactor;
        int scaleFactorAgain = GameCore.getInstance().scaleFactor;
        Vector<TextBlock> vector = new Vector<TextBlock>();
        String[] sections = Util.split(content, "");
        String firstText = "";
        // The header opens the dialog as its own page, with style 2 and an empty action list,
        // before any section.
        vector.addElement(new TextBlock(new Vector(), firstText += header + "", (byte)2));
        for (int i = 0; i < sections.length; ++i) {
            // The separators and the name, class and pronoun tokens below are hidden (empty)
            // strings: split by them as the content is split (a section stays one page), and
            // fill in only the tokens that are not empty (an empty one would go between every
            // two characters).
            String[] textPages = Util.split(sections[i], "");
            // A section that yields a single page is narration: its tokens are filled in and it is
            // shown with the player's current actions in style 2.
            if (textPages.length == 1) {
                String text = fill(sections[i], new String[] {"", "", "", "", "", "", "", ""}, new String[] {"" + LocalPlayer.getInstance().displayName + "", "" + GameCore.getInstance().questRecords[LocalPlayer.getInstance().stance].name + "", UiStrings.pronouns[LocalPlayer.getInstance().walkMode], UiStrings.pronouns2[LocalPlayer.getInstance().walkMode], UiStrings.siblingTitles[LocalPlayer.getInstance().walkMode], UiStrings.siblingTitles2[LocalPlayer.getInstance().walkMode], UiStrings.siblingWords[LocalPlayer.getInstance().walkMode], UiStrings.honorifics[LocalPlayer.getInstance().walkMode]});
                vector.addElement(new TextBlock(LocalPlayer.getInstance().actions, text, (byte)2));
                continue;
            }
            // Only the second page is read as text; any pages after index 1 are dropped.
            String text = textPages[1].replaceAll("", "" + LocalPlayer.getInstance().displayName + "").replaceAll("", "" + GameCore.getInstance().questRecords[LocalPlayer.getInstance().stance].name + "").replaceAll("", UiStrings.pronouns[LocalPlayer.getInstance().walkMode]).replaceAll("", UiStrings.pronouns2[LocalPlayer.getInstance().walkMode]).replaceAll("", UiStrings.siblingTitles[LocalPlayer.getInstance().walkMode]).replaceAll("", UiStrings.siblingTitles2[LocalPlayer.getInstance().walkMode]).replaceAll("", UiStrings.siblingWords[LocalPlayer.getInstance().walkMode]).replaceAll("", UiStrings.honorifics[LocalPlayer.getInstance().walkMode]);
            // Integer.parseInt throws NumberFormatException on a non-numeric first page, which
            // leaves the constructor before the dialog is added.
            int npcId = Integer.parseInt(textPages[0]);
            TextBlock textBlock = null;
            // An id of zero or more builds an Npc just to read the first pose of its definition
            // (style 0); a negative id makes the player the speaker with equip actions (style 1).
            if (npcId >= 0) {
                Npc npc = new Npc((byte)0, npcId, 0, 0);
                textBlock = new TextBlock(npc.getDef().poses[0], text, (byte)0);
            } else {
                textBlock = new TextBlock(LocalPlayer.getInstance().buildEquipActions(), text, (byte)1);
            }
            vector.addElement(textBlock);
        }
        this.addChild(new DialogScreen(this, vector, -3));
    }

    /** The text with each token (a regular expression) replaced by its value; empty tokens are left out. */
    private static String fill(String text, String[] tokens, String[] values) {
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].length() > 0) {
                text = text.replaceAll(tokens[i], values[i]);
            }
        }
        return text;
    }

    @Override
    public void paint(CanvasPainter painter) {
        // Each paint decrements the shared countdown, and the frame where it reaches zero marks
        // the login and draws nothing.
        if (NinjaGame.getInstance().serverHost > 0) {
            --NinjaGame.getInstance().serverHost;
            if (NinjaGame.getInstance().serverHost == 0) {
                GameCore.getInstance().markLoggedIn();
                return;
            }
        }
        if (this.backgroundImage != null) {
            painter.drawRotatedRegion(this.backgroundImage, 0, 0, this.backgroundImage.getWidth(), this.backgroundImage.getHeight(), 0, GameCore.getInstance().screenWidth / 2, GameCore.getInstance().screenHeight / 2, GameCore.getInstance().viewWidth, GameCore.getInstance().viewHeight, 3);
        }
        // Once the hand-off has begun, the picture is freed and the field cleared, so later paints
        // skip drawing it.
        if (this.fadeFrames > 0 && this.backgroundImage != null) {
            this.backgroundImage.release();
            this.backgroundImage = null;
        }
    }

    @Override
    public void handleEvent(Waypoint waypoint, int x, int y) {
    }

    @Override
    public void notifyEvent(int eventId, Object data) {
    }

    @Override
    public void onMessage(int commandId, Object sender, Widget source) {
    }

    @Override
    public void onFocusGained() {
        GameScreen2.getInstance().onFocusGained();
        // Two-step hand-off: the first call after the dialog closes sets fadeFrames to 1, which
        // lets paint free the background; the next call brings it to 0 and starts loading
        // GameScreen2.
        if (this.fadeFrames > 0) {
            --this.fadeFrames;
            if (this.fadeFrames == 0) {
                GameCore.getInstance().startLoader(GameScreen2.getInstance());
                try {
                    if (this.kind == 0) {
                        // A failure building or sending the message is logged and does not undo
                        // the loader, which has already started.
                        Message.createCode123((byte)-123).sendIfConnected();
                    }
                }
                catch (Exception exception) {
                    Util.logError();
                }
            }
        } else if (!(this.getCurrent() instanceof DialogScreen)) {
            this.fadeFrames = 1;
        }
        GameCore.getInstance().screenHolder.refresh();
    }

    @Override
    public void onFocusLost() {
    }

    @Override
    public void onLoad() {
    }
}
