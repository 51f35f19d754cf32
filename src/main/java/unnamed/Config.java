package unnamed;

import com.game5a.client.DoMidlet;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Config extends Canvas implements GameListener, Runnable, ChangeListener
{
	boolean ready = false;
	
	public static String gainPrefix = "获得：\n";
	public static String lossPrefix = "失去：\n";
	public static String silverLabel = "银两";
	public static String skillLabel = "习得技能：\n";
	public static String removeSkillPrefix = "移除技能：\n";
	public static String levelUpPrefix = "等级提升：";
	public static String musicLabel = "音乐";
	public static String yesLabel = "是";
	public static String[] equipOptions = {"装备", "取消"};
	public static String[] questOptions = {"接受任务", "拒绝任务"};
	public static String[] itemOptions = {"使用物品", "取消"};

	Dialog currentPanel;
	
	public static AnimationSet frameAnim;
	
	public boolean dirty;
	
	public static boolean musicEnabled = true;
	
	// states
	public static byte screenState;
	public static byte menuState;
	public static byte pendingState;
	int pendingAction2;
	
	public int dragX;
	public int dragY;
	public int dragStep;

	Dialog selectedDialog;
	
	public String label;
	private Image backgroundImage2;
	public boolean autoMode;

	public static String statusText;
	
	public static boolean loaded;
	
	int mapIndex;
	int progress;
	
	private ScriptRunner scriptRunner;
	
	private byte savedState;
	
	public static CharacterPool characterPool;
	
 	static int cameraX; // camera position
 	static int cameraY;
	boolean fadeActive; // fade effect flag
	int fadeAlpha;
	int[] fadeTargetRows;
 
 	public static Prop[] props;
 	public Player player;
 	public static int gameSpeed = 1;
	
 	public static Vector partyMembers = new Vector(); // team members
 	public static Vector npcList = new Vector(); // npcs
 	public static Vector entities = new Vector(); // entities

	public int cameraX2;
	public int selectedIndex;
	public int depth;
 	public int menuIndex;
	
	int tickCount;
	
	byte targetMode;
	int targetX;
	int targetY;
	int originX;
	int originY;
	int fromX;
	int fromY;
	int dialogSelection;
	int lastTick;
	int dialogLine;
	int battleTicks;
	
	MapUnit selectedNpc;
	
	int frame;
	int menuTick;
	int animLimit;
	int animCounter;
	int moveTimer;
	int headId;
	int charIndex;

	Dialog dialogBox;
	
	byte phase;
	
	Menu panel;
	
	boolean needMapRefresh;

	boolean moveAwaited;
	String moveTarget;

	public static int purchaseCount = 0;

	public static boolean hasSpecialAttack;
	Vector messageQueue = new Vector();

	public boolean messageShowing;
	int messageTimer;
	
	Item pendingItem;
	Dialog helpDialog;
	Menu itemMenu;
	
	Dialog confirmDialog;
	Menu confirmMenu;
	boolean lastChoiceSaved;
	String lastRoute;
	
 	int blinkTimer;
 	int agility;
 	
	Dialog infoDialog;
	
	boolean isLocked;
	
	public static Image arrowImage;
	
	BattleController battle;

	public static SceneManager gameData;
	
	public static int bonusDelay = 10;
	public static final TextStyle defaultStyle2 = new TextStyle(0xffffff, 0, (byte) 0);
	
 	int bagCount;
 	
 	public static int rewardLimit = 10;
 	
 	int rewardLevel;

 	public int[] frameIndexes;

  	public int[] sceneY;

 	public int choice;
 	
 	public byte stage;
 	Dialog infoMenu;
 	
 	public int introTimer;
 	public Image bannerImage;
 	public int animIndex;
 	
	int alpha = 255;
 	boolean introDone;
	
	Image loadingImage;
	int clearColor = 0xffffff;
	Menu skillMenu;
    
	public static String[] extraOptions = {
		"超值兑换银两",
		"获取摄魂点",
		"进入随身商店",
		"开启无限使用清魄咒",
	};
	
	public static final int[] colorPalette = {
		-1049089, -1049089, -1049089, -1573633, -2622209, -3998721, -5441281, -6950145,
		-8394758, -10364945, -12532512, -14438449, -15622725, -15622725, -15622725,
	};

	/**
	 * Called once per frame. The switch advances only the current screenState, but character
	 * frames, the message queue, speech and sound are updated after it on every tick, whatever the
	 * state.
	 */
	public void tick()
	{
		pendingAction2++;
		
		switch (screenState)
		{
		case 0:
			// In state 0, pendingAction2 counts ticks: cp.png is loaded on tick 20, and
			// loadTitleImages is called on every tick after 40 for as long as the state stays 0.
			if (pendingAction2 == 20)
			{
				loadingImage = DrawUtil.loadImage("/cp.png");
				clearColor = 0xffffff;
			}
			else if (pendingAction2 > 40)
			{
				loadTitleImages();
			}
			break;
			
		case 2:
			updateParticles();
			break;
			
		case 4:
			tickCount++;
			savedState = screenState;
			resumeScript();
			break;
			
		case 5:
			updateWorld();
			break;
			
		case 6:
			updateCameraMove();
			break;
			
		case 7:
			updateVisible();
			break;
			
		case 8:
			gameData.update();

			if (gameData.done)
			{
				// A "fly" value of 0 means not flying; any other value turns flying on.
				if (ScriptRunner.getVar("fly") == 0)
				{
					setFlying(false);				
				}
				else
				{
					setFlying(true);				
				}

				dirty = false;

				savedState = screenState;
								
				// The state is switched to pendingState before resumeScript, so the resumed script
				// starts in the target state, while savedState still holds 8.
				screenState = pendingState;
				resumeScript();	
			}			
			break;
			
		case 9:
			if (dialogBox != null)
			{
				if (phase == 5)
				{
					updateVisible();
				}
				dialogBox.update();
			}
			break;
			
		case 10:
			updateRewardScreen();
			break;
			
		case 11:
			updateDelay();
			break;
			
		case 12:
			if (helpDialog != null)
			{
				helpDialog.update();
			}
			
			if (itemMenu != null) 
			{
				itemMenu.update();
			}
			break;
		
		case 13:
		case 32:
		case 49:
			if (confirmDialog != null) 
			{
				confirmDialog.update();
			}
			if (confirmMenu != null)
			{			
				confirmMenu.update();
			}
			break;
			
		case 14:
			if (panel != null)
			{
				panel.update();
			}
			break;

		case 16:
		case 17:
			if (infoDialog != null) 
			{
				infoDialog.update();
			}
			break;
			
	    case 20:
			updateDialog();
			break;
			
	    case 21:
	    	updateFight();	    	
			break;
			
		case 22:
			resolveSpin();
			break;
	    
	    case 25:
			updateMapSelect();
			break;

	    case 30:
	    	if (skillMenu != null)
	    	{
	    		skillMenu.update();
	    	}
	    	break;
	    	
	    case 31:
	    	updatePurchase();
	    	break;
	    	
	    case 33:
	    	// Cycles the map name roughly every 51 ticks. progress is reset to 0 and then
	    	// incremented to 1 in the same tick, so the test passes again when it reaches 51.
	    	// mapIndex wraps to 0 at mapNames.length.
	    	if (progress > 50)
	    	{
	    		progress = 0;
	    		mapIndex++;
	    		if (mapIndex >= mapNames.length)
	    		{
	    			mapIndex = 0;
	    		}
	    		selectMapName(mapIndex);
	    	}
	    	progress++;
	    	if (infoDialog != null)
	    	{
	    		infoDialog.update();
	    	}
	    	break;
			
		case 37:
			// dragStep runs from 0 to dragY and then resets, giving a cycle of dragY + 1 ticks.
			if (dragStep < dragY)
			{
				dragStep++;
			}
			else
			{
				dragStep = 0;
			}
			
			if (selectedDialog != null)
			{
				selectedDialog.update();
			}
			break;
			
		case 47:
			updateIntroScroll();
			break;

		case 48:
			fadeOut();
			break;
				    
		default:	    	
			break;
		}
		
		updateCharFrames();
		updateMessages();
		updateSpeech();
		Sound.update();
	}

	public void showChoiceMenu(String text, String[] options, boolean usLastChoice)
	{
		// A null or empty text gives no dialog, only the option menu.
		if (text == null)
		{
			confirmDialog = null;
		}
		else if (text.length() == 0)
		{
			confirmDialog = null;
		}
		else
		{
			confirmDialog = new Dialog(text, 190, Draw.font, defaultStyle2, (byte) 1);
			confirmDialog.layout(100, Draw.font.getHeight(), 2);
		}
				
		int w = 120;
		int y = Draw.font.getHeight() + 5;
		confirmMenu = new Menu(options, w, y, 3, Draw.font, true);

		lastChoiceSaved = usLastChoice;
		// reset last choice
		ScriptRunner.setVar("lastchoice", -1);
		screenState = 13;
	}

	public void showTaskDialog(int taskId, boolean notFirst)
	{
		Item monster = findMonsterById(taskId);
		if (monster == null)
		{
			// An unknown id leaves every field and screenState unchanged.
			System.out.println("No Such Task: " + taskId);
			return;
		}

		helpDialog = new Dialog(monster.title + "\n" + monster.description, 190, Draw.font, defaultStyle2, (byte) 1);
		helpDialog.layout(100, Draw.font.getHeight(), 2);
				
		int w = 120;
		int y = Draw.font.getHeight() + 5;
		String[] opts = questOptions;
		// On a repeat offer only the accept option is shown, so the task cannot be refused.
		if (notFirst)
		{
			opts = new String[1];
			opts[0] = questOptions[0];
		}
		
		itemMenu = new Menu(opts, w, y, opts.length, Draw.font);
		
		pendingItem = monster;
			
		screenState = 12;
	}
	
	public void addMessage(String message)
	{
		messageQueue.addElement(message);
	}
	
	public void clearMessages()
	{
		messageShowing = false;
		messageTimer = 0;
		messageQueue.removeAllElements();
	}

	/**
	 * messageShowing is true only while the queue is non-empty, which is why firstElement cannot
	 * fail here. clearMessages resets both together.
	 */
	public void updateMessages()
	{
		if (messageShowing)
		{
			messageTimer++;
			
			String message = (String) messageQueue.firstElement(); 
			// Each message stays for a time that grows with its width. A 60 px message is dropped
			// when messageTimer * 4 > 300, that is at tick 76.
			if (messageTimer * 4 > 240 + Draw.font.stringWidth(message))
			{
				messageShowing = false;
				messageQueue.removeElementAt(0);
			}
		}
		else
		{
			if (!messageQueue.isEmpty())
			{
				messageShowing = true;
				messageTimer = 0;
			}
		}
	}

	public void updateDelay()
	{
		animLimit++;
			    	
    	updateVisible();

    	// Returns to the world state (5) once animLimit passes animCounter, and clears keys first
    	// so a held key is not acted on there.
    	if (animLimit > animCounter)
    	{
    		Draw.resetKeys();

    		savedState = screenState;
 			
 			screenState = 5;
 			resumeScript();
 		}					
	}

	public void checkNpcContact()
	{
		if (player.locked)
			return;
		
		for (int i = 0; i < entities.size(); i++)
		{
			Entity entity = (Entity) entities.elementAt(i);
			
			// Only type 3 units that are not passable and in state 0 react. Touching one removes
			// it and starts a battle, coming near makes it chase the player, and moving away
			// clears its target.
			if (entity.removed || entity.type != 3)
				continue;

			MapUnit person = (MapUnit) entity;
			
			// passable
			if (person.passable || person.state != 0)
			{
				continue;
			}

			if (player.touches(person))
			{
				person.removed = true;

				startRandomBattle();				
			}
			else if (player.isNear(person))
			{
				person.setTarget(player);
			}
			else
			{
				person.setTarget((MapUnit) null);
			}			
		}
	}

	public void updateTriggers()
	{
		// Fires at most once per setup: the first overlapping type 4 unit is disabled, moveAwaited
		// is cleared and moveTarget runs.
		if (!moveAwaited)
			return;
		
		if (player.locked)
			return;

		for (int i = 0; i < entities.size(); i++)
		{
			Entity entity = (Entity) entities.elementAt(i);
			if (entity.removed || entity.type != 4)
			{
				continue;
			}
			
			MapUnit person = (MapUnit) entity;

			if (person.overlaps(player))
			{
				moveAwaited = false;
				person.enabled = false;
				setScriptPath(moveTarget);
				break;
			}
		}
	}

	public void updateDialog()
	{
		battle.update();
		
		if (battle.finished)
		{
			boolean isGift = true;
			// A win or an escape restores the route music and resumes the script in world state 5.
			// battle.nextScript, if set, is started after that. A loss stops the script.
			if (battle.won ||			
					battle.result == BattleController.RESULT_ESCAPED)
			{
				playMusic(lastRoute);

				// continue path
				savedState = screenState;
				screenState = 5;
				if (resumeScript())
				{
					isGift = false;
				}
				
				if (battle.nextScript != null)
				{
					isGift = false;
					setScriptPath(battle.nextScript);
				}
			}
			else if (battle.result == BattleController.RESULT_LOST) 
			{
				stopScript();
			}
		}
	}
	
	public void updateIntroScroll()
	{
		infoMenu.update();
		
		switch (stage)
		{
		case 0:
			// The banner scrolls left until its right edge meets the 240 px screen. For a 400 px
			// banner it stops at -160. Stage 0 ends when animIndex reaches -130.
			if (animIndex > -(bannerImage.getWidth() - 240))
			{
				animIndex--;
			}
			if (animIndex <= -130)
			{
				stage = 1;
			}
			break;
			
		case 1:
			// Stage 1 runs three steps in order, tracked in choice: grow frameIndexes[0] to
			// sceneY[0], finish the banner scroll, then grow frameIndexes[1] to sceneY[1].
			if (choice == 0)
			{
				if (frameIndexes[0] < sceneY[0])
				{
					frameIndexes[0]++;
				}
				else
				{
					choice = 1;
				}
			}
			else if (choice == 1)
			{
				if (animIndex > -(bannerImage.getWidth() - 240))
				{
					animIndex--;
				}
				else
				{
					choice = 2;
				}
			}
			else if (frameIndexes[1] < sceneY[1])
			{
				frameIndexes[1]++;
			}
			else
			{
				stage = 2;
			}
			break;
			
		case 2:
			if (animIndex > -(bannerImage.getWidth() - 240))
			{
				animIndex--;
				break;
			}
			// The timer runs only while infoMenu is not scrolling. After 26 such ticks the intro
			// ends and the fade state 48 begins.
			if (!infoMenu.scrolling)
			{
				introTimer++;
			}
			if (introTimer > 25)
			{
				finishIntro();
				screenState = 48;
			}
			break;
			
		default:
			break;
		}
	}
	
	public void fadeOut()
	{
		if (alpha > 0)
		{
			// Starting from 255 in steps of 5, alpha lands exactly on 0 after 51 ticks.
			alpha = alpha - 5;
		}
		else
		{
			introDone = true;
			loadGameResources();
		}
	}

	public void updateWorld()
	{
		// The visible list is rebuilt first because checkNpcContact and updateTriggers walk
		// entities. The camera follows the player only after movement.
		updateVisible();

		checkNpcContact();

		updateTriggers();
		updateMovement();
		
		centerCamera(player, false);
	}
	
	public void updateCameraMove()
	{
		boolean done = false;
		
		if (targetMode == 0)
		{
			// Each axis steps by targetX or targetY toward fromX or fromY and is clamped so it
			// lands exactly on the goal. The move is done when both axes match.
			if (originX < fromX)
			{
				originX = originX + targetX;
				if (originX > fromX)
					originX = fromX;
			}
			else if (originX > fromX)
			{
				originX = originX - targetX;
				if (originX < fromX)
					originX = fromX;
			}
			
			if (originY < fromY)
			{
				originY = originY + targetY;
				if (originY > fromY)
					originY = fromY;
			}
			else if (originY > fromY)
			{
				originY = originY - targetY;
				if (originY < fromY)
					originY = fromY;
			}

			if (originX == fromX && originY == fromY)
			{
				done = true;
			}		
		}
		else if (targetMode == 1)
		{
			// Mode 1 applies a fixed delta per tick for battleTicks ticks, counted in dialogLine.
			if (dialogLine < battleTicks)
			{
				dialogLine++;

				originX = originX + targetX;
				originY = originY + targetY;
			}
			else
			{
				done = true;
			}
		}
		
		setCamera(originX, originY);
		characterPool.setView(cameraX, cameraY);
		updateVisible();

		if (done)
		{
			Draw.resetKeys();

			savedState = screenState;
			
			// return to the world state
			screenState = 5;
			resumeScript();
		}
	}
	
	public void rebuildVisibleList()
	{
		entities.removeAllElements();
		
		for (int i = 0; i < npcList.size(); i++)
		{
			Entity entity = (Entity) npcList.elementAt(i);
			if (entity == null || entity.removed)
				continue;
			
			// Type 3 units are added only when needMapRefresh is set.
			if (entity.type == 3 && !needMapRefresh)
			{			
				continue;
			}

			entity.refresh();
			
			if (entity.type == 1)
			{
				MapUnit npc = (MapUnit) entity;
				if (npc.state == 2)
				{
					if (!player.isLinked(npc))
					{
						npc.unlink();
					}
				}
			}
			
			// Once a fade is complete, only entities on the listed rows are kept, whether in view
			// or not. A null fadeTargetRows leaves the list empty.
			if (fadeActive && fadeAlpha >= 255)
			{
				// check target rows
				if (fadeTargetRows != null)
				{
					for (int j = 0; j < fadeTargetRows.length; j++)
					{
						if (entity.row == fadeTargetRows[j])
						{
							entities.addElement(entity);
							break;
						}
					}
				}
			}
			else if (entity.isInView(cameraX, cameraY, 240, 320))
			{
				// cull out invisible npcs
				entities.addElement(entity);
			}
		}
	}

	public void updateVisible()
	{
		rebuildVisibleList();
				
		if (selectedNpc != null)
		{
			centerCamera(selectedNpc, false);
		}
	}

	public void resetMusicFlag()
	{
		stopMusic();
		DoMidlet.instance.musicOn = false;
	}

	public void adjustSlider()
	{
		// The level moves between 0 and 100 in steps of 20 and wraps: left at 0 jumps to 100, and
		// right at 100 jumps to 0. Music is touched only when the value changes, with 0 stopping
		// it.
		int lastTime = blinkTimer;
		
		if (isLeftHeld())
		{
			if (blinkTimer == 0)
			{
				blinkTimer = 100;
			}
			else
			{
				blinkTimer = blinkTimer - 20;
				if (blinkTimer < 0)
				{
					blinkTimer = 0;
				}
			}
		} 
		else if (isRightHeld())
		{
			if (blinkTimer == 100)
			{
				blinkTimer = 0;
			}
			else
			{
				blinkTimer = blinkTimer + 20;
				if (blinkTimer > 100)
				{
					blinkTimer = 100;
				}
			}
		}
		
		if (lastTime != blinkTimer)
		{
			if (blinkTimer == 0)
			{
				stopMusic();
			}
			else
			{
				resumeMusic();
			}
		}
	}

	public void paintBar(Graphics g, Menu slider, int baseX, int baseY, byte paintFlags)
	{
		if (slider.getItemCount() <= 0)
			return;
		
		Draw.resetGraphics(g);
		int[] normalStyle = new int[] { 0xffffff, 0, 2 };
		int[] selStyle = new int[] { 0xffd572, 0, 2 };

		int menuWidth = slider.getWidth();
		int menuHeight = slider.getHeight();
		
		int posX = baseX;
		int posY = baseY;
		g.setColor(0x713c01);
		
		int cellHeight = slider.getItemHeight();
		int cursorY = posY + slider.getCursorRow() * cellHeight;
 		g.drawRect(posX - 5, cursorY, menuWidth + 9, cellHeight - 1);
		g.fillRect(posX - 3, cursorY + 2, menuWidth + 6, cellHeight - 4);
		
		slider.paint(g, posX, posY, normalStyle, selStyle, paintFlags);		

		paintBarFill(g, slider, posX, posY, menuWidth, menuHeight);
	}
	
	// draws the scroll bar to the right of the menu
	private void paintBarFill(Graphics g, Menu slider, int baseX, int baseY, int menuWidth, int height)
	{
		Draw.resetGraphics(g);
		int barX = baseX + menuWidth + 6 + 1;
		int barY = baseY;
		int barWidth = 6;
		int barHeight = height;
		
		DrawUtil.drawBox(g, barX, barY, barWidth, barHeight, 0x713c01, -1, true);
		
		int thumbWidth = 4;
		// h is the bar height inside its 1 px top and bottom border. With height 100 and 5 items,
		// h = 98, the thumb is 19 px (at least 3), and scroll index 2 puts it at 39. The top is
		// clamped so the thumb stays inside. This method is reached only through paintBar, which
		// returns early when there are no items, so the division never sees 0.
		int h = barHeight - 1 - 1;
		int thumbHeight = h / slider.getItemCount();
		if (thumbHeight < 3)
			thumbHeight = 3;
		
		int thumbX = 1;
		int topMargin = slider.getScrollIndex() * h / slider.getItemCount();
		if (topMargin + thumbHeight > h)
			topMargin = h - thumbHeight;

		DrawUtil.drawBox(g, barX + thumbX, barY + topMargin + 1, thumbWidth, thumbHeight, 0xffd572, -1, true);					
	}

	public void paintAmountPanel(Graphics g, int panelX, int panelY)
	{
		Draw.resetGraphics(g);

		// Gives equal margins of panelX on both sides of the 240 px screen.
		int width = 240 - (panelX << 1);
		int height = Draw.font.getHeight() + 20;
		paintPanel(g, panelX, panelY, width, height, true);
		
		Draw.resetGraphics(g);

		// The value slot is as wide as "100", the largest level, and each value is centred in it.
		// The label, the slot and a 60 px gap are centred together in the panel.
		int valueWidth = Draw.font.stringWidth("100");
		int posX = panelX + (width - (Draw.font.stringWidth(musicLabel) + valueWidth + 60)) / 2;
		int posY = panelY + (height - Draw.font.getHeight()) / 2;
		Draw.font.drawString(g, musicLabel, posX, posY, 0xffffff, 0, (byte) 2);
		Draw.font.drawGradientString(g, musicLabel, posX, posY, colorPalette, (byte) 0);

		int valueX = posX + Draw.font.stringWidth(musicLabel) + 50;
		int valueOffset = (valueWidth - Draw.font.stringWidth(String.valueOf(blinkTimer))) / 2;
		Draw.font.drawString(g, String.valueOf(blinkTimer), valueX + valueOffset, posY, 0xffffff, 0, (byte) 2);
		
		int arrowY = posY + (Draw.font.getHeight() - 12) / 2 + 2;
		DrawUtil.drawImage(g, arrowImage, valueX - 11, arrowY, 5);
		DrawUtil.drawImage(g, arrowImage, valueX + valueWidth + 2, arrowY, 6);
	}

	public Player findNpcById2(int modelId)
	{
		for (int i = 0; i < partyMembers.size(); i++)
		{
			Player npc = (Player) partyMembers.elementAt(i);
			if (npc.id == modelId)
			{
				return npc;
			}			
		}
		return null;
	}
	
	public int getNpcValueById(int modelId)
	{
		for (int i = 0; i < partyMembers.size(); i++)
		{
			Player npc = (Player) partyMembers.elementAt(i);
			if (npc.id == modelId)
			{
				return npc.value;
			}			
		}
		// Returns -1 when no party member has this id.
		return -1;
	}
	
	//checking the input devices
	public void handleInput()
	{
		if (isLocked)
		{
			Draw.flushInput();
			return;
		}

		switch (screenState)
		{
		case 5:
			if (Draw.isKeyPressed())
			{
				// Any key press in the world state cancels move mode 1.
				if (player.moveMode == 1)
					player.setMoveMode((byte) 0);
				
				Draw.resetKeys();
			}				
			break;
		}
	}

	public void openSkillMenu()
	{
		buildSkillMenu();
		
		screenState = 30;
	}

	public void buildSkillMenu()
	{
		// rebuild skill menu
		int count = extraOptions.length;
		String[] options = null;
		
		// The last extra option is offered only when hasSpecialAttack is set.
		if (hasSpecialAttack)
		{
			options = extraOptions;
		}
		else
		{
			options = new String[extraOptions.length - 1];
			for (int i = 0; i < options.length; i++)
			{
				options[i] = extraOptions[i];
			}
		}
		
		int width = 130;
		int height = Draw.font.getHeight() + 2;
		skillMenu = new Menu(options, width, height, count, Draw.font);
	}

	public void paintPopup(Graphics g)
	{
		// paint the scene underneath
		renderFrame(g);

		Draw.resetGraphics(g);
		
		int popupWidth = skillMenu.getWidth();
		int popupHeight = skillMenu.getHeight();
		
		// The panel is 40 px wider and 20 px taller than the menu, and both are centred. A 130 px
		// menu gives a panel at x 35 that is 170 px wide.
		paintPanel(g, ((240 - popupWidth) >> 1) - 20, 
				((320 - popupHeight) >> 1) - 10, 
				popupWidth + 40, popupHeight + 20, true);
		paintBar(g, skillMenu, (240 - skillMenu.getWidth()) / 2, 
				(320 - skillMenu.getHeight()) / 2, (byte) 0);		
	}
}
