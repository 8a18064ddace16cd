/*
 * Runs the whole game on one MIDP Canvas. The constructor loads the data tables and starts a
 * thread whose run() loop, about every 50 ms, calls handleInput, updateByState and repaint, so
 * input, logic and painting happen in that order each frame. Two state bytes steer everything:
 * displayState picks the screen (logo, menus, loading bar, wipe, pause, in game), and inside
 * display 9 gameState picks the mode (play, dialog, demo, menu, slot machine, upgrades, pet
 * select, world map, CG). setInputState starts the loader behind the loading bar, and
 * updateLoading then builds the scene through initGame or initGameCg. Key callbacks store bit
 * flags in static fields that handleInput reads once per frame, and many static fields are shared
 * with Camera, Draw, Game, ResourceLoader and the sprite classes.
 */
package unnamed;

import act_02.Twin;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main canvas that holds the menu and in-game state and dispatches key input. Keys are stored as
 * single-bit flags from getKeyCode, so several can be combined in one int.
 *
 * It draws the game screens on a fixed 240x320 layout, with world coordinates in pixels
 * and 16-pixel map tiles.
 */
public final class GameCanvas extends Canvas implements Runnable{
	
	
	/**
	 * Frame count used only by updateFlyLevel. On each tenth value (frameCounter % 10 == 0) the
	 * flying speed may rise by one while it is below its cap for the current stretch of the level.
	 */
	public int frameCounter;
	/**
	 * Hold counter for leaving gameStates 8 and 9. setState(8) sets it to 0, updateLeaveHold
	 * lowers it while a key is held and raises it when released, and drawHoldBar turns (32 -
	 * leaveHoldCount) into the width of the white bar along the bottom.
	 */
	private int leaveHoldCount;
	/**
	 * General tick counter that both setState overloads reset to 0. Its meaning depends on the
	 * state: frames before handleDialogEnd acts, the 40-frame timeout of the notices in states 23
	 * to 25, the loading bar's filled width in display 15, the credits' blink count, and
	 * drawBlinkingText's position in blinkPattern.
	 */
	public int blinkIndex;
	/**
	 * Second per-state counter, also cleared by setState. In dialogs it is the number of
	 * characters revealed, in the wipe (display 18) the half size of each growing square, in the
	 * in-game menu the opening width of the panel, and in the credits the blink position for the
	 * back label.
	 */
	private int actionTicks;
	/**
	 * Arrow and timing counter. In gameState 15 updateByState counts frames with it, so
	 * checkEvolve accepts a key only after five frames. The paged text screens and
	 * drawScrollSelector step it through 0, 1, 2 and 3 to push their arrows outward.
	 */
	private int arrowFrame;

    /**
     * Vertical cursor of the current menu, moved by moveMenuCursor on up and down. The main menu
     * and the pet select screen use cursorIndex with left and right instead.
     */
    public int menuIndex;
    /**
     * Help page shown by drawTextPage inside the in-game menu; handleGameMenuKey wraps it between
     * 0 and the last page with left and right.
     */
    public int helpPage;

	/**
	 * Index into localStrings of the text in the dialog box, set by showMessage and advanced by
	 * nextDialogLine. handleDialogEnd and updateDialog compare it with fixed indices and with
	 * Game.dialogRanges, and drawDialogLine draws nothing while it is -1.
	 */
	private short dialogIndex;
	private short screenScale=2;
	


	
    /**
     * Set from the second letter of a text by readText. It indexes headImages for the portrait and
     * textColors for the speaker's name, and 8 means the line has no portrait image.
     */
    public byte portraitIndex;
    
	/**
	 * The dialog text without its two parameter letters. drawTypingText reveals it character by
	 * character, and updateDialog only closes the dialog once actionTicks equals its length.
	 */
	public String dialogText=null;
	/**
	 * Page of the in-game menu, derived every frame from menuTab by updateByState. Tab 0 gives
	 * page 0 and tab n gives 2n + 1, so tabs 1, 2 and 3 open pages 3, 5 and 7 (tasks, attributes,
	 * arms).
	 */
	private byte menuPage;
	
	
    
	/**
	 * When true and the pet is engaged, initPlayer restarts the pet's run animation beside the
	 * hero on every scene load.
	 */
	public boolean petSummoned=false;


	/**
	 * Marker sprite standing on the current world map node. setState(18) places it first, and
	 * drawSelectScene moves it onto the node's point and animates it every frame.
	 */
	public Hero worldMapMarker=new Hero();
	/**
	 * The five pets shown on the pet select screen and in the CG. setState(22) and initCgActors
	 * replace all five with new Hero objects each time, so the array never holds null once either
	 * has run.
	 */
	public Hero petSprites[]=new Hero[5];

	public Draw render;
	/**
	 * Overlay dialog drawn by drawOverlay after the rest of the frame. It is dropped as soon as it
	 * reports that it is no longer showing.
	 */
	public Dialog dialog;
	/**
	 * Holds the open overlay dialog while a demo (gameState 4) runs, so the demo is not covered by
	 * it. enterStage puts it back and clears this field.
	 */
	public Dialog savedDialog;

	/**
	 * Tab of the in-game menu shown by the scroll selector. It is static, so it keeps its value
	 * between openings until setState(7) resets it to 0.
	 */
	public static int menuTab=0;
	/**
	 * Vertical positions of the two copies of the backdrop drawn for selectedPet 3. They start one
	 * screen apart, each moves up 10 pixels per frame, and each jumps back to 320 once it reaches
	 * -300 or less.
	 */
	public short[] bgPositions={0, 320};
	public byte[][] rewardTable={{5, 12, 18}, {10, 18, 25}, {15, 23, 30}, {20, 30, 40}, {25, 40, 50}};
	/**
	 * Set at the end of the constructor. The run thread starts before the tables load, and
	 * updateByState keeps displayState 0 from calling updateStartup until this is true.
	 */
	public boolean ready;
	/**
	 * x,y pairs where setState(22) starts the five pet sprites on the select screen: pet i uses
	 * entries 2i and 2i + 1.
	 */
	public short[] petPositions={78, 98, 129, 132, 111, 183, 55, 186, 29, 137};
	/**
	 * Text table read by readText. Every entry starts with two parameter letters (speaker and
	 * portrait) unless it starts with 'z', in which case the previous speaker and portrait stay.
	 */
	static String localStrings[];
	/**
	 * The last entry read by readText, still including its two parameter letters.
	 */
	public static String currentText;
	
	public int lastAction=-1;
	/**
	 * Index of the last wrapped line of the current text, rebuilt by drawWrappedText every frame.
	 * updateDialog stops turning pages once the two visible lines reach it.
	 */
	private byte lastLine;
	/**
	 * Pages turned in the current text. Each adds 13 characters to the reveal limit in
	 * drawTypingText, so the next line types out after a page turn.
	 */
	private byte linesScrolled=0;
	/**
	 * First wrapped line shown in the two-line dialog box; updateDialog moves it down by one line
	 * per page turn.
	 */
	private byte topLine;
	/**
	 * True once the visible part of the text is fully revealed or the last page is reached.
	 * drawTypingText then shows everything up to revealEnd at once instead of typing.
	 */
	private boolean dialogFinished=false;
	/**
	 * Checked when a new game is chosen in the main menu. When it is true, or SmsPayment.state is
	 * 2, the game starts at once without opening the purchase overlay.
	 */
	public boolean exitFlag=false;
	/**
	 * Which purchase overlay is open: 1 for the one offered before a new game, 3 for the revive
	 * offered on the game over menu.
	 */
	public int battleMode=0;

    /**
     * Level of each pet, 0 to 2. updateByState raises it when 100 souls have been poured into that
     * pet, handlePetSelectKey stops pouring once it is 2, and drawSelectPet shows it as level + 1
     * of 3.
     */
    public byte[] petLevels=new byte[5];
	/**
	 * Neighbour node of each world map node, one column per direction. Every row repeats its first
	 * pair, so columns 2 and 3 always equal columns 0 and 1.
	 */
	private byte worldMapLinks[][] = {
		{4, 1, 4, 1}, 
		{0, 8, 0, 8}, 
		{7, 3, 7, 3}, 
		{2, 4, 2, 4}, 
		{3, 0, 3, 0}, 
		{8, 9, 8, 9}, 
		{9, 7, 9, 7}, 
		{6, 2, 6, 2}, 
		{1, 5, 1, 5}, 
		{5, 6, 5, 6}
	};	
	/**
	 * x,y pairs of the ten world map nodes: node n sits at entries 2n and 2n + 1. setState(18),
	 * the marker in drawSelectScene and the stage markers all read it, so a node index must stay
	 * within 0 to 9.
	 */
	private int worldMapPoints[] = {
		106, 106, 157, 220, 66, 100, 27, 168, 41, 
		228, 203, 109, 56, 44, 10, 68, 209, 183, 
		142, 82
	};
	/**
	 * Scene ids per world map node. For most nodes column 0 is the screen entered. For nodes 5 to
	 * 8 (isSubSceneNode) column 1 is the screen entered and column 0 is kept as worldMapSubScene,
	 * which decides whether the node is open.
	 */
	private byte worldMapScenes[][] = {
		{0}, {1, 2, 3, 4}, {24, 25}, {5, 6, 7, 8}, {17, 18, 19, 20}, {7, 23, 22},
		{8, 9, 10, 11, 12}, {11, 9, 10, 11, 12}, {13, 23, 22}, {13, 14, 15, 16}
	};	
    /**
     * Seven slots, of which initSmallGame fills 0 to 5 with the 28 by 32 reel symbols cut from the
     * slot machine sheet.
     */
    private Image[] symbolImages=new Image[7];    
    /**
     * True from startRound until updateReels sees all three reels at rest, or until endRound runs.
     * handleSmallGameKey uses it to decide whether key 5 starts a round or stops the next reel.
     */
    private volatile boolean roundRunning=false;
    
    public int timers[]=new int[4];
    public byte blinkTimer=0;
    public boolean blinkEnabled=false;
    /**
     * Souls won by the last finished round, already added to slot 6 when it is set.
     * drawRoundResult shows it, and 0 means no win.
     */
    public int slotPrize=0;
    /**
     * Index + 1 of the person the hero can talk to, or 0 for none; drawTalkHint subtracts 1 from
     * it to index people.
     */
    public int talkTarget=0;
    /**
     * Bob phase of the talk hint, 0 to 3. Phases 0 and 1 lift the hint by 2 pixels and phases 2
     * and 3 lower it by 2.
     */
    public byte hintBobStep=0;
    /**
     * Ticks since hintBobStep last moved; advanceAnimFrame resets it to 0 after three ticks.
     */
    public int cycleTimer=0;
    // Key animation frame selection
    public int keyHintStep=0;
    /**
     * Frame id picked by pickFrame from Draw.frameIndexTable; drawKeys uses it to index
     * Draw.frameCommands.
     */
    public int keyHintFrame=0;
    /**
     * Ticks of the arrow on top of the dialog box. The frame is (animTick / 5) % 2, so it
     * alternates every 5 ticks, and the count goes back to 0 once it passes 100.
     */
    public int animTick=0;


	/**
	 * drawSelectPet draws entry 0 as the title at the top, entry 1 above the pouring gauge, entry
	 * 2 before the pet's level and entry 3 before the count of slot 20.
	 */
	public String labelTexts[]={"\u795e\u517d", "\u6309\u201c5\u201d\u952e", "\u7b49  \u7ea7 :", "\u9b42:"};
	/**
	 * One row per pet. For the pet under the cursor, column 0 is drawn followed by a colon at x 19
	 * and column 1 at x 80, both on the line under the pet grid.
	 */
	public String petDescriptions[][]={
		{"\u795e\u4f7f\u517d", "\u589e\u52a0\u9632\u5fa1\u529b"},
		{"\u795e\u5b65\u517d", "\u589e\u52a0\u4e3b\u89d2\u653b\u51fb\u529b"},
		{"\u795e\u6218\u517d", "\u589e\u52a0\u4e3b\u89d2\u56de\u9b54\u901f\u5ea6"},
		{"\u795e\u9aa8\u517d", "\u589e\u52a0\u4e3b\u89d2\u751f\u547d\u503c"},
		{"\u795e\u51cc\u517d", "\u589e\u52a0\u654c\u4eba\u6389\u9b42\u6570\u91cf"}
	};
	/**
	 * x,y pairs for the cursor image on the pet select screen, indexed by (cursorIndex +
	 * menuIndex) * 2.
	 */
	public short cursorPositions[]={60, 66, 106, 100, 88, 153, 32, 154, 14, 100};
	/**
	 * x,y pairs where each owned pet's cell from petImages[2] is drawn: pet i uses entries 2i and
	 * 2i + 1.
	 */
	public short slotPositions[]={70, 111, 81, 123, 76, 133, 58, 134, 61, 123};
	/**
	 * Source rectangles x, y, w, h in petImages[2], one per pet; all are 21 pixels high and lie
	 * side by side in the image's top row.
	 */
	public short regionRects[][]={
		{0, 0, 23, 21},
		{44, 0, 20, 21},
		{86, 0, 26, 21},
		{64, 0, 22, 21},
		{23, 0, 21, 21}
	};				

	/**
	 * Filled height in pixels of the pet gauge. updateByState sets it to stake * 72 / 100, or 72
	 * once the pet is at its top level, and drawSelectPet clips the gauge image to rise from y
	 * 158. A stake of 50 gives 36.
	 */
	public int clipHeight=0;	
	/**
	 * Arm chosen on the arm upgrade screen, 0 to 2, copied from cursorIndex. It indexes stakes,
	 * Camera.armLevels, Camera.costTable and maxLevelReached.
	 */
	public static int armIndex;
	/**
	 * Sub-state of the upgrade and pet select screens: 0 normal input, 1 the level-up or selection
	 * message, 2 the level-is-full message.
	 */
	public static byte messageState;

	/**
	 * Millisecond stamps taken by drawScene between its drawing stages, ten in all.
	 */
	public long timeStamps[]=new long[10];
	/**
	 * Count of world map frames drawn, advanced at the end of each drawSelectScene.
	 */
	public int recordCount=0;
	/**
	 * hitCombo as it was at the end of the previous frame; drawCombo compares it with the current
	 * value to count unchanged frames.
	 */
	private int prevHitCombo=0;
	private int poppedHitCombo=0;
	/**
	 * Counts up by one per frame after a new combo value is shown, until it passes the combo
	 * count.
	 */
	private int countdownPopIndex=0;
	
	/**
	 * Combo count shown by drawCombo. A new value is drawn large for one frame, and the counter is
	 * cleared once it has stayed the same for 15 frames.
	 */
	public int hitCombo=0;
	/**
	 * Animation step 0 to 3 of the two arrows beside the selected entry in drawSelectMenu.
	 */
	public int menuArrowFrame=0;
	public int priceTable[][]={
		{100,160,240,320,400},
		{1000,1600,2400,3200,4000},
		{1000,1600,2400,3200,4000}
	};
	public int priceCounts[]=new int[3];
	
	/**
	 * Height in pixels of each 10-pixel slice of the speaker's portrait. It grows by one per frame
	 * up to 10, so the portrait appears over ten frames; showMessage sets it back to 0.
	 */
	public int dialogStep;
	/**
	 * Lines per page of the help and info texts; 20 lines make three pages, 0 to 2.
	 */
	private int itemsPerPage = 8;
	/**
	 * drawSplash reads only the length of this table (54 entries) as the number of black frames
	 * shown before it moves on to the main menu.
	 */
	private final byte expTable[] = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 
		6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 
		19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30,
		31, 32, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33
	};
	/**
	 * Backdrop image per frame of drawBackdropScene, cycling through six entries: each of images
	 * 0, 1 and 2 stays for two consecutive frames.
	 */
	public byte backdropFrames[]={0, 0, 1, 1, 2, 2};
	/**
	 * Three groups of three: soul thresholds 10, 100 and 1000, then the HUD soul icon's distance
	 * from the right edge, then the digit shift for each. drawHud takes the last threshold
	 * reached, so 150 souls give offset 60 and shift 15, and fewer than 10 keep offset 33 and
	 * shift 0.
	 */
	public short barTable[]={10, 100, 1000, 42, 60, 72, 5, 15, 21};
	/**
	 * True while the hero stands in a screen-0 exit zone with stage 3 open; drawEvent(0) then
	 * spins the map icon above the hero. enterScene clears it on every scene start.
	 */
	public boolean inMapZone=false;
	/**
	 * Set when a door starts a scripted move of the hero (types 12, 15 and 17). A type-12 door
	 * with sub-code 12 starts its move only while this is still false.
	 */
	public boolean cutsceneLock=false;
	/**
	 * Hits landed on mode-0 switch doors; every third hit raises that door's hit count by one, and
	 * the count stops at 4.
	 */
	public int collectCount=0;
	/**
	 * True while a trigger banner is shown by drawBanner, which ends it after 51 frames and marks
	 * the trigger as used.
	 */
	public boolean bonusActive=false;
	public int reviveX;
	public int reviveY;
	public static boolean buyDone;
	public static final byte[] stageIds = {0, 0, 0, 2, 25, 7, 20, 22, 16, 20, 2, 12, 12, 22, 12, 16, 2};
	public boolean bossDying;
	public int prevCameraX;
	public Image[] actorImages=new Image[33];
	public Image[] airImages=new Image[5];
	public Image[] airCoverImages=new Image[5];
	public Image[] winImages=new Image[1];
	public Image waterImage;

	/**
	 * Builds the engine objects, starts the frame thread and then loads every table. Until ready
	 * is set at the end, the thread only shows the logo screen.
	 */
	public GameCanvas() {
		new Effect2();

		String[] aboutLines = {"\u5185\u5bb9\u63d0\u4f9b:\u793a\u4f8b\u79d1\u6280", "\u6e38\u620f\u540d\u79f0:",
				"\u6218\u795e\u5951\u7ea6-\u5b87\u77f3\u4e4b\u4e89",
				"\u5ba2\u670d\u8054\u7cfb\u4eba:\u738b\u5c0f\u660e", "\u5ba2\u670d\u7535\u8bdd\uff1a", " 000-00000000",
				"\u90ae\u7bb1\uff1a", "support@example.com"};
		
		// Full-screen mode gives the whole 240 by 320 area that the fixed layout draws into.
		this.setFullScreenMode(true);
		
		//保存自己的实例
		GameCanvas.instance = this;

		this.render=new Draw();
		 
		this.loader = new ResourceLoader();
		
		this.gameControl = new Game(this);
		
		//支付系统
		this.hud = new SmsPayment(this);
		
		//开场动画
		new SplashScreen();

		//绑定Sprite相关的游戏资源数据操作
		Sprite.bindGame(GameCanvas.instance, this.render, this.loader);

		//创建字体
		GameCanvas.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		//清除LAST KEY
		GameCanvas.pressedKey = 0;
		
		//设置当前游戏状态
		this.setState((byte)0,(byte)0);
		
		//启动本线程
		new Thread(this).start();
		
		//读入购买信息
		SmsPayment.loadBuyState();	
		
		// These loads run on the constructor's thread while the frame thread already shows the
		// logo; each call returns before the next starts, so the tables fill in this order.
		this.loader.loadStringData();
		this.loader.loadOtherData(true);
		//其余的数据表
		this.loader.loadOtherData(false);
		this.loader.loadDrawData();
		this.loader.loadDrawActorData();
		this.loader.loadPersonData();
		this.loader.loadCgData();
		// ready becomes true only after all these loads have returned.
		this.ready=true;		
	}

    /**
     * The canvas set by the constructor; null until one has been created.
     */
    public static final GameCanvas getInstance() {
		return instance;
	}

	//从已有的Sprite中查找非active的Sprite
	public final Sprite findIdleUnit(Sprite[] sprites) {
		// Returns the first entry whose active flag is false, or null when every entry is active;
		// spawnBullet then skips the spawn. Every entry must be non-null.
		for(int a=0;a<sprites.length;a++){
			if(!sprites[a].active)
				return sprites[a];
		}
		return null;
	}
	
	//判断两个矩形是否重叠
	public static final boolean intersects(int[] rectA, int[] rectB) {
		// A missing rectangle counts as no overlap rather than an error.
		if (rectA == null || rectB == null) {
			return false;
		}

		int x1 = 0, y1 = 0, w = 0, h = 0;

		x1 = rectA[0];
		y1 = rectA[1];
		w = rectA[2];
		h = rectA[3];

		// The comparisons are strict, so rectangles that only touch do not overlap. A = (0, 0, 10,
		// 10) and B = (10, 0, 5, 5) pass 0 < 15 but fail 10 > 10, so the result is false.
		if (x1 < rectB[0] + rectB[2] &&
				x1 + w > rectB[0] &&
				y1 < rectB[1] + rectB[3] &&
				y1 + h > rectB[1])
		{
			return true;
		}
		else
		{		
			return false;
		}		
	}

	public final int[] getViewRect() {
		// The visible area in world pixels at the fixed screen size; drawGame and drawScene store
		// it in viewRect for culling.
		return new int[] { cameraX, cameraY, 240, 320 };
	}

	public final int[] getExpandedRect() {
		// The view grown by 100 pixels on every side: 440 by 520, starting 100 pixels above and
		// left of the camera.
		return new int[] { cameraX - 100, cameraY - 100, 240 + 2*100, 320 + 2*100 };
	}

	public final int[] makeRect(int x, int y, int w, int h) {
		return new int[] { x, y, w, h };
	}
	
	/**
	 * Changes gameState. Both tick counters are zeroed first, the case does the setup for the new
	 * state, and the state is written last, so case 5 can still read the old gameState (16) and
	 * store 19 instead.
	 */
	public final void setState(byte status) {
		actionTicks = 0;		
		this.blinkIndex = 0;

		switch(status){
			// gameState 0 is normal play; every notice, menu and dialog returns here.
			case 0:
				// -1 in both fields: no shake is running.
				this.scrollStepX = -1;
				this.scrollStepY = -1;
				break;
			// Credits: updateByState scrolls them up one pixel per frame from y 245.
			case 1:
				this.creditsY = 245;
				this.screenScale = 1;
				break;
			// Game over menu: menuIndex 0 puts the cursor on the retry entry.
			case 2:
				this.menuIndex = 0;
				this.loader.loadPanelImages(2,true);
				break;
			// Dialog: the hero stops (move 0) and the dialog panel images load.
			case 3:
				this.player.applyMove((byte) 0);
				this.loader.loadPanelImages(3,true);
				break;			
			case 4:
				//演示开始前按住的键不算跳过
				this.keyHeld=false;
				//跳过计数从静止值30开始
				this.skipHoldCount=30;
				if(this.dialog!=null){
					// The open dialog is kept in savedDialog instead of being dropped.
					this.savedDialog=dialog;
					this.dialog=null;
				}
				// The hero runs the scripted action in currentAction, the demo that
				// processQueuedCommands or a finished dialog asked for.
				this.player.setAction(this.currentAction);
				break;
			case 5:
				//开场动画(16)中的对话是状态19
				if(this.gameState==16){
					status=19;
				}
				this.loader.loadPanelImages(5,true);
				break;
			// In-game menu: opens on tab 0, the system page, with its first entry selected and the
			// cursors at 0.
			case 7:
				this.loader.loadPanelImages(7,true);
				this.menuPage = 0;
				menuTab = 0;
				this.menuIndex = 0;
				this.cursorIndex = 0;
				break;			
			// Hold-to-leave state: the shared counter and the hold count start from 0 and the hero
			// stops.
			case 8:
				this.resetCounter();
				this.leaveHoldCount = 0;
				this.player.applyMove((byte) 0);
				break;	
			// Slot machine: the hero stops, the images load and initSmallGame cuts the symbols
			// again and starts with empty reels.
			case 14:
				this.player.applyMove((byte) 0);
				this.loader.loadPanelImages(14,true);
				initSmallGame();
				break;
			// Evolve prompt: updateByState raises arrowFrame each frame from this 0, and
			// checkEvolve accepts a key once it reaches 5.
			case 15:
				arrowFrame=0;
				break;
			case 18:
				// worldMapPoints holds one pair per node, so worldMapNode must stay within 0..9.
				worldMapMarker.reset(worldMapPoints[worldMapNode*2]+10, worldMapPoints[worldMapNode*2+1]-10);
				// Shows the loading bar (display 15) while the loader runs action 18.
				// updateLoading's switch has no case 18, so after loading the display returns to 9
				// with gameState still 18, which is the world map.
				setInputState((byte)18,(byte)15);
				initSceneSelect();
				break;
			// CG dialog: loads the dialog panel images used during the opening sequence.
			case 19:
				this.loader.loadPanelImages(19,true);				
				break;
			case 20:
			case 21:
				cursorIndex=0;
				armIndex=0;
				Draw.reset();
				messageState=0;				
				//每帧5魂；魂槽172像素宽
				pourRate=5;gaugeThreshold=172;
				System.out.println("升级");
				break;
			// Pet select: five new pet sprites start at petPositions, pet i running animation 12 +
			// i.
			case 22:
				for (int i = 0; i < this.petSprites.length; i++) {
					this.petSprites[i]=new Hero();
				}
				for (int i = 0; i < this.petSprites.length; i++) {
					petSprites[i].startRun(petPositions[i*2], petPositions[i*2+1], 21, 12+i, 1, 37);
				}
				this.menuIndex = 0;		
				this.cursorIndex=0;
				messageState=0;
				Draw.reset();
				this.loader.loadPanelImages(22,true);				
				break;
			// Level-up notice: spawns an effect at the camera, calls changeSlot on slot 7 (the
			// level that drawLevelUp prints) and, below the cap, widens the health bar.
			case 23:
				Effect2.spawn(this.camera.posX , camera.posY , 1, 12, 12, 0, 0, 38);
				this.player.changeSlot(7, 1);
				System.out.println("Actor.tempBlood  "+Camera.fullBarWidth);
				// Camera.fullBarWidth is set back to 107 once it reaches 107 or more. Below that it
				// rises by 4 per visit to this state.
				if (Camera.fullBarWidth>=107) {
					Camera.fullBarWidth=107;
				}else {
					Camera.fullBarWidth+=4;
				}
				// raiseMaxima adds 20 to the health limit and 10 to slot 17's limit, slot 17's
				// value also gains 10, and health is then refilled to the new limit.
				raiseMaxima(1);player.slots[17].value+=10;
				player.setSlotValue(0, player.getSlotMax(0));
				// Clearing the flag and the delay stops processQueuedCommands from opening this
				// notice again on the next frame.
				levelUpDelay=0;
				levelUpPending=false;
				break;
			case 24:
				// Clearing the flag and the delay stops processQueuedCommands from opening the
				// new-pet notice again.
				petPending = false;
				petDelay = 0;
				break;
			case 25:
				// Clearing bonusPending stops processQueuedCommands from reopening the ticket
				// notice.
				bonusPending = false;
				break;
			default:
				break;
		}
		this.gameState = status;
	}
	
	/**
	 * Returns entry idx of localStrings without its first two characters, after taking the speaker
	 * and portrait from them. The entry must have at least two characters, and idx must be a valid
	 * index.
	 */
	public final String readText(int idx) {
		currentText = localStrings[idx];
		//以'z'开头的文本不带前两个参数字母
		if(currentText.charAt(0) != 'z'){
			// Parameter letters count from 'a'. For example, "cb..." sets speakerIndex to 2 and
			// portraitIndex to 1. A text starting with 'z' leaves both fields at their previous
			// values.
			speakerIndex = (byte)(currentText.charAt(0) - 97);
			portraitIndex = (byte)(currentText.charAt(1) - 97);
		}
		// A 'z' entry also loses its first two characters, even though they set nothing.
		return currentText.substring(2);
	}

	/**
	 * Opens text idx in the dialog box and resets paging, typing and the portrait reveal, so
	 * drawTypingText starts again from the first character and the first line.
	 */
	public final void showMessage(int idx) {
		dialogIndex = (short)idx;
		dialogText = readText(idx);
		dialogActive = true;
		lastLine = 0;
		dialogFinished = false;
		arrowFrame=0;actionTicks=0;
		linesScrolled=0;dialogStep=0;topLine=0;
	}

	/**
	 * counter also picks drawFade's colour, so clearing it restarts that colour sequence from its
	 * first entry.
	 */
	public final void resetCounter() {
		counter = 0;
	}

	/**
	 * Setting next together with pos puts the hero at x, y without any move between the old and
	 * new positions.
	 */
	public final void setPlayerPos(int x,int y) {
		this.player.nextX=this.player.posX=x;
		this.player.nextY=this.player.posY=y;
	}

	/**
	 * Places the pet 20 pixels left of and 30 pixels above the given point and makes it visible.
	 */
	public final void setPetPos(int x,int y) {
		pet.posX=x-20;
		pet.posY=y-30;
		pet.visible=true;
		System.out.println("    initPetXY..............................");
	}

	/**
	 * Revives the hero at x, y with full health and returns to play. camera and player are the
	 * same object (syncPlayerRefs), so writing through either reaches the hero.
	 */
	public final void revivePlayer(int x,int y) {
		try {
			this.camera.nextX=this.camera.posX=x;
			this.camera.nextY=this.camera.posY=y;
			player.slots[0].value=player.slots[0].max;
			Camera.isDead=false;
			this.camera.visible=true;
			this.camera.applyMove((byte) 0);
			//复活后回到游戏
			this.setState((byte) 0);
		} catch (Exception e) {
			System.out.println("  relivePlayer er  =  "+e);
		}
	}
	
	/**
	 * Puts the hero on the current map's spawn point, or on the saved point when continuing,
	 * chooses the flying form on screen 3, and brings the pet along when it is engaged.
	 */
	private void initPlayer() {
		// step records how far setup got, so the logged exception shows the failing step.
		int step=0;
		try {
			step=1;
			syncPlayerRefs();
			step=2;
	        // spawnPoints packs the spawn point for each map: bits 21 to 31 hold x, bits 10 to 20
	        // hold y, and both are masked to 11 bits (0 to 2047). For example,
	        // (100<<21)|(50<<10)|1 gives x=100 and y=50.
	        this.player.posX=this.player.nextX=ResourceLoader.spawnPoints[this.currentMap]>>21&0x7ff;
	        this.player.posY=this.player.nextY=ResourceLoader.spawnPoints[this.currentMap]>>10&0x7ff;
			this.player.setFlag((byte)0, (byte)(ResourceLoader.spawnPoints[this.currentMap]&0x01));
			//继续游戏：用存档的位置代替地图的起点
			if(continueGame&&this.loader.loadPointInfo(this.camera)){
				this.player.nextX=this.player.posX;
				this.player.nextY=this.player.posY;
			}
			continueGame=false;
			step=3;
			// Screen 3 is the flying level: kind 18 makes handleInput send keys to handleAltKey
			// instead of handleKey.
			if(screenId==3){
				step=6;
				player.kind=18;
				player.applyMove((byte) 0);
			}else {
				player.kind=0;
				step=5;
				player.applyMove((byte) 0);
			}
			step=4;
			System.out.println("----------------->pet.isLive=  "+pet.engaged);
			// The pet appears 20 pixels behind the hero, to the left when drawMode is 1 and to the
			// right otherwise, and 30 pixels up.
			if(petSummoned&&pet.engaged){
				pet.startRun(this.player.posX-(player.drawMode==1?20:-20) , this.player.posY-30, 21, pet.kind, 1, 37);
			}
			if (pet.engaged) {
				setPetPos(this.player.posX-(player.drawMode==1?20:-20) , this.player.posY-30);
			}
			step=5;
			this.player.visible=true;
			keyHeld=false;
			this.player.lockState=0;
			loadBarState=0;				
		} catch (Exception e) {
			System.out.println("initPlayer = "  + e + ",debug  = " + step);
		}
	}

	//按键不为0且计数达到5时切换到状态18
	private void checkEvolve() {
		if(pressedKey!=0&&arrowFrame>=5){
			this.setState((byte)18);
			// The hero's health is refilled as the world map opens.
			this.player.setSlotValue(0,this.player.getSlotMax(0));
		}
	}

	/**
	 * Builds a scene after loading: traps first, then actors (which place the hero), zones, slot
	 * machine, scenery and effect pools, then the per-level reset and camera, and finally the
	 * scene, point and person are saved. An exception skips every later step and prints the last
	 * step reached.
	 */
	private void initGame(byte scene) {
		int step=0;
		try {
			//初始化世界
			initTraps();
			initActors(scene);
			step = 1;			
			
			//初始化角色
			initZones();step = 2;
			step = 3;
			initSmallGame();
			initScenery();
			resetEffects();
			step = 4;

			//这个地图的角色
			initOtherInfo(scene);
			// Saving after setup stores the point where the hero stands as the scene opens.
			this.loader.saveSceneInfo();step = 5;
			
			this.loader.savePointInfo(this.player);step = 6;
			
			this.loader.savePersonInfo(this.player);step = 7;
		} catch (Exception e) { 
			System.out.println("initGameing error =  "+e+" debug = " +step);
		}
	}
	
	/**
	 * Clears wave state before another screen loads from the world map: wave size, generation
	 * count, the arrow counter and the triggered flag of every wave enemy.
	 */
	public final void refreshInfo() {
		int step=0;

		try {
			step=1;
			
			this.waveSize = 0;
			this.arrowFrame=0;
			this.generationCount = 0;
			
			if (this.waveEnemies!=null) {
				for (int i = 0; i < this.waveEnemies.length; i++) {
					if (waveEnemies[i]!=null&&waveEnemies[i].triggered) {
						waveEnemies[i].triggered=false;
					}
				}
			}
			
			// A zone row already cleared (2) stays cleared; any other mark goes back to -1, so
			// that zone can start its fight again.
			this.continueGame = false;
            if(Draw.zoneStates[zoneRow]!=2)
                Draw.zoneStates[zoneRow]=-1;			
		} catch (Exception e) {
			System.out.println("afreshInfor error  = "+e+" debug =  "+step);
		}
	}

    /**
     * Bit of the key last pressed, 0 when none. keyReleased clears it, and handleInput clears it
     * after each frame, so most screens see a press only once.
     */
    public static int pressedKey;
    /**
     * Every key held now, one bit per key: keyPressed sets its bit and keyReleased clears it.
     * isKeyHeld tests it for actions that repeat while a key is down.
     */
    public static int heldKeys;
    /**
     * Device key code of the last press, before getKeyCode maps it to a bit.
     */
    public static int rawKeyCode;
    public int offsetX;
    public int offsetY;
    /**
     * cursorIndex of the main menu, saved while a sub-screen (displays 4 to 7) is open and put
     * back when the menu returns.
     */
    private int savedMenuIndex;
    private int sceneTimer;
    private int sceneTick;
    public static short pendingEvent = -1;
    public static short pendingEventArg = -1;
    /**
     * Per-layer y positions, copied by initRollMap from entries 0 to 6 of the roll row.
     */
    public short[] layerY;
    /**
     * gameState and displayState saved by pause and restored by handleResume.
     */
    private byte savedGameState = 0;
    private byte savedDisplayState = 0;
    /**
     * Size of the waveEnemies pool that initActors builds when waveSets data exists.
     */
    private byte actorCount = 8;
    /**
     * Display to open once the wipe (display 18) has covered the screen.
     */
    private byte pendingState;
    public byte[] itemCounts;
    public byte[] itemFlags;
    /**
     * Reset to 0 at each scene start; entering display 2 sets entry 0 to 1.
     */
    public byte[] buyCount = new byte[4];
    public byte selection = -1;
    /**
     * Ends run()'s loop on the next check, after which the MIDlet is destroyed.
     */
    public boolean exitRequested = false;
    /**
     * Set by keyPressed and cleared after each frame; lets run() do a frame after a key even while
     * the canvas is not shown.
     */
    private boolean keyActivity = true;
    /**
     * True between choosing Continue with a save and the next initPlayer, which then keeps the
     * saved position instead of the map's spawn point.
     */
    public boolean continueGame = false;
    /**
     * Pool of 20 effects. createStats fills it; resetEffects only deactivates the entries, so
     * createStats must have run before it.
     */
    public Effect2[] stats = new Effect2[20];
    /**
     * Zones built by initZones: kind 2 from areaRows here and kind 3 from regionRows in regions.
     */
    public Zone[] areas;
    public Zone[] regions;
    /**
     * Pickups placed by initZones from pickupRows.
     */
    public Bullet[] spawns;
    /**
     * One row of 35 values, seven per field for up to seven background layers: 0 to 6 layerY, 7 to
     * 13 animSteps, 14 to 20 layerX, 21 to 27 animSpeeds, 28 to 34 animData.
     */
    public static final short[][] rollData = { new short[35] };
    /**
     * First and last person id per stage, in pairs: stage s reads entries 2s and 2s + 1. Stage 3
     * reads 7 and 11, which makes five people.
     */
    public static byte[] personRanges = { 0, 6, 0, 6, 0, 6, 7, 11, 7, 11, 12, 16, 17, 21, 22, 26, 27, 31, 32, 36, 37, 41, 42, 46, 47, 51, 52, 56, 57, 61, 62, 66, 67, 71, 72, 76 };
    /**
     * Set to 1 on each press and lowered by one on each release, including the keyReleased(0)
     * after every handled frame.
     */
    public int keyPressCount;
    /**
     * Stage whose hint dialog updateDialog has already queued, so each stage's hint opens only
     * once.
     */
    public int hintedStage;
    /**
     * True while a text is in the dialog box. drawDialogLine draws only then, and updateByState
     * hands a finished dialog in gameState 3 on to handleDialogEnd.
     */
    private boolean dialogActive;
    /**
     * Kind of the current dialog; handleDialogEnd chooses what follows from it: 6 story, 7 slot
     * machine tickets, 9 and 10 the upgrade screens, 8 and 11 back to play.
     */
    public byte dialogType;
    /**
     * True while the main menu asks whether a new game may overwrite the save; paint then draws
     * the question over the menu.
     */
    public boolean confirmOverwrite;
    public static boolean eventTriggered;
    public int hitTimer;
    public int hitCount;
    public static int shakeTimer;
    public static int flashTimer;
    private boolean bossWarned;
    public static int scrollOffsetX;
    public static int scrollOffsetY;
    public static boolean leftBlocked;
    public static boolean rightBlocked;
    public static boolean upBlocked;
    public static boolean downBlocked;
    /**
     * Entry 0 becomes 2 when a boss stage's dialog reaches the end of its range.
     */
    public static byte[] stageFlags = new byte[1];
    public static int eventTimer;
    private int fadeTimer;
    private int fadeStep;
    private int fadeAlpha;
    private int fadeColor;
    public int bossTimer;
    /**
     * Frames counted by the loading bar while it creeps through its last 80 pixels.
     */
    public int tipTimer;
    /**
     * Loading tip shown, picked at random from tipTexts when the loading bar opens.
     */
    public byte tipIndex;
    public static int skRow;
    public int waveCount;
    public static boolean bossDefeated;
    public boolean levelCleared;

    /**
     * Resets all per-level state before resetPosition and enterScene run, so both see cleared flags
     * and timers. Any exception is swallowed and logged with the last value of i, and every later
     * step is skipped. For example, i = 4 means resetPosition failed and enterScene never ran.
     */
    private void initOtherInfo(int scene) {
        // progress marker reported when an exception is caught
        int i = 0;
        try {
            scrollEasing = false;
            // The camera lock (cameraHeld) starts set only when loading screen 3.
            cameraHeld = scene == 3;
            Hazard.triggered = false;
            eventTriggered = false;
            waveReady = false;
            waveRequested = false;
            levelCleared = false;
            Camera.lockedActor = null;
            rightBlocked = false;
            leftBlocked = false;
            upBlocked = false;
            downBlocked = false;
            bossWarned = false;
            Draw.flashing = false;
            bossDefeated = false;
            Draw.step = 20;
            scrollOffsetX = 0;
            scrollOffsetY = 0;
            eventTimer = 0;
            // Both shake steps at -1 keep applyScroll from moving the view in the new scene.
            scrollStepX = -1;
            scrollStepY = -1;
            pendingEvent = -1;
            pendingEventArg = -1;
            waveSize = 0;
            zoneRow = 0;
            waveCount = 0;
            hitCount = 0;
            counter = 0;
            shakeTimer = 0;
            flashTimer = 0;
            bossTimer = 0;
            fadeTimer = 0;
            hitTimer = 0;
            fadeStep = 0;
            fadeAlpha = 0;
            fadeColor = 0;
            Draw.alpha = 0;
            sceneTimer = 0;
            sceneTick = 0;
            player.carrier = null;
            i = 1;
            // zoneRow was just set to 0, so this marks row 0. A mark of 2 is kept, and any
            // other mark becomes -1.
            if (Draw.zoneStates[zoneRow] != 2) {
                Draw.zoneStates[zoneRow] = -1;
            }
            i = 2;
            if (animPhases != null) {
                for (int j = 0; j < animPhases.length; j++) {
                    animPhases[j] = 0;
                }
            }
            i = 3;
            for (int j = 0; j < buyCount.length; j++) {
                buyCount[j] = 0;
            }
            // resetBonus clears the trigger scratch data, the banner and its counters.
            resetBonus();
            cameraTarget.pendingAction = -1;
            Draw.reset();
            i = 4;
            // resetPosition snaps the camera to the hero before enterScene, which may move it
            // again (scene 3 sets cameraX itself).
            resetPosition(scene);
            i = 5;
            enterScene(scene);
            i = 6;
        } catch (Exception e) {
            System.out.println("initotherinfo  e  = " + e + " bug = " + i);
        }
    }

    /**
     * Copies row type of rollData into the per-layer arrays for each loaded background image and
     * takes each layer's width from its image. background must be loaded; with one row in rollData
     * and seven entries per field, type must be 0 and there can be at most seven layers.
     */
    public final void initRollMap(int scene, int type) {
        int i = 0;
        try {
            i = 1;
            // i restarts at 1 for each layer, so a failure logs which field failed, not which
            // layer.
            for (int j = 0; j < background.length; j++) {
                i = 1;
                animSteps[j] = (byte) rollData[type][j + 7];
                i = 2;
                layerX[j] = rollData[type][j + 14];
                i = 3;
                animSpeeds[j] = rollData[type][j + 21];
                i = 4;
                animData[j] = (byte) rollData[type][28 + j];
                i = 5;
                layerY[j] = rollData[type][j];
                i = 6;
                layerWidths[j] = (short) background[j].getWidth();
            }

        } catch (Exception e) {
            System.out.println("initRollMap error  " + e + " debug " + i);
        }
    }

    /**
     * Builds the actors of a scene: the hero first through initPlayer, then the stage boss and the
     * track enemies, the people and the wave pool, and last the hero's Camera object, so in this
     * list the hero is the final entry.
     */
    private void initActors(int scene) {
        Vector vector = new Vector();
        int i = 0;

        try {
            i = 1;
            initPlayer();
            i = 2;
            if (ResourceLoader.stageBosses != null) {
                Boss.bossCount = 0;
                int stage = gameControl.getStage();
                // Doors of type 14 with sub-code 12 are locked here; they are unlocked below only
                // when this scene holds the stage boss.
                if (doors != null) {
                    for (int j = 0; j < doors.length; j++) {
                        if (doors[j].getType() == 14 && doors[j].getSubCode() == 12) {
                            doors[j].setLocked(true);
                        }
                    }
                }
                // The boss is added only on a boss stage whose stageBosses row is longer than one
                // entry and whose element 5 equals scene. Because of short-circuiting, element 5
                // is read only when the row is longer than one.
                if (!(!gameControl.isBossStage(stage) || ResourceLoader.stageBosses[stage].length == 1) && scene == ResourceLoader.stageBosses[stage][5]) {
                    vector.addElement(new Boss(1, stage, 0));
                    if (doors != null) {
                        for (int j = 0; j < doors.length; j++) {
                            if (doors[j].getType() == 14 && doors[j].getSubCode() == 12) {
                                doors[j].setLocked(false);
                            }
                        }
                    }
                }
            }

            i = 3;
            if (ResourceLoader.trackEnemyRows != null) {
                for (int j = 0; j < ResourceLoader.trackEnemyRows.length; j++) {
                    // Every track enemy row becomes a mode-2 Boss, whatever the scene.
                    vector.addElement(new Boss(2, j, 0));
                }

            }

            // A nonzero scene creates one group per personRows entry. Scene 0 creates only
            // the stage's slice from personRanges.
            if (scene != 0) {
                if (ResourceLoader.personRows != null) {
                    people = new Monster2[ResourceLoader.personRows.length];
                    for (int j = 0; j < people.length; j++) {
                        people[j] = new Monster2(j);
                    }

                } else {
                    people = null;
                }
            } else if (ResourceLoader.personRows != null) {
                // A stage of type 1 uses the people range of the next stage.
                if (gameControl.getStageType(gameControl.getStage()) == 1) {
                    initSprites(personRanges[(gameControl.getStage() + 1) * 2], personRanges[(gameControl.getStage() + 1) * 2 + 1]);
                } else {
                    initSprites(personRanges[gameControl.getStage() * 2], personRanges[gameControl.getStage() * 2 + 1]);
                }
            }

            i = 4;
            if (ResourceLoader.waveSets != null) {
                // The wave pool has actorCount (8) slots, each filled with an idle Boss that
                // updateGenerators starts later.
                waveEnemies = new Boss[actorCount];

                for (int j = 0; j < waveEnemies.length; j++) {
                    if (waveEnemies[j] == null) {
                        waveEnemies[j] = new Boss();
                    }
                }

            }

            i = 5;
            // The hero goes in last; drawMonsterBars loops only to length - 1 and so never reaches
            // it.
            vector.addElement(camera);
            i = 6;
            actors = new Actor[vector.size()];
            for (int j = 0; j < actors.length; j++) {
                actors[j] = (Actor) vector.elementAt(j);
            }

        } catch (Exception e) {
            System.out.println(" init actor ex = " + e + " bug = " + i);
        }

    }

    /**
     * Creates one Monster2 per id from firstId to lastId inclusive: 7 and 11 give five people with
     * ids 7 to 11.
     */
    public final void initSprites(int firstId, int lastId) {
        people = new Monster2[lastId - firstId + 1];

        for (int j = firstId; j < lastId + 1; j++) {
            people[j - firstId] = new Monster2(j);
        }
    }

    /**
     * Prepares a stage for play. It restarts the type-20 boss demo on screen 22, points the camera
     * back at the player, deactivates bosses whose bodyBoxIndex is 3, and restores any dialog
     * saved in savedDialog.
     */
    public final void enterStage() {
        dialogActive = false;
        keyHeld = false;
        cameraHeld = false;
        if (screenId == 22) {
            Boss effectSprite = Boss.findByType(20);
            effectSprite.restartDemo();
        }

        cameraTarget = player;

        currentAction = -1;

        for (int i = 0; i < actors.length; i++) {
            if (actors[i] instanceof Boss && ((Boss) actors[i]).bodyBoxIndex == 3) {
                actors[i].alive = false;
            }
        }

        if (savedDialog != null) {
            dialog = savedDialog;
            savedDialog = null;
        }
    }

    /**
     * Builds the area and region zones and the pickups of the loaded scene. A missing table leaves
     * its array null, which the update and draw loops accept.
     */
    private void initZones() {
        if (ResourceLoader.areaRows != null) {
            areas = new Zone[ResourceLoader.areaRows.length];
            for (int i = 0; i < areas.length; i++) {
                areas[i] = new Zone(i, 2);
            }
        } else {
            areas = null;
        }
        if (ResourceLoader.regionRows != null) {
            regions = new Zone[ResourceLoader.regionRows.length];
            for (int i = 0; i < regions.length; i++) {
                regions[i] = new Zone(i, 3);
            }
        } else {
            regions = null;
        }
        if (ResourceLoader.pickupRows != null) {
            spawns = new Bullet[ResourceLoader.pickupRows.length];
            for (int i = 0; i < spawns.length; i++) {
                spawns[i] = new Bullet();
                // Pickups use launch mode 2, while drops from spawnBullet use mode 1.
                spawns[i].launch(ResourceLoader.pickupRows[i][0], ResourceLoader.pickupRows[i][1], ResourceLoader.pickupRows[i][2], 2);
            }
            return;
        }
        spawns = null;
    }

    /**
     * Old doors in state 2 are deactivated before the array is replaced. Column 3 of each
     * doorRows row selects the class. Only the types listed in the switch create a door. Any
     * other type leaves the slot null, so init throws, and both the rest of the loop and the
     * aux/hazard setup are skipped.
     */
    private void initTraps() {
        int i = 0;
        try {
            if (doors != null) {
                for (int j = 0; j < doors.length; j++) {
                    if (doors[j].getMode() == 2) {
                        doors[j].setActive(false);
                    }
                }
            }
            if (ResourceLoader.doorRows != null) {
                doors = new Entity[ResourceLoader.doorRows.length];
                i = 3;
                for (int j = 0; j < ResourceLoader.doorRows.length; j++) {
                    short type = ResourceLoader.doorRows[j][3];
                    i = 4;
                    switch (type) {
                        case 4:
                            doors[j] = new NpcTrap();
                            break;
                        case 8:
                            doors[j] = new Monster();
                            break;
                        case 9:
                            doors[j] = new TrapKind();
                            break;
                        case 10:
                            i = 5;
                            doors[j] = new ActorTrap();
                            break;
                        case 12:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                            doors[j] = new TrapSprite();
                            break;
                        case 13:
                            doors[j] = new TimerTrap();
                            break;
                        default:
                            break;
                    }
                    i = 6;
                    // Each door reads its own data row, j.
                    doors[j].loadSprite(j);
                    i = 7;
                }

            } else {
                doors = null;
            }
            i = 1;
            initSwitches();
            i = 2;
            initHazards();
        } catch (Exception e) {
            System.out.println("initTrap  ex = " + e + " bug = " + i);
        }
    }

    /**
     * One Hazard per zone row, with 100 as its second argument; autoSwitches are built the same
     * way with 0.
     */
    private void initHazards() {
        if (ResourceLoader.zoneRows != null) {
            zoneLayers = new Hazard[ResourceLoader.zoneRows.length];
            for (int i = 0; i < zoneLayers.length; i++) {
                zoneLayers[i] = new Hazard(i, 100);
            }
            return;
        }
        zoneLayers = null;
    }

    /**
     * Gives effects (60) and bullets (40) fresh objects and deactivates the stats pool without
     * replacing its entries.
     */
    private void resetEffects() {

        for (int i = 0; i < effects.length; i++) {
            effects[i] = new Effect();
        }
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new Effect();
        }

        for (int i = 0; i < stats.length; i++) {
            stats[i].active = false;
        }
    }

    /**
     * Fills the stats pool with new Effect2 objects; resetEffects needs them to exist.
     */
    private void createStats() {
        for (int i = 0; i < stats.length; i++) {
            stats[i] = new Effect2();
        }
    }

    /**
     * Fills the drop pool that spawnBullet takes from.
     */
    private void createBullets() {
        for (int i = 0; i < drops.length; i++) {
            drops[i] = new Bullet();
        }
    }

    // state 18 loads first and then switches to nextState
    public final void setState(byte newState, byte nextState) {
        // Every screen but the pause prompt (16) restarts the counters, so resuming from the pause
        // continues where it stopped.
        if (newState != 16) {
            arrowFrame = 0;
            actionTicks = 0;
            blinkIndex = 0;
        }
        skRow = 0;
        switch (newState) {
            // Logo screen: the logo images load, and updateStartup leaves it once splashTimer
            // passes 10.
            case 0:
                ResourceLoader.loadLogoImages();
                break;
            // Music question: Draw.alpha starts at full strength.
            case 2:
                loader.loadStageImages(2, true);
                buyCount[0] = 1;
                Draw.alpha = 255;
                break;
            // Main menu: camera and backdrop scroll restart for drawBackdropScene.
            case 3:
                menuIndex = 0;
                confirmOverwrite = false;
                cameraX = 0;
                scrollCounter = 0;
                loader.loadStageImages(3, true);
                // cursorIndex ends up as the value saved on entering states 4 to 7, so returning to
                // the main menu restores the cursor.
                cursorIndex = savedMenuIndex;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                savedMenuIndex = cursorIndex;
                cursorIndex = 0;
                menuIndex = 0;
                creditsY = 320;
                break;
            case 10:
                creditsY = 260;
                screenScale = 1;
                loader.loadStageImages(10, true);
                break;
            // Loading bar: blinkIndex is the filled width and starts at 9; a tip is picked at
            // random.
            case 15:
                blinkIndex = 9;
                tipTimer = 0;
                tipIndex = (byte) Draw.random(ResourceLoader.tipTexts.length);
                loader.loadStageImages(15, true);
                break;
            case 18:
                // Wipe: updateByState grows the squares for nine frames and then opens
                // pendingState.
                this.pendingState = nextState;
                break;
            default:
                break;
        }
        this.displayState = newState;
    }

    /**
     * Starts browsing the world map from the current node with both cursors at 0.
     */
    private void initSceneSelect() {
        try {
            worldMapMode = 0;
            // the keys follow the links from the node the map shows (the hub's, after enterScene(0))
            worldSceneCursor = worldMapNode;
            menuIndex = 0;
            cursorIndex = 0;
        } catch (Exception e) {
            System.out.println("initSceneSelect error = " + e);
        }
    }

    /**
     * The platform calls this when the canvas leaves the screen.
     */
    public final void hideNotify() {
        pause();
    }

    /**
     * Stops the music and shows the pause prompt, saving both states for handleResume. Keys are
     * cleared, so a key held at the pause does not act on return. A second call while paused does
     * nothing, so the saved states are kept.
     */
    public final void pause() {
        if (musicOn) {
            loader.stopMusic(false);
        }
        if (displayState != 16) {
            savedGameState = gameState;
            savedDisplayState = displayState;
            heldKeys = 0;
            rawKeyCode = 0;
            pressedKey = 0;
            setState((byte) 16, (byte) 16);
        }
    }

    /**
     * True while key's bit is set in heldKeys; key may hold several bits, and any one of them
     * counts.
     */
    public static final boolean isKeyHeld(int key) {
        if ((heldKeys & key) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Platform key-down callback: maps the code, marks the key as pressed and held, and wakes the
     * loop for a frame.
     */
    public final void keyPressed(int code) {
        rawKeyCode = code;
        int keyCode;
        pressedKey = keyCode = getKeyCode(code);
        heldKeys |= keyCode;
        keyPressCount = 1;
        keyActivity = true;
        keyHeld = true;
    }

    /**
     * Platform key-up callback, also called as keyReleased(0) by handleInput. Code 0 maps to no
     * bit, so that call clears only pressedKey, lowers keyPressCount and leaves held keys alone.
     */
    public final void keyReleased(int code) {
        int keyCode = getKeyCode(code);
        heldKeys &= ~keyCode;
        pressedKey = 0;
        if (keyPressCount < 0) {
            rawKeyCode = 0;
        }
        keyPressCount--;
        // keyHeld (hold to skip a demo) lasts while a key pressed since it was cleared is down
        if (heldKeys == 0) {
            keyHeld = false;
        }
    }

    // maps device key codes to the game's key bit flags
    public final int getKeyCode(int code) {
        // handleInput treats 4096 as accept and 8192 as back in most menus. Unknown codes return 0
        // and set no bit.
        switch (code) {
            // Each soft key has three codes here: 8192 is the back key and 4096 the accept key in
            // most menus.
            case -22:
            case -7:
            case 22:
                return 8192;
            case -21:
            case -6:
            case 21:
                return 4096;
            // Fire and 5 share bit 16. The navigation codes -1 to -4 share bits with 2, 8, 4 and
            // 6, so up is 1, down 2, left 4 and right 8.
            case -5:
            case KEY_NUM5:
                return 16;
            case -4:
            case KEY_NUM6:
                return 8;
            case -3:
            case KEY_NUM4:
                return 4;
            case -2:
            case KEY_NUM8:
                return 2;
            case -1:
            case KEY_NUM2:
                return 1;
            case KEY_POUND:
                return 2048;
            case KEY_STAR:
                return 1024;
            case KEY_NUM0:
                return 32;
            case KEY_NUM1:
                return 64;
            case KEY_NUM3:
                return 128;
            case KEY_NUM7:
                return 256;
            case KEY_NUM9:
                return 512;
            default:
                return 0;
        }
    }

    /**
     * Handles up, down and 5 in a dialog. It turns a page while another follows; otherwise it ends
     * the dialog according to gameState: 5 goes back to the demo (4), 3 goes on to the next line,
     * and 19 goes back to the CG.
     */
    private void updateDialog(int key) {
        switch (key) {
            case 1:
            case 2:
            case 16:
                try {
                    // The page advances while another page follows. With 3 pages, the page goes
                    // 0→1→2, and the third press sets dialogFinished.
                    if (topLine + 2 - 1 < lastLine) {
                        topLine++;
                        linesScrolled++;
                        dialogFinished = false;
                        return;
                    }
                    dialogFinished = true;
                    // A dialog closes only on its last page and only once actionTicks has reached
                    // the full text length.
                    if (gameState == 5 && actionTicks == dialogText.length() && dialogFinished) {
                        dialogActive = false;
                        gameState = 4;
                    }
                    if (gameState == 3 && actionTicks == dialogText.length() && dialogFinished) {
                        if (hintedStage != gameControl.getStage() && dialogType == 6 && gameControl.getStage() > 2
                                && dialogIndex == Game.dialogRanges[gameControl.getStage()][1] - 1) {
                            // On a story dialog past stage 2, the last line of the stage's range
                            // queues that stage's hint text (125 + stage) as an overlay dialog,
                            // once per stage.
                            dialog = new Dialog(Dialog.splitLines(readText(125 + gameControl.getStage()), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), Dialog.lineWidth), this);
                            hintedStage = gameControl.getStage();
                        }
                        nextDialogLine();
                    }
                    if (gameState != 19 || actionTicks != dialogText.length() || !dialogFinished) {
                        break;
                    }
                    dialogActive = false;
                    // A finished CG dialog returns to the CG state, 16.
                    gameState = 16;
                    return;
                } catch (Exception e) {
                    System.out.println("updateDialog error = " + e);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Decides what follows a finished dialog in gameState 12 from dialogType: story dialog 6 may
     * open a follow-up text or a demo, 7 opens the slot machine when tickets remain, 9 and 10 open
     * the upgrade screens, and 8 and 11 return to play.
     */
    private void handleDialogEnd() {
        // Runs only while no dialog is active. Because of the post-increment, it acts on the
        // eleventh call after blinkIndex was reset to 0.
        if (!dialogActive && blinkIndex++ >= 10) {
            switch (dialogType) {
                case 6:
                    System.out.println("dialogIndex  " + dialogIndex);
                    switch (dialogIndex) {
                        case 2:
                            // Story texts 2, 4 and 5 each queue a follow-up text (115, 116, 117)
                            // as an overlay dialog and return to play.
                            dialog = new Dialog(Dialog.splitLines(readText(115), smallFont, Dialog.lineWidth), this);
                            setState((byte) 0);
                            return;
                        case 4:
                            dialog = new Dialog(Dialog.splitLines(readText(116), smallFont, Dialog.lineWidth), this);
                            setState((byte) 0);
                            return;
                        case 5:
                            dialog = new Dialog(Dialog.splitLines(readText(117), smallFont, Dialog.lineWidth), this);
                            setState((byte) 0);
                            return;
                        case 7:
                            // Text 7 starts the demo of action 1.
                            currentAction = 1;
                            setState((byte) 4);
                            break;
                        default:
                            break;
                    }
                    break;
                case 7:
                    System.out.println("perObj.pro[PRO_TICKET_GOODS].proBaseValue=  " + player.slots[16].value);
                    if (player.slots[16].value > 0) {
                        System.out.println("enter small  Game!!!!");
                        setState((byte) 14);
                        return;
                    }
                    setState((byte) 0);
                    return;
                case 8:
                    setState((byte) 0);
                    return;
                case 9:
                    setState((byte) 20);
                    return;
                case 10:
                    setState((byte) 21);
                    return;
                case 11:
                    setState((byte) 0);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * For dialog type 6, indices 2, 4, 5 and 7 are end points handled in handleDialogEnd, so the
     * index does not advance past them. On a story stage, reaching column 3 of dialogRanges moves
     * to the next stage. On a boss stage, reaching column 1 receives the task and sets
     * stageFlags[0] to 2. On other stages the index advances with no further effect.
     */
    public final void nextDialogLine() {
        if (dialogType == 6 && dialogIndex != 7 && dialogIndex != 2 && dialogIndex != 4 && dialogIndex != 5) {
            dialogIndex++;
            if (gameControl.isStoryStage(gameControl.getStage())) {
                if (dialogIndex >= Game.dialogRanges[gameControl.getStage()][3]) {
                    gameControl.setStage(gameControl.getStage() + 1);
                    dialogActive = false;
                    gameState = 0;
                    return;
                }
                showMessage(dialogIndex);
                return;
            }
            if (gameControl.isBossStage(gameControl.getStage())) {
                if (dialogIndex >= Game.dialogRanges[gameControl.getStage()][1]) {
                    gameControl.setStage(gameControl.getStage());
                    dialogActive = false;
                    gameState = 0;
                    stageFlags[0] = 2;
                    return;
                }
                showMessage(dialogIndex);
                return;
            }
        } else {
            dialogActive = false;
        }
    }

    /**
     * Acts on pressedKey for the current screen, once per frame before updateByState, and clears
     * the press at the end so the next frame does not see it again.
     */
    private void handleInput() {
        switch (displayState) {
            // Music question: accept plays music and back keeps it off; both go to the main menu
            // through the wipe.
            case 2:
                switch (pressedKey) {
                    case 4096:
                        musicOn = true;
                        loader.playMusic();
                        setState((byte) 3, (byte) 3);
                        skRow = 0;
                        break;
                    case 8192:
                        musicOn = false;
                        setState((byte) 3, (byte) 3);
                        skRow = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                // Overwrite question: accept starts a new game (values reset, pools built) and
                // wipes to the opening CG (16); back returns to the menu.
                if (confirmOverwrite) {
                    switch (pressedKey) {
                        case 4096:
                            continueGame = false;
                            reset();
                            loadGameData();
                            setState((byte) 18, (byte) 16);
                            return;
                        case 8192:
                            confirmOverwrite = false;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Main menu: left and right move cursorIndex over six entries, and 5 or accept
                // opens the selected one.
                switch (pressedKey) {
                    case 4:
                    case 8:
                        moveMenuCursor(0, 5, pressedKey);
                        break;
                    case 16:
                    case 4096:
                        switch (cursorIndex) {
                            case 0:
                                if (loader.loadSceneInfo()) {
                                    confirmOverwrite = true;
                                    break;
                                }
                                // Without an unlock, and unless SmsPayment.state is 2, a new game
                                // first opens overlay 1 instead of loading.
                                if (!exitFlag && SmsPayment.state != 2) {
                                    battleMode = 1;
                                    hud.scrollOffset = 0;
                                    hud.loadSettings(1);
                                    SmsPayment.prevStatus = SmsPayment.state;
                                    SmsPayment.setState(6);
                                    setState((byte) 18, (byte) 9);
                                    setState((byte) 100);
                                    break;
                                }
                                continueGame = false;
                                reset();
                                loadGameData();
                                setState((byte) 18, (byte) 16);
                                break;
                            case 1:
                                // Continue with a save restores it and sets continueGame, so the
                                // wipe loads the saved screen; without a save, pendingState 4
                                // shows message screen 4 instead.
                                if (loader.loadSceneInfo()) {
                                    restoreSave();
                                    continueGame = true;
                                }
                                setState((byte) 18, (byte) 4);
                                break;
                            case 2:
                                // Entries 2 to 4 open settings (5), help (6) and info (7) through
                                // the wipe.
                                setState((byte) 18, (byte) 5);
                                break;
                            case 3:
                                setState((byte) 18, (byte) 6);
                                break;
                            case 4:
                                setState((byte) 18, (byte) 7);
                                break;
                            case 5:
                                // Exit ends the loop; music stops first when it is on.
                                exitRequested = true;
                                if (musicOn) {
                                    loader.stopMusic(true);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 4:
            case 17:
                switch (pressedKey) {
                    case 8192:
                        setState((byte) 18, (byte) 3);
                        break;
                    default:
                        break;
                }
                break;
            // Settings: up and down switch between on (0) and off (1) and apply the choice at
            // once; back returns to the main menu.
            case 5:
                switch (pressedKey) {
                    case 1:
                    case 2:
                        moveMenuCursor(0, 1, pressedKey);
                        switch (menuIndex) {
                            case 0:
                                if (!musicOn) {
                                    loader.playMusic();
                                }
                                break;
                            case 1:
                                if (musicOn) {
                                    loader.stopMusic(true);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 8192:
                        setState((byte) 18, (byte) 3);
                        break;
                    default:
                        break;
                }
                break;
            // Help (6) turns through three pages with left and right (cursorIndex 0 to 2); info
            // (7) has no paging.
            case 6:
            case 7:
                switch (pressedKey) {
                    case 4:
                    case 8:
                        if (displayState != 7) {
                            moveMenuCursor(0, 2, pressedKey);
                        }
                        break;
                    case 8192:
                        setState((byte) 18, (byte) 3);
                        break;
                    default:
                        break;
                }
                break;
            // Display 8: accept goes to display 21 and back to the main menu.
            case 8:
                switch (pressedKey) {
                    case 4096:
                        setState((byte) 18, (byte) 21);
                        break;
                    case 8192:
                        setState((byte) 18, (byte) 3);
                        break;
                    default:
                        break;
                }
                break;
            // In game, the key goes to the handler of the current gameState.
            case 9:
                switch (gameState) {
                    case 0:
                        handlePlayKey(pressedKey);
                        // The flying form (kind 18) has its own key handling in the Camera.
                        if (player.kind == 18) {
                            camera.handleAltKey(pressedKey);
                        } else {
                            camera.handleKey(pressedKey);
                        }
                        // On screen 0 the return skips the keyReleased(0) at the end, so
                        // pressedKey stays set while the key is down; enterZone reads it to open
                        // the world map with 5.
                        if (screenId == 0) {
                            return;
                        }
                        break;
                    case 1:
                        handleCreditsKey(pressedKey);
                        break;
                    case 2:
                        handleGameOverKey(pressedKey);
                        break;
                    case 3:
                    case 5:
                    case 19:
                        updateDialog(pressedKey);
                        break;
                    case 7:
                        handleGameMenuKey(pressedKey);
                        break;
                    case 12:
                        handleDialogEnd();
                        break;
                    case 14:
                        handleSmallGameKey(pressedKey);
                        break;
                    case 15:
                        checkEvolve();
                        break;
                    case 16:
                        handleExitKey(pressedKey);
                        break;
                    case 18:
                        handleWorldMapKey(pressedKey);
                        break;
                    case 20:
                        handleArmUpgradeKey(pressedKey);
                        break;
                    case 21:
                        handleStatusUpgradeKey(pressedKey);
                        break;
                    case 22:
                        handlePetSelectKey(pressedKey);
                        break;
                    // Purchase overlays take their input themselves; state 102 first resets
                    // SmsPayment's state.
                    case 100:
                        hud.dispatchInput();
                        break;
                    case 101:
                        hud.dispatchInput();
                        break;
                    case 102:
                        SmsPayment.setState(0);
                        hud.dispatchInput();
                        break;
                    default:
                        break;
                }
                break;
            // Pause prompt: any key resumes.
            case 16:
                handleResume();
                break;
            // Display 20 asks before leaving: accept ends the loop and asks the platform to open a
            // fixed address, and back returns to the main menu.
            case 20:
                switch (pressedKey) {
                    case 4096:
                        try {
                            exitRequested = true;
                            if (musicOn) {
                                loader.stopMusic(true);
                            }
                            Twin.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
                            break;
                        } catch (Exception e) {
                            System.out.println("MENU_MANY_GAME-input-e" + e);
                            break;
                        }
                    case 8192:
                        setState((byte) 18, (byte) 3);
                        break;
                    default:
                        break;
                }
                break;
            // Display 21: accept does what display 20 does; back ends the loop without the
            // request.
            case 21:
                switch (pressedKey) {
                    case 4096:
                        try {
                            exitRequested = true;
                            if (musicOn) {
                                loader.stopMusic(true);
                            }
                            Twin.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
                            exitRequested = true;
                            if (musicOn) {
                                loader.stopMusic(true);
                            }
                            break;
                        } catch (Exception e) {
                            System.out.println("MENU_MANY_GAME-input-e" + e);
                            break;
                        }
                    case 8192:
                        exitRequested = true;
                        if (musicOn) {
                            loader.stopMusic(true);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Consumes the press: pressedKey is 0 on the next frame unless a new key arrives.
        keyReleased(0);
    }

    /**
     * Left/right move cursorIndex and up/down move menuIndex, each wrapping round within lo..hi.
     */
    private void moveMenuCursor(int lo, int hi, int key) {
        switch (key) {
            case 4:
                cursorIndex = cursorIndex <= lo ? hi : cursorIndex - 1;
                break;
            case 8:
                cursorIndex = cursorIndex >= hi ? lo : cursorIndex + 1;
                break;
            case 1:
                menuIndex = menuIndex <= lo ? hi : menuIndex - 1;
                break;
            case 2:
                menuIndex = menuIndex >= hi ? lo : menuIndex + 1;
                break;
            default:
                break;
        }
    }

    /**
     * The play keys that are not the hero's: either soft key opens the in-game menu, 0 the pet
     * select. The key is used up, because on screen 0 it would reach the new state as well.
     */
    private void handlePlayKey(int key) {
        switch (key) {
            case 4096:
            case 8192:
                menuState = 5;
                setState((byte) 7);
                keyReleased(0);
                break;
            case 32:
                setState((byte) 22);
                keyReleased(0);
                break;
            default:
                break;
        }
    }

    /**
     * Credits: the right soft key, whose label blinks at the bottom right, leaves them for the main
     * menu.
     */
    private void handleCreditsKey(int key) {
        if (key == 8192) {
            quitToMainMenu();
        }
    }

    /**
     * Game over: up/down choose, 5 or the left soft key takes the choice. Retry opens the revive
     * purchase (battle mode 3, which revives once paid or comes back here), quit goes to the main
     * menu.
     */
    private void handleGameOverKey(int key) {
        switch (key) {
            case 1:
            case 2:
                moveMenuCursor(0, 1, key);
                break;
            case 16:
            case 4096:
                if (menuIndex == 0) {
                    battleMode = 3;
                    hud.scrollOffset = 0;
                    hud.loadSettings(3);
                    SmsPayment.setState(6);
                    setState((byte) 100);
                } else {
                    quitToMainMenu();
                }
                break;
            default:
                break;
        }
    }

    /**
     * In-game menu. The system tab (menuPage 0) lists menuItems (menuState 5) and opens settings
     * (1, up/down switch the music), help (2, left/right turn the pages) or the return-to-main-menu
     * question (6, left soft key confirms); Back on those pages returns to the list. On the list
     * and the other tabs left/right turn the tabs (drawScrollSelector moves menuTab,
     * updateByState follows with menuPage) and Back returns to play.
     */
    private void handleGameMenuKey(int key) {
        if (menuPage == 0 && menuState != 5) {
            if (menuState == 1 && (key == 1 || key == 2)) {
                optionIndex = optionIndex == 0 ? 1 : 0;
                if (optionIndex == 0 && !musicOn) {
                    loader.playMusic();
                } else if (optionIndex == 1 && musicOn) {
                    loader.stopMusic(true);
                }
            }
            if (menuState == 2 && (key == 4 || key == 8)) {
                // lastPage is the index of the last help page: 20 lines at 8 per page give 19 / 8
                // = 2.
                int lastPage = (ResourceLoader.helpTexts.length - 1) / itemsPerPage;
                if (key == 4) {
                    helpPage = helpPage <= 0 ? lastPage : helpPage - 1;
                } else {
                    helpPage = helpPage >= lastPage ? 0 : helpPage + 1;
                }
            }
            if (menuState == 6 && key == 4096) {
                menuState = 5;
                quitToMainMenu();
            }
            if (key == 8192) {
                menuState = 5;
            }
            return;
        }
        switch (key) {
            case 1:
            case 2:
                if (menuPage == 0) {
                    // Up and down move the cursor only on the system tab.
                    moveMenuCursor(0, menuItems.length - 1, key);
                }
                break;
            case 16:
            case 4096:
                if (menuPage == 0) {
                    switch (menuIndex) {
                        case 0:
                            // Settings open with the cursor on the current music state.
                            optionIndex = musicOn ? 0 : 1;
                            menuState = 1;
                            break;
                        case 1:
                            helpPage = 0;
                            menuState = 2;
                            break;
                        default:
                            menuState = 6;
                            break;
                    }
                }
                break;
            case 4:
            case 8:
                // A new turn starts once the last one has come to rest.
                if (!turningLeft && !turningRight) {
                    turningLeft = key == 4;
                    turningRight = key == 8;
                }
                break;
            case 8192:
                setState((byte) 0);
                break;
            default:
                break;
        }
    }

    /**
     * Any key after pause() returns to the screen and game state it saved, and the music plays
     * again if it was on.
     */
    private void handleResume() {
        if (pressedKey != 0) {
            displayState = savedDisplayState;
            gameState = savedGameState;
            if (musicOn) {
                loader.playMusic();
            }
        }
    }

    /**
     * Continue: a new game's values and hero (reset), the pools, then the saved person over them;
     * initPlayer puts the saved point back. loadSceneInfo has already put the saved screen in
     * screenId.
     */
    private void restoreSave() {
        reset();
        loadGameData();
        loader.loadPersonInfo(player);
        applyLevels();
        // the save holds the values; the maxima are those of the saved level
        raiseMaxima(player.slots[7].value - 1);
    }

    /**
     * What each level-up (the state-23 notice) adds to the hero's maxima: 20 HP and 10 of slot 17.
     */
    private void raiseMaxima(int levels) {
        player.addSlotMax(0, 20 * levels);
        player.addSlotMax(17, 10 * levels);
    }

    /**
     * An arm's power and the status' attack bonus follow their levels, 5 a level.
     */
    private static void applyLevels() {
        for (int i = 0; i < Camera.armLevels.length; i++)
            Camera.powerTable[i] = Camera.armLevels[i] * 5;
        Camera.bonusTable[3] = Camera.levelCounts[0] * 5;
    }

    /**
     * The pools a game needs before its first scene (stats, pickups, effects, bullets) and the
     * slot machine's images, which initSmallGame cuts at every scene start. A new game calls it,
     * and so does the loader thread (action 16), so it starts no loader itself.
     */
    public final void loadGameData() {
        createStats();
        createBullets();
        resetEffects();
        loader.loadPanelImages(14, true);
    }

    /**
     * Leaves the game for the main menu (world map, in-game menu, game over, credits): the
     * level's images go and the menu backdrop (scene 4) comes back.
     */
    private void quitToMainMenu() {
        loader.releaseResources();
        loader.loadMapResources(4);
        setState((byte) 18, (byte) 3);
    }

    public int cursorMode;
    /**
     * Souls poured into each pet on the select screen; each 100 raises its level.
     */
    public static int[] petStakes = new int[5];
    /**
     * True after reset. Entering scene 1 clears it, after which the world map sends screen 1 to
     * screen 2.
     */
    private boolean firstRun;
    public Image[] smallGameImages = new Image[8];
    public Image[] statusBarImages = new Image[22];
    /**
     * Frames since the world map cursor last moved, counted up to 4: below 2 the name and portrait
     * boxes are black, at 2 and 3 white, and then the images show.
     */
    public byte selectFrame;
    /**
     * One row per pet: pet index, the player slot it affects and the amount. Row 2 sets slot 1's
     * limit, row 3 adds to slot 0's limit, and the other rows add to a slot's value.
     */
    public static byte[][] petBonusTable = { {0, 4, 2}, {1, 3, 2}, {2, 1, 80}, {3, 0, 100}, {4, 8, 1} };
    /**
     * True while 5 is held and souls are being poured on the pet select screen; drawSelectPet then
     * shows the pouring images.
     */
    public boolean pouring;
    /**
     * Amount each pet's row currently applies, kept so that switching pets can take it back.
     */
    public static short[] petBonuses = new short[5];
    /**
     * Node of the world map the marker stands on, 0 to 9; static, and read by isSubSceneNode.
     */
    private static byte worldMapNode;
    /**
     * Last direction moved on the map, the worldMapLinks column 0 to 3.
     */
    public int worldMapDirection;
    /**
     * 0 browsing, 1 the return-to-menu prompt, 2 the tutorial prompt; drawWorldMap and
     * handleWorldMapKey both switch on it.
     */
    public static byte worldMapMode;
    /**
     * Node the direction keys move from; each move sets it to the node reached.
     */
    public static byte worldSceneCursor;
    /**
     * Column-0 scene of a sub-scene node, used for its open check.
     */
    public static int worldMapSubScene;
    /**
     * Each entry indexes symbolImages, so it must lie between 0 and 5.
     */
    private static final int[] reelStrip = { 0, 1, 2, 3, 4, 5 };
    /**
     * Matches reelStrip.length; drawSmallGame and updateReels wrap indices with it.
     */
    private static final int reelStripLength = 6;
    /**
     * Per reel: true once it rests after a stop.
     */
    private boolean[] reelStopped;
    /**
     * Per reel scroll offset in pixels, kept from 0 to turnLength - 1 and always a multiple of
     * half a symbol height.
     */
    private int[] reelPhase;
    private int[] channelLoops;
    /**
     * Pixels a stopped reel still runs before it rests, set by stopReel.
     */
    private int[] reelRunOut;
    private int[] channelRestTicks;
    /**
     * Symbol cell size (28 by 32) and one full turn of the strip (6 times 32 = 192 pixels), set by
     * initSmallGame.
     */
    private int symbolWidth;
    private int symbolHeight;
    private int turnLength;
    /**
     * True from a round's end until the next press; the result box shows, and that press only
     * clears it.
     */
    private boolean resultShown;
    /**
     * Set per reel by startRound; updateReels clears the reel's stop state on its next tick.
     */
    private boolean[] reelStart;
    /**
     * True once all three reels rest; the result box needs it as well as resultShown.
     */
    private boolean allReelsStopped;
    /**
     * Per reel: the stop key has already been pressed this round.
     */
    private static boolean[] reelStopPressed;
    /**
     * Symbol each reel rested on, 0 to 5, scored by updateReels.
     */
    private static int[] reelSymbols;
    /**
     * Rounds still allowed: two per ticket in slot 16, minus the rounds played.
     */
    public static short roundsLeft;
    /**
     * Tickets shown as left: the ticket count minus half the rounds played.
     */
    public static short ticketsLeft;
    /**
     * Rounds played on the current tickets; static, so it carries across openings of the slot
     * machine.
     */
    public static short roundsPlayed;
    /**
     * Set when a round is asked for with none left; the empty-ticket box then shows and no round
     * starts.
     */
    private boolean ticketEmpty;
    /**
     * Next reel the stop key acts on, 0 to 2; 3 means all three have been stopped.
     */
    public int reelIndex;
    /**
     * Frames the pet selection message has been shown.
     */
    public static int messageTimer;
    /**
     * Souls poured into arms 0 to 2 and the status (3) toward their next level.
     */
    public static int[] stakes = new int[4];
    /**
     * Per upgrade entry: the top level has been reached and acknowledged.
     */
    public static boolean[] maxLevelReached = new boolean[4];
    /**
     * Width in pixels of the arm and status gauges: stake * gaugeThreshold / levelCost.
     */
    public static int armGauge;
    public static int statusGauge;
    /**
     * Souls moved per frame while 5 is held on the upgrade screens; setState(20 or 21) sets it to
     * 5.
     */
    public static int pourRate;
    /**
     * Set on the first blocked entry so that press is consumed. Later blocked presses fall
     * through while the hint shows.
     */
    private boolean blockedHintShown;
    /**
     * One-time tutorial marks: 3 and 4 end the key hints on screen 0, 2 the map banner (set to 2
     * when the map is opened), and 1 is set by a pet selection.
     */
    public static byte[] tutorialFlags = new byte[5];
    public static boolean specialScene;
    /**
     * Per trigger row: 1 once its banner has run, so matchTriggerBox skips that row.
     */
    public static byte[] eventFlags = new byte[32];

    /**
     * Afterwards only pet 0 is owned, and Game.stageStates entries are -1, which enterScene
     * checks for.
     */
    public final void reset()
    {
        // a new game has a new hero; Camera's constructor resets its saved statics too
        camera = new Camera();
        // player and cameraTarget now point at the new Camera.
        syncPlayerRefs();
        Game.currentStage = 0;
        lastAction = -1;
        selectedPet = 0;
        firstRun = true;
        pet = new Hero();
        worldMapMarker = new Hero();
        pet.engaged = false;
        for (int index = 0; index < tutorialFlags.length; index++)
            tutorialFlags[index] = 0;
        for (int index = 0; index < bonusStates.length; index++)
            bonusStates[index] = 0;
        for (int index = 0; index < eventFlags.length; index++)
            eventFlags[index] = 0;
        for (int index = 0; index < petBonuses.length; index++)
            petBonuses[index] = 0;
        for (int index = 0; index < Game.stageStates.length; index++)
            Game.stageStates[index] = -1;
        // Every arm's count starts at Camera.stepLimits[2].
        for (int index = 0; index < Camera.armCounts.length; index++)
            Camera.armCounts[index] = Camera.stepLimits[2];
        for (int index = 0; index < maxLevelReached.length; index++)
            maxLevelReached[index] = false;
        // Only pet 0 is owned.
        byte[] visited = new byte[5];
        visited[0] = 1;
        petsOwned = visited;
        for (int index = 0; index < Draw.demoFlags.length; index++)
            Draw.demoFlags[index] = 0;
        for (int index = 0; index < stakes.length; index++)
            stakes[index] = 0;
    }

    /**
     * Pet select input: holding 5 pours souls into the pet under the cursor, accept selects an
     * owned pet and swaps its bonus in, left and right move the cursor over five pets, and back
     * returns to play.
     */
    private void handlePetSelectKey(int key)
    {
        switch (messageState)
        {
            case 0:
                if (isKeyHeld(16))
                {
                    // Holding key 16 moves slot 20 into the petStakes entry at cursorIndex,
                    // two units at a time, or one when one is left, so the value stops at zero: 3
                    // becomes 1, then 0. Nothing moves once that entry's cooldown reaches 2.
                    if (player.slots[20].value > 0 && petLevels[cursorIndex] < 2)
                    {
                        this.pouring = true;
                        if (player.slots[20].value - 2 >= 0)
                        {
                            petStakes[cursorIndex] += 2;
                            player.slots[20].value -= 2;
                        } else
                        {
                            ++petStakes[cursorIndex];
                            --player.slots[20].value;
                        }
                    }
                } else
                    this.pouring = false;
                switch (key)
                {
                    // Back releases the pet panel images and returns to play.
                    case 8192:
                        this.loader.loadPanelImages(22, false);
                        this.setState((byte) 0);
                        return;
                    case 4096:
                        try
                        {
                            // slot is the entry under the cursor, and only entries marked 1 in
                            // petsOwned can be chosen. An out-of-range slot throws before any
                            // state changes and is only printed.
                            int slot = this.cursorIndex + this.menuIndex;
                            if (petsOwned[slot] == 1)
                            {
                                messageTimer = 0;
                                messageState = 1;
                                tutorialFlags[1] = 2;
                                int matched = -1;
                                // The row bonus is applied only when the pet is not already
                                // targeting slot. Otherwise the press only resets messageTimer and
                                // switches messageState.
                                if (this.pet.petIndex != slot)
                                {
                                    // The first row whose column 0 equals slot wins. Column 1
                                    // names the player slot and column 2 the amount, which is kept
                                    // in petBonuses so it can be taken back.
                                    for (int row = 0; row < petBonusTable.length; row++)
                                    {
                                        if (petBonusTable[row][0] == slot)
                                        {
                                            // For pet 2, row 2 stores 80 and sets slot 1's limit
                                            // to 80; for pet 3, row 3 adds 100 to slot 0's limit;
                                            // for pet 0, slot 4's value gains 2.
                                            petBonuses[row] = petBonusTable[row][2];
                                            matched = row;
                                            switch (row)
                                            {
                                                case 2:
                                                    this.player.slots[petBonusTable[row][1]].max = petBonuses[row];
                                                    break;
                                                case 3:
                                                    this.player.slots[petBonusTable[row][1]].max += petBonuses[row];
                                                    break;
                                                default:
                                                    this.player.slots[petBonusTable[row][1]].value += petBonuses[row];
                                            }
                                            break;
                                        }
                                    }
                                    // Withdrawn rows are reverted by kind. Row 2's limit returns
                                    // to 100, while row 3's limit and other rows' values lose the
                                    // stored amount. Zeroing petBonuses afterwards makes a
                                    // second revert subtract nothing.
                                    for (int other = 0; other < petBonusTable.length; other++)
                                    {
                                        if (petBonusTable[other][0] != matched)
                                        {
                                            switch (other)
                                            {
                                                case 2:
                                                    this.player.slots[petBonusTable[other][1]].max = 100;
                                                    petBonuses[other] = 0;
                                                    break;
                                                case 3:
                                                    this.player.slots[petBonusTable[other][1]].max -= petBonuses[other];
                                                    petBonuses[other] = 0;
                                                    break;
                                                default:
                                                    this.player.slots[petBonusTable[other][1]].value -= petBonuses[other];
                                                    petBonuses[other] = 0;
                                            }
                                        }
                                    }
                                    // The chosen pet is recorded, the tiles of the current screen
                                    // are reloaded, and animation 12 + slot plays to show the
                                    // change.
                                    this.selectedPet = (byte) slot;
                                    this.loader.unloadOtherTileGroups();
                                    this.loader.loadTileGroup(screenId);
                                    this.pet.playAnimFor(slot + 12, (byte) 2);
                                    return;
                                }
                            }
                            break;
                        } catch (Exception ex)
                        {
                            System.out.println(new StringBuffer().append("ex = ").append(ex).toString());
                            break;
                        }
                    // Left and right move cursorIndex over the five pets; menuIndex stays as it
                    // is.
                    case 4:
                    case 8:
                        this.moveMenuCursor(0, 4, key);
                        return;
                }
                break;
        }
    }

    /**
     * Arm upgrade input by messageState: 0 pours souls while 5 is held and moves between arms, 1
     * dismisses the level-up note, and 2 dismisses the full-level note. Back returns to play from
     * states 0 and 1.
     */
    private void handleArmUpgradeKey(int key)
    {
        switch (messageState)
        {
            case 0:
                // While key 16 is held, each call moves pourRate from slot 6 into stakes for
                // entry armIndex. It stops when slot 6 is empty or that entry's
                // Camera.armLevels value reaches 6.
                if (isKeyHeld(16) && this.player.slots[6].value > 0 &&
                        Camera.armLevels[armIndex] < 6)
                {
                    stakes[armIndex] += pourRate;
                    this.player.slots[6].add(-pourRate);
                }
                switch (key)
                {
                    case 16:
                        // 5 on an arm already at its top level shows the full-level note.
                        if (maxLevelReached[armIndex])
                            messageState = 2;
                        break;
                    case 4:
                    case 8:
                        // left/right choose the arm whose name the banner shows
                        this.moveMenuCursor(0, armNames.length - 1, key);
                        armIndex = cursorIndex;
                        break;
                    case 8192:
                        this.setState((byte) 0);
                }
                break;
            // In messageState 1, below level 6 the stake and armGauge are discarded and
            // messageState returns to 0. At 6 the entry is marked done and messageState goes to 2.
            case 1:
                switch (key)
                {
                    case 16:
                        if (Camera.armLevels[armIndex] < 6)
                        {
                            stakes[armIndex] = 0;
                            armGauge = 0;
                            messageState = 0;
                        } else
                        {
                            maxLevelReached[armIndex] = true;
                            messageState = 2;
                        }
                        break;
                    case 8192:
                        this.setState((byte) 0);
                }
                break;
            case 2:
                switch (key)
                {
                    case 16:
                        messageState = 0;
                }
        }
    }

    /**
     * Same flow as handleArmUpgradeKey, fixed to entry 3 with statusGauge and a threshold of 10 on
     * Camera.levelCounts[0].
     */
    private void handleStatusUpgradeKey(int key)
    {
        switch (messageState)
        {
            case 0:
                if (isKeyHeld(16) && this.player.slots[6].value > 0 && Camera.levelCounts[0] < 10)
                {
                    stakes[3] += pourRate;
                    this.player.slots[6].add(-pourRate);
                }
                switch (key)
                {
                    case 16:
                        if (maxLevelReached[3])
                            messageState = 2;
                        break;
                    case 8192:
                        this.setState((byte) 0);
                }
                break;
            case 1:
                switch (key)
                {
                    case 16:
                        if (Camera.levelCounts[0] < 10)
                        {
                            stakes[3] = 0;
                            statusGauge = 0;
                            messageState = 0;
                        } else
                        {
                            maxLevelReached[3] = true;
                            messageState = 2;
                        }
                        break;
                    case 8192:
                        this.setState((byte) 0);
                }
                break;
            case 2:
                switch (key)
                {
                    case 16:
                        messageState = 0;
                }
        }
    }

    /**
     * The upgrade screens (gameState 20 an arm, 21 the status, entry 3): the souls poured into the
     * entry's stake (stakes) fill its gauge (armGauge / statusGauge, gaugeThreshold px) against
     * what the next level takes (levelCost). A full gauge raises the level, and with it the arm's
     * power or the status' attack bonus by 5 a level, and shows the level-up note (messageState 1).
     */
    private void updateUpgrade()
    {
        int entry = gameState == 20 ? armIndex : 3;
        int level = entry < 3 ? Camera.armLevels[entry] : Camera.levelCounts[0];
        // levelCost is the entry's cost times the next level: cost 30 at level 2 gives 90, and the
        // status uses 100 per level. A stake of 45 against 90 with a 172-pixel gauge earns 45 *
        // 172 / 90 = 86 pixels.
        levelCost = (entry < 3 ? Camera.costTable[entry] : 100) * (level + 1);
        int earned = stakes[entry] * gaugeThreshold / levelCost;
        if (entry < 3)
            armGauge = earned;
        else
            statusGauge = earned;
        // Only a full gauge in messageState 0, on an entry not yet marked full, raises the level.
        if (messageState == 0 && earned >= gaugeThreshold && !maxLevelReached[entry])
        {
            if (entry < 3)
                Camera.armLevels[entry]++;
            else
                Camera.levelCounts[0]++;
            applyLevels();
            messageState = 1;
        }
    }

    /**
     * In the CG states, back skips to screen 0: the pet is dismissed and the scene loads behind
     * the loading bar.
     */
    private void handleExitKey(int key)
    {
        if (key == 8192)
        {
            screenId = 0;
            this.dismissPet();
            this.setInputState((byte) 0, (byte) 15);
        }
        this.keyReleased(0);
    }

    /**
     * Releases the pet panel images and hides the pet; an engaged pet is disengaged first.
     */
    public final void dismissPet()
    {
        this.loader.loadPanelImages(16, false);
        if (this.pet != null && this.pet.engaged)
        {
            this.pet.engaged = false;
        }
        this.pet.visible = false;
    }

    /**
     * Marks every zone row untriggered, so every fight zone of the next screen can start again.
     */
    public final void clearEventMarks()
    {
        for (int index = 0; index < Draw.zoneStates.length; index++)
        {
            Draw.zoneStates[index] = -1;
        }
    }

    /**
     * True when a task that gameControl has opened sits on node (its Game.stageNodes entry).
     * A node of -1, as for a node not found, matches only a -1 entry.
     */
    public final boolean isNodeOpen(int node)
    {
        for (int index = 0; index < Game.stageNodes.length; index++)
        {
            if (gameControl.isStageOpen(index) && Game.stageNodes[index] == node)
                return true;
        }
        return false;
    }

    /**
     * Returns the node whose scene row holds scene, or -1. isSubSceneNode reads the current
     * worldMapNode, not node, so one rule covers every row: only column 0 while a sub-scene
     * node is current, any column otherwise.
     */
    public final int findWorldMapNode(int scene)
    {
        for (int node = 0; node < worldMapScenes.length; node++)
        {
            if (!isSubSceneNode())
            {
                for (int entry = 0; entry < worldMapScenes[node].length; entry++)
                {
                    if (scene == worldMapScenes[node][entry])
                        return node;
                }
            } else if (scene == worldMapScenes[node][0])
            {
                return node;
            }
        }
        return -1;
    }

    /**
     * World map input. In mode 0 a direction follows worldMapLinks from worldSceneCursor and sets
     * screenId to the node's scene, 5 or accept enters it when its node is open, and back opens
     * the return prompt. Mode 1 is that prompt, and mode 2 a two-choice prompt.
     */
    private void handleWorldMapKey(int key)
    {
        int step = 0;
        try
        {
            step = 1;
            outer:
            switch (worldMapMode)
            {
                case 0:
                    switch (key)
                    {
                        // Up follows column 0 of the current node's links; down, left and right
                        // use columns 1, 2 and 3.
                        case 1:
                            step = 2;
                            selectFrame = 0;
                            worldMapDirection = 0;
                            worldMapNode = worldMapLinks[worldSceneCursor][worldMapDirection];
                            worldSceneCursor = worldMapNode;
                            if (worldMapNode != -1)
                            {
                                if (isSubSceneNode())
                                {
                                    screenId = worldMapScenes[worldMapNode][1];
                                    worldMapSubScene = worldMapScenes[worldMapNode][0];
                                } else
                                {
                                    screenId = worldMapScenes[worldMapNode][0];
                                }
                                // After the first visit, scene 1 is replaced by scene 2.
                                if (!firstRun && screenId == 1)
                                {
                                    screenId = 2;
                                }
                                return;
                            }
                            break outer;
                        case 2:
                            try
                            {
                                selectFrame = 0;
                                worldMapDirection = 1;
                                worldMapNode = worldMapLinks[worldSceneCursor][worldMapDirection];
                                worldSceneCursor = worldMapNode;
                                if (worldMapNode == -1)
                                {
                                    break outer;
                                }
                                if (isSubSceneNode())
                                {
                                    screenId = worldMapScenes[worldMapNode][1];
                                    worldMapSubScene = worldMapScenes[worldMapNode][0];
                                } else
                                {
                                    screenId = worldMapScenes[worldMapNode][0];
                                }
                                if (!firstRun && screenId == 1)
                                {
                                    screenId = 2;
                                }
                                return;
                            } catch (Exception ex)
                            {
                                System.out.println(new StringBuffer("input ex  ").append(ex).toString());
                                return;
                            }
                        case 4:
                            selectFrame = 0;
                            worldMapDirection = 2;
                            step = 3;
                            worldMapNode = worldMapLinks[worldSceneCursor][worldMapDirection];
                            worldSceneCursor = worldMapNode;
                            if (worldMapNode != -1)
                            {
                                if (isSubSceneNode())
                                {
                                    screenId = worldMapScenes[worldMapNode][1];
                                    worldMapSubScene = worldMapScenes[worldMapNode][0];
                                } else
                                {
                                    screenId = worldMapScenes[worldMapNode][0];
                                }
                                System.out.println(new StringBuffer("    worldMapSceneIndex  = ").append(worldMapNode)
                                        .append(",sceneIndex ").append(screenId).toString());
                                if (!firstRun && screenId == 1)
                                {
                                    screenId = 2;
                                }
                                return;
                            }
                            break outer;
                        case 8:
                            selectFrame = 0;
                            worldMapDirection = 3;
                            step = 4;
                            worldMapNode = worldMapLinks[worldSceneCursor][worldMapDirection];
                            worldSceneCursor = worldMapNode;
                            step = 5;
                            if (worldMapNode != -1)
                            {
                                if (isSubSceneNode())
                                {
                                    screenId = worldMapScenes[worldMapNode][1];
                                    worldMapSubScene = worldMapScenes[worldMapNode][0];
                                } else
                                {
                                    screenId = worldMapScenes[worldMapNode][0];
                                }
                                if (!firstRun && screenId == 1)
                                {
                                    screenId = 2;
                                }
                                return;
                            }
                            break outer;
                        case 16:
                        case 4096:
                            selectFrame = 0;
                            System.out.println(new StringBuffer("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa ")
                                    .append(findWorldMapNode(screenId)).toString());
                            // Screen 0 loads without the isNodeOpen check and keeps
                            // Draw.zoneStates. Every other screen needs isNodeOpen for its node
                            // and clears the marks first.
                            switch (screenId)
                            {
                                // Screen 0 (the hub) loads without the open check.
                                case 0:
                                    refreshInfo();
                                    currentMap = 0;
                                    loader.loadPanelImages(18, false);
                                    setInputState((byte) 0, (byte) 15);
                                    return;
                                default:
                                    if (isSubSceneNode())
                                    {
                                        if (isNodeOpen(findWorldMapNode(worldMapSubScene)))
                                        {
                                            if (screenId == 1)
                                            {
                                                screenId = 2;
                                            }
                                            clearEventMarks();
                                            refreshInfo();
                                            currentMap = 0;
                                            loader.loadPanelImages(18, false);
                                            // setInputState comes last, after marks, loading and
                                            // currentMap are reset.
                                            setInputState((byte) 0, (byte) 15);
                                            return;
                                        }
                                        // the hint is shown once before the key is ignored
                                        if (!blockedHintShown)
                                        {
                                            blockedHintShown = true;
                                            return;
                                        }
                                        break;
                                    }
                                    if (isNodeOpen(findWorldMapNode(screenId)))
                                    {
                                        if (screenId == 1)
                                        {
                                            screenId = 2;
                                        }
                                        clearEventMarks();
                                        refreshInfo();
                                        currentMap = 0;
                                        loader.loadPanelImages(18, false);
                                        setInputState((byte) 0, (byte) 15);
                                        return;
                                    }
                                    if (!blockedHintShown)
                                    {
                                        blockedHintShown = true;
                                        return;
                                    }
                                    break;
                            }
                            break outer;
                        case 8192:
                            // Back opens the return-to-menu prompt.
                            worldMapMode = 1;
                            return;
                        default:
                            break;
                    }
                    return;
                case 1:
                    switch (key)
                    {
                        case 16:
                        case 4096:
                            // Confirm in mode 1 wipes to the main menu over its backdrop (scene
                            // 4). worldMapMode stays 1.
                            quitToMainMenu();
                            break;
                        case 8192:
                            worldMapMode = 0;
                            return;
                        default:
                            break;
                    }
                    return;
                case 2:
                    switch (key)
                    {
                        case 16:
                        case 4096:
                            // Accept enters screen 1 and back enters screen 2, both after clearing
                            // the marks.
                            screenId = 1;
                            clearEventMarks();
                            refreshInfo();
                            currentMap = 0;
                            loader.loadPanelImages(18, false);
                            setInputState((byte) 0, (byte) 15);
                            return;
                        case 8192:
                            screenId = 2;
                            clearEventMarks();
                            refreshInfo();
                            currentMap = 0;
                            loader.loadPanelImages(18, false);
                            setInputState((byte) 0, (byte) 15);
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        } catch (Exception ex)
        {
            System.out.println(new StringBuffer("ex1  ").append(ex).append(",debug = ").append(step).toString());
        }
    }

    /**
     * True only for nodes 5 to 8. It reads the static worldMapNode, so it describes the node
     * last moved to.
     */
    public final boolean isSubSceneNode()
    {
        if (worldMapNode != 5 && worldMapNode != 6 && worldMapNode != 7 && worldMapNode != 8)
        {
            return false;
        }
        return true;
    }

    /**
     * The new pet's sprite is hidden, the camera unlocked and Draw.alpha set to 255 before any
     * scene setup.
     */
    public final void enterScene(int scene)
    {
        if (newPet.visible)
        {
            newPet.visible = false;
        }
        camera.locked = false;
        // the map-zone icon (tile 66) is the hub's; the hero's touch() sets it again only after a
        // scene's first frame
        inMapZone = false;
        // drawBlend shades the frame while effectStates[3] is 1, here starting from full alpha.
        effectStates[3] = 1;
        Draw.alpha = 255;
        System.out.println(new StringBuffer("=================================>newSp  ").append(scene).toString());
        switch (scene)
        {
            case 0:
                // The hub puts the map marker back on node 0.
                worldMapNode = 0;
                // In scene 0 later checks override earlier ones: when gameControl.isStageDone(0) is
                // false, currentAction becomes 11 and Actor.canMove is cleared.
                if (!gameControl.isStageOpen(gameControl.getStage()))
                {
                    currentAction = Draw.taskActions[gameControl.getStage()];
                }
                // reset leaves Game.stageStates at -1, so the pet stays hidden until entry 3 is
                // set.
                if (Game.stageStates[3] == -1)
                {
                    pet.visible = false;
                }
                if (!gameControl.isStageDone(0))
                {
                    currentAction = 11;
                }
                if (gameControl.isStageDone(4))
                {
                    people[1].visible = true;
                } else
                {
                    people[1].visible = false;
                }
                if (gameControl.isStageDone(2))
                {
                    people[0].posX = 75;
                    people[0].posY = 208;
                }
                if (!gameControl.isStageDone(0))
                {
                    Actor.canMove = false;
                }
                // Entry 13 alone deactivates people[1]. Entry 14 equal to 1 keeps or makes it
                // active, so 14 wins when both are 1.
                if (Game.stageStates[13] == 1 && Game.stageStates[14] != 1)
                {
                    System.out.println("  zzzzzzzzzzzzzzzzzzzzzzz.....");
                    people[1].active = false;
                }
                if (Game.stageStates[14] == 1 && !people[1].active)
                {
                    people[1].active = true;
                }
                break;
            case 1:
                // Visiting scene 1 ends the first run, so later world map choices of scene 1 go to
                // scene 2.
                firstRun = false;
                currentAction = Draw.sceneActions[scene];
                break;
            case 2:
                // Clearing demo flag 14 lets the demo of action 14 play again when it is asked
                // for.
                Draw.demoFlags[14] = 0;
                break;
            case 3:
                currentAction = Draw.sceneActions[scene];
                // cameraX is player.posX minus 80, e.g. player.posX 200 gives 120.
                cameraX = player.posX + 160 - 240;
                System.out.println(new StringBuffer("----------------<scx=  ").append(cameraX).toString());
                break;
            case 12:
                switch (gameControl.getStage())
                {
                    case 11:
                        currentAction = 8;
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                // Scene 16 deactivates people[0].
                people[0].active = false;
                currentAction = Draw.sceneActions[scene];
                break;
            case 20:
                switch (gameControl.getStage())
                {
                    case 6:
                        currentAction = 5;
                        break;
                    case 9:
                        currentAction = 7;
                        break;
                    default:
                        break;
                }
                break;
            case 22:
                if (gameControl.getStage() == 13)
                {
                    // On stage 13, scene 22 hides actors[0].
                    actors[0].visible = false;
                }
                currentAction = Draw.sceneActions[scene];
                break;
            case 25:
                switch (gameControl.getStage())
                {
                    case 4:
                        currentAction = 3;
                        break;
                    default:
                        break;
                }
                break;
            default:
                currentAction = Draw.sceneActions[scene];
                break;
        }
        // Screens 8, 12, 16, 20 and 25 set specialScene, and this method never clears it.
        if (screenId == 25 || screenId == 20 || screenId == 12 || screenId == 8 || screenId == 16)
        {
            specialScene = true;
        }
    }

    /**
     * Allocates state for three reels and cuts six 28 by 32 symbols from the top row of
     * smallGameImages[0]. That image must be at least 168 pixels wide, and symbolImages must
     * already have six slots.
     */
    public final void initSmallGame()
    {
        reelStopped = new boolean[3];
        reelPhase = new int[3];
        channelLoops = new int[3];
        reelRunOut = new int[3];
        channelRestTicks = new int[3];
        reelStopPressed = new boolean[3];
        reelStart = new boolean[3];
        reelSymbols = new int[3];
        resultShown = false;
        roundRunning = false;

        reelIndex = 0;

        symbolImages[0] = Image.createImage(smallGameImages[0], 0, 0, 28, 32, 0);
        symbolImages[1] = Image.createImage(smallGameImages[0], 28, 0, 28, 32, 0);
        symbolImages[2] = Image.createImage(smallGameImages[0], 56, 0, 28, 32, 0);
        symbolImages[3] = Image.createImage(smallGameImages[0], 84, 0, 28, 32, 0);
        symbolImages[4] = Image.createImage(smallGameImages[0], 112, 0, 28, 32, 0);
        symbolImages[5] = Image.createImage(smallGameImages[0], 140, 0, 28, 32, 0);

        // symbolWidth and symbolHeight are 28 and 32, and turnLength is one full turn of the table,
        // e.g. 10 entries give 320 pixels.
        symbolWidth = symbolImages[0].getWidth();
        symbolHeight = symbolImages[0].getHeight();
        turnLength = reelStrip.length * symbolHeight;

        // A new opening of the slot machine clears the empty-ticket box.
        ticketEmpty = false;
        // Example: ticket value 5 and roundsPlayed 3 give roundsLeft 7 and ticketsLeft 4, as 3 / 2
        // truncates to 1. Both results are cast to short.
        roundsLeft = (short) (player.slots[16].value * 2 - roundsPlayed);
        ticketsLeft = (short) (player.slots[16].value - roundsPlayed / 2);

        System.out.println("---------------->smallGameNum=  " + roundsLeft + ",perObj.pro[PRO_TICKET_GOODS].proBaseValue= " + player.slots[16].value + ",useSmallGameNum =" + roundsPlayed + ".showGameTicket= " + ticketsLeft);
    }

    /**
     * Draws the slot machine over the game: three reels in a black window, the frame, the buttons,
     * the rounds and tickets left, and the result or empty-ticket box. It runs after drawGame in
     * gameState 14.
     */
    private void drawSmallGame(Graphics g)
    {

        // step records how far drawing got. The catch prints it and swallows the exception, so one
        // failing frame does not stop painting.
        int step = 0;
        try
        {
            // frameX is the left edge that centres two images of smallGameImages[1]'s width on 240
            // pixels, e.g. width 100 gives 20.
            int frameX = (240 - smallGameImages[1].getWidth() * 2) / 2;
            g.setClip(0, 0, 240, 320);

            // Layout assumes a 240 by 320 screen. With the 28 by 32 cells cut in initSmallGame:
            // maxReelHeight = 202, reelWidth = 116 (three columns, two 16-pixel gaps) and
            // reelHeight = 132 (three rows, two 18-pixel gaps), which stays under the cap.
            int maxReelHeight = 236 - symbolHeight - 2;
            int reelWidth = symbolWidth * 3 + 32;
            int reelHeight = symbolHeight * 3 + 36;

            if (reelHeight > maxReelHeight)
            {
                reelHeight = maxReelHeight;
            }

            // The reel window gets 34 pixels of padding per side and is centred: boxWidth = 184,
            // boxHeight = 200, boxX = 28 and boxY = 36. This leaves a 16-pixel gap and one symbol
            // height below for the button row at buttonY = 252.
            int boxWidth = reelWidth + 36 + 32;
            int boxHeight = reelHeight + 36 + 32;
            int boxX = (240 - boxWidth) / 2;
            int boxY = (320 - boxHeight - 16 - symbolHeight) / 2;

            step = 1;

            int buttonY = boxY + boxHeight + 16;

            int x = boxX + 16 + 18;
            int y = boxY + 16 + 18;
            // With reelHeight = 132, middleRowY is y + 34 = 104, so the middle row starts 34 pixels
            // into the window.
            int middleRowY = y - (symbolHeight - reelHeight / 2);

            g.setClip(x, y, reelWidth, reelHeight);
            // Black window behind the reels, clipped so the symbols drawn above and below do not
            // spill out.
            g.setColor(0, 0, 0);
            g.fillRect(x, y, reelWidth, reelHeight);

            step = 2;

            // each reel shows its current symbol with the previous and next one around it
            for (int i = 0; i < 3; i++)
            {
                int columnOffset = reelPhase[i] + symbolHeight / 2;
                int cx = x + i * (symbolWidth + 16);
                // Adding half a symbol height to the phase rounds to the nearest cell, so a symbol
                // becomes current once it is half way in. With phase 40 and height 32 the offset
                // is 56, giving table entry 1 drawn 24 pixels below middleRowY.
                int baseIndex = (columnOffset / symbolHeight) % reelStripLength;
                int cy = middleRowY + columnOffset % symbolHeight;
                g.drawImage(symbolImages[reelStrip[baseIndex]], cx, cy, Graphics.TOP | Graphics.LEFT);
                int aboveIndex = (baseIndex + 1) % reelStrip.length;
                int aboveY = cy - symbolHeight - 18;
                g.drawImage(symbolImages[reelStrip[aboveIndex]], cx, aboveY, Graphics.TOP | Graphics.LEFT);
                int belowIndex = (baseIndex + reelStrip.length - 1) % reelStrip.length;
                int belowY = cy + symbolHeight + 18;
                g.drawImage(symbolImages[reelStrip[belowIndex]], cx, belowY, Graphics.TOP | Graphics.LEFT);
            }

            g.setClip(0, 0, 240, 320);
            g.drawImage(smallGameImages[1], frameX, 40, Graphics.TOP | Graphics.LEFT);
            // transform 2 draws the mirrored right half of the frame
            g.drawRegion(smallGameImages[1], 0, 0, smallGameImages[1].getWidth(), smallGameImages[1].getHeight(), 2, frameX + smallGameImages[1].getWidth(), 40, Graphics.TOP | Graphics.LEFT);

            step = 3;
            // Width divisions split each strip into equal frames: six for smallGameImages[3], five
            // for smallGameImages[2], ten digit glyphs for statusBarImages[2].
            Draw.drawFrame(g, 102, buttonY, Draw.imageWidth(smallGameImages[3]) / 6,
                    Draw.imageHeight(smallGameImages[3]), Draw.cycleFrame(1, 0), smallGameImages[3]);
            step = 31;
            for (int b = 0; b < 3; b++)
            {

                // One indicator above each reel, 44 pixels apart.
                Draw.drawFrame(g, 58 + b * 44, 117, Draw.imageWidth(smallGameImages[2]) / 5,
                        Draw.imageHeight(smallGameImages[2]), Draw.cycleFrame(0, 3), smallGameImages[2]);
            }

            step = 32;
            // Rounds left, under the reels.
            Draw.drawDigits(g, statusBarImages[2], 120, 215, statusBarImages[2].getWidth() / 10,
                    statusBarImages[2].getHeight(), roundsLeft, 1);
            step = 33;
            g.drawImage(tileImages[75], 85, 40, Graphics.TOP | Graphics.LEFT);

            step = 34;
            g.drawImage(smallGameImages[7], 123, 47, Graphics.TOP | Graphics.LEFT);
            step = 35;
            // Tickets left at the top, beside their icon.
            Draw.drawDigits(g, statusBarImages[2], 141, 46, statusBarImages[2].getWidth() / 10,
                    statusBarImages[2].getHeight(), ticketsLeft, 2);

            step = 36;
            if (resultShown && allReelsStopped)
            {
                step = 37;
                drawRoundResult(g);
            }

            step = 4;
            if (ticketEmpty)
            {
                Draw.resetClip(g);
                g.drawImage(dialogImages[0], getWidth() / 2,
                        getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                g.setColor(0xffffff);
                g.drawString("你的游戏券已经用光！", getWidth() / 2,
                        getHeight() / 2 + 8, Graphics.HCENTER | Graphics.TOP);
            }
        }
        catch (Exception er)
        {
            System.out.println("     drawSmallGame  er = " + er + "      , debug = " + step);
        }
    }

    /**
     * While no round is loading, key 16 starts one. During a round each press passes the next
     * reel, left to right, to stopReel unless that reel is already active. Presses after the
     * third reel do nothing.
     */
    private void handleSmallGameKey(int key)
    {
        switch (key)
        {
            case 16:
                if (!roundRunning)
                {
                    startRound();
                } else if (reelIndex > 2)
                {
                    // all three reels have been stopped
                } else if (!reelStopPressed[reelIndex])
                {
                    stopReel(reelIndex);
                    reelIndex++;
                }
                break;
            case 8192:
                // Back ends any round, releases the slot machine images and returns to play.
                endRound();
                loader.loadPanelImages(14, false);
                setState((byte) 0);
        }
    }

    /**
     * While resultShown is set the press only clears it, and a round starts on the next press.
     */
    private void startRound()
    {
        if (!resultShown)
        {
            // With no rounds left the tickets are used up: slot 16 goes to 0, the box shows and
            // the played count restarts.
            if (roundsLeft <= 0)
            {
                player.slots[16].value = 0;
                ticketEmpty = true;
                roundsPlayed = 0;
            }

            if (!ticketEmpty)
            {
                // Each round takes one from roundsLeft and adds one to roundsPlayed. ticketsLeft
                // follows, e.g. ticket 5 with roundsPlayed 4 gives 3.
                roundsLeft--;
                roundsPlayed++;
                ticketsLeft = (short) (player.slots[16].value - roundsPlayed / 2);

                reelIndex = 0;
                roundRunning = true;

                for (int i = 0; i < reelStopPressed.length; i++)
                {
                    reelStopPressed[i] = false;
                    reelStart[i] = true;
                }
                for (int i = 0; i < reelSymbols.length; i++)
                {
                    reelSymbols[i] = 0;
                }
            }
        } else
        {
            resultShown = false;
        }

    }

    /**
     * Reels advance only while roundRunning is set.
     */
    private void tickSmallGame()
    {
        if (roundRunning)
        {
            updateReels();
        }
    }

    /**
     * A press stops the reel: it runs on for half a turn and rests on the next whole symbol.
     * reelStopPressed blocks further presses on it.
     */
    private void stopReel(int reel)
    {
        reelStopPressed[reel] = true;
        // With 32-pixel symbols and a 192-pixel turn, phase 48 gives a run-out of 96 + 16 = 112;
        // at 16 pixels a tick the reel rests after seven ticks at phase 160, exactly symbol 5.
        reelRunOut[reel] = turnLength / 2 + (symbolHeight - reelPhase[reel] % symbolHeight) % symbolHeight;
    }

    /**
     * A reel whose reelStart is set starts turning, half a symbol per tick; once asked to stop it
     * runs out its padding and rests, and reelSymbols holds the symbol in the middle row. When all
     * three rest the round is scored into slotPrize (three alike 50 souls per symbol rank, two
     * alike 10) and the result shows until the next press.
     */
    private void updateReels()
    {
        for (int i = 0; i < 3; i++)
        {
            if (reelStart[i])
            {
                reelStart[i] = false;
                reelStopped[i] = false;
                allReelsStopped = false;
            }
            if (reelStopped[i])
            {
                continue;
            }
            if (reelStopPressed[i] && reelRunOut[i] <= 0)
            {
                reelStopped[i] = true;
                // The symbol is the number of whole cells scrolled: phase 160 with 32-pixel
                // symbols is cell 5.
                reelSymbols[i] = reelStrip[reelPhase[i] / symbolHeight % reelStripLength];
                continue;
            }
            reelPhase[i] += symbolHeight / 2;
            if (reelPhase[i] >= turnLength)
            {
                reelPhase[i] -= turnLength;
            }
            if (reelStopPressed[i])
            {
                reelRunOut[i] -= symbolHeight / 2;
            }
        }
        if (reelStopped[0] && reelStopped[1] && reelStopped[2])
        {
            roundRunning = false;
            allReelsStopped = true;
            resultShown = true;
            slotPrize = 0;
            if (reelSymbols[0] == reelSymbols[1] && reelSymbols[1] == reelSymbols[2])
            {
                // Three alike score 50 per rank (symbol + 1): three of symbol 2 give 150. Two
                // alike score 10 per rank: symbols 3, 1, 3 give 40.
                slotPrize = (reelSymbols[0] + 1) * 50;
            } else if (reelSymbols[0] == reelSymbols[1] || reelSymbols[0] == reelSymbols[2])
            {
                slotPrize = (reelSymbols[0] + 1) * 10;
            } else if (reelSymbols[1] == reelSymbols[2])
            {
                slotPrize = (reelSymbols[1] + 1) * 10;
            }
            // Winnings go straight into slot 6, the souls.
            player.slots[6].add(slotPrize);
        }
    }

    /**
     * The round's result over the reels: the souls won, or no win.
     */
    private void drawRoundResult(Graphics g)
    {
        Draw.resetClip(g);
        g.drawImage(dialogImages[0], getWidth() / 2,
                getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xffffff);
        g.drawString(slotPrize > 0 ? "获得" + slotPrize + "魂" : "没有中奖", getWidth() / 2,
                getHeight() / 2 + 8, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Leaving the slot machine ends any round: the reels stay where they are and the result goes.
     */
    private void endRound()
    {
        roundRunning = false;
        resultShown = false;
        allReelsStopped = false;
        reelIndex = 0;
        slotPrize = 0;
    }


  // ==========================================================================
  // Static Fields
  // ==========================================================================

  // Public static
  public static GameCanvas instance;

  // Static - game state
  public static byte screenId = -1;
  /**
   * Row of ResourceLoader.waveSets used by the fight zone in progress, from column 6 of its zone
   * row.
   */
  public static byte waveSet;
  /**
   * Zone row of the fight in progress; judgeGeneEnemies reads its wave count and end command.
   */
  public static byte zoneRow;
  /**
   * Appear effect of the zone in progress, from column 9 of its zone row.
   */
  public static byte appearEffect;
  /**
   * updateLoading waits for this before building the scene and clears it; drawLoadingBar speeds up
   * once it is set.
   */
  public static boolean loadingFinished = false;
  /**
   * Set when the hero gains a level; on the sixth frame of play after that, processQueuedCommands
   * opens the level-up notice.
   */
  public static boolean levelUpPending;
  public static boolean flightBlocked;
  /**
   * Same for a new pet, opened on the seventh frame.
   */
  public static boolean petPending;
  public static int petDelay;
  public static int levelUpDelay;
  public static int bonusCounter;
  public static int ticketDelay;
  /**
   * Frames counted on the logo and splash screens.
   */
  public static int splashTimer;
  /**
   * One byte per pet, 1 when owned; reset leaves only pet 0.
   */
  public static byte[] petsOwned;
  /**
   * Entry 0: 0 idle, 1 once a passive boss is seen on screen 2, 2 after the bonus has been
   * handled; entry 1 becomes 1 at that point.
   */
  public static int[] bonusStates = new int[2];
  /**
   * Trigger data: entries 0 to 3 are the box tested by matchTriggerBox, 4 the key hint and 6 to 8
   * its placement (6 = -1 places it above the hero, otherwise at 7, 8). The value 55 in entry 4
   * marks the full-meter bonus for clearBonus.
   */
  public static int[] bonusFlags = new int[9];
  /**
   * cameraX where the flying level speeds up: below 1000 the speed is 2, up to 2000 it rises to 6,
   * beyond that to 10.
   */
  public static final short[] thresholds = { 1000, 2000 };

  // Static - screen/shake
  public static byte flySpeed;
  /**
   * Left edge of a fight zone's camera lock, -1 when none; set by tryTrigger and cleared when the
   * zone is won.
   */
  public static short lockMinX = -1;
  /**
   * While true, updateScreen leaves the camera where it is; initCgState sets it, scene 3 starts
   * with it set, and enterStage clears it.
   */
  public static boolean cameraHeld = false;

  // Input
  public static short lockMaxX = -1;

  // ==========================================================================
  // Instance Fields - Game State
  // ==========================================================================

  // Game control objects
  public ResourceLoader loader;
  /**
   * Stage logic: which stages are open, done and current.
   */
  public Game gameControl = null;
  /**
   * Purchase overlay, drawn in gameStates 100 to 102.
   */
  public SmsPayment hud;
  /**
   * The hero; player and cameraTarget refer to this same object (syncPlayerRefs).
   */
  public Camera camera;

  // Screen/state machine
  public byte displayState;
  /**
   * Mode inside display 9, set by setState(byte).
   */
  public byte gameState;

  // Camera
  public int cameraX;
  public int cameraY;
  public int cameraTargetX;
  /**
   * Horizontal cursor of the current menu, moved by moveMenuCursor on left and right.
   */
  public int cursorIndex;
  /**
   * Frame counter for drawFade's colour sequence; resetCounter clears it.
   */
  public int counter;
  /**
   * x of the first backdrop copy for pets 1 and 2.
   */
  public int backdropX1;

  // ==========================================================================
  // Instance Fields - Map/Level
  // ==========================================================================

  public short mapWidth;   // map width in tiles
  public short mapHeight;  // map height in tiles
  /**
   * Wave enemies started for the current wave; above 0 means a wave is out.
   */
  public short waveSize;
  /**
   * Index into ResourceLoader.spawnPoints for the hero's start, -1 before any map.
   */
  public byte currentMap = -1;
  public short[] animPhases; // background layer animation counters
  /**
   * Drift of background layer 3 on screen 0, 2 pixels a frame between -180 and 180.
   */
  public short layer3DriftX;

  // ==========================================================================
  // Instance Fields - Entities
  // ==========================================================================

  public Actor player;
  /**
   * Actor the camera follows; set to the hero at each scene start.
   */
  public Actor cameraTarget;
  /**
   * People of the scene, drawn in reverse order by drawPeople.
   */
  public Monster2[] people;

  /**
   * Wave enemies alive, counted each frame by updateGenerators.
   */
  private int enemyCount;
  /**
   * Extra waves started in the current zone.
   */
  private int generationCount;

  // ==========================================================================
  // Instance Fields - Effects & Projectiles
  // ==========================================================================

  public Effect[] effects = new Effect[60];
  public Effect[] bullets = new Effect[40];
  public BubbleEffect[] scenery;
  /**
   * Drop pool; spawnBullet takes the first inactive entry.
   */
  public Bullet[] drops = new Bullet[20];

  // ==========================================================================
  // Instance Fields - UI/Menu
  // ==========================================================================

  public Hero pet = new Hero();
  /**
   * Sprite of a newly gained pet, updated and drawn only while visible.
   */
  public Hero newPet = new Hero();
  /**
   * Wave pool started by updateGenerators from waveSets; null when the scene has no waves.
   */
  public Boss[] waveEnemies;

  // ==========================================================================
  // Instance Fields - Graphics
  // ==========================================================================

  public Image[] dialogImages = new Image[2];
  /**
   * Tile and icon images by index: 28 feeds the key hints, 66 the spinning map icon and 75 an
   * image of the slot machine screen.
   */
  public Image[] tileImages = new Image[123];
  public Image[] background;
  /**
   * All actors of the scene, built by initActors or initCgActors.
   */
  public Actor[] actors;
  /**
   * Small system font used for all text.
   */
  public static Font smallFont;

  // ==========================================================================
  // Instance Fields - Command Queue
  // ==========================================================================

  private byte pendingKind = -1;
  private byte pendingArg1;
  private byte pendingArg2;
  /**
   * Frames a queued command has waited on screen 2.
   */
  public int actionDelay;

  // ==========================================================================
  // Private Update Methods
  // ==========================================================================

  private void updateLoading() {
    // Finishes a load: keeps the stats effects moving and, once the loader has finished and the
    // bar is full, returns to display 9 and builds either the game scene or the CG.
    int step = 0;
    try {
      step = 1;
      updateEntities(this.stats);
      step = 2;
      if (!loadingFinished) return;

      step = 3;
      // Waits until loading has finished and loadBarState has reached 10. loadAction then
      // chooses between starting the game (0) and the cutscene path (16).
      if (this.loadBarState != 10) return;

      loadingFinished = false;
      // The display returns to the game before the scene is built.
      setState((byte)9, (byte)9);
      switch (this.loadAction) {
        case 0:
          initGame(screenId);
          setState((byte)0);
          // pendingScreen -1 stops flushPendingAction from starting another load.
          this.pendingScreen = -1;
          break;
        case 16:
          initGameCg(21);
          // The CG runs in gameState 16 on screen 21.
          setState((byte)16);
      }

      // With loadBarState at 0, the next load waits for its bar to fill again.
      this.loadBarState = 0;
    }
    catch (Exception e) {
      System.out.println(new StringBuffer("updateLoading ex=  ").append(e).append(", debug  ").append(step).toString());
    }
  }

  /**
   * Leaves the logo: the menu backdrop (scene 4) loads and the music question opens.
   */
  private void updateStartup() {
    // Leaves the startup state once splashTimer exceeds 10.
    if (splashTimer > 10) {
      screenId = 0;
      loader.loadMapResources(4);
      currentMap = 0;
      setState((byte)2, (byte)2);
    }
  }

  /**
   * One frame of play: stage logic, effects, people, actors, pets, pools, doors and scenery
   * update, then the camera follows and a queued screen change starts.
   */
  private void updateGaming() {
    // On screen 22 the camera stops at 2738 once the hero reaches x 2788.
    if (this.player.posX >= 2788 && screenId == 22) {
      this.cameraX = 2738;
    }

    try {
      updateEntities(this.stats);
      // Collisions, waves and queued commands run before any actor moves in this frame.
      gameControlUpdate();
      updateEntities(this.effects);
      updateEntities(this.bullets);
      updateEntities(this.people);
      updateEntities(this.actors);
      updatePet();
      updateEntities(this.drops);
      updateEntities(this.waveEnemies);
      updateItemsLayer();
      updateEntities(this.scenery);
      updateEntities(this.spawns);
      updateTalkTarget();
      if (this.newPet != null && this.newPet.visible) {
        this.newPet.update();
      }

      advanceAnimFrame();
      updateEntities(this.autoSwitches);
      updateEntities(this.zoneLayers);
      // The camera moves after all entities, so it follows their positions of this frame.
      updateScreen();
      flushPendingAction();
    }
    catch (Exception e) {
      System.out.println(new StringBuffer("updateGaming error ").append(e).toString());
    }
  }

  /**
   * The pet moves only while shown and while the camera is not locked.
   */
  private void updatePet() {
    if (this.pet != null && this.pet.visible && !this.camera.locked) {
      this.pet.update();
    }
  }

  /**
   * A screen chosen by enterZone starts loading at the end of the frame. setInputState(0, 15)
   * shows the loading bar, so play stops updating until the new scene is built.
   */
  private void flushPendingAction() {
    if (this.pendingScreen != -1) {
      setInputState((byte)0, (byte)15);
    }
  }

  /**
   * Keeps the index + 1 of the person the hero can talk to (Camera.findPerson) in talkTarget, 0 for
   * none; drawTalkHint shows the 5 key above them.
   */
  private void updateTalkTarget() {
    this.talkTarget = this.gameState == 0 ? this.camera.findPerson() + 1 : 0;
  }

  /**
   * Steps the bob of that key hint: hintBobStep moves on every third tick, counted by cycleTimer.
   */
  private void advanceAnimFrame() {
    // cycleTimer counts 0, 1, 2; on the third tick the bob step moves on through 0, 1, 2, 3 and
    // back to 0.
    if (this.cycleTimer++ >= 2) {
      this.cycleTimer = 0;
      this.hintBobStep = (byte)((this.hintBobStep + 1) % 4);
    }
  }

  // ==========================================================================
  // Private Update Helper Methods
  // ==========================================================================

  /**
   * Updates any array of sprite objects (stats, effects, etc.)
   */
  private void updateEntities(Sprite[] sprites) {
    // The array may be null and entries may be null; only active entries update.
    if (sprites == null) return;

    for (int idx = 0; idx < sprites.length; idx++) {
      if (sprites[idx] != null && sprites[idx].active) {
        sprites[idx].update();
      }
    }
  }

  /**
   * Updates map items (doors) layer
   */
  private void updateItemsLayer() {
    // Doors are the only item layer.
    updateDoors();
  }

  /**
   * Updates every open door
   */
  public final void updateDoors() {
    // Only doors that are awake update; every entry must be non-null.
    if (this.doors == null) return;

    for (int idx = 0; idx < this.doors.length; idx++) {
      if (this.doors[idx].isAwake()) {
        this.doors[idx].update();
      }
    }
  }

  /**
   * Switches the follow distance between x and 240 - x, so 160 becomes 80 and back; updateScreen
   * grows it toward 160 again at 8 pixels a tick.
   */
  public final void toggleSlide() {
    this.slideOffset = (short)(240 - this.slideOffset);
  }

  /**
   * Returns the first zone row on the current screen whose box (columns 1 to 4) overlaps rect, or
   * -1.
   */
  public final byte findZoneRow(int[] rect) {
    for (int i = 0; i < ResourceLoader.zoneRows.length; i++) {
      if (ResourceLoader.zoneRows[i][0] == screenId && Sprite.rectsIntersect(rect, new int[] { ResourceLoader.zoneRows[i][1], ResourceLoader.zoneRows[i][2], ResourceLoader.zoneRows[i][3], ResourceLoader.zoneRows[i][4] }))
      {
        return (byte)i;
      }
    }

    return -1;
  }

  public final void tryTrigger(int[] rect) {
    byte slot = findZoneRow(rect);
    // Draw.zoneStates per zone row: -1 untriggered, 0 active, 2 cleared. Only an untriggered row
    // whose rectangle overlaps on the current screen starts a fight.
    if (slot == -1 || Draw.zoneStates[slot] != -1) {
      return;
    }

    // Column 6 picks the waveSets wave set and column 9 the appear effect. waveRequested makes
    // updateGenerators show the first wave's appear effects.
    waveSet = (byte)ResourceLoader.zoneRows[slot][6];
    appearEffect = (byte)ResourceLoader.zoneRows[slot][9];
    zoneRow = (byte)slot;
    Draw.zoneStates[slot] = 0;
    // The camera is held between these edges until the zone is won.
    lockMinX = (short)this.cameraX;
    lockMaxX = (short)(this.cameraX + 240);
    this.waveRequested = true;
  }

  /**
   * Updates camera scrolling for side-scrolling screens
   */
  private void updateScreen() {
    try {
      if (screenId == 3) {
        updateFlyLevel();
        return;
      }
      if (cameraHeld || this.camera.holdsView()) return;

      // After toggleSlide the follow distance returns to 160 at 8 pixels a tick.
      this.slideOffset += 8;
      if (this.slideOffset >= 160) {
        this.slideOffset = 160;
      }

      if (!scrollEasing) {
        // Facing flag 1 puts the target 80 pixels from the left edge (posX + 160 - 240), otherwise
        // 160 pixels from it; posX 400 gives cameraX 320 or 240.
        this.cameraX = (this.cameraTarget.flags == 1 ? this.cameraTarget.posX + this.slideOffset - 240 : this.cameraTarget.posX - this.slideOffset);
      }
      else {
        // Eased release after a zone clears: scrollDelta moves 4 px per tick toward the follow
        // offset, then snaps and clears scrollEasing. With delta 30 it goes 4, 8, …, 28, 32 and
        // then 30, so the view can overshoot by up to 3 px for one tick.
        int delta = (this.cameraTarget.flags == 1 ? this.cameraTarget.posX + this.slideOffset - 240 - scrollBase : this.cameraTarget.posX - this.slideOffset - scrollBase);
        if (delta > 0)
        {
          if (scrollDelta < delta) scrollDelta += 4; else {
            scrollEasing = false; scrollDelta = delta;
          }
        }
        else if (scrollDelta > delta) scrollDelta -= 4; else {
          scrollEasing = false; scrollDelta = delta;
        }
        this.cameraX = scrollBase + scrollDelta;
      }
      // tryTrigger sets lockMinX to the camera position c and lockMaxX to c + 240, so the window
      // collapses. The first test lifts cameraX to c + 16, and the second then snaps it back to c.
      // The camera stays pinned where the zone triggered until judgeGeneEnemies resets both to -1.
      // scrollBase is written on every locked tick so that the later eased release starts from the
      // pinned position.
      if (lockMinX != -1 || lockMaxX != -1) {
        if (this.cameraX < lockMinX + 16) scrollBase = this.cameraX = lockMinX + 16; else scrollBase = this.cameraX;
        if (this.cameraX + 240 >= lockMaxX) scrollBase = this.cameraX = lockMaxX - 240; else scrollBase = this.cameraX;
      }

      // The view stays inside the map, from 0 to mapWidth * 16 - 240.
      if (this.cameraX < 0) {
        this.cameraX = 0;
      }
      if (this.cameraX + 240 > this.mapWidth * 16)
        this.cameraX = (this.mapWidth * 16 - 240);

      // Screen 2 keeps the target 260 pixels below the top of the view, other screens 120.
      if (screenId == 2) {
        this.cameraY = (this.cameraTarget.posY - 260);
      }
      else {
        this.cameraY = (this.cameraTarget.posY - 120);
      }
      if (this.cameraY < 0) {
        this.cameraY = 0;
      }
      if (this.cameraY + 320 > this.mapHeight * 16)
        this.cameraY = (this.mapHeight * 16 - 320);

      // A running shake is applied after clamping, so it can move the view past the map edge for a
      // few frames.
      applyScroll();
    }
    catch (Exception e) {
      System.out.println(new StringBuffer("     screenUpdate er = ").append(e).toString());
    }
  }

  /**
   * Restarts the flying level from the left at speed 2, with the edge check not yet fatal.
   */
  public final void resetFlyLevel() {
    if (screenId == 3) {
      this.cameraX = 0; flySpeed = 2; flightBlocked = false;
    }
  }

  /**
   * Scrolls the flying level by itself, speeding up in steps, keeps the hero inside the view,
   * clamps to the map and applies any shake.
   */
  private void updateFlyLevel() {
    int debugStep = 0;
    try {
      if (screenId != 3) return;
      // No auto-scroll during a demo, nor while the hero plays animation 14 or 22.
      if (gameState != 4) {
        if (this.player.animId == 14 || this.player.animId == 22) {
          return;
        }

        debugStep = 1;
        if (this.cameraX < thresholds[0]) {
          debugStep = 2;

          flySpeed = 2;
          this.cameraX += flySpeed;
        }
        else if (this.cameraX < thresholds[1]) {
          debugStep = 3;

          // Between 1000 and 2000 the speed rises by 1 every tenth frame up to 6; beyond 2000 up
          // to 10.
          if (frameCounter++ % 10 == 0 && flySpeed < 6) {
            debugStep = 4;
            flySpeed += 1;
          }
          debugStep = 5;
          this.cameraX += flySpeed;
        }
        else {
          if (frameCounter++ % 10 == 0 && flySpeed < 10) {
            debugStep = 6;
            flySpeed += 1;
          }

          this.cameraX += flySpeed;
        }

        // When the left edge catches the player, camera.targetX is pushed to keep the player in
        // view. Once flightBlocked is set, the edge passing 16 px beyond the player forces action
        // 14 instead.
        if (this.player.posX - 16 <= this.cameraX) {
          if (!flightBlocked) {
            debugStep = 7;
            this.camera.targetX = (this.cameraX + 16);
          }
          else if (this.cameraX >= this.player.posX + 16) {
            debugStep = 8;
            this.player.setSlotValue(0, 0);
            debugStep = 9;
            this.player.applyMove((byte)14);
          }
        }
        else if (this.player.posX + 16 >= this.cameraX + 240) {
          // At the right edge the hero is pushed back to 16 pixels inside the view.
          debugStep = 10;
          this.camera.targetX = (this.cameraX + 240 - 16);
        }
      }
      if (this.cameraX < 0) {
        this.cameraX = 0;
      }
      if (this.cameraX + 240 > this.mapWidth * 16) {
        debugStep = 11;

        this.cameraX = (this.mapWidth * 16 - 240);
      }

      // The view follows the hero vertically, 100 pixels below the top, only while lockState is
      // not 0.
      if (this.player.lockState != 0)
      {
        debugStep = 12;
        this.cameraY = (this.cameraTarget.posY - 100);
      }
      if (this.cameraY < 0) {
        this.cameraY = 0;
      }
      if (this.cameraY + 320 > this.mapHeight * 16) {
        debugStep = 13;

        this.cameraY = (this.mapHeight * 16 - 320);
      }

      debugStep = 14;
      applyScroll();
    }
    catch (Exception e) {
      System.out.println(new StringBuffer("    updateFlyLevel = ").append(e).append("   debug = ").append(debugStep).toString());
    }
  }

  /**
   * Layers with nonzero animData cycle by animSteps and wrap to 0 at layerWidths. The others
   * scroll with parallax at cameraX >> animSteps, so cameraX 400 with step 2 gives 100. Every
   * per-layer array must be at least as long as background.
   */
  private void updateLayers()
  {
    if (this.background != null) {
      for (int idx = 0; idx < this.background.length; idx++) {
        if (this.animData[idx] != 0) {
          this.animPhases[idx] = (short)(this.animPhases[idx] + this.animSteps[idx]);
          if (this.animPhases[idx] >= this.layerWidths[idx]) {
            this.animPhases[idx] = 0;
          }
        }
        else {
          this.animPhases[idx] = (short)(this.cameraX >> this.animSteps[idx]);
        }
      }
    }
  }

  /**
   * Starts a shake: each dir picks a row of Draw.scrollTableX or scrollTableY and each steps value
   * the entry to start from; applyScroll plays the steps down to 0.
   */
  public final void startScroll(int dirX, int dirY, int stepsX, int stepsY)
  {
    this.scrollDirX = (byte)dirX;
    this.scrollDirY = (byte)dirY;
    this.scrollStepX = (short)stepsX;
    this.scrollStepY = (short)stepsY;
  }

  /**
   * Moves the view by the current table entry and the hero's cameraDeltaX/Y by the same amount,
   * then counts down. stepsX 3 reads entries 3, 2, 1 and 0 on four frames and then stops at -1.
   */
  private void applyScroll()
  {
    if (this.scrollStepY >= 0) {
      this.cameraY -= Draw.scrollTableY[this.scrollDirY][this.scrollStepY];
      this.player.cameraDeltaY -= Draw.scrollTableY[this.scrollDirY][this.scrollStepY];
      this.scrollStepY -= 1;
    }
    if (this.scrollStepX >= 0) {
      this.cameraX -= Draw.scrollTableX[this.scrollDirX][this.scrollStepX];
      this.player.cameraDeltaX -= Draw.scrollTableX[this.scrollDirX][this.scrollStepX];
      this.scrollStepX -= 1;
    }
  }

  /**
   * Snaps the camera to the hero at a scene start with the full follow distance of 160, using the
   * same rules and clamps as updateScreen.
   */
  private void resetPosition(int mode)
  {
    this.cameraTarget = this.player;
    try {
      this.slideOffset = 160;
      if (this.cameraTarget.flags == 1) {
        this.cameraX = (this.cameraTarget.posX + this.slideOffset - 240);
      }
      else {
        this.cameraX = (this.cameraTarget.posX - this.slideOffset);
      }

      if (this.cameraX < 0) {
        this.cameraX = 0;
      }
      if (this.cameraX + 240 > this.mapWidth * 16)
        this.cameraX = (this.mapWidth * 16 - 240);

      this.cameraY = (this.cameraTarget.posY - 120);
      if (this.cameraY < 0) {
        this.cameraY = 0;
      }
      if (this.cameraY > this.mapHeight * 16 - 320)
        this.cameraY = (this.mapHeight * 16 - 320);
    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer("get poss ex ").append(e).toString());
    }
  }

  // ==========================================================================
  // Private Update Methods
  // ==========================================================================

  /**
   * Main game control update
   */
  private void gameControlUpdate() {
    int step = 0;
    try {
      step = 1;
      // Stage logic in order: wake what came into view, run the waves, then queued commands and
      // pending notices.
      checkCollisions();
      step = 2;
      updateGenerators();
      step = 3;
      processQueuedCommands();
    }
    catch (Exception e) {
      System.out.println(new StringBuffer("gameControlUpdate error ex = ").append(e).append(" debug = ").append(step).toString());
    }
  }

  // ==========================================================================
  // Command Processing Methods
  // ==========================================================================

  /**
   * Queues a command for delayed execution
   */
  public final void queueCommand(int kind, int arg1, int arg2)
  {
    // Stores one command; a second call before it runs replaces the first.
    this.pendingKind = (byte)kind;
    this.pendingArg1 = (byte)arg1;
    this.pendingArg2 = (byte)arg2;
  }

  /**
   * Processes queued commands when conditions are met
   */
  private void processQueuedCommands()
  {
    // Runs the queued command once the hero's lockState is 0, starts a requested demo, and during
    // play opens pending notices and pet-driven task steps.
    if (this.pendingKind != -1)
    {
      if (this.player.lockState == 0) {
        if (screenId == 2) {
          // On screen 2 the command waits 26 frames first.
          if (this.actionDelay++ >= 25) {
            updateAutoState(this.pendingArg1, this.pendingArg2);
            this.pendingKind = -1;
            this.actionDelay = 0;
          }
        }
        else {
          updateAutoState(this.pendingArg1, this.pendingArg2);
          this.pendingKind = -1;
        }
      }
    }

    // A demo plays once: its demoFlags entry marks it as played.
    if ((this.currentAction != -1) && (Draw.demoFlags[this.currentAction] == 0))
    {
      System.out.println("changeGameState<Demo>");

      Draw.demoFlags[this.currentAction] = 1;
      setState((byte)4);
      this.currentAction = -1;
    }

    if (this.gameState == 0)
    {
      if ((levelUpPending) && (levelUpDelay++ >= 5))
      {
        setState((byte)23);

        System.out.println("升级了!!!!!!!!!!!!!!!!!!!!!!!!!!");
      }

      if ((petPending) && (petDelay++ >= 6))
      {
        setState((byte)24);

        System.out.println("获得宠物!!!!!!!!!!!!!!!!!!!!!!!!!!");
      }

      if ((bonusPending) && (ticketDelay++ >= 5))
      {
        setState((byte)25);
      }

      // Twenty-one frames after a passive boss is seen, the bonus is settled; with slot 1 at its
      // limit the full-meter banner (55) also starts.
      if ((bonusStates[0] == 1) && (bonusCounter++ >= 20))
      {
        if (this.player.slots[1].value >= this.player.slots[1].max)
        {
          bonusStates[1] = 1;
          this.bonusActive = true;
          bonusFlags[4] = 55;
          this.bonusTicks = 0;
          bonusCounter = 0;
          bonusStates[0] = 2; } else {
          bonusStates[1] = 1;
          bonusStates[0] = 2;
          this.bonusTicks = 0;
          bonusCounter = 0;
        }
      }

      // Owning pet 1 on stage 3 starts action 22 and advances the task; owning pet 2 on stage 4
      // starts action 4.
      if ((petsOwned[1] == 1) && (this.player.animId == 0))
      {
        switch (this.gameControl.getStage())
        {
        case 3:
          this.currentAction = 22;
          this.player.setAction(this.currentAction);
          this.gameControl.taskCounter += 1;
          this.gameControl.advanceTask();
        }
      }

      if ((petsOwned[2] == 1) && (this.player.animId == 0))
      {
        switch (this.gameControl.getStage())
        {
        case 4:
          this.currentAction = 4;
          this.gameControl.taskCounter += 1;
          this.gameControl.advanceTask();
        }
      }
    }
  }

  // ==========================================================================
  // Bonus Methods
  // ==========================================================================

  public final void clearBonus() {
    // Ends the banner only when it is the full-meter bonus (55).
    if (bonusFlags[4] == 55) {
      this.bonusActive = false;
      this.bonusTicks = 0;
    }
  }

  /**
   * Resets bonus state
   */
  public final void resetBonus()
  {
    // Clears trigger data, the banner and its counters at each scene start.
    for (int i = 0; i < bonusFlags.length; i++) {
      bonusFlags[i] = 0;
    }
    this.bonusActive = false;
    bonusCounter = 0;
    this.bonusTicks = 0;
  }

  /**
   * Updates enemy generator system
   */
  private void updateGenerators() {
    int step = 0;
    try {
      step = 1;

      // Spawns one sprite per row of the selected wave grid. The grid must not have more rows than
      // waveEnemies has slots.
      if (this.waveRequested) {
        short[][][] trackData = ResourceLoader.waveSets;
        step = 2;
        short[][] grid = trackData[waveSet];

        step = 20;
        for (int idx = 0; idx < grid.length; idx++) {
          if (this.waveEnemies[idx] != null) {
            step = 3;
            this.waveEnemies[idx].showEffect(grid, idx);
          }
        }

        this.waveRequested = false;
      }

      step = 4;
      if (ResourceLoader.waveSets != null)
      {
        // Each sprite started here adds 1 to waveSize, so a nonzero waveSize tells
        // judgeGeneEnemies that a wave is running.
        if (this.waveReady) {
          short[][] grid = ResourceLoader.waveSets[waveSet];
          for (int idx = 0; idx < grid.length; idx++) {
            if (this.waveEnemies[idx] != null) {
              this.waveEnemies[idx].startFromTrack(grid, idx);

              this.waveSize = (short)(this.waveSize + 1);
            }
          }
          this.waveReady = false;
        }
      }
      else {
        this.waveEnemies = null;
      }

      step = 5;
      // Living wave enemies are recounted every frame.
      this.enemyCount = 0;
      if (this.waveEnemies != null) {
        for (int idx = 0; idx < this.waveEnemies.length; idx++) {
          if ((this.waveEnemies[idx] != null) && (this.waveEnemies[idx].alive)) {
            this.enemyCount += 1;
          }
        }

      }

      step = 6;
      judgeGeneEnemies();
      // On screen 2 a passive boss among the actors requests the bonus, until it has been handled
      // (2).
      if ((screenId == 2) && (bonusStates[0] != 2))
        for (int idx = 0; idx < this.actors.length; idx++)
          if ((this.actors[idx] != null) && ((this.actors[idx] instanceof Boss)) && (((Boss)this.actors[idx]).isPassive()))
            bonusStates[0] = 1;
    }
    catch (Exception e) {
      System.out.println(new StringBuffer("generror=   ").append(e).append("debug  ").append(step).toString());
    }
  }

  /**
   * Checks if all enemies defeated and handles level completion
   */
  private void judgeGeneEnemies()
  {
    try {
      // A waveSize above 0 means a wave is out. Once no wave enemy is alive, either the zone
      // is finished or another wave is scheduled.
      if (this.waveSize > 0) {
        if (this.enemyCount <= 0) {
          // Column 7 of the zone row is the number of extra waves. Finishing marks the zone 2,
          // releases the camera lock and starts the eased scroll-back through scrollEasing and
          // scrollDelta.
          if (this.generationCount >= ResourceLoader.zoneRows[zoneRow][7]) {
            this.generationCount = 0;
            this.waveSize = 0;
            Draw.zoneStates[zoneRow] = 2;
            lockMaxX = -1;
            lockMinX = -1;
            scrollEasing = true;
            scrollDelta = 0;

            if (ResourceLoader.zoneRows[zoneRow][10] != -1) {
              queueCommand(ResourceLoader.zoneRows[zoneRow][10], ResourceLoader.zoneRows[zoneRow][11], ResourceLoader.zoneRows[zoneRow][12]);
            }

            return;
          }

          // After 21 idle ticks with no enemies, the next wave is requested through waveRequested.
          // updateGenerators spawns it on the following update.
          if (this.waveDelay++ >= 20) {
            // With column 7 equal to 2 there are three waves: the first, then two more started
            // here.
            this.generationCount += 1;
            this.waveDelay = 0;

            this.waveRequested = true;
            this.waveSize = 0;
          }
        }

        return;
      }

      this.waveSize = 0;
    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer("judgeGeneEnemy  errro =  ").append(e).toString());
    }
  }

  // ==========================================================================
  // Private Collision & Trigger Methods
  // ==========================================================================

  /**
   * Activates doors, switches and back layers that come into view
   */
  private void checkCollisions() {
    // Doors wake once their box overlaps the view.
    if (this.doors != null) {
      for (int idx = 0; idx < this.doors.length; idx++) {
        // The slot-machine door (type 8) wakes only when the hero touches it (handleGateTouch).
        if (this.doors[idx].getType() == 8) continue;
        if ((!this.doors[idx].isAwake()) && (intersects(this.doors[idx].getBounds(), getViewRect())))
        {
          this.doors[idx].setAwake(true);
        }
      }
    }
    if (this.autoSwitches != null) {
      for (int idx = 0; idx < this.autoSwitches.length; idx++) {
        if ((!this.autoSwitches[idx].active) && (intersects(this.autoSwitches[idx].getBounds(), getViewRect())))
        {
          this.autoSwitches[idx].active = true;
        }
      }
    }
    // An inactive switch of kind 11 is rebuilt from its data once its timer passes 35, so it comes
    // back.
    if (this.autoSwitches != null) {
      for (int idx = 0; idx < this.autoSwitches.length; idx++) {
        if ((!this.autoSwitches[idx].active) && (this.autoSwitches[idx].kind == 11))
        {
          if (this.autoSwitches[idx].timer++ >= 35) {
            this.autoSwitches[idx] = new Hazard(idx, 0);
          }
        }
      }
    }
    // Zone layers wake when their box overlaps the 240 by 320 view.
    if (this.zoneLayers != null) {
      int[] rect;
      for (int idx = 0; idx < this.zoneLayers.length; idx++)
        if ((!this.zoneLayers[idx].active) && (Sprite.boxesIntersect((rect = this.zoneLayers[idx].getBounds())[0], rect[1], rect[2], rect[3], this.cameraX, this.cameraY, 240, 320)))
        {
          this.zoneLayers[idx].active = true;
        }
    }
  }

  // ==========================================================================
  // Rendering Utility Methods
  // ==========================================================================

  public final void pickFrame(int index)
  {
    // index is a key code: KEY_NUM0 is 48, so KEY_NUM5 (53) reads row 5 of Draw.frameIndexTable.
    // keyHintStep past the row's end starts again at 0.
    if (this.keyHintStep > Draw.frameIndexTable[(index - 48)].length - 1) {
      this.keyHintStep = 0;
    }
    this.keyHintFrame = Draw.frameIndexTable[(index - 48)][this.keyHintStep];
  }

  /**
   * Draws the animated key hint for keyIndex at world point x, y. keyHintStep is one counter for
   * all hints, so two hints in one frame advance it twice.
   */
  public final void drawKeys(Graphics graphics, int x, int y, int keyIndex)
  {
    pickFrame(keyIndex);
    try
    {
      short[] commands = Draw.frameCommands[this.keyHintFrame];
      for (int idx = 0; idx < commands.length / 4; idx++) {
        int base = idx * 4;

        // Each command is four shorts: two codes passed to Sprite.quadrant, the second of which
        // (magnitude minus one) also picks the part in Draw.imageParts, then the x and y offsets.
        short[] part = Draw.imageParts[(Math.abs(commands[(base + 1)]) - 1)];

        byte quad = Sprite.quadrant(commands[base], commands[(base + 1)]);

        // Parts come from tileImages[28] and are placed in world coordinates minus the camera.
        Draw.drawFrame(graphics, part, x - this.cameraX + commands[(base + 2)], y + commands[(base + 3)] - this.cameraY, quad, this.tileImages[28]);
      }
    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer(" drawKey paint = ").append(e).append(" pic = ").append(0).toString());
    }
    this.keyHintStep += 1;
  }

  // ==========================================================================
  // Public Rendering Methods
  // ==========================================================================

  public final void paint(Graphics graphics)
  {
    // Draws the screen for displayState and, in display 9, for gameState; anything thrown is
    // printed, so the frame loop keeps going.
    try {
      graphics.setFont(smallFont);
      switch (this.displayState)
      {
      case 0:
        drawLogo(graphics);
        break;
      case 2:
        drawMusicQuestion(graphics);
        break;
      case 3:
        if (!this.confirmOverwrite)
          drawMainMenu(graphics);
        else {
          drawRestartConfirm(graphics);
        }
        break;
      case 4:
        drawMessageScreen(graphics);
        break;
      case 5:
        drawMenuBackground(graphics);
        drawSettingsPage(graphics);
        break;
      case 6:
        drawPagedList(graphics, ResourceLoader.helpTexts);
        break;
      case 7:
        drawTextList(graphics, ResourceLoader.infoTexts);
        break;
      case 8:
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        break;
      // In game, most modes draw the scene first and put their panel over it.
      case 9:
        switch (this.gameState)
        {
        case 0:
        case 3:
        case 4:
        case 5:
        case 8:
        case 9:
          drawGame(graphics);
          drawOverlayEffect(graphics);

          break;
        case 1:
          drawCredits(graphics);

          break;
        case 2:
          drawGameOverMenu(graphics);

          break;
        case 7:
          // A translucent black (alpha 0xAA) fills screenBuffer for panels drawn with drawRGB.
          fillScreenBuffer(-1442840576);
          drawGameMenu(graphics);

          break;
        case 13:
          break;
        case 15:
          drawGame(graphics);

          break;
        case 16:
        case 19:
          drawScene(graphics);

          break;
        case 14:
          drawGame(graphics);
          drawSmallGame(graphics);

          break;
        case 18:
          drawWorldMap(graphics);

          break;
        case 20:
          fillScreenBuffer(-1442840576);
          drawGame(graphics);
          drawArmState(graphics);

          break;
        case 21:
          fillScreenBuffer(-1442840576);
          drawGame(graphics);
          drawStatusState(graphics);

          break;
        case 22:
          drawGame(graphics);
          drawPetSelectState(graphics);

          break;
        case 23:
          drawLevelUp(graphics);

          break;
        case 24:
          drawGame(graphics);
          drawNewPet(graphics);

          break;
        case 25:
          drawGame(graphics);
          drawMiniGameTicket(graphics);

          break;
        case 100:
        case 101:
          this.hud.draw(graphics);
          break;
        case 102:
          SmsPayment.setState(0);
          this.hud.draw(graphics);
        case 17:
        }
        break;
      case 15:
        drawLoadingBar(graphics);
        break;
      case 16:
        drawContinuePrompt(graphics);
        break;
      case 17:
        break;
      case 18:
        drawTileTransition(graphics);
        break;
      case 19:
        drawSplash(graphics);
        break;
      case 20:
        // Anchor 20 is TOP | LEFT and 17 is HCENTER | TOP.
        graphics.drawImage(ResourceLoader.logoImages[3], 0, 0, 20);

        graphics.setColor(16777215);
        graphics.drawString("你确定要访问游戏", 120, 117, 17);
        graphics.drawString("频道并退出游戏吗？", 120, 137, 17);
        graphics.drawString("确定", 10, 300, 20);
        graphics.drawString("返回", 240 - smallFont.stringWidth("王") * 2 - 10, 300, 20);

        break;
      case 21:
        graphics.drawImage(ResourceLoader.logoImages[3], 0, 0, 20);

        graphics.setColor(16777215);
        graphics.drawString("更多精彩游戏", 120, 117, 17);
        graphics.drawString("尽在游戏频道", 120, 137, 17);
        graphics.drawString("wap.gamechannel.example", 120, 157, 17);
        graphics.drawString("确定", 10, 300, 20);
        graphics.drawString("退出", 240 - smallFont.stringWidth("王") * 2 - 10, 300, 20);
      }

    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer("paint error ").append(e).append(" state = ").append(this.displayState).append(",gameState = ").append(this.gameState).toString());
    }
  }

  private void drawNewPet(Graphics graphics) {
    Draw.resetClip(graphics);
    graphics.drawImage(this.dialogImages[0], getWidth() / 2, getHeight() / 2, 17);

    graphics.setColor(16777215);
    graphics.drawString("获得新的宠物！", getWidth() / 2, getHeight() / 2 + 8, 17);
  }

  private void drawMiniGameTicket(Graphics graphics) {
    Draw.resetClip(graphics);
    graphics.drawImage(this.dialogImages[0], getWidth() / 2, getHeight() / 2, 17);

    graphics.setColor(16777215);
    graphics.drawString("获得小游戏的入场券", getWidth() / 2, getHeight() / 2 + 8, 17);
  }

  // ==========================================================================
  // Instance Fields - View State
  // ==========================================================================
  public int animFrame = 0;
  /**
   * Pet chosen on the select screen, 0 to 4; drawHud shows its icon and drawBackground its
   * backdrop.
   */
  public byte selectedPet;
  // ==========================================================================
  // Private Instance Fields - Scrolling State
  // ==========================================================================
  private short scrollStepX = -1;
  private short scrollStepY = -1;
  // ==========================================================================
  // Private Instance Fields - Slide/Scroll State
  // ==========================================================================
  private short slideOffset;
  // ==========================================================================
  // Private Instance Fields - Scroll Direction
  // ==========================================================================
  private byte scrollDirX;
  /**
   * Row of the shake tables used on each axis.
   */
  private byte scrollDirY;
  // ==========================================================================
  // Private Instance Fields - Action State
  // ==========================================================================
  private byte loadAction;           // action loading type
  // ==========================================================================
  // Instance Fields - Background Animation
  // ==========================================================================
  public short[] layerWidths;
  /**
   * Left edge of each layer's first copy, recomputed on every draw.
   */
  public short[] layerX;
  /**
   * -1 draws the layer at x 0 instead of at its tiling offset.
   */
  public short[] animSpeeds;
  /**
   * Nonzero makes updateLayers cycle the layer's phase by itself instead of following the camera.
   */
  public byte[] animData;
  /**
   * Map cells, row by row, mapWidth per row; negative cells draw mirrored.
   */
  public byte[] mapGrid;
  // Public byte arrays
  public byte[] atlasCells;
  /**
   * Per layer: the step of a cycling layer, or the parallax shift of a following one.
   */
  public byte[] animSteps;
  // Public byte state fields
  public byte currentAction = -1;
  /**
   * Screen chosen by an exit zone and waiting to load, -1 when none.
   */
  public byte pendingScreen = -1;
  // Boolean flags
  private boolean scrollEasing = false;
  /**
   * Set to start the current wave on the next generator tick.
   */
  public boolean waveReady = false;
  /**
   * Set to show the appear effects of the next wave.
   */
  public boolean waveRequested = false;
  /**
   * True while music is wanted; pause and resume follow it.
   */
  public boolean musicOn = false;
  /**
   * Set on every press and cleared once no key is held; skipping demos and leaving states 8 and 9
   * need it.
   */
  public boolean keyHeld;
  /**
   * Direction passed to Draw.drawShade by drawBlend.
   */
  public boolean fadeOut = false;
  /**
   * 10 once the loading bar is full; updateLoading waits for it.
   */
  private int loadBarState;
  /**
   * Frames the trigger banner has shown.
   */
  public int bonusTicks;
  /**
   * Camera x the eased release starts from, written on each locked tick.
   */
  private int scrollBase;
  /**
   * Offset from scrollBase during the eased release.
   */
  private int scrollDelta;
  /**
   * Frames with no wave enemy alive, before the next wave starts.
   */
  public int waveDelay;
  public Hazard[] zoneLayers;
  public Hazard[] autoSwitches;
  public Entity[] doors;

    public Image[] buttonImages2 = new Image[9];
    public Image[] armamentImages = new Image[15];
    public Image[] petImages = new Image[14];
    public Image[] frameImages = new Image[3];
    /**
     * Souls needed for the next level of the entry on screen, set by updateUpgrade.
     */
    public static int levelCost;
    /**
     * Full width of the upgrade gauge in pixels, 172.
     */
    public static short gaugeThreshold;
    public static final String[] armNames = {"武器", "护甲", "饰品"};
    public static final String[] statusNames = {"体质"};
    /**
     * A full screen of ARGB pixels, one colour throughout, drawn through drawRGB as translucent
     * panels.
     */
    public static int[] screenBuffer = new int[240 * 320];
    public static boolean cgFinished;
    /**
     * View rectangle of the frame, cached by drawGame and drawScene for culling.
     */
    private int[] viewRect;

    /**
     * Draws the main menu with the overwrite question in a dialog box over it, and the accept and
     * cancel labels at the bottom.
     */
    private void drawRestartConfirm(Graphics graphics) {
        drawMainMenu(graphics);
        Draw.resetClip(graphics);
        drawDialogBox(graphics, 0, 105);
        Draw.resetClip(graphics);
        graphics.drawImage(this.dialogImages[0], 0, 320 - this.dialogImages[0].getHeight(), 20);
        graphics.setColor(15067600);
        graphics.drawString("重新开始游戏会覆盖原有记录", getWidth() / 2, 125, 17);
        graphics.setColor(16777215);
        graphics.drawString("确定", 5, 320 - smallFont.getHeight() - 5, 20);
        graphics.drawString("取消", 240 - smallFont.stringWidth("刘") * 2 - 5, 320 - smallFont.getHeight() - 5, 20);
    }

    /**
     * Draws the dialog box at y: a translucent band, border tiles above and below, two corner
     * images (the right one mirrored) and, except on the main menu, a blinking arrow centred on
     * top.
     */
    public final void drawDialogBox(Graphics graphics, int x, int y) {
        Draw.resetClip(graphics);
        fillScreenBuffer(-1442840576);
        // A 50-pixel band from screenBuffer, 8 pixels below y, read with scanlength 240.
        graphics.drawRGB(screenBuffer, 0, 240, x, y + 8, 240 - x * 2, 50, true);
        // Top border: as many whole tiles as fit in 210 pixels from x + 15, plus one tile flush
        // with x 225.
        for (int col = 0; col < 210 / this.frameImages[1].getWidth(); col++) {
            graphics.drawImage(this.frameImages[1], x + 15 + col * this.frameImages[1].getWidth(), y + 12 - 9, 20);
        }
        graphics.drawImage(this.frameImages[1], 225 - this.frameImages[1].getWidth(), y + 12 - 9, 20);
        for (int col = 0; col < 240 / this.frameImages[1].getWidth(); col++) {
            graphics.drawImage(this.frameImages[1], x + col * this.frameImages[1].getWidth(), y + 12 - 10 + 55, 20);
        }
        graphics.drawImage(this.frameImages[1], 240 - this.frameImages[1].getWidth(), y + 12 - 10 + 55, 20);
        graphics.drawImage(this.frameImages[0], x, y - 10, 20);
        Draw.drawRegion(graphics, 0, 0, this.frameImages[0].getWidth(), this.frameImages[0].getHeight(), 240 - this.frameImages[0].getWidth() - x, y - 10, 1, this.frameImages[0]);
        Draw.resetClip(graphics);
        if (this.displayState != 3) {
            // The arrow image holds two frames side by side; frame animTick / 5 % 2 is drawn
            // centred.
            graphics.drawRegion(this.frameImages[2], (this.frameImages[2].getWidth() >> 1) * (this.animTick++ / 5 % 2), 0, this.frameImages[2].getWidth() >> 1, this.frameImages[2].getHeight(), 0, 240 - (this.frameImages[2].getWidth() >> 1) >> 1, y - 8, 20);
            if (this.animTick > 100) {
                this.animTick = 0;
            }
        }
    }

    /**
     * Tutorial question for world map mode 2.
     */
    private void drawSchoolPrompt(Graphics graphics) {
        Draw.resetClip(graphics);
        drawDialogBox(graphics, 0, 30);
        Draw.resetClip(graphics);
        graphics.drawImage(this.dialogImages[0], 0, 320 - this.dialogImages[0].getHeight(), 20);
        graphics.setColor(15067600);
        graphics.drawString("是否进入教学关？", getWidth() / 2, 50, 17);
        graphics.setColor(16777215);
        graphics.drawString("是", 5, 320 - smallFont.getHeight() - 5, 20);
        graphics.drawString("否", 240 - smallFont.stringWidth("刘") - 5, 320 - smallFont.getHeight() - 5, 20);
    }

    /**
     * Return-to-menu question for world map mode 1.
     */
    private void drawReturnPrompt(Graphics graphics) {
        Draw.resetClip(graphics);
        drawDialogBox(graphics, 0, 30);
        Draw.resetClip(graphics);
        graphics.drawImage(this.dialogImages[0], 0, 320 - this.dialogImages[0].getHeight(), 20);
        graphics.setColor(15067600);
        graphics.drawString("是否返回主界面？", getWidth() / 2, 50, 17);
        graphics.setColor(16777215);
        graphics.drawString("是", 5, 320 - smallFont.getHeight() - 5, 20);
        graphics.drawString("否", 240 - smallFont.stringWidth("刘") - 5, 320 - smallFont.getHeight() - 5, 20);
    }

    /**
     * Camera.keyHint entry 0 equal to 108, with a nonzero key in entry 1, draws that key hint at
     * entries 2 and 3.
     */
    private void drawOverlayEffect(Graphics graphics) {
        if (Camera.keyHint != null && Camera.keyHint[0] == 108 && Camera.keyHint[1] != 0) {
            drawKeys(graphics, Camera.keyHint[2], Camera.keyHint[3], Camera.keyHint[1]);
        }
    }

    /**
     * Level-up notice over the game, with the new level taken from slot 7.
     */
    private void drawLevelUp(Graphics graphics) {
        drawGame(graphics);
        Draw.resetClip(graphics);
        graphics.drawImage(this.dialogImages[0], getWidth() / 2, getHeight() / 2, 17);
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer("人物等级提升至").append(this.player.slots[7].value).append("级").toString(), getWidth() / 2, getHeight() / 2 + 8, 17);
    }

    /**
     * messageState 1 adds the selection message for 21 frames, then play resumes.
     */
    private void drawPetSelectState(Graphics graphics) {
        Draw.resetClip(graphics);
        switch (messageState) {
            case 0:
                drawSelectPet(graphics);
                return;
            case 1:
                drawSelectPet(graphics);
                Draw.resetClip(graphics);
                graphics.drawImage(this.dialogImages[0], getWidth() / 2, getHeight() / 2 + 36 - 15, 17);
                graphics.setColor(16777215);
                graphics.drawString("选择了该宠物", getWidth() / 2, getHeight() / 2 - 7 + 36, 17);
                // Post-increment keeps the message up for 21 frames (messageTimer 0..20). The
                // counter then resets and the state returns to 0.
                if (messageTimer++ >= 20) {
                    messageTimer = 0;
                    setState((byte) 0);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Draws the pet select screen: frame and title, bobbing arrows, the cursor, owned pets and
     * their sprites, the description and level of the pet under the cursor, the pouring gauge and
     * the soft key labels.
     */
    private void drawSelectPet(Graphics graphics) {
        // step marker reported when drawing fails
        int step = 0;
        try {
            Draw.resetClip(graphics);
            drawMenuBackground(graphics);
            graphics.drawImage(this.petImages[12], 3, 224, 20);
            graphics.drawImage(this.petImages[11], 158, 38, 20);
            graphics.drawImage(this.petImages[10], 0, 0, 20);
            // The right half is the left image mirrored.
            Draw.drawRegion(graphics, 0, 0, this.petImages[10].getWidth(), this.petImages[10].getHeight(), this.petImages[10].getWidth(), 0, 1, this.petImages[10]);
            step = 1;
            Draw.resetClip(graphics);
            graphics.setColor(15589444);
            graphics.drawString(this.labelTexts[0], 120, 10, 17);
            graphics.drawImage(this.petImages[0], 14, 66, 20);
            step = 2;
            byte[] offsets = new byte[]{-2, -2, 2, 2};
            // The two arrows bob 2 pixels in opposite directions with different phases.
            graphics.drawImage(this.petImages[4], 120 + offsets[Draw.cycleFrame(7, 10)], 55, 20);
            step = 3;
            Draw.drawRegion(graphics, 0, 0, this.petImages[4].getWidth(), this.petImages[4].getHeight(), 24 - offsets[Draw.cycleFrame(8, 10)], 54, 1, this.petImages[4]);
            // cursorPositions holds x,y pairs indexed by cursorIndex + menuIndex. The image is
            // split into five equal cells, one per pet.
            Draw.drawRegion(graphics, this.petImages[1].getWidth() / 5 * this.cursorIndex, 0, this.petImages[1].getWidth() / 5, this.petImages[1].getHeight(), this.cursorPositions[(this.cursorIndex + this.menuIndex) * 2], this.cursorPositions[(this.cursorIndex + this.menuIndex) * 2 + 1], 0, this.petImages[1]);
            step = 5;
            // petsOwned.length sets how many entries of regionRects (x, y, w, h) and
            // slotPositions (x,y pairs) are read.
            for (int slot = 0; slot < petsOwned.length; slot++) {
                if (petsOwned[slot] == 1) {
                    Draw.drawRegion(graphics, this.regionRects[slot][0], this.regionRects[slot][1], this.regionRects[slot][2], this.regionRects[slot][3], this.slotPositions[slot * 2], this.slotPositions[slot * 2 + 1], 0, this.petImages[2]);
                }
            }
            // Pet sprites draw in screen coordinates here, so the camera is set to 0, 0.
            this.cameraX = 0;
            this.cameraY = 0;
            // This loop runs over petSprites.length and indexes petsOwned, so petsOwned needs at
            // least five entries.
            for (int slot = 0; slot < this.petSprites.length; slot++) {
                if (petsOwned[slot] == 1) {
                    this.petSprites[slot].draw(graphics);
                }
            }
            step = 6;
            // Only the pet under the cursor animates.
            this.petSprites[this.cursorIndex].nextFrame();
            step = 7;
            Draw.resetClip(graphics);
            if (petsOwned[this.cursorIndex] == 1) {
                graphics.drawString(new StringBuffer(String.valueOf(this.petDescriptions[this.cursorIndex][0])).append(" :").toString(), 19, 230, 20);
                graphics.drawString(this.petDescriptions[this.cursorIndex][1], 80, 230, 20);
                step = 8;
                graphics.drawString(this.labelTexts[2], 19, 250, 20);
                graphics.drawString(new StringBuffer("(").append(this.petLevels[this.cursorIndex] + 1).append("/3)").toString(), 90, 250, 20);
                Draw.resetClip(graphics);
                step = 9;
                graphics.drawString(this.labelTexts[1], 200, 44, 17);
                graphics.drawImage(this.petImages[8], 182, 61, 20);
                // While pouring, the pour image shows and a second image flickers with the stake's
                // parity.
                if (this.pouring) {
                    graphics.drawImage(this.petImages[5], 187, 157, 20);
                    if (petStakes[this.cursorIndex] % 2 == 0) {
                        graphics.drawImage(this.petImages[6], 195, 72, 20);
                    }
                }
                graphics.setClip(190, 158 - this.clipHeight, 20, 82);
                graphics.drawImage(this.petImages[7], 195, 86, 20);
                Draw.resetClip(graphics);
                graphics.drawString(this.labelTexts[3], 169, 202, 20);
                graphics.drawString(new StringBuffer().append(this.player.slots[20].value).toString(), 192, 203, 20);
            }
            step = 10;
            Draw.resetClip(graphics);
            for (int i2 = 0; i2 < 2; i2++) {
                Draw.drawRegion(graphics, 0, 0, this.petImages[13].getWidth(), this.petImages[13].getHeight(), i2 * 200, 320 - this.petImages[13].getHeight() - 1, i2, this.petImages[13]);
            }
            for (int i3 = 0; i3 < 2; i3++) {
                Draw.drawRegion(graphics, this.petImages[9].getWidth() / 2 * i3, 0, this.petImages[9].getWidth() / 2, this.petImages[9].getHeight(), i3 * 203 + 5, 320 - this.petImages[9].getHeight() - 8, 0, this.petImages[9]);
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("    drawSelectPet ex  = ").append(e).append("  debug = ").append(step).toString());
            return;
        }
    }

    /**
     * Fills screenBuffer with color unless its first pixel already has it; this method writes the
     * whole buffer at once, so its first pixel tells the colour of all.
     */
    public static final void fillScreenBuffer(int color) {
        if (screenBuffer[0] != color) {
            for (int i = 0; i < screenBuffer.length; i++) {
                screenBuffer[i] = color;
            }
            return;
        }
    }

    /**
     * Draws the upgrade banner: two halves (the right one mirrored) over a translucent band, the
     * first item image, the soul icon with slot 6, and the name of the selected entry.
     */
    public final void drawNameBanner(Graphics graphics, String[] names) {
        int width = this.buttonImages2[0].getWidth();
        int height = this.buttonImages2[0].getHeight();
        int left = 240 - width * 2 >> 1;
        int right = (240 - width * 2 >> 1) + width;
        graphics.drawRGB(screenBuffer, 0, width << 1, left, 56, width << 1, height, true);
        graphics.drawImage(this.buttonImages2[0], left, 56, 20);
        graphics.drawRegion(this.buttonImages2[0], 0, 0, width, height, 2, right, 56, 20);
        graphics.drawImage(this.armamentImages[0], left + 2, 96, 20);
        int soulsX = (240 - this.statusBarImages[4].getWidth() >> 1) - 6;
        int soulsY = 60 + this.armamentImages[0].getHeight() + 6 + 36;
        graphics.drawImage(this.statusBarImages[4], soulsX, soulsY, 20);
        Draw.drawDigits(graphics, this.statusBarImages[2], soulsX + this.statusBarImages[4].getWidth() + 10, soulsY + 2, this.statusBarImages[2].getWidth() / 10, this.statusBarImages[2].getHeight(), this.player.slots[6].value, 2);
        Draw.resetClip(graphics);
        // Centres the selected name. cursorIndex must be a valid index into names.
        int textX = 240 - measureText(names[this.cursorIndex]) >> 1;
         graphics.setColor(16777215);
        graphics.drawString(names[this.cursorIndex], textX, 63, 20);
    }

    /**
     * Draws the arm panel: level, count, cost of the next level and power at the next level (5 per
     * level plus 5), then the gauge.
     */
    public final void drawArm(Graphics graphics) {
        // step marker reported when drawing fails
        int step = 0;
        try {
            Draw.cycleFrame(1, 0);
            step = 1;
            graphics.drawImage(this.armamentImages[9], 169, 139, 20);
            Draw.resetClip(graphics);
            step = 3;
            graphics.drawImage(this.armamentImages[5], 240 - this.armamentImages[5].getWidth() >> 1, 95, 20);
            step = 6;
            int[] values = {Camera.armLevels[armIndex], Camera.armCounts[armIndex], levelCost, Camera.armLevels[armIndex] * 5 + 5};
            step = 2;
            for (int i = 0; i < values.length; i++) {
                // From level 6 upward the third value (levelCost) is left out. The status panel
                // uses 10 as its own limit.
                if (Camera.armLevels[armIndex] >= 6) {
                    if (i != 2) {
                        Draw.drawDigits(graphics, this.armamentImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + 20 * i + 36, Draw.imageWidth(this.armamentImages[8]) / 10, Draw.imageHeight(this.armamentImages[8]), values[i], 1);
                    }
                } else {
                    step = 4;
                    Draw.drawDigits(graphics, this.armamentImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + 20 * i + 36, Draw.imageWidth(this.armamentImages[8]) / 10, Draw.imageHeight(this.armamentImages[8]), values[i], 1);
                }
            }
            step = 5;
            Draw.resetClip(graphics);
            graphics.setColor(43705);
            // The gauge width in pixels equals armGauge, with no clamp.
            graphics.fillRect(34, 226, armGauge, 6);
            // Drawing also advances state: once the gauge reaches the threshold and this arm's step
            // is not done, messageState moves to 1 and the next frame shows the level-up message.
            if (messageState == 0 && armGauge >= gaugeThreshold && !maxLevelReached[armIndex]) {
                messageState = 1;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("draw arm ex ").append(e).append(" debug  ").append(step).toString());
        }
    }

    /**
     * Arm screen by messageState: the panel, plus the level-up note in 1 or the full-level note in
     * 2.
     */
    private void drawArmState(Graphics graphics) {
        Draw.resetClip(graphics);
        switch (messageState) {
            case 0:
                drawNameBanner(graphics, armNames);
                drawArm(graphics);
                return;
            case 1:
                drawNameBanner(graphics, armNames);
                drawArm(graphics);
                drawLevelUpMessage(graphics, armNames[armIndex], Camera.armLevels[armIndex]);
                return;
            case 2:
                drawNameBanner(graphics, armNames);
                drawArm(graphics);
                drawMaxLevelMessage(graphics);
                return;
            default:
                return;
        }
    }

    private void drawMaxLevelMessage(Graphics graphics) {
        graphics.drawImage(this.dialogImages[0], getWidth() / 2, getHeight() / 2 + 36 - 15, 17);
        graphics.setColor(16777215);
        graphics.drawString("级别已升满", getWidth() / 2, getHeight() / 2 - 10 + 36 + 3, 17);
    }

    private void drawLevelUpMessage(Graphics graphics, String name, byte level) {
        graphics.drawImage(this.dialogImages[0], getWidth() / 2, getHeight() / 2 + 36 - 15, 17);
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer(String.valueOf(name)).append("已升至").append(level).append("级").toString(), getWidth() / 2, getHeight() / 2 - 10 + 36 + 3, 17);
    }

    public final void drawStatusState(Graphics graphics) {
        Draw.resetClip(graphics);
        switch (messageState) {
            case 0:
                drawStatusPanel(graphics);
                return;
            case 1:
                drawStatusPanel(graphics);
                drawLevelUpMessage(graphics, statusNames[0], Camera.levelCounts[0]);
                return;
            case 2:
                drawStatusPanel(graphics);
                drawMaxLevelMessage(graphics);
                return;
            default:
                return;
        }
    }

    /**
     * Status panel: same layout as the arm panel, with the status level, its count, the cost and
     * Camera.rewardTotal.
     */
    private void drawStatusPanel(Graphics graphics) {
        drawNameBanner(graphics, statusNames);
        graphics.drawImage(this.armamentImages[12], 33, 154, 20);
        graphics.drawImage(this.armamentImages[11], 92, 208, 20);
        graphics.drawImage(this.armamentImages[14], 240 - this.armamentImages[14].getWidth() >> 1, 95, 20);
        int[] values = {Camera.levelCounts[0], Camera.rewardCounts[0], levelCost, Camera.rewardTotal};
        for (int i = 0; i < values.length; i++) {
            if (Camera.levelCounts[0] >= 10) {
                if (i != 2) {
                    Draw.drawDigits(graphics, this.armamentImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + 20 * i + 36, Draw.imageWidth(this.armamentImages[8]) / 10, Draw.imageHeight(this.armamentImages[8]), values[i], 1);
                }
            } else {
                Draw.drawDigits(graphics, this.armamentImages[8], 113 + i / 3 * 20, 120 - i / 3 * 5 + 20 * i + 36, Draw.imageWidth(this.armamentImages[8]) / 10, Draw.imageHeight(this.armamentImages[8]), values[i], 1);
            }
        }
        Draw.resetClip(graphics);
        graphics.setColor(43705);
        graphics.fillRect(34, 226, statusGauge, 6);
        // Same side effect as in drawArm. This panel always checks maxLevelReached[3] rather than
        // an index chosen by armIndex.
        if (messageState == 0 && statusGauge >= gaugeThreshold && !maxLevelReached[3]) {
            messageState = 1;
        }
    }

    /**
     * Places the hero for the CG at the map's spawn point and starts scripted action 18;
     * initCgState then hides the hero.
     */
    private void initPlayerSprite() {
        try {
            syncPlayerRefs();
            this.player.nextX = this.player.posX = ResourceLoader.spawnPoints[this.currentMap] >> 21 & 2047;
            this.player.posY = this.player.nextY = ResourceLoader.spawnPoints[this.currentMap] >> 10 & 2047;
            this.player.setFlag((byte) 0, (byte) (ResourceLoader.spawnPoints[this.currentMap] & 1));
            this.player.applyMove((byte) 0);
            this.currentAction = 18;
            this.player.setAction(this.currentAction);
            this.player.visible = true;
            this.player.lockState = 0;
            this.loadBarState = 0;
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer("initCgPlayer ex =").append(e).toString());
            return;
        }
    }

    /**
     * Builds the CG actors: the hero's Camera first, then the bosses whose cgBosses column 5 is
     * 21, the track enemies, all people, the wave pool, and five pets lined up 40 pixels apart
     * from x -160 to 0.
     */
    private void initCgActors() {
        try {
            Vector vector = new Vector();
            vector.addElement(this.camera);
            initPlayerSprite();
            for (int i = 0; i < ResourceLoader.cgBosses.length; i++) {
                if (21 == ResourceLoader.cgBosses[i][5]) {
                    vector.addElement(new Boss(1, i, 1));
                }
            }
            if (ResourceLoader.trackEnemyRows != null) {
                for (int i = 0; i < ResourceLoader.trackEnemyRows.length; i++) {
                    vector.addElement(new Boss(2, i, 0));
                }
            }
            if (ResourceLoader.personRows != null) {
                this.people = new Monster2[ResourceLoader.personRows.length];
                for (int i = 0; i < this.people.length; i++) {
                    this.people[i] = new Monster2(i);
                }
            } else {
                this.people = null;
            }
            if (ResourceLoader.waveSets != null) {
                this.waveEnemies = new Boss[actorCount];
                for (int i = 0; i < this.waveEnemies.length; i++) {
                    if (this.waveEnemies[i] == null) {
                        this.waveEnemies[i] = new Boss();
                    }
                }
            }
            for (int i = 0; i < this.petSprites.length; i++) {
                this.petSprites[i] = new Hero();
            }
            for (int i = 0; i < this.petSprites.length; i++) {
                this.petSprites[i].startRun(-160 + i * 40, 80, 21, 12 + i, 1, 37);
            }
            this.actors = new Actor[vector.size()];
            for (int i = 0; i < this.actors.length; i++) {
                this.actors[i] = (Actor) vector.elementAt(i);
            }
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer("initCgActor error =  ").append(e).toString());
            return;
        }
    }

    /**
     * One BubbleEffect per scenery row, with second argument 3; null when the scene has none.
     */
    public final void initScenery() {
        if (ResourceLoader.sceneryRows != null) {
            this.scenery = new BubbleEffect[ResourceLoader.sceneryRows.length];
            for (int i = 0; i < this.scenery.length; i++) {
                this.scenery[i] = new BubbleEffect(i, 3);
            }
            return;
        }
        this.scenery = null;
    }

    /**
     * Makes player and cameraTarget the Camera object, so every reference to the hero goes through
     * it.
     */
    public final void syncPlayerRefs() {
        this.cameraTarget = this.camera;
        this.player = this.camera;
    }

    private void initGameCg(int screen) {
        // step marker reported when initialisation fails
        int step = 0;
        // Actors must exist before initCgState, which indexes them. Each marker records the
        // last stage that finished.
        try {
            initCgActors();
            step = 1;
            initTraps();
            step = 2;
            initSmallGame();
            step = 3;
            initScenery();
            step = 4;
            initCgState(screen);
            step = 5;
        } catch (Exception e) {
            System.out.println(new StringBuffer("    initGameCg er = ").append(e).append("    ,debug = ").append(step).toString());
        }
    }

    /**
     * Sets the CG camera at 288, 32 and holds it there, hides actors 4 to 7 and the hero, shades
     * in from full alpha and switches to the CG screen.
     */
    public final void initCgState(int screen) {
        cameraHeld = true;
        this.cameraX = 288;
        this.cameraY = 32;
        for (int i = 4; i < 8; i++) {
            ((Boss) this.actors[i]).visible = false;
        }
        this.player.visible = false;
        cgFinished = false;
        this.effectStates[3] = 1;
        Draw.alpha = 255;
        screenId = (byte) screen;
        Actor.debugEnabled = true;
    }

    /**
     * One Hazard per auto switch row with second argument 0; checkCollisions rebuilds kind-11
     * switches the same way.
     */
    private void initSwitches() {
        if (ResourceLoader.autoSwitchRows != null) {
            this.autoSwitches = new Hazard[ResourceLoader.autoSwitchRows.length];
            for (int i = 0; i < this.autoSwitches.length; i++) {
                this.autoSwitches[i] = new Hazard(i, 0);
            }
            return;
        }
        this.autoSwitches = null;
    }

    private void updateCg() {
        // step marker reported when an update fails
        int step = 0;
        // Update order: generators, actors, wave enemies, pets, screen, effects, bullets, people,
        // switches, stats, then the pet. The marker logged on failure is the number of stages
        // completed.
        try {
            updateGenerators();
            step = 1;
            updateEntities(this.actors);
            step = 2;
            updateEntities(this.waveEnemies);
            step = 3;
            updatePetSprites();
            step = 4;
            updateScreen();
            step = 5;
            updateEntities(this.effects);
            step = 6;
            updateEntities(this.bullets);
            step = 7;
            updateEntities(this.people);
            step = 8;
            updateEntities(this.autoSwitches);
            step = 9;
            updateEntities(this.stats);
            step = 10;
            updatePet();
            step = 11;
        } catch (Exception e) {
            System.out.println(new StringBuffer("     updateCg er = ").append(e).append("      ,  debug  = ").append(step).toString());
        }
    }

    /**
     * Every pet sprite animates and moves right on each CG frame.
     */
    public final void updatePetSprites() {
        for (int i = 0; i < this.petSprites.length; i++) {
            this.petSprites[i].nextFrame();
            this.petSprites[i].moveRight();
        }
    }

    private void drawScene(Graphics graphics) {
        try {
            this.timeStamps[0] = System.currentTimeMillis();
            // Drawing runs back to front. The blend for effectStates[3] comes after flush so it
            // covers everything drawn before it, and initCgState sets that state to 1.
            this.viewRect = getViewRect();
            drawScreen(graphics);
            this.timeStamps[1] = System.currentTimeMillis();
            drawUnitsMisc(graphics, this.scenery);
            this.timeStamps[2] = System.currentTimeMillis();
            drawFade(graphics);
            drawBlend(graphics, this.effectStates[0], 25);
            drawBackground(graphics);
            this.timeStamps[3] = System.currentTimeMillis();
            drawProjectiles(graphics, this.stats);
            drawOverlays(graphics, this.stats);
            drawActors(graphics);
            this.timeStamps[4] = System.currentTimeMillis();
            drawSprites(graphics);
            drawPetSprites(graphics);
            drawPet(graphics);
            this.timeStamps[5] = System.currentTimeMillis();
            drawUnitsInView(graphics, this.bullets);
            this.timeStamps[6] = System.currentTimeMillis();
            drawUnitsMisc(graphics, this.effects);
            drawPeople(graphics, this.people);
            this.timeStamps[7] = System.currentTimeMillis();
            drawObjects(graphics, this.stats);
            drawUnitsRange(graphics, this.scenery);
            Draw.finishLayer(graphics);
            drawBlend(graphics, this.effectStates[3], 25);
            this.timeStamps[8] = System.currentTimeMillis();
            drawDialogLine(graphics);
            this.timeStamps[9] = System.currentTimeMillis();
        } catch (Exception e) {
            System.out.println(new StringBuffer("draw  ").append(e).toString());
        }
    }

    public int tickCount;
    public int frameCount;
    private short creditsY = 320;
    public static boolean soundLoaded = false;
    public static boolean vibrateOn;
    public boolean gameOver = false;
    public Image[] gameOverImages = new Image[2];
    public Image[] buttonImages = new Image[8];
    public Image[] worldMapImages = new Image[13];
    public Image[] portraitImages = new Image[10];
    public static boolean debugOverlay;
    public int optionIndex;
    public static final String[] musicLabels = {"开启音乐", "关闭音乐"};
    public int spinFrame;
    public static int spinIndex;
    public static final byte[] spinOffsets = {0, -1, -2, -1};
    public static final byte[] spinColumns = {0, 1, 2, 3};
    public static final String[] hintTexts = {"能量不足", "生命不足", "魂不足", "获得奖励"};
    public static final String[] bannerTexts = {"", "", "按5键打开地图", "请先接受任务", "任务已更新", "生命危险", "该地区尚未开启"};
    public static int floatRise;
    public static int popupTicks;
    public static boolean bonusHintVisible;
    public static boolean hintVisible;
    public static boolean noticeVisible;
    public static boolean warningVisible;
    public static int achieveTimer;
    private static final byte[] blinkPattern = {1, 1, 1, 1, 0, 0, 0, 0};

    /**
     * Draws the pet sprites that are active and visible.
     */
    public final void drawPetSprites(Graphics graphics) {
        for (int index = 0; index < this.petSprites.length; index++) {
            if (this.petSprites[index].active && this.petSprites[index].visible) {
                this.petSprites[index].draw(graphics);
            }
        }
    }

    // Fills a square of side 2 * actionTicks around the centre of every 16-pixel cell.
    private void drawTileTransition(Graphics graphics) {
        // 16 columns and 21 rows cover 240 by 320 and one row more; at actionTicks 8 the 16-pixel
        // squares meet and the screen is filled.
        for (int col = 0; col <= 15; col++) {
            for (int row = 0; row <= 20; row++) {
                graphics.fillRect(8 + col * 16 - this.actionTicks, 8 + row * 16 - this.actionTicks, 2 * this.actionTicks, 2 * this.actionTicks);
            }
        }
    }

    /**
     * Message screen (display 4): the menu backdrop with entry 30 of uiTexts centred.
     */
    private void drawMessageScreen(Graphics graphics) {
        this.drawMenuBackground(graphics);
        graphics.setColor(8026746);
        graphics.drawString(ResourceLoader.uiTexts[30], this.getWidth() / 2, this.getHeight() / 2, 17);
        this.drawBottomRightIcon(graphics);
    }

    /**
     * The backdrop image covers the left 120 pixels and its mirror the right 120.
     */
    private void drawMenuBackground(Graphics graphics) {
        graphics.drawImage(this.bgImages[0], 0, 0, 20);
        Draw.drawRegion(graphics, 0, 0, 120, 320, 120, 0, 1, this.bgImages[0]);
        Draw.resetClip(graphics);
    }

    /**
     * Settings screen: the cursor follows musicOn, so it always shows the current state.
     */
    private void drawSettingsPage(Graphics graphics) {
        try {
            Draw.resetClip(graphics);
            this.menuIndex = this.musicOn ? 0 : 1;

            for(int index = 0; index < musicLabels.length; index++) {
                this.drawOutlinedText(graphics, musicLabels[index], this.getWidth() / 2, (320 - this.buttonImages2[0].getHeight() >> 1) + 76 + 36 * index, 17, 0, index == this.menuIndex ? 15725445 : 6316341);
            }

            graphics.drawImage(this.buttonImages[4], 60, 138 + 36 * this.menuIndex, 20);
            this.drawBottomRightIcon(graphics);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("drawSetting =  ").append(e).toString());
        }

    }

    /**
     * Settings panel of the in-game menu, with its cursor on optionIndex.
     */
    private void drawSettingsPanel(Graphics graphics) {
        try {
            Draw.resetClip(graphics);

            for(int index = 0; index < musicLabels.length; index++) {
                this.drawOutlinedText(graphics, musicLabels[index], this.getWidth() / 2, (320 - this.buttonImages2[0].getHeight() >> 1) + 76 + 36 * index, 17, 0, index == this.optionIndex ? 15725445 : 6316341);
            }

            graphics.drawImage(this.buttonImages[4], 60, 138 + 36 * this.optionIndex, 20);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("drawSetting =  ").append(e).toString());
        }

    }

    /**
     * Help page of the in-game menu: the lines of helpPage, 'page / pages' at the bottom, arrows
     * pushed out by 0 to 2 pixels, and the back label.
     */
    public final void drawTextPage(Graphics graphics, String[] lines) {
        graphics.setClip(0, 0, 240, 320);
        this.drawMenuBackground(graphics);
        this.drawPagedText(graphics, lines, this.helpPage);
        graphics.setColor(16777215);
        graphics.drawString(String.valueOf(this.helpPage + 1), 108, 287, 20);
        graphics.drawString("/", 120, 287, 20);
        // Pages are rounded up: 17 lines at 8 per page give 3.
        graphics.drawString(String.valueOf(lines.length % this.itemsPerPage != 0 ? lines.length / this.itemsPerPage + 1 : lines.length / this.itemsPerPage), 130, 287, 20);
        int arrowShift;
        if (this.arrowFrame <= 2) {
            arrowShift = this.arrowFrame++;
        } else {
            arrowShift = 0;
            this.arrowFrame = 0;
        }

        Draw.drawRegion(graphics, 0, 0, 9, 13, 75 - arrowShift, 287, 0, this.buttonImages[0]);
        graphics.setClip(0, 0, 240, 320);
        Draw.drawRegion(graphics, 0, 0, 9, 13, 156 + arrowShift, 287, 1, this.buttonImages[0]);
        this.drawBottomRightIcon(graphics);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16777215);
        graphics.drawString("返回", 195, 295, 20);
        graphics.setClip(0, 0, 240, 320);
    }

    private static int measureText(String text) {
        return smallFont.stringWidth(text);
    }

    /**
     * Main menu: backdrop, title and menu panel, the entry under cursorIndex from a six-frame
     * strip, blinking arrows either side, and the shade.
     */
    private void drawMainMenu(Graphics graphics) {
        int debugStep = 0;

        try {
            debugStep = 1;
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            this.drawBackdropScene(graphics);
            debugStep = 2;
            Draw.prepareLayer(graphics, 1);
            debugStep = 3;
            Draw.resetClip(graphics);
            graphics.drawImage(this.buttonImages[1], 240 - this.buttonImages[1].getWidth(), 1 + this.buttonImages[2].getHeight() + 5, 20);
            graphics.drawImage(this.buttonImages[2], (240 - this.buttonImages[2].getWidth()) / 2, 10, 20);
            graphics.drawImage(this.buttonImages[7], 0, 320 - this.buttonImages[7].getHeight(), 20);
            Draw.resetClip(graphics);
            debugStep = 4;
            graphics.drawImage(this.buttonImages[5], 240 - this.buttonImages[5].getWidth(), 320 - this.buttonImages[5].getHeight() - 23 + 7, 20);
            Draw.drawFrame(graphics, 240 - this.buttonImages[5].getWidth() + 5, 320 - this.buttonImages[5].getHeight() - 20 + 7, this.buttonImages[3].getWidth(), this.buttonImages[3].getHeight() / 6, this.cursorIndex, this.buttonImages[3]);
            if (Draw.cycleFrame(0, 12) == 1) {
                Draw.drawRegion(graphics, 0, 0, 9, 13, 232, 320 - this.buttonImages[5].getHeight() - 18 + 7, 1, this.buttonImages[0]);
                Draw.drawRegion(graphics, 0, 0, 9, 13, 240 - this.buttonImages[5].getWidth() - 5, 320 - this.buttonImages[5].getHeight() - 18 + 7, 0, this.buttonImages[0]);
            }

            debugStep = 5;
            this.drawBlend(graphics, this.effectStates[0], 25);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("draw main menu ex=  ").append(e).append(",debug ").append(debugStep).toString());
        }

    }

    private void drawBlinkingText(Graphics graphics, String text, int color) {
        Draw.resetClip(graphics);
        if (this.blinkIndex < blinkPattern.length - 1) {
            ++this.blinkIndex;
        } else {
            this.blinkIndex = 0;
        }

        if (blinkPattern[this.blinkIndex] == 1) {
            graphics.setColor(color);
            graphics.drawString(text, 200, 300, 20);
        }

    }

    private void drawWorldMap(Graphics graphics) {
        switch(worldMapMode) {
            case 0:
                this.drawSelectScene(graphics);
                Draw.resetClip(graphics);
                String leftLabel = ResourceLoader.uiTexts[9];
                String rightLabel = ResourceLoader.uiTexts[11];
                graphics.setColor(0);
                graphics.drawString(leftLabel, 11, 300, 20);
                graphics.setColor(14733480);
                graphics.drawString(leftLabel, 10, 299, 20);
                graphics.setColor(0);
                graphics.drawString(rightLabel, 240 - measureText(rightLabel) - 10 + 1, 299, 20);
                graphics.setColor(14733480);
                graphics.drawString(rightLabel, 240 - measureText(rightLabel) - 10 + 2, 299, 20);
                break;
            case 1:
                this.drawSelectScene(graphics);
                this.drawReturnPrompt(graphics);
                break;
            case 2:
                this.drawSelectScene(graphics);
                this.drawSchoolPrompt(graphics);
        }

    }

    private void drawSelectScene(Graphics graphics) {
        byte debugStep = 0;

        try {
            if (this.selectFrame < 4) {
                ++this.selectFrame;
            }

            Draw.resetClip(graphics);
            graphics.drawImage(this.worldMapImages[0], 0, 0, 20);
            Draw.resetClip(graphics);
            graphics.drawImage(this.worldMapImages[2], this.worldMapImages[2].getWidth(), 0, 20);
            Draw.drawRegion(graphics, 0, 0, 120, 36, 0, 0, 1, this.worldMapImages[2]);
            Draw.resetClip(graphics);
            if (this.selectFrame < 2) {
                graphics.setColor(0);
                graphics.fillRect(87, 9, 65, 19);
            } else if (this.selectFrame <= 3) {
                graphics.setColor(16777215);
                graphics.fillRect(87, 9, 65, 19);
            } else {
                // worldMapImages[12] is cut into 10 equal rows picked by worldMapNode. For a height
                // of 300, worldMapNode 3 reads rows 90 to 119. worldMapNode must therefore be 0 to
                // 9, which also matches the ten portraitImages.
                Draw.drawRegion(graphics, 0, this.worldMapImages[12].getHeight() / 10 * worldMapNode, this.worldMapImages[12].getWidth(), this.worldMapImages[12].getHeight() / 10, 120 - this.worldMapImages[12].getWidth() / 2, 11, 0, this.worldMapImages[12]);
            }

            // Vertical bobbing offsets, indexed by an animation frame
            byte[] bobOffsets = new byte[]{-2, -2, 2, 2};
            Draw.resetClip(graphics);
            graphics.drawImage(this.worldMapImages[1], 86, 101 + bobOffsets[Draw.cycleFrame(0, 1)], 20);
            graphics.drawImage(this.worldMapImages[7], 112, 115 + bobOffsets[Draw.cycleFrame(9, 1)], 20);
            byte[] frameIds = new byte[]{8, 9, 10, 11};
            Draw.resetClip(graphics);
            graphics.drawImage(this.worldMapImages[frameIds[Draw.cycleFrame(3, 8)]], 31, 35, 20);

            for(int scene = 3; scene < Game.stageStates.length; scene++) {
                if (Game.stageStates[scene] != -1 && scene != 0) {
                    // worldMapPoints holds x,y pairs: slot s is at [2s] and [2s+1], e.g. slot 4
                    // reads entries 8 and 9. A stage state of -1 draws no marker.
                    graphics.drawImage(this.worldMapImages[7], this.worldMapPoints[Game.stageNodes[scene] * 2], this.worldMapPoints[Game.stageNodes[scene] * 2 + 1], 20);
                }

                if (Game.stageStates[scene] == 0) {
                    // worldMapImages[6] holds four frames side by side. The frame is drawn 7 pixels
                    // left of and 8 above the slot point, bobbing with the others.
                    Draw.drawRegion(graphics, this.worldMapImages[6].getWidth() / 4 * Draw.cycleFrame(1, 8), 0, this.worldMapImages[6].getWidth() / 4, this.worldMapImages[6].getHeight(), this.worldMapPoints[Game.stageNodes[scene] * 2] - 7, this.worldMapPoints[Game.stageNodes[scene] * 2 + 1] + bobOffsets[Draw.cycleFrame(2, 1)] - 8, 0, this.worldMapImages[6]);
                }
            }

            Draw.resetClip(graphics);
            this.cameraX = 0;
            this.cameraY = 0;
            this.worldMapMarker.nextFrame();
            // The marker stands on the current node's point.
            this.worldMapMarker.posX = this.worldMapPoints[worldMapNode * 2];
            this.worldMapMarker.posY = this.worldMapPoints[worldMapNode * 2 + 1];
            this.worldMapMarker.draw(graphics);
            Draw.resetClip(graphics);
            if (this.selectFrame < 2) {
                graphics.setColor(0);
                graphics.fillRect(71, 266, 98, 48);
            } else if (this.selectFrame <= 3) {
                graphics.setColor(16777215);
                graphics.fillRect(71, 266, 98, 48);
            } else {
                graphics.drawImage(this.portraitImages[worldMapNode], 70, 266, 20);
            }

            Draw.resetClip(graphics);
            graphics.drawImage(this.worldMapImages[3], this.worldMapImages[3].getWidth(), 320 - this.worldMapImages[3].getHeight(), 20);
            Draw.drawRegion(graphics, 0, 0, this.worldMapImages[3].getWidth(), this.worldMapImages[3].getHeight(), 0, 320 - this.worldMapImages[3].getHeight(), 1, this.worldMapImages[3]);
            byte firstScene = this.worldMapScenes[worldMapNode][0];

            if (!this.isNodeOpen(findWorldMapNode(firstScene))) {
                Draw.resetClip(graphics);
                graphics.drawImage(this.worldMapImages[4], 85, 259, 20);
            }

            this.drawEvent(graphics, 8);
            ++this.recordCount;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("drawSelectScene errror  ").append(e).append(",debug ").append(debugStep).toString());
        }

    }

    // Splits the text at each '&'; text after the last '&' is not returned.
    private static String[] splitAmpersand(String text) {
        try {
            Vector parts = new Vector();
            int pos = 0;

            for(int start = 0; pos < text.length(); pos++) {
                if (text.charAt(pos) == '&') {
                    parts.addElement(text.substring(start, pos));
                    start = pos + 1;
                }
            }

            String[] result = new String[parts.size()];
            parts.copyInto(result);
            return result;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("retunStr error  = ").append(e).toString());
            return null;
        }
    }

    private void drawCredits(Graphics graphics) {
        // Because && short-circuits, blinkIndex only counts while creditsY is 220 or less, and
        // it is then held at 56. drawBlinkingText uses the same field as its blink cursor and
        // sends any value at or past the pattern's last index back to 0, so the 56 left here
        // cannot index past the pattern there.
        if (this.creditsY <= 220 && this.blinkIndex++ >= 56) {
            this.blinkIndex = 56;
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        Draw.prepareLayer(graphics, 2);
        Draw.resetClip(graphics);
        graphics.setColor(16777215);

        for(int line = 0; line < ResourceLoader.creditTexts.length; line++) {
            graphics.drawString(ResourceLoader.creditTexts[line], this.getWidth() / 2, line * 20 + this.creditsY, 17);
        }

        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 80);
        graphics.setColor(0);
        graphics.fillRect(0, 240, 240, 80);
        graphics.setColor(16711680);
        graphics.fillRect(0, 239, 240, 1);
        graphics.fillRect(0, 80, 240, 1);
        graphics.setColor(16777215);
        if (this.actionTicks < blinkPattern.length - 1) {
            ++this.actionTicks;
        } else {
            this.actionTicks = 0;
        }

        if (blinkPattern[this.actionTicks] == 1) {
            graphics.drawString(ResourceLoader.uiTexts[25], 240 - measureText(ResourceLoader.uiTexts[25]) - 10, 297, 20);
        }
    }

    private void drawGameOverMenu(Graphics graphics) {
        this.drawGame(graphics);
        Draw.resetClip(graphics);
        graphics.drawImage(this.gameOverImages[0], this.getWidth() / 2, this.getHeight() / 2, 3);
        graphics.setColor(16777215);
        graphics.drawString("再次挑战", this.getWidth() / 2, this.getHeight() / 2 - 15, 17);
        graphics.drawString("退出游戏", this.getWidth() / 2, this.getHeight() / 2 + 15, 17);
        graphics.drawImage(this.gameOverImages[1], 57, 145 + this.menuIndex * 30, 20);
    }

    private void drawContinuePrompt(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        graphics.drawString("按任意键继续", this.getWidth() / 2, this.getHeight() / 2, 17);
    }

    private void drawGame(Graphics graphics) {
        int debugStep = 0;

        try {
            debugStep = 2000;
            this.viewRect = this.getViewRect();
            debugStep = 2001;
            this.drawScreen(graphics);
            debugStep = 1;
            this.drawUnitsMisc(graphics, this.scenery);
            debugStep = 2;
            this.drawUnits(graphics, this.spawns);
            debugStep = 3;
            this.drawUnits(graphics, this.zoneLayers);
            debugStep = 3334;
            this.drawUnits(graphics, this.autoSwitches);
            debugStep = 4;
            this.drawPeople(graphics, this.people);
            debugStep = 61;
            this.drawDoors(graphics);
            debugStep = 62;
            this.drawUnitsSpecial(graphics, this.scenery);
            debugStep = 63;
            this.drawFade(graphics);
            this.drawBackground(graphics);
            this.drawBlend(graphics, this.effectStates[0], 25);
            this.drawProjectiles(graphics, this.stats);
            this.drawMarkers(graphics, this.stats);
            debugStep = 11;
            this.drawOverlays(graphics, this.stats);
            this.drawSprites(graphics);
            debugStep = 12;
            this.drawActors(graphics);
            debugStep = 120;
            this.drawPet(graphics);
            debugStep = 121;
            if (this.newPet != null && this.newPet.visible) {
                this.newPet.draw(graphics);
            }

            debugStep = 123;
            this.drawEvent(graphics, 7);
            this.drawEvent(graphics, 0);
            this.drawEvent(graphics, 6);
            this.drawEvent(graphics, 1);
            this.drawEvent(graphics, 5);
            debugStep = 13;
            this.drawUnitsInView(graphics, this.bullets);
            debugStep = 14;
            this.drawUnitsMisc(graphics, this.effects);
            debugStep = 15;
            this.drawUnits(graphics, this.drops);
            debugStep = 9;
            this.drawObjects(graphics, this.stats);
            this.drawUnitsRange(graphics, this.scenery);
            this.drawTalkHint(graphics);
            this.drawHud(graphics);
            this.drawBanner(graphics);
            debugStep = 17;
            this.updateLeaveHold(graphics);
            debugStep = 21;
            this.drawHoldBar(graphics);
            debugStep = 22;
            Draw.prepareLayer(graphics, 2);
            debugStep = 20;
            this.updateSkipHold(graphics);
            this.drawDialogLine(graphics);
            Draw.finishLayer(graphics);
            debugStep = 24;
            this.drawBlend(graphics, this.effectStates[3], 25);
            debugStep = 27;
            this.drawSpecialEffect(graphics);
            this.drawCombo(graphics);
            this.drawEvent(graphics, 2);
            this.drawEvent(graphics, 4);
            this.drawOverlay(graphics);
            if (!debugOverlay) {
                return;
            }

            Draw.drawDebugInfo(graphics);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("drawGaming error = ").append(e).append(" debug =  ").append(debugStep).toString());
        }

    }

    public final void drawOverlay(Graphics graphics) {
        if (this.dialog != null) {
            this.dialog.draw(graphics);
            if (!this.dialog.showing) {
                this.dialog = null;
            }
        }

    }

    private void drawEvent(Graphics graphics, int eventId) {
        switch(eventId) {
            case 0:
                if (this.inMapZone) {
                    Draw.resetClip(graphics);
                    if (spinIndex++ >= spinOffsets.length - 1) {
                        spinIndex = 0;
                    }

                    graphics.drawRegion(this.tileImages[66], spinColumns[this.spinFrame] * 29, 0, 29, 29, 0, this.player.posX - this.cameraX - 15, this.player.posY - this.cameraY - 85 + spinOffsets[spinIndex], 20);
                    this.spinFrame = this.spinFrame > 2 ? 0 : this.spinFrame + 1;
                }
                break;
            case 1:
                if (hintVisible) {
                    this.drawFloatingText(graphics, hintTexts[Camera.hintIndex], this.player.posX - 30, this.player.posY - 70 - floatRise, 1);
                }
                break;
            case 2:
                if (screenId == 0 && this.gameState == 0 && this.skipHoldCount != 0) {
                    if (!this.gameControl.isStageOpen(this.gameControl.getStage())) {
                        Draw.resetClip(graphics);
                        graphics.drawImage(this.dialogImages[1], this.getWidth() / 2, this.getHeight() / 2 - 40 - 48, 17);
                        graphics.setColor(16777215);
                        graphics.drawString(bannerTexts[3], this.getWidth() / 2, this.getHeight() / 2 + 8 - 40 - 48, 17);
                    }
                }
                break;
            case 4:
                if (screenId == 0 && this.gameState == 0) {
                    // Both key hints advance the same static achieveTimer. Each shows for about 51
                    // frames and then sets its tutorialFlags flag, so it never shows again. When
                    // several checks here are active in one frame, each adds to the shared count.
                    if (this.gameControl.getStageState(0) == 0 && tutorialFlags[3] == 0) {
                        this.drawKeys(graphics, 655, 330, KEY_NUM4);
                        if (achieveTimer++ >= 50) {
                            tutorialFlags[3] = 1;
                            achieveTimer = 0;
                        }
                    }

                    if (this.gameControl.getStageState(1) == 0 && tutorialFlags[4] == 0) {
                        this.drawKeys(graphics, 440, 272, KEY_NUM6);
                        if (achieveTimer++ >= 50) {
                            achieveTimer = 0;
                            tutorialFlags[4] = 1;
                        }
                    }

                    if (this.gameControl.getStageState(3) == 0) {
                        // The check reads achieveTimer before the increment, so the banner first
                        // shows once the timer has passed 80. Setting it back to 80 at 100 keeps
                        // the banner up every frame for as long as tutorialFlags[2] stays 0.
                        if (tutorialFlags[2] == 0 && achieveTimer++ >= 80) {
                            graphics.drawImage(this.dialogImages[1], this.getWidth() / 2, this.getHeight() / 2 - 40 - 48, 17);
                            graphics.setColor(16777215);
                            graphics.drawString(bannerTexts[2], this.getWidth() / 2, this.getHeight() / 2 + 8 - 40 - 48, 17);
                            if (achieveTimer >= 100) {
                                achieveTimer = 80;
                            }
                        }
                    }

                    if (this.gameControl.getStage() >= 4) {
                        Draw.resetClip(graphics);
                        if (this.gameControl.getStageState(this.gameControl.getStage()) == -1) {
                            graphics.drawImage(this.dialogImages[1], this.getWidth() / 2, this.getHeight() / 2 - 88, 17);
                            graphics.setColor(16777215);
                            graphics.drawString(bannerTexts[3], this.getWidth() / 2, this.getHeight() / 2 + 8 - 88, 17);
                        }
                    }
                }
                break;
            case 5:
                if (bonusHintVisible) {
                    this.drawFloatingText(graphics, hintTexts[3], this.player.posX - 30, this.player.posY - 70 - floatRise, 5);
                }
                break;
            case 6:
                if (noticeVisible) {
                    Draw.resetClip(graphics);
                    graphics.drawImage(this.dialogImages[1], this.getWidth() / 2, this.getHeight() / 2 - 40 - 8, 17);
                    graphics.setColor(16777215);
                    graphics.drawString(bannerTexts[4], this.getWidth() / 2, this.getHeight() / 2 + 8 - 40 - 8, 17);
                    if (popupTicks++ >= 20) {
                        popupTicks = 0;
                        noticeVisible = false;
                    }
                }
                break;
            case 7:
                if (warningVisible) {
                    Draw.resetClip(graphics);
                    graphics.drawImage(this.dialogImages[1], this.getWidth() / 2, this.getHeight() / 2 - 88 + 40, 17);
                    graphics.setColor(16711680);
                    graphics.drawString(bannerTexts[5], this.getWidth() / 2, this.getHeight() / 2 + 8 - 88 + 40, 17);
                    if (popupTicks++ >= 20) {
                        warningVisible = false;
                        popupTicks = 0;
                    }
                }
                break;
            case 8:
                if (this.blockedHintShown) {
                    Draw.resetClip(graphics);
                    graphics.drawImage(this.dialogImages[1], this.getWidth() / 2, this.getHeight() / 2 - 88 + 40, 17);
                    graphics.setColor(16711680);
                    graphics.drawString(bannerTexts[6], this.getWidth() / 2, this.getHeight() / 2 + 8 - 88 + 40, 17);
                    if (popupTicks++ >= 20) {
                        this.blockedHintShown = false;
                        popupTicks = 0;
                    }
                }
        }

    }

    public final void drawFloatingText(Graphics graphics, String text, int x, int y, int eventId) {
        Draw.resetClip(graphics);
        if (popupTicks++ % 2 == 0) {
            graphics.setColor(16711680);
        } else {
            graphics.setColor(16777215);
        }

        graphics.drawString(text, x - this.cameraX, y - this.cameraY, 20);
        // The text rises by 2 pixels a frame and is hidden once it has risen 50
        if (floatRise >= 50) {
            popupTicks = 0;
            floatRise = 0;
            switch(eventId) {
                case 1:
                    hintVisible = false;
                    break;
                case 5:
                    bonusHintVisible = false;
            }
        } else {
            floatRise += 2;
        }
    }

    public final void resetTextTimers() {
        floatRise = 0;
        popupTicks = 0;
    }

    private void drawPet(Graphics graphics) {
        if (this.pet.visible) {
            this.pet.draw(graphics);
        }

    }

    /**
     * The 5 key hint, bobbing above the person the hero can talk to (found by updateTalkTarget).
     */
    private void drawTalkHint(Graphics graphics) {
        if (this.gameState == 0 && this.talkTarget > 0 && this.people != null && this.talkTarget <= this.people.length) {
            int[] box = this.people[this.talkTarget - 1].getBounds(false);
            this.drawKeys(graphics, box[0] + box[2] / 2, box[1] - 14 + (this.hintBobStep < 2 ? -2 : 2), KEY_NUM5);
        }
    }

    /**
     * While a key is held to skip a demo (gameStates 4 and 5: skipHoldCount falls from 30 to 0) or
     * to leave gameStates 8 and 9 (leaveHoldCount falls from 32 to 0), a white bar along the bottom
     * fills as the hold goes on.
     */
    private void drawHoldBar(Graphics graphics) {
        int done = 0;
        // the same screens as updateSkipHold's hold check
        if ((this.gameState == 4 || this.gameState == 5 && screenId != 3) && screenId != 1) {
            done = (30 - this.skipHoldCount) * 8;
        } else if (this.gameState == 8 || this.gameState == 9) {
            done = (32 - this.leaveHoldCount) * 15 / 2;
        }
        if (this.keyHeld && done > 0) {
            Draw.resetClip(graphics);
            graphics.setColor(16777215);
            graphics.fillRect(0, 316, done, 4);
        }
    }

  /**
   * 5 is the select-menu case in drawGameMenu, so that menu is shown first.
   */
  private byte menuState = 5;
  public int selectionIndex;
  private short revealEnd;
  public short layer4DriftX;
  public byte speakerIndex;
  public byte portraitSide;
  public byte[] cellDefs;
  public byte[] cachedBytesU;

  public Image[] headImages = new Image[12];



  public Image[] bgImages = new Image[7];

  public boolean turningRight;
  public boolean turningLeft;
  /**
   * Indexed by portraitIndex, entries 0 to 13, as 0xRRGGBB ints.
   */
  public static int[] textColors = { 10079487, 16737792, 8421376, 13434828,
    16751052, 16751052, 16711680, 14588035, 3368703, 8388608, 16777011, 14060376,
    14060376, 14060376 };
  public static String[] speakerNames = { "主角：", "长老：", "村民：", "商人：", "士兵：", "神兽：", "魔王：", "旁白：" };
  public int listPageIndex;
  private int comboHoldFrames;
  public static int scrollOffset;
  public static String[] menuItems = { "游戏设置", "游戏帮助", "返回主菜单" };
  public static String[] attributeNames = { "等级", "经验", "生命", "能量", "攻击", "防御" };
  private int transitionWidth;

  private void drawDoors(Graphics graphics)
  {
    if (this.doors != null)
    {
      try {
        for (int i = 0; i < this.doors.length; i++) {
          if ((this.doors[i].isActive()) && (
            intersects(this.doors[i].getBounds(), getViewRect()))) {
            this.doors[i].draw(graphics);
          }
        }
        return;
      }
      catch (Exception e)
      {
        System.out.println(" ex = " + e + "  harmCut.length = " + this.doors.length);
        return;
      }
    }
  }

  private void drawCombo(Graphics graphics)
  {
    Draw.resetClip(graphics);

    if (this.hitCombo != 0) {
      // poppedHitCombo holds the last value drawn in the large style. A new value gets one frame in
      // that style, and later frames of the same value use the smaller style.
      if (this.poppedHitCombo != this.hitCombo) {
        this.poppedHitCombo = this.hitCombo;

        graphics.drawImage(this.statusBarImages[20], 140, 90, 20);
        Draw.drawDigits(graphics, this.statusBarImages[21], 200, 80, 18, 25, this.hitCombo, 1);
        this.countdownPopIndex = 0;
      }
      else if (this.hitCombo < 100) {
        graphics.drawImage(this.statusBarImages[18], 90, 40, 20);
        Draw.drawDigits(graphics, this.statusBarImages[19], 215, 35, 33, 42, this.hitCombo, 1);
      }
      else {
        graphics.drawImage(this.statusBarImages[18], 60, 40, 20);
        Draw.drawDigits(graphics, this.statusBarImages[19], 185, 25, 33, 42, this.hitCombo, 1);
      }
      if (this.countdownPopIndex <= this.hitCombo) {
        Draw.randomBetween(-10, 10);
        Draw.randomBetween(-10, 10);
        this.countdownPopIndex += 1;
      }
    }
    // clear the counter once it has stayed unchanged for 15 frames
    if (this.hitCombo != 0) {
      if (this.prevHitCombo == this.hitCombo) {
        this.comboHoldFrames += 1;
        if (this.comboHoldFrames >= 15) {
          this.comboHoldFrames = 0;
          this.hitCombo = 0;
          this.poppedHitCombo = 0;
          this.countdownPopIndex = 0;
        }
      } else {
        this.comboHoldFrames = 0;
      }
    }
    // prevHitCombo is this frame's value, compared on the next frame for the hold count.
    this.prevHitCombo = this.hitCombo;
  }

  public final void drawScrollSelector(Graphics graphics, int labelCount)
  {
    int arrowShift = 0; int slotShift = 0; int l = 0;
    if (this.turningRight) {
      scrollOffset -= 20;
      if (scrollOffset % 60 == 0) {
        this.turningRight = false;
        scrollOffset = 0;
        menuTab = menuTab != labelCount - 1 ? menuTab + 1 : 0;
      }
    }
    if (this.turningLeft) {
      scrollOffset += 20;
      if (scrollOffset % 60 == 0) {
        this.turningLeft = false;
        scrollOffset = 0;
        menuTab = menuTab != 0 ? menuTab - 1 : labelCount - 1;
      }
    }
    slotShift = labelCount - 2;
    for (l = 0; l < labelCount; l++) {
      graphics.setColor(6316341);
      // Slot l = 2 sits at x = 104 and shows the current label. With 5 labels and menuTab 0,
      // slots 0 to 4 show labels 3, 4, 0, 1, 2.
      graphics.drawString(Draw.labels[((l + slotShift + menuTab) % labelCount)], 104 + (l - 2) * 60 + scrollOffset, 64, 20);
    }

    graphics.setColor(15725445);
    graphics.drawString(Draw.labels[menuTab], 104 + scrollOffset, 64, 20);
    if (scrollOffset == 0) {
      // arrows use the current frame, then the frame advances
      arrowShift = this.arrowFrame;
      if (arrowShift <= 2) {
        this.arrowFrame += 1;
      } else {
        this.arrowFrame = (arrowShift = 0);
      }
      Draw.drawMarker(graphics, 104 + arrowShift - 10, 74, 2, 15725445);
      Draw.drawMarker(graphics, 148 - arrowShift, 74, 3, 15725445);
    }
  }

  private void drawSelectMenu(Graphics graphics) {
    graphics.setClip(0, 0, 240, 320);
    if (this.transitionWidth < this.buttonImages2[0].getWidth()) {
      return;
    }
    // menuArrowFrame cycles 0, 1, 2, 3 and pushes the two arrows outward by up to 3 pixels.
    if (this.menuArrowFrame <= 2) {
      this.menuArrowFrame += 1;
    } else {
      this.menuArrowFrame = 0;
    }
    graphics.drawImage(this.bgImages[1], 33, 106 + this.menuIndex * 24, 20);
    Draw.drawRegion(graphics, 0, 0, this.bgImages[1].getWidth(), this.bgImages[1].getHeight(), 120, 106 + this.menuIndex * 24, 1, this.bgImages[1]);


    Draw.drawRegion(graphics, 0, 0, this.buttonImages[0].getWidth(), this.buttonImages[0].getHeight(), 37 - this.menuArrowFrame, 115 + this.menuIndex * 24, 1, this.buttonImages[0]);


    Draw.drawRegion(graphics, 0, 0, this.buttonImages[0].getWidth(), this.buttonImages[0].getHeight(), 194 + this.menuArrowFrame, 115 + this.menuIndex * 24, 0, this.buttonImages[0]);


    graphics.setClip(0, 0, 240, 320);
    for (int j = 0; j < menuItems.length; j++) {
      int color = j == this.menuIndex ? 15725445 : 6316341;

      drawOutlinedText(graphics, menuItems[j], getWidth() / 2, (320 - this.buttonImages2[0].getHeight() >> 1) + 56 + 24 * j, 17, 0, color);
    }
  }

  private void drawTaskPanel(Graphics graphics)
  {
    Draw.resetClip(graphics);

    for (int i = 0; i < 5; i++) {
      graphics.drawImage(this.buttonImages2[3], 35, 118 + i * 24, 20);
    }

    graphics.setColor(15589446);
    graphics.fillRect(110, 92, 1, 170);
    graphics.setColor(4325377);
    graphics.fillRect(111, 92, 95, 168);
    graphics.drawImage(this.buttonImages2[2], 198, 253, 20);
    graphics.setColor(15720008);
    int firstTask = 0;
    // firstTask is the first entry listed: 0, 7 or 14, depending on stage and flags. Rows are
    // placed relative to firstTask, 24 pixels apart.
    if ((this.gameControl.getStage() >= 7) && ((this.gameControl.getStageState(6) != 1) || (this.gameControl.getStageState(7) != -1))) {
      if (((this.gameControl.getStage() >= 7) && (this.gameControl.getStage() < 14)) || ((this.gameControl.getStageState(13) == 1) && (this.gameControl.getStageState(14) == -1))) {
        firstTask = 7;
      } else if (this.gameControl.getStage() >= 14) {
        firstTask = 14;
      }
    }
    else {
      firstTask = 0;
    }
    for (int k = firstTask; k < Game.stageStates.length; k++) {
      graphics.setColor(15720008);
      if (Game.stageStates[k] == 0) {
        graphics.drawString(ResourceLoader.taskTexts[k], 37, 
          95 + (k - firstTask) * 24, 20);
      }
      if (Game.stageStates[k] == 1) {
        graphics.setColor(8550184);
        graphics.drawString(ResourceLoader.taskTexts[k], 37, 
          97 + (k - firstTask) * 24, 20);

        graphics.drawLine(35, 104 + (k - firstTask) * 24, 

          98, 104 + (k - firstTask) * 24);
      }

    }

    // The description comes from taskTexts[stage + 17], with '&' separating lines. A stage that is
    // not unlocked shows taskTexts[34] in red instead.
    String[] descLines = splitAmpersand(ResourceLoader.taskTexts[(this.gameControl.getStage() + 17)]);
    graphics.setColor(13103107);
    if (this.gameControl.isStageOpen(this.gameControl.getStage())) {
      for (int k = 0; k < descLines.length; k++) {
        graphics.drawString(descLines[k], 
          113, 97 + k * 20, 20);
      }
      return;
    }
    String[] closedLines = splitAmpersand(ResourceLoader.taskTexts[34]);
    graphics.setColor(16711680);
    for (int k = 0; k < closedLines.length; k++)
      graphics.drawString(closedLines[k], 
        113, 97 + k * 20, 20);
  }

  private void drawGameArmament(Graphics graphics)
  {
    // debugStep records the last step reached and is printed if drawing throws.
    int debugStep = 0;
    try {
      Draw.resetClip(graphics);

      debugStep = 7;

      graphics.drawImage(this.armamentImages[5], 35, 95, 20);

      debugStep = 8;

      graphics.drawImage(this.buttonImages2[4], 20, 20, 20);

      graphics.drawImage(this.buttonImages2[6], 93, 94, 20);

      graphics.drawImage(this.buttonImages2[5], 34, 149, 20);

      debugStep = 1;
      int rowH = this.buttonImages2[7].getHeight() / 8;
      int rowW = this.buttonImages2[7].getWidth();
      int digitW = this.buttonImages2[8].getWidth() / 11;
      int digitH = this.buttonImages2[8].getHeight();

      debugStep = 2;

      graphics.drawRegion(this.buttonImages2[7], 0, rowH * 0, rowW, rowH, 0, 110, 110, 20);

      // armIndex indexes costTable, powerTable and stakes, so it must be in range for all
      // three.
      Draw.drawDigits(graphics, this.buttonImages2[8], 160, 113, digitW, digitH, Camera.costTable[armIndex], 2);

      debugStep = 3;
      graphics.drawRegion(this.buttonImages2[7], 0, rowH * 4, rowW, rowH, 0, 110, 130, 20);

      Draw.drawDigits(graphics, this.buttonImages2[8], 160, 133, digitW, digitH, Camera.powerTable[armIndex], 2);

      debugStep = 4;
      graphics.drawRegion(this.buttonImages2[7], 0, rowH * 7, rowW, rowH, 0, 50, 170, 20);

      Draw.drawDigits(graphics, this.buttonImages2[8], 100, 173, digitW, digitH, stakes[armIndex], 2);

      debugStep = 5;
      graphics.drawRegion(this.buttonImages2[8], 10 * digitW, 0, digitW, digitH, 0, 140, 173, 20);

      debugStep = 6;
      Draw.drawDigits(graphics, this.buttonImages2[8], 160, 173, digitW, digitH, levelCost, 2);

      debugStep = 7;
      graphics.drawRegion(this.buttonImages2[7], 0, rowH * 7, rowW, rowH, 0, 110, 210, 20);

      debugStep = 8;
      Draw.drawDigits(graphics, this.buttonImages2[8], 160, 213, digitW, digitH, this.player.slots[6].value, 2);
      return;
    }
    catch (Exception e)
    {
      System.out.println("drawGameArmament error  " + e + ",debug " + debugStep);
      return;
    }
  }

  private void drawStatsPanel(Graphics graphics)
  {
    graphics.setClip(0, 0, 240, 320);
    graphics.setColor(15654726);
    int[] values = { this.player.slots[7].value, this.player.slots[5].value, this.player.slots[0].value, this.player.slots[1].value, this.player.slots[3].value + Camera.powerTable[0] + Camera.bonusTable[3], this.player.slots[4].value };

    for (int i = 0; i < 6; i++) {
      graphics.drawString(attributeNames[i] + "：" + values[i], 42, 106 + i * 24, 20);
    }

    for (int i = 0; i < 5; i++)
      graphics.drawImage(this.buttonImages2[1], 35, 126 + i * 24, 20);
  }

  private void drawGameMenu(Graphics graphics)
  {
    drawTransition(graphics);
    switch (this.menuPage) {
    case 0:
      switch (this.menuState) {
      case 1:
        drawSettingsPanel(graphics);
        break;
      case 2:
        drawTextPage(graphics, ResourceLoader.helpTexts);
        break;
      case 5:
        drawSelectMenu(graphics);
        break;
      case 6:
        graphics.setClip(0, 0, 240, 320);
        drawMenuBackground(graphics);
        graphics.drawString("确定要返回到主菜单吗？", 120, 40, 17);
        graphics.drawString("确定", 10, 295, 20);
        graphics.drawString("取消", 196, 295, 20);
        break;
      default:
        break;
      }
      break;
    case 3:
      drawTaskPanel(graphics);
      break;
    case 5:
      drawStatsPanel(graphics);
      break;
    case 7:
      drawGameArmament(graphics);
      break;
    default:
      break;
    }
    if ((this.menuState != 2) && (this.menuState != 6)) {
      Draw.resetClip(graphics);
      graphics.drawImage(this.buttonImages[6], 178, 248, 20);
    }
  }

  private void drawTransition(Graphics graphics)
  {
    drawGame(graphics);
    graphics.setClip(0, 0, 240, 320);
    // the panel opens 8 pixels per frame until it reaches its full width
    if (this.actionTicks >= this.buttonImages2[0].getWidth() - 8)
      this.transitionWidth = this.buttonImages2[0].getWidth();
    else {
      this.actionTicks += 8; this.transitionWidth = this.actionTicks;
    }
    graphics.setClip(120 - this.transitionWidth, 320 - this.buttonImages2[0].getHeight() >> 1, this.transitionWidth << 1, this.buttonImages2[0].getHeight());

    graphics.drawRGB(screenBuffer, 0, this.buttonImages2[0].getWidth() << 1, (240 - this.buttonImages2[0].getWidth() * 2) / 2, (320 - this.buttonImages2[0].getHeight()) / 2, this.buttonImages2[0].getWidth() << 1, this.buttonImages2[0].getHeight(), true);

    graphics.drawImage(this.buttonImages2[0], (240 - this.buttonImages2[0].getWidth() * 2) / 2, (320 - this.buttonImages2[0].getHeight()) / 2, 20);

    graphics.drawRegion(this.buttonImages2[0], 0, 0, this.buttonImages2[0].getWidth(), this.buttonImages2[0].getHeight(), 2, (240 - this.buttonImages2[0].getWidth() * 2) / 2 + this.buttonImages2[0].getWidth(), (320 - this.buttonImages2[0].getHeight()) / 2, 20);

    drawScrollSelector(graphics, Draw.labels.length);
    Draw.drawRegion(graphics, 0, 0, 9, this.buttonImages2[0].getHeight(), 120 - this.transitionWidth, 320 - this.buttonImages2[0].getHeight() >> 1, 0, this.buttonImages2[0]);

    Draw.drawRegion(graphics, 0, 0, 9, this.buttonImages2[0].getHeight(), 120 + this.transitionWidth - 9, 320 - this.buttonImages2[0].getHeight() >> 1, 1, this.buttonImages2[0]);
  }

  private void drawDialogLine(Graphics graphics)
  {
    if ((this.dialogActive) && (this.dialogIndex != -1)) {
      drawTypingText(graphics, this.dialogText, 2, 268, 2, 21);
    }
  }

  private void drawTypingText(Graphics graphics, String text, int x, int y, int lineCount, int lineHeight)
  {
    int debugStep = 0;
    try {
      if (this.dialogFinished) {
        this.actionTicks = (this.revealEnd + 1);
      }
      else {
        // reveal one more character per frame, up to what the visible lines can hold
        int end = lineCount * 13 + this.linesScrolled * 13;
        // Clamped to the last index so the substring end, at most end + 1, never passes the length.
        // With 2 lines and linesScrolled 0 the limit is 26; a 20-character string clamps to 19 and
        // shows all 20.
        if (end >= text.length()) {
          end = text.length() - 1;
        }
        if (this.actionTicks <= end)
          this.actionTicks += 1;
        else {
          this.dialogFinished = true;
        }
        this.revealEnd = ((short)end);
      }
      debugStep = 1;
      String shown = text.substring(0, this.actionTicks);
      debugStep = 2;
      drawWrappedText(graphics, x, y, shown, lineCount, lineHeight);
      return;
    } catch (Exception e) {
      System.out.println("drawIntroduce error = " + e + " debug = " + debugStep + " count = " + this.actionTicks + " legth = " + text.length() + "beginKey = " + this.dialogFinished + "temp_key " + this.linesScrolled + "saveFontNum = " + this.revealEnd);
      return;
    }
  }

  private void drawWrappedText(Graphics graphics, int x, int y, String text, int lineCount, int lineHeight)
  {
    int debugStep = 0;
    try {
      graphics.setClip(0, 0, 240, 320);
      String[] wrapped = new String[30];
      debugStep = 1;

      // portraitIndex 8 has no panel image and uses a 60 by 40 size for layout. textColors still
      // needs an entry at that index.
      int headH = this.portraitIndex != 8 ? this.headImages[this.portraitIndex].getHeight() : 60;

      int sliceCount = headH / 10;
      int headW = this.portraitIndex != 8 ? this.headImages[this.portraitIndex].getWidth() : 40;

      // portraitSide 1 puts the portrait against the right edge; the same value is
      // Draw.drawRegion's flip code below, so that portrait is mirrored.
      int headX = this.portraitSide == 1 ? 240 - headW : 0;
      if (++this.dialogStep >= 10) {
        this.dialogStep = 10;
      }
      debugStep = 2;
      if (this.portraitIndex != 8) {
        for (int i3 = 0; i3 < sliceCount; i3++) {
          Draw.drawRegion(graphics, 0, i3 * 10, headW, this.dialogStep, headX, 
            261 - headH + i3 * 10, this.portraitSide, this.headImages[this.portraitIndex]);
        }

      }

      debugStep = 3;
      graphics.setClip(0, 0, 240, 320);
      drawDialogBox(graphics, 0, 258);

      debugStep = 4;
      Draw.resetClip(graphics);
      int lineStart = 0; int lineLen = 0;
      this.lastLine = 0;
      debugStep = 5;
      // 13 characters per line; the first line leaves room for the speaker's name
      for (int i5 = 0; i5 < text.length(); i5++) {
        if (this.lastLine == 0) {
          if (lineLen == 13 - smallFont.stringWidth(speakerNames[this.speakerIndex]) / smallFont.stringWidth("任")) {
            lineStart = i5;
            lineLen = 0;
            this.lastLine = (byte)(this.lastLine + 1);
          }
        }
        else if (lineLen == 13) {
          lineStart = i5;
          lineLen = 0;
          this.lastLine = (byte)(this.lastLine + 1);
        }

        wrapped[this.lastLine] = text.substring(lineStart, i5 + 1);
        lineLen++;
      }

      debugStep = 7;

      int nameW = smallFont.stringWidth(speakerNames[this.speakerIndex]);
      for (int i6 = 0; i6 < lineCount; i6++) {
        // topLine is the first wrapped line shown, and lineCount lines are drawn from there.
        // Slots never filled stay null and are skipped.
        if (wrapped[(this.topLine + i6)] != null) {
          // Only wrapped line 0 carries the speaker's name, in its textColors[portraitIndex]
          // colour, with the text shifted right by the name's width.
          if (this.topLine + i6 == 0) {
            graphics.setColor(0);

            graphics.drawString(speakerNames[this.speakerIndex], x + 1, y + i6 * lineHeight + 1, 20);

            graphics.setColor(textColors[this.portraitIndex]);

            graphics.drawString(speakerNames[this.speakerIndex], x, y + i6 * lineHeight, 20);
            graphics.setColor(0);

            graphics.drawString(wrapped[(this.topLine + i6)], x + 1 + nameW, y + i6 * lineHeight + 1, 20);

            graphics.setColor(12306175);
            graphics.drawString(wrapped[(this.topLine + i6)], x + nameW, y + i6 * lineHeight, 20);
          }
          else
          {
            graphics.setColor(0);

            graphics.drawString(wrapped[(this.topLine + i6)], x + 1, y + i6 * lineHeight + 1, 20);

            graphics.setColor(12306175);
            graphics.drawString(wrapped[(this.topLine + i6)], x, y + i6 * lineHeight, 20);
          }
        }
      }
      return;
    }
    catch (Exception e) {
      System.out.println("draw leni " + e + ",debug = " + debugStep);
      return;
    }
  }

  private void drawLoadingBar(Graphics graphics) {
    int debugStep = 0;
    try {
      debugStep = 1;
      drawMenuBackground(graphics);
      debugStep = 3;
      Draw.resetClip(graphics);
      graphics.drawImage(this.bgImages[5], 120, 100, 17);

      graphics.setColor(16777215);
      if (this.blinkIndex >= this.bgImages[2].getWidth()) {
        this.blinkIndex = this.bgImages[2].getWidth();
        this.loadBarState = 10;
      }
      else if (!loadingFinished)
      {
        // slow down near the end until loading has finished
        if (this.blinkIndex >= this.bgImages[2].getWidth() - 80)
        {
          // While loading is unfinished, the last 80 pixels advance 2 pixels per 10 frames, with
          // tipTimer as the frame counter. Before that point the bar advances 2 pixels per frame.
          if (this.tipTimer++ % 10 == 0)
            this.blinkIndex += 2;
        }
        else {
          this.blinkIndex += 2;
        }
      } else {
        this.blinkIndex += 10;
        if (this.blinkIndex >= this.bgImages[2].getWidth()) {
          this.blinkIndex = this.bgImages[2].getWidth();
        }
      }
      graphics.setClip(0, 238, this.blinkIndex + 18, 51);

      graphics.drawImage(this.bgImages[4], 120, 238, 17);

      Draw.resetClip(graphics);
      graphics.setColor(16776960);
      String[] tipLines = splitAmpersand(ResourceLoader.tipTexts[this.tipIndex]);

      for (int j = 0; j < tipLines.length; j++) {
        graphics.drawString(tipLines[j], 
          getWidth() / 2, 40 + j * 20, 17);
      }

      Draw.drawRegion(graphics, 0, 0, this.bgImages[2].getWidth(), 12, (240 - this.bgImages[2].getWidth()) / 2, 290, 0, this.bgImages[2]);

      Draw.drawRegion(graphics, 0, 12, this.blinkIndex + 18, 6, (240 - this.bgImages[2].getWidth()) / 2, 293, 0, this.bgImages[2]);

      Draw.resetClip(graphics);
      graphics.drawRegion(this.bgImages[6], this.bgImages[6].getWidth() / 3 * (this.blinkIndex % 3), 0, this.bgImages[6].getWidth() / 3, this.bgImages[6].getHeight(), 0, this.blinkIndex + 17 + 1, 292, 20);
      return;
    }
    catch (Exception e)
    {
      System.out.println("drawLoading  error =  " + e + "," + "debug " + debugStep);
      return;
    }
  }

  private void drawPagedList(Graphics graphics, String[] lines)
  {
    switch (this.displayState) {
    case 6:
    {
      drawMenuBackground(graphics);
      // Mode 6 pages by cursorIndex and mode 9 by listPageIndex. Both show the page one-based.
      drawPagedText(graphics, lines, this.cursorIndex);
      graphics.setColor(16777215);

      graphics.drawString(String.valueOf(this.cursorIndex + 1), 108, 287, 20);

      graphics.drawString("/", 120, 287, 20);

      graphics.drawString(String.valueOf(lines.length % this.itemsPerPage != 0 ? lines.length / this.itemsPerPage + 1 : lines.length / this.itemsPerPage), 130, 287, 20);

      int arrowShift = this.arrowFrame;
      if (arrowShift <= 2) {
        this.arrowFrame += 1;
      } else {
        this.arrowFrame = (arrowShift = 0);
      }
      Draw.drawRegion(graphics, 0, 0, 9, 13, 75 - arrowShift, 287, 0, this.buttonImages[0]);

      graphics.setClip(0, 0, 240, 320);
      Draw.drawRegion(graphics, 0, 0, 9, 13, 156 + arrowShift, 287, 1, this.buttonImages[0]);

      drawBottomRightIcon(graphics);
      return;
    }
    case 9:
    {
      Draw.resetClip(graphics);

      drawMenuBackground(graphics);
      drawPagedText(graphics, lines, this.listPageIndex);
      graphics.setColor(16777215);

      graphics.drawString(String.valueOf(this.listPageIndex + 1), 108, 287, 20);

      graphics.drawString("/", 120, 287, 20);

      graphics.drawString(String.valueOf(lines.length % this.itemsPerPage != 0 ? lines.length / this.itemsPerPage + 1 : lines.length / this.itemsPerPage), 130, 287, 20);

      int arrowShift = this.arrowFrame;
      if (arrowShift <= 2) {
        this.arrowFrame += 1;
      } else {
        this.arrowFrame = (arrowShift = 0);
      }
      Draw.drawRegion(graphics, 0, 0, 9, 13, 66 - arrowShift, 287, 0, this.buttonImages[0]);

      graphics.setClip(0, 0, 240, 320);
      Draw.drawRegion(graphics, 0, 0, 9, 13, 156 + arrowShift, 287, 1, this.buttonImages[0]);

      drawBottomRightIcon(graphics);
      break;
    }
    default:
      break;
    }
  }

  private void drawTextList(Graphics graphics, String[] lines)
  {
    drawMenuBackground(graphics);
    graphics.setClip(0, 0, 240, 320);
    graphics.setColor(16777215);

    drawPagedText(graphics, lines, this.cursorIndex);
    drawBottomRightIcon(graphics);
  }

  public final void drawBottomRightIcon(Graphics graphics)
  {
    if (this.buttonImages[6] != null)
      graphics.drawImage(this.buttonImages[6], 240 - this.buttonImages[6].getWidth() - 4, 320 - this.buttonImages[6].getHeight() - 5, 20);
  }

  private void clearScreen(Graphics graphics)
  {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 240, 320);
  }

  private void drawLogo(Graphics graphics) {
    try {
      // splashTimer is static and shared with drawSplash. This screen only counts frames and
      // clears to black.
      splashTimer += 1;
      clearScreen(graphics);
      return;
    }
    catch (Exception e) {
      System.out.println("draw logo ex=  " + e);
      return;
    }
  }

  private void drawSplash(Graphics graphics) {
    splashTimer += 1;
    // The screen stays black while splashTimer is below expTable.length. With length 30 there are
    // 29 black frames, and the 30th call moves on.
    if (splashTimer <= this.expTable.length - 1) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setClip(0, 0, 240, 320);
      return;
    }
    if (ResourceLoader.sfxPlaying) {
      ResourceLoader.stopSfx();
      this.loader.playMusic();
      ResourceLoader.sfxPlaying = false;
    }
    // splashTimer is reset after the state change so the next screen counts from 0.
    setState((byte)3, (byte)3);
    splashTimer = 0;
  }

	   public int frameSeqIndex = 0;
	   public int scrollCounter = 0;
	   /**
	    * Starts one screen width ahead of backdropX1, which starts at 0, for the scrolling
	    * background.
	    */
	   public int backdropX2 = 240;
	   public byte[][] tileLookup;
	   public byte[] effectStates = new byte[4];
	   public byte mapTilesPerRow;
	   public boolean canvasShown = true;
	   public static boolean bonusPending = false;
	   public static boolean resumePending;
	   public boolean debugActive = false;
	   public Image[] backgroundImages = new Image[3];
	   public Image mapImage;
	   private static final String[] helpKeywords = {"\u5de6\u8f6f\u952e", "\u53f3\u8f6f\u952e", "5\u952e"};
	   public static final short[][] animFrameRects = {{0, 0, 62, 32}, {0, 32, 62, 32}};
	   public int skipHoldCount;

	   private void drawMusicQuestion(Graphics graphics) {
	         drawMenuBackground(graphics);
	         drawOutlinedText(graphics, ResourceLoader.uiTexts[17], getWidth() / 2, getHeight() / 2 - 30, 17, 10270463, 2713071);
	         drawOutlinedText(graphics, ResourceLoader.uiTexts[18], 10, 297, 20, 10270463, 2713071);
	         drawOutlinedText(graphics, ResourceLoader.uiTexts[19], 240 - measureText(ResourceLoader.uiTexts[19]) - 10, 297, 20, 10270463, 2713071);
	   }

	   private static void drawOutlinedText(Graphics graphics, String text, int xPosition, int yPosition, int anchor, int fillColor, int outlineColor) {
	         // Eight (dx, dy) pairs, one per neighbouring pixel; the text is drawn in outlineColor
	         // at each offset, then in fillColor on top, so the fill must come last.
	         byte[] shadow = new byte[]{-1, -1, -1, 0, -1, 1, 0, 1, 1, 1, 1, 0, 1, -1, 0, -1};
	         graphics.setColor(outlineColor);

	         for (int k = 0; k < shadow.length >> 1; k++) {
	               graphics.drawString(text, xPosition + shadow[k << 1], yPosition + shadow[(k << 1) + 1], anchor);
	         }

	         graphics.setColor(fillColor);
	         graphics.drawString(text, xPosition, yPosition, anchor);
	   }

	   private void drawPagedText(Graphics graphics, String[] lines, int page) {
	         int endLine;

	         graphics.setClip(0, 0, 240, 320);
	         graphics.setColor(16777215);
	         endLine = (page + 1) * itemsPerPage > lines.length ? lines.length : (page + 1) * itemsPerPage;

	         for (int k = page * itemsPerPage; k < endLine; ++k) {
	               graphics.setColor(0);
	               graphics.drawString(lines[k], getWidth() / 2 + 1, 41 + (k - page * itemsPerPage) * 30, 17);
	               graphics.setColor(16777215);
	               graphics.drawString(lines[k], getWidth() / 2, 40 + (k - page * itemsPerPage) * 30, 17);
	         }

	         // redraw every help keyword found in a line in the highlight colour
	         for (int k = page * itemsPerPage; k < endLine; ++k) {
	               for (int tab = 0; tab < helpKeywords.length; ++tab) {
	                     for (int pos = 0; pos <= lines[k].length() - helpKeywords[tab].length(); ++pos) {
	                           String prefix = lines[k].substring(0, pos);
	                           if (lines[k].substring(pos, pos + helpKeywords[tab].length()).equals(helpKeywords[tab])) {
	                                 graphics.setColor(0);
	                                 graphics.drawString(lines[k].substring(pos, pos + helpKeywords[tab].length()), (240 - smallFont.stringWidth(lines[k])) / 2 + smallFont.stringWidth(prefix) + 1, 41 + (k - page * itemsPerPage) * 30, 20);
	                                 graphics.setColor(5350142);
	                                 graphics.drawString(lines[k].substring(pos, pos + helpKeywords[tab].length()), (240 - smallFont.stringWidth(lines[k])) / 2 + smallFont.stringWidth(prefix), 40 + (k - page * itemsPerPage) * 30, 20);
	                           }
	                     }
	               }
	         }
	   }

	   private void drawScreen(Graphics graphics) {
	         switch (screenId) {
	         case 0:
	               updateLayers();
	               drawBackgroundLayers(graphics);
	               SplashScreen.draw(graphics);
	               break;
	         case 2:
	               updateLayers();
	               drawBackgroundLayers(graphics);
	               drawUnitsType15(graphics, scenery);
	               drawMapTiles(graphics);
	               break;
	         case 3:
	               updateLayers();
	               drawBackgroundLayers(graphics);
	               drawUnitsType15(graphics, scenery);
	               break;
	         case 21:
	               updateLayers();
	               drawBackgroundLayers(graphics);
	               drawUnitsType15(graphics, scenery);
	               drawMapTiles(graphics);
	               drawBlinkingText(graphics, "\u8df3\u8fc7", 16777215);
	               break;
	         default:
	               updateLayers();
	               drawBackgroundLayers(graphics);
	               drawUnitsType15(graphics, scenery);
	               drawMapTiles(graphics);
	         }
	   }

	   private void drawUnits(Graphics graphics, Sprite[] list) {
	         if (list != null) {
	               for (int units = 0; units < list.length; ++units) {
	                     if (list[units].active && intersects(list[units].getBounds(), viewRect)) {
	                           list[units].draw(graphics);
	                     }
	               }

	         }
	   }

	   private void drawObjects(Graphics graphics, Effect2[] list) {
	         if (list != null) {
	               for (int units = 0; units < list.length; ++units) {
	                     if (list[units].active && list[units].effectType != 27 && list[units].effectType != 8 && list[units].effectType != 32 && intersects(list[units].getBounds(), viewRect)) {
	                           list[units].draw(graphics);
	                     }
	               }

	         }
	   }

	   private void drawProjectiles(Graphics graphics, Effect2[] list) {
	         if (list != null) {
	               for (int units = 0; units < list.length; ++units) {
	                     if (list[units].active && list[units].effectType == 8 && intersects(list[units].getBounds(), viewRect)) {
	                           list[units].draw(graphics);
	                     }
	               }

	         }
	   }

	   private void drawOverlays(Graphics graphics, Effect2[] list) {
	         if (list != null) {
	               for (int units = 0; units < list.length; ++units) {
	                     if (list[units].effectType == 32) {
	                           list[units].draw(graphics);
	                     }
	               }

	         }
	   }

	   private void drawMarkers(Graphics graphics, Effect2[] list) {
	         if (list != null) {

	               for (int units = 0; units < list.length; ++units) {
	                     if (list[units].active && list[units].effectType == 27 && intersects(list[units].getBounds(), viewRect)) {
	                           list[units].draw(graphics);
	                     }
	               }

	         }
	   }

	   private void drawUnitsMisc(Graphics graphics, Sprite[] list) {
	         if (list != null) {
	               for (int units = 0; units < list.length; ++units) {
	                     if (list[units].active && list[units].visible && intersects(list[units].getBounds(), viewRect) && list[units].animId != 55 && list[units].animId != 46 && list[units].animId != 9 && list[units].animId != 27 && list[units].animId != 26 && list[units].animId != 7 && list[units].animId != 10 && list[units].animId != 16 && list[units].animId != 17 && list[units].animId != 20 && list[units].animId != 21 && list[units].animId != 22 && list[units].animId != 23 && list[units].animId != 24 && list[units].animId != 25) {
	                           list[units].draw(graphics);
	                     }
	               }
	         }
	   }

	   private void drawUnitsSpecial(Graphics graphics, Sprite[] list) {
	         if (list != null) {
	               for (int units = 0; units < list.length; ++units) {
	                     if (list[units].active && list[units].visible && intersects(list[units].getBounds(), viewRect) && (list[units].animId == 26 || list[units].animId == 27 || list[units].animId == 46 || list[units].animId == 55) && (gameControl.isStageOpen(3) || list[units].animId != 55)) {
	                           list[units].draw(graphics);
	                     }
	               }
	         }
	   }

	   private void drawUnitsRange(Graphics graphics, Sprite[] list) {
	         if (list != null) {

	               for (int units = 0; units < list.length; ++units) {
	                     if (list[units].active && list[units].visible && intersects(list[units].getBounds(), viewRect) && (list[units].animId == 16 || list[units].animId == 17 || list[units].animId == 20 || list[units].animId == 21 || list[units].animId == 22 || list[units].animId == 23 || list[units].animId == 24 || list[units].animId == 25)) {
	                           list[units].draw(graphics);
	                     }
	               }
	         }
	   }

	   private void drawUnitsType15(Graphics graphics, Sprite[] list) {
	         if (list != null) {
	               for (int units = 0; units < list.length; ++units) {
	                     if (list[units].active && list[units].visible && intersects(list[units].getBounds(), viewRect) && list[units].animId == 15) {
	                           list[units].draw(graphics);
	                     }
	               }
	         }
	   }

	   private void drawPeople(Graphics graphics, Monster2[] list) {
	         if (list != null) {
	               for (int units = list.length - 1; units >= 0; --units) {
	                     if (list[units].active && intersects(list[units].getBounds(false), viewRect)) {
	                           list[units].draw(graphics);
	                     }
	               }
	         }
	   }

	   private void drawUnitsInView(Graphics graphics, Sprite[] list) {
	         if (list != null) {
	               for (int units = 0; units < list.length; ++units) {
	                     if (list[units].active && intersects(list[units].getBounds(), makeRect(cameraX - 100, cameraY - 100, 340, 420))) {
	                           list[units].draw(graphics);
	                     }
	               }
	         }
	   }

	   private void drawActors(Graphics graphics) {
	         try {
	               for (int actorIdx = 0; actorIdx < actors.length; ++actorIdx) {
	                     if (actors[actorIdx] != null && actors[actorIdx].alive && actors[actorIdx].visible && intersects(actors[actorIdx].getBounds(false), viewRect)) {
	                           actors[actorIdx].draw(graphics);
	                     }
	               }
	         } catch (Exception ex) {
	               System.out.println("draw act error  " + ex);
	         }
	   }

	   private void drawSprites(Graphics graphics) {
	         if (waveEnemies != null) {
	               for (int sprite = 0; sprite < waveEnemies.length; ++sprite) {
	                     if (waveEnemies[sprite] != null && waveEnemies[sprite].alive && waveEnemies[sprite].visible && intersects(waveEnemies[sprite].getBounds(true), viewRect)) {
	                           waveEnemies[sprite].draw(graphics);
	                     }
	               }

	         }
	   }

	   private void drawFade(Graphics graphics) {
	         if (effectStates[1] == 1 || effectStates[1] == 2) {
	               graphics.setClip(0, 0, 240, 320);
	               if (effectStates[1] == 1) {
	                     if (counter <= Draw.colors.length - 1) {
	                           graphics.setColor(Draw.colors[counter]);
	                           graphics.fillRect(0, 0, 240, 320);
	                           ++counter;
	                     } else {
	                           counter = 0;
	                     }
	               } else if (effectStates[1] == 2) {
	                     graphics.setColor(0);
	                     graphics.fillRect(0, 0, 240, 320);
	               }
	         }
	   }

	   private void drawBackground(Graphics graphics) {
	         if (effectStates[2] == 1) {
	               Draw.resetClip(graphics);

	               switch (this.selectedPet) {
	               case 0:
	                     graphics.setColor(4786432);
	                     graphics.fillRect(0, 0, 240, 320);
	                     break;
	               case 1:
	               case 2:
	                     // Both offsets move 10 pixels left per frame and jump to 240 once at or
	                     // below -240; backdropX1 starts at 0 and backdropX2 at 240, so the two
	                     // copies of the 2x3 grid begin one screen apart.
	                     if (backdropX1 <= -240) {
	                           backdropX1 = 240;
	                     } else {
	                           backdropX1 -= 10;
	                     }
	                     if (backdropX2 <= -240) {
	                           backdropX2 = 240;
	                     } else {
	                           backdropX2 -= 10;
	                     }
	                     graphics.setColor(1581176);
	                     graphics.fillRect(0, 0, 240, 320);

	                     int row;
	                     int col;
	                     for (row = 0; row < 3; ++row) {
	                           for (col = 0; col < 2; ++col) {
	                                 graphics.drawImage(backgroundImages[0], col * backgroundImages[0].getWidth() + backdropX1, row * backgroundImages[0].getHeight(), 20);
	                           }
	                     }

	                     for (row = 0; row < 3; ++row) {
	                           for (col = 0; col < 2; ++col) {
	                                 graphics.drawImage(backgroundImages[0], col * backgroundImages[0].getWidth() + backdropX2, row * backgroundImages[0].getHeight(), 20);
	                           }
	                     }
	                     break;
	               case 3:
	                     if (bgPositions[0] <= -300) {
	                           bgPositions[0] = 320;
	                     } else {
	                           bgPositions[0] -= 10;
	                     }

	                     if (bgPositions[1] <= -300) {
	                           bgPositions[1] = 320;
	                     } else {
	                           bgPositions[1] -= 10;
	                     }

	                     Draw.resetClip(graphics);
	                     graphics.drawImage(backgroundImages[2], 0, bgPositions[0], 20);
	                     Draw.drawRegion(graphics, 0, 0, backgroundImages[2].getWidth(), backgroundImages[2].getHeight(), 0, bgPositions[1], 2, backgroundImages[2]);
	                     break;
	               case 4:
	                     Draw.resetClip(graphics);
	                     graphics.drawImage(backgroundImages[1], 0, 0, 20);
	               }
	         }
	   }

	   private void drawBlend(Graphics graphics, int state, int speed) {
	         // Draws only when state is 1.
	         if (state == 1) {
	               Draw.drawShade(graphics, fadeOut, speed);
	         }
	   }

	   private void drawBackgroundLayers(Graphics graphics) {
	         Draw.resetClip(graphics);
	         switch (screenId) {
	         case 0:
	               // Same tiling as the default case, with a vertical parallax of (415 - posY)
	               // / 17, e.g. posY 245 lifts the layer by 10 pixels.
	               layerX[0] = (short) (-(animPhases[0] % layerWidths[0]));

	               while (layerX[0] < 240) {
	                     if (animSpeeds[0] == -1) {
	                           graphics.drawImage(background[0], 0, layerY[0] - (415 - camera.posY) / 17, 20);
	                     } else {
	                           graphics.drawImage(background[0], layerX[0], layerY[0] - (415 - camera.posY) / 17, 20);
	                     }

	                     layerX[0] += layerWidths[0];
	               }

	               graphics.setClip(0, 0, 240, 320);

	               graphics.drawImage(background[5], 30, -50, 20);
	               Draw.drawRegion(graphics, 0, 0, 113, 109, 143, -50, 1, background[5]);
	               Draw.drawRegion(graphics, 0, 0, 113, 109, 30, 59, 2, background[5]);
	               Draw.drawRegion(graphics, 0, 0, 113, 109, 143, 59, 3, background[5]);

	               graphics.setClip(0, 0, 240, 320);

	               for (layerX[6] = (short) (-(animPhases[6] % layerWidths[6])); layerX[6] < 240; layerX[6] += layerWidths[6]) {
	                     if (animSpeeds[6] == -1) {
	                           graphics.drawImage(background[6], 0, layerY[6], 20);
	                     } else if (screenId == 0) {
	                           int offset = (160 - cameraY) / 2;
	                           if (offset >= 74) {
	                                 offset = 74;
	                           }

	                           graphics.drawImage(background[6], layerX[6], layerY[6] + offset, 20);
	                     } else {
	                           graphics.drawImage(background[6], layerX[6], layerY[6], 20);
	                     }
	               }

	               if (scrollCounter > 240) {
	                     scrollCounter = -200;
	               } else {
	                     ++scrollCounter;
	               }

	               graphics.setClip(0, 0, 240, 320);
	               graphics.drawImage(background[1], 34 - scrollCounter, 16, 20);
	               graphics.drawImage(background[2], 128 - scrollCounter, 63, 20);

	               if (layer4DriftX > 200) {
	                     layer4DriftX = -50;
	               } else {
	                     layer4DriftX += 3;
	               }

	               graphics.drawImage(background[4], 190 - layer4DriftX, 36 - (415 - camera.posY) / 17, 20);
	               if (layer3DriftX > 180) {
	                     layer3DriftX = -180;
	               } else {
	                     layer3DriftX += 2;
	               }

	               graphics.drawImage(background[3], 55 - layer3DriftX, 47 + (415 - camera.posY) / 17, 20);
	               break;
	         case 1:
	         case 5:
	         case 6:
	         case 7:
	         case 8:
	         case 9:
	         case 10:
	         case 11:
	         case 12:
	         case 13:
	         case 14:
	         case 15:
	         case 16:
	         case 17:
	         case 18:
	         case 19:
	         case 20:
	         case 22:
	         default:
	               int index;
	               for (index = 0; index < background.length; ++index) {
	                     // Tiles each layer across the 240-pixel width from a start in
	                     // (-layerWidths, 0]; phase 50 and limit 64 draw at -50, 14, 78, 142 and
	                     // 206. layerWidths must be positive, because 0 throws on % and a negative
	                     // step never ends the loop.
	                     layerX[index] = (short) (-(animPhases[index] % layerWidths[index]));

	                     while (layerX[index] < 240) {
	                           if (animSpeeds[index] == -1) {
	                                 graphics.drawImage(background[index], 0, layerY[index], 20);
	                           } else {
	                                 graphics.drawImage(background[index], layerX[index], layerY[index], 20);
	                           }

	                           layerX[index] += layerWidths[index];
	                     }
	               }
	               break;
	         case 2:
	               graphics.setColor(131457);
	               graphics.fillRect(0, 0, 240, 320);
	               break;
	         case 4:
	         case 21:
	               drawBackdropScene(graphics);
	               break;
	         case 23:
	               Draw.resetClip(graphics);
	               if (background.length > 1) {
	                     graphics.drawImage(background[0], 0, 0, 20);
	                     graphics.drawImage(background[1], 0, 320 - background[1].getHeight(), 20);
	               }
	               break;
	         case 3:
	               for (int layer = 0; layer < 2; ++layer) {
	                     layerX[layer] = (short) (-(animPhases[layer] % layerWidths[layer]));

	                     while (layerX[layer] < 240) {
	                           if (animSpeeds[layer] == -1) {
	                                 graphics.drawImage(background[layer], 0, layerY[layer], 20);
	                           } else {
	                                 graphics.drawImage(background[layer], layerX[layer], layerY[layer], 20);
	                           }

	                           layerX[layer] += layerWidths[layer];
	                     }
	               }

	               if (scrollCounter > 240) {
	                     scrollCounter = -200;
	               } else {
	                     scrollCounter += 4;
	               }

	               ++animFrame;
	               if (animFrame >= animFrameRects.length) {
	                     animFrame = 0;
	               }

	               graphics.setClip(0, 0, 240, 320);
	               for (int i = 0; i < 4; ++i) {
	                     Draw.drawRegion(graphics,
	                           animFrameRects[animFrame][0], animFrameRects[animFrame][1],
	                           animFrameRects[animFrame][2], animFrameRects[animFrame][3],
	                           62 * i, 150, 0, background[2]
	                     );
	               }

	               graphics.setClip(0, 0, 240, 320);

	               graphics.drawImage(background[3], 34 - scrollCounter, 16, 20);
	               graphics.drawImage(background[4], 128 - scrollCounter, 63, 20);
	         }

	   }

	   private void drawBackdropScene(Graphics graphics) {
	         int offsetX = cameraX / 18;

	         int offsetY = 0;
	         if (displayState == 3) {
	               offsetY = 0;
	         } else if (screenId == 21) {
	               offsetY = 0;
	         } else {
	               // Vertical parallax is used only outside display state 3 and screen 21; posY
	               // 240 gives 2 pixels.
	               offsetY = (270 - camera.posY) / 15;
	         }

	         // backdropFrames entries are used as background indices, so each must be a valid index
	         // into background.
	         ++frameSeqIndex;
	         if (frameSeqIndex >= backdropFrames.length) {
	               frameSeqIndex = 0;
	         }

	         ++scrollCounter;

	         if (scrollCounter > 352) {
	               scrollCounter = -352;
	         }

	         graphics.setColor(6280);
	         graphics.fillRect(0, 0, 240, 290);
	         graphics.setColor(2125928);
	         graphics.fillRect(0, 290, 240, 30);
	         graphics.setClip(0, 0, 240, 320);

	         graphics.drawImage(background[3], 176 - offsetX, 0 - offsetY, 20);
	         Draw.drawRegion(graphics, 0, 0, 176, 304, 0 - offsetX, 0 - offsetY, 1, background[3]);

	         Draw.drawRegion(graphics, 0, 0, 148, 244, 3 - offsetX, 59 - offsetY, 1,
	               background[backdropFrames[frameSeqIndex]]);
	         Draw.drawRegion(graphics, 0, 0, 148, 244, 201 - offsetX, 59 - offsetY, 0,
	               background[backdropFrames[frameSeqIndex]]);

	         graphics.setClip(0, 0, 240, 320);

	         graphics.drawImage(background[4], 55 - scrollCounter - offsetX, 59, 20);
	         graphics.drawImage(background[5], 12 - scrollCounter - offsetX, 88, 20);
	   }

	   private void drawMapTiles(Graphics graphics) {
	         int endCol = (cameraX + 240) / 16 + 1;
	         int endRow = (cameraY + 320) / 16 + 1;
	         int startCol = cameraX / 16;
	         int startRow = cameraY / 16;

	         drawMapRegion(
	               graphics,
	               startCol < 0 ? 0 : startCol,
	               startRow < 0 ? 0 : startRow,
	               endCol > mapWidth ? mapWidth : endCol,
	               endRow > mapHeight ? mapHeight : endRow
	         );
	   }

	   private void drawMapRegion(Graphics graphics, int x1, int y1, int x2, int y2) {
	         int screenY;
	         int screenX;
	         int tileId;

	         // Out-of-map bounds draw nothing instead of indexing outside mapGrid.
	         if (x1 >= 0 && x2 <= (this.mapWidth) && y1 >= 0 && y2 <= this.mapHeight) {
	               for (int row = y1; row < y2; ++row) {
	                     screenY = row * 16 - cameraY;

	                     for (int col = x1; col < x2; ++col) {
	                           screenX = col * 16 - cameraX;
	                           // The map is a row-major byte array mapWidth cells wide; the sign
	                           // of each cell carries through to tileId, and even entries of
	                           // cellDefs, at (|tile| - 1) * 2, hold the tile ids.
	                           byte tile = this.mapGrid[row * mapWidth + col];
	                           tileId = (tile >= 0) ? this.cellDefs[(tile - 1) << 1]
	                                         : -this.cellDefs[(absOf(tile) - 1) << 1];

	                           // Ids whose magnitude is below atlasCells.length are plain tiles;
	                           // ids at or below -atlasCells.length are two-layer tiles; id 0
	                           // and positive ids at or above the length draw nothing.
	                           boolean isTile = absOf(tileId) < this.atlasCells.length & tileId != 0;
	                           if (isTile) {
	                                 drawTile(graphics, tileId, screenX, screenY);
	                           } else if (tileId <= -this.atlasCells.length) {
	                                 // two-layer tile, both layers come from tileLookup
	                                 int idx = 127 - absOf(tileId);
	                                 drawTile(graphics, this.tileLookup[idx][0], screenX, screenY);
	                                 drawTile(graphics, this.tileLookup[idx][1], screenX, screenY);
	                           }
	                     }

	               }
	         }
	   }

	   /**
	    * Draws one 16x16 cell from the mapImage atlas; atlasCells holds 1-based cell
	    * numbers and mapTilesPerRow is the atlas width in cells, so it must not be 0.
	    */
	   private void drawTile(Graphics graphics, int tileId, int x, int y) {
	         // With mapTilesPerRow 8, cell 13 is read from x (12 % 8) * 16 = 64, y (12 / 8) * 16 = 16.
	         if (tileId > 0) {
	               Draw.drawRegion(graphics,
	                     (this.atlasCells[tileId] - 1) % this.mapTilesPerRow * 16,
	                     (this.atlasCells[tileId] - 1) / this.mapTilesPerRow * 16,
	                     16, 16, x, y, 0, this.mapImage);
	         } else {
	               // negative tile ids are drawn mirrored
	               Draw.drawRegion(graphics,
	                     (this.atlasCells[absOf(tileId)] - 1) % this.mapTilesPerRow * 16,
	                     (this.atlasCells[absOf(tileId)] - 1) / this.mapTilesPerRow * 16,
	                     16, 16, x, y, 1, this.mapImage);
	         }

	   }

	   private void updateLeaveHold(Graphics graphics) {
	         if (gameState == 8 || gameState == 9) {
	               if (keyHeld) {
	                     // Holding the key lowers leaveHoldCount by 8 per frame and releasing
	                     // raises it by 4 up to 32; from 32, four held frames reach 0 and the fifth
	                     // starts action 0. A value between steps (4 after one released frame)
	                     // passes below 0, which starts it too.
	                     if (leaveHoldCount <= 0) {
	                           setState((byte) 0);
	                           return;
	                     }

	                     leaveHoldCount -= 8;
	               }

	               if (leaveHoldCount != 32) {
	                     if (!keyHeld) {
	                           leaveHoldCount += 4;
	                     }
	               }
	         }
	   }

	   private void drawSpecialEffect(Graphics graphics) {
	         if (cameraTarget.scriptEntry == null) {
	               return;
	         }

	         // Only script entries 104 and 105 fade the screen: 104 to black, 105 back.
	         if (cameraTarget.scriptEntry[0] == 104 || cameraTarget.scriptEntry[0] == 105) {
	               Draw.drawShade(graphics, cameraTarget.scriptEntry[0] == 104, 25);
	         }

	   }

	   private void updateSkipHold(Graphics graphics) {
	         int debug = 0;

	         try {
	               if (screenId == 1) {
	                     return;
	               }

	               if (screenId == 3) {
	                     if (gameState == 4) {
	                           if (keyHeld) {
	                                 if (skipHoldCount <= 0) {
	                                       // skipping ends the hero's script and the demo
	                                       player.setAction(-1);
	                                       enterStage();
	                                       setState((byte) 0);
	                                       return;
	                                 }

	                                 skipHoldCount -= 10;
	                           }

	                           if (skipHoldCount < 30) {
	                                 if (!keyHeld) {
	                                       skipHoldCount += 6;
	                                 }

	                                 return;
	                           }

	                           return;
	                     }

	                     return;
	               }

	               if (gameState != 4 && gameState != 5) {
	                     return;
	               }

	               graphics.setColor(16777215);
	               graphics.setClip(0, 0, 240, 320);
	               if (keyHeld) {
	                     if (skipHoldCount <= 0) {
	                           player.setAction(-1);
	                           enterStage();
	                           setState((byte) 0);
	                           return;
	                     }

	                     skipHoldCount -= 10;
	               }

	               if (skipHoldCount < 30) {
	                     if (keyHeld) {
	                           return;
	                     }

	                     skipHoldCount += 6;
	               }
	         } catch (Exception ex) {
	               System.out
	                     .println("drawDemoEffect error =  " + ex + "debug = " + debug);
	         }

	   }

    public int timer;
    public int loadProgress;
    public int keyState;
    public boolean loading = false;
    public static final int[] colorPalette = {16777215, 16711680, 10747904, 0};
    public static int paletteIndex;
    public static short healTarget;
    public static short healProgress = -1;
    public static short healBase;
    public static int meterFlashFrame;
    public static byte barOffset;
    public static byte barY;
    public static boolean monsterBarsOn;
    public int exitDir;
    public static int lastTrigger;

    private void drawHud(Graphics graphics) {
        int stage = 0;
        try {
            Draw.resetClip(graphics);
            if (this.gameControl.isStageDone(1)) {
                graphics.drawImage(this.statusBarImages[0], 0, 0, 20);
                graphics.drawImage(this.statusBarImages[5], Camera.fullBarWidth - 21, 6, 20);
                graphics.setColor(0);
                graphics.fillRect(57, 9, Camera.fullBarWidth, 3);
                graphics.drawImage(this.statusBarImages[10], 0, 0, 20);
            }
            // statusBarImages[14] is cut into six equal cells. Cell 0 sits just left of centre and
            // cell selectedPet+1 at x 122, so selectedPet stays within 0..4. For a 96 px wide strip
            // the cell is 16 px and the first x is (240-32)/2-1 = 103.
            Draw.drawRegion(graphics, 0, 0, this.statusBarImages[14].getWidth() / 6, this.statusBarImages[14].getHeight(), (240 - (this.statusBarImages[14].getWidth() / 6 << 1) >> 1) - 1, 294, 0, this.statusBarImages[14]);
            Draw.drawRegion(graphics, this.statusBarImages[14].getWidth() / 6 * (this.selectedPet + 1), 0, this.statusBarImages[14].getWidth() / 6, this.statusBarImages[14].getHeight(), 122, 294, 0, this.statusBarImages[14]);
            Draw.resetClip(graphics);
            graphics.drawImage(this.statusBarImages[16], 0, 320 - this.statusBarImages[16].getHeight(), 20);
            if (this.gameControl.isStageDone(1)) {
                if (Camera.selectedIcon != -1) {
                    graphics.drawRegion(this.statusBarImages[3], Camera.selectedIcon * 16, 0, 16, 16, 0, 193, 3, 20);
                    graphics.drawImage(this.statusBarImages[11], 213, 8, 20);
                    Draw.drawDigits(graphics, this.statusBarImages[8], 233, 9, this.statusBarImages[8].getWidth() / 10, this.statusBarImages[8].getHeight(), Camera.iconValues[Camera.selectedIcon], 3);
                }
                int digitShift = 0;
                GameCanvas.barOffset = 33;
                for (int i = 0; i < this.barTable.length / 3; i++) {
                    if (this.player.slots[6].value >= this.barTable[i]) {
                        GameCanvas.barOffset = (byte) this.barTable[i + 3];
                        digitShift = this.barTable[i + 6];
                    }
                }
                GameCanvas.barY = 23;
                graphics.drawImage(this.statusBarImages[4], 240 - GameCanvas.barOffset, GameCanvas.barY, 20);
                Draw.drawDigits(graphics, this.statusBarImages[2], 233 - digitShift, 25, this.statusBarImages[2].getWidth() / 10, this.statusBarImages[2].getHeight(), this.player.slots[6].value, 1);
                Draw.drawDigits(graphics, this.statusBarImages[13], 67, 24, this.statusBarImages[13].getWidth() / 10, this.statusBarImages[13].getHeight(), this.player.slots[7].value, 1);
                Draw.resetClip(graphics);
                stage = 3;
                graphics.setColor(10747904);
                graphics.fillRect(57, 9, (this.player.slots[0].value * Camera.fullBarWidth) / this.player.slots[0].max, 1);
                graphics.setColor(16711680);
                graphics.fillRect(57, 10, (this.player.slots[0].value * Camera.fullBarWidth) / this.player.slots[0].max, 2);
                graphics.setColor(10747904);
                graphics.fillRect(57, 11, (this.player.slots[0].value * Camera.fullBarWidth) / this.player.slots[0].max, 1);
                int energyWidth = 0;
                // The second meter scales to 76 px, so 30 of 60 draws 38 px. When it is full,
                // meterFlashFrame alternates 0 and 1 each frame.
                energyWidth = (this.player.slots[1].value * 76) / this.player.slots[1].max;
                if (energyWidth > 0) {
                    if (this.player.slots[1].value >= this.player.slots[1].max) {
                        GameCanvas.meterFlashFrame = GameCanvas.meterFlashFrame >= 1 ? 0 : GameCanvas.meterFlashFrame + 1;
                        stage = 30;
                        Draw.drawFrame(graphics, 58, 17, energyWidth, this.statusBarImages[7].getHeight(), GameCanvas.meterFlashFrame, this.statusBarImages[7]);
                    } else {
                        stage = 32;
                        Draw.drawFrame(graphics, 58, 17, energyWidth, this.statusBarImages[7].getHeight(), 0, this.statusBarImages[7]);
                    }
                }
                if (GameCanvas.paletteIndex >= GameCanvas.colorPalette.length - 1) {
                    GameCanvas.paletteIndex = GameCanvas.colorPalette.length - 1;
                } else {
                    GameCanvas.paletteIndex++;
                }
                stage = 13;
                graphics.setColor(GameCanvas.colorPalette[GameCanvas.paletteIndex]);
                stage = 10;
                // Health refill animation: raises the bar by 2 each frame until the target is reached
                if (GameCanvas.healProgress != -1) {
                    GameCanvas.healProgress = (short) (GameCanvas.healProgress + 2);
                    if (GameCanvas.healProgress < GameCanvas.healTarget) {
                        this.player.slots[0].value += 2;
                    } else {
                        stage = 11;
                        this.player.slots[0].value = (short) (GameCanvas.healBase + GameCanvas.healTarget);
                        GameCanvas.healProgress = -1;
                    }
                    stage = 12;
                    if (this.player.slots[0].value >= this.player.slots[0].max) {
                        this.player.slots[0].value = this.player.slots[0].max;
                    }
                }
                graphics.fillRect(57 + ((this.player.slots[0].value * Camera.fullBarWidth) / this.player.slots[0].max), 9, Camera.fullBarWidth - ((this.player.slots[0].value * Camera.fullBarWidth) / this.player.slots[0].max), 4);
                drawMonsterBars(graphics);
            }
        } catch (Exception e) {
            System.out.println("------------->ex1=  " + e + " debug= " + stage);
        }
    }

    public static final boolean isCombatScreen() {
        byte[] combatScreens = {2, 8, 12, 16, 20, 22, 25};
        for (int i = 0; i < combatScreens.length; i++) {
            if (combatScreens[i] == GameCanvas.screenId) {
                return true;
            }
        }
        return false;
    }

    private void drawMonsterBars(Graphics g) {
        if (!isCombatScreen() || !GameCanvas.monsterBarsOn) {
            return;
        }
        for (int i = 0; i < this.actors.length - 1; i++) {
            if (((Boss) this.actors[i]).phase == 1) {
                if (!(this.actors[i] instanceof Boss) || this.actors[i].slots[0].value <= 0) continue;
                if (GameCanvas.screenId == 20) {
                    Draw.resetClip(g);
                    g.drawRegion(this.statusBarImages[12], 0, 0, 192, 16, 0, 24, 268 + i * 30 - 208, 20);
                    g.drawRegion(this.statusBarImages[12], 0, 16, (this.actors[i].slots[0].value * 144) / this.actors[i].slots[0].max, 10, 0, 48, 270 + i * 30 - 208, 20);
                    continue;
                }
                Draw.resetClip(g);
                g.drawRegion(this.statusBarImages[12], 0, 0, 192, 16, 0, 24, 268 + i * 30, 20);
                g.drawRegion(this.statusBarImages[12], 0, 16, (this.actors[i].slots[0].value * 144) / this.actors[i].slots[0].max, 10, 0, 48, 270 + i * 30, 20);
            }
        }
    }

    // Converts a world coordinate to a tile index; negative coordinates map one tile further left.
    public final int toTileX(int worldX) {
        // Integer division truncates toward zero, so -1/16 is 0 and the extra -1 keeps negative
        // pixels left of tile 0; the +1 keeps -16 in tile -1. For example, -20 gives -2.
        if (worldX < 0) {
            return (worldX + 1) / 16 - 1;
        }
        return worldX / 16;
    }

    public final int toTileY(int worldY) {
        if (worldY < 0) {
            return (worldY + 1) / 16 - 1;
        }
        return worldY / 16;
    }

    public final int absOf(int value) {
        return Math.abs(value);
    }

    // Attribute of the tile at the given cell: 1000 above the map on screens 4 and 22, 0 outside the map.
    public final int tileAttribute(int tileX, int tileY) {
        if ((GameCanvas.screenId == 4 || GameCanvas.screenId == 22) && tileY < 0) {
            return 1000;
        }
        if (tileX < 0 || tileX >= this.mapWidth || tileY < 0 || tileY >= this.mapHeight) {
            return 0;
        }
        // mapGrid is the tile grid, row by row with mapWidth cells per row. The absolute cell
        // value is a 1-based tile number whose attribute is the second byte of its pair in
        // cellDefs: -3 reads index 5. A cell of 0 would index -1.
        byte b = this.mapGrid[tileY * this.mapWidth + tileX];
        return this.cellDefs[(absOf(b) - 1) * 2 + 1];
    }

    public final boolean attackEnemy(int[] aabb) {
        int stage = 0;
        try {
            stage = 1;
            Effect collidedEffect = (Effect) findCollider(aabb, this.bullets);
            stage = 2;
            if (!(collidedEffect == null || collidedEffect.animId != 0)) {
                collidedEffect.velX = -collidedEffect.velX;
            }
            stage = 3;
            boolean hit = false;
            stage = 4;
            if (this.actors != null) {
                for (int i2 = 0; i2 < this.actors.length; i2++) {
                    if (this.actors[i2] != null && Sprite.rectsIntersect(this.actors[i2].getBounds(true), aabb) && (this.actors[i2] instanceof Boss) && this.actors[i2].alive && ((Boss) this.actors[i2]).isActionable()) {
                        hit = true;
                        this.player.blowLanded = true;
                        ((Boss) this.actors[i2]).hitByPlayer(this.player.animId);
                    }
                }
            }
            // Wave enemies take hits only once ResourceLoader.waveSets is loaded.
            if (ResourceLoader.waveSets != null && this.waveEnemies != null) {
                for (int i3 = 0; i3 < this.waveEnemies.length; i3++) {
                    if (this.waveEnemies[i3] != null && this.waveEnemies[i3].alive && Sprite.rectsIntersect(this.waveEnemies[i3].getBounds(true), aabb) && this.waveEnemies[i3].isActionable()) {
                        hit = true;
                        this.player.blowLanded = true;
                        this.waveEnemies[i3].hitByPlayer(this.player.animId);
                    }
                }
            }
            stage = 6;
            return hit;
        } catch (Exception e) {
            System.out.println("attackEnemy error  = " + e + " debug = " + stage);
            return false;
        }
    }

    public final void damagePlayer(int[] attackBox, int damage) {
        if (this.player.canAct() && Sprite.rectsIntersect(this.player.getBounds(true), attackBox)) {
            this.camera.takeDamage(damage);
        }
    }

    public final void damageNpcs(int[] attackBox, int damage) {
        if (this.people == null || (GameCanvas.screenId != 0 && GameCanvas.screenId != 21)) {
            return;
        }
        for (int i = 0; i < this.people.length; i++) {
            if (this.people[i].animId != 3 && Sprite.rectsIntersect(this.people[i].getBounds(true), attackBox)) {
                this.people[i].takeDamage(damage);
            }
        }
    }

    public final void setInputState(byte linkedAction, byte action) {
        setState(action, action);
        this.loader.startLoading(linkedAction);
        this.loadAction = linkedAction;
    }

    /**
     * Each exitRows row holds a box in entries 0..3, a target screen in 4 and a map in 5. On
     * screen 0 an overlap never changes screen; it only sets inMapZone and may switch to state 18.
     */
    public final void enterZone(int[] bounds) {
        if (ResourceLoader.exitRows == null) {
            return;
        }
        for (int i = 0; i < ResourceLoader.exitRows.length; i++) {
            int[] item = new int[4];
            for (int j = 0; j < 4; j++) {
                item[j] = ResourceLoader.exitRows[i][j];
            }
            if (Sprite.rectsIntersect(bounds, item)) {
                if (GameCanvas.screenId == 0) {
                    if (this.gameControl.isStageOpen(3)) {
                        this.inMapZone = true;
                        if (GameCanvas.pressedKey == 16) {
                            setState((byte) 18);
                            GameCanvas.tutorialFlags[2] = 2;
                        }
                    }
                    return;
                }
                if (this.gameControl.getStage() != 5 || !this.gameControl.isStageOpen(5) || GameCanvas.screenId != 7) {
                    GameCanvas.screenId = (byte) ResourceLoader.exitRows[i][4];
                    this.pendingScreen = GameCanvas.screenId;
                    this.currentMap = (byte) ResourceLoader.exitRows[i][5];
                } else {
                    this.pendingScreen = 0;
                    GameCanvas.screenId = 0;
                    this.currentMap = 0;
                    this.gameControl.taskCounter++;
                    this.gameControl.advanceTask();
                }
                this.player.linkedObject = null;
                return;
            }
            // Every row checked before a match clears inMapZone. A match returns at once, so it
            // keeps whatever the screen-0 branch set.
            this.inMapZone = false;
        }
    }

    public final void handleGateTouch(int[] bounds) {
        if (this.doors != null) {
            for (int i = 0; i < this.doors.length; i++) {
                if (this.doors[i].isActive()) {
                    if (Sprite.rectsIntersect(this.doors[i].getBounds(), bounds)) {
                        switch (this.doors[i].getType()) {
                            case 8:
                                if (Sprite.rectsIntersect(this.doors[i].getBounds(), this.player.getBounds(true)) && this.doors[i].getLinkId() != -1 && !this.doors[i].isAwake()) {
                                    this.doors[i].setAwake(true);
                                    setState((byte) 14);
                                }
                                break;
                            case 9:
                                if (this.player.linkedObject == null) {
                                    this.player.linkedObject = this.doors[i];
                                }
                                this.player.resolveWall(this.doors[i].getX(), this.doors[i].getY(), this.doors[i].getWidth(), this.doors[i].getHeight(), this.doors[i].getKind());
                                break;
                            case 10:
                            case 13:
                                break;
                            case 12:
                                if (this.camera.lockState == 0 && this.doors[i].getSubCode() != 12 && this.doors[i].getSubCode() != 14) {
                                    this.camera.takeDamage(this.doors[i].getDamage());
                                    break;
                                }
                                if (!this.cutsceneLock && this.doors[i].getSubCode() == 12) {
                                    byte bottomOffset = ResourceLoader.boxSizes[this.player.pc][1 + (this.player.animId << 1)];
                                    if (this.camera.animId == 4) {
                                        this.camera.prevY = this.camera.nextY = this.doors[i].getY() + bottomOffset + 14;
                                    } else if (this.camera.animId == 5 || this.camera.animId == 12) {
                                        this.camera.prevY = this.camera.nextY = this.doors[i].getY() + bottomOffset + 3 + 14;
                                    }
                                    if (this.camera.animId != 4 && this.camera.animId != 5 && this.camera.animId != 12 && this.camera.animId != 21) {
                                        break;
                                    }
                                    this.camera.setAction((byte) 42);
                                    this.cutsceneLock = true;
                                    break;
                                }
                                if (this.doors[i].getSubCode() == 14) {
                                    if (GameCanvas.screenId == 2) {
                                        GameCanvas.screenId = 3;
                                    } else {
                                        GameCanvas.screenId = 0;
                                    }
                                    setInputState((byte) 0, (byte) 15);
                                }
                                break;
                            case 14:
                                if (this.player.flags == 1) {
                                    if (this.player.linkedObject == null) {
                                        this.player.linkedObject = this.doors[i];
                                    }
                                } else if (this.player.flags == 0 && i > 0) {
                                    this.player.linkedObject = this.doors[i - 1];
                                }
                                if (GameCanvas.screenId == 0) {
                                    this.player.resolveSideHit(this.doors[i].getX(), this.doors[i].getY(), this.doors[i].getWidth(), this.doors[i].getHeight(), this.doors[i].getKind());
                                } else {
                                    this.player.resolveSideHitAlt(this.doors[i].getX(), this.doors[i].getY(), this.doors[i].getWidth(), this.doors[i].getHeight(), this.doors[i].getKind());
                                }
                                if (this.player.lockState == 0) {
                                    this.camera.takeDamage(this.doors[i].getDamage());
                                }
                                break;
                            case 15: {
                                this.player.linkedObject = this.doors[i];
                                if (this.doors[i].getKind() >= 45) {
                                    if (this.camera.getFlag((byte) 0) == 0) {
                                        this.exitDir = 2;
                                    } else {
                                        this.exitDir = 3;
                                    }
                                } else if (this.camera.getFlag((byte) 0) == 1) {
                                    this.exitDir = 0;
                                } else {
                                    this.exitDir = 1;
                                }
                                byte bottomOffset = ResourceLoader.boxSizes[this.player.pc][1 + (this.player.animId << 1)];
                                int edgeDist = 0;
                                switch (this.exitDir) {
                                    case 0:
                                        edgeDist = this.camera.nextX - this.doors[i].getX();
                                        this.camera.posY = this.camera.nextY = this.doors[i].getY() + edgeDist + bottomOffset;
                                        break;
                                    case 1:
                                        edgeDist = (this.doors[i].getX() + this.doors[i].getWidth()) - this.camera.nextX;
                                        this.camera.posY = this.camera.nextY = this.doors[i].getY() + this.doors[i].getHeight() - edgeDist + bottomOffset;
                                        break;
                                    case 2:
                                        edgeDist = (this.doors[i].getX() + this.doors[i].getWidth()) - this.camera.nextX;
                                        this.camera.posY = this.camera.nextY = this.doors[i].getY() + edgeDist + bottomOffset;
                                        break;
                                    case 3:
                                        edgeDist = this.camera.nextX - this.doors[i].getX();
                                        this.camera.posY = this.camera.nextY = this.doors[i].getY() + this.doors[i].getHeight() - edgeDist + bottomOffset;
                                        break;
                                    default:
                                        break;
                                }
                                if (this.camera.animId != 4 && this.camera.animId != 5 && this.camera.animId != 12 && this.camera.animId != 1) {
                                    break;
                                }
                                this.camera.setAction((byte) 48);
                                this.camera.velX = this.exitDir == 0 ? 8 : -8;
                                this.cutsceneLock = true;
                                break;
                            }
                            case 17:
                                this.player.linkedObject = this.doors[i];
                                // Camera.poleReleased blocks the snap; otherwise the camera is
                                // pinned to the door's x with no horizontal speed.
                                if (!Camera.poleReleased && (this.camera.animId == 4 || this.camera.animId == 5 || this.camera.animId == 12)) {
                                    this.camera.posX = this.camera.nextX = this.doors[i].getX();
                                    this.camera.setAction((byte) 18);
                                    this.camera.velX = 0;
                                    this.cutsceneLock = true;
                                }
                                break;
                            default:
                                if (this.player.lockState == 0) {
                                    this.camera.takeDamage(this.doors[i].getDamage());
                                }
                                break;
                        }
                    } else if (this.player.linkedObject != null && this.player.linkedObject == this.doors[i]) {
                        this.player.linkedObject = null;
                    }
                }
            }
        }
    }

    public final void checkSwitchHits(int[] aabb) {
        int stage = 0;
        try {
            if (this.doors == null) {
                return;
            }
            stage = 1;
            for (int i = 0; i < this.doors.length; i++) {
                stage = 2;
                if (this.doors[i].isActive()) {
                    stage = 3;
                    if (Sprite.rectsIntersect(this.doors[i].getBounds(), aabb)) {
                        stage = 4;
                        boolean couldHit = false;
                        if (this.doors[i].getType() == 10 || this.doors[i].getType() == 13) {
                            if (this.doors[i].getMode() == 0) {
                                this.collectCount++;
                                if (this.doors[i].getKind() != 2) {
                                    Effect2.spawn(this.doors[i].getX(), this.doors[i].getY() + (this.doors[i].getHeight() / 4), 1, 15, 1, 0, 0, 3);
                                }
                                this.doors[i].setFlash(20);
                                if (this.collectCount == 3) {
                                    this.doors[i].setHits(this.doors[i].getHits() + 1);
                                    this.collectCount = 0;
                                }
                                if (this.doors[i].getHits() >= 4) {
                                    this.doors[i].setHits(4);
                                }
                                couldHit = true;
                            } else if (this.doors[i].getMode() == 2) {
                                this.doors[i].setTriggered(true);
                                couldHit = true;
                                if (this.doors[i].getKind() != 4) {
                                    Effect2.spawn(this.doors[i].getX(), this.doors[i].getY() + (this.doors[i].getHeight() / 2) + 5, 1, 15, 2, 0, 0, 4);
                                }
                            } else if (this.doors[i].getMode() == 1) {
                                this.doors[i].setHits(this.doors[i].getHits() + 1);
                                if (this.doors[i].getHits() >= 4) {
                                    this.doors[i].setHits(4);
                                }
                                if (this.doors[i].getKind() != 7) {
                                    Effect2.spawn(this.doors[i].getX(), this.doors[i].getY() + (this.doors[i].getHeight() / 4), 1, 15, 3, 0, 0, 3);
                                }
                                couldHit = true;
                            }
                        }
                        stage = 6;
                        if (couldHit) {
                            this.doors[i].setAwake(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("checkSwitch   ex = " + e + "  bug= " + stage);
        }
    }

    // First active sprite whose hit box overlaps the given box, or null.
    public final Sprite findCollider(int[] aabb, Sprite[] sprites) {
        if (sprites == null) {
            return null;
        }
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] != null && sprites[i].active && Sprite.rectsIntersect(aabb, sprites[i].getHitBox())) {
                return sprites[i];
            }
        }
        return null;
    }

    public final Effect2 findStatAt(int[] aabb, int type) {
        for (int i = 0; i < this.stats.length; i++) {
            if (this.stats[i] != null && this.stats[i].active && this.stats[i].effectType == type && Sprite.rectsIntersect(aabb, this.stats[i].getHitBox())) {
                return this.stats[i];
            }
        }
        return null;
    }

    public final Hazard findLeverAt(int[] aabb) {
        int[] lb;
        if (this.autoSwitches == null) {
            return null;
        }
        for (int i = 0; i < this.autoSwitches.length; i++) {
            if (!(this.autoSwitches[i] == null || (lb = this.autoSwitches[i].getBounds()) == null || !this.autoSwitches[i].active || !Sprite.hitsRect(lb[0], lb[1], lb[2], lb[3], aabb))) {
                return this.autoSwitches[i];
            }
        }
        return null;
    }

    /**
     * Each triggerRows row holds a box in 0..3, banner data in 4 and 6..8, and its screen id in 5.
     * bonusFlags doubles as the scratch box, so its first four entries are overwritten for every
     * row on the current screen, matched or not. Only rows whose eventFlags entry is still 0 can
     * match.
     */
    public final boolean matchTriggerBox(int[] aabb) {
        for (int i = 0; i < ResourceLoader.triggerRows.length; i++) {
            if (GameCanvas.screenId == ResourceLoader.triggerRows[i][5]) {
                GameCanvas.bonusFlags[0] = ResourceLoader.triggerRows[i][0];
                GameCanvas.bonusFlags[1] = ResourceLoader.triggerRows[i][1];
                GameCanvas.bonusFlags[2] = ResourceLoader.triggerRows[i][2];
                GameCanvas.bonusFlags[3] = ResourceLoader.triggerRows[i][3];
                if (Sprite.rectsIntersect(aabb, GameCanvas.bonusFlags) && GameCanvas.eventFlags[i] == 0) {
                    GameCanvas.bonusFlags[4] = ResourceLoader.triggerRows[i][4];
                    GameCanvas.bonusFlags[6] = ResourceLoader.triggerRows[i][6];
                    GameCanvas.bonusFlags[7] = ResourceLoader.triggerRows[i][7];
                    GameCanvas.bonusFlags[8] = ResourceLoader.triggerRows[i][8];
                    if (this.bonusTicks != 0) {
                        GameCanvas.eventFlags[GameCanvas.lastTrigger] = 1;
                    }
                    GameCanvas.lastTrigger = i;
                    return true;
                }
            }
        }
        return false;
    }

    private void drawBanner(Graphics g) {
        if (!this.bonusActive || this.gameControl.getStage() == 10 || this.gameControl.getStage() == 16) {
            return;
        }
        if (GameCanvas.bonusFlags[6] == -1) {
            drawKeys(g, this.player.posX, this.player.posY - 60, GameCanvas.bonusFlags[4]);
        } else {
            drawKeys(g, GameCanvas.bonusFlags[7], GameCanvas.bonusFlags[8], GameCanvas.bonusFlags[4]);
        }
        if (this.bonusTicks++ >= 50) {
            GameCanvas.eventFlags[GameCanvas.lastTrigger] = 1;
            this.bonusActive = false;
            this.bonusTicks = 0;
        }
    }

    public final void spawnBullet(int cx, int cy, byte type) {
        if (this.gameState == 16) {
            return;
        }
        if (type != -1) {
            Bullet pb = (Bullet) findIdleUnit(this.drops);
            if (pb != null) {
                pb.launch(cx, cy, type, 1);
            }
        }
    }

    public final void updateAutoState(int type, int index) {
        try {
            if (index == -1) {
                return;
            }
            switch (type) {
                case 0:
                    this.doors[index].setAwake(!this.doors[index].isAwake());
                    this.doors[index].getBounds();
                    return;
                case 1:
                    if (this.autoSwitches[index].enabled) {
                        this.autoSwitches[index].enabled = !this.autoSwitches[index].enabled;
                    }
                    this.autoSwitches[index].getBounds();
                    return;
                case 2:
                    Hazard hazard = this.zoneLayers[index];
                    hazard.state = (byte) (hazard.state == 0 ? 1 : 0);
                    return;
                case 3:
                case 6:
                case 12:
                    this.doors[index].setAlerted(true);
                    return;
                case 5:
                    this.doors[index].showAnim(5);
                    return;
                case 7:
                    this.doors[index].showAnim(1);
                    return;
                case 8:
                    this.doors[index].showAnim(this.doors[index].getDefaultFrame());
                    return;
                case 9:
                    // index packs a door range: high nibble is the first door, low nibble the last
                    int first = index >> 4;
                    int last = index & 15;
                    for (int k = first; k <= last; k++) {
                        this.doors[k].setY(this.doors[k].getY() + (k * 100));
                    }
                    return;
                case 10:
                    // baseAnim cycles through animRange[0]..animRange[1] inclusive and wraps
                    // to the start.
                    if (this.autoSwitches[index].baseAnim >= this.autoSwitches[index].animRange[1]) {
                        this.autoSwitches[index].baseAnim = this.autoSwitches[index].animRange[0];
                        return;
                    } else {
                        this.autoSwitches[index].baseAnim++;
                        return;
                    }
                case 11:
                    if (index == 5 && GameCanvas.screenId == 1) {
                        this.doors[index].setLocked(true);
                    }
                    this.doors[index].setAlerted(true);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            System.out.println("    updateAutoState er  = " + e + " autoType   == " + type + "    autoId =" + index);
        }
    }

    public final void clearBullets() {
        for (int i = 0; i < this.bullets.length; i++) {
            this.bullets[i].active = false;
        }
    }

    /**
     * The per-frame update of the screen (displayState) and, in display 9, of the game state.
     */
    private void updateByState() {
        try {
            switch (this.displayState) {
                case 0:
                    // the tables load in the constructor before the first screen needs them
                    if (this.ready) {
                        updateStartup();
                    }
                    break;
                case 9:
                    switch (this.gameState) {
                        case 0:
                        case 4:
                        case 5:
                            updateGaming();
                            break;
                        case 1:
                            // the credits scroll up and start again once the last line is gone
                            this.creditsY--;
                            if (this.creditsY + ResourceLoader.creditTexts.length * 20 < 80) {
                                this.creditsY = 245;
                            }
                            break;
                        case 3:
                            updateGaming();
                            // a dialog that ended without a next line goes on in handleDialogEnd
                            if (!this.dialogActive) {
                                setState((byte) 12);
                            }
                            break;
                        case 7:
                            // menu page of the tab: 0 system, 3 tasks, 5 attributes, 7 arms
                            this.menuPage = (byte) (menuTab == 0 ? 0 : menuTab * 2 + 1);
                            break;
                        case 14:
                            tickSmallGame();
                            break;
                        case 20:
                        case 21:
                            updateUpgrade();
                            break;
                        case 22:
                            // the souls poured into the pet under the cursor fill its gauge (72 px),
                            // 100 a level; full, the pet goes up a level (at most 2, shown n/3)
                            if (this.petLevels[this.cursorIndex] < 2 && petStakes[this.cursorIndex] >= 100) {
                                this.petLevels[this.cursorIndex]++;
                                petStakes[this.cursorIndex] -= 100;
                            }
                            this.clipHeight = this.petLevels[this.cursorIndex] < 2 ? petStakes[this.cursorIndex] * 72 / 100 : 72;
                            break;
                        case 15:
                            this.arrowFrame++;
                            break;
                        case 16:
                        case 19:
                            updateCg();
                            break;
                        case 23:
                        case 24:
                        case 25:
                            // the notices give way to play after two seconds
                            if (this.blinkIndex++ >= 40) {
                                setState((byte) 0);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 15:
                    updateLoading();
                    break;
                case 18:
                    // the wipe covers the screen after 8 frames; then a new game loads the opening
                    // CG, a Continue with a save (continueGame) the saved screen, any other choice
                    // opens its screen
                    if (this.actionTicks++ >= 8) {
                        if (this.pendingState == 16) {
                            setInputState((byte) 16, (byte) 15);
                        } else if (this.pendingState == 4 && this.continueGame) {
                            setInputState((byte) 0, (byte) 15);
                        } else {
                            setState(this.pendingState, this.pendingState);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println("updateByState error = " + e + " state = " + this.displayState + ",gameState = " + this.gameState);
        }
    }

    /**
     * The loop updates and paints every frame while the canvas is shown, otherwise only after a
     * key.
     */
    private void updateShown() {
        this.canvasShown = isShown();
    }

    public final void run() {
        try {
            // Frame loop aiming at 50 ms per frame
            while (!this.exitRequested) {
                long startTime = System.currentTimeMillis();
                if (this.keyActivity || this.canvasShown) {
                    handleInput();
                    updateByState();
                    repaint();
                    serviceRepaints();
                    Thread.yield();
                    this.keyActivity = false;
                }
                updateShown();
                long delta = System.currentTimeMillis() - startTime;
                if (delta < 50) {
                    Thread.sleep(50 - delta);
                } else {
                    Thread.sleep(1);
                }
            }
        } catch (InterruptedException e) {
            System.out.println("run error = " + e);
        }
        // Setting exitRequested or an interrupt leaves the loop and destroys the MIDlet.
        Twin.instance.destroyApp(true);
    }
}
