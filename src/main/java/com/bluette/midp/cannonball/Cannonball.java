package com.bluette.midp.cannonball;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class Cannonball extends MIDlet {

	public static Cannonball instance;

	private GameCanvas canvas;

	public Cannonball() {
		// Set in the constructor, before startApp, so code holding no reference to the MIDlet can
		// reach quit and vibrate.
		instance = this;
	}

	protected void startApp() {
		// startApp runs again after every pause, so the canvas and its loop are made only once.
		if (canvas == null) {
			canvas = new GameCanvas();
			canvas.start();
			// Shown once its first step has loaded the logo that it paints.
			while (!canvas.initialized) {
				Thread.yield();
			}
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	// Called when the game loop ends: saves and leaves.
	public void quit() {
		canvas.shutdown();
		notifyDestroyed();
	}

	public void vibrate() {
		// The duration is in milliseconds.
		Display.getDisplay(this).vibrate(300);
	}
}
