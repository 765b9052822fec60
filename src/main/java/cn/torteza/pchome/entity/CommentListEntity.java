/*
 * Wraps one list of CommentEntity in data1; the getter returns that same list, which is null until
 * set.
 */
package cn.torteza.pchome.entity;

import java.util.List;

public class CommentListEntity {

    private List<CommentEntity> data1;

    public List<CommentEntity> getData1() {
        return data1;
    }

    public void setData1(List<CommentEntity> data1) {
        this.data1 = data1;
    }


}
