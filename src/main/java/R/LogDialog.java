/*
 * Shows a log body as lightly formatted text in a scrolling dialog on MainActivity. run makes line
 * endings uniform, cuts long text, and drops lines that match MarkdownStripper's version or rule
 * patterns. It then sorts each remaining line into heading, bullet, plain text or gap. These
 * become spans under a header line built from count and total. The dialog's buttons pass the raw
 * log, title and subtitle on to click listeners.
 */
package R;

import android.text.SpannableStringBuilder;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.ScrollView;
import android.widget.TextView;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import com.mw2.recomp.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LogDialog implements Runnable {

    public final MainActivity activity;

    public final String title;

    public final String log;

    public final String subtitle;

    public final String body;

    public final int count;

    public final int total;

    public LogDialog(MainActivity activity, String title, String log, String subtitle, String body, int count, int total) {
        this.activity = activity;
        this.title = title;
        this.log = log;
        this.subtitle = subtitle;
        this.body = body;
        this.count = count;
        this.total = total;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String title = this.title;
        String log = this.log;
        // log and body must be non-null when this runs; checkNotNull throws otherwise.
        Intrinsics.checkNotNull(log);
        String str = this.body;
        Intrinsics.checkNotNull(str);
        MainActivity mainActivity = this.activity;
        TextView textView = new TextView(mainActivity);
        textView.setPadding(32, 8, 32, 8);
        textView.setTextSize(12.0f);
        textView.setLineSpacing(0.0f, 1.15f);
        // The header formats count and total through a string resource and ends with a blank line
        // before the formatted body.
        SpannableStringBuilder append = new SpannableStringBuilder(mainActivity.getString(2131690239, Integer.valueOf(this.count), Integer.valueOf(this.total))).append("\n\n");
        Regex headingPattern = MarkdownStripper.headingPattern;
        float density = mainActivity.getResources().getDisplayMetrics().density;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // gap is 8 dp in pixels, for example 24 px at density 3. It sets the bullet spacing, and
        // twice its value is one indent level.
        int gap = (int) (8 * density);
        // CRLF pairs become LF first and lone CRs afterwards, so "a\r\nb\rc" splits into three
        // lines.
        String text = StringsKt.replace(StringsKt.replace(str, "\r\n", "\n", false), '\r', '\n', false);
        // Long logs are cut at the last line break before the limit.
        if (text.length() > 6000) {
            String head = StringsKt.take(text, 6000);
            // If the first 6000 characters hold no newline, substringBeforeLast returns the whole
            // head, so one long line is cut at exactly 6000 before the ellipsis is added.
            text = StringsKt.substringBeforeLast(head, '\n', head).concat("\n…");
        }
        Iterable parts = StringsKt.split(text, new char[]{'\n'}, false, 0);
        ArrayList lines = new ArrayList<>();
        for (Object part : parts) {
            String line = (String) part;
            // Version and rule lines are removed before classification, so they add neither text
            // nor gaps.
            if (!MarkdownStripper.versionPattern.containsMatchIn(line) && !MarkdownStripper.rulePattern.containsMatchIn(line)) {
                lines.add(part);
            }
        }
        ArrayList textLines = new ArrayList<>();
        Iterator iterator = lines.iterator();
        // nextIndex is raised before the line is read, so inside the loop it is the index of the
        // following line in lines.
        int nextIndex = 0;
        LineKind gapKind;
        while (true) {
            boolean hasNext = iterator.hasNext();
            gapKind = LineKind.GAP;
            if (!hasNext) {
                break;
            }
            nextIndex++;
            String line = StringsKt.trimEnd((CharSequence) iterator.next()).toString();
            if (StringsKt.isBlank(line)) {
                // Runs of blank lines collapse into one gap; none at the start.
                if (!textLines.isEmpty() && ((TextLine) CollectionsKt.last(textLines)).kind != gapKind) {
                    textLines.add(new TextLine(gapKind, "", 0));
                }
            } else {
                MatchResult heading = MarkdownStripper.headingPattern.find(line, 0);
                Regex bulletPattern = MarkdownStripper.bulletPattern;
                MatchResult bullet = bulletPattern.find(line, 0);
                LineKind headingKind = LineKind.HEADING;
                TextLine textLine;
                classify:
                {
                    if (heading != null) {
                        // The text is heading group 1 or bullet group 2. A bullet whose group 1
                        // has two or more characters gets indent level 1; otherwise it gets level
                        // 0.
                        textLine = new TextLine(headingKind, MarkdownStripper.strip((String) heading.getGroupValues().get(1)), 0);
                    } else if (bullet != null) {
                        textLine = new TextLine(LineKind.BULLET, MarkdownStripper.strip((String) bullet.getGroupValues().get(2)),
                                ((String) bullet.getGroupValues().get(1)).length() >= 2 ? 1 : 0);
                    } else {
                        TextLine previous = (TextLine) (textLines.isEmpty() ? null : textLines.get(textLines.size() - 1));
                        String following = (String) CollectionsKt.getOrNull(lines, nextIndex);
                        // A short line that opens a list and does not end like a sentence reads as a heading.
                        if ((previous == null || previous.kind == gapKind) && following != null && bulletPattern.containsMatchIn(following)
                                && StringsKt.trim((CharSequence) line).toString().length() <= 60) {
                            String trimmed = StringsKt.trimEnd((CharSequence) line).toString();
                            // The line is not blank here, so trimmed cannot be empty and this
                            // throw is not reached.
                            if (trimmed.length() == 0) {
                                throw new NoSuchElementException("Char sequence is empty.");
                            }
                            // The line must come first or after a gap, be followed by a bullet
                            // line, and be at most 60 characters. For example, "Changes" then
                            // becomes a heading, while "Fixed bugs." stays plain text because it
                            // ends with a period.
                            if (!StringsKt.contains(".;!?", trimmed.charAt(StringsKt.getLastIndex(trimmed)), false)) {
                                textLine = new TextLine(headingKind, MarkdownStripper.strip(StringsKt.trim((CharSequence) line).toString()), 0);
                                break classify;
                            }
                        }
                        textLine = new TextLine(LineKind.TEXT, MarkdownStripper.strip(StringsKt.trim((CharSequence) line).toString()), 0);
                    }
                }
                textLines.add(textLine);
            }
        }
        // Trailing gaps are removed so that the text ends on content.
        while (!textLines.isEmpty() && ((TextLine) CollectionsKt.last(textLines)).kind == gapKind) {
            textLines.remove(textLines.size() - 1);
        }
        for (TextLine textLine : (ArrayList<TextLine>) textLines) {
            int start = spannableStringBuilder.length();
            spannableStringBuilder.append(textLine.text).append('\n');
            int end = spannableStringBuilder.length();
            // Cases 0 to 3 follow LineKind ordinals. By what each case does: 0 makes the line
            // bold, 1 draws a bullet with a left margin of level times twice gap, 2 leaves it
            // plain, and 3 halves the text size, as used for the empty gap lines.
            switch (textLine.kind.ordinal()) {
                case 0:
                    // StyleSpan(1) is Typeface.BOLD, and flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
                    spannableStringBuilder.setSpan(new StyleSpan(1), start, end, 33);
                    break;
                case 1:
                    int indent = textLine.level;
                    if (indent > 0) {
                        // For example, level 1 with a gap of 24 px gives a 48 px margin before the
                        // bullet.
                        spannableStringBuilder.setSpan(new LeadingMarginSpan.Standard(indent * (gap * 2)), start, end, 33);
                    }
                    spannableStringBuilder.setSpan(new BulletSpan(gap), start, end, 33);
                    break;
                case 2:
                    break;
                case 3:
                    spannableStringBuilder.setSpan(new RelativeSizeSpan(0.5f), start, end, 33);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }
        textView.setText(append.append(spannableStringBuilder));
        ScrollView scrollView = new ScrollView(mainActivity);
        scrollView.addView(textView);
        DialogBuilder dialogBuilder = new DialogBuilder(mainActivity);
        String dialogTitle = mainActivity.getString(2131690240, title);
        dialogBuilder.setTitle(dialogTitle);
        dialogBuilder.setView(scrollView);
        // The positive button passes subtitle and the raw log with code 2, and the neutral button
        // passes the title with code 1. The negative button has no listener.
        dialogBuilder.setPositiveButton(2131690235, new DialogClickListener(subtitle, mainActivity, log, 2));
        dialogBuilder.setNeutralButton(2131690158, new DialogClickHandler(mainActivity, title, 1));
        dialogBuilder.setNegativeButton(2131689616, null);
        dialogBuilder.show();
    }
}
