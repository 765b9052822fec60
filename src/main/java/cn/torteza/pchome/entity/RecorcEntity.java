package cn.torteza.pchome.entity;

/**
 * Home page section: id is the category id, rtype the display type.
 */
public class RecorcEntity {
    /**
     * Named id like other entities, but here it holds a category id.
     */
    private int id;
    private int rtype;

    public int getId() {
        return id;
    }

    public int getRtype() {
        return rtype;
    }
}
