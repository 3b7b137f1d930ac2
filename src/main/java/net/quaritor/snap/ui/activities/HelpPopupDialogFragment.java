package net.quaritor.snap.ui.activities;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.quaritor.snap.R;

/**
 * A one-time help popup. The "ID" argument says which help it is; CatalogueActivity shows
 * popup 1 (swiping between tenants) once a second tenant is enrolled.
 */
public class HelpPopupDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.help_popup_swipe_tenants)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dismiss())
                .create();
    }
}
