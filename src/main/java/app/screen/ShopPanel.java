/*
 * Adds an equipment page, shown when the active mode is 1, to the screen inherited from
 * TradeScreen2. A tab bar selects either the worn or the hidden item array, and the selected tab's
 * row of buttonGrid supplies five slot groups. buildItems registers those groups with ids 1010 to
 * 1014, handleEvent turns a press in each group into an index into the selected array and opens a
 * popup for that item, and paintSlots draws the same indices in the same places. The layout is:
 * left column even indices 0 to 8, right column odd 1 to 9, bottom row 10 to 13, then two single
 * cells for 14 and 15. selectSlots gives an incoming item the slot group of the array chosen by
 * mode and tab.
 */
package app.screen;

import app.battle.GridScroller;
import app.battle.LocalPlayer;
import app.battle.Util;
import app.battle.ScrollBar;
import app.battle.ScrollList;
import app.battle.Skill;
import app.battle.StringTable;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.net.GameCore;
import app.ui.component.Stage;
import app.ui.component.UiFactory;

import java.util.Vector;

public class ShopPanel extends TradeScreen2 
{
   /**
    * Size of one slot cell in pixels, used for every offset, e.g. the bottom row sits at y =
    * 32*4+40 = 168.
    */
   private int cellSize = 32;	
   /**
    * Indexed [tab][group]: group 0 is the left column, 1 the right column, 2 the bottom row of
    * four, 3 and 4 single cells.
    */
   private GridScroller[][] buttonGrid;
   private ScrollList tabBar;

   // Picks the item array for the current mode and tab and sets the location of s to match.
   public Skill[] selectSlots(Skill s) 
   {
      // Default to inventory
      Skill[] slots = LocalPlayer.getInstance().inventory;
      
      // Mode 1 is the equipment page, where the source array depends on the selected tab.
      if(getActiveMode() == 1) 
      {
         // Use the tab index to choose which slot array we pull from
         int location;
         if(tabBar.getSelected() == 0) 
         {
            // Source is the worn items array
            slots = LocalPlayer.getInstance().wornItems;
            location = 2;
         } 
         else 
         {
            // Source is the hidden items array
            slots = LocalPlayer.getInstance().hiddenItems;
            location = 3;
         }

         // Set the location on the item; every item in the chosen array
         // takes its own index in that array as its slot index
         s.slotGroup = location;
 
         // After this loop each non-null entry's slotIndex equals its position, e.g.
         // hiddenItems[5] gets slotIndex 5; s itself only gets a slotIndex here if it is one of
         // those entries.
         for(int i = 0; i < slots.length; i++)
         {
            if(slots[i] != null)
            {
               // Every non-null entry of the chosen array gets its slot index set to its own
               // position in that array.
               slots[i].slotIndex = i;
            }
         }
      } 
      else if(getActiveMode() == getDefaultMode()) 
      {
         // Default mode targets inventory
         s.slotGroup = 0;
      }

      // In a mode that is neither 1 nor the default mode, s is left unchanged and the inventory
      // array is returned.
      return slots;
   }

   /** The item array an item put into this screen is taken from (ItemMenu's name for selectSlots). */
   public Skill[] slotsFor(Skill s)
   {
      // Has the same side effects on s and the chosen array as selectSlots.
      return selectSlots(s);
   }

   /** The tab shown on the equipment page (0 worn items, 1 hidden items). */
   public int getTab()
   {
      // Returns the raw tab selection, the same value that picks the buttonGrid row and item
      // array.
      return tabBar.getSelected();
   }
   
	public ShopPanel(Stage parent, String[] labels)
	{
	   super(parent,labels);
	   StringTable table = new StringTable(500);
	   table.strings = UiStrings.characterSubTabs;
	   // The selected index of this list picks both the buttonGrid row and the item array used by
	   // paint and handleEvent.
	   tabBar = new ScrollList(table, width, 1,26, 87, getListHeight()+6,33, this);
	   buttonGrid = new GridScroller[UiStrings.characterInfoTabs.length][];
	   
	   buttonGrid[0] = new GridScroller[5];
	   // Both columns are five cells tall and start at y 40; the right column is 160 pixels to the
	   // right, the width of five 32-pixel cells.
	   buttonGrid[0][0] = new GridScroller((byte) 1,tabBar.getRight()+8,40,cellSize,cellSize*5,cellSize,5,1);
	   buttonGrid[0][1] = new GridScroller((byte) 1,tabBar.getRight()+8+160,40,cellSize,cellSize*5,cellSize,5,1);
	   // The bottom row starts one cell in and spans four cells; the two single cells sit one row
	   // above it, at y 136, with x offsets of 32 and 128.
	   buttonGrid[0][2] = new GridScroller((byte) 1,tabBar.getRight()+8+cellSize,cellSize*4+40,cellSize*4,cellSize,cellSize,1,4);
	   buttonGrid[0][3] = new GridScroller((byte) 1,tabBar.getRight()+8+cellSize,cellSize*3+40,cellSize,cellSize,cellSize,1,1);
	   buttonGrid[0][4] = new GridScroller((byte) 1,tabBar.getRight()+8+cellSize*4,cellSize*3+40,cellSize,cellSize,cellSize,1,1);
	   
	   // Tab 1 repeats the layout with separate objects, so each tab keeps its own hover state.
	   buttonGrid[1] = new GridScroller[5];
	   buttonGrid[1][0] = new GridScroller((byte) 1,tabBar.getRight()+8,40,cellSize,cellSize*5,cellSize,5,1);
	   buttonGrid[1][1] = new GridScroller((byte) 1,tabBar.getRight()+8+160,40,cellSize,cellSize*5,cellSize,5,1);
	   buttonGrid[1][2] = new GridScroller((byte) 1,tabBar.getRight()+8+cellSize,cellSize*4+40,cellSize*4,cellSize,cellSize,1,4);
	   buttonGrid[1][3] = new GridScroller((byte) 1,tabBar.getRight()+8+cellSize,cellSize*3+40,cellSize,cellSize,cellSize,1,1);
	   buttonGrid[1][4] = new GridScroller((byte) 1,tabBar.getRight()+8+cellSize*4,cellSize*3+40,cellSize,cellSize,cellSize,1,1);
	}
	
	 // Clears the highlight on every slot button of every tab,
    // then marks index i on the pressed one.
    private void resetSelections(ScrollBar pressed, int i) {
        // Rows the constructor does not assign are null and are skipped.
        for(int j = 0; j < buttonGrid.length; j++) {
            if(buttonGrid[j] == null) continue;
            for(int k = 0; k < buttonGrid[j].length; k++) {
                if(buttonGrid[j][k] != null)
                    buttonGrid[j][k].hoverIndex = -1;
            }
        }
        // Set after the clearing loop, so the pressed group keeps its highlight even though it was
        // cleared above.
        pressed.hoverIndex = i;
    }

    @Override
    public void paint(CanvasPainter g)
    {
    	try
	    {
    	// The base screen is painted first and the equipment page is drawn over it.
    	super.paint(g);
	
	    if(getActiveMode() == 1)
	    {
        	tabBar.paint(g,61);
        	tabBar.draw(g,left,top);
	        // Selections other than 0 and 1 draw no slots.
	        switch(tabBar.getSelected())
          {
             case 0:   
             paintSlots(g,LocalPlayer.getInstance().wornItems);
             break;
             case
             1: paintSlots(g,LocalPlayer.getInstance().hiddenItems);
             break;
          }
  	    }
  	  }catch(Exception e){Util.logError();}
	}
	
	public void paintSlots(CanvasPainter g,Skill[] items)
   {
   	try{
      Skill item = null;
   	// Cell i of the left column shows items[2*i], e.g. cell 3 shows items[6].
   	for(int i = 0; i < buttonGrid[tabBar.getSelected()][0].cellCount ; i++)
   	{
   		switch(i)
   		{
   		  case 0:
   		  item = items[0];
   		  break;
   		  case 1:
   		  item = items[2];
   		  break;
   		  case 2:
   		  item = items[4];
   		  break;
   		  case 3:
   		  item = items[6];
   		  break;
   		  case 4:
   		  item = items[8];
   		  break;
   		}
   			UiFactory.drawSlotNamed(g,buttonGrid[tabBar.getSelected()][0].left,buttonGrid[tabBar.getSelected()][0].top+buttonGrid[tabBar.getSelected()][0].cellSize*i,item,i == buttonGrid[tabBar.getSelected()][0].hoverIndex,UiStrings.equipmentSlots[i]);
   	}
   	
   	// Cell i of the right column shows items[2*i+1], e.g. cell 3 shows items[7].
   	for(int i = 0; i < buttonGrid[tabBar.getSelected()][1].cellCount ; i++)
   	{
   		switch(i)
   		{
   		  case 0:
   		  item = items[1];
   		  break;
   		  case 1:
   		  item = items[3];
   		  break;
   		  case 2:
   		  item = items[5];
   		  break;
   		  case 3:
   		  item = items[7];
   		  break;
   		  case 4:
   		  item = items[9];
   		  break;
   		}
   			UiFactory.drawSlotNamed(g,buttonGrid[tabBar.getSelected()][1].left,buttonGrid[tabBar.getSelected()][1].top+buttonGrid[tabBar.getSelected()][1].cellSize*i,item,i == buttonGrid[tabBar.getSelected()][1].hoverIndex,UiStrings.weaponSlots[i]);
   	}
   	
   	// The loop bound is initialOffset rather than cellCount; the four cells show items[10] to
   	// items[13], drawn left to right at cellSize steps.
   	for(int i = 0; i < buttonGrid[tabBar.getSelected()][2].initialOffset; i++)
      {
      	switch(i)
      	{
      		case 0:
         item = items[10];
         break;
         case 1:
         item = items[11];
         break;
         case 2:
         item = items[12];
         break;
         case 3:
         item = items[13];
         break;
      	}
         UiFactory.drawSlotNamed(g,buttonGrid[tabBar.getSelected()][2].left+cellSize*i,buttonGrid[tabBar.getSelected()][2].top,item,i == buttonGrid[tabBar.getSelected()][2].hoverIndex,UiStrings.specialItemSlots[i]);
      }

       // Single-cell groups are highlighted when their hoverIndex is 0, the only index they have.
       UiFactory.drawSlotNamed(g,buttonGrid[tabBar.getSelected()][3].left,buttonGrid[tabBar.getSelected()][3].top,items[14],buttonGrid[tabBar.getSelected()][3].hoverIndex == 0,UiStrings.disguiseTabs[0]);
       UiFactory.drawSlotNamed(g,buttonGrid[tabBar.getSelected()][4].left,buttonGrid[tabBar.getSelected()][4].top,items[15],buttonGrid[tabBar.getSelected()][4].hoverIndex == 0,UiStrings.disguiseTabs[1]);

	    // The character preview is built from the same array; pageCount / 8 % 2 gives 0 for pages
	    // 0 to 7 and 1 for pages 8 to 15, so the frame flips every eight pages.
	    LocalPlayer.getInstance().drawSortedEntries(g,190,120,LocalPlayer.getInstance().buildActionList(items),GameCore.getInstance().pageCount / 8 % 2,LocalPlayer.getInstance().frameIndex,false);
			LocalPlayer.getInstance().drawNameLabel(g,190,68,2);
		
	  }catch(Exception e){Util.logError();}
   }
   
   @Override
   public void handleEvent(Waypoint o, int x, int y)
   {
   	try{
   	  Skill[] items;
   	// The base screen handles the event first; the cases below apply only on the equipment page.
   	super.handleEvent(o,x,y);
   	if(getActiveMode() == 1)
   	{
     // Chosen the same way as in paint, so an event's index reaches the item drawn in the pressed
     // cell.
     items = LocalPlayer.getInstance().wornItems;
     if(tabBar.getSelected() == 1) {
       items = LocalPlayer.getInstance().hiddenItems;
          }
      switch(o.type)
      {
      	
      	// Type 500 comes from the tab area; a negative hoverIndex means no tab was hit and the
      	// selection stays.
      	case 500:
      		ScrollBar menu = o.parent;
         if(menu.hoverIndex >= 0)
            tabBar.select(menu.hoverIndex);
            break;
      	// 1010 is group 0, the left column, so hoverIndex i maps to items[2*i] as in paintSlots.
      	case 1010:
      		resetSelections(o.parent,o.parent.hoverIndex);
            switch(o.parent.hoverIndex)
            {
               case 0:
                  popup = UiFactory.addIconAtCell(o,this,items[0]);
                  break;
               case 1:
                  popup = UiFactory.addIconAtCell(o,this,items[2]);
                  break;
               case 2:
                  popup = UiFactory.addIconAtCell(o,this,items[4]);
                  break;
               case 3:
                  popup = UiFactory.addIconAtCell(o,this,items[6]);
                  break;
               case 4:
                  popup = UiFactory.addIconAtCell(o,this,items[8]);
                  break;
            }
       break;
       // 1011 is the right column: hoverIndex i maps to items[2*i+1].
       case 1011:
        resetSelections(o.parent,o.parent.hoverIndex);
            switch(o.parent.hoverIndex)
            {
               case 0:
                  popup = UiFactory.addIconAtCell(o,this,items[1]);
                  break;
               case 1:
                  popup = UiFactory.addIconAtCell(o,this,items[3]);
                  break;
               case 2:
                  popup = UiFactory.addIconAtCell(o,this,items[5]);
                  break;
               case 3:
                  popup = UiFactory.addIconAtCell(o,this,items[7]);
                  break;
               case 4:
                  popup = UiFactory.addIconAtCell(o,this,items[9]);
                  break;
            }
       break;
       
       // 1012 is the bottom row, hoverIndex 0 to 3 mapping to items[10] to items[13].
       case 1012:
       resetSelections(o.parent,o.parent.hoverIndex);
            switch(o.parent.hoverIndex)
            {
               case 0:
                  popup = UiFactory.addIconAtCell(o,this,items[10]);
                  break;
               case 1:
                  popup = UiFactory.addIconAtCell(o,this,items[11]);
                  break;
               case 2:
                  popup = UiFactory.addIconAtCell(o,this,items[12]);
                  break;
               case 3:
                  popup = UiFactory.addIconAtCell(o,this,items[13]);
                  break;
            }
       break;
       
       // 1013 and 1014 are the single cells, so no index switch is needed.
       case 1013:
       resetSelections(o.parent,o.parent.hoverIndex);
                  popup = UiFactory.addIconAtCell(o,this,items[14]);
       break;
       case 1014:
       resetSelections(o.parent,o.parent.hoverIndex);
                  popup = UiFactory.addIconAtCell(o,this,items[15]);
       break;
      	
      }
   	}
   }catch(Exception e){Util.logError();}
   }

    // Adds the tab bar and the slot buttons of the selected tab
    // to the base item list.
    @Override
    public Vector buildItems()
	{
		Vector vector = super.buildItems();
		// Only in mode 1
		if (getActiveMode() == 1)
		{
			// The tab area is added before the slot buttons of the selected tab.
			vector.addElement(tabBar.getSelectedArea());
			int sel = tabBar.getSelected();
			if (sel == 0 || sel == 1)
			{
				GridScroller[] grid = buttonGrid[sel];
				// Groups 0 to 4 get ids 1010 to 1014, matching the cases in handleEvent; changing
				// this base or the group order breaks that mapping.
				for (int i = 0; i < grid.length; i++)
					vector.addElement(grid[i].createItem(1010 + i, this));
			}
		}
		return vector;
	}

	// Mode 1 uses mode 0 of the base panel.
	@Override
	public int getMode()
	{
		// Callers of getMode see base mode 0 while the equipment page is shown, while
		// getActiveMode still returns 1.
		if (getActiveMode() == 1) return 0;
		return super.getMode();
	}

	}
