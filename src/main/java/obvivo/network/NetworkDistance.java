/*
 * Computes, in place, the hop distance from every node of a graph to its nearest source node,
 * where sources are the entries already equal to 0 and nbs lists each node's neighbours.
 * Non-source entries must start larger than any distance they should receive; those not reachable
 * keep their starting value.
 */
package obvivo.network;

public class NetworkDistance {
    public static void calculateDistance(int[][] nbs, float[] distances) {

        // A queue of node indices: entries from iStart to iNext are the current level still to
        // expand.
        int[] candidates = new int[distances.length];

        int iStart = 0;
        int iNext = 0;

        //init
        for (int i = 0; i < distances.length; i++) {
            if (distances[i] == 0) {
                candidates[iNext] = i;
                iNext++;
            }
        }

        //algo
        while (iNext > iStart) {
            int iEnd = iNext;
            for (int i = iStart; i < iEnd; i++) {
                int c = candidates[i];
                for (int j = 0; j < nbs[c].length; j++) {
                    int n = nbs[c][j];
                    if ((distances[c] + 1) < distances[n]) {
                        distances[n] = distances[c] + 1;
                        candidates[iNext] = n;
                        iNext++;
                    }
                }
            }
            iStart = iEnd;
        }
    }
}
