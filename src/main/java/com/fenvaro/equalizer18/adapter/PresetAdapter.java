/*
 * Lists the saved equalizer presets in a vertical list, each with an icon, a title and a drag
 * handle, and highlights the selected one in the accent colour. A tap selects the row and reports
 * its position. A long press reports it too, but only for presets whose id is above the number of
 * default presets; for the others a toast is shown. Touching the drag handle asks the listener to
 * start a drag, so reordering is driven by whoever owns the listener. The list is shared by
 * reference with the caller.
 */
package com.fenvaro.equalizer18.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.equalizer18.EqResources;

import lib.common.utils.ui.ToastUtil;
import shared.equalizer.preset.model.EqPreset;

import equalizer.bass.volume.R;

import java.util.List;

public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.PresetViewHolder> {

    private Context context;

    public class PresetViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView, dragHandle;
        private TextView titleView;

        public PresetViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_icon);
            dragHandle = itemView.findViewById(R.id.item_drag);
            titleView = itemView.findViewById(R.id.item_title);
        }
    }

    private List<EqPreset> presets;

    public PresetAdapter(Context context, List<EqPreset> presets) {
        this.context = context;
        this.presets = presets;
    }

    @Override
    public PresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preset, parent, false);
        return new PresetViewHolder(v);
    }

    /**
     * Adapter position of the highlighted row; -1 means no row is highlighted.
     */
    private int selected = -1;

    /**
     * The selection state controls three things together: the icon tint, the title colour and the
     * title's selected state. Tapping a row moves the highlight first and then tells the listener.
     */
    @Override
    public void onBindViewHolder(PresetViewHolder holder, final int position) {
        EqPreset preset = presets.get(position);
        holder.titleView.setText(preset.getName());
        int color;
        if (selected == position) {
            color = context.getResources().getColor(R.color.colorAccent);
        } else {
            color = context.getResources().getColor(R.color.colorDefault);
        }
        holder.iconView.setColorFilter(color);
        holder.titleView.setTextColor(color);
        holder.titleView.setSelected(selected == position);
        // Icon indexes outside the icon table fall back to the first icon.
        int resId = preset.getIconIndex() < EqResources.getPresetIcons().length ? EqResources.getPresetIcons()[preset.getIconIndex()] : EqResources.getPresetIcons()[0];
        holder.iconView.setImageResource(resId);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(position);
                if (listener != null) {
                    listener.onPresetClick(position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Ids from 1 up to the number of default presets count as built-in. For example,
                // with 5 defaults, a preset with id 5 only shows a toast, while id 6 reaches the
                // listener.
                if (preset.getId() <= EqResources.getDefaultPresets(context).length) {
                    ToastUtil.show(context, R.string.equalizer2_preset_no_edited_no_deleted);
                } else {
                    if (listener != null) {
                        listener.onPresetLongClick(position);
                    }
                }
                // Returning true consumes the long press, so no click is fired after it.
                return true;
            }
        });
        holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The drag starts on the first touch of the handle. Returning false lets the
                // handle's touch events carry on to other handlers.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onStartDrag(holder);
                    }
                }
                return false;
            }
        });
    }

    public void setPresets(List<EqPreset> presets) {
        this.presets = presets;
        this.notifyDataSetChanged();
    }

    public interface OnPresetActionListener {
        void onStartDrag(RecyclerView.ViewHolder holder);
        void onPresetClick(int position);
        void onPresetLongClick(int position);
    }

    private OnPresetActionListener listener;

    public void setListener(OnPresetActionListener listener) {
        this.listener = listener;
    }

    /**
     * Both the old and the new rows are redrawn, so only those two rows change colour, not the
     * whole list.
     */
    public void setSelected(int selected) {
        this.notifyItemChanged(this.selected);
        this.selected = selected;
        this.notifyItemChanged(this.selected);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        return presets == null ? 0 : presets.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }
}
