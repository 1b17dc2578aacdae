/*
 * Tests the my-products list against the stub server's seeded products. It covers paging after
 * failed loads, refresh, logout on an unknown token, the detail screen each product kind opens,
 * the joined-members list and the pick mode used from chat. The list's adapter counts one row
 * before and one after the products. The helpers therefore shift positions by one and subtract two
 * to reach product rows. Every screen loads asynchronously, so each check first waits for the
 * state it reads.
 */
package com.weltemex.tripawaySp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.tripawaySp.activity.CarProductDetailActivity;
import com.weltemex.tripawaySp.activity.GrouponProductNewDetailActivity;
import com.weltemex.tripawaySp.activity.HouseProductDetailActivity;
import com.weltemex.tripawaySp.activity.HowReleaseProductActivity;
import com.weltemex.tripawaySp.activity.LoginActivity;
import com.weltemex.tripawaySp.activity.MyProductActivity;
import com.weltemex.tripawaySp.activity.ProductDetailNewActivity;
import com.weltemex.tripawaySp.activity.ProductJoinMebActivity;
import com.weltemex.tripawaySp.bean.ProductNewInfo;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import server.ProductRoutes;
import server.StubServer;

public class ProductTest extends AppTest {

	private MyProductActivity products(Intent intent) throws Exception {
		// Builds the list and waits for the first load to end, either with rows or with the empty
		// panel visible.
		final MyProductActivity a = Robolectric.buildActivity(MyProductActivity.class, intent).setup().get();
		waitFor(() -> rows(a) > 0 || a.findViewById(R.id.noproduct).getVisibility() == View.VISIBLE);
		return a;
	}

	private ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.myproduct_listview);
	}

	private int rows(Activity a) {
		// The count includes one leading and one trailing row, so ten products give a count of
		// twelve and rows returns ten.
		return list(a).getAdapter().getCount() - 2;
	}

	private View row(Activity a, int i) {
		// Position i + 1 skips the leading row; getView builds a fresh view for reading, not the
		// one on screen.
		return list(a).getAdapter().getView(i + 1, null, list(a));
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void tap(Activity a, int i) {
		// performItemClick takes the adapter position, so the same shifted index serves as both
		// position and id.
		list(a).performItemClick(row(a, i), i + 1, i + 1);
	}

	@Test
	public void listsMyProductsAndPages() throws Exception {
		loginAs("10001");
		final MyProductActivity a = products(new Intent());
		// The first page holds ten products.
		assertEquals(10, rows(a));
		View first = row(a, 0);
		assertEquals("北京接送机", text(first, R.id.product_name_tv));
		assertEquals("1天", text(first, R.id.product_days_tv));
		assertEquals("12km", text(first, R.id.product_location_tv));
		assertEquals("2", text(first, R.id.myProduct_CountsTv));
		assertEquals("历史 · 讲解", text(row(a, 2), R.id.my_product_label_tv));
		// only orders not refunded count as joined
		assertEquals("1", text(row(a, 4), R.id.myProduct_CountsTv));
		// a failed and a refused load-more leave the next page to ask for
		View progress = list(a).findViewById(R.id.xlistview_footer_progressbar);
		// A route that throws makes the request fail; the footer's progress bar hides again and no
		// rows are added.
		server.route("GET", "/api/product/my", r -> { throw new RuntimeException(); });
		list(a).findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> progress.getVisibility() == View.GONE);
		// This time the route replies with a Fail carrying an error code and message, which the
		// list refuses in the same way.
		server.route("GET", "/api/product/my", r -> { throw new StubServer.Fail("00001", "失败"); });
		list(a).findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> progress.getVisibility() == View.GONE);
		// Re-registering the product routes restores the real handler. The third load-more adds
		// the eleventh product, so neither failure advanced the page.
		ProductRoutes.register(server);
		list(a).findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(a) == 11);
		assertEquals("南锣鼓巷美食", text(row(a, 10), R.id.product_name_tv));
		// Refresh reloads from the first page and replaces the list, which leaves ten rows again.
		a.onRefresh();
		waitFor(() -> rows(a) == 10);
	}

	@Test
	public void noProductsShowsTheEmptyPanelAndHowToRelease() throws Exception {
		loginAs("10002");
		MyProductActivity a = products(new Intent());
		// With no products the list is hidden.
		assertEquals(View.GONE, list(a).getVisibility());
		a.findViewById(R.id.howreleaseproduct).performClick();
		assertEquals(HowReleaseProductActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The how-to screen is only built, to check that it starts.
		Robolectric.buildActivity(HowReleaseProductActivity.class).setup();
	}

	@Test
	public void expiredTokenLogsOut() throws Exception {
		// A token with no server session makes the list request fail as expired; the screen then
		// starts login and clears the stored user id.
		PreferenceUtil.setUserId("10001");
		PreferenceUtil.setToken("unknown");
		MyProductActivity a = Robolectric.buildActivity(MyProductActivity.class).setup().get();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", PreferenceUtil.getUserId());
	}

	@Test
	public void tappingAProductOpensTheScreenOfItsKind() throws Exception {
		loginAs("10001");
		MyProductActivity a = products(new Intent());
		// Expected screens for the first six rows in order, following each seeded product's kind.
		// Ids count down from 111, so row i carries 111 - i.
		Class<?>[] screens = { CarProductDetailActivity.class, HouseProductDetailActivity.class,
				ProductDetailNewActivity.class, ProductDetailNewActivity.class, ProductDetailNewActivity.class,
				GrouponProductNewDetailActivity.class };
		for (int i = 0; i < screens.length; i++) {
			tap(a, i);
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(String.valueOf(111 - i), started.getStringExtra("productId"));
		}

		// The car detail screen loads product 111 itself and fills its views when the reply
		// arrives; the title is what the test waits on.
		final CarProductDetailActivity d = Robolectric.buildActivity(CarProductDetailActivity.class,
				new Intent().putExtra("productId", "111")).setup().get();
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.product_detail_title_tv).length() > 0);
		View v = d.getWindow().getDecorView();
		assertEquals("北京接送机", text(v, R.id.product_detail_title_tv));
		assertEquals("首都机场接送", text(v, R.id.product_detail_description_tv));
		assertEquals("1天", text(v, R.id.product_detail_days_tv));
		assertEquals("¥300", text(v, R.id.product_detail_price_tv));
		// Only the prefix of the image loader's pending uri is checked: imgHost followed by the
		// product's image name.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) d.findViewById(R.id.product_detail_img))
				.startsWith(Url.imgHost + "product111.png"));

		// An unknown id makes the detail request fail, and the server's message shows as a toast.
		Robolectric.buildActivity(ProductDetailNewActivity.class, new Intent().putExtra("productId", "999")).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("产品不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void whoJoinedAProduct() throws Exception {
		loginAs("10001");
		MyProductActivity a = products(new Intent());
		// The click goes to the count container inside the row, not to the row, and opens the
		// joined members.
		row(a, 0).findViewById(R.id.layout_myProduct_ordered_count_container).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductJoinMebActivity.class.getName(), started.getComponent().getClassName());
		ListView lv = (ListView) Robolectric.buildActivity(ProductJoinMebActivity.class, started).setup().get()
				.findViewById(R.id.product_join_meb_listview);
		assertEquals(2, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("旅行者小张", text(first, R.id.product_join_meb_name_tv));
		assertEquals("男", text(first, R.id.product_join_meb_sex_tv));
		// The age shown is the current year minus the birth year, so for a 1990 birth the expected
		// text is computed the same way.
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1990) + "岁", text(first, R.id.product_join_meb_age_tv));
		assertEquals("女", text(lv.getAdapter().getView(1, null, lv), R.id.product_join_meb_sex_tv));
	}

	@Test
	public void pickingAProductForAChat() throws Exception {
		loginAs("10001");
		// In chat mode a tap returns the product instead of opening its screen.
		MyProductActivity a = products(new Intent().putExtra("fromChat", true));
		tap(a, 1);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result carries the tapped product as a Parcelable, including its receive list.
		ProductNewInfo info = shadowOf(a).getResultIntent().getParcelableExtra("productInfo");
		assertEquals("胡同民宿", info.getTitle());
		assertEquals("110", info.getId());
		assertEquals(1, info.getReceiveList().size());
	}
}
