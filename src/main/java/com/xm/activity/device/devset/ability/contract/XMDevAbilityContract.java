package com.xm.activity.device.devset.ability.contract;

import lib.ui.activity.device.devset.ability.bean.DevAbilityEnable;

/**
 * 设备能力页面操作抽象
 */
public interface XMDevAbilityContract$IXMDevAbilityPresenter {
    /**
     * 获取设备能力数量
     */
    int getAbilityCount();

    /**
     * 根据下标获取设备能力
     */
    DevAbilityEnable getAbilityEnable(int index);

    /**
     * 加载设备能力
     */
    void updateDevAbility();
}
