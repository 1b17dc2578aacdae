/*
 * Turns a product JSON object into a ProductNewInfo, copying scalar fields as strings and building
 * a topics list and a receivers list of UserInfo objects. optString yields "" for missing keys, so
 * absent scalars become empty strings. Absent arrays leave their lists unset rather than empty.
 */
package com.weltemex.tripawaySp.utils;

import com.weltemex.tripawaySp.bean.ProductNewInfo;
import com.weltemex.tripawaySp.bean.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class JsonUtil {

	/**
	 * 解析产品信息，product为null时返回空的ProductNewInfo
	 */
	public static ProductNewInfo getProductNewInfo(JSONObject product) {
		ProductNewInfo info = new ProductNewInfo();
		if (product == null) {
			return info;
		}
		info.setId(product.optString("id"));
		info.setProductType(product.optString("productType"));
		info.setProductCode(product.optString("productCode"));
		info.setTitle(product.optString("title"));
		info.setDescription(product.optString("description"));
		info.setTitleImg(product.optString("titleImg"));
		info.setExpStart(product.optString("expStart"));
		info.setExpend(product.optString("expend"));
		info.setDistance(product.optString("distance"));
		info.setPoiCount(product.optString("poiCount"));
		info.setPrice(product.optString("price"));
		info.setPriceMax(product.optString("priceMax"));
		info.setDays(product.optString("days"));
		info.setMaxMember(product.optString("maxMember"));
		// The JSON key serviceCodes feeds setServices, and further down sex feeds setGender, so
		// the key and setter names differ on purpose.
		info.setServices(product.optString("serviceCodes"));
		info.setQuickPayment(product.optString("quickPayment"));
		JSONArray topicArray = product.optJSONArray("topics");
		if (topicArray != null) {
			ArrayList<String> topics = new ArrayList<String>();
			for (int i = 0; i < topicArray.length(); i++) {
				// optString turns each element, even a number, into its string form.
				topics.add(topicArray.optString(i));
			}
			info.setTopics(topics);
		}
		JSONArray receiversArray = product.optJSONArray("receivers");
		if (receiversArray != null) {
			ArrayList<UserInfo> list = new ArrayList<UserInfo>();
			for (int i = 0; i < receiversArray.length(); i++) {
				JSONObject receiver = receiversArray.optJSONObject(i);
				// Entries that are not objects are skipped, so the list can be shorter than the
				// array.
				if (receiver == null) {
					continue;
				}
				UserInfo user = new UserInfo();
				user.setNickname(receiver.optString("nickname"));
				user.setAge(receiver.optString("age"));
				user.setAvatar(receiver.optString("avatar"));
				user.setGender(receiver.optString("sex"));
				list.add(user);
			}
			info.setReceiveList(list);
		}
		return info;
	}
}
