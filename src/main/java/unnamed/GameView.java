/*
 * Runs the game on one full-screen canvas: start() launches a thread whose loop updates the active
 * level session, then passes input to the placement dialog, the current screen or the level, then
 * repaints and sleeps toward a 70 ms frame. Key events are turned into bit flags in the static
 * heldKeys and pressedKeys, which other classes read through isKeyHeld and isKeyPressed and which
 * the loop clears after each frame. The view is a lazily created singleton that shutdown()
 * discards, and it holds many static tables and profile-derived counters for other classes.
 * loadSettings must run before resetGame, which reads levelData.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameView extends GameCanvas implements Runnable, PlayerListener {
   public static Timer frameTimer;
   private static long frameTime;
   private static long frameStart;
   /**
    * Target frame length in milliseconds, set to 70 in the static block; run sleeps for whatever
    * part of it the frame did not use.
    */
   private static long frameLimit;
   /**
    * Counts frames since lastFpsTime; run resets it to 0 once more than 1000 ms have passed.
    */
   private int frameCount;
   private long lastFpsTime = 0L;
   /**
    * Bit flags of every key pressed since the last release; keyPressed ORs flags in and any
    * release clears them all.
    */
   private static int heldKeys;
   /**
    * Copy of heldKeys taken on each press and zeroed by run at the end of each frame, so
    * isKeyPressed sees keys only in the frame after a press event, and then sees every held key,
    * not just the new one.
    */
   private static int pressedKeys;
   private Thread thread;
   public GameLevel session;
   public boolean sessionActive;
   /**
    * When non-null, this screen gets update and paint calls in place of the in-level key handling
    * and HUD.
    */
   private GameState screen;
   private static GameView instance;
   private IconButton leftButton;
   private IconButton rightButton;
   private CachedImage buttonImage;
   private CachedImage buttonWordImage;
   private CachedImage numberImage;
   private CachedImage skillIcon;
   private CachedImage bigStar;
   /**
    * Twelve slots where -1 means empty, the same size as items; resetGame restores both.
    */
   public int[] slots = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
   /**
    * Starting amount before resetGame, which sets it to 600 plus levelData[15][1].
    */
   public int score = 250;
   public Turret[] items = new Turret[12];
   public boolean itemUsed;
   public boolean bonusReady = false;
   public static int[][] skillEffects;
   public static int[][] levelData;
   public static int cluePoints;
   public static int powerPoints;
   public static int levelsUnlocked;
   public static int currentStage;
   public static int stageIndex;
   public static int[] stageTimes;
   public static int[][] stageLayouts;
   public static int[] waveSizes;
   public static int[] spawnDelays;
   public static int[][] spawnTables;
   public static boolean muted;
   public static int[][] levelRules;
   public static int[][] towerStats;
   public static int[][] priceTable;
   public static int[][] upgradeTable;
   public static int[] thresholds;
   public static Vector spawnQueue;
   public static int achievementPoints;
   public static int combo;
   public static int musicOn;
   private CachedImage monsterArrow;
   private static int[] rowYs;
   public SaveStore profile;
   public SaveData saveData;
   /**
    * Volatile because run reads these flags on its own thread while shutdown and the show/hide
    * callbacks write them from other threads.
    */
   private volatile boolean running;
   private volatile boolean hidden;

   /**
    * Clearing running makes the loop exit after its current pass. It dereferences instance, so
    * there must be a live view, and a later getInstance builds a fresh one.
    */
   public static void shutdown() {
      instance.screen = null;
      instance.running = false;
      instance.thread = null;
      instance = null;
   }

   public static GameView getInstance() {
      if(instance == null) {
         instance = new GameView();
      }

      return instance;
   }

   /**
    * Copies counters from the loaded profile record into statics. It must run before resetGame or
    * the in-level paths that index levelData, which stays null until then.
    */
   public final void loadSettings() {
      levelData = this.profile.getData().counters;
      cluePoints = this.profile.getData().cluePoints;
      levelsUnlocked = this.profile.getData().levelsUnlocked;
      powerPoints = this.profile.getData().kills;
      achievementPoints = this.profile.getData().achievementPoints;
   }

   public final void resetGame() {
      this.slots = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
      // For example, with levelData[15][1] equal to 50 the level starts with a score of 650.
      this.score = 600 + levelData[15][1];
      this.items = new Turret[12];
      // Clears the static bullet pools so nothing from the previous level carries over through
      // them.
      Projectile.bulletPools = null;
      this.itemUsed = false;
      this.sessionActive = false;
   }

   /**
    * Builds the HUD sprites and the two corner buttons from the same images with indices 0 and 3,
    * then loads profile record 1 so saveData is ready before any screen runs.
    */
   public GameView() {
      super(false);
      this.running = true;
      this.hidden = false;
      this.setFullScreenMode(true);
      this.numberImage = Widget2.createSprite("number_2", 16, 25);
      this.skillIcon = Widget2.createSprite("skill_icon");
      this.bigStar = Widget2.createSprite("big_star");
      this.buttonImage = Widget2.createSprite("button_1");
      this.buttonWordImage = Widget2.createSprite("btn_word", 31, 15);
      this.leftButton = new IconButton(this.buttonImage, this.buttonWordImage, 0, 0);
      this.rightButton = new IconButton(this.buttonImage, this.buttonWordImage, 3, 0);
      this.monsterArrow = Widget2.createSprite("monster_arrow");
      this.profile = SaveStore.getInstance();
      this.profile.loadRecord(1);
      this.saveData = this.profile.getData();
   }

   public final void startSession(boolean value) {
      this.sessionActive = true;
   }

   /**
    * Replaces any previous GameLevel singleton and loads the given stage; stageIndex is stored
    * one-based, so levelIndex 0 becomes 1. sessionActive is not set here, so the loop does not
    * update the level until startSession runs.
    */
   public final void startLevel(int levelId, int levelType, int levelIndex) {
      GameLevel.resetInstance();
      this.session = GameLevel.getInstance();
      this.session.stageIndex = levelIndex + 1;
      this.session.loadStage(levelId);
   }

   /**
    * Each call starts a new thread on this runnable.
    */
   public final void start() {
      this.running = true;
      this.thread = new Thread(this);
      this.thread.start();
   }

   /**
    * While hidden is true each pass skips all work, so nothing is updated or drawn until
    * showNotify.
    */
   public final void run() {
      frameTimer.start();

      while(this.running) {
         if(!this.hidden) {
            frameStart = System.currentTimeMillis();
            if(System.currentTimeMillis() - this.lastFpsTime > 1000L) {
               this.lastFpsTime = System.currentTimeMillis();
               this.frameCount = 0;
            } else {
               ++this.frameCount;
            }

            // The level keeps updating even while a screen or the placement dialog is on top; only
            // the input handling below goes to the overlay.
            if(this.sessionActive) {
               this.session.update(this.itemUsed);
            }

            // Exactly one owner handles input each frame, in this order: the placement dialog,
            // then the current screen, then the level itself when its scrolling is not blocked.
            if(PlacementScreen.peekInstance() != null) {
               PlacementScreen.peekInstance().update();
            } else if(this.screen != null) {
               this.screen.update();
            } else if(this.sessionActive && !this.session.isScrollBlocked()) {
               // With a non-zero level state, any key press releases the music, saves the current
               // stage to the profile, unloads the level and switches to screen 5.
               if(this.session.state != 0) {
                  if(pressedKeys != 0) {
                     // Music players are stopped and released only when music is on.
                     if(musicOn == 1) {
                        if(this.session.music != null) {
                           this.session.music.stop();
                           this.session.music.release();
                           this.session.music = null;
                        }

                        if(this.session.winMusic != null) {
                           this.session.winMusic.stop();
                           this.session.winMusic.release();
                           this.session.winMusic = null;
                        }

                        if(this.session.failMusic != null) {
                           this.session.failMusic.stop();
                           this.session.failMusic.release();
                           this.session.failMusic = null;
                        }
                     }

                     // Saving happens before unload and before session is nulled; after this block
                     // the loop and paint skip the level because sessionActive is false.
                     getInstance().profile.saveRecord(currentStage);
                     this.session.unload();
                     this.sessionActive = false;
                     this.session = null;
                     ScreenManager.getInstance().setScreen(5);
                  }
               } else {
                  // In state 0 the camera scrolls, then keys are checked: 65536 is the flag
                  // keyPressed gives keyCode -6, and 131072 the flag for -7.
                  this.session.moveCamera(6, 6);
                  if(isKeyPressed(65536)) {
                     ScreenManager.getInstance().setScreen(7);
                     this.itemUsed = true;
                     // Camera and view go back to the origin before screen 7 takes over.
                     this.session.cameraX = 0;
                     this.session.cameraY = 0;
                     this.session.viewX = 0;
                     this.session.viewY = 0;
                  } else if(isKeyPressed(131072)) {
                     this.itemUsed = true;
                     // Opens the confirmation dialog; itemUsed is set, so the level's update and
                     // render calls receive true from now on.
                     PlacementScreen.getInstance().init("*2\u786e\u5b9a\u9000\u51fa\u6e38\u620f?", 1000);
                  } else if(isKeyPressed(328192) && levelData[12][1] > 0) {
                     int required;
                     // The tier comes from levelData[12][0]: 0 needs 500, 1 needs 1100, any other
                     // value needs 2000. For example, tier 1 with a score of 1200 sets bonusReady.
                     if(levelData[12][0] == 0) {
                        required = 500;
                     } else if(levelData[12][0] == 1) {
                        required = 1100;
                     } else {
                        required = 2000;
                     }

                     // Only raises the flag; the score is left unchanged here.
                     if(!this.bonusReady && this.score >= required) {
                        this.bonusReady = true;
                     }
                  }
               }
            }

            // Clearing here limits each press to one frame of isKeyPressed checks, while heldKeys
            // lasts until release.
            pressedKeys = 0;
            this.repaint();
            this.serviceRepaints();
            // frameTime covers this frame's update and paint. With the 70 ms limit, a 20 ms frame
            // sleeps 50 ms, while a frame of 0 ms or of 70 ms or more sleeps a fixed 30 ms.
            frameTime = System.currentTimeMillis() - frameStart;
            frameTimer.start();

            try {
               if(frameTime > 0L && frameTime < frameLimit) {
                  Thread.sleep(frameLimit - frameTime);
               } else {
                  Thread.sleep(30L);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

   }

   /**
    * Clears to black and draws the level beneath everything, then either the current screen or the
    * in-level HUD, and finally the placement dialog on top.
    */
   public final void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, UiConfig.SCREEN_WIDTH, UiConfig.SCREEN_HEIGHT);
      graphics.setFont(UiConfig.smallFont);
      if(this.sessionActive) {
         this.session.render(graphics, this.itemUsed);
      }

      if(this.screen != null) {
         int row;
         // The row indicators are drawn under a screen only when that screen is the game screen
         // over a level in state 0.
         if(this.sessionActive && this.session != null && this.session.state == 0 && this.screen.equals(GameScreen.getExistingInstance())) {
            // One arrow is drawn per entry in rowYs. Monster.monstersByLayer must have no more
            // rows than rowYs, which has four, or rowYs[row] goes out of bounds.
            for(row = 0; row < rowYs.length; ++row) {
               this.monsterArrow.draw(graphics, UiConfig.SCREEN_WIDTH - 5 - this.monsterArrow.getWidth(), rowYs[row]);
            }

            if(Monster.monstersByLayer != null) {
               for(row = 0; row < Monster.monstersByLayer.length; ++row) {
                  for(int index = 0; index < Monster.monstersByLayer[row].size(); ++index) {
                     Monster monster;
                     // rewardPoints is clamped to arrow width minus sprite width, and the clamped
                     // value is written back to the monster and used as the icon's leftward
                     // offset. With a 40-wide arrow and a 16-wide sprite it caps at 24, which puts
                     // the icon at SCREEN_WIDTH - 45, the arrow's left edge.
                     if((monster = (Monster)Monster.monstersByLayer[row].elementAt(index)).rewardPoints >= this.monsterArrow.getWidth() - monster.spriteSet.getWidth()) {
                        monster.rewardPoints = this.monsterArrow.getWidth() - monster.spriteSet.getWidth();
                     }

                     // A monster playing its death animation gets no indicator.
                     if(monster.animation != monster.dieAnim) {
                        // The y offset centres the sprite vertically on the arrow.
                        monster.spriteSet.draw(graphics, UiConfig.SCREEN_WIDTH - 5 - monster.spriteSet.getWidth() - monster.rewardPoints, rowYs[row] - (monster.spriteSet.getHeight() - this.monsterArrow.getHeight()) / 2);
                     }
                  }
               }
            }
         }

         this.screen.paint(graphics);
      } else if(this.sessionActive && this.session != null && this.session.state == 0) {
         int row;
         // Each button's x and y are subtracted from the screen edges, so they act as its extent
         // measured from the bottom and right edges.
         this.leftButton.paint(graphics, 0, UiConfig.SCREEN_HEIGHT - this.leftButton.y);
         this.rightButton.paint(graphics, UiConfig.SCREEN_WIDTH - this.rightButton.x, UiConfig.SCREEN_HEIGHT - this.rightButton.y);

         for(row = 0; row < rowYs.length; ++row) {
            this.monsterArrow.draw(graphics, UiConfig.SCREEN_WIDTH - 5 - this.monsterArrow.getWidth(), rowYs[row]);
         }

         if(Monster.monstersByLayer != null) {
            for(row = 0; row < Monster.monstersByLayer.length; ++row) {
               for(int index = 0; index < Monster.monstersByLayer[row].size(); ++index) {
                  Monster monster;
                  // Same clamp and placement as in the screen branch above.
                  if((monster = (Monster)Monster.monstersByLayer[row].elementAt(index)).rewardPoints >= this.monsterArrow.getWidth() - monster.spriteSet.getWidth()) {
                     monster.rewardPoints = this.monsterArrow.getWidth() - monster.spriteSet.getWidth();
                  }

                  if(monster.animation != monster.dieAnim) {
                     monster.spriteSet.draw(graphics, UiConfig.SCREEN_WIDTH - 5 - monster.spriteSet.getWidth() - monster.rewardPoints, rowYs[row] - (monster.spriteSet.getHeight() - this.monsterArrow.getHeight()) / 2);
                  }
               }
            }
         }

         if(levelData[12][1] > 0) {
            // Subtraction binds tighter than >>, so x is (SCREEN_WIDTH - width) / 2, which centres
            // the icon on the bottom edge.
            this.skillIcon.draw(graphics, UiConfig.SCREEN_WIDTH - this.skillIcon.getWidth() >> 1, UiConfig.SCREEN_HEIGHT - this.skillIcon.getHeight());
         }

         String scoreText = "" + this.score;
         // Right-aligned: x steps back one digit width per character, so with 16-wide digits a
         // score of 600 starts at SCREEN_WIDTH - 53.
         HudRenderer.drawNumber(graphics, scoreText, this.numberImage, UiConfig.SCREEN_WIDTH - 5 - this.numberImage.getWidth() * scoreText.length(), UiConfig.SCREEN_HEIGHT - this.numberImage.getHeight() - this.leftButton.y, 1);
         // The star sits 2 pixels left of the first digit, at the same y as the number.
         this.bigStar.draw(graphics, UiConfig.SCREEN_WIDTH - 5 - this.numberImage.getWidth() * scoreText.length() - this.bigStar.getWidth() - 2, UiConfig.SCREEN_HEIGHT - this.numberImage.getHeight() - this.leftButton.y);
      }

      if(PlacementScreen.peekInstance() != null) {
         PlacementScreen.peekInstance().paint(graphics);
      }

   }

   /**
    * Lets run resume per-frame work.
    */
   public final void showNotify() {
      this.hidden = false;
   }

   public final void hideNotify() {
      this.hidden = true;
   }

   public final void keyPressed(int keyCode) {
      int flag;
      // map device key codes to key bit flags
      switch(keyCode) {
      case -7:
         flag = 131072;
         break;
      case -6:
         flag = 65536;
         break;
      case -5:
         flag = 262144;
         break;
      case -4:
         flag = 8;
         break;
      case -3:
         flag = 4;
         break;
      case -2:
         flag = 2;
         break;
      case -1:
         flag = 1;
         break;
      case KEY_POUND:
         flag = 32768;
         break;
      case KEY_STAR:
         flag = 16384;
         break;
      case KEY_NUM0:
         flag = 16;
         break;
      case KEY_NUM1:
         flag = 32;
         break;
      case KEY_NUM2:
         flag = 64;
         break;
      case KEY_NUM3:
         flag = 128;
         break;
      case KEY_NUM4:
         flag = 256;
         break;
      case KEY_NUM5:
         flag = 512;
         break;
      case KEY_NUM6:
         flag = 1024;
         break;
      case KEY_NUM7:
         flag = 2048;
         break;
      case KEY_NUM8:
         flag = 4096;
         break;
      case KEY_NUM9:
         flag = 8192;
         break;
      default:
         flag = 0;
         break;
      }

      // The flag is added to heldKeys and pressedKeys takes the whole set, so pressing 2 while 4
      // is held gives pressedKeys 64 | 256 = 320. Unmapped codes add 0.
      pressedKeys = heldKeys = heldKeys | flag;
   }

   /**
    * Any release clears every key, not just the released one, so a key that is still held is no
    * longer reported.
    */
   public final void keyReleased(int keyCode) {
      clearKeys();
   }

   public static void clearKeys() {
      heldKeys = 0;
      pressedKeys = 0;
   }

   public final void setScreen(GameState screen) {
      this.screen = screen;
   }

   public final GameState getScreen() {
      return this.screen;
   }

   /**
    * True when any bit of mask is held, so one mask can test several keys, for example 4 | 8.
    */
   public static boolean isKeyHeld(int mask) {
      if((heldKeys & mask) != 0) {
         return true;
      }

      return false;
   }

   public static boolean isKeyPressed(int mask) {
      if((pressedKeys & mask) != 0) {
         return true;
      }

      return false;
   }

   public static int getPressedKeys() {
      return pressedKeys;
   }

   /**
    * Stops a player that reports end of media; other events are ignored.
    */
   public final void playerUpdate(Player player, String event, Object eventData) {
      try {
         // This is a reference comparison, so it relies on the player passing this same constant.
         if(event == PlayerListener.END_OF_MEDIA) {
            player.stop();
         }
      } catch (MediaException e) {
         e.printStackTrace();
      }

   }

   static {
      frameTimer = new Timer();
      frameLimit = 70L;
      // 18 rows of three values, each rising except row 10, {2, 1, 0}, which falls.
      skillEffects = new int[][]{{10, 20, 30}, {10, 20, 30}, {10, 20, 30}, {10, 20, 30}, {10, 20, 30}, {10, 20, 30}, {2, 3, 4}, {10, 20, 30}, {1, 2, 3}, {5, 10, 15}, {2, 1, 0}, {20, 40, 60}, {100, 200, 300}, {20, 30, 40}, {3, 6, 9}, {150, 300, 500}, {3, 6, 9}, {10, 20, 30}};
      // levelData stays null until loadSettings copies it from the profile.
      levelData = null;
      cluePoints = 0;
      powerPoints = 0;
      levelsUnlocked = 0;
      currentStage = 0;
      stageIndex = 0;
      // stageTimes, stageLayouts, waveSizes and spawnTables each have 34 entries, while
      // spawnDelays has 17.
      stageTimes = new int[]{4, 8, 13, 17, 22, 26, 30, 32, 30, 32, 36, 40, 44, 10, 20, 30, 40, 8, 12, 16, 20, 26, 32, 38, 42, 32, 36, 38, 42, 48, 10, 20, 30, 30};
      // Each layout row has four values, and each value is either 0 or its column number plus one,
      // for example {1, 0, 3, 0}.
      stageLayouts = new int[][]{{1, 0, 0, 0}, {1, 2, 0, 0}, {1, 2, 3, 0}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 0, 3, 0}, {1, 2, 0, 4}, {0, 2, 3, 4}, {1, 2, 3, 4}, {1, 0, 0, 0}, {1, 2, 0, 0}, {1, 2, 3, 0}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 2, 3, 4}, {1, 0, 3, 0}, {1, 0, 3, 4}, {0, 2, 3, 4}, {1, 2, 3, 4}};
      waveSizes = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4, 4};
      spawnDelays = new int[]{10, 10, 10, 10, 9, 9, 9, 9, 8, 8, 7, 7, 7, 9, 8, 7, 7};
      // Each row is a flat list of value pairs, for example {1, 45, 2, 55}; the last 17 rows
      // repeat the first 17 in order.
      spawnTables = new int[][]{{1, 100}, {1, 45, 2, 55}, {3, 30, 1, 30, 2, 40}, {6, 30, 3, 20, 1, 25, 2, 25}, {5, 10, 6, 30, 1, 20, 2, 30, 7, 10}, {7, 10, 5, 10, 2, 30, 1, 20, 6, 20}, {5, 25, 3, 25, 6, 25, 7, 25}, {8, 5, 5, 15, 1, 16, 2, 16, 3, 16, 4, 16, 6, 16, 7, 16}, {1, 30, 4, 30, 7, 20, 5, 5, 6, 5, 7, 10}, {2, 40, 3, 20, 1, 15, 7, 20, 6, 5}, {7, 20, 5, 15, 2, 30, 1, 20, 6, 15}, {6, 25, 8, 5, 4, 20, 5, 10, 3, 30, 2, 10}, {6, 20, 8, 15, 4, 15, 5, 10, 3, 15, 2, 10, 1, 15}, {1, 45, 2, 25, 7, 10, 5, 5, 4, 15}, {3, 35, 1, 15, 4, 15, 6, 5, 2, 25, 5, 5}, {3, 35, 1, 10, 4, 15, 6, 15, 2, 25, 5, 5, 7, 5}, {6, 20, 8, 15, 4, 15, 5, 10, 3, 15, 2, 10, 1, 15}, {1, 100}, {1, 45, 2, 55}, {3, 30, 1, 30, 2, 40}, {6, 30, 3, 20, 1, 25, 2, 25}, {5, 10, 6, 30, 1, 20, 2, 30, 7, 10}, {7, 10, 5, 10, 2, 30, 1, 20, 6, 20}, {5, 25, 3, 25, 6, 25, 7, 25}, {8, 5, 5, 15, 1, 16, 2, 16, 3, 16, 4, 16, 6, 16, 7, 16}, {1, 30, 4, 30, 7, 20, 5, 5, 6, 5, 7, 10}, {2, 40, 3, 20, 1, 15, 7, 20, 6, 5}, {7, 20, 5, 15, 2, 30, 1, 20, 6, 15}, {6, 25, 8, 5, 4, 20, 5, 10, 3, 30, 2, 10}, {6, 20, 8, 15, 4, 15, 5, 10, 3, 15, 2, 10, 1, 15}, {1, 45, 2, 25, 7, 10, 5, 5, 4, 15}, {3, 35, 1, 15, 4, 15, 6, 5, 2, 25, 5, 5}, {3, 35, 1, 10, 4, 15, 6, 15, 2, 25, 5, 5, 7, 5}, {6, 20, 8, 15, 4, 15, 5, 10, 3, 15, 2, 10, 1, 15}};
      muted = false;
      // Each row pairs a 0 or 1 flag with an amount.
      levelRules = new int[][]{{0, 100}, {0, 150}, {0, 200}, {0, 250}, {0, 300}, {1, 300}, {1, 300}, {1, 300}, {1, 300}, {1, 300}, {0, 350}, {1, 300}, {0, 400}, {1, 300}, {0, 450}, {1, 300}, {0, 500}, {1, 300}, {0, 550}, {1, 300}, {0, 600}, {1, 300}, {1, 600}, {1, 600}, {1, 600}, {1, 600}, {1, 600}, {1, 600}, {1, 600}, {1, 600}, {1, 600}, {1, 600}, {1, 600}, {0, 650}, {1, 300}, {1, 600}, {1, 1200}, {1, 1200}, {1, 1200}, {1, 1200}, {1, 1200}, {1, 1200}, {1, 1200}, {1, 1200}, {1, 1200}, {1, 1200}, {1, 1200}, {1, 1200}};
      towerStats = new int[][]{{20, 40, 70, 135}, {21, 41, 72, 139}, {21, 42, 74, 143}, {22, 44, 76, 147}, {22, 45, 78, 151}, {23, 46, 81, 155}, {24, 47, 83, 159}, {24, 48, 85, 163}, {25, 50, 87, 167}, {25, 51, 89, 171}, {26, 52, 91, 176}, {27, 53, 93, 180}, {27, 54, 95, 184}, {28, 56, 97, 188}, {28, 57, 99, 192}, {29, 58, 102, 196}, {30, 59, 104, 200}, {30, 60, 106, 204}, {31, 62, 108, 208}, {31, 63, 110, 212}, {32, 64, 112, 216}, {33, 65, 114, 220}, {33, 66, 116, 224}, {34, 68, 118, 228}, {34, 69, 120, 232}, {35, 70, 123, 236}, {36, 71, 125, 240}, {36, 72, 127, 244}, {37, 74, 129, 248}, {37, 75, 131, 252}, {38, 76, 133, 257}, {39, 77, 135, 261}, {39, 78, 137, 265}, {40, 80, 139, 269}};
      // priceTable and upgradeTable both have 8 rows of four values.
      priceTable = new int[][]{{60, 112, 182, 324}, {29, 60, 93, 159}, {32, 64, 109, 203}, {180, 320, 490, 810}, {100, 180, 280, 473}, {253, 500, 935, 2359}, {187, 350, 624, 1501}, {520, 1025, 1915, 4824}};
      upgradeTable = new int[][]{{23, 26, 29, 32}, {20, 22, 24, 26}, {25, 30, 35, 40}, {30, 38, 46, 52}, {45, 55, 65, 75}, {95, 115, 135, 155}, {85, 100, 115, 130}, {300, 400, 500, 600}};
      thresholds = new int[]{146, 192, 238, 284};
      spawnQueue = new Vector();
      achievementPoints = 0;
      // Top y of the four indicator arrows drawn in paint, 17 pixels apart.
      rowYs = new int[]{41, 58, 75, 92};
   }
}
