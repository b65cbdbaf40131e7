/*
 * Shows the live preview for one device. onCreate builds the views and, through the presenter, the
 * player inside the surface container. Because of that, the start, stop and destroy calls in later
 * lifecycle steps always find a player. onResume shows a wait dialog and starts monitoring, and
 * the first play-state callback hides it. onPause stops playback and onDestroy releases the
 * player.
 */
package com.xm.kotlin.device.monitor.view

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.xm.kotlin.base.XMBaseActivity
import com.xm.kotlin.device.monitor.contract.XMMonitorContract
import com.xm.kotlin.device.monitor.presenter.XMMonitorPresenter
import com.xm.ui.widget.XTitleBar

import demo.xm.com.libxmfunsdk.R

class XMMonitorActivity : XMBaseActivity<XMMonitorPresenter>(), XMMonitorContract.IXMMonitorView {
    private var titleBar: XTitleBar<*>? = null
    private var surfaceContainer: ViewGroup? = null

    private fun initViews() {
        titleBar = findViewById(R.id.xb_monitor_title)
        surfaceContainer = findViewById(R.id.fl_monitor_surface)
        titleBar!!.setLeftClick(this)
        // This screen has no capture: the shared layout's button (onClick="onCapture") stays hidden.
        findViewById<View>(R.id.btn_monitor_capture).visibility = View.GONE
    }

    private fun setupPlayer() {
        // 16:9 video area
        val lp = surfaceContainer!!.layoutParams
        // Integer math, for example a screen width of 1080 gives 9720 / 16 = 607. If the container
        // has no layout params, the height is left as it is.
        lp?.height = screenWidth * 9 / 16
        presenter!!.initMonitorPlayer(surfaceContainer!!)
        // The title shows the raw device id held by the presenter.
        titleBar!!.setTitleText(presenter!!.devId)
    }

    override fun getActivity(): Activity {
        return this
    }

    /**
     * Any state, whatever its value, closes the wait dialog opened in onResume.
     */
    override fun onPlayState(playState: Int) {
        hideWaitDialog()
    }

    override fun createPresenter(): XMMonitorPresenter {
        return XMMonitorPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xm_activity_monitor)
        initViews()
        setupPlayer()
    }

    override fun onResume() {
        super.onResume()
        showWaitDialog()
        // Monitoring restarts on each resume, pairing with the stopMonitor in onPause.
        presenter!!.startMonitor()
    }

    override fun onPause() {
        super.onPause()
        presenter!!.stopMonitor()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter!!.destroyMonitor()
    }
}
