/*
 * Runs a top-down action game on a fixed 176 by 208 full-screen canvas. A background thread
 * started by the constructor loops every 30 ms, advancing the world when gameState is 2 and then
 * forcing a repaint, while the key callbacks change the same fields directly. gameState picks the
 * phase: 0 splash, 1 main menu, 2 play, 3 loading a map's enemies, 4 ending credits. paint does
 * more than draw: it loads resources after the splash, builds enemies while loading, raises stage
 * when a boss falls, and runs the death and ending fades. Progress lives in stage, which gates
 * village exits and jade crafting, and in the player's materials and potions, which saveProgress
 * writes through RecordStorage.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Fields are read and written by three callers: the game thread in run, the key callbacks, and
 * paint. run calls serviceRepaints after each update, so each world update is followed by a
 * finished paint before the next update starts. loadResources has to run before any menu or play
 * code, because it creates the map, the player and most images.
 */
public class GameCanvas extends FullCanvas implements Runnable {
   /**
    * Used only to measure string widths for centering the death message and the ending lines;
    * drawString itself uses whatever font the Graphics object already carries.
    */
   private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
   /**
    * Help screen lines, shown 9 per page by paintMainMenu. The 62 entries fill pages 0 to 5 and
    * leave 8 lines on page 6, which is why the page keys in keyPressed stop at 6.
    */
   private static final String[] helpText = new String[]{"-Введение-", "Эта история боя", "между монахом", "и призраком.            ", "[Действия]", "Левый софт: Выбор/", "Меню, Правый софт:", "Сброс/Меню.", "Кнопка/Кнопки 2/4/6/8:", "Верх/Низ/Лево/Право", "Кн. 5: Норм. Атака", "Кн. 1: Аптечка", "Кн. 3: Магия", "Кн. 7: Выстрел", "Кн. 9: Меню", "[ ВНИМАНИЕ !]", "Для прохода на", "следующий уро-", "вень, нужно", "развить какой", "нибудь", "навык!", "И Нужно", "открыть тайну", "Нефритового", "рецепта.", "Собирая", "кристалы", "развивайте и", "прокачивайте", "игрока.", "Нефритовый", "рецепт", "- самая главная", "вещь в игре.", "В игре", "- есть два", "спец. навыка.", "можете выбрать", "один.", "Если проиграете,", "будете отправлены", "назад к хижине.", " О игре", "---", "Перевод:", "@Иван Петров.", " Комментарии по", "переводу можете", "написать на", "ICQ:", "123456789.", "***", "", "Жду ваших", "Комментарий и", "Предложений", "===", "Специально для", "сайта:", "www.site.example", "***"};
   /**
    * Top y of the first ending line. The ending state moves it up 1 pixel per paint, starting at
    * 208, the screen height. At -150 it is put back to 208 and the game returns to the menu, so
    * all 5 lines, 25 pixels apart, scroll through first.
    */
   public short creditsY = 208;
   /**
    * Shown by the ending state, each line centered with font.stringWidth.
    */
   private static final String[] endingText = new String[]{"Монах нанес пораже-", "ние призраку!", "Большая история", "закончилась", "очень быстро!"};
   /**
    * Village dialog for stages 0 and 1. Each entry is two lines drawn at y 160 and 180, and entry
    * i is spoken by openingSpeakers[i].
    */
   private static final String[][] openingDialog = new String[][]{{"Плохой парень!", ""}, {"Ау! Почему вы бьете", "меня по голове?"}, {"Ты был рожден,", "чтобы быть глупым!"}, {"У тебя есть", "чувства?"}, {"Да! Моя голова", "очень болит."}, {"Ты", "голодный!?"}, {"Пахнет злом.", ""}, {"Ммм... Бедро? Моё", "любимое бедрышко?"}, {"……", ""}, {"Бедрышко....", ""}, {"Читай по губам:", "чувствую пахнет"}, {"демоном на севере.", "Просто иди..."}, {"Если это маленький", "призрак, просто "}, {"убей его.", "Будет сложно,"}, {"но без победы", "не возвращайся."}, {"Хорошо ……", ""}, {"Иди! Выясни", "кто"}, {"сильнее...", ""}};
   /**
    * Speaker codes read by drawDialog: 0 draws the master's label, 1 the pupil's, 2 an ellipsis.
    * drawDialog ends a dialog when dialogIndex reaches this array's length, so the speaker array
    * decides how many entries are shown.
    */
   private static final byte[] openingSpeakers = new byte[]{0, 1, 0, 0, 1, 0, 0, 1, 1, 2, 0, 0, 0, 0, 0, 1, 0, 0};
   /**
    * Dialog for stages 2 and 3, paired index for index with batSpeakers.
    */
   private static final String[][] batDialog = new String[][]{{"Какая большая ", "Летучая мышь!"}, {"Ужасная.", ""}, {"Убил её?", ""}, {"Я нанес", "ей поражение"}, {"не совместимое", "с жизнью."}, {"Она жалко", "сдохла..."}, {"Где её мясо?", ""}, {"Мясо?", ""}, {"В Такой огромной", "летучей мыше"}, {"должно быть ", "много мяса."}, {"Принеси его!", ""}, {"Нет.....Нет.....", "Я не могу……"}, {"……", ""}, {"Ты сделал это", "только что. Почему"}, {"же сейчас нет?", ""}, {"Как мог он", "иметь мясо?"}, {"Заткнись! Делай", "что сказано."}, {"Ты съел его", "что ли?"}, {"Запах мяса", "от тебя."}, {"Иди на проверку!", ""}, {"Я не ем мясо……", ""}, {"Так", "Ты"}, {"же голоден.", ""}};
   private static final byte[] batSpeakers = new byte[]{1, 1, 0, 1, 1, 1, 0, 1, 0, 0, 0, 1, 1, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0};
   /**
    * Dialog for stages 4 and 5, drawn with demonSpeakers.
    */
   private static final String[][] demonDialog = new String[][]{{"Я тут!", ""}, {"Я чувствую на", "юге нечесть."}, {"Посмотреть что", "там!?"}, {"И где же", "мясо?"}, {"Ты шутишь? Какое", "мясо у демона!"}, {"Но Ты сказал что", "принесешь мясо!"}, {"Вы против?", ""}, {"Нет……", ""}, {"Это хорошо!", ""}, {"Да сэр!", ""}};
   private static final byte[] demonSpeakers = new byte[]{1, 0, 1, 0, 1, 0, 1, 0, 1};
   /**
    * Dialog for stage 6, drawn with finalSpeakers.
    */
   private static final String[][] finalDialog = new String[][]{{"……", ""}, {"……", ""}, {"……", ""}, {"Удар!", ""}, {"Ооооу!", ""}, {"Ты хочешь насла-", "диться избиением? "}, {"Перестань молчать!", ""}, {"……", ""}, {"Что!?", ""}, {"Нет! Жду", "вашу команду!"}, {"……", ""}, {"Хочу сделать", "что то для вас."}, {"……", "……"}, {"Хороший мальчик! ", "Я дам тебе"}, {"последнее задание", "на кладбище."}, {"Да сэр!", ""}};
   private static final byte[] finalSpeakers = new byte[]{1, 0, 1, 2, 1, 0, 0, 1, 0, 1, 1, 1, 1, 0, 0, 1};
   /**
    * Set when the player dies and cleared by drawStatusBar at the end of the death fade. While it
    * is set, handlePlayKey ignores every key.
    */
   public boolean inputLocked;
   /**
    * Entry of the current village dialog. handleGameKey resets it to 0 when a dialog opens and
    * adds 1 on key 5 or the -5 key. drawDialog closes the dialog once it equals the speaker count.
    */
   public byte dialogIndex;
   /**
    * Help page shown by paintMainMenu, kept within 0 to 6 by keyPressed.
    */
   public byte helpPage;
   /**
    * Main menu sub-screen: 0 the entry list, 1 the sound on/off box, 2 the help text. Confirming
    * an entry in handleMainMenuKey moves to 1 or 2, and the back keys in keyPressed return to 0.
    */
   public byte menuSubState;
   /**
    * Set once the constructor has started the game thread; hideNotify pauses only after that.
    */
   public boolean started = false;
   /**
    * Skill picked on the pause menu's skill screen. False makes key 7 cast magic (attack type 2)
    * and true fires the shot (type 3); drawStatusBar shows the matching icon.
    */
   public boolean shotChosen;
   /**
    * Crafting rows, indexed by menuTopIndex + menuCursor. Rows 0 to 7 are potion batches, even
    * rows HP and odd rows MP, and rows 8 to 10 are the three jades that advance stage.
    */
   public static final String[] itemNames = new String[]{" HP*1", " MP*1", " HP*2", " MP*2", " HP*3", " MP*3", " HP*5", " MP*5", "Нефрит силы", "Нефрит мудрости", "Нефрит смелости"};
   /**
    * Text shown on the crafting screen after a successful craft of the same row, when craftResult
    * is 1.
    */
   public static final String[] itemDescriptions = new String[]{"Сделана Бутыль с HP.", "Сделана Бутыль с MP.", " 2 бутыли с HP", " 2 бутыли с MP.", " 3 бутыли с HP", " 3 бутыли с MP", " 5 бутылей с HP", " 5 бутылей с MP", "Открыта равнина", "Открыт лес", "Открыто кладбище"};
   /**
    * Result line of the crafting screen: 0 shows the selected row's name, 1 its success text, 2
    * the no-material message, 3 the wrong-stage message for jades, and 4 the message for a potion
    * stock at its cap. Cursor moves and leaving the screen set it back to 0.
    */
   public byte craftResult;
   /**
    * Material cost per crafting row, one column per material slot 0 to 5. The crafting code in
    * handlePauseMenuKey reads only the two nonzero columns of each row, while paintPauseMenu
    * prints all six for the selected row. Each jade costs 10 each of the same material pair as the
    * potion rows just before it: rows 0-1, 2-3 and 4-5.
    */
   public static final int[][] recipeCosts = new int[][]{{1, 1, 0, 0, 0, 0}, {1, 1, 0, 0, 0, 0}, {0, 1, 1, 0, 0, 0}, {0, 1, 1, 0, 0, 0}, {0, 0, 1, 1, 0, 0}, {0, 0, 1, 1, 0, 0}, {0, 0, 0, 0, 1, 1}, {0, 0, 0, 0, 1, 1}, {10, 10, 0, 0, 0, 0}, {0, 10, 10, 0, 0, 0}, {0, 0, 10, 10, 0, 0}};
   /**
    * X positions of the six material columns on the crafting screen. They are shared by the
    * held-amount row at y 28 and the cost row at y 130, so each cost sits under its stock.
    */
   public static final int[] materialColumnsX = new int[]{10, 38, 65, 92, 119, 146};
   /**
    * True while a village dialog is on screen; play keys then only advance it.
    */
   public boolean dialogOpen;
   /**
    * Starts the death fade in drawStatusBar. playerDamage sets it on a lethal hit, and it is
    * cleared when the player respawns in the village.
    */
   public boolean playerDead;
   public Image cursorImage;
   /**
    * Horizontal shift into masterImage that chooses the master's frame; see the village branch of
    * paint.
    */
   public byte masterFrameOffset;
   /**
    * Counts village paints from 0 to 60 for the master's two-frame idle cycle.
    */
   public byte frameCounter;
   /**
    * Story progress from 0 to 6. In play, odd values come from beating the bosses of maps 4, 8 and
    * 12 (checked in paint), and even values above 0 come from crafting jade rows 8, 9 and 10.
    * Above 1, 3 and 5 it opens the village's east, south and west exits and hides the matching
    * bushes. It also picks the village dialog and is saved as saveBuffer[6].
    */
   public int stage = 0;
   /**
    * First crafting row in the three-row window, 0 to 8, so the window never runs past row 10.
    */
   public byte menuTopIndex;
   /**
    * Highlighted line of the crafting window, 0 to 2.
    */
   public byte menuCursor;
   /**
    * Pause menu screen: 0 the list, 1 the skill choice, 2 crafting.
    */
   public byte menuScreen;
   /**
    * Highlighted entry, shared by the main menu and the pause menu list. It is reset to 0 on
    * returning to the main menu so it stays inside the shorter list.
    */
   public byte selection;
   /**
    * Ends the loop in run, which then calls notifyDestroyed. Only the exit entry of the main menu
    * sets it.
    */
   public boolean exitRequested;
   /**
    * Set by the first save from the pause menu. It switches the main menu to the 5-entry label set
    * with a load entry at index 1; without it that label is skipped and the menu has 4 entries.
    */
   public boolean extendedMenu;
   public MIDlet midlet;
   /**
    * Canvas size the whole layout is drawn for; only the splash asks getWidth and getHeight
    * instead.
    */
   public int screenWidth = 176;
   public int screenHeight = 208;
   /**
    * Background handed to map.load. Exits between maps of one area reuse it unchanged, so it must
    * already hold that area's image.
    */
   public Image mapBackground;
   /**
    * Persistent store for the 9 values of saveBuffer. On load they are read back one at a time by
    * slot number 1 to 9.
    */
   public RecordStorage save = new RecordStorage();
   /**
    * Save layout: 0 to 5 are material counts, 6 is stage, 7 HP potions, 8 MP potions. saveProgress
    * fills it, and the load entry of handleMainMenuKey reads it back in the same order.
    */
   private int[] saveBuffer = new int[9];
   /**
    * Collision and scrolling state. offsetX and offsetY are the screen position of the map image's
    * top-left corner, so a map position is a screen position minus these offsets.
    */
   public TileMap map;
   /**
    * The monk, positioned in screen coordinates; movePlayer either moves it or scrolls the map
    * under it.
    */
   public Character player;
   /**
    * The four enemies of the current map, rebuilt by paintLoading on every entry. The update,
    * paint and hit loops all walk the four slots and expect each one to hold a sprite.
    */
   public AnimatedSprite[] enemies = new AnimatedSprite[4];
   public Image materialIcons;
   public Image rootImage;
   public Image mainMenuImage;
   public Image masterImage;
   public Image dialogBox;
   public Image weaponEffectImage;
   public Image enemyAttackImage;
   public Image enemyImage;
   public Image projectileImage;
   /**
    * Labels of the current menu: the large set of 4 or 5 images on the main menu, and the small
    * set of 5 during play, where the pause menu draws all five.
    */
   public Image[] menuLabels;
   /**
    * Resource names of the large main menu labels. Index 1 is the load entry, used only when
    * extendedMenu is set.
    */
   public String[] largeMenuNames = new String[]{"L_menu0", "L_menu1", "L_menu2", "L_menu3", "L_menu4"};
   /**
    * Resource names of the five pause menu labels, loaded when play starts.
    */
   public String[] smallMenuNames = new String[]{"S_menu0", "S_menu1", "S_menu2", "S_menu3", "S_menu4"};
   public Image menuMarkerImage;
   public Image statusBarImage;
   public Image skillIcon;
   public Image optionBox;
   public Image soundToggleImage;
   public Image digitsImage;
   public Image craftingBackground;
   public Image deathEffect;
   public Image soundLabel;
   public Image skillChoiceImage;
   public Image bushImage;
   public Image clawImage;
   public Image poisonImage;
   public Image boomEffect;
   public Image soulDigitsImage;
   public Image splashLogo;
   public Image logo1;
   public Image logo2;
   public Image bossMarker;
   /**
    * Frame counter used by several phases: splash ticks 0 to 81, the death fade in steps of 4 up
    * to 120, and the final fade up to 125. All of these end values fit in a byte, whose maximum is
    * 127.
    */
   public byte animTimer;
   /**
    * Off until the sound box turns it on; playMusic does nothing while it is false.
    */
   public boolean musicOn;
   /**
    * Frame of the spinning menu markers, cycling from 0 to 8.
    */
   public byte frameTick;
   /**
    * MIDI players created once in loadResources and started by number in playMusic: 1 normal
    * attack, 2 magic, 3 shot, 4 menu confirm, 5 death.
    */
   public Player track1;
   public Player track2;
   public Player track3;
   public Player track4;
   public Player track5;
   /**
    * While true, run skips all world updates and paint shows the pause menu. It is set by key 9 or
    * the -7 key in play and by hideNotify, and cleared from the pause menu.
    */
   private boolean paused;
   /**
    * Current area: 0 is the village, 1 to 16 the combat maps. It selects the update routine in
    * run, the exits in checkMapTransition, the enemies in paintLoading, the enemy attack style,
    * and the material each drop gives.
    */
   private byte mapId = 0;
   /**
    * Direction held down: 0 none, 1 left, 2 right, 3 up, 4 down. A key press sets it and a key
    * release outside the pause clears it. movePlayer applies it on every tick, so holding a key
    * keeps walking.
    */
   public byte walkDirection;
   /**
    * Last direction walked, using the same codes. It aims attacks and projectiles and stays set
    * after the key is released.
    */
   public byte facing = 1;
   public byte gameState;
   /**
    * Set when an attack starts. applyAttackHits consumes it, so a normal swing tests for hits only
    * once.
    */
   public boolean attackHit;
   /**
    * Copy of the player's screen position taken on each update. Exits, enemy AI, projectile
    * placement and enemy hit tests read this copy.
    */
   public int playerX;
   public int playerY;
   public Random random = new Random();
   /**
    * True once the magic projectile has hit a wall or an enemy and is playing its impact frames.
    */
   public boolean projectileImpact;
   /**
    * Impact frame counter. 3 is its rest value, so the increment in paintProjectile makes the
    * first impact frame 4.
    */
   public byte projectileFrame = 3;
   /**
    * Screen position of the projectile; it is also moved onto the enemy it hits.
    */
   public int projectileX;
   public int projectileY;
   /**
    * Screen position of the root and explosion effects. The root fixes the player's spot, while
    * the explosion follows the attacking enemy.
    */
   public int effectX;
   public int effectY;

   /**
    * Loads the splash images and then starts the thread that drives every later phase. gameState
    * starts at 0, so the first paints show the splash.
    */
   public GameCanvas(MIDlet midlet) {
      this.midlet = midlet;
      this.loadLogos();
      (new Thread(this)).start();
      this.started = true;
   }

   /**
    * Loads the splash images from the JAR root. On failure the stack trace is printed and the
    * field stays null; paint draws splashLogo during the splash.
    */
   public void loadLogos() {
      try {
         this.splashLogo = Image.createImage("/logo.png");
         this.logo1 = Image.createImage("/logo1.png");
         this.logo2 = Image.createImage("/logo2.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Starts a new game in the village at its usual start offset (-144, -112), with a fresh monk
    * at stage 0.
    */
   public void resetMap() {
      // Loading state first. handleMainMenuKey sets gameState to 2 right after this returns;
      // paintLoading would do the same for the village, since it builds no enemies there.
      this.gameState = 3;
      this.stage = 0;

      try {
         // A new Character replaces the old one. It takes weaponEffectImage, so loadResources must
         // already have loaded that image.
         this.player = new Character(Image.createImage("/person.png"), 21, 27, this.weaponEffectImage);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.player.setPosition(75, 120);

      try {
         this.mapBackground = Image.createImage("/cunziig.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.map.load("nummap0", -144, -112, this.mapBackground);
      // tileLimit goes with the background image and is reassigned whenever a different background
      // is loaded; the village always uses 77.
      this.map.tileLimit = 77;
      this.mapId = 0;
      this.player.frame = 0;
   }

   /**
    * Loads every image, menu label and MIDI player, then creates the map and loads the village. It
    * runs once, from paint on splash tick 81. All loads share one try, so a failing resource skips
    * every load after it.
    */
   public final void loadResources() {
      try {
         this.bossMarker = Image.createImage("/biaozi.png");
         this.mainMenuImage = Image.createImage("/zhumenu.png");
         this.soundLabel = Image.createImage("/yinxianxg.png");
         this.soundToggleImage = Image.createImage("/musicchange.png");
         this.dialogBox = Image.createImage("/duihuakuan.png");
         this.soulDigitsImage = Image.createImage("/hunnumber.png");
         this.materialIcons = Image.createImage("/baosi.png");
         this.boomEffect = Image.createImage("/youlinbaopo.png");
         this.rootImage = Image.createImage("/shuyaogj.png");
         this.poisonImage = Image.createImage("/duqi.png");
         this.clawImage = Image.createImage("/zuazi.png");
         this.bushImage = Image.createImage("/sitou.png");
         this.skillChoiceImage = Image.createImage("/gongjifs.png");
         this.deathEffect = Image.createImage("/bz.png");
         this.masterImage = Image.createImage("/shifu.png");
         this.craftingBackground = Image.createImage("/lhmenu.png");
         this.digitsImage = Image.createImage("/number.png");
         this.optionBox = Image.createImage("/music.png");
         this.skillIcon = Image.createImage("/zhaoshi.png");
         // The main menu gets 5 labels when a save exists (extendedMenu), otherwise 4 with label
         // 1, the load entry, left out. handleMainMenuKey numbers its entries the same way.
         if (this.extendedMenu) {
            this.menuLabels = new Image[5];

            for(int i = 0; i < 5; ++i) {
               this.menuLabels[i] = Image.createImage("/" + this.largeMenuNames[i] + ".png");
            }
         } else {
            this.menuLabels = new Image[4];
            int labelIndex = 0;

            for(int i = 0; i < 5; ++i) {
               if (i != 1) {
                  this.menuLabels[labelIndex] = Image.createImage("/" + this.largeMenuNames[i] + ".png");
                  ++labelIndex;
               }
            }
         }

         this.menuMarkerImage = Image.createImage("/kaijibagua.png");
         this.statusBarImage = Image.createImage("/xuechao.png");
         this.cursorImage = Image.createImage("/xzan.png");
         this.weaponEffectImage = Image.createImage("/wqxg.png");
         this.projectileImage = Image.createImage("/daofu.png");
         // The player is built after weaponEffectImage because the Character is given that image.
         this.player = new Character(Image.createImage("/person.png"), 21, 27, this.weaponEffectImage);
         this.player.setPosition(75, 120);
         this.mapBackground = Image.createImage("/cunziig.png");
         // The players are created once and reused; playMusic only calls start on them.
         this.track1 = Manager.createPlayer(this.getClass().getResourceAsStream("/1.mid"), "audio/midi");
         this.track2 = Manager.createPlayer(this.getClass().getResourceAsStream("/2.mid"), "audio/midi");
         this.track3 = Manager.createPlayer(this.getClass().getResourceAsStream("/3.mid"), "audio/midi");
         this.track4 = Manager.createPlayer(this.getClass().getResourceAsStream("/12.mid"), "audio/midi");
         this.track5 = Manager.createPlayer(this.getClass().getResourceAsStream("/9.mid"), "audio/midi");
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Outside the try, so the map and the village exist even if a resource failed. resetMap,
      // paint and movePlayer all use map.
      this.map = new TileMap();
      this.map.load("nummap0", -144, -112, this.mapBackground);
   }

   /**
    * Starts one of the five preloaded MIDI players by number while music is on. Other numbers do
    * nothing, and exceptions from start are only printed.
    */
   public final void playMusic(int track) {
      if (this.musicOn) {
         try {
            switch(track) {
            case 1:
               this.track1.start();
               break;
            case 2:
               this.track2.start();
               break;
            case 3:
               this.track3.start();
               break;
            case 4:
               this.track4.start();
               break;
            case 5:
               this.track5.start();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   public final void keyPressed(int keyCode) {
      // Routes a key by phase: the main menu (1) and play (2) take keys, while the splash, loading
      // and ending states ignore them. Codes 48 to 57 are the number keys 0 to 9, and negative
      // codes are the FullCanvas arrow and soft keys.
      switch(this.gameState) {
      case 1:
         switch(this.menuSubState) {
         case 0:
            this.handleMainMenuKey(keyCode);
            return;
         case 1:
            // Sound box: a soft key or key 5 closes it, right (-4 or 6) turns music off, and left
            // (-3 or 4) turns it on. Turning music on starts no track; the next playMusic call
            // does.
            switch(keyCode) {
            case -6:
            case -5:
            case 53:
               this.menuSubState = 0;
               return;
            case -4:
            case 54:
               this.musicOn = false;
               return;
            case -3:
            case 52:
               this.musicOn = true;
               return;
            default:
               return;
            }
         case 2:
            // Help screen: -7 closes it, and down and up page through the help text.
            switch(keyCode) {
            case -7:
               this.menuSubState = 0;
               return;
            case -2:
            case 56:
               // The help text is paged 9 entries per page, pages 0 to 6. paintMainMenu draws the 9
               // lines of a page and stops at the end of the array.
               if (this.helpPage < 6) {
                  ++this.helpPage;
               }

               return;
            case -1:
            case 50:
               if (this.helpPage > 0) {
                  --this.helpPage;
               }

               return;
            default:
               return;
            }
         default:
            return;
         }
      case 2:
         this.handleGameKey(keyCode);
         return;
      default:
      }
   }

   /**
    * Play-phase keys. While paused the pause menu takes them; an open dialog only advances on key
    * 5 or -5; otherwise handlePlayKey moves or attacks. The dialog check at the end runs for every
    * key.
    */
   public final void handleGameKey(int keyCode) {
      if (!this.paused) {
         if (!this.dialogOpen) {
            this.handlePlayKey(keyCode);
         } else if (keyCode == 53 || keyCode == -5) {
            ++this.dialogIndex;
         }
      } else {
         this.handlePauseMenuKey(keyCode);
      }

      // Opens the master's dialog on the -6 or -5 key in the village when the player's map
      // position is within 25 pixels of (220, 180), where paint draws the master. At the start
      // offset (-144, -112) with the player at (75, 120), the map position is (219, 232): x is 1
      // away but y is 52 away, so nothing opens. Attacks do nothing in the village, so -5 here
      // cannot also swing.
      if ((keyCode == -6 || keyCode == -5) & !this.dialogOpen & this.mapId == 0 && Math.abs(this.player.getX() - this.map.offsetX - 220) < 25 & Math.abs(this.player.getY() - this.map.offsetY - 180) < 25) {
         this.dialogOpen = true;
         this.dialogIndex = 0;
      }

   }

   /**
    * Main menu list. Up and down wrap within 0 to 4 or 0 to 3 depending on extendedMenu, and
    * confirm plays track 4 and acts on the entry. Both lists keep the order new game, load (with a
    * save only), sound, help, exit.
    */
   public final void handleMainMenuKey(int keyCode) {
      switch(keyCode) {
      case -2:
      case 56:
         ++this.selection;
         if (this.extendedMenu) {
            if (this.selection == 5) {
               this.selection = 0;
            }
         } else if (this.selection == 4) {
            this.selection = 0;
         }
         break;
      case -1:
      case 50:
         --this.selection;
         if (this.extendedMenu) {
            if (this.selection == -1) {
               this.selection = 4;
            }
         } else if (this.selection == -1) {
            this.selection = 3;
         }
         break;
      case -6:
      case -5:
      case 53:
         this.playMusic(4);
         int i;
         // With a save present the entries are 0 new game, 1 load, 2 sound, 3 help, 4 exit.
         if (this.extendedMenu) {
            switch(this.selection) {
            case 0:
               try {
                  // Play uses the small set of 5 labels, which the pause menu draws.
                  this.menuLabels = new Image[5];

                  for(i = 0; i < 5; ++i) {
                     this.menuLabels[i] = Image.createImage("/" + this.smallMenuNames[i] + ".png");
                  }
               } catch (IOException e) {
                  e.printStackTrace();
               }

               // New game: a fresh player in the village, then straight to play.
               this.resetMap();
               this.gameState = 2;
               break;
            case 1:
               if (this.extendedMenu) {
                  // Load: slots 1 to 9 go into saveBuffer and from there into the current player.
                  // resetMap is not called, so the current map and player position stay as they
                  // were.
                  for(i = 0; i < this.saveBuffer.length; ++i) {
                     this.saveBuffer[i] = this.save.read(i + 1);
                  }

                  for(i = 0; i < this.player.materials.length; ++i) {
                     this.player.materials[i] = this.saveBuffer[i];
                  }

                  this.stage = this.saveBuffer[6];
                  this.player.hpPotions = this.saveBuffer[7];
                  this.player.mpPotions = this.saveBuffer[8];
                  // Attack and defense are the starting 10 raised by 6 per saved stage level. For
                  // example, stage 4 gives 34 each.
                  this.player.defense = 10 + 6 * this.stage;
                  this.player.attack = 10 + 6 * this.stage;

                  try {
                     this.menuLabels = new Image[5];

                     for(i = 0; i < 5; ++i) {
                        this.menuLabels[i] = Image.createImage("/" + this.smallMenuNames[i] + ".png");
                     }
                  } catch (IOException e) {
                     e.printStackTrace();
                  }

                  this.gameState = 2;
               }
               break;
            case 2:
               this.menuSubState = 1;
               break;
            case 3:
               this.menuSubState = 2;
               break;
            case 4:
               this.exitRequested = true;
            }
         } else {
            // Without a save the entries are 0 new game, 1 sound, 2 help, 3 exit.
            switch(this.selection) {
            case 0:
               try {
                  this.menuLabels = new Image[5];

                  for(i = 0; i < 5; ++i) {
                     this.menuLabels[i] = Image.createImage("/" + this.smallMenuNames[i] + ".png");
                  }
               } catch (IOException e) {
                  e.printStackTrace();
               }

               this.resetMap();
               this.gameState = 2;
               break;
            case 1:
               this.menuSubState = 1;
               break;
            case 2:
               this.menuSubState = 2;
               break;
            case 3:
               this.exitRequested = true;
            }
         }
      }

   }

   /**
    * Pause menu screens: 0 is the 5-item list, 1 is the skill choice, 2 is crafting. The list wraps like the
    * main menu. Item 2 saves and also turns on extendedMenu, so the main menu then offers the load
    * entry.
    */
   public final void handlePauseMenuKey(int keyCode) {
      switch(this.menuScreen) {
      case 0:
         switch(keyCode) {
         // -7 resumes play from the list.
         case -7:
            this.paused = false;
            return;
         case -6:
         case -5:
         case 53:
            this.playMusic(4);
            switch(this.selection) {
            case 0:
               this.menuScreen = 1;
               return;
            case 1:
               this.menuScreen = 2;
               return;
            case 2:
               // Writes the save, then enables the 5-entry main menu so the load entry appears
               // there.
               this.saveProgress();
               this.extendedMenu = true;
               return;
            case 3:
               this.paused = false;
               return;
            case 4:
               try {
                  if (this.extendedMenu) {
                     this.menuLabels = new Image[5];

                     for(int i = 0; i < 5; ++i) {
                        this.menuLabels[i] = Image.createImage("/" + this.largeMenuNames[i] + ".png");
                     }
                  } else {
                     this.menuLabels = new Image[4];
                     int labelIndex = 0;

                     for(int i = 0; i < 5; ++i) {
                        if (i != 1) {
                           this.menuLabels[labelIndex] = Image.createImage("/" + this.largeMenuNames[i] + ".png");
                           ++labelIndex;
                        }
                     }
                  }
               } catch (IOException e) {
                  e.printStackTrace();
               }

               // Back to the main menu. The large labels are reloaded because the small set
               // replaced them when play started. Selection is reset so it cannot point past the
               // 4-entry list, and the pause is lifted so the next game does not open paused.
               this.gameState = 1;
               this.selection = 0;
               this.paused = false;
               return;
            default:
               return;
            }
         case -2:
         case 56:
            ++this.selection;
            if (this.selection == 5) {
               this.selection = 0;
            }
            return;
         case -1:
         case 50:
            --this.selection;
            if (this.selection == -1) {
               this.selection = 4;
            }
            return;
         default:
            return;
         }
      case 1:
         // Skill screen: down picks the shot, up picks magic, and confirm returns to the list. The
         // choice takes effect on the next press of key 7.
         switch(keyCode) {
         case -6:
         case -5:
         case 53:
            this.menuScreen = 0;
            return;
         case -2:
         case 56:
            this.shotChosen = true;
            return;
         case -1:
         case 50:
            this.shotChosen = false;
            return;
         default:
            return;
         }
      case 2:
         switch(keyCode) {
         // -7 leaves crafting and clears the result line.
         case -7:
            this.craftResult = 0;
            this.menuScreen = 0;
            return;
         case -6:
         case -5:
         case 53:
            switch(this.menuTopIndex + this.menuCursor) {
            case 0:
               if (this.player.materials[0] >= recipeCosts[0][0] & this.player.materials[1] >= recipeCosts[0][1]) {
                  // The caps keep each potion stock at 99 or less: this row adds 1 below 99, and
                  // the batches of 2, 3 and 5 need fewer than 98, 97 and 95. With 98 HP potions,
                  // for example, row 2 reports the full message instead of reaching 100.
                  if (this.player.hpPotions < 99) {
                     this.player.materials[0] -= recipeCosts[0][0];
                     this.player.materials[1] -= recipeCosts[0][1];
                     ++this.player.hpPotions;
                     this.craftResult = 1;
                  } else {
                     this.craftResult = 4;
                  }
               } else {
                  this.craftResult = 2;
               }
               return;
            case 1:
               if (this.player.materials[0] >= recipeCosts[1][0] & this.player.materials[1] >= recipeCosts[1][1]) {
                  if (this.player.mpPotions < 99) {
                     this.player.materials[0] -= recipeCosts[1][0];
                     this.player.materials[1] -= recipeCosts[1][1];
                     ++this.player.mpPotions;
                     this.craftResult = 1;
                  } else {
                     this.craftResult = 4;
                  }
               } else {
                  this.craftResult = 2;
               }
               return;
            case 2:
               if (this.player.materials[1] >= recipeCosts[2][1] & this.player.materials[2] >= recipeCosts[2][2]) {
                  if (this.player.hpPotions < 98) {
                     this.player.materials[1] -= recipeCosts[2][1];
                     this.player.materials[2] -= recipeCosts[2][2];
                     this.player.hpPotions += 2;
                     this.craftResult = 1;
                  } else {
                     this.craftResult = 4;
                  }
               } else {
                  this.craftResult = 2;
               }
               return;
            case 3:
               if (this.player.materials[1] >= recipeCosts[3][1] & this.player.materials[2] >= recipeCosts[3][2]) {
                  if (this.player.mpPotions < 98) {
                     this.player.materials[1] -= recipeCosts[3][1];
                     this.player.materials[2] -= recipeCosts[3][2];
                     this.player.mpPotions += 2;
                     this.craftResult = 1;
                  } else {
                     this.craftResult = 4;
                  }
               } else {
                  this.craftResult = 2;
               }
               return;
            case 4:
               if (this.player.materials[2] >= recipeCosts[4][2] & this.player.materials[3] >= recipeCosts[4][3]) {
                  if (this.player.hpPotions < 97) {
                     this.player.materials[2] -= recipeCosts[4][2];
                     this.player.materials[3] -= recipeCosts[4][3];
                     this.player.hpPotions += 3;
                     this.craftResult = 1;
                  } else {
                     this.craftResult = 4;
                  }
               } else {
                  this.craftResult = 2;
               }
               return;
            case 5:
               if (this.player.materials[2] >= recipeCosts[5][2] & this.player.materials[3] >= recipeCosts[5][3]) {
                  if (this.player.mpPotions < 97) {
                     this.player.materials[2] -= recipeCosts[5][2];
                     this.player.materials[3] -= recipeCosts[5][3];
                     this.player.mpPotions += 3;
                     this.craftResult = 1;
                  } else {
                     this.craftResult = 4;
                  }
               } else {
                  this.craftResult = 2;
               }
               return;
            case 6:
               if (this.player.materials[4] >= recipeCosts[6][4] & this.player.materials[5] >= recipeCosts[6][5]) {
                  if (this.player.hpPotions < 95) {
                     this.player.materials[4] -= recipeCosts[6][4];
                     this.player.materials[5] -= recipeCosts[6][5];
                     this.player.hpPotions += 5;
                     this.craftResult = 1;
                  } else {
                     this.craftResult = 4;
                  }
               } else {
                  this.craftResult = 2;
               }
               return;
            case 7:
               if (this.player.materials[4] >= recipeCosts[7][4] & this.player.materials[5] >= recipeCosts[7][5]) {
                  if (this.player.mpPotions < 95) {
                     this.player.materials[4] -= recipeCosts[7][4];
                     this.player.materials[5] -= recipeCosts[7][5];
                     this.player.mpPotions += 5;
                     this.craftResult = 1;
                  } else {
                     this.craftResult = 4;
                  }
               } else {
                  this.craftResult = 2;
               }
               return;
            // First jade, only at stage 1, after the first boss. It adds 10 to attack and defense
            // and sets stage 2, which opens the village's east exit and removes its bushes. At any
            // other stage the materials stay and craftResult 3 reports why.
            case 8:
               if (this.player.materials[0] >= recipeCosts[8][0] & this.player.materials[1] >= recipeCosts[8][1]) {
                  if (this.stage == 1) {
                     this.player.materials[0] -= recipeCosts[8][0];
                     this.player.materials[1] -= recipeCosts[8][1];
                     this.player.defense += 10;
                     this.player.attack += 10;
                     this.stage = 2;
                     this.craftResult = 1;
                  } else {
                     this.craftResult = 3;
                  }
               } else {
                  this.craftResult = 2;
               }
               return;
            // Second jade, only at stage 3; it sets stage 4, opening the village's south exit.
            case 9:
               if (this.player.materials[1] >= recipeCosts[9][1] & this.player.materials[2] >= recipeCosts[9][2]) {
                  if (this.stage == 3) {
                     this.player.materials[1] -= recipeCosts[9][1];
                     this.player.materials[2] -= recipeCosts[9][2];
                     this.player.defense += 10;
                     this.player.attack += 10;
                     this.stage = 4;
                     this.craftResult = 1;
                  } else {
                     this.craftResult = 3;
                  }
               } else {
                  this.craftResult = 2;
               }
               return;
            // Third jade, only at stage 5; it sets stage 6, opening the village's west exit and
            // switching to the final village dialog.
            case 10:
               if (this.player.materials[2] >= recipeCosts[10][2] & this.player.materials[3] >= recipeCosts[10][3]) {
                  if (this.stage == 5) {
                     this.player.materials[2] -= recipeCosts[10][2];
                     this.player.materials[3] -= recipeCosts[10][3];
                     this.player.defense += 10;
                     this.player.attack += 10;
                     this.stage = 6;
                     this.craftResult = 1;
                  } else {
                     this.craftResult = 3;
                  }
               } else {
                  this.craftResult = 2;
               }
               return;
            default:
               return;
            }
         case -2:
         case 56:
            this.craftResult = 0;
            if (this.menuTopIndex < 8) {
               if (this.menuCursor < 2) {
                  ++this.menuCursor;
               } else {
                  ++this.menuTopIndex;
               }
            }

            if (this.menuTopIndex == 8 & this.menuCursor != 2) {
               ++this.menuCursor;
            }
            return;
         case -1:
         case 50:
            this.craftResult = 0;
            if (this.menuTopIndex > 0) {
               if (this.menuCursor > 0) {
                  --this.menuCursor;
               } else {
                  --this.menuTopIndex;
               }
            }

            if (this.menuTopIndex == 0 & this.menuCursor != 0) {
               --this.menuCursor;
            }
            return;
         default:
            return;
         }
      default:
      }
   }

   /**
    * Copies materials, stage and both potion counts into saveBuffer in the layout the load entry
    * reads back, then writes the whole buffer through RecordStorage. Attack, defense, position and
    * map are not stored; loading derives attack and defense from stage.
    */
   public final void saveProgress() {
      for(int i = 0; i < this.player.materials.length; ++i) {
         this.saveBuffer[i] = this.player.materials[i];
      }

      this.saveBuffer[6] = this.stage;
      this.saveBuffer[7] = this.player.hpPotions;
      this.saveBuffer[8] = this.player.mpPotions;
      this.save.write(this.saveBuffer);
   }

   /**
    * Play keys, taken only while no attack or death animation runs. Direction keys set both
    * walkDirection and facing. Attacks set the player's attack type and animating flag, and
    * updateAttack and drawPlayer carry them out on later ticks.
    */
   public final void handlePlayKey(int keyCode) {
      if (!this.player.animating & !this.inputLocked) {
         switch(keyCode) {
         case -7:
         case 57:
            this.paused = true;
            break;
         case -5:
         case 53:
            // Attacks need a combat map, so in the village key 5 does nothing. canHit lets one
            // damageEnemy call land, and attackHit arms applyAttackHits for this swing.
            if (this.mapId != 0) {
               this.playMusic(1);
               this.player.canHit = true;
               this.player.attackType = 1;
               this.player.animating = true;
               this.player.frameIdx = 0;
               this.attackHit = true;
            }
            break;
         case -4:
         case 54:
            this.walkDirection = 2;
            this.facing = 2;
            break;
         case -3:
         case 52:
            this.walkDirection = 1;
            this.facing = 1;
            break;
         case -2:
         case 56:
            this.walkDirection = 4;
            this.facing = 4;
            break;
         case -1:
         case 50:
            this.walkDirection = 3;
            this.facing = 3;
            break;
         // Key 1 spends an HP potion for up to 50 HP, clamped at maxHp: at 80 of 100 a potion
         // gives 100. The potion is used even at full health.
         case 49:
            if (this.player.hpPotions > 0) {
               --this.player.hpPotions;
               if (this.player.hp + 50 > this.player.maxHp) {
                  this.player.hp = this.player.maxHp;
               } else {
                  this.player.hp += 50;
               }
            }
            break;
         // Key 3 does the same for MP, whose maximum is the fixed 100 that drawStatusBar also
         // uses.
         case 51:
            if (this.player.mpPotions > 0) {
               --this.player.mpPotions;
               if (this.player.mp + 50 > 100) {
                  this.player.mp = 100;
               } else {
                  this.player.mp += 50;
               }
            }
            break;
         // Key 7 uses magic (type 2) unless the shot is chosen, in which case it fires a shot
         // (type 3). Both cost 10 MP and do nothing below 10 MP. The shotChosen flag is toggled on
         // the pause menu's skill screen.
         case 55:
            if (this.mapId != 0) {
               this.player.canHit = true;
               if (!this.shotChosen & this.player.mp >= 10) {
                  this.playMusic(2);
                  this.player.attackType = 2;
                  this.player.animating = true;
                  this.player.frameIdx = 0;
                  this.player.mp -= 10;
                  this.attackHit = true;
               } else if (this.player.mp >= 10) {
                  this.playMusic(3);
                  this.player.attackType = 3;
                  this.player.animating = true;
                  this.player.frameIdx = 0;
                  this.attackHit = true;
                  this.player.mp -= 10;
                  this.player.setAnimation(13);
               }
            }
         }
      }

   }

   /**
    * Runs each combat tick while the player animates. It picks the animation row for the attack
    * type and facing (normal rows 5 to 8 and magic rows 9 to 12, in the order left, right, up,
    * down; the shot uses row 13) and resolves the shot's area damage. Normal hits are resolved in
    * applyAttackHits and magic hits in paintProjectile, both called from paint.
    */
   public final void updateAttack() {
      if (this.player.animating) {
         switch(this.player.attackType) {
         case 1:
            switch(this.facing) {
            case 1:
               this.player.setAnimation(5);
               break;
            case 2:
               this.player.setAnimation(6);
               break;
            case 3:
               this.player.setAnimation(7);
               break;
            case 4:
               this.player.setAnimation(8);
            }
            break;
         case 2:
            switch(this.facing) {
            case 1:
               this.player.setAnimation(9);
               break;
            case 2:
               this.player.setAnimation(10);
               break;
            case 3:
               this.player.setAnimation(11);
               break;
            case 4:
               this.player.setAnimation(12);
            }
            break;
         case 3:
            this.player.setAnimation(13);
         }

         // The shot damages every enemy in the player's area in this one pass, because the type 3
         // branch of damageEnemy keeps canHit set. canHit is then cleared, so later ticks of the
         // same animation do no more damage.
         if (this.player.attackType == 3) {
            for(int i = 0; i < this.enemies.length; ++i) {
               if (this.isInPlayerArea(this.enemies[i].screenX, this.enemies[i].screenY)) {
                  this.damageEnemy(this.enemies[i]);
               }
            }

            this.player.canHit = false;
         }
      }

   }

   /**
    * Lowers the enemy's hp while the player's current attack may still land. Normal deals 2 ×
    * attack − enemy defense; magic deals half of 3 × attack − defense, rounded toward zero; the
    * shot deals 4 × attack − defense. With attack 10 against defense 6 these come to 14, 12 and
    * 34. Normal and magic spend canHit, so only one enemy takes the blow; the shot leaves it for
    * updateAttack to clear.
    */
   public final void damageEnemy(AnimatedSprite enemy) {
      if (this.player.canHit) {
         switch(this.player.attackType) {
         case 1:
            enemy.hp -= 2 * this.player.attack - enemy.defense;
            this.player.canHit = false;
            return;
         case 2:
            enemy.hp -= (3 * this.player.attack - enemy.defense) / 2;
            this.player.canHit = false;
            return;
         case 3:
            enemy.hp -= 4 * this.player.attack - enemy.defense;
            return;
         default:
            return;
         }
      }
   }

   /**
    * True when a 10-pixel square at (x, y) overlaps an 80-pixel square whose corner is 30 pixels
    * up and left of the player's sprite corner. With the player at (75, 120) that square spans x
    * 45 to 125 and y 90 to 170, so an enemy at (40, 100) counts because 40 + 10 > 45.
    */
   public boolean isInPlayerArea(int x, int y) {
      int left = this.player.getX() - 30;
      int top = this.player.getY() - 30;
      return x + 10 > left & x < left + 80 & y + 10 > top & y < top + 80;
   }

   /**
    * Walks 2 pixels per tick in walkDirection after probing two points near the sprite's lower
    * part with map.canMove. When the map can still scroll that way and the player is past the
    * middle line (x 80 or y 100), the map moves instead, keeping the player near the center.
    */
   public final void movePlayer() {
      int x = this.player.getX();
      int y = this.player.getY();
      switch(this.walkDirection) {
      case 1:
         this.player.setAnimation(1);
         if (this.map.canMove(this.walkDirection, x + 10, y + 18) & this.map.canMove(this.walkDirection, x + 10, y + 25)) {
            // offsetX below 0 means the map's left part is off screen, so moving the offset right
            // by 2 shows more of it.
            if (this.map.offsetX < 0 & x < 80) {
               this.map.offsetX += 2;
            } else {
               this.player.move(-2, 0);
            }
         }
         break;
      case 2:
         this.player.setAnimation(2);
         if (this.map.canMove(this.walkDirection, x + 10, y + 18) & this.map.canMove(this.walkDirection, x + 10, y + 25)) {
            // Scrolling stops only when offsetX + scrollWidth is exactly 0. Offsets change in
            // steps of 2 from the even load offsets used in this class.
            if (this.map.offsetX + this.map.scrollWidth != 0 & x > 80) {
               this.map.offsetX -= 2;
            } else {
               this.player.move(2, 0);
            }
         }
         break;
      case 3:
         this.player.setAnimation(3);
         if (this.map.canMove(this.walkDirection, x + 4, y + 18) & this.map.canMove(this.walkDirection, x + 16, y + 18)) {
            if (this.map.offsetY < 0 & y < 100) {
               this.map.offsetY += 2;
            } else {
               this.player.move(0, -2);
            }
         }
         break;
      case 4:
         this.player.setAnimation(4);
         if (this.map.canMove(this.walkDirection, x + 4, y + 20) & this.map.canMove(this.walkDirection, x + 16, y + 20)) {
            // Same rule vertically, using scrollHeight and the line at y 100.
            if (this.map.offsetY + this.map.scrollHeight != 0 & y > 100) {
               this.map.offsetY -= 2;
            } else {
               this.player.move(0, 2);
            }
         }
      }

   }

   /**
    * On key release the player turns to the idle frame for the last walking direction, and
    * movement stops because walkDirection returns to 0. The frame numbers (9, 3, 6, 0) are the
    * first frames of each direction's walk row.
    */
   public final void keyReleased(int keyCode) {
      // Releases while paused are ignored. Releasing any key, not only the walking one, stops
      // walking.
      if (!this.paused) {
         switch(this.walkDirection) {
         case 1:
            this.player.frame = 9;
            break;
         case 2:
            this.player.frame = 3;
            break;
         case 3:
            this.player.frame = 6;
            break;
         case 4:
            this.player.frame = 0;
         }

         this.walkDirection = 0;
      }

   }

   /**
    * Game loop of the background thread. In play and not paused it updates by area: the village
    * only walks, maps 9 and 12 have stationary enemies, and the other maps have moving ones. It
    * then checks exits. Every phase then sleeps 30 ms and repaints, and serviceRepaints waits for
    * that paint to finish.
    */
   public final void run() {
      while(!this.exitRequested) {
         switch(this.gameState) {
         case 2:
            if (!this.paused) {
               switch(this.mapId) {
               case 0:
                  this.movePlayer();
                  this.playerX = this.player.getX();
                  this.playerY = this.player.getY();
                  break;
               case 1:
                  this.updateEnemies();
                  break;
               case 2:
                  this.updateEnemies();
                  break;
               case 3:
                  this.updateEnemies();
                  break;
               case 4:
                  this.updateEnemies();
                  break;
               case 5:
                  this.updateEnemies();
                  break;
               case 6:
                  this.updateEnemies();
                  break;
               case 7:
                  this.updateEnemies();
                  break;
               case 8:
                  this.updateEnemies();
                  break;
               case 9:
                  this.updateStaticEnemies();
                  break;
               case 10:
                  this.updateEnemies();
                  break;
               case 11:
                  this.updateEnemies();
                  break;
               case 12:
                  this.updateStaticEnemies();
                  break;
               case 13:
                  this.updateEnemies();
                  break;
               case 14:
                  this.updateEnemies();
                  break;
               case 15:
                  this.updateEnemies();
                  break;
               case 16:
                  this.updateEnemies();
               }

               // Runs after the update, so the exit test uses the position just copied into
               // playerX and playerY.
               this.checkMapTransition();
            }
         }

         try {
            Thread.sleep(30L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         this.repaint();
         this.serviceRepaints();
      }

      // Reached only once exitRequested is set; it ends the MIDlet.
      this.midlet.notifyDestroyed();
   }

   /**
    * Tick for maps 9 and 12, whose enemies stay in place. The player moves unless an attack
    * animation runs, attacks are advanced, and each living enemy toggles between frames 0 and 1.
    * An on-screen enemy with the player inside its 50-pixel box counts attackTimer up and starts
    * an attack on every 31st such tick, because the post-increment compares the old value with 30.
    */
   public final void updateStaticEnemies() {
      if (!this.player.animating) {
         this.movePlayer();
      }

      this.updateAttack();
      this.playerX = this.player.getX();
      this.playerY = this.player.getY();

      for(int i = 0; i < this.enemies.length; ++i) {
         if (this.enemies[i].hp > 0) {
            this.enemies[i].nextFrame();
            if (this.enemies[i].getFrame() > 1) {
               this.enemies[i].setFrame(0);
            }

            // On screen means x from -30 to the screen width and y from -30 to 200, both
            // exclusive. Enemies outside that range are hidden and cannot start attacks.
            if (this.enemies[i].getScreenX(this.map.offsetX) > -30 & this.enemies[i].getScreenX(this.map.offsetX) < this.screenWidth & this.enemies[i].getScreenY(this.map.offsetY) > -30 & this.enemies[i].getScreenY(this.map.offsetY) < 200) {
               this.enemies[i].setVisible(true);
               // The && skips the timer unless the player is near, so the count advances only
               // while the player stays inside the box.
               if (this.isNearEnemy(this.enemies[i], 50) && this.enemies[i].attackTimer++ == 30) {
                  this.enemies[i].attackTimer = 0;
                  this.enemies[i].attacking = true;
               }
            } else {
               this.enemies[i].setVisible(false);
            }
         } else {
            this.enemies[i].setVisible(false);
         }
      }

   }

   /**
    * Compares the player's map position (dx, dy) with the exit strips of the current area. An exit
    * sets gameState 3 so the next paint builds the new map's enemies, places the player at the
    * matching edge of the new map, and loads that map at an offset that shows that edge. Strips
    * lie near an edge (under 16, or over 280 or 290) within a band along it. Background and
    * tileLimit change only between area types; exits within an area reuse them.
    */
   public final void checkMapTransition() {
      int dx = this.playerX - this.map.offsetX;
      int dy = this.playerY - this.map.offsetY;
      switch(this.mapId) {
      // Village exits: north to map 1 always, east to map 5 above stage 1, south to map 9 above
      // stage 3, west to map 13 above stage 5. These match the bush pairs that paint draws while
      // an exit is still shut.
      case 0:
         // With offset (0, 0) and the player at (40, 10), dx is 40 and dy is 10, which falls in
         // the north strip.
         if (dy < 16 & dx > 16 & dx < 64) {
            this.gameState = 3;
            this.player.setPosition(32, 160);

            try {
               this.mapBackground = Image.createImage("/ig.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.map.load("nummap1", 0, -112, this.mapBackground);
            this.map.tileLimit = 18;
            this.mapId = 1;
         }

         if (dx > 290 & dy > 16 & dy < 64 & this.stage > 1) {
            this.gameState = 3;
            this.player.setPosition(20, 32);

            try {
               this.mapBackground = Image.createImage("/pinyuanig.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.map.load("nummap5", 0, 0, this.mapBackground);
            this.map.tileLimit = 25;
            this.mapId = 5;
         }

         if (dy > 280 & dx > 80 & dx < 112 & this.stage > 3) {
            this.gameState = 3;
            this.player.setPosition(90, 20);

            try {
               this.mapBackground = Image.createImage("/senlinig.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.map.load("nummap9", 0, 0, this.mapBackground);
            this.map.tileLimit = 123;
            this.mapId = 9;
         }

         if (dx < 16 & dy > 16 & dy < 64 & this.stage > 5) {
            this.gameState = 3;
            this.player.setPosition(140, 32);

            try {
               this.mapBackground = Image.createImage("/mudiig.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.map.load("nummap13", -144, 0, this.mapBackground);
            this.map.tileLimit = 34;
            this.mapId = 13;
         }
         break;
      // Map 1 leads south back to the village and east to map 2. The chain of maps 1 to 4 shares
      // the field background loaded here.
      case 1:
         if (dy > 280 & dx > 20 & dx < 64) {
            this.gameState = 3;
            this.player.setPosition(32, 32);

            try {
               this.mapBackground = Image.createImage("/cunziig.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.map.load("nummap0", 0, 0, this.mapBackground);
            this.map.tileLimit = 77;
            this.mapId = 0;
         }

         // Same area, so mapBackground and tileLimit are kept from map 1.
         if (dx > 290 & dy > 16 & dy < 64) {
            this.gameState = 3;
            this.player.setPosition(32, 32);
            this.map.load("nummap2", 0, 0, this.mapBackground);
            this.mapId = 2;
         }
         break;
      case 2:
         if (dx < 16 & dy > 16 & dy < 48) {
            this.gameState = 3;
            this.player.setPosition(140, 32);
            this.map.load("nummap1", -144, 0, this.mapBackground);
            this.mapId = 1;
         }

         if (dx > 290 & dy > 240 & dy < 280) {
            this.gameState = 3;
            this.player.setPosition(32, 145);
            this.map.load("nummap3", 0, -112, this.mapBackground);
            this.mapId = 3;
         }
         break;
      case 3:
         if (dx < 16 & dy > 240 & dy < 280) {
            this.gameState = 3;
            this.player.setPosition(145, 145);
            this.map.load("nummap2", -144, -112, this.mapBackground);
            this.mapId = 2;
         }

         if (dy > 280 & dx > 240 & dx < 280) {
            this.gameState = 3;
            this.player.setPosition(105, 20);
            this.map.load("nummap4", -144, 0, this.mapBackground);
            this.mapId = 4;
         }
         break;
      case 4:
         if (dy < 16 & dx > 240 & dx < 272) {
            this.gameState = 3;
            this.player.setPosition(105, 165);
            this.map.load("nummap3", -144, -112, this.mapBackground);
            this.mapId = 3;
         }

         // Map 4's west exit to map 5 needs stage above 1, like the village's east exit.
         if (dx < 16 & dy > 48 & dy < 80 & this.stage > 1) {
            this.gameState = 3;
            this.player.setPosition(140, 50);

            try {
               this.mapBackground = Image.createImage("/pinyuanig.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.map.load("nummap5", -144, 0, this.mapBackground);
            this.map.tileLimit = 25;
            this.mapId = 5;
         }
         break;
      case 5:
         // Map 5 leads east back to map 4, west to the village and south to map 6.
         if (dx > 290 & dy > 48 & dy < 80) {
            this.gameState = 3;
            this.player.setPosition(20, 60);

            try {
               this.mapBackground = Image.createImage("/ig.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.map.load("nummap4", 0, 0, this.mapBackground);
            this.map.tileLimit = 18;
            this.mapId = 4;
         }

         if (dx < 16 & dy > 32 & dy < 64) {
            this.gameState = 3;
            this.player.setPosition(140, 48);

            try {
               this.mapBackground = Image.createImage("/cunziig.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.map.load("nummap0", -144, 0, this.mapBackground);
            this.map.tileLimit = 77;
            this.mapId = 0;
         }

         if (dy > 280 & dx > 48 & dx < 96) {
            this.gameState = 3;
            this.player.setPosition(64, 20);
            this.map.load("nummap6", 0, 0, this.mapBackground);
            this.mapId = 6;
         }
         break;
      case 6:
         if (dy < 16 & dx > 48 & dx < 96) {
            this.gameState = 3;
            this.player.setPosition(64, 165);
            this.map.load("nummap5", 0, -112, this.mapBackground);
            this.mapId = 5;
         }

         if (dy > 280 & dx > 200 & dx < 280) {
            this.gameState = 3;
            this.player.setPosition(100, 20);
            this.map.load("nummap7", -144, 0, this.mapBackground);
            this.mapId = 7;
         }
         break;
      case 7:
         if (dy < 16 & dx > 200 & dx < 280) {
            this.gameState = 3;
            this.player.setPosition(100, 165);
            this.map.load("nummap6", -144, -112, this.mapBackground);
            this.mapId = 6;
         }

         if (dx < 16 & dy > 200 & dy < 240) {
            this.gameState = 3;
            this.player.setPosition(140, 120);
            this.map.load("nummap8", -144, -112, this.mapBackground);
            this.mapId = 8;
         }
         break;
      case 8:
         if (dx > 290 & dy > 200 & dy < 240) {
            this.gameState = 3;
            this.player.setPosition(20, 120);
            this.map.load("nummap7", 0, -112, this.mapBackground);
            this.mapId = 7;
         }

         // Map 8's north exit into the forest needs stage above 3.
         if (dy < 16 & dx > 64 & dx < 96 & this.stage > 3) {
            this.gameState = 3;
            this.player.setPosition(74, 165);

            try {
               this.mapBackground = Image.createImage("/senlinig.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.map.load("nummap9", 0, -112, this.mapBackground);
            this.map.tileLimit = 123;
            this.mapId = 9;
         }
         break;
      case 9:
         // Forest map 9 leads north to the village, south back to map 8 and west to map 10.
         if (dy < 16 & dx > 80 & dx < 112) {
            this.gameState = 3;
            this.player.setPosition(90, 165);

            try {
               this.mapBackground = Image.createImage("/cunziig.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.map.load("nummap0", 0, -112, this.mapBackground);
            this.map.tileLimit = 77;
            this.mapId = 0;
         }

         if (dy > 280 & dx > 64 & dx < 96) {
            this.gameState = 3;
            this.player.setPosition(74, 20);

            try {
               this.mapBackground = Image.createImage("/pinyuanig.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.map.load("nummap8", 0, 0, this.mapBackground);
            this.map.tileLimit = 25;
            this.mapId = 8;
         }

         if (dx < 16 & dy > 64 & dy < 96) {
            this.gameState = 3;
            this.player.setPosition(140, 90);
            this.map.load("nummap10", -144, 0, this.mapBackground);
            this.mapId = 10;
         }
         break;
      case 10:
         if (dx > 290 & dy > 64 & dy < 96) {
            this.gameState = 3;
            this.player.setPosition(20, 90);
            this.map.load("nummap9", 0, 0, this.mapBackground);
            this.mapId = 9;
         }

         if (dx < 16 & dy > 200 & dy < 240) {
            this.gameState = 3;
            this.player.setPosition(140, 115);
            this.map.load("nummap11", -144, -112, this.mapBackground);
            this.mapId = 11;
         }
         break;
      case 11:
         if (dx > 290 & dy > 200 & dy < 240) {
            this.gameState = 3;
            this.player.setPosition(20, 115);
            this.map.load("nummap10", 0, -112, this.mapBackground);
            this.mapId = 10;
         }

         if (dy < 16 & dx > 48 & dx < 96) {
            this.gameState = 3;
            this.player.setPosition(60, 165);
            this.map.load("nummap12", 0, -112, this.mapBackground);
            this.mapId = 12;
         }
         break;
      case 12:
         if (dy > 280 & dx > 32 & dx < 96) {
            this.gameState = 3;
            this.player.setPosition(70, 20);
            this.map.load("nummap11", 0, 0, this.mapBackground);
            this.mapId = 11;
         }

         // Map 12's east exit to the graveyard needs stage above 5.
         if (dx > 290 & dy > 30 & dy < 80 & this.stage > 5) {
            this.gameState = 3;
            this.player.setPosition(20, 60);

            try {
               this.mapBackground = Image.createImage("/mudiig.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.map.load("nummap13", 0, 0, this.mapBackground);
            this.map.tileLimit = 34;
            this.mapId = 13;
         }
         break;
      case 13:
         // Graveyard map 13 leads east to the village, west to map 12, and north through maps 14
         // and 15 to map 16, where the final boss waits.
         if (dx > 290 & dy > 16 & dy < 64) {
            this.gameState = 3;
            this.player.setPosition(20, 32);

            try {
               this.mapBackground = Image.createImage("/cunziig.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.map.load("nummap0", 0, 0, this.mapBackground);
            this.map.tileLimit = 77;
            this.mapId = 0;
         }

         if (dx < 16 & dy > 30 & dy < 80) {
            this.gameState = 3;
            this.player.setPosition(145, 60);

            try {
               this.mapBackground = Image.createImage("/senlinig.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.map.load("nummap12", -144, 0, this.mapBackground);
            this.map.tileLimit = 123;
            this.mapId = 12;
         }

         if (dy < 16 & dx > 100 & dx < 150) {
            this.gameState = 3;
            this.player.setPosition(80, 155);
            this.map.load("nummap14", -50, -112, this.mapBackground);
            this.mapId = 14;
         }
         break;
      case 14:
         if (dy > 280 & dx > 100 & dx < 150) {
            this.gameState = 3;
            this.player.setPosition(80, 20);
            this.map.load("nummap13", -50, 0, this.mapBackground);
            this.mapId = 13;
         }

         if (dy < 16 & dx > 60 & dx < 110) {
            this.gameState = 3;
            this.player.setPosition(70, 165);
            this.map.load("nummap15", 0, -112, this.mapBackground);
            this.mapId = 15;
         }
         break;
      case 15:
         if (dy > 280 & dx > 60 & dx < 110) {
            this.gameState = 3;
            this.player.setPosition(70, 20);
            this.map.load("nummap14", 0, 0, this.mapBackground);
            this.mapId = 14;
         }

         if (dx > 290 & dy > 30 & dy < 80) {
            this.gameState = 3;
            this.player.setPosition(20, 45);
            this.map.load("nummap16", 0, 0, this.mapBackground);
            this.mapId = 16;
         }
         break;
      case 16:
         if (dx < 16 & dy > 30 & dy < 80) {
            this.gameState = 3;
            this.player.setPosition(145, 45);
            this.map.load("nummap15", -144, 0, this.mapBackground);
            this.mapId = 15;
         }
      }

   }

   /**
    * Loading phase, which paint calls while gameState is 3 after an exit or a new game. It draws
    * the loading text, builds four new enemies for mapId with their images, spawn points and
    * stats, then sets gameState 2, so it runs once per map entry. New sprites on each entry mean
    * enemies beaten earlier are back on every visit. The village builds none and goes straight to
    * play.
    */
   public final void paintLoading(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.drawString("Загрузка...", 20, 150, 20);
      int i;
      switch(this.mapId) {
      case 0:
         this.gameState = 2;
         break;
      case 1:
         try {
            this.enemyAttackImage = Image.createImage("/csb.png");
            this.enemyImage = Image.createImage("/bianfu.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.enemies[0] = new AnimatedSprite(this.enemyImage, 30, 30);
         this.enemies[0].setPosition(200, 230);
         this.enemies[1] = new AnimatedSprite(this.enemyImage, 30, 30);
         this.enemies[1].setPosition(200, 100);
         this.enemies[2] = new AnimatedSprite(this.enemyImage, 30, 30);
         this.enemies[2].setPosition(50, 50);
         this.enemies[3] = new AnimatedSprite(this.enemyImage, 30, 30);
         this.enemies[3].setPosition(50, 150);

         for(i = 0; i < this.enemies.length; ++i) {
            this.enemies[i].setStats(140, 10, 6);
         }

         this.gameState = 2;
         break;
      case 2:
         try {
            this.enemyAttackImage = Image.createImage("/csb.png");
            this.enemyImage = Image.createImage("/dog.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.enemies[0] = new AnimatedSprite(this.enemyImage, 35, 25);
         this.enemies[0].setPosition(200, 200);
         this.enemies[1] = new AnimatedSprite(this.enemyImage, 35, 25);
         this.enemies[1].setPosition(200, 100);
         this.enemies[2] = new AnimatedSprite(this.enemyImage, 35, 25);
         this.enemies[2].setPosition(50, 50);
         this.enemies[3] = new AnimatedSprite(this.enemyImage, 35, 25);
         this.enemies[3].setPosition(50, 150);

         for(i = 0; i < this.enemies.length; ++i) {
            this.enemies[i].setStats(180, 10, 10);
         }

         this.gameState = 2;
         break;
      case 3:
         try {
            this.enemyAttackImage = Image.createImage("/b.png");
            this.enemyImage = Image.createImage("/dog.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.enemies[0] = new AnimatedSprite(this.enemyImage, 35, 25);
         this.enemies[0].setPosition(200, 200);
         this.enemies[1] = new AnimatedSprite(this.enemyImage, 35, 25);
         this.enemies[1].setPosition(200, 100);
         this.enemies[2] = new AnimatedSprite(this.enemyImage, 35, 25);
         this.enemies[2].setPosition(50, 50);
         this.enemies[3] = new AnimatedSprite(this.enemyImage, 35, 25);
         this.enemies[3].setPosition(50, 150);

         for(i = 0; i < this.enemies.length; ++i) {
            this.enemies[i].setStats(180, 10, 10);
         }

         this.gameState = 2;
         break;
      case 4:
         try {
            this.enemyAttackImage = Image.createImage("/csb.png");
            this.enemyImage = Image.createImage("/bianfu.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.enemies[0] = new AnimatedSprite(this.enemyImage, 30, 30);
         this.enemies[0].setPosition(220, 220);
         this.enemies[0].setStats(200, 16, 10);
         // Slot 0 carries the boss flag here only while stage is below 1. paint raises stage to 1
         // when this slot dies on map 4 at stage 0.
         if (this.stage < 1) {
            this.enemies[0].boss = true;
         }

         this.enemies[1] = new AnimatedSprite(this.enemyImage, 30, 30);
         this.enemies[1].setPosition(200, 100);
         this.enemies[2] = new AnimatedSprite(this.enemyImage, 30, 30);
         this.enemies[2].setPosition(50, 50);
         this.enemies[3] = new AnimatedSprite(this.enemyImage, 30, 30);
         this.enemies[3].setPosition(50, 150);

         for(i = 1; i < this.enemies.length; ++i) {
            this.enemies[i].setStats(140, 10, 6);
         }

         this.gameState = 2;
         break;
      case 5:
         try {
            this.enemyAttackImage = Image.createImage("/csb.png");
            this.enemyImage = Image.createImage("/dog.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.enemies[0] = new AnimatedSprite(this.enemyImage, 35, 25);
         this.enemies[0].setPosition(200, 200);
         this.enemies[1] = new AnimatedSprite(this.enemyImage, 35, 25);
         this.enemies[1].setPosition(200, 100);
         this.enemies[2] = new AnimatedSprite(this.enemyImage, 35, 25);
         this.enemies[2].setPosition(80, 50);
         this.enemies[3] = new AnimatedSprite(this.enemyImage, 35, 25);
         this.enemies[3].setPosition(50, 150);

         for(i = 0; i < this.enemies.length; ++i) {
            this.enemies[i].setStats(200, 10, 10);
         }

         this.gameState = 2;
         break;
      case 6:
         try {
            this.enemyAttackImage = Image.createImage("/csb.png");
            this.enemyImage = Image.createImage("/dog.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.enemies[0] = new AnimatedSprite(this.enemyImage, 35, 25);
         this.enemies[0].setPosition(200, 200);
         this.enemies[1] = new AnimatedSprite(this.enemyImage, 35, 25);
         this.enemies[1].setPosition(200, 100);
         this.enemies[2] = new AnimatedSprite(this.enemyImage, 35, 25);
         this.enemies[2].setPosition(50, 50);
         this.enemies[3] = new AnimatedSprite(this.enemyImage, 35, 25);
         this.enemies[3].setPosition(50, 150);

         for(i = 0; i < this.enemies.length; ++i) {
            this.enemies[i].setStats(200, 10, 10);
         }

         this.gameState = 2;
         break;
      case 7:
         try {
            this.enemyAttackImage = Image.createImage("/csb.png");
            this.enemyImage = Image.createImage("/pomian.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.enemies[0] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[0].setPosition(200, 200);
         this.enemies[1] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[1].setPosition(200, 100);
         this.enemies[2] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[2].setPosition(50, 50);
         this.enemies[3] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[3].setPosition(50, 150);

         for(i = 0; i < this.enemies.length; ++i) {
            this.enemies[i].setStats(300, 20, 20);
         }

         this.gameState = 2;
         break;
      case 8:
         try {
            this.enemyAttackImage = Image.createImage("/csb.png");
            this.enemyImage = Image.createImage("/pomian.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.enemies[1] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[1].setPosition(200, 200);
         this.enemies[0] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[0].setPosition(230, 60);
         this.enemies[0].setStats(400, 26, 20);
         // Boss flag only below stage 3; paint turns stage 2 into 3 when this slot dies.
         if (this.stage < 3) {
            this.enemies[0].boss = true;
         }

         this.enemies[2] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[2].setPosition(50, 50);
         this.enemies[3] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[3].setPosition(50, 150);

         for(i = 1; i < this.enemies.length; ++i) {
            this.enemies[i].setStats(300, 20, 20);
         }

         this.gameState = 2;
         break;
      case 9:
         try {
            this.enemyAttackImage = Image.createImage("/csb.png");
            this.enemyImage = Image.createImage("/shuyao.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.enemies[0] = new AnimatedSprite(this.enemyImage, 51, 48);
         this.enemies[0].setPosition(150, 230);
         this.enemies[1] = new AnimatedSprite(this.enemyImage, 51, 48);
         this.enemies[1].setPosition(240, 70);
         this.enemies[2] = new AnimatedSprite(this.enemyImage, 51, 48);
         this.enemies[2].setPosition(85, 50);
         this.enemies[3] = new AnimatedSprite(this.enemyImage, 51, 48);
         this.enemies[3].setPosition(50, 230);

         for(i = 0; i < this.enemies.length; ++i) {
            this.enemies[i].setStats(600, 30, 30);
         }

         this.gameState = 2;
         break;
      case 10:
         try {
            this.enemyAttackImage = Image.createImage("/csb.png");
            this.enemyImage = Image.createImage("/pomian.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.enemies[0] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[0].setPosition(130, 100);
         this.enemies[1] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[1].setPosition(200, 100);
         this.enemies[2] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[2].setPosition(110, 60);
         this.enemies[3] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[3].setPosition(70, 160);

         for(i = 0; i < this.enemies.length; ++i) {
            this.enemies[i].setStats(500, 20, 20);
         }

         this.gameState = 2;
         break;
      case 11:
         try {
            this.enemyAttackImage = Image.createImage("/csb.png");
            this.enemyImage = Image.createImage("/pomian.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.enemies[0] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[0].setPosition(200, 200);
         this.enemies[1] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[1].setPosition(200, 100);
         this.enemies[2] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[2].setPosition(50, 50);
         this.enemies[3] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[3].setPosition(50, 150);

         for(i = 0; i < this.enemies.length; ++i) {
            this.enemies[i].setStats(500, 20, 20);
         }

         this.gameState = 2;
         break;
      case 12:
         try {
            this.enemyAttackImage = Image.createImage("/csb.png");
            this.enemyImage = Image.createImage("/shuyao.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.enemies[1] = new AnimatedSprite(this.enemyImage, 51, 48);
         this.enemies[1].setPosition(200, 170);
         this.enemies[0] = new AnimatedSprite(this.enemyImage, 51, 48);
         this.enemies[0].setPosition(200, 100);
         this.enemies[0].setStats(800, 36, 40);
         // Boss flag only below stage 5; paint turns stage 4 into 5 when this slot dies.
         if (this.stage < 5) {
            this.enemies[0].boss = true;
         }

         this.enemies[2] = new AnimatedSprite(this.enemyImage, 51, 48);
         this.enemies[2].setPosition(30, 50);
         this.enemies[3] = new AnimatedSprite(this.enemyImage, 51, 48);
         this.enemies[3].setPosition(60, 130);

         for(i = 1; i < this.enemies.length; ++i) {
            this.enemies[i].setStats(600, 30, 30);
         }

         this.gameState = 2;
         break;
      case 13:
         try {
            this.enemyAttackImage = Image.createImage("/csb.png");
            this.enemyImage = Image.createImage("/jiansi.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.enemies[0] = new AnimatedSprite(this.enemyImage, 16, 35);
         this.enemies[0].setPosition(200, 200);
         this.enemies[1] = new AnimatedSprite(this.enemyImage, 16, 35);
         this.enemies[1].setPosition(230, 40);
         this.enemies[2] = new AnimatedSprite(this.enemyImage, 16, 35);
         this.enemies[2].setPosition(50, 50);
         this.enemies[3] = new AnimatedSprite(this.enemyImage, 16, 35);
         this.enemies[3].setPosition(50, 150);

         for(i = 0; i < this.enemies.length; ++i) {
            this.enemies[i].setStats(1000, 30, 40);
         }

         this.gameState = 2;
         break;
      case 14:
         try {
            this.enemyAttackImage = Image.createImage("/csb.png");
            this.enemyImage = Image.createImage("/youlin.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.enemies[0] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[0].setPosition(180, 220);
         this.enemies[1] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[1].setPosition(200, 100);
         this.enemies[2] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[2].setPosition(50, 50);
         this.enemies[3] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[3].setPosition(50, 150);

         for(i = 0; i < this.enemies.length; ++i) {
            this.enemies[i].setStats(900, 40, 20);
         }

         this.gameState = 2;
         break;
      case 15:
         try {
            this.enemyAttackImage = Image.createImage("/csb.png");
            this.enemyImage = Image.createImage("/youlin.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.enemies[0] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[0].setPosition(200, 230);
         this.enemies[1] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[1].setPosition(200, 100);
         this.enemies[2] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[2].setPosition(50, 50);
         this.enemies[3] = new AnimatedSprite(this.enemyImage, 20, 32);
         this.enemies[3].setPosition(50, 150);

         for(i = 0; i < this.enemies.length; ++i) {
            this.enemies[i].setStats(900, 40, 20);
         }

         this.gameState = 2;
         break;
      case 16:
         try {
            this.enemyAttackImage = Image.createImage("/csb.png");
            this.enemyImage = Image.createImage("/jiansi.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.enemies[0] = new AnimatedSprite(this.enemyImage, 16, 35);
         this.enemies[0].setPosition(210, 180);
         this.enemies[0].setStats(1200, 40, 40);
         // Map 16's slot 0 is always the boss; its death starts the final fade in paint.
         this.enemies[0].boss = true;
         this.enemies[1] = new AnimatedSprite(this.enemyImage, 16, 35);
         this.enemies[1].setPosition(200, 100);
         this.enemies[2] = new AnimatedSprite(this.enemyImage, 16, 35);
         this.enemies[2].setPosition(50, 50);
         this.enemies[3] = new AnimatedSprite(this.enemyImage, 16, 35);
         this.enemies[3].setPosition(100, 150);

         for(i = 1; i < this.enemies.length; ++i) {
            this.enemies[i].setStats(1000, 30, 40);
         }

         this.gameState = 2;
         break;
      // Any other mapId leaves gameState at 3, so the loading screen stays.
      default:
         return;
      }

   }

   /**
    * Tick for maps with moving enemies. Each living on-screen enemy gets an AI mode from its
    * distance to the player: outside its 50-pixel box it wanders, inside that box it chases, and
    * inside the 15-pixel box it turns and attacks. Off-screen or dead enemies are hidden and skip
    * the AI, so they hold still until scrolled back into view.
    */
   public final void updateEnemies() {
      if (!this.player.animating) {
         this.movePlayer();
      }

      this.updateAttack();
      this.playerX = this.player.getX();
      this.playerY = this.player.getY();

      for(int i = 0; i < this.enemies.length; ++i) {
         if (this.enemies[i].hp > 0) {
            if (this.enemies[i].getScreenX(this.map.offsetX) > -30 & this.enemies[i].getScreenX(this.map.offsetX) < this.screenWidth & this.enemies[i].getScreenY(this.map.offsetY) > -30 & this.enemies[i].getScreenY(this.map.offsetY) < 200) {
               this.enemies[i].setVisible(true);
               if (this.isNearEnemy(this.enemies[i], 50)) {
                  if (this.isNearEnemy(this.enemies[i], 15)) {
                     this.updateEnemyAi(this.enemies[i], 3, this.map.offsetX, this.map.offsetY);
                  } else {
                     this.updateEnemyAi(this.enemies[i], 2, this.map.offsetX, this.map.offsetY);
                  }
               } else {
                  this.updateEnemyAi(this.enemies[i], 1, this.map.offsetX, this.map.offsetY);
               }
            } else {
               this.enemies[i].setVisible(false);
            }
         } else {
            this.enemies[i].setVisible(false);
         }
      }

   }

   /**
    * True when the player's sprite corner lies inside a square of side 2 × range around the
    * enemy's screen position, shifted 6 pixels down. For range 15 and an enemy at (100, 80), the
    * square spans x 85 to 115 and y 71 to 101, both exclusive.
    */
   public boolean isNearEnemy(AnimatedSprite enemy, int range) {
      int x = this.player.getX();
      int y = this.player.getY();
      int left = enemy.screenX - range;
      int top = enemy.screenY - range + 6;
      return x > left & x < left + range * 2 & y > top & y < top + range * 2;
   }

   /**
    * Rebuilds the enemy's screen position from the map offset plus its wander and chase
    * displacements, so scrolling carries enemies along with the map. It stores that position in
    * lastX and lastY for this tick's chase, facing and attack drawing, then runs the chosen mode.
    */
   public final void updateEnemyAi(AnimatedSprite enemy, int mode, int offsetX, int offsetY) {
      enemy.screenX = offsetX + enemy.wanderX + enemy.chaseX;
      enemy.screenY = offsetY + enemy.wanderY + enemy.chaseY;
      enemy.lastX = enemy.screenX;
      enemy.lastY = enemy.screenY;
      switch(mode) {
      case 1:
         this.wander(enemy);
         return;
      case 2:
         this.chase(enemy);
         return;
      case 3:
         this.faceAndAttack(enemy);
         return;
      default:
      }
   }

   /**
    * Random patrol: picks a direction 1 to 4, walks 1 pixel per tick until 20 pixels out, walks
    * back to 0, and then picks again. Math.abs of nextInt() % 4 is 0 to 3 even for negative
    * values, hence 1 to 4 after adding 1.
    */
   public final void wander(AnimatedSprite enemy) {
      if (!enemy.wandering) {
         enemy.wanderDir = (byte)(Math.abs(this.random.nextInt() % 4) + 1);
         enemy.wandering = true;
      }

      // A blocked step ends the patrol at once and sets the horizontal wander displacement back to
      // 0; the switch below still runs for this tick.
      if (!this.map.canMove(enemy.wanderDir, enemy.screenX + 15, enemy.screenY + 25)) {
         enemy.wandering = false;
         enemy.wanderX = 0;
         enemy.returning = false;
      }

      // The displacements change by exactly 1 per tick, so the ±20 turn points and the 0 end point
      // are met by the equality tests.
      switch(enemy.wanderDir) {
      case 1:
         if (!enemy.returning) {
            enemy.setDirection(1);
            --enemy.wanderX;
            if (enemy.wanderX == -20) {
               enemy.returning = true;
            }
         } else {
            enemy.setDirection(2);
            ++enemy.wanderX;
            if (enemy.wanderX == 0) {
               enemy.returning = false;
               enemy.wandering = false;
            }
         }
         break;
      case 2:
         if (!enemy.returning) {
            enemy.setDirection(2);
            ++enemy.wanderX;
            if (enemy.wanderX == 20) {
               enemy.returning = true;
            }
         } else {
            enemy.setDirection(1);
            --enemy.wanderX;
            if (enemy.wanderX == 0) {
               enemy.returning = false;
               enemy.wandering = false;
            }
         }
         break;
      case 3:
         if (!enemy.returning) {
            enemy.setDirection(3);
            --enemy.wanderY;
            if (enemy.wanderY == -20) {
               enemy.returning = true;
            }
         } else {
            enemy.setDirection(4);
            ++enemy.wanderY;
            if (enemy.wanderY == 0) {
               enemy.returning = false;
               enemy.wandering = false;
            }
         }
         break;
      case 4:
         if (!enemy.returning) {
            enemy.setDirection(4);
            ++enemy.wanderY;
            if (enemy.wanderY == 20) {
               enemy.returning = true;
            }
         } else {
            enemy.setDirection(3);
            --enemy.wanderY;
            if (enemy.wanderY == 0) {
               enemy.returning = false;
               enemy.wandering = false;
            }
         }
      }

   }

   /**
    * Moves 1 pixel per tick toward the player along one axis at a time. It goes vertically until
    * the rows match or the way is blocked, then horizontally until the columns match or it is
    * blocked, and back. lastX and lastY are compared with playerX and playerY, both screen
    * positions. For an enemy at (100, 60) and the player at (70, 60) the rows match, so it
    * switches to horizontal and steps 1 pixel left.
    */
   public final void chase(AnimatedSprite enemy) {
      if (!enemy.chaseHorizontal) {
         if (enemy.lastY > this.playerY) {
            enemy.direction = 3;
            if (!this.map.canMove(enemy.direction, enemy.screenX + 12, enemy.screenY + 20)) {
               enemy.chaseHorizontal = true;
            } else {
               --enemy.chaseY;
            }
         }

         if (enemy.lastY < this.playerY) {
            enemy.direction = 4;
            if (!this.map.canMove(enemy.direction, enemy.screenX + 12, enemy.screenY + 20)) {
               enemy.chaseHorizontal = true;
            } else {
               ++enemy.chaseY;
            }
         }

         if (enemy.lastY == this.playerY) {
            enemy.chaseHorizontal = true;
         }
      }

      if (enemy.chaseHorizontal) {
         if (enemy.lastX > this.playerX) {
            enemy.direction = 1;
            if (!this.map.canMove(enemy.direction, enemy.screenX + 12, enemy.screenY + 20)) {
               enemy.chaseHorizontal = false;
            } else {
               --enemy.chaseX;
            }
         }

         if (enemy.lastX < this.playerX) {
            enemy.direction = 2;
            if (!this.map.canMove(enemy.direction, enemy.screenX + 12, enemy.screenY + 20)) {
               enemy.chaseHorizontal = false;
            } else {
               ++enemy.chaseX;
            }
         }

         if (enemy.lastX == this.playerX) {
            enemy.chaseHorizontal = false;
         }
      }

      // Sets the sprite's facing from direction. If neither axis changed direction this tick, the
      // previous one is kept.
      switch(enemy.direction) {
      case 1:
         enemy.setDirection(1);
         break;
      case 2:
         enemy.setDirection(2);
         break;
      case 3:
         enemy.setDirection(3);
         break;
      case 4:
         enemy.setDirection(4);
         break;
      default:
         return;
      }

   }

   /**
    * Close-range mode: faces the player along the larger gap, with ties facing up or down. It
    * starts an attack on every 31st call through the same post-increment timer as the stationary
    * enemies. With the player 10 pixels right and 4 up, the enemy faces right.
    */
   public final void faceAndAttack(AnimatedSprite enemy) {
      if (Math.abs(enemy.lastX - this.playerX) > Math.abs(enemy.lastY - this.playerY)) {
         if (enemy.lastX > this.playerX) {
            enemy.direction = 1;
         } else {
            enemy.direction = 2;
         }
      } else if (enemy.lastY >= this.playerY) {
         enemy.direction = 3;
      } else {
         enemy.direction = 4;
      }

      // At the 30 ms sleep per tick, 31 ticks come to a little under a second of sleep between
      // attacks, plus update and paint time.
      if (enemy.attackTimer++ == 30) {
         enemy.attackTimer = 0;
         enemy.attacking = true;
      }

      switch(enemy.direction) {
      case 1:
         enemy.setDirection(1);
         break;
      case 2:
         enemy.setDirection(2);
         break;
      case 3:
         enemy.setDirection(3);
         break;
      case 4:
         enemy.setDirection(4);
         break;
      default:
         return;
      }

   }

   /**
    * Projectile of the magic attack (type 2). While the player animates, the projectile flies 5
    * pixels per action step from the player in the facing direction, using frames 0 to 3 by
    * direction. It switches to impact when it hits a wall or an enemy. It then plays impact
    * frames 4 to 6, because projectileFrame starts at 3 and is pre-incremented. When the player's
    * animation ends, everything is reset for the next cast.
    */
   public final void paintProjectile(Graphics graphics) {
      if (this.player.animating & !this.projectileImpact) {
         switch(this.facing) {
         case 1:
            // Start offsets by facing: left starts at the player, right 5 pixels further out, up
            // 10 higher, and down 5 lower and 5 left. Each grows by 5 per effectTick, so at tick 4
            // a cast to the right is 25 pixels out.
            this.projectileX = this.playerX - 5 * this.player.effectTick;
            this.projectileY = this.playerY;
            this.drawProjectileFrame(graphics, 2);
            break;
         case 2:
            this.projectileX = this.playerX + 5 * this.player.effectTick + 5;
            this.projectileY = this.playerY;
            this.drawProjectileFrame(graphics, 3);
            break;
         case 3:
            this.projectileX = this.playerX;
            this.projectileY = this.playerY - 5 * this.player.effectTick - 10;
            this.drawProjectileFrame(graphics, 0);
            break;
         case 4:
            this.projectileX = this.playerX - 5;
            this.projectileY = this.playerY + 5 * this.player.effectTick + 5;
            this.drawProjectileFrame(graphics, 1);
         }

         // The non-short-circuit | calls hitByProjectile even when a wall already stops the
         // projectile, so an enemy overlapping a wall is still damaged. Damage lands once per
         // cast, because the magic branch of damageEnemy clears canHit.
         if (!this.map.canMove(this.facing, this.projectileX + 15, this.projectileY + 15) | this.hitByProjectile(this.enemies)) {
            this.projectileImpact = true;
         }
      }

      if (this.projectileImpact) {
         if (this.projectileFrame++ < 6) {
            this.drawProjectileFrame(graphics, this.projectileFrame);
         }

         // The reset waits for the player's animation to end, so the impact does not replay within
         // the same cast.
         if (!this.player.animating) {
            this.projectileX = this.playerX;
            this.projectileY = this.playerY;
            this.projectileFrame = 3;
            this.projectileImpact = false;
         }
      }

   }

   /**
    * Damages the first living, on-screen enemy within 15 pixels of the projectile on both axes,
    * moves the projectile onto that enemy so the impact draws there, and reports the hit. At most
    * one enemy is handled per call.
    */
   public boolean hitByProjectile(AnimatedSprite[] targets) {
      boolean hit = false;

      for(int i = 0; i < targets.length; ++i) {
         int x = targets[i].getScreenX(this.map.offsetX);
         int y = targets[i].getScreenY(this.map.offsetY);
         if (x > -30 & x < this.screenWidth & y > -30 & y < this.screenHeight & targets[i].hp > 0 && Math.abs(this.projectileX - x) < 15 & Math.abs(this.projectileY - y) < 15) {
            hit = true;
            this.damageEnemy(targets[i]);
            this.projectileX = targets[i].getScreenX(this.map.offsetX);
            this.projectileY = targets[i].getScreenY(this.map.offsetY);
            break;
         }
      }

      return hit;
   }

   /**
    * Draws one cell of the 32-pixel-wide strip. The clip is the 32 × 30 box at the projectile, and
    * the image is shifted left by frame × 32, so frame 3 shows columns 96 to 127. Anchor 20 is TOP
    * | LEFT.
    */
   public final void drawProjectileFrame(Graphics graphics, int frame) {
      graphics.setClip(this.projectileX, this.projectileY, 32, 30);
      graphics.drawImage(this.projectileImage, this.projectileX - frame * 32, this.projectileY, 20);
   }

   /**
    * Plays an attacking enemy's effect by area: bats on maps 1 and 4, claws on 2, 3, 5 and 6,
    * poison on 7, 8, 10 and 11, roots on 9 and 12, explosions on 14 and 15. Maps 13 and 16 draw
    * nothing and test damage at once near the enemy.
    */
   public final void drawEnemyAttack(AnimatedSprite enemy, Graphics graphics) {
      if (enemy.attacking) {
         switch(this.mapId) {
         case 1:
            this.drawBatAttack(enemy, graphics);
            break;
         case 2:
            this.drawClawAttack(enemy, graphics);
            break;
         case 3:
            this.drawClawAttack(enemy, graphics);
            break;
         case 4:
            this.drawBatAttack(enemy, graphics);
            break;
         case 5:
            this.drawClawAttack(enemy, graphics);
            break;
         case 6:
            this.drawClawAttack(enemy, graphics);
            break;
         case 7:
            this.drawPoisonAttack(enemy, graphics);
            break;
         case 8:
            this.drawPoisonAttack(enemy, graphics);
            break;
         case 9:
            this.drawRootAttack(enemy, graphics);
            break;
         case 10:
            this.drawPoisonAttack(enemy, graphics);
            break;
         case 11:
            this.drawPoisonAttack(enemy, graphics);
            break;
         case 12:
            this.drawRootAttack(enemy, graphics);
            break;
         case 13:
            this.playerDamage(enemy, enemy.lastX + 8, enemy.lastY + 10, 8);
            break;
         case 14:
            this.drawExplosionAttack(enemy, graphics);
            break;
         case 15:
            this.drawExplosionAttack(enemy, graphics);
            break;
         case 16:
            this.playerDamage(enemy, enemy.lastX + 8, enemy.lastY + 10, 8);
         }
      }

   }

   /**
    * Single-frame bite: draws one 18-pixel cell beside the enemy, tests damage in the same paint,
    * then clears attacking. The draw offsets pick the cell from the sheet: left shows columns 0 to
    * 17, right 18 to 35, up 36 to 53, down 54 to 71.
    */
   public final void drawBatAttack(AnimatedSprite enemy, Graphics graphics) {
      switch(enemy.direction) {
      case 1:
         graphics.setClip(enemy.lastX - 10, enemy.lastY, 18, 18);
         graphics.drawImage(this.enemyAttackImage, enemy.lastX - 10, enemy.lastY, 20);
         this.playerDamage(enemy, enemy.lastX - 10, enemy.lastY, 8);
         break;
      case 2:
         graphics.setClip(enemy.lastX + 22, enemy.lastY, 18, 18);
         graphics.drawImage(this.enemyAttackImage, enemy.lastX + 4, enemy.lastY, 20);
         this.playerDamage(enemy, enemy.lastX + 22, enemy.lastY, 8);
         break;
      case 3:
         graphics.setClip(enemy.lastX + 6, enemy.lastY - 10, 18, 18);
         graphics.drawImage(this.enemyAttackImage, enemy.lastX - 30, enemy.lastY - 10, 20);
         this.playerDamage(enemy, enemy.lastX + 6, enemy.lastY - 10, 8);
         break;
      case 4:
         graphics.setClip(enemy.lastX + 6, enemy.lastY + 20, 18, 18);
         graphics.drawImage(this.enemyAttackImage, enemy.lastX - 48, enemy.lastY + 20, 20);
         this.playerDamage(enemy, enemy.lastX + 6, enemy.lastY + 20, 8);
      }

      enemy.attacking = false;
   }

   /**
    * Four-frame swipe. The direction is fixed on frame 0, so turning mid-swipe does not move it.
    * Frames 0 to 3 draw 23-pixel cells counted from column 0 (down), 69 (up), 138 (right) or 207
    * (left). Damage is tested on the fixed side before the state resets.
    */
   public final void drawClawAttack(AnimatedSprite enemy, Graphics graphics) {
      if (enemy.attackFrame == 0) {
         enemy.attackDirection = enemy.direction;
      }

      switch(enemy.attackDirection) {
      case 1:
         graphics.setClip(enemy.lastX - 15, enemy.lastY, 23, 23);
         graphics.drawImage(this.clawImage, enemy.lastX - 15 - 207 - enemy.attackFrame * 23, enemy.lastY, 20);
         break;
      case 2:
         graphics.setClip(enemy.lastX + 25, enemy.lastY, 23, 23);
         graphics.drawImage(this.clawImage, enemy.lastX + 25 - 138 - enemy.attackFrame * 23, enemy.lastY, 20);
         break;
      case 3:
         graphics.setClip(enemy.lastX + 6, enemy.lastY - 10, 23, 23);
         graphics.drawImage(this.clawImage, enemy.lastX + 6 - 69 - enemy.attackFrame * 23, enemy.lastY - 10, 20);
         break;
      case 4:
         graphics.setClip(enemy.lastX + 6, enemy.lastY + 10, 23, 23);
         graphics.drawImage(this.clawImage, enemy.lastX + 6 - enemy.attackFrame * 23, enemy.lastY + 10, 20);
      }

      // Post-increment: the damage branch runs on the paint that drew frame 3, the fourth paint of
      // the attack.
      if (enemy.attackFrame++ == 3) {
         switch(enemy.attackDirection) {
         case 1:
            this.playerDamage(enemy, enemy.lastX - 10, enemy.lastY, 8);
            break;
         case 2:
            this.playerDamage(enemy, enemy.lastX + 22, enemy.lastY, 8);
            break;
         case 3:
            this.playerDamage(enemy, enemy.lastX + 6, enemy.lastY - 10, 8);
            break;
         case 4:
            this.playerDamage(enemy, enemy.lastX + 6, enemy.lastY + 20, 8);
         }

         enemy.attackFrame = 0;
         enemy.attacking = false;
      }

   }

   /**
    * Poison spit. Same 4-frame timing and direction latch as the claw, using 22-pixel frames from
    * poisonImage. The damage points are the same as the claw's.
    */
   public final void drawPoisonAttack(AnimatedSprite enemy, Graphics graphics) {
      if (enemy.attackFrame == 0) {
         enemy.attackDirection = enemy.direction;
      }

      switch(enemy.attackDirection) {
      case 1:
         graphics.setClip(enemy.lastX - 25, enemy.lastY, 22, 22);
         graphics.drawImage(this.poisonImage, enemy.lastX - 25 - enemy.attackFrame * 22, enemy.lastY, 20);
         break;
      case 2:
         graphics.setClip(enemy.lastX + 25, enemy.lastY, 22, 22);
         graphics.drawImage(this.poisonImage, enemy.lastX + 25 - enemy.attackFrame * 22, enemy.lastY, 20);
         break;
      case 3:
         graphics.setClip(enemy.lastX, enemy.lastY - 22, 22, 22);
         graphics.drawImage(this.poisonImage, enemy.lastX - enemy.attackFrame * 22, enemy.lastY - 25, 20);
         break;
      case 4:
         graphics.setClip(enemy.lastX, enemy.lastY + 40, 22, 22);
         graphics.drawImage(this.poisonImage, enemy.lastX - enemy.attackFrame * 22, enemy.lastY + 25, 20);
      }

      if (enemy.attackFrame++ == 3) {
         switch(enemy.attackDirection) {
         case 1:
            this.playerDamage(enemy, enemy.lastX - 10, enemy.lastY, 8);
            break;
         case 2:
            this.playerDamage(enemy, enemy.lastX + 22, enemy.lastY, 8);
            break;
         case 3:
            this.playerDamage(enemy, enemy.lastX + 6, enemy.lastY - 10, 8);
            break;
         case 4:
            this.playerDamage(enemy, enemy.lastX + 6, enemy.lastY + 20, 8);
         }

         enemy.attackFrame = 0;
         enemy.attacking = false;
      }

   }

   /**
    * Ground root. On frame 0 it fixes its spot 15 pixels below the player's sprite corner and
    * stays there for frames 0 to 4 of the 20-pixel strip. Damage is tested at that spot only on
    * frame 4, so a player who walks off within those five paints is not hit.
    */
   public void drawRootAttack(AnimatedSprite enemy, Graphics graphics) {
      if (enemy.attackFrame == 0) {
         this.effectX = this.playerX;
         this.effectY = this.playerY + 15;
      }

      graphics.setClip(this.effectX, this.effectY, 20, 14);
      graphics.drawImage(this.rootImage, this.effectX - enemy.attackFrame * 20, this.effectY, 20);
      if (enemy.attackFrame++ == 4) {
         enemy.attackFrame = 0;
         enemy.attacking = false;
         this.playerDamage(enemy, this.effectX, this.effectY, 8);
      }

   }

   /**
    * Burst around the enemy: a 48-pixel cell drawn 15 pixels up and left of it for frames 0 to 2,
    * with the damage test after the third frame.
    */
   public final void drawExplosionAttack(AnimatedSprite enemy, Graphics graphics) {
      this.effectX = enemy.lastX - 15;
      this.effectY = enemy.lastY - 15;
      graphics.setClip(this.effectX, this.effectY, 48, 48);
      graphics.drawImage(this.boomEffect, this.effectX - enemy.attackFrame * 48, this.effectY, 20);
      if (enemy.attackFrame++ == 2) {
         enemy.attackFrame = 0;
         enemy.attacking = false;
         this.playerDamage(enemy, this.effectX, this.effectY, 8);
      }

   }

   /**
    * Hits the player when the point (x + radius, y + radius) is within 26 pixels horizontally and
    * 40 vertically of the player's center, 10 and 15 pixels into the sprite. Damage is 2 × enemy
    * attack − player defense, so an enemy attack of 16 against defense 10 costs 22 HP. A hit that
    * would bring HP to 0 or below starts the death sequence instead of subtracting.
    */
   public final void playerDamage(AnimatedSprite enemy, int x, int y, int radius) {
      if (Math.abs(this.playerX + 10 - (x + radius)) < 26 & Math.abs(this.playerY + 15 - (y + radius)) < 40) {
         if (this.player.hp > enemy.attack * 2 - this.player.defense) {
            this.player.hp -= enemy.attack * 2 - this.player.defense;
            enemy.attacking = false;
         } else {
            enemy.attacking = false;
            // inputLocked and animating together block handlePlayKey until drawStatusBar finishes the
            // fade and clears them.
            this.inputLocked = true;
            this.player.animating = true;
            this.player.hp = 0;
            this.playerDead = true;
            this.player.frame = 0;
            this.player.frameIdx = 0;
            this.playMusic(5);
         }
      }

   }

   /**
    * Draws the HUD strip at y 179 along the bottom of the screen: the chosen skill's icon, the HP
    * and MP bars, and both potion counts. While playerDead is set, it also runs the death fade and
    * the respawn.
    */
   public final void drawStatusBar(Graphics graphics) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.drawImage(this.statusBarImage, 0, 179, 20);
      graphics.setClip(6, 184, 18, 18);
      // The 18-pixel clip shows one cell of skillIcon; drawing at x -13 instead of 5 shifts the
      // sheet by 18 pixels to show the shot's cell.
      if (!this.shotChosen) {
         graphics.drawImage(this.skillIcon, 5, 184, 20);
      } else {
         graphics.drawImage(this.skillIcon, -13, 184, 20);
      }

      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(0);
      // Bars are drawn by blacking out the missing amount leftwards from x 132 for HP and 140 for
      // MP, one pixel per point. At 70 of 100 HP the black part covers x 102 to 131.
      graphics.fillRect(132 - (this.player.maxHp - this.player.hp), 191, this.player.maxHp - this.player.hp, 4);
      graphics.fillRect(140 - (100 - this.player.mp), 201, 100 - this.player.mp, 4);
      this.drawDigits(graphics, this.player.hpPotions, 148, 195);
      this.drawDigits(graphics, this.player.mpPotions, 164, 188);
      if (this.playerDead) {
         // Black bars grow 4 pixels per paint from the top and bottom. At 120, after 30 paints,
         // the player respawns in the village at (32, 32) with offset (0, 0), full HP and 100 MP,
         // going through the loading state. Since 120 is a multiple of 4, the equality test is
         // met.
         this.animTimer += 4;
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         graphics.setColor(0);
         graphics.fillRect(0, 0, this.screenWidth, this.animTimer);
         graphics.fillRect(0, this.screenHeight - this.animTimer, this.screenWidth, 200);
         graphics.setColor(16777215);
         graphics.drawString("Вы мертвы!", (this.screenWidth - this.font.stringWidth("Вы мертвы!")) / 2, 100, 20);
         if (this.animTimer == 120) {
            this.inputLocked = false;
            this.animTimer = 0;
            this.gameState = 3;
            this.player.setPosition(32, 32);

            try {
               this.mapBackground = Image.createImage("/cunziig.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.map.load("nummap0", 0, 0, this.mapBackground);
            this.map.tileLimit = 77;
            this.mapId = 0;
            this.player.hp = this.player.maxHp;
            this.player.mp = 100;
            this.player.animating = false;
            this.playerDead = false;
         }
      }

   }

   /**
    * Draws value in decimal using 3 × 5 digit cells from digitsImage, 4 pixels apart, where digit
    * d sits at column 3 × d of the strip. 27 drawn at x 148 puts '2' at 148 and '7' at 152.
    * Characters other than digits draw nothing but still use their slot.
    */
   public final void drawDigits(Graphics graphics, int value, int x, int y) {
      String digits = Integer.toString(value);

      for(int i = digits.length() - 1; i > -1; --i) {
         char digit = digits.charAt(i);
         int digitX = x + i * 4;
         graphics.setClip(digitX, y, 3, 5);
         switch(digit) {
         case '0':
            graphics.drawImage(this.digitsImage, digitX, y, 20);
            break;
         case '1':
            graphics.drawImage(this.digitsImage, digitX - 3, y, 20);
            break;
         case '2':
            graphics.drawImage(this.digitsImage, digitX - 6, y, 20);
            break;
         case '3':
            graphics.drawImage(this.digitsImage, digitX - 9, y, 20);
            break;
         case '4':
            graphics.drawImage(this.digitsImage, digitX - 12, y, 20);
            break;
         case '5':
            graphics.drawImage(this.digitsImage, digitX - 15, y, 20);
            break;
         case '6':
            graphics.drawImage(this.digitsImage, digitX - 18, y, 20);
            break;
         case '7':
            graphics.drawImage(this.digitsImage, digitX - 21, y, 20);
            break;
         case '8':
            graphics.drawImage(this.digitsImage, digitX - 24, y, 20);
            break;
         case '9':
            graphics.drawImage(this.digitsImage, digitX - 27, y, 20);
         }
      }

   }

   /**
    * Same as drawDigits, but with 4-pixel cells from soulDigitsImage for the crafting counts;
    * digit d sits at column 4 × d.
    */
   public final void drawSoulDigits(Graphics graphics, int value, int x, int y) {
      String digits = Integer.toString(value);

      for(int i = digits.length() - 1; i > -1; --i) {
         char digit = digits.charAt(i);
         int digitX = x + i * 4;
         graphics.setClip(digitX, y, 4, 5);
         switch(digit) {
         case '0':
            graphics.drawImage(this.soulDigitsImage, digitX, y, 20);
            break;
         case '1':
            graphics.drawImage(this.soulDigitsImage, digitX - 4, y, 20);
            break;
         case '2':
            graphics.drawImage(this.soulDigitsImage, digitX - 8, y, 20);
            break;
         case '3':
            graphics.drawImage(this.soulDigitsImage, digitX - 12, y, 20);
            break;
         case '4':
            graphics.drawImage(this.soulDigitsImage, digitX - 16, y, 20);
            break;
         case '5':
            graphics.drawImage(this.soulDigitsImage, digitX - 20, y, 20);
            break;
         case '6':
            graphics.drawImage(this.soulDigitsImage, digitX - 24, y, 20);
            break;
         case '7':
            graphics.drawImage(this.soulDigitsImage, digitX - 28, y, 20);
            break;
         case '8':
            graphics.drawImage(this.soulDigitsImage, digitX - 32, y, 20);
            break;
         case '9':
            graphics.drawImage(this.soulDigitsImage, digitX - 36, y, 20);
         }
      }

   }

   /**
    * Clears the screen and draws the current phase. Besides drawing, it advances several timers
    * and changes state: splash to menu, loading to play, boss deaths to higher stages, the final
    * fade to the ending, and the ending back to the menu.
    */
   public final void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      switch(this.gameState) {
      case 0:
         // Splash: the logo shows until the counter reaches 80. Paint 80 frees the logo and asks
         // for garbage collection before the large loads, and paint 81 loads everything and opens
         // the main menu. Both of those paints draw the loading text.
         ++this.animTimer;
         if (this.animTimer < 80) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            graphics.drawImage(this.splashLogo, (this.getWidth() - this.splashLogo.getWidth()) / 2, (this.getHeight() - this.splashLogo.getHeight()) / 2, 0);
         }

         if (this.animTimer == 80) {
            graphics.setColor(16777215);
            graphics.drawString("Загрузка...", 20, 150, 20);
            this.splashLogo = null;
            System.gc();
         }

         if (this.animTimer == 81) {
            graphics.setColor(16777215);
            graphics.drawString("Загрузка...", 20, 150, 20);
            this.animTimer = 0;
            this.gameState = 1;
            this.loadResources();
         }
         break;
      case 2:
         if (!this.paused) {
            switch(this.mapId) {
            // The village draws its map, the master, the bushes, the player and the HUD directly
            // instead of using paintScene, so no enemies are drawn or updated there.
            case 0:
               graphics.drawImage(this.map.image, this.map.offsetX, this.map.offsetY, 20);
               // The master is drawn at map (220, 180), the same spot that handleGameKey tests to
               // open dialog. masterFrameOffset switches it between two 25-pixel frames of the
               // sprite: frames 0 to 39 use one, 41 to 59 the other, and frame 40 keeps the
               // previous one. The cycle repeats every 60 frames.
               graphics.setClip(220 + this.map.offsetX, 180 + this.map.offsetY, 24, 31);
               graphics.drawImage(this.masterImage, 220 + this.map.offsetX - this.masterFrameOffset, 180 + this.map.offsetY, 20);
               ++this.frameCounter;
               if (this.frameCounter < 40) {
                  this.masterFrameOffset = 25;
               }

               if (this.frameCounter > 40) {
                  this.masterFrameOffset = 0;
               }

               if (this.frameCounter == 60) {
                  this.frameCounter = 0;
               }

               graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
               // Bush pairs block the village exits that stage still keeps shut: east below 2,
               // south below 4, west below 6, matching the stage tests in checkMapTransition.
               if (this.stage < 2) {
                  graphics.drawImage(this.bushImage, 298 + this.map.offsetX, 49 + this.map.offsetY, 20);
                  graphics.drawImage(this.bushImage, 298 + this.map.offsetX, 67 + this.map.offsetY, 20);
               }

               if (this.stage < 4) {
                  graphics.drawImage(this.bushImage, 80 + this.map.offsetX, 295 + this.map.offsetY, 20);
                  graphics.drawImage(this.bushImage, 100 + this.map.offsetX, 295 + this.map.offsetY, 20);
               }

               if (this.stage < 6) {
                  graphics.drawImage(this.bushImage, this.map.offsetX, 32 + this.map.offsetY, 20);
                  graphics.drawImage(this.bushImage, this.map.offsetX, 47 + this.map.offsetY, 20);
               }

               this.player.paint(graphics);
               this.drawStatusBar(graphics);
               // Dialog by stage: the opening for 0 and 1, then a new conversation after each jade
               // (stages 2, 4 and 6), kept through the boss stage that follows it.
               switch(this.stage) {
               case 0:
                  this.drawDialog(graphics, openingSpeakers, openingDialog);
                  break;
               case 1:
                  this.drawDialog(graphics, openingSpeakers, openingDialog);
                  break;
               case 2:
                  this.drawDialog(graphics, batSpeakers, batDialog);
                  break;
               case 3:
                  this.drawDialog(graphics, batSpeakers, batDialog);
                  break;
               case 4:
                  this.drawDialog(graphics, demonSpeakers, demonDialog);
                  break;
               case 5:
                  this.drawDialog(graphics, demonSpeakers, demonDialog);
                  break;
               case 6:
                  this.drawDialog(graphics, finalSpeakers, finalDialog);
               }
               break;
            case 1:
               graphics.drawImage(this.map.image, this.map.offsetX, this.map.offsetY, 20);
               // The number passed to paintScene lifts the player's sort row for this area: 10 on
               // maps 1 and 4, 20 on 9 and 12, 5 on 7, 8, 14 and 15, 8 on 13 and 16, and 0
               // elsewhere.
               this.paintScene(graphics, 10);
               this.drawStatusBar(graphics);
               break;
            case 2:
               graphics.drawImage(this.map.image, this.map.offsetX, this.map.offsetY, 20);
               this.paintScene(graphics, 0);
               this.drawStatusBar(graphics);
               break;
            case 3:
               graphics.drawImage(this.map.image, this.map.offsetX, this.map.offsetY, 20);
               this.paintScene(graphics, 0);
               this.drawStatusBar(graphics);
               break;
            case 4:
               graphics.drawImage(this.map.image, this.map.offsetX, this.map.offsetY, 20);
               if (this.stage < 2) {
                  graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                  graphics.drawImage(this.bushImage, this.map.offsetX, 65 + this.map.offsetY, 20);
                  graphics.drawImage(this.bushImage, this.map.offsetX, 80 + this.map.offsetY, 20);
               }

               this.paintScene(graphics, 10);
               this.drawStatusBar(graphics);
               // Beating map 4's boss at stage 0 sets stage 1, which allows the first jade.
               // effectDone must also be true, so the change waits for that flag on the boss
               // sprite as well as for hp to reach 0 or below.
               if (this.enemies[0].hp <= 0 & this.enemies[0].effectDone & this.stage == 0) {
                  this.stage = 1;
               }
               break;
            case 5:
               graphics.drawImage(this.map.image, this.map.offsetX, this.map.offsetY, 20);
               this.paintScene(graphics, 0);
               this.drawStatusBar(graphics);
               break;
            case 6:
               graphics.drawImage(this.map.image, this.map.offsetX, this.map.offsetY, 20);
               this.paintScene(graphics, 0);
               this.drawStatusBar(graphics);
               break;
            case 7:
               graphics.drawImage(this.map.image, this.map.offsetX, this.map.offsetY, 20);
               this.paintScene(graphics, 5);
               this.drawStatusBar(graphics);
               break;
            case 8:
               graphics.drawImage(this.map.image, this.map.offsetX, this.map.offsetY, 20);
               if (this.stage < 4) {
                  graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                  graphics.drawImage(this.bushImage, 60 + this.map.offsetX, this.map.offsetY, 20);
                  graphics.drawImage(this.bushImage, 80 + this.map.offsetX, this.map.offsetY, 20);
               }

               this.paintScene(graphics, 5);
               this.drawStatusBar(graphics);
               if (this.enemies[0].hp <= 0 & this.enemies[0].effectDone & this.stage == 2) {
                  this.stage = 3;
               }
               break;
            case 9:
               graphics.drawImage(this.map.image, this.map.offsetX, this.map.offsetY, 20);
               this.paintScene(graphics, 20);
               this.drawStatusBar(graphics);
               break;
            case 10:
               graphics.drawImage(this.map.image, this.map.offsetX, this.map.offsetY, 20);
               this.paintScene(graphics, 0);
               this.drawStatusBar(graphics);
               break;
            case 11:
               graphics.drawImage(this.map.image, this.map.offsetX, this.map.offsetY, 20);
               this.paintScene(graphics, 0);
               this.drawStatusBar(graphics);
               break;
            case 12:
               graphics.drawImage(this.map.image, this.map.offsetX, this.map.offsetY, 20);
               if (this.stage < 6) {
                  graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                  graphics.drawImage(this.bushImage, 298 + this.map.offsetX, 59 + this.map.offsetY, 20);
                  graphics.drawImage(this.bushImage, 298 + this.map.offsetX, 77 + this.map.offsetY, 20);
               }

               this.paintScene(graphics, 20);
               this.drawStatusBar(graphics);
               if (this.enemies[0].hp <= 0 & this.enemies[0].effectDone & this.stage == 4) {
                  this.stage = 5;
               }
               break;
            case 13:
               graphics.drawImage(this.map.image, this.map.offsetX, this.map.offsetY, 20);
               this.paintScene(graphics, 8);
               this.drawStatusBar(graphics);
               break;
            case 14:
               graphics.drawImage(this.map.image, this.map.offsetX, this.map.offsetY, 20);
               this.paintScene(graphics, 5);
               this.drawStatusBar(graphics);
               break;
            case 15:
               graphics.drawImage(this.map.image, this.map.offsetX, this.map.offsetY, 20);
               this.paintScene(graphics, 5);
               this.drawStatusBar(graphics);
               break;
            case 16:
               graphics.drawImage(this.map.image, this.map.offsetX, this.map.offsetY, 20);
               this.paintScene(graphics, 8);
               this.drawStatusBar(graphics);
               // Once the final boss dies, black bars close in by 1 pixel per paint, and at 125
               // the ending starts.
               if (this.enemies[0].hp <= 0) {
                  graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                  graphics.setColor(0);
                  graphics.fillRect(0, 0, this.screenWidth, this.animTimer);
                  graphics.fillRect(0, this.screenHeight - this.animTimer, this.screenWidth, 200);
                  ++this.animTimer;
                  if (this.animTimer == 125) {
                     this.animTimer = 0;
                     this.gameState = 4;
                  }
               }
            }
         } else {
            this.paintPauseMenu(graphics);
         }
         break;
      case 1:
         this.paintMainMenu(graphics);
         break;
      case 3:
         this.paintLoading(graphics);
         break;
      case 4:
         // Ending: the lines scroll up one pixel per paint from creditsY.
         graphics.setColor(16777215);

         for(int i = 0; i < endingText.length; ++i) {
            graphics.drawString(endingText[i], (this.screenWidth - this.font.stringWidth(endingText[i])) / 2, this.creditsY + i * 25, 20);
         }

         --this.creditsY;
         // At -150 the run is reset for a new game: materials 0, stage 0, 20 potions of each kind,
         // attack and defense 10, the village at its start offset, and the main menu with labels
         // chosen by extendedMenu. The stored save is left as it was.
         if (this.creditsY == -150) {
            this.creditsY = 208;
            this.gameState = 1;

            for(int i = 0; i < this.player.materials.length; ++i) {
               this.player.materials[i] = 0;
            }

            this.stage = 0;
            this.player.hpPotions = 20;
            this.player.mpPotions = 20;
            this.player.defense = 10;
            this.player.attack = 10;
            this.mapId = 0;

            try {
               if (this.extendedMenu) {
                  this.menuLabels = new Image[5];

                  for(int i = 0; i < 5; ++i) {
                     this.menuLabels[i] = Image.createImage("/" + this.largeMenuNames[i] + ".png");
                  }
               } else {
                  this.menuLabels = new Image[4];
                  int labelIndex = 0;

                  for(int i = 0; i < 5; ++i) {
                     if (i != 1) {
                        this.menuLabels[labelIndex] = Image.createImage("/" + this.largeMenuNames[i] + ".png");
                        ++labelIndex;
                     }
                  }
               }

               this.mapBackground = Image.createImage("/cunziig.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.player.setPosition(75, 120);
            this.map.load("nummap0", -144, -112, this.mapBackground);
         }
      }

   }

   /**
    * Draws the current village dialog entry: the box at y 108, the speaker label from speakers,
    * and the two lines from lines. Reaching the end of speakers closes the dialog before anything
    * is indexed.
    */
   public final void drawDialog(Graphics graphics, byte[] speakers, String[][] lines) {
      if (this.dialogIndex == speakers.length) {
         this.dialogOpen = false;
      }

      if (this.dialogOpen) {
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         graphics.drawImage(this.dialogBox, 0, 108, 20);
         graphics.setColor(16777215);
         switch(speakers[this.dialogIndex]) {
         case 0:
            graphics.drawString("Мастер:", 8, 125, 20);
            break;
         case 1:
            graphics.drawString("Ученик:", 8, 125, 20);
            break;
         case 2:
            graphics.drawString("...", 8, 125, 20);
         }

         graphics.drawString(lines[this.dialogIndex][0], 5, 160, 20);
         graphics.drawString(lines[this.dialogIndex][1], 5, 180, 20);
      }

   }

   /**
    * Paints the player during the depth-sorted scene pass and resolves the effects tied to it:
    * normal attacks test hits through applyAttackHits, and magic draws its projectile. The shot
    * has no branch here because updateAttack already deals its damage.
    */
   public final void drawPlayer(Graphics graphics) {
      this.player.paint(graphics);
      switch(this.player.attackType) {
      case 1:
         this.applyAttackHits();
         break;
      case 2:
         this.paintProjectile(graphics);
         break;
      default:
         break;
      }
   }

   /**
    * Draws the main menu sub-screen selected by menuSubState.
    */
   public final void paintMainMenu(Graphics graphics) {
      int i;
      switch(this.menuSubState) {
      case 0:
         graphics.drawImage(this.mainMenuImage, 0, 0, 20);
         if (this.extendedMenu) {
            for(i = 0; i < 5; ++i) {
               // Labels are 18 pixels apart starting at y 98. The two markers at x 47 and 117 sit
               // on the selected row at y 105 + 18 × selection and cycle through 9 cells, each 9
               // pixels wide.
               graphics.drawImage(this.menuLabels[i], 56, 98 + 18 * i, 0);
            }
         } else {
            for(i = 0; i < 4; ++i) {
               graphics.drawImage(this.menuLabels[i], 56, 98 + 18 * i, 0);
            }
         }

         graphics.setClip(47, 105 + this.selection * 18, 9, 9);
         graphics.drawImage(this.menuMarkerImage, 47 - this.frameTick * 9, 105 + this.selection * 18, 20);
         graphics.setClip(117, 105 + this.selection * 18, 9, 9);
         graphics.drawImage(this.menuMarkerImage, 117 - this.frameTick * 9, 105 + this.selection * 18, 20);
         if (this.frameTick++ == 8) {
            this.frameTick = 0;
         }
         break;
      case 1:
         graphics.drawImage(this.mainMenuImage, 0, 0, 20);
         graphics.drawImage(this.optionBox, (this.screenWidth - this.optionBox.getWidth()) / 2, (this.screenHeight - this.optionBox.getHeight()) / 2 + 42, 20);
         graphics.drawImage(this.soundLabel, 65, 128, 20);
         // Each 10 × 13 box shows one cell of the toggle sheet, chosen by musicOn.
         if (this.musicOn) {
            graphics.setClip(74, 147, 10, 13);
            graphics.drawImage(this.soundToggleImage, 64, 147, 20);
            graphics.setClip(94, 147, 10, 13);
            graphics.drawImage(this.soundToggleImage, 74, 147, 20);
         } else {
            graphics.setClip(74, 147, 10, 13);
            graphics.drawImage(this.soundToggleImage, 74, 147, 20);
            graphics.setClip(94, 147, 10, 13);
            graphics.drawImage(this.soundToggleImage, 64, 147, 20);
         }
         break;
      case 2:
         graphics.drawImage(this.mainMenuImage, 0, 0, 20);
         graphics.setColor(0);
         graphics.fillRect(10, 10, 156, 188);
         graphics.setColor(16777215);

         // Draws up to 9 lines from the start of the page (page * 9) and stops early on the last
         // page, where fewer entries remain.
         for(i = 0; i < 9 && i + this.helpPage * 9 <= helpText.length - 1; ++i) {
            graphics.drawString(helpText[i + this.helpPage * 9], 88, 35 + i * 20, 17);
         }
      }

   }

   /**
    * Draws the pause screen selected by menuScreen.
    */
   public final void paintPauseMenu(Graphics graphics) {
      int i;
      switch(this.menuScreen) {
      case 0:
         graphics.drawImage(this.mainMenuImage, (this.screenWidth - this.mainMenuImage.getWidth()) / 2, (this.screenHeight - this.mainMenuImage.getHeight()) / 2, 20);
         graphics.fillRect(10, 10, 156, 188);

         // Five small labels, which both ways into play load before gameState becomes 2.
         for(i = 0; i < 5; ++i) {
            graphics.drawImage(this.menuLabels[i], 57, 62 + 18 * i, 0);
         }

         graphics.setClip(47, 67 + this.selection * 18, 9, 9);
         graphics.drawImage(this.menuMarkerImage, 47 - this.frameTick * 9, 67 + this.selection * 18, 20);
         graphics.setClip(117, 67 + this.selection * 18, 9, 9);
         graphics.drawImage(this.menuMarkerImage, 117 - this.frameTick * 9, 67 + this.selection * 18, 20);
         if (this.frameTick++ == 8) {
            this.frameTick = 0;
         }
         break;
      case 1:
         graphics.drawImage(this.mainMenuImage, 0, 0, 20);
         graphics.fillRect(10, 10, 156, 188);
         graphics.drawImage(this.optionBox, 57, 70, 20);
         // Two 22 × 13 boxes mark the chosen skill by showing different cells of skillChoiceImage.
         if (!this.shotChosen) {
            graphics.setClip(83, 78, 22, 13);
            graphics.drawImage(this.skillChoiceImage, 61, 78, 20);
            graphics.setClip(83, 93, 22, 13);
            graphics.drawImage(this.skillChoiceImage, 39, 93, 20);
         } else {
            graphics.setClip(83, 78, 22, 13);
            graphics.drawImage(this.skillChoiceImage, 83, 78, 20);
            graphics.setClip(83, 93, 22, 13);
            graphics.drawImage(this.skillChoiceImage, 17, 93, 20);
         }
         break;
      case 2:
         graphics.drawImage(this.craftingBackground, 0, 0, 20);
         graphics.drawImage(this.materialIcons, 16, 6, 20);
         graphics.drawImage(this.materialIcons, 16, 142, 20);
         graphics.setColor(16777215);

         // Three rows of names from menuTopIndex, 28 pixels apart, with the cursor beside line
         // menuCursor. The line at y 170 shows either the name or the craft message.
         for(i = this.menuTopIndex; i < this.menuTopIndex + 3; ++i) {
            graphics.drawString(itemNames[i], 20, 44 + (i - this.menuTopIndex) * 28, 20);
         }

         graphics.drawImage(this.cursorImage, 165, 45 + this.menuCursor * 28, 20);
         switch(this.craftResult) {
         case 0:
            graphics.drawString(itemNames[this.menuTopIndex + this.menuCursor], 20, 170, 20);
            break;
         case 1:
            graphics.drawString(itemDescriptions[this.menuTopIndex + this.menuCursor], 20, 170, 20);
            break;
         case 2:
            graphics.drawString("Нет Материала", 20, 170, 20);
            break;
         case 3:
            graphics.drawString("Нужен рецепт", 20, 170, 20);
            break;
         case 4:
            graphics.drawString("Комовег полна", 20, 170, 20);
         }

         // Held amount of each material goes in the upper row and the highlighted recipe's cost in
         // the lower row, using the same columns.
         for(i = 0; i < 6; ++i) {
            this.drawSoulDigits(graphics, this.player.materials[i], materialColumnsX[i], 28);
         }

         for(i = 0; i < 6; ++i) {
            this.drawSoulDigits(graphics, recipeCosts[this.menuTopIndex + this.menuCursor][i], materialColumnsX[i], 130);
         }
      }

   }

   /**
    * True when the enemy's reference point lies in a box given relative to the player's sprite
    * corner: x between left and right, y between top and bottom, all exclusive. The point is 10
    * and 15 pixels into the sprite, or 25 and 30 on maps 9 and 12, where paintLoading builds
    * enemies with the larger 51, 48 arguments.
    */
   public boolean isInAttackReach(AnimatedSprite enemy, int left, int right, int bottom, int top) {
      int x = this.player.getX();
      int y = this.player.getY();
      int enemyX = enemy.screenX + 10;
      int enemyY = enemy.screenY + 15;
      if (this.mapId == 9 | this.mapId == 12) {
         enemyX = enemy.screenX + 25;
         enemyY = enemy.screenY + 30;
      }

      return enemyX > x + left & enemyX < x + right & enemyY < y + bottom & enemyY > y + top;
   }

   /**
    * Resolves a normal swing once: attackHit is cleared first, then each living enemy is tested
    * against a box on the facing side. The boxes are left −30 to 20 and right 0 to 50
    * horizontally, up −40 to 16 and down 0 to 50 vertically. Because damageEnemy spends canHit,
    * only the first enemy in slot order inside the box is hit.
    */
   public final void applyAttackHits() {
      if (this.attackHit) {
         this.attackHit = false;

         for(int i = 0; i < this.enemies.length; ++i) {
            switch(this.facing) {
            case 1:
               if (this.enemies[i].hp > 0 & this.isInAttackReach(this.enemies[i], -30, 20, 30, 0)) {
                  this.damageEnemy(this.enemies[i]);
               }
               break;
            case 2:
               if (this.enemies[i].hp > 0 & this.isInAttackReach(this.enemies[i], 0, 50, 30, 0)) {
                  this.damageEnemy(this.enemies[i]);
               }
               break;
            case 3:
               if (this.enemies[i].hp > 0 & this.isInAttackReach(this.enemies[i], -16, 40, 16, -40)) {
                  this.damageEnemy(this.enemies[i]);
               }
               break;
            case 4:
               if (this.enemies[i].hp > 0 & this.isInAttackReach(this.enemies[i], -16, 40, 50, 0)) {
                  this.damageEnemy(this.enemies[i]);
               }
            }
         }
      }

   }

   /**
    * Draws the combat scene in depth order, then draws attack effects and drops on top.
    */
   public final void paintScene(Graphics graphics, int playerOffset) {
      // playerOffset lifts the player's sort row: y 100 with offset 10 sorts at row 90, so an
      // enemy on row 95 is drawn later and appears in front of the player.
      int playerRow = this.playerY - playerOffset;
      int firstEnemyRow = this.enemies[0].getScreenY(this.map.offsetY);
      int secondEnemyRow = this.enemies[1].getScreenY(this.map.offsetY);
      int thirdEnemyRow = this.enemies[2].getScreenY(this.map.offsetY);
      int fourthEnemyRow = this.enemies[3].getScreenY(this.map.offsetY);

      // Draws the player and the enemies from top to bottom by their screen row
      for(int step = 0; step < 240; ++step) {
         // Each counter drops by one per step and fires at -20, so a sprite on row r is drawn at
         // step r + 20. Rows -20 to 219 are drawn in increasing order, and anything outside that
         // range is skipped. On a tie the player is drawn first, then the enemies in slot order.
         if (playerRow-- == -20) {
            this.drawPlayer(graphics);
         }

         if (firstEnemyRow-- == -20) {
            this.enemies[0].paint(graphics, this.deathEffect, this.bossMarker);
         }

         if (secondEnemyRow-- == -20) {
            this.enemies[1].paint(graphics, this.deathEffect, this.bossMarker);
         }

         if (thirdEnemyRow-- == -20) {
            this.enemies[2].paint(graphics, this.deathEffect, this.bossMarker);
         }

         if (fourthEnemyRow-- == -20) {
            this.enemies[3].paint(graphics, this.deathEffect, this.bossMarker);
         }
      }

      // After all sprites, living enemies draw their attacks and dead ones their uncollected drop.
      for(int i = 0; i < this.enemies.length; ++i) {
         if (this.enemies[i].hp > 0) {
            this.drawEnemyAttack(this.enemies[i], graphics);
         } else if (this.enemies[i].dropVisible) {
            this.drawDrop(graphics, this.enemies[i]);
         }
      }

   }

   /**
    * Pickup range: within 20 pixels on both axes of the player's cached position.
    */
   public boolean isNearPoint(int x, int y) {
      return Math.abs(this.playerX - x) < 20 & Math.abs(this.playerY - y) < 20;
   }

   /**
    * Draws a dead enemy's material drop 8 and 15 pixels into its sprite, and collects it when the
    * player is near. Each area gives one material, shown as the 25-pixel cell of that index in
    * materialIcons: 0 on maps 1 and 4; 1 on 2, 3, 5 and 6; 2 on 7, 8, 10 and 11; 3 on 9 and 12; 4
    * on 13 and 16; 5 on 14 and 15. Clearing dropVisible makes each drop count once.
    */
   public final void drawDrop(Graphics graphics, AnimatedSprite enemy) {
      int x = enemy.getScreenX(this.map.offsetX) + 8;
      int y = enemy.getScreenY(this.map.offsetY) + 15;
      graphics.setClip(x, y, 25, 14);
      switch(this.mapId) {
      case 1:
         graphics.drawImage(this.materialIcons, x, y, 20);
         if (this.isNearPoint(x, y)) {
            enemy.dropVisible = false;
            ++this.player.materials[0];
         }
         break;
      case 2:
         graphics.drawImage(this.materialIcons, x - 25, y, 20);
         if (this.isNearPoint(x, y)) {
            enemy.dropVisible = false;
            ++this.player.materials[1];
         }
         break;
      case 3:
         graphics.drawImage(this.materialIcons, x - 25, y, 20);
         if (this.isNearPoint(x, y)) {
            enemy.dropVisible = false;
            ++this.player.materials[1];
         }
         break;
      case 4:
         graphics.drawImage(this.materialIcons, x, y, 20);
         if (this.isNearPoint(x, y)) {
            enemy.dropVisible = false;
            ++this.player.materials[0];
         }
         break;
      case 5:
         graphics.drawImage(this.materialIcons, x - 25, y, 20);
         if (this.isNearPoint(x, y)) {
            enemy.dropVisible = false;
            ++this.player.materials[1];
         }
         break;
      case 6:
         graphics.drawImage(this.materialIcons, x - 25, y, 20);
         if (this.isNearPoint(x, y)) {
            enemy.dropVisible = false;
            ++this.player.materials[1];
         }
         break;
      case 7:
         graphics.drawImage(this.materialIcons, x - 50, y, 20);
         if (this.isNearPoint(x, y)) {
            enemy.dropVisible = false;
            ++this.player.materials[2];
         }
         break;
      case 8:
         graphics.drawImage(this.materialIcons, x - 50, y, 20);
         if (this.isNearPoint(x, y)) {
            enemy.dropVisible = false;
            ++this.player.materials[2];
         }
         break;
      case 9:
         graphics.drawImage(this.materialIcons, x - 75, y, 20);
         if (this.isNearPoint(x, y)) {
            enemy.dropVisible = false;
            ++this.player.materials[3];
         }
         break;
      case 10:
         graphics.drawImage(this.materialIcons, x - 50, y, 20);
         if (this.isNearPoint(x, y)) {
            enemy.dropVisible = false;
            ++this.player.materials[2];
         }
         break;
      case 11:
         graphics.drawImage(this.materialIcons, x - 50, y, 20);
         if (this.isNearPoint(x, y)) {
            enemy.dropVisible = false;
            ++this.player.materials[2];
         }
         break;
      case 12:
         graphics.drawImage(this.materialIcons, x - 75, y, 20);
         if (this.isNearPoint(x, y)) {
            enemy.dropVisible = false;
            ++this.player.materials[3];
         }
         break;
      case 13:
         graphics.drawImage(this.materialIcons, x - 100, y, 20);
         if (this.isNearPoint(x, y)) {
            enemy.dropVisible = false;
            ++this.player.materials[4];
         }
         break;
      case 14:
         graphics.drawImage(this.materialIcons, x - 125, y, 20);
         if (this.isNearPoint(x, y)) {
            enemy.dropVisible = false;
            ++this.player.materials[5];
         }
         break;
      case 15:
         graphics.drawImage(this.materialIcons, x - 125, y, 20);
         if (this.isNearPoint(x, y)) {
            enemy.dropVisible = false;
            ++this.player.materials[5];
         }
         break;
      case 16:
         graphics.drawImage(this.materialIcons, x - 100, y, 20);
         if (this.isNearPoint(x, y)) {
            enemy.dropVisible = false;
            ++this.player.materials[4];
         }
      }

   }

   /**
    * Called by MIDP when the canvas leaves the screen. It sets paused, so the world stops updating
    * and the pause menu shows on return. Before the constructor has finished, started is false and
    * nothing changes.
    */
   public void hideNotify() {
      if (this.started) {
         this.paused = true;
      }

   }
}
