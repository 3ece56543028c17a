/*
 * Traces iso-lines through a grid of scalar samples by marching squares. The constructor builds nX
 * by nY vertices at integer positions, plus unit edges and cells that share those vertex objects.
 * Callers set vertex z values with setValues, then call calculate, which places a crossing node on
 * each edge before each cell picks node pairs from edgeTable. getLines returns those nodes, where
 * entries 0 and 1 form one segment, 2 and 3 the next, and so on.
 */
package obvivo.blobDetector;

import java.util.Vector;

import processing.core.PVector;

public class MCSquareEngine {
	public int nX, nY;
	public MCSquare[] squares;
	public MCEdge2D[] edges;
	public PVector[][] vertices;
	public float iso;

	Vector<PVector> lines = new Vector<PVector>();
	// pairs of square edge indices per case, four entries per case
	private static final int[] edgeTable = { -1, -1, -1, -1, 0, 3, -1, -1, 1, 0, -1, -1, 1, 3, -1, -1, 2, 1, -1, -1, 0, 3, 2, 1, 2, 0, -1, -1, 2, 3,
			-1, -1, 3, 2, -1, -1, 0, 2, -1, -1, 1, 0, 3, 2, 1, 2, -1, -1, 3, 1, -1, -1, 0, 1, -1, -1, 3, 0, -1, -1, -1, -1, -1, -1 };

	private void initSquares(int nX, int nY) {
		this.nX = nX;
		this.nY = nY;
		this.vertices = new PVector[nX][nY];
		for (int x = 0; x < nX; x++) {
			for (int y = 0; y < nY; y++) {
				PVector vertex = new PVector(x, y);
				vertices[x][y] = vertex;
			}
		}
		// Horizontal edges are listed first, then vertical ones; edgesX and edgesY let each cell
		// reach the edges it shares with its neighbours.
		Vector<MCEdge2D> edges = new Vector<MCSquareEngine.MCEdge2D>();
		MCEdge2D[][] edgesX = new MCEdge2D[nX - 1][nY];
		for (int x = 0; x < nX - 1; x++) {
			for (int y = 0; y < nY; y++) {
				MCEdge2D edge = new MCEdge2DHor(vertices[x][y], vertices[x + 1][y]);
				edgesX[x][y] = edge;
				edges.add(edge);
			}
		}

		MCEdge2D[][] edgesY = new MCEdge2D[nX][nY - 1];
		for (int x = 0; x < nX; x++) {
			for (int y = 0; y < nY - 1; y++) {
				MCEdge2D edge = new MCEdge2DVer(vertices[x][y], vertices[x][y + 1]);
				edgesY[x][y] = edge;
				edges.add(edge);
			}
		}
		this.edges = new MCEdge2D[edges.size()];
		for (int i = 0; i < edges.size(); i++) {
			this.edges[i] = edges.get(i);
		}

		// now build squares
		Vector<MCSquare> squares = new Vector<MCSquareEngine.MCSquare>();
		for (int x = 0; x < nX - 1; x++) {
			for (int y = 0; y < nY - 1; y++) {
				MCSquare square = new MCSquare();
				// Corner i and corner i+1 (mod 4) bound edge i, which is the numbering edgeTable
				// uses.
				PVector[] squareVertices = new PVector[4];
				squareVertices[0] = vertices[x][y];
				squareVertices[1] = vertices[x + 1][y];
				squareVertices[2] = vertices[x + 1][y + 1];
				squareVertices[3] = vertices[x][y + 1];
				square.v = squareVertices;
				MCEdge2D[] squareEdges = new MCEdge2D[4];
				squareEdges[0] = edgesX[x][y];
				squareEdges[1] = edgesY[x + 1][y];
				squareEdges[2] = edgesX[x][y + 1];
				squareEdges[3] = edgesY[x][y];
				square.edges = squareEdges;
				squares.add(square);
			}
		}
		this.squares = new MCSquare[squares.size()];
		for (int i = 0; i < squares.size(); i++) {
			this.squares[i] = squares.get(i);
		}
	}

	public Vector<PVector> getLines() {
		return lines;
	}

	public MCSquareEngine(int nX, int nY) {
		initSquares(nX, nY);
	}

	/**
	 * All edge nodes are placed before any cell reads them; lines is replaced, so a list taken
	 * earlier from getLines keeps the old segments.
	 */
	public void calculate(float iso) {
		this.iso = iso;
		for (int i = 0; i < edges.length; i++) {
			edges[i].calculateMidPoint(iso);
		}
		lines = new Vector<PVector>();
		for (int i = 0; i < squares.length; i++) {
			lines.addAll(squares[i].getVertices(iso));
		}
	}

	class MCSquare {
		public MCEdge2D[] edges;
		public PVector[] v;

		/**
		 * Bit i is set when corner i lies above iso; the shifts put corner 0 in bit 0, so only
		 * corners 0 and 2 above gives 5.
		 */
		public int getCaseNumber(float iso) {
			int caseNumber = 0;
			for (int i = 3; i > -1; i--) {
				if (v[i].z > iso) {
					caseNumber++;
				}
				if (i > 0) {
					caseNumber = caseNumber << 1;
				}
			}
			return caseNumber;
		}

		public Vector<PVector> getVertices(float iso) {
			Vector<PVector> vertices = new Vector<PVector>();
			int caseNumber = getCaseNumber(iso);
			int offset = caseNumber * 4;
			// Each case has two edge-pair slots, with -1 marking an empty one; case 1 reads 0,3, a
			// segment from edge 0's node to edge 3's node.
			for (int i = offset; i < offset + 4; i += 2) {
				int index = edgeTable[i];
				if (index > -1) {
					vertices.add(edges[index].node);
					int index2 = edgeTable[i + 1];
					vertices.add(edges[index2].node);
				}
			}

			return vertices;
		}
	}

	public int getIndex(int x, int y) {
		// x varies fastest; with nX = 4, (1, 2) gives 9.
		return x + y * nX;
	}

	/**
	 * values needs at least nX * nY entries in getIndex order.
	 */
	public void setValues(int[] values) {
		for (int x = 0; x < nX; x++) {
			for (int y = 0; y < nY; y++) {
				vertices[x][y].z = values[getIndex(x, y)];
			}
		}
	}

	public void setValues(float[] values) {
		for (int x = 0; x < nX; x++) {
			for (int y = 0; y < nY; y++) {
				vertices[x][y].z = values[getIndex(x, y)];
			}
		}
	}

	public void setValues(float[][] values) {
		for (int x = 0; x < nX; x++) {
			for (int y = 0; y < nY; y++) {
				vertices[x][y].z = values[x][y];
			}
		}
	}

	class MCEdge2D {
		public PVector v1;
		public PVector v2;
		public PVector node;
		int dX, dY;

		public MCEdge2D(PVector v1, PVector v2) {
			this.v1 = v1;
			this.v2 = v2;
			this.dX = (int) (v2.x - v1.x);
			this.dY = (int) (v2.y - v1.y);
		}

		public float getT(float iso) {
			// With v1.z = 2, v2.z = 6 and iso = 3, t = 0.25.
			return (iso - v1.z) * 1f / (v2.z - v1.z);
		}

		public void calculateMidPoint(float iso) {

		}
	}

	class MCEdge2DVer extends MCEdge2D {

		public MCEdge2DVer(PVector v1, PVector v2) {
			super(v1, v2);
		}

		@Override
		public void calculateMidPoint(float iso) {
			// Ends on opposite sides of iso keep getT's divisor non-zero; node is set only then,
			// and t is added to v1.y directly since vertices are one unit apart.
			boolean pos1 = v1.z <= iso;
			boolean pos2 = v2.z <= iso;
			if (pos1 != pos2) {
				// yes, we have an iso-crossing

				float t = getT(iso);
				if (t >= 0 && t <= 1) {
					float y = v1.y + t;
					node = new PVector(v1.x, y);
				}
			}
		}

	}

	class MCEdge2DHor extends MCEdge2D {

		public MCEdge2DHor(PVector v1, PVector v2) {
			super(v1, v2);
		}

		@Override
		public void calculateMidPoint(float iso) {
			boolean pos1 = v1.z <= iso;
			boolean pos2 = v2.z <= iso;
			if (pos1 != pos2) {
				// yes, we have an iso-crossing

				float t = getT(iso);
				if (t >= 0 && t <= 1) {
					float x = v1.x + t;
					node = new PVector(x, v1.y);
				}
			}
		}

	}
}
