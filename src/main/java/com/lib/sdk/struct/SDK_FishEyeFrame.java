/*
 * Subclasses only add fields; equals and hashCode here both work from the arrays G.ObjToBytes
 * returns, so the two stay consistent and subclasses need no overrides.
 */
package com.lib.sdk.struct;

import com.basic.G;

import java.util.Arrays;

/**
 * 鱼眼参数帧, the base of the software (SW), hardware (HW) and distortion (CM) frames.
 * Two frames are equal when they are of the same kind and have the same struct bytes.
 */
public class SDK_FishEyeFrame {

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match, so an SW frame never equals a CM or HW frame, even with equal bytes.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        return Arrays.equals(G.ObjToBytes(this), G.ObjToBytes(o));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(G.ObjToBytes(this));
    }
}
