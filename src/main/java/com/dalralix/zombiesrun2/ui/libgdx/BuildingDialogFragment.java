/*
 * Shows the dialog for one placed structure. newInstance stores the structure record.
 * onCreateDialog then looks up the structure definition by the record's code and attaches the tab
 * pager. It also builds a custom title with the structure's name, the record's level and the
 * bonuses of that level. The pages read the record and the definition back through the getters.
 */
package com.dalralix.zombiesrun2.ui.libgdx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.StructureRecord;
import com.dalralix.zombiesrun2.data.models.serialised.Structure;
import com.dalralix.zombiesrun2.data.providers.StructureProvider;
import com.dalralix.zombiesrun2.utils.text.TypefaceProvider;

public class BuildingDialogFragment extends DialogFragment {
	private StructureRecord mStructureRecord;
	private Structure mStructure;
	private View mView;
	private ViewPager mPager;

	/**
	 * Android creates fragments through a public no-argument constructor, so this one has to exist
	 * alongside newInstance.
	 */
	public BuildingDialogFragment() {
            
	}
	
	public static BuildingDialogFragment newInstance(StructureRecord structureRecord) {
		BuildingDialogFragment frag = new BuildingDialogFragment();
		frag.setStructureRecord(structureRecord);
		return frag;
	}
        @Override

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mView  = getActivity().getLayoutInflater().inflate(R.layout.base_widget, null);
		mPager = (ViewPager)mView.findViewById(R.id.pager);		
		
		// This lookup must come before the adapter is created, because the adapter and its pages
		// call getStructure() in their constructors.
		mStructure = StructureProvider.INSTANCE.getStructureByCode(getActivity(), mStructureRecord.getCode());

		mPager.setAdapter(new BaseWidgetPagerAdapter(getActivity(), this));
		
		View titleView = getActivity().getLayoutInflater().inflate(R.layout.base_widget_title, null);
		
		((TextView)titleView.findViewById(R.id.name)).setText(mStructure.getName());
		((TextView)titleView.findViewById(R.id.level)).setText("LEVEL " + mStructureRecord.getLevel());
		// The title shows the bonuses of the record's current level, not of the next one.
		String effects = mStructure.getLevel(mStructureRecord.getLevel()).getEffects().getBonusesIcons();
		TextView effectsTextView =(TextView)titleView.findViewById(R.id.effects);
		effectsTextView.setText(effects);
                effectsTextView.setTypeface(TypefaceProvider.INSTANCE.getZomboidSansBold());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCustomTitle(titleView);
		builder.setView(mView);
		
		return builder.create();
	}
        
	public void setStructureRecord(StructureRecord structureRecord) {
		mStructureRecord = structureRecord;
	}
	
	public StructureRecord getStructureRecord() {
		return mStructureRecord;
	}
	
	public Structure getStructure() {
		return mStructure;
	}
	
}
