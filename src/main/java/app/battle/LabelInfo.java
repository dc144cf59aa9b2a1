/*
 * Holds one label's text, hint, kind, position offsets and optional prefix and suffix, and
 * provides a trimmed display form and a field-by-field copy.
 */
package app.battle;

import app.text.TextHelper;

public class LabelInfo {

	public short kind;
	public String hint;
	public String text;
	public short offsetY;
	public short offsetX;
	public boolean visible;
	public String prefix = "";
	public String suffix = "";

	/**
	 * Returns the trimmed text; when prefix is non-empty, the result is built through TextHelper
	 * from the trimmed text and the prefix, and suffix plays no part here.
	 */
	public String getDisplayText() {
		String trimmed = text.trim();
		return prefix.length() > 0 ? TextHelper.appendTwoStrings(
				TextHelper.newStringBuilderStrings(trimmed, ""), prefix, "") : trimmed;
	}

	@Override
	public LabelInfo clone() {
		LabelInfo copy = new LabelInfo();
		copy.kind = kind;
		copy.text = text;
		copy.hint = hint;
		copy.offsetX = offsetX;
		copy.offsetY = offsetY;
		copy.prefix = prefix;
		copy.suffix = suffix;
		return copy;
	}
}
