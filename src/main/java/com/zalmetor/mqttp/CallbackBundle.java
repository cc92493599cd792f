/*
 * Callback interface that passes one Bundle to its implementer.
 */
package com.zalmetor.mqttp;

import android.os.Bundle;

public interface CallbackBundle {
    void callback(Bundle bundle);
}
