/*
 * Opens the detail screen with an article id and category 3 against the test server. It checks the
 * article head and content, paging of replies with smiley spans, the empty-reply hint, the share
 * intent, collecting with its delay and error handling, and deleted or unreachable articles.
 * loaded waits until the reply list is visible, which the screen does only after the article
 * arrives. collectIcon reads the collect button's left drawable resource to tell collected from
 * not collected.
 */
package com.obrabex.apps.xinyu.hearthole.detail;

import static com.obrabex.apps.xinyu.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.xinyu.R;
import com.obrabex.apps.xinyu.TestSupport;
import com.obrabex.apps.xinyu.common.cfg.ServerCfg;
import com.obrabex.apps.xinyu.common.view.scroll.ScrollListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    private HeartHoleDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetApp();
    }

    private void open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeartHoleDetailActivity.class);
        intent.putExtra(HeartHoleDetailActivity.INTENT_KEY_ID, id);
        intent.putExtra(HeartHoleDetailActivity.INTENT_KEY_CATEGORY, 3);
        detail = Robolectric.buildActivity(HeartHoleDetailActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private void loaded() throws Exception {
        waitUntil(() -> detail.findViewById(R.id.heart_hole_detail_listview).getVisibility() == View.VISIBLE);
    }

    private int collectIcon() {
        // Index 0 of the compound drawables is the left one.
        Drawable icon = ((TextView) detail.findViewById(R.id.detail_bottom_txt_collect)).getCompoundDrawables()[0];
        return shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void articleWithContentAndPagesOfReplies() throws Exception {
        open("1001");
        loaded();
        assertEquals("闺蜜之间的小秘密", text(R.id.heart_hole_head_lv_head_txt_title));
        assertEquals("情感", text(R.id.heart_hole_head_lv_head_txt_type));
        assertEquals("闺蜜心语", text(R.id.heart_hole_head_lv_head_txt_from));
        ListView content = detail.findViewById(R.id.heart_hole_detail_head_view_listview);
        // The article's content list holds four entries.
        assertEquals(4, content.getCount());

        ScrollListView replies = detail.findViewById(R.id.heart_hole_detail_listview);
        ListView list = replies.getRefreshableView();
        // Each scroll to the end loads one page of replies: the counter reads 10, then 17, and a
        // third scroll shows the end-of-replies footer.
        list.setSelection(list.getCount() - 1);
        waitUntil(() -> "评论(10)".equals(text(R.id.heart_hole_detail_head_view_replynum)));
        list.setSelection(list.getCount() - 1);
        waitUntil(() -> "评论(17)".equals(text(R.id.heart_hole_detail_head_view_replynum)));
        TextView foot = replies.getVisibleFooterLayout().getView().findViewById(R.id.scroll_foot_text);
        list.setSelection(list.getCount() - 1);
        waitUntil(() -> detail.getString(R.string.scrollbottom_detail).equals(foot.getText().toString()));

        ListAdapter adapter = list.getAdapter();
        int header = list.getHeaderViewsCount();
        View named = adapter.getView(header, null, list);
        assertEquals("网友1", ((TextView) named.findViewById(R.id.heart_hole_reply_name)).getText().toString());
        // The second reply is anonymous, and its text carries one ImageSpan covering exactly the
        // smiley token.
        View anonymous = adapter.getView(header + 1, null, list);
        assertEquals("匿名", ((TextView) anonymous.findViewById(R.id.heart_hole_reply_name)).getText().toString());
        CharSequence reply = ((TextView) anonymous.findViewById(R.id.heart_hole_reply_content)).getText();
        ImageSpan[] smiles = ((Spanned) reply).getSpans(0, reply.length(), ImageSpan.class);
        assertEquals(1, smiles.length);
        assertEquals("[大笑]", reply.subSequence(((Spanned) reply).getSpanStart(smiles[0]), ((Spanned) reply).getSpanEnd(smiles[0])).toString());
    }

    @Test
    public void articleWithoutRepliesShowsTheEmptyHint() throws Exception {
        open("1002");
        loaded();
        ListView list = ((ScrollListView) detail.findViewById(R.id.heart_hole_detail_listview)).getRefreshableView();
        list.setSelection(list.getCount() - 1);
        // With no replies, reaching the end shows the empty hint and the count stays at 0. The
        // source prefix and the type are hidden for this article.
        waitUntil(() -> detail.findViewById(R.id.heart_hole_detail_head_view_txt_null).getVisibility() == View.VISIBLE);
        assertEquals("评论(0)", text(R.id.heart_hole_detail_head_view_replynum));
        assertEquals(View.GONE, detail.findViewById(R.id.heart_hole_head_lv_head_txt_from_t).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.heart_hole_head_lv_head_txt_type).getVisibility());
    }

    @Test
    public void shareOpensTheChooserAndBackCloses() throws Exception {
        open("1003");
        loaded();
        detail.findViewById(R.id.detail_bottom_layout_share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("闺蜜心语分享", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title followed by the server's article URL with the id.
        assertEquals(text(R.id.heart_hole_head_lv_head_txt_title) + ServerCfg.GMQ_SERVER + "/hearthole_article_detail.html?id=1003", share.getStringExtra(Intent.EXTRA_TEXT));

        detail.findViewById(R.id.head_title_btn_back2).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void collectWaitsThreeSecondsAndRestoresOnError() throws Exception {
        open("1004");
        loaded();
        detail.findViewById(R.id.detail_bottom_layout_collect).performClick();
        // Logged out, collect opens a dialog and leaves the icon unselected.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.item_icon_collect_big_normal, collectIcon());
        ShadowDialog.getLatestDialog().dismiss();

        TestSupport.registerAndLogin(detail, "secret1");
        View collect = detail.findViewById(R.id.detail_bottom_layout_collect);
        collect.performClick();
        // Logged in, the icon flips at once, but after 2900 ms no toast has appeared yet. Success
        // is reported only after the delay.
        assertEquals(R.drawable.item_icon_collect_big_selected, collectIcon());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(ShadowToast.getLatestToast());
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        // Two taps inside the delay end where they started: nothing is sent.
        ShadowToast.reset();
        collect.performClick();
        collect.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // A real wait followed by idle gives any request that was sent time to come back and post
        // its toast before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        // The two taps cancel out, so the icon stays as it was after the first collect.
        assertEquals(R.drawable.item_icon_collect_big_selected, collectIcon());

        // Reopened, the screen shows the saved state; collected elsewhere meanwhile, a tap fails with 12.
        open("1004");
        loaded();
        assertEquals(R.drawable.item_icon_collect_big_selected, collectIcon());
        // The first screen is kept as a context for a separate logic call that collects 1005
        // behind the second screen's back.
        HeartHoleDetailActivity first = detail;
        open("1005");
        loaded();
        new HeartHoleDetailLogic(first).collect("1005", null);
        // This real pause gives that call time to reach the server before the tap.
        Thread.sleep(500);
        detail.findViewById(R.id.detail_bottom_layout_collect).performClick();
        waitUntil(() -> "已经收藏过了".equals(ShadowToast.getTextOfLatestToast()));
        // Failure restores the icon to unselected, undoing the optimistic flip.
        assertEquals(R.drawable.item_icon_collect_big_normal, collectIcon());
    }

    @Test
    public void deletedArticleClosesAndNetworkErrorOffersRetry() throws Exception {
        open("9999");
        // An id the server does not have makes the screen close with a deleted-content toast.
        waitUntil(() -> detail.isFinishing());
        assertEquals("该内容已被删除~", ShadowToast.getTextOfLatestToast());

        TestSupport.registerAndLogin(detail, "secret1");
        TestSupport.stopServer();
        try {
            open("1001");
            View tips = detail.findViewById(R.id.heart_hole_detail_layout_data_tips);
            TextView retry = tips.findViewById(R.id.include_page_data_tips_btn_action);
            waitUntil(() -> retry.getVisibility() == View.VISIBLE);
            assertEquals("点击刷新", retry.getText().toString());
            // With no article loaded, share and collect have nothing to act on.
            detail.findViewById(R.id.detail_bottom_layout_share).performClick();
            detail.findViewById(R.id.detail_bottom_layout_collect).performClick();
            // Neither tap starts an activity or closes the screen.
            assertNull(shadowOf(detail).getNextStartedActivity());
            assertFalse(detail.isFinishing());
            TestSupport.restartServer();
            retry.performClick();
            // Retry after restart loads the article that failed before.
            loaded();
            assertEquals("闺蜜之间的小秘密", text(R.id.heart_hole_head_lv_head_txt_title));
        } finally {
            TestSupport.restartServer();
        }
    }
}
