/*
 * Plain data holder for one detected face: detection result, head angles, eye distance, score,
 * bounding box, landmark points and a feature vector. The public fields are set directly, since
 * there are no setters, and the empty constructor lets an instance be made before the fields are
 * filled; toString prints every field for logging.
 */
package com.xm.linke.face;

import android.graphics.Point;
import android.graphics.RectF;

import java.util.Arrays;

public class FaceFeature {

    public int detectResult;//人脸检测结果
    public int pointCount;//人脸关键点数量
    public int yaw;//偏航角
    public int pitch;//俯仰角
    public int roll;//翻滚角
    public int eyeDist;//两眼间距
    public int id;//人脸 ID
    public float score;//人脸评分

    /**
     * Box in floating-point coordinates; it stays null until set.
     */
    public RectF faceRect;//人脸矩形框
    public Point[] pointArray;//人脸关键点坐标数组
    public Point[] pointOrganArray;//人脸关键点坐标数组
    /**
     * Float vector of the kind that FaceDetector.faceSimilarityScore compares.
     */
    public float[] featureId;//人脸特征
    public FaceFeature() {
    }

    @Override
    public String toString() {
        // Arrays.toString prints each array's contents, and prints "null" for an array that is not
        // set.
        return "FaceFeature{" +
                "detectResult=" + detectResult +
                ", pointCount=" + pointCount +
                ", yaw=" + yaw +
                ", pitch=" + pitch +
                ", roll=" + roll +
                ", eyeDist=" + eyeDist +
                ", id=" + id +
                ", score=" + score +
                ", faceRect=" + faceRect +
                ", pointArray=" + Arrays.toString(pointArray) +
                ", pointOrganArray=" + Arrays.toString(pointOrganArray) +
                ", featureId=" + Arrays.toString(featureId) +
                '}';
    }
}
