package com.velvera.ssm.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class EncryptorUtilTest {

    @Test
    void roundTripAndBadInput() {
        assertEquals("cGFzc3fDtnJk", EncryptorUtil.encode("passwörd"));
        assertEquals("passwörd", EncryptorUtil.decode(EncryptorUtil.encode("passwörd")));
        assertThrows(IllegalArgumentException.class, () -> EncryptorUtil.decode("not base64!"));
    }
}
