/*
 * Names a fragment class to open and the arguments bundle for it.
 */
package menu;

import android.os.Bundle;

import base.BaseFragment;

public interface FragmentTarget {

    Class<? extends BaseFragment> getFragmentClass();

    Bundle getArguments();
}
