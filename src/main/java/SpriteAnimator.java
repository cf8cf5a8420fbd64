/*
 * Builds a sprite from four part layers, named w, tou, x and y, and animates it by a state machine
 * that advances once per render call. The constructor decodes twelve short tables from one pack
 * and splits each with toRects, toFrames or toJagged. It then cuts each layer's sheet into part
 * images and turns background pixels transparent. Each render call draws the effect images and the
 * four layers with the current frameIndex, then picks animIndex and the next frameIndex from
 * state, facing and stateTick, and returns to idle once frameIndex passes the y animation's
 * length. setState starts actions, mostly only from idle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends Sprite, so state, stateTick, frameIndex, animIndex, facing, frameCount, posX, posY,
 * screenX, screenY, visible and moveStep, which are used here but not declared here, are inherited
 * fields. The four layers share one layout: Rects gives each part's source rectangle, Images holds
 * the cut part at the same index, Frames lists the parts of a frame with offsets, and Anims lists
 * frame numbers per animIndex.
 */
public final class SpriteAnimator extends Sprite {

    /**
     * The sheet currently being cut. Each load method replaces it, and the constructor drops it
     * after the last load.
     */
    Image sheet;
    /**
     * The pack that the load methods read their sheet from. The constructor points it at a new
     * pack before each load call, so it must be set before any load method runs.
     */
    ResourcePack pack;
    /**
     * Used only inside the constructor to read the twelve table files. It is released once all
     * tables are parsed.
     */
    ResourcePack loader;
    /**
     * One image per part, indexed like wRects. A slot stays null if createRGBImage failed, and
     * drawWPart skips null slots.
     */
    public Image[] wImages;
    /**
     * Row i is {left, top, right, bottom} in sheet pixels. Width is right minus left and height is
     * bottom minus top.
     */
    public short[][] wRects;
    /**
     * Row animIndex lists the frame numbers to play, indexed by frameIndex. render reads wAnims to
     * wrap idle and walk cycles.
     */
    public short[][] wAnims;
    /**
     * Frame f is a list of entries {part index, x offset, y offset}. The offsets are added to the
     * draw origin in drawWFrame.
     */
    public short[][][] wFrames;
    /**
     * Same four-array layout as the w layer, for the tou layer.
     */
    public Image[] touImages;
    public short[][] touRects;
    public short[][] touAnims;
    public short[][][] touFrames;
    /**
     * Same layout, for the x layer, which is drawn first and so lies under the others.
     */
    public Image[] xImages;
    public short[][] xRects;
    public short[][] xAnims;
    public short[][][] xFrames;
    /**
     * Same layout, for the y layer. Its Anims row lengths also decide when an action ends in
     * render.
     */
    public Image[] yImages;
    public short[][] yRects;
    public short[][] yAnims;
    public short[][][] yFrames;
    /**
     * Scratch holder for the decoded table being parsed. It is nulled between reads so only one
     * decoded table is referenced at a time.
     */
    short[] data;
    int tileWidth;
    int tileHeight;
    int cursorX;
    int cursorY;
    int bufferSize;
    int tick;
    int phase;
    int flag;

    /**
     * Sets fixed defaults, parses all tables, then cuts all images. The order matters: each Images
     * array is sized from its Rects table, so every Rects table is parsed before the image phase,
     * and each load method reads the pack field set just before it.
     */
    public SpriteAnimator() {
        tileWidth = 50;
        tileHeight = 100;
        cursorX = 0;
        cursorY = 0;
        bufferSize = 0;
        data = null;
        tick = 0;
        phase = 0;
        flag = 0;
        offsetX = 0;
        offsetY = 0;
        speedX = 0;
        speedY = 0;
        boundsWidth = 150;
        boundsHeight = 150;
        hitWidth = 30;
        hitHeight = 24;
        moveStep = 4;
        hitOffsetX = 30;
        hitOffsetY = 20;
        hitRadius = 35;
        skillId = 1;
        footOffsetX = -11;
        footOffsetY = 7;
        footWidth = 22;
        footHeight = 20;
        // Every table below is read from this one pack, in the order rects, frames, animations for
        // the y, x, tou and w layers.
        loader = new ResourcePack("/rls.pak", true);
        data = null;
        // Each table is passed through GameScreen.decodeShortArray and then split by the matching
        // parser. The t files go to toRects, the f files to toFrames, and the a files to toJagged.
        data = GameScreen.decodeShortArray(loader.readData("/yt.txt"));
        yRects = toRects(data);
        data = null;
        data = GameScreen.decodeShortArray(loader.readData("/yf.txt"));
        yFrames = toFrames(data);
        data = null;
        data = GameScreen.decodeShortArray(loader.readData("/ya.txt"));
        yAnims = toJagged(data);
        data = null;
        data = GameScreen.decodeShortArray(loader.readData("/xt.txt"));
        xRects = toRects(data);
        data = null;
        data = GameScreen.decodeShortArray(loader.readData("/xf.txt"));
        xFrames = toFrames(data);
        data = null;
        data = GameScreen.decodeShortArray(loader.readData("/xa.txt"));
        xAnims = toJagged(data);
        data = null;
        data = GameScreen.decodeShortArray(loader.readData("/tout.txt"));
        touRects = toRects(data);
        data = null;
        data = GameScreen.decodeShortArray(loader.readData("/touf.txt"));
        touFrames = toFrames(data);
        data = null;
        data = GameScreen.decodeShortArray(loader.readData("/toua.txt"));
        touAnims = toJagged(data);
        data = null;
        data = GameScreen.decodeShortArray(loader.readData("/wqt.txt"));
        wRects = toRects(data);
        data = null;
        data = GameScreen.decodeShortArray(loader.readData("/wqf.txt"));
        wFrames = toFrames(data);
        data = null;
        data = GameScreen.decodeShortArray(loader.readData("/wqa.txt"));
        wAnims = toJagged(data);
        // Drops the table pack and the last decoded array before System.gc, so the tables no
        // longer hold memory while the larger sheets load.
        loader = null;
        data = null;
        System.gc();
        pack = null;
        // Each layer's images come from their own pack. The pack field is replaced before each
        // load call because the load methods read it.
        pack = new ResourcePack("/yt.pak", true);
        // Sized to the rect count, so part index i in the Frames table maps to yImages[i].
        yImages = new Image[yRects.length];
        loadYImages("/y0.png");
        pack = null;
        pack = new ResourcePack("/xt.pak", true);
        xImages = new Image[xRects.length];
        loadXImages("/x0.png");
        pack = null;
        pack = new ResourcePack("/tt.pak", true);
        touImages = new Image[touRects.length];
        loadTouImages("/tou0.png");
        pack = null;
        pack = new ResourcePack("/wt.pak", true);
        wImages = new Image[wRects.length];
        loadWImages("/w1.png");
        // Clears the field that still refers to the last sheet, so the garbage collection that
        // follows can reclaim it.
        sheet = null;
        System.gc();
        // Runs only after all four layers have their images and tables.
        initialize();
        pack = null;
        data = null;
        System.gc();
    }

    /**
     * Reads the count from source[1] and copies four shorts per rect starting at source[2];
     * source[0] is not read. Example: with source[1] = 2, rect 0 is source[2..5] and rect 1 is
     * source[6..9].
     */
    private static short[][] toRects(short[] source) {
        // A count of 0 gives an empty array, and the layer then has no parts to cut or draw.
        short[][] result = new short[source[1]][4];

        for (int i = 0; i < result.length; ++i) {
            for (int j = 0; j < 4; ++j) {
                result[i][j] = source[i * 4 + j + 2];
            }
        }

        return result;
    }

    /**
     * Layout: source[1] holds the group count, source[2..] the group sizes, then one skipped
     * short, then each group's values, each followed by one skipped short. Example: count 2 with
     * sizes 3 and 2 puts group 0 at source[5..7], skips source[8], and puts group 1 at
     * source[9..10].
     */
    private static short[][] toJagged(short[] source) {
        int groupCount = source[1];
        short[][] result = new short[groupCount][];
        int counter = 0;
        // Points just past the size list plus one skipped short. With 2 groups it starts at 5.
        int offset = 2 + groupCount + 1;

        for (int g = 0; g < groupCount; ++g) {
            short[] group = new short[source[2 + g]];
            // counter still holds the previous group's length plus one, so this steps over that
            // group and its trailing skipped short. For the first group counter is 0.
            offset += counter;
            counter = 0;

            for (int i = 0; i < group.length; ++i) {
                group[i] = source[offset + i];
                ++counter;
            }

            // Counts the skipped short that follows each group, so the next offset lands on the
            // next group's first value.
            ++counter;
            result[g] = group;
        }

        return result;
    }

    /**
     * Same header and spacing as toJagged, but each entry is three shorts: part index, x and y.
     * Each group becomes an array sized exactly to its own count.
     */
    private static short[][][] toFrames(short[] source) {
        int groupCount = source[1];
        short[] groupSizes = new short[groupCount];

        for (int i = 0; i < groupSizes.length; ++i) {
            groupSizes[i] = source[2 + i];
        }

        for (int i = 0; i < groupSizes.length; ++i) {
            if (groupSizes[0] < groupSizes[i]) {
                groupSizes[0] = groupSizes[i];
            }
        }

        short[][][] result = new short[groupCount][groupSizes[0]][3];
        int counter = 0;
        // Starts past the size list and one skipped short. Example: with 2 groups of sizes 2 and
        // 1, group 0 reads source[5..10], source[11] is skipped, and group 1 reads source[12..14].
        int offset = 2 + groupCount + 1;

        for (int g = 0; g < groupCount; ++g) {
            short[][] group = new short[source[2 + g]][3];
            // Adds three shorts per entry of the previous group plus its skipped short. In the
            // example that is 2 * 3 + 1 = 7, giving 5 + 7 = 12.
            offset += counter;
            counter = 0;

            for (int i = 0; i < group.length; ++i) {
                for (int j = 0; j < 3; ++j) {
                    // Entry i, field j sits at offset + i * 3 + j. Field 0 is the part index and
                    // fields 1 and 2 are the draw offsets.
                    group[i][j] = source[offset + i * 3 + j];
                    ++counter;
                }
            }

            ++counter;
            result[g] = group;
        }

        return result;
    }

    /**
     * Cuts one tou image per rect out of the sheet named by path in the current pack. touRects
     * must be parsed and touImages allocated with the same length before this runs.
     */
    public final void loadTouImages(String path) {
        sheet = pack.loadImage(path);

        for (int i = 0; i < touRects.length; ++i) {
            // Makes a mutable scratch image of the rect's size. Example: rect {10, 20, 40, 70}
            // gives 30 by 50 pixels and an rgb buffer of 1500 ints.
            Image img = Image.createImage(touRects[i][2] - touRects[i][0], touRects[i][3] - touRects[i][1]);
            int[] rgb = new int[(touRects[i][2] - touRects[i][0]) * (touRects[i][3] - touRects[i][1])];
            short regionX = touRects[i][0];
            short regionY = touRects[i][1];

            Graphics g2 = img.getGraphics();
            // The scratch image is filled with white first, so sheet areas outside the rect, or
            // transparent ones, read back as white instead of undefined pixels.
            g2.setColor(16777215);
            g2.fillRect(0, 0, img.getWidth(), img.getHeight());
            // Shifting the sheet by minus the rect's top-left places the rect's corner at (0, 0).
            // The scratch image's own bounds then crop it to the rect.
            g2.drawImage(sheet, -regionX, -regionY, 0);

            // Reads the whole scratch image row by row, with the scanlength equal to the width, so
            // pixel (x, y) lands at rgb[y * width + x].
            img.getRGB(rgb, 0, touRects[i][2] - touRects[i][0], 0, 0, touRects[i][2] - touRects[i][0], touRects[i][3] - touRects[i][1]);

            // background colour becomes fully transparent
            for (int p = 0; p < rgb.length; ++p) {
                if (rgb[p] == GameCanvas.bgColor) {
                    rgb[p] = 0;
                }
            }

            // If this fails, touImages[i] stays null and the loop goes on with the next rect.
            // drawTouPart skips null slots, so that part is just not drawn.
            try {
                touImages[i] = Image.createRGBImage(rgb, touRects[i][2] - touRects[i][0], touRects[i][3] - touRects[i][1], true);
            } catch (Exception e) {
                System.out.println("eeeeeeee   " + i + "   " + e);
            }
        }
    }

    /**
     * Same cutting steps as loadTouImages, for the y layer, using yRects and filling yImages.
     */
    public final void loadYImages(String path) {
        sheet = pack.loadImage(path);

        for (int i = 0; i < yRects.length; ++i) {
            Image img = Image.createImage(yRects[i][2] - yRects[i][0], yRects[i][3] - yRects[i][1]);
            int[] rgb = new int[(yRects[i][2] - yRects[i][0]) * (yRects[i][3] - yRects[i][1])];
            short regionX = yRects[i][0];
            short regionY = yRects[i][1];

            Graphics g2 = img.getGraphics();
            g2.setColor(16777215);
            g2.fillRect(0, 0, img.getWidth(), img.getHeight());
            g2.drawImage(sheet, -regionX, -regionY, 0);

            img.getRGB(rgb, 0, yRects[i][2] - yRects[i][0], 0, 0, yRects[i][2] - yRects[i][0], yRects[i][3] - yRects[i][1]);

            for (int p = 0; p < rgb.length; ++p) {
                if (rgb[p] == GameCanvas.bgColor) {
                    rgb[p] = 0;
                }
            }

            // A failed createRGBImage leaves yImages[i] null without any message, and drawYPart
            // then skips that part.
            try {
                yImages[i] = Image.createRGBImage(rgb, yRects[i][2] - yRects[i][0], yRects[i][3] - yRects[i][1], true);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Same cutting steps as loadTouImages, for the x layer, using xRects and filling xImages.
     */
    public final void loadXImages(String path) {
        sheet = pack.loadImage(path);

        for (int i = 0; i < xRects.length; ++i) {
            Image img = Image.createImage(xRects[i][2] - xRects[i][0], xRects[i][3] - xRects[i][1]);
            int[] rgb = new int[(xRects[i][2] - xRects[i][0]) * (xRects[i][3] - xRects[i][1])];
            short regionX = xRects[i][0];
            short regionY = xRects[i][1];

            Graphics g2 = img.getGraphics();
            g2.setColor(16777215);
            g2.fillRect(0, 0, img.getWidth(), img.getHeight());
            g2.drawImage(sheet, -regionX, -regionY, 0);

            img.getRGB(rgb, 0, xRects[i][2] - xRects[i][0], 0, 0, xRects[i][2] - xRects[i][0], xRects[i][3] - xRects[i][1]);

            for (int p = 0; p < rgb.length; ++p) {
                if (rgb[p] == GameCanvas.bgColor) {
                    rgb[p] = 0;
                }
            }

            try {
                xImages[i] = Image.createRGBImage(rgb, xRects[i][2] - xRects[i][0], xRects[i][3] - xRects[i][1], true);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Same cutting steps as loadTouImages, for the w layer, using wRects and filling wImages. The
     * constructor calls it with the sheet w1.png.
     */
    public final void loadWImages(String path) {
        sheet = pack.loadImage(path);

        for (int i = 0; i < wRects.length; ++i) {
            Image img = Image.createImage(wRects[i][2] - wRects[i][0], wRects[i][3] - wRects[i][1]);
            int[] rgb = new int[(wRects[i][2] - wRects[i][0]) * (wRects[i][3] - wRects[i][1])];
            short regionX = wRects[i][0];
            short regionY = wRects[i][1];

            Graphics g2 = img.getGraphics();
            g2.setColor(16777215);
            g2.fillRect(0, 0, img.getWidth(), img.getHeight());
            g2.drawImage(sheet, -regionX, -regionY, 0);

            img.getRGB(rgb, 0, wRects[i][2] - wRects[i][0], 0, 0, wRects[i][2] - wRects[i][0], wRects[i][3] - wRects[i][1]);

            for (int p = 0; p < rgb.length; ++p) {
                if (rgb[p] == GameCanvas.bgColor) {
                    rgb[p] = 0;
                }
            }

            try {
                wImages[i] = Image.createRGBImage(rgb, wRects[i][2] - wRects[i][0], wRects[i][3] - wRects[i][1], true);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns to idle with stateTick at 4999. render only increments stateTick while it is below
     * 4999, so the counter stays frozen until setState sets it to 0. frameIndex is left as it is.
     */
    public final void reset() {
        stateTick = 4999;
        state = 0;
    }

    @Override
    public final void render(Graphics g, int viewX, int viewY) {
        // frameCount paces the idle and walk cycles and the flicker of the effect image. It grows
        // on every call, whatever the state.
        ++frameCount;
        // setState sets stateTick to 0, so the first call of an action sees tick 1. The end of an
        // action sets 5000, which stops the counter there.
        if (stateTick < 4999) {
            ++stateTick;
        }
        // screenX and screenY are used below for the state 15 message. The drawing code adds viewX
        // and viewY itself.
        screenX = posX + viewX;
        screenY = posY + viewY;
        // Walking lasts only while a direction key is held. With no key held it falls back to idle
        // at frame 0 before anything is drawn.
        if (state == 1 && !GameScreen.upPressed && !GameScreen.downPressed && !GameScreen.leftPressed && !GameScreen.rightPressed) {
            frameIndex = 0;
            state = 0;
        }
        // Resets the step to 4 on every call. Action states raise it below, on the calls where
        // they move the player.
        moveStep = 4;
        // Drawn before the effect images and the layers, so all of them appear over it.
        GameScreen.fillCircle(g, screenX, screenY + 20, 18, 12, 0, 0, 0);
        // upper half of the quake effect, drawn behind the sprite
        if (state == 13 && frameIndex == 2) {
            // Facings outside 1..4 keep offsets of 0.
            int offsetY = 0;
            int offsetX = 0;
            // Facings 1 and 3 share one offset. Example: facing 2 puts the image's top-left at
            // (posX + viewX - 50, posY + viewY - 25).
            if (facing == 3 || facing == 1) {
                offsetX = 35;
                offsetY = 35;
            } else if (facing == 2) {
                offsetX = 50;
                offsetY = 45;
            } else if (facing == 4) {
                offsetX = 20;
                offsetY = 45;
            }
            // The clip height is half the image, with its top at the draw origin, so only the
            // upper half shows behind the layers.
            g.setClip(posX + viewX - offsetX, posY + viewY - offsetY + 20, GameScreen.dizhenImage.getWidth(), GameScreen.dizhenImage.getHeight() / 2);
            // Draws on the two calls out of every four where frameCount % 4 is 0 or 1, which makes
            // the image flicker.
            if (frameCount % 4L <= 1L) {
                GameScreen.drawRotatedImage(g, GameScreen.dizhenImage, posX + viewX - offsetX, posY + viewY - offsetY + 20, 0);
            }
            // Restores the full-screen clip so the layers are not cut to the effect's rectangle.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        // Drawn before the layers every call in state 14, so it sits behind the sprite.
        if (state == 14) {
            int offsetX = 0;
            int offsetY = 0;
            if (facing == 3 || facing == 1) {
                offsetX = 35;
                // Every facing gives the same offsets: x 35, and y 60 on frame 3 or 55 otherwise.
                // With 55, the image's top lands at posY + viewY - 35.
                offsetY = frameIndex != 3 ? 55 : 60;
            } else if (facing == 2) {
                offsetX = 35;
                offsetY = frameIndex != 3 ? 55 : 60;
            } else if (facing == 4) {
                offsetX = 35;
                offsetY = frameIndex != 3 ? 55 : 60;
            }
            // Alternates between skillImages[0] and skillImages[1] on each call as stateTick goes
            // up by one.
            Image skillImg = GameScreen.skillImages[stateTick % 2];
            GameScreen.drawRotatedImage(g, skillImg, posX + viewX - offsetX, posY + viewY - offsetY + 20, 0);
        }
        if (state == 2) {
            // After setState(2) the first call sees tick 1 and hides the layers, the next shows
            // them, and so on, giving a blink.
            visible = stateTick % 2 == 0;
        }
        if (visible) {
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // The layers are drawn in the order x, y, tou, w, so w ends up on top. A layer whose
            // animation row is shorter than frameIndex is skipped for that call.
            if (xImages != null && frameIndex < xAnims[animIndex].length) {
                if (frameIndex == xAnims[animIndex].length) {
                    frameIndex = xAnims[animIndex].length - 1;
                }
                // Every layer is drawn from the same origin, 20 pixels below posY + viewY, and its
                // frame entries add their own offsets.
                drawXFrame(g, posX + viewX, posY + viewY + 20, xAnims[animIndex][frameIndex], 8192);
            }
            if (yImages != null && frameIndex < yAnims[animIndex].length) {
                if (frameIndex == yAnims[animIndex].length) {
                    frameIndex = yAnims[animIndex].length - 1;
                }
                drawYFrame(g, posX + viewX, posY + viewY + 20, yAnims[animIndex][frameIndex], 8192);
            }
            // Looks up the frame number in touAnims with the same animIndex and frameIndex as the
            // other layers, so all four rows have to line up frame for frame.
            if (touImages != null && frameIndex < touAnims[animIndex].length) {
                if (frameIndex == touAnims[animIndex].length) {
                    frameIndex = touAnims[animIndex].length - 1;
                }
                drawTouFrame(g, posX + viewX, posY + viewY + 20, touAnims[animIndex][frameIndex], 8192);
            }
            if (wImages != null && frameIndex < wAnims[animIndex].length) {
                if (frameIndex == wAnims[animIndex].length) {
                    frameIndex = wAnims[animIndex].length - 1;
                }
                drawWFrame(g, posX + viewX, posY + viewY + 20, wAnims[animIndex][frameIndex], 8192);
            }
        }
        // lower half of the quake effect, drawn over the sprite
        if (state == 13 && frameIndex == 2) {
            int offsetY = 0;
            int offsetX = 0;
            if (facing == 3 || facing == 1) {
                offsetX = 35;
                offsetY = 35;
            } else if (facing == 2) {
                offsetX = 50;
                offsetY = 45;
            } else if (facing == 4) {
                offsetX = 20;
                offsetY = 45;
            }
            // The clip starts half the image height lower while the image is drawn at the same
            // origin. Together with the upper clip this shows the whole image, and this half
            // covers the layers.
            g.setClip(posX + viewX - offsetX, posY + viewY + GameScreen.dizhenImage.getHeight() / 2 - offsetY + 20, GameScreen.dizhenImage.getWidth(), GameScreen.dizhenImage.getHeight() / 2);
            if (frameCount % 4L <= 1L) {
                // Uses the same frameCount test as the upper half, so both halves appear and
                // vanish together.
                GameScreen.drawRotatedImage(g, GameScreen.dizhenImage, posX + viewX - offsetX, posY + viewY - offsetY + 20, 0);
            }
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        // Draws the titleImage2 banner above the sprite, 15 pixels left of posX + viewX and 35
        // pixels above posY + viewY.
        if (state == 15) {
            GameScreen.drawImage(g, GameScreen.titleImage2, posX + viewX - 15, posY + viewY - 55 + 20);
            g.setFont(GameCanvas.smallFont);
            // The message is drawn with a fixed 176 by 220 clip rather than the GameCanvas screen
            // size.
            g.setClip(0, 0, 176, 220);
            // Only skillId 2, 7, 12 and 15 show a message; any other value shows the image alone.
            if (skillId == 2) {
                GameScreen.drawOutlinedString(g, "寒冰斩可以使用", screenX - 40, screenY + 20, 0, 16776960);
            } else if (skillId == 7) {
                GameScreen.drawOutlinedString(g, "烈火斩可以使用", screenX - 40, screenY + 20, 0, 16776960);
            } else if (skillId == 12) {
                GameScreen.drawOutlinedString(g, "震地斩可以使用", screenX - 40, screenY + 20, 0, 16776960);
            } else if (skillId == 15) {
                GameScreen.drawOutlinedString(g, "无双斩可以使用", screenX - 40, screenY + 20, 0, 16776960);
            }
        }

        // Each state maps facing 1..4 to animIndex = base + facing - 1. The bases are: 0 and 2 → 16, 1
        // → 24, 5 → 28, 6 → 32, 7 → 36, 11 → 40, 12 → 44, 13 → 48, 14 → 52. State 15 always uses
        // 56. A facing outside 1..4 keeps the previous animIndex.
        switch (state) {
            // Idle loops through the row's frames, moving on once every three calls. Example: a
            // 4-frame row shows 0, 1, 2, 3 and then wraps to 0.
            case 0:
                switch (facing) {
                    case 1:
                        animIndex = 16;
                        if (frameCount % 3L == 0L) {
                            ++frameIndex;
                            // The wrap uses wAnims' length, while the end-of-action check below
                            // uses yAnims, so idle keeps cycling for as long as the y row is
                            // longer than every frameIndex reached here.
                            if (frameIndex >= wAnims[animIndex].length) {
                                frameIndex = 0;
                            }
                        }
                        break;
                    case 2:
                        animIndex = 17;
                        if (frameCount % 3L == 0L) {
                            ++frameIndex;
                            if (frameIndex >= wAnims[animIndex].length) {
                                frameIndex = 0;
                            }
                        }
                        break;
                    case 3:
                        animIndex = 18;
                        if (frameCount % 3L == 0L) {
                            ++frameIndex;
                            if (frameIndex >= wAnims[animIndex].length) {
                                frameIndex = 0;
                            }
                        }
                        break;
                    case 4:
                        animIndex = 19;
                        if (frameCount % 3L == 0L) {
                            ++frameIndex;
                            if (frameIndex >= wAnims[animIndex].length) {
                                frameIndex = 0;
                            }
                        }
                }
                break;
            // Walking advances once every two calls and wraps to frame 1, not 0. Example: a
            // 5-frame row plays 1, 2, 3, 4, 1, 2, and so on, and frame 0 is shown only when the
            // walk starts.
            case 1:
                switch (facing) {
                    case 1:
                        animIndex = 24;
                        if (frameCount % 2L == 0L) {
                            ++frameIndex;
                            if (frameIndex >= wAnims[animIndex].length) {
                                frameIndex = 1;
                            }
                        }
                        break;
                    case 2:
                        animIndex = 25;
                        if (frameCount % 2L == 0L) {
                            ++frameIndex;
                            if (frameIndex >= wAnims[animIndex].length) {
                                frameIndex = 1;
                            }
                        }
                        break;
                    case 3:
                        animIndex = 26;
                        if (frameCount % 2L == 0L) {
                            ++frameIndex;
                            if (frameIndex >= wAnims[animIndex].length) {
                                frameIndex = 1;
                            }
                        }
                        break;
                    case 4:
                        animIndex = 27;
                        if (frameCount % 2L == 0L) {
                            ++frameIndex;
                            if (frameIndex >= wAnims[animIndex].length) {
                                frameIndex = 1;
                            }
                        }
                }
                break;
            // The blink state reuses the idle animations and pacing, so the sprite keeps its idle
            // motion while it flashes.
            case 2:
                switch (facing) {
                    case 1:
                        animIndex = 16;
                        if (frameCount % 3L == 0L) {
                            ++frameIndex;
                            if (frameIndex >= wAnims[animIndex].length) {
                                frameIndex = 0;
                            }
                        }
                        break;
                    case 2:
                        animIndex = 17;
                        if (frameCount % 3L == 0L) {
                            ++frameIndex;
                            if (frameIndex >= wAnims[animIndex].length) {
                                frameIndex = 0;
                            }
                        }
                        break;
                    case 3:
                        animIndex = 18;
                        if (frameCount % 3L == 0L) {
                            ++frameIndex;
                            if (frameIndex >= wAnims[animIndex].length) {
                                frameIndex = 0;
                            }
                        }
                        break;
                    case 4:
                        animIndex = 19;
                        if (frameCount % 3L == 0L) {
                            ++frameIndex;
                            if (frameIndex >= wAnims[animIndex].length) {
                                frameIndex = 0;
                            }
                        }
                }
                break;
            case 5:
                switch (facing) {
                    case 1:
                        // States 5, 6 and 7 share this timeline. The first call after setState()
                        // sees stateTick 1. Frame 0 covers tick 1, frame 1 covers ticks 2-3, frame
                        // 2 covers ticks 4-5, and frame 3 covers tick 6 onward. The frameIndex ==
                        // 2 test runs before this call's update, so keepPlayerOnScreen() runs on ticks 5
                        // and 6, while moveStep and movePlayer apply on ticks 4 and 5.
                        animIndex = 28;
                        if (frameIndex == 2) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        // The sound plays once, on tick 2, and only while GameScreen.flags[0] is
                        // 1.
                        if (GameScreen.flags[0] == 1 && stateTick == 2) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick <= 1) {
                            frameIndex = 0;
                        } else if (stateTick > 1 && stateTick <= 3) {
                            frameIndex = 1;
                        } else if (stateTick > 3 && stateTick <= 5) {
                            frameIndex = 2;
                        } else if (stateTick > 5) {
                            frameIndex = 3;
                        }
                        // The move runs after this call's frame is chosen. The keepPlayerOnScreen
                        // test above uses the frame from the previous call.
                        if (frameIndex == 2) {
                            moveStep = 10;
                            // The movePlayer argument depends on facing: 1 → 3, 2 → 4, 3 → 1, 4 → 2.
                            // The same mapping is used in every action state.
                            AppDisplay.gameScreen.movePlayer(3);
                        }
                        break;
                    // Same steps as facing 1, with animIndex 29 and movePlayer(4).
                    case 2:
                        animIndex = 29;
                        if (frameIndex == 2) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 2) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick <= 1) {
                            frameIndex = 0;
                        } else if (stateTick > 1 && stateTick <= 3) {
                            frameIndex = 1;
                        } else if (stateTick > 3 && stateTick <= 5) {
                            frameIndex = 2;
                        } else if (stateTick > 5) {
                            frameIndex = 3;
                        }
                        if (frameIndex == 2) {
                            moveStep = 10;
                            AppDisplay.gameScreen.movePlayer(4);
                        }
                        break;
                    case 3:
                        animIndex = 30;
                        if (frameIndex == 2) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 2) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick <= 1) {
                            frameIndex = 0;
                        } else if (stateTick > 1 && stateTick <= 3) {
                            frameIndex = 1;
                        } else if (stateTick > 3 && stateTick <= 5) {
                            frameIndex = 2;
                        } else if (stateTick > 5) {
                            frameIndex = 3;
                        }
                        if (frameIndex == 2) {
                            moveStep = 10;
                            AppDisplay.gameScreen.movePlayer(1);
                        }
                        break;
                    case 4:
                        animIndex = 31;
                        if (frameIndex == 2) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 2) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick <= 1) {
                            frameIndex = 0;
                        } else if (stateTick > 1 && stateTick <= 3) {
                            frameIndex = 1;
                        } else if (stateTick > 3 && stateTick <= 5) {
                            frameIndex = 2;
                        } else if (stateTick > 5) {
                            frameIndex = 3;
                        }
                        if (frameIndex == 2) {
                            moveStep = 10;
                            AppDisplay.gameScreen.movePlayer(2);
                        }
                }
                break;
            // Same timeline, sound tick and movement as state 5, with animIndex 32 to 35.
            case 6:
                switch (facing) {
                    case 1:
                        animIndex = 32;
                        if (frameIndex == 2) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 2) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick <= 1) {
                            frameIndex = 0;
                        } else if (stateTick > 1 && stateTick <= 3) {
                            frameIndex = 1;
                        } else if (stateTick > 3 && stateTick <= 5) {
                            frameIndex = 2;
                        } else if (stateTick > 5) {
                            // Frame 3 is held from tick 6 on. The action ends on the first call
                            // where this frame is not below the y row's length, for example tick 6
                            // if yAnims[32] has 3 frames.
                            frameIndex = 3;
                        }
                        if (frameIndex == 2) {
                            moveStep = 10;
                            AppDisplay.gameScreen.movePlayer(3);
                        }
                        break;
                    case 2:
                        animIndex = 33;
                        if (frameIndex == 2) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 2) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick <= 1) {
                            frameIndex = 0;
                        } else if (stateTick > 1 && stateTick <= 3) {
                            frameIndex = 1;
                        } else if (stateTick > 3 && stateTick <= 5) {
                            frameIndex = 2;
                        } else if (stateTick > 5) {
                            frameIndex = 3;
                        }
                        if (frameIndex == 2) {
                            moveStep = 10;
                            AppDisplay.gameScreen.movePlayer(4);
                        }
                        break;
                    case 3:
                        animIndex = 34;
                        if (frameIndex == 2) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 2) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick <= 1) {
                            frameIndex = 0;
                        } else if (stateTick > 1 && stateTick <= 3) {
                            frameIndex = 1;
                        } else if (stateTick > 3 && stateTick <= 5) {
                            frameIndex = 2;
                        } else if (stateTick > 5) {
                            frameIndex = 3;
                        }
                        if (frameIndex == 2) {
                            moveStep = 10;
                            AppDisplay.gameScreen.movePlayer(1);
                        }
                        break;
                    case 4:
                        animIndex = 35;
                        if (frameIndex == 2) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 2) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick <= 1) {
                            frameIndex = 0;
                        } else if (stateTick > 1 && stateTick <= 3) {
                            frameIndex = 1;
                        } else if (stateTick > 3 && stateTick <= 5) {
                            frameIndex = 2;
                        } else if (stateTick > 5) {
                            frameIndex = 3;
                        }
                        if (frameIndex == 2) {
                            moveStep = 10;
                            AppDisplay.gameScreen.movePlayer(2);
                        }
                }
                break;
            // Same timeline, sound tick and movement as state 5, with animIndex 36 to 39.
            case 7:
                switch (facing) {
                    case 1:
                        animIndex = 36;
                        if (frameIndex == 2) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 2) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick <= 1) {
                            frameIndex = 0;
                        } else if (stateTick > 1 && stateTick <= 3) {
                            frameIndex = 1;
                        } else if (stateTick > 3 && stateTick <= 5) {
                            frameIndex = 2;
                        } else if (stateTick > 5) {
                            frameIndex = 3;
                        }
                        if (frameIndex == 2) {
                            moveStep = 10;
                            AppDisplay.gameScreen.movePlayer(3);
                        }
                        break;
                    case 2:
                        animIndex = 37;
                        if (frameIndex == 2) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 2) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick <= 1) {
                            frameIndex = 0;
                        } else if (stateTick > 1 && stateTick <= 3) {
                            frameIndex = 1;
                        } else if (stateTick > 3 && stateTick <= 5) {
                            frameIndex = 2;
                        } else if (stateTick > 5) {
                            frameIndex = 3;
                        }
                        if (frameIndex == 2) {
                            moveStep = 10;
                            AppDisplay.gameScreen.movePlayer(4);
                        }
                        break;
                    case 3:
                        animIndex = 38;
                        if (frameIndex == 2) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 2) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick <= 1) {
                            frameIndex = 0;
                        } else if (stateTick > 1 && stateTick <= 3) {
                            frameIndex = 1;
                        } else if (stateTick > 3 && stateTick <= 5) {
                            frameIndex = 2;
                        } else if (stateTick > 5) {
                            frameIndex = 3;
                        }
                        if (frameIndex == 2) {
                            moveStep = 10;
                            AppDisplay.gameScreen.movePlayer(1);
                        }
                        break;
                    case 4:
                        animIndex = 39;
                        if (frameIndex == 2) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 2) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick <= 1) {
                            frameIndex = 0;
                        } else if (stateTick > 1 && stateTick <= 3) {
                            frameIndex = 1;
                        } else if (stateTick > 3 && stateTick <= 5) {
                            frameIndex = 2;
                        } else if (stateTick > 5) {
                            frameIndex = 3;
                        }
                        if (frameIndex == 2) {
                            moveStep = 10;
                            AppDisplay.gameScreen.movePlayer(2);
                        }
                }
                break;
            // Unlike states 5 to 7, the sound plays on tick 3 and the movement runs on every call
            // from frame 2 to the end.
            case 11:
                switch (facing) {
                    case 1:
                        // States 11 and 12 play frames 1-3 twice: tick 1-2 → 1, 3-4 → 2, 5-6 → 3,
                        // 7-8 → 1, 9-10 → 2, 11-12 → 3, then 13 onward → 4. keepPlayerOnScreen() runs on
                        // the call after frame 2 or 3 was set.
                        animIndex = 40;
                        if (frameIndex == 2 || frameIndex == 3) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 3) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        // stateTick is at least 1 here, because setState sets it to 0 and this
                        // call has already incremented it, so the timeline never picks frame 0.
                        if (stateTick < 1) {
                            frameIndex = 0;
                        } else if (stateTick >= 1 && stateTick < 3) {
                            frameIndex = 1;
                        } else if (stateTick >= 3 && stateTick < 5) {
                            frameIndex = 2;
                        } else if (stateTick >= 5 && stateTick < 7) {
                            frameIndex = 3;
                        } else if (stateTick >= 7 && stateTick < 9) {
                            frameIndex = 1;
                        } else if (stateTick >= 9 && stateTick < 11) {
                            frameIndex = 2;
                        } else if (stateTick >= 11 && stateTick < 13) {
                            frameIndex = 3;
                        } else if (stateTick >= 13) {
                            // Frame 4 from tick 13 on. The action ends once 4 is not below the y
                            // row's length, for example at tick 13 for a 4-frame row.
                            frameIndex = 4;
                        }
                        // From frame 2 on, moveStep is 6 and movePlayer is called on every call.
                        if (frameIndex >= 2) {
                            moveStep = 6;
                            AppDisplay.gameScreen.movePlayer(3);
                        }
                        break;
                    case 2:
                        animIndex = 41;
                        if (frameIndex == 2 || frameIndex == 3) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 3) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick < 1) {
                            frameIndex = 0;
                        } else if (stateTick >= 1 && stateTick < 3) {
                            frameIndex = 1;
                        } else if (stateTick >= 3 && stateTick < 5) {
                            frameIndex = 2;
                        } else if (stateTick >= 5 && stateTick < 7) {
                            frameIndex = 3;
                        } else if (stateTick >= 7 && stateTick < 9) {
                            frameIndex = 1;
                        } else if (stateTick >= 9 && stateTick < 11) {
                            frameIndex = 2;
                        } else if (stateTick >= 11 && stateTick < 13) {
                            frameIndex = 3;
                        } else if (stateTick >= 13) {
                            frameIndex = 4;
                        }
                        if (frameIndex >= 2) {
                            moveStep = 6;
                            AppDisplay.gameScreen.movePlayer(4);
                        }
                        break;
                    case 3:
                        animIndex = 42;
                        if (frameIndex == 2 || frameIndex == 3) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 3) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick < 1) {
                            frameIndex = 0;
                        } else if (stateTick >= 1 && stateTick < 3) {
                            frameIndex = 1;
                        } else if (stateTick >= 3 && stateTick < 5) {
                            frameIndex = 2;
                        } else if (stateTick >= 5 && stateTick < 7) {
                            frameIndex = 3;
                        } else if (stateTick >= 7 && stateTick < 9) {
                            frameIndex = 1;
                        } else if (stateTick >= 9 && stateTick < 11) {
                            frameIndex = 2;
                        } else if (stateTick >= 11 && stateTick < 13) {
                            frameIndex = 3;
                        } else if (stateTick >= 13) {
                            frameIndex = 4;
                        }
                        if (frameIndex >= 2) {
                            moveStep = 6;
                            AppDisplay.gameScreen.movePlayer(1);
                        }
                        break;
                    case 4:
                        animIndex = 43;
                        if (frameIndex == 2 || frameIndex == 3) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 3) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick < 1) {
                            frameIndex = 0;
                        } else if (stateTick >= 1 && stateTick < 3) {
                            frameIndex = 1;
                        } else if (stateTick >= 3 && stateTick < 5) {
                            frameIndex = 2;
                        } else if (stateTick >= 5 && stateTick < 7) {
                            frameIndex = 3;
                        } else if (stateTick >= 7 && stateTick < 9) {
                            frameIndex = 1;
                        } else if (stateTick >= 9 && stateTick < 11) {
                            frameIndex = 2;
                        } else if (stateTick >= 11 && stateTick < 13) {
                            frameIndex = 3;
                        } else if (stateTick >= 13) {
                            frameIndex = 4;
                        }
                        if (frameIndex >= 2) {
                            moveStep = 6;
                            AppDisplay.gameScreen.movePlayer(2);
                        }
                }
                break;
            // Same timeline, sound tick and movement as state 11, with animIndex 44 to 47.
            case 12:
                switch (facing) {
                    case 1:
                        animIndex = 44;
                        if (frameIndex == 2 || frameIndex == 3) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 3) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick < 1) {
                            frameIndex = 0;
                        } else if (stateTick >= 1 && stateTick < 3) {
                            frameIndex = 1;
                        } else if (stateTick >= 3 && stateTick < 5) {
                            frameIndex = 2;
                        } else if (stateTick >= 5 && stateTick < 7) {
                            frameIndex = 3;
                        } else if (stateTick >= 7 && stateTick < 9) {
                            frameIndex = 1;
                        } else if (stateTick >= 9 && stateTick < 11) {
                            frameIndex = 2;
                        } else if (stateTick >= 11 && stateTick < 13) {
                            frameIndex = 3;
                        } else if (stateTick >= 13) {
                            frameIndex = 4;
                        }
                        if (frameIndex >= 2) {
                            moveStep = 6;
                            AppDisplay.gameScreen.movePlayer(3);
                        }
                        break;
                    case 2:
                        animIndex = 45;
                        if (frameIndex == 2 || frameIndex == 3) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 3) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick < 1) {
                            frameIndex = 0;
                        } else if (stateTick >= 1 && stateTick < 3) {
                            frameIndex = 1;
                        } else if (stateTick >= 3 && stateTick < 5) {
                            frameIndex = 2;
                        } else if (stateTick >= 5 && stateTick < 7) {
                            frameIndex = 3;
                        } else if (stateTick >= 7 && stateTick < 9) {
                            frameIndex = 1;
                        } else if (stateTick >= 9 && stateTick < 11) {
                            frameIndex = 2;
                        } else if (stateTick >= 11 && stateTick < 13) {
                            frameIndex = 3;
                        } else if (stateTick >= 13) {
                            frameIndex = 4;
                        }
                        if (frameIndex >= 2) {
                            moveStep = 6;
                            AppDisplay.gameScreen.movePlayer(4);
                        }
                        break;
                    case 3:
                        animIndex = 46;
                        if (frameIndex == 2 || frameIndex == 3) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 3) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick < 1) {
                            frameIndex = 0;
                        } else if (stateTick >= 1 && stateTick < 3) {
                            frameIndex = 1;
                        } else if (stateTick >= 3 && stateTick < 5) {
                            frameIndex = 2;
                        } else if (stateTick >= 5 && stateTick < 7) {
                            frameIndex = 3;
                        } else if (stateTick >= 7 && stateTick < 9) {
                            frameIndex = 1;
                        } else if (stateTick >= 9 && stateTick < 11) {
                            frameIndex = 2;
                        } else if (stateTick >= 11 && stateTick < 13) {
                            frameIndex = 3;
                        } else if (stateTick >= 13) {
                            frameIndex = 4;
                        }
                        if (frameIndex >= 2) {
                            moveStep = 6;
                            AppDisplay.gameScreen.movePlayer(1);
                        }
                        break;
                    case 4:
                        animIndex = 47;
                        if (frameIndex == 2 || frameIndex == 3) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 3) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick < 1) {
                            frameIndex = 0;
                        } else if (stateTick >= 1 && stateTick < 3) {
                            frameIndex = 1;
                        } else if (stateTick >= 3 && stateTick < 5) {
                            frameIndex = 2;
                        } else if (stateTick >= 5 && stateTick < 7) {
                            frameIndex = 3;
                        } else if (stateTick >= 7 && stateTick < 9) {
                            frameIndex = 1;
                        } else if (stateTick >= 9 && stateTick < 11) {
                            frameIndex = 2;
                        } else if (stateTick >= 11 && stateTick < 13) {
                            frameIndex = 3;
                        } else if (stateTick >= 13) {
                            frameIndex = 4;
                        }
                        if (frameIndex >= 2) {
                            moveStep = 6;
                            AppDisplay.gameScreen.movePlayer(2);
                        }
                }
                break;
            // Timeline: ticks 1-2 give frame 1, 3-9 frame 2, 10-11 frame 1, 12-18 frame 2, and 19
            // onward frame 3. The two frame-2 stretches are when the dizhenImage halves drawn
            // above can appear.
            case 13:
                switch (facing) {
                    case 1:
                        animIndex = 48;
                        // Checks the previous call's frame, so the call after a frame-2 tick runs
                        // keepPlayerOnScreen. Ticks 4 to 10 and 13 to 19 do so.
                        if (frameIndex == 2) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 3) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick < 1) {
                            frameIndex = 0;
                        } else if (stateTick >= 1 && stateTick < 3) {
                            frameIndex = 1;
                        } else if (stateTick >= 3 && stateTick < 10) {
                            frameIndex = 2;
                        } else if (stateTick >= 10 && stateTick < 12) {
                            frameIndex = 1;
                        } else if (stateTick >= 12 && stateTick < 19) {
                            frameIndex = 2;
                        } else if (stateTick >= 19) {
                            // From tick 19 the effect image is released. The drawing above only
                            // uses it while the previous frame was 2, which no longer happens once
                            // frame 3 is set.
                            frameIndex = 3;
                            GameScreen.dizhenImage = null;
                        }
                        // Unlike states 11 and 12, moveStep and movePlayer apply only before frame
                        // 2 here.
                        if (frameIndex < 2) {
                            moveStep = 6;
                            AppDisplay.gameScreen.movePlayer(3);
                        }
                        break;
                    case 2:
                        animIndex = 49;
                        if (frameIndex == 2) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 3) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick < 1) {
                            frameIndex = 0;
                        } else if (stateTick >= 1 && stateTick < 3) {
                            frameIndex = 1;
                        } else if (stateTick >= 3 && stateTick < 10) {
                            frameIndex = 2;
                        } else if (stateTick >= 10 && stateTick < 12) {
                            frameIndex = 1;
                        } else if (stateTick >= 12 && stateTick < 19) {
                            frameIndex = 2;
                        } else if (stateTick >= 19) {
                            frameIndex = 3;
                            GameScreen.dizhenImage = null;
                        }
                        if (frameIndex < 2) {
                            moveStep = 6;
                            AppDisplay.gameScreen.movePlayer(4);
                        }
                        break;
                    case 3:
                        animIndex = 50;
                        if (frameIndex == 2) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 3) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick < 1) {
                            frameIndex = 0;
                        } else if (stateTick >= 1 && stateTick < 3) {
                            frameIndex = 1;
                        } else if (stateTick >= 3 && stateTick < 10) {
                            frameIndex = 2;
                        } else if (stateTick >= 10 && stateTick < 12) {
                            frameIndex = 1;
                        } else if (stateTick >= 12 && stateTick < 19) {
                            frameIndex = 2;
                        } else if (stateTick >= 19) {
                            frameIndex = 3;
                            GameScreen.dizhenImage = null;
                        }
                        if (frameIndex < 2) {
                            moveStep = 6;
                            AppDisplay.gameScreen.movePlayer(1);
                        }
                        break;
                    case 4:
                        animIndex = 51;
                        if (frameIndex == 2) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (GameScreen.flags[0] == 1 && stateTick == 3) {
                            AppDisplay.gameScreen.effectSound.play(false);
                        }
                        if (stateTick < 1) {
                            frameIndex = 0;
                        } else if (stateTick >= 1 && stateTick < 3) {
                            frameIndex = 1;
                        } else if (stateTick >= 3 && stateTick < 10) {
                            frameIndex = 2;
                        } else if (stateTick >= 10 && stateTick < 12) {
                            frameIndex = 1;
                        } else if (stateTick >= 12 && stateTick < 19) {
                            frameIndex = 2;
                        } else if (stateTick >= 19) {
                            frameIndex = 3;
                            GameScreen.dizhenImage = null;
                        }
                        if (frameIndex < 2) {
                            moveStep = 6;
                            AppDisplay.gameScreen.movePlayer(2);
                        }
                }
                break;
            // Frame 0 for ticks 1-20, then a new frame every two ticks up to frame 7 at ticks
            // 33-34. Ticks 35-36 and 39-40 match no branch and keep the previous frame, frames 2
            // to 5 replay from tick 37, and frame 9 is set at ticks 47-48. There is no sound in
            // this state.
            case 14:
                switch (facing) {
                    case 1:
                        animIndex = 52;
                        // Uses the previous call's frame, so keepPlayerOnScreen skips the first 21
                        // calls and the calls following a frame-2 tick.
                        if (frameIndex != 0 && frameIndex != 2) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (stateTick < 21) {
                            frameIndex = 0;
                        } else if (stateTick >= 21 && stateTick < 23) {
                            frameIndex = 1;
                        } else if (stateTick >= 23 && stateTick < 25) {
                            frameIndex = 2;
                        } else if (stateTick >= 25 && stateTick < 27) {
                            frameIndex = 3;
                        } else if (stateTick >= 27 && stateTick < 29) {
                            frameIndex = 4;
                        } else if (stateTick >= 29 && stateTick < 31) {
                            frameIndex = 5;
                        } else if (stateTick >= 31 && stateTick < 33) {
                            frameIndex = 6;
                        } else if (stateTick >= 33 && stateTick < 35) {
                            // Ticks 35 and 36 keep frame 7 from tick 34, so frame 7 lasts four
                            // ticks before frame 2 returns.
                            frameIndex = 7;
                        } else if (stateTick >= 37 && stateTick < 39) {
                            frameIndex = 2;
                        } else if (stateTick >= 41 && stateTick < 43) {
                            frameIndex = 3;
                        } else if (stateTick >= 43 && stateTick < 45) {
                            frameIndex = 4;
                        } else if (stateTick >= 45 && stateTick < 47) {
                            frameIndex = 5;
                        } else if (stateTick >= 47 && stateTick < 49) {
                            // After tick 48 no branch matches and frame 9 is kept. The action ends
                            // once 9 is not below the y row's length.
                            frameIndex = 9;
                        }
                        // moveStep is 5 only while frameIndex is above 2.
                        if (frameIndex > 2) {
                            moveStep = 5;
                            AppDisplay.gameScreen.movePlayer(3);
                        }
                        break;
                    case 2:
                        animIndex = 53;
                        if (frameIndex != 0 && frameIndex != 2) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (stateTick < 21) {
                            frameIndex = 0;
                        } else if (stateTick >= 21 && stateTick < 23) {
                            frameIndex = 1;
                        } else if (stateTick >= 23 && stateTick < 25) {
                            frameIndex = 2;
                        } else if (stateTick >= 25 && stateTick < 27) {
                            frameIndex = 3;
                        } else if (stateTick >= 27 && stateTick < 29) {
                            frameIndex = 4;
                        } else if (stateTick >= 29 && stateTick < 31) {
                            frameIndex = 5;
                        } else if (stateTick >= 31 && stateTick < 33) {
                            frameIndex = 6;
                        } else if (stateTick >= 33 && stateTick < 35) {
                            frameIndex = 7;
                        } else if (stateTick >= 37 && stateTick < 39) {
                            frameIndex = 2;
                        } else if (stateTick >= 41 && stateTick < 43) {
                            frameIndex = 3;
                        } else if (stateTick >= 43 && stateTick < 45) {
                            frameIndex = 4;
                        } else if (stateTick >= 45 && stateTick < 47) {
                            frameIndex = 5;
                        } else if (stateTick >= 47 && stateTick < 49) {
                            frameIndex = 9;
                        }
                        if (frameIndex > 2) {
                            moveStep = 5;
                            AppDisplay.gameScreen.movePlayer(4);
                        }
                        break;
                    case 3:
                        animIndex = 54;
                        if (frameIndex != 0 && frameIndex != 2) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (stateTick < 21) {
                            frameIndex = 0;
                        } else if (stateTick >= 21 && stateTick < 23) {
                            frameIndex = 1;
                        } else if (stateTick >= 23 && stateTick < 25) {
                            frameIndex = 2;
                        } else if (stateTick >= 25 && stateTick < 27) {
                            frameIndex = 3;
                        } else if (stateTick >= 27 && stateTick < 29) {
                            frameIndex = 4;
                        } else if (stateTick >= 29 && stateTick < 31) {
                            frameIndex = 5;
                        } else if (stateTick >= 31 && stateTick < 33) {
                            frameIndex = 6;
                        } else if (stateTick >= 33 && stateTick < 35) {
                            frameIndex = 7;
                        } else if (stateTick >= 37 && stateTick < 39) {
                            frameIndex = 2;
                        } else if (stateTick >= 41 && stateTick < 43) {
                            frameIndex = 3;
                        } else if (stateTick >= 43 && stateTick < 45) {
                            frameIndex = 4;
                        } else if (stateTick >= 45 && stateTick < 47) {
                            frameIndex = 5;
                        } else if (stateTick >= 47 && stateTick < 49) {
                            frameIndex = 9;
                        }
                        if (frameIndex > 2) {
                            moveStep = 5;
                            AppDisplay.gameScreen.movePlayer(1);
                        }
                        break;
                    case 4:
                        animIndex = 55;
                        if (frameIndex != 0 && frameIndex != 2) {
                            AppDisplay.gameScreen.keepPlayerOnScreen();
                        }
                        if (stateTick < 21) {
                            frameIndex = 0;
                        } else if (stateTick >= 21 && stateTick < 23) {
                            frameIndex = 1;
                        } else if (stateTick >= 23 && stateTick < 25) {
                            frameIndex = 2;
                        } else if (stateTick >= 25 && stateTick < 27) {
                            frameIndex = 3;
                        } else if (stateTick >= 27 && stateTick < 29) {
                            frameIndex = 4;
                        } else if (stateTick >= 29 && stateTick < 31) {
                            frameIndex = 5;
                        } else if (stateTick >= 31 && stateTick < 33) {
                            frameIndex = 6;
                        } else if (stateTick >= 33 && stateTick < 35) {
                            frameIndex = 7;
                        } else if (stateTick >= 37 && stateTick < 39) {
                            frameIndex = 2;
                        } else if (stateTick >= 41 && stateTick < 43) {
                            frameIndex = 3;
                        } else if (stateTick >= 43 && stateTick < 45) {
                            frameIndex = 4;
                        } else if (stateTick >= 45 && stateTick < 47) {
                            frameIndex = 5;
                        } else if (stateTick >= 47 && stateTick < 49) {
                            frameIndex = 9;
                        }
                        if (frameIndex > 2) {
                            moveStep = 5;
                            AppDisplay.gameScreen.movePlayer(2);
                        }
                }
                break;
            // The same timeline applies whatever the facing, with no movement and no sound.
            case 15:
                // The same timeline for every facing: frame 0 until tick 4, frame 1 for ticks 4-19,
                // then frame 2.
                animIndex = 56;
                if (stateTick < 4) {
                    frameIndex = 0;
                } else if (stateTick >= 4 && stateTick < 20) {
                    frameIndex = 1;
                } else {
                    frameIndex = 2;
                    // titleImage2 is released once frame 2 is reached. The banner drawing above
                    // runs on every call while the state is 15.
                    GameScreen.titleImage2 = null;
                }
        }

        // animation finished: back to idle and release effect images
        if (frameIndex >= yAnims[animIndex].length) {
            // 5000 is above the 4999 limit in the increment at the top, so stateTick stays put
            // until setState starts a new action.
            stateTick = 5000;
            frameIndex = 0;
            state = 0;
            // A blink can end on an odd tick, which hid the layers; idle shows them again.
            visible = true;
            // Clears GameScreen's pending-action flag and drops every effect image, so an ended
            // action leaves nothing behind to draw.
            GameScreen.actionPending = false;
            GameScreen.skillImages = null;
            GameScreen.dizhenImage = null;
            GameScreen.introImageA = null;
            GameScreen.introImageB = null;
            GameScreen.introImageC = null;
            GameScreen.bannerImage = null;
        }
    }

    /**
     * Most actions start only from idle; while another action runs they are ignored. Action 2 is
     * the exception and applies in any state. Values without a case change nothing.
     */
    public final void setState(byte action) {
        if (state == 0) {
            switch (action) {
                // Walking leaves stateTick alone because the walk cycle is paced by frameCount.
                case 1:
                    state = 1;
                    frameIndex = 0;
                    break;
                case 5:
                    // Setting 0 means the first render of the action sees tick 1, which the
                    // timelines in render are built around.
                    stateTick = 0;
                    state = 5;
                    frameIndex = 0;
                    break;
                case 6:
                    stateTick = 0;
                    state = 6;
                    frameIndex = 0;
                    break;
                case 7:
                    stateTick = 0;
                    state = 7;
                    frameIndex = 0;
                    break;
                case 11:
                    stateTick = 0;
                    state = 11;
                    frameIndex = 0;
                    break;
                case 12:
                    stateTick = 0;
                    state = 12;
                    frameIndex = 0;
                    break;
                case 13:
                    stateTick = 0;
                    state = 13;
                    frameIndex = 0;
                    break;
                case 14:
                    stateTick = 0;
                    state = 14;
                    frameIndex = 0;
                    break;
                case 15:
                    stateTick = 0;
                    state = 15;
                    frameIndex = 0;
            }
        }

        // Checked after the idle switch, so it also interrupts an action in progress and restarts
        // the blink from tick 0.
        if (action == 2) {
            stateTick = 0;
            state = 2;
            frameIndex = 0;
        }
    }

    /**
     * Draws every part of one frame in list order, each at the base point plus the entry's
     * offsets. Nothing is drawn unless mode is 8192, and render always passes 8192.
     */
    private void drawYFrame(Graphics g, int baseX, int baseY, int frame, int mode) {
        if (mode == 8192) {
            for (int i = 0; i < yFrames[frame].length; ++i) {
                // The part index selects a slot in yImages. It comes from the table, so it must be
                // below yRects.length.
                int imageIndex = yFrames[frame][i][0];
                int x = yFrames[frame][i][1];
                int y = yFrames[frame][i][2];
                drawYPart(g, baseX + x, baseY + y, imageIndex, mode);
            }
        }
    }

    /**
     * Same as drawYFrame, for the w layer (wFrames and wImages).
     */
    private void drawWFrame(Graphics g, int baseX, int baseY, int frame, int mode) {
        if (mode == 8192) {
            for (int i = 0; i < wFrames[frame].length; ++i) {
                int imageIndex = wFrames[frame][i][0];
                int x = wFrames[frame][i][1];
                int y = wFrames[frame][i][2];
                drawWPart(g, baseX + x, baseY + y, imageIndex, mode);
            }
        }
    }

    /**
     * Same as drawYFrame, for the tou layer (touFrames and touImages).
     */
    private void drawTouFrame(Graphics g, int baseX, int baseY, int frame, int mode) {
        if (mode == 8192) {
            for (int i = 0; i < touFrames[frame].length; ++i) {
                int imageIndex = touFrames[frame][i][0];
                int x = touFrames[frame][i][1];
                int y = touFrames[frame][i][2];
                drawTouPart(g, baseX + x, baseY + y, imageIndex, mode);
            }
        }
    }

    /**
     * Same as drawYFrame, for the x layer (xFrames and xImages).
     */
    private void drawXFrame(Graphics g, int baseX, int baseY, int frame, int mode) {
        if (mode == 8192) {
            for (int i = 0; i < xFrames[frame].length; ++i) {
                int imageIndex = xFrames[frame][i][0];
                int x = xFrames[frame][i][1];
                int y = xFrames[frame][i][2];
                drawXPart(g, baseX + x, baseY + y, imageIndex, mode);
            }
        }
    }

    /**
     * Anchor 0 is treated by MIDP as top-left, so (x, y) is the part's upper-left corner. Null
     * slots, left by failed cuts, are skipped.
     */
    private void drawYPart(Graphics g, int x, int y, int index, int mode) {
        if (mode == 8192 && yImages[index] != null) {
            g.drawImage(yImages[index], x, y, 0);
        }
    }

    /**
     * Same as drawYPart, for wImages.
     */
    private void drawWPart(Graphics g, int x, int y, int index, int mode) {
        if (mode == 8192 && wImages[index] != null) {
            g.drawImage(wImages[index], x, y, 0);
        }
    }

    /**
     * Same as drawYPart, for touImages.
     */
    private void drawTouPart(Graphics g, int x, int y, int index, int mode) {
        if (mode == 8192 && touImages[index] != null) {
            g.drawImage(touImages[index], x, y, 0);
        }
    }

    /**
     * Same as drawYPart, for xImages.
     */
    private void drawXPart(Graphics g, int x, int y, int index, int mode) {
        if (mode == 8192 && xImages[index] != null) {
            g.drawImage(xImages[index], x, y, 0);
        }
    }
}
