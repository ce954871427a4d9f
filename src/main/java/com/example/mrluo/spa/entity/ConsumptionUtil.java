/*
 * Holds a consumption list whose entries carry phone, sum and created, all as strings. Because sum
 * is text here, callers must parse it before doing any arithmetic.
 */
package com.example.mrluo.spa.entity;

import java.util.List;

public class ConsumptionUtil {
    private List<ConsumptionBean> consumption;

    public List<ConsumptionBean> getConsumption() {
        return consumption;
    }

    public static class ConsumptionBean {
        private String phone;
        private String sum;
        private String created;

        public String getPhone() {
            return phone;
        }

        public String getSum() {
            return sum;
        }

        public String getCreated() {
            return created;
        }
    }
}
