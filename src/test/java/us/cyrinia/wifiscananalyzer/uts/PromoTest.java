/*
 * Checks the uts promo code. AdManager.show must run its callback at once when no promo is
 * launched. SlotEntry must save a JSON description with a large and a small bitmap per slot and
 * read them back. Entries missing fields, missing the small image, or never saved must count as
 * expired and invalid. NeortActivity must show an entry's texts and images and finish with
 * RESULT_OK after both its close button and back. Each test uses its own slot numbers so saved
 * entries never mix.
 */
package us.cyrinia.wifiscananalyzer.uts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import us.cyrinia.wifiscananalyzer.R;
import us.cyrinia.wifiscananalyzer.Radio;

public class PromoTest extends Radio {

    /**
     * The bitmaps differ only in width: 40 for the large image and 20 for the small. A width read
     * back shows which image was returned.
     */
    private static Bitmap image(int width) {
        return Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888);
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private SlotEntry saved(int slot, String json, Bitmap small) throws Exception {
        // Saves the JSON and both images under the slot, passing 70 + slot and 80 + slot as the
        // two int arguments. It then builds a fresh SlotEntry from what was stored.
        SlotEntry.saveEntry(context, slot, new JSONObject(json), 70 + slot, image(40), 80 + slot, small);
        return new SlotEntry(slot, context);
    }

    private static final String PROMO = "{\"v\":2,\"p\":\"com.example.promo\",\"n\":\"Promo\",\"d\":\"A promoted app\"}";

    @Test
    public void showRunsTheCallbackWhenNoPromoIsLaunched() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] called = {false};
        AdManager.init(activity);
        // Nothing is idled, so the callback must run before show returns; no activity may be
        // started.
        AdManager.show(activity, () -> called[0] = true);
        assertTrue(called[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSavedEntryReadsBack() throws Exception {
        SlotEntry entry = saved(3, PROMO, image(20));
        assertTrue(entry.isValid());
        assertFalse(entry.isExpired());
        assertEquals("com.example.promo", entry.getPkgName());
        assertEquals("Promo", entry.getName());
        assertEquals("A promoted app", entry.getDesc());
        // loadBitmap with true gives the 40-wide large image, and with false the 20-wide small
        // one.
        assertEquals(40, entry.loadBitmap(context, true).getWidth());
        assertEquals(20, entry.loadBitmap(context, false).getWidth());
    }

    @Test
    public void aBrokenEntryIsExpiredAndInvalid() throws Exception {
        // Three broken entries: JSON with no name or description, a null small image, and slot 6,
        // which was never saved.
        for (SlotEntry entry : new SlotEntry[] {saved(4, "{\"v\":2,\"p\":\"com.example.promo\"}", image(20)),
                saved(5, PROMO, null), new SlotEntry(6, context)}) {
            assertTrue(entry.isExpired());
            assertFalse(entry.isValid());
        }
    }

    @Test
    public void thePromoScreenShowsTheEntryAndClosesWithOk() throws Exception {
        // The same intent, carrying the saved entry under its extra key, starts the screen twice.
        // The first run is closed by its button and the second by back.
        Intent intent = new Intent(context, NeortActivity.class).putExtra("jlUiCOE8eEE8PQ", saved(7, PROMO, image(20)));
        for (int close = 0; close < 2; close++) {
            NeortActivity activity = Robolectric.buildActivity(NeortActivity.class, intent).setup().get();
            assertEquals("Promo", ((TextView) activity.findViewById(R.id.mwslvbfd)).getText().toString());
            assertEquals("A promoted app", ((TextView) activity.findViewById(R.id.hhqqusya)).getText().toString());
            ImageView large = activity.findViewById(R.id.elzhczhx);
            ImageView small = activity.findViewById(R.id.kxddzqzu);
            assertEquals(40, ((BitmapDrawable) large.getDrawable()).getBitmap().getWidth());
            assertEquals(20, ((BitmapDrawable) small.getDrawable()).getBitmap().getWidth());
            if (close == 0) {
                activity.findViewById(R.id.btn_close).performClick();
            } else {
                activity.onBackPressed();
            }
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        }
    }
}
