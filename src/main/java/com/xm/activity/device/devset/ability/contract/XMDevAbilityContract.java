/*
 * Declares the two sides of a device-ability screen: a view told whether loading the abilities
 * succeeded, and a presenter that loads them and hands them out by count and index.
 */
package com.xm.activity.device.devset.ability.contract;

import android.app.Activity;

import app.ability.model.AbilityItem;

/**
 * 设备能力页面的契约
 */
public interface XMDevAbilityContract {
    /**
     * The presenter reaches the screen only through these two methods: the Activity it returns and
     * the load result it is told.
     */
    interface IXMDevAbilityView {
        Activity getActivity();

        /**
         * @param success true-获取成功；false-获取失败
         */
        void onUpdateDevAbilityResult(boolean success);
    }

    /**
     * 设备能力页面操作抽象
     */
    interface IXMDevAbilityPresenter {
        /**
         * 获取设备能力数量
         */
        int getAbilityCount();

        /**
         * 根据下标获取设备能力
         */
        AbilityItem getAbilityEnable(int index);

        /**
         * 加载设备能力
         */
        void updateDevAbility();
    }
}
