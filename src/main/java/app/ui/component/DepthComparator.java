/*
 * Orders entities for sorting. A Monster whose actionId equals GameScreen2's lastSelectedId comes
 * before any entity that doesn't match. Otherwise, entities nearer the local player's left/top
 * come first.
 */
package app.ui.component;

import app.battle.LocalPlayer;
import app.battle.Monster;
import app.battle.Util;
import app.game.GameScreen2;

import java.util.Comparator;

final class DepthComparator implements Comparator {
    @Override
    public int compare(Object obj, Object obj2) {
        ShortPoint entity = (Entity) obj;
        ShortPoint entity2 = (Entity) obj2;
        if ((entity instanceof Monster) && ((Monster) entity).actionId == GameScreen2.getInstance().lastSelectedId && (!(entity2 instanceof Monster) || ((Monster) entity2).actionId != GameScreen2.getInstance().lastSelectedId)) {
            return -1;
        }
        // With distances of 30 and 50 from the player, the result is -20, so the first entity
        // sorts earlier.
        return (!(entity2 instanceof Monster) || ((Monster) entity2).actionId != GameScreen2.getInstance().lastSelectedId || ((entity instanceof Monster) && ((Monster) entity).actionId == GameScreen2.getInstance().lastSelectedId)) ? Util.distance(LocalPlayer.getInstance().left, LocalPlayer.getInstance().top, entity.left, entity.top) - Util.distance(LocalPlayer.getInstance().left, LocalPlayer.getInstance().top, entity2.left, entity2.top) : 1;
    }
}
