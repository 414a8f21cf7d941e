/*
 * Shows log lines in a RecyclerView, one TextView per row, and colours each line by a numeric tag
 * stored in front of its text. Callers fill the public logs list directly, and getItemCount reads
 * its size, so the adapter must be notified after a change for the rows to redraw.
 */
package com.solrerel.voice.network;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.wifiassistant.R;

import java.util.ArrayList;
import java.util.List;

public class LogcatAdapter extends RecyclerView.Adapter<LogcatAdapter.LogViewHolder> {
    public final Context context;
    /**
     * Each entry must look like "<int>&<text>"; an entry without '&' or with a non-numeric prefix
     * throws while binding.
     */
    public final List<String> logs = new ArrayList<>();

    public LogcatAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
        String log = logs.get(position);
        // A limit of 2 splits only at the first '&', so the text may itself contain '&'; for
        // example, "102&a&b" shows "a&b" in blue.
        String[] str = log.split("&", 2);
        holder.logText.setText(str[1]);
        int tag = Integer.parseInt(str[0]);
        switch (tag) {
            case 101:
                holder.logText.setTextColor(Color.DKGRAY); break;
            case 102:
                holder.logText.setTextColor(Color.BLUE); break;
            case 103:
                holder.logText.setTextColor(Color.parseColor("#00FF00")); break;
            case 104:
                holder.logText.setTextColor(Color.parseColor("#7bFF00")); break;
            case 105:
                holder.logText.setTextColor(Color.parseColor("#7F0000")); break;
            case 106:
                holder.logText.setTextColor(Color.parseColor("#00FFFF")); break;
            case 107:
                holder.logText.setTextColor(Color.YELLOW); break;
            case -1:
                holder.logText.setTextColor(Color.parseColor("#910A0A")); break;
            case 1:
                holder.logText.setTextColor(Color.GREEN); break;
            // Any tag not listed, such as 0 or 200, is drawn in white.
            default: holder.logText.setTextColor(Color.WHITE);
        }
    }

    @NonNull
    @Override
    public LogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.recycle_item_logcat, parent, false);
        return new LogViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    public static class LogViewHolder extends RecyclerView.ViewHolder {
        public TextView logText;

        public LogViewHolder(@NonNull View itemView) {
            super(itemView);
            logText = itemView.findViewById(R.id.tv_log);
        }
    }

}
