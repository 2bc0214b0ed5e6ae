/*
 * Lists the entries of a CodexCategory as supply rows, each showing a name, a description and an
 * icon. Items are held as CodexEntry, but getView casts every one to SupplyEntry, so the category
 * must contain only SupplyEntry objects or a ClassCastException follows. Rows are recycled and
 * their child views are cached in a ViewHolder kept as the tag. setData swaps in another
 * category's entries and redraws the list.
 */
package com.dalralix.zombiesrun2.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.data.codex.CodexEntry;
import com.dalralix.zombiesrun2.data.codex.SupplyEntry;

public class SupplyListAdapter extends ArrayAdapter<CodexEntry> {
    private static final String TAG = "SupplyListAdapter";
    private static boolean DLOG = false;
    private static boolean debugLogViewRecycle = false;

    private static class ViewHolder
    {
        public TextView titleView;
        public TextView descriptionView;
        public ImageView iconView;
    }

    public SupplyListAdapter(Context context, CodexCategory data)
    {
        super(context, 0);
        // Fills the adapter immediately, so data must not be null.
        addAll(data.getCodexEntries());
    }

    public void setData(CodexCategory data)
    {
        // Clearing first means the new category fully replaces the old entries instead of being
        // appended to them.
        clear();
        addAll(data.getCodexEntries());
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (DLOG) Log.i(TAG, "**** getView() - position "+position);
        View workingView = getWorkingView(convertView);
        // Logs whether the list handed back a recycled row for this position.
        if (debugLogViewRecycle) Log.i(TAG, "\t reusedView? " + (workingView == convertView));
        ViewHolder viewHolder = getViewHolder(workingView);
        SupplyEntry supplyEntry = (SupplyEntry) this.getItem(position);
        viewHolder.titleView.setText(supplyEntry.getName());
        viewHolder.descriptionView.setText(supplyEntry.getDescription());
        viewHolder.iconView.setImageBitmap(supplyEntry.getIcon());
        return workingView;
    }

    private View getWorkingView(final View reusableView) {
        View workingView = null;
        if (reusableView == null) {
            if (DLOG) Log.i(TAG, "getWorkingView() create new view");
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the layout_ attributes of the row's root view.
            workingView = inflater.inflate(R.layout.codex_supply_row, null);
        } else {
            if (DLOG) Log.i(TAG, "getWorkingView() re-use old view");
            workingView = reusableView;
        }
        return workingView;
    }

    private ViewHolder getViewHolder(View workingView) {
        Object tag = workingView.getTag();
        ViewHolder viewHolder;
        // A holder is built only when a row is first inflated; later binds of the same row reuse
        // the tagged holder and skip findViewById.
        if ((tag == null) || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) workingView.findViewById(R.id.codex_supply_title);
            viewHolder.descriptionView = (TextView) workingView.findViewById(R.id.codex_supply_description);
            viewHolder.iconView = (ImageView) workingView.findViewById(R.id.codex_supply_icon);
            workingView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) tag;
        return viewHolder;
    }
}
