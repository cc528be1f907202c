/*
 * Shows contact items in a RecyclerView, mixing header rows (item type 1) with contact rows, and
 * supplies letter sections for fast scrolling. The adapter edits its own copy of the list through
 * removeItem, insertItem and moveItem, each of which notifies the view, and updateItems chains
 * them to turn the shown list into a new one. Taps on contact rows go to the context, which must
 * implement ContactClickListener. getSections must run before getPositionForSection, because it
 * fills sectionStarts.
 */
package com.dalravik.ringtone.makertool.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalravik.ringtone.makertool.R;
import com.dalravik.ringtone.makertool.model.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    private static final String TAG = "ContactAdapter";

    private final ArrayList<ContactItem> items;
    private final Context context;
    private ContactClickListener listener;
    /**
     * Index in items where each section begins, parallel to the array getSections returns; null
     * until getSections first runs.
     */
    private ArrayList<Integer> sectionStarts;


    /**
     * Returns the adapter's own list, so direct edits to it skip the notify calls that the
     * mutation methods make.
     */
    public ArrayList<ContactItem> getItems() {
        return items;
    }

    public ContactAdapter(Context context, ArrayList<ContactItem> items) {
        super();
        this.context = context;
        // Throws ClassCastException unless the context implements ContactClickListener.
        this.listener = (ContactClickListener) context;
        this.items = new ArrayList<>(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the item's own type from getItemViewType; any value other than 1 gets a
        // contact row.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
            return new HeaderHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
        final ContactHolder holder = new ContactHolder(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position is read at click time because holders are reused and rows shift after
                // inserts or moves; NO_POSITION means the row is being removed.
                int position = holder.getAdapterPosition();

                if (position == RecyclerView.NO_POSITION) return;

                listener.onContactClick(items.get(position), position);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            ((HeaderHolder) holder).header.setText(items.get(position).getName());
            return;
        }

        ((ContactHolder) holder).textView.setText(items.get(position).getName());
        ((ContactHolder) holder).textRingtone.setText(items.get(position).getRingtone());

    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    // One section per distinct upper-cased first letter; header rows (type 1) are skipped.
    @Override
    public Object[] getSections() {
        List<String> sections = new ArrayList<>(26);
        sectionStarts = new ArrayList<>(26);

        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (items.get(i).getType() == 1)
                continue;

            // Sections keep list order, not alphabetical order: names "bob", "Bill", "anna" give
            // sections B, A starting at 0 and 2. An empty name makes charAt(0) throw.
            String section = String.valueOf(items.get(i).getName().charAt(0)).toUpperCase();
            if (!sections.contains(section)) {
                sections.add(section);
                sectionStarts.add(i);
            }
        }
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Throws NullPointerException before getSections has run, and IndexOutOfBoundsException
        // for an index past the last section.
        if (sectionStarts.isEmpty())
            return 0;
        return sectionStarts.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }


    public interface ContactClickListener {
        void onContactClick(ContactItem item, int position);
    }


    public static class ContactHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_contact)
        AppCompatImageView imageView;
        @BindView(R.id.name_contact)
        TextView textView;
        @BindView(R.id.text_rintone)
        TextView textRingtone;

        public ContactHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txt_header)
        TextView header;

        public HeaderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }




    public ContactItem removeItem(int position) {
        final ContactItem item = items.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    public void insertItem(int position, ContactItem item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        // toPosition indexes the shortened list: moving 1 to 3 in [a,b,c,d] gives [a,c,d,b].
        final ContactItem item = items.remove(fromPosition);
        items.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
    }

    // Brings the shown list in line with data: drop missing, insert new, then reorder.
    public void updateItems(ArrayList<ContactItem> data) {
        removeMissing(data);
        addMissing(data);
        reorder(data);
    }


    private void removeMissing(ArrayList<ContactItem> entries) {
        // Walks backwards so each removal does not shift indices that are still to be visited.
        for (int i = items.size() - 1; i >= 0; i--) {
            final ContactItem item = items.get(i);
            if (!entries.contains(item)) {
                removeItem(i);
            }
        }
    }

    private void addMissing(ArrayList<ContactItem> data) {
        final int size = data.size();
        for (int i = 0; i < size; i++) {
            final ContactItem item = data.get(i);
            if (!items.contains(item)) {
                // Inserts at the item's index in data, e.g. shown [a,c] with data [a,b,c] gets b
                // at 1; reorder corrects any index that is still off.
                insertItem(i, item);
            }
        }
    }

    private void reorder(ArrayList<ContactItem> data) {
        // Works from the end backwards: shown [b,a] with data [a,b] moves b from 0 to 1 at
        // toPosition 1, and then a is already at 0.
        for (int toPosition = data.size() - 1; toPosition >= 0; toPosition--) {
            final ContactItem item = data.get(toPosition);
            final int fromPosition = items.indexOf(item);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
