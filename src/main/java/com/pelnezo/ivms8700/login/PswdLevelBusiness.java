/*
 * Rates a password as DANGEROUS, LOW, MID or HIGH from its length, whether it equals the user name
 * or its reverse, and which character classes it mixes, and maps a stored level number to a
 * display string. calculatePswdLevel tries the checks in order and stops at the first that holds.
 * The private helpers match the whole password against regular expressions that each accept a mix
 * of exactly two classes. getReverseStr reuses one static buffer shared by every call.
 */
package com.pelnezo.ivms8700.login;

import android.text.TextUtils;

import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.util.RegExpUtil;
import com.pelnezo.ivms8700.widget.PasswordLevelView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @描述 密码等级相关功能
 * 
 */
public class PswdLevelBusiness {

    private static final String TAG = PswdLevelBusiness.class.getSimpleName();

    private static final Object syncObj = new Object();

    /** 数字与特殊 */
    private static final String REG_NUM_AND_SPECIAL_CHAR = "^(?![0-9]+$)(?![~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、]+$)[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、0-9]+$";
    /** 特殊与大写 */
    private static final String REG_SPECIAL_AND_HIGHER_CHAR = "^(?![A-Z]+$)(?![~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、]+$)[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、A-Z]+$";
    /** 特殊与小写 */
    private static final String REG_SPECIAL_AND_LOWWER_CHAR = "^(?![a-z]+$)(?![~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、]+$)[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;“'‘<,\\.>?/、a-z]+$";
    /** 小写与大写 */
    private static final String REG_HIGHER_AND_LOWWER_CHAR = "^(?![A-Z]+$)(?![a-z]+$)[a-zA-Z]+$";
    /** 数字与小写 */
    private static final String REG_NUM_AND_LOWWER_CHAR = "^(?![a-z]+$)(?![0-9]+$)[0-9a-z]+$";
    /** 数字与大写 */
    private static final String REG_NUM_AND_HIGHER_CHAR = "^(?![0-9]+$)(?![A-Z]+$)[0-9A-Z]+$";

    public static PswdLevelBusiness getIns() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final PswdLevelBusiness INSTANCE = new PswdLevelBusiness();
    }

    private static StringBuffer sbuffer = new StringBuffer();

    private PswdLevelBusiness() {
    }

    /**
     * 根据输入的内容来判断密码等级
     * 
     * @param userName
     *            用户名用于匹配是否和用户名一致或者反转后一致
     * @param pswd
     *            密码
     */
    public PasswordLevelView.Level calculatePswdLevel(String userName, String pswd) {
        PasswordLevelView.Level level = PasswordLevelView.Level.DANGEROUS;
        // DANGEROUS when the password is empty, shorter than 8, equal to the user name or its
        // reverse, or accepted by one of the RegExpUtil checks; for example user "admin1234" with
        // password "4321nimda" is the reverse.
        if (TextUtils.isEmpty(pswd) || 8 > pswd.length()
                || pswd.equals(userName) || pswd.equals(getReverseStr(userName))
                || RegExpUtil.isNum(pswd) || RegExpUtil.isHigherEngCharater(pswd) || RegExpUtil.isLowwerEngCharater(pswd) 
                || RegExpUtil.isSpecialChar(pswd)) {
            level = PasswordLevelView.Level.DANGEROUS;
        } else if (8 <= pswd.length() && isPswdLevelLow(pswd)) {
            level = PasswordLevelView.Level.LOW;
        } else if (8 <= pswd.length() && isPswdLevelMid(pswd)) {
            level = PasswordLevelView.Level.MID;
        } else {
            // HIGH takes everything that passed the first checks and matched no two-class pattern,
            // such as "Abc12345", which mixes three classes.
            level = PasswordLevelView.Level.HIGH;
        }
        return level;
    }

    /**
     * 将密码等级数值转化为对应的等级字符串
     * 
     * @param levelInt
     */
    public String getLevelStrByValue(int levelInt) {
        // Any value other than 1 or 2, including 0 and negatives, gives the low string.
        String levelStr = Constants.PswdLevel.LEVEL_LOW_STR;
        switch (levelInt) {
        case 1:
            levelStr = Constants.PswdLevel.LEVEL_MID_STR;
            break;
        case 2:
            levelStr = Constants.PswdLevel.LEVEL_HIGH_STR;
            break;
        default:
            break;
        }
        return levelStr;
    }

    /**
     * 通过组成密码的字符种类来判断密码复杂度的高低
     * 
     * @param string
     */
    private boolean isPswdLevelLow(String string) {
        boolean result = false;
        // Each pattern allows only characters of its two classes and uses two lookaheads to reject
        // a string made of just one of them, so "abcd1234" matches here while "abcdefgh" does not;
        // the patterns are compiled on every call.
        Matcher matcher2 = Pattern.compile(REG_NUM_AND_LOWWER_CHAR)
                .matcher(string.toString());
        if (matcher2.matches()) {
            result = true;
        } else {
            Matcher matcher = Pattern.compile(REG_NUM_AND_HIGHER_CHAR)
                    .matcher(string.toString());
            if (matcher.matches()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 通过组成密码的字符种类来判断密码复杂度的高低
     * 
     * @param string
     */
    private boolean isPswdLevelMid(String string) {
        boolean result = false;
        // Tried in order: digits with special, upper with special, lower with special, then upper
        // with lower; the special set is the ASCII punctuation listed in the patterns plus a few
        // full-width marks, so "abcd@#$%" matches the lower-with-special pattern.
        Matcher matcher4 = Pattern.compile(REG_NUM_AND_SPECIAL_CHAR)
                .matcher(string.toString());
        if (matcher4.matches()) {
            result = true;
        } else {
            Matcher matcher = Pattern.compile(REG_SPECIAL_AND_HIGHER_CHAR)
                    .matcher(string.toString());
            if (matcher.matches()) {
                result = true;
            } else {
                Matcher matcher2 = Pattern.compile(REG_SPECIAL_AND_LOWWER_CHAR)
                        .matcher(string.toString());
                if (matcher2.matches()) {
                    result = true;
                } else {
                    Matcher matcher3 = Pattern.compile(REG_HIGHER_AND_LOWWER_CHAR)
                            .matcher(string.toString());
                    if (matcher3.matches()) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取反转后的字符串
     * 
     * @param str
     */
    private String getReverseStr(String str) {
        // The buffer is static and reused, so it is emptied before each use.
        sbuffer.setLength(0);
        sbuffer.append(str);
        sbuffer.reverse();
        return sbuffer.toString();
    }
}
