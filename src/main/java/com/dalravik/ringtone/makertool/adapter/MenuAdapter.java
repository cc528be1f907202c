/*
 * Shows a grid of menu cells, pairing titles[i] with iconResIds[i], and starts an activity from
 * the stored context when a cell is tapped. The row count comes only from titles, so iconResIds
 * needs at least that many entries or binding throws ArrayIndexOutOfBoundsException.
 */
package com.dalravik.ringtone.makertool.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalravik.ringtone.makertool.MainActivity;
import com.dalravik.ringtone.makertool.R;
import com.dalravik.ringtone.makertool.activities.RecordActivity;

public class MenuAdapter extends RecyclerView.Adapter {
    private Context context;
    private String[] titles;
    private int[] iconResIds;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindViewHolder((ViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Both arrays are kept as given, and their order decides which position each entry gets.
     */
    public MenuAdapter(Context context, int[] iconResIds, String[] titles) {
        this.context = context;
        this.iconResIds = iconResIds;
        this.titles = titles;
    }


    public ViewHolder createHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_grid, viewGroup, false);


        final ViewHolder holder = new ViewHolder(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();

                // Position is read at click time; a row being removed reports NO_POSITION and the
                // tap is dropped.
                if (position == RecyclerView.NO_POSITION)
                    return;


                // The fourth menu entry opens the recorder; the others open the main screen at that index.
                if (position == 3) {
                    Intent recordIntent = new Intent(context, RecordActivity
                            .class);
                    context.startActivity(recordIntent);
                } else {
                    // Only position 3 goes elsewhere, so tapping the fifth cell sends index 4 and
                    // the third sends 2.
                    Intent i = new Intent(context, MainActivity.class);
                    i.putExtra("index", position);
                    context.startActivity(i);
                }
            }
        });

        return holder;

    }


    public void bindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.title.setText(titles[i]);
        // The icon is set as the view's background, not its image source.
        viewHolder.icon.setBackgroundResource(iconResIds[i]);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.textView2)
        TextView title;
        @BindView(R.id.imageView)
        ImageView icon;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
