/*
 * Implements a shapeless crafting recipe in which each ingredient must be supplied a given number
 * of times, possibly spread over several grid slots. matches() and getRemainingItems() both call
 * plan(), a depth-first search over the grid slots that gives each non-empty slot to one
 * ingredient and records how many items to take from it. getRemainingItems() rebuilds that plan
 * from the current grid instead of reusing one from matches(), then removes the extra items from
 * the container itself. The flattened list and requiredSlots are computed once at construction and
 * serve only m_7527_() and the m_8004_() size check.
 */
package ru.renvovia.mmorpg.core.recipe

import net.minecraft.core.NonNullList
import net.minecraft.core.RegistryAccess
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.inventory.CraftingContainer
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.crafting.CraftingBookCategory
import net.minecraft.world.item.crafting.CraftingRecipe
import net.minecraft.world.item.crafting.Ingredient
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.level.Level
import net.minecraftforge.common.ForgeHooks

/**
 * Бесформенный рецепт, где у каждого ингредиента задано нужное
 * количество ("сколько раз использовать").
 *
 * Сопоставление содержимого сетки с ингредиентами делается перебором с
 * возвратами (бэктрекингом) по слотам: если несколько ингредиентов подходят
 * к одному стаку, жадный выбор мог бы не найти существующее распределение.
 *
 * getRemainingItems() заново строит план по текущему содержимому сетки и
 * списывает из каждого слота всё, что берётся сверх одного предмета,
 * который списывает обычный крафт. Если план не сходится — ничего лишнего
 * не списывается.
 */
class CountedShapelessRecipe(
    private val recipeId: ResourceLocation,
    private val group: String,
    private val bookCategory: CraftingBookCategory,
    private val result: ItemStack,
    val countedIngredients: List<CountedIngredient>,
) : CraftingRecipe {

    /** Развёрнутый список "ровно по одному на каждое единичное использование",
     *  обрезанный до размера сетки 3x3. */
    private val flattenedIngredients: NonNullList<Ingredient> =
        NonNullList.m_122779_<Ingredient>().apply {
            // Each ingredient is repeated count times and the list stops growing at 9, so counts 5
            // and 7 give 9 entries, not 12.
            for (counted in countedIngredients) {
                repeat(counted.count) {
                    if (size < MAX_FLATTENED) add(counted.ingredient)
                }
            }
        }

    /** Грубая нижняя граница числа слотов сетки, нужная только для
     *  m_8004_() — достаточное ли поле вообще. Точную проверку всё
     *  равно делает сам матч ниже. */
    private val requiredSlots: Int = countedIngredients.sumOf { counted ->
        val stackSize = counted.ingredient.m_43908_().firstOrNull()?.m_41741_() ?: 64
        // The fallback of 64 and the lower bound of 1 keep the division below from dividing by
        // zero; for example, count 100 with a stack size of 64 gives (100 + 63) / 64 = 2 slots.
        val maxStackSize = stackSize.coerceAtLeast(1)
        (counted.count + maxStackSize - 1) / maxStackSize
    }

    override fun m_6423_(): ResourceLocation = recipeId
    override fun m_7707_(): RecipeSerializer<*> = CountedShapelessSerializer
    override fun m_245232_(): CraftingBookCategory = bookCategory
    override fun m_6076_(): String = group
    override fun m_7527_(): NonNullList<Ingredient> = flattenedIngredients

    /** Рецепт, ингредиентов которого больше размера сетки крафта, помечается
     *  как особый. */
    override fun m_5598_(): Boolean = flattenedIngredients.size > MAX_FLATTENED

    override fun m_8043_(access: RegistryAccess): ItemStack = result

    override fun m_8004_(width: Int, height: Int): Boolean =
        width * height >= requiredSlots

    override fun matches(container: CraftingContainer, level: Level): Boolean =
        plan(container) != null

    override fun assemble(container: CraftingContainer, access: RegistryAccess): ItemStack =
        result.m_41777_()

    override fun getRemainingItems(container: CraftingContainer): NonNullList<ItemStack> {
        val remaining = NonNullList.m_122779_<ItemStack>()
        // The list has one ItemStack.f_41583_ per container slot, so its size always matches the
        // grid.
        for (i in 0 until container.m_6643_()) {
            remaining.add(ItemStack.f_41583_)
        }

        // Без крафтящего игрока лишние предметы из сетки не списываются.
        if (ForgeHooks.getCraftingPlayer() == null) return remaining

        // When no plan fits, the list is returned with nothing extra removed.
        val plan = plan(container) ?: return remaining
        for (slot in 0 until container.m_6643_()) {
            // A slot with take 0 gives -1 here and is skipped, so only slots the plan uses are
            // touched.
            val take = plan.take[slot] - 1 // по 1 предмету с каждого слота списывает обычный крафт
            if (take > 0) {
                val stack = container.m_8020_(slot)
                if (!stack.m_41619_()) {
                    // Example: the slot holds 10 and the plan takes 8, so 7 are removed here and 3
                    // are left.
                    val left = stack.m_41613_() - take
                    container.m_6836_(slot, if (left <= 0) ItemStack.f_41583_ else stack.m_255036_(left))
                }
            }
        }
        return remaining
    }

    /**
     * Перебором подбирает, сколько предметов из каждого слота сетки списывать,
     * чтобы покрыть все ингредиенты со своими счётчиками. null — не сошлось.
     */
    private fun plan(container: CraftingContainer): Plan? {
        // An empty grid or an empty ingredient list never matches.
        if (container.m_6643_() <= 0 || countedIngredients.isEmpty()) return null
        // A zero or negative count would make the need check below pass without taking anything,
        // so such a recipe is rejected outright.
        if (countedIngredients.any { it.count <= 0 }) return null

        // slotItems holds each slot's m_41613_() value and stays 0 for empty slots; itemCount is
        // their sum.
        val slotItems = IntArray(container.m_6643_())
        var itemCount = 0
        var usedSlots = 0
        for (i in slotItems.indices) {
            val stack = container.m_8020_(i)
            if (!stack.m_41619_()) {
                slotItems[i] = stack.m_41613_()
                itemCount += stack.m_41613_()
                usedSlots++
            }
        }
        if (usedSlots == 0) return null

        // need is a working copy that search() decreases and restores as it backtracks; it is
        // non-positive everywhere only when every count is covered.
        val need = IntArray(countedIngredients.size) { countedIngredients[it].count }
        if (need.sum() > itemCount) return null // вещей в сумме строго не хватит — бэктрекинг не нужен

        // take[slot] is the number of items the current assignment takes from that slot; plan()
        // returns it as the Plan.
        val take = IntArray(slotItems.size)
        val budget = NODE_LIMIT
        // nodes is shared by every recursive call, so NODE_LIMIT bounds the whole search, and
        // running out of nodes counts as no match.
        var nodes = 0

        // Slots are visited in index order; each non-empty slot feeds exactly one ingredient, and
        // itemsLeft is the total number of items in this slot and all later ones.
        fun search(slot: Int, itemsLeft: Int): Boolean {
            if (nodes++ > budget) return false // предохранитель от слишком долгого перебора
            if (slot >= slotItems.size) return need.all { it <= 0 }
            if (itemsLeft < need.sum()) return false // остатка уже не хватит закрыть всё need

            val stack = container.m_8020_(slot)
            if (stack.m_41619_()) return search(slot + 1, itemsLeft)

            // Every ingredient that still needs items and accepts the stack is tried in turn,
            // which lets the search back out of a choice that fails further on.
            for (index in need.indices) {
                if (need[index] <= 0) continue
                if (countedIngredients[index].ingredient.test(stack)) {
                    // The slot gives as much as the ingredient still needs: with need 5 and 3
                    // items in the slot, 3 are taken and need drops to 2.
                    val amount = minOf(need[index], slotItems[slot])
                    need[index] -= amount
                    take[slot] = amount
                    // All of the slot's items leave itemsLeft, not just amount, because the rest
                    // of this stack cannot serve another ingredient.
                    if (search(slot + 1, itemsLeft - slotItems[slot])) return true
                    need[index] += amount
                    take[slot] = 0
                }
            }
            // A non-empty slot that no ingredient still needing items accepts ends this branch, so
            // stray items in the grid stop the recipe from matching.
            return false
        }

        if (!search(0, itemCount)) return null
        if (need.any { it > 0 }) return null // защитная проверка

        return Plan(take)
    }

    /**
     * take is indexed by container slot and matches m_6643_() in length.
     */
    private class Plan(val take: IntArray)

    private companion object {
        /** Число слотов стандартной сетки крафта 3x3. */
        private const val MAX_FLATTENED = 9

        /** Предел числа узлов перебора в plan(). */
        private const val NODE_LIMIT = 20_000
    }
}
