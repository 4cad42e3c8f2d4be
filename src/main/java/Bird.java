/*
 * Simulates a player sprite that steers sideways, jumps and boosts, and picks which of its frames
 * to draw. update runs once per tick with the input flags and the elapsed time. It moves forward
 * speed toward a level-dependent cap, adds sideways velocity into offsetX and vertical velocity
 * into offsetY, then turns both offsets into the screen position x, y and a frame index that draw
 * uses. Physics values stay in 16.16 fixed point until they are shifted to whole pixels at the
 * end. updateMaxSpeed reads the shared GameScreen.level, and update reads
 * GameScreen.autoPilotTime.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Bird {
    private int powerTimer;
    public int x;
    public int y;
    public Image[] frames;
    public Image image;
    private int frame;
    private int screenWidth;
    private int centerX;
    private int baseY;
    private int velocityX;
    private int velocityY;
    private int speed;
    public int offsetX;
    private int offsetY;
    public int tilt;
    /**
     * Forward speed caps in 16.16 fixed point, where 65536 is 1.0, so 52428 is 0.8, 55705 is about
     * 0.85 and 58982 is 0.9.
     */
    private final int[] SPEED = {52428, 55705, 58982, 65536};
    private int maxSpeed;
    private boolean accelerating;

    Bird(Image[] frames, int width, int groundY) {
        this.powerTimer = 0;
        this.x = 0;
        this.y = 0;
        // Frame 2 is the resting pose that update returns to after a landing or when a boost runs
        // out.
        this.frame = 2;
        this.accelerating = true;
        this.frames = frames;
        this.screenWidth = width;
        this.image = frames[this.frame];
        this.centerX = width >> 1;
        this.baseY = groundY;
        this.maxSpeed = this.SPEED[0];
        this.speed = 0;
        this.velocityY = 0;
        this.velocityX = 0;
        this.tilt = 0;
        this.offsetY = 0;
        this.offsetX = 0;
    }

    public final void draw(Graphics graphics) {
        this.image = this.frames[this.frame];
        // Anchor 33 is BOTTOM combined with HCENTER, so x is the sprite's horizontal centre and y
        // - 10 is its bottom edge.
        graphics.drawImage(this.image, this.x, this.y - 10, 33);
    }

    public final boolean isBoosting() {
        return this.frame == 6;
    }

    public final boolean isJumping() {
        return this.frame == 7;
    }

    /**
     * A level below 2 uses SPEED[0], below 4 uses SPEED[1], and anything higher uses
     * SPEED[2].
     */
    public final void updateMaxSpeed() {
        if (GameScreen.level < 2) {
            this.maxSpeed = this.SPEED[0];
        } else if (GameScreen.level < 4) {
            this.maxSpeed = this.SPEED[1];
        } else {
            this.maxSpeed = this.SPEED[2];
        }
    }

    /**
     * Sets a sideways velocity toward the middle of the screen: 49152 (0.75 in 16.16) halved to
     * 24576, or quartered to 12288 when slowDown is set, which also cuts forward speed to a
     * quarter. At exactly the middle, the push goes left.
     */
    public final void pushToCenter(boolean slowDown) {
        int shift = 1;
        if (slowDown) {
            this.speed >>= 2;
            shift = 2;
        }
        if (this.x < this.screenWidth >> 1) {
            this.velocityX = 49152 >> shift;
        } else {
            this.velocityX = -(49152 >> shift);
        }
    }

    public final void setAccelerating(boolean accelerating) {
        this.accelerating = accelerating;
    }

    // values are 16.16 fixed point
    public final void update(boolean left, boolean right, boolean jump, boolean boost, int elapsed) {
        // elapsed is widened to 16.16 so it can be passed to mulFixed with the other fixed-point
        // values; for example, 20 becomes 1310720.
        int step = elapsed << 16;
        // With acceleration off, speed is pinned to a quarter of the cap on every tick, so the
        // next test fails and the constant-speed branch runs.
        if (!this.accelerating) {
            this.speed = this.maxSpeed >> 2;
        }
        if (this.speed < this.maxSpeed && this.accelerating) {
            int oldSpeed = this.speed;
            this.speed += FixedMath.mulFixed(16, step);
            if (this.speed > this.maxSpeed) {
                this.speed = this.maxSpeed;
            }
            // tilt is the distance covered this tick, using the mean of the old and new speed; on
            // the capped path below, it is simply speed times step.
            this.tilt = FixedMath.mulFixed(oldSpeed + this.speed, step) >> 1;
        } else {
            this.tilt = FixedMath.mulFixed(this.speed, step);
        }
        // With no steering input, sideways velocity loses an eighth on each tick (40000 becomes
        // 35000), and the offset drifts by what is left.
        if (!right && !left) {
            this.velocityX -= this.velocityX >> 3;
            this.offsetX += FixedMath.mulFixed(this.velocityX, step);
        } else {
            int oldVelocityX = this.velocityX;
            // Steering adds plus or minus 32 per unit of step, clamped to plus or minus 49152, and
            // the offset advances by the mean of the old and new velocity.
            this.velocityX += FixedMath.mulFixed(right ? 32 : -32, step);
            if (this.velocityX < -49152) {
                this.velocityX = -49152;
            } else if (this.velocityX > 49152) {
                this.velocityX = 49152;
            }
            this.offsetX += FixedMath.mulFixed(oldVelocityX + this.velocityX, step) >> 1;
        }
        // Offset is limited to ±90 pixels (5898240 = 90<<16). Hitting the limit bounces with half
        // velocity and costs a quarter of speed, except during autopilot time, when it is nudged one
        // pixel inward instead.
        if (this.offsetX < -5898240) {
            this.offsetX = -5898240;
            this.velocityX = (-this.velocityX) >> 1;
            if (GameScreen.autoPilotTime < 1) {
                this.speed -= this.speed >> 2;
            } else {
                this.offsetX += 65536;
            }
        } else if (this.offsetX > 5898240) {
            this.offsetX = 5898240;
            this.velocityX = (-this.velocityX) >> 1;
            if (GameScreen.autoPilotTime < 1) {
                this.speed -= this.speed >> 2;
            } else {
                this.offsetX -= 65536;
            }
        }
        // A non-zero velocityY means a jump is under way: gravity of -64 per step is applied, and
        // the bird lands on frame 2 once offsetY drops below zero. Jump and boost inputs are read
        // only while grounded, and jump takes priority.
        if (this.velocityY != 0) {
            int oldVelocityY = this.velocityY;
            this.velocityY += FixedMath.mulFixed(-64, step);
            this.offsetY += FixedMath.mulFixed(oldVelocityY + this.velocityY, step) >> 1;
            if (this.offsetY < 0) {
                this.velocityY = 0;
                this.offsetY = 0;
                this.frame = 2;
            } else {
                this.frame = 7;
            }
        } else if (jump) {
            // 18724 is the take-off velocity; because velocityY is now non-zero, the next tick
            // takes the airborne branch.
            this.velocityY = 18724;
        } else if (boost) {
            this.frame = 6;
            // The boost frame lasts until powerTimer, reduced by elapsed on each tick, reaches
            // zero or below; pressing boost again restarts it at 1200.
            this.powerTimer = 1200;
        } else if (this.frame == 6) {
            if (this.powerTimer <= 0) {
                this.frame = 2;
            } else {
                this.powerTimer -= elapsed;
            }
        }
        // Offsets are cut to whole pixels by the shift of 16; for example, offsetX -5898240 puts x
        // 90 pixels left of centerX.
        this.x = this.centerX + (this.offsetX >> 16);
        this.y = this.baseY - (this.offsetY >> 16);
        // Fast sideways motion overrides the pose. Above 3072 in either direction it picks frame 4
        // or 0 and lowers the sprite by 4 pixels; above 1536 it picks frame 3 or 1. Because this
        // runs after the jump and boost logic, a lean replaces frames 6 and 7, and isBoosting and
        // isJumping then report false.
        if (this.velocityX > 3072) {
            this.frame = 4;
            this.y += 4;
        } else if (this.velocityX < -3072) {
            this.frame = 0;
            this.y += 4;
        } else if (this.velocityX > 1536) {
            this.frame = 3;
        } else if (this.velocityX < -1536) {
            this.frame = 1;
        }
    }
}
