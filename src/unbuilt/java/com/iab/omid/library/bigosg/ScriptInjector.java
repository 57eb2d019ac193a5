/*
 * Wraps a script in a script tag and places it into HTML. It first records where the HTML comments
 * lie. It then tries a fixed sequence of pattern-based insertions and stops at the first one that
 * reports success. If none succeeds, the tag goes in front of the whole document.
 */
package com.iab.omid.library.bigosg;

import com.iab.omid.library.bigosg.utils.ArgumentChecks;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Utility for inserting a script into an HTML document.
 */
public final class ScriptInjector {
    /**
     * Inserts the supplied script into the supplied HTML.
     *
     * @param scriptSrc the script to insert
     * @param html      the html we will insert it into
     * @return the HTML after insertion
     */
    public static String injectScript(final String scriptSrc, final String html) {
        final Pattern fallbackScriptPattern = InjectionPatterns.fallbackScriptInjectionPattern;

        final String wrappedScriptSrc = "<script type=\"text/javascript\">" + scriptSrc + "</script>";

        ArgumentChecks.requireNonEmpty(html, "HTML is null or empty");
        final List<int[]> commentRanges = new ArrayList<>();
        final int htmlLength = html.length();
        // Each pair holds the index of <!-- and of the following -->, and the scan resumes 3 past
        // that, just after -->. For "a<!--x-->b" the range is [1, 6] and the next search starts at
        // 9.
        for (int end, start = 0; start < htmlLength; start = end + 3) {
            if ((start = html.indexOf("<!--", start)) < 0) {
                break;
            }
            if ((end = html.indexOf("-->", start)) < 0) {
                // An unclosed comment runs to the end of the HTML, and start then passes
                // htmlLength, which ends the loop.
                end = htmlLength;
            }
            commentRanges.add(new int[] { start, end });
        }
        final int[][] commentRangesArray = commentRanges.toArray(new int[0][2]);
        // Sized for the whole HTML, the wrapped script and 16 spare chars, so a single insertion
        // need not grow the buffer.
        final StringBuilder sb = new StringBuilder(html.length() + wrappedScriptSrc.length() + 0x10);
        // The order of attempts sets their priority. Short-circuiting means later patterns are
        // never tried once an earlier attempt has written into sb.
        if (InjectionPatterns.tryInjectPrimary(html, sb, InjectionPatterns.primaryScriptInjectionPattern, wrappedScriptSrc, commentRangesArray) ||
            InjectionPatterns.tryInjectSecondary(html, sb, fallbackScriptPattern, wrappedScriptSrc, commentRangesArray) ||
            InjectionPatterns.tryInjectPrimary(html, sb, InjectionPatterns.experimentalScriptInjectionPattern0, wrappedScriptSrc, commentRangesArray) ||
            InjectionPatterns.tryInjectSecondary(html, sb, InjectionPatterns.experimentalFallbackScriptInjectionPattern0, wrappedScriptSrc, commentRangesArray) ||
            InjectionPatterns.tryInjectPrimary(html, sb, InjectionPatterns.experimentalScriptInjectionPattern1, wrappedScriptSrc, commentRangesArray) ||
            InjectionPatterns.tryInjectSecondary(html, sb, InjectionPatterns.experimentalFallbackScriptInjectionPattern1, wrappedScriptSrc, commentRangesArray) ||
            InjectionPatterns.tryInjectSecondary(html, sb, InjectionPatterns.experimentalFallbackScriptInjectionPattern2, wrappedScriptSrc, commentRangesArray)) {
            return sb.toString();
        }
        // No injection was performed, prepend the <script> tag.
        return wrappedScriptSrc.concat(html);
    }
}
