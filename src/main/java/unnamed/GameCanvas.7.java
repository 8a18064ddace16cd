package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
  implements Runnable
{
  /**
   * 5 is the select-menu case in drawCurrentScreen, so that menu is shown first.
   */
  private byte menuState = 5;
  private int cgPlayerIndex;
  public int blinkIndex;
  private int actionTicks;
  private int arrowFrame;
  public int cameraTargetY;
  public int menuIndex;
  public int selectionIndex;
  private short dialogIndex;
  private short savedIntroLength;
  public int viewHeight = 240;
  public short cameraY;
  public short levelTimer;
  public short mapWidth;
  public byte displayState;
  public byte speakerIndex;
  public byte cursorRow;
  public String dialogText = null;
  private byte inputState;
  public static byte stateSub;
  public static byte currentRow;
  public static byte musicId;
  public byte[][] byteRows;
  public byte[] cachedBytesS;
  public byte[] cachedBytesT;
  public byte[] cachedBytesU;
  public byte[] effectStates = new byte[4];
  public byte listMode;
  public static boolean loadingFinished = false;
  public static Font smallFont;
  public Actor player;
  public ResourceLoader dashboard;
  public Game gameControl = null;
  public Gate[] doors;
  public Image[] buttonImages = new Image[8];

  public Image[] panelImages = new Image[12];

  public Image[] buttonImages2 = new Image[9];

  public Image[] countdownImages = new Image[22];

  public Image[] bgImages = new Image[7];

  public Image[] armamentImages = new Image[15];
  public static int comboCount = 0;
  public boolean scrollingBack;
  public boolean downPressed;
  /**
   * Indexed by displayState, entries 0 to 13, as 0xRRGGBB ints.
   */
  public static int[] textColors = { 10079487, 16737792, 8421376, 13434828,
    16751052, 16751052, 16711680, 14588035, 3368703, 8388608, 16777011, 14060376,
    14060376, 14060376 };
  public static String[] npcTitles;
  private byte charPos;
  private byte charCount;
  private byte charLimit;
  private boolean inDialogEnd;
  private boolean dialogFinished;
  public int listPageIndex;
  public static int[] bestCoins;
  public static int bonusTimer;
  public static int bonusValue;
  public static int[] screenBuffer;
  private int hudA;
  private int hudB;
  private int countdownPopIndex;
  private int countdownHoldFrames;
  public int bonusCount;
  public static int scrollOffset;
  public static String[] menuItems;
  public int menuBlinkFrame;
  public static String[] attributeNames;
  private int transitionWidth;
  public int dialogStep;
  public int dialogPos;
  public byte loadingTextIndex;
  private int itemsPerPage;
  public static int actionTimer;
  private final byte[] animSteps;

  private void drawHarmCuts(Graphics paramGraphics)
  {
    if (this.doors != null)
    {
      // An exception on any door, such as a null entry, stops drawing the remaining doors for this
      // frame.
      try {
        for (int i = 0; i < this.doors.length; i++) {
          // Only visible doors inside the view rectangle are drawn.
          if ((this.doors[i].isVisible()) && (
            intersects(this.doors[i].getRect(), getViewRect()))) {
            this.doors[i].draw(paramGraphics);
          }
        }
        return;
      }
      catch (Exception localException)
      {
        System.out.println(" ex = " + localException + "  harmCut.length = " + this.doors.length);
        return;
      }
    }
  }

  private void drawCountdown(Graphics paramGraphics)
  {
    Draw.resetClip(paramGraphics);

    if (this.bonusCount != 0) {
      // hudB holds the last value drawn in the large style. A new value gets one frame in that
      // style, and later frames of the same value use the smaller style.
      if (this.hudB != this.bonusCount) {
        this.hudB = this.bonusCount;

        paramGraphics.drawImage(this.countdownImages[20], 140, 90, 20);
        Draw.drawDigits(paramGraphics, this.countdownImages[21], 200, 80, 18, 25, this.bonusCount, 1);
        this.countdownPopIndex = 0;
      }
      else if (this.bonusCount < 100) {
        paramGraphics.drawImage(this.countdownImages[18], 90, 40, 20);
        Draw.drawDigits(paramGraphics, this.countdownImages[19], 215, 35, 33, 42, this.bonusCount, 1);
      }
      else {
        paramGraphics.drawImage(this.countdownImages[18], 60, 40, 20);
        Draw.drawDigits(paramGraphics, this.countdownImages[19], 185, 25, 33, 42, this.bonusCount, 1);
      }
      if (this.countdownPopIndex <= this.bonusCount) {
        Draw.shiftOrigin(-10, 10);
        Draw.shiftOrigin(-10, 10);
        this.countdownPopIndex += 1;
      }
    }
    // clear the counter once it has stayed unchanged for 15 frames
    if (this.bonusCount != 0) {
      if (this.hudA == this.bonusCount) {
        this.countdownHoldFrames += 1;
        if (this.countdownHoldFrames >= 15) {
          this.countdownHoldFrames = 0;
          this.bonusCount = 0;
          this.hudB = 0;
          this.countdownPopIndex = 0;
        }
      } else {
        this.countdownHoldFrames = 0;
      }
    }
    // hudA is this frame's value, compared on the next frame for the hold count.
    this.hudA = this.bonusCount;
  }

  public final void drawScrollSelector(Graphics paramGraphics, int paramInt)
  {
    int i = 0; int j = 0; int k = 0; int l = 0;
    if (this.scrollingBack) {
      scrollOffset -= 20;
      // An item is 60 pixels and the offset moves 20 per frame, so one step takes three frames.
      // Java's % also gives 0 for -60.
      if (scrollOffset % 60 == 0) {
        this.scrollingBack = false;
        scrollOffset = 0;
        // Scrolling back advances the selection and wraps to 0 after the last label.
        comboCount = comboCount != paramInt - 1 ? comboCount + 1 : 0;
      }
    }
    if (this.downPressed) {
      scrollOffset += 20;
      if (scrollOffset % 60 == 0) {
        this.downPressed = false;
        scrollOffset = 0;
        // Down moves the selection back and wraps from 0 to the last label.
        comboCount = comboCount != 0 ? comboCount - 1 : paramInt - 1;
      }
    }
    j = paramInt - 2;
    for (l = 0; l < paramInt; l++) {
      paramGraphics.setColor(6316341);
      // Slot l = 2 sits at x = 104 and shows the current label. With 5 labels and comboCount 0,
      // slots 0 to 4 show labels 3, 4, 0, 1, 2.
      paramGraphics.drawString(Draw.labels[((l + j + comboCount) % paramInt)], 104 + (l - 2) * 60 + scrollOffset, 64, 20);
    }

    paramGraphics.setColor(15725445);
    paramGraphics.drawString(Draw.labels[comboCount], 104 + scrollOffset, 64, 20);
    // Arrows appear only while the list is at rest.
    if (scrollOffset == 0) {
      // arrows use the current frame, then the frame advances
      i = this.arrowFrame;
      if (i <= 2) {
        this.arrowFrame += 1;
      } else {
        this.arrowFrame = (i = 0);
      }
      Draw.drawMarker(paramGraphics, 104 + i - 10, 74, 2, 15725445);
      Draw.drawMarker(paramGraphics, 148 - i, 74, 3, 15725445);
    }
  }

  private void drawSelectMenu(Graphics paramGraphics) {
    paramGraphics.setClip(0, 0, 240, 320);
    // Nothing is drawn until the panel opening in drawTransition has reached full width.
    if (this.transitionWidth < this.buttonImages2[0].getWidth()) {
      return;
    }
    int i;
    // menuBlinkFrame cycles 0, 1, 2, 3 and pushes the two arrows outward by up to 3 pixels.
    if (this.menuBlinkFrame <= 2) {
      i = this.menuBlinkFrame;
      this.menuBlinkFrame += 1;
    } else {
      i = this.menuBlinkFrame = 0;
    }
    i = 0;
    paramGraphics.drawImage(this.bgImages[1], 33, 106 + this.menuIndex * 24, 20);
    Draw.drawPart(paramGraphics, 0, 0, this.bgImages[1].getWidth(), this.bgImages[1].getHeight(), 120, 106 + this.menuIndex * 24, 1, this.bgImages[1]);


    Draw.drawPart(paramGraphics, 0, 0, this.buttonImages[0].getWidth(), this.buttonImages[0].getHeight(), 37 - this.menuBlinkFrame, 115 + this.menuIndex * 24, 1, this.buttonImages[0]);


    Draw.drawPart(paramGraphics, 0, 0, this.buttonImages[0].getWidth(), this.buttonImages[0].getHeight(), 194 + this.menuBlinkFrame, 115 + this.menuIndex * 24, 0, this.buttonImages[0]);


    paramGraphics.setClip(0, 0, 240, 320);
    for (int j = 0; j < menuItems.length; j++) {
      int k = j == this.menuIndex ? 15725445 : 6316341;

      drawOutlinedText(paramGraphics, menuItems[j], getWidth() / 2, (320 - this.buttonImages2[0].getHeight() >> 1) + 56 + 24 * j, 17, i, k);
    }
  }

  private void drawArmamentStatus(Graphics paramGraphics)
  {
    Draw.resetClip(paramGraphics);

    for (int i = 0; i < 5; i++) {
      paramGraphics.drawImage(this.buttonImages2[3], 35, 118 + i * 24, 20);
    }

    paramGraphics.setColor(15589446);
    paramGraphics.fillRect(110, 92, 1, 170);
    paramGraphics.setColor(4325377);
    paramGraphics.fillRect(111, 92, 95, 168);
    paramGraphics.drawImage(this.buttonImages2[2], 198, 253, 20);
    paramGraphics.setColor(15720008);
    int j = 0;
    // j is the first entry listed: 0, 7 or 14, depending on stage and flags. Rows are placed
    // relative to j, 24 pixels apart.
    if ((this.gameControl.getStage() >= 7) && ((this.gameControl.getFlag(6) != 1) || (this.gameControl.getFlag(7) != -1))) {
      if (((this.gameControl.getStage() >= 7) && (this.gameControl.getStage() < 14)) || ((this.gameControl.getFlag(13) == 1) && (this.gameControl.getFlag(14) == -1))) {
        j = 7;
      } else if (this.gameControl.getStage() >= 14) {
        j = 14;
      }
    }
    else {
      j = 0;
    }
    for (int k = j; k < Game.unlockStates.length; k++) {
      paramGraphics.setColor(15720008);
      if (Game.unlockStates[k] == 0) {
        paramGraphics.drawString(ResourceLoader.stringsA[k], 37, 
          95 + (k - j) * 24, 20);
      }
      // State 1 draws grey text two pixels lower with a line through it.
      if (Game.unlockStates[k] == 1) {
        paramGraphics.setColor(8550184);
        paramGraphics.drawString(ResourceLoader.stringsA[k], 37, 
          97 + (k - j) * 24, 20);

        paramGraphics.drawLine(35, 104 + (k - j) * 24, 

          98, 104 + (k - j) * 24);
      }

    }

    // The description comes from stringsA[stage + 17], with '&' separating lines. A stage that is
    // not unlocked shows stringsA[34] in red instead.
    String[] arrayOfString1 = splitAmpersand(ResourceLoader.stringsA[(this.gameControl.getStage() + 17)]);
    paramGraphics.setColor(13103107);
    if (this.gameControl.isUnlocked(this.gameControl.getStage())) {
      for (int k = 0; k < arrayOfString1.length; k++) {
        paramGraphics.drawString(arrayOfString1[k], 
          113, 97 + k * 20, 20);
      }
      return;
    }
    String[] arrayOfString2 = splitAmpersand(ResourceLoader.stringsA[34]);
    paramGraphics.setColor(16711680);
    for (int k = 0; k < arrayOfString2.length; k++)
      paramGraphics.drawString(arrayOfString2[k], 
        113, 97 + k * 20, 20);
  }

  private void drawGameArmament(Graphics paramGraphics)
  {
    // i records the last step reached and is printed if drawing throws.
    int i = 0;
    try {
      Draw.resetClip(paramGraphics);

      i = 7;

      paramGraphics.drawImage(this.armamentImages[5], 35, 95, 20);

      i = 8;

      paramGraphics.drawImage(this.buttonImages2[4], 20, 20, 20);

      paramGraphics.drawImage(this.buttonImages2[6], 93, 94, 20);

      paramGraphics.drawImage(this.buttonImages2[5], 34, 149, 20);

      i = 1;
      // buttonImages2[7] is cut into 8 equal rows and buttonImages2[8] into 11 equal cells. A
      // strip 110 wide gives cells 10 pixels wide.
      int j = this.buttonImages2[7].getHeight() / 8;
      int k = this.buttonImages2[7].getWidth();
      int l = this.buttonImages2[8].getWidth() / 11;
      int i1 = this.buttonImages2[8].getHeight();

      i = 2;

      paramGraphics.drawRegion(this.buttonImages2[7], 0, j * 0, k, j, 0, 110, 110, 20);

      // bonusTimer indexes costTable, powerTable and bestCoins, so it must be in range for all
      // three.
      Draw.drawDigits(paramGraphics, this.buttonImages2[8], 160, 113, l, i1, Camera.costTable[bonusTimer], 2);

      i = 3;
      paramGraphics.drawRegion(this.buttonImages2[7], 0, j * 4, k, j, 0, 110, 130, 20);

      Draw.drawDigits(paramGraphics, this.buttonImages2[8], 160, 133, l, i1, Camera.powerTable[bonusTimer], 2);

      i = 4;
      int i2 = 0;
      paramGraphics.drawRegion(this.buttonImages2[7], 0, j * 7, k, j, 0, 50, 170, 20);

      Draw.drawDigits(paramGraphics, this.buttonImages2[8], 100, 173, l, i1, bestCoins[bonusTimer], 2);

      i = 5;
      // Cell 10 of the digit strip, drawn between the two numbers on this row.
      paramGraphics.drawRegion(this.buttonImages2[8], 10 * l, 0, l, i1, 0, 140, 173, 20);

      i = 6;
      Draw.drawDigits(paramGraphics, this.buttonImages2[8], 160, 173, l, i1, bonusValue, 2);

      i = 7;
      paramGraphics.drawRegion(this.buttonImages2[7], 0, j * 7, k, j, 0, 110, 210, 20);

      i = 8;
      Draw.drawDigits(paramGraphics, this.buttonImages2[8], 160, 213, l, i1, this.player.slots[6].value, 2);
      return;
    }
    catch (Exception localException)
    {
      System.out.println("drawGameArmament error  " + localException + ",debug " + i);
      return;
    }
  }

  private void drawStatsPanel(Graphics paramGraphics)
  {
    paramGraphics.setClip(0, 0, 240, 320);
    paramGraphics.setColor(15654726);
    // The fifth value is slot 3 plus powerTable[0] plus bonusTable[3]. attributeNames needs at
    // least six entries.
    int[] arrayOfInt = { this.player.slots[7].value, this.player.slots[5].value, this.player.slots[0].value, this.player.slots[1].value, this.player.slots[3].value + Camera.powerTable[0] + Camera.bonusTable[3], this.player.slots[4].value };

    for (int i = 0; i < 6; i++) {
      paramGraphics.drawString(String.valueOf(attributeNames[i]) + "：" + arrayOfInt[i], 42, 106 + i * 24, 20);
    }

    for (int i = 0; i < 5; i++)
      paramGraphics.drawImage(this.buttonImages2[1], 35, 126 + i * 24, 20);
  }

  private void drawCurrentScreen(Graphics paramGraphics)
  {
    // The transition panel, which draws the game scene beneath it, comes before every overlay.
    drawTransition(paramGraphics);
    switch (this.inputState) {
    case 0:
      switch (this.menuState) {
      case 1:
        drawSettingsPanel(paramGraphics);
        break;
      case 2:
        drawEvent(paramGraphics, ResourceLoader.stringsE);
        break;
      case 5:
        drawSelectMenu(paramGraphics);
        break;
      case 6:
        paramGraphics.setClip(0, 0, 240, 320);
        drawBackground2(paramGraphics);
        paramGraphics.drawString("确定要返回到主菜单吗？", 120, 40, 17);
        paramGraphics.drawString("确定", 10, 295, 20);
        paramGraphics.drawString("取消", 196, 295, 20);
        break;
      default:
        break;
      }
      break;
    case 3:
      drawArmamentStatus(paramGraphics);
      break;
    case 5:
      drawStatsPanel(paramGraphics);
      break;
    case 7:
      drawGameArmament(paramGraphics);
      break;
    default:
      break;
    }
    // States 2 and 6 skip the bottom-right icon; state 6 draws its own two softkey labels.
    if ((this.menuState != 2) && (this.menuState != 6)) {
      Draw.resetClip(paramGraphics);
      paramGraphics.drawImage(this.buttonImages[6], 178, 248, 20);
    }
  }

  private void drawTransition(Graphics paramGraphics)
  {
    drawGame(paramGraphics);
    paramGraphics.setClip(0, 0, 240, 320);
    // the panel opens 8 pixels per frame until it reaches its full width
    if (this.actionTicks >= this.buttonImages2[0].getWidth() - 8)
      this.transitionWidth = this.buttonImages2[0].getWidth();
    else {
      this.actionTicks += 8; this.transitionWidth = this.actionTicks;
    }
    // `320 - h >> 1` parses as (320 - h) / 2, because shift binds looser than subtraction.
    // transitionWidth is a half-width, so the clip spans 2 × transitionWidth centred on x = 120.
    paramGraphics.setClip(120 - this.transitionWidth, 320 - this.buttonImages2[0].getHeight() >> 1, this.transitionWidth << 1, this.buttonImages2[0].getHeight());

    // screenBuffer is read as rows 2 × image width long, with alpha. It must hold at least that
    // many ints times the image height.
    paramGraphics.drawRGB(screenBuffer, 0, this.buttonImages2[0].getWidth() << 1, (240 - this.buttonImages2[0].getWidth() * 2) / 2, (320 - this.buttonImages2[0].getHeight()) / 2, this.buttonImages2[0].getWidth() << 1, this.buttonImages2[0].getHeight(), true);

    paramGraphics.drawImage(this.buttonImages2[0], (240 - this.buttonImages2[0].getWidth() * 2) / 2, (320 - this.buttonImages2[0].getHeight()) / 2, 20);

    // Transform 2 is Sprite.TRANS_MIRROR. The image forms the left half and its mirror forms the
    // right half.
    paramGraphics.drawRegion(this.buttonImages2[0], 0, 0, this.buttonImages2[0].getWidth(), this.buttonImages2[0].getHeight(), 2, (240 - this.buttonImages2[0].getWidth() * 2) / 2 + this.buttonImages2[0].getWidth(), (320 - this.buttonImages2[0].getHeight()) / 2, 20);

    drawScrollSelector(paramGraphics, Draw.labels.length);
    // 9-pixel edge strips are drawn at both ends of the opening, so the borders move as it widens.
    Draw.drawPart(paramGraphics, 0, 0, 9, this.buttonImages2[0].getHeight(), 120 - this.transitionWidth, 320 - this.buttonImages2[0].getHeight() >> 1, 0, this.buttonImages2[0]);

    Draw.drawPart(paramGraphics, 0, 0, 9, this.buttonImages2[0].getHeight(), 120 + this.transitionWidth - 9, 320 - this.buttonImages2[0].getHeight() >> 1, 1, this.buttonImages2[0]);
  }

  private void drawDialogLine(Graphics paramGraphics)
  {
    if ((this.inDialogEnd) && (this.dialogIndex != -1)) {
      int i = 0; int j = 0; int k = 0; int l = 0;

      String str = this.dialogText;
      int i1 = 2;
      i = 2;
      j = 268;
      k = 21;
      // Two lines at (2, 268), 21 pixels apart.
      drawTypingText(paramGraphics, str, i1, j, i, k);
    }
  }

  private void drawTypingText(Graphics paramGraphics, String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    int i = 0;
    try {
      if (this.dialogFinished) {
        // Once the reveal has stopped, the whole revealed span is shown at once. actionTicks is
        // also the panel-opening counter in drawTransition.
        this.actionTicks = (this.savedIntroLength + 1);
      }
      else {
        // reveal one more character per frame, up to what the visible lines can hold
        int j = paramInt3 * 13 + this.charCount * 13;
        // Clamped to the last index so the substring end, at most j + 1, never passes the length.
        // With 2 lines and charCount 0 the limit is 26; a 20-character string clamps to 19 and
        // shows all 20.
        if (j >= paramString.length()) {
          j = paramString.length() - 1;
        }
        if (this.actionTicks <= j)
          this.actionTicks += 1;
        else {
          this.dialogFinished = true;
        }
        this.savedIntroLength = ((short)j);
      }
      i = 1;
      String str = paramString.substring(0, this.actionTicks);
      i = 2;
      drawWrappedText(paramGraphics, paramInt1, paramInt2, str, paramInt3, paramInt4);
      return;
    } catch (Exception localException) {
      System.out.println("drawIntroduce error = " + localException + " debug = " + i + " count = " + this.actionTicks + " legth = " + paramString.length() + "beginKey = " + this.dialogFinished + "temp_key " + this.charCount + "saveFontNum = " + this.savedIntroLength);
      return;
    }
  }

  private void drawWrappedText(Graphics paramGraphics, int paramInt1, int paramInt2, String paramString, int paramInt3, int paramInt4)
  {
    int i = 0;
    try {
      paramGraphics.setClip(0, 0, 240, 320);
      // There are slots for 30 wrapped lines; longer text throws on the 31st, and the handler then
      // skips all the text for this frame.
      String[] arrayOfString = new String[30];
      i = 1;

      int j = 0;
      // displayState 8 has no panel image and uses a 60 by 40 size for layout. textColors still
      // needs an entry at that index.
      int k = this.displayState != 8 ? this.panelImages[this.displayState].getHeight() : 60;

      int m = 0;
      int n = k / 10;
      int i1 = this.displayState != 8 ? this.panelImages[this.displayState].getWidth() : 40;

      // cursorRow 1 puts the portrait against the right edge. The same value goes to drawPart
      // below as its mode argument.
      int i2 = this.cursorRow == 1 ? 240 - i1 : 0;
      // dialogStep grows by one per frame up to 10, so each 10-pixel slice of the portrait unrolls
      // over ten frames.
      if (++this.dialogStep >= 10) {
        this.dialogStep = 10;
      }
      i = 2;
      if (this.displayState != 8) {
        for (int i3 = 0; i3 < n; i3++) {
          Draw.drawPart(paramGraphics, 0, i3 * 10, i1, this.dialogStep, i2, 
            261 - k + i3 * 10, this.cursorRow, this.panelImages[this.displayState]);
        }

      }

      i = 3;
      paramGraphics.setClip(0, 0, 240, 320);
      drawDialogBox(paramGraphics, 0, 258);

      i = 4;
      Draw.resetClip(paramGraphics);
      int i3 = 0; int i4 = 0;
      this.charPos = 0;
      i = 5;
      // 13 characters per line; the first line leaves room for the speaker's name
      for (int i5 = 0; i5 < paramString.length(); i5++) {
        if (this.charPos == 0) {
          // The first line holds 13 minus the name's width in CJK character cells. A name three
          // characters wide leaves 10 characters for that line.
          if (i4 == 13 - smallFont.stringWidth(npcTitles[this.speakerIndex]) / smallFont.stringWidth("任")) {
            i3 = i5;
            i4 = 0;
            this.charPos = (byte)(this.charPos + 1);
          }
        }
        else if (i4 == 13) {
          i3 = i5;
          i4 = 0;
          this.charPos = (byte)(this.charPos + 1);
        }

        arrayOfString[this.charPos] = paramString.substring(i3, i5 + 1);
        i4++;
      }

      i = 7;

      int i5 = smallFont.stringWidth(npcTitles[this.speakerIndex]);
      for (int i6 = 0; i6 < paramInt3; i6++) {
        // charLimit is the first wrapped line shown, and paramInt3 lines are drawn from there.
        // Slots never filled stay null and are skipped.
        if (arrayOfString[(this.charLimit + i6)] != null) {
          // Only wrapped line 0 carries the speaker's name, in the displayState colour, with the
          // text shifted right by the name's width.
          if (this.charLimit + i6 == 0) {
            paramGraphics.setColor(0);

            paramGraphics.drawString(npcTitles[this.speakerIndex], paramInt1 + 1, paramInt2 + i6 * paramInt4 + 1, 20);

            paramGraphics.setColor(textColors[this.displayState]);

            paramGraphics.drawString(npcTitles[this.speakerIndex], paramInt1, paramInt2 + i6 * paramInt4, 20);
            paramGraphics.setColor(0);

            paramGraphics.drawString(arrayOfString[(this.charLimit + i6)], paramInt1 + 1 + i5, paramInt2 + i6 * paramInt4 + 1, 20);

            paramGraphics.setColor(12306175);
            paramGraphics.drawString(arrayOfString[(this.charLimit + i6)], paramInt1 + i5, paramInt2 + i6 * paramInt4, 20);
          }
          else
          {
            // Each string is drawn twice: black one pixel down and right as a shadow, then the
            // colour on top.
            paramGraphics.setColor(0);

            paramGraphics.drawString(arrayOfString[(this.charLimit + i6)], paramInt1 + 1, paramInt2 + i6 * paramInt4 + 1, 20);

            paramGraphics.setColor(12306175);
            paramGraphics.drawString(arrayOfString[(this.charLimit + i6)], paramInt1, paramInt2 + i6 * paramInt4, 20);
          }
        }
      }
      return;
    }
    catch (Exception localException) {
      System.out.println("draw leni " + localException + ",debug = " + i);
      return;
    }
  }

  private void drawLoadingBar(Graphics paramGraphics) {
    int i = 0;
    try {
      i = 1;
      drawBackground2(paramGraphics);
      i = 3;
      Draw.resetClip(paramGraphics);
      paramGraphics.drawImage(this.bgImages[5], 120, 100, 17);

      paramGraphics.setColor(16777215);
      if (this.blinkIndex >= this.bgImages[2].getWidth()) {
        this.blinkIndex = this.bgImages[2].getWidth();
        this.cgPlayerIndex = 10;
      }
      else if (!loadingFinished)
      {
        // slow down near the end until loading has finished
        if (this.blinkIndex >= this.bgImages[2].getWidth() - 80)
        {
          // While loading is unfinished, the last 80 pixels advance 2 pixels per 10 frames, with
          // dialogPos as the frame counter. Before that point the bar advances 2 pixels per frame.
          if (this.dialogPos++ % 10 == 0)
            this.blinkIndex += 2;
        }
        else {
          this.blinkIndex += 2;
        }
      } else {
        // After loading finishes, the bar advances 10 pixels per frame, capped at the bar width.
        this.blinkIndex += 10;
        if (this.blinkIndex >= this.bgImages[2].getWidth()) {
          this.blinkIndex = this.bgImages[2].getWidth();
        }
      }
      // The clip reveals bgImages[4] only up to the bar tip, 18 pixels past blinkIndex.
      paramGraphics.setClip(0, 238, this.blinkIndex + 18, 51);

      paramGraphics.drawImage(this.bgImages[4], 120, 238, 17);

      Draw.resetClip(paramGraphics);
      paramGraphics.setColor(16776960);
      String[] arrayOfString = splitAmpersand(ResourceLoader.stringsC[this.loadingTextIndex]);

      for (int j = 0; j < arrayOfString.length; j++) {
        paramGraphics.drawString(arrayOfString[j], 
          getWidth() / 2, 40 + j * 20, 17);
      }

      // Rows 0 to 11 of bgImages[2] are drawn at full width. Rows 12 to 17 are drawn only as far
      // as the progress.
      Draw.drawPart(paramGraphics, 0, 0, this.bgImages[2].getWidth(), 12, (240 - this.bgImages[2].getWidth()) / 2, 290, 0, this.bgImages[2]);

      Draw.drawPart(paramGraphics, 0, 12, this.blinkIndex + 18, 6, (240 - this.bgImages[2].getWidth()) / 2, 293, 0, this.bgImages[2]);

      Draw.resetClip(paramGraphics);
      // bgImages[6] holds three frames side by side, and blinkIndex % 3 picks one, so the frame
      // changes as the bar grows.
      paramGraphics.drawRegion(this.bgImages[6], this.bgImages[6].getWidth() / 3 * (this.blinkIndex % 3), 0, this.bgImages[6].getWidth() / 3, this.bgImages[6].getHeight(), 0, this.blinkIndex + 17 + 1, 292, 20);
      return;
    }
    catch (Exception localException)
    {
      System.out.println("drawLoading  error =  " + localException + "," + "debug " + i);
      return;
    }
  }

  private void drawPagedList(Graphics paramGraphics, String[] paramArrayOfString)
  {
    switch (this.listMode) {
    case 6:
    {
      drawBackground2(paramGraphics);
      // Mode 6 pages by cameraTargetY and mode 9 by listPageIndex. Both show the page one-based.
      drawPagedText(paramGraphics, paramArrayOfString, this.cameraTargetY);
      paramGraphics.setColor(16777215);

      paramGraphics.drawString(String.valueOf(this.cameraTargetY + 1), 108, 287, 20);

      paramGraphics.drawString("/", 120, 287, 20);

      // The page count rounds up: 25 entries at 10 per page give 3. itemsPerPage must be non-zero.
      paramGraphics.drawString(String.valueOf(paramArrayOfString.length % this.itemsPerPage != 0 ? paramArrayOfString.length / this.itemsPerPage + 1 : paramArrayOfString.length / this.itemsPerPage), 130, 287, 20);

      int i = this.arrowFrame;
      if (i <= 2) {
        this.arrowFrame += 1;
      } else {
        this.arrowFrame = (i = 0);
      }
      Draw.drawPart(paramGraphics, 0, 0, 9, 13, 75 - i, 287, 0, this.buttonImages[0]);

      paramGraphics.setClip(0, 0, 240, 320);
      Draw.drawPart(paramGraphics, 0, 0, 9, 13, 156 + i, 287, 1, this.buttonImages[0]);

      drawBottomRightIcon(paramGraphics);
      return;
    }
    case 9:
    {
      Draw.resetClip(paramGraphics);

      drawBackground2(paramGraphics);
      drawPagedText(paramGraphics, paramArrayOfString, this.listPageIndex);
      paramGraphics.setColor(16777215);

      paramGraphics.drawString(String.valueOf(this.listPageIndex + 1), 108, 287, 20);

      paramGraphics.drawString("/", 120, 287, 20);

      paramGraphics.drawString(String.valueOf(paramArrayOfString.length % this.itemsPerPage != 0 ? paramArrayOfString.length / this.itemsPerPage + 1 : paramArrayOfString.length / this.itemsPerPage), 130, 287, 20);

      int i = this.arrowFrame;
      if (i <= 2) {
        this.arrowFrame += 1;
      } else {
        this.arrowFrame = (i = 0);
      }
      Draw.drawPart(paramGraphics, 0, 0, 9, 13, 66 - i, 287, 0, this.buttonImages[0]);

      paramGraphics.setClip(0, 0, 240, 320);
      Draw.drawPart(paramGraphics, 0, 0, 9, 13, 156 + i, 287, 1, this.buttonImages[0]);

      drawBottomRightIcon(paramGraphics);
      break;
    }
    default:
      break;
    }
  }

  private void drawTextList(Graphics paramGraphics, String[] paramArrayOfString)
  {
    drawBackground2(paramGraphics);
    paramGraphics.setClip(0, 0, 240, 320);
    paramGraphics.setColor(3811564);
    paramGraphics.setColor(16777215);

    drawPagedText(paramGraphics, paramArrayOfString, this.cameraTargetY);
    drawBottomRightIcon(paramGraphics);
  }

  public final void drawBottomRightIcon(Graphics paramGraphics)
  {
    if (this.buttonImages[6] != null)
      paramGraphics.drawImage(this.buttonImages[6], 240 - this.buttonImages[6].getWidth() - 4, 320 - this.buttonImages[6].getHeight() - 5, 20);
  }

  private void clearScreen(Graphics paramGraphics)
  {
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, 240, 320);
  }

  private void drawLogo(Graphics paramGraphics) {
    try {
      // actionTimer is static and shared with drawSplash. This screen only counts frames and
      // clears to black.
      actionTimer += 1;
      clearScreen(paramGraphics);
      return;
    }
    catch (Exception localException) {
      System.out.println("draw logo ex=  " + localException);
      return;
    }
  }

  private void drawSplash(Graphics paramGraphics) {
    actionTimer += 1;
    // The screen stays black while actionTimer is below animSteps.length. With length 30 there are
    // 29 black frames, and the 30th call moves on.
    if (actionTimer <= this.animSteps.length - 1) {
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, 240, 320);
      paramGraphics.setClip(0, 0, 240, 320);
      return;
    }
    // sfxPlaying is cleared so the music starts only once.
    if (ResourceLoader.sfxPlaying) {
      ResourceLoader.stopSfx();
      this.dashboard.playMusic();
      ResourceLoader.sfxPlaying = false;
    }
    // actionTimer is reset after the state change so the next screen counts from 0.
    setState((byte)3, (byte)3);
    actionTimer = 0;
  }
}
