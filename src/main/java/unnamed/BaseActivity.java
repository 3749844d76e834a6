package unnamed;

import android.app.Activity;

/**
 * Base of the entry, home and share screens; they use nothing beyond Activity.
 */
public class BaseActivity extends Activity {
}
