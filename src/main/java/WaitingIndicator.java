/**
 * Draws one of several sprite images. For type 5, while gameState[75] is 6 and the owner is not
 * hidden, it adds a typing panel with a growing row of dots and a blinking overlay. The dots and
 * their timer live on the owner in typedText, typeTimer, typingDone and idle. reset clears them,
 * and both draw and drawReflection advance them, so a frame that runs both steps the animation
 * twice. A hidden owner gets the plain image.
 */
final class WaitingIndicator extends Sprite {
    int blinkCounter;
    private final GameCanvas owner;

    WaitingIndicator(GameCanvas owner) {
        super(owner);
        this.owner = owner;
    }

    final void reset() {
        // Size is set on every reset, even when the typing state below is left alone.
        this.width = GameCanvas.spriteImages()[29 + this.type].getWidth();
        this.height = GameCanvas.spriteImages()[29 + this.type].getHeight() - 8;
        if (!this.owner.hidden && GameCanvas.gameState[75] == 6) {
            this.owner.idle = false;
            this.owner.typingDone = false;
            this.owner.typedText = "";
            this.owner.typeTimer = 0;
            this.blinkCounter = 0;
        }
    }

    final void update() {
    }

    final void draw() {
        int shiftX = 0;
        int shiftY = 0;
        if (GameCanvas.hasCameraShift(this.owner)) {
            shiftX = this.owner.cameraX;
            // The extra 5 makes this sprite draw 5 pixels higher than the raw camera offset would
            // place it.
            shiftY = this.owner.cameraY + 5;
        }
        if (this.owner.hidden) {
            this.owner.drawImage(GameCanvas.spriteImages()[29 + this.type], GameCanvas.gameState[20] - shiftX + this.x - GameCanvas.gameState[23], GameCanvas.gameState[21] - shiftY + this.y - GameCanvas.gameState[24] + 23, 0, 0);
        } else if (GameCanvas.gameState[75] == 6 && this.type == 5) {
            if (!this.owner.typingDone) {
                this.owner.drawPanel(82, GameCanvas.gameState[20] - shiftX + this.x - GameCanvas.gameState[23] + 5, GameCanvas.gameState[21] - shiftY + this.y + 23 - GameCanvas.gameState[24] - 5, 0, 0, GameCanvas.cellWidth() / 3, GameCanvas.cellHeight(), 6, 0);
                this.owner.typeTimer++;
                // grow the dots every few frames, then start over
                if (this.owner.typeTimer > 7) {
                    // With a limit of 4 the text runs '', '.', '..', '...', '....' and then back
                    // to '', one step every 8 counts of the timer.
                    if (this.owner.typedText.length() < 4) {
                        this.owner.typedText = this.owner.typedText + ".";
                    } else {
                        this.owner.typedText = "";
                    }
                    this.owner.typeTimer = 0;
                }
                RenderSurface.setColor(255, 255, 255);
                this.owner.drawText(this.owner.typedText, GameCanvas.gameState[20] - shiftX + this.x - GameCanvas.gameState[23] + GameCanvas.cellWidth() / 6 - 3, GameCanvas.gameState[21] - shiftY + this.y + 23 - GameCanvas.gameState[24] - GameCanvas.cellHeight() / 2, 6);
            }
            // Wraps once past 65536 so the counter stays bounded.
            if (++this.blinkCounter > 65536) {
                this.blinkCounter = 0;
            }
            // Shows the overlay image for 5 of every 10 counts while owner.idle is false;
            // otherwise, including when idle, it shows the normal sprite.
            if (this.blinkCounter % 10 < 5 && !this.owner.idle) {
                this.owner.drawImage(GameCanvas.effectImages()[118], GameCanvas.gameState[20] - shiftX + this.x - GameCanvas.gameState[23], GameCanvas.gameState[21] - shiftY + this.y - GameCanvas.gameState[24] + 23, 0, 0);
            } else {
                this.owner.drawImage(GameCanvas.spriteImages()[29 + this.type], GameCanvas.gameState[20] - shiftX + this.x - GameCanvas.gameState[23], GameCanvas.gameState[21] - shiftY + this.y - GameCanvas.gameState[24] + 23, 0, 0);
            }
        } else {
            this.owner.drawImage(GameCanvas.spriteImages()[29 + this.type], GameCanvas.gameState[20] - shiftX + this.x - GameCanvas.gameState[23], GameCanvas.gameState[21] - shiftY + this.y - GameCanvas.gameState[24] + 23, 0, 0);
        }
    }

    /**
     * Replaces the size set by reset with the full width and two thirds of the height before
     * drawing.
     */
    final void drawReflection() {
        this.shadowX = this.x / 2;
        this.shadowY = (this.y + 23) / 2 + 137;
        this.width = GameCanvas.spriteImages()[29 + this.type].getWidth();
        this.height = GameCanvas.spriteImages()[29 + this.type].getHeight() * 2 / 3;
        if (this.owner.hidden) {
            this.owner.drawImage(GameCanvas.spriteImages()[65 + this.type], GameCanvas.gameState[20] + this.x / 2 - GameCanvas.gameState[23], GameCanvas.gameState[21] + (this.y + 23) / 2 - GameCanvas.gameState[24] + 137, 0, 0);
        } else if (GameCanvas.gameState[75] == 6 && this.type == 5) {
            if (!this.owner.typingDone) {
                // Half-size panel: a sixth of the cell width and half the cell height, versus a
                // third of the width and the full height in draw.
                this.owner.drawPanel(82, GameCanvas.gameState[20] + this.x / 2 - GameCanvas.gameState[23] + 5, GameCanvas.gameState[21] + (this.y + 23) / 2 - GameCanvas.gameState[24] - 5 + 137, 0, 0, GameCanvas.cellWidth() / 6, GameCanvas.cellHeight() / 2, 6, 0);
                this.owner.typeTimer++;
                if (this.owner.typeTimer > 7) {
                    // The limit here is 2 on the same owner.typedText. Whichever call pushes the
                    // shared timer past 7 applies its own limit, so this branch clears any run of
                    // two or more dots that draw has grown.
                    if (this.owner.typedText.length() < 2) {
                        this.owner.typedText = this.owner.typedText + ".";
                    } else {
                        this.owner.typedText = "";
                    }
                    this.owner.typeTimer = 0;
                }
                RenderSurface.setColor(255, 255, 255);
                this.owner.drawText(this.owner.typedText, GameCanvas.gameState[20] + this.x / 2 - GameCanvas.gameState[23] + 4, GameCanvas.gameState[21] + (this.y + 23) / 2 - GameCanvas.gameState[24] - GameCanvas.cellHeight() / 4 + 137, 6);
            }
            if (++this.blinkCounter > 65536) {
                this.blinkCounter = 0;
            }
            if (this.blinkCounter % 10 < 5 && !this.owner.idle) {
                this.owner.drawImage(GameCanvas.effectImages()[119], GameCanvas.gameState[20] + this.x / 2 - GameCanvas.gameState[23], GameCanvas.gameState[21] + (this.y + 23) / 2 - GameCanvas.gameState[24] + 137, 0, 0);
            } else {
                this.owner.drawImage(GameCanvas.spriteImages()[65 + this.type], GameCanvas.gameState[20] + this.x / 2 - GameCanvas.gameState[23], GameCanvas.gameState[21] + (this.y + 23) / 2 - GameCanvas.gameState[24] + 137, 0, 0);
            }
        } else {
            this.owner.drawImage(GameCanvas.spriteImages()[65 + this.type], GameCanvas.gameState[20] + this.x / 2 - GameCanvas.gameState[23], GameCanvas.gameState[21] + (this.y + 23) / 2 - GameCanvas.gameState[24] + 137, 0, 0);
        }
    }

    final void setType(int type) {
        this.type = type;
    }
}
