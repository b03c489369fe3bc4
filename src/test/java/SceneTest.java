/*
 * Checks the scene against the shipped data and art. Each test builds a new GameCanvas, which
 * reloads the static tables and gameState. It then empties the shared Painter.covered area and
 * points the static RenderSurface graphics at a fresh black 240 x 320 screen. Assertions read back
 * pixels: a spot shows an image when it equals that image's top-left pixel, and a blank region is
 * one still all black. Sprites are picked by kind and position in the scene list, so the data's
 * sprite order matters.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs of JOBS.md, each on a GameCanvas loaded from the shipped data and art. */
class SceneTest {
    private GameCanvas canvas;
    private BufferedImage screen;

    @BeforeEach
    void load() throws Exception {
        this.canvas = new GameCanvas();
        // Painter.covered is static and outlives the canvas, so areas from an earlier test would
        // stay without this.
        Painter.covered.reset();
        blank();
    }

    private void blank() {
        this.screen = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        // Redirects all sprite drawing to the new screen; a fresh TYPE_INT_RGB image starts all
        // black, which blankIn relies on.
        RenderSurface.graphics = this.screen.createGraphics();
    }

    private <T extends Sprite> T nth(Class<T> kind, int n) {
        // Matches kinds with isInstance in list order; get throws NoSuchElementException when
        // fewer than n + 1 exist.
        return this.canvas.sprites.stream().filter(kind::isInstance).map(kind::cast).skip(n).findFirst().get();
    }

    private static BufferedImage sprite(int i) {
        return GameCanvas.spriteImages()[i];
    }

    private static BufferedImage effect(int i) {
        return GameCanvas.effectImages()[i];
    }

    private boolean shows(BufferedImage art, int x, int y) {
        // Compares whole ARGB values; the screen reports full alpha, so only art with an opaque
        // top-left pixel can match.
        return this.screen.getRGB(x, y) == art.getRGB(0, 0);
    }

    private int count(int rgb, int x, int y, int w, int h) {
        int n = 0;
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                // Alpha is masked off so rgb is compared as a 24-bit colour.
                n += (this.screen.getRGB(i, j) & 0xffffff) == rgb ? 1 : 0;
            }
        }
        return n;
    }

    private boolean blankIn(int x, int y, int w, int h) {
        return count(0, x, y, w, h) == w * h;
    }

    private boolean hasWhiteIn(int x, int y, int w, int h) {
        // Any white pixel is taken as sign that text was drawn there.
        return count(0xffffff, x, y, w, h) > 0;
    }

    @Test
    void startCreatesTheSceneResetsItAndDrawsEveryKindEachTick() {
        List<String> kinds = this.canvas.sprites.stream().map(s -> s.getClass().getName()).collect(Collectors.toList());
        // The expected list mirrors the sprite lines of scene.txt in order.
        assertEquals(List.of("Cloud", "Cloud", "Cloud", "Banner", "SparkleEffect", "SparkleEffect", "SparkleEffect", "WaitingIndicator", "CharacterSprite", "CharacterSprite", "ChatBubble"), kinds);
        assertEquals(240, nth(CharacterSprite.class, 0).drawX);
        this.canvas.tick(this.screen.createGraphics());
        // One tick moves the third cloud from phase 0 to 1.
        assertEquals(1, nth(Cloud.class, 2).phase);
        // 59 more ticks make 60 in all before the pixel checks.
        for (int i = 1; i < 60; i++) {
            this.canvas.tick(this.screen.createGraphics());
        }
        assertTrue(shows(sprite(10), 190, 33) && shows(sprite(46), 95, 153));
        assertTrue(shows(effect(82), 10, 35) && shows(effect(83), 40, 58));
        // Either image may show here, as the indicator blinks between them.
        assertTrue(shows(effect(118), 140, 133) || shows(sprite(34), 140, 133));
        assertTrue(shows(sprite(21), 22, 150) && shows(sprite(22), 62, 150) && shows(sprite(23), 102, 150));
        assertTrue(shows(effect(111), 155, 218) && shows(effect(113), 56, 228));
    }

    @Test
    void bannerStandsAtItsOriginAndCoversItsBand() {
        Banner banner = nth(Banner.class, 0);
        assertEquals(List.of(190, 10), List.of(banner.x, banner.y));
        banner.update();
        banner.draw();
        banner.drawReflection();
        // Area.equals needs the exact covered region: one 26 x 10 band at 218, 145.
        assertTrue(new Area(new Rectangle(218, 145, 26, 10)).equals(Painter.covered));
        assertTrue(shows(sprite(10), 190, 33) && shows(sprite(10), 221, 108));
        assertTrue(shows(sprite(46), 95, 153) && shows(sprite(46), 110, 190));
        assertEquals(sprite(10).getHeight() - 73, banner.getBaseOffset());
        blank();
        // With x at 240 nothing lands on the 240-wide screen.
        banner.x = 240;
        banner.draw();
        assertTrue(blankIn(0, 0, 240, 320));
    }

    @Test
    void bannerOutsideSceneSixOrHiddenDrawsAndCoversNothing() {
        Banner banner = nth(Banner.class, 0);
        for (int hide = 0; hide < 2; hide++) {
            // Pass 0 uses scene state 5 unhidden, pass 1 state 6 but hidden; both must leave x,
            // the covered area and the screen untouched.
            GameCanvas.gameState[75] = hide == 0 ? 5 : 6;
            this.canvas.hidden = hide == 1;
            banner.x = 7;
            banner.reset();
            banner.update();
            banner.draw();
            banner.drawReflection();
            assertEquals(7, banner.x);
            assertTrue(Painter.covered.isEmpty());
            assertTrue(blankIn(0, 0, 240, 320));
            assertEquals(0, banner.getBaseOffset());
        }
    }

    @Test
    void walkerComesInFromTheRight() {
        CharacterSprite walker = nth(CharacterSprite.class, 0);
        assertEquals(List.of(1, 240), List.of(walker.state, walker.drawX));
        // Twenty draws, then one on a blank screen: 21 steps of 2 take drawX from 240 to 198.
        for (int i = 0; i < 20; i++) {
            walker.draw();
        }
        blank();
        walker.draw();
        assertEquals(198, walker.drawX);
        assertTrue(shows(effect(111), 216, 218) && shows(effect(44), 213, 237));
        assertEquals(223, walker.getBaseY());
        assertEquals(16, walker.getBaseOffset());
    }

    @Test
    void walkerStandsBelow140AndVariantOneWalksRight() {
        CharacterSprite walker = nth(CharacterSprite.class, 0);
        walker.drawX = 142;
        // From 142 one draw reaches 140 and the walker still walks; the next reaches 138, below
        // 140, and it stands (state 0).
        walker.draw();
        assertEquals(1, walker.state);
        walker.draw();
        walker.draw();
        assertEquals(List.of(0, 138), List.of(walker.state, walker.drawX));
        walker.state = 1;
        walker.variant = 1;
        walker.drawX = 238;
        walker.frameIndex = 1;
        // Variant 1 moves right: 238 to 240 keeps walking, the next step to 242 stops it and
        // resets frameIndex to 0.
        walker.draw();
        assertEquals(List.of(1, 240), List.of(walker.state, walker.drawX));
        walker.draw();
        assertEquals(List.of(0, 242, 0), List.of(walker.state, walker.drawX, walker.frameIndex));
    }

    @Test
    void characterInPlaceAnimatesItsPiecesAndHidesWhenHidden() {
        CharacterSprite character = nth(CharacterSprite.class, 1);
        character.draw();
        character.drawReflection();
        assertTrue(shows(effect(113), 56, 228) && shows(effect(44), 49, 238) && shows(effect(114), 20, 255));
        // Seven draws in all advance the animation one frame.
        for (int i = 0; i < 6; i++) {
            character.draw();
        }
        assertEquals(1, character.frameIndex);
        blank();
        this.canvas.hidden = true;
        character.draw();
        character.drawReflection();
        assertTrue(blankIn(0, 0, 240, 320));
    }

    @Test
    void stateFourTakesTableFiftySevenFallsBackToFrameZeroAndTurnsPieces() {
        CharacterSprite character = nth(CharacterSprite.class, 1);
        character.state = 4;
        // Six draws in state 4 reach subFrame 1 and frameIndex 1; four more reach frame 5.
        for (int i = 0; i < 6; i++) {
            character.draw();
        }
        assertEquals(List.of(1, 1), List.of(character.subFrame, character.frameIndex));
        for (int i = 0; i < 4; i++) {
            blank();
            character.draw();
        }
        assertEquals(5, character.frameIndex);
        // frame 5 is past the two frames of script 4, so piece set 4 of frame 0 shows; its piece 3
        // has flags 6 and lies turned 270 as a 10 x 4 bar
        assertTrue(shows(effect(113), 60, 220) && shows(effect(113), 55, 227));
        assertFalse(shows(effect(113), 47, 234));
    }

    @Test
    void chatBubbleShowsItsLabelOverTheEntryWithTheArrow() {
        ChatBubble bubble = nth(ChatBubble.class, 0);
        // One update moves the bubble to phase 1 at 10, 50 with the text of label 68.
        bubble.update();
        bubble.draw();
        assertEquals(List.of(1, 10, 50), List.of(bubble.phase, bubble.x, bubble.y));
        assertEquals("label 68", bubble.text);
        assertTrue(shows(effect(82), 10, 35) && shows(effect(82), 69, 49) && shows(effect(83), 40, 58));
        assertTrue(hasWhiteIn(10, 35, 60, 20));
    }

    @Test
    void chatBubbleRestartsFollowsLimitsAndEnds() {
        ChatBubble bubble = nth(ChatBubble.class, 0);
        bubble.update();
        // Reset keeps phase 1 while gameState[52] is 0, but returns to phase 0 once it is 1.
        bubble.reset();
        assertEquals(1, bubble.phase);
        GameCanvas.gameState[52] = 1;
        bubble.reset();
        assertEquals(0, bubble.phase);
        bubble.update();
        // Entry 8 of table 36 set to 130 changes where the bubble goes: two updates leave it at
        // 125, 80.
        GameCanvas.frameData()[36][6 + 2] = 130;
        bubble.update();
        assertEquals(List.of(125, 80), List.of(bubble.x, bubble.y));
        GameCanvas.gameState[0] = 15;
        // With gameState[0] at 15 the bubble draws nothing.
        bubble.draw();
        assertTrue(blankIn(0, 0, 240, 320));
        // Entry 6 becomes 11; with phase back at 0, one update puts the panel at 125, 65 and the
        // arrow at 155, 88.
        GameCanvas.frameData()[36][6] = 76 - 65;
        bubble.phase = 0;
        bubble.update();
        bubble.draw();
        assertTrue(shows(effect(82), 125, 65) && shows(effect(83), 155, 88));
        blank();
        GameCanvas.gameState[0] = 0;
        bubble.phase = 99;
        // After 19 updates the panel still shows without the arrow; the 20th brings age to 20 and
        // the bubble is gone.
        for (int i = 0; i < 19; i++) {
            bubble.update();
        }
        bubble.draw();
        assertTrue(shows(effect(82), 125, 65) && !shows(effect(83), 155, 88));
        blank();
        bubble.update();
        bubble.draw();
        assertEquals(20, bubble.age);
        assertTrue(blankIn(0, 0, 240, 320));
    }

    @Test
    void cloudRollsAStartThenDrifts() {
        Cloud cloud = nth(Cloud.class, 0);
        cloud.update();
        assertEquals(1, cloud.phase);
        // Start rolls: x 120..159, y at most 0, speed 5..14, variant below 2.
        assertTrue(cloud.x >= 120 && cloud.x < 160 && cloud.y <= 0 && cloud.speed >= 5 && cloud.speed < 15 && cloud.variant < 2);
        int x = cloud.x;
        int y = cloud.y;
        cloud.update();
        // Each update moves the cloud left and down by its speed.
        assertEquals(List.of(x - cloud.speed, y + cloud.speed), List.of(cloud.x, cloud.y));
        cloud.y = 50;
        cloud.draw();
        assertTrue(shows(effect(5 + cloud.variant), cloud.x, 50));
    }

    @Test
    void cloudRespawnsPastTheLeftEdgeOrBelowTheLimit() {
        Cloud cloud = nth(Cloud.class, 0);
        // Rows are x, y and the phase expected after one update: x -29 or y 324 restart at phase
        // 0, y 323 keeps drifting.
        int[][] starts = {{-29, 0, 0}, {100, 324, 0}, {100, 323, 1}};
        for (int[] start : starts) {
            cloud.phase = 1;
            cloud.variant = 0;
            cloud.speed = 6;
            cloud.x = start[0];
            cloud.y = start[1];
            cloud.update();
            assertEquals(start[2], cloud.phase);
        }
    }

    private SparkleEffect activeSparkle() {
        SparkleEffect prop = nth(SparkleEffect.class, 0);
        // Activity is rolled at random on reset, so reset repeats until active.
        while (!prop.active) {
            prop.reset();
        }
        return prop;
    }

    @Test
    void sparklePropCarriesTheSparkleAndCoversItsBase() {
        SparkleEffect prop = activeSparkle();
        prop.draw();
        assertTrue(shows(sprite(21), 22, 150));
        // frameCounter % 12 / 3 steps 0..3, choosing effects 98 to 101 for three counts each.
        assertTrue(shows(effect(98 + prop.frameCounter % 12 / 3), 28, 118));
        assertTrue(shows(effect(102), prop.sparkX, prop.sparkY + 23));
        assertTrue(new Area(new Rectangle(20, 135, 20, 10)).equals(Painter.covered));
        prop.drawReflection();
        // The reflection uses sprite 57 and effects 104 to 107 on the same cycle.
        assertTrue(shows(sprite(57), 10, 200) && shows(effect(104 + prop.frameCounter % 12 / 3), 14, 195));
    }

    @Test
    void onlyTypeZeroSparklesAndEachTypeTrimsItsHeight() throws Exception {
        SparkleEffect[] props = {nth(SparkleEffect.class, 0), nth(SparkleEffect.class, 1), nth(SparkleEffect.class, 2)};
        int[] trims = {18, 21, 11};
        boolean anyActive = false;
        // Forty rounds: type 0 must turn active at least once, types 1 and 2 never.
        for (int i = 0; i < 40; i++) {
            for (SparkleEffect prop : props) {
                prop.reset();
            }
            anyActive |= props[0].active;
            assertFalse(props[1].active || props[2].active);
        }
        assertTrue(anyActive);
        for (int t = 0; t < 3; t++) {
            // Each height is the art height less its type's trim: 18, 21, 11.
            assertEquals(sprite(21 + t).getHeight() - trims[t], props[t].height);
        }
    }

    @Test
    void sparkParticlesLeaveTheirStartMoveAndStartAgain() throws Exception {
        SparkleEffect prop = activeSparkle();
        // particles is private, so it is read through reflection.
        Field field = SparkleEffect.class.getDeclaredField("particles");
        field.setAccessible(true);
        Particle particle = ((Particle[]) field.get(prop))[0];
        assertEquals(List.of(20, 90), List.of(particle.x, particle.y));
        boolean moved = false;
        boolean restarted = false;
        // A spark only rises, so y below 90 means it moved and y back at 90 means a reset, with x
        // 20 confirming it; life is at most 9, so 12 draws suffice.
        for (int i = 0; i < 12 && !restarted; i++) {
            blank();
            prop.draw();
            assertTrue(shows(effect(102), particle.x, particle.y + 23));
            if (particle.y < 90) {
                moved = true;
            } else if (moved) {
                restarted = particle.x == 20;
            }
        }
        assertTrue(moved && restarted);
    }

    @Test
    void waitingIndicatorTypesDotsOnItsPanelAndBlinks() {
        WaitingIndicator indicator = nth(WaitingIndicator.class, 0);
        // Eight draws type the first dot onto the panel.
        for (int i = 0; i < 8; i++) {
            indicator.draw();
        }
        assertEquals(".", this.canvas.typedText);
        assertTrue(shows(effect(82), 146, 110) && hasWhiteIn(145, 108, 20, 20));
        assertTrue(shows(sprite(34), 140, 133));
        blank();
        indicator.draw();
        indicator.draw();
        indicator.drawReflection();
        assertTrue(shows(effect(118), 140, 133) && shows(effect(119), 70, 203));
        // Reset clears the typed text and the timer.
        indicator.reset();
        assertEquals(List.of("", 0), List.of(this.canvas.typedText, this.canvas.typeTimer));
    }

    @Test
    void typingDotsStartOverAndIdleOrHiddenShowThePlainImage() {
        WaitingIndicator indicator = nth(WaitingIndicator.class, 0);
        // 32 draws type four dots; 8 more start the text over from empty.
        for (int i = 0; i < 32; i++) {
            indicator.draw();
        }
        assertEquals("....", this.canvas.typedText);
        for (int i = 0; i < 8; i++) {
            indicator.draw();
        }
        assertEquals("", this.canvas.typedText);
        // Idle shows plain sprite 34; hidden shows it too, with sprite 70 as reflection, and no
        // dots.
        this.canvas.idle = true;
        indicator.draw();
        assertTrue(shows(sprite(34), 140, 133));
        blank();
        this.canvas.hidden = true;
        indicator.draw();
        indicator.drawReflection();
        assertTrue(shows(sprite(34), 140, 133) && shows(sprite(70), 70, 203));
        assertTrue(blankIn(145, 108, 20, 20));
    }

    @Test
    void cameraShiftMovesPropsBannerCharacterAndIndicatorButNotCloudsOrBubble() {
        // The shift is subtracted from positions: the banner moves from 190, 33 to 180, 29, while
        // cloud and bubble stay put.
        this.canvas.cameraX = 10;
        this.canvas.cameraY = 4;
        nth(Banner.class, 0).draw();
        nth(SparkleEffect.class, 1).draw();
        nth(WaitingIndicator.class, 0).draw();
        nth(CharacterSprite.class, 1).draw();
        assertTrue(shows(sprite(10), 180, 29) && !shows(sprite(10), 215, 107));
        assertTrue(shows(sprite(22), 50, 115) && !shows(sprite(22), 85, 160));
        assertTrue(shows(effect(118), 130, 124));
        assertTrue(shows(effect(113), 43, 219));
        Cloud cloud = nth(Cloud.class, 0);
        cloud.phase = 1;
        cloud.x = 100;
        cloud.y = 60;
        cloud.variant = 0;
        cloud.draw();
        assertTrue(shows(effect(5), 100, 60));
        ChatBubble bubble = nth(ChatBubble.class, 0);
        bubble.update();
        bubble.draw();
        assertTrue(shows(effect(82), 10, 35));
    }

    @Test
    void pointsCopyAndTrianglesKeepCopies() {
        Point a = new Point(this.canvas, 1, 2);
        Point b = a.copy();
        // copy gives an independent point, so changing a leaves b at 1, 2; the triangle must hold
        // copies too.
        a.set(5, 6);
        assertEquals(List.of(5, 6, 1, 2), List.of(a.x, a.y, b.x, b.y));
        Triangle triangle = new Triangle(this.canvas, a, b, new Point(this.canvas));
        a.set(9, 9);
        b.set(9, 9);
        assertEquals(List.of(5, 6, 1, 2), List.of(triangle.vertexA.x, triangle.vertexA.y, triangle.vertexB.x, triangle.vertexB.y));
    }

    @Test
    void renderSurfaceAnchorsAndTransforms() {
        this.canvas.drawImage(effect(82), 120, 160, 4, 0);
        // Image 82 is 60 x 20, so anchor 4 at 120, 160 covers 90..149 by 150..169.
        assertTrue(shows(effect(82), 90, 150) && shows(effect(82), 149, 169));
        assertFalse(shows(effect(82), 89, 150) || shows(effect(82), 150, 170));
        RenderSurface.drawFrame(effect(111), 100, 100, 0, 0, 10, 4, 4, 4);
        // A 10 x 4 strip turned 90 becomes 4 x 10; centred on 100, 100 it covers x 98..101 and y
        // 95..104.
        assertTrue(shows(effect(111), 98, 95) && shows(effect(111), 101, 104));
        assertFalse(shows(effect(111), 96, 99) || shows(effect(111), 100, 94));
        BufferedImage quad = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        // Four distinct colours as corners a b / c d, so the top row left by each transform tells
        // them apart.
        int[] colours = {0x0000ff, 0x00ff00, 0xff0000, 0xffff00};
        for (int i = 0; i < 4; i++) {
            quad.setRGB(i % 2, i / 2, colours[i]);
        }
        // top-left and top-right after transforms 0..5, as indexes of the corners a b / c d
        int[][] expected = {{0, 1}, {1, 0}, {2, 3}, {3, 2}, {2, 0}, {1, 3}};
        for (int t = 0; t < 6; t++) {
            RenderSurface.drawFrame(quad, 10 * t, 0, 0, 0, 2, 2, 0, t);
            assertEquals(colours[expected[t][0]], this.screen.getRGB(10 * t, 0) & 0xffffff, "transform " + t);
            assertEquals(colours[expected[t][1]], this.screen.getRGB(10 * t + 1, 0) & 0xffffff, "transform " + t);
        }
    }
}
