/*
 * One queued caption with its font, text and colour; lifetime starts at 50 until TitleBanner's
 * layout recomputes it.
 */
package app.battle;

import app.net.Slot;

class TitleEntry {
    public Slot font;
    public String text;
    public int color;
    public int lifetime;

    public TitleEntry(TitleBanner titleBanner, String text, Slot font, int color) {
        this.font = font;
        this.text = text;
        this.color = color;
        this.lifetime = 50;
    }
}
