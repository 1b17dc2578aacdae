/*
 * Shows a screen where the user approves or rejects an unsubscribe request for an order and types
 * a remark. onCreate reads the "flag" extra (0 approve, 1 reject) and the "orderId" extra, then
 * styles the action button and hint to match. onClick either closes the screen or sends the
 * decision through testrefundCheckUrl, which posts orderId, status and remark as a JSON body. On a
 * "00000" reply code the screen returns result code 400 with a "status" flag to its caller; any
 * other code or a network failure just closes it.
 */
package com.weltemex.tripawaySp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.view.image.RoundImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MyOrderOperateActivity extends BaseActivity implements View.OnClickListener{
    private TextView myOrderOperateTv;//操作按钮//
    private EditText myOrderOperateReasonTv;//编辑框//
    private RoundImageView myOrderOperatorIv;
    private TextView myOrderOperateCancelTv;//左边取消//
    private TextView myOrderOperateButtonTv;//右边订单操作按钮//
    private ImageView closeIv;//关闭图标//
    private int operateType;//操作类型：0同意，1拒绝//
    private String orderId="";//订单Id//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_operate);
        // A missing "flag" extra yields 0, so the screen then behaves as approve.
        operateType=getIntent().getIntExtra("flag",0);
        orderId=getIntent().getStringExtra("orderId");
        AppManager.getAppManager().addActivity(this);
        //初始化控件//
        myOrderOperateTv= (TextView) findViewById(R.id.my_order_operate_button_tv);
        myOrderOperateReasonTv= (EditText) findViewById(R.id.my_order_operate_reason_tv);
        myOrderOperatorIv= (RoundImageView) findViewById(R.id.my_order_operate_head_iv);
        myOrderOperateCancelTv= (TextView) findViewById(R.id.my_order_operate_cancel_tv);
        myOrderOperateButtonTv= (TextView) findViewById(R.id.my_order_operate_button_tv);
        // Cancel and the action button both go to onClick below; the close icon uses
        // mOnClickListener instead.
        myOrderOperateCancelTv.setOnClickListener(this);
        myOrderOperateButtonTv.setOnClickListener(this);
        closeIv= (ImageView) findViewById(R.id.my_order_operate_closed_iv);
        ImageLoader.getInstance().displayImage("http://img03.store.sogou.com/app/a/10010016/67e72f7d046ad3b5869b9b9b8183af13",myOrderOperatorIv);
        closeIv.setOnClickListener(mOnClickListener);
        // The default display's width and height are copied into this window's layout params.
        int screenWidth= getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight=getWindow().getWindowManager().getDefaultDisplay().getHeight();
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();  //获取对话框当前的参数值
        windowParams.width=screenWidth;
        windowParams.height=screenHeight;
        // A flag other than 0 or 1 keeps the layout's default button look and hint.
        if(operateType==0){
            myOrderOperateTv.setBackgroundResource(R.drawable.shape_my_order_operate_agree_normal);
            myOrderOperateTv.setText(R.string.product_order_detail_unsubscribe_agree_str);
            myOrderOperateReasonTv.setHint(R.string.product_order_detail_unsubscribe_agree_text);
        }else if(operateType==1){
            myOrderOperateTv.setBackgroundResource(R.drawable.shape_my_order_operate_refuse_normal);
            myOrderOperateTv.setText(R.string.product_order_detail_unsubscribe_refuse_str);
            myOrderOperateReasonTv.setHint(R.string.product_order_detail_unsubscribe_refuse_text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.my_order_operate_cancel_tv:
                finish();
                break;
            case R.id.my_order_operate_button_tv:
                // Maps operateType to the status word the server takes: 0 sends "allow", 1 sends
                // "refuse", and any other value sends nothing.
                if(operateType==0){
                    //同意//
                    testrefundCheckUrl("allow");
                }else if(operateType==1){
                    //拒绝//
                    testrefundCheckUrl("refuse");
                }
                break;
        }
    }
    /**
     * 退订审核请求接口//
     * @param result 审核结果（allow/refuse）//
     */
    private void testrefundCheckUrl(String result) {
        try {
            JSONObject params = new JSONObject();
            params.put("orderId", orderId);
            params.put("status",result);
            // The remark is the editor text as typed and may be an empty string.
            params.put("remark",myOrderOperateReasonTv.getText().toString());
            StringEntity entity = null;
            // The body is the JSON text in UTF-8, e.g.
            // {"orderId":"123","status":"allow","remark":"ok"}.
            entity = new StringEntity(params.toString(), "UTF-8");
            HttpUtil.post(Url.myOrder_refundCheck_url, entity, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Only "00000" counts as success; optString gives "" when "code" is absent, so
                    // such a reply takes the else branch.
                    if ("00000".equals(response.optString("code"))) {
                         Intent intent=new Intent(MyOrderOperateActivity.this,TripOrderDetailActivity.class);
                         intent.putExtra("status", true);
                        // setResult does not start TripOrderDetailActivity; the caller receives
                        // code 400 and the extra "status" = true as the sign that the review went
                        // through.
                        setResult(400, intent);
                        finish();
                    }
                    else {
                        finish();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // No result is set on this path, so the caller gets the default canceled
                    // result.
                    throwable.printStackTrace();
                    finish();
                }
            });
        } catch (Exception e) {
            // A failure while building the JSON or the entity is only printed and the screen stays
            // open.
            e.printStackTrace();
        }
    }
}
