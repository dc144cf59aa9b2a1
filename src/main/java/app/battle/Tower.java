/*
 * An on-map effect entity that spawns Attack sprites frame by frame from the Pattern that
 * GameCore.unitEntries holds at defIndex. hp works as a cycle count: -1 repeats forever, a
 * positive value drops by one per completed cycle, and 0 means dead and hidden. Three drivers step
 * it. updateTo follows another entity and hands its Attacks to GameScreen2. tick passes new
 * Attacks to effectSprites and keeps none. advance steps its own Attacks in bufs for drawAt.
 */
package app.battle;

import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.net.GameCore;
import app.ui.component.Entity;
import java.util.Vector;

public class Tower extends Entity {
	public boolean flipped;
	public byte hp = -1;
	public byte frame = -1;
	private Vector bufs = new Vector();
	private Vector bufs2 = new Vector();
	/**
	 * Cycle length in frames, grown to the largest i + parts.length over the steps. Steps 0 and 1
	 * with 5 and 3 parts give max(5, 4) = 5.
	 */
	private int lastFrame = 0;
	public short defIndex;
	/**
	 * Ticks left during which tick does nothing and render draws nothing.
	 */
	private int disappearTime;

	public Tower(int defIndex, int posX, int posY) {
		hp = (byte) 1;
		this.defIndex = (short) defIndex;
		this.left = (short) posX;
		this.top = (short) posY;
	}

	/**
	 * The fourth argument becomes hp, the number of cycles to play, not the starting frame.
	 */
	public Tower(int defIndex, int posX, int posY, int frame) {
		hp = (byte) frame;
		this.defIndex = (short)defIndex;
		this.left = (short) posX;
		this.top = (short) posY;
	}

	@Override
	public String getLabel() {
		return null;
	}

	@Override
	public String getSubLabel() {
		return null;
	}

	@Override
	public String getHint() {
		return null;
	}

	@Override
	public void render(CanvasPainter canvas) {
		// Drawing is at zero offset and is skipped while dead or temporarily vanished.
		if (!isDead() && disappearTime <= 0) {
			for (int i = 0; i < bufs.size(); i++) {
				Attack sprite = (Attack) bufs.elementAt(i);
				sprite.drawAt(canvas, 0, 0);
			}
		}
	}

	public void drawAt(CanvasPainter canvas, int offsetX, int offsetY) {
		if (isDead()) {
			return;
		}
		for (int i = 0; i < bufs.size(); i++) {
			Attack sprite = (Attack) bufs.elementAt(i);
			sprite.drawAt(canvas, offsetX, offsetY);
		}
	}

	@Override
	public int getLayer() {
		return 2;
	}

	@Override
	public int getRight() {
		// left and top are the centre, so a width of 20 at left 100 spans 90 to 110.
		return left + (int) (width / 2);
	}

	@Override
	public int getBottom() {
		return top + (int) (height / 2);
	}

	@Override
	public int getLeft() {
		return left - (int) (width / 2);
	}

	@Override
	public int getTop() {
		return top - (int) (height / 2);
	}

	public boolean isDead() {
		return hp == 0;
	}
	@Override
	public void update(CanvasPainter canvas) {
		
	}
	public void reset() {
		frame = -1;
		bufs.clear();
		bufs2.clear();
	}

	public void updateTo(Entity sprite) {
		int newX = sprite.left;
		int newY = sprite.top;
		if(defIndex !=  111){
			if(sprite instanceof LocalPlayer){
				LocalPlayer	lc = (LocalPlayer)sprite;
			}
		}
		// Lifts the effect above the followed sprite. Top 200 with height 40 gives 200 - 54 = 146,
		// and 136 for an Npc whose definition has a non-empty description.
		if (defIndex== 112 || defIndex== 113) {
			newY = (short) (newY - (sprite.height + 14));
			if(sprite instanceof Npc && ((Npc)sprite).getDef().description.length() > 0) {
				newY = (short) (newY - 10);
			}
		}
		if (defIndex== 109) {
			newY = (short) (newY - sprite.height);
		}
		if (defIndex== 170) {
			if(sprite instanceof LocalPlayer ){
				newY =(short)( newY - 17);
			}else{
				newY = (short) (newY - (sprite.height / 2));
			}
		}
		// For a followed sprite in state 2, kind 0 to 3 shifts the effect down 4, up 12, right 12
		// or left 12.
		if (defIndex== 98 && sprite.state== 2) {
			switch (sprite.kind) {
			case 0:
				newY = (short) (newY + 4);
				break;
			case 1:
				newY = (short) (newY - 12);
				break;
			case 2:
				newX = (short) (newX + 12);
				break;
			case 3:
				newX = (short) (newX - 12);
				break;
			default:
			}
		}

		// The delta is taken before moving, so Attacks already spawned shift with the tower below.
		int dx = newX- left;
		int dy = newY- top;
		// these effects keep their own facing
		boolean dir = (defIndex== 72 || defIndex== 112
				|| defIndex== 113 || defIndex== 182 || defIndex== 133
		|| defIndex== 134);
		if (!dir) {
			flipped = sprite.isFirst();
		}
		left= (short) newX;
		top= (short) newY;
		frame ++;
		// Only endless towers (hp -1) wrap frame to 0 here; counted ones reach the end-of-cycle
		// check below.
		if (lastFrame > 0 && hp== -1 && frame >= lastFrame) {
			frame = 0;
		}
		// Iterating backwards keeps the index valid when a finished Attack is removed.
		for (int i = bufs.size() - 1; i >= 0; i--) {
			Attack sprite2 = (Attack) bufs.elementAt(i);
			sprite2.left += dx;
			sprite2.top += dy;
			sprite2.advance();
			if (sprite2.isFinished()) {
				bufs.removeElement(sprite2);
			}
		}
		// An Attack is built for every step, flipped cases mirroring the x offset, but only steps
		// whose trigger frame equals the current frame are kept. Every step still counts toward
		// lastFrame.
		for (int i = 0; i < getPattern().steps.length; i ++) {
			Attack sprite2 ;
			if(flipped){
				sprite2 = new Attack(getPattern().steps[i].offset, left - getPattern().steps[i].cell, top + getPattern().steps[i].hold);
			}else{
				sprite2 = new Attack(getPattern().steps[i].offset, left + getPattern().steps[i].cell, top + getPattern().steps[i].hold);
			}
			sprite2.mirrored = flipped;
			if(getPattern().speed > 2){
				sprite2.layer = (byte)(getPattern().speed - 2);
			}
			if (frame == getPattern().steps[i].frame) {
				bufs.addElement(sprite2);
			}
			if ((i + sprite2.getDef().parts.length) > lastFrame) {
				lastFrame = i + sprite2.getDef().parts.length;
			}
		}
		for (int i = bufs2.size() - 1; i >= 0; i--) {
			Attack sprite3 = (Attack) bufs2.elementAt(i);
			if(getPattern().speed > 2){
				sprite3.layer = (byte)(getPattern().speed - 2);
			}
			sprite3.mirrored = flipped;
			if(sprite3.isFinished()){
				bufs2.remove(sprite3);
			}
		}
		for (int i = bufs.size() - 1; i >= 0; i--) {
			Attack sprite4 = (Attack) bufs.elementAt(i);
			if(getPattern().speed > 2){
				sprite4.layer = (byte)(getPattern().speed - 2);
			}
			// The tower's Attacks are handed to GameScreen2 only while the followed sprite is not
			// stopped.
			if(!sprite.isStopped()){
				GameScreen2.getInstance().addSprite((Entity) bufs.elementAt(i));
			}
		}
		// frame -1 makes the next increment start the cycle at 0. A counted hp drops here, and
		// reaching 0 makes isDead true.
		if (frame >= lastFrame) {
			frame = -1;
			if (hp > 0) {
				hp --;
			}
		}
	}

	public Pattern getPattern(){
		return GameCore.getInstance().unitEntries[defIndex];
	}

	public void tick() {
		// Definitions 273 to 275 may vanish: on every 20th pageCount, if not already hidden and
		// the random roll succeeds, they hide for a count from Util.randomRange(10, 100).
		if (defIndex >= 273 && defIndex <= 275) {
			if (GameCore.getInstance().pageCount % 20 == 0) {
				if (disappearTime == 0 && Util.isRandomRoll()) {
					disappearTime = Util.randomRange(10, 100);
				}
			}
		}
		if (disappearTime > 0) {
			disappearTime --;
			return;
		}
		frame ++;
		// Unlike advance, this wraps to 0 for any hp and spends one cycle of a positive hp at each
		// wrap.
		if (lastFrame > 0 && frame >= lastFrame) {
			frame = 0;
			if (hp > 0){
				hp --;
			}
		}
		for (int i = 0; i < getPattern().steps.length; i ++) {
			Attack sprite2;
			if (flipped) {
				sprite2 = new Attack(getPattern().steps[i].offset, left - getPattern().steps[i].cell, top + getPattern().steps[i].hold);
			} else {
				sprite2 = new Attack(getPattern().steps[i].offset, left + getPattern().steps[i].cell, top + getPattern().steps[i].hold);
			}
			sprite2.mirrored = flipped;
			if (frame == getPattern().steps[i].frame) {
				bufs.addElement(sprite2);
			}
			if ((i + sprite2.getDef().parts.length) > lastFrame) {
				lastFrame = i + sprite2.getDef().parts.length;
			}
			if(getPattern().speed > 2){
				sprite2.layer = (byte)(getPattern().speed - 2);
			}
		}
		// New Attacks go to the screen's effectSprites unless dead, and bufs is cleared either
		// way, so tick-driven towers keep no Attacks of their own.
		if (hp != 0) {
			GameScreen2.getInstance().effectSprites.addAll(bufs);
		}
		bufs.clear();
	}

	/**
	 * Same cycle logic as updateTo without following a sprite; Attacks stay in bufs, are stepped
	 * here and are drawn by drawAt.
	 */
	public void advance() {
		frame ++;
		if (lastFrame > 0 && hp == -1 && frame >= lastFrame) {
			frame = 0;
		}
		for (int i = 0; i < getPattern().steps.length; i ++) {
			Attack sprite2 ;
			if(flipped){
				sprite2 = new Attack(getPattern().steps[i].offset, left - getPattern().steps[i].cell, top + getPattern().steps[i].hold);
			}else{
				sprite2 = new Attack(getPattern().steps[i].offset, left + getPattern().steps[i].cell, top + getPattern().steps[i].hold);
			}
			sprite2.mirrored = flipped;
			if (frame == getPattern().steps[i].frame) {
				bufs.addElement(sprite2);
			}
			if ((i + sprite2.getDef().parts.length) > lastFrame) {
				lastFrame = i + sprite2.getDef().parts.length;
			}
		}
		for (int i = bufs.size() - 1; i >= 0; i--) {
			Attack sprite3 = (Attack) bufs.elementAt(i);
			sprite3.advance();
			if(sprite3.isFinished()){
				bufs.removeElement(sprite3);
			}
		}
		if (frame >= lastFrame) {
			frame = -1;
			if (hp > 0) {
				hp --;
			}
		}
	}

	public void draw(CanvasPainter canvas, int offsetX, int offsetY) {
		drawAt(canvas, offsetX, offsetY);
	}
}
