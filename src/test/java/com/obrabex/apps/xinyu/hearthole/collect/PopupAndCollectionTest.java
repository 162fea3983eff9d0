/*
 * Tests the home screen's more popup and the collection screen it leads to. setUp builds a fresh
 * home and the account facade for each test. openPopup clicks more and checks that both the popup
 * and the shade are showing. assertLoginDialog dismisses the login dialog so that the next action
 * can show its own. The popup tests walk the logged-out menu (login prompts, share, rating link),
 * then the logged-in one, then logout. The collection tests seed collections through the detail
 * logic, then check paging, order, opening and removal, as well as the empty and logged-out cases.
 */
package com.obrabex.apps.xinyu.hearthole.collect;

import static com.obrabex.apps.xinyu.TestSupport.follow;
import static com.obrabex.apps.xinyu.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrabex.apps.xinyu.R;
import com.obrabex.apps.xinyu.TestSupport;
import com.obrabex.apps.xinyu.common.account.AccountSystemFacade;
import com.obrabex.apps.xinyu.common.account.MineInfoModel;
import com.obrabex.apps.xinyu.common.view.scroll.ScrollListView;
import com.obrabex.apps.xinyu.hearthole.HeartHoleActivity;
import com.obrabex.apps.xinyu.hearthole.detail.HeartHoleDetailActivity;
import com.obrabex.apps.xinyu.hearthole.detail.HeartHoleDetailLogic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PopupAndCollectionTest {
    private HeartHoleActivity home;
    private AccountSystemFacade facade;

    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetApp();
        home = Robolectric.buildActivity(HeartHoleActivity.class).setup().get();
        facade = AccountSystemFacade.getInstance(home);
    }

    private PopupWindow openPopup() {
        home.findViewById(R.id.title_igb_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.heart_hole_shade).getVisibility());
        return popup;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void assertLoginDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only the login layout has this view, so a non-null result tells the login dialog from
        // others.
        assertTrue(dialog.findViewById(R.id.dialog_login_txt_login) != null);
        dialog.dismiss();
    }

    @Test
    public void popupLoggedOutThenLoggedInThenLogout() throws Exception {
        PopupWindow popup = openPopup();
        View menu = popup.getContentView();
        assertEquals("未登录", text(menu, R.id.popup_head_txt));
        // Logged out, the head shows a placeholder name and the exit entry is gone.
        assertEquals(View.GONE, menu.findViewById(R.id.popup_exit_txt).getVisibility());
        // A second click on more closes the popup and sets the shade to INVISIBLE, not GONE.
        home.findViewById(R.id.title_igb_more).performClick();
        assertFalse(popup.isShowing());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.heart_hole_shade).getVisibility());

        // Logged out, the head and collect entries both open the login dialog instead, and the
        // shade is cleared.
        openPopup().getContentView().findViewById(R.id.popup_head_txt).performClick();
        assertLoginDialog();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.heart_hole_shade).getVisibility());
        openPopup().getContentView().findViewById(R.id.popup_collect_txt).performClick();
        assertLoginDialog();

        openPopup().getContentView().findViewById(R.id.popup_share_txt).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals("分享给好友", chooser.getStringExtra(Intent.EXTRA_TITLE));
        openPopup().getContentView().findViewById(R.id.popup_score_txt).performClick();
        // Rating opens the market page for the app's own package.
        assertEquals("market://details?id=com.obrabex.apps.xinyu", shadowOf(home).getNextStartedActivity().getDataString());

        String phone = TestSupport.registerAndLogin(home, "secret1");
        // Waits for the profile icon so that the popup built next shows the loaded name.
        waitUntil(() -> MineInfoModel.getInstance(home).getIcon().length() > 0);
        menu = openPopup().getContentView();
        // The name is a prefix plus the phone from index 7 on; for an 11-digit number that is its
        // last four digits.
        assertEquals("小" + phone.substring(7), text(menu, R.id.popup_head_txt));
        // Logged in, the head is disabled, so it no longer opens login.
        assertFalse(menu.findViewById(R.id.popup_head_txt).isEnabled());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.popup_exit_txt).getVisibility());

        // Credentials are saved before logout so the old account's profile can be looked up again
        // afterwards.
        String auth = facade.getAuth();
        String pauth = facade.getPauth();
        String uid = facade.getUid();
        menu.findViewById(R.id.popup_exit_txt).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出账号吗?", text(confirm.getWindow().getDecorView(), R.id.dialog_common_msg));
        // Confirming logs out and immediately shows the login dialog.
        confirm.findViewById(R.id.dialog_common_ok).performClick();
        assertFalse(facade.isLogin());
        assertLoginDialog();
        // The profile of the account that logged out is gone too.
        MineInfoModel.getInstance(home).init(auth, pauth, uid);
        assertEquals("", MineInfoModel.getInstance(home).getName());
    }

    private HeartHoleMyCollectionActivity openCollection() {
        openPopup().getContentView().findViewById(R.id.popup_collect_txt).performClick();
        // Returns the collection activity started from home by the collect entry.
        return follow(home, HeartHoleMyCollectionActivity.class);
    }

    private int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void collectionListPagesOpensAndRemovesTheRightRow() throws Exception {
        TestSupport.registerAndLogin(home, "secret1");
        HeartHoleDetailLogic logic = new HeartHoleDetailLogic(home);
        // Ids 1001 to 1012 are collected one at a time. Each call is awaited, so they are stored
        // in that order.
        for (int id = 1001; id <= 1012; id++) {
            // A one-element array lets the anonymous callback set a flag that the lambda below can
            // read, because captured locals must be effectively final.
            final boolean[] done = {false};
            logic.collect(String.valueOf(id), new HeartHoleDetailLogic.CollectActionCallback() {
                @Override
                public void onSucc() {
                    done[0] = true;
                }

                @Override
                public void onError(int errCode, boolean isCollect) {
                }
            });
            waitUntil(() -> done[0]);
        }
        HeartHoleMyCollectionActivity collection = openCollection();
        ListView list = ((ScrollListView) collection.findViewById(R.id.mycollection_scroll)).getRefreshableView();
        // The first page holds at least 10 rows. Scrolling to the end brings in the rest, making
        // 12.
        waitUntil(() -> rows(list) >= 10);
        list.setSelection(list.getCount() - 1);
        waitUntil(() -> rows(list) == 12);
        // getItem(0) returns a data row here, so this list has no header views. The newest
        // collection comes first.
        MyCollectionEntity newest = (MyCollectionEntity) list.getAdapter().getItem(0);
        assertEquals("1012", newest.getId());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("阅读: " + newest.getRead(), text(row, R.id.collect_item_txt_2));

        // Newest first gives 1012, 1011, 1010, so position 2 opens 1010.
        list.performItemClick(null, 2, 0);
        assertEquals("1010", shadowOf(collection).getNextStartedActivity().getStringExtra(HeartHoleDetailActivity.INTENT_KEY_ID));

        // A long press on position 1 (1011) opens the menu. Cancelling goes through a confirm
        // dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = menu.findViewById(R.id.dialog_gmq_menu_list);
        assertEquals("取消收藏", items.getAdapter().getItem(0));
        items.performItemClick(null, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("不再收藏此条内容？", text(confirm.getWindow().getDecorView(), R.id.dialog_common_msg));
        confirm.findViewById(R.id.dialog_common_ok).performClick();
        waitUntil(() -> rows(list) == 11);
        assertEquals(collection.getString(R.string.mycollection_tip_deleted_success), ShadowToast.getTextOfLatestToast());
        // 1012 and then 1010 remain, so the row removed was exactly the one pressed.
        assertEquals("1012", ((MyCollectionEntity) list.getAdapter().getItem(0)).getId());
        assertEquals("1010", ((MyCollectionEntity) list.getAdapter().getItem(1)).getId());

        collection.findViewById(R.id.collect_title_btn_back).performClick();
        assertTrue(collection.isFinishing());
    }

    @Test
    public void emptyCollectionShowsItsViewAndLoggedOutCloses() throws Exception {
        // Opened while logged out, the collection screen finishes at once.
        HeartHoleMyCollectionActivity loggedOut = Robolectric.buildActivity(HeartHoleMyCollectionActivity.class).setup().get();
        assertTrue(loggedOut.isFinishing());

        TestSupport.registerAndLogin(home, "secret1");
        HeartHoleMyCollectionActivity collection = openCollection();
        View tips = collection.findViewById(R.id.mycollection_layout_data_tips);
        // An empty collection shows the tips with the empty text and hides the list.
        waitUntil(() -> "暂无收藏内容".equals(text(tips, R.id.include_page_data_tips_txt_tips)) && tips.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, collection.findViewById(R.id.mycollection_scroll).getVisibility());
    }
}
