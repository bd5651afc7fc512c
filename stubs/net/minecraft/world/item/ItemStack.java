// Stand-in for Minecraft's ItemStack (not the real game): an item id and a count.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("air", 0);

    private final String itemId;
    private int count;

    public ItemStack(String itemId, int count) {
        this.itemId = itemId;
        this.count = count;
    }

    public boolean isEmpty() {
        return count <= 0;
    }

    public int getCount() {
        return count;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    @Override
    public String toString() {
        return isEmpty() ? "vacio" : count + " " + itemId;
    }
}
