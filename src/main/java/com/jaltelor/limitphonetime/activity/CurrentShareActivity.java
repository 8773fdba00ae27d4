/*
 * Lets the user choose the background image used for sharing, and shows the current choice. The
 * choice is kept in the shared preference SEL_SHARE_BG, either as a decimal index into
 * DefaultImgArray or as an absolute file path; the display methods re-read it from there each
 * time. A gallery pick takes two activity results. First the picked image goes to a crop activity
 * that writes into newCachePicPath, then the cropped file is copied into the app cache and its
 * path is stored. A long press on a provided image offers to export that drawable as a PNG to
 * external storage.
 */
package com.jaltelor.limitphonetime.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelor.limitphonetime.Application.GlobalApplication;
import com.jaltelor.limitphonetime.R;
import com.jaltelor.limitphonetime.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CurrentShareActivity extends Activity {
    /**
     * The three request codes let onActivityResult tell the gallery pick, the crop and the
     * provided-image chooser apart, so they must stay distinct.
     */
    private static final int RC_CHOOSE_PHOTO = 11;
    private static final int RC_ZOOM_PHOTO = 33;
    private static final int RC_CHANGE_PROVIDED_PHOTO = 22;

    // modify when more image
    public static int[] DefaultImgArray = new int[]{
            R.drawable.shade_bg_empty,
            R.drawable.shade_background_postgraduate,
            R.drawable.shade_bg_exam ,
            R.drawable.shade_bg_sleep_early,
            R.drawable.shade_bg_06,
            R.drawable.shade_bg_07,
            R.drawable.shade_bg_08,
            R.drawable.shade_bg_09,
            R.drawable.shade_bg_10,
            R.drawable.shade_bg_11,
            R.drawable.shade_bg_12,
            R.drawable.shade_bg_13,
            R.drawable.shade_bg_14,
            R.drawable.shade_bg_15
    };

    private TextView mTitleTv;
    private ImageView mBackBtn;
    private ImageView mShareImg;
    private ImageView mMoreBtn;
    /**
     * -1 means not provided shade image is selected, otherwise is the selected index
     */
    private int mProvidedSelIndex = -1;
    /**
     * Crop output target under the external storage root; it stays empty until a gallery image has
     * been picked.
     */
    private String newCachePicPath = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.current_share_layout);
        // Restores the crop target, so the RC_ZOOM_PHOTO branch can still find the cropped output
        // after a recreation during cropping.
        if (savedInstanceState != null) {
            newCachePicPath = savedInstanceState.getString("newCachePicPath", "");
        }
        findView();
        setListener();
    }

    private void setListener() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrentShareActivity.this.finish();
            }
        });
        mMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options dialog covers the whole display and has a transparent window
                // background; taps that miss both option views reach the root view's listener and
                // close it.
                final Dialog dialog = new Dialog(CurrentShareActivity.this, R.style.Dialog);
                dialog.show();
                View contentView = LayoutInflater.from(CurrentShareActivity.this).inflate(R.layout.get_shade_bg_dialog, null);
                dialog.setContentView(contentView);
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = display.getWidth();
                lp.height = display.getHeight();
                dialog.getWindow().setAttributes(lp);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                contentView.findViewById(R.id.sel_from_sd).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picks from the external images collection; the chosen item's content URI
                        // comes back as RC_CHOOSE_PHOTO.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, RC_CHOOSE_PHOTO);
                        dialog.dismiss();
                    }
                });
                contentView.findViewById(R.id.default_provided).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the provided-image chooser, which stores the choice under
                        // SEL_SHARE_BG; on return the choice is read back from there.
                        Intent intent = new Intent(CurrentShareActivity.this, ChangeShadeActivity.class);
                        intent.putExtra(ChangeShadeActivity.SEL_INDEX, mProvidedSelIndex);
                        intent.putExtra(ChangeShadeActivity.SEL_KEY, "SEL_SHARE_BG");
                        startActivityForResult(intent, RC_CHANGE_PROVIDED_PHOTO);
                        dialog.dismiss();
                    }
                });
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The crop app may outlive this activity, so its target path must survive recreation.
        outState.putString("newCachePicPath", newCachePicPath);
    }

    /**
     * Does something only when the preference holds a file path. It redraws that file turned 90
     * degrees about its centre, shows it, and overwrites the file with the turned bitmap. An empty
     * value, or any value that parses as an integer, leaves the view and the file untouched.
     */
    private void rotateImg() {
        String selShareBg = GlobalApplication.getInstance().getSp().getString("SEL_SHARE_BG", "");
        if (TextUtils.isEmpty(selShareBg)) {
            return;
        }
        FileInputStream fis = null;
        try {
            int selIndex = Integer.parseInt(selShareBg);
            if (selIndex < 0 || selIndex >= DefaultImgArray.length) {
                return;
            }
        } catch (NumberFormatException e) {
            try {
                // Opening a stream only tests that the path can be read; the stream is closed at
                // once and decodeFile reopens the file.
                fis = new FileInputStream(selShareBg);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }

            if (fis != null) {
                try { fis.close(); } catch (IOException e1) { e1.printStackTrace(); }
                Bitmap bitmap = decodeFile(new File(selShareBg), mShareImg.getWidth(), mShareImg.getHeight());
                Matrix matrix = new Matrix();
                // A unit scale leaves the size as it is, so only the rotation changes the bitmap;
                // passing filter=true smooths the turned pixels.
                matrix.postScale(1, 1);
                matrix.postRotate(90, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                if (rotatedBitmap != null) {
                    mShareImg.setImageBitmap(rotatedBitmap);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    try {
                        saveFile(rotatedBitmap, selShareBg);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Always overwrites: an existing file is deleted first and the bitmap is written at quality
     * 100, as PNG for a ".png" name and as JPEG otherwise.
     */
    private void saveFile(Bitmap bitmap, String filePath) throws IOException {
        File f = new File(filePath);
        if (!f.exists()) {
            f.createNewFile();
        }else{
            f.delete();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
        bitmap.compress(filePath.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, bos);
        bos.flush();
        bos.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_CHOOSE_PHOTO) {
            // The result code is not checked; a null Intent or a null URI ends the gallery branch.
            if (data == null) {
                Log.e(getClass().getName(), "(onActivityResult) --- data is null");
                return;
            }
            Uri uri = data.getData();
            if (uri == null) {
                Log.e(getClass().getName(), "(onActivityResult) --- uri is null");
                Toast.makeText(this, "手机暂不支持选择相册图片", Toast.LENGTH_SHORT).show();
                return;
            }
            // An empty resolved path ends the branch without a message.
            String filePath = FileUtil.getFilePathByUri(this, uri);
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            try {
                // Only the file name is kept. For /storage/emulated/0/DCIM/a.jpg the substring
                // from the last slash is /a.jpg, so the crop target becomes the external storage
                // root plus /a.jpg. For a path with no slash, lastIndexOf gives -1, substring
                // throws, and the catch shows the toast.
                newCachePicPath = Environment.getExternalStorageDirectory().getPath() + filePath.substring(filePath.lastIndexOf("/"), filePath.length());
                Log.d(getClass().getName(), "fortest (onActivityResult) --- newFile = " + newCachePicPath + "; ");
                // Crop aspect and output size both equal the screen size, so the crop has the
                // screen's proportions.
                startPhotoZoom(uri,
                        GlobalApplication.getInstance().getScreenWidth(getApplicationContext()),
                        GlobalApplication.getInstance().getScreenHeight(getApplicationContext()),
                        newCachePicPath);
            } catch (Exception e) {
                Toast.makeText(this, "手机暂不支持选择相册图片", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == RC_ZOOM_PHOTO) {
            // The crop's result code is not checked; a non-empty output file decides if a new
            // background is taken (a cancelled crop leaves the pre-created file empty).
            File newCacheFile = new File(newCachePicPath);
            // The kept copy uses the same name in the app cache directory; for example, /a.jpg
            // becomes getCacheDir() + /a.jpg.
            String copyPath = getCacheDir() + newCachePicPath.substring(newCachePicPath.lastIndexOf("/"), newCachePicPath.length());
            Log.d(getClass().getName(), "fortest (onActivityResult) --- copyPath" + copyPath);
            if (newCacheFile.length() == 0) {
                return;
            }
            // save file path and delete old cache image
            SharedPreferences sp = GlobalApplication.getInstance().getSp();
            // The previous file is removed before the new path is stored and copied. Removing it
            // after the copy would delete the new copy whenever both names match. commit()
            // persists the value before it returns.
            FileUtil.deleteFile(sp.getString("SEL_SHARE_BG", ""));
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("SEL_SHARE_BG", copyPath);
            editor.commit();

            FileUtil.copyFile(newCachePicPath, copyPath);
            // The crop file in external storage is only temporary; the cache copy is what the
            // preference points to.
            FileUtil.deleteFile(newCachePicPath);

            showSelImg();
        }else if (requestCode == RC_CHANGE_PROVIDED_PHOTO) {
            // The result code is ignored; the preference is re-read whether or not the user made a
            // choice.
            showSelImg();
        }
    }

    /**
     * get system zoom picture method
     */
    private void startPhotoZoom(Uri uri, int outputX, int outputY, String absolutePath) {
        // Starts a crop activity through the com.android.camera.action.CROP action, which writes a
        // cropped JPEG of uri into absolutePath and returns as RC_ZOOM_PHOTO. The file is deleted
        // and recreated empty first, so its length afterwards shows whether anything was written.
        // If it cannot be created, a toast shows the path and no crop starts.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Lets the crop activity read the picked content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File cropFile = new File(absolutePath);
        FileUtil.deleteFile(absolutePath);
        try {
            cropFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "无法创建图片文件：" + absolutePath, Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d(getClass().getName(), "fortest (startPhotoZoom) --- " + absolutePath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // With return-data false, the crop comes back only through the EXTRA_OUTPUT file, not as a
        // bitmap in the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, RC_ZOOM_PHOTO);
    }

    private void findView() {
        mShareImg = (ImageView) findViewById(R.id.sel_share_img);
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mMoreBtn = (ImageView) findViewById(R.id.more_btn);

        mMoreBtn.setVisibility(View.VISIBLE);
        mTitleTv.setText("设置图片");
        // Deferring the first showSelImg by 300 ms usually lets layout finish first, so the
        // measured size of mShareImg is non-zero when a file is decoded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSelImg();
            }
        }, 300);


        // A long press acts only while a provided image is shown, that is, while mProvidedSelIndex
        // is in range; it then offers to export that drawable.
        mShareImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d(getClass().getName(), "fortest (onLongClick) --- mProvidedSelIndex = " + mProvidedSelIndex);
                if (mProvidedSelIndex < 0 || mProvidedSelIndex >= DefaultImgArray.length) {
                    return false;
                }
                new AlertDialog.Builder(CurrentShareActivity.this).setMessage("是否保存图片到文件管理？").setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored preference is checked again when the user confirms; a stored
                        // file path or an out-of-range number cancels the export.
                        if (!isDefaultMode()) {
                            return;
                        }
                        int providedId = DefaultImgArray[mProvidedSelIndex];
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), providedId);
                        // For index 3 the file is the external storage root plus /shaoshua_3.png.
                        // The .png suffix makes saveFile write PNG, and an existing file with that
                        // name is replaced.
                        String fileName = "shaoshua_" + mProvidedSelIndex + ".png";
                        String filePath = Environment.getExternalStorageDirectory() + "/" + fileName;
                        try {
                            saveFile(bitmap, filePath);
                            Toast.makeText(getBaseContext(), "图片保存成功：" + filePath, Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getBaseContext(), "图片保存失败：" + filePath, Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton("不了", null).show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * True when nothing is stored or the stored value is an in-range index; a file path or an
     * out-of-range number gives false.
     */
    private boolean isDefaultMode() {
        String selShareBg = GlobalApplication.getInstance().getSp().getString("SEL_SHARE_BG", "");
        if (TextUtils.isEmpty(selShareBg)) {
            return true;
        }
        try {
            int selIndex = Integer.parseInt(selShareBg);
            return selIndex >= 0 && selIndex < DefaultImgArray.length;
        } catch (NumberFormatException ignored) {
        }
        return false;
    }

    /**
     * Shows the stored choice and keeps mProvidedSelIndex in step with it. An empty value gives
     * index 0 and the application's default shade resource. An in-range number shows that array
     * drawable. A file path sets the index to -1 and decodes the file at the view's measured size.
     * An out-of-range number changes neither the view nor the index.
     */
    private void showSelImg() {
        String selShareBg = GlobalApplication.getInstance().getSp().getString("SEL_SHARE_BG", "");
        if (TextUtils.isEmpty(selShareBg)) {
            mProvidedSelIndex = 0;
            mShareImg.setImageResource(GlobalApplication.getInstance().getDefaultShadeBgRes());
            return;
        }
        FileInputStream fis = null;
        try {
            // The stored string is a position in DefaultImgArray, so reordering that array changes
            // which image a saved choice shows.
            int selIndex = Integer.parseInt(selShareBg);
            if (selIndex < 0 || selIndex >= DefaultImgArray.length) {
                return;
            }
            Log.d(getClass().getName(), "fortest (showSelImg) --- index = " + selIndex);
            mProvidedSelIndex = selIndex;
            mShareImg.setImageResource(DefaultImgArray[selIndex]);
        } catch (NumberFormatException e) {
            // A file path shows no provided image, so saving is no longer offered.
            mProvidedSelIndex = -1;
            try {
                // As in rotateImg, the stream only checks that the file opens; if it cannot be
                // opened, or decoding returns null, the view keeps its previous image.
                fis = new FileInputStream(selShareBg);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }

            if (fis != null) {
                try { fis.close(); } catch (IOException e1) { e1.printStackTrace(); }
                // Before layout the measured size is 0, which calculateInSampleSize turns into a
                // very coarse sample.
                Bitmap bitmap = decodeFile(new File(selShareBg), mShareImg.getMeasuredWidth(), mShareImg.getMeasuredHeight());
                if (bitmap != null) {
                    mShareImg.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Two passes: the first reads only the bounds to pick a sample size, the second decodes the
     * scaled bitmap. Returns null if the file is missing or cannot be read.
     */
    public static Bitmap decodeFile(File f, int width, int height) {
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(f);
            BitmapFactory.decodeStream(boundsStream, null, o);
            boundsStream.close();
            // The bounds pass fills outWidth and outHeight without allocating pixels; those values
            // choose the sample size for the second pass.
            o.inSampleSize = calculateInSampleSize(o, width, height);
            Log.d("", "fortest (decodeFile) --- " + o.inSampleSize);
            o.inJustDecodeBounds = false;
            //decode with inSampleSize
            FileInputStream bitmapStream = new FileInputStream(f);
            // Also null when the file content cannot be decoded as an image.
            Bitmap scaledBitmap = BitmapFactory.decodeStream(bitmapStream, null, o);
            bitmapStream.close();
            return scaledBitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * For each side, finds the smallest integer divisor that brings that side to at most the
     * requested size. It then uses the smaller of the two divisors, so one side may stay larger
     * than requested.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int widthSize = 1;
        // If reqWidth is 0, the loop runs until the divisor exceeds the width (width + 1); with
        // both requests at 0, the result is the smaller image dimension.
        while (width / widthSize > reqWidth) {
            widthSize++;
        }
        int heightSize = 1;
        while (height / heightSize > reqHeight) {
            heightSize++;
        }
        Log.d("", "fortest (calculateInSampleSize) --- widthScale = " + widthSize + "; heightScale " + heightSize);
        // one less than the smaller scale, at least 1
        int r = Math.min(widthSize, heightSize);
        // A 4000x3000 image for a 1000x1000 request: 4000/4 = 1000 stops the width loop at 4, and
        // 3000/3 = 1000 stops the height loop at 3. The minimum is 3, so 2 is returned, giving
        // roughly 2000x1500.
        return Math.max(1, r - 1);
    }
}
