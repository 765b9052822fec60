/*
 * Category record with an id, name, image url and focus flag; id, name and focus can be changed,
 * while the image url is read-only.
 */
package cn.torteza.pchome.entity;

/**
 * Book category or filter tag; id -2 marks a label tag.
 */
public class BookCategory {
    private int id;
    private String name;
    private String imgurl;
    /**
     * Starts as false until setFocus changes it.
     */
    private boolean focus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public boolean isFocus() {
        return focus;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }
}
