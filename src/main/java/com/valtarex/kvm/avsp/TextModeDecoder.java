/*
 * Renders text-mode screens into a tiled pixel model, where each screen cell is a character byte
 * followed by an attribute byte and is painted as one tile from the received font tables and
 * palette colors. nextStep takes packets from the decoder session in order. A BOF message fixes
 * the grid and cell size, later messages append their bytes to newFrameData, and the EOF message
 * finishes the frame. After EOF, only cells that differ from referenceFrame are redrawn. Drawing
 * waits until font tables (via fontDataRecieved) and a color palette have both arrived. Two
 * background threads share the frame, cursor and blink state to toggle the cursor and blinking
 * characters, sleeping until interrupted when idle.
 */
package com.valtarex.kvm.avsp;

import com.valtarex.kvm.avsp.message.TextModeVideoMessage;
import com.valtarex.kvm.base.PacketDecoder;
import com.valtarex.kvm.base.TiledIntegerBasedVideoModel;
import com.valtarex.kvm.base.VideoDecoderSession;
import com.valtarex.kvm.base.VideoModel;
import com.valtarex.kvm.base.VideoPacket;

import java.awt.Color;
import java.io.IOException;
import java.util.Arrays;

/**
 * Listens for font data so that new tables reset the decoder; every nextStep call returns -4
 * whatever the packet held.
 */
public class TextModeDecoder extends PacketDecoder implements FontDataListener {
	
	private int fontWidth;
	private int fontHeight;
	/**
	 * Glyph tables indexed at charCode*32, one byte per scan line with bit 7 as the leftmost
	 * pixel; with one character set only table A is used.
	 */
	private volatile byte[] fontTableA = null;
	private volatile byte[] fontTableB = null;
	private boolean fontDataRecd = false;
	private FontTablesContainer fontTablesContainer;
	/**
	 * Bytes per glyph in a font table, and also the tallest cell isSupportedLayout accepts, so
	 * glyph row reads stay inside one glyph.
	 */
	private final int SINGLE_FONT_DATA_SIZE = 32;
	
	private int noCharSets = 0;
	
	private int horizontalResolution;
	private int verticalResolution;
	
	private int noRows ;
	
	private int noColumns;
	
	
	/**
	 * Two bytes per cell (character, attribute), so 8192 bytes hold up to 4096 cells;
	 * referenceFrame is what is on screen and newFrameData is the frame being assembled.
	 */
	private volatile byte[] referenceFrame = new byte[8192];
	private volatile byte[] newFrameData = new byte[8192];
	/**
	 * Byte offset in newFrameData where the next data message is appended; each BOF resets it to
	 * 0.
	 */
	private int dataPointer = 0;

	private int[] colorPalette = null;
	
	private boolean blinkingEnabled = false;
	private boolean lineGraphicsEnabled = false;
	
	/**
	 * Cell index of the cursor and its scan-line span, written by nextStep and read by the cursor
	 * thread, hence volatile.
	 */
	private volatile int cursorPosition;
	private volatile int firstScanLine;
	private volatile int lastScanLine;
	private volatile int underLineRowNo;
	/**
	 * Set only while the last cursor position fell inside the grid; the cursor thread blinks only
	 * while it is set.
	 */
	private  boolean drawCursor;
	
	/**
	 * Scratch pixels of fontWidth*fontHeight reused for every tile; nextStep and both threads fill
	 * it, which is why the tile painters are synchronized.
	 */
	private int[] singleCharBuffer ;
	
	private volatile int previousCursorPosition;
	
	private static final int COLOR_WHITE = Color.white.getRGB();
	private static final int COLOR_BLACK = Color.black.getRGB();
	
	private static final int CURSOR_BLINK_TIME = 250;
	private static final int CHARACTER_BLINK_TIME = 500;
	
	private CursorThread cursorThread;
	private CharBlinkingThread charBlinkingThread;
	private volatile boolean shutDown = false;
	
	public static final int GRAPHICS_MODE = 1; //video decoding is happening in graphics mode
	public static final int TEXT_MODE = 2;     //video decoding happens in text mode
	/**
	 * Both threads stay idle until setMode switches this to TEXT_MODE.
	 */
	private volatile int mode = GRAPHICS_MODE;
	
	
	private int[] blinkingCharLocList = new int[80*50];//If a positinon of an element contains 1, then it's blinking
		private volatile int noBlinkingChars = 0;  //else it has -1
	
	/**
	 * 1 between a valid BOF and its EOF; data messages are appended only while it is 1.
	 */
	private int gotBOF = 0;
	protected VideoDecoderSession m_decoderSession;
	TextModeVideoMessage textModeMessage;
	
	public TextModeDecoder() {
		
		// The drawing methods cast the model to TiledIntegerBasedVideoModel, so any model passed
		// in must be of that type.
		this(new TiledIntegerBasedVideoModel());
	}
	
	public TextModeDecoder(VideoModel model) { 
		m_model = model;
		m_model.addListener(this);
		fontTablesContainer = new FontTablesContainer();
		fontTablesContainer.addFontDataListener(this);
		// Both threads start here and idle in long sleeps until mode, cursor or blink state gives
		// them work; shutDown ends them.
		cursorThread = new CursorThread();
		charBlinkingThread = new CharBlinkingThread();
		cursorThread.start();
		charBlinkingThread.start();
	}
	
	/**
	* Sets the decoder session that supplies the video packets.
	*/
	public void setVideoDecoderSession(VideoDecoderSession decoderSession) {
	  m_decoderSession = decoderSession;
	}
	
	public FontTablesContainer getFontTablesContainer(){
		return fontTablesContainer;
	}
	
	public int[] getColorPalette() {
		return colorPalette;
	}
	public void setColorPalette(int[] colpalette) {
		// Resetting zeroes both frame buffers so the next frame is compared against zeros.
		colorPalette = colpalette;
		resetState();
	}
	
	
	
	/**
	 * Paints one cell: the attribute's low nibble is the foreground index and its high nibble the
	 * background, glyph rows come from the font table at charCode*32, and the tile goes to the
	 * model at pixel origin (fontTableLocX, fontTableLocY). It also records whether the cell
	 * blinks so the blink thread can repaint it.
	 */
	private synchronized void setFontPixels(int fontTableLocX, int fontTableLocY,int offsetData,int colorData,int charLocnInRefFrame) {
		int offset = offsetData * SINGLE_FONT_DATA_SIZE;
		byte[] activeFontTable = fontTableA;
		
		
		int backgroundNibble = colorData >>> 4;	//background color index in the upper nibble
		
		int foreground,background;
		
		
		
		int foregroundIndex;
		int backgroundIndex;
		int underLineRow;
		boolean underLineRowEnabled = false;
		
		
		underLineRow = underLineRowNo - 1; //underLineRowNo starts with 1, but in decoding we assume it to start with 0
		
		// Underline applies only when the foreground's low three bits are 1 and background bits
		// 4-6 are 0: 0x01 and 0x09 underline, 0x11 does not; the row must also lie inside the
		// cell.
		if((colorData & 0x77) == 1) {
			if(underLineRow < fontHeight){
				underLineRowEnabled = true ;
			}
		}
		
		foregroundIndex = colorData & 0xf ; //foreground color index
		
		
		
		// With two character sets attribute bit 3 picks the table, so 0x0F uses A and 0x07 uses B,
		// while the foreground index still keeps all four bits.
		if(noCharSets == 2){
			if((colorData  & 8) > 0){
				activeFontTable = fontTableA;
			} else {
				activeFontTable = fontTableB;
			}
		}
		
		if(activeFontTable == null){
			System.out.println("null font table");
			return ;
		}
		
		boolean blinking = false;
		
		// With blinking on, bit 7 means blink rather than a bright background: 0x9E gives
		// background 1 and a blinking cell, while with blinking off the same byte gives background
		// 9.
		if(blinkingEnabled){
			backgroundIndex = backgroundNibble & 0x7 ; //background can have only 3 bits
			blinking = (colorData & 0x80) > 0;
		} else {
			backgroundIndex =  backgroundNibble & 0xf;
		}
		
		// The counter changes only on a state transition, so noBlinkingChars tracks how many cells
		// are marked 1.
		if(blinking){
			if(blinkingCharLocList[charLocnInRefFrame] == -1){
				noBlinkingChars++;
			}
			blinkingCharLocList[charLocnInRefFrame] = 1;
		} else {
			if(noBlinkingChars > 0){
				if(blinkingCharLocList[charLocnInRefFrame] == 1){
					noBlinkingChars--;
				}
			}
			blinkingCharLocList[charLocnInRefFrame] = -1;
		}
		
		
		
		// Without a palette, foreground index 0 draws black on white and any other index white on
		// black.
		if(colorPalette != null){
			foreground = colorPalette[foregroundIndex];
			background = colorPalette[backgroundIndex];
		} else if(foregroundIndex == 0){
			foreground = COLOR_BLACK;
			background = COLOR_WHITE;
		} else {
			foreground = COLOR_WHITE;
			background = COLOR_BLACK;
		}
		
		
		
		
		
		
		int glyphRow;
		
		// The mask starts at bit 7 and shifts right once per column across the 8 stored glyph
		// columns.
		for(int i = 0 ; i<fontHeight ; i++){
			glyphRow = activeFontTable[offset+i];
			int mask =  0x80;
			for(int j=0; j<8 ; j++){
				
				if((glyphRow & mask) > 0){
					singleCharBuffer[i*fontWidth + j] = foreground;
				} else {
					singleCharBuffer[i*fontWidth + j] = background;
				}
				
				if(i == underLineRow && underLineRowEnabled){
					singleCharBuffer[i*fontWidth + j] = foreground;
				}
				
				// A 9-pixel cell has a ninth column not stored in the glyph; under line graphics
				// codes 192-223 repeat column 8 there, and every other code gets background.
				if(j == 7 && lineGraphicsEnabled && fontWidth == 9 && offsetData >= 192 && offsetData <= 223 ){// because we need to draw 9th column of pixels only of char 192 to 223
					if((glyphRow & mask) > 0){
						singleCharBuffer[i*fontWidth + j + 1] = foreground;
					} else {
						singleCharBuffer[i*fontWidth + j + 1] = background;
					}	
					
					if(i == underLineRow && underLineRowEnabled){
						singleCharBuffer[i*fontWidth + j + 1] = foreground;
					}
				} else if(j == 7 && fontWidth == 9){
					singleCharBuffer[i*fontWidth + j + 1] = background;
				}
				mask = mask >> 1;
			}
			
		}
		
		((TiledIntegerBasedVideoModel)m_model).setTile(fontTableLocX,  fontTableLocY , fontWidth, fontHeight, singleCharBuffer);
		
	}
	
	/*
	 * charLocn is the linear position of char described by offsetData when offsetData is seen like
	 * an element of referenceFrame.
	 * */
	private void setFontPixels(int charLocn) {
		int row, col, attribute;
		
		// Before the first BOF there is no grid; returning here avoids a division by zero.
		if(noColumns == 0){
			return;
		}
		// With 80 columns and 9x16 cells, index 165 is row 2, column 5, drawn at pixel (45, 32).
		col = charLocn % noColumns;
		row = charLocn / noColumns;
		int x= col * fontWidth;
		int y = row * fontHeight;
		attribute = referenceFrame[charLocn*2 + 1] & 0xff; //attribute
		setFontPixels(x, y, referenceFrame[charLocn*2] & 0xff, attribute,charLocn);
	}
	
	/**
	 * Fills a cell with its background color only, which is the blink thread's off phase;
	 * background bits follow the same blink rule as setFontPixels.
	 */
	private synchronized void clearTile(int linearPosition){
		int row, col;
		
			col = linearPosition % noColumns;
			row = linearPosition / noColumns;
			int x= col * fontWidth;
			int y = row * fontHeight;
			int attribute = referenceFrame[linearPosition*2 + 1] & 0xff;
			int backgroundIndex;
			
			backgroundIndex = attribute >>> 4; //for background
			
			int color;
			if(blinkingEnabled){
				backgroundIndex = backgroundIndex & 0x7; // for background, only 3 bits .
			} else {
				backgroundIndex = backgroundIndex & 0xf;
			}
			
			if(colorPalette != null){
				color = colorPalette[backgroundIndex];
			} else
			if(backgroundIndex==0){
				color = COLOR_BLACK;
			} else {	
				color =COLOR_WHITE;
			}
			
			
			java.util.Arrays.fill(singleCharBuffer, color);
			((TiledIntegerBasedVideoModel)m_model).setTile(x,  y , fontWidth, fontHeight, singleCharBuffer);
	}
	
	private void setCursorPixels(int x, int y, int colorcode) {
		// the cursor covers the bottom scan lines of the character cell
		
		int cursorFontHeight = Math.max(0, (lastScanLine & 0xff) - (0xff&firstScanLine) + 1); // none when hidden
		// Bar height is last minus first scan line plus one: first 14 and last 15 give 2 lines
		// drawn at y+fontHeight-2, and a first line past the last gives zero height.
		int[] cursorBuffer = new int [cursorFontHeight * fontWidth]; 
		
		int colorIndex;
			
		// With two character sets bit 3 selects the font, so only three bits index the cursor
		// color.
		if(noCharSets == 2){
			colorIndex = colorcode & 0x7;
		} else {
			colorIndex = colorcode & 0xf;			
		}
		
		int color;
		
		if(colorPalette != null){
			color = colorPalette[colorIndex];
		} else
		if(colorIndex == 0){
			color = COLOR_BLACK;
		} else {
			color = COLOR_WHITE;
		}
		
		java.util.Arrays.fill(cursorBuffer, color);
		
		((TiledIntegerBasedVideoModel)m_model).setTile(x, y + fontHeight - cursorFontHeight, fontWidth, cursorFontHeight, cursorBuffer);
	}
	
	/**
	 * Placement comes from the cursorPosition field and only the attribute from the given cell;
	 * callers pass cursorPosition so both refer to the same cell.
	 */
	private void setCursorPixels(int charLocnOfRefFrame) { 
		
		int position  = cursorPosition;
		int row, col;
		int colorcode;
		col = position % noColumns;
		row = position / noColumns;
		int x= col * fontWidth;
		int y = row * fontHeight;
		colorcode = referenceFrame[charLocnOfRefFrame*2 + 1] & 0xff;
		setCursorPixels(x, y,colorcode);
		
	}
	
	/**
	 * Walks the grid in pixel steps, so the byte index advances by 2 per cell and halves to the
	 * cell index; before any BOF both resolutions are 0 and nothing is visited.
	 */
	private void setFramePixels(){
		int charLocnOfRefFrame = 0;
		int charCode, attribute;
		for(int y = 0 ;y < verticalResolution; y = y + fontHeight){
			for(int x =0 ;x<horizontalResolution; x=x+fontWidth){
				// only redraw cells whose character or attribute changed
				if((referenceFrame[charLocnOfRefFrame]!=newFrameData[charLocnOfRefFrame])||(referenceFrame[charLocnOfRefFrame+1]!=newFrameData[charLocnOfRefFrame+1])) { 
					// Copying into referenceFrame before drawing means this cell is skipped on the
					// next frame unless it changes again.
					referenceFrame[charLocnOfRefFrame] = newFrameData[charLocnOfRefFrame];
					referenceFrame[charLocnOfRefFrame+1] = newFrameData[charLocnOfRefFrame+1];
					charCode = newFrameData[charLocnOfRefFrame] & 0xff;
					attribute = newFrameData[charLocnOfRefFrame+1]& 0xff;
					setFontPixels(x, y,charCode, attribute, charLocnOfRefFrame/2); //charLocn = charlocnOfRefFrame / 2 ;
				}
				charLocnOfRefFrame+=2;
			}
		}
	}
	
	/**
	 * Handles the session's current packet, which must be a non-blank TextModeVideoMessage;
	 * nothing is drawn until font data and a palette exist, and every path returns -4.
	 */
	public int nextStep()  throws IOException{
		TextModeVideoMessage textModeVideoMessage = null;
		try {
			m_currentPacket = m_decoderSession.getCurrentVideoPacket();
			
			if (! (m_currentPacket instanceof TextModeVideoMessage)) {
			  return -4;
			}
			
			textModeVideoMessage = (TextModeVideoMessage) m_currentPacket;
			if (textModeVideoMessage.isBlankMessage()) {
			  return -4;
			}
			
			if(!fontDataRecd || colorPalette == null){
				 System.out.println("font data or colpalette not received, get next packet");
				 return -4;
			}
			
			// A cursor-only message repaints the glyph under the old cursor, then draws the new
			// cursor only if its index fits the grid.
			if(textModeVideoMessage.isCursorMessage()){
				System.out.println("Cursor message");
				previousCursorPosition = cursorPosition;
				if(noColumns == 0 || noRows == 0){
					System.out.println("either row or col = 0");
					return -4;
				}
				setFontPixels(previousCursorPosition);
				/* Putting a check if the cursor is still outside bounds, don't draw it */
				if(textModeVideoMessage.getCursorPosition() < noRows*noColumns){	
					cursorPosition = textModeVideoMessage.getCursorPosition();
					firstScanLine =  textModeVideoMessage.getFirstScanLine();
					lastScanLine = textModeVideoMessage.getLastScanLine();
					drawCursor = true;
					setCursorPixels(cursorPosition);
				} else {
					drawCursor = false;
				}
				m_model.fireVideoRegionUpdated();
				return -4;
			}
			
			// A BOF resets dataPointer, and when rows, columns, resolution or the model's
			// modechanged property differ it recomputes the cell size and reallocates the buffers.
			// It does not return, so its own data is appended below, or handled as EOF if the flag
			// is also set.
			if(textModeVideoMessage.isBOF()){
				gotBOF = 1;
				m_model.fireNewFrameAction();
				if(blinkingEnabled != textModeVideoMessage.isBlinking()){
					blinkingEnabled = textModeVideoMessage.isBlinking();
					if(!blinkingEnabled){ //if blinking was enabled earlier and is disabled now, then remove the locations of blinking characters
							Arrays.fill(blinkingCharLocList, -1);
							noBlinkingChars = 0;
					}
				}
				
				if(textModeVideoMessage.getLineCount() == 0 || textModeVideoMessage.getColumnCount() == 0){
					System.out.println("either row or col = 0; get next packet");
					return -4;
				}
				
				// Rejecting the layout also clears gotBOF, so the following data messages are
				// dropped until a valid BOF arrives.
				if(!isSupportedLayout(textModeVideoMessage.getLineCount(), textModeVideoMessage.getColumnCount(),
						textModeVideoMessage.getWidth(), textModeVideoMessage.getHeight())){
					System.out.println("unsupported text mode layout; get next packet");
					gotBOF = 0;
					return -4;
				}
				
				lineGraphicsEnabled = textModeVideoMessage.isLineGraphics();
				underLineRowNo = textModeVideoMessage.getUnderlineRow();
				dataPointer = 0;
				
				if(!(textModeVideoMessage.getLineCount() == noRows && textModeVideoMessage.getColumnCount() == noColumns && 
						 horizontalResolution == textModeVideoMessage.getWidth() && verticalResolution == textModeVideoMessage.getHeight())
						 || (Boolean) m_model.getProperty("modechanged", null)) {
					
					noRows = textModeVideoMessage.getLineCount();
					
					noColumns = textModeVideoMessage.getColumnCount();
					
					horizontalResolution = textModeVideoMessage.getWidth();
					verticalResolution = textModeVideoMessage.getHeight();
					
					// Cell size by integer division: 720x400 with 25 rows and 80 columns gives
					// 9x16 cells.
					fontHeight = verticalResolution / noRows;
					fontWidth = horizontalResolution / noColumns;
					singleCharBuffer = new int[fontWidth * fontHeight];
				
					// Fresh zeroed buffers make every non-zero cell differ, so the first frame
					// after a change is fully redrawn.
					referenceFrame = new byte[8192];
					newFrameData = new byte[8192];
					
					blinkingCharLocList = new int[noColumns*noRows];
					
					Arrays.fill(blinkingCharLocList, -1);
					noBlinkingChars = 0;
					
				
					m_model.setVideoSize(horizontalResolution, verticalResolution);
				}

			}
			
			// EOF completes the frame, placing its data after what earlier messages appended.
			if(textModeVideoMessage.isEOF()){
				if(gotBOF != 1) {
					System.out.println("Message was received without BOF");
					return -4;
				}
				int cursorParam;
				gotBOF = 0;
				
				int copyLenActual = textModeVideoMessage.getVideoDataLength();
				int copyLen = dataPointer + copyLenActual;
				
				previousCursorPosition = cursorPosition;
				
				// If the total passes the grid's byte count (rows*columns*2), the last 4 bytes are
				// skipped and the cursor fields are read from the message; for 80x25 the grid is
				// 4000 bytes, so 4004 bytes yields 4000 bytes of cell data.
				if(copyLen <= (noRows*noColumns*2) ){
					System.arraycopy(textModeVideoMessage.getVideoData(), 0, newFrameData, dataPointer, copyLenActual);
					drawCursor =  false;
				} else if(copyLen > (noRows*noColumns*2) ){
					System.arraycopy(textModeVideoMessage.getVideoData(), 0, newFrameData, dataPointer, copyLenActual - 4); //ignore the last 4 bytes
					
					cursorParam = textModeVideoMessage.getCursorPosition();
					if(cursorParam < noRows*noColumns){
						
						drawCursor = true;
						cursorPosition = cursorParam;
						firstScanLine =  textModeVideoMessage.getFirstScanLine();
						lastScanLine = textModeVideoMessage.getLastScanLine();
					} else {
						drawCursor = false;
					}
				}				
				
				
				
				setFramePixels();				
				// Repainting the glyph at the old cursor cell erases the bar drawn there before
				// the new one is placed.
				setFontPixels(previousCursorPosition);
				
				if(drawCursor){
					setCursorPixels(cursorPosition);
					// The interrupt wakes the cursor thread from its idle sleep so blinking
					// restarts at once.
					cursorThread.interrupt();
				}
				
				m_model.fireVideoRegionUpdated();
				
				if(blinkingEnabled && noBlinkingChars > 0){
					charBlinkingThread.interrupt();
				}
				return -4;
			}
			
			// Middle messages append at dataPointer; if the total passes 8192 bytes, arraycopy
			// throws and the catch below logs it.
			if(gotBOF == 1){
				System.arraycopy(textModeVideoMessage.getVideoData(), 0, newFrameData, dataPointer, textModeVideoMessage.getVideoDataLength());
				
				dataPointer += textModeVideoMessage.getVideoDataLength();				
					
			} else {
				System.out.println("Message was received without BOF");
			}
		} catch(ArrayIndexOutOfBoundsException argOOBEx){
			System.out.println("ArrayIndexOutOfBoundsException occurred in Text Decoder");
			argOOBEx.printStackTrace();
			
			
			System.out.println("Snapshot when this exception occurred");
			System.out.println("Number of rows * columns = " + noRows + "*" + noColumns);
			System.out.println("Resolution = horizontal * vertical = " + horizontalResolution + "*" + verticalResolution);
			System.out.println("Cursor Position:" + cursorPosition);
			System.out.println("Is Cursor to be drawn?" + drawCursor);
			System.out.println("Is Blinking Enabled:" + blinkingEnabled);
			System.out.println("Is Line Graphics Enabled:" + lineGraphicsEnabled);
			System.out.println("UnderLine Row No:" + underLineRowNo);
			System.out.println("\n\n");
			
			System.out.println("src length:" + textModeVideoMessage.getVideoData().length);
			System.out.println("dest length:" + newFrameData.length);
			System.out.println("dest:" + dataPointer);
			
			System.out.println("Total copy len:" + textModeVideoMessage.getVideoDataLength());
			
			
		}
		return -4;
		
	}
	
	/**
	 * Accepts a grid only if its bytes fit the 8192-byte frame buffers and its cells are 8 or 9
	 * pixels wide and 1 to 32 high; the long multiply keeps huge counts from overflowing. For
	 * example, 80x50 at 720x400 needs 8000 bytes with 9x8 cells and passes.
	 */
	private boolean isSupportedLayout(int lines, int columns, int width, int height) {
		if(lines <= 0 || columns <= 0 || (long) lines * columns * 2 > referenceFrame.length){
			return false;
		}
		int cellHeight = height / lines;
		int cellWidth = width / columns;
		return cellHeight >= 1 && cellHeight <= SINGLE_FONT_DATA_SIZE && cellWidth >= 8 && cellWidth <= 9;
	}
	
	/**
	 * Only the start-of-frame flag is kept; framing otherwise comes from the BOF and EOF flags in
	 * each message.
	 */
	public void setupForNewPacket(VideoPacket packet, boolean startOfFramePending, boolean fullFrameMessage) {
		m_startOfFramePending = startOfFramePending;
	}
	
	public int getBytesPerPixel() {
		return(1);
	}
	
	public int getMode(){
		return mode;
	}
	
	/**
	 * Switching to TEXT_MODE wakes the cursor thread from its idle sleep; the blink thread waits
	 * for an EOF interrupt.
	 */
	public void setMode(int argMode){
		mode = argMode;
		if(mode == TEXT_MODE){
			cursorThread.interrupt();
		}
	}
	
	/**
	 * The flag ends both loops once the interrupts wake them.
	 */
	public void shutDown(){
		shutDown = true;
		cursorThread.interrupt();
		charBlinkingThread.interrupt();
	}
	
	/**
	 * Stores the tables from the event; one set requires table A and two sets check table B. On
	 * success drawing is enabled and the buffers reset.
	 */
	public void fontDataRecieved(FontDataEvent event) {
		boolean invalidData = false;
		noCharSets = event.getNoCharSets();
		Object[] receivedFontTables = event.getFontTables(); //gets font table A from index 0 and table B from index 1
		fontTableA = (byte[])receivedFontTables[0];
		fontTableB = (byte[])receivedFontTables[1];
		
		if(noCharSets == 1){
			if(fontTableA == null){
				invalidData = true;
			}
		} else if(noCharSets == 2){
			if(fontTableB == null){
				invalidData = true;
			}
		}
		
		if(invalidData){
			System.out.println("Invalid font data rcvd");
			fontDataRecd = false;
		} else {
			fontDataRecd = true;
			resetState();
		}
	}
	
	/**
	 * Both buffers become equal, so setFramePixels paints nothing here; the next EOF frame then
	 * redraws every cell with a non-zero byte.
	 */
	private void resetState(){
		Arrays.fill(referenceFrame, (byte)0);
		Arrays.fill(newFrameData, (byte)0);
		setFramePixels();
		m_model.fireVideoRegionUpdated();
	}
	
	
	
	/**
	 * Blinks marked cells once per second, showing the glyph for 500 ms and the background for 500
	 * ms. When idle it sleeps 2,000,000 ms and relies on interrupts, which the general catch
	 * absorbs before the loop rechecks state.
	 */
	private class CharBlinkingThread extends Thread {
		
		public void run(){
			
			while(!shutDown){
				try{
					if((mode == GRAPHICS_MODE || (!blinkingEnabled) || noBlinkingChars <= 0) ){
						Thread.sleep(2000000);
					} else if(mode == TEXT_MODE && blinkingEnabled && noBlinkingChars > 0) {
						for(int i = 0; i < blinkingCharLocList.length; i++){
							if(blinkingCharLocList[i] > 0){
								setFontPixels(i);
							}
						}
						m_model.fireVideoRegionUpdated();
						Thread.sleep(CHARACTER_BLINK_TIME);
						
						for(int i = 0; i < blinkingCharLocList.length; i++){
							if(blinkingCharLocList[i] > 0){
								clearTile(i);
							}
						}
						m_model.fireVideoRegionUpdated();
						Thread.sleep(CHARACTER_BLINK_TIME);
					}
				}
				catch(ArrayIndexOutOfBoundsException argAOEx){
					System.out.println("This Out of Bounds Exception occurred in Char Blinking Thread");
					argAOEx.printStackTrace();
				}
				
				catch(Exception argEx){
				}
			}
		}
	}
	
	/**
	 * Blinks the cursor by drawing the bar, then repainting the glyph at cursorPosition, 250 ms
	 * each. Any failure other than an interrupt clears drawCursor, which stops blinking until a
	 * new cursor position arrives.
	 */
	private class CursorThread extends Thread {
		public void run(){
			while(!shutDown){
				
				try{
					if( mode == GRAPHICS_MODE || !drawCursor ){
						Thread.sleep(2000000);
					} else if(mode == TEXT_MODE && drawCursor) {
						setCursorPixels(cursorPosition);
						m_model.fireVideoRegionUpdated();
						Thread.sleep(CURSOR_BLINK_TIME);
						setFontPixels(cursorPosition);
						m_model.fireVideoRegionUpdated();
						Thread.sleep(CURSOR_BLINK_TIME);
					}
				}
				catch(ArrayIndexOutOfBoundsException argAOEx){
					System.out.println("This Out of Bounds Exception occurred in Cursor Thread");
					argAOEx.printStackTrace();
					drawCursor = false; // until the next cursor
				}
				
				catch(InterruptedException argEx){
				}
				
				catch(Exception argEx){
					argEx.printStackTrace();
					drawCursor = false; // until the next cursor
				}
			}
		}
	}
	
}
