/*
 * Builds the scene from the scene.txt resource and the numbered art, then drives it. The
 * constructor reads each line as a key, an index and values. These lines fill the static tables
 * that sprites reach through the static accessors, and the instance tables of this canvas. A
 * sprite line creates a class by name and sets its int fields, and only after the whole file is
 * read is every sprite reset, in list order. Each tick points the shared RenderSurface graphics at
 * the frame buffer and runs update, draw and drawReflection per sprite. main repeats this on a
 * Swing timer and shows the finished buffer.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.Timer;

/**
 * Loads the game data (scene.txt) and the art, creates the scene's sprites and runs them on every
 * tick. Tables are indexed by the numbers the data gives them.
 */
final class GameCanvas extends RenderSurface {
    /**
     * Shared through the class and replaced by the constructor, so a new canvas starts from zeros
     * plus the file's state lines; slot 75 picks the banner origin row.
     */
    static int[] gameState = new int[100];
    private static BufferedImage[] spriteImages;
    private static BufferedImage[] effectImages;
    private static int[][] frameData;
    private static String[] labels;
    private static int[][] bannerOrigins;

    boolean hidden;
    int cameraX;
    int cameraY;
    boolean idle;
    boolean typingDone;
    String typedText = "";
    int typeTimer;
    /**
     * Array sizes fix the allowed indexes: script 0..7, pieces and part 0..31; a larger index
     * throws ArrayIndexOutOfBoundsException during the load.
     */
    byte[][][] animScript = new byte[8][][];
    byte[][][] animPieces = new byte[32][][];
    int[][] partTable = new int[32][];
    byte[] currentPiece;
    int[] currentPieceData;
    final List<Sprite> sprites = new ArrayList<>();
    private final Random random = new Random();
    private final BufferedImage frame = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);

    GameCanvas() throws IOException, ReflectiveOperationException {
        setPreferredSize(new Dimension(240, 320));
        // Rebuilt on every construction, so the static accessors serve the tables of the most
        // recently built canvas.
        gameState = new int[100];
        spriteImages = loadImages("sprite");
        effectImages = loadImages("effect");
        // Index ranges: table 0..63, label 0..127, banner 0..15.
        frameData = new int[64][];
        labels = new String[128];
        bannerOrigins = new int[16][];
        try (BufferedReader in = new BufferedReader(new InputStreamReader(GameCanvas.class.getResourceAsStream("/scene.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                // A blank line splits to one empty word and fails the length check, as do lines
                // starting with #; keys the switch does not know are ignored.
                String[] w = line.trim().split("\\s+");
                if (w.length < 2 || w[0].startsWith("#")) {
                    continue;
                }
                switch (w[0]) {
                    // Example: state 75 6 sets gameState[75] to 6; further words are ignored.
                    case "state": gameState[Integer.parseInt(w[1])] = Integer.parseInt(w[2]); break;
                    case "table": frameData[Integer.parseInt(w[1])] = ints(w); break;
                    // A limit of three parts keeps the rest of the line, inner spaces included, as
                    // the text: label 68 label 68 stores label 68 at index 68.
                    case "label": labels[Integer.parseInt(w[1])] = line.trim().split("\\s+", 3)[2]; break;
                    // Values are narrowed to byte, so a value above 127 wraps negative (200
                    // becomes -56).
                    case "script": this.animScript[Integer.parseInt(w[1])] = groups(ints(w), 2); break;
                    case "pieces": this.animPieces[Integer.parseInt(w[1])] = groups(ints(w), 4); break;
                    case "part": this.partTable[Integer.parseInt(w[1])] = ints(w); break;
                    case "banner": bannerOrigins[Integer.parseInt(w[1])] = ints(w); break;
                    case "sprite": {
                        // The named class must have a constructor taking a GameCanvas. Later words
                        // are name-value pairs set with setInt, so sprite Cloud x 10 y 20 sets x
                        // 10 and y 20; a trailing name with no value is skipped by the loop bound.
                        Sprite sprite = (Sprite) Class.forName(w[1]).getDeclaredConstructor(GameCanvas.class).newInstance(this);
                        for (int i = 2; i + 1 < w.length; i += 2) {
                            field(sprite.getClass(), w[i]).setInt(sprite, Integer.parseInt(w[i + 1]));
                        }
                        this.sprites.add(sprite);
                        break;
                    }
                }
            }
        }
        // Resetting after the loop lets each sprite see every table and state line, wherever its
        // own line sits in the file.
        for (Sprite sprite : this.sprites) {
            sprite.reset();
        }
    }

    /**
     * Tries slots 0..127 under /kind/; a slot with no png stays null.
     */
    private static BufferedImage[] loadImages(String kind) throws IOException {
        BufferedImage[] images = new BufferedImage[128];
        for (int i = 0; i < images.length; i++) {
            URL url = GameCanvas.class.getResource("/" + kind + "/" + i + ".png");
            if (url != null) {
                images[i] = ImageIO.read(url);
            }
        }
        return images;
    }

    /** The numbers after a line's key and index. */
    private static int[] ints(String[] w) {
        int[] values = new int[w.length - 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.parseInt(w[i + 2]);
        }
        return values;
    }

    private static byte[][] groups(int[] values, int size) {
        // Fills row by row: values 1 2 3 4 with size 2 give {{1, 2}, {3, 4}}.
        byte[][] result = new byte[values.length / size][size];
        for (int i = 0; i < values.length; i++) {
            result[i / size][i % size] = (byte) values[i];
        }
        return result;
    }

    /**
     * Looks in the class, then one level up, so a field declared in Sprite is found for a direct
     * subclass such as Particle.
     */
    private static Field field(Class<?> kind, String name) throws NoSuchFieldException {
        try {
            return kind.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            return kind.getSuperclass().getDeclaredField(name);
        }
    }

    static BufferedImage[] spriteImages() {
        return spriteImages;
    }

    static BufferedImage[] effectImages() {
        return effectImages;
    }

    static int[][] frameData() {
        return frameData;
    }

    static String[] labels() {
        return labels;
    }

    static int[] bannerOrigin(GameCanvas owner) {
        // The owner argument is not used; the row comes from gameState[75] alone.
        return bannerOrigins[gameState[75]];
    }

    static boolean hasCameraShift(GameCanvas owner) {
        return owner.cameraX != 0 || owner.cameraY != 0;
    }

    static int cellWidth() {
        return effectImages[82].getWidth();
    }

    static int cellHeight() {
        return effectImages[82].getHeight();
    }

    /** lo <= n < hi */
    final int random(int lo, int hi) {
        // hi is exclusive and must exceed lo, as Random.nextInt needs a positive bound: random(-2,
        // 3) gives -2 to 2.
        return lo + this.random.nextInt(hi - lo);
    }

    final void drawIcon(int id, int x, int y, int anchor, int transform) {
        drawImage(effectImages[id], x, y, anchor, transform);
    }

    final void drawPanel(int id, int x, int y, int srcX, int srcY, int w, int h, int anchor, int transform) {
        drawFrame(effectImages[id], x, y, srcX, srcY, w, h, anchor, transform);
    }

    /** One tick of the scene, painted on g. */
    final void tick(Graphics2D g) {
        // Sprites draw through static RenderSurface methods, so the target is stored statically
        // before any sprite runs.
        graphics = g;
        g.setColor(new Color(40, 60, 90));
        g.fillRect(0, 0, 240, 320);
        // Each sprite finishes all three calls before the next starts, so later sprites in file
        // order paint over earlier ones.
        for (Sprite sprite : this.sprites) {
            sprite.update();
            sprite.draw();
            sprite.drawReflection();
        }
    }

    protected void paintComponent(Graphics g) {
        g.drawImage(this.frame, 0, 0, null);
    }

    public static void main(String[] args) throws Exception {
        GameCanvas canvas = new GameCanvas();
        // One Graphics2D on the buffer is created once and reused by every tick.
        Graphics2D g = canvas.frame.createGraphics();
        JFrame window = new JFrame("Scene 6");
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        window.setResizable(false);
        window.add(canvas);
        window.pack();
        window.setVisible(true);
        // Fires every 66 ms on the Swing event thread, about 15 ticks a second.
        new Timer(66, e -> {
            canvas.tick(g);
            canvas.repaint();
        }).start();
    }
}
