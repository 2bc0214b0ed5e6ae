/*
 * ArrayAdapter over rows of type T that builds each row view through a RowViewGenerator, forwards
 * clicks to an ItemSelectionHandler, and implements EditableListAdapter using two list-wide flags
 * for reordering and deletion. Deletes and moves change the underlying array and then pass a
 * snapshot of the new order to the ListChangeListener.
 */
package com.dalralix.listview;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.dalralix.zombiesrun2.ui.listeners.ItemSelectionHandler;

import java.util.ArrayList;
import java.util.List;

public class RowAdapter<T> extends ArrayAdapter<T> implements AdapterView.OnItemClickListener, EditableListAdapter {
  public static final String TAG = "RowAdapter";
  public static final boolean DLOG = true;

  private RowViewGenerator<T> mRowViewGenerator;
  private ItemSelectionHandler<T> mListener;
  private boolean mCanReorderEntries = false;
  private boolean mCanDeleteEntries = false;
  private ListChangeListener<T> mListChangeListener;

  public RowAdapter(Context context, T item) {
    // Resource id 0 is passed because ArrayAdapter never inflates views here; getView builds them
    // from the generator.
    super(context, 0);
    add(item);
  }

  public RowAdapter(Context context, List<T> data) {
    super(context, 0);
    addAll(data);
  }

  public void setRowViewGenerator(RowViewGenerator<T> viewGenerator) {
    mRowViewGenerator = viewGenerator;
  }

  public void setSelectionListener(ItemSelectionHandler<T> listener) {
    mListener = listener;
  }

  public void setListChangeListener(ListChangeListener<T> listener) {
    mListChangeListener = listener;
  }

  public void setEntriesReorderable(boolean canReorder) {
    mCanReorderEntries = canReorder;
  }

  public boolean canReorderEntries() {
    return mCanReorderEntries;
  }

  public void setEntriesDeletable(boolean canDelete) {
    mCanDeleteEntries = canDelete;
  }

  public boolean canDeleteEntries() {
    return mCanDeleteEntries;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    // A new view is created on every call and convertView is not reused; the generator must be set
    // before the first getView.
    View v = mRowViewGenerator.createView();
    mRowViewGenerator.updateView(v, getItem(i));
    return v;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    if (mListener != null) {
      mListener.onSelected(getItem(i));
    }
  }

  @Override
  public boolean canDeleteItem(int position) {
    // The answer is the same for every position.
    return mCanDeleteEntries;
  }

  @Override
  public void deleteItems(List<Integer> positions) {
    if (!mCanDeleteEntries) {
      if (DLOG) Log.d(TAG, "row cannot delete items");
    }
    else {
      // Walks the ascending positions from last to first so each removal leaves the smaller
      // positions still valid; positions [1,3] remove index 3, then index 1.
      for (int i =  positions.size(); i > 0; i--) {
        Integer position = positions.get(i-1);
        if (DLOG) Log.d(TAG, "deleting item at position " + position);
        remove(getItem(position));
      }
      notifyListChangeListener();
    }
  }

  @Override
  public boolean canMoveItem(int position) {
    return mCanReorderEntries;
  }

  @Override
  public int targetPositionForMove(int currentPosition, int suggestedPosition) {
    return capIndexWithinBounds(suggestedPosition);
  }

  private int capIndexWithinBounds(int position) {
    // Clamps into 0..getCount()-1; with 5 rows, 7 becomes 4 and -2 becomes 0.
    return Math.min(Math.max(position, 0), getCount()-1);
  }

  @Override
  public void moveItem(int currentPosition, int targetPosition) {
    if (!mCanReorderEntries) {
      if (DLOG) Log.d(TAG, "moveItem() - move items disabled for this list");
    }
    else {
      // The cap uses the count before the item is removed, so the last index still means the end
      // of the list after the insert.
      targetPosition = capIndexWithinBounds(targetPosition);
      if (DLOG) Log.d(TAG, "moveItem() " + currentPosition + " to " + targetPosition);

      T temp = getItem(currentPosition);
      remove(temp);
      insert(temp, targetPosition);

      notifyListChangeListener();
    }
  }

  private void notifyListChangeListener() {
    if (mListChangeListener != null) {
      // The listener gets a separate copy, so later changes to the adapter do not alter it.
      List<T> listCopy = new ArrayList<>();
      for (int i = 0; i < getCount(); i++) {
        listCopy.add(getItem(i));
      }
      mListChangeListener.onListChanged(listCopy);
    }
  }
}
