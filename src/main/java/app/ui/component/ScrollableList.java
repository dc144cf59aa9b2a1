/*
 * Tabbed panel in which each label of a string table is a row with its own list of child sprites.
 * Selecting a row removes every registered sprite from the children and adds only that row's
 * sprites. The selected index is stored in the table's count field. setItems must run before
 * painting, hit-region building or event handling, since it creates the selector, the lists and
 * the flag arrays they all read. A tap on the selector's hit region of type -9997 selects the
 * hovered row.
 */
package app.ui.component;

import app.text.TextHelper;
import app.game.GameScreen2;
import app.screen.ClanMembersScreen;
import app.input.ImageUtils;
import app.bitmap.CanvasPainter;
import app.net.App;
import app.net.Cache;
import app.net.Slot;
import app.battle.ScrollBar;
import app.battle.SpriteDragScroller;
import app.battle.StringTable;
import app.battle.Waypoint;

import java.util.Vector;

public abstract class ScrollableList extends PanelBase
{
    private StringTable items;
    /**
     * Slot i holds the sprites shown while row i is selected.
     */
    private Vector[] itemLists;
    /**
     * A marked row gets an extra icon at its right end; a disabled row is not painted at all.
     */
    public boolean[] marked;
    public boolean[] disabled;
    public int padding;
    private ScrollBar selector;
    
    public Vector buildItems() {
        final Vector vector = new Vector();
        // The selector's own hit region comes first, ahead of the drag regions that BaseWidget
        // also builds.
        vector.addElement( this.selector.createItem( -9997, this ) );
        if ( this.shape == null ) {
            ( this.shape = new SpriteDragScroller( ( byte )0, 0, 0, this.width, 28, 1, 1 ) ).setTarget( this );
        }
        vector.addElement( new Waypoint( -9999, 0, 0, this.shape.width, this.shape.height, this.shape, this ) );
        if ( this.doubleRow ) {
            vector.addElement( new Waypoint( -9999, 0, this.height - 62 + 30, this.shape.width, this.height, this.shape, this ) );
        }
        return vector;
    }
    
    public ScrollableList( final Stage screen ) {
        this.padding = 10;
        this.screen = screen;
        // setSize centres the panel, so being 20 smaller than the screen leaves a 10-pixel margin
        // on each side.
        this.setSize( App.getInstance().screenWidth - 20, App.getInstance().screenHeight - 20 );
    }
    
    private void drawRow( final CanvasPainter cp, final int t, final int n, final int q, final String str, final boolean b ) {
        // Row art is drawn at x offset t, y 3, padding narrower than the cell and 19 high.
        ImageUtils.drawScaledUnit( cp, q, 0, t, 3, n - this.padding, 19 );
        if ( b ) {
            // Row art is drawn at x offset t, y 3, padding narrower than the cell and 19 high. The
            // anchored row's label is centred in the cell at y 12, while the others are placed
            // through divideOffset at y 11.
            Slot.drawTextPart( Slot.slotC, cp, str, t + ( n - this.padding ) / 2 + 1, 12, 2, -2560, 0 );
        }
        else {
            Slot.drawTextPart( Slot.slotC, cp, str, TextHelper.divideOffset( n, this.padding, 2, t ), 11, 2, -2560, 0 );
        }
    }
    
    public void paint( final CanvasPainter cp ) {
        this.drawStandardPanel( cp, this.left, this.top, this.width, this.height, "", ( byte )20, this.doubleRow );
        this.draw( cp, this.selector );
        // Row i starts at x = i * cellSize. The selected row uses image 78 and the rest use 76.
        for ( int i = 0; i < this.items.strings.length; ++i ) {
            if ( !this.disabled[i] ) {
                if ( i == this.items.count ) {
                    this.drawRow( cp, i * this.selector.cellSize, this.selector.cellSize, 78, this.items.strings[i], i == this.selector.anchorIndex );
                }
                else {
                    this.drawRow( cp, i * this.selector.cellSize, this.selector.cellSize, 76, this.items.strings[i], i == this.selector.anchorIndex );
                }
                if ( this.marked[i] ) {
                    // The icon sits at the right end of the cell: with cellSize 60 and padding 10,
                    // row 1's icon is at x = 2 * 60 - 10 - 4 = 106.
                    Cache.drawIcon( cp, 713, 0, ( i + 1 ) * this.selector.cellSize - this.padding - 4, 2, 0 );
                }
            }
        }
        this.endClip( cp );
    }
    
    /** Other names callers use for selectItem and addToList. */
    public void showPage( final int n ) {
        this.selectItem( n );
    }

    public void addWidget( final Sprite o, final int index ) {
        this.addToList( o, index );
    }

    public void attachButton( final Sprite o, final int index ) {
        this.addToList( o, index );
    }

    public void attachButtonAt( final Sprite o, final int index ) {
        this.addToList( o, index );
    }

    /**
     * index must be below the number of strings, and the sprite is only shown once selectItem
     * picks that row.
     */
    public void addToList( final Sprite o, final int index ) {
        this.itemLists[index].addElement( o );
    }
    
    public void handleEvent( final Waypoint waypoint, final int n, final int n2 ) {
        try {
            // Only the selector's region is acted on, and any exception raised while handling it
            // is discarded.
            if ( waypoint.type == -9997 ) {
                final ScrollBar scrollBar = waypoint.parent;
                // A negative hover index or a tap on the row already selected changes nothing.
                if ( scrollBar.hoverIndex >= 0 && this.items.count != scrollBar.hoverIndex ) {
                    if ( this instanceof ClanMembersScreen ) {
                        // ClanMembersScreen also stores the hovered row, cast to byte, in the
                        // game's worldFlags.
                        GameScreen2.getInstance().worldFlags = ( byte )scrollBar.hoverIndex;
                    }
                    this.selectItem( scrollBar.hoverIndex );
                }
            }
        }
        catch ( Exception e ) {}
    }
    
    public void setItems( final StringTable items, final int n, final int n2, final int n3 ) {
        // n3 caps how many cells the selector spans: 5 labels, n2 = 60 and n3 = 3 give a selector
        // 180 wide. The lists and flags are sized to all 5 labels.
        final int min = Math.min( items.strings.length, n3 );
        this.selector = new ScrollBar( ( byte )0, 20, 3, n2 * min, 25, n2, items.strings.length );
        this.itemLists = new Vector[( this.items = items ).strings.length];
        this.marked = new boolean[this.itemLists.length];
        this.disabled = new boolean[this.itemLists.length];
        for ( int i = 0; i < this.itemLists.length; ++i ) {
            this.itemLists[i] = new Vector();
        }
    }
    
    public Vector getList( final int index ) {
        return this.itemLists[index];
    }
    
    public void selectItem( final int n ) {
        this.items.count = n;
        // Every registered sprite is removed first, so no sprite from the previously selected row
        // stays in the children.
        for ( int i = 0; i < this.itemLists.length; ++i ) {
            for ( int j = 0; j < this.itemLists[i].size(); ++j ) {
                this.children.removeElement( this.itemLists[i].elementAt( j ) );
            }
        }
        for ( int k = 0; k < this.itemLists[this.items.count].size(); ++k ) {
            this.children.addElement( this.itemLists[this.items.count].elementAt( k ) );
        }
    }
    
    public void onFocusGained() {
        this.selector.animate();
    }
    
    public int getSelectedIndex() {
        return this.items.count;
    }
    
    /** Other names callers use for getSelectedIndex and getLastIndex. */
    public int currentIndex() {
        return this.getSelectedIndex();
    }

    public int getState() {
        return this.getSelectedIndex();
    }

    public int currentPage() {
        return this.getSelectedIndex();
    }

    public int currentStage() {
        return this.getSelectedIndex();
    }

    public int getCurrentPage() {
        return this.getSelectedIndex();
    }

    public int getSelectedTab() {
        return this.getSelectedIndex();
    }

    public int getCurrentTab() {
        return this.getSelectedIndex();
    }

    public int getTabIndex() {
        return this.getSelectedIndex();
    }

    public int getActiveMode() {
        return this.getSelectedIndex();
    }

    public int getPage() {
        return this.getSelectedIndex();
    }

    public int getStatus() {
        return this.getSelectedIndex();
    }

    public int getLastState() {
        return this.getLastIndex();
    }

    public int getDefaultMode() {
        return this.getLastIndex();
    }

    public int getPageCount() {
        return this.getLastIndex();
    }

    public int getTarget() {
        return this.getLastIndex();
    }

    public int getPreviousTab() {
        return this.getLastIndex();
    }

    public int getLastTab() {
        return this.getLastIndex();
    }

    public int lastStage() {
        return this.getLastIndex();
    }

    public int getTargetState() {
        return this.getLastIndex();
    }

    public int lastIndex() {
        return this.getLastIndex();
    }

    public int getEntryCount() {
        return this.getLastIndex();
    }

    public int getItemCount() {
        return this.getLastIndex();
    }

    public int getTabCount() {
        return this.getLastIndex();
    }

    public int getPlace() {
        return this.getLastIndex();
    }

    public int getFirstIndex() {
        return 0;
    }
    
    /**
     * This is one less than the number of labels: 5 labels give 4, which is what getItemCount and
     * the other aliases return.
     */
    public int getLastIndex() {
        return this.items.strings.length - 1;
    }
}
