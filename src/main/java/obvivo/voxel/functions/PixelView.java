package obvivo.voxel.functions;

import obvivo.voxel.VoxelSpace;

import java.util.Vector;

public class PixelView extends VoxelSpace {

    VoxelSpace obstacles;

    public PixelView(int nX, int nY, int nZ) {
        super(nX, nY, nZ);
    }

    /**
     * use z = 0 for obstacles
     *
     * @param obstacles
     */
    public void viewAnalyse(VoxelSpace obstacles) {
        this.obstacles = obstacles;
        for (int x = 0; x < obstacles.nX; x++) {
            for (int y = 0; y < obstacles.nY; y++) {
                viewAnalyse(obstacles, x, y);
            }
        }
    }

    public void viewAnalyse(VoxelSpace obstacles, int x, int y) {
        this.obstacles = obstacles;
        // Casts view rays from cell (x,y) in the four axis directions. Visible obstacle cells get
        // 1 added at z=0.
        stepView(x, y, 1, 0); //steps in positive X-direction
        stepView(x, y, -1, 0);
        stepView(x, y, 0, 1);
        stepView(x, y, 0, -1);
    }

    /**
     * Events come in pairs that bound a wedge of view. Each pair is stepped outward, and the cells
     * between its two events are scanned across.
     */
    public void stepView(int x, int y, int stepX, int stepY) {
        // step from the neighbourhood of 3 pixels
        Vector<ViewEvent> events = new Vector<ViewEvent>();

        int plusX;
        int plusY;

        if (stepX != 0) {
            // The start wedge spans a unit width along the perpendicular axis. Its end rays spread
            // by one cell on each side per step, so the view widens.
            events.add(new ViewEvent(x, y, x + stepX, y - 1));
            events.add(new ViewEvent(x, y + 1, x + stepX, y + 2));

            plusX = 0;
            plusY = 1;
        } else {

            events.add(new ViewEvent(x, y, x - 1, y + stepY));
            events.add(new ViewEvent(x + 1, y, x + 2, y + stepY));

            plusX = 1;
            plusY = 0;

        }

        Vector<ViewEvent> nextEvents = new Vector<ViewEvent>();

        // while there are still events to be treated. 
        while (events.size() > 0) {

            nextEvents = new Vector<ViewEvent>();

            //step all events forward
            for (int j = 0; j < events.size(); j++) {
                events.get(j).stepForward();
            }

            //operate on all events
            for (int i = 0; i < events.size(); i += 2) {

                //pick two neighbour cells that are currently being treated
                ViewEvent cEvent0 = events.get(i);
                // This assumes the event count is always even. Every pair adds events only at
                // on/off boundaries, so if the scan ends in the "in" state, cEvent1 is added to
                // close the pair.
                ViewEvent cEvent1 = events.get(i + 1);

                // if both events have the same position, the pair is dropped. 
                // otherwise, we take into account all the voxels between two events. 
                if ((cEvent0.x == cEvent1.x) && (cEvent0.y == cEvent1.y)) {


                } else {

                    // add affected pixels to grid-visiblity 
                    // keep track bool for "in/out" 
                    // starts with "false"
                    int cX = cEvent0.x;
                    int cY = cEvent0.y;

                    boolean start = false;
                    boolean value;

                    //do a first voxel-valuecheck 
                    value = isObstacle(cX, cY);

                    //if first voxel in box is filled, add it, and toggle "in"-status to true. 
                    if (value) {
                        add(cX, cY, 0, 1.f);
                        nextEvents.add(cEvent0);
                        start = !start;
                    }

                    cX = cX + plusX;
                    cY = cY + plusY;

                    //do another loop over all cells inside the box. 
                    //the boxes now depend on plusX, plusY ... box may be horizontal or vertical. 

                    while (cX != cEvent1.x || cY != cEvent1.y) {

                        value = isObstacle(cX, cY);

                        //add cells to ground-visibility, if an obstacle is present. 
                        if (value) {
                            add(cX, cY, 0, 1.f);
                        }

                        //if a state change from 0 (black) to 1 (white), or from 1 to 0, - boundary. 
                        if (start != value) {
                            // The new ray starts at this boundary cell and points away from the
                            // origin, ending at twice the offset. For example, origin (2,2) and
                            // cell (5,3) give an end of (8,4).
                            ViewEvent vEvent = new ViewEvent(cX, cY, cX + cX - x, cY + cY - y);
                            nextEvents.add(vEvent);

                            start = !start;
                        }

                        cX = cX + plusX;
                        cY = cY + plusY;
                    }

                    // if the state is still "in" at the end, the end-event closes the pair. 
                    if (start == true) {
                        nextEvents.add(cEvent1);
                    }

                } // end: is there any candidate pixel in between pixelevents?

            } // end: all eventpairs

            //replace events list with nextEvents
            events = nextEvents;

        } // end: all events finished
    }

    public void drawLine(boolean[][] grid, int x1, int y1, int x2, int y2) {
        // line stepping ... bresenham. 
        ViewEvent ev = new ViewEvent(x1, y1, x2, y2);
        // The stepper reaches x2 and y2 on the same step.
        while (ev.x != x2 || ev.y != y2) {
            ev.stepForward();
            //set index to true
            grid[ev.x][ev.y] = true;
        }
    }

    public boolean isObstacle(int x, int y) {
        //is index valid? 
        if (x > obstacles.nX - 1) {
            return false;
        }
        if (x < 0) {
            return false;
        }
        if (y > obstacles.nY - 1) {
            return false;
        }
        if (y < 0) {
            return false;
        }

        // a value of 0 at z = 0 counts as obstacle
        if (obstacles.get(x, y, 0) == 0) {
            return true;
        } else
        {
            return false;
        }
    }

    public class ViewEvent {

        int dFast, dSlow;
        int x, y;
        int stepPX, stepPY;
        int stepDX, stepDY;

        double cError;

        /**
         * Integer Bresenham stepper. The longer axis gets a step on every call, and the shorter
         * axis gets one when the error falls below 0.
         */
        public ViewEvent(int startX, int startY, int endX, int endY) {

            int dX = endX - startX;
            int dY = endY - startY;

            int adX = Math.abs(dX);
            int adY = Math.abs(dY);

            stepDX = Integer.signum(dX);
            stepDY = Integer.signum(dY);

            if (adX > adY) {
                stepPX = stepDX;
                stepPY = 0;
                dFast = adY;
                dSlow = adX;
            } else {
                stepPX = 0;
                stepPY = stepDY;
                dFast = adX;
                dSlow = adY;
            }

            x = startX;
            y = startY;
            // dSlow/2 is integer division. For dSlow=5 the error starts at 2.
            cError = dSlow / 2;
        }

        public void stepForward() {

            cError -= dFast;

            if (cError < 0) { //move in both slow and fast direction (diagonally). 
                cError += dSlow;
                x = x + stepDX;
                y = y + stepDY;

            } else {
                x = x + stepPX;
                y = y + stepPY;
            }

        }
    }

}
