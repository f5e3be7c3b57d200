package com.talletia.moa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 3 x 3 grid of dots on which a gesture password is drawn by joining dots with one stroke.
 * The drawn pattern is the list of cells in drawing order; its toString() is how it is stored.
 */
public class LockPatternView extends View {

	/** One dot of the grid. Two cells are equal when they stand at the same row and column. */
	public static final class Cell {
		final int row;
		final int column;

		private static final Cell[][] CELLS = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
		}

		@Override
		public int hashCode() {
			return row * 3 + column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	/** How the drawn pattern is shown: as drawn, or marked wrong. */
	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private OnPatternListener onPatternListener;
	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	private final boolean[][] drawn = new boolean[3][3];
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean inProgress;
	private float touchX = -1;
	private float touchY = -1;
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		setClickable(true);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.onPatternListener = listener;
	}

	public void setDisplayMode(DisplayMode mode) {
		this.displayMode = mode;
		invalidate();
	}

	public DisplayMode getDisplayMode() {
		return displayMode;
	}

	public List<Cell> getPattern() {
		return Collections.unmodifiableList(pattern);
	}

	/** Sets the pattern shown, e.g. one restored from saved state. */
	public void setPattern(DisplayMode mode, List<Cell> cells) {
		resetPattern();
		for (Cell cell : cells) {
			pattern.add(cell);
			drawn[cell.row][cell.column] = true;
		}
		setDisplayMode(mode);
	}

	public void clearPattern() {
		resetPattern();
	}

	private void resetPattern() {
		pattern.clear();
		for (boolean[] row : drawn) {
			java.util.Arrays.fill(row, false);
		}
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
	}

	/** The cell whose dot the point hits (within a third of the cell around its centre), or null. */
	private Cell hitCell(float x, float y) {
		float w = cellWidth(), h = cellHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		int column = (int) ((x - getPaddingLeft()) / w);
		int row = (int) ((y - getPaddingTop()) / h);
		if (row < 0 || row > 2 || column < 0 || column > 2) {
			return null;
		}
		float radius = Math.min(w, h) / 3f;
		if (Math.abs(x - centerX(column)) > radius || Math.abs(y - centerY(row)) > radius) {
			return null;
		}
		return Cell.of(row, column);
	}

	private void addCell(Cell cell) {
		if (!pattern.isEmpty()) {
			// a dot passed over on the way between two dots is joined as well
			Cell last = pattern.get(pattern.size() - 1);
			int dr = cell.row - last.row, dc = cell.column - last.column;
			if (Math.abs(dr) != 1 && Math.abs(dc) != 1 && (dr % 2 == 0) && (dc % 2 == 0)) {
				Cell middle = Cell.of(last.row + dr / 2, last.column + dc / 2);
				if (!drawn[middle.row][middle.column]) {
					appendCell(middle);
				}
			}
		}
		appendCell(cell);
	}

	private void appendCell(Cell cell) {
		drawn[cell.row][cell.column] = true;
		pattern.add(cell);
		if (onPatternListener != null) {
			onPatternListener.onPatternCellAdded(pattern);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			resetPattern();
			inProgress = true;
			if (onPatternListener != null) {
				onPatternListener.onPatternStart();
			}
			touchAt(x, y);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (inProgress) {
				for (int i = 0; i < event.getHistorySize(); i++) {
					touchAt(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				touchAt(x, y);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (inProgress) {
				touchAt(x, y);
				inProgress = false;
				touchX = touchY = -1;
				invalidate();
				if (onPatternListener != null) {
					onPatternListener.onPatternDetected(pattern.isEmpty() ? null : new ArrayList<Cell>(pattern));
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			inProgress = false;
			clearPattern();
			if (onPatternListener != null) {
				onPatternListener.onPatternCleared();
			}
			return true;
		}
		return false;
	}

	private void touchAt(float x, float y) {
		Cell cell = hitCell(x, y);
		if (cell != null && !drawn[cell.row][cell.column]) {
			addCell(cell);
		}
		touchX = x;
		touchY = y;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(cellWidth(), cellHeight()) / 6f;
		int drawnColor = displayMode == DisplayMode.Wrong ? Color.rgb(211, 47, 47) : Color.rgb(25, 118, 210);
		linePaint.setColor(drawnColor);
		linePaint.setStrokeWidth(radius / 2f);
		if (!pattern.isEmpty()) {
			path.rewind();
			for (int i = 0; i < pattern.size(); i++) {
				Cell c = pattern.get(i);
				if (i == 0) {
					path.moveTo(centerX(c.column), centerY(c.row));
				} else {
					path.lineTo(centerX(c.column), centerY(c.row));
				}
			}
			if (inProgress && touchX >= 0) {
				path.lineTo(touchX, touchY);
			}
			canvas.drawPath(path, linePaint);
		}
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				dotPaint.setColor(drawn[row][column] ? drawnColor : Color.GRAY);
				canvas.drawCircle(centerX(column), centerY(row), radius, dotPaint);
			}
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		return new SavedState(super.onSaveInstanceState(), pattern, displayMode);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		ArrayList<Cell> cells = new ArrayList<Cell>();
		for (int i = 0; i + 1 < saved.cells.length; i += 2) {
			cells.add(Cell.of(saved.cells[i], saved.cells[i + 1]));
		}
		setPattern(DisplayMode.values()[saved.displayMode], cells);
	}

	/** The drawn cells (row, column pairs) and display mode kept across a restart of the screen. */
	static class SavedState extends BaseSavedState {
		final int[] cells;
		final int displayMode;

		SavedState(Parcelable superState, List<Cell> pattern, DisplayMode mode) {
			super(superState);
			cells = new int[pattern.size() * 2];
			for (int i = 0; i < pattern.size(); i++) {
				cells[2 * i] = pattern.get(i).row;
				cells[2 * i + 1] = pattern.get(i).column;
			}
			displayMode = mode.ordinal();
		}

		SavedState(Parcel in) {
			super(in);
			cells = in.createIntArray();
			displayMode = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeIntArray(cells);
			dest.writeInt(displayMode);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
	}
}
