import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
	/**
	 * Each set holds two sheet frames; setDirection steps through one set per animation number.
	 */
	private static final byte[] frameSet1 = new byte[] {0,1}; //Used for frames associated with animations
	private static final byte[] frameSet2 = new byte[] {2,3};
	private static final byte[] frameSet3 = new byte[] {4,5};
	private static final byte[] frameSet4 = new byte[] {6,7};
	public boolean dropVisible;
	public boolean boss;
	public byte direction;
	public byte attackDirection;
	public boolean effectDone;
	public byte effectFrame; //frame counter for death effect animation
	public int hp;
	public int attack;
	public int defense;
	public int screenX;
	public int screenY;
	public int frameWidth;
	public int frameHeight;
	public int frame; //the current frame of interest within a sprite
	public short wanderX;
    public short wanderY;
    public byte attackFrame;
    public int lastX;
    public int lastY;
    public boolean wandering;
    public byte attackTimer = 0;
    public boolean returning;
    public boolean chaseHorizontal;
    public byte wanderDir;
	public int chaseX;
	public int chaseY;
	public byte tick = 0;
	private boolean visible;
	public Image image;
	public byte seqIndex;
	public boolean attacking = false;
	
	public AnimatedSprite(Image img, int width, int height) {
		image = img;
		frameWidth = width;
		frameHeight = height;
		
	}
	
    public void setStats(int hp, int attack, int defense) {
    	this.hp = hp;
    	this.attack = attack;
    	this.defense = defense;
    }
	
	public void setPosition(int x, int y) { //initial coordinates for a sprite
		chaseX = x;
		chaseY = y;
	}
	
	/**
	 * Stores the result in screenX for draw; for example offset=10, wanderX=2, chaseX=30 gives 42.
	 */
	public int getScreenX(int offset) {
		screenX = offset + wanderX + chaseX;
		return screenX;
	}
	
	public int getScreenY(int offset) {
		screenY = offset + wanderY + chaseY;
		return screenY;
	}
	
	/**
	 * Indicates whether an AnimatedSprite is "perceptible" to player
	 * 
	 * @param true / false
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public void setFrame(int n) { //allows for static frame display 
		frame = n;
	}
	
	/**
	 * Advances sequence of frames to produce animation according to numerical values
	 * 
	 * @param sequenceNumber
	 */
	public void setDirection(int n) {
		// A new frame is taken only on every fourth call; the call that finds seqIndex past the
		// end resets it without changing frame, so each cycle spends one extra step on the last
		// frame.
		switch (n) {
		case 1:	if (tick == 3) {
					if (seqIndex == frameSet1.length)
						seqIndex = 0;
					else {
						frame = frameSet1[seqIndex];
						seqIndex++;
					}
					tick = 0;
				} else tick++;
			break;
		case 2:	if (tick == 3) {
					if (seqIndex == frameSet2.length)
						seqIndex = 0;
					else {
						frame = frameSet2[seqIndex];
						seqIndex++;
					}
					tick = 0;
				} else tick++;
			break;
		case 3:	if (tick == 3) {
					if (seqIndex == frameSet3.length)
						seqIndex = 0;
					else {
						frame = frameSet3[seqIndex];
						seqIndex++;
					}
					tick = 0;
				} else tick++;
			break;
		case 4:	if (tick == 3) {
					if (seqIndex == frameSet4.length)
						seqIndex = 0;
					else {
						frame = frameSet4[seqIndex];
						seqIndex++;
					}
					tick = 0;
				} else tick++;
			break;
		}
	}
	
	/**
	 * Increments the frame once every 11 calls
	 * 
	 */
	public void nextFrame() {
		// The post-increment compares the old value, so frame rises on the eleventh call and tick
		// returns to 0.
		if (tick++ == 10) {
			frame++;
			tick = 0;
		}
	}
	
	public int getFrame() {
		return frame;
	}
	
	public void paint(Graphics g, Image deathEffect, Image bossMarker) {
		if (visible) { //draw main animation, if any
			g.setClip(screenX, screenY, frameWidth, frameHeight);
			// The sheet is one row of frames; shifting left by frame*frameWidth puts the wanted
			// frame inside the clip.
			g.drawImage(image, screenX - (frame*frameWidth), screenY, Graphics.TOP|Graphics.LEFT);
			if (boss) { //marker drawn centered above the sprite
				// The clip is widened to the full 176x208 screen so the marker above the sprite
				// is not cut off.
				g.setClip(0,0,176,208);
				g.drawImage(bossMarker, (screenX + ((frameWidth-6)/2)), screenY-10, Graphics.TOP|Graphics.LEFT);
			}
		}
		// Runs only after hp reaches zero, for five calls with effectFrame 0 to 4, using
		// 32-pixel-wide effect frames.
		if ((!effectDone) & (hp <= 0)) { //draw death effect, if any
			g.setClip(screenX, screenY, 32, 40);
			g.drawImage(deathEffect, screenX - (effectFrame*32), screenY-5, Graphics.TOP|Graphics.LEFT);
			effectFrame++;
			if (effectFrame > 4) {
				effectDone = true; dropVisible = true;
			}
		}
	}

}
