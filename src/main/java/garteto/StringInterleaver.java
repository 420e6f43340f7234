package garteto;

public final class StringInterleaver
{
    // Alternates the characters of both strings; the first may be at most one character longer.
    public static String interleave(final String s, final String s2) {
        final int n = s.length() - s2.length();
        // Only length differences of 0 or 1 are accepted. For example, "abc" and "xy" give
        // "axbyc", while "ab" and "abc" throw.
        if (n < 0 || n > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        // Capacity is the exact output length, so the builder never grows. Two empty strings
        // return "".
        final StringBuilder sb = new StringBuilder(s.length() + s2.length());
        for (int i = 0; i < s.length(); ++i) {
            sb.append(s.charAt(i));
            // When s is one character longer, this check skips s2 on the last pass.
            if (s2.length() > i) {
                sb.append(s2.charAt(i));
            }
        }
        return sb.toString();
    }
}
