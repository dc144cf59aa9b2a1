/*
 * Class with only a no-argument constructor and no state.
 */
package app.battle;

public class Marker {

  public Marker() {
  }
}
