package com.dalralix.listview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Used internally by EditableListviewProxyAdapter to keep an ordered list of item id's to remove/reinsert
 * during a move operation.
 * Allows insertion and deletion of individual positions without changing element id's.
 * This is used so the list can continue to render the contents while a move takes place without
 * the positions of the elements changing.
 * A "target position" is used during a move operation to offset the position of the item being moved to,
 * so elements can be temporarily shifted to create space for an absent item being moved, or restored if the move is cancelled.
 * "source position" is the original index of a row in the data supplied by the source adapter pre-move/delete. If no rows have been moved/deleted they will be the same.
 * "proxy position" is the index of a row in the data used by EditableListviewProxyAdapter. Rows may be re-ordered/deleted in this data during move/delete operations.
 */
public class EditableListItemPositionManager {
    // list of remaining un-deleted un-moved id's
    private List<Long> mIdList;
    // hashmap to keep track of original positions of items in the list pre-change-operation
    private HashMap<Long, Integer> mSourceItemPositions;
    // keep track of which item is in the process of being moved or null if no item is currently being moved
    private Long mSelectedItemId;
    // keep track of the item's initial position before movement
    private int mInitialPosition;
    // keep track of the item's current position
    private int mCurrentPosition;

    /**
     * Copies the ids, so the remove/add done during a move never touch the caller's list.
     */
    public EditableListItemPositionManager(List<Long> itemIdList) {
        mIdList = new ArrayList<Long>(itemIdList);
        mSourceItemPositions = new HashMap<Long, Integer>();
        updateSourceItemPositions();
    }

    // update the source item positions map pairing entry positions to their id's by their index
    private void updateSourceItemPositions() {
        mSourceItemPositions.clear();

        for (int i = 0; i< mIdList.size(); i++) {
            // A repeated id overwrites its earlier entry, so ids must be unique for id and
            // position lookups to agree.
            mSourceItemPositions.put(mIdList.get(i), i);
        }
    }

    public Long getIdFromProxyPosition(int proxyPosition) {
        if (mSelectedItemId == null) { // no item is currently being moved - proxy positions will always be the same as indices
            return mIdList.get(proxyPosition);
        }
        else if (proxyPosition == mCurrentPosition) { // the proxyPosition is the item that is currently being moved
            return mSelectedItemId;
        }
        else {
            // During a move mIdList is one shorter than the proxy range, which runs from 0 to
            // mIdList.size(). Example: ids A,B,C,D with B moved from 1 to 3 leave mIdList as
            // A,C,D. Proxy 0, 1 and 2 give A, C and D, and proxy 3 gives B.
            if (proxyPosition < mCurrentPosition) {
                return mIdList.get(proxyPosition);
            }
            else { // the mSelectedItemId should be ignored in index calculations if the target position is behind it
                return mIdList.get(proxyPosition - 1);
            }
        }
    }

    public int getProxyPosition(Long id) {
        if (mSelectedItemId == null) { // no item is currently being moved - proxy positions will always be the same as indices
            return mSourceItemPositions.get(id);
        }
        else if (mSelectedItemId.equals(id)) { // this is the item that is currently being moved
            return mCurrentPosition;
        }
        else {
            // Source positions are only rebuilt on commit, so during a move they still describe
            // the pre-move order. Example, B moved from 1 to 3: C has source 2, drops to 1 for B's
            // gap, and stays 1 because 1 is below 3.
            int sourcePos = mSourceItemPositions.get(id);
            // if the item being moved is ahead of this item we need to discount a space when calculating its position
            int result = (sourcePos > mInitialPosition) ? sourcePos - 1 : sourcePos;
            // if the item being moved is behind or at the target position, we need to add a space to its target position as it won't get counted in the source positions position calculations
            result = (result >= mCurrentPosition) ? result + 1 : result;
            return result;
        }
    }

    /**
     * An id missing from the map makes the Integer unboxing throw NullPointerException.
     */
    public int getSourcePosition(Long id) {
        return mSourceItemPositions.get(id);
    }

    public void startMovingItem(Long itemId) {
        if (mSelectedItemId != null) throw new RuntimeException("item already being moved; commit or cancel before starting moving again!");
        // Must be read before the removal below, while the map still matches mIdList.
        mInitialPosition = getSourcePosition(itemId); // used initially as the position to offset (no sense creating a duplicate space) when calculating proxy positions when an item is being moved
        mCurrentPosition = mInitialPosition; // used initially as the position to offset (no sense creating a duplicate space) when calculating proxy positions when an item is being moved
        mSelectedItemId = itemId; // assign to the member variable, confirming essentially that a move has been started
        // mInitialPosition is an int, so this is remove-by-index, not remove-by-value.
        mIdList.remove(mInitialPosition); // remove the item being moved from the list until commit/cancel
    }

    public void moveSelectedItemToPosition(int proxyPosition) {
        if (mSelectedItemId == null) throw new RuntimeException("no selected item; call startMovingItem() to start a move");
        // The upper bound is inclusive: with the moving item out of mIdList, size() is the last
        // slot.
        if (proxyPosition < 0 || proxyPosition > mIdList.size()) throw new RuntimeException("targetProxyPosition " + proxyPosition + " outside id list bounds - max val " + mIdList.size());
        mCurrentPosition = proxyPosition; // reassign the position the member position being moved is actively inserted to
    }

    public void commitPositionChange() {
        if (mSelectedItemId == null) throw new RuntimeException("no selected item; call startMovingItem() to start a move");
        mIdList.add(mCurrentPosition, mSelectedItemId); // add selected item back at its current target position
        mSelectedItemId = null; // used for comparison to determine if list is currently being remapped
        updateSourceItemPositions(); // create the new source list index
    }

    /**
     * No map rebuild is needed here, because the item goes back to its old index and the pre-move
     * map still holds.
     */
    public void cancelPositionChange() {
        if (mSelectedItemId == null) throw new RuntimeException("no selected item; call startMovingItem() to start a move");
        mIdList.add(mInitialPosition, mSelectedItemId); // add selected item back at its initial position
        mSelectedItemId = null; // reset to null to indicate that the list is no longer remapped and no rows are absent from the source during a move/delete
    }

    public Long getSelectedItemId() {
        return mSelectedItemId;
    }

    public void deleteItem(Long itemId) {
        // itemId is a Long, so this removes by value: the first equal id goes, and an absent id
        // changes nothing. During a move the rebuilt map would lack the selected item, since it is
        // out of mIdList then.
        mIdList.remove(itemId); // remove the item and rebuild the source positions
        updateSourceItemPositions();
    }
}
