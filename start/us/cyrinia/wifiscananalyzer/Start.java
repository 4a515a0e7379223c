/*
 * Runs the app for 11 s of main-looper time, then walks each page's view tree depth first. It
 * prints a heading per page title and every visible, non-empty TextView beneath it, indented.
 * Unlike the Radio tests, it sets no scan results or connection, so the output shows whatever
 * Robolectric's managers report by default.
 */
package us.cyrinia.wifiscananalyzer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as Android would (the application from the manifest, then the
 * launcher activity made and resumed), lets it scan for a while and prints what each page
 * shows. Run it with the command in the README; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        for (int i = 0; i < activity.mSectionsPagerAdapter.getCount(); i++) {
            System.out.println("== " + activity.mSectionsPagerAdapter.getPageTitle(i));
            // Assumes the fragment manager lists the pages in the same order as the pager
            // adapter's titles.
            Fragment page = activity.getSupportFragmentManager().getFragments().get(i);
            print(page.getView());
        }
    }

    private static void print(View view) {
        // A hidden view ends its whole subtree, so views inside a GONE layout never print even
        // when they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
