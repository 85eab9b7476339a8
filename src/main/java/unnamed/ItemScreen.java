/*
 * Serves as both the game's item catalog and the singleton that drives its backpack, shop, sell
 * and upgrade menus. The static catalog holds one entry per item type, and getInstance builds a
 * separate screen object whose items array is refilled from the catalog or from
 * SpriteRegistry.inventory whenever a list screen is entered. Each screen is a pair of methods,
 * one handling keys and one drawing, that share the cursor, scrollOffset, chosen, tab, menuIndex
 * and descriptionBox state; the update methods move between screens by calling
 * GameCanvas.setState. Selling goes through select, then updateQuantity and drawQuantity, then
 * back to the list named by mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Catalog entries use the name, price, flag and typeId fields; the singleton uses the cursor, list
 * and layout fields; each object's items array starts out empty.
 */
public final class ItemScreen{
    
    /**
     * Created lazily by getInstance, not during class initialisation, so building the catalog does
     * not touch any images.
     */
    private static ItemScreen instance = null;
    /**
     * Font height plus 4 pixels, measured once with font size 8 when the singleton is built.
     */
    private static int lineHeight;
    /**
     * Vertical pitch of one list row: lineHeight plus 4, used both to draw rows and to size the
     * scroll bar.
     */
    private static int rowHeight;
    /**
     * Number of list rows that fit in the upper panel, at least in the layout worked out in the
     * constructor.
     */
    private static int visibleRows;
    /**
     * Index into items of the entry being sold, set by select and read by updateQuantity.
     */
    private int selected;
    /**
     * Units chosen for sale; it starts at 0 and updateQuantity cycles it between 1 and the owned
     * count.
     */
    private int quantity;
    /**
     * price of the selected item times quantity, recalculated whenever quantity changes.
     */
    private int totalPrice;
    private int mode; // screen to return to after selling: 0 = item shop list, 1 = weapon shop list
    /**
     * Height of one icon in the strip image 24; icon n is the slice that begins at n * iconHeight.
     */
    private static int iconHeight;
    /**
     * Absolute index into items of the highlighted entry, as opposed to its row on screen.
     */
    private int cursor;
    /**
     * The cursor value captured when the popup is opened from the backpack list; the popup and
     * shortcut screens read items[chosen].
     */
    private int chosen;
    /**
     * Which of three shortcut slots is highlighted, wrapping within 0..2.
     */
    private int tab;
    /**
     * Row highlighted in the three-entry popup, clamped to 0..2 without wrapping.
     */
    private int menuIndex;
    /**
     * Row on screen of the highlight within the visible window, so the first visible entry is
     * items[cursor - scrollOffset]; the two shop-front screens reuse it as their menu selection.
     */
    private int scrollOffset;
    /**
     * Scrolling text box in the lower half that shows the description of items[cursor]; every
     * cursor move resets its text.
     */
    private ScrollText descriptionBox;
    /**
     * The list being browsed, rebuilt by refreshItems, loadArmory or the item-shop branch before
     * each list screen opens.
     */
    private ItemScreen[ ] items;
    /**
     * Equals the entry's index in catalog, which is why catalog[typeId], inventory[typeId] and the
     * icon slice all line up.
     */
    public byte typeId;
    /**
     * Checked by the sell screens; entries 0, 12 and 18 are false, so those three cannot be sold.
     */
    private boolean sellable;
    public String name;
    private String description;
    /**
     * Unit price, used for buying, for the sale total and for the upgrade cost check.
     */
    public int price;
    /**
     * Set from the quickUse argument; only entries with it set open the use/shortcut popup from
     * the backpack.
     */
    private boolean usable;
    
    /**
     * Nineteen entries, with typeId equal to the array index from 0 to 18, matching the 19 icons
     * in strip image 24 and the 19 inventory slots scanned by refreshItems. Entries 13 to 17 are
     * the armory stock and entries 1 to 11 are the item-shop stock.
     */
    public static final ItemScreen[ ] catalog = new ItemScreen[]{
        new ItemScreen((byte) 0, false, "GPS", "特种兵必备物品，可随时打开以观察地形，定位器记录了所有有用的信息。"+
        "紫色十字代表你自己，绿色十字代表传送器，黄色“？”代表任务接收人，“$”代表商人，"+
        "红色横条代表可进入的门，红点代表敌人，放大镜代表可以进行调查的物品。"
        , 0, true, true),
        
        new ItemScreen((byte) 1, true, "医疗箱", "使用恢复30%的生命值", 100, true,true),
        new ItemScreen((byte) 2, true, "装甲", "使用后5秒内无敌", 100, true,true),
        new ItemScreen((byte) 3, true, "加速", "增加移动速度，持续8秒", 100, true,true),
        new ItemScreen((byte) 4, true, "威力加强", "获得10秒的顶级武器效果", 100, true,true),
        new ItemScreen((byte) 5, true, "全自动火炮", "使用后在原地安装一个发射器，瞬间杀死靠近发射器的敌人，持续30秒",500, true,true),
        
        new ItemScreen((byte) 6, true, "冲锋枪弹药", "在战斗中自动补充30发特种兵冲锋枪弹药", 80, false,true),
        new ItemScreen((byte) 7, true, "格林枪弹药", "在战斗中自动补充90发格林锋枪弹药", 150, false,true),
        new ItemScreen((byte) 8, true, "火箭筒导弹", "在战斗中自动补充16发毒蛇II火箭筒导弹", 120, false,true),
        new ItemScreen((byte) 9, true, "等离子炮弹", "在战斗中自动补充20发等离子火炮发射器炮弹", 120, false,true),
        new ItemScreen((byte) 10, true, "激光穿刺弹", "在战斗中自动补充20发激光穿刺发射器子弹", 120, false,true),
        new ItemScreen((byte) 11, true, "火焰发射弹", "在战斗中自动补充20发火焰发射器子弹", 120, false,true),
        
        new ItemScreen((byte) 12, false, "特种兵冲锋枪", "特种兵配发的初级武器", 0, false,true),
        
        new ItemScreen((byte) 13, true, "格林冲锋枪", "威力较大，射速`cff0000极快`cffffff，装弹量非常大，是中等距离混战的最佳武器。", 700, false,true),
        
        new ItemScreen((byte) 14, true, "等离子火炮", "威力强大，改装后打出的等离子弹可在一瞬间`cff0000依次`cffffff杀死区域内所有敌人，是`cff0000以一挡百`cffffff的必备武器", 1200, false,true),
        new ItemScreen((byte) 15, true, "毒蛇II火箭筒", "威力极强的小范围爆炸武器，改装后可在正前方30°内`cff0000自动瞄准`cffffff，缺点是重量较大。", 1200, false,true),
        new ItemScreen((byte) 16, true, "激光发射器", "威力极强，改装后可一击杀死一条直线上的所有敌人，是潜入时的必备武器", 1200, false,true),
        new ItemScreen((byte) 17, true, "火焰发射器", "可瞬间将范围内敌人`cff0000化为灰烬`cffffff，改装后则是大范围的爆炸杀伤武器", 1200, false,true),
        
        new ItemScreen((byte) 18, false, "作战机器人", "在战斗中`cff0000驾驶一个作战机器人`cffffff，改装后的机器人`cff0000非常耐打`cffffff，不受弹药数量限制，且火力`cff0000异常凶猛`cffffff，敌人见到作战机器人就等于见到了`cff0000死神`cffffff，最变态的是，机器人动作十分灵敏。", 0, true,true)
    };
    
    /**
     * Fixes the list layout from the screen size. Images 13 and 24 must already be loaded, because
     * their sizes are read here.
     */
    private ItemScreen(){
        items = new ItemScreen[0];
        
        Utils.setFontSize(8);
        lineHeight = Utils.fontHeight + 4;
        rowHeight = lineHeight + 4;
        // Example: with screenHeight 320 and a 12-pixel font, lineHeight is 16 and the row pitch
        // is 20, so (160 - 50) / 20 gives 5 visible rows.
        visibleRows = ((GameCanvas.screenHeight >> 1) - 50) / (lineHeight + 4);
        
        if (descriptionBox == null) {
            // Sized so the box fits beside the 54-pixel icon margin and above the money panel
            // (image 13) in the lower half.
            descriptionBox = new ScrollText(2, GameCanvas.screenWidth - 16 - 50, (GameCanvas.screenHeight >> 1) - 40 - GameEngine.getInstance().images[13].getHeight(), -1, -65536, 0, 0);
            descriptionBox.fontSize = 8;
        }
        // the icon strip holds 19 icons stacked vertically
        ItemScreen.iconHeight = GameEngine.getInstance().images[24].getHeight() / 19;
    }
    
    /**
     * The first call must come after GameEngine has loaded its images, since the private
     * constructor measures them.
     */
    public static ItemScreen getInstance() {
        
        if (ItemScreen.instance == null) {
            
            ItemScreen.instance = new ItemScreen();
            
        }
        return ItemScreen.instance;
    }
    
    /**
     * Builds a catalog entry only; the available argument is accepted but not stored.
     */
    private ItemScreen(byte typeId, boolean sellable, String name, String description, int price, boolean quickUse, boolean available){
        
        items = new ItemScreen[0];
        this.typeId = typeId;
        this.sellable = sellable;
        this.name = name;
        this.description = description;
        this.price = price;
        usable = quickUse;
        
    }
    
    /**
     * Indexes catalog directly, so index must lie in 0..18.
     */
    public static ItemScreen getItem(int index) {
        
        return catalog[index];
    }
    
    /**
     * Collects one catalog-like entry for each non-empty inventory slot, in typeId order; the
     * quantity shown later comes from the slot's length, not from this array.
     */
    public final void refreshItems() {
        
        items = new ItemScreen[0];
        for (int i = 0; i < 19; i++) {
            
            // Each slot is an array with one element per unit held, so a length of 0 means none
            // owned and the type is left out of the list.
            if (SpriteRegistry.inventory[i].length > 0) {
                
                items = SpriteRegistry.append(items, SpriteRegistry.inventory[i][0]);
                
            }
        }
        // When nothing is owned, items stays empty and the description box keeps its old text;
        // drawItems then draws no rows.
        if (items.length > 0) {
            
            descriptionBox.setText(items[0].description);
        }
    }
    /**
     * Fills the list with catalog entries 13 to 17, so list index i is typeId 13 + i;
     * updateUpgrade and updateBuy depend on this offset and on the cap of 4.
     */
    private void loadArmory() {
        
        items = new ItemScreen[0];
        
        for (int i = 0; i < 5; i++) {
            
            items = SpriteRegistry.append(items, getItem(i + 13));
        }
        descriptionBox.setText(items[0].description);
    }
    
    /**
     * Backpack list input: key 131072 leaves with the position reset, the two move keys scroll,
     * and confirm opens the popup for usable entries.
     */
    public final void updateList(){
        
        descriptionBox.updateScroll();
        
        if (GameCanvas.isKeyPressed(131072)) {
            
            scrollOffset = 0;
            cursor = 0;
            
            GameCanvas.setState(14);
            
        } else {
            
            if (GameCanvas.isKeyPressed(4100)) {
                scrollOffset--;
                // At the top of the window the highlight stays on row 0 while cursor keeps
                // falling, which scrolls the window up by one.
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                cursor--;
                if (cursor < 0) {
                    cursor = 0;
                }
                descriptionBox.setText(items[cursor].description);
                
            } else if (GameCanvas.isKeyPressed(8448)) {
                
                // Example: 8 items and 5 visible rows give bound 5; from cursor 4, row 4, pressing
                // down leaves the row at 4 and moves cursor to 5, so the window now starts at item
                // 1.
                int bound = visibleRows > items.length ? items.length : visibleRows;
                scrollOffset++;
                
                if (scrollOffset > bound - 1){
                    scrollOffset = bound - 1;
                }
                cursor++;
                if (cursor > items.length - 1){
                    cursor = items.length - 1;
                }
                descriptionBox.setText(items[cursor].description);
                
            } else if ((GameCanvas.isKeyPressed(65536) || GameCanvas.isKeyPressed(262176)) && items[cursor].usable) {
                
                // chosen keeps this index for updatePopup, updateTabs and drawSelector, which are
                // not affected if the list scrolls later.
                chosen = cursor;
                GameCanvas.setState(25);
            }
        }
    }
    
    public final void drawBackpack(Graphics graphics) {
        
        drawFrame(graphics, "背包");
        drawItems(graphics, 0);
    }
    
    /**
     * Assigns the chosen item to one of three shortcut slots; the two side keys wrap tab around
     * 0..2.
     */
    public final void updateTabs(){
        
        if (GameCanvas.isKeyPressed(131072)) {
            scrollOffset = 0;
            cursor = 0;
            GameCanvas.setState(16);
        } else {
            
            if (GameCanvas.isKeyPressed(16400)) {
                
                tab--;
                if (tab < 0) {
                    tab = 2;
                }
                
            } else if (GameCanvas.isKeyPressed(32832)) {
                
                tab++;
                if (tab > 2){
                    tab = 0;
                }
            } else if (GameCanvas.isKeyPressed(65536) || GameCanvas.isKeyPressed(262176)) {
                
                switch (tab) {
                    
                    case 0:
                        // Stores typeId + 1, so the GPS (typeId 0) is stored as 1 and typeId 18 as
                        // 19.
                        GameEngine.getInstance().quickSlot1 = items[chosen].typeId + 1;
                        break;
                    case 1:
                        GameEngine.getInstance().quickSlot2 = items[chosen].typeId + 1;
                        break;
                    case 2:
                        GameEngine.getInstance().quickSlot3 = items[chosen].typeId + 1;
                        break;
                        
                }
                GameCanvas.setState(1);
            }
        }
    }
    
    /**
     * Draws the backpack underneath, then a box holding the chosen item's icon and three 19-pixel
     * slot frames taken from image 26.
     */
    public final void drawSelector(Graphics graphics){
        
        drawFrame(graphics, "背包");
        drawItems(graphics, 0);
        
        graphics.setColor(658970);
        graphics.fillRect(50, 50, GameCanvas.screenWidth - 100, 80);
        graphics.setColor(14342874);
        graphics.drawRect(52, 52, GameCanvas.screenWidth - 104, 76);
        // (screenWidth - width) >> 1 centres the icon, because shift binds more loosely than
        // subtraction.
        Utils.drawRegion(graphics, GameEngine.getInstance().images[24], 0, iconHeight * items[chosen].typeId, GameEngine.getInstance().images[24].getWidth(), iconHeight, GameCanvas.screenWidth - GameEngine.getInstance().images[24].getWidth() >> 1, 60);
        
        switch (tab) {
            case 0:
                // Frame 95 sits above the selected slot and bobs by one pixel, +1 for five frames
                // and then -1 for five; here tab 0 puts it at the left slot (x = 60).
                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], 95, 0, 19, 19, 60, 60 + GameEngine.getInstance().images[24].getWidth() + 5 + (Utils.frameCount % 10 < 5 ? 1 : -1));
                // The selected slot's base frame alternates between offsets 0 and 19 every frame,
                // while the other slots use 19 throughout.
                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], Utils.frameCount % 2 == 0 ? 0 : 19, 0, 19, 19, 60, 60 + GameEngine.getInstance().images[24].getWidth() + 5 + GameEngine.getInstance().images[26].getHeight());
                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], 38, 0, 19, 19, 60, 60 + GameEngine.getInstance().images[24].getWidth() + 5 + GameEngine.getInstance().images[26].getHeight());
                // Middle slot at (screenWidth - 19) >> 1, for example 110 on a 240-pixel screen;
                // frames 38, 57 and 76 mark the left, middle and right slots.
                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], 19, 0, 19, 19, GameCanvas.screenWidth - 19 >> 1, 60 + GameEngine.getInstance().images[24].getWidth() + 5 + GameEngine.getInstance().images[26].getHeight());
                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], 57, 0, 19, 19, GameCanvas.screenWidth - 19 >> 1, 60 + GameEngine.getInstance().images[24].getWidth() + 5 + GameEngine.getInstance().images[26].getHeight());
                // Right slot at screenWidth - 79, for example 161 on a 240-pixel screen.
                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], 19, 0, 19, 19, GameCanvas.screenWidth - 50 - 10 - 19, 60 + GameEngine.getInstance().images[24].getWidth() + 5 + GameEngine.getInstance().images[26].getHeight());
                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], 76, 0, 19, 19, GameCanvas.screenWidth - 50 - 10 - 19, 60 + GameEngine.getInstance().images[24].getWidth() + 5 + GameEngine.getInstance().images[26].getHeight());
                
                
                break;
            case 1:
                // Tab 1: the bobbing marker and the flashing base move to the middle slot.
                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], 95, 0, 19, 19, GameCanvas.screenWidth - 19 >> 1, 60 + GameEngine.getInstance().images[24].getWidth() + 5 + (Utils.frameCount % 10 < 5 ? 1 : -1));
                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], 19, 0, 19, 19, 60, 60 + GameEngine.getInstance().images[24].getWidth() + 5 + GameEngine.getInstance().images[26].getHeight());
                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], 38, 0, 19, 19, 60, 60 + GameEngine.getInstance().images[24].getWidth() + 5 + GameEngine.getInstance().images[26].getHeight());
                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], Utils.frameCount % 2 == 0 ? 0 : 19, 0, 19, 19, GameCanvas.screenWidth - 19 >> 1, 60 + GameEngine.getInstance().images[24].getWidth() + 5 + GameEngine.getInstance().images[26].getHeight());
                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], 57, 0, 19, 19, GameCanvas.screenWidth - 19 >> 1, 60 + GameEngine.getInstance().images[24].getWidth() + 5 + GameEngine.getInstance().images[26].getHeight());

                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], 19, 0, 19, 19, GameCanvas.screenWidth - 50 - 10 - 19, 60 + GameEngine.getInstance().images[24].getWidth() + 5 + GameEngine.getInstance().images[26].getHeight());
                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], 76, 0, 19, 19, GameCanvas.screenWidth - 50 - 10 - 19, 60 + GameEngine.getInstance().images[24].getWidth() + 5 + GameEngine.getInstance().images[26].getHeight());
                
                
                
                break;
            case 2:
                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], 95, 0, 19, 19, GameCanvas.screenWidth - 50 - 10 - 19,60 + GameEngine.getInstance().images[24].getWidth() + 5 + (Utils.frameCount % 10 < 5 ? 1 : -1));
                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], 19, 0, 19, 19, 60, 60 + GameEngine.getInstance().images[24].getWidth() + 5 + GameEngine.getInstance().images[26].getHeight());
                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], 38, 0, 19, 19, 60, 60 + GameEngine.getInstance().images[24].getWidth() + 5 + GameEngine.getInstance().images[26].getHeight());
                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], 19, 0, 19, 19, GameCanvas.screenWidth - 19 >> 1, 60 + GameEngine.getInstance().images[24].getWidth() + 5 + GameEngine.getInstance().images[26].getHeight());
                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], 57, 0, 19, 19, GameCanvas.screenWidth - 19 >> 1, 60 + GameEngine.getInstance().images[24].getWidth() + 5 + GameEngine.getInstance().images[26].getHeight());
                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], Utils.frameCount % 2 == 0?0:19, 0, 19, 19, GameCanvas.screenWidth - 50 - 10 - 19, 60 + GameEngine.getInstance().images[24].getWidth() + 5 + GameEngine.getInstance().images[26].getHeight());
                Utils.drawRegion(graphics, GameEngine.getInstance().images[26], 76, 0, 19, 19, GameCanvas.screenWidth - 50 - 10 - 19, 60 + GameEngine.getInstance().images[24].getWidth() + 5 + GameEngine.getInstance().images[26].getHeight());
                
                
                break;
        }
    }
    
    /**
     * Three-choice popup over the backpack list; menuIndex stops at 0 and 2 instead of wrapping.
     */
    public final void updatePopup(){
     
        if (GameCanvas.isKeyPressed(131072)) {
            scrollOffset = 0;
            cursor = 0;
            GameCanvas.setState(16);
            
        } else if (GameCanvas.isKeyPressed(4100)) {
            
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = 0;
            }
            
        } else if (GameCanvas.isKeyPressed(8448)) {
            
            menuIndex++;
            if (menuIndex > 2){
                menuIndex = 2;
            }
        } else if (GameCanvas.isKeyPressed(65536) || GameCanvas.isKeyPressed(262176)) {
            
            switch (menuIndex) {
                
                case 0:
                    
                    // The state is switched before useItem runs, so the item's effect is applied
                    // with state 1 already set.
                    GameCanvas.setState(1);
                    GameEngine.getInstance().useItem(items[chosen].typeId);
                    break;
                case 1:
                    GameCanvas.setState(26);
                    break;
                case 2:
                    GameCanvas.setState(16);
                    break;
                    
            }
        }
    }
    
    /**
     * Places the popup beside the highlighted row, with the row index capped at the last visible
     * row.
     */
    public final void drawPopup(Graphics graphics){
        
        // Uses a fixed row pitch of 27. Example: header image 20 pixels high, marker 11 high,
        // cursor 2 and 5 visible rows give 8 + 20 + 4 + 54 + ((27 - 11) >> 1) = 94.
        int y = 8 + GameEngine.getInstance().images[23].getHeight() + 4 + (cursor > visibleRows - 1 ? 
            (visibleRows - 1) * 27 + (27 - GameEngine.getInstance().images[18].getHeight() >> 1) : 
            (cursor * 27 + (27 - GameEngine.getInstance().images[18].getHeight() >> 1)));
        
        Utils.setFontSize(8);
        graphics.setColor(658970);
        // Three rows of fontHeight + 4 in a 70-pixel box, 20 pixels in from the right edge.
        graphics.fillRect(GameCanvas.screenWidth - 90, y, 70, (Utils.fontHeight + 4) * 3);
        graphics.setColor(14342874);
        graphics.drawRect(GameCanvas.screenWidth - 90, y, 70, (Utils.fontHeight + 4) * 3);
        
        // Anchor 20 is Graphics.TOP | Graphics.LEFT; the marker moves down one row per menuIndex.
        graphics.drawImage(GameEngine.getInstance().images[25], GameCanvas.screenWidth - 90 + 12, y + menuIndex * (Utils.fontHeight + 4) + 4, 20);
        // All three labels are centred by the width of the first one, which has the same
        // two-character length; the highlighted label swaps its two colour arguments.
        Utils.drawString(graphics, "使用",  GameCanvas.screenWidth - 90 + (70 - Utils.stringWidth("使用") >> 1), y + 2, menuIndex == 0 ?  16777215 : 0 , menuIndex == 0 ? 0 : 16777215 , 495);
        Utils.drawString(graphics, "快捷",  GameCanvas.screenWidth - 90 + (70 - Utils.stringWidth("使用") >> 1), y + (Utils.fontHeight + 4) + 2, menuIndex == 1 ?  16777215 : 0 , menuIndex == 1 ? 0 : 16777215 , 495);
        Utils.drawString(graphics, "取消",  GameCanvas.screenWidth - 90 + (70 - Utils.stringWidth("使用") >> 1), y + (Utils.fontHeight + 4) * 2 + 2, menuIndex == 2 ?  16777215 : 0 , menuIndex == 2 ? 0 : 16777215 , 495);
        
    }
    
    /**
     * Three-entry shop front that reuses scrollOffset as a wrapping menu index; each choice loads
     * its list, resets the position to the top and switches state.
     */
    public final void updateWeaponShop(){
        
        if (GameCanvas.isKeyPressed(131072)) {
            
            scrollOffset = 0;
            cursor = 0;
            
            GameCanvas.setState(1);
            
        } else if (GameCanvas.isKeyPressed(4100)) {
            
            // Wraps from 0 to 2; the paired key wraps from 2 back to 0.
            scrollOffset--;
            scrollOffset = scrollOffset < 0 ? 2 : scrollOffset;
            
        } else if (GameCanvas.isKeyPressed(8448)) {
            
            scrollOffset++;
            scrollOffset = scrollOffset > 2 ? 0 : scrollOffset;
            
        } else if (GameCanvas.isKeyPressed(65536) || GameCanvas.isKeyPressed(262176)) {
            
            // Choices 0 and 1 both load the armory list and differ only in the state they enter;
            // choice 2 lists owned items for selling.
            switch (scrollOffset) {
                
                case 0:
                    loadArmory();
                    scrollOffset = 0;
                    cursor = 0;
                    GameCanvas.setState(18);
                    break;
                case 1:
                    loadArmory();
                    scrollOffset = 0;
                    cursor = 0;
                    GameCanvas.setState(19);
                    break;
                case 2:
                    refreshItems();
                    scrollOffset = 0;
                    cursor = 0;
                    GameCanvas.setState(20);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Draws the map behind a full-screen fill, three stacked buttons, and a dialogue band with a
     * portrait near the bottom.
     */
    public final void drawWeaponShop(Graphics graphics){
        
        TileMap.getInstance().render(graphics);
        Utils.fillRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -872415232);
        
        // Example: screenHeight 320 gives step (320 - 90) >> 2 = 57, so the buttons sit at y = 57,
        // 114 and 171.
        int step = (GameCanvas.screenHeight - 40 - 50) >> 2;
        for (int i = 0; i < 3; i++) {
            
            // Image 10 holds two button states stacked vertically; the top half is drawn for the
            // selected entry and the bottom half for the others.
            Utils.drawRegion(graphics, GameEngine.getInstance().images[10], 0, i == scrollOffset ? 0 : GameEngine.getInstance().images[10].getHeight() >> 1,GameEngine.getInstance().images[10].getWidth(), GameEngine.getInstance().images[10].getHeight() >> 1, GameCanvas.screenWidth - GameEngine.getInstance().images[10].getWidth() >> 1, step + i * step);
            // Image 11 is cut into 9 label rows; this screen uses rows 3 to 5, and the item shop
            // uses rows 4 and 5.
            Utils.drawRegion(graphics, GameEngine.getInstance().images[11], 0, GameEngine.getInstance().images[11].getHeight() / 9 * (i + 3),GameEngine.getInstance().images[11].getWidth(), GameEngine.getInstance().images[11].getHeight() / 9, GameCanvas.screenWidth - GameEngine.getInstance().images[11].getWidth() >> 1, step + i * step + 9);
        }
        graphics.setColor(0);
        // Two-tone edges frame a band from screenHeight - 90 to screenHeight - 40; the fill below
        // starts 5 pixels in and is 41 pixels tall.
        graphics.drawLine(0, GameCanvas.screenHeight - 40 - 50 + 3, GameCanvas.screenWidth, GameCanvas.screenHeight - 40 - 50 + 3);
        graphics.drawLine(0, GameCanvas.screenHeight - 40 - 3, GameCanvas.screenWidth, GameCanvas.screenHeight - 40 - 3);
        graphics.setColor(11382189);
        graphics.drawLine(0, GameCanvas.screenHeight - 40 - 50 + 4, GameCanvas.screenWidth, GameCanvas.screenHeight - 40 - 50 + 4);
        graphics.drawLine(0, GameCanvas.screenHeight - 40 - 4, GameCanvas.screenWidth, GameCanvas.screenHeight - 40 - 4);
        graphics.setColor(2174803);
        graphics.fillRect(0, GameCanvas.screenHeight - 40 -50 + 5, GameCanvas.screenWidth, 41);
        Utils.setFontSize(8);
        // The dialogue text is vertically centred in the 50-pixel band; it asks whether a weapon
        // is needed.
        Utils.drawString(graphics, "需要武器么?", 65, GameCanvas.screenHeight - 40 - (50 + Utils.fontHeight >> 1), 14342874, 0, 0);
        graphics.drawImage(GameEngine.getInstance().images[16], 10, GameCanvas.screenHeight - 40 - 50, 20);

    }
    
    
    /**
     * Weapon-upgrade list over the five armory entries; confirm checks money, then ownership, then
     * whether the weapon is already upgraded, before charging.
     */
    public final void updateUpgrade(){
        
        descriptionBox.updateScroll();
        
        // While a message is showing, every key is ignored, so a notice cannot be skipped by the
        // next key press.
        if (GameEngine.getInstance().messageTimer > 0) {
            
        } else if (GameCanvas.isKeyPressed(131072)) {
            
            scrollOffset = 0;
            cursor = 0;
            
            GameCanvas.setState(17);
            
        } else if (GameCanvas.isKeyPressed(4100)) {
            scrollOffset--;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            cursor--;
            if (cursor < 0) {
                cursor = 0;
            }
            descriptionBox.setText(items[cursor].description);
            
        } else if (GameCanvas.isKeyPressed(8448)) {
            
            // The bound limits the highlight row to the list or window size, whichever is smaller.
            int bound = visibleRows > items.length ? items.length : visibleRows;
            scrollOffset++;
            
            if (scrollOffset > bound - 1) {
                scrollOffset = bound - 1;
            }
            cursor++;
            // 4 is the last index of the five armory entries loaded by loadArmory.
            if (cursor > 4) {
                cursor = 4;
            }
            descriptionBox.setText(items[cursor].description);
            
        } else if (GameCanvas.isKeyPressed(65536) || GameCanvas.isKeyPressed(262176)) {
            
            // getItem(13 + cursor) is the same entry as items[cursor] because loadArmory starts at
            // catalog index 13.
            if (GameEngine.getInstance().money < getItem(13 + cursor).price) {
                
                GameEngine.getInstance().showMessage("金钱不足!");
                
            } else if (SpriteRegistry.inventory[items[cursor].typeId].length == 0) {
                
                GameEngine.getInstance().showMessage("您没有拥有该武器!");
                
            } else if (GameEngine.playerWeaponStats[cursor + 1][11] == 1) {
                
                GameEngine.getInstance().showMessage("该枪支已为顶级!");
                
            } else {
                
                // Column 11 of row cursor + 1 works as a flag: setting it to 1 makes the earlier
                // check report that the weapon is already at the top level.
                GameEngine.playerWeaponStats[cursor + 1][11] = 1;
                GameEngine.getInstance().spendMoney(getItem(13 + cursor).price);
                
                GameEngine.getInstance().showMessage("升级完毕!");
            }
            
        }
    }
    
    /**
     * Paints the common upper-half panel: title tab, list box, scroll bar and money readout, plus
     * two empty frames in the lower half for the icon and description.
     */
    private void drawFrame(Graphics graphics, String title) {
        
        graphics.setColor(658970);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(14342874);
        graphics.drawRect(4, 4, GameCanvas.screenWidth - 8, GameCanvas.screenHeight >> 1);
        
        graphics.drawImage(GameEngine.getInstance().images[23], 5, 5, 20);
        Utils.setFontSize(8);
        Utils.drawString(graphics, title, 5 + (GameEngine.getInstance().images[23].getWidth() - Utils.stringWidth("背包") >> 1), 5, 16777215, 0, 495);
        // The list box runs from under the title image down to above the money image 13, leaving
        // an 8-pixel gap at each end.
        graphics.drawRect(8, 8 + GameEngine.getInstance().images[23].getHeight(), GameCanvas.screenWidth - 16, (GameCanvas.screenHeight >> 1) - 8 - GameEngine.getInstance().images[23].getHeight() - 8 - GameEngine.getInstance().images[13].getHeight());
        graphics.setColor(2631720);
        graphics.fillRect(9, 9 + GameEngine.getInstance().images[23].getHeight(), GameCanvas.screenWidth - 18, (GameCanvas.screenHeight >> 1) - 8 - GameEngine.getInstance().images[23].getHeight() - 8 - GameEngine.getInstance().images[13].getHeight() - 2);
        int y = 8 + GameEngine.getInstance().images[23].getHeight() + 4;
        // Visible count is min(visibleRows, items.length), and cursor gives the thumb position.
        Utils.drawScrollBar(graphics, GameCanvas.screenWidth - 25, y,  6, (visibleRows) * rowHeight - 4, items.length > visibleRows ? visibleRows : items.length, items.length, cursor, 14342874);
        
        graphics.drawImage(GameEngine.getInstance().images[13], GameCanvas.screenWidth - 8, GameCanvas.screenHeight >> 1, 40);
        // Image 12 is a strip of 10 digit glyphs, so width / 10 is one digit. Example: money 1250
        // with an 80-pixel strip takes 4 * 8 = 32 pixels, so the number starts at screenWidth - 48
        // and ends at the right margin.
        Utils.drawNumber(graphics, GameEngine.getInstance().images[12], GameCanvas.screenWidth - 16 - (String.valueOf(GameEngine.getInstance().money).length() * GameEngine.getInstance().images[12].getWidth() / 10), (GameCanvas.screenHeight >> 1) - GameEngine.getInstance().images[13].getHeight() , GameEngine.getInstance().money);
        
        // The lower frames stop above image 2's height, keeping that strip of the screen clear.
        graphics.drawRect(4, (GameCanvas.screenHeight >> 1) + 8, GameCanvas.screenWidth - 8, GameCanvas.screenHeight - (GameCanvas.screenHeight >> 1) - GameEngine.getInstance().images[2].getHeight() - 16);
        graphics.drawRect(8, (GameCanvas.screenHeight >> 1) + 12, GameCanvas.screenWidth - 16, GameCanvas.screenHeight - (GameCanvas.screenHeight >> 1) - GameEngine.getInstance().images[2].getHeight() - 24);
        
    }
    
    /**
     * Draws up to visibleRows rows starting at items[cursor - scrollOffset]. type selects the
     * right-hand column: 0 for owned count, 1 for price in a fixed column, 2 for price aligned to
     * the right.
     */
    private void drawItems(Graphics graphics, int type){
        
        if (items.length > 0) {
            
            int y = 8 + GameEngine.getInstance().images[23].getHeight() + 4;
            
            // The marker image 18 follows scrollOffset, the on-screen row, not cursor.
            graphics.drawImage(GameEngine.getInstance().images[18], 20, y + 8 + scrollOffset * rowHeight, 20);
            for (int i = 0; i < (items.length > visibleRows ? visibleRows : items.length); i++) {
                
                // Example: cursor 6 and scrollOffset 4 show items 2 to 6 on a 5-row window, with
                // the marker on the last row.
                Utils.drawString(graphics, items[i + cursor - scrollOffset].name, 25 + GameEngine.getInstance().images[18].getWidth(), y + i * rowHeight + (rowHeight - Utils.fontHeight >> 1), 16777215, 16777215, 0);
                if (type == 0) {
                    
                    // Laid out against the template widths "X 000" and "000", so counts of up to
                    // three digits line up.
                    Utils.drawString(graphics, "X", GameCanvas.screenWidth - 27 - Utils.stringWidth("X 000"), y + i * rowHeight + (rowHeight - Utils.fontHeight >> 1), 16777215, 16777215, 0);
                    Utils.drawString(graphics, SpriteRegistry.inventory[items[i + cursor - scrollOffset].typeId].length + "", GameCanvas.screenWidth - 27 - Utils.stringWidth("000"), y + i * rowHeight + (rowHeight - Utils.fontHeight >> 1), 16777215, 16777215, 0);
                    
                } else if (type == 1) {
                    
                    // Laid out against "G: 0000" and "0000", so prices of up to four digits line
                    // up.
                    Utils.drawString(graphics, "G:", GameCanvas.screenWidth - 27 - Utils.stringWidth("G: 0000"), y + i * rowHeight + (rowHeight - Utils.fontHeight >> 1), 16777215, 16777215, 0);
                    
                    Utils.drawString(graphics, items[i + cursor - scrollOffset].price+ "", GameCanvas.screenWidth - 27 - Utils.stringWidth("0000"), y + i * rowHeight + (rowHeight - Utils.fontHeight >> 1), 16777215, 16777215, 0);
                    
                } else if (type == 2) {
                    
                    // Measures the whole label, so its right edge sits at screenWidth - 27
                    // whatever the number of digits.
                    Utils.drawString(graphics, "G:" + items[i + cursor - scrollOffset].price, GameCanvas.screenWidth - 27 - Utils.stringWidth("G:" + items[i + cursor - scrollOffset].price), y + i * rowHeight + (rowHeight - Utils.fontHeight >> 1), 16777215, 16777215, 0);
                }
            }
            
            // The icon for the highlighted item comes from slice typeId of strip image 24, drawn
            // inside the lower frame.
            Utils.drawRegion(graphics, GameEngine.getInstance().images[24], 0, iconHeight * items[cursor].typeId, GameEngine.getInstance().images[24].getWidth(), iconHeight, 23, (GameCanvas.screenHeight >> 1) + 12 + 25);
            
            // The description box is painted to the right of the icon, level with the top of the
            // lower frame.
            descriptionBox.paint(graphics, 54, (GameCanvas.screenHeight >> 1) + 12);
        }
    }
    
    /**
     * Upgrade screen: the armory list with prices aligned to the right.
     */
    public final void drawUpgrade(Graphics graphics){
        
        drawFrame(graphics, "强化");
        drawItems(graphics, 2);
        
    }
    
    /**
     * Weapon purchase list over the five armory entries; a weapon already owned is refused with a
     * message instead of being bought again.
     */
    public final void updateBuy(){
        
        descriptionBox.updateScroll();
        
        // Keys are ignored while a message is showing, as in updateUpgrade.
        if (GameEngine.getInstance().messageTimer > 0) {
            
        } else if (GameCanvas.isKeyPressed(131072)) {
            
            scrollOffset = 0;
            cursor = 0;
            
            GameCanvas.setState(17);
            
        } else if (GameCanvas.isKeyPressed(4100)) {
            
            scrollOffset--;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            cursor--;
            if (cursor < 0) {
                cursor = 0;
            }
            descriptionBox.setText(items[cursor].description);
            
        } else if (GameCanvas.isKeyPressed(8448)) {
            
            int bound = visibleRows > items.length ? items.length : visibleRows;
            scrollOffset++;
            
            if (scrollOffset > bound - 1) {
                scrollOffset = bound - 1;
            }
            cursor++;
            // The cap of 4 matches the five-entry armory list.
            if (cursor > 4) {
                cursor = 4;
            }
            descriptionBox.setText(items[cursor].description);
            
        } else if (GameCanvas.isKeyPressed(65536) || GameCanvas.isKeyPressed(262176)) {
            
            // inventory is indexed by typeId (13 to 17 here), while buyWeapon below receives the
            // list index 0 to 4.
            if (SpriteRegistry.inventory[items[cursor].typeId].length > 0) {
                
                GameEngine.getInstance().showMessage("您已经拥有该武器!");
                
            } else {
                
                GameEngine.getInstance().buyWeapon(cursor);
            }
        }
    }
    
    /**
     * Purchase screen: the list with prices in a fixed column.
     */
    public final void drawBuy(Graphics graphics){
        
        drawFrame(graphics, "购买");
        drawItems(graphics, 1);
        
    }
    
    /**
     * Selling owned items from the weapon shop; the cursor is capped at items.length - 1 because
     * this list varies in length.
     */
    public final void updateSell(){
        
        descriptionBox.updateScroll();
        
        if (GameEngine.getInstance().messageTimer > 0) {
            
        } else if (GameCanvas.isKeyPressed(131072)) {
            
            scrollOffset = 0;
            cursor = 0;
            
            GameCanvas.setState(17);
            
        } else if (GameCanvas.isKeyPressed(4100)) {
            
            scrollOffset--;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            cursor--;
            if (cursor < 0) {
                cursor = 0;
            }
            descriptionBox.setText(items[cursor].description);
            
        } else if (GameCanvas.isKeyPressed(8448)) {
            
            int bound = visibleRows > items.length ? items.length : visibleRows;
            scrollOffset++;
            
            if (scrollOffset > bound - 1) {
                scrollOffset = bound - 1;
            }
            cursor++;
            if (cursor > items.length - 1) {
                cursor = items.length - 1;
            }
            descriptionBox.setText(items[cursor].description);
            
        } else if (GameCanvas.isKeyPressed(65536) || GameCanvas.isKeyPressed(262176)) {
            
            // Non-sellable entries (GPS, starter weapon, robot) only show a message.
            if (items[cursor].sellable) {
                
                // Mode 1 tells updateQuantity to return to state 20, the weapon shop's sell list.
                select(cursor, 1);
                GameCanvas.setState(31);
                
            } else {
                
                GameEngine.getInstance().showMessage("该道具不能出售!!");
            }
        }
    }
    
    /**
     * Sell screen from the weapon shop, showing owned counts.
     */
    public final void drawArmorySell(Graphics graphics){
        
        drawFrame(graphics, "卖出");
        drawItems(graphics, 0);
        
    }
    
    /**
     * Two-entry shop front that wraps scrollOffset over 0..1; choice 0 stocks the list and choice
     * 1 lists owned items for selling.
     */
    public final void updateItemShop(){
        
        if (GameCanvas.isKeyPressed(131072)) {
            
            scrollOffset = 0;
            cursor = 0;
            
            GameCanvas.setState(1);
            
        } else if (GameCanvas.isKeyPressed(4100)) {
            
            scrollOffset--;
            // Wraps from 0 to 1; the paired key wraps from 1 back to 0.
            scrollOffset = scrollOffset < 0 ? 1 : scrollOffset;
            
        } else if (GameCanvas.isKeyPressed(8448)) {
            
            scrollOffset++;
            scrollOffset = scrollOffset > 1 ? 0 : scrollOffset;
            
        } else if (GameCanvas.isKeyPressed(65536) || GameCanvas.isKeyPressed(262176)) {
            
            switch (scrollOffset) {
                
                case 0:
                    // shop stock: catalog entries 1 to 11
                    items = new ItemScreen[0];
                    // List index i is catalog[i + 1], so typeId is i + 1; updateBuyList depends on
                    // this when it checks inventory[cursor + 1].
                    for (int i = 0; i < 11; i++) {
                        items = SpriteRegistry.append(items, catalog[i + 1]);
                    }
                    descriptionBox.setText(items[0].description);
                    scrollOffset = 0;
                    cursor = 0;
                    GameCanvas.setState(22);
                    break;
                case 1:
                    refreshItems();
                    scrollOffset = 0;
                    cursor = 0;
                    GameCanvas.setState(23);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Same layout as drawWeaponShop with two buttons, label rows 4 and 5, a welcome line and
     * portrait image 14.
     */
    public final void drawItemShop(Graphics graphics){
        
        TileMap.getInstance().render(graphics);
        Utils.fillRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -872415232);
        
        int step = (GameCanvas.screenHeight - 40 - 50) >> 2;
        for (int i = 0; i < 2; i++) {
            
            Utils.drawRegion(graphics, GameEngine.getInstance().images[10], 0, i == scrollOffset ? 0 : GameEngine.getInstance().images[10].getHeight() >> 1,GameEngine.getInstance().images[10].getWidth(), GameEngine.getInstance().images[10].getHeight() >> 1, GameCanvas.screenWidth - GameEngine.getInstance().images[10].getWidth() >> 1, step + i * step);
            // Example: with 9 label rows in a 180-pixel image, each row is 20 pixels, so the
            // buttons read rows starting at y 80 and 100.
            Utils.drawRegion(graphics, GameEngine.getInstance().images[11], 0, GameEngine.getInstance().images[11].getHeight() / 9 * (i + 4),GameEngine.getInstance().images[11].getWidth(), GameEngine.getInstance().images[11].getHeight() / 9, GameCanvas.screenWidth - GameEngine.getInstance().images[11].getWidth() >> 1, step + i * step + 9);
        }
        graphics.setColor(0);
        graphics.drawLine(0, GameCanvas.screenHeight - 40 - 50 + 3, GameCanvas.screenWidth, GameCanvas.screenHeight - 40 - 50 + 3);
        graphics.drawLine(0, GameCanvas.screenHeight - 40 - 3, GameCanvas.screenWidth, GameCanvas.screenHeight - 40 - 3);
        graphics.setColor(11382189);
        graphics.drawLine(0, GameCanvas.screenHeight - 40 - 50 + 4, GameCanvas.screenWidth, GameCanvas.screenHeight - 40 - 50 + 4);
        graphics.drawLine(0, GameCanvas.screenHeight - 40 - 4, GameCanvas.screenWidth, GameCanvas.screenHeight - 40 - 4);
        graphics.setColor(2174803);
        graphics.fillRect(0, GameCanvas.screenHeight - 40 -50 + 5, GameCanvas.screenWidth, 41);
        Utils.setFontSize(8);
        Utils.drawString(graphics, "欢迎光临!", 65, GameCanvas.screenHeight - 40 - (50 + Utils.fontHeight >> 1), 14342874, 0, 0);
        graphics.drawImage(GameEngine.getInstance().images[14], 10, GameCanvas.screenHeight - 40 - 50, 20);
        
    }
    
    /**
     * Item purchase list over catalog entries 1 to 11; it returns to state 21, the item shop
     * front.
     */
    public final void updateBuyList(){
        
        descriptionBox.updateScroll();
        
        if (GameEngine.getInstance().messageTimer > 0) {
            
        } else if (GameCanvas.isKeyPressed(131072)) {
            
            scrollOffset = 0;
            cursor = 0;
            
            GameCanvas.setState(21);
            
        } else if (GameCanvas.isKeyPressed(4100)) {
            
            scrollOffset--;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            cursor--;
            if (cursor < 0) {
                cursor = 0;
            }
            descriptionBox.setText(items[cursor].description);
            
        } else if (GameCanvas.isKeyPressed(8448)) {
            
            int bound = visibleRows > items.length ? items.length : visibleRows;
            scrollOffset++;
            
            if (scrollOffset > bound - 1) {
                scrollOffset = bound - 1;
            }
            cursor++;
            // 10 is the last index of the eleven shop entries.
            if (cursor > 10) {
                cursor = 10;
            }
            descriptionBox.setText(items[cursor].description);
            
        } else if (GameCanvas.isKeyPressed(65536) || GameCanvas.isKeyPressed(262176)) {
            
            // At 99 units held, another purchase is refused.
            if (SpriteRegistry.inventory[cursor + 1].length >= 99) {
                
                GameEngine.getInstance().showMessage("物品已达到上限!");
                
            } else {
                
                // Passes the list index 0 to 10; the matching typeId is cursor + 1.
                GameEngine.getInstance().buyItem(cursor);
            }
            
        }
    }
    
    public final void drawBuyList(Graphics graphics){
        
        drawFrame(graphics, "购买");
        drawItems(graphics, 1);
        
    }
    
    /**
     * Selling owned items from the item shop; the same as updateSell apart from the exit state and
     * the mode passed to select.
     */
    public final void updateSellList(){
        
        descriptionBox.updateScroll();
        
        if (GameEngine.getInstance().messageTimer > 0) {
            
        } else if (GameCanvas.isKeyPressed(131072)) {
            
            scrollOffset = 0;
            cursor = 0;
            
            GameCanvas.setState(21);
            
        } else if (GameCanvas.isKeyPressed(4100)) {
            
            scrollOffset--;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            cursor--;
            if (cursor < 0) {
                cursor = 0;
            }
            descriptionBox.setText(items[cursor].description);
            
        } else if (GameCanvas.isKeyPressed(8448)) {
            
            int bound = visibleRows > items.length ? items.length : visibleRows;
            scrollOffset++;
            
            if (scrollOffset > bound - 1){
                scrollOffset = bound - 1;
            }
            cursor++;
            if (cursor > items.length - 1){
                cursor = items.length - 1;
            }
            descriptionBox.setText(items[cursor].description);
            
        } else if (GameCanvas.isKeyPressed(65536) || GameCanvas.isKeyPressed(262176)) {
            
            if (items[cursor].sellable) {
                
                // Mode 0 returns to state 23, the item shop's sell list.
                select(cursor, 0);
                GameCanvas.setState(31);
                
            } else {
                
                GameEngine.getInstance().showMessage("该道具不能出售!!");
            }
            
        }
    }
    
    /**
     * Prepares the quantity dialogue: quantity and total start at 0 until the first key press.
     */
    private void select(int index, int mode){
        
        selected = index;
        quantity = 0;
        totalPrice = 0;
        this.mode = mode;
    }
    
    
    /**
     * Quantity dialogue: the side keys cycle quantity through 1 to the owned count, confirm sells
     * and rebuilds the list, and key 131072 backs out without selling.
     */
    public final void updateQuantity(){
        
        if (GameCanvas.isKeyPressed(32832)) {
            
            quantity++;
            // Example: owning 3 at price 100, the first increase gives 1 and a total of 100, and
            // increasing past 3 wraps back to 1.
            if (quantity > SpriteRegistry.inventory[items[selected].typeId].length) {
                quantity =  1;
            }
            totalPrice = items[selected].price * quantity;
            
        } else if (GameCanvas.isKeyPressed(16400)) {
            
            quantity--;
            // Decreasing from 0 or 1 wraps to the owned count, so the first decrease selects
            // everything held.
            if (quantity <= 0) {
                quantity = SpriteRegistry.inventory[items[selected].typeId].length;
            }
            totalPrice = items[selected].price * quantity;
            
        } else if (GameCanvas.isKeyPressed(65536) || GameCanvas.isKeyPressed(262176)) {
            
            // The totalPrice shown on screen is not passed on; sellItem receives only the type and
            // quantity.
            GameEngine.getInstance().sellItem(items[selected].typeId, quantity);
            // The list is rebuilt because selling can empty a slot, which drops that type and
            // shifts the later indices.
            refreshItems();
            
            cursor = 0;
            selected = 0;
            scrollOffset = 0;
            descriptionBox.setText(items[0].description);
            
            // mode comes from select: 0 returns to the item shop's sell list (23), 1 to the weapon
            // shop's (20).
            switch (mode) {
                
                case 0:
                    GameCanvas.setState(23);
                    break;
                case 1:
                    GameCanvas.setState(20);
                    break;
            }
            
        } else if (GameCanvas.isKeyPressed(131072)) {
            
            switch (mode) {
                
                case 0:
                    GameCanvas.setState(23);
                    break;
                case 1:
                    GameCanvas.setState(20);
                    break;
            }
        }
    }
    
    /**
     * Draws the quantity and total over whatever the previous screen left behind, with a
     * flickering arrow on each side.
     */
    public final void drawQuantity(Graphics graphics){
        
        graphics.setColor(16777215);
        // A box two text rows high, centred vertically; (screenHeight - h) >> 1 is computed before
        // the shift.
        graphics.drawRect(20, GameCanvas.screenHeight - ((Utils.fontHeight + 4) << 1) >> 1, GameCanvas.screenWidth - 40, (Utils.fontHeight + 4) << 1);
        graphics.setColor(0);
        graphics.fillRect(21, (GameCanvas.screenHeight - ((Utils.fontHeight + 4) << 1) >> 1) + 1, GameCanvas.screenWidth - 42, ((Utils.fontHeight + 4) << 1) - 2);
        
        Utils.setFontSize(8);
        
        // Arrows are placed beside a four-digit template width and drift outward by frameCount % 3
        // pixels.
        Utils.drawImage(graphics, GameEngine.getInstance().images[27], (GameCanvas.screenWidth - Utils.stringWidth("卖出数量:0000") >> 1) - GameEngine.getInstance().images[27].getWidth() - 5 - Utils.frameCount % 3, (GameCanvas.screenHeight >> 1) - Utils.fontHeight - 2 + (Utils.fontHeight + 2 - GameEngine.getInstance().images[27].getHeight() >> 1), 6);
        Utils.drawImage(graphics, GameEngine.getInstance().images[27], (GameCanvas.screenWidth + Utils.stringWidth("卖出数量:0000") >> 1) + 5 + Utils.frameCount % 3, (GameCanvas.screenHeight >> 1) - Utils.fontHeight - 2 + (Utils.fontHeight + 2 - GameEngine.getInstance().images[27].getHeight() >> 1), 5);
        // The template width keeps the label fixed in place as the number of digits changes.
        Utils.drawString(graphics, "卖出数量:" + quantity, GameCanvas.screenWidth - Utils.stringWidth("卖出数量:0000") >> 1, (GameCanvas.screenHeight >> 1) - Utils.fontHeight - 2, 14342874, 0, 0);
        Utils.drawString(graphics, "卖出总价:" + totalPrice, GameCanvas.screenWidth - Utils.stringWidth("卖出总价:0000") >> 1, (GameCanvas.screenHeight >> 1) + 2, 14342874, 0, 0);
        
    }
    
    /**
     * Sell screen from the item shop, showing owned counts.
     */
    public final void drawSell(Graphics graphics){
        
        drawFrame(graphics, "卖出");
        drawItems(graphics, 0);
        
    }
    
    /**
     * Static status view: map, full-screen fill, the mini map, and the money readout pinned at y =
     * 200 instead of mid-screen.
     */
    public static void drawStatus(Graphics graphics){
        
        TileMap.getInstance().render(graphics);
        Utils.fillRect(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, -872415232);
        
        GameEngine.getInstance().miniMap.draw(graphics, true);
        graphics.drawImage(GameEngine.getInstance().images[13], GameCanvas.screenWidth - 8, 200, 40);
        // Right-aligned by digit count, as in drawFrame, just above image 13 at y = 200.
        Utils.drawNumber(graphics, GameEngine.getInstance().images[12], GameCanvas.screenWidth - 16 - (String.valueOf(GameEngine.getInstance().money).length() * GameEngine.getInstance().images[12].getWidth() / 10), 200 - GameEngine.getInstance().images[13].getHeight(), GameEngine.getInstance().money);
        
    }
    
    
}
