/*
 * Draws strings with a one-pixel outline in one of two styles and measures strings in that style's
 * font. One lazily created shared instance holds both fonts and the mode; setMode picks the style
 * for later drawOutlined and stringWidth calls, and until then the mode is 0.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class OutlinedText {
	
	private static OutlinedText instance = null;
	
	public Font largeFont = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_LARGE);
	public Font smallFont;
		
	/**
	 * Only 0 and 1 have effect; any other value makes drawOutlined draw nothing and stringWidth
	 * return 0.
	 */
	private int mode;
	
	private OutlinedText() {
		smallFont = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	}
	
	public static OutlinedText getInstance() {
		if(instance==null) instance = new OutlinedText();
		return instance;
	}
	
	public void setMode(int m) {
		mode = m;
	}
	
	public int stringWidth(String s) {
		int w = 0;
		if(s.length()>0) {
			for(int i=0; i<s.length(); i++) {
				w+=charWidth(s.charAt(i));
			}
		} else {
			return w;
		}
		return w;
	}
	
	public void drawOutlined(Graphics g, String s, int x, int y, int anchor) {
		if(mode==0) {
			g.setFont(smallFont);
			g.setColor(0x000000);
			// Eight dark copies ring the fill position (x+1, y+1), so the result sits one pixel
			// right and down from the anchor and grows two pixels each way.
			g.drawString(s,x-0,y-0+0,anchor); //tLeft
			g.drawString(s,x-0,y-0+1,anchor); //left
			g.drawString(s,x-0,y-0+2,anchor); //bLeft
			g.drawString(s,x-0+1,y-0+0,anchor);  //top
			g.drawString(s,x-0+1,y-0+2,anchor); //bot
			g.drawString(s,x-0+2,y-0+0,anchor);   //tRight
			g.drawString(s,x-0+2,y-0+1,anchor);   //right
			g.drawString(s,x-0+2,y-0+2,anchor);   //bRight
			g.setColor(0xffffff);
			// Drawn last so the light fill covers the outline's inside.
			g.drawString(s,x-0+1,y-0+1,anchor);
		} else if(mode==1) {
			g.setFont(largeFont);
			g.setColor(0x262626);
			g.drawString(s,x-0,y-0+0,anchor); //tLeft
			g.drawString(s,x-0,y-0+1,anchor); //left
			g.drawString(s,x-0,y-0+2,anchor); //bLeft
			g.drawString(s,x-0+1,y-0+0,anchor);  //top
			g.drawString(s,x-0+1,y-0+2,anchor); //bot
			g.drawString(s,x-0+2,y-0+0,anchor);   //tRight
			g.drawString(s,x-0+2,y-0+1,anchor);   //right
			g.drawString(s,x-0+2,y-0+2,anchor);   //bRight
			g.setColor(0x60bf00);
			g.drawString(s,x-0+1,y-0+1,anchor);
		}
	}
	
	private int charWidth(char c) {
		int w = 0;
		if(mode==0) {
			w = smallFont.charWidth(c);
		} else if(mode==1) {
			w = largeFont.charWidth(c);
		}
		return w;
	}

}
