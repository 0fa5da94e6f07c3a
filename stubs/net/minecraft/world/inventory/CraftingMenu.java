// Stand-in for Minecraft's CraftingMenu: a crafting table's menu.
package net.minecraft.world.inventory;

public class CraftingMenu extends AbstractContainerMenu {
}
