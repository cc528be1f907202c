// Stand-in for in.myinnos' IndexFastScrollRecyclerView (no registry here serves it): a
// RecyclerView with an index bar on its right edge. The bar shows the sections of an adapter that
// is a SectionIndexer; touching a section scrolls the list to that section's first row.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

public class IndexFastScrollRecyclerView extends RecyclerView {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int barColor = Color.BLACK;
    private float barAlpha = 0.6f;
    private boolean touchingBar;

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    /** Colour as "#AARRGGBB" or "#RRGGBB". */
    public void setIndexBarColor(String color) {
        barColor = Color.parseColor(color);
        invalidate();
    }

    /** Opacity of the bar, from 0 (clear) to 1. */
    public void setIndexBarTransparentValue(float value) {
        barAlpha = value;
        invalidate();
    }

    private Object[] sections() {
        if (getAdapter() instanceof SectionIndexer) {
            Object[] sections = ((SectionIndexer) getAdapter()).getSections();
            if (sections != null) {
                return sections;
            }
        }
        return new Object[0];
    }

    private float barLeft() {
        return getWidth() - 24 * density;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections.length == 0) {
            return;
        }
        barPaint.setColor(barColor);
        barPaint.setAlpha((int) (barAlpha * 255));
        canvas.drawRect(barLeft(), 0, getWidth(), getHeight(), barPaint);
        float sectionHeight = (float) getHeight() / sections.length;
        float x = (barLeft() + getWidth()) / 2;
        for (int i = 0; i < sections.length; i++) {
            float y = sectionHeight * i + (sectionHeight - textPaint.ascent() - textPaint.descent()) / 2;
            canvas.drawText(sections[i].toString(), x, y, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchingBar = event.getX() >= barLeft() && sections().length > 0;
        }
        if (!touchingBar) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchingBar = false;
        }
        Object[] sections = sections();
        int section = (int) (event.getY() * sections.length / getHeight());
        section = Math.max(0, Math.min(sections.length - 1, section));
        int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getX() >= barLeft() && sections().length > 0) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }
}
