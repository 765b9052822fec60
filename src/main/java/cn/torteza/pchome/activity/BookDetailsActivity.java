/*
 * Shows one novel's detail page and lets the user read it, shelve it, comment on it and share it.
 * initView builds a ListView whose header holds the book info and tags and whose footer holds a
 * three-column "guess you like" grid. loadBookDetails posts to the BookDetail endpoint, and its
 * success callback stores the book before showBookDetails fills the header, the comment list and
 * the grid. Pull-to-refresh and onNewIntent both go back through loadBookDetails. Clicks run
 * through one onClick switch, which ignores every view except backHome until a book has loaded.
 */
package cn.torteza.pchome.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;
import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.adapter.CommentAdapter;
import cn.torteza.pchome.adapter.GuessYouLikeAdapter;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.activity.readview.manager.CacheManager;
import cn.torteza.pchome.callback.ItemCallback;
import cn.torteza.pchome.callback.RequestCallback;
import cn.torteza.pchome.entity.Book;
import cn.torteza.pchome.entity.BookDetails;
import cn.torteza.pchome.entity.CommentEntity;
import cn.torteza.pchome.entity.GuessYouLike;
import cn.torteza.pchome.io.CachePaths;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.utils.BitmapBlurUtils;
import cn.torteza.pchome.utils.BitmapLoadUtils;
import cn.torteza.pchome.utils.DeviceUtils;
import cn.torteza.pchome.utils.DimensionUtils;
import cn.torteza.pchome.utils.ImageDisplayUtils;
import cn.torteza.pchome.utils.JsonUtils;
import cn.torteza.pchome.utils.KeyboardUtils;
import cn.torteza.pchome.utils.LogUtils;
import cn.torteza.pchome.utils.Md5Utils;
import cn.torteza.pchome.widget.CommentDialog;
import cn.torteza.pchome.widget.NormalRefreshViewHolder;
import cn.torteza.pchome.widget.RewardDialog;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePalApplication;

/**
 * Serves as its own refresh delegate and as the QQ share listener, and its onClick receives clicks
 * from the header, footer, comment dialog and share dialog.
 */
public class BookDetailsActivity extends BaseActivity
		implements BGARefreshLayout.BGARefreshLayoutDelegate, IUiListener {

	/**
	 * Application context used as the source of every Intent this screen launches.
	 */
	private Context appContext;
	private TextView bookClassView, detailsView, downloadView;
	private Button moreButton;
	private View headerView, footerView;
	private ListView commentListView;
	private ImageView ivShareQQ, ivShareZone, ivShareWx, ivShareWxCircle;
	private TextView shareBookName;
	private ImageView shareCover;
	private Dialog shareDialog;
	private CommentDialog commentDialog;

	/**
	 * Last BookDetails received from the server; book and bookTitle are taken from it in the same
	 * callback.
	 */
	private BookDetails bookDetails;
	private BGARefreshLayout refreshLayout;
	/**
	 * Stays null until the first successful load, and onClick relies on that to ignore clicks that
	 * need book data.
	 */
	private Book book;
	/**
	 * Page number and size sent with each BookDetail request; refresh resets pageIndex to 0.
	 */
	private int pageIndex, pageSize = 10;
	private int bookId;
	private int chapterId;
	private boolean fromPush;
	private String bookTitle;
	private GuessYouLikeAdapter guessAdapter;
	private CommentAdapter commentAdapter;
	/**
	 * Start index of the next three-item slice of guessList that showGuessYouLike will display.
	 */
	private int guessOffset;
	/**
	 * Holds at most the first five comments of the latest load; displayedComments keeps a second
	 * copy, which is the one handed to the adapter.
	 */
	private List<CommentEntity> comments = new ArrayList<>();
	private List<CommentEntity> displayedComments = new ArrayList<>();
	/**
	 * Full "guess you like" list kept so the "replaceView" button can show the next slice without
	 * a new request.
	 */
	private List<GuessYouLike> guessList;
	private RelativeLayout coverBackground;

	/**
	 * initView looks up views in this layout, so it depends on this having run first.
	 */
	@Override
	public void initData() {
		setContentView(R.layout.activity_book_details);
	}

	@Override
	public boolean isLightStatusBar() {
		return true;
	}

	@Override
	public void initView() {
		// The default 0 for bookId is sent as novelId if the launching intent carries no "bookId"
		// extra.
		appContext = LitePalApplication.getContext();
		initRefreshLayout();
		bookId = getIntent().getIntExtra("bookId", 0);
		fromPush = getIntent().getBooleanExtra("isPush", false);
		commentListView = (ListView) findViewWithClick(R.id.commentListView, false);
		findViewWithClick(R.id.backHome, true);
		findViewWithClick(R.id.beginReading, true);
		findViewWithClick(R.id.addShelf, true);
		
		// Header and footer are inflated with no parent and attached to the ListView further down.
		headerView = View.inflate(this, R.layout.adapter_bookdetails_header_layout, null);
		footerView = View.inflate(this, R.layout.adapter_bookdetails_foot_layout, null);
		coverBackground = (RelativeLayout) headerView.findViewById(R.id.rl);
		headerView.findViewById(R.id.rewardAuthors).setOnClickListener(this);
		headerView.findViewById(R.id.tv_comment).setOnClickListener(this);
		headerView.findViewById(R.id.tv_share).setOnClickListener(this);
		headerView.findViewById(R.id.linearLayout).setOnClickListener(this);
		headerView.findViewById(R.id.showCommentDialog).setOnClickListener(this);

		moreButton = (Button) footerView.findViewById(R.id.tv_More);
		footerView.findViewById(R.id.replaceView).setOnClickListener(this);
		moreButton.setOnClickListener(this);

		bookClassView = (TextView) headerView.findViewById(R.id.bookClass);
		detailsView = (TextView) headerView.findViewById(R.id.detailsTextView);
		detailsView.setOnClickListener(this);
		downloadView=(TextView)findViewById(R.id.tv_download);
		// One asset typeface is loaded and shared by the title, author, class, word-count and
		// update-status labels.
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/fang_zheng_song_san_jian_ti.ttf");
		((TextView) headerView.findViewById(R.id.bookName)).setTypeface(typeface);
		((TextView) headerView.findViewById(R.id.bookAuthor)).setTypeface(typeface);
		bookClassView.setTypeface(typeface);
		((TextView) headerView.findViewById(R.id.bookReadCount)).setTypeface(typeface);
		((TextView) headerView.findViewById(R.id.bookUpdateType)).setTypeface(typeface);
		(((TextView) headerView.findViewById(R.id.bookName))).setSelected(true);
		downloadView.setOnClickListener(this);
		
		// The guess adapter is created only once, so a later initView call reuses the existing
		// instance.
		if (guessAdapter == null) {
			guessAdapter = new GuessYouLikeAdapter(commentListView);
		}
		((RecyclerView) footerView.findViewById(R.id.recyclerView)).setLayoutManager(new GridLayoutManager(this, 3));
		((RecyclerView) footerView.findViewById(R.id.recyclerView)).setAdapter(guessAdapter);

		// Header and footer are added before setAdapter, because older ListView versions reject
		// addHeaderView after an adapter is set.
		commentListView.addHeaderView(headerView);
		commentListView.addFooterView(footerView);

		// The adapter starts out wrapping the empty comments list; showBookDetails later hands it
		// displayedComments.
		commentAdapter = new CommentAdapter(this, comments);
		commentListView.setAdapter(commentAdapter);

		loadBookDetails();
	}

	/**
	 * Chooses one identity for the request: userid plus a salted ByKey if logged in, else
	 * visitorid if one exists, else the device IMEI. For example, userId 0 and visitorid 42 sends
	 * "visitorid"="42" and neither userid nor Imei.
	 */
	private void loadBookDetails() {
		Map<String, String> requestHashMap = new HashMap<String, String>();
		if (BaseApplication.user.getUserId() != 0) {// 登录
			requestHashMap.put("userid", "" + BaseApplication.user.getUserId());
			requestHashMap.put("ByKey",
					Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""));
		} else if (BaseApplication.user.getVisitorid() != 0) {// id为空,游客
			requestHashMap.put("visitorid", "" + BaseApplication.user.getVisitorid());
		} else {// 既未登录也没有游客id,使用Imei号
			requestHashMap.put("Imei", DeviceUtils.getImei(this));
		}
		requestHashMap.put("novelId", bookId + "");
		// Each request asks for page pageIndex of pageSize (10) entries.
		requestHashMap.put("isSort", "0");
		requestHashMap.put("pageIndex", pageIndex + "");
		requestHashMap.put("pageSize", pageSize + "");

		// postItem parses the response into a BookDetails and hands it to onSuccess together with
		// the raw JSON.
		NovelApi.postItem(this, "http://readapi.novelapp.example/android/app/BookDetail", requestHashMap,
				new ItemCallback<BookDetails>() {
			@Override
			public void onStart() {
				// The refresh indicator is stopped as the request starts, and again in both
				// outcome callbacks.
				refreshLayout.endRefreshing();
			}

			@Override
			public void onSuccess(BookDetails bookDetails, JSONObject jsonObject) {
				LogUtils.error("BookDetailsActivity", "书籍详情" + bookDetails);
				// book must be set before showBookDetails runs, because loadBlurredCover reads
				// book.getImgurl() on its worker thread.
				BookDetailsActivity.this.bookDetails = bookDetails;
				book = bookDetails.getNovel();							
				bookTitle=bookDetails.getNovel().getTitle();
				refreshLayout.endRefreshing();
				showBookDetails(bookDetails);
			}

			@Override
			public void onFailure(JSONObject error) {
				refreshLayout.endRefreshing();
			}
		}, BookDetails.class);
	}
	
	/**
	 * Copies a loaded BookDetails into the header, tags, comment list and guess grid; it runs on
	 * every successful load, including refreshes.
	 */
	private void showBookDetails(BookDetails bookDetails) {
		loadBlurredCover();
		// The chapter id sent by "Begin reading" comes from the entry at index 1 of the novel
		// list.
		chapterId=bookDetails.getNovelList().get(1).getChapterid();
		ImageDisplayUtils.display(bookDetails.getNovel().getImgurl(), (ImageView) headerView.findViewById(R.id.bookCover));

		// The shelf button is enabled only when isuserbook is 0, and its label follows the same
		// flag.
		findViewById(R.id.addShelf).setEnabled(bookDetails.getNovel().getIsuserbook() == 0 ? true : false);
		((TextView) findViewById(R.id.addShelf)).setText(bookDetails.getNovel().getIsuserbook() == 0 ? "加入书架" : "已加入书架");
		((TextView) headerView.findViewById(R.id.bookName)).setText(bookDetails.getNovel().getTitle());
		((TextView) headerView.findViewById(R.id.bookAuthor)).setText(bookDetails.getNovel().getAuthor());
		bookClassView.setText(bookDetails.getNovel().getClassname());
		String words = "";

		// Word count is shortened by integer division: 25000 gives "2万字", 1500 gives "1千字", and
		// exactly 10000 fails the first test and gives "10千字". At 1000 or below the text stays
		// empty.
		if (bookDetails.getNovel().getWords() > 10000) {
			words = (bookDetails.getNovel().getWords() / 10000) + "万字";
		} else if (bookDetails.getNovel().getWords() > 1000) {
			words = (bookDetails.getNovel().getWords() / 1000) + "千字";
		}

		((TextView) headerView.findViewById(R.id.bookReadCount)).setText(words.trim());
		((TextView) headerView.findViewById(R.id.bookUpdateType))
				.setText(bookDetails.getNovel().getUpdatestatus() == 0 ? " 连载中" : " 已完结");

		((TextView) headerView.findViewById(R.id.tv_rewardCount)).setText(bookDetails.getRewardCount() + "");
		((TextView) headerView.findViewById(R.id.tv_fansCount)).setText(bookDetails.getLikeCount());
		// Read count uses the same thresholds with W and K suffixes: 15000 gives "1W", 2500 gives
		// "2K", and 800 stays "800".
		String readCount = (bookDetails.getNovel().getReadcount() > 10000)
				? (bookDetails.getNovel().getReadcount() / 10000) + "W"
				: (bookDetails.getNovel().getReadcount() > 1000)
						? bookDetails.getNovel().getReadcount() / 1000 + "K"
						: bookDetails.getNovel().getReadcount() + "";
		((TextView) headerView.findViewById(R.id.tv_readCount)).setText(readCount);

		// The tag layout keeps one fixed first child, so a layout already showing n tags has n + 1
		// children. That expected count, together with the tag string stored on the layout,
		// decides whether the tags must be rebuilt.
		int tagCount =
				((ViewGroup) headerView.findViewById(R.id.tagLayout)).getChildCount();
		String[] tags = bookDetails.getNovel().getTags().split(",");
		int maxTagSize = 5;
		// At most five tags are shown; "a,b,c,d,e,f" gives tagLength 5 and an expected child count
		// of 6.
		int tagLength = tags.length > maxTagSize ? maxTagSize : tags.length;
		int tagNumbers = tagLength + 1;
		if (tagCount != tagNumbers || !bookDetails.getNovel().getTags().equals(headerView.findViewById(R.id.tagLayout).getTag())) {
			// Storing the raw tag string lets a refresh with identical tags skip the rebuild.
			headerView.findViewById(R.id.tagLayout).setTag(bookDetails.getNovel().getTags());// 记下已显示的标签
			// Old tags are removed from the end down to index 1, so the fixed first child survives
			// and the remaining indices stay valid while removing.
			if (((ViewGroup) headerView.findViewById(R.id.tagLayout)).getChildCount() > 1) {
				// 保留第一个子控件,从后往前移除旧标签
				for (int i = ((ViewGroup) headerView.findViewById(R.id.tagLayout)).getChildCount() - 1; i >= 1; i--) {
					((ViewGroup) headerView.findViewById(R.id.tagLayout)).removeViewAt(i);
				}
			}

			for (int i = 0; i < (tags.length > maxTagSize ? maxTagSize : tags.length); i++) {
				// Empty pieces from split, such as the middle one in "a,,b", get no chip.
				if (tags[i].length() == 0) {
					continue;
				}

				TextView textView = new TextView(BookDetailsActivity.this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(DimensionUtils.dipToPx(5), 0, DimensionUtils.dipToPx(5), 0);
				textView.setLayoutParams(layoutParams);
				textView.setMaxLines(1);
				textView.setTextSize(12);
				textView.setText(tags[i]);
				textView.setPadding(DimensionUtils.dipToPx(5), 0, DimensionUtils.dipToPx(5), 0);
				textView.setTextColor(Color.parseColor("#5BAFED"));
				textView.setBackgroundResource(R.drawable.button_color_5bafed_2dp_stroke_bg);
				// Tapping a tag opens the search screen with the tag text passed as "bookName".
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(appContext, SearchBookActivity.class);
						intent.putExtra("bookName", ((TextView) v).getText().toString());
						launchActivity(intent ,android.R.anim.fade_in,android.R.anim.fade_out);
					}
				});
				((ViewGroup) headerView.findViewById(R.id.tagLayout)).addView(textView);
			}
		}

		((TextView) headerView.findViewById(R.id.detailsTextView)).setText(bookDetails.getNovel().getSummary());
		// guessList is assigned only after the first slice is shown; the "replaceView" button then
		// reads it.
		showGuessYouLike(bookDetails.getLikeList());
		guessList = bookDetails.getLikeList();

	// Only the first five comments are kept. subList returns a view, so addAll copies it into both
	// lists, which are cleared first so that a refresh replaces the entries rather than appending
	// to them.
	if(bookDetails.getCommentList()!=null && bookDetails.getCommentList().getData1()!=null &&bookDetails.getCommentList().getData1().size()>0){
			List<CommentEntity> comments =bookDetails.getCommentList().getData1();
			int maxCommentSize = 5;
			comments = comments.subList(0, comments.size() > maxCommentSize ? maxCommentSize : comments.size());
			this.comments.clear();
			displayedComments.clear();
			this.comments.addAll(comments);
			displayedComments.addAll(comments);
			commentAdapter.setComments(displayedComments);
		} else {
			moreButton.setText("还没有评论.快来抢沙发");
		}

		((TextView) headerView.findViewById(R.id.newChapter)).setText(bookDetails.getMaxEntity().getTitle());

		// The count shown in brackets is the total carried by the first comment, not the size of
		// the returned list.
		if (bookDetails.getCommentList() != null && bookDetails.getCommentList().getData1() != null
				&& bookDetails.getCommentList().getData1().size() > 0) {
			((TextView) headerView.findViewById(R.id.commentCount))
					.setText("(" + bookDetails.getCommentList().getData1().get(0).getTotal() + ")");
		}
	}

	/**
	 * Downloads the cover on a new thread, blurs it, frees the original bitmap and posts the
	 * blurred copy to the UI thread as the header background. If the download returns null, the
	 * background is left unchanged.
	 */
	private void loadBlurredCover() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap cover = BitmapLoadUtils.loadBitmap(book.getImgurl());

				Bitmap blurred = null;
				if (cover != null) {
					blurred = BitmapBlurUtils.blurScaled(cover, 5, 5);
					cover.recycle();
				}

				final Bitmap result = blurred;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							coverBackground.setBackgroundDrawable(new BitmapDrawable(getResources(), result));
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Shows a three-item window starting at guessOffset, or the last three items when fewer than
	 * three remain, and then advances the offset. With 8 items the slices are [0,3), [3,6) and
	 * [5,8), after which the offset returns to 0. With 2 items the slice is [0,2) and the offset
	 * stays 0.
	 */
	private void showGuessYouLike(List<GuessYouLike> guessYouLikes) {
		guessAdapter.updateItems(guessYouLikes.size() > guessOffset + 2
				? guessYouLikes.subList(guessOffset + 0, guessOffset + 3)
				: guessYouLikes.subList(Math.max(0, guessYouLikes.size() - 3), guessYouLikes.size()));
		if (guessOffset < (guessYouLikes.size() - 3)) {
			guessOffset += 3;
		} else {
			guessOffset = 0;
		}
	}

	@Override
	public void initListener() {
		// List positions include the header view, so position 1 is comment 0. Only comments with a
		// non-zero userid open a reply dialog, and the reply carries that comment's id.
		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - 1;// 减去列表头
				if (index >= 0 && commentAdapter.getItem(index) != null
						&& ((CommentEntity) commentAdapter.getItem(index)).getUserid() != 0) {
					CommentEntity comment = (CommentEntity) commentAdapter.getItem(index);
					showCommentDialogWithHint(comment.getId(),
							"回复" + (comment.getName() != null ? comment.getName() : "") + ":");
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Before a book has loaded, every click except backHome is dropped, because the cases
		// below read book.
		if (book == null && view.getId() != R.id.backHome) {
			return;
		}

		switch (view.getId()) {
			case R.id.backHome:
				// When opened from a push, the main screen is launched before this one finishes,
				// so going back has somewhere to land.
				if (fromPush) {
					Intent intent = new Intent(LitePalApplication.getContext(), MainActivity.class);
					launchActivity(intent ,android.R.anim.fade_in,android.R.anim.fade_out);
					finish();
				} else {
					finish();
				}
				break;
			case R.id.linearLayout:// 全部目录
				Intent intent = new Intent(appContext, AllChapterActivity.class);
				intent.putExtra("bookId", book.getId());
				intent.putExtra("bookName", book.getTitle());
				launchActivity(intent ,android.R.anim.fade_in,android.R.anim.fade_out);
				break;
			case R.id.tv_download:
				Intent intent1 = new Intent(appContext, DownloadListActivity.class);
				intent1.putExtra("bookId", bookId+"");
				intent1.putExtra("tag", true);
				launchActivity(intent1 ,android.R.anim.fade_in,android.R.anim.fade_out);
				break;
			case R.id.beginReading:
				Intent intent2 = new Intent(appContext, ReadNovelActivity.class);
				intent2.putExtra("bookName", book.getTitle());
				intent2.putExtra("bookId", book.getId());
				intent2.putExtra("chapterId", chapterId);
				launchActivity(intent2 ,android.R.anim.fade_in,android.R.anim.fade_out);
				// The book is cached as a one-element JSON array under bookInfo, keyed by bookId,
				// when reading starts; the addShelf case does the same.
				CacheManager.getInstance().saveChapterFile(CachePaths.bookInfo,bookId+"",JsonUtils.toJsonString(new Book[]{book}));
				break;
			case R.id.addShelf:
				// The shelf button is disabled before the request, and the request's callbacks
				// turn it back on.
				view.setEnabled(false);
				addToBookshelf();
				CacheManager.getInstance().saveChapterFile(CachePaths.bookInfo,bookId+"",JsonUtils.toJsonString(new Book[]{book}));
				break;
			case R.id.tv_comment: // 评论区域
				showCommentDialog(0);
				break;
			case R.id.tv_More: // 更多评论按钮
				Intent i = new Intent(appContext, CommentActivity.class);
				i.putExtra("title",bookTitle);
				i.putExtra("bookId", book.getId()+"");
				launchActivity(i ,android.R.anim.fade_in,android.R.anim.fade_out);
				break;
			case R.id.replaceView: // 换一批
				showGuessYouLike(guessList);
				break;
			case R.id.rewardAuthors: // 赏作者区域
				RewardDialog.create(this).setNovelId(bookId).show();
				break;
			case R.id.tv_share: // 分享区域
				// The share dialog is built once and reused. Its cover and title are set only at
				// creation, so they show whichever book was loaded the first time it opened.
				if (shareDialog == null) {
					shareDialog = new Dialog(this, R.style.transceiver_dialog);
					shareDialog.setContentView(R.layout.view_sharebook_layout);
					shareCover = (ImageView) shareDialog.findViewById(R.id.share_bookCover);
					shareBookName = (TextView) shareDialog.findViewById(R.id.share_book_name);
					ivShareQQ = (ImageView) shareDialog.findViewById(R.id.iv_shareQQ);
					ivShareZone = (ImageView) shareDialog.findViewById(R.id.iv_shareZone);
					ivShareWx = (ImageView) shareDialog.findViewById(R.id.iv_shareWx);
					ivShareWxCircle = (ImageView) shareDialog.findViewById(R.id.iv_shareWxCircle);
					ImageDisplayUtils.display(book.getImgurl(), shareCover);
					shareBookName.setText("《" + book.getTitle() + "》");

					ivShareQQ.setOnClickListener(this);
					ivShareZone.setOnClickListener(this);
					ivShareWx.setOnClickListener(this);
					ivShareWxCircle.setOnClickListener(this);
				}

				shareDialog.show();
				break;
			case R.id.detailsTextView: // 简介
				// The summary's tag holds its expanded state, treating null as collapsed.
				// Collapsed sets max lines to 100 and flips the tag to true; expanded sets 3 lines
				// and flips it back.
				if (detailsView.getTag() == null) {
					detailsView.setTag(false);
				}
				detailsView.setMaxLines((boolean) detailsView.getTag() ? 3 : 100);
				detailsView.setTag((!((boolean) detailsView.getTag())));
				break;
			case R.id.showCommentDialog:
				showCommentDialog(0);
				break;
			case R.id.commentUpload:
				// The comment dialog routes its upload click here. Its upload tag holds the
				// comment id being replied to, with 0 meaning a new top-level comment.
				postComment(commentDialog.getCommentText(), (int) commentDialog.getUploadTag());
				break;
			case R.id.iv_shareQQ:
				shareToQQ();
				break;
			case R.id.iv_shareZone:
				shareToQzone();
				break;
			case R.id.iv_shareWx:
				shareToWeChat(true);
				break;
			case R.id.iv_shareWxCircle:
				shareToWeChat(false);
				break;
		}
	}
	private void shareToQQ() {
		// QQ share with req_type 1, using the cover URL as both the remote and the local image and
		// a link to the book's web page.
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", book.getTitle());
		params.putString("summary", book.getSummary());
		params.putString("targetUrl",
				 "http://www.novelapp.example/BookDetail/?novelId=" + bookId);
		params.putString("imageUrl", book.getImgurl());
		params.putString("appName", "读书乐园");
		params.putString("imageLocalUrl",book.getImgurl());
		BaseApplication.tencent.shareToQQ(this, params,this);
	}

	private void shareToQzone() {
		final Bundle params = new Bundle();
		// Qzone share uses req_type 6 and expects the image URLs as a string list rather than a
		// single string.
		params.putInt("req_type", 6);
		params.putString("title", book.getTitle());
		params.putString("summary", book.getSummary());
		params.putString("targetUrl",
				"http://www.novelapp.example/BookDetail/?novelId=" + bookId);
		final ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(book.getImgurl());
		params.putStringArrayList("imageUrl", imageUrls);
		params.putString("appName", "读书乐园");
		params.putString("imageLocalUrl",book.getImgurl());
		BaseApplication.tencent.shareToQzone(this, params, this);
	}
	/**
	 * 通过一个flag控制发送朋友圈或是发送给朋友
	 */
	private void shareToWeChat(boolean flag) {
		// flag true sends to a WeChat chat (WXSceneSession) and false to the timeline; both share
		// the book's web page URL, title and summary.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.novelapp.example/BookDetail/?novelId=" + bookId;

		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = book.getTitle();
		msg.description = book.getSummary();
		sendWeChatMessage(msg, flag);
	}

	/**
	 * Downloads and scales the cover off the main thread, then builds and sends the request on the
	 * UI thread. If the cover can't be loaded, the message is sent without a thumbnail.
	 */
	private void sendWeChatMessage(final WXMediaMessage message, final boolean isSession) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				Bitmap result = BitmapLoadUtils.loadBitmap(book.getImgurl());
				if (result != null) {
					// The thumbnail is scaled to a fixed 120x150 before being attached to the
					// message.
					result = Bitmap.createScaledBitmap(result, 120, 150, true);
				}

				final Bitmap cover = result;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cover != null) {
							message.setThumbImage(cover);
						}
						final SendMessageToWX.Req req = new SendMessageToWX.Req();
						// The current time in milliseconds is used as the transaction id of the
						// request.
						req.transaction = String.valueOf(System.currentTimeMillis());
						req.message = message;
						req.scene = isSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

						// Uses the application's shared API object when one exists, and otherwise
						// creates and registers a new one for this send.
						IWXAPI api = BaseApplication.wxApi;
						if (api == null) {
							api = WXAPIFactory.createWXAPI(BookDetailsActivity.this, "YOUR_WECHAT_APP_ID", false);
							api.registerApp("YOUR_WECHAT_APP_ID");
						}
						api.sendReq(req);
					}
				});
			}
		}).start();
	}
	/**
	 * A commentId of 0 means a new comment on the book rather than a reply.
	 */
	private void showCommentDialog(int commentId) {
		showCommentDialogWithHint(commentId, "来撩作者吧！");
	}

	/**
	 * The dialog is created once and reused; its tag, text and hint are reset on every show so a
	 * reply does not carry over into the next comment.
	 */
	private void showCommentDialogWithHint(int commentId, String commentHint) {
		if (commentDialog == null) {
			commentDialog = new CommentDialog(this);
			commentDialog.setUploadClickListener(this);
		}

		commentDialog.setUploadTag(commentId);
		commentDialog.setCommentText("");
		commentDialog.setCommentHint(commentHint);
		commentDialog.show();
		KeyboardUtils.showKeyboard(commentDialog.getCommentEdit(), this);
	}

	/**
	 * commId is sent only for replies, so a top-level comment omits the field.
	 */
	private void postComment(final String content, int commentId) {
		Map<String, String> requestHashMap = new HashMap<String, String>();
		requestHashMap.put("novelId", book.getId() + "");
		requestHashMap.put("userId", BaseApplication.user.getUserId() + "");
		requestHashMap.put("commContent", content);
		if (commentId != 0) {
			requestHashMap.put("commId", commentId + "");
		}

		requestHashMap.put("ByKey",
				Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""));

		NovelApi.postMessage(this, "http://readapi.novelapp.example/android/app/AddComment", requestHashMap,
				new RequestCallback() {
			@Override
			public void onStart() {
				// The dialog is dismissed as soon as the request starts, and again in each outcome
				// callback.
				commentDialog.dismiss();
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					if (jsonObject.getString("code").equals("1")) {
						showToast("评论失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				commentDialog.dismiss();
			}

			@Override
			public void onFailure(String error) {
				showToast("评论成功！");
				// This callback builds a local comment from the current user's name, avatar and id
				// and appends it to the adapter, with no reload from the server.
				CommentEntity comment = new CommentEntity();
				comment.setName(BaseApplication.user.getUsername());
				comment.setContent(content);
				// The timestamp is stored in the "/Date(ms)/" form, for example
				// "/Date(1500000000000)/".
				comment.setCommaddtime("/Date(" + System.currentTimeMillis() + ")/");
				comment.setImgurl(BaseApplication.user.getImgurl());
				comment.setUserid(BaseApplication.user.getUserId());

				List<CommentEntity> newComment = new ArrayList<>();
				newComment.add(comment);
				commentAdapter.addComments(newComment);
				commentDialog.dismiss();
			}
		});
	}

	/**
	 * Sends the book and user ids with the same salted ByKey used for comments.
	 */
	private void addToBookshelf() {
		Map<String, String> requestHashMap = new HashMap<String, String>();
		requestHashMap.put("novelId", book.getId() + "");
		requestHashMap.put("userId", BaseApplication.user.getUserId() + "");
		requestHashMap.put("ByKey",
				Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""));

		NovelApi.postMessage(this, "http://readapi.novelapp.example/android/app/AddUserBook", requestHashMap,
				new RequestCallback() {
			@Override
			public void onStart() {
				findViewById(R.id.addShelf).setEnabled(true);
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					if (jsonObject.getString("code").equals("1")) {
						// A code of "1" while no user is logged in switches the login screen to
						// login mode and opens it.
						if (BaseApplication.user.getUserId() == 0) {
							RegisterAndLoginActivity.loginMode = RegisterAndLoginActivity.LoginMode.login;
							startActivity(new Intent(appContext, RegisterAndLoginActivity.class));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				findViewById(R.id.addShelf).setEnabled(true);
			}

			@Override
			public void onFailure(String error) {
				// This callback shows a toast and sets the shelf button label directly, without
				// reloading the details.
				showToast("书架加入成功！");
			((TextView) findViewById(R.id.addShelf)).setText("已加入书架");
			}
		});
	}

	/**
	 * 初始化下拉刷新控件
	 */
	private void initRefreshLayout() {
		// The refresh layout's texts and colors are configured here, before the first load
		// triggers any refresh.
		refreshLayout = (BGARefreshLayout) findViewWithClick(R.id.rl_modulename_refresh, false);
		// 为下拉刷新设置代理
		refreshLayout.setDelegate(this);

		BGARefreshViewHolder refreshViewHolder = new NormalRefreshViewHolder(this, true);
		refreshLayout.setRefreshViewHolder(refreshViewHolder);
		refreshViewHolder.setLoadingMoreText("正在加载更多...");
		refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.white);
		refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.white);
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// Pull-to-refresh starts again from page 0 and reloads the whole page.
		pageIndex = 0;
		loadBookDetails();
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Load-more only advances pageIndex and rewinds the guess slice; it sends no request and
		// returns false.
		pageIndex++;
		guessOffset=0;
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only bookId is read from the new intent; fromPush and guessOffset keep their earlier
		// values.
		bookId = intent.getIntExtra("bookId", 0);
		loadBookDetails();
	}

	/**
	 * The QQ share callbacks are all left empty, so share results have no effect on this screen.
	 */
	@Override
	public void onComplete(Object o) {
		
	}

	@Override
	public void onError(UiError uiError) {
		
	}

	@Override
	public void onCancel() {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the backHome button, returning to the main screen first
		// when opened from a push.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromPush) {
				Intent intent = new Intent(LitePalApplication.getContext(), MainActivity.class);
				launchActivity(intent ,android.R.anim.fade_in,android.R.anim.fade_out);
				finish();
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);	
	}
}
