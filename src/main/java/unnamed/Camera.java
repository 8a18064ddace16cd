package unnamed;

/**
 * The player, whom the view follows. It uses sprite set 0 (pc 0, box row animSet 0) and the action
 * map actionMaps[kind]: kind 0 on foot, 18 flying on screen 3. GameCanvas hands it the play keys
 * each frame (handleKey, or handleAltKey while flying), setAction runs a script of
 * ResourceLoader.playerScripts (demos, door climbs), and takeDamage deals it damage.
 *
 * Actions: 0 stand, 1 walk, 3 fall, 4 jump, 5 second jump, 6 7 8 the attack combo, 11 hurt, 12
 * jump attack, 13 energy skill, 14 death, 15 slope slide, 18 pole, 21 ledge climb.
 */
public final class Camera extends Actor
{
		/** Width of the full HP bar in pixels; each level-up widens it by 4, up to 107. */
		public static int fullBarWidth = 67;
		/** Set once the death action has ended; GameCanvas.revivePlayer clears it. */
		public static boolean isDead;
		/** Level of each arm, 0 to 6 (arms upgrade, gameState 20). */
		public static byte[] armLevels = new byte[3];
		/** Second figure of each arm's upgrade panel. A new game sets every entry to stepLimits[2]. */
		public static byte[] armCounts = new byte[3];
		/** Lowest, highest and new-game value of an armCounts entry. */
		public static final byte[] stepLimits = { 0, 9, 0 };
		/** Level of the status upgrade, 0 to 10 (gameState 21), in entry 0. */
		public static byte[] levelCounts = new byte[1];
		/** Second and last figure of the status upgrade panel. */
		public static byte[] rewardCounts = new byte[1];
		public static int rewardTotal;
		/**
		 * Souls an arm's first level takes (level n: n times as many) and attack power of each arm;
		 * bonusTable[3] is the status upgrade's attack bonus.
		 */
		public static int[] costTable = { 100, 150, 200 };
		public static int[] powerTable = new int[3];
		public static int[] bonusTable = new int[4];
		/** Icon cell of the HUD's item counter, -1 for none, and the count of each icon. */
		public static int selectedIcon = -1;
		public static short[] iconValues = new short[8];
		/** Entry of GameCanvas.hintTexts shown over the hero: 0 the energy meter is not full. */
		public static int hintIndex;
		/** 0 lets the hero land on tiles (Actor.seekSurface); 1 while it climbs a ledge. */
		public static int lockMode;
		/** Feet y of the hero's last landing on tiles, the height it revives at. */
		public static int landY;
		/** Cleared by GameCanvas.initOtherInfo; nothing reads it. */
		public static Actor lockedActor;
		/** The last key-hint entry of a script, {108, digit key, x, y, ticks}; key 0 hides the hint. */
		public static short[] keyHint;
		/** Set when the hero lets go of a pole, until it lands, so that it does not grab the pole again. */
		public static boolean poleReleased;

		/** Set by the pet's skill effect (Effect2 type 37) while the pet's screen attack runs. */
		public boolean locked;
		/** X that the scroll of screen 3 pushes the hero to, -1 for none. */
		public int targetX = -1;
		private boolean standing;
		private boolean comboQueued;
		/** Set by the second jump, cleared on landing: one second jump a time in the air. */
		private boolean secondJumpUsed;
		private int landX;
		private int lastKey;

		/**
		 * A new hero belongs to a new game, so the saved statics start over too; loadPersonInfo and
		 * loadPointInfo then put a save back.
		 */
		public Camera()
		{
				for (int i = 0; i < slots.length; i++) {
						slots[i] = new Stat();
				}
				initSlots();
				pc = 0;
				animSet = 0;
				kind = 0;
				flags = 1;
				pendingAction = -1;
				entryIndex = -1;
				fullBarWidth = 67;
				isDead = false;
				armLevels = new byte[3];
				armCounts = new byte[3];
				levelCounts = new byte[1];
				rewardCounts = new byte[1];
				rewardTotal = 0;
				powerTable = new int[3];
				bonusTable = new int[4];
				selectedIcon = -1;
				iconValues = new short[8];
				lockMode = 0;
				keyHint = null;
				poleReleased = false;
		}

		/**
		 * Play keys on foot: 4 and 6 walk, 2 jumps (again in the air for a second jump), 5 attacks (three
		 * presses chain the combo, in the air a jump attack) or talks to a person the hero stands at, 7
		 * spends a full energy meter on the energy skill. On a pole 2 and 8 climb and 4 or 6 let go.
		 */
		public final void handleKey(int key)
		{
				// On screen 0 GameCanvas keeps the pressed key until it is released, so a press counts once.
				int press = key != lastKey ? key : 0;
				lastKey = key;
				if (isDead || locked || pendingAction != -1) {
						return;
				}
				boolean left = GameCanvas.isKeyHeld(4);
				boolean right = GameCanvas.isKeyHeld(8);
				switch (animId) {
				case 0:
				case 1:
						if (press == 16) {
								if (!talk()) {
										applyMove((byte)6);
								}
						} else if (press == 1) {
								applyMove((byte)4);
						} else if (press == 256) {
								useSkill();
						} else if (left || right) {
								steer(left, right);
								if (animId != 1) {
										applyMove((byte)1);
								}
						} else if (animId == 1) {
								applyMove((byte)0);
						}
						break;
				case 3:
				case 4:
				case 5:
						if (press == 16) {
								applyMove((byte)12);
						} else if (press == 1 && !secondJumpUsed) {
								applyMove((byte)5);
						}
						steer(left, right);
						break;
				case 12:
						steer(left, right);
						break;
				case 6:
				case 7:
						if (press == 16) {
								comboQueued = true;
						}
						break;
				case 18:
						if (press == 4 || press == 8) {
								setFlag((byte)0, (byte)(press == 8 ? 1 : 0));
								applyMove((byte)4);
								velX = applyFacing(4);
								poleReleased = true;
						} else {
								velY = GameCanvas.isKeyHeld(1) ? -3 : GameCanvas.isKeyHeld(2) ? 3 : 0;
						}
						break;
				default:
						break;
				}
		}

		/**
		 * Play keys while flying (kind 18, screen 3): 2, 8, 4 and 6 fly up, down, back and forward,
		 * 5 attacks. The hero keeps facing forward.
		 */
		public final void handleAltKey(int key)
		{
				int press = key != lastKey ? key : 0;
				lastKey = key;
				if (isDead || pendingAction != -1 || !canAct()) {
						return;
				}
				velX = GameCanvas.isKeyHeld(8) ? 6 : GameCanvas.isKeyHeld(4) ? -4 : 0;
				velY = GameCanvas.isKeyHeld(2) ? 4 : GameCanvas.isKeyHeld(1) ? -4 : 0;
				if (animId == 6) {
						return;
				}
				if (press == 16) {
						applyMove((byte)6);
				} else if (velX != 0 || velY != 0) {
						if (animId != 1) {
								applyMove((byte)1);
						}
				} else if (animId != 0) {
						applyMove((byte)0);
				}
		}

		private void steer(boolean left, boolean right)
		{
				if (left || right) {
						setFlag((byte)0, (byte)(right ? 1 : 0));
						velX = applyFacing(4);
				} else {
						velX = 0;
				}
		}

		/**
		 * Index in game.people of the first visible, active person with a dialogType whose box
		 * the hero stands in, -1 for none.
		 */
		public final int findPerson()
		{
				Monster2[] people = game.people;
				if (people != null) {
						int[] box = getBounds(false);
						for (int i = 0; i < people.length; i++) {
								Monster2 person = people[i];
								if (person != null && person.visible && person.active && person.dialogType != 0 && Sprite.rectsIntersect(box, person.getBounds(false))) {
										return i;
								}
						}
				}
				return -1;
		}

		/**
		 * Opens the dialog of the person findPerson finds and turns the hero to it.
		 */
		private boolean talk()
		{
				int i = findPerson();
				if (i == -1) {
						return false;
				}
				Monster2 person = game.people[i];
				setFlag((byte)0, (byte)(person.posX >= posX ? 1 : 0));
				game.dialogType = person.dialogType;
				game.setState((byte)3);
				game.showMessage(person.message);
				// the press is used up: on screen 0 it would reach the dialog as well
				game.keyReleased(0);
				return true;
		}

		/**
		 * The energy skill empties a full meter (slot 1). With the pet out, the pet's skill effect starts
		 * too (Effect2 type 37, which calls startPetAttack). A meter that is not full shows hint 0.
		 */
		private void useSkill()
		{
				if (slots[1].value < slots[1].max) {
						if (!GameCanvas.hintVisible) {
								hintIndex = 0;
								game.resetTextTimers();
								GameCanvas.hintVisible = true;
						}
						return;
				}
				setSlotValue(1, 0);
				applyMove((byte)13);
				game.clearBonus();
				if (game.pet.engaged && game.pet.visible) {
						Effect2.spawn(game.pet.posX, game.pet.posY, 1, 12, 20, 0, 0, 37);
				}
		}

		/**
		 * The pet's screen attack: the hero stops, and the effect of the active pet (Effect2 types
		 * 32 to 36 by selectedPet) runs at the bottom centre of the view, which holds still until
		 * it ends.
		 */
		public final void startPetAttack()
		{
				velX = 0;
				velY = 0;
				Effect2.spawn(game.cameraX + 120, game.cameraY + 320, 1, 12, 21 + game.selectedPet, 0, 0, 32 + game.selectedPet);
		}

		/**
		 * True while the view must not follow the hero: during the pet's screen attack and while a
		 * script pans the view.
		 */
		public final boolean holdsView()
		{
				return locked || cameraLockX != -1 || cameraLockY != -1;
		}

		/**
		 * Takes a hit of the given strength, less the defence in slot 4 (at least 1). Nothing hurts the
		 * hero while it cannot act (hurt, energy skill, death, a script). The rest of the HP bar flashes.
		 */
		public final void takeDamage(int damage)
		{
				if (damage <= 0 || isDead || locked || !canAct()) {
						return;
				}
				damage -= slots[4].value;
				if (damage < 1) {
						damage = 1;
				}
				GameCanvas.paletteIndex = 0;
				comboQueued = false;
				if (changeSlot(0, -damage) <= 0) {
						applyMove((byte)14);
				} else {
						applyMove((byte)11);
				}
		}

		/**
		 * Damage of the attack action anim: the attack figure of the attributes page (slot 3, the first
		 * arm's power and the status bonus), doubled for the combo's last blow and four times for the
		 * energy skill.
		 */
		public final int attackDamage(int anim)
		{
				int attack = slots[3].value + powerTable[0] + bonusTable[3];
				switch (anim) {
				case 8:
						return attack * 2;
				case 13:
						return attack * 4;
				default:
						return attack;
				}
		}

		/**
		 * Puts the hero for a scene: kind, position, facing and action.
		 */
		public final void place(int heroKind, int x, int y, int facing, int action)
		{
				kind = (byte)heroKind;
				posX = nextX = x;
				posY = nextY = y;
				setFlag((byte)0, (byte)facing);
				applyMove((byte)action);
		}

		public final void applyMove(byte action)
		{
				if (kind != 18) {
						switch (action) {
						case 0:
								velX = 0;
								velY = 0;
								break;
						case 1:
								velX = applyFacing(4);
								break;
						case 3:
								standing = false;
								break;
						case 4:
								velY = -14;
								standing = false;
								break;
						case 5:
								velY = -12;
								secondJumpUsed = true;
								break;
						case 6:
						case 7:
						case 8:
						case 13:
						case 14:
								velX = 0;
								break;
						case 11:
								// Knocked back away from the facing.
								velX = -applyFacing(4);
								velY = -6;
								standing = false;
								break;
						case 15:
								// GameCanvas.handleGateTouch sets the speed and the height on the slope.
								velY = 0;
								break;
						case 18:
						case 21:
								velX = 0;
								velY = 0;
								standing = false;
								break;
						default:
								break;
						}
				} else if (action == 11) {
						velX = -4;
						velY = 0;
				} else if (action == 14) {
						velX = 0;
						velY = 0;
				}
				// Each new blow may hit again; a hit sets blowLanded, which ends the blow's box.
				if (action == 6 || action == 7 || action == 8 || action == 12 || action == 13) {
						blowLanded = false;
				}
				Actor.shadowsEnabled = action == 13;
				lockMode = action == 21 ? 1 : 0;
				setFrameActions(action, ResourceLoader.actionMaps[kind]);
		}

		/**
		 * Per frame: the end of the animation, then (outside dialogs, and while the pet's attack does
		 * not hold the hero) movement, the touches of play, the new position and the script, then the
		 * frame counter.
		 */
		public final void update()
		{
				if (frameCounter > frameSeq.length - 1) {
						frameCounter = 0;
						endAnimation();
				}
				frame = frameSeq[frameCounter];
				if (locked && game.effectStates[2] == 0) {
						locked = false;
				}
				// A demo lasts as long as the hero's script.
				if (game.gameState == 4 && pendingAction == -1) {
						game.enterStage();
						game.setState((byte)0);
				}
				if (!isDead && !locked && game.gameState != 3 && game.gameState != 5) {
						move();
						// The touches see the new position before it is taken: door code moves both.
						if (game.gameState == 0) {
								touch();
						}
						commit();
						tick();
				}
				advanceFrame();
		}

		private void endAnimation()
		{
				switch (animId) {
				case 4:
				case 5:
						applyMove((byte)3);
						break;
				case 6:
				case 7:
						if (comboQueued) {
								comboQueued = false;
								applyMove((byte)(animId + 1));
						} else {
								applyMove((byte)0);
						}
						break;
				case 8:
				case 13:
				case 22:
						applyMove((byte)0);
						break;
				case 11:
				case 12:
						applyMove((byte)(standing || kind == 18 ? 0 : 3));
						break;
				case 14:
						// The last frame stays. The hero revives where it last stood on the ground.
						frameCounter = (short)(frameSeq.length - 1);
						if (!isDead) {
								isDead = true;
								game.reviveX = kind == 18 ? posX : landX;
								game.reviveY = kind == 18 ? posY : landY;
								game.setState((byte)2);
						}
						break;
				default:
						break;
				}
		}

		private void move()
		{
				prevX = posX;
				prevY = posY;
				if (targetX != -1) {
						// The scroll of screen 3 pushes as a move, so that walls still stop the hero. The
						// push keeps the hero in the view, the left edge's forward, the right edge's back;
						// his own speed counts where it already goes further that way.
						velX = targetX < game.cameraX + 120 ? Math.max(velX, targetX - posX) : Math.min(velX, targetX - posX);
						targetX = -1;
				}
				nextX = posX + velX;
				nextY = posY + velY;
				if (kind == 18) {
						fly();
				} else {
						walk();
				}
				nextX = Math.max(0, Math.min(nextX, game.mapWidth * 16));
				// A combat zone keeps the hero inside the view it locked (GameCanvas.lockMinX to lockMaxX).
				if (GameCanvas.lockMinX != -1) {
						nextX = Math.max(GameCanvas.lockMinX + 8, Math.min(nextX, GameCanvas.lockMaxX - 8));
				}
		}

		private void commit()
		{
				posX = nextX;
				posY = nextY;
				// Falling out of the map kills.
				if (posY >= game.mapHeight * 16 && animId != 14) {
						setSlotValue(0, 0);
						applyMove((byte)14);
				}
		}

		private void walk()
		{
				if (!standing && animId != 15 && animId != 18 && animId != 21) {
						velY += 2;
						if (velY > 16) {
								velY = 16;
						}
				}
				if ((animId == 15 || animId == 18) && linkedObject == null) {
						// Off the end of the slope or the pole.
						applyMove((byte)3);
				}
				if (findPlatform() == 0) {
						if (velY >= 0) {
								nextY = groundY;
								land();
								return;
						}
				} else {
						groundIndex = -1;
						onGround = false;
				}
				if (velX != 0) {
						seekSurface(0);
				}
				if (velY >= 0) {
						if (seekSurface(1)) {
								landX = nextX;
								land();
						} else if (standing && !isCarried()) {
								standing = false;
								if (animId == 0 || animId == 1) {
										applyMove((byte)3);
								}
						}
				} else if (seekSurface(1)) {
						// Head against a ceiling.
						velY = 0;
				}
		}

		private void land()
		{
				if (animId == 3 || animId == 4 || animId == 5 || animId == 12 || (animId == 18 && velY > 0)) {
						applyMove((byte)0);
				}
				standing = true;
				secondJumpUsed = false;
				velY = 0;
				poleReleased = false;
				game.cutsceneLock = false;
		}

		private void fly()
		{
				stopAtWall();
				if (velY != 0) {
						seekSurface(1);
				}
				nextY = Math.max(game.cameraY + 40, Math.min(nextY, game.cameraY + 320));
		}

		/**
		 * What the hero touches in play: its blow against enemies, people and switches (a hit enemy
		 * gives 5 experience), its body against exits, doors, battle zones and hint zones. Enough
		 * experience (50 per level) asks GameCanvas for the level-up notice.
		 */
		private void touch()
		{
				int[] blow = getBlowBox(animSet);
				if (blow != null) {
						if (game.attackEnemy(blow)) {
								changeSlot(5, 5);
						}
						game.damageNpcs(blow, attackDamage(animId));
						game.checkSwitchHits(blow);
				}
				int[] body = getBounds(true);
				game.enterZone(body);
				game.handleGateTouch(body);
				game.tryTrigger(body);
				if (game.matchTriggerBox(body)) {
						game.bonusActive = true;
						game.bonusTicks = 0;
				}
				int need = slots[7].value * 50;
				if (!GameCanvas.levelUpPending && slots[7].value < slots[7].max && slots[5].value >= need) {
						slots[5].value -= need;
						GameCanvas.levelUpPending = true;
				}
		}

		/**
		 * Starts the next entry of the running script, playerScripts[pendingAction]. An entry is
		 * {action, x speed, y speed} (speeds optional, x along the facing), {100, ticks} wait,
		 * {101, facing}, {102, ticks, dx, dy} pan the view, {104, ticks} fade out, {105, ticks} fade in,
		 * {108, key, x, y, ticks} key hint, or {-n, side} message n - 1.
		 */
		public final void advance()
		{
				cameraLockX = -1;
				cameraLockY = -1;
				entryIndex++;
				short[][] script = null;
				if (pendingAction >= 0 && pendingAction < ResourceLoader.playerScripts.length) {
						script = ResourceLoader.playerScripts[pendingAction];
				}
				if (script == null || entryIndex >= script.length) {
						pendingAction = -1;
						entryIndex = -1;
						scriptEntry = null;
						lockState = 0;
						return;
				}
				lockState = 1;
				scriptEntry = script[entryIndex];
				entryTicks = 0;
				switch (scriptEntry[0]) {
				case 100:
				case 104:
				case 105:
						if (scriptEntry[0] == 104) {
								Draw.alpha = 0;
						}
						entryTicks = 1;
						entryDuration = scriptEntry[1];
						break;
				case 101:
						setFlag((byte)0, (byte)scriptEntry[1]);
						break;
				case 102:
						cameraLockX = 0;
						cameraLockY = 0;
						cameraDeltaX = scriptEntry[2];
						cameraDeltaY = scriptEntry[3];
						entryTicks = 1;
						entryDuration = scriptEntry[1];
						break;
				case 108:
						keyHint = scriptEntry;
						entryTicks = 1;
						entryDuration = scriptEntry[4];
						break;
				default:
						if (scriptEntry[0] < 0) {
								game.portraitSide = (byte)scriptEntry[1];
								game.setState((byte)5);
								game.showMessage(Math.abs(scriptEntry[0]) - 1);
						} else {
								applyMove((byte)scriptEntry[0]);
								if (scriptEntry.length > 2) {
										velX = scriptEntry[1] == 0 ? 0 : applyFacing(scriptEntry[1]);
										velY = scriptEntry[2];
								}
						}
						break;
				}
		}

		/**
		 * Whether the script entry is done: timed entries once their ticks have passed, an action when
		 * its animation ends or something else has replaced it, facing and messages at once.
		 */
		public final boolean isEntryDone()
		{
				if (scriptEntry == null || scriptEntry[0] < 0 || scriptEntry[0] == 101) {
						return true;
				}
				switch (scriptEntry[0]) {
				case 100:
				case 102:
				case 104:
				case 105:
				case 108:
						return entryTicks > entryDuration;
				default:
						return animId != scriptEntry[0] || frameCounter >= frameSeq.length - 1;
				}
		}

		/**
		 * The hero has no per-entry hook.
		 */
		public final void onEntryTick(int entry)
		{
		}
}
