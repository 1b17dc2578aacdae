/*
 * Lists organisation members as rows of avatar, display name and job, and reuses inflated rows
 * through ViewHolder. Every field is reset on each bind, because a recycled row may still carry
 * the previous member's avatar, name or hidden job line.
 */
package com.weltemex.tripawaySp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltemex.tripawaySp.AppConfig;
import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.view.image.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 组织成员列表：头像、姓名和职业
 */
public class ClubMebAdapter extends BaseAdapter {

	private List<UserInfo> mUserList;
	private Context mContext;

	public ClubMebAdapter(Context context, List<UserInfo> list) {
		mContext = context;
		mUserList = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null, because its size is read directly. Changes made to it by the
		// caller need notifyDataSetChanged.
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
		ViewHolder viewHolder;
		UserInfo info = mUserList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_clubmeb_layout, null);
			viewHolder.mMebPhoto = (RoundImageView) convertView.findViewById(R.id.club_meb_photo);
			viewHolder.mMebName = (TextView) convertView.findViewById(R.id.club_meb_name);
			viewHolder.mMebPro = (TextView) convertView.findViewById(R.id.club_meb_pro);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The default avatar is set first. The remote image replaces it only when an avatar path
		// exists, and it is loaded from the image host.
		viewHolder.mMebPhoto.setImageResource(R.drawable.user_defult_photo);
		if (!StringUtils.isEmpty(info.getAvatar())) {
			ImageLoader.getInstance().displayImage(Url.imgHost + info.getAvatar(), viewHolder.mMebPhoto, AppConfig.options(R.drawable.user_defult_photo));
		}
		// Real name wins. An empty real name falls back to the nickname, which is shown even if it
		// is empty too.
		if (!StringUtils.isEmpty(info.getRealName())) {
			viewHolder.mMebName.setText(info.getRealName());
		} else {
			viewHolder.mMebName.setText(info.getNickname());
		}
		// The job line is removed from layout when empty and explicitly made visible again
		// otherwise, because a reused row may have been hidden.
		if (StringUtils.isEmpty(info.getJob())) {
			viewHolder.mMebPro.setVisibility(View.GONE);
		} else {
			viewHolder.mMebPro.setText(info.getJob());
			viewHolder.mMebPro.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		RoundImageView mMebPhoto;
		TextView mMebName;
		TextView mMebPro;
	}
}
