package unnamed;

/**
 * A type-9 door: a solid block. The hero links to it and both the hero and bosses are pushed out
 * of it by Actor.resolveWall with its kind as the collision mode (handleGateTouch,
 * Boss.checkHitBoxes); the block itself only shows its animation.
 */
public final class TrapKind extends TrapSprite
{
}
