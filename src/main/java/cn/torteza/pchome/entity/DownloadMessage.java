package cn.torteza.pchome.entity;

/**
 * EventBus event with a download status text; isComplete hides it after a short delay.
 */
public class DownloadMessage {

    /**
     * DownloadService fills this with the final outcome: done, stopped, failed or too few coins.
     */
    public String message;
    /**
     * DownloadService always sets this to true on the final message.
     */
    public boolean isComplete;
}
