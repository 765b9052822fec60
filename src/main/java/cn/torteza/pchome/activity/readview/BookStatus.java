/*
 * Lists three outcomes of loading a chapter: success, or failure of the next or the previous
 * chapter.
 */
package cn.torteza.pchome.activity.readview;

public enum BookStatus {
    LOAD_SUCCESS, NEXT_CHAPTER_LOAD_FAILURE, PRE_CHAPTER_LOAD_FAILURE
}
