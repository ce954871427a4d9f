/*
 * Holds the collectList of entries; each has an int id plus three strings, read only through
 * getters.
 */
package com.example.mrluo.spa.entity;

import java.util.List;

public class CollectListUtils {
    private List<CollectListBean> collectList;

    public List<CollectListBean> getCollectList() {
        return collectList;
    }

    public static class CollectListBean {
        /**
         * A missing id reads as 0, since int fields default to zero.
         */
        private int id;
        private String pname;
        private String intro;
        private String pphoto;

        public int getId() {
            return id;
        }

        public String getPname() {
            return pname;
        }

        public String getIntro() {
            return intro;
        }

        public String getPphoto() {
            return pphoto;
        }
    }
}
