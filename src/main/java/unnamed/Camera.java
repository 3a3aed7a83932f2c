/*
 * Holds the shared camera position and clamps it to map bounds that level setup stores as tile
 * counts. It also offers three screen helpers built on the same static state: projecting an
 * off-screen target onto a screen-edge anchor, ranking a score against the current stage's
 * thresholds, and drawing a timed character animation. The clamps and the ranking read values
 * written by level setup, so they only make sense after a stage has been entered. The animation's
 * frame index and timer live in instance fields, so one instance drives one animation at a time.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class Camera {
    /**
     * Shared camera centre in world pixels, written directly by level setup.
     */
    public static int cameraX = 560;
    public static int cameraY = 752;
    public static int scrollMarginX = 0;
    public static int scrollMarginY = 0;
    private int frameCount = 8;
    private int deltaX, deltaY;
    private int scale, slope;
    private int clampLimit;
    public int anchorX, anchorY;
    private int offset;
    /**
     * step and stepN must stay declared above directionTable, because static initializers run in
     * text order and would otherwise see zeros.
     */
    private static int step = 1;
    private static int stepN = 1;
    /**
     * One row per direction, clockwise from up (row 0 is 0,-1; row 2 is +1,0; row 4 is 0,+1), then
     * three index columns; column 3 of row 4 picks the layer drawn for the standing frame.
     */
    public static int[][] directionTable = new int[][]{{0, -stepN, 0, 8, 22}, {step, -step, 1, 9, 23}, {step, 0, 2, 10, 24}, {step, step, 3, 11, 25}, {0, stepN, 4, 12, 26}, {-step, step, 5, 13, 27}, {-step, 0, 6, 14, 28}, {-step, -step, 7, 15, 29}};
    private int frameIndex, frameValue, flipFlag;
    private long elapsedMillis, lastFrameTime;
    /**
     * Indexed by animation number, so valid animations are 0 to 6; bit 0x100 marks a mirrored cell
     * and 512 means the standing sprite.
     */
    private int[][] frameTable = {
            {0},
            {0},
            {512},
            {512},
            {512},
            {512},
            {512}
    };

    public final int clampCameraX(final int cameraX) {
        // Tiles are 32 pixels, and a 160-pixel margin keeps half the view inside the map: mapMinX
        // 0 and mapMaxX 40 give 160..1120.
        int clamped = cameraX;
        if (clamped < LevelManager.mapMinX * 32 + 160) {
            clamped = LevelManager.mapMinX * 32 + 160;
        } else if (clamped > LevelManager.mapMaxX * 32 - 160) {
            clamped = LevelManager.mapMaxX * 32 - 160;
        }
        return clamped;
    }

    public final int clampCameraY(final int cameraY) {
        // Same rule with a 120-pixel margin: mapMaxY 32 gives 120..904.
        int clamped = cameraY;
        if (clamped < LevelManager.mapMinY * 32 + 120) {
            clamped = LevelManager.mapMinY * 32 + 120;
        } else if (clamped > LevelManager.mapMaxY * 32 - 120) {
            clamped = LevelManager.mapMaxY * 32 - 120;
        }
        return clamped;
    }

    // Places the anchor on the screen edge in the direction of an off-screen target.
    public final boolean projectTargetEdge(final int fromX, final int fromY, final int toX, final int toY, final boolean snapInside) {
        final int fromScreenX = fromX - MainCanvas.spriteSheet.viewX;
        final int fromScreenY = fromY - MainCanvas.spriteSheet.viewY;
        final int toScreenX = toX - MainCanvas.spriteSheet.viewX;
        final int toScreenY = toY - MainCanvas.spriteSheet.viewY;
        this.deltaX = toScreenX - fromScreenX;
        this.deltaY = toScreenY - fromScreenY;
        // deltaY is the divisor below. deltaX divides only when the line leaves through a side,
        // which a zero deltaX never does, so only a zero deltaY bails out.
        if (this.deltaY == 0) {
            return false;
        }
        // A target within 160 by 120 of the source counts as on screen, and only snapInside places
        // the anchor on it.
        if (Math.abs(this.deltaX) < 160 && Math.abs(this.deltaY) < 120) {
            if (snapInside) {
                this.anchorX = toScreenX;
                this.anchorY = toScreenY;
                return true;
            }
            return false;
        } else {
            // Top/bottom edge first: with the axes swapped, slope is x change per y unit in 16.16
            // fixed point, scaled by 120. Delta (400,100) gives slope 4<<16 and clampLimit -480,
            // so anchorX 640 is off screen.
            this.deltaY = toScreenX - fromScreenX;
            this.deltaX = toScreenY - fromScreenY;
            this.scale = 1;
            this.slope = (this.deltaY * this.scale << 16) / (this.deltaX * this.scale);
            this.offset = -120;
            this.clampLimit = this.slope * this.offset >> 16;
            this.anchorY = 228;
            if (this.deltaX < 0) {
                this.anchorX = 160 + this.clampLimit;
                this.anchorY = 12;
            } else {
                this.anchorX = 160 - this.clampLimit;
            }
            // Side edge instead, scaled by 160: for (400,100) slope is 16384 and clampLimit -40,
            // giving anchor (308,160).
            if (this.anchorX < 0 || this.anchorX > 320) {
                this.deltaX = toScreenX - fromScreenX;
                this.deltaY = toScreenY - fromScreenY;
                this.scale = 1;
                this.slope = (this.deltaY * this.scale << 16) / (this.deltaX * this.scale);
                this.offset = -160;
                this.clampLimit = this.slope * this.offset >> 16;
                this.anchorX = 308;
                this.anchorY = 120 - this.clampLimit;
                if (this.deltaX < 0) {
                    this.anchorX = 12;
                    this.anchorY = 120 + this.clampLimit;
                }
            }
            return true;
        }
    }

    public final int getBaseValue() {
        return 0;
    }

    /**
     * During the result screen only column 3 decides (0 or 1); otherwise column 0 gives 0, column
     * 2 gives 5, and lower scores give 1.
     */
    public final int rankForScore(final int score) {
        if (ResultScreen.isRunning) {
            if (score >= ResultScreen.scoreThresholds[LevelManager.stage][3]) {
                return 0;
            }
            return 1;
        }
        if (score >= ResultScreen.scoreThresholds[LevelManager.stage][0]) {
            return 0;
        }
        if (score >= ResultScreen.scoreThresholds[LevelManager.stage][2]) {
            return 5;
        }
        return 1;
    }

    public final void drawAnimatedFrame(final LayerSet layerSet, final int x, final int y, final int animation) {
        // A gap above 5 s restarts at frame 0; otherwise frames step every 150 ms, and animation 5
        // holds its last frame while the others loop.
        elapsedMillis = System.currentTimeMillis() - lastFrameTime;
        if (elapsedMillis > 5000L) {
            frameIndex = 0;
            lastFrameTime = System.currentTimeMillis();
        } else if (elapsedMillis > 150L) {
            ++frameIndex;
            if (frameIndex >= frameTable[animation].length) {
                if (animation == 5) {
                    --frameIndex;
                } else {
                    frameIndex = 0;
                }
            }
            lastFrameTime = System.currentTimeMillis();
        }
        frameValue = frameTable[animation][frameIndex];
        // 512 has bit 0x100 clear, so the standing frame is never mirrored.
        if ((frameValue & 0x100) > 0) {
            flipFlag = Sprite.TRANS_MIRROR;
            frameValue -= 256;
        } else {
            flipFlag = Sprite.TRANS_NONE;
        }
        // The shadow goes under every frame, one pixel higher and centred.
        layerSet.drawSprite(MainCanvas.shadowLayer, 0, 0, x, y - 1, layerSet.sprites[MainCanvas.shadowLayer].getWidth() >> 1, layerSet.sprites[MainCanvas.shadowLayer].getHeight() >> 1, 0, 0);
        if (frameValue == 512) {
            layerSet.drawSprite(directionTable[4][3], 0, 0, x, y, layerSet.sprites[directionTable[4][3]].getWidth() >> 1, layerSet.sprites[directionTable[4][3]].getHeight(), 0, 0);
            return;
        }
        // Only animations 0 and 1 draw a cell; other non-512 values leave just the shadow.
        switch (animation) {
            case 1: {
                layerSet.drawSprite(MainCanvas.sadLayer, frameValue, 0, x, y, layerSet.sprites[MainCanvas.sadLayer].getWidth() >> 1, layerSet.sprites[MainCanvas.sadLayer].getHeight(), 0, flipFlag);
                break;
            }
            case 0: {
                layerSet.drawSprite(MainCanvas.cheerLayer, frameValue, 0, x, y, layerSet.sprites[MainCanvas.cheerLayer].getWidth() >> 1, layerSet.sprites[MainCanvas.cheerLayer].getHeight(), 0, flipFlag);
                break;
            }
            default:
                break;
        }
    }
}
