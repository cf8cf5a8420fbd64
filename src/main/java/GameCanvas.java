import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏界面画板类，使用 javax.microedition.lcdui.Canvas
 * <p>
 * 该类根据机型配置屏幕尺寸和布局参数，并提供键值标准化方法。
 * </p>
 */
public class GameCanvas extends Canvas {
    


    // 静态常量：键盘事件的映射表（未被使用）
    private static final byte[] KEY_MAPPING_FROM = { 1, 6, 2, 5, 20, 22, 21 };

    private static final byte[] KEY_MAPPING_TO = { -1, -2, -3, -4, -5, -6, -7 };



    // 机型配置编号
    public static byte phoneModel;



    // 屏幕尺寸
    public static int screenWidth  = 176;
    public static int screenHeight = 208; 

    // 依机型而定的布局参数
    public static int stage   = 0;
    public static int lives   = 0;
    public static int speed   = 0;
    public static int offsetX = 0;
    public static int timer = 0;
    public static int count = 0;

    // 其他变量
    public static int bgColor = 0xFFFFFFFF; // 背景颜色，使用 0xFFFFFFFF 表示白色

    // 静态常量字体对象
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    public static Random random = new Random();

    /**
     * 构造函数，创建命令按钮并按机型配置设置屏幕参数。
     */
    public GameCanvas() {
        Command okCommand = new Command("确定", Command.OK, 0);
        Command backCommand = new Command("返回", Command.BACK, 0);
        setFullScreenMode(true);

        screenWidth = 176;
        // 204 survives only for a model with no matching case; case 0 replaces it with 208.
        screenHeight = 204;
        // phoneModel is reset to 0 right before the switch, so case 0 is always taken.
        phoneModel = 0;

        switch (phoneModel) {
            case 0:
                screenHeight = 208;
                // Case 0 sets only height and timer; the other layout fields keep their current
                // values, which start at 0.
                timer = 15;
                break;
            case 1:
                screenHeight = 224;
                lives = 4;
                speed = 4;
                offsetX = 12;
                timer = 23;
                break;
            case 2:
                screenHeight = 204;
                stage = 5;
                lives = 8;
                count = 4;
                speed = 3;
                offsetX = -12;
                timer = 13;
                bgColor = 0xFFF8F8F8; 
                break;
        }
    }

    /**
     * 将键值标准化（处理非标准键码）。
     *
     * @param key 原始键值
     * @return 标准化后的键值
     */
    public static int normalizeKey(int key) {
        // Only key code -11 is remapped, to -7; every other code is returned unchanged.
        if (key == -11) {
            return -7; 
        }
        return key;
    }

    /**
     * 绘制界面内容（空实现）。
     *
     * @param graphic 图形上下文对象
     */
    public void paint(Graphics graphic) {
    }
    
}
