/*
 * Lets the user pick one of seven fixed deposit amounts, pays the chosen amount through the Alipay
 * SDK, and then opens ShadesActivity. onCreate runs findView, which sizes the layout from the
 * screen dimensions and fills the amount list, and then setListeners, which wires the item,
 * confirm and back buttons. An item tap stores the amount, id and a selected flag in fields that
 * the confirm button and payV2 read later. Payment runs off the UI thread: the server signs the
 * order string, PayTask performs the payment, and a success is saved to preferences, reported to
 * the server and followed by ShadesActivity. Every failure path ends in onPayFailed, which shows
 * its toast on the UI thread.
 */
package com.jaltelor.limitphonetime.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.jaltelor.limitphonetime.Application.GlobalApplication;
import com.jaltelor.limitphonetime.R;
import com.jaltelor.limitphonetime.beans.DepositType;
import com.jaltelor.limitphonetime.beans.PayResult;
import com.jaltelor.limitphonetime.beans.RefundBean;
import com.jaltelor.limitphonetime.util.OrderInfoUtil2_0;
import com.jaltelor.limitphonetime.util.Utility;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SetDepositActivity extends Activity {
    public static final String TAG = "SetDepositActivity";
    // 支付宝开放平台应用ID
    private static final String APPID = "YOUR_ALIPAY_APP_ID";

    /**
     * Payment-method dialog, built anew on each confirm click with a nonzero amount; its radio
     * group, Alipay button and title are looked up only after show().
     */
    private Dialog mDialog;
    private GlobalApplication mApplication;
    //商品展示部分
    private Button mItem1;
    private Button mItem2;
    private Button mItem3;
    private Button mItem4;
    private Button mItem5;
    private Button mItem6;
    private Button mItem7;
    private Button mItem8;
    private Button mItem9;

    /**
     * Index i of this list is read when button mItem(i+1) is tapped, so the entry order must match
     * the button order.
     */
    private List<DepositType> mDepositTypeList;
    /**
     * Amount of the current pick, 0 until an item is chosen; it is shown in the dialog title, and
     * payV2 refuses to start while it is 0.
     */
    private float mSelectedDeposit;
    /**
     * Id of the picked entry, written together with the amount by setSelectedItem.
     */
    private int mSelectedDepositId;
    private boolean mIsFirstTime;
    private OkHttpClient mOkHttpClient;
    private RadioButton mAliPayButton;
    private TextView mDialogTitleText,mTitle;
    private RadioGroup mDepositAccessGroup;
    private Button mDepositConfirmButton;
    private LinearLayout mDepositChooseLayout;
    private ProgressDialog loadingDialog;
    private Button mLeftBackButton;
    private ListView payMethod;
    private String toastMsg;
    private LinearLayout mSecondLineLayout;
    /**
     * Holds mItem1 to mItem7 in order; changeBackground toggles selected state only on these
     * buttons.
     */
    private ArrayList<Button> mButtons;
    /**
     * Set to false in findView and to true by the first valid setSelectedItem call; nothing in
     * this class sets it back to false.
     */
    private Boolean mIsSelectedOne;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView must run before setListeners, because the listeners are attached to views that
        // findView looks up and they read the list it fills.
        super.onCreate(savedInstanceState);
        findView();
        setListeners();
    }

    /*区域0 初始化控件*/
    private void findView(){
        // The content view is set first so that the findViewById calls below can find the layout's
        // views.
        setContentView(R.layout.set_deposit_layout);

        mDepositConfirmButton = (Button) findViewById(R.id.set_money_confirm_button);
        mApplication = (GlobalApplication) getApplication();
        mTitle = (TextView) findViewById(R.id.menu_title_text);
        mTitle.setText("设定监督金额");

        mItem1 = (Button) findViewById(R.id.item1);
        mItem2 = (Button) findViewById(R.id.item2);
        mItem3 = (Button) findViewById(R.id.item3);
        mItem4 = (Button) findViewById(R.id.item4);
        mItem5 = (Button) findViewById(R.id.item5);
        mItem6 = (Button) findViewById(R.id.item6);
        mItem8 = (Button) findViewById(R.id.item8);
        mItem9 = (Button) findViewById(R.id.item9);
        mItem7 = (Button) findViewById(R.id.item7);


        mSecondLineLayout = (LinearLayout) findViewById(R.id.second_line_layout);

        mButtons = new ArrayList<>();
        mButtons.add(mItem1);
        mButtons.add(mItem2);
        mButtons.add(mItem3);
        mButtons.add(mItem4);
        mButtons.add(mItem5);
        mButtons.add(mItem6);
        mButtons.add(mItem7);

        // Start with nothing selected, so the confirm button rejects a click until an item is
        // tapped.
        mSelectedDeposit = 0;
        mSelectedDepositId = 0;
        mIsSelectedOne = false;
        mLeftBackButton = (Button) findViewById(R.id.menu_back_button);

        mDepositChooseLayout = (LinearLayout) findViewById(R.id.deposit_choose_layout);


        int screenHeight=mApplication.getScreenHeight(this);
        int screenWidth=mApplication.getScreenWidth(this);
        //圈起布局
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mDepositChooseLayout.getLayoutParams();
        // Sizes come from integer arithmetic on screen pixels; on a 1280 by 720 screen the height
        // is 1280*0.43 = 550 and the width is 1280*220/250 = 1126, with both taken from the screen
        // height.
        params.height=(int)(screenHeight*0.43);
        params.width=screenHeight*220/250;
        // Multiplying before dividing keeps integer precision; at 1280 by 720, top = 1280*170/615
        // = 353 and left = right = 720*25/345 = 52.
        int top=screenHeight*170/615;
        int left=screenWidth*25/345;
        int right=screenWidth*25/345;
        params.setMargins(left,top,right,0);

        //由于圈起布局改变大小所引发的 第二排的边距改变
        LinearLayout.LayoutParams paramsSecondLine=(LinearLayout.LayoutParams) mSecondLineLayout.getLayoutParams();
        // The choice area's size changes with the screen, so the second row's vertical margins are
        // scaled too; at a width of 720 they are 720*28/615 = 32 above and 720*30/615 = 35 below.
        paramsSecondLine.setMargins(0,screenWidth*28/615,0,screenWidth*30/615);

        //2、5、8按钮的自适应留边
        LinearLayout.LayoutParams params_2=(LinearLayout.LayoutParams) mItem2.getLayoutParams();
        // The middle buttons of each row get equal side margins of width*35/345, for example 73
        // pixels at a width of 720.
        params_2.setMargins(screenWidth*35/345,0,screenWidth*35/345,0);
        LinearLayout.LayoutParams params_5=(LinearLayout.LayoutParams) mItem5.getLayoutParams();
        params_5.setMargins(screenWidth*35/345,0,screenWidth*35/345,0);
        LinearLayout.LayoutParams params_8=(LinearLayout.LayoutParams) mItem8.getLayoutParams();
        params_8.setMargins(screenWidth*35/345,0,screenWidth*35/345,0);


        SharedPreferences sharedPreferences = getSharedPreferences("config.txt", Context.MODE_PRIVATE);
        // True only when the stored PAY_TIME count is above zero; a missing key falls back to 0
        // and yields false.
        mIsFirstTime = sharedPreferences.getInt(getResources().getString(R.string.PAY_TIME), 0) > 0;

        mOkHttpClient = new OkHttpClient();

        // At 1280 by 720 the confirm button becomes 1280*41/445 = 117 high and 720*154/250 = 443
        // wide, with a bottom margin of 1280*28/445 = 80.
        mDepositConfirmButton.getLayoutParams().height=screenHeight*41/445;
        mDepositConfirmButton.getLayoutParams().width=screenWidth*154/250;
        ((RelativeLayout.LayoutParams)mDepositConfirmButton.getLayoutParams()).setMargins(0, 0,0,screenHeight*28/445);

        mDepositTypeList = new ArrayList<>();

        // The progress dialog is shown and the choice area hidden while the list is filled, and
        // both are reversed once the seven entries are in; because the list is filled locally,
        // this all happens within this one call.
        showProgressWithMessage("正在获取数据");
        loadingDialog.show();
        setDepositChooseLayoutVisibility(View.GONE);

        // Entries run from the smallest to the largest amount to match item1 to item7; for
        // example, tapping mItem4 selects the fourth entry, DepositType(4, 2).
        mDepositTypeList.add(new DepositType(7, 0.1f));
        mDepositTypeList.add(new DepositType(6, 0.5f));
        mDepositTypeList.add(new DepositType(5, 1));
        mDepositTypeList.add(new DepositType(4, 2));
        mDepositTypeList.add(new DepositType(3, 3));
        mDepositTypeList.add(new DepositType(2, 5));
        mDepositTypeList.add(new DepositType(1, 10));
        loadingDialog.dismiss();
        setDepositChooseLayoutVisibility(View.VISIBLE);
    }

    /*区域n 其他控件函数*/
    private void showProgressWithMessage(String message) {
        // A new dialog is created on each call, so loadingDialog refers to the most recent one;
        // being cancelable, it can be dismissed with back.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(message);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(true);
    }

    /*监听*/
    private void setListeners(){
        mApplication.addActivity(this);

        mDepositConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pick is required first; mIsSelectedOne stays false until an item click passes
                // the list-size check.
                if(!mIsSelectedOne){
                    Toast.makeText(SetDepositActivity.this,"未选择金额",Toast.LENGTH_SHORT).show();
                    return;
                }
                // A zero amount skips payment entirely and opens ShadesActivity with isPay false,
                // finishing this screen.
                if(mSelectedDeposit==0){
                    Intent intent = new Intent(SetDepositActivity.this, ShadesActivity.class);
                    intent.putExtra("isPay",false);
                    startActivity(intent);
                    finish();
                }else{
                    /*弹出对话框*/
                    AlertDialog.Builder builder = new AlertDialog.Builder(SetDepositActivity.this);
                    //加载当前对话框需要的对话框布局
                    View mDialogView = getLayoutInflater().inflate(R.layout.choose_deposit_access, null);
                    Button confirmPayButton = (Button) mDialogView.findViewById(R.id.confirm_pay_button);
                    builder.setView(mDialogView);
                    mDialog = builder.create();
                    mDialog.show();

                    /*监听 对话框中确认付款按钮*/
                    confirmPayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This runs at click time, after mDepositAccessGroup and mAliPayButton
                            // have been assigned below, so assigning them after the listener is
                            // set still works; any choice other than Alipay is only logged.
                            int checkId = mDepositAccessGroup.getCheckedRadioButtonId();
                            if (checkId == mAliPayButton.getId()) {//alipay
                                payV2();
                            }
                            else {
                                Log.e(TAG,"(onClick) --- wrong checkID");
                            }
                        }
                    });
                    // These lookups go through mDialog after show(), when the dialog's content
                    // view is installed.
                    mAliPayButton = (RadioButton) mDialog.findViewById(R.id.deposit_access_radio_button_alipay);
                    mDepositAccessGroup = (RadioGroup) mDialog.findViewById(R.id.deposit_access_radioGroup);
                    mDialogTitleText=(TextView)mDialog.findViewById(R.id.pay_text);
                    // Float concatenation formats the amount, so a pick of 10 shows "10.0 元" and a
                    // pick of 0.1 shows "0.1 元".
                    mDialogTitleText.setText(mSelectedDeposit+" 元");
                }
            }
        });

        mItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size check guarantees that indices 0 to 6 exist; with a shorter list the tap
                // leaves the selection unchanged and shows an error toast.
                if (mDepositTypeList != null && mDepositTypeList.size() >= 7) {
                    setSelectedItem(0);
                    // The selection is stored before the highlight changes, so the highlighted
                    // button matches the stored amount.
                    changeBackground(v.getId());
                } else {
                    Log.e(TAG, "(onClick) ---mDepositTypeList is null");
                    Toast.makeText(SetDepositActivity.this,"获取数据错误",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDepositTypeList != null && mDepositTypeList.size() >= 7) {
                    setSelectedItem(1);
                    changeBackground(v.getId());
                } else {
                    Log.e(TAG, "(onClick) ---mDepositTypeList is null");
                    Toast.makeText(SetDepositActivity.this,"获取数据错误",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDepositTypeList != null && mDepositTypeList.size() >= 7) {
                    setSelectedItem(2);
                    changeBackground(v.getId());
                } else {
                    Log.e(TAG, "(onClick) ---mDepositTypeList is null");
                    Toast.makeText(SetDepositActivity.this,"获取数据错误",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mItem4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDepositTypeList != null && mDepositTypeList.size() >= 7) {
                    setSelectedItem(3);
                    changeBackground(v.getId());
                } else {
                    Log.e(TAG, "(onClick) ---mDepositTypeList is null");
                    Toast.makeText(SetDepositActivity.this,"获取数据错误",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mItem5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDepositTypeList != null && mDepositTypeList.size() >= 7) {
                  setSelectedItem(4);
                    changeBackground(v.getId());
                } else {
                    Log.e(TAG, "(onClick) ---mDepositTypeList is null");
                    Toast.makeText(SetDepositActivity.this,"获取数据错误",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mItem6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDepositTypeList != null && mDepositTypeList.size() >= 7) {
                    setSelectedItem(5);
                    changeBackground(v.getId());
                } else {
                    Log.e(TAG, "(onClick) ---mDepositTypeList is null");
                    Toast.makeText(SetDepositActivity.this,"获取数据错误",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mItem7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDepositTypeList != null && mDepositTypeList.size() >= 7) {
                    setSelectedItem(6);
                    changeBackground(v.getId());
                } else {
                    Log.e(TAG, "(onClick) ---mDepositTypeList is null");
                    Toast.makeText(SetDepositActivity.this,"获取数据错误",Toast.LENGTH_SHORT).show();
                }
            }
        });

        mLeftBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves for MonitorModeActivity and finishes this screen, so it is not left
                // on the back stack.
                Intent intent = new Intent(SetDepositActivity.this, MonitorModeActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    public void setDepositChooseLayoutVisibility(int visibility) {
        mDepositChooseLayout.setVisibility(visibility);
    }

    private void changeBackground(int id) {    //当点中某个item后，改变这个item的背景图片和其他item的背景图
        // Exactly the button whose id matches gets selected and every other listed button is
        // cleared, which keeps a single highlight; an id not in mButtons clears them all.
        for (int i = 0; i < mButtons.size(); i++) {
            if (mButtons.get(i).getId() == id) {
                mButtons.get(i).setSelected(true);
            } else {
                mButtons.get(i).setSelected(false);
            }
        }
    }


    /**
     * @param selectedItem ：金额列表中的位置
     */

    public void setSelectedItem(int selectedItem) {
        // Out-of-range positions, such as -1 or 7 with seven entries, only log an error and keep
        // the previous amount, id and flag.
        if (selectedItem >= 0 && selectedItem <= mDepositTypeList.size() - 1) {
            mSelectedDeposit = mDepositTypeList.get(selectedItem).getAm();
            mSelectedDepositId = mDepositTypeList.get(selectedItem).getId();
            mIsSelectedOne = true;
        } else {
            Log.e(TAG, "(setSelectedItem) --- error item");
        }
    }

    /**
     * 支付宝支付业务示例
     */
    public void payV2() {
        // A zero amount gets a prompt toast, while an empty APPID returns silently without any
        // feedback.
        if (mSelectedDeposit == 0) {
            Utility.showToast("请先选择金额");
        } else if (TextUtils.isEmpty(APPID)) {
            return;
        } else {
            // Order building and the network call run on a new thread, so the click handler
            // returns at once.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // The order parameter map is built from APPID and the chosen amount;
                    // orderParam is the string sent to the SDK and strToSign is the part the
                    // server signs.
                    Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(APPID, true, mSelectedDeposit);
                    final String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
                    final String strToSign = OrderInfoUtil2_0.getStrToSign(params);
                    FormBody formBody = new FormBody.Builder()
                            .add("biz_content", strToSign)
                            .build();
                    // The server's signing endpoint is reached through the application's shared
                    // client and base URL.
                    Request request = new Request.Builder()
                            .url(mApplication.getServerUrl() + "/day0901/EncryptAndSign")
                            .post(formBody)
                            .build();
                    // 由服务端对订单参数加签
                    mApplication.getOkHttpClient().newCall(request)
                            .enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // A network failure is reported through onPayFailed, which
                                    // switches to the UI thread for its toast.
                                    Log.d(TAG, "onFailure: " + e.getMessage());
                                    e.printStackTrace();
                                    onPayFailed();
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // Any status other than 200 closes the response and counts as
                                    // a failed payment.
                                    if (response.code() != 200) {//网络请求失败
                                        response.close();
                                        Log.d(TAG, "onResponse: data error");
                                        onPayFailed();
                                    } else {//网络请求成功
                                        // string() reads the whole body and closes it; the body
                                        // text is used as the signature.
                                        final String responseBody = response.body().string();
                                        Log.d(TAG, "onResponse: " + response.toString() + "\n; responseBody " + responseBody);
                                        // The signature is appended as "&sign=" plus the raw body
                                        // text, without encoding, after the unsigned order
                                        // parameters.
                                        final String orderInfo = orderParam + "&" + "sign" + "=" + responseBody;

                                        // PayTask runs here on OkHttp's callback thread, not the
                                        // UI thread, and its result map is handled in the same
                                        // callback.
                                        PayTask alipay = new PayTask(SetDepositActivity.this);
                                        Map<String, String> result = alipay.payV2(orderInfo, true);
                                        Log.i("msp", result.toString());

                                        // The raw SDK result map is kept in a field and wrapped in
                                        // PayResult to read the status and the result string.
                                        mPayCallbackMap = result;
                                        PayResult payResult = new PayResult(mPayCallbackMap);
                                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                                        String resultStatus = payResult.getResultStatus();
                                        // 判断resultStatus 为9000则代表支付成功
                                        if (TextUtils.equals(resultStatus, "9000")) {
                                            // Only status "9000" takes the success path; any other
                                            // status goes to onPayFailed.
                                            Log.d(TAG, "resultInfo" + resultInfo);
                                            // The result string is parsed as JSON, and the trade
                                            // numbers and total come from its
                                            // alipay_trade_app_pay_response part.
                                            PayResult.Result resultBean = new Gson().fromJson(resultInfo, PayResult.Result.class);
                                            RefundBean refundBean = GlobalApplication.getInstance().getRefundBean();
                                            refundBean.trade_no = resultBean.alipay_trade_app_pay_response.trade_no;
                                            refundBean.out_trade_no = resultBean.alipay_trade_app_pay_response.out_trade_no;
                                            // The object returned by getRefundBean is filled in
                                            // place, with the refund amount set to the full paid
                                            // total.
                                            refundBean.refund_amount = resultBean.alipay_trade_app_pay_response.total_amount;

                                            // onPaySuccess saves the trade and finishes the
                                            // activity before the report is queued; the report
                                            // needs only mApplication and the bean.
                                            onPaySuccess(refundBean);
                                            // 每次支付成功上报服务器
                                            reportPaySuccess(refundBean);
                                            Log.d(TAG, "handleMessage: " + refundBean.toString());
                                        } else {
                                            onPayFailed();
                                            Log.d(TAG, "handleMessage: failed" + payResult.toString());
                                        }
                                    }
                                }
                            });
                }
            };
            // A plain thread runs the runnable once; nothing here keeps a reference to it or joins
            // it.
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    private void reportPaySuccess(RefundBean mRefundBean) {
        // A null bean counts as a failed report and shows the failure toast.
        if (mRefundBean == null) {
            onReportFailed();
        } else {
            Log.d(TAG, "reportPaySuccess: ");
            // The report sends the same three values that onPaySuccess saves.
            FormBody formBody = new FormBody.Builder()
                    .add("trade_no", mRefundBean.trade_no)
                    .add("out_trade_no", mRefundBean.out_trade_no)
                    .add("refund_amount", mRefundBean.refund_amount)
                    .build();
            Request request = new Request.Builder()
                    .url(mApplication.getServerUrl() + "/day0901/PaySuccessRecord")
                    .post(formBody)
                    .build();
            mApplication.getOkHttpClient().newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.d(TAG, "onFailure: reportPaySuccess");
                            onReportFailed();
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            int responseCode = response.code();
                            // Only the status code is needed, so the response is closed right
                            // after reading it.
                            response.close();
                            Log.d(TAG, "onResponse: reportPaySuccess" + responseCode);
                            // A non-200 report shows the same failure toast as a failed payment,
                            // even though PayTask already returned success.
                            if (responseCode != 200) {
                                onReportFailed();
                            } else {
                                Utility.showToast("支付成功！");
                                Log.d(TAG, "onResponse: reportPaySuccess success");
                            }
                        }
                    });
        }
    }

    private Map<String, String> mPayCallbackMap;

    private void onPaySuccess(RefundBean refundBean) {
        // Both trade numbers must be non-empty; otherwise nothing is saved, no toast appears and
        // the screen stays open.
        if (refundBean != null && !TextUtils.isEmpty(refundBean.trade_no) && !TextUtils.isEmpty(refundBean.out_trade_no)) {
            SharedPreferences sharedPreferences = getSharedPreferences("config.txt", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // These keys go into the same "config.txt" preferences file from which findView reads
            // PAY_TIME.
            editor.putString("BILL_NUM", refundBean.trade_no);
            editor.putString("OUT_TRADE_NO", refundBean.out_trade_no);
            editor.putString("REFUND_AMOUNT", refundBean.refund_amount);
            // commit writes synchronously, so the values are stored before ShadesActivity starts.
            editor.commit();

            Intent intent = new Intent(SetDepositActivity.this, ShadesActivity.class);
            // isPay true tells ShadesActivity that a payment went through, unlike the zero-amount
            // path, which passes false.
            intent.putExtra("isPay",true);
            startActivity(intent);
            finish();
        }

    }

    private void onReportFailed() {
        // A failed report reuses the payment-failure toast.
        onPayFailed();
    }

    private void onPayFailed() {
        // Callers reach this from OkHttp or payment threads, so the toast is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utility.showToast("支付失败");
            }
        });
    }
}
