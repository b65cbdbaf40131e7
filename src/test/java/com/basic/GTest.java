/*
 * Checks G's conversion of an SDBDeviceInfo to bytes and its helpers for strings in fixed byte
 * arrays.
 */
package com.basic;

import static org.junit.Assert.assertEquals;

import com.lib.sdk.struct.SDBDeviceInfo;

import org.junit.Test;

public class GTest {

    /** Ints are little-endian, and a C string ends at its NUL and never fills its array. */
    @Test
    public void layoutAndStrings() {
        SDBDeviceInfo dev = new SDBDeviceInfo();
        dev.st_6_nDMZTcpPort = 0x01020304;
        byte[] data = G.ObjToBytes(dev);
        // The test expects the port at byte 64 + 128 + 64 + 32 + 32 = 320.
        int portAt = 64 + 128 + 64 + 32 + 32;
        // The lowest byte, 0x04, comes first and 0x01 is fourth, which is little-endian order.
        assertEquals(0x04, data[portAt]);
        assertEquals(0x01, data[portAt + 3]);

        byte[] name = new byte[4];
        // A 4-byte array holds at most 3 characters, so "abcdef" reads back as "abc".
        G.SetValue(name, "abcdef");
        assertEquals("abc", G.ToString(name));
        // A shorter string written afterwards must leave no old characters behind, so "x" reads
        // back alone.
        G.SetValue(name, "x");
        assertEquals("x", G.ToString(name));
    }
}
