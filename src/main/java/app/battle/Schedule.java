/*
 * Describes a time window whose start and end may be -1 when unset, along with names, rules, two
 * messages and exceptions. getCurrentStatus picks a status label from the current time, and
 * describe builds the begin and end text.
 */
package app.battle;

import app.text.TextHelper;
import java.util.Vector;

public class Schedule {

	public long startTime;
	public long endTime;
	public String[] names;
	public Vector rules = new Vector();
	public String[] messages = new String[2];
	public Vector exceptions = new Vector();

	public String getCurrentStatus() {
		long currentTime = Util.currentTime();
		// Checks run in order: before the start, then at or after the end, then inside the window.
		// A window with an unset end that has already started, or with both ends unset, returns
		// "".
		if (startTime != -1 && currentTime < startTime) {
			return UiStrings.stoneLevelSuffix;
		}
		if (endTime != -1 && currentTime >= endTime) {
			return UiStrings.alreadyEndedLabel;
		}
		if (startTime != -1 && startTime <= currentTime) {
			if (endTime != -1 && currentTime < endTime) {
				return UiStrings.systemLabel;
			}
		}
		return "";
	}

	public String describe() {
		String time = UiStrings.beginLabel2;
		String startTimeStr = "";
		if (startTime >= 0) {
			startTimeStr = time + Util.formatTime(startTime);
		}

		time = UiStrings.endLabel;
		String endTimeStr = "";
		if (endTime >= 0) {
			endTimeStr = time + Util.formatTime(endTime);
		}

		StringBuilder sb;
		// When both times exist, the start text seeds the builder and is blanked, so
		// appendTwoStrings does not add it a second time.
		if (startTime >= 0 && endTime >= 0) {
			sb = TextHelper.newStringBuilder(startTimeStr);
			startTimeStr = "";
		} else {
			sb = new StringBuilder();
		}
		return TextHelper.appendTwoStrings(sb, startTimeStr, endTimeStr);
	}
}
