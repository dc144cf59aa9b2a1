/*
 * Models one inventory item read from a Message. readFrom fills its id, lock flag and time, then
 * either team, level and a semicolon-separated effect string or a multiplier, depending on whether
 * the item's category appears in GameCore's flagRecords. Most queries look up the item's template
 * in GameCore's statRecords by itemId and test its category and defense. Effect queries reparse
 * effectList into Trait objects on every call. draw derives a display level for some templates,
 * then picks a frame id and an Attack view by level and paints them. setLevel adds or removes
 * per-level trait bonuses and writes the traits back into effectList.
 */
package app.battle;

import app.bitmap.CanvasPainter;
import app.input.ImageUtils;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.text.TextHelper;

import java.io.IOException;
import java.util.Comparator;
import java.util.Vector;

public class Skill implements Cloneable {

    /**
     * Index into GameCore's statRecords used by getTemplate; a negative value gives no template
     * and makes readFrom stop after reading it.
     */
    public int itemId;
    /**
     * Set from the constructor's isPlural argument or by readFrom; formatCount picks the locked
     * suffix when true, and isNotLocked returns its negation.
     */
    public boolean locked;
    /**
     * Read through getMultiplier, which reports any value below 1 as 1.
     */
    private int multiplier;
    /**
     * Starts at -1, which isUpgradedEvolve, canEvolve and computeScore's category 10 branch treat
     * as no time set; computeScore's discount branch compares it with the current time, and
     * formatElapsed splits it into units.
     */
    public long timeMillis;
    public int slotIndex;
    /**
     * Base frame id, -1 for none; draw adds animFrame to it, and both draw and updateFrameFromTier
     * overwrite it.
     */
    public int frame;
    /**
     * Read only for special-list items; countMatches compares it between items,
     * updateFrameFromTier maps it to a frame, and getName uses it as an index into npcRecords.
     */
    public byte team;
    /**
     * Upgrade level; draw may overwrite it for categories 12 and 13 and item 570, and then uses it
     * to choose the frame and the Attack view.
     */
    public byte level;
    /**
     * Effects as a semicolon-separated string that parseEffects splits into Traits; an empty
     * string means no effects.
     */
    public String effectList;

    public int spriteId;
    /**
     * First of five bonus fields; getBonusValue, describeBonus and getBonusCode all check them in
     * order one to five, and the first positive one wins.
     */
    public int tierOne;
    public int tierTwo;
    public int tierThree;
    public int tierFour;
    public int tierFive;
    public int quantity;
    public int range;
    public int baseValue;
    /**
     * Attack animation created lazily in draw and set back to null there when level matches no
     * range.
     */
    private Attack view;
    /**
     * Scratch array rebuilt on every countMatches call: the two partner categories of this item's
     * category, or null.
     */
    private int[] upgradeIds;
    public int extra;
    /**
     * Animation offset added to frame; draw advances it every third page count and wraps it from 5
     * back to 0.
     */
    public int animFrame;
    /** The container the item lies in (LocalPlayer.getItemArray); slotIndex is its slot there. */
    public int slotGroup;
    /** Shown with a mark on its slot (a preview of an upgrade or a dismantle result). */
    public boolean marked;

    /**
     * Creates an item with id 0; slot, frame and time start at -1 and the effect list is empty.
     */
    public Skill() {
        this.slotIndex = -1;
        this.frame = -1;
        this.timeMillis = -1;
        this.effectList = "";
        this.animFrame = Util.randomInt(6);
    }

    public Skill(int catalogId) {
        this.slotIndex = -1;
        this.frame = -1;
        this.timeMillis = -1;
        this.effectList = "";
        this.itemId = catalogId;
        this.animFrame = Util.randomInt(6);
    }

    /**
     * catalogId is truncated to a short, so ids outside the short range wrap around; isPlural is
     * stored as the locked flag.
     */
    public Skill(int catalogId, boolean isPlural) {
        this.slotIndex = -1;
        this.frame = -1;
        this.timeMillis = -1;
        this.effectList = "";

        this.itemId = (short) catalogId;
        this.locked = isPlural;
        this.animFrame = Util.randomInt(6);
    }

    /**
     * Like the two-argument form, but also stores multiplier unchanged; getMultiplier still
     * reports values below 1 as 1.
     */
    public Skill(int catalogId, boolean isPlural, int multiplier) {
        this.slotIndex = -1;
        this.frame = -1;
        this.timeMillis = -1;
        this.effectList = "";

        this.itemId = (short) catalogId;
        this.locked = isPlural;
        this.multiplier = multiplier;
        this.animFrame = Util.randomInt(6);
    }

    /**
     * Copies the Vector's elements into a Trait array and delegates; an element that is not a
     * Trait throws ClassCastException.
     */
    public static String joinEffects(Vector trait_vec) {
        Trait[] traits = new Trait[trait_vec.size()];
        for (int i = 0; i < traits.length; i++) {
            traits[i] = (Trait) trait_vec.get(i);
        }
        return Skill.joinEffects(traits);
    }

    /**
     * Builds the string by appending each trait's values in order, traits one after another; a
     * null array yields an empty string.
     */
    public static String joinEffects(Trait[] traits) {
        String out = "";
        String subout;

        if (traits != null) {
            out = "";

            for (int i = 0; i < traits.length; i++) {
                StringBuilder sb = TextHelper.newStringBuilder(out);
                Trait trait = traits[i];
                subout = "";

                // Appends every value of the trait in order; the extra concatStrings call runs
                // only between values, never after the last one.
                for (int subi = 0; subi < trait.values.length; subi++) {
                    subout = TextHelper.newStringBuilder(subout).append(trait.values[subi]).toString();

                    if (subi < trait.values.length - 1) {
                        subout = TextHelper.concatStrings(subout, "");
                    }
                }

                out = sb.append(subout).toString();

                // Same pattern between traits: the concatStrings call is skipped after the last
                // trait.
                if (i < traits.length - 1) {
                    out = TextHelper.concatStrings(out, "");
                }
            }

        }

        return out;
    }

    public void init() {
    }

    /**
     * Splits effectList on ";" and builds one Trait per part; returns null, not an empty array,
     * when the list is null or empty, so callers must check for null.
     */
    public Trait[] parseEffects() {

        if (this.effectList != null && this.effectList.length() > 0) {
            String[] parts = Util.split(this.effectList, ";");
            Trait[] traits = new Trait[parts.length];

            for (int i = 0; i < parts.length; i++) {
                traits[i] = new Trait(parts[i]);
            }

            return traits;
        } else {
            return null;
        }
    }

    /**
     * The special-list frame is drawn before the icon when level is 17 or more and after the
     * Attack-view choice otherwise; the first drawFrame call uses the frame left by the previous
     * draw, since frame is reassigned further down.
     */
    public void draw(CanvasPainter g) {
        if (this.getTemplate() != null) {
            // Category 12 items get a fixed level by itemId; ids not listed keep their current
            // level.
            if (this.getTemplate().category == 12) {
                switch (this.itemId) {
                    case 124:
                        this.level = 18;
                        break;
                    case 125:
                        this.level = 2;
                        break;
                    case 126:
                    case 127:
                        this.level = 3;
                        break;
                    case 128:
                        this.level = 5;
                        break;
                    case 129:
                        this.level = 8;
                        break;
                    case 130:
                        this.level = 10;
                        break;
                    case 131:
                        this.level = 12;
                        break;
                    case 132:
                        this.level = 14;
                        break;
                    case 133:
                        this.level = 16;
                        break;
                    case 535:
                        this.level = 17;
                        break;
                }
            } else if (this.getTemplate().category == 13) {
                // Category 13 level is the sum of trait values divided by 200, truncated; for
                // example values 450 and 380 give 830 / 200 = 4.
                Trait[] traits = this.parseEffects();
                int sum = 0;
                if (traits != null) {
                    for (int i = 0; i < traits.length; i++) {
                        sum += traits[i].getValue();
                    }
                }

                this.level = (byte) (sum / 200);
            } else if (this.getTemplate().itemId == 570) {
                this.level = 4;
            }
        }

        // The animation advances only when the page count is a multiple of 3.
        if (GameCore.getInstance().pageCount % 3 == 0) {
            this.animFrame++;

            if (this.animFrame > 5) {
                this.animFrame = 0;
            }
        }

        ImageUtils.drawScaledUnit(g, -5, 0, -12, -13, 25, 25);

        if (this.frame > 0 && this.isInSpecialList() && this.level >= 17) {
            Cache.drawFrame(g, this.frame + this.animFrame, 0, -14, -15, 0);
        }

        if (this.getTemplate() != null) {
            // Item 48 at level 8 or more uses icon 100 instead of the template's attack value.
            Cache.drawIcon(g, this.itemId == 48 && this.level >= 8 ? 100
                    : (int) this.getTemplate().attack, 0, 0, 0, 3);
        }

        // Recreated here because a previous call at level 0 or below may have cleared it.
        if (this.view == null) {
            this.view = new Attack(0, 0, 0, -1);
        }

        // Levels 1 to 3 set only the frame and keep whatever typeId the view already has.
        if (this.level >= 1 && this.level <= 3) {
            this.frame = 3375;
        } else if (this.level >= 4 && this.level <= 7) {
            this.view.typeId = 224;
            this.frame = 3554;
        } else if (this.level >= 8 && this.level <= 11) {
            this.view.typeId = 223;
            this.frame = 3560;
        } else if (this.level >= 12 && this.level <= 13) {
            this.view.typeId = 222;
            this.frame = 3566;
        } else if (this.level >= 14 && this.level <= 15) {
            this.view.typeId = 221;
            this.frame = 3578;
        } else if (this.level == 16) {
            this.view.typeId = 220;
            this.frame = 3572;
        } else if (this.level == 17) {
            this.view.typeId = 252;
            this.frame = 7021;
        } else if (this.level >= 18) {
            this.view.typeId = 249;
            this.frame = 6588;
        } else {
            // Level 0 or below drops both the view and the frame, so the later frame and view
            // drawing is skipped.
            this.view = null;
            this.frame = -1;
        }

        if (this.frame > 0 && this.isInSpecialList() && this.level < 17) {
            Cache.drawFrame(g, this.frame + this.animFrame, 0, -14, -15, 0);
        }

        if (this.view != null) {
            this.view.advance();

            // Levels 8 and 9 draw the view with an overlay color, which is reset right after so
            // later drawing is untinted.
            if (this.level < 10 && this.level >= 8) {
                g.setOverlayColor(-93738);
            }

            this.view.drawAt(g, 0, 0);
            if (this.level < 10 && this.level >= 8) {
                g.resetColor();
            }
        }
    }

    /**
     * Counts traits only for special-list items, replaces the count with 50000 for category 34,
     * and appends the locked or normal silver suffix.
     */
    public String formatCount() {
        Trait[] traits = this.parseEffects();
        int count = 0;


        if (this.isInSpecialList()) {
            if (traits != null) count += traits.length;
        }

        if (this.getTemplate().category == 34) {
            count = 50000;
        }

        return this.locked ? Util.formatNumber(count) + UiStrings.lockedSilverSuffix
                : Util.formatNumber(count) + UiStrings.silverSuffix;
    }

    /**
     * Maps team 1 to 5 onto the frame ids draw uses for levels 16, 14-15, 12-13, 8-11 and 4-7 in
     * that order; any other team clears the frame.
     */
    public void updateFrameFromTier() {
        switch (this.team) {
            case 1:
               this.frame = 3572;
               break;
            case 2:
               this.frame = 3578;
               break;
            case 3:
               this.frame = 3566;
               break;
            case 4:
               this.frame = 3560;
               break;
            case 5:
               this.frame = 3554;
               break;
            default:
               this.frame = -1;
        }
    }

    /**
     * Tier from template defense: 50 or more gives 4, 40 to 49 gives 3, 30 to 39 gives 2 and
     * anything lower gives 1; a missing template throws NullPointerException.
     */
    public int getTier() {
        if (this.getTemplate().defense >= 50) return 4;
        if (this.getTemplate().defense >= 40) return 3;
        if (this.getTemplate().defense >= 30) return 2;

        return 1;
    }

    public String getName() {
        return GameCore.getInstance().npcRecords[this.team].name;
    }

    /**
     * Returns the stat record at itemId; a negative id gives null, and an index past the array end
     * is caught, printed and also gives null.
     */
    public ItemTemplate getTemplate() {
        try {
            if (this.itemId >= 0) {
                return GameCore.getInstance().statRecords[this.itemId];
            }
        } catch (Exception e) {
            Util.printError();
        }
        return null;
    }

    /**
     * Fields are read in a fixed order: short id, then for non-negative ids a boolean, a long
     * time, either byte team, byte level and string effects or an int multiplier, a string for
     * category 99, and a short extra.
     */
    public void readFrom(Message msg) throws IOException {
        this.itemId = msg.readShort();

        // A negative id ends the record here, leaving every other field unchanged.
        if (this.itemId < 0) {
            return;
        }

        this.locked = msg.readBoolean();
        this.timeMillis = msg.readLong();

        // isInSpecialList reads the template, so itemId has to be set first, as it is above.
        if (this.isInSpecialList()) {
            this.team = msg.readByte();
            this.level = msg.readByte();
            this.effectList = msg.readString();
        } else {
            // Non-special items carry an int multiplier instead, so team, level and effectList
            // keep their previous values.
            this.setMultiplier(msg.readInt());
        }

        // For a category 99 item this string replaces any effect list read above.
        if (this.getTemplate().category == 99) {
            this.effectList = msg.readString();
        }

        this.extra = msg.readShort();
    }

    /**
     * Stores the value as given; the below-1 clamp is applied when getMultiplier reads it.
     */
    public void setMultiplier(int multiplier) {
        if (multiplier < 1) {
            this.multiplier = 1;
        }
        this.multiplier = multiplier;
    }

    public int getMultiplier() {
        return this.multiplier < 1 ? 1 : this.multiplier;
    }

    /**
     * Linear scan of flagRecords for a record whose itemCategory equals the template's category;
     * the template is looked up again on each iteration.
     */
    public boolean isInSpecialList() {
        for (int i = 0; i < GameCore.getInstance().flagRecords.length; i++) {
            if (GameCore.getInstance().flagRecords[i].itemCategory == this.getTemplate().category) {
                return true;
            }
        }

        return false;
    }

    public String getTimeText() {
        return Util.formatTime(this.timeMillis);
    }

    /**
     * First positive tier field in order one to five, or 0 when none is positive.
     */
    public int getBonusValue() {
        return this.tierOne > 0 ? this.tierOne :
                this.tierTwo > 0 ? this.tierTwo :
                        this.tierThree > 0 ? this.tierThree :
                                this.tierFour > 0 ? this.tierFour :
                                        this.tierFive > 0 ? this.tierFive : 0;
    }

    public boolean isEvenType() {
        return this.getTemplate().category == 0 || this.getTemplate().category == 2 ||
                this.getTemplate().category == 4 || this.getTemplate().category == 6 ||
                this.getTemplate().category == 8;
    }

    public boolean isTypeD() {
        return this.getTemplate().category == 3 || this.getTemplate().category == 5 ||
                this.getTemplate().category == 7 || this.getTemplate().category == 9;
    }

    public boolean isTypeOne() {
        return this.getTemplate().category == 1;
    }

    /**
     * True for exactly categories 0 to 9: isEvenType covers 0, 2, 4, 6 and 8, isTypeD covers 3, 5,
     * 7 and 9, and isTypeOne covers 1.
     */
    public boolean isBasicType() {
        return this.isEvenType() || this.isTypeD() || this.isTypeOne();
    }

    /**
     * Each hasEffect method reparses effectList and scans for one trait type; an empty effect list
     * gives false.
     */
    public boolean hasEffect148() {
        Trait[] traits = this.parseEffects();
        if (traits != null) {
            for (int i = 0; i < traits.length; i++) {
                if (traits[i].getType() == 148) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasEffect165() {
        Trait[] traits = this.parseEffects();
        if (traits != null) {
            for (int i = 0; i < traits.length; i++) {
                if (traits[i].getType() == 165) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasEffect164() {
        Trait[] traits = this.parseEffects();
        if (traits != null) {
            for (int i = 0; i < traits.length; i++) {
                if (traits[i].getType() == 164) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasEffect159() {
        Trait[] traits = this.parseEffects();
        if (traits != null) {
            for (int i = 0; i < traits.length; i++) {
                if (traits[i].getType() == 159) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasEffect163() {
        Trait[] traits = this.parseEffects();
        if (traits != null) {
            for (int i = 0; i < traits.length; i++) {
                if (traits[i].getType() == 163) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Tests the trait definition's group, not the trait's type, against 8.
     */
    public boolean hasEffect8() {
        Trait[] traits = this.parseEffects();
        if (traits != null) {
            for (int i = 0; i < traits.length; i++) {
                if (traits[i].getDef().group == 8) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same types as hasSpecialEffect, but only for templates with defense 50 or more.
     */
    public boolean hasAdvancedEffect() {
        if (this.getTemplate().defense >= 50) {
            Trait[] traits = this.parseEffects();
            if (traits != null) {
                for (int i = 0; i < traits.length; i++) { // effect index 159, 163, 164, 165
                    if (traits[i].getType() == 159 || traits[i].getType() == 163 ||
                            traits[i].getType() == 164 || traits[i].getType() == 165) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean hasSpecialEffect() {
        Trait[] traits = this.parseEffects();
        if (traits != null) {
            for (int i = 0; i < traits.length; i++) { // effect index 159, 163, 164, 165
                if (traits[i].getType() == 165 || traits[i].getType() == 164 ||
                        traits[i].getType() == 163 || traits[i].getType() == 159) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * && binds tighter than ||, so item 565 is always true; otherwise the item needs category 2, 7
     * or 8, defense 40 or more and a type 148 trait.
     */
    public boolean isTypeA() {
        return (this.getTemplate().category == 2 || this.getTemplate().category == 8 ||
                this.getTemplate().category == 7) && this.getTemplate().defense > 39
                && this.hasEffect148() || this.itemId == 565;
    }

    /**
     * Same rule for categories 0, 3 and 4, with item 567 always true.
     */
    public boolean isTypeB() {
        return (this.getTemplate().category == 0 || this.getTemplate().category == 4 ||
                this.getTemplate().category == 3) && this.getTemplate().defense > 39 &&
                this.hasEffect148() || this.itemId == 567;
    }

    /**
     * Same rule for categories 5, 6 and 9, with item 563 always true.
     */
    public boolean isTypeC() {
        return (this.getTemplate().category == 6 || this.getTemplate().category == 5 ||
                this.getTemplate().category == 9) && this.getTemplate().defense > 39 &&
                this.hasEffect148() || this.itemId == 563;
    }

    public boolean isTypeThirteen() {
        return this.getTemplate().category == 13 || this.itemId == 160;
    }

    /**
     * Category 11 with its first trait at its maximum; a null or empty effect list throws inside
     * the try and gives false.
     */
    public boolean isMatchedPair() {
        try {
            Trait[] traits = this.parseEffects();

            if (this.getTemplate().category == 11 &&
                    traits[0].getValue() == traits[0].getMax()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Category 13 needs both of its first two traits at their maximum; with fewer than two traits
     * the index throws and the method returns false.
     */
    public boolean isDoubleMatch() {
        try {
            Trait[] traits = this.parseEffects();

            if (this.getTemplate().category == 13 &&
                    traits[0].getValue() == traits[0].getMax() &&
                    traits[1].getValue() == traits[1].getMax()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same rule as isTypeA for category 1, with item 353 always true.
     */
    public boolean isAdvancedTypeOne() {
        return this.getTemplate().category == 1 && this.getTemplate().defense > 39 && this.hasEffect148() || this.itemId == 353;
    }

    /**
     * False only for categories 21, 25, 32 and 98 and items 162 and 176.
     */
    public boolean isTypeNineteen() {
        int cat = this.getTemplate().category;
        return cat != 21 && cat != 32 && cat != 98 && cat != 25
                && this.itemId != 162 && this.itemId != 176;
    }

    public boolean isUpgradedBasic() {

        return this.getTemplate().category >= 0 && this.getTemplate().category <= 9 &&
                this.level > 0;
    }

    public boolean isUpgradedEvolve() {
        return this.getTemplate().category == 14 && this.timeMillis == -1 && this.level > 0;
    }

    /**
     * Level caps for categories 0 to 9 by defense. With an advanced effect the cap is 17; without
     * one it is 16, 14, 12, 8 or 4 for defense of at least 50, 40, 30 or 20, or lower. For example
     * defense 45 without an advanced effect can level up while level is below 14.
     */
    public boolean canLevelUp() {
        if (this.getTemplate().category >= 0 && this.getTemplate().category <= 9) {

            // hasAdvancedEffect is true only when defense is 50 or more, so this branch always
            // applies the level 17 cap.
            if (this.hasAdvancedEffect()) {

                if ((this.getTemplate().defense >= 50 && this.level < 17) ||
                        (this.getTemplate().defense >= 40 && this.level < 16)) {
                    return true;
                }

                return false;
            }

            if (this.getTemplate().defense >= 50 && this.level < 16) {
                return true;
            } else if (this.getTemplate().defense >= 40 && this.level < 14) {
                return true;
            } else if (this.getTemplate().defense >= 30 && this.level < 12) {
                return true;
            } else if (this.getTemplate().defense >= 20 && this.level < 8) {
                return true;
            } else return this.level < 4;
        }

        return false;
    }

    /**
     * True for categories 0 to 9 and for 25, false for every other category.
     */
    public boolean isCommon() {
        return (this.getTemplate().category < 0 || this.getTemplate().category > 9) &&
                this.getTemplate().category != 25 ? false : true;
    }

    /**
     * Category 14 with no time set, level 0 and template defense not above the local player's
     * experience level.
     */
    public boolean canEvolve() {
        return this.getTemplate().category == 14 && this.timeMillis == -1 && this.level == 0 &&
                this.getTemplate().defense <= LocalPlayer.getInstance().getExperienceLevel();
    }

    /**
     * Compares the lowercased description with UiStrings.lockedSilverMessage; a null or empty
     * description gives false.
     */
    public boolean isSpecialName() {
        return !Util.isNullOrEmpty(this.getTemplate().description) && this
                .getTemplate().description.toLowerCase().equals(
                        UiStrings.lockedSilverMessage);
    }

    public boolean isSpecialType() {
        return this.getTemplate().category == 21;
    }

    public boolean isEligible() {
        return this.getTemplate().category == 32 || this.isBasicType();
    }

    /**
     * Category 21, any item that can still level up, or item 162.
     */
    public boolean isReady() {
        return this.isSpecialType() || this.canLevelUp() || this.itemId == 162;
    }

    /**
     * Items 125 to 133 and 535 may return a time-based discount. If they don't, category 10 items
     * with no time parse their description as the score, and all others score from counts of trait
     * groups.
     */
    public int computeScore() {
        if (this.itemId >= 125 && this.itemId <= 133 || this.itemId == 535) {
            int desconto = 0;
            switch (this.itemId) {
                case 125:
                    desconto = 120;
                    break;
                case 126:
                    desconto = 240;
                    break;
                case 127:
                    desconto = 360;
                    break;
                case 128:
                    desconto = 480;
                    break;
                case 129:
                    desconto = 600;
                    break;
                case 130:
                    desconto = 720;
                    break;
                case 131:
                    desconto = 800;
                    break;
                case 132:
                    desconto = 1000;
                    break;
                case 133:
                    desconto = 1200;
                    break;
                case 535:
                    desconto = 1600;
            }

            // Whole days from now until timeMillis; only a time at least one day ahead goes on to
            // the discount.
            long expired = (this.timeMillis - Util.currentTimeMillis()) / 86400000L;
            if (expired > 0L) {
                // The cast applies to (30 - days) before the multiplication, so the product is an
                // int; e.g. item 125 with 10 days left gives 20 * 120 / 30 = 80 and returns 120 -
                // 80 = 40.
                int restante = (int) (30L - expired) * desconto / 30;
                // With 30 or more days left the remainder is not positive, so the method falls
                // through to the scoring below.
                if (restante > 0 && restante < desconto) {
                    return desconto - restante;
                }
            }
        }

        if (this.getTemplate().category == 10 && this.timeMillis == -1L) {
            try {
                // A description that is not a number gives 0.
                return Integer.parseInt(this.getTemplate().description);
            } catch (Exception e) {
                return 0;
            }
        } else {
            Trait[] traits = this.parseEffects();
            if (traits != null) {
                int countImportant = 0;
                int disadvantages = 0;
                int advantages = 0;
                float multiplier = 1.0F;

                int i;
                for (i = 0; i < traits.length; ++i) {
                    // Group below 1 counts as important, group 2 as a disadvantage, groups 3 to 7
                    // as advantages; groups 1, 8, 9 and above count in none.
                    if (traits[i].getDef().group < 1) {
                        ++countImportant;
                    } else if (traits[i].getDef().group == 2) {
                        ++disadvantages;
                    } else if (traits[i].getDef().group > 2 && traits[i].getDef().group <= 7) {
                        ++advantages;
                    }

                    // Trait id 148 sets the multiplier to 1.2 and a group 9 definition to 1.4; the
                    // last matching trait in the list decides.
                    if (traits[i].getDef().id == 148) {
                        multiplier = 1.2F;
                    } else if (traits[i].getDef().group == 9) {
                        multiplier = 1.4F;
                    }
                }

                // Needs at least two important and two disadvantage traits, then a minimum number
                // of advantages by defense: 5 at 50 or more, 4 at 40, 3 at 30, 2 at 20 or below
                // 10, and 1 for defense 10 to 19.
                if (countImportant >= 2 && disadvantages >= 2) {
                    i = 1;
                    if (this.getTemplate().defense >= 50) {
                        i = 5;
                    } else if (this.getTemplate().defense >= 40) {
                        i = 4;
                    } else if (this.getTemplate().defense >= 30) {
                        i = 3;
                    } else if (this.getTemplate().defense >= 20) {
                        i = 2;
                    } else if (this.getTemplate().defense < 10) {
                        i = 2;
                    }

                    // Defense below 20 scores 1 times the multiplier and 20 to 29 scores 3 times
                    // it; higher defense scores the total of counted traits times it, truncated.
                    // E.g. 2 important, 2 disadvantages and 4 advantages at defense 45 with a 148
                    // trait give (int)(8 * 1.2) = 9.
                    if (advantages >= i) {
                        if (this.getTemplate().defense < 20) {
                            return (int) (1.0F * multiplier);
                        } else {
                            return this.getTemplate().defense < 30 ? (int) (3.0F * multiplier)
                                : (int) ((countImportant + disadvantages + advantages) * multiplier);
                        }
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Looks at worn items (mode 0) or hidden items, comparing their team with this item's.
     * Categories 1 and 15 return 3 or 0 from a single check, categories 0 and 2 to 9 count their
     * two partner categories, and anything else returns 0.
     */
    public int countMatches(int mode, LocalPlayer player) {
        byte category = this.getTemplate().category;
        int matches;

        if (category == 1) {

            // Category 1 matches the player's runMode against team, or in mode 0 only, the team of
            // worn slot 15.
            if (player.runMode == this.team) {
                return 3;
            } else if (player.wornItems[15] != null
                    && player.wornItems[15].team == this.team
                    && mode == 0) {
                return 3;
            } else {
                return 0;
            }

        } else if (this.getTemplate().category == 15) {

            // Category 15 checks only worn slot 1, in either mode, and otherwise falls through to
            // return 0.
            if (player.wornItems[1] != null
                    && player.wornItems[1].team == this.team) {
                return 3;
            }

        } else {

            // The pairings form three groups, {0, 3, 4}, {2, 7, 8} and {5, 6, 9}, the same groups
            // isTypeB, isTypeA and isTypeC use; each category lists the other two of its group.
            if (this.getTemplate().category == 0) {
                this.upgradeIds = new int[]{3, 4};
            } else if (this.getTemplate().category == 2) {
                this.upgradeIds = new int[]{7, 8};
            } else if (this.getTemplate().category == 3) {
                this.upgradeIds = new int[]{0, 4};
            } else if (this.getTemplate().category == 4) {
                this.upgradeIds = new int[]{0, 3};
            } else if (this.getTemplate().category == 5) {
                this.upgradeIds = new int[]{6, 9};
            } else if (this.getTemplate().category == 6) {
                this.upgradeIds = new int[]{5, 9};
            } else if (this.getTemplate().category == 7) {
                this.upgradeIds = new int[]{2, 8};
            } else if (this.getTemplate().category == 8) {
                this.upgradeIds = new int[]{2, 7};
            } else if (this.getTemplate().category == 9) {
                this.upgradeIds = new int[]{6, 5};
            } else {
                this.upgradeIds = null;
            }

            if (this.upgradeIds != null) {
                matches = 0;

                for (int i = 0; i < this.upgradeIds.length; i++) {
                    Skill rand = null;
                    // Only the first item found for each partner category is checked, so a later
                    // item of that category with a matching team is not counted.
                    if (mode == 0) {
                        for (int j = 0; j < player.wornItems.length; j++) {
                            if (player.wornItems[j] != null &&
                                    player.wornItems[j].getTemplate().category ==
                                            this.upgradeIds[i]) {
                                rand = player.wornItems[j];
                                break;
                            }
                        }
                    } else {
                        for (int j = 0; j < player.hiddenItems.length; j++) {
                            if (player.hiddenItems[j] != null &&
                                    player.hiddenItems[j].getTemplate().category ==
                                            this.upgradeIds[i]) {
                                rand = player.hiddenItems[j];
                                break;
                            }
                        }
                    }

                    // The result is 0 to 2: one for each partner category whose first found item
                    // shares this item's team.
                    if (rand != null && rand.team == this.team) {
                        ++matches;
                    }
                }

                return matches;
            }
        }

        return 0;
    }

    /**
     * Shallow copy through Object.clone, so view and upgradeIds refer to the same objects in both
     * items; a failure prints an error and returns null.
     */
    @Override
    public Skill clone() {
        try {
            return (Skill) super.clone();
        } catch (Exception e) {
            Util.printError();
            return null;
        }
    }

    /**
     * Formats the first positive tier field with its tpOptions suffix, using the same precedence
     * as getBonusValue; empty when no tier is positive.
     */
    public String describeBonus() {
        StringBuilder builder;
        String suffix;
        if (this.tierOne > 0) {
            builder = new StringBuilder();
            TextHelper.appendNumber(this.tierOne, builder, "");
            suffix = UiStrings.tpOptions[0];
        } else if (this.tierTwo > 0) {
            builder = new StringBuilder();
            TextHelper.appendNumber(this.tierTwo, builder, "");
            suffix = UiStrings.tpOptions[1];
        } else if (this.tierThree > 0) {
            builder = new StringBuilder();
            TextHelper.appendNumber(this.tierThree, builder, "");
            suffix = UiStrings.tpOptions[2];
        } else if (this.tierFour > 0) {
            builder = new StringBuilder();
            TextHelper.appendNumber(this.tierFour, builder, "");
            suffix = UiStrings.tpOptions[3];
        } else {
            if (this.tierFive <= 0) {
                return "";
            }
            builder = new StringBuilder();
            TextHelper.appendNumber(this.tierFive, builder, "");
            suffix = UiStrings.tpOptions[4];
        }
        return builder.append(suffix).toString();
    }

    /**
     * Same precedence as getBonusValue, returning -3, -4, -5, -6 or -9 for tiers one to five and 0
     * for none.
     */
    public int getBonusCode() {
        return this.tierOne > 0 ? -3 : (this.tierTwo > 0 ? -4 : (this.tierThree
                > 0 ? -5 : (this.tierFour > 0 ? -6 : (this.tierFive > 0 ? -9 : 0))));
    }

    /**
     * Picks the largest unit the value reaches (30-day months, weeks, days, hours, minutes, else
     * seconds) and truncates; e.g. 90,000,000 ms is at least 86,400,000 but below a week, so it
     * gives 1 with xpOptions[2].
     */
    public String formatElapsed() {
        return this.timeMillis >= 2592000000L ?
                new StringBuilder().append(this.timeMillis / 2592000000L).append(" ").append(UiStrings.xpOptions[0]).toString() :
                (this.timeMillis >= 604800000L ?
                        new StringBuilder().append(this.timeMillis / 604800000L).append(" ").append(UiStrings.xpOptions[1]).toString() :
                        (this.timeMillis >= 86400000L ?
                                new StringBuilder().append(this.timeMillis / 86400000L).append(" ").append(UiStrings.xpOptions[2]).toString() :
                                (this.timeMillis >= 3600000L ?
                                        new StringBuilder().append(this.timeMillis / 3600000L).append(" ").append(UiStrings.xpOptions[3]).toString() :
                                        (this.timeMillis >= 60000L ? new StringBuilder()
                                                .append(this.timeMillis / 60000L).append(" ").append(UiStrings.xpOptions[4]).toString()
                                                : new StringBuilder()
                                                .append(this.timeMillis / 1000L).append(" ").append(UiStrings.xpOptions[5]).toString()))));
    }

    /**
     * Going up adds each trait's bonus for every level from the current one plus 1 to the target;
     * going down subtracts the bonuses of the current level down to target plus 1. E.g. from 2 to
     * 4 a trait gets bonuses[2] and bonuses[3]. Group 8 traits are skipped, and a level past a
     * trait's bonus array adds nothing to that trait.
     */
    public void setLevel(int level) {
        Trait[] traits = this.parseEffects();
        int i;
        int j;
        if (traits != null) {
            if (level >= this.level) {
                for (i = this.level + 1; i <= level; ++i) {
                    for (j = 0; j < traits.length; ++j) {
                        if (traits[j].getDef().group != 8) {
                            int[] amounts = traits[j].getDef().levelBonuses();
                            if (i <= amounts.length) {
                                traits[j].addValue(amounts[i - 1]);
                            }
                        }
                    }
                }
            } else {
                for (i = this.level; i > level; --i) {
                    for (j = 0; j < traits.length; ++j) {
                        if (traits[j].getDef().group != 8) {
                            int[] amounts = traits[j].getDef().levelBonuses();
                            if (i <= amounts.length) {
                                traits[j].addValue(-amounts[i - 1]);
                            }
                        }
                    }
                }
            }
        }

        // level and effectList are written even without traits; joinEffects of null gives an empty
        // string.
        this.level = (byte) level;
        this.effectList = joinEffects(traits);
    }

    // junta em tempArray todos os efeitos do grupo 8 e devolve o que tem o tipo mapeado de code
    public Trait findEffectByType(Vector tempArray, int code) {
        // code is remapped through Trait.mapCode before the types are compared.
        code = Trait.mapCode(code);

        Trait[] traits = this.parseEffects();
        Trait goodTrait = null;

        if (traits != null) {
            for (int i = 0; i < traits.length; i++) {
                if (traits[i].getDef().group == 8) {
                    // Every group 8 trait is added to the caller's vector, not just the match, and
                    // the vector is not cleared first; when several traits match, the last one is
                    // returned.
                    tempArray.add(traits[i]);
                    if (traits[i].getType() == code) {
                        goodTrait = traits[i];
                    }
                }
            }
        }

        return goodTrait;
    }

    public static final Comparator comparator = new ItemOrderComparator();

    // Other names callers use for the members above.
    public ItemTemplate template() {
        return getTemplate();
    }

    public ItemTemplate getDisplay() {
        return getTemplate();
    }

    public ItemTemplate getRequirement() {
        return getTemplate();
    }

    /**
     * Goes through setMultiplier, so getMaterialValue reads the amount back with the below-1
     * clamp.
     */
    public void setAmount(int amount) {
        setMultiplier(amount);
    }

    public String getFormatted() {
        return formatElapsed();
    }

    public int getMaterialValue() {
        return getMultiplier();
    }

    public static String joinEffectArray(Trait[] traits) {
        return joinEffects(traits);
    }

    public boolean isNotLocked() {
        return !this.locked;
    }

    // The item filters of the building screens (which items may be put in).
    public boolean isNotExcluded() {
        return isTypeNineteen();
    }

    public boolean isPaused() {
        return isMatchedPair();
    }

    public boolean isUpgradedEvolveAlt() {
        return isEligible();
    }

    public boolean isTypeC2() {
        return isTypeC();
    }

    public boolean isTypeC3() {
        return isTypeA();
    }

    public boolean isTypeD2() {
        return isTypeB();
    }

    public boolean isTypeOne2() {
        return isAdvancedTypeOne();
    }

    public boolean isCommonEquip() {
        return isCommon();
    }

    public boolean isFreeType() {
        return isEligible();
    }

    public boolean isShownInInventory() {
        return isReady();
    }

    public boolean isHeld() {
        return isUpgradedEvolve();
    }

    /** The definition of the item's first effect (a gem's group and rank), or null without one. */
    public SkillDef getRecord() {
        // Reparses effectList on each call and returns the first trait's definition.
        Trait[] traits = parseEffects();
        return traits == null || traits.length == 0 ? null : traits[0].getDef();
    }
}
