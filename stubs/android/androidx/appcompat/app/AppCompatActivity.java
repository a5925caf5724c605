// Stand-in for androidx.appcompat.app.AppCompatActivity (no registry serves AndroidX here): the
// framework Activity with its own action bar handed out as the support one.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /**
     * Builds a new wrapper on every call, where AppCompat hands out one kept instance.
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
