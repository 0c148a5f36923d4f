/*
 * Shows one vertical slider per equalizer band in a single-row grid, together with its frequency
 * label and its current gain as text. Each slider position maps to a whole-step gain, where a
 * progress of 1500 is 0 and every 100 of progress is one step. Two gain arrays are kept.
 * `userGains` records what the user dragged to, and `levels` is the target each slider animates to
 * on the next bind. Slider events are passed on, with the band position, to an
 * `OnBandChangeListener` supplied by the caller.
 */
package com.fenvaro.equalizer18.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.equalizer18.view.EqSeekbar;

import equalizer.bass.volume.R;

import java.util.Arrays;

public class BandAdapter extends RecyclerView.Adapter<BandAdapter.BandViewHolder> {

    /**
     * Band captions, one per band. Their count sets both `getItemCount` and the number of grid
     * columns.
     */
    private String[] labels;
    /**
     * Target gain in steps for each band, which `onBindViewHolder` animates the slider to. It is
     * indexed by adapter position, so it must hold at least as many entries as `labels`.
     */
    private int[] levels;
    /**
     * Last gain in steps seen for each band, written by the progress callback and used as the
     * slider's starting point on rebind.
     */
    private int[] userGains;
    private boolean enabled;
    private boolean animate = true;

    public class BandViewHolder extends RecyclerView.ViewHolder {
        private EqSeekbar seekBar;
        private TextView valueText, hzText;

        public BandViewHolder(View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.eqSeekbar);
            valueText = itemView.findViewById(R.id.tv_value);
            hzText = itemView.findViewById(R.id.tv_barHz);
        }
    }

    /**
     * Both gain arrays start at 0 steps for every band, which means every slider is centred at
     * progress 1500.
     */
    public BandAdapter(String[] labels) {
        this.labels = labels;
        this.levels = new int[labels.length];
        Arrays.fill(this.levels, 0);
        this.userGains = new int[labels.length];
        Arrays.fill(this.userGains, 0);
    }

    /**
     * The listener is recreated on every bind and captures `position`, so events always report the
     * band the holder is currently showing.
     */
    @Override
    public void onBindViewHolder(BandViewHolder holder, int position) {
        holder.hzText.setText(labels[position]);
        holder.seekBar.setEnabled(enabled);
        holder.seekBar.setOnProgressChangedListener(new EqSeekbar.OnProgressChangedListener() {
            @Override
            public void onDisabledTouch() {
                if (listener != null) {
                    listener.onSeekStart();
                }
            }

            @Override
            public void onProgressChanged(EqSeekbar eqSeekbar, int progress, boolean fromUser) {
                // 进度以1500为零点，每100为一级
                int value = (progress - 1500) / 100;
                // Java integer division truncates toward zero. For example, progress 1750 gives
                // +2, progress 1250 gives -2, and 1450 gives 0, shown as "0" without a sign.
                holder.valueText.setText(value > 0 ? "+" + value : String.valueOf(value));
                holder.seekBar.setValue(value > 0 ? "+" + value : String.valueOf(value));
                // The bounds check guards against a `userGains` array passed in through
                // `setUserGains` that is shorter than the label list.
                if (userGains != null && position < userGains.length) {
                    userGains[position] = value;
                }
                if (listener != null) {
                    listener.onSeekChanged(eqSeekbar, progress, fromUser, position);
                }
            }

            @Override
            public void onTouchReleased(EqSeekbar eqSeekbar) {
                if (listener != null) {
                    listener.onSeekStop(eqSeekbar, position);
                }
            }
        });
        // The slider is first snapped to the user's last gain and then animated to the level
        // target. The animation therefore runs from where the user left it, and both calls fire
        // the progress callback above.
        holder.seekBar.setProgress(userGains[position] * 100 + 1500);
        holder.seekBar.setProgressAnimated(levels[position] * 100 + 1500, animate);
    }

    @Override
    public BandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_eqseekbar, parent, false);
        return new BandViewHolder(v);
    }

    /**
     * Replacing the labels resets both gain arrays to zeros of the new length, so any gains set
     * earlier are lost and must be set again.
     */
    public void setLabels(String[] labels) {
        this.labels = labels;
        this.levels = new int[labels.length];
        Arrays.fill(this.levels, 0);
        this.userGains = new int[labels.length];
        Arrays.fill(this.userGains, 0);
        this.notifyDataSetChanged();
    }

    public void setBandsEnabled(boolean enabled) {
        this.enabled = enabled;
        this.notifyDataSetChanged();
    }

    /**
     * The array is stored by reference rather than copied, and every band rebinds. With `animate`
     * false, the sliders jump to the new levels.
     */
    public void setLevels(int[] levels, boolean animate) {
        this.levels = levels;
        this.animate = animate;
        this.notifyDataSetChanged();
    }

    /**
     * No redraw is triggered here. The new values take effect only on the next bind, for example
     * after `setLevels` or `setBandsEnabled`.
     */
    public void setUserGains(int[] userGains) {
        this.userGains = userGains;
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    public interface OnBandChangeListener {
        void onSeekStart();
        void onSeekChanged(EqSeekbar eqSeekbar, int progress, boolean fromUser, int position);
        void onSeekStop(EqSeekbar eqSeekbar, int position);
    }

    private OnBandChangeListener listener;

    public void setListener(OnBandChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span count equals the band count, so every band gets its own column in one row.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), labels.length));
    }
}
