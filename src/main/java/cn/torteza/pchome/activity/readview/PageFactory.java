/*
 * Turns a cached chapter file into pages and draws the current one. open reads the text and calls
 * paginate, which splits it at newlines and then with textPaint.breakText into lines of [start,
 * end) character ranges, grouped into pages of as many lines as the height allows. setSize and
 * setFontSize repaginate at the current page's first character, so the reading position survives
 * layout and font changes. Before the view has a size nothing is paginated, and the wanted
 * position waits in pendingPos. BaseReadView reads and sets chapter and page directly.
 */
package cn.torteza.pchome.activity.readview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.torteza.pchome.activity.readview.bean.NovelChapter;
import cn.torteza.pchome.activity.readview.manager.CacheManager;
import cn.torteza.pchome.reader.utils.DisplayUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 把缓存里的一章正文按视图大小和字号分页，并画出当前页：背景、章节名、正文、时间电量与页码
 */
public class PageFactory {

    private final String bookId;
    private List<NovelChapter.ListBean> chaptersList;
    /**
     * The top margin also holds the title drawn at half its height; the bottom margin holds time,
     * battery and page number.
     */
    private final int marginWidth = DisplayUtils.dipToPx(15);
    private final int marginTop = DisplayUtils.dipToPx(40);
    private final int marginBottom = DisplayUtils.dipToPx(30);
    private int width, height, lineHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bgBitmap;
    private int battery;
    /**
     * Set once when the object is built and changed only through setTime.
     */
    private String time = new SimpleDateFormat("HH:mm").format(new Date());

    //当前章节序号（从 1 起）和它排版后的正文
    int chapter;
    private String text = "";
    //每页若干行，每行是正文里的 {起点, 终点}
    private final List<List<int[]>> pages = new ArrayList<>();
    //当前页（从 0 起）
    int page;
    //视图还没有大小、无法分页时要停的位置
    private int pendingPos;

    public PageFactory(String bookId, List<NovelChapter.ListBean> chaptersList, int fontSize) {
        this.bookId = bookId;
        this.chaptersList = chaptersList;
        titlePaint.setTextSize(DisplayUtils.dipToPx(12));
        setFontSize(fontSize);
    }

    public void setChaptersList(List<NovelChapter.ListBean> chaptersList) {
        this.chaptersList = chaptersList;
    }

    public void setBgBitmap(Bitmap bgBitmap) {
        this.bgBitmap = bgBitmap;
    }

    void setTextColor(int textColor, int titleColor) {
        textPaint.setColor(textColor);
        titlePaint.setColor(titleColor);
    }

    void setBattery(int battery) {
        this.battery = battery;
    }

    void setTime(String time) {
        this.time = time;
    }

    void setSize(int width, int height) {
        // Taken before the size changes, so the position comes from the old page breaks.
        int pos = getStart();
        this.width = width;
        this.height = height;
        paginate(pos);
    }

    void setFontSize(int px) {
        int pos = getStart();
        textPaint.setTextSize(px);
        // Lines are 1.5 times the font size with integer rounding down: 40 px gives 60 and 25 px
        // gives 37.
        lineHeight = px * 3 / 2;
        paginate(pos);
    }

    int chapterCount() {
        return chaptersList == null ? 0 : chaptersList.size();
    }

    String getTitle() {
        // Chapters count from 1 while the list starts at 0, so chapter 3 reads index 2;
        // out-of-range chapters get an empty title.
        return chapter >= 1 && chapter <= chapterCount() ? chaptersList.get(chapter - 1).title : "";
    }

    /**
     * 从缓存打开一章，停在字符位置 pos 所在的页
     *
     * @return 缓存文件的长度，没有缓存时为 0
     */
    long open(int chapter, int pos) {
        File file = CacheManager.getInstance().getChapterFile(bookId, chapter);
        // A missing file or failed read leaves empty text, which paginates to one empty page.
        String content = file == null ? null : CacheManager.getInstance().readFile(file);
        this.chapter = chapter;
        text = content == null ? "" : content;
        paginate(pos);
        // Reports the file length even when reading failed, so callers judge only by size.
        return file == null ? 0 : file.length();
    }

    boolean nextPage() {
        if (page < pages.size() - 1) {
            page++;
            return true;
        }
        return false;
    }

    boolean prePage() {
        if (page > 0) {
            page--;
            return true;
        }
        return false;
    }

    //当前页第一个字在正文里的位置
    int getStart() {
        if (pages.isEmpty()) {
            return pendingPos;
        }
        List<int[]> lines = pages.get(page);
        // An empty page, as for an empty chapter, starts at 0.
        return lines.isEmpty() ? 0 : lines.get(0)[0];
    }

    int getEnd() {
        List<int[]> lines = pages.isEmpty() ? null : pages.get(page);
        return lines == null || lines.isEmpty() ? getStart() : lines.get(lines.size() - 1)[1];
    }

    private void paginate(int pos) {
        pages.clear();
        page = 0;
        pendingPos = pos;
        // With no size yet, pages stay empty and getStart returns pendingPos, so the wanted
        // position is kept for a later setSize.
        if (width == 0 || height == 0) {
            return;
        }
        // A 1920 px view with 120 px and 90 px margins and 60 px lines gives 1710 / 60, so 28
        // lines per page; at least one line is always allowed.
        int lineCount = Math.max(1, (height - marginTop - marginBottom) / lineHeight);
        int lineWidth = width - marginWidth * 2;
        List<int[]> lines = new ArrayList<>();
        int start = 0;
        while (start < text.length()) {
            // Each '\n' ends a paragraph; the newline itself is in no line, and start = end + 1
            // steps past it.
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            int lineStart = start;
            do {
                // An empty paragraph still gives one zero-length line, so blank lines show. A line
                // always takes at least one character, so a glyph wider than the line still
                // advances the loop.
                int count = lineStart == end ? 0 : Math.max(1, textPaint.breakText(text, lineStart, end, true, lineWidth, null));
                lines.add(new int[]{lineStart, lineStart + count});
                // A page is closed as soon as it holds lineCount lines, even in the middle of a
                // paragraph.
                if (lines.size() == lineCount) {
                    pages.add(lines);
                    lines = new ArrayList<>();
                }
                lineStart += count;
            } while (lineStart < end);
            start = end + 1;
        }
        // Leftover lines form the last page, and empty text still gets one empty page so
        // pages.get(page) works.
        if (!lines.isEmpty() || pages.isEmpty()) {
            pages.add(lines);
        }
        // Picks the last page whose first character is at or before pos, falling back to page 0;
        // with pages starting at 0, 800 and 1600, pos 1200 selects page 1.
        for (int i = pages.size() - 1; i > 0; i--) {
            if (pages.get(i).get(0)[0] <= pos) {
                page = i;
                break;
            }
        }
    }

    /**
     * y 是否落在章末最后一段（微信提示）上
     */
    boolean isPromo(float y) {
        if (pages.isEmpty() || page != pages.size() - 1) {
            return false;
        }
        // Searching from length - 2 skips a final newline. "…abc\nJoin\n" gives the index of 'J';
        // text without an earlier newline gives 0.
        int promoStart = text.lastIndexOf('\n', text.length() - 2) + 1;
        List<int[]> lines = pages.get(page);
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i)[0] >= promoStart) {
                // The tap area runs from the top of the first promo line on this page down to the
                // bottom of the page's last line.
                return y >= marginTop + i * lineHeight && y <= marginTop + lines.size() * lineHeight;
            }
        }
        return false;
    }

    void draw(Canvas canvas) {
        if (bgBitmap != null) {
            canvas.drawBitmap(bgBitmap, null, new Rect(0, 0, width, height), null);
        }
        canvas.drawText(getTitle(), marginWidth, marginTop / 2, titlePaint);
        if (!pages.isEmpty()) {
            List<int[]> lines = pages.get(page);
            for (int i = 0; i < lines.size(); i++) {
                // Each line's baseline sits one text size below its line top.
                canvas.drawText(text, lines.get(i)[0], lines.get(i)[1], marginWidth, marginTop + i * lineHeight + textPaint.getTextSize(), textPaint);
            }
            String pageText = (page + 1) + "/" + pages.size();
            // Right-aligned page count, such as "3/12".
            canvas.drawText(pageText, width - marginWidth - titlePaint.measureText(pageText), height - marginBottom / 2, titlePaint);
        }
        // Time and battery are drawn even when there are no pages.
        canvas.drawText(time + "  " + battery + "%", marginWidth, height - marginBottom / 2, titlePaint);
    }
}
