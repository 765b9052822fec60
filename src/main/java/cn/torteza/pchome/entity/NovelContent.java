/*
 * Holds one piece of content: a char type tag defaulting to 't' and text that starts empty, not
 * null.
 */
package cn.torteza.pchome.entity;

public class NovelContent {
    public char type = 't';
    //内容
    public String content = "";
}
