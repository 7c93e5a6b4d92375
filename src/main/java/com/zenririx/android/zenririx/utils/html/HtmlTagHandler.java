package com.zenririx.android.zenririx.utils.html;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

import org.xml.sax.XMLReader;

import java.util.Locale;

/**
 * Tags that Html.fromHtml does not know: an ordered list, a table row and a rule start on a new
 * line, table cells are kept apart by a space, and code is set in a monospace face.
 */
public class HtmlTagHandler implements Html.TagHandler {

    /** Marks where an open code element began. */
    private static class CodeStart {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        switch (tag.toLowerCase(Locale.ROOT)) {
            case "ol":
            case "table":
            case "tr":
            case "hr":
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    output.append('\n');
                }
                break;
            case "td":
            case "th":
                if (!opening) {
                    output.append(' ');
                }
                break;
            case "code":
                if (opening) {
                    output.setSpan(new CodeStart(), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
                } else {
                    CodeStart[] marks = output.getSpans(0, output.length(), CodeStart.class);
                    if (marks.length > 0) {
                        CodeStart mark = marks[marks.length - 1];
                        int start = output.getSpanStart(mark);
                        output.removeSpan(mark);
                        if (start < output.length()) {
                            output.setSpan(new TypefaceSpan("monospace"), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                break;
        }
    }
}
