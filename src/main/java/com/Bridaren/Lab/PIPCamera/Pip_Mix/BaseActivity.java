package com.Bridaren.Lab.PIPCamera.Pip_Mix;

import android.app.Activity;

/**
 * Base of the entry, home and share screens; they use nothing beyond Activity.
 */
public class BaseActivity extends Activity {
}
