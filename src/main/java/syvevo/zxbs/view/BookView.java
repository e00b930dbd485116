/*
 * Draws a ticket-booking grid on a canvas and lets the user toggle cells by tapping. The grid has
 * a header row of day labels, a left column of times, and five ticket cells per time row. Tickets
 * live in a flat list read five per row, while taps and selections use a six-column index that
 * counts the time column, so the code converts between the two. An accepted tap on ACTION_UP
 * records the cell in downIndex and calls invalidate, and the next onDraw toggles it in values,
 * notifies the listener and marks ticketCheck. setTickes must run before the first draw, and sizes
 * come from onMeasure, then Surface.init in onLayout.
 */
package syvevo.zxbs.view;

import syvevo.lib.util.DensityUtils;
import syvevo.zxbs.R;
import syvevo.zxbs.beans.TicketModel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 购票的组件类
 */
public class BookView extends View implements View.OnTouchListener {

	/**
	 * Used by openSetDialog to inflate the count-entry dialog layout.
	 */
	private LayoutInflater factory;
	/**
	 * Holds the paints, grid path and cell geometry; its sizes are rebuilt in onLayout.
	 */
	private Surface surface = null;
	/**
	 * Six-column grid index of the last accepted tap, with the time column as column 0; 0 means
	 * nothing is pending, and drawDownOrSelectedBg ignores any multiple of 6.
	 */
	private int downIndex = 0;
	private OnItemsClickListener onItemClickListener;
	/**
	 * Selected cells as decimal strings of six-column indices; because they are strings,
	 * remove(downIndex + "") removes by value and not by list position.
	 */
	private List<String> values = new ArrayList<String>();
	/**
	 * Exact height used by onMeasure; it stays 0 unless the two-argument constructor or
	 * setViewHeight sets it.
	 */
	private int viewHeight = 0 ;
	/**
	 * One-based index into tickes of the last tapped cell.
	 */
	private int downValue= 0;
	/**
	 * 10dp in pixels, set in onMeasure; it shifts the left border and horizontal lines right and
	 * shrinks the measured width.
	 */
	private int margin = 0;
	/**
	 * Set to 1 by ACTION_DOWN; ACTION_UP acts only once it is 1.
	 */
	private int comeFlag= -1;
	/**
	 * Header labels, one per cellWidth column; the first sits over the time column.
	 */
	private String[] weekText = {"时间","8.11(一)","8.12(二)","8.13(三)","8.14(四)","8.15(五)"};
	/**
	 * One grid row per entry; Surface.init divides the height by this length.
	 */
	private String[] times = {"08:00","08:30","9:00","10:00","11:00","12:00"};
	private List<TicketModel> tickes = null;
	/**
	 * Parallel to tickes: 1 marks a selected cell, and onDraw skips its remaining-count text so
	 * only the check bitmap shows.
	 */
	private List<Integer> ticketCheck = null;
	/**
	 * 选中日期点击事件接口
	 */
	public interface OnItemsClickListener {
		/**
		 * Called from onDraw right after a tap toggles a cell in values.
		 */
		public void OnItemClick(BookView v);
	}
	public final String[] getTimes() {
		return times;
	}
	public final void setTimes(String[] times) {
		this.times = times;
	}
	public String[] getWeekText() {
		return weekText;
	}
	public int getViewHeight() {
		return viewHeight;
	}
	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
	}
	public void setWeekText(String[] weekText) {
		this.weekText = weekText;
	}
	public List<String> getValues() {
		return values;
	}
	public List<TicketModel> getTickes() {
		return tickes;
	}
	/**
	 * Replaces the list and resets ticketCheck to one 0 per ticket; tickes must be non-null, and
	 * onDraw reads tickes without a null check, so this must run before the view first draws.
	 */
	public void setTickes(List<TicketModel> tickes) {
		this.tickes = tickes;
		//初始化已选中的票为0
		this.ticketCheck = new ArrayList<Integer>();
		for(int i = 0; i < tickes.size(); i++){
			this.ticketCheck.add(0);
		}
	}
	public void setValues(List<String> values) {
		this.values = values;
	}
	private Context context;

	public BookView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public BookView(Context context,int viewHeight) {
		super(context);
		this.context = context;
		this.viewHeight=viewHeight;
		init();
	}
	public BookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BookView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Only density is set here; Surface paints and geometry wait for onLayout, when width and
	 * height are known.
	 */
	private void init() {
		factory = LayoutInflater.from(this.context);
		surface = new Surface();
		surface.density = getResources().getDisplayMetrics().density;
		setOnTouchListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's spec is ignored: width is the screen width minus margin and height is
		// exactly viewHeight. Example: a 1080px screen at density 3 gives margin 30 and width
		// 1050.
		margin = DensityUtils.dip2px(context, 10);
		surface.width = getResources().getDisplayMetrics().widthPixels - margin*1;
		surface.height = viewHeight;
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(surface.width,MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight,MeasureSpec.EXACTLY);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Surface.init runs only when bounds change, so the grid path reflects times as it was at
		// that layout.
		if(changed) {
			surface.init();
		}
		super.onLayout(changed, left, top, right, bottom);
	}
	
	public void setMegin(){

	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//日历表格
		canvas.drawRect(margin,0,surface.width,surface.height,surface.bgPaint);
		canvas.drawPath(surface.boxPath, surface.borderPaint);
		//日期
		float baseline = surface.monthHeight + surface.weekHeight * 3 / 4 ;
		for (int i = 0;i < weekText.length;i++) {
			float deltaX = i * surface.cellWidth + (surface.cellWidth - surface.weekPaint.measureText(weekText[i])) / 2;
			canvas.drawText(weekText[i], deltaX, baseline, surface.weekPaint);
		}

		// Decoded and scaled on every frame, then drawn over the top-left header cell.
		Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.order_piece_date);
		Bitmap smallbg = Bitmap.createScaledBitmap(bg, (int) surface.cellWidth - margin, (int) (surface.monthHeight + surface.weekHeight ), true);
		float orderx = margin*1;
		float ordery = surface.monthHeight ;
		canvas.drawBitmap(smallbg, orderx, ordery, surface.cellBgPaint);
		// Must run before the ticket text loop because it sets the ticketCheck flags that loop
		// reads; an exception inside is printed and the rest of the frame still draws.
		try {
			drawDownOrSelectedBg(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//余票
		int color;
		// Text precedence: a positive current count shows "N位"; otherwise "0" shows "满" in
		// bgColor, "-1" shows a dash in gray, and any other number shows "余" plus the number
		// unless the cell is selected.
		for (int i = 0; i < tickes.size(); i++) {
			color = surface.textColor;
			TicketModel day = tickes.get(i);
			if(day.getCurentTicketCount() > 0){
				this.drawCellText(canvas, i, day.getCurentTicketCount()+"位", color);
			}else if(day.getTicketNumber().equals("0")){
				this.drawCellText(canvas, i, "满", surface.bgColor);
			}else if (day.getTicketNumber().equals("-1")){
				this.drawCellText(canvas, i, "——", surface.grayColor);
			}else{
				if(this.ticketCheck.get(i) == 1){
					continue;
				}else{
					this.drawCellText(canvas, i, "余"+day.getTicketNumber(), color);
				}
			}
		}
		//时间
		for (int i = 0; i < times.length; i++) {
			color = surface.textColor;
			String day = times[i];
			this.drawTimeText(canvas, i, day, color);
		}
	}

	/**
	 * 根据位置设置被选中的日期
	 * @param x
	 * @param y
	 */
	private void setSelectedDateByCoor(float x,float y) {
		// Points in the header or time column are ignored. m is the one-based column and n the
		// one-based row; downIndex counts six cells per row and downValue five, dropping the time
		// column. Example: m=4, n=2 gives downIndex 9 and downValue 9%6 + (9/6)*5 = 8, the eighth
		// ticket.
		if(y > surface.monthHeight + surface.weekHeight && x > surface.cellWidth){
			int m = (int) (Math.floor(x / surface.cellWidth) + 1 );
			int n = (int) (Math.floor( (y - (surface.monthHeight + surface.weekHeight)) / Float.valueOf(surface.cellHeight) ) + 1);
			downIndex = (n - 1) * 6 + m - 1;
			downValue = (downIndex%6)+(downIndex/6)*5;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			comeFlag=1;
			break;
		// Nothing happens on touch down; the selection is made only on release.
		case MotionEvent.ACTION_UP:
			if(comeFlag==1){
				try
				{
					//日期选择
					if(event.getY() > (surface.monthHeight + surface.weekHeight) && event.getX() > surface.cellWidth + margin && event.getX() <= surface.width){
						this.setSelectedDateByCoor(event.getX(), event.getY());
						//售罄或不可选的票不处理
						if(tickes.get(downValue-1).getTicketNumber().equals("0") || tickes.get(downValue-1).getTicketNumber().equals("-1")){
							downIndex = 0;
						}
						else{
							this.refreshTicket();
						}
					}
				}
				catch (Exception e){
					downIndex = 0;
				}
			}
			break;
		default:
			break;
		}
		// Returning true keeps the view receiving the gesture through ACTION_UP.
		return true;
	}
	
	/**
	 * 绘制余票
	 * @param canvas
	 */
	private void drawCellText(Canvas canvas,int index,String text,int color){
		// x and y come from the five-column ticket layout; since column 0 holds times, x is also
		// the grid column. Example: index 7 gives x=3, y=2.
		int x = getXByIndex(index);
		int y = getYByIndex(index);
		surface.datePaint.setColor(color);
		float baseline = surface.monthHeight + surface.weekHeight + (y-1) * surface.cellHeight + surface.cellHeight*3/4;
		float deltaX = x * surface.cellWidth +(surface.cellWidth - surface.datePaint.measureText(text)) / 2;
		canvas.drawText(text, deltaX, baseline, surface.datePaint);
	}
	
	/**
	 * Takes a six-column index; the left edge is inset by borderWidth so the bitmap does not cover
	 * the grid line.
	 */
	private void drawCellBitmap(Canvas canvas,int index,Bitmap bp){
		int x = getBgXByIndex(index);
		int y = getBgYByIndex(index);
		float left = surface.cellWidth * (x-1) + surface.borderWidth;
		float top = surface.monthHeight + surface.weekHeight + (y-1)*surface.cellHeight;
		canvas.drawBitmap(bp, left, top, surface.cellBgPaint);
	}

	//绘制时间文本
	private void drawTimeText(Canvas canvas,int index,String text,int color){
		surface.datePaint.setColor(color);
		float baseline = surface.monthHeight + surface.weekHeight + index * surface.cellHeight + surface.cellHeight*3/4;
		// Centers the time in the first column, nudged 2px right.
		float deltaX = (surface.cellWidth - surface.datePaint.measureText(text)) / 2 + 2;
		canvas.drawText(text, deltaX, baseline, surface.datePaint);
	}
	
	/**
	 * Draws a one-cell rectangle at column 1, 20px above the bottom, and text at a fixed x of 80.
	 */
	private void drawRect(Canvas canvas,int index,String text,int color){
		float left = surface.cellWidth * 1 + surface.borderWidth;
		float top = viewHeight - 20;
		float right = surface.cellWidth + left - surface.borderWidth;
		float botton = surface.cellHeight + top - surface.borderWidth;
		canvas.drawRect(left, top, right, botton,surface.cellBgPaint);
		float baseline = viewHeight - 10;
		float deltaX = 80;
		canvas.drawText(text, deltaX, baseline, surface.weekPaint);
	}

	/**
	 * Fills a six-column-indexed cell, inset by borderWidth on the left, right and bottom;
	 * cellBgPaint keeps the new color afterwards.
	 */
	private void drawCellBg(Canvas canvas,int index,int color) {
		int x = getBgXByIndex(index);
		int y = getBgYByIndex(index);
		surface.cellBgPaint.setColor(color);
		float left = surface.cellWidth * (x-1) + surface.borderWidth;
		float top = surface.monthHeight + surface.weekHeight + (y-1)*surface.cellHeight;
		float rigth = surface.cellWidth + left - surface.borderWidth;
		float botton = surface.cellHeight + top - surface.borderWidth;
		canvas.drawRect(left, top, rigth, botton, surface.cellBgPaint);
	}

	/**
	 * One-based column and row in the six-column grid that includes the time column.
	 */
	private int getBgXByIndex(int i){
		return i % 6 + 1;
	}

	private int getBgYByIndex(int i){
		return i / 6 + 1;
	}

	/**
	 * One-based column and row in the five-column ticket layout.
	 */
	private int getXByIndex(int i){
		return i % 5 + 1;
	}

	private int getYByIndex(int i){
		return i / 5 + 1;
	}

	//绘制日期选中项
	private void drawDownOrSelectedBg(Canvas canvas) {
		// Index 0 and other time-column indices are skipped. The listener is called with no null
		// check, so setOnItemClickListener must run before a tap is accepted.
		if (downIndex % 6 != 0) {
			if (values.contains(downIndex + "")) {
				values.remove(downIndex + "");
			} else {
				values.add(downIndex + "");
			}
			downIndex = 0;
			// 添加后回调函数
			onItemClickListener.OnItemClick(this);
		}
		for (int i = 0; i < values.size(); i++) {
			// Converts a six-column index back to a ticket index. Example: "9" gives col 3 and
			// index 5+3-1=7, and that ticket is flagged before the text loop runs.
			int col = Integer.parseInt(values.get(i))%6;
			int index = (Integer.parseInt(values.get(i))/6)*5+col-1;
			this.ticketCheck.set(index, 1);
			Bitmap bg = BitmapFactory.decodeResource(getResources(),R.drawable.order_piece_check);
			Bitmap smallbg = Bitmap.createScaledBitmap(bg,
					(int) (surface.cellWidth - surface.borderWidth), (int) (surface.cellHeight - surface.borderWidth), false);
			drawCellBitmap(canvas, Integer.parseInt(values.get(i)), smallbg);
		}
		for(int i = 0; i < tickes.size(); i++){
			int index ;
			if(i < 5){
				index = i+1;
			}
			else{
				// Converts a ticket index to a six-column index by adding one cell per completed
				// row of five, plus 1. Example: i=7 gives 7/5+1+7=9; for i<5 this equals i+1.
				index = (i/5)*1+1+i;
			}
			if (tickes.get(i).getTicketNumber().equals("0")) {//售票完毕
				drawCellBg(canvas, index, surface.tickOutofColor);
			}
			String s = tickes.get(i).getTicketNumber();
			// Numbers of -1 or less get the unavailable color; a string other than "check" that is
			// not an integer throws NumberFormatException, which onDraw catches.
			if(s != null && s.length() > 0 && !"check".equals(s) && Integer.parseInt(s) <= -1){
				drawCellBg(canvas, index, surface.tickNoSelectColor);
			}
		}
	}
	
	/**
	 * 清除选中的日期
	 */
	public void refresh(){
		// Clears the pending tap, all selections and all flags, then redraws.
		downIndex = 0;
		values.clear();
		if (ticketCheck != null) {
			for (int i = 0; i < ticketCheck.size(); i++) {
				ticketCheck.set(i, 0);
			}
		}
		invalidate();
	}

	/**
	 * 添加日期点击事件监听器
	 * @param onItemClickListener
	 */
	public void setOnItemClickListener(OnItemsClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Layout and paint state shared by every draw helper; init must run with width and height set
	 * before onDraw uses it.
	 */
	private class Surface {

		public float density;
		public Paint bgPaint;
		public Paint cellBgPaint;
		public Paint borderPaint;
		public Paint monthPaint;
		public Paint datePaint;
		public Paint weekPaint;
		public Paint monthChangeBtnPaint;
		public Path boxPath;
		public float monthHeight;
		public float cellHeight;
		public float cellWidth;
		public float weekHeight;
		public float borderWidth;
		public int width,height;
		public int bgColor = Color.parseColor("#f5f5f5");
		public int grayColor = Color.GRAY;
		private int textColor = Color.BLACK;
		private int btnColor = Color.parseColor("#666666");
		private int borderColor = Color.parseColor("#CCCCCC");
		public int todayNumberColor = Color.RED;
		public int cellDownColor = Color.parseColor("#CCFFFF");
		public int cellSelectedColor = Color.parseColor("#42C568");
		public int tickOutofColor = Color.parseColor("#ff6100");
		public int tickNoSelectColor = Color.parseColor("#ddd1c1");

		public void init() {
			// Example: height 700 with 6 times gives a provisional cellHeight of 100, a weekHeight
			// of 1.3*100*0.7 = 91, and a real cellHeight of (700-91)/6 = 101.5.
			float count = 1 + times.length;
			float cellHeight = (height / count);
			monthHeight = 0;
			weekHeight = (float) ((0.3f * cellHeight + cellHeight) * 0.7);
			this.cellHeight = (height - monthHeight - weekHeight) / (count - 1);
			cellWidth = width / 6.0f;
			borderPaint = new Paint();
			borderPaint.setColor(borderColor);
			borderPaint.setStyle(Paint.Style.STROKE);
			// Half a density-independent pixel, but never under 1px.
			this.borderWidth = (float) (0.5*density);
			this.borderWidth = borderWidth < 1 ? 1 : borderWidth;
			borderPaint.setStrokeWidth(borderWidth);
			monthPaint = new Paint();
			monthPaint.setColor(textColor);
			monthPaint.setAntiAlias(true);
			float msize = this.cellHeight * 0.4f;
			monthPaint.setTextSize(msize);
			monthPaint.setTypeface(Typeface.DEFAULT_BOLD);
			weekPaint = new Paint();
			weekPaint.setColor(textColor);
			weekPaint.setAntiAlias(true);
			bgPaint = new Paint();
			bgPaint.setColor(bgColor);
			float wsize = this.weekHeight * 0.4f;
			weekPaint.setTextSize(wsize);
			weekPaint.setTypeface(Typeface.DEFAULT_BOLD);
			datePaint = new Paint();
			datePaint.setColor(textColor);
			datePaint.setAntiAlias(true);
			float dsize = this.cellHeight * 0.4f;
			datePaint.setTextSize(dsize);
			datePaint.setTypeface(Typeface.DEFAULT_BOLD);
			boxPath = new Path();

			// Draws the top edge and the line under the header, offset by margin.
			boxPath.moveTo(margin, 0);
			boxPath.rLineTo(width, 0);
			boxPath.moveTo(margin + 0, monthHeight + weekHeight);
			boxPath.rLineTo(width, 0);


			boxPath.moveTo(margin, monthHeight);
			boxPath.rLineTo(0, height - monthHeight);
			for (int i = 1; i < 6; i++) {
				boxPath.moveTo(i * cellWidth, monthHeight);
				boxPath.rLineTo(0, height - monthHeight);
			}
			// The right border sits 1px inside the width so the stroke is not clipped.
			boxPath.moveTo(6 * cellWidth -1, monthHeight);
			boxPath.rLineTo(0, height - monthHeight);

			for (int i = 1; i < times.length; i++) {
				boxPath.moveTo(margin + 0, monthHeight + weekHeight + i * this.cellHeight);
				boxPath.rLineTo(width, 0);
			}

			// The bottom edge sits 2px above the grid's end so it stays visible.
			boxPath.moveTo(margin + 0, monthHeight + weekHeight + times.length * this.cellHeight - 2);
			boxPath.rLineTo(width, 0);

			monthChangeBtnPaint = new Paint();
			monthChangeBtnPaint.setAntiAlias(true);
			monthChangeBtnPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			monthChangeBtnPaint.setColor(btnColor);
			cellBgPaint = new Paint();
			cellBgPaint.setAntiAlias(true);
			cellBgPaint.setStyle(Paint.Style.FILL);
			cellBgPaint.setColor(cellSelectedColor);
		}
	}

	
	//刷新当前
	private void refreshTicket(){
		// Clears the tapped ticket's flag so the next onDraw sets it again only if the cell is
		// still in values.
		ticketCheck.set(downValue-1, 0);
		TicketModel day = tickes.get(downValue-1);
		tickes.set(downValue-1, day);
		this.invalidate();
	}
	
	/**
	 * Shows a dialog whose confirm button parses the entered text as an integer and stores it as
	 * the current count of the ticket at downValue-1; the window is moved and sized in pixels
	 * after show.
	 */
	private void openSetDialog(){
		final View view  = factory.inflate(R.layout.edit_ticket_count, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
		dialog.setView(view);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface d, int w) {
				d.dismiss();
				EditText count = (EditText)view.findViewById(R.id.ticket_count);
				Toast.makeText(context, downIndex + "", 500).show();
				TicketModel day = tickes.get(downValue-1);
				if(count.getText().length() > 0){
					day.setCurentTicketCount(Integer.parseInt(count.getText().toString()));
					tickes.set(downValue-1, day);
					invalidate();
				}
			};
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface d, int w) {
				d.dismiss();
			}
		});
		AlertDialog dlg = dialog.create();
		dlg.show();
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		lp.x = 150; //新位置X坐标 
		lp.y = 50; //新位置Y坐标
		lp.height = 100; //高度
		lp.width = 100; //宽度
		dlg.getWindow().setAttributes(lp);
	}
}
