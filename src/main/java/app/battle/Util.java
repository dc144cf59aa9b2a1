/*
 * Static helpers for the whole game. Every clock reading goes through now(), which shifts the
 * local clock by timeOffset, so the time-of-day windows, countdowns and night test all follow the
 * server's time. Error reports take no exception: write() walks the current stack to name the
 * first caller outside this class, then routes the text by level to the libGDX logger, or to
 * standard error before the app exists. The format, template, split and truncate helpers turn
 * numbers and seconds into display text, some using unit words from UiStrings. The random helpers
 * share one generator, and the render switches read Settings2 flags on every call.
 */
package app.battle;

import app.bitmap.CanvasPainter;
import app.input.CharsetHolder;
import app.ui.component.Entity;
import app.ui.component.ShortPoint;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;

import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

/**
 * The game's static toolbox: clock, error log, number and time texts, random numbers, rectangle and
 * segment geometry, string helpers, colours and file access. Many members are aliases of one
 * another: each alias calls the member that holds the code.
 */
public class Util {

    /** Server clock minus local clock in ms (set from S:-78); every clock method below adds it. */
    public static long timeOffset;

    /**
     * Passed to every libGDX log call and put in front of every standard-error line, so all
     * reports from this class can be filtered together.
     */
    private static final String TAG = "ninja";
    /**
     * One generator shared by every random helper, created without a fixed seed.
     */
    private static final Random random = new Random();

    protected Util() {
    }

    // ---- clock ----

    /** Milliseconds of the game clock: the local clock moved by timeOffset to the server's time. */
    public static long now() {
        // timeOffset is added here rather than at each caller, so every alias and every day or
        // second calculation uses the same shifted clock. Until timeOffset is set it is 0, and
        // this returns plain local time.
        return System.currentTimeMillis() + timeOffset;
    }

    public static long currentTime() {
        return now();
    }

    public static long currentTimeMillis() {
        return now();
    }

    public static long currentMillis() {
        return now();
    }

    public static long nowMillis() {
        return now();
    }

    public static long timeMillis() {
        return now();
    }

    /** Day of the week of the game clock, Monday 0 to Sunday 6 (the order of UiStrings.weekdayNames). */
    public static int currentDay() {
        // The calendar uses the device's default time zone, so the weekday and the seconds are
        // local wall-clock values of the shifted instant.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now());
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Monday 2 gives (2+5)%7 = 0, Saturday 7
        // gives 12%7 = 5 and Sunday 1 gives 6.
        return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /** Seconds since midnight on the game clock. */
    private static int secondOfDay() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now());
        // At 13:05:30 this gives 13*3600 + 5*60 + 30 = 47130.
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    /** Whether the time of day lies in [start, end), both in seconds since midnight. */
    public static boolean isInView(int start, int end) {
        int s = secondOfDay();
        // The end is excluded, so a window of 0..3600 covers 00:00:00 to 00:59:59. A window that
        // crosses midnight (start greater than end) never matches.
        return s >= start && s < end;
    }

    /** Seconds from now until the given second of the day (0 once it has passed). */
    public static int toCount(int secondOfDay) {
        // Counts only within the current day. At second 47130 a target of 50000 gives 2870, while
        // a target earlier in the day gives 0, not the wait until tomorrow.
        return Math.max(0, secondOfDay - secondOfDay());
    }

    /** Night on the game clock: from 18:00 to 6:00. */
    public static boolean isNightTime() {
        int s = secondOfDay();
        // The OR is needed because night wraps past midnight: 21:00 passes the first test, 03:00
        // passes the second, and 12:00 passes neither.
        return s >= 18 * 3600 || s < 6 * 3600;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Thread.sleep clears the interrupt flag when it throws, so it is set again here for
            // code further up; the sleep simply ends early.
            Thread.currentThread().interrupt();
        }
    }

    public static void waitMillis(long ms) {
        sleep(ms);
    }

    // ---- error log ----
    // The callers report from catch blocks without handing on the exception, so the log names the
    // place the report came from.

    private static void write(int level, String kind) {
        // A new Throwable captures the call chain. Its first frames are write() itself and the
        // public alias, both in Util, so the loop skips every Util frame and stops at the first
        // outside caller.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Stays empty if every frame belongs to Util or the runtime gives no trace; the message
        // then ends in " in ".
        String where = "";
        for (StackTraceElement e : trace) {
            if (!e.getClassName().equals(Util.class.getName())) {
                where = e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber();
                break;
            }
        }
        String msg = kind + " in " + where;
        // Gdx.app is null until the libGDX application has started, so early reports go to
        // standard error instead of failing.
        if (Gdx.app == null) {
            System.err.println(TAG + ": " + msg);
        } else if (level == 0) {
            Gdx.app.error(TAG, msg);
        } else if (level == 1) {
            Gdx.app.log(TAG, msg);
        } else {
            Gdx.app.debug(TAG, msg);
        }
    }

    /**
     * All the error aliases down to logStack write the same level-0 "error" line. Only the
     * caller's class, method and line tell the reports apart.
     */
    public static void logError() {
        write(0, "error");
    }

    public static void reportError() {
        write(0, "error");
    }

    public static void report() {
        write(0, "error");
    }

    public static void onError() {
        write(0, "error");
    }

    public static void handleError() {
        write(0, "error");
    }

    public static void printError() {
        write(0, "error");
    }

    public static void printStack() {
        write(0, "error");
    }

    public static void logStack() {
        write(0, "error");
    }

    public static void logException() {
        write(0, "exception");
    }

    public static void reportMissing() {
        write(0, "missing resource");
    }

    public static void reportCloseFailure() {
        write(0, "close failed");
    }

    public static void logWarning() {
        write(1, "warning");
    }

    public static void logWarn() {
        write(1, "warning");
    }

    public static void debugTrace() {
        write(2, "trace");
    }

    /** Pushes out what the log has buffered. */
    public static void flush() {
        System.out.flush();
        System.err.flush();
    }

    // ---- numbers ----

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    /** a / b rounded up (rows needed for a items in rows of b). */
    public static int ceilDiv(int a, int b) {
        // Adding b - 1 before dividing rounds up: 10 items in rows of 4 give 13/4 = 3, 8 items
        // give 11/4 = 2, and 0 items give 0. b must not be 0, or the division throws.
        return (a + b - 1) / b;
    }

    public static int divCeil(int a, int b) {
        return ceilDiv(a, b);
    }

    public static int gridCount(int a, int b) {
        return ceilDiv(a, b);
    }

    /** A colour channel held to 0..255. */
    public static int clampColor(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    public static String intToString(int v) {
        return String.valueOf(v);
    }

    public static String toText(int secondOfDay) {
        // Works in whole minutes, so seconds are dropped: 47130 gives minute 785, shown as 13:05.
        // The % 24 wraps values of a day or more back to 00.
        int m = secondOfDay / 60;
        return two(m / 60 % 24) + ":" + two(m % 60);
    }

    private static String two(long v) {
        // Pads single digits with a leading zero: 5 becomes "05" and 12 stays "12".
        return v < 10 ? "0" + v : String.valueOf(v);
    }

    /** A number with dots between groups of three digits: 1234567 gives "1.234.567". */
    public static String formatNumber(long v) {
        // The groups are built from the digits of the magnitude, and the sign is put back at the
        // end.
        String digits = String.valueOf(Math.abs(v));
        StringBuilder sb = new StringBuilder();
        // The first group holds the leftover digits: 7 digits give a first group of 1, then 234
        // and 567. When the length divides by three, the first group is a full three, so 123456
        // gives "123.456" with no leading dot.
        int first = digits.length() % 3;
        if (first == 0) {
            first = 3;
        }
        sb.append(digits, 0, first);
        for (int i = first; i < digits.length(); i += 3) {
            sb.append('.').append(digits, i, i + 3);
        }
        return v < 0 ? "-" + sb : sb.toString();
    }

    public static String format(long v) {
        return formatNumber(v);
    }

    public static String formatLong(long v) {
        return formatNumber(v);
    }

    public static String formatCount(long v) {
        return formatNumber(v);
    }

    public static String formatLevel(long v) {
        return formatNumber(v);
    }

    public static String toDisplayNumber(long v) {
        return formatNumber(v);
    }

    public static String formatValue(long v) {
        return formatNumber(v);
    }

    /** A number given as text, grouped like formatNumber; other text is returned as it is. */
    public static String formatValue(String number) {
        try {
            // trim lets " 1500 " group to "1.500". Text that is not a long, and null (which makes
            // trim throw), falls into the catch and comes back unchanged.
            return formatNumber(Long.parseLong(number.trim()));
        } catch (Exception e) {
            return number;
        }
    }

    /** The client version as dotted digits: 73 gives "7.3". */
    public static String getMessageText(int version) {
        String digits = String.valueOf(version);
        StringBuilder sb = new StringBuilder();
        // Each digit becomes its own place, so 73 gives "7.3" and 105 gives "1.0.5".
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    // ---- time texts ----

    /** Seconds as "H:MM:SS", or "M:SS" under an hour. */
    public static String formatClock(int seconds) {
        // Negative input shows as "0:00" rather than a negative time.
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        // Minutes are padded only when hours are shown: 3725 gives "1:02:05", 125 gives "2:05" and
        // 59 gives "0:59".
        return (h > 0 ? h + ":" + two(m) : String.valueOf(m)) + ":" + two(s);
    }

    public static String formatShort(int seconds) {
        return formatClock(seconds);
    }

    public static String formatSeconds(int seconds) {
        return formatClock(seconds);
    }

    /** Seconds in the two largest units, with the unit words of UiStrings: "2 day 5 hour". */
    public static String formatDuration(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int[] sizes = { 86400, 3600, 60, 1 };
        String[] units = { UiStrings.dayLabel, UiStrings.hourLabel, UiStrings.minuteLabel, UiStrings.secondLabel };
        StringBuilder sb = new StringBuilder();
        int shown = 0;
        // Stops after two units, and also at the first zero unit once something has been shown. So
        // 90061 gives "1 day 1 hour", and 86460 (1 day, 0 hours, 1 minute) gives only "1 day".
        for (int i = 0; i < sizes.length && shown < 2; i++) {
            int n = seconds / sizes[i];
            seconds %= sizes[i];
            // The seconds unit is forced when nothing has been shown yet, so 0 gives "0 second"
            // instead of empty text. Leading zero units are skipped: 125 gives "2 minute 5
            // second".
            if (n > 0 || (i == sizes.length - 1 && shown == 0)) {
                if (shown > 0) {
                    sb.append(' ');
                }
                sb.append(n).append(' ').append(units[i]);
                shown++;
            } else if (shown > 0) {
                break;
            }
        }
        return sb.toString();
    }

    public static String formatTime(int seconds) {
        return formatDuration(seconds);
    }

    /**
     * A millisecond value: from 10^12 on (September 2001) it is a point in time and gives its
     * date, below it is a length of time.
     */
    public static String formatDuration(long ms) {
        // Below this threshold ms / 1000 stays under 10^9, so a non-negative value fits the int
        // cast below.
        if (ms >= 1000000000000L) {
            return formatDate(ms);
        }
        // The sub-second remainder is dropped, so 1999 ms counts as 1 second.
        return formatDuration((int) (ms / 1000L));
    }

    public static String formatTime(long ms) {
        return formatDuration(ms);
    }

    /** A point in time (ms) as "HH:mm dd/MM/yyyy". */
    public static String formatDate(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        // Calendar months start at 0, hence the +1, and the year is not padded. The value is used
        // as given: it is not shifted by timeOffset, and it is shown in the device's default time
        // zone.
        return two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE)) + " "
                + two(c.get(Calendar.DAY_OF_MONTH)) + "/" + two(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    // ---- templates: the texts mark the place of a value with '#' ----

    /**
     * Puts value in the place of the first '#' of template (or of a "%s"/"%d" where a text holds
     * one); a template without a place gets the value after it.
     */
    public static String format(String template, String value) {
        if (template == null) {
            return value;
        }
        // '#' takes priority over the printf-style markers even when one of those comes first.
        // Only the first place is filled, so a second '#' stays in the text.
        int at = template.indexOf('#');
        int len = 1;
        if (at < 0) {
            at = template.indexOf("%s");
            if (at < 0) {
                at = template.indexOf("%d");
            }
            // A length of 2 covers both two-character markers. It is also set when no marker was
            // found, but that case returns before the length is used.
            len = 2;
        }
        if (at < 0) {
            // With no place the value is appended without a space: "Level" and "5" give "Level5".
            return template + value;
        }
        // "Gold: # left" with "12" gives "Gold: 12 left".
        return template.substring(0, at) + value + template.substring(at + len);
    }

    public static String formatString(String template, String value) {
        return format(template, value);
    }

    public static String formatText(String template, String value) {
        return format(template, value);
    }

    public static String fillTemplate(String template, String value) {
        return format(template, value);
    }

    public static String formatLabel(String template, String value) {
        return format(template, value);
    }

    public static String formatWith(String template, String value) {
        return format(template, value);
    }

    public static String formatValue(String template, String value) {
        return format(template, value);
    }

    // ---- strings ----

    /** Splits s at every occurrence of sep (taken literally, not as a pattern). */
    public static String[] split(String s, String sep) {
        if (s == null) {
            return new String[0];
        }
        // An empty separator would match at every index and never move the search forward, so the
        // whole text comes back as one part.
        if (sep == null || sep.length() == 0) {
            return new String[] { s };
        }
        Vector parts = new Vector();
        int from = 0;
        int at;
        // Separators side by side or at either end keep their empty parts: "a,,b," split at ","
        // gives a, "", b, "".
        while ((at = s.indexOf(sep, from)) >= 0) {
            parts.addElement(s.substring(from, at));
            // The search resumes after the whole separator, so matches never overlap: "aaa" split
            // at "aa" gives "" and "a".
            from = at + sep.length();
        }
        parts.addElement(s.substring(from));
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    public static String[] splitString(String s, String sep) {
        return split(s, sep);
    }

    public static String trimText(String s) {
        return s == null ? "" : s.trim();
    }

    /** The text cut to at most max characters, ending in ".." when cut. */
    public static String truncate(String s, int max) {
        if (s == null) {
            return "";
        }
        // max includes the two dots: with max 6, "Shuriken" becomes "Shur..".
        if (s.length() <= max) {
            return s;
        }
        // Math.max keeps the cut index from going negative when max is under 2; the result is then
        // ".." alone.
        return s.substring(0, Math.max(0, max - 2)) + "..";
    }

    public static String fitText(String s, int max) {
        return truncate(s, max);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Text typed in the host's dialog: not empty and made only of letters the game's fonts hold
     * (CharsetHolder.charset), line breaks and the combining tone marks that ActivityListener joins to their vowels.
     */
    public static boolean isValidText(String s) {
        // Empty text is refused, but text made only of line breaks passes.
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n' || CharsetHolder.charset.indexOf(c) >= 0) {
                continue;
            }
            // Any other character is refused unless Unicode classes it as a non-spacing mark, the
            // category of combining accents and tone marks.
            if (Character.getType(c) != Character.NON_SPACING_MARK) {
                return false;
            }
        }
        return true;
    }

    // ---- random ----

    /** 0 to n - 1. */
    public static int randomInt(int n) {
        // A bound of 0 or below returns 0 instead of the exception nextInt throws for it.
        return n <= 0 ? 0 : random.nextInt(n);
    }

    public static int random(int n) {
        return randomInt(n);
    }

    public static int nextInt(int n) {
        return randomInt(n);
    }

    /** A random position in 0..n - 1 (title scene sprites are placed with it). */
    public static int toPixel(int n) {
        return randomInt(n);
    }

    public static long nextLong() {
        return random.nextLong();
    }

    /** from to to, both included. */
    public static int randomRange(int from, int to) {
        // Reversed bounds are swapped, so (5, 2) acts like (2, 5). The +1 below makes the upper
        // bound inclusive: (2, 5) draws nextInt(4), which is 0..3, and adds 2.
        if (to < from) {
            int t = from;
            from = to;
            to = t;
        }
        return from + random.nextInt(to - from + 1);
    }

    public static int randomBetween(int from, int to) {
        return randomRange(from, to);
    }

    public static boolean coinFlip() {
        return random.nextBoolean();
    }

    /** A one-in-ten chance. */
    public static boolean isRandomRoll() {
        // nextInt(10) gives 0..9 with equal weight, and only 0 passes.
        return random.nextInt(10) == 0;
    }

    // ---- geometry ----

    /** Straight-line distance, rounded down. */
    public static int distance(int x1, int y1, int x2, int y2) {
        // The differences are widened to long so squaring large coordinates cannot overflow int.
        // The cast truncates, so (0,0) to (3,5), which is the square root of 34, about 5.83, gives
        // 5.
        long dx = x2 - x1;
        long dy = y2 - y1;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    public static int distanceBetween(Entity a, Entity b) {
        // Measures between the entities' left/top corners.
        return distance(a.left, a.top, b.left, b.top);
    }

    /** Whether (px, py) lies in the rectangle from (x1, y1) to (x2, y2), edges included. */
    public static boolean inRect(int x1, int y1, int x2, int y2, int px, int py) {
        // The corners must be in order, x1 <= x2 and y1 <= y2; with swapped corners no point
        // matches.
        return px >= x1 && px <= x2 && py >= y1 && py <= y2;
    }

    public static boolean contains(int x1, int y1, int x2, int y2, int px, int py) {
        return inRect(x1, y1, x2, y2, px, py);
    }

    public static boolean containsPoint(int x1, int y1, int x2, int y2, int px, int py) {
        return inRect(x1, y1, x2, y2, px, py);
    }

    public static boolean pointInRect(int x1, int y1, int x2, int y2, int px, int py) {
        return inRect(x1, y1, x2, y2, px, py);
    }

    public static boolean rectContains(int x1, int y1, int x2, int y2, int px, int py) {
        return inRect(x1, y1, x2, y2, px, py);
    }

    public static boolean rectOverlaps(int x1, int y1, int x2, int y2, int px, int py) {
        return inRect(x1, y1, x2, y2, px, py);
    }

    public static boolean isHit(int x1, int y1, int x2, int y2, int px, int py) {
        return inRect(x1, y1, x2, y2, px, py);
    }

    public static boolean isInside(int x1, int y1, int x2, int y2, int px, int py) {
        return inRect(x1, y1, x2, y2, px, py);
    }

    public static boolean intersects(int x1, int y1, int x2, int y2, int px, int py) {
        return inRect(x1, y1, x2, y2, px, py);
    }

    /** Whether the rectangles (ax1, ay1)-(ax2, ay2) and (bx1, by1)-(bx2, by2) overlap. */
    public static boolean isInViewport(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        // Touching edges count as overlap because the tests use <= and >=: (0,0)-(10,10) and
        // (10,0)-(20,10) overlap.
        return ax1 <= bx2 && ax2 >= bx1 && ay1 <= by2 && ay2 >= by1;
    }

    /** Where the segments a-b and c-d cross, or null. */
    public static ShortPoint segmentIntersection(ShortPoint a, ShortPoint b, ShortPoint c, ShortPoint d) {
        // Solves a + t·r = c + u·s with r = b - a and s = d - c. den is the cross product r×s,
        // which is zero for parallel or collinear segments, so those return null even when they
        // share points.
        long rx = b.left - a.left, ry = b.top - a.top;
        long sx = d.left - c.left, sy = d.top - c.top;
        long den = rx * sy - ry * sx;
        if (den == 0) {
            return null;
        }
        long qx = c.left - a.left, qy = c.top - a.top;
        // t and u are the crossing positions scaled by den: t/den along a-b and u/den along c-d.
        long t = qx * sy - qy * sx;
        long u = qx * ry - qy * rx;
        // Flipping all three signs leaves t/den and u/den unchanged but makes den positive, so the
        // range test can compare directly against 0 and den.
        if (den < 0) {
            den = -den;
            t = -t;
            u = -u;
        }
        // Both fractions must lie in 0..1 with the ends included, so segments that meet at an
        // endpoint count as crossing.
        if (t < 0 || t > den || u < 0 || u > den) {
            return null;
        }
        // Example: a(0,0), b(10,0), c(5,-5), d(5,5) give r=(10,0), s=(0,10), den 100, q=(5,-5), t
        // 50 and u 50, so the result is (5,0). The integer division truncates toward zero.
        return ShortPoint.create((int) (a.left + rx * t / den), (int) (a.top + ry * t / den));
    }

    public static ShortPoint intersect(ShortPoint a, ShortPoint b, ShortPoint c, ShortPoint d) {
        return segmentIntersection(a, b, c, d);
    }

    /** The point of segment a-b nearest to p where the perpendicular from p meets it, or null. */
    public static ShortPoint findCorner(ShortPoint p, ShortPoint a, ShortPoint b) {
        long dx = b.left - a.left, dy = b.top - a.top;
        // len is the squared length. A zero-length segment has no direction to project onto.
        long len = dx * dx + dy * dy;
        if (len == 0) {
            return null;
        }
        // t is the dot product of p - a with the segment, so t/len is the foot's fraction of the
        // way along a-b.
        long t = (p.left - a.left) * dx + (p.top - a.top) * dy;
        // A foot at or beyond either end gives null, including one that lands exactly on a or b.
        // Example: a(0,0), b(10,0), p(4,7) give len 100 and t 40, so the result is (4,0).
        if (t <= 0 || t >= len) {
            return null;
        }
        return ShortPoint.create((int) (a.left + dx * t / len), (int) (a.top + dy * t / len));
    }

    // ---- sprite transforms ----
    // Frame parts store a transform code 0..7 (none, mirror+rot180, mirror, rot180, mirror+rot270,
    // rot90, rot270, mirror+rot90). CanvasPainter takes a turn in degrees where a negative value is
    // mirrored; -360 is a plain mirror.

    private static final short[] ANGLES = { 0, -180, -360, 180, -270, 90, 270, -90 };
    /**
     * Pairs each code with its mirrored partner: 0 with 2, 1 with 3, 4 with 5 and 6 with 7.
     * Applying the table twice gives the code back.
     */
    private static final int[] MIRRORED = { 2, 3, 0, 1, 5, 4, 7, 6 };

    /** The painter turn for a part drawn as stored. */
    public static short normalFrame(int code) {
        // code & 7 keeps the low three bits, so any int selects one of the eight entries: 13 acts
        // like 5.
        return ANGLES[code & 7];
    }

    /** The painter turn for a part drawn mirrored (an actor facing the other way). */
    public static short flipFrame(int code) {
        // Goes through the partner table first, then ANGLES, so code 5 (rot90) drawn mirrored
        // gives ANGLES[4] = -270.
        return ANGLES[MIRRORED[code & 7]];
    }

    public static short mapFacingRight(int code) {
        return normalFrame(code);
    }

    public static short mapFacingLeft(int code) {
        return flipFrame(code);
    }

    public static short toImage(int code) {
        return flipFrame(code);
    }

    public static short toImageAlt(int code) {
        return normalFrame(code);
    }

    // ---- colours ----

    /** An ARGB value (as the code writes colours, e.g. 0xFF222826) as a libGDX colour. */
    public static Color toColor(long argb) {
        // Narrowing to int keeps the low 32 bits, so a long literal and the matching int give the
        // same colour. Unsigned shifts then extract the four channels, and each is scaled from
        // 0..255 to 0..1.
        int v = (int) argb;
        return new Color(((v >>> 16) & 255) / 255f, ((v >>> 8) & 255) / 255f, (v & 255) / 255f, ((v >>> 24) & 255) / 255f);
    }

    public static Color color(long argb) {
        return toColor(argb);
    }

    /** ARGB colour of a chakra nature 1..5 (Thunder, Earth, Water, Fire, Wind). */
    public static int colorFor(int nature) {
        // Natures outside 1..5 give -1, which as ARGB is opaque white.
        switch (nature) {
            case 1:
                return 0xFFFFF600;
            case 2:
                return 0xFFC08040;
            case 3:
                return 0xFF0077FF;
            case 4:
                return 0xFFFF4400;
            case 5:
                return 0xFF00E050;
            default:
                return -1;
        }
    }

    /** The colour mark that makes the nature name after it show in colorFor's colour. */
    public static String kindName(int nature) {
        switch (nature) {
            case 1:
                return "c#yellow";
            case 2:
                return "c#orange";
            case 3:
                return "c#blue";
            case 4:
                return "c#red";
            case 5:
                return app.ui.text.style.Color.green();
            default:
                return app.ui.text.style.Color.getDefaultTextColor();
        }
    }

    /** r, g, b 0..255 to hue, saturation and lightness 0..1, written into hsl (made if null). */
    public static float[] rgbToHsl(int r, int g, int b, float[] hsl) {
        if (hsl == null) {
            hsl = new float[3];
        }
        // Lightness is the mean of the largest and smallest channel. Pure red (255,0,0) gives l
        // 0.5, s 1 and h 0.
        float rf = r / 255f, gf = g / 255f, bf = b / 255f;
        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float l = (max + min) / 2f;
        float h = 0f, s = 0f;
        // Greys (max == min) keep hue and saturation at 0, which avoids dividing by d = 0.
        if (max != min) {
            float d = max - min;
            s = l > 0.5f ? d / (2f - max - min) : d / (max + min);
            if (max == rf) {
                // Hue is counted in sixths of the circle from the strongest channel. The +6 keeps
                // it positive when green is below blue: (255,0,255) gives (0-1)/1 + 6 = 5, then
                // 5/6.
                h = (gf - bf) / d + (gf < bf ? 6f : 0f);
            } else if (max == gf) {
                h = (bf - rf) / d + 2f;
            } else {
                h = (rf - gf) / d + 4f;
            }
            h /= 6f;
        }
        hsl[0] = h;
        hsl[1] = s;
        hsl[2] = l;
        return hsl;
    }

    /** Hue (wrapped into 0..1), saturation and lightness (held to 0..1) to 0xRRGGBB. */
    public static int hslToRgb(float h, float s, float l) {
        // Subtracting the floor wraps any hue into [0, 1): 1.25 becomes 0.25 and -0.25 becomes
        // 0.75.
        h -= (float) Math.floor(h);
        s = Math.max(0f, Math.min(1f, s));
        l = Math.max(0f, Math.min(1f, l));
        float r, g, b;
        if (s == 0f) {
            r = g = b = l;
        } else {
            // q and p are the upper and lower channel levels for this lightness and saturation.
            // Each channel reads its level from hueToChannel at a hue shifted by a third of the
            // circle.
            float q = l < 0.5f ? l * (1f + s) : l + s - l * s;
            float p = 2f * l - q;
            r = hueToChannel(p, q, h + 1f / 3f);
            g = hueToChannel(p, q, h);
            b = hueToChannel(p, q, h - 1f / 3f);
        }
        // The alpha bits stay 0. Example: hue 0, s 1, l 0.5 give q 1 and p 0, so the channels are
        // 1, 0, 0 and the result is 0xFF0000.
        return (Math.round(r * 255f) << 16) | (Math.round(g * 255f) << 8) | Math.round(b * 255f);
    }

    private static float hueToChannel(float p, float q, float t) {
        // One wrap step is enough because the callers shift the hue by at most a third.
        if (t < 0f) {
            t += 1f;
        }
        if (t > 1f) {
            t -= 1f;
        }
        // The curve has four pieces: it rises from p to q over the first sixth, stays at q until
        // one half, falls back to p by two thirds, and is p after that.
        if (t < 1f / 6f) {
            return p + (q - p) * 6f * t;
        }
        if (t < 0.5f) {
            return q;
        }
        if (t < 2f / 3f) {
            return p + (q - p) * (2f / 3f - t) * 6f;
        }
        return p;
    }

    /** The one-pixel outline of a w x h strip (a tab bar) at the current origin. */
    public static void drawBackground(CanvasPainter g, int w, int h) {
        g.setTint(0xFF555555);
        g.drawFrame(0, 0, w - 1, h - 1);
    }

    /** Clears the screen to black (a screen that draws nothing). */
    public static void clearScreen() {
        // Sets the clear colour to opaque black, then clears only the colour buffer; depth and
        // stencil are left as they are.
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    // ---- render switches (Settings2) ----

    /** Effects are hidden (option 11). */
    public static boolean isDisabled() {
        // The flag is read on every call, not cached, so a change in Settings2 takes effect at the
        // next call.
        return Settings2.getInstance().getFlag(Settings2.HIDE_EFFECTS);
    }

    /** Other characters, monsters and their attacks are hidden. */
    public static boolean isHidden() {
        return Settings2.getInstance().getFlag(Settings2.HIDE_OTHERS);
    }

    public static boolean isSuspended() {
        return isHidden();
    }

    // ---- network ----

    /** Whether a network interface other than loopback is up. */
    public static boolean isOnline() {
        try {
            // Any interface that is up and not loopback counts, whether or not it can reach a
            // server. The list may be null, hence the null check.
            Enumeration list = NetworkInterface.getNetworkInterfaces();
            while (list != null && list.hasMoreElements()) {
                NetworkInterface n = (NetworkInterface) list.nextElement();
                if (n.isUp() && !n.isLoopback()) {
                    return true;
                }
            }
        } catch (Exception e) {
            // A failure while listing interfaces is logged and treated as offline.
            logError();
        }
        return false;
    }

    public static boolean isReady() {
        return isOnline();
    }

    // ---- files ----

    /** A file of the game's own storage (downloaded assets, settings), e.g. "njstory/arr_config.bin". */
    public static FileHandle fileAt(String path) {
        // Local files are writable, unlike internal ones, and the path is relative to the
        // platform's local storage root.
        return Gdx.files.local(path);
    }

    /** A file shipped with the game (fonts, bundled art). */
    public static FileHandle getFile(String path) {
        // Internal files are read-only.
        return Gdx.files.internal(path);
    }

    public static FileHandle openAsset(String path) {
        return getFile(path);
    }

    /**
     * Image bytes go to the decoder as they are stored: this hands them on unchanged.
     */
    public static byte[] decodeBytes(byte[] data) {
        // Returns the same array, not a copy, so changes through either reference show in both.
        return data;
    }

    /** A cached asset read back from storage must hold data; an empty read is an error. */
    public static void validate(byte[] data) {
        // Both null and zero-length data throw. The exception is unchecked, so callers need no
        // throws clause but must catch it to recover.
        if (data == null || data.length == 0) {
            throw new IllegalStateException("empty asset");
        }
    }
}
