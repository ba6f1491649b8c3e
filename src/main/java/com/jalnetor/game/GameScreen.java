/*
 * Runs one round of a lane game in which a column of colored circles steers left and right near a
 * set height while rows of colored blocks and FixWallElement bars scroll down onto it. Each frame,
 * render draws shapes and text and turns a touch into a target x for the head. It then ticks by
 * gamePhase: phase 1 scrolls the walls and lets the body follow, phase 2 lifts the body after the
 * head was popped, and phase 9 shows the score overlay. checkWallStrike pops the head on every
 * head-on-block contact, but grows the tail and scores only on a color match or in god mode. New
 * rows spawn from render once swiftYSum passes a share of the screen height.
 */
package com.jalnetor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.TimeUtils;
import com.jalnetor.game.element.FixWallElement;
import com.jalnetor.game.element.SnakeElement;
import com.jalnetor.game.element.WallElement;
import com.jalnetor.game.helper.GameHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * A libGDX Screen whose work is done in render and dispose; the other lifecycle hooks are empty.
 */
public class GameScreen implements Screen {
    /**
     * Shared game object that supplies the sprite batch, the fonts, record storage, the request
     * handler and screen switching.
     */
    final JalneTorGame game;
    /**
     * Cup icon drawn beside the best score in play and on the end overlay; it is loaded with
     * mipmaps and released in dispose.
     */
    private Texture ttrCup;
    /**
     * Best score read at construction. checkWallStrike compares points against it, and since this
     * field is not raised when a record is saved, each point above it calls saveRecord again.
     */
    private int record = 0;
    /**
     * Score for the round, raised by one for each block taken on a color match or in god mode.
     */
    private int point;
    private float screenHeight;
    private float screenWidth;
    /**
     * Vertical spacing between body elements, derived from snakeWidth in the constructor.
     */
    private float snakeHeight;
    /**
     * Full diameter of a body circle; new tail elements start at an eighth of this and grow back
     * to it in render.
     */
    private float snakeWidth;

    private OrthographicCamera camera;

    /**
     * Vertical bars that block sideways movement only; they never score and are dropped once below
     * the screen.
     */
    private List<FixWallElement>fixWallElementList;
    /**
     * Scoring blocks, five lanes wide, that checkWallStrike tests against the head.
     */
    private List<WallElement>wallElementList;
    /**
     * Popped head elements that are still moving and still drawn as fragments until EXPLOSION_TIME
     * passes.
     */
    private List<SnakeElement>snakeElementListToExplode;
    /**
     * Blocks taken by the snake, kept only to draw their fragment animation.
     */
    private List<WallElement>wallElementListToExplode;
    /**
     * The body, with index 0 as the head and the last index as the tail.
     */
    private List<SnakeElement>snakeElementList;
    /**
     * nanoTime when the end overlay first showed; 0 means it has not yet been shown, and the value
     * gates the first tap.
     */
    private long displayEndTime=0;
    private long lastDropTime;
    /**
     * nanoTime at the end of the last tick; render compares against it both for drawing shapes and
     * for advancing the game.
     */
    private long lastSnakeFreshTime;
    private int dropsGathered;

    /**
     * Counts blocks taken since the last +value bonus row; createFixWall resets it only when it
     * places that bonus.
     */
    private int plusTenCounter;
    /**
     * Counts blocks taken since the last doubling bonus; reset only when createFixWall picks bonus
     * type 2.
     */
    private int doubleCounter;
    /**
     * Counts blocks taken since the last god-mode bonus; reset only when createFixWall picks bonus
     * type 3.
     */
    private int godModeCounter;
    /**
     * Counts blocks taken since the last double block row; render resets it when it spawns one.
     */
    private int doublewallCounter;
    /**
     * Game state: 1 scrolls walls, 2 lifts the body after the head was popped, 9 shows the end
     * overlay.
     */
    private int gamePhase = 1;
    /**
     * Target x for the head, set by moveSnake from touches and applied on the next tick by
     * swiftSnake.
     */
    private float nextHeadX;
    /**
     * Pixels moved per tick, both for scrolling walls down and for lifting the body up; setSwiftY
     * computes it.
     */
    private float swiftY;
    /**
     * Pixels scrolled since the last row spawned. It is an int, so each float step added in
     * swiftFixWall loses its fraction.
     */
    private int swiftYSum=0;
    /**
     * Alternates row kinds: 0 spawns a sparse row with bars next, and 1 spawns a full or double
     * row next.
     */
    private int fixWallIterator;
    /**
     * While true, any block color counts as a match and the body is drawn in random colors.
     */
    private boolean isGodModeRun=false;
    /**
     * Blocks taken in the current god-mode run; the run ends once this exceeds GODMODE_LENGTH.
     */
    private int godModeRunWallCounter=0;

    /**
     * Builds a fresh round: it reads the screen size once, derives all element sizes from it, and
     * stacks snakeSize circles downward from the start point.
     */
    public GameScreen(final JalneTorGame gam, int snakeSize, Color firstColor) {
        this.game = gam;

        // Restores the game's stored input processor; this screen polls Gdx.input in render
        // instead of installing its own.
        Gdx.input.setInputProcessor(game.originalInputProcessor);

        this.point = 0;
        // Starting at 400 means the first render spawns a row at once whenever 400 already exceeds
        // screenHeight times WALL_DISTANCE_RATE_FOR_HEIGHT.
        this.swiftYSum = 400;
        this.plusTenCounter = 0;
        this.doubleCounter = 0;
        this.godModeCounter = 0;
        this.doublewallCounter = 0;

        this.record = game.getRecord();

        this.ttrCup = new Texture(Gdx.files.internal("cup.png"),true);
        this.ttrCup.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Nearest);

        this.fixWallIterator = 0;
        this.isGodModeRun = false;
        this.godModeRunWallCounter = 0;

        // All layout below depends on these two values, and resize does not recompute them, so
        // positions stay based on the size read here.
        this.screenWidth = Gdx.graphics.getWidth();
        this.screenHeight = Gdx.graphics.getHeight();
        this.snakeWidth = screenWidth/JalneTorGame.SNAKE_WIDTH_RATE;
        this.snakeHeight = snakeWidth*JalneTorGame.SNAKE_HEIGHT_RATE;

        // Passing the base value gives a factor of 1, so for a screen 1300 px high swiftY is (1 +
        // 1300/130) * 0.8 = 8.8 px per tick.
        this.setSwiftY(JalneTorGame.SWIFT_WALL_BASE_Y);

        this.camera = new OrthographicCamera();
        // A y-up camera sized to the screen, so world units equal pixels and y grows upward as the
        // walls fall toward 0.
        this.camera.setToOrtho(false, screenWidth, screenHeight);

        float snakeStartPosX = (screenWidth-snakeWidth)/2;
        this.nextHeadX = snakeStartPosX;
        // The head starts at this height, and swiftUpSnake later returns it to the same height
        // after each pop.
        float snakeStartPosY = screenHeight*JalneTorGame.SNAKE_POS_RATE;

        GameHelper.log("screenWidth: "+screenWidth) ;
        GameHelper.log("screenHeight: "+screenHeight) ;
        GameHelper.log("snakeWidth: "+snakeWidth) ;
        GameHelper.log("snakeHeight: "+snakeHeight) ;
        GameHelper.log("snakeStartPosX: "+snakeStartPosX) ;
        GameHelper.log("snakeStartPosY: "+snakeStartPosY) ;
        GameHelper.log("game.SNAKE_POS_RATE: "+JalneTorGame.SNAKE_POS_RATE) ;

        this.fixWallElementList = new LinkedList<FixWallElement>();
        this.wallElementList = new LinkedList<WallElement>();
        this.snakeElementListToExplode = new LinkedList<SnakeElement>();
        this.wallElementListToExplode = new LinkedList<WallElement>();
        this.snakeElementList = new LinkedList<SnakeElement>();


        SnakeElement snakeElement;
        // Each further element is placed snakeHeight lower, so the body hangs below the head; only
        // index 0 gets firstColor.
        for(int i=0; i < snakeSize; i++) {
            if(i==0){
                snakeElement = new SnakeElement(firstColor, snakeStartPosX, snakeStartPosY, snakeWidth);
            } else {
                snakeElement = new SnakeElement(GameHelper.getRandomColor(), snakeStartPosX, snakeStartPosY, snakeWidth);
            }
            snakeStartPosY -= snakeHeight;
            this.snakeElementList.add(snakeElement);
        }
    }

    @Override
    public void render(float delta) {

        // Shapes are redrawn only when more than 10,000 ns have passed since the last tick stamp,
        // and the same test gates the tick further down.
        if(TimeUtils.nanoTime() - lastSnakeFreshTime > 10000L) {
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            // Blending must be on for the fading rings of drawNiceCircle and for the translucent
            // end overlay.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            camera.update();

            game.batch.setProjectionMatrix(camera.combined);
            // A new ShapeRenderer is made here and disposed at the end of this block, so none
            // outlives the frame.
            ShapeRenderer shapeRenderer = new ShapeRenderer();
            shapeRenderer.setProjectionMatrix(game.batch.getProjectionMatrix());

            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            Color color2;

            int renderCount = 0;
            for (SnakeElement snakeElement : snakeElementList) {
                renderCount++;
                // Elements past MAX_SNAKE_LENGTH_TORENDER are not drawn, but they still grow, move
                // and count toward the size.
                if (renderCount <= JalneTorGame.MAX_SNAKE_LENGTH_TORENDER) {
                    color2 = snakeElement.getColor();
                    // In god mode the color is picked again on every frame, so the body flickers.
                    if (isGodModeRun){
                        color2 = GameHelper.getRandomColor();
                    }
                    drawNiceCircle(shapeRenderer, color2, snakeElement.getPosX(), snakeElement.getPosY(), snakeElement.getSnakeWidth() / 2);
                }

                // newly added elements grow back to full width step by step
                float newSnakeWidth = snakeElement.getSnakeWidth();
                // New elements start at snakeWidth/8 and gain an eighth each tick, so after 7
                // ticks they reach 8/8 and are clamped to full width.
                if(newSnakeWidth < snakeWidth){
                    newSnakeWidth = newSnakeWidth+snakeWidth/8;
                    if(snakeWidth < newSnakeWidth){
                        newSnakeWidth = snakeWidth;
                    }
                    snakeElement.setSnakeWidth(newSnakeWidth);
                }
            }

            // Bars are drawn before blocks, so a block overlapping a bar is painted over it.
            for (FixWallElement fixWallElement : fixWallElementList) {
                shapeRenderer.setColor(fixWallElement.getColor());
                shapeRenderer.rect(fixWallElement.getPosX(), fixWallElement.getPosY(), fixWallElement.getWidth(), fixWallElement.getHeight());
            }
            for (WallElement wall : wallElementList) {
                shapeRenderer.setColor(wall.getColor());
                shapeRenderer.rect(wall.getPosX(), wall.getPosY(), wall.getWidth(), wall.getHeight());
            }

            // Fragments go into the same Filled pass, so they are drawn after and over walls and
            // body.
            explosionAnimation(shapeRenderer);

            // The white disc sits just left of the size number; its x uses the same formula as the
            // text drawn in the batch pass, so both line up.
            if (game.isPremium()){
                GlyphLayout snakeSizeGlyphLayout = new GlyphLayout(game.fontBig, "" + snakeElementList.size());
                float snakeSizex = (screenWidth - snakeSizeGlyphLayout.width - snakeSizeGlyphLayout.height - snakeSizeGlyphLayout.height / 8) / 2;
                float snakeSizey = screenHeight - 10;
                drawNiceCircle(shapeRenderer,Color.WHITE,snakeSizex,snakeSizey-snakeSizeGlyphLayout.height/2,snakeSizeGlyphLayout.height/2,3);
            }

            // The ShapeRenderer must end before the batch begins, since libGDX does not allow both
            // to draw at once.
            shapeRenderer.end();
            shapeRenderer.dispose();
        }

        game.batch.begin();

        GlyphLayout recordGlyphLayout = new GlyphLayout(game.fontBig, ""+record);

        // Right-aligned with a 10 px margin: a cup one glyph-height square, a half-height gap,
        // then the number.
        float recordx = screenWidth-recordGlyphLayout.width-recordGlyphLayout.height-recordGlyphLayout.height/2-10;
        float recordy = screenHeight-10;
        // Batch images are placed by their lower-left corner, so subtracting the height puts the
        // cup's top at recordy.
        game.batch.draw(ttrCup, recordx,recordy-recordGlyphLayout.height,recordGlyphLayout.height,recordGlyphLayout.height);
        game.fontBig.draw(game.batch, recordGlyphLayout, recordx+recordGlyphLayout.height+recordGlyphLayout.height/2, recordy);

        GlyphLayout pointGlyphLayout = new GlyphLayout(game.fontBig, ""+point);
        float pointx = 10;
        // Adding the height back when drawing puts the score's top 10 px below the screen top,
        // since BitmapFont draws from the text's top.
        float pointy = screenHeight-pointGlyphLayout.height-10;
        game.fontBig.draw(game.batch, pointGlyphLayout, pointx, pointy+pointGlyphLayout.height);

        if (game.isPremium()){
            GlyphLayout snakeSizeGlyphLayout = new GlyphLayout(game.fontBig, "" + snakeElementList.size());
            float snakeSizex = (screenWidth - snakeSizeGlyphLayout.width - snakeSizeGlyphLayout.height - snakeSizeGlyphLayout.height / 8) / 2;
            float snakeSizey = screenHeight - 10;
            game.fontBig.draw(game.batch, snakeSizeGlyphLayout, snakeSizex + snakeSizeGlyphLayout.height + snakeSizeGlyphLayout.height / 8, snakeSizey);
        }

        for (WallElement wall :  wallElementList) {
            GlyphLayout glyphLayout;
            // Bonus types 1 to 3 get bold labels ("+n", "*2", "***"), and plain blocks show "+n"
            // in the normal font.
            if (wall.getBonusType() == 2){
                glyphLayout = new GlyphLayout(game.fontBlackBold, "*2");
            } else if (wall.getBonusType() == 3){
                glyphLayout = new GlyphLayout(game.fontBlackBold, "***");
            } else if (wall.getBonusType() == 1){
                glyphLayout = new GlyphLayout(game.fontBlackBold, "+"+wall.getPlusSnakeValue());
            } else {
                glyphLayout = new GlyphLayout(game.fontBlack, "+"+wall.getPlusSnakeValue());
            }
            // Centers the label in the block; fontY adds half the free height to the bottom
            // because the font is drawn from its top.
            float fontX = wall.getPosX()+(wall.getWidth()-glyphLayout.width)/2;
            float fontY = wall.getPosY()+wall.getHeight()-(wall.getHeight()-glyphLayout.height)/2;
            if (wall.getBonusType()>0){
                game.fontBlackBold.draw(game.batch, glyphLayout, fontX, fontY);
            }else{
                game.fontBlack.draw(game.batch, glyphLayout, fontX, fontY);
            }
        }

        game.batch.end();

        game.batch.flush();
        if (Gdx.input.isTouched()) {
            Vector3 touchPos = new Vector3();
            touchPos.set(Gdx.input.getX(), Gdx.input.getY(), 0);
            // Screen y grows downward, so unprojecting maps the touch into the y-up camera space;
            // only x is used.
            camera.unproject(touchPos);
            moveSnake(touchPos.x);
        }


        if (TimeUtils.nanoTime() - lastSnakeFreshTime > 10000L) {
            // During phase 2 the walls do not scroll and swiftYSum does not grow; only the body
            // rises and follows the head.
            if (gamePhase==2) {
                this.swiftUpSnake();
                this.swiftSnake();
            } else if(gamePhase==1) {
                this.swiftSnake();
                this.swiftFixWall();
            } else if(gamePhase==9) {
                // Stores the score as the best when it beats the stored one; this runs on every
                // tick of phase 9.
                if (point > game.getRecord()) {
                    game.setRecord(point);
                }
                // Only the first overlay frame stamps the time, so the tap delay below counts from
                // when the round ended.
                if (displayEndTime==0) {
                    displayEndTime = TimeUtils.nanoTime();
                }

                Gdx.gl.glEnable(GL20.GL_BLEND);
                Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                ShapeRenderer shapeRenderer = new ShapeRenderer();
                shapeRenderer.setProjectionMatrix(game.batch.getProjectionMatrix());
                shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                // An 80% opaque black layer over the whole screen dims the frozen play area behind
                // the results.
                shapeRenderer.setColor(new Color(0, 0, 0, 0.8f));
                shapeRenderer.rect(0, 0, screenWidth, screenHeight);
                shapeRenderer.end();
                Gdx.gl.glDisable(GL20.GL_BLEND);

                game.batch.begin();
                pointGlyphLayout = new GlyphLayout(game.fontExtraBig, ""+point);
                pointx = (screenWidth - pointGlyphLayout.width) / 2;
                // The score is drawn centered at three quarters of the height, and the best score
                // sits 60 px plus the score's height below it.
                game.fontExtraBig.draw(game.batch, pointGlyphLayout, pointx, screenHeight/4*3);

                recordGlyphLayout = new GlyphLayout(game.fontBig, ""+game.getRecord());
                recordx = (screenWidth-recordGlyphLayout.width-recordGlyphLayout.height-recordGlyphLayout.height/2)/2;
                recordy = screenHeight/4*3-60-pointGlyphLayout.height;

                game.batch.draw(ttrCup, recordx,recordy-recordGlyphLayout.height,recordGlyphLayout.height,recordGlyphLayout.height);
                game.fontBig.draw(game.batch, recordGlyphLayout, recordx+recordGlyphLayout.height+recordGlyphLayout.height/2, recordy);



                GlyphLayout tapLayout = new GlyphLayout(game.font, "Tap to continue");
                float tapx = (screenWidth - tapLayout.width) / 2;
                game.font.draw(game.batch, tapLayout, tapx, screenHeight/4);

                game.batch.end();

                if (Gdx.input.justTouched()){
                    // A tap is accepted only after 100,000,000 ns (0.1 s) of overlay, so a tap
                    // right as the round ends does not skip it.
                    if (TimeUtils.nanoTime() - displayEndTime > 100000000) {
                        // The cup texture is released before leaving, and then either the
                        // handler's showFullAdd runs or a MainMenuScreen replaces this screen.
                        this.dispose();
                        if (isShowFullAdd(point)){
                            game.myRequestHandler.showFullAdd();
                        }else{
                            game.setScreen(new MainMenuScreen(game, false));
                        }

                    }
                }
                shapeRenderer.dispose();
            }
            // Strikes are checked in every phase, including right after the body was lifted or
            // moved sideways.
            this.checkWallStrike();

            lastSnakeFreshTime = TimeUtils.nanoTime();
        }

        // This check runs on every frame, outside the tick gate. Rows alternate between a sparse
        // one with bars and a full one, and the full one becomes a double row when the body has
        // more than 10 elements and enough blocks were taken since the last double.
        if(this.swiftYSum > screenHeight* JalneTorGame.WALL_DISTANCE_RATE_FOR_HEIGHT){
            if(this.fixWallIterator == 0){
                this.createFixWall(false, false);
                this.fixWallIterator = 1;
            } else {
                if(this.snakeElementList.size() > 10 && this.doublewallCounter>=JalneTorGame.WALLNO_FOR_DOUBLEWALL) {
                    this.createFixWall(true, true);
                    this.doublewallCounter = 0;
                } else {
                    this.createFixWall(true, false);
                }
                this.fixWallIterator = 0;
            }
            // Resetting to 0 measures the distance to the next row from this spawn, so any excess
            // over the threshold is dropped.
            this.swiftYSum = 0;
        }
    }

    private void setSwiftY(float swiftY_){
        // Gives ((s/SWIFT_WALL_BASE_Y) + screenHeight/130) * 0.8. checkWallStrike passes
        // SWIFT_WALL_BASE_Y + 2*point, so each point adds 1.6/SWIFT_WALL_BASE_Y px per tick.
        this.swiftY = ( (swiftY_/JalneTorGame.SWIFT_WALL_BASE_Y) + ((screenHeight/130f)) ) *0.8f;
    }

    /**
     * Decides, when the overlay is tapped away, between calling the handler's showFullAdd and
     * opening MainMenuScreen; a higher score makes the first more likely.
     */
    private boolean isShowFullAdd(int point){
        // At or above SHOW_FULL_ADD_ABOVEPOINT this always returns true. Below it, the first
        // matching threshold wins, and MathUtils.random bounds are inclusive. So the branches
        // return true with chance 2/3, 1/2, 1/3 and 1/5 in the order written.
        boolean isShow = true;
        if (point < JalneTorGame.SHOW_FULL_ADD_ABOVEPOINT) {
            if (point >= JalneTorGame.SHOW_FULL_ADD_70PERC_ABOVEPOINT){
                int rand = MathUtils.random(0,2);
                if (rand <= 0){
                    isShow = false;
                }
            } else if (point >= JalneTorGame.SHOW_FULL_ADD_50PERC_ABOVEPOINT){
                int rand = MathUtils.random(0,1);
                if (rand != 0){
                    isShow = false;
                }
            } else if (point >= JalneTorGame.SHOW_FULL_ADD_30PERC_ABOVEPOINT){
                int rand = MathUtils.random(0,2);
                if (rand != 0){
                    isShow = false;
                }
            } else {
                int rand = MathUtils.random(0,4);
                if (rand != 0){
                    isShow = false;
                }
            }

        }
        return isShow;
    }

    /**
     * A contact means the head's y (posY plus half of snakeWidth) lies above the block's bottom by
     * less than half the head's current width, and the head's x lies strictly inside the block's
     * span. Every block meeting this is handled in the same pass.
     */
    private void checkWallStrike() {
        if(this.snakeElementList.size() > 0) {
            SnakeElement snake = this.snakeElementList.get(0);
            float headPosY = snake.getPosY() + this.snakeWidth / 2;
            float headPosX = snake.getPosX();
            Iterator<WallElement> iter = wallElementList.iterator();

            while (iter.hasNext()) {
                WallElement wall = iter.next();

                float wallPosY = wall.getPosY();
                float wallPosX = wall.getPosX();
                if ((headPosY > wallPosY && headPosY < (wallPosY + snake.getSnakeWidth() / 2)) && (headPosX > wallPosX && headPosX < (wallPosX + wall.getWidth()))) {
                    if (snake.getColor().equals(wall.getColor()) || this.isGodModeRun == true) {
                        // The tail is captured before growing, so every new element is stacked
                        // below the old tail at steps of snakeHeight.
                        SnakeElement tail = this.snakeElementList.get(this.snakeElementList.size() - 1);

                        int plusSnakeCount = wall.getPlusSnakeValue();

                        // The doubling bonus adds the current size. For example, 7 elements become
                        // 14, and the pop below leaves 13; a plain block with value v gives size +
                        // v - 1.
                        if (wall.getBonusType()==2) {
                            plusSnakeCount = this.snakeElementList.size();
                        }

                        for (int i = 0; i < plusSnakeCount; i++) {
                            // Growth stops at MAX_SNAKE_SIZE, so any extra elements are dropped
                            // without an error.
                            if(this.snakeElementList.size() < JalneTorGame.MAX_SNAKE_SIZE) {
                                float posY = tail.getPosY() - this.snakeHeight * (i + 1);
                                // New elements start at an eighth of full width and are grown back
                                // in render.
                                SnakeElement snakeElement = new SnakeElement(GameHelper.getRandomColor(), tail.getPosX(), posY, this.snakeWidth / 8);
                                this.snakeElementList.add(snakeElement);
                            }
                        }
                        // Taking the god-mode block starts or restarts the run, and the increment
                        // below counts that block as the first.
                        if(wall.getBonusType()==3) {
                            this.isGodModeRun = true;
                            this.godModeRunWallCounter = 0;
                        }

                        wall.setExplodeStartTime(TimeUtils.nanoTime());
                        this.wallElementListToExplode.add(wall);
                        // Removal goes through the iterator, which avoids a
                        // ConcurrentModificationException while the loop continues.
                        iter.remove();
                        // A taken block still costs the head, and removeSnake switches to phase 2
                        // so the body rises into the gap.
                        this.removeSnake();
                        this.point += 1;
                        if(this.point > this.record) {
                            this.game.saveRecord(this.point);
                        }
                        // Speed grows only while the score is below 29, so the last raise uses
                        // point 28, giving SWIFT_WALL_BASE_Y + 56.
                        if(29 > this.point) {
                            this.setSwiftY(JalneTorGame.SWIFT_WALL_BASE_Y+(this.point*2));
                        }
                        // All four counters advance together, and createFixWall checks them in
                        // priority order to pick at most one bonus per row.
                        this.plusTenCounter += 1;
                        this.doubleCounter += 1;
                        this.godModeCounter += 1;
                        this.doublewallCounter += 1;
                        if (this.isGodModeRun==true) {
                            this.godModeRunWallCounter += 1;
                            if(this.godModeRunWallCounter > JalneTorGame.GODMODE_LENGTH) {
                                this.isGodModeRun = false;
                            }
                        }
                    } else {
                        // On a color mismatch the head is lost but the block stays, so the next
                        // head can hit it again once the body rises.
                        this.removeSnake();
                    }
                }
            }
        }
    }

    /**
     * Moves every wall and every exploding item down by swiftY and then adds the step to
     * swiftYSum, which drives row spawning in render.
     */
    private void swiftFixWall() {
        Iterator<FixWallElement> iter_fixWall = fixWallElementList.iterator();

        while (iter_fixWall.hasNext()) {
            FixWallElement fixWall = iter_fixWall.next();
            fixWall.setPosY(fixWall.getPosY() - this.swiftY);

            // Bars and blocks are dropped only once their top edge is below 0, so they stay until
            // fully off screen.
            if(fixWall.getPosY() + fixWall.getHeight() < 0) {
                iter_fixWall.remove();
            }
        }

        Iterator<WallElement> iter_wall = wallElementList.iterator();

        while (iter_wall.hasNext()) {
            WallElement wall = iter_wall.next();
            wall.setPosY(wall.getPosY() - this.swiftY);
            if(wall.getPosY() + wall.getHeight() < 0) {
                iter_wall.remove();
            }
        }
        Iterator<SnakeElement> iter_selte = snakeElementListToExplode.iterator();
        while (iter_selte.hasNext()) {
            SnakeElement snakeElement = iter_selte.next();
            snakeElement.setPosY(snakeElement.getPosY() - this.swiftY);
            // Fragments get a fixed 60 px margin below the bottom edge, since their pieces can fly
            // below their base point.
            if(snakeElement.getPosY() + 60 < 0) {
                iter_selte.remove();
            }
        }
        Iterator<WallElement> iter_wlte = wallElementListToExplode.iterator();
        while (iter_wlte.hasNext()) {
            WallElement wall = iter_wlte.next();
            wall.setPosY(wall.getPosY() - this.swiftY);
            if(wall.getPosY() + 60 < 0) {
                iter_wlte.remove();
            }
        }		
		
		// With swiftY at 8.8, the int sum grows by 8 per call, because the compound assignment
		// casts the result back to int.
		swiftYSum+=swiftY;
    }

    /**
     * Builds one spawn above the screen top. Sparse rows (isLot false) get bars, and full rows
     * with isLot true but no double also get bars; a double row skips the bars and adds a second
     * block row lower down.
     */
    private void createFixWall(boolean isLot, boolean isDoubleWall) {
        if(!isDoubleWall){
            // Bars sit on the four lane borders at screenWidth/5 * i, each with a 1 in 4 chance,
            // or 1 in 2 for full rows.
            for (int i = 1; i < 5; i++) {
                int rand = MathUtils.random(0, 3);
                if (isLot) {
                    rand = MathUtils.random(0, 1);
                }

                if (rand == 0) {
                    int rand2 = MathUtils.random(1, 3);
                    float width = (this.screenWidth / JalneTorGame.SNAKE_WIDTH_RATE) / JalneTorGame.FIXWALL_WIDTH_RATE;
                    float height = this.screenWidth / JalneTorGame.FIXWALL_HEIGHT_RATE;
                    float posX = (this.screenWidth / 5) * i - width / 2;
                    // The bar height is rand2 times the unit height, and the posY offset makes
                    // every bar's top meet at screenHeight + 3 units: (3 - rand2)u + rand2*u = 3u.
                    float posY = this.screenHeight + (3 - rand2) * height;

                    FixWallElement fwe = new FixWallElement(posX, posY, (rand2 * height), width);
                    this.fixWallElementList.add(fwe);
                }
            }
        }

        Color mustContainColor = GameHelper.getRandomColor();
        int generatedMustContainColor = MathUtils.random(1, 5);
        // In full rows, one random lane takes the color of a random body element (the head when
        // only one exists), so at least one block can match some part of the body.
        if(isLot && this.snakeElementList.size() > 0) {
            mustContainColor = this.snakeElementList.get(0).getColor();
            if(this.snakeElementList.size() > 1) {
                int rand3 = MathUtils.random(0, this.snakeElementList.size()-1);
                mustContainColor = this.snakeElementList.get(rand3).getColor();
            }
        }

        int bonusType = 0;
        int generatedBonusWallPlace = MathUtils.random(1, 5);
        // At most one bonus per row, tried in order: +value while the size is at most 45, doubling
        // while at most 20, then god mode. A counter is reset only when its bonus is chosen.
        if(this.plusTenCounter >= JalneTorGame.WALLNO_FOR_PLUSTEN && this.snakeElementList.size()<=45){
            bonusType = 1;
            this.plusTenCounter = 0;
        }
        else if(this.doubleCounter >= JalneTorGame.WALLNO_FOR_DOUBLE && this.snakeElementList.size()<=20) {
            bonusType = 2;
            this.doubleCounter = 0;
        }
        else if (this.godModeCounter >= JalneTorGame.WALLNO_FOR_GODMODE) {
            bonusType = 3;
            this.godModeCounter = 0;
        }




        // The block row starts 1 px above the bars' shared top, so bars trail below the blocks as
        // they fall.
        float posY = this.screenHeight + (3 * (this.screenWidth/JalneTorGame.FIXWALL_HEIGHT_RATE)) + 1;

        for (int i = 1; i <= 5; i++) {
            int rand = MathUtils.random(0, 3);
            // A lane gets a block when the row is full, on a 1 in 4 chance, or when it is the
            // bonus lane; sparse rows therefore always include a bonus block if one was chosen.
            if(isLot || rand == 0 ||
                    (bonusType > 0 && generatedBonusWallPlace == i) ) {
                // Lane i spans x from (i-1)*screenWidth/5. For a width of 1000, blocks are 200
                // wide and 100 high at x 0, 200, 400, 600 and 800.
                float posX = (this.screenWidth / 5) * i - (this.screenWidth / 5);
                float width = this.screenWidth / 5;
                float height = width / 2;
                Color color = GameHelper.getRandomColor();

                if(isLot && i == generatedMustContainColor) {
                    color = mustContainColor;
                }

                WallElement wallElement = new WallElement(color, posX, posY, height, width);

                if(bonusType > 0 && generatedBonusWallPlace == i ){
                    wallElement = new WallElement(color, posX, posY, height, width, bonusType);
                }

                this.wallElementList.add(wallElement);
            }
        }
		
		
		
		if(isDoubleWall) {
            // The second row sits two bar units below the first and uses the plain constructor, so
            // its blocks carry no bonus type.
            posY = posY - (2 * (this.screenWidth/JalneTorGame.FIXWALL_HEIGHT_RATE));
			
			for (int i = 1; i <= 5; i++) {
				int rand = MathUtils.random(0, 3);
				if (isLot || rand == 0 ||
						(bonusType > 0 && generatedBonusWallPlace == i)) {
					float posX = (this.screenWidth / 5) * i - (this.screenWidth / 5);
					float width = this.screenWidth / 5;
					float height = width / 2;
					Color color = GameHelper.getRandomColor();

					if (isLot && i == generatedMustContainColor) {
						color = mustContainColor;
					}

					WallElement wallElement = new WallElement(color, posX, posY, height, width);
					this.wallElementList.add(wallElement);
				}
			}
		}

        lastDropTime = TimeUtils.nanoTime();
    }

    /**
     * Lifts every element by swiftY. If the head would reach its start height, the step is cut so
     * the head lands exactly there, and that shorter step is reused for the rest of the body,
     * keeping the spacing. For example, a head at 595 with a target of 600 and swiftY 8.8 moves
     * everything by 5 and returns to phase 1.
     */
    private void swiftUpSnake() {

        float snakeHeadPosYPremium = this.screenHeight * JalneTorGame.SNAKE_POS_RATE;

        if(this.snakeElementList.size()>0) {
            float swiftUpForSnakeElement = this.swiftY;

            for(int i=0; i < snakeElementList.size(); i++) {
                SnakeElement snakeElement = snakeElementList.get(i);
                float snakeElementPosY = snakeElement.getPosY();

                float newSnakeElementPosY = snakeElementPosY + swiftUpForSnakeElement;

                if(i==0) {
                    if(newSnakeElementPosY >= snakeHeadPosYPremium){
                        swiftUpForSnakeElement = snakeHeadPosYPremium - snakeElementPosY;
                        newSnakeElementPosY = snakeElementPosY + swiftUpForSnakeElement;
                        this.gamePhase = 1;
                    }
                }

                snakeElement.setPosY(newSnakeElementPosY);
            }
        }
        else {
            // An empty body here means the last element was popped, which ends the round.
            this.theEnd();
        }
    }

    private void theEnd() {
        // Phase 9 makes render show the overlay and wait for a tap.
        this.gamePhase = 9;
    }

    private void removeSnake() {
        // Phase 2 is set even when the list is empty, so the next swiftUpSnake sees the empty body
        // and calls theEnd.
        this.gamePhase = 2;
        if(this.snakeElementList.size()>0) {
            this.snakeElementList.get(0).setExplodeStartTime(TimeUtils.nanoTime());
            this.snakeElementListToExplode.add(this.snakeElementList.get(0));
            this.snakeElementList.remove(0);
        }
    }

    /**
     * Draws six pieces per item, each moving away linearly with elapsed time:
     * elapsed/EXPLOSION_TIME times 30 to 59 px for body pieces and 50 to 89 px for blocks. The
     * random factor is redrawn each frame, so pieces jitter. Halfway through with a factor of 40,
     * a piece is 20 px out.
     */
    private void explosionAnimation(ShapeRenderer shapeRenderer) {
        if(this.snakeElementListToExplode.size()>0){
            for(int i=0; i < this.snakeElementListToExplode.size(); i++) {
                SnakeElement snakeElement = this.snakeElementListToExplode.get(i);
                float explodingPieceWaySnake = TimeUtils.nanoTime() - snakeElement.getExplodeStartTime();
                int rand = new Random().nextInt(30);
                float explodingPieceWay = explodingPieceWaySnake/JalneTorGame.EXPLOSION_TIME*(rand+30);

                shapeRenderer.setColor(snakeElement.getColor());

                shapeRenderer.circle(snakeElement.getPosX()+explodingPieceWay, snakeElement.getPosY()+explodingPieceWay/10, this.snakeWidth/10, JalneTorGame.CIRCLE_SEGMENT);
                shapeRenderer.circle(snakeElement.getPosX()-explodingPieceWay, snakeElement.getPosY()-explodingPieceWay, this.snakeWidth/10, JalneTorGame.CIRCLE_SEGMENT);
                shapeRenderer.circle(snakeElement.getPosX()+explodingPieceWay, snakeElement.getPosY()-explodingPieceWay, this.snakeWidth/10, JalneTorGame.CIRCLE_SEGMENT);

                shapeRenderer.circle(snakeElement.getPosX()-explodingPieceWay*1.5f, snakeElement.getPosY()-explodingPieceWay, this.snakeWidth/10, JalneTorGame.CIRCLE_SEGMENT);
                shapeRenderer.circle(snakeElement.getPosX()+explodingPieceWay*1.5f, snakeElement.getPosY()-explodingPieceWay, this.snakeWidth/10, JalneTorGame.CIRCLE_SEGMENT);
                shapeRenderer.circle(snakeElement.getPosX()-explodingPieceWay, snakeElement.getPosY()+explodingPieceWay/10, this.snakeWidth/10, JalneTorGame.CIRCLE_SEGMENT);
                if(TimeUtils.nanoTime() - snakeElement.getExplodeStartTime() > JalneTorGame.EXPLOSION_TIME) {
                    // Decrementing i after the removal keeps the loop on the element that moved
                    // into this index.
                    this.snakeElementListToExplode.remove(i--);
                }
            }
        }

        if(this.wallElementListToExplode.size()>0){
            for(int i=0; i < this.wallElementListToExplode.size(); i++) {
                WallElement wall = this.wallElementListToExplode.get(i);
                float explodingPieceWayWall = TimeUtils.nanoTime() - wall.getExplodeStartTime();
                int rand = new Random().nextInt(40);
                float explodingPieceWay = explodingPieceWayWall/JalneTorGame.EXPLOSION_TIME*(rand+50);

                shapeRenderer.setColor(wall.getColor());

                // Block pieces start from the block's horizontal middle at its bottom edge and are
                // larger, snakeWidth/7 against snakeWidth/10.
                shapeRenderer.circle(wall.getPosX()+wall.getWidth()/2+explodingPieceWay, wall.getPosY()+explodingPieceWay/10, this.snakeWidth/7, JalneTorGame.CIRCLE_SEGMENT);
                shapeRenderer.circle(wall.getPosX()+wall.getWidth()/2-explodingPieceWay, wall.getPosY()-explodingPieceWay, this.snakeWidth/7, JalneTorGame.CIRCLE_SEGMENT);
                shapeRenderer.circle(wall.getPosX()+wall.getWidth()/2+explodingPieceWay, wall.getPosY()-explodingPieceWay, this.snakeWidth/7, JalneTorGame.CIRCLE_SEGMENT);

                shapeRenderer.circle(wall.getPosX()+wall.getWidth()/2-explodingPieceWay*1.5f, wall.getPosY()-explodingPieceWay, this.snakeWidth/7, JalneTorGame.CIRCLE_SEGMENT);
                shapeRenderer.circle(wall.getPosX()+wall.getWidth()/2+explodingPieceWay*1.5f, wall.getPosY()-explodingPieceWay, this.snakeWidth/7, JalneTorGame.CIRCLE_SEGMENT);
                shapeRenderer.circle(wall.getPosX()+wall.getWidth()/2-explodingPieceWay, wall.getPosY()+explodingPieceWay/10, this.snakeWidth/7, JalneTorGame.CIRCLE_SEGMENT);
                if(TimeUtils.nanoTime() - wall.getExplodeStartTime() > JalneTorGame.EXPLOSION_TIME) {
                    this.wallElementListToExplode.remove(i--);
                }
            }
        }
    }

    /**
     * Walks from the tail to the head so each element copies its predecessor's x before that
     * predecessor moves. The body thus trails the head by one tick per index, and the head takes
     * nextHeadX.
     */
    private void swiftSnake() {
        for(int i=snakeElementList.size()-1; i>=0; i--) {
            SnakeElement snakeElement = snakeElementList.get(i);

            float newPosX = snakeElement.getPosX();
            if(i==0) {
                newPosX = this.nextHeadX;
                this. setXForSnakeElementForWalls(newPosX, snakeElement, i);
            } else if(i > 0) {
                SnakeElement prevSnakeElement = snakeElementList.get(i-1);
                newPosX = prevSnakeElement.getPosX();
                this. setXForSnakeElementForWalls(newPosX, snakeElement, i);
            }

        }
    }

    /**
     * Returns the target x limited by every bar and block whose vertical span holds the element.
     * Moving right stops half a width left of the obstacle, moving left stops half a width right
     * of it, and a still element overlapping it is pushed to the nearer side. Each check uses the
     * original target newPosX0, so the last matching obstacle decides.
     */
    private void setXForSnakeElementForWalls(float newPosX0, SnakeElement snakeElement, int i) {
        float newPosX = newPosX0;
        Iterator<FixWallElement> wallIter = fixWallElementList.iterator();

        while (wallIter.hasNext()) {
            FixWallElement fixWallElement = wallIter.next();
            
            if((snakeElement.getPosY() > fixWallElement.getPosY()) && (snakeElement.getPosY() < (fixWallElement.getPosY()+fixWallElement.getHeight()))) {
                if(newPosX0 > snakeElement.getPosX()) {
                    // The stop applies only if the element starts within one lane width left of
                    // the bar. For example, with a bar at 400 and a width of 100, moving from 300
                    // to 420 is cut to 350.
                    if((snakeElement.getPosX() < fixWallElement.getPosX() && snakeElement.getPosX() > (fixWallElement.getPosX()-(this.screenWidth/5)) ) &&
                            (newPosX0 > fixWallElement.getPosX()-this.snakeWidth/2)
                    ) {
                        newPosX = fixWallElement.getPosX() - this.snakeWidth / 2;
                    }

                }
                else if(newPosX0 < snakeElement.getPosX()) {
                    if((snakeElement.getPosX() > fixWallElement.getPosX() && snakeElement.getPosX() < (fixWallElement.getPosX()+(this.screenWidth/5)) ) &&
                            (newPosX0 < fixWallElement.getPosX()+this.snakeWidth/2)
                    ) {
                        newPosX = fixWallElement.getPosX() + this.snakeWidth / 2;
                    }

                }
                else if(newPosX0-this.snakeWidth/2 < fixWallElement.getPosX() && newPosX0+this.snakeWidth/2 > fixWallElement.getPosX()) {
                    if ( newPosX0 > fixWallElement.getPosX() ) {
                        newPosX = fixWallElement.getPosX()+ this.snakeWidth/2;
                    } else {
                        newPosX = fixWallElement.getPosX() - this.snakeWidth/2;
                    }
                }
            }
        }
        
        Iterator<WallElement> iter = wallElementList.iterator();

        while (iter.hasNext()) {
            WallElement wall = iter.next();
            // The lowest 10 px of a block are ignored here, so a head just touching its bottom
            // edge is not pushed sideways.
            if((snakeElement.getPosY() > (wall.getPosY()+10)) && (snakeElement.getPosY() < (wall.getPosY()+wall.getHeight()))) {
                if(newPosX0 > snakeElement.getPosX()) {
                    if((snakeElement.getPosX() < wall.getPosX() && snakeElement.getPosX() > (wall.getPosX()-(this.screenWidth/5)) ) &&
                            (newPosX0 > wall.getPosX()-this.snakeWidth/2)
                    ) {
                        newPosX = wall.getPosX() - this.snakeWidth / 2;
                    }
                }
                else if(newPosX0 < snakeElement.getPosX()) {
                    if((snakeElement.getPosX() > wall.getPosX()+wall.getWidth() && snakeElement.getPosX() < (wall.getPosX()+wall.getWidth()+(this.screenWidth/5)) ) &&
                            (newPosX0 < wall.getPosX()+wall.getWidth()+this.snakeWidth/2)
                    ) {
                        newPosX = wall.getPosX() + wall.getWidth() + this.snakeWidth / 2;
                    }
                }
                else if( newPosX0+this.snakeWidth/2 > wall.getPosX() &&
                         newPosX0+this.snakeWidth/2 <= (wall.getPosX()+wall.getWidth()/2) )
                {
                    GameHelper.log("snake to left for i: "+i);
                    newPosX = wall.getPosX()-this.snakeWidth/2;
                }
                else if( newPosX0-this.snakeWidth/2 < (wall.getPosX()+wall.getWidth()) &&
                         newPosX0-this.snakeWidth/2 > (wall.getPosX()+wall.getWidth()/2) )
                {
                    newPosX = wall.getPosX() + wall.getWidth() + this.snakeWidth / 2;
                }
            }
        }

        // The element's x is set only here, after all bars and blocks were checked.
        snakeElement.setPosX(newPosX);
    }

    /**
     * Moves the head toward the touch by at most snakeWidth * SNAKE_MAX_MOVE_RATE. For example,
     * with a cap of 50 px, a head at 300 and a touch at 500 target 350. The step is measured from
     * the head's current x, so several frames of touch before a tick do not add up.
     */
    private void moveSnake(float touchPosX) {
        if(this.snakeElementList.size()>0) {
            SnakeElement snakeElement = this.snakeElementList.get(0);
            float snakeposx = snakeElement.getPosX();

            float diffPos = touchPosX-snakeposx;
            if(touchPosX > snakeposx) {
                if (diffPos>this.snakeWidth*JalneTorGame.SNAKE_MAX_MOVE_RATE) {
                    diffPos = this.snakeWidth*JalneTorGame.SNAKE_MAX_MOVE_RATE;
                }
            }
            else if (touchPosX < snakeposx) {
                if (diffPos*-1>this.snakeWidth*JalneTorGame.SNAKE_MAX_MOVE_RATE) {
                    diffPos = this.snakeWidth*-1*JalneTorGame.SNAKE_MAX_MOVE_RATE;
                }
            }
            else {
                diffPos = 0;
            }
            
            this.nextHeadX = snakeposx + diffPos;
        }
    }
	
	
	
    /////////////////
    ///  STATIC  ///
    ////////////////
	
    public static void drawNiceCircle(ShapeRenderer shapeRenderer,Color color,float posx,float posy,float radius){
        // Uses five fading rings by default; the premium size badge passes 3.
        drawNiceCircle(shapeRenderer, color,posx,posy,radius,5);
    }

    /**
     * Draws a solid core and then circleNo discs, each radius/100 wider and with 0.8 times the
     * previous alpha. With radius 50 and 5 rings, the core is 48.75, the rings reach 51.25, and
     * the last alpha is about 0.33 of the original.
     */
    public static void drawNiceCircle(ShapeRenderer shapeRenderer,Color color,float posx,float posy,float radius, int circleNo){
        float radCoef = 0.8f;
        float radPlus = (radius/100);
        float rad = radius - (radius/100)*circleNo/2;

        float colorR = color.r;
        float colorG = color.g;
        float colorB = color.b;
        float colorA = color.a;
        shapeRenderer.setColor(colorR, colorG, colorB, colorA);
        shapeRenderer.circle(posx, posy, rad, JalneTorGame.CIRCLE_SEGMENT);

        // fading outer rings for a soft edge
        for (int i=0;i<circleNo;i++){
            colorA = colorA*radCoef;
            rad = rad + radPlus;
            shapeRenderer.setColor(colorR, colorG, colorB, colorA);
            shapeRenderer.circle(posx, posy, rad, JalneTorGame.CIRCLE_SEGMENT);
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * Releases only the cup texture; render disposes its ShapeRenderers each frame and calls this
     * itself before leaving the overlay.
     */
    @Override
    public void dispose() {
        this.ttrCup.dispose();
    }
}
