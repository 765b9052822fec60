/*
 * Keeps one shared in-memory chapter list, and reads and writes per-book text files under
 * CachePaths.bookDir. Every save goes through the three-argument saveChapterFile, which creates
 * the directory and writes UTF-8. Reads give null when the file is missing or cannot be read, and
 * write errors are only printed.
 */
package cn.torteza.pchome.activity.readview.manager;

import cn.torteza.pchome.activity.readview.bean.NovelChapter;
import cn.torteza.pchome.entity.ChapterEntity;
import cn.torteza.pchome.io.CachePaths;
import cn.torteza.pchome.utils.TextFormatUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 章节缓存，每本书一个目录 CachePaths.bookDir/书籍id/：目录 JSON 存为 chapters.json，
 * 每章正文按 TextFormatUtils.formatContent 排版后存为 章节序号.txt（UTF-8）。
 * 只有微信提示一行的占位章节排版后正好 59 字节，阅读页把这个长度当作“未加载”。
 */
public class CacheManager {

    private static final String CHAPTERS = "chapters.json";
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls share one
     * instance.
     */
    private static CacheManager manager;
    private List<NovelChapter.ListBean> chapterList = new ArrayList<>();

    public static synchronized CacheManager getInstance() {
        if (manager == null) {
            manager = new CacheManager();
        }
        return manager;
    }

    /**
     * 目录的内存副本，阅读页退出时清空；目录本身按书存在 chapters.json 里
     */
    public List<NovelChapter.ListBean> getChapterList() {
        // Returns the field itself, so changes made by one caller are seen by every other caller.
        return chapterList;
    }

    /**
     * 保存书籍目录的原始 JSON
     */
    public void saveChapterFile(String bookId, String json) {
        saveChapterFile(CachePaths.bookDir + bookId, CHAPTERS, json);
    }

    public String readChapterFile(String bookId) {
        File file = new File(CachePaths.bookDir + bookId, CHAPTERS);
        return file.exists() ? readFile(file) : null;
    }

    /**
     * 保存一章正文
     *
     * @param chapter 章节序号
     */
    public void saveChapterFile(String bookId, int chapter, ChapterEntity data) {
        // The text is formatted before it is written; for book 7, chapter 12 lands in 12.txt under
        // bookDir + "7".
        saveChapterFile(CachePaths.bookDir + bookId, chapter + ".txt", TextFormatUtils.formatContent(data.getCount()));
    }

    /**
     * @return 缓存的章节文件，没有时为 null
     */
    public File getChapterFile(String bookId, int chapter) {
        File file = new File(CachePaths.bookDir + bookId, chapter + ".txt");
        return file.exists() ? file : null;
    }

    public void saveChapterFile(String dir, String name, String content) {
        File file = new File(dir, name);
        // If the directory cannot be created, opening the stream fails and no file is written.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // All bytes are collected before decoding, so a UTF-8 character split across two
            // 8192-byte reads still decodes correctly.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
