/*
 * Plain data holder for one area code entry, with a getter and setter pair for each field.
 */
package com.lib.sdk.bean;

/**
 * 国家/区号: one entry of the supported area code list.
 */
public class CountryFlagBean {
    /** 是否默认 (the key is spelled "defalutCountry") */
    private boolean defalutCountry;
    /** 国家代码, e.g. "JP" */
    private String country;
    /** 区号, e.g. "+81" */
    private String areaCode;
    /** 国家名称 */
    private String name;

    /**
     * The accessors keep the field's spelling, defalutCountry. Renaming them changes the property
     * name that a JavaBean-based serializer derives from them.
     */
    public boolean isDefalutCountry() {
        return defalutCountry;
    }

    public void setDefalutCountry(boolean defalutCountry) {
        this.defalutCountry = defalutCountry;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
