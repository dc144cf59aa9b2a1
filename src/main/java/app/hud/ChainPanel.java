/*
 * Groups sprites into a HUD panel that can animate open and closed, slide as one chain, and draw
 * extra overlays that depend on its type. Items are added at the front of a vector, so the first
 * sprite added stays last and acts as the handle: it is painted last, stays in the owner's
 * children when the panel collapses, and is the sprite the slide movers move. recalcBounds derives
 * the panel rectangle from the items, and update advances the size and slide movers each frame.
 * open and close set widthMode, update settles the finished transition through setExpanded, and
 * draw clips the content to the animated size from the corner or edge chosen by anchor.
 */
package app.hud;

import app.battle.Buff;
import app.battle.LocalPlayer;
import app.battle.Monster;
import app.battle.Npc;
import app.battle.StepMover;
import app.battle.TrigTable;
import app.battle.UiStrings;
import app.battle.Unit;
import app.battle.Util;
import app.bitmap.Bitmap2;
import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.input.ImageUtils;
import app.net.AssetCache;
import app.net.Cache;
import app.net.GameCore;
import app.net.Slot;
import app.screen.ScheduleScreen;
import app.text.TextHelper;
import app.ui.component.Sprite;
import app.ui.component.UiFactory;
import app.ui.component.WidgetGroup;
import game.NinjaGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Blending;

import java.math.BigDecimal;
import java.util.Vector;

public class ChainPanel extends UiFactory
{
	/**
	 * Slide mover built in beginSlide on the last item; update clears it together with widthOut
	 * once neither is pending.
	 */
	private StepMover widthIn;

	/**
	 * Member sprites, newest first; the element at the end is the handle returned by getLastItem.
	 */
	public Vector items;

	/**
	 * Group whose children vector gains or loses the items when the panel is expanded or
	 * collapsed.
	 */
	private WidgetGroup owner;

	/**
	 * Full width the open animation grows back to; recalcBounds and close store it.
	 */
	private short maxWidth;

	/**
	 * Pending transition: 1 while opening, 2 while closing, 0 once setExpanded has settled the
	 * state.
	 */
	private byte widthMode;

	private int savedX;

	private byte type;

	/**
	 * Chooses which edge or corner the clip stays fixed to while the size animates, read by the
	 * switch in draw.
	 */
	private byte anchor;

	private short maxHeight;

	/**
	 * Settled open state written by setExpanded; isSliding reports it whenever no transition is
	 * pending.
	 */
	private boolean sliding;

	private int savedY;

	private StepMover widthOut;

	/**
	 * Sprites drawn with cooldown overlays by type 5, matched by index to the dialog queue
	 * entries.
	 */
	public Vector waiting;

	public Vector pieces;

	/**
	 * Clip and translation saved by drawClipped so draw can restore them after the clipped
	 * content.
	 */
	private int savedLeft;

	private int savedTop;

	private int savedWidth;

	private int savedHeight;

	private int centerX;

	private int centerY;

	private int radius;

	private int startAngle;

	private int angleStep;

	/**
	 * Set by open and close, cleared by setExpanded; it lets draw keep painting while a transition
	 * runs.
	 */
	private boolean createdPanel;

    /**
     * Static, so the type 3 texture is built once and shared by every panel of that type.
     */
    public static Bitmap2 panelTexture;


	public ChainPanel(WidgetGroup parent, byte dir)
	{
		this.items = new Vector();
		this.sliding = true;
		this.createdPanel = false;
		// Modes 2 and 3 make these movers drive this panel's width and height.
		this.widthAnim = new StepMover(this, (byte)2, this.width);
		this.heightAnim = new StepMover(this, (byte)3, this.height);
		this.owner = parent;
		this.anchor = dir;
	}

	public ChainPanel(WidgetGroup parent, byte dir, int panelType)
	{
		this.items = new Vector();
		this.sliding = true;
		this.createdPanel = false;
		this.widthAnim = new StepMover(this, (byte)2, this.width);
		this.heightAnim = new StepMover(this, (byte)3, this.height);
		this.owner = parent;
		this.anchor = dir;
		this.type = (byte)panelType;
	}
	/**
	 * Never assigned anywhere in this class, so isLocked keeps the field's default.
	 */
	private boolean locked;

	public boolean isLocked()
	{
		return locked;
	}

	/**
	 * Set by beginSlide; when true, the end of a slide calls open.
	 */
	private boolean busy;

	private StepMover widthAnim;

	private StepMover heightAnim;

	/**
	 * Inserting at index 0 keeps the first-added sprite at the end of the vector as the handle.
	 */
	public void add(Sprite child)
	{
		child.image = this;
		this.items.insertElementAt(child, 0);
		this.recalcBounds();
	}

	/**
	 * Recomputes the bounding box in two passes: the first finds the smallest left and top, the
	 * second the largest right and bottom relative to them. With items at (10,20) sized 30x10 and
	 * at (5,40) sized 10x10, left 5, top 20, width 35, height 30. An empty vector leaves
	 * everything at 0.
	 */
	private void recalcBounds()
	{
		this.height = (this.width = 0);
		this.top = (this.left = 0);
		for(int i = 0; i < this.items.size(); ++i)
		{
			Sprite s = (Sprite)this.items.elementAt(i);
			if(i == 0)
			{
				this.left = s.left;
				this.top = s.top;
			}
            else
			{
				if(s.left < this.left)
				{
					this.left = s.left;
				}
				if(s.top < this.top)
				{
					this.top = s.top;
				}
			}
		}
		for(int i = 0; i < this.items.size(); ++i)
		{
			Sprite s = (Sprite)this.items.elementAt(i);
			if((int)(s.left + s.width - this.left) > this.width)
			{
				this.width = (short)(s.left + s.width - this.left);
			}
			if((int)(s.top + s.height - this.top) > this.height)
			{
				this.height = (short)(s.top + s.height - this.top);
			}
		}
		// The movers restart at the new size, so any size animation in progress stops here.
		this.widthAnim.reset(this.width);
		this.heightAnim.reset(this.height);
		this.maxWidth = this.width;
		this.maxHeight = this.height;
		// A pending open or close is settled at once; otherwise a closed panel stays at zero size.
		if(this.widthMode == 2)
		{
			this.setExpanded(false);
		}
        else if(this.widthMode == 1)
		{
			this.setExpanded(true);
		}
        else
		{
            if(this.sliding)
			{
                this.widthAnim.reset(this.width);
			}
            else
			{
				this.height = (this.width = 0);
                this.widthAnim.reset(this.width);
			}
			this.heightAnim.reset(this.height);
		}
	}

	public void setHovered(boolean hovered)
	{
	}

	public void update()
	{
		// Both movers advance every frame; each returned flag is tested against the other mover in
		// the next line.
		boolean s1 = this.widthAnim.advance();
		boolean s2 = this.heightAnim.advance();
		// Settles the transition only when one mover reports true and the other is no longer
		// pending.
		if((s1 && !this.heightAnim.isPending()) || (s2 && !this.widthAnim.isPending()))
		{
			this.setExpanded(this.widthMode == 1);
		}
		// A slide runs only while the panel is collapsed, not resizing and with no transition
		// pending.
		if(this.widthIn != null && this.widthOut != null && !this.isSliding() && !this.widthAnim.isPending() && !this.heightAnim.isPending() && this.widthMode <= 0)
		{
			Sprite last = this.getLastItem();
			if(last == null)
			{
				return;
			}
			// While isRepeatReady(0) is true on the handle, this frame's slide step is skipped.
			if(!last.isRepeatReady(0))
			{
				short originalLeft = last.left;
				short originalTop = last.top;
				this.widthIn.advance();
				this.widthOut.advance();
				// The movers move only the handle; its shift is measured and applied to every
				// other item so the chain moves as one.
				int dx = last.left - originalLeft;
				int dy = last.top - originalTop;
				for(int i = 0; i < this.items.size(); ++i)
				{
					Sprite s = (Sprite)this.items.elementAt(i);
					if(!s.equals(last))
					{
						s.setPosition(s.left + dx, s.top + dy);
					}
				}
				// Bounds follow the moved items each step; recalcBounds also restarts the size
				// movers at the new size.
				this.recalcBounds();
				if(!this.widthIn.isPending() && !this.widthOut.isPending())
				{
					// Both movers are dropped together, so the slide branch stays inactive until
					// beginSlide runs again.
					this.widthIn = (this.widthOut = null);
					if(this.busy)
					{
						this.open();
					}
				}
			}
		}
	}

	/**
	 * Commits the open or closed state and clears the pending mode, whether called by open, close,
	 * update or recalcBounds.
	 */
	public void setExpanded(boolean expanded)
	{
		this.sliding = expanded;

        if (expanded) {
            for (int i = 0; i < this.items.size(); i++) {
                // Removing before adding puts each item on top of the owner's children without
                // adding it twice.
                this.owner.children.removeElement(this.items.elementAt(i));
                this.owner.children.addElement(this.items.elementAt(i));
            }
        } else {
            // The handle at the end is kept so a collapsed panel still shows it.
            for (int i = 0; i < this.items.size() - 1; i++) {
                this.owner.children.removeElement(this.items.elementAt(i));
            }
        }

		this.widthMode = 0;
		this.createdPanel = false;
	}

	/**
	 * Returns null for an empty panel; update and draw test for it.
	 */
	public Sprite getLastItem()
	{
		if(this.items.size() > 0)
		{
			Sprite last = (Sprite)this.items.lastElement();
			return last;
		}
		return null;
	}

	public void draw(CanvasPainter g)
	{
		int x0 = g.getTranslateX();
		int y0 = g.getTranslateY();
		// During a size animation the content is clipped to the current width and height.
		if(this.widthAnim.isPending() || this.heightAnim.isPending())
		{
			switch (this.anchor)
			{
				case 0:
				{
					this.drawClipped(g, this.left, this.top, this.width, this.height);
					break;
				}
				case 1:
				{
					// Anchor 1 keeps the right edge fixed: with left 10, maxWidth 100 and width 40
					// the clip starts at x 70.
					this.drawClipped(g, this.left + this.maxWidth - this.width, this.top, this.width, this.height);
					break;
				}
				case 2:
				{
					this.drawClipped(g, this.left, this.top + this.maxHeight - this.height, this.width, this.height);
					break;
				}
				case 3:
				{
					this.drawClipped(g, this.left + this.maxWidth - this.width, this.top + this.maxHeight - this.height, this.width, this.height);
					break;
				}
				case 4:
				{
					// Anchors 4 and 5 animate height only across the full width; 6 and 7 animate
					// width only across the full height.
					this.drawClipped(g, this.left, this.top, this.maxWidth, this.height);
					break;
				}
				case 5:
				{
					this.drawClipped(g, this.left, this.top + this.maxHeight - this.height, this.maxWidth, this.height);
					break;
				}
				case 6:
				{
					this.drawClipped(g, this.left + this.maxWidth - this.width, this.top, this.width, this.maxHeight);
					break;
				}
				case 7:
				{
					this.drawClipped(g, this.left, this.top, this.width, this.maxHeight);
					break;
				}
			}
		}
		// Content is drawn while the panel is open, or while a transition started by open or close
		// still runs.
		if(this.createdPanel && (this.width > 0 || this.top > 0) || this.sliding)
		{
			this.drawFrame(g, this.left + GameCore.getInstance().getSession().left, this.top + GameCore.getInstance().getSession().top);
			if(this.type == 3)
			{
				if(panelTexture == null)
				{
					// The texture is sized by the scale factor, cleared to transparent, then
					// filled with icons and menu labels in fixed columns.
					panelTexture = Bitmap2.create(100 * GameCore.getInstance().scaleFactor, 45 * GameCore.getInstance().scaleFactor);
                    Pixmap canvas = panelTexture.getPixmap();
                    canvas.setColor(new Color(0, 0, 0, 0));
                    canvas.fill();
					int off = this.height;
                    ImageUtils.drawPixmapFull(canvas, Cache.getBitmap(687).getPixmap(), 80 * GameCore.getInstance().scaleFactor, 0 * GameCore.getInstance().scaleFactor, Blending.None);
                    ImageUtils.drawPixmapFull(canvas, Cache.getBitmap(82).getPixmap(), 80 * GameCore.getInstance().scaleFactor, 25 * GameCore.getInstance().scaleFactor, Blending.None);
					Slot.drawPixmap(Slot.slots[8], canvas, UiStrings.mainMenuItems[0], 89, 16, (byte) 2, -1, 0);
					Slot.drawPixmap(Slot.slots[8], canvas, UiStrings.mainMenuItems[1], 89, 41, (byte) 2, -1, 0);
                    ImageUtils.drawPixmapFull(canvas, Cache.getBitmap(36).getPixmap(), 55 * GameCore.getInstance().scaleFactor, 0 * GameCore.getInstance().scaleFactor, Blending.None);
                    ImageUtils.drawPixmapFull(canvas, Cache.getBitmap(648).getPixmap(), 55 * GameCore.getInstance().scaleFactor, 25 * GameCore.getInstance().scaleFactor, Blending.None);
					Slot.drawPixmap(Slot.slots[8], canvas, UiStrings.mainMenuItems[2], 64, 16, (byte) 2, -1, 0);
					Slot.drawPixmap(Slot.slots[8], canvas, UiStrings.mainMenuItems[3], 64, 41, (byte) 2, -1, 0);
                    ImageUtils.drawPixmapFull(canvas, Cache.getBitmap(49).getPixmap(), 30 * GameCore.getInstance().scaleFactor, 0 * GameCore.getInstance().scaleFactor, Blending.None);
                    ImageUtils.drawPixmapFull(canvas, Cache.getBitmap(647).getPixmap(), 30 * GameCore.getInstance().scaleFactor, 25 * GameCore.getInstance().scaleFactor, Blending.None);
					Slot.drawPixmap(Slot.slots[8], canvas, UiStrings.mainMenuItems[4], 39, 16, (byte) 2, -1, 0);
					Slot.drawPixmap(Slot.slots[8], canvas, UiStrings.mainMenuItems[5], 39, 41, (byte) 2, -1, 0);
                    ImageUtils.drawPixmapFull(canvas, Cache.getBitmap(81).getPixmap(), 5 * GameCore.getInstance().scaleFactor, 0 * GameCore.getInstance().scaleFactor, Blending.None);
					Slot.drawPixmap(Slot.slots[8], canvas, UiStrings.mainMenuItems[6], 14, 16, (byte)2, -1, 0);
					if(LocalPlayer.getInstance().prayerIcon > 0)
					{
                        ImageUtils.drawPixmapFull(canvas, Cache.getBitmap(660).getPixmap(), 5 * GameCore.getInstance().scaleFactor, 25 * GameCore.getInstance().scaleFactor, Blending.None);
						Slot.drawPixmap(Slot.slots[8], canvas, UiStrings.mainMenuItems[7], 14, 41, (byte) 2, -1, 0);
					}
					AssetCache.releaseBitmap(panelTexture);

				}
				g.drawTexture(panelTexture, -5, 0);
			}
			// Every item but the handle is painted here, each translated to its own position; the
			// handle is painted at the end of draw.
			for(int i = 0; i < this.items.size() - 1; ++i)
			{
				Sprite s = (Sprite)this.items.elementAt(i);
				this.drawFrame(g, s.getX(), s.getY());
				s.paint(g);
			}
			this.drawFrame(g, this.left + GameCore.getInstance().getSession().left, this.top + GameCore.getInstance().getSession().top);
			switch(this.type)
			{
				case 2:
				{
					// Text below the panel is right-aligned to width minus 5, starting 5 pixels
					// under the bottom.
					int by = this.height + 5;
					int bx = this.width - 5;
					// Draws the local player's left and top values as one string.
					Slot.drawWrapped(g, TextHelper.newStringBuilder("").append(LocalPlayer.getInstance().left).append("").append(LocalPlayer.getInstance().top).toString(), bx, by + 5, (byte) 1, -1);
					if(GameScreen2.getInstance().serverTick != 0)
					{
						if(GameScreen2.getInstance().dirty)
						{
							// Elapsed time: now minus serverSeed, in whole seconds.
							Slot.drawWrapped(g, UiStrings.priceLabelShort + Util.formatClock((int)((Util.nowMillis() - GameScreen2.getInstance().serverSeed) / 1000L)), bx, by + 15, (byte) 1, -1);
							if(GameScreen2.getInstance().currentCity().mapType == 6)
							{
								Slot.drawWrapped(g, UiStrings.enhanceLabel + GameScreen2.getInstance().cameraPitch, bx, by + 25, (byte) 1, -1);
							}
                            else if(GameScreen2.getInstance().currentCity().mapType == 10 || GameScreen2.getInstance().currentCity().mapType == 16)
							{
								Slot.drawWrapped(g, UiStrings.goldLabel + GameScreen2.getInstance().cameraZoom, bx, by + 25, (byte) 1, -1);
							}
							if(GameScreen2.getInstance().currentCity().mapType == 6 || GameScreen2.getInstance().currentCity().mapType == 17)
							{
								// on map 6 the first score is on the line above
								Slot.drawWrapped(g, UiStrings.enhanceLabel + GameScreen2.getInstance().cameraZoom, bx, by + (GameScreen2.getInstance().currentCity().mapType == 6 ? 35 : 25), (byte) 1, -1);
							}
							by += 25;
						}
						else
						{
							// Time left: serverTick minus elapsed, in seconds. With serverTick
							// 60000 and 15000 ms elapsed it is 45.
							int val = (int)((GameScreen2.getInstance().serverTick - (Util.nowMillis() - GameScreen2.getInstance().serverSeed)) / 1000L);
							// These map types always show the wait line, even at zero or below;
							// others show it only while time remains.
							if(GameScreen2.getInstance().currentCity().mapType == 5 || GameScreen2.getInstance().currentCity().mapType == 6 || GameScreen2.getInstance().currentCity().mapType == 8 || GameScreen2.getInstance().currentCity().mapType == 10)
							{
								Slot.drawWrapped(g, UiStrings.waitLabel + Util.formatShort(val), bx, by + 15, (byte) 1, -1);
							}
                            else if(val > 0)
							{
								Slot.drawWrapped(g, UiStrings.leftTitle + Util.formatShort(val), bx, by + 15, (byte) 1, -1);
							}
							by += 15;
						}
					}
					this.drawLabel(g, bx, by);
					break;
				}
				case 3:
				{
					break;
				}
				case 5:
				{
					// Type 5 draws in screen coordinates, since each waiting sprite gets its own
					// translation.
					g.resetTranslate();
					if(this.waiting != null)
					{
						for(int i = 0; i < this.waiting.size(); ++i)
						{
							Sprite s = (Sprite)this.waiting.elementAt(i);
							this.drawFrame(g, s.getX(), s.getY());
							if(i < GameScreen2.getInstance().dialogQueue.size() && !s.locked)
							{
								Unit pl = (Unit)GameScreen2.getInstance().dialogQueue.elementAt(i);
								float perc = pl.getCooldownRatio();
								// The bar appears only while the ratio lies above 0 and at most
								// 25, and its length follows the ratio.
								if(perc <= 25 && perc > 0.0f)
								{
									Cache.drawProgressBar(g, 102, 0, 0, 25, 25 * GameCore.getInstance().scaleFactor, (int)perc * GameCore.getInstance().scaleFactor, 0, 25 - (int)perc, 25, (int)perc, (byte) 36);
								}
								if(pl.getRemainingCooldown() > 0.0f)
								{
									// Milliseconds become seconds rounded half up to two places:
									// 1234 ms prints 1.23.
									Slot.drawText(Slot.slotA, g, String.valueOf(new BigDecimal(Float.toString(pl.getRemainingCooldown() / 1000.0f)).setScale(2, 4)), 12, 12, (byte) 2, -1, -16777216);
								}
							}
						}
					}
					this.drawFrame(g, this.left + GameCore.getInstance().getSession().left, this.top + GameCore.getInstance().getSession().top);
					break;
				}
				case 6:
				{

					// Buffs form a row from the safe inset, 18 pixels apart; each buff also gets
					// the position it was drawn at.
					int nx = NinjaGame.getInstance().getSafeInset() + 5;
					int ny = NinjaGame.getInstance().getSafeInset() / 2 + 47;
					for(int b = 0; b < LocalPlayer.getInstance().attachments.size(); ++b)
					{
						Buff buff2 = (Buff)LocalPlayer.getInstance().attachments.elementAt(b);
						buff2.draw(g, nx, ny);
						buff2.setPosition(nx, ny);
						nx = nx + 18;
					}
					break;
				}
			}
		}
		// Only type 4 anchored at 0 draws the player bars and the target frame.
		if(this.type == 4 && this.anchor == 0)
		{
			this.drawFrame(g, 0, 0);
			ImageUtils.drawScaledUnit(g, -9, 0, 35, 12, 73, 7);
			// The back bar is drawn at full length, then the fill is scaled by the player's HP;
			// energy below follows the same pattern.
			ImageUtils.drawScaledUnit(g, 30, 0, 35, 12, LocalPlayer.getInstance().scaleByHp(73), 7);
			ImageUtils.drawScaledUnit(g, -9, 0, 39, 23, 66, 7);
			ImageUtils.drawScaledUnit(g, 31, 0, 39, 23, LocalPlayer.getInstance().scaleByEnergy(66), 7);
			Cache.drawIcon(g, 45, 0, 35, 10, 0);
			if(LocalPlayer.getInstance().stance != 0 && (GameScreen2.getInstance().experienceTotal > 0 || GameScreen2.getInstance().chatLineCount > 0))
			{
				Cache.drawIcon(g, 713, 0, 18, 37, 0);
			}
			Slot.drawTextPart(Slot.slotA, g, LocalPlayer.getInstance().getLabel(), 72, 15, (byte) 2, -1, -10275328);
			Slot.drawTextPart(Slot.slotA, g, LocalPlayer.getInstance().getSubLabel(), 72, 26, (byte) 2, -1, -10275328);
			try
			{
				if(GameScreen2.getInstance().currentTarget != null)
				{
					if(GameScreen2.getInstance().currentTarget instanceof LocalPlayer)
					{
						LocalPlayer player = (LocalPlayer)GameScreen2.getInstance().currentTarget;
						ImageUtils.drawScaledUnit(g, -9, 0, 158, 17, 63, 7);
						ImageUtils.drawScaledUnit(g, 30, 0, 158, 17, player.scaleByHp(63), 7);
						ImageUtils.drawScaledUnit(g, -9, 0, 157, 27, 61, 7);
						ImageUtils.drawScaledUnit(g, 31, 0, 157, 27, player.scaleByEnergy(61), 7);
						Cache.drawIcon(g, 28, 0, 130, 10, 0);
						Slot.drawText(Slot.slotB, g, GameScreen2.getInstance().currentTarget.getHint(), 180, 6, (byte) 2, -16646423, -11184811);
						Slot.drawTextPart(Slot.slotA, g, GameScreen2.getInstance().currentTarget.getLabel(), 188, 21, (byte) 2, -1, -10275328);
						Slot.drawTextPart(Slot.slotA, g, GameScreen2.getInstance().currentTarget.getSubLabel(), 188, 30, (byte) 2, -1, -10275328);
						ImageUtils.drawScaled(g, GameCore.getInstance().mapRecords[player.baseFrame].iconId, 0, 131, 11, 83);
					}
					else if(GameScreen2.getInstance().currentTarget instanceof Npc)
					{
						Npc npc = (Npc)GameScreen2.getInstance().currentTarget;
						ImageUtils.drawScaledUnit(g, 30, 0, 158, 17, 63, 7);
						ImageUtils.drawScaledUnit(g, 31, 0, 157, 27, 63, 7);
						Cache.drawIcon(g, 28, 0, 130, 10, 0);
						if(!GameCore.started)
						{
							Slot.drawText(Slot.slotB, g, GameScreen2.getInstance().currentTarget.getHint(), 180, 6, (byte) 2, -16646423, -11184811);
						}
						Slot.drawTextPart(Slot.slotA, g, GameScreen2.getInstance().currentTarget.getLabel(), 188, 21, (byte) 2, -1, -10275328);
						Slot.drawTextPart(Slot.slotA, g, GameScreen2.getInstance().currentTarget.getSubLabel(), 188, 30, (byte) 2, -1, -10275328);
						// Variant is taken as 1-based, so variant 1 picks ppOptions[0].
						Slot.drawText(Slot.slotB, g, UiStrings.ppOptions[npc.getVariant() - 1], 145, 25, (byte) 2, Util.colorFor(npc.getVariant()), -11184811);
					}
					else if(GameScreen2.getInstance().currentTarget instanceof Monster)
					{
						Monster mob = (Monster)GameScreen2.getInstance().currentTarget;
						// Monsters of category 10 get no target frame.
						if(mob.getTemplate().category != 10)
						{
							ImageUtils.drawScaledUnit(g, -9, 0, 158, 17, 63, 7);
							ImageUtils.drawScaledUnit(g, 30, 0, 158, 17, mob.scaleByHp(63), 7);
							ImageUtils.drawScaledUnit(g, 32, 0, 157, 27, 61, 7);
							Cache.drawIcon(g, 28, 0, 130, 10, 0);
							Slot.drawText(Slot.slotB, g, GameScreen2.getInstance().currentTarget.getHint(), 180, 6, (byte) 2, -16646423, -11184811);
							Slot.drawTextPart(Slot.slotA, g, GameScreen2.getInstance().currentTarget.getLabel(), 188, 21, (byte) 2, -1, -10275328);
							Slot.drawTextPart(Slot.slotA, g, GameScreen2.getInstance().currentTarget.getSubLabel(), 188, 30, (byte) 2, -1, -10275328);
							Slot.drawText(Slot.slotB, g, UiStrings.ppOptions[mob.subType - 1], 145, 25, (byte) 2, Util.colorFor(mob.subType), -11184811);
						}
					}
				}
			}
			catch(Exception ex)
			{
				// a failing target frame is skipped, the rest of the panel still draws
			}
		}
		// Restores the translation and clip saved by drawClipped, so the handle is drawn outside
		// the animated clip.
		if(this.widthAnim.isPending() || this.heightAnim.isPending())
		{
			this.drawFrame(g, this.savedX, this.savedY);
			g.beginClip(this.savedLeft, this.savedTop, this.savedWidth, this.savedHeight);
		}
		Sprite last = this.getLastItem();
		if(last != null)
		{
			this.drawFrame(g, last.getX(), last.getY());
			last.paint(g);
		}
		// The caller's translation is restored last, leaving g as it was on entry.
		this.drawFrame(g, x0, y0);
	}

	/**
	 * Draws a line for a schedule slot under the panel, only when the player's stance is positive
	 * and a slot is found.
	 */
	private void drawLabel(CanvasPainter g, int x, int y)
	{
		app.battle.Sprite uncompletedTask = ScheduleScreen.findAvailableSlot();
		if( LocalPlayer.getInstance().stance> 0 )
		{
			if(uncompletedTask != null)
			{
				String taskString = uncompletedTask.getLabel() + UiStrings.inviteClanRequest + Util.formatClock(Util.toCount(uncompletedTask.getPosY()));
				// The colour alternates with pageCount: 6 of every 16 counts use the first colour,
				// the rest use the second.
				if(GameCore.getInstance().pageCount % 16 >= 10)
				{
					Slot.drawText(Slot.slotB, g, taskString, x, y + 20, (byte) 1, -2560, -16777216);
				}
                else
				{
					Slot.drawText(Slot.slotB, g, taskString, x, y + 20, (byte) 1, -1, -16777216);
				}
			}
		}
	}

	/**
	 * Places each piece on a circle around cx, cy, advancing the angle by stepAngle per piece. The
	 * table index stays within 0..90 only when every angle lies between 0 and 360.
	 */
	public void arrange(Vector pieces, int cx, int cy, int radius, int startAngle, int stepAngle)
	{
		this.pieces = pieces;
		this.centerX = cx;
		this.centerY = cy;
		this.radius = radius;
		this.startAngle = startAngle;
		this.angleStep = stepAngle;

		int ang = this.startAngle;
		int rx = this.radius;
		int ry = this.radius;
		// places each piece on a circle, one quadrant per branch
		for(int i = 0; i < this.pieces.size(); ++i)
		{
			Sprite s = (Sprite)this.pieces.elementAt(i);
			int tempX = 0;
			int tempY = 0;
			if(ang > 270)
			{
				// Each quadrant maps its angle to an offset of 0..90, reads two table entries
				// scaled by the radius over 1000, and picks the signs for that quadrant.
				tempX = TrigTable.table[90 - (ang - 270)] * rx / 1000;
				tempY = TrigTable.table[ang - 270] * ry / 1000;
				s.left = (short)(tempX + 0 + this.centerX);
				s.top = (short)(tempY + 0 + this.centerY);
			}
            else if(ang > 180)
			{
				tempX = TrigTable.table[ang - 180] * rx / 1000;
				tempY = TrigTable.table[90 - (ang - 180)] * ry / 1000;
				s.left = (short)(0 - tempX + this.centerX);
				s.top = (short)(tempY + 0 + this.centerY);
			}
            else if(ang > 90)
			{
				tempX = TrigTable.table[90 - (ang - 90)] * rx / 1000;
				tempY = TrigTable.table[ang - 90] * ry / 1000;
				s.left = (short)(0 - tempX + this.centerX);
				s.top = (short)(0 - tempY + this.centerY);
			}
            else
			{
				// Example: ang 0 with radius 50 puts x at table[0]*50/1000 and y above the centre
				// by table[90]*50/1000.
				tempX = TrigTable.table[ang] * rx / 1000;
				tempY = TrigTable.table[90 - ang] * ry / 1000;
				s.left = (short)(tempX + 0 + this.centerX);
				s.top = (short)(0 - tempY + this.centerY);
			}
			// The computed point becomes the piece's centre by shifting it half its width and
			// height.
			s.setPosition(s.left - s.width / 2, s.top - s.height / 2);
			ang += stepAngle;
		}
		// The bounds come from items, so pieces affect them only when they are also items.
		this.recalcBounds();
	}

	/** True when the point lies on this panel or on one of its items. */
	public boolean hitTest(int x, int y)
	{
		if(x >= this.left && x < this.left + this.width && y >= this.top && y < this.top + this.height)
		{
			return true;
		}
		// Items are tested at getX and getY, so a handle outside the panel rectangle still counts.
		for(int i = 0; i < this.items.size(); ++i)
		{
			Sprite s = (Sprite)this.items.elementAt(i);
			if(x >= s.getX() && x < s.getX() + s.width && y >= s.getY() && y < s.getY() + s.height)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts collapsing. When idle, the current size becomes the target for a later open and the
	 * width animates to 0. If a size animation is already running, the panel snaps shut and the
	 * items are hidden at once.
	 */
	public void close()
	{
		this.createdPanel = true;
		if(!this.widthAnim.isPending() && !this.heightAnim.isPending())
		{
			this.maxWidth = this.width;
			this.maxHeight = this.height;
			this.widthMode = 2;
			this.widthAnim.reset(0);
		}
		else
		{
			this.setExpanded(false);
			this.height = (this.width = 0);
			this.widthAnim.reset(this.width);
		}
		// Height animates to 0 on both paths.
		this.heightAnim.reset(0);
	}

	/**
	 * Creates movers in modes 0 and 1 on the handle; update uses them to shift the whole chain. If
	 * soon is true, the panel opens when the slide ends.
	 */
	public void beginSlide(int inOffset, int outOffset, boolean soon)
	{
		this.busy = soon;
		Sprite last = this.getLastItem();
		this.widthIn = new StepMover(last, (byte)0, inOffset);
		this.widthOut = new StepMover(last, (byte)1, outOffset);
	}

	/**
	 * While a transition is pending, returns its target state; otherwise returns the settled
	 * state.
	 */
	public boolean isSliding()
	{
		if(this.widthMode > 0)
		{
			return this.widthMode == 1;
		}
		return this.sliding;
	}

	/**
	 * Mirror of close: when idle, it animates to the stored full size; mid-animation it snaps
	 * fully open and shows the items.
	 */
	public void open()
	{
		this.createdPanel = true;
		if(this.widthAnim.isPending() || this.heightAnim.isPending())
		{
			this.setExpanded(true);
			this.width = this.maxWidth;
			this.height = this.maxHeight;
			this.widthAnim.reset(this.width);
		}
        else
		{
			this.widthMode = 1;
			this.widthAnim.reset(this.maxWidth);
		}
		this.heightAnim.reset(this.maxHeight);
	}

	/**
	 * Saves the current translation and clip for draw to restore, then translates to the target
	 * and clips there. The clip size is capped by the saved width and height.
	 */
	private void drawClipped(CanvasPainter g, final int targetX, final int targetY, final int targetWidth, final int targetHeight)
	{
		this.savedX = g.getTranslateX();
		this.savedY = g.getTranslateY();
		this.savedLeft = g.getAbsoluteX();
		this.savedTop = g.getAbsoluteY();
		this.savedWidth = g.getWidth();
		this.savedHeight = g.getHeight();
		int safeWidth = this.savedWidth;
		int safeHeight = this.savedHeight;
		if(targetWidth > safeWidth)
		{
			safeWidth = safeWidth;
		}
        else
		{
			safeWidth = targetWidth;
		}
		if(targetHeight > safeHeight)
		{
			safeHeight = safeHeight;
		}
        else
		{
			safeHeight = targetHeight;
		}
		this.drawFrame(g, targetX, targetY);
		g.beginClip(0, 0, safeWidth, safeHeight);
	}
}
