/**
 * A spark: leaves its start point with a small random velocity and starts again when its life
 * runs out.
 */
final class Particle extends Sprite {
    int startX;
    int startY;
    int speedX;
    int speedY;
    int life;
    private final GameCanvas owner;

    Particle(GameCanvas owner) {
        super(owner);
        this.owner = owner;
    }

    final void setPosition(int x, int y) {
        this.startX = x;
        this.startY = y;
    }

    final void reset() {
        this.x = this.startX;
        this.y = this.startY;
        // Upper bounds are exclusive: speedX -2..2, speedY -3..-1 so the spark always rises, life
        // 3..9 ticks.
        this.speedX = this.owner.random(-2, 3);
        this.speedY = this.owner.random(-3, 0);
        this.life = this.owner.random(3, 10);
    }

    final void update() {
        this.x += this.speedX;
        this.y += this.speedY;
        // Life 3 gives three moves, and the third update resets, leaving the spark at its start.
        if (--this.life <= 0) {
            this.reset();
        }
    }

    final void draw() {
        // A 2 x 2 piece of effect 102, shifted by gameState slots 20, 21, 23 and 24.
        RenderSurface.drawFrame(GameCanvas.effectImages()[102], GameCanvas.gameState[20] + this.x - GameCanvas.gameState[23], GameCanvas.gameState[21] + this.y - GameCanvas.gameState[24] + 23, 0, 0, 2, 2, 0, 0);
    }
}
