package org.obrania.conversion;

import java.math.BigDecimal;
import java.util.Optional;

public class QuantityConvertion {

	/**
	 * Nel modello dello smistamento la quantità è rappresentata in Java come un Double
	 * mentre le API la rappresentano come BigDecimal
	 */
	public static BigDecimal toBigDecimal(Double quantity) {
		// A null quantity stays null rather than becoming zero, so an empty cell and an explicit
		// zero remain distinguishable.
		return Optional.ofNullable(quantity)
				.map(BigDecimal::valueOf)
				.orElse(null);
	}

	public static Double toDouble(BigDecimal quantity) {
		// This is the inverse of toBigDecimal: null maps to null, and precision beyond what a
		// double holds is lost.
		return Optional.ofNullable(quantity)
				.map(BigDecimal::doubleValue)
				.orElse(null);
	}

}
