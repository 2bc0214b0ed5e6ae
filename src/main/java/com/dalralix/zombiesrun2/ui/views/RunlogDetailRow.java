/*
 * Abstract base for rows in the run log detail list. It keeps the context and list adapter for
 * subclasses, and each subclass builds the real row view in getView rather than drawing itself.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalralix.zombiesrun2.data.RunLogDetailAdapter;

/**
 * A View which represents a row in the run log detail view
 */
public abstract class RunlogDetailRow extends View {
    protected static final String TAG = "RunlogDetailRow";
    protected static final boolean DEBUG = false;
    RunLogDetailAdapter mAdapter;
    Context mContext;

    public RunlogDetailRow(Context context, RunLogDetailAdapter adapter) {
        super(context);

        mContext = context;
        mAdapter = adapter;
    }

    public abstract View getView(int position, View convertView, ViewGroup parent);
}
