package com.velvera.ssm.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConverterTest {

    @Test
    void sizesToBytes() {
        assertEquals(16L << 30, Converter.toBytes("16384 MB"));
        assertEquals(20L << 30, Converter.toBytes("20G"));
        assertEquals(2048L, Converter.toBytes("2"));
        assertEquals(512L, Converter.toBytes("512 B"));
        assertEquals(0L, Converter.toBytes("No Module Installed"));
        assertEquals(0x1234, Converter.getShortValue((byte) 0x34, (byte) 0x12));
    }
}
