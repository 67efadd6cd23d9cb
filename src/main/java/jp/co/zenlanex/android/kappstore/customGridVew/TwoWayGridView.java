package jp.co.zenlanex.android.kappstore.customGridVew;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of application rows. Inside a ScrollView it takes the height of all its rows, so the
 * installed and the available grids scroll together.
 */
public class TwoWayGridView extends GridView {

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold the mode, so MAX_VALUE >> 2 is the largest size
        // it carries. AT_MOST with it lets the grid measure every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
