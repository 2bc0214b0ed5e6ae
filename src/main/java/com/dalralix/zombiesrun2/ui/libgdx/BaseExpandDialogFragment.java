package com.dalralix.zombiesrun2.ui.libgdx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.base.Effects;
import com.dalralix.zombiesrun2.utils.text.TypefaceProvider;

/**
 * Simple dialog with a message and two buttons. Used to show crude stats
 * on how much material/supplies a base expand will cost and confirm that
 * the player wishes to do so.
 *
 */
public class BaseExpandDialogFragment extends DialogFragment {

    /**
     * Creates a new instance of the dialog with the given number of materials
     * and supplies. These props are used to display how much the expand costs.
     *
     * @param materials   The number of materials the expand costs.
     * @param supplies    The number of supplies the expand costs.
     * @param orientation The direction the expand will take place in
     * @return The new dialog fragment.
     */
    public static BaseExpandDialogFragment newInstance(int materials,
                                                       int supplies, final int orientation) {

        // Values go into the arguments Bundle rather than fields, so they are still there when the
        // system recreates the fragment.
        BaseExpandDialogFragment frag = new BaseExpandDialogFragment();

        Bundle args = new Bundle();
        args.putInt("materials", materials);
        args.putInt("supplies", supplies);
        args.putInt("orientation", orientation);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getInt returns 0 for a missing key. A fragment not built through newInstance shows zero
        // costs and passes orientation 0.
        int materials = getArguments().getInt("materials");
        int supplies = getArguments().getInt("supplies");
        final int orientation = getArguments().getInt("orientation");

        // Costs are written as negative effects with every other effect zeroed. For example,
        // materials 5 and supplies 2 become -5 and -2.
        Effects effects = new Effects();
        effects.defence = 0;
        effects.materials = -materials;
        effects.morale = 0;
        effects.popcap = 0;
        effects.population = 0;
        effects.supplies = -supplies;

        String costString = effects.getCostsIcons();

        // Build the alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Expand base");

        View contentPanel = getActivity().getLayoutInflater().inflate(R.layout.dialog_text_content, null);
        TextView message = (TextView) contentPanel.findViewById(R.id.message);
        message.setText("Expanding your base in this direction costs " + costString + "\nAre you sure?");
        message.setTypeface(TypefaceProvider.INSTANCE.getZomboidSansRegular());

        builder.setView(contentPanel);

        // Init the listener on the press of the positive button.
        builder.setPositiveButton("Expand",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The orientation captured from the arguments is passed through unchanged.
                        // The host must be ZombiesRunMainActivity.
                        ZombiesRunMainActivity activity = (ZombiesRunMainActivity) getActivity();
                        activity.askToExpandBase(orientation);
                    }
                }

        );

        // Init the listener on the press of the negative button.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This dismisses explicitly, though AlertDialog also dismisses after a button
                // click.
                dialog.dismiss();
            }
        }
        );

        return builder.create();
    }
}
