/*
 * Converts text, one char at a time, to upper-case pinyin without tones using pinyin4j.
 */
package com.norvilia.loveyou.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

    /**
     * The upper-case pinyin of each Chinese character, other characters as they are.
     */
    public static String toPinyin(String text) {
        if (text == null) return "";
        // The format is rebuilt on each call. With upper case and no tone marks, a character such
        // as 中 comes out as ZHONG.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyin = null;
            try {
                // pinyin4j returns null for a non-Chinese char and several readings for a
                // polyphonic one. Only the first reading is kept, and a char with no reading is
                // upper-cased as it is, so "a中1" gives "AZHONG1".
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                pinyin = null;
            }
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c).toUpperCase());
        }
        return sb.toString();
    }
}
