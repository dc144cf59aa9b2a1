/*
 * Returns the colour mark put before an item name for each rarity tier and for linked items;
 * common and uncommon come from the Color helper, and the higher tiers use fixed marks.
 */
package app.common.util.internal;

import app.ui.text.style.Color;

/**
 * Colour marks (see app.ui.text.style.Color) put before an item's name in its description.
 */
public final class CommonUtils {
    /**
     * Static helpers only, so no instances are made.
     */
    private CommonUtils() {
    }

    public static String rarityTagCommon() {
        return Color.getDefaultTextColor();
    }

    public static String rarityTagUncommon() {
        return Color.green();
    }

    public static String rarityTagRare() {
        return "c#blue";
    }

    public static String rarityTagEpic() {
        return "c#violet";
    }

    public static String rarityTagLegendary() {
        return "c#orange";
    }

    /** The item an effect links to is named in yellow. */
    public static String linkedItemTag() {
        return "c#yellow";
    }
}
