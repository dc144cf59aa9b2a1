package app.battle;

public class MapData {
    public String name;
    public String title;
    public short width;
    public short height;
    public short flags;
    public byte mode;
    /** Pixels the monster moves per step. */
    public byte speed;
    public byte[][] tileRows;
    public PartSet[] tileObjects;
    public short spawnX;
    public short spawnY;
    public int[] xIndexes;
    public int[] yIndexes;
    public byte bgType;
    public byte bgFlag;

    public MapData(int i) {
    }

    public void parseIndexes(String gridX, String xindexes) {
        String[] parts = Util.split(gridX, StringPools.COMMA);
        this.xIndexes = new int[parts.length];
        for (int i = 0; i < parts.length; ++i) {
            this.xIndexes[i] = Integer.parseInt(parts[i]);
        }
        parts = Util.split(xindexes, StringPools.COMMA);
        this.yIndexes = new int[parts.length];
        for (int i = 0; i < parts.length; ++i) {
            this.yIndexes[i] = Integer.parseInt(parts[i]);
        }
    }
}
