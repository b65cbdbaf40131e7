/*
 * Connects a monitor view to the device SDK's live-preview player. initMonitorPlayer must run
 * first: it creates the MonitorManager that the start, pause, stop and destroy calls all
 * dereference with !!. The presenter registers itself as that player's listener. Play-state
 * changes therefore flow back to the view, and a wrong-password failure opens a password prompt
 * whose resend callback starts monitoring again.
 */
package com.xm.kotlin.device.monitor.presenter

import android.view.ViewGroup

import com.lib.MsgContent
import com.manager.db.DevDataCenter
import com.manager.db.XMDevInfo
import com.manager.device.DeviceManager
import com.manager.device.config.PwdErrorManager
import com.manager.device.media.MediaManager
import com.manager.device.media.attribute.PlayerAttribute
import com.manager.device.media.monitor.MonitorManager
import com.xm.kotlin.base.XMBasePresenter
import com.xm.kotlin.device.monitor.contract.XMMonitorContract
import com.xm.ui.dialog.XMPromptDlg

class XMMonitorPresenter(view: XMMonitorContract.IXMMonitorView) :
    XMBasePresenter<DeviceManager>(), XMMonitorContract.IXMMonitorPresenter,
    MediaManager.OnMediaManagerListener {
    private val view: XMMonitorContract.IXMMonitorView?
    private var monitorManager: MonitorManager? = null

    init {
        this.view = view
    }

    override fun startMonitor() {
        monitorManager!!.startMonitor()
    }

    override fun pauseMonitor() {
        monitorManager!!.pausePlay()
    }

    override fun stopMonitor() {
        monitorManager!!.stopPlay()
    }

    override fun destroyMonitor() {
        monitorManager!!.destroyPlay()
    }

    override fun initMonitorPlayer(surfaceView: ViewGroup) {
        // Binds the player to the given container and devId. The listener is attached right after,
        // so state callbacks only reach this presenter once a player exists.
        monitorManager = manager!!.createMonitorPlayer(surfaceView, devId)
        monitorManager!!.setOnMediaManagerListener(this)
    }

    /**
     * Every presenter uses the one shared DeviceManager instance rather than building its own.
     */
    override fun createManager(): DeviceManager {
        return DeviceManager.getInstance()
    }

    /**
     * Every state value is passed to the view unchanged. The attribute argument is not used.
     */
    override fun onMediaPlayState(attribute: PlayerAttribute<*>?, state: Int) {
        view!!.onPlayState(state)
    }

    //播放失败
    override fun onFailed(attribute: PlayerAttribute<*>?, msgId: Int, errorId: Int) {
        // -11301: wrong device password, ask for it again and retry
        if (errorId == -11301) {
            // Without a DevDataCenter entry for devId there is no device to ask the password for.
            val localDevInfo: XMDevInfo =
                DevDataCenter.getInstance().getDevInfo(devId) ?: return
            // The resend listener calls startMonitor on the same player, so a corrected password
            // retries the preview without recreating it.
            XMPromptDlg.onShowPasswordErrorDialog(view!!.getActivity(),
                localDevInfo.sdbDevInfo,
                msgId,
                PwdErrorManager.OnRepeatSendMsgListener { startMonitor() })
        }
    }

    /**
     * Rate, time and buffer-end callbacks are accepted but nothing is done with them.
     */
    override fun onShowRateAndTime(
        attribute: PlayerAttribute<*>?,
        isFishEyeData: Boolean,
        time: String?,
        rate: String?
    ) {
    }

    override fun onVideoBufferEnd(attribute: PlayerAttribute<*>?, ex: MsgContent?) {}
}
