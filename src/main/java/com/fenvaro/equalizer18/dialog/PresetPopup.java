/*
 * Shows a focusable popup listing the service's presets. The popup scrolls to the current preset
 * and lets the user apply a preset with a tap, edit one with a long press, or reorder presets
 * through the drag handles. The popup and its adapter share one list of presets. Drag moves swap
 * items in that list in place. When a drag ends, the new order is saved to the preset database and
 * the service reloads its presets. `refresh` pulls the list and the selection from the service
 * again while the popup stays open.
 */
package com.fenvaro.equalizer18.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.equalizer18.adapter.PresetAdapter;
import com.fenvaro.equalizer18.service.EqService;

import shared.equalizer.preset.model.EqPreset;
import app.equalizer.EqualizerPresetStore;
import app.equalizer.PresetDatabaseHelper;

import equalizer.bass.volume.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PresetPopup extends PopupWindow {

    private Context context;
    private RecyclerView recyclerView;
    private PresetAdapter adapter;
    private List<EqPreset> presets = new ArrayList<>();
    /**
     * Index of the service's current preset; it stays -1 when no service instance exists.
     */
    private int selectedIndex = -1;

    public PresetPopup(Context context, int width, int height) {
        this.context = context;
        View layout = LayoutInflater.from(context).inflate(R.layout.preset_layout, null);
        this.setContentView(layout);
        this.setWidth(width);
        this.setHeight(height);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable());

        recyclerView = layout.findViewById(R.id.rv_preset);
        // Without a running service, the popup opens with an empty list and no selection.
        if (EqService.getInstance() != null) {
            presets = EqService.getInstance().getPresets();
            selectedIndex = EqService.getInstance().getPresetIndex();
        }
        adapter = new PresetAdapter(context, presets);
        recyclerView.setAdapter(adapter);
        adapter.setSelected(selectedIndex);
        recyclerView.scrollToPosition(selectedIndex);
        // Field initializers run before the constructor body, so `touchHelper` is already built at
        // this point.
        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(recyclerView);
        }
        adapter.setListener(new PresetAdapter.OnPresetActionListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder holder) {
                if (touchHelper != null) {
                    touchHelper.startDrag(holder);
                }
            }

            @Override
            public void onPresetClick(int position) {
                if (listener != null) {
                    // The adapter was given this same list, so `position` indexes the same items
                    // the user sees, including after a reorder.
                    listener.onPresetApply(position, presets.get(position));
                }
                PresetPopup.this.dismiss();
            }

            @Override
            public void onPresetLongClick(int position) {
                if (listener != null) {
                    listener.onPresetEdit(position, presets.get(position));
                }
                PresetPopup.this.dismiss();
            }
        });
    }

    /**
     * Only drags are supported and only from the handle; swipe flags are 0. The grid branch
     * permits all four directions, while the vertical list set up by `PresetAdapter` only moves up
     * and down.
     */
    private ItemTouchHelper touchHelper = new ItemTouchHelper(
            new ItemTouchHelper.Callback() {

                // 返回允许拖动的方向
                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    int dragFlags;
                    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                        // 此处适用于GridLayoutManager
                        dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
                    } else {
                        // 此处适用于LinearLayoutManager
                        dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    }
                    int swipeFlags = 0;
                    return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
                }

                // 拖动时回调，在此处实现数据交换
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    final int fromPos = viewHolder.getAdapterPosition();
                    final int toPos = target.getAdapterPosition();
                    // Swapping neighbours one by one moves a single item and shifts the rest
                    // along. For example, moving from 1 to 3 swaps (1,2) and then (2,3), so the
                    // old item 1 ends at 3 and items 2 and 3 each move up one place.
                    if (fromPos < toPos) {
                        for (int i = fromPos; i < toPos; i++) {
                            Collections.swap(presets, i, i + 1);
                        }
                    } else {
                        for (int i = fromPos; i > toPos; i--) {
                            Collections.swap(presets, i, i - 1);
                        }
                    }
                    // Only the moved row is animated here; the order is saved once the drag ends.
                    adapter.notifyItemMoved(fromPos, toPos);
                    return true;
                }

                // 滑动时回调，用在此处无效
                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                }

                @Override
                public boolean isLongPressDragEnabled() {
                    // 关闭长按拖动，只通过拖动手柄排序
                    return false;
                }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    super.onSelectedChanged(viewHolder, actionState);
                    // The idle state means the finger was lifted. The work is posted to run after
                    // the current pass, and it is skipped entirely if a layout is still being
                    // computed at that time, in which case the order is not saved.
                    if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (!recyclerView.isComputingLayout()) {
                                    adapter.notifyDataSetChanged();
                                    // The reordered list is written to the store before the
                                    // service is asked to reload, so the service picks up the new
                                    // order.
                                    new EqualizerPresetStore(context, new PresetDatabaseHelper(context)).savePresetOrder(presets);
                                    if (EqService.getInstance() != null) {
                                        EqService.getInstance().loadPresets();
                                    }
                                }
                            }
                        });
                    }
                }
            });

    /**
     * Before the adapter and view are touched, they are checked for null.
     */
    public void refresh() {
        if (EqService.getInstance() != null) {
            presets = EqService.getInstance().getPresets();
            selectedIndex = EqService.getInstance().getPresetIndex();
        }
        if (adapter != null) {
            adapter.setPresets(presets);
            adapter.setSelected(selectedIndex);
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(selectedIndex);
        }
    }

    public interface OnPresetPopupListener {
        void onPresetApply(int index, EqPreset preset);
        void onPresetEdit(int index, EqPreset preset);
    }

    private OnPresetPopupListener listener;

    public void setListener(OnPresetPopupListener listener) {
        this.listener = listener;
    }
}
