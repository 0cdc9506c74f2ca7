/*
 * Turns Markdown into plain text. Four line-level patterns are exposed for callers to match
 * bullets, headings, horizontal rules and version lines. strip removes inline markup through a
 * fixed sequence of replaceAll passes, each taking the previous pass's output, and compiles its
 * patterns again on each call. The order of the passes matters: double markers go before single
 * ones, and escapes go last.
 */
package R;

import java.util.regex.Pattern;

public abstract class MarkdownStripper {
    /**
     * Group 1 holds the leading indentation and group 2 holds the item text.
     */
    public static final kotlin.text.Regex bulletPattern = new kotlin.text.Regex("^(\\s*)[-*+•]\\s+(.*)$");
    /**
     * One to six hashes followed by whitespace; group 1 is the heading text without trailing
     * spaces or closing hashes.
     */
    public static final kotlin.text.Regex headingPattern = new kotlin.text.Regex("^#{1,6}\\s+(.*?)\\s*#*$");
    /**
     * Three or more of the same character among -, * and _, with optional spaces; the
     * backreference makes a mixed run such as "-*-" fail.
     */
    public static final kotlin.text.Regex rulePattern = new kotlin.text.Regex("^\\s*([-*_])(\\s*\\1){2,}\\s*$");
    /**
     * Matches a whole line such as "APK versionCode: 42".
     */
    public static final kotlin.text.Regex versionPattern = new kotlin.text.Regex("^\\s*APK versionCode:\\s*\\d+\\s*$");

    // Removes inline Markdown markup (links, line breaks, emphasis, code, escapes), keeping the text
    public static String strip(String input) {
        // Also matches images; keeps the bracket text and drops the target, so "[docs](x)" becomes
        // "docs".
        Pattern linkPattern = Pattern.compile("!?\\[([^\\]]*)]\\([^)]*\\)");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(linkPattern, "compile(...)");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(input, "input");
        String noLinks = linkPattern.matcher(input).replaceAll("$1");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(noLinks, "replaceAll(...)");
        // Flag 66 is CASE_INSENSITIVE | UNICODE_CASE, so "<BR/>" and "<br >" both become a space.
        Pattern breakPattern = Pattern.compile("<br\\s*/?>", 66);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(breakPattern, "compile(...)");
        String noBreaks = breakPattern.matcher(noLinks).replaceAll(" ");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(noBreaks, "replaceAll(...)");
        // The \1 backreference requires the same closing marker, so "~~x~~" becomes "x". This pass
        // runs before the single-marker passes, which would otherwise strip only the inner pair of
        // "**bold**".
        Pattern doublePattern = Pattern.compile("(\\*\\*|__|~~)(?=\\S)(.+?)(?<=\\S)\\1");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(doublePattern, "compile(...)");
        String noDouble = doublePattern.matcher(noBreaks).replaceAll("$2");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(noDouble, "replaceAll(...)");
        // The lookarounds skip a star that follows or precedes a word character, or follows a star
        // or backslash, so "*hi*" becomes "hi" while "2*3*4" and "\*x*" stay.
        Pattern starPattern = Pattern.compile("(?<![\\w*\\\\])\\*(?=\\S)([^*]+?)(?<=\\S)\\*(?![\\w*])");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(starPattern, "compile(...)");
        String noStars = starPattern.matcher(noDouble).replaceAll("$1");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(noStars, "replaceAll(...)");
        // Underscores between word characters, as in "snake_case_name", are left alone; "_hi_"
        // becomes "hi".
        Pattern underscorePattern = Pattern.compile("(?<![\\w\\\\])_(?=\\S)([^_]+?)(?<=\\S)_(?!\\w)");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(underscorePattern, "compile(...)");
        String noUnderscores = underscorePattern.matcher(noStars).replaceAll("$1");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(noUnderscores, "replaceAll(...)");
        Pattern codePattern = Pattern.compile("`([^`]*)`");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(codePattern, "compile(...)");
        // Runs after the emphasis passes, so emphasis markers inside backticks have already been
        // removed.
        String noCode = codePattern.matcher(noUnderscores).replaceAll("$1");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(noCode, "replaceAll(...)");
        // Runs last, so an escaped "\*" that survived the star pass because of its lookbehind now
        // becomes "*".
        Pattern escapePattern = Pattern.compile("\\\\([*_`#\\[\\]])");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(escapePattern, "compile(...)");
        String unescaped = escapePattern.matcher(noCode).replaceAll("$1");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(unescaped, "replaceAll(...)");
        return unescaped;
    }
}
