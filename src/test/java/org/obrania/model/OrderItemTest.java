/*
 * Checks OrderItem's derived values against hand-computed numbers, including the guards for a zero
 * package weight and a zero actual weight.
 */
package org.obrania.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OrderItemTest {

	@Test
	void derivedValuesFollowTheDispatchedAndActualWeights() {
		// With price 2.5, package weight 6 and 2 packages, the actual weight is 12. Dispatching 9
		// gives 9/6 = 1.5 packages, 9/12 = 0.75 cover, 12-9 = 3 remaining and 2.5*12 = 30 as the
		// amount.
		OrderItem item = new OrderItem("p1", "Mele", 2.5, "KG", 6, 2, false);
		item.setTotalWeight(9);
		assertEquals(12, item.getActualTotalWeight());
		assertEquals(1.5, item.getResultingPackages());
		assertEquals(0.75, item.getWeightCoverPercentage());
		assertEquals(3, item.getRemainingQta());
		assertEquals(30, item.getTotalAmount());

		item.setActualTotalWeight(8);
		assertEquals(-1, item.getRemainingQta());
		assertEquals(20, item.getTotalAmount());
	}

	@Test
	void zeroWeightsGiveNoPackagesAndNoCover() {
		// A package weight of 0 makes the actual weight 0*4 = 0, so both guards apply and the
		// remainder is 0-2 = -2.
		OrderItem item = new OrderItem("p2", "Sfuso", 3, "KG", 0, 4, false);
		item.setTotalWeight(2);
		assertEquals(0, item.getActualTotalWeight());
		assertEquals(0, item.getResultingPackages());
		assertEquals(-1, item.getWeightCoverPercentage());
		assertEquals(-2, item.getRemainingQta());
	}
}
