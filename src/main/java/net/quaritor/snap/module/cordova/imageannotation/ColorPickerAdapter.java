/*
 * Shows each entry of a list of colour resource ids as a round swatch and marks the selected one
 * with a white ring. A tap moves the selection and rebinds the old and the new swatch, so only one
 * ring shows. It then passes the listener the resource id, not a resolved colour, together with
 * its position.
 */
package net.quaritor.snap.module.cordova.imageannotation;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.quaritor.snap.R;

import java.util.List;

/**
 * Row of colour swatches for the brush and the text tools. A tap selects the swatch and reports
 * its colour resource and its index in the list.
 */
public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ViewHolder> {

    public interface OnColorPickerClickListener {
        void onColorPickerClickListener(int colorCode, int tagIndex);
    }

    private final Context context;
    /**
     * Colour resource ids, resolved through ContextCompat each time a swatch is bound.
     */
    private final List<Integer> colorPickerColors;
    /**
     * Position of the ringed swatch. It is set by the constructor and changed only by taps.
     */
    private int selectedIndex;
    private OnColorPickerClickListener onColorPickerClickListener;

    public ColorPickerAdapter(Context context, List<Integer> colorPickerColors, int selectedIndex) {
        this.context = context;
        this.colorPickerColors = colorPickerColors;
        this.selectedIndex = selectedIndex;
    }

    public void setOnColorPickerClickListener(OnColorPickerClickListener onColorPickerClickListener) {
        this.onColorPickerClickListener = onColorPickerClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.color_picker_item_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A new drawable is made on each bind, so a recycled view never keeps the ring of the
        // position it showed before.
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(ContextCompat.getColor(context, colorPickerColors.get(position)));
        if (position == selectedIndex) {
            // A 4 px white stroke marks the selected swatch.
            swatch.setStroke(4, ContextCompat.getColor(context, android.R.color.white));
        }
        holder.colorPickerView.setBackground(swatch);
    }

    @Override
    public int getItemCount() {
        return colorPickerColors.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View colorPickerView;

        ViewHolder(View itemView) {
            super(itemView);
            colorPickerView = itemView.findViewById(R.id.color_picker_view);
            itemView.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                // A holder that is being removed or not yet laid out has no position, and the tap
                // is dropped.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                int previous = selectedIndex;
                selectedIndex = position;
                // Both positions are rebound: the old one loses its ring and the new one gains it.
                // Tapping the already selected swatch rebinds it twice and keeps the ring.
                notifyItemChanged(previous);
                notifyItemChanged(position);
                if (onColorPickerClickListener != null) {
                    onColorPickerClickListener.onColorPickerClickListener(colorPickerColors.get(position), position);
                }
            });
        }
    }
}
