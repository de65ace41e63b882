/*
 * Empty Activity subclass that adds nothing to Activity.
 */
package com.quamedex.bases.ad;

import android.app.Activity;

public class AdPlaceholderActivity extends Activity {
}
