/*
 * Runs the end-of-round results sequence. begin() awards medals from the current stage's score
 * thresholds and records the score in one of four three-row rank tables. After that, update() and
 * paint() are called each frame to step a small state machine: state 0 slides the score in, states
 * 1 and 2 are timed pauses that show the medal, states 7 and 8 show the rank table until the left
 * soft key is pressed, and state 9 plays a circle animation. A static pool of particles is updated
 * and drawn in every state. finishRound() saves and starts the circle animation, whose phase 2
 * returns control through MainCanvas.gameState once LevelManager.transitionDone is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ResultScreen {
    // [tabela][posição][id, pontuação]
    public static int[][][] rankEntries = new int[4][ 3 ][ 2 ];

    /**
     * Rows are indexed by LevelManager.stage. begin() reads columns 0, 1 and 2 as the descending
     * minimums for gold, silver and bronze, and isTierUnlocked compares against column 0.
     */
    public static int[][] scoreThresholds = {
        {
            1500,
            1000,
            500,
            2500
        },
        {
            2000,
            1500,
            750,
            3000
        },
        {
            2500,
            2000,
            1000,
            5000
        }
    };

    /**
     * Circle animation phase: 1 while circles grow, 2 while they shrink and drift down, and 0 once
     * all have shrunk; update() watches for 2 in state 9.
     */
    public int phase = 0;

    // Animation
    private int slideOffset;
    /**
     * Fixed point with 8 fractional bits; begin() sets it to 4096 (16 px) while slideOffset starts
     * at 0x4000 (64 px).
     */
    private int slideTarget;
    /**
     * Grows by 32 each frame in state 0, so after n frames the offset has dropped 16*n*(n+1). The
     * 12288 gap is 12096 after 27 frames and passed on frame 28, where the offset clamps.
     */
    private int slideVelocity;
    
    public static boolean isRunning = false;
    
    // Medals
    public static boolean goldEarned;
    /**
     * begin() sets the medal flags as a ladder: gold implies silver and bronze, and silver implies
     * bronze, so bronzeEarned alone tells whether any medal was won.
     */
    public static boolean silverEarned;
    public static boolean bronzeEarned;

    /**
     * Score passed to begin(); paint() draws it and begin() inserts it into the rank table.
     */
    private int score;

    /**
     * Frames spent in state 1 or 2; it is reset on every transition out of those states.
     */
    private int stateTimer;
    /**
     * Values used are 0, 1, 2, 7, 8 and 9.
     */
    private int state;
    
    // Melhores pontuações [fase][tabela]
    public static int[][] bestScores = {
        {
            0,
            0,
            0,
            0
        },
        {
            0,
            0,
            0,
            0
        },
        {
            0,
            0,
            0,
            0
        }
    };

    /**
     * Row where the latest insertRank call placed the score; drawRanks blinks this row while
     * hasNewRank is true.
     */
    public static int insertedIndex;
    // Rankings
    public static int tierIndex;
    /**
     * Static loop counter shared by insertRank, resetRankTable and drawRanks, so none of them can
     * run inside another's loop without corrupting it.
     */
    public static int entryIndex;

    /**
     * True only when the last insertRank reached the top three. It routes states 1 and 2 to the
     * rank display, and finishRound clears it.
     */
    public static boolean hasNewRank;
    /**
     * drawRanks draws the highlighted row when the incremented value is 1 to 6, hides it from 7 to
     * 15, and resets it to 0 after 15, giving a 15-call blink cycle.
     */
    public static int blinkTimer;
    /**
     * Vertical pixel offset per rank row, added to every y in drawRanks; a positive value puts the
     * row below its resting place. paint() also uses row 0 to size the clip over the score.
     */
    private int[] rowOffsets = new int[ 10 ];
    /**
     * Per-row fall speed in pixels per frame, increased by 1 each drawRanks call while the row is
     * still above zero offset.
     */
    private int[] rowVelocities = new int[ 10 ];

    /**
     * Position in the three-value cycle of nextDefaultNameId, wrapped back to 0 once it exceeds 2.
     */
    private static int defaultNameCycle = 0;

    // [tipo, subtipo, x, y, alvoX, alvoY, velX, velY, vida] com posições em ponto fixo de 8 bits
    private static int[][] particles = new int[ 100 ][ 9 ];
    /**
     * Static loop counter shared by every particle method; addParticle leaves it at the slot it
     * filled.
     */
    private static int particleIndex;
    /**
     * Iterations per spawnBurst call; each iteration adds two particles.
     */
    private static int burstCount;
    /**
     * Number of live particles found by the last updateParticles pass.
     */
    private static int aliveCount;
    /**
     * Number of particles drawn by the last drawParticles pass.
     */
    private static int drawnCount;
    /**
     * Keeps counting across particles and frames. Values 1 and 2 draw a diagonal cross and 3 to 7
     * draw an upright plus; it resets after 7, so two of every seven particles drawn are diagonal.
     */
    private static int drawToggle = 0;

    /**
     * Frees every slot by setting its type to -1, the marker that addParticle looks for and that
     * the update and draw loops skip.
     */
    public static final void clearParticles() {
        for ( particleIndex = 0; particleIndex < particles.length; particleIndex++ )
            particles[ particleIndex ][ 0 ] =- 1;
    }

    /**
     * Drops both targets of each live particle so updateParticles switches it to the
     * outward-acceleration branch. It gives the particle a fresh random velocity and 20 frames of
     * life, which is already below 30, so steering starts on the next update.
     */
    public static final void scatterParticles() {
        for ( particleIndex = 0; particleIndex < particles.length; particleIndex++ )
            if ( particles[ particleIndex ][ 0 ] != -1 ) {
                particles[ particleIndex ][ 4 ] = particles[ particleIndex ][ 5 ] =-1;
                // randomInt(512) minus half of another randomInt(512), in 1/256 px units; halving
                // the subtracted term skews the result positive.
                particles[ particleIndex ][ 6 ] = MainCanvas.randomInt( 512 ) - ( MainCanvas.randomInt( 512 ) >> 1 );
                particles[ particleIndex ][ 7 ] = MainCanvas.randomInt( 512 ) - ( MainCanvas.randomInt( 512 ) >> 1 );
                particles[ particleIndex ][ 8 ] = 20;
            }
    }

    /**
     * Adds burstCount pairs of type 0 and type 1 particles scattered in a size-wide square around
     * (x, y); startX and startY become the steering targets. Example: spawnBurst(80, 60, 144, 120,
     * 40) places particles at x 60 + randomInt(40) and y 40 + randomInt(40), all steering toward
     * (144, 120).
     */
    public static final void spawnBurst( final int x,  final int y,  final int startX,  final int startY, final int size ) {
        // begin() sets gameState 50, so a results-screen burst adds 10 pairs (20 particles) and
        // any other caller adds 3 pairs.
        burstCount = ( MainCanvas.gameState == 50 ) ? 10 : 3;

        for ( int i = 0; i < burstCount; i++ ) {
            addParticle( 0, 0, x - ( size >> 1 ) + MainCanvas.randomInt( size ), y - ( size >> 1 ) + MainCanvas.randomInt( size ), startX, startY, MainCanvas.randomInt( 512 ) - ( MainCanvas.randomInt( 512 ) >> 1 ), MainCanvas.randomInt( 512 ) - ( MainCanvas.randomInt( 512 ) >> 1 ) );
            addParticle( 1, 0, x - ( size >> 1 ) + MainCanvas.randomInt( size ), y - ( size >> 1 ) + MainCanvas.randomInt( size ), startX, startY, MainCanvas.randomInt( 512 ) - ( MainCanvas.randomInt( 512 ) >> 1 ), MainCanvas.randomInt( 512 ) - ( MainCanvas.randomInt( 512 ) >> 1 ) );
        }
    }

    /**
     * Fills the first free slot and breaks; when all 100 slots are live, the particle is dropped
     * without notice. Life starts at 40 frames.
     */
    public static final void addParticle( final int type,  final int subtype,  final int x,  final int y,  final int targetX,  final int targetY,  final int velocityX,  final int velocityY ) {
        for ( particleIndex = 0; particleIndex < particles.length; particleIndex++ )
            if ( particles[ particleIndex ][ 0 ] == -1 ) {
                particles[ particleIndex ][ 0 ] = type;
                particles[ particleIndex ][ 1 ] = subtype;
                // Positions are stored in 8-bit fixed point, so 80 becomes 20480.
                particles[ particleIndex ][ 2 ] = x << 8;
                particles[ particleIndex ][ 3 ] = y << 8;

                // A -1 target is stored unshifted because -1 << 8 would be -256 and would no
                // longer match the no-target marker that updateParticles tests.
                if ( targetX == -1 )
                    particles[ particleIndex ][ 4 ] =-1;
                else
                    particles[ particleIndex ][ 4 ] = targetX << 8;

                if ( targetY == -1 )
                    particles[ particleIndex ][ 5 ] =-1;
                else
                    particles[ particleIndex ][ 5 ] = targetY << 8;

                // Callers pass velocity in 1/256 px per frame, and it is stored doubled.
                particles[ particleIndex ][ 6 ] = velocityX << 1;
                particles[ particleIndex ][ 7 ] = velocityY << 1;
                particles[ particleIndex ][ 8 ] = 40;
                break;
            }

    }

    /**
     * Each call takes a frame of life from every live particle, frees it at 0, and otherwise moves
     * it by its velocity. Steering starts only once life is below 30, which for a fresh 40-life
     * particle is the 11th update; the first ten frames are free flight.
     */
    public static final void updateParticles() {
        aliveCount = 0;

        for ( particleIndex = 0; particleIndex < particles.length; particleIndex++ )
            if ( particles[ particleIndex ][ 0 ] != -1 )
                if ( --particles[ particleIndex ][ 8 ] <= 0 )
                    particles[ particleIndex ][ 0 ] =- 1;
                else {
                    particles[ particleIndex ][ 2 ] += particles[ particleIndex ][ 6 ];
                    particles[ particleIndex ][ 3 ] += particles[ particleIndex ][ 7 ];

                    if ( particles[ particleIndex ][ 8 ] < 30 ) {
                        // With a target, a particle past the target that is still moving away has
                        // its velocity halved, then 128 is pushed toward the target, giving a
                        // damped spring. Without a target, speed grows by 512 per frame in its
                        // current direction, and zero counts as negative.
                        if ( particles[ particleIndex ][ 4 ] != -1 ) {
                            if ( particles[ particleIndex ][ 2 ] > particles[ particleIndex ][ 4 ] ) {
                                if ( particles[ particleIndex ][ 6 ] > 0 )
                                    particles[ particleIndex ][ 6 ] = particles[ particleIndex ][ 6 ] >> 1;

                                particles[ particleIndex ][ 6 ] -= 128;
                            } else {
                                if ( particles[ particleIndex ][ 6 ] < 0 )
                                    particles[ particleIndex ][ 6 ] = particles[ particleIndex ][ 6 ] >> 1;

                                particles[ particleIndex ][ 6 ] += 128;
                            }

                        } else
                            if ( particles[ particleIndex ][ 6 ] > 0 )
                                particles[ particleIndex ][ 6 ] += 512;
                            else
                                particles[ particleIndex ][ 6 ] -= 512;

                        // Same spring or outward push for the vertical axis, using the target y
                        // and vertical velocity.
                        if ( particles[ particleIndex ][ 5 ] != -1 ) {
                            if ( particles[ particleIndex ][ 3 ] > particles[ particleIndex ][ 5 ] ) {
                                if ( particles[ particleIndex ][ 7 ] > 0 )
                                    particles[ particleIndex ][ 7 ] = particles[ particleIndex ][ 7 ] >> 1;

                                particles[ particleIndex ][ 7 ] -= 128;
                            } else {
                                if ( particles[ particleIndex ][ 7 ] < 0 )
                                    particles[ particleIndex ][ 7 ] = particles[ particleIndex ][ 7 ] >> 1;

                                particles[ particleIndex ][ 7 ] += 128;
                            }

                        } else if ( particles[ particleIndex ][ 7 ] > 0 )
                            particles[ particleIndex ][ 7 ] += 512;
                        else
                            particles[ particleIndex ][ 7 ] -= 512;

                    }

                    aliveCount++;
                }


    }

    /**
     * Draws each live particle as a 3x3 cross at its integer position, which is the fixed-point
     * value shifted right by 8.
     */
    public static final void drawParticles( final Graphics g ) {
        drawnCount = 0;

        for ( particleIndex = 0; particleIndex < particles.length; particleIndex++ )
            if ( particles[ particleIndex ][ 0 ] != -1 ) {
                // Types other than 0 and 1 keep whatever color was set last.
                switch ( particles[ particleIndex ][ 0 ] ) {
                case 0:
                    g.setColor( 16711680 );
                    break;

                case 1:
                    g.setColor( 16776960 );
                    break;
                }

                // The diagonal and upright shapes alternate through the shared drawToggle count,
                // not by particle slot.
                if ( ++drawToggle < 3 ) {
                    g.drawLine( ( particles[ particleIndex ][ 2 ] >> 8 ) - 1, ( particles[ particleIndex ][ 3 ] >> 8 ) - 1, ( particles[ particleIndex ][ 2 ] >> 8 ) + 1, ( particles[ particleIndex ][ 3 ] >> 8 ) + 1 );
                    g.drawLine( ( particles[ particleIndex ][ 2 ] >> 8 ) - 1, ( particles[ particleIndex ][ 3 ] >> 8 ) + 1, ( particles[ particleIndex ][ 2 ] >> 8 ) + 1, ( particles[ particleIndex ][ 3 ] >> 8 ) - 1 );
                } else {
                    g.drawLine( ( particles[ particleIndex ][ 2 ] >> 8 ) - 1, particles[ particleIndex ][ 3 ] >> 8, ( particles[ particleIndex ][ 2 ] >> 8 ) + 1, particles[ particleIndex ][ 3 ] >> 8 );
                    g.drawLine( particles[ particleIndex ][ 2 ] >> 8, ( particles[ particleIndex ][ 3 ] >> 8 ) + 1, particles[ particleIndex ][ 2 ] >> 8, ( particles[ particleIndex ][ 3 ] >> 8 ) - 1 );
                }

                if ( drawToggle > 6 )
                    drawToggle = 0;

                drawnCount++;
            }


    }

    /**
     * True only if every column of bestScores[tier] is at least scoreThresholds[tier][0]. Both
     * arrays are indexed in begin() and insertRank by LevelManager.stage, so the argument must be
     * 0 to 2. Example: for row 0, all four best scores must reach 1500.
     */
    public static final boolean isTierUnlocked( final int tier ) {
        for ( int i = 0; i < bestScores[ tier ].length; i++ )
            if ( bestScores[ tier ][ i ] < scoreThresholds[ tier ][ 0 ] )
                return false;

        return true;
    }
    
    // Insere a pontuação na tabela indicada, mantendo as 3 melhores com seus IDs
    public static final void insertRank( int tableIndex, int score, int entryId ) {
        // The best score per stage and table is kept as a running maximum whether or not the score
        // enters the rank table.
        if (score > bestScores[LevelManager.stage][tableIndex]) {
            bestScores[LevelManager.stage][tableIndex] = score;
        }
        
        hasNewRank = false;

        boolean inserted = false;
        int displacedId = 0;
        int displacedScore = 0;

        // The first row whose score is less than or equal to the new score takes the new entry, so
        // ties place the new score above older equal ones. Each later row then takes the previous
        // row's old value, and the bottom row's old value is dropped. Example: with 5000, 4000,
        // 3000, inserting 4000 gives 5000, new 4000, old 4000, and insertedIndex is 1; inserting
        // 2999 changes nothing.
        for ( entryIndex = 0; entryIndex < rankEntries[ tableIndex ].length; entryIndex++ ) {
            if ( inserted ) {
                // Propagar entradas mais baixas
                int nextId = rankEntries[ tableIndex ][ entryIndex ][ 0 ];
                int nextScore = rankEntries[ tableIndex ][ entryIndex ][ 1 ];
                rankEntries[ tableIndex ][ entryIndex ][ 0 ] = displacedId;
                rankEntries[ tableIndex ][ entryIndex ][ 1 ] = displacedScore;
                displacedId = nextId;
                displacedScore = nextScore;
            } else if ( rankEntries[ tableIndex ][ entryIndex ][ 1 ] <= score ) {
                // Esta posição é menor ou igual à nova pontuação; ocupar
                inserted = true;
                insertedIndex = entryIndex;
                // mover entrada previamente mantida para baixo
                displacedId = rankEntries[ tableIndex ][ entryIndex ][ 0 ];
                displacedScore = rankEntries[ tableIndex ][ entryIndex ][ 1 ];
                rankEntries[ tableIndex ][ entryIndex ][ 0 ] = entryId;
                rankEntries[ tableIndex ][ entryIndex ][ 1 ] = score;
            }
        }
        // Set only after the loop, so a score below every row leaves hasNewRank false.
        hasNewRank = inserted;
    }

    /**
     * Returns 130, 129 and 128 in turn, keeping its place in the static defaultNameCycle between
     * calls.
     */
    private static int nextDefaultNameId() {
        if ( defaultNameCycle > 2 )
            defaultNameCycle = 0;

        switch ( defaultNameCycle++ ) {
        case 0:
            return 130;
        case 1:
            return 129;
        default:
            return 128;
        }
    }

    /**
     * Fills every table with scores of 5000, 4000 and 3000 down the rows. Its 12 name calls are a
     * multiple of three, so every table gets the ids in the same order and the cycle ends where it
     * began.
     */
    public static final void resetRankTable() {
        for ( entryIndex = 0; entryIndex < rankEntries.length; entryIndex++ )
            for ( rankRowIndex = 0; rankRowIndex < rankEntries[ entryIndex ].length; rankRowIndex++ ) {
                rankEntries[ entryIndex ][ rankRowIndex ][ 0 ] = nextDefaultNameId(); 
                rankEntries[ entryIndex ][ rankRowIndex ][ 1 ] = 5000 - rankRowIndex * 1000;
            }

    }

    public static final int challengeTitleIds[] = { 47, 43, 45, 44 };
    /**
     * Row counter for the inner loop of resetRankTable.
     */
    public static int rankRowIndex;
    
    /**
     * true puts every row at its resting place. false starts row i at 240 + 60*i px below it (240,
     * 300, 360 and so on), so the rows drop in one after another. Velocities are zeroed in both
     * cases.
     */
    public final void resetRows( final boolean isReset ) {
        for ( int rowIndex = 0; rowIndex < rowOffsets.length; rowIndex++ ) {
            if ( isReset )
                rowOffsets[ rowIndex ] = 0;
            else
                rowOffsets[ rowIndex ] = 240 + rowIndex * 60;

            rowVelocities[ rowIndex ] = 0;
        }
    }

    // [x, y, raio, velocidade]
    private int[][] flakes = new int[8][4]; 
    /**
     * Loop counter shared by the three circle methods.
     */
    private int flakeIndex;
    /**
     * Number of circles whose radius is below 8 after the last phase-2 step; phase 0 starts when
     * this equals flakes.length.
     */
    private int landedCount;
    /**
     * How many circles, counting from index 0, grow in phase 1; one more is added every second
     * frame, up to flakes.length.
     */
    private int activeFlakes;
    /**
     * Counts frames so that activeFlakes grows on every second update.
     */
    private int spawnTimer;

    /**
     * Draws the background unless in state 9, opens the clip to the full 320x240 screen, draws the
     * content for the current state, and then draws particles on top in every state.
     */
    public final void paint( final Graphics g, LayerSet layers ) {
        if ( state != 9 )
            MainCanvas.hud.drawBackground( g, false );

        g.setClip( 0, 0, 320, 240 );

        switch ( state ) {
        case 0:
        case 1:
            MainCanvas.drawText( g, 40, 160, 20, 33, 0 );
            MainCanvas.drawGlyphsAt( g, 154, 60, 6, slideOffset >> 8, score, 2 );
            break;

        case 2:
            MainCanvas.drawText( g, 40, 160, 20, 33, 0 );
            MainCanvas.drawGlyphsAt( g, 154, 60, 6, slideOffset >> 8, score, 2 );

            // The medal is centred at (160, 120).
            MainCanvas.medalSprite.setPosition( 160 - ( MainCanvas.medalSprite.getWidth() >> 1 ), 120 - ( MainCanvas.medalSprite.getHeight() >> 1 ) );

            // Frames 2, 1 and 0 stand for gold, silver and bronze. State 2 is only entered when
            // bronzeEarned is true, so a frame is always chosen here.
            if ( goldEarned )
                MainCanvas.medalSprite.setFrame( 2 );
            else if ( silverEarned )
                MainCanvas.medalSprite.setFrame( 1 );
            else if ( bronzeEarned )
                MainCanvas.medalSprite.setFrame( 0 );

            MainCanvas.medalSprite.paint( g );
            break;

        case 7:
        case 8:
            MainCanvas.drawText( g, 107, 160, 20, 33, 0 );

            // The score and medal are clipped to 16 + rowOffsets[0] px tall. As the first rank row
            // falls toward zero offset, the clip shrinks and hides them; once it reaches zero,
            // they are no longer drawn.
            if ( rowOffsets[ 0 ] > 0 ) {
                g.setClip( 0, 0, 320, 16 + rowOffsets[ 0 ] );
                MainCanvas.drawGlyphsAt( g, 154, 60, 6, slideOffset >> 8, score, 2 );
                MainCanvas.medalSprite.setPosition( 160 - ( MainCanvas.medalSprite.getWidth() >> 1 ), 120 - ( MainCanvas.medalSprite.getHeight() >> 1 ) );

                if ( goldEarned )
                    MainCanvas.medalSprite.setFrame( 2 );
                else if ( silverEarned )
                    MainCanvas.medalSprite.setFrame( 1 );
                else if ( bronzeEarned )
                    MainCanvas.medalSprite.setFrame( 0 );

                MainCanvas.medalSprite.paint( g );
            }

            // The clip is restored before the rank rows so they are not cut by the score clip.
            g.setClip( 0, 0, 320, 240 );
            // drawRanks also advances the row-drop animation, so that animation moves once per
            // paint, not per update.
            drawRanks( g, tierIndex );
            MainCanvas.drawSoftKeys( g, -1, 3 );
            break;
            
        // State 9 skips the background, so only the circles and particles are drawn.
        case 9:
            drawFlakes( g );
        }

        drawParticles( g );
    }

    /**
     * While a dialog is open, it only switches gameState to 2 and moves the camera to the level
     * entry; score, medals and state are left untouched. Otherwise it sets up the whole sequence
     * and ends by inserting the score with MainCanvas.playerNameId.
     */
    public final void begin(int score) {
        if ( Dialog.dialogOpen ) {
            MainCanvas.gameState = 2;
            MainCanvas.levelManager.setCameraOrigin( MainCanvas.levelManager.entryX, MainCanvas.levelManager.entryY );
            return;
        }

        this.score = score;

        // gameState 50 also makes spawnBurst add 10 pairs per call.
        MainCanvas.gameState = 50;
        MainCanvas.pendingChoiceA = -1;
        MainCanvas.pendingChoiceB = -1;

        MainCanvas.clearPopupTable();
        
        // Example for stage 0: a score of 1200 misses 1500 but reaches 1000, so silver and bronze
        // are set and gold is cleared.
        if ( this.score >= scoreThresholds[ LevelManager.stage ][ 0 ] ) {
            goldEarned = silverEarned = bronzeEarned = true;
        } else if ( this.score >= scoreThresholds[ LevelManager.stage ][ 1 ] ) {
            goldEarned = false;
            silverEarned = bronzeEarned = true;
        } else if ( this.score >= scoreThresholds[ LevelManager.stage ][ 2 ] ) {
            goldEarned = silverEarned = false;
            bronzeEarned = true;
        } else
            goldEarned = silverEarned = bronzeEarned = false;

        clearParticles();

        // 0x4000 is 64 px in 8-bit fixed point, and the target of 4096 is 16 px.
        slideOffset = 0x4000;
        slideTarget = 4096;

        slideVelocity = 0;

        state = 0;

        // The rank table is chosen by which screen object is active. If none match, tierIndex
        // keeps its value from the previous round.
        if ( MainCanvas.activeScreen == MainCanvas.teamSelectScreen )
            tierIndex = 0;
        else if ( MainCanvas.activeScreen == MainCanvas.settingsScreen )
            tierIndex = 1;
        else if ( MainCanvas.activeScreen == MainCanvas.resultsScreen )
            tierIndex = 2;
        else if ( MainCanvas.activeScreen == MainCanvas.pauseScreen )
            tierIndex = 3;

        // registra a pontuação no ranking da tela ativa
        insertRank( tierIndex, this.score, MainCanvas.playerNameId );
    }

    /**
     * Returns 60, 65 or 70 for stages 0, 1 and 2, and 60 for any other stage.
     */
    public final int getTimeLimit() {
        switch ( LevelManager.stage ) {
        case 0:
            return 60;

        case 1:
            return 65;

        case 2:
            return 70;

        default:
            return 60;
        }
    }

    /**
     * Calls initFlakes before entering state 9, so the first state-9 update already sees phase 1.
     * It then saves and clears hasNewRank so no row keeps blinking.
     */
    public final void finishRound() {
        initFlakes();

        state = 9;

        MainCanvas.saveGameData();
        MainCanvas.writeSaveRecord();

        hasNewRank = false;
    }

    public final void update() {
        // Particles advance every frame, whatever the state.
        updateParticles();

        switch ( state ) {
        case 0:
            slideVelocity += 32;
            slideOffset -= slideVelocity;

            // Once the score lands, three bursts start along y 60.
            if ( slideOffset <= slideTarget ) {
                slideOffset = slideTarget;

                // With gold, the bursts steer toward points around the medal centre at (160, 120).
                // Otherwise their targets are -1, so the particles fly outward with growing speed.
                if ( goldEarned ) {
                    spawnBurst( 80, 60, 144, 120, 40 );
                    spawnBurst( 160, 60, 160, 120, 40 );
                    spawnBurst( 240, 60, 176, 120, 40 );
                } else {
                    spawnBurst( 80, 60, -1, -1, 40 );
                    spawnBurst( 160, 60, -1, -1, 40 );
                    spawnBurst( 240, 60, -1, -1, 40 );
                }

                stateTimer = 0;
                MainCanvas.hud.showMessage( 10 );
                state = 1;
            }

            break;

        case 1:
            // Each timed pause lasts 31 updates, because the check is > 30.
            if ( ++stateTimer > 30 ) {
                if ( goldEarned ) {
                    // Drops the medal-bound particles' targets so they fly apart.
                    scatterParticles();
                    MainCanvas.hud.showMessage( 20 );
                    MainCanvas.vibrate( 1500 );
                }
                stateTimer = 0;

                // Goes to the medal pause if any medal was won, then to the rank table if the
                // score ranked, and otherwise straight to finishRound.
                if ( bronzeEarned )
                    state = 2;
                else if ( hasNewRank )
                    state = 7;
                else
                    finishRound();
            }
            break;

        case 2:
            if ( ++stateTimer > 30 ) {
                stateTimer = 0;

                if ( hasNewRank ) {
                    state = 7;
                    // resetRows(false) starts the rank rows below the screen so they drop in.
                    resetRows( false );
                } else
                    finishRound();

            }
            break;

        case 7:
            // State 7 lasts a single update before state 8 starts waiting for the left soft key;
            // paint() treats both the same.
            state = 8;
            break;

        case 8:
            if ( MainCanvas.consumeLeftSoftKey() )
                finishRound();
            break;
        case 9:
            updateFlakes();

            // Once the circles reach phase 2, each update sets gameState to 2 until
            // LevelManager.transitionDone is set. Then it sets gameState 1, clears the flag and
            // pendingLoad, hides the HUD, opens the dialog and resumes music.
            if ( phase == 2 ) {
                if ( LevelManager.transitionDone ) {
                    MainCanvas.gameState = 1;
                    LevelManager.transitionDone = false;
                    MainCanvas.levelManager.pendingLoad = false;
                    MainCanvas.hud.visible = false;

                    MainCanvas.hud.openDialog( 13, 122, 0, true );
                    MainCanvas.resumeMusic();
                } else
                    MainCanvas.gameState = 2;
            }

            break;
        }
    }

    /**
     * Places 8 circles at random points on the 320x240 screen with radius 0 and a growth speed of
     * 1 plus randomInt(5).
     */
    public final void initFlakes() {
        phase = 1;
        activeFlakes = 0;
        spawnTimer = 0;

        for ( flakeIndex = 0; flakeIndex < flakes.length; flakeIndex++ ) {
            flakes[ flakeIndex ][ 0 ] = MainCanvas.randomInt( 320 );
            flakes[ flakeIndex ][ 1 ] = MainCanvas.randomInt( 240 );
            flakes[ flakeIndex ][ 2 ] = 0;
            flakes[ flakeIndex ][ 3 ] = 1 + MainCanvas.randomInt( 5 );
        }

    }

    /**
     * In phase 1, the active circles grow by their speed, and the speed rises by 1 each frame. In
     * phase 2, every circle moves down 10 plus randomInt(10) px and shrinks by a quarter of its
     * speed each frame.
     */
    public final void updateFlakes() {
        switch ( phase ) {
        case 1:
            if ( ++spawnTimer > 1 ) {
                spawnTimer = 0;
                if ( ++activeFlakes >= flakes.length )
                    activeFlakes = flakes.length;

            }

            for ( flakeIndex = 0; flakeIndex < activeFlakes; flakeIndex++ ) {
                // The post-increment adds the old speed before raising it. Example: speed 3 gives
                // radii 3, 7 and 12 over three frames.
                flakes[ flakeIndex ][ 2 ] = flakes[ flakeIndex ][ 2 ] + flakes[ flakeIndex ][ 3 ]++;

                // Phase 2 starts as soon as any radius passes 320, wider than the screen, but the
                // loop still grows the remaining circles that frame.
                if ( flakes[ flakeIndex ][ 2 ] > 320 )
                    phase = 2;

            }

            break;

        case 2:
            landedCount = 0;

            for ( flakeIndex = 0; flakeIndex < flakes.length; flakeIndex++ ) {
                flakes[ flakeIndex ][ 1 ] = flakes[ flakeIndex ][ 1 ] + 10 + MainCanvas.randomInt( 10 );
                flakes[ flakeIndex ][ 2 ] = flakes[ flakeIndex ][ 2 ] - ( flakes[ flakeIndex ][ 3 ] >> 2 );

                // A radius below 8 counts as landed, and shrinking can take it negative.
                if ( flakes[ flakeIndex ][ 2 ] < 8 )
                    landedCount++;
            }

            if ( landedCount >= flakes.length )
                phase = 0;
            break;
        }

    }

    /**
     * Draws nothing in phase 0 and skips circles with a radius of 1 or less. Each fillArc gets a
     * bounding box from centre minus radius with width and height of twice the radius.
     */
    public final void drawFlakes( final Graphics g ) {
        if ( phase == 0 ) {
            return;
        }

        // The first pass draws every circle 3 px larger in the ring color.
        for ( flakeIndex = 0; flakeIndex < flakes.length; flakeIndex++ )
            if ( flakes[ flakeIndex ][ 2 ] > 1 ) {
                g.setColor( 2245683 );
                g.fillArc( flakes[ flakeIndex ][ 0 ] - ( flakes[ flakeIndex ][ 2 ] + 3 ), flakes[ flakeIndex ][ 1 ] - ( flakes[ flakeIndex ][ 2 ] + 3 ), ( flakes[ flakeIndex ][ 2 ] + 3 ) << 1, ( flakes[ flakeIndex ][ 2 ] + 3 ) << 1, 0, 360 );
            }

        // The second pass fills every circle in black after all the rings, so only a 3 px border
        // of each ring stays visible where no other circle covers it.
        for ( flakeIndex = 0; flakeIndex < flakes.length; flakeIndex++ )
            if ( flakes[ flakeIndex ][ 2 ] > 1 ) {
                g.setColor( 0 );
                g.fillArc( flakes[ flakeIndex ][ 0 ] - flakes[ flakeIndex ][ 2 ], flakes[ flakeIndex ][ 1 ] - flakes[ flakeIndex ][ 2 ], flakes[ flakeIndex ][ 2 ] << 1, flakes[ flakeIndex ][ 2 ] << 1, 0, 360 );
            }

    }

    /**
     * For each row of the chosen table, draws the rank number at x 12, the name at x 27 and the
     * score at x 290, at y 59 + 48*row plus the row offset. The new row blinks over a frame strip
     * tiled across the 320 px width. Exceptions are caught per row, so a failing row does not stop
     * the others.
     */
    public final void drawRanks( final Graphics g, final int tier ) {
        for ( entryIndex = 0; entryIndex < rankEntries[ tier ].length; entryIndex++ ) {
            try {
                // caixa
                if ( hasNewRank && insertedIndex == entryIndex ) {
                    if (++ blinkTimer < 7) {
                        int hx = 0;
                        Dialog.dialogFrame.setFrame( 1 );

                        for ( ; hx < 320; hx += Dialog.dialogFrame.getWidth() ) {
                            Dialog.dialogFrame.setPosition( hx, 55 + 48 * entryIndex + rowOffsets[ entryIndex ] );
                            Dialog.dialogFrame.paint( g );
                        }
                        
                        MainCanvas.drawGlyphsAt( g, 12, 59 + 48 * entryIndex + rowOffsets[ entryIndex ], 2, 8, entryIndex + 1, 0 );
                        // Negative ids go to drawDigits and others to drawText as a text id.
                        if ( rankEntries[ tier ][ entryIndex ][ 0 ] < 0 ) {
                            MainCanvas.textRenderer.drawDigits( g, rankEntries[ tier ][ entryIndex ][ 0 ], 27, 72 + 48 * entryIndex + rowOffsets[ entryIndex ], 36, 0 );
                        } else {
                            MainCanvas.drawText( g, rankEntries[ tier ][ entryIndex ][ 0 ], 27, 72 + 48 * entryIndex + rowOffsets[ entryIndex ], 36, 0 );
                        }
                        MainCanvas.drawGlyphsAt( g, 290, 59 + 48 * entryIndex + rowOffsets[ entryIndex ], 5, 8, rankEntries[ tier ][ entryIndex ][ 1 ], 0 );
                    }
                    // The reset is checked after drawing, so the hidden stretch covers the values
                    // 7 to 15.
                    if ( blinkTimer > 14 )
                        blinkTimer = 0;
                } else {
                    // interpreta como rank normal
                    MainCanvas.drawGlyphsAt( g, 12, 59 + 48 * entryIndex + rowOffsets[ entryIndex ], 2, 8, entryIndex + 1, 0 );
                    if ( rankEntries[ tier ][ entryIndex ][ 0 ] < 0 ) {
                        MainCanvas.textRenderer.drawDigits( g, rankEntries[ tier ][ entryIndex ][ 0 ], 27, 72 + 48 * entryIndex + rowOffsets[ entryIndex ], 36, 0 );
                    } else {
                        MainCanvas.drawText( g, rankEntries[ tier ][ entryIndex ][ 0 ], 27, 72 + 48 * entryIndex + rowOffsets[ entryIndex ], 36, 0 );
                    }
                    MainCanvas.drawGlyphsAt( g, 290, 59 + 48 * entryIndex + rowOffsets[ entryIndex ], 5, 8, rankEntries[ tier ][ entryIndex ][ 1 ], 0 );
                }
            } catch ( Exception e ) { /* ignore */ }
        }
        // animações
        for ( int rowIndex = 0; rowIndex < rowOffsets.length; rowIndex++ ) {
            // Gravity of 1 px per frame squared. Example: row 0 starting at 240 reaches 9 after 21
            // frames and -13 on the 22nd. It then bounces to offset 7 with velocity -11, moving
            // back down before falling again.
            if ( rowOffsets[ rowIndex ] > 0 ) {
                rowVelocities[ rowIndex ]++;
                rowOffsets[ rowIndex ] -= rowVelocities[ rowIndex ];

                if ( rowOffsets[ rowIndex ] < 0 ) {
                    // Each bounce shows HUD message 2, and the offset and velocity are halved and
                    // flipped.
                    MainCanvas.hud.showMessage( 2 );
                    rowOffsets[ rowIndex ] =- ( rowOffsets[ rowIndex ] >> 1 );
                    rowVelocities[ rowIndex ] =- ( rowVelocities[ rowIndex ] >> 1 );
                }
            }
        }
    }
}
