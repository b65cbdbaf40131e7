/*
 * Holds the geometry of a fisheye input (image size, circle center and radius) as a mutable value
 * whose equality and hash both use all five fields.
 */
package com.veldalio.dewarp;

import java.util.Objects;

public class FecParams {
    /**
     * Public and writable, so changing a field after the object has been stored in a hashed
     * collection changes its hash.
     */
    public int inputWidth;
    public int inputHeight;
    public int xCenter;
    public int yCenter;
    public int radius;

    public FecParams(int width, int height, int xcenter, int ycenter, int radius) {
        inputWidth = width;
        inputHeight = height;
        xCenter = xcenter;
        yCenter = ycenter;
        this.radius = radius;
    }

    @Override
    public boolean equals(Object other) {
        // Null is never equal; any other argument is cast to FecParams before the five fields are
        // compared.
        if (other != null) {
            FecParams params = (FecParams) other;
            if (params.inputWidth == inputWidth &&
                    params.inputHeight == inputHeight &&
                    params.xCenter == xCenter &&
                    params.yCenter == yCenter &&
                    params.radius == radius) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The same five fields as equals, so equal params hash alike.
        return Objects.hash(inputWidth, inputHeight, xCenter, yCenter, radius);
    }
}
