package com.manager.device.bind.qrcode.serverinteraction;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for a camera being paired by QR code. It reads the code the phone shows (lines
 * "S:ssid", "P:password", "E:encryption", "M:mac", "I:last octet of the phone's ip", "B:uuid"),
 * and, as a camera does once it has joined that Wi-Fi, reports its serial number and type to the
 * pairing server under the code's uuid (see QRConfigServer).
 */
public class QRConfigCamera {
    private final String serialNumber;
    private final int deviceType;
    private Map<String, String> lastCode;

    public QRConfigCamera(String serialNumber, int deviceType) {
        this.serialNumber = serialNumber;
        this.deviceType = deviceType;
    }

    /**
     * Scans the QR image, then joins and reports. The image is the phone's own bitmap, not a
     * photo of it, so it is read as a pure code: the general finder fails to find about one random
     * code in a hundred.
     */
    public void scan(Bitmap qrCode, String serverUrl) throws Exception {
        int width = qrCode.getWidth();
        int height = qrCode.getHeight();
        int[] pixels = new int[width * height];
        qrCode.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.CHARACTER_SET, "ISO-8859-1");
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels))), hints).getText();
        join(text, serverUrl);
    }

    /**
     * Reads the pairing text and reports to the server under its uuid ("B:" line).
     */
    private void join(String qrText, String serverUrl) throws IOException {
        Map<String, String> code = new HashMap<>();
        for (String line : qrText.split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                code.put(line.substring(0, colon), line.substring(colon + 1));
            }
        }
        String uuid = code.get("B");
        if (uuid == null || code.get("S") == null) {
            throw new IOException("not a pairing code: " + qrText);
        }
        lastCode = code;
        URL url = new URL(serverUrl + "qrconfig/report?uuid=" + URLEncoder.encode(uuid, "UTF-8")
                + "&serialNumber=" + URLEncoder.encode(serialNumber, "UTF-8") + "&deviceType=" + deviceType);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("report refused: " + connection.getResponseCode());
            }
        } finally {
            connection.disconnect();
        }
    }

    /** The fields of the last code read ("S" = ssid, "B" = uuid, ...). */
    public Map<String, String> getLastCode() {
        return lastCode;
    }
}
