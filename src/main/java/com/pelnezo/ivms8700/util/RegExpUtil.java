/*
 * Static validators, each compiling one regex constant and testing the whole input with
 * Matcher.matches, so every pattern works as a full-string check. The phone and plate checks
 * screen the input with TextUtils first and log rejections through Logger. The other methods call
 * toString on the argument, so a null argument throws NullPointerException.
 */
package com.pelnezo.ivms8700.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpUtil {
    /**
     * Tag passed to Logger for rejected input.
     */
    private static final String TAG = RegExpUtil.class.getSimpleName();

    /** 手机号合法性校验 (空字符串也匹配上) */
    private static final String REG_EXP_MOBIL_PHONE = "(^1[3|4|5|7|8][0-9]\\d{8}$)|(^$)";

    /** 车牌号规则 (空字符串也匹配上) */
    private static final String REG_EXP_CAR_NUM = "(^$)"
    		+ "|^[\u4e00-\u9fa5]{1}[a-zA-Z]{1}[a-zA-Z_0-9]{4}"
    		+ "[a-zA-Z_0-9_\u4e00-\u9fa5]$"
    		+ "|^[a-zA-Z]{2}\\d{2}[a-zA-Z_0-9]{5}$";

    /** 包含汉字、数字、字符 */
    private static final String REG_EXP_CHN_NUM_ENG = "^[.\\u4e00-\u9fa5a-zA-Z0-9]*";

    /**
     * One or more ASCII capitals only; the empty string fails.
     */
    private static final String REG_HIGHER_ENG = "^[A-Z]+$";

    private static final String REG_LOWWER_ENG = "^[a-z]+$";

    /** 数字和英文字符同时存在时的正则表达式 */
    private static final String REG_NUM_AND_ENG_CHAR = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]+$";

    private static final String REG_NUM = "^[0-9]+$";

    /** 特殊符号正则表达式 */
    private static final String REG_SPECIAL_CHAR = "^[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、]+$";

    /** 有效链长建议：包含汉字、数字、英文句号、逗号 */
    private static final String CHAIN_VALID_SUGGESTION = "^[a-zA-Z0-9\\.\\,\\\uff0c\\\u3002\\u4E00-\\u9FA5]+$";

    /** 有效链长结论：包含汉字、数字、下划线、英文句号、逗号，分号 */
    private static final String CHAIN_VALID_ASSESSMENT = "^[a-zA-Z0-9\\-_\\.\\,\\\uff0c\\\u3002\\;\\\uff1b\\u4E00-\\u9FA5]+$";

    /** 汉字正则表达式 */
    private static final String CHINESE = "^[\\u4E00-\\u9FA5]+$";

    // 判断手机是否合法
    public static boolean isMobilPhoneNumLegal(String strPhoneNumber) {
        // 验证输入的字符是否合法（包括为空）
        if (!TextUtils.isDigitsOnly(strPhoneNumber)) {
            Logger.i(TAG, "isMobilPhoneNumber:strPhoneNumber isEmpty or not digitsOnly!");
            return false;
        } else {
            // Only digit strings reach here, including the empty string, which the (^$)
            // alternative accepts; e.g. 13812345678 matches as 1, 3, one digit, then eight digits,
            // while a 10-digit number fails.
            Pattern pattern = Pattern.compile(REG_EXP_MOBIL_PHONE);
            Matcher matcher = pattern.matcher(strPhoneNumber);
            return matcher.matches();//Returns:true if, and only if, the entire region sequence matches this matcher's pattern
        }
    }

    // 判断车牌号是否合法
    public static boolean isCarNumLegal(String strCarNum) {
        // 验证输入的字符是否合法（包括为空）
        if (TextUtils.isEmpty(strCarNum)) {
            Logger.i(TAG, "isMobilPhoneNumber:strPhoneNumber isEmpty or not digitsOnly!");
            return false;
        } else {
            // Empty input was already rejected, so (^$) never applies here; a plate matches as 7
            // characters (CJK, letter, four letters, digits or underscores, then one such
            // character or CJK) or as 9 (two letters, two digits, five letters, digits or
            // underscores).
            Pattern pattern = Pattern.compile(REG_EXP_CAR_NUM);
            Matcher matcher = pattern.matcher(strCarNum);
            return matcher.matches();//Returns:true if, and only if, the entire region sequence matches this matcher's pattern
        }
    }

    /**
     * The pattern ends with *, so the empty string matches; the dot inside the class is a literal
     * dot.
     */
    public static boolean isChnNumEngCharater(String source) {
        Pattern pattern = Pattern.compile(REG_EXP_CHN_NUM_ENG);
        Matcher matcher = pattern.matcher(source.toString());
        return matcher.matches();
    }

    public static boolean isHigherEngCharater(String source) {
        Pattern pattern = Pattern.compile(REG_HIGHER_ENG);
        Matcher matcher = pattern.matcher(source.toString());
        return matcher.matches();
    }

    public static boolean isLowwerEngCharater(String source) {
        Pattern pattern = Pattern.compile(REG_LOWWER_ENG);
        Matcher matcher = pattern.matcher(source.toString());
        return matcher.matches();
    }

    /**
     * The lookaheads reject all-digit and all-letter input: "abc1" is true, "abc" and "123" are
     * false, and "ab_1" is false because underscore is not allowed.
     */
    public static boolean isEngCharaterAndNum(String source){
        Pattern pattern = Pattern.compile(REG_NUM_AND_ENG_CHAR);
        Matcher matcher = pattern.matcher(source.toString());
        return matcher.matches();
    }

    public static boolean isNum(String source) {
        Pattern pattern = Pattern.compile(REG_NUM);
        Matcher matcher = pattern.matcher(source.toString());
        return matcher.matches();
    }

    /**
     * Letters, digits and spaces fail; only the listed symbols, one or more, pass.
     */
    public static boolean isSpecialChar(String source) {
        Pattern pattern = Pattern.compile(REG_SPECIAL_CHAR);
        Matcher matcher = pattern.matcher(source.toString());
        return matcher.matches();
    }

    /**
     * Letters, digits, CJK characters, dots and commas plus the escaped punctuation; one character
     * minimum.
     */
    public static boolean isValidChainSuggestion(String source) {
        Pattern pattern = Pattern.compile(CHAIN_VALID_SUGGESTION);
        Matcher matcher = pattern.matcher(source.toString());
        return matcher.matches();
    }

    /**
     * Same as the suggestion check, plus hyphen, underscore and semicolons.
     */
    public static boolean isValidChainAssessment(String source) {
        Pattern pattern = Pattern.compile(CHAIN_VALID_ASSESSMENT);
        Matcher matcher = pattern.matcher(source.toString());
        return matcher.matches();
    }

    /**
     * CJK ideographs only; digits, letters, punctuation and the empty string fail.
     */
    public static boolean isContainChineseOnly(String source) {
        Pattern pattern = Pattern.compile(CHINESE);
        Matcher matcher = pattern.matcher(source.toString());
        return matcher.matches();
    }
}
