/*
 * Binds OverviewNotice items to list rows. Each row shows a title, a summary, a tinted icon, an
 * optional gift value and an optional dismiss button. A recycled row is reused when one is
 * offered, and its child views are cached in a ViewHolder kept as the row's tag, so lookups happen
 * once per inflated row. Dismiss clicks go straight to the fragment, and the row position is
 * stored on the button so the fragment can tell which notice was tapped. getView reads resources
 * through mContext, so it must not run after purge has cleared it.
 */
package com.dalralix.zombiesrun2.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.ui.OverviewFragment;
import com.dalralix.zombiesrun2.utils.text.TypefaceProvider;

/**
 *  List adapter for overview notice row
 */
public class OverviewNoticeAdapter extends ArrayAdapter<OverviewNotice>  {
    private static final String TAG = "OverviewNoticeAdapter";
    private static boolean debugLog = false;
    private Context mContext;
    /**
     * Fallback icon, decoded once in the constructor and shared by every row whose notice has no
     * icon resource of its own.
     */
    private Bitmap mNoticeIcon;
    private OverviewFragment mOverviewFragment;
    /**
     * Layout inflated for each new row; it must contain the view ids looked up in getViewHolder
     * and the dismiss_button id.
     */
    private final int mOverviewNoticeRowLayoutResId;

    private static class ViewHolder
    {
        public TextView titleView;
        public TextView summaryView;
        public TextView valueView;
        public ImageView iconView;
    }

    public OverviewNoticeAdapter(Context context, OverviewFragment fragment, int overviewNoticeRowLayoutResId)
    {
        // Passes 0 as the resource because getView inflates its own row layout instead of relying
        // on ArrayAdapter's default view.
        super(context, 0);
        mContext = context;
        mOverviewFragment = fragment;
        mOverviewNoticeRowLayoutResId = overviewNoticeRowLayoutResId;
        mNoticeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.broadcast_2x);
    }

    public void purge()
    {
        mContext = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (debugLog) Log.i(TAG, "**** getView() - position "+position);
        View workingView = getWorkingView(convertView);

        // Base
        ViewHolder viewHolder = getViewHolder(workingView);
        OverviewNotice overviewNotice = getItem(position);
        viewHolder.titleView.setText(overviewNotice.getTitle());
        viewHolder.summaryView.setText(overviewNotice.getSummary());
        // Only a positive id counts as set; 0 or a negative value falls back to the shared bitmap.
        if (overviewNotice.getIconResource() > 0)
        {
            final int iconResId = overviewNotice.getIconResource();
            viewHolder.iconView.setImageResource(iconResId);
        } else {
            viewHolder.iconView.setImageBitmap(mNoticeIcon);
        }
        final Resources res = mContext.getResources();
        // The filter is set in both branches because a recycled row would otherwise keep the tint
        // of the notice it showed before.
        if (overviewNotice.getColorResource() > 0)
        {
            final int colourRedId = overviewNotice.getColorResource();
            int colour = res.getColor(colourRedId);
            viewHolder.iconView.setColorFilter(colour);
        } else {
            viewHolder.iconView.setColorFilter(res.getColor(R.color.news_normal));
        }
        // Visibility is set both ways for the same reason: a null gift value must hide a value
        // left visible by a previously bound notice.
        if (overviewNotice.getGiftValue() != null)
        {
            viewHolder.valueView.setText(overviewNotice.getGiftValue());
            viewHolder.valueView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.valueView.setVisibility(View.GONE);
        }

        // Dismiss button
        final Button dismissButton = (Button) workingView.findViewById(R.id.dismiss_button);
        // A non-dismissable notice only hides the button; its listener and tag stay as they were
        // on the recycled row.
        if (overviewNotice.isDismissable()){
            dismissButton.setOnClickListener(mOverviewFragment);
            dismissButton.setVisibility(View.VISIBLE);
            // The tag is the adapter position, so the fourth row carries Integer 3, and the
            // fragment reads it back in its click handler.
            dismissButton.setTag(Integer.valueOf(position));
        }
        else {
            dismissButton.setVisibility(View.GONE);
        }

        return workingView;
    }

    private View getWorkingView(final View reusableView)
    {
        View workingView = null;
        if (reusableView == null)
        {
            if (debugLog) Log.i(TAG, "getWorkingView() create new view");
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the layout_ attributes of the row's root view.
            workingView = inflater.inflate(mOverviewNoticeRowLayoutResId, null);
        }
        else
        {
            if (debugLog) Log.i(TAG, "getWorkingView() re-use old view");
            workingView = reusableView;
        }
        return workingView;
    }

    private ViewHolder getViewHolder(View workingView) {
        Object tag = workingView.getTag();
        ViewHolder viewHolder;
        // A new holder is built only for a freshly inflated row; the typeface is applied here once
        // rather than on every bind.
        if ((tag == null) || !(tag instanceof ViewHolder))
        {
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) workingView.findViewById(R.id.overview_notice_item_title);
            viewHolder.valueView = (TextView) workingView.findViewById(R.id.overview_notice_item_gift_value);
            viewHolder.valueView.setTypeface(TypefaceProvider.INSTANCE.getZomboidSansRegular());
            viewHolder.summaryView = (TextView) workingView.findViewById(R.id.overview_notice_item_summary);
            viewHolder.iconView = (ImageView) workingView.findViewById(R.id.overview_notice_item_icon);
            workingView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder)tag;
        return viewHolder;
    }
}
