/*
 * Lays children out left to right in fixed-size cells, starts a new row once a row is full, and
 * centres each child in its cell. onMeasure limits each child to the cell size, and onLayout works
 * out the column count from the real width and keeps it for getColumns. Each setter requests a new
 * layout.
 */
package com.fendarix.wyapps.agent.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CellGridLayout extends ViewGroup {

    private int cellWidth;
    private int cellHeight;
    private int columns = 1;

    public CellGridLayout(Context context) {
        super(context);
    }

    public CellGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
        requestLayout();
    }

    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
        requestLayout();
    }
    public int getColumns(){
    	return columns;
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r-l;
        // Integer division, so a width of 350 with cellWidth 100 gives 3 columns. A width narrower
        // than one cell gives 0, which makes the wrap test below true for every child, so each
        // child gets its own row.
        columns = (width/cellWidth);
        if (columns < 0){
        	columns =1;
        }
        int col = 0;
        int xpos = 0;
        int ypos = 0;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            int childw = child.getMeasuredWidth();
            int childh = child.getMeasuredHeight();
            // Centring offset: in a 100-wide cell a child measured 60 wide starts 20 px in. A
            // child wider than its cell gets a negative offset.
            int childleft = xpos + (cellWidth-childw)/2;
            int childtop = ypos +  (cellHeight-childh)/2;
            child.layout(childleft, childtop, childleft + childw, childtop+childh);
            if (col >= (columns-1)) {
            	col = 0;
                xpos = 0;
                ypos += cellHeight;
            } else {
            	col++;
                xpos += cellWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int act_cell_w = MeasureSpec.makeMeasureSpec(cellWidth,
                MeasureSpec.AT_MOST);
        int act_cell_h = MeasureSpec.makeMeasureSpec(cellHeight,
                MeasureSpec.AT_MOST);
        int count = getChildCount();
        for (int i=0; i< count; i++){
        	getChildAt(i).measure(act_cell_w,act_cell_h);
        }
        // Asks for room for all children in one row and in one column at once, so 3 children with
        // 100×80 cells request 300×240 before resolveSize applies the parent's limit.
        int dis_wid = count*cellWidth;
        int dis_hig = count*cellHeight;
        setMeasuredDimension(resolveSize(dis_wid, widthMeasureSpec),
                resolveSize(dis_hig , heightMeasureSpec));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
