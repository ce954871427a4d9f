/*
 * Holds a shopList of shop rows read through getters only. The list getter hands back the held
 * list itself, not a copy.
 */
package com.example.mrluo.spa.entity;

import java.util.List;

public class ShopListUtils {
    private List<ShopListBean> shopList;

    public List<ShopListBean> getShopList() {
        return shopList;
    }

    public static class ShopListBean {
        private int id;
        private String shopTitle;
        private String shopMsg;
        private String shopImg;
        private String shopAddress;
        private String shopPhone;
        private String time;
        /**
         * distance is a double kept as delivered; nothing here computes or updates it from the map
         * fields.
         */
        private double distance;
        private int grade;
        private int buynum;
        private int browsenum;
        private int collectnum;
        /**
         * fen is a double, so fractional values are kept, while grade next to it is an int.
         */
        private double fen;
        private int pnum;
        /**
         * shopMapX and shopMapY are stored and returned unchanged, with no conversion or range
         * check in this class.
         */
        private double shopMapX;
        private double shopMapY;

        public int getId() {
            return id;
        }

        public String getShopTitle() {
            return shopTitle;
        }

        public String getShopMsg() {
            return shopMsg;
        }

        public String getShopImg() {
            return shopImg;
        }

        public String getShopAddress() {
            return shopAddress;
        }

        public String getShopPhone() {
            return shopPhone;
        }

        public String getTime() {
            return time;
        }

        public double getDistance() {
            return distance;
        }

        public int getGrade() {
            return grade;
        }

        public int getBuynum() {
            return buynum;
        }

        public int getBrowsenum() {
            return browsenum;
        }

        public int getCollectnum() {
            return collectnum;
        }

        public double getFen() {
            return fen;
        }

        public int getPnum() {
            return pnum;
        }

        public double getShopMapX() {
            return shopMapX;
        }

        public double getShopMapY() {
            return shopMapY;
        }
    }
}
