/*
 * Holds three strings for the about page, with plain getters and setters; each one stays null
 * until it is set.
 */
package cn.torteza.pchome.entity;

/**
 * Texts of the about page.
 */
public class AboutEntity {
    private String content;
    private String submission;
    private String contactus;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSubmission() {
        return submission;
    }

    public void setSubmission(String submission) {
        this.submission = submission;
    }

    public String getContactus() {
        return contactus;
    }

    public void setContactus(String contactus) {
        this.contactus = contactus;
    }
}
