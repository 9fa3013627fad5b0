/*
 * Checks plain chain-store rules without Robolectric or a server: how WeekDate splits a year into
 * Monday-to-Sunday weeks and finds a date's week, how DateUtil builds dates, and what RegExpUtil
 * accepts for suggestion and assessment texts.
 */
package com.pelnezo.ivms8700.chainstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnezo.ivms8700.chainstore.date.DateUtil;
import com.pelnezo.ivms8700.chainstore.date.Week;
import com.pelnezo.ivms8700.chainstore.date.WeekDate;
import com.pelnezo.ivms8700.util.RegExpUtil;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/** The rules the chain-store jobs rest on: the picker's weeks and dates, the suggestion and assessment texts. */
public class ChainStoreRulesTest {

    @Test
    public void weeksRunMondayToSundayCutAtTheYearsEnds() {
        WeekDate weeks = new WeekDate(2026);
        // initDate fills the weeks that getWeeks and the lookups read, so both week tests call it
        // first.
        weeks.initDate();
        List<Week> list = weeks.getWeeks();
        // Week 1 is cut at the start of the year (4 days, 01.01 to 01.04), and week 53 is cut at
        // its end, from Monday 12.28 to Thursday 12.31, which gives 53 entries.
        assertEquals("\u7b2c1\u5468(01.01-01.04)", list.get(0).getWeekStr()); // 1 January 2026 is a Thursday
        assertEquals("\u7b2c2\u5468(01.05-01.11)", list.get(1).getWeekStr());
        assertEquals("\u7b2c53\u5468(12.28-12.31)", list.get(list.size() - 1).getWeekStr());
        assertEquals(53, list.size());
        // Index 48 is week 49, since the list counts from 0.
        Week week49 = list.get(48);
        assertEquals("\u7b2c49\u5468(11.30-12.06)", week49.getWeekStr());
        // The month is 1-based, so 11 is November.
        assertEquals(11, week49.getMonthStart());
        assertEquals(30, week49.getDayStart());
    }

    @Test
    public void aDateFallsInTheWeekFromItsMondayToItsSundayEndOrInNoWeekOfAnotherYear() {
        WeekDate weeks = new WeekDate(2026);
        weeks.initDate();
        // The index is 0-based: 48 covers Monday 30 November through 1 ms before Monday 7
        // December, and that Monday starts 49.
        assertEquals(48, weeks.getWeekIndexByDate(DateUtil.getDateFromString(2026, 11, 30).getTime()));
        assertEquals(48, weeks.getWeekIndexByDate(DateUtil.getDateFromString(2026, 12, 7).getTime() - 1));
        assertEquals(49, weeks.getWeekIndexByDate(DateUtil.getDateFromString(2026, 12, 7).getTime()));
        assertEquals(52, weeks.getWeekIndexByDate(DateUtil.getDateFromString(2026, 12, 31).getTime()));
        // A date outside 2026 gives -1 from the index lookup and null from getWeekByDate.
        assertEquals(-1, weeks.getWeekIndexByDate(DateUtil.getDateFromString(2027, 1, 1).getTime()));
        assertNull(weeks.getWeekByDate(DateUtil.getDateFromString(2025, 12, 31).getTime()));
    }

    @Test
    public void aDateIsMidnightOfTheDayWithMonthsCountedFromOne() {
        Calendar c = Calendar.getInstance();
        // The month argument is 1-based, so 2 is February, and the leap day 29 is kept.
        c.setTime(DateUtil.getDateFromString(2024, 2, 29));
        assertEquals(2024, c.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
        assertEquals(29, c.get(Calendar.DAY_OF_MONTH));
        // A sum of zero means hour, minute, second and millisecond are all zero.
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND) + c.get(Calendar.MILLISECOND));
    }

    @Test
    public void aSuggestionHoldsLettersDigitsChineseAndFullStopsAndCommasOnly() {
        // Letters, digits, the ASCII comma and full stop, and the escaped non-ASCII characters
        // pass together.
        assertTrue(RegExpUtil.isValidChainSuggestion("Tidy,clean.2\u6574\u6d01\uff0c\u8865\u8d27\u3002"));
        // A space, a semicolon, an exclamation mark and an empty text each fail.
        assertFalse(RegExpUtil.isValidChainSuggestion("Tidy the shelves"));
        assertFalse(RegExpUtil.isValidChainSuggestion("tidy;clean"));
        assertFalse(RegExpUtil.isValidChainSuggestion("tidy!"));
        assertFalse(RegExpUtil.isValidChainSuggestion(""));
    }

    @Test
    public void anAssessmentAlsoTakesSemicolonsDashesAndUnderscoresButNoSpaces() {
        // The assessment also takes ';', '_' and '-', while a space, '!' or '/' makes it fail.
        assertTrue(RegExpUtil.isValidChainAssessment("\u8d27\u67b6\u6574\u9f50;\u4ef7\u7b7e\u7f3a\u5931\uff1bshelf_2-a,b.\u3002"));
        assertFalse(RegExpUtil.isValidChainAssessment("\u8d27\u67b6 \u6574\u9f50"));
        assertFalse(RegExpUtil.isValidChainAssessment("shelf!"));
        assertFalse(RegExpUtil.isValidChainAssessment("a/b"));
    }
}
