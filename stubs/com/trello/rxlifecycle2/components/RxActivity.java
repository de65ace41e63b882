/*
 * Stand-in for RxLifecycle's activity base (com.trello.rxlifecycle2.components.RxActivity), whose
 * registry package needs AndroidX/support artefacts; the app uses it as a plain Activity.
 */
package com.trello.rxlifecycle2.components;

import android.app.Activity;

public class RxActivity extends Activity {
}
