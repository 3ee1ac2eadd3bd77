import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
	
	public Image image;
	public short scrollWidth;
	public short scrollHeight;
	public Image tileset;
	public Graphics mapGraphics;
	public int offsetX; //screen position of the map's top-left corner
	public int offsetY;
	public int[] tileData = new int[400]; //20x20 tiles
	public int tileLimit = 77; //tile indices below this block movement
	
	public void load(String name) {
    	// The file is read as big-endian ints, one per tile.
    	InputStream is = getClass().getResourceAsStream("/"+name+".txt");
    	DataInputStream dis = new DataInputStream(is); 
		// A short file leaves later entries unchanged, since each failed read is ignored and the
		// loop keeps going.
		for (int i = 0; i < tileData.length; i++) { //max possible tiles
			try {
				tileData[i] = dis.readInt();
			} catch (Exception e) {}
		}
		try{
			 dis.close(); 
	     }   catch (IOException ioe) {
			 ioe.printStackTrace(); 
	     }
	}
	
	public void load(String name, int xPos, int yPos, Image img) {
		tileset = img;
		// The view size is fixed here and not taken from the arguments.
		scrollHeight = 112;
		scrollWidth = 144;
		load(name);
		buildImage(tileData, 20, 20);
    	offsetX = xPos;
    	offsetY = yPos;
	}
	
	/**
	 * Checks whether moving from the given x/y in the given direction is free of blocking tiles
	 * 
	 * @param direction, current x, current y
	 * @return true / false
	 */
	public boolean canMove(byte direction, int x, int y) {
		int mapX = x - offsetX;
		int mapY = y - offsetY;
		int restX = mapX;
		int restY = mapY;
		boolean answer = true;
		short column = 0;
		short row = 0;
		// Repeated subtraction gives the tile column and row; for example mapX=40 gives column 2
		// and restX 8. Coordinates left of or above the origin stay in tile 0.
		while (restX >= 16) {
			 restX -= 16;
			 column++;
		 }
		 while (restY >= 16) { 
			 restY -= 16;
			 row++;
		 }
		int t = row*20+column; //index of the tile under the coordinates in the 20x20 map
		switch (direction) {
		case 1: //left
			// Multiples of 20 are the first column, so moving left there would wrap to the row
			// above.
			if (t%20 == 0) answer=false; //left map edge
			else if ((tileData[t-1] < tileLimit) & ((mapY-((row*16)+8) <= 8+10) & (mapX-(((column-1)*16)+8) <= 8+10))) //is block + offsets
				answer = false;
			break;
		case 2: //right
			if ((t+1)%20 == 0) answer=false;
			else if ((tileData[t+1] < tileLimit) & ((((row*16)+8) - mapY <= 8+10) & (((column+1)*16)+8) - mapX <= 8+10))
				answer = false;
			break;
		case 3: //up
			if (t-20 < 0) answer=false;
			else if ((tileData[t-20] < tileLimit) & ((mapY-(((row-1)*16)+8) <= 8+8) & (mapX-((column*16)+8) <= 8+8)))
				answer = false;
			break;
		case 4: //down
			// 399 is the last index of the 400-tile map.
			if (t+20 > 399) answer=false;
			else if ((tileData[t+20] < tileLimit) & (((column*16)+8) - mapX <= 8+10) & (((row+1)*16)+8) - mapY <= 8+10)
				answer = false;
			break;
		default:
			break;
		}
		return answer;
	}
	
	/**
	 * Draws the map's tiles from the tileset into image
	 * 
	 * @param map data, height in tiles, width in tiles
	 */
	public void buildImage(int[] tiles, int h, int w) { //height and width in tiles
		image = Image.createImage(w*16, h*16);
		mapGraphics = image.getGraphics();
		byte colMod = 0;
		short rowMod = 0;
		int x = 0;
		int y = 0;
		int index = 0;
		for (int a = 0; a < h; a++) { //a counts how many rows, 
			y = a*16;
			for (int b = 0; b < w; b++) { //b counts how many columns in that row
				x = b*16;
				// For example tile 20 is column 2 and, by the loop below, row 2 of the tileset.
				colMod = (byte)(tiles[index] % 9); //column in the tileset, 9 tiles per row
				int rest = tiles[index];
				while (rest > 8) { 
					rest -= 9;
					rowMod++;
				}
				mapGraphics.setClip(x, y, 16, 16);
				mapGraphics.drawImage(tileset, x-(colMod*16), y-(rowMod*16), Graphics.TOP|Graphics.LEFT);
				//increment to next tile:
				index++;
				rowMod = 0; //reset to go to tile 0 in subsequent loop, if any
			}
		}
	}
}
