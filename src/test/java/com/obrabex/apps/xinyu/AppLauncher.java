package com.obrabex.apps.xinyu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.obrabex.apps.xinyu.common.view.scroll.ScrollListView;
import com.obrabex.apps.xinyu.hearthole.HeartHoleActivity;
import com.obrabex.apps.xinyu.hearthole.MainHeartHoleEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app: it creates the splash, lets its timer fire, follows the
 * screen it starts, prints the home list's rows and saves target/screens/home.png. Run by the
 * README's run command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        TestSupport.ensureServer();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Thread.sleep(2000);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        System.out.println("splash started " + next.getComponent().getShortClassName());

        final HeartHoleActivity home = Robolectric.buildActivity(HeartHoleActivity.class, next).setup().get();
        final ListView list = ((ScrollListView) home.findViewById(R.id.heart_hole_list_content)).getRefreshableView();
        TestSupport.waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof MainHeartHoleEntity) {
                System.out.println("row " + i + ": " + ((MainHeartHoleEntity) row).getTitle());
            }
        }
        Thread.sleep(500);
        TestSupport.waitUntil(() -> true);
        TestSupport.screenshot(home, "home");
        System.out.println("screenshot: target/screens/home.png");
    }
}
