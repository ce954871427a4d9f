/*
 * Target type for the seller order list. FragmentServiceRecordSeller wraps the server reply as
 * {sellerList: ...}, and Gson fills sellerList with one SellerListBean per order. The fragment
 * reads getId to build update and delete requests, and getOrderno to open the reply screen.
 */
package com.example.mrluo.spa.entity;

import java.util.List;

public class SellerIndentdjd {
    private List<SellerListBean> sellerList;

    public List<SellerListBean> getSellerList() {
        return sellerList;
    }

    public static class SellerListBean {
        private int id;
        private String orderno;
        private String name;
        private int cose;
        private int zcose;
        private int number;
        private String phone;
        private String username;
        private String photo;
        /**
         * status is an int that defaults to 0 when absent; the fragment takes the page status from
         * its own type code, not from this field.
         */
        private int status;
        private String time;

        public int getId() {
            return id;
        }

        public String getOrderno() {
            return orderno;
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

        public String getPhone() {
            return phone;
        }

        public String getUsername() {
            return username;
        }

        public String getPhoto() {
            return photo;
        }

        public int getStatus() {
            return status;
        }

        public String getTime() {
            return time;
        }
    }
}
