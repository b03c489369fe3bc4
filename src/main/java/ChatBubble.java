/**
 * Shows a text bubble above the entry picked by gameState[52] in the record table frameData()[30 +
 * gameState[75]]. reset restarts the bubble whenever that index changes. update places the bubble
 * from the record and copies the result into the draw fields. draw shows the icon and text, and
 * sometimes a bouncing marker, depending on phase, gameState[0] and which label the text matches.
 * In phase 99 the bubble keeps its last position while age runs up to 20.
 */
final class ChatBubble extends Sprite {
    /**
     * Starts at -1, so the first reset sees a change unless gameState[52] is also -1.
     */
    int trackedIndex;
    int centerX;
    int centerY;
    int age;
    String text;
    /**
     * drawX through textY are copied only at the end of phases 0 and 1, so in any other phase the
     * bubble stays where it was last placed.
     */
    int drawX;
    int drawY;
    int textX;
    int textY;
    private final GameCanvas owner;

    ChatBubble(GameCanvas owner) {
        super(owner);
        this.owner = owner;
        this.trackedIndex = -1;
        this.text = "";
        this.x = -100;
        this.y = -100;
    }

    final void reset() {
        if (this.trackedIndex != GameCanvas.gameState[52]) {
            this.trackedIndex = GameCanvas.gameState[52];
            this.phase = 0;
            this.age = 0;
        }
    }

    final void update() {
        switch (this.phase) {
            case 0: {
                this.tick = 0;
                this.age = 0;
                // Records hold six ints per index: offset 2 is x, 3 is y and 4 is width. The
                // bubble is centered on that width and sits one cell height above it; for x 100,
                // width 60 and cell width 40, x is 100 + (60 - 40) / 2 = 110.
                this.x = GameCanvas.frameData()[30 + GameCanvas.gameState[75]][GameCanvas.gameState[52] * 6 + 2] + (GameCanvas.frameData()[30 + GameCanvas.gameState[75]][GameCanvas.gameState[52] * 6 + 4] - GameCanvas.cellWidth()) / 2;
                this.y = GameCanvas.frameData()[30 + GameCanvas.gameState[75]][GameCanvas.gameState[52] * 6 + 3] - GameCanvas.cellHeight();
                this.centerX = this.x + GameCanvas.cellWidth() / 2;
                this.centerY = this.y + GameCanvas.cellHeight() / 2;
                this.phase = 1;
                // Record offset 0 selects the text, counted from label 65.
                this.text = GameCanvas.labels()[65 + GameCanvas.frameData()[30 + GameCanvas.gameState[75]][GameCanvas.gameState[52] * 6 + 0]];
                break;
            }
            case 1: {
                // Recomputed on every update, so the bubble follows the record if it moves.
                this.x = GameCanvas.frameData()[30 + GameCanvas.gameState[75]][GameCanvas.gameState[52] * 6 + 2] + (GameCanvas.frameData()[30 + GameCanvas.gameState[75]][GameCanvas.gameState[52] * 6 + 4] - GameCanvas.cellWidth()) / 2;
                this.y = GameCanvas.frameData()[30 + GameCanvas.gameState[75]][GameCanvas.gameState[52] * 6 + 3] - GameCanvas.cellHeight();
                this.centerX = this.x + GameCanvas.cellWidth() / 2;
                this.centerY = this.y + GameCanvas.cellHeight() / 2;
                // tick drives the marker bounce in draw and wraps to 0 after 999.
                if (++this.tick > 999) {
                    this.tick = 0;
                    break;
                }
                break;
            }
            default: {
                // Any phase other than 0, 1 and 99 returns without touching the draw fields.
                if (this.phase != 99) {
                    return;
                }
                // age climbs by one per update and stays at 20 once it gets there.
                if (++this.age <= 20) return;
                this.age = 20;
                return;
            }
        }
        this.drawX = this.x;
        this.drawY = this.y;
        this.textX = this.centerX;
        this.textY = this.centerY;
    }

    final void draw() {
        // Phase 0 and below draw nothing; phase 99 draws only while age is under 20.
        if (this.phase <= 0 || this.phase == 99) {
            if (this.phase == 99 && this.age < 20) {
                // When gameState[0] is 15, only labels 89 and 76 are shown.
                if (GameCanvas.gameState[0] == 15) {
                    if (this.text.equals(GameCanvas.labels()[89]) || this.text.equals(GameCanvas.labels()[76])) {
                        this.owner.drawIcon(82, GameCanvas.gameState[20] + this.drawX - GameCanvas.gameState[23], GameCanvas.gameState[21] + this.drawY - GameCanvas.gameState[24] - 15, 0, 0);
                        RenderSurface.setColor(255, 255, 255);
                        this.owner.setFont(0);
                        this.owner.drawText(this.text, GameCanvas.gameState[20] + this.textX - GameCanvas.gameState[23], GameCanvas.gameState[21] + this.textY + 2 - GameCanvas.gameState[24] - 15, 4);
                    }
                } else {
                    this.owner.drawIcon(82, GameCanvas.gameState[20] + this.drawX - GameCanvas.gameState[23], GameCanvas.gameState[21] + this.drawY - GameCanvas.gameState[24] - 15, 0, 0);
                    RenderSurface.setColor(255, 255, 255);
                    this.owner.setFont(0);
                    this.owner.drawText(this.text, GameCanvas.gameState[20] + this.textX - GameCanvas.gameState[23], GameCanvas.gameState[21] + this.textY + 2 - GameCanvas.gameState[24] - 15, 4);
                }
            }
        } else if (GameCanvas.gameState[0] == 15) {
            if (this.text.equals(GameCanvas.labels()[89]) || this.text.equals(GameCanvas.labels()[76])) {
                this.owner.drawIcon(82, GameCanvas.gameState[20] + this.drawX - GameCanvas.gameState[23], GameCanvas.gameState[21] + this.drawY - GameCanvas.gameState[24] - 15, 0, 0);
                RenderSurface.setColor(255, 255, 255);
                this.owner.setFont(0);
                this.owner.drawText(this.text, GameCanvas.gameState[20] + this.textX - GameCanvas.gameState[23], GameCanvas.gameState[21] + this.textY + 2 - GameCanvas.gameState[24] - 15, 4);
                // The marker drops 2 pixels for half of every six ticks: tick % 6 of 0 to 2 gives
                // 0, and 3 to 5 gives 2.
                this.owner.drawImage(GameCanvas.effectImages()[83], GameCanvas.gameState[20] + this.textX - GameCanvas.gameState[23], GameCanvas.gameState[21] + this.textY - GameCanvas.gameState[24] + GameCanvas.effectImages()[83].getHeight() * 2 + (this.tick % 6 <= 2 ? 0 : 2) - 15, 4, 5);
            }
        } else {
            this.owner.drawIcon(82, GameCanvas.gameState[20] + this.drawX - GameCanvas.gameState[23], GameCanvas.gameState[21] + this.drawY - GameCanvas.gameState[24] - 15, 0, 0);
            RenderSurface.setColor(255, 255, 255);
            this.owner.setFont(0);
            this.owner.drawText(this.text, GameCanvas.gameState[20] + this.textX - GameCanvas.gameState[23], GameCanvas.gameState[21] + this.textY + 2 - GameCanvas.gameState[24] - 15, 4);
            // Outside gameState[0] 15 every text is drawn, but only these listed labels also get
            // the bouncing marker.
            if (this.text.equals(GameCanvas.labels()[68]) || this.text.equals(GameCanvas.labels()[69]) || this.text.equals(GameCanvas.labels()[75]) || this.text.equals(GameCanvas.labels()[76]) || this.text.equals(GameCanvas.labels()[77]) || this.text.equals(GameCanvas.labels()[78]) || this.text.equals(GameCanvas.labels()[82]) || this.text.equals(GameCanvas.labels()[83]) || this.text.equals(GameCanvas.labels()[84]) || this.text.equals(GameCanvas.labels()[85]) || this.text.equals(GameCanvas.labels()[86]) || this.text.equals(GameCanvas.labels()[87]) || this.text.equals(GameCanvas.labels()[88]) || this.text.equals(GameCanvas.labels()[89]) || this.text.equals(GameCanvas.labels()[90]) || this.text.equals(GameCanvas.labels()[91]) || this.text.equals(GameCanvas.labels()[92]) || this.text.equals(GameCanvas.labels()[93]) || this.text.equals(GameCanvas.labels()[94])) {
                this.owner.drawImage(GameCanvas.effectImages()[83], GameCanvas.gameState[20] + this.textX - GameCanvas.gameState[23], GameCanvas.gameState[21] + this.textY - GameCanvas.gameState[24] + GameCanvas.effectImages()[83].getHeight() * 2 + (this.tick % 6 <= 2 ? 0 : 2) - 15, 4, 5);
            }
        }
    }
}
