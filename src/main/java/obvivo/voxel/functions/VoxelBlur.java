/*
 * Gaussian smoothing of a flat float voxel array indexed x*nYZ + y*nZ + z. blur runs a one-axis
 * kernel along x, y and z, each pass reading the original values, and then averages the three
 * results. blur_exact convolves with the full 3D product of the same kernel. Both build the same
 * normalised 1D kernel and return a new array, which the VoxelSpace overloads store back into
 * values.
 */
package obvivo.voxel.functions;

import obvivo.voxel.VoxelSpace;

public class VoxelBlur {

    /**
     * Makes a non-cube kernel and sums the values together. Kernel is created
     * in 1D, and executed 3 times for a 3D kernel.
     *
     * @param grid
     * @param radius
     */
    public static void blur(VoxelSpace grid, int radius) {

        // Replaces the array reference, so any other holder of the old values array keeps the
        // unblurred data.
        grid.values = blur(grid.values, grid.nX, grid.nY, grid.nZ, radius);
    }

    /**
     * Same as blur but with the full 3D kernel, so the cost per voxel grows with the cube of 1 + 2
     * * radius.
     */
    public static void blur_exact(VoxelSpace grid, int radius) {
        grid.values = blur_exact(grid.values, grid.nX, grid.nY, grid.nZ, radius);
    }

    /**
     * Requires radius >= 0, since a negative radius gives a negative kernel length and the array
     * creation throws. Cells outside the grid are skipped, not clamped, so near the edges the
     * weights actually used sum to less than 1.
     */
    public static float[] blur(float[] values, int nX, int nY, int nZ, int radius) {
        int nYZ = nY * nZ;

        // sigma = radius/3; radius 0 takes sigma 1/3, as 0 would give a NaN kernel, and its
        // one-cell kernel leaves the values as they are.
        float sigma = Math.max(radius, 1) / 3.f;

        // For radius 3, sigma is 1 and the kernel has 7 taps at distances 3 down to -3. Before
        // normalising, the taps are proportional to exp(-d*d/2): 0.011, 0.14, 0.61, 1, and so on.
        // They sum to about 2.51, so the centre tap ends near 0.40.
        int kernelSize  = 1 + radius * 2;
        float[] kernel  = new float[kernelSize];          // fill this one with gaussian values.
        // factor scales every tap equally, so the normalisation below cancels it and only the exp
        // term shapes the kernel.
        float factor    = (float) (1.f / sigma * Math.sqrt(2.f * Math.PI));
        float sigmaSqr  = sigma * sigma * 2.f;
        float sumKernel = 0;

        int i;
        for (i = 0; i < kernelSize; i++) {
            int distance = (radius - i);
            kernel[i] = (float) (factor * Math.exp(-distance * distance / sigmaSqr));
            sumKernel +=  kernel[i];
        }

        // Dividing by the sum makes the taps add to 1, so a constant field stays constant away
        // from the edges.
        for (i = 0; i < kernelSize; i++) {
            kernel[i] /= sumKernel;
        }

        int index;

        int cX, cY, cZ;

        // Results go into temp while values is only read, so all three passes see the unblurred
        // input.
        float[] temp = new float[values.length];
        float sumV; // summed value. 

        // PASS X
        for (int x = 0; x < nX; x++) {
            for (int y = 0; y < nY; y++) {
                for (int z = 0; z < nZ; z++) {

                    sumV = 0;

                    for (i = 0; i < kernel.length; i++) {
                        cX = x + i - radius;

                        if (cX < 0) {
                            continue;
                        }
                        if (cX >= nX) {
                            continue;
                        }

                        index = getIndex(cX, y, z, nYZ, nZ);
                        sumV += values[index] * kernel[i];
                    }
                    
                    // The x pass writes with =, which initialises each cell; the y and z passes
                    // then add to it with +=.
                    temp[getIndex(x, y, z, nYZ, nZ)] = sumV;
                }
            }
        }

        // PASS Y
        for (int x = 0; x < nX; x++) {
            for (int y = 0; y < nY; y++) {
                for (int z = 0; z < nZ; z++) {

                    sumV = 0;

                    for (i = 0; i < kernel.length; i++) {
                        cY = y + i - radius;

                        if (cY < 0) {
                            continue;
                        }
                        if (cY >= nY) {
                            continue;
                        }

                        index = getIndex(x, cY, z, nYZ, nZ);
                        sumV += values[index] * kernel[i];
                    }

                    temp[getIndex(x, y, z, nYZ, nZ)] += sumV;
                }
            }
        }

        // PASS Z
        for (int x = 0; x < nX; x++) {
            for (int y = 0; y < nY; y++) {
                for (int z = 0; z < nZ; z++) {
                    sumV = 0;

                    for (i = 0; i < kernel.length; i++) {
                        cZ = z + i - radius;

                        if (cZ < 0) {
                            continue;
                        }
                        if (cZ >= nZ) {
                            continue;
                        }

                        index = getIndex(x, y, cZ, nYZ, nZ);
                        sumV += values[index] * kernel[i];
                    }

                    temp[getIndex(x, y, z, nYZ, nZ)] += sumV;
                }
            }
        }

        // temp now holds the sum of three one-axis blurs, and dividing by 3 gives their mean. A
        // single 1 with radius 3 keeps about 0.40 at its own cell, whereas blur_exact leaves about
        // 0.064 there.
        for (int j = 0; j < temp.length; j++) {
            temp[j] /= 3f;
        }

        return temp;
    }

    public static float[] blur_exact(float[] values, int nX, int nY, int nZ, int radius) {

        float[] temp = new float[values.length];

        int nYZ = nY * nZ;

        int kernelSize = 1 + radius * 2;
        float[][][] kernel = new float[kernelSize][kernelSize][kernelSize];
        float[] kernel1D = new float[kernelSize];

        //fill Kernel
        // radius 0 takes sigma 1/3, as in blur, and keeps the values
        float sigma = Math.max(radius, 1) / 3.f; // precompute factor for better runtime.
        float factor = (float) (1.f / sigma * Math.sqrt(2.f * Math.PI));
        float sigmaSqr = sigma * sigma * 2.f;

        float sumKernel = 0;

        for (int i = 0; i < kernelSize; i++) {
            int distance = (radius - i);
            kernel1D[i] = (float) (factor * Math.exp(-distance * distance / sigmaSqr));
            sumKernel +=  kernel1D[i];
        }

        for (int i = 0; i < kernelSize; i++) {
            kernel1D[i] /= sumKernel;
        }

        // initialise 3D - Kernel from 1D
        double sum = 0; // checksum of the 3D kernel

        for (int i = 0; i < kernelSize; i++) {
            for (int j = 0; j < kernelSize; j++) {
                for (int k = 0; k < kernelSize; k++) {
                    // Each 3D tap is the product of three 1D taps, so the 3D kernel also sums to 1
                    // and has blur's taps along each axis.
                    kernel[i][j][k] = kernel1D[i] * kernel1D[j] * kernel1D[k];
                    sum += kernel[i][j][k];
                }
            }
        }

        int index;

        int cX, cY, cZ;

        float sumV; // summed value. 

        for (int x = 0; x < nX; x++) {
            for (int y = 0; y < nY; y++) {
                for (int z = 0; z < nZ; z++) {

                    sumV = 0;

                    for (int i = 0; i < kernelSize; i++) {
                        for (int j = 0; j < kernelSize; j++) {
                            for (int k = 0; k < kernelSize; k++) {
                                // Offsets run from -radius to +radius on each axis, and any
                                // neighbour outside the grid is skipped, so its weight is left
                                // out.
                                cX = x + i - radius;
                                cY = y + j - radius;
                                cZ = z + k - radius;

                                if (cX < 0) {
                                    continue;
                                }
                                if (cX >= nX) {
                                    continue;
                                }
                                if (cY < 0) {
                                    continue;
                                }
                                if (cY >= nY) {
                                    continue;
                                }
                                if (cZ < 0) {
                                    continue;
                                }
                                if (cZ >= nZ) {
                                    continue;
                                }

                                index = getIndex(cX, cY, cZ, nYZ, nZ);
                                sumV += values[index] * kernel[i][j][k];

                            }
                        }
                    }

                    // Each output cell is written once and values is never written, so the result
                    // does not depend on visiting order.
                    temp[getIndex(x, y, z, nYZ, nZ)] = sumV;

                }
            }
        }

        return temp;
    }

    /**
     * Same layout as AbstractGrid.getIndex, with nYZ and nZ passed in because these methods are
     * static. For example, with nY 4 and nZ 5, the cell (1,2,3) is at 20 + 10 + 3 = 33.
     */
    public static int getIndex(int x, int y, int z, int nYZ, int nZ) {

        return x * nYZ + y * nZ + z;
    }
    
    private int[] boxes4Gauss(double sigma, int n) {
        double  pureDim  = Math.sqrt((12 * sigma * sigma / n) + 1);
        int     wl       = (int) Math.floor(pureDim);       // ideal 
        
        if(wl%2 == 0)wl--;
        int wu          = wl+2;
        
        double mIdeal = ((12 * sigma * sigma) - (n * wl * wl) - (4 * n * wl) - (3 * n)) / (-4 * wl - 4);
        int m         = (int)Math.round(mIdeal);
        
        //build the sizes array
        int[] sizes = new int[n];
        
        for(int i = 0; i< n; i++){
            sizes[i]  =  i<m ? wl: wu;
        }

        return sizes;
    }
    
    
    
}
