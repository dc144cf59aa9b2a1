/*
 * Models one monster on the map: readFrom fills its fields from a server Message, tick advances it
 * once per frame, render draws its sprite parts and update(CanvasPainter) draws the name, HP bar
 * and buff icons above it. Almost every method reads a template record through getTemplate,
 * indexed by actionId, so actionId must be set before anything else runs. Movement is a state
 * machine on the inherited state field: think picks wander targets around home that moveToTarget
 * approaches, chooseMove starts the state 5 jump stepped by stepJump, and spawn starts the state 3
 * sway stepped by stepArc. Each tick rebuilds the status flags from buffs before the state switch,
 * so advanceFrame and render see that tick's flags.
 */
package app.battle;

import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.input.Sound;
import app.net.Cache;
import app.net.GameCore;
import app.net.Message;
import app.net.Slot;
import app.screen.OptionsScreen2;
import app.text.TextHelper;
import app.ui.component.Entity;
import app.ui.component.ShortPoint;
import java.io.IOException;
import java.util.Vector;

public class Monster
  extends Entity
{
  /**
   * Point that moveToTarget steps toward; think picks it, and chooseMove sets it as the jump's
   * landing point.
   */
  public short targetX;
  public short targetY;
  /**
   * Value of left when a jump or sway starts; stepJump measures the half-way point from it and
   * stepArc returns the monster to it.
   */
  public short originX;
  /**
   * Ground point under the monster: stepJump keeps shadowY near the landing row while top rises
   * and falls, and most other paths copy left/top into it.
   */
  public short shadowX;
  public short shadowY;
  /**
   * Direction flag: it chooses which way stepArc sways first and which way stepJump drifts
   * sideways.
   */
  public boolean hitFlip;
  public boolean flagged;
  public int hp;
  public int maxHp;
  public int maxExp;
  public int level;
  public LocalPlayer player;
  public SpriteEffect effect;
  /**
   * Counted down by tick; when it reaches 1 the state is forced to 0.
   */
  public int idleCountdown;
  /**
   * Reset to 1 each tick and raised to 3 by buff type 10; think and advanceFrame run only when
   * pageCount is a multiple of it, so 3 means one frame in three.
   */
  public int animDivisor;
  /**
   * While above zero render draws nothing; stepArc sets it to 30 for actions 219 and 220.
   */
  public int hiddenTicks;
  /**
   * These four flags are cleared and rebuilt from buffs on every tick and only pick the overlay
   * colour in render.
   */
  public boolean shielded;
  public boolean marked;
  public boolean weakened;
  public boolean slowed;
  public String label;
  public WrappedText speechBubble;
  /**
   * 2 hides the monster in render and 1 draws it at alpha 40.
   */
  public int drawMode;
  /**
   * While above zero think does nothing and render draws the blinking ice sprites at home instead
   * of the body.
   */
  public int frozenTicks;
  /**
   * Consumed by the next tick, which calls snapToFloor once and clears it.
   */
  public boolean needsFloorSnap;
  public short actionId;
  public byte frame;
  public byte subType;
  public byte displayType;
  public byte speed;
  public short homeX;
  public short homeY;
  /**
   * Extra animation row used during state 3; -1 means none is chosen yet.
   */
  public byte altRow = -1;
  public short velocityY = 0;
  public short subState = 0;
  /**
   * How far chooseMove places the landing point from the start: 100 px by default.
   */
  public short jumpDistance = 100;
  /**
   * Step counter shared by stepJump and stepArc; for actions 240 and 241 chooseMove sets it to 30
   * and stepJump counts it down.
   */
  public short phase = 0;
  public Vector particles = new Vector();
  public Vector buffs = new Vector();
  /** The monster's id on the map (the server's handle for it). */
  public short id;
  /** Position within the current animation sequence (a row of the template's tileRows). */
  public int animSeq;
  /** Ticks since the last fading trail image a weakened monster left. */
  public int trailTicks;
  public boolean firstIdle = true;

	/**
	 * Picks a new wander target once the current one is reached, otherwise moves toward it; tick
	 * calls it in states 2 and 7 when no stunning buff is present.
	 */
	public void think() {
		if (frozenTicks > 0) {
			return;
		}
		if (isInert()) {
			state = 0;
			return;
		}
		if (left == targetX && top == targetY) {
			// Values 0 to 8 pick a grid cell; 9 cancels the walk. Example with homeX 100 and
			// wanderRange 20: case 5 gives targetX 120, targetY = homeY.
			int i = Util.randomInt(10);
			if (isAirborne()) {
				i = 9;
			}
			short oldTargetY = targetY;
			// pick a random spot in the 3x3 grid around home
			switch (i) {
			case 0:
				targetX = (short) (homeX - getTemplate().wanderRange);
				targetY = (short) (homeY - getTemplate().wanderRange);
				break;
			case 1:
				targetX = homeX;
				targetY = (short) (homeY - getTemplate().wanderRange);
				break;
			case 2:
				targetX = (short) (homeX + getTemplate().wanderRange);
				targetY = (short) (homeY - getTemplate().wanderRange);
				break;
			case 3:
				targetX = (short) (homeX - getTemplate().wanderRange);
				targetY = homeY;
				break;
			case 4:
				targetX = homeX;
				targetY = homeY;
				break;
			case 5:
				targetX = (short) (homeX + getTemplate().wanderRange);
				targetY = homeY;
				break;
			case 6:
				targetX = (short) (homeX - getTemplate().wanderRange);
				targetY = (short) (homeY + getTemplate().wanderRange);
				break;
			case 7:
				targetX = homeX;
				targetY = (short) (homeY + getTemplate().wanderRange);
				break;
			case 8:
				targetX = (short) (homeX + getTemplate().wanderRange);
				targetY = (short) (homeY + getTemplate().wanderRange);
				break;
			case 9:
				state = 0;
				break;
			default:
				break;
			}

			// Every category except 3 keeps its old targetY, so only the horizontal part of the
			// pick is used and the monster walks along its row.
			if (getTemplate().category != 3)
			{
				targetY = oldTargetY;
				int j = left;
				// walk horizontally in steps of 5 and stop before the first blocked tile
				if (targetX < j) {
					do {
						j = (short) (j - 5);
						if (LocalPlayer.tileAt(j, targetY) != null) {
							j = (short) (j + 5);
							break;
						}
					} while (j > targetX);
				} else {
					// Example: left 100, targetX 120, nothing blocked: j goes 105, 110, 115, 120
					// and stops. With targetX 118 the step still ends at 120, and tick's bound
					// clamp limits that later.
					while (true) {
						j = (short) (j + 5);
						if (LocalPlayer.tileAt(j, targetY) != null) {
							j = (short) (j - 5);
							break;
						}
						if (j >= targetX) {
							break;
						}
					}
				}

				targetX = (short) j;
			}
		} else if (actionId == 207
				? GameCore.getInstance().pageCount % 5 == 0
				: (getTemplate().category == 1 && GameCore.getInstance().pageCount % 2 == 0) || getTemplate().category != 1)
		{
			moveToTarget();
		}

		// A weakened monster drops a FadeEffect copy into children every 20 calls.
		if (weakened) {
			trailTicks++;
			if (trailTicks >= 20) {
				trailTicks = 0;
				FadeEffect fadeEffect = new FadeEffect(this);
				children.addElement(fadeEffect);
			}
		}
	}

	/**
	 * Fields are read in the exact order the server writes them, so any change here must match the
	 * sender byte for byte.
	 */
	public void readFrom(Message dataInputStream)
		throws IOException
	{
		if (Util.isNightTime()) {
			setIdleState();
		}
		id = dataInputStream.readShort();
		flagged = dataInputStream.readBoolean();
		label = dataInputStream.readString();
		actionId = dataInputStream.readShort();
		short s = dataInputStream.readShort();short s1 = dataInputStream.readShort();
		// Sets home, target and shadow together, so the wander grid and bounds are centred on the
		// received point.
		setPosition2(s, s1);
		// Template size can only be looked up after actionId has been read.
		width = getTemplate().width;height = getTemplate().height;

		level = dataInputStream.readShort();
		subType = dataInputStream.readByte();
		state = dataInputStream.readByte();
		hp = dataInputStream.readInt();
		maxHp = dataInputStream.readInt();
		maxExp = dataInputStream.readInt();
		displayType = dataInputStream.readByte();
		// A count byte follows, then per buff a short, an int, a long and an int passed to
		// Attachment.
		byte byte0 = dataInputStream.readByte();
		for (int j = 0; j < byte0; j++) {
			Attachment buff = new Attachment(dataInputStream.readShort(), dataInputStream
					.readInt(), dataInputStream.readLong(), dataInputStream.readInt(), this);
			buffs.add(buff);
		}
		if (Util.isNightTime()) {
			kind = 3;
		} else {
			kind = 2;
		}
		speed = getTemplate().speed;
		// Any state other than 4 is replaced by 2, and think runs once; because setPosition2 made
		// left equal targetX, it picks a first wander target at once.
		if (state != 4) {
			state = 2;
			think();
		}
	}

	/**
	 * Starts the state 3 sway toward entity: kind faces it, and a sprite and effect id are drawn
	 * at random from the template's lists. The effect is held until stepArc releases it half way
	 * through the animation.
	 */
	public void spawn(Entity entity) {
		state = 3;
		animSeq = 0;
		phase = 0;
		velocityY = 0;
		subState = 0;
		originX = left;
		if (entity != null) {
			kind = ((originX < entity.left) ? (byte) 2 : (byte) 3);
		}
		int i = Util.randomInt(getTemplate().spriteIds.length);
		int j = Util.randomInt(getTemplate().effectIds.length);
		effect = new SpriteEffect(getTemplate().spriteIds[i], centerX(), centerY(), entity, getTemplate().effectIds[j], 1);
		hitFlip = (entity != null && left > entity.left);
	}

	/**
	 * On map type 6, camera yaw 1 excludes actions 94, 95, 98, 100 and 240, and yaw 2 excludes 99,
	 * 101, 102, 103 and 241.
	 */
	public boolean canAct() {
		if (!isBlocked()) {
			if (GameScreen2.getInstance().currentCity().mapType == 6
				&& GameScreen2.getInstance().cameraYaw == 1
				&& (actionId == 94
				|| actionId == 95
				|| actionId == 98
				|| actionId == 100
				|| actionId == 240))
			{
				return false;
			}
			if (GameScreen2.getInstance().currentCity().mapType == 6
				&& GameScreen2.getInstance().cameraYaw == 2
				&& (actionId == 99
				|| actionId == 101
				|| actionId == 102
				|| actionId == 103
				|| actionId == 241))
			{
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * Starts the state 5 jump away from the player, using the player's kind as the direction.
	 * Example: top 200 and player kind 0 gives targetY 300 and kind 1, with velocityY -4 for the
	 * opening rise. With a null player only kind changes and the target stays where it was.
	 */
	public void chooseMove(LocalPlayer localPlayer) {
		phase = 0;
		velocityY = 0;
		subState = 0;
		state = 5;

		originX = left;

		if (localPlayer == null) {
			kind = 3;
		} else if (localPlayer.kind == 0) {
			targetX = left;targetY = ((short)(top + jumpDistance));
			hitFlip = (left < localPlayer.left);
			velocityY = -4;
			kind = 1;
		} else if (localPlayer.kind == 1) {
			targetX = left;targetY = ((short)(top - jumpDistance));
			hitFlip = (left < localPlayer.left);
			velocityY = -4;
			kind = 0;
		} else if (localPlayer.kind == 3) {
			targetX = ((short)(left - jumpDistance));targetY = top;
			kind = 2;
		} else if (localPlayer.kind == 2) {
			targetX = ((short)(left + jumpDistance));targetY = top;
			kind = 3;
		}

		if (Util.isInViewport(getLeft(), getTop(), getRight(), top, GameCore.getInstance().slotCount, GameCore.getInstance().rowCount, GameCore.getInstance().sectionCount, GameCore.getInstance().tileCount)) {
			Sound.getInstance().playHitSound();
		}

		// Actions 240 and 241 do not travel: a Tower is queued and phase 30 makes stepJump count
		// down 30 ticks before setting state 4.
		if (isSpecial()) {
			GameScreen2.getInstance().actionSlots.add(new Tower(190, left, top, 1));
			phase = 30;
		}
	}

	/**
	 * Draws the overlay above the head; i is the height used for placement, and j tracks how far
	 * above the head the stacked elements reach, so the buff icons and target panel sit above
	 * them.
	 */
	@Override
	public void update(CanvasPainter g) {
		int i = height;
		if (displayType == 8) {
			i = getTemplate().height;
		}
		if ((state == 4) || (state == 6)) {
			return;
		}
		int j = 23;
		if (getTemplate().category == 9) {
			Slot.drawText(Slot.slotB, g, getTemplate().label, left,
				top - i - 10, 2, -1, -16777216);

			j = 25;
		} else if (getTemplate().category == 10) {
			if ((GameScreen2.getInstance().currentTarget != null)
				&& (GameScreen2.getInstance().currentTarget.equals(this)))
			{

				Slot.drawText(Slot.slotB, g, getTemplate().label, left,
					top - i - 8, 2, -16646423, -16777216);

			} else {
				j = 15;
			}
		} else if (displayType == 1) {
			Slot.drawText(Slot.slotB, g, UiStrings.numberLabel, left,
				top - i - 18, 2, -16742145, -16777216);

			// Each bar is a background rectangle one pixel larger on every side, then a fill
			// scaled by scaleByHp; with hp 30 of 60 the 44 px fill is drawn 22 px wide.
			g.setTint(-16777216);
			g.fillRect(left - 23, top - i - 9,46, 6);
			
			g.setTint(-65536);
			g.fillRect(left - 22, top - i - 8, scaleByHp(44), 4);
			j = 35;
		} else if (displayType == 2) {
			Slot.drawText(Slot.slotB, g, UiStrings.activeForceSuffix, left,
				top - i - 18, 2, -3407617, -16777216);

			g.setTint(-16777216);
			g.fillRect(left - 27, top - i - 10,54, 7);
		
			g.setTint(-65536);
			g.fillRect(left - 26, top - i - 9, scaleByHp(52), 5);

			j = 35;
		} else if (displayType == 3) {
			j = 40;
			Slot.drawText(Slot.slotB, g, getTemplate().subLabel, left,
				top - i - 25, 2, -16712436, -16777216);

			Slot.drawText(Slot.slotB, g, getTemplate().label, left,
				top - i - 15, 2, -1, -16777216);

			g.setTint(-16777216);
			g.fillRect(left - 15, top - i - 8,30, 4);
			
			g.setTint(-65536);
			g.fillRect(left - 14, top - i - 7, scaleByHp(28), 2);
		} else if (displayType == 8) {
			Slot.drawText(Slot.slotB, g, getTemplate().label, left,
				top - i - 18, 2, -5113342, -16777216);

			g.setTint(-16777216);
			g.fillRect(left - 27, top - i - 10,54, 7);
			
			g.setTint(-65536);
			g.fillRect(left - 26, top - i - 9, scaleByHp(52), 5);
			j = 35;
		} else if (displayType == 7) {
			Slot.drawText(Slot.slotB, g, getTemplate().subLabel, left,
				top - i - 19, 2, -5113342, -16777216);

			g.setTint(-16777216);
			g.fillRect(left - 23, top - i - 12,46, 6);
			
			g.setTint(-65536);
			g.fillRect(left - 22, top - i - 11, scaleByHp(44), 4);
			j = 35;
		} else if (displayType > 0) {
			g.setTint(-16777216);
			g.fillRect(left - 23, top - i - 9,46, 6);
			
			g.setTint(-65536);
			g.fillRect(left - 22, top - i - 8, scaleByHp(44), 4);
			j = 20;
		} else {
			g.setTint(-16777216);
			g.fillRect(left - 15, top - i - 8,30, 4);
			
			g.setTint(-65536);
			g.fillRect(left - 14, top - i - 7, scaleByHp(28), 2);
			j = 25;
		}
		if ((label != null) && (label
			.length() > 0))
		{
			// Any monster with a non-empty label sets the screen's canTrade flag while it is
			// drawn.
			GameScreen2.getInstance().canTrade = true;
			if (actionId == 221)
				Slot.drawText(Slot.slotB, g, new StringBuilder().append(label).append(UiStrings.waitSecondsLabel).toString(), left, top - i - 18, 2, -2560, -16777216);

			else {

				Slot.drawText(Slot.slotB, g, new StringBuilder().append(label).append(UiStrings.notOpenLabel).toString(), left, top - i - 18, 2, -2560, -16777216);

			}

			j = 35;
		}
		// Visible buffs are gathered first so that spacing and centring count only the icons
		// actually drawn.
		Vector localVector = new Vector();
		for (int k = 0; k < buffs.size(); k++) {
			Attachment buff = (Attachment)buffs.elementAt(k);
			if (!buff.isVisible()) {
				continue;
			}
			localVector.add(buff);
		}

		if (localVector.size() > 0) {
			// center the row of buff icons above the monster
			int m = -(localVector.size() - 1) * 17 / 2;
			for (int n = 0; n < localVector.size(); n++) {
				Attachment attachment2 = (Attachment)localVector.elementAt(n);
				if (!attachment2.isVisible()) {
					continue;
				}

				attachment2.draw(g, n * 17 + (left + m - 7), top - i - j - 5);
			}

			// Raises the target panel above the icon row.
			j += 16;
		}

		if ((GameScreen2.getInstance().currentTarget != null)
			&& (GameScreen2.getInstance().currentTarget.equals(this)))
		{

			GameScreen2.getInstance().leftPanel.setPosition(left, top - i - j + 6);
			GameScreen2.getInstance().leftPanel.draw(g, 0, 0);
		}
		if (speechBubble != null)
			speechBubble.paintText(g);
	}

	/**
	 * Returns n scaled by hp/maxHp, clamped to 0..n; the product is taken as a long so that a
	 * large hp times n cannot overflow int. With maxHp 0 the full width n is returned.
	 */
	public int scaleByHp(int n) {
		if (maxHp == 0) {
			return n;
		}
		long l = 0;
		try {
			l = (long) hp * n / maxHp;
			if (l > n) {
				l = n;
			}
		}
		catch (Exception exception)
		{
		}
		return (int)((l < 0) ? 0 : l);
	}

	/**
	 * Draws the trail copies first so they sit behind the body, then each part of the PartSet
	 * selected by frame.
	 */
	@Override
	public void render(CanvasPainter g) {
		if ((Util.isHidden()) || (drawMode == 2) || (hiddenTicks > 0)) {
			return;
		}
		if ((state == 4) || (state == 6) || 
			(getTemplate().tileObjects ==
			null))
		{
			return;
		}
		for (int t = 0; t < children.size(); t++) {
			((FadeEffect) children.elementAt(t)).render(g);
		}
		if (drawMode == 1)
			g.setAlpha(40);
		PartSet i = getTemplate().tileObjects[frame];
		// Only one overlay is applied, in priority order: shielded, then marked, then weakened or
		// slowed.
		if (shielded) {
			g.setOverlayColor(-1090781674);
		} else if (marked) {
			g.setOverlayColor(-592300170);
		} else if ((weakened) || (slowed)) {
			g.setOverlayColor(-263996674);
		}
		
		for (int j = 0; j < i.parts.length; j++) {
			short s = i.parts[j].x;
			short s1;
			int k;
			if (frozenTicks > 0) {
				// frozen monsters blink between two ice sprites at their home position
				if (GameCore.getInstance().pageCount % 12 > 6)
					s = 5088;
				else {
					s = 3920;
				}
				s1 = 0;
				Cache.drawSprite(g, s, s1, homeX, homeY, 33);

			}
			else if ((isSpecial()) && (state == 5)) {
				// Fades with the phase countdown started in chooseMove: phase 30 gives 105, capped
				// to 48; phase 12 gives 45; phase 3 gives 0.
				int alpha = phase / 4 * 15;
				if (alpha > 48) {
					alpha = 48;
				}
				// isFirst chooses mirroring: the part's horizontal offset is subtracted from left
				// and its flags mapped for one facing, or added with the other mapping.
				if (isFirst()) {
					s1 = Util.mapFacingLeft(i.parts[j].flags);
					k = left - i.parts[j].y;
				} else {
					s1 = Util.mapFacingRight(i.parts[j].flags);
					k = i.parts[j].y + left;
				}
				Cache.drawSpriteAlpha(g, s, s1, k, top + i.parts[j].width, 51, alpha, 33);
			}
			else {
				if (isFirst()) {
					s1 = Util.mapFacingLeft(i.parts[j].flags);
					k = left - i.parts[j].y;
				} else {
					s1 = Util.mapFacingRight(i.parts[j].flags);
					k = i.parts[j].y + left;
				}
				Cache.drawSprite(g, s, s1, k, top + i.parts[j].width, 33);
			}
		}

		// Alpha and overlay colour are reset so the next entity drawn is unaffected.
		g.resetAlpha();
		g.resetColor();
	}

	public void showBubble(String text) {
		speechBubble = new WrappedText(text);
	}

	/**
	 * Advances animSeq and stores the template tile index in frame; mode is tick's stun flag,
	 * which ends a state 2 animation and drops the monster to state 0. Exceptions are swallowed,
	 * so an out-of-range row leaves frame unchanged.
	 */
	public void advanceFrame(boolean mode) {
		try {
			if ((state == 4) || (state == 6)) {
				return;
			}
			animSeq++;
			byte local;
			// States 1 and 5 both loop row 1 of tileRows.
			if ((state == 1) || (state == 5)) {
				if (animSeq >= getTemplate().tileRows[1].length) {
					animSeq = 0;
				}
				local = getTemplate().tileRows[1][animSeq];
			} else {
				if ((mode) && (state == 2)) {
					animSeq = 0;
					state = 0;
				}
				if (altRow > 0) {
					if (animSeq >= getTemplate().tileRows[altRow].length) {
						animSeq = 0;
						altRow = -1;
						if (state == 3) {
							setIdleState();
						}
					}
				} else if (animSeq >= getTemplate().tileRows[state].length) {
					animSeq = 0;
					if (state == 3) {
						setIdleState();
					}
				}
				// spawning monsters with extra rows pick one of them at random
				if ((state == 3) && (getTemplate().tileRows.length > 4)) {
					if (altRow == -1) {
						altRow = (byte)(state + 
							Util.randomInt(getTemplate().tileRows.length - state));
					}
					local = getTemplate().tileRows[altRow][animSeq];
				} else {
					local = getTemplate().tileRows[state][animSeq];
				}
			}
			frame = local;
		}
		catch (Exception exception) { }
	}

	public void setPosition2(int x, int y) {
		shadowX = targetX = homeX = left = (short)x;

		shadowY = targetY = homeY = top = (short)y;
	}

	@Override
	public int getLayer() {
		return 3;
	}

	@Override
	public int getRight() {
		// The box is centred horizontally on left with its bottom at top; width 40 and left 100
		// give 80..120.
		return width / 2 + left;
	}

	@Override
	public int getBottom() {
		return top;
	}

	@Override
	public int getLeft() {
		return left - width / 2;
	}

	@Override
	public int getTop() {
		return top - height;
	}

	@Override
	public String getLabel() {
		// Joins hp and maxHp with no separator between them; a maxHp above 1,000,000 is shown
		// divided by 1000, so 2,500,000 becomes 2500.
		if (maxHp > 0) {
			String numStr = TextHelper.appendIntAndString(new StringBuilder(), maxHp, "");
			if (maxHp > 1000000) {
				numStr = maxHp / 1000 + "";
			}
			return hp + "" + numStr;
		}
		return "";
	}

	@Override
	public String getSubLabel() {
		if (maxExp > 0) {
			String numStr = TextHelper.appendIntAndString(new StringBuilder(), maxExp, "");
			if (maxExp > 1000000) {
				numStr = maxExp / 1000 + "";
			}
			return TextHelper.newBuilder("").append(level).append("").append(numStr).append("").toString();
		}
		return TextHelper.newBuilder("").append(level).toString();
	}

	@Override
	public String getHint()
	{
		if (getTemplate() != null) {
			return getTemplate().label;
		}
		return "";
	}

	/**
	 * displayType 8 always uses record 261; every other monster indexes skillRecords by actionId.
	 */
	public MapData getTemplate() {
		if (displayType == 8)
			return GameCore.getInstance().skillRecords[261];

		return GameCore.getInstance().skillRecords[actionId];
	}

	public int bottomY() {
		return top + height;
	}
	
	/**
	 * Per-frame step. The order matters: floor snap, counters, bound clamp, status flags from
	 * buffs, death check, state switch, ground reset, particle release, then frame advance, so the
	 * later steps see the flags set this tick.
	 */
	public void tick() {
		// the fading trail images of a weakened monster run out and leave the list by themselves
		for (int t = children.size() - 1; t >= 0; t--) {
			((FadeEffect) children.elementAt(t)).tick();
		}
		if (needsFloorSnap) {
			needsFloorSnap = false;
			snapToFloor();
		}
		if (hiddenTicks > 0) {
			hiddenTicks -= 1;
		}
		if (frozenTicks > 0) {
			frozenTicks -= 1;
		}
		// The clamp is skipped while jumping (5) or in state 4, and for categories 9 and 11, so
		// jumps may leave the wander square.
		if ((state != 4) && (state != 5) && (getTemplate().category != 9) && (getTemplate().category != 11)) {
			if ((left < leftBound()) || (targetX < leftBound())) {
				shadowX = targetX = left = leftBound();
			}
			if ((left > rightBound()) || (targetX > rightBound())) {
				shadowX = targetX = left = rightBound();
			}
			if ((top < topBound()) || (targetY < topBound())) {
				shadowY = targetY = top = topBound();
			}
			if ((top > bottomBound()) || (targetY > bottomBound())) {
				shadowY = targetY = top = bottomBound();
			}
		}
		try {
			animDivisor = 1;
			slowed = false;weakened = false;
			marked = false;shielded = false;
			if ((speechBubble != null) && (speechBubble
				.moveAndCheckTimeout(centerX(), top - height + 2))) {
				speechBubble = null;
			}
			boolean flag = false;
			for (int i = 0; i < buffs.size(); i++) {
				Attachment attachment = (Attachment)buffs.elementAt(i);
				switch (attachment.type) {
				case 12:
				case 35:
				case 36:
				case 71:
				case 75:
				case 78:
					// These buff types set flag, which stops think from running and makes
					// advanceFrame end a state 2 animation.
					flag = true;
					break;
				case 8:
					shielded = true;
					break;
				case 9:
					marked = true;
					break;
				case 38:
					slowed = true;
					flag = true;
					break;
				case 10:
					weakened = true;
					animDivisor = 3;
					break;
				default:
					break;
				}
				attachment.applyTo(this);
			}
			// A monster already in the jump state keeps jumping; stepJump ends in state 4 on its
			// own.
			if ((hp <= 0) && (state != 4) && (state != 5)) {
				state = 4;
			}
			if (idleCountdown > 0) {
				idleCountdown -= 1;
				if (idleCountdown == 1) {
					state = 0;
				}
			}
			switch (state) {
			case 7:
				if ((!flag) && 
					((animDivisor == 0) || (GameCore.getInstance()
					.pageCount %
					animDivisor == 0)))
				{
					think();
				}

				shadowX = left;shadowY = top;
				if (LocalPlayer.tileAt(left, top) == null) {
					state = 2;
				}

				break;
			case 0:
				// Idle monsters re-enter their default state on the first tick, then with a
				// 1-in-80 chance per tick.
				if ((Util.randomInt(80) == 0) || (firstIdle)) {
					firstIdle = false;
					setIdleState();
				}
				break;
			case 1:
				if ((animSeq >= getTemplate().tileRows[1].length - 1))
				{
					if (isAirborne()) {
						state = 2;
					} else setIdleState();
				}
				clampToHome();break;
			case 2:
				if ((!flag) && (
					(animDivisor ==
					0) || (GameCore.getInstance().pageCount %
					animDivisor == 0)))
				{
					think();
				}

				shadowX = left;shadowY = top;
				// Categories 9 and 11 switch to state 7 when tileAt finds a tile at their position
				// and return to 2 when it finds none.
				if (((getTemplate().category == 9) || (getTemplate()
					.category == 11)) &&
					(LocalPlayer.tileAt(left, top) != null)) {
					state = 7;
				}

				break;
			case 5:
				stepJump();break;
			case 3:
				stepArc();break;
			default:
				break;
			}
			// Categories other than 3, 4, 9 and 11 stay pinned to their home row outside jumps.
			if ((getTemplate().category != 3) && (getTemplate().category != 4) && (getTemplate().category != 11) && (getTemplate().category != 9) && (state != 5) && (state != 4)) {
				top = homeY;
				shadowY = top;
			}
			if ((state == 5) || (state == 4)) {
				// While jumping or in state 4, pending particles are aimed at the monster's centre
				// and handed to the screen's animation list.
				for (int j = particles.size() - 1; j >= 0; j--) {
					MovingActor movingActor = (MovingActor)particles.elementAt(j);
					movingActor.setPath(movingActor.startX, movingActor.startY, centerX(), centerY());
					particles.remove(movingActor);
					GameScreen2.getInstance().animations2.addElement(movingActor);
				}
			}
			if ((state != 5) && (state != 1) && (state != 3) && (isInert())) {
				left = homeX;top = homeY;
			}
			// A slowed monster holds its current frame.
			if ((!slowed) && 
				((animDivisor == 0) || (GameCore.getInstance()
				.pageCount %
				animDivisor == 0)))
			{
				advanceFrame(flag);
			}
		}
		catch (Exception exception)
		{
			Util.logError();
		}
	}

	/**
	 * Only during action types 4 and 14 and when the label equals the local player's name: if the
	 * player is over 15 px away, it is sent toward the side given by kind, and true is returned.
	 */
	public boolean tryEscape() {
		boolean flag = (GameScreen2.getInstance().actionType == 4) || (GameScreen2.getInstance().actionType == 14);
		if ((flag) &&
			(label
			.equals(LocalPlayer.getInstance().displayName)) && 
			(!LocalPlayer.getInstance().isBlocked()))
		{
			if (kind == 3) {
				if (Util.distanceBetween(LocalPlayer.getInstance(), this) > 15) {
					LocalPlayer.getInstance().tryMoveTo(left + 15, top, kind);
					return true;
				}
			} else if (Util.distanceBetween(LocalPlayer.getInstance(), this) > 15) {
				LocalPlayer.getInstance().tryMoveTo(left - 15, top, kind);
				return true;
			}
			if (Util.distanceBetween(LocalPlayer.getInstance(), this) > 15) {
				LocalPlayer.getInstance().tryMoveTo(left, top, kind);
			}
			return true;
		}
		return false;
	}

	/**
	 * The else-if chain corrects at most one axis per call, checked left, top, right, then bottom.
	 */
	private void clampToHome()
	{
		if (left < homeX - getTemplate().wanderRange)
			left = (short)(homeX - getTemplate().wanderRange);
		else if (top < homeY - getTemplate().wanderRange)
			top = (short)(homeY - getTemplate().wanderRange);
		else if (left > homeX + getTemplate().wanderRange)
			left = (short)(homeX + getTemplate().wanderRange);
		else if (top > homeY + getTemplate().wanderRange)
			top = (short)(homeY + getTemplate().wanderRange);
		shadowX = left;shadowY = top;
	}

	public boolean isStatic() {
		return (getTemplate().category == 9) || (getTemplate().category == 10) || (getTemplate().category == 11) || ((OptionsScreen2.getInstance().canAct()) && (displayType == 3));
	}

	public boolean isAirborne()
	{
		return (getTemplate().category == 11) || (getTemplate().category == 9);
	}

	public boolean isInert()
	{
		return (getTemplate().category == 2) || (
			(getTemplate().category == 10) || (getTemplate()
			.category == 8));
	}

	/**
	 * Categories other than 3 drop top to the tile found at the position, then setPosition2 makes
	 * that point the new home.
	 */
	public void snapToFloor()
	{
		if (getTemplate().category != 3) {
			ShortPoint p = LocalPlayer.tileAt(left, top);
			if (p != null)
				top = p.top;
		}
		setPosition2(left, top);
	}

	private void stepJump()
	{
		if (isSpecial()) {
			phase -= 1;
			if (phase == 0) {
				state = 4;
			}
			return;
		}
		// Kind 3 moves right 5 px per tick. It rises until half of jumpDistance is covered (50 px
		// by default), with velocityY down to -5, then falls at +3 per tick up to 9 and is clamped
		// at targetY.
		if (kind == 3) {
			if (left + 3 < targetX) {
				if (left - originX < jumpDistance / 2) {
					velocityY -= 1;
					if (velocityY < -5) {
						velocityY = -5;
					}
					top += velocityY;
				} else {
					velocityY += 3;
					if (velocityY > 9) {
						velocityY = 9;
					}
					top += velocityY;
					if (top > targetY) {
						top = targetY;
					}
				}
				left = (short)(left + 5);
				shadowY = targetY;
				shadowX = left;
				return;
			}
			shadowX = targetX;
			left = targetX;
			top = shadowY = targetY;
		} else if (kind == 2) {
			// Mirror of the kind 3 case moving left, but the rise speeds up by 2 per tick.
			if (left - 3 > targetX) {
				if (originX - left < jumpDistance / 2) {
					velocityY -= 2;
					if (velocityY < -5) {
						velocityY = -5;
					}
					top += velocityY;
				} else {
					velocityY += 3;
					if (velocityY > 9) {
						velocityY = 9;
					}
					top += velocityY;
					if (top > targetY) {
						top = targetY;
					}
				}
				left = (short)(left - 5);
				shadowY = targetY;
				shadowX = left;
				return;
			}
			shadowX = targetX;
			left = targetX;
			top = shadowY = targetY;
		} else {
			// Kind 1 lands below its start: velocityY goes from -4 to -12 over 8 ticks, lifting
			// top by 4+5+...+11 = 60 px, then drops at 18 and slows to no less than 2 until
			// reaching targetY.
			if (kind == 1) {
				if (phase == 0) {
					top += velocityY;
					shadowY += 2;
					velocityY -= 1;
					if (velocityY <= -12) {
						phase = 1;
						velocityY = 18;
					}
					return;
				}
				if (phase != 1) {
					return;
				}
				if (top + velocityY >= targetY) {
					left = shadowX = targetX;
					shadowY = targetY;
					top = targetY;
					state = 4;
					return;
				}
				top += velocityY;
				shadowY = (short)(velocityY / 2 + shadowY);
				velocityY -= 1;
				if (velocityY < 2) {
					velocityY = 2;
				}
			} else {
				// The upward case rises 22 px in four ticks (4+5+6+7), then climbs at -12, slowing
				// to no less than -2, until top passes targetY.
				if (phase == 0) {
					top += velocityY;
					shadowY -= 4;
					velocityY -= 1;
					if (velocityY <= -8) {
						phase = 1;
						velocityY = -12;
					}
					return;
				}
				if (phase != 1) {
					return;
				}
				if (top + velocityY <= targetY) {
					left = shadowX = targetX;
					shadowY = targetY;
					top = targetY;
					state = 4;
					return;
				}
				top += velocityY;
				shadowY = (short)((velocityY < -8 ? velocityY / 2 : velocityY * 2) + shadowY);
				if (shadowY < targetY) {
					shadowY = targetY;
				}
				velocityY += 1;
				if (velocityY > -2) {
					velocityY = -2;
				}
			}
			// drift sideways while flying up or down
			if (!hitFlip) {
				subState += 1;
				if (subState > 2) {
					subState = 2;
				}
			} else {
				subState -= 1;
				if (subState < -2) {
					subState = -2;
				}
			}
			left += subState;
			shadowX += subState;
			return;
		}
		// Reached after a kind 3 or kind 2 jump lands on its target.
		state = 4;
	}

	/**
	 * Sways the monster horizontally in three phases and returns it to originX, after which phase
	 * 3 stops movement; category 2 does not move.
	 */
	private void stepArc()
	{
		try {
			if ((getTemplate().category != 2) && (phase != 3)) {
				if (hitFlip) {
					if (phase == 0) {
						subState += 2;
						left += subState;
						if (subState >= 4) {
							phase = 1;
						}
					} else if (phase == 1) {
						subState -= 2;
						left += subState;
						if (subState < -3) {
							phase = 2;
						}
					} else if (phase == 2) {
						subState += 1;
						if (left + subState >= originX) {
							left = originX;
							phase = 3;
						} else {
							left += subState;
						}
					}
				} else if (phase == 0) {
					subState -= 2;
					left += subState;
					if (subState <= -4) {
						phase = 1;
					}
				} else if (phase == 1) {
					subState += 2;
					left += subState;
					if (subState > 4) {
						phase = 2;
						subState = 0;
					}
				} else if (phase == 2) {
					subState += 1;
					if (left - subState <= originX) {
						left = originX;
						phase = 3;
					}
					else
						left -= subState;
				}
			}

			// release the attack effect halfway through the animation
			if ((animSeq == getTemplate().tileRows[state].length / 2) &&
				(effect != null))
			{
				GameScreen2.getInstance().effects2.add(effect);
				effect = null;
				if ((actionId == 219) || (actionId == 220)) {
					hiddenTicks = 30;
				}
			}
		}
		catch (Exception localException)
		{
		}
	}

	private boolean isSpecial() {
		return (actionId == 240) || (actionId == 241);
	}

	/**
	 * Steps up to speed pixels per axis without overshooting: left 100, targetX 97 and speed 5
	 * give 97, not 95. Kind is set by the horizontal direction, 3 for left and 2 for right.
	 */
	private void moveToTarget() {
		if (left > targetX) {
			left = (short)(left - speed);
			if (left < targetX) {
				left = targetX;
			}
			kind = 3;
		} else if (left < targetX) {
			left = (short)(left + speed);
			if (left > targetX) {
				left = targetX;
			}
			kind = 2;
		}
		if (top > targetY) {
			top = (short)(top - speed);
			if (top < targetY)
				top = targetY;
		}
		else if (top < targetY) {
			top = (short)(top + speed);
			if (top > targetY)
				top = targetY;
		}
	}

	/** A frozen or dead monster cannot act. */
	public boolean isBlocked() {
		return frozenTicks > 0 || isStopped();
	}

	public void setIdleState() {
		// Inert monsters return 0, non-airborne ones 2, and airborne ones 0.
		state = (isInert() ? (byte)0 : !isAirborne() ? (byte)2 : 0);
	}

	/**
	 * The four bounds form a square of side 2*wanderRange centred on home, used by tick's clamp.
	 */
	public short topBound()
	{
		return (short)(homeY - getTemplate().wanderRange);
	}

	public short leftBound()
	{
		return (short)(homeX - getTemplate().wanderRange);
	}

	public short bottomBound()
	{
		return (short)(homeY + getTemplate().wanderRange);
	}

	public short rightBound()
	{
		return (short)(homeX + getTemplate().wanderRange);
	}

	/** The per-frame step under the name Monster2 calls it by. */
	public void update() {
		tick();
	}
}
