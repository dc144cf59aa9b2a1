package app.battle;

public class PendingAction {

	public String title;
	public int amount;
	public long expireTime;
	public Skill owner;
	public int level;
	/** The listing's number on the server (buy and withdraw name it). */
	public int id;
}
