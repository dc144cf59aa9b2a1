package app.battle;

public class Option2 {

	public String key;
	public String value;
	public int weight;
}
