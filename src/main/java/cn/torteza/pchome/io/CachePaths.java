/*
 * Builds the app's storage path strings once, when the class is first used, and exposes them as
 * public static fields. Most paths sit under cacheDir, which is the FileUtils app path plus
 * "/cache". readDogBookDir sits on external storage instead.
 */
package cn.torteza.pchome.io;

import android.os.Environment;

import cn.torteza.pchome.io.util.AppContext;
import cn.torteza.pchome.io.util.FileUtils;

public class CachePaths {
    public static String cacheDir;
    public static String collectDir;
    //书籍存放路径
    public static String bookDir;
    public static String bookRecordDir;
    public static String bookInfo;
    //.epub文件的路径
    public static String epubDir;
    public static String chmDir;
    //本地文件图书的存放路径
    public static String localDir;

    public static String readDogBookDir;

    static {
        cacheDir = FileUtils.getAppPath(AppContext.getContext())+"/cache";
        collectDir = FileUtils.getAppPath(AppContext.getContext())+"/collect";
        bookDir = cacheDir+"/book/";
        bookRecordDir = cacheDir+"/bookRecord/";
        // Starts equal to bookRecordDir, but reassigning either field later leaves the other
        // unchanged.
        bookInfo = bookRecordDir;
        epubDir = cacheDir+"/epub";
        chmDir = cacheDir+"/chm";
        localDir = cacheDir + "/local";
        readDogBookDir = Environment.getExternalStorageDirectory().getPath() + "/ReadDog/book/";
    }

}
