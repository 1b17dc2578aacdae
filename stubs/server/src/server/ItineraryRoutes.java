package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Itineraries (an organisation's orders to be served) and their dispatches to members: the lists
 * of the organisation and of a member, the detail, a member's answer, the members who can take one
 * and the dispatch itself. A dispatch is {orderId, userId, status 0 pending | 1 accepted | 2
 * refused, dispatchedBy, time}; an itinerary with status "cancel" is cancelled.
 */
public class ItineraryRoutes {

	/** The member's role; a member without one has the role that joining gives. */
	static JSONObject role(JSONObject user) throws Exception {
		JSONObject role = user.optJSONObject("orgRole");
		return role != null ? role : new JSONObject().put("roleCode", "member").put("roleName", "成员")
				.put("roleType", "member").put("permission", "order_receive");
	}

	static boolean may(JSONObject user, String resource) throws Exception {
		return Arrays.asList(role(user).optString("permission").split(",")).contains(resource);
	}

	/** The organisation itself, or a member whose role may dispatch. */
	static boolean mayDispatch(JSONObject user, JSONObject itinerary) throws Exception {
		String orgId = itinerary.optString("orgId");
		return user.optString("userId").equals(orgId)
				|| (user.optString("orgId").equals(orgId) && may(user, "order_dispatch"));
	}

	static JSONObject dispatch(StubServer server, String orderId, String userId) {
		for (JSONObject d : server.items("dispatches")) {
			if (d.optString("orderId").equals(orderId) && d.optString("userId").equals(userId)) {
				return d;
			}
		}
		return null;
	}

	static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** The status the user sees: cancel, init (the user's dispatch pending), else by the dates. */
	static String status(StubServer server, JSONObject itinerary, JSONObject user) {
		JSONObject own = dispatch(server, itinerary.optString("id"), user.optString("userId"));
		String today = today();
		if ("cancel".equals(itinerary.optString("status"))) {
			return "cancel";
		} else if (own != null && own.optInt("status") == 0) {
			return "init";
		} else if (today.compareTo(itinerary.optString("beginDate")) < 0) {
			return "wait";
		} else if (today.compareTo(itinerary.optString("endDate")) <= 0) {
			return "process";
		}
		return "end";
	}

	static String name(JSONObject user) {
		if (user == null) {
			return "";
		}
		return user.optString("realName").isEmpty() ? user.optString("nickName") : user.optString("realName");
	}

	static JSONObject item(StubServer server, JSONObject itinerary, JSONObject user) throws Exception {
		JSONObject own = dispatch(server, itinerary.optString("id"), user.optString("userId"));
		JSONObject product = itinerary.optJSONObject("product");
		return new JSONObject().put("id", itinerary.optInt("id")).put("title", product.optString("title"))
				.put("status", status(server, itinerary, user)).put("beginDate", itinerary.optString("beginDate"))
				.put("code", itinerary.optString("code"))
				.put("partnerNum", itinerary.optJSONArray("partners").length())
				.put("dispatchedBy", own == null ? "" : name(server.find("users", "userId", own.optString("dispatchedBy"))))
				.put("product", product);
	}

	static JSONObject userInfo(JSONObject user) throws Exception {
		return new JSONObject().put("userId", user.optString("userId")).put("avatar", user.optString("avatar"))
				.put("nickName", user.optString("nickName")).put("realName", user.optString("realName"))
				.put("role", role(user));
	}

	/** The itinerary the caller may dispatch, or a Fail. */
	static JSONObject dispatchable(StubServer server, StubServer.Request r, JSONObject user) throws Exception {
		JSONObject itinerary = server.find("itineraries", "id", r.required("orderId"));
		if (itinerary == null || !mayDispatch(user, itinerary)) {
			throw new StubServer.Fail("00005", "没有派单权限");
		}
		return itinerary;
	}

	public static void register(final StubServer server) {
		server.route("GET", "/api/itinerary", r -> {
			JSONObject user = r.requireUser();
			String dispatchStatus = r.param("dispatchStatus");
			String itineraryStatus = r.param("itineraryStatus");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject itinerary : server.items("itineraries")) {
				JSONObject own = dispatch(server, itinerary.optString("id"), user.optString("userId"));
				boolean mine = dispatchStatus.isEmpty() ? itinerary.optString("orgId").equals(user.optString("userId"))
						: own != null && own.optString("status").equals(dispatchStatus);
				if (mine && (itineraryStatus.isEmpty() || "all".equals(itineraryStatus)
						|| itineraryStatus.equals(status(server, itinerary, user)))) {
					list.add(itinerary);
				}
			}
			list.sort((a, b) -> a.optString("beginDate").equals(b.optString("beginDate"))
					? a.optInt("id") - b.optInt("id") : a.optString("beginDate").compareTo(b.optString("beginDate")));
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject itinerary : list) {
				items.add(item(server, itinerary, user));
			}
			return r.page(items);
		});

		server.route("GET", "/api/itinerary/*", r -> {
			JSONObject user = r.requireUser();
			JSONObject itinerary = server.find("itineraries", "id", r.tail);
			if (itinerary == null || !(itinerary.optString("orgId").equals(user.optString("userId"))
					|| itinerary.optString("orgId").equals(user.optString("orgId")))) {
				throw new StubServer.Fail("00002", "行程不存在");
			}
			JSONArray dispatches = new JSONArray();
			for (JSONObject d : server.items("dispatches")) {
				JSONObject member = server.find("users", "userId", d.optString("userId"));
				if (d.optString("orderId").equals(r.tail) && member != null) {
					dispatches.put(new JSONObject().put("userInfo", userInfo(member)).put("dispatchStatus", d.optInt("status")));
				}
			}
			return item(server, itinerary, user).put("endDate", itinerary.optString("endDate"))
					.put("price", itinerary.optString("price")).put("paid", itinerary.optString("paid"))
					.put("partners", itinerary.optJSONArray("partners")).put("dispatches", dispatches)
					.put("dispatchable", mayDispatch(user, itinerary));
		});

		server.route("POST", "/api/order/dispatch/reply", r -> {
			JSONObject user = r.requireUser();
			String status = r.required("status");
			if (!"1".equals(status) && !"2".equals(status)) {
				throw new StubServer.Fail("00001", "参数错误status");
			}
			JSONObject itinerary = server.find("itineraries", "id", r.required("orderId"));
			JSONObject own = dispatch(server, r.param("orderId"), user.optString("userId"));
			if (itinerary == null || own == null || own.optInt("status") != 0) {
				throw new StubServer.Fail("00003", "没有待处理的派单");
			}
			if ("cancel".equals(itinerary.optString("status"))) {
				throw new StubServer.Fail("00007", "行程已取消");
			}
			own.put("status", Integer.parseInt(status)).put("time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			return null;
		});

		server.route("GET", "/api/order/receive", r -> {
			JSONObject user = r.requireUser();
			JSONObject itinerary = dispatchable(server, r, user);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject member : server.items("users")) {
				if (member.optString("orgId").equals(itinerary.optString("orgId")) && may(member, r.required("acResCode"))) {
					JSONObject d = dispatch(server, itinerary.optString("id"), member.optString("userId"));
					list.add(new JSONObject().put("userInfo", userInfo(member))
							.put("dispatchStatus", d == null ? "-1" : d.optString("status")));
				}
			}
			return r.page(list);
		});

		server.route("POST", "/api/order/dispatch", r -> {
			JSONObject user = r.requireUser();
			JSONObject itinerary = dispatchable(server, r, user);
			if ("cancel".equals(itinerary.optString("status"))) {
				throw new StubServer.Fail("00007", "行程已取消，不能派单");
			}
			JSONArray receivers = r.body.optJSONArray("receivers");
			if (receivers == null || receivers.length() == 0) {
				throw new StubServer.Fail("00001", "缺少参数receivers");
			}
			for (int i = 0; i < receivers.length(); i++) {
				JSONObject member = server.find("users", "userId", receivers.optString(i));
				if (member == null || !member.optString("orgId").equals(itinerary.optString("orgId"))
						|| !may(member, "order_receive")) {
					throw new StubServer.Fail("00006", "成员不能接单");
				}
			}
			String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			for (int i = 0; i < receivers.length(); i++) {
				JSONObject d = dispatch(server, itinerary.optString("id"), receivers.optString(i));
				if (d == null) {
					d = new JSONObject().put("orderId", itinerary.optString("id")).put("userId", receivers.optString(i));
					server.list("dispatches").put(d);
				} else if (d.optInt("status") == 1) {
					continue;
				}
				d.put("status", 0).put("dispatchedBy", user.optString("userId")).put("time", time);
			}
			return null;
		});
	}
}
