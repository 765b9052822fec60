/*
 * Two int ids defaulting to 0, plus a title and a remark.
 */
package cn.torteza.pchome.entity;

public class ValueEntity {
    public int nid;
    public int cid;
    public String title;
    public String remark;
}
