/*
 * Edits one interval-training workout: its name, and an ordered list of activities that can be
 * reordered, deleted, added and adjusted with a pair of number pickers. setWorkout must be called
 * before the view is created, or onCreateView throws. The pickers are shown inline when the layout
 * contains a workout_picker view; otherwise each activity tap opens them in a fresh dialog. The
 * name is saved when the title field loses focus. List edits go through the workout's
 * setActivities with the activity DAO, and new activities are created in the database as soon as
 * they are added.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dalralix.listview.EditableListView;
import com.dalralix.listview.ListChangeListener;
import com.dalralix.listview.RowAdapter;
import com.dalralix.listview.RowViewGenerator;
import com.dalralix.listview.SectionedListAdapter;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.IntervalTrainingActivity;
import com.dalralix.zombiesrun1.orm.models.IntervalTrainingWorkout;
import com.dalralix.zombiesrun2.ui.listeners.ItemSelectionHandler;
import com.dalralix.zombiesrun2.ui.views.IntervalActivityDialogManager;
import com.dalralix.zombiesrun2.ui.views.generators.IntervalDetailRowViewGenerator;
import com.dalralix.zombiesrun2.utils.animations.Animations;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog callbacks implemented here only log; the dialog's OK button and its dismissal are
 * routed to them.
 */
public class IntervalWorkoutDetailFragment extends ZombiesRunMenuFragment implements 
        DialogInterface.OnDismissListener, DialogInterface.OnClickListener {
    public static final String TAG = "IntervalWorkoutDetailFragment";
    public static final boolean DLOG = true;
    
    /**
     * Provided by the caller through setWorkout; onCreateView throws if it is still null.
     */
    private IntervalTrainingWorkout mWorkout;
    private EditableListView mDetailsListView;
    
    private ArrayList<IntervalTrainingActivity> mActivities;
    private EditText mTitleView;
    
    /**
     * Null when the layout has no inline picker, which switches the fragment into dialog mode.
     */
    private View mNumberPickerView;
    private ImageView mNumberPickerExpanderIcon;
    /**
     * The activity shown in the inline picker, or null while the picker is hidden;
     * startEditingActivity uses it to toggle.
     */
    private IntervalTrainingActivity mEditActivity;
    /**
     * Kept so that a still-open dialog can be dismissed before a new one is built.
     */
    private AlertDialog mPickerDialog;
    /**
     * In inline mode it is created once in onCreateView; in dialog mode it is recreated for each
     * dialog's pickers.
     */
    private IntervalActivityDialogManager mNumberPickerDialogManager;
    
    public void setWorkout(IntervalTrainingWorkout workout) {
        mWorkout = workout;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DLOG) Log.d(TAG, "onCreateView()");
        
        if (mWorkout == null) {
            throw new RuntimeException(
                    "no IntervalTrainingWorkout set on detail fragment :(");
        }
        
        View view = inflater.inflate(R.layout.fragment_interval_detail, null);

        mDetailsListView = (EditableListView) 
                    view.findViewById(R.id.workout_details_list);
        
        mTitleView = (EditText) view.findViewById(R.id.workout_title);

        mTitleView.setText(mWorkout.getName());
        mTitleView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (DLOG) Log.d(TAG, "onEditorAction() " + actionId);
                boolean handled = false;
                // A null event covers editor actions that come without a key event, and these are
                // treated like Done too.
                if (actionId == EditorInfo.IME_ACTION_DONE || event == null) {
                    if (DLOG) Log.d(TAG, "finished editing title");
                    
                    // Clearing focus fires the focus listener below, which is what saves the new
                    // name.
                    mTitleView.clearFocus();
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
            
        });
        
        mTitleView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                
                // The name is written only when focus leaves the field, not on every keystroke.
                if (!hasFocus) {
                    if (DLOG) Log.d(TAG, "focus moved away from title view");
                    updateTitle();
                }
                
            }
            
        });
        
        /**
         * are we using the inline number picker view or the dialog?
         */
        mNumberPickerView = view.findViewById(R.id.workout_picker);
        
        if (mNumberPickerView != null) {
            if (DLOG) Log.d(TAG, "view has inline numberpicker");
            
            // Single choice mode keeps the row being edited highlighted;
            // setNumberPickerViewVisibility clears the highlight when the picker closes.
            mDetailsListView.setChoiceMode(EditableListView.CHOICE_MODE_SINGLE);

            mNumberPickerDialogManager = new IntervalActivityDialogManager(this,
                    (NumberPicker) view.findViewById(R.id.workout_picker_type), 
                    (NumberPicker) view.findViewById(R.id.workout_picker_value));
        } else {
            if (DLOG) Log.d(TAG, "view has dialog numberpicker");
            mDetailsListView.setChoiceMode(EditableListView.CHOICE_MODE_NONE);
        }
        
        mNumberPickerExpanderIcon = 
                (ImageView) view.findViewById(R.id.workout_picker_expander_icon);
        
        // The workout's activity list is the adapter's data, and createNewActivity also adds to
        // getActivities.
        mActivities = mWorkout.getActivities();
        
        final RowAdapter<IntervalTrainingActivity> rowAdapter = new RowAdapter<IntervalTrainingActivity>(
                getActivity(), mActivities);
        
        if (DLOG) Log.d(TAG, "activity count: " + mWorkout.getActivities().size());
        // when activities are deleted, they must be deleted from the corresponding workout
        rowAdapter.setEntriesReorderable(true);
        rowAdapter.setEntriesDeletable(true);
        
        rowAdapter.setRowViewGenerator(new IntervalDetailRowViewGenerator(getActivity()));
        
        rowAdapter.setSelectionListener(new ItemSelectionHandler<IntervalTrainingActivity>() {

            @Override
            public void onSelected(IntervalTrainingActivity item) {
                if (DLOG) Log.d(TAG, "ActivityRow - row onSelected()");
                startEditingActivity(item);
            }
        });
        
        // Passes the reordered or reduced list to the workout along with the activity DAO, then
        // redraws the rows.
        rowAdapter.setListChangeListener(new ListChangeListener<IntervalTrainingActivity>() {

            @Override
            public void onListChanged(List<IntervalTrainingActivity> newList) {
                StringBuilder sb = new StringBuilder();
                sb.append("new list:");
                for (IntervalTrainingActivity entry : newList) {
                    sb.append("\n\t " + entry.getType().toString());
                }
                if (DLOG) Log.d(TAG, sb.toString());
                
                mWorkout.setActivities(newList, getZombiesRun().getDatabaseHelper()
                        .getIntervalTrainingActivityDao());
                rowAdapter.notifyDataSetChanged();
            }
        });
        
        RowAdapter<String> newEntryAdapter = new RowAdapter<String>(
                getActivity(), getResources().getString(R.string.interval_new_activity));
        
        newEntryAdapter.setRowViewGenerator(new RowViewGenerator<String>() {

            @Override
            public void updateView(View convertView, String data) {
                TextView view = (TextView) convertView;
                view.setText(data);
            }

            @Override
            public View createView() {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.zr3_list_text_row, null);
                return view;
            }
            
        });
        
        newEntryAdapter.setSelectionListener(new ItemSelectionHandler<String>() {

            @Override
            public void onSelected(String item) {
                if (DLOG) Log.i(TAG, "new entry selected");
                // In selection mode the new-entry row does nothing, so it cannot be added while
                // rows are being picked for editing.
                if (!mDetailsListView.isInSelectionMode()) {
                    IntervalTrainingActivity activity = createNewActivity();
                    rowAdapter.add(activity);
                    rowAdapter.notifyDataSetChanged();
                    // Opens the picker on the new activity right away, so its defaults can be
                    // changed at once.
                    startEditingActivity(activity);
                }
            }
        });
        
        ArrayList<ListAdapter> sections = new ArrayList<ListAdapter>();
        sections.add(rowAdapter);
        sections.add(newEntryAdapter);
        
        SectionedListAdapter sectionedListAdapter = 
                new SectionedListAdapter(sections);
        
        mDetailsListView.setEditableAdapter(sectionedListAdapter);
        mDetailsListView.setOnItemClickListener(sectionedListAdapter);
        return view;
    }
    
    /**
     * Builds a WALK activity with a default value of 30f and appends it to the workout's list. It
     * then passes that list to setActivities and refreshes the workout before creating the
     * activity row in the database.
     */
    protected IntervalTrainingActivity createNewActivity() {
        if (DLOG) Log.d(TAG, "createNewActivity()");
        
        DatabaseHelper helper = getZombiesRun().getDatabaseHelper();
        
        RuntimeExceptionDao<IntervalTrainingActivity, Integer> dao =
                helper.getIntervalTrainingActivityDao();
        ArrayList<IntervalTrainingActivity> activities = mWorkout.getActivities();
        IntervalTrainingActivity activity = new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 30f);
        activities.add(activity);
        mWorkout.setActivities(activities, dao);
        helper.getIntervalTrainingWorkoutDao().refresh(mWorkout);
        dao.create(activity);
        return activity;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is tied to the title field's window, so its token is what closes it.
        imm.hideSoftInputFromWindow(mTitleView.getWindowToken(), 0);
    }
    
    private void updateTitle() {
        if (DLOG) Log.d(TAG, "updateTitle()");

        mWorkout.setName(mTitleView.getText().toString());
        RuntimeExceptionDao<IntervalTrainingWorkout, Integer> dao =
                getZombiesRun().getDatabaseHelper()
                .getIntervalTrainingWorkoutDao();
        
        // Writes the whole workout row, using whatever name is currently in the field.
        dao.update(mWorkout);
    }
    
    private void startEditingActivity(IntervalTrainingActivity activity) {
        if (DLOG) Log.d(TAG, "startEditingActivity() " + activity);
        
        if (mNumberPickerView != null) {
            if (DLOG) Log.d(TAG, "\t managing number picker view");
            
            // Inline mode toggles. With nothing open, tapping A opens the picker on A. Tapping A
            // again closes it, and tapping B while A is open keeps it open and shows B.
            if (mEditActivity == null) {
                mEditActivity = activity;
                setNumberPickerViewVisibility(true);
                setNumberPickerReadout(activity);
                
            } else if (activity.equals(mEditActivity)) {
                mEditActivity = null;
                setNumberPickerViewVisibility(false);
                
            } else {
                mEditActivity = activity;
                setNumberPickerReadout(activity);
                
            }
            
        } else {
            if (DLOG) Log.d(TAG, "\t managing number picker dialog");
            
            // Only one picker dialog exists at a time; the previous one is closed before a
            // replacement is built.
            if (mPickerDialog != null) {
                mPickerDialog.dismiss();
            }
            
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getText(R.string.alert_message_tracking_title));
            
            View content = getActivity().getLayoutInflater().inflate(
                    R.layout.dialog_interval_picker, null);
            
            builder.setView(content);
            
            builder.setPositiveButton(getString(R.string.label_ok), this);
            builder.setCancelable(true);
            
            // The managers are bound to the pickers inside the new dialog's content, so they must
            // be recreated for each dialog.
            mNumberPickerDialogManager = new IntervalActivityDialogManager(this,
                    (NumberPicker) content.findViewById(R.id.workout_picker_type),
                    (NumberPicker) content.findViewById(R.id.workout_picker_value));
            setNumberPickerReadout(activity);
            
            mPickerDialog = builder.create();
            mPickerDialog.setOnDismissListener(this);
            mPickerDialog.show();
        }
    }
    
    private void setNumberPickerViewVisibility(boolean isVisible) {
        // Acts only on a real change of state, so repeated calls with the same flag do not replay
        // the animation or swap the icon.
        if (mNumberPickerView.getVisibility() == View.GONE && isVisible) {
            mNumberPickerView.setVisibility(View.VISIBLE);
            Animations.revealSlideDown(getActivity(), mNumberPickerView);
            mNumberPickerExpanderIcon.setImageResource(R.drawable.ic_chevron_up);
            
        } else if (mNumberPickerView.getVisibility() == View.VISIBLE && !isVisible) {
            Animations.hideSlideUp(getActivity(), mNumberPickerView);
            mNumberPickerView.setVisibility(View.GONE);
            mNumberPickerExpanderIcon.setImageResource(R.drawable.ic_chevron_down);
            // Removes the single-choice highlight left on the row that was being edited.
            mDetailsListView.clearChoices();
        }
    }
    
    private void setNumberPickerReadout(IntervalTrainingActivity activity) {
        // Loads the activity's values into whichever pickers the current manager is bound to,
        // inline or in the dialog.
        mNumberPickerDialogManager.setIntervalActivity(activity);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (DLOG) Log.d(TAG, "onDismiss()");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (DLOG) Log.d(TAG, "onDialogClick()");
    }
    
}
