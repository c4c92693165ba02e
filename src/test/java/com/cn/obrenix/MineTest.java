/*
 * Robolectric tests for the account screens: addresses, collected goods, messages, points and
 * coupons, feedback and settings. titleAction taps the first title bar action, and confirm presses
 * the dialog button labelled 确定. saveAddress plays the address screen that was started for a
 * result, then hands RESULT_OK back by hand, because Robolectric does not run a started activity
 * by itself. Lists are counted and searched with BrowseTest.rows and rowsWith.
 */
package com.cn.obrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.module.mine.AboutFragment;
import com.cn.obrenix.ui.module.mine.AdressListFragment;
import com.cn.obrenix.ui.module.mine.CollectFragment;
import com.cn.obrenix.ui.module.mine.CouponFragment;
import com.cn.obrenix.ui.module.mine.FeedbackFragment;
import com.cn.obrenix.ui.module.mine.MessageFragment;
import com.cn.obrenix.ui.module.mine.MyPointFragment;
import com.cn.obrenix.ui.module.mine.SettingFragment;
import com.cn.obrenix.ui.module.mine.UsePointFragment;
import com.tormeZa.JavaLogic;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MineTest extends AppTestCase {

	private static void titleAction(Activity activity) {
		((ViewGroup) activity.findViewById(R.id.title_bar_actions)).getChildAt(0).performClick();
		waitFor(() -> true);
	}

	/** Taps the dialog's button labelled 确定. */
	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Both buttons are checked because the 确定 label may sit on either one. If neither carries
		// it, nothing is pressed.
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			if ("确定".contentEquals(dialog.getButton(which).getText())) {
				dialog.getButton(which).performClick();
			}
		}
	}

	/** Fills in the address screen that from opened, saves it, and hands its result back. */
	private static void saveAddress(Activity from, String name) {
		// This must run after the tap that started the address screen; otherwise there is no
		// started intent to take.
		ShadowActivity.IntentForResult create = shadowOf(from).getNextStartedActivityForResult();
		SinglePaneActivity screen = start(SinglePaneActivity.class, create.intent);
		View v = screen.getSupportFragmentManager().findFragmentById(R.id.single_pane_content).getView();
		type(v, R.id.name, name);
		type(v, R.id.phone, "13800000009");
		type(v, R.id.adress, "山西省忻州市忻府区和平街88号");
		// Saving closes the address screen. The result is then delivered to the list's activity so
		// that it reloads.
		titleAction(screen);
		waitFor(screen::isFinishing);
		shadowOf(from).callOnActivityResult(create.requestCode, Activity.RESULT_OK, null);
	}

	@Test
	public void addressesAddEditSetDefaultDelete() {
		loginNewUser("abc123");
		AdressListFragment list = open(AdressListFragment.class, null);
		ListView rows = (ListView) list.getView().findViewById(android.R.id.list);
		titleAction(list.getActivity());
		saveAddress(list.getActivity(), "王五");
		waitFor(() -> BrowseTest.rows(rows) == 1);
		// The first address saved becomes the default on its own.
		assertEquals("默认地址", ((TextView) BrowseTest.rowsWith(rows, R.id.title).get(0)).getText().toString());

		BrowseTest.rowsWith(rows, R.id.edit).get(0).performClick();
		saveAddress(list.getActivity(), "王六");
		waitFor(() -> ((TextView) BrowseTest.rowsWith(rows, R.id.name).get(0)).getText().toString().startsWith("王六"));

		addAddress("赵七", "13800000007");
		// addAddress stores the address outside the screen, so the list is reloaded by hand before
		// its 2 rows are counted.
		list.getAdress(false);
		waitFor(() -> BrowseTest.rows(rows) == 2);
		// Ticking the second row's checkbox makes that address the default on the server and
		// relabels the row.
		BrowseTest.rowsWith(rows, R.id.checkbox).get(1).performClick();
		waitFor(() -> "1".equals(JavaLogic.nativeGetAddressList()[1].IsDefault));
		assertEquals("默认地址", ((TextView) BrowseTest.rowsWith(rows, R.id.title).get(1)).getText().toString());

		BrowseTest.rowsWith(rows, R.id.delete).get(1).performClick();
		// Deleting needs the confirm dialog. Afterwards the single address left is marked as the
		// default.
		confirm();
		waitFor(() -> BrowseTest.rows(rows) == 1);
		assertEquals("1", JavaLogic.nativeGetAddressList()[0].IsDefault);
	}

	@Test
	public void collectedGoodsListedAndRemoved() {
		loginNewUser("abc123");
		for (String code : new String[] { "P1001", "P2002" }) {
			// Command 35 adds each product to the collection and must return state 1.
			assertEquals(1, call(35, "UserCode", userCode(), "UserName", "u", "num", "1", "ProductCode", code, "ProductName", code,
					"DefaultPic", "", "MarketPrice", "1.0", "SalePrice", "1.0"));
		}
		CollectFragment collect = open(CollectFragment.class, null);
		ListView rows = (ListView) collect.getView().findViewById(android.R.id.list);
		waitFor(() -> BrowseTest.rows(rows) == 2);
		((CheckBox) BrowseTest.rowsWith(rows, R.id.checkbox).get(0)).setChecked(true);
		// The checked row is deleted after confirming. The row left shows 鱼香肉丝盖饭, the name the
		// details tests show for P1001, so the rows list the catalogue name rather than the
		// ProductName sent, and the first row was P2002.
		titleAction(collect.getActivity());
		confirm();
		waitFor(() -> BrowseTest.rows(rows) == 1);
		assertEquals("鱼香肉丝盖饭", ((TextView) BrowseTest.rowsWith(rows, R.id.goods_name).get(0)).getText().toString());
	}

	@Test
	public void collectsKeepAFullPageWhenTheNextIsEmpty() {
		loginNewUser("abc123");
		// Exactly 10 collected goods fill page 1, so the list still tries a page 2.
		for (String code : new String[] { "P1001", "P1002", "P1003", "P1004", "P1005", "P1006", "P2001", "P2002", "P2003", "P2004" }) {
			assertEquals(1, call(35, "UserCode", userCode(), "UserName", "u", "num", "1", "ProductCode", code, "ProductName", code,
					"DefaultPic", "", "MarketPrice", "1.0", "SalePrice", "1.0"));
		}
		CollectFragment collect = open(CollectFragment.class, null);
		ListView rows = (ListView) collect.getView().findViewById(android.R.id.list);
		waitFor(() -> BrowseTest.rows(rows) == 10);
		BrowseTest.loadMore(rows);
		// An empty next page must neither clear nor duplicate the 10 rows.
		assertEquals(10, BrowseTest.rows(rows));
	}

	@Test
	public void messagesListedAndDeleted() {
		loginNewUser("abc123");
		MessageFragment messages = open(MessageFragment.class, null);
		ListView rows = (ListView) messages.getView().findViewById(android.R.id.list);
		waitFor(() -> BrowseTest.rows(rows) == 1);
		assertTrue(((TextView) BrowseTest.rowsWith(rows, R.id.content).get(0)).getText().toString().startsWith("欢迎注册"));
		// Tapping the row's holder deletes the welcome message, and the server query confirms it
		// is gone as well.
		BrowseTest.rowsWith(rows, R.id.holder).get(0).performClick();
		waitFor(() -> BrowseTest.rows(rows) == 0);
		assertEquals(0, fetch(55, JavaLogic::nativeGetMsgList, "UserCode", userCode(), "PageIndex", "1", "PageSize", "10", "Type", "1",
				"MessageType", "1").length);
	}

	@Test
	public void pointsExchangedForCoupons() {
		loginNewUser("abc123");
		MyPointFragment points = open(MyPointFragment.class, null);
		assertTrue(text(points.getView(), R.id.my_point).contains("60000"));
		titleAction(points.getActivity());
		UsePointFragment use = opened(points.getActivity(), UsePointFragment.class);
		// Too few is refused, and the button stays for the next try.
		click(use.getView(), R.id.submit);
		assertEquals("积分不足~~", ShadowToast.getTextOfLatestToast());
		assertTrue(use.getView().findViewById(R.id.submit).isClickable());
		// One add spends 500 points on a 5元 coupon.
		use.getView().findViewById(R.id.add).performClick();
		assertEquals("5", text(use.getView(), R.id.count));
		// The points label already shows the balance after the add, and after the exchange the
		// stored Integral must equal it.
		String left = text(use.getView(), R.id.my_point);
		click(use.getView(), R.id.submit);
		waitFor(() -> use.getActivity().isFinishing());
		assertEquals(Integer.parseInt(left), JavaLogic.nativeGetUserInfo().Integral);

		CouponFragment coupons = open(CouponFragment.class, null);
		assertTrue(text(coupons.getView(), R.id.coupon).contains("15"));
	}

	@Test
	public void feedbackIsSent() {
		loginNewUser("abc123");
		FeedbackFragment feedback = open(FeedbackFragment.class, null);
		type(feedback.getView(), R.id.edit, "希望多些水果");
		titleAction(feedback.getActivity());
		waitFor(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
		// server.feedback() holds what the server received, so the typed text is checked at the
		// server and not only in the toast.
		assertTrue(server.feedback().contains("希望多些水果"));
	}

	@Test
	public void settingsChecksVersionAndShowsAbout() {
		loginNewUser("abc123");
		SettingFragment settings = open(SettingFragment.class, null);
		click(settings.getView(), R.id.update);
		// The update check shows a dialog that has a submit button.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.submit) != null);
		click(settings.getView(), R.id.about);
		AboutFragment about = opened(settings.getActivity(), AboutFragment.class);
		assertTrue(((ListView) about.getView().findViewById(android.R.id.list)).getAdapter().getCount() > 0);
	}
}
