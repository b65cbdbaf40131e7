package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lib.sdk.bean.DayLightTimeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class XUtilsTest {

    @Test
    public void qrCodeBitmapReadsBackAsItsText() throws Exception {
        String text = "S:home\nP:12345\nE:3\nM:020000000000\nI:7\nB:abc\n";
        Bitmap bitmap = XUtils.createQRCodeBitmap(text, 400, null);
        assertEquals(400, bitmap.getWidth());
        int[] pixels = new int[400 * 400];
        bitmap.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(400, 400, pixels)));
        assertEquals(text, new QRCodeReader().decode(image).getText());
    }

    @Test
    public void daylightSavingOfTheYear() {
        DayLightTimeBean berlin = XUtils.getDayLightTimeInfo(TimeZone.getTimeZone("Europe/Berlin"));
        assertTrue(berlin.useDLT);
        assertEquals(3, berlin.beginMonth);
        assertEquals(10, berlin.endMonth);
        // Southern hemisphere: begins in October, ends in April of the next year.
        DayLightTimeBean sydney = XUtils.getDayLightTimeInfo(TimeZone.getTimeZone("Australia/Sydney"));
        assertTrue(sydney.useDLT);
        assertEquals(10, sydney.beginMonth);
        assertEquals(4, sydney.endMonth);
        assertFalse(XUtils.getDayLightTimeInfo(TimeZone.getTimeZone("Asia/Shanghai")).useDLT);
    }

    @Test
    public void currentWifiAndItsEncryption() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        shadowOf(wifi.getConnectionInfo()).setSSID("home");
        ScanResult other = new ScanResult();
        other.SSID = "other";
        other.capabilities = "[WPA2-PSK-CCMP][ESS]";
        ScanResult home = new ScanResult();
        home.SSID = "home";
        home.capabilities = "[WEP][ESS]";
        shadowOf(wifi).setScanResults(Arrays.asList(other, home));

        XMWifiManager manager = XMWifiManager.getInstance(context);
        String ssid = XUtils.initSSID(manager.getSSID());
        assertEquals("home", ssid);
        ScanResult found = manager.getCurScanResult(ssid);
        // 3 (WEP) makes a 10 or 26 digit password a hex key.
        assertEquals(3, XUtils.getEncrypPasswordType(found.capabilities));
        assertEquals(2, XUtils.getEncrypPasswordType(other.capabilities));
        assertEquals("12345", XUtils.asciiToString("3132333435"));
        assertNull(manager.getCurScanResult("absent"));
    }
}
