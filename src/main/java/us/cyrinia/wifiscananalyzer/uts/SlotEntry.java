/*
 * Caches one numbered slot's entry across launches: JSON text, two image ids and a timestamp go
 * into private shared preferences under keys suffixed with the slot number, and the images are
 * stored as PNG files named after their ids in a private directory. saveEntry and touchTimestamp
 * write this store, and the constructor reads it back through loadFromPrefs, checking the JSON
 * fields, the image files and the timestamp in turn. A loaded entry can then decode its bitmaps,
 * build a request URL whose extra parameters depend on isValid, and travel between components as a
 * Parcelable.
 */
package us.cyrinia.wifiscananalyzer.uts;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

import org.json.JSONObject;

class SlotEntry implements Parcelable {
    private static final String TAG = "SBMAL0fH";
    private static final String IMAGE_DIR = "vQoewhb1tb";

    private int slot;
    private int version;
    private String pkgName;
    private String name;
    private String desc;
    private boolean expired;
    private int largeImageId;
    private int smallImageId;

    private static final String KEY_JSON = "anwCMBk4f2ngaS";
    private static final String KEY_LARGE_ID = "xwdfERYoA8oOaA";
    private static final String KEY_SMALL_ID = "tSPaBDBy7v5DqS";
    private static final String KEY_TIMESTAMP = "sIflFBf6Rqxr0B";

    /**
     * Defaults are set before loading so that an entry whose stored data fails any check still has
     * non-null strings, version -1 and zero image ids, which isValid rejects.
     */
    SlotEntry(int slot, Context context) {
        this.slot = slot;
        desc = "";
        name = "";
        pkgName = "";
        version = -1;
        largeImageId = 0;
        smallImageId = 0;
        loadFromPrefs(context);
    }

    public int getSlot() {
        return slot;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * Keys are kept apart per slot by appending the slot number, so slot 3 reads and writes the
     * key with "3" appended.
     */
    private String slotKey(String key) {
        return appendSlot(key, slot);
    }

    private static String appendSlot(String key, int slot) {
        return key + Integer.toString(slot);
    }

    /**
     * Every part must be present: version 0, ids 5 and 7 and a non-empty package pass, while the
     * default version -1 or a zeroed image id fails.
     */
    public boolean isValid() {
        return version >= 0 && largeImageId > 0 && smallImageId > 0 && !pkgName.equals("");
    }

    /**
     * The checks run in order and stop at the first failure: JSON fields, then image ids and their
     * files, then the timestamp's age. When the JSON fails, the image ids are never read and stay
     * 0.
     */
    private void loadFromPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jSklOZ3HJ6ws4f", Context.MODE_PRIVATE);

        String adsJson = prefs.getString(slotKey(KEY_JSON), "");
        JSONObject json = AdManager.parseJson(adsJson);
        if (json == null || !parseJson(json)) {
            expired = true;
            return;
        }

        largeImageId = prefs.getInt(slotKey(KEY_LARGE_ID), 0);
        smallImageId = prefs.getInt(slotKey(KEY_SMALL_ID), 0);

        if (!checkImageFiles(context)) {
            expired = true;
            return;
        }

        expired = AdManager.isExpired(prefs.getLong(slotKey(KEY_TIMESTAMP), 0));
    }

    /**
     * The "v", "p", "n" and "d" fields are all required; if any is missing or mistyped, the ones
     * before it stay assigned, but false makes the caller mark the entry expired.
     */
    private boolean parseJson(JSONObject json) {
        try {
            version = json.getInt("v");
            pkgName = json.getString("p");
            name = json.getString("n");
            desc = json.getString("d");
        } catch (Exception e) {
            FlurryAgent.onError(TAG, "sb", e);
            return false;
        }
        return true;
    }

    /**
     * Each id whose file is missing is set to 0, so a later isValid is false even though the
     * stored id remains in preferences.
     */
    private boolean checkImageFiles(Context context) {
        if (!imageFileExists(context, true)) {
            largeImageId = 0;
        }
        if (!imageFileExists(context, false)) {
            smallImageId = 0;
        }
        return largeImageId > 0 && smallImageId > 0;
    }

    private boolean imageFileExists(Context context, boolean largeImage) {
        File imageFile = getImageFile(context, largeImage);
        return imageFile != null && imageFile.exists();
    }

    /**
     * Returns null when the file cannot be located, opened or decoded; a failed decode gives a
     * null bitmap, whose setDensity call throws and is caught here.
     */
    Bitmap loadBitmap(Context context, boolean largeImage) {
        File imageFile = getImageFile(context, largeImage);
        if (imageFile == null)
            return null;

        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imageFile);
            bitmap = BitmapFactory.decodeStream(fis);
            // Marks the bitmap with the default density, so Android scales it by the screen
            // density when it is drawn.
            bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        } catch (Exception ex) {
            FlurryAgent.onError(TAG, "n7", ex);
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception ex) {
                FlurryAgent.onError(TAG, "n7(cl)", ex);
            }
        }

        return bitmap;
    }

    /**
     * Both the reader and saveBitmap build the path from the same directory and toFileName, so an
     * id of 5 maps to "5.png" in that directory.
     */
    private File getImageFile(Context context, boolean largeImage) {
        try {
            ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
            File dir = cw.getDir(IMAGE_DIR, Context.MODE_PRIVATE);
            // A missing directory yields null, which imageFileExists treats as no file.
            if (dir == null || !dir.exists())
                return null;

            String path = dir.getAbsolutePath();
            int id = largeImage ? largeImageId : smallImageId;
            return new File(path, toFileName(id));
        } catch (Exception ex) {
            FlurryAgent.onError(TAG, "gH", ex);
            return null;
        }
    }

    /**
     * The first format fills in the base URL, app id and slot. Only a valid entry passes that URL
     * to a second format that adds its version and both image ids.
     */
    String buildUrl(String baseUrl, int appId) {
        String url = String.format(AdManager.decrypt("/yopaq2ddxiV+T61iDWXyWv/RMQJSw484EnlTLePLDw="), baseUrl, appId,
                slot);
        if (isValid())
            url = String.format(AdManager.decrypt("wHcHxOvSno4fAXuZC2Qr0PJHeBF0gd2o5DMoOjjnFRc="),
                    url, version, largeImageId, smallImageId);
        return url;
    }

    /**
     * Records the current time for a slot without touching its content; loadFromPrefs later passes
     * this value to AdManager.isExpired.
     */
    static void touchTimestamp(Context context, int slot) {
        SharedPreferences prefs = context.getSharedPreferences("jSklOZ3HJ6ws4f", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(appendSlot(KEY_TIMESTAMP, slot), new Date().getTime());
        editor.commit();
    }

    /**
     * A null JSON or image leaves that slot's stored value unchanged, and an image id is recorded
     * only after its PNG is written successfully, so stored ids always refer to files that were
     * written. The timestamp is refreshed on every call.
     */
    static void saveEntry(Context context, int slot, JSONObject json, int largeAdId, Bitmap largeImage,
                          int smallAdId, Bitmap smallImage) {
        SharedPreferences prefs = context.getSharedPreferences("jSklOZ3HJ6ws4f", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (json != null)
            editor.putString(appendSlot(KEY_JSON, slot), json.toString());
        if (largeImage != null) {
            if (saveBitmap(context, largeImage, largeAdId))
                editor.putInt(appendSlot(KEY_LARGE_ID, slot), largeAdId);
        }
        if (smallImage != null) {
            if (saveBitmap(context, smallImage, smallAdId))
                editor.putInt(appendSlot(KEY_SMALL_ID, slot), smallAdId);
        }
        editor.putLong(appendSlot(KEY_TIMESTAMP, slot), new Date().getTime());
        // commit writes synchronously, so a SlotEntry built right after this call sees the new
        // values.
        editor.commit();
    }

    private static boolean saveBitmap(Context context, Bitmap bitmap, int id) {
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File dir = cw.getDir(IMAGE_DIR, Context.MODE_PRIVATE);
        boolean ret = false;
        File imageFile = new File(dir, toFileName(id));
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality argument of 100 has no effect. ret stays false if
            // opening the file or compressing throws.
            ret = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            FlurryAgent.onError(TAG, "zY-" + Integer.toString(id), e);
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception ex) {
                FlurryAgent.onError(TAG, "zY(cl)-" + Integer.toString(id), ex);
            }
        }
        return ret;
    }

    private static String toFileName(int id) {
        return Integer.toString(id) + ".png";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. version and expired are not
     * carried, so they take Java defaults of 0 and false.
     */
    private SlotEntry(Parcel in) {
        slot = in.readInt();
        pkgName = in.readString();
        name = in.readString();
        desc = in.readString();
        largeImageId = in.readInt();
        smallImageId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(slot);
        dest.writeString(pkgName);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeInt(largeImageId);
        dest.writeInt(smallImageId);
    }

    public static final Parcelable.Creator<SlotEntry> CREATOR = new Parcelable.Creator<SlotEntry>() {
        @Override
        public SlotEntry createFromParcel(Parcel in) {
            return new SlotEntry(in);
        }

        @Override
        public SlotEntry[] newArray(int size) {
            return new SlotEntry[size];
        }
    };
}
