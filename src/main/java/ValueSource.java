/**
 * Anything that yields an int value for a given time.
 */
public abstract interface ValueSource
{
	public abstract int valueAt(int time);
}
