/**
 * Holds one menu as arrays indexed by row: string ids, the values passed to the command handler,
 * animation slot and play direction, and per-row option string ids, option commands and current
 * option index. The two getters look text up in the shared string table of the running MIDlet.
 */
public class MenuModel {
	public int menuId;
	public int[] itemIds;
	public int[] itemValues;
	public int[] slotIndices;
	public boolean[] insertAtTop;
	public int centerX;
	public int fixedX;
	public int[] optionIds[];
	public int[] optionCommands[];
	public int cursor = 0;
	public int[] optionIndex;
	
	public MenuModel(int menuId, int[] itemIds, int[] itemValues, int[] slotIndices, boolean[] insertAtTop, int[][] optionIds, int[][] optionCommands, int[] optionIndex, int centerX, int fixedX) {
		this.menuId = menuId;
		this.itemIds = itemIds;
		this.itemValues = itemValues;
		this.slotIndices = slotIndices;
		this.insertAtTop = insertAtTop;
		this.optionIds = optionIds;
		this.optionCommands = optionCommands;
		this.centerX = centerX;
		this.fixedX = fixedX;
		this.optionIndex = optionIndex;
	}

	public String getItemText(int index) {
		return FightClub3DMIDlet.instance.strings[itemIds[index]];
	}
		
	public String getOptionText(int itemIndex, int optionIndex) {
		return FightClub3DMIDlet.instance.strings[optionIds[itemIndex][optionIndex]];
	}
}
