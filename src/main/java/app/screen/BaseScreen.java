/*
 * Builds a tabbed list panel whose pages are the title page, if there is one, and a final chat
 * page whose widgets are made on first use. showChat creates the chat scroll bar and text field
 * once, and moves the field from the panel's children into the last page's list. rewrap re-wraps
 * the channel's history only when MenuPanel's added count differs from shownCount, which is set to
 * -1 to force the next rebuild. Enter in the field, event 1002, goes to
 * GameScreen2.processChatInput.
 */
package app.screen;

import app.battle.ScrollBar;
import app.battle.StringTable;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.hud.Activity2;
import app.net.Slot;
import app.ui.MenuPanel;
import app.ui.component.ScrollableList;
import app.ui.component.Stage;
import app.ui.component.Widget;

import java.util.Vector;

/**
 * A ScrollableList panel with a main page (0, its tab shows the title) and, as its last page, a chat
 * page: the lines of chatChannel (MenuPanel's history; 1, the private channel, unless a subclass
 * sets another) and a text field whose lines GameScreen2.processChatInput sends (the panel is the
 * chat window GameScreen2.startPrivateChat hands a conversation to). A panel made without a title
 * (DefaultPanel) is only the chat page. kind is the caller's code for the panel.
 */
public class BaseScreen extends ScrollableList {
    private static final int ROW_HEIGHT = 14;
    public final int kind;
    public final String title;
    /** Channel whose lines the chat page shows (GameScreen2.CHANNEL_...). */
    public int chatChannel = GameScreen2.CHANNEL_PRIVATE;
    /** The chat page's text field (made by showChat). */
    public Activity2 chatInput;
    private ScrollBar chatList;
    private final Vector shown = new Vector();
    /**
     * -1 marks the wrapped lines as stale, so the next rewrap rebuilds them.
     */
    private int shownCount = -1;

    public BaseScreen(Stage stage, int kind, String title) {
        super(stage);
        this.kind = kind;
        this.title = title;
        StringTable pages = new StringTable(-1000);
        // A titled panel has two pages, the title page and the chat page; an untitled one has only
        // the chat page, at index 0.
        pages.strings = title == null ? new String[] { "" } : new String[] { title, "" };
        this.setItems(pages, 170, 88, pages.strings.length);
        // The chat page has no tab of its own.
        this.disabled[pages.strings.length - 1] = true;
        if (title == null) {
            // With a single page there is no tab to select it from, so the chat widgets are built
            // at construction.
            this.showChat();
        }
    }

    /** Closes what the main page has open (its popup, an expanded list) before the page changes. */
    public void clearTransientState() {
        this.removeChild(this.popup);
        this.dismissPending();
    }

    /** Other names callers use for clearTransientState. */
    public void beginSubPage() {
        clearTransientState();
    }

    public void saveState() {
        clearTransientState();
    }

    public boolean isChatPage() {
        return this.getSelectedIndex() == this.getLastIndex();
    }

    /** Makes the chat page's list and text field for the panel's size, once, and shows the page. */
    public void showChat() {
        if (this.chatInput == null) {
            // Sizes are taken from the panel at the first call. The list sits above the field,
            // which is placed just below the list height.
            this.chatList = new ScrollBar((byte) 1, 8, 33, this.width - 16, this.getListHeight() - 36, ROW_HEIGHT, 0);
            this.chatInput = this.addActivity(8, this.getListHeight() + 2, this.width - 16, "", this, 1002, 0);
            this.chatInput.submitOnEnter = true;
            this.chatInput.hasExtras = true;
            this.chatInput.maxLength = 80;
            // The field is moved from the panel's children into the chat page's list, so it shows
            // only with that page.
            this.children.removeElement(this.chatInput);
            this.addToList(this.chatInput, this.getLastIndex());
        }
        this.shownCount = -1;
        if (!this.isChatPage()) {
            // selectItem reaches super.selectItem; chatInput is already set here, so the override
            // does not call showChat again.
            this.selectItem(this.getLastIndex());
        } else if (!this.children.contains(this.chatInput)) {
            // already on the chat page (a panel that is only the chat): its field shows at once
            this.children.addElement(this.chatInput);
        }
    }

    public void selectItem(int n) {
        super.selectItem(n);
        // On the first switch to the chat page this builds the widgets. showChat then finds the
        // page selected and adds the field to children instead of selecting again, so there is no
        // recursion.
        if (n == this.getLastIndex() && this.chatInput == null) {
            this.showChat();
        }
    }

    /** Wraps the channel's lines to the list width again when lines were added. */
    private void rewrap() {
        Vector lines = MenuPanel.getLines(this.chatChannel);
        // An unchanged added count means nothing arrived since the last wrap, so the wrapped lines
        // are kept.
        if (MenuPanel.getAddedCount(this.chatChannel) == this.shownCount) {
            return;
        }
        this.shownCount = MenuPanel.getAddedCount(this.chatChannel);
        this.shown.clear();
        for (int i = 0; i < lines.size(); i++) {
            this.shown.addAll(Slot.getLinesRaw(Slot.slotB, (String) lines.elementAt(i), this.chatList.width - 8));
        }
        this.chatList.resize(ROW_HEIGHT, this.shown.size());
        // Scrolls to the last wrapped line so the newest message is in view.
        this.chatList.setIndexSafe(this.shown.size() - 1);
    }

    public void onFocusGained() {
        super.onFocusGained();
        // chatList stays null until showChat has run, so this also skips panels never switched to
        // chat.
        if (this.chatList != null && this.isChatPage()) {
            this.rewrap();
            this.chatList.animate();
        }
    }

    public void paint(CanvasPainter g) {
        super.paint(g);
        if (this.chatList != null && this.isChatPage()) {
            // The translation is saved, drawFrame moves it to the panel's corner for the list, and
            // the second drawFrame restores the saved values.
            int tx = g.getTranslateX();
            int ty = g.getTranslateY();
            this.drawFrame(g, this.left, this.top);
            this.beginClip(g, this.chatList);
            for (int i = 0; i < this.shown.size(); i++) {
                if (this.chatList.isVisibleIndex(i)) {
                    Slot.drawTextSimple(Slot.slotB, g, (String) this.shown.elementAt(i), 0, i * ROW_HEIGHT + ROW_HEIGHT / 2, 0, -1);
                }
            }
            this.endClip(g);
            this.drawFrame(g, tx, ty);
        }
    }

    /** Enter in the chat field sends its line; every other event goes the usual way. */
    public void dispatchEvent(int id, Object data, Widget sender) {
        if (id == 1002 && sender != null && sender == this.chatInput) {
            GameScreen2.getInstance().processChatInput(this.chatInput);
            // The cached wrap is marked stale so the next focus re-wraps the history, including
            // the line just sent.
            this.shownCount = -1;
            return;
        }
        super.dispatchEvent(id, data, sender);
    }
}
