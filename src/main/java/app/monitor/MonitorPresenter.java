/*
 * Plays a device's live stream in a container that the view supplies, and saves snapshots from it
 * into the system media store. initMonitorPlayer creates the player and registers this presenter
 * as its listener. It must run before start, pause, stop, destroy or capture, which all go through
 * that player. capture inserts an empty image entry and asks the player for a snapshot; when the
 * player later reports the picture saved, onMediaPlayState shows it in a dialog and writes it into
 * that entry. A password-error failure opens a dialog whose retry starts monitoring again.
 */
package app.monitor;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.manager.db.DevDataCenter;
import com.manager.db.XMDevInfo;
import com.manager.device.DeviceManager;
import com.manager.device.config.PwdErrorManager;
import com.manager.device.media.MediaManager;
import com.manager.device.media.attribute.PlayerAttribute;
import com.manager.device.media.monitor.MonitorManager;
import com.utils.PathUtils;
import com.xm.activity.base.XMBasePresenter;
import com.xm.activity.device.monitor.contract.XMMonitorContract;
import com.xm.ui.dialog.XMPromptDlg;

import demo.xm.com.libxmfunsdk.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class MonitorPresenter extends XMBasePresenter<DeviceManager> implements XMMonitorContract.IXMMonitorPresenter, MediaManager.OnMediaManagerListener{
    private XMMonitorContract.IXMMonitorView view;
    private MonitorManager monitorManager;
    /**
     * Set by capture and read by the save callback; a second capture before the first picture
     * arrives replaces it, so that picture goes into the newer entry.
     */
    private Uri captureUri;

    public MonitorPresenter(XMMonitorContract.IXMMonitorView view){
        this.view = view;
    }

    @Override
    protected DeviceManager getManager() {
        return DeviceManager.getInstance();
    }

    @Override
    public void setDevId(String devId) {
        // Only stores the id; initMonitorPlayer reads it through getDevId, so this call comes
        // first.
        super.setDevId(devId);
    }

    @Override
    public void initMonitorPlayer(ViewGroup mountPoint){
        monitorManager = manager.createMonitorPlayer(mountPoint,getDevId());
        monitorManager.setOnMediaManagerListener(this);
    }

    @Override
    public void startMonitor() {
        monitorManager.startMonitor();
    }

    @Override
    public void pauseMonitor() {
        monitorManager.pausePlay();
    }

    @Override
    public void stopMonitor() {
        monitorManager.stopPlay();
    }

    @Override
    public void destroyMonitor() {
        monitorManager.destroyPlay();
    }

    @Override
    public void capture() {
        String state = Environment.getExternalStorageState();
        ContentValues contentValues = new ContentValues();
        // RELATIVE_PATH puts the entry under Pictures/img, and it is a MediaStore column from
        // Android 10 (API 29) on.
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/img");
        // Mounted shared storage gets the entry on the external volume and anything else on the
        // internal one; insert can return null, and then nothing is written later.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            captureUri = view.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            captureUri = view.getActivity().getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, contentValues);
        }
        // The player writes the snapshot into this app directory, passed with a trailing
        // separator; once it is saved, the picture is written into the entry. When no snapshot is
        // taken, the empty entry is deleted.
        if (monitorManager.capture(PathUtils.getAndroidPath(view.getActivity())+ File.separator) == null && captureUri != null) {
            view.getActivity().getContentResolver().delete(captureUri, null, null);
        }
    }

    @Override
    public void onMediaPlayState(PlayerAttribute attributes, int state) {
        // Every state change is forwarded to the view before the snapshot case is checked.
        view.onPlayState(state);
        // show the saved snapshot
        if (state == PlayerAttribute.E_STATE_SAVE_PIC_FILE_S) {
            View inflate = LayoutInflater.from(view.getActivity()).inflate(R.layout.view_test, null);
            ImageView imageView = inflate.findViewById(R.id.iv_test);
            // If the file cannot be decoded, no dialog is shown and nothing is written.
            Bitmap bitmap = BitmapFactory.decodeFile(attributes.getTempSaveImagePath());
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                XMPromptDlg.onShow(view.getActivity(), inflate);
                // the snapshot goes into the entry that capture inserted
                if (captureUri != null) {
                    try (OutputStream out = view.getActivity().getContentResolver().openOutputStream(captureUri)) {
                        // The picture is written as JPEG at quality 100 to match the image/jpeg
                        // type set at insert; try-with-resources closes the stream whatever
                        // happens.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Rate, time and buffer-end events are not used here.
     */
    @Override
    public void onShowRateAndTime(PlayerAttribute attributes, boolean isFishEyeData, String time, String rate) {

    }

    @Override
    public void onVideoBufferEnd(PlayerAttribute attributes, MsgContent ex) {

    }

    @Override
    public void onFailed(PlayerAttribute attributes, int msgId, int errorId) {
        // Other error codes are ignored here.
        if (errorId == -11301) {//密码错误
            XMDevInfo devInfo = DevDataCenter.getInstance().getDevInfo(getDevId());
            // Without a stored record there is no device to ask the password for.
            if (devInfo == null) {
                return;
            }
            SDBDeviceInfo device = devInfo.getSdbDevInfo();
            XMPromptDlg.onShowPasswordErrorDialog(view.getActivity(), device, msgId, new PwdErrorManager.OnRepeatSendMsgListener() {
                @Override
                public void onSendMsg(int msgId) {
                    startMonitor();
                }
            });
        }
    }
}
