/*
 * Static helpers in two groups: ones that create or extend a StringBuilder and return it or its
 * text, and four-argument int sums for positions. Many methods are aliases that call another with
 * the same arguments, so either name gives the same result.
 */
package app.text;

import app.battle.Util;

import java.util.Vector;

/**
 * String building helpers shared by the game and the SDK, and the small integer sums the game's
 * layout code uses.
 */
public final class TextHelper {
    private TextHelper() {
    }

    /** A builder that starts with the given text. */
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /** A builder that starts with the given text. */
    public static StringBuilder newStringBuilder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Same result as newStringBuilder(start).
     */
    public static StringBuilder builder(String start) {
        return newStringBuilder(start);
    }

    /** A builder that starts with a then b. */
    public static StringBuilder newStringBuilder(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    /** A builder that starts with a, b and c. */
    public static StringBuilder newStringBuilder(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    /**
     * Alias of the two-string newStringBuilder.
     */
    public static StringBuilder newStringBuilderStrings(String a, String b) {
        return newStringBuilder(a, b);
    }

    /**
     * Alias of the three-string newStringBuilder.
     */
    public static StringBuilder newStringBuilderThree(String a, String b, String c) {
        return newStringBuilder(a, b, c);
    }

    /**
     * Plain concatenation; a null argument is written as "null".
     */
    public static String concatStrings(String a, String b) {
        return a + b;
    }

    /** Appends a and b to sb and returns the whole text. */
    public static String appendTwoStrings(StringBuilder sb, String a, String b) {
        // The builder is changed in place, so it keeps a and b after the call.
        return sb.append(a).append(b).toString();
    }

    /** Appends a, b and c to sb and returns the whole text. */
    public static String appendThreeStrings(StringBuilder sb, String a, String b, String c) {
        return sb.append(a).append(b).append(c).toString();
    }

    /** Appends n and then suffix to sb and returns the whole text. */
    public static String appendIntAndString(StringBuilder sb, int n, String suffix) {
        // n is written in plain decimal with no grouping: 1500 and " pts" add "1500 pts".
        return sb.append(n).append(suffix).toString();
    }

    /** Appends n and then suffix to sb. */
    public static StringBuilder appendNumber(int n, StringBuilder sb, String suffix) {
        return sb.append(n).append(suffix);
    }

    /** Appends n written with group dots (Util.formatNumber, "1.500") and then suffix to sb. */
    public static StringBuilder appendMappedInt(int n, StringBuilder sb, String suffix) {
        return sb.append(Util.formatNumber(n)).append(suffix);
    }

    /** Appends n to sb and adds the text as a line to lines. */
    public static void appendAndAddElement(StringBuilder sb, int n, Vector lines) {
        // sb keeps the appended number, so the next line needs its own builder.
        lines.addElement(sb.append(n).toString());
    }

    /** Adds a line "label n" (the label in sb) to the lines to be drawn. */
    public static void drawTextLines(StringBuilder sb, int n, Vector lines) {
        // Draws nothing: it only adds the line, exactly as appendAndAddElement does.
        appendAndAddElement(sb, n, lines);
    }

    // ---- layout sums ----

    /** Position of item index in a row of items size wide with gap between them, from base. */
    public static int gridOffset(int size, int gap, int index, int base) {
        // e.g. size 36, gap 4, index 3, base 10: 40 * 3 + 10 = 130.
        return (size + gap) * index + base;
    }

    /** a * b + c + d. */
    public static int scaledOffset(int a, int b, int c, int d) {
        return a * b + c + d;
    }

    public static int multiplyAddSum(int a, int b, int c, int d) {
        // Alias of scaledOffset.
        return scaledOffset(a, b, c, d);
    }

    /** (a - b) / divisor + d: the middle of a span, e.g. of the room right of a list. */
    public static int divideOffset(int a, int b, int divisor, int d) {
        // Integer division rounds toward zero: a 200, b 50, divisor 2, d 10 gives 150 / 2 + 10 =
        // 85.
        return (a - b) / divisor + d;
    }

    /** The point between to and from at 1/divisor of the way from from: (to - from) / divisor + from. */
    public static int interpolate(int to, int from, int divisor, int base) {
        // base is added in place of from, so the point lies between the two only when base equals
        // from: to 100, from 20, divisor 4, base 20 gives 80 / 4 + 20 = 40.
        return divideOffset(to, from, divisor, base);
    }

    /** a + b + c + d. */
    public static int sumInts(int a, int b, int c, int d) {
        return a + b + c + d;
    }

    /**
     * Alias of sumInts.
     */
    public static int offset(int a, int b, int c, int d) {
        return sumInts(a, b, c, d);
    }

    /**
     * Alias of sumInts.
     */
    public static int alignOffset(int a, int b, int c, int d) {
        return sumInts(a, b, c, d);
    }
}
