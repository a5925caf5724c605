// Stand-in for com.google.android.material.snackbar.Snackbar (no registry serves Material here):
// shows its text as a toast over the view's window; setAction drops the action, as there is no button.
package com.google.android.material.snackbar;

import android.view.View;
import android.widget.Toast;

public class Snackbar {

    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    public final Toast toast;

    public Snackbar(Toast toast) {
        this.toast = toast;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        // Any duration but LENGTH_SHORT gives a long toast; a real LENGTH_INDEFINITE (-2) Snackbar
        // would stay on screen.
        return new Snackbar(Toast.makeText(view.getContext(), text,
                duration == LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG));
    }

    public Snackbar setAction(CharSequence text, View.OnClickListener listener) {
        return this;
    }

    public void show() {
        toast.show();
    }
}
