package garteto;

public final class StringInterleaver
{
    // Alternates the characters of both strings; the first may be at most one character longer.
    public static String interleave(final String first, final String second) {
        final int lengthDifference = first.length() - second.length();
        // Only length differences of 0 or 1 are accepted. For example, "abc" and "xy" give
        // "axbyc", while "ab" and "abc" throw.
        if (lengthDifference < 0 || lengthDifference > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        // Capacity is the exact output length, so the builder never grows. Two empty strings
        // return "".
        final StringBuilder sb = new StringBuilder(first.length() + second.length());
        for (int i = 0; i < first.length(); ++i) {
            sb.append(first.charAt(i));
            // When first is one character longer, this check skips second on the last pass.
            if (second.length() > i) {
                sb.append(second.charAt(i));
            }
        }
        return sb.toString();
    }
}
