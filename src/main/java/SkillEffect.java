/*
 * Loads four layered sprite sets (the yt, x, tou and wq tables) and, on each game tick, draws them
 * and runs a small state machine that picks the animation and frame for the current action and
 * facing. The constructor must load the sets in a fixed order, because every load*Images method
 * reads the shared pak and sheet fields, and those point at the matching pak only at that moment.
 * setState starts an action and zeroes stateTimer. updateAndDraw is called once per tick: it
 * advances tick and stateTimer, draws overlays behind the sprite, then the four layers, then
 * overlays in front. It then picks the next animIndex and frameIndex and calls back into
 * AppContext.gameScreen for movement, actor updates and sound. When frameIndex passes the end of
 * the yt animation the action ends: state returns to 0, stateTimer is parked at 5000, and
 * GameScreen.busy and the shared overlay and cursor images are cleared.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An Actor whose inherited position, size and action fields are set in the constructor. All four
 * layers share one animIndex and one frameIndex, so at any moment every layer shows the same frame
 * number of its own animation table.
 */
public final class SkillEffect extends Actor {

    /**
     * Parses the rect, frame and anim tables of each set, then cuts that set's sheet into images
     * before the next pak replaces the pak field. Reordering a load*Images call after the
     * following pak assignment would cut the wrong sheet with the wrong rects.
     */
    public SkillEffect() {
        this.velocityY = 0;
        this.velocityX = 0;
        this.idleCounter = 0;
        this.hitCount = 0;
        // Starting position and the body, reach and box sizes for the inherited Actor fields. None
        // of the parsing or image loading below reads them.
        this.x = 150;
        this.y = 150;
        this.bodyWidth = 27;
        this.bodyHeight = 25;
        this.actionCode = 4;
        this.stepX = 20;
        this.stepY = 20;
        this.attackReach = 35;
        // skillId 1 matches none of the four ids that get a message in state 15, so with this
        // value that state draws only its image.
        this.skillId = 1;
        this.boxOffsetX = -11;
        this.boxOffsetY = 2;
        this.boxWidth = 22;
        this.boxHeight = 25;
        rawData = null;
        pak = null;
        // Each set lives in its own pak. The three txt entries hold the rect, frame and anim
        // tables, and the png holds the sheet that the rects cut up.
        pak = new ResourceLoader("/yt.pak", true);
        // decodeShorts turns the raw bytes into the short table all three parsers expect, with the
        // entry count at index 1. rawData is set to null between steps so only one decoded table
        // is referenced at a time.
        rawData = GameScreen.decodeShorts(pak.readBytes("/yt.txt"));
        ytRects = parseRects(rawData);
        rawData = null;
        rawData = GameScreen.decodeShorts(pak.readBytes("/yf.txt"));
        ytFrames = parseFrames(rawData);
        rawData = null;
        rawData = GameScreen.decodeShorts(pak.readBytes("/ya.txt"));
        ytAnims = parseAnims(rawData);
        // ytImages gets one slot per rect, so every image index stored in ytFrames must be below
        // ytRects.length. loadYtImages fills the slots while pak still holds yt.pak.
        ytImages = new Image[ytRects.length];
        loadYtImages("/y0.png");

        // pak is swapped for the next set. The yt tables and images already built stay in their
        // own fields and no longer need the loader.
        pak = null;
        pak = new ResourceLoader("/xt.pak", true);
        rawData = null;
        rawData = GameScreen.decodeShorts(pak.readBytes("/xt.txt"));
        // Same three-table sequence for the x set. The parsers keep no state between calls, so
        // each set's tables are independent.
        xRects = parseRects(rawData);
        rawData = null;
        rawData = GameScreen.decodeShorts(pak.readBytes("/xf.txt"));
        xFrames = parseFrames(rawData);
        rawData = null;
        rawData = GameScreen.decodeShorts(pak.readBytes("/xa.txt"));
        xAnims = parseAnims(rawData);
        xImages = new Image[xRects.length];
        // Cuts the x sheet while pak holds xt.pak; the sheet field is overwritten by this call.
        loadXImages("/x0.png");

        pak = null;
        pak = new ResourceLoader("/tt.pak", true);
        rawData = null;
        rawData = GameScreen.decodeShorts(pak.readBytes("/tout.txt"));
        // The tou set reads its rect table from an entry named tout.txt and the matching frame and
        // anim tables from touf.txt and toua.txt.
        touRects = parseRects(rawData);
        rawData = null;
        rawData = GameScreen.decodeShorts(pak.readBytes("/touf.txt"));
        touFrames = parseFrames(rawData);
        rawData = null;
        rawData = GameScreen.decodeShorts(pak.readBytes("/toua.txt"));
        touAnims = parseAnims(rawData);
        touImages = new Image[touRects.length];
        // Cuts the tou sheet with touRects; touImages must already have one slot per rect.
        loadTouImages("/tou0.png");

        pak = null;
        pak = new ResourceLoader("/wt.pak", true);
        rawData = null;
        rawData = GameScreen.decodeShorts(pak.readBytes("/wqt.txt"));
        // The wq set is loaded last. Its anim lengths also set the wrap point for the looping
        // states 0 to 2 in updateAndDraw.
        wqRects = parseRects(rawData);
        rawData = null;
        rawData = GameScreen.decodeShorts(pak.readBytes("/wqf.txt"));
        wqFrames = parseFrames(rawData);
        rawData = null;
        rawData = GameScreen.decodeShorts(pak.readBytes("/wqa.txt"));
        wqAnims = parseAnims(rawData);
        wqImages = new Image[wqRects.length];
        // The wq sheet comes from /w1.png, while the other three sets use a 0-numbered sheet. Each
        // path is read from the pak held at the time of the call.
        loadWqImages("/w1.png");

        // Every cut-out has been copied into its own image, so the last sheet is dropped and
        // collection is requested before init runs.
        sheet = null;
        System.gc();
        // init is inherited from Actor and runs only after all four sets are loaded.
        init();
        // The loader and scratch buffer are cleared last. After this point no load*Images method
        // can be called usefully, since pak is null.
        pak = null;
        rawData = null;
        System.gc();
    }

    /**
     * Reads data[1] rectangles of four shorts each, starting at index 2; data[0] is not read. The
     * loaders use the values as left, top, right and bottom, so width is [2]-[0]. Example: {k, 2,
     * 0,0,10,8, 10,0,20,8} yields {0,0,10,8} and {10,0,20,8}, two 10 by 8 areas side by side.
     */
    private static short[][] parseRects(short[] data) {
        short[][] rects = new short[data[1]][4];
        for (int i = 0; i < rects.length; i++) {
            for (int j = 0; j < 4; j++) {
                // Rect i starts at index 2 + 4*i; for i = 1 that is index 6.
                rects[i][j] = data[i * 4 + j + 2];
            }
        }
        return rects;
    }

    /**
     * Layout: data[1] is the animation count n, and data[2..n+1] are the animation lengths. After
     * one skipped short, each animation's frame numbers follow, each run followed by one skipped
     * short. Example: n=2 with lengths 3 and 2 starts at offset 5, reads data[5..7], skips data[8]
     * and reads data[9..10].
     */
    private static short[][] parseAnims(short[] data) {
        short[][] anims = new short[data[1]][];
        // Starts past the two header shorts, the n lengths and one more skipped short.
        int offset = 2 + data[1] + 1;
        int count = 0;
        for (int i = 0; i < anims.length; i++) {
            // Animation i gets exactly data[2+i] entries, so a length of 0 yields an empty
            // animation, which updateAndDraw treats as already finished.
            short[] anim = new short[data[2 + i]];
            // count still holds the previous animation's length plus one, so this jumps over that
            // run and its trailing spare short. On the first pass count is 0 and offset stays at
            // its start.
            offset += count;
            count = 0;
            for (int j = 0; j < anim.length; j++) {
                anim[j] = data[offset + j];
                count++;
            }
            // The extra increment accounts for the spare short after each animation's run.
            count++;
            anims[i] = anim;
        }
        return anims;
    }

    /**
     * Same layout as parseAnims, but frame i has data[2+i] parts of three shorts each: image
     * index, x offset and y offset, as read by the draw*Layer methods. One spare short follows
     * each frame's 3*len values. Example: a single frame with two parts starts at offset 4 and
     * reads data[4..9].
     */
    private static short[][][] parseFrames(short[] data) {
        // Copies the part counts so they can be scanned without touching data.
        short[] counts = new short[data[1]];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = data[2 + i];
        }
        // Leaves the largest part count in counts[0], used only to size the first allocation
        // below. Each frames[i] is then replaced by an array sized to its own count.
        for (int i = 0; i < counts.length; i++) {
            if (counts[0] < counts[i]) {
                counts[0] = counts[i];
            }
        }
        short[][][] frames = new short[data[1]][counts[0]][3];
        // Starts past the header, the n counts and one skipped short, as in parseAnims.
        int offset = 2 + data[1] + 1;
        int count = 0;
        for (int i = 0; i < frames.length; i++) {
            short[][] frame = new short[data[2 + i]][3];
            // count now holds 3 * the previous frame's parts + 1; for a previous frame of two
            // parts the offset moves 7 shorts.
            offset += count;
            count = 0;
            for (int j = 0; j < frame.length; j++) {
                // Part j of the current frame sits at offset + 3*j, in the order image index, x
                // offset, y offset.
                frame[j][0] = data[offset + j * 3];
                count++;
                frame[j][1] = data[offset + j * 3 + 1];
                count++;
                frame[j][2] = data[offset + j * 3 + 2];
                count++;
            }
            // Accounts for the spare short after each frame.
            count++;
            frames[i] = frame;
        }
        return frames;
    }

    /**
     * Cuts the sheet in pak into one image per touRects entry. Each cut draws the whole sheet,
     * shifted by the rect's top-left, onto a rect-sized mutable image, then reads the pixels back.
     * Every pixel equal to BaseCanvas.transparentColor becomes 0, fully transparent ARGB, and an
     * alpha image is built from the result. Must be called while pak holds the tou pak and after
     * touRects and touImages exist.
     */
    public final void loadTouImages(String file) {
        // The sheet is kept in the shared field until the next loader or the constructor replaces
        // it.
        this.sheet = this.pak.loadImage(file);
        for (int i = 0; i < this.touRects.length; i++) {
            // Width is right minus left and height is bottom minus top: a rect {4,6,20,30} gives a
            // 16 by 24 image. MIDP's createImage throws for a zero or negative size, and this call
            // is outside the try below.
            Image img = Image.createImage(this.touRects[i][2] - this.touRects[i][0], this.touRects[i][3] - this.touRects[i][1]);
            // One int per pixel of the cut, row by row; 16 by 24 needs 384 entries.
            int[] rgb = new int[(this.touRects[i][2] - this.touRects[i][0]) * (this.touRects[i][3] - this.touRects[i][1])];
            short sx = this.touRects[i][0];
            short sy = this.touRects[i][1];
            Graphics g = img.getGraphics();
            // Fills the cut with white (0xFFFFFF) first, so any area the sheet does not reach
            // reads back as white.
            g.setColor(16777215);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            // Drawing at minus the rect's top-left puts the rect's corner at 0,0, and the mutable
            // image's own bounds clip away the rest of the sheet. Anchor 0 is treated as top-left.
            g.drawImage(this.sheet, 0 - sx, 0 - sy, 0);
            // Scan length equals the cut's width, so rgb is filled row-major with no padding.
            img.getRGB(rgb, 0, this.touRects[i][2] - this.touRects[i][0], 0, 0, this.touRects[i][2] - this.touRects[i][0], this.touRects[i][3] - this.touRects[i][1]);
            for (int p = 0; p < rgb.length; p++) {
                // Only an exact match to the key colour becomes transparent; nearby colours stay
                // as read.
                if (rgb[p] == BaseCanvas.transparentColor) {
                    rgb[p] = 0;
                }
            }
            // With processAlpha true the zeroed pixels draw as transparent. If creation throws,
            // the message is printed and the slot stays null, and drawTouImage skips null slots,
            // so only that part goes missing.
            try {
                this.touImages[i] = Image.createRGBImage(rgb, this.touRects[i][2] - this.touRects[i][0], this.touRects[i][3] - this.touRects[i][1], true);
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("eeeeeeee   ").append(i).append("   ").append(e.toString()).toString());
            }
        }
    }

    /**
     * Same cutting steps for the yt set. Must run while pak holds yt.pak, with ytRects and
     * ytImages already built.
     */
    public final void loadYtImages(String file) {
        this.sheet = this.pak.loadImage(file);
        for (int i = 0; i < this.ytRects.length; i++) {
            // Rect-sized mutable target; the rect values are in the yt sheet's pixel coordinates.
            Image img = Image.createImage(this.ytRects[i][2] - this.ytRects[i][0], this.ytRects[i][3] - this.ytRects[i][1]);
            int[] rgb = new int[(this.ytRects[i][2] - this.ytRects[i][0]) * (this.ytRects[i][3] - this.ytRects[i][1])];
            short sx = this.ytRects[i][0];
            short sy = this.ytRects[i][1];
            Graphics g = img.getGraphics();
            // White background first, as in loadTouImages, so uncovered areas read back as white.
            g.setColor(16777215);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            // Offsets the sheet so the rect's top-left lands at 0,0; the rest is clipped by the
            // target's size.
            g.drawImage(this.sheet, 0 - sx, 0 - sy, 0);
            img.getRGB(rgb, 0, this.ytRects[i][2] - this.ytRects[i][0], 0, 0, this.ytRects[i][2] - this.ytRects[i][0], this.ytRects[i][3] - this.ytRects[i][1]);
            for (int p = 0; p < rgb.length; p++) {
                // Key-coloured pixels become 0, so they are transparent once the image is built
                // with alpha processing.
                if (rgb[p] == BaseCanvas.transparentColor) {
                    rgb[p] = 0;
                }
            }
            // A failure leaves ytImages[i] null, which drawYImage skips.
            try {
                this.ytImages[i] = Image.createRGBImage(rgb, this.ytRects[i][2] - this.ytRects[i][0], this.ytRects[i][3] - this.ytRects[i][1], true);
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("eeeeeeee   ").append(i).append("   ").append(e.toString()).toString());
            }
        }
    }

    /**
     * Same cutting steps for the x set. Must run while pak holds xt.pak, with xRects and xImages
     * already built.
     */
    public final void loadXImages(String file) {
        this.sheet = this.pak.loadImage(file);
        for (int i = 0; i < this.xRects.length; i++) {
            // Rect-sized target; the rect values are in the x sheet's coordinates.
            Image img = Image.createImage(this.xRects[i][2] - this.xRects[i][0], this.xRects[i][3] - this.xRects[i][1]);
            int[] rgb = new int[(this.xRects[i][2] - this.xRects[i][0]) * (this.xRects[i][3] - this.xRects[i][1])];
            short sx = this.xRects[i][0];
            short sy = this.xRects[i][1];
            Graphics g = img.getGraphics();
            // White background first, so areas outside the sheet read back white.
            g.setColor(16777215);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            // Puts the rect's top-left at 0,0; the target's size clips the rest.
            g.drawImage(this.sheet, 0 - sx, 0 - sy, 0);
            img.getRGB(rgb, 0, this.xRects[i][2] - this.xRects[i][0], 0, 0, this.xRects[i][2] - this.xRects[i][0], this.xRects[i][3] - this.xRects[i][1]);
            for (int p = 0; p < rgb.length; p++) {
                // Turns the key colour into transparent ARGB 0.
                if (rgb[p] == BaseCanvas.transparentColor) {
                    rgb[p] = 0;
                }
            }
            // A failure leaves xImages[i] null, which drawXImage skips.
            try {
                this.xImages[i] = Image.createRGBImage(rgb, this.xRects[i][2] - this.xRects[i][0], this.xRects[i][3] - this.xRects[i][1], true);
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("eeeeeeee   ").append(i).append("   ").append(e.toString()).toString());
            }
        }
    }

    /**
     * Same cutting steps for the wq set. Must run while pak holds wt.pak, with wqRects and
     * wqImages already built.
     */
    public final void loadWqImages(String file) {
        this.sheet = this.pak.loadImage(file);
        for (int i = 0; i < this.wqRects.length; i++) {
            // Rect-sized target in the wq sheet's coordinates.
            Image img = Image.createImage(this.wqRects[i][2] - this.wqRects[i][0], this.wqRects[i][3] - this.wqRects[i][1]);
            int[] rgb = new int[(this.wqRects[i][2] - this.wqRects[i][0]) * (this.wqRects[i][3] - this.wqRects[i][1])];
            short sx = this.wqRects[i][0];
            short sy = this.wqRects[i][1];
            Graphics g = img.getGraphics();
            // White background first, so areas outside the sheet read back white.
            g.setColor(16777215);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            // Puts the rect's top-left at 0,0; the target's size clips the rest.
            g.drawImage(this.sheet, 0 - sx, 0 - sy, 0);
            img.getRGB(rgb, 0, this.wqRects[i][2] - this.wqRects[i][0], 0, 0, this.wqRects[i][2] - this.wqRects[i][0], this.wqRects[i][3] - this.wqRects[i][1]);
            for (int p = 0; p < rgb.length; p++) {
                // Turns the key colour into transparent ARGB 0.
                if (rgb[p] == BaseCanvas.transparentColor) {
                    rgb[p] = 0;
                }
            }
            // A failure leaves wqImages[i] null, which drawWqImage skips.
            try {
                this.wqImages[i] = Image.createRGBImage(rgb, this.wqRects[i][2] - this.wqRects[i][0], this.wqRects[i][3] - this.wqRects[i][1], true);
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("eeeeeeee   ").append(i).append("   ").append(e.toString()).toString());
            }
        }
    }

    /**
     * Parks stateTimer at 4999, the cap at which updateAndDraw stops incrementing it, and returns
     * to state 0. frameIndex and animIndex are left as they are. setState zeroes the timer again
     * for each timed action.
     */
    public final void reset() {
        this.stateTimer = 4999;
        this.state = 0;
    }

    /**
     * Called once per tick with the parent's offset. Drawing happens before the state switch, so
     * the frame shown in a call is the frameIndex chosen in the previous call. The switch then
     * picks the next frame, and the final check ends the action before an out-of-range frame can
     * be drawn. Overlays drawn before the layers lie behind the sprite, and those drawn after lie
     * in front.
     */
    public final void updateAndDraw(Graphics g, int baseX, int baseY) {
        // tick drives frame stepping in states 0 to 2 and the blink of the state 13 overlay; the
        // comparisons below use long literals.
        this.tick++;
        // stateTimer counts calls since setState zeroed it, capped at 4999. The value 5000 set
        // when an action ends is above the cap, so it stays frozen too. The first call after
        // setState already sees 1.
        if (this.stateTimer < 4999) {
            this.stateTimer++;
        }
        // gameState and moveUp serve as the sprite's x and y within the parent. screenX and
        // screenY are read again only by the state 15 message.
        this.screenX = this.gameState + baseX;
        this.screenY = this.moveUp + baseY;
        // State 1 lasts only while at least one of these four GameScreen flags is set. Once all
        // four are false it drops back to state 0 at frame 0 in the same call, before anything is
        // drawn.
        if (this.state == 1 && !GameScreen.isLoaded && !GameScreen.downKeyFlag && !GameScreen.leftKeyFlag && !GameScreen.netEnabled) {
            this.frameIndex = 0;
            this.state = 0;
        }
        // actionCode returns to 4 on every call. Only the first frames of state 13 set it to 3,
        // and only for the rest of that call.
        this.actionCode = 4;
        // This effect is drawn first, so every other part of this actor is drawn over it.
        GameScreen.drawEffectFrame(g, this.screenX, this.screenY + 20, 18, 12, 0, 0, 0);
        // For facing 3 the dialogImageB overlay is drawn here, behind the sprite; the other
        // facings draw it after the layers, rotated. stateTimer above 2 together with frameIndex 2
        // limits it to the calls while frame 2 is shown.
        if ((this.state == 11 || this.state == 12) && this.moveLeft == 3 && this.stateTimer > 2 && this.frameIndex == 2) {
            GameScreen.drawImageRotated(g, GameScreen.dialogImageB, this.gameState + baseX - 25, this.moveUp + baseY - 35 + 20, 0);
        }
        // State 13 splits dialogImageA in two. This pass clips to the upper half and draws behind
        // the sprite; the pass after the layers clips to the lower half and draws in front.
        if (this.state == 13 && this.frameIndex == 2) {
            int offY = 0;
            int offX;
            // Offsets per facing: 1 and 3 use 35 and 35; facing 2 uses x 50 and y 45; facing 4
            // uses x 20 and y 45; any other facing leaves both at 0.
            if (this.moveLeft == 3 || this.moveLeft == 1) {
                offY = 35;
                offX = 35;
            } else if (this.moveLeft == 2) {
                offY = 45;
                offX = 50;
            } else if (this.moveLeft == 4) {
                offY = 45;
                offX = 20;
            } else {
                offX = 0;
            }
            // The clip starts at the image's own top and covers half its height, so only the upper
            // half can appear.
            g.setClip(this.gameState + baseX - offX, this.moveUp + baseY - offY + 20, GameScreen.dialogImageA.getWidth(), GameScreen.dialogImageA.getHeight() / 2);
            // tick % 4 <= 1 shows the image on two ticks out of every four, so it blinks.
            if (this.tick % 4 <= 1) {
                GameScreen.drawImageRotated(g, GameScreen.dialogImageA, this.gameState + baseX - offX, this.moveUp + baseY - offY + 20, 0);
            }
            // The clip is reset to the full screen whether or not the image was drawn, so the
            // layers below are not cut off.
            g.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        }
        // State 14 draws one of the two dialogFramesC images, chosen by stateTimer parity, so they
        // alternate every call. For each facing from 1 to 4 the x offset is 35 and the y offset is
        // 55, or 60 on frameIndex 3. Any other facing draws at offset 0,0.
        if (this.state == 14) {
            int offY = 0;
            int offX = 0;
            if (this.moveLeft == 3 || this.moveLeft == 1) {
                if (this.frameIndex != 3) {
                    offY = 55;
                    offX = 35;
                } else {
                    offY = 60;
                    offX = 35;
                }
            } else if (this.moveLeft == 2) {
                if (this.frameIndex != 3) {
                    offY = 55;
                    offX = 35;
                } else {
                    offY = 60;
                    offX = 35;
                }
            } else if (this.moveLeft == 4) {
                if (this.frameIndex != 3) {
                    offY = 55;
                    offX = 35;
                } else {
                    offY = 60;
                    offX = 35;
                }
            }
            // Drawn before the layers, so this overlay sits behind the sprite; dialogFramesC must
            // hold at least two images while state is 14.
            GameScreen.drawImageRotated(g, GameScreen.dialogFramesC[this.stateTimer % 2], this.gameState + baseX - offX, this.moveUp + baseY - offY + 20, 0);
        }
        // State 2 makes the sprite blink: showLayers is true on an even stateTimer and false on an
        // odd one, and the timer is printed each call.
        if (this.state == 2) {
            System.out.println(new StringBuffer().append("actTimes=").append(this.stateTimer).toString());
            // No other branch in this method sets showLayers, so it keeps whichever value state 2
            // last gave it.
            if (this.stateTimer % 2 == 0) {
                System.out.println("t");
                this.showLayers = true;
            } else {
                System.out.println("f");
                this.showLayers = false;
            }
        }
        // The layers are drawn in the order x, yt, tou, wq, so later layers cover earlier ones.
        // The clip is reset first because the state 13 pass may have narrowed it.
        if (this.showLayers) {
            g.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
            // A layer is skipped when its image array is null or when its animation for animIndex
            // has no entry at frameIndex. A layer with a shorter animation therefore drops out for
            // the later frames while the others continue.
            if (this.xImages != null && this.frameIndex < this.xAnims[this.animIndex].length) {
                if (this.frameIndex == this.xAnims[this.animIndex].length) {
                    this.frameIndex = this.xAnims[this.animIndex].length - 1;
                }
                // The anim table maps animIndex and frameIndex to a frame number in xFrames. The
                // sprite origin is 20 pixels below moveUp + baseY, the same shift every overlay
                // uses.
                drawXLayer(g, this.gameState + baseX, this.moveUp + baseY + 20, this.xAnims[this.animIndex][this.frameIndex], 8192);
            }
            // The yt layer is drawn over x; its animation length also decides when an action ends.
            if (this.ytImages != null && this.frameIndex < this.ytAnims[this.animIndex].length) {
                if (this.frameIndex == this.ytAnims[this.animIndex].length) {
                    this.frameIndex = this.ytAnims[this.animIndex].length - 1;
                }
                drawYLayer(g, this.gameState + baseX, this.moveUp + baseY + 20, this.ytAnims[this.animIndex][this.frameIndex], 8192);
            }
            // The tou layer is drawn over yt.
            if (this.touImages != null && this.frameIndex < this.touAnims[this.animIndex].length) {
                if (this.frameIndex == this.touAnims[this.animIndex].length) {
                    this.frameIndex = this.touAnims[this.animIndex].length - 1;
                }
                drawTouLayer(g, this.gameState + baseX, this.moveUp + baseY + 20, this.touAnims[this.animIndex][this.frameIndex], 8192);
            }
            // The wq layer is drawn last, on top of the other three.
            if (this.wqImages != null && this.frameIndex < this.wqAnims[this.animIndex].length) {
                if (this.frameIndex == this.wqAnims[this.animIndex].length) {
                    this.frameIndex = this.wqAnims[this.animIndex].length - 1;
                }
                drawWqLayer(g, this.gameState + baseX, this.moveUp + baseY + 20, this.wqAnims[this.animIndex][this.frameIndex], 8192);
            }
        }
        // Front overlay for states 11 and 12 in the other facings: rotated 90 with offsets 30,40
        // for facing 2, 270 with 5,40 for facing 4, and 180 with 25,30 for facing 1. Facing 3 was
        // drawn behind the sprite earlier.
        if (this.state == 11 || this.state == 12) {
            if (this.moveLeft == 2) {
                if (this.stateTimer > 2 && this.frameIndex == 2) {
                    GameScreen.drawImageRotated(g, GameScreen.dialogImageB, this.gameState + baseX - 30, this.moveUp + baseY - 40 + 20, 90);
                }
            } else if (this.moveLeft == 4) {
                if (this.stateTimer > 2 && this.frameIndex == 2) {
                    GameScreen.drawImageRotated(g, GameScreen.dialogImageB, this.gameState + baseX - 5, this.moveUp + baseY - 40 + 20, 270);
                }
            } else if (this.moveLeft == 1 && this.stateTimer > 2 && this.frameIndex == 2) {
                GameScreen.drawImageRotated(g, GameScreen.dialogImageB, this.gameState + baseX - 25, this.moveUp + baseY - 30 + 20, 180);
            }
        }
        // Lower half of the state 13 overlay. The offsets match the upper pass.
        if (this.state == 13 && this.frameIndex == 2) {
            int offY = 0;
            int offX;
            if (this.moveLeft == 3 || this.moveLeft == 1) {
                offY = 35;
                offX = 35;
            } else if (this.moveLeft == 2) {
                offY = 45;
                offX = 50;
            } else if (this.moveLeft == 4) {
                offY = 45;
                offX = 20;
            } else {
                offX = 0;
            }
            // The clip begins half the image height further down, while the image keeps the same
            // origin as in the upper pass, so the two halves line up.
            g.setClip(this.gameState + baseX - offX, this.moveUp + baseY + GameScreen.dialogImageA.getHeight() / 2 - offY + 20, GameScreen.dialogImageA.getWidth(), GameScreen.dialogImageA.getHeight() / 2);
            // Same two-in-four blink as the upper half, so both halves appear and vanish together.
            if (this.tick % 4 <= 1) {
                GameScreen.drawImageRotated(g, GameScreen.dialogImageA, this.gameState + baseX - offX, this.moveUp + baseY - offY + 20, 0);
            }
            g.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        }
        // State 15 draws dialogImageE 15 pixels left of and 35 pixels above the sprite origin. For
        // skillId 2, 7, 12 or 15 it also draws an outlined message in colours 0 and 0xFFFF00 at
        // screenX - 40; any other skillId draws only the image.
        if (this.state == 15) {
            GameScreen.drawImage(g, GameScreen.dialogImageE, this.gameState + baseX - 15, this.moveUp + baseY - 55 + 20);
            g.setFont(BaseCanvas.messageFont);
            // The clip is set to a fixed 176 by 208 area rather than to BaseCanvas.screenWidth and
            // screenHeight.
            g.setClip(0, 0, 176, 208);
            if (this.skillId == 2) {
                GameScreen.drawOutlinedString(g, "寒冰斩可以使用", this.screenX - 40, this.screenY + 20, 0, 16776960);
            } else if (this.skillId == 7) {
                GameScreen.drawOutlinedString(g, "烈火斩可以使用", this.screenX - 40, this.screenY + 20, 0, 16776960);
            } else if (this.skillId == 12) {
                GameScreen.drawOutlinedString(g, "震地斩可以使用", this.screenX - 40, this.screenY + 20, 0, 16776960);
            } else if (this.skillId == 15) {
                GameScreen.drawOutlinedString(g, "无双斩可以使用", this.screenX - 40, this.screenY + 20, 0, 16776960);
            }
        }
        // Picks animIndex from state and facing (moveLeft 1 to 4) and sets frameIndex for the next
        // draw. The looping states 0 to 2 step every third tick; the timed actions derive
        // frameIndex from stateTimer. A facing outside 1 to 4 changes neither value, and a state
        // not listed leaves both alone.
        switch (this.state) {
            // State 0 loops animations 16 to 19, one per facing. frameIndex steps when tick is a
            // multiple of 3 and wraps to 0 at the wq animation's length, while the end check below
            // uses the yt animation's length.
            case 0:
                switch (this.moveLeft) {
                    case 1:
                        this.animIndex = 16;
                        // With tick at 3, 6, 9 the frame advances, so each frame is shown for
                        // three calls.
                        if (this.tick % 3 == 0L) {
                            this.frameIndex++;
                            if (this.frameIndex >= this.wqAnims[this.animIndex].length) {
                                this.frameIndex = 0;
                                break;
                            }
                        }
                        break;
                    case 2:
                        this.animIndex = 17;
                        if (this.tick % 3 == 0L) {
                            this.frameIndex++;
                            if (this.frameIndex >= this.wqAnims[this.animIndex].length) {
                                this.frameIndex = 0;
                                break;
                            }
                        }
                        break;
                    case 3:
                        this.animIndex = 18;
                        if (this.tick % 3 == 0L) {
                            this.frameIndex++;
                            if (this.frameIndex >= this.wqAnims[this.animIndex].length) {
                                this.frameIndex = 0;
                                break;
                            }
                        }
                        break;
                    case 4:
                        this.animIndex = 19;
                        if (this.tick % 3 == 0L) {
                            this.frameIndex++;
                            if (this.frameIndex >= this.wqAnims[this.animIndex].length) {
                                this.frameIndex = 0;
                                break;
                            }
                        }
                        break;
                }
                break;
            // State 1 loops animations 24 to 27 and wraps to frame 1 rather than 0, so frame 0
            // plays only once after setState(1).
            case 1:
                switch (this.moveLeft) {
                    case 1:
                        this.animIndex = 24;
                        if (this.tick % 3 == 0L) {
                            this.frameIndex++;
                            if (this.frameIndex >= this.wqAnims[this.animIndex].length) {
                                // Wrapping to 1 skips the first frame on every later loop.
                                this.frameIndex = 1;
                                break;
                            }
                        }
                        break;
                    case 2:
                        this.animIndex = 25;
                        if (this.tick % 3 == 0L) {
                            this.frameIndex++;
                            if (this.frameIndex >= this.wqAnims[this.animIndex].length) {
                                this.frameIndex = 1;
                                break;
                            }
                        }
                        break;
                    case 3:
                        this.animIndex = 26;
                        if (this.tick % 3 == 0L) {
                            this.frameIndex++;
                            if (this.frameIndex >= this.wqAnims[this.animIndex].length) {
                                this.frameIndex = 1;
                                break;
                            }
                        }
                        break;
                    case 4:
                        this.animIndex = 27;
                        if (this.tick % 3 == 0L) {
                            this.frameIndex++;
                            if (this.frameIndex >= this.wqAnims[this.animIndex].length) {
                                this.frameIndex = 1;
                                break;
                            }
                        }
                        break;
                }
                break;
            // State 2 loops the same animations 16 to 19 as state 0; only the blinking above
            // differs.
            case 2:
                switch (this.moveLeft) {
                    case 1:
                        this.animIndex = 16;
                        if (this.tick % 3 == 0L) {
                            this.frameIndex++;
                            if (this.frameIndex >= this.wqAnims[this.animIndex].length) {
                                this.frameIndex = 0;
                                break;
                            }
                        }
                        break;
                    case 2:
                        this.animIndex = 17;
                        if (this.tick % 3 == 0L) {
                            this.frameIndex++;
                            if (this.frameIndex >= this.wqAnims[this.animIndex].length) {
                                this.frameIndex = 0;
                                break;
                            }
                        }
                        break;
                    case 3:
                        this.animIndex = 18;
                        if (this.tick % 3 == 0L) {
                            this.frameIndex++;
                            if (this.frameIndex >= this.wqAnims[this.animIndex].length) {
                                this.frameIndex = 0;
                                break;
                            }
                        }
                        break;
                    case 4:
                        this.animIndex = 19;
                        if (this.tick % 3 == 0L) {
                            this.frameIndex++;
                            if (this.frameIndex >= this.wqAnims[this.animIndex].length) {
                                this.frameIndex = 0;
                                break;
                            }
                        }
                        break;
                }
                break;
            // States 5, 6 and 7 share one timeline: frameIndex is 0 up to stateTimer 2, 1 for 3 to
            // 5, 2 for 6 to 8, and 3 from 9 on. With a three-frame yt animation the action ends on
            // the call where stateTimer reaches 9.
            case 5:
                switch (this.moveLeft) {
                    case 1:
                        this.animIndex = 28;
                        // updateActors tests the frameIndex left by the previous call, before it
                        // is recomputed. It therefore runs on the calls where stateTimer is 7, 8
                        // and 9.
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        // When settings[0] is 1, sfxWav is disabled once, on the call where
                        // stateTimer is 5.
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        // The ranges use <= bounds, unlike states 11 to 13, which use < bounds and
                        // switch frames one call earlier.
                        if (this.stateTimer <= 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer > 2 && this.stateTimer <= 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer > 5 && this.stateTimer <= 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer > 8) {
                            this.frameIndex = 3;
                        }
                        // From frame 1 on, each call asks gameScreen to move. handleMove gets 3
                        // for facing 1, 4 for facing 2, 1 for facing 3 and 2 for facing 4, and
                        // this mapping repeats in every timed action.
                        if (this.frameIndex >= 1) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(3);
                            break;
                        }
                        break;
                    // Facing 2 of state 5 uses animation 29 and passes 4 to handleMove; the
                    // timeline is unchanged.
                    case 2:
                        this.animIndex = 29;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer <= 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer > 2 && this.stateTimer <= 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer > 5 && this.stateTimer <= 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer > 8) {
                            this.frameIndex = 3;
                        }
                        if (this.frameIndex >= 1) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(4);
                            break;
                        }
                        break;
                    // Facing 3 of state 5 uses animation 30 and passes 1 to handleMove.
                    case 3:
                        this.animIndex = 30;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer <= 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer > 2 && this.stateTimer <= 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer > 5 && this.stateTimer <= 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer > 8) {
                            this.frameIndex = 3;
                        }
                        if (this.frameIndex >= 1) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(1);
                            break;
                        }
                        break;
                    // Facing 4 of state 5 uses animation 31 and passes 2 to handleMove.
                    case 4:
                        this.animIndex = 31;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer <= 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer > 2 && this.stateTimer <= 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer > 5 && this.stateTimer <= 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer > 8) {
                            this.frameIndex = 3;
                        }
                        if (this.frameIndex >= 1) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(2);
                            break;
                        }
                        break;
                }
                break;
            // State 6 uses animations 32 to 35 with the same timeline, actor updates, sound step
            // and movement as state 5.
            case 6:
                switch (this.moveLeft) {
                    case 1:
                        this.animIndex = 32;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer <= 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer > 2 && this.stateTimer <= 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer > 5 && this.stateTimer <= 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer > 8) {
                            this.frameIndex = 3;
                        }
                        if (this.frameIndex >= 1) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(3);
                            break;
                        }
                        break;
                    // Facing 2 of state 6: animation 33, movement code 4.
                    case 2:
                        this.animIndex = 33;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer <= 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer > 2 && this.stateTimer <= 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer > 5 && this.stateTimer <= 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer > 8) {
                            this.frameIndex = 3;
                        }
                        if (this.frameIndex >= 1) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(4);
                            break;
                        }
                        break;
                    case 3:
                        this.animIndex = 34;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer <= 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer > 2 && this.stateTimer <= 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer > 5 && this.stateTimer <= 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer > 8) {
                            this.frameIndex = 3;
                        }
                        if (this.frameIndex >= 1) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(1);
                            break;
                        }
                        break;
                    case 4:
                        this.animIndex = 35;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer <= 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer > 2 && this.stateTimer <= 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer > 5 && this.stateTimer <= 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer > 8) {
                            this.frameIndex = 3;
                        }
                        if (this.frameIndex >= 1) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(2);
                            break;
                        }
                        break;
                }
                break;
            // State 7 uses animations 36 to 39 with the same timeline as states 5 and 6.
            case 7:
                switch (this.moveLeft) {
                    case 1:
                        this.animIndex = 36;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer <= 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer > 2 && this.stateTimer <= 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer > 5 && this.stateTimer <= 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer > 8) {
                            this.frameIndex = 3;
                        }
                        if (this.frameIndex >= 1) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(3);
                            break;
                        }
                        break;
                    case 2:
                        this.animIndex = 37;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer <= 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer > 2 && this.stateTimer <= 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer > 5 && this.stateTimer <= 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer > 8) {
                            this.frameIndex = 3;
                        }
                        if (this.frameIndex >= 1) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(4);
                            break;
                        }
                        break;
                    case 3:
                        this.animIndex = 38;
                        // Unlike the other facings, this one updates actors while the previous
                        // frame was 1, on the calls where stateTimer is 4, 5 and 6.
                        if (this.frameIndex == 1) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer <= 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer > 2 && this.stateTimer <= 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer > 5 && this.stateTimer <= 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer > 8) {
                            this.frameIndex = 3;
                        }
                        if (this.frameIndex >= 1) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(1);
                            break;
                        }
                        break;
                    case 4:
                        this.animIndex = 39;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer <= 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer > 2 && this.stateTimer <= 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer > 5 && this.stateTimer <= 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer > 8) {
                            this.frameIndex = 3;
                        }
                        if (this.frameIndex >= 1) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(2);
                            break;
                        }
                        break;
                }
                break;
            // States 11 and 12 use a five-step timeline: frameIndex 0 below stateTimer 2, 1 for 2
            // to 4, 2 for 5 to 7, 3 for 8 to 11, and 4 from 12, where dialogImageB is cleared.
            // State 11 uses animations 40 to 43.
            case 11:
                switch (this.moveLeft) {
                    case 1:
                        this.animIndex = 40;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        // Example: stateTimer 6 falls in the 5 to 7 range, giving frame 2, the
                        // frame on which the dialogImageB overlays are drawn.
                        if (this.stateTimer < 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer >= 2 && this.stateTimer < 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer >= 5 && this.stateTimer < 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer >= 8 && this.stateTimer < 12) {
                            this.frameIndex = 3;
                        } else if (this.stateTimer >= 12) {
                            this.frameIndex = 4;
                            // dialogImageB is set to null on every call from stateTimer 12 on. The
                            // overlays only draw it while frameIndex is 2, which is already past
                            // by then.
                            GameScreen.dialogImageB = null;
                        }
                        // Movement happens only while frameIndex is 2, on the calls where
                        // stateTimer is 5, 6 and 7.
                        if (this.frameIndex == 2) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(3);
                            break;
                        }
                        break;
                    case 2:
                        this.animIndex = 41;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer < 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer >= 2 && this.stateTimer < 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer >= 5 && this.stateTimer < 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer >= 8 && this.stateTimer < 12) {
                            this.frameIndex = 3;
                        } else if (this.stateTimer >= 12) {
                            this.frameIndex = 4;
                            GameScreen.dialogImageB = null;
                        }
                        if (this.frameIndex == 2) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(4);
                            break;
                        }
                        break;
                    case 3:
                        this.animIndex = 42;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer < 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer >= 2 && this.stateTimer < 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer >= 5 && this.stateTimer < 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer >= 8 && this.stateTimer < 12) {
                            this.frameIndex = 3;
                        } else if (this.stateTimer >= 12) {
                            this.frameIndex = 4;
                            GameScreen.dialogImageB = null;
                        }
                        if (this.frameIndex == 2) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(1);
                            break;
                        }
                        break;
                    case 4:
                        this.animIndex = 43;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer < 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer >= 2 && this.stateTimer < 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer >= 5 && this.stateTimer < 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer >= 8 && this.stateTimer < 12) {
                            this.frameIndex = 3;
                        } else if (this.stateTimer >= 12) {
                            this.frameIndex = 4;
                            GameScreen.dialogImageB = null;
                        }
                        if (this.frameIndex == 2) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(2);
                            break;
                        }
                        break;
                }
                break;
            // State 12 repeats state 11's timeline, overlay clearing and movement with animations
            // 44 to 47.
            case 12:
                switch (this.moveLeft) {
                    case 1:
                        this.animIndex = 44;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer < 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer >= 2 && this.stateTimer < 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer >= 5 && this.stateTimer < 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer >= 8 && this.stateTimer < 12) {
                            this.frameIndex = 3;
                        } else if (this.stateTimer >= 12) {
                            this.frameIndex = 4;
                            GameScreen.dialogImageB = null;
                        }
                        if (this.frameIndex == 2) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(3);
                            break;
                        }
                        break;
                    case 2:
                        this.animIndex = 45;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer < 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer >= 2 && this.stateTimer < 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer >= 5 && this.stateTimer < 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer >= 8 && this.stateTimer < 12) {
                            this.frameIndex = 3;
                        } else if (this.stateTimer >= 12) {
                            this.frameIndex = 4;
                            GameScreen.dialogImageB = null;
                        }
                        if (this.frameIndex == 2) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(4);
                            break;
                        }
                        break;
                    case 3:
                        this.animIndex = 46;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer < 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer >= 2 && this.stateTimer < 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer >= 5 && this.stateTimer < 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer >= 8 && this.stateTimer < 12) {
                            this.frameIndex = 3;
                        } else if (this.stateTimer >= 12) {
                            this.frameIndex = 4;
                            GameScreen.dialogImageB = null;
                        }
                        if (this.frameIndex == 2) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(1);
                            break;
                        }
                        break;
                    case 4:
                        this.animIndex = 47;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer < 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer >= 2 && this.stateTimer < 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer >= 5 && this.stateTimer < 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer >= 8 && this.stateTimer < 12) {
                            this.frameIndex = 3;
                        } else if (this.stateTimer >= 12) {
                            this.frameIndex = 4;
                            GameScreen.dialogImageB = null;
                        }
                        if (this.frameIndex == 2) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(2);
                            break;
                        }
                        break;
                }
                break;
            // State 13 uses animations 48 to 51: frameIndex 0 below stateTimer 2, 1 for 2 to 4, 2
            // for 5 to 7, and 3 from 8, where dialogImageA is cleared.
            case 13:
                switch (this.moveLeft) {
                    case 1:
                        this.animIndex = 48;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        // The blinking split overlay is drawn while frameIndex is 2, on the calls
                        // after stateTimer reaches 5.
                        if (this.stateTimer < 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer >= 2 && this.stateTimer < 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer >= 5 && this.stateTimer < 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer >= 8) {
                            this.frameIndex = 3;
                            // Cleared on every call from stateTimer 8 on, after the frame-2
                            // overlay passes are over.
                            GameScreen.dialogImageA = null;
                        }
                        // In this state movement comes first: it runs while frameIndex is 0 or 1,
                        // on the calls with stateTimer below 5.
                        if (this.frameIndex < 2) {
                            // actionCode 3 holds only for the rest of this call, since the next
                            // call resets it to 4 at the top.
                            this.actionCode = 3;
                            AppContext.gameScreen.handleMove(3);
                            break;
                        }
                        break;
                    case 2:
                        this.animIndex = 49;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer < 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer >= 2 && this.stateTimer < 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer >= 5 && this.stateTimer < 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer >= 8) {
                            this.frameIndex = 3;
                            GameScreen.dialogImageA = null;
                        }
                        if (this.frameIndex < 2) {
                            this.actionCode = 3;
                            AppContext.gameScreen.handleMove(4);
                            break;
                        }
                        break;
                    case 3:
                        this.animIndex = 50;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer < 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer >= 2 && this.stateTimer < 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer >= 5 && this.stateTimer < 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer >= 8) {
                            this.frameIndex = 3;
                            GameScreen.dialogImageA = null;
                        }
                        if (this.frameIndex < 2) {
                            this.actionCode = 3;
                            AppContext.gameScreen.handleMove(1);
                            break;
                        }
                        break;
                    case 4:
                        this.animIndex = 51;
                        if (this.frameIndex == 2) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (GameScreen.settings[0] == 1 && this.stateTimer == 5) {
                            AppContext.gameScreen.sfxWav.setEnabled(false);
                        }
                        if (this.stateTimer < 2) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer >= 2 && this.stateTimer < 5) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer >= 5 && this.stateTimer < 8) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer >= 8) {
                            this.frameIndex = 3;
                            GameScreen.dialogImageA = null;
                        }
                        if (this.frameIndex < 2) {
                            this.actionCode = 3;
                            AppContext.gameScreen.handleMove(2);
                            break;
                        }
                        break;
                }
                break;
            // State 14 uses animations 52 to 55. Frame 0 holds until stateTimer 21, frame 1 covers
            // 22 to 24 and frame 2 covers 25 to 27. From 28 each frame lasts four calls, reaching
            // frame 9 at 52 to 55. From 56 on no branch matches, so frameIndex keeps its last
            // value. No sound step is taken in this state.
            case 14:
                switch (this.moveLeft) {
                    case 1:
                        this.animIndex = 52;
                        // This uses the previous call's frameIndex, so actors update during frame
                        // 1 and frames 3 and later, but not during frames 0 and 2.
                        if (!(this.frameIndex == 0 || this.frameIndex == 2)) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (this.stateTimer < 22) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer >= 22 && this.stateTimer < 25) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer >= 25 && this.stateTimer < 28) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer >= 28 && this.stateTimer < 32) {
                            // Example: stateTimer 30 falls in 28 to 31 and gives frame 3, the
                            // first frame with movement and the one drawn with the taller overlay
                            // offset.
                            this.frameIndex = 3;
                        } else if (this.stateTimer >= 32 && this.stateTimer < 36) {
                            this.frameIndex = 4;
                        } else if (this.stateTimer >= 36 && this.stateTimer < 40) {
                            this.frameIndex = 5;
                        } else if (this.stateTimer >= 40 && this.stateTimer < 44) {
                            this.frameIndex = 6;
                        } else if (this.stateTimer >= 44 && this.stateTimer < 48) {
                            this.frameIndex = 7;
                        } else if (this.stateTimer >= 48 && this.stateTimer < 52) {
                            this.frameIndex = 8;
                        } else if (this.stateTimer >= 52 && this.stateTimer < 56) {
                            this.frameIndex = 9;
                        }
                        // Movement runs on each call once frameIndex passes 2, from stateTimer 28
                        // on.
                        if (this.frameIndex > 2) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(3);
                            break;
                        }
                        break;
                    case 2:
                        this.animIndex = 53;
                        if (!(this.frameIndex == 0 || this.frameIndex == 2)) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (this.stateTimer < 22) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer >= 22 && this.stateTimer < 25) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer >= 25 && this.stateTimer < 28) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer >= 28 && this.stateTimer < 32) {
                            this.frameIndex = 3;
                        } else if (this.stateTimer >= 32 && this.stateTimer < 36) {
                            this.frameIndex = 4;
                        } else if (this.stateTimer >= 36 && this.stateTimer < 40) {
                            this.frameIndex = 5;
                        } else if (this.stateTimer >= 40 && this.stateTimer < 44) {
                            this.frameIndex = 6;
                        } else if (this.stateTimer >= 44 && this.stateTimer < 48) {
                            this.frameIndex = 7;
                        } else if (this.stateTimer >= 48 && this.stateTimer < 52) {
                            this.frameIndex = 8;
                        } else if (this.stateTimer >= 52 && this.stateTimer < 56) {
                            this.frameIndex = 9;
                        }
                        if (this.frameIndex > 2) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(4);
                            break;
                        }
                        break;
                    case 3:
                        this.animIndex = 54;
                        if (!(this.frameIndex == 0 || this.frameIndex == 2)) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (this.stateTimer < 22) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer >= 22 && this.stateTimer < 25) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer >= 25 && this.stateTimer < 28) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer >= 28 && this.stateTimer < 32) {
                            this.frameIndex = 3;
                        } else if (this.stateTimer >= 32 && this.stateTimer < 36) {
                            this.frameIndex = 4;
                        } else if (this.stateTimer >= 36 && this.stateTimer < 40) {
                            this.frameIndex = 5;
                        } else if (this.stateTimer >= 40 && this.stateTimer < 44) {
                            this.frameIndex = 6;
                        } else if (this.stateTimer >= 44 && this.stateTimer < 48) {
                            this.frameIndex = 7;
                        } else if (this.stateTimer >= 48 && this.stateTimer < 52) {
                            this.frameIndex = 8;
                        } else if (this.stateTimer >= 52 && this.stateTimer < 56) {
                            this.frameIndex = 9;
                        }
                        if (this.frameIndex > 2) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(1);
                            break;
                        }
                        break;
                    case 4:
                        this.animIndex = 55;
                        if (!(this.frameIndex == 0 || this.frameIndex == 2)) {
                            AppContext.gameScreen.updateActors();
                        }
                        if (this.stateTimer < 22) {
                            this.frameIndex = 0;
                        } else if (this.stateTimer >= 22 && this.stateTimer < 25) {
                            this.frameIndex = 1;
                        } else if (this.stateTimer >= 25 && this.stateTimer < 28) {
                            this.frameIndex = 2;
                        } else if (this.stateTimer >= 28 && this.stateTimer < 32) {
                            this.frameIndex = 3;
                        } else if (this.stateTimer >= 32 && this.stateTimer < 36) {
                            this.frameIndex = 4;
                        } else if (this.stateTimer >= 36 && this.stateTimer < 40) {
                            this.frameIndex = 5;
                        } else if (this.stateTimer >= 40 && this.stateTimer < 44) {
                            this.frameIndex = 6;
                        } else if (this.stateTimer >= 44 && this.stateTimer < 48) {
                            this.frameIndex = 7;
                        } else if (this.stateTimer >= 48 && this.stateTimer < 52) {
                            this.frameIndex = 8;
                        } else if (this.stateTimer >= 52 && this.stateTimer < 56) {
                            this.frameIndex = 9;
                        }
                        if (this.frameIndex > 2) {
                            this.actionCode = 4;
                            AppContext.gameScreen.handleMove(2);
                            break;
                        }
                        break;
                }
                break;
            // State 15 uses animation 56 for every facing. Frame 0 applies only below stateTimer
            // 1, frame 1 for 1 to 19, and frame 2 from 20. Because the timer is incremented before
            // this point, the first call after setState(15) already sees 1.
            case 15:
                this.animIndex = 56;
                if (this.stateTimer < 1) {
                    this.frameIndex = 0;
                } else if (this.stateTimer >= 1 && this.stateTimer < 20) {
                    this.frameIndex = 1;
                } else {
                    this.frameIndex = 2;
                    // Cleared on every call from stateTimer 20 on.
                    GameScreen.dialogImageE = null;
                }
                break;
        }
        // Ends an action once frameIndex has run past the yt animation for animIndex. The check
        // follows the switch, so an out-of-range frame is never drawn. Looping states end here too
        // if their yt animation is shorter than the wq one they wrap on.
        if (this.frameIndex >= this.ytAnims[this.animIndex].length) {
            // 5000 is above the 4999 cap, so stateTimer stops counting until setState zeroes it.
            this.stateTimer = 5000;
            this.frameIndex = 0;
            this.state = 0;
            // Clears the shared busy flag in GameScreen and drops the overlay and cursor images
            // held in its static fields.
            GameScreen.busy = false;
            GameScreen.dialogFramesC = null;
            GameScreen.dialogImageB = null;
            GameScreen.dialogImageA = null;
            GameScreen.cursorIconA = null;
            GameScreen.cursorIconB = null;
            GameScreen.cursorIconC = null;
            GameScreen.cursorIconD = null;
        }
    }

    /**
     * Starts an action. Codes 1, 5 to 7 and 11 to 15 are accepted only from state 0, so they
     * cannot replace a running action. Every accepted code resets frameIndex to 0, and all of them
     * except 1 zero stateTimer, which restarts the timed frame schedule. Any other code, including
     * 0, changes nothing.
     */
    public final void setState(byte stateCode) {
        if (this.state == 0) {
            switch (stateCode) {
                case 1:
                    // State 1 leaves stateTimer alone because its frames step on tick, not on the
                    // timer.
                    this.state = 1;
                    this.frameIndex = 0;
                    break;
                case 5:
                    this.stateTimer = 0;
                    this.state = 5;
                    this.frameIndex = 0;
                    break;
                case 6:
                    this.stateTimer = 0;
                    this.state = 6;
                    this.frameIndex = 0;
                    break;
                case 7:
                    this.stateTimer = 0;
                    this.state = 7;
                    this.frameIndex = 0;
                    break;
                case 11:
                    this.stateTimer = 0;
                    this.state = 11;
                    this.frameIndex = 0;
                    break;
                case 12:
                    this.stateTimer = 0;
                    this.state = 12;
                    this.frameIndex = 0;
                    break;
                case 13:
                    this.stateTimer = 0;
                    this.state = 13;
                    this.frameIndex = 0;
                    break;
                case 14:
                    this.stateTimer = 0;
                    this.state = 14;
                    this.frameIndex = 0;
                    break;
                case 15:
                    this.stateTimer = 0;
                    this.state = 15;
                    this.frameIndex = 0;
                    break;
            }
        }
        // Checked after the switch and regardless of the current state, so code 2 also interrupts
        // a running action and restarts the timer.
        if (stateCode == 2) {
            this.stateTimer = 0;
            this.state = 2;
            this.frameIndex = 0;
        }
    }

    /**
     * Draws every part of yt frame anim at x,y plus the part's stored offsets, using the part's
     * image index. Here anim is a frame number taken from ytAnims, not an animation index. Mode
     * 8192 is the only value acted on; any other draws nothing.
     */
    private void drawYLayer(Graphics g, int x, int y, int anim, int mode) {
        if (mode == 8192) {
            for (int i = 0; i < this.ytFrames[anim].length; i++) {
                drawYImage(g, x + this.ytFrames[anim][i][1], y + this.ytFrames[anim][i][2], this.ytFrames[anim][i][0], mode);
            }
        }
    }

    /**
     * Same part loop over wqFrames; the parts are drawn in stored order, so later parts cover
     * earlier ones.
     */
    private void drawWqLayer(Graphics g, int x, int y, int anim, int mode) {
        if (mode == 8192) {
            for (int i = 0; i < this.wqFrames[anim].length; i++) {
                drawWqImage(g, x + this.wqFrames[anim][i][1], y + this.wqFrames[anim][i][2], this.wqFrames[anim][i][0], mode);
            }
        }
    }

    /**
     * Same part loop over touFrames; only mode 8192 draws.
     */
    private void drawTouLayer(Graphics g, int x, int y, int anim, int mode) {
        if (mode == 8192) {
            for (int i = 0; i < this.touFrames[anim].length; i++) {
                drawTouImage(g, x + this.touFrames[anim][i][1], y + this.touFrames[anim][i][2], this.touFrames[anim][i][0], mode);
            }
        }
    }

    /**
     * Same part loop over xFrames; x + the part's x offset gives its top-left.
     */
    private void drawXLayer(Graphics g, int x, int y, int anim, int mode) {
        if (mode == 8192) {
            for (int i = 0; i < this.xFrames[anim].length; i++) {
                drawXImage(g, x + this.xFrames[anim][i][1], y + this.xFrames[anim][i][2], this.xFrames[anim][i][0], mode);
            }
        }
    }

    /**
     * Skips a null slot, which is what a failed cut in loadYtImages leaves. Anchor 0 places the
     * image's top-left at x,y.
     */
    private void drawYImage(Graphics g, int x, int y, int image, int mode) {
        if (mode == 8192 && this.ytImages[image] != null) {
            g.drawImage(this.ytImages[image], x, y, 0);
        }
    }

    /**
     * Skips a null wq slot left by a failed cut; anchor 0 is top-left.
     */
    private void drawWqImage(Graphics g, int x, int y, int image, int mode) {
        if (mode == 8192 && this.wqImages[image] != null) {
            g.drawImage(this.wqImages[image], x, y, 0);
        }
    }

    /**
     * Skips a null tou slot left by a failed cut; anchor 0 is top-left.
     */
    private void drawTouImage(Graphics g, int x, int y, int image, int mode) {
        if (mode == 8192 && this.touImages[image] != null) {
            g.drawImage(this.touImages[image], x, y, 0);
        }
    }

    /**
     * Skips a null x slot left by a failed cut; anchor 0 is top-left.
     */
    private void drawXImage(Graphics g, int x, int y, int image, int mode) {
        if (mode == 8192 && this.xImages[image] != null) {
            g.drawImage(this.xImages[image], x, y, 0);
        }
    }

    int frameLimit = 50;
    int sizeLimit = 100;
    /**
     * One cut-out per yt rect, indexed by the first short of a frame part; a slot stays null if
     * its image could not be created.
     */
    public Image[] ytImages;
    /**
     * Per image: left, top, right and bottom of its area on the yt sheet.
     */
    public short[][] ytRects;
    /**
     * Per frame: its parts, each as image index, x offset and y offset from the sprite origin.
     */
    public short[][][] ytFrames;
    /**
     * Per animation: the frame numbers it plays in order. The length of ytAnims[animIndex] decides
     * when an action ends.
     */
    public short[][] ytAnims;
    /**
     * The x, tou and wq groups below follow the same images, rects, frames and anims layout as the
     * yt group, each cut from its own sheet.
     */
    public Image[] xImages;
    public short[][] xRects;
    public short[][][] xFrames;
    public short[][] xAnims;
    public Image[] touImages;
    public short[][] touRects;
    public short[][][] touFrames;
    public short[][] touAnims;
    public Image[] wqImages;
    public short[][] wqRects;
    public short[][][] wqFrames;
    /**
     * The wq anim lengths also set where the looping states 0 to 2 wrap.
     */
    public short[][] wqAnims;
    /**
     * Sheet of the set being cut. Each load*Images call replaces it, and the constructor clears it
     * once all four sets are cut.
     */
    Image sheet;
    /**
     * Loader for the set being parsed. It is replaced per set and cleared at the end of the
     * constructor, so the load*Images methods work only while it holds the matching pak.
     */
    ResourceLoader pak;
    /**
     * Scratch table for the most recently decoded entry, cleared between parses and at the end of
     * the constructor.
     */
    short[] rawData;
}
