package com.velvera.ssm.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;

import org.junit.jupiter.api.Test;

class DateUtilTest {

    @Test
    void parsesWhatItWritesAndRejectsOtherText() {
        Date d = DateUtil.parseStringToDate("2024-02-29 13:05:09");
        assertEquals("2024-02-29 13:05:09", DateUtil.toDateTimeString(d));
        assertNull(DateUtil.parseStringToDate("29/02/2024"));
        assertEquals("2024-02-29", DateUtil.changeDateFormat("20240229130509.00000", "yyyyMMddHHmmss.SSSSS", "yyyy-MM-dd"));
        assertEquals("bad", DateUtil.changeDateFormat("bad", "yyyyMMdd", "yyyy"));
    }

    @Test
    void durations() {
        assertEquals("1 day(s)", DateUtil.getDurationString("1d"));
        assertEquals("12 hour(s)", DateUtil.getDurationString("h12"));
        assertEquals("1x", DateUtil.getDurationString("1x"));
        assertEquals(90, DateUtil.subtractionSec(new Date(0), new Date(90_500)));
    }
}
