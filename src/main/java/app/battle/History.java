/*
 * Chat log kept in arrival order; once it holds over 100 messages, each push drops the oldest
 * first, so it settles at 101.
 */
package app.battle;

import java.util.Vector;

public class History {
    public Vector history = new Vector();

    public void push(ChatMessage chatMessage) {
        if (this.history.size() > 100) {
            this.history.remove(0);
        }
        this.history.addElement(chatMessage);
    }
}
