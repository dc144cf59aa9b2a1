package app.screen;

import app.battle.GridScroller;
import app.battle.LocalPlayer;
import app.battle.Util;
import app.battle.ScrollBar;
import app.battle.Skill;
import app.battle.Tower;
import app.battle.UiStrings;
import app.battle.Waypoint;
import app.bitmap.CanvasPainter;
import app.hud.Button2;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.ui.component.Stage;
import app.ui.component.UiFactory;

import java.util.Vector;

public class BankPanel2 extends ShopPanel 
{
   private int sellValue;
   public int mode6;
   
   // Handles panel input. In mode 0 the slot buttons show their item,
   // event 2001 sends the transfer and event 0 asks for confirmation first.
   @Override
   public void handleEvent(Waypoint o, int x, int y) 
   {
	  	// In the default mode an event of type 0 puts the item in equipSlots[0]
	  	// back into its own item array.
	  	if(getActiveMode() == getDefaultMode() && o.type == 0
	  	&& equipSlots[0] != null) 
	  	{
	  		LocalPlayer.getInstance().getItemArray(equipSlots[0].slotGroup)
	  				[equipSlots[0].slotIndex] = equipSlots[0];
	  		equipSlots[0] = null;
	  	}

	    super.handleEvent(o,x,y);
	    if(getActiveMode() == 0) 
	    {
	      switch(o.type) 
	      {
	        case 1001:
	        mode6 = 1;
	         // mode6 is set to 1 only while the equipment slot is pressed. The other buttons set
	         // it back to 0.
	         selectSlot(o.parent,o.parent.hoverIndex);
	         super.popup = UiFactory.addIconAtCell(o,this,equipSlots[0]);
	        
	        // If the equipment slot is empty, the base selection switches to item 2, a transfer
	        // that is still pending is dropped, and the player is shown a message.
	        if(equipSlots[0] == null) 
	         {
	          super.selectItem(2);
	          if(pending) 
	          {
		          pending = false;
		          bagSlots[1] = null;
	         }
	         GameCore.getInstance().getSession().showMessage(UiStrings.selectEnhanceDismantleMessage,-1);  
	        }
	         break;
	      	case 1002:
	      	mode6 = 0;
	         selectSlot(o.parent,o.parent.hoverIndex);
	            super.popup = UiFactory.addIconAtCell(o,this,equipSlots[1]);
	      	break;
	      	case 1003: 
	        mode6 = 0;
	             selectSlot(o.parent,o.parent.hoverIndex);
	              super.popup = UiFactory.addIconAtCell(o,this,bagSlots[o.parent.hoverIndex]);
	       break;
	      	case 2001:
	      	requestTransfer(false);
	      	break;
	        case 0:
	        // Event 0, the dismantle button, asks for confirmation. The confirm dialog sends event
	        // 2001 back, and that event sends the request.
	        requestTransfer(true);
	         break;
	       }
	     }
   }
   
   @Override
   public void onFocusGained() {
		   super.onFocusGained();
		   if(getActiveMode() == 0) {
			   // While a transfer is pending, the earlier preview in bagSlots is kept and not
			   // rebuilt.
			   if(!pending) {
				for(int i = 0; i < bagSlots.length; i++)
				   bagSlots[i] = null;

			   // if there is an item in the first equip slot, split its value into parts
			   if(equipSlots[0] != null) {
				   equipSlots[1] = equipSlots[0].clone();
				   equipSlots[1].setLevel(0);
				   
				   long point = 0;
				   int gold = 0;
				   
				   if(equipSlots[0].isTypeOne()) {
					   // The costs for every level from the item's enhancement level down to 1 are added up.
					   // Index 0 is never included. A level of 0 gives zero gold and zero points.
					   for(int p = equipSlots[0].level; p > 0; p--) {
						   gold += GameCore.getInstance().countTable[p];
						   point += GameCore.getInstance().timeTableB[p];
					   }
				   }
				   else if(equipSlots[0].isEvenType()) {
					   for(int p = equipSlots[0].level; p > 0; p--) {
						   gold += GameCore.getInstance().rangeTable[p];
						   point += GameCore.getInstance().timeTableC[p];
					   }
				   }
				   else if(equipSlots[0].isTypeD()) {
					   for(int p = equipSlots[0].level; p > 0; p--) {
						   gold += GameCore.getInstance().sizeTable[p];
						   point += GameCore.getInstance().timeTableD[p];
					   }
				   }
				   
				   // get a third of the points
				   point /= 3;
	        
				   Vector vector = new Vector();
	        
				   // run through the item-points list and take the largest points which are
				   // not more than the points we have
				   for(int p = GameCore.getInstance().timeTableA.length - 1; p >= 0 && point > 0; p--) {
					   if(point < GameCore.getInstance().timeTableA[p])
						   continue;
					   point -= GameCore.getInstance().timeTableA[p];
	               
					   Skill item = new Skill();
					   item.slotIndex = p;
					   item.itemId = -1;
					   item.locked = true;
					   vector.add(item);
					   
					   // start again from the largest entry
					   p = GameCore.getInstance().timeTableA.length;
					   
					   // stop at 16 items
					   if(vector.size() >= 16)
						   break;
				   }
	        
				   // transfer the items to the bagSlot array
				   for(int p = 0; p < vector.size(); p++) {
					   if(p >= bagSlots.length)
						   break;
					   bagSlots[p] = (Skill)vector.elementAt(p);
				   }
	        
				   // the sell value is a third of the gold
				   sellValue = (int)(gold / 3);
			   }
			   else
				   equipSlots[1] = null;
			   }
			   
			   for(int i = 0; i < buttons.length; i++)
			   {
			      buttons[i].animate();
			   }
		   }
		   else {
			   // collect the inventory items that pass isUpgradedBasic
			   items2 = new Skill[LocalPlayer.getInstance().inventory.length];
			   
			   int index = 0;
			   for(int i = 0; i < LocalPlayer.getInstance().inventory.length; i++) {
				   // do not add an empty slot
				   if(LocalPlayer.getInstance().inventory[i] == null)
					   continue;
				   
				   if(!LocalPlayer.getInstance().inventory[i].isUpgradedBasic())
					   continue;
				   items2[index++] = LocalPlayer.getInstance().inventory[i];
			   }
		   }
		   
		   if(popup != null) {
			   popup.advance();
			   if(popup.isDead())
				   popup = null; 
		   }
   }
   // Draws the panel; in mode 0 also the equip slots, the value texts,
   // the bag grid and the popup if there is one.
   @Override
   public void paint(CanvasPainter g) 
   {
      if(getDefaultMode() <= 0) 
      {
         drawStandardPanel(g,left,top,width,height,UiStrings.inventoryShort,(byte)2,doubleRow);
      }
      else 
      {
         super.paint(g);
      }   
      if(getActiveMode() == 0) 
      {
       Slot.drawText(Slot.slotB,g,UiStrings.putEnhanceDismantleMessage,14,38,0,0xff5ab9b4,0xff000000);   
       UiFactory.drawSlotNamed(g,buttons[0].left,buttons[0].top,equipSlots[0],buttons[0].hoverIndex >= 0,UiStrings.equipmentLabel);
       UiFactory.drawSlotNamed(g,buttons[1].left,buttons[1].top,equipSlots[1],buttons[1].hoverIndex >= 0,UiStrings.viewLabel);
       
       // (pageCount / 3) % 3 steps through three icon frames and moves to the next one every 3
       // pages.
       Cache.drawIcon(g,95,0,210 - (GameCore.getInstance().pageCount / 3) % 3,54,20);
      
       if(equipSlots[0] != null) 
       {
       	// The value texts are shown only while an item is in the equipment slot, because sellValue
       	// is computed only in that case.
       	Slot.drawText(Slot.slotB,g,UiStrings.transferLabel+" "+Util.formatNumber(sellValue),149,137,0,0xffff8800,0xff000000);
       	Slot.drawText(Slot.slotB,g,UiStrings.dismantleNotes[0],149,153,0,0xff5ab9b4,0xff000000);
       	Slot.drawText(Slot.slotB,g,UiStrings.dismantleNotes[1],149,169,0,0xff5ab9b4,0xff000000);
       }
       
       drawGrid(g,buttons[2]);
       for(int y2 = 0; y2 < buttons[2].cellCount; y2++) 
       {
         for(int x2 = 0; x2 < buttons[2].initialOffset; x2++) 
         {
            // Cells are stored row by row with initialOffset columns, so 4x4 cell (x2=1, y2=2) is
            // bagSlots[9]. The highlight index uses cellCount in place of the column count, which
            // is the same only because the grid is square.
            UiFactory.drawSlotWithText(g,buttons[2].cellSize * x2,buttons[2].cellSize * y2,bagSlots[buttons[2].initialOffset * y2 + x2],buttons[2].cellCount * y2 + x2 == buttons[2].hoverIndex,"");
         }
       }
       drawDetails(g);
       
       if(popup != null)
          popup.draw(g,buttons[1].left + buttons[1].cellSize / 2,buttons[1].top + buttons[1].cellSize / 2);
       }
   }

    // Clears the highlight on every button, then marks index i on the pressed one.
    public void selectSlot(ScrollBar pressed, int i)
    {
        int j = 0;
        do
        {
            if(j >= buttons.length) break;
            buttons[j].hoverIndex = -1;
            j++;
        } while(true);
        pressed.hoverIndex = i;
    }
   
   	@Override
   	public void selectItem(int i) 
   	{
	  super.selectItem(i);
    	if(pending)
    	{
    		pending = false;
    		bagSlots[1] = null;
   	}
   }
   
   public void requestTransfer(boolean show) {
      try {
         // Only one request can be in flight. New requests are turned away while pending is true.
         if(pending) {
            GameCore.getInstance().getSession().showMessage(UiStrings.busyMessage,-1);
            return;
         }
      
         if(equipSlots[0] == null) {
            // inform the player
            GameCore.getInstance().getSession().showMessage(UiStrings.emptySlotMessage,0xffff0000);
            return;
         }
        
      	// ask for confirmation first
      	if(show) 
      	{
          // open the dialogue box
          GameCore.getInstance().getSession().openConfirm(UiStrings.confirmMessage,2001,this);
          return;
      	}
        
         // The message holds the item's array location as a byte and its slot as a short, so the
         // slot has to fit into 16 bits.
         Message message = new Message((byte) 105);
         message.writeByte(equipSlots[0].slotGroup);
         message.writeShort(equipSlots[0].slotIndex);
         message.sendIfConnected();
      } catch (Exception e) {Util.logError();}
   }
   
   @Override
   public void layout()
   {
   	     // Closing the panel puts the held item back into its own array so that it is not lost.
   	     if(equipSlots[0] != null)
    	    {  	  
   	    Skill[] port = LocalPlayer.getInstance().getItemArray(equipSlots[0].slotGroup);
   			port[equipSlots[0].slotIndex] = equipSlots[0];
   			equipSlots[0] = null;
   	    }
   }
   
   private GridScroller[] buttons = new GridScroller[3];
   
   	private Button2 closeButton4;
	
    public  Skill[] equipSlots = new Skill[2];
    public  Skill[] bagSlots = new Skill[16];
    
    public boolean pending;
    
    public Tower popup;
    
    @Override
    public Vector buildItems()
	{
		Vector vector = super.buildItems();
		if (getActiveMode() == 0)
		{
			for (int i = 0; i < buttons.length; i++)
				vector.addElement(buttons[i].createItem(1001 + i, this));
		}
		return vector;
	}
    
	public BankPanel2(Stage parent)
	{
	   super(parent, new String[]{UiStrings.forgeTabs[3], UiStrings.equipmentLabel});
	
		buttons[0] = new GridScroller((byte) 1, 162, 49, 30, 30, 30, 1, 1);
		buttons[1] = new GridScroller((byte) 1, 242, 49, 30, 30, 30, 1, 1);
		// A 4x4 grid of 32-pixel cells fills 128 pixels and gives the 16 cells that bagSlots has.
		buttons[2] = new GridScroller((byte) 1, 14, 49, 128, 128, 32, 4, 4);
		
		closeButton4 = addButton(width - 70, height - 33, UiStrings.dismantleLabel, this, 0, -8);
		addToList(closeButton4, 0);
	}
	
	@Override
	public void reloadItems() 
	{
      // collect the inventory items that pass isUpgradedBasic
	  items2 = new Skill[LocalPlayer.getInstance().inventory.length];
    
	  int index = 0;
	  for(int i = 0; i < LocalPlayer.getInstance().inventory.length; i++) 
	  {
    	// do not add an empty slot
		 if(LocalPlayer.getInstance().inventory[i] == null)
			continue;
	      
	    if(!LocalPlayer.getInstance().inventory[i].isUpgradedBasic())
		   continue;
		 items2[index++] = LocalPlayer.getInstance().inventory[i];
	    }
    }
	
}
