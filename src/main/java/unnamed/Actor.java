/*
 * Gives every on-screen actor a 21-entry stat table, a two-bit flag byte whose bit 0 is the
 * facing, tile and slope collision, and multi-part frame drawing with afterimages. Movement code
 * sets velX/velY and nextX/nextY, and seekSurface, stopAtWall, findPlatform and the resolve
 * methods then pull nextX/nextY (and sometimes posX/posY) back out of walls, floors and boxes.
 * Drawing goes through draw: paintShadows replays the saved poses in trail, then paintFrame draws
 * the live pose and saves it into trailHistory and trail. Subclasses supply update, advance,
 * onEntryTick, isEntryDone and applyMove, which tick and the collision code call. The slots array
 * must be filled with Stat objects before initSlots or any slot accessor runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Actor extends Sprite {
    /**
     * Kind 18 gets its own wall scan in stopAtWall.
     */
    public byte kind;
    /** 第 0 位为朝向，第 1 位为另一个翻转标志 */
    public byte flags;
    /**
     * Read only by mapInput: phase 0 lets inputs 0 and 5 through, phase 1 only 0, and any other
     * phase none.
     */
    public byte phase;
    /**
     * Six rows of {posX, posY, frame, flags, animId}. Row 0 is the pose just drawn, and while
     * shadowsEnabled each paintFrame shifts every row down by one.
     */
    public int[][] trailHistory = new int[6][5];
    /**
     * Written by computeFall as twice the number of simulated steps.
     */
    public int stepCount = 0;
    public int imageIndex;
    /**
     * The hazard this actor rides. attach and release keep it and hazard.rider pointing at each
     * other.
     */
    public Hazard carrier = null;
    public short targetIndex = -1;
    public short[] scriptEntry;
    /**
     * While either lock coordinate differs from -1, tick moves the game camera by cameraDeltaX and
     * cameraDeltaY on every call.
     */
    public short cameraLockX = -1;
    public short cameraLockY = -1;
    public short cameraDeltaX;
    public short cameraDeltaY;
    public int gravity;
    public static boolean debugEnabled = false;
    public static boolean halted;
    public static boolean canMove = true;
    /**
     * canAct returns false while this is non-zero.
     */
    public boolean alive;
    public boolean blocked;
    /**
     * While set, getBlowBox reports no box.
     */
    public boolean blowLanded = false;
    public byte lockState;
    /**
     * One Stat per row of slotDefaults, where the row id equals the index. The elements start as
     * null and must be assigned before initSlots.
     */
    public Stat[] slots = new Stat[21];
    /** 每个属性的 {id, 初始值, 上限} */
    public static final short[][] slotDefaults = {
            {0, 500, 500}, {1, 100, 100}, {2, 1, 11}, {3, 4, 50},
            {4, 4, 100}, {5, 0, 9999}, {6, 0, 9999}, {7, 1, 100},
            {8, 0, 4}, {9, 0, 0}, {10, 0, 0}, {11, 0, 0},
            {12, 0, 0}, {13, 0, 0}, {14, 0, 0}, {15, 0, 0},
            {16, 0, 0}, {17, 0, 0}, {18, 0, 0}, {19, 20, 20},
            {20, 0, 9999}
    };
    public int tempVal;
    /**
     * Scratch {x, y, w, h} of the cell being drawn. paintFrame and paintTrail overwrite it for
     * every part.
     */
    public short[] frameRect = new short[4];
    /**
     * Screen rectangle {x, y, w, h} around all parts, built by paintFrame only while measuring is
     * set.
     */
    public int[] bounds;
    /**
     * Image indices that get afterimages in shadow mode.
     */
    public static final byte[] shadowTypes = {2, 3};
    public static boolean shadowsEnabled = false;
    /**
     * When set, paintFrame works out bounds and draws nothing.
     */
    public boolean measuring = false;
    /**
     * Recursion depth counter for paintShadows. It is back to 0 after each complete call.
     */
    public byte shadowCount = 0;
    /**
     * Five past poses in the same layout as trailHistory. After a shadow-mode paintFrame, trail[0]
     * is the pose just drawn and trail[4] the pose from four paints earlier.
     */
    public int[][] trail = new int[5][5];
    /**
     * Afterimage images, indexed by image index and then by trail row.
     */
    public static Image[][] shadowImages;
    public short[][] offsetBoxes = {
            {-120, 20, 75, 50},
            {58, 20, 75, 50}
    };
    public Entity linkedObject;
    /**
     * -1 makes tick return at once. setAction stores a new value here.
     */
    public short pendingAction;
    public short entryIndex;
    /**
     * Tick counter that tick advances only while it is non-zero.
     */
    public short entryTicks;
    public short entryDuration;

    /**
     * frameCounter starts at 0, and the actor starts alive, visible and active.
     */
    public Actor() {
        frameCounter = 0;
        alive = true;
        visible = true;
        active = true;
    }

    /**
     * 初始化属性
     */
    public final void initSlots() {
        // Each row {id, initial, max} goes to Stat.init. A null slot throws NullPointerException
        // here, which is not caught.
        for (int i = 0; i < slotDefaults.length; i++) {
            slots[i].init(slotDefaults[i][0], slotDefaults[i][1], slotDefaults[i][2]);
        }
    }

    /**
     * 判断图块属性是否为墙（0 也是地图之外）
     *
     * @param attr 图块属性
     * @param s    未使用
     * @return 返回 boolean
     */
    public static final boolean isWallTile(int attr, Sprite s) {
        // Returns true for attributes -1, -2 and 0 whatever s is.
        if (s instanceof Boss) {
            if (attr == -1 || attr == -2 || attr == 0) {
                return true;
            }
        } else if (attr == -1 || attr == -2 || attr == 0) {
            return true;
        }
        return false;
    }

    /**
     * Slots 0 and 2 return Stat.getLevelValue(value) when it is positive and -1 otherwise, and
     * slot 1 returns what Stat.add gives. Any other type is looked up by id among slots 3 to 20,
     * and -1 comes back when no slot has that id. An exception, such as a null slot or a negative
     * index, is printed and gives 0.
     */
    public final int changeSlot(int slotType, int value) {
        try {
            int result = 0;
            switch (slotType) {
                case 0:
                    result = slots[slotType].getLevelValue(value);
                    if (result <= 0) {
                        return -1;
                    }
                    return result;
                case 1:
                    return slots[slotType].add(value);
                case 2:
                    result = slots[slotType].getLevelValue(value);
                    if (result <= 0) {
                        return -1;
                    }
                    return result;
                default:
                    for (int i = 3; i < slotDefaults.length; i++) {
                        // A match adds to slots[slotType], not slots[i]. Both are the same slot
                        // while ids equal indices, as initSlots sets them.
                        if (slots[i].id == slotType) {
                            return slots[slotType].add(value);
                        }
                    }
                    break;
            }
            return -1;
        } catch (Exception e) {
            System.out.println("changeProperty =  " + e);
        }
        return 0;
    }

    /**
     * Gives 0 instead of throwing for an index outside 0 to 20 or an unset slot.
     */
    public final int getSlotValue(int slotType) {
        try {
            return slots[slotType].value;
        } catch (Exception e) {
            System.out.println("getProValue error ex = " + e);
        }
        return 0;
    }

    public final int getSlotMax(int slotType) {
        return slots[slotType].max;
    }

    /**
     * The value is cut to a short, so 70000 is stored as 4464.
     */
    public final void setSlotValue(int slotType, int value) {
        slots[slotType].value = (short) value;
    }

    public final void addSlotMax(int slotType, int value) {
        slots[slotType].max += value;
    }

    /**
     * Speed 0 counts as moving down, so an actor at rest is stopped by all four floor attributes.
     */
    public static final boolean blocksVertical(int attr, int speed) {
        if (speed >= 0) {
            if (attr == -2 || attr == 2 || attr == 5 || attr == -5) {
                return true;
            }
        } else if (attr == -2 || attr == 2) {
            return true;
        }
        return false;
    }

    /**
     * axis 0 scans horizontally and axis 1 vertically. On a hit it snaps nextX or nextY to the
     * tile edge and returns true, and any other axis value returns false. Tiles are 16 pixels
     * square.
     */
    public final boolean seekSurface(int axis) {
        if (axis == 0) {
            // axis == 0: 墙壁碰撞检测
            if (onGround) {
                return false;
            }

            // Distance from the x position to the box's far edge: box width plus its offset for
            // the current animation.
            int boundW = ResourceLoader.boxSizes[animSet][animId << 1] + ResourceLoader.boxOffsets[animSet][animId << 1];

            if (velX > 0) {
                // 向右移动：检查右侧碰撞
                int startY = getProbePoint(2)[1];
                int endY = getProbePoint(3)[1];
                int toX = Sprite.game.toTileX(nextX + boundW);
                int fromX = Sprite.game.toTileX(posX + boundW);

                // Columns run from the edge's current tile to the tile it will reach, nearest
                // first, so the first wall found is the closest one.
                for (int px = fromX; px <= toX; px++) {
                    for (int py = startY; py <= endY; py++) {
                        if (isWallTile(Sprite.game.tileAttribute(px, py), this)) {
                            // Puts the right edge on the wall's left side: wall column 10 with
                            // boundW 20 gives nextX 160 - 20 = 140.
                            nextX = (px * 16) - boundW;
                            return true;
                        }
                    }
                }
                return false;

            } else if (velX < 0) {
                // 向左移动：检查左侧碰撞
                int startY = getProbePoint(0)[1];
                int endY = getProbePoint(1)[1];
                int toX = Sprite.game.toTileX(nextX - boundW);
                int fromX = Sprite.game.toTileX(posX - boundW);

                for (int px = fromX; px >= toX; px--) {
                    for (int py = startY; py <= endY; py++) {
                        if (isWallTile(Sprite.game.tileAttribute(px, py), this)) {
                            // Puts the left edge on the wall's right side: wall column 9 with
                            // boundW 20 gives nextX 160 + 20 = 180.
                            nextX = ((px + 1) * 16) + boundW;
                            return true;
                        }
                    }
                }
                return false;
            }

        } else if (axis == 1) {
            // axis == 1: 垂直方向碰撞检测

            if (velY >= 0) {
                int[] probe = getProbePoint(5);
                // Rows run from the tile holding posY down to one row past the foot probe, so a
                // fall that crosses several rows in one tick still finds the first floor.
                int endY = probe[1] + 1;
                int startY = Sprite.game.toTileY(posY);
                int x = probe[0];

                if (velY >= 20) {
                    endY = probe[1] + 1;
                }

                for (int py = startY; py <= endY; py++) {
                    int flag = Sprite.game.tileAttribute(x, py);

                    // Moving down stops on attributes -2, 2, 5 and -5. Moving up (see
                    // blocksVertical) stops only on -2 and 2, so 5 and -5 block from above only.
                    if (!blocksVertical(flag, velY)) {
                        continue;
                    }

                    // A Camera snaps and stores Camera.landY only while lockMode is 0. Any other
                    // mode reports no landing, even over a solid tile.
                    if (this instanceof Camera) {
                        if (Camera.lockMode == 0) {
                            nextY = py * 16;
                            Camera.landY = nextY;
                            return true;
                        }
                        return false;
                    }

                    // The feet land on the top edge of the row: row 12 gives nextY 192.
                    nextY = py * 16;
                    return true;
                }

                return false;

            } else {
                int[] probe = getProbePoint(6);
                int boundH = ResourceLoader.boxSizes[animSet][(animId << 1) + 1];
                int minY = probe[1];
                int startY = Sprite.game.toTileY(posY - boundH);
                int x = probe[0];

                // Rows run from one below the current head tile up to the tile of the head at
                // nextY.
                for (int py = startY + 1; py >= minY; py--) {
                    int flag = Sprite.game.tileAttribute(x, py);

                    if (!blocksVertical(flag, velY)) {
                        continue;
                    }

                    // The head goes just under the blocking row: row 5 with box height 40 gives
                    // nextY 96 + 40 = 136.
                    nextY = ((py + 1) * 16) + ResourceLoader.boxSizes[animSet][(animId * 2) + 1];
                    return true;
                }

                return false;
            }
        }

        return false;
    }

    /**
     * 设置帧动画
     *
     * @param actionIndex 动作索引
     * @param actionList  动作映射表，-1 表示使用 actionIndex 本身
     */
    public final void setFrameActions(int actionIndex, byte[] actionList) {
        int mappedIndex = 0;
        int debugPhase = 0;

        try {
            animId = (byte) actionIndex;
            debugPhase = 1;

            mappedIndex = actionList[actionIndex];
            if (mappedIndex == -1) {
                mappedIndex = actionIndex;
            }

            debugPhase = 2;
            // The sequence comes from the table of the actor's pc, not animSet.
            frameSeq = ResourceLoader.actorSequences[pc][mappedIndex];

            frameCounter = 0;
            debugPhase = 3;

            // Starts playback on the sequence's first frame.
            frame = frameSeq[frameCounter];

        } catch (Exception e) {
            System.out.println(
                    " changeFrame = " + e +
                            " trueActionList = " + mappedIndex +
                            " debug = " + debugPhase +
                            " ac = " + actionIndex +
                            "trueActionList= " + mappedIndex +
                            " pic = " + pc
            );
        }
    }

    /**
     * False during animations 11, 13, 14 and 22, or while lockState is non-zero.
     */
    public final boolean canAct() {
        return animId != 14
                && animId != 22
                && animId != 13
                && animId != 11
                && lockState == 0;
    }

    /**
     * Each part is four shorts: signed image index, signed 1-based cell number, x offset and y
     * offset. The signs feed Sprite.quadrant for the part's flip. An exception prints and skips
     * the rest of the parts and the pose save.
     */
    public void paintFrame(Graphics canvas) {
        try {
            short[] objSeq = null;

            if (pc == 0) {
                objSeq = ResourceLoader.playerFrames[pc][frame];
            } else {
                objSeq = ResourceLoader.drawActorLayerA[pc][frame];
            }

            int cameraX = Sprite.game.cameraX;
            int cameraY = Sprite.game.cameraY;

            // The starting extents act as screen limits. A part lying wholly right of x 240 leaves
            // minX at 240.
            int minX = 240;
            int minY = 320;
            int maxX = 0;
            int maxY = 0;

            for (int ix = 0; ix < objSeq.length / 4; ix++) {
                int ixBase = ix * 4;

                // Cell number n selects entries (n - 1) * 4 to (n - 1) * 4 + 3, so cell -3 reads
                // from index 8.
                int cellIndex = (Math.abs(objSeq[ixBase + 1]) - 1) * 4;

                for (int i = 0; i < 4; i++) {
                    if (pc == 0) {
                        frameRect[i] = ResourceLoader.playerCells[pc][cellIndex + i];
                    } else {
                        frameRect[i] = ResourceLoader.actorCells[pc][cellIndex + i];
                    }
                }

                // Facing right adds the x offset. Facing left mirrors the part about posX, so posX
                // 100, offset 10 and width 30 give 110 facing right and 60 facing left, before the
                // camera is taken off.
                if (getFlag((byte) 0) == 1) {
                    screenX = posX + objSeq[ixBase + 2] - cameraX;
                } else {
                    screenX = posX - objSeq[ixBase + 2] - frameRect[2] - cameraX;
                }
                screenY = posY + objSeq[ixBase + 3] - cameraY;

                if (measuring) {
                    if (minX > screenX) {
                        minX = screenX;
                    }
                    if (minY > screenY) {
                        minY = screenY;
                    }
                    if (screenX + frameRect[2] > maxX) {
                        maxX = screenX + frameRect[2];
                    }
                    if (screenY + frameRect[3] > maxY) {
                        maxY = screenY + frameRect[3];
                    }
                }

                byte flip = Sprite.quadrant(objSeq[ixBase], objSeq[ixBase + 1]);

                this.imageIndex = Math.abs(objSeq[ixBase]);
                Image image = Sprite.game.actorImages[this.imageIndex];

                // Images 2, 3 and 25 are drawn only on screen 21 or once task 0 is done.
                // All other images are always drawn.
                boolean drawPart = (GameCanvas.screenId == 21)
                        || Sprite.game.gameControl.isStageDone(0)
                        || (this.imageIndex != 2 && this.imageIndex != 3 && this.imageIndex != 25);

                if (drawPart && !measuring) {
                    onDrawPart();
                    if (getFlag((byte) 0) == 1) {
                        Draw.drawFrame(canvas, frameRect, screenX, screenY, flip, image);
                    } else {
                        Draw.drawFrameMirrored(canvas, frameRect, screenX, screenY, flip, image);
                    }
                }
            }

            // 保存轨迹
            trailHistory[0][0] = trail[0][0] = posX;
            trailHistory[0][1] = trail[0][1] = posY;
            trailHistory[0][2] = trail[0][2] = frame;
            trailHistory[0][3] = trail[0][3] = flags;
            trailHistory[0][4] = trail[0][4] = animId;

            if (shadowsEnabled) {
                // The shift makes trailHistory[1] the pose just stored and pushes the oldest one
                // out of row 5.
                for (int i = trailHistory.length - 1; i > 0; i--) {
                    for (int j = 0; j < trailHistory[i].length; j++) {
                        trailHistory[i][j] = trailHistory[i - 1][j];
                    }
                }
                // The trail rows get copies of rows 1 to 5 of trailHistory, so the next frame's
                // write to trail[0] leaves the history alone.
                for (int i = 0; i < trail.length; i++) {
                    System.arraycopy(trailHistory[i + 1], 0, trail[i], 0, trail[i].length);
                }
            }

            if (measuring) {
                // Width and height are max minus min over all parts.
                bounds = new int[]{minX, minY, maxX - minX, maxY - minY};
            }

        } catch (Exception e) {
            System.out.println("   Person    pain error  " + e + "  , pic  =" + pc + "   ,   imageIndex =" + this.imageIndex);
        }
    }

    /**
     * Linear search of shadowTypes.
     */
    public final boolean isShadowType(int type) {
        for (int i = 0; i < shadowTypes.length; i++) {
            if (type == shadowTypes[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * 读取轨迹记录中的翻转标志
     *
     * @param idx  偶数取第 0 位，奇数取第 1 位
     * @param trailIndex 轨迹索引
     * @return 返回 byte
     */
    public final byte trailFlag(byte idx, int trailIndex) {
        if ((idx & 1) == 0) {
            return (byte) ((trail[trailIndex][3] >>> (0)) & 1);
        }
        return (byte) ((trail[trailIndex][3] >>> (1)) & 1);
    }

    /**
     * Draws the saved pose trail[index] with paintFrame's geometry. It uses the saved position,
     * frame and flags, but the actor's current pc and the current camera.
     */
    public void paintTrail(Graphics g, int index) {
        short[] frameRefs = null;

        if (pc == 0) {
            // The saved animId (column 4) is not read here.
            frameRefs = ResourceLoader.playerFrames[pc][trail[index][2]];
        } else {
            frameRefs = ResourceLoader.drawActorLayerA[pc][trail[index][2]];
        }

        int cameraX = Sprite.game.cameraX;
        int cameraY = Sprite.game.cameraY;

        for (int r = 0; r < frameRefs.length / 4; r++) {

            int base = r * 4;

            int cellIndex = (Math.abs(frameRefs[base + 1]) - 1) * 4;

            if (pc == 0) {
                frameRect[0] = ResourceLoader.playerCells[pc][cellIndex + 0];
                frameRect[1] = ResourceLoader.playerCells[pc][cellIndex + 1];
                frameRect[2] = ResourceLoader.playerCells[pc][cellIndex + 2];
                frameRect[3] = ResourceLoader.playerCells[pc][cellIndex + 3];
            } else {
                frameRect[0] = ResourceLoader.actorCells[pc][cellIndex + 0];
                frameRect[1] = ResourceLoader.actorCells[pc][cellIndex + 1];
                frameRect[2] = ResourceLoader.actorCells[pc][cellIndex + 2];
                frameRect[3] = ResourceLoader.actorCells[pc][cellIndex + 3];
            }

            if (trailFlag((byte) 0, index) == 1) {
                screenX = trail[index][0] + frameRefs[base + 2] - cameraX;
            } else {
                screenX = trail[index][0] - frameRefs[base + 2] - frameRect[2] - cameraX;
            }
            screenY = trail[index][1] + frameRefs[base + 3] - cameraY;

            byte flip = Sprite.quadrant(frameRefs[base], frameRefs[base + 1]);

            imageIndex = Math.abs(frameRefs[base]);

            Image img;
            // In shadow mode, only parts whose image is in shadowTypes and has a prepared shadow
            // image for this trail index are drawn. The rest are skipped.
            if (shadowsEnabled) {
                // 残影只绘制指定类型且已生成残影图的部件
                if (!isShadowType(imageIndex) || shadowImages[imageIndex][index] == null) {
                    continue;
                }
                img = shadowImages[imageIndex][index];
            } else {
                img = Sprite.game.actorImages[imageIndex];
            }

            onDrawPart();
            if (trailFlag((byte) 0, index) == 1) {
                Draw.drawFrame(g, frameRect, screenX, screenY, flip, img);
            } else {
                Draw.drawFrameMirrored(g, frameRect, screenX, screenY, flip, img);
            }
        }
    }

    /**
     * Each call raises shadowCount and recurses before drawing. The sixth level resets the
     * counter, and the unwinding calls draw rows 4, 3, 2, 1 and then 0, so the oldest pose is
     * drawn first and newer ones sit on top.
     */
    public final void paintShadows(Graphics graphics) {
        try {
            shadowCount++;
            int trailIndex = shadowCount - 1;
            if (shadowCount <= 5) {
                paintShadows(graphics);
                paintTrail(graphics, trailIndex);
                return;
            }
            shadowCount = 0;
        } catch (Exception e) {
            System.out.println("shadowsPaint errro " + e);
        }
    }

    /**
     * Draws trail row 0 into a white clip-sized buffer and turns it into a blurW by blurH
     * silhouette with Draw.makeSilhouette. The result is drawn centred on the clip horizontally
     * with bottom edges aligned. The clip of graphics is left at that rectangle.
     */
    public final void paintSoftShadow(Graphics graphics, int[] clip, int blurW, int blurH) {
        Image buf2 = Image.createImage(clip[2], clip[3]);

        // Moves the saved pose into buffer coordinates for the paintTrail call below. The next
        // lines undo this, so trail is unchanged afterwards.
        trail[0][0] -= clip[0];
        trail[0][1] -= clip[1];

        Graphics bg = buf2.getGraphics();
        bg.setColor(16777215);
        bg.fillRect(0, 0, clip[2], clip[3]);

        paintTrail(bg, 0);

        trail[0][0] += clip[0];
        trail[0][1] += clip[1];

        Image buf3 = Draw.makeSilhouette(buf2, 0, blurW, blurH);
        graphics.setClip(clip[0] - (blurW - clip[2] >> 1), clip[1] - (blurH - clip[3]), blurW, blurH);
        // clip {50, 60, 40, 30} with blur 60 by 50 draws at (40, 40). Anchor 20 is TOP | LEFT.
        graphics.drawImage(buf3, clip[0] - (blurW - clip[2] >> 1), clip[1] - (blurH - clip[3]), 20);
    }

    public abstract void update();

    /**
     * 执行帧绘制
     */
    public void draw(Graphics graphics) {
        // Afterimages go first so the live frame covers them. None are drawn while animId is 0.
        if (shadowsEnabled && animId != 0) {
            paintShadows(graphics);
        }
        paintFrame(graphics);
    }

    public abstract void advance();

    public abstract void onEntryTick(int entry);

    public abstract boolean isEntryDone();

    public abstract void applyMove(byte action);

    public final int[] getBounds() {
        return null;
    }

    /**
     * 每帧处理待执行动作、计时器与镜头偏移
     */
    public final void tick() {
        if (pendingAction == -1) {
            return;
        }

        // A finished entry is advanced before the current entryIndex gets its tick, so the tick
        // goes to the entry that advance leaves current.
        if (isEntryDone()) {
            advance();
        }

        onEntryTick(entryIndex);

        // Counts only once entryTicks is set non-zero. Starting at 1 with entryDuration 3, it
        // resets on the 4th tick, because the test uses the value from before the increment.
        if (entryTicks != 0 && entryTicks++ > entryDuration) {
            entryTicks = 0;
            entryDuration = 0;
        }

        if (cameraLockX == -1 && cameraLockY == -1) {
            return;
        } else {
            Sprite.game.prevCameraX = Sprite.game.cameraX;
            Sprite.game.cameraTargetX = Sprite.game.cameraY;
            Sprite.game.cameraX += this.cameraDeltaX;
            Sprite.game.cameraY += this.cameraDeltaY;
            return;
        }
    }

    /**
     * 查找当前所在的斜坡平台，命中时记录平台索引并置为着地
     *
     * @return 命中返回 0，否则返回 -1
     */
    public final int findPlatform() {
        if (ResourceLoader.slopeRows == null) {
            return -1;
        }
        int fitHeight = 0;
        int collidedIndex = -1;

        groundY = 0;

        for (int i = 0; i < ResourceLoader.slopeRows.length; i++) {
            short rx = ResourceLoader.slopeRows[i][0];
            short ry = ResourceLoader.slopeRows[i][1];
            short rw = ResourceLoader.slopeRows[i][2];
            short rh = ResourceLoader.slopeRows[i][3];
            short slopeDir = ResourceLoader.slopeRows[i][4];
            short curve = ResourceLoader.slopeRows[i][5];

            fitHeight = 0;

            // Only the first platform whose rectangle holds (nextX, nextY) is tested, because of
            // the break below. A row is {x, y, w, h, slopeDir, curve}.
            if (this.nextX < rx || this.nextX > (rx + rw) || nextY < ry || nextY > (ry + rh)) {
                // 离开当前所站的平台时，把 Y 贴到平台的边缘
                if (velY >= 0 && onGround && groundIndex == i) {
                    // This snaps to the height of the end being left: slopeDir 0 is low at x and
                    // high at x + w, so leaving to the right gives y.
                    if (this.nextX > rx + rw) {
                        if (slopeDir == 1) {
                            nextY = ry + rh;
                        } else {
                            nextY = ry;
                        }
                    } else if (this.nextX < rx) {
                        if (slopeDir == 1) {
                            nextY = ry;
                        } else {
                            nextY = ry + rh;
                        }
                    }
                }
                continue;
            }

            // If w equals h, the slope is 45 degrees and the height equals the x offset. Otherwise
            // the height comes from the slopeCurves curve chosen by curve. Example: platform x=100,
            // y=200, w=h=32, nextX=110 gives a height of 10. With slopeDir 0, groundY is 222.
            if (rw == rh) {
                fitHeight = this.nextX - rx;
            } else {
                // Inside the rectangle nextX >= x, so the curve is indexed by the plain x offset.
                int offset = this.nextX - rx > fitHeight ? this.nextX - rx : fitHeight;
                fitHeight = ResourceLoader.slopeCurves[curve][offset];
            }
            if (slopeDir == 0) {
                groundY = ry + rh - fitHeight;
            } else {
                groundY = ry + fitHeight;
            }
            boolean hit = false;
            // The snap band is 5 pixels when falling or standing still, and 13 pixels when moving
            // sideways with velY at or below 0.
            if (velY > 0) {
                if (nextY >= groundY - 5) {
                    hit = true;
                }
            } else if (velX != 0) {
                if (nextY >= groundY - 13) {
                    hit = true;
                }
            } else {
                if (nextY >= groundY - 5) {
                    hit = true;
                }
            }
            if (hit) {
                collidedIndex = i;
                groundIndex = (byte) collidedIndex;
                onGround = true;
            }
            break;
        }
        if (collidedIndex != -1) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Input 0 passes through in phases 0 and 1, input 5 only in phase 0, and every other case
     * gives -1.
     */
    public final byte mapInput(byte input) {
        switch (phase) {
            case 0:
                if (input != 0) {
                    switch (input) {
                        case 5:
                            return 5;
                        default:
                            return -1;
                    }
                } else {
                    return input;
                }
            case 1: {
                if (input != 0) {
                    break;
                }
                return input;
            }
            default: {
                break;
            }
        }
        return -1;
    }

    /**
     * Moves posX and posY only. nextX and nextY stay as they were.
     */
    public final void moveBy(int x, int y) {
        posX += x;
        posY += y;
    }

    /**
     * Returns {left, top, width, height} in world pixels with the bottom at the chosen y. Width
     * 20, offset 4 and x 100 give left 104 facing right and left 76 facing left.
     */
    public int[] getBounds(boolean useNext) {
        int srcX = useNext ? this.nextX : this.posX;
        int srcY = useNext ? this.nextY : this.posY;

        int offsetX = getFlag((byte) 0) == 1 ? ResourceLoader.boxOffsets[animSet][animId << 1] : -(ResourceLoader.boxSizes[animSet][animId << 1] + ResourceLoader.boxOffsets[animSet][animId << 1]);

        return new int[] {
                srcX + offsetX,
                srcY - ResourceLoader.boxSizes[animSet][(animId << 1) + 1],
                ResourceLoader.boxSizes[animSet][animId << 1],
                ResourceLoader.boxSizes[animSet][(animId << 1) + 1]
        };
    }

    /**
     * 与矩形障碍物碰撞后修正位置
     *
     * @param boxX 障碍物 X
     * @param boxY 障碍物 Y
     * @param boxW 障碍物宽度
     * @param boxH 障碍物高度
     * @param mode 碰撞方式
     */
    public final void resolveWall(int boxX, int boxY, int boxW, int boxH, int mode) {
        int boundW = ResourceLoader.boxSizes[animSet][animId << 1] + ResourceLoader.boxOffsets[animSet][animId << 1];
        if (mode == 1) {
            if (posY - 2 < boxY && posY + 2 > boxY) {
                if (nextX < boxX) {
                    posX = nextX - boundW;
                    nextX = posX;
                    applyMove((byte) 3);
                }
            } else {
                if (posY - 3 > boxY) {
                    if (prevX <= boxX) {
                        posX = boxX - boundW;
                        nextX = posX;
                        velX = 0;
                    }
                } else if (nextY > boxY) {
                    posY = boxY + 1;
                    nextY = posY;
                    velY = 0;
                    if (animId == 3) {
                        applyMove((byte) 0);
                    }
                }
            }
        } else {
            if (velY > 0 && posY <= boxY) {
                posY = boxY + 1;
                nextY = posY;
                applyMove((byte) 0);
            }
            if (posY >= boxY + 2 && velX != 0) {
                if (prevX > boxX) {
                    posX = boxX + boxH + boundW;
                    nextX = posX;
                    velX = 0;
                    return;
                }
                posX = boxX - boundW;
                nextX = posX;
                velX = 0;
            }
        }
    }

    /**
     * Uses the box table of pc rather than animSet. With animId 1, the side push happens only when
     * prevY is greater than targetTopY - targetHeightY / 2. With animId 3, targetTopY 200 and
     * height 40 put posY at 161.
     */
    public final void resolveSideHit(int targetLeftX, int targetTopY, int targetWidthX, int targetHeightY, int collideType) {
        int boundW = ResourceLoader.boxSizes[pc][animId << 1] + ResourceLoader.boxOffsets[pc][animId << 1];
        switch (animId) {
            case 1: {
                if (prevX > targetLeftX && prevY > targetTopY - targetHeightY / 2) {
                    posX = targetLeftX + targetWidthX + boundW;
                    nextX = posX;
                    velX = 0;
                    break;
                } else if (prevX < targetLeftX && prevY > targetTopY - targetHeightY / 2) {
                    posX = targetLeftX - boundW - targetWidthX;
                    nextX = posX;
                    velX = 0;
                    break;
                }
                break;
            }
            case 3: {
                posY = targetTopY - targetHeightY + 1;
                nextY = posY;
                velY = 0;
                applyMove((byte) 0);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Same as resolveSideHit, except that animations 3, 4 and 11 all land, five pixels lower:
     * targetTopY 200 and height 40 give posY 165.
     */
    public final void resolveSideHitAlt(int targetLeftX, int targetTopY, int targetWidthX, int targetHeightY, int collideType) {
        int boundW = ResourceLoader.boxSizes[pc][animId << 1] + ResourceLoader.boxOffsets[pc][animId << 1];
        switch (animId) {
            case 1: {
                if (prevX > targetLeftX && prevY > targetTopY - targetHeightY / 2) {
                    posX = targetLeftX + targetWidthX + boundW;
                    nextX = posX;
                    velX = 0;
                    break;
                } else if (prevX < targetLeftX && prevY > targetTopY - targetHeightY / 2) {
                    posX = targetLeftX - boundW - targetWidthX;
                    nextX = posX;
                    velX = 0;
                    break;
                }
                break;
            }
            case 3:
            case 4:
            case 11: {
                posY = targetTopY - targetHeightY + 5;
                nextY = posY;
                velY = 0;
                applyMove((byte) 0);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * frameCounter picks the entry in the sequence, and -1 there means no box on this frame.
     * Facing left mirrors the box about posX: x offset 10, width 30 and posX 100 give left 110
     * facing right and 60 facing left.
     */
    public final int[] getBlowBox(int seatIndex) {
        byte frameId;
        // Also null when blowLanded is set. seatIndex picks the table row instead of animSet.
        if (ResourceLoader.frameBoxSequenceIds == null || blowLanded || (frameId = ResourceLoader.frameBoxSequenceIds[seatIndex][animId]) == -1 || ResourceLoader.frameBoxSequences[seatIndex][frameId][frameCounter] == -1) {
            return null;
        }
        int[] box = new int[4];
        byte layer = ResourceLoader.frameBoxSequences[seatIndex][frameId][frameCounter];
        box[0] = posX + ResourceLoader.frameBoxes[seatIndex][layer][0];
        box[1] = posY + ResourceLoader.frameBoxes[seatIndex][layer][1];
        box[2] = ResourceLoader.frameBoxes[seatIndex][layer][2];
        box[3] = ResourceLoader.frameBoxes[seatIndex][layer][3];
        if (getFlag((byte) 0) == 0) {
            box[0] = posX - ResourceLoader.frameBoxes[seatIndex][layer][0] - box[2];
        }
        return box;
    }

    /**
     * Same lookup as getBlowBox but keyed by animSet. Each call for animSet 23 with sequence 0
     * also calls damagePlayer with an 80 by 60 rectangle 140 above posY, using slot 3 as the
     * amount.
     */
    public final int[] getFrameBox() {
        byte frameId;
        if (ResourceLoader.frameBoxSequenceIds == null || (frameId = ResourceLoader.frameBoxSequenceIds[animSet][animId]) == -1 || ResourceLoader.frameBoxSequences[animSet][frameId][frameCounter] == -1) {
            return null;
        }
        int[] box = new int[4];
        byte layer = ResourceLoader.frameBoxSequences[animSet][frameId][frameCounter];
        box[0] = posX + ResourceLoader.frameBoxes[animSet][layer][0];
        box[1] = posY + ResourceLoader.frameBoxes[animSet][layer][1];
        box[2] = ResourceLoader.frameBoxes[animSet][layer][2];
        box[3] = ResourceLoader.frameBoxes[animSet][layer][3];
        int x = posX - 15;
        if (getFlag((byte) 0) == 0) {
            box[0] = posX - ResourceLoader.frameBoxes[animSet][layer][0] - box[2];
            x = posX - 205;
        }
        if (animSet == 23 && frameId == 0) {
            Sprite.game.damagePlayer(new int[]{x + Sprite.game.cameraX, posY + -140 + Sprite.game.cameraY, 80, 60}, getSlotValue(3));
        }
        return box;
    }

    /**
     * Returns tile coordinates. Probes 0 to 3 are the box corners left-top, left-bottom, right-top
     * and right-bottom, with the bottom one pixel inside. Probes 4 to 7 sit at nextX: 4 is one
     * tile above the head, 5 the feet, 6 the head and 7 one tile above the feet. Screen 3 measures
     * the corners from the current position, and any other screen from the next one.
     */
    public final int[] getProbePoint(int probeIndex) {
        int[] bounds = GameCanvas.screenId == 3 ? getBounds(false) : getBounds(true);
        int computedX = 0;
        int computedY = 0;
        switch (probeIndex) {
            case 0: {
                computedX = bounds[0];
                computedY = bounds[1];
                break;
            }
            case 1: {
                computedX = bounds[0];
                computedY = bounds[1] + bounds[3] - 1;
                break;
            }
            case 2: {
                // x + width lies one pixel past the box's last column.
                computedX = bounds[0] + bounds[2];
                computedY = bounds[1];
                break;
            }
            case 3: {
                computedX = bounds[0] + bounds[2];
                computedY = bounds[1] + bounds[3] - 1;
                break;
            }
            case 4: {
                computedX = nextX;
                computedY = nextY - ResourceLoader.boxSizes[animSet][(animId << 1) + 1] - 16;
                break;
            }
            case 5: {
                computedX = nextX;
                computedY = nextY;
                break;
            }
            case 6: {
                computedX = nextX;
                computedY = nextY - ResourceLoader.boxSizes[animSet][(animId << 1) + 1];
                break;
            }
            case 7: {
                computedX = nextX;
                computedY = nextY - 16;
                break;
            }
        }
        // An unknown probe index converts (0, 0).
        return new int[]{Sprite.game.toTileX(computedX), Sprite.game.toTileY(computedY)};
    }

    public final void attach(Hazard hazard) {
        carrier = hazard;
        hazard.rider = this;
    }

    public final void release() {
        // carrier must not be null here.
        carrier.rider = null;
        carrier = null;
    }

    public final boolean isCarried() {
        return carrier != null;
    }

    /**
     * 根据索引获取翻转状态
     *
     * @param idx 0还是1
     * @return 返回 byte
     */
    public final byte getFlag(byte idx) {
        // Any even idx reads bit 0 and any odd idx reads bit 1.
        if ((idx & 1) == 0) {
            return (byte) ((flags >>> (0)) & 1);
        }
        return (byte) ((flags >>> (1)) & 1);
    }

    /**
     * 设置 flags 的第 0 位或第 1 位
     *
     * @param idx 偶数设置第 0 位，奇数设置第 1 位
     * @param val 要写入的值
     */
    public final void setFlag(byte idx, byte val) {
        // The other bit is kept and val is ORed in, so val must be 0 or 1. For example, flags 0b10
        // with setFlag(0, 1) becomes 0b11.
        byte old = flags;
        if ((idx & 1) == 0) {
            flags &= (1 << 1);
            flags |= val;
        } else {
            flags &= (1 << 0);
            flags |= (val << 1);
        }
        // 玩家的标志变化时通知游戏
        if (flags != old && this.equals(Sprite.game.player)) {
            Sprite.game.toggleSlide();
        }
    }

    /**
     * Checks only the tile column at the next box edge, not the span that seekSurface scans. A hit
     * snaps nextX the same way. The right-hand scan requires facing right, and outside kind 18 the
     * left-hand scan requires facing left.
     */
    public boolean stopAtWall() {
        int boundW = ResourceLoader.boxSizes[animSet][animId << 1] + ResourceLoader.boxOffsets[animSet][animId << 1];

        // Kind 18 also sets GameCanvas.flightBlocked on the right-hand scan: true on a hit, false
        // after each miss. Its left-hand scan does not require facing left.
        if (kind == 18) {
            int minRow = getProbePoint(2)[1];
            int maxRow = getProbePoint(3)[1];
            int colX = getProbePoint(2)[0];

            if (velX > 0 && getFlag((byte) 0) == 1) {
                for (int y = minRow; y <= maxRow; y++) {
                    if (isWallTile(Sprite.game.tileAttribute(colX, y), this)) {
                        nextX = (colX * 16) - boundW;
                        GameCanvas.flightBlocked = true;
                        return true;
                    }
                    GameCanvas.flightBlocked = false;
                }
            }

            if (velX < 0) {
                int minRow2 = getProbePoint(0)[1];
                int maxRow2 = getProbePoint(1)[1];
                int colX2 = getProbePoint(0)[0];

                for (int y = minRow2; y <= maxRow2; y++) {
                    if (isWallTile(Sprite.game.tileAttribute(colX2, y), this)) {
                        nextX = ((colX2 + 1) * 16) + boundW;
                        return true;
                    }
                }
            }

        } else {
            int minRow = getProbePoint(2)[1];
            int maxRow = getProbePoint(3)[1];
            int colX = getProbePoint(2)[0];

            if (velX > 0 && getFlag((byte) 0) == 1) {
                for (int y = minRow; y <= maxRow; y++) {
                    if (isWallTile(Sprite.game.tileAttribute(colX, y), this)) {
                        nextX = (colX * 16) - boundW;
                        return true;
                    }
                }
            }

            if (velX < 0 && getFlag((byte) 0) == 0) {
                int minRow2 = getProbePoint(0)[1];
                int maxRow2 = getProbePoint(1)[1];
                int colX2 = getProbePoint(0)[0];

                for (int y = minRow2; y <= maxRow2; y++) {
                    if (isWallTile(Sprite.game.tileAttribute(colX2, y), this)) {
                        nextX = ((colX2 + 1) * 16) + boundW;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Keeps the size of speed and takes the sign from facing: -7 becomes 7 facing right and -7
     * facing left.
     */
    public final int applyFacing(int speed) {
        int s = Math.abs(speed);
        if (getFlag((byte) 0) == 1) {
            return s;
        }
        return -s;
    }

    /**
     * Uses the gravity argument, not the field. Speed grows by gravity each step until the
     * distance covered reaches targetDy. With gravity 2 and targetDy 10 the distances are 2, 6 and
     * 12, so it returns -6 and stepCount is 6. targetDy at or below 0 gives 0, and gravity must be
     * positive when targetDy is positive, or the loop never ends.
     */
    public int computeFall(int gravity, int targetDy) {
        int totalFallDistance = 0;
        int totalFallVel = 0;
        stepCount = 0;

        while (totalFallDistance < targetDy) {
            totalFallVel += gravity;
            totalFallDistance += totalFallVel;
            stepCount += 2;
        }

        return -totalFallVel;
    }

    public void setGravity(int level) {
        gravity = level;
    }

    public int getGravity() {
        return gravity;
    }

    public final void setAction(int action) {
        // 清空当前动作
        entryIndex = -1;
        // 记录待执行动作并立即推进
        pendingAction = (byte) action;
        advance();
    }

    public final boolean hasLinkedObject() {
        return linkedObject != null;
    }

    /**
     * Only doors with sub code 12 or 17 count, and the first one that meets the test returns true.
     * Direction 0 tests the left edge, 1 the right, 2 the top and 3 the bottom, and any other
     * direction never blocks. A null door array gives false.
     */
    public final boolean isBlocked(byte direction) {
        byte boundW = ResourceLoader.boxSizes[pc][animId << 1];
        byte boundH = ResourceLoader.boxSizes[pc][(animId << 1) + 1];
        if (Sprite.game.doors == null) {
            return false;
        }
        for (int i = 0; i < Sprite.game.doors.length; i++) {
            if (Sprite.game.doors[i].getSubCode() != 12 && Sprite.game.doors[i].getSubCode() != 17) {
                continue;
            }
            switch (direction) {
                case 0: {
                    if (prevX - boundW <= Sprite.game.doors[i].getX()) {
                        return true;
                    }
                    break;
                }
                case 1: {
                    if (prevX + boundW > Sprite.game.doors[i].getX() + Sprite.game.doors[i].getWidth()) {
                        return true;
                    }
                    break;
                }
                case 2: {
                    if (prevY - boundH <= Sprite.game.doors[i].getY()) {
                        return true;
                    }
                    break;
                }
                case 3: {
                    if (prevY - boundH >= Sprite.game.doors[i].getY() + Sprite.game.doors[i].getHeight()) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }
}
