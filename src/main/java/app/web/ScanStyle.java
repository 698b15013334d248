package app.web;

import app.main.R;

/** The attributes ViewfinderView reads, by index: 0 frame color, 1 border color, 2 hint text, 3 label color,
 * 4 label size, 5 gradient color, 6 mask color, 7 result color (unused), 8 point color. */
public final class ScanStyle {
	public static final int[] attrs = R.styleable.ViewfinderView;
}
