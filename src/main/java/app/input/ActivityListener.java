/*
 * Receives text typed into a platform text-input dialog for an Activity2 field and validates it.
 * On Android, it merges each base vowel and the tone mark after it into one precomposed character,
 * using the ImageUtils lookup tables, before storing the text on the field. When the field has
 * autoSubmit set, the stored text is then passed straight to GameScreen2 for handling.
 */
package app.input;

import app.battle.TitleBanner;
import app.battle.UiStrings;
import app.battle.Util;
import app.game.GameScreen2;
import app.hud.Activity2;
import app.net.Slot;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.StringBuilder;

final class ActivityListener implements Input.TextInputListener {
    final Activity2 target;

    ActivityListener(Activity2 target) {
        this.target = target;
    }

    @Override
    public void canceled() {
    }

    @Override
    public void input(String text) {
        int vowelIndex;
        StringBuilder builder;
        // Rejected text leaves the field unchanged and only shows a red banner message.
        if(!Util.isValidText(text)) {
            TitleBanner.getInstance().addMessage(UiStrings.templateLabel, Slot.slotB, 0xFFFF0000);
        } else {
            // On Android, joins a base vowel and the following tone mark into one character
            if (Gdx.app.getType() == Application.ApplicationType.Android && !text.equals(target.getText())) {
                builder = new StringBuilder();
                int i = 0;
                for (; i < text.length(); ++i) {
                    vowelIndex = -1;
                    for (int k = 0; k < ImageUtils.baseVowels.length; ++k) {
                        if (text.charAt(i) == ImageUtils.baseVowels[k]) {
                            vowelIndex = k;
                            break;
                        }
                    }
                    try {
                        int toneIndex = -1;
                        if (vowelIndex > -1) {
                            for (int j = 0; j < ImageUtils.combiningTones.length; ++j) {
                                // At the last character charAt(i + 1) throws; the catch then
                                // appends the text's last character, which is the current vowel
                                // itself, so a trailing vowel is kept as typed.
                                if (text.charAt(i + 1) == ImageUtils.combiningTones[j]) {
                                    toneIndex = j;
                                }
                            }
                        }

                        if (vowelIndex != -1 && toneIndex != -1) {
                            builder.append(ImageUtils.vowelTones[vowelIndex][toneIndex]);
                            // Skips the tone mark already folded into the appended character so it
                            // is not emitted a second time.
                            ++i;
                        } else {
                            builder.append(text.charAt(i));
                        }
                    } catch (final Exception ex) {
                        builder.append(text.charAt(text.length() - 1));
                    }
                }
                text = builder.toString();
            }
            // Text equal to the field's current text skips the merge above but is still stored and
            // auto-submitted.
            target.setText(text);
            if (target.autoSubmit) {
                GameScreen2.getInstance().handleInput(target);
            }
        }
    }
}
