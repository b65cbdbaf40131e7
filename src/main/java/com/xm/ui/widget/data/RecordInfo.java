package com.xm.ui.widget.data;

import android.graphics.Color;

/**
 * 录像时间轴的绘制信息
 */
public class RecordInfo {
    /**
     * 录像类型(每分钟 4 位的取值)对应的颜色，下标 0 表示无录像，不绘制
     */
    public static int[] color_type = {
            Color.TRANSPARENT,
            0xFF2AB0F0, // 1 普通录像
            0xFFF04040, // 2 报警录像
            0xFFF0A030, // 3 动检录像
            0xFF40C060, // 4 手动录像
            0xFFB060E0, // 5
            0xFFE0E040, // 6
            0xFF40E0E0, // 7
            0xFFE060A0, // 8
            0xFF8080FF, // 9
            0xFFA0A0A0, // 10
            0xFF60A040, // 11
            0xFFC08040, // 12
            0xFF4060C0, // 13
            0xFFC04080, // 14
            0xFF80C0C0, // 15
    };
}
