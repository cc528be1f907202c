/*
 * Lists file items in a RecyclerView. Directories show a folder icon and a label, and other
 * entries show a ringtone icon with the label hidden. The adapter shows the caller's own list
 * object, so the caller's edits appear once the adapter is notified. Row taps pass the current
 * position and item to the context, which must implement FileClickListener.
 */
package com.dalravik.ringtone.makertool.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.ringtone.makertool.R;
import com.dalravik.ringtone.makertool.model.FileItem;

import java.util.ArrayList;

public class FileAdapter extends RecyclerView.Adapter {

    private final ArrayList<FileItem> items;
    private final Context context;
    private FileClickListener listener;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder always returns a FileHolder from createHolder.
        bindViewHolder((FileHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public FileAdapter(Context context, ArrayList<FileItem> items) {
        this.context = context;
        this.items = items;
        // Throws ClassCastException unless the context implements FileClickListener.
        this.listener = (FileClickListener) context;
    }


    public FileAdapter.FileHolder createHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_file, viewGroup, false);

        final FileHolder holder = new FileHolder(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time so the position reflects the row's current place; a row being
                // removed gives NO_POSITION and the click is ignored.
                int position = holder.getAdapterPosition();

                if (position == RecyclerView.NO_POSITION)
                    return;

                listener.onItemClick(position, items.get(position));
            }
        });

        return holder;
    }


    public void bindViewHolder(FileHolder viewHolder, int i) {
        viewHolder.titleText.setText(items.get(i).getName());

        if (items.get(i).isDirectory()) {
            viewHolder.iconView.setImageResource(R.drawable.ic_folder_24dp);
            // Visibility is set in both branches because holders are recycled; otherwise a file
            // row could keep a folder's visible count.
            viewHolder.countText.setVisibility(View.VISIBLE);
            viewHolder.countText.setText(items.get(i).getLabel());
        } else {
            viewHolder.iconView.setImageResource(R.drawable.ic_ringtone);
            viewHolder.countText.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    public interface FileClickListener {
        void onItemClick(int position, FileItem item);
    }


    /**
     * Fields are filled by findViewById once per holder, so binding a row does no lookups.
     */
    public class FileHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView countText;
        ImageView iconView;


        public FileHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.txt_title);
            countText = itemView.findViewById(R.id.txt_count);
            iconView = itemView.findViewById(R.id.icon_file);
        }
    }
}
