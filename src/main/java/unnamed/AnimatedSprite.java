/*
 * Keeps an animated sprite that plays sequences from a FrameSet shared through the static
 * frameCache, so sprites built from the same resource name use one FrameSet object. Positions are
 * stored in fixed point with 8 fractional bits. advance moves tick and frame forward, and
 * isLastFrame reports when the current sequence is about to wrap. draw and getBounds send the
 * sequence, frame and position to the frame set, and the result is shifted back to whole pixels.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

// AnimatedSprite 类用于管理动画精灵
public final class AnimatedSprite {
    // 缓存帧集的哈希表，避免重复加载相同的动画资源
    public static Hashtable frameCache = new Hashtable();

    // 精灵的位置（定点数，低8位为小数）
    private int x;
    private int y;

    // 精灵的动画帧集
    private FrameSet frames;

    // 当前动画序列索引
    private int sequence;

    // 当前动画帧索引
    private int frame;

    // 当前帧已持续的时间
    private int tick;

    // 四元素缓冲区，由帧集填充
    private int[] bounds;

    // 父精灵，绘制时累加其位置偏移
    private AnimatedSprite parent;

    // 默认构造函数
    public AnimatedSprite() {}

    // 构造函数，初始化动画精灵
    public AnimatedSprite(String resourceName, int x, int y, AnimatedSprite parent) {
        // 计算位置
        this.x = x << 8;
        // Example: x = 10 is stored as 2560 (10 << 8), and draw and getBounds shift it right by 8
        // to get 10 pixels again.
        this.y = y << 8;

        // 从缓存中获取帧集，如果不存在则加载并缓存
        FrameSet frameSet = (FrameSet) frameCache.get(resourceName);
        // On a cache miss the resource is loaded once and stored. Later sprites with the same name
        // get the same FrameSet instance, so a change to it shows in every sprite that shares it.
        if (frameSet == null) {
            frameSet = new FrameSet();
            frameSet.load(resourceName);
            frameCache.put(resourceName, frameSet);
        }

        this.frames = frameSet;

        // 初始化缓冲区
        this.bounds = new int[4];

        // 父精灵始终设置为 null
        this.parent = null;
    }

    // 设置精灵位置
    public final void setPosition(int x, int y) {
        this.x = x << 8;
        this.y = y << 8;
    }

    // 重置动画到初始状态
    public final void resetAnimation(int sequence) {
        this.sequence = sequence;
        this.frame = 0;
        this.tick = 0;
    }

    // 获取当前动画帧索引
    public final int getFrame() {
        return this.frame;
    }

    // 判断是否已经播放到动画序列的最后一帧
    public final boolean isLastFrame() {
        // 如果不是序列中的最后一个帧，直接返回false
        if (this.frame != this.frames.getFrameCount(this.sequence) - 1) {
            return false;
        } else {
            // 获取最后一个帧的持续时间
            int duration = this.frames.getFrameDuration(this.sequence, this.frame);
            // 如果持续时间为0，直接返回true
            // 否则只有当前帧时间(tick)等于持续时间减一时返回true
            return duration == 0 || this.tick == duration - 1;
        }
    }

    // 绘制动画精灵到图形上下文
    public final void draw(Graphics g) {
        // 如果帧集为null，则不进行绘制
        if (this.frames == null) {
            return;
        }

        // 计算总偏移量
        int totalX = this.x;
        int totalY = this.y;
        // Adds each ancestor's fixed-point position before the shift, so the child draws relative
        // to its parents and fractional parts add up before they are truncated.
        for (AnimatedSprite parent = this.parent; parent != null; parent = parent.parent) {
            totalX += parent.x;
            totalY += parent.y;
        }

        // 转换坐标到像素级别
        int pixelX = totalX >> 8;
        int pixelY = totalY >> 8;

        // 根据不同的动画状态绘制精灵
        if (this.tick >= 0) {
            // 绘制序列中的当前帧
            this.frames.paintFrame(g, this.sequence, this.frame, pixelX, pixelY, 0, 0, 0);
        } else if (this.sequence >= 0) {
            // 绘制整个序列
            this.frames.paintSlot(g, this.sequence, pixelX, pixelY, 0);
        } else if (this.frame >= 0) {
            // 绘制单独的帧
            this.frames.paintPart(g, this.frame, pixelX, pixelY, 0, 0, 0);
        }
    }

    // 推进动画帧
    public final void advance() {
        // 如果帧集为null，则不进行操作
        if (this.frames == null) {
            return;
        }

        // 如果tick小于0，表示不播放动画，直接返回
        if (this.tick < 0) {
            return;
        }

        // 获取当前帧持续时间，如果这个时间为0，直接返回
        int duration = this.frames.getFrameDuration(this.sequence, this.frame);
        // A zero duration holds the current frame: tick is never incremented, and isLastFrame
        // treats such a final frame as already finished.
        if (duration == 0) {
            return;
        }

        // 增加当前帧时间
        ++this.tick;

        // 如果当前帧时间仍小于持续时间，继续等待
        if (duration > this.tick) {
            // Example: with duration 3, tick goes 0→1 and 1→2 and returns each time; on the third
            // call it reaches 3, resets to 0 and the frame moves on. isLastFrame is true while
            // tick is 2 on the last frame.
            return;
        }

        // 否则，重置帧时间，并移动到下一帧
        this.tick = 0;

        // 移动到下一帧
        ++this.frame;

        // 如果帧索引超过序列总数，重置为首帧，实现循环播放
        if (this.frame >= this.frames.getFrameCount(this.sequence)) {
            // Wrapping to frame 0 makes every sequence loop. isLastFrame is true on the step just
            // before this wrap.
            this.frame = 0;
        }
    }

    public final void setFrame(int frame) {
        // Sets the frame index without checking it against the sequence's frame count and without
        // clearing tick.
        this.frame = frame;
    }

    // 由帧集填充缓冲区，并转换为像素单位后返回
    public final int[] getBounds() {
        // 如果缓冲区未初始化，则初始化一个长度为4的数组
        if (this.bounds == null) {
            this.bounds = new int[4];
        }

        // 如果帧集不为空，则根据当前动画状态填充缓冲区
        if (this.frames != null) {
            // Uses the same three-way choice as draw, but passes this sprite's own fixed-point x
            // and y and does not add the parent chain.
            if (this.tick >= 0) {
                // 序列中的当前帧
                this.frames.setModuleBounds(this.bounds, this.sequence, this.frame, this.x, this.y, 0, 0, 0);
            } else if (this.sequence >= 0) {
                // 整个序列
                this.frames.setSlotBounds(this.bounds, this.sequence, this.x, this.y);
            } else if (this.frame >= 0) {
                // 单独的帧
                this.frames.setMatrixBounds(this.bounds, this.frame, this.x, this.y, 0, 0, 0);
            }
        }

        // 将缓冲区中的每个值右移8位，从定点数转为像素
        this.bounds[0] >>= 8;
        // Example: a bound of 2560 becomes 10. The same array is returned on every call, so the
        // next call overwrites what an earlier caller holds.
        this.bounds[1] >>= 8;
        this.bounds[2] >>= 8;
        this.bounds[3] >>= 8;

        // 返回处理后的缓冲区
        return this.bounds;
    }
}
