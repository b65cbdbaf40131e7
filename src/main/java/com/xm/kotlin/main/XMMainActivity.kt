/*
 * Main screen with four tab buttons, of which only the device-list tab has a fragment. The media,
 * cloud and personal tabs only change which button shows as selected. All switching goes through
 * setSelection, which returns early if the tab is already selected and otherwise resets every
 * button. It then opens a transaction whose slide direction compares the previous and new index,
 * hides the device list, and shows or adds it again only when that tab is the target. currentIndex
 * keeps the last selected tab so the next switch can pick its animation.
 */
package com.xm.kotlin.main

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.xm.kotlin.base.XMBaseActivity
import com.xm.kotlin.main.devlist.view.XMDeviceListFragment
import com.xm.ui.widget.ButtonCheck
import com.xm.ui.widget.XTitleBar

import demo.xm.com.libxmfunsdk.R

/**
 * @Description: 主页
 */
class XMMainActivity : XMBaseActivity<XMMainPresenter>() {
    /**
     * These index values set both which button is marked and the animation direction, since
     * createTransaction compares them numerically.
     */
    private val deviceListIndex = 0
    private val mediaIndex = 1
    private val cloudIndex = 2
    private val personalIndex = 3
    /**
     * Starts at deviceListIndex, matching the tab that initTabs selects first.
     */
    private var currentIndex = 0
    private var deviceListButton: ButtonCheck? = null
    private var mediaButton: ButtonCheck? = null
    private var cloudButton: ButtonCheck? = null
    private var personalButton: ButtonCheck? = null
    private var titleBar: XTitleBar<*>? = null
    private var fragmentManager: FragmentManager? = null
    private var deviceListFragment: Fragment? = null
    override fun createPresenter(): XMMainPresenter {
        return XMMainPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xm_activity_main)
        initViews()
        initTabs()
    }

    private fun initViews() {
        deviceListButton = findViewById(R.id.devicelist)
        mediaButton = findViewById(R.id.media)
        cloudButton = findViewById(R.id.cloudserver)
        personalButton = findViewById(R.id.personal)
        titleBar = findViewById(R.id.xb_main_title)
        titleBar!!.setLeftClick(this)
    }

    private fun initTabs() {
        fragmentManager = supportFragmentManager
        // A screen recreated (e.g. on rotation) takes back the device list that its fragment
        // manager restored.
        deviceListFragment = fragmentManager!!.findFragmentById(R.id.content)
        // The first selection goes from index 0 to 0, which takes the left-in branch of
        // createTransaction.
        setSelection(deviceListIndex)
    }

    private fun setSelection(index: Int) {
        // A btnValue of 1 marks a selected button. Choosing the tab that is already selected does
        // nothing, so no empty transaction is committed.
        if (index == deviceListIndex && deviceListButton!!.btnValue == 1) {
            return
        }
        if (index == mediaIndex && mediaButton!!.btnValue == 1) {
            return
        }
        if (index == cloudIndex && cloudButton!!.btnValue == 1) {
            return
        }
        if (index == personalIndex && personalButton!!.btnValue == 1) {
            return
        }
        clearSelection()
        val transaction = createTransaction(currentIndex, index)
        // The device list is hidden before the target is chosen. When it is itself the target, the
        // show in the same transaction undoes the hide.
        hideFragment(transaction)
        currentIndex = index
        if (index == deviceListIndex) {
            deviceListButton!!.btnValue = 1
            // The fragment is created once and reused, so its state survives later tab switches.
            if (null == deviceListFragment) {
                deviceListFragment = XMDeviceListFragment()
                transaction.add(R.id.content, deviceListFragment!!)
            } else {
                transaction.show(deviceListFragment!!)
            }
        } else if (index == mediaIndex) {
            mediaButton!!.btnValue = 1
        } else if (index == cloudIndex) {
            cloudButton!!.btnValue = 1
        } else if (index == personalIndex) {
            personalButton!!.btnValue = 1
        }
        transaction.commit()
    }

    private fun clearSelection() {
        deviceListButton!!.btnValue = 0
        mediaButton!!.btnValue = 0
        cloudButton!!.btnValue = 0
        personalButton!!.btnValue = 0
    }

    private fun createTransaction(fromIndex: Int, toIndex: Int): FragmentTransaction {
        val transaction =
            fragmentManager!!.beginTransaction()
        // Moving to a higher index slides in from the right, for example 0 to 2. A lower or equal
        // index slides in from the left, for example 3 to 1.
        if (fromIndex < toIndex) {
            transaction.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_left_out)
        } else {
            transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_right_out)
        }
        return transaction
    }

    /**
     * The device list is the only fragment this screen manages, so it is the only one to hide.
     */
    private fun hideFragment(transaction: FragmentTransaction) {
        if (null != deviceListFragment) {
            transaction.hide(deviceListFragment!!)
        }
    }
}
