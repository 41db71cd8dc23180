/*
 * Lets the player pick one of four units for the slot held in slotIndex and place it there,
 * charging energy that grows with the number of units already placed. enter loads the images,
 * builds the grid menu and the texts, and counts the occupied entries of GameView.slots. update
 * has two states: in selection it reads the menu and keys and either places a Turret or shows a
 * message, and in the message state it leaves after a key press or once the timer passes 1000.
 * paint draws either the selection panel or the message box. exit evicts the images and clears the
 * singleton, so slotIndex must be set and enter called on each fresh instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class UnitPlacementScreen implements GameState {

    /**
     * 角色名称
     */
    private String[] unitNames = new String[]{"机枪", "火焰", "榴弹", "狙击"};
    
    /**
     * 角色图片
     */
    private CachedImage[] actorImages = new CachedImage[4];

    private CachedImage buttonImage;
    private CachedImage buttonTextImage;
    private CachedImage gridImage;

    private IconButton confirmButton;
    private IconButton backButton;

    /**
     * Cleared in exit, so the next getInstance builds a new object that needs enter again.
     */
    private static UnitPlacementScreen instance = null;

    /**
     * 当前要放置角色的位置索引
     */
    public int slotIndex;
    
    /**
     * 角色选择菜单
     */
    private GridMenu unitMenu;
    
    /**
     * 角色描述文本
     */
    private RichText[] descriptionTexts;
    
    /**
     * 角色属性文本(攻击...等)
     */
    private RichText[] statTexts;
    
    /**
     * 提示信息
     */
    private String txt;
    
    /**
     * 提示信息显示计时器
     */
    private Timer messageTimer;
    
    /**
     * 12个放置点坐标
     */
    private int[] slotPositions = new int[]{5, 146, 51, 146, 97, 146, 5, 192, 51, 192, 97, 192, 5, 238, 51, 238, 97, 238, 5, 284, 51,
                                     284, 97, 284};
    
    /**
     * 当前状态：0为选择角色，否则显示提示信息
     */
    private int state = 0;
    
    /**
     * 选择角色状态
     */
    private static int stateSelect = 0;
    
    /**
     * 显示提示信息状态
     */
    private static int stateMessage = 2;
    
    /**
     * 角色是否解锁
     */
    private int[] unitAvailability;
    
    /**
     * 已放置的角色数量
     */
    private int placedCount;

    /**
     * Creates the screen lazily on first call and reuses it until exit clears it.
     */
    public static UnitPlacementScreen getInstance() {
        if (instance == null) {
            instance = new UnitPlacementScreen();
        }
        return instance;
    }

    public final void enter() {
        this.buttonImage = Widget2.createSprite("button_1");
        this.buttonTextImage = Widget2.createSprite("btn_word", 31, 15);
        this.gridImage = Widget2.createSprite("grid_9");
        
        this.unitMenu = new GridMenu(110, 110, 4, 50, 50, true, 0);
        
        this.unitMenu.useAltSelectImage = true;
        
        for(int i = 0; i < this.actorImages.length; ++i) {
            this.actorImages[i] = Widget2.createSprite("actor_" + (i + 1));
            // Cell i holds actor i, so the cursor index 0 to 3 indexes unitNames,
            // descriptionTexts, statTexts and unitAvailability alike.
            this.unitMenu.setCell(i, i, this.actorImages[i], 0, 0);            
        }

        // A slot value of -1 marks an empty slot. The count sets the placement cost 100 + 50 ×
        // placedCount; for example, two placed units cost 200.
        this.placedCount = 0;
        for(int i = 0; i < GameView.getInstance().slots.length; ++i) {
            if(GameView.getInstance().slots[i] != -1) {
                ++this.placedCount;
            }
        }

        this.messageTimer = new Timer();
        this.descriptionTexts = new RichText[]{RichText.parse("*2能够提供稳定的输出，适合对付快速移动的单位", 100),
                RichText.parse("*2能够提供远距离范围输出，适合对付数量众多且密集的单位，能够对幽灵造成伤害", 100),
                RichText.parse("*2能够提供稳定的近距离范围输出，适合对付数量众多的单位，能够对幽灵造成伤害", 100),
                RichText.parse("*2能够一次性对目标造成巨大的伤害，适合对付大型单位", 100)};
        // The energy figure in each stat line uses the same cost formula as update, fixed at the
        // placedCount taken when enter ran.
        this.statTexts = new RichText[]{
            RichText.parse("*2攻击*610*2射速*6600*2范围*61*2射程*6300*2能量*6" + (100 + this.placedCount * 50), 224),
            RichText.parse("*2攻击*611*2射速*6600*2范围*63*2射程*6100*2能量*6" + (100 + this.placedCount * 50), 224), 
            RichText.parse("*2攻击*650*2射速*6300*2范围*61*2射程*6300*2能量*6" + (100 + this.placedCount * 50), 224), 
            RichText.parse("*2攻击*660*2射速*6600*2范围*63*2射程*6300*2能量*6" + (100 + this.placedCount * 50), 224)};
        this.confirmButton = new IconButton(this.buttonImage, this.buttonTextImage, 0, 4);
        this.backButton = new IconButton(this.buttonImage, this.buttonTextImage, 1, 2);
        // stageIndex is 1-based here; a 0 entry in the chosen row means that unit is locked for
        // this stage.
        this.unitAvailability = GameView.stageLayouts[GameLevel.getInstance().stageIndex - 1];
        // The energy hint shows once. Setting sceneFlags[4] to 1 stops it repeating, and it only
        // appears while sceneFlags[0] is 1.
        if(GameView.getInstance().saveData.sceneFlags[0] == 1 && GameView.getInstance().saveData.sceneFlags[4] == 0) {
            GameView.getInstance().saveData.sceneFlags[4] = 1;
            PlacementScreen.getInstance().init("*2^2能量^0&屏幕右下角显示的数字是你当前拥有的能量点数，放置和升级士兵都需要消耗能量，怪物冲到场景左端爆炸后也会消耗能量，当能量点数低于0时，关卡就会失败。", 2);
        }

    }

    /**
     * Evicts images under the same names enter loaded them with, then drops every reference; after
     * this the object cannot be used.
     */
    public final void exit() {
        CachedImage.evict("button_1");
        CachedImage.evict("btn_word");
        CachedImage.evict("grid_9");

        for(int i = 0; i < this.actorImages.length; ++i) {
            CachedImage.evict("actor_" + (i + 1));
        }

        this.unitMenu.release();
        this.unitMenu = null;
        instance = null;
        this.unitNames = null;
        this.actorImages = null;
        this.buttonImage = null;
        this.buttonTextImage = null;
        this.gridImage = null;
        this.confirmButton = null;
        this.backButton = null;
        this.messageTimer = null;

        // One loop clears both arrays, relying on both having four entries.
        for(int i = 0; i < this.descriptionTexts.length; ++i) {
            this.descriptionTexts[i] = null;
            this.statTexts[i] = null;
        }

        this.descriptionTexts = null;
        this.statTexts = null;
    }
    
    public final void update() {
        if(this.state == 0) {
            this.unitMenu.handleInput();
            // Either of the first two key codes confirms the highlighted unit. The third returns
            // to screen 7 without placing anything.
            if (!GameView.isKeyPressed(65536) && !GameView.isKeyPressed(328192)) {
                if (GameView.isKeyPressed(131072)) {
                    ScreenManager.getInstance().setScreen(7);
                    return;
                }
            } else {
                // For a locked unit, units 1 to 3 get a dedicated hint screen while sceneFlags[0]
                // is 1 and the session stage is below their unlock stage. For example, stage 1
                // with cursor 1 opens hint 3. Any other case falls through to the generic message.
                if (this.unitAvailability[this.unitMenu.getCursorIndex()] == 0) {
                    if(GameView.getInstance().saveData.sceneFlags[0] == 1 && GameView.getInstance().session.stageIndex == 1 && this.unitMenu.getCursorIndex() == 1) {
                        PlacementScreen.getInstance().init("*2^2兵种限制^0&第二关开始可以使用火焰兵", 3);
                        return;
                    }
    
                    if(GameView.getInstance().saveData.sceneFlags[0] == 1 && GameView.getInstance().session.stageIndex > 0 && GameView.getInstance().session.stageIndex <= 2 && this.unitMenu.getCursorIndex() == 2) {
                        PlacementScreen.getInstance().init("*2^2兵种限制^0&从第三关开始可以使用榴弹兵", 4);
                        return;
                    }
    
                    if(GameView.getInstance().saveData.sceneFlags[0] == 1 && GameView.getInstance().session.stageIndex > 0 && GameView.getInstance().session.stageIndex <= 3 && this.unitMenu.getCursorIndex() == 3) {
                        PlacementScreen.getInstance().init("*2^2兵种限制^0&从第四关开始玩家可以使用狙击手", 5);
                        return;
                    }
    
                    // Switches to the message state and starts the timer that update later checks.
                    this.txt = "本关不能选择此角色!";
                    this.state = stateMessage;
                    this.messageTimer.start();
                    return;
                }
    
                // The score must stay above zero after paying. With 150 energy and a cost of 150
                // the result is 0, so placement is refused.
                int cost = 100 + this.placedCount * 50;
                if(GameView.getInstance().score - cost <= 0) {
                    this.txt = "能量不足，不能增加角色";
                    this.state = stateMessage;
                    this.messageTimer.start();
                    return;
                }
    
                GameView.getInstance().score -= cost;
                // Slots store the unit index plus 1, so units 0 to 3 become 1 to 4 and cannot
                // collide with the empty marker -1.
                GameView.getInstance().slots[this.slotIndex] = this.unitMenu.getCursorIndex() + 1;
                // Coordinates come from the pair at 2 × slotIndex in slotPositions. For example,
                // slot 4 reads indices 8 and 9, giving (51, 192).
                GameView.getInstance().items[this.slotIndex] = new Turret(this.unitNames[this.unitMenu.getCursorIndex()], 3, this.slotPositions[this.slotIndex << 1], this.slotPositions[(this.slotIndex << 1) + 1], GameView.getInstance().slots[this.slotIndex], 1, this.slotIndex, this.unitMenu.getCursorIndex());
                ScreenManager.getInstance().setScreen(7);
                // Runs after the screen switch so the newly placed slot is highlighted on screen
                // 7.
                GameScreen.getInstance().selectGrid(this.slotIndex);
                boolean hasEmptySlot = false;
    
                // Checks items rather than slots; any null entry means the field is not yet full.
                for(int i = 0; i < GameView.getInstance().items.length; ++i) {
                    if(GameView.getInstance().items[i] == null) {
                        hasEmptySlot = true;
                    }
                }
    
                // 所有位置都放满角色时获得一次性奖励
                if(GameView.getInstance().profile.getData().achievementNames[8].equals("") && !hasEmptySlot) {
                    // Adds 500 to both static totals and copies them into the profile before
                    // saving, so the stored record matches the statics. Setting the name makes
                    // this check fail on later placements.
                    GameView.achievementPoints += 500;
                    GameView.getInstance().profile.getData().achievementNames[8] = "战术高手";
                    GameView.powerPoints += 500;
                    GameView.getInstance().profile.getData().achievementPoints = GameView.achievementPoints;
                    GameView.getInstance().profile.getData().kills = GameView.powerPoints;
                    GameView.getInstance().profile.saveRecord(GameView.currentStage);
                }
            }

        } else {
            // On leaving the message, a locked cursor unit goes back to selection, otherwise the
            // screen is switched with -1 and itemUsed is reset.
            if(GameView.getPressedKeys() != 0 || this.messageTimer.getElapsedTime() > 1000) {
                if(this.unitAvailability[this.unitMenu.getCursorIndex()] == 0) {
                    this.state = 0;
                    return;
                }

                ScreenManager.getInstance().setScreen(-1);
                GameView.getInstance().itemUsed = false;
            }

        }
    }

    /**
     * Draws the selection panel in state 0, otherwise only the message box.
     */
    public final void paint(Graphics g) {
        g.setFont(UiConfig.smallFont);
        // Centres the grid tile horizontally; every later x offset is relative to it.
        int x = (UiConfig.SCREEN_WIDTH - this.gridImage.getWidth()) / 2;
        int y = 20;
        if(this.state == 0) {
            // Five copies of the tile stacked down from y = 20 form the panel background.
            for(int row = 0; row < 5; ++row) {
                this.gridImage.draw(g, x, y);
                y += this.gridImage.getHeight();
            }

            this.unitMenu.paint(g, x + 5, 25);
            g.setColor(16711680);
            // Centres the name, with a restriction suffix when locked, in the part of the tile
            // right of the menu, which starts 115 in. For example, a tile 200 wide and text 40
            // wide give an offset of (200 − 115 − 40) / 2 = 22.
            g.drawString(this.unitNames[this.unitMenu.getCursorIndex()] + (this.unitAvailability[this.unitMenu.getCursorIndex()] == 0?"(限制)":""), x + 5 + 110 + (this.gridImage.getWidth() - (5 + 110) - UiConfig.smallFont.stringWidth(this.unitNames[this.unitMenu.getCursorIndex()] + (this.unitAvailability[this.unitMenu.getCursorIndex()] == 0?"(限制)":""))) / 2, 30, 0);
            this.descriptionTexts[this.unitMenu.getCursorIndex()].draw(g, x + 5 + 110, 20 + this.gridImage.getHeight());
            this.statTexts[this.unitMenu.getCursorIndex()].draw(g, x + 5, 150);
            // Both buttons sit just below the five stacked tiles.
            this.confirmButton.paint(g, 125, 25 + 5 * this.gridImage.getHeight());
            this.backButton.paint(g, 34, 25 + 5 * this.gridImage.getHeight());
            return;
        }

        if(this.txt != null) {
            // The message box is a single tile drawn below where the five-tile panel would end,
            // with the text centred inside it.
            this.gridImage.draw(g, x, 20 + this.gridImage.getHeight() * 5);
            g.setColor(16711680);
            int textWidth = UiConfig.smallFont.stringWidth(this.txt);
            g.drawString(this.txt, x + (this.gridImage.getWidth() - textWidth) / 2, 20 + this.gridImage.getHeight() * 5 + 5, 0);
        }

    }
}
