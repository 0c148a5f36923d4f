package support.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity: shows the layout from {@link #getLayoutId()}, then runs {@link #init()}, both
 * inside onCreate. Views passed to {@link #setOnClickViews(View...)} report their clicks to
 * {@link #onViewClick(View, int)}.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * One listener is shared by every view passed to setOnClickViews, so it sends their clicks
     * through with each view's own id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onViewClick(v, v.getId());
        }
    };

    protected abstract int getLayoutId();

    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before init runs, so init can already find its views.
        setContentView(getLayoutId());
        init();
    }

    /**
     * By default this does nothing; a subclass overrides it to handle the clicks it registered.
     */
    public void onViewClick(View v, int id) {
    }

    protected void setOnClickViews(View... views) {
        for (View view : views) {
            // Null views are skipped, so a view that is missing from the layout can still be
            // passed.
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
    }
}
