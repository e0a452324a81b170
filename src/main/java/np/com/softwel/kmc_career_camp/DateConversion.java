/*
 * Converts dates between the BS calendar and the Gregorian (AD) calendar. It counts the days from
 * a fixed pair of matching dates, then steps forward one day at a time. BS month lengths come from
 * daysTable, which yearData.nepYearData fills at the start of each conversion; a row is the year
 * offset from BS 2000, and columns 1 to 12 are months. Working values live in shared fields, so
 * one instance should not run two conversions at once. The weekday is tracked in a field but not
 * returned.
 */
package np.com.softwel.kmc_career_camp;

public class DateConversion {
    int yearCounter, year, monthIndex, yearIndex, month, dayCount,base_yearBS,start_monthAD,start_AD_day,
        base_yearAD,start_day,start_monthBS,remainingDays,weekday;
        String monthString,dayString;
        YearData yearData = new YearData();
        int[][] daysTable = new int[91][];
        int  monthLength;

//    code to check for leap year
    public final boolean IsLeapYear(int year) {
        if (year % 100 == 0) {
            return (year % 400 == 0);
        } else return (year % 4 == 0);
    }

    /**
     * Sums the BS days from 2000/01/01 up to and including the given date, then walks that many
     * days forward from AD 1943/04/13. Example: BS 2000/01/01 gives one day, so the result is
     * 1943/04/14. BS_year must be at least 2000, its offset must fall within the table's rows, and
     * the day is not checked against the month length.
     */
    public String toAD(int BS_year,int BS_month,int BS_day){
        yearData.nepYearData(daysTable);
        // index 0 is unused so that months can be indexed from 1 to 12
        int[] DaysInMonth = { 0, 31, 28, 31, 30, 31, 30, 31,31, 30, 31, 30, 31 };
        int[] DaysInMonthLeap = { 0, 31, 29, 31, 30, 31, 30, 31,31, 30, 31, 30, 31 };
        int totalDaysingMonth = 0;
        base_yearBS = 2000;
        base_yearAD = 1943;
        start_monthAD = 4;
        start_monthBS = 1;
        start_AD_day = 13;
        start_day = 1;
        dayCount = 0;
        remainingDays = 0;
        monthLength = 0;
        weekday=3;
        month = 0;
        yearCounter = 0;
        yearIndex = 0;

        // total Days
        for (yearCounter = 0; yearCounter < BS_year - base_yearBS; yearCounter++) {
            for (monthIndex = 1; monthIndex <= 12; monthIndex++) {
                totalDaysingMonth = daysTable[yearIndex][monthIndex];
                remainingDays = remainingDays + totalDaysingMonth;
            }
            yearIndex++;
        }
        for(monthIndex = 1; monthIndex < BS_month; monthIndex++) {
            totalDaysingMonth = daysTable[yearIndex][monthIndex];
            remainingDays = remainingDays + totalDaysingMonth;
        }
        remainingDays = remainingDays + BS_day;
        dayCount = start_AD_day;
        month = start_monthAD;
        year = base_yearAD;
        // Each step advances one AD day, rolling over the month when dayCount passes the month's
        // length and the year after month 12.
        while (remainingDays != 0) {
            if (IsLeapYear(year)) {
                monthLength = DaysInMonthLeap[month];
            } else {
                monthLength = DaysInMonth[month];
            }
            if (++dayCount > monthLength) {
                dayCount = 1;
                month++;
                if (month > 12) {
                    year++;
                    month = 1;
                }
            }
            if(++weekday > 7){
                weekday=1;
            }
            --remainingDays;
        }
        monthString=String.format("%02d",month);
        dayString=String.format("%02d",dayCount);
        return (year + "/" + monthString + "/" + dayString);
    }

    /**
     * Counts the AD days from 1944/01/01 through the given date, then walks that many days forward
     * from BS year 2000, month 9, day 16. Example: AD 1944/01/01 gives one day, which moves day 16
     * to day 17, so the result is BS 2000/09/17. AD_year must be 1944 or later.
     */
    public String toBS(int AD_year,int AD_month,int AD_day){
        yearData.nepYearData(daysTable);
        int[] DaysInMonth = { 31, 28, 31, 30, 31, 30, 31,31, 30, 31, 30, 31 };
        int[] DaysInMonthLeap = { 31, 29, 31, 30, 31, 30, 31,31, 30, 31, 30, 31 };
        int totalDaysingMonth = 0;
        int totalDays = 0;
        base_yearAD = 1944;
        base_yearBS = 2000;
        start_monthBS = 9;
        start_day = 16;
        dayCount = 0;
        remainingDays = 0;
        monthLength = 0;
        weekday=6;
        month = 0;
        yearCounter = 0;
        monthIndex = 0;
        for(yearCounter = 0; yearCounter < AD_year - base_yearAD; yearCounter++) {
            monthIndex = 0;
            if (IsLeapYear(base_yearAD + yearCounter)) {
                int max_month = 12;
                for (monthIndex = 0; monthIndex < max_month; monthIndex++) {
                    totalDaysingMonth = DaysInMonthLeap[monthIndex];
                    totalDays = totalDays + totalDaysingMonth;
                }
            } else {
                int max_month = 12;
                for (monthIndex = 0; monthIndex < max_month; monthIndex++) {
                    totalDaysingMonth = DaysInMonth[monthIndex];
                    totalDays = totalDays + totalDaysingMonth;
                }
            }
        }
        // Get day count
        for (yearCounter = 0; yearCounter < AD_month - 1; yearCounter++) {
            if (IsLeapYear(AD_year)) {
                totalDaysingMonth = DaysInMonthLeap[yearCounter];
                totalDays = totalDays + totalDaysingMonth;
            } else {
                totalDaysingMonth = DaysInMonth[yearCounter];
                totalDays = totalDays + totalDaysingMonth;
            }
        }
        totalDays = AD_day + totalDays;
        yearCounter = 0;
        monthIndex = start_monthBS;
        remainingDays = start_day;
        month = start_monthBS;
        year = base_yearBS;

        // walk day by day through the BS table, stopping at its last year
        while (totalDays != 0 && yearCounter != daysTable.length - 1) {
            monthLength = daysTable[yearCounter][monthIndex];
            if (++remainingDays > monthLength) {
                month++;
                remainingDays = 1;
                monthIndex++;
            }
            if (++weekday > 7) {
                weekday = 1;
            }
            if (month > 12) {
                year++;
                month = 1;
            }
            if (monthIndex > 12) {
                monthIndex = 1;
                yearCounter++;
            }
            --totalDays;
        }

        monthString=String.format("%02d",month);
        dayString=String.format("%02d",remainingDays);
        return (year + "/" + monthString + "/" + dayString);

    }

}
