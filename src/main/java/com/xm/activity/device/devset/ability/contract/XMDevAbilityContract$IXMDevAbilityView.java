package com.xm.activity.device.devset.ability.contract;

import android.app.Activity;

/**
 * View side of the device ability screen; results arrive through onUpdateDevAbilityResult.
 */
public interface XMDevAbilityContract$IXMDevAbilityView {
    Activity getActivity();

    /**
     * @param success true-获取成功；false-获取失败
     */
    void onUpdateDevAbilityResult(boolean success);
}
