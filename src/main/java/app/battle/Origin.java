/*
 * A bare point with no size and no behaviour beyond its constructor, which places it at (x, y)
 * through setPosition.
 */
package app.battle;

import app.ui.component.ShortPoint;

/**
 * A fixed point used as the target of a {@link Projectile} where no actor is aimed at, such as
 * the spot that the extra copies of a spreading skill fly to.
 */
public class Origin extends ShortPoint {
    public Origin(int x, int y) {
        setPosition(x, y);
    }
}
