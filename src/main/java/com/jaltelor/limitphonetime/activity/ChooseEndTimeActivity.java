/*
 * Sets the shade countdown with a square TimerPicker sized to the screen and a seek bar that maps
 * its progress to a minute count. onCreate runs findView, then setListeners. findView creates the
 * WeChat API handle and loading dialog, sizes the picker, and may show a one-time prompt about the
 * deposit based on flags in the "config.txt" preferences. Releasing the seek bar starts the
 * picker's countdown and passes hours and minutes to GlobalApplication.setShadeTime.
 */
package com.jaltelor.limitphonetime.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelor.limitphonetime.Application.GlobalApplication;
import com.jaltelor.limitphonetime.R;
import com.jaltelor.limitphonetime.util.Utility;
import com.jaltelor.limitphonetime.view.PromptView;
import com.jaltelor.limitphonetime.view.TimerPicker;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Calendar;

public class ChooseEndTimeActivity extends Activity {
	private static final String TAG = "ChooseEndTimeActivity";

	public static final int HOUR_MAX = 3;

	private TimerPicker mTimePickerCounter;
	private Calendar mEndTime;
	private AlertDialog mDialog;
	private SeekBar mTimeSeekbar;
	private TextView mTimeLeftText;
	private IWXAPI mWechatApi;

	private int mScreenWidth;
	private int mScreenHeight;

	private ProgressDialog loadingDialog;
	
	private GlobalApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		setListeners();
	}


	private void findView() {
		registerToWX();

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("请稍候...");
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(true);

		((GlobalApplication)getApplication()).addActivity(this);
		
		setContentView(R.layout.set_shade_time_layout);
		mTimePickerCounter = (TimerPicker) findViewById(R.id.time_picker_counter);
		LinearLayout.LayoutParams timeCounterParams = (LinearLayout.LayoutParams) mTimePickerCounter.getLayoutParams();
		// The picker side is the smaller of screen height minus 271dp and screen width minus two
		// 30dp margins, so the square fits both ways. For example, on a 1920 by 1080 pixel screen
		// where 271dp is 813px and 30dp is 90px, the candidates are 1107 and 900, so the side is
		// 900.
		int timeCounterHeightOne = ((GlobalApplication)getApplication()).getScreenHeight(this) - Utility.dip2px(this, 271.0f);
		int timeCounterHeightTwo = ((GlobalApplication)getApplication()).getScreenWidth(this) - Utility.dip2px(this, 30.0f) * 2;
		Log.d(TAG, "(findView) --- timeCounterHeightOne = " + timeCounterHeightOne + "; timeCounterHeightTwo =" + timeCounterHeightTwo);
		if (timeCounterHeightOne > timeCounterHeightTwo) {
			timeCounterHeightOne = timeCounterHeightTwo;
		}
		timeCounterParams.height = timeCounterHeightOne;
		timeCounterParams.width = timeCounterParams.height;

		mTimeSeekbar = (SeekBar) findViewById(R.id.time_seek_bar);
		mTimeLeftText = (TextView) findViewById(R.id.time_left);

		SharedPreferences sp = getSharedPreferences("config.txt", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// With no saved value, pay mode counts as finished, so a fresh install takes neither
		// prompt branch below.
		boolean isFinishPayMode = sp.getBoolean(getResources().getString(R.string.IS_FINISH_PAY_MODE), true);
		int payTime = sp.getInt(getResources().getString(R.string.PAY_TIME), 0);
		boolean lowPowerExit = sp.getBoolean("LOW_POWER", false);

		//给用户的提示信息
		String firstText = "";
		String secondText = "";
		String thirdText = "";
		// The first branch covers the first supervised use (payTime 1) and the second covers an
		// unfinished session that ended on low power. Any other case returns here, which also
		// skips the flag reset at the end, so the stored flags are kept.
		if (!isFinishPayMode && payTime == 1) {
			firstText = "第一次使用监督模式，\n监督金将退还。";
			secondText = "下次结束前主动退出，\n监督金将不予退还。";
			thirdText = "强烈建议将少刷加入应用白名单，以防意外退出。";
		} else if (isFinishPayMode == false && lowPowerExit == true) {
			firstText = "上次使用时，\n因低电量自动关机，\n监督金将原路返还。";
			secondText = "强烈建议将少刷加入应用白名单，以防意外退出。";
		} else return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater =  getLayoutInflater();
		View layout = inflater.inflate(R.layout.prompt_layout, null);

		PromptView promptView = layout.findViewById(R.id.prompt_view);
		promptView.getFirstText().setText(firstText);
		promptView.getSecondText().setText(secondText);

		// Only the first branch fills a third text; in the low-power case its row is hidden.
		if (TextUtils.isEmpty(thirdText) == true) {
			promptView.getThirdLayout().setVisibility(View.GONE);
		} else promptView.getThirdText().setText(thirdText);

		promptView.getBottomButton().setText("我知道了");

		builder.setView(layout);
		builder.setCancelable(false);
		final Dialog dialog = builder.create();
		dialog.show();

		// Plain dismiss for the single-button prompt; the block below replaces this listener when
		// it runs.
		promptView.getBottomButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Since the first branch needs payTime 1, this two-button variant only appears in the
		// low-power branch when payTime is not 1.
		if (!isFinishPayMode && payTime != 1) {
			promptView.getExtraButton().setVisibility(View.VISIBLE);
			promptView.getExtraButton().setText("异常退出");
			promptView.getBottomButton().setText("主动退出");

			promptView.getExtraButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

					SharedPreferences shareConfig = ChooseEndTimeActivity.this.getSharedPreferences("config.txt", MODE_PRIVATE);
					String billNum = shareConfig.getString("BILL_NUM", "");
					// A refund is requested only when a bill number was saved; the "" default
					// makes an absent entry count as empty.
					if (billNum != null && TextUtils.isEmpty(billNum) == false) {
						((GlobalApplication)ChooseEndTimeActivity.this.getApplication()).refundDepositTask(null);
					}

					Intent it = new Intent(ChooseEndTimeActivity.this, ExceptionHelpActivity.class);
					it.putExtra(ExceptionHelpActivity.EXCEPTION_MODE_KEY, ExceptionHelpActivity.CRASH_TIP_MODE);
					ChooseEndTimeActivity.this.startActivity(it);
				}
			});

			promptView.getBottomButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

					// The empty handler is enough, since pressing an AlertDialog button already
					// closes it.
					new AlertDialog.Builder(ChooseEndTimeActivity.this).setMessage("下次继续努力").setPositiveButton("好的", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();
				}
			});

		}

		// Clearing both flags makes the prompt appear only once per recorded state.
		edit.putBoolean(getResources().getString(R.string.IS_FINISH_PAY_MODE), true);
		edit.putBoolean("LOW_POWER", false);
		edit.commit();
	}

	private void showShare() {

	}

	private void registerToWX() {
		// The third argument turns on signature checking for the WeChat API handle.
		mWechatApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hides the loading dialog whenever the screen stops, so it does not stay up over the next
		// screen.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void setListeners() {
		mTimeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int count = seekBar.getProgress();
				Toast.makeText(ChooseEndTimeActivity.this, "" + count, Toast.LENGTH_SHORT).show();
				// Progress is scaled by 1.2 and truncated. A progress of 50 gives 60 minutes and
				// 33 gives 39, so a 0 to 100 bar spans 0 to 120 minutes.
				int countMinuteRaw = (int) (count * 120 / 100.0f);  //0-120 minutes
				// The picker receives six times the minute count as its whole time.
				mTimePickerCounter.setWholeTime(countMinuteRaw * 6);
				mTimePickerCounter.startCountdown();
				// The minute count is split into hours and minutes, so 75 becomes 1 and 15.
				mTimeLeftText.setText(countMinuteRaw + " Min");
				((GlobalApplication) getApplication()).setShadeTime(countMinuteRaw / 60, countMinuteRaw % 60);
			}
		});
	}

	private String buildTransaction(final String type) {
		// Builds an id from the current time in milliseconds, prefixed with the type when one is
		// given, such as "img" followed by the millis.
		return String.valueOf(type == null ? System.currentTimeMillis() : type + System.currentTimeMillis());
	}

}
