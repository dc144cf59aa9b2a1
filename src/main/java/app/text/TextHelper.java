package app.text;

/**
 * String building helpers shared by the game and the SDK.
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
}
