/*
 * Resolves the platform default charset and the SJIS, EUC_JP and GB2312 charsets once, at class
 * load, and records whether the default is one of the two Japanese encodings.
 */
package garteto;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public final class JapaneseCharsets {
    public static final Charset defaultCharset = Charset.defaultCharset();
    public static final Charset sjis = Charset.forName("SJIS");
    public static final Charset gb2312;
    public static final Charset eucJp;
    public static final boolean isJapaneseDefault;

    static {
        // GB2312 may be missing on some platforms; leave it null then
        Charset charset = null;
        try {
            charset = Charset.forName("GB2312");
        } catch (UnsupportedCharsetException ex) {
        }
        gb2312 = charset;
        eucJp = Charset.forName("EUC_JP");
        Charset platformDefault = defaultCharset;
        // A UTF-8 default, for instance, matches neither charset and yields false; only an SJIS or
        // EUC_JP default gives true.
        isJapaneseDefault = (sjis.equals(platformDefault) || eucJp.equals(platformDefault));
    }
}
