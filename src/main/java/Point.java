/**
 * Mutable pair of integer coordinates kept with its owner canvas; copy makes a new Point with the
 * same x, y and owner.
 */
final class Point {
    int x, y;

    private final GameCanvas owner;
    Point(GameCanvas owner) {
        this.owner = owner;

        x = 0;
        y = 0;
    }
    Point(GameCanvas owner, int x, int y) {
        this.owner = owner;

        this.x = x;
        this.y = y;
    }
    
    final void set(int x, int y) {
        this.x = x;
        this.y = y;
    }
    
    final Point copy() {
        Point p = new Point(owner);
        p.x = x;
        p.y = y;

        return p;
    }
}
