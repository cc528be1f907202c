/*
 * Lists the entries of a theme resource array in a dialog and ticks the saved choice. The
 * constructor reads the saved index once from default shared preferences under
 * "write_theme_index". A tap stores the new index under that key, passes the array and position to
 * the context, which must implement ThemeSelectListener, and then dismisses the dialog.
 */
package com.dalravik.ringtone.makertool.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalravik.ringtone.makertool.R;

public class ThemeAdapter extends RecyclerView.Adapter {

    private Context context;
    private ThemeSelectListener listener;
    /**
     * Read once in the constructor and not changed by taps, since the dialog closes right after a
     * choice.
     */
    private int selectedIndex;
    private Dialog dialog;
    /**
     * Each entry gives a row's background resource; its length is the row count.
     */
    private TypedArray themes;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public ThemeAdapter(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
        this.listener = (ThemeSelectListener) context;
        this.themes = context.getResources().obtainTypedArray(R.array.theme_array);
        this.selectedIndex = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("write_theme_index", 0);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindViewHolder((ViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }


    public ViewHolder createHolder(ViewGroup viewGroup, int i) {
        // With a null parent, the layout_ attributes on the row root are not turned into layout
        // params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.theme_row, null);
        final ViewHolder holder = new ViewHolder(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int position = holder.getAdapterPosition();

                if (position == RecyclerView.NO_POSITION) return;

                // apply() updates the in-memory preferences at once and writes to disk
                // asynchronously.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putInt("write_theme_index", position).apply();

                listener.onThemeSelected(themes, position);
                dialog.dismiss();

            }
        });

        return holder;
    }


    public void bindViewHolder(ViewHolder viewHolder, int i) {
        // An entry that is not a resource yields the default 0, which leaves the square with no
        // background.
        viewHolder.themeSquare.setBackgroundResource(themes.getResourceId(i, 0));

        // Both branches are needed because recycled holders would otherwise keep a stale tick.
        if (selectedIndex == i)
            viewHolder.tickMark.setVisibility(View.VISIBLE);
        else
            viewHolder.tickMark.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return themes.length();
    }

    public interface ThemeSelectListener {
        void onThemeSelected(TypedArray themes, int position);
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.theme_row_square)
        View themeSquare;
        @BindView(R.id.tick_image)
        AppCompatImageView tickMark;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
