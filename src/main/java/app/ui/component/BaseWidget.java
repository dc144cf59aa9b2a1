/*
 * Base for popup panels centred on the screen, with a close button, bottom-bar buttons and event
 * routing for their child sprites. Negative event ids are handled here or forwarded to the owning
 * screen. Any other id goes to the sprite's owner. Closing runs refresh, which calls prepare and
 * layout and then pops this panel's mode from the screen. The screen field must be set before any
 * forwarded event or close, since both use it.
 */
package app.ui.component;

import game.NinjaGame;
import app.game.LoginScreen;
import app.game.SpriteScene;
import app.hud.Button2;
import app.hud.ToggleButton;
import app.net.App;
import app.battle.SpriteDragScroller;
import app.battle.Waypoint;

import java.util.Vector;

public abstract class BaseWidget extends WidgetGroup
{
    public SpriteDragScroller shape;
    private Button2 closeButton;
    public Stage screen;
    public boolean doubleRow;
    
    /**
     * The button sits at x = width/2 - 37, 29 pixels above the bottom edge; for a width of 220
     * that is x = 73.
     */
    public Button2 addTopButton( final String label, final int eventId ) {
        return this.createButton( this.width / 2 - 37, this.height - 29, label, this, eventId, 7 );
    }
    
    public ToggleButton addButton( final int x, final int y, final String s, final int n ) {
        return this.createToggle( x, y, s, this, n );
    }
    
    /** Other names callers use for addTopButton. */
    public Button2 addActionButton( final String label, final int eventId ) {
        return this.addTopButton( label, eventId );
    }

    public Button2 addButton( final String label, final int eventId ) {
        return this.addTopButton( label, eventId );
    }

    /**
     * Left and right buttons sit at width/2 - 65 and width/2 + 5, so with width 220 they land at x
     * = 45 and x = 115, on either side of the centre.
     */
    public Button2 addLeftButton( final String label, final int eventId ) {
        return this.createButton( this.width / 2 - 65, this.height - 29, label, this, eventId, -8 );
    }
    
    public Button2 addRightButton( final String label, final int eventId ) {
        return this.createButton( this.width / 2 + 5, this.height - 29, label, this, eventId, -8 );
    }
    
    public int getContentWidth() {
        return this.width - 8;
    }
    
    /**
     * Sizes are stored as short, so values above 32767 wrap. The panel is centred on the screen: a
     * 220-wide panel on a 240-wide screen goes to x = 10.
     */
    public void setSize( final int width, final int height ) {
        this.width = ( short )width;
        this.height = ( short )height;
        this.setPosition( App.getInstance().screenWidth / 2 - width / 2, App.getInstance().screenHeight / 2 - height / 2 );
        // Width is already updated here, so the close button is built at the new top-right corner
        // on the first call and only moved on later ones.
        if ( this.closeButton == null ) {
            this.closeButton = this.createCloseButton();
        }
        else {
            this.closeButton.setPosition( this.width - 14, -7 );
        }
    }
    
    public void sendEvent( final int n, final Object o ) {
    }
    
    public void dispatchEvent( final int n, final Object o, final Widget widget ) {
        // Events from widgets that are not Sprites are ignored.
        if ( !( widget instanceof Sprite ) ) {
            return;
        }
        final Sprite sprite = ( Sprite )widget;
        switch ( n ) {
            // -7 is the id the close button sends, so pressing it closes the panel.
            case -7: {
                this.refresh();
                break;
            }
            case -10: {
                NinjaGame.getInstance().exitApp();
                break;
            }
            case -11: {
                this.cycleFocus();
                break;
            }
            // These ids are passed to the owning screen unchanged.
            case -8:
            case -6:
            case -5:
            case -4:
            case -3:
            case -1: {
                this.screen.dispatch( n, o, widget );
                break;
            }
            case -9: {
                // already on the login screen: just close this widget
                if ( App.getInstance().getSession() instanceof LoginScreen ) {
                    this.refresh();
                    break;
                }
                // Otherwise a new login scene, given a delay of 1000, replaces the current one.
                final SpriteScene spriteScene = LoginScreen.create();
                spriteScene.setDelay( 1000 );
                App.getInstance().setScene( spriteScene );
                break;
            }
            default: {
                // With no data the id becomes the type of a touch waypoint for the sprite's owner;
                // with data it goes to the owner as a menu action.
                if ( o == null ) {
                    sprite.owner.onTouchEvent( new Waypoint( n, 0, 0, 0, 0, null, widget ), 0, 0 );
                    break;
                }
                sprite.owner.onMenuAction( n, o, widget );
                break;
            }
        }
    }
    
    /** A panel's own handler for the events with data that dispatchEvent hands on; none by default. */
    public void onMessage( final int n, final Object o, final Widget widget ) {
    }

    public void hideCloseButton() {
        this.removeButton( this.closeButton );
    }
    
    public Vector buildItems() {
        // The drag scroller is made on first use, full width and 28 high, and reused after that.
        if ( this.shape == null ) {
            ( this.shape = new SpriteDragScroller( ( byte )0, 0, 0, this.width, 28, 1, 1 ) ).setTarget( this );
        }
        final Vector vector = new Vector();
        // Each call returns new hit regions of type -9999 bound to the scroller: one at the top
        // and, for double-row panels, one starting at height - 32.
        vector.addElement( new Waypoint( -9999, 0, 0, this.shape.width, this.shape.height, this.shape, this ) );
        if ( this.doubleRow ) {
            vector.addElement( new Waypoint( -9999, 0, this.height - 62 + 30, this.shape.width, this.height, this.shape, this ) );
        }
        return vector;
    }
    
    /**
     * For one bar this is height - 33 (the 29 of getBarHeight plus the 4 of getRowOffset); for two
     * it is height - 64. A 200-high panel gives 167 or 136.
     */
    public int getListHeight() {
        if ( !this.doubleRow ) {
            return this.height - 29 - 4;
        }
        return this.height - 32 * 2;
    }
    
    /** Other names callers use for refresh and getListHeight. */
    public void prepare() {
        this.dismissPending();
    }

    public Button2 addCenterButton( final String label, final int eventId ) {
        return this.addTopButton( label, eventId );
    }

    public int centerY() {
        return this.getListHeight();
    }

    public void close() {
        this.refresh();
    }

    public void closeScreen() {
        this.refresh();
    }

    public int contentHeight() {
        return this.getListHeight();
    }

    public int getContentTop() {
        return this.getListHeight();
    }

    public int getTopY() {
        return this.getListHeight();
    }

    public int listTop() {
        return this.getListHeight();
    }

    public int getRowOffset() {
        return 4;
    }
    
    public int getBarHeight() {
        return 29;
    }
    
    public void handleEvent( final Waypoint waypoint, final int n, final int n2 ) {
    }
    
    /**
     * prepare and layout run before the mode is popped, while the panel is still on the screen.
     */
    public void refresh() {
        this.prepare();
        this.layout();
        this.screen.popState( this.mode );
        // The app's busy flag is cleared only when the session's current entry has mode 0 after
        // the pop.
        if ( App.getInstance().getSession().getCurrent().mode == 0 ) {
            App.getInstance().busy = false;
        }
    }
    
    public void onFocusLost() {
    }
    
    public void layout() {
    }
    
    /**
     * Panels default to mode 3, the value refresh passes to popState; PanelBase sets its own.
     */
    public BaseWidget() {
        this.doubleRow = false;
        this.mode = 3;
    }
    
    public Button2 createCloseButton() {
        // The empty label and the id -7 make this the button that dispatchEvent turns into
        // refresh.
        return this.createButton( this.width - 14, -7, "", this, -7, 6 );
    }
}
