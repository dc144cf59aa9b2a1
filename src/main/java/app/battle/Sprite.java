/*
 * Holds a sprite's id, label, position, size and optional text lines. The id, label and position
 * are read-only, and text forms of the coordinates come from Util.toText. After construction only
 * the lines and the public width and height can change.
 */
package app.battle;

import java.util.Comparator;

public class Sprite {
	private int spriteId;
	private String label;
	private String[] lines;
	private int posX;
	private int posY;
	public int width;
	public int height;

	public int getSpriteId() {
		return spriteId;
	}

	public int getPosX() {
		return posX;
	}

	public String getPosXText() {
		return Util.toText(posX);
	}

	public int getPosY() {
		return posY;
	}

	public String getPosYText() {
		return Util.toText(posY);
	}

	public String getLabel() {
		return label;
	}

	public void setLines(String[] lines) {
		this.lines = lines;
	}

	public String[] getLines() {
		return lines;
	}

	/**
	 * One shared comparator that orders sprites by posX, smallest first.
	 */
	public static Comparator depthComparator = new DepthComparator();

	public Sprite(int spriteId, String label, int posX, int posY, int width,
			int height) {
		this.spriteId = spriteId;
		this.posX = posX;
		this.posY = posY;
		this.label = label;
		this.width = width;
		this.height = height;
	}

	/**
	 * The visibility test passes posX and posY to Util.isInView.
	 */
	public boolean isOnScreen() {
		return Util.isInView(this.posX, this.getPosY());
	}

	public Sprite() {
	}
}
