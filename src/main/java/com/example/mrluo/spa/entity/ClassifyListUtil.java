/*
 * Holds the classifyList of entries with a photo and a name. There are no setters or constructor
 * logic, so any field not filled by reflection stays null.
 */
package com.example.mrluo.spa.entity;

import java.util.List;

public class ClassifyListUtil {
    private List<ClassifyListBean> classifyList;

    public List<ClassifyListBean> getClassifyList() {
        return classifyList;
    }

    public static class ClassifyListBean {
        private String photo;
        private String name;

        public String getPhoto() {
            return photo;
        }

        public String getName() {
            return name;
        }
    }
}
