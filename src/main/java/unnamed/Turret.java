/*
 * A unit with one sprite set per type: the constructor loads the sprites for types 1 to 4, sets
 * tier-1 stats through setStats and sizes itself from the first frame of its idle animation.
 * update returns finished one-shot animations to idle. draw switches a finished hurt animation to
 * the die animation once hit points are gone, and draws the fire effect, level icons and a stun
 * gauge. When the die animation ends, draw clears index slot in GameView's slots and items arrays.
 * Stats scale with entries of GameView.levelData.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Turret extends Panel {
   public int unitType;
   public AnimatedSprite stopSprite;
   public AnimatedSprite angrySprite;
   public AnimatedSprite attackSprite;
   public AnimatedSprite hurtSprite;
   public AnimatedSprite dieSprite;
   private AnimatedSprite victorySprite;
   public AnimatedSprite fireSprite;
   public Timer hitTimer = new Timer();
   /**
    * Set per type and tier by setStats: 1 for types 1 and 4 at every tier, 200 for type 2, and 1
    * to 100 for type 3.
    */
   public int hitWidth;
   public int range;
   public int fireInterval;
   public int slot;
   public int unitIndex;
   private CachedImage levelIcon;
   public boolean powered;
   public Timer statusTimer = new Timer();
   /**
    * Not set in this class. draw plays fireSprite only while this is true and the effect has not
    * reached its last frame.
    */
   public boolean hasFireEffect;
   /**
    * These are muzzle offsets from the unit's right edge: type 1 moves the effect 5 px left and 15
    * px up, type 4 moves it 10 px down, and other types keep 0.
    */
   private int fireOffsetX;
   private int fireOffsetY;
   public int moveCount;
   private Timer stunTimer = new Timer();
   /**
    * A value of 0 hides the stun gauge; draw sets it back to 0 when the stun time is over.
    */
   public int stunSeconds = 0;
   private int scaleA = 0;
   private int scaleB = 0;

   /**
    * x and y give the position; the tier field is forced to 1. The index and unused
    * parameters are ignored.
    */
   public Turret(String name, int index, int x, int y, int unitType, int unused, int slot, int unitIndex) {
      super(name, 3);
      this.unitIndex = unitIndex;
      this.unitType = unitType;
      this.tier = 1;
      this.hitTimer.start();
      this.slot = slot;
      // Only types 1 to 4 load sprites, and only types 1 and 4 get a fireSprite; for types 2 and 3
      // it stays null, which draw checks.
      switch(unitType) {
      case 1:
         this.stopSprite = new AnimatedSprite("Mgun_stop", x, y, null);
         this.angrySprite = new AnimatedSprite("Mgun_angry", x, y, null);
         this.attackSprite = new AnimatedSprite("Mgun_atk", x, y, null);
         this.hurtSprite = new AnimatedSprite("Mgun_hurt", x, y, null);
         this.dieSprite = new AnimatedSprite("Mgun_die", x, y, null);
         this.victorySprite = new AnimatedSprite("Mgun_vctry", x, y, null);
         this.fireSprite = new AnimatedSprite("fire", x, y, null);
         this.fireOffsetX -= 5;
         this.fireOffsetY -= 15;
         break;
      case 2:
         this.stopSprite = new AnimatedSprite("Fire_stop", x, y, null);
         this.angrySprite = new AnimatedSprite("Fire_angry", x, y, null);
         this.attackSprite = new AnimatedSprite("Fire_atk", x, y, null);
         this.hurtSprite = new AnimatedSprite("Fire_hurt", x, y, null);
         this.dieSprite = new AnimatedSprite("Fire_die", x, y, null);
         this.victorySprite = new AnimatedSprite("Fire_vctry", x, y, null);
         break;
      case 3:
         this.stopSprite = new AnimatedSprite("Bomb_stop", x, y, null);
         this.angrySprite = new AnimatedSprite("Bomb_angry", x, y, null);
         this.attackSprite = new AnimatedSprite("Bomb_atk", x, y, null);
         this.hurtSprite = new AnimatedSprite("Bomb_hurt", x, y, null);
         this.dieSprite = new AnimatedSprite("Bomb_die", x, y, null);
         this.victorySprite = new AnimatedSprite("Bomb_vctry", x, y, null);
         break;
      case 4:
         this.stopSprite = new AnimatedSprite("Awp_stop", x, y, null);
         this.angrySprite = new AnimatedSprite("Awp_angry", x, y, null);
         this.attackSprite = new AnimatedSprite("Awp_atk", x, y, null);
         this.hurtSprite = new AnimatedSprite("Awp_hurt", x, y, null);
         this.dieSprite = new AnimatedSprite("Awp_die", x, y, null);
         this.victorySprite = new AnimatedSprite("Awp_vctry", x, y, null);
         this.fireSprite = new AnimatedSprite("awpfire", x, y, null);
         this.fireOffsetY += 10;
      }

      // New units always start at tier 1. setStats overwrites the inherited attack field with a
      // scaled stat value.
      this.setStats(1, unitType);
      this.posX = x;
      this.posY = y;
      // The unit starts on its idle animation at frame 0. Its width and height come from that
      // frame's bounds as entries 2 minus 0 and 3 minus 1.
      this.animation = this.stopSprite;
      this.animation.resetAnimation(0);
      int[] bounds = this.animation.getBounds();
      this.width = bounds[2] - bounds[0];
      this.height = bounds[3] - bounds[1];
      this.levelIcon = Widget2.createSprite("level_icon");
      this.hitPoints = 1;
      // Starting hitPoints is 1 plus levelData[11][1].
      this.hitPoints += GameView.levelData[11][1];
   }

   public final void update() {
      super.update();
      // Any animation other than die and victory falls back to stopSprite after its last frame, so
      // attack, hurt and angry play once. Die and victory stay on their last frame.
      if (this.animation != null && this.animation != this.dieSprite && this.animation != this.victorySprite && this.animation.isLastFrame()) {
         this.animation = this.stopSprite;
      }

   }

   /**
    * A negative secs keeps the previous duration but still restarts the timer, so setStun(-1)
    * after setStun(3) restarts a 3 s gauge.
    */
   public final void setStun(int secs) {
      if (secs >= 0) {
         this.stunSeconds = secs;
      }

      this.stunTimer.start();
   }

   public final void draw(Graphics g) {
      super.draw(g);
      // The unit dies only after the hurt animation finishes and hitPoints has dropped to 0 or
      // below.
      if (this.animation == this.hurtSprite && this.animation.isLastFrame() && this.hitPoints <= 0) {
         this.animation = this.dieSprite;
      }

      // screenY is advanced past each level icon below, so the stun gauge is drawn under the icon
      // stack.
      int screenX = GameLevel.getInstance().screenX(this);
      int screenY = GameLevel.getInstance().screenY(this);
      if (this.hasFireEffect && this.fireSprite != null && !this.fireSprite.isLastFrame()) {
         // The effect sits at the unit's right edge, half its height up, plus the per-type
         // offsets.
         this.fireSprite.setPosition(screenX + this.width + this.fireOffsetX, screenY - this.height / 2 + this.fireOffsetY);
         this.fireSprite.draw(g);
         this.fireSprite.advance();
      }

      // Draws tier-1 stacked level icons, which is none while tier is 1.
      for(int i = 0; i < this.tier - 1; ++i) {
         this.levelIcon.draw(g, screenX, screenY - this.height * 3 / 4);
         screenY += this.levelIcon.getHeight();
      }

      // A startTime above 0 means setStun has started the timer. Example: stunSeconds 3 fills the
      // bar over 3000 ms, then both the seconds and the timer are cleared.
      if (this.stunSeconds > 0 && this.stunTimer.getStartTime() > 0L) {
         HudRenderer.drawBarGauge(g, this.stunTimer.getElapsedTime(), this.stunSeconds * 1000, screenX, screenY - 3);
         if (this.stunTimer.getElapsedTime() >= this.stunSeconds * 1000) {
            this.stunSeconds = 0;
            this.stunTimer.reset();
         }
      }

      // This repeats on every frame while the die animation rests on its last frame; writing -1
      // and null again changes nothing.
      if (this.animation == this.dieSprite && this.animation.isLastFrame()) {
         GameView.getInstance().slots[this.slot] = -1;
         GameView.getInstance().items[this.slot] = null;
      }

   }

   /**
    * scaleA and scaleB are percentages taken from levelData. Example: levelData[0][1] = 20 gives
    * scaleA 120, so tier 1 attack is 12*120/100 = 14. levelData[1][1] = 10 gives scaleB 90, so
    * fireInterval is 600*90/100 = 540. For type 3, scaleB enlarges range instead. Tiers outside 1
    * to 4 keep the previous values.
    */
   public final void setStats(int tier, int type) {
      switch(type) {
      case 1:
         // Type 1 shortens fireInterval as tiers rise, from 600 to 200 before scaling, and widens
         // range from 300 to 400.
         this.scaleA = GameView.levelData[0][1] + 100;
         this.scaleB = 100 - GameView.levelData[1][1];
         switch(tier) {
         case 1:
            // Integer division truncates: with scaleA 115, 12 * 115 / 100 = 13.
            this.attack = 12 * this.scaleA / 100;
            this.hitWidth = 1;
            this.range = 300;
            this.fireInterval = 600 * this.scaleB / 100;
            break;
         case 2:
            this.attack = 16 * this.scaleA / 100;
            this.hitWidth = 1;
            this.range = 330;
            this.fireInterval = 400 * this.scaleB / 100;
            break;
         case 3:
            this.attack = 21 * this.scaleA / 100;
            this.hitWidth = 1;
            this.range = 360;
            this.fireInterval = 300 * this.scaleB / 100;
            break;
         case 4:
            this.attack = 27 * this.scaleA / 100;
            this.hitWidth = 1;
            this.range = 400;
            this.fireInterval = 200 * this.scaleB / 100;
         }
         break;
      case 2:
         // Type 2 keeps hitWidth and range at 200 on every tier, and scaleB shrinks fireInterval.
         // Example: levelData[3][1] = 20 gives scaleB 80, so tier 1 fires every 3000 * 80 / 100 =
         // 2400.
         this.scaleA = GameView.levelData[2][1] + 100;
         this.scaleB = 100 - GameView.levelData[3][1];
         switch(tier) {
         case 1:
            this.attack = 20 * this.scaleA / 100;
            this.hitWidth = 200;
            this.range = 200;
            this.fireInterval = 3000 * this.scaleB / 100;
            break;
         case 2:
            this.attack = 30 * this.scaleA / 100;
            this.hitWidth = 200;
            this.range = 200;
            this.fireInterval = 2500 * this.scaleB / 100;
            break;
         case 3:
            this.attack = 40 * this.scaleA / 100;
            this.hitWidth = 200;
            this.range = 200;
            this.fireInterval = 2000 * this.scaleB / 100;
            break;
         case 4:
            this.attack = 55 * this.scaleA / 100;
            this.hitWidth = 200;
            this.range = 200;
            this.fireInterval = 1800 * this.scaleB / 100;
         }
         break;
      case 3:
         // levelData[3][1] also feeds type 2's scaleB above, so that one entry affects both types.
         // Example: levelData[4][1] = 10 gives scaleB 110 and a tier 2 range of 360 * 110 / 100 =
         // 396. fireInterval is not scaled.
         this.scaleA = GameView.levelData[3][1] + 100;
         this.scaleB = 100 + GameView.levelData[4][1];
         switch(tier) {
         case 1:
            this.attack = 30 * this.scaleA / 100;
            this.hitWidth = 1;
            this.range = 320 * this.scaleB / 100;
            this.fireInterval = 3000;
            break;
         case 2:
            this.attack = 60 * this.scaleA / 100;
            this.hitWidth = 60;
            this.range = 360 * this.scaleB / 100;
            this.fireInterval = 2500;
            break;
         case 3:
            this.attack = 84 * this.scaleA / 100;
            this.hitWidth = 80;
            this.range = 400 * this.scaleB / 100;
            this.fireInterval = 2000;
            break;
         case 4:
            this.attack = 144 * this.scaleA / 100;
            this.hitWidth = 100;
            this.range = 450 * this.scaleB / 100;
            this.fireInterval = 1800;
         }
         break;
      case 4:
         // For type 4 only attack is scaled; range and fireInterval are fixed per tier.
         this.scaleA = GameView.levelData[5][1] + 100;
         this.scaleB = 100 - GameView.levelData[6][1];
         switch(tier) {
         case 1:
            this.attack = 70 * this.scaleA / 100;
            this.hitWidth = 1;
            this.range = 350;
            this.fireInterval = 3000;
            break;
         case 2:
            this.attack = 140 * this.scaleA / 100;
            this.hitWidth = 1;
            this.range = 380;
            this.fireInterval = 2500;
            break;
         case 3:
            this.attack = 200 * this.scaleA / 100;
            this.hitWidth = 1;
            this.range = 410;
            this.fireInterval = 2000;
            break;
         case 4:
            this.attack = 306 * this.scaleA / 100;
            this.hitWidth = 1;
            this.range = 450;
            this.fireInterval = 1800;
         }
      }

   }
}
