/*
 * Runs one tower-defence stage: loadStage reads a tile grid and a list of decoration sprites from
 * a binary resource, builds the tile renderer, and picks this stage's clue rewards from those the
 * profile does not yet hold. Each frame, update rebuilds hudItems, a draw list sorted by posY,
 * from turrets, bullets and monsters. Update also scrolls the camera, spawns monsters from
 * GameView.spawnQueue, and resolves turret contact, bullet hits and the lane skill. Then render
 * draws tiles, sprites and that list, decides win or loss, and on a win writes rewards,
 * achievements and the unlocked level to the profile and saves it. Map size, sprites and hudItems
 * are static and shared through the getInstance singleton, so loadStage must run before update and
 * render, and unload releases what loadStage built.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameLevel
{
	/**
	 * Map size in tiles, set by readTileMap; static so render and drawTile can index tileData as
	 * row * mapWidth + col.
	 */
	public static short mapWidth;
	public static short mapHeight;
	/**
	 * Tile size in pixels; pixel width of the map is mapWidth * tileWidth.
	 */
	public static byte tileWidth;
	public static byte tileHeight;
	/**
	 * Top-left corner of the visible 240x320 area in map pixels, derived from cameraX by
	 * clampView; viewY is reset to 0 before clamping.
	 */
	public int viewX;
	public int viewY;
	/**
	 * Names this stage's resources: "/res/<id>.bin" for the map, "<id>.mid" for music and "<id>p"
	 * for the tile set.
	 */
	public int levelId;
	/**
	 * One-based stage number: loadStage reads stageClues[stageIndex - 1], so it must be at least 1
	 * before loadStage; it also selects stage achievements and level unlocking.
	 */
	public int stageIndex;
	/**
	 * Row-major tile cells; the low 9 bits are the tile id and bits 11 to 13 the frame passed to
	 * drawFrame.
	 */
	private static int[] tileData;
	/**
	 * Decoration sprites read from the stage file, drawn every frame before hudItems.
	 */
	private static Vector sprites;
	/**
	 * Rebuilt at the start of every update and kept in ascending posY order, so items lower on
	 * screen draw later and appear in front.
	 */
	private static Vector hudItems;
	private CachedImage tileSet;
	private TileMapView renderer;
	/**
	 * Set true once loadStage has built the renderer buffer; while false, render draws tiles one
	 * by one.
	 */
	private boolean mapLoaded;
	private static GameLevel instance;
	/**
	 * True from loadStage until clampView reaches the right edge of the map; while true, update
	 * scrolls instead of spawning monsters.
	 */
	private boolean scrollBlocked;
	/**
	 * Requested scroll position; it is not clamped itself, only copied into viewX by clampView.
	 */
	public int cameraX;
	public int cameraY;
	/**
	 * Monsters still to be beaten, set from the spawn queue size in loadStage; render ends the
	 * stage as won once it is zero or below.
	 */
	public int enemyCount;
	private int totalEnemies;
	/**
	 * Restarted after every spawn, so each queue entry's delay counts from the previous spawn
	 * rather than from the stage start.
	 */
	private Timer spawnTimer;
	/**
	 * Next monster lane the skill damages; it persists between frames and wraps to 0 when the
	 * skill ends.
	 */
	private int laneIndex;
	/**
	 * state is 0 while playing, STATE_WIN after all enemies are gone and STATE_LOSE after score
	 * falls to zero.
	 */
	private static final byte STATE_WIN = 1;
	private static final byte STATE_LOSE = 2;
	public int state;
	/**
	 * Grid of icons for the collected clues shown on the win screen; it stays null when no clue
	 * was collected.
	 */
	private GridMenu clueList;
	private String[] infoLines = {
			"力量点奖励:",
			"获得的线索:",
			""
	};
	/**
	 * Frame 0 is drawn on the win screen and frame 1 on the lose screen.
	 */
	private CachedImage failBanner = Widget2.createSprite("win_fail", 122, 31);
	/**
	 * Full clue strings, trailing digit included, chosen in loadStage and added to the profile
	 * when the stage is won.
	 */
	private Vector collectedClues;
	private CachedImage[] goldImages = new CachedImage[]{
			Widget2.createSprite("gold_1"),
			Widget2.createSprite("gold_2"),
			Widget2.createSprite("gold_3"),
	};
	/**
	 * One row per stage, indexed by stageIndex - 1. Every entry ends in one digit, 1 to 4, that
	 * render parses as the clue type for achievements; the rest is the display name. For example
	 * "任务地图1" shows as "任务地图" and counts as type 1.
	 */
	private static String[][] stageClues = {
		//1
		{"神秘机站1", "一号机站1", "任务地图1", "僵尸猴子2",},
		//2
		{"二号机站1", "僵尸2", "僵尸野狗2",},
		//3
		{"三号机站1", "暗穴1", "僵尸大兵2",},
		//4
		{"四号机站1", "水晶蘑菇4", "幽灵2",},
		//5
		{"五号机站1", "大地的力量4", "祭司2",},
		//6
		{"六号机站1", "天堂鸟4", "僵尸变异体2",},
		//7
		{"七号机站1", "巨尸2",},
		//8
		{"八号机站1", "魔王2",},
		//9
		{"僵尸巢穴4", "盘多树湾1",},
		//10
		{"力量3",},
		//11
		{"大峡谷1", "敏捷3",},
		//12
		{"恶魔遗迹1", "颓败的城基4",},
		//13
		{"最后一击1",},
		//14
		{"白天的雾1",},
		//15
		{"阿三1",},
		//16
		{"镇魂石1",},
		//17
		{"梦1",},
		//18
		{"树颠世界4",},
		//19
		{"植物层4",},
		//20
		{"侵蚀洞穴4",},
		//21
		{"黑暗中的声音4",},
		//22
		{"迷乱阵痛3",},
		//23
		{"动物天堂4",},
		//24
		{"瓷器与黄金4",},
		//25
		{"原始禁忌4",},
		//26
		{"昼伏夜出3",},
		//27
		{"浓雾3",},
		//28
		{"进化3",},
		//29
		{"视力3",},
		//30
		{"神秘感应3",},
		//31
		{"复活1",},
		//32
		{"神秘波动3",},
		//33
		{"原始宗教4",},
		//34
		{"僵尸帝国1",},
	};
	private int[] stageDifficulty = {95, 90, 90, 85, 85, 80, 80, 75, 75, 70, 70, 70, 70, 
			55, 55, 50, 50, 75, 75, 75, 65, 65, 65, 60, 60, 50, 50, 50, 40, 40, 45, 45,
			40, 40};
	/**
	 * Stage track, started only when GameView.musicOn is 1 and stopped under the same test on win
	 * or loss.
	 */
	public Arrow music;
	public Arrow winMusic;
	public Arrow failMusic;
	/**
	 * Starts both timers at construction. The static sprites and hudItems lists are reassigned
	 * here, so a new instance replaces the lists that the static helpers use.
	 */
	public GameLevel()
	{
		this.collectedClues = new Vector();
		this.laneIndex = 0;
		this.state = 0;
		this.goldTimer = new Timer();
		this.renderer = new TileMapView();
		this.spawnTimer =  new Timer();
		this.spawnTimer.start();
		this.sprites = new Vector();
		this.hudItems = new Vector();
		this.goldTimer.start();
	}

	/**
	 * Stream layout: two shorts for width and height, two bytes for tile width and height, then
	 * width * height ints in row-major order. For example, a 30x20 map holds 600 ints and cell
	 * (row 2, col 5) lands at index 65. Returns the cell count; an IOException is printed, and any
	 * cells already read stay in place.
	 */
	private int readTileMap(DataInputStream dis)
	{
		// Cleared first so a read that fails before allocation leaves no grid from the previous
		// stage.
		this.tileData = null;
		this.tileSet = new CachedImage(this.levelId + "p", -1, 16);
		try
		{
			this.mapWidth = dis.readShort();
			this.mapHeight = dis.readShort();
			this.tileWidth = dis.readByte();
			this.tileHeight = dis.readByte();
			this.tileData = new int[this.mapHeight * this.mapWidth];
			for (int row = 0; row < this.mapHeight; row++) {
				for (int col = 0; col < this.mapWidth; col++) {
					int cell = dis.readInt();
					this.tileData[row * this.mapWidth + col] = cell;
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return this.mapWidth * this.mapHeight;
	}

	/**
	 * After the tile grid, the stream holds a short count and then, per sprite, a UTF name, a
	 * flags byte and x and y shorts. The image is loaded by name and its size becomes the sprite's
	 * size. A count of zero or less leaves the list empty. An exception stops the loop with
	 * earlier sprites kept, and the method returns true either way.
	 */
	private static boolean readSprites(DataInputStream dis)
	{
		try
		{
			GameLevel.sprites.removeAllElements();
			for (int count = dis.readShort(); count > 0; count--)
			{
				Sprite s = new Sprite();
				s.name = dis.readUTF();
				s.flags = dis.readByte();
				s.posX = dis.readShort();
				s.posY = dis.readShort();
							s.image = new CachedImage(s.name);
							s.width = s.image.getWidth();
							s.height = s.image.getHeight();
				GameLevel.sprites.addElement(s);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Returns false if the stage resource is missing, after music may already have started.
	 * Otherwise it returns true even when reading failed, because exceptions are only printed. The
	 * map must be read before the sprites because that is their order in the stream.
	 * GameView.spawnQueue must already be filled, since enemyCount and totalEnemies are taken from
	 * its size at the end.
	 */
	public final boolean loadStage(int id)
	{
		try
		{
			if(GameView.musicOn == 1)
			{
				this.music = Arrow.getOrPlay(id + ".mid", -1);
			}
			this.levelId = id;
			InputStream is;
			if ((is = getClass().getResourceAsStream("/res/" + id + ".bin")) == null) {
				return false;
			}
			DataInputStream dis = new DataInputStream(is);
			readTileMap(dis);
			GameLevel.readSprites(dis);
			is.close();
			dis.close();
			// Frees the previous stage's buffer before setup for a 240x320 view, then builds a new
			// one.
			this.renderer.releaseBuffer();
			this.renderer.setup(this, this.tileData,this.mapWidth, this.mapHeight, 240, 320);
			this.renderer.createBuffer();
			this.mapLoaded = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Every stage opens with the camera scrolling right on its own until it reaches the map
		// edge.
		this.scrollBlocked = true;
		stageTimer.start();
		// Clue selection copies this stage's row, drops every clue the profile already holds by
		// exact string match, then rolls HudRenderer.chance(100) for each remaining clue.
		// infoLines and collectedClues are appended to and not cleared here, so repeated calls on
		// one instance add to earlier results.
		Vector avalibleClues = new Vector();
		Vector stageCluesVector = new Vector();
		for(int i = 0; i < stageClues[this.stageIndex - 1].length; i++)
		{
			stageCluesVector.addElement(stageClues[this.stageIndex - 1][i]);
		}
		// 遍历当前关卡的所有线索，将未获得的线索放入avalibleClues
		Vector clues = GameView.getInstance().profile.getData().clues;
		for (int i = 0; i < stageCluesVector.size(); i++) {
			String clue = (String) stageCluesVector.elementAt(i);
			boolean found = false;
			if (clues != null) {
				for (int j = 0; j < clues.size(); j++) {
					// 如果当前线索等于已获得的线索，则跳过
					if (clue.equals((String) clues.elementAt(j))) {
						found = true;
						break;
					}
				}
			}
			if (!found) {
				avalibleClues.addElement(clue);
			}
		}
		
		// 按概率从avalibleClues中选取线索，前两个写入第二行，其余写入第三行
		int clueCount = 0;
		for (int i = 0; i < avalibleClues.size(); i++) {
			String clue = (String) avalibleClues.elementAt(i);
			if(HudRenderer.chance(100))
			{
				clue = clue.substring(0, clue.length() - 1);
				if (clueCount < 2) {
					this.infoLines[1] = this.infoLines[1] + clue + ",";
				} else {
					this.infoLines[2] = this.infoLines[2] + clue + ",";
				}
				clueCount++;
				this.collectedClues.addElement(avalibleClues.elementAt(i));
				// Stepping i back after removal keeps the loop on the element that moved into slot
				// i.
				avalibleClues.removeElementAt(i);
				i--;
			}
		}
		
		// 显示获得的线索
		int cell = 0;
		if (collectedClues.size() > 0) {
			// Each collected clue gets a 50-pixel cell in one row.
			clueList = new GridMenu(50 * collectedClues.size(), 90, collectedClues.size(), 50, 50,
					false, 0);

			clueList.setCursorIndex(-1);
		}

		// A cell is filled only when the stripped name matches an entry of ClueScreen.clueNames;
		// match k loads image "clue_<k+1>".
		for (int i = 0; i < collectedClues.size(); i++) {
			String clue = (String) collectedClues.elementAt(i);
			for (int k = 0; k < ClueScreen.clueNames.length; k++) {
				if (ClueScreen.clueNames[k].equals(clue.substring(0, clue.length() - 1))) {
					clueList.setCell(cell++, 1, new CachedImage("clue_" + (k + 1)), 0, 0);
					break;
				}
			}
		}
		
		/*怪物总数取自出怪列表*/
		this.enemyCount = GameView.spawnQueue.size();
		this.totalEnemies = GameView.spawnQueue.size(); 
		return true;
	}

	/**
	 * The dx and dy arguments are not used. Held keys are tested in a fixed order, and only the
	 * first one found moves the camera by 6 pixels per call.
	 */
	public final void moveCamera(int dx, int dy) {
		if (GameView.isKeyHeld(260)) {
			this.cameraX -= 6;
			return;
		}
		if (GameView.isKeyHeld(1032)) {
			this.cameraX += 6;
			return;
		}

		if (GameView.isKeyHeld(4098)) {
			this.cameraY += 6;
			return;
		}
		if (GameView.isKeyHeld(65)) {
			this.cameraY -= 6;
		}
	}

	/**
	 * Clamps viewX to between 0 and the map's pixel width minus 240. For example, 40 tiles of 16
	 * pixels give 640, so viewX stops at 400. Reaching that bound is what ends the opening
	 * auto-scroll.
	 */
	private void clampView()
	{
		this.viewX = this.cameraX;
		this.viewY = 0;
		if (this.viewX < 0) {
			this.viewX = 0;
		}
		if (this.viewX > this.mapWidth * this.tileWidth - 240) {
			this.viewX = this.mapWidth * this.tileWidth - 240;
			if (this.scrollBlocked) {
				this.scrollBlocked = false;
			}
		}
		if (this.viewY < 0) {
			this.viewY = 0;
		}
		if (this.viewY > this.mapHeight * this.tileHeight - 320) {
			this.viewY = this.mapHeight * this.tileHeight - 320;
		}
	}

	/**
	 * Lazy singleton; after resetInstance the next call builds a fresh instance with new timers,
	 * renderer and static lists.
	 */
	public static GameLevel getInstance()
	{
		if (instance == null) {
			instance = new GameLevel();
		}
		return instance;
	}

	public static void resetInstance()
	{
		instance = null;
	}

	// 按posY二分查找插入位置，保持列表按y坐标升序
	private static void insertSorted(Sprite item,Vector list)
	{
		// For list posY [10, 20, 20, 30] and a new item at 20, the search ends at insertAt 1,
		// before the existing equals. A new item therefore draws behind items with the same y, and
		// an empty list gives insertAt 0.
		int size = list.size();
		int s = 0;
		int insertAt = 0;
		int e = size - 1;
		while (s <= e)
		{
			int mid = s + (e - s) / 2;
			Sprite midItem = (Sprite)list.elementAt(mid);
			if (midItem.posY < item.posY)
			{
				s = mid + 1;
				insertAt = mid + 1;
			}	
			else
			{
				e = mid - 1;
			}
		}
		list.insertElementAt(item, insertAt);
	}
	private Timer stageTimer = new Timer();
	/**
	 * Does nothing unless state is 0. With shouldNotUpdate true, only the turret part of the draw
	 * list is rebuilt, and scrolling, spawning, bullets, monsters and all combat are skipped for
	 * the frame.
	 */
	public void update(boolean shouldNotUpdate)
	{
		if (this.state == 0)
		{
			GameLevel.hudItems.removeAllElements();
			int itemCount = 0;
			if (GameView.getInstance().items != null) {
				itemCount = GameView.getInstance().items.length;
			}
			int idx=0;
			while(idx < itemCount)
			{
				Turret item = GameView.getInstance().items[idx];
				if (item != null) {
					/*默认实现, 坐标越小越往后放*/
					this.insertSorted(item,GameLevel.hudItems);
				}
				idx++;
			}
			
			
			if(!shouldNotUpdate)
			{
				// Scrolls 4 pixels per frame. With a right bound of 400, the opening scroll takes
				// 100 frames before spawning can begin.
				if (this.scrollBlocked) {
					this.cameraX += 4;
				} 
				else
				{
					// One-time tutorial screens for level 1 and level 2: the scene flag is set so
					// each appears once, and no monster spawns in that frame.
					if(GameView.getInstance().saveData.sceneFlags[0] == 1 && GameView.getInstance().saveData.sceneFlags[1] == 0 && this.levelId == 1)
					{
						GameView.getInstance().saveData.sceneFlags[1] = 1;
						GameView.getInstance().itemUsed = true;
						PlacementScreen.getInstance().init("*2^2增援^0&前方一群恶心的怪物咆哮着像我们冲过来，不管它们是什么，至少我觉得它们不会是来微笑着向我们打招呼的。中尉，按下左软键，部署你的士兵，在它们冲到我们脸上之前消灭它们！", 0);	
					}
					else if(GameView.getInstance().saveData.sceneFlags[0] == 1 && GameView.getInstance().saveData.sceneFlags[9] == 0 && this.levelId == 2)
					{
						GameView.getInstance().itemUsed = true;
						GameView.getInstance().saveData.sceneFlags[9] = 1;
						PlacementScreen.getInstance().init("*2^2士兵和升级^0&每个士兵都可以进行三次升级，升级之后，士兵将会获得更强的攻击力、更大的攻击范围和更高的生命值。但相应的，士兵等级越高，升级需要花费的能量也越多。", 7);	
					}
					else
					{
						// 按出怪列表中的延迟秒数生成怪物
						for(int i = 0; i < GameView.spawnQueue.size(); i++)
						{
							int[] effect = (int[]) GameView.spawnQueue.elementAt(i);
							if(this.spawnTimer.getElapsedTime() > effect[3] * 1000)
							{
								if(effect != null)
								{
									if (noEnemySpawned) {
										noEnemySpawned = false;
									}
									new Monster(
											0,
											0, 
											effect[0], 
											effect[1], 
											effect[2]);
								}
								this.spawnTimer.start();
								GameView.spawnQueue.removeElement(effect);
								i--; // 指向下一个元素
							}
						}
					}
				}
				// Clamps after this frame's scroll so the view used for drawing matches the
				// updated cameraX.
				this.clampView();
				
				// Bullets and monsters join the turrets in the same posY-sorted list, so all three
				// interleave by depth when render draws them.
				int bulletLayers = Projectile.bulletPools == null ? 0 : Projectile.bulletPools.length;
				/*遍历每个通道*/
				for(int lane = 0; lane < bulletLayers; lane++)
				{
					/*遍历通道中的所有子弹*/
					int i = 0;
					while(i < Projectile.bulletPools[lane].size())
					{
						Projectile projectile = (Projectile)Projectile.bulletPools[lane].elementAt(i);
						this.insertSorted(projectile, GameLevel.hudItems);
						i++;
					}
				}
				
				int monsterLayers = Monster.monstersByLayer == null ? 0 : Monster.monstersByLayer.length;
				/*遍历每个通道*/
				for(int lane = 0; lane < monsterLayers; lane++)
				{
					/*遍历通道中的所有怪物*/
					int i = 0;
					while(i < Monster.monstersByLayer[lane].size())
					{
						Monster monster = (Monster)Monster.monstersByLayer[lane].elementAt(i);
						this.insertSorted(monster, GameLevel.hudItems);
						i++;
					}
				}
				
				/*怪物碰撞检测*/
				if (GameView.getInstance().items != null && Monster.monstersByLayer != null) {
					for (int index = 0; index < GameView.getInstance().items.length / 3; index++) {
						int result = this.processAttacks(index,  index);
						if (result == 1) {
							/*结果为1时依次检测其它通道*/
						if(index == 0){
								result = this.processAttacks(index,1);
								if(result == 1){
									result = this.processAttacks(index, 2);
								}
								if(result == 1){
									result = this.processAttacks(index, 3);
								}
							}
							else if(index == 1){
								result = this.processAttacks(index, 0);
								if(result == 1){
									result = this.processAttacks(index, 2);
								}
								if(result == 1){
									result = this.processAttacks(index, 3);
								}
							}
							else if(index == 2){
								result = this.processAttacks(index, 0);
								if(result == 1){
									result = this.processAttacks(index, 1);
								}
								if(result == 1){
									result = this.processAttacks(index, 3);
								}
							}
							else if(index == 3){
								result = this.processAttacks(index, 0);
								if(result == 1){
									result = this.processAttacks(index, 1);
								}
								if(result == 1){
									result = this.processAttacks(index, 2);
								}
							}
						}
						// Bullets from lane index are first tested against their own lane's
						// monsters, then against other lanes while a kind 3 shell in the lane has
						// not yet struck a monster. Bullets already spent are marked selected and
						// cannot hit again.
						if (Projectile.bulletPools != null) {
							result = this.resolveCollisions(Projectile.bulletPools[index], Monster.monstersByLayer[index]);
							if (result == 1) {
								/*结果为1时依次检测其它通道的怪物*/
								if(index == 0){
									result = this.resolveCollisions(Projectile.bulletPools[index], Monster.monstersByLayer[1]);
									if(result == 1){
										result = this.resolveCollisions(Projectile.bulletPools[index], Monster.monstersByLayer[2]);
									}
									if(result == 1){
										result = this.resolveCollisions(Projectile.bulletPools[index], Monster.monstersByLayer[3]);
									}
								}
								else if(index == 1){
									result = this.resolveCollisions(Projectile.bulletPools[index], Monster.monstersByLayer[0]);
									if(result == 1){
										result = this.resolveCollisions(Projectile.bulletPools[index], Monster.monstersByLayer[2]);
									}
									if(result == 1){
										result = this.resolveCollisions(Projectile.bulletPools[index], Monster.monstersByLayer[3]);
									}
								}
								else if(index == 2){
									result = this.resolveCollisions(Projectile.bulletPools[index], Monster.monstersByLayer[0]);
									if(result == 1){
										result = this.resolveCollisions(Projectile.bulletPools[index], Monster.monstersByLayer[1]);
									}
									if(result == 1){
										result = this.resolveCollisions(Projectile.bulletPools[index], Monster.monstersByLayer[3]);
									}
								}
								else if(index == 3){
									result = this.resolveCollisions(Projectile.bulletPools[index], Monster.monstersByLayer[0]);
									if(result == 1){
										result = this.resolveCollisions(Projectile.bulletPools[index], Monster.monstersByLayer[1]);
									}
									if(result == 1){
										result = this.resolveCollisions(Projectile.bulletPools[index], Monster.monstersByLayer[2]);
									}
								}
							}
						}
					}
					/*技能：逐个通道伤害怪物，并按技能等级扣除力量点*/
					if(GameView.getInstance().bonusReady)
					{
						for (int layer = Monster.monstersByLayer.length - 1; layer >= 0; layer--) {
							if (this.laneIndex < Monster.monstersByLayer.length) {
								if (this.laneIndex == Monster.monstersByLayer.length - 1) {
									if(GameView.levelData[12][0] == 0)
									{
										GameView.getInstance().score -= 500;									
									}
									else if(GameView.levelData[12][0] == 1)
									{
										GameView.getInstance().score -= 1100;										
									}
									else
									{
										GameView.getInstance().score -= 2000;
									}
								}
								Vector monsters = Monster.monstersByLayer[this.laneIndex];
								for (int index = 0; index < monsters.size(); index++) {
									Monster monster = (Monster)monsters.elementAt(index);
									if (monster.animation != monster.dieAnim) {
										monster.hitPoints -= GameView.levelData[12][1];
										monster.showBang(GameView.levelData[12][0]);
										monster.animation = monster.hurtAnim;
										if (monster.hitPoints <= 0) {
											monster.hitPoints = 0;
											this.triggerBonus();
											GameView.getInstance().score += monster.attackPower;
										} else {
											monster.animation = monster.hurtAnim;
										}
									}
								}
								this.laneIndex++;
								if (this.laneIndex >= Monster.monstersByLayer.length) {
									this.laneIndex = 0;
									GameView.getInstance().bonusReady = false;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Win and loss are decided here rather than in update, so render must run for the stage to
	 * end.
	 */
	public final void render(Graphics hud,boolean shouldNotUpdate)
	{
		if (this.mapLoaded) {
			this.renderer.paint(hud, this.viewX, this.viewY);
		}
		else
		{
			// Without the prebuilt buffer, tiles are drawn one by one, with two extra columns and
			// rows to cover partly visible tiles. For example, viewX 35 with 16-pixel tiles gives
			// startCol 2 and endCol 19, and the first tile is drawn at screen x -3.
			int vX = this.viewX;
			int vY = this.viewY;
			int vWidth = 240;
			int vHeight = 320;
			int startCol = vX / GameLevel.tileWidth;
			int startRow = vY / GameLevel.tileHeight;
			int endCol = startCol + vWidth / GameLevel.tileWidth + 2;
			int endRow = startRow + vHeight / GameLevel.tileHeight + 2;

			// 遍历视区内的每个瓦片并进行渲染
			for (int row = startRow; row < endRow; row++) {
				for (int col = startCol; col < endCol; col++) {
					int cell = -1;
					// 检查当前坐标是否在瓦片地图范围内
					if (col >= 0 && col < GameLevel.mapWidth && row >= 0 && row < GameLevel.mapHeight) {
						// 计算瓦片索引并提取瓦片ID
						cell = tileData[row * GameLevel.mapWidth + col];
						// After the mask, any cell inside the map is 0 or more, so only cells
						// outside the map keep the -1 that skips drawing.
						cell &= 0x1ff;
					}
					if (cell >= 0) {
						// 计算屏幕坐标并渲染瓦片
						int screenX = col * GameLevel.tileWidth - vX;
						int screenY = row * GameLevel.tileHeight - vY;
						drawTile(hud, cell, row * GameLevel.mapWidth + col, screenX, screenY);
					}
				}
			}
		}
		int spritesSize = GameLevel.sprites.size();
		int s = 0;
		while(s < spritesSize)
		{
			Sprite sprite = (Sprite) GameLevel.sprites.elementAt(s);
			sprite.draw(hud);
			s++;
		}
		if (this.state == 0)
		{
			int atIndex = 0;
			while(atIndex < GameLevel.hudItems.size())
			{
				Sprite item = (Sprite)GameLevel.hudItems.elementAt(atIndex);
				item.draw(hud);							
				if (!shouldNotUpdate) {
					// Items are updated only after drawing in frames that also update, so a paused
					// frame does not move animations forward.
					item.update();
				}
				atIndex++;
			}
			// The win check runs before the loss check, so a frame with no enemies left and score
			// at zero counts as a win. Setting state to 1 keeps this block from running again.
			if (this.enemyCount <= 0)
			{
				this.state = 1;
				/*怪物都消灭了，胜利了，就不再检测关卡血量了*/
				if(Monster.monstersByLayer != null)
				{
					for(int layer = 0; layer < Monster.monstersByLayer.length; layer++)
					{
						Monster.monstersByLayer[layer].removeAllElements();
					}
				}
				
				if(GameView.musicOn == 1)
				{
					this.music.stop();
					this.music.close();
					this.music = null; 
					// 播放胜利的音乐
					this.winMusic = Arrow.getOrPlay("win.mid", 2);
				}
				for(int i = 0; i < this.collectedClues.size(); i++)
				{
					String clue = (String) collectedClues.elementAt(i);
					GameView.getInstance().profile.getData().clues.addElement(clue);
				}
				// 结算模块
				this.infoLines[0] += this.collectedClues.size() * 600;
				// Each clue gives 600 to both cluePoints and powerPoints. infoLines[0] shows the same
				// number.
				GameView.cluePoints += this.collectedClues.size() * 600;
				GameView.powerPoints += this.collectedClues.size() * 600;
				//通过机站奖励500力量点成就
				if(GameView.getInstance().profile.getData().achievementNames[18].equals("") && this.stageIndex == 8)
				{
					GameView.achievementPoints += 500;
					GameView.getInstance().profile.getData().achievementNames[18] = "机站达成";
					GameView.powerPoints += 500;
				}
				//通过巢穴奖励1000力量点成就
				else if(GameView.getInstance().profile.getData().achievementNames[19].equals("") && this.stageIndex == 13)
				{
					GameView.achievementPoints += 1000;
					GameView.getInstance().profile.getData().achievementNames[19] = "巢穴达成";
					GameView.powerPoints += 1000;	
				}
				//通过保留者奖励1500力量点成就
				else if(GameView.getInstance().profile.getData().achievementNames[20].equals("") && this.stageIndex == 17)
				{
					GameView.achievementPoints += 1500;
					GameView.getInstance().profile.getData().achievementNames[20] = "保留者";
					GameView.powerPoints += 1500;	
				}
				//通关奖励2000力量点成就
				else if(GameView.getInstance().profile.getData().achievementNames[21].equals("") && this.stageIndex == 34)
				{
					GameView.achievementPoints += 2000;
					GameView.getInstance().profile.getData().achievementNames[21] = "金牌战士";
					GameView.powerPoints += 2000;	
				}
				//收集线索成就：按线索末尾的类型数字分别计数
				Vector clues = GameView.getInstance().profile.getData().clues;
				// A clue is counted only while its type's achievement is unset, and the award
				// fires when its counter hits the threshold exactly. Every stored clue must end in
				// a digit, or parseInt throws.
				int zombie = 0;  //类型2线索满9个奖励1000力量点
				int mission = 0;  //类型1线索满21个奖励1000力量点
				int power = 0;  //类型3线索满9个奖励1000力量点
				int rainforest = 0;  //类型4线索满13个奖励1000力量点
				for (int i = 0; i < clues.size(); i++) {
					String clue = (String) clues.elementAt(i);
					int clueType = Integer.parseInt(clue.substring(clue.length()-1,clue.length()));
					if(GameView.getInstance().profile.getData().achievementNames[3].equals("") && clueType == 2)
					{
						zombie++;
						if(zombie == 9)
						{
							GameView.achievementPoints += 1000;
							GameView.getInstance().profile.getData().achievementNames[3] = "僵尸记录";
							GameView.powerPoints += 1000;		
						}	
					}
					else if(GameView.getInstance().profile.getData().achievementNames[4].equals("") && clueType == 1)
					{
						mission++;
						if(mission == 21)
						{
							GameView.achievementPoints += 1000;
							GameView.getInstance().profile.getData().achievementNames[4] = "任务记录";
							GameView.powerPoints += 1000;		
						}	
					}
					else if(GameView.getInstance().profile.getData().achievementNames[5].equals("") && clueType == 3)
					{
						power++;
						if(power == 9)
						{
							GameView.achievementPoints += 1000;
							GameView.getInstance().profile.getData().achievementNames[5] = "神秘力量记录";
							GameView.powerPoints += 1000;		
						}	
					}
					else if(GameView.getInstance().profile.getData().achievementNames[6].equals("") && clueType == 4)
					{
						rainforest++;
						if(rainforest == 13)
						{
							GameView.achievementPoints += 1000;
							GameView.getInstance().profile.getData().achievementNames[6] = "雨林记录";
							GameView.powerPoints += 1000;		
						}	
					}
				}
				//四项线索记录成就全部达成后奖励2000力量点
				if(GameView.getInstance().profile.getData().achievementNames[7].equals("") && 
						!GameView.getInstance().profile.getData().achievementNames[6].equals("") &&
						!GameView.getInstance().profile.getData().achievementNames[5].equals("") &&
						!GameView.getInstance().profile.getData().achievementNames[4].equals("") &&
						!GameView.getInstance().profile.getData().achievementNames[3].equals(""))
				{
					GameView.achievementPoints += 2000;
					GameView.getInstance().profile.getData().achievementNames[7] = "洞悉者";
					GameView.powerPoints += 2000;			
				}
				// The static totals are copied into the profile before saving; the profile's kills
				// field receives powerPoints.
				GameView.getInstance().profile.getData().achievementPoints = GameView.achievementPoints;
				GameView.getInstance().profile.getData().cluePoints = GameView.cluePoints;
				GameView.getInstance().profile.getData().kills = GameView.powerPoints;
				// 将下一关的状态设为已解锁
				int unlocked = GameView.getInstance().profile.getData().levelsUnlocked;
				
				// Unlocks one more level only when this stage is at or beyond the current limit.
				// For example, with levelsUnlocked 5, clearing stage 5 gives 6, while replaying
				// stage 3 leaves it at 5.
				if (this.stageIndex >= unlocked) {
					GameView.getInstance().profile.getData().levelsUnlocked++;
				}
				GameView.getInstance().profile.saveRecord(GameView.currentStage);
			} 
			else if(GameView.getInstance().score <= 0)
			{
				// Saves before changing state, then clears the lanes and resets score to zero.
				GameView.getInstance().profile.saveRecord(GameView.currentStage);
				/*关卡破坏，失败了*/
				this.state = 2;
				if(Monster.monstersByLayer != null)
				{
					for(int layer = 0; layer < Monster.monstersByLayer.length; layer++)
					{
						Monster.monstersByLayer[layer].removeAllElements();
					}
				}
				
				if(GameView.musicOn == 1)
				{
					this.music.stop();
					this.music.close();
					this.music = null; 
					// 播放失败的音乐
					this.failMusic = Arrow.getOrPlay("fail.mid", 2);
				}
				GameView.getInstance().score = 0;
			}
			// Passive income: every 4000 ms of play adds levelData[17][1] to score, and restarting
			// goldTimer starts the next interval.
			if(GameView.levelData[17][1] > 0)
			{
				//资源增加
				if(this.goldTimer.getElapsedTime() >= 4000)
				{
					GameView.getInstance().score += GameView.levelData[17][1];
					this.goldTimer.start();
				}
			}
		}
		if(this.state == STATE_WIN)
		{
			this.drawMessages(hud);
		}
		else if(this.state == STATE_LOSE)
		{
			int y = 60;
			this.goldImages[1].draw(hud, (UiConfig.SCREEN_WIDTH - this.goldImages[1].getWidth()) / 2, y);
			y+=this.goldImages[0].getHeight() + 5;
			this.failBanner.drawFrame(hud, 0 ,1, 0, (UiConfig.SCREEN_WIDTH - failBanner.getWidth()) / 2, y);
			
			hud.setColor(0xE6D613);
		}
		
		// 绘制剩余怪物数量
		HudRenderer.drawArrowGauge(hud, this.enemyCount, this.totalEnemies);
	}

	/**
	 * Tile id and frame both come from the same cell. For example, the cell 0x1805 gives tile 5
	 * after render's mask and frame (0x1805 >> 11) & 7 = 3.
	 */
	public final void drawTile(Graphics g, int tile, int index, int posX, int posY)
	{
		// 第11-13位为瓦片的变换帧
		int frame = tileData[index] >> 11 & 7;

		this.tileSet.drawFrame(g, 0, tile, frame, posX, posY);
	}

	/**
	 * Converts map coordinates to screen coordinates by subtracting the current view origin.
	 */
	public final int screenX(Sprite item)
	{
		return item.posX - this.viewX;
	}

	public final int screenY(Sprite item)
	{
		return item.posY - this.viewY;
	}

	// 返回0：无特殊机站；1：该组有类型3的机站；2：类型3的机站已开火
	private int processAttacks(int index, int layer)
	{
		Vector monsters = Monster.monstersByLayer[layer];

		// The caller counts groups as items.length / 3 and offsets by index * 3, while slots per
		// group use length / 4; with 12 slots both give 3.
		int slotsPerGroup = GameView.getInstance().items.length / 4;

		int result = 0;
		int monsterCount = monsters.size();
		int itemOffset = index * 3;
		int slot = 0;
		while(slot < slotsPerGroup)
		{
			Turret turret = GameView.getInstance().items[itemOffset + slot];
			if (turret != null) {
				if(turret.unitType == 3)
				{
					result = 1;
				}
				int idx = 0;
				while(idx < monsterCount)
				{
					Monster monster = (Monster)monsters.elementAt(idx);
					// Contact applies only in the turret's own lane, with boxes whose top is posY
					// - height. Types 1 to 7 die at once, while type 8 only switches to its attack
					// animation, and every frame of overlap costs the turret the monster's
					// attackPower.
					if (turret.stunSeconds <= 0 && layer == index && turret.animation != turret.dieSprite && monster.animation != monster.dieAnim && turret.stunSeconds <= 0 && HudRenderer.overlaps(monster.posX, monster.posY - monster.height, monster.width, monster.height, turret.posX, turret.posY - turret.height, turret.width, turret.height)) {
						if(monster.monsterType == 8)
						{
							monster.animation = monster.attackAnim;
						}
						if(monster.monsterType == 1|| monster.monsterType == 2)
						{		
							monster.showBang(1);
							monster.hitPoints = 0;
							monster.animation = monster.hurtAnim;
							this.triggerBonus();
						}
						else if(monster.monsterType == 3|| monster.monsterType == 4 || monster.monsterType == 5)
						{		
							monster.showBang(2);
							monster.hitPoints = 0;
							monster.animation = monster.hurtAnim;
							this.triggerBonus();
						}
						else if(monster.monsterType == 6|| monster.monsterType == 7)
						{		
							monster.showBang(3);
							monster.animation = monster.hurtAnim;
							this.triggerBonus();
							monster.hitPoints = 0;
						}
						turret.hitPoints -= monster.attackPower;
						// A destroyed turret costs score equal to 20 times the monster type; for
						// example, type 3 costs 60.
						if (turret.hitPoints <=0) {
							turret.hitPoints = 0;
							turret.animation = turret.hurtSprite;						
							this.triggerBonus();
							
							// 按怪物类型扣除力量点
							GameView.getInstance().score -= 20 * monster.monsterType;
						}
						else
						{
							turret.animation = turret.stopSprite;
						}
					}

					// Type 3 turrets may fire at monsters in any lane, others only in their own.
					// The range is compared against the monster's x position. The break allows at
					// most one shot per turret per call.
					if(turret.stunSeconds <= 0 && (layer == index || turret.unitType == 3))
					{
						/*攻击间隔已到且怪物进入射程时开火*/
						if (turret.hitTimer.getElapsedTime() > turret.fireInterval && turret.animation != turret.dieSprite && monster.posX <= turret.range) {
							// The shot starts at the turret's right edge, halfway up, and its lane
							// is the turret's slot divided by 3.
							Projectile bullet = new Projectile("", (byte) 3, 
									turret.posX + turret.width, 
									turret.posY - turret.height / 2, 
									turret.attack, 
									turret.unitType,
									turret.hitWidth, 
									turret.slot, 
									turret.slot / 3, 
									turret);
							
							if(turret.unitType == 3)
							{
								bullet.aimAt(monster);
							}
							turret.animation = turret.attackSprite;
							turret.hitTimer.start();
							turret.hasFireEffect = true;
							if(turret.fireSprite != null && turret.fireSprite.isLastFrame())
							{
								turret.fireSprite.resetAnimation(0);
							}
							
							if(turret.unitType == 3)
							{
								result = 2;
							}
							break;
						}
					}
					idx++;
				}
			}
			slot++;
		}
		return result;
	}
	
	/**
	 * Returns 0 when the bullets contain no kind 3 shell, 1 when a kind 3 shell is present, and 2
	 * once one strikes a monster; update uses 1 to retry other lanes.
	 */
	private int resolveCollisions(Vector bullets, Vector monsters) {
		int result = 0;
		/*遍历子弹数组*/
		if (bullets.size() > 0) {
			for (int i = 0; i < bullets.size(); i++) {
				Projectile bullet = (Projectile) bullets.elementAt(i);
				boolean hit = false;
				int bulletWidth = bullet.width;
				// A hit width of 1 marks a single-target bullet that keeps its own width. Any
				// other value is used as the hit box width for a splash hit.
				if (bullet.hitWidth == 1) {
					bulletWidth = bullet.width;
				} else {
					bulletWidth = bullet.hitWidth;
				}
				
				// 类型3的炮弹到达目标位置后爆炸
				if(bullet.kind == 3)
				{
					result = 1;
					// A kind 3 shell bursts when it reaches its target. Moving up (lane >
					// targetLane) it stops once posY <= targetY; otherwise it stops once posY >=
					// targetY. targetY therefore holds a y coordinate here.
					if(bullet.lane > bullet.targetLane && bullet.posY <= bullet.targetY)
					{	
						bullet.startBurst(bullet.burstSize);
						hit = true;
										
					}
					else if(bullet.lane <= bullet.targetLane && bullet.posY >= bullet.targetY)
					{	
						bullet.startBurst(bullet.burstSize);
						hit = true;
										
					}
				}

				/*检测子弹与通道内每个怪物的碰撞，命中则扣减怪物血量*/
				for (int idx = 0; idx < monsters.size(); idx++) {
					Monster monster = (Monster) monsters.elementAt(idx);
					int bulletOffsetX = 0;
					// A kind 3 hit box is centred on posX instead of starting at it.
					if(bullet.kind == 3)
					{	
						bulletOffsetX = bulletWidth/2;						
					}

					if (!bullet.selected && monster.animation != monster.dieAnim && HudRenderer.overlaps(monster.posX, monster.posY - monster.height, monster.width, monster.height, bullet.posX - bulletOffsetX, bullet.posY - bullet.height, bulletWidth, bullet.height)) {
						int hitDamage = bullet.attack;
						
						//四叶草技能：按概率倍增伤害
						if(bullet.owner.unitType == 4 && HudRenderer.chance(5 * GameView.levelData[6][0]))
						{
							hitDamage = hitDamage * GameView.levelData[6][1];
						}
						
						if (HudRenderer.chance(5 * GameView.levelData[9][0]))
						{
							// The crit adds 1.5 times the base attack on top of whatever hitDamage already
							// is. Example: attack 20 gives an extra 15 * 20 / 10 = 30.
							hitDamage = hitDamage + 15 * bullet.attack / 10;
						}
						
						// 机站处于强化状态时按比例增加伤害，否则结束强化状态
						if(bullet.owner.powered)
						{
							// The bonus applies for 2 + levelData[13][0] seconds; a hit after that
							// ends the powered state. Example: with hitDamage 40 and
							// levelData[13][1] = 25, hitDamage becomes 40 + 40 * 25 / 100 = 50.
							if(bullet.owner.statusTimer.getElapsedTime() < (2 + GameView.levelData[13][0]) * 1000)
							{
								hitDamage = hitDamage + hitDamage * GameView.levelData[13][1]/100;	
							}
							else
							{
								bullet.owner.powered = false;
								bullet.owner.statusTimer.reset();
								bullet.owner.animation = bullet.owner.attackSprite;
							}												
						}
						else
						{
							bullet.owner.powered = false;
							bullet.owner.statusTimer.reset();
							bullet.owner.animation = bullet.owner.attackSprite;
						}
						
						
						// A non-powered owner is also reset to its attack animation on every hit.
						// Damage is applied after all bonuses are stacked.
						monster.hitPoints -= hitDamage;
						if (bullet.kind == 3) {
							result = 2;
							bullet.startBurst(bullet.burstSize);
							monster.showBang(bullet.burstSize);
						}
						hit = true;
						
						if (monster.hitPoints <= 0) {
							monster.hitPoints = 0;
							
							this.triggerBonus();
							monster.animation = monster.hurtAnim;
							
							// Kill reward is attackPower plus a percentage bonus. For example,
							// attackPower 30 with levelData[14][1] 20 gives 30 + 600 / 100 = 36.
							GameView.getInstance().score += monster.attackPower + GameView.levelData[14][1] * monster.attackPower / 100;
						} else {
							monster.animation = monster.hurtAnim;
						}
						// Single-target bullets stop at the first monster hit; splash bullets go
						// on to damage every overlapping monster in the lane.
						if (bullet.hitWidth == 1) {
							break;
						}
					}
				}
				// Spent bullets are marked selected so later passes, including checks against
				// other lanes, skip them.
				if (hit) {
					/*有碰撞, 设置失效状态*/
					bullet.selected = true;
				}
			}
		}
		return result;
	}
	
	private static void triggerBonus()
	{
		// 按概率让第5个机站进入强化状态
		int bonusPercent = GameView.levelData[13][1];
		// Runs only when the power bonus percentage is above zero. On a chance(5) success, slot 4,
		// the middle slot of group 1, becomes powered and its status timer restarts;
		// resolveCollisions then reads that timer.
		if(bonusPercent > 0)
		{
			if(HudRenderer.chance(5))
			{
				HudRenderer.randomInt(12);
				if(GameView.getInstance().items[4] != null)
				{
					GameView.getInstance().items[4].statusTimer.start();
					GameView.getInstance().items[4].powered = true;
					GameView.getInstance().items[4].animation = GameView.getInstance().items[4].angrySprite;
				}
			}
		}
	}

	private boolean noEnemySpawned = true;
	/**
	 * Restarted on each income tick in render, so income is spaced at least 4000 ms apart.
	 */
	private Timer goldTimer;

	public final boolean isScrollBlocked()
	{
		return this.scrollBlocked;
	}

	/**
	 * Stacks the win header, banner frame 0, the result lines and the clue grid downward from y
	 * 60, each centred horizontally; clueList.x is used as the grid width for centring.
	 */
	private void drawMessages(Graphics hud)
	{
		int y = 60;
		this.goldImages[0].draw(hud, (UiConfig.SCREEN_WIDTH - this.goldImages[0].getWidth()) / 2, y);
		y+=this.goldImages[0].getHeight() + 5;
		this.failBanner.drawFrame(hud, 0 , 0, 0, (UiConfig.SCREEN_WIDTH - failBanner.getWidth()) / 2, y);
		y+=this.failBanner.getHeight() + 5;			
		
		hud.setColor(0xE6D613);

		for (int i = 0; i < this.infoLines.length; i++) {
			if (!this.infoLines[i].equals(""))
			{
				hud.drawString(this.infoLines[i], (UiConfig.SCREEN_WIDTH - UiConfig.smallFont.stringWidth(this.infoLines[i])) / 2, y, 0);
			}
			y += UiConfig.smallFont.getHeight();
		}

		if (this.clueList != null) {
			this.clueList.paint(hud, (UiConfig.SCREEN_WIDTH - this.clueList.x) / 2, y);
		}
	}

	/**
	 * Evicts every sprite image by name and the "<id>p" tile set, then drops the map and renderer.
	 * The constructor is the only place a renderer is created, so another stage needs a fresh
	 * instance through resetInstance and getInstance.
	 */
	public final void unload()
	{
		int s = 0;
		while(s < GameLevel.sprites.size())
		{
			String name = ((Sprite)GameLevel.sprites.elementAt(s)).name;
			CachedImage.evict(name);
			s++;
		}
		GameLevel.sprites.removeAllElements();
		CachedImage.evict(this.levelId + "p");
		this.tileData = null;
		this.tileSet = null;
		if (this.renderer != null) {
			this.renderer.releaseBuffer();
		}
		this.renderer = null;
	}
}
