package obvivo.polygon;

import processing.core.PVector;

public class TriangleFunctions {

	final static float SMALL_NUM = 0.000000001F;
	
	// signed volume of the tetrahedron spanned by the triangle and the origin
	public static float signedVolumeOfTriangle(PVector p1, PVector p2, PVector p3) {
		// Each product pairs one coordinate from each point; the signed sum below is the 3x3
		// determinant of the rows p1, p2, p3, which is the scalar triple product p1 . (p2 x p3).
		float v321 = p3.x * p2.y * p1.z;
		float v231 = p2.x * p3.y * p1.z;
		float v312 = p3.x * p1.y * p2.z;
		float v132 = p1.x * p3.y * p2.z;
		float v213 = p2.x * p1.y * p3.z;
		float v123 = p1.x * p2.y * p3.z;
		// The sign follows the winding as seen from the origin, so summing over a closed mesh with
		// consistent winding cancels the origin's position and leaves the enclosed volume.
		return (1.0F / 6.0F) * (-v321 + v231 + v312 - v132 - v213 + v123);
	}

	/**
	 * Instance twin of closestPointOnSurface with the same steps; a change made to one must be
	 * made to the other.
	 */
	public PVector closestPointOnSurface02(PVector a, PVector b, PVector c, PVector p) {
		PVector ab = PVector.sub(b, a);
		PVector ac = PVector.sub(c, a);
		PVector bc = PVector.sub(c, b);

		PVector ap;
		ap = PVector.sub(p, a);
		float snom = PVector.dot(ap, ab);
		// Each nom/denom pair measures p along an edge from both ends; both non-negative means p
		// projects onto the segment, which is what the edge tests below rely on.
		float sdenom = PVector.dot(PVector.sub(p, b), PVector.sub(a, b));
		float tnom = PVector.dot(PVector.sub(p, a), ac);
		float tdenom = PVector.dot(PVector.sub(p, c), PVector.sub(a, c));

		// Vertex regions are tested before any edge region, so a point behind a corner returns the
		// vertex itself and not a clamped edge projection.
		if (snom <= 0.0f && tnom <= 0.0f)
			return a; // Vertex region early out

		float unom = PVector.dot(PVector.sub(p, b), bc);
		float udenom = PVector.dot(PVector.sub(p, c), PVector.sub(b, c));

		if (sdenom <= 0.0f && unom <= 0.0f)
			return b; // Vertex region early out
		if (tdenom <= 0.0f && udenom <= 0.0f)
			return c; // Vertex region early out

		// P is outside (or on) AB if the triple scalar product [N PA PB] <= 0
		PVector n = PVector.cross(PVector.sub(b, a), PVector.sub(c, a), null);
		// n is not normalised; only the signs of vc, va and vb and their ratios are used, so its
		// length cancels out.
		float vc = PVector.dot(n, PVector.cross(PVector.sub(a, p), PVector.sub(b, p), null));
		// If P outside AB and within feature region of AB,
		// return projection of P onto AB
		if (vc <= 0.0f && snom >= 0.0f && sdenom >= 0.0f) {
			// ab is a fresh vector from PVector.sub, so scaling it in place does not change the
			// caller's points. Example: snom 1, sdenom 3 gives a + 0.25 * ab.
			ab.mult(snom / (snom + sdenom));
			ab.add(a);
			return ab;// a + snom / (snom + sdenom) * ab;
		}

		// P is outside (or on) BC if the triple scalar product [N PB PC] <= 0
		float va = PVector.dot(n, PVector.cross(PVector.sub(b, p), PVector.sub(c, p), null));
		// If P outside BC and within feature region of BC,
		// return projection of P onto BC
		if (va <= 0.0f && unom >= 0.0f && udenom >= 0.0f) {
			bc.mult(unom / (unom + udenom));
			bc.add(b);
			return bc;
		}

		// P is outside (or on) CA if the triple scalar product [N PC PA] <= 0
		float vb = PVector.dot(n, PVector.cross(PVector.sub(c, p), PVector.sub(a, p), null));
		// If P outside CA and within feature region of CA,
		// return projection of P onto CA
		if (vb <= 0.0f && tnom >= 0.0f && tdenom >= 0.0f) {
			ac.mult(tnom / (tnom + tdenom));
			ac.add(a);
			return ac;
		}

		// P must project inside face region. Compute Q using barycentric
		// coordinates
		float u = va / (va + vb + vc);
		float v = vb / (va + vb + vc);
		float w = 1.0f - u - v; // = vc / (va + vb + vc)
		PVector au = PVector.mult(a, u);
		PVector bv = PVector.mult(b, v);
		PVector cw = PVector.mult(c, w);

		au.add(bv);
		au.add(cw);
		return au;// u * a + v * b + w * c;
	}

	/**
	 * Finds the point of triangle abc nearest to p by testing the Voronoi regions in order:
	 * vertices, then edges, then the face. The order matters because each later test assumes the
	 * earlier regions were ruled out.
	 */
	public static PVector closestPointOnSurface(PVector a, PVector b, PVector c, PVector p) {
		PVector ab = PVector.sub(b, a);
		PVector ac = PVector.sub(c, a);
		PVector bc = PVector.sub(c, b);

		PVector ap;
		ap = PVector.sub(p, a);
		float snom = PVector.dot(ap, ab);
		float sdenom = PVector.dot(PVector.sub(p, b), PVector.sub(a, b));
		float tnom = PVector.dot(PVector.sub(p, a), ac);
		float tdenom = PVector.dot(PVector.sub(p, c), PVector.sub(a, c));

		if (snom <= 0.0f && tnom <= 0.0f)
			return a; // Vertex region early out

		float unom = PVector.dot(PVector.sub(p, b), bc);
		float udenom = PVector.dot(PVector.sub(p, c), PVector.sub(b, c));

		if (sdenom <= 0.0f && unom <= 0.0f)
			return b; // Vertex region early out
		if (tdenom <= 0.0f && udenom <= 0.0f)
			return c; // Vertex region early out

		// P is outside (or on) AB if the triple scalar product [N PA PB] <= 0
		PVector n = PVector.cross(PVector.sub(b, a), PVector.sub(c, a), null);
		float vc = PVector.dot(n, PVector.cross(PVector.sub(a, p), PVector.sub(b, p), null));
		// If P outside AB and within feature region of AB,
		// return projection of P onto AB
		if (vc <= 0.0f && snom >= 0.0f && sdenom >= 0.0f) {
			ab.mult(snom / (snom + sdenom));
			ab.add(a);
			// The result is always a new vector and is never one of the inputs, except on the
			// vertex early outs, which return the caller's a, b or c itself.
			return ab;// a + snom / (snom + sdenom) * ab;
		}

		// P is outside (or on) BC if the triple scalar product [N PB PC] <= 0
		float va = PVector.dot(n, PVector.cross(PVector.sub(b, p), PVector.sub(c, p), null));
		// If P outside BC and within feature region of BC,
		// return projection of P onto BC
		if (va <= 0.0f && unom >= 0.0f && udenom >= 0.0f) {
			bc.mult(unom / (unom + udenom));
			bc.add(b);
			return bc;
		}

		// P is outside (or on) CA if the triple scalar product [N PC PA] <= 0
		float vb = PVector.dot(n, PVector.cross(PVector.sub(c, p), PVector.sub(a, p), null));
		// If P outside CA and within feature region of CA,
		// return projection of P onto CA
		if (vb <= 0.0f && tnom >= 0.0f && tdenom >= 0.0f) {
			ac.mult(tnom / (tnom + tdenom));
			ac.add(a);
			return ac;
		}

		// P must project inside face region. Compute Q using barycentric
		// coordinates
		float u = va / (va + vb + vc);
		float v = vb / (va + vb + vc);
		float w = 1.0f - u - v; // = vc / (va + vb + vc)
		PVector au = PVector.mult(a, u);
		PVector bv = PVector.mult(b, v);
		PVector cw = PVector.mult(c, w);

		au.add(bv);
		au.add(cw);
		return au;// u * a + v * b + w * c;
	}

	public static float determinant(float a, float b, float c, float d, float e, float f, float g, float h, float i) {

		// Cofactor expansion of the matrix with rows (a b c), (d e f), (g h i).
		return a * e * i - a * f * h - b * d * i + b * f * g + c * d * h - c * e * g;
	}

	public static float getTriangleArea3D(PVector a, PVector b, PVector c) {
		return getTriangleArea3D(a.x, a.y, a.z, b.x, b.y, b.z, c.x, c.y, c.z);
	}

	public static float getTriangleArea3D(float xa, float ya, float za, float xb, float yb, float zb, float xc,
			float yc, float zc) {
		// Each determinant with a row of ones is twice the signed area of the triangle projected
		// onto one coordinate plane; the root of their squared sum is twice the 3D area, hence the
		// 0.5.
		return (float) (0.5 * Math.sqrt(Math.pow(determinant(xa, xb, xc, ya, yb, yc, 1, 1, 1), 2)
				+ Math.pow(determinant(ya, yb, yc, za, zb, zc, 1, 1, 1), 2)
				+ Math.pow(determinant(za, zb, zc, xa, xb, xc, 1, 1, 1), 2)));
	}

	// ray/triangle intersection; the ray starts at r0 and points towards r1
	public static PVector rayTriIntersection(PVector vertex0, PVector vertex1, PVector vertex2,
			PVector r0, PVector r1) {
		PVector e1, e2;

		PVector h, s, q;
		float a, f, u, v;
		e1 = PVector.sub(vertex1, vertex0);
		e2 = PVector.sub(vertex2, vertex0);

		// d is not normalised, so t is measured in units of |r1 - r0|: t = 1 lands exactly on r1.
		// Hits beyond r1 are still returned.
		PVector d = PVector.sub(r1, r0);
		h = d.cross(e2);
		a = PVector.dot(e1, h);

		// Near-zero a means d lies in the triangle's plane. SMALL_NUM is an absolute bound, so
		// very small triangles can be rejected as parallel.
		if (a > -SMALL_NUM && a < SMALL_NUM)
			return null; // This ray is parallel to this triangle.

		f = 1.0F / a;
		s = PVector.sub(r0, vertex0);
		u = f * PVector.dot(s, h);
		// u and v are the barycentric coordinates of the hit; leaving [0,1] or u + v > 1 means the
		// line misses the triangle. Hits exactly on an edge are kept.
		if (u < 0.0F || u > 1.0F)
			return null;
		q = s.cross(e1);
		v = f * PVector.dot(d, q);
		if (v < 0.0F || u + v > 1.0F)
			return null;
		float t = f * PVector.dot(e2, q);

		// The strict bound drops hits at or behind r0, including a start point lying on the
		// triangle.
		if (t > SMALL_NUM) { // ray intersection
			d.mult(t);
			d.add(r0);
			return d;// r0 + t * d;

		} else // This means that there is a line intersection but not a ray
				// intersection.
			return null;
	}

}
