/*
 * Lists the UserInfo objects passed in the userList extra, one row per person with avatar,
 * nickname, gender and age. An inner adapter reads the userList field; nothing is fetched from the
 * network.
 */
package com.weltemex.tripawaySp.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.tripawaySp.AppConfig;
import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.view.image.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 参加产品的人：列出传入的 userList（头像、昵称、性别、年龄）
 */
public class ProductJoinMebActivity extends BaseActivity {
	private ArrayList<UserInfo> userList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_join_meb);
		setSecondTitle("参加的人");
		AppManager.getAppManager().addActivity(this);
		userList = getIntent().getParcelableArrayListExtra("userList");
		// A missing extra becomes an empty list, which gives an empty ListView.
		if (userList == null) {
			userList = new ArrayList<UserInfo>();
		}
		ListView listView = (ListView) findViewById(R.id.product_join_meb_listview);
		listView.setAdapter(new JoinMebAdapter());
	}

	private class JoinMebAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, and every field is set again per position, so no value leaks from a
			// recycled row.
			if (convertView == null) {
				convertView = LayoutInflater.from(ProductJoinMebActivity.this).inflate(
						R.layout.item_product_join_meb, parent, false);
			}
			UserInfo user = userList.get(position);
			RoundImageView avatarIv = (RoundImageView) convertView.findViewById(R.id.product_join_meb_avatar_iv);
			// An empty avatar key shows the default drawable directly. Otherwise the image loads
			// from imgHost with the same drawable as placeholder.
			if (StringUtils.isEmpty(user.getAvatar())) {
				avatarIv.setImageResource(R.drawable.user_defult_photo);
			} else {
				ImageLoader.getInstance().displayImage(Url.imgHost + user.getAvatar(), avatarIv,
						AppConfig.options(R.drawable.user_defult_photo));
			}
			((TextView) convertView.findViewById(R.id.product_join_meb_name_tv)).setText(user.getNickname());
			// Gender 1 shows 男, 0 shows 女, and any other value, including null, leaves the field
			// blank. An empty age shows blank, while 25 shows 25岁.
			String sex = "";
			if ("1".equals(user.getGender())) {
				sex = "男";
			} else if ("0".equals(user.getGender())) {
				sex = "女";
			}
			((TextView) convertView.findViewById(R.id.product_join_meb_sex_tv)).setText(sex);
			((TextView) convertView.findViewById(R.id.product_join_meb_age_tv)).setText(
					StringUtils.isEmpty(user.getAge()) ? "" : user.getAge() + "岁");
			return convertView;
		}
	}
}
