/**
 * Three Point vertices; the full constructor stores copies, not the passed Points.
 */
final class Triangle {
    Point vertexA, vertexB, vertexC;
    boolean enabled = true;

    Triangle(GameCanvas owner) {}
    Triangle(GameCanvas owner, Point a, Point b, Point c) {
        vertexA = a.copy();
        vertexB = b.copy();
        vertexC = c.copy();
    }
}
