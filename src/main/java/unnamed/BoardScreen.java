/*
 * Builds the checkers game screen. On construction it registers each image it needs with the
 * MIDlet's image store, keeps the returned ids in public static fields, hands the loaded images to
 * its PieceRenderer and overlay, and creates a fresh Board with its MoveController. Key presses go
 * through KeyInputHandler, which works on the board and the controller. The turn icon is then
 * refreshed from the controller's state and the screen is repainted. drawScene paints the board,
 * logs, pieces, selection and overlay in that order.
 */
package unnamed;

import ChequerNew.ChequerMidlet;

import JalbeRia.MGameBoardBase;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardScreen extends EndGameScreen{

	/**
	 * These ids come from the image store. They are static, so each BoardScreen built writes the
	 * same fields and the last one built wins.
	 */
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
	
		
	/**
	 * One brand image per size. They are passed with ImageLoader.SIZES to ImageLoader, whose image
	 * becomes the background.
	 */
	private final static String brandPaths[]= new String[]{

			"/res/Brand/Brand_small.png" ,
			"/res/Brand/Brand_medium.png" ,
			"/res/Brand/Brand_large.png"};


	

	private TextImageItem turnIcon;
	
	public PieceRenderer pieceRenderer;
	public ChequerMidlet midlet;

	public Board board;
	public MoveController moveController;

	private OverlayPanel overlay;

	private KeyInputHandler moveHandler;

   

   
   public BoardScreen(MGameBoardBase  gameBoard,ChequerMidlet midlet){
    	   super(gameBoard);
    
    		// midlet must be set before loadBrandImage, which reads its image store.
    		this.midlet = midlet;
    		this.background = loadBrandImage();
    	    // The renderer has to exist before the image loaders below, which pass images to it.
    	    this.pieceRenderer=new PieceRenderer(this, this,8, 8, false);
    	    

    	    
    	    
    	    loadBoardImages();
    	    
            loadChequerImages();
            
            newBoard();
            
    	    moveHandler = new KeyInputHandler();
    	    // The overlay must exist before loadMessageOverlay and loadTurnImages, which both
    	    // build on it.
    	    overlay = new OverlayPanel(this, this);
    	    loadMessageOverlay(overlay);
    	    loadTurnImages();

    	    loadSelectorImages();
    	        
    	}
    

    /**
     * Replaces the board and the controller together, so the controller always works on the
     * current board, and the old board's state is dropped.
     */
    public final void newBoard()
    {
    	board = new Board();
    	moveController = new MoveController(board,midlet);

      
    	repaint();
    	
    }
    
    
    
    
    private Image loadBrandImage()
    {
    	ImageLoader brandLoader=new ImageLoader(brandPaths,ImageLoader.SIZES,this);
    	brandImageId=midlet.getImageStore().addImage(brandLoader.image);
    	return brandLoader.image;
    }

    private void loadBoardImages()
    {
    	 whiteFieldId=midlet.getImageStore().addFromPath(whiteFieldPath);
    	 blackFieldId=midlet.getImageStore().addFromPath(blackFieldPath);
    	 
    	 // The order is white then black, as handed to setFrames.
    	 Image [] images={
    			 midlet.getImageStore().getImage(whiteFieldId), 
    			 midlet.getImageStore().getImage(blackFieldId)
    			 }; 
 	   
 	    pieceRenderer.setFrames(images);
    	
    }
    private void loadChequerImages()
    {
   	 // The ids are stored before loadPieceImages is called.
   	 smallChequerId=midlet.getImageStore().addFromPath(smallChequerPath);
     largeChequerId=midlet.getImageStore().addFromPath(largeChequerPath);
    	
     pieceRenderer.loadPieceImages();
   }

    private void loadSelectorImages()
    {
    	selectFigureId=midlet.getImageStore().addFromPath("/res/Selector/SelectFigure.png");
       	selectFieldId=midlet.getImageStore().addFromPath("/res/Selector/SelectField.png");
       
       	pieceRenderer.setSelectImage(midlet.getImageStore().getImage(selectFigureId));
     	pieceRenderer.setFieldImage(midlet.getImageStore().getImage(selectFieldId));
   }

    private void loadTurnImages()
    {
    	 loadTurnImageIds();
    	 // The icon starts as the waiting image.
    	 turnIcon = overlay.createTurnIcon(midlet.getImageStore().getImage(waitTurnId));
    }

    private void loadTurnImageIds()
    {
    	selectTurnId=midlet.getImageStore().addFromPath(selectTurnPath);
    	moveTurnId=midlet.getImageStore().addFromPath(moveTurnPath);
    	waitTurnId=midlet.getImageStore().addFromPath(waitTurnPath);
    }

    public final void updateTurnIcon()
    {
    	// A finished game shows the wait image. Otherwise choosingPiece selects the select image,
    	// and its absence selects the move image.
    	if(!moveController.finished)
    	{
	    	if(moveController.choosingPiece)
	    		turnIcon.setImage(midlet.getImageStore().getImage(selectTurnId));
	    	else
	    		turnIcon.setImage(midlet.getImageStore().getImage(moveTurnId));
    	}
    	else
    	{
    		turnIcon.setImage(midlet.getImageStore().getImage(waitTurnId));
    	}
    }

    public final void handleKey(int keyCode)
    {
    	// Once the controller reports finished, keys are ignored and nothing is repainted.
    	if(moveController.finished) return;
    	// Any handled key hides the renderer's logs before the move logic runs.
    	pieceRenderer.logsVisible = false;
    	KeyInputHandler.handleKeyAction(keyCode, this, moveController, board);
    	updateTurnIcon();
    	repaint();
    }

    public final void drawScene(Graphics g)
    {
    	// Each call paints over the previous ones, so the fields lie underneath and the overlay
    	// ends up on top.
    	pieceRenderer.paintBoard(g);
    	pieceRenderer.drawLogs(g);
    	pieceRenderer.drawPieces(g, board);
    	pieceRenderer.drawSelection(g);
    	overlay.drawOverlay(g);
    }
}
