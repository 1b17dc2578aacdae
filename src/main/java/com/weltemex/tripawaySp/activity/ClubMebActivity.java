/*
 * Lists the members of the user's organization in a paged pull-to-refresh list with keyword
 * search; tapping a member opens a chat with them. Every fetch goes through getClubMebs, which
 * posts the page number, keyword and page size. A valid reply goes to loadMyClubMeb, which appends
 * members to mUserList, the list shared with the adapter. A search change or a pull refresh resets
 * pageNum to 1 and clears the list first; load-more keeps the list and uses the pageNum already
 * advanced by the previous full page. The isPullRefresh and isLoadmore flags tell the callback
 * which list indicator to stop, and lastRequest drops replies to requests that have been
 * superseded.
 */
package com.weltemex.tripawaySp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.adapter.ClubMebAdapter;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.db.UserInfoDB;
import com.weltemex.tripawaySp.editText.DeletedEditText;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.view.MBProgressHUD.MyMBProgressHUD;
import com.weltemex.tripawaySp.view.refreshandload.XListView;
import com.weltemex.tripawaySp.view.refreshandload.XListView.IXListViewListener;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubMebActivity extends BaseActivity implements
		IXListViewListener, OnItemClickListener {

	private XListView mClubMebListView;
	/**
	 * One-based page counter; it advances only after a full page arrives.
	 */
	private int pageNum = 1;
	/**
	 * Sent as a string; the full-page test in loadMyClubMeb uses the literal 10, so the two must
	 * stay in step.
	 */
	private String pageSize = "10";
	private ClubMebAdapter mClubMebAdapter;
	private MyMBProgressHUD myFooterBar;
	private DeletedEditText mSearchEdit;
	private String text = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_orgpeo_layout);
		setSecondTitle("组织成员");
		AppManager.getAppManager().addActivity(this);
		initViews();
	}

	private void initViews() {
		mClubMebListView = (XListView) findViewById(R.id.club_meb_list);
		// Load-more stays off until a full page has arrived.
		mClubMebListView.setPullLoadEnable(false);
		mClubMebListView.setPullRefreshEnable(true);
		mClubMebListView.setXListViewListener(this);
		mClubMebListView.setOnItemClickListener(this);
		myFooterBar = (MyMBProgressHUD) findViewById(R.id.myfooterBar);
		mSearchEdit = (DeletedEditText) findViewById(R.id.friendship_query_tv);
		mSearchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke starts a fresh first-page query on an emptied list, so several
				// requests can be in flight at once.
				text = mSearchEdit.getText().toString();
				pageNum = 1;
				if (mUserList != null) {
					mUserList.clear();
				}
				getClubMebs(text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The adapter is given mUserList itself. Later code clears and appends to that list in
		// place and never reassigns the field, then calls notifyDataSetChanged.
		mClubMebAdapter = new ClubMebAdapter(getApplication(), mUserList);
		mClubMebListView.setAdapter(mClubMebAdapter);

		getClubMebs(text);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ChatActivity.class);
		TextView nickname = (TextView) view.findViewById(R.id.club_meb_name);
		// The row id is used as an index into mUserList to find the member to chat with.
		String receiveId = mUserList.get((int) id).getUserId();
		intent.putExtra("nickname", nickname.getText());
		intent.putExtra("fromQueue", false);
		intent.putExtra("isTeam", false);
		intent.putExtra("receiveId", receiveId);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_new, R.anim.activity_out);
	}

	@Override
	public void onRefresh() {
		// A refresh pull is ignored while another refresh is running; the flag is cleared in every
		// reply and failure path.
		if (!isPullRefresh) {
			if (mUserList != null) {
				mUserList.clear();
			}
			pageNum = 1;
			isPullRefresh = true;
			getClubMebs(text);
		}
	}

	@Override
	public void onLoadMore() {
		// The list is kept and the request goes out with the pageNum advanced by the last full
		// page.
		isLoadmore = true;
		getClubMebs(text);
	}

	private List<UserInfo> mUserList = new ArrayList<UserInfo>();
	private boolean isPullRefresh = false;
	private boolean isLoadmore = false;
	/** Counts the requests sent; only the reply to the last one fills the list. */
	private int lastRequest = 0;

	private void getClubMebs(String text) {
		// For example, typing "a" then "ab" quickly sends requests 1 and 2. If the reply to
		// request 1 arrives after request 2 was sent, 1 != lastRequest (2), so it is dropped. Even
		// a dropped reply still stops the indicators and resets the flags.
		final int request = ++lastRequest;
		JSONObject jsons = new JSONObject();
		try {
			jsons.put("pagenum", pageNum);
			jsons.put("keyword", text);
			jsons.put("pagesize", pageSize);
			StringEntity se = new StringEntity(jsons.toString(), "UTF-8");
			HttpUtil.post(Url.club_meb, se, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (isLoadmore) {
						mClubMebListView.stopLoadMore();
					}
					// Code "00099" clears the stored user info and the local user table, then
					// opens the login screen. Any other code shows the empty-state footer.
					if ("00000".equals(response.optString("code"))) {
						if (isPullRefresh) {
							mClubMebListView.successRefresh();
						}
						if (request == lastRequest) {
							loadMyClubMeb(response);
						}
					} else if ("00099".equals(response.optString("code"))) {
						PreferenceUtil.delUserInfo();
						UserInfoDB.getInstance().deleteAll();
						goLoginActivity();
					} else {
						myFooterBar.setLoadEmptyInfo();
						if (isPullRefresh) {
							mClubMebListView.stopRefresh();
						}
					}
					// Both flags are reset after every reply, so the next refresh or load-more is
					// accepted.
					isLoadmore = false;
					isPullRefresh = false;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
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
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// The JSON-error form forwards to the string form, so both failures share one
					// path; a null error object becomes the text "null".
					onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	private void loadMyClubMeb(JSONObject response) {
		// If the reply has no data array, the list is emptied and the empty-state footer is shown.
		JSONArray datas = response.optJSONArray("data");
		if (datas != null) {
			List<UserInfo> mList = new ArrayList<UserInfo>();
			for (int i = 0; i < datas.length(); i++) {
				JSONObject data = datas.optJSONObject(i);
				UserInfo user = new UserInfo();
				user.setUserId(data.optString("userId"));
				user.setAvatar(data.optString("avatar"));
				// Professions are joined with commas; for example, ["guide","driver"] becomes
				// "guide,driver". A missing array leaves the job unset.
				JSONArray proArray = data.optJSONArray("profession");
				if (proArray != null) {
					String professiontext = "";
					for (int j = 0; j < proArray.length(); j++) {
						if (j == 0) {
							professiontext = professiontext
									+ proArray.optString(j);
						} else {
							professiontext = professiontext + ","
									+ proArray.optString(j);
						}
					}
					user.setJob(professiontext);
				}
				user.setNickname(data.optString("nickName"));
				user.setRealName(data.optString("realName"));
				mList.add(user);
			}
			// For example, 10 members move pageNum from 1 to 2 and turn load-more on, while 7
			// members turn it off and leave pageNum unchanged.
			if (mList.size() < 10) {
				mClubMebListView.setPullLoadEnable(false);
			} else {
				pageNum++;
				mClubMebListView.setPullLoadEnable(true);
			}
			myFooterBar.setLoadSuccess();
			notifyListAdapter(mList);

		} else {
			myFooterBar.setLoadEmptyInfo();
			mUserList.clear();
			mClubMebAdapter.notifyDataSetChanged();
		}
	}

	private void notifyListAdapter(List<UserInfo> mList) {
		// Rows are appended, not replaced; the search and refresh paths clear the list before
		// their first-page request.
		mUserList.addAll(mList);
		mClubMebAdapter.notifyDataSetChanged();
	}
}
