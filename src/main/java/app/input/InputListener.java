/*
 * Activity2 calls onButtonClicked on each touch before entry opens, and clampStat at the end of
 * each commit.
 */
package app.input;

import app.hud.Activity2;

/**
 * A panel that owns number fields (Activity2) and hears of them: a touch on a field, and each
 * finished edit, after which the panel may correct the value.
 */
public interface InputListener {
    void onButtonClicked(Activity2 field);

    void clampStat(Activity2 field);
}
