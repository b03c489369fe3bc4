/**
 * Draws a banner image and a half-scale reflection at a position taken from the owner. Every
 * method is gated on gameState[75] being 6 and the owner not being hidden. Outside that gate the
 * methods do nothing, and getBaseOffset returns 0. reset sets x and y, which draw and
 * drawReflection then shift by the origin and scroll values in gameState.
 */
final class Banner extends Sprite {
    private final GameCanvas owner;

    Banner(GameCanvas owner) {
        super(owner);
        this.owner = owner;
    }

    final void reset() {
        if (GameCanvas.gameState[75] == 6 && !this.owner.hidden) {
            // bannerOrigin is called once per coordinate: index 0 gives x and index 1 gives y.
            this.x = GameCanvas.bannerOrigin(this.owner)[0];
            this.y = GameCanvas.bannerOrigin(this.owner)[1];
        }
    }

    final void update() {
        if (GameCanvas.gameState[75] == 6 && !this.owner.hidden) {
            // The constant sum 56 + 66 - 10 + 23 is 135, so the 26 by 10 box starts 28 pixels
            // right of x and 135 below y.
            Painter.fill(this.x + 28, this.y + 56 + 66 - 10 + 23, 26, 10);
        }
    }

    final void draw() {
        if (GameCanvas.gameState[75] == 6 && !this.owner.hidden) {
            int shiftX = 0;
            int shiftY = 0;
            if (GameCanvas.hasCameraShift(this.owner)) {
                shiftX = this.owner.cameraX;
                shiftY = this.owner.cameraY;
            }
            this.shadowX = this.x + 27;
            this.shadowY = this.y + 56 + 23;
            this.width = 32;
            this.height = 66;
            // Culls horizontally with scroll s from gameState[23]: it draws only if x - s +
            // imageWidth > 0 and x - s < 240. For x = 300 and s = 100 that gives 200, so it draws.
            if (this.x - GameCanvas.gameState[23] + GameCanvas.spriteImages()[10].getWidth() > 0 && this.x - GameCanvas.gameState[23] < 240) {
                this.owner.drawImage(GameCanvas.spriteImages()[10], GameCanvas.gameState[20] - shiftX + this.x - GameCanvas.gameState[23], GameCanvas.gameState[21] - shiftY + this.y - GameCanvas.gameState[24] + 23, 0, 0);
            }
        }
    }

    final void drawReflection() {
        if (GameCanvas.gameState[75] == 6 && !this.owner.hidden) {
            this.shadowX = (this.x + 28) / 2;
            this.shadowY = (this.y + 56 + 23) / 2 + 137;
            this.width = 32;
            this.height = 66;
            if (this.x / 2 - GameCanvas.gameState[23] + GameCanvas.spriteImages()[10].getWidth() / 2 > 0 && this.x / 2 - GameCanvas.gameState[23] < 240) {
                this.owner.drawImage(GameCanvas.spriteImages()[46], GameCanvas.gameState[20] + this.x / 2 - GameCanvas.gameState[23], GameCanvas.gameState[21] + (this.y + 23) / 2 - GameCanvas.gameState[24] + 137, 0, 0);
            }
        }
    }

    final int getBaseOffset() {
        if (GameCanvas.gameState[75] != 6 || this.owner.hidden) {
            return 0;
        }
        return GameCanvas.spriteImages()[10].getHeight() - 73;
    }
}
