/**
 * Drifts a cloud image down and to the left, and respawns it near the top once it leaves the area.
 * reset sets the bottom limit, and phase switches between spawning (0) and moving (1).
 */
final class Cloud extends Sprite {
    int speed;
    int variant;
    int bottomLimit;
    private final GameCanvas owner;

    Cloud(GameCanvas owner) {
        super(owner);
        this.owner = owner;
    }

    final void reset() {
        this.bottomLimit = 299;
    }

    final void update() {
        switch (this.phase) {
            case 0: {
                this.x = this.owner.random(120, 160);
                this.y = -this.owner.random(0, GameCanvas.effectImages()[5 + this.variant].getHeight());
                // The same speed is applied to both axes, so the path is always diagonal at 45
                // degrees.
                this.speed = this.owner.random(5, 15);
                this.variant = this.owner.random(0, 2);
                this.phase = 1;
                break;
            }
            case 1: {
                this.x -= this.speed;
                this.y += this.speed;
                // Respawns once the image is fully past the left edge or y passes bottomLimit +
                // 30, which is 329 after reset.
                if (this.x >= -GameCanvas.effectImages()[5 + this.variant].getWidth() && this.y <= this.bottomLimit + 30) break;
                this.phase = 0;
                break;
            }
        }
    }

    final void draw() {
        if (this.phase > 0) {
            this.owner.drawImage(GameCanvas.effectImages()[5 + this.variant], GameCanvas.gameState[20] + this.x, GameCanvas.gameState[21] + this.y, 0, 0);
        }
    }
}
