/*
 * Declares a single callback with no arguments and no result, named onFragmentInteraction.
 */
package com.zalmetor.proleague;

public interface FragmentListenerCallback {
    void onFragmentInteraction();
}
