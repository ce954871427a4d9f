/*
 * Holds a rows list of record entries that can only be read through getters.
 */
package com.example.mrluo.spa.entity;

import java.io.Serializable;
import java.util.List;

public class RecordList {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    /**
     * RowsBean implements Serializable, so a single row can go into an Intent or Bundle extra;
     * RecordList itself does not implement it.
     */
    public static class RowsBean implements Serializable {
        private int id;
        /**
         * cost is a String here, so callers parse it before doing arithmetic.
         */
        private String cost;
        private int status;
        private String phone;
        private String time;

        public int getId() {
            return id;
        }

        public String getCost() {
            return cost;
        }

        public int getStatus() {
            return status;
        }

        public String getPhone() {
            return phone;
        }

        public String getTime() {
            return time;
        }
    }
}
