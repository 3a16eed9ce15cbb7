/*
 * Checks DatabaseHelper's search history and SysUtil's time and count formats. The history test
 * relies on add moving a repeated key to the front and keeping at most five rows, and it starts
 * and ends with clearAll so that no leftover rows count. The time test builds its expected text
 * from the current date, because the label friendlyTime picks depends on the day of the month and
 * the year when the test runs.
 */
package com.cyroto.mvideo.utils

import com.cyroto.mvideo.mode.SearchKey
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar

/** Rules under jobs 11-17: the search history store and SysUtil's time and count formats. */
@RunWith(RobolectricTestRunner::class)
class UtilRulesTest {

    /**
     * The assertions compare findAll's order, newest first.
     */
    private fun keys() = DatabaseHelper.findAll().map { it.searchKey }

    @Test
    fun searchHistoryIsKeptNewestFirstWithoutDuplicates() {
        DatabaseHelper.clearAll()
        DatabaseHelper.add(SearchKey("a", 1))
        DatabaseHelper.add(SearchKey("b", 2))
        DatabaseHelper.add(SearchKey("a", 3))      // searched again: one row, now newest
        assertEquals(listOf("a", "b"), keys())

        DatabaseHelper.delete("a")
        assertEquals(listOf("b"), keys())

        // After the delete only "b" remains; six newer keys push it and k1 out, and the five
        // newest are kept.
        for (i in 1..6) DatabaseHelper.add(SearchKey("k$i", 10L + i))
        assertEquals(listOf("k6", "k5", "k4", "k3", "k2"), keys())   // at most five, newest first

        DatabaseHelper.clearAll()
        assertEquals(emptyList<String>(), keys())
    }

    @Test
    fun friendlyTimeBranches() {
        val now = System.currentTimeMillis()
        // A negative time comes back as its own number text.
        assertEquals("-5", SysUtil.friendlyTime(-5))
        // 30 s is shown as just now, 150 s (2.5 minutes) as 2 minutes and 7,300 s (about 2.03
        // hours) as 2 hours, so minutes and hours are rounded down.
        assertEquals("刚刚", SysUtil.friendlyTime(now - 30_000))
        assertEquals("2分钟前", SysUtil.friendlyTime(now - 150_000))
        assertEquals("2小时前", SysUtil.friendlyTime(now - 7_300_000))

        // at() sets a clock time on a day counted back from today; 23:59:59.999 today has not yet
        // passed, and it still gets the clock-time label.
        fun at(daysBack: Int, h: Int, m: Int, s: Int = 0, ms: Int = 0) = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_MONTH, -daysBack)
            set(Calendar.HOUR_OF_DAY, h); set(Calendar.MINUTE, m); set(Calendar.SECOND, s); set(Calendar.MILLISECOND, ms)
        }
        // later today (not yet passed): the clock time
        assertEquals("23:59", SysUtil.friendlyTime(at(0, 23, 59, 59, 999).timeInMillis))
        val today = Calendar.getInstance()
        // Expected text for older dates: month, day and time within this year, or a two-digit year
        // and the date otherwise.
        fun older(c: Calendar) = if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR))
            SimpleDateFormat("M月d日 HH:mm").format(c.time) else SimpleDateFormat("yy年M月d日").format(c.time)
        // yesterday / the day before, counted within this month
        val y = at(1, 0, 0)   // a full day ago at least, whatever the hour now
        // Midnight yesterday is labelled yesterday only when today's day of month is at least 2;
        // on the 1st it falls in the previous month and the older format is expected.
        assertEquals(if (today.get(Calendar.DAY_OF_MONTH) >= 2) "昨天 00:00" else older(y), SysUtil.friendlyTime(y.timeInMillis))
        val b = at(2, 8, 0)
        // The same rule two days back: from the 3rd on it is the day before yesterday, otherwise
        // the older format.
        assertEquals(if (today.get(Calendar.DAY_OF_MONTH) >= 3) "前天 08:00" else older(b), SysUtil.friendlyTime(b.timeInMillis))
        val tenDays = at(10, 9, 30)
        assertEquals(older(tenDays), SysUtil.friendlyTime(tenDays.timeInMillis))
        val past = Calendar.getInstance().apply { set(2019, Calendar.MARCH, 5, 12, 0) }
        // A date in an earlier year shows only its date, with no time.
        assertEquals("19年3月5日", SysUtil.friendlyTime(past.timeInMillis))
    }

    @Test
    fun countsAndDurationsFormats() {
        assertEquals("9999", SysUtil.formatCounts(9999))
        // 10000 is the first count shown in units of 万, with one decimal.
        assertEquals("1.0万", SysUtil.formatCounts(10000))

        assertEquals("01:05", SysUtil.getFormatTimeBySeconds(65))
        // 3725 s is 1 h 2 min 5 s; the hour is dropped, which leaves 02:05.
        assertEquals("02:05", SysUtil.getFormatTimeBySeconds(3725))   // hours are not shown
    }
}
