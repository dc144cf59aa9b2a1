/*
 * Plays a list of TextBlock messages as a typed-out dialog between a top and a bottom panel that
 * slide in from the screen edges. onFocusGained is the repeated driver: it advances both slides,
 * starts at the first message once the panels are nearly in, reveals one more character per call,
 * and sets the button locks and pointer hint. The single full-screen tap area from buildItems
 * feeds handleEvent, which reveals the rest of the current message on one tap and moves to the
 * next message on the following tap. Moving past the last message slides both panels out, and
 * refresh runs once neither is pending. endMode decides which buttons end the dialog, and layout
 * sends extra messages for some endMode values.
 */
package app.screen;

import app.battle.ItemInfo;
import app.battle.LocalPlayer;
import app.battle.LocationInfo;
import app.battle.StepMover;
import app.battle.TextBlock;
import app.battle.UiStrings;
import app.battle.Util;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.game.MessageScene;
import app.hud.Button2;
import app.input.ImageUtils;
import app.net.BitmapFont2;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.component.BaseWidget;
import app.ui.component.Stage;
import app.ui.component.UiFactory;
import app.ui.component.Widget;

import java.util.Vector;

public class DialogScreen extends BaseWidget {
    /**
     * Index 0 moves the top panel and index 1 the bottom panel; both are replaced by movers toward
     * off-screen targets when the dialog leaves, and onFocusGained counts how many are still
     * pending.
     */
    private StepMover[] slides;
    private UiFactory[] panels;
    /**
     * -1 before the first message is shown; a value equal to messages.size() means the dialog is
     * sliding out.
     */
    private int messageIndex;
    private Vector messages;
    /**
     * Set true when the current message has been fully revealed and false while a character is
     * being typed; the MessageScene pointer hint shows only when it is true.
     */
    private boolean lineDone;
    /**
     * Lines before lineIndex are drawn whole and the line at lineIndex is cut at charIndex; a
     * lineIndex equal to the block's line count means the whole message is visible.
     */
    private int lineIndex;
    private int charIndex;
    /**
     * -1 ends on skip/cancel and -2 ends on confirm, with taps unable to pass the last message in
     * both cases; a value of 0 or more is read by layout as an index into the current level's
     * items, and -10 makes layout send its extra message.
     */
    private int endMode;
    private Button2 confirmButton;
    private Button2 cancelButton;
    private Button2 skipButton;

    public DialogScreen(Stage stage, Vector lines, int mode) {
        this.slides = new StepMover[2];
        this.panels = new UiFactory[2];
        this.messageIndex = -1;
        this.screen = stage;
        this.messages = lines;
        this.doubleRow = false;
        this.endMode = mode;
        this.width = (short)GameCore.getInstance().screenWidth; this.height = (short)GameCore.getInstance().screenHeight;
        (this.panels[0] = new UiFactory()).setSize(this.width, 50);
        // The 50-pixel top panel starts with its bottom edge at y 20, so 20 pixels show before it
        // slides down to top 0.
        this.panels[0].setPosition(0, 20 - this.panels[0].height);
        this.slides[0] = new StepMover(this.panels[0], (byte)1, 0);
        (this.panels[1] = new UiFactory()).setSize(this.width, 100);
        // The bottom panel starts just below the screen and slides up until its 100 pixels sit on
        // the bottom edge.
        this.panels[1].setPosition(0, this.height);
        this.slides[1] = new StepMover(this.panels[1], (byte)1, this.height - this.panels[1].height);
        // Confirm is 66 wide and centred; cancel spans width/2-55 to width/2-5 and skip spans
        // width/2+5 to width/2+55, so confirm overlaps the pair, and onFocusGained unlocks either
        // confirm or the pair, never both.
        this.confirmButton = this.addActionButton(this.width / 2 - 33, this.height - 28, UiStrings.dialogConfirmLabel, this, 202, 15);
        this.cancelButton = this.addActionButton(this.width / 2 - 30 - 25, this.height - 28, UiStrings.dialogCancelLabel, this, 201, 15);
        this.skipButton = this.addActionButton(this.width / 2 + 30 - 25, this.height - 28, UiStrings.dialogSkipLabel, this, 200, 15);
        this.confirmButton.width = 66;
        this.cancelButton.width = 50;
        this.skipButton.width = 50;
        this.skipButton.height = this.cancelButton.height;
    }

    @Override
    public void handleEvent(final Waypoint waypoint, final int v, final int mx) {
        final int type = waypoint.type;
        // Type 1000 is the full-screen tap area; the other types are the button ids given in the
        // constructor (200 skip, 201 cancel, 202 confirm).
        if (type != 1000) {
            switch (type) {
                case 200: {
                    // Skip jumps past every message, so the following check always holds and the
                    // slide-out starts at once.
                    this.messageIndex = this.messages.size();
                    this.lineIndex = 0;
                    this.charIndex = 0;
                    if (this.messageIndex >= this.messages.size()) {
                        this.slides[0] = new StepMover(this.panels[0], (byte)1, -this.panels[0].height);
                        this.slides[1] = new StepMover(this.panels[1], (byte)1, this.height);
                    }
                    break;
                }
                case 201: {
                    // Cancel and confirm call refresh before sending their different message codes
                    // (11 for cancel, 10 for confirm).
                    this.refresh();
                    new Message((byte)11).sendIfConnected();
                    break;
                }
                case 202: {
                    this.refresh();
                    new Message((byte)10).sendIfConnected();
                    break;
                }
                default: {
                    break;
                }
            }
        }
        else {
            // Taps before the first message starts or during the slide-out do nothing.
            if (this.messageIndex < 0 || this.messageIndex >= this.messages.size()) {
                return;
            }
            final TextBlock textBlock = (TextBlock)this.messages.elementAt(this.messageIndex);
            boolean b;
            // A tap on a message that is still typing reveals it whole; a tap after that advances.
            // For a 3-line block at lineIndex 1, the first tap sets lineIndex to 3, and the second
            // finds 3 above the last index 2 and advances. On the last line, a charIndex within
            // one of the end also counts as done.
            if (this.lineIndex >= textBlock.lines.size() - 1) {
                if (this.lineIndex == textBlock.lines.size() - 1) {
                    final String s = textBlock.lines.elementAt(this.lineIndex).toString();
                    if (this.charIndex < s.length() - 1) {
                        this.lineDone = true;
                        b = false;
                    }
                    else {
                        b = true;
                    }
                }
                else {
                    b = true;
                }
            }
            else {
                this.lineDone = true;
                b = false;
            }
            if (b) {
                if (this.messageIndex >= this.messages.size() - 1) {
                    final int endMode = this.endMode;
                    // With endMode -1 or -2 the last message stays up until one of the unlocked
                    // buttons is pressed.
                    if (endMode == -1 || endMode == -2) {
                        return;
                    }
                }
                ++this.messageIndex;
                this.lineIndex = 0;
                this.charIndex = 0;
                // Moving past the last message starts the slide-out. Further taps are then ignored
                // until the dialog closes when the slides finish.
                if (this.messageIndex >= this.messages.size()) {
                    this.slides[0] = new StepMover(this.panels[0], (byte)1, -this.panels[0].height);
                    this.slides[1] = new StepMover(this.panels[1], (byte)1, this.height);
                }
            }
            else {
                // show the whole message at once
                this.charIndex = 0;
                this.lineIndex = textBlock.lines.size();
            }
        }
    }

    @Override
    public void onMessage(final int n, final Object o, final Widget widget) {
    }

    @Override
    public void onFocusGained() {
        // Each call moves both panels one step; a slide that has not reached its target counts as
        // pending.
        int pendingCount = 0;
        for (int i = 0; i < this.panels.length; ++i) {
            this.slides[i].advance();
            if (this.slides[i].isPending()) {
                ++pendingCount;
            }
        }
        // refresh runs only after the dialog is past its last message and both slide-outs have
        // finished.
        if (this.messageIndex >= this.messages.size()) {
            if (pendingCount == 0) {
                this.refresh();
            }
        }
        else if (pendingCount <= 1 && this.messageIndex < 0) {
            // The first message appears as soon as at most one panel is still sliding in.
            this.messageIndex = 0;
        }
        if (this.messageIndex >= 0 && this.messageIndex < this.messages.size()) {
            final TextBlock textBlock = (TextBlock)this.messages.elementAt(this.messageIndex);
            if (this.lineIndex < textBlock.lines.size()) {
                // One character is revealed per call while the current message is not fully shown.
                ++this.charIndex;
                final String string = textBlock.lines.elementAt(this.lineIndex).toString();
                if (this.charIndex < string.length()) {
                    this.lineDone = false;
                    // Markup is searched in the text up to ten characters past the new position
                    // (clamped to the string end), repeating from the end of each tag found until
                    // none remains. The last tag's end is its start plus length; if it lies beyond
                    // charIndex, typing jumps there.
                    final String substring = string.substring(0, (this.charIndex + 10 > string.length()) ? string.length() : (this.charIndex + 10));
                    int[] array = null;
                    // jump the typing position past a markup tag that has been reached
                    while (true) {
                        final int[] findMarkupAfter = BitmapFont2.findMarkupAfter(substring, (array == null) ? 0 : (array[0] + array[1]));
                        if (findMarkupAfter == null) {
                            break;
                        }
                        array = findMarkupAfter;
                    }
                    if (array != null && array[0] + array[1] > this.charIndex) {
                        this.charIndex = array[0] + array[1];
                    }
                }
                else {
                    // Reaching the end of a line moves typing to the start of the next one; after
                    // the last line lineIndex equals the line count, which paint and handleEvent
                    // treat as fully shown.
                    this.charIndex = 0;
                    ++this.lineIndex;
                    this.lineDone = (this.lineIndex == textBlock.lines.size());
                }
            }
        }
        final boolean b2 = pendingCount > 0;
        // All three buttons are locked again on every call, so they open only while the following
        // conditions hold.
        this.confirmButton.locked = (this.cancelButton.locked = (this.skipButton.locked = true));
        // Buttons open only when no panel is sliding and the last message is fully shown; endMode
        // -1 opens skip and cancel, -2 opens confirm.
        if (!b2 && this.messageIndex == this.messages.size() - 1) {
            final TextBlock textBlock2 = (TextBlock)this.messages.elementAt(this.messageIndex);
            if (this.lineIndex == textBlock2.lines.size()) {
                if (this.endMode == -1) {
                    this.skipButton.locked = false;
                    this.cancelButton.locked = false;
                }
                else if (this.endMode == -2) {
                    this.confirmButton.locked = false;
                }
            }
        }
        // The pointer hint is switched off on every call and switched back on only by one of the
        // branches below.
        GameCore.getInstance().screenHolder.disable();
        if (this.screen instanceof MessageScene) {
            // In a MessageScene of kind 0 the hint points at the bottom-right corner once each of
            // the first five messages is fully shown.
            if (((MessageScene)this.screen).kind != 0 || this.messageIndex >= 5 || !this.lineDone) {
                return;
            }
            GameCore.getInstance().screenHolder.trackPointer(this.width - 100, this.height - 30);
            GameCore.getInstance().screenHolder.enable();
        }
        else {
            // In GameScreen2 the hint shows only while this dialog is the top scene and actionType
            // is 12 or less, or 14.
            if (!(this.screen instanceof GameScreen2) || !this.screen.sceneStack.lastElement().equals(this)
                    || GameScreen2.getInstance().actionType > 12 && GameScreen2.getInstance().actionType != 14) {
                return;
            }
            if (!this.confirmButton.locked) {
                // Points at the centre of the confirm button.
                GameCore.getInstance().screenHolder.trackPointer(this.width / 2, this.height - 15);
                GameCore.getInstance().screenHolder.enable();
            }
            if (!this.cancelButton.locked) {
                // Points at the centre of the cancel button, which is unlocked together with skip.
                GameCore.getInstance().screenHolder.trackPointer(this.width / 2 - 30, this.height - 15);
                GameCore.getInstance().screenHolder.enable();
            }
        }
    }

    @Override
    public void paint(final CanvasPainter canvasPainter) {
        int i = 0;
        while (i < this.panels.length) {
            // Both panels are painted first at their current slide positions, so the text appears
            // on top of them.
            ImageUtils.drawScaledUnit(canvasPainter, -6, 0, this.panels[i].left, this.panels[i].top, this.panels[i].width, this.panels[i].height);
            ++i;
        }
        // No text is drawn before the first message starts or during the slide-out.
        if (this.messageIndex >= 0 && this.messages != null && this.messages.size() > 0 && this.messageIndex < this.messages.size()) {
            final TextBlock textBlock = (TextBlock)this.messages.elementAt(this.messageIndex);
            final int n = this.height - 60;
            // spacing picks the layout: 2 draws the text alone at the screen centre, 0 puts a
            // portrait at left + 30 with text from left + 60, and 1 mirrors that on the right
            // side.
            if (textBlock.spacing == 2) {
                final int n2 = this.width / 2;
                for (int j = 0; j < textBlock.lines.size(); ++j) {
                    String s = textBlock.lines.elementAt(j).toString();
                    // Lines after lineIndex are skipped and the line at lineIndex is cut to its
                    // first charIndex characters.
                    if (j == this.lineIndex) {
                        s = s.substring(0, this.charIndex);
                    }
                    else if (j >= this.lineIndex) {
                        continue;
                    }
                    Slot.drawWrapped(canvasPainter, s, n2, j * 12 + n, 2, -1);
                }
            }
            else {
                if (textBlock.spacing == 1) {
                    final int col = this.left;
                }
                if (textBlock.spacing == 0) {
                    if (textBlock.rawLines != null) {
                        // rawLines takes priority over layout for the left-side portrait; each
                        // layout part is placed by offsetting left + 30 and height - 20 with its y
                        // and width values.
                        LocalPlayer.getInstance().drawSortedEntries(canvasPainter, this.left + 30, this.height - 20, textBlock.rawLines, 0, 0, false);
                    }
                    else if (textBlock.layout != null) {
                        for (int l = 0; l < textBlock.layout.parts.length; ++l) {
                            Cache.drawImage(canvasPainter, textBlock.layout.parts[l].x, Util.toImage(textBlock.layout.parts[l].flags), this.left + 30 - textBlock.layout.parts[l].y, this.height - 20 + textBlock.layout.parts[l].width, 33);
                        }
                    }
                    final int n4 = this.left + 60;
                    for (int m = 0; m < textBlock.lines.size(); ++m) {
                        String s4 = textBlock.lines.elementAt(m).toString();
                        if (m == this.lineIndex) {
                            s4 = s4.substring(0, this.charIndex);
                        }
                        else if (m >= this.lineIndex) {
                            continue;
                        }
                        Slot.drawWrapped(canvasPainter, s4, n4, m * 12 + n, 0, -1);
                    }
                }
                else if (textBlock.spacing == 1) {
                    if (textBlock.rawLines != null) {
                        // The right-side portrait mirrors the left one: it uses the true flag and
                        // toImageAlt, and adds the part's y offset instead of subtracting it.
                        LocalPlayer.getInstance().drawSortedEntries(canvasPainter, this.width - 30, this.height - 20, textBlock.rawLines, 0, 0, true);
                    }
                    else if (textBlock.layout != null) {
                        for (int n6 = 0; n6 < textBlock.layout.parts.length; ++n6) {
                            Cache.drawImage(canvasPainter, textBlock.layout.parts[n6].x, Util.toImageAlt(textBlock.layout.parts[n6].flags), this.width - 30 + textBlock.layout.parts[n6].y, this.height - 20 + textBlock.layout.parts[n6].width, 33);
                        }
                    }
                    final int n7 = this.width - 60;
                    for (int n8 = 0; n8 < textBlock.lines.size(); ++n8) {
                        String s6 = textBlock.lines.elementAt(n8).toString();
                        if (n8 == this.lineIndex) {
                            s6 = s6.substring(0, this.charIndex);
                        }
                        else if (n8 >= this.lineIndex) {
                            continue;
                        }
                        Slot.drawWrapped(canvasPainter, s6, n7, n8 * 12 + n, 1, -1);
                    }
                }
            }
        }
    }

    @Override
    public Vector buildItems() {
        super.buildItems();
        final Vector vector = new Vector();
        // A single type-1000 area covering the whole screen routes every tap to the
        // reveal-or-advance path of handleEvent.
        vector.addElement(new Waypoint(1000, 0, 0, this.width, this.height, null, this));
        return vector;
    }

    @Override
    public void layout() {
        final LocationInfo currentLevel = GameScreen2.getInstance().getCurrentLevel();
        // Message 12 is sent only when endMode is a valid index into the current level's items and
        // that item has type 5.
        if (currentLevel != null && this.endMode >= 0 && this.endMode < currentLevel.items.size() && ((ItemInfo)currentLevel.items.elementAt(this.endMode)).type == 5) {
            new Message((byte)12).sendIfConnected();
        }
        try {
            // endMode -10 sends the code-123 message with -51; any exception while building or
            // sending it is dropped.
            if (this.endMode == -10) {
                Message.createCode123((byte)-51).sendIfConnected();
            }
        }
        catch (final Exception ex) {}
    }
}
