/*
 * A dialog button click listener whose handler ignores the click.
 */
package app.bus;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // NO-OP
    }
}
