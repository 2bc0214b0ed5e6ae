/*
 * Decides whether the device can show Google Maps. readyToGo returns true only when Google Play
 * Services reports SUCCESS and the OpenGL ES major version is at least 2. When Play Services are
 * missing or too old and the user can fix it, readyToGo shows ErrorDialogFragment, and dismissing
 * that dialog finishes the hosting activity. In every other failing case it shows a toast. The GL
 * version comes from the one system feature that has no name, whose reqGlEsVersion packs the major
 * version into its upper 16 bits.
 */
package com.dalralix.zombiesrun2.utils.maps;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dalralix.zombiesrun.R;

public class MapHelper {

    /**
     * Extract the OpenGL ES major version from the PackageManager
     */
    public static int getVersionFromPackageManager(Context context) {
        // The result is 1 when there are no features, no nameless feature, or the version is
        // undefined, so such devices fail the check in readyToGo.
        final int defaultVersion = 1;
        PackageManager packageManager = context.getPackageManager();
        FeatureInfo[] featureInfos = packageManager.getSystemAvailableFeatures();
        if (featureInfos != null && featureInfos.length > 0) {
            for (FeatureInfo featureInfo : featureInfos) {
                // Null feature name means this feature is the open gl es version feature.
                if (featureInfo.name == null) {
                    // The loop returns at the first nameless feature and checks no later entries.
                    return featureInfo.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED
                            ? getMajorVersion(featureInfo.reqGlEsVersion) : defaultVersion;
                }
            }
        }
        return defaultVersion;
    }

    /**
     * @see FeatureInfo#getGlEsVersion()
     */
    public static int getMajorVersion(int glEsVersion){
        // The upper 16 bits hold the major version, so 0x00020000 gives 2 and 0x00030001 gives 3,
        // and the minor part in the low bits is dropped.
        return (glEsVersion & 0xffff0000) >> 16;
    }

    public static boolean readyToGo(Fragment fragment){
        return readyToGo(fragment.getActivity());
    }

    /**
     * This tag lets the fragment manager find the error dialog once it has been shown.
     */
    public static final String TAG_ERROR_DIALOG_FRAGMENT = "errorDialog";

    public static boolean readyToGo(Activity activity) {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

        // check if google play services are up to date or available
        if (status == ConnectionResult.SUCCESS) {
            // This is the lowest major version that counts as able to show maps, so a device
            // reporting 1 gets the no_maps toast.
            final int MIN_OPENGL_VERSION = 2;
            if (MapHelper.getVersionFromPackageManager(activity) < MIN_OPENGL_VERSION) {
                Toast.makeText(activity, R.string.no_maps, Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        } else if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
            ErrorDialogFragment.newInstance(status).show(activity.getFragmentManager(), TAG_ERROR_DIALOG_FRAGMENT);
            return false;
        } else {
            Toast.makeText(activity, R.string.no_maps, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Displays an error dialog with an error message based on the given error code.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        /**
         * This is the bundle key under which newInstance stores the status and onCreateDialog
         * reads it back.
         */
        static final String ARG_STATUS = "status";

        /**
         * The status goes into the fragment arguments and not a field, so it is still there when
         * the framework recreates the fragment with its no-argument constructor.
         */
        public static ErrorDialogFragment newInstance(int status) {
            Bundle args = new Bundle();
            args.putInt(ARG_STATUS, status);
            ErrorDialogFragment result = new ErrorDialogFragment();
            result.setArguments(args);
            return result;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            // Play Services builds the dialog text from the status code. Request code 0 is passed
            // for the result of the resolution activity.
            return GooglePlayServicesUtil.getErrorDialog(args.getInt(ARG_STATUS),
                    getActivity(), 0);
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // The fragment may already be detached when it is dismissed, so the activity is
            // checked first. Otherwise dismissing closes the screen that needed maps.
            if (getActivity() != null)
                getActivity().finish();
        }
    }

}
