package unnamed;

import ChequerNew.ChequerMidlet;

import JalbeRia.MGameBoardBase;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardScreen extends EndGameScreen{

	public static int brandImageId = 0;

	public static int whiteFieldId = 0;
	public static int blackFieldId = 0;

	public static int selectTurnId = 0;
	public static int moveTurnId = 0;
	public static int waitTurnId = 0;
	
	
	public static int selectFigureId = 0;
	public static int selectFieldId = 0;
	
	private String selectTurnPath = "/res/GameTurns/Select.png";
	private String moveTurnPath = "/res/GameTurns/Move.png";
	private String waitTurnPath = "/res/GameTurns/waitTurn.png";
	

	private String whiteFieldPath = "/res/BoardField/wtField_25x25.png";
	private String blackFieldPath = "/res/BoardField/blkField_25x25.png";
	
	private String smallChequerPath = "/res/BoardFigures/chequer_small.png";
	private String largeChequerPath = "/res/BoardFigures/chequer_large.png";

	
	public static int smallChequerId = 0;
	public static int largeChequerId = 0;
	
		
	private final static String brandPaths[]= new String[]{

			"/res/Brand/Brand_small.png" ,
			"/res/Brand/Brand_medium.png" ,
			"/res/Brand/Brand_large.png"};


	

	private TextImageItem turnIcon;
	
	public PieceRenderer board2;
	public ChequerMidlet midlet;

	public Board gameState;
	public MoveController turn;

	private OverlayPanel overlay;

	private KeyInputHandler moveHandler;

   

   
   public BoardScreen(MGameBoardBase  dsp,ChequerMidlet m1){
    	   super(dsp);
    
    		this.midlet = m1;
    		this.background = loadBrandImage();
    	    this.board2=new PieceRenderer(this, this,8, 8, false);
    	    

    	    
    	    
    	    loadBoardImages();
    	    
            loadChequerImages();
            
            loadImages();
            
    	    moveHandler = new KeyInputHandler();
    	    overlay = new OverlayPanel(this, this);
    	    loadMessageOverlay(overlay);
    	    loadTurnImages();

    	    loadSelectorImages();
    	        
    	}
    

    public final void loadImages()
    {
    	gameState = new Board();
    	turn = new MoveController(gameState,midlet);

      
    	repaint();
    	
    }
    
    
    
    
    private Image loadBrandImage()
    {
    	ImageLoader brandLoader=new ImageLoader(brandPaths,ImageLoader.SIZES,this);
    	brandImageId=midlet.getArStore().addImage(brandLoader.image);
    	return brandLoader.image;
    }

    private void loadBoardImages()
    {
    	 whiteFieldId=midlet.getArStore().addFromPath(whiteFieldPath);
    	 blackFieldId=midlet.getArStore().addFromPath(blackFieldPath);
    	 
    	 Image [] images={
    			 midlet.getArStore().getImage(whiteFieldId), 
    			 midlet.getArStore().getImage(blackFieldId)
    			 }; 
 	   
 	    board2.setFrames(images);
    	
    }
    private void loadChequerImages()
    {
   	 smallChequerId=midlet.getArStore().addFromPath(smallChequerPath);
     largeChequerId=midlet.getArStore().addFromPath(largeChequerPath);
    	
     board2.layoutBoard();
   }

    private void loadSelectorImages()
    {
    	selectFigureId=midlet.getArStore().addFromPath("/res/Selector/SelectFigure.png");
       	selectFieldId=midlet.getArStore().addFromPath("/res/Selector/SelectField.png");
       
       	board2.setSelectImage(midlet.getArStore().getImage(selectFigureId));
     	board2.scaleImage(midlet.getArStore().getImage(selectFieldId));
   }

    private void loadTurnImages()
    {
    	 loadTurnImageIds();
    	 turnIcon = overlay.createTurnIcon(midlet.getArStore().getImage(waitTurnId));
    }

    private void loadTurnImageIds()
    {
    	selectTurnId=midlet.getArStore().addFromPath(selectTurnPath);
    	moveTurnId=midlet.getArStore().addFromPath(moveTurnPath);
    	waitTurnId=midlet.getArStore().addFromPath(waitTurnPath);
    }

    public final void updateTurnIcon()
    {
    	if(!turn.finished)
    	{
	    	if(turn.myTurn)
	    		turnIcon.setImage(midlet.getArStore().getImage(selectTurnId));
	    	else
	    		turnIcon.setImage(midlet.getArStore().getImage(moveTurnId));
    	}
    	else
    	{
    		turnIcon.setImage(midlet.getArStore().getImage(waitTurnId));
    	}
    }

    public final void handleKey(int keyCode)
    {
    	if(turn.finished) return;
    	board2.logsVisible = false;
    	KeyInputHandler.handleKeyAction(keyCode, this, turn, gameState);
    	updateTurnIcon();
    	repaint();
    }

    public final void drawScene(Graphics g)
    {
    	board2.paintBoard(g);
    	board2.drawLogs(g);
    	board2.drawPieces(g, gameState);
    	board2.drawGrid(g);
    	overlay.drawOverlay(g);
    }
}
