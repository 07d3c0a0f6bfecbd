package com.velvera.ssm.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StringUtilTest {

    @Test
    void splitCommandQuotesAndSeparators() {
        assertEquals(Arrays.asList("-t", "a b", "x"), StringUtil.splitCommand("-t  'a b' x", ' ', '\'', false));
        assertEquals(Arrays.asList("a", "", "c"), StringUtil.splitCommand("a,,c", ','));
        assertEquals(Arrays.asList("$USER1$", "a=b"), StringUtil.splitCommand("$USER1$ = a=b", '=', true));
    }

    @Test
    void firstSecondAndOids() {
        assertEquals("key", StringUtil.getFirst(" key = v=1", "="));
        assertEquals("v=1", StringUtil.getSecond(" key = v=1", "="));
        assertEquals(null, StringUtil.getSecond("novalue", "="));
        assertEquals("100.1.4.1.7", StringUtil.joinOIDs("100.1.4.", "1", "7"));
        assertEquals("a,b,", StringUtil.apendStrings(",", new Object[] { "a", "b" }));
    }
}
