/*
 * Supplies the tabs of a building dialog's ViewPager. The constructor builds every page object
 * once from the dialog, and the pager then asks for each page's ready-made view, count and title
 * by position. The pages, in order, are info, upgrade, an optional repair page, addon and
 * demolish.
 */
package com.dalralix.zombiesrun2.ui.libgdx;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dalralix.zombiesrun1.orm.models.StructureRecord;
import com.dalralix.zombiesrun2.data.models.serialised.Structure;

import java.util.ArrayList;
import java.util.List;

public class BaseWidgetPagerAdapter extends PagerAdapter {
	Activity mActivity;
	List<BaseWidgetPage> mPages;
	Structure mStructure;
	StructureRecord mStructureRecord;
	
	public BaseWidgetPagerAdapter(Activity activity, BuildingDialogFragment dialog) {
		mActivity = activity;
		mPages = new ArrayList<BaseWidgetPage>();
		mStructure = dialog.getStructure();
		mStructureRecord = dialog.getStructureRecord();
		
		mPages.add(new BaseWidgetInfoPage(dialog));
		mPages.add(new BaseWidgetUpgradePage(dialog));
                                // The repair page is added only when the structure code is "TOWR",
                                // so addon and demolish move from positions 2 and 3 to positions 3
                                // and 4.
                                if(mStructure.getCode().equals("TOWR"))
                                         mPages.add(new BaseWidgetRepairPage(dialog));
		mPages.add(new BaseWidgetAddonPage(dialog));
		mPages.add(new BaseWidgetDemolishPage(dialog));
	}

	@Override
	public int getCount() {
		return mPages.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's view serves as its own key, which is why instantiateItem returns the view it
		// adds.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mPages.get(position).getView();
		container.addView(view);
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the cached view for the position rather than the object argument; these are the
		// same view because instantiateItem returned it.
		container.removeView(mPages.get(position).getView());
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return mPages.get(position).getName();
	}
	
}
