package com.alnerix.mdealer.BO;

/**
 * Immutable pair of a province's display name and its code. Both are set once by the constructor,
 * and the class has no setters.
 */
public class ProvinceBean {
    private String provinceName;
    private String provinceCode;

    public ProvinceBean(String provinceName, String provinceCode) {
        this.provinceName = provinceName;
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }
}
