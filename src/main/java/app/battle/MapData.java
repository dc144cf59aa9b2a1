/*
 * Map description with a tile grid, tile objects, a spawn point and id lists for sprites and
 * effects.
 */
package app.battle;

public class MapData {
    public String label;
    public String subLabel;
    public short width;
    public short height;
    public short flags;
    public byte category;
    /** Pixels the monster moves per step. */
    public byte speed;
    public byte[][] tileRows;
    public PartSet[] tileObjects;
    public short spawnX;
    public short spawnY;
    public int[] spriteIds;
    public int[] effectIds;
    public byte wanderRange;
    public byte bgFlag;

    /**
     * The int argument is ignored; every field keeps its default until set.
     */
    public MapData(int i) {
    }

    /**
     * Splits both comma lists into ints: "3,7,12" gives {3, 7, 12}. Integer.parseInt throws
     * NumberFormatException on any non-numeric part, including one with spaces, and by then
     * spriteIds may already be replaced.
     */
    public void parseIndexes(String gridX, String xindexes) {
        String[] parts = Util.split(gridX, StringPools.COMMA);
        this.spriteIds = new int[parts.length];
        for (int i = 0; i < parts.length; ++i) {
            this.spriteIds[i] = Integer.parseInt(parts[i]);
        }
        parts = Util.split(xindexes, StringPools.COMMA);
        this.effectIds = new int[parts.length];
        for (int i = 0; i < parts.length; ++i) {
            this.effectIds[i] = Integer.parseInt(parts[i]);
        }
    }
}
