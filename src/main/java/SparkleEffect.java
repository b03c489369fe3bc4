/**
 * Draws one of several image types; for type 0 it usually adds an animated glow, a rising spark
 * and ten particles. reset sizes the sprite and, when the effect is active, sets the spawn point
 * and creates the particles. draw then advances and paints them on each call, because update does
 * nothing. draw and drawReflection both advance frameCounter and overwrite the same width and
 * height, so their call order affects the result.
 */
final class SparkleEffect extends Sprite {
    boolean active;
    int frameCounter;
    int spawnX;
    int spawnY;
    int sparkX;
    int sparkY;
    int sparkPhase;
    int sparkOffset;
    private final GameCanvas owner;
    private Particle[] particles;

    SparkleEffect(GameCanvas owner) {
        super(owner);
        this.owner = owner;
    }

    final void reset() {
        if (owner.hidden) {
            return;
        }
        this.width = GameCanvas.spriteImages()[21 + this.type].getWidth() - 4;
        if (this.type == 0) {
            this.height = GameCanvas.spriteImages()[21 + this.type].getHeight() - 18;
        } else if (this.type == 1) {
            this.height = GameCanvas.spriteImages()[21 + this.type].getHeight() - 21;
        } else if (this.type == 2) {
            this.height = GameCanvas.spriteImages()[21 + this.type].getHeight() - 11;
        }
        // Only type 0 can be active, and only when random(0, 100) returns below 80.
        this.active = this.owner.random(0, 100) < 80 && this.type == 0;
        if (this.active) {
            this.frameCounter = this.owner.random(0, 100);
            // The spawn point sits 4 pixels left of the image's horizontal center and 10 pixels
            // above its top.
            this.spawnX = this.x + GameCanvas.spriteImages()[21 + this.type].getWidth() / 2 - 4;
            this.spawnY = this.y - 10;
            this.sparkX = this.spawnX - 3 + this.owner.random(0, 6);
            this.sparkY = this.spawnY;
            this.sparkPhase = this.owner.random(0, 5);
            this.particles = new Particle[10];
            for (int i = 0; i < 10; ++i) {
                this.particles[i] = new Particle(this.owner);
                this.particles[i].type = 1;
                this.particles[i].setPosition(this.x, this.spawnY);
                this.particles[i].reset();
            }
        }
    }

    final void update() {
    }

    final void draw() {
        if (owner.hidden) {
            return;
        }
        int shiftX = 0;
        int shiftY = 0;
        if (GameCanvas.hasCameraShift(this.owner)) {
            shiftX = this.owner.cameraX;
            shiftY = this.owner.cameraY;
        }
        this.owner.drawImage(GameCanvas.spriteImages()[21 + this.type], GameCanvas.gameState[20] - shiftX + this.x - GameCanvas.gameState[23], GameCanvas.gameState[21] - shiftY + this.y - GameCanvas.gameState[24] + 23, 0, 0);
        if (this.active) {
            ++this.frameCounter;
            if (this.frameCounter > 999) {
                this.frameCounter = 0;
            }
            // frameCounter % 12 / 3 picks one of four glow images, each held for three counts: 0
            // to 2 give 98, 3 to 5 give 99, and so on up to 9 to 11 giving 101.
            this.owner.drawImage(GameCanvas.effectImages()[98 + this.frameCounter % 12 / 3], GameCanvas.gameState[20] - shiftX + this.spawnX - GameCanvas.gameState[23], GameCanvas.gameState[21] - shiftY + this.spawnY - GameCanvas.gameState[24] + 23, 1, 0);
            // Every third count the spark rises 2 pixels; after five such steps it restarts at the
            // spawn height with a new x jitter and offset.
            if (this.frameCounter % 3 == 0) {
                this.sparkY -= 2;
                ++this.sparkPhase;
                if (this.sparkPhase == 5) {
                    this.sparkX = this.spawnX - 3 + this.owner.random(0, 6);
                    this.sparkY = this.spawnY;
                    this.sparkPhase = 0;
                    this.sparkOffset = this.owner.random(0, 2);
                }
            }
            RenderSurface.drawFrame(GameCanvas.effectImages()[102], GameCanvas.gameState[20] - shiftX + this.sparkX - GameCanvas.gameState[23], GameCanvas.gameState[21] - shiftY + this.sparkY - GameCanvas.gameState[24] + 23, this.sparkOffset, 0, 2, 2, 1, 0);
            for (int k = 0; k < 10; ++k) {
                this.particles[k].update();
                this.particles[k].draw();
            }
        }
        // Uses the width and height from whichever of reset or drawReflection ran last, since
        // drawReflection overwrites both.
        Painter.fill(this.x, this.y + this.height - 10 + 23, this.width, 10);
    }

    final void drawReflection() {
        if (owner.hidden) {
            return;
        }
        this.shadowX = this.x / 2;
        this.shadowY = (this.y + 23) / 2 + 137;
        this.width = GameCanvas.spriteImages()[21 + this.type].getWidth();
        this.height = GameCanvas.spriteImages()[21 + this.type].getHeight() * 2 / 3;
        // The reflection halves x and y + 23, shifts down by 137, and uses image 57 + type in
        // place of 21 + type.
        this.owner.drawImage(GameCanvas.spriteImages()[57 + this.type], GameCanvas.gameState[20] + this.x / 2 - GameCanvas.gameState[23], GameCanvas.gameState[21] + (this.y + 23) / 2 - GameCanvas.gameState[24] + 137, 0, 0);
        if (this.active) {
            ++this.frameCounter;
            if (this.frameCounter > 999) {
                this.frameCounter = 0;
            }
            this.owner.drawImage(GameCanvas.effectImages()[104 + this.frameCounter % 12 / 3], GameCanvas.gameState[20] + this.spawnX / 2 - GameCanvas.gameState[23], GameCanvas.gameState[21] + (this.spawnY + 23) / 2 - GameCanvas.gameState[24] + 137, 1, 0);
        }
    }

    final void setType(int type) {
        this.type = type;
    }
}
