/*
 * Shows a paged list of users who can receive a work order, filters it by nickname, and sends the
 * checked users' ids to dispatch that order. onCreate reads the order id from the intent, and
 * initViews wires the list, search box and OK button before fetching the first page. getClubMebs
 * requests one page, and loadMyClubMeb turns it into UserInfo and OrderDispatch entries appended
 * to users, mUserList and dispatchInfos, which the adapter reads. addUser and removeUser, the
 * ClubMebAdapter1.OnCheckedListener callbacks, maintain selectedUsers and redraw the receiver
 * text. OK passes those ids to dispatchUrl, which on success broadcasts a refresh and finishes.
 */
package com.weltemex.tripawaySp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.adapter.ClubMebAdapter1;
import com.weltemex.tripawaySp.bean.OrderDispatch;
import com.weltemex.tripawaySp.bean.OrgRole;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.db.UserInfoDB;
import com.weltemex.tripawaySp.editText.DeletedEditText;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.LogUtil;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.weltemex.tripawaySp.view.MBProgressHUD.MyMBProgressHUD;
import com.weltemex.tripawaySp.view.refreshandload.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class WorkOrderAssignmentActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener,ClubMebAdapter1.OnCheckedListener{

    private XListView mClubMebListView;
    private ClubMebAdapter1 mClubMebAdapter;
    private MyMBProgressHUD myFooterBar;
    private TextView receivers;
    private Button ok;
    /**
     * Next page to request. It starts at 1, advances only after a full page arrives, and onRefresh
     * resets it to 1.
     */
    private int pageNum = 1;
    /**
     * Sent as the page size, and also parsed to int to decide whether another page may exist.
     */
    private String pageSize = "10";
    private DeletedEditText mSearchEdit;
    /**
     * Current search box text, kept so refresh and load-more pass the same value to getClubMebs.
     */
    private String text = "";
    /**
     * Rows the adapter displays: either all of users or the subset whose nickname matches the
     * search prefix.
     */
    private List<UserInfo> mUserList = new ArrayList<>();
    /**
     * These two flags record which list gesture started the pending request, so the response
     * callbacks stop the matching indicator. Both are cleared when any response arrives.
     */
    private boolean isPullRefresh = false;
    private boolean isLoadmore = false;
    /**
     * Replaced in onCreate by the "orderId" intent extra, and then used both as a request
     * parameter and as the int sent to dispatch.
     */
    private String orderId = "885";


    /**
     * Every user loaded so far across pages; the search filter copies from this list into
     * mUserList.
     */
    private List<UserInfo> users = new ArrayList<>();
    /**
     * One OrderDispatch per loaded user, appended in the same order as users, and handed to the
     * adapter together with mUserList.
     */
    private List<OrderDispatch> dispatchInfos = new ArrayList<>();
    /**
     * Checked users in the order they were checked; that order drives both the receiver text and
     * the id array sent on OK.
     */
    private List<UserInfo> selectedUsers = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_orgpeo_layout1);
        orderId = getIntent().getStringExtra("orderId");
        setSecondTitle("工单分派");
        AppManager.getAppManager().addActivity(this);
        initViews();
    }

    private void initViews() {
        mClubMebListView = (XListView) findViewById(R.id.club_meb_list);
        // Load-more stays off until loadMyClubMeb sees a full page and turns it on.
        mClubMebListView.setPullLoadEnable(false);
        mClubMebListView.setPullRefreshEnable(true);
        mClubMebListView.setXListViewListener(this);
        mClubMebListView.setOnItemClickListener(this);
        myFooterBar = (MyMBProgressHUD) findViewById(R.id.myfooterBar);
        receivers = (TextView) findViewById(R.id.receivers);
        ok = (Button)findViewById(R.id.ok);
        mSearchEdit = (DeletedEditText) findViewById(R.id.friendship_query_tv);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // 如果搜索输入框有内容就显示 输入数据，没有就显示所有。
                text = mSearchEdit.getText().toString();
                // The filter is a case-sensitive prefix match on nickname over the full users
                // list. Blank or whitespace-only input restores every row.
                if(!StringUtils.isEmpty(text.trim())){
                    if (mUserList != null) {
                        mUserList.clear();
                    }
                    Iterator<UserInfo> iter = users.iterator();
                    while (iter.hasNext()){
                        UserInfo user = iter.next();
                        // With text "Li", the nickname "Lily" matches but "lily" and " Li" do not;
                        // users with no nickname are skipped.
                        if (user.getNickname()!=null&&user.getNickname().startsWith(text)){
                            mUserList.add(user);
                        }
                    }
                    mClubMebAdapter.notifyDataSetChanged();
                }else{
                    mUserList.clear();
                    mUserList.addAll(users);
                    mClubMebAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The adapter keeps references to mUserList and dispatchInfos, so later changes to those
        // lists appear after notifyDataSetChanged.
        mClubMebAdapter = new ClubMebAdapter1(this, mUserList,dispatchInfos);
        mClubMebListView.setAdapter(mClubMebAdapter);

        getClubMebs(text);


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each userId, and the order id, must be a decimal integer string, because
                // Integer.parseInt throws otherwise.
                if(selectedUsers.size()>0){
                    int[] userIds = new int[selectedUsers.size()];
                    int i = 0;
                    for(UserInfo u:selectedUsers){
                        userIds[i]=Integer.parseInt(u.getUserId());
                        i++;
                    }
                    dispatchUrl(Integer.parseInt(orderId),userIds);
                }else{
                    ToastUtil.showToast(WorkOrderAssignmentActivity.this,"没有选择任何成员");
                }

            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ChatActivity.class);

        // The chat title is read from the row's text view, and the receiver id from mUserList at
        // the row's id (position counts the list's header row).
        TextView nickname = (TextView) view.findViewById(R.id.club_meb_name);
        String receiverId = mUserList.get((int) id).getUserId();
        intent.putExtra("nickname", nickname.getText());
        intent.putExtra("fromQueue", false);
        intent.putExtra("isTeam", false);
        intent.putExtra("receiveId", receiverId);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_new, R.anim.activity_out);
    }

    // XListView刷新
    @Override
    public void onRefresh() {
        // A pull while a refresh is still pending is ignored, so the lists are not cleared twice.
        if (isPullRefresh) {
            return;
        } else {
            if (mUserList != null) {
                mUserList.clear();
            }
            // All three lists are cleared together, so users, mUserList and dispatchInfos stay
            // aligned when page 1 is fetched again.
            users.clear();
            dispatchInfos.clear();
            pageNum = 1;
            isPullRefresh = true;
            getClubMebs(text);
        }
    }

    // XListView加载更多
    @Override
    public void onLoadMore() {
        // Unlike refresh, load-more has no pending-request guard, and it uses the pageNum set by
        // the last full page.
        isLoadmore = true;
        getClubMebs(text);
    }

    /**
     * Requests page pageNum of receivers for orderId. Code "00000" loads the rows, "00099" logs
     * the user out, and any other code shows the empty footer.
     */
    private void getClubMebs(final String name) {
        RequestParams params = new RequestParams();
        params.put("acResCode", "order_receive");
        params.put("orderId", orderId);
        params.put("pagenum", pageNum);
        params.put("pagesize", pageSize);

        HttpUtil.get("http://app.orders.example/api/order/receive", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Load-more is stopped before the code is checked, so the footer spinner ends even
                // when the server reports an error.
                if (isLoadmore) {
                    mClubMebListView.stopLoadMore();
                }
                if ("00000".equals(response.optString("code"))) {
                    if (isPullRefresh) {
                        mClubMebListView.successRefresh();
                    }
                    loadMyClubMeb(response);
                } else if ("00099".equals(response.optString("code"))) { //令牌过期或无效
                    PreferenceUtil.delUserInfo(); //清除个人信息缓存
                    UserInfoDB.getInstance().deleteAll();
                    goLoginActivity();
                } else {
                    myFooterBar.setLoadEmptyInfo();
                    if (isPullRefresh) {
                        mClubMebListView.stopRefresh();
                    }
                }
                // Both flags are reset after every successful HTTP response, whatever code it
                // carries.
                isLoadmore = false;
                isPullRefresh = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                myFooterBar.setLoadFailed();
                if (isLoadmore) {
                    mClubMebListView.stopLoadMore();
                }
                if (isPullRefresh) {
                    mClubMebListView.stopRefresh();
                }
                isPullRefresh = false;
                isLoadmore = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A JSON error body is passed to the string overload, so both failure kinds share
                // the footer and flag reset.
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

        });
    }

    private void loadMyClubMeb(JSONObject response) {
        JSONArray clubMebArray = response.optJSONArray("data");
        // An empty page adds nothing, so a load-more past the last full page keeps the rows shown.
        if (clubMebArray == null || clubMebArray.length() == 0) {
            myFooterBar.setLoadEmptyInfo();
            mClubMebAdapter.notifyDataSetChanged();
            return;
        }
        List<UserInfo> list = new ArrayList<>();
        List<OrderDispatch> orderDispatchs = new ArrayList<>();
        for (int i = 0; i < clubMebArray.length(); i++) {
            JSONObject clubMebObj = clubMebArray.optJSONObject(i).optJSONObject("userInfo");
            String dispatchStatus = clubMebArray.optJSONObject(i).optString("dispatchStatus");
            OrderDispatch orderDispatch = new OrderDispatch();
            UserInfo info = new UserInfo();
            info.setUserId(clubMebObj.optString("userId"));
            String myUserId = PreferenceUtil.getUserId();
            // The signed-in user is left out. A full page of 10 that includes them yields 9 rows,
            // and that count then turns load-more off.
            if (myUserId != null && info.getUserId().equals(myUserId)) {
                continue;
            }
            info.setAvatar(clubMebObj.optString("avatar"));
            JSONObject roleObj = clubMebObj.optJSONObject("role");

            // When the role object is missing or empty, an empty OrgRole is still attached, so
            // getOrgRole() is non-null for every parsed user, which setText relies on.
            OrgRole role = new OrgRole();
            if (null!=roleObj && roleObj.length()>0){
                role.setRoleCode(roleObj.optString("roleCode"));
                role.setRoleName(roleObj.optString("roleName"));
                role.setPermission(roleObj.optString("permission"));
                role.setRoleType(roleObj.optString("roleType"));
            }
            info.setOrgRole(role);
            info.setNickname(clubMebObj.optString("nickName"));
            info.setRealName(clubMebObj.optString("realName"));
            list.add(info);

            orderDispatch.setDispatchTo(info);
            // dispatchStatus must be an integer string; Integer.parseInt throws on any other
            // value.
            orderDispatch.setStatus(Integer.parseInt(dispatchStatus));
            orderDispatchs.add(orderDispatch);
        }
        // With pageSize "10": 10 kept rows advance pageNum and enable load-more, while 7 rows
        // disable it and leave pageNum unchanged.
        if (list.size() < Integer.parseInt(pageSize)) {
            mClubMebListView.setPullLoadEnable(false);
        } else {
            ++pageNum;
            mClubMebListView.setPullLoadEnable(true);
        }
        myFooterBar.setLoadSuccess();
        notifyListAdapter(list);
        // Like mUserList and users, dispatchInfos is appended to; a refresh clears all three. The
        // adapter reads both lists.
        dispatchInfos.addAll(orderDispatchs);
    }

    private void notifyListAdapter(List<UserInfo> list) {
        mUserList.addAll(list);
        users.addAll(list);
        mClubMebAdapter.notifyDataSetChanged();
    }

    @SuppressLint("NewApi")
    private void dispatchUrl(int orderId, int[] receivers){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", orderId);
            jsonObject.put("receivers", new JSONArray(receivers));
            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            HttpUtil.post("http://app.orders.example/api/order/dispatch", stringEntity, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    LogUtil.d("RegisterActivity", "testClientLoginUrl", response.toString());
                    super.onSuccess(statusCode, headers, response);
                    // On "00000" the activity shows a toast, broadcasts the refresh-order action
                    // and finishes. Any other code shows the server's msg and keeps the screen
                    // open.
                    if (response.optString("code").equals("00000")){
                        ToastUtil.showToast(WorkOrderAssignmentActivity.this, "派单成功");
                        Intent intent = new Intent("com.weltemex.refreshOrder");
                        sendBroadcast(intent);
                        finish();
                    }else {
                        ToastUtil.showToast(WorkOrderAssignmentActivity.this, response.optString("msg"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    throwable.printStackTrace();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void addUser(UserInfo user) {
        // contains and remove rely on UserInfo equality, so a repeated check or uncheck of the
        // same user is ignored.
        if(!selectedUsers.contains(user)){
            selectedUsers.add(user);
            setText();
        }

    }

    @Override
    public void removeUser(UserInfo user) {
        if(selectedUsers.contains(user)){
            selectedUsers.remove(user);
            setText();
        }

    }

    /**
     * Builds the receiver line as real name (or nickname when the real name is empty), an optional
     * "(role)", and "、" between entries. Only the names are coloured red; map holds each name's
     * start and end offsets. Example: Ann with role Admin, then Bo with no role, gives
     * "Ann(Admin)、Bo" with map {0→3, 11→13}.
     */
    private void setText() {
        StringBuffer receiverText = new StringBuffer();
        Map<Integer,Integer> map = new HashMap<Integer,Integer>();
        int i = 0;
        for(UserInfo info:selectedUsers){
            String name = null;
            if(!StringUtils.isEmpty(info.getRealName())){
                name = info.getRealName();
            }else{
                name = info.getNickname();
            }
            receiverText.append(name);
            map.put(i, i+name.length());
            i+=name.length();
            String roleName = info.getOrgRole().getRoleName();
            if(!StringUtils.isEmpty(roleName)){
                receiverText.append("(").append(roleName).append(")");
                i+=("("+roleName+")").length();
            }
            // indexOf uses equality to find the entry's position, so no separator is added after
            // the last selected user.
            if(selectedUsers.indexOf(info)!=selectedUsers.size()-1){
                receiverText.append("、");
                i++;
            }
        }
        if(receiverText.toString().length()>0){
            Iterator<Integer> iterator = map.keySet().iterator();
            SpannableStringBuilder style = new SpannableStringBuilder(receiverText.toString());
            while (iterator.hasNext()){
                int index = iterator.next();
                style.setSpan(new ForegroundColorSpan(Color.RED), index, map.get(index), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            receivers.setText(style);
        }else{
            // With an empty selection the label is cleared instead of being given an empty
            // spannable.
            receivers.setText("");
        }

    }
}
