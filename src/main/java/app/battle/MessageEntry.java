/*
 * One queued speech-bubble text with its font and colour; lifetime starts at 50 until
 * SpeechBubble's layout recomputes it.
 */
package app.battle;

import app.net.Slot;

class MessageEntry {
    public String text;
    public Slot font;
    public int color;
    public int lifetime;

    public MessageEntry(SpeechBubble speechBubble, String text, Slot font, int color) {
        this.font = font;
        this.text = text;
        this.color = color;
        this.lifetime = 50;
    }
}
