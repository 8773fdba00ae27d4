/*
 * Exercises the shade-background screen and the share-background screen. They behave alike but
 * store their pick under different preference keys, so each test loops over both. key() maps a
 * screen to its key. start() creates a screen and runs the main looper for 300 ms so delayed work
 * posted at start has run. pickAndCrop drives the more menu's gallery choice up to the crop
 * request. writePicture creates a small PNG so the picked and cropped files hold a decodable
 * image.
 */
package com.jaltelor.limitphonetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.jaltelor.limitphonetime.Application.GlobalApplication;
import com.jaltelor.limitphonetime.activity.ChangeShadeActivity;
import com.jaltelor.limitphonetime.activity.CurrentShadeActivity;
import com.jaltelor.limitphonetime.activity.CurrentShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShadePictureActivitiesTest {

    /**
     * The chooser is opened with the screen's stored index. A click at adapter position 4 stores
     * "4" under that screen's key only, while the other screen's key stays "1".
     */
    @Test
    public void theProvidedChoiceOpensTheChooserWhichStoresThePickForItsScreen() {
        SharedPreferences sp = GlobalApplication.getInstance().getSp();
        for (Class<? extends Activity> screen : new Class[]{CurrentShadeActivity.class, CurrentShareActivity.class}) {
            String key = key(screen);
            String otherKey = screen == CurrentShadeActivity.class ? "SEL_SHARE_BG" : "SEL_SHADE_BG";
            // commit() writes synchronously, so both values are in place before the screen reads
            // them.
            sp.edit().putString(key, "3").putString(otherKey, "1").commit();
            Activity activity = start(screen);
            activity.findViewById(R.id.more_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.default_provided).performClick();
            // The more menu's provided choice starts ChangeShadeActivity for a result, passing
            // index 3 as SEL_INDEX.
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(ChangeShadeActivity.class.getName(), chooser.getComponent().getClassName());
            assertEquals(3, chooser.getIntExtra(ChangeShadeActivity.SEL_INDEX, -1));

            // The chooser is built from the exact intent the screen sent, so it sees the same
            // SEL_INDEX.
            ChangeShadeActivity change = Robolectric.buildActivity(ChangeShadeActivity.class, chooser).setup().get();
            RecyclerView recycler = change.findViewById(R.id.recy_view);
            // The chooser lists 14 provided pictures.
            assertEquals(14, recycler.getAdapter().getItemCount());
            recycler.findViewHolderForAdapterPosition(4).itemView.performClick();
            // The pick is already stored when back finishes the chooser, before any result reaches
            // the screen.
            change.findViewById(R.id.back_btn).performClick();
            assertTrue(change.isFinishing());
            assertEquals("4", sp.getString(key, ""));
            assertEquals("1", sp.getString(otherKey, ""));
            // Delivering the result makes the screen reload its picture. Index 4 maps to
            // R.drawable.shade_bg_06.
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
            ImageView shown = activity.findViewById(screen == CurrentShadeActivity.class ? R.id.sel_shade_img : R.id.sel_share_img);
            assertEquals(R.drawable.shade_bg_06, shadowOf(shown.getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * After the crop result, the screen copies the cropped file into its cache directory and
     * stores that path under its key. It also deletes the external crop file and shows the image
     * as a bitmap.
     */
    @Test
    public void aCroppedGalleryPictureBecomesTheShadeAndTheSharePicture() throws Exception {
        for (Class<? extends Activity> screen : new Class[]{CurrentShadeActivity.class, CurrentShareActivity.class}) {
            Activity activity = start(screen);
            Intent crop = pickAndCrop(activity);
            File cropTarget = cropTarget(crop);
            // The crop target uses the picked file's name, "picked.jpg", but sits in external
            // storage rather than the files directory.
            assertEquals(new File(Environment.getExternalStorageDirectory(), "picked.jpg"), cropTarget);
            // The screen creates the target file before it asks for the crop.
            assertTrue(cropTarget.exists());
            // Writes the image a crop would produce, so the result handler finds a real picture.
            writePicture(cropTarget);
            shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

            String key = key(screen);
            File cached = new File(activity.getCacheDir(), "picked.jpg");
            assertEquals(cached.getPath(), GlobalApplication.getInstance().getSp().getString(key, ""));
            assertTrue(cached.length() > 0);
            // Once copied to the cache, the external crop file is removed.
            assertFalse(cropTarget.exists());
            ImageView shown = activity.findViewById(screen == CurrentShadeActivity.class ? R.id.sel_shade_img : R.id.sel_share_img);
            assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        }
    }

    /**
     * A cancelled crop leaves the stored index "3" unchanged. A crop whose result arrives after
     * the screen is recreated is still stored under the key.
     */
    @Test
    public void aCancelledCropKeepsThePictureAndACropOutlivesARecreatedScreen() throws Exception {
        SharedPreferences sp = GlobalApplication.getInstance().getSp();
        for (Class<? extends Activity> screen : new Class[]{CurrentShadeActivity.class, CurrentShareActivity.class}) {
            String key = key(screen);
            sp.edit().putString(key, "3").commit();
            // A controller is kept so the same screen can be recreated mid-flow.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            Intent crop = pickAndCrop(controller.get());
            shadowOf(controller.get()).receiveResult(crop, Activity.RESULT_CANCELED, null);
            assertEquals("3", sp.getString(key, ""));

            crop = pickAndCrop(controller.get());
            // recreate() replaces the activity instance; controller.get() returns the new one from
            // here on.
            controller.recreate();
            writePicture(cropTarget(crop));
            // The result goes to the new instance, which must still know where the crop was
            // written.
            shadowOf(controller.get()).receiveResult(crop, Activity.RESULT_OK, null);
            assertEquals(new File(controller.get().getCacheDir(), "picked.jpg").getPath(), sp.getString(key, ""));
        }
    }

    /**
     * The long press opens a confirm dialog. Its positive button saves provided picture 2 to
     * external storage under a name that carries the index.
     */
    @Test
    public void aLongPressSavesTheProvidedPicture() {
        GlobalApplication.getInstance().getSp().edit().putString("SEL_SHADE_BG", "2").commit();
        CurrentShadeActivity activity = start(CurrentShadeActivity.class);
        activity.findViewById(R.id.sel_shade_img).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save is posted to the main looper, so the looper is idled before the file is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "shaoshua_2.png").length() > 0);
    }

    private static <T extends Activity> T start(Class<T> screen) {
        T activity = Robolectric.setupActivity(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    private static String key(Class<? extends Activity> screen) {
        return screen == CurrentShadeActivity.class ? "SEL_SHADE_BG" : "SEL_SHARE_BG";
    }

    /** Picks a fresh gallery picture through the more menu and returns the crop request. */
    private static Intent pickAndCrop(Activity activity) throws Exception {
        // The picked file is rewritten on every call, so each pick starts from a fresh image in
        // the files directory.
        File picked = new File(activity.getFilesDir(), "picked.jpg");
        writePicture(picked);
        activity.findViewById(R.id.more_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sel_from_sd).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answers with a file Uri. The screen must answer that by starting a crop for
        // a result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        return crop;
    }

    private static File cropTarget(Intent crop) {
        // The crop's destination is the path of the Uri passed as MediaStore.EXTRA_OUTPUT.
        return new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    private static void writePicture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40×60 ARGB bitmap encoded as PNG; PNG ignores the quality value of 100.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
