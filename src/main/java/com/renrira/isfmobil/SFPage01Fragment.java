/*
 * Fragment that only inflates a fixed layout and holds no state, so the pager can create and
 * destroy it at will.
 */
package com.renrira.isfmobil;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * First page of the Shopping Fun pager: static content only.
 */
public class SFPage01Fragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.sf_page_01_fragment, container, false);
    }

}
