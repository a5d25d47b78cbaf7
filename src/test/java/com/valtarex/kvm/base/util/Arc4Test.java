/*
 * Checks the cipher's own self test, and that encrypting a range of a buffer matches encrypting a
 * copy of just that range.
 */
package com.valtarex.kvm.base.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class Arc4Test
{
    @Test
    void selfTestPasses()
    {
        assertTrue(Arc4.test());
    }

    @Test
    void encryptOfARangeCoversOnlyThatRange()
    {
        byte[] key = { 1, 2, 3, 4, 5 };
        byte[] text = "0123456789".getBytes();
        Arc4 whole = new Arc4();
        whole.setKey(key);
        Arc4 part = new Arc4();
        part.setKey(key);
        // Both instances start from the same key, so their keystreams match; copyOfRange takes
        // bytes 3 to 6, excluding index 7.
        byte[] expected = whole.encrypt(Arrays.copyOfRange(text, 3, 7));
        assertArrayEquals(expected, part.encrypt(text, 3, 7));
    }
}
