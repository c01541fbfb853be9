/*
 * Turns text into Hanyu Pinyin by converting it one character at a time with pinyin4j, in
 * uppercase without tone marks, and joining the results with no separator. Characters that yield
 * no reading are copied through unchanged. The one-character helper stores each lookup in a field,
 * so a converter instance holds state between calls.
 */
package cc.obnolia.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 用于将字符转换为拼音的类
 */
public final class PinyinConverter {
    private HanyuPinyinOutputFormat format = null;
    private String[] pinyinArray;

    public PinyinConverter() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        pinyinArray = null;
    }

    private String toPinyin(char c) {
        try {
            // For a character with several readings only the first returned entry is used.
            pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // If the library throws, the field still holds the previous character's result.
        // pinyin4j 2.5.1 gives an empty array, not null, for a character without pinyin.
        return (pinyinArray == null || pinyinArray.length == 0) ? null : pinyinArray[0];
    }

    // 转成拼音并结合在一起
    public final String toPinyin(String singers) {


        StringBuilder ret = new StringBuilder();

        for (int i = 0; i < singers.length(); i++) {
            String s = toPinyin(singers.charAt(i));
            // A null reading keeps the original character, so "a周" becomes "aZHOU".
            if (s == null) {
                ret.append(singers.charAt(i));
            } else {
                ret.append(s);
            }
        }
        return ret.toString();

    }
}
