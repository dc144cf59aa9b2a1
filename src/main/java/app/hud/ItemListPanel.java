/*
 * A drop-down list. Collapsed, it is a 20-pixel header that shows the selected string of listData.
 * A tap expands it into a ScrollBar-driven area that lists every string. The selection lives in
 * listData.count. Tapping a hovered row arms pendingFrames at 4, and onFocusGained counts it down
 * once per call; at zero it copies the scroller's hover index into the selection, collapses the
 * list and, if asked, sends an event to the owner. setData measures the rows, truncates any that
 * are too wide and rebuilds the scroller.
 */
package app.hud;

import app.battle.ScrollBar;
import app.battle.StringTable;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.input.ImageUtils;
import app.input.Sound;
import app.net.Cache;
import app.net.Slot;
import app.text.TextHelper;
import app.ui.component.WidgetGroup;

import java.util.Vector;

public class ItemListPanel extends app.ui.component.Sprite {
	
	/**
	 * Horizontal offset of the header arrow graphic.
	 */
	private short marginX = 12;
	
	public boolean expanded;
	public String[] rowTexts;
	public StringTable listData;
	private boolean notifyOnChange;
	public ScrollBar scroller;
	/**
	 * Holds the constructor's maxWidth argument and serves as the width cap: rows are truncated
	 * against it and clampedWidth never exceeds it.
	 */
	private int maxHeight;
	/**
	 * The widest row text plus 30, which setData raises to at least maxHeight.
	 */
	public int maxWidth;
	
	/**
	 * Number of rows passed as maxRows; handleEvent also uses it to decide when to recentre the
	 * scroller.
	 */
	public int viewportHeight;
	public int contentHeight;
	public int rowHeight = 20;
	/**
	 * Calls left before a tapped row is committed; while it is above 0, handleEvent ignores all
	 * input.
	 */
	public int pendingFrames;
	/**
	 * Layout 0 opens the list below the header at y 21, and layout 1 opens it upward at 21 -
	 * height.
	 */
	public int layoutMode;

	public ItemListPanel(int x, int y, int maxWidth, int maxRows, StringTable listData, WidgetGroup home, 
			int smallLayoutId, boolean notifyOnChange ) {
		super();
		
		left = (short)x;
		top = (short)y;
		this.owner = home;
		// Must be set before setData, which reads the cap for truncation and sizing.
		this.maxHeight = maxWidth;
		this.notifyOnChange = notifyOnChange;
		this.layoutMode = smallLayoutId;
		
		this.setData(listData, maxRows);
	}

	@Override
	public void handleEvent(Waypoint item, int x, int y) {
		if (this.focused || this.locked) {
			return;
		}
		if ( this.pendingFrames > 0 ) {
			return;
			
		}
		
		try {
			switch (item.type) {
				case -1000: {
					
					// Tap on the collapsed header: the panel grows to maxWidth by contentHeight,
					// and the scroller is created only the first time.
					this.expanded = true;
				    this.width = (short)this.maxWidth;
				    this.height = (short)this.contentHeight;
				    if ( this.scroller == null ) {
				    	if ( this.layoutMode == 0 ) {
					    	this.scroller = new ScrollBar((byte) 1, 0, 21, (int)this.width, (int)(this.height - this.rowHeight - 1), this.rowHeight, this.listData.strings.length );
					    } else if ( this.layoutMode == 1 ) {
					    	this.scroller = new ScrollBar((byte) 1, 0, 21 - this.height, (int)this.width, (int)( this.height - this.rowHeight - 1 ), this.rowHeight, this.listData.strings.length );
					    }
				    }
				    // The scroller is recentred on the selection when its index is out of range or
				    // too far from it. Example: viewportHeight 5 and count 10 keep the index only
				    // within 10 ± (5/2 + 1), that is 7 to 13.
				    if ( this.scroller.index < 0 || this.scroller.index >= this.listData.strings.length || this.scroller.index > (this.viewportHeight / 2 + 1 + this.listData.count ) || this.scroller.index < (this.listData.count-( this.viewportHeight / 2 + 1)) ) {
				    	this.scroller.setIndexSafe( this.listData.count);
				    }
				    this.scroller.hoverIndex = this.listData.count;
				    break;
				}
				case -1001: {
					this.collapse();
					return;
				} case -1002: {
					// A tap in the list area is armed only if a row is hovered; the commit happens
					// later, in onFocusGained.
					if (item.parent.hoverIndex >= 0) {
						this.pendingFrames = 4;
					}
					break;
				}
				default: {
					return;
				}
			}
			// Only types -1000 and -1002 reach the click sound; the other cases return before it.
			Sound.getInstance().playClick();
		} catch (Exception exception ) {
		}
	    
	}

	/**
	 * Stores the row count, derives contentHeight from it and rowHeight, builds rowTexts and
	 * collapses the list. If a scroller exists, it is rebuilt with the same hover row kept as the
	 * selection.
	 */
	public void setData(StringTable listData, int maxHeight) {
		
		this.viewportHeight = maxHeight;
		this.contentHeight = TextHelper.multiplyAddSum( maxHeight, this.rowHeight,  this.rowHeight, 1 );
		this.listData = listData;
		this.rowTexts = new String[listData.strings.length];
		for ( int i = 0; i < listData.strings.length; ++i ) {
			// The value from Slot.lineCount is used as the row's width: plus 30, it can raise
			// maxWidth.
			int w = Slot.lineCount(Slot.slotB,listData.strings[i]);
			if ( w + 30 > this.maxWidth ) {
				this.maxWidth = w + 30;
			}
			int linesLeft = this.maxHeight - 30;
			// A row wider than the cap minus 30 is cut to its first wrapped line plus "...".
			// Example: with cap 150, a row measuring 140 exceeds 120 and is shortened.
			if (w > linesLeft) {
				rowTexts[i] = Slot.getLines(Slot.slotB, listData.strings[i], this.maxHeight - 30).firstElement().toString() + "...";
			} else {
				rowTexts[i] = listData.strings[i];
			}
			
		}
        // After this step maxWidth is never below the cap, so clampedWidth returns maxHeight.
        if ( this.maxWidth < this.maxHeight ) {
			this.maxWidth = this.maxHeight;
		}
		this.collapse();
		if ( this.scroller != null ) {
			// The hover index is read before the scroller is replaced so the highlighted row
			// survives a reload.
			int hoverIdx = this.scroller.hoverIndex;
		    this.width = (short)this.maxWidth;
		    this.height = (short)this.contentHeight;
		    
		    if ( this.layoutMode == 0 ) {
		    	this.scroller = new ScrollBar((byte) 1, 0, 21, (int)this.width, (int)(this.height - this.rowHeight - 1), this.rowHeight, listData.strings.length );
		    } else if ( this.layoutMode == 1 ) {
		    	this.scroller = new ScrollBar((byte) 1, 0, 21 - this.height, (int)this.width, (int)( this.height - this.rowHeight - 1 ), this.rowHeight, listData.strings.length );
		    }
		    listData.count = hoverIdx;
		    this.scroller.setIndexSafe(listData.count);
		    this.scroller.hoverIndex = listData.count;
		    
		}
	}

	@Override
	public void paint(CanvasPainter g) {
		// A locked panel draws nothing at all.
		if (this.locked) {
			return;
		}
	
		short margin = this.marginX;
		Cache.drawCachedSized(g, 14, 67, 0, 0, this.clampedWidth() - 18, 20);
		if ( this.isRepeatReady(0) ) {
			g.setBatchTint(30);
		}
		
		if ( this.layoutMode == 0 ) {
			Cache.drawCached(g, margin, 0, this.clampedWidth(), 2,24);
		} else if ( this.layoutMode == 1 ) {
			Cache.drawCached(g, margin, 180, this.clampedWidth(), 2,24);
		}
		g.resetBatch();
		// The header text is drawn only for a selection inside the array, so -1 or a stale index
		// leaves the header blank.
		if (listData.count >= 0 && listData.count < listData.strings.length) {

		     if (this.focused) {
		        Slot.drawText(Slot.slotB, g, this.rowTexts[this.listData.count], 5, 9, 0, -3089954, 0);
		     } else {
		        Slot.drawText(Slot.slotB, g, this.rowTexts[this.listData.count], 5, 9, 0, 0xFFFFFFFF, 0xFF000000);
		     }
		} 
		if ( this.expanded ) {
			ImageUtils.drawScaledUnit(g, 
					-16, 
					0, 
					this.scroller.left, 
					this.scroller.top, 
					this.scroller.width,
					this.scroller.height);
			this.drawScrollArea( g, this.scroller);
			// Only rows the scroller reports as visible are drawn. Row i sits at i * cellSize,
			// with its text vertically centred in the cell.
			for (int i = 0; i < listData.strings.length; ++i) {
				if ( this.scroller.isVisibleIndex( i ) ) {
					if ( i == this.scroller.hoverIndex ) {
						 ImageUtils.drawScaledUnit(g, 
								 -7, 
								 0, 
								 0, 
								 i * this.scroller.cellSize, 
								 this.scroller.width,
								 this.scroller.cellSize);
					}
					// The anchor row's text is drawn one pixel right and one pixel lower than the
					// others.
					if ( i == this.scroller.anchorIndex ) {
						Slot.drawText(Slot.slotB, g, listData.strings[i], 6, i * this.scroller.cellSize + this.scroller.cellSize / 2 + 1, 0, -1, -11184811);
					} else {
						Slot.drawText(Slot.slotB, g, listData.strings[i], 5, i * this.scroller.cellSize + this.scroller.cellSize / 2, 0, -1, -11184811);
			        }
				}
			}
			// Only layout 0 draws the scroll indicator.
			if ( this.layoutMode == 0 ) {
				this.scroller.paintAt( g, -15, this.scroller.pos - 30 );
			}
			this.drawBorder(g);
		}
	}

	public void setSelected(int row) {
		this.listData.count = row;
	}

	/** Other name callers use for setSelected. */
	public void setSelectedIndex(int row) {
		setSelected(row);
	}

	@Override
	public Vector buildItems() {
		// There are no hit zones while focused or locked. Collapsed, there is one header zone
		// (-1000). Expanded, there is a header zone (-1001) and a list zone (-1002) whose parent
		// is the scroller, read back in handleEvent as item.parent.
		if (this.focused || this.locked) {
			return null;
		}
		Vector v = new Vector();
		Waypoint item;
		if (!this.expanded) {
			item = new Waypoint(-1000, 0, 0, this.clampedWidth(), 20, null, this);
		} else {
			v.addElement(new Waypoint(-1001, 0, 0, this.clampedWidth(), 20, null, this));
		    item = new Waypoint(-1002, this.scroller.left, this.scroller.top, this.scroller.left + this.scroller.width, this.scroller.top + this.scroller.height, this.scroller, this);
		}
		v.addElement(item);
		return v;
	}

	@Override
	public void onFocusGained() {
		if (focused) {
			return;
		}
		// Runs once per call: animates the scroller while expanded and counts down a pending tap.
		if ( expanded ) {
			scroller.animate();
		}
		// The countdown is decremented only while it is above 0. Example: a tap sets it to 4, and
		// the fourth call after that commits the hover row and collapses the list.
		if (pendingFrames > 0 && --pendingFrames == 0 && scroller.hoverIndex >= 0) {
			listData.count =scroller.hoverIndex;
			collapse();
			if ( notifyOnChange ) {
				// The owner receives listData.key as the event type and listData as the value.
				owner.sendEvent(this.listData.key, this.listData,this);
			}
		}
	}

	
	public void collapse() {
		this.expanded = false;
		setSize(clampedWidth(), 20);
	}

	/**
	 * Returns the smaller of the content width and the cap.
	 */
	public int clampedWidth() {
		return this.maxWidth > this.maxHeight ? this.maxHeight : this.maxWidth;
	}

}
