package app.screen;

import app.ui.component.PanelBase;

/**
 * A panel showing a farm's item; ItemMenu shows such an item's time left as it does for shop
 * items (Skill.getFormatted) rather than as an owned item's.
 */
public abstract class FarmSlot extends PanelBase {
}
