package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable{
	
	public static int lastKeyCode; 
	
	public int frameCounter;
	private int generationCount;  
	private int fadeOffset;
	private int cgPlayerIndex;
	public int blinkIndex;
	private int actionTicks;
	private int arrowFrame;

    public int cameraX;
    public int cameraY2;
    public int cameraTargetY;
    public int menuIndex;
    public int gridIndex;
    public int counter;

	private short dialogIndex;
	private short lastSceneKind=-1;
	private short lastSceneId=-1;
	private short panelWidth=320;
	private short screenScale=2;
	
    public short[] frameLimits;
    public int viewHeight=240;

	public short[] animPhases;
	public short[] animSpeeds;
	public byte[] animData;
	public byte[] animLoops;

	public short levelTimer;
	public short mapHeight;
	public short mapWidth;
	
    public byte actionFlag;
    public byte rollSpeedY;
    
	public String dialogText=null;
	private byte menuStep;
	
	public static byte currentRow;
	
    public byte currentAction=-1;
    public static byte screenId=-1;  
    public byte currentMap=-1;
    public byte gameState;
    
	public static boolean bonusPending;
	public boolean keyHeld;
	public boolean flagAnimate=false;
	public boolean petSummoned=false;

	public static Font smallFont;
	public static GameCanvas instance;

	public Player2 player;
	public Camera camera;
	public Hero pet=new Hero();
	public Hero bossSprite=new Hero();
	public Hero petSprites[]=new Hero[5];
	public Boss effectSprites[];

	public Draw dataLoader;
	public Dialog dialog;
	public Dialog menuPrev;
    public ResourceLoader dashboard;
	public Game gameControl=null;

	public static int stageCounter=0;
	public short[] bgPositions={0, 320};
	public byte[][] rewardTable={{5, 12, 18}, {10, 18, 25}, {15, 23, 30}, {20, 30, 40}, {25, 40, 50}};
    public SmsPayment hud;
	public boolean ready;
	/**
	 * There are five x,y pairs, one for each element of petSprites.
	 */
	public short[] petPositions={78, 98, 129, 132, 111, 183, 55, 186, 29, 137};
	private static String localStrings[];
	public static String currentText;
	
	public int lastAction=-1;
	private byte charPos;
	private byte charCount=0;
	private byte charLimit;
	private boolean inDialogEnd=false;
	private boolean dialogFinished=false;
	public boolean exitFlag=false;
	public int battleMode=0;

    public byte[] cooldowns=new byte[5];
	private static byte petIndex;
	/**
	 * Every row repeats its first pair, so columns 2 and 3 always equal columns 0 and 1.
	 */
	private byte petSkillTable[][] = {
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
	private int petStatTable[] = {
		106, 106, 157, 220, 66, 100, 27, 168, 41, 
		228, 203, 109, 56, 44, 10, 68, 209, 183, 
		142, 82
	};
	private byte monsterTable[][] = {
		{0}, {1, 2, 3, 4}, {24, 25}, {5, 6, 7, 8}, {17, 18, 19, 20}, {7, 23, 22},
		{8, 9, 10, 11, 12}, {11, 9, 10, 11, 12}, {13, 23, 22}, {13, 14, 15, 16}
	};	
    private Image[] gameImages=new Image[7];    
    private volatile boolean loadingFlag=false;
    
    public int timers[]=new int[4];
    public byte blinkTimer=0;
    public boolean blinkEnabled=false;
    public int goldA=0;
    public int danceFrame=0;
    public byte danceStep=0;
    public int cycleTimer=0;
    public int expA=0;
    public int expB=0;
    public int animTick=0;

	public static boolean bossAlive;
	public static int blinkTimer2;
	public static boolean petPending;
	public static int petCounter;

	public String labelTexts[]={"\u795e\u517d", "\u6309\u201c5\u201d\u952e", "\u7b49  \u7ea7 :", "\u9b42:"};
	public String petDescriptions[][]={
		{"\u795e\u4f7f\u517d", "\u589e\u52a0\u9632\u5fa1\u529b"},
		{"\u795e\u5b65\u517d", "\u589e\u52a0\u4e3b\u89d2\u653b\u51fb\u529b"},
		{"\u795e\u6218\u517d", "\u589e\u52a0\u4e3b\u89d2\u56de\u9b54\u901f\u5ea6"},
		{"\u795e\u9aa8\u517d", "\u589e\u52a0\u4e3b\u89d2\u751f\u547d\u503c"},
		{"\u795e\u51cc\u517d", "\u589e\u52a0\u654c\u4eba\u6389\u9b42\u6570\u91cf"}
	};
	public short hpTable[]={60, 66, 106, 100, 88, 153, 32, 154, 14, 100};
	public short mpTable[]={70, 111, 81, 123, 76, 133, 58, 134, 61, 123};
	public short regionRects[][]={
		{0, 0, 23, 21},
		{44, 0, 20, 21},
		{86, 0, 26, 21},
		{64, 0, 22, 21},
		{23, 0, 21, 21}
	};				

	public int clipHeight=0;	
	public static int bonusTimer;
	public static byte mapLevel;

	public long timeStamps[]=new long[10];
	public int recordCount=0;
	private int hudA=0;
	private int hudB=0;
	private int countdownPopIndex=0;
	
	public int bonusCount=0;
	public int menuBlinkFrame=0;
	public int priceTable[][]={
		{100,160,240,320,400},
		{1000,1600,2400,3200,4000},
		{1000,1600,2400,3200,4000}
	};
	public int priceCounts[]=new int[3];
	
	public int dialogStep;
	private int itemsPerPage = 8;
	/**
	 * Indexes 0 to 10 give 0, indexes 11 to 43 give index minus 10 (index 20 gives 10), and
	 * indexes 44 to 53 stay at 33.
	 */
	private final byte expTable[] = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 
		6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 
		19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30,
		31, 32, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33, 33
	};
	public byte flagTable[]={0, 0, 1, 1, 2, 2};
	public short barTable[]={10, 100, 1000, 42, 60, 72, 5, 15, 21};
	public boolean bgmOn=false;
	public boolean cutsceneLock=false;
	public int collectCount=0;
	public boolean bonusActive=false;

	public GameCanvas() {
		new Effect2();

		short[][] frameLayouts = {
			{4, 4, 13, 80, 2, 2, 64, 89, 3, 3, 116, 88}, {4, 4, 13, 80, 2, 2, 64, 97, 3, 3, 116, 91},
			{4, 4, 13, 92, 2, 2, 64, 106, 3, 3, 116, 100}, {4, 4, 13, 94, 2, 2, 64, 108, 3, 3, 116, 102},
			{4, 4, 300, 300, 2, 2, 300, 300, 3, 3, 300, 300}, {8, 8, 62, 73}, {7, 7, 67, 70}, {1, 1, 62, 72},
			{4, 4, 300, 300, 2, 2, 300, 300, 3, 3, 300, 300}, {8, 8, 62, 73}, {7, 7, 67, 70, 8, 8, 114, 73},
			{1, 1, 62, 72, 7, 7, 119, 70}, {8, 8, 10, 73, 1, 1, 114, 72}, {7, 7, 14, 70, 8, 8, 62, 73},
			{1, 1, 10, 72, 7, 7, 67, 70, 8, 8, 114, 73}, {1, 1, 62, 72, 7, 7, 119, 70},
			{8, 8, 10, 73, 1, 1, 114, 72}, {7, 7, 14, 70, 8, 8, 62, 73},
			{1, 1, 10, 72, 4, 4, 66, 94, 8, 8, 114, 73}, {4, 4, 66, 92, 7, 7, 119, 70},
			{8, 8, 10, 73, 4, 4, 66, 83, 1, 1, 114, 72}, {7, 7, 14, 70, 4, 4, 66, 79},
			{1, 1, 10, 72, 4, 4, 66, 75, 8, 8, 114, 73}, {4, 4, 66, 76, 7, 7, 119, 70},
			{6, 6, 12, 103, 4, 4, 66, 80, 1, 1, 114, 72}, {6, 6, 12, 101, 4, 4, 66, 80},
			{6, 6, 12, 92, 4, 4, 66, 80, 8, 8, 114, 73}, {6, 6, 12, 88, 4, 4, 66, 80, 7, 7, 119, 70},
			{6, 6, 12, 84, 4, 4, 66, 80, 1, 1, 114, 72}, {6, 6, 12, 83, 4, 4, 66, 80},
			{6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 102}, {6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 100},
			{6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 91}, {6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 88}
		};
		short[][] frameSizes = {
			{0, 0, 51, 60}, {0, 0, 49, 29}, {0, 0, 48, 29}, {0, 0, 48, 46},
			{0, 0, 46, 46}, {0, 0, 47, 30}, {0, 0, 48, 72}, {0, 0, 51, 60}
		};
		String[] aboutLines = {"\u5185\u5bb9\u63d0\u4f9b:\u793a\u4f8b\u79d1\u6280", "\u6e38\u620f\u540d\u79f0:",
				"\u6218\u795e\u5951\u7ea6-\u5b87\u77f3\u4e4b\u4e89",
				"\u5ba2\u670d\u8054\u7cfb\u4eba:\u738b\u5c0f\u660e", "\u5ba2\u670d\u7535\u8bdd\uff1a", " 000-00000000",
				"\u90ae\u7bb1\uff1a", "support@example.com"};
		
		this.setFullScreenMode(true);
		
		//保存自己的实例
		GameCanvas.instance = this;

		this.dataLoader=new Draw();
		 
		this.dashboard = new ResourceLoader();
		
		this.gameControl = new Game(this);
		
		//支付系统
		this.hud = new SmsPayment(this);
		
		//开场动画
		new SplashScreen();

		//绑定Sprite相关的游戏资源数据操作
		Sprite.bindGame(GameCanvas.instance, this.dataLoader, this.dashboard);

		//创建字体
		GameCanvas.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		//清除LAST KEY
		GameCanvas.lastKeyCode = 0;
		
		//设置当前游戏状态
		this.switchState((byte)0,(byte)0);
		
		//启动本线程
		new Thread(this).start();
		
		//读入购买信息
		SmsPayment.loadBuyState();	
		
		this.dashboard.loadStringData();
		this.dashboard.loadOtherData(true);
		// ready becomes true only after both loads have returned.
		this.ready=true;		
	}

    public static final GameCanvas getInstance() {
		return instance;
	}

	//从已有的Sprite中查找非active的Sprite
	public final Sprite findIdleUnit(Sprite[] sprites) {
		for(int a=0;a<sprites.length;a++){
			if(!sprites[a].active)
				return sprites[a];
		}
		return null;
	}
	
	//判断两个矩形是否重叠
	public static final boolean intersects(int[] rectA, int[] rectB) {
		if (rectA == null || rectB == null) {
			return false;
		}

		int x1 = 0, y1 = 0, x2 = 0, y2 = 0;

		x1 = rectA[0];
		y1 = rectA[1];
		x2 = rectA[2];
		y2 = rectA[3];

		// The comparisons are strict, so rectangles that only share an edge do not overlap. For
		// example, {0,0,10,10} and {10,0,5,5} give false.
		if (x1 < rectB[0] + rectB[2] &&
				x1 + x2 > rectB[0] &&
				y1 < rectB[1] + rectB[3] &&
				y1 + y2 > rectB[1])
		{
			return true;
		}
		else
		{		
			return false;
		}		
	}

	public final int[] getViewRect() {
		return new int[] { cameraX, cameraY2, 240, 320 };
	}

	public final int[] getExpandedRect() {
		// This is the view rectangle grown by 100 on every side. A camera at (50,60) gives
		// {-50,-40,440,520}.
		return new int[] { cameraX - 100, cameraY2 - 100, 240 + 2*100, 320 + 2*100 };
	}

	public final int[] makeRect(int x, int y, int w, int h) {
		return new int[] { x, y, w, h };
	}
	
	/**
	 * actionTicks and blinkIndex are cleared for every state. gameState is written only after the
	 * switch, so each branch still sees the previous state in gameState.
	 */
	public final void setState(byte status) {
		actionTicks = 0;		
		this.blinkIndex = 0;

		switch(status){
			case 0:
				// -1 in both fields marks that no scene has been entered yet.
				this.lastSceneKind = -1;
				this.lastSceneId = -1;
				break;
			case 1:
				this.panelWidth = 245;
				this.screenScale = 1;
				break;
			case 2:
				this.menuIndex = 0;
				this.dashboard.loadPanelImages(2,true);
				break;
			case 3:
				this.player.applyMove((byte) 0);
				this.dashboard.loadPanelImages(3,true);
				break;			
			case 4:
				if(this.dialog!=null){
					// The open dialog is kept in menuPrev instead of being dropped.
					this.menuPrev=dialog;
					this.dialog=null;
				}
				this.player.setAction(this.currentAction);
				break;
			case 5:
				this.dashboard.loadPanelImages(5,true);
				break;
			case 7:
				this.dashboard.loadPanelImages(7,true);
				this.menuStep = 0;
				stageCounter = 0;
				this.menuIndex = 0;
				this.cameraTargetY = 0;
				break;			
			case 8:
				this.resetCounter();
				this.fadeOffset = 0;
				this.player.applyMove((byte) 0);
				break;	
			case 14:
				this.player.applyMove((byte) 0);
				this.dashboard.loadPanelImages(14,true);
				prepareMenu();
				break;
			case 15:
				arrowFrame=0;
				break;
			case 18:
				// petStatTable holds one pair per pet, so petIndex must stay between 0 and 9.
				bossSprite.reset(petStatTable[petIndex*2]+10, petStatTable[petIndex*2+1]-10);
				setPetPos((byte)18,(byte)15);
				setupBattle();
				break;
			case 19:
				this.dashboard.loadPanelImages(19,true);				
				break;
			case 20:
			case 21:
				cameraTargetY=0;
				bonusTimer=0;
				Draw.reset();
				mapLevel=0;				
				System.out.println("升级");
				break;
			case 22:
				// All five sprites are recreated first, so none keeps state from an earlier visit.
				// The second loop reads petPositions as x,y pairs, which needs two entries per
				// sprite.
				for (int i = 0; i < this.petSprites.length; i++) {
					this.petSprites[i]=new Hero();
				}
				for (int i = 0; i < this.petSprites.length; i++) {
					petSprites[i].startRun(petPositions[i*2], petPositions[i*2+1], 21, 12+i, 1, 37);
				}
				this.menuIndex = 0;		
				this.cameraTargetY=0;
				mapLevel=0;
				Draw.reset();
				this.dashboard.loadPanelImages(22,true);				
				break;
			case 23:
				Effect2.spawn(this.camera.posX , camera.posY , 1, 12, 12, 0, 0, 38);
				this.player.changeSlot(7, 1);
				System.out.println("Actor.tempBlood  "+Camera.tempBlood);
				// tempBlood is set back to 107 once it reaches 107 or more. Below that it rises by
				// 4 per visit to this state.
				if (Camera.tempBlood>=107) {
					Camera.tempBlood=107;
				}else {
					Camera.tempBlood+=4;
				}
				player.addToSlot(0, 20);
				player.addToSlot(17, 10);player.slots[17].current+=10;
				// This runs after slot 0 has grown by 20, so the base is set from the raised
				// maximum.
				player.setSlotBase(0, player.getSlotMax(0));
				blinkTimer2=0;
				bossAlive=false;
				break;
			case 24:
				petPending = false;
				petCounter = 0;
				break;
			case 25:
				bonusPending = false;
				break;
			default:
				break;
		}
		this.gameState = status;
	}
	
	/**
	 * Each text must be at least two characters long. The first two characters are always cut off
	 * the returned text, even when it starts with 'z'.
	 */
	public final String readText(int idx) {
		currentText = localStrings[idx];
		//以'z'开头的文本不带前两个参数字母
		if(currentText.charAt(0) != 'z'){
			// Parameter letters count from 'a'. For example, "cb..." sets rollSpeedY to 2 and
			// actionFlag to 1. A text starting with 'z' leaves both fields at their previous
			// values.
			rollSpeedY = (byte)(currentText.charAt(0) - 97);
			actionFlag = (byte)(currentText.charAt(1) - 97);
		}
		return currentText.substring(2);
	}

	public final void showMessage(int idx) {
		dialogIndex = (short)idx;
		dialogText = readText(idx);
		inDialogEnd = true;
		charPos = 0;
		dialogFinished = false;
		arrowFrame=0;actionTicks=0;
		// Every typing counter restarts, so a new message never continues from the previous one.
		charCount=0;dialogStep=0;charLimit=0;
	}

	public final void resetCounter() {
		counter = 0;
	}

	public final void setPlayerPos(int x,int y) {
		this.player.nextX=this.player.posX=x;
		this.player.nextY=this.player.posY=y;
	}

	public final void setPetPos(int x,int y) {
		// The pet sprite is drawn 20 left of and 30 above the given point.
		pet.posX=x-20;
		pet.posY=y-30;
		pet.visible=true;
		System.out.println("    initPetXY..............................");
	}

	public final void revivePlayer(int x,int y) {
		try {
			// Any exception here is logged and swallowed, so a failed revive leaves the rest of
			// the game running.
			this.camera.nextX=this.camera.posX=x;
			this.camera.nextY=this.camera.posY=y;
			// Slot 0 is refilled to its maximum on revive.
			player.slots[0].current=player.slots[0].max;
			Camera.isDead=false;
			this.camera.visible=true;
			this.camera.applyMove((byte) 0);
		} catch (Exception e) {
			System.out.println("  relivePlayer er  =  "+e);
		}
	}
	
	private void initPlayer() {
		// dd records how far setup got, so the logged exception shows the failing step.
		int dd=0;
		try {
			dd=1;
			syncPlayerRefs();
			dd=2;
	        // objectIndex packs the spawn point for each map: bits 21 to 31 hold x, bits 10 to 20
	        // hold y, and both are masked to 11 bits (0 to 2047). For example,
	        // (100<<21)|(50<<10)|1 gives x=100 and y=50.
	        this.player.posX=this.player.nextX=ResourceLoader.objectIndex[this.currentMap]>>21&0x7ff;
	        this.player.posY=this.player.nextY=ResourceLoader.objectIndex[this.currentMap]>>10&0x7ff;
			// Bit 0 of the same packed value goes into player flag 0.
			this.player.setFlag((byte)0, (byte)(ResourceLoader.objectIndex[this.currentMap]&0x01));
			dd=3;
			if(screenId==3){
				dd=6;
				player.actionType=18;
				player.applyMove((byte) 0);
			}else {
				player.actionType=0;
				dd=5;
				player.applyMove((byte) 0);
			}
			dd=4;
			System.out.println("----------------->pet.isLive=  "+pet.engaged);
			if(petSummoned&&pet.engaged){
				// The pet is placed 20 to the left when drawMode is 1 and 20 to the right
				// otherwise, and 30 above the player.
				pet.startRun(this.player.posX-(player.drawMode==1?20:-20) , this.player.posY-30, 21, pet.actionType, 1, 37);
			}
			if (pet.engaged) {
				setPetPos(this.player.posX-(player.drawMode==1?20:-20) , this.player.posY-30);
			}
			dd=5;
			this.player.visible=true;
			keyHeld=false;
			this.player.lockState=0;
			cgPlayerIndex=0;				
		} catch (Exception e) {
			System.out.println("initPlayer = "  + e + ",debug  = " + dd);
		}
	}

	//按键不为0且计数达到5时切换到状态18
	private void checkEvolve() {
		if(lastKeyCode!=0&&arrowFrame>=5){
			this.setState((byte)18);
			// Slot 0 is refilled after the state switch to 18.
			this.player.setSlotBase(0,this.player.getSlotMax(0));
		}
	}

	private void initGame(byte frame) {
		int dd=0;
		try {
			//初始化世界
			initWorld();
			initActors(frame);
			dd = 1;			
			
			//初始化角色
			initRoles();dd = 2;
			dd = 3;
			initSmallGame();
			initSceneObjects();
			initSceneEffects();
			dd = 4;

			//这个地图的角色
			loadMapActors(frame);
			this.dashboard.saveSceneInfo();dd = 5;
			
			this.dashboard.savePointInfo(this.player);dd = 6;
			
			this.dashboard.savePersonInfo(this.player);dd = 7;
		} catch (Exception e) { 
			System.out.println("initGameing error =  "+e+" debug = " +dd);
		}
	}
	
	public final void refreshInfo() {
		int dd=0;

		try {
			dd=1;
			
			this.levelTimer = 0;
			this.arrowFrame=0;
			this.generationCount = 0;
			
			if (this.effectSprites!=null) {
				for (int i = 0; i < this.effectSprites.length; i++) {
					// Only non-null entries are cleared, and a null array is skipped.
					if (effectSprites[i]!=null&&effectSprites[i].triggered) {
						effectSprites[i].triggered=false;
					}
				}
			}
			
			this.flagAnimate = false;
            // A scene flag of 2 survives the refresh. Any other value for the current row goes
            // back to -1.
            if(Draw.sceneFlags[currentRow]!=2)
                Draw.sceneFlags[currentRow]=-1;			
		} catch (Exception e) {
			System.out.println("afreshInfor error  = "+e+" debug =  "+dd);
		}
	}
}
