package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A pop-up text box over the game (stage hints, notes after a dialog). It takes no keys: each
 * draw counts a frame, and once its time is up it clears showing, after which
 * GameCanvas.drawOverlay drops it.
 */
public final class Dialog
{
		/**
		 * Wrap width of the text in pixels; the box is 16 pixels wider.
		 */
		public static final int lineWidth = 200;
		public boolean showing;
		private String[] lines;
		private GameCanvas owner;
		private int framesLeft;

		/**
		 * The box stays 25 frames plus 20 a line, so a two-line hint shows for about 3 s at 50 ms a
		 * frame.
		 */
		public Dialog(String[] lines, GameCanvas owner)
		{
				this.lines = lines;
				this.owner = owner;
				this.framesLeft = 25 + lines.length * 20;
				this.showing = true;
		}

		/**
		 * Breaks text into lines no wider than width in font, between characters (the texts have no
		 * spaces to break at) and at each '\n'.
		 */
		public static final String[] splitLines(String text, Font font, int width)
		{
				Vector rows = new Vector();
				int start = 0;
				int rowWidth = 0;
				for (int i = 0; i < text.length(); i++) {
						char c = text.charAt(i);
						if (c == '\n') {
								rows.addElement(text.substring(start, i));
								start = i + 1;
								rowWidth = 0;
								continue;
						}
						int w = font.charWidth(c);
						if ((rowWidth + w > width) && (i > start)) {
								rows.addElement(text.substring(start, i));
								start = i;
								rowWidth = 0;
						}
						rowWidth += w;
				}
				if (start < text.length()) {
						rows.addElement(text.substring(start));
				}
				String[] result = new String[rows.size()];
				rows.copyInto(result);
				return result;
		}

		/**
		 * A black box with a yellow rim, centred 40 pixels above the middle of the screen so the
		 * typing box at the bottom stays clear, with the lines centred in white.
		 */
		public final void draw(Graphics graphics)
		{
				Font oldFont = graphics.getFont();
				int lineHeight = GameCanvas.smallFont.getHeight();
				int boxWidth = lineWidth + 16;
				int boxHeight = lines.length * lineHeight + 12;
				int x = (owner.getWidth() - boxWidth) / 2;
				int y = owner.getHeight() / 2 - 40 - boxHeight / 2;
				Draw.resetClip(graphics);
				graphics.setFont(GameCanvas.smallFont);
				graphics.setColor(0);
				graphics.fillRect(x, y, boxWidth, boxHeight);
				graphics.setColor(15720008);
				graphics.drawRect(x, y, boxWidth - 1, boxHeight - 1);
				graphics.setColor(16777215);
				for (int i = 0; i < lines.length; i++) {
						graphics.drawString(lines[i], owner.getWidth() / 2, y + 6 + i * lineHeight, 17);
				}
				graphics.setFont(oldFont);
				if (--framesLeft <= 0) {
						showing = false;
				}
		}
}
