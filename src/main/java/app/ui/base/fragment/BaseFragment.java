package app.ui.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base fragment: inflates {@link #getLayoutId()}, then calls {@link #initViews(View)} and
 * {@link #onViewCreated(View)} on the new view. Views passed to
 * {@link #setClickListenerOn(View...)} report their clicks to {@link #onViewClick(View, int)}.
 */
public abstract class BaseFragment extends Fragment {

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One shared listener routes every wired view by its id.
            onViewClick(v, v.getId());
        }
    };

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The two-argument override drives both hooks; a subclass overriding it without calling
        // super skips them.
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        onViewCreated(view);
    }

    /** Finds and wires the views; runs before {@link #onViewCreated(View)}. */
    public void initViews(View view) {
    }

    /** Runs after {@link #initViews(View)}, when the views are found. */
    public void onViewCreated(View view) {
    }

    public void onViewClick(View v, int viewId) {
    }

    protected void setClickListenerOn(View... views) {
        for (View view : views) {
            // Null views are skipped, so views missing from a layout do not break the wiring.
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
    }
}
