/*
 * Lists travel experiences; each row shows destination, description and a nested MyListView of its
 * ExperienceDetail entries with a footer. The adapter is also the click listener for each row's
 * edit and delete icons and the item listener for every nested list. getView stores the row
 * position as a tag on those views, and the handlers read it back to find the Experience. Editing
 * and adding or editing a detail start activities for result with request code 9. Delete sends an
 * HTTP delete and changes the local list only on success.
 */
package com.weltemex.tripawaySp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.activity.AddRelateTravel;
import com.weltemex.tripawaySp.activity.AddTravel;
import com.weltemex.tripawaySp.bean.Experience;
import com.weltemex.tripawaySp.bean.ExperienceDetail;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.view.listview.MyListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class TravelActivityAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Context mContext;
	private Activity mActivity;
	private AddTravelAdapter addTravelAdapter;
	/**
	 * The initial empty list is replaced by the constructor argument.
	 */
	ArrayList<Experience> experienceList = new ArrayList<Experience>();

	public TravelActivityAdapter(Context context, Activity activity,
								 ArrayList<Experience> experiencesList) {
		super();
		this.mContext = context;
		this.mActivity = activity;
		this.experienceList = experiencesList;
	}

	public  ArrayList<Experience> getExperienceList() {
		return experienceList;
	}
	public  void setExperienceList( ArrayList<Experience> experienceList) {
		this.experienceList = experienceList;
	}
	@Override
	public int getCount() {
		return this.experienceList.size();
	}
	@Override
	public Object getItem(int position) {
		return this.experienceList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Experience experience= experienceList.get(position);
		ViewHolder holder=null;
		if(convertView==null){
			LayoutInflater inflater =LayoutInflater.from(mContext);
			holder=new ViewHolder();
			convertView =inflater.inflate(R.layout.show_travel_info, null);

			holder.edit_travel = (ImageView) convertView.findViewById(R.id.edit_travel);
			holder.delete_travel = (ImageView) convertView.findViewById(R.id.delete_travel);
			holder.destName = (TextView) convertView.findViewById(R.id.destName);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.myListView = (MyListView) convertView.findViewById(R.id.show_travels_info_listview);
			holder.view =convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		// A footer is inflated on every bind but attached only the first time a nested list gets
		// its adapter.
		LinearLayout addLinearLayoutCtl = (LinearLayout) LayoutInflater.from(
				mContext).inflate(R.layout.add_linearlayout_ctl, null);
		// The cast relies on addFooterView having wrapped the adapter in a HeaderViewListAdapter;
		// null means this nested list has not been bound yet.
		HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) holder.myListView.getAdapter();
		if(headerAdapter == null){
			List<ExperienceDetail> experienceDetalList = new ArrayList<ExperienceDetail>();
			// The details are copied into a new list, so the clear in the reuse branch never
			// empties the Experience's own detail list.
			for(ExperienceDetail experienceDetail:experience.getExpDetail()) {
				experienceDetalList.add(experienceDetail);
			}
			AddTravelAdapter adapter=new AddTravelAdapter(mContext,mActivity,experienceDetalList);
			holder.myListView.setAdapter(adapter);
			holder.myListView.addFooterView(addLinearLayoutCtl);
		}else{
			// A recycled row refills the existing nested adapter in place. This only takes effect
			// if getExperienceDetalList returns the list that adapter renders.
			AddTravelAdapter adapter  = (AddTravelAdapter) headerAdapter.getWrappedAdapter();
			List<ExperienceDetail> experienceDetalList =adapter.getExperienceDetalList();
			experienceDetalList.clear();
			for(ExperienceDetail experienceDetail:experience.getExpDetail()) {
				experienceDetalList.add(experienceDetail);
			}
			adapter.notifyDataSetChanged();
		}

		// Only the last row hides its separator view; both branches are needed because rows are
		// recycled.
		if(position ==experienceList.size()-1){
			holder.view.setVisibility(View.GONE);
		}else{
			holder.view.setVisibility(View.VISIBLE);
		}

		holder.myListView.setOnItemClickListener(this);
		holder.edit_travel.setOnClickListener(this);
		holder.delete_travel.setOnClickListener(this);
		holder.destName.setText(experience.getDestName());
		holder.desc.setText(experience.getDescription());
		// Tags are rewritten on every bind because a recycled row can now stand for a different
		// position.
		holder.edit_travel.setTag(position);
		holder.delete_travel.setTag(position);
		holder.myListView.setTag(position);
		return convertView;
	}
	@Override
   public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_travel:
			//编辑旅行经历
			int experienceIndex=(Integer) v.getTag();
			Experience exp=this.experienceList.get(experienceIndex);
			Intent editIntent =new Intent(this.mActivity,AddTravel.class);
			editIntent.putExtra("edit", exp);
			editIntent.putExtra("operation", "edit");
			editIntent.putExtra("add_travel", "旅行经历");
			// Request code 9 is shared with both branches of onItemClick.
			this.mActivity.startActivityForResult(editIntent, 9);
			mActivity.overridePendingTransition(R.anim.activity_new,R.anim.activity_out);
			break;
		case R.id.delete_travel:
			//删除旅行经历
			int index=(Integer) v.getTag();
			final Experience delexp=this.experienceList.get(index);//要删除的经历
			deleteExperience(delexp.getExperienceId());
			break;
		default:
			break;
		}

	}
	
	/**
	 * On success the first experience with the matching id is removed. The break is required,
	 * because continuing a for-each after remove would throw ConcurrentModificationException. On
	 * failure the list is left unchanged.
	 */
	private void deleteExperience(final String id){
		HttpUtil.delete("http://app.travelhub.example/api/myexp/" + id,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						for(Experience exp : experienceList){
							if(exp.getExperienceId().equals(id)){
								experienceList.remove(exp);
								break;
							}
						}
						notifyDataSetChanged();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
					}
				});
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent.getId() ==R.id.show_travels_info_listview){
			// The nested list's tag is the outer row position, not the clicked detail's.
			int experienceIndex=(Integer) parent.getTag();
			final Experience exp=this.experienceList.get(experienceIndex);
			// The footer sits after the details, so its position equals the detail count; e.g.
			// with 3 details, positions 0-2 edit and 3 adds.
			if (position == exp.getExpDetail().size()) {
				//position指向最后一项就新增相关经历
				Intent intent = new Intent(mActivity,
						AddRelateTravel.class);
				intent.putExtra("relate_travel_operator", "新增相关经历");
				intent.putExtra("experience", exp);
				intent.putExtra("operation", "add");
				mActivity.startActivityForResult(intent, 9);
			} else {
				Intent intent = new Intent(mActivity,
						AddRelateTravel.class);
				intent.putExtra("relate_travel_operator", "编辑相关经历");
				intent.putExtra("experience", exp);
				intent.putExtra("operation", "edit");
				// The clicked position tells the started activity which detail to edit.
				intent.putExtra("position", position);
				mActivity.startActivityForResult(intent, 9);

			}
		}
	}

	class ViewHolder {
		ImageView edit_travel;
		ImageView delete_travel;
		TextView destName;
		TextView desc;
		MyListView myListView;
		private View view;
	}
}
