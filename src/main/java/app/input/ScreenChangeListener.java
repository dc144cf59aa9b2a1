/*
 * Callback interface with one no-argument update method.
 */
package app.input;

public interface ScreenChangeListener {
    void update();
}
