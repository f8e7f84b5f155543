/*
 * Feeds the update notes to a RecyclerView, one row for each non-blank line. The text is split
 * once in the constructor. Each row is a TextView built in code, coloured by the layout flag.
 */
package com.tallara.appupdate.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The update notes in the dialog, one row a line. The default layout has dark rows, style one
 * lighter ones.
 */
public class UpdateContentAdapter extends RecyclerView.Adapter<UpdateContentAdapter.Holder> {
    /**
     * Filled once in the constructor and never changed afterwards, so getItemCount stays fixed.
     */
    private final List<String> lines = new ArrayList<>();
    private final boolean useDefaultLayout;

    /**
     * Splits on newline, trims each line and drops blank ones: "  a\r\n\n b " gives ["a", "b"],
     * since trim also removes the \r. A null text gives no rows.
     */
    public UpdateContentAdapter(String updateInfo, boolean useDefaultLayout) {
        this.useDefaultLayout = useDefaultLayout;
        if (updateInfo != null) {
            for (String line : updateInfo.split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // RecyclerView.LayoutParams, because the row is added directly to the list and has no
        // inflated parent.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The default layout gets the darker grey text; style one gets the lighter grey.
        row.setTextColor(useDefaultLayout ? Color.parseColor("#333333") : Color.parseColor("#5A5A5A"));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.text.setText(lines.get(position));
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
