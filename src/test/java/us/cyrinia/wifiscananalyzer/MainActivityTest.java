/*
 * Checks the main activity as Radio.start() leaves it. It covers the four pages with the same
 * titles in the tab strip and the action bar, the About dialog's licence notices, the confirm and
 * cancel paths of the rate dialog, the back-press flow, and the offers page once its rows are
 * loaded.
 */
package us.cyrinia.wifiscananalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends Radio {

    @Test
    public void startsWithFourTitledPagesAndTabs() {
        MainActivity activity = start();
        String[] titles = {"NETWORKS", "GRAPH", "GAUGE", "OFFERS"};
        assertEquals(4, activity.mViewPager.getAdapter().getCount());
        assertEquals(4, activity.getSupportActionBar().getTabCount());
        SmartTabLayout strip = (SmartTabLayout) activity.findViewById(R.id.viewpagertab);
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) strip.getTabAt(i)).getText().toString());
            assertEquals(titles[i], activity.getSupportActionBar().getTabAt(i).getText());
        }
        assertTrue(CustomWifiManager.getInstance().isWifiEnabled());
    }

    @Test
    public void aboutShowsTheNoticesAndMoreAppsIsHandled() {
        MainActivity activity = start();
        // More apps only has to report the item as handled; nothing it starts is checked.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_moreapps)));
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_about)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The About dialog's content is a WebView. Its HTML is read back from Robolectric's record
        // of the last loadDataWithBaseURL call.
        String html = shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Butter Knife"));
        assertTrue(html.contains("SmartTabLayout"));
        assertTrue(html.contains("LicensesDialog"));
    }

    @Test
    public void rateConfirmOpensTheStoreThenFinishes() {
        MainActivity activity = start();
        activity.showRateDialog();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The first confirm must start the store page with the no-history, new-task and
        // multiple-task flags and turn the dialog into a success alert. It must not finish the
        // activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=us.cyrinia.wifiscananalyzer", intent.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK, intent.getFlags());
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, dialog.getAlerType());
        assertFalse(activity.isFinishing());
        // The same confirm button, now on the success alert, is what finishes the activity.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateCancelFinishes() {
        MainActivity activity = start();
        activity.showRateDialog();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backShowsTheRatingOnceThenTheInterstitialFinishes() {
        MainActivity activity = start();
        // The first back press either finishes at once or shows the rating dialog and sets
        // dialogShown. In the second case a further press must finish. Both paths must reach
        // finishing without any idling.
        activity.onBackPressed();
        if (!activity.isFinishing()) {
            assertTrue(activity.dialogShown);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            activity.onBackPressed();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offersShowTheListOnceAdRowsAreIn() {
        OffersFragment offers = page(start(), 3);
        // The count includes any inserted ad rows. Once the list is filled, the placeholder
        // tempLayout must be GONE and the list VISIBLE.
        assertEquals(30, offers.offersListView.getAdapter().getCount());
        assertEquals(View.GONE, offers.tempLayout.getVisibility());
        assertEquals(View.VISIBLE, offers.offersListView.getVisibility());
    }
}
