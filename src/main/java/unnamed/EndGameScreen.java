package unnamed;

import JalbeRia.MGameBoardBase;
import JalbeRia.NetMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Базовый класс для отображения информации о результате текущей игры.
 */
public abstract class EndGameScreen extends BoardCanvas
{
    //изображения всего, что нужно для показа в виде информации
    private Image winImage;
    private Image loseImage;
    private Image drawImage;
    private Image surrenderImage;
    private Image leaveImage;
    private Image noImage;
    private Image noWinImage;
    
    //методы - интерфейс класса 
    
    /**
     * Создать необходимый экран.
     * @param board Текущее игровое поле.
     */
    public EndGameScreen(MGameBoardBase board)
    {
        super(board);
        
        //загрузить все необходимые ресурсы
        try
        {
            // On an IOException, the images after the one that failed stay null, and the error is
            // only printed.
            loadImages();
        }
        catch (IOException ex)
        {
            //вывести ошибку загрузки
            ex.printStackTrace();
        }
    }
    
    /**
     * Загрузить все необходимые изображения.
     * @throws java.io.IOException
     */
    private void loadImages() throws IOException
    {
        // Each path names a resource in the application package. The images are loaded once per
        // screen instance.
        winImage = Image.createImage("/res/GameRes/youwin.png");
        loseImage = Image.createImage("/res/GameRes/youloose.png");
        drawImage = Image.createImage("/res/GameRes/draw.png");
        surrenderImage = Image.createImage("/res/GameRes/passGame.png");
        leaveImage = Image.createImage("/res/GameRes/outGame.png");
        noImage = Image.createImage("/res/GameRes/no.png");
        noWinImage = Image.createImage("/res/GameRes/NoWin.png");
    }
    
    /**
     * Нарисовать установленное окно информирования о результатах игры.
     * @param g Графический контекст для рисования.
     */
    public final void drawDialog(Graphics g)
    {
        Image ref_screen, ref_notice;
        
        //вывод картинки с текущим экраном
        ref_screen = loseImage;
        
        // Any result other than win or draw shows the lose image.
        if(GameState.getGameResult() == NetMIDlet.GAME_RES_WIN)
        {
            ref_screen = winImage;
        }
        else if(GameState.getGameResult() == NetMIDlet.GAME_RES_DRAW)
        {
            ref_screen = drawImage;
        }

        //вывод дополнительной картинки под оснвоное окно
        ref_notice = null;
        
        //инициализировать согласно данным
        if(GameState.getWinType() == NetMIDlet.WIN_TYPE_SURRENDER)
        {
            // Win types other than surrender and leave draw no notice image.
            ref_notice = surrenderImage;
        }
        else if(GameState.getWinType() == NetMIDlet.WIN_TYPE_LEAVE)
        {
            ref_notice = leaveImage;
        }
        
        //основное изображение
        g.drawImage(ref_screen, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        
        //дополнительное изображение
        if(ref_notice != null)
        {
            // The notice is drawn over the main image, 15 pixels below the screen centre.
            g.drawImage(ref_notice, getWidth() / 2, getHeight() / 2 + 15, Graphics.VCENTER | Graphics.HCENTER);
        }
    }
    
    /**
     * Нарисовать изображение no.png по центру экрана.
     * @param g Графический контекст для рисования.
     */
    public final void drawDrawRefused(Graphics g)
    {
        g.drawImage(noImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
    }
    
    /**
     * Нарисовать изображение NoWin.png по центру экрана.
     * @param g Графический контекст для рисования.
     */
    public final void drawDrawOffered(Graphics g)
    {
        g.drawImage(noWinImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
    }
}
