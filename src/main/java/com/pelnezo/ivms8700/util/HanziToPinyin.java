/*
 * Converts Chinese characters in a string to lowercase pinyin without tone marks through the
 * platform ICU transliterator, leaving other characters as they are. One lazily created
 * transliterator is shared by all calls, and the synchronized method guards it.
 */
package com.pelnezo.ivms8700.util;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音（ICU Han-Latin 转写）
 */
public class HanziToPinyin {

    private static Transliterator sTransliterator;

    /**
     * 把字符串中的汉字转为不带声调的小写拼音，其他字符不变，如 "张三a" -> "zhangsana"
     */
    public static synchronized String getStringPinYin(String str) {
        if (str == null) {
            return null;
        }
        try {
            if (sTransliterator == null) {
                // Created once on first use; if ICU transliteration is unavailable, the throw
                // lands in the catch and the input comes back unchanged.
                sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                // Only the range U+4E00..U+9FA5 is converted, one character at a time.
                if (c >= '\u4e00' && c <= '\u9fa5') {
                    sb.append(sTransliterator.transliterate(String.valueOf(c)).trim().toLowerCase());
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        } catch (Throwable e) {
            // 系统不带 ICU 转写时原样返回
            Logger.e("HanziToPinyin", "transliterate failed: " + e.getMessage());
            return str;
        }
    }
}
