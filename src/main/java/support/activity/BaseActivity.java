package support.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Minimal activity base (the UI part writes the full one): sets the layout, runs init, and routes
 * the clicks of the views given to setOnClickViews to onViewClick.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        init();
    }

    public void onViewClick(View view, int id) {
    }

    protected void setOnClickViews(View... views) {
        for (View view : views) {
            view.setOnClickListener(v -> onViewClick(v, v.getId()));
        }
    }
}
