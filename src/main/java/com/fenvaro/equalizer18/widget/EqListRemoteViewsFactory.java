/*
 * Supplies the rows of the preset list widget from a copy of the presets held by the running
 * EqService. The copy is taken in the constructor and rebuilt in onDataSetChanged, while getViewAt
 * reads the service's current preset index on each call to mark the selected row. Each row carries
 * a fill-in intent with its position, which merges into the click template that EqListWidget sets
 * on the list.
 */
package com.fenvaro.equalizer18.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.fenvaro.equalizer18.EqResources;
import com.fenvaro.equalizer18.service.EqService;

import shared.equalizer.preset.model.EqPreset;

import equalizer.bass.volume.R;

import java.util.ArrayList;
import java.util.List;

public class EqListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Snapshot of the service's presets that rows index into by position; it stays empty when no
     * service instance exists at construction.
     */
    private List<EqPreset> items;
    private Context context;

    public EqListRemoteViewsFactory(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        if (EqService.getInstance() != null && EqService.getInstance().getPresets() != null) {
            this.items.addAll(EqService.getInstance().getPresets());
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        EqPreset item = items.get(position);
        // Selection compares against the live service index, not the snapshot, so a row is
        // highlighted only when the service exists and its index equals this position.
        boolean select = EqService.getInstance() != null && EqService.getInstance().getPresetIndex() == position;

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
        if (select) {
            rv.setImageViewResource(R.id.iv_bg, R.drawable.item_1_bg_selected);
            rv.setTextColor(R.id.item_title, ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            rv.setImageViewResource(R.id.iv_bg, R.drawable.item_1_bg);
            rv.setTextColor(R.id.item_title, ContextCompat.getColor(context, R.color.colorDefault));
        }
        rv.setTextViewText(R.id.item_title, item.getName());
        int iconId = 0;
        // An icon index past the end of the icon table falls back to the first icon; for example
        // index 7 with five icons gives icon 0.
        if (item.getIconIndex() < EqResources.getPresetIcons().length) {
            iconId = EqResources.getPresetIcons()[item.getIconIndex()];
        } else {
            iconId = EqResources.getPresetIcons()[0];
        }
        // Any failure while building or drawing the icon is logged and the row is still returned,
        // just without the icon bitmap.
        try {
            VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), iconId, null);
            if (drawable != null) {
                // mutate gives this drawable its own state so the tint below does not carry over
                // to other drawables loaded from the same resource.
                drawable.mutate();
                drawable.setTint(ContextCompat.getColor(context, select ? R.color.white : R.color.colorDefault));
                // The vector is drawn at its intrinsic size into a bitmap so the tint is baked
                // into pixels that the remote view can show.
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                rv.setImageViewBitmap(R.id.item_icon, bitmap);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Intent clickIntent = new Intent();
        // Only the position is filled in here; the action, target service and widget id come from
        // the template set on widget_list.
        clickIntent.putExtra("click_position", position);
        rv.setOnClickFillInIntent(R.id.item_layout, clickIntent);
        return rv;


    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay the same only while the preset order does.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        // Without a service instance the list is left untouched, so the widget keeps showing the
        // last snapshot.
        if (EqService.getInstance() != null) {
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
        }
        if (EqService.getInstance() != null && EqService.getInstance().getPresets() != null) {
            items.addAll(EqService.getInstance().getPresets());
        }
    }

}
