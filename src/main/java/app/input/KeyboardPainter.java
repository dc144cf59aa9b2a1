/*
 * Redraws a TelexKeyboard's buffer pixmap from its key rectangles and current layer, then sets
 * drawState to 2. Key geometry is in logical units and is multiplied by scaleFactor for pixmap
 * drawing, while labels go through Slot.drawSprite with unscaled coordinates. Labels come from the
 * layer's label table, with a few keys replaced by icons or by text that depends on the layer or
 * on the editor's submitOnEnter. If painting throws, the editor is rebuilt from its current text
 * and label and the keyboard is refreshed.
 */
package app.input;

import app.battle.UiStrings;
import app.battle.Util;
import app.net.App;
import app.net.Cache;
import app.net.Slot;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;

// Paints the on-screen keyboard into its buffer bitmap
class KeyboardPainter implements Runnable {
    final TelexKeyboard owner;

    KeyboardPainter(TelexKeyboard type) {
        owner = type;
    }

    @Override
    public void run() {
        Pixmap pixmap;
        try {
            int i;
            pixmap = owner.buffer.getPixmap();
            // Clears to transparent before filling the opaque background colour.
            pixmap.setColor(new Color(0, 0, 0, 0));
            pixmap.fill();
            pixmap.setColor(Util.toColor(0xFF222826));
            pixmap.fill();

            for (i = 0; i < owner.keys.length; ++i) {
                String special = "step6 - i: " + i;
                // Each key is a dark body plus 1-unit lighter lines on its top, left, bottom and
                // right edges; the top and left lines reach one unit past the body, so a key 20
                // wide at scale 2 gets a 42-pixel top line.
                pixmap.setColor(Util.toColor(0xFF0E0F0E));
                pixmap.fillRectangle(owner.keys[i].left * App.getInstance().scaleFactor, owner.keys[i].top * App.getInstance().scaleFactor, owner.keys[i].width * App.getInstance().scaleFactor, owner.keys[i].height * App.getInstance().scaleFactor);
                pixmap.setColor(Util.toColor(0xFF434343));
                pixmap.fillRectangle(owner.keys[i].left * App.getInstance().scaleFactor, owner.keys[i].top * App.getInstance().scaleFactor, (owner.keys[i].width + 1) * App.getInstance().scaleFactor, 1 * App.getInstance().scaleFactor);
                pixmap.fillRectangle(owner.keys[i].left * App.getInstance().scaleFactor, owner.keys[i].top * App.getInstance().scaleFactor, 1 * App.getInstance().scaleFactor, (owner.keys[i].height + 1) * App.getInstance().scaleFactor);
                pixmap.fillRectangle(owner.keys[i].left * App.getInstance().scaleFactor, (owner.keys[i].top + owner.keys[i].height) * App.getInstance().scaleFactor, (owner.keys[i].width + 1) * App.getInstance().scaleFactor, 1 * App.getInstance().scaleFactor);
                pixmap.fillRectangle((owner.keys[i].left + owner.keys[i].width) * App.getInstance().scaleFactor, owner.keys[i].top * App.getInstance().scaleFactor, 1 * App.getInstance().scaleFactor, owner.keys[i].height * App.getInstance().scaleFactor);

                // The label table is indexed by layer first, so every layer needs an entry for
                // every key index.
                String label = String.valueOf(owner.labels[owner.layer][i]);

                // keys drawn with an icon or with a changing label
                if (i == 31) {
                    ImageUtils.drawPixmapFull(pixmap, Cache.getBitmap(98).getPixmap(), (owner.keys[i].left + owner.keys[i].width / 2 - 5) * App.getInstance().scaleFactor, (owner.keys[i].top + owner.keys[i].height / 2 - 6) * App.getInstance().scaleFactor, Pixmap.Blending.SourceOver);
                    continue;
                } else if (i == 39) {
                    ImageUtils.drawPixmapFull(pixmap, Cache.getBitmap(99).getPixmap(), (owner.keys[i].left + owner.keys[i].width / 2 - 8) * App.getInstance().scaleFactor, (owner.keys[i].top + owner.keys[i].height / 2 - 5) * App.getInstance().scaleFactor, Pixmap.Blending.SourceOver);
                    continue;
                } else if (i == 40) {
                    // The layer switch key shows the name of the other layer.
                    if (owner.layer == 0) {
                        label = "?123";
                    } else {
                        label = "ABC";
                    }
                } else if (i == 41) {
                    // With submitOnEnter on the first layer this key shows an icon; otherwise it
                    // shows .com.
                    if (owner.editor.submitOnEnter && owner.layer == 0) {
                        ImageUtils.drawPixmapFull(pixmap, Cache.getBitmap(38).getPixmap(), (owner.keys[i].left + owner.keys[i].width / 2 + 1 - 8) * App.getInstance().scaleFactor, (owner.keys[i].top + owner.keys[i].height / 2 - 8) * App.getInstance().scaleFactor, Pixmap.Blending.SourceOver);
                        continue;
                    }
                    label = ".com";

                } else if (i == 45) {
                    if (owner.editor.submitOnEnter) {
                        label = UiStrings.kickLabel;
                    }else{
                        label = UiStrings.expiredDateLabel;
                    }
                }

                // Caps lock uppercases every text label, including replaced ones such as ?123.
                if (owner.capsLock) {
                    label = label.toUpperCase();
                }

                if (owner.numeric) {
                    // In numeric mode, keys from index 10 on, except 45, are drawn grey instead of
                    // white.
                    if (i >= 10 && i != 45) {
                        Slot.drawSprite(owner.font, owner.buffer, label, owner.keys[i].left + owner.keys[i].width / 2, owner.keys[i].top + owner.keys[i].height / 2 + 1, 2, 0xFF555555, 0);
                        continue;
                    }
                }

                Slot.drawSprite(owner.font, owner.buffer, label, owner.keys[i].left + owner.keys[i].width / 2, owner.keys[i].top + owner.keys[i].height / 2 + 1, 2, 0xFFFFFFFF, 0);
            }

            // Reached only when every key was drawn; an exception skips it.
            owner.drawState = 2;
        } catch (final Exception ex) {
            // Recovery path: rebuilds the editor with its current text and label, then refreshes
            // the keyboard.
            String text = owner.editor.getText();
            String label = owner.editor.getLabel();
            owner.editor.getHint();
            ImageUtils.initWithLink(owner.editor, text, label, true);
            owner.refresh();
        }
    }
}
