package obvivo.mesh.spring;

import obvivo.mesh.Edge;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PVector;

/**
 * Spring mesh with simple velocity computation.
 */
public class SpringMeshVelocity extends Mesh {

	/**
	 * Same fields and stepping as SpringMesh; the velocity array is declared but never set or read
	 * here.
	 */
	public final static short COMPRESSION = 0;
	public final static short TENSION = 1;

	
	public float[] springDesiredLength;
	public short[] springType;
	
	public PVector[] velocity;
	
	public PVector[] nodeForce;
	
	public float[] springStress;
	public float[] springCompression;
	public float[] springTension;

	// extra data
	private PVector[] nodeMove;
	
	public float minStress;
	public float maxStress;
	

	/**
	 * Shares the wrapped mesh's edge, point and face containers, so node moves also change the
	 * source mesh.
	 */
	public SpringMeshVelocity(Mesh mesh) {
		edges = mesh.edges;
		points = mesh.points;
		faces = mesh.faces;
	}

	public SpringMeshVelocity() {
	}
	
	public SpringMeshVelocity(String file) {
		super(file);
	}

	//=========================================================================
	
	public void setGravity(PVector gravity) {
		for ( int i = 0; i < nodeForce.length; i++ ) {
			// One shared vector for all nodes, so changing it in place changes the force on every
			// node.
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
		// Per-edge arrays follow edge order at init time; call initDynamics again after adding or
		// removing edges.
		springStress = new float[getNumEdges()];
		springCompression = new float[getNumEdges()];
		springTension = new float[getNumEdges()];
		
		// intermediate position (to change individual spring lengths)
		nodeMove = new PVector[getNumPoints()];

		// spring forces
		nodeForce = new PVector[getNumPoints()];
		
		for ( int i = 0; i < nodeMove.length; i++ ) {
			nodeMove[i] = new PVector();
			nodeForce[i] = new PVector();
		}
		
		// initial edge lengths
		for ( int i = 0; i < getNumEdges(); i++ ) {
			Edge e = getEdge(i);
			// The current edge length becomes the rest length, so the mesh starts relaxed with
			// zero stress.
			springDesiredLength[i] = e.getLength();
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

	public void simulateStep() {
	}
	
	/**
	 * Runs simulation for some steps with default parameters.
	 */
	public void doDynamics() {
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
			// Forces are applied once, before the first step; nodes move after every step.
			nodeMove[i].add(nodeForce[i]);
		}
		
		for ( int j = 0; j < steps; j++ ) {

			// Reset per step, so only the last step's range is kept for display.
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
	
	            	// The move equals delta*force along the edge for each end; with d at 0 this is
	            	// NaN.
	            	v12p.mult(delta*force/d*springTension[i]);
	            	
	            	// change length of each node
	            	nodeMove[n1.id].add(v12p);
	            	nodeMove[n2.id].sub(v12p);
				}
				else if ( delta < 0 && !tensionOnly && (springCompression[i] > 0) ) {
					
					minStress = Math.min(delta, minStress);
					maxStress = Math.max(delta, maxStress);

					springStress[i] = delta;

	        		
	            	// :PROBLEM: for compression we reverse the forces (pushing instead of pulling!)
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
				// Clearing also drops the correction meant for fixed nodes, so none carries into
				// the next step.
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

		// Corrections from all edges are taken at the step's start positions and applied together,
		// so edge order does not affect the result.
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

	            	// Negative delta flips the direction, pushing too-short edges apart.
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

				// With tensionOnly false, compressed edges are pulled back too; the per-edge
				// stiffness factors are ignored here.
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
		// Equal stresses, or none yet, give range 1 in place of 0, so the hue stays 0.
		float dStress = maxStress > minStress ? maxStress - minStress : 1;
		g.pushStyle();
		g.colorMode(PApplet.HSB, 255);

		for ( int i = 0; i < edges.size(); i++ ) {
			float stress = springStress[i];
			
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
