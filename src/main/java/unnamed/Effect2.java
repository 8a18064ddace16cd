/*
 * Pooled one-shot effect sprites. spawn and spawnFading take an idle slot from the game's pool and
 * reset it, or drop the effect if no slot is free. Each update advances the frame, then updateLife
 * runs the lifetime countdown, lands the effect on platforms and copies next into pos.
 * updateByType runs last, so any position it writes overrides that tick's committed position. Some
 * types mark game.waveReady, spawn Effect instances relative to the camera, drive the pet, or
 * clear game.effectStates[2] once their animation has run past its last frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Effect2 extends Sprite
{
		/**
		 * Rises toward 9 while lifeTime stays positive, then falls by one per tick after it
		 * expires; the effect deactivates only when it reaches 0.
		 */
		private int fadeCount;
		/**
		 * Without fading, this drops by one on each tick that frameCounter is past the animation's
		 * last frame; with fading, it drops on every tick.
		 */
		private short lifeTime;
		public byte damage = 0;
		private byte stepSize = 0;
		private boolean fading = false;
		public byte effectType;
		/**
		 * Set when an effect with pc 13 expires in updateLife.
		 */
		public static boolean bossDefeated = false;

		public Effect2()
		{
				this.active = false;
		}
		/**
		 * Takes a slot from findIdleUnit and silently drops the effect if none is free. next
		 * is set equal to pos because updateLife copies next into pos every tick.
		 */
		public static final void spawn(int x, int y, int lifeSpan, int pc, int anim, int damage, int drawMode, int effectType) {
				Effect2 eff = null;
				if ((eff = (Effect2)Sprite.game.findIdleUnit(Sprite.game.stats)) == null) {
						return;
				}

				eff.posX = x;
				eff.posY = y;
				eff.nextX = eff.posX;
				eff.nextY = eff.posY;
				eff.pc = pc;
				eff.lifeTime = (short)lifeSpan;
				eff.animId = (byte)anim;
				eff.damage = (byte)damage;
				eff.active = true;
				eff.frameCounter = 0;
				eff.effectType = (byte)effectType;
				eff.drawMode = (byte)drawMode;
		}
		/**
		 * Resets only position, lifetime and fade state; pc, animId, effectType and drawMode stay
		 * as the pooled slot last held them.
		 */
		public static final void spawnFading(int x, int y, int lifeSpan, boolean fade) {
				Effect2 eff = null;
				if ((eff = (Effect2)Sprite.game.findIdleUnit(Sprite.game.stats)) == null) {
						return;
				}
				eff.posX = x;
				eff.posY = y;
				eff.nextX = eff.posX;
				eff.nextY = eff.posY;
				eff.lifeTime = (short)lifeSpan;
				eff.fading = fade;
				eff.active = true;
				eff.fadeCount = 0;
		}

		/**
		 * For pc 2 the bounds are the whole view rectangle.
		 */
		public final int[] getBounds() { switch (pc) {
				case 2:
						return game.getViewRect();
				}
				return super.getBounds();
		}

		public final void update()
		{
				advanceFrame();
				updateLife();
				updateByType();
		}

		private void updateByType()
		{
				try {
						// These types track the player's next position every tick.
						if ((effectType == 2) || (effectType == 27) || (effectType == 38) || (effectType == 0))
						{
								posX = game.player.nextX;
								posY = game.player.nextY;
								return;
						}
						if (effectType == 17) {
								// The frame tests are exact, so waveReady is set at most once per
								// pass through that frame.
								if ((frameCounter == 1) && (!game.waveReady)) {
										game.waveReady = true;
										return;
								}

								return;
						}if (effectType == 18) {
								if ((frameCounter == 10) && (!game.waveReady)) {
										game.waveReady = true;
										return;
								}

								return;
						}if (effectType == 19) {
								if ((frameCounter == 10) && (!game.waveReady)) {
										game.waveReady = true;
										return;
								}

								return;
						}
						if (effectType == 31) {
								// The step grows with frameCounter, so the total fall accelerates:
								// frames 1, 2 and 3 add 8, 16 and 24, giving 48 in all.
								stepSize = 8;
								posY += frameCounter * stepSize;
								return;
						}
						if (effectType == 32) {
								// Pinned at a fixed screen spot, 120 and 320 past the camera
								// origin.
								posX = (120 + game.cameraX);
								posY = (320 + game.cameraY);

								if (frameCounter >= ResourceLoader.spriteSequences[pc][animId].length) {
										game.effectStates[2] = 0;
										return;
								}
								else if (frameCounter == 3) {
										Effect.spawn(0, 0, -20, 0, 156 + game.cameraX, 650 + game.cameraY, 1, 16, game.effects, 1);
								}
								else if (frameCounter == 25) {
										Effect.spawn(35, 20, 0, 50 + game.cameraX - 50, 160 + game.cameraY - 100, 1, 17, game.effects, 3);
										Effect.spawn(35, 20, 0, 6 + game.cameraX - 50, 195 + game.cameraY - 100, 1, 17, game.effects, 3);
										Effect.spawn(35, 20, 0, 16 + game.cameraX - 50, 235 + game.cameraY - 100, 1, 17, game.effects, 3);
										Effect.spawn(35, 20, 0, 26 + game.cameraX - 50, 275 + game.cameraY - 100, 1, 17, game.effects, 3);
										Effect.spawn(35, 20, 0, 6 + game.cameraX - 50, 325 + game.cameraY - 100, 1, 17, game.effects, 3);
								}

								return;
						}
						if (effectType == 33) {
								// Every fifth frame from 10 to 35, a pair is spawned at x 50 and x
								// 182, six pairs in total.
								if ((frameCounter == 10) || (frameCounter == 15) || (frameCounter == 20) || (frameCounter == 25) || (frameCounter == 30) || (frameCounter == 35)) {
										Effect.spawn(0, 0, -20, 0, 50 + game.cameraX, 276 + game.cameraY, 1, 18, game.effects, 1);
										Effect.spawn(0, 0, -20, 0, 182 + game.cameraX, 276 + game.cameraY, 1, 18, game.effects, 1);
										return;
								}

								if (frameCounter >= ResourceLoader.spriteSequences[pc][animId].length) {
										game.effectStates[2] = 0;
										return;
								}

								return;
						}
						if (effectType == 36) {
								if (frameCounter == 5) {
										// Chains a further Effect2 of type 10 using pc 26.
										spawn(120 + game.cameraX, 300 + game.cameraY, 1, 26, 0, 0, 0, 10);
										return;
								}

								if (frameCounter >= ResourceLoader.spriteSequences[pc][animId].length) {
										game.effectStates[2] = 0;
										return;
								}

								return;
						}
						if (effectType == 34) {
								if (frameCounter >= ResourceLoader.spriteSequences[pc][animId].length) {
										game.effectStates[2] = 0;
										return;
								}

								return;
						}if (effectType == 35) {
								if (frameCounter >= ResourceLoader.spriteSequences[pc][animId].length) {
										game.effectStates[2] = 0;
										return;
								}

								return;
						}
						// All types not handled above have no per-type behaviour.
						if (effectType != 37) {
								return;
						}
						switch (frameCounter) {
						case 3:
								game.pet.visible = false;
								break;
						// After moving the pet 11 right and 107 up, the case falls through to
						// return, so the pet attack starts on exactly one frame.
						case 14:
								game.pet.posX += 11;
								game.pet.posY -= 107;
								game.pet.visible = true;

								game.camera.locked = true;
								game.camera.startPetAttack();
								game.effectStates[2] = 1;
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 13:
						default:
								return;
						}
				} catch (Exception err) {
						System.out.println("    updateEffectPoint er = " + err);
				}
		}

		private void updateLife()
		{
				if (!fading) {
						if ((lifeTime >= 0) && (frameCounter > ResourceLoader.spriteSequences[pc][animId].length - 1))
						{
								lifeTime = (short)(lifeTime - 1);
								// An effect with pc 5 never expires here and stays active.
								if ((lifeTime <= 0) && (pc != 5)) {
										active = false;
										if (pc == 13) {
												bossDefeated = true;
										}
								}
						}
				} else {
						// Example: with lifeSpan 5, fadeCount climbs to 4 over four ticks, then
						// falls 3, 2, 1, 0 before the effect deactivates.
						lifeTime = (short)(lifeTime - 1);
						if (lifeTime <= 0)
						{
								if (fadeCount <= 0) {
										fadeCount = 0;
										active = false;
										fading = false;
								} else {
										fadeCount = fadeCount - 1;
								}
						} else if (fadeCount < 9) {
								fadeCount = fadeCount + 1;
						}
						else {
								fadeCount = 9;
						}
				}

				// A landing result of 0 snaps nextY to the found surface; any other result clears
				// the ground state so the next scan starts afresh.
				if (findPlatform() == 0) {
						nextY = groundY;
						velY = 0;
				} else {
						groundIndex = -1;
						onGround = false;
				}

				posX = nextX;
				posY = nextY;
		}

		public final void draw(Graphics graphics)
		{
				// Inactive pc 21 effects and fading effects are never drawn.
				if ((pc == 21) && (!active))
						return;
				if (fading)
						return;
				super.draw(graphics);
		}
}
