/*
 * Holds the editable state of one drawable shape and answers touch hit tests, dragging, rotation
 * and scaling on it. The shape is a circle, a line segment, one of the fixed polygons, or a
 * polygon the user builds from up to eight points. The caller picks a type with setGeometryType;
 * createGeometry then sets pointsCount, fills default or given vertices, and places the bounding
 * circle and the rotation handle. Later edits go through changeGeometry, moveAllPoints,
 * rotateCenterOfGeometry and setScale. These keep allPoints (as drawn) and originalPoints (the
 * same vertices with rotateAngle removed) in step around centerPoints, while getPath and
 * getLineDirectionPath rebuild reused Path objects from the current vertices.
 */
package com.xm.ui.widget.drawgeometry.model;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * All angles here are degrees clockwise from straight up on the screen, where y grows downward: 0
 * is up, 90 right, 180 down and 270 left. getAngle produces angles in this form and
 * getSameAngleDifferRadius consumes them.
 */
public class GeometryInfo {
    /**
     * 几何图形
     */
    public static final int GEOMETRY_NULL = 0;
    public static final int GEOMETRY_CIRCULAR = 1;
    public static final int GEOMETRY_LINE = 2;      //线段
    public static final int GEOMETRY_TRIANGLE = 3;  //三角型
    public static final int GEOMETRY_RECTANGLE = 4; //四边形
    public static final int GEOMETRY_PENTAGON = 5;  //五边形
    public static final int GEOMETRY_L = 6;         //L型
    public static final int GEOMETRY_AO = 8;        //凹角
    public static final int GEOMETRY_CUSTOM = 9;   //自定义多边形
    public static final int GEOMETRY_TRAPEZOID = 10;        //梯形
    public static final int GEOMETRY_TRAPEZOID_SMALL = 11;  //较小梯形
    public static final int GEOMETRY_RECTANGLE_SMALL = 12;  //较小四边形
    public static final int GEOMETRY_TRAPEZOID_NO_MATCH = 13;   //反向的梯形

    /**
     * Values for setLineDirection: UP puts one arrow on the side of the line with smaller y, DOWN
     * on the side with larger y, and TWO_WAY puts one on each side.
     */
    public static final int LINE_NO_DIRECTION = 0;      //线段无方向
    public static final int LINE_DIRECTION_UP = 1;      //线段上行
    public static final int LINE_DIRECITON_DOWN = 2;    //线段下行
    public static final int LINE_TWO_WAY = 3;           //线段双向

    /**
     * 最多顶点数
     */
    public static final int MAX_CUSTOM_COUNT = 8;
    /**
     * Also used as the array length for the vertex arrays, so GEOMETRY_NULL gives zero-length
     * arrays until a type is set.
     */
    private int geometryType = GEOMETRY_NULL;

    /*
     * 点数量
     */
    private int pointsCount;
    /**
     * 所有点
     */
    private GeometryPoints[] allPoints;

    /**
     * 未旋转时的所有点
     */
    private GeometryPoints[] originalPoints;

    /**
     * 中心点 及外接圆半径
     */
    private CircularPoints centerPoints;

    /**
     * 是否封闭图形
     */
    private boolean closed;

    /**
     * 图形原生路径
     */
    private Path mPath;

    /**
     * 操作点相对图形的半径偏移量
     */
    private float radiusOffset;

    /**
     * Index of the vertex last hit by pointIsIntersection, or -1 when none;
     * changeGeometry(GeometryPoints) edits this vertex.
     */
    private int selectedIndex = -1;

    /**
     * Rotation handle. It is created by the first updateOperationPoint and then updated in place,
     * so the object returned by getOperationPoints follows later moves; its mRadius is its
     * distance from centerPoints.
     */
    private CircularPoints operationPoints;

    /**
     * Angle of the unrotated first vertex seen from centerPoints; rotateCenterOfGeometry measures
     * rotateAngle as the handle's angle minus this value.
     */
    private float startAngle;
    private float rotateAngle = 0;      //旋转角度范围[0,360)
    /**
     * Gates isRotate; createGeometry turns it on for the closed polygon types, and a custom shape
     * gets it once closed.
     */
    private boolean supportRotate = false;

    /**
     * The last factor given to setScale.
     */
    private float scale;
    /**
     * Recorded by createGeometry; setScale uses it as the upper bound on the bounding radius and
     * minRadius as the lower bound.
     */
    private float width;            //画布宽度
    private float minRadius = 200;  //最小半径


    /*
    * 线段方向顶点
    */
    private Path lineDirectionPath;
    /**
     * Not cleared by reset, so a direction set earlier still applies after a type change.
     */
    private int lineDirection = LINE_NO_DIRECTION;
    /**
     * Arrow for LINE_DIRECTION_UP/DOWN and the first arrow of LINE_TWO_WAY: [0] tip, [1] other
     * shaft end, [2] and [3] barb ends. twoWayDirectionPoints uses the same layout for the
     * opposite arrow.
     */
    private GeometryPoints[] lineDirectionPoints;
    private GeometryPoints[] twoWayDirectionPoints;

    /**
     * 点是否在圆内
     */
    private boolean isInCircle(GeometryPoints newPoints) {
        // Meant for circles only: each slot is cast to CircularPoints, and the point is inside
        // when its distance to any stored center is at most that circle's radius.
        for (int i = 0; i < pointsCount; i++) {
            double distance = Math.hypot(newPoints.x - allPoints[i].x, newPoints.y - allPoints[i].y);
            if (distance <= ((CircularPoints) allPoints[i]).mRadius) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断点是否在线段上or相近50像素
     */
    private boolean isNearLine(GeometryPoints newPoints) {
        // Rejects the touch when it lies more than 50 px beyond both endpoints on the same side in
        // x or in y, i.e. outside the segment's bounding box grown by 50 px.
        if ((newPoints.x - allPoints[0].x > 50 && newPoints.x - allPoints[1].x > 50) ||
                (allPoints[0].x - newPoints.x > 50 && allPoints[1].x - newPoints.x > 50) ||
                (newPoints.y - allPoints[0].y > 50 && newPoints.y - allPoints[1].y > 50) ||
                (allPoints[0].y - newPoints.y > 50 && allPoints[1].y - newPoints.y > 50)) {
            return false;
        }
        // Axis-parallel segments pass on a plain 50 px distance across the segment.
        if (allPoints[1].x == allPoints[0].x
                && Math.abs(allPoints[0].x - newPoints.x) < 50) {    //与y轴平行
            return true;
        }
        if (allPoints[1].y == allPoints[0].y
                && Math.abs(allPoints[0].y - newPoints.y) < 50) {    //与x轴平行
            return true;
        }
        // Otherwise the touch passes when its direction from endpoint 0 is within 10 degrees of
        // the segment's direction. Example: endpoints (0,0) and (100,100) give 135; a touch at
        // (50,55) gives about 137.7, a difference of 2.7, so it counts.
        if (Math.abs((float) getAngle(allPoints[1].x - allPoints[0].x, allPoints[1].y - allPoints[0].y)
                - (float) getAngle(newPoints.x - allPoints[0].x, newPoints.y - allPoints[0].y)) < 10) {
            return true;
        }
        return false;
    }

    /**
     * 点是否在多边形内
     * 以目标点为起点作射线，与多边形的交点数为奇数时目标点在多边形内部
     */
    private boolean isInsidePolygon(GeometryPoints newPoints) {
        int intersectCount = 0;//交叉点数量
        for (int i = 0; i < pointsCount; i++) {
            double k;
            int nextIndex;
            if (i + 1 >= pointsCount) {
                nextIndex = 0;
            } else {
                nextIndex = i + 1;
            }
            // Each edge runs from vertex i to the next, with the last wrapping back to 0. k is the
            // edge's slope; vertical edges get 0, but their x range is empty under the half-open
            // test below, so they never count.
            k = allPoints[nextIndex].x == allPoints[i].x ? 0 : ((allPoints[nextIndex].y - allPoints[i].y) / (allPoints[nextIndex].x - allPoints[i].x));
            // The touch's x must fall in the edge's x span, half-open so that a ray through a
            // shared vertex counts only one of the two edges meeting there.
            boolean isLegXInside = allPoints[i].x <= newPoints.x && newPoints.x < allPoints[nextIndex].x;
            boolean isMirrorXInside = allPoints[nextIndex].x <= newPoints.x && newPoints.x < allPoints[i].x;
            // True when the edge lies below the touch (larger y), so the count is of edges crossed
            // by a ray going down from the touch.
            boolean isYFutherLine = newPoints.y < k * (newPoints.x - allPoints[i].x) + allPoints[i].y;
            if (isLegXInside || isMirrorXInside) {
                if (isYFutherLine) {
                    intersectCount++;
                }
            }
        }
        // An odd count means inside. Example: square (0,0),(0,10),(10,10),(10,0) and touch (5,5):
        // only the edge along y=10 lies below it, so the count is 1 and the touch is inside.
        return intersectCount % 2 == 0 ? false : true;
    }

    /**
     * 更新被操作点
     */
    private void updateOperationPoint() {
        // The handle sits beyond the unrotated first vertex, radiusOffset plus 30 px farther from
        // the center than that vertex.
        float radius = (float) (Math.hypot(originalPoints[0].x - centerPoints.x, originalPoints[0].y - centerPoints.y) + radiusOffset + 30);
        startAngle = (float) getAngle(originalPoints[0].x - centerPoints.x,
                originalPoints[0].y - centerPoints.y);
        // Adding rotateAngle turns the handle with the shape; because startAngle comes from
        // originalPoints, it does not depend on the current rotation.
        GeometryPoints greaterRadius = getSameAngleDifferRadius((startAngle + rotateAngle) % 360,
                radius, centerPoints);
        if (operationPoints == null) {
            operationPoints = new CircularPoints(greaterRadius.x, greaterRadius.y, radius);
        } else {
            operationPoints.x = greaterRadius.x;
            operationPoints.y = greaterRadius.y;
            operationPoints.mRadius = radius;
        }
    }

    /**
     * 获取同一角度的不同半径点
     *
     * @param angle        需要获取点的角度
     * @param radius       半径差
     * @param originPoints 基准点
     */
    public static GeometryPoints getSameAngleDifferRadius(float angle, float radius, GeometryPoints originPoints) {
        // Returns origin plus radius along angle: x grows with sin and y falls with cos, matching
        // getAngle. Example: angle 90, radius 10 and origin (100,100) give (110,100). The four
        // branches compute the same thing. An angle outside [0,360), NaN included, matches none of
        // them and the result stays (0,0); callers here keep angles in range with % 360 and + 360.
        GeometryPoints greaterRadius = new GeometryPoints(0, 0);
        if (angle >= 0 && angle < 90) {
            greaterRadius.x = originPoints.x + radius * (float) Math.sin(Math.toRadians(angle));
            greaterRadius.y = originPoints.y + -1 * radius * (float) Math.cos(Math.toRadians(angle));
        } else if (angle >= 90 && angle < 180) {
            greaterRadius.x = originPoints.x + radius * (float) Math.sin(Math.toRadians(angle));
            greaterRadius.y = originPoints.y + -1 * radius * (float) Math.cos(Math.toRadians(angle));
        } else if (angle >= 180 && angle < 270) {
            greaterRadius.x = originPoints.x + radius * (float) Math.sin(Math.toRadians(angle));
            greaterRadius.y = originPoints.y + -1 * radius * (float) Math.cos(Math.toRadians(angle));
        } else if (angle >= 270 && angle < 360) {
            greaterRadius.x = originPoints.x + radius * (float) Math.sin(Math.toRadians(angle));
            greaterRadius.y = originPoints.y + -1 * radius * (float) Math.cos(Math.toRadians(angle));
        }
        return greaterRadius;
    }

    /**
     * 更新外接圆
     */
    private void updateBoundingCircle() {
        float[] bounds = new float[4];
        // Circles and lines keep the center they were given, and open custom shapes are skipped
        // until closed. A circle's bounding radius is its own radius.
        if (geometryType != GEOMETRY_CIRCULAR && geometryType != GEOMETRY_LINE && closed) {
            GeometryPoints[] points = allPoints;
            // The box is the axis-aligned bounds of the vertices up to the first null slot. That
            // slot ends the loop early for the trapezoid types with spare slots and for a partly
            // filled array.
            bounds[0] = allPoints[0].x;
            bounds[1] = allPoints[0].y;
            bounds[2] = allPoints[0].x;
            bounds[3] = allPoints[0].y;
            int count = points.length;
            for (int i = 0; i < count; i++) {
                GeometryPoints pt = points[i];
                if (pt == null) {
                    break;
                }
                if (bounds[0] > pt.x) {
                    bounds[0] = pt.x;
                }
                if (bounds[1] > pt.y) {
                    bounds[1] = pt.y;
                }
                if (bounds[2] < pt.x) {
                    bounds[2] = pt.x;
                }
                if (bounds[3] < pt.y) {
                    bounds[3] = pt.y;

                }
            }
            // The center is the middle of the box and the radius is half its diagonal. Example:
            // corners (250,200) and (750,600) give center (500,400) and radius hypot(250,200),
            // about 320.
            centerPoints.x = (bounds[0] + bounds[2]) / 2;
            centerPoints.y = (bounds[1] + bounds[3]) / 2;
            centerPoints.mRadius = (float) Math.hypot((bounds[0] - bounds[2]) / 2, (bounds[1] - bounds[3]) / 2);
        } else if (geometryType == GEOMETRY_CIRCULAR) {
            centerPoints.mRadius = ((CircularPoints) allPoints[0]).mRadius;
        }
    }


    /**
     * 从坐标原点到达目标点的角度
     *
     * @param dx x轴方向距离
     * @param dy y轴方向距离
     */
    public static double getAngle(double dx, double dy) {
        // Takes asin of dx over the length and corrects it per quadrant. Examples: (0,-1) gives 0;
        // (1,0) gives 180-90=90; (-1,-1) gives -45+360=315; (-1,1) gives 180+45=225. For (0,0) the
        // length is zero and the result is NaN.
        double angle = 0;
        switch (getQuadrant(dx, dy)) {
            case 1:
                angle = Math.asin(dx / Math.hypot(dx, dy)) * 180 / Math.PI;
                break;
            case 2:
                angle = Math.asin(dx / Math.hypot(dx, dy)) * 180 / Math.PI + 360;
                break;
            case 3:
                angle = 180 - Math.asin(dx / Math.hypot(dx, dy)) * 180 / Math.PI;
                break;
            case 4:
                angle = 180 - Math.asin(dx / Math.hypot(dx, dy)) * 180 / Math.PI;
                break;
            default:
                break;
        }
        return angle;
    }

    /**
     * 获取象限
     *
     * @param dx x轴方向距离
     * @param dy y轴方向距离
     */
    private static int getQuadrant(double dx, double dy) {
        // Quadrants on screen axes: 1 up-right, 2 up-left, 3 down-left, 4 down-right. A zero dy
        // counts as down and a zero dx as right.
        return dx >= 0 ? dy >= 0 ? 4 : 1 : dy >= 0 ? 3 : 2;
    }

    /**
     * 更新geometry线段的方向箭头顶点
     *
     * @return true 为创建成功
     */
    private boolean updateLineDirectionPoints() {
        if (geometryType != GEOMETRY_LINE || lineDirection == LINE_NO_DIRECTION) {
            return false;
        }
        if (allPoints[0] == null) {
            return false;
        }
        // Allocated once; its slots are then replaced by new point objects on every call.
        if (lineDirectionPoints == null) {
            lineDirectionPoints = new GeometryPoints[4];    //共4点
            lineDirectionPoints[0] = new GeometryPoints();
            lineDirectionPoints[1] = new GeometryPoints();
            lineDirectionPoints[2] = new GeometryPoints();
            lineDirectionPoints[3] = new GeometryPoints();
        }
        // Local midpoint of the segment; it shadows the field and leaves the shape's own center
        // untouched.
        GeometryPoints centerPoints = new GeometryPoints((allPoints[0].x + allPoints[1].x) / 2,
                (allPoints[0].y + allPoints[1].y) / 2);
        float sideLength = (float) Math.hypot(allPoints[0].x - allPoints[1].x, allPoints[0].y - allPoints[1].y);
        float sideAngle = 0;
        GeometryPoints pt1;
        GeometryPoints pt2;
        // The arrow shaft crosses the segment at its midpoint, perpendicular to it, with ends pt1
        // and pt2 each 10% of the segment's length away. Example: endpoints (0,100) and (200,100)
        // take this branch and give pt1 (100,80) and pt2 (100,120).
        if (centerPoints.y == allPoints[0].y) {                 //与x轴平行
            pt1 = new GeometryPoints(centerPoints.x,
                    centerPoints.y - sideLength * 0.1f);    //顶点上箭头
            pt2 = new GeometryPoints(centerPoints.x,
                    centerPoints.y + sideLength * 0.1f);    //顶点下箭头
        } else {
            // sideAngle points from endpoint 1 to endpoint 0; pt1 lies at sideAngle - 90 and pt2
            // at sideAngle + 90.
            sideAngle = (float) getAngle(allPoints[0].x - allPoints[1].x, allPoints[0].y - allPoints[1].y);
            pt1 = getSameAngleDifferRadius((sideAngle - 90 + 360) % 360,
                    sideLength * 0.1f, new GeometryPoints(centerPoints.x, centerPoints.y));
            pt2 = getSameAngleDifferRadius((sideAngle + 90) % 360,
                    sideLength * 0.1f, new GeometryPoints(centerPoints.x, centerPoints.y));
        }
        // UP puts the tip on the shaft end with the smaller y. The two barb ends lie 5% of the
        // segment's length from the tip, at sideAngle plus 60 and 120 when the tip is pt1, or
        // minus 60 and 120 when it is pt2. In the example above, tip (100,80) gets barbs 10 px
        // away at 60 and 120 degrees.
        if (lineDirection == LINE_DIRECTION_UP) {
            float angle1;
            float angle2;
            if (pt1.y < pt2.y) {
                lineDirectionPoints[0] = pt1;
                lineDirectionPoints[1] = pt2;
                angle1 = (sideAngle + 60) % 360;
                angle2 = (sideAngle + 120) % 360;
            } else {
                lineDirectionPoints[0] = pt2;
                lineDirectionPoints[1] = pt1;
                angle1 = (sideAngle - 60 + 360) % 360;
                angle2 = (sideAngle - 120 + 360) % 360;
            }
            lineDirectionPoints[2] = getSameAngleDifferRadius(angle1, sideLength * 0.05f,
                    new GeometryPoints(lineDirectionPoints[0].x, lineDirectionPoints[0].y));
            lineDirectionPoints[3] = getSameAngleDifferRadius(angle2, sideLength * 0.05f,
                    new GeometryPoints(lineDirectionPoints[0].x, lineDirectionPoints[0].y));
        } else if (lineDirection == LINE_DIRECITON_DOWN) {
            float angle1;
            float angle2;
            if (pt1.y > pt2.y) {
                lineDirectionPoints[0] = pt1;
                lineDirectionPoints[1] = pt2;
                angle1 = (sideAngle + 60) % 360;
                angle2 = (sideAngle + 120) % 360;
            } else {
                lineDirectionPoints[0] = pt2;
                lineDirectionPoints[1] = pt1;
                angle1 = (sideAngle - 60 + 360) % 360;
                angle2 = (sideAngle - 120 + 360) % 360;
            }
            lineDirectionPoints[2] = getSameAngleDifferRadius(angle1, sideLength * 0.05f,
                    new GeometryPoints(lineDirectionPoints[0].x, lineDirectionPoints[0].y));
            lineDirectionPoints[3] = getSameAngleDifferRadius(angle2, sideLength * 0.05f,
                    new GeometryPoints(lineDirectionPoints[0].x, lineDirectionPoints[0].y));
        } else if (lineDirection == LINE_TWO_WAY) {
            if (twoWayDirectionPoints == null) {
                twoWayDirectionPoints = new GeometryPoints[4];
                twoWayDirectionPoints[0] = new GeometryPoints();
                twoWayDirectionPoints[1] = new GeometryPoints();
                twoWayDirectionPoints[2] = new GeometryPoints();
                twoWayDirectionPoints[3] = new GeometryPoints();
            }
            lineDirectionPoints[0] = pt1;
            lineDirectionPoints[1] = pt2;
            float angle1 = (sideAngle + 60) % 360;
            float angle2 = (sideAngle + 120) % 360;
            lineDirectionPoints[2] = getSameAngleDifferRadius(angle1, sideLength * 0.05f,
                    new GeometryPoints(lineDirectionPoints[0].x, lineDirectionPoints[0].y));
            lineDirectionPoints[3] = getSameAngleDifferRadius(angle2, sideLength * 0.05f,
                    new GeometryPoints(lineDirectionPoints[0].x, lineDirectionPoints[0].y));

            twoWayDirectionPoints[0] = pt2;
            twoWayDirectionPoints[1] = pt1;
            angle2 = (sideAngle - 60 + 360) % 360;
            float angle3 = (sideAngle - 120 + 360) % 360;
            twoWayDirectionPoints[2] = getSameAngleDifferRadius(angle2, sideLength * 0.05f,
                    new GeometryPoints(twoWayDirectionPoints[0].x, twoWayDirectionPoints[0].y));
            twoWayDirectionPoints[3] = getSameAngleDifferRadius(angle3, sideLength * 0.05f,
                    new GeometryPoints(twoWayDirectionPoints[0].x, twoWayDirectionPoints[0].y));
        }
        return true;
    }

    /**
     * Starts as GEOMETRY_NULL, so both vertex arrays are empty until setGeometryType; the center
     * is a zero-radius point at the origin.
     */
    public GeometryInfo() {
        allPoints = new GeometryPoints[geometryType];
        originalPoints = new GeometryPoints[geometryType];
        centerPoints = new CircularPoints(0, 0, 0);
    }

    public void setGeometryType(int geometryType) {
        // reset() clears pointsCount, closure, rotation and the handle before the arrays are sized
        // by the new type value; no vertices exist until createGeometry.
        reset();
        this.geometryType = geometryType;
        allPoints = new GeometryPoints[geometryType];
        originalPoints = new GeometryPoints[geometryType];
        centerPoints = new CircularPoints(0, 0, 0);
    }

    public int getGeometryType() {
        return geometryType;
    }

    public GeometryPoints getCenterPoints() {
        // Returns the live center, whose mRadius is the bounding radius; rotation and scaling
        // pivot on this object.
        return centerPoints;
    }

    public void setCenterPoints(CircularPoints centerPoints) {
        // Replaces the held object; later bounding updates write into whichever object is held
        // here.
        this.centerPoints = centerPoints;
    }

    /**
     * 获取所有点
     */
    public GeometryPoints[] getAllPoints() {
        return allPoints;
    }

    public GeometryPoints getPoints(int index) {
        if (allPoints == null) {
            return null;
        }
        // Indices at or past pointsCount read as null, so spare slots and positions beyond the
        // current custom point count count as absent.
        if (index < pointsCount) {
            return allPoints[index];
        }
        return null;
    }

    public void setPoints(int index, GeometryPoints geometryPoints) {
        if (allPoints == null) {
            return;
        }
        // Writes only below pointsCount, which is why createGeometry sets pointsCount before
        // filling and addCustomPoints raises it first. The given object is stored as is, while
        // originalPoints receives its clone() result rather than the same object.
        if (index < pointsCount) {
            allPoints[index] = geometryPoints;
            try {
                originalPoints[index] = geometryPoints.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    public void moveAllPoints(float dx, float dy) {
        // Shifts both vertex arrays, the center and the handle by the same offset, so rotateAngle
        // and startAngle stay valid; the handle must already exist from createGeometry. Line
        // arrows are then rebuilt from the moved endpoints.
        for (GeometryPoints point : allPoints) {
            if (point != null) {
                point.x += dx;
                point.y += dy;
            }
        }
        for (GeometryPoints point : originalPoints) {
            if (point != null) {
                point.x += dx;
                point.y += dy;
            }
        }
        centerPoints.x += dx;
        centerPoints.y += dy;
        operationPoints.x += dx;
        operationPoints.y += dy;

        if (geometryType == GEOMETRY_LINE && lineDirection != LINE_NO_DIRECTION) {
            updateLineDirectionPoints();
        }
    }

    public void changeGeometry(GeometryPoints geometryPoints) {
        // Acts on the vertex chosen by the last pointIsIntersection hit, and does nothing while
        // selectedIndex is -1.
        changeGeometry(selectedIndex, geometryPoints);
    }

    /**
     * 根据被操作点更新操作图形
     *
     * @param index  被操作点的index
     * @param newPos 操作点的新位置
     */
    public void changeGeometry(int index, GeometryPoints newPos) {
        // A negative index, as when nothing is selected, leaves the shape untouched.
        if (index < 0) {
            return;
        }
        if (index < pointsCount) {
            // A circle keeps its center and takes the touch distance as its new radius in both
            // arrays; other types take newPos itself as the vertex.
            if (geometryType == GEOMETRY_CIRCULAR) {
                CircularPoints cirPoint = (CircularPoints) allPoints[index];
                float radius = (float) Math.hypot(newPos.x - cirPoint.x, newPos.y - cirPoint.y);
                ((CircularPoints) allPoints[index]).mRadius = radius;
                ((CircularPoints) originalPoints[index]).mRadius = radius;
            } else {
                allPoints[index] = newPos;
            }
        }
        // This part runs even for an index past pointsCount. The center is recomputed first
        // because the unrotated copies below and the handle are measured from it.
        updateBoundingCircle();
        for (int i = 0; i < pointsCount; i++) {
            float angle = (float) getAngle(allPoints[i].x - centerPoints.x, allPoints[i].y - centerPoints.y);
            // Each vertex is turned back by rotateAngle around the new center to rebuild
            // originalPoints. Example: with rotateAngle 30, a vertex at 100 degrees is stored at
            // 70 and one at 10 degrees at 340.
            angle = angle - rotateAngle;
            if (angle < 0) {
                angle = angle + 360;
            }
            originalPoints[i] = getSameAngleDifferRadius(angle,
                    (float) Math.hypot(allPoints[i].x - centerPoints.x, allPoints[i].y - centerPoints.y),
                    centerPoints);
        }
        // The handle depends on the rebuilt originalPoints, so it is updated after them.
        updateOperationPoint();
        if (geometryType == GEOMETRY_LINE) {
            updateLineDirectionPoints();
        }
    }

    public boolean addCustomPoints(GeometryPoints points) {
        if (geometryType == GEOMETRY_CUSTOM
                && !closed) {
            // Appends at pointsCount, with its unrotated copy. Reaching MAX_CUSTOM_COUNT closes
            // the shape, places its center and handle and allows rotation, so this method never
            // fills the ninth slot.
            pointsCount++;
            setPoints(pointsCount - 1, points);
            if (pointsCount >= MAX_CUSTOM_COUNT) {
                closed = true;
                supportRotate = true;
                updateBoundingCircle();
                updateOperationPoint();
            }
            return true;
        }
        // False for other types and once the custom shape is closed.
        return false;
    }

    /**
     * 得到图形的path
     * 每次调用都会重建path
     */
    public Path getPath() {
        // Returns null when there are no vertices. The same Path is reset and refilled on each
        // call, so a caller holding it sees its contents replaced by the next call.
        if (pointsCount <= 0) {
            return null;
        }
        if (mPath == null) {
            mPath = new Path();
        }
        mPath.reset();
        switch (geometryType) {
            case GEOMETRY_CIRCULAR: {
                mPath.addCircle(allPoints[0].x, allPoints[0].y,
                        ((CircularPoints) allPoints[0]).mRadius, Path.Direction.CCW);
            }
            break;
            case GEOMETRY_LINE:
            case GEOMETRY_TRIANGLE:
            case GEOMETRY_PENTAGON:
            case GEOMETRY_RECTANGLE:
            case GEOMETRY_AO:
            case GEOMETRY_L:
            case GEOMETRY_TRAPEZOID:
            case GEOMETRY_TRAPEZOID_SMALL:
            case GEOMETRY_RECTANGLE_SMALL:
            case GEOMETRY_TRAPEZOID_NO_MATCH: {
                // Polygon types start at vertex 0 and walk the rest in reverse index order before
                // closing, e.g. 0, 3, 2, 1, 0 for four points; a line gives 0, 1, 0.
                mPath.moveTo(allPoints[0].x, allPoints[0].y);
                for (int j = pointsCount - 1; j < pointsCount && j >= 0; j--) {
                    mPath.lineTo(allPoints[j].x, allPoints[j].y);
                }
                mPath.close();
            }
            break;
            case GEOMETRY_CUSTOM: {
                // Custom shapes go forward and skip empty slots. The edge back to vertex 0 is
                // added only once the shape is closed, and building a closed path also enables
                // rotation.
                mPath.moveTo(allPoints[0].x, allPoints[0].y);
                for (int j = 1; j < pointsCount; j++) {
                    if (allPoints[j] != null) {
                        mPath.lineTo(allPoints[j].x, allPoints[j].y);
                    }
                }
                if (closed) {
                    mPath.lineTo(allPoints[0].x, allPoints[0].y);
                    supportRotate = true;
                }
            }
            break;
        }
        mPath.close();
        return mPath;
    }

    /**
     * 判断点pos是否在几何图形内
     *
     * @param pos 需要判断的点
     */
    public boolean pointInside(GeometryPoints pos) {
        boolean inside = false;
        // Circles and lines are tested regardless of closed. The polygon types count as hit only
        // when closed, so a custom shape still being built never reports an inside touch.
        switch (geometryType) {
            case GEOMETRY_CIRCULAR:
                inside = isInCircle(pos);
                break;
            case GEOMETRY_LINE:
                inside = isNearLine(pos);
                break;
            case GEOMETRY_CUSTOM:
            case GEOMETRY_TRIANGLE:
            case GEOMETRY_PENTAGON:
            case GEOMETRY_RECTANGLE:
            case GEOMETRY_AO:
            case GEOMETRY_L:
            case GEOMETRY_TRAPEZOID:
            case GEOMETRY_TRAPEZOID_SMALL:
            case GEOMETRY_RECTANGLE_SMALL:
            case GEOMETRY_TRAPEZOID_NO_MATCH:
                if (closed && isInsidePolygon(pos)) {
                    inside = true;
                }
                break;
            default:
                break;
        }
        return inside;
    }

    /**
     * 判断pos是否在图形顶点上，圆形时判断是否在圆周附近
     * 命中顶点时记录被选中的顶点
     */
    public boolean pointIsIntersection(GeometryPoints pos) {

        if (pos == null) {
            return false;
        }
        if (geometryType == GEOMETRY_CIRCULAR) {
            CircularPoints cPoint = (CircularPoints) allPoints[0];
            // A circle counts any touch within 5000 px of its circumference and leaves
            // selectedIndex unchanged.
            if (Math.abs(Math.hypot(pos.x - cPoint.x, pos.y - cPoint.y) - cPoint.mRadius) <= 5000) {
                return true;
            }
        } else {
            // Other types hit the first vertex within 50 px and remember it in selectedIndex. A
            // null slot before that ends the search, and a miss leaves selectedIndex as it was.
            for (int i = 0; i < pointsCount; i++) {
                if (allPoints[i] == null) {
                    return false;
                }
                if (Math.hypot(pos.x - allPoints[i].x, pos.y - allPoints[i].y) <= 50) {
                    selectedIndex = i;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 创建图像
     *
     * @param points 已有的点，数量与图形不匹配时使用默认点创建
     * @param width  画布宽
     * @param height 画布高
     */
    public void createGeometry(GeometryPoints[] points, int width, int height) {
        // Stays true, meaning defaults are used, for the custom type and for any type not listed
        // below.
        boolean pointsIsNull = true;
        this.width = width;
        if (geometryType == GEOMETRY_LINE) {
            // Each branch sets pointsCount before its setPoints calls, because setPoints ignores
            // indices at or past it.
            pointsCount = 2;
            if (points == null || points.length != 2) {
                // Defaults use integer division on the canvas size. For a line on a 1000 by 800
                // canvas this gives (250,600) to (750,200).
                setPoints(0, new GeometryPoints(width / 4, height * 3 / 4));
                setPoints(1, new GeometryPoints(width * 3 / 4, height / 4));
                pointsIsNull = true;
            } else {
                pointsIsNull = false;
            }
            supportRotate = false;
        } else if (geometryType == GEOMETRY_TRIANGLE) {
            pointsCount = 3;
            closed = true;
            supportRotate = true;
            if (points == null || points.length != 3) {
                // Triangle and pentagon defaults sit on a circle of radius height/3 around the
                // canvas center, at clockwise angles 0, 240, 120 and 0, 288, 216, 144, 72, so they
                // run counterclockwise from the top. On a 1000 by 800 canvas the top vertex is
                // (500,134).
                setPoints(0, getSameAngleDifferRadius(0, height / 3,
                        new GeometryPoints(width / 2, height / 2)));
                setPoints(1, getSameAngleDifferRadius(240, height / 3,
                        new GeometryPoints(width / 2, height / 2)));
                setPoints(2, getSameAngleDifferRadius(120, height / 3,
                        new GeometryPoints(width / 2, height / 2)));
                pointsIsNull = true;
            } else {
                pointsIsNull = false;
            }
            supportRotate = true;
        } else if (geometryType == GEOMETRY_CIRCULAR) {
            pointsCount = 1;
            closed = true;
            // The circle's center is the canvas middle, and its single point is a CircularPoints
            // at that same spot with radius height/4, which is 200 on an 800 px tall canvas. Code
            // elsewhere casts this slot to CircularPoints, so a supplied point must be one too.
            centerPoints.x = width / 2;
            centerPoints.y = height / 2;
            if (points == null || points.length != 1) {
                setPoints(0, new CircularPoints(centerPoints.x,
                        centerPoints.y, height / 4));
                pointsIsNull = true;
            } else {
                pointsIsNull = false;
            }
            supportRotate = false;
        } else if (geometryType == GEOMETRY_RECTANGLE) {
            pointsCount = 4;
            closed = true;
            supportRotate = true;
            if (points == null || points.length != 4) {
                // On a 1000 by 800 canvas the default rectangle runs (250,200), (250,600),
                // (750,600), (750,200).
                setPoints(0, new GeometryPoints(width / 4, height / 4));
                setPoints(1, new GeometryPoints(width / 4, height * 3 / 4));
                setPoints(2, new GeometryPoints(width * 3 / 4, height * 3 / 4));
                setPoints(3, new GeometryPoints(width * 3 / 4, height / 4));
                pointsIsNull = true;
            } else {
                pointsIsNull = false;
            }
        } else if (geometryType == GEOMETRY_PENTAGON) {
            pointsCount = 5;
            closed = true;
            supportRotate = true;
            if (points == null || points.length != 5) {
                setPoints(0, getSameAngleDifferRadius(0, height / 3,
                        new GeometryPoints(width / 2, height / 2)));
                setPoints(1, getSameAngleDifferRadius(288, height / 3,
                        new GeometryPoints(width / 2, height / 2)));
                setPoints(2, getSameAngleDifferRadius(216, height / 3,
                        new GeometryPoints(width / 2, height / 2)));
                setPoints(3, getSameAngleDifferRadius(144, height / 3,
                        new GeometryPoints(width / 2, height / 2)));
                setPoints(4, getSameAngleDifferRadius(72, height / 3,
                        new GeometryPoints(width / 2, height / 2)));
                pointsIsNull = true;
            } else {
                pointsIsNull = false;
            }
        } else if (geometryType == GEOMETRY_L) {
            pointsCount = 6;
            closed = true;
            supportRotate = true;
            if (points == null || points.length != 6) {
                setPoints(0, new GeometryPoints(width / 4, height / 4));
                setPoints(1, new GeometryPoints(width / 4, height * 3 / 4));
                setPoints(2, new GeometryPoints(width * 3 / 4, height * 3 / 4));
                setPoints(3, new GeometryPoints(width * 3 / 4, height / 2));
                setPoints(4, new GeometryPoints(width / 2, height / 2));
                setPoints(5, new GeometryPoints(width / 2, height / 4));
                pointsIsNull = true;
            } else {
                pointsIsNull = false;
            }
        } else if (geometryType == GEOMETRY_AO) {
            pointsCount = 8;
            closed = true;
            supportRotate = true;
            if (points == null || points.length != 8) {
                setPoints(0, new GeometryPoints(width / 4, height / 5));
                setPoints(1, new GeometryPoints(width / 4, height * 4 / 5));
                setPoints(2, new GeometryPoints(width * 3 / 4, height * 4 / 5));
                setPoints(3, new GeometryPoints(width * 3 / 4, height * 3 / 5));
                setPoints(4, new GeometryPoints(width / 2, height * 3 / 5));
                setPoints(5, new GeometryPoints(width / 2, height * 2 / 5));
                setPoints(6, new GeometryPoints(width * 3 / 4, height * 2 / 5));
                setPoints(7, new GeometryPoints(width * 3 / 4, height / 5));
                pointsIsNull = true;
            } else {
                pointsIsNull = false;
            }
        } else if (geometryType == GEOMETRY_CUSTOM) {
            // A custom shape always starts from one point at (width/4, height/4), open and not
            // rotatable; the points argument is not used for it.
            pointsCount = 1;
            closed = false;
            supportRotate = false;
            setPoints(0, new GeometryPoints(width / 4, height / 4));
        } else if (geometryType == GEOMETRY_TRAPEZOID) {
            pointsCount = 4;
            closed = true;
            supportRotate = true;
            if (points == null || points.length != 4) {
                setPoints(0, new GeometryPoints(width / 3, height /5));
                setPoints(1, new GeometryPoints(width / 4, height * 4 / 5));
                setPoints(2, new GeometryPoints(width * 3 / 4, height * 4 / 5));
                setPoints(3, new GeometryPoints(width * 2 / 3, height * 1 / 5));
                pointsIsNull = true;
            } else {
                pointsIsNull = false;
            }
        } else if (geometryType == GEOMETRY_TRAPEZOID_SMALL) {
            pointsCount = 4;
            closed = true;
            supportRotate = true;
            if (points == null || points.length != 4) {
                setPoints(0, new GeometryPoints(width / 3, height * 2 / 5));
                setPoints(1, new GeometryPoints(width / 4, height * 4 / 5));
                setPoints(2, new GeometryPoints(width * 3 / 4, height * 4 / 5));
                setPoints(3, new GeometryPoints(width * 2 / 3, height * 2 / 5));
                pointsIsNull = true;
            } else {
                pointsIsNull = false;
            }
        } else if (geometryType == GEOMETRY_RECTANGLE_SMALL) {
            pointsCount = 4;
            closed = true;
            supportRotate = true;
            if (points == null || points.length != 4) {
                setPoints(0, new GeometryPoints(width / 4, height / 4));
                setPoints(1, new GeometryPoints(width / 4, width / 2));
                setPoints(2, new GeometryPoints(width * 3 / 4, width / 2));
                setPoints(3, new GeometryPoints(width * 3 / 4, height / 4));
                pointsIsNull = true;
            } else {
                pointsIsNull = false;
            }
        } else if (geometryType == GEOMETRY_TRAPEZOID_NO_MATCH) {
            pointsCount = 4;
            closed = true;
            supportRotate = true;
            if (points == null || points.length != 4) {
                setPoints(0, new GeometryPoints(width / 4, height / 5));
                setPoints(1, new GeometryPoints((width  * 7 / 24), height * 4 / 5));
                setPoints(2, new GeometryPoints(width * 3 / 4, height * 4 / 5));
                setPoints(3, new GeometryPoints(width * 2 / 3, height * 1 / 5));
                pointsIsNull = true;
            } else {
                pointsIsNull = false;
            }
        }

        // Supplied points replace the defaults one by one; their count already matched
        // pointsCount.
        if (!pointsIsNull) {
            for (int i = 0; i < points.length; i++) {
                setPoints(i, points[i]);
            }
        }
        // The center is placed first, then the handle, which is measured from it.
        updateBoundingCircle();
        updateOperationPoint();
    }

    public void createGeometry(int width, int height) {
        createGeometry(null, width, height);
    }

    public void createGeometry(int width, int height, int radiusOffset, int polygonLimit) {
        createGeometry(width, height);
        // The offset is stored after createGeometry has already placed the handle, so it first
        // affects the handle at the next updateOperationPoint.
        this.radiusOffset = radiusOffset;
    }

    public void createGeometry(GeometryPoints[] points, int width, int height,
                               int radiusOffset, int polygonLimit) {
        createGeometry(points, width, height);
        this.radiusOffset = radiusOffset;
    }

    public int getPointsCount() {
        return pointsCount;
    }

    public void setClosed(boolean closed) {
        // Only changes flags: for a custom shape it enables rotation, but unlike the close in
        // addCustomPoints it does not recompute the center or the handle.
        this.closed = closed;

        if(geometryType == GEOMETRY_CUSTOM) {
            supportRotate = true;
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void reset() {
        // Nulls the arrays, center and handle, so a type must be set again before other calls.
        // lineDirection, its arrow points, radiusOffset, width and scale are kept.
        closed = false;
        centerPoints = null;
        operationPoints = null;
        originalPoints = null;
        allPoints = null;
        pointsCount = 0;
        mPath = null;
        selectedIndex = -1;
        rotateAngle = 0;
        startAngle = 0;
        supportRotate = false;
    }

    public boolean isSelectedFirstItem() {
        // True after pointIsIntersection last hit vertex 0.
        return selectedIndex == 0;
    }

    /**
     * 撤销最后添加的顶点
     *
     * @return true 为成功
     */
    public boolean retreatPoints() {
        // Custom shapes only: drops the newest point, clears its slot in allPoints and reopens the
        // shape. originalPoints and supportRotate are left as they were.
        if (geometryType != GEOMETRY_CUSTOM || pointsCount <= 0) {
            return false;
        }
        pointsCount--;
        if (pointsCount >= 0) {
            allPoints[pointsCount] = null;
        }
        closed = false;
        return true;
    }

    /**
     * 支持旋转时判断pos是否在旋转操作点附近
     */
    public boolean isRotate(GeometryPoints pos) {
        // Hit test for the handle within 50 px, only while rotation is allowed; the handle must
        // exist by then.
        if (supportRotate) {
            return Math.hypot(pos.x - operationPoints.x, pos.y - operationPoints.y) <= 50;
        }
        return false;
    }

    public boolean isSupportRotate() {
        return supportRotate;
    }

    public void setSupportRotate(boolean supportRotate) {
        this.supportRotate = supportRotate;
    }

    public void rotateCenterOfGeometry(GeometryPoints point) {
        // The handle keeps its distance from the center but takes the direction of the touch.
        // rotateAngle becomes that direction minus startAngle, wrapped into 0 to 360. Example:
        // with startAngle 0 and a touch straight right of the center, rotateAngle is 90.
        float handleRadius = (float) Math.hypot(operationPoints.x - centerPoints.x, operationPoints.y - centerPoints.y);
        float touchRadius = (float) Math.hypot(point.x - centerPoints.x, point.y - centerPoints.y);
        operationPoints.x = (point.x - centerPoints.x) * handleRadius / touchRadius + centerPoints.x;
        operationPoints.y = (point.y - centerPoints.y) * handleRadius / touchRadius + centerPoints.y;
        rotateAngle = ((float) getAngle(operationPoints.x - centerPoints.x,
                operationPoints.y - centerPoints.y) - startAngle + 360) % 360;
        for (int i = 0; i < pointsCount; i++) {
            System.out.println("----x:" + originalPoints[i].x + "y:" + originalPoints[i].y);
            System.out.println("----x2:" + allPoints[i].x + "y2:" + allPoints[i].y);

            // Every vertex is rebuilt from its unrotated copy rather than its current position,
            // e.g. an original at 45 degrees with rotateAngle 90 lands at 135. A vertex at the
            // center has no angle (getAngle gives NaN) and is skipped.
            float dx = originalPoints[i].x - centerPoints.x;
            float dy = originalPoints[i].y - centerPoints.y;
            if (dx == 0 && dy == 0) {
                continue;
            }
            float oldAngle = (float) getAngle(dx, dy);
            float totalAngle = (oldAngle + rotateAngle) % 360;

            float radius = (float) Math.hypot(originalPoints[i].x - centerPoints.x,
                    originalPoints[i].y - centerPoints.y);

            System.out.println("angle:" + rotateAngle + "oldAngle:" + oldAngle + "totalAngel:" + totalAngle);
            GeometryPoints geometryPoints = getSameAngleDifferRadius(totalAngle, radius, centerPoints);

            allPoints[i].x = geometryPoints.x;
            allPoints[i].y = geometryPoints.y;
        }
    }

    /**
     * 围绕任意中点旋转
     *
     * @param centerPoints 中心点
     * @param angle        角度
     */
    public void rotateCenterOfPoints(GeometryPoints centerPoints, float angle) {

        // Loops over the pointsCount vertices; the slots past them stay null. The angle comes
        // from the unrotated vertices and the distance from the current ones. rotateAngle and the
        // handle are not updated, and the vertices are replaced by new objects.
        for (int i = 0; i < pointsCount; i++) {
            float originalAngle = (float) getAngle(originalPoints[i].x - centerPoints.x,
                    originalPoints[i].y - centerPoints.y);
            allPoints[i] = getSameAngleDifferRadius((originalAngle + angle) % 360,
                    (float) Math.hypot(allPoints[i].x - centerPoints.x,
                            allPoints[i].y - centerPoints.y), centerPoints);
        }
        if (geometryType == GEOMETRY_LINE && lineDirection != LINE_NO_DIRECTION) {
            updateLineDirectionPoints();
        }
    }

    public GeometryPoints getOperationPoints() {
        // Until the first updateOperationPoint, each call returns a new zero point rather than the
        // field.
        return operationPoints == null ? new CircularPoints(0, 0, 0) : operationPoints;
    }

    public int getLineDirection() {
        return lineDirection;
    }

    /**
     * 设置线段的方向
     *
     * @return true 为设置成功
     */
    public boolean setLineDirection(int lineDirection) {
        // The direction is stored even when the arrows cannot be built. The result is false for a
        // non-line, for LINE_NO_DIRECTION, or before the first endpoint exists.
        this.lineDirection = lineDirection;
        return updateLineDirectionPoints();
    }

    public Path getLineDirectionPath() {
        // Needs the arrows from a successful updateLineDirectionPoints. Each stroke starts with
        // its own moveTo at the tip, giving the shaft and two barbs as separate open lines;
        // TWO_WAY adds the second arrow. The Path object is reused across calls.
        if (lineDirectionPath == null) {
            lineDirectionPath = new Path();
        }
        lineDirectionPath.reset();
        lineDirectionPath.moveTo(lineDirectionPoints[0].x, lineDirectionPoints[0].y);
        lineDirectionPath.lineTo(lineDirectionPoints[1].x, lineDirectionPoints[1].y);
        lineDirectionPath.moveTo(lineDirectionPoints[0].x, lineDirectionPoints[0].y);
        lineDirectionPath.lineTo(lineDirectionPoints[2].x, lineDirectionPoints[2].y);
        lineDirectionPath.moveTo(lineDirectionPoints[0].x, lineDirectionPoints[0].y);
        lineDirectionPath.lineTo(lineDirectionPoints[3].x, lineDirectionPoints[3].y);
        if (lineDirection == LINE_TWO_WAY) {
            lineDirectionPath.moveTo(twoWayDirectionPoints[0].x, twoWayDirectionPoints[0].y);
            lineDirectionPath.lineTo(twoWayDirectionPoints[1].x, twoWayDirectionPoints[1].y);
            lineDirectionPath.moveTo(twoWayDirectionPoints[0].x, twoWayDirectionPoints[0].y);
            lineDirectionPath.lineTo(twoWayDirectionPoints[2].x, twoWayDirectionPoints[2].y);
            lineDirectionPath.moveTo(twoWayDirectionPoints[0].x, twoWayDirectionPoints[0].y);
            lineDirectionPath.lineTo(twoWayDirectionPoints[3].x, twoWayDirectionPoints[3].y);
        }
        return lineDirectionPath;
    }

    public boolean setScale(float scale) {

        // Growth is refused once the bounding radius exceeds the canvas width, and shrinking once
        // it is below minRadius. Each scale is a step from the current size, so above 1 grows and
        // below 1 shrinks.
        if(scale > 1 && centerPoints.mRadius > width) {
            return false;
        }

        if(scale < 1 && centerPoints.mRadius < minRadius) {
            return false;
        }

        this.scale = scale;
        System.out.println("scale:" + scale + "radius:" + centerPoints.mRadius);
        // Distances from the center scale by the square root of the factor, so the area scales by
        // the factor itself: a factor of 4 doubles each distance. The center stays where it is.
        for (int i = 0; i < pointsCount; i++) {
            if (geometryType == GEOMETRY_CIRCULAR) {
                // A circle's single point is its center, so its radius is scaled instead.
                ((CircularPoints) allPoints[i]).mRadius *= (float) Math.sqrt(scale);
                ((CircularPoints) originalPoints[i]).mRadius = ((CircularPoints) allPoints[i]).mRadius;
                continue;
            }
            float radius = (float) Math.hypot(allPoints[i].x - centerPoints.x, allPoints[i].y - centerPoints.y);
            float oldAngle = (float) getAngle(allPoints[i].x - centerPoints.x, allPoints[i].y - centerPoints.y);

            radius = (float)(radius * Math.sqrt(scale));
            allPoints[i] = getSameAngleDifferRadius(oldAngle, radius, centerPoints);

            // The unrotated copy is the same scaled point turned back by rotateAngle.
            originalPoints[i] = getSameAngleDifferRadius((oldAngle - rotateAngle + 360) % 360, radius, centerPoints);
        }
        updateOperationPoint();

        // The bounding radius is scaled last, directly rather than recomputed from the vertices.
        centerPoints.mRadius = (float) (centerPoints.mRadius * Math.sqrt(scale));
        return true;
    }

    public List<GeometryPoints> getAllPoint() {
        // Collects the non-null slots over the whole array, so spare and cleared slots are left
        // out; the list is new but holds the live point objects.
        List<GeometryPoints> list = new ArrayList<>();
        for(int i = 0; i < allPoints.length; i++) {
            if(allPoints[i] != null) {
                list.add(allPoints[i]);
            }
        }
        return list;
    }
}
