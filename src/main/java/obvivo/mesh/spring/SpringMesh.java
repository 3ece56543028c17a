package obvivo.mesh.spring;

import obvivo.mesh.Edge;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PVector;

/**
 * Elastic mesh.
 */
public class SpringMesh extends Mesh {

	public final static short COMPRESSION = 0;
	public final static short TENSION = 1;

	
	public float[] springDesiredLength;
	public short[] springType;
	
	public PVector[] nodeForce;
	
	public float[] springStress;
	public float[] springCompression;
	public float[] springTension;

	// extra data
	private PVector[] nodeMove;
	
	public float minStress;
	public float maxStress;
	

	/**
	 * Shares the wrapped mesh's edge, point and face containers rather than copying them, so
	 * changes made by the simulation show up in the source mesh too.
	 */
	public SpringMesh(Mesh mesh) {
		edges = mesh.edges;
		points = mesh.points;
		faces = mesh.faces;
	}

	public SpringMesh() {
	}
	
	public SpringMesh(String file) {
		super(file);
	}

	//=========================================================================
	
	public void setGravity(PVector gravity) {
		for ( int i = 0; i < nodeForce.length; i++ ) {
			// Every node gets the same vector instance, so a later in-place change to one
			// nodeForce entry changes them all; the force is added once per step, not scaled by
			// mass.
			nodeForce[i] = gravity;
		}
	}

	//=========================================================================
	// Dynamics
	
	/**
	 * Initializes dynamic properties.
	 */
	public void initDynamics() {
		
		// rebuild ids
		rebuildIds();
		
		// spring length
		springDesiredLength = new float[getNumEdges()];
		// All per-edge arrays are indexed by edge position, so they are only valid while the edge
		// list keeps the order and size it had here; call initDynamics again after editing the
		// mesh.
		springStress = new float[getNumEdges()];
		springCompression = new float[getNumEdges()];
		springTension = new float[getNumEdges()];
		
		// intermediate position (to change individual spring lengths)
		nodeMove = new PVector[getNumPoints()];

		// spring forces
		nodeForce = new PVector[getNumPoints()];
		
		// nodeMove and nodeForce have the point count as length, and node ids from rebuildIds
		// index into them.
		for ( int i = 0; i < nodeMove.length; i++ ) {
			nodeMove[i] = new PVector();
			nodeForce[i] = new PVector();
		}
		
		// initial edge lengths
		for ( int i = 0; i < getNumEdges(); i++ ) {
			Edge e = getEdge(i);
			// The rest length is the edge length at init time, so the current shape is the relaxed
			// state and a fresh mesh starts with zero stress.
			springDesiredLength[i] = e.getLength();
			// A factor of 1 gives full stiffness; 0 or less switches that direction off for the
			// edge.
			springCompression[i] = 1;
			springTension[i] = 1;
			springStress[i] = 0;
		}

	}
	
	public float[] getSpringDesiredLength() {
		return springDesiredLength;
	}

	public void setSpringDesiredLength(float[] springDesiredLength) {
		this.springDesiredLength = springDesiredLength;
	}

	/**
	 * Runs simulation for some steps with default parameters.
	 */
	public void doDynamics() {
		// Ten steps, each moving nodes by 0.2 of the length error shared over both ends.
		doDynamics(10, 0.2f, false);
	}
	
	public void doDynamics(PVector[] nodeForce, float[] springDesiredLength, float[] springForce, short[][] springType) {

	}

	/**
	 * Experimental version: runs simulation for specified steps, force must also be specified together with the constraint that only 
	 * stretches should be taken into account (elastobands). 
	 * The actual step magnitude is modulated with the current stretch level of an individual spring. 
	 * 
	 * @param steps
	 * @param force
	 * @param tensionOnly
	 */
	public void doDynamics2(int steps, float force, boolean tensionOnly) {

		// apply initial forces offset
		for ( int i = 0; i < getNumPoints(); i++ ) {
			// Forces are added only once, before the first step; nodes move after every step.
			nodeMove[i].add(nodeForce[i]);
		}
		
		for ( int j = 0; j < steps; j++ ) {

			// The range is reset per step, so after the run it holds only the last step's
			// stresses, which the display methods use.
			minStress = Float.MAX_VALUE;
			maxStress = Float.NEGATIVE_INFINITY;
			
			for ( int i = 0; i < getNumEdges(); i++ ) {
				Edge e = getEdge(i);
				Node n1 = e.n1;
				Node n2 = e.n2;
				
				PVector v12p = PVector.sub(e.n2, e.n1);
				float d = v12p.mag();
				float delta = d - springDesiredLength[i];
				
				// Counted for every edge, even one whose spring is switched off, so the range can
				// be wider than any stored stress.
				minStress = Math.min(delta, minStress);
				maxStress = Math.max(delta, maxStress);

				if ( delta > 0 && (springTension[i] > 0) ) {

					springStress[i] = delta;
	
	            	// Scaling the unit direction by delta*force gives a move of delta*force along
	            	// the edge; with force 0.2 and an edge 1.0 too long, each end moves 0.2 toward
	            	// the other. If d is 0 the division gives NaN positions.
	            	v12p.mult(delta*force/d*springTension[i]);
	            	
	            	// change length of each node
	            	nodeMove[n1.id].add(v12p);
	            	nodeMove[n2.id].sub(v12p);
				}
				else if ( delta < 0 && !tensionOnly && (springCompression[i] > 0) ) {
					
					// These repeat the update above and do not change the range.
					minStress = Math.min(delta, minStress);
					maxStress = Math.max(delta, maxStress);

					springStress[i] = delta;

	        		
	            	// :PROBLEM: for compression we reverse the forces (pushing instead of pulling!)
	            	v12p.mult(delta*force/d*springCompression[i]);
	            	
	            	// change length of each node
	            	nodeMove[n1.id].add(v12p);
	            	// Since delta is negative here, the same formula pushes the ends apart.
	            	nodeMove[n2.id].sub(v12p);
				}

			}
			
			
		
			// apply intermediate positions
			for ( int i = 0; i < nodeMove.length; i++ ) {
				Node node = getPoint(i);
				if ( !node.fix ) {
					node.add(nodeMove[i]);
				}
				// Clearing here keeps correction from leaking into the next step; fixed nodes are
				// cleared too, so their share is dropped.
				nodeMove[i].set(0,0,0);
			}
		}
		
	}
	
	/**
	 * Runs simulation for specified steps, force must also be specified together with the constraint that only 
	 * stretches should be taken into account (elastobands).
	 * 
	 * @param steps
	 * @param force
	 * @param tensionOnly
	 */
	public void doDynamics(int steps, float force, boolean tensionOnly) {

		// Each step adds node forces, sums all spring corrections at the start positions, then
		// moves every free node, so edge order does not change the result.
		for ( int j = 0; j < steps; j++ ) {

			// apply symmetric forces offset
			for ( int i = 0; i < getNumPoints(); i++ ) {
				nodeMove[i].add(nodeForce[i]);
			}

			minStress = Float.MAX_VALUE;
			maxStress = Float.NEGATIVE_INFINITY;
			
			for ( int i = 0; i < getNumEdges(); i++ ) {
				Edge e = getEdge(i);
				Node n1 = e.n1;
				Node n2 = e.n2;
				
				PVector v12p = PVector.sub(e.n2, e.n1);
				float d = v12p.mag();
				float delta = d - springDesiredLength[i];
				
				minStress = Math.min(delta, minStress);
				maxStress = Math.max(delta, maxStress);

				if ( delta > 0 && (springTension[i] > 0) ) {

					springStress[i] = delta;

	            	v12p.mult(delta*force/d*springTension[i]);
	            	
	            	// change length of each node
	            	nodeMove[n1.id].add(v12p);
	            	nodeMove[n2.id].sub(v12p);
				}
				else if ( delta < 0 && !tensionOnly && (springCompression[i] > 0) ) {
					
					minStress = Math.min(delta, minStress);
					maxStress = Math.max(delta, maxStress);

					springStress[i] = delta;

	            	v12p.mult(delta*force/d*springCompression[i]);
	            	
	            	// change length of each node
	            	nodeMove[n1.id].add(v12p);
	            	nodeMove[n2.id].sub(v12p);
				}
				
			}
			
			// apply intermediate positions
			for ( int i = 0; i < nodeMove.length; i++ ) {
				Node node = getPoint(i);
				if ( !node.fix ) {
					node.add(nodeMove[i]);
				}
				nodeMove[i].set(0,0,0);
			}
			
		}
		
		

	}

	/**
	 * Experimental method for external forces.
	 * 
	 * :PROBLEM: Note that the forces are not recalculated during the iterations, so you'll better use very small
	 * steps.
	 * 
	 * @param externalForces
	 * @param steps
	 * @param force
	 * @param tensionOnly
	 */
	public void doDynamics(PVector[] externalForces, int steps, float force, boolean tensionOnly) {
		
		for ( int j = 0; j < steps; j++ ) {

			// apply forces offset
			for ( int i = 0; i < getNumPoints(); i++ ) {
				// externalForces needs at least getNumPoints() entries, indexed by node id.
				nodeMove[i].add(externalForces[i]);
			}

			minStress = Float.MAX_VALUE;
			maxStress = Float.NEGATIVE_INFINITY;

			for ( int i = 0; i < getNumEdges(); i++ ) {
				Edge e = getEdge(i);
				Node n1 = e.n1;
				Node n2 = e.n2;

				PVector v12p = PVector.sub(e.n2, e.n1);
				float d = v12p.mag();
				float delta = d - springDesiredLength[i];

				// With tensionOnly false every edge is used, including those at rest length, which
				// give zero correction; springTension and springCompression do not apply here.
				if ( delta > 0 || !tensionOnly ) {
					
					minStress = Math.min(delta, minStress);
					maxStress = Math.max(delta, maxStress);
					
					springStress[i] = delta;

					v12p.mult(delta*force/d);

					// change length of each node
					nodeMove[n1.id].add(v12p);
					nodeMove[n2.id].sub(v12p);
				}
				
			}
			
			// apply intermediate positions
			for ( int i = 0; i < nodeMove.length; i++ ) {
				Node node = getPoint(i);
				if ( !node.fix ) {
					node.add(nodeMove[i]);
				}
				nodeMove[i].set(0,0,0);
			}
		}
		
	}

	
	//=========================================================================
	// Display
	
	public void displayStress(PGraphics g) {
		// If every stress is equal, or before any run, the range is taken as 1 so the hue stays 0.
		float dStress = maxStress > minStress ? maxStress - minStress : 1;
		g.pushStyle();
		g.colorMode(PApplet.HSB, 255);

		for ( int i = 0; i < edges.size(); i++ ) {
			float stress = springStress[i];
			
			// Maps stress linearly from the last range onto hue 0..255, lowest stress first.
			g.stroke(255f*(stress-minStress)/dStress, 255, 255);	
			
			Edge e = edges.get(i);
			e.display3D(g);
		}

		g.popStyle();
	}
	
	public void displayStress2D(PGraphics g) {
		float dStress = maxStress > minStress ? maxStress - minStress : 1;
		g.pushStyle();
		g.colorMode(PApplet.HSB, 255);

		for ( int i = 0; i < edges.size(); i++ ) {
			float stress = springStress[i];
			
			g.stroke(255f*(stress-minStress)/dStress, 255, 255);	
			
			Edge e = edges.get(i);
			e.display2D(g);
		}

		g.popStyle();
	}
	
}
