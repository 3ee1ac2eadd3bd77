/*
 * Holds the player's position, stats, and potion and material counts, and picks sprite-sheet
 * frames for walking, sword swings, held attack poses and a flashing spin. Each setAnimation call
 * advances the chosen sequence by one step and updates frame, plus hitIndex for swings and
 * flashes. paint draws that frame and, while animating is set and hitIndex is not 12, a slice of
 * attackImage. frameIdx, effectTick and cycles carry progress between calls, and setAnimation
 * clears animating when a swing, pose or flash ends.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Character {
	private static final byte[] moveFrames1 = new byte[] {9,10,11};
	private static final byte[] moveFrames2 = new byte[] {3,4,5};
	private static final byte[] moveFrames3 = new byte[] {6,7,8};
	private static final byte[] moveFrames4 = new byte[] {0,1,2};
	private static final byte[] swingFrames1 = new byte[] {21,22,23};
	private static final byte[] swingFrames2 = new byte[] {12,13,14};
	private static final byte[] swingFrames3 = new byte[] {15,16,17};
	private static final byte[] swingFrames4 = new byte[] {18,19,20};
	private static final byte[] flashFrames = new byte[] {20,23,17,14}; //flashing
	private static final byte[] flashHitIndices = new byte[] {11,2,8,5};
	/**
	 * Each row is {x offset from posX, y offset from posY, x of the slice inside attackImage,
	 * slice width}; paint uses a fixed height of 16.
	 */
	private static final int[][] hitBoxes = new int[][] {{-9,4,148,14},{-7,10,162,14},{-12,10,176,17},{16,3,0,14},{14,10,14,14},{16,10,28,17},{12,-3,45,7},{1,1,52,10},{-7,1,62,34},{2,-2,96,8},{7,19,104,10},{-7,18,114,34}};
	private static final byte[] swingHitIndices1 = new byte[] {0,1,2};
	private static final byte[] swingHitIndices2 = new byte[] {3,4,5};
	private static final byte[] swingHitIndices3 = new byte[] {6,7,8};
	private static final byte[] swingHitIndices4 = new byte[] {9,10,11};
	public boolean canHit;
	/**
	 * 12 is one past the last hitBoxes row and means no attack overlay; paint skips the overlay
	 * while it holds.
	 */
	private int hitIndex = 12;
	private int frameWidth;
	private int frameHeight;
	public boolean attacking;
	public int maxHp = 100;
	public int hp = 100;
	public int attack = 10;
	public int defense = 10;
	public int maxMp = 20;
	public int mp = 20;
	public int[] materials = new int[6];
	public int hpPotions = 20;
	public int mpPotions = 20;
	private Image attackImage;
	public byte cycles;
	public int frame; //index into the sprite sheet, 12 frames per row
	private int posX;
	private int posY;
	private Image sprites;
	public byte attackType = 0; //while 2, the attack overlay is not drawn
	public int frameIdx = 0;
	public boolean animating;
	public byte effectTick;

	public int getX() {
		return posX;
	}
	
	public int  getY() {
		return posY;
	}
	
	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}
	
	public void move(int dx, int dy) {
		posX = posX + dx;
		posY = posY + dy;
	}
	
	public Character(Image img, int width, int height, Image hit) {
		sprites = img;
		attackImage = hit;
		frameWidth = width;
		frameHeight = height;
	}
	
	public void setAnimation(int n) { //advances animation as per input value if not at end of sequence
		switch (n) {
		// Walk cases 1-4 show three frames, then spend one call resetting frameIdx without
		// changing frame; starting from frameIdx 0, case 1 shows 9, 10, 11, 11, then 9 again.
		case 1:	
			if (frameIdx >= moveFrames1.length) {
					frameIdx = 0;
			} else {
					frame = moveFrames1[frameIdx];
					frameIdx++;
			}
			break;
		case 2:	if (frameIdx >= moveFrames2.length) {
					frameIdx = 0;
				} else {
					frame = moveFrames2[frameIdx];
					frameIdx++;
				}
			break;
		case 3:	if (frameIdx >= moveFrames3.length) {
					frameIdx = 0;
				} else {
					frame = moveFrames3[frameIdx];
					frameIdx++;
				}
			break;
		case 4:	if (frameIdx >= moveFrames4.length) {
					frameIdx = 0;
				} else {
					frame = moveFrames4[frameIdx];
					frameIdx++;
				}
			break;
		// Swing cases 5-8 show three frames with their hit boxes. The fourth call ends the swing,
		// returns to that direction's first walk frame and hides the overlay. frameIdx stays at 3,
		// so later calls repeat this rest pose until frameIdx is set back.
		case 5:	if (frameIdx >= swingFrames1.length) {
					animating = false;
					frame = 9;
					hitIndex = 12;
				} else {
					frame = swingFrames1[frameIdx];
					hitIndex = swingHitIndices1[frameIdx];
					frameIdx++;
				}
			break;
		case 6:	if (frameIdx >= swingFrames2.length) {
					animating = false;
					frame = 3;
					hitIndex = 12;
				} else {
					frame = swingFrames2[frameIdx];
					hitIndex = swingHitIndices2[frameIdx];
					frameIdx++;
				}
			break;
		case 7:	if (frameIdx >= swingFrames3.length) {
					animating = false;
					frame = 6;
					hitIndex = 12;
				} else {
					frame = swingFrames3[frameIdx];
					hitIndex = swingHitIndices3[frameIdx];
					frameIdx++;
				}
			break;
		case 8:	if (frameIdx >= swingFrames4.length) {
					animating = false;
					frame = 0;
					hitIndex = 12;
				} else {
					frame = swingFrames4[frameIdx];
					hitIndex = swingHitIndices4[frameIdx];
					frameIdx++;
				}
			break;
		// Pose cases 9-12 hold one frame with attacking true; the post-increment ends the pose on
		// the 16th call, when effectTick was 15.
		case 9:	frame = 26;
				attacking = true;
				if (effectTick++ == 15) {
					effectTick = 0;
					animating=false;
					frame = 9;
					attacking = false;
				}
			break;
		case 10:frame = 24;
				attacking = true;
				if (effectTick++ == 15) {
					effectTick = 0;
					animating=false;
					frame = 3;
					attacking = false;
				}
			break;
		case 11:frame = 28;
				attacking = true;
				if (effectTick++ == 15) {
					effectTick = 0;
					animating=false;
					frame = 6;
					attacking = false;
				}
			break;
		case 12:frame = 31;
				attacking = true;
				if (effectTick++ == 15) {
					effectTick = 0;
					animating=false;
					frame = 0;
					attacking = false;
				}
			break;
		// Each flash pass shows four frames whose hit boxes are the last entries of the four swing
		// sets, then spends one call resetting frameIdx.
		case 13:if (frameIdx >= flashFrames.length) {
					 frameIdx = 0;
					 // cycles counts finished passes; the post-increment stops on the sixth pass
					 // and resets attackType.
					 if (cycles++ == 5) { //stops after 6 flash cycles
						  animating = false;
						  cycles = 0;
						  attackType = 0;
					 }
				 } else {
					 frame = flashFrames[frameIdx];
					 hitIndex = flashHitIndices[frameIdx];
					 frameIdx++;
				}
		default:
			break;
		}
	}
	
	public void paint(Graphics g) {
		byte row = 0;
		// Rows hold 12 frames; for example frame 26 becomes column 2, row 2. frame itself is kept.
		int column = frame;
		while (column > 11) {
			column = column-12;
			row++;
		}
		g.setClip(posX, posY, frameWidth, frameHeight);
		// Sheet rows sit 27 pixels apart; shifting the sheet left and up places the chosen cell
		// inside the frame-sized clip.
		g.drawImage(sprites, posX - (column*frameWidth), posY-(row*27), Graphics.TOP|Graphics.LEFT);
		if ((animating) & (hitIndex != 12) & (attackType != 2)) {
			// Shifting the draw left by the slice's source x places that slice of attackImage
			// inside the hit-box clip.
			g.setClip(posX+hitBoxes[hitIndex][0], posY+hitBoxes[hitIndex][1], hitBoxes[hitIndex][3], 16);
			g.drawImage(attackImage, posX+hitBoxes[hitIndex][0]-hitBoxes[hitIndex][2], posY+hitBoxes[hitIndex][1], Graphics.TOP|Graphics.LEFT);
		}
	}
}
