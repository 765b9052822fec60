/*
 * A Serializable pair of a chapter id and a chapter name, held as public fields.
 */
package cn.torteza.pchome.entity;

import java.io.Serializable;

public class ChapterInfo implements Serializable {

    public int cid;

    public String chapterName;

}
