package app.battle;

/**
 * The second name under which the game calls its static toolbox; every member is Util's.
 */
public class Log2 extends Util {
    private Log2() {
    }
}
