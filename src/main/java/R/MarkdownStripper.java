package R;

import java.util.regex.Pattern;

public abstract class MarkdownStripper {
    public static final kotlin.text.Regex bulletPattern = new kotlin.text.Regex("^(\\s*)[-*+•]\\s+(.*)$");
    public static final kotlin.text.Regex headingPattern = new kotlin.text.Regex("^#{1,6}\\s+(.*?)\\s*#*$");
    public static final kotlin.text.Regex rulePattern = new kotlin.text.Regex("^\\s*([-*_])(\\s*\\1){2,}\\s*$");
    public static final kotlin.text.Regex versionPattern = new kotlin.text.Regex("^\\s*APK versionCode:\\s*\\d+\\s*$");

    // Removes inline Markdown markup (links, line breaks, emphasis, code, escapes), keeping the text
    public static String strip(String str) {
        // Links and images go first, keeping the text inside the brackets. For example,
        // "![alt](x)" becomes "alt" and "[docs](u)" becomes "docs".
        Pattern compile = Pattern.compile("!?\\[([^\\]]*)]\\([^)]*\\)");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "input");
        String replaceAll = compile.matcher(str).replaceAll("$1");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(replaceAll, "replaceAll(...)");
        // Flag 66 is CASE_INSENSITIVE | UNICODE_CASE, so "<BR/>" matches too.
        Pattern compile2 = Pattern.compile("<br\\s*/?>", 66);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compile2, "compile(...)");
        String replaceAll2 = compile2.matcher(replaceAll).replaceAll(" ");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(replaceAll2, "replaceAll(...)");
        // Double markers are stripped before single ones. Otherwise "**x**" would be read as two
        // single-star spans.
        Pattern compile3 = Pattern.compile("(\\*\\*|__|~~)(?=\\S)(.+?)(?<=\\S)\\1");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compile3, "compile(...)");
        String replaceAll3 = compile3.matcher(replaceAll2).replaceAll("$2");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(replaceAll3, "replaceAll(...)");
        // Word characters and backslashes next to a star block the match. So "a*b*c" and an
        // escaped "\*" stay as they are.
        Pattern compile4 = Pattern.compile("(?<![\\w*\\\\])\\*(?=\\S)([^*]+?)(?<=\\S)\\*(?![\\w*])");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compile4, "compile(...)");
        String replaceAll4 = compile4.matcher(replaceAll3).replaceAll("$1");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(replaceAll4, "replaceAll(...)");
        // The same rule keeps snake_case names intact.
        Pattern compile5 = Pattern.compile("(?<![\\w\\\\])_(?=\\S)([^_]+?)(?<=\\S)_(?!\\w)");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compile5, "compile(...)");
        String replaceAll5 = compile5.matcher(replaceAll4).replaceAll("$1");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(replaceAll5, "replaceAll(...)");
        Pattern compile6 = Pattern.compile("`([^`]*)`");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compile6, "compile(...)");
        String replaceAll6 = compile6.matcher(replaceAll5).replaceAll("$1");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(replaceAll6, "replaceAll(...)");
        // Escapes are removed last, after the emphasis steps have already skipped them.
        Pattern compile7 = Pattern.compile("\\\\([*_`#\\[\\]])");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compile7, "compile(...)");
        String replaceAll7 = compile7.matcher(replaceAll6).replaceAll("$1");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(replaceAll7, "replaceAll(...)");
        return replaceAll7;
    }
}
