/*
 * Shows one order's details, fetched by the "OrderId" the launching Intent carries, and lets the
 * user agree to or refuse a refund request, call the customer or open a chat with them. onCreate
 * wires the views and starts the detail GET. A success reply with code "00000" is parsed by
 * myOrderdetail into orderInfo and memberList, after which initall fills the views and
 * setInitialHeight sizes the list views. Clicks arrive in onClick: a refund container opens a
 * confirmation dialog and records the choice in finalconfirm. Its confirm button posts the
 * decision, and the result dialog reads finalconfirm again to choose its message.
 */
package com.weltemex.tripawaySp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.adapter.MemberListAdapter;
import com.weltemex.tripawaySp.bean.Customer;
import com.weltemex.tripawaySp.bean.MyOrderInfo;
import com.weltemex.tripawaySp.bean.PartnerInfo;
import com.weltemex.tripawaySp.bean.ProductNewInfo;
import com.weltemex.tripawaySp.bean.ResourceInfo;
import com.weltemex.tripawaySp.dialog.ApplyExitDialog;
import com.weltemex.tripawaySp.dialog.FindPassWordResultDialog;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.LogUtil;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class TripOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private List<ResourceInfo> additionalList;
    /**
     * Travel partners parsed from the "partner" array; this same instance is handed to
     * memberAdapter in onCreate, so rows added here appear after notifyDataSetChanged.
     */
    private List<PartnerInfo> memberList;
    /**
     * Stays null until a detail response with code "00000" arrives; initall, the chat case in
     * onClick and testrefundCheckUrl all read it.
     */
    private MyOrderInfo orderInfo;
    private MemberListAdapter memberAdapter;
    private ListView additionalServiceListView;
    private ListView memberListView;
    private LinearLayout agreeMentContainer, refuseMentContainer, contactLayout;
    /**
     * True for agreement, false for refusal; set when a refund dialog opens, then read by that
     * dialog's confirm button and again by the result dialog.
     */
    private boolean finalconfirm;
    /**
     * Kept as a field because onClick and the call dialog read its text after initall has filled
     * it.
     */
    private TextView orderTelephone;
    /**
     * Kept as a field so the result dialog can change the shown state after a successful
     * agreement.
     */
    private TextView orderStateValue;

    public List<ResourceInfo> getAdditionalList() {
        return additionalList;
    }

    public void setAdditionalList(List<ResourceInfo> additionalList) {
        this.additionalList = additionalList;
    }

    public List<PartnerInfo> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<PartnerInfo> memberList) {
        this.memberList = memberList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_product_order_detail);
        setSecondTitle(R.string.product_order_detail_title_name);
        AppManager.getAppManager().addActivity(this);
        memberListView = (ListView) findViewById(R.id.product_order_detail_members_listview);
        additionalServiceListView = (ListView) findViewById(R.id.product_order_detail_additional_services_listview);
        agreeMentContainer = (LinearLayout) findViewById(R.id.layout_unsubscribe_agreement_container);
        refuseMentContainer = (LinearLayout) findViewById(R.id.layout_unsubscribe_refusement_container);
        contactLayout = (LinearLayout) findViewById(R.id.layout_contactment_container);
        contactLayout.setOnClickListener(this);
        refuseMentContainer.setOnClickListener(this);
        agreeMentContainer.setOnClickListener(this);
        // Concatenating with "" turns a missing extra into the text "null", so the request always
        // gets a non-null id.
        String id = getIntent().getStringExtra("OrderId") + "";
        // This only starts the request; myOrderdetail later runs from the response callback and
        // adds to memberList and notifies memberAdapter, so both must be created in this method
        // before that callback can fire.
        getOrderDetailtUrl(id);
        memberList = new ArrayList<PartnerInfo>();
        memberAdapter = new MemberListAdapter(this, memberList);
        additionalList = new ArrayList<ResourceInfo>();
        memberListView.setAdapter(memberAdapter);
    }

    /**
     * Copies orderInfo into the views; it must run only after myOrderdetail has finished setting
     * orderInfo.
     */
    private void initall() {
        TextView orderZhCNName = (TextView) findViewById(R.id.product_order_detail_responsor_zhCN_name_tv);
        TextView orderEnUSName = (TextView) findViewById(R.id.product_order_detail_responsor_enUS_name_tv);
        orderTelephone = (TextView) findViewById(R.id.product_order_detail_responsor_telephone_tv);
        orderTelephone.setOnClickListener(this);
        TextView orderNationality = (TextView) findViewById(R.id.product_order_detail_responsor_nationality_tv);
        TextView orderIdentifyNumber = (TextView) findViewById(R.id.product_order_detail_responsor_identify_number_tv);
        TextView orderMessageText = (TextView) findViewById(R.id.layout_product_order_detail_unsubscribe_message_text_container);
        TextView orderNumber = (TextView) findViewById(R.id.product_order_number_tv);
        TextView orderDate = (TextView) findViewById(R.id.product_order_date_tv);
        TextView orderBaseExpensesPrice = (TextView) findViewById(R.id.product_base_expenses_price_tv);
        TextView orderBaseExpensesamount = (TextView) findViewById(R.id.product_base_expenses_amount_tv);
        TextView orderTotalPrices = (TextView) findViewById(R.id.product_order_total_prices_tv);
        TextView orderTotalPriceLevel = (TextView) findViewById(R.id.product_order_total_price_level_tv);
        TextView orderCircleStartTime = (TextView) findViewById(R.id.product_order_circle_start_time_tv);
        TextView orderCircleEndTime = (TextView) findViewById(R.id.product_order_circle_end_time_tv);
        orderStateValue = (TextView) findViewById(R.id.product_order_state_value_tv);
        TextView orderDetailOrderItemName = (TextView) findViewById(R.id.product_order_detail_orderItem_name_tv);
        TextView orderDetailOrderItemIntroduce = (TextView) findViewById(R.id.product_order_detail_orderItem_introduce_tv);
        ImageView orderDetailOrderItemImg = (ImageView) findViewById(R.id.product_order_detail_orderItem_img);
        View layoutProductOrderDetailView1 = findViewById(R.id.layout_product_order_detail_view1);
        View layoutProductOrderDetailView2 = findViewById(R.id.layout_product_order_detail_view2);

        // A detail without "receiver" leaves the customer fields as the layout has them.
        if (orderInfo.getCustomer() != null) {
            orderZhCNName.setText(orderInfo.getCustomer().getCname());

            String nickname = orderInfo.getCustomer().getNicename();
            if (!StringUtils.isEmpty(nickname)) {
                // A nickname longer than four characters is cut to its first five plus "...", so
                // "Alexandra" shows as "(Alexa...)".
                if (nickname.length() > 4) {
                    nickname = orderInfo.getCustomer().getNicename()
                            .substring(0, 5)
                            + "...";
                }
            } else {
                orderEnUSName.setText("");
            }
            orderEnUSName.setText("(" + nickname + ")");

            String identityString = orderInfo.getCustomer().getUsersIdentity();

            if (StringUtils.isEmpty(identityString)) {
                identityString = "";
            }

            // Each optional customer field falls back to "" when StringUtils.isEmpty reports it
            // empty, so the view is cleared rather than left with layout text.
            orderIdentifyNumber.setText(identityString);

            String mobileString = orderInfo.getCustomer().getMobile();

            if (StringUtils.isEmpty(mobileString)) {
                mobileString = "";
            }
            orderTelephone.setText(mobileString);

            String addressString = orderInfo.getCustomer().getAddress();

            if (StringUtils.isEmpty(addressString)) {
                addressString = "";
            }
            // The customer's address is what fills the view named for nationality.
            orderNationality.setText(addressString);
        }
        // myOrderdetail reads every value with optString, which gives "" for an absent key, so
        // these views get empty text rather than null.
        orderMessageText.setText(orderInfo.getLeaveword());
        orderNumber.setText(orderInfo.getOrderNum());
        orderDate.setText(orderInfo.getOrderTime());
        orderBaseExpensesPrice.setText(orderInfo.getPrice());
        orderBaseExpensesamount.setText(orderInfo.getAmount());
        orderTotalPrices.setText(orderInfo.getTotalPrice());
        orderTotalPriceLevel.setText(orderInfo.getRefundEasyCh());
        orderCircleStartTime.setText(orderInfo.getPeriodStart());
        orderCircleEndTime.setText(orderInfo.getPeriodEnd());
        orderStateValue.setText(orderInfo.getOrderStatusCh());
        if (orderInfo.getMyProductInfo() != null) {
            orderDetailOrderItemName.setText(orderInfo.getMyProductInfo().getTitle());
            orderDetailOrderItemIntroduce.setText(orderInfo.getMyProductInfo()
                    .getDescription());
            // The image URL is Url.imgHost followed by the product's titleImg; an empty titleImg
            // leaves just the host.
            ImageLoader.getInstance().displayImage(Url.imgHost + orderInfo.getMyProductInfo().getTitleImg(), orderDetailOrderItemImg);
        }
        // optString gives "" for a missing status, so equals never sees null; only "apply_refund"
        // shows the agree and refuse controls and their two separator views.
        if (orderInfo.getOrderStatus().equals("apply_refund")) {
            agreeMentContainer.setVisibility(View.VISIBLE);
            refuseMentContainer.setVisibility(View.VISIBLE);
            layoutProductOrderDetailView1.setVisibility(View.VISIBLE);
            layoutProductOrderDetailView2.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sets the list's layout height to the sum of every row plus the dividers between them, so all
     * rows are laid out at full size instead of scrolling inside the list.
     */
    private void setInitialHeight(ListView listView) {
        if (listView == null)
            return;
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView
                .getAdapter();
        // A list with no adapter is left at its current height.
        if (listAdapter == null) {

            return;
        }
        int totalHeight = 0; // 初始化高度
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) { // listAdapter.getCount()返回的是item的个数
            // Passing null as convertView inflates a new row for every position, so this costs one
            // inflation per item.
            View listItem = listAdapter.getView(i, null, listView);// 获取listview的每一个item
            // Both measure specs are 0, meaning UNSPECIFIED, so each row reports its natural size
            // without the list's width as a limit.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        totalHeight += listView.getDividerHeight() * (count - 1);
        // params.height最后得到整个ListView完整显示需要的高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The new height applies on the next layout pass of the list.
        params.height = totalHeight;
    }

    private void getOrderDetailtUrl(String id) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("orderId", id);
        // The order id is appended to the detail URL path.
        HttpUtil.get(Url.myOrder_detaillist_url + id, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.i("TripOrderDetailActivity", "订单详情接口", response.toString());
                // Any other code leaves the screen as the layout shows it, with orderInfo still
                // null.
                if ("00000".equals(response.optString("code"))) {
                    myOrderdetail(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures are passed to the base handler only; nothing on screen changes.
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Builds orderInfo from the "data" object and then renders it. "data" must be present,
     * because orderDetailObj is dereferenced without a check.
     */
    private void myOrderdetail(JSONObject response) {
        orderInfo = new MyOrderInfo();

        JSONObject orderDetailObj = response.optJSONObject("data");
        // Partners are appended without clearing memberList first, so each successful response
        // adds its partners to whatever is already there.
        JSONArray partnerArray = orderDetailObj.optJSONArray("partner");
        if (partnerArray != null) {
            for (int i = 0; i < partnerArray.length(); i++) {
                PartnerInfo partnerInfo = new PartnerInfo();
                partnerInfo.setRealName(partnerArray.optJSONObject(i).optString("realName"));
                partnerInfo.setIdNo(partnerArray.optJSONObject(i).optString("idNo"));
                memberList.add(partnerInfo);
            }
        }


        JSONObject receiverObj = orderDetailObj.optJSONObject("receiver");
        // Without "receiver" or "product" the order keeps null for it, and initall leaves those
        // fields empty.
        if (receiverObj != null) {

            Customer customer = new Customer();
            // This userId later becomes the chat's "receiveId" in onClick.
            customer.setUserId(receiverObj.optString("userId"));
            customer.setCname(receiverObj.optString("realName"));
            customer.setNicename(receiverObj.optString("nickName"));
            customer.setUsersIdentity(receiverObj.optString("usersIdentity"));
            customer.setMobile(receiverObj.optString("mobile"));
            customer.setAddress(receiverObj.optString("address"));
            orderInfo.setCustomer(customer);

        }

        JSONObject productObj = orderDetailObj.optJSONObject("product");
        if (productObj != null) {
            ProductNewInfo myProductInfo = new ProductNewInfo();
            myProductInfo.setTitle(productObj.optString("title"));
            myProductInfo.setDescription(productObj.optString("description"));
            myProductInfo.setTitleImg(productObj.optString("titleImg"));
            orderInfo.setMyProductInfo(myProductInfo);
        }

        // The server's "no" becomes the order number and "createTime" the order time; "id" is what
        // the refund request sends back as orderId.
        orderInfo.setId(orderDetailObj.optString("id"));
        orderInfo.setLeaveword(orderDetailObj.optString("leaveword"));
        orderInfo.setOrderNum(orderDetailObj.optString("no"));
        orderInfo.setOrderTime(orderDetailObj.optString("createTime"));
        orderInfo.setPrice(orderDetailObj.optString("price"));
        orderInfo.setTotalPrice(orderDetailObj.optString("totalPrice"));
        orderInfo.setRefundEasy(orderDetailObj.optString("refundPolicy"));
        orderInfo.setPeriodStart(orderDetailObj.optString("beginDate"));
        orderInfo.setPeriodEnd(orderDetailObj.optString("endDate"));
        orderInfo.setOrderStatus(orderDetailObj.optString("status"));
        orderInfo.setAmount(orderDetailObj.optString("amount"));

        // initall runs only after every setter above, since it reads all of them.
        initall();
        setInitialHeight(additionalServiceListView);
        // setInitialHeight builds rows through the adapter, which already sees the new partners in
        // memberList, so the height counts them before the notify below.
        setInitialHeight(memberListView);
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_unsubscribe_agreement_container:
                unsubscribeDailog(true);
                break;
            case R.id.layout_unsubscribe_refusement_container:
                unsubscribeDailog(false);
                break;
            case R.id.layout_contactment_container: {
                // The chat target is the customer's userId and name, so nothing opens until
                // myOrderdetail has set orderInfo with a customer.
                if (orderInfo == null || orderInfo.getCustomer() == null) {
                    break;
                }
                Intent talkIntent = new Intent(this, ChatActivity.class);
                talkIntent.putExtra("receiveId", orderInfo.getCustomer().getUserId());
                talkIntent.putExtra("title", orderInfo.getCustomer().getCname());
                startActivity(talkIntent);
                // The transition animation is played right after the chat screen is started.
                activityAnimationOpen();

            }
            break;
            case R.id.product_order_detail_responsor_telephone_tv:
                // An empty number opens no dialog.
                if (StringUtils.isEmpty(orderTelephone.getText().toString())) {
                    // do nothing
                } else {
                    callphoneDailog();
                }
                break;
            default:
                break;
        }

    }


    /**
     * Asks for confirmation before dialling the number shown in orderTelephone.
     */
    private void callphoneDailog() {
        final ApplyExitDialog callhoneDialog = ApplyExitDialog.createDialog(
                TripOrderDetailActivity.this,
                R.layout.dialog_reminder_layout);
        LinearLayout exitCancelLayout = (LinearLayout) callhoneDialog
                .findViewById(R.id.dialog_reminder_cancel);// 取消
        LinearLayout exitConfirmLayout = (LinearLayout) callhoneDialog
                .findViewById(R.id.dialog_reminder_confirm);// 确定
        exitConfirmLayout.setOnClickListener(this);
        TextView dialogReminderText = (TextView) callhoneDialog
                .findViewById(R.id.dialog_reminder_text);
        dialogReminderText.setText(R.string.setting_callphone_yesOrNo);
        callhoneDialog.show();
        exitCancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callhoneDialog.dismiss();
            }
        });
        exitConfirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The number is read when confirm is tapped, so it is whatever orderTelephone
                // shows at that moment.
                final String number = orderTelephone.getText().toString();
                // ACTION_CALL places the call directly, which Android permits only with the
                // CALL_PHONE permission; e.g. "5550100" becomes the URI "tel:5550100".
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                startActivity(intent);
                callhoneDialog.dismiss();
            }
        });
    }


    /**
     * Asks the user to confirm agreeing (true) or refusing (false) the refund; the choice goes
     * into finalconfirm so the confirm click and the later result dialog agree on it.
     */
    private void unsubscribeDailog(final boolean confirm) {
        final ApplyExitDialog unsubscribeDialog = ApplyExitDialog.createDialog(
                TripOrderDetailActivity.this,
                R.layout.dialog_reminder_layout);
        LinearLayout exitCancelLayout = (LinearLayout) unsubscribeDialog
                .findViewById(R.id.dialog_reminder_cancel);// 取消
        LinearLayout exitConfirmLayout = (LinearLayout) unsubscribeDialog
                .findViewById(R.id.dialog_reminder_confirm);// 确定
        exitConfirmLayout.setOnClickListener(this);
        TextView dialogReminderText = (TextView) unsubscribeDialog
                .findViewById(R.id.dialog_reminder_text);
        if (confirm) {
            dialogReminderText.setText(R.string.setting_unsubscribe_agreement);
        } else {
            dialogReminderText.setText(R.string.setting_unsubscribe_refusement);
        }

        // Stored before show, so the confirm listener below and unsubscribeSuccessDailog both see
        // this dialog's choice.
        finalconfirm = confirm;
        unsubscribeDialog.show();
        exitCancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                unsubscribeDialog.dismiss();
            }
        });
        exitConfirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // finalconfirm maps to the status sent: true gives "allow", false gives "refuse".
                if (finalconfirm) {
                    testrefundCheckUrl("allow");
                } else {
                    testrefundCheckUrl("refuse");
                }

                // The dialog closes as soon as the request is started; the outcome appears later
                // in a separate dialog from testrefundCheckUrl's callbacks.
                unsubscribeDialog.dismiss();
            }
        });
    }

    /**
     * Shows one of four messages, picked by finalconfirm (agree or refuse) and result (request
     * succeeded or not).
     */
    private void unsubscribeSuccessDailog(boolean result) {
        final FindPassWordResultDialog unsubscribesuccessDialog = FindPassWordResultDialog
                .createDialog(this, R.layout.dialog_reminder_single_layout);
        LinearLayout validateConfirmLayout = (LinearLayout) unsubscribesuccessDialog
                .findViewById(R.id.dialog_reminder_single_confirm);// 确定

        TextView dialogReminderSingleText = (TextView) unsubscribesuccessDialog
                .findViewById(R.id.dialog_reminder_single_text);

        if (finalconfirm) {
            if (result) {
                dialogReminderSingleText
                        .setText(R.string.setting_unsubscribe_agreement_success);
                // Only a successful agreement updates the state label, to this literal text; a
                // successful refusal leaves the label unchanged.
                orderStateValue.setText("退订中");
            } else {
                dialogReminderSingleText
                        .setText(R.string.setting_unsubscribe_agreement_fail);
            }

        } else {
            if (result) {
                dialogReminderSingleText
                        .setText(R.string.setting_unsubscribe_refusement_success);
            } else {
                dialogReminderSingleText
                        .setText(R.string.setting_unsubscribe_refusement_fail);
            }

        }

        unsubscribesuccessDialog.show();
        validateConfirmLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                unsubscribesuccessDialog.dismiss();

            }
        });

    }


    /**
     * Posts the refund decision as a JSON body with orderId, status and remark. orderInfo must
     * already be loaded, since its id is read first.
     */
    private void testrefundCheckUrl(final String status) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", orderInfo.getId());
            jsonObject.put("status", status);
            jsonObject.put("remark", "aaa");
            // The body is the JSON text, such as {"orderId":"42","status":"allow","remark":"aaa"}.
            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            LogUtil.d("TripOrderDetailActivity", "jsonObject", jsonObject.toString());
            HttpUtil.post(Url.myOrder_refundCheck_url, stringEntity
                    , new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    LogUtil.d("TripOrderDetailActivity", "response", response.toString());
                    // Any code other than "00000" counts as a failed decision and shows the
                    // matching failure message.
                    if ("00000".equals(response.optString("code"))) {
                        unsubscribeSuccessDailog(true);
                    } else {
                        unsubscribeSuccessDailog(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                    // Failures delivered to this overload also show the failure message for the
                    // current choice.
                    unsubscribeSuccessDailog(false);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


}
