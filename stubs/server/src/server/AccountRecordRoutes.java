package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The account statement: the caller's records (data "records": recordId, accountId = userId,
 * orderNo, recordTime yyyyMMddHHmmss, amount, flag "0" income / "1" expense, fromUser), by date
 * range and order number, newest first, paged, with the total of all the records found.
 */
public class AccountRecordRoutes {

	/** A bound as 14 digits: yyyyMMdd gets the start or the end of its day. */
	static String bound(String date, String time) {
		return date.length() == 8 ? date + time : date;
	}

	/** The amount with its sign: expenses are negative. */
	static double signed(JSONObject record) {
		double amount = Math.abs(record.optDouble("amount", 0));
		return "1".equals(record.optString("flag")) ? -amount : amount;
	}

	public static void register(final StubServer server) {
		server.route("POST", "/api/account/record", r -> {
			String userId = r.requireUser().optString("userId");
			String begin = bound(r.param("beginDate"), "000000");
			String end = bound(r.param("endDate"), "235959");
			String orderNo = r.param("orderNo");
			List<JSONObject> found = new ArrayList<JSONObject>();
			double total = 0;
			for (JSONObject record : server.items("records")) {
				String time = record.optString("recordTime");
				if (record.optString("accountId").equals(userId) && (begin.isEmpty() || time.compareTo(begin) >= 0)
						&& (end.isEmpty() || time.compareTo(end) <= 0)
						&& (orderNo.isEmpty() || orderNo.equals(record.optString("orderNo")))) {
					JSONObject item = new JSONObject(record.toString()).put("amount", signed(record));
					if (item.optJSONObject("fromUser") == null) {
						item.put("fromUser", new JSONObject().put("userId", "").put("nickName", ""));
					}
					found.add(item);
					total += signed(record);
				}
			}
			found.sort((a, b) -> b.optString("recordTime").compareTo(a.optString("recordTime")));
			JSONArray page = r.page(found);
			return new JSONObject().put("amount", Math.round(total * 100) / 100.0).put("financeRecord", page);
		});
	}
}
