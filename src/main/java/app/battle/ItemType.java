/*
 * Fixed table of 81 display styles. Each entry is either an image reference with a cell count or,
 * where cells and imageId are 0, a plain colour. The static initializer fills every index from 0
 * to 80 when the class is first used, including Cache.lookup calls for the entries whose image
 * goes through the cache. Callers index table directly, so an index above 80 throws. Every entry's
 * tag is StringPools.EMPTY.
 */
package app.battle;

import app.net.Cache;

public class ItemType {
    /**
     * Sized exactly to the entries filled below.
     */
    public static ItemType[] table = new ItemType[81];
    public int cells;
    public int imageId;
    public int color;
    public String tag;

    /**
     * Argument names differ from field names: kind is stored in cells, value in imageId and label
     * in tag.
     */
    public ItemType(int kind, int value, int color, String label) {
        this.cells = kind;
        this.imageId = value;
        this.color = color;
        this.tag = label;
    }

    static {
        // Entries 0 to 34 share cells 16 and use image ids 461 to 495 in step with the index, so
        // entry n has id 461 + n.
        table[0] = new ItemType(16, 461, 0, StringPools.EMPTY);
        table[1] = new ItemType(16, 462, 0, StringPools.EMPTY);
        table[2] = new ItemType(16, 463, 0, StringPools.EMPTY);
        table[3] = new ItemType(16, 464, 0, StringPools.EMPTY);
        table[4] = new ItemType(16, 465, 0, StringPools.EMPTY);
        table[5] = new ItemType(16, 466, 0, StringPools.EMPTY);
        table[6] = new ItemType(16, 467, 0, StringPools.EMPTY);
        table[7] = new ItemType(16, 468, 0, StringPools.EMPTY);
        table[8] = new ItemType(16, 469, 0, StringPools.EMPTY);
        table[9] = new ItemType(16, 470, 0, StringPools.EMPTY);
        table[10] = new ItemType(16, 471, 0, StringPools.EMPTY);
        table[11] = new ItemType(16, 472, 0, StringPools.EMPTY);
        table[12] = new ItemType(16, 473, 0, StringPools.EMPTY);
        table[13] = new ItemType(16, 474, 0, StringPools.EMPTY);
        table[14] = new ItemType(16, 475, 0, StringPools.EMPTY);
        table[15] = new ItemType(16, 476, 0, StringPools.EMPTY);
        table[16] = new ItemType(16, 477, 0, StringPools.EMPTY);
        table[17] = new ItemType(16, 478, 0, StringPools.EMPTY);
        table[18] = new ItemType(16, 479, 0, StringPools.EMPTY);
        table[19] = new ItemType(16, 480, 0, StringPools.EMPTY);
        table[20] = new ItemType(16, 481, 0, StringPools.EMPTY);
        table[21] = new ItemType(16, 482, 0, StringPools.EMPTY);
        table[22] = new ItemType(16, 483, 0, StringPools.EMPTY);
        table[23] = new ItemType(16, 484, 0, StringPools.EMPTY);
        table[24] = new ItemType(16, 485, 0, StringPools.EMPTY);
        table[25] = new ItemType(16, 486, 0, StringPools.EMPTY);
        table[26] = new ItemType(16, 487, 0, StringPools.EMPTY);
        table[27] = new ItemType(16, 488, 0, StringPools.EMPTY);
        table[28] = new ItemType(16, 489, 0, StringPools.EMPTY);
        table[29] = new ItemType(16, 490, 0, StringPools.EMPTY);
        table[30] = new ItemType(16, 491, 0, StringPools.EMPTY);
        table[31] = new ItemType(16, 492, 0, StringPools.EMPTY);
        table[32] = new ItemType(16, 493, 0, StringPools.EMPTY);
        table[33] = new ItemType(16, 494, 0, StringPools.EMPTY);
        table[34] = new ItemType(16, 495, 0, StringPools.EMPTY);
        // Entries 35 to 42 take cells 12 and ids 496 to 503 passed through Cache.lookup, so their
        // imageId is whatever the cache returns at class initialization.
        table[35] = new ItemType(12, Cache.lookup(496), 0, StringPools.EMPTY);
        table[36] = new ItemType(12, Cache.lookup(497), 0, StringPools.EMPTY);
        table[37] = new ItemType(12, Cache.lookup(498), 0, StringPools.EMPTY);
        table[38] = new ItemType(12, Cache.lookup(499), 0, StringPools.EMPTY);
        table[39] = new ItemType(12, Cache.lookup(500), 0, StringPools.EMPTY);
        table[40] = new ItemType(12, Cache.lookup(501), 0, StringPools.EMPTY);
        table[41] = new ItemType(12, Cache.lookup(502), 0, StringPools.EMPTY);
        table[42] = new ItemType(12, Cache.lookup(503), 0, StringPools.EMPTY);
        // Entries 43 to 72 have no image and carry only a colour. Values repeat: 47 and 72 hold
        // the same one, so a colour does not identify a single index.
        table[43] = new ItemType(0, 0, -65536, StringPools.EMPTY);
        table[44] = new ItemType(0, 0, -1, StringPools.EMPTY);
        table[45] = new ItemType(0, 0, -16742145, StringPools.EMPTY);
        table[46] = new ItemType(0, 0, -16777216, StringPools.EMPTY);
        table[47] = new ItemType(0, 0, -7812062, StringPools.EMPTY);
        table[48] = new ItemType(0, 0, -2560, StringPools.EMPTY);
        table[49] = new ItemType(0, 0, -48128, StringPools.EMPTY);
        table[50] = new ItemType(0, 0, -3407617, StringPools.EMPTY);
        table[51] = new ItemType(0, 0, -9942667, StringPools.EMPTY);
        table[52] = new ItemType(0, 0, -16711681, StringPools.EMPTY);
        table[53] = new ItemType(0, 0, -11184811, StringPools.EMPTY);
        table[54] = new ItemType(0, 0, -3089954, StringPools.EMPTY);
        table[55] = new ItemType(0, 0, -2303742, StringPools.EMPTY);
        table[56] = new ItemType(0, 0, -16663468, StringPools.EMPTY);
        table[57] = new ItemType(0, 0, -16744706, StringPools.EMPTY);
        table[58] = new ItemType(0, 0, -2031616, StringPools.EMPTY);
        table[59] = new ItemType(0, 0, -4275264, StringPools.EMPTY);
        table[60] = new ItemType(0, 0, -10831436, StringPools.EMPTY);
        table[61] = new ItemType(0, 0, -223233, StringPools.EMPTY);
        table[62] = new ItemType(0, 0, -3842196, StringPools.EMPTY);
        table[63] = new ItemType(0, 0, -8214083, StringPools.EMPTY);
        table[64] = new ItemType(0, 0, -13590693, StringPools.EMPTY);
        table[65] = new ItemType(0, 0, -3421237, StringPools.EMPTY);
        table[66] = new ItemType(0, 0, -6707504, StringPools.EMPTY);
        table[67] = new ItemType(0, 0, -4273769, StringPools.EMPTY);
        table[68] = new ItemType(0, 0, -3493470, StringPools.EMPTY);
        table[69] = new ItemType(0, 0, -3040351, StringPools.EMPTY);
        table[70] = new ItemType(0, 0, -5347356, StringPools.EMPTY);
        table[71] = new ItemType(0, 0, -350553, StringPools.EMPTY);
        table[72] = new ItemType(0, 0, -7812062, StringPools.EMPTY);
        // Entries 73 to 75 use cells 22 with ids 504 to 506 stored directly.
        table[73] = new ItemType(22, 504, 0, StringPools.EMPTY);
        table[74] = new ItemType(22, 505, 0, StringPools.EMPTY);
        table[75] = new ItemType(22, 506, 0, StringPools.EMPTY);
        // Entries 76 and 77 are colour only again, repeating the values of 52 and 48.
        table[76] = new ItemType(0, 0, -16711681, StringPools.EMPTY);
        table[77] = new ItemType(0, 0, -2560, StringPools.EMPTY);
        // Entry 78 uses cells 22 with id 752, outside the consecutive runs.
        table[78] = new ItemType(22, 752, 0, StringPools.EMPTY);
        // Entry 79 uses the cached form of 35 to 42, with id 881.
        table[79] = new ItemType(12, Cache.lookup(881), 0, StringPools.EMPTY);
        // Entry 80, the last slot, is colour only; one more entry would need the array enlarged
        // beyond 81.
        table[80] = new ItemType(0, 0, -15391780, StringPools.EMPTY);
    }
}
