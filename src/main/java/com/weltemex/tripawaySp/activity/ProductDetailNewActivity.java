/*
 * Fetches one product by the productId extra and fills the image, title, description, days and
 * price views from the response's data object. onCreate binds all views before the request starts,
 * so the asynchronous callback can hand data straight to showProduct. HouseProductDetailActivity
 * reuses this screen unchanged.
 */
package com.weltemex.tripawaySp.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.tripawaySp.AppConfig;
import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 产品详情：按 productId 取产品，显示图片、标题、介绍、天数和价格
 */
public class ProductDetailNewActivity extends BaseActivity {
	private ImageView productImg;
	private TextView titleTv;
	private TextView descriptionTv;
	private TextView daysTv;
	private TextView priceTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail_new);
		setSecondTitle("产品详情");
		AppManager.getAppManager().addActivity(this);
		productImg = (ImageView) findViewById(R.id.product_detail_img);
		titleTv = (TextView) findViewById(R.id.product_detail_title_tv);
		descriptionTv = (TextView) findViewById(R.id.product_detail_description_tv);
		daysTv = (TextView) findViewById(R.id.product_detail_days_tv);
		priceTv = (TextView) findViewById(R.id.product_detail_price_tv);
		getProductDetailUrl(getIntent().getStringExtra("productId"));
	}

	private void getProductDetailUrl(String productId) {
		// The id is appended to the URL path; a missing extra appends the text null.
		HttpUtil.get(Url.product_detail_url + productId, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A code other than 00000 shows the server's msg, while a transport failure shows
				// a fixed network message.
				if ("00000".equals(response.optString("code"))) {
					showProduct(response.optJSONObject("data"));
				} else {
					ToastUtil.showToast(ProductDetailNewActivity.this, response.optString("msg"));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ToastUtil.showToast(ProductDetailNewActivity.this, "网络连接失败");
			}
		});
	}

	private void showProduct(JSONObject product) {
		// optString gives an empty string for missing fields, so a missing days shows just 天 and a
		// missing price just ¥.
		ImageLoader.getInstance().displayImage(Url.imgHost + product.optString("titleImg"), productImg,
				AppConfig.options(R.drawable.ic_launcher));
		titleTv.setText(product.optString("title"));
		descriptionTv.setText(product.optString("description"));
		daysTv.setText(product.optString("days") + "天");
		priceTv.setText("¥" + product.optString("price"));
	}
}
