/*
 * Keeps two pieces of state beside the ListView's own: the live action mode, and the id of the row
 * being dragged. Both are driven through the proxy adapter, which answers which rows may be
 * deleted or moved and carries out the moves. Outside clicks reach the caller's listener through
 * an internal click handler. setEditableAdapter must run before any row is pressed or touched,
 * since the proxy is used without null checks.
 */
package com.dalralix.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalralix.zombiesrun.R;

/**
 * A ListView over an EditableListAdapter (shown through an EditableListviewProxyAdapter) whose
 * rows can be deleted and reordered. A long press on a deletable row starts selection mode: an
 * action mode with a delete action, in which taps select and deselect deletable rows instead of
 * clicking them. A long press on a movable row also picks it up: dragging moves it, and lifting
 * the finger commits the move (which ends selection mode).
 */
public class EditableListView extends ListView {

    /**
     * Null until setEditableAdapter runs.
     */
    private EditableListviewProxyAdapter mProxyAdapter;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Non-null exactly while the delete action mode is live; onDestroyActionMode nulls it.
     */
    private ActionMode mSelectionMode;
    /**
     * Selection forces multiple choice; this is restored when the action mode ends.
     */
    private int mChoiceModeBeforeSelection;
    /**
     * Boxed so that null means no drag is in progress.
     */
    private Long mMovingItemId;
    /**
     * Compared with the row's position at lift to choose between committing and cancelling the
     * move.
     */
    private int mMoveStartPosition;

    public EditableListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Uses super's setter because this class's override only stores the caller's listener.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isInSelectionMode()) {
                    // the list has toggled the row's check; only deletable rows stay selected
                    if (!mProxyAdapter.canDeleteItem(id)) {
                        // For example, tapping a row that cannot be deleted: the list has just
                        // checked it and it is unchecked here, which can bring the count to zero.
                        setItemChecked(position, false);
                    }
                    if (getCheckedItemCount() == 0) {
                        // Finishing runs onDestroyActionMode, which clears the checks and restores
                        // the choice mode.
                        mSelectionMode.finish();
                    }
                } else if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });

        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean handled = false;
                if (!isInSelectionMode() && mProxyAdapter.canDeleteItem(id)) {
                    startSelectionMode(position);
                    handled = true;
                }
                // Not an else: a row that is both deletable and movable starts selection and is
                // picked up by the same press.
                if (mMovingItemId == null && mProxyAdapter.canMoveItem(id)) {
                    mMovingItemId = id;
                    mMoveStartPosition = position;
                    mProxyAdapter.startMoveItem(id);
                    handled = true;
                }
                // False lets the list treat the long press as an ordinary one.
                return handled;
            }
        });
    }

    public void setEditableAdapter(EditableListAdapter adapter) {
        mProxyAdapter = new EditableListviewProxyAdapter(adapter);
        setAdapter(mProxyAdapter);
    }

    /**
     * The listener gets the clicks made outside selection mode.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public boolean isInSelectionMode() {
        return mSelectionMode != null;
    }

    private void startSelectionMode(int position) {
        mChoiceModeBeforeSelection = getChoiceMode();
        // Drops any checks left from the previous choice mode before selection starts.
        clearSelection();
        mSelectionMode = startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.editable_list_context_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False because the menu needs no change after it is created.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() == R.id.action_delete_selected_items) {
                    // deletes the rows whose views are activated, i.e. the checked ones
                    mProxyAdapter.deleteSelectedItems();
                    mode.finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Nulled first so isInSelectionMode is already false while the state is being
                // reset.
                mSelectionMode = null;
                clearSelection();
                setChoiceMode(mChoiceModeBeforeSelection);
            }
        });
        // startActionMode returns null when no action mode starts; the choice mode then stays as
        // it was and nothing is checked.
        if (mSelectionMode != null) {
            setChoiceMode(CHOICE_MODE_MULTIPLE);
            setItemChecked(position, true);
        }
    }

    // unchecks every row and deactivates every view the proxy has handed out
    private void clearSelection() {
        clearChoices();
        for (int i = 0; i < mProxyAdapter.getCount(); i++) {
            // Null for rows whose views the proxy has not handed out.
            View view = mProxyAdapter.getViewForId(mProxyAdapter.getItemId(i));
            if (view != null) {
                view.setActivated(false);
            }
        }
        invalidateViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMovingItemId == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // INVALID_POSITION over gaps or outside the rows, so those moves change nothing.
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION) {
                    int target = mProxyAdapter.targetPositionForMove(mMovingItemId, position);
                    // Moves and redraws only when the target changes, not on every move event
                    // within the same row.
                    if (target != mProxyAdapter.getItemPosition(mMovingItemId)) {
                        mProxyAdapter.moveSelectedItemToPosition(target);
                        mProxyAdapter.notifyDataSetChanged();
                    }
                }
                // Consumed so the list does not scroll while a row is dragged.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // E.g. picked up at 2 and dropped at 5 commits; dragged to 5 and back to 2
                // cancels.
                boolean moved = mProxyAdapter.getItemPosition(mMovingItemId) != mMoveStartPosition;
                // Cleared before committing, so later events take the normal path.
                mMovingItemId = null;
                if (moved) {
                    if (isInSelectionMode()) {
                        mSelectionMode.finish();
                    }
                    mProxyAdapter.commitPositionChange();
                } else {
                    mProxyAdapter.cancelPositionChange();
                    // Redraws the rows after the cancel; the commit path has no notify here.
                    mProxyAdapter.notifyDataSetChanged();
                }
                // The lift still goes to super so the list can finish its own touch handling.
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }
}
