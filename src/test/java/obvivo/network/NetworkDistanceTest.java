/*
 * Checks that calculateDistance fills a distance array in place with hop counts from node 0, whose
 * neighbours are given as index lists.
 */
package obvivo.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class NetworkDistanceTest {

	@Test
	void hopsFromSourceOverRingWithTail() {
		// Nodes 0 to 3 form a ring and node 4 hangs off node 2, so it ends three hops away.
		int[][] nbs = { { 1, 3 }, { 0, 2 }, { 1, 3, 4 }, { 2, 0 }, { 2 } };
		float big = Float.MAX_VALUE;
		float[] d = { 0, big, big, big, big };
		NetworkDistance.calculateDistance(nbs, d);
		assertArrayEquals(new float[] { 0, 1, 2, 1, 3 }, d);
	}
}
