package com.zalrelix.skin;

//--------------------------------------------------------------
// This class encapsulates math and algorithms used within Skin
//--------------------------------------------------------------

public class SkinMath
{
  // --- calculate the circular arc passing through the three points
  // (p1a, p1b), (p2a, p2b), (p3a, p3b) ---

  public static double[] calculate3PointArc(double p1a, double p1b, double p2a, double p2b, double p3a, double p3b)
  {
    // Returns {centerX, centerY, radius, startAngle, endAngle} with angles in radians, or null
    // when the points are collinear or nearly so.
    try {

      // --- circle: x^2 + y^2 + dx + ey + f = 0 ---
      double d;
      double e;
      double f;

      double a[] = new double[3];
      double b[] = new double[3];
      double c[] = new double[3];

      c[0] = 0.0 - (p1a * p1a + p1b * p1b);
      c[1] = 0.0 - (p2a * p2a + p2b * p2b);
      c[2] = 0.0 - (p3a * p3a + p3b * p3b);

      a[0] = p1a;
      b[0] = p1b;
      a[1] = p2a;
      b[1] = p2b;
      a[2] = p3a;
      b[2] = p3b;

      // 3x3 determinant of the rows (x, y, 1). A value near 0 means the points are collinear, and
      // the test also rejects NaN.
      double dd = a[0]*b[1] + a[2]*b[0] + a[1]*b[2] - a[2]*b[1] - a[0]*b[2] - a[1]*b[0];
      if(!(Math.abs(dd) >= 0.0001))
        return null;

      // Cramer's rule solves d, e and f from x^2+y^2+dx+ey+f=0.
      d = c[0]*b[1] + c[2]*b[0] + c[1]*b[2] - c[2]*b[1] - c[0]*b[2] - c[1]*b[0];
      d /= dd;
      e = a[0]*c[1] + a[2]*c[0] + a[1]*c[2] - a[2]*c[1] - a[0]*c[2] - a[1]*c[0];
      e /= dd;
      f = a[0]*b[1]*c[2] + a[2]*b[0]*c[1] + a[1]*b[2]*c[0] - a[2]*b[1]*c[0] - a[0]*b[2]*c[1] - a[1]*b[0]*c[2];
      f /= dd;

      // --- create arc: x coordinate, y coordinate, radius, startAngle and endAngle ---
      double[] arc = new double[5];
      // The center is (-d/2, -e/2). For the points (1,0), (0,1), (-1,0), d=e=0 and f=-1, giving
      // center (0,0) and radius 1.
      arc[0] = 0.0 - d / 2.0;
      arc[1] = 0.0 - e / 2.0;
      // abs guards against a slightly negative value from rounding that would give NaN.
      arc[2] = Math.sqrt(Math.abs(f - arc[0] * arc[0] - arc[1] * arc[1]));
      arc[3] = Math.atan2(p1b - arc[1], p1a - arc[0]);
      // The second point does not set an angle. The sweep always goes counter-clockwise from p1 to
      // p3.
      arc[4] = Math.atan2(p3b - arc[1], p3a - arc[0]);

      // --- adjust 'to' angle to ccw position ---
      if(arc[4] < arc[3])
         arc[4] += Math.PI * 2;

      return arc;

      } catch(Exception e) {
        e.printStackTrace();
        return null;
      }
  }
}
