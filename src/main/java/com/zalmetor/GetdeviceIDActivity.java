/*
 * An empty Activity subclass with no behavior beyond Activity's own.
 */
package com.zalmetor;

import android.app.Activity;

public class GetdeviceIDActivity extends Activity {
}
