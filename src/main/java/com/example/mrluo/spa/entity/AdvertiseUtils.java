/*
 * Holds a list of advertise entries, each with a photo and a companyname string. There are no
 * setters, so values arrive only by reflection, and absent ones stay null.
 */
package com.example.mrluo.spa.entity;

import java.util.List;

public class AdvertiseUtils {
    private List<AdvertiseListBean> advertiseList;

    public List<AdvertiseListBean> getAdvertiseList() {
        return advertiseList;
    }

    public static class AdvertiseListBean {
        private String photo;
        private String companyname;

        public String getPhoto() {
            return photo;
        }

        public String getCompanyname() {
            return companyname;
        }
    }
}
