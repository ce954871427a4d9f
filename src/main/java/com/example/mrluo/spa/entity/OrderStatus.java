/*
 * Holds a dfwList of order rows that can only be read through getters; int fields read as 0 and
 * strings as null when they are not filled.
 */
package com.example.mrluo.spa.entity;

import java.util.List;

public class OrderStatus {
    private List<DfwListBean> dfwList;

    public List<DfwListBean> getDfwList() {
        return dfwList;
    }

    public static class DfwListBean {
        private int id;
        private String orderno;
        private int shopid;
        private int pid;
        private int status;
        private String name;
        /**
         * cose and zcose are ints, so only whole numbers fit, and they read as 0 when absent.
         */
        private int cose;
        private int zcose;
        /**
         * number is also an int with no range check; nothing here relates it to cose or zcose.
         */
        private int number;
        private String shopname;
        private String shopphoto;
        private String photo;
        /**
         * time is kept as text and is not parsed into a date here.
         */
        private String time;

        public int getId() {
            return id;
        }

        public String getOrderno() {
            return orderno;
        }

        public int getShopid() {
            return shopid;
        }

        public int getPid() {
            return pid;
        }

        public int getStatus() {
            return status;
        }

        public String getName() {
            return name;
        }

        public int getCose() {
            return cose;
        }

        public int getZcose() {
            return zcose;
        }

        public int getNumber() {
            return number;
        }

        public String getShopname() {
            return shopname;
        }

        public String getShopphoto() {
            return shopphoto;
        }

        public String getPhoto() {
            return photo;
        }

        public String getTime() {
            return time;
        }
    }
}
