/*
 * Activity base that passes lifecycle events to PromotionManager and keeps the ad area's
 * visibility in step with it. A subclass calls initAds to start the ads helper, request the app
 * list from /MediaAppList.xml and register this activity as its listener. When the list arrives it
 * is stored, its icons are preloaded and the content is refreshed. On resume and on list load, the
 * ad area is hidden when promotion is disabled or the gift is hidden, and shown otherwise.
 */
package app.base.activity;

import android.content.Intent;
import android.view.View;

import com.fenvaro.promotion.ads.helper.AdsHelper;

import java.util.ArrayList;

import net.fenvaro.android.xmlparser.AdItem;
import net.fenvaro.android.xmlparser.AppListListener;
import net.fenvaro.android.xmlparser.PromotionManager;
import net.fenvaro.android.xmlparser.utils.PromotionUtils;

public abstract class BaseAdActivity extends BaseServiceActivity implements AppListListener {

    protected abstract void setAdVisibility(int visibility);

    protected abstract void refreshContent();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards every activity result to PromotionManager.
        PromotionManager.onActivityResult(this, requestCode, resultCode);
    }

    @Override
    public void onBackPressed() {
        try {
            // If the exit dialog fails the activity just finishes.
            PromotionManager.onBackPressed(this);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PromotionManager.onDestroy(getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
        PromotionManager.onResume(this);
        // Any update PromotionManager holds pending is shown before the content is refreshed.
        if (PromotionManager.hasPendingUpdate()) {
            PromotionManager.showPendingUpdate(this);
        }
        refreshContent();
        // GONE when promotion is disabled for this context or the gift is hidden; VISIBLE only
        // when both checks pass.
        setAdVisibility((!PromotionUtils.isPromotionEnabled(this) || PromotionManager.isGiftHidden()) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void initAds() {
        // No lifecycle method here calls this, so a subclass must call it; the listener is
        // registered after the list load is requested.
        AdsHelper.getInstance(getApplication()).initAds(this);
        PromotionManager.loadAppList(this, "/MediaAppList.xml");
        PromotionManager.setAppListListener(this, this);
    }

    @Override
    public boolean onAppListLoaded(ArrayList<AdItem> arrayList) {
        PromotionManager.setAppList(arrayList);
        PromotionManager.preloadIcons(this);
        refreshContent();
        setAdVisibility((!PromotionUtils.isPromotionEnabled(this) || PromotionManager.isGiftHidden()) ? View.GONE : View.VISIBLE);
        // Reports the list as handled back to PromotionManager.
        return true;
    }
}
