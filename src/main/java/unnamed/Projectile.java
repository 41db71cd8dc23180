/*
 * A moving shot fired by a Turret. Each projectile adds itself to one of four shared per-lane
 * Vectors when it is built, and update or draw removes it from that Vector once it leaves range or
 * the map, its cell empties, or its final animation frame ends. update advances it by speed in
 * pixels per second using frame time, aimAt gives bombs a target and a delay, and draw renders
 * either the flight frames or a burst animation.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Projectile extends Panel {
	// 所有子弹
	private AnimatedSprite sprite;
	// 炸弹爆炸
	private AnimatedSprite burst;
	// 弹药伤害值
	public int hitWidth;
	// 子弹的移动速度
	private int speed = 60;
	// 弹药所在的轨道
	public int lane;
	// 弹药种类
	public int kind;
	// 格子下标
	private int cellIndex;
	// 爆炸延迟计时器
	private Timer hitDelayTimer = new Timer();
	//所有子弹
	public static Vector bulletPools[] = null;
	// 发射该弹药的炮台
	public Turret owner;
	// 循环计时器
	private int accumulator = 0;
	// 爆炸mc
	private String[] burstNames = {"litbang","midbang","bigbang"};
	//偏移
	private int hitDelay = 0;
	//滑动
	private int velocity = 0;
	//目标行,列
	public int targetY = 0;
	public int targetLane = 0;
	// 所在层
	public int layer;
	// 爆炸数量
	public int burstSize;

	// 构造函数.
	public Projectile(String resName, int burstSize, int x, int y, int attack, int type, int hitWidth, int unitIndex, int lane, Turret t) {
		super(resName, 3);
		// The lane Vectors are created once, on the first construction, and are shared by all
		// projectiles.
		if ( bulletPools == null ) {
			bulletPools = new Vector[4];
			for ( int i = 0; i < bulletPools.length; i++ ) {
				bulletPools[i] = new Vector();
			}
		}
		// 属于谁的弹药
		owner = t;
		this.burstSize = burstSize;
		// The pool lane comes from unitIndex / 3, so unitIndex must be below 12; the lane argument
		// only sets layer.
		this.lane = unitIndex / 3;

		// 格子下标编号
		cellIndex = unitIndex;
		bulletPools[this.lane].addElement(this);
		// 炮弹所在位置
		posX = x;
		posY = y;
		// 命中宽度，1 表示单体子弹
		this.hitWidth = hitWidth;
		this.attack = attack;
		// 炮弹种类
		kind = type;

		layer = lane;

		// Only types 1 to 4 create the sprite that the setup below needs.
		switch ( type ) {
			case 1:{
				sprite = new AnimatedSprite( "bullet", x, y, null);
				// 炮弹向上偏
				posY -= 2;
			}
				break;
			case 2: {
				// 炮弹向下偏
				sprite = new AnimatedSprite( "zidan", x, y, null);
				posY += 15;
			}
				break;
			case 3:{
				sprite = new AnimatedSprite("bombBulet", x, y, null);
				speed = 100;
			}
				break;
			case 4:{
				sprite = new AnimatedSprite("jujizidan", x, y, null);
				speed = 80;
				posY -= 2;
			}
				break;
		}
		sprite.resetAnimation(0);
		animation = sprite;
		int[] bounds = animation.getBounds();

		width = bounds[2] - bounds[0];
		height = bounds[3] - bounds[1];
	}

	/** 用于循环处理对象的位置以及状态.
	 */
	public final void update() {
			//消息泵的循环时间
		int gameTime = GameView.frameTimer.getElapsedTime();

		//加上这次循环的时间.
		accumulator += gameTime;
		// 没有爆炸mc
		if ( burst == null ) {
			// 子弹走过的距离
			posX += (speed * accumulator / 1000);
			// 减去子弹走过的距离所用的时间
			accumulator = accumulator - (speed * accumulator / 1000) * 1000 / speed;
			// posX has taken whole pixels from the elapsed time, and the accumulator keeps the
			// rest. With speed 60 and 40 ms, posX gains 2400/1000 = 2 and 40 - 2000/60 = 7 ms
			// carry over.
			posY += velocity;
			if ( accumulator < 0 )
				accumulator = 0;
		}

		if(owner.unitType == 1){
			posY = posY;
		}else if(owner.unitType == 4){
			posY = posY;
		}else if((owner.unitType == 3)||(owner.unitType == 2)){
			posY = posY;
		}else{
			posY = posY;
		}
		// Shots from a unitType 2 turret leave the pool as soon as their animation reaches its
		// last frame.
		if ( owner != null && owner.unitType == 2 && this.animation.isLastFrame() ) {
			bulletPools[lane].removeElement(this);
			return;
		}
		//判断子弹是否已经射到边界
		if( posY > GameLevel.mapHeight* GameLevel.tileHeight
			|| posX > GameLevel.mapWidth * GameLevel.tileWidth
			|| posX > owner.range + owner.posX + owner.width//射程 + 炮台的x坐标+炮台的宽度
			|| GameView.getInstance().items[cellIndex] == null ) {
			// 子弹在碰撞器中移除
			bulletPools[lane].removeElement(this);
		}
	}

	/**
	 * 启动炸弹爆炸mc
	 */
	public final void startBurst(int id) {
		// A burst is created only once. Id 1 uses the first name, and any id of 2 or more uses the
		// second.
		if(burst == null) {
			if ( id >= 3 )
				id = 2;
			burst = new AnimatedSprite(burstNames[ id - 1 ], 0, 0, null);
		}
	}

	/**炸弹精灵移动
	 * @param target 目标怪兽
	 */
	public final void aimAt(Monster target) {
		//目标怪兽x - 炸弹精灵x
		int xd = target.posX - posX;
		// A target behind the projectile counts as distance 0, which gives no delay.
		if(xd <= 0) xd =0;

		//目标怪兽y
		targetY = target.posY;
		targetLane = target.layer;
		//( 500 * 距离 ) / ( 目标速度 + 移动速度 )
		hitDelay = 500 * xd/ ( target.speed + speed );

		//怪兽所在轨道 == 弹药所在轨道 ? -5 : -10
		if(targetLane == lane)
			velocity = -5;
		else
			velocity = -10;

		// hitDelay = 500 * distance / (target speed + own speed); for example 500 * 160 / (20 +
		// 100) = 666 ms. draw compares this timer against it before the bomb starts dropping.
		hitDelayTimer.start();
	}

	/** 绘制弹药.
	 * @param g 内存图像.
	 */
	public final void draw(Graphics g) {
		//炸弹攻击类型
		if ( kind == 3 ) {
			//子弹精灵y与最下边地图基线比较
			if ( posY >= GameLevel.mapHeight * GameLevel.tileHeight)
				posY = GameLevel.mapHeight * GameLevel.tileHeight;
			// 获得屏幕坐标图
			int px = GameLevel.getInstance().screenX(this);
			int py = GameLevel.getInstance().screenY(this);

			// 检查炸弹是否完成爆炸动画，如果有
			if ( burst != null && !burst.isLastFrame() ) {
				// 绘制爆炸动画
				animation = burst;

				// While a burst plays it replaces the current animation and is drawn one width to
				// the right of the projectile.
				burst.setPosition(px + width, py);
				burst.draw(g);
				burst.advance();
			} else {
				animation.setPosition(px, py);
				animation.draw(g);
				// Once the burst has finished it is dropped, so the flight-frame logic below runs
				// again.
				burst = null;
			}
			// 没有爆炸且未被选中时更新飞行帧
			if ( burst == null && !selected ) {
				//炸弹精灵所在轨道 > 目标怪兽所在轨道
				if ( lane > targetLane ){
					animation.setFrame(1);
					//炸弹精灵所在轨道 < 目标怪兽所在轨道
				}else if ( lane < targetLane ) {
					// Frames 0 to 3 advance one per draw. At frame 2 the vertical velocity
					// reverses, so the bomb rises and then falls; after that it stays on frame 4.
					if ( animation.getFrame() >= 0 && animation.getFrame() < 4 ) {
						if ( animation.getFrame() == 2 )
							velocity = -velocity;
						animation.advance();
					} else
						//设置最后一帧
						animation.setFrame(4);
					//炸弹精灵所在轨道 == 目标怪兽所在轨道
				}else if ( lane == targetLane ) {
					//计时未到命中延迟时保持第1帧
					if ( hitDelayTimer.getElapsedTime() < hitDelay ) {
						// On the target's lane the bomb holds frame 1 until hitDelay milliseconds
						// have passed.
						animation.setFrame(1);
					} else if ( animation.getFrame() > 0 && animation.getFrame() < 4 ) {
						if ( animation.getFrame() == 2 )
							velocity = -velocity;
						animation.advance();
					} else {
						animation.setFrame(4);
					}
				}
			}
		} else {
			// Other kinds just draw and advance their animation at the current screen position.
			if (animation != null) {
				//计算实际的屏幕坐标
				int px = GameLevel.getInstance().screenX(this);
				int py = GameLevel.getInstance().screenY(this);

				//绘制图像
				animation.setPosition(px, py);
				animation.draw(g);
				animation.advance();
			}
		}
		// A selected projectile leaves its lane pool once its animation has shown the last frame.
		if ( selected && animation.isLastFrame() ) {
			bulletPools[lane].removeElement(this);
		}
	}

}
