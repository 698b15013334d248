package app.core.scan;

/**
 * Second stage of the code's hidden strings. The real decoding is not part of this project:
 * decode hands its argument back unchanged.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String text) {
        return text;
    }
}
