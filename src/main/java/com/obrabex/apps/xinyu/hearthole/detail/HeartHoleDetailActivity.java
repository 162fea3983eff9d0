/*
 * Shows one article: a header list holding the title and body blocks, followed by a paged list of
 * replies under it. onCreate reads the article id and category from the intent, builds the views,
 * then fetches the detail through HeartHoleDetailLogic. Share, collect and reply paging all wait
 * until the fetched entity is stored. Reply pages are appended to one list that the reply adapter
 * shares. Collect taps flip the icon at once, and a single delayed CollectAction sends only the
 * final state to the server.
 */
package com.obrabex.apps.xinyu.hearthole.detail;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.matrix.common.BaseActivity;
import com.obrabex.apps.matrix.share.ShareHelper;
import com.obrabex.apps.xinyu.R;
import com.obrabex.apps.xinyu.common.PageDataTipsViewBusiness;
import com.obrabex.apps.xinyu.common.XinyuMtaReporter;
import com.obrabex.apps.xinyu.common.account.AccountSystemFacade;
import com.obrabex.apps.xinyu.common.account.LoginDialog;
import com.obrabex.apps.xinyu.common.cfg.ServerCfg;
import com.obrabex.apps.xinyu.common.view.scroll.ScrollBase;
import com.obrabex.apps.xinyu.common.view.scroll.ScrollListView;
import com.obrabex.apps.xinyu.hearthole.MainHeartHoleEntity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class HeartHoleDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String LOG_TAG = HeartHoleDetailActivity.class
			.getSimpleName();
	public static final String INTENT_KEY_ID = "intent_key_id";
	public static final String INTENT_KEY_CATEGORY = "intent_key_category";

	private String articleId = "";
	/**
	 * -1 means the intent gave no category index, and the category tag then keeps its layout
	 * background.
	 */
	private int categoryBgIndex = -1;
	private HeartHoleContentAdapter contentAdapter;
	private ScrollListView scrollListView;
	private HeartHoleReplyAdapter replyAdapter;
	private HeartHoleDetailEntity entity;
	private HeartHoleDetailLogic logic;
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;

	private TextView articleTypeTxt;
	private TextView articleFromTipTxt;
	private TextView articleFromTxt;
	private TextView articleTitleTxt;
	private TextView articleReadCountTxt;
	private TextView replyCountTxt;
	private TextView replyNullTxt;
	private TextView collectTxt;
	private ListView headListView;

	private CollectAction collectAction;

	/**
	 * The activity owns this list and hands the same instance to replyAdapter; each reply page is
	 * appended to it and never cleared.
	 */
	private List<HeartHoleReplyEntity> replyEntities = new ArrayList<HeartHoleReplyEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart_hole_detail);
		// This order is required: getData uses articleId from the intent and the logic and views
		// that init creates.
		getIntentData();
		init();
		getData();
	}

	private void init() {
		logic = new HeartHoleDetailLogic(HeartHoleDetailActivity.this);
		initView();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			categoryBgIndex = intent.getIntExtra(INTENT_KEY_CATEGORY, -1);
			// getStringExtra returns null when the extra is absent, which replaces the "" default.
			articleId = intent.getStringExtra(INTENT_KEY_ID);
		}
	}

	private void initView() {
		initDataTips();
		initTitleView();
		findViewById(R.id.detail_bottom_layout_share).setOnClickListener(this);
		findViewById(R.id.detail_bottom_layout_collect).setOnClickListener(
				this);
		collectTxt = (TextView) findViewById(R.id.detail_bottom_txt_collect);
		scrollListView = (ScrollListView) findViewById(R.id.heart_hole_detail_listview);
		// 关闭自带的顶部
		if (DeviceInfo.getVersionSDK() >= Build.VERSION_CODES.GINGERBREAD) {
			// setOverScrollMode only exists from API 9, hence the version guard.
			scrollListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		scrollListView.disableHead(false);
		addHeadView();

		scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

			@Override
			public void onTopAction() {
			}

			@Override
			public void onBottomAction() {
				// Reply paging only starts once the detail fetch has stored an entity.
				if (entity != null) {
					getReplyData();
				}
			}

		});
		scrollListView.setNoDataString(getResources().getString(
				R.string.scrollbottom_detail));
		replyAdapter = new HeartHoleReplyAdapter(this, replyEntities);
		// The header was added in addHeadView before this setAdapter call, the order that older
		// ListView versions require.
		scrollListView.getRefreshableView().setAdapter(replyAdapter);
	}

	/**
	 * Nests two lists: headView (body list plus reply count and empty-reply text) is the header of
	 * the reply list, and the title block is the header of the body list.
	 */
	private void addHeadView() {
		// 总的头部view，包括文章内容和评论总数提示布局
		View headView = LayoutInflater.from(this).inflate(
				R.layout.layout_heart_hole_detail_head_view, null);
		headListView = (ListView) headView
				.findViewById(R.id.heart_hole_detail_head_view_listview);
		replyNullTxt = (TextView) headView
				.findViewById(R.id.heart_hole_detail_head_view_txt_null);
		replyNullTxt.setOnClickListener(this);
		replyCountTxt = (TextView) headView
				.findViewById(R.id.heart_hole_detail_head_view_replynum);

		// 内容列表的头部view，包括文章的标题信息
		View headListViewHeadView = LayoutInflater.from(this).inflate(
				R.layout.layout_heart_hole_head_lv_head_view, null);
		articleTitleTxt = (TextView) headListViewHeadView
				.findViewById(R.id.heart_hole_head_lv_head_txt_title);
		articleTitleTxt.getPaint().setFakeBoldText(true);
		articleReadCountTxt = (TextView) headListViewHeadView
				.findViewById(R.id.heart_hole_head_lv_head_txt_readcount);
		articleFromTipTxt = (TextView) headListViewHeadView
				.findViewById(R.id.heart_hole_head_lv_head_txt_from_t);
		articleFromTxt = (TextView) headListViewHeadView
				.findViewById(R.id.heart_hole_head_lv_head_txt_from);
		articleTypeTxt = (TextView) headListViewHeadView
				.findViewById(R.id.heart_hole_head_lv_head_txt_type);
		// This header is added here, before setView later sets the body adapter, to keep the
		// header-before-adapter order.
		headListView.addHeaderView(headListViewHeadView);
		scrollListView.getRefreshableView().addHeaderView(headView);
	}

	private void initTitleView() {
		findViewById(R.id.head_title_btn_back2).setOnClickListener(this);
		((TextView) findViewById(R.id.head_title_txt2)).setText("闺蜜心语");
	}

	private void initDataTips() {
		View v = findViewById(R.id.heart_hole_detail_layout_data_tips);
		// If construction throws, the helper stays null, which is why the show*View methods check
		// it before use.
		try {
			pageDataTipsViewBusiness = new PageDataTipsViewBusiness(v);
			pageDataTipsViewBusiness.setErrorActionTips("点击刷新");
			pageDataTipsViewBusiness.setErrorTips(getString(R.string.network_exception));
			pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {

				@Override
				public void onAction() {
					// A retry repeats the whole detail fetch, not just the replies.
					getData();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getData() {
		showLoadingView();
		logic.getHeartHoleDetail(articleId, new HeartHoleDetailLogic.GetDetailCallback() {

			@Override
			public void onSucc(HeartHoleDetailEntity entity) {
				// The entity is stored before setView because setView reads the field, and share,
				// collect and reply paging are enabled by it being non-null.
				HeartHoleDetailActivity.this.entity = entity;
				showDataView();
				setView();
			}

			@Override
			public void onError(int ret, String msg) {
				// 内容已被删除
				if (ret == 124) {
					// For this code the page closes with a tip instead of offering the retry view.
					Tip.show(HeartHoleDetailActivity.this, "该内容已被删除~");
					finish();
				} else {
					showErrorView();
				}
			}
		});
	}

	private void setView() {
		if (entity != null) {
			articleTitleTxt.setText(entity.getTitle());
			articleReadCountTxt.setText(String.valueOf(entity.getReadCount()));
			String from = entity.getFrom();
			// A null or empty source hides both the label and the value.
			if (from == null || "".equals(from)) {
				articleFromTipTxt.setVisibility(View.GONE);
				articleFromTxt.setVisibility(View.GONE);
			} else {
				articleFromTipTxt.setVisibility(View.VISIBLE);
				articleFromTxt.setText(from);
			}
			// An empty category hides the tag; the background is only set when the intent supplied
			// an index.
			if (!("".equals(entity.getCategory()))) {
				articleTypeTxt.setVisibility(View.VISIBLE);
				if (categoryBgIndex != -1) {
					MainHeartHoleEntity.setTypeBg(articleTypeTxt,
							categoryBgIndex);
				}
				articleTypeTxt.setText(entity.getCategory());
			} else {
				articleTypeTxt.setVisibility(View.GONE);
			}
			setCollectView();
			// A new body adapter is built each time setView runs, such as after a retry.
			contentAdapter = new HeartHoleContentAdapter(this,
					entity.getContentEntities());
			headListView.setAdapter(contentAdapter);
		}
	}

	private void setCollectView() {
		if (entity.getIsCollect()) {
			collectTxt.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.item_icon_collect_big_selected, 0, 0, 0);
		} else {
			collectTxt.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.item_icon_collect_big_normal, 0, 0, 0);
		}
	}

	private void getReplyData() {
		// The list enters its bottom-loading state before the request; the success and failure
		// callbacks below end it.
		scrollListView.onBottomAction();
		String beforeId = "";
		// The first page is asked for with an empty beforeId, and later pages continue from the
		// last loaded reply. Example: with 20 replies loaded, beforeId is the 20th reply's pId.
		if (replyEntities.size() > 0) {
			beforeId = replyEntities.get(replyEntities.size() - 1).pId;
		}
		logic.getHeartHoleDetailReplyList(articleId, beforeId,
				new HeartHoleDetailLogic.GetReplyCallback() {

					@Override
					public void onSucc(List<HeartHoleReplyEntity> replyList) {
						replyEntities.addAll(replyList);
						scrollListView.onBottomActionSuccess(replyList.size());
						refreshReplyListView();
					}

					@Override
					public void onError(int ret, String msg) {
						scrollListView.onBottomActionFailed();
						Tip.show(HeartHoleDetailActivity.this, msg);
					}
				});
	}

	private void refreshReplyListView() {
		// The count is the number of replies loaded so far, not a server total.
		replyCountTxt.setText("评论(" + replyEntities.size() + ")");
		// Because the list only grows, zero means no reply has arrived at all.
		if (replyEntities.size() == 0) {
			replyNullTxt.setVisibility(View.VISIBLE);
			scrollListView.setiInVisibleFootView();
		} else {
			replyNullTxt.setVisibility(View.GONE);
			replyAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_bottom_layout_share:
			share();
			break;
		case R.id.detail_bottom_layout_collect:
			collect();
			break;
		case R.id.head_title_btn_back2:
			finish();
			break;
		default:
			break;
		}
	}

	private void share() {
		// Nothing to share until the article has loaded.
		if (entity == null) {
			return;
		}
		// The shared text is the title immediately followed by this URL, with no separator.
		String url = ServerCfg.GMQ_SERVER + "/hearthole_article_detail.html?id="
				+ articleId;
		ShareHelper.shareText(this, entity.getTitle() + url, "闺蜜心语分享");
		XinyuMtaReporter.report(this, XinyuMtaReporter.XINYU_ARTICLE_SHARE_CLICK);
	}

	/**
	 * When not logged in, only the login dialog appears and nothing is toggled. When logged in,
	 * nothing happens until the article has loaded. After that the icon flips at once and the
	 * server call is delayed by 3 seconds, so quick repeated taps only change the pending target.
	 */
	private void collect() {
		if (!AccountSystemFacade.getInstance(this).isLogin()) {
			new LoginDialog(this).show(new LoginDialog.Callback() {

				@Override
				public void onRegister() {
					AccountSystemFacade.getInstance(HeartHoleDetailActivity.this).jumpRegister(HeartHoleDetailActivity.this);
				}

				@Override
				public void onLogin() {
					AccountSystemFacade.getInstance(HeartHoleDetailActivity.this).jumpLogin(HeartHoleDetailActivity.this);
				}

				@Override
				public void onCancel() {
				}
			});
		} else if (entity != null) {
			// The state flips locally first so the icon answers the tap without waiting for the
			// server.
			entity.setIsCollect(!entity.getIsCollect());
			setCollectView();
			// While an action is pending, a tap only retargets it. Otherwise a new action is
			// scheduled on a Handler made on the main thread, so run also executes there and
			// collectAction is touched by one thread only.
			if (collectAction != null) {
				collectAction.setCollect(entity.getIsCollect());
			} else {
				collectAction = new CollectAction(entity.getIsCollect());
				new Handler().postDelayed(collectAction, COLLECT_DELAY_TIME);
			}
		}
	}

	private static final int COLLECT_DELAY_TIME = 3000;

	private class CollectAction implements Runnable {

		private boolean originCollect = false;
		private boolean isCollect = false;

		public CollectAction(boolean isCollect) {
			this.isCollect = isCollect;
			// originCollect is the state before the first tap of this burst; run compares the
			// final target against it.
			originCollect = !isCollect;
		}

		private void setCollect(boolean isCollect) {
			this.isCollect = isCollect;
		}

		@Override
		public void run() {
			// The field is cleared first, so a tap after this point schedules a fresh action
			// instead of changing one already being sent.
			collectAction = null;
			// An even number of taps leads back to the original state, so no request is sent.
			// Example: not collected, tapped twice: isCollect false equals originCollect false,
			// and only a log line is written.
			if (isCollect == originCollect) {
				SwitchLogger
						.d(LOG_TAG, "collect action with the same origin tag"
								+ " setValue:" + isCollect + ",current:"
								+ entity.getIsCollect());
			} else {
				if (isCollect) {
					SwitchLogger.d(LOG_TAG, "collect action");
					// 收藏
					logic.collect(articleId, new HeartHoleDetailLogic.CollectActionCallback() {

						@Override
						public void onSucc() {
							if (HeartHoleDetailActivity.this != null && !HeartHoleDetailActivity.this.isFinishing()) {
								Tip.show(HeartHoleDetailActivity.this, "收藏成功");
							}
						}

						@Override
						public void onError(int ret, boolean isCollect) {
							// The server-reported state replaces the local guess even if the page
							// is closing; only the icon and tip are skipped then.
							entity.setIsCollect(isCollect);
							if (HeartHoleDetailActivity.this != null && !HeartHoleDetailActivity.this.isFinishing()) {
								setCollectView();
								// ret 12 gets its own tip text, and every other code gets the
								// generic failure tip.
								if (ret == 12) {
									Tip.show(HeartHoleDetailActivity.this,
											"已经收藏过了");
								} else {
									Tip.show(HeartHoleDetailActivity.this, "收藏失败");									
								}
							}
						}
					});
				} else {
					SwitchLogger.d(LOG_TAG, "un collect action");
					// 取消收藏
					logic.unCollect(articleId, new HeartHoleDetailLogic.CollectActionCallback() {

						@Override
						public void onSucc() {
							if (HeartHoleDetailActivity.this != null && !HeartHoleDetailActivity.this.isFinishing()) {
								Tip.show(HeartHoleDetailActivity.this, "取消收藏成功");
							}
						}

						@Override
						public void onError(int ret, boolean isCollect) {
							// As on the collect path, the state reported in the error replaces the
							// local flip before the icon is redrawn.
							entity.setIsCollect(isCollect);
							if (HeartHoleDetailActivity.this != null && !HeartHoleDetailActivity.this.isFinishing()) {
								setCollectView();
								Tip.show(HeartHoleDetailActivity.this, "取消收藏失败");
							}
						}
					});
				}
			}
		}

	}

	private void showLoadingView() {
		// The list and the tips view are shown in turn, never both; loading and error hide the
		// list.
		scrollListView.setVisibility(View.GONE);
		if (null != pageDataTipsViewBusiness) {
			pageDataTipsViewBusiness.showLoading();
		}
	}

	private void showDataView() {
		scrollListView.setVisibility(View.VISIBLE);
		if (null != pageDataTipsViewBusiness) {
			pageDataTipsViewBusiness.hide();
		}
	}

	private void showErrorView() {
		// Besides switching to the retry view, an error also raises a network-exception tip.
		Tip.show(this, R.string.network_exception);
		scrollListView.setVisibility(View.GONE);
		if (null != pageDataTipsViewBusiness) {
			pageDataTipsViewBusiness.showError();
		}
	}
}
