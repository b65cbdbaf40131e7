/*
 * Base fragment that pairs each screen with a presenter and shares navigation, loading-dialog and
 * status-bar helpers. The presenter comes from the subclass's getPresenter, tried in the
 * constructor and again in onAttach, with a manager-less fallback presenter when getPresenter
 * returns null. The lifecycle callbacks record CREATE, START, STOP and DESTROY in the presenter,
 * so presenter code can check whether the screen still listens. The turnToActivity variants add
 * the presenter's devId as an extra; the key-and-bundle variant leaves that to a hosting
 * XMBaseActivity when there is one, as the dialog helpers do. Subclasses supply rootLayout, which
 * onCreateView returns.
 */
package com.xm.activity.base;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.manager.XMFunSDKManager;
import com.manager.base.BaseManager;
import com.utils.StatusBarUtils;
import com.utils.XUtils;
import com.xm.ui.widget.dialog.LoadingDialog;
import com.xm.ui.widget.icseelogoview.animcontroller.ICSeeLogoAnimController;

import demo.xm.com.libxmfunsdk.R;

import pl.droidsonroids.gif.GifImageView;

public abstract class XMBaseFragment<T extends XMBasePresenter> extends Fragment {

    /**
     * UI 内容
     */
    protected View rootLayout;

    /**
     * 加载等待弹窗
     */
    private LoadingDialog loadingDialog = null;

    /**
     * 屏幕的宽度
     */
    protected int screenWidth;

    /**
     * 屏幕的高度
     */
    protected int screenHeight;

    protected T presenter;

    /**
     * getPresenter runs here from the superclass constructor, before the subclass's own field
     * initializers have run, so an implementation must not depend on subclass fields.
     */
    public XMBaseFragment(){
        initPresenter();
    }

    private void initPresenter(){
        //创建Presenter
        if(presenter == null){
            presenter = getPresenter();
            if(presenter == null){
                // Fallback when getPresenter returns null: an anonymous presenter whose manager is
                // null, so the lifecycle calls below still have a presenter to call.
                presenter = (T) new XMBasePresenter() {
                    @Override
                    protected BaseManager getManager() {
                        return null;
                    }
                };
            }
        }
    }

    public abstract  T getPresenter();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取屏幕宽度
        screenWidth = XUtils.getScreenWidth(getActivity());
        //获取屏幕高度
        screenHeight = XUtils.getScreenHeight(getActivity());
        // CREATE is recorded after the screen size is read; isNotListener stays false for this
        // state.
        presenter.setLifeCycle(XMBasePresenter.LIFE_CYCLE.CREATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //设置状态栏
        if(XMFunSDKManager.getInstance().isXMStatusBar()){
            applyStatusBar();
        }
        // Returns whatever rootLayout holds at this point, so a subclass assigns it before this
        // runs; if it is still null the fragment has no view.
        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.setLifeCycle(XMBasePresenter.LIFE_CYCLE.START);
    }

    @Override
    public void onPause() {
        super.onPause();
        // STOP is set already on pause, so isNotListener turns true as soon as the fragment leaves
        // the foreground; onResume sets START again.
        presenter.setLifeCycle(XMBasePresenter.LIFE_CYCLE.STOP);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.setLifeCycle(XMBasePresenter.LIFE_CYCLE.STOP);
        // Closes any loading dialog when the fragment stops, so one shown earlier is not left
        // open.
        hideLoadingDlg();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.setLifeCycle(XMBasePresenter.LIFE_CYCLE.DESTROY);
    }

    /**
     * 跳转页面
     *
     * @param target
     * @param view
     */
    public void turnToActivity(Class<?> target,View view){
        Intent intent = new Intent(getContext(),target);
        if(presenter != null){
            intent.putExtra("devId",presenter.getDevId());
        }
        if(view != null){
            // The target's simple class name becomes the shared-element transition name, e.g.
            // "XMMainActivity" for XMMainActivity.class, and the view carries that same name into
            // the scene transition.
            String transitionName = target.getSimpleName();
            view.setTransitionName(transitionName);
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getActivity(),view,transitionName).toBundle());
        }else{
            startActivity(intent);
        }
    }

    /**
     * 跳转页面
     *
     * @param target
     */
    public void turnToActivity(Class<?> target){
        Intent intent = new Intent(getContext(),target);
        if(presenter != null){
            intent.putExtra("devId",presenter.getDevId());
        }
        startActivity(intent);
    }

    /**
     * 跳转页面
     * @param target
     * @param data
     */
    public void turnToActivity(Class<?> target ,Bundle data){
        Intent intent = new Intent(getContext(),target);
        intent.putExtras(data);
        if(presenter != null){
            // devId is put after the bundle's entries, so it replaces any devId that data already
            // held.
            intent.putExtra("devId",presenter.getDevId());
        }
        startActivity(intent);
    }

    /**
     * 跳转页面
     * @param target
     * @param data
     */
    public void turnToActivity(Class<?> target ,String key,Bundle data){
        // With an XMBaseActivity host the whole call goes to that activity; only the branch below
        // nests data under key and adds devId itself.
        if(getActivity() instanceof XMBaseActivity){
            ((XMBaseActivity)getActivity()).turnToActivity(target,key,data);
        }else{
            Intent intent = new Intent(getContext(),target);
            // The bundle is stored as one nested Bundle extra under key, not spread into separate
            // extras as in the variant above.
            intent.putExtra(key,data);
            if(presenter != null){
                intent.putExtra("devId",presenter.getDevId());
            }
            startActivity(intent);
        }
    }

    /**
     * 跳转Activtiy
     *
     * @param target
     * @param values
     *
     */
    public void turnToActivity(Class<?> target, Object[][] values) {
        Intent intent = new Intent(getActivity(), target);
        if (values != null) {
            for (int i = 0; i < values.length; ++i) {
                // Each row is read as {key, value}: the key must be a String and the row needs at
                // least two entries, or the cast or index fails. Only Integer, String, Boolean,
                // Double and Float values become extras; a value of any other type, such as Long,
                // is skipped. For example {{"chnId", 1}} adds the int extra chnId=1.
                if (values[i][1] instanceof Integer) {
                    intent.putExtra((java.lang.String) values[i][0],
                            (int) (Integer) values[i][1]);
                } else if (values[i][1] instanceof String) {
                    intent.putExtra((java.lang.String) values[i][0],
                            (java.lang.String) values[i][1]);
                } else if (values[i][1] instanceof Boolean) {
                    intent.putExtra((java.lang.String) values[i][0],
                            (boolean) (Boolean) values[i][1]);
                } else if (values[i][1] instanceof Double) {
                    intent.putExtra((java.lang.String) values[i][0],
                            (double) (Double) values[i][1]);
                } else if (values[i][1] instanceof Float) {
                    intent.putExtra((java.lang.String) values[i][0],
                            (float) (Float) values[i][1]);
                }
            }
        }
        if(presenter != null){
            intent.putExtra("devId",presenter.getDevId());
        }
        startActivity(intent);
    }

    /**
     * 显示等待提示框
     */
    public void showLoadingDlg(){
        // An XMBaseActivity host shows its own wait dialog; the dialog below is built only for
        // other hosts.
        if(getActivity() instanceof  XMBaseActivity){
            ((XMBaseActivity)getActivity()).showWaitDialog();
        }else{
            try {
                //添加展示动画
                ICSeeLogoAnimController animController = new ICSeeLogoAnimController();
                GifImageView startLogo = new GifImageView(getContext());
                animController.createAnim(startLogo);

                loadingDialog = LoadingDialog.getInstance(getContext());
                loadingDialog.setPromptTextColor(getResources().getColor(R.color.default_normal_text_color));
                loadingDialog.setCancelable(true);
                loadingDialog.show(getActivity().getString(R.string.waiting));
            }catch (NoClassDefFoundError e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭等待弹窗
     */
    public void hideLoadingDlg(){
        if(getActivity() instanceof  XMBaseActivity){
            ((XMBaseActivity)getActivity()).hideWaitDialog();
        }else{
            // Only a dialog created by showLoadingDlg on this fragment is closed here.
            if (loadingDialog != null){
                loadingDialog.dismiss();
            }
        }
    }

    private void applyStatusBar(){
        try {
            // Light status-bar icons need API 23, so older versions get a black status bar instead
            // of a light, transparent one.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                StatusBarUtils.setLightStatusBar(getActivity(),true);
                StatusBarUtils.transparentStatusBar(getActivity());
            }else{
                StatusBarUtils.setStatusBarColor(getActivity(),R.color.black);
            }
            StatusBarUtils.setRootView(getActivity());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
