/*
 * Shows the outcome screen once a countdown is finished or abandoned, and hooks the screen into
 * the WeChat open SDK. onCreate reads three launch extras, then picks the title, the result and
 * detail texts, the result colour, the divider visibility and whether the share button shows.
 * registerToWX must run before setListener, because the share listener and onNewIntent both use
 * mWechatApi. SDK callbacks arrive through handleIntent and are routed to onReq and onResp, and
 * onResp turns the error code into a toast.
 */
package com.jaltelor.limitphonetime.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelor.limitphonetime.R;
import com.jaltelor.limitphonetime.activity.ChooseEndTimeActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ResultActivity extends Activity implements IWXAPIEventHandler {
	
	//得到微信api对象
	private IWXAPI mWechatApi;

	private ImageView mResultImage;
	private TextView mResultText;
	private TextView mResultBottomText;
	private Button mShareButton;
	private View mDividerLine;
	private TextView mTitleText;
	private static final String TAG = "ResultActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Missing extras fall back to false, 0 and false, so a bare launch takes the
		// non-supervised "exited" branch.
		boolean isFinishEnd = intent.getBooleanExtra("is_success_finish", false);
		int payTime = intent.getIntExtra("PAY_TIME", 0);
		boolean isPayMode = intent.getBooleanExtra("IS_PAY_MODE", false);
		// The layout must be set before any findViewById call below, or those lookups find no
		// views.
		setContentView(R.layout.activity_result);
		registerToWX();
		//拿到各组件对象
		mResultImage = (ImageView) findViewById(R.id.result_image);
		mResultText = (TextView) findViewById(R.id.result_text);
		mResultBottomText = (TextView) findViewById(R.id.result_concrete_text);
		mShareButton = (Button) findViewById(R.id.share_button);
		mDividerLine = findViewById(R.id.result_short_diver);
		mTitleText = (TextView) findViewById(R.id.menu_title_text);
		// There are five outcomes: supervised and finished, supervised and quit on the first time,
		// supervised and quit later, plain and finished, and plain and quit; only the two finished
		// cases show the share button.
		if (isPayMode) { //若为监督模式
			
			mDividerLine.setVisibility(View.VISIBLE); //分割线可见
			if (isFinishEnd) { //在计时结束后点击结束退出
				//程序标题设置为“计时结束”
				mTitleText.setText("计时结束");
				//显示对应文本
				mResultBottomText.setText(R.string.finish_on_monitor_mode);
				mResultText.setText(R.string.count_down_end);
				//字体颜色设为变色后的绿色
				mResultText.setTextColor(getResources().getColor(R.color.success_color_text));
				//显示分享按钮
				mShareButton.setVisibility(View.VISIBLE);
			} else { //在计时过程中点击结束退出
				//程序标题设置为“已退出”
				mTitleText.setText("已退出");
				// Only exactly 1 counts as the first exit; the default 0 and values such as 2 take
				// the red branch below.
				if (payTime == 1) { //若是第一次退出监督模式
					//显示对应文本
					mResultBottomText.setText(R.string.first_monitor_fail);
					mResultText.setText(R.string.exit_purpose);
					//字体颜色设为变色后的绿色
					mResultText.setTextColor(getResources().getColor(R.color.success_color_text));
					//隐藏分享按钮
					mShareButton.setVisibility(View.GONE);
				} else { //若不是第一次退出监督模式
					//显示对应文本
					mResultBottomText.setText(R.string.exit_purpose_monitor_mode);
					mResultText.setText(R.string.exit_purpose);
					//字体颜色设为变色后的红色
					mResultText.setTextColor(getResources().getColor(R.color.result_fail_color));
					//隐藏分享按钮
					mShareButton.setVisibility(View.GONE);
				}
			}
		} else { //若非监督模式
			
			// INVISIBLE keeps the divider's layout space, unlike GONE; in this mode the bottom
			// text is left as the layout defines it.
			mDividerLine.setVisibility(View.INVISIBLE); //分割线不可见
			if (isFinishEnd) { //在计时结束后点击结束退出
				//程序标题设置为“计时结束”
				mTitleText.setText("计时结束");
				//显示对应文本
				mResultText.setText(R.string.count_down_end);
				//字体颜色设为变色后的绿色
				mResultText.setTextColor(getResources().getColor(R.color.success_color_text));
				//显示分享按钮
				mShareButton.setVisibility(View.VISIBLE);
			} else { //在计时过程中点击结束退出
				//程序标题设置为“已退出”
				mTitleText.setText("已退出");
				//显示对应文本
				mResultText.setText(R.string.exit_purpose);
				//字体颜色设为变色后的红色
				mResultText.setTextColor(getResources().getColor(R.color.result_fail_color));
				//隐藏分享按钮
				mShareButton.setVisibility(View.GONE);
			}
		}
		// Runs last, after registerToWX has set mWechatApi for ShareClick.
		setListener();
	}

	private void setListener() {
		//设置各组件监听类
		mShareButton.setOnClickListener(new ShareClick());
		Button backButton = (Button) findViewById(R.id.menu_back_button);
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Goes back to the time-picker screen and closes this one, so Back does not return
				// here.
				startActivity(new Intent(ResultActivity.this,ChooseEndTimeActivity.class));
				finish();
			}
			
		});
	}
	//获得新的intent
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this one instead of the launch
		// intent.
		setIntent(intent);
		//交由微信api处理
		mWechatApi.handleIntent(intent, this);
	}
	
	//消息发送出去之后的回调函数
	@Override
	public void onReq(BaseReq baseReq) {
		Log.d(TAG, "(onReq) --- baseReq.getType() = "+baseReq.getType());
	}
	
	//收到消息后的回调函数
	@Override
	public void onResp(BaseResp baseResp) {
		//打印错误代码
		Log.d(TAG, "(onResp) --- baseResp.errCode ="+baseResp.errCode);

		int result = 0;
		
		// Only three codes get their own message; every other code, including any new SDK code,
		// shows the unknown text.
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		//弹出请求结果提示
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
	
	private void registerToWX() {
		/*
		 * 通过WXAPIFactory工厂，获取IWXAPI的实例
		 * 第二个参数是指应用在微信开放平台上的AppID
		 */
		mWechatApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		//将应用的Appid注册到微信
		mWechatApi.registerApp("YOUR_WECHAT_APP_ID");
		// Passes the launch intent to the SDK with this activity as handler, so onReq or onResp
		// runs if the launch carried an SDK request or response.
		mWechatApi.handleIntent(getIntent(), this);
	}
	
	/**
	 * 分享按钮监听类
	 *
	 */
	private class ShareClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The boolean result is only logged; nothing is shown to the user when WeChat cannot
			// be opened.
			boolean result = mWechatApi.openWXApp();//尝试打开微信
			Log.d(TAG, "(onClick) --- "+result);
		}
		
	}
}
