/*
 * Holds every game text by numeric id for the current language, draws it with a one-pixel black
 * outline, and lays out one chosen text as a scrollable box. loadText must run before any draw or
 * showText, and again after Dialog.language changes. showText fills lines and the box fields that
 * update scrolls and paint reads, so each showText call replaces the previous box.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The text of the game by id in the language Dialog.language, drawn white with a black outline,
 * and one text box of wrapped lines.
 */
public final class EffectQueue {

   private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
   /**
    * Indexed by id, so ids in the text files must lie from 0 to 255; an id missing from a file
    * keeps what an earlier loadText stored there, or null.
    */
   private String[] texts = new String[256];
   Vector lines = new Vector();
   private int boxTitle;
   private int boxSpacing;
   private int boxFirstLine;
   private int boxPageLines;
   private int boxWidth;
   private int boxHeight;
   private int boxX;
   private int boxY;

   /**
    * Reads /text0.txt (English) or /text1.txt (French): UTF-8, one line "id=text" per id.
    */
   public final void loadText() {
      try {
         InputStream in = this.getClass().getResourceAsStream("/text" + Dialog.language + ".txt");
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         // The whole file is buffered before decoding, so a character that takes several UTF-8
         // bytes is decoded intact.
         for(int b = in.read(); b != -1; b = in.read()) {
            out.write(b);
         }
         in.close();
         String table = new String(out.toByteArray(), "UTF-8");
         for(int start = 0, end; start < table.length(); start = end + 1) {
            end = table.indexOf('\n', start);
            if(end == -1) {
               end = table.length();
            }
            int equals = table.indexOf('=', start);
            // Each line is split at its first '=': "3=Continue" gives id 3 and text "Continue". A
            // line with no '=' before its newline is skipped, and an id that is not a number
            // throws NumberFormatException.
            if(equals != -1 && equals < end) {
               this.texts[Integer.parseInt(table.substring(start, equals))] = table.substring(equals + 1, end);
            }
         }
      } catch (IOException e) {
         throw new RuntimeException(e.getMessage());
      }
   }

   public final void drawString(Graphics g, int id, int x, int y, int anchor) {
      drawOutlined(g, this.texts[id], x, y, anchor, font);
   }

   /**
    * size 1-3 draws the small font, 4-7 the medium and 8 and up the large one.
    */
   public final void drawScaledString(Graphics g, int id, int x, int y, int size, int anchor) {
      drawOutlined(g, this.texts[id], x, y, anchor, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, size < 4 ? Font.SIZE_SMALL : (size < 8 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE)));
   }

   public final void drawDigits(Graphics g, int value, int x, int y, int anchor, int style) {
      drawOutlined(g, String.valueOf(value), x, y, anchor, font);
   }

   private static void drawOutlined(Graphics g, String text, int x, int y, int anchor, Font textFont) {
      g.setFont(textFont);
      g.setColor(0);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x + 1, y, anchor);
      g.drawString(text, x, y - 1, anchor);
      g.drawString(text, x, y + 1, anchor);
      // White is drawn last, on top of the four black copies shifted one pixel left, right, up and
      // down; g keeps this font and white afterwards.
      g.setColor(16777215);
      g.drawString(text, x, y, anchor);
   }

   /**
    * Opens the text box: an optional title (-1 for none), then the text wrapped to the width,
    * spacing extra pixels between lines, from firstLine on, in a box centred on centreX, centreY.
    */
   public final void showText(int titleId, int textId, int spacing, int firstLine, int width, int height, int centreX, int centreY) {
      this.boxTitle = titleId;
      this.boxSpacing = spacing;
      this.boxFirstLine = firstLine;
      this.boxWidth = width;
      this.boxHeight = height;
      this.boxX = centreX;
      this.boxY = centreY;
      // Counts the rows that fit inside 4-pixel margins at top and bottom, less one for a title.
      // With a font 16 pixels high and spacing 4, a 120-pixel box gives 112 / 20 = 5 rows, or 4
      // with a title.
      this.boxPageLines = (height - 8) / (font.getHeight() + spacing) - (titleId == -1 ? 0 : 1);
      this.lines.removeAllElements();
      String text = this.texts[textId];
      String line = "";
      for(int start = 0, end; start < text.length(); start = end + 1) {
         end = text.indexOf(' ', start);
         if(end == -1) {
            end = text.length();
         }
         String word = text.substring(start, end);
         // Wraps greedily on single spaces: a word joins the line while the result stays within
         // width - 8 pixels; otherwise the line is stored and the word starts the next one. A word
         // wider than that still gets a line of its own, unbroken.
         if(line.length() > 0 && font.stringWidth(line + " " + word) > width - 8) {
            this.lines.addElement(line);
            line = word;
         } else {
            line = line.length() == 0 ? word : line + " " + word;
         }
      }
      // The last line is always added, so an empty text leaves one empty line.
      this.lines.addElement(line);
   }

   /**
    * Up and down scroll a text longer than the box by one line per press.
    */
   public final void update() {
      if(MainCanvas.upHeld && this.boxFirstLine > 0) {
         --this.boxFirstLine;
      }
      // Scrolling stops once the last line is on the page, keeping boxFirstLine between 0 and
      // lines.size() - boxPageLines.
      if(MainCanvas.downHeld && this.boxFirstLine + this.boxPageLines < this.lines.size()) {
         ++this.boxFirstLine;
      }
      // Both flags are cleared on every call, so a held key scrolls one line per press rather than
      // one per frame.
      MainCanvas.upHeld = false;
      MainCanvas.downHeld = false;
   }

   public final void paint(Graphics g) {
      int left = this.boxX - (this.boxWidth >> 1);
      int top = this.boxY - (this.boxHeight >> 1);
      int lineHeight = font.getHeight() + this.boxSpacing;
      int y = top + 4;
      g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      g.setColor(1058888);
      g.fillRect(left, top, this.boxWidth, this.boxHeight);
      g.setColor(16777215);
      // drawRect covers width + 1 pixels, so passing width - 1 keeps the border on the edge of the
      // filled area.
      g.drawRect(left, top, this.boxWidth - 1, this.boxHeight - 1);
      if(this.boxTitle != -1) {
         this.drawString(g, this.boxTitle, this.boxX, y, 17);
         y += lineHeight;
      }
      for(int i = this.boxFirstLine; i < this.lines.size() && i < this.boxFirstLine + this.boxPageLines; ++i) {
         drawOutlined(g, (String)this.lines.elementAt(i), this.boxX, y, 17, font);
         y += lineHeight;
      }
   }
}
