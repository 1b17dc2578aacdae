package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Car brands and their series (data "cars"), filtered by a keyword and paged by brand. */
public class CarRoutes {

	public static void register(final StubServer server) {
		server.route("POST", "/api/basic/car", r -> {
			String keyword = r.param("keyword").toLowerCase();
			List<JSONObject> brands = new ArrayList<JSONObject>();
			for (JSONObject brand : server.items("cars")) {
				boolean match = brand.optString("brandName").toLowerCase().contains(keyword);
				JSONArray series = brand.optJSONArray("carInfos");
				for (int i = 0; !match && series != null && i < series.length(); i++) {
					match = series.optJSONObject(i).optString("serialName").toLowerCase().contains(keyword);
				}
				if (match) {
					brands.add(brand);
				}
			}
			return r.page(brands);
		});
	}
}
