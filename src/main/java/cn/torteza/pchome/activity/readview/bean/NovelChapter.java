/*
 * Holds a parsed chapter catalogue as a public list of entries with id, index, title, free flag
 * and status.
 */
package cn.torteza.pchome.activity.readview.bean;

import java.util.List;

/**
 * 目录（GetIndexOrderBy）返回的章节列表，第 0 项是占位项
 */
public class NovelChapter {

    public List<ListBean> list;

    public static class ListBean {
        public int id;
        //章节序号，从 1 开始
        public int index;
        public String title;
        public boolean isfree;
        public int chapterstatus;
    }
}
