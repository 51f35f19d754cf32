package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements GameListener, Runnable, ChangeListener {
	boolean ready = false;
	public static String gainPrefix = "获得：\n";
	public static String lossPrefix = "失去：\n";
	public static String silverLabel = "银两";
	public static String skillLabel = "习得技能：\n";
	public static String levelUpPrefix = "等级提升：";
	public static String expGainPrefix = "获得经验：";
	public static String leaveTeamLabel = "离开队伍";
	public static String musicLabel = "音乐";
	public static String yesLabel = "是";
	public static String noLabel = "否";
	public static String[] questOptions = new String[] {"接受任务", "拒绝任务"};
	public static String horizontalBlockedMsg = "本游戏不支持横屏操作";
	public boolean dirty;
	boolean active = true;
	boolean needsRedraw = false;
	public static byte screenState;
	public static byte menuState;
	public static byte pendingState;
	private Image backgroundImage2;
	public boolean paused;
	public boolean autoMode;
	public static String statusText;
	public static boolean loaded;
	Image backgroundImage;
	private ScriptRunner scriptRunner;
	private String menuTitle;
	private String currentScript;
	private byte resumeWaitState;
	private byte pausedState;
	private byte savedState;
	public static CharacterPool characterPool;
	public Vector pendingFlags = new Vector();
	static int cameraX = 0;
	static int cameraY = 0;
	public static Prop[] props;
	public static Item[] monsterTemplates;
	public static Equipment[] equipments;
	public Player player;
	public static Inventory inventory;
	public static int gameSpeed = 1;
	public static Vector partyMembers = new Vector();
	public static Vector reserveMembers = new Vector();
	public static Vector npcList = new Vector();
	public static Vector entities = new Vector();
	public String loadingText;
	public String sceneName;
	public String heroName;
	public int cameraX2;
	public int selectedIndex;
	public byte savedDirection;
	public int depth;
	public int menuIndex;
	public boolean restoreHero;
	int tickCount;
	byte targetMode;
	int targetX;
	int targetY;
	int originX;
	int originY;
	int fromX;
	int fromY;
	int battleTicks;
	int dialogLine;
	int dialogSelection;
	int lastTick;
	MapUnit selectedNpc;
	int animCounter;
	int animIndex;
	public static final TextStyle headStyle = new TextStyle(16777215, 0, (byte)2);
	int moveTimer;
	Menu2 shop;
	int textWidth;
	String speaker;
	int headId;
	boolean headFlipped;
	Image headImage;
	int charWidth;
	int charIndex;
	int[] charWidths = new int[2];
	int charSum;
	boolean textAdvance;
	public ImageLoader imageLoader;
	public static final TextStyle defaultStyle = new TextStyle(16777215, 0, (byte)0);
	byte dialogMode;
	boolean dialogTimed;
	boolean dialogAutoAdvance;
	Dialog dialogBox;
	Vector dialogQueue = new Vector();
	Vector dialogQueueFlags = new Vector();
	byte phase;
	Vector enemyPool = new Vector();
	Hashtable tileTexts = new Hashtable();
	boolean canFly;
	boolean hasSpell;
	boolean needMapRefresh;
	private int cursorX;
	private int cursorY;
	public static Vector activeQuests = new Vector();
	boolean sceneRestorePending;
	byte currentMapId;
	int animTimer;
	int agility;
	int restoreCameraX;
	int frameCount;
	int cursor;
	String[] frameNames;
	public static String imageExt = ".png";
	public static Animation animSet;
	public int experience;
	public int animLength;
	public static int bonusDelay = 10;

	public void notifyTaskUpdated(int id, boolean showMessage) {
		TeamMember task = getMember(id);
		if(showMessage && task != null) {
			showDialog("更新任务：" + task.item.name, (byte)0, (byte)0, false);
			pauseScript();
		}
	}

	public TeamMember removeTaskById(int id) {
		Item template = findMonsterById(id);
		if(template == null) {
			return null;
		} else {
			return removeTaskByTemplate(template);
		}
	}

	public TeamMember removeTaskByTemplate(Item template) {
		// Removes only the first matching task and returns it, or null if none match.
		for(int i = 0; i < activeQuests.size(); ++i) {
			TeamMember member = (TeamMember)activeQuests.elementAt(i);
			if(member.item.id == template.id) {
				activeQuests.removeElementAt(i);
				return member;
			}
		}
		return null;
	}

	public TeamMember markTaskAccepted(int id) {
		TeamMember member = findTaskById2(id);
		if(member != null) {
			member.state = 1;
		}
		return member;
	}

	public TeamMember markTaskFinished(int id) {
		TeamMember member = findTaskById2(id);
		if(member != null) {
			member.state = 2;
		}
		return member;
	}

	public void notifyTaskFinished(int id, boolean showMessage) {
		TeamMember member = markTaskFinished(id);
		if(showMessage && member != null) {
			showDialog("完成任务：" + member.item.name, (byte)0, (byte)0, false);
			pauseScript();
		}
	}

	public TeamMember findTaskById2(int id) {
		for(int i = 0; i < activeQuests.size(); ++i) {
			TeamMember member = (TeamMember)activeQuests.elementAt(i);
			if(member.item.id == id) {
				return member;
			}
		}

		return null;
	}

	public byte getTaskState(int id) {
		TeamMember member = findTaskById2(id);
		// -1 means no such task. markTaskAccepted sets 1 and markTaskFinished sets 2.
		return member == null?-1:member.state;
	}

	public void clearEventQueues() {
		entities.removeAllElements();
		npcList.removeAllElements();
	}

	public void addEvent(Entity event) {
		npcList.addElement(event);
	}

	public void addPartyMember(int sortId) {
		try {
			boolean alreadyInParty = false;
			for(int i = 0; i < partyMembers.size(); ++i) {
				Player existing = (Player)partyMembers.elementAt(i);
				if(existing.sortId == sortId) {
					alreadyInParty = true;
					break;
				}
			}
			if(!alreadyInParty) {
				CharacterData data = findItemById(sortId);
				if(data == null) {
					// An unknown sortId fails through rethrow and is not silently skipped.
					throw new Exception("No Such SortID: " + sortId);
				}
				Player newMember = null;
				boolean fromReserve = false;
				// A member taken back from the reserve is the same Player object that was moved
				// out, not a fresh one built from data. Duplicates already in the party are
				// ignored.
				if(!reserveMembers.isEmpty()) {
					for(int i = 0; i < reserveMembers.size(); ++i) {
						Player reserved = (Player)reserveMembers.elementAt(i);
						if(reserved.sortId == sortId) {
							newMember = reserved;
							reserveMembers.removeElementAt(i);
							fromReserve = true;
							break;
						}
					}
				}
				if(!fromReserve) {
					newMember = new Player(data);
				}
				partyMembers.addElement(newMember);
			}
		} catch(Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public void addPartyMemberObject(Player member) {
		boolean alreadyInParty = false;
		for(int i = 0; i < partyMembers.size(); ++i) {
			Player existing = (Player)partyMembers.elementAt(i);
			if(existing.sortId == member.sortId) {
				alreadyInParty = true;
				break;
			}
		}
		if(!alreadyInParty) {
			partyMembers.addElement(member);
		}
	}

	public void moveMemberToReserve(int sortId) {
		boolean found = false;
		int index = 0;
		for(int i = 0; i < partyMembers.size(); ++i) {
			Player member = (Player)partyMembers.elementAt(i);
			if(member.sortId == sortId) {
				found = true;
				index = i;
				break;
			}
		}
		// Does nothing when sortId is not in the party.
		if(found) {
			Player member = (Player)partyMembers.elementAt(index);
			// Unequip every slot and return the items to the inventory
			for(int j = 0; j < player.slots.length; ++j) {
				if(member.slots[j] != null) {
					member.setSlot(j, null);
					inventory.addItem(member.slots[j], 1);
				}
			}
			reserveMembers.addElement(member);
			partyMembers.removeElementAt(index);
		}
	}

	public MapUnit findNpcById(int npcId) {
		if(npcId < 0) {
			return null;
		} else if(npcId == 0) {
			return player;
		} else {
			// Searches from the newest entry backwards, so when ids repeat, the unit added last
			// wins. Id 0 always means the player and a negative id always gives null.
			for(int i = npcList.size() - 1; i >= 0; --i) {
				Entity entity = (Entity)npcList.elementAt(i);
				if(entity != null && entity instanceof MapUnit) {
					MapUnit unit = (MapUnit)entity;
					if(unit.id == npcId) {
						return unit;
					}
				}
			}

			System.out.println("No Such Npc: " + npcId);
			return null;
		}
	}

	public boolean spawnNpc(int id, int sortId, byte direction, int x, int y, String extra) {
		try {
			Equip template = findEquipById(sortId);
			if(template == null) {
				throw new Exception("No Such SortID: " + sortId);
			} else {
				return spawnNpcWithTemplate(id, template, direction, x, y, extra);
			}
		} catch(Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public boolean spawnNpcWithTemplate(int id, Equip template, byte direction, int x, int y, String extra) {
		MapUnit unit = new MapUnit(id, template, x, y, direction);
		setNpcLabel(unit, extra);
		addEvent(unit);
		// The unit is added to the event list even when it is not valid. The result lets
		// spawnNpcOrPause pause the script in that case.
		return unit.valid;
	}

	public void showSpeech(String text, byte anchor) {
		showDialog(text, (byte)1, anchor, false);
	}

	public void showDialog(String text, byte mode, byte anchor, boolean autoAdvance) {
		showDialogFull(text, mode, anchor, autoAdvance, false);
	}

	public void showDialogFull(String text, byte mode, byte anchor, boolean autoAdvance, boolean instant) {
		Dialog dialog = new Dialog(text, 220, Draw.font, defaultStyle, mode);
		// Anchor 0 grows with the text up to 5 lines and then caps at 5 lines with mode 2. Anchor
		// 2 caps at 310 pixels, and anchor 1 is always 270. For example, with a 16-pixel line
		// height, 3 lines give a bounds height of 48. Any other anchor leaves the bounds unset.
		if(anchor == 0) {
			int maxLines = 5;
			if(dialog.lineCount() <= maxLines) {
				dialog.setBounds(Draw.font.lineHeight() * dialog.lineCount(), Draw.font.lineHeight(), 0);
			} else {
				dialog.setBounds(Draw.font.lineHeight() * maxLines, Draw.font.lineHeight(), 2);
			}
		} else if(anchor == 2) {
			if(Draw.font.lineHeight() * dialog.lineCount() > 310) {
				dialog.setBounds(310, Draw.font.lineHeight(), 2);
			} else {
				dialog.setBounds(Draw.font.lineHeight() * dialog.lineCount(), Draw.font.lineHeight(), 0);
			}
		} else if(anchor == 1) {
			dialog.setBounds(270, Draw.font.lineHeight(), 2);
		}
		if(dialogBox == null) {
			dialogBox = dialog;
			dialogMode = anchor;
			dialogTimed = autoAdvance;
			dialogAutoAdvance = instant;
			if(dialogAutoAdvance) {
				dialogBox.setMode(2);
			}
		} else {
			// Each queued dialog stores three flag entries: anchor, autoAdvance, instant
			dialogQueue.addElement(dialog);
			dialogQueueFlags.addElement(new Byte(anchor));
			dialogQueueFlags.addElement(new Boolean(autoAdvance));
			dialogQueueFlags.addElement(new Boolean(instant));
		}
		// The return state is saved only when no dialog is already showing, so a second dialog
		// queued on top does not overwrite it with 9, and closing the last dialog goes back to the
		// screen that was open before the first one.
		if(screenState != 9) {
			phase = screenState;
		}
		screenState = 9;
	}

	public void advanceTextScroll() {
		if(shop != null && (isFireHeld() || isDownHeld())) {
			// The first tick with the key held only arms the advance, and prepareTextChunks
			// disarms it again. The text therefore moves on at the second held tick, by two chunks
			// at a time, matching the two entries prepared below.
			if(!textAdvance) {
				textAdvance = true;
			} else {
				moveTimer += 2;
				if(moveTimer >= shop.length()) {
					headImage = null;
					shop.close();
					Draw.clearEffects();
					savedState = screenState;
					screenState = 5;
					resumeScript();
				} else {
					prepareTextChunks();
				}
			}
		}
	}

	public void prepareTextChunks() {
		charSum = 0;
		// Fills two entries starting at moveTimer. An entry past the end of the text counts as 0,
		// so charSum can be smaller than two full chunks on the last page.
		for(int i = 0; i < 2; ++i) {
			if(moveTimer + i >= shop.length()) {
				charWidths[i] = 0;
			} else {
				charWidths[i] = shop.charWidthAt(moveTimer + i) / charWidth;
			}
			charSum += charWidths[i];
		}
		charIndex = 0;
		textAdvance = false;
	}

	public void updateNpcs() {
		for(int i = 0; i < npcList.size(); ++i) {
			Entity entity = (Entity)npcList.elementAt(i);
			if(entity instanceof MapUnit) {
				((MapUnit)entity).update();
			}
		}
	}

	public void advanceDialogQueue() {
		if(dialogBox != null) {
			boolean advance = false;
			if(dialogTimed) {
				if(Draw.isPressed(11, true)) {
					advance = true;
				}
			} else if(Draw.isPressed(10, true) || isFireHeld()) {
				advance = true;
			}
			if(advance) {
				dialogBox = null;
				if(dialogQueue.isEmpty()) {
					savedState = screenState;
					screenState = phase;
					resumeScript();
				} else {
					dialogBox = (Dialog)dialogQueue.firstElement();
					dialogQueue.removeElementAt(0);
					// The flags are read in the order they were queued (anchor, then autoAdvance,
					// then instant). Exactly three entries must be popped per dialog, or the flag
					// list drifts out of step with dialogQueue.
					dialogMode = ((Byte)dialogQueueFlags.firstElement()).byteValue();
					dialogQueueFlags.removeElementAt(0);
					dialogTimed = ((Boolean)dialogQueueFlags.firstElement()).booleanValue();
					dialogQueueFlags.removeElementAt(0);
					dialogAutoAdvance = ((Boolean)dialogQueueFlags.firstElement()).booleanValue();
					dialogQueueFlags.removeElementAt(0);
					if(dialogAutoAdvance) {
						dialogBox.setMode(2);
					}
				}
			}
		}
	}

	public Animation loadAnimSet(String dir, String baseName, String[] extras) {
		String model = dir + baseName + ".a2";
		String[] images = new String[extras.length];
		for(int i = 0; i < images.length; ++i) {
			images[i] = dir + extras[i] + imageExt;
		}
		return Animation.load(model, images);
	}

	public void startAnimation(int index) {
		Draw.clearEffects();
		animCounter = 0;
		animIndex = index;
		screenState = 11;
	}

	public void setTileText(int x, int y, String text) {
		// Row-major tile index on the current map
		Integer key = new Integer(y * characterPool.width + x);
		// A null or empty text removes the entry, so getTileText only ever returns non-empty
		// strings or null.
		if(text == null) {
			tileTexts.remove(key);
		} else if(text.length() == 0) {
			tileTexts.remove(key);
		} else {
			tileTexts.put(key, text);
		}
	}

	public void setTileTextRange(int x1, int y1, int x2, int y2, String text) {
		// Both corners are inclusive. For example, (1,1)-(2,2) touches four tiles.
		for(int x = x1; x <= x2; ++x) {
			for(int y = y1; y <= y2; ++y) {
				setTileText(x, y, text);
			}
		}
	}

	public String getTileText(int x, int y) {
		Integer key = new Integer(y * characterPool.width + x);
		return (String)tileTexts.get(key);
	}

	public void setNpcText(int npcId, String text) {
		MapUnit unit = findNpcById(npcId);
		if(unit != null) {
			setNpcLabel(unit, text);
		}
	}

	public void setNpcLabel(MapUnit unit, String label) {
		// An empty label is stored as null, so the two cannot be told apart later.
		if(label != null && label.length() == 0) {
			label = null;
		}
		unit.label = label;
	}

	public void setNpcDirection(int npcId, int direction) {
		MapUnit unit = findNpcById(npcId);
		if(unit != null) {
			unit.facing = direction;
		}
	}

	public void setCellFlag(int x, int y, boolean flag, boolean record) {
		// Does nothing before a map pool exists. Recorded changes are kept as {x, y, 1 or 0} and
		// are cleared on resetScene.
		if(characterPool != null) {
			characterPool.setCell(x, y, flag);
			if(record) {
				int[] entry = new int[]{x, y, flag?1:0};
				pendingFlags.addElement(entry);
			}
		}
	}

	public void setCellFlagSimple(int x, int y, boolean flag) {
		setCellFlag(x, y, flag, true);
	}

	public void setCellFlagRange(int x1, int y1, int x2, int y2, boolean flag) {
		for(int x = x1; x <= x2; ++x) {
			for(int y = y1; y <= y2; ++y) {
				setCellFlagSimple(x, y, flag);
			}
		}
	}

	public void setScriptPath(String path) {
		menuTitle = path;
		if(menuTitle != null) {
			// ".s" is appended only when the path does not contain ".s" anywhere. For example,
			// "intro" becomes "intro.s", while "a.sx" is left unchanged.
			if(menuTitle.indexOf(".s") < 0) {
				menuTitle = menuTitle + ".s";
			}
		}
	}

	public boolean pauseScript() {
		if(scriptRunner != null) {
			// pausedState is taken from screenState at this moment, so the state change has to
			// come before this call or resumeScript will not match it.
			pausedState = screenState;
			scriptRunner.pause();
			System.out.println("Script Pause: " + pausedState);
			return true;
		} else {
			return false;
		}
	}

	public boolean resumeScript() {
		System.out.println("Script Continue: " + savedState + " - " + pausedState);
		// The script resumes only when the state being left (savedState) equals the state recorded
		// at pause time. Callers must therefore switch screenState before calling pauseScript. For
		// example, showDialog sets 9 and then pauses, so pausedState is 9, and advanceDialogQueue
		// later records savedState 9 before resuming.
		if(scriptRunner != null && resumeWaitState == 2 && savedState == pausedState) {
			scriptRunner.resume();
			return true;
		} else {
			return false;
		}
	}

	public boolean stopScript() {
		if(scriptRunner != null) {
			scriptRunner.stop();
			return true;
		} else {
			return false;
		}
	}

	public void resetScene(String name) {
		Draw.effects.clear();
		resetPanels();
		clearMessages();
		clearSelection();
		setHeadText((String)null);
		setTitle((String)null);
		selectedNpc = null;
		Sound.play((byte)0);
		setFade(0, 65);
		sceneName = name;
		clearEventQueues();
		player.enabled = false;
		// The player is put back into the freshly cleared event list so it is updated along with
		// the NPCs.
		addEvent(player);
		enemyPool.removeAllElements();
		tileTexts.clear();
		cursorX = cursorY = -1;
		canFly = true;
		hasSpell = true;
		needMapRefresh = true;
		pendingFlags.removeAllElements();
		tickCount = 0;
		Draw.clearEffects();
		player.reset();
		heroName = currentScript;
		int idx = Collision.randomInt(0, sceneNames.length);
		String text = sceneNames[idx];
		frameNames = Draw.font.wrap(text, 220);
		screenState = 4;
	}

	public void restoreSceneState() {
		Draw.clearEffects();
		if(sceneRestorePending) {
			sceneRestorePending = false;
			player.setMode(currentMapId);
			player.setPosition(animTimer, agility);
			cameraY = frameCount;
			cameraX = restoreCameraX;
		}
		// If both restores are pending, this block runs last and its position and camera win. Both
		// flags are one-shot.
		if(restoreHero) {
			restoreHero = false;
			player.setMode(savedDirection);
			player.setPosition(cameraX2, selectedIndex);
			cameraY = depth;
			cameraX = menuIndex;
		}
		player.setLocked(true);
		player.setVisible(false);
		centerCamera(player, true);
		cursor = 0;
		applyCamera();
		screenState = 5;
	}

	public void loadSceneMap(String name) {
		// The map pool is created once at 240x320 and reused for every later map.
		if(characterPool == null) {
			characterPool = new CharacterPool(240, 320);
		}
		loadingText = name;
		characterPool.loadMap(name, true);
		pauseScript();
	}

	public void placeHero(int x, int y, byte mode) {
		player.x = x;
		player.y = y;
		player.reset();
		player.setMode(mode);
	}

	public void spawnNpcOrPause(int id, int sortId, byte direction, int x, int y, String label) {
		if(!spawnNpc(id, sortId, direction, x, y, label)) {
			pauseScript();
		}
	}

	public void startMove(int type, int value1, int value2, int x, boolean via) {
		targetMode = 0;
		fromX = type;
		fromY = value1;
		targetX = value2;
		targetY = x;
		if(via) {
			battleTicks = originX;
			dialogLine = originY;
		}
		selectedNpc = null;
		screenState = 6;
		pauseScript();
	}

	public void startSweep(int x, int y, int minDist, boolean via) {
		targetMode = 1;
		targetX = x;
		targetY = y;
		lastTick = minDist;
		dialogSelection = 0;
		if(via) {
			battleTicks = originX;
			dialogLine = originY;
		}
		selectedNpc = null;
		screenState = 6;
		pauseScript();
	}

	public void startMoveRelative(int x, int y, boolean via) {
		targetMode = 0;
		// The start point is read from the previous target before "via" overwrites battleTicks and
		// dialogLine, so the order of these assignments matters.
		fromX = battleTicks;
		fromY = dialogLine;
		targetX = x;
		targetY = y;
		if(via) {
			battleTicks = originX;
			dialogLine = originY;
		}
		selectedNpc = null;
		screenState = 6;
		pauseScript();
	}

	public void showHeadDialog(String speaker, String text, int headId, int headNumber) {
		this.headId = headId;
		headFlipped = false;
		// A head number of 0 loads no image. A positive number draws the head flipped. The sign is
		// dropped from the file name, so -3 and 3 both load "/head_3.png".
		if(headNumber != 0) {
			if(headNumber > 0) {
				headFlipped = true;
			}
			System.err.println("headid:" + headNumber);
			headImage = imageLoader.load("/head_" + Math.abs(headNumber) + imageExt);
		}
		this.speaker = speaker;
		textWidth = 220;
		// Round the text width down to a whole number of characters
		if(textWidth % Draw.font.charWidth() != 0) {
			// For example, with 12-pixel characters the width becomes 220 / 12 * 12 = 216.
			textWidth = textWidth / Draw.font.charWidth() * Draw.font.charWidth();
		}
		// The Menu2 is built once and only given new text afterwards.
		if(shop == null) {
			shop = new Menu2(text, textWidth, Draw.font, GameCanvas.headStyle, animSet);
		} else {
			shop.setText(text);
		}
		moveTimer = 0;
		charWidth = Draw.font.charWidth();
		prepareTextChunks();
		screenState = 7;
		pauseScript();
	}

	public void showDialogAndPause(String text, byte mode, byte anchor, boolean autoAdvance, boolean instant) {
		showDialogFull(text, mode, anchor, autoAdvance, instant);
		pauseScript();
	}

	public void setCameraTarget(int x, int y, boolean via) {
		selectedNpc = null;
		// With "via" set, the old target (originX, originY) is kept in battleTicks/dialogLine
		// before it is replaced. The later relative moves start from there.
		if(via) {
			battleTicks = originX;
			dialogLine = originY;
		}
		originX = x;
		originY = y;
		setCamera(originX, originY);
		characterPool.setCamera(cameraX, cameraY);
	}

	public void centerOnNpcById(int npcId, boolean via) {
		centerOnNpc(findNpcById(npcId), via);
	}

	public void centerOnNpc(MapUnit unit, boolean via) {
		if(unit != null) {
			// Centers on the middle of the unit. For example, x 100 and width 24 give 112.
			setCameraTarget(unit.x + (unit.width >> 1), unit.y + (unit.height >> 1), via);
		}
	}

	public void startBattle(int animIndex) {
		// A request made while state 11 is already showing is ignored and does not pause the
		// script.
		if(screenState != 11) {
			startAnimation(animIndex);
			pauseScript();
		}
	}

	public void setNpcMode(int npcId, byte mode) {
		MapUnit unit = findNpcById(npcId);
		if(unit != null) {
			unit.setMode(mode);
		}
	}

	public void setNpcEnabled(int npcId, boolean enabled) {
		MapUnit unit = findNpcById(npcId);
		if(unit != null) {
			unit.enabled = enabled;
		}
	}

	public void moveNpcTo(int npcId, int x, int y, byte mode) {
		MapUnit unit = findNpcById(npcId);
		if(unit != null) {
			unit.setPosition(x, y);
			unit.setMode(mode);
		}
	}

	public void moveNpcToTile(int npcId, int tileId, byte mode) {
		MapUnit tile = findNpcById(tileId);
		if(tile != null) {
			moveNpcTo(npcId, tile.x, tile.y, mode);
		}
	}

	public void setNpcAnim(int npcId, byte pose, byte mode, int speed) {
		MapUnit unit = findNpcById(npcId);
		if(unit != null) {
			unit.setMode(mode);
			unit.walk(pose, true, speed);
		}
	}

	public void moveNpcToCell(int npcId, int cell, int speed) {
		// The cell packs the pose and the mode as pose * 4 + mode. For example, 9 gives pose 2 and
		// mode 1.
		setNpcAnim(npcId, (byte)(cell / 4), (byte)(cell % 4), speed);
	}

	public void linkNpcs(int npcId1, int npcId2) {
		MapUnit unit1 = findNpcById(npcId1);
		MapUnit unit2 = findNpcById(npcId2);
		if(unit1 != null && unit2 != null) {
			unit1.linkTo(unit2);
		}
	}

	public void setNpcSpeed(int npcId, byte type, int value) {
		MapUnit unit = findNpcById(npcId);
		if(unit != null) {
			unit.setMoveSpeed(type, value);
		}
	}

	public void setNpcParams(int npcId, int value1, int value2, int value3) {
		MapUnit unit = findNpcById(npcId);
		if(unit != null) {
			unit.playAnim(value1, value2, value3);
		}
	}

	public void setNpcBounds(int npcId, int value1, int value2, int value3) {
		MapUnit unit = findNpcById(npcId);
		if(unit != null) {
			unit.setAnim(value1, value2, value3);
		}
	}

	public void activateSceneEvent(int eventId, boolean flag) {
		showTaskDialog(eventId, flag);
		pauseScript();
	}

	public void showChoiceDialog(String text, String[] options, boolean canSkip) {
		showChoiceMenu(text, options, canSkip);
		pauseScript();
	}

	public void reportExpChange(int amount, boolean show) {
		// A zero amount changes nothing and shows nothing. A negative amount is shown as a loss of
		// its absolute value.
		if(amount == 0) {
			return;
		}
		addMoney(amount);
		if(show) {
			String message;
			if(amount < 0) {
				message = lossPrefix + Math.abs(amount) + silverLabel;
			} else {
				message = gainPrefix + amount + silverLabel;
			}
			showDialog(message, (byte)0, (byte)0, false);
			pauseScript();
		}
	}

}
