/*
 * Caps an editable field by weighted length rather than character count: CJK ideographs weigh 2,
 * other characters 1, and the cap is twice the configured character count. The constructors that
 * receive attributes install CharCountFilter, which weighs the proposed text on every edit and
 * rejects edits that would pass the cap.
 */
package com.norvilia.loveyou.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import com.norvilia.loveyou.R;

import java.util.regex.Pattern;

public class LimitRightClearEditText extends RightClearEditText {

    /**
     * Twice the allowed number of CJK characters; the default of 9 gives 18, room for nine CJK
     * characters or eighteen letters or digits.
     */
    private int maxWeight;
    private int currentWeight;

    public LimitRightClearEditText(Context context) {
        // No attributes are read here, so no filter is installed and maxWeight stays 0.
        super(context);
    }

    public LimitRightClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public LimitRightClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.limitrightclearedittext, defStyle, 0);
        int maxLength=9;
        if (a != null) {
            maxLength = a.getInt(R.styleable.limitrightclearedittext_maxChineseChars, 9);
            a.recycle();
        }
        maxWeight = maxLength * 2;
        currentWeight=0;
        // Replaces any filters set earlier, including a length filter set from XML.
        setFilters(new InputFilter[]{new CharCountFilter()});
    }

    public void setMaxCharEms(int maxCharEms) {
        // Takes effect on the next edit, because the filter reads maxWeight on every call; text
        // already present is not trimmed.
        maxWeight = maxCharEms * 2;
    }

    class CharCountFilter implements InputFilter {

        /**
         * Called on one-character sequences by totalWeight; only a character in the CJK range
         * weighs 2, and everything else weighs 1.
         */
        private int charWeight(CharSequence s) {
            String text=s.toString();
            if (Pattern.compile("[0-9]*").matcher(text).matches()) {
                return 1;
            }
            else if (Pattern.compile("[a-zA-Z]").matcher(text).matches()) {
                return 1;
            }
            else if (Pattern.compile("[\u4e00-\u9fa5]").matcher(text).matches()) {
                return 2;
            }
            else
                return 1;
        }

        /**
         * Sums the per-character weights, so "ab中" weighs 1 + 1 + 2 = 4.
         */
        private int totalWeight(CharSequence s){
            int weight=0;
            for (int i=0;i<s.length();i++){
                weight = weight + charWeight(s.subSequence(i, i + 1));
            }
            return weight;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Recomputed from the whole current text on every call. An insertion adds the source
            // weight less any replaced range, and a deletion, with an empty source, subtracts the
            // removed range. Returning
            // "" rejects the whole insertion and null accepts it unchanged. With a max of 18 and
            // text weighing 16, pasting two CJK characters makes 20 and is rejected.
            currentWeight=totalWeight(dest.toString());
            if (end - start > 0) {
                currentWeight +=  totalWeight(source) - totalWeight(dest.subSequence(dstart, dend));
            } else {
                currentWeight -=  totalWeight(dest.subSequence(dstart, dend));
            }
            if (maxWeight - currentWeight < 0) {
                return "";
            }
            return null;
        }
    }
}
