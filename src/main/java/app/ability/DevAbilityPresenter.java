/*
 * Loads the device's SystemFunction configuration and turns it into a flat, name-sorted list of
 * on/off ability rows that a view can page through. setDevId has to run before updateDevAbility,
 * because it binds the per-device config manager that sends the request. The reply arrives in a
 * listener. A parsed bean is walked by reflection, giving one row per public field of each
 * non-null member, and the view is told to refresh. A password-error reply opens a dialog whose
 * retry runs the whole load again. getAbilityCount and getAbilityEnable then read the shared list
 * by position.
 */
package app.ability;

import app.ability.model.AbilityItem;

import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.manager.db.DevDataCenter;
import com.manager.db.XMDevInfo;
import com.manager.device.DeviceManager;
import com.manager.device.config.DevConfigInfo;
import com.manager.device.config.DevConfigManager;
import com.manager.device.config.PwdErrorManager;
import com.xm.activity.base.XMBasePresenter;
import com.xm.activity.device.devset.ability.contract.XMDevAbilityContract;
import com.xm.ui.dialog.XMPromptDlg;

import demo.xm.com.libxmfunsdk.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DevAbilityPresenter extends XMBasePresenter<DeviceManager> implements XMDevAbilityContract.IXMDevAbilityPresenter {
    private XMDevAbilityContract.IXMDevAbilityView view;
    private DevConfigManager devConfigManager;
    /**
     * Rows shared between the load callback, which rebuilds them, and the two getters the view
     * reads by position.
     */
    private List<AbilityItem> abilities;
    private SystemFunctionBean systemFunction;

    public DevAbilityPresenter(XMDevAbilityContract.IXMDevAbilityView view) {
        this.view = view;
        abilities = new ArrayList<>();
    }

    @Override
    protected DeviceManager getManager() {
        return DeviceManager.getInstance();
    }

    @Override
    public void setDevId(String devId) {
        super.setDevId(devId);
        // Bound per device id; updateDevAbility sends its request through this manager, so
        // setDevId must come first.
        devConfigManager = manager.getDevConfigManager(devId);
    }

    @Override
    public void updateDevAbility() {
        DevConfigInfo devConfigInfo = DevConfigInfo.create(new DeviceManager.OnDevManagerListener() {
            @Override
            public void onSuccess(String devId, int msgId, Object result) {
                String jsonData = (String) result;
                // An empty or null reply, or one that fails to parse, leaves the list as it was
                // and the view is not notified.
                if (!StringUtils.isStringNULL(jsonData)) {
                    HandleConfigData<SystemFunctionBean> resolveData = new HandleConfigData<>();
                    if (resolveData.getDataObj(jsonData, SystemFunctionBean.class)) {
                        systemFunction = resolveData.getObj();
                        // A reload (e.g. after a password retry) replaces the list.
                        abilities.clear();
                        // getDeclaredFields includes non-public members and returns them in no set
                        // order, so the rows are sorted once they are all collected.
                        Field[] fields = systemFunction.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            try {
                                Object fieldValue = field.get(systemFunction);
                                if (fieldValue != null) {
                                    System.out.println("name:" + fieldValue.getClass().getSimpleName());
                                    // getFields lists only public fields, inherited ones included;
                                    // each becomes a row grouped under the simple class name of
                                    // the member that holds it.
                                    Field[] subFields = fieldValue.getClass().getFields();
                                    for (Field subField : subFields) {
                                        Object value = subField.get(fieldValue);
                                        AbilityItem item = new AbilityItem();
                                        item.setGroup(fieldValue.getClass().getSimpleName());
                                        item.setName(subField.getName());
                                        item.setEnable((Boolean) value);
                                        abilities.add(item);
                                    }
                                }
                            } catch (IllegalAccessException e) {
                                // An access failure is printed and the loop moves on to the next
                                // member; rows already added from the failing member stay in the
                                // list.
                                e.printStackTrace();
                            }
                        }
                        //排序
                        Collections.sort(abilities, new Comparator<AbilityItem>() {
                            @Override
                            public int compare(AbilityItem o1, AbilityItem o2) {
                                // Rows are ordered by name alone with String.compareTo, which
                                // compares UTF-16 code units: "Zoom" sorts before "alarm" because
                                // 'Z' is 90 and 'a' is 97. Collections.sort is stable, so equal
                                // names from different groups keep the order in which they were
                                // found.
                                return o1.getName().compareTo(o2.getName());
                            }
                        });
                        view.onUpdateDevAbilityResult(true);
                    }
                }
            }

            @Override
            public void onFailed(String devId, int msgId, String jsonName, int errCode) {
                String strErr ;
                if (errCode == -11301) { // 密码错误
                    XMDevInfo devInfo = DevDataCenter.getInstance().getDevInfo(getDevId());
                    if (null == devInfo) {
                        return;
                    }

                    SDBDeviceInfo device = devInfo.getSdbDevInfo();
                    if (device == null) {
                        return;
                    }
                    XMPromptDlg.onShowPasswordErrorDialog(view.getActivity(), device, msgId, new PwdErrorManager.OnRepeatSendMsgListener() {
                        @Override
                        public void onSendMsg(int id) {
                            // Retrying reruns the full request, and its reply rebuilds the list
                            // from scratch.
                            updateDevAbility();
                        }
                    });
                } else {
                    // Any other code shows the localized operation_failed text followed by a colon
                    // and the code; for example, errCode -1 ends the message with ":-1".
                    strErr = view.getActivity().getString(R.string.operation_failed) + ":" + errCode;
                    XMPromptDlg.onShow(view.getActivity(), strErr, null);
                }
            }
        });
        devConfigInfo.setJsonName("SystemFunction");
        devConfigInfo.setChnId(-1);
        devConfigManager.getDevConfig(devConfigInfo);
    }

    @Override
    public int getAbilityCount() {
        return abilities == null?0:abilities.size();
    }

    @Override
    public AbilityItem getAbilityEnable(int position) {
        // Positions at or past the end give null rather than throwing.
        if (abilities != null && position < abilities.size()) {
            return abilities.get(position);
        }
        return null;
    }
}
