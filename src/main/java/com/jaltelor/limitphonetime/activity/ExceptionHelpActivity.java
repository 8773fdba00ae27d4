/*
 * Shows one help page chosen by the EXCEPTION_MODE_KEY string extra. The extra selects a title and
 * a string resource, and onCreate fills the title and content views, then makes the back area
 * finish the activity. The crash and no-effect pages also colour each listed keyword with the
 * tip_highlight_text colour; the monitor and feedback pages show plain text.
 */
package com.jaltelor.limitphonetime.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelor.limitphonetime.R;

/**
 * 用来提供帮助信息的界面
 */
public class ExceptionHelpActivity extends Activity
{
	/** 关键字 */
	public static final String EXCEPTION_MODE_KEY = "EXCEPTION_MODE_KEY";
	/** 监督模式的提示key */
	public static final String MONITOR_TIP_MODE = "MONITOR_TIP_MODE";
	/** 闪退模式的提示key */
	public static final String CRASH_TIP_MODE = "CRASH_TIP_MODE";
	/** 没有效果模式的提示key */
	public static final String NO_EFFECT_TIP_MODE = "NO_EFFECT_TIP_MODE";
	/** 反馈提示模式的提示key */
	public static final String FEEDBACK_TIP_MODE = "FEEDBACK_TIP_MODE";
	
	private TextView mContentText;
	private RelativeLayout mBackLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exception_activity_layout);

		// A switch on a String throws NullPointerException when the value is null, so every caller
		// must put EXCEPTION_MODE_KEY in the intent.
		String mode = getIntent().getStringExtra(EXCEPTION_MODE_KEY);
		
		mContentText = (TextView) findViewById(R.id.tip_content);
		mBackLayout = (RelativeLayout) findViewById(R.id.back_layout);
		String content = "";
		String title = "";
		switch (mode)
		{
			case MONITOR_TIP_MODE:
				title = "监督模式";
				content = getResources().getString(R.string.tip_mode);
				mContentText.setText(content);
				break;
				
			case CRASH_TIP_MODE:
				title = "闪退";
				content = getResources().getString(R.string.tip_crash);
				// Each span starts where indexOf finds a keyword and reaches one character past
				// it: 5 for the four-letter Latin words, 3 for the two-character Chinese words.
				// Each keyword must appear in the resource text with at least one character after
				// it, or setSpan gets an out-of-range index.
				int spanIndex = content.indexOf("OPPO");
				ForegroundColorSpan foregroundColorSpan = null;
				SpannableStringBuilder builder = new SpannableStringBuilder(content);
				// A new span object is made for each keyword, because setting an already attached
				// span again moves it instead of adding a second copy.
				foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tip_highlight_text));
				builder.setSpan(foregroundColorSpan, spanIndex, spanIndex + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanIndex = content.indexOf("vivo");
				foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tip_highlight_text));
				builder.setSpan(foregroundColorSpan, spanIndex, spanIndex + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanIndex = content.indexOf("华为");
				foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tip_highlight_text));
				builder.setSpan(foregroundColorSpan, spanIndex, spanIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanIndex = content.indexOf("三星");
				foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tip_highlight_text));
				builder.setSpan(foregroundColorSpan, spanIndex, spanIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanIndex = content.indexOf("小米");
				foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tip_highlight_text));
				builder.setSpan(foregroundColorSpan, spanIndex, spanIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanIndex = content.indexOf("魅族");
				foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tip_highlight_text));
				builder.setSpan(foregroundColorSpan, spanIndex, spanIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanIndex = content.indexOf("联想");
				foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tip_highlight_text));
				builder.setSpan(foregroundColorSpan, spanIndex, spanIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanIndex = content.indexOf("乐视");
				foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tip_highlight_text));
				builder.setSpan(foregroundColorSpan, spanIndex, spanIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanIndex = content.indexOf("金立");
				foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tip_highlight_text));
				builder.setSpan(foregroundColorSpan, spanIndex, spanIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The builder carries the colour spans, so the view gets styled text rather than
				// the plain content string.
				mContentText.setText(builder);
				break;

			case NO_EFFECT_TIP_MODE:
				title = "没有效果";
				content = getResources().getString(R.string.tip_no_effect);
				spanIndex = content.indexOf("OPPO");
				// Variables declared in an earlier case are in scope here but unassigned on this
				// path, so builder is assigned again.
				builder = new SpannableStringBuilder(content);
				foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tip_highlight_text));
				builder.setSpan(foregroundColorSpan, spanIndex, spanIndex + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanIndex = content.indexOf("vivo");
				foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tip_highlight_text));
				builder.setSpan(foregroundColorSpan, spanIndex, spanIndex + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanIndex = content.indexOf("华为");
				foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tip_highlight_text));
				builder.setSpan(foregroundColorSpan, spanIndex, spanIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanIndex = content.indexOf("荣耀");
				foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tip_highlight_text));
				builder.setSpan(foregroundColorSpan, spanIndex, spanIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanIndex = content.indexOf("魅族");
				foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tip_highlight_text));
				builder.setSpan(foregroundColorSpan, spanIndex, spanIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// This keyword is five characters long, so the end offset of 6 again covers it
				// plus one character.
				spanIndex = content.indexOf("360手机");
				foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tip_highlight_text));
				builder.setSpan(foregroundColorSpan, spanIndex, spanIndex + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mContentText.setText(builder);
				break;

			case FEEDBACK_TIP_MODE:
				title = "反馈及其他问题";
				content = getResources().getString(R.string.tip_feedback);
				mContentText.setText(content);
				break;
				
			// An unknown mode leaves the content view as the layout defines it and gives the title
			// view an empty string.
			default:
				break;
		}
		
		((TextView) findViewById(R.id.tip_title)).setText(title);
		
		// 设置返回布局的监听事件
		mBackLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Finishing returns to whichever screen started this help page, since nothing else
				// is started from here.
				ExceptionHelpActivity.this.finish();
			}
		});
	}
}
