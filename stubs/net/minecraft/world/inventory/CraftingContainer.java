// Stand-in for Minecraft's CraftingContainer: the ingredient slots of a crafting grid.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class CraftingContainer {
    private final NonNullList<ItemStack> items;

    public CraftingContainer(int size) {
        items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.size();
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    /**
     * Unlike Minecraft's crafting grid, this tells no menu of the change.
     */
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }
}
