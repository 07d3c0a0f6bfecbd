package com.velvera.ssm.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MacroUtilTest {

    @Test
    void fillsArgumentsAndDropsAnOptionWithoutValue() {
        String[] template = { "-t", "$ARG1$", "-n", "$ARG2$" };
        assertArrayEquals(new String[] { "-t", "hello", "-n", "x" },
                MacroUtil.getReplacedArgs(template, new String[] { "hello", "x" }));
        assertArrayEquals(new String[] { "-t", "hello" },
                MacroUtil.getReplacedArgs(template, new String[] { "hello" }));
        assertArrayEquals(new String[0], MacroUtil.getReplacedArgs(template, new String[0]));
    }

    @Test
    void replacesMacrosInText() {
        assertEquals("cat /x/eth0-eth0.info ",
                MacroUtil.replaceArgumentMacros("cat /x/$ARG1$-$ARG1$.info $ARG3$", new String[] { "", "eth0" }));
    }
}
