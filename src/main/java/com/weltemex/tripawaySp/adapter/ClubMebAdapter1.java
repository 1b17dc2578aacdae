/*
 * Lists club members with an avatar, a name, an optional role, a dispatch status label and a
 * checkbox used to select them. Each row's label comes from searching the dispatch list for an
 * entry sent to that member's user id. Checking or unchecking a row calls addUser or removeUser on
 * the hosting context and copies the choice into the UserInfo's check field. Because the checked
 * state lives on the UserInfo, it is restored correctly when a row view is recycled for another
 * member.
 */
package com.weltemex.tripawaySp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.weltemex.tripawaySp.AppConfig;
import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.activity.WorkOrderAssignmentActivity;
import com.weltemex.tripawaySp.bean.OrderDispatch;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.view.image.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ClubMebAdapter1 extends BaseAdapter {

	private List<UserInfo> mUserList;
	private List<OrderDispatch> dispatchInfos;
	private Context mContext;
	private LayoutInflater mInflater;

	public ClubMebAdapter1() {

	}

	public ClubMebAdapter1(Context context, List<UserInfo> list, List<OrderDispatch> dispatchInfos) {
		mContext = context;
		mUserList = list;
		this.dispatchInfos = dispatchInfos;
	}

	@Override
	public int getCount() {
		return mUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return mUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mInflater = LayoutInflater.from(mContext);
		ViewHolder viewHolder;
		final UserInfo info = mUserList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_clubmeb_layout1, null);
			viewHolder.mMebPhoto = (RoundImageView) convertView.findViewById(R.id.club_meb_photo);
			viewHolder.mMebName = (TextView) convertView.findViewById(R.id.club_meb_name);
			viewHolder.mMebPro = (TextView) convertView.findViewById(R.id.club_meb_pro);
			// The holder is not tagged here; the single setTag near the end of getView covers both
			// new and recycled rows.
			viewHolder.check = (CheckBox) convertView.findViewById(R.id.check);viewHolder.isAccept = (TextView) convertView.findViewById(R.id.isAccept);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Without any dispatches the status label is hidden for every member.
		if (dispatchInfos == null || dispatchInfos.size() == 0) {
			viewHolder.isAccept.setVisibility(View.GONE);
		} else {
			boolean isExist = false;
			// The search stops at the first entry for this member whose status is not -1; entries
			// with status -1 are skipped, so a later entry for the same member can still supply
			// the label.
			for (OrderDispatch item : dispatchInfos) {
				if (item.getDispatchTo().getUserId().equals(info.getUserId())) {
					if (item.getStatus() != -1) {
						isExist = true;
						viewHolder.isAccept.setVisibility(View.VISIBLE);
						if (item.getStatus() == 0) {  // 待处理
							viewHolder.isAccept.setText("待处理");
							viewHolder.isAccept.setBackgroundResource(R.color.event_gray);
						} else if (item.getStatus() == 1) {
							viewHolder.isAccept.setText("已接受");
							viewHolder.isAccept.setBackgroundResource(R.color.event_green);
						} else if (item.getStatus() == 2) {
							viewHolder.isAccept.setText("已拒绝");
							viewHolder.isAccept.setBackgroundResource(R.color.event_red);
						}
						break;
					} 
				} 
			}
			// Members with no matching non-cancelled dispatch have their label hidden, which also
			// clears a label left on a recycled row.
			if (!isExist) {
				viewHolder.isAccept.setVisibility(View.GONE);
			}
		}
		// The member's org role must be non-null here; only its role name may be empty, in which
		// case the role text is hidden.
		if (StringUtils.isEmpty(info.getOrgRole().getRoleName())) {
			viewHolder.mMebPro.setVisibility(View.GONE);
		} else {
			viewHolder.mMebPro.setText("( " + info.getOrgRole().getRoleName() + " )");
			viewHolder.mMebPro.setVisibility(View.VISIBLE);
		}
		// The placeholder is set before the asynchronous load, so a recycled row does not keep
		// showing the previous member's avatar.
		viewHolder.mMebPhoto.setImageResource(R.drawable.ic_launcher);
		if (!StringUtils.isEmpty(info.getAvatar())) {
			ImageLoader.getInstance().displayImage(Url.imgHost + info.getAvatar(), viewHolder.mMebPhoto, AppConfig.options(R.drawable.ic_launcher));
		}

		// Falls back to the nickname when the real name is empty.
		if (!StringUtils.isEmpty(info.getRealName())) {
			viewHolder.mMebName.setText(info.getRealName());
		} else {
			viewHolder.mMebName.setText(info.getNickname());
		}

		// A new listener replaces the one left on a recycled checkbox, and it reads the user from
		// the checkbox tag rather than capturing info.
		viewHolder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.getTag() != null) {
					UserInfo userInfo = (UserInfo) buttonView.getTag();
					// The context must be a WorkOrderAssignmentActivity, otherwise the cast in
					// either branch throws ClassCastException.
					if (isChecked) {
						((WorkOrderAssignmentActivity) mContext).addUser(userInfo);
					} else {
						((WorkOrderAssignmentActivity) mContext).removeUser(userInfo);
					}
					userInfo.check = isChecked;
				}
			}
		});
		// The tag is set before setChecked because setChecked fires the listener when the state
		// changes. In that order the callback acts on this row's user with the value already in
		// info.check; if the order were reversed it would add or remove the previous user of a
		// recycled row.
		viewHolder.check.setTag(info);
		if (info.check) {
			viewHolder.check.setChecked(true);
		} else {
			viewHolder.check.setChecked(false);
		}

		convertView.setTag(viewHolder);
		return convertView;
	}

	private class ViewHolder {
		RoundImageView mMebPhoto;
		TextView mMebName;
		TextView mMebPro;
		TextView isAccept;
		CheckBox check;
	}

	/**
	 * Declares the add and remove callbacks that a selection host offers; the checkbox listener
	 * above calls these methods on the activity directly.
	 */
	public interface OnCheckedListener {
		void addUser(UserInfo user);

		void removeUser(UserInfo user);
	}

}
