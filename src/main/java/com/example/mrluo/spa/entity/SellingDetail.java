/*
 * Holds a goods list of product rows that can only be read through getters; absent strings stay
 * null.
 */
package com.example.mrluo.spa.entity;

import java.util.List;

public class SellingDetail {
    private List<GoodsBean> goods;

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public static class GoodsBean {
        /**
         * id and productid are separate ints, and nothing here ties one to the other.
         */
        private int id;
        private int productid;
        private String pphoto;
        private String pname;
        /**
         * cost, pcost, number and buynum are ints, so only whole values fit, and absent ones read
         * as 0.
         */
        private int cost;
        private int pcost;
        private int number;
        private int buynum;
        /**
         * intro is free text kept exactly as given.
         */
        private String intro;

        public int getId() {
            return id;
        }

        public int getProductid() {
            return productid;
        }

        public String getPphoto() {
            return pphoto;
        }

        public String getPname() {
            return pname;
        }

        public int getCost() {
            return cost;
        }

        public int getPcost() {
            return pcost;
        }

        public int getNumber() {
            return number;
        }

        public int getBuynum() {
            return buynum;
        }

        public String getIntro() {
            return intro;
        }
    }
}
