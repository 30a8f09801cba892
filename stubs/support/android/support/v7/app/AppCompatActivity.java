// Stand-in for the support library's AppCompatActivity: hands the toolbar on to the framework's
// Activity action bar (themes without a window action bar); see README.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Gives the framework's ActionBar, where the support library returns its own
     * android.support.v7.app.ActionBar.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
