/*
 * Sets up each stage state and moves the player between stages through entry slots. enterState
 * records the previous state, writes the map bounds in 32-pixel tiles that Camera clamps against,
 * fills up to ten entry slots, places the camera and starts the loading screen. requestEntry
 * begins a move by entering the target state and raising pendingLoad. updatePending is then called
 * each frame: it advances loading until it reports done, and only on a later call runs
 * resolveEntry. resolveEntry looks up the slot for the target and hands its values to MainCanvas,
 * or reopens play with a dialog when no slot matches. drawLoading paints the progress bar
 * meanwhile.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelManager {
    public static int stage;
    public static int[] slotCounts = new int[7];
    private int scanIndex;
    private int freeSlot;
    /**
     * Ten slots of 13 columns: 0 x (-1 marks a free slot), 1 y, 2 size, 3 stage id, 4 facing, 5–6
     * spawn, 7 flag, 8 kind, 9–10 entry point, 11–12 zeroed.
     */
    public int[][] entries = new int[10][13];
    public int entryX, entryY;
    public static int currentState = -1;
    public static int mapMinX, mapMinY, mapMaxX, mapMaxY;
    private int scrollMarginX, scrollMarginY;
    private int matchIndex = -1;
    private int targetId = -1;
    public boolean pendingLoad = false;
    public static boolean transitionDone = false;
    public int stageTimer, previousState;

    public static int selectedId;

    public final void clearState() {
        currentState = -1;
    }

    private void clearEntries() {
        // Only columns 0 and 3 are reset; the other columns keep old values until addEntry
        // overwrites the whole row.
        for (scanIndex = 0; scanIndex < this.entries.length; ++scanIndex) {
            this.entries[scanIndex][0] = -1;
            this.entries[scanIndex][3] = -1;
        }

    }

    // Slots 9 and 10 take the entry point below the given position; the last two arguments are not stored.
    private void addEntry(final int x, final int y, int size, final int stageId, final int facing, final int spawnX, final int spawnY, final int flag, final int kind, final int targetX, final int targetY) {
        // Size 80 is stored as 64, so an entry at y 128 gets entry point y 128+64+2 = 194.
        if (size == 80) {
            size = 64;
        }

        final int entryPointX = x;
        final int entryPointY = y + size + 2;

        this.freeSlot = -1;

        // The first free slot is taken; when all ten are used, the entry is silently dropped.
        for (this.scanIndex = 0; this.scanIndex < this.entries.length; ++this.scanIndex) {
            if (this.entries[this.scanIndex][0] == -1) {
                this.freeSlot = this.scanIndex;
                break;
            }
        }

        if (this.freeSlot != -1) {
            this.entries[this.freeSlot][0] = x;
            this.entries[this.freeSlot][1] = y;
            this.entries[this.freeSlot][2] = size;
            this.entries[this.freeSlot][3] = stageId;
            this.entries[this.freeSlot][4] = facing;
            this.entries[this.freeSlot][5] = spawnX;
            this.entries[this.freeSlot][6] = spawnY;
            this.entries[this.freeSlot][7] = flag;
            this.entries[this.freeSlot][8] = kind;
            this.entries[this.freeSlot][9] = entryPointX;
            this.entries[this.freeSlot][10] = entryPointY;
            this.entries[this.freeSlot][11] = 0;
            this.entries[this.freeSlot][12] = 0;
        }
    }

    public final void beginTransition(int id) {
        this.stageTimer = 0;
        this.showTransition(id);
    }

    public final void showTransition(final int id) {
        MainCanvas.textRenderer.showText(-1, id, 4, 0, 316, 90, 160, 170);
    }

    public final void enterState(LayerSet layers, final int state) {
        // The outgoing state is saved before overwriting; ids other than 4, 5, 10 and 12 only
        // change these two values.
        this.previousState = currentState;
        currentState = state;
        switch (currentState) {
            case 4: {
                stage = 0;
                mapMinX = 0;
                mapMinY = 0;
                mapMaxX = 40;
                mapMaxY = 32;
                MainCanvas.hud.reset();
                // Only state 4 writes Camera's scroll margins; the other states leave whatever was
                // set before.
                this.scrollMarginX = 127;
                this.scrollMarginY = 704;
                Camera.scrollMarginX = this.scrollMarginX;
                Camera.scrollMarginY = this.scrollMarginY;
                this.clearEntries();
                this.addEntry(576, 128, 80, 4, 3, 640, 96, 0, 3, 600, 96);
                this.addEntry(579, 870, 80, 6, 0, 500, 750, 0, 3, 579, 884);
                this.addEntry(1104, 882, 80, 5, 3, 1104, 882, 0, 4, 1104, 882);
                this.setCameraOrigin(640, 680);
                MainCanvas.loadingScreen.begin(0, 2);
                break;
            }
            case 5: {
                stage = 0;
                mapMinX = 0;
                mapMinY = 0;
                mapMaxX = 16;
                mapMaxY = 17;
                MainCanvas.hud.reset();
                this.clearEntries();
                // Entry slots for states 5, 10 and 12 are skipped while the result screen is
                // running, leaving resolveEntry nothing to match.
                if (!ResultScreen.isRunning) {
                    this.addEntry(250, 372, 80, 8, 0, 272, 337, 0, 4, 250, 400);
                }
                this.setCameraOrigin(420, 400);
                MainCanvas.loadingScreen.begin(0, 3);
                break;
            }
            case 10: {
                stage = 1;
                mapMinX = 0;
                mapMinY = 0;
                mapMaxX = 18;
                mapMaxY = 42;
                MainCanvas.hud.reset();
                this.clearEntries();
                if (!ResultScreen.isRunning) {
                    this.addEntry(384, 128, 80, 4, 3, 384, 96, 0, 3, 384, 128);
                }
                if (!ResultScreen.isRunning) {
                    this.addEntry(256, 256, 40, 5, 3, 312, 256, 0, 4, 256, 256);
                }
                if (!ResultScreen.isRunning) {
                    this.addEntry(276, 404, 80, 6, 0, 320, 733, 0, 3, 276, 404);
                }
                if (!ResultScreen.isRunning) {
                    this.addEntry(320, 832, 80, 8, 0, 320, 832, 0, 3, 320, 852);
                }
                this.setCameraOrigin(176, 416);
                MainCanvas.loadingScreen.begin(1, 0);
                break;
            }
            case 12: {
                stage = 2;
                mapMinX = 0;
                mapMinY = 0;
                mapMaxX = 44;
                mapMaxY = 30;
                MainCanvas.hud.reset();
                this.clearEntries();
                if (!ResultScreen.isRunning) {
                    this.addEntry(368, 384, 80, 4, 3, 368, 322, 0, 4, 368, 400);
                    this.addEntry(1232, 284, 80, 8, 0, 1232, 284, 0, 4, 1232, 284);
                    this.addEntry(652, 756, 80, 6, 0, 637, 816, 0, 3, 652, 756);
                    this.addEntry(384, 532, 80, 5, 3, 320, 512, 0, 3, 384, 512);
                }
                this.setCameraOrigin(736, 562);
                MainCanvas.loadingScreen.begin(2, 0);
            }
        }
    }

    /**
     * Clearing the held direction flags stops a key held during the switch from moving the new
     * scene.
     */
    public final void setCameraOrigin(final int x, final int y) {
        Camera.cameraX = x;
        Camera.cameraY = y;
        MainCanvas.leftHeld = false;
        MainCanvas.downHeld = false;
        MainCanvas.upHeld = false;
        MainCanvas.rightHeld = false;
    }

    public final void updatePending() {
        // While loading, each call advances it and drops direction input; the pending entry is
        // resolved only on a later call, after loading has been cleared.
        if (LoadingScreen.loading) {
            if (MainCanvas.loadingScreen.advance()) {
                LoadingScreen.loading = false;
            }
            MainCanvas.leftHeld = false;
            MainCanvas.downHeld = false;
            MainCanvas.upHeld = false;
            MainCanvas.rightHeld = false;
        } else if (this.pendingLoad) {
            transitionDone = this.resolveEntry();
            this.pendingLoad = false;
        }

    }

    public final void drawLoading(LayerSet layers, final Graphics graphics) {
        if (LoadingScreen.loading) {
            // The HUD background is drawn only during a requested entry; plain state entries show
            // just the bar.
            if (this.pendingLoad) {
                MainCanvas.hud.drawBackground(graphics, true);
            }
            graphics.setColor(0);
            // The bar is 100 by 8 pixels and fills at 5 pixels per progress unit, so progress 10
            // gives 50 pixels and 20 fills it, drawn as 2-, 4- and 2-pixel stripes.
            graphics.fillRect(110, 224, 100, 8);
            graphics.setColor(16776960);
            graphics.fillRect(110, 224, LoadingScreen.progress * 5, 2);
            graphics.setColor(13421568);
            graphics.fillRect(110, 226, LoadingScreen.progress * 5, 4);
            graphics.setColor(8947712);
            graphics.fillRect(110, 230, LoadingScreen.progress * 5, 2);
        }
    }

    public final void requestEntry(final int id, final int targetId) {
        // Locks the HUD and marks the load pending before enterState starts the loading screen, so
        // updatePending picks the request up once loading ends.
        MainCanvas.clearPopupTable();
        MainCanvas.hud.locked = true;
        this.targetId = targetId;
        this.pendingLoad = true;
        transitionDone = false;
        this.enterState(MainCanvas.spriteSheet, id);
    }

    public final boolean resolveEntry() {
        this.matchIndex = -1;
        MainCanvas.pauseMusic();
        // The loop does not stop at the first match, so when several slots share the target id the
        // last one wins.
        for (int slot = 0; slot < this.entries.length; ++slot) {
            if (this.entries[slot][3] == this.targetId) {
                this.matchIndex = slot;
            }
        }

        if (this.matchIndex != -1) {
            selectedId = this.entries[this.matchIndex][3];
            MainCanvas.previousState = this.entries[this.matchIndex][4];
            MainCanvas.pendingChoiceA = this.entries[this.matchIndex][5];
            MainCanvas.pendingChoiceB = this.entries[this.matchIndex][6];
            this.entryX = this.entries[this.matchIndex][9];
            this.entryY = this.entries[this.matchIndex][10];
            MainCanvas.setGameState(selectedId);
            // Assigned after setGameState returns, so gameState ends equal to the slot's stage id
            // whatever that call sets.
            MainCanvas.gameState = this.entries[this.matchIndex][3];
            return true;
        } else {
            // With no match, play resumes in state 1 with the HUD unlocked and dialog 13 shown.
            MainCanvas.gameState = 1;
            transitionDone = false;
            this.pendingLoad = false;
            MainCanvas.hud.locked = false;
            MainCanvas.hud.openDialog(13, 122, 0, true);
            return false;
        }
    }
}
