/*
 * Adds a radius to the inherited coordinates; clone copies it along with x and y.
 */
package com.xm.ui.widget.drawgeometry.model;

/**
 * 带半径的点：圆形的圆心，或可拖动的操作点(半径为可触摸的范围)
 */
public class CircularPoints extends GeometryPoints {
    /**
     * 半径
     */
    public float mRadius;

    public CircularPoints(float x, float y, float radius) {
        super(x, y);
        this.mRadius = radius;
    }
}
