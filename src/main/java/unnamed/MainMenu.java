/*
 * Picks one of three main-menu images through ImageLoader and pairs it with the matching row of
 * layout numbers.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class MainMenu extends ImageLoader{
	
	private String[]menuPaths={
			
			"/res/MainMenu/MainMenu_small.png",
			"/res/MainMenu/MainMenu_medium.png",
			"/res/MainMenu/MainMenu_large.png"
	};
	
	private int[][]menuLayouts={
			
			{-1,7,53},
			{7,10,65},
			{8,12,75}
		};
	
	public MainMenu(Canvas c,String []paths,int[][]layouts){
		super();
		// Null arguments keep the built-in paths and layouts.
		if(paths!=null)this.menuPaths=paths;
		if(layouts!=null)this.menuLayouts=layouts;
		this.chooseImage(menuPaths, SIZES, c);
	}
	
	public final int[]getLayout()
	{
		// The row follows the image index ImageLoader chose, so layouts needs one row per path.
		return menuLayouts[ImageLoader.getChosenIndex()];
	}
}
