/*
 * Shows a book's chapter list so the user can pick chapters, see the price and start a download.
 * initView shows a loading dialog, binds views and reads the user identity, then requests the
 * list; the callback stores it in chapters and attaches ChapterAdapter. Row clicks, select-all,
 * and the free and VIP shortcuts from the select dialog all change the same state: each chapter's
 * isSelect flag, the parallel selectedIds and selectedChapters lists, and totalPrice/unitPrice.
 * The buy dialog shows those totals, and confirming hands the selection to DownloadService.
 */
package cn.torteza.pchome.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.adapter.base.BaseListAdapter;
import cn.torteza.pchome.callback.ListCallback;
import cn.torteza.pchome.entity.DownloadEntity;
import cn.torteza.pchome.entity.DownloadNovelEntity;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.service.DownloadService;
import cn.torteza.pchome.utils.DeviceUtils;
import cn.torteza.pchome.utils.DimensionUtils;
import cn.torteza.pchome.utils.LogUtils;
import cn.torteza.pchome.utils.Md5Utils;
import cn.torteza.pchome.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.LitePalApplication;

public class DownloadListActivity extends BaseActivity {

	/**
	 * Null until the list request succeeds; every selection method returns early or is skipped
	 * while it is null.
	 */
	private List<DownloadNovelEntity.ListBean> chapters;
	/**
	 * Kept parallel to selectedChapters (same length, same order); the row click handler indexes
	 * one by the other's size.
	 */
	private  List<Integer> selectedIds = new ArrayList<>();
	private  List<DownloadNovelEntity.ListBean> selectedChapters = new ArrayList<>();
	private ListView chapterListView;
	private Dialog selectDialog;
	private Dialog buyDialog;
	private ChapterAdapter chapterAdapter;
	private ImageView backButton;
	private TextView selectButton;
	private TextView downloadButton;
	private CheckBox selectAllCheckBox;
	private LoadingDialog loadingDialog;
	private String bookId;
	/**
	 * Read from the "tag" intent extra; when true, confirmPurchase opens ReadNovelActivity after
	 * starting the download.
	 */
	private boolean openReaderAfterDownload;

	private String userIdText;
	private String encryptedKey;
	private String visitorIdText;
	private String imei;
	/**
	 * Coins due for the current selection, recomputed by every selection path as unit price times
	 * the number of chapters still shown with a price.
	 */
	private int totalPrice;
	private int unitPrice;

	@Override
	public void initData() {
		setContentView(R.layout.activity_downloadlist);
	}

	@Override
	public boolean isLightStatusBar() {
		return false;
	}

	@Override
	public void initView() {
		// The loading dialog is shown before bindViews and loadChapterList, which reads the bookId
		// and identity values bindViews sets, so this order must stay.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setBackgroundResId(R.color.white);
		loadingDialog.show();
		bindViews();
		loadChapterList();
	}

	private void bindViews() {
		backButton = (ImageView) findViewById(R.id.backHome);
		selectButton = (TextView) findViewById(R.id.bt_select);
		selectAllCheckBox = (CheckBox) findViewById(R.id.tv_chapter);
		downloadButton = (TextView) findViewById(R.id.tv_download);
		chapterListView = (ListView) findViewById(R.id.rv_Download_List);
		bookId = getIntent().getStringExtra("bookId");
		openReaderAfterDownload = getIntent().getBooleanExtra("tag", false);
		userIdText = BaseApplication.user.getUserId() + "";
		// MD5 of the user id joined with Md5Utils.defaultUser; loadChapterList sends it as "ByKey"
		// next to the user id.
		encryptedKey =  Md5Utils.getString(BaseApplication.user.getUserId() + Md5Utils.defaultUser,"");
		visitorIdText = BaseApplication.user.getVisitorid() + "";
		imei = DeviceUtils.getImei(this);

		backButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
		selectAllCheckBox.setOnClickListener(this);

	}

	@Override
	public void initListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backHome:
				finish();
				break;
			case R.id.bt_select:
				// The dialog is built and positioned only once and reused: top gravity, 90dp from
				// the left edge, and 20dp below the status bar.
				if (selectDialog == null) {
					selectDialog = new Dialog(this, R.style.transceiver_dialog);
					selectDialog.setContentView(R.layout.dialog_book_download_edit);
					selectDialog.findViewById(R.id.tv_Free_Chapter).setOnClickListener(this);
					selectDialog.findViewById(R.id.tv_Buy_Chapter).setOnClickListener(this);
					WindowManager.LayoutParams attributes = selectDialog.getWindow().getAttributes();
					attributes.gravity = Gravity.TOP;
					attributes.x = DimensionUtils.dipToPx(90.0F);
					attributes.y = DeviceUtils.getStatusBarHeight(this) + DimensionUtils.dipToPx(20.0F);
					selectDialog.onWindowAttributesChanged(attributes);
				}
				selectDialog.show();
				break;
			case R.id.tv_chapter:
				if (chapters != null) {
					// Selecting everything twice works as a toggle: when every chapter is already
					// selected, all flags and both lists are cleared.
					if (selectedIds.size() == chapters.size()) { // 已全部选中
						for (int i = 0; i < chapters.size(); i++) {
                            chapters.get(i).isSelect = false;
                        }
						// 清空选中集合
						selectedIds.clear();
						selectedChapters.clear();
						selectAllCheckBox.setText("全选 （已选: " + selectedIds.size() + "章）");
						chapterAdapter.notifyDataSetChanged();
					} else {
						selectAllChapters();
					}
				}
				break;
			case R.id.tv_download:
				showBuyDialog();
				break;
			case R.id.tv_Buy_Chapter:
				selectDialog.dismiss();
				selectVipChapters();
				break;
			case R.id.tv_Free_Chapter:
				selectDialog.dismiss();
				// Scrolls the list to position 1 before the free chapters are marked.
				chapterListView.setSelection(1);
				selectFreeChapters();
				break;
			case R.id.cancelButton:
                buyDialog.dismiss();
                break;
            case R.id.buyRead:
	            confirmPurchase();
                break;


		}
	}

	/**
	 * 确认购买
	 * */
	private void confirmPurchase() {
		// A user id of 0 means no one is logged in, so the login screen opens instead of a
		// purchase.
		if (BaseApplication.user.getUserId() == 0) {
			Toast.makeText(this, "即将读取付费章节，请登录！", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, RegisterAndLoginActivity.class));
		} else {

			// The balance comes from the first chapter's coin field; for example totalPrice 30 and
			// coin 20 leaves 10 > 0, so the recharge page opens and nothing downloads.
			if ((totalPrice - chapters.get(0).coin) > 0) {
				Toast.makeText(this, "阅币不足，请充值！", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, RechargeWapActivity.class));
			} else {
				buyDialog.dismiss();
				// Passes the parallel lists as they are, so the service gets the selection exactly
				// as the screen built it.
				DownloadEntity downloadEntity = new DownloadEntity(bookId, selectedChapters, selectedIds);
				DownloadService.startDownload(downloadEntity);
				if (openReaderAfterDownload) {

					// The reader is opened with the first chapter's novelid and name, not the
					// bookId extra.
					Intent intentRead = new Intent(this, ReadNovelActivity.class);
					intentRead.putExtra("bookId", chapters.get(0).novelid);
					intentRead.putExtra("bookName", chapters.get(0).name);
					startActivity(intentRead);
				}
				finish();
			}
		}
	}

	/**
	 * 展示购买弹出框
	 * */
	private void showBuyDialog() {
	    // With no list loaded there is nothing to price, so the download button is made
	    // unclickable instead of opening the dialog.
	    if (chapters == null) {
			downloadButton.setClickable(false);
			return;
		}
	    if (buyDialog == null) {
			buyDialog = new Dialog(this, R.style.transceiver_dialog);
			buyDialog.setContentView(R.layout.view_download_chapter_layout);
			buyDialog.findViewById(R.id.cancelButton).setOnClickListener(this);
			buyDialog.findViewById(R.id.buyRead).setOnClickListener(this);
		}
		TextView price = (TextView) buyDialog.findViewById(R.id.price);
		TextView allPrice = (TextView) buyDialog.findViewById(R.id.all_price);
		TextView balance = (TextView) buyDialog.findViewById(R.id.balance);
		// The view with id price shows the total due, and the all_price view shows the
		// single-chapter price.
		price.setText("应付：" + totalPrice + "阅币");
		allPrice.setText("单章：" + unitPrice + "阅币");
		balance.setText("余额：" + chapters.get(0).coin + "阅币");
		buyDialog.show();
	}

	/**
	 * 全选
	 * */
	private void selectAllChapters() {
		if (chapters == null){
			return;
		}
		int count = 0;
		if (chapters != null) {
			for (int i = 0; i < chapters.size(); i++) {
				chapters.get(i).isSelect = true;
				//如果List中未选有id则添加
				if(!selectedIds.contains(chapters.get(i).id)){
					selectedIds.add(chapters.get(i).id);
					selectedChapters.add(chapters.get(i));
				}

                // Only chapters with chapterstatus 1 and ispay 1 are charged; the adapter shows
                // these with a coin price rather than "免费" or "已购买".
                if (chapters.get(i).chapterstatus == 1 && chapters.get(i).ispay == 1 ) {
					count ++;
				}
            }
        }
        int price = chapters.get(chapters.size() - 1).price;
        // The last chapter's price is the unit price; for example price 10 with 4 chargeable
        // chapters gives totalPrice 40.
        totalPrice = chapters.get(chapters.size() - 1).price * count;
        unitPrice = price;
		selectAllCheckBox.setText("取消 （已选: " + selectedIds.size() + "章）");
		selectAllCheckBox.setChecked(true);
		chapterAdapter.notifyDataSetChanged();
	}

	/**
	 * 免费全选
	 * */
	private void selectFreeChapters() {
		if (chapters == null)
			return;
		// Clears earlier selections, so the free set replaces them rather than adding to them.
		selectedIds.clear();
		selectedChapters.clear();
		int count = 0;
		if (chapters != null) {
			for (int i = 0; i < chapters.size(); i++) {
				// chapterstatus 0 marks a free chapter; all others are unselected.
				if (chapters.get(i).chapterstatus == 0) {
					chapters.get(i).isSelect = true;
					selectedIds.add(chapters.get(i).id);
					selectedChapters.add(chapters.get(i));
					count++;
				} else {
					chapters.get(i).isSelect = false;
				}
			}
		}
		unitPrice = chapters.get(0).price;
		// The first chapter's price is multiplied by the number of free chapters selected.
		totalPrice = chapters.get(0).price * count;
		selectAllCheckBox.setText("全选 （已选: " + count + "章）");
		selectAllCheckBox.setChecked(false);
		chapterAdapter.notifyDataSetChanged();
	}

	/**
	 * VIP全选
	 * */
	private void selectVipChapters() {
		if (chapters == null)
			return;
		selectedIds.clear();
		selectedChapters.clear();
		int count = 0;
		if (chapters != null) {
			for (int i = 0; i < chapters.size(); i++) {
				// Selects every chapter with chapterstatus 1, including purchased ones, but only
				// those with ispay 1 add to count.
				if (chapters.get(i).chapterstatus == 1) {
					chapters.get(i).isSelect = true;
					selectedIds.add(chapters.get(i).id);
					selectedChapters.add(chapters.get(i));
					if (chapters.get(i).ispay == 1) count++; // 已购买的章节不再计费
				} else {
					chapters.get(i).isSelect = false;
				}
			}
		}
		int price = chapters.get(chapters.size() - 1).price;
		unitPrice = price;
		totalPrice = chapters.get(chapters.size() - 1).price * count;
		selectAllCheckBox.setText("全选 （已选" + selectedIds.size() + "章）");
		selectAllCheckBox.setChecked(false);
		LogUtils.error("DownloadListActivity",count + "Vip章节" +price*count);
		chapterAdapter.notifyDataSetChanged();
	}

    /**
     * 加载章节列表
     * */
    private void loadChapterList() {
        // Clears both selection lists before the request, so a reload starts with nothing
        // selected.
        selectedIds.clear();
        selectedChapters.clear();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("novelId", bookId);
        // 判断用户状态
        if (BaseApplication.user.getUserId() != 0) {
            paramsMap.put("userid", userIdText);
            paramsMap.put("ByKey", encryptedKey);
        } else {
            if (BaseApplication.user.getVisitorid() != 0) {
                paramsMap.put("visitorid", visitorIdText);
            } else {
                paramsMap.put("Imei", imei);
            }
        }
        actionDownloadNovelList(paramsMap);
    }

    /**
	 * 接口请求下载章节列表
	 * */
	private void actionDownloadNovelList(Map<String, String> paramsMap) {
		NovelApi.getListByKey(this, "http://api.reader.example/ios/app/DownloadNovel", paramsMap, "list",
			new ListCallback<DownloadNovelEntity.ListBean>() {
				@Override
				public void onLoaded(List<DownloadNovelEntity.ListBean> list, String message) {
					loadingDialog.dismiss();
					chapters = list;
					// 是否为免费APP，若为免费APP则添加提示Header
					if (list.get(0).freeapp == 1) {
						View view = View.inflate(DownloadListActivity.this, R.layout.view_download_hint_head, null);
						chapterListView.addHeaderView(view);
					}
					if (chapterAdapter == null) {
						// The adapter is created only once and wraps the same list object stored
						// in chapters, so isSelect flags set on chapters show up in the rows.
						chapterAdapter = new ChapterAdapter(LitePalApplication.getContext(), list);
					}
					chapterListView.setAdapter(chapterAdapter);
				}

				@Override
				public void onFailure(JSONObject jsonObject) {
					loadingDialog.dismiss();
				}

				@Override
				public void onStart() {
					loadingDialog.dismiss();
				}
			}, DownloadNovelEntity.ListBean.class);
	}

	private class ChapterAdapter extends BaseListAdapter<DownloadNovelEntity.ListBean> {

		private ImageView statusIcon;
		private TextView titleView;
		private TextView priceView;

		public ChapterAdapter(Context context, List<DownloadNovelEntity.ListBean> list) {
			super(context, list);
		}

		@Override
		public void onClick(View v) {
			// The position comes from the tag getView sets on each row, so a recycled view reports
			// the row it is showing now.
			int position = (Integer) v.getTag();
			if (!list.get(position).isSelect) {
				list.get(position).isSelect = true;
                if (!selectedIds.contains(list.get(position).id)
                        && !selectedChapters.contains(list.get(position))) {
                    selectedIds.add(list.get(position).id);
                    selectedChapters.add(list.get(position));
                }
			} else {
				list.get(position).isSelect = false;
				if (selectedIds.size() > 0) {
					// Wrapping the id in an Integer makes List.remove remove by value; a bare int
					// would remove by index.
					selectedIds.remove(new Integer(list.get(position).id));
					selectedChapters.remove(list.get(position));
				}
			}
			int count = 0;
			// This loop reads selectedChapters by the size of selectedIds, which holds only while
			// the two lists stay parallel.
			for (int i = 0; i < selectedIds.size(); i++) {
				if (selectedChapters.get(i).chapterstatus == 1
						&& selectedChapters.get(i).ispay == 1) {
					count++;
				}
			}
			int price = 0;
			// The unit price is the first nonzero price among the selected chapters, or 0 when
			// only free ones are selected; for example two chargeable chapters at 5 give
			// totalPrice 10.
			for (int i = 0; i < selectedChapters.size(); i++) {
                if (selectedChapters.get(i).price != 0) {
                    price = selectedChapters.get(i).price;
                    break;
                }
            }
            unitPrice = price;
            totalPrice = price * count;

			// The select-all box reads "取消" only when the selection covers every chapter.
			if (selectedIds.size() == chapters.size()) {
				selectAllCheckBox.setChecked(true);
				selectAllCheckBox.setText("取消 （已选" + selectedIds.size() + "章）");
			} else {
				selectAllCheckBox.setChecked(false);
				selectAllCheckBox.setText("全选 （已选" + selectedIds.size() + "章）");
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_download_chapterlist, parent, false);
				convertView.setOnClickListener(this);
			}
			// The position tag is reset on every bind because convertView may be reused for
			// another row.
			convertView.setTag(position);
			titleView = (TextView) convertView.findViewById(R.id.tv_chapter_text);
			priceView = (TextView) convertView.findViewById(R.id.tv_price);
			statusIcon = (ImageView) convertView.findViewById(R.id.iv_download);

			titleView.setText(list.get(position).title);
			// The label is "免费" for chapterstatus 0, "已购买" for ispay 0, and otherwise the price in
			// coins.
			if (list.get(position).chapterstatus == 0) {
				priceView.setText("免费");

			} else {
                if (list.get(position).ispay == 0) {
                    // 已购买
                    priceView.setText("已购买");
                } else {
                    priceView.setText(list.get(position).price + "阅币");
                }
			}
			if (list.get(position).isSelect) {
				statusIcon.setImageResource(R.drawable.chose_download_shape);
			} else {
				statusIcon.setImageResource(R.drawable.chose_download_normal_shape);
			}

			// The download button state is refreshed on each row bind, so it greys out as soon as
			// the selection is empty.
			if(selectedIds.size()==0&&selectedChapters.size()==0){
				downloadButton.setEnabled(false);
				downloadButton.setBackgroundColor( Color.parseColor("#888888"));
			}else {
				downloadButton.setEnabled(true);
				downloadButton.setBackgroundColor(Color.parseColor("#4284F5"));
			}
			return convertView;
		}
	}
}
