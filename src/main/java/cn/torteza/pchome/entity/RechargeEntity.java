/*
 * Describes one recharge option with read-only name, content and price strings; isdefault is the
 * only settable field, so the selected option can be moved from one entry to another.
 */
package cn.torteza.pchome.entity;

/**
 * Recharge option; isdefault marks the selected one.
 */
public class RechargeEntity {
    private String name;
    private String content;
    private String price;
    private boolean isdefault;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getPrice() {
        return price;
    }

    public boolean isdefault() {
        return isdefault;
    }

    public void setIsdefault(boolean isdefault) {
        this.isdefault = isdefault;
    }
}
