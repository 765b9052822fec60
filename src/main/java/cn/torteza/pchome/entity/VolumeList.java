/*
 * Serializable volume record. Serializing it also writes chapterList, so ChapterInfo must be
 * serializable too.
 */
package cn.torteza.pchome.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class VolumeList implements Serializable{
    public boolean inLocal = false;
    public int vid;
    public String volumeName;
    public ArrayList<ChapterInfo> chapterList;
}
