package com.basic;

import static org.junit.Assert.assertEquals;

import com.lib.sdk.struct.SDBDeviceInfo;

import org.junit.Test;

public class GTest {

    /** A device list reply (n structs back to back) decodes into the devices that were encoded. */
    @Test
    public void deviceListRoundTrip() {
        SDBDeviceInfo[] devs = {new SDBDeviceInfo(), new SDBDeviceInfo()};
        for (int i = 0; i < devs.length; i++) {
            G.SetValue(devs[i].st_0_Devmac, "sn" + i);
            G.SetValue(devs[i].st_1_Devname, "门口" + i);
            G.SetValue(devs[i].st_5_loginPsw, "pw" + i);
            devs[i].st_6_nDMZTcpPort = 34567 + i;
            devs[i].st_7_nType = -2 - i;
            G.SetValue(devs[i].st_8_channel.st_0_channelTitle[3], "chn" + i);
        }
        byte[] data = G.ObjToBytes(devs);
        assertEquals(2 * G.SizeOf(new SDBDeviceInfo()), data.length);

        SDBDeviceInfo[] out = {new SDBDeviceInfo(), new SDBDeviceInfo()};
        G.BytesToObj(out, data);
        for (int i = 0; i < out.length; i++) {
            assertEquals("sn" + i, G.ToString(out[i].st_0_Devmac));
            assertEquals("门口" + i, G.ToString(out[i].st_1_Devname));
            assertEquals("pw" + i, G.ToString(out[i].st_5_loginPsw));
            assertEquals(34567 + i, out[i].st_6_nDMZTcpPort);
            assertEquals(-2 - i, out[i].st_7_nType);
            assertEquals("chn" + i, G.ToString(out[i].st_8_channel.st_0_channelTitle[3]));
        }
    }

    /** Ints are little-endian, and a C string ends at its NUL and never fills its array. */
    @Test
    public void layoutAndStrings() {
        SDBDeviceInfo dev = new SDBDeviceInfo();
        dev.st_6_nDMZTcpPort = 0x01020304;
        byte[] data = G.ObjToBytes(dev);
        int portAt = 64 + 128 + 64 + 32 + 32;
        assertEquals(0x04, data[portAt]);
        assertEquals(0x01, data[portAt + 3]);

        byte[] name = new byte[4];
        G.SetValue(name, "abcdef");
        assertEquals("abc", G.ToString(name));
        G.SetValue(name, "x");
        assertEquals("x", G.ToString(name));
    }
}
