package app.battle;

public class PendingAction {

	public String title;
	public int amount;
	public long expireTime;
	public Skill owner;
	public int level;
}
