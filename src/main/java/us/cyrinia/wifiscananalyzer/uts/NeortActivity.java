/*
 * Shows a promotion screen for a SlotEntry passed in the launching intent: two images, a name and,
 * in portrait only, a description. The rate button opens the package's market page when some app
 * can handle it, calling AdManager.requestAd for the slot first. Close and back both finish with
 * RESULT_OK.
 */
package us.cyrinia.wifiscananalyzer.uts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import us.cyrinia.wifiscananalyzer.R;

public class NeortActivity extends Activity {
    private SlotEntry promoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_neort);

        Intent intent = getIntent();
        // The activity requires this extra; if it is absent, promoData is null and the following
        // calls fail.
        promoData = intent.getParcelableExtra("jlUiCOE8eEE8PQ");

        // The two images differ only in the boolean passed to loadBitmap. A null bitmap leaves the
        // layout's own image in place.
        setImage(R.id.kxddzqzu, promoData.loadBitmap(this, false));
        setImage(R.id.elzhczhx, promoData.loadBitmap(this, true));

        setLabel(R.id.mwslvbfd, promoData.getName());

        int orientation = getResources().getConfiguration().orientation;
        // In other orientations the description label is left as the layout defines it.
        if (orientation == Configuration.ORIENTATION_PORTRAIT){
            setLabel(R.id.hhqqusya, promoData.getDesc());
        }
    }

    private void setImage(int imgId, Bitmap bitmap) {
        if (bitmap != null) {
            ((ImageView) findViewById(imgId)).setImageBitmap(bitmap);
        }
    }

    private void setLabel(int labelId, String text) {
        ((TextView) findViewById(labelId)).setText(text);
    }

    public void onRateClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + promoData.getPkgName()));

        // The check skips both the ad request and the launch when no installed app handles market
        // URIs, which avoids ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            AdManager.requestAd(promoData.getSlot(), false);
            startActivity(intent);
        }
    }

    public void onCloseClick(View view) {
        closeWithResult();
    }

    @Override
    public void onBackPressed() {
        closeWithResult();
    }

    /**
     * A caller using startActivityForResult gets RESULT_OK whether the user pressed close or back.
     */
    private void closeWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
