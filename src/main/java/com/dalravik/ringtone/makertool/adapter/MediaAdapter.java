/*
 * Shows media items in a RecyclerView, marks one selected row with a play icon and forwards row
 * and overflow taps to the context, which must implement MediaActionListener. selectedPosition is
 * the shared state: a row tap sets it, bindViewHolder reads it, and deselectPosition resets it.
 * The adapter edits its own copy of the list, and updateItems changes that copy step by step
 * through takeItem, insertItem and moveItem so that each change is notified. ringtoneMode only
 * chooses which icon every row shows.
 */
package com.dalravik.ringtone.makertool.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalravik.ringtone.makertool.R;
import com.dalravik.ringtone.makertool.model.MediaItem;

import java.util.ArrayList;

public class MediaAdapter extends RecyclerView.Adapter {

    private static final String TAG = "MediaAdapter";
    private Context context;
    private ArrayList<MediaItem> items;
    private MediaActionListener listener;
    private boolean ringtoneMode;
    /**
     * -1 means no row is selected; insertItem, takeItem and moveItem do not shift this index.
     */
    private int selectedPosition = -1;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindViewHolder((ViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns this for chaining; it does not notify, so the caller must refresh the affected rows.
     */
    public MediaAdapter setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        return this;
    }

    public MediaAdapter(Context context, ArrayList<MediaItem> items, boolean ringtoneMode) {
        this.context = context;
        this.items = new ArrayList<>(items);
        this.listener = (MediaActionListener) context;
        this.ringtoneMode = ringtoneMode;
    }


    /**
     * Does nothing when given -1; otherwise it clears the selection and rebinds that row so its
     * play icon hides.
     */
    public void deselectPosition(int previousSelectedPosition) {
        if (previousSelectedPosition != -1) {
            selectedPosition = -1;
            notifyItemChanged(previousSelectedPosition);
        }
    }


    public ViewHolder createHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_media, viewGroup, false);

        final ViewHolder holder = new ViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();

                if (position == RecyclerView.NO_POSITION)
                    return;

                // Computed before selectedPosition changes, so a second tap on the same row
                // reports true.
                boolean alreadySelected = false;
                if (selectedPosition == position)
                    alreadySelected = true;

                // With row 2 selected, a tap on row 5 rebinds rows 2 and 5: 2 hides its icon, 5
                // shows it, and the listener gets false. The direct setVisibility acts on the
                // tapped holder, which the notify below shows again.
                if (selectedPosition != -1) {
                    holder.playIcon.setVisibility(View.GONE);
                    notifyItemChanged(selectedPosition);
                }
                selectedPosition = position;

                notifyItemChanged(selectedPosition);

                listener.onItemClick(items.get(position), position, alreadySelected);
            }
        });

        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();

                if (position == RecyclerView.NO_POSITION)
                    return;

                // The overflow button itself is passed as the anchor view.
                listener.onOverflowClick(items.get(position), view, position);
            }
        });
        return holder;
    }


    public void bindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.name.setText(items.get(i).getTitle());
        viewHolder.artist.setText(items.get(i).getArtist());
        viewHolder.icon.setImageResource(ringtoneMode
                ? R.drawable.ic_ringtone : R.drawable.ic_cropped);

        // Both branches are needed because a holder recycled from the selected row would otherwise
        // keep its icon.
        if (selectedPosition == i)
            viewHolder.playIcon.setVisibility(View.VISIBLE);
        else
            viewHolder.playIcon.setVisibility(View.GONE);

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Every existing row shifts down by one position.
     */
    public void prependItem(MediaItem item) {
        items.add(0, item);
        notifyItemInserted(0);
    }

    public MediaItem takeItem(int position) {
        MediaItem item = items.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    public void insertItem(int position, MediaItem item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // toPosition indexes the list after removal: moving 3 to 0 in [a,b,c,d] gives [d,a,b,c].
        final MediaItem item = items.remove(fromPosition);
        items.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
    }

    // Brings the shown list in line with the given one: drop missing, insert new, then reorder.
    public void updateItems(ArrayList<MediaItem> items) {
        removeMissing(items);
        addMissing(items);
        reorder(items);
    }

    private void removeMissing(ArrayList<MediaItem> newItems) {
        // Walks backwards so each removal does not shift the indices that are still to be visited.
        for (int i = this.items.size() - 1; i >= 0; i--) {
            final MediaItem nModel = this.items.get(i);
            if (!newItems.contains(nModel)) {
                takeItem(i);
            }
        }
    }

    private void addMissing(ArrayList<MediaItem> newItems) {
        final int size = newItems.size();
        for (int i = 0; i < size; i++) {
            final MediaItem nModel = newItems.get(i);
            if (!items.contains(nModel)) {
                // Uses the item's index in the new list; reorder fixes any index that is still
                // off.
                insertItem(i, nModel);
            }
        }
    }

    private void reorder(ArrayList<MediaItem> newItems) {
        // Shown [b,a] with new [a,b]: at 1, b moves from 0 to 1; at 0, a is already in place.
        for (int toPosition = newItems.size() - 1; toPosition >= 0; toPosition--) {
            final MediaItem nModel = newItems.get(toPosition);
            final int fromPosition = this.items.indexOf(nModel);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image)
        AppCompatImageView icon;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.artist)
        TextView artist;
        @BindView(R.id.duration)
        TextView duration;
        @BindView(R.id.imOverflow)
        AppCompatImageButton overflow;
        @BindView(R.id.playIcon)
        AppCompatImageView playIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    /**
     * Implemented by the context given to the constructor; each callback gets the current adapter
     * position.
     */
    public interface MediaActionListener {
        /**
         * alreadySelected is true when the tapped row was selected before the tap.
         */
        void onItemClick(MediaItem item, int position, boolean alreadySelected);

        void onOverflowClick(MediaItem item, View anchor, int position);
    }


}
