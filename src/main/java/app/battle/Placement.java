/*
 * Holds a rectangle's placement: an origin, a current position, the start row that posY begins at,
 * a size, depth and layer. Each constructor first sets the position fields to -1 and depth to 0,
 * then overwrites the ones it is given. So originX, originY and posX stay -1 when not passed,
 * layer is always -1, and children stays null.
 */
package app.battle;

import java.util.Vector;

public class Placement implements Cloneable
{
    public int originX;
    public int originY;
    public int posX;
    public int posY;
    public int startY;
    public int width;
    public int height;
    public int depth;
    public int layer;
    public Vector children;

    public Placement(int startY, int width, int height)
{
        this.originX = -1;
        this.originY = -1;
        this.posX = -1;
        this.posY = -1;
        this.startY = -1;
        this.depth = 0;
        this.layer = -1;

        this.startY = startY;
        this.posY = startY;
        this.width = width;
        this.height = height;
    }

    public Placement(int originX, int originY, int posX, int startY, int width, int height)
{
        this.originX = -1;
        this.originY = -1;
        this.posX = -1;
        this.posY = -1;
        this.startY = -1;
        this.depth = 0;
        this.layer = -1;

        this.startY = startY;
        this.originY = originY;
        this.originX = originX;
        this.posX = posX;
        this.posY = startY;
        this.width = width;
        this.height = height;
    }

    public Placement(int originX, int originY, int posX, int startY, int width, int height, int depth)
{
        this.originX = -1;
        this.originY = -1;
        this.posX = -1;
        this.posY = -1;
        this.startY = -1;
        this.depth = 0;
        this.layer = -1;

        this.startY = startY;
        this.originY = originY;
        this.originX = originX;
        this.posX = posX;
        this.posY = startY;
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    /**
     * Shallow copy through Object.clone, so the children Vector, once set, is shared with the
     * original; on failure the error is logged and null is returned.
     */
    @Override
    public Placement clone()
{
        try
{
            return (Placement)super.clone();
        }
        catch (Exception e)
{
            Util.logError();
            return null;
        }
    }
}
