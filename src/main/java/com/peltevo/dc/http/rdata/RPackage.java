package com.peltevo.dc.http.rdata;

import com.peltevo.dc.beans.PackageBean;

import java.util.List;

/**
 * QueryPackage reply: the packages on sale.
 */
public class RPackage extends RData {
    private List<PackageBean> info;

    public List<PackageBean> getInfo() {
        return info;
    }
}
