/*
 * Draws into the Graphics2D held in the static graphics field, which must be set before any call.
 * Each image draw builds one transform: a translation placing the anchor point at x, y, then a
 * flip or turn of the source piece inside its box. Text uses the same anchor grid with font
 * metrics.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import javax.swing.JPanel;

/**
 * Paints on the Graphics of the frame being drawn. Anchors are a 3 x 3 grid read row by row
 * (0 top-left, 4 centre, 8 bottom-right); transforms are 0 none, 1 mirrored left-right, 2 mirrored
 * top-bottom, 3 turned 180, 4 turned 90 and 5 turned 270, clockwise.
 */
class RenderSurface extends JPanel {
    static final Font[] FONTS = {new Font(Font.SANS_SERIF, Font.PLAIN, 9)};
    static Graphics2D graphics;

    static void setColor(int r, int g, int b) {
        graphics.setColor(new Color(r, g, b));
    }

    static void drawFrame(BufferedImage img, int x, int y, int srcX, int srcY, int w, int h, int anchor, int transform) {
        boolean turned = transform >= 4;
        int tw = turned ? h : w;
        int th = turned ? w : h;
        // Anchor column and row shift by 0, half or all of the drawn size, with width and height
        // swapped when turned; anchor 4 with a 60 x 20 image at 120, 160 puts the top-left at 90,
        // 150.
        AffineTransform at = AffineTransform.getTranslateInstance(x - anchor % 3 * tw / 2, y - anchor / 3 * th / 2);
        switch (transform) {
            case 1: at.concatenate(new AffineTransform(-1, 0, 0, 1, w, 0)); break;
            case 2: at.concatenate(new AffineTransform(1, 0, 0, -1, 0, h)); break;
            case 3: at.concatenate(new AffineTransform(-1, 0, 0, -1, w, h)); break;
            // Each matrix keeps the piece inside its box: turn 90 maps source x, y to h - y, x.
            case 4: at.concatenate(new AffineTransform(0, 1, -1, 0, h, 0)); break;
            case 5: at.concatenate(new AffineTransform(0, -1, 1, 0, 0, w)); break;
        }
        graphics.drawImage(img.getSubimage(srcX, srcY, w, h), at, null);
    }

    final void drawImage(BufferedImage img, int x, int y, int anchor, int transform) {
        drawFrame(img, x, y, 0, 0, img.getWidth(), img.getHeight(), anchor, transform);
    }

    final void drawText(String text, int x, int y, int anchor) {
        FontMetrics fm = graphics.getFontMetrics();
        graphics.drawString(text, x - anchor % 3 * fm.stringWidth(text) / 2, y - anchor / 3 * fm.getHeight() / 2 + fm.getAscent());
    }

    final void setFont(int id) {
        graphics.setFont(FONTS[id]);
    }
}
