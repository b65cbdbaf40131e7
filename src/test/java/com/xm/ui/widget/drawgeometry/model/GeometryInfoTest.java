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
        assertEquals(4, info.getPointsCount());
        assertTrue(info.pointInside(new GeometryPoints(200, 200)));
        assertFalse(info.pointInside(new GeometryPoints(10, 10)));
        assertNotNull(info.getPath());

        float x0 = info.getPoints(0).x, y0 = info.getPoints(0).y;
        assertTrue(info.pointIsIntersection(new GeometryPoints(x0 + 2, y0 - 2)));
        info.changeGeometry(new GeometryPoints(x0 - 40, y0 - 40));
        assertEquals(x0 - 40, info.getPoints(0).x, 0.01f);

        float x = info.getPoints(1).x, y = info.getPoints(1).y;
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
        assertTrue(info.setScale(1.21f));
        GeometryPoints q = info.getPoints(0);
        assertEquals(before * 1.1, Math.hypot(q.x - cx, q.y - cy), 0.5);
    }

    @Test
    public void circleDragChangesTheRadius() {
        GeometryInfo info = new GeometryInfo();
        info.setGeometryType(GeometryInfo.GEOMETRY_CIRCULAR);
        info.createGeometry(400, 400);
        CircularPoints circle = (CircularPoints) info.getPoints(0);
        info.changeGeometry(0, new GeometryPoints(circle.x + 50, circle.y));
        assertEquals(50f, ((CircularPoints) info.getPoints(0)).mRadius, 0.01f);
        assertTrue(info.pointInside(new GeometryPoints(circle.x + 30, circle.y)));
        assertFalse(info.pointInside(new GeometryPoints(circle.x + 70, circle.y)));
    }

    @Test
    public void anglesAndPointsAtAnAngleAreInverse() {
        assertEquals(45.0, GeometryInfo.getAngle(1, -1), 1e-6);
        assertEquals(225.0, GeometryInfo.getAngle(-1, 1), 1e-6);
        GeometryPoints p = GeometryInfo.getSameAngleDifferRadius(90, 100, new GeometryPoints(200, 200));
        assertEquals(300f, p.x, 0.01f);
        assertEquals(200f, p.y, 0.01f);
    }
}
