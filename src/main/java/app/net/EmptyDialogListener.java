/*
 * Dialog click listener whose onClick ignores the click entirely.
 */
package app.net;

import android.content.DialogInterface;

public class EmptyDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
