/*
 * Draws one list row. paint always draws the background first, then lays out icon or number,
 * label, sub-label and accessory by type (0 to 5), measuring positions from the background's size.
 * When there is no icon, a non-negative number is drawn with the number_2 strip through
 * HudRenderer.drawNumber. Types 2 to 4 use its returned width to place the label after it. Text is
 * drawn in red, and only the sub-label's leading part uses a yellow tone.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class MenuItem {
    private CachedImage background;
    private CachedImage icon;
    private CachedImage accessory;
    String label;
    private String subLabel;
    private int type;
    private int number;
    private CachedImage numberImage;

    MenuItem(ListBox listBox, int type, CachedImage background, CachedImage icon, CachedImage accessory, String label, String subLabel, int number) {
        this.background = background;
        this.icon = icon;
        this.accessory = accessory;
        this.label = label;
        this.subLabel = subLabel;
        //不同类型的菜单项(ListBox类型)
        this.type = type;
        this.number = number;
        // Each item builds its own CachedImage for the digit strip, with the size arguments 16 and
        // 25.
        this.numberImage = new CachedImage("number_2", 16, 25);
    }

    public final void paint(Graphics g, int x, int y) {
        // 绘制背景图片，定位到(x, y)
        this.background.draw(g, x, y);

        // 用于存储图标或数字显示的宽度
        int iconWidth;

        // Anchor 24 is the MIDP RIGHT|TOP combination, so those labels end at the given x. Anchor
        // 0 draws from the top-left.
        switch(this.type) {
            case 0: // 左侧图标或数字，右侧文本标签和配件图
                if (this.icon != null) {
                    this.icon.draw(g, x + 2, y + (this.background.getHeight() - this.icon.getHeight()) / 2);
                } else if (this.number >= 0) {
                    // Type 0 places the number at x + 5 and centres it on the font height, with
                    // mode argument 1. The other types use x + 2, centre on the strip's height and
                    // pass 0.
                    HudRenderer.drawNumber(g, "" + this.number, this.numberImage, x + 5, y + (this.background.getHeight() - UiConfig.fontHeight) / 2, 1);
                }

                g.setColor(16711680);
                if (this.label != null) {
                    // The label ends 40 pixels before the background's right edge, which leaves
                    // room for a right-aligned accessory.
                    g.drawString(this.label, x + this.background.getWidth() - 40, y + (this.background.getHeight() - UiConfig.fontHeight) / 2, 24);
                }

                if (this.accessory != null) {
                    this.accessory.draw(g, x + this.background.getWidth() - this.accessory.getWidth(), y + (this.background.getHeight() - this.accessory.getHeight()) / 2);
                }
                break;
            case 1: // 左侧图标或数字，右对齐的文本标签，其下为双色副标签
                if (this.icon != null) {
                    this.icon.draw(g, x + 2, y + (this.background.getHeight() - this.icon.getHeight()) / 2);
                } else if (this.number >= 0) {
                    HudRenderer.drawNumber(g, "" + this.number, this.numberImage, x + 2, y + (this.background.getHeight() - this.numberImage.getHeight()) / 2, 0);
                }

                g.setColor(16711680);
                if (this.label != null) {
                    g.drawString(this.label, x + this.background.getWidth() - 5, y, 24);
                }

                if (this.subLabel != null) {
                    g.setColor(255, 234, 78);
                    // The sub-label must have at least one character, because substring(0, length
                    // - 1) throws on an empty string. Everything but the last character ends one
                    // '%' width before the right edge. Example: "45%" draws "45" in yellow here.
                    g.drawString(this.subLabel.substring(0, this.subLabel.length() - 1), x + this.background.getWidth() - UiConfig.smallFont.charWidth('%'), y + UiConfig.fontHeight, 24);
                    g.setColor(16711680);
                    // The last character is drawn in red, right-aligned at the background's edge.
                    // For "45%" that is the "%".
                    g.drawString(this.subLabel.substring(this.subLabel.length() - 1, this.subLabel.length()), x + this.background.getWidth(), y + UiConfig.fontHeight, 24);
                }
                break;
            case 2: // 图标或数字，其后紧跟文本标签，右侧配件图
                iconWidth = 0;
                if (this.icon != null) {
                    iconWidth = this.icon.getWidth();
                    this.icon.draw(g, x + 2, y + (this.background.getHeight() - this.icon.getHeight()) / 2);
                } else if (this.number >= 0) {
                    // drawNumber's return value is used as the width, so the label starts just
                    // after the drawn digits.
                    iconWidth = HudRenderer.drawNumber(g, "" + this.number, this.numberImage, x + 2, y + (this.background.getHeight() - this.numberImage.getHeight()) / 2, 0);
                }

                g.setColor(16711680);
                // Types 2 and 4 draw the label without a null check, so those rows need a non-null
                // label.
                g.drawString(this.label, x + iconWidth + 2, y + (this.background.getHeight() - UiConfig.fontHeight) / 2, 0);
                if (this.accessory != null) {
                    this.accessory.draw(g, x + this.background.getWidth() - this.accessory.getWidth(), y + (this.background.getHeight() - this.accessory.getHeight()) / 2);
                }
                break;
            case 3: // 与类型2相同，但标签可为空且间距更大
                iconWidth = 0;
                if (this.icon != null) {
                    iconWidth = this.icon.getWidth();
                    this.icon.draw(g, x + 2, y + (this.background.getHeight() - this.icon.getHeight()) / 2);
                } else if (this.number >= 0) {
                    iconWidth = HudRenderer.drawNumber(g, "" + this.number, this.numberImage, x + 2, y + (this.background.getHeight() - this.numberImage.getHeight()) / 2, 0);
                }

                g.setColor(16711680);
                if (this.label != null) {
                    g.drawString(this.label, x + iconWidth + 5, y + (this.background.getHeight() - UiConfig.fontHeight) / 2, 0);
                }

                if (this.accessory != null) {
                    this.accessory.draw(g, x + this.background.getWidth() - this.accessory.getWidth(), y + (this.background.getHeight() - this.accessory.getHeight()) / 2);
                }
                break;
            case 4: // 用于简单地显示图标或数字，然后是文本标签。
                iconWidth = 0;
                if (this.icon != null) {
                    iconWidth = this.icon.getWidth();
                    this.icon.draw(g, x + 2, y + (this.background.getHeight() - this.icon.getHeight()) / 2);
                } else if (this.number >= 0) {
                    iconWidth = HudRenderer.drawNumber(g, "" + this.number, this.numberImage, x + 2, y + (this.background.getHeight() - this.numberImage.getHeight()) / 2, 0);
                }

                g.setColor(16711680);
                g.drawString(this.label, x + iconWidth + 2, y + (this.background.getHeight() - UiConfig.fontHeight) / 2, 0);
                break;
            case 5: // 仅显示居中的文本标签
                g.setColor(16711680);
                if (this.label != null) {
                    // Type 5 centres the label horizontally with smallFont.stringWidth and ignores
                    // icon, number and accessory.
                    g.drawString(this.label, x + (this.background.getWidth() - UiConfig.smallFont.stringWidth(this.label)) / 2, y + (this.background.getHeight() - UiConfig.fontHeight) / 2, 0);
                }
        }

    }
}
