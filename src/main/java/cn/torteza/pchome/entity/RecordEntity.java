/*
 * Read-only recharge record holding its add time and order detail, both kept as strings.
 */
package cn.torteza.pchome.entity;

/**
 * Recharge record row.
 */
public class RecordEntity {
    private String addtime;
    private String orderdetail;

    public String getAddtime() {
        return addtime;
    }

    public String getOrderdetail() {
        return orderdetail;
    }
}
