/*
 * Raw Comparator that sorts NovelEntity objects by ascending index.
 */
package cn.torteza.pchome.entity;

import java.util.Comparator;

public class NovelEntityComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        NovelEntity novel1 = (NovelEntity)o1;
        NovelEntity novel2 = (NovelEntity)o2;
        // For indexes 1 and 3 this gives -2, so the entry with index 1 comes first. A
        // non-NovelEntity argument throws ClassCastException at the cast.
        return (novel1.getIndex() - novel2.getIndex());
    }
}
