/*
 * Shows text cut to four lines, with a toggle label, when it runs past four lines. Each
 * requestLayout clears laidOut, so the next onLayout checks the line count again. For a long text,
 * the line limit and label are set in a posted task that runs after the current layout pass.
 * Clicking the label flips expanded and requests layout, which runs that check again.
 */
package com.norvilia.loveyou.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilia.loveyou.R;

/**
 * 可以折叠的TextView
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        shrinkText = context.getString(R.string.desc_shrinkup);
        spreadText = context.getString(R.string.desc_spread);

        View convertView = inflate(context, R.layout.item_define_collapsible_textview, this);
        convertView.setPadding(0, -1, 0, 0);

        contentView = (TextView) convertView.findViewById(R.id.desc_tv);
        actionView = (TextView) convertView.findViewById(R.id.desc_op_tv);
        actionView.setOnClickListener(this);
        // A five-line limit at first lets the first layout tell text of up to four lines apart
        // from longer text.
        contentView.setMaxLines(5);
    }

    private boolean laidOut = false;
    private boolean expanded = false;
    private String shrinkText;
    private String spreadText;
    private TextView contentView;
    private TextView actionView;

    @Override
    public void onClick(View v) {
        // Only the label has this listener, so only the label toggles the state.
        expanded = !expanded;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!laidOut) {
            laidOut = true;

            // Short text hides the label and keeps the five-line limit.
            if (contentView.getLineCount() <= 4) {
                actionView.setVisibility(View.GONE);
                contentView.setMaxLines(5);

            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a six-line text shows four lines and spreadText; after a click
                        // it shows all six lines and shrinkText.
                        if (!expanded) {
                            contentView.setMaxLines(4);
                            actionView.setVisibility(View.VISIBLE);
                            actionView.setText(spreadText);
                        } else {
                            contentView.setMaxLines(Integer.MAX_VALUE);
                            actionView.setVisibility(View.VISIBLE);
                            actionView.setText(shrinkText);
                        }
                        // The layout requested by the changes above needs no new check.
                        laidOut = true;
                    }
                });
            }
        }
    }

    @Override
    public void requestLayout() {
        // Every layout request, including those from setText and the toggle, forces the line count
        // to be checked again.
        laidOut = false;
        super.requestLayout();
    }

    public final void setText(CharSequence text) {
        contentView.setText(text);
        requestLayout();
    }
}
