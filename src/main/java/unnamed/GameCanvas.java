/*
 * Runs the game on its own thread: run calls updateScene, then tick, pacing frames to about 70 ms,
 * while paint draws the scene chosen by state, 0 being the splash and loader, 21 to 25 the game
 * screen and any other value the menu. State 0 loads in two passes before handing over to the menu
 * at state 3. hideNotify and showNotify stop and restart the music and the game screen's pause
 * flag.
 */
package unnamed;

import com.bluette.midp.cannonball.Cannonball;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends BaseCanvas implements Runnable {

	private volatile Thread gameThread;
	private volatile boolean running;
	public byte state;
	public boolean paused;
	public boolean repaintPending;

	private byte stage;
	
	private int idleCounter;
	private long lastFrameTime;

	public boolean switching;

	public boolean initialized;
	public MenuScreen menuScreen;
	public GameScreen gameScreen;

	public GameCanvas() {
		super();
		setFullScreenMode(true);
	}

	/*
	 * Game loop: updates the current scene and limits the frame rate to
	 * roughly one frame every 70 ms once past the start states.
	 */
	@Override
	public void run() {
		try {
			while (running) {
				updateScene();

				// A pass that set switching, as the hand-over to the menu does, skips tick and the
				// wait and only clears the flag, so the new scene gets one more update first.
				if (initialized) {
					if (!switching) {
						tick();

						// Time since the previous frame ended; after 25 ms of work the wait lasts
						// 45 ms. States 0 and 1 are not paced at all.
						long curTime = System.currentTimeMillis() - lastFrameTime;
						if (state > 1) {
							if (curTime < 70) {
								synchronized (this) {
									wait(70L - curTime);
								}
							} else {
								Thread.yield();
							}
						}
						lastFrameTime = System.currentTimeMillis();
					} else {
						switching = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached once stop clears running, after the current pass and its wait finish, or when an
		// exception ends the loop.
		Cannonball.instance.quit();
	}
	
	private void updateScene() {
		switch (state) {
		case 0:
			initGame();
			break;
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
			gameScreen.update();
			break;
		default:
			menuScreen.update();
			break;
		}
	}

	@Override
	public void paint(Graphics g) {
		switch(state) {
			
		case 0:
			drawSplash(g);
			break;
			
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
			gameScreen.render(g);
			break;
		default:
			menuScreen.paint(g);
			break;
		}
	}
	
	/**
	 * Stage 0 loads the logo for drawSplash; the next pass builds the menu, sets state 3 and
	 * switching. While paused, a pass only polls input and stage does not advance.
	 */
	private void initGame() {
		if (paused) {
			checkLoad();
		} else {
			prepare();

			if (stage == 0) {
				ImageBank.getInstance().loadLogo();
				stage++;
			} else {
				MusicPlayer.getInstance().onStart();
				MusicPlayer.getInstance().onStop();
				MusicPlayer.getInstance().onDestroy();
				MusicPlayer.getInstance().onResize();
				SoundEffects.load();
				
				menuScreen = new MenuScreen(this);
				ImageBank.getInstance().loadSplashBackground();
				state = 3;
				switching = true;
			}
		}
		initialized = true;
	}
	
	private void drawSplash(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(ImageBank.getInstance().logoImage, 120, 130, Graphics.HCENTER);
		g.drawImage(ImageBank.getInstance().wait4uLogo, 120, 190, Graphics.TOP | Graphics.HCENTER);
	}

	public void checkLoad() {
		int keyCode = pollInput();
		if (keyCode != 0) {
			repaintPending = false;
		}
	}

	public void hideNotify() {
		MusicPlayer.getInstance().stopAndRelease();
		paused = true;
		if (gameScreen != null) {
			gameScreen.paused = true;
		}
	}

	/**
	 * Music restarts only if switched on and state is above 1 and not 23 to 25; the game screen is
	 * unpaused in that case, and in state 25 regardless of music, so in 23 and 24 it stays paused.
	 */
	public void showNotify() {
		resume();
		paused = false;
		if (Settings.getInstance().musicOn) {
			if (state > 1 && state != 23 && state != 24 && state != 25) {
				if (gameScreen != null) {
					gameScreen.paused = false;
				}
				MusicPlayer.getInstance().playIntro();
			}
		}
		if (state == 25 && gameScreen != null) {
			gameScreen.paused = false;
		}
	}

	public void shutdown() {
		Settings.getInstance().save();
		MusicPlayer.getInstance().release();
	}
	
	/**
	 * Splits a resource, read as ISO-8859-1, on CRLF into exactly lineCount entries, the last
	 * taking what remains up to a further CRLF. With fewer breaks than needed, substring throws,
	 * the exception is printed and the later entries stay null.
	 */
	public static String[] readLines(String resourcePath, int lineCount) {
		String[] dst = new String[lineCount];
	      int i = 0;
		int bytesRead = 0;
		byte[] buf = null;
		String content = null;
	      DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(resourcePath));
	      try {
	    	  buf = new byte[dis.available()];
		      dis.readFully(buf);
		      content = new String(buf, "ISO8859-1");
		      
		      for (; i < dst.length - 1; i++) {
		    	int index = content.indexOf("\r\n");
		    	dst[i] = content.substring(0, index);
		    	content = content.substring(index + 2);
		      }
		      int lastIndex = content.indexOf("\r\n");
		      if (lastIndex > 0) {
		    	  dst[i] = content.substring(0, lastIndex);
		      } else {
		    	  dst[i] = content;
		      }
		      
	      } catch (Exception ex) {
	    	  ex.printStackTrace();
	      } finally {
	    	  try {
	    		  dis.close();
	    	  } catch (Exception ex) {
	    	  }
	      }
	      return dst;
	   }

	/**
	 * Clips to where the box (dx, dy, srcWidth, srcHeight) meets the current clip, draws the whole
	 * image shifted by (-sx, -sy) so only that frame shows, then restores the caller's clip;
	 * nothing is drawn if they do not meet. Example: clip x from 0, dx = -5, width 12 gives x0 = 0
	 * and newWidth = 7.
	 */
	public static void drawClipped(Graphics g, Image src, int sx, int sy, int srcWidth, int srcHeight, int transform, int dx, int dy, int dstAnchor) {
		int srcX = g.getClipX();
		int srcY = g.getClipY();
		int srcWidth2 = g.getClipWidth();
		int srcHeight2 = g.getClipHeight();
		
		if (srcX < dx + srcWidth && srcY < dy + srcHeight
				&& srcX + srcWidth2 > dx && srcY + srcHeight2 > dy) {			
			int x0, newWidth, y0, newHeight;
			
			if (dx < srcX) {
				x0 = srcX;
				if (dx + srcWidth > srcX + srcWidth2) {
					newWidth = srcWidth2;
				} else {
					newWidth = dx + srcWidth - srcX;
				}
			} else {
				x0 = dx;
				if (dx + srcWidth > srcX + srcWidth2) {
					newWidth = srcX + srcWidth2 - dx;
				} else {
					newWidth = srcWidth;
				}
			}
			
			if (dy < srcY) {
				y0 = srcY;
				if (dy + srcHeight > srcY + srcHeight2) {
					newHeight = srcHeight2;
				} else {
					newHeight = dy + srcHeight - srcY;
				}
			} else {
				y0 = dy;
				if (dy + srcHeight > srcY + srcHeight2) {
					newHeight = srcY + srcHeight2 - dy;
				} else {
					newHeight = srcHeight;
				}
			}
			
			// Anchor shifts use the clipped size and move the clip and the image together.
			if ((dstAnchor & Graphics.RIGHT) != 0) {
				x0 -= newWidth;
				dx -= newWidth;
			} else if ((dstAnchor & Graphics.HCENTER) != 0) {
				x0 -= newWidth >> 1;
				dx -= newWidth >> 1;
			}
			
			if ((dstAnchor & Graphics.BOTTOM) != 0) {
				y0 -= newHeight;
				dy -= newHeight;
			} else if ((dstAnchor & Graphics.VCENTER) != 0) {
				y0 -= newHeight >> 1;
				dy -= newHeight >> 1;
			}
			g.setClip(x0, y0, newWidth, newHeight);
			g.drawImage(src, dx - sx, dy - sy, 0);
			g.setClip(srcX, srcY, srcWidth2, srcHeight2);
		}
	}
	
	public void start() {
		running = true;
		gameThread = new Thread(this);
		gameThread.start();
	}
	
	public void stop() {
		running = false;
	}

	public void resetIdle() {
		idleCounter = 0;
	}

	/**
	 * True on calls 1 to 5 after a reset, false on 6 to 10; call 10 resets the counter, giving
	 * five on, five off.
	 */
	public boolean tickIdle() {
		idleCounter++;
		if (idleCounter <= 5) {
			return true;
		}
		
		if (idleCounter == 10) {
			resetIdle();
		}
		
		return false;
	}

	public void drawBanners(Graphics g, int leftImageIdx, int rightImageIdx) {
		if (leftImageIdx != ImageBank.INDEX_NONE)
			g.drawImage(ImageBank.getInstance().subButtons[leftImageIdx], 0, 320, Graphics.BOTTOM | Graphics.LEFT);
		if (rightImageIdx != ImageBank.INDEX_NONE)
			g.drawImage(ImageBank.getInstance().subButtons[rightImageIdx], 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
