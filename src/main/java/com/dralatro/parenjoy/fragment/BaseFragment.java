/*
 * Common support-library Fragment base that adds no behaviour of its own.
 */
package com.dralatro.parenjoy.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment{
    
}
