/*
 * Runs the base-building screen. It shows a status bar of defence, morale, materials, supplies and
 * population, read from BaseManager.INSTANCE and the current player. It also shows a new-building
 * or cancel button and embeds the activity's shared GDX view in the layout. The "mode" argument
 * picks which button is visible when the view is built, and clicks are forwarded to the activity.
 * Sharing and debug snapshots both ask the activity for a GDX screenshot and show a blocking
 * progress dialog; the result arrives through the BaseSnapshotListener callbacks, where mShareBase
 * decides whether the image is posted. The listener is registered in onCreateView and removed in
 * onDestroyView, which also detaches the GDX view.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun2.DebugConstants;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.base.BaseSnapshotListener;
import com.dalralix.zombiesrun2.managers.BaseManager;
import com.dalralix.zombiesrun2.utils.social.SocialShareHelper;
import com.dalralix.zombiesrun2.utils.text.TypefaceProvider;

import java.io.File;

public class BaseManagerFragment extends ZombiesRunMenuFragment implements View.OnClickListener, BaseSnapshotListener
{
    //
    // Constants
    //
    private static final String TAG = "BaseManagerFragment";
    private static final boolean DLOG = false;
    
    
    // Button modes: offer a new building, or offer to cancel the one in progress
    private static final int MODE_NEW = 0;
    /**
     * Values passed to newInstance and read back by getMode; a value matching neither leaves both
     * buttons as the layout defines them.
     */
    private static final int MODE_CANCEL = 1;

    //
    // UI fields
    //

    private TextView statusDefence;
    private TextView statusMorale;
    private TextView statusMaterials;
    private TextView statusSupplies;
    private TextView statusPopAndCap;

    private Button newBuildingButton;
    private Button cancelButton;

    // Menu items
    private MenuItem shareMenuItem;
    private MenuItem snapshotMenuItem;
    
    
    private ProgressDialog mProgressDialog;
    /**
     * Set only by startBaseShare, so a completed snapshot is posted only when sharing was asked
     * for. It is cleared on completion or error so a later debug snapshot is not shared.
     */
    private boolean mShareBase;
    
    /**
     * Keeps the mode in the arguments bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static BaseManagerFragment newInstance(int mode)
    {
        BaseManagerFragment f = new BaseManagerFragment();

        Bundle args = new Bundle();
        args.putInt("mode", mode);
        f.setArguments(args);

        return (f);
    }
    
    public int getMode()
    {
        // Falls back to 0, which is MODE_NEW, when no "mode" key was stored.
        return (getArguments().getInt("mode", 0));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActionBar actionBar = getActivity().getActionBar();
        // The navigation drawer is closed only when the activity has an action bar.
        if (actionBar != null)
        {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.menu_base_builder);
            // close drawer if open
            ((ZombiesRunMainActivity)getActivity()).closeNavMenu();
        }

        // A new fragment starts with no share pending.
        mShareBase = false;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) 
    {
        final ZombiesRunMainActivity zrActivity = (ZombiesRunMainActivity)getActivity(); 
        
        // Inflat the layout for this fragment
        RelativeLayout rl = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_base, null);
        
        newBuildingButton = (Button) rl.findViewById(R.id.base_new_building);
        newBuildingButton.setOnClickListener(this);
        cancelButton = (Button) rl.findViewById(R.id.base_cancel);
        cancelButton.setOnClickListener(this);

        statusDefence = (TextView) rl.findViewById(R.id.status_defence);
        statusMorale = (TextView) rl.findViewById(R.id.status_morale);
        statusMaterials = (TextView) rl.findViewById(R.id.status_materials);
        statusSupplies = (TextView) rl.findViewById(R.id.status_supplies);
        statusPopAndCap = (TextView) rl.findViewById(R.id.status_pop_and_cap); 

        statusDefence.setTypeface(TypefaceProvider.INSTANCE.getZomboidSansRegular());
        statusMorale.setTypeface(TypefaceProvider.INSTANCE.getZomboidSansRegular());
        statusMaterials.setTypeface(TypefaceProvider.INSTANCE.getZomboidSansRegular());
        statusSupplies.setTypeface(TypefaceProvider.INSTANCE.getZomboidSansRegular());
        statusPopAndCap.setTypeface(TypefaceProvider.INSTANCE.getZomboidSansRegular());

        // updateStatusBar posts through runOnUiThread; here we are already on the UI thread, so it
        // runs at once and the status views are filled before the view is returned.
        updateStatusBar();
        
        // Only the new-building mode reloads the base. Cancel mode keeps the currently loaded base
        // with its building in progress.
        if (getMode() == MODE_NEW) {
            // Necessary to force base to reload from DB and refresh the canvas
            zrActivity.reloadBaseInGDXView();
            buttonModeNewBuilding();
            
        } else if (getMode() == MODE_CANCEL) {
            buttonModeCancelBuilding();
        }
        

        ViewGroup gdxContainer = (ViewGroup)rl.findViewById(R.id.gdx_container);
        // A view can have only one parent, so this relies on onDestroyView of the previous screen
        // having emptied the GDX view's old container.
        gdxContainer.addView(zrActivity.getGdxView());

        // Registration goes through a static on the activity; onDestroyView removes it again so
        // callbacks stop reaching a destroyed view.
        ZombiesRunMainActivity.addBaseSnapshotListener(this);
    
        return rl;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    
    /**
     * Empties the GDX view's current parent, removing every child of that container, so the shared
     * view is free for the next screen. It then hides the debug snapshot item and unregisters the
     * snapshot listener.
     */
    @Override
    public void onDestroyView() {
        ((ViewGroup)getZombiesRun().getGdxView().getParent()).removeAllViews();
        
        super.onDestroyView();
        
        if (snapshotMenuItem != null)
        {
            snapshotMenuItem.setVisible(false);
        }
        
        ZombiesRunMainActivity.removeBaseSnapshotListener();
    }
    
    
    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick() tag= " + v.getTag());
        
        // Any click not on the new-building button is treated as cancel. The buttons switch back
        // to new-building mode before the activity is told.
        if (v.getId() == R.id.base_new_building) {
            ((ZombiesRunMainActivity)getActivity()).doClickNewBuilding(); 
        } else {
            buttonModeNewBuilding();
            ((ZombiesRunMainActivity)getActivity()).doClickCancelBuilding(); 
        }
    }
    
    /**
     * Can be called from any thread because the view updates are posted to the UI thread. Ratios
     * are shown as whole percentages, e.g. a defence of 0.756 gives "%.0f" of 75.6, which prints
     * "76%" followed by its suffix character.
     */
    public void updateStatusBar() {
        getActivity().runOnUiThread(new Runnable () {
            @Override
            public void run() {
                BaseManager bm = BaseManager.INSTANCE;
                // The player is fetched again on each refresh, so material and supply counts
                // reflect the database at that moment.
                Player player = ((ZombiesRunMainActivity)getActivity()).getDatabaseHelper().getCurrentPlayer(getActivity());
                statusDefence.setText(String.format("%.0f%% Ä", (bm.getDefence() * 100)));
                statusMaterials.setText(player.getMaterials() + " À");
                statusMorale.setText(String.format("%.0f%% Å", (bm.getMorale() * 100)));
                statusPopAndCap.setText(bm.getPopulation() + "/" + bm.getPopulationCap() + " Á");
                statusSupplies.setText(player.getSupplies() + " Ç");
            }
        });
    }
    
    private void buttonModeNewBuilding() {
        newBuildingButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE); 
    }
    
    private void buttonModeCancelBuilding() {
        newBuildingButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE); 
    }
    
    /**
     * Reverts the buttons to new building mode on the UI thread
     */
    public void modeNewBuilding() {
        getActivity().runOnUiThread(new Runnable () {
            @Override
            public void run() {
                buttonModeNewBuilding();
            }
        });
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // The share and snapshot items report themselves handled; any other item defers to the
        // superclass.
        boolean handled = true;

        switch (item.getItemId())
        {
            case R.id.menu_item_share:
                startBaseShare();
                break;            
            case R.id.take_snaphot:
                // Debug snapshot: mShareBase stays false, so its completion callback only
                // dismisses the dialog.
                getZombiesRun().takeGdxScreenshot();
                showProgressDialog();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /** Lifecycle method called when an activity is being shown (or re-shown),
     *  allowing us to manipulate the menu items available.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // The snapshot item is shown only when DebugConstants.DBG_MENU is set, while the share
        // item is always shown.
        snapshotMenuItem = menu.findItem(R.id.take_snaphot);
        if (snapshotMenuItem != null) {
            if(DebugConstants.DBG_MENU) {
                snapshotMenuItem.setVisible(true);
            } else {
                snapshotMenuItem.setVisible(false);
            }
        }
        
        shareMenuItem = menu.findItem(R.id.menu_item_share);
        if (shareMenuItem != null) {
                shareMenuItem.setVisible(true);
        }

    }
    
    private void showProgressDialog()
    {
        // At most one dialog exists at a time. It cannot be cancelled by the user, so only a
        // snapshot callback dismisses it through dismissProgressDialog.
        if (mProgressDialog == null)
        {
            mProgressDialog = new ProgressDialog(getZombiesRun());
            mProgressDialog.setTitle(getText(R.string.base_snapshot_title));
            mProgressDialog.setMessage(getText(R.string.label_please_wait_dots));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }
    }
    
    private void dismissProgressDialog()
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            // Cleared so the next showProgressDialog builds a fresh dialog.
            mProgressDialog = null;
        }
    }
    
    private void startBaseShare()
    {
        // this will trigger the snapshot to be save and then call back with
        // the onBaseSnapshotCompleted to be shared
        getZombiesRun().takeGdxScreenshot();
        showProgressDialog();
        mShareBase = true;
    }
    
    private String getBaseShareMessage()
    {
        BaseManager.INSTANCE.getPopulation();
        // The message embeds the current population, e.g. 12 gives "(population 12)".
        String message = "Check out my Abel Township base (population " + BaseManager.INSTANCE.getPopulation() + ") from Zombies, Run!"; 
        
        return message;
    }
    
    private void showBaseSnapshotFailMessage()
    {
        getZombiesRun().showLongToast("Error: Failed to prepare base image for sharing");
    }


    @Override
    public void onBaseSnapshotCompleted(File imageFile)
    {
        // The dialog is dismissed for both share and debug snapshots before deciding whether to
        // post.
        dismissProgressDialog();

        if (mShareBase)
        {
            mShareBase = false;
            
            final String shareMessage = getBaseShareMessage();
            
            // The image is posted only when the screenshot file exists on disk, together with its
            // absolute path, to Twitter through the shared SocialShareHelper.
            if (imageFile.exists() && shareMessage != null)
            {
                ZombiesRunMainActivity.getSocialShareHelper().shareStatistic(
                        shareMessage, imageFile.getAbsolutePath(), SocialShareHelper.SOCIAL_NETWORK.TWITTER);
            }
            else
            {
                showBaseSnapshotFailMessage();
            }
        }
    }


    @Override
    public void onBaseSnapshotError()
    {
        // An error shows the failure toast, closes the dialog and drops any pending share.
        showBaseSnapshotFailMessage();
        dismissProgressDialog();
        mShareBase = false;
    }
    
}
