package com.sytavel.vrsoft;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the constants of the native VR soft-render library: the display shapes a double tap
 * cycles through for a 360 lens, by camera mount. The ids are the stand-in's own numbering.
 */
public class VRSoftDefine {
    /** 桌面安装 */
    public static final List<Integer> DESKTOP_SHAPES =
            Collections.unmodifiableList(Arrays.asList(0, 1, 2, 3));
    /** 门铃壁挂 */
    public static final List<Integer> DOORBELL_WALL_SHAPES =
            Collections.unmodifiableList(Arrays.asList(0, 5));
    /** 吸顶安装 */
    public static final List<Integer> CEIL_SHAPES =
            Collections.unmodifiableList(Arrays.asList(0, 3, 4));
}
