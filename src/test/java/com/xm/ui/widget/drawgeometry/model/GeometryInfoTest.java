/*
 * Each test creates a shape for a 400 by 400 canvas, or 1000 by 1000 for one circle, and checks
 * its vertices through getPoints after every edit. Every test calls setGeometryType before
 * createGeometry, which places the default vertices the edits start from. Moves that are pure
 * additions are checked to 0.01; rotations and scaling, which go through trigonometry, are checked
 * to 0.5.
 */
package com.xm.ui.widget.drawgeometry.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Editing a shape as a drawing view does: create it for a canvas, hit-test, drag a vertex, move,
 * scale.
 */
@RunWith(RobolectricTestRunner.class)
public class GeometryInfoTest {

    @Test
    public void rectangleIsCreatedHitTestedAndEdited() {
        GeometryInfo info = new GeometryInfo();
        info.setGeometryType(GeometryInfo.GEOMETRY_RECTANGLE);
        info.createGeometry(400, 400);
        // A rectangle is created with four vertices.
        assertEquals(4, info.getPointsCount());
        // The canvas centre (200,200) lies inside the default rectangle and the corner point
        // (10,10) lies outside it.
        assertTrue(info.pointInside(new GeometryPoints(200, 200)));
        assertFalse(info.pointInside(new GeometryPoints(10, 10)));
        assertNotNull(info.getPath());

        float x0 = info.getPoints(0).x, y0 = info.getPoints(0).y;
        // A point 2 px off vertex 0 still counts as hitting it. The index-free changeGeometry
        // below then moves vertex 0, as the next assert shows.
        assertTrue(info.pointIsIntersection(new GeometryPoints(x0 + 2, y0 - 2)));
        info.changeGeometry(new GeometryPoints(x0 - 40, y0 - 40));
        assertEquals(x0 - 40, info.getPoints(0).x, 0.01f);

        float x = info.getPoints(1).x, y = info.getPoints(1).y;
        // moveAllPoints adds dx and dy to every vertex. Vertex 1 at (x,y) must end at (x+10,
        // y+20).
        info.moveAllPoints(10, 20);
        assertEquals(x + 10, info.getPoints(1).x, 0.01f);
        assertEquals(y + 20, info.getPoints(1).y, 0.01f);
    }

    @Test
    public void scalingMovesVerticesAwayFromTheCentre() {
        GeometryInfo info = new GeometryInfo();
        info.setGeometryType(GeometryInfo.GEOMETRY_TRIANGLE);
        info.createGeometry(400, 400);
        GeometryPoints c = info.getCenterPoints();
        float cx = c.x, cy = c.y;
        GeometryPoints p = info.getPoints(0);
        double before = Math.hypot(p.x - cx, p.y - cy);
        // A factor of 1.21 moves each vertex to 1.1 times its distance from the centre, the square
        // root of 1.21. For example, a vertex 100 px out ends 110 px out.
        assertTrue(info.setScale(1.21f));
        GeometryPoints q = info.getPoints(0);
        assertEquals(before * 1.1, Math.hypot(q.x - cx, q.y - cy), 0.5);
    }

    @Test
    public void zoomStepsAboveOneGrowAndACircleScalesItsRadius() {
        GeometryInfo info = new GeometryInfo();
        info.setGeometryType(GeometryInfo.GEOMETRY_TRIANGLE);
        info.createGeometry(400, 400);
        // a pinch reports each step from the last; a slower second step still grows
        assertTrue(info.setScale(1.21f));
        // A second, smaller factor still above 1 is accepted (true), so each factor is taken
        // relative to the previous step.
        assertTrue(info.setScale(1.1f));

        GeometryInfo circle = new GeometryInfo();
        circle.setGeometryType(GeometryInfo.GEOMETRY_CIRCULAR);
        circle.createGeometry(1000, 1000);
        assertTrue(circle.setScale(1.21f));
        // On a 1000 by 1000 canvas, 1.21 gives a radius of 275, i.e. 1.1 times a starting radius
        // of 250.
        assertEquals(275f, ((CircularPoints) circle.getPoints(0)).mRadius, 0.01f);
        assertTrue(circle.setScale(0.81f));
        // 0.81 shrinks by its root 0.9: 275 × 0.9 = 247.5.
        assertEquals(247.5f, ((CircularPoints) circle.getPoints(0)).mRadius, 0.01f);
    }

    @Test
    public void customShapeClosedByItsEighthPointRotates() {
        GeometryInfo info = new GeometryInfo();
        info.setGeometryType(GeometryInfo.GEOMETRY_CUSTOM);
        info.createGeometry(400, 400);
        // These seven points follow the one createGeometry placed, eight in all. They lie around
        // (200,200), and the asserts below expect the shape to close and have that centre.
        int[][] more = {{200, 80}, {300, 100}, {320, 200}, {300, 300}, {200, 320}, {100, 300}, {80, 200}};
        for (int[] p : more) {
            // addCustomPoints returns true for each point accepted.
            assertTrue(info.addCustomPoints(new GeometryPoints(p[0], p[1])));
        }
        assertTrue(info.isClosed());
        assertEquals(200f, info.getCenterPoints().x, 0.01f);
        assertEquals(200f, info.getCenterPoints().y, 0.01f);
        // The rotation handle is found by getOperationPoints, and isRotate must recognise it
        // before a drag is treated as a turn.
        GeometryPoints handle = info.getOperationPoints();
        assertTrue(info.isRotate(handle));
        // Dragging the handle to its mirror image through the centre (2×200 − x, 2×200 − y) is a
        // turn of 180 degrees about (200,200).
        info.rotateCenterOfGeometry(new GeometryPoints(2 * 200 - handle.x, 2 * 200 - handle.y));
        // half a turn takes (200,80) to (200,320)
        assertEquals(200f, info.getPoints(1).x, 0.5f);
        assertEquals(320f, info.getPoints(1).y, 0.5f);
    }

    @Test
    public void rotatingAboutAPointTurnsEachVertex() {
        GeometryInfo info = new GeometryInfo();
        info.setGeometryType(GeometryInfo.GEOMETRY_TRAPEZOID);
        info.createGeometry(400, 400);
        GeometryPoints c = new GeometryPoints(200, 200);
        // Vertex 2 is kept as an offset (dx,dy) from (200,200). For example, an offset of
        // (50,−100) should land at (300,250) after the quarter turn.
        GeometryPoints p = info.getPoints(2);
        float dx = p.x - c.x, dy = p.y - c.y;
        info.rotateCenterOfPoints(c, 90);
        // a quarter turn clockwise on screen takes (dx,dy) to (-dy,dx)
        assertEquals(200 - dy, info.getPoints(2).x, 0.5f);
        assertEquals(200 + dx, info.getPoints(2).y, 0.5f);
    }

    @Test
    public void circleDragChangesTheRadius() {
        GeometryInfo info = new GeometryInfo();
        info.setGeometryType(GeometryInfo.GEOMETRY_CIRCULAR);
        info.createGeometry(400, 400);
        CircularPoints circle = (CircularPoints) info.getPoints(0);
        // Dragging with index 0 sets the circle's radius to the distance from its centre: a point
        // 50 px to the right gives a radius of 50.
        info.changeGeometry(0, new GeometryPoints(circle.x + 50, circle.y));
        assertEquals(50f, ((CircularPoints) info.getPoints(0)).mRadius, 0.01f);
        // With radius 50, a point 30 px out is inside and one 70 px out is outside.
        assertTrue(info.pointInside(new GeometryPoints(circle.x + 30, circle.y)));
        assertFalse(info.pointInside(new GeometryPoints(circle.x + 70, circle.y)));
    }

    @Test
    public void anglesAndPointsAtAnAngleAreInverse() {
        // (1,−1) and its opposite (−1,1) give 45 and 225, exactly 180 degrees apart.
        assertEquals(45.0, GeometryInfo.getAngle(1, -1), 1e-6);
        assertEquals(225.0, GeometryInfo.getAngle(-1, 1), 1e-6);
        // Angle 90 with radius 100 about (200,200) lands one radius along +x at (300,200), with y
        // unchanged.
        GeometryPoints p = GeometryInfo.getSameAngleDifferRadius(90, 100, new GeometryPoints(200, 200));
        assertEquals(300f, p.x, 0.01f);
        assertEquals(200f, p.y, 0.01f);
    }
}
