package app.base.activity;

import android.content.Intent;

import com.fenvaro.promotion.ads.helper.AdsHelper;

import java.util.ArrayList;

import net.fenvaro.android.xmlparser.n;
import net.fenvaro.android.xmlparser.q;
import net.fenvaro.android.xmlparser.s;

/**
 * Adds promotion list handling and ad visibility on top of the service activity.
 */
public abstract class BaseAdActivity extends BaseServiceActivity implements q {

    protected abstract void setAdVisibility(int visibility);

    protected abstract void refreshContent();

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Forwards every activity result to s.
        s.K(this, i, i2);
    }

    @Override
    public void onBackPressed() {
        try {
            // If s fails the activity just finishes.
            s.h(this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        s.H(getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
        s.J(this);
        if (s.s()) {
            s.i(this);
        }
        refreshContent();
        // 8 is View.GONE and 0 is View.VISIBLE.
        setAdVisibility((!net.fenvaro.android.xmlparser.u.a.g(this) || s.r()) ? 8 : 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void initAds() {
        AdsHelper.getInstance(getApplication()).initAds(this);
        // Asset path of the app list to load.
        s.p(this, "/MediaAppList.xml");
        s.S(this, this);
    }

    @Override
    public boolean x(ArrayList<n> arrayList) {
        s.b(arrayList);
        s.d(this);
        refreshContent();
        // Same visibility rule as onResume, reapplied once the list arrives.
        setAdVisibility((!net.fenvaro.android.xmlparser.u.a.g(this) || s.r()) ? 8 : 0);
        return true;
    }
}
