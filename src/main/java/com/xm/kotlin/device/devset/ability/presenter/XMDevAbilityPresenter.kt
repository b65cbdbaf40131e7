/*
 * Loads the device's SystemFunction config and flattens it into a name-sorted list of boolean
 * ability items that a view reads by index. updateDevAbility creates a DevConfigManager for the
 * device if there is none yet and requests the config. Its success callback parses the JSON into a
 * SystemFunctionBean, rebuilds the list by reflection, sorts it and tells the view; a failure
 * shows a prompt with the error id instead. The two getters only read the list, so they reflect
 * the last successful load.
 */
package com.xm.kotlin.device.devset.ability.presenter

import app.ability.model.AbilityItem

import com.lib.sdk.bean.HandleConfigData
import com.lib.sdk.bean.StringUtils
import com.lib.sdk.bean.SystemFunctionBean
import com.manager.device.DeviceManager
import com.manager.device.config.DevConfigInfo
import com.manager.device.config.DevConfigManager
import com.xm.kotlin.base.XMBasePresenter
import com.xm.kotlin.device.devset.ability.contract.XMDevAbilityContract
import com.xm.ui.dialog.XMPromptDlg

import demo.xm.com.libxmfunsdk.R

import java.util.Collections

class XMDevAbilityPresenter(ixmDevAbilityView: XMDevAbilityContract.IXMDevAbilityView) : XMBasePresenter<DeviceManager>(), XMDevAbilityContract.IXMDevAbilityPresenter {
    var devConfigManager: DevConfigManager? = null
    var systemFunctionBean: SystemFunctionBean? = null
    private val abilities: MutableList<AbilityItem>? = mutableListOf()
    private val view: XMDevAbilityContract.IXMDevAbilityView? = ixmDevAbilityView
    override fun getAbilityCount(): Int {
        // Gives zero when the list is null.
        return abilities?.size ?: 0
    }

    override fun getAbilityEnable(index: Int): AbilityItem? {
        // Out-of-range indices return null rather than throwing; with 3 items, both 3 and -1 give
        // null.
        return if (index<getAbilityCount() && index>=0){
            abilities?.get(index)
        }else{
            null
        }
    }

    override fun updateDevAbility() {
        // The manager is created once and reused by later reloads; manager must already exist, or
        // the !! throws.
        if (devConfigManager == null) {
            devConfigManager = manager!!.getDevConfigManager(getDevId())
        }
        val info = DevConfigInfo.create(object : DeviceManager.OnDevManagerListener<Any> {
            override fun onSuccess(devId: String, msgId: Int, jsonData: Any) {
                jsonData as String
                // When this check fails, the list is left as it was and the view gets no callback.
                if (!StringUtils.isStringNULL(jsonData)) {
                    val objectHandleConfigData = HandleConfigData<Any>()
                    // If parsing fails, the view is likewise not notified.
                    if (objectHandleConfigData.getDataObj(jsonData, SystemFunctionBean::class.java)) {
                        systemFunctionBean = objectHandleConfigData.obj as SystemFunctionBean
                        // A reload replaces the list.
                        abilities!!.clear()
                        // Every field of the bean is an ability group whose public fields are boolean switches
                        with(systemFunctionBean){
                            this!!.javaClass.declaredFields.forEach {
                                try {
                                    val group = it.get(systemFunctionBean)
                                    if (group!=null){
                                        println("name:${group.javaClass.simpleName}")
                                        group.javaClass.fields.forEach { childField->
                                            val value = childField.get(group)
                                            val item = AbilityItem()
                                            item.group = group.javaClass.simpleName
                                            item.name = childField.name
                                            // Each public field of a group must hold a Boolean, or
                                            // this cast throws.
                                            item.isEnable = value as Boolean
                                            abilities!!.add(item)
                                        }
                                    }
                                }catch (e:IllegalAccessException){
                                    // A field that can't be read is skipped, and the loop goes on
                                    // to the next one.
                                    e.printStackTrace()
                                }
                            }
                        }
                        // The sort uses only the field name, so items from different groups mix;
                        // Collections.sort is stable, so equal names keep the order in which they
                        // were added.
                        Collections.sort(abilities) { lhs, rhs ->
                            lhs.name.compareTo(rhs.name)
                        }
                        view!!.onUpdateDevAbilityResult(true)
                    }
                }
            }
            override fun onFailed(devId: String, msgId: Int, jsonName: String, errorId: Int) {
                // Only the error id is shown; the list keeps its earlier contents, and
                // onUpdateDevAbilityResult is not called.
                XMPromptDlg.onShow(view!!.getActivity(),view.getActivity().getString(R.string.operation_failed) + ":" + errorId,null)
            }
        })
        info.jsonName = "SystemFunction"
        info.chnId = -1
        // The request fields are set after the listener is attached, and the request is sent last.
        devConfigManager!!.getDevConfig(info)
    }
    override fun createManager(): DeviceManager {
        // Returns the DeviceManager singleton.
        return DeviceManager.getInstance()
    }
}
