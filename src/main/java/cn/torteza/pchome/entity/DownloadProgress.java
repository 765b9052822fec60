package cn.torteza.pchome.entity;

/**
 * EventBus event with the download progress text; a null message hides the progress view.
 */
public class DownloadProgress {

    /**
     * DownloadService fills this as current/total plus the chapter title, e.g. 3/10.
     */
    public String message;
}
