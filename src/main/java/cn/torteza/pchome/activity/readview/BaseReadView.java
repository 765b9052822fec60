/*
 * Draws a chapter as pages and turns them by tap, drag or direct call. Each turn starts in
 * startFlip: it renders the current page into curBitmap, moves the PageFactory one page (or opens
 * the neighbouring cached chapter) and renders that page into nextBitmap. onDraw then has the
 * subclass combine both bitmaps at progress until finishFlip's 300 ms animator ends. At that end,
 * a completed turn reports the page and saves the read record, while a cancelled turn restores the
 * saved chapter and page. The bitmaps exist only after onSizeChanged, so no turn can start before
 * layout.
 */
package cn.torteza.pchome.activity.readview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import cn.torteza.pchome.activity.readview.bean.NovelChapter;
import cn.torteza.pchome.activity.readview.manager.CacheManager;
import cn.torteza.pchome.reader.manager.ReadSettings;
import cn.torteza.pchome.reader.manager.ReadThemes;
import cn.torteza.pchome.reader.utils.DisplayUtils;

import java.io.File;
import java.util.List;

/**
 * 翻页阅读视图：点左右三分之一翻页，点中间呼出菜单，横向拖动翻页；跨章时从缓存打开相邻章节。
 * 每次换页或换章都存阅读记录，init 时按记录恢复到上次的位置。子类只决定翻页过程怎么画。
 */
public abstract class BaseReadView extends View {

    /**
     * Holds the chapter text, its pagination and the current position; this view reads and sets
     * its chapter and page fields directly.
     */
    public PageFactory pagefactory;
    /**
     * Becomes true after the first show, and from then on font changes also save the read record.
     */
    public boolean isPrepared;
    private final String bookId;
    private final OnReadStateChangeListener listener;
    private final TextView titleView;
    /**
     * Moves shorter than this distance count as taps, not drags.
     */
    private final int touchSlop;
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x66000000, 0x00000000});
    //翻页时的当前页和要翻到的页
    private Bitmap curBitmap, nextBitmap;
    private Canvas curCanvas, nextCanvas;
    private float downX, downY;
    private boolean moved;
    //翻页方向：1 下一页，-1 上一页，0 没在翻页
    private int direction;
    //翻动的那页已移出的距离
    private float progress;
    private ValueAnimator animator;
    /**
     * Position before the current turn; used to spot a chapter change and to roll back a cancelled
     * turn.
     */
    private int savedChapter, savedPage;

    public BaseReadView(Context context, String bookId, List<NovelChapter.ListBean> chaptersList,
                        OnReadStateChangeListener listener, TextView titleView) {
        super(context);
        this.bookId = bookId;
        this.listener = listener;
        this.titleView = titleView;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The factory has no size yet, so it does not paginate until onSizeChanged passes the
        // view's dimensions.
        pagefactory = new PageFactory(bookId, chaptersList, ReadSettings.getInstance().getFontSize());
    }

    /**
     * 画翻页中的一帧
     *
     * @param top    翻动的那页（下一页时是当前页，上一页时是前一页）
     * @param under  下面那页
     * @param offset 翻动的那页已移出的距离，0 ~ 视图宽度
     */
    protected abstract void drawFlip(Canvas canvas, Bitmap top, Bitmap under, float offset);

    /**
     * Draws the gradient strip 10 dp wide from x, over the full height, beside the edge of the
     * moving page.
     */
    protected void drawShadow(Canvas canvas, float x) {
        shadow.setBounds((int) x, 0, (int) x + DisplayUtils.dipToPx(10), getHeight());
        shadow.draw(canvas);
    }

    /**
     * 第一次打开：本章有阅读记录时回到记录的位置。主题已由 setTheme 设好
     */
    public void init(int themeId, int chapter) {
        // record[0] is the chapter and record[1] a character position; e.g. a record {5, 1200}
        // reopens chapter 5 on the page holding character 1200, while opening chapter 6 starts at
        // 0.
        int[] record = ReadSettings.getInstance().getReadRecord(bookId);
        show(chapter, record[0] == chapter ? record[1] : 0);
    }

    public void jumpToChapter(int chapter) {
        show(chapter, 0);
    }

    private void show(int chapter, int pos) {
        // end() runs the end listener at once, so an unfinished turn completes or rolls back
        // before the new chapter is opened.
        if (animator != null) {
            animator.end();
        }
        direction = 0;
        long length = pagefactory.open(chapter, pos);
        isPrepared = true;
        titleView.setText(pagefactory.getTitle());
        invalidate();
        // A cache file of 59 bytes or less, including a missing file (length 0), is reported as a
        // load failure even though it is still shown; only a longer file fires the chapter and
        // page callbacks and saves the record.
        if (length <= 59) {
            listener.onLoadChapterFailure(chapter, length);
        } else {
            listener.onChapterChanged(chapter);
            listener.onPageChanged(chapter, pagefactory.page);
            saveRecord();
        }
    }

    public void nextPage() {
        // A turn started in code plays the whole animation from the resting position, with no
        // drag.
        if (startFlip(1)) {
            finishFlip(true);
        }
    }

    public void prePage() {
        if (startFlip(-1)) {
            finishFlip(true);
        }
    }

    public void setTheme(int themeId) {
        pagefactory.setBgBitmap(ReadThemes.getBgBitmap(themeId));
        invalidate();
    }

    public void setTextColor(int textColor, int titleColor) {
        pagefactory.setTextColor(textColor, titleColor);
        invalidate();
    }

    /**
     * Saves the size, repaginates around the current page's first character and stores the new
     * start and end, which change with the page breaks.
     */
    public void setFontSize(int px) {
        ReadSettings.getInstance().setFontSize(px);
        pagefactory.setFontSize(px);
        invalidate();
        if (isPrepared) {
            saveRecord();
        }
    }

    public void setBattery(int battery) {
        pagefactory.setBattery(battery);
        invalidate();
    }

    public void setTime(String time) {
        pagefactory.setTime(time);
        invalidate();
    }

    private void saveRecord() {
        // Stores the chapter with the start and end character positions of the visible page.
        ReadSettings.getInstance().saveReadRecord(bookId, pagefactory.chapter, pagefactory.getStart(), pagefactory.getEnd());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size keeps the old bitmaps; each new size creates two fresh full-view bitmaps and
        // repaginates to fit.
        if (w > 0 && h > 0) {
            curBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            nextBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            curCanvas = new Canvas(curBitmap);
            nextCanvas = new Canvas(nextBitmap);
            pagefactory.setSize(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Forward: the current page slides off over the next one. Backward: the previous page,
        // held in nextBitmap, slides back in over the current one.
        if (direction > 0) {
            drawFlip(canvas, curBitmap, nextBitmap, progress);
        } else if (direction < 0) {
            drawFlip(canvas, nextBitmap, curBitmap, progress);
        } else {
            pagefactory.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - downX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move past the slop picks the direction: dragging left (dx < 0) means
                // next page. If startFlip refuses, direction stays 0 and the rest of the drag is
                // ignored.
                if (!moved && Math.abs(dx) > touchSlop) {
                    moved = true;
                    startFlip(dx < 0 ? 1 : -1);
                }
                if (direction != 0 && animator == null) {
                    // With a width of 1080, a forward drag of dx = -300 gives progress 300 and a
                    // backward drag of dx = +300 gives 780; values are clamped to 0..width.
                    progress = Math.max(0, Math.min(getWidth(), direction > 0 ? -dx : getWidth() - dx));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (direction != 0 && animator == null) {
                    // A turn completes if the finger ends on the side it started towards: forward
                    // needs dx < 0 at release and backward dx > 0; otherwise it snaps back.
                    finishFlip(direction > 0 ? dx < 0 : dx > 0);
                } else if (!moved && event.getAction() == MotionEvent.ACTION_UP
                        && Math.abs(event.getY() - downY) < touchSlop) {
                    onTap(event.getX(), event.getY());
                }
                break;
        }
        return true;
    }

    private void onTap(float x, float y) {
        // The promo area is checked first, so tapping it on the last page never turns the page.
        // Otherwise, with a width of 1080, x < 360 goes back and x > 720 goes forward.
        if (pagefactory.isPromo(y)) {
            listener.on2WXFocus();
        } else if (x < getWidth() / 3) {
            prePage();
        } else if (x > getWidth() * 2 / 3) {
            nextPage();
        } else {
            listener.onCenterClick();
        }
    }

    /**
     * 画好当前页，翻到相邻一页（本章翻完时从缓存打开相邻章节）并画好它
     *
     * @return 没有可翻的页时为 false
     */
    private boolean startFlip(int direction) {
        // Refuses while an animation runs, or before onSizeChanged has created the canvases.
        if (animator != null || curCanvas == null) {
            return false;
        }
        pagefactory.draw(curCanvas);
        savedChapter = pagefactory.chapter;
        savedPage = pagefactory.page;
        if (!(direction > 0 ? pagefactory.nextPage() : pagefactory.prePage())) {
            int chapter = pagefactory.chapter + direction;
            // Chapters run from 1 to chapterCount, so no turn goes past the first or last chapter.
            if (chapter < 1 || chapter > pagefactory.chapterCount()) {
                return false;
            }
            File file = CacheManager.getInstance().getChapterFile(bookId, chapter);
            long length = file == null ? 0 : file.length();
            // Same size rule as show; on failure the factory has not moved, so the old page stays
            // on screen.
            if (length <= 59) {
                listener.onLoadChapterFailure(chapter, length);
                return false;
            }
            // Integer.MAX_VALUE makes paginate choose the last page, so turning back enters the
            // previous chapter at its end.
            pagefactory.open(chapter, direction > 0 ? 0 : Integer.MAX_VALUE);
        }
        pagefactory.draw(nextCanvas);
        // Set only after nextBitmap is ready, so onDraw switches to the flip drawing with both
        // pages in place.
        this.direction = direction;
        // Forward turns start with nothing moved (0); backward turns start with the previous page
        // fully off screen (width).
        progress = direction > 0 ? 0 : getWidth();
        listener.onFlip();
        return true;
    }

    private void finishFlip(final boolean complete) {
        // Target by case: forward and complete gives width, forward and cancel gives 0, backward
        // and complete gives 0, backward and cancel gives width.
        animator = ValueAnimator.ofFloat(progress, complete == direction > 0 ? getWidth() : 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                direction = 0;
                if (complete) {
                    if (pagefactory.chapter != savedChapter) {
                        titleView.setText(pagefactory.getTitle());
                        listener.onChapterChanged(pagefactory.chapter);
                    }
                    listener.onPageChanged(pagefactory.chapter, pagefactory.page);
                    saveRecord();
                } else {
                    if (pagefactory.chapter != savedChapter) {
                        // A cancelled cross-chapter turn reopens the saved chapter, then restores
                        // the page index directly, since the page sizes have not changed.
                        pagefactory.open(savedChapter, 0);
                    }
                    pagefactory.page = savedPage;
                }
                invalidate();
            }
        });
        animator.start();
    }
}
