package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Orders of the caller as their provider: the list by statement, one order, and the answer to a
 * refund request. Nothing in the app creates orders: they come from the data file.
 */
public class OrderRoutes {

	/** The order as the list and the detail read it: with its receiver and product when they are known, its refund rule and partners. */
	static JSONObject view(StubServer server, JSONObject order) throws Exception {
		JSONObject item = new JSONObject(order.toString());
		JSONObject receiver = new JSONObject();
		JSONObject customer = server.find("users", "userId", order.optString("customerId"));
		if (customer != null) {
			for (String key : new String[] { "userId", "nickName", "realName", "avatar", "introduction",
					"usersIdentity", "mobile", "address" }) {
				receiver.put(key, customer.optString(key));
			}
			item.put("receiver", receiver);
		}
		JSONObject product = new JSONObject();
		JSONObject stored = server.find("products", "id", order.optString("productId"));
		if (stored != null) {
			product.put("id", stored.optString("id")).put("title", stored.optString("title"))
					.put("description", stored.optString("description")).put("titleImg", stored.optString("titleImg"))
					.put("policy", new JSONObject().put("type", stored.optString("refundPolicy")));
			item.put("refundPolicy", stored.optString("refundPolicy"));
			item.put("product", product);
		}
		item.put("partner", order.optJSONArray("partners") == null ? new JSONArray() : order.optJSONArray("partners"));
		return item;
	}

	/** The caller's order with this id, or a Fail "00002". */
	static JSONObject ownOrder(StubServer server, JSONObject user, String id) {
		JSONObject order = server.find("orders", "id", id);
		if (order == null || !order.optString("providerId").equals(user.optString("userId"))) {
			throw new StubServer.Fail("00002", "订单不存在");
		}
		return order;
	}

	public static void register(final StubServer server) {
		server.route("GET", "/api/order", r -> {
			JSONObject user = r.requireUser();
			List<JSONObject> orders = new ArrayList<JSONObject>();
			for (JSONObject order : server.items("orders")) {
				if (order.optString("providerId").equals(user.optString("userId"))
						&& (r.param("statement").isEmpty() || r.param("statement").equals(order.optString("statements")))) {
					orders.add(view(server, order));
				}
			}
			orders.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
			return r.page(orders);
		});
		server.route("GET", "/api/order/*", r -> view(server, ownOrder(server, r.requireUser(), r.tail)));
		// allow: the refund runs and is written to the provider's account records; refuse: the service goes on
		server.route("POST", "/api/order/refund/check", r -> {
			JSONObject order = ownOrder(server, r.requireUser(), r.required("orderId"));
			String status = r.required("status");
			if (!"allow".equals(status) && !"refuse".equals(status)) {
				throw new StubServer.Fail("00001", "审核结果只能是allow或refuse");
			}
			if (!"apply_refund".equals(order.optString("status"))) {
				throw new StubServer.Fail("00004", "订单没有退订申请");
			}
			String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			order.put("refundCheck", new JSONObject().put("status", status).put("remark", r.param("remark")).put("time", now));
			if ("refuse".equals(status)) {
				order.put("status", "refund_failure").put("statements", "serv_process");
				return null;
			}
			order.put("status", "refund_running").put("statements", "refund");
			JSONObject customer = server.find("users", "userId", order.optString("customerId"));
			server.list("records").put(new JSONObject().put("recordId", server.nextId("records", "recordId"))
					.put("accountId", order.optString("providerId")).put("orderNo", order.optString("no"))
					.put("recordTime", now).put("amount", -Double.parseDouble(order.optString("totalPrice")))
					.put("flag", "1").put("fromUser", new JSONObject().put("userId", order.optString("customerId"))
							.put("nickName", customer == null ? "" : customer.optString("nickName"))));
			return null;
		});
	}
}
