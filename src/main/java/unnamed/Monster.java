/*
 * Models one enemy that walks left along one of four lanes. The constructor picks its animations
 * and per-tier stats, adds it to the shared static list for its layer and starts its timers.
 * update moves it on collected frame time and adds to rewardPoints about once a second. draw
 * handles the left-edge hit, the switch from hurt to die and the bang overlay. When the die
 * animation ends, draw also removes the monster from its layer list and updates the combo and
 * achievements. The current animation field sets the state: with dieAnim current, the monster
 * neither moves nor earns.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Monster extends Panel {

	/**
	 * Milliseconds of frame time collected toward the next 100 ms movement step; each step in
	 * update uses up 100.
	 */
	private int moveAccumulator = 0;

    /**
     * One list per layer, created lazily by the first constructor. Indexed by the lane
     * argument, so lane must be 0 to 3.
     */
    public static Vector[] monstersByLayer = null;
    /**
     * Valid values are 1 to 8; it selects the sprites and stat table and scales the left-edge
     * score penalty in draw.
     */
    public int monsterType;
    private AnimatedSprite moveAnim;
    public AnimatedSprite attackAnim;  
    public AnimatedSprite hurtAnim;
    public AnimatedSprite dieAnim;
    private Timer idleTimer;
    private Timer rewardTimer;
    /**
     * Indexed 0 to 2 by showBang.
     */
    private String[] bangNames = { "litbang", "midbang", "bigbang" };
    private AnimatedSprite bangEffect;
    /**
     * draw removes the monster from monstersByLayer[layer], so changing layer after construction
     * would leave it in the list it joined.
     */
    public int layer;
    public CachedImage spriteSet;
    public int attackPower;
    /**
     * Gives roughly pixels per second before truncation: speed 25 moves 2 px per 100 ms step, so
     * 20 px/s, not 25.
     */
    public int speed;
    /**
     * Grows by rewardRate on each payout in update; nothing shown here resets it.
     */
    public int rewardPoints;
    private int rewardRate;

    /**
     * initX and initY are not read: posX is fixed at 453 and posY comes from the lane threshold. A
     * monsterClass outside 1 to 8 leaves moveAnim null, so the resetAnimation call below throws
     * NullPointerException. A tierLevel outside 1 to 4 leaves attackPower and rewardRate at 0 and
     * assigns no hitPoints here.
     */
    public Monster(int initX, int initY, int monsterClass, int tierLevel, int lane) {
        super("", 1);
        this.layer = lane;
        // Built on the first construction and then shared by every Monster; nothing here empties
        // the lists.
        if (Monster.monstersByLayer == null) {
            Monster.monstersByLayer = new Vector[4]; 
            for (int j = 0; j < Monster.monstersByLayer.length; j++) {
                Monster.monstersByLayer[j] = new Vector();
            }
        }
        super.posX = 453;
        super.posY = GameView.thresholds[lane];
        super.tier = tierLevel;
        super.attack = 1;
        this.monsterType = monsterClass;
        // Each class loads move, hurt and die animations plus an image, then takes hitPoints,
        // attackPower and rewardRate from its tier.
        switch (monsterClass) {
          case 1:
            this.moveAnim = new AnimatedSprite("Dog_move", 0, 0, null);
            this.hurtAnim = new AnimatedSprite("Dog_hurt", 0, 0, null);
            this.dieAnim = new AnimatedSprite("Dog_die", 0, 0, null);
            this.spriteSet = new CachedImage("monster_dog");
    		switch (tierLevel) {
		      case 1:
		    	super.hitPoints = 60;
		    	this.attackPower = 23;
		    	this.rewardRate = 19;
		        break;
		      case 2:
		    	super.hitPoints = 112;
		    	this.attackPower = 26;
		    	this.rewardRate = 21;
		        break;
		      case 3:
		    	super.hitPoints = 182;
		    	this.attackPower = 29;
		    	this.rewardRate = 23;
		        break;
		      case 4:
		    	super.hitPoints = 324;
		    	this.attackPower = 32;
		    	this.rewardRate = 25;
		        break;
    		}
            break;
          case 2:
            this.moveAnim = new AnimatedSprite("monkey_move", 0, 0, null);
            this.hurtAnim = new AnimatedSprite("monkey_hurt", 0, 0, null);
            this.dieAnim = new AnimatedSprite("monkey_die", 0, 0, null);
            this.spriteSet = new CachedImage("monster_monkey");
    		switch (tierLevel) {
		      case 1:
		    	super.hitPoints = 40;
		    	this.attackPower = 20;
		    	this.rewardRate = 11;
		        break;
		      case 2:
		    	super.hitPoints = 72;
		    	this.attackPower = 22;
		    	this.rewardRate = 12;
		        break;
		      case 3:
		    	super.hitPoints = 112;
		    	this.attackPower = 24;
		    	this.rewardRate = 13;
		        break;
		      case 4:
		    	super.hitPoints = 189;
		    	this.attackPower = 26;
		    	this.rewardRate = 14;
		        break;
  		}
            break;
          case 3:
            this.moveAnim = new AnimatedSprite("ghost_move", 0, 0, null);
            this.hurtAnim = new AnimatedSprite("ghost_hurt", 0, 0, null);
            this.dieAnim = new AnimatedSprite("ghost_die", 0, 0, null);
            this.spriteSet = new CachedImage("monster_ghost");
    		switch (tierLevel) {
		      case 1:
		    	super.hitPoints = 40;
		    	this.attackPower = 25;
		    	this.rewardRate = 16;
		        break;
		      case 2:
		    	super.hitPoints = 80;
		    	this.attackPower = 30;
		    	this.rewardRate = 18;
		        break;
		      case 3:
		    	super.hitPoints = 140;
		    	this.attackPower = 35;
		    	this.rewardRate = 20;
		        break;
		      case 4:
		    	super.hitPoints = 270;
		    	this.attackPower = 40;
		    	this.rewardRate = 22;
		        break;
  		}
            break;
          case 4:
            this.moveAnim = new AnimatedSprite("gls_move", 0, 0, null);
            this.hurtAnim = new AnimatedSprite("gls_hurt", 0, 0, null);
            this.dieAnim = new AnimatedSprite("gls_die", 0, 0, null);
            this.spriteSet = new CachedImage("monster_gls");
    		switch (tierLevel) {
		      case 1:
		    	super.hitPoints = 100;
		    	this.attackPower = 30;
		    	this.rewardRate = 11;
		        break;
		      case 2:
		    	super.hitPoints = 180;
		    	this.attackPower = 38;
		    	this.rewardRate = 12;
		        break;
		      case 3:
		    	super.hitPoints = 280;
		    	this.attackPower = 46;
		    	this.rewardRate = 13;
		        break;
		      case 4:
		    	super.hitPoints = 472;
		    	this.attackPower = 52;
		    	this.rewardRate = 14;
		        break;
  		}
            break;
          case 5:
            this.moveAnim = new AnimatedSprite("prest_move", 0, 0, null);
            this.hurtAnim = new AnimatedSprite("prest_hurt", 0, 0, null);
            this.dieAnim = new AnimatedSprite("prest_die", 0, 0, null);
            this.spriteSet = new CachedImage("monster_presi");
    		switch (tierLevel) {
		      case 1:
		    	super.hitPoints = 180;
		    	this.attackPower = 45;
		    	this.rewardRate = 10;
                break;
		      case 2:
			    super.hitPoints = 320;
			    this.attackPower = 55;
		    	this.rewardRate = 11;
			   break;
		      case 3:
			    super.hitPoints = 490;
			    this.attackPower = 65;
		    	this.rewardRate = 13;
			   break;
		      case 4:
			    super.hitPoints = 810;
			    this.attackPower = 75;
		    	this.rewardRate = 13;
			   break;
		   }
            break;
          case 6:
            this.moveAnim = new AnimatedSprite("giani_corpse_move", 0, 0, null);
            this.hurtAnim = new AnimatedSprite("giani_corpse_hurt", 0, 0, null);
            this.dieAnim = new AnimatedSprite("giani_corpse_die", 0, 0, null);
            this.spriteSet = new CachedImage("monster_corpse");
    		switch (tierLevel) {
		        case 1:
		    	  super.hitPoints = 380;
		    	  this.attackPower = 95;
		    	  this.rewardRate = 8;
		          break;
		        case 2:
		        	super.hitPoints = 800;
		        	this.attackPower = 115;
		        	this.rewardRate = 9;
		          break;
		        case 3:
			    	super.hitPoints = 1470;		    
			    	this.attackPower = 135;
			    	this.rewardRate = 10;
			   break;
			    case 4:
			    	super.hitPoints = 2970;
			    	this.attackPower = 155;
			    	this.rewardRate = 11;
			   break;
  		}
            break;
        case 7:
            this.moveAnim = new AnimatedSprite("varianis_move", 0, 0, null);
            this.hurtAnim = new AnimatedSprite("varianis_hurt", 0, 0, null);
            this.dieAnim = new AnimatedSprite("varianis_die", 0, 0, null);
            this.spriteSet = new CachedImage("monster_varianis");
    		switch (tierLevel) {
			  case 1:
		        super.hitPoints = 280;
		       	this.attackPower = 85;
		       	this.rewardRate = 10;
		        break;
		      case 2:
		       	super.hitPoints = 560;
		       	this.attackPower = 100;
		       	this.rewardRate = 11;
		        break;
		      case 3:
		       	super.hitPoints = 980;
		       	this.attackPower = 115;
		       	this.rewardRate = 12;
		        break;
		      case 4:
		       	super.hitPoints = 1890;
		       	this.attackPower = 130;
		       	this.rewardRate = 13;
		        break;
  		}
            break;
          case 8:
            this.moveAnim = new AnimatedSprite("beelzebub_move", 0, 0, null);
            // Only class 8 loads an attack animation; for classes 1 to 7 attackAnim stays null, so
            // readers of this public field must check it.
            this.attackAnim = new AnimatedSprite("beelzebub_atk", 0, 0, null);
            this.hurtAnim = new AnimatedSprite("beelzebub_hurt", 0, 0, null);
            this.dieAnim = new AnimatedSprite("beelzebub_die", 0, 0, null);
            this.spriteSet = new CachedImage("monster_beelzebub");
    		switch (tierLevel) {
		        case 1:
		        	super.hitPoints = 780;
		        	this.attackPower = 300;
		        	this.rewardRate = 5;
		        	break;
		        case 2:
		        	super.hitPoints = 1640;
		        	this.attackPower = 400;
		        	this.rewardRate = 5;
		          break;
		        case 3:
		        	super.hitPoints = 3010;
		        	this.attackPower = 500;
		        	this.rewardRate = 6;
		        	break;
		        case 4:
		        	super.hitPoints = 3010;
		        	this.attackPower = 600;
		        	this.rewardRate = 7;
		        	break;
  		}
            break;
        }
        // Speed is not part of the switch; it comes from PlayScreen.lookupStat keyed by class and
        // tier.
        this.speed = PlayScreen.lookupStat(monsterClass, tierLevel);
        this.animation = this.moveAnim;
        this.animation.resetAnimation(0);
        // bounds is read as left, top, right, bottom of the first move frame, e.g. {-20, -40, 20,
        // 0} gives a 40 × 40 size.
        int[] bounds = this.animation.getBounds();
        super.width = bounds[2] - bounds[0];
        super.height = bounds[3] - bounds[1];
        // Both timers start now, so the first reward is paid once more than 1000 ms have passed
        // since construction.
        this.idleTimer = new Timer();
        this.idleTimer.start();
        this.rewardTimer = new Timer();
        this.rewardTimer.start();
        // Registered last, after all stats are set; it stays listed until draw sees the die
        // animation's last frame.
        Monster.monstersByLayer[layer].addElement(this);
    }

    public final void update() {
        // A dying monster skips movement and reward payouts.
        if (this.animation != dieAnim) {
        	
        	// Move left once per 100 ms of accumulated frame time
        	moveAccumulator += GameView.frameTimer.getElapsedTime();
        	// At most one step per call even if more time has built up: 250 ms gives one step and
        	// leaves 150, so the next call steps again.
        	if(moveAccumulator >= (100)){
        		// Each 100 ms step moves it speed/10
        		// pixels, so 25 moves 2 px. With integer division a value below 10 never moves.
        		super.posX -= (speed * 100 / 1000);
        		moveAccumulator -= 100;
        		if (moveAccumulator < 0) {
        			moveAccumulator = 0;
        		}
        	}
        	
        	
        	//Reward Points
        	
        	
            if (rewardTimer.getStartTime() != 0L && rewardTimer.getElapsedTime() > 1000) {
              rewardTimer.start();
            rewardPoints += rewardRate;
            }
            
            
            if (!this.animation.isLastFrame()) {
            	this.animation = moveAnim;
            }
        }
    }
    /**
     * Only one bang plays at a time; calls made while one is showing are ignored. Size 1 or 2
     * picks index 0 or 1, and 3 or more also picks index 1, so "bigbang" is never chosen. Size 0
     * or below gives a negative index and throws.
     */
    public final void showBang(int size) {
    	// draw sets bangEffect back to null once its last frame is reached, which lets the next
    	// call start a new bang.
    	if (bangEffect == null) {            	
    		int bangIndex;
    				if (size >= 3) {
    					bangIndex = 1;
    				} else {
    					bangIndex = size - 1;
    				}
              // Created at 0,0; draw moves it to the monster's screen position every frame.
              bangEffect = new AnimatedSprite( bangNames[bangIndex], 0,0, null);
    	}
    }
    /**
     * Order matters: left-edge handling, then the hurt-to-die switch, then the return to move,
     * then the bang, the monster itself and finally the death bookkeeping.
     */
    public final void draw(Graphics graphics) {

        	// Reaching the left edge first plays hurtAnim. After that animation's last frame, the
        	// monster zeroes its hitPoints and costs the player 20 × monsterType points, with the
        	// score clamped at 0.
        	if(posX <= 0){
        		 // On the first frame at the edge, hurtAnim starts and posX is pinned at 0; later
        		 // frames fall to the else branch and wait for it to finish.
        		 if (animation != hurtAnim && animation != dieAnim) {
        			 animation = hurtAnim;
        			 posX = 0;    			    
        		 }else{
        			if(animation != dieAnim){        			 
        				// The die switch below happens in this same call, so the penalty is
        				// charged once; monsterType 5 costs 100, taking a score of 60 to -40 and
        				// then clamping it to 0.
        				if(animation.isLastFrame()){
        					 posX = 0;    					
       					 showBang(1);
       					 hitPoints = 0;
       					 GameView.getInstance().score -= (20 * monsterType);
       					 if (GameView.getInstance().score <= 0) {
       		                	GameView.getInstance().score = 0;
       					 }
        				}
        			}
        		 }        	        	        	        
        	}
        	// dieAnim is entered only from the last frame of hurtAnim with hitPoints at or below
        	// 0, so while another animation plays nothing happens here. The dieAnim guard makes
        	// enemyCount drop once per monster.
        	if(hitPoints <= 0){
        		if (animation == hurtAnim && animation.isLastFrame()) {
        			if (hitPoints <= 0) {
        				if (animation.isLastFrame()) {
        					if (animation != dieAnim) {
        						animation = dieAnim;
     		                   GameLevel.getInstance().enemyCount--;
        					 }
        				}
     	            }
        		}
        	}
        	
        	// Runs after the die check, so a finished hurtAnim that killed the monster is already
        	// dieAnim and is not sent back to moving; a hurt that did not kill returns to
        	// moveAnim.
        	if(posX > 0){
        		if(animation != dieAnim){
        			if(animation.isLastFrame()){
        				animation = moveAnim;
        			}
        		}
        	}
                
        
        // Each draw shows one bang frame at the monster's screen position and advances it; on
        // reaching the last frame the bang is dropped without drawing that frame.
        if (this.bangEffect != null) {
            if (!this.bangEffect.isLastFrame()) {
            	int pointX = GameLevel.getInstance().screenX(this);
            	int pointY = GameLevel.getInstance().screenY(this);
                this.bangEffect.setPosition(pointX, pointY);
                this.bangEffect.draw(graphics);
                this.bangEffect.advance();
                            	
            } else {
                this.bangEffect = null;
            }
        }
        // Drawn after the bang, so whatever Panel.draw paints lies over it.
        super.draw(graphics);
        
        // Kill bookkeeping runs when the die animation shows its last frame; removal from the
        // layer list happens first.
        if (this.animation == this.dieAnim && this.animation.isLastFrame()) {
            Monster.monstersByLayer[layer] .removeElement(this);
                            	
        // One-time tip: while sceneFlags[0] is 1 and flag 8 is still 0, a message about the
        // top-left bar for the total monster health is shown, and setting flag 8 stops it from
        // appearing again.
        if(GameView.getInstance().saveData.sceneFlags[0] == 1){
        	if(GameView.getInstance().saveData.sceneFlags[8] == 0){
        		GameView.getInstance().itemUsed = true;
        		GameView.getInstance().saveData.sceneFlags[8] = 1;
        		PlacementScreen.getInstance().init("*2^2怪物血条^0&屏幕左上方的血条是本关所有怪物的血量的总和，当血条剩余血量为0时，就会获得关卡胜利。", 6);        		        		
        	}
        }
        	
        comboMilestones:{
	          // Every kill raises the global combo. The clamp keeps it at or below 10001, so 10000
	          // can be reached more than once. Each milestone below pays out only while its achievementNames
	          // slot is still empty.
	          if (++GameView.combo > 10001) {
	        	   GameView.combo = 10000;
	          }
	          // Each payout adds to the global totals, copies achievementPoints and powerPoints
	          // (the latter into the kills field) into the profile, then saves the record for the
	          // current stage; reaching 100 with slot 0 empty adds 500 to both totals.
	          if(GameView.getInstance().profile.getData().achievementNames[0].equals("")){        	
	        	  if(GameView.combo == 100){
	        		  GameView.achievementPoints += 500;
	        		  GameView.getInstance().profile.getData().achievementNames[0] = "僵尸杀手";
	        		  GameView.powerPoints += 500;
	        		  GameView.getInstance().profile.getData().achievementPoints = GameView.achievementPoints;
	        		  GameView.getInstance().profile.getData().kills = GameView.powerPoints;
	        		  GameView.getInstance().profile.saveRecord(GameView.currentStage);
	        		  // The combo can equal only one milestone, so this break just skips the
	        		  // checks below.
	        		  break comboMilestones;
	        	  }
	          }	          
	          if(GameView.getInstance().profile.getData().achievementNames[1].equals("")){
	        	  if(GameView.combo == 1000){
	        		  GameView.achievementPoints += 1000;		        	  	  
	        		  GameView.powerPoints += 1000;
	        		  GameView.getInstance().profile.getData().achievementPoints = GameView.achievementPoints;
	        		  GameView.getInstance().profile.getData().kills = GameView.powerPoints;
	        		  GameView.getInstance().profile.getData().achievementNames[1] = "僵尸屠夫";
	        		  GameView.getInstance().profile.saveRecord(GameView.currentStage);
   		        	  break comboMilestones;
	        	  }
	          }
	          if(GameView.getInstance().profile.getData().achievementNames[2].equals("")){	        	  
	        	  if(GameView.combo == 10000){
	        		  // The 10000 milestone adds 2000 to both achievementPoints and powerPoints.
	        		  GameView.achievementPoints += 2000;	        		  
	        		  GameView.getInstance().profile.getData().achievementPoints = GameView.achievementPoints;
	        		  GameView.getInstance().profile.getData().kills = GameView.powerPoints;
	        		  GameView.getInstance().profile.getData().achievementNames[2] = "僵尸收割机";
	        		  GameView.getInstance().profile.saveRecord(GameView.currentStage);
	        		  // Here powerPoints is added after the first save, so the record is saved a
	        		  // second time to include it.
	        		  GameView.powerPoints += 2000;
	        		  GameView.getInstance().profile.getData().kills = GameView.powerPoints;
	        		  GameView.getInstance().profile.saveRecord(GameView.currentStage);
	        	  }
	          }	          	          
          }
        }
    }
}
