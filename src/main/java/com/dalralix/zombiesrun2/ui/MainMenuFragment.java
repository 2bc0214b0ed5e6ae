/*
 * Builds the main menu list: fixed screen entries and a mission heading, then one entry per
 * visible mission category from MissionProvider, then an optional debug entry. onCreate fills
 * menuItems and the adapter in the same order, so a list position is also an index into menuItems.
 * onListItemClick relies on that index to find the item and asks the host ZombiesRunMainActivity
 * to switch screens. The adapter uses two view types, so section headers and normal rows come from
 * different layouts and are recycled separately.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ListFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.DebugConstants;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.missiongrouping.MissionCategoryItem;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.utils.graphics.BitmapHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class MainMenuFragment extends ListFragment {

    private static final String TAG = "MainMenuFragment";
    private static final boolean debugLog = false;
    /**
     * Holds the same items as the adapter, in the same order, except the debug entry, which goes
     * only into the adapter; click handling reads items from this list.
     */
    private ArrayList<Item> menuItems;

    /**
     * These entries always come first, and the trailing SectionItem heads the category entries
     * that onCreate appends after it.
     */
    private Item[] fixedMenuItems = {
            new MenuItem( ZombiesRunMainActivity.screenID.OVERVIEW,       R.string.menu_overview,	   R.drawable.icon_broadcast),
            new MenuItem( ZombiesRunMainActivity.screenID.BASE_MANAGER,   R.string.menu_base_builder, R.drawable.icon_base     ),
            new MenuItem( ZombiesRunMainActivity.screenID.RUN_LOGS_LIST,  R.string.menu_run_logs,	   R.drawable.icon_box      ),
            new MenuItem( ZombiesRunMainActivity.screenID.STATISTICS,     R.string.menu_stats,		   R.drawable.icon_stats    ),
            new MenuItem( ZombiesRunMainActivity.screenID.CODEX,          R.string.menu_codex,		   R.drawable.icon_cards    ),
			new MenuItem( ZombiesRunMainActivity.screenID.STORE,      	  R.string.menu_store,         R.drawable.icon_store    	),
            new SectionItem(                                              R.string.menu_missions_heading ),
    };

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_menu_list, null);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        // Created in onCreate, when the fragment is already attached, so getActivity() gives the
        // adapter a usable context.
        ArrayAdapter<Item> adapter = new MainMenuRowAdapter();

        //convert the fixed items into a menu list to be added to the adapter
        menuItems = new ArrayList<Item>( Arrays.asList( fixedMenuItems ));

        //get all visible categories, such as airdrop
        MissionCategoryItem[] categories = MissionProvider.INSTANCE.getAllVisibleCategories();
        // With no categories, the menu holds only the fixed items, plus the debug entry if
        // enabled, and the mission heading has nothing under it.
        if (categories == null) {
            Log.e(TAG, "onCreate(): no categories found");
        } else {
            for (MissionCategoryItem item : categories) {
                // For example, a category with identifier "airdrop" loads "icons/icon_airdrop.png"
                // from the assets.
                Bitmap missionBitmap = BitmapHelper.getBitmapForAssetPath( "icons/icon_" + item.getIdentifier() + ".png", getActivity() );

                Log.w( TAG, item.getIdentifier() );
                // The airdrop category gets its own screen id, and every other category opens the
                // generic mission screen, which is passed its category identifier on click.
                if (item.getIdentifier().equals("airdrop")) {
                    menuItems.add( new MenuItem( ZombiesRunMainActivity.screenID.AIRDROP, item, missionBitmap ) );
                } else {
                    menuItems.add( new MenuItem( ZombiesRunMainActivity.screenID.MISSION, item, missionBitmap ) );
                }
            }
        }

        adapter.addAll( menuItems );

        if (DebugConstants.DBG_MENU) {
            // Added after every menuItems entry, so its position equals menuItems.size(), which is
            // the index onListItemClick checks for.
            adapter.add(new MenuItem( ZombiesRunMainActivity.screenID.DEBUG_LIST,	R.string.menu_debug,		R.drawable.icon_help));
        }

        setListAdapter( adapter );
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {

        // With the debug menu off, the adapter holds exactly menuItems, so position is always
        // below menuItems.size() and get(position) stays in range.
        if (DebugConstants.DBG_MENU && (position == menuItems.size())) {
            //DEBUG STUFF
            ZombiesRunMainActivity host = (ZombiesRunMainActivity) getActivity();
            host.setCurrentScreen( ZombiesRunMainActivity.screenID.DEBUG_LIST );
        } else {
            Item forSelectedItem = menuItems.get(position);

            // Headers have no target screen, and SectionItem returns a null screen id as well, so
            // any click reaching here on a header does nothing.
            if( !forSelectedItem.isSection() ) {
                ZombiesRunMainActivity.screenID nextScreenID = forSelectedItem.getScreenId();

                if ( nextScreenID != null ) {

                    ZombiesRunMainActivity host = (ZombiesRunMainActivity) getActivity();
                    Bundle args = new Bundle();

                    // Only MISSION entries get a category argument, and AIRDROP receives an empty
                    // bundle. The cast holds because only MenuItem returns a non-null screen id.
                    if (nextScreenID == ZombiesRunMainActivity.screenID.MISSION) {

                        //Categories, like mini, prologue, etc.
                        args.putString("category_identifier", ((MenuItem) forSelectedItem).category.getIdentifier());

                    }
                    host.setCurrentScreen(nextScreenID, args);
                }
            }
        }
    }

    private class MainMenuRowAdapter extends ArrayAdapter<Item> {

        public MainMenuRowAdapter() {
            // Resource id 0 is passed because getView inflates its own layouts and never uses
            // ArrayAdapter's default row layout.
            super( MainMenuFragment.this.getActivity(), 0);
        }

        @Override
        public int getViewTypeCount() {
            // Two types: 0 for rows and 1 for section headers. getItemViewType must return values
            // in the range 0 to count minus 1.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // ListView recycles views per type, so a convertView handed to getView always comes
            // from the same layout as the item at that position.
            return getItem(position).isSection() ? 1 : 0;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent) {
            // We need to get the best view (re-used if possible)
            View workingView = getRowWorkingView(convertView, position);

            // Setting the title text
            TextView titleView = (TextView) workingView.findViewById(R.id.title);
            Item theItem = getItem(position);

            // Category entries carry a plain title string, while fixed entries and sections carry
            // only a string resource id.
            if (theItem.getLabelString() != null) {
                titleView.setText( theItem.getLabelString() );
            } else {
                titleView.setText( theItem.getLabelStringId() );
            }

            // Only rows have an icon. A bitmap loaded from assets wins; otherwise the drawable
            // resource is used, which is 0 for category items built without one.
            if( !getItem(position).isSection() ) {
                ImageView imageView = (ImageView) workingView.findViewById(R.id.image);
                Bitmap image = theItem.getImage();
                if (image != null) {
                    imageView.setImageBitmap(image);
                } else {
                    imageView.setImageResource(theItem.getDrawableId());
                }
            }

            return workingView;
        }

        // Helper for getView().
        private View getRowWorkingView(View convertView, int position) {
            View workingView = null;
            if (null == convertView) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if( getItem(position).isSection() ) {
                    workingView = inflater.inflate(R.layout.menu_section, null);
                    // A clickable header view takes the touch itself, so ListView does not report
                    // item clicks for section headers.
                    workingView.setClickable(true);
                } else {
                    workingView = inflater.inflate(R.layout.menu_row, null);
                }
            } else {
                // Reusing the view as it is works only because getItemViewType keeps row and
                // header views apart.
                workingView = convertView;
            }

            return workingView;
        }

    }

    /**
     * Common contract for menu entries. getView shows getLabelString when it is not null,
     * otherwise getLabelStringId, and reads image methods only when isSection() is false.
     */
    private interface Item {

        ZombiesRunMainActivity.screenID getScreenId();
        int getLabelStringId();
        int getDrawableId();
        Bitmap getImage();
        boolean isSection();
        String getLabelString();

    }

    /**
     * Has two constructors: one takes a string resource and drawable for fixed screens, the other
     * a category with its title and bitmap. Each leaves the other's fields at their defaults (0 or
     * null).
     */
    static private class MenuItem implements Item {

        public int labelStringId;
        public ZombiesRunMainActivity.screenID screenID;
        public String labelString;
        public int drawableId;
        public Bitmap drawableImage;
        public MissionCategoryItem category;

        MenuItem( ZombiesRunMainActivity.screenID newScreenID, int newLabelStringId, int newDrawableId ) {
            labelStringId = newLabelStringId;
            screenID = newScreenID;
            drawableId = newDrawableId;
        }

        MenuItem( ZombiesRunMainActivity.screenID newScreenID, MissionCategoryItem theCategory, Bitmap theImage ) {
            this.labelString = theCategory.getTitle();
            this.category = theCategory;
            this.screenID = newScreenID;
            this.drawableImage = theImage;
        }

        @Override
        public ZombiesRunMainActivity.screenID getScreenId() {
            return screenID;
        }

        @Override
        public int getLabelStringId() {
            return labelStringId;
        }

        @Override
        public int getDrawableId() {
            return drawableId;
        }

        @Override
        public Bitmap getImage() { return drawableImage; };

        @Override
        public boolean isSection() { return false; }

        @Override
        public String getLabelString() {
            return labelString;
        }

    }

    /**
     * A heading row with no screen or image. Its -1 drawable id is never read, because getView
     * skips images for sections.
     */
    static private class SectionItem implements Item {

        public int labelStringId;

        SectionItem( int newLabelStringId ) {
            labelStringId = newLabelStringId;
        }

        @Override
        public ZombiesRunMainActivity.screenID getScreenId() { return null; }

        @Override
        public int getLabelStringId() {
            return labelStringId;
        }

        @Override
        public int getDrawableId() { return -1; }

        @Override
        public Bitmap getImage() { return null; };

        @Override
        public boolean isSection() { return true; }

        @Override
        public String getLabelString() {
            return null;
        }

    }

}
