package de.elronia.delphi.symbols.types;

import java.math.BigInteger;

public class Range {

	private BigInteger min;
	private BigInteger max;
	
	public Range(BigInteger min, BigInteger max) {
		this.setMin(min);
		this.setMax(max);
	}
	
	/**
	 * Both bounds must be decimal integer text, or BigInteger throws NumberFormatException.
	 */
	public Range(String min, String max) {
		this.setMin(new BigInteger(min));
		this.setMax(new BigInteger(max));
	}
	
/**
 * Returns the max.
 * @return BigInteger
 */
public BigInteger getMax() {
	return max;
}

/**
 * Returns the min.
 * @return BigInteger
 */
public BigInteger getMin() {
	return min;
}

/**
 * Sets the max.
 * @param max The max to set
 */
private void setMax(BigInteger max) {
	this.max = max;
}

/**
 * Sets the min.
 * @param min The min to set
 */
private void setMin(BigInteger min) {
	this.min = min;
}

public boolean isSubrangeOf(Range otherRange) {
	// Inclusive on both ends: 2..5 lies within 0..10 and also within itself.
	if (min.compareTo(otherRange.getMin()) >= 0 && max.compareTo(otherRange.getMax()) <= 0) {
		return true;
	} else {
		return false;
	}
}

public String toString() {
	return min.toString() + ".." + max.toString();
}
}
