package com.quateza.utils;

import android.graphics.Point;
import android.graphics.RectF;

public class GeometryUtils {

    /**
     * 根据角度获取某点所在圆上的坐标坐标, 注意这个例程的坐标系与android ui坐标系方向是一样的. 角度旋转方向也是顺时针
     */
    @Deprecated
    private static Point offsetPointByAngle(int angleInDegress,
                                            float radius, float centerX, float centerY, Point reusePoint) {
        if (reusePoint == null) {
            reusePoint = new Point();
        }
        int degress = GeometryUtils.normalizeAngle(angleInDegress);
        double radian = (degress / 180f) * Math.PI;
        double s = Math.sin(radian);
        double c = Math.cos(radian);
        int offsetX;
        int offsetY;
        if (degress == 0 || degress == 360) {
            offsetX = (int) (centerX + radius);
            offsetY = (int) centerY;
        } else if (degress > 0 && degress < 90) {
            offsetX = (int) (centerX + radius * c);
            offsetY = (int) (centerY + radius * s);
        } else if (degress == 90) {
            offsetX = (int) (centerX);
            offsetY = (int) (centerY + radius);
        } else if (degress > 90 && degress < 180) {
            offsetX = (int) (centerX + radius * c);
            offsetY = (int) (centerY + radius * s);
        } else if (degress == 180) {
            offsetX = (int) (centerX - radius);
            offsetY = (int) (centerY);
        } else if (degress > 180 && degress < 270) {
            offsetX = (int) (centerX + radius * c);
            offsetY = (int) (centerY + radius * s);
        } else if (degress == 270) {
            offsetX = (int) (centerX);
            offsetY = (int) (centerY - radius);
        } else if (degress > 270 && degress < 360) {
            offsetX = (int) (centerX + radius * c);
            offsetY = (int) (centerY + radius * s);
        } else {
            offsetX = 0;
            offsetY = 0;
        }
        reusePoint.set(offsetX, offsetY);
        return reusePoint;
    }

    /**
     * 同offsetPointByAngle
     */
    public static Point getPointAtAngle(int angleInDegress, float radius, float centerX, float centerY, Point reusePoint) {
        if (reusePoint == null) {
            reusePoint = new Point();
        }
        double radian = (normalizeAngle(angleInDegress) / 180f) * Math.PI;
        double s = Math.sin(radian);
        double c = Math.cos(radian);
        reusePoint.set((int) (centerX + radius * c), (int) (centerY + radius * s));
        return reusePoint;
    }

    /**
     * 获取2点构成的直线的角度,注意这个例程的坐标系与android ui坐标系方向是一样的
     *
     * @return 角度, 如果2点相同返回-1 <br>
     */
    public static int getAngleBetween(float x1, float y1, float x2, float y2) {
        int quadrant = -1;

        double lengthX = x1 - x2; // x偏移量
        double lengthY = y2 - y1; // y偏移量
        double angle = 0; // 角度

        if (lengthX == 0 && lengthY == 0) // 2点在同一个位置
        {
            return -1; // 没有变化
        }

        // -----------判断所在区间-----------
        if (lengthX == 0) // y轴正负半轴
        {
            if (lengthY < 0) {
                quadrant = 0; // y轴正半轴
            } else {
                quadrant = 3; // y轴负半轴
            }
        } else if (lengthY == 0) // x轴轴正负半轴
        {
            if (lengthX > 0) {
                quadrant = 1; // x轴正半轴
            } else {
                quadrant = 2;// x轴负半轴
            }
        } else
        {
            if (lengthY < 0 && lengthX > 0) {
                quadrant = 1;
            } else if (lengthY < 0 && lengthX < 0) {
                quadrant = 2;
            } else if (lengthY > 0 && lengthX < 0) {
                quadrant = 3;
            } else if (lengthY > 0 && lengthX > 0) {
                quadrant = 4;
            }
        }

        // -----------计算角度-----------
        double tan = Math.abs(lengthY / lengthX);// 正切值
        double atan = Math.atan(tan);// 这是反正切的角度值
        double angleA = (atan / Math.PI) * 180;// 这是反正切的角度值在角度制下的度数

        switch (quadrant) {
            case 0: // y轴正半轴
                angle = 90;
                break;
            case 1:
                angle = angleA;
                break;
            case 2:
                angle = 180 - angleA;
                break;
            case 3:
                angle = 180 + angleA;
                break;
            case 4:
                angle = 360 - angleA;
                break;
        }
        return (int) angle;
    }

    /**
     * 将长方形居中裁成正方形
     */
    public static RectF toSquareRect(RectF src, RectF dst) {
        if (dst == null) {
            dst = new RectF();
        }
        if (src == null) {
            return dst;
        }
        float w = src.width();
        float h = src.height();
        if (w == h) {
            dst.set(src);
        } else if (w > h) {
            dst.set(src);
            float padx = (w - h) / 2;
            dst.inset(padx, 0);
        } else {
            dst.set(src);
            float pady = (h - w) / 2;
            dst.inset(0, pady);
        }
        return dst;
    }

    /**
     * 标准化角度, 范围在[0,360)
     */
    public static int normalizeAngle(int angle) {
        angle %= 360;
        return (angle + 360) % 360;
    }


    /**
     * 两点间距
     */
    public static float getDistance(float centerX, float centerY, float x, float y) {
        float dx = centerX - x;
        float dy = centerY - y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public static float clamp(float data, float min, float max) {
        if (min > max) {
            float temp = max;
            max = min;
            min = temp;
        }
        if (data < min) {
            return min;
        } else if (data > max) {
            return max;
        }
        return data;
    }
}
