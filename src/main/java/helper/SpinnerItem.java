/*
 * Pair of text and int value whose toString returns the text, which is what adapters display.
 */
package helper;

public final class SpinnerItem {
	public final int value;
	public final String text;

	@Override
	public String toString() {
		return this.text;
	}

	public SpinnerItem(String text, Integer value) {
		this.text = text;
		this.value = value;
	}
}
