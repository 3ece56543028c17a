/*
 * Checks the spring solvers SpringMesh and SpringMeshVelocity on mesh edges. initDynamics is
 * called while the mesh is at rest, so each edge's current length becomes its springDesiredLength
 * entry, indexed by edge id. Nodes are then moved, and doDynamics or doDynamics2 runs a given
 * number of steps with a given factor. Fixed nodes must not move, and with the tensionOnly flag a
 * spring shorter than its rest length must not be pushed apart.
 */
package obvivo.mesh.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvivo.mesh.Edge;
import obvivo.mesh.Mesh;
import obvivo.mesh.functions.MeshFactory;

import org.junit.jupiter.api.Test;

import processing.core.PVector;

class SpringMeshTest {

	/**
	 * A fresh closed box with node 0 fixed. Each call makes a new one, so each solver moves its
	 * own copy.
	 */
	static Mesh box() {
		Mesh box = MeshFactory.fabricateBox(2, 2, 2);
		box.constructTopology();
		box.getPoint(0).fix = true;
		return box;
	}

	/**
	 * Largest |current length - rest length| over all edges, with the rest length looked up by
	 * edge id.
	 */
	static float maxStretch(Mesh m, float[] rest) {
		float max = 0;
		for (Edge e : m.edges) max = Math.max(max, Math.abs(e.getLength() - rest[e.id]));
		return max;
	}

	@Test
	void springsPullAStretchedBoxBackToRestLengths() {
		Mesh a = box(), b = box();
		SpringMesh springs = new SpringMesh(a);
		springs.initDynamics();
		SpringMeshVelocity velocity = new SpringMeshVelocity(b);
		velocity.initDynamics();
		// Pulling node 6 out to (3,3,3) after init stretches some edge by more than 1.
		for (Mesh m : new Mesh[] {a, b}) m.getPoint(6).set(3, 3, 3);
		PVector fixed = a.getPoint(0).copy();
		assertTrue(maxStretch(a, springs.springDesiredLength) > 1);

		springs.doDynamics(300, 0.2f, false);
		velocity.doDynamics(300, 0.2f, false);
		// After 300 steps every edge is within 0.001 of its rest length in both solvers, and the
		// fixed node has not moved.
		assertEquals(0, maxStretch(a, springs.springDesiredLength), 1e-3);
		assertEquals(0, maxStretch(b, velocity.springDesiredLength), 1e-3);
		assertEquals(fixed, a.getPoint(0));
	}

	/** With tensionOnly a compressed spring is left alone by doDynamics and doDynamics2 of both classes. */
	@Test
	void tensionOnlyLeavesCompressedSpringsAlone() {
		Mesh m = new Mesh();
		m.addPoint(0, 0, 0);
		m.addPoint(2, 0, 0);
		m.addEdge(0, 1);
		SpringMesh springs = new SpringMesh(m);
		springs.initDynamics();
		SpringMeshVelocity velocity = new SpringMeshVelocity(m);
		velocity.initDynamics();
		// Both solvers were initialised at length 2, so moving node 1 to x 1 compresses the
		// spring. All four runs must leave both ends where they are.
		m.getPoint(1).x = 1;
		springs.doDynamics(5, 0.2f, true);
		springs.doDynamics2(5, 0.2f, true);
		velocity.doDynamics(5, 0.2f, true);
		velocity.doDynamics2(5, 0.2f, true);
		assertEquals(0, m.getPoint(0).x);
		assertEquals(1, m.getPoint(1).x);
	}

	/** doDynamics2 moves the nodes after each step, so a stretched spring shortens towards its rest length. */
	@Test
	void doDynamics2StepsFromTheMovedNodes() {
		// k 0 runs SpringMesh and k 1 runs SpringMeshVelocity, each on its own one-edge mesh of
		// rest length 1.
		for (int k = 0; k < 2; k++) {
			Mesh m = new Mesh();
			m.addPoint(0, 0, 0);
			m.addPoint(1, 0, 0);
			m.addEdge(0, 1);
			SpringMesh springs = new SpringMesh(m);
			SpringMeshVelocity velocity = new SpringMeshVelocity(m);
			if (k == 0) springs.initDynamics(); else velocity.initDynamics();
			m.getPoint(1).x = 2;
			if (k == 0) springs.doDynamics2(4, 0.25f, false); else velocity.doDynamics2(4, 0.25f, false);
			// Stretched to 2, the excess of 1 goes 0.5, 0.25, 0.125, 0.0625 over four steps,
			// giving 1.0625.
			assertEquals(1.0625f, m.getEdge(0).getLength(), 1e-5); // the stretch halves each step
		}
	}
}
