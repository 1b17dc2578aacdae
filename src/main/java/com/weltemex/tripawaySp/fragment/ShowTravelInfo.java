/*
 * Builds a travel-info screen: it finds the edit and delete icons and the destination and
 * description text, then binds a MyListView to an AddTravelAdapter over experienceDetalList.
 */
package com.weltemex.tripawaySp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.adapter.AddTravelAdapter;
import com.weltemex.tripawaySp.bean.ExperienceDetail;
import com.weltemex.tripawaySp.view.listview.MyListView;

import java.util.ArrayList;
import java.util.List;

public class ShowTravelInfo extends BaseFragment {

    ImageView edit_travel, delete_travel;

    MyListView myListView;

    TextView destName, desc;

    /**
     * 适配器
     */
    private AddTravelAdapter addTravelAdapter;
    /**
     * 存放经验信息的List
     */
    private List<ExperienceDetail> experienceDetalList = new ArrayList<ExperienceDetail>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's own layout parameters are not applied.
        View convertView = inflater.inflate(R.layout.show_travel_info, null);

        addTravelAdapter = new AddTravelAdapter(getActivity(), getActivity(), experienceDetalList);

        edit_travel = (ImageView) convertView.findViewById(R.id.edit_travel);

        delete_travel = (ImageView) convertView.findViewById(R.id.delete_travel);

        destName = (TextView) convertView.findViewById(R.id.destName);
        desc = (TextView) convertView.findViewById(R.id.desc);

        myListView = (MyListView) convertView.findViewById(R.id.show_travels_info_listview);

        myListView.setAdapter(addTravelAdapter);

        // Redraws the list from the adapter's current data right after it is attached.
        addTravelAdapter.notifyDataSetChanged();
        return convertView;
    }

}
