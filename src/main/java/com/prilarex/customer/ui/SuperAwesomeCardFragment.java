/*
 * A placeholder page that shows a centered card labeled with its one-based position. newInstance
 * stores the position in the argument bundle. onCreate reads it back into a field, and
 * onCreateView builds the view in code as a FrameLayout holding one TextView. Passing the position
 * through arguments lets the framework recreate the fragment with the same value.
 */
package com.prilarex.customer.ui;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.prilarex.customer.R;

public class SuperAwesomeCardFragment extends SherlockFragment {

    /**
     * Bundle key under which newInstance stores the page position.
     */
    private static final String ARG_POSITION = "position";

    private int position;

    public static SuperAwesomeCardFragment newInstance(int position) {
        Log.i("devtag", "[SuperAwesomeCardFragment][newInstance]  ========== start : position=" + position);
        SuperAwesomeCardFragment f = new SuperAwesomeCardFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        Log.i("devtag", "[SuperAwesomeCardFragment][newInstance]  ========== finish : position=" + position);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Logs the field before it is read from the arguments, so this shows the default 0.
        Log.i("devtag", "[SuperAwesomeCardFragment][onCreate]  ========== start : position=" + position);
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment was built through newInstance.
        position = getArguments().getInt(ARG_POSITION);
        Log.i("devtag", "[SuperAwesomeCardFragment][onCreate]  ========== finish : position=" + position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState) {
        Log.i("devtag", "[SuperAwesomeCardFragment][onCreateView]  ========== start : position=" + position);
        // This single params object is shared by the frame and the text view, so the margins set
        // below apply to both.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        FrameLayout fl = new FrameLayout(getActivity());
        fl.setLayoutParams(params);

        // Converts 8 dp to pixels for the card's margin on each side.
        final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
                .getDisplayMetrics());

        TextView v = new TextView(getActivity());
        params.setMargins(margin, margin, margin, margin);
        v.setLayoutParams(params);
        v.setLayoutParams(params);
        v.setGravity(Gravity.CENTER);
        v.setBackgroundResource(R.drawable.background_card);
        // Shows a one-based label, so position 0 displays "CARD 1".
        v.setText("CARD " + (position + 1));

        fl.addView(v);
        Log.i("devtag", "[SuperAwesomeCardFragment][onCreateView]  ========== finish : position= " + position);
        return fl;
    }
}
