/*
 * Helpers that pair an array of buttons with a same-indexed array of ScrollBar markers. The
 * markers are built from the buttons' bounds. null button slots are skipped everywhere and leave
 * null markers.
 */
package app.ui.component;

import app.hud.Button2;
import app.bitmap.CanvasPainter;
import app.battle.ScrollBar;

public abstract class SelectionGroup extends Sprite
{
    public void drawAll( final CanvasPainter cp, final Button2[] array,final int p,final int q ) {
        for ( int i = 0; i < array.length; ++i ) {
            if ( array[i] != null ) {
                // drawAt runs before the translation, once for each button drawn, so every button
                // is drawn relative to (p, q).
                this.drawAt( cp, p, q );
                cp.translate( array[i].left, array[i].top );
                array[i].draw( cp );
            }
        }
    }
    
    public void updateStates( final Button2[] array, final ScrollBar[] array2 ) {
        // The loop runs over the marker array, so the button array must be at least as long.
        for ( int i = 0; i < array2.length; ++i ) {
            if ( array[i] != null ) {
                array2[i].animate();
                // A marker holding an anchor shows its button pressed; every other button is shown
                // released on each call.
                if ( array2[i].anchorIndex != -1 ) {
                    array[i].highlighted = true;
                }
                else {
                    array[i].highlighted = false;
                }
            }
        }
    }
    
    public ScrollBar[] createMarkers( final Button2[] array ) {
        final ScrollBar[] array2 = new ScrollBar[array.length];
        for ( int i = 0; i < array2.length; ++i ) {
            if ( array[i] != null ) {
                // Each marker has its button's bounds and a single cell as tall as the button.
                array2[i] = new ScrollBar( ( byte )1, array[i].left, array[i].top, array[i].width, array[i].height, array[i].height, 1 );
            }
        }
        return array2;
    }
}
