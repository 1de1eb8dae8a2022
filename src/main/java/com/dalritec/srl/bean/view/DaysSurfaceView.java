/*
 * Shows a month grid of 6 rows by 7 day cells, drawn by a render thread on an inner SurfaceView,
 * and turns touches into taps, long presses and swipes. A vertical swipe moves the calendar by a
 * year and a horizontal one by a month through LDate. The new grid goes into mDays while the shown
 * grid stays in mDrawDays; moveDaysInDraw slides both by mMoveSpeed each frame until one content
 * size has passed, then copies mDays into mDrawDays. The UI thread (onTouch, showToday,
 * setItemSize) and the render thread share the offsets, selection, orientation and grids, and the
 * volatile mIsRunning flag makes touches and showToday ignore new moves until the render thread
 * clears it. Cell sizes come from setItemSize; hit tests divide by them and the grid lines are
 * laid out from them.
 */
package com.dalritec.srl.bean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.dalritec.srl.R;
import com.dalritec.srl.bean.Day;
import com.dalritec.srl.bean.SwapAnimOrientation;
import com.dalritec.srl.inface.DayItemChangedEvent;
import com.dalritec.srl.inface.DayItemClickEvent;
import com.dalritec.srl.util.LDate;
import com.dalritec.srl.util.Tools;

public class DaysSurfaceView extends RelativeLayout
{
	/**
	 * Pixel slack, not scaled by dp, within which a release counts as a tap. Both the finger's
	 * travel and the grid's current draw offset must stay under it on each axis.
	 */
	public static final int						DAY_ITEM_CLICK_WIDTH        = 8;
	public static final int						DAY_ITEM_COLOR_BACKGROUND               = 0xFFDEDEDE;
	public static final int						DAY_ITEM_COLOR_DAY_NOMRAL               = Color.BLACK;
	public static final int						DAY_ITEM_COLOR_DAY_ISTODAY_BACKGROUND   = 0xFF6FB4FB;
	public static final int						DAY_ITEM_COLOR_DAY_SELECTED_ISTODAY     = Color.WHITE;
	public static final int						DAY_ITEM_COLOR_DAY_SELECTED_BACKGROUND  = 0xFFFF7A11;
	public static final int						DAY_ITEM_COLOR_LUNAR_FIRST              = 0xFF6FB4FB;
	public static final int						DAY_ITEM_COLOR_LUNAR_NOMRAL             = Color.GRAY;
	public static final int						DAY_ITEM_COLOR_LUNAR_SELECTED_ISTODAY   = Color.WHITE;
	public static final int						DAY_ITEM_COLOR_SIGN                     = 0xFF178504;
	public static final int						DAY_ITEM_COLOR_LINE01                   = Color.GRAY;
	public static final int						DAY_ITEM_COLOR_LINE02                   = Color.WHITE;
	/**
	 * The grid is always 7 columns by 6 rows. setItemDays rejects arrays of any other shape, and
	 * the line arrays in initView hold one line per edge across three grids on each axis.
	 */
	public static final int						DAY_ITEM_COLUME_COUNT       = 7;
	public static final int						DAY_ITEM_ROW_COUNT          = 6;
	public static final int						DAY_MONTH_TEXT_SIZE         = Tools.dpToPx(200);
	
	public static final int						DAY_MONTH_COLOR             = 0xFFC0C0C0;
	public static final int						DAY_ITEM_TEXT_DAY_TOP       = Tools.dpToPx(24);
	public static final int						DAY_ITEM_TEXT_LUNAR_TOP     = Tools.dpToPx(16);
	public static final int						DAY_ITEM_TEXT_SIZE_DAY      = Tools.dpToPx(18);
	public static final int						DAY_ITEM_TEXT_SIZE_LUNAR    = Tools.dpToPx(9);
	public static final int						DAY_ITEM_MOVE_COUNT         = 2;
	
	/**
	 * Top-left corner of the grid in this view's coordinates; onTouch measures touch points from
	 * this corner.
	 */
	public static final int						DAY_CONTENT_LEFT_X          = Tools.dpToPx(6);
	public static final int						DAY_CONTENT_TOP_Y           = Tools.dpToPx(100);
	private Context					mContext;
	private LayoutInflater			mLif;
	
	private RelativeLayout			mContent;
	private TableLayout				mTableLayoutWeeks;
	private FrameLayout				mFlSurfaceView;
	private SrlSurfaceView			mDaysSurfaceView;
	
	private int						mDayItemWidth, mDayItemHeight;
	private int						mContentWidth, mContentHeight;
	/**
	 * Draw offset of the shown grid in pixels. It is 0,0 at rest, and moveDaysInDraw steps it by
	 * mMoveSpeed per frame during a slide.
	 */
	private int						mDaysStartDrawX, mDaysStartDrawY;
	/**
	 * Both flags are written on the UI thread and read and cleared by moveDaysInDraw on the render
	 * thread, hence volatile. mIsRunning blocks new taps, swipes and showToday until a slide ends.
	 */
	private volatile boolean		mIsDrawMove;
	private volatile boolean		mIsRunning;
	/**
	 * mSwapAnimOrientation drives the slide in progress and is NONE at rest.
	 * mToDodayAnimOrientation holds the opposite of the last swipe, and showToday uses it only to
	 * pick the axis of its slide.
	 */
	private SwapAnimOrientation		mSwapAnimOrientation;
	private SwapAnimOrientation		mToDodayAnimOrientation;
	/**
	 * -1 in both means no selection; otherwise they index mDrawDays.
	 */
	private int						mSelectedRow                = -1;
	private int						mSelectedColume             = -1;
	/**
	 * Pixels moved per rendered frame, set to half a cell height or width before each slide.
	 */
	private int						mMoveSpeed;
	private int						mTouchDownX, mTouchDownY;
	private DayItemClickEvent		mDayItemClickEvent;
	private DayItemChangedEvent		mDayItemChangedEvent;
	
	/**
	 * Each constructor inflates the same content layout into this view, then calls initView, which
	 * looks up the inflated children.
	 */
	public DaysSurfaceView(Context context)
	{
		super(context);
		mContext = context;
		mLif = LayoutInflater.from(mContext);
		mContent = (RelativeLayout)mLif.inflate(R.layout.days_surface, null);
		addView(mContent);
		initView();
	}
	
	public DaysSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		mLif = LayoutInflater.from(mContext);
		mContent = (RelativeLayout)mLif.inflate(R.layout.days_surface, null);
		addView(mContent);
		initView();
	}
	
	public DaysSurfaceView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		mLif = LayoutInflater.from(mContext);
		mContent = (RelativeLayout)mLif.inflate(R.layout.days_surface, null);
		addView(mContent);
		initView();
	}
	
	/**
	 * Jumps the calendar to today and is ignored while a slide runs. With anim, the axis follows
	 * the last swipe (vertical at first, from initView), and the direction depends on whether the
	 * shown date lies after today. Without anim, the grids swap at once with no slide.
	 */
	public void showToday(boolean anim)
	{
		if (!mIsRunning)
		{
			if (anim)
			{
				if (mToDodayAnimOrientation == SwapAnimOrientation.TO_UP ||
						mToDodayAnimOrientation == SwapAnimOrientation.TO_DOWN)
				{
					// The direction has to be read before setTodayToShowCalendar moves the shown
					// date to today.
					if (LDate.isShowCalendarAfterToday())
						mSwapAnimOrientation = SwapAnimOrientation.TO_DOWN;
					else
						mSwapAnimOrientation = SwapAnimOrientation.TO_UP;
					mMoveSpeed = mDayItemHeight / 2;
				} else if (mToDodayAnimOrientation == SwapAnimOrientation.TO_LEFT ||
						mToDodayAnimOrientation == SwapAnimOrientation.TO_RIGHT)
				{
					if (LDate.isShowCalendarAfterToday())
						mSwapAnimOrientation = SwapAnimOrientation.TO_RIGHT;
					else
						mSwapAnimOrientation = SwapAnimOrientation.TO_LEFT;
					mMoveSpeed = mDayItemWidth / 2;
				}
				LDate.setTodayToShowCalendar();
				setItemDays(LDate.getShowDays());
				startMoveDays();
			} else
			{
				LDate.setTodayToShowCalendar();
				setItemDays(LDate.getShowDays());
				// With no slide, swapShowDays copies the new days into the shown grid right away,
				// so the next frame already shows today.
				swapShowDays();
			}
		}
	}
	
	/**
	 * Handles events handed in from outside. DOWN stores the start point. UP or OUTSIDE turns the
	 * stroke into a tap, a long press or a swipe, but only when no slide is running and the start
	 * point lay inside the grid.
	 */
	public void onTouch(MotionEvent event)
	{
		int x = (int)event.getX();
		int y = (int)event.getY();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mTouchDownX = (int)event.getX();
			mTouchDownY = (int)event.getY();
			break;
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:
			if (!mIsRunning)
			{
				// Reset here so that a stroke which is neither a tap nor a swipe leaves no slide
				// orientation behind.
				mSwapAnimOrientation = SwapAnimOrientation.NONE;
				int mvX = x - mTouchDownX;
				int mvY = y - mTouchDownY;
				// Only strokes that start inside the grid count; the release point may lie outside
				// it.
				if (mTouchDownX > DAY_CONTENT_LEFT_X &&
						mTouchDownX < DAY_CONTENT_LEFT_X + mContentWidth && mTouchDownY > DAY_CONTENT_TOP_Y &&
						mTouchDownY < DAY_CONTENT_TOP_Y + mContentHeight)
				{
					// A tap needs the grid at rest and the finger to have moved less than
					// DAY_ITEM_CLICK_WIDTH pixels on both axes.
					if (Math.abs(mDaysStartDrawX) < DAY_ITEM_CLICK_WIDTH && Math.abs(mDaysStartDrawY) < DAY_ITEM_CLICK_WIDTH &&
							Math.abs(mvX) < DAY_ITEM_CLICK_WIDTH && Math.abs(mvY) < DAY_ITEM_CLICK_WIDTH)
					{
						// The cell index comes from the release point, measured relative to the
						// content's top-left corner. For example, with a cell height of 60, a
						// release at y = 100 + 130 falls in row 2. A release past the last row or
						// column counts in it.
						int row = Math.min((y - DAY_CONTENT_TOP_Y) / mDayItemHeight, DAY_ITEM_ROW_COUNT - 1);
						int colume = Math.min((x - DAY_CONTENT_LEFT_X) / mDayItemWidth, DAY_ITEM_COLUME_COUNT - 1);
						// Taps on disabled cells are ignored, and with no click listener set the
						// selection stays unchanged.
						if (mDayItemClickEvent != null && mDrawDays != null && mDrawDays[row][colume].mEnabled)
						{
							// A press held still for the long-press timeout selects the day and
							// reports a long click instead.
							if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout())
							{
								mSelectedRow = row;
								mSelectedColume = colume;
								mDayItemClickEvent.onLongClick(mDrawDays[row][colume]);
							} else
							if (mSelectedRow == row && mSelectedColume == colume)
							{
								mSelectedRow = -1;
								mSelectedColume = -1;
								mDayItemClickEvent.onClick(null);
							} else
							{
								mSelectedRow = row;
								mSelectedColume = colume;
								mDayItemClickEvent.onClick(mDrawDays[row][colume]);
							}
						}
					} else if (Math.abs(mvX) < mContentWidth / 4)
					{
						// An upward swipe shows the next year with an upward slide, and the
						// opposite orientation recorded for showToday only tells it to slide
						// vertically.
						if (mvY < -(mContentHeight / 4))
						{
							mSwapAnimOrientation = SwapAnimOrientation.TO_UP;
							mToDodayAnimOrientation = SwapAnimOrientation.TO_DOWN;
							mMoveSpeed = mDayItemHeight / 2;
							// LDate is moved first so that getShowDays returns the new grid, which
							// setItemDays stores as mDays before the slide starts.
							LDate.setNextYearToCalendar();
							setItemDays(LDate.getShowDays());
							startMoveDays();
						} else if (mvY > mContentHeight / 4)
						{
							mSwapAnimOrientation = SwapAnimOrientation.TO_DOWN;
							mToDodayAnimOrientation = SwapAnimOrientation.TO_UP;
							mMoveSpeed = mDayItemHeight / 2;
							LDate.setPrevYearToCalendar();
							setItemDays(LDate.getShowDays());
							startMoveDays();
						}
					} else if (Math.abs(mvY) < mContentHeight / 4)
					{
						if (mvX < -(mContentWidth / 4))
						{
							mSwapAnimOrientation = SwapAnimOrientation.TO_LEFT;
							mToDodayAnimOrientation = SwapAnimOrientation.TO_RIGHT;
							mMoveSpeed = mDayItemWidth / 2;
							LDate.setNextMonthToCalendar();
							setItemDays(LDate.getShowDays());
							startMoveDays();
						} else if (mvX > mContentWidth / 4)
						{
							mSwapAnimOrientation = SwapAnimOrientation.TO_RIGHT;
							mToDodayAnimOrientation = SwapAnimOrientation.TO_LEFT;
							mMoveSpeed = mDayItemWidth / 2;
							LDate.setPrevMonthToCalendar();
							setItemDays(LDate.getShowDays());
							startMoveDays();
						}
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Sets the cell size and derives the grid size, adding one pixel for the closing line, so
	 * cells of 50 by 60 give 351 by 361. The week header is made as wide as the grid and the
	 * surface holder as big as it, then the line points are rebuilt.
	 */
	public void setItemSize(int width, int height)
	{
		mDayItemWidth = width;
		mDayItemHeight = height;
		mContentWidth = mDayItemWidth * DAY_ITEM_COLUME_COUNT + 1;
		mContentHeight = mDayItemHeight * DAY_ITEM_ROW_COUNT + 1;
		ViewGroup.LayoutParams weekLp = mTableLayoutWeeks.getLayoutParams();
		weekLp.width = mContentWidth;
		mTableLayoutWeeks.setLayoutParams(weekLp);
		ViewGroup.LayoutParams surfaceLp = mFlSurfaceView.getLayoutParams();
		surfaceLp.width = mContentWidth;
		surfaceLp.height = mContentHeight;
		mFlSurfaceView.setLayoutParams(surfaceLp);
		updateLinesPts();
	}
	
	public void setDayItemClickEvent(DayItemClickEvent dayItemClickEvent)
	{
		mDayItemClickEvent = dayItemClickEvent;
	}
	
	public void setDayItemChangedEvent(DayItemChangedEvent dayItemChangedEvent)
	{
		mDayItemChangedEvent = dayItemChangedEvent;
	}
	
	/**
	 * Clears every sign mark. Marks are kept by cell position, not by date, so changing the grid
	 * does not move them.
	 */
	public void initDaySigned()
	{
		for (int i = 0; i < mSignedDays.length; i++)
			for (int j = 0; j < mSignedDays[0].length; j++)
				mSignedDays[i][j] = false;
	}
	
	/**
	 * Out-of-range positions are ignored without notice.
	 */
	public void setDaySigned(int row, int colume, boolean sign)
	{
		if (row >= 0 && row < DAY_ITEM_ROW_COUNT &&
				colume >= 0 && colume < DAY_ITEM_COLUME_COUNT)
			mSignedDays[row][colume] = sign;
	}
	
	/**
	 * Days may only be changed while no slide runs, because a slide reads mDays on every frame.
	 */
	public boolean canSetItemDays()
	{
		return !isRunning();
	}
	
	public boolean isRunning()
	{
		return mIsRunning;
	}
	
	/**
	 * Returns the selected cell object from the shown grid, or null when nothing is selected.
	 */
	public Day getSelectedDay()
	{
		if (mSelectedRow != -1 && mSelectedColume != -1 &&
				mDrawDays != null)
			return mDrawDays[mSelectedRow][mSelectedColume];
		return null;
	}
	
	/**
	 * Only raises the flags, and the render thread starts moving on its next frame. Orientation,
	 * speed and mDays therefore have to be set before this call.
	 */
	private void startMoveDays()
	{
		mIsRunning = true;
		mIsDrawMove = true;
	}
	
	/**
	 * The render thread calls this once per frame. It moves the offset one step in the slide's
	 * direction until a full content size has passed, then copies the new grid into the shown one,
	 * resets the offset to 0 and clears the flags. For example, a cell height of 60 gives a
	 * content height of 361 and a step of 30: after twelve steps the offset is -360, which still
	 * passes the test, so a thirteenth step reaches -390 and the next frame swaps.
	 */
	private void moveDaysInDraw()
	{
		if (mIsDrawMove)
		{
			if (mSwapAnimOrientation == SwapAnimOrientation.TO_UP)
			{
				if (mDaysStartDrawY >= -mContentHeight)
				{
					mDaysStartDrawY -= mMoveSpeed;
					// The grid lines are rebuilt on each step so that they slide with the cells.
					updateLinesPts();
				} else
				{
					// swap
					swapShowDays();
					mDaysStartDrawY = 0;
					updateLinesPts();
					mSwapAnimOrientation = SwapAnimOrientation.NONE;
					mIsRunning = false;
					mIsDrawMove = false;
				}
			} else if (mSwapAnimOrientation == SwapAnimOrientation.TO_DOWN)
			{
				if (mDaysStartDrawY <= mContentHeight)
				{
					mDaysStartDrawY += mMoveSpeed;
					updateLinesPts();
				} else
				{
					// swap
					swapShowDays();
					mDaysStartDrawY = 0;
					updateLinesPts();
					mSwapAnimOrientation = SwapAnimOrientation.NONE;
					mIsRunning = false;
					mIsDrawMove = false;
				}
			} else if (mSwapAnimOrientation == SwapAnimOrientation.TO_LEFT)
			{
				if (mDaysStartDrawX >= -mContentWidth)
				{
					mDaysStartDrawX -= mMoveSpeed;
					updateLinesPts();
				} else
				{
					// swap
					swapShowDays();
					mDaysStartDrawX = 0;
					updateLinesPts();
					mSwapAnimOrientation = SwapAnimOrientation.NONE;
					mIsRunning = false;
					mIsDrawMove = false;
				}
			} else if (mSwapAnimOrientation == SwapAnimOrientation.TO_RIGHT)
			{
				if (mDaysStartDrawX <= mContentWidth)
				{
					mDaysStartDrawX += mMoveSpeed;
					updateLinesPts();
				} else
				{
					// swap
					swapShowDays();
					mDaysStartDrawX = 0;
					updateLinesPts();
					mSwapAnimOrientation = SwapAnimOrientation.NONE;
					mIsRunning = false;
					mIsDrawMove = false;
				}
			}
		}
	}
	
	/**
	 * Fills the shown grid's own Day objects from mDays cell by cell through copyFromDay, so
	 * mDrawDays keeps the instances made in initView.
	 */
	private void swapShowDays()
	{
		if (mDrawDays != null)
		{
			for (int i = 0; i < mDrawDays.length; i++)
				for (int j = 0; j < mDrawDays[0].length; j++)
					mDrawDays[i][j].copyFromDay(mDays[i][j]);
		}
	}
	
	/**
	 * Accepts only a 6 by 7 array, checking only the first row's length, and keeps the array
	 * itself as mDays. An accepted change clears the selection and tells both listeners: onClick
	 * with null and onChanged with the new show date. Any other input is dropped with no notice.
	 */
	private void setItemDays(Day[][] days)
	{
		if (days != null && days.length == DAY_ITEM_ROW_COUNT &&
				days[0].length == DAY_ITEM_COLUME_COUNT)
		{
			mDays = days;
			mSelectedRow = -1;
			mSelectedColume = -1;
			if (mDayItemClickEvent != null)
				mDayItemClickEvent.onClick(null);
			if (mDayItemChangedEvent != null)
				mDayItemChangedEvent.onChanged(LDate.getShowDate());
		}
	}
	
	/**
	 * Rebuilds the line segments, four floats (x0, y0, x1, y1) per line, to cover the shown grid
	 * and one grid beyond it on each side, so lines also fill whichever grid slides in. Horizontal
	 * lines span three content widths starting one width left of the offset, and vertical lines
	 * span three heights.
	 */
	private void updateLinesPts()
	{
		for (int i = 0; i < mHLinesPts01.length; i += 4)
		{
			// Line k lies k cell heights down, less one content height. With a height of 60 and a
			// content height of 361, k = 6 gives offset + 360 + 1 - 361, the top edge of the shown
			// grid, and 19 lines cover three grids of six rows.
			int height = mDayItemHeight * (i / 4) + 1;
			mHLinesPts01[i + 0] = mDaysStartDrawX - mContentWidth;
			mHLinesPts01[i + 1] = mDaysStartDrawY + height - mContentHeight;
			mHLinesPts01[i + 2] = mDaysStartDrawX + mContentWidth + mContentWidth;
			mHLinesPts01[i + 3] = mDaysStartDrawY + height - mContentHeight;
		}
		for (int i = 0; i < mVLinesPts01.length; i += 4)
		{
			// Same scheme across: 22 lines cover three grids of seven columns.
			int width = mDayItemWidth * (i / 4) + 1;
			mVLinesPts01[i + 0] = mDaysStartDrawX + width - mContentWidth;
			mVLinesPts01[i + 1] = mDaysStartDrawY - mContentHeight;
			mVLinesPts01[i + 2] = mDaysStartDrawX + width - mContentWidth;
			mVLinesPts01[i + 3] = mDaysStartDrawY + mContentHeight + mContentHeight;
		}
		for (int i = 0; i < mHLinesPts02.length; i += 4)
		{
			// The white set sits one pixel below the gray horizontal lines and, in the next loop,
			// one pixel left of the gray vertical ones.
			int height = mDayItemHeight * (i / 4) + 2;
			mHLinesPts02[i + 0] = mDaysStartDrawX - mContentWidth;
			mHLinesPts02[i + 1] = mDaysStartDrawY + height - mContentHeight;
			mHLinesPts02[i + 2] = mDaysStartDrawX + mContentWidth + mContentWidth;
			mHLinesPts02[i + 3] = mDaysStartDrawY + height - mContentHeight;
		}
		for (int i = 0; i < mVLinesPts02.length; i += 4)
		{
			int width = mDayItemWidth * (i / 4);
			mVLinesPts02[i + 0] = mDaysStartDrawX + width - mContentWidth;
			mVLinesPts02[i + 1] = mDaysStartDrawY - mContentHeight;
			mVLinesPts02[i + 2] = mDaysStartDrawX + width - mContentWidth;
			mVLinesPts02[i + 3] = mDaysStartDrawY + mContentHeight + mContentHeight;
		}
	}

	private Paint						mDayPaint;
	private Paint						mSignPaint;
	private Paint						mMonthPaint;
	private Paint						mLunarPaint;
	private Paint						mLinesPaint01, mLinesPaint02;
	/**
	 * Segments for drawLines: 19 horizontal lines (76 floats) and 22 vertical lines (88 floats).
	 */
	private float[]						mHLinesPts01, mVLinesPts01;
	private float[]						mHLinesPts02, mVLinesPts02;
	/**
	 * Sign marks by cell position, in the same shape as the grid.
	 */
	private boolean						mSignedDays[][];
	/**
	 * The grid on screen, drawn at the slide offset.
	 */
	private Day							mDrawDays[][];
	/**
	 * The grid from LDate, drawn only while a slide runs and copied into mDrawDays when the slide
	 * ends.
	 */
	private Day							mDays[][];
	/**
	 * Finds the week header and surface holder in the inflated layout and puts the render surface
	 * into the holder. It then makes the paints, the line arrays and the fixed 6 by 7 Day objects
	 * that the shown grid is copied into.
	 */
	private void initView()
	{
		mTableLayoutWeeks = (TableLayout)mContent.findViewById(R.id.TableLayoutWeeks);
		mFlSurfaceView = (FrameLayout)mContent.findViewById(R.id.FrameLayoutSurfaceView);
		mDaysSurfaceView = new SrlSurfaceView(mContext);
		mFlSurfaceView.addView(mDaysSurfaceView);
		
		mLinesPaint01 = new Paint();
		mLinesPaint01.setColor(DAY_ITEM_COLOR_LINE01);
		mLinesPaint02 = new Paint();
		mLinesPaint02.setColor(DAY_ITEM_COLOR_LINE02);

		mMonthPaint = new Paint();
		mMonthPaint.setColor(DAY_MONTH_COLOR);
		mMonthPaint.setTextSize(DAY_MONTH_TEXT_SIZE);
		mMonthPaint.setFakeBoldText(true);
		mMonthPaint.setTextAlign(Align.CENTER);
		mMonthPaint.setAntiAlias(true);
		
		mDayPaint = new Paint();
		mDayPaint.setColor(DAY_ITEM_COLOR_DAY_NOMRAL);
		mDayPaint.setTextSize(DAY_ITEM_TEXT_SIZE_DAY);
		mDayPaint.setFakeBoldText(true);
		mDayPaint.setTextAlign(Align.CENTER);
		mDayPaint.setAntiAlias(true);

		mLunarPaint = new Paint();
		mLunarPaint.setColor(DAY_ITEM_COLOR_LUNAR_NOMRAL);
		mLunarPaint.setTextSize(DAY_ITEM_TEXT_SIZE_LUNAR);
		mLunarPaint.setTextAlign(Align.CENTER);
		mLunarPaint.setAntiAlias(true);
		
		mSignPaint = new Paint();
		mSignPaint.setColor(DAY_ITEM_COLOR_SIGN);
		mSignPaint.setAntiAlias(true);
		
		mHLinesPts01 = new float[76];
		mVLinesPts01 = new float[88];
		mHLinesPts02 = new float[76];
		mVLinesPts02 = new float[88];

		mDrawDays = new Day[][] {
				{
						new Day(0, 0), new Day(0, 1),
						new Day(0, 2), new Day(0, 3),
						new Day(0, 4), new Day(0, 5), new Day(0, 6)
				},
				{
						new Day(1, 0), new Day(1, 1),
						new Day(1, 2), new Day(1, 3),
						new Day(1, 4), new Day(1, 5), new Day(1, 6)
				},
				{
						new Day(2, 0), new Day(2, 1),
						new Day(2, 2), new Day(2, 3),
						new Day(2, 4), new Day(2, 5), new Day(2, 6)
				},
				{
						new Day(3, 0), new Day(3, 1),
						new Day(3, 2), new Day(3, 3),
						new Day(3, 4), new Day(3, 5), new Day(3, 6)
				},
				{
						new Day(4, 0), new Day(4, 1),
						new Day(4, 2), new Day(4, 3),
						new Day(4, 4), new Day(4, 5), new Day(4, 6)
				},
				{
						new Day(5, 0), new Day(5, 1),
						new Day(5, 2), new Day(5, 3),
						new Day(5, 4), new Day(5, 5), new Day(5, 6)
				}
		};
		mSignedDays = new boolean[DAY_ITEM_ROW_COUNT][DAY_ITEM_COLUME_COUNT];
		// Vertical until the first horizontal swipe, so showToday's first animated call slides up
		// or down.
		mToDodayAnimOrientation = SwapAnimOrientation.TO_DOWN;
		mSwapAnimOrientation = SwapAnimOrientation.NONE;
	}
	
	/**
	 * Surface whose render thread draws the outer view's state, reading the outer fields with no
	 * locking.
	 */
	class SrlSurfaceView extends SurfaceView implements Runnable, SurfaceHolder.Callback
	{
		private volatile boolean	run;
		private Thread				mThread;
		private SurfaceHolder		mHolder;
		
		public SrlSurfaceView(Context context)
		{
			super(context);
			mHolder = getHolder();
			if (mHolder != null)
				mHolder.addCallback(this);
		}
		
		/**
		 * Each new surface starts its own render thread. The run flag, cleared in
		 * surfaceDestroyed, ends the loop, and surfaceDestroyed waits for it to end.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			run = true;
			mThread = new Thread(this);
			mThread.start();
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			// Clearing run ends the loop after the current frame, and join keeps this callback
			// waiting until the thread has stopped drawing.
			run = false;
			try
			{
				mThread.join();
			} catch (InterruptedException e)
			{
			}
		}
		
		/**
		 * Each frame first advances any slide, then paints the background, month number, days and
		 * lines, so later layers cover earlier ones. A null canvas skips the frame. The loop has
		 * no sleep, so frames come as fast as locking and posting allow, and the pace of a slide
		 * follows that rate.
		 */
		@Override
		public void run()
		{
			while (run)
			{
				if (mHolder != null)
				{
					Canvas canvas = mHolder.lockCanvas();
					if(canvas != null)
					{
						moveDaysInDraw();
						drawBackground(canvas);
						drawMonth(canvas);
						drawDays(canvas);
						drawKuang(canvas);
						mHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}

		private void drawBackground(Canvas canvas)
		{
			canvas.drawColor(DAY_ITEM_COLOR_BACKGROUND);
		}
		
		/**
		 * Draws the month number (mMonth plus one) of the middle cell, row 2 column 3, large
		 * behind the days. It is centred across the grid and moved down by twice
		 * DAY_ITEM_TEXT_DAY_TOP. The incoming grid's month gets the same shift as its days, so
		 * outside a slide both land on one point.
		 */
		private void drawMonth(Canvas canvas)
		{
			int x = mDaysStartDrawX + mContentWidth / 2;
			int y = mDaysStartDrawY + mContentHeight / 2 + DAY_ITEM_TEXT_DAY_TOP * 2;
			canvas.drawText(String.valueOf(mDrawDays[2][3].mMonth + 1), x, y, mMonthPaint);
			if (mSwapAnimOrientation == SwapAnimOrientation.TO_UP)
				y += mContentHeight;
			else if (mSwapAnimOrientation == SwapAnimOrientation.TO_DOWN)
				y -= mContentHeight;
			else if (mSwapAnimOrientation == SwapAnimOrientation.TO_LEFT)
				x += mContentWidth;
			else if (mSwapAnimOrientation == SwapAnimOrientation.TO_RIGHT)
				x -= mContentWidth;
			canvas.drawText(String.valueOf(mDays[2][3].mMonth + 1), x, y, mMonthPaint);
		}

		/**
		 * Draws every cell of the shown grid that has a nonzero, enabled day, at the slide offset.
		 * During a slide it then draws the incoming grid one content size away, on the side it
		 * enters from. A selected cell is highlighted before a today cell, and sign dots go only
		 * on the shown grid.
		 */
		private void drawDays(Canvas canvas)
		{
			if (mDrawDays != null)
			{
				int x, y;
				for (int i = 0; i < mDrawDays.length; i++)
				{
					for (int j = 0; j < mDrawDays[0].length; j++)
					{
						if (mDrawDays[i][j].mDay != 0 && mDrawDays[i][j].mEnabled)
						{
							x = mDaysStartDrawX + mDayItemWidth * j;
							y = mDaysStartDrawY + mDayItemHeight * i;
							if (mSelectedRow == i && mSelectedColume == j)
							{
								mDayPaint.setColor(DAY_ITEM_COLOR_DAY_SELECTED_BACKGROUND);
								canvas.drawRect(x + 2, y + 2, x + mDayItemWidth,
										y + mDayItemHeight - 1, mDayPaint);
								mDayPaint.setColor(DAY_ITEM_COLOR_DAY_SELECTED_ISTODAY);
								mLunarPaint.setColor(DAY_ITEM_COLOR_LUNAR_SELECTED_ISTODAY);
							} else if (mDrawDays[i][j].mIsTodayDay)
							{
								mDayPaint.setColor(DAY_ITEM_COLOR_DAY_ISTODAY_BACKGROUND);
								canvas.drawRect(x + 2, y + 2, x + mDayItemWidth,
										y + mDayItemHeight - 1, mDayPaint);
								mDayPaint.setColor(DAY_ITEM_COLOR_DAY_SELECTED_ISTODAY);
								mLunarPaint.setColor(DAY_ITEM_COLOR_LUNAR_SELECTED_ISTODAY);
							} else
							{
								mDayPaint.setColor(DAY_ITEM_COLOR_DAY_NOMRAL);
								// A lunar label whose second character is '月' gets
								// DAY_ITEM_COLOR_LUNAR_FIRST; all others stay gray.
								if (mDrawDays[i][j].mLunar.length() > 1 &&
										mDrawDays[i][j].mLunar.charAt(1) == '月')
									mLunarPaint.setColor(DAY_ITEM_COLOR_LUNAR_FIRST);
								else
									mLunarPaint.setColor(DAY_ITEM_COLOR_LUNAR_NOMRAL);
							}
							if (mSignedDays[i][j])
								canvas.drawCircle(x + 10, y + 10, 5, mSignPaint);
							// Text is centred across the cell, with the day number's baseline
							// DAY_ITEM_TEXT_DAY_TOP below the cell top and the lunar text
							// DAY_ITEM_TEXT_LUNAR_TOP below that.
							x += mDayItemWidth / 2;
							y += DAY_ITEM_TEXT_DAY_TOP;
							canvas.drawText(String.valueOf(mDrawDays[i][j].mDay), x, y, mDayPaint);
							canvas.drawText(String.valueOf(mDrawDays[i][j].mLunar), x,
									y + DAY_ITEM_TEXT_LUNAR_TOP, mLunarPaint);
						}
					}
				}
				if (mSwapAnimOrientation != SwapAnimOrientation.NONE)
				{
					for (int i = 0; i < mDays.length; i++)
					{
						for (int j = 0; j < mDays[0].length; j++)
						{
							if (mDays[i][j].mDay != 0 && mDays[i][j].mEnabled)
							{
								x = mDaysStartDrawX + mDayItemWidth * j;
								y = mDaysStartDrawY + mDayItemHeight * i;
								// The incoming grid sits one content size past the shown one,
								// opposite to the slide: below it for TO_UP and right of it for
								// TO_LEFT, so it moves into place as the offset runs out.
								if (mSwapAnimOrientation == SwapAnimOrientation.TO_UP)
									y += mContentHeight;
								else if (mSwapAnimOrientation == SwapAnimOrientation.TO_DOWN)
									y -= mContentHeight;
								else if (mSwapAnimOrientation == SwapAnimOrientation.TO_LEFT)
									x += mContentWidth;
								else if (mSwapAnimOrientation == SwapAnimOrientation.TO_RIGHT)
									x -= mContentWidth;
								if (mSelectedRow == i && mSelectedColume == j)
								{
									mDayPaint.setColor(DAY_ITEM_COLOR_DAY_SELECTED_BACKGROUND);
									canvas.drawRect(x + 2, y + 2, x + mDayItemWidth,
											y + mDayItemHeight - 1, mDayPaint);
									mDayPaint.setColor(DAY_ITEM_COLOR_DAY_SELECTED_ISTODAY);
									mLunarPaint.setColor(DAY_ITEM_COLOR_LUNAR_SELECTED_ISTODAY);
								} else if (mDays[i][j].mIsTodayDay)
								{
									mDayPaint.setColor(DAY_ITEM_COLOR_DAY_ISTODAY_BACKGROUND);
									canvas.drawRect(x + 2, y + 2, x + mDayItemWidth,
											y + mDayItemHeight - 1, mDayPaint);
									mDayPaint.setColor(DAY_ITEM_COLOR_DAY_SELECTED_ISTODAY);
									mLunarPaint.setColor(DAY_ITEM_COLOR_LUNAR_SELECTED_ISTODAY);
								} else
								{
									mDayPaint.setColor(DAY_ITEM_COLOR_DAY_NOMRAL);
									mLunarPaint.setColor(DAY_ITEM_COLOR_LUNAR_NOMRAL);
								}
								x += mDayItemWidth / 2;
								y += DAY_ITEM_TEXT_DAY_TOP;
								canvas.drawText(String.valueOf(mDays[i][j].mDay), x, y, mDayPaint);
								canvas.drawText(String.valueOf(mDays[i][j].mLunar), x,
										y + DAY_ITEM_TEXT_LUNAR_TOP, mLunarPaint);
							}
						}
					}
				}
			}
		}
		
		/**
		 * Draws the white lines first and the gray ones over them. It then draws a gray frame at
		 * the surface edges that ignores the offset, so the border stays still during a slide.
		 */
		private void drawKuang(Canvas canvas)
		{
			canvas.drawLines(mHLinesPts02, mLinesPaint02);
			canvas.drawLines(mVLinesPts02, mLinesPaint02);
			canvas.drawLines(mHLinesPts01, mLinesPaint01);
			canvas.drawLines(mVLinesPts01, mLinesPaint01);
			
			canvas.drawLine(0, 0, mContentWidth, 0, mLinesPaint01);
			canvas.drawLine(0, mContentHeight - 1, mContentWidth, mContentHeight - 1, mLinesPaint01);
			canvas.drawLine(0, 0, 0, mContentHeight, mLinesPaint01);
			canvas.drawLine(mContentWidth, 0, mContentWidth, mContentHeight, mLinesPaint01);
		}
	}
}
