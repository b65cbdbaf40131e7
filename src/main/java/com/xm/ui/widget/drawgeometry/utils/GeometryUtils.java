/*
 * A static entry point that forwards to GeometryInfo, so both return the same point for the same
 * angle, radius difference and base point. All the calculation happens in GeometryInfo.
 */
package com.xm.ui.widget.drawgeometry.utils;

import com.xm.ui.widget.drawgeometry.model.GeometryInfo;
import com.xm.ui.widget.drawgeometry.model.GeometryPoints;

/**
 * 几何计算工具
 */
public class GeometryUtils {
    /**
     * 获取同一角度的不同半径点，与 GeometryInfo.getSameAngleDifferRadius 相同
     *
     * @param angle        角度（从正上方顺时针，[0,360)）
     * @param radius       半径差
     * @param originPoints 基准点
     */
    public static GeometryPoints getSameAngleDifferRadius(float angle, float radius, GeometryPoints originPoints) {
        return GeometryInfo.getSameAngleDifferRadius(angle, radius, originPoints);
    }
}
