/*
 * Tracks one book's download: its id as a String, the chapter beans, the chapter ids, and flags
 * for started, cancelled, finished, visible and selected, all false at first.
 */
package cn.torteza.pchome.entity;

import java.util.List;

/**
 * 下载实体类
 */
public class DownloadEntity {

    public DownloadEntity(){}
    public DownloadEntity(String novelid,List<DownloadNovelEntity.ListBean> listBeans,List<Integer> chapterIds)
    {
        this.bookId=novelid;
        this.list= listBeans;
        this.chapterIds=chapterIds;
    }
    public String bookId;
    public List<DownloadNovelEntity.ListBean> list;
    public List<Integer> chapterIds;
    public boolean isStartDownload=false;//开始下载
    public boolean isCancel =false;//暂停下载
    public boolean isFinish = false;
    public boolean isVisiable ;
    public boolean isSlect ;
}
