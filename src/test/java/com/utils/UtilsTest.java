/*
 * Covers small helpers in com.utils: IP address to hex conversion and address-with-port checks,
 * the active network type from CheckNetWork, FieldUtils' lookup of JSON_ constants by name or
 * value, and MediaUtils' gallery scan broadcast. Robolectric shadows supply the connectivity state
 * and record broadcasts, and reflection fills fields that the shadows leave empty or resets a
 * singleton.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** JSON_* constants as the SDK's config classes declare them */
    static class Cfg {
        static int JSON_Alarm = 3;
        static int JSON_Record = 7;
    }

    @Test
    public void ipAddressToHexAndBack() {
        String hex = AddressParseUtil.ParseDotAddress("192.168.1.55");
        // The octets are written in reverse order, each as two hex digits, after 0x, so the last
        // octet leads.
        assertEquals("0x3701A8C0", hex);
        assertEquals("192.168.1.55", AddressParseUtil.ParseHexString(hex));
        // Only six hex digits, one octet short, so the result is empty.
        assertEquals("", AddressParseUtil.ParseHexString("0x3701A8"));
        // An address counts only with a port; the bare address and a host name with a port are
        // both rejected.
        assertTrue(AddressParseUtil.isIpAddress("192.168.1.55:34567"));
        assertFalse(AddressParseUtil.isIpAddress("192.168.1.55"));
        assertFalse(AddressParseUtil.isIpAddress("192.255.1.55:34567"));
        assertFalse(AddressParseUtil.isIpAddress("www.cam.example.org:34567"));
    }

    /**
     * A null typeName leaves no active network; otherwise a connected network of the given type is
     * made.
     */
    private void setNetwork(int type, String typeName) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (typeName != null) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                    true, NetworkInfo.State.CONNECTED);
            // The shadow leaves the type name, which CheckNetWork reads, unset.
            ReflectionHelpers.setField(info, "mTypeName", typeName);
        }
        // The shadow returns this info, or null, from getActiveNetworkInfo.
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void networkTypeOfActiveNetwork() {
        setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");
        // Wi-Fi gives 1, mobile gives 2, no active network gives 0.
        assertEquals(1, CheckNetWork.NetWorkUseful(context));
        setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        assertEquals(2, CheckNetWork.NetWorkUseful(context));
        setNetwork(0, null);
        assertEquals(0, CheckNetWork.NetWorkUseful(context));
    }

    @Test
    public void jsonConstantsByNameAndValue() {
        assertEquals(7, FieldUtils.getValue(Cfg.class, "Record"));
        assertEquals("Alarm", FieldUtils.getName(Cfg.class, 3));
        // A name with no matching constant gives 0, and a value with no constant gives null.
        assertEquals(0, FieldUtils.getValue(Cfg.class, "Missing"));
        assertNull(FieldUtils.getName(Cfg.class, 5));
    }

    @Test
    public void savedImageIsScannedIntoGallery() {
        // The helper keeps the first context it was given; start from this test's application.
        ReflectionHelpers.setStaticField(MediaUtils.class, "mInstance", null);
        String path = new File(PathUtils.getDataPath(context), "snap.jpg").getAbsolutePath();
        MediaUtils.getInstance(context).saveImage(path);
        List<Intent> sent = shadowOf((android.app.Application) context).getBroadcastIntents();
        // The last broadcast sent is the scan request for the saved image.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The intent's data is a file URI of the absolute path.
        assertEquals("file://" + path, scan.getDataString());
    }
}
