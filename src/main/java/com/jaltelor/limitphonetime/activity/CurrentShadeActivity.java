/*
 * Previews the picture used for the shade layer and lets the user replace it. The choice is stored
 * under the SEL_SHADE_BG preference, either as an index into DefaultImgArray or as a full file
 * path. The more button opens a full-screen dialog that starts either the system image picker or
 * ChangeShadeActivity. A picked image goes on to the crop tool, which writes into a file on
 * external storage, and onActivityResult copies a non-empty result into the cache directory and
 * records that copy's path. showSelImg reads the preference back, shows the picture and sets
 * mProvidedSelIndex, which the long-press handler uses to export a built-in picture as a PNG file.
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
import android.os.Build;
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

/**
 * 当前遮罩层效果的预览界面
 */
public class CurrentShadeActivity extends Activity
{
	/**
	 * Built-in shade pictures, 14 entries. A numeric SEL_SHADE_BG value is an index into this
	 * array, and isDefaultMode, showSelImg and the long-press export each check that index against
	 * its length before using it.
	 */
	public static int[] DefaultImgArray = new int[]{R.drawable.shade_bg_empty
	, R.drawable.shade_background_postgraduate, R.drawable.shade_bg_exam, R.drawable.shade_bg_sleep_early
	, R.drawable.shade_bg_06, R.drawable.shade_bg_07, R.drawable.shade_bg_08, R.drawable.shade_bg_09
	, R.drawable.shade_bg_10, R.drawable.shade_bg_11, R.drawable.shade_bg_12, R.drawable.shade_bg_13
	, R.drawable.shade_bg_14, R.drawable.shade_bg_15};
	
	/**
	 * Request codes that onActivityResult uses to tell apart the returns from ChangeShadeActivity,
	 * the image picker and the crop tool; they only need to differ from each other.
	 */
	private static final int RC_CHANGE_PROVIDED_PHOTO = 22;
	private static final int RC_CHOOSE_PHOTO = 11;
	private static final int RC_ZOOM_PHOTO = 33;
	
	/** 当前自定义的图片路径 */
	private String newCachePicPath = "";
	
	/** 选择的图片索引 */
	private int mProvidedSelIndex = -1;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_shade_layout);
		if (savedInstanceState != null)
		{
			// Restored before any result is delivered, so the RC_ZOOM_PHOTO branch can still find
			// the crop output after recreation; the empty default covers a first launch.
			newCachePicPath = savedInstanceState.getString("newCachePicPath", "");
		}
		
		// findView must run before setListener, because setListener attaches click listeners to
		// the views that findView looks up.
		findView();
		
		setListener();
	}
	
	/** shade层的图像view */
	private ImageView mShadeImg;
	/** 返回按钮 */
	private ImageView mBackBtn;
	/** 标题 */
	private TextView mTitleTv;
	/** 更多按钮 */
	private ImageView mMoreBtn;
	
	/**
	 * 设置各控件的监听
	 */
	private void setListener()
	{
		mBackBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CurrentShadeActivity.this.finish();
			}
		});
		mMoreBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new dialog is built on every tap. Its content view is set after show, then its
				// window is stretched to the full display size with a transparent background, so
				// the inflated layout fills the screen.
				final Dialog dialog = new Dialog(CurrentShadeActivity.this, R.style.Dialog);
				dialog.show();
				View viewDialog = LayoutInflater.from(CurrentShadeActivity.this).inflate(R.layout.get_shade_bg_dialog, null);
				dialog.setContentView(viewDialog);
				//可以使用以下代码可以设置Dialog的大小
				Display display=getWindowManager().getDefaultDisplay();
				WindowManager.LayoutParams lp=dialog.getWindow().getAttributes(); //获取对话框当前的参数值
				lp.width=display.getWidth();
				lp.height=display.getHeight();
				dialog.getWindow().setAttributes(lp);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				
				// 设置从文件管理选择按钮的点击事件
				viewDialog.findViewById(R.id.sel_from_sd).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// ACTION_PICK over the external image collection returns the chosen
						// picture's content URI in the result data, which the RC_CHOOSE_PHOTO
						// branch reads.
						Intent intentToPickPic = new Intent(Intent.ACTION_PICK, null);
						intentToPickPic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intentToPickPic, RC_CHOOSE_PHOTO);
						
						dialog.dismiss();
					}
				});
				// 设置使用默认提供的图片按钮的点击事件
				viewDialog.findViewById(R.id.default_provided).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(CurrentShadeActivity.this, ChangeShadeActivity.class);
						// The current built-in index is passed under SEL_INDEX; it is -1 while a
						// custom file is shown.
						intent.putExtra(ChangeShadeActivity.SEL_INDEX, mProvidedSelIndex);
						startActivityForResult(intent, RC_CHANGE_PROVIDED_PHOTO);
						
						dialog.dismiss();
					}
				});
				// 没有按钮的灰色背景即意味着关闭对话框
				viewDialog.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The crop tool may outlive this activity, so its target path must survive recreation.
		outState.putString("newCachePicPath", newCachePicPath);
	}
	
	/**
	 * 旋转图片
	 */
	private void rotateImg()
	{
		// Rotates a custom shade file by 90 degrees, shows the result and overwrites the file with
		// it. A numeric setting returns early, and an unreadable path leaves the picture and the
		// file unchanged.
		String selShadeBg = GlobalApplication.getInstance().getSp().getString("SEL_SHADE_BG", "");
		if (!TextUtils.isEmpty(selShadeBg))
		{
			try{
				// 数字表示默认提供的图片，不做旋转
				Integer.parseInt(selShadeBg);
				return;
			}catch (NumberFormatException e){}
			
			FileInputStream fis = null;
			// The stream is opened only to test that the file can be read; it is closed at once,
			// and decodeFile opens the file again itself.
			try
			{ fis = new FileInputStream(selShadeBg); }catch (FileNotFoundException e) { e.printStackTrace(); }
			
			if (fis != null)
			{
				try { fis.close(); }catch (IOException e) { e.printStackTrace(); }
				Bitmap shadeBitmap = decodeFile(new File(selShadeBg), mShadeImg.getWidth(), mShadeImg.getHeight());
				Matrix matrix = new Matrix();
				matrix.postScale(1, 1);
				// Rotating by 90 degrees swaps the sides in the bitmap that createBitmap builds,
				// so a 1080x1920 decode comes out 1920x1080; the scale of 1 keeps the size.
				matrix.postRotate(90, shadeBitmap.getWidth() / 2f, shadeBitmap.getHeight() / 2f);
				Bitmap dstbmp = Bitmap.createBitmap(shadeBitmap, 0, 0, shadeBitmap.getWidth(), shadeBitmap.getHeight(), matrix, true);
				
				if (dstbmp != null)
				{
					mShadeImg.setImageBitmap(dstbmp);
					if (!shadeBitmap.isRecycled())
					{
						shadeBitmap.recycle();
					}
					// 旋转后的新的图片文件覆盖原来的图片文件
					try
					{
						// The rotated bitmap is written back under the same name, so saveFile
						// picks PNG or JPEG from that name's extension.
						saveFile(dstbmp, selShadeBg);
					}catch (IOException e){e.printStackTrace();}
				}
			}
		}
	}
	
	/**
	 * 将图片存放到文件中
	 * @param bm        Bitmap对象
	 * @param fileName  文件全路径
	 * @throws IOException
	 */
	private void saveFile(Bitmap bm, String fileName) throws IOException
	{
		// An existing file is deleted and FileOutputStream creates it again; a missing one is
		// created first. If the parent directory does not exist, createNewFile throws and the
		// IOException reaches the caller.
		File myCaptureFile = new File(fileName);
		if (!myCaptureFile.exists())
		{
			myCaptureFile.createNewFile();
		}
		else
		{
			myCaptureFile.delete();
		}
		
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		// A ".png" name gets PNG bytes, any other name JPEG, both at quality 100.
		bm.compress(fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Each branch runs whatever the result code is. A cancelled picker is caught by the null
		// data check, and a cancelled crop by the file-length check below.
		if (requestCode == RC_CHOOSE_PHOTO)
		{
			if (data == null)
			{
				Log.e(getClass().getName(), "(onActivityResult) --- data is null");
				return;
			}
			
			Uri uri = data.getData();
			String filePath = FileUtil.getFilePathByUri(CurrentShadeActivity.this, uri);
			Log.d(getClass().getName(), "fortest (onActivityResult) --- " + filePath);
			// Only the last path segment is kept: for /storage/x/DCIM/a.jpg the crop target
			// becomes the external storage root plus /a.jpg. An empty path stops here, and no crop
			// starts.
			if (!TextUtils.isEmpty(filePath))
			{
				// 更新新的壁纸缓存路径
				newCachePicPath = Environment.getExternalStorageDirectory().getPath() + filePath.substring(filePath.lastIndexOf("/"), filePath.length());
				Log.d(getClass().getName(), "fortest (onActivityResult) --- newFile = " + newCachePicPath + "; ");
				// The crop frame and output size are the screen's width and height, so the saved
				// picture matches the screen in shape and pixel size.
				startPhotoZoom(uri, GlobalApplication.getInstance().getScreenWidth(getApplicationContext())
						, GlobalApplication.getInstance().getScreenHeight(getApplicationContext()), newCachePicPath);
			}
		}
		else if (requestCode == RC_ZOOM_PHOTO)
		{
			File newCacheFile = new File(newCachePicPath);
			// The copy keeps the same file name under the app's cache directory, so a.jpg becomes
			// the cache path plus /a.jpg.
			String copyPath = getCacheDir() + newCachePicPath.substring(newCachePicPath.lastIndexOf("/"), newCachePicPath.length());
			Log.d(getClass().getName(), "fortest (onActivityResult) --- copyPath" + copyPath);
			// The file is created empty in startPhotoZoom before the crop runs, so a cancelled
			// crop leaves it empty (or missing) and the old wallpaper stays.
			if (newCacheFile.length() > 0)
			{
				SharedPreferences sp = GlobalApplication.getInstance().getSp();
				// 将以前的壁纸路径删除，防止累积大量的垃圾数据
				FileUtil.deleteFile(sp.getString("SEL_SHADE_BG", ""));
				// 保存壁纸在新的路径
				SharedPreferences.Editor edit = sp.edit();
				// commit writes synchronously, so the preference already names copyPath when
				// showSelImg reads it below.
				edit.putString("SEL_SHADE_BG", copyPath);
				edit.commit();
				// 将剪切的图片写出到指定的缓存文件路径中
				FileUtil.copyFile(newCachePicPath, copyPath);
				// 删除这个文件，以后还会重新创建
				FileUtil.deleteFile(newCachePicPath);

				// By this point the cache copy holds the cropped image and the external crop file
				// is gone, so showSelImg decodes the copy.
				showSelImg();
			}
		}
		else if (requestCode == RC_CHANGE_PROVIDED_PHOTO)
		{
			// The preference is read again whatever ChangeShadeActivity returned, so this branch
			// ignores the result code and data.
			showSelImg();
		}
	}
	
	/**
	 * 跳转到图像裁剪工具
	 * @param uri           原图片uri
	 * @param mPhotoWidth   截图中照片区域宽度
	 * @param mPhotoHeight  截图中照片区域高度
	 * @param newImgPath    截完图之后新文件的路径
	 */
	private void startPhotoZoom(Uri uri, int mPhotoWidth, int mPhotoHeight, String newImgPath)
	{
		// The crop activity is told to write to newImgPath through EXTRA_OUTPUT, and return-data
		// false keeps the bitmap out of the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		//修改intent的权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) //7.0及以上版本
		{
			// On Android 7.0 and later this grants the crop activity read access to the picked
			// URI, which is set as the intent data.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		File file = new File(newImgPath);
		
		// Any old file at the target is removed and an empty one created before the crop runs. If
		// creation fails, a toast names the path and the crop is not started.
		FileUtil.deleteFile(newImgPath);
		try
		{
			file.createNewFile();
		}catch (IOException e)
		{
			e.printStackTrace();
			Toast.makeText(this, "无法创建图片文件：" + newImgPath, Toast.LENGTH_SHORT).show();
			return;
		}
		Log.d(getClass().getName(), "fortest (startPhotoZoom) --- " + newImgPath);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX , aspectY :截图框的宽和高比例
		intent.putExtra("aspectX", mPhotoWidth);
		intent.putExtra("aspectY", mPhotoHeight);
		// outputX , outputY : 截完图后输出到本地文件的宽和高,像素
		intent.putExtra("outputX", mPhotoWidth);
		intent.putExtra("outputY", mPhotoHeight);
		//缩放
		intent.putExtra("scale", true);
		//黑边
		intent.putExtra("scaleUpIfNeeded", true);
		//输出文件格式
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		//不返回因剪切图片从而产生的数据
		intent.putExtra("return-data", false);
		//取消人脸识别
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, RC_ZOOM_PHOTO);
	}
	
	/**
	 * 控件初始化
	 */
	private void findView()
	{
		mShadeImg = (ImageView) findViewById(R.id.sel_shade_img);
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mMoreBtn = (ImageView) findViewById(R.id.more_btn);
		
		mMoreBtn.setVisibility(View.VISIBLE);
		
		mTitleTv.setText("设置图片");
		
		// 延迟300毫秒后显示选择的图片
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				// The delay gives mShadeImg time to be laid out, because showSelImg decodes custom
				// files to the view's measured width and height.
				showSelImg();
			}
		}, 300);
		
		// 为图片控件设置长按监听事件
		mShadeImg.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				Log.d(getClass().getName(), "fortest (onLongClick) --- mProvidedSelIndex = " + mProvidedSelIndex);
				// The index is -1 until showSelImg finds an empty or numeric setting, and again
				// once it shows a custom file. Then a long press does nothing.
				if (mProvidedSelIndex >= 0 && mProvidedSelIndex < DefaultImgArray.length)
				{
					new AlertDialog.Builder(CurrentShadeActivity.this)
					.setMessage("是否保存图片到文件管理？")
					.setPositiveButton("好的", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The preference is checked again when the button is pressed, so the
							// export runs only while the setting is empty or a valid index.
							if (isDefaultMode())
							{
								int res = DefaultImgArray[mProvidedSelIndex];
								Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);//res,即R.drawable.img;
								// The index goes into the file name, so index 3 is saved as
								// shaoshua_3.png at the external storage root, and the .png suffix
								// makes saveFile write PNG data.
								String fileName = "shaoshua_" + mProvidedSelIndex + ".png";
								String path = Environment.getExternalStorageDirectory() + "/" + fileName;
								try
								{
									saveFile(bitmap, path);
									Toast.makeText(getBaseContext(), "图片保存成功：" + path, Toast.LENGTH_LONG).show();
								}catch (IOException e)
								{
									e.printStackTrace();
									Toast.makeText(getBaseContext(), "图片保存失败：" + path, Toast.LENGTH_LONG).show();
								}
							}
						}
					}).setNegativeButton("不了", null).show();
				}
				// Returning false leaves the long press unconsumed, even after the dialog has been
				// shown.
				return false;
			}
		});
	}
	
	/**
	 * 是否为默认模式
	 * @return 未设置图片或设置的是默认提供的图片时返回true，否则返回false
	 */
	private boolean isDefaultMode()
	{
		// An empty setting counts as default. A number counts only when it indexes
		// DefaultImgArray, so 14 or -1 returns false, and so does any non-numeric path.
		String selShadeBg = GlobalApplication.getInstance().getSp().getString("SEL_SHADE_BG", "");
		if (!TextUtils.isEmpty(selShadeBg))
		{
			int index = 0;
			try{
				index = Integer.parseInt(selShadeBg);
				if (index >= 0 && index < DefaultImgArray.length)
				{
					return true;
				}
			}catch (NumberFormatException e){}
			return false;
		}
		return true;
	}
	
	/**
	 * 显示选择的shade层图片
	 */
	private void showSelImg()
	{
		// An empty setting shows the application's default resource and sets the index to 0. A
		// valid number shows that built-in picture, any other text is read as a file path, and an
		// out-of-range number leaves both the image and mProvidedSelIndex as they were.
		String selShadeBg = GlobalApplication.getInstance().getSp().getString("SEL_SHADE_BG", "");
		if (TextUtils.isEmpty(selShadeBg))
		{
			mProvidedSelIndex = 0;
			mShadeImg.setImageResource(GlobalApplication.getInstance().getDefaultShadeBgRes());
		}
		else
		{
			int index = 0;
			try
			{
				index = Integer.parseInt(selShadeBg);
				if (index >= 0 && index < DefaultImgArray.length)
				{
					Log.d(getClass().getName(), "fortest (showSelImg) --- index = " + index);
					mProvidedSelIndex = index;
					mShadeImg.setImageResource(DefaultImgArray[index]);
				}
			}catch (NumberFormatException e)
			{
				// 不是数字时表示自定义图片的文件路径，不再对应提供的图片
				mProvidedSelIndex = -1;
				FileInputStream fis = null;
				try
				{
					fis = new FileInputStream(selShadeBg);
				}catch (FileNotFoundException e1) { e1.printStackTrace(); }
				if (fis != null)
				{
					try { fis.close(); }catch (IOException e1) { e1.printStackTrace(); }
					Bitmap shadeBitmap = decodeFile(new File(selShadeBg), mShadeImg.getMeasuredWidth(), mShadeImg.getMeasuredHeight());
					// decodeFile returns null when the file cannot be opened or decoded, and the
					// previous picture then stays on screen.
					if (shadeBitmap != null)
					{
						mShadeImg.setImageBitmap(shadeBitmap);
					}
				}
			}
		}
	}
	
	/**
	 * 智能解析图片文件
	 * @param f            图片文件
	 * @param width        目标宽度
	 * @param height       目标高度
	 * @return  解析后的Bitmap对象
	 */
	public static Bitmap decodeFile(File f, int width, int height)
	{
		Bitmap bitmap = null;
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size. The second pass decodes at the computed sample
			// size. Returns null when the file is missing or cannot be read.
			options.inJustDecodeBounds = true;
			FileInputStream boundsStream = new FileInputStream(f);
			BitmapFactory.decodeStream(boundsStream, null, options);
			boundsStream.close();
			// The first pass fills outWidth and outHeight, which calculateInSampleSize compares
			// with the target size.
			options.inSampleSize = calculateInSampleSize(options, width, height);
			Log.d("", "fortest (decodeFile) --- " + options.inSampleSize);
			options.inJustDecodeBounds = false;
			FileInputStream bitmapStream = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(bitmapStream, null, options);
			bitmapStream.close();
		}catch (IOException e) {}
		return bitmap;
	}
	
	/**
	 * 计算inSampleSize，用于压缩图片
	 * @param options    Bitmap选项
	 * @param width      目标宽度
	 * @param height     目标高度
	 * @return   抽样比例
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height)
	{
		// 源图片的高度和宽度
		int originHeight = options.outHeight;
		int originWidth = options.outWidth;
		
		// Each scale is the smallest integer at which the side, after integer division, is no
		// larger than the target. For a 4000-pixel width and a 1080 target, 4000/3 = 1333 is still
		// larger and 4000/4 = 1000 is not, so widthScale is 4; 3000 high against 1920 gives
		// heightScale 2.
		int widthScale = 1;
		int heightScale = 1;
		// 只有当源图片的宽高比目标图片的宽高大的时候才会进行缩放
		while (originWidth / widthScale > width)
		{
			widthScale += 1;
		}
		while (originHeight / heightScale > height)
		{
			heightScale += 1;
		}
		
		Log.d("", "fortest (calculateInSampleSize) --- widthScale = " + widthScale + "; heightScale " + heightScale);
		// The smaller scale is taken, reduced by one and raised to at least 1: min(4, 2) = 2
		// becomes 1, so that picture decodes at full size. BitmapFactory may round the value down
		// to a power of two.
		int inSampleSize = Math.min(widthScale, heightScale);
		inSampleSize--;
		inSampleSize = Math.max(1, inSampleSize);
		return inSampleSize;
	}
}
