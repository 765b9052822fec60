/*
 * Public fields describing one book to share: text parts, an image URL and an int book id.
 */
package cn.torteza.pchome.entity;

public class ShareBookEntity {
    public String title;
    public String summary;
    public String content;
    public String imageUrl;
    public int bookId;
}
