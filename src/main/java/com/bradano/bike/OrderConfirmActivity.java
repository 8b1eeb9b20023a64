/*
 * Shows the order confirmation screen and submits the order. It reads the cart lines, address,
 * hashes and balances from the launching Intent's extras and sums the goods totals into money. It
 * then asks the server for postage and adds the returned amount to money. Click handlers pick an
 * address, apply balance, switch pre-deposit payment, check the pre-deposit password and toggle
 * invoices. Each HttpHelper request is tagged with a flag (0 postage, 1 order submission, 2
 * password check), and the reply is routed by that flag in onHttpSuccess. The order call also uses
 * offpay_hash, which stays null until the postage reply succeeds.
 */
package com.bradano.bike;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.CartAdapter;
import com.bradano.entity.Address;
import com.bradano.entity.Cart;
import com.bradano.entity.Pay;
import com.bradano.entity.ShopAddrress;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;
import com.bradano.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Views are bound by the ViewInject annotations. Every field with a click attribute sends its
 * clicks to clickEvent.
 */
public class OrderConfirmActivity extends BaseActivity {

	@ViewInject(id = R.id.topText)
	TextView topText;

	@ViewInject(id = R.id.order_listview)
	ListView order_listview;

	@ViewInject(id = R.id.order_select_cost_edit)
	EditText order_select_cost_edit;

	@ViewInject(id = R.id.order_resume_text)
	TextView order_resume_text;

	@ViewInject(id = R.id.order_select_resume_edit)
	EditText order_select_resume_edit;

	@ViewInject(id = R.id.order_select_invoice_edit)
	EditText order_select_invoice_edit;

	// 预存款支付
	@ViewInject(id = R.id.order_select_pa_image, click = "clickEvent")
	ImageView order_select_pa_image;

	@ViewInject(id = R.id.pay_text)
	TextView pay_text;

	// 使用余额
	@ViewInject(id = R.id.order_select_cost_button, click = "clickEvent")
	TextView order_select_cost_button;

	// 是否开启发票
	@ViewInject(id = R.id.order_confirm_invoice, click = "clickEvent")
	ImageView order_confirm_invoice;

	// 确认下单
	@ViewInject(id = R.id.order_confirm_btn, click = "clickEvent")
	TextView order_confirm_btn;

	@ViewInject(id = R.id.order_select_cost_view)
	View order_select_cost_view;

	@ViewInject(id = R.id.order_select_cost_image, click = "clickEvent")
	ImageView order_select_cost_image;

	@ViewInject(id = R.id.order_select_cost_text)
	TextView order_select_cost_text;

	// 余额
	@ViewInject(id = R.id.order_cost_money)
	TextView order_cost_money;

	// 运费
	@ViewInject(id = R.id.bottom_postage)
	TextView bottom_postage;

	@ViewInject(id = R.id.no_postage)
	TextView no_postage;

	// 余额
	@ViewInject(id = R.id.order_bouns_money)
	TextView order_bouns_money;

	@ViewInject(id = R.id.order_confirm_pay_all_1)
	TextView order_confirm_pay_all_1;

	@ViewInject(id = R.id.order_confirm_pay_all_2)
	TextView order_confirm_pay_all_2;

	@ViewInject(id = R.id.order_confirm_pay_all_3)
	TextView order_confirm_pay_all_3;

	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;

	@ViewInject(id = R.id.order_confirm_pay_money)
	TextView order_confirm_pay_money;

	// 余额支付
	@ViewInject(id = R.id.order_bouns_text)
	TextView order_bouns_text;

	// 校验预存款密码
	@ViewInject(id = R.id.order_select_resume_button, click = "clickEvent")
	TextView order_select_resume_button;

	@ViewInject(id = R.id.order_select_resume_text)
	TextView order_select_resume_text;

	@ViewInject(id = R.id.order_bouns_select, click = "clickEvent")
	View order_bouns_select;

	// 预存款支付
	@ViewInject(id = R.id.order_select_resume_view)
	View order_select_resume_view;

	// 发票
	@ViewInject(id = R.id.order_select_invoice_image, click = "clickEvent")
	ImageView order_select_invoice_image;

	// 发票
	@ViewInject(id = R.id.order_select_invoice_view)
	View order_select_invoice_view;

	// 支付方式
	@ViewInject(id = R.id.order_pay_select, click = "clickEvent")
	View order_pay_select;

	// 收货地址1
	@ViewInject(id = R.id.order_address_1)
	TextView order_address_1;
	// 收货地址2
	@ViewInject(id = R.id.order_address_2)
	TextView order_address_2;
	// 收货地址3
	@ViewInject(id = R.id.order_address_3)
	TextView order_address_3;
	// 收货地址4
	@ViewInject(id = R.id.order_address_4)
	TextView order_address_4;

	// 选择配送地址1
	@ViewInject(id = R.id.address_view_1, click = "clickEvent")
	View address_view_1;
	// 选择配送地址2
	@ViewInject(id = R.id.address_view_2, click = "clickEvent")
	View address_view_2;

	/**
	 * Created only when the cart list is non-empty. It is built with -1 and null arguments for
	 * this read-only confirmation list.
	 */
	CartAdapter mAdapter;

	/**
	 * Replaced by the serialized "cart" extra when extras are present.
	 */
	List<Cart> list = new ArrayList<Cart>();

	/**
	 * Stays null until an address is known, and the confirm button refuses to submit while it is
	 * null. For a shop address it holds that address's member id.
	 */
	String address_id = null;

	/**
	 * For invoice and resume, true means the option is off, shown with the btn_1 image. Each click
	 * flips the flag and the image together.
	 */
	boolean invoice = true, resume = true, cost = true;

	/**
	 * money is the goods total plus any postage already received. consume_num is the balance
	 * amount applied to the order, or 0 when none is applied.
	 */
	double money = 0, consume_num = 0;

	List<Pay> pays = new ArrayList<Pay>();

	/**
	 * offpay_hash is filled by the postage reply. is_service is "0" for a member address and "1"
	 * for a shop address, and it is sent with the order.
	 */
	String offpay_hash = null, vat_hash = null, consume_account = null,
			area_id = null, city_id = null, is_service = "0";

	/**
	 * Becomes 1 while pre-deposit payment is selected and is sent to confirmOrder as "0" or "1".
	 */
	int pd_pay = 0;
	/**
	 * my_password is set only after the server accepts the password (flag 2 reply), so it stays
	 * null unless the check passes.
	 */
	String available_pd_amount = null, my_password = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confirm);
		topText.setText("确认订单");
		// Without extras there is no cart and no postage request, but the text watcher below is
		// still attached.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			list = (List<Cart>) bundle.getSerializable("cart");
			String freight_hash = bundle.getString("freight_hash");
			area_id = bundle.getString("area_id");
			city_id = bundle.getString("city_id");
			String ifshow_offpay = bundle.getString("ifshow_offpay");
			vat_hash = bundle.getString("vat_hash");
			consume_account = bundle.getString("consume_account");
			available_pd_amount = bundle.getString("available_pd_amount");
			Address ad = (Address) bundle.getSerializable("address");
			// These balances are shown as raw strings. A missing extra is concatenated as "null".
			order_cost_money.setText(" 余额￥" + consume_account);
			order_bouns_money.setText("余额￥" + available_pd_amount);
			// Only the exact value "no" locks the payment selector and fixes its label to online
			// payment.
			if (ifshow_offpay.equals("no")) {
				order_pay_select.setClickable(false);
				pay_text.setText("在线支付");
			} else {
				order_pay_select.setClickable(true);
			}
			if (list.size() > 0) {
				mAdapter = new CartAdapter(OrderConfirmActivity.this, list, -1, null, null, null);
				order_listview.setAdapter(mAdapter);
				// For example, goods totals "12.50" and "7.50" give money 20.0. The next line
				// prints this unformatted as "￥20.0", while init formats it as 20.00.
				for (Cart cart : list) {
					money += Double.parseDouble(cart.getGoods_total());
				}
				order_confirm_pay_all_3.setText("￥" + money);
				init(money);
			}
			if (ad != null) {
				address_id = ad.getAddress_id();
				address_view_1.setVisibility(View.GONE);
				address_view_2.setVisibility(View.VISIBLE);

				order_address_1.setText(ad.getTrue_name());

				order_address_2.setText(ad.getArea_info());

				order_address_3.setText(ad.getAddress());

				order_address_4.setText(ad.getMob_phone());
			}
			// Runs even for an empty cart. The reply arrives as flag 0 in onHttpSuccess, which
			// adds the postage to money.
			HttpHelper.getInstance(this, 0).calculatePostage(freight_hash,
					city_id, area_id, UserHelper.getInstance(this).getSession());

		}
		// Only warns when the typed amount exceeds the balance. Nothing is applied until the
		// use-balance button is pressed.
		order_select_cost_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().equals("")) {
					order_select_cost_text.setText("使用￥0.00");
				} else {
					// Non-numeric input or a null consume_account makes parsing throw, and the
					// exception is caught here, so no warning appears.
					try {
						if (Double.parseDouble(consume_account) < Double
								.parseDouble(s.toString())) {
							showToast(OrderConfirmActivity.this, "余额不足");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Writes one amount, formatted to two decimals, into three labels. For example, 20 minus 5.5
	 * gives 14.5, shown as "14.50".
	 */
	private void init(double all_money) {
		order_confirm_pay_money.setText(" 还需余额 ￥"
				+ String.format("%.2f", all_money) + " ");
		order_confirm_pay_all_2.setText("共需支付 ￥"
				+ String.format("%.2f", all_money));
		order_confirm_pay_all_1.setText("￥"
				+ String.format("%.2f", all_money));
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		// Both address views open the same picker with request code 0. onActivityResult tells
		// member and shop addresses apart by result code, not by request code.
		case R.id.address_view_1: {
			Bundle bundle = new Bundle();
			bundle.putBoolean("flag", true);
			bundle.putString("area_id", area_id);
			bundle.putString("city_id", city_id);
			openActivityForResult(AddressActivity.class, 0, bundle);
			break;
		}
		case R.id.address_view_2: {
			Bundle bundle = new Bundle();
			bundle.putBoolean("flag", true);
			bundle.putString("area_id", area_id);
			bundle.putString("city_id", city_id);
			openActivityForResult(AddressActivity.class, 0, bundle);
			break;
		}
		// resume is true while balance is off. Turning balance off clears consume_num and restores
		// the full money in the totals.
		case R.id.order_select_cost_image: { // 选择使用余额支付
			if (resume) {
				resume = false;
				order_select_cost_image
						.setImageResource(R.drawable.confirm_order_select_btn_2);
				order_select_cost_view.setVisibility(View.VISIBLE);
			} else {
				consume_num = 0;
				order_bouns_text.setText("0.00");
				resume = true;
				order_select_cost_image
						.setImageResource(R.drawable.confirm_order_select_btn_1);
				order_select_cost_view.setVisibility(View.GONE);
				init(money);
			}
			break;
		}
		// Applies the typed balance. It rejects blank or non-numeric text and any amount above
		// either the balance or the current money.
		case R.id.order_select_cost_button: {
			double num;
			try {
				num = Double.parseDouble(order_select_cost_edit.getText()
						.toString().trim());
			} catch (NumberFormatException e) {
				showToast(this, "请输入使用金额");
				break;
			}
			// For example, with consume_account "30" and money 20, an input of 25 is rejected
			// because it exceeds money. An input of 5 sets consume_num to 5, and the totals show
			// 15.00.
			if (num > Double.parseDouble(consume_account) || num > money) {
				showToast(this, "超出可使用金额");
				break;
			}
			consume_num = num;
			// Both labels show the trimmed text as typed, not a formatted number, so "5" appears
			// as "使用￥5".
			order_select_cost_text.setText("使用￥"
					+ order_select_cost_edit.getText().toString().trim());
			order_bouns_text.setText("-￥"
					+ order_select_cost_edit.getText().toString().trim());
			init((money - consume_num));
			break;
		}
		case R.id.order_select_pa_image: { // 选择预存款支付
			if (pd_pay == 0) {
				pd_pay = 1;
				order_select_pa_image
						.setImageResource(R.drawable.confirm_order_select_btn_2);
				order_select_resume_view.setVisibility(View.VISIBLE);
			} else {
				pd_pay = 0;
				order_select_pa_image
						.setImageResource(R.drawable.confirm_order_select_btn_1);
				order_select_resume_view.setVisibility(View.GONE);
			}
			break;
		}
		// Sends the user id and the trimmed password with flag 2. The reply decides whether
		// my_password is stored.
		case R.id.order_select_resume_button: { // 校验密码
			if (!order_select_resume_edit.getText().toString().trim()
					.equals("")) {
				HttpHelper
						.getInstance(this, 2)
						.checkPassword(
								UserHelper.getInstance(this).getId(),
								order_select_resume_edit.getText().toString()
										.trim());
			} else {
				showToast(this, "请输入密码");
			}
			break;
		}
		// This control and order_confirm_invoice flip the same invoice flag. Each one only updates
		// its own image.
		case R.id.order_select_invoice_image: { // 选择是否开启发票
			if (invoice) {
				invoice = false;
				order_select_invoice_image
						.setImageResource(R.drawable.confirm_order_select_btn_2);
				order_select_invoice_view.setVisibility(View.VISIBLE);
			} else {
				invoice = true;
				order_select_invoice_image
						.setImageResource(R.drawable.confirm_order_select_btn_1);
				order_select_invoice_view.setVisibility(View.GONE);
			}
			break;
		}
		case R.id.order_confirm_invoice: { // 是否开启发票
			if (invoice) {
				order_confirm_invoice
						.setImageResource(R.drawable.confirm_order_select_btn_2);
				invoice = false;
			} else {
				order_confirm_invoice
						.setImageResource(R.drawable.confirm_order_select_btn_1);
				invoice = true;
			}
			break;
		}
		case R.id.order_confirm_btn: { // 确认下单

			// Sends the cart as an array, with "online" and the other fixed values. consume_num
			// goes as its Double text, so 5 becomes "5.0". my_password is null unless the check
			// passed, and the reply comes back as flag 1.
			if (address_id != null) {
				HttpHelper
						.getInstance(this, 1)
						.confirmOrder(
								Utils.getArray(list),
								vat_hash,
								address_id,
								offpay_hash,
								"online",
								"0",
								"1",
								"",
								consume_num + "",
								UserHelper.getInstance(this).getSession(),
								is_service,
								my_password,
								pd_pay + "");
			} else {
				showToast(this, "请选择一个收货地址");
			}
			break;
		}

		case R.id.back: {
			this.finish();
			break;
		}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 carries a member Address and result code 2 carries a ShopAddrress. Any
		// other result, such as a cancelled picker, leaves the current address unchanged.
		if (resultCode == 1) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				address_view_1.setVisibility(View.GONE);
				address_view_2.setVisibility(View.VISIBLE);
				Address ad = (Address) bundle.getSerializable("address");
				address_id = ad.getAddress_id();
				order_address_1.setText(ad.getTrue_name());
				order_address_2.setText(ad.getArea_info());
				order_address_3.setText(ad.getAddress());
				order_address_4.setText(ad.getMob_phone());
				is_service = "0";

			}
		} else if (resultCode == 2) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				address_view_1.setVisibility(View.GONE);
				address_view_2.setVisibility(View.VISIBLE);
				ShopAddrress ad = (ShopAddrress) bundle
						.getSerializable("shop_address");
				// A shop address takes its member id as the address id, and is_service becomes
				// "1".
				address_id = ad.getMember_id();
				order_address_1.setText(ad.getContacts_name());
				order_address_2.setText(ad.getCompany_address());
				order_address_3.setText(ad.getCompany_address_detail());
				order_address_4.setText(ad.getContacts_phone());
				is_service = "1";

			}
		}
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		try {
			// The postage reply is acted on only when state is "success". Every value in its
			// content object is parsed as a number and summed, so a non-numeric value throws and
			// the catch below drops the whole reply.
			if (flag == 0) {
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd hh:mm:ss").create();
				String state = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("state").getAsString();
				if (state.equals("success")) {
					JsonObject jo = new JsonParser().parse(t.toString())
							.getAsJsonObject().get("content").getAsJsonObject();
					offpay_hash = new JsonParser().parse(t.toString())
							.getAsJsonObject().get("offpay_hash").getAsString();
					Map<String, String> poss = gson.fromJson(jo.toString(),
							new TypeToken<Map<String, String>>() {
							}.getType());

					double mm = 0;

					for (String string : poss.values()) {
						// For example, content values "5.00" and "3.00" give mm 8.0. The postage
						// label then shows 8.00 and the "no postage" view is hidden.
						mm += Double.parseDouble(string);
					}
					bottom_postage.setText("￥" + String.format("%.2f", mm));
					if (mm > 0)
						no_postage.setVisibility(View.GONE);
					else
						no_postage.setVisibility(View.VISIBLE);
					// Only the two total labels are rewritten here. init is not called, so the
					// "still need" label and any balance already applied are not recalculated.
					money += mm;
					order_confirm_pay_all_1.setText("￥"
							+ String.format("%.2f", money));
					order_confirm_pay_all_2.setText("共需支付 ￥"
							+ String.format("%.2f", money));
				}
			} else if (flag == 1) {
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd hh:mm:ss").create();
				// The message field is parsed as an object before status is checked, so a failure
				// reply must also carry an object with an "error" key.
				String status = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("status").getAsString();
				JsonObject jo = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("message").getAsJsonObject();
				Map<String, String> ma = gson.fromJson(jo.toString(),
						new TypeToken<Map<String, String>>() {
						}.getType());

				// On status "1", the pay_sn is passed to OrderPayActivity and this screen
				// finishes.
				if (status.equals("1")) {
					Bundle b = new Bundle();
					b.putString("pay_sn", ma.get("pay_sn"));
					openActivity(OrderPayActivity.class, b);
					finish();
				} else {
					showToast(this, ma.get("error"));
				}
			} else if (flag == 2) {
				String error = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("error").getAsString();
				// An error value of "0" means the password is correct. The password is then read
				// again from the field and kept for the order.
				if (error.equals("0")) {
					my_password = order_select_resume_edit.getText().toString().trim();
					showToast(this, "密码正确");
				} else {
					showToast(OrderConfirmActivity.this, "密码错误，不能使用预存款!");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
