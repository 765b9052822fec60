/*
 * Two hooks: a start notice, then progress updates giving text and a current-of-total count.
 */
package cn.torteza.pchome.callback;

public interface ProgressListener {
    void onStart();

    void onProgress(String text, int current, int total);
}
