package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Products: the caller's own, newest first, with who joined them (from their orders); one product by id. */
public class ProductRoutes {

	/** The product with its receivers: the customers of its orders that were not refunded. */
	static JSONObject view(StubServer server, JSONObject product) throws Exception {
		JSONObject item = new JSONObject(product.toString());
		JSONArray receivers = new JSONArray();
		List<String> seen = new ArrayList<String>();
		for (JSONObject order : server.items("orders")) {
			JSONObject customer = server.find("users", "userId", order.optString("customerId"));
			if (order.optString("productId").equals(product.optString("id")) && !"refund".equals(order.optString("statements"))
					&& customer != null && !seen.contains(customer.optString("userId"))) {
				seen.add(customer.optString("userId"));
				receivers.put(new JSONObject().put("userId", customer.optString("userId"))
						.put("nickname", customer.optString("nickName")).put("avatar", customer.optString("avatar"))
						.put("sex", customer.optString("sex")).put("age", age(customer.optString("usersIdentity"))));
			}
		}
		item.put("receivers", receivers);
		return item;
	}

	/** The age from the birth year in an 18-digit ID number, else "". */
	static String age(String idNo) {
		if (idNo.length() != 18) {
			return "";
		}
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(idNo.substring(6, 10)));
	}

	public static void register(final StubServer server) {
		server.route("GET", "/api/product/my", r -> {
			JSONObject user = r.requireUser();
			List<JSONObject> products = new ArrayList<JSONObject>();
			for (JSONObject product : server.items("products")) {
				if (product.optString("ownerId").equals(user.optString("userId"))) {
					products.add(product);
				}
			}
			products.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
			JSONArray page = r.page(products);
			for (int i = 0; i < page.length(); i++) {
				page.put(i, view(server, page.optJSONObject(i)));
			}
			return page;
		});
		server.route("GET", "/api/product/*", r -> {
			r.requireUser();
			JSONObject product = server.find("products", "id", r.tail);
			if (product == null) {
				throw new StubServer.Fail("00002", "产品不存在");
			}
			return view(server, product);
		});
	}
}
