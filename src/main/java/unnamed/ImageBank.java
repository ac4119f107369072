/*
 * Holds every bitmap the game draws as public fields of one lazily created instance, which other
 * classes reach through getInstance(). Screens call the matching load method before drawing and a
 * release method afterwards. Each release only drops references so the garbage collector can
 * reclaim the images. Each loader creates its images in order inside one try block. A resource
 * that fails prints a stack trace and leaves that image, and any later ones in the same method,
 * unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ImageBank
{
	/**
	 * Marker for no button; it lies outside subButtons, so it must not be used as an index.
	 */
	public static int INDEX_NONE      = -1;

	/**
	 * Positions in subButtons; loadButtons allocates 10 slots, matching indexes 0..9.
	 */
	public static int INDEX_OK        = 0;
	public static int INDEX_BACK      = 1;
	public static int INDEX_BACK_ALT  = 2;
	public static int INDEX_YES       = 3;
	public static int INDEX_NO        = 4;

	public static int INDEX_PAUSE     = 5;
	public static int INDEX_OPTIONS   = 6;
	public static int INDEX_RESUME    = 7;
	public static int INDEX_RESTART   = 8;
	public static int INDEX_MENU      = 9;

	public Image[] subButtons;

	public Image logoImage;
	public Image pendingImage;
	public Image splashBackground;
	public Image titleImage;
	public Image splashImage;
	public Image copyrightImage;

	/**
	 * Created on the first getInstance call; the private constructor blocks any other instance.
	 */
	private static ImageBank instance;

	public Image wait4uLogo;

	public Image arrowImage1;
	public Image arrowImage2;
	public Image arrowImage3;
	public Image arrowImage4;
	public Image selectBarImage;
	public Image slotImage;
	public Image cannonBotImage;
	public Image cannonBotBackImage;
	public Image cannonBotFrontImage;
	public Image blocksImage;
	public Image ballImage;
	public Image specialType1Image;
	public Image specialType2Image;
	public Image[] blockEffectImages;
	public Image multiBall2Image;
	public Image multiBall3Image;
	public Image goldCoinImage;
	public Image silverCoinImage;
	public Image sizeImage;
	public Image itemImage;
	public Image scoreImage;
	public Image roundWinImage;
	public Image[] firecrackerImages;
	public Image stadiumTopImage;
	public Image stadiumBottomImage;
	public Image stadiumLeftImage;
	public Image stadiumRightImage;
	public Image timeImage;
	public Image[][] planetImages;
	public Image spareImage;
	public Image trophyImage;
	public Image backgroundImage;

	private ImageBank()
	{
	}

	public static ImageBank getInstance()
	{
		if (instance == null)
		{
			instance = new ImageBank();
		}

		return instance;
	}


	// Logo screen
	public void loadLogo()
	{
		try
		{
			// If the first image fails, wait4uLogo is not attempted.
			logoImage = Image.createImage("/images/01_logo.png");
			wait4uLogo = Image.createImage("/images/01_wait4u_logo.png");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void loadSplashBackground()
	{
		try
		{
			splashBackground = Image.createImage("/images/02_splash_bg.png");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Title screen
	public void loadTitleScreen()
	{
		try
		{
			copyrightImage = Image.createImage("/images/01_copyright.png");
			titleImage = Image.createImage("/images/02_title.png");
			splashImage = Image.createImage("/images/01_splash.png");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void loadButtons()
	{
		try
		{
			// A new array on every call; the previous buttons are dropped.
			subButtons = new Image[10];
			subButtons[INDEX_OK]        = Image.createImage("/images/01_sub_ok.png");
			subButtons[INDEX_BACK]      = Image.createImage("/images/01_sub_back.png");
			// INDEX_BACK and INDEX_BACK_ALT load the same file as two separate Image objects.
			subButtons[INDEX_BACK_ALT]  = Image.createImage("/images/01_sub_back.png");
			subButtons[INDEX_YES]       = Image.createImage("/images/01_sub_yes.png");
			subButtons[INDEX_NO]        = Image.createImage("/images/01_sub_no.png");
			subButtons[INDEX_PAUSE]     = Image.createImage("/images/01_sub_pause.png");
			subButtons[INDEX_OPTIONS]   = Image.createImage("/images/01_sub_options.png");
			subButtons[INDEX_RESUME]    = Image.createImage("/images/01_sub_resume.png");
			subButtons[INDEX_RESTART]   = Image.createImage("/images/01_sub_restart.png");
			subButtons[INDEX_MENU]      = Image.createImage("/images/01_sub_menu.png");

			selectBarImage = Image.createImage("/images/02_selectbar.png");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void releaseTitleImages()
	{
		// Leaves titleImage, splashBackground, subButtons and selectBarImage loaded for later
		// screens.
		logoImage       = null;
		splashImage     = null;
		pendingImage    = null;
		copyrightImage  = null;
		wait4uLogo      = null;
	}

	public void loadPlayfieldImages()
	{
		try
		{
			splashBackground = null;
			// Dropping the old reference first lets it be reclaimed before the replacement is
			// decoded.
			splashBackground = Image.createImage("/images/02_splash_bg.png");

			slotImage = Image.createImage("/images/02_slot.png");
			arrowImage1 = Image.createImage("/images/02_arrow_1.png");
			arrowImage2 = Image.createImage("/images/02_arrow_2.png");
			arrowImage3 = Image.createImage("/images/02_arrow_3.png");
			arrowImage4 = Image.createImage("/images/02_arrow_4.png");
			cannonBotImage = Image.createImage("/images/03_cannonbot.png");

			// Ten planets with two images each; planetImages[i] uses file number i + 1, so index 0
			// reads 03_planet_01.png and 03_planet_01_1.png.
			planetImages = new Image[10][2];
			planetImages[0][0] = Image.createImage("/images/03_planet_01.png");
			planetImages[0][1] = Image.createImage("/images/03_planet_01_1.png");
			planetImages[1][0] = Image.createImage("/images/03_planet_02.png");
			planetImages[1][1] = Image.createImage("/images/03_planet_02_1.png");
			planetImages[2][0] = Image.createImage("/images/03_planet_03.png");
			planetImages[2][1] = Image.createImage("/images/03_planet_03_1.png");
			planetImages[3][0] = Image.createImage("/images/03_planet_04.png");
			planetImages[3][1] = Image.createImage("/images/03_planet_04_1.png");
			planetImages[4][0] = Image.createImage("/images/03_planet_05.png");
			planetImages[4][1] = Image.createImage("/images/03_planet_05_1.png");
			planetImages[5][0] = Image.createImage("/images/03_planet_06.png");
			planetImages[5][1] = Image.createImage("/images/03_planet_06_1.png");
			planetImages[6][0] = Image.createImage("/images/03_planet_07.png");
			planetImages[6][1] = Image.createImage("/images/03_planet_07_1.png");
			planetImages[7][0] = Image.createImage("/images/03_planet_08.png");
			planetImages[7][1] = Image.createImage("/images/03_planet_08_1.png");
			planetImages[8][0] = Image.createImage("/images/03_planet_09.png");
			planetImages[8][1] = Image.createImage("/images/03_planet_09_1.png");
			planetImages[9][0] = Image.createImage("/images/03_planet_10.png");
			planetImages[9][1] = Image.createImage("/images/03_planet_10_1.png");

			trophyImage = Image.createImage("/images/03_trophy.png");

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void releaseSprites()
	{
		// Clears the images from loadBallImages, loadItemImages, loadStadiumImages and
		// loadCannonBot, plus the trophy; planetImages and the playfield screen images stay.
		ballImage = null;
		blocksImage = null;
		specialType1Image = null;
		specialType2Image = null;
		blockEffectImages = null;
		goldCoinImage = null;
		silverCoinImage = null;
		multiBall2Image = null;
		multiBall3Image = null;
		sizeImage = null;
		itemImage = null;
		scoreImage = null;
		roundWinImage = null;
		// firecrackerImages must be non-null here, so loadStadiumImages has to have run since the
		// last release.
		firecrackerImages[0] = null;
		firecrackerImages[1] = null;
		firecrackerImages[2] = null;
		firecrackerImages[3] = null;
		firecrackerImages = null;
		stadiumTopImage = null;
		stadiumBottomImage = null;
		stadiumLeftImage = null;
		stadiumRightImage = null;
		timeImage = null;
		trophyImage = null;
		cannonBotFrontImage = null;
		cannonBotBackImage = null;
	}

	public void releasePlayfieldImages()
	{
		// Counterpart of loadPlayfieldImages, but planetImages and trophyImage stay in place here.
		splashBackground = null;
		slotImage = null;
		arrowImage4 = null;
		arrowImage2 = null;
		arrowImage1 = null;
		arrowImage3 = null;
		cannonBotImage = null;
		spareImage = null;
	}

	public void loadCannonBot(int backIndex, int frontIndex)
	{
		try
		{
			// Zero-based indexes become one-based file numbers: frontIndex 0 reads
			// /images/03_cannonbot_1_a.png. In CannonBot.paint the top cannon draws the front
			// image and the bottom cannon the back image.
			cannonBotFrontImage = Image.createImage("/images/03_cannonbot_" + (frontIndex + 1) + "_a.png");
			cannonBotBackImage = Image.createImage("/images/03_cannonbot_" + (backIndex + 1) + "_b.png");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void loadBallImages()
	{
		try
		{
			ballImage = Image.createImage("/images/03_ball.png");
			blocksImage = Image.createImage("/images/03_blocks.png");
			specialType1Image = Image.createImage("/images/03_special_type1.png");
			specialType2Image = Image.createImage("/images/03_special_type2.png");
			// Three block effect frames, indexed 0..2.
			blockEffectImages = new Image[3];
			blockEffectImages[0] = Image.createImage("/images/03_blockeffect_1.png");
			blockEffectImages[1] = Image.createImage("/images/03_blockeffect_2.png");
			blockEffectImages[2] = Image.createImage("/images/03_blockeffect_3.png");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


	public void loadItemImages()
	{
		try
		{
			goldCoinImage = Image.createImage("/images/03_coin_gold.png");
			silverCoinImage = Image.createImage("/images/03_coin_silver.png");
			// Used by FallingItem.draw: coins are drawn whole, multiball strips are sliced by
			// frame, and sizeImage and itemImage are sliced by column.
			multiBall2Image = Image.createImage("/images/03_multiball2.png");
			multiBall3Image = Image.createImage("/images/03_multiball3.png");
			sizeImage = Image.createImage("/images/03_size.png");
			itemImage = Image.createImage("/images/03_item.png");
			scoreImage = Image.createImage("/images/03_score.png");
			roundWinImage = Image.createImage("/images/03_roundwin.png");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void loadStadiumImages()
	{
		try
		{
			// Four firecracker frames, indexed 0..3; releaseSprites clears each slot before
			// dropping the array.
			firecrackerImages = new Image[4];
			firecrackerImages[0] = Image.createImage("/images/03_firecracker_1.png");
			firecrackerImages[1] = Image.createImage("/images/03_firecracker_2.png");
			firecrackerImages[2] = Image.createImage("/images/03_firecracker_3.png");
			firecrackerImages[3] = Image.createImage("/images/03_firecracker_4.png");
			stadiumTopImage = Image.createImage("/images/03_stadium_top.png");
			stadiumBottomImage = Image.createImage("/images/03_stadium_bottom.png");
			stadiumLeftImage = Image.createImage("/images/03_stadium_left.png");
			stadiumRightImage = Image.createImage("/images/03_stadium_right.png");
			timeImage = Image.createImage("/images/03_time.png");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void loadBackground(int index)
	{
		try
		{
			// index 0 loads /images/03_background_1.png. Only one background is held, and loading
			// another replaces it; none of the release methods clear it.
			backgroundImage = Image.createImage("/images/03_background_" + (index + 1) + ".png");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
