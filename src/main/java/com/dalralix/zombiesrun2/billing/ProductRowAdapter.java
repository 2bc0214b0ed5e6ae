package com.dalralix.zombiesrun2.billing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;

/**
 * Store rows. A content pass not yet bought has a button with its price that starts the Google
 * Play purchase; a bought one shows as purchased, with no button. The merch row's button opens
 * the merch shop, whose web address is the merch product's code.
 */
public class ProductRowAdapter extends ArrayAdapter<Product> {

	private final ZombiesRunMainActivity mZombiesRun;

	public ProductRowAdapter(ZombiesRunMainActivity zombiesRun) {
		super(zombiesRun, 0);
		mZombiesRun = zombiesRun;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.product_row, null);
		}

		final Product product = getItem(position);

		((TextView) row.findViewById(R.id.title)).setText(product.name);
		((TextView) row.findViewById(R.id.description)).setText(product.description);

		TextView taglineView = (TextView) row.findViewById(R.id.tagline);
		Button button = (Button) row.findViewById(R.id.purchase_button);

		String tagline = null;
		View.OnClickListener clickListener = null;

		if (product instanceof MerchProduct) {
			final MerchProduct merchProduct = (MerchProduct) product;
			tagline = merchProduct.tagline;
			button.setText(merchProduct.buttonLabel);
			clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mZombiesRun.launchWebsite(merchProduct.getCode());
				}
			};
		} else if (product.purchased) {
			tagline = "Purchased";
		} else {
			button.setText(product.price);
			clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZombiesRunMainActivity.getBillingManager().buyProduct(product);
				}
			};
		}

		// Set on every bind, since a recycled row may have shown another kind of product.
		taglineView.setText(tagline);
		taglineView.setVisibility(tagline != null ? View.VISIBLE : View.GONE);
		button.setOnClickListener(clickListener);
		button.setVisibility(clickListener != null ? View.VISIBLE : View.GONE);

		return row;
	}
}
