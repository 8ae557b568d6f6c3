/*
 * Common base class for the app's support-library fragments; adds no behavior.
 */
package com.jaldabex.fetalmovement;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

}
