package obvivo.voxel;

import obvivo.primitives.Box;

import processing.core.PVector;

/**
 * Abstract class for Voxel-space like structures. 
 *
 */
public abstract class AbstractGrid {

    /**
     * Cell counts per axis. nYZ and n are derived from them and must be recomputed through
     * update() after they change.
     */
    public int nX; 
    public int nY; 
    public int nZ; 
    public int nYZ; 
    public int n; 
    
    public float x1 = 0;
    public float y1 = 0;
    public float z1 = 0;
    public float dim = 1;
    
    /**
     * The diagonal step lengths are static, so calling update() on any grid changes them for all
     * grids.
     */
    public static float d1 = 1;
    public static float d2 = (float) Math.sqrt(2);
    public static float d3 = (float) Math.sqrt(3);
    
    public void update(){
        nYZ = nY*nZ;
        n   = nX*nY*nZ;
        d1 = dim;
        d2 = dim * (float)Math.sqrt(2.0);
        d3 = dim * (float)Math.sqrt(3.0);
    }
    
   /**
     *  get the index at position X,Y,Z. 
     * @param x
     * @param y
     * @param z
     * @return 
     */
    public int getIndex(int x, int y, int z) {
        // X-major layout, with z varying fastest. For nY=4 and nZ=5, (2,1,3) gives 2*20+1*5+3 =
        // 48.
        return x * nYZ + y * nZ + z;
    }
    
    /**
     * get x-int position (0,.. nX) from index 
     * @param index
     * @return 
     */
    public int getX(int index) {
        // This is the inverse of getIndex. Index 48 with nYZ=20, nZ=5, nY=4 gives x=2, y=1, z=3.
        return index/nYZ;
    }
    
    /**
     * get y-int position (0,..nY) from index
     * @param index
     * @return 
     */
    public int getY(int index) {
        return (index/nZ) % nY;
    }

    /**
     * get z-int position (0,..nZ) from index 
     * @param index
     * @return 
     */
    public int getZ(int index) {
        return index % nZ;
    }
    
    /**
     * get world position from index. 
     * @param index
     * @param result 
     */
    public void getPos(int index, PVector result) {
        result.x = getXFloat(getX(index));
        result.y = getYFloat(getY(index));
        result.z = getZFloat(getZ(index));
    }

   
    public float getXFloat(int x) {
        return x1 + x*dim;
    }
     
    public float getYFloat(int y) {
        return y1 + y*dim;
    }

    public float getZFloat(int z) {
        return z1 + z*dim;
    }
  
    /**
     * get point value to voxel space index-value. returns voxel index x
     */
    public int getXInt(float x) {
        // The (int) cast truncates toward zero, so points just below x1 also land in cell 0
        // instead of -1.
        return (int) ((x - x1)/dim);     
    }

    public int getYInt(float y) {
        return (int) ((y - y1)/dim);
    }
    
    public int getZInt(float z) {
        return (int) ((z - z1)/dim);  
    }
  
    public float x1() {
        return x1;
    }
     
    public float y1() {
        return y1;
    }

    public float z1() {
        return z1;
    }
  
    public float x2() {
        return x1 + nX*dim;
    }
    
    public float y2() {
        return y1 + nY*dim;
    }
    
    public float z2() {
        return z1 + nZ*dim;
    }
    
       
    public float cX() {
        return (x1() + x2()) * 0.5f;
    }
    
    public float cY() {
        return (y1() + y2()) * 0.5f;
    }
    
    public float cZ() {
        return (z1() + z2()) * 0.5f;
    }
   
    public Box getBounds3D() {
        return new Box(x1, y1, z1, x1 + dim*nX, y1 + dim*nY, z1 + dim*nZ);
    } 
    
    /**
     * Maps v linearly from [s1,s2] to [t1,t2]. A zero-width source range returns t1 instead of
     * dividing by zero.
     */
    public static float map(float v, float s1, float s2, float t1, float t2){
        if(s1 == s2) return t1;
        return (t2 - t1)*(v -s1)/(s2-s1) + t1; 
    }
    
    
    
}
