// Stand-in for Minecraft's ItemStack: a count of one item, named by its id.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("air", 0);

    private final String item;
    private int count;

    public ItemStack(String item, int count) {
        this.item = item;
        this.count = count;
    }

    public ItemStack copy() {
        return new ItemStack(item, count);
    }

    public boolean isEmpty() {
        return count <= 0 || item.equals("air");
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** Same item and count; every empty stack matches every other. */
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return a.item.equals(b.item) && a.count == b.count;
    }
}
