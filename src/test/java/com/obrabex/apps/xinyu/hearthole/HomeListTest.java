/*
 * Exercises the home list against the test server: the first page of ten rows, paging at the
 * bottom until an empty page, clicks offset by the header, pull-to-refresh from the top, a failed
 * bottom load that is retried only when the end comes back into view, and the error page shown
 * only when there are no rows. open builds a fresh activity and finds the pull-to-refresh view and
 * its inner ListView. rows counts data rows only, and footer reads the footer that is currently
 * visible.
 */
package com.obrabex.apps.xinyu.hearthole;

import static com.obrabex.apps.xinyu.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.xinyu.R;
import com.obrabex.apps.xinyu.TestSupport;
import com.obrabex.apps.xinyu.common.view.scroll.ScrollListView;
import com.obrabex.apps.xinyu.hearthole.detail.HeartHoleDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeListTest {
    private HeartHoleActivity home;
    private ScrollListView scroll;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetApp();
    }

    private void open() {
        home = Robolectric.buildActivity(HeartHoleActivity.class).setup().get();
        scroll = home.findViewById(R.id.heart_hole_list_content);
        list = scroll.getRefreshableView();
    }

    private int rows() {
        // The list wraps the data adapter to add headers and footers. Unwrapping it counts data
        // rows alone.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private String footer() {
        return ((TextView) scroll.getVisibleFooterLayout().getView().findViewById(R.id.scroll_foot_text)).getText().toString();
    }

    private void scrollToLastRow() {
        // getCount includes header and footer views, so this selects the very end, which is what
        // starts a bottom load.
        list.setSelection(list.getCount() - 1);
    }

    @Test
    public void firstPageThenBottomPagesToTheEnd() throws Exception {
        open();
        waitUntil(() -> rows() == 10);
        // The first data row sits at the header count, not at 0.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("第一次约会穿什么", ((TextView) row.findViewById(R.id.main_entity_hearthole_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.main_entity_hearthole_label).getVisibility());

        // The list stays at its end as pages arrive, so each page asks for the next one until an
        // empty page ends the paging.
        scrollToLastRow();
        waitUntil(() -> home.getString(R.string.scroll_foot_loading_complete).equals(footer()));
        // Once the footer shows loading-complete, the last-item listener is removed, so no further
        // bottom loads can start. The pages total 26 rows.
        assertNull(scroll.getOnLastItemVisibleListener());
        assertEquals(26, rows());
    }

    @Test
    public void clickPositionSkipsTheHeader() throws Exception {
        open();
        waitUntil(() -> rows() == 10);
        int header = list.getHeaderViewsCount();
        // Position 0 is the header, so clicking it opens nothing.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(home).getNextStartedActivity());

        MainHeartHoleEntity second = (MainHeartHoleEntity) list.getAdapter().getItem(header + 1);
        // header + 1 is the second data row. The intent carries that entity's tid and category.
        list.performItemClick(null, header + 1, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(HeartHoleDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(second.getTid(), intent.getStringExtra(HeartHoleDetailActivity.INTENT_KEY_ID));
        assertEquals(second.getCateGoryBg(), intent.getIntExtra(HeartHoleDetailActivity.INTENT_KEY_CATEGORY, -1));
    }

    @Test
    public void pullDownPastTheHeadReloadsFromTheFirstPage() throws Exception {
        open();
        waitUntil(() -> rows() == 10);
        scrollToLastRow();
        waitUntil(() -> rows() == 26);
        list.setSelection(0);
        waitUntil(() -> true);
        TextView state = scroll.findViewById(R.id.TV_loadMoreState);

        // A press at y = 50 and moves to 80 and then 400 drag 350 px past the top. This flips the
        // label to release; lifting the finger starts refreshing.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 80, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
        assertEquals(home.getString(R.string.scroll_top_release_label), state.getText().toString());
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 400, 0));
        assertEquals(home.getString(R.string.scroll_top_refreshing_label), state.getText().toString());

        // A refresh reloads from the first page, so the 26 rows drop back to 10.
        waitUntil(() -> rows() == 10);
        waitUntil(() -> home.getString(R.string.scroll_top_pull_label).equals(state.getText().toString()));
        TextView time = scroll.findViewById(R.id.TV_loadMoreTime);
        assertTrue(time.getText().toString().startsWith(home.getString(R.string.scroll_top_pull_time)));
    }

    @Test
    public void failedBottomPageLoadsWhenTheEndComesIntoViewAgain() throws Exception {
        open();
        waitUntil(() -> rows() == 10);
        TestSupport.stopServer();
        try {
            // The toast count is cleared first so that it counts only this failed load.
            ShadowToast.reset();
            scrollToLastRow();
            waitUntil(() -> home.getString(R.string.scroll_foot_loading_failed).equals(footer()));
            // While the end stays in view nothing asks again, so a stopped server is not polled.
            for (int i = 0; i < 10; i++) {
                waitUntil(() -> true);
            }
            // A single failure toast, even after repeated waits with the end still in view.
            assertEquals(1, ShadowToast.shownToastCount());

            TestSupport.restartServer();
            // Scrolling away and back to the end is what makes the failed page load again.
            list.setSelection(0);
            waitUntil(() -> true);
            scrollToLastRow();
            waitUntil(() -> rows() == 26);
        } finally {
            // Restarting in finally keeps the server up for later tests even when an assertion
            // fails.
            TestSupport.restartServer();
        }
    }

    @Test
    public void networkErrorShowsTheErrorPageOnlyWithoutRows() throws Exception {
        TestSupport.stopServer();
        try {
            open();
            View tips = home.findViewById(R.id.heart_hole_detail_layout_data_tips);
            TextView retry = tips.findViewById(R.id.include_page_data_tips_btn_action);
            // With no rows, a failed first load hides the list and shows the tips page with a
            // retry button.
            waitUntil(() -> tips.getVisibility() == View.VISIBLE && retry.getVisibility() == View.VISIBLE);
            assertEquals("点击刷新", retry.getText().toString());
            assertEquals(View.GONE, scroll.getVisibility());
            assertEquals(home.getString(R.string.network_exception), ShadowToast.getTextOfLatestToast());

            TestSupport.restartServer();
            retry.performClick();
            // Retry after restart loads the first page, shows the list again and hides the tips.
            waitUntil(() -> rows() == 10 && scroll.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, tips.getVisibility());

            // Rows loaded before come back at once in a new screen, and a failure leaves them.
            TestSupport.stopServer();
            ShadowToast.reset();
            open();
            assertEquals(10, rows());
            // The toast marks the failed refresh. Only after it appears is the row count checked
            // again.
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(10, rows());
            assertEquals(View.VISIBLE, scroll.getVisibility());
            assertEquals(View.GONE, home.findViewById(R.id.heart_hole_detail_layout_data_tips).getVisibility());
        } finally {
            TestSupport.restartServer();
        }
    }
}
