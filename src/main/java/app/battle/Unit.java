/*
 * A unit whose type stats come from GameCore's buffRecords at typeIndex. It carries attack and
 * defense bonuses and keeps its cooldown as an absolute ready time. startCooldown or setCooldown
 * sets that time. canEngage and tryEngage then refuse while the time has not passed or the
 * player's energy is below range, and show a message to the local player in some cases.
 */
package app.battle;

import java.util.Comparator;

import app.net.GameCore;
import app.screen.OptionsScreen2;

public class Unit implements Cloneable {

	public short rank;
	public String displayName;
	public byte faction;
	public byte state;
	public short posX;
	public int cooldownMs;
	private long readyTime;
	public boolean selected;
	private short attackBonus;
	private short defenseBonus;
	public short typeIndex;
	public short range;
	private int hitCounter = 0;

	public float getCooldownRatio() {
		// step is a 25th of cooldownMs; for example, a cooldownMs of 1000 with 400 ms left gives a
		// step of 40 and a ratio of 10. When the unit is ready, or cooldownMs is under 25, the
		// result is 26.
		int remaining = (int) (this.readyTime - Util.currentTime());
		float step = (float) (this.cooldownMs / 25);
		return remaining > 0.0F && step != 0.0F ? (float) remaining / step : 26.0F;
	}

	public static final Comparator ascendingOrder = new AscendingItemOrder();

	public static final Comparator descendingOrder = new DescendingItemOrder();

	/**
	 * Milliseconds left until ready, negative once the ready time has passed.
	 */
	public float getRemainingCooldown() {
		return this.readyTime - Util.currentTime();
	}

	public void setAttackBonus(short bonus) {
		this.attackBonus = bonus;
	}

	public void setDefenseBonus(short bonus) {
		this.defenseBonus = bonus;
	}

	/**
	 * Adds the stored bonus to the caller's base and casts the sum to short; getDefense does the
	 * same with the defense bonus.
	 */
	public short getAttack(int base) {
		return (short) (this.attackBonus + base);
	}

	public short getDefense(int base) {
		return (short) (this.defenseBonus + base);
	}

	public void startCooldown() {
		this.readyTime = Util.currentTime() + (long) this.cooldownMs;
	}

	/**
	 * A non-positive delay sets the ready time to now, and canEngage accepts only once the clock
	 * has moved past it, because it refuses while readyTime >= now.
	 */
	public void setCooldown(long delay) {
		if (delay > 0L) {
			this.readyTime = Util.currentTime() + delay;
		} else {
			this.readyTime = Util.currentTime();
		}
	}

	public boolean canEngage(LocalPlayer player) {
		// Refuses while readyTime has not passed or energy is below range. A message shows only to
		// the local player: when maxEnergy is below range, or when OptionsScreen2.inGame is set
		// and current energy is below range, which also clears inGame. Other refusals are silent.
		if (readyTime >= Util.currentTime() || player.currentEnergy < range) {
			if (player.maxEnergy < range && player.isLocalPlayer()) {
				GameCore.getInstance().getSession()
						.showMessage(
								UiStrings.deleteReadLabel + " " + this.getType().name,
								-65536);
				return false;
			} else if (OptionsScreen2.inGame && player.currentEnergy < range
					&& player.isLocalPlayer()) {
				OptionsScreen2.inGame = false;
				GameCore
						.getInstance()
						.getSession()
						.showMessage(
								UiStrings.deleteReadLabel + " "
										+ this.getType().name, -65536);
				return false;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	public boolean tryEngage(LocalPlayer player) {
		if (readyTime >= Util.currentTime() || player.currentEnergy < range) {
			// Uses the same checks and messages as canEngage; each refusal toggles hitCounter
			// between 0 and 1, and a success resets it to 0.
			++hitCounter;
			if (hitCounter >= 2) {
				hitCounter = 0;
			}

			if (player.maxEnergy < range && player.isLocalPlayer()) {
				GameCore.getInstance().getSession()
						.showMessage(
								UiStrings.deleteReadLabel + " "
										+ this.getType().name, -65536);
				return false;
			} else if (OptionsScreen2.inGame && player.currentEnergy < range
					&& player.isLocalPlayer()) {
				OptionsScreen2.inGame = false;
				GameCore
						.getInstance()
						.getSession()
						.showMessage(
								UiStrings.deleteReadLabel + " "
										+ this.getType().name, -65536);
				return false;
			} else {
				return false;
			}
		} else {
			hitCounter = 0;
			return true;
		}
	}

	@Override
	public Unit clone() {
		try {
			return (Unit) super.clone();
		} catch (Exception e) {
			Util.logError();
			return null;
		}
	}

	/**
	 * Priorities below 5, or exactly 6, count as melee, so priority 1 counts as both melee and
	 * flying.
	 */
	public boolean isMelee() {
		return this.getType().priority < 5 || this.getType().priority == 6;
	}

	public boolean isFlying() {
		return this.getType().priority == 1;
	}

	/**
	 * The type is looked up on every call, so a typeIndex outside buffRecords throws.
	 */
	public AnimationInfo getType() {
		return GameCore.getInstance().buffRecords[this.typeIndex];
	}
}
