/*
 * Only imageId is set by the constructor. The offsets and size stay 0 until assigned, and as bytes
 * each lies between -128 and 127.
 */
package app.battle;

/**
 * One image of a tile set (Loot.attributes): the image and where it sits in the tile.
 */
public class ItemAttribute {
    public short imageId;
    public byte dx;
    public byte dy;
    public byte width;
    public byte height;

    public ItemAttribute(short imageId) {
        this.imageId = imageId;
    }
}
