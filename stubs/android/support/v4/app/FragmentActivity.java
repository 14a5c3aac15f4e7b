// Stand-in for the Android support library's FragmentActivity (not served by the registries here):
// only the member the app calls, handing on to the platform's own fragment manager.
package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
