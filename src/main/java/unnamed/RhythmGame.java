/*
 * Runs one round of an arrow rhythm game with a dancer animation beside it. init resets the round
 * and loads a packed animation track from a .fs3 resource. update drives a small state machine
 * (wait, intro, play, end); during play it spawns, moves and judges notes in a fixed ten-slot
 * array and advances the track on a timer. draw renders the dancer frame, the target box,
 * particles, notes and the HUD. Filling energy to 100 "charges" the round: spawning stops, and
 * once every note is gone advanceLevel raises the difficulty. init must run before update or draw,
 * since both read frames and notes.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class RhythmGame implements Scene {

	/**
	 * Even offsets into frames of every frame whose note-type byte is 1, filled by loadLevel in
	 * track order.
	 */
	private int noteStarts[];
	
	private int flags;
	/**
	 * 0 waits, 1 plays the intro, 4 and 5 each last one update before 3 (play), and 2 ends the
	 * round after a delay.
	 */
	private int state;
	private long stateStartTime;
	private long stateEndTime;
	/**
	 * Counts 1200 ms intervals of uncharged play, not judged notes; once it exceeds levelGoal the
	 * round ends.
	 */
	public int missCount;
	private int missedNotes;

	private static final int NOTE_TAP = 2;
	private static final int NOTE_HIT = 3;
	private static final int NOTE_GOOD = 4;
	private static final int NOTE_MISS = 5;
	private static final int NOTE_SCRATCH = 6;
	
	/**
	 * A type of 0 marks a free slot and 1 an invisible, unjudged placeholder that still moves;
	 * only NOTE_TAP notes are judged, and judging turns them into types 3 to 6.
	 */
	private int notes[][] = new int[10][6]; //0 = type, 1 = direction, 2 = x, 3 = y, 4 = dx, 5 = dy
	private int baseY;
	/**
	 * Together with baseY, forms a spring: each play tick pulls the velocity one step toward 0 and
	 * adds it to baseY, so the target line swings around y 60.
	 */
	private int scrollVelocity;
	private int topLimit;
	private int noteIndex;
	private int spacing;
	private int skipCount;
	private int shake;
	private int burstTimer;
	public int tick;
	public boolean finished;
	public boolean paused;
	
	public int level;
	public int pendingScore = 0;
	public int score = 0;
	public int damage = 0;
	public int energy = 0;
	public int energyGain = 17;
	public int streak;
	
	public int baseLevel;
	public int endTimer;
	public boolean charged;
	public int countdown;
	public boolean levelUp;
	public int activeCount;
	public int speed = 40;
	
	private int frameDelay;
	private int initialFrameDelay;

	public int[] frames;

	public final boolean isFinished() {
		return finished;
	}

	public final int getScore() {
		return score;
	}

	public static int colorInc;
    public int frameIndex = 0;
	private int loopStart;
	private long time;
	
	
	/**
	 * Picks a song from the difficulty (2 and 4 share song 2; unknown values such as 12 use song
	 * 6). It reads a header int, a frame count n, then 2n ints, so each frame is a pair of ints.
	 * It then indexes the track using byte 1 of each pair's second int.
	 */
	public final void loadLevel(int difficulty) {
		int songId;
		switch(difficulty) {
		case 11: 
			songId = 4;
			break;
		case 10: 
			songId = 3; 
			break;
		case 0:
			songId = 3;
			break;
		case 3:
			songId = 3;
			break;
		case 1:
			songId = 1;
			break;

		case 2:
		case 4:
			songId = 2;
			break;
		case 5:
			songId = 4;
			break;
		case 6:
			songId = 3;
			break;
		case 7:
			songId = 5;
			break;
		case 8:
			songId = 4;
			break;
		case 9:
			songId = 6;
			break;
		
		default:
			songId = 6;
			break;
		}
		loopStart = 0;
		
		// Any read failure is swallowed, and frames keeps its previous array; a header mismatch
		// leaves it untouched as well.
		try {

			DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/freestyle_0"+ songId + ".fs3"));
			// cabeçalho do arquivo .fs3
			if (in.readInt() == 322376503) {
				// Drops the old track before allocating the new one, so both arrays are not held
				// at once.
				frames = null;
				System.gc();
				int length = in.readInt();
				frames = new int[length << 1];

				for (int t = 0; t < (length << 1); t++) {
					frames[t] = in.readInt();
				}
			}
			in.close();

		} catch (Exception _ex) {
		}
		
		int len = 0;
		for (int i = 0; i < frames.length; i+=2) {
			// noteType is reused as scratch here; the (byte) cast can make high values negative,
			// but only 1 and 3 are tested.
			noteType = (byte) (255 & frames[i + 1] >> 8);
			if (noteType == 1) {
				len++;
			}
			// loopStart ends as the offset of the last type-3 frame, or 0 if there is none.
			if (noteType == 3) {
				loopStart = i;
			}
		}
		noteStarts = new int[len];		
		int pos = 0;
		
		for (int i = 0; i < frames.length; i+=2) {
			noteType = (byte) (255 & frames[i + 1] >> 8);
			if (noteType == 1) {
				noteStarts[pos] = i;
				pos++;
			}
		}
		
		frameIndex = 0;
	}

	public int levelGoal;
	/**
	 * x and y anchor the dancer lane; bit 1 of f selects small goal raises. advanceLevel runs with
	 * level equal to baseLevel, so level becomes baseLevel + 1 without a level-up. The first track
	 * is always song 1.
	 */
	public final void init(int x, int y, int f) {

		MainCanvas.clearPopupTable();
		// Shows transition 112 and pauses only when slot 5 is empty; filling the slot keeps it
		// from showing again.
		if(LevelManager.slotCounts[5] == 0) {
			paused = true;
			MainCanvas.levelManager.showTransition(112);
			LevelManager.slotCounts[5] = 2;
		}
		
		switch(LevelManager.stage) {
		case 0: baseLevel = level = 0; break;
		
		case 1: baseLevel = level = 3; break;
		case 2: baseLevel = level = 4; break;
		}
		endTimer = 0;
		charged = false;
		levelUp = false;
		advanceLevel();
		countdown = 35;
		
		loadLevel(1);

		flags = f;
		state = 0;
		finished = false;
		frameIndex = 0;
		pendingScore = 0;
		score = 0;
		laneX = x - 100;
		laneY = y;
		// The pad sits at x - 20, 32 px above the lane.
		hitX = laneX + 80;
		hitY = laneY - 32;
		// The pad starts 256 px to the left and slides in during draw.
		scrollOffset = -256;
		scrollSpeed = 0;
		time = System.currentTimeMillis();
		initialFrameDelay =60;
		frameDelay = initialFrameDelay;
		stateStartTime = System.currentTimeMillis();
		resetNotes();
		
		damage = energy = 0;

		levelGoal = 30;
		missCount = 0;
		scrollVelocity = 0;
		
		// In stage 0, baseY starts at 0 and update never moves it. Other stages start baseY
		// off-centre so the spring swings.
		if(LevelManager.stage == 0) {
			energyGain = 17;
			baseY = 0;
		} else if(LevelManager.stage == 1) {
			energyGain = 13;
			baseY = 5;
		} else {
			energyGain = 16;
			baseY = 7;
		}
	}

	public final void update() {
		// Resuming resets stateStartTime, so pause time does not count toward the wait or the miss
		// timer.
		if (paused) {
			MainCanvas.textRenderer.update();

			if (MainCanvas.consumeLeftSoftKey()) {
				paused = false;
				stateStartTime = System.currentTimeMillis();
			}
			return;
		}

		switch (state) {
		default:
			return;

		case 0:
			// Waits 3 s, or 6 s while ResultScreen is running.
			if((!ResultScreen.isRunning && System.currentTimeMillis() - stateStartTime > 3000L)
					|| (ResultScreen.isRunning && System.currentTimeMillis() - stateStartTime > 6000L)) {
				state = 1;
				stateStartTime = System.currentTimeMillis();
				return;
			}
			break;

		case 1:
			if(MainCanvas.advanceIntro()) {
				MainCanvas.resumeMusic();
				state = 4;
				stateStartTime = System.currentTimeMillis();
				countdown = 35;
				break;
			}
			
			break;

		case 2:
			if(System.currentTimeMillis() - stateEndTime > 2500L) {
				MainCanvas.pauseMusic();
				finished = true;
			}
			break;

		case 4: 
			// Restarts the frame clock one tick before play; state 5 then rewinds the track.
			state = 5;
			time = System.currentTimeMillis();
			return;
			
		case 5: 
			state = 3;
			frameIndex = 0;
			return;
			
		case 3:
			
			// Gives a grace of 35 ticks after start or a level-up before the miss timer counts.
			if(!charged && countdown > 0) {
				countdown--;
			}
			
			// Example: with levelGoal 30, about 31 intervals (about 37 s) of uncharged play after
			// the grace end the round.
			if(System.currentTimeMillis() - stateStartTime > 1200L) {
				if(!charged && !paused && countdown <= 0) {
					missCount++;
				}
				stateStartTime = System.currentTimeMillis();
			}
			
			if(missCount > levelGoal) {
				state = 2;
				stateEndTime = System.currentTimeMillis();
			}
			
			if(LevelManager.stage != 0) {
				
				// Example: baseY 5, velocity 0 gives velocity -1 and baseY 4, then -2 and 2, then
				// -3 and -1, after which the pull reverses.
				if(baseY > 0) {
					scrollVelocity--;
				} else {
					scrollVelocity++;
				}
				
				baseY += scrollVelocity;
			}
			updateNotes();
			
			break;
		}
	}

	/**
	 * Also sets speed to 40 - level below level 12 (level 5 gives 35) and to 25 from 12 on. Only
	 * notes still below y 304 are cleared, so notes already on screen finish their path.
	 */
	private void advanceLevel() {

		level++;

		// The first call after init raises level to baseLevel + 1 without flagging a
		// level-up or raising the goal.
		if(level > 1 && level - 1 != baseLevel) {
			levelUp = true;
			if(frameDelay > 70)
				frameDelay -= 3;
			MainCanvas.addPopup(78, 0);
			if ((flags & 1) > 0) {
				levelGoal += 4;
			} else {
				// Example: level 3 without flag bit 1 raises the goal by 10 + 48 = 58.
				levelGoal += 10 + (level << 4);
			}
		}
		if(level < 12) {
			speed = 40 - level;
		} else {
			speed = 25;
		}

		streak = 0;
		missedNotes = 0;
		clearNotes(true);
	}

	private void resetNotes() {
		clearNotes(false);
	}

	// Limpa as notas; com cleanForward, só as que passaram de y 304
	private void clearNotes(boolean cleanForward) { 
		// The shared noteIndex field is the loop counter here, as in updateNotes and draw.
		noteIndex = 0;
		while(noteIndex < notes.length) {
			if(!cleanForward) {
				notes[noteIndex][0] = 0;
			} else if(notes[noteIndex][3] > 304) {
				notes[noteIndex][0] = 0;
			}
			noteIndex++;
		}
		
	}

	private void updateNotes() {

		// Example: level 5 gives 62 px between spawned notes; level 12 and above stays at 48.
		spacing = 72 - (level << 1);
		if(spacing < 48) spacing = 48;
		// topLimit becomes the lowest active note's y (at least 272) plus spacing, so each new
		// note queues one spacing below the last.
		topLimit = 272;

		noteIndex = 0;
		while(noteIndex < notes.length) {
			if(notes[noteIndex][0] != 0 && notes[noteIndex][3] > topLimit) {
				topLimit = notes[noteIndex][3];
			}
			noteIndex++;
		}

		topLimit += spacing;
		activeCount = 0;

		noteIndex = 0;
		while(noteIndex < notes.length) {
			if(notes[noteIndex][0] == 0) {
				if(!charged) {
					if(skipCount <= 0 && MainCanvas.randomInt(1000) <= 1000 - (level * 25)) {
						notes[noteIndex][0] = 2;
					} else {
						notes[noteIndex][0] = 1;
						skipCount--;
					}
					notes[noteIndex][1] = MainCanvas.randomInt(4);
					notes[noteIndex][4] = 0;
					// Rises 5 + level/4 px per tick (level 8 gives 7). Stepping y up from 60 in dy
					// steps lands it on 60 + k*dy, so it later passes exactly through y 60.
					// Example: dy 7 and topLimit 334 give y 340.
					notes[noteIndex][5] = 5 + (level >> 2);
					notes[noteIndex][2] = 240;
					notes[noteIndex][3] = 60;
					while(notes[noteIndex][3] < topLimit) {
						notes[noteIndex][3] += notes[noteIndex][5];
					}
					topLimit += spacing;
				}
			} else {
				activeCount++;
				// While charged, notes still below the screen are dropped so activeCount can reach
				// 0.
				if(charged && (notes[noteIndex][3] > 272 || notes[noteIndex][3] < -32)) {
					notes[noteIndex][0] = 0;
				}
				notes[noteIndex][2] += notes[noteIndex][4];
				notes[noteIndex][3] -= notes[noteIndex][5];
				// Notes leaving the top without being judged add to missedNotes.
				if(notes[noteIndex][2] > 352 || notes[noteIndex][3] < -32) {
					notes[noteIndex][0] = 0;
					missedNotes++;
				} else if(notes[noteIndex][3] < 60 + baseY - 24 && notes[noteIndex][0] == 2) {
					damage += 8;
					notes[noteIndex][0] = 6;
					MainCanvas.tryLaunchPopup(60, 0, 0, -80);
					pendingScore = -25;
				}
			}
			noteIndex++;
		}

		// Any direction key judges only the tap nearest the target line, within 32 px. The key
		// must match the direction (0 left, 1 right, 2 down, 3 up), or the note scratches. The
		// held flags are cleared afterward, so one press judges at most one note.
		if(MainCanvas.leftHeld | MainCanvas.downHeld | MainCanvas.upHeld | MainCanvas.rightHeld) {
			int bestIdx = -1;
			int bestDist = 1000;
			noteIndex = 0;
			while(noteIndex < notes.length) {
				if(notes[noteIndex][0] == NOTE_TAP) {
					if(Math.abs(60 + baseY - notes[noteIndex][3]) < bestDist) {
						bestIdx = noteIndex;
						bestDist = Math.abs(60 + baseY - notes[noteIndex][3]);
					}
				}
				noteIndex++;
			}
			if(bestIdx > -1 && bestDist <= 32) {
				if((notes[bestIdx][1] == 0 && MainCanvas.leftHeld) || (notes[bestIdx][1] == 1
						&& MainCanvas.rightHeld) || (notes[bestIdx][1] == 2
						&& MainCanvas.downHeld) || (notes[bestIdx][1] == 3 
						&& MainCanvas.upHeld)) {
					// Example: a distance of 10 gives NOTE_GOOD, 20 + level points and a quarter
					// of energyGain.
					if(bestDist < 8) {
						burstTimer = 12;
						notes[bestIdx][0] = 3;
						energy += energyGain;
						pendingScore = 30 + (level << 1);
						MainCanvas.tryLaunchPopup(69, 2, 0, -80);
					} else if(bestDist < 16) {
						burstTimer = 5;
						notes[bestIdx][0] = 4;
						energy += energyGain >> 2;
						pendingScore = 20 + level;
						MainCanvas.tryLaunchPopup(68, 2, 0, -80);
					} else if(bestDist < 24) {
						notes[bestIdx][0] = 5;
						pendingScore = 10;
						MainCanvas.tryLaunchPopup(67, 2, 0, -80);
					} else {
						notes[bestIdx][0] = 6;
						damage += 8;
					}
				} else {
					notes[bestIdx][0] = 6;
					damage += 8;
				}
			}
			MainCanvas.leftHeld = MainCanvas.rightHeld = MainCanvas.downHeld = MainCanvas.upHeld = false;
		}

		// Gains add to both score and streak; penalties lower only streak, clamped at 0.
		if(pendingScore > 0) {
			score += pendingScore;
			streak += pendingScore;
			pendingScore = 0;
		} else if(pendingScore < 0) {
			streak += pendingScore;
			pendingScore = 0;
			if(streak < 0)
			{
				streak = 0;
			}
			
		}
		// The first time energy reaches 100, the round is only marked charged. Later ticks wait
		// until no note is active, then more than 30 further ticks, before the level-up.
		if(energy >= 100) {
			energy = 100;
			if(charged) {
				if(activeCount == 0 && ++endTimer > 30) {
					charged = false;
					countdown = 35;
					endTimer = 0;
					advanceLevel();
					energy = 0;
					skipCount = 0;
					ResultScreen.spawnBurst(80, 200, 80, 200, 40);
					ResultScreen.spawnBurst(55, 200, 80, 200, 40);
					ResultScreen.spawnBurst(105, 200, 80, 200, 40);
				}
			} else {
				charged = true;
			}
		}
		if(damage >= 100) {
			damage = 100;
		} else if(damage < 0) {
			damage = 0;
		}
		
		advanceFrame(frameDelay);
	}
	

	/**
	 * Avança para o próximo frame da música
	 * @param delay intervalo mínimo em ms entre frames
	 */
	public final void advanceFrame(int delay) { 
		// Steps one frame pair once delay ms have passed. At the end the track wraps to loopStart
		// and, after a level-up, loads the track for the new level. tick cycles 0 to 3 and picks
		// the spark cell.
		if(System.currentTimeMillis() - time > delay) {
			time = System.currentTimeMillis();
			frameIndex += 2;
			if(frameIndex >= frames.length ) {
				frameIndex = loopStart;
				if(levelUp)
				{
					levelUp = false;
					loadLevel(level);
				}
			}
			if(++tick > 3) {
				tick = 0;
			}
		}
	}

	public final void draw(Graphics g, LayerSet layers) {
		g.setClip(0, 0, 320, 240);

		layers.begin(g);

		/**
		 * Move lentamente o pad inicial
		 */
		layers.setPosition(hitX + scrollOffset, hitY);
		// Accelerates by 1 px per frame up to 8: the first 8 frames cover 36 px, and the remaining
		// 220 px take 28 more.
		if(scrollOffset < 0) {
			if(scrollSpeed < 8) scrollSpeed++;
			scrollOffset += scrollSpeed;
			if(scrollOffset > 0) {
				scrollOffset = 0;
				scrollSpeed = 0;
			}
		}
		// Keeps drawFrame from reading past the track if it changed since the last advance.
		if(frameIndex >= frames.length) {
			frameIndex = loopStart;
		}

		switch(state) {
		case 0:
		case 1:
		case 4: 
			MainCanvas.camera.drawAnimatedFrame(layers, laneX, laneY, 3);
			break;

		case 2:
			MainCanvas.camera.drawAnimatedFrame(layers, laneX, laneY, MainCanvas.camera.rankForScore(score));
			
			break;

		case 5: 
			MainCanvas.camera.drawAnimatedFrame(layers, laneX, laneY, 3);
			break;
		
		case 3:
			if(charged && endTimer > 0) {
				MainCanvas.camera.drawAnimatedFrame(layers, laneX, laneY, 6);
			} else {
				drawFrame(g, layers, laneX, laneY, frameIndex);
			}

			break;

		default:
			break;
		}
		
		layers.end();
		
		// Jitters each side of the 48 px target box by up to about burstTimer/2 px. The box is
		// centred on x 240 (minus half scrollOffset) and spans 16 px above and below the target
		// line.
		shake = -(burstTimer >> 1) + MainCanvas.randomInt(burstTimer);
		MainCanvas.drawDashedLine(g, 216 - (scrollOffset >> 1), (60 + baseY) - 16 + shake, 264 - (scrollOffset >> 1), (60 + baseY) - 16 + shake);
		shake = -(burstTimer >> 1) + MainCanvas.randomInt(burstTimer);
		MainCanvas.drawDashedLine(g, 216 - (scrollOffset >> 1), (60 + baseY) + 16 + shake, 264 - (scrollOffset >> 1), (60 + baseY) + 16 + shake);
		shake = -(burstTimer >> 1) + MainCanvas.randomInt(burstTimer);
		MainCanvas.drawDashedLine(g, 216 - (scrollOffset >> 1) + shake, (60 + baseY) - 16, 216 - (scrollOffset >> 1) + shake, (60 + baseY) + 16);
		shake = -(burstTimer >> 1) + MainCanvas.randomInt(burstTimer);
		MainCanvas.drawDashedLine(g, 264 - (scrollOffset >> 1) + shake, (60 + baseY) - 16, 264 - (scrollOffset >> 1) + shake, (60 + baseY) + 16);
		
		if(burstTimer > 0) {
			burstTimer--;
			// Spawns particles only in the first few ticks of a hit burst (12 down to 9).
			if(burstTimer > 8) {
				ResultScreen.spawnBurst(228 + MainCanvas.randomInt(24), (60 + baseY) - 12 + MainCanvas.randomInt(24), 228 + MainCanvas.randomInt(24), (60 + baseY) - 12 + MainCanvas.randomInt(24), 24);
			}
		}
		ResultScreen.updateParticles();
		ResultScreen.drawParticles(g);

		noteIndex = 0;
		while(noteIndex < notes.length) {
			// Free slots and placeholders are not drawn.
			if(notes[noteIndex][0] >= 2) {
				switch(notes[noteIndex][0]) {
				case NOTE_HIT: 
					g.setColor(0x00fdd923);
					break;
				case NOTE_GOOD: 
					g.setColor(0x44ee);
					break;
				case NOTE_MISS: 
				case NOTE_SCRATCH: 
					g.setColor(0x00FF0000);
					break;
				default: 
					g.setColor(0x00ccccdd);
				}
				g.fillRect(notes[noteIndex][2] - 11, notes[noteIndex][3] - 11, 22, 22);
				MainCanvas.noteArrowSprite.setRefPixelPosition(notes[noteIndex][2], notes[noteIndex][3]);
				switch(notes[noteIndex][1]) {
				case 0: 
					MainCanvas.noteArrowSprite.setTransform(Sprite.TRANS_NONE);
					break;
				case 1: 
					MainCanvas.noteArrowSprite.setTransform(Sprite.TRANS_ROT180);
					break;
				case 2: 
					MainCanvas.noteArrowSprite.setTransform(Sprite.TRANS_ROT270);
					break;
				case 3: 
					MainCanvas.noteArrowSprite.setTransform(Sprite.TRANS_ROT90);
					break;
				}
				MainCanvas.noteArrowSprite.paint(g);
			}
			noteIndex++;
		}

		// The paused overlay replaces the HUD.
		if(paused) {
			MainCanvas.textRenderer.paint(g);
			MainCanvas.drawSoftKeys(g, -1, 3);
			return;
		} 
		
		if(state == 0) {
			MainCanvas.drawScoreBoard(g, 47);
			return;
		} 
		if(state == 1) {
			MainCanvas.drawIntroTitle(g, 120);
			return;
		} 
		g.setColor(0x00ff00);
		// Energy 0 to 100 fills 0 to 50 px, matching the 50 px frame.
		g.fillRect(55 - (scrollOffset >> 1), 200, energy >> 1, 12);
		MainCanvas.drawFrame(g, 55 - (scrollOffset >> 1), 200, 50, 12);
		MainCanvas.drawText(g, 18, 43, -2, 17, 0);
		// Shows the level counted from 1 for this round.
		MainCanvas.drawGlyphsAt(g, 37, 14, 2, 15, level - baseLevel, 2);
		// Shows the miss intervals left before the round ends.
		MainCanvas.drawCounters(g, levelGoal - missCount, score, -1);
	}

	public int laneX ;

	public int laneY ;

	public int hitX ;

	public int hitY ;

	public int scrollOffset ;

	public int scrollSpeed;

	/**
	 * Unpacks one frame pair into the public fields below. The first int holds the layer (shifted
	 * by colorInc), the cell and signed x/y overlay offsets. The second int holds the overlay
	 * transform in its top byte, a mirror flag (2) in byte 1 and an overlay switch (0 draws the
	 * marker and spark) in the low byte. The shadow is drawn first, centred under the lane.
	 */
	public final void drawFrame(Graphics g, LayerSet layers, int laneX, int laneY, int frameAddress) {
		// The shift binds tighter than &, so each byte is taken after shifting.
		type = ((255 & this.frames[frameAddress]  >> 24) + colorInc);

		cell = (255 & frames[frameAddress] >> 16);

		offsetX = (byte)(255 & frames[frameAddress] >> 8);

		offsetY = (byte)(255 & frames[frameAddress]);

		overlayTransform = (byte)(255 & frames[frameAddress + 1] >> 24);

		noteType = (byte)(255 & frames[frameAddress + 1] >> 8);

		overlayFlag = (byte)(255 & frames[frameAddress + 1]);

		layers.drawSprite(MainCanvas.shadowLayer, 0, 0, laneX, laneY - 1, layers.sprites[MainCanvas.shadowLayer].getWidth() >> 1, layers.sprites[MainCanvas.shadowLayer].getHeight() >> 1, 0, 0);

		// Types equal to colorInc, colorInc + 5 or colorInc + 6 draw Camera animation 6 instead of an
		// animation frame.
		if(type != colorInc && type != colorInc + 5 && type != colorInc + 6) {
			if(noteType == 2) {
				layers.drawSprite(type, cell, 0, laneX, laneY - 8, layers.sprites[type].getWidth() >> 1, layers.sprites[type].getHeight(), 0, Sprite.TRANS_MIRROR);
			} else {
				layers.drawSprite(type, cell, 0, laneX, laneY - 8, layers.sprites[type].getWidth() >> 1, layers.sprites[type].getHeight(), 0, 0);
			}
			if(overlayFlag == 0) {
				layers.drawSprite(MainCanvas.markerLayer, 0, 0, laneX + offsetX, laneY + offsetY, layers.sprites[MainCanvas.markerLayer].getWidth() >> 1, layers.sprites[MainCanvas.markerLayer].getHeight(), 0, 0);

				layers.drawSprite(MainCanvas.sparkLayer, tick , 0, laneX + offsetX, laneY + offsetY, layers.sprites[MainCanvas.sparkLayer].getWidth() >> 1, layers.sprites[MainCanvas.sparkLayer].getHeight(), 0, overlayTransform);
			}
		} else {
			MainCanvas.camera.drawAnimatedFrame(layers, laneX, laneY - 8, 6);
		}
	}

	/**
	 * Hold the fields of the last frame decoded by drawFrame; loadLevel also uses noteType as
	 * scratch.
	 */
	public int type;
	public int cell;
	public int offsetX;
	public int offsetY;
	public int overlayTransform;
	public int noteType;
	public int overlayFlag;
}
