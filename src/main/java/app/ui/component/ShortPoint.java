/*
 * Point stored as two shorts. It also holds the two shared comparators for ordering entities.
 */
package app.ui.component;

import java.util.Comparator;

public class ShortPoint
{
    public short left;
    public short top;
    public static final Comparator rowOrder = new ComponentOrder();
    /**
     * Higher priority sorts first (e2 minus e1, so priorities 5 and 3 put the 5 first); ties sort
     * by top ascending, then by left descending.
     */
    public static final Comparator priorityOrder = new PriorityComparator();
    
    public static ShortPoint create( int x, int y )
    {
        final ShortPoint point = new ShortPoint();
        point.left = ( short )x;
        point.top = ( short )y;
        return point;
    }
    
    /** Other name callers use for setPosition. */
    public void set( final int x, final int y )
    {
        setPosition( x, y );
    }

    /**
     * Coordinates are cast to short, so values outside -32768 to 32767 wrap.
     */
    public void setPosition( final int x, final int y )
    {
        this.left = ( short )x;
        this.top = ( short )y;
    }
}
