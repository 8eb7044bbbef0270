/*
 * Keeps a map from index letters to list rows so that a fast-scroll or side index can jump to a
 * letter. Subclasses call updateSectionIndex after each data change. getSections and
 * getPositionForSection then serve the fixed '#' plus A–Z sections from that map.
 */
package com.norvilia.loveyou.module.login.country;

import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.norvilia.loveyou.model.LetCountryCode;

import java.util.HashMap;
import java.util.List;

public abstract class LetterIndexAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * The order of this string defines section numbers: 0 is '#', 1 is 'A', up to 26 for 'Z'.
     */
    private String letters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Letter to row position of that letter's header. It is empty until updateSectionIndex runs
     * with a non-null list.
     */
    private HashMap<String, Integer> letterPositions = new HashMap<>();

    /**
     * The first loop gives each group's letter the row of its header; each group takes its code
     * count plus one header row. The second loop walks '#'..'Z' and gives each letter missing from
     * the data the row of the nearest earlier letter that has data, or 0 if none. With groups B (2
     * codes) and D starting at 0: B→0, D→3; then '#', A and C→0, and E..Z→3.
     */
    protected void updateSectionIndex(int rowsCount, List<LetCountryCode> letCountryCodeList) {
        letterPositions.clear();
        if (letCountryCodeList != null) {
            int title = 0;
            for (int i = 0; i < letCountryCodeList.size(); i++) {
                //将字母对应的位置放入hashmap中
                letterPositions.put(letCountryCodeList.get(i).letter, rowsCount);
                rowsCount += (letCountryCodeList.get(i).countryCodesList.size() + 1);
            }
            // title carries the last real header row seen, so missing letters jump back to the
            // previous present group.
            for (int i = 0; i < letters.length(); i++) {
                if (letterPositions.get(String.valueOf(letters.charAt(i))) == null) {
                    letterPositions.put(String.valueOf(letters.charAt(i)), title);
                } else {
                    title = letterPositions.get(String.valueOf(letters.charAt(i)));
                }
            }
        }
    }

    public String[] getLetters() {
        String[] letter = new String[this.letters.length()];
        for (int i = 0; i < this.letters.length(); i++) {
            letter[i] = String.valueOf(this.letters.charAt(i));
        }
        return letter;
    }

    /**
     * section must be 0..26, since it indexes the letters string directly. A letter with no entry,
     * such as when the list is null, gives row 0.
     */
    @Override
    public int getPositionForSection(int section) {
        Integer pos = letterPositions.get(String.valueOf(letters.charAt(section)));
        if (pos == null) {
            return 0;
        } else {
            return pos;
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        return 1;
    }

    /**
     * Builds a new 27-element array on every call.
     */
    @Override
    public Object[] getSections() {
        return getLetters();
    }
}
