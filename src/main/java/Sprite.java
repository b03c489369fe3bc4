/**
 * Base of every scene object. The frame loop calls reset once, then update, draw and drawReflection
 * on every tick; a kind overrides the calls it needs.
 */
abstract class Sprite {
    /**
     * These are plain ints so scene.txt sprite lines can set them by name.
     */
    int x, y, width, height, shadowX, shadowY, type, phase, tick;

    /**
     * The owner is not kept here; a kind that needs the canvas stores it itself.
     */
    Sprite(GameCanvas owner) {}

    void reset() {}

    void update() {}

    void draw() {}

    void drawReflection() {}
}
