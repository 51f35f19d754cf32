package unnamed;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Holds the static game data tables loaded from binary resources, lookup by id over them, and
 * script-facing helpers that change the inventory, party members and the activeQuests list.
 */
public class GameCanvas extends Canvas implements Commandable, Runnable, Paintable {

	boolean ready = false;

	public static String lostLabel = "失去：\n";
	public static String expLabel = "获得经验：";
	public static String silverLabel = "获得银两：";
	public static String leaveTeamText = "离开队伍";
	public static String musicText = "音乐";

	Menu currentPanel;

	public boolean frameCleared;

	public static boolean musicEnabled = true;

	private Image cachedImage;

	public static String pathPrefix;

	private ScriptRunner scriptRunner;

	private byte savedState;

	public static CharacterPool characterPool;

	public Vector entries = new Vector();

	int[] values;

	public static CharacterData[] itemKinds;

	public static Equip[] equips;

	public static EquipTemplate[] equipTemplates;

	public static GameObject[] objects;
	public static Prop[] props;
	public static EquipKind[] tasks;
	public static Pet[] pets;
	public static Item[] monsterTemplates;
	public static Equipment[] equipments;
	public static Inventory inventory;
	public static Vector partyMembers = new Vector();
	public int scrollOffset;
	public static Vector activeQuests = new Vector();
	public static int maxCharge = 100;
	int tickCount;
	int timer;
	int step;
	public int mode;
	public static int maxEnergy = 100;
	int delay;

	public void loadObjectTable(String s) {
		DataInputStream dataInputStream = null;
		InputStream inputStream = null;
		try {
			// getResourceAsStream returns null for a missing resource. The first readInt then
			// throws, the exception is reported, and the old table stays in place.
			inputStream = getClass().getResourceAsStream(s);
			dataInputStream = new DataInputStream(inputStream);
			// Each record is read field by field in the exact order and width of the resource
			// file. Moving, adding or dropping one read shifts every later field and every later
			// record. readInt, readShort and readByte are big-endian and signed, and readUTF
			// expects a two-byte length before modified UTF-8 text.
			int i = dataInputStream.readInt();
			// The table is replaced before any record is read. If reading stops partway, the array
			// keeps its full length with the later slots left null. A lookup then dereferences a
			// null slot.
			objects = new GameObject[i];
			for (int j = 0; j < i; j++) {
				objects[j] = new GameObject();
				objects[j].id = dataInputStream.readShort();
				objects[j].name = dataInputStream.readUTF();
				objects[j].description = dataInputStream.readUTF();
				objects[j].resourceNames = StringUtil.split(dataInputStream
						.readUTF(), ';');
				objects[j].type = dataInputStream.readByte();
				objects[j].level = dataInputStream.readByte();
				objects[j].maxHp = dataInputStream.readShort();
				objects[j].maxMp = dataInputStream.readShort();
				// These stats are single signed bytes, so a stored 200 reads back as -56.
				objects[j].attack = dataInputStream.readByte();
				objects[j].defense = dataInputStream.readByte();
				objects[j].agility = dataInputStream.readByte();
				objects[j].luck = dataInputStream.readByte();
				byte flag = dataInputStream.readByte();
				// Only the value 1 means true here. The prop and task tables treat any nonzero
				// byte as true.
				if (flag == 1)
					objects[j].movable = true;
				else
					objects[j].movable = false;
				flag = dataInputStream.readByte();
				if (flag == 1)
					objects[j].attackable = true;
				else
					objects[j].attackable = false;
				flag = dataInputStream.readByte();
				if (flag == 1) {
					objects[j].visible = true;
				} else {
					objects[j].visible = false;
				}
				flag = dataInputStream.readByte();
				if (flag == 1) {
					objects[j].blocking = true;
				} else {
					objects[j].blocking = false;
				}
				objects[j].posX = dataInputStream.readShort();
				objects[j].posY = dataInputStream.readShort();
				objects[j].width = dataInputStream.readShort();
				objects[j].height = dataInputStream.readShort();
				objects[j].direction = dataInputStream.readByte();
				objects[j].frameCount = dataInputStream.readByte();
				objects[j].money = dataInputStream.readInt();
				objects[j].dropRate = dataInputStream.readByte();
				objects[j].hitRate = dataInputStream.readByte();
				objects[j].dodgeRate = dataInputStream.readByte();
				objects[j].critRate = dataInputStream.readByte();
				objects[j].experience = dataInputStream.readShort();
				objects[j].element = dataInputStream.readByte();
				objects[j].aiType = dataInputStream.readByte();
				// trailing text field is skipped
				dataInputStream.readUTF();
			}

		} catch (Exception exception) {
			Collision.report(exception);
		} finally {
			// Each stream is closed in its own try, so a failing first close still lets the second
			// one run.
			try {
				if (dataInputStream != null) {
					dataInputStream.close();
					dataInputStream = null;
				}
			} catch (Exception exception1) {
				Collision.report(exception1);
			}
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception exception2) {
				Collision.report(exception2);
			}
		}
	}

	public void loadPropTable(String s) {
		DataInputStream dataInputStream = null;
		InputStream inputStream = null;
		try {
			inputStream = getClass().getResourceAsStream(s);
			dataInputStream = new DataInputStream(inputStream);
			int i = dataInputStream.readInt();
			props = new Prop[i];
			for (int j = 0; j < i; j++) {
				props[j] = new Prop();
				props[j].id = dataInputStream.readShort();
				props[j].name = dataInputStream.readUTF();
				props[j].type = dataInputStream.readByte();
				// Prop price is a short, while task and pet prices are ints. The widths must match
				// the file for each table.
				props[j].price = dataInputStream.readShort();
				// The field is a ';'-separated list of numbers, so "1;3" becomes {1, 3}. A part
				// that is not a number in -128..127 throws NumberFormatException, which ends the
				// whole load.
				String parts[] = StringUtil.split(dataInputStream
						.readUTF(), ';');
				props[j].targets = new byte[parts.length];
				for (int k = 0; k < parts.length; k++)
					props[j].targets[k] = Byte.parseByte(parts[k]);

				props[j].hpBonus = dataInputStream.readShort();
				props[j].mpBonus = dataInputStream.readShort();
				props[j].attackBonus = dataInputStream.readShort();
				props[j].defenseBonus = dataInputStream.readByte();
				props[j].duration = dataInputStream.readShort();
				props[j].agilityBonus = dataInputStream.readByte();
				props[j].luckBonus = dataInputStream.readByte();
				props[j].hitBonus = dataInputStream.readByte();
				props[j].dodgeBonus = dataInputStream.readByte();
				props[j].critBonus = dataInputStream.readByte();
				byte flag = dataInputStream.readByte();
				if (flag == 0)
					props[j].usableInBattle = false;
				else
					props[j].usableInBattle = true;
				flag = dataInputStream.readByte();
				if (flag == 0)
					props[j].usableOnMap = false;
				else
					props[j].usableOnMap = true;
				flag = dataInputStream.readByte();
				if (flag == 0)
					props[j].consumable = false;
				else
					props[j].consumable = true;
				flag = dataInputStream.readByte();
				if (flag == 0)
					props[j].stackable = false;
				else
					props[j].stackable = true;
				// this flag is stored inverted
				flag = dataInputStream.readByte();
				if (flag == 0)
					props[j].sellable = true;
				else
					props[j].sellable = false;
				props[j].iconIndex = dataInputStream.readByte();
				props[j].description = dataInputStream.readUTF();
			}

		} catch (Exception exception) {
			Collision.report(exception);
		} finally {
			try {
				if (dataInputStream != null) {
					dataInputStream.close();
					dataInputStream = null;
				}
			} catch (Exception exception1) {
				Collision.report(exception1);
			}
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception exception2) {
				Collision.report(exception2);
			}
		}
	}

	public void loadTaskTable(String s) {
		DataInputStream dataInputStream = null;
		InputStream inputStream = null;
		try {
			inputStream = getClass().getResourceAsStream(s);
			dataInputStream = new DataInputStream(inputStream);
			int i = dataInputStream.readInt();
			tasks = new EquipKind[i];
			for (int j = 0; j < i; j++) {
				tasks[j] = new EquipKind();
				tasks[j].id = dataInputStream.readShort();
				tasks[j].name = dataInputStream.readUTF();
				tasks[j].type = dataInputStream.readByte();
				tasks[j].slot = dataInputStream.readByte();
				tasks[j].price = dataInputStream.readInt();
				String parts[] = StringUtil.split(dataInputStream
						.readUTF(), ';');
				tasks[j].wearers = new byte[parts.length];
				for (int k = 0; k < parts.length; k++)
					tasks[j].wearers[k] = Byte.parseByte(parts[k]);

				byte flag = dataInputStream.readByte();
				if (flag == 0)
					tasks[j].unique = false;
				else
					tasks[j].unique = true;
				tasks[j].level = dataInputStream.readShort();
				tasks[j].quality = dataInputStream.readByte();
				tasks[j].hpBonus = dataInputStream.readShort();
				tasks[j].mpBonus = dataInputStream.readShort();
				tasks[j].attackBonus = dataInputStream.readShort();
				tasks[j].defenseBonus = dataInputStream.readShort();
				tasks[j].agilityBonus = dataInputStream.readShort();
				tasks[j].luckBonus = dataInputStream.readShort();
				tasks[j].hitBonus = dataInputStream.readShort();
				tasks[j].dodgeBonus = dataInputStream.readShort();
				tasks[j].critBonus = dataInputStream.readByte();
				tasks[j].element = dataInputStream.readByte();
				tasks[j].fireResist = dataInputStream.readByte();
				tasks[j].iceResist = dataInputStream.readByte();
				tasks[j].thunderResist = dataInputStream.readByte();
				tasks[j].poisonResist = dataInputStream.readByte();
				tasks[j].iconIndex = dataInputStream.readByte();
				tasks[j].description = dataInputStream.readUTF();
			}

		} catch (Exception exception) {
			Collision.report(exception);
		} finally {
			try {
				if (dataInputStream != null) {
					dataInputStream.close();
					dataInputStream = null;
				}
			} catch (Exception exception1) {
				Collision.report(exception1);
			}
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception exception2) {
				Collision.report(exception2);
			}
		}
	}

	public void loadPetTable(String s) {
		DataInputStream dataInputStream = null;
		InputStream inputStream = null;
		try {
			inputStream = getClass().getResourceAsStream(s);
			dataInputStream = new DataInputStream(inputStream);
			int i = dataInputStream.readInt();
			pets = new Pet[i];
			for (int j = 0; j < i; j++) {
				pets[j] = new Pet();
				pets[j].id = dataInputStream.readShort();
				pets[j].price = dataInputStream.readInt();
				pets[j].type = dataInputStream.readByte();
				pets[j].level = dataInputStream.readShort();
				pets[j].growth = dataInputStream.readByte();
				// Row 0 and row 1 are stored as parallel arrays: skillLevels[k] belongs to
				// skillIds[k].
				short grid[][] = parseShortGrid(dataInputStream
						.readUTF());
				pets[j].skillIds = grid[0];
				pets[j].skillLevels = grid[1];
				short grid1[][] = parseShortGrid(dataInputStream
						.readUTF());
				pets[j].itemIds = grid1[0];
				pets[j].itemCounts = grid1[1];
			}

		} catch (Exception exception) {
			Collision.report(exception);
		} finally {
			try {
				if (dataInputStream != null) {
					dataInputStream.close();
					dataInputStream = null;
				}
			} catch (Exception exception1) {
				Collision.report(exception1);
			}
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception exception2) {
				Collision.report(exception2);
			}
		}
	}

	public void loadMonsterTable2(String s) {
		try {
			InputStream inputstream = getClass()
					.getResourceAsStream(s);
			DataInputStream datainputstream = new DataInputStream(
					inputstream);
			int i = datainputstream.readInt();
			monsterTemplates = new Item[i];
			for (int j = 0; j < i; j++) {
				monsterTemplates[j] = new Item();
				monsterTemplates[j].id = datainputstream.readShort();
				monsterTemplates[j].name = datainputstream.readUTF();
				monsterTemplates[j].description = datainputstream.readUTF();
				byte flag = datainputstream.readByte();
				if (flag == 0)
					monsterTemplates[j].master = false;
				else
					monsterTemplates[j].master = true;
				monsterTemplates[j].type = datainputstream.readByte();
				// The three grids each hold a pair of parallel rows that share an index: ids with
				// levels, ids with slots, and ids with rates.
				short grid[][] = parseShortGrid(datainputstream.readUTF());
				monsterTemplates[j].skillIds = grid[0];
				monsterTemplates[j].skillLevels = grid[1];
				monsterTemplates[j].level = datainputstream.readShort();
				monsterTemplates[j].experience = datainputstream.readShort();
				short grid1[][] = parseShortGrid(datainputstream.readUTF());
				monsterTemplates[j].equipIds = grid1[0];
				monsterTemplates[j].equipSlots = grid1[1];
				short grid2[][] = parseShortGrid(datainputstream.readUTF());
				monsterTemplates[j].dropIds = grid2[0];
				monsterTemplates[j].dropRates = grid2[1];
				monsterTemplates[j].dialogue = datainputstream.readUTF();
			}

			datainputstream.close();
			inputstream.close();
		} catch (Exception exception) {
			Collision.report(exception);
		}
	}

	public void loadGoodsTable(String s) {
		DataInputStream dataInputStream = null;
		InputStream inputStream = null;
		try {
			inputStream = getClass().getResourceAsStream(s);
			dataInputStream = new DataInputStream(inputStream);
			int i = dataInputStream.readInt();
			equipments = new Equipment[i];
			for (int j = 0; j < i; j++) {
				equipments[j] = new Equipment();
				equipments[j].id = dataInputStream.readShort();
				equipments[j].name = dataInputStream.readUTF();
				equipments[j].hp = dataInputStream.readShort();
				equipments[j].mp = dataInputStream.readShort();
				equipments[j].attack = dataInputStream.readShort();
				equipments[j].defense = dataInputStream.readShort();
				equipments[j].agility = dataInputStream.readShort();
				equipments[j].luck = dataInputStream.readShort();
				equipments[j].type = dataInputStream.readByte();
				equipments[j].level = dataInputStream.readByte();
				equipments[j].price = dataInputStream.readShort();
				equipments[j].description = dataInputStream.readUTF();
			}

		} catch (Exception exception) {
			Collision.report(exception);
		} finally {
			try {
				if (dataInputStream != null) {
					dataInputStream.close();
					dataInputStream = null;
				}
			} catch (Exception exception1) {
				Collision.report(exception1);
			}
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception exception2) {
				Collision.report(exception2);
			}
		}
	}

	/**
	 * 拿物品
	 */
	public static CharacterData findItemById(int i) {
		// This is a linear scan where the first matching id wins, so with duplicate ids later
		// entries are never returned. It returns null when the id is absent. It throws if the
		// table has not been loaded yet.
		for (int j = 0; j < itemKinds.length; j++)
			if (itemKinds[j].id == i)
				return itemKinds[j];

		return null;
	}

	public static Equip findEquipById(int i) {
		for (int j = 0; j < equips.length; j++)
			if (equips[j].id == i)
				return equips[j];

		return null;
	}

	public static EquipTemplate findSkillById(int i) {
		for (int j = 0; j < equipTemplates.length; j++)
			if (equipTemplates[j].id == i)
				return equipTemplates[j];

		return null;
	}

	public static GameObject findObjectById(int i) {
		for (int j = 0; j < objects.length; j++)
			if (objects[j].id == i)
				return objects[j];

		return null;
	}

	public static Prop findPropById(int i) {
		for (int j = 0; j < props.length; j++)
			if (props[j].id == i)
				return props[j];

		return null;
	}

	public static EquipKind findTaskById(int i) {
		for (int j = 0; j < tasks.length; j++)
			if (tasks[j].id == i)
				return tasks[j];

		return null;
	}

	public static Pet findPetById(int i) {
		for (int j = 0; j < pets.length; j++)
			if (pets[j].id == i)
				return pets[j];

		return null;
	}

	public static Item findMonsterById(int i) {
		for (int j = 0; j < monsterTemplates.length; j++)
			if (monsterTemplates[j].id == i)
				return monsterTemplates[j];

		return null;
	}

	/**
	 * 设NPC装备
	 */
	public void setSlotItem(int i, int j, int k) {
		// Only slots 0 to 4 are accepted. Any other slot is ignored without any effect.
		if (j < 0 || j >= 5)
			return;
		Hero hero = findNpcById2(i);
		if (hero == null)
			return;
		// An unknown k still reaches equip, as null.
		hero.equip(j, findTaskById(k));
	}

	/**
	 * 用物品
	 */
	public void useItem(int i, int j) {
		Hero hero = findNpcById2(i);
		if (hero == null) {
			return;
		}
		// An unknown j is passed to use as null.
		hero.use(findTaskById(j));
	}

	/**
	 * 设物品名
	 */
	public void setItemName(int i, String s) {
		CharacterData item = findItemById(i);
		if (item != null)
			item.name = s;
	}

	/**
	 * 增加任务, 并返回
	 */
	public EquipKind addTask(int i, int j) {
		// An unknown id adds nothing and returns null, so callers must check the result.
		EquipKind equipKind = findTaskById(i);
		if (equipKind != null)
			inventory.add(equipKind, j);
		return equipKind;
	}

	/**
	 * 拿任务
	 */
	public int getTaskCount(int i) {
		EquipKind equipKind = findTaskById(i);
		if (equipKind == null) {
			return 0;
		} else {
			// The total counts the inventory plus every party member's own count of this kind.
			int j = 0;
			j += inventory.countOf(equipKind);
			for (int k = 0; k < partyMembers.size(); k++) {
				Hero hero = (Hero) partyMembers.elementAt(k);
				j += hero.countOf(equipKind);
			}

			return j;
		}
	}

	/**
	 * 增加道具
	 */
	public Prop addProp(int i, int j) {
		Prop prop = findPropById(i);
		if (prop != null)
			inventory.add(prop, j);
		return prop;
	}

	/**
	 * 拿道具
	 */
	public int getPropCount(int i) {
		Prop prop = findPropById(i);
		if (prop == null)
			return 0;
		else
			return inventory.countOf(prop);
	}

	/**
	 * 增加钱
	 */
	public void addMoney(int i) {
		inventory.addMoney(i);
	}

	/**
	 * 扣钱
	 */
	public void spendMoney(int i) {
		inventory.spendMoney(i);
	}

	/**
	 * 拿同伴
	 */
	public TeamMember getMember(int i) {
		Item monster = findMonsterById(i);
		// An unknown id returns null and creates no member.
		if (monster == null)
			return null;
		else
			return findOrCreateMember(monster);
	}

	public TeamMember findOrCreateMember(Item monster) {
		int i = 0;
		TeamMember teamMember = null;
		// Members match on template id, not on the Item instance, so two Item objects with the
		// same id share one member.
		for (int j = 0; j < activeQuests.size(); j++) {
			teamMember = (TeamMember) activeQuests.elementAt(j);
			if (teamMember.template.id == monster.id)
				return teamMember;
		}

		teamMember = new TeamMember(monster);
		// This loop only counts, so i ends equal to activeQuests.size() before the insert.
		for (int k = 0; k < activeQuests.size(); k++) {
			TeamMember teammember1 = (TeamMember) activeQuests.elementAt(k);
			i++;
		}

		// Both lines go to System.err as diagnostics only and have no effect on game state.
		System.err.println((new StringBuffer()).append("bMaster:").append(
				teamMember.template.master).toString());
		System.err.println((new StringBuffer()).append("taskSign:").append(i)
				.toString());
		// A new member goes in at index 0, so the newest member is always first and older ones
		// shift up by one. With 3 existing entries, the log prints taskSign:3 and the new member
		// becomes element 0 of 4.
		activeQuests.insertElementAt(teamMember, 0);
		return teamMember;
	}
}
