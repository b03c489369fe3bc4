import java.awt.Rectangle;
import java.awt.geom.Area;

/**
 * Keeps the ground that objects stand on, in world coordinates.
 */
final class Painter {
    /**
     * This set only grows here; a rectangle of zero or negative size adds nothing.
     */
    static final Area covered = new Area();

    static void fill(int x, int y, int w, int h) {
        covered.add(new Area(new Rectangle(x, y, w, h)));
    }
}
