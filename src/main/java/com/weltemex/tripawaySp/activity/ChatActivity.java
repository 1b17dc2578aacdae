/*
 * Chat screen whose title comes from the intent: nickname when present, else title, else empty.
 * Tapping the product row opens MyProductActivity with fromChat set. The product that screen
 * returns under request code 1 has its title shown in the row.
 */
package com.weltemex.tripawaySp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.ProductNewInfo;
import com.weltemex.tripawaySp.utils.AppManager;

/**
 * 聊天：标题为聊天对象（组织成员列表传 nickname，订单详情传 title），可选择一个自己的产品
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private TextView productTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		AppManager.getAppManager().addActivity(this);

		CharSequence nickname = getIntent().getCharSequenceExtra("nickname");
		String title = getIntent().getStringExtra("title");
		// nickname is read as a CharSequence and wins over title; with neither extra the title is
		// blank rather than null.
		setSecondTitle(nickname != null ? nickname.toString() : title == null ? "" : title);

		findViewById(R.id.chat_product_layout).setOnClickListener(this);
		productTv = (TextView) findViewById(R.id.chat_product_tv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_product_layout:
			Intent intent = new Intent(this, MyProductActivity.class);
			intent.putExtra("fromChat", true);
			startActivityForResult(intent, 1);
			activityAnimationOpen();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel, or a result without data or product, leaves the previous product text
		// unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			ProductNewInfo productInfo = data.getParcelableExtra("productInfo");
			if (productInfo != null) {
				productTv.setText(productInfo.getTitle());
			}
		}
	}
}
