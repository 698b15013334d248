package geometry;

/** A point of a found code, drawn by the viewfinder. */
public final class ScanPoint {
	public final float x;
	public final float y;

	public ScanPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
