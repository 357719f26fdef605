// Stand-in for ReadMoreTextView (JitPack com.github.colourmoon:readmore-textview, not fetchable
// here): a TextView cut to a number of lines that a tap opens in full and closes again.
package com.colormoon.readmoretextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ReadMoreTextView extends TextView {
    private int trimLines = Integer.MAX_VALUE;
    private boolean expanded;
    private CharSequence collapsedText = "";
    private CharSequence expandedText = "";
    private int collapsedColorRes;
    private int expandedColorRes;

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            expanded = !expanded;
            applyTrim();
        });
    }

    public void setTrimLines(int lines) {
        trimLines = lines;
        applyTrim();
    }

    public void setCollapsedText(CharSequence text) {
        collapsedText = text;
        applyTrim();
    }

    public void setExpandedText(CharSequence text) {
        expandedText = text;
        applyTrim();
    }

    public void setCollapsedTextColor(int colorRes) {
        collapsedColorRes = colorRes;
        applyTrim();
    }

    public void setExpandedTextColor(int colorRes) {
        expandedColorRes = colorRes;
        applyTrim();
    }

    private void applyTrim() {
        setMaxLines(expanded ? Integer.MAX_VALUE : trimLines);
        // The hint for the next tap: "more" while cut, "less" while open.
        setContentDescription(expanded ? expandedText : collapsedText);
        int colorRes = expanded ? expandedColorRes : collapsedColorRes;
        if (colorRes != 0) {
            setLinkTextColor(getContext().getColor(colorRes));
        }
    }
}
