/*
 * Converts gesture patterns, which are ordered lists of grid cells, to short strings and back, and
 * hashes the string form with SHA-1 for saving and comparing. The hash is taken over
 * patternToString output, so a change to that encoding changes every stored hash.
 */
package com.pelnezo.ivms8700.util;

import com.pelnezo.ivms8700.widget.PatternView;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * 手势图案与字符串的转换
 */
public class PatternUtils {

    /** 每个点用一个字符表示：'0' + row * SIZE + column */
    public static String patternToString(List<PatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (PatternView.Cell cell : pattern) {
            // With SIZE 3, the cell at row 1, column 2 gives '0' + 5 = '5', so the nine cells map
            // to '0'..'8'.
            sb.append((char) ('0' + cell.getRow() * PatternView.SIZE + cell.getColumn()));
        }
        return sb.toString();
    }

    public static List<PatternView.Cell> stringToPattern(String string) {
        List<PatternView.Cell> pattern = new ArrayList<PatternView.Cell>();
        for (int i = 0; i < string.length(); i++) {
            // Reverses the encoding: '5' gives index 5, row 5 / 3 = 1 and column 5 % 3 = 2.
            int index = string.charAt(i) - '0';
            pattern.add(PatternView.Cell.of(index / PatternView.SIZE, index % PatternView.SIZE));
        }
        return pattern;
    }

    /** 图案的 SHA-1（十六进制），用于保存和比较 */
    public static String patternToSha1String(List<PatternView.Cell> pattern) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(patternToString(pattern).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each digest byte becomes two lowercase hex digits, so the 20-byte SHA-1 gives 40
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
