/*
 * Panel base whose only change is to use mode 1 instead of 3.
 */
package app.ui.component;

public abstract class PanelBase extends BaseWidget
{
    public PanelBase() {
        this.mode = 1;
    }
}
