/*
 * Wraps an EditableListAdapter so a list view can show rows in a temporary order while one row is
 * dragged, without changing the source data until the move is committed. Rows are tracked by item
 * id: an EditableListItemPositionManager maps proxy positions (what the list view sees) to ids,
 * and ids back to source positions, which every call into the wrapped adapter uses. Views are
 * cached per id. A move runs startMoveItem, then moveSelectedItemToPosition calls, then
 * commitPositionChange or cancelPositionChange.
 */
package com.dalralix.listview;

import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class EditableListviewProxyAdapter extends BaseAdapter {
    private static final String TAG = "EditableListviewProxyAdapter";
    /**
     * Returned by getItemId for positions outside 0..getCount()-1.
     */
    private static final int INVALID_ID = -1;
    private static final boolean DLOG = true;

    private EditableListAdapter mAdapter;
    private EditableListItemPositionManager mPositionManager;
    /**
     * Views keyed by item id; replaced on every reset, so entries only last until the wrapped
     * adapter reports a change.
     */
    private HashMap<Long, View> mCachedViews;

    public EditableListviewProxyAdapter(EditableListAdapter adapter) {
        mAdapter = adapter;
        // When the wrapped adapter changes, the id mapping is rebuilt before observers are
        // notified, so they query fresh positions.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reset();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });

        reset();
    }

    private void reset() {
        mCachedViews = new HashMap<>();

        // Ids are read in source order, so right after a reset proxy and source positions
        // coincide.
        List<Long> idList = new ArrayList<>();
        Log.d(TAG, "reset() adapter count = " + mAdapter.getCount());
        for (int i = 0; i < mAdapter.getCount(); i++) {
            idList.add(mAdapter.getItemId(i));
        }
        mPositionManager = new EditableListItemPositionManager(idList);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int proxyPosition) {
        if (proxyPosition >= 0 && proxyPosition < getCount()) {
            return mPositionManager.getIdFromProxyPosition(proxyPosition);
        }
        return INVALID_ID;
    }

    @Override
    public View getView(int proxyPosition, View convertView, ViewGroup parent) {
        Long id;
        View result;

        if (DLOG) Log.d(TAG, "getView() position " + proxyPosition);

        id = getItemId(proxyPosition);

        // A cached view is returned as is, so a dragged row keeps its view at whatever proxy
        // position it now occupies.
        if (mCachedViews.containsKey(id)) {
            result = mCachedViews.get(id);
        }
        else {
            // A convertView already cached for another id is not handed out for reuse, which would
            // make two ids share one view.
            View reusable = mCachedViews.containsValue(convertView) ? null : convertView;
            // The wrapped adapter is addressed by the source position found from the id, not by
            // proxyPosition.
            result = mAdapter.getView(mPositionManager.getSourcePosition(id), reusable, parent);
            mCachedViews.put(id, result);
        }

        return result;
    }

    public int targetPositionForMove(long currentId, int requestedPosition) {
        return mAdapter.targetPositionForMove(mPositionManager.getSourcePosition(currentId), requestedPosition);
    }

    public boolean canMoveItem(Long mClickItemId) {
        return mAdapter.canMoveItem(mPositionManager.getSourcePosition(mClickItemId));
    }

    public void startMoveItem(long itemId) {
        mPositionManager.startMovingItem(itemId); // mark the item as being moved
    }

    public void moveSelectedItemToPosition(int proxyPosition) {
        mPositionManager.moveSelectedItemToPosition(proxyPosition);
    }

    public void commitPositionChange() {
        Long selectedItemId = mPositionManager.getSelectedItemId();
        // Source positions are read before and after the commit, which rebuilds them; with ids
        // [10,20,30], moving 10 to proxy position 2 gives [20,30,10], so the wrapped adapter gets
        // moveItem(0, 2).
        int oldPosition = mPositionManager.getSourcePosition(selectedItemId);
        mPositionManager.commitPositionChange();
        int newPosition = mPositionManager.getSourcePosition(selectedItemId);

        mAdapter.moveItem(oldPosition, newPosition);
    }

    public void deleteItems(Collection<Long> itemIdList) {
        if (DLOG) Log.d(TAG, "deleteItem()");

        List<Integer> sourcePositions = new ArrayList<>();
        for (Long id : itemIdList) {
            sourcePositions.add(mPositionManager.getSourcePosition(id));
        }
        // EditableListAdapter.deleteItems expects ascending positions.
        Collections.sort(sourcePositions);

        mAdapter.deleteItems(sourcePositions);
    }

    public boolean canDeleteItem(long itemId) {
        return mAdapter.canDeleteItem(mPositionManager.getSourcePosition(itemId));
    }

    public void cancelPositionChange() {
        mPositionManager.cancelPositionChange();
    }

    public View getViewForId(long itemID) {
        if (mCachedViews.containsKey(itemID)) {
            return mCachedViews.get(itemID);
        }

        // no view for selected item cached - check for validity of itemID
        int proxyPosition = mPositionManager.getProxyPosition(itemID);
        // Returns null when the id is in range but has no cached view yet.
        if (proxyPosition < 0 || proxyPosition >= getCount()) {
            throw new RuntimeException("id " + itemID + " not found in list");
        }

        return null;
    }

    public void deleteSelectedItems() {
        ArrayList<Long> deleteItems = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            long id = getItemId(i);
            View view = getViewForId(id);

            // Only rows with a cached, activated view are candidates, so rows not rendered since
            // the last reset are skipped.
            if (view != null && view.isActivated() && canDeleteItem(id)) {
                deleteItems.add(id);
            }
        }

        Log.i(TAG, "deleting " + deleteItems.size() + " items");

        deleteItems(deleteItems);
    }

    public int getItemPosition(long rowId) {
        return mPositionManager.getProxyPosition(rowId);
    }
}
