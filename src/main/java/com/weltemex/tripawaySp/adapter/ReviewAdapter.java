/*
 * Edits a list of appraisals in place: one row per AppraiseInfo with a delete button, followed by
 * a single input row for adding another. Both add and delete change appraiseList directly and call
 * notifyDataSetChanged. getAppraiseList hands back that same list for the caller to read.
 */
package com.weltemex.tripawaySp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.AppraiseInfo;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价列表：每条评价一行（可删除），最后一行填写评价人和内容后添加
 */
public class ReviewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AppraiseInfo> appraiseList;

	public ReviewAdapter(Context context, ArrayList<AppraiseInfo> list) {
		this.mContext = context;
		this.appraiseList = list;
	}

	public List<AppraiseInfo> getAppraiseList() {
		return appraiseList;
	}

	@Override
	public int getCount() {
		// One extra position holds the input row, so an empty list still shows one row.
		return appraiseList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < appraiseList.size() ? appraiseList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Two view types stop the list from recycling an input row into a review position or the
		// reverse.
		return position < appraiseList.size() ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The last position is always the input row.
		if (position == appraiseList.size()) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.review_add_item, parent, false);
			}
			final EditText name = (EditText) convertView.findViewById(R.id.review_name_edt);
			final EditText content = (EditText) convertView.findViewById(R.id.review_content_edt);
			convertView.findViewById(R.id.review_add).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Content is required and the name may be empty. After adding, both fields are
					// cleared and the new entry appears just above the input row.
					if (StringUtils.isEmpty(content.getText().toString().trim())) {
						ToastUtil.showToast(mContext, "请输入评价内容");
						return;
					}
					AppraiseInfo appraise = new AppraiseInfo();
					appraise.setName(name.getText().toString().trim());
					appraise.setContent(content.getText().toString().trim());
					appraiseList.add(appraise);
					name.setText("");
					content.setText("");
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.review_item, parent, false);
		}
		AppraiseInfo appraise = appraiseList.get(position);
		((TextView) convertView.findViewById(R.id.review_name)).setText(appraise.getName());
		((TextView) convertView.findViewById(R.id.review_content)).setText(appraise.getContent());
		convertView.findViewById(R.id.review_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the entry at the position this row was bound with. Notifying then
				// rebinds the rows, so later entries shift up by one.
				appraiseList.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
