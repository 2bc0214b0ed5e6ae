package com.dalralix.zombiesrun2.billing;

import android.content.Context;

import com.dalralix.zombiesrun.R;

/**
 * The merchandise row that closes the store list. It is not sold through Google Play, so it is
 * never purchased; its texts come from the merch_* strings.
 */
public class MerchProduct extends Product {

	public String tagline;
	public String buttonLabel;

	public MerchProduct(Context context) {
		setCode(context.getString(R.string.merch_code));
		name = context.getString(R.string.merch_name);
		description = context.getString(R.string.merch_description);
		tagline = context.getString(R.string.merch_tagline);
		buttonLabel = context.getString(R.string.merch_button_label);
	}
}
