/*
 * Fetches and caches the list of phone area codes the SDK supports, and passes it to one attached
 * view. It is a lazily created singleton that registers with FunSDK once, in its constructor. The
 * first getSupportAeraCodeList call sends an asynchronous request. The reply reaches
 * OnFunSDKResult, which either parses and caches the list or reports nulls on failure. Later calls
 * return the cached list at once, and remove detaches the view so later replies are not delivered.
 */
package com.manager.account.countrycode.presenter;

import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.CountryFlagBean;
import com.manager.account.countrycode.contract.CountryCodeContract;

import java.util.List;

public class CountryCodeManager implements IFunSDKResult,CountryCodeContract.ICountryCodePresenter {

	private int userId;
	private List<CountryFlagBean> countryCodeList;
	private CountryFlagBean defaultCountry;
	private CountryCodeContract.ICountryCodeView view;
	private static CountryCodeManager mManager;
	
	/**
	 * Created on first call only, so the FunSDK registration runs once and every caller shares the
	 * same cached list and current view.
	 */
	public static CountryCodeContract.ICountryCodePresenter getInstance(){
		if(mManager == null){
			mManager = new CountryCodeManager();
		}
		return mManager;
	}
	
	private CountryCodeManager(){
		registerFunSdk();
	}
	
	private void registerFunSdk(){
		// Registers this object as receiver of SDK results; userId is the handle that routes
		// replies to OnFunSDKResult.
		userId = FunSDK.GetId(userId, this);
	}
	
	/**
	 * Keeps the parsed list for later calls and picks the bean flagged as default; if several are
	 * flagged, the last one in the array wins.
	 */
	private void parseCountryList(String json){
		countryCodeList = JSONObject.parseArray(json, CountryFlagBean.class);
		for(CountryFlagBean bean : countryCodeList){
			if(bean.isDefalutCountry()){
				defaultCountry = bean;
			}
		}
		if(view != null){
			view.onSupportAeraCodeList(countryCodeList, defaultCountry);
		}
	}
	
	@Override
	public void getSupportAeraCodeList(CountryCodeContract.ICountryCodeView view) {
		this.view = view;
		// The list stays null until a reply parses successfully, so after a failed reply the next
		// call asks the SDK again.
		if(countryCodeList == null){
			FunSDK.SysGetPhoneSupportAreaCode(userId, 0);
		}else{
			if(this.view != null){
				this.view.onSupportAeraCodeList(countryCodeList, defaultCountry);
			}
		}
	}
	
	@Override
	public void remove() {
		this.view = null;
	}

	@Override
	public boolean isSupport() {
		boolean ret = false;
		if(countryCodeList != null){
			ret = true;
		}
		return ret;
	}
	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		switch (msg.what) {
			// supported phone area code list
			case 5081 :{
				// A negative arg1 means the request failed: the view receives nulls and nothing is
				// cached.
				if(msg.arg1 < 0){
					if(view != null){
						this.view.onSupportAeraCodeList(null, null);
					}
				}else{
					parseCountryList(ex.str);
				}
			}
			default:
				break;
		}
		return 0;
	}

}
