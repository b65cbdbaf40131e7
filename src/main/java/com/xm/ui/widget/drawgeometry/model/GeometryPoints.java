/*
 * A mutable x/y pair. The no-argument constructor leaves both at 0, and clone makes a
 * field-by-field copy of the same runtime class.
 */
package com.xm.ui.widget.drawgeometry.model;

/**
 * 几何图形的一个点（屏幕坐标，y 向下）
 */
public class GeometryPoints implements Cloneable {
    public float x;
    public float y;

    public GeometryPoints() {
    }

    public GeometryPoints(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * super.clone() keeps the runtime class, so a CircularPoints stays a CircularPoints.
     */
    @Override
    public GeometryPoints clone() throws CloneNotSupportedException {
        return (GeometryPoints) super.clone();
    }
}
