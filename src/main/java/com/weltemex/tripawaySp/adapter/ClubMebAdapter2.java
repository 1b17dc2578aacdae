/*
 * Lists order dispatch entries, showing for each the assigned member's avatar, real name, optional
 * role and a coloured status text. Rows map one to one onto the dispatch list, and the member is
 * taken from each entry's dispatch target. Row widgets are cached in a ViewHolder that is tagged
 * onto the view at the end of getView.
 */
package com.weltemex.tripawaySp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltemex.tripawaySp.AppConfig;
import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.OrderDispatch;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.view.image.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ClubMebAdapter2 extends BaseAdapter {

	private List<OrderDispatch> dispatchInfos;
	private Context mContext;
	private LayoutInflater mInflater;

	public ClubMebAdapter2() {

	}

	public ClubMebAdapter2(Context context, List<OrderDispatch> list) {
		mContext = context;
		this.dispatchInfos = list;
	}

	@Override
	public int getCount() {
		return dispatchInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return dispatchInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mInflater = LayoutInflater.from(mContext);
		ViewHolder viewHolder;
		OrderDispatch mOrderDispatch = dispatchInfos.get(position);
		// Each dispatch must have a non-null target, and that target must have a non-null org
		// role, because both are dereferenced below.
		UserInfo info = mOrderDispatch.getDispatchTo();
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_clubmeb_layout2, null);
			viewHolder.mMebPhoto = (RoundImageView) convertView.findViewById(R.id.club_meb_photo);
			viewHolder.mMebName = (TextView) convertView.findViewById(R.id.club_meb_name);
			viewHolder.mMebPro = (TextView) convertView.findViewById(R.id.club_meb_pro);
			viewHolder.isAccept = (TextView) convertView.findViewById(R.id.isAccept);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (StringUtils.isEmpty(info.getOrgRole().getRoleName())) {
			viewHolder.mMebPro.setVisibility(View.GONE);
		} else {
			viewHolder.mMebPro.setText("（" + info.getOrgRole().getRoleName() + "）");
			viewHolder.mMebPro.setVisibility(View.VISIBLE);
		}
		// The placeholder is reset before the asynchronous load so a recycled row does not show
		// another member's photo while the new one loads.
		viewHolder.mMebPhoto.setImageResource(R.drawable.ic_launcher);
		if (!StringUtils.isEmpty(info.getAvatar())) {
			ImageLoader.getInstance().displayImage(Url.imgHost + info.getAvatar(), viewHolder.mMebPhoto, AppConfig.options(R.drawable.ic_launcher));
		}

		// Only the real name is shown here; an empty real name leaves the name blank.
		viewHolder.mMebName.setText(info.getRealName());

		// Status 0 shows pending in grey, 1 shows accepted in green and 2 shows rejected in grey.
		int status = mOrderDispatch.getStatus();
		if (status == 0) {
			viewHolder.isAccept.setText("待处理");
			viewHolder.isAccept.setTextColor(Color.parseColor("#b5b5b5"));
		} else if (status == 1) {
			viewHolder.isAccept.setText("已接受");
			viewHolder.isAccept.setTextColor(Color.parseColor("#1bcf6e"));
		} else if (status == 2) {
			viewHolder.isAccept.setText("已拒绝");
			viewHolder.isAccept.setTextColor(Color.parseColor("#b5b5b5"));
		}
		// Tagging at the end covers both new and recycled rows, since the inflate branch does not
		// tag the view.
		convertView.setTag(viewHolder);
		return convertView;
	}

	private class ViewHolder {
		RoundImageView mMebPhoto;
		TextView mMebName;
		TextView mMebPro;
		TextView isAccept;
	}

}
