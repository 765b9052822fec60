/*
 * Response holder with a result code, a message and a list of activity entries.
 */
package cn.torteza.pchome.entity;

import java.util.List;

public class AppGetCoinEntity {

    public int code;
    public String message;
    public List<ActivityListBean> ActivityList;

    /**
     * One activity entry; the flag-like fields isskip and isactivity are ints, not booleans.
     */
    public static class ActivityListBean {

        public int ptype;
        public int activityid;
        public int isskip;
        public String title;
        public String addtime;
        public String imgurl;
        public String linkurl;
        public int isactivity;
        public int givecoin;
        public String endtime;
    }
}
