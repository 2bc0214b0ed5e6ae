/*
 * Presents several ListAdapters as one flat list, section after section, and forwards views,
 * clicks, deletes and moves to the section owning each flat position. Flat positions are resolved
 * by walking the sections in order; the total count is cached and recomputed when a section
 * reports a change, except during a batched delete, which recounts and notifies once at the end.
 * Editing calls only reach sections that are EditableListAdapters, and moves stay within the
 * item's own section.
 */
package com.dalralix.listview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SectionedListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, EditableListAdapter {
    private List<ListAdapter> mSectionAdapters;
    /**
     * Sum of section counts, refreshed by onContentChange; getCount returns it without asking the
     * sections.
     */
    private int mCount;
    /**
     * While true, section change notifications are ignored so deleteItems can notify the list view
     * once.
     */
    private boolean mPerformingBatchedChanges;

    // helpers to resolve a flat position into a section adapter and position within that section adapter
    private class ItemPosition {
        ListAdapter mListAdapter;
        int mPosition;

        private ItemPosition(ListAdapter listAdapter, int listEntryPosition) {
            mListAdapter = listAdapter;
            mPosition = listEntryPosition;
        }
    }

    public SectionedListAdapter(List<ListAdapter> listAdapters) {
        // The list is copied, so later changes to the caller's list do not add or remove sections.
        mSectionAdapters = new ArrayList<>(listAdapters);
        for (ListAdapter listAdapter : mSectionAdapters) {
            listAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // when batching changes to the section adapters, operations will be performed and then we will call notifyDataSetChanged()
                    if (!mPerformingBatchedChanges) {
                        onContentChange();
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        onContentChange();
    }

    /**
     * Subtracts each section's count until the position falls inside one; with section counts
     * [3,2], position 4 becomes position 1 of the second section. Returns null when the position
     * is at or past the total count.
     */
    private ItemPosition getItemPosition(int position) {
        ItemPosition result = null;
        for (ListAdapter listAdapter : mSectionAdapters) {
            if (position < listAdapter.getCount()) {
                result = new ItemPosition(listAdapter, position);
                break;
            }
            else {
                position -= listAdapter.getCount();
            }
        }
        return result;
    }

    private void onContentChange() {
        mCount = 0;
        for (ListAdapter adapter : mSectionAdapters) {
            mCount += adapter.getCount();
        }
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        ItemPosition sectionItemPosition = getItemPosition(position);
        return sectionItemPosition.mListAdapter.getItem(sectionItemPosition.mPosition);
    }

    @Override
    public long getItemId(int position) {
        // The flat position itself serves as the id, so ids change when rows are removed or moved.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemPosition sectionItemPosition = getItemPosition(position);
        return sectionItemPosition.mListAdapter.getView(sectionItemPosition.mPosition, convertView, parent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ItemPosition sectionItemPosition = getItemPosition(position);

        // forward the click to the section adapter if it handles clicks
        if (sectionItemPosition.mListAdapter instanceof AdapterView.OnItemClickListener) {
            AdapterView.OnItemClickListener onItemClickListener = (AdapterView.OnItemClickListener)sectionItemPosition.mListAdapter;
            // The section receives its own local position but the flat id.
            onItemClickListener.onItemClick(parent, view, sectionItemPosition.mPosition, id);
        }
    }

    @Override
    public boolean canDeleteItem(int position) {
        ItemPosition sectionItemPosition = getItemPosition(position);
        // Sections that are not EditableListAdapters never allow deletion.
        return (sectionItemPosition.mListAdapter instanceof EditableListAdapter) ?
                ((EditableListAdapter)sectionItemPosition.mListAdapter).canDeleteItem(sectionItemPosition.mPosition) : false;
    }

    @Override
    public void deleteItems(List<Integer> positions) {
        mPerformingBatchedChanges = true; // used to prevent repeated notifications to listview when delete commands are sent to each child adapter
        // Positions arrive ascending and are handled from last to first, so a deletion never
        // shifts the flat positions still to be processed; each row goes to its section as a
        // one-element list. A non-deletable position throws.
        for (int i = positions.size(); i > 0; i--) {
            Integer position = positions.get(i-1);
            if (!canDeleteItem(position)) throw new RuntimeException(position + " is an invalid position for deleteItem");
            ItemPosition sectionItemPosition = getItemPosition(position);
            if (sectionItemPosition.mListAdapter instanceof EditableListAdapter) {
                List<Integer> positionInChildListAdapter = new ArrayList<>();
                positionInChildListAdapter.add(sectionItemPosition.mPosition);
                ((EditableListAdapter)sectionItemPosition.mListAdapter).deleteItems(positionInChildListAdapter);
            }
        }
        mPerformingBatchedChanges = false;
        // Recount before notifying, since the suppressed section notifications left mCount stale.
        onContentChange();
        notifyDataSetChanged();
    }

    @Override
    public boolean canMoveItem(int position) {
        ItemPosition sectionItemPosition = getItemPosition(position);
        return (sectionItemPosition.mListAdapter instanceof EditableListAdapter) ?
                ((EditableListAdapter)sectionItemPosition.mListAdapter).canMoveItem(sectionItemPosition.mPosition) : false;
    }

    @Override
    public int targetPositionForMove(int currentPosition, int requestedPosition) {
        ItemPosition sectionItemPosition = getItemPosition(currentPosition);
        // The request is clamped to the flat range of the current item's section, turned into a
        // local offset for the section's own rule, then mapped back; with section counts [3,4] and
        // currentPosition 5, the section spans 3..6, so a request of 9 becomes 6 and is passed on
        // as 3.
        int sectionEnd = currentPosition - sectionItemPosition.mPosition + sectionItemPosition.mListAdapter.getCount() - 1;
        int sectionStart = currentPosition - sectionItemPosition.mPosition;
        int limitedPosition = Math.min(Math.max(requestedPosition, sectionStart), sectionEnd);
        int offset = limitedPosition - sectionStart;
        // The cast requires the owning section to be an EditableListAdapter, otherwise it throws
        // ClassCastException.
        int childAdapterTargetPosition = ((EditableListAdapter)sectionItemPosition.mListAdapter).targetPositionForMove(currentPosition - sectionStart, offset);
        int result = childAdapterTargetPosition + sectionStart;
        return result;
    }

    @Override
    public void moveItem(int currentPosition, int targetPosition) {
        if (!canMoveItem(currentPosition)) throw new RuntimeException(currentPosition + " is an invalid position for moveItem");
        ItemPosition sectionItemPosition = getItemPosition(currentPosition);
        // Only the distance is forwarded, so the target must lie in the same section as the
        // current item, as targetPositionForMove ensures.
        int offset = targetPosition - currentPosition;
        if (sectionItemPosition.mListAdapter instanceof EditableListAdapter) {
            ((EditableListAdapter)sectionItemPosition.mListAdapter).moveItem(sectionItemPosition.mPosition, sectionItemPosition.mPosition + offset);
        }
    }

}
