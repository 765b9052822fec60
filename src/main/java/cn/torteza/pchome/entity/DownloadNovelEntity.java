/*
 * Plain holder for a paged list reply. It has a status code, a message, a total count and a list
 * of per-chapter records. Every field is public and set directly, with no checks or defaults
 * beyond Java's zero, false and null.
 */
package cn.torteza.pchome.entity;

import java.util.List;

public class DownloadNovelEntity {

    public int code;
    public String message;
    public int total;
    public List<ListBean> list;

    public static class ListBean {
        public int id;
        public int novelid;
        public String name;
        public int index;
        /**
         * Typed as Object, so callers must check or cast before using the value.
         */
        public Object chapterindex;
        public boolean isdelete;
        public boolean islock;
        public boolean ishide;
        public boolean isfree;
        public int isaudit;
        public String title;
        public String onlinetime;
        public int freeapp;
        public int chapterstatus;
        public int coin;
        public int ispay;
        public String author;
        public String imgurl;
        public Object addtime;
        public Object oldprice;
        public Object pathurl;
        public int readcount;
        public int words;
        public Object volume;
        public int price;
        /**
         * Public flag that starts false and is changed only by whoever holds the record.
         */
        public boolean isSelect;
    }
}
