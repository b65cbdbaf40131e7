/*
 * Hosts the main screen: four tab buttons, a title bar whose right action opens the QR-code router
 * setup screen, and a content area. Tab state lives in currentIndex and in each ButtonCheck's
 * value, 1 for selected and 0 for not, and setSelection keeps the two in step in one fragment
 * transaction. Only tab 0 has content, the device list fragment, which is added once and after
 * that only hidden or shown. onCreate runs initViews before initListeners and initData, since both
 * use the views, and initData selects tab 0 at start.
 */
package com.xm.activity.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.xm.activity.base.XMBaseActivity;
import com.xm.activity.base.XMBasePresenter;
import com.xm.activity.device.router.view.SetDevToRouterByQrCodeActivity;
import com.xm.activity.main.devlist.view.XMDeviceListFragment;
import com.xm.ui.widget.ButtonCheck;
import com.xm.ui.widget.XTitleBar;

import demo.xm.com.libxmfunsdk.R;

public class XMMainActivity extends XMBaseActivity {

    /**
     * Starts at 0, so the first setSelection(0) compares 0 with 0 and takes the left_in/right_out
     * animation pair.
     */
    private int currentIndex;//当前选中状态
    private ButtonCheck deviceListButton, mediaButton, cloudServerButton, personalButton;
    private FragmentManager fragmentManager;
    private Fragment currentFragment;

    private XTitleBar titleBar;

    @Override
    public XMBasePresenter getPresenter() {
        return null;
    }

    private void initViews() {
        deviceListButton = findViewById(R.id.devicelist);
        mediaButton = findViewById(R.id.media);
        cloudServerButton = findViewById(R.id.cloudserver);
        personalButton = findViewById(R.id.personal);
        titleBar = findViewById(R.id.xb_main_title);
    }

    private void initListeners() {
        titleBar.setRightTvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                turnToActivity(SetDevToRouterByQrCodeActivity.class);
            }
        });
    }

    private void initData() {
        fragmentManager = getSupportFragmentManager();
        // A screen recreated (e.g. on rotation) takes back the device list that its fragment
        // manager restored.
        currentFragment = fragmentManager.findFragmentById(R.id.content);
        // Runs after currentFragment is looked up, so a restored list is shown again rather than
        // added twice.
        setSelection(0);
    }

    /**
     * The tab index runs 0 to 3. Only tab 0 has a fragment; choosing any other tab hides it and
     * shows nothing in its place.
     */
    private void setSelection(int index) {
        //当前选中的状态和将要选中的状态相同时，拦截此次选中操作
        if (index == 0 && deviceListButton.getBtnValue() == 1) {
            return;
        }
        if (index == 1 && mediaButton.getBtnValue() == 1) {
            return;
        }
        if (index == 2 && cloudServerButton.getBtnValue() == 1) {
            return;
        }
        if (index == 3 && personalButton.getBtnValue() == 1) {
            return;
        }
        clearSelection();//清除所有选中状态
        // 开启一个Fragment事务
        FragmentTransaction transaction = createTransaction(currentIndex, index);
        //隐藏之前显示的fragment
        hideFragment(transaction);
        // Set only after createTransaction, which needs the old index to choose the animations.
        currentIndex = index;
        switch (index) {
            case 0:
                deviceListButton.setBtnValue(1);
                // Added once and then only shown or hidden, so the list fragment keeps its state
                // across tab changes.
                if (currentFragment == null) {
                    currentFragment = new XMDeviceListFragment();
                    transaction.add(R.id.content, currentFragment);
                } else {
                    transaction.show(currentFragment);
                }
                break;
            case 1:
                mediaButton.setBtnValue(1);
                break;
            case 2:
                cloudServerButton.setBtnValue(1);
                break;
            case 3:
                personalButton.setBtnValue(1);
                break;
        }
        transaction.commit();
    }

    /**
     * Resets all four buttons to 0; for an index from 0 to 3, setSelection then sets just one back
     * to 1.
     */
    private void clearSelection() {
        deviceListButton.setBtnValue(0);
        mediaButton.setBtnValue(0);
        cloudServerButton.setBtnValue(0);
        personalButton.setBtnValue(0);
    }

    /**
     * The quick_right_in/quick_left_out pair is used when the new index is higher, e.g. 0 to 3;
     * otherwise quick_left_in/quick_right_out, e.g. 3 to 0 or 0 to 0.
     */
    private FragmentTransaction createTransaction(int previousPosition, int currPosition) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (previousPosition < currPosition) {
            transaction.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_left_out);
        } else {
            transaction.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_right_out);
        }
        return transaction;
    }

    /**
     * Hides the list on every tab change; for index 0 the same transaction shows it again.
     */
    private void hideFragment(FragmentTransaction transaction) {
        // Null until the device list tab is first shown or its fragment is restored.
        if (currentFragment != null)
            transaction.hide(currentFragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xm_activity_main);
        initViews();
        initListeners();
        initData();
    }
}
