/*
 * Holds a rows list of article entries that can only be read through getters. Its nested RowsBean
 * is a different type from RecordList.RowsBean despite the shared simple name, so imports must
 * pick the right one.
 */
package com.example.mrluo.spa.entity;

import java.util.List;

public class ArticleUtil {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {
        private int id;
        private String artUrl;
        private String title;
        private String photo;
        private String message;

        public int getId() {
            return id;
        }

        public String getArtUrl() {
            return artUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getPhoto() {
            return photo;
        }

        public String getMessage() {
            return message;
        }
    }
}
