package com.dalralix.listview;

import android.widget.ListAdapter;

import java.util.List;

/**
 *
 * EditableListAdapter. Allows items in a list to be deleted and/or reordered
 *
 */
public interface EditableListAdapter extends ListAdapter {
    // is the item at this position permitted to be deleted?
    public boolean canDeleteItem(int position);
    // delete all items at the supplied positions. it is guaranteed that the positions list will be sorted in ascending order.
    public void deleteItems(List<Integer> positions);

    // is the item at this position permitted to be moved?
    public boolean canMoveItem(int position);
    // return the target position for an item a user is trying to move to a suggested position
    public int targetPositionForMove(int currentPosition, int suggestedPosition);
    // move an item to the target position
    public void moveItem(int currentPosition, int targetPosition);
}
