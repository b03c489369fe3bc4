/**
 * Animates a figure built from layered image pieces, in one of two modes. Each draw call advances
 * the frame through advance, using per-frame delays from owner.animScript. It then paints a base
 * image from effectImages()[44], and drawPieces paints every piece of the frame's piece set on
 * top, from owner.animPieces and owner.partTable. Mode 1 places the figure at its own screen x,
 * drawX, and slides it horizontally. Mode 2 uses the sprite's world x and y, shifted by the scroll
 * values in gameState and an optional camera offset.
 */
final class CharacterSprite extends Sprite {
    /**
     * Only 1 and 2 are handled; any other value makes reset, draw and drawReflection do nothing
     * and both offset getters return 0.
     */
    int mode;
    /**
     * Row of owner.animScript being played in mode 2 (0 to 4); in mode 1 only 0 (in place) and 1
     * (moving, using row 1 + variant) occur.
     */
    int state;
    int variant;
    int drawX;
    int frameIndex;
    int subFrame;
    int delayTicks;
    int offsetX;
    int offsetY;
    private final GameCanvas owner;

    CharacterSprite(GameCanvas owner) {
        super(owner);
        this.owner = owner;

        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Mode 1 restarts a leftward slide from x 240, and mode 2 restarts state 0; both zero the
     * frame, subframe and delay counters.
     */
    final void reset() {
        if (mode == 1) {
            state = 1;
            variant = 0;
            drawX = 240;
            frameIndex = 0;
            subFrame = 0;
            delayTicks = 0;
        } else if (mode == 2) {
            state = 0;
            frameIndex = 0;
            subFrame = 0;
            delayTicks = 0;
        }
    }

    final void update() {
    }

    final int getBaseOffset() {
        if (owner.hidden) {
            return 0;
        }
        if (mode == 1) {
            return GameCanvas.effectImages()[111].getHeight() / 2;
        }
        if (mode == 2) {
            return 0;
        }
        return 0;
    }

    final int getBaseY() {
        if (mode == 1) {
            return GameCanvas.gameState[28] - GameCanvas.gameState[24] + 23;
        }
        if (mode == 2) {
            return 0;
        }
        return 0;
    }
    
    /**
     * Counts one tick, and once limit ticks have passed it returns true and resets the count. A
     * limit of 3 gives false, false, true; a limit of 0 or 1 gives true on every call.
     */
    private boolean advance(int limit) {
        if (++this.delayTicks >= limit) {
            this.delayTicks = 0;
            return true;
        }
        return false;
    }

    final void draw() {
        if (owner.hidden) {
            return;
        }
        if (mode == 1) {
            if (this.state == 0) {
                // Each animScript entry is {piece set, delay}; index 1 is how many draws this
                // frame lasts before frameIndex moves on, wrapping to 0 at the row's end.
                if (advance(owner.animScript[0][frameIndex][1])) {
                    frameIndex++;
                    if (frameIndex >= owner.animScript[0].length) {
                        frameIndex = 0;
                    }
                }
                owner.drawImage(GameCanvas.effectImages()[44], this.drawX, GameCanvas.gameState[28] - GameCanvas.gameState[24] + 23 + GameCanvas.effectImages()[111].getHeight() / 2 - 2 - 2, 0, 0);
                this.drawPieces(0, this.frameIndex);
            } else if (this.state == 1) {
                if (advance(owner.animScript[1 + this.variant][this.frameIndex][1])) {
                    frameIndex++;
                    if (frameIndex >= owner.animScript[1 + this.variant].length) {
                        frameIndex = 0;
                    }
                }
                if (this.variant == 0) {
                    // frameData()[51] holds six values per frame: offset 4 is added to x while
                    // sliding left, and variant 1 subtracts offset 5 instead.
                    owner.drawImage(GameCanvas.effectImages()[44], this.drawX + GameCanvas.frameData()[51][this.frameIndex * 6 + 4], GameCanvas.gameState[28] - GameCanvas.gameState[24] + 23 + GameCanvas.effectImages()[111].getHeight() / 2 - 2 - 2, 0, 0);
                    this.drawPieces(1 + this.variant, this.frameIndex);
                    // Moves 2 pixels per draw. From reset's 240 it drops below 140 after 51 draws
                    // (240 - 102 = 138), then switches to state 0 at frame 0.
                    this.drawX -= 2;
                    if (this.drawX < 140) {
                        this.state = 0;
                        this.frameIndex = 0;
                        this.subFrame = 0;
                    }
                } else if (this.variant == 1) {
                    owner.drawImage(GameCanvas.effectImages()[44], this.drawX - GameCanvas.frameData()[51][this.frameIndex * 6 + 5], GameCanvas.gameState[28] - GameCanvas.gameState[24] + 23 + GameCanvas.effectImages()[111].getHeight() / 2 - 2 - 2, 0, 0);
                    this.drawPieces(1 + this.variant, this.frameIndex);
                    this.drawX += 2;
                    if (this.drawX > 240) {
                        this.state = 0;
                        this.frameIndex = 0;
                        this.subFrame = 0;
                    }
                }
            }
        } else if (mode == 2) {
            if (this.state == 2) {
                // States 1 and 2 keep subFrame at 0 or 1, then step frames the same way as states
                // 0 and 3.
                if (this.subFrame >= 2) {
                    this.subFrame = 0;
                }
                if (advance(owner.animScript[this.state][this.frameIndex][1])) {
                    frameIndex++;
                    if (frameIndex >= owner.animScript[this.state].length) {
                        frameIndex = 0;
                    }
                }
            } else if (this.state == 1) {
                if (this.subFrame >= 2) {
                    this.subFrame = 0;
                }
                if (advance(owner.animScript[this.state][this.frameIndex][1])) {
                    frameIndex++;
                    if (frameIndex >= owner.animScript[this.state].length) {
                        frameIndex = 0;
                    }
                }
            } else if (this.state == 4) {
                // State 4 ignores animScript timing: frameData()[57] holds three frame numbers at
                // offsets 0 to 2 and their delays at 3 to 5, and subFrame cycles 0, 1, 2 through
                // them.
                if (advance(GameCanvas.frameData()[57][3 + this.subFrame])) {
                    this.subFrame++;
                    if (this.subFrame >= 3) {
                        this.subFrame = 0;
                    }
                    frameIndex = GameCanvas.frameData()[57][this.subFrame];
                }
            } else if (this.state == 0) {
                if (advance(owner.animScript[this.state][this.frameIndex][1])) {
                    this.frameIndex++;
                    if (this.frameIndex >= owner.animScript[this.state].length) {
                        this.frameIndex = 0;
                    }
                }
            } else if (this.state == 3) {
                if (advance(owner.animScript[this.state][this.frameIndex][1])) {
                    this.frameIndex++;
                    if (this.frameIndex >= owner.animScript[this.state].length) {
                        this.frameIndex = 0;
                    }
                }
            }
            // Stored in fields, not locals, because drawPieces reads offsetX and offsetY, so they
            // must be set before drawPieces runs.
            if (GameCanvas.hasCameraShift(this.owner)) {
                this.offsetX = this.owner.cameraX;
                this.offsetY = this.owner.cameraY;
            } else {
                this.offsetX = 0;
                this.offsetY = 0;
            }
            owner.drawImage(GameCanvas.effectImages()[44], GameCanvas.gameState[20] - this.offsetX + this.x - GameCanvas.gameState[23] + GameCanvas.frameData()[54][this.frameIndex * 6 + 4], GameCanvas.gameState[21] - this.offsetY + this.y + 23 - GameCanvas.gameState[24] + GameCanvas.effectImages()[113].getHeight() / 2 - 4, 0, 0);
            this.drawPieces(this.state, this.frameIndex);
        }
    }

    /**
     * Only mode 2 has a reflection: one fixed image at half the world coordinates, shifted down by
     * 137 + 7.
     */
    final void drawReflection() {
        if (owner.hidden) {
            return;
        }
        if (mode == 2) {
            owner.drawImage(GameCanvas.effectImages()[114], GameCanvas.gameState[20] + this.x / 2 - GameCanvas.gameState[23], GameCanvas.gameState[21] + (this.y + 23) / 2 - GameCanvas.gameState[24] + 137 + 7, 0, 0);
        }
    }

    /**
     * Each piece is {part index, x byte, y byte, flags}. The part table entry supplies the four
     * values passed to drawFrame, with the first masked to its low 12 bits.
     */
    private void drawPieces(int state, int frame) {
        // A frame index past the row's end falls back to frame 0 instead of indexing out of range.
        if (frame > owner.animScript[state].length - 1) {
            frame = 0;
        }
        byte pieceSet = owner.animScript[state][frame][0];
        for (int j = 0; j < owner.animPieces[pieceSet].length; ++j) {
            owner.currentPiece = owner.animPieces[pieceSet][j];
            owner.currentPieceData = owner.partTable[owner.currentPiece[0]];
            // flag bits 0x10 / 0x20 shift the stored byte offset by 256
            int extendX = owner.currentPiece[3] & 0x10;
            int extendY = owner.currentPiece[3] & 0x20;
            byte rawX = owner.currentPiece[1];
            byte rawY = owner.currentPiece[2];
            // Example with the extend bit set: rawX 100 gives -156, rawX -100 gives 156, and rawX
            // 0 gives 256, since zero takes the + 256 branch.
            int dx = extendX == 0 ? rawX : (rawX > 0 ? rawX - 256 : rawX + 256);
            int dy = extendY == 0 ? rawY : (rawY > 0 ? rawY - 256 : rawY + 256);
            int transform = 0;
            // Maps the whole flags byte to a drawFrame transform: 5 and 7 share the results of 1
            // and 3, and 6 maps to 5. Any other value, including one with bit 0x10 or 0x20 set,
            // keeps transform 0.
            switch (owner.currentPiece[3]) {
                case 0: {
                    transform = 0;
                    break;
                }
                case 1: {
                    transform = 1;
                    break;
                }
                case 5: {
                    transform = 1;
                    break;
                }
                case 2: {
                    transform = 2;
                    break;
                }
                case 3: {
                    transform = 3;
                    break;
                }
                case 7: {
                    transform = 3;
                    break;
                }
                case 4: {
                    transform = 4;
                    break;
                }
                case 6: {
                    transform = 5;
                    break;
                }
            }
            // Mode 1 anchors pieces to drawX and gameState[28] and uses effectImages()[111]. Mode
            // 2 anchors them to world x and y minus scroll and camera shift and uses
            // effectImages()[113]. Both add 10 and 33 to each piece offset.
            if (mode == 1) {
                int drawPx = this.drawX + dx + 10;
                int drawPy = GameCanvas.gameState[28] - GameCanvas.gameState[24] + 23 + dy + 33;
                RenderSurface.drawFrame(GameCanvas.effectImages()[111], drawPx, drawPy, owner.currentPieceData[0] & 0xfff, owner.currentPieceData[1], owner.currentPieceData[2], owner.currentPieceData[3], 0, transform);
            } else {
                int drawPx = GameCanvas.gameState[20] - this.offsetX + this.x - GameCanvas.gameState[23] + dx + 10;
                int drawPy = GameCanvas.gameState[21] - this.offsetY + this.y + 23 - GameCanvas.gameState[24] + dy + 33;
                RenderSurface.drawFrame(GameCanvas.effectImages()[113], drawPx, drawPy, owner.currentPieceData[0] & 0xfff, owner.currentPieceData[1], owner.currentPieceData[2], owner.currentPieceData[3], 0, transform);
            }
        }
    }
}
