/*
 * Runs the game's front-end screens as one state machine keyed by host.state: loading, title, the
 * typed-out intro and story text, main menu, help pages, records, options, about, save-slot
 * choice, class choice, portrait choice and on-screen name entry. The host calls update once per
 * frame to read keys and advance the current screen, and paint to draw it. Both switch on the same
 * state numbers, so a new state needs a case in each. Screens hand over by writing host.state and
 * setting host.switching. Several fields are shared between screens, so a screen resets the ones
 * it relies on when it is entered: editing, blinkTick, menuIndex, and the slider's animation
 * counters. Entering a game leaves this class through host.gameScreen.enterLevel and state 21,
 * which update has no case for.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuScreen {
	
	/**
	 * Owning canvas; it supplies key reading, idle ticking, banners, the current state number and
	 * the game screen.
	 */
	private final GameCanvas host;
	/**
	 * Reassigned at the start of every paint call so the private paint helpers can draw without
	 * passing the Graphics around.
	 */
	private Graphics graphics;
	
	/**
	 * Takes the value of host.tickIdle() on most screens; it blinks hints and nudges arrows and
	 * bracket labels by a pixel.
	 */
	private boolean showHint;
	
	/**
	 * Index of the intro or story line currently being typed out.
	 */
	private int wordRow;
	/**
	 * Characters of that line shown. -1 marks a line just started: the next update increments it
	 * before painting, so the first painted frame shows 0 characters.
	 */
	private int revealedChars = -1;
	/**
	 * First of the three lines visible in the intro or story window.
	 */
	private int firstRow;
	/**
	 * Loading step run on the next update of state 1; the intro sets it back to 0 before handing
	 * over.
	 */
	private int stepIndex;
	/**
	 * Filled width of the loading bar in pixels, grown by 8 per loading step.
	 */
	private int barWidth;
	/**
	 * Main menu cursor. It keeps its value after the menu is left, and the slot screen reads it: 0
	 * means a new game, any other value loading one.
	 */
	private int menuIndex;
	/**
	 * Menu item drawn in the top row of the visible list. The list wraps, so this cycles through
	 * all items.
	 */
	private int scrollBase;
	/**
	 * Row of the highlight inside the visible window, 0 to 4; scrollBase only moves when the
	 * cursor pushes past either end.
	 */
	private int visibleOffset;
	/**
	 * Requests a one-frame 9 px nudge of the menu text after the list has scrolled; paintMainMenu
	 * clears it.
	 */
	private boolean scrollAnimating;
	/**
	 * Direction of that nudge: true after scrolling down.
	 */
	private boolean scrollDown;
	private int pageIndex;
	private int optionIndex;
	private int timer;
	/**
	 * Confirmation flag shared by three screens. It shows the exit prompt on the main menu and the
	 * overwrite or new-game prompt on the slot screen. On name entry it marks the name finished,
	 * so the next update commits it.
	 */
	private boolean editing;
	/**
	 * Slot chosen on the slot screen, 0 to 2; name entry stores the new player in this slot.
	 */
	private int selectedSlot;
	/**
	 * Player being built between slot choice and name entry; replaced by a fresh reset SaveSlot
	 * each time class choice is entered from the slot screen.
	 */
	private SaveSlot draft;
	private int classIndex;
	/**
	 * Frame counter shared by the slot and portrait screens. It runs 0 to 8 and picks the sideways
	 * offset of the selected portrait.
	 */
	private int blinkTick;
	/**
	 * Cell 0 to 8 in the 3 by 3 portrait grid, and also the frame drawn from the portrait strip.
	 */
	private int portraitIndex;
	/**
	 * Column of the highlighted key within the current keyboard row.
	 */
	private int charIndex;
	/**
	 * Keyboard row. A value equal to SoundEffects.keyboardRows.length means the button row under
	 * the characters.
	 */
	private int rowIndex;
	private int buttonIndex;
	private boolean shiftOn;
	/**
	 * Next position written in nameBuffer, 0 to 8; 8 means all eight positions are filled.
	 */
	private int cursorPos;
	/**
	 * Name being typed, kept at eight characters while editing. Unset positions hold the
	 * placeholder character until the name is committed and cut to cursorPos.
	 */
	private StringBuffer nameBuffer;
	/**
	 * True while the highlight bar is sliding toward a new entry.
	 */
	private boolean animating;
	/**
	 * Slide frame, 0 to 2, advanced by each drawSlider call while animating.
	 */
	private int animFrame;
	/**
	 * Vertical position the bar last settled on; the start of the next slide.
	 */
	private int markerPos;
	/**
	 * Bar width last settled on; the start width of the next slide.
	 */
	private int markerWidth;
	/**
	 * Counter for the bar's end caps. It runs 0 to 5 and picks which pair of cap cells is drawn.
	 */
	private int flashFrame;

	public MenuScreen ( GameCanvas host ) {
		this.host = host;
	}

	/**
	 * Advances the current screen by one frame. While host.paused is set, only host.checkLoad runs
	 * and no screen logic does. host.initialized is set after every call, paused or not.
	 */
	public void update () {
		if ( host.paused ) {
			host.checkLoad();
		} else {
			switch ( host.state ) {
			// States 0 and 5 have no logic here.
			case 0:
				break;
			case 1:
				runLoadSteps();
				break;
			case 2:
				updateTitle();
				break;
			case 3:
				updateIntro();
				break;
			case 4:
				updateMainMenu();
				break;
			case 5:
				break;
			case 6:
				updatePageBrowser();
				break;
			case 7:
				updateRecords();
				break;
			case 8:
				updateOptions();
				break;
			case 9:
				updateAbout();
				break;
			case 10:
				updateSlots();
				break;
			case 11:
				updateClassPick();
				break;
			case 12:
				updatePortraitPick();
				break;
			case 13:
				updateTyping();
				break;
			case 14:
				updateStory();
			}
		}
		host.initialized = true;
	}

	/**
	 * Draws the screen for host.state. States 0 and 5, and any state without a case, draw nothing
	 * here.
	 */
	public void paint ( Graphics gfx ) {
		graphics = gfx;
		switch ( host.state ) {
		case 0:
			break;
		case 1:
			paintLoading();
			break;
		case 2:
			paintTitle();
			break;
		case 3:
			paintIntro();
			break;
		case 4:
			paintMainMenu();
			break;
		case 5:
			break;
		case 6:
			paintPageView();
			break;
		case 7:
			paintRecords();
			break;
		case 8:
			paintOptions();
			break;
		case 9:
			paintAbout();
			break;
		case 10:
			paintSlots();
			break;
		case 11:
			paintClassPick();
			break;
		case 12:
			paintPortraitPick();
			break;
		case 13:
			paintNameEntry();
			break;
		case 14:
			paintStory();
		}
	}

	/**
	 * Types out the intro one character per update. For a 3-character line, revealedChars goes 0,
	 * 1, 2 over three frames; on the fourth it reaches 3, the row advances and the count returns
	 * to -1. So a line is never painted complete while it is the typed row, only once it becomes
	 * an earlier row.
	 */
	private void updateIntro () {
		if ( host.isFirePressed( host.readKeys() ) ) {
			// The same resets as the natural end below, so loading always starts from step 0
			// whichever way the intro ends.
			wordRow = 0;
			revealedChars = -1;
			firstRow = 0;
			stepIndex = 0;
			host.state = 1;
			host.switching = true;
		} else {
			++revealedChars;
			if ( revealedChars == SoundEffects.introLines[wordRow].length() ) {
				// Once row 2 finishes, the window scrolls by one so the typed line stays the
				// bottom of three. For example, finishing row 2 gives firstRow 1, with rows 1 to 3
				// on screen.
				if ( wordRow >= 2 ) {
					++firstRow;
				}
				++wordRow;
				revealedChars = -1;
			}
			// Checked right after advancing, so the next update never reads a line past the end of
			// the array.
			if ( wordRow == SoundEffects.introLines.length ) {
				wordRow = 0;
				revealedChars = -1;
				firstRow = 0;
				stepIndex = 0;
				host.state = 1;
				host.switching = true;
			}
		}
		showHint = host.tickIdle();
	}

	/**
	 * Draws up to three rows from firstRow, 15 px apart from y 137. Rows before wordRow are drawn
	 * in full, and wordRow is cut to its first revealedChars characters. The loop stops at the
	 * typed row, so nothing below it is drawn.
	 */
	private void paintIntro () {
		graphics.setClip( 0, 0, 240, 320 );
		graphics.drawImage( ImageBank.getInstance().splashBackground, 0, 0
				, 0 );
		OutlinedText.getInstance().setMode( 0 );
		int yPos = 137;
		for ( int row = firstRow; row < firstRow + 3; ++row ) {
			if ( row == wordRow ) {
				StringBuffer buffer = new StringBuffer();
				// On the first frame of a row revealedChars is -1, so this appends nothing and an
				// empty string is drawn.
				for ( int c = 0; c < revealedChars; ++c ) {
					buffer.append( SoundEffects.introLines[row].charAt( c ) );
				}
				// Anchor 17 is HCENTER|TOP, so every line is centred on x 120.
				OutlinedText.getInstance().drawOutlined( graphics, buffer.toString(), 120, yPos, 17 );
				break;
			}
			OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.introLines[row], 120, yPos, 17 );
			yPos += 15;
		}
		if ( showHint ) {
			OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.skipHint, 120, 300, 17 );
		}
	}

	/**
	 * Same typing scheme as updateIntro, but over storyLines. It ends in the main menu (state 4)
	 * and leaves stepIndex alone.
	 */
	private void updateStory () {
		if ( host.isFirePressed( host.readKeys() ) ) {
			wordRow = 0;
			revealedChars = -1;
			firstRow = 0;
			host.switching = true;
			host.state = 4;
		} else {
			++revealedChars;
			if ( revealedChars == SoundEffects.storyLines[wordRow].length() ) {
				if ( wordRow >= 2 ) {
					++firstRow;
				}
				++wordRow;
				revealedChars = -1;
			}
			if ( wordRow == SoundEffects.storyLines.length ) {
				wordRow = 0;
				revealedChars = -1;
				firstRow = 0;
				host.switching = true;
				host.state = 4;
			}
		}
		showHint = host.tickIdle();
	}

	/**
	 * Mirrors paintIntro over storyLines, with the same three-row window and cut-off typed row.
	 */
	private void paintStory () {
		graphics.setClip( 0, 0, 240, 320 );
		graphics.drawImage( ImageBank.getInstance().splashBackground, 0, 0
				, 0 );
		OutlinedText.getInstance().setMode( 0 );
		int yPos = 137;
		for ( int row = firstRow; row < firstRow + 3; ++row ) {
			if ( row == wordRow ) {
				StringBuffer buffer = new StringBuffer();
				for ( int c = 0; c < revealedChars; ++c ) {
					buffer.append( SoundEffects.storyLines[row].charAt( c ) );
				}
				OutlinedText.getInstance().drawOutlined( graphics, buffer.toString(), 120, yPos, 17 );
				break;
			}
			OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.storyLines[row], 120, yPos, 17 );
			yPos += 15;
		}
		if ( showHint ) {
			OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.skipHint, 120, 300, 17 );
		}
	}

	// One loading step per frame; the bar grows as the steps run.
	private void runLoadSteps () {
		// Steps with no case (6 to 15, 20 and 21) do no work but still grow the bar. From barWidth
		// 0, the 23 calls up to step 22 leave it at 184 px, inside the 196 px fill area
		// paintLoading leaves.
		switch ( stepIndex ) {
		case 0:
			Settings.getInstance().openStore();
			break;
		case 1:
			Settings.getInstance().loadOptions();
			break;
		case 2:
			Settings.getInstance().loadProgress();
			break;
		case 3:
			Settings.getInstance().loadRecords();
			break;
		case 4:
			ImageBank.getInstance().loadTitleScreen();
			break;
		case 5:
			ImageBank.getInstance().loadButtons();
			break;
		case 16:
			MusicPlayer.getInstance().init();
			break;
		case 17:
			MusicPlayer.getInstance().loadTracks();
			break;
		case 18:
			MusicPlayer.getInstance().loadEffects();
			break;
		case 19:
			// Built here, so host.gameScreen exists before the slot and name screens call
			// enterLevel on it.
			host.gameScreen = new GameScreen( host );
			break;
		case 22:
			// Intro music also starts when only sound effects are on; updateTitle stops it again
			// if musicOn is false.
			if ( Settings.getInstance().musicOn || Settings.getInstance().sfxOn ) {
				MusicPlayer.getInstance().playIntro();
			}
			host.state = 2;
			host.switching = true;
		}
		barWidth += 8;
		++stepIndex;
	}

	/**
	 * The loading text uses anchor 33 (HCENTER|BOTTOM) with its bottom at y 160, just above the
	 * bar at 162. The bar is a black 200 by 14 frame with a white inset, filled from x 22 for
	 * barWidth pixels.
	 */
	private void paintLoading () {
		graphics.setClip( 0, 0, 240, 320 );
		graphics.drawImage( ImageBank.getInstance().splashBackground, 0, 0
				, 0 );
		OutlinedText.getInstance().setMode( 0 );
		OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.loadingText, 120, 160, 33 );
		int barX = 20;
		int barY = 162;
		int barMaxWidth = 200;
		int barHeight = 14;
		graphics.setColor( 0x000000 );
		graphics.fillRect( barX, barY, barMaxWidth, barHeight );
		graphics.setColor( 0xFFFFFF );
		graphics.fillRect( barX+1, barY+1, barMaxWidth-2, barHeight-2 );
		graphics.setColor( 0xD48C6E );
		graphics.fillRect( barX+2, barY+2, barWidth, barHeight-4 );
	}

	private void updateTitle () {
		// Any key leaves the title. Title images are freed and playfield images loaded before the
		// menu appears, and System.gc then asks for the freed memory back.
		if ( host.readKeys() != 0 ) {
			ImageBank.getInstance().releaseTitleImages();
			ImageBank.getInstance().loadPlayfieldImages();
			// Stops music started during loading when only sound effects are enabled.
			if ( !Settings.getInstance().musicOn ) {
				MusicPlayer.getInstance().stopAndRelease();
			}
			host.resetIdle();
			host.state = 4;
			host.switching = true;
			System.gc();
		}
		showHint = host.tickIdle();
	}

	private void paintTitle () {
		graphics.setClip( 0, 0, 240, 320 );
		graphics.drawImage( ImageBank.getInstance().splashBackground, 0, 0
				, 0 );
		// Anchor 17 centres the title at the top. Anchor 36 (LEFT|BOTTOM) below puts the splash
		// image on the bottom edge.
		graphics.drawImage( ImageBank.getInstance().titleImage, 120, 4, 17 );
		graphics.drawImage( ImageBank.getInstance().splashImage, 0, 320, 36 );
		if ( showHint ) {
			OutlinedText.getInstance().setMode( 0 );
			OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.pressKeyText, 120
				, 320-ImageBank.getInstance().copyrightImage.getHeight()-5, 33 );
		}
		graphics.drawImage( ImageBank.getInstance().copyrightImage
			, 120, 320, 33 );
	}

	private void updateMainMenu () {
		int keys = host.readKeys();
		// While the exit prompt is up, only back (host.stop) and select (dismiss) are handled and
		// the rest of the frame is skipped.
		if ( editing ) {
			if ( host.isBackPressed( keys ) ) {
				host.stop();
				editing = false;
			}
			if ( host.isSelectPressed( keys ) ) {
				editing = false;
			}
			return;
		}
		// Up moves the cursor with wrap-around. Inside the window only visibleOffset moves; on the
		// top row scrollBase rotates back and an upward nudge is requested. With seven items,
		// scrollBase 0 and visibleOffset 0, up gives menuIndex 6 and scrollBase 6, so the cursor's
		// item stays in the top row.
		if ( host.isUpPressed( keys ) ) {
			--menuIndex;
			if ( menuIndex < 0 ) {
				menuIndex = SoundEffects.menuItems.length - 1;
			}
			if ( visibleOffset > 0 ) {
				--visibleOffset;
				scrollAnimating = false;
			} else {
				--scrollBase;
				if ( scrollBase < 0 ) {
					scrollBase = SoundEffects.menuItems.length - 1;
				}
				scrollAnimating = true;
				scrollDown = false;
			}
			resetScroll();
		}
		// Down mirrors up. The highlight walks rows 0 to 4 before the list itself scrolls.
		if ( host.isDownPressed( keys ) ) {
			++menuIndex;
			if ( menuIndex > SoundEffects.menuItems.length - 1 ) {
				menuIndex = 0;
			}
			if ( visibleOffset < 4 ) {
				++visibleOffset;
				scrollAnimating = false;
			} else {
				++scrollBase;
				if ( scrollBase > SoundEffects.menuItems.length - 1 ) {
					scrollBase = 0;
				}
				scrollAnimating = true;
				scrollDown = true;
			}
			resetScroll();
		}
		// Every choice sets host.switching, including item 6, which only raises the exit prompt
		// and keeps state 4.
		if ( host.isFirePressed( keys ) || host.isSelectPressed( keys ) ) {
			if ( Settings.getInstance().sfxOn ) {
				MusicPlayer.getInstance().playClick();
			}
			switch ( menuIndex ) {
			// Items 0 and 1 both open the slot screen. It tells new game from load by the
			// menuIndex left here.
			case 0:
				editing = false;
				selectedSlot = 0;
				host.state = 10;
				break;
			case 1:
				editing = false;
				selectedSlot = 0;
				host.state = 10;
				break;
			case 2:
				pageIndex = 0;
				host.state = 6;
				break;
			case 3:
				host.state = 7;
				break;
			case 4:
				optionIndex = 0;
				host.state = 8;
				break;
			case 5:
				timer = 0;
				host.state = 9;
				break;
			case 6:
				editing = true;
			}
			host.switching = true;
		}
		showHint = host.tickIdle();
	}

	private void paintMainMenu () {
		graphics.setClip( 0, 0, 240, 320 );
		graphics.drawImage( ImageBank.getInstance().splashBackground, 0, 0
				, 0 );
		graphics.drawImage( ImageBank.getInstance().titleImage, 120, 4, 17 );
		int arrowOffset;
		OutlinedText.getInstance().setMode( 0 );
		int yPos = 135;
		int idx = scrollBase;
		// Only the row at visibleOffset gets the slider, sized to that item's text width.
		for ( int i = 0; i < SoundEffects.menuItems.length; ++i ) {
			if ( i == visibleOffset ) {
				drawSlider( 120, yPos, OutlinedText.getInstance().stringWidth( SoundEffects.menuItems[idx] ) );
			}
			++idx;
			if ( idx > SoundEffects.menuItems.length - 1 ) {
				idx = 0;
			}
			yPos += OutlinedText.getInstance().smallFont.getHeight() + 5;
		}
		int textY = 135;
		// Clips text to the menu band from y 132 to 247, cutting off rows beyond it and nudged
		// text; the arrows drawn later sit just outside this band.
		graphics.setClip( 0, textY - 3, 240, 115 );
		// drawSlider above has already advanced animFrame, so on the first paint after a scroll
		// this reads 1. The list is drawn 9 px lower when scrolling down and 9 px higher when
		// scrolling up, for that single frame, and the flag is then cleared.
		if ( animFrame == 1 && scrollAnimating ) {
			if ( scrollDown ) {
				textY += 9;
			} else {
				textY -= 9;
			}
			scrollAnimating = false;
		}
		int idx2 = scrollBase;
		// Second pass draws each item over the slider, wrapping from scrollBase, one small-font
		// height plus 5 px apart.
		for ( int j = 0; j < SoundEffects.menuItems.length; ++j ) {
			OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.menuItems[idx2], 120, textY, 17 );
			++idx2;
			if ( idx2 > SoundEffects.menuItems.length - 1 ) {
				idx2 = 0;
			}
			textY += OutlinedText.getInstance().smallFont.getHeight() + 5;
		}
		graphics.setClip( 0, 0, 240, 320 );
		// The two arrows move 1 px apart while showHint is set, so they pulse with the hint.
		if ( showHint ) {
			arrowOffset = 1;
		} else {
			arrowOffset = 0;
		}
		graphics.drawImage( ImageBank.getInstance().arrowImage3
				, 120, 130 - arrowOffset, 33 );
		graphics.drawImage( ImageBank.getInstance().arrowImage4
				, 120, 250 + arrowOffset, 17 );
		// The exit box covers y 120 to 200. Its two lines meet at y 160, the first bottom-anchored
		// and the second top-anchored.
		if ( editing ) {
			graphics.setColor( 0x000000 );
			graphics.drawRect( 0, 120, 240, 80 );
			graphics.setColor( 0xFFFFFF );
			graphics.drawRect( 1, 121, 238, 78 );
			graphics.setColor( 0x655E77 );
			graphics.fillRect( 2, 122, 237, 77 );
			OutlinedText.getInstance().setMode( 0 );
			OutlinedText.getInstance().drawOutlined( graphics, Game.getInstance().exitPromptTop, 120, 160, 33 );
			OutlinedText.getInstance().drawOutlined( graphics, Game.getInstance().exitPromptBottom, 120, 160, 17 );
			graphics.setClip( 0, 0, 240, 320 );
			host.drawBanners( graphics, ImageBank.INDEX_YES, ImageBank.INDEX_NO );
		} else {
			host.drawBanners( graphics, ImageBank.INDEX_NONE, ImageBank.INDEX_OK );
		}
	}

	private void updateRecords () {
		// Only back is read here; the records screen has no other input.
		int keys = host.readKeys();
		if ( host.isBackPressed( keys ) ) {
			host.state = 4;
			host.switching = true;
		}
	}

	private void paintRecords () {
		graphics.setClip( 0, 0, 240, 320 );
		graphics.drawImage( ImageBank.getInstance().splashBackground, 0, 0
				, 0 );
		OutlinedText.getInstance().setMode( 1 );
		OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.menuItems[3], 120, 20, 17 );
		OutlinedText.getInstance().setMode( 0 );
		// The portrait strip holds ten equal cells, so a player's portrait number times a tenth of
		// the strip width picks its frame.
		int cellWidth = ImageBank.getInstance().cannonBotImage.getWidth() / 10;
		int cellHeight = ImageBank.getInstance().cannonBotImage.getHeight();
		int count = 0;
		int yPos = 80;
		// Every slot uses a 60 px row from y 80, empty or not, so each filled slot keeps the row
		// of its slot number. Anchor 6 is VCENTER|LEFT.
		for ( int i = 0; i < Game.getInstance().players.length; ++i ) {
			if ( !Game.getInstance().players[i].empty ) {
				GameCanvas.drawClipped( graphics, ImageBank.getInstance().cannonBotImage
					, Game.getInstance().players[i].portrait * cellWidth, 0, cellWidth
					, cellHeight, 0, 50, yPos + 25, 6 );
				OutlinedText.getInstance().drawOutlined( graphics, Game.getInstance().players[i].name, 160, yPos + 7, 17 );
				OutlinedText.getInstance().drawOutlined( graphics, String.valueOf( Game.getInstance().players[i].score )
					, 160, yPos + 22, 17 );
				++count;
			}
			yPos += 60;
		}
		// With no filled slot, a single empty-slot message is centred instead.
		if ( count == 0 ) {
			OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.emptySlotText, 120, 160, 33 );
		}
		host.drawBanners( graphics, ImageBank.INDEX_BACK, ImageBank.INDEX_NONE );
	}

	/**
	 * Wraps text in angle brackets. The padding is two spaces instead of one while showHint is
	 * set, so the brackets step out and back as the hint blinks.
	 */
	public void drawCenteredLabel ( Graphics gfx, String text, int y ) {
		if ( showHint ) {
			OutlinedText.getInstance().drawOutlined( gfx, new StringBuffer()
					.append( "<  " ).append( text ).append( "  >" )
					.toString(), 120, y, 17 );
		} else {
			OutlinedText.getInstance().drawOutlined( gfx, new StringBuffer()
					.append( "< " ).append( text ).append( " >" )
					.toString(), 120, y, 17 );
		}
	}

	private void updatePageBrowser () {
		int keys = host.readKeys();
		if ( host.isBackPressed( keys ) ) {
			host.state = 4;
			host.switching = true;
		}
		// Left and right flip help pages with wrap-around. Back is handled first but does not stop
		// these keys being read in the same frame.
		if ( host.isLeftPressed( keys ) ) {
			--pageIndex;
			if ( pageIndex < 0 ) {
				pageIndex = SoundEffects.helpTitles.length - 1;
			}
		}
		if ( host.isRightPressed( keys ) ) {
			++pageIndex;
			if ( pageIndex > SoundEffects.helpTitles.length - 1 ) {
				pageIndex = 0;
			}
		}
		showHint = host.tickIdle();
	}

	private void paintPageView () {
		graphics.setClip( 0, 0, 240, 320 );
		graphics.drawImage( ImageBank.getInstance().splashBackground, 0, 0
				, 0 );
		OutlinedText.getInstance().setMode( 1 );
		OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.menuItems[2], 120, 20, 17 );
		OutlinedText.getInstance().setMode( 0 );
		int yPos = 80;
		// Heading with a 1-based page count. pageIndex 0 of four pages reads "(1/4)"; the page
		// lines then follow one small-font line apart from y 110.
		drawCenteredLabel( graphics, new StringBuffer()
				.append( SoundEffects.helpTitles[pageIndex] ).append( "(" )
				.append( pageIndex + 1 ).append( "/" )
				.append( SoundEffects.helpTitles.length).append( ")" )
				.toString(), yPos );
		yPos += 30;
		for ( int i = 0; i < SoundEffects.helpPages[pageIndex].length; ++i ) {
			OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.helpPages[pageIndex][i]
					, 120, yPos, 17 );
			yPos += OutlinedText.getInstance().smallFont.getHeight();
		}
		host.drawBanners( graphics, ImageBank.INDEX_BACK, ImageBank.INDEX_NONE );
	}

	private void updateOptions () {
		int keys = host.readKeys();
		// Up and down stop at the ends instead of wrapping, and each move restarts the slider
		// animation.
		if ( host.isUpPressed( keys ) && optionIndex > 0 ) {
			--optionIndex;
			resetScroll();
		}
		if ( host.isDownPressed( keys )
				&& optionIndex < SoundEffects.optionLabels.length - 1 ) {
			++optionIndex;
			resetScroll();
		}
		if ( host.isFirePressed( keys ) || host.isSelectPressed( keys ) ) {
			if ( Settings.getInstance().sfxOn ) {
				MusicPlayer.getInstance().playClick();
			}
			switch ( optionIndex ) {
			case 0:
				// Turning music on turns sound effects off, and turning it off turns them on, so
				// this menu keeps the two settings opposite.
				Settings.getInstance().musicOn = !Settings.getInstance().musicOn;
				if ( Settings.getInstance().musicOn ) {
					MusicPlayer.getInstance().playIntro();
					Settings.getInstance().sfxOn = false;
				} else {
					MusicPlayer.getInstance().stopAndRelease();
					Settings.getInstance().sfxOn = true;
				}
				break;
			case 1:
				Settings.getInstance().vibrationOn = !Settings.getInstance().vibrationOn;
				break;
			case 2:
				// Cycles through Settings.timeLimits and wraps to index 0 after the last one.
				++Settings.getInstance().timeLimitIndex;
				if ( Settings.getInstance().timeLimitIndex == Settings.timeLimits.length ) {
					Settings.getInstance().timeLimitIndex = 0;
				}
				break;
			}
			// Options are saved on every confirm press, even when optionIndex matches no case.
			Settings.getInstance().saveOptions();
		}
		if ( host.isBackPressed( keys ) ) {
			host.switching = true;
			host.state = 4;
		}
		showHint = host.tickIdle();
	}

	private void paintOptions () {
		graphics.setClip( 0, 0, 240, 320 );
		graphics.drawImage( ImageBank.getInstance().splashBackground, 0, 0
				, 0 );
		OutlinedText.getInstance().setMode( 1 );
		OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.menuItems[4], 120, 20, 17 );
		OutlinedText.getInstance().setMode( 0 );
		int yPos = 110;
		// Labels are built twice. The first pass only measures the selected line to size the
		// slider; the second draws every line over it, rows a small-font height plus 7 px apart
		// from y 110.
		for ( int i = 0; i < SoundEffects.optionLabels.length; ++i ) {
			String label = null;
			switch ( i ) {
			case 0:
				if ( Settings.getInstance().musicOn ) {
					label = Settings.onLabel;
				} else {
					label = Settings.offLabel;
				}
				break;
			case 1:
				if ( Settings.getInstance().vibrationOn ) {
					label = Settings.onLabel;
				} else {
					label = Settings.offLabel;
				}
				break;
			case 2:
				// Index 5 shows the no-limit label instead of a minute count.
				if ( Settings.getInstance().timeLimitIndex == 5 ) {
					label = Settings.noLimitLabel;
				} else {
					label = new StringBuffer()
					.append( Settings.timeLimits[Settings.getInstance().timeLimitIndex] )
					.append( Settings.minutesSuffix ).toString();
				}
				break;
			}
			if ( i == optionIndex ) {
				drawSlider( 120, yPos
					, OutlinedText.getInstance().stringWidth( new StringBuffer()
					.append( SoundEffects.optionLabels[i] ).append( SoundEffects.optionSeparator )
					.append( label ).toString() ) );
			}
			yPos += OutlinedText.getInstance().smallFont.getHeight() + 7;
		}
		int labelY = 110;
		for ( int j = 0; j < SoundEffects.optionLabels.length; ++j ) {
			String label = null;
			switch ( j ) {
			case 0:
				if ( Settings.getInstance().musicOn ) {
					label = Settings.onLabel;
				} else {
					label = Settings.offLabel;
				}
				break;
			case 1:
				if ( Settings.getInstance().vibrationOn ) {
					label = Settings.onLabel;
				} else {
					label = Settings.offLabel;
				}
				break;
			case 2:
				if ( Settings.getInstance().timeLimitIndex == 5 ) {
					label = Settings.noLimitLabel;
				} else {
					label = new StringBuffer()
					.append( Settings.timeLimits[Settings.getInstance().timeLimitIndex] )
					.append( Settings.minutesSuffix ).toString();
				}
				break;
			}
			OutlinedText.getInstance().drawOutlined( graphics, new StringBuffer()
				.append( SoundEffects.optionLabels[j] ).append( SoundEffects.optionSeparator )
				.append( label ).toString(), 120, labelY, 17 );
			labelY += OutlinedText.getInstance().smallFont.getHeight() + 7;
		}
		host.drawBanners( graphics, ImageBank.INDEX_BACK, ImageBank.INDEX_OK );
	}

	private void updateAbout () {
		int keys = host.readKeys();
		if ( host.isBackPressed( keys ) ) {
			host.switching = true;
			host.state = 4;
		}
		// timer loops 0 to 140, a 141-frame cycle. paintAbout shows the about text for 0 to 69 (70
		// frames) and the credits for 70 to 140 (71 frames).
		if ( timer == 140 ) {
			timer = 0;
		} else {
			++timer;
		}
	}

	private void paintAbout () {
		graphics.setClip( 0, 0, 240, 320 );
		graphics.drawImage( ImageBank.getInstance().splashBackground, 0, 0
				, 0 );
		OutlinedText.getInstance().setMode( 1 );
		OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.menuItems[5], 120, 20, 17 );
		OutlinedText.getInstance().setMode( 0 );
		if ( timer < 70 ) {
			int yPos = 70;
			for ( int i = 0; i < SoundEffects.aboutLines.length; ++i ) {
				OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.aboutLines[i]
						, 120, yPos, 17 );
				yPos += OutlinedText.getInstance().smallFont.getHeight();
			}
		} else {
			// The credits are two adjacent lines, one blank line, then two more.
			int yPos = 120;
			OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.creditsLine1, 120
					, yPos, 17 );
			int y2 = yPos + OutlinedText.getInstance().smallFont.getHeight();
			OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.creditsLine2, 120
					, y2, 17 );
			int y3 = y2 + OutlinedText.getInstance().smallFont.getHeight()
					+ OutlinedText.getInstance().smallFont.getHeight();
			OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.creditsLine3, 120
					, y3, 17 );
			int y4 = y3 + OutlinedText.getInstance().smallFont.getHeight();
			OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.creditsLine4, 120
					, y4, 17 );
		}
		host.drawBanners( graphics, ImageBank.INDEX_BACK, ImageBank.INDEX_NONE );
	}

	private void updateSlots () {
		int keys = host.readKeys();
		// While a prompt is up, back answers yes. Either prompt, overwrite or start-new, makes a
		// fresh draft and opens class choice; select dismisses it.
		if ( editing ) {
			if ( host.isBackPressed( keys ) ) {
				if ( Settings.getInstance().sfxOn ) {
					MusicPlayer.getInstance().playClick();
				}
				editing = false;
				draft = new SaveSlot();
				draft.reset();
				classIndex = 0;
				host.state = 11;
				host.switching = true;
			}
			if ( host.isSelectPressed( keys ) ) {
				editing = false;
			}
		} else {
			// Cursor is clamped to slots 0 to 2 without wrapping.
			if ( host.isDownPressed( keys ) && selectedSlot < 2 ) {
				++selectedSlot;
			}
			if ( host.isUpPressed( keys ) && selectedSlot > 0 ) {
				--selectedSlot;
			}
			if ( host.isFirePressed( keys ) || host.isSelectPressed( keys ) ) {
				if ( Settings.getInstance().sfxOn ) {
					MusicPlayer.getInstance().playClick();
				}
				// Four outcomes. An empty slot in new-game mode goes straight to class choice. An
				// empty slot in load mode asks whether to start a new game. A filled slot in
				// new-game mode asks whether to overwrite. A filled slot in load mode enters the
				// level for that slot.
				if ( Game.getInstance().players[selectedSlot].empty ) {
					if ( menuIndex == 0 ) {
						draft = null;
						draft = new SaveSlot();
						draft.reset();
						classIndex = 0;
						host.state = 11;
						host.switching = true;
					} else {
						editing = true;
					}
				} else {
					if ( menuIndex == 0 ) {
						editing = true;
					} else {
						host.gameScreen.enterLevel( selectedSlot );
						host.state = 21;
						host.switching = true;
					}
				}
			}
			// Back leaves for the menu only when no prompt is up.
			if ( host.isBackPressed( keys ) ) {
				host.state = 4;
				host.switching = true;
			}
		}
		// blinkTick cycles 0 to 8, nine frames. Value 8 has no case in the paint switch, so for
		// that frame the portrait sits at the default offset 3.
		if ( blinkTick >= 8 ) {
			blinkTick = 0;
		} else {
			++blinkTick;
		}
		showHint = host.tickIdle();
	}

	private void paintSlots () {
		graphics.setClip( 0, 0, 240, 320 );
		graphics.drawImage( ImageBank.getInstance().splashBackground, 0, 0
				, 0 );
		OutlinedText.getInstance().setMode( 1 );
		// The heading follows the mode chosen on the main menu.
		if ( menuIndex == 0 ) {
			OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.newGameTitle, 120, 20, 17 );
		} else {
			OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.loadGameTitle, 120, 20, 17 );
		}
		OutlinedText.getInstance().setMode( 0 );
		int rowX = 23;
		int rowY = 80;
		for ( int i = 0; i < Game.getInstance().players.length; ++i ) {
			graphics.drawImage( ImageBank.getInstance().slotImage, 120, rowY, 17 );
			if ( Game.getInstance().players[i].empty ) {
				// The selected empty slot's label blinks with showHint; unselected empty slots
				// show it steadily.
				if ( selectedSlot == i ) {
					if ( showHint ) {
						OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.emptySlotText
								, 120, rowY + 12, 17 );
					}
				} else {
					OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.emptySlotText
							, 120, rowY + 12, 17 );
				}
			} else {
				int yOffset = 0;
				int headOffset = 3;
				// The selected slot's portrait bobs sideways.
				if ( selectedSlot == i ) {
					// Offsets over blinkTick 0 to 7 are 5, 2, 0, 2, 5, 9, 12 and 9 px, added to x
					// 40. Unselected portraits stay at 3.
					switch ( blinkTick ) {
					case 0:
						headOffset = 5;
						break;
					case 1:
						headOffset = 2;
						break;
					case 2:
						headOffset = 0;
						break;
					case 3:
						headOffset = 2;
						break;
					case 4:
						headOffset = 5;
						break;
					case 5:
						headOffset = 9;
						break;
					case 6:
						headOffset = 12;
						break;
					case 7:
						headOffset = 9;
						break;
					}
				}
				int cellWidth = ImageBank.getInstance().cannonBotImage.getWidth() / 10;
				int cellHeight = ImageBank.getInstance().cannonBotImage.getHeight();
				GameCanvas.drawClipped( graphics, ImageBank.getInstance()
					.cannonBotImage, Game.getInstance().players[i].portrait * cellWidth
					, 0, cellWidth, cellHeight, 0, 40 + headOffset
					, rowY + 12, 0 );
				// Anchor 0 draws the name and class top-left at x 107, to the right of the
				// portrait.
				OutlinedText.getInstance().drawOutlined( graphics, Game.getInstance().players[i].name
						, 107, rowY + 1, 0 );
				OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.classNames[Game.getInstance().players[i].classIndex]
						, 107, rowY + 18, 0 );
			}
			rowY += 60;
		}
		// The prompt text depends on the mode: overwrite in new-game mode, start-new in load mode.
		// This matches the two ways updateSlots raises it.
		if ( editing ) {
			if ( menuIndex == 0 ) {
				graphics.setColor( 0x000000 );
				graphics.drawRect( 0, 120, 240, 80 );
				graphics.setColor( 0xFFFFFF );
				graphics.drawRect( 1, 121, 238, 78 );
				graphics.setColor( 0x655E77 );
				graphics.fillRect( 2, 122, 237, 77 );
				OutlinedText.getInstance().setMode( 0 );
				OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.overwritePromptTop, 120, 160, 33 );
				OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.overwritePromptBottom, 120, 160, 17 );
			} else {
				graphics.setColor( 0x000000 );
				graphics.drawRect( 0, 120, 240, 80 );
				graphics.setColor( 0xFFFFFF );
				graphics.drawRect( 1, 121, 238, 78 );
				graphics.setColor( 0x655E77 );
				graphics.fillRect( 2, 122, 237, 77 );
				OutlinedText.getInstance().setMode( 0 );
				OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.newGamePromptTop, 120, 160, 33 );
				OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.newGamePromptBottom, 120, 160, 17 );
			}
			host.drawBanners( graphics, ImageBank.INDEX_YES, ImageBank.INDEX_NO );
		} else {
			host.drawBanners( graphics, ImageBank.INDEX_BACK, ImageBank.INDEX_OK );
		}
	}

	private void updateClassPick () {
		int keys = host.readKeys();
		// Clamped up and down. Confirm opens the portrait grid on cell 0, and back returns to the
		// slots without touching the draft.
		if ( host.isUpPressed( keys ) && classIndex > 0 ) {
			--classIndex;
			resetScroll();
		}
		if ( host.isDownPressed( keys )
				&& classIndex < SoundEffects.classNames.length - 1 ) {
			++classIndex;
			resetScroll();
		}
		if ( host.isFirePressed( keys ) || host.isSelectPressed( keys ) ) {
			if ( Settings.getInstance().sfxOn ) {
				MusicPlayer.getInstance().playClick();
			}
			portraitIndex = 0;
			host.state = 12;
			host.switching = true;
		}
		if ( host.isBackPressed( keys ) ) {
			host.state = 10;
			host.switching = true;
		}
	}

	private void paintClassPick () {
		graphics.setClip( 0, 0, 240, 320 );
		graphics.drawImage( ImageBank.getInstance().splashBackground, 0, 0
				, 0 );
		OutlinedText.getInstance().setMode( 1 );
		OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.classSelectTitle, 120, 20, 17 );
		OutlinedText.getInstance().setMode( 0 );
		// Same two-pass drawing as the options screen: slider first, then names on top, rows a
		// small-font height plus 7 px apart from y 100.
		int yPos = 100;
		for ( int i = 0; i < SoundEffects.classNames.length; ++i ) {
			if ( i == classIndex ) {
				drawSlider( 120, yPos, OutlinedText.getInstance().stringWidth( SoundEffects.classNames[i] ) );
			}
			yPos += OutlinedText.getInstance().smallFont.getHeight() + 7;
		}
		int labelY = 100;
		for ( int j = 0; j < SoundEffects.classNames.length; ++j ) {
			OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.classNames[j], 120, labelY, 17 );
			labelY += OutlinedText.getInstance().smallFont.getHeight() + 7;
		}
		host.drawBanners( graphics, ImageBank.INDEX_BACK, ImageBank.INDEX_OK );
	}

	private void updatePortraitPick () {
		int keys = host.readKeys();
		// Left and right step one cell and run across rows, so right from 2 gives 3. Up and down
		// move three cells only when that row exists: 4 up gives 1, but 1 up does nothing.
		if ( host.isLeftPressed( keys ) && portraitIndex > 0 ) {
			--portraitIndex;
		}
		if ( host.isRightPressed( keys ) && portraitIndex < 8 ) {
			++portraitIndex;
		}
		if ( host.isUpPressed( keys ) && portraitIndex > 2 ) {
			portraitIndex -= 3;
		}
		if ( host.isDownPressed( keys ) && portraitIndex < 6 ) {
			portraitIndex += 3;
		}
		if ( host.isFirePressed( keys ) || host.isSelectPressed( keys ) ) {
			if ( Settings.getInstance().sfxOn ) {
				MusicPlayer.getInstance().playClick();
			}
			// Entering name entry clears shift and the commit flag, puts the cursor on the first
			// key of the first row, and fills the name with eight placeholders.
			editing = false;
			shiftOn = false;
			cursorPos = 0;
			buttonIndex = 0;
			rowIndex = 0;
			charIndex = 0;
			nameBuffer = new StringBuffer();
			for ( int i = 0; i < 8; ++i ) {
				nameBuffer.append( SoundEffects.namePlaceholder );
			}
			host.state = 13;
			host.switching = true;
		}
		if ( host.isBackPressed( keys ) ) {
			host.state = 11;
			host.switching = true;
		}
		if ( blinkTick >= 8 ) {
			blinkTick = 0;
		} else {
			++blinkTick;
		}
	}

	private void paintPortraitPick () {
		graphics.setClip( 0, 0, 240, 320 );
		graphics.drawImage( ImageBank.getInstance().splashBackground, 0, 0
				, 0 );
		OutlinedText.getInstance().setMode( 1 );
		OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.newGameTitle, 120, 20, 17 );
		// Columns are at x 50, 120 and 190 and rows at y 90, 155 and 220. Cell i draws strip frame
		// i, left-aligned 23 px left of its column plus the offset, with anchor 6 (VCENTER|LEFT).
		int gridX = 50;
		int gridY = 90;
		int column = 0;
		for ( int i = 0; i < 9; ++i ) {
			int yOffset = 0;
			int headOffset = 3;
			// The selected portrait bobs sideways.
			if ( portraitIndex == i ) {
				switch ( blinkTick ) {
				case 0:
					headOffset = 5;
					break;
				case 1:
					headOffset = 2;
					break;
				case 2:
					headOffset = 0;
					break;
				case 3:
					headOffset = 2;
					break;
				case 4:
					headOffset = 5;
					break;
				case 5:
					headOffset = 9;
					break;
				case 6:
					headOffset = 12;
					break;
				case 7:
					headOffset = 9;
					break;
				}
			}
			int cellWidth = ImageBank.getInstance().cannonBotImage.getWidth() / 10;
			int cellHeight = ImageBank.getInstance().cannonBotImage.getHeight();
			GameCanvas.drawClipped( graphics, ImageBank.getInstance().cannonBotImage
					, i * cellWidth, 0, cellWidth, cellHeight, 0
					, gridX - 23 + headOffset, gridY, 6 );
			gridX += 70;
			if ( ++column == 3 ) {
				gridX = 50;
				column = 0;
				gridY += 65;
			}
		}
		host.drawBanners( graphics, ImageBank.INDEX_BACK, ImageBank.INDEX_OK );
	}

	private void updateTyping () {
		int keys = host.readKeys();
		// The OK button only sets editing. The commit runs on the next update, before any key of
		// that frame is handled.
		if ( editing ) {
			if ( Settings.getInstance().sfxOn ) {
				MusicPlayer.getInstance().playClick();
			}
			// Truncating at cursorPos drops unfilled placeholders: three typed characters give a
			// 3-character name, and nothing typed gives an empty name.
			nameBuffer.setLength( cursorPos );
			draft.name = nameBuffer.toString();
			draft.create( (byte) classIndex
					, nameBuffer.toString(), (byte) portraitIndex );
			// The draft replaces whatever player was in the chosen slot; the slots are saved, then
			// the level for that slot is entered.
			Game.getInstance().players[selectedSlot] = draft;
			Settings.getInstance().saveSlots();
			nameBuffer = null;
			draft = null;
			host.gameScreen.enterLevel( selectedSlot );
			host.state = 21;
			host.switching = true;
			editing = false;
			return;
		}
		if ( host.isLeftPressed( keys ) ) {
			// On the button row, left and right wrap over the buttons; on a character row they
			// wrap over that row's characters.
			if ( rowIndex == SoundEffects.keyboardRows.length ) {
				--buttonIndex;
				if ( buttonIndex < 0 ) {
					buttonIndex = SoundEffects.keyboardButtons.length - 1;
				}
			} else {
				--charIndex;
				if ( charIndex < 0 ) {
					charIndex = SoundEffects.keyboardRows[rowIndex].length() - 1;
				}
			}
		}
		if ( host.isRightPressed( keys ) ) {
			if ( rowIndex == SoundEffects.keyboardRows.length ) {
				++buttonIndex;
				if ( buttonIndex > SoundEffects.keyboardButtons.length - 1 ) {
					buttonIndex = 0;
				}
			} else {
				++charIndex;
				if ( charIndex > SoundEffects.keyboardRows[rowIndex].length() - 1 ) {
					charIndex = 0;
				}
			}
		}
		// Up and down wrap over the character rows plus the button row. When charIndex is above 3,
		// the last character row is skipped. With three character rows, charIndex 5 and rowIndex
		// 1, down reaches row 2, the last, and moves on to 3, the button row.
		if ( host.isUpPressed( keys ) ) {
			--rowIndex;
			if ( charIndex > 3 && rowIndex == SoundEffects.keyboardRows.length - 1 ) {
				--rowIndex;
			}
			if ( rowIndex < 0 ) {
				rowIndex = SoundEffects.keyboardRows.length;
			}
		}
		if ( host.isDownPressed( keys ) ) {
			++rowIndex;
			if ( charIndex > 3 && rowIndex == SoundEffects.keyboardRows.length - 1 ) {
				++rowIndex;
			}
			if ( rowIndex > SoundEffects.keyboardRows.length ) {
				rowIndex = 0;
			}
		}
		// This key erases the last entered character.
		if ( ( keys & BaseCanvas.CLEAR_KEY ) != 0 ) {
			// At position 0 this still rewrites position 0, so the first character is erased and
			// the cursor stays at 0.
			--cursorPos;
			if ( cursorPos < 0 ) {
				cursorPos = 0;
			}
			nameBuffer.setCharAt( cursorPos, SoundEffects.namePlaceholder );
		}
		if ( host.isFirePressed( keys ) || host.isSelectPressed( keys ) ) {
			if ( Settings.getInstance().sfxOn ) {
				MusicPlayer.getInstance().playClick();
			}
			if ( rowIndex == SoundEffects.keyboardRows.length ) {
				// Button 0 toggles shift, button 1 erases like the clear key, and button 2
				// finishes the name.
				switch ( buttonIndex ) {
				case 0:
					shiftOn = !shiftOn;
					break;
				case 1:
					--cursorPos;
					if ( cursorPos < 0 ) {
						cursorPos = 0;
					}
					nameBuffer.setCharAt( cursorPos, SoundEffects.namePlaceholder );
					break;
				case 2:
					editing = true;
				}
			} else {
				// With all eight positions filled, another character overwrites the last one
				// instead of lengthening the name.
				if ( cursorPos == 8 ) {
					cursorPos = 7;
				}
				// With shift on the character is lowercased, matching how paintNameEntry shows the
				// keys.
				if ( shiftOn ) {
					nameBuffer.setCharAt( cursorPos
							, Character.toLowerCase( SoundEffects.keyboardRows[rowIndex].charAt( charIndex ) ) );
				} else {
					nameBuffer.setCharAt( cursorPos
							, SoundEffects.keyboardRows[rowIndex].charAt( charIndex ) );
				}
				++cursorPos;
				// Filling the eighth position moves focus to button 2 on the button row, so the
				// next confirm finishes the name.
				if ( cursorPos == 8 ) {
					buttonIndex = 2;
					rowIndex = SoundEffects.keyboardRows.length;
				}
			}
		}
		if ( host.isBackPressed( keys ) ) {
			host.state = 12;
			host.switching = true;
		}
	}

	private void paintNameEntry () {
		graphics.setClip( 0, 0, 240, 320 );
		graphics.drawImage( ImageBank.getInstance().splashBackground, 0, 0
				, 0 );
		OutlinedText.getInstance().setMode( 1 );
		OutlinedText.getInstance().drawOutlined( graphics, SoundEffects.newGameTitle, 120, 20, 17 );
		OutlinedText.getInstance().setMode( 0 );
		int cellWidth = ImageBank.getInstance().cannonBotImage.getWidth() / 10;
		int cellHeight = ImageBank.getInstance().cannonBotImage.getHeight();
		// The chosen portrait is drawn top-left at (60, 85) with the name to its right at x 107.
		GameCanvas.drawClipped( graphics, ImageBank.getInstance().cannonBotImage
				, portraitIndex * cellWidth, 0, cellWidth, cellHeight, 0, 60, 85
				, 0 );
		OutlinedText.getInstance().drawOutlined( graphics, nameBuffer.toString(), 107, 85, 0 );
		// The keyboard box spans y 150 to 280, outlined black then white and filled purple.
		graphics.setColor( 0x000000 );
		graphics.drawRect( 0, 150, 239, 130 );
		graphics.setColor( 0xFFFFFF );
		graphics.drawRect( 1, 151, 238, 128 );
		graphics.setColor( 0x655E77 );
		graphics.fillRect( 2, 152, 237, 127 );
		int unusedX = 24;
		int rowY = 156;
		// Keys are drawn with drawString, 27 px apart from x 24 and rows 20 px apart from y 156.
		// The highlighted key is white, the others black.
		for ( int i = 0; i < SoundEffects.keyboardRows.length; ++i ) {
			int charX = 24;
			for ( int j = 0; j < SoundEffects.keyboardRows[i].length(); ++j ) {
				char charAt = SoundEffects.keyboardRows[i].charAt( j );
				if ( shiftOn ) {
					charAt = Character.toLowerCase( charAt );
				}
				if ( j == charIndex && i == rowIndex ) {
					graphics.setColor( 0xFFFFFF );
				} else {
					graphics.setColor( 0x000000 );
				}
				graphics.drawString( String.valueOf( charAt )
						, charX, rowY, 0 );
				charX += 27;
			}
			rowY += 20;
		}
		int buttonX = 60;
		// Buttons sit 5 px below the last character row, 50 px apart from x 60, centred by anchor
		// 17.
		rowY += 5;
		for ( int i = 0; i < SoundEffects.keyboardButtons.length; ++i ) {
			if ( i == buttonIndex && rowIndex == SoundEffects.keyboardRows.length ) {
				graphics.setColor( 0xFFFFFF );
			} else {
				graphics.setColor( 0x000000 );
			}
			graphics.drawString( SoundEffects.keyboardButtons[i], buttonX, rowY, 17 );
			buttonX += 50;
		}
		host.drawBanners( graphics, ImageBank.INDEX_BACK, ImageBank.INDEX_OK );
	}

	// Starts the highlight bar sliding to the newly selected entry.
	private void resetScroll () {
		animating = true;
		// With frame 0, the next drawSlider call draws the bar at its old position before it
		// starts moving.
		animFrame = 0;
	}

	// Draws the highlight bar behind a selected entry; while animating it moves
	// halfway toward the target position and width per frame.
	private void drawSlider ( int centerX, int targetPos, int targetWidth ) {
		int posY, width;
		if ( animating ) {
			int startPos = markerPos;
			int startWidth = markerWidth;
			// Steps are half the distance from markerPos, which stays fixed until frame 2, so
			// frames 0, 1 and 2 draw the start, the midpoint and the start plus two steps. The
			// shift rounds down. Moving from 135 to 158 gives step 11 and positions 135, 146, 157,
			// and the next call without animation snaps to 158. Moving back, the step is -12,
			// giving 158, 146, 134, then 135.
			int posStep = targetPos - markerPos >> 1;
			int widthStep = targetWidth - startWidth >> 1;
			posY = startPos + posStep * animFrame;
			width = startWidth + widthStep * animFrame;
			if ( animFrame == 2 ) {
				animating = false;
				markerPos = posY;
				markerWidth = width;
			}
			++animFrame;
		} else {
			// When not sliding, the bar sits on the target, and the marker records it as the start
			// of the next slide.
			markerWidth = targetWidth;
			width = targetWidth;
			posY = targetPos;
			markerPos = targetPos;
		}
		// The band reaches 8 px left of the text and 7 px right of it.
		int left = centerX - ( width >> 1 );
		int right = left + width;
		// Shifted 5 px down to line up with the text row. The lines from posY-4 to posY+11 form a
		// shaded band 16 px tall.
		posY += 5;
		graphics.setColor( 0xFFDD00 );
		graphics.drawLine( left - 8, posY - 4, right + 7, posY - 4 );
		graphics.drawLine( left - 8, posY + 6, right + 7, posY + 6 );
		graphics.drawLine( left - 8, posY + 7, right + 7, posY + 7 );
		graphics.drawLine( left - 8, posY + 8, right + 7, posY + 8 );
		graphics.drawLine( left - 8, posY + 9, right + 7, posY + 9 );
		graphics.setColor( 0xFFEE41 );
		graphics.drawLine( left - 8, posY - 3, right + 7, posY - 3 );
		graphics.drawLine( left - 8, posY + 3, right + 7, posY + 3 );
		graphics.drawLine( left - 8, posY + 4, right + 7, posY + 4 );
		graphics.drawLine( left - 8, posY + 5, right + 7, posY + 5 );
		graphics.setColor( 0xFFFF81 );
		graphics.drawLine( left - 8, posY - 2, right + 7, posY - 2 );
		graphics.drawLine( left - 8, posY - 1, right + 7, posY - 1 );
		graphics.drawLine( left - 8, posY, right + 7, posY );
		graphics.drawLine( left - 8, posY + 1, right + 7, posY + 1 );
		graphics.drawLine( left - 8, posY + 2, right + 7, posY + 2 );
		graphics.setColor( 0xE9B900 );
		graphics.drawLine( left - 8, posY + 10, right + 7, posY + 10 );
		graphics.drawLine( left - 8, posY + 11, right + 7, posY + 11 );
		// Calls with flashFrame 0 to 2 draw the outer cap cells (x 0 and 33), and 3 to 5 the inner
		// cells (x 11 and 22); 5 resets the count, a six-call cycle. Each cell is 11 by 22. The
		// left cap is right-anchored at left-8 to butt the band, and the right cap left-anchored
		// at right+8. The counter advances on every call from any screen.
		if ( flashFrame <= 2 ) {
			GameCanvas.drawClipped( graphics, ImageBank.getInstance().selectBarImage
				, 0, 0, 11, 22, 0, left - 8, posY - 7
				, Graphics.TOP | Graphics.RIGHT );
			GameCanvas.drawClipped( graphics, ImageBank.getInstance().selectBarImage
				, 33, 0, 11, 22, 0, right + 8, posY - 7
				, Graphics.TOP | Graphics.LEFT );
			++flashFrame;
		} else if ( flashFrame < 5 ) {
			GameCanvas.drawClipped( graphics, ImageBank.getInstance().selectBarImage
				, 11, 0, 11, 22, 0, left - 8, posY - 7
				, Graphics.TOP | Graphics.RIGHT );
			GameCanvas.drawClipped( graphics, ImageBank.getInstance().selectBarImage
				, 22, 0, 11, 22, 0, right + 8, posY - 7
				, Graphics.TOP | Graphics.LEFT );
			++flashFrame;
		} else if ( flashFrame >= 5 ) {
			GameCanvas.drawClipped( graphics, ImageBank.getInstance().selectBarImage
				, 11, 0, 11, 22, 0, left - 8, posY - 7
				, Graphics.TOP | Graphics.RIGHT );
			GameCanvas.drawClipped( graphics, ImageBank.getInstance().selectBarImage
				, 22, 0, 11, 22, 0, right + 8, posY - 7
				, Graphics.TOP | Graphics.LEFT );
			flashFrame = 0;
		}
	}

}
