/*
 * Shows a book's comment list under a header holding its cover, name and comment total, and lets
 * the user post a comment or reply to one. initData builds the views and calls requestComments,
 * whose success callback fills the header and passes the page to showComments, which appends only
 * comments not yet shown. Pull-to-refresh resets the offset and both lists before refetching,
 * while load-more advances the offset by pageSize. One CommentDialog is reused for new comments
 * and replies; its upload tag carries the target comment id (0 for the book itself), and onClick
 * hands it to submitComment.
 */
package cn.torteza.pchome.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;
import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.adapter.CommentAdapter;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.callback.ItemCallback;
import cn.torteza.pchome.callback.RequestCallback;
import cn.torteza.pchome.entity.Book;
import cn.torteza.pchome.entity.BookDetails;
import cn.torteza.pchome.entity.CommentEntity;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.utils.DeviceUtils;
import cn.torteza.pchome.utils.ImageDisplayUtils;
import cn.torteza.pchome.utils.KeyboardUtils;
import cn.torteza.pchome.utils.LogUtils;
import cn.torteza.pchome.utils.Md5Utils;
import cn.torteza.pchome.widget.CommentDialog;
import cn.torteza.pchome.widget.LoadingDialog;
import cn.torteza.pchome.widget.NormalRefreshViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表页面
 */
public class CommentActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

	private ImageView backButton, coverView, commentButton;
	private TextView titleView, bookNameView, commentCountView;
	private BGARefreshLayout bgaRefreshLayout;//刷新控件
	private ListView commentListView;//评论ListView
	private Book book;
	private String bookId;
	private String title;

	private CommentAdapter adapter;
	/**
	 * commentList keeps the last page received; adapterItems is the list the adapter was built
	 * with, and it and displayedComments each receive every newly shown comment and are cleared
	 * together on refresh.
	 */
	private List<CommentEntity> commentList, adapterItems;
	private List<CommentEntity> displayedComments;
	private CommentDialog commentDialog;
	private LoadingDialog loadingDialog;

	/**
	 * Sent as the pageIndex parameter but used as an offset: it starts at 0 and grows by pageSize
	 * per load-more, so requests go out at 0, 10, 20 and so on.
	 */
	private int pageIndex;// 页码
	private int pageSize = 10;// 每页数量
	private FrameLayout commentContainer;

	@Override
	public boolean isImmersive() {
		return true;
	}

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_comment);
	}

	@Override
	public void initData() {
		bookId = getIntent().getStringExtra("bookId");
		title = getIntent().getStringExtra("title") ;
		adapterItems = new ArrayList<>();
		// Both lists must exist before initViews builds the adapter on adapterItems and before the
		// first response reaches showComments.
		displayedComments = new ArrayList<>();
		// Views are bound first because the refresh setup and the request callback both write into
		// them.
		initViews();
		initRefreshLayout();
		loadComments();
	}

	@Override
	public void initListener() {
		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表有头部视图，位置需减一
				int pos = position - 1;
				// Tapping the header gives position 0, so pos is -1 and nothing happens.
				if (pos >= 0 && adapter.getItem(pos) != null) {
					// Only comments with a non-zero userid can be replied to; the dialog gets that
					// comment's id as upload tag and a "回复name:" hint, with an empty name when it
					// is null.
					if (((CommentEntity) adapter.getItem(pos)).getUserid() != 0) {
						showCommentDialog(((CommentEntity) adapter.getItem(pos)).getId(), "回复" + (((CommentEntity) adapter.getItem(pos)).getName() != null ? ((CommentEntity) adapter.getItem(pos)).getName() : "") + ":");
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_backHome:
				finish();
				break;
			case R.id.tv_comment:
				openCommentDialog(0);
				break;
			case R.id.commentUpload:
				// This button lives in the dialog, whose click listener is this activity, so
				// commentDialog already exists when this case runs.
				if (TextUtils.isEmpty(commentDialog.getCommentText())) {
					showToast("评论内容不能为空");
				} else {
					// The upload tag is whatever showCommentDialog stored: 0 for a comment on the
					// book, or the id of the comment being replied to.
					submitComment(commentDialog.getCommentText(), (int) commentDialog.getUploadTag());
				}
				break;
		}
	}

	private void initViews() {
		//加载动画
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setBackgroundResId(R.color.white);
		loadingDialog.show();

		// The header is inflated on its own, so the cover, book name and count views are looked up
		// on headView rather than on the activity layout.
		View headView = View.inflate(this, R.layout.head_activity_comment, null);
		commentListView = (ListView) findViewById(R.id.commentListView);
		commentContainer = (FrameLayout) findViewById(R.id.fl_comment);
		// The header is added before setAdapter below, the order ListView requires on older
		// platform versions.
		commentListView.addHeaderView(headView);

		backButton = (ImageView) findViewById(R.id.iv_backHome);
		coverView = (ImageView) headView.findViewById(R.id.iv_cover);
		titleView = (TextView) findViewById(R.id.tv_titleView);
		bookNameView = (TextView) headView.findViewById(R.id.tv_book_name);
		commentCountView = (TextView) headView.findViewById(R.id.tv_commentCount);
		commentButton = (ImageView) findViewById(R.id.tv_comment);
		bgaRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_modulename_refresh);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/fang_zheng_song_san_jian_ti.ttf");
		bookNameView.setTypeface(typeface);
		backButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);

		//添加适配器
		adapter = new CommentAdapter(this, adapterItems);
		commentListView.setAdapter(adapter);
	}

	private void initRefreshLayout() {
		bgaRefreshLayout.setDelegate(this);
		BGARefreshViewHolder refreshViewHolder = new NormalRefreshViewHolder(this, true);
		bgaRefreshLayout.setRefreshViewHolder(refreshViewHolder);
		refreshViewHolder.setLoadingMoreText("正在加载更多...");
		refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.white);
		refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.white);
	}

	private void loadComments() {
		LogUtils.error("BookDetailsActivity", "请求评论数据" + bookId);
		requestComments();
	}

	private void requestComments() {
		Map<String, String> params = new HashMap<>();
		// Exactly one identity is sent: the logged-in user id with its signed ByKey, else the
		// visitor id, else the device IMEI.
		if (BaseApplication.user.getUserId() != 0) {
			params.put("userid", "" + BaseApplication.user.getUserId());
			// ByKey is the salted MD5 of the user id joined to Md5Utils.defaultUser; submitComment
			// and the share reward request build the same key.
			params.put("ByKey", Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""));
		} else if (BaseApplication.user.getVisitorid() != 0) {
			params.put("visitorid", "" + BaseApplication.user.getVisitorid());
		} else {
			params.put("Imei", DeviceUtils.getImei(this));
		}
		params.put("novelId", "" + bookId);
		params.put("isSort", "0");
		params.put("pageIndex", "" + pageIndex);
		params.put("pageSize", "" + pageSize);
		NovelApi.getItem(this, "http://readapi.bookapp.example/android/app/BookDetail", params, new ItemCallback<BookDetails>() {
			@Override
			public void onSuccess(BookDetails entity, JSONObject response) {
				// Stops the indicator for the first load as well as for user refreshes and
				// load-more.
				bgaRefreshLayout.endRefreshing();
				// book is stored before showComments, which falls back to book.getTitle() when no
				// title extra was passed.
				book = entity.getNovel();
				ImageDisplayUtils.display(book.getImgurl(), coverView);
				bookNameView.setText(entity.getNovel().getTitle());
				if (entity.getCommentList() != null && entity.getCommentList().getData1().size() > 0) {// 无评论或已无更多时没有总数
					// The total is read from the first comment of the page.
					String count = "书评 " + entity.getCommentList().getData1().get(0).getTotal() + "·";
					SpannableString spannableCount = new SpannableString(count);
					// For a total of 25 the text is "书评 25·", six characters, so the span runs
					// from 3 to 5 and colours only "25".
					spannableCount.setSpan(new ForegroundColorSpan(Color.parseColor("#5AB0EB")), 3, count.length() - 1,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					commentCountView.setText(spannableCount);
				}
				// A null comment list is passed through, and showComments then adds nothing.
				commentList = entity.getCommentList() != null ? entity.getCommentList().getData1() : null;
				showComments(commentList);
				loadingDialog.dismiss();
			}

			@Override
			public void onFailure(JSONObject response) {
				bgaRefreshLayout.endRefreshing();
				loadingDialog.dismiss();
			}

			@Override
			public void onStart() {
				// The indicator and loading dialog are also cleared when the request starts, not
				// only when it ends.
				bgaRefreshLayout.endRefreshing();
				loadingDialog.dismiss();
			}
		}, BookDetails.class);
	}

	/**
	 * Uses the title extra when given, otherwise the book's own title, then appends the page's
	 * comments.
	 */
	private void showComments(List<CommentEntity> comments) {
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		} else {
			titleView.setText(book.getTitle());
		}
		if (comments != null && comments.size() > 0) {
			for (int i = 0; i < comments.size(); i++) {
				// Membership uses CommentEntity's equals; a comment already held is skipped, so
				// overlapping pages do not repeat rows.
				if (!adapterItems.contains(comments.get(i)) && !displayedComments.contains(comments.get(i))) {
					adapterItems.add(comments.get(i));
					displayedComments.add(comments.get(i));
				}
			}
			adapter.setComments(displayedComments);
		}
	}

	/**
	 * 评论书籍
	 */
	private void openCommentDialog(int index) {
		showCommentDialog(index, "来撩作者吧！");
	}

	private void showCommentDialog(int index, String content) {
		// The dialog is created once and reused for book comments and replies.
		if (commentDialog == null) {
			commentDialog = new CommentDialog(this);
			commentDialog.setUploadClickListener(this);
		}
		commentDialog.setUploadTag(index);
		// Clearing the text keeps a draft typed for one target from being sent to another.
		commentDialog.setCommentText("");
		commentDialog.setCommentHint(content);
		commentDialog.show();
		// The keyboard is requested after show so the edit field is attached to a visible window.
		KeyboardUtils.showKeyboard(commentDialog.getCommentEdit(), this);
	}

	private void submitComment(String content, int commId) {
		Map<String, String> params = new HashMap<>();
		// book is only set by a successful response in requestComments, so posting depends on that
		// response having arrived.
		params.put("novelId", "" + book.getId());
		params.put("userId", "" + BaseApplication.user.getUserId());
		params.put("commContent", content);
		// commId is sent only for a reply; a top-level comment omits it.
		if (commId != 0) {
			params.put("commId", "" + commId);
		}
		params.put("ByKey", Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""));
		NovelApi.postMessage(this, "http://readapi.bookapp.example/android/app/AddComment", params, new RequestCallback() {
			@Override
			public void onFailure(String result) {
				showToast("评论成功！");
				// The new comment is built locally from the current user and appended through
				// addComments, so it shows without refetching the list; its time uses the
				// "/Date(millis)/" form.
				CommentEntity newComment = new CommentEntity();
				newComment.setName(BaseApplication.user.getUsername());
				newComment.setContent(content);
				newComment.setCommaddtime("/Date(" + System.currentTimeMillis() + ")/");
				newComment.setImgurl(BaseApplication.user.getImgurl());
				newComment.setUserid(BaseApplication.user.getUserId());
				List<CommentEntity> newComments = new ArrayList<>();
				newComments.add(newComment);
				adapter.addComments(newComments);
				commentDialog.dismiss();
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					// A code of "1" shows a failure toast; the dialog is dismissed in every case,
					// including a JSON error.
					if (response.getString("code").equals("1")) {
						showToast("评论失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				commentDialog.dismiss();
			}

			@Override
			public void onStart() {
				commentDialog.dismiss();
			}
		});
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// Both lists are cleared because showComments skips anything they already hold, which
		// would otherwise drop the refetched first page.
		pageIndex = 0;
		displayedComments.clear();
		adapterItems.clear();
		requestComments();
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Advances the offset by one page, e.g. 0 to 10 to 20.
		pageIndex += pageSize;
		requestComments();
		return false;
	}
}
