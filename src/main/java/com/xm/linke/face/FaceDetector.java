/*
 * Static bridge to the native "faceJni" library, which does face detection, liveness checks,
 * feature extraction and similarity scoring on raw image buffers, plus YUV-to-RGB conversion.
 * Every method passes straight through to native code; several also take a data path string for
 * the native side.
 */
package com.xm.linke.face;

public class FaceDetector {
    static{
        // Runs once, when the class is first used, so the native methods are bound before any call
        // to them.
        System.loadLibrary("faceJni");
    }

    public static native int faceDetect(int[] imgBuffer,int w,int h, String dataPath);
    public static native FaceFeature[] faceDetectV2(int[] imgBuffer,int w,int h, String dataPath);
    public static native int faceDetectYUV(byte[] imgYuv420spBuffer,int w,int h, String dataPath);

    public static native int aliveDetect(int[] nv21Buffer,int w,int h, String dataPath);
    public static native FaceFeature[] getfeat(int[] imgBuf, int w, int h, String dataPath);


    public static native float faceSimilarityScore(float[] feature1,float[] feature2);

    public static native int getFacesCount();


    /**
     * Write the converted pixels into rgb_out, so the caller must allocate it before the call.
     */
    public static native void decodeYUV420SP(int[] rgb_out, byte[] yuv420sp, int width, int height);
    public static native void decodeYUV420P(int[] rgb_out, byte[] yuv420p, int width, int height);

}
