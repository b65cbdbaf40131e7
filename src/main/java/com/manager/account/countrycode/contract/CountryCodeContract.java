/*
 * Pairs a presenter that fetches the supported phone area codes with a view that receives them;
 * the presenter hands its result back by calling onSupportAeraCodeList on the view given to
 * getSupportAeraCodeList.
 */
package com.manager.account.countrycode.contract;

import com.lib.sdk.bean.CountryFlagBean;

import java.util.List;

/**
 * Phone area codes supported by the account service.
 */
public interface CountryCodeContract {
    interface ICountryCodePresenter {
        void getSupportAeraCodeList(ICountryCodeView view);

        void remove();

        boolean isSupport();
    }

    interface ICountryCodeView {
        /**
         * @param list           supported area codes, null when the request failed
         * @param defaultCountry the entry flagged as default, may be null
         */
        void onSupportAeraCodeList(List<CountryFlagBean> list, CountryFlagBean defaultCountry);
    }
}
