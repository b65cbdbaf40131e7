/*
 * Declares the ability screen's contract: the presenter loads and indexes ability items, and the
 * view receives the load result and supplies an Activity.
 */
package com.xm.kotlin.device.devset.ability.contract

import app.ability.model.AbilityItem

import android.app.Activity

interface XMDevAbilityContract {
    interface IXMDevAbilityPresenter {
        fun updateDevAbility()
        fun getAbilityCount():Int
        fun getAbilityEnable(index:Int):AbilityItem?
    }

    interface IXMDevAbilityView {
        fun onUpdateDevAbilityResult(isSuccess: Boolean)
        fun getActivity(): Activity
    }
}
