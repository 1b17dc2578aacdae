/*
 * Draws a four-step progress header whose current step is read from the view's tag. It paints a
 * dark 40dp band, places the four labels across it with arrow bitmaps between them, and colors
 * each label white up to the current step and gray after it. A small downward triangle below the
 * band points at the current step. All sizes and positions are recomputed from the view width on
 * every draw, so nothing carries over between draws except the shared Paint.
 */
package com.weltemex.tripawaySp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.utils.DensityUtil;

public class TopBar extends View {
    private Paint paint = new Paint();
    private Context context;
    private static String[] labels = {
    	"车辆资料","身份信息","挂靠组织","成功"
    };
    private int triangleWidth;
    public TopBar(Context context) {
        super(context);
        this.context = context;
    }
    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    public TopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
       
    	triangleWidth = DensityUtil.dip2px(context, 10);
        //获取控件宽高
        int width = getWidth();
        //绘制背景
        Rect rect=new Rect();
        rect.left=0;
        rect.top=0;
        rect.bottom=DensityUtil.dip2px(context, 40) ;
        rect.right=width;
        paint.setColor(Color.parseColor("#454c57"));
        canvas.drawRect(rect, paint);
        //重置画笔
        paint.reset();
        //定义字体颜色、大小并设置抗锯齿
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        paint.setTextSize(DensityUtil.dip2px(context, 14));
        //设置起始位置
        int picWidth = DensityUtil.dip2px(context, 14);
        // Splits the width left after seven label-widths and three arrow widths into eight equal
        // gaps. For example, width 1000, label 50 and arrow 42 give (1000-350-126)/8 = 65.5.
        float everyWidth=(width-paint.measureText(labels[3])*7-picWidth*3)/8;
        // The tag must be set and parse as an integer, or this throws NullPointerException or
        // NumberFormatException; values 0 to 3 select a step.
        int tag = Integer.parseInt(getTag().toString());
        // 文字居中
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centres the text vertically in the band; ascent is negative. For example, a 120px band
        // with ascent -40 and descent 10 gives (120-10-40)/2+40 = 75.
        int baseline = (DensityUtil.dip2px(context, 40)- fontMetrics.descent
                + fontMetrics.ascent) / 2 - fontMetrics.ascent;
        paint.setColor(Color.WHITE);
        canvas.drawText(labels[0], everyWidth, baseline, paint);
        // Label i turns white once tag >= i; labels[0] is always white.
        if(tag==0){
        	paint.setColor(Color.GRAY);
        	// Label i starts at everyWidth*(2i+1) + picWidth*i + i label widths, leaving room for
        	// the earlier labels and arrows.
        	canvas.drawText(labels[1],everyWidth*3+picWidth+paint.measureText(labels[1]), baseline, paint);
        }else{
        	paint.setColor(Color.WHITE);
        	canvas.drawText(labels[1],everyWidth*3+picWidth+paint.measureText(labels[1]), baseline, paint);
        }
        if(tag==0||tag==1){
        	paint.setColor(Color.GRAY);
        	canvas.drawText(labels[2],picWidth*2+everyWidth*5+paint.measureText(labels[2])*2, baseline, paint);
        }else{
        	paint.setColor(Color.WHITE);
        	canvas.drawText(labels[2],picWidth*2+everyWidth*5+paint.measureText(labels[2])*2, baseline, paint);
        }
        if(tag==0||tag==1||tag==2){
        	paint.setColor(Color.GRAY);
        	canvas.drawText(labels[3],picWidth*3+everyWidth*7+paint.measureText(labels[2])*3, baseline, paint);
        }else{
        	paint.setColor(Color.WHITE);
        	canvas.drawText(labels[3],picWidth*3+everyWidth*7+paint.measureText(labels[2])*3, baseline, paint);
        }
        // 获取箭头图片
        BitmapDrawable bmpDraw = (BitmapDrawable) getResources().getDrawable(R.drawable.arrow);
        Bitmap bmp = bmpDraw.getBitmap();
        // Each arrow starts two gaps after the end of the label before it, which puts it midway
        // between two labels.
        int left1 = (int) (everyWidth*2+paint.measureText(labels[2]));
        int left2 = (int) (picWidth+everyWidth*4+paint.measureText(labels[2])*2);
        int left3 = (int) (picWidth*2+everyWidth*6+paint.measureText(labels[2])*3);
        // Keeps the arrow at a 23:22 width-to-height ratio, centred vertically in the band.
        int picHeight =Math.round(picWidth*22.0f/23.0f);
        int top = (DensityUtil.dip2px(context, 40)-picHeight)/2;
        // A null source rect draws the whole bitmap, scaled into the destination rect.
        canvas.drawBitmap(bmp, null, new Rect(left1, top, left1+picWidth, top+picHeight), paint);
        canvas.drawBitmap(bmp, null, new Rect(left2, top, left2+picWidth, top+picHeight), paint);
        canvas.drawBitmap(bmp, null, new Rect(left3, top, left3+picWidth, top+picHeight), paint);
        //绘制三角形
        float  startTriangleX=everyWidth+paint.measureText(labels[2])/2-triangleWidth/2;
        int startTriangleY=DensityUtil.dip2px(context, 40);
        Path trianglePath = new Path();
        if(tag==0){
        	trianglePath.moveTo(startTriangleX, startTriangleY); //此点为多边形的起点
	        trianglePath.lineTo(startTriangleX+triangleWidth, startTriangleY);
	        // The apex height (w/2)*1.732 approximates an equilateral triangle, where the height
	        // is √3·w/2. triangleWidth/2 is integer division.
	        trianglePath.lineTo(startTriangleX+triangleWidth/2, startTriangleY+(triangleWidth/2)*1.732f);
        }else if(tag==3){
        	// Shifts the triangle by three steps and then back by half of labels[3]'s width.
        	startTriangleX=startTriangleX+everyWidth*2*tag+paint.measureText(labels[2])*tag+picWidth*tag-paint.measureText(labels[3])/2;
        	trianglePath.moveTo(startTriangleX, startTriangleY); //此点为多边形的起点
	        trianglePath.lineTo(startTriangleX+triangleWidth, startTriangleY);
	        trianglePath.lineTo(startTriangleX+triangleWidth/2, startTriangleY+(triangleWidth/2)*1.732f);
        }else{
        	// Each step shifts the triangle by two gaps, one label width and one arrow width. Tags
        	// above 3 land here too, pushing it further right.
        	startTriangleX=startTriangleX+everyWidth*2*tag+paint.measureText(labels[2])*tag+picWidth*tag;
        	trianglePath.moveTo(startTriangleX, startTriangleY); //此点为多边形的起点
	        trianglePath.lineTo(startTriangleX+triangleWidth, startTriangleY);
	        trianglePath.lineTo(startTriangleX+triangleWidth/2, startTriangleY+(triangleWidth/2)*1.732f);
        }
        trianglePath.close(); // 使这些点构成封闭的多边形
        paint.setStyle(Paint.Style.FILL);
        // The triangle lies just below the 40dp band and uses the band's color. It is visible only
        // if the view is taller than 40dp.
        paint.setColor(Color.parseColor("#454c57"));
        canvas.drawPath(trianglePath, paint);
    }
}
