/*
 * Static helpers with no state: number checks, Wi-Fi name and security parsing, hex text decoding,
 * QR bitmaps, the current year's daylight-saving dates for a time zone, screen size, unit
 * conversion, and sampling a view's background colours. The ENCRYPTION constants are the codes
 * that getEncrypPasswordType returns.
 */
package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lib.sdk.bean.DayLightTimeBean;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 常用工具
 */
public class XUtils {
    /** Wi-Fi加密方式: 无密码 */
    public static final int ENCRYPTION_NONE = 0;
    /** Wi-Fi加密方式: WPA */
    public static final int ENCRYPTION_WPA = 1;
    /** Wi-Fi加密方式: WPA2 (或 WPA/WPA2 混合) */
    public static final int ENCRYPTION_WPA2 = 2;
    /** Wi-Fi加密方式: WEP, 10或26位的密码是十六进制密钥 */
    public static final int ENCRYPTION_WEP = 3;

    /**
     * true when s is an int ("12", "-3"); false for null, "" or anything else.
     */
    public static boolean isInteger(String s) {
        if (s == null) {
            return false;
        }
        try {
            // trim lets " 12 " pass; a value outside the int range, such as 3000000000, fails.
            Integer.parseInt(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * WifiInfo.getSSID() puts the name in double quotes: "\"home\"" gives "home".
     */
    public static String initSSID(String ssid) {
        // The length check stops a lone quote, which both starts and ends with a quote, from
        // reaching substring(1, 0).
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * ScanResult.capabilities ("[WPA2-PSK-CCMP][ESS]") to the device's encryption code.
     */
    public static int getEncrypPasswordType(String capabilities) {
        if (capabilities == null) {
            return ENCRYPTION_NONE;
        }
        String cap = capabilities.toUpperCase();
        // WEP is checked first, then WPA2 before WPA, since "WPA2" also contains "WPA".
        // "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" therefore gives ENCRYPTION_WPA2.
        if (cap.contains("WEP")) {
            return ENCRYPTION_WEP;
        } else if (cap.contains("WPA2") || cap.contains("RSN") || cap.contains("SAE")) {
            return ENCRYPTION_WPA2;
        } else if (cap.contains("WPA")) {
            return ENCRYPTION_WPA;
        }
        // An open network, such as "[ESS]", has none of these markers.
        return ENCRYPTION_NONE;
    }

    /**
     * Hex digit pairs to characters: "3132333435" gives "12345". A trailing odd digit is dropped.
     */
    public static String asciiToString(String hex) {
        StringBuilder sb = new StringBuilder();
        // i + 1 < length drops a last lone digit, so "313" gives "1". hex must not be null, and a
        // pair that is not hex makes parseInt throw.
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return sb.toString();
    }

    /**
     * 生成二维码图片
     *
     * @param content text already in ISO-8859-1 form
     * @param size    width and height in px
     * @param logo    not drawn (callers pass null)
     * @return the square QR bitmap, or null when the text cannot be encoded
     */
    public static Bitmap createQRCodeBitmap(String content, int size, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
        // Sets a border one module wide instead of the writer's wider default.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // The writer returns a matrix at least size on each side, so the matrix's own width
            // and height are used below.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order: the index is y * width + x, and set modules are black.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 当前年份的夏令时
     * useDLT is false for a zone without daylight saving. Months are 1-12; for the southern
     * hemisphere the begin month is later than the end month, which falls in the next year.
     */
    public static DayLightTimeBean getDayLightTimeInfo(TimeZone timeZone) {
        if (timeZone == null) {
            return null;
        }
        DayLightTimeBean bean = new DayLightTimeBean();
        // The year is read in the given zone, which can differ from local time around New Year.
        int year = Calendar.getInstance(timeZone).get(Calendar.YEAR);
        bean.year = year;
        if (!timeZone.useDaylightTime()) {
            bean.useDLT = false;
            return bean;
        }
        ZoneId zoneId = timeZone.toZoneId();
        ZoneRules rules = zoneId.getRules();
        // Transitions are searched from local midnight on January 1 of that year.
        Instant instant = LocalDateTime.of(year, 1, 1, 0, 0).atZone(zoneId).toInstant();
        ZoneOffsetTransition begin = null;
        ZoneOffsetTransition end = null;
        // A gap, where the clocks jump forward, marks the start of daylight time, and an overlap
        // marks its end. The loop stops once both are found or the next transition falls in
        // another year. For Australia/Sydney the April overlap comes first and the October gap
        // later, which gives beginMonth 10 and endMonth 4.
        ZoneOffsetTransition transition = rules.nextTransition(instant);
        while (transition != null && transition.getDateTimeBefore().getYear() == year
                && (begin == null || end == null)) {
            if (transition.isGap()) {
                begin = transition;
            } else {
                end = transition;
            }
            transition = rules.nextTransition(transition.getInstant());
        }
        // A year with only one of the two transitions leaves useDLT false.
        if (begin == null || end == null) {
            bean.useDLT = false;
            return bean;
        }
        bean.useDLT = true;
        // Dates are the local wall time just before each change.
        bean.beginMonth = begin.getDateTimeBefore().getMonthValue();
        bean.beginDay = begin.getDateTimeBefore().getDayOfMonth();
        bean.endMonth = end.getDateTimeBefore().getMonthValue();
        bean.endDay = end.getDateTimeBefore().getDayOfMonth();
        return bean;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int sp2px(Context context, float sp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 4.5 px becomes
        // 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int convertDpToPx(float dp, Context context) {
        // Gives the same result as dp2px, with the arguments in the other order.
        return dp2px(context, dp);
    }

    /**
     * The colours of v's background along its horizontal centre line, one per x in [0, width).
     * Null while v has no size or no background.
     */
    public static int[] getButtonPixels(View v) {
        int width = v.getWidth();
        int height = v.getHeight();
        Drawable background = v.getBackground();
        if (width <= 0 || height <= 0 || background == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable's bounds are saved and restored, so drawing it at view size here does not
        // move it on screen.
        Rect bounds = background.copyBounds();
        background.setBounds(0, 0, width, height);
        background.draw(canvas);
        background.setBounds(bounds);
        int[] pixels = new int[width];
        // Reads one row at height / 2: a height of 41 reads row 20.
        bitmap.getPixels(pixels, 0, width, 0, height / 2, width, 1);
        // Only that row is kept, so the bitmap is released at once.
        bitmap.recycle();
        return pixels;
    }
}
