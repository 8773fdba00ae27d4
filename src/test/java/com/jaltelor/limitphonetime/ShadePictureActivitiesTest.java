package com.jaltelor.limitphonetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShadePictureActivitiesTest {

    @Test
    public void theProvidedChoiceOpensTheChooserAtTheStoredIndex() {
        GlobalApplication.getInstance().getSp().edit().putString("SEL_SHADE_BG", "3").commit();
        CurrentShadeActivity activity = start(CurrentShadeActivity.class);
        activity.findViewById(R.id.more_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.default_provided).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChangeShadeActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(3, chooser.getIntExtra(ChangeShadeActivity.SEL_INDEX, -1));
    }

    @Test
    public void aCroppedGalleryPictureBecomesTheShadeAndTheSharePicture() throws Exception {
        for (Class<? extends Activity> screen : new Class[]{CurrentShadeActivity.class, CurrentShareActivity.class}) {
            Activity activity = start(screen);
            File picked = new File(activity.getFilesDir(), "picked.jpg");
            writePicture(picked);
            activity.findViewById(R.id.more_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.sel_from_sd).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

            Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            File cropTarget = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            assertEquals(new File(Environment.getExternalStorageDirectory(), "picked.jpg"), cropTarget);
            assertTrue(cropTarget.exists());
            writePicture(cropTarget);
            shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

            String key = screen == CurrentShadeActivity.class ? "SEL_SHADE_BG" : "SEL_SHARE_BG";
            File cached = new File(activity.getCacheDir(), "picked.jpg");
            assertEquals(cached.getPath(), GlobalApplication.getInstance().getSp().getString(key, ""));
            assertTrue(cached.length() > 0);
            assertFalse(cropTarget.exists());
            ImageView shown = activity.findViewById(screen == CurrentShadeActivity.class ? R.id.sel_shade_img : R.id.sel_share_img);
            assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        }
    }

    @Test
    public void aLongPressSavesTheProvidedPicture() {
        GlobalApplication.getInstance().getSp().edit().putString("SEL_SHADE_BG", "2").commit();
        CurrentShadeActivity activity = start(CurrentShadeActivity.class);
        activity.findViewById(R.id.sel_shade_img).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "shaoshua_2.png").length() > 0);
    }

    @Test
    public void theChooserStoresTheTappedPictureOnBack() {
        ChangeShadeActivity activity = Robolectric.buildActivity(ChangeShadeActivity.class,
                new Intent().putExtra(ChangeShadeActivity.SEL_INDEX, 1)).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recy_view);
        assertEquals(14, recycler.getAdapter().getItemCount());
        recycler.findViewHolderForAdapterPosition(4).itemView.performClick();
        activity.findViewById(R.id.back_btn).performClick();
        assertEquals("4", GlobalApplication.getInstance().getSp().getString("SEL_SHADE_BG", ""));
        assertTrue(activity.isFinishing());
    }

    private static <T extends Activity> T start(Class<T> screen) {
        T activity = Robolectric.setupActivity(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    private static void writePicture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
