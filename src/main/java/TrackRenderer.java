/*
 * Scrolls and draws a perspective track made of 16 columns, and checks whether the bird touches
 * tiles placed on it. advance spends elapsed time in tickStep-sized segments. Each segment shifts
 * a 16-entry slope window fed from the current pattern, moves a 32-bit row-occupancy field by one
 * bit from bitSource, and steps the tile cursor when an occupied row leaves. advance then rebuilds
 * centerX, rowY and halfWidth, and render reads those tables and bits to draw the track, edges,
 * target row, tiles and particles. When an occupied row reaches column 1 under the bird, render
 * calls handleAction, which changes the shared GameScreen counters and the Bird.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TrackRenderer
{
    // Bird Reference
    private Bird controller = null;

    /**
     * Length of one segment in 16.16 fixed point (160.0). It is both the time a segment lasts for
     * advance and the distance between neighbouring columns.
     */
    private final int tickStep;

    /**
     * Matches the eight chained assignments in handleAction and the eight-entry velocity arrays in
     * render.
     */
    private static final int PARTICLE_COUNT = 8;

    // Track Geometry Tables (16 columns)
    private int[] centerX;  // Center X per column
    /**
     * rowY is a pixel offset below renderY. Column 0 is nearest, so it has the largest value, and
     * the values shrink toward column 15.
     */
    private int[] rowY;     // Row Y per column
    private int[] halfWidth; // Half-width per column

    // Target Row Geometry
    private int[] highlightX = new int[2];    // Left X [0] and Right X [1] for target row
    private int[] highlightY = new int[2];    // Row Y [0] and top Y [1] for target row
    /**
     * Raw heights that advance multiplies by the target column's perspective. The scaled
     * upperLimit lifts the highlight top above the row, and twice the scaled lowerLimit is the red
     * bar's height.
     */
    private int lowerLimit;
    private int upperLimit;
    private int[] highlightSize = new int[2];    // Scaled lower [0] and upper [1] limits for target row

    // Track Scrolling and Offset
    public int scroll = 0;        // Scroll offset for the current frame
    /**
     * render draws everything relative to baseY minus 16, and a further 9 pixels higher on screens
     * at least 240 wide.
     */
    private int baseY;
    /**
     * Counts down by dt, and advance refills it by tickStep once per consumed segment. It starts
     * at 0, so with non-negative dt it stays in [0, tickStep) after each advance and is the
     * distance of column 0.
     */
    private int timeAccumulator;

    // Procedural Pattern Data
    private int[] pattern;         // Current segment slope offsets
    private int[] window;         // 16-entry sliding window of slopes
    /**
     * Segments consumed in the current stage. shiftWindow resets it once it reaches pattern.length
     * * 16.
     */
    private int step;            // Global segment counter
    /**
     * Remembers which step already drained energy, so one step value never drains twice.
     */
    private int lastMarker;        // Last event-marker position (every 4th segment)

    // Bitfield Window
    private int bits;              // 32-bit sliding bitfield
    /**
     * Each entry is decoded by masks. Bits 0x1 to 0x10 choose lane positions, (data & 0xfff00) >>
     * 8 is the type, and 0x8000 selects the edge-hugging variant.
     */
    private int[] tiles;           // Active row tile packed data
    /**
     * The tile for the nearest occupied visible row is at tileCursor + 1. Each farther occupied
     * row takes the next index, modulo tiles.length.
     */
    private int tileCursor;        // Read cursor into tiles[]
    private int[] bitSource;        // Active bit source table
    /**
     * Words are read from their top bit down. bitWordIndex wraps to 0 at bitSource.length, so the
     * field repeats every 32 * length segments.
     */
    private int bitWordIndex;      // Current 32-bit word index into bitSource[]
    private int bitIndex;          // Current bit position [0..31]
    /**
     * Set to 0 after a pickup and to 1, 2 or 3 for hazard types 0x10, 0x20 or the others. render
     * sets it to 10 when the target row is at column 1, and it starts at -1.
     */
    private int lastAction;
    /**
     * handleAction compares against this key so that one segment triggers at most one action.
     * render runs the collision check on every frame while that row sits in column 1.
     */
    private int lastPosition;      // Last (bitWordIndex<<5) + bitIndex checkpoint

    // Sprite Images
    private Image[] edgeImages;
    private Image[] leftTileImages;
    private Image[] rightTileImages;
    private Image[] topTileImages;
    private Image[] bottomTileImages;
    private Image[] sideTileImages;
    private Image[] cornerTileImages;
    /**
     * baseImages, hitImages and missImages are indexed 15 - col for the target column. render
     * draws the target at columns 2 to 15, which gives indices 0 to 13.
     */
    private Image[] baseImages;
    private Image[] hitImages;
    private Image[] missImages;
    private Image[] bonusImages;
    private Image[] specialImages;
    private Image[] defaultTileImages;
    private Image[] rareImages;
    private Image[] effectImages;
    /**
     * Set to 20 when a burst starts. render decrements it once per call, so a burst lasts 20
     * rendered frames.
     */
    private int particleTicks;
    /**
     * Picks effectImages for the burst: 0 when the burst starts, then 1 or 2 depending on the
     * action type.
     */
    private int effectIndex;

    // Particle positions
    private int[] particleX;
    private int[] particleY;

    // Fixed-point scales
    private final int scaleWidth;

    /**
     * Angle per slope unit. A window value times slopeScale is both the FixedMath.sine argument
     * and the heading increment in advance.
     */
    private final int slopeScale;

    /**
     * Row offset in pixels at perspective 1.0, which is 200.
     */
    private final int heightScale;

    /**
     * Distance at which perspective halves. With d equal to cycleScale, 200 / (200 + 200) = 0.5.
     */
    private final int cycleScale;

    // Pattern Tables
    private final int[][] patterns;

    // Bitfield Tables
    private final int[][] bitWords;

    // Tile Layout Tables
    private final int[][] tileLayouts;

    /**
     * The order matters here. selectPatterns must set pattern before shiftWindow reads it.
     * advance(0) then fills the geometry tables without consuming a segment, because
     * timeAccumulator is 0, not negative. advance dereferences controller at its end, so
     * controller cannot be null. The image parameters are given in a different order from the
     * fields.
     */
    public TrackRenderer(Image[] edgeImages,
            Image[] leftTileImages,
            Image[] rightTileImages,
            Image[] topTileImages,
            Image[] bottomTileImages,
            Image[] sideTileImages,
            Image[] cornerTileImages,
            Image[] bonusImages,
            Image[] specialImages,
            Image[] defaultTileImages,
            Image[] effectImages,
            Image[] baseImages,
            Image[] hitImages,
            Image[] missImages,
            Image[] rareImages,
            int baseY,
            Bird controller) {
        particleX = new int[PARTICLE_COUNT];
        particleY = new int[PARTICLE_COUNT];

        // 0xA0 shifted into the integer half of 16.16 gives 160.0.
        tickStep = 0xA0 << 16;
        upperLimit = 300;
        lowerLimit = 40;
        scaleWidth = 0x0108 << 16;
        // Computed once from the two FixedMath helpers, so advance only has to multiply.
        slopeScale = FixedMath.divFixed(FixedMath.mulFixed(0x10000, 205887), 180 << 16);
        heightScale = 200 << 16;
        cycleScale = 200 << 16;
        patterns = new int[][] {
            {0, 1, 2, 3, 2, 1, 0, 0, -1, -2, -3, -2, -1, 1, 0},
            {1, 2, 1, 0, -1, -2, -1, -2, -1, 0, 2, 1, 2, 1, 0},
            {-1, -2, -1, 1, 2, 3, 2, 1, -1, -2, -1, 0, 1, 2, 1}
        };

        bitWords = new int[][] {
            {0x31313131, 0x21212121, 0x13131313, 0x22222222, 0x21212121, 0x21212121, 0x44444444},
            {0x31313131, 0x21212121, 0x11111111, 0x25252525, 0x21212121, 0x21212121, 0x25252525},
            {0x31313131, 0x21212121, 0x13131313, 0x42642642, 0x21212121, 0x21212121, 0x12121212}
        };

        tileLayouts = new int[][] {
            {0x111, 0x10004, 0x110, 0x211, 0x8002, 0x2000A, 0x1008, 0x2008,
                0x2008, 0x211, 0x100E, 0x101, 0x110, 0x10002, 0x20008,
                0x40004, 0x101, 0x1004, 0x2002, 0x8008, 0x1002, 0x101,
                0x2000E, 0x110, 0x1008, 0x2002, 0x100C, 0x101, 0x110,
                0x211, 0x1000E, 0x100C, 0x1006, 0x8000A
            },
            {
                0x8002, 0x10002, 0x100A, 0x211, 0x1004, 0x8002, 0x111,
                0x10002, 0x2006, 0x100E, 0x101, 0x110, 0x10002, 0x20008,
                0x40004, 0x101, 0x2006, 0x1008, 0x2002, 0x8008, 0x1006,
                0x101, 0x110, 0x1008, 0x100C, 0x111, 0x211, 0x20006,
                0x100C, 0x2006, 0x111, 0x8008, 0x1004, 0x8000A
            },
            {
                0x8002, 0x10002, 0x1006, 0x211, 0x111, 0x2006, 0x8008,
                0x101, 0x2008, 0x100E, 0x20008, 0x8008, 0x10002, 0x200E,
                0x20008, 0x40004, 0x101, 0x2006, 0x211, 0x1004, 0x200A,
                0x111, 0x8008, 0x1006, 0x111, 0x211, 0x8002, 0x100C,
                0x2002, 0x1006, 0x111, 0x200A, 0x1006, 0x8000A
            }
        };
        lastPosition = 0;
        scroll = 0;
        // -1 marks that no action has been recorded yet.
        lastAction = -1;
        this.baseY = baseY;
        this.controller = controller;

        // Initialize arrays
        centerX = new int[16];
        rowY = new int[16];
        halfWidth = new int[16];
        window = new int[16];

        // Assign sprite references
        this.edgeImages = edgeImages;
        this.leftTileImages = leftTileImages;
        this.rightTileImages = rightTileImages;
        this.topTileImages = topTileImages;
        this.bottomTileImages = bottomTileImages;
        this.sideTileImages = sideTileImages;
        this.cornerTileImages = cornerTileImages;
        this.baseImages = baseImages;
        this.missImages = missImages;
        this.hitImages = hitImages;
        this.bonusImages = bonusImages;
        this.specialImages = specialImages;
        this.defaultTileImages = defaultTileImages;
        this.rareImages = rareImages;
        this.effectImages = effectImages;
        effectIndex = 0;

        // Set pattern and layout
        selectPatterns();

        // Initialize state
        step = 0;

        // Push the first segment into the window
        shiftWindow();

        // Initialize geometry tables (advance with dt=0)
        advance(0);
    }

    // Releases all sprite and controller references
    public final void release() {
        // advance dereferences controller and render dereferences the image arrays, so neither can
        // be called after this. Step, bitfield and geometry state are left as they are.
        controller = null;
        edgeImages = null;

        // Clear tile image arrays
        leftTileImages = null;
        rightTileImages = null;
        topTileImages = null;
        bottomTileImages = null;

        sideTileImages = null;
        cornerTileImages = null;
        baseImages = null;
        hitImages = null;
        missImages = null;
        bonusImages = null;
        specialImages = null;
        defaultTileImages = null;
        rareImages = null;
        effectImages = null;
    }

    // Advances the track by dt and recomputes the per-column geometry
    public final void advance(int dt) {
        // Each time the accumulator drops below zero, one segment is consumed. For example, with
        // 10.0 left and dt 30.0 it becomes -20.0, one segment runs, and adding 160.0 leaves 140.0.
        // A large dt runs several segments in one call.
        timeAccumulator -= dt;

        while (timeAccumulator < 0) {
            // This runs first, and it may wrap the stage and call selectPatterns, which replaces
            // bitSource before the cursor below reads from it.
            shiftWindow();

            // Advance bit window cursor
            bitIndex++;
            if (bitIndex > 31) {
                bitIndex = 0;
                bitWordIndex++;
                if (bitWordIndex >= bitSource.length) {
                    bitWordIndex = 0;
                }
            }

            // Consume tile if bit set in current window
            if ((bits & 0x80000000) != 0) {
                // A set top bit means column 0's row is about to be shifted out. Moving the cursor
                // here keeps render's tileCursor + count mapping aligned with the rows still
                // visible.
                tileCursor++;
                if (tileCursor >= tiles.length) {
                    tileCursor = 0;
                }
            }

            // Shift bit window and push next bit from bitField
            bits <<= 1;
            // The new bit enters at bit 0, which is column 31. It needs 18 more segments to reach
            // column 13, the farthest column render draws.
            if ((bitSource[bitWordIndex] & (0x80000000 >>> bitIndex)) != 0) {
                bits |= 1;
            }

            // Adding exactly one segment's length keeps any leftover distance, so motion stays
            // smooth.
            timeAccumulator += tickStep;

            // Every 4th segment: drain energy
            if (step != lastMarker && step % 4 == 0) {
                // One energy point is drained every fourth segment. Once energy is 0, each later
                // fourth segment repeats the clamp, setAccelerating(false) and showEffect(6).
                lastMarker = step;
                GameScreen.energy--;
                if (GameScreen.energy <= 0) {
                    GameScreen.energy = 0;
                    controller.setAccelerating(false);
                    GameScreen.showEffect(6);
                }
            }
        }

        // Scroll for this frame
        scroll = FixedMath.mulFixed(window[0] * slopeScale, dt);

        // Column 0 starts at the leftover distance of the current segment. As that shrinks toward
        // 0, every column slides closer before the next segment shifts in.
        int distance = timeAccumulator;
        // Running angle of the track centre line. It adds up the slopes of all nearer columns, so
        // each column bends by the sum of those before it.
        int heading = 0;

        // Compute geometry tables for all 16 columns
        for (int col = 0; col < 16; col++) {
            // Perspective factor: closer columns appear larger
            int perspective = FixedMath.divFixed(cycleScale, distance + cycleScale);

            // Half-width per column
            int hwFixed = FixedMath.mulFixed(perspective, scaleWidth);
            // For example, at distance 160.0 the perspective is 200 / 360 ≈ 0.555. That gives
            // halfWidth ≈ 146 and rowY ≈ 111.
            halfWidth[col] = hwFixed >> 16;

            // Row Y per column
            int ryFixed = FixedMath.mulFixed(perspective, heightScale);
            rowY[col] = ryFixed >> 16;

            // Target row extents
            if (step + col == 0xF0) {
                // Only the column whose segment number is 240 is sized, which is the last segment
                // of a 15-entry stage. When no column matches, highlightSize keeps its last
                // values.
                int hfFixed = FixedMath.mulFixed(perspective, lowerLimit << 16);
                highlightSize[0] = hfFixed >> 16;

                int huFixed = FixedMath.mulFixed(perspective, upperLimit << 16);
                highlightSize[1] = huFixed >> 16;
            }

            // CenterX: accumulate from the previous column
            if (col > 0) {
                // heading already includes the slopes of columns 0 to col-1. The sideways offset
                // for one segment length is scaled by this column's perspective and added to the
                // previous column's centre.
                int sinVal = FixedMath.sine(heading);
                int offsetVal = FixedMath.mulFixed(sinVal, tickStep);
                int cxFixed = FixedMath.mulFixed(perspective, offsetVal);
                centerX[col] = (cxFixed >> 16) + centerX[col - 1];
            } else {
                // The fraction of the current segment still ahead, for example 80.0 / 160.0 = 0.5.
                // It scales column 0's bend so the heading grows continuously instead of jumping
                // when a segment is consumed.
                int tickRatio = FixedMath.divFixed(distance, tickStep);
                int segScaled = FixedMath.sine(window[col] * slopeScale);
                heading = FixedMath.mulFixed(tickRatio, segScaled);
                int cxFixed = FixedMath.mulFixed(perspective, FixedMath.mulFixed(heading, distance));
                centerX[col] = cxFixed >> 16;
            }

            // The slope is added after it is used, so column col + 1 sees the slopes of columns 0
            // to col.
            heading += window[col] * slopeScale;
            // Each following column lies one segment farther away, so its perspective is smaller.
            distance += tickStep;
        }

        // Apply scroll to the bird
        controller.offsetX -= scroll;
    }

    // Applies the effect of a collected or hit tile
    private void handleAction(int action) {
        // The key is bitWordIndex * 32 + bitIndex: word 2, bit 5 gives 69. It only changes when
        // advance consumes a segment, so repeated frames with the same row call the action once.
        if (lastPosition != (bitWordIndex << 5) + bitIndex) {
            lastPosition = (bitWordIndex << 5) + bitIndex;

            // While autoPilotTime is active, only the 0xF00 types start a particle burst. This check
            // must come before the switch, because cases return early.
            if (GameScreen.autoPilotTime <= 0 || (action & 0xF00) > 0) {
                // The burst runs for 20 render frames.
                particleTicks = 20;

                // Hazard type 0x80 starts its burst higher above the bird, 54 pixels instead of
                // 30.
                int yOffset = (action != 0x80) ? 30 : 54;

                particleX[0] = particleX[1] = particleX[2] = particleX[3] = particleX[4] = particleX[5] = particleX[6] = particleX[7] = controller.x;
                particleY[0] = particleY[1] = particleY[2] = particleY[3] = particleY[4] = particleY[5] = particleY[6] = particleY[7] = controller.y - yOffset;

                effectIndex = 0;
            }

            // The default case covers every type not listed, including 0 and 1 through 8. Each of
            // them scores and starts 10000 ms of autopilot.
            switch (action) {
                default:
                    effectIndex = 1;
                    GameScreen.score += GameScreen.autoPilotCap;
                    GameScreen.autoPilotTime = 10000;
                    GameScreen.showEffect(3);
                    // Pickups set lastAction to 0, as the 0x100, 0x200 and 0x800 cases do.
                    lastAction = 0;

                    return;

                case 0x80:
                case 0x40:
                case 0x20:
                case 0x10:
                    // pushToCenter(false) during autopilot time ignores the hazard. Outside it, the hazard
                    // costs powerDownCap energy and one life.
                    if (GameScreen.autoPilotTime > 0) {
                        controller.pushToCenter(false);
                        return;
                    } else {
                        controller.pushToCenter(true);
                        // 0x40 and 0x80 both map to 3.
                        switch (action) {
                            case 0x10:
                                lastAction = 1;
                                break;
                            case 0x20:
                                lastAction = 2;
                                break;
                            default:
                                lastAction = 3;
                                break;
                        }

                        // powerDownCap is removed from energy, which is clamped at 0, and reaching
                        // 0 stops acceleration.
                        GameScreen.energy -= GameScreen.powerDownCap;
                        if (GameScreen.energy <= 0) {
                            GameScreen.energy = 0;
                            controller.setAccelerating(false);
                            GameScreen.showEffect(6);
                        }

                        GameScreen.lives--;
                        // A life count below zero clamps both counters, ends the game and leaves
                        // through the outer break, so effect 5 is not shown.
                        if (GameScreen.lives < 0) {
                            GameScreen.energy = 0;
                            GameScreen.lives = 0;
                            GameScreen.gameOver = true;
                            MenuCanvas.deactivate();
                            break;
                        } else if (GameScreen.energy > 0) {
                            GameScreen.showEffect(5);
                            return;
                        }
                    }
                    break;

                case 0x100:
                    effectIndex = 2;
                    GameScreen.score += GameScreen.timeAddCap;

                    // Lives only increase while below 12, so 12 is the most this pickup can reach.
                    if (GameScreen.lives < 12) {
                        GameScreen.lives++;
                    }

                    GameScreen.showEffect(1);
                    lastAction = 0;

                    return;

                case 0x200:
                    effectIndex = 1;
                    GameScreen.score += GameScreen.powerAddCap;
                    // Energy refills to exactly 100 rather than adding, and acceleration restarts.
                    GameScreen.energy = 100;
                    controller.setAccelerating(true);
                    GameScreen.showEffect(0);
                    lastAction = 0;

                    return;

                case 0x800:
                    effectIndex = 1;
                    GameScreen.score += GameScreen.lifeDownCap;
                    // Adds 1000 to timeLeft and scores lifeDownCap.
                    GameScreen.timeLeft += 1000;
                    GameScreen.showEffect(2);
                    lastAction = 0;

                    return;
            }
        }
    }

    // Draws all track columns, target row highlight, edge decorations, occupied tiles, and particle effects
    public final void render(Graphics g) {
        // Baseline for every row: each rowY value is added to it.
        int renderY = baseY - 0x10;

        // Screens at least 240 wide lift the whole track by 9 more pixels.
        renderY -= DisplayConstants.screenWidth < 240 ? 0 : 9;

        int trackCenterX = DisplayConstants.screenWidth >> 1;
        g.setClip(0, 0, DisplayConstants.screenWidth, DisplayConstants.screenHeight);

        // Only narrow screens use this. Each strip adds 0x080808, so the fourteen strips brighten
        // step by step from the farthest to the nearest.
        int currentColor = 0xFF1C1C1C; // Starting track color

        // step 239 means the target row has reached column 1. This runs on every render while step
        // stays 239, not only once.
        if (step + 1 == 0xF0) {
            lastAction = 10;
            GameScreen.showEffect(4);
        }

        // Draw main track strips (from col 15 down to col 2)
        for (int col = 15; col > 1; col--) {
            // Wide screens draw no strips. Only the target column gets past this point, to draw
            // its highlight.
            if (DisplayConstants.screenWidth >= 240) {
                g.setClip(0, 0, DisplayConstants.screenWidth, DisplayConstants.screenHeight);
                if (step + col != 0xF0) {
                    continue;
                }
            } else {
                if (step + col != 0xF0) {
                    g.setColor(currentColor += 0x080808); // Brighten each successive row
                } else {
                    g.setColor(0xFFFFFF); // White for the target row
                }

                // Draw main track quad between current and previous row
                g.setClip(0, 132, 176, 76);
                // Each strip spans from its own row down to the next nearer row. That is why the
                // loop stops at column 2, since it reads col - 1. The height is positive because
                // nearer rows have larger rowY.
                g.fillRect(
                        trackCenterX + centerX[col] - halfWidth[col],
                        renderY + rowY[col],
                        (halfWidth[col] << 1),
                        rowY[col - 1] - rowY[col]);
                g.setClip(0, 0, DisplayConstants.screenWidth, DisplayConstants.screenHeight);
            }

            // Draw target-row highlight and marker players frames
            if (step + col == 0xF0) {
                // The colour is saved so that the red highlight does not become the colour of the
                // next strip.
                int savedColor = g.getColor();

                // The left and right track edges at the target column, and a top raised by the
                // scaled upperLimit.
                highlightX[0] = trackCenterX + centerX[col] - halfWidth[col];
                highlightX[1] = trackCenterX + centerX[col] + halfWidth[col];
                highlightY[0] = renderY + rowY[col];
                highlightY[1] = renderY + rowY[col] - highlightSize[1];

                g.setColor(0xFF0000);

                // Get the image based on target state
                Image playerKlon = baseImages[15 - col];

                // Draw left Clone (mirrored)
                drawMirrored(g, playerKlon, highlightX[0], highlightY[1], Graphics.TOP | Graphics.RIGHT, 8192);

                // Draw right Clone
                g.drawImage(playerKlon, highlightX[1], highlightY[1], Graphics.TOP | Graphics.LEFT);

                // Main red line
                g.fillRect(
                        highlightX[0],
                        highlightY[1],
                        highlightX[1] - highlightX[0],
                        highlightSize[0] << 1);

                // Draw target icon centered on the highlight
                Image animation;
                
                // The hit icon is shown only when targetCount exactly matches the level,
                // which shiftWindow raises each stage.
                if (GameScreen.targetCount == GameScreen.level) {
                    animation = hitImages[15 - col];
                } else {
                    animation = missImages[15 - col];
                }

                // highlightSize[0] is half the red bar's height, so this y is the bar's vertical
                // middle.
                g.drawImage(
                        animation,
                        trackCenterX + centerX[col],
                        highlightY[1] + highlightSize[0],
                        Graphics.HCENTER | Graphics.VCENTER);

                // Restore original color
                g.setColor(savedColor);
            }
        }

        // Close the bottom gap
        if (DisplayConstants.screenWidth >= 240) {
            // The gap is filled with the current colour. On narrow screens that is the colour of
            // the nearest strip drawn, column 2.
            g.fillRect(0, 292, 240, 28);
        } else {
            g.fillRect(0, 190, 176, 18);
        }

        // Draw left and right edge decorations
        g.setClip(0, 0, DisplayConstants.screenWidth, DisplayConstants.screenHeight);

        // 13 - col is negative for columns 14 and 15, so only columns 13 to 1 get edge pieces,
        // using images 0 to 12.
        for (int col = 15; col > 0; col--) {
            int imgIdx = 13 - col;

            if (imgIdx >= 0) {
                int leftX = trackCenterX + centerX[col] - halfWidth[col];
                int rightX = trackCenterX + centerX[col] + halfWidth[col];
                int topY = renderY + rowY[col];
                // The vertical midpoint between this row and the next nearer one.
                int MiddleY = renderY + (rowY[col - 1] + rowY[col] >> 1);

                // Left edge
                g.drawImage(edgeImages[imgIdx], leftX, topY, Graphics.TOP | Graphics.HCENTER);
                // The second piece sits at the midpoint of the edge segment between the two rows,
                // which fills in the gaps on strongly curved stretches.
                g.drawImage(edgeImages[imgIdx + 13],
                        trackCenterX + (centerX[col - 1] - halfWidth[col - 1] + centerX[col] - halfWidth[col] >> 1),
                        MiddleY,
                        Graphics.TOP | Graphics.HCENTER);

                // Right edge
                g.drawImage(edgeImages[imgIdx], rightX, topY, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(edgeImages[imgIdx + 13],
                        trackCenterX + (centerX[col - 1] + halfWidth[col - 1] + centerX[col] + halfWidth[col] >> 1),
                        MiddleY,
                        Graphics.TOP | Graphics.HCENTER);
            }
        }

        // Tile rendering pass
        
        // Count the occupied rows
        int cursor = 0;
        // Counting first lets the far-to-near loop below hand the highest tile index to the
        // farthest row.
        for (int col = 0; col < 14; col++) {
            if ((bits & (0x80000000 >>> col)) != 0) {
                cursor++;
            }
        }

        // Draw occupied rows from far to near
        for (int col = 13; col >= 0; col--) {
            if ((bits & (0x80000000 >>> col)) != 0) {
                int leftX = trackCenterX + centerX[col] - halfWidth[col];
                int rightX = trackCenterX + centerX[col] + halfWidth[col];

                int topY = renderY + rowY[col];

                int imgIdx = 13 - col;

                // Get packed tile data with wrap-around
                int tileData = tiles[(tileCursor + cursor) % tiles.length];
                
                // For example, with columns 3 and 9 occupied the count is 2. Column 9 then uses
                // tiles[tileCursor + 2] and column 3 uses tiles[tileCursor + 1].
                cursor--;

                // Bonus-time collision check on row 3
                if (GameScreen.autoPilotTime > 0 && col == 3 && (tileData & 0xF000) > 0) {
                    // While autopilot is on, tiles flagged 0xF000 at column 3 push the bird back
                    // before it reaches column 1.
                    int tileX = controller.x;
                    boolean isCombined = (tileData & 0x8000) > 0;

                    // Each lane is a fixed pixel range, and the bird is treated as about 11 to 14
                    // pixels wide on each side. For the wide left lane, x = 40 gives 51 > 27 and
                    // 26 < 55, so it overlaps. With 0x8000 set, the outer bound is dropped.
                    if (DisplayConstants.screenWidth >= 240) {
                        if ((tileData & 0xF000) > 0) {
                            // Left side
                            if ((tileData & 0x0002) != 0 && (tileX + 11 > 27 || isCombined) && tileX - 14 < 55) {
                                controller.pushToCenter(false);
                            }
                            // Middle
                            else if ((tileData & 0x0004) != 0 && tileX + 14 > 106 && tileX - 14 < 134) {
                                controller.pushToCenter(false);
                            }
                            // Right side
                            else if ((tileData & 0x0008) != 0 && tileX + 11 > 184 && (isCombined || tileX - 11 < 211)) {
                                controller.pushToCenter(false);
                            }
                        }
                    } else {
                        if ((tileData & 0xF000) > 0) {
                            // Left side
                            if ((tileData & 0x0002) != 0 && (tileX + 8 > 20 || isCombined) && tileX - 10 < 40) {
                                controller.pushToCenter(false);
                            }
                            // Middle
                            else if ((tileData & 0x0004) != 0 && tileX + 10 > 78 && tileX - 10 < 98) {
                                controller.pushToCenter(false);
                            }
                            // Right side
                            else if ((tileData & 0x0008) != 0 && tileX + 8 > 135 && (isCombined || tileX - 8 < 155)) {
                                controller.pushToCenter(false);
                            }
                        }
                    }
                }

                // Row 0 is not drawn; row 1 is checked for collisions
                if (col < 2) {
                    // Column 0 is neither collision-checked nor drawn.
                    if (col < 1) {
                        continue;
                    }
                    if ((tileData & 0xFF000) != 0) {
                        // The 0x8000 flag decides whether boosting or jumping lets the bird pass.
                        boolean isSideDive = (tileData & 0x8000) > 0;

                        // A 0x8000 tile is skipped while the bird boosts. Other tiles are skipped
                        // while it jumps.
                        if ((!isSideDive || !controller.isBoosting()) && (isSideDive || !controller.isJumping())) {
                            // At most one lane can trigger per frame because the lanes are tested
                            // in an else-if chain. The XOR clears that lane only in this local
                            // copy, so it is left out of this frame's drawing while tiles[] is not
                            // changed.
                            int tileX = controller.x;

                            if (DisplayConstants.screenWidth >= 240) {
                                if ((tileData & 0x0002) != 0 && (tileX + 11 > 27 || isSideDive) && tileX - 14 < 55) {
                                    // Bits 8 to 19 become the action, for example 0x10004 becomes
                                    // 0x100.
                                    handleAction((tileData & 0xfff00) >> 8);
                                    tileData ^= 0x0002;
                                } else if ((tileData & 0x0004) != 0 && tileX + 14 > 106 && tileX - 14 < 134) {
                                    handleAction((tileData & 0xfff00) >> 8);
                                    tileData ^= 0x0004;
                                } else if ((tileData & 0x0008) != 0 && tileX + 11 > 184 && (isSideDive || tileX - 11 < 211)) {
                                    handleAction((tileData & 0xfff00) >> 8);
                                    tileData ^= 0x0008;
                                }
                            } else {
                                if ((tileData & 0x0002) != 0 && (tileX + 8 > 20 || isSideDive) && tileX - 10 < 40) {
                                    handleAction((tileData & 0xfff00) >> 8);
                                    tileData ^= 0x0002;
                                } else if ((tileData & 0x0004) != 0 && tileX + 10 > 78 && tileX - 10 < 98) {
                                    handleAction((tileData & 0xfff00) >> 8);
                                    tileData ^= 0x0004;
                                } else if ((tileData & 0x0008) != 0 && tileX + 8 > 135 && (isSideDive || tileX - 8 < 155)) {
                                    handleAction((tileData & 0xfff00) >> 8);
                                    tileData ^= 0x0008;
                                }
                            }
                        }
                    }
                }


                // Select tile image based on type flag
                Image tileImg;

                // imgIdx >> 1 lets two neighbouring columns share one sprite size: columns 13 and
                // 12 use index 0, and column 1 uses index 6.
                switch ((tileData & 0xfff00) >> 8) {
                    case 1:
                        tileImg = leftTileImages[imgIdx >> 1];
                        break;
                    case 2:
                        tileImg = rightTileImages[imgIdx >> 1];
                        break;
                    case 16:
                        tileImg = topTileImages[imgIdx >> 1];
                        break;
                    case 32:
                        tileImg = bottomTileImages[imgIdx >> 1];
                        break;
                    case 64:
                        tileImg = sideTileImages[imgIdx >> 1];
                        break;
                    case 128:
                        tileImg = cornerTileImages[imgIdx >> 1];
                        break;
                    case 256:
                        tileImg = bonusImages[imgIdx >> 1];
                        break;
                    case 512:
                        tileImg = specialImages[imgIdx >> 1];
                        break;
                    case 2048:
                        tileImg = rareImages[imgIdx >> 1];
                        break;
                    default:
                        tileImg = defaultTileImages[imgIdx >> 1];
                        break;
                }

                // Tile sides
                if ((tileData & 0x0001) != 0) {
                    // Bit 0x1 places a tile outside the left edge. Bit 0x10 places the outer right
                    // tile, and 0x200 picks its mirrored form.
                    g.drawImage(tileImg, leftX - (halfWidth[col] >> 1), topY, Graphics.BOTTOM | Graphics.HCENTER);
                }
                if ((tileData & 0x0002) != 0) {
                    // The 0x8000 variant hugs the edge. The right-hand copy is mirrored so that
                    // both face inward.
                    if ((tileData & 0x8000) != 0) {
                        g.drawImage(tileImg, leftX - (halfWidth[col] >> 3), topY, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        g.drawImage(tileImg, leftX + (halfWidth[col] >> 1), topY, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }
                if ((tileData & 0x0004) != 0) {
                    g.drawImage(tileImg, trackCenterX + centerX[col], topY, Graphics.BOTTOM | Graphics.HCENTER);
                }
                if ((tileData & 0x0008) != 0) {
                    if ((tileData & 0x8000) != 0) {
                        drawMirrored(g, tileImg, rightX + (halfWidth[col] >> 3), topY, Graphics.BOTTOM | Graphics.RIGHT, 8192);
                    } else {
                        g.drawImage(tileImg, rightX - (halfWidth[col] >> 1), topY, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }
                if ((tileData & 0x0010) != 0) {
                    if ((tileData & 0x200) != 0) {
                        drawMirrored(g, tileImg, rightX + (halfWidth[col] >> 1), topY, Graphics.BOTTOM | Graphics.HCENTER, 8192);
                    } else {
                        g.drawImage(tileImg, rightX + (halfWidth[col] >> 1), topY, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }
            }
        }

        // Particle burst
        if (particleTicks > 0) {
            // Eight directions, one per particle, each moving about 5 pixels per frame.
            int[] pSpeedX = {0, 3, 5, 3, 0, -3, -5, -3};
            int[] pSpeedY = {-5, -3, 0, 3, 5, 3, 0, -3};
            
            for (int p = 0; p < PARTICLE_COUNT; p++) {
                // Each particle is drawn before it moves, so the first frame shows the whole burst
                // at its start point.
                g.drawImage(effectImages[effectIndex], particleX[p], particleY[p], Graphics.HCENTER | Graphics.VCENTER);
                
                particleX[p] += pSpeedX[p];
                particleY[p] += pSpeedY[p];
            }
            particleTicks--;
        }
    }

    /**
     * Slides the slope window one step toward the viewer. window[0] belongs to the nearest column
     * and drives both scroll and column 0's bend.
     */
    private void shiftWindow() {
        // Wraps after pattern.length * 16 segments, which is 240 for the 15-entry tables. The wrap
        // starts the next stage, raises the level and reloads the tables for the current
        // track and difficulty.
        if (step >= pattern.length << 4) {
            step = 0;
            GameScreen.stageCleared = true;
            GameScreen.level++;
            selectPatterns();
        }

        // Drops the nearest slope and frees window[15] for the farthest column.
        System.arraycopy(window, 1, window, 0, 15);

        // The entry for the segment entering at column 15. Step 0 gives 0 and step 1 gives 1.
        // Steps 225 to 239 give 15, which wraps to 0, so the next stage's opening slope is already
        // shown.
        int index = step + 15 >> 4;
        if (index >= pattern.length) {
            index = 0;
        }

        window[15] = pattern[index];

        // step counts the segment that was just pushed, so advance sees the new value.
        step++;
    }

    /**
     * Track indices and difficulties other than 0 or 1 all use table 2. pattern and bitSource
     * always come from the same row.
     */
    private void selectPatterns() {
        // Reads the shared GameScreen settings each time a stage starts. tileCursor, bitWordIndex
        // and bitIndex are not reset, so the new tables are read from the old positions.
        switch (GameScreen.trackIndex) {
            default:
                tiles = tileLayouts[2];
                break;
            case 0:
                tiles = tileLayouts[0];
                break;
            case 1:
                tiles = tileLayouts[1];
                break;
        }

        switch (GameScreen.difficulty) {
            default:
                pattern = patterns[2];
                bitSource = bitWords[2];
                break;
            case 0:
                pattern = patterns[0];
                bitSource = bitWords[0];
                break;
            case 1:
                pattern = patterns[1];
                bitSource = bitWords[1];
                break;
        }
    }

    /**
     * Flips the image horizontally by swapping pixels and drawing them with alpha. A new pixel
     * buffer of width * height is allocated on every call. The anchor places it as in drawImage.
     */
    private static void drawMirrored(Graphics g, Image image, int x, int y, int anchor, int transform) {
        int width = image.getWidth();
        int height = image.getHeight();

        // The buffer holds the whole image as ARGB ints, row by row.
        int[] pixels = new int[width * height];

        image.getRGB(pixels, 0, width, 0, 0, width, height);

        for (int row = 0; row < height; row++) {
            // Only half the width is swapped. For an odd width the middle column stays where it
            // is.
            for (int col = 0; col < width / 2; col++) {
                int swapValue = pixels[row * width + col];
                pixels[row * width + col] = pixels[row * width + width - col - 1];
                pixels[row * width + width - col - 1] = swapValue;
            }
        }

        // drawRGB takes a top-left corner, so the anchor is converted here. TOP and LEFT need no
        // shift.
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }

        try {
            // Alpha processing keeps the transparent pixels. Any exception from drawRGB is caught,
            // and the image is then not drawn.
            g.drawRGB(pixels, 0, width, x, y, width, height, true);
        } catch (Exception e) {
        }
    }
}
