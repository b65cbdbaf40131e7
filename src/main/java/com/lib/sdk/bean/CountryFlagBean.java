package com.lib.sdk.bean;

/**
 * 国家/区号: one entry of the supported area code list.
 */
public class CountryFlagBean {
    /** 是否默认 (the key is spelled "defalutCountry") */
    private boolean defalutCountry;

    public boolean isDefalutCountry() {
        return defalutCountry;
    }

    public void setDefalutCountry(boolean defalutCountry) {
        this.defalutCountry = defalutCountry;
    }
}
