/*
 * Holds a guidePhotoList whose entries each carry one photo string, which is null when not filled.
 */
package com.example.mrluo.spa.entity;

import java.util.List;

public class GuidePhotoUtils {
    private List<GuidePhotoListBean> guidePhotoList;

    public List<GuidePhotoListBean> getGuidePhotoList() {
        return guidePhotoList;
    }

    public static class GuidePhotoListBean {
        private String photo;

        public String getPhoto() {
            return photo;
        }
    }
}
