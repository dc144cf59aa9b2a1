/*
 * One chat line with its kind, text, sender and an optional extra string.
 */
package app.battle;

public class ChatMessage {
    public String text;
    public int kind;
    public boolean system;
    public String sender;
    public PendingAction target;
    public String extra;

    public ChatMessage(int kind, String text, String sender) {
        this.extra = "";
        this.kind = kind;
        this.text = text;
        this.sender = sender;
        // Marked as a system line when kind is 0 or the text equals the local player's display
        // name.
        if (kind == 0 || text.equals(LocalPlayer.getInstance().displayName)) {
            this.system = true;
        }

    }

    public ChatMessage(int kind, String text, String sender, String extra) {
        this.extra = "";
        this.kind = kind;
        this.text = text;
        this.sender = sender;
        this.extra = extra;
        // Also a system line when extra is empty; extra must be non-null here.
        if (kind == 0 || extra.length() == 0 || text.equals(LocalPlayer.getInstance().displayName)) {
            this.system = true;
        }

    }
}
