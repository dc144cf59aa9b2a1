package app.battle;

public class MonsterDef {
    public PartSet[] poses;

    public byte[][] animations;

    public String name;

    public String description;

    public short sizeX;

    public short sizeY;

    public short offsetY;

    public int hp;

    public int mp;

    public MonsterDef(int id) {
    }
}
