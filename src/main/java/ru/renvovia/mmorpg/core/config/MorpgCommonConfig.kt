/*
 * Declares the mod's common-side settings as one Forge config spec and registers it as a named
 * TOML file. A single private builder collects every entry in declaration order. Each entry is a
 * typed handle that the rest of the mod reads with get() once Forge has loaded the file. SPEC is
 * built from the builder after all entries, and init() hands that spec to the mod loading context
 * as a COMMON config. The object's initializers run top to bottom, so every define must sit
 * between the builder and SPEC.
 */
package ru.renvovia.mmorpg.core.config

import net.minecraftforge.common.ForgeConfigSpec
import net.minecraftforge.fml.ModLoadingContext
import net.minecraftforge.fml.config.ModConfig

/**
 * Holder of config handles only; it keeps no game state. Each handle's current value lives in the
 * loaded file, so callers should read get() at use time rather than cache it if they want edits to
 * the file to take effect.
 */
object MorpgCommonConfig {
    /**
     * Shared by every entry below. No push() is ever called, so all keys land at the top level of
     * the TOML file, and each key string must be unique within it.
     */
    private val builder: ForgeConfigSpec.Builder = ForgeConfigSpec.Builder()

    /**
     * The key string, not the Kotlin name, is what the file stores, so renaming a key makes
     * existing files no longer match this entry. At the default, 100 Intellect points times 0.001
     * gives 0.1.
     */
    val MAGIC_RESIST_PER_INT: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Magic resistance per 1 Intellect point.",
            "Сопротивление магии за 1 пункт Интеллекта."
        )
        .defineInRange("magic_resist_per_int", 0.001, 0.0, 0.05)

    /**
     * At the default per-point rate of 0.001, the 0.95 ceiling is reached at 950 Intellect, and
     * more Intellect adds nothing. The 0..1 range keeps the value a fraction.
     */
    val MAGIC_RESIST_CAP: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Hard cap for magic resistance (0-1).",
            "Потолок сопротивления магии (0-1)."
        )
        .defineInRange("magic_resist_cap", 0.95, 0.0, 1.0)

    /**
     * At the default 0.07 per level, level 3 gives 0.21. The upper bound of 0.5 limits any single
     * level to half.
     */
    val ANTIMAGIC_RESIST_PER_LEVEL: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Magic resistance per level of the Antimagic enchantment.",
            "Сопротивление магии за уровень чара «Антимагия»."
        )
        .defineInRange("antimagic_resist_per_level", 0.07, 0.0, 0.5)

    /**
     * The range tops out at 100, so the value is a percent, not a fraction. Example with the level
     * formula below: needing 1200 XP for the next level, 0.20 percent is 2.4 XP per durability
     * point.
     */
    val GLUTTONY_XP_PERCENT: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Gluttony curse: percent of the XP needed for the next level, paid per durability point instead of durability.",
            "Проклятие обжорства: процент опыта до следующего уровня, оплачиваемый за пункт прочности вместо прочности."
        )
        .defineInRange("gluttony_xp_percent", 0.20, 0.0, 100.0)

    /**
     * The lower bound of 0 allows a switch with no wait at all.
     */
    val CLASS_SWITCH_MIN_DAYS: ForgeConfigSpec.IntValue = builder
        .comment(
            "Minimum in-game days between class switches.",
            "Минимум игровых дней между сменами класса."
        )
        .defineInRange("class_switch_min_days", 3, 0, 365)

    /**
     * Example with the defaults: level 10 needs 200 + 100 * 10 = 1200 XP. The minimum of 1 keeps
     * the required XP positive even when up_exp is set to 0 and the level is 0.
     */
    val FIX_EXP: ForgeConfigSpec.IntValue = builder
        .comment(
            "Base XP in the level-up formula (required XP = fix_exp + up_exp * level).",
            "Базовый опыт в формуле уровня (нужно опыта = fix_exp + up_exp * уровень)."
        )
        .defineInRange("fix_exp", 200, 1, 100000)

    /**
     * Setting this to 0 makes every level cost the flat fix_exp amount.
     */
    val UP_EXP: ForgeConfigSpec.IntValue = builder
        .comment(
            "XP added per level in the level-up formula.",
            "Опыт, добавляемый за каждый уровень в формуле уровня."
        )
        .defineInRange("up_exp", 100, 0, 100000)

    /**
     * This is the starting cap that tomes build on. It may be set above level_cap_hard_max, since
     * each range is checked only against its own bounds.
     */
    val MAX_LEVEL: ForgeConfigSpec.IntValue = builder
        .comment(
            "Base level cap until the player raises it with Tomes of Learning.",
            "Базовый потолок уровня, пока игрок не поднял его томами обучения."
        )
        .defineInRange("max_level", 30, 1, 200)

    /**
     * With the defaults, going from 30 to 100 takes 7 tomes, at 10 levels each.
     */
    val LEVEL_CAP_PER_TOME: ForgeConfigSpec.IntValue = builder
        .comment(
            "Levels added to the cap by one Tome of Learning.",
            "Сколько уровней добавляет один Том обучения."
        )
        .defineInRange("level_cap_per_tome", 10, 1, 100)

    /**
     * This ceiling applies after tome bonuses: at the defaults, an 8th tome would give 110 but
     * stays at 100.
     */
    val LEVEL_CAP_HARD_MAX: ForgeConfigSpec.IntValue = builder
        .comment(
            "Absolute level cap, even with all tomes.",
            "Абсолютный потолок уровня, даже со всеми томами."
        )
        .defineInRange("level_cap_hard_max", 100, 1, 1000)

    /**
     * Despite "percent" in the name, the comment and the 0..1 range treat it as a fraction: 50
     * Intellect at 0.02 gives 1.0, which is double XP if the bonus adds to a base of 1.
     */
    val INT_EXP_PERCENT_PER_POINT: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Extra XP fraction per 1 Intellect point.",
            "Доля дополнительного опыта за 1 пункт Интеллекта."
        )
        .defineInRange("int_exp_percent_per_point", 0.02, 0.0, 1.0)

    /**
     * At the default, 10 Strength adds 20 max HP.
     */
    val STR_HP: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Max HP per 1 Strength point.",
            "Максимальное HP за 1 пункт Силы."
        )
        .defineInRange("str_hp", 2.0, 0.0, 50.0)

    /**
     * At the default, 25 Strength adds 1.0 attack damage.
     */
    val STR_DMG: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Attack damage per 1 Strength point.",
            "Урон атаки за 1 пункт Силы."
        )
        .defineInRange("str_dmg", 0.04, 0.0, 5.0)

    /**
     * At the default, 100 Agility adds 0.25 movement speed. The units follow whatever the reading
     * code applies it to.
     */
    val AGI_SPEED: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Movement speed per 1 Agility point.",
            "Скорость передвижения за 1 пункт Ловкости."
        )
        .defineInRange("agi_speed", 0.0025, 0.0, 1.0)

    /**
     * At the default, 20 Endurance restores 1 HP per second.
     */
    val END_REGEN_PER_SEC: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "HP regeneration per second per 1 Endurance point.",
            "Регенерация HP в секунду за 1 пункт Выносливости."
        )
        .defineInRange("end_regen_per_sec", 0.05, 0.0, 10.0)

    /**
     * At the default 0.00125, a 1.0 chance takes 800 Agility, and 80 Agility gives 0.1.
     */
    val AGI_CRIT_CHANCE: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Critical hit chance per 1 Agility point.",
            "Шанс критического удара за 1 пункт Ловкости."
        )
        .defineInRange("agi_crit_chance", 0.00125, 0.0, 1.0)

    /**
     * At the default, 40 Agility adds 0.6 on top of the class base.
     */
    val AGI_CRIT_DAMAGE: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Critical damage bonus per 1 Agility point (added to the class crit base).",
            "Бонус урона крита за 1 пункт Ловкости (прибавляется к базе класса)."
        )
        .defineInRange("agi_crit_damage", 0.015, 0.0, 5.0)

    /**
     * Same per-point rate as crit chance by default: 800 Endurance gives a full 1.0.
     */
    val END_EFFECT_RESIST: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Negative-effect resistance per 1 Endurance point.",
            "Сопротивление негативным эффектам за 1 пункт Выносливости."
        )
        .defineInRange("end_effect_resist", 0.00125, 0.0, 1.0)

    /**
     * Applies only to healer mobs flagged as possessed. At the default, 50 Intellect adds 10 max
     * HP.
     */
    val HEALER_HP_PER_INT: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Max HP per 1 Intellect for possessed healer mobs.",
            "Максимальное HP за 1 Интеллект у одержимых мобов-целителей."
        )
        .defineInRange("healer_hp_per_int", 0.2, 0.0, 10.0)

    /**
     * Only the mob side is configurable; the 0.2 and 0.3 player rates are outside this config.
     */
    val MAGE_HP_PER_INT: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Max HP per 1 Intellect for possessed mage mobs. Players use a fixed 0.2 (0.3 with the Power sceptre branch).",
            "Максимальное HP за 1 Интеллект у одержимых мобов-магов. У игроков фиксировано 0.2 (0.3 с веткой скипетра «Сила»)."
        )
        .defineInRange("mage_hp_per_int", 0.2, 0.0, 10.0)

    /**
     * Still defined in the spec, so it stays in the generated file and is range-checked like the
     * other entries.
     */
    val MOB_DAILY_GROWTH: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Legacy: daily mob stat growth. No longer applied.",
            "Устарело: суточный рост характеристик мобов. Больше не применяется."
        )
        .defineInRange("mob_daily_growth", 0.10, 0.0, 5.0)

    /**
     * The default of 40 per second is the flat base, before the Endurance bonus and the per-tick
     * extra below.
     */
    val STAMINA_BASE_REGEN_PER_SEC: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Base stamina regeneration per second.",
            "Базовая регенерация стамины в секунду."
        )
        .defineInRange("stamina_base_regen_per_sec", 40.0, 0.0, 1000.0)

    /**
     * Per the comment, 0.01 is a bonus per point: 50 Endurance gives 0.5, which is half again the
     * base rate if applied as a multiplier.
     */
    val STAMINA_END_REGEN_PERCENT_PER_POINT: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Stamina regeneration bonus per 1 Endurance point.",
            "Бонус регенерации стамины за 1 пункт Выносливости."
        )
        .defineInRange("stamina_end_regen_percent_per_point", 0.01, 0.0, 1.0)

    /**
     * At the game's normal 20 ticks per second, the default of 2 per tick adds 40 per second, as
     * much as the default base rate.
     */
    val STAMINA_TICK_REGEN: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Extra stamina restored per tick.",
            "Дополнительная стамина за тик."
        )
        .defineInRange("stamina_tick_regen", 2.0, 0.0, 50.0)

    /**
     * The damage grows with the owner's total stats: 200 total stats at the default 0.045 give 9
     * damage per line.
     */
    val RAZOR_STORM_BEAST_DAMAGE_MUL: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Razor storm beast line damage = total stats * this multiplier.",
            "Урон линии штормового зверя Рейзора = сумма статов * этот множитель."
        )
        .defineInRange("razor_storm_beast_damage_mul", 0.045, 0.0, 5.0)

    /**
     * The range of 0..64 blocks; 0 gives lines with no reach.
     */
    val RAZOR_STORM_BEAST_RADIUS: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Radius of the storm beast lightning lines.",
            "Радиус линий молний штормового зверя."
        )
        .defineInRange("razor_storm_beast_radius", 8.0, 0.0, 64.0)

    /**
     * Pairs with the window below: at the defaults, 30 damage taken within 3000 ms triggers the
     * beast.
     */
    val RAZOR_STORM_BEAST_PASSIVE_THRESHOLD: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Damage the owner must take to trigger the storm beast.",
            "Сколько урона должен получить владелец, чтобы сработал штормовой зверь."
        )
        .defineInRange("razor_storm_beast_passive_threshold", 30.0, 0.0, 1000.0)

    /**
     * Stored as a LongValue, so get() returns Long milliseconds. The minimum of 1 keeps the window
     * non-zero.
     */
    val RAZOR_STORM_BEAST_PASSIVE_WINDOW_MS: ForgeConfigSpec.LongValue = builder
        .comment(
            "Time window (ms) for that damage.",
            "Окно времени (мс) для этого урона."
        )
        .defineInRange("razor_storm_beast_passive_window_ms", 3000L, 1L, 60000L)

    /**
     * At the defaults, a full 100 stacks give 100 * 0.02 = 2.0.
     */
    val RAZOR_DISCHARGE_DAMAGE_PER_STACK: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Lightning damage per discharge stack.",
            "Урон молний за стак разряда."
        )
        .defineInRange("razor_discharge_damage_per_stack", 0.02, 0.0, 1.0)

    /**
     * Together with the per-stack damage, this sets the ceiling of the discharge bonus. The
     * minimum of 1 means at least one stack can always be held.
     */
    val RAZOR_DISCHARGE_MAX_STACKS: ForgeConfigSpec.IntValue = builder
        .comment(
            "Maximum discharge stacks.",
            "Максимум стаков разряда."
        )
        .defineInRange("razor_discharge_max_stacks", 100, 1, 1000)

    /**
     * Decay only starts once this much time passes with no attacks. The decay step rate is the
     * next entry.
     */
    val RAZOR_DISCHARGE_IDLE_MS: ForgeConfigSpec.LongValue = builder
        .comment(
            "Idle time (ms) before discharge stacks start decaying.",
            "Время без атак (мс) до начала спада стаков разряда."
        )
        .defineInRange("razor_discharge_idle_ms", 6000L, 1L, 120000L)

    /**
     * Each millisecond entry is a LongValue with a minimum of 1, so no interval can be zero.
     */
    val RAZOR_DISCHARGE_DECAY_INTERVAL_MS: ForgeConfigSpec.LongValue = builder
        .comment(
            "Interval (ms) between discharge stack decay steps.",
            "Интервал (мс) между шагами спада стаков разряда."
        )
        .defineInRange("razor_discharge_decay_interval_ms", 1000L, 1L, 60000L)

    /**
     * Growth starts from possessed_chance_base and stops at possessed_chance_max. A linear 0.001 a
     * day from 0.01 reaches 0.20 after 190 days.
     */
    val POSSESSED_DAILY_GROWTH: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Daily growth of the possessed chance.",
            "Суточный рост шанса одержимости."
        )
        .defineInRange("possessed_daily_growth", 0.001, 0.0, 0.5)

    /**
     * This is the day-zero starting point for the daily growth above.
     */
    val POSSESSED_CHANCE_BASE: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Base chance for a mob to become possessed.",
            "Базовый шанс, что моб станет одержимым."
        )
        .defineInRange("possessed_chance_base", 0.01, 0.0, 1.0)

    /**
     * This is the ceiling for the growing chance. Each range is checked on its own, so it can be
     * set below the base.
     */
    val POSSESSED_CHANCE_MAX: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Maximum possessed chance.",
            "Максимальный шанс одержимости."
        )
        .defineInRange("possessed_chance_max", 0.20, 0.0, 1.0)

    /**
     * The minimum of 1.0 means a possessed kill never gives less XP than a normal kill; at the
     * default it gives 20 times as much.
     */
    val POSSESSED_EXP_MULTIPLIER: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "XP multiplier for killing a possessed mob.",
            "Множитель опыта за убийство одержимого моба."
        )
        .defineInRange("possessed_exp_multiplier", 20.0, 1.0, 1000.0)

    /**
     * BooleanValue built with define(), so it has no range; the TOML file holds true or false.
     */
    val POSSESSED_COPY_TALENTS: ForgeConfigSpec.BooleanValue = builder
        .comment(
            "Possessed mobs copy the player's class talents.",
            "Одержимые мобы копируют таланты класса игрока."
        )
        .define("possessed_copy_talents", true)

    /**
     * Independent of possessed_copy_talents; each flag is read on its own.
     */
    val POSSESSED_USE_ACTIVES: ForgeConfigSpec.BooleanValue = builder
        .comment(
            "Possessed mobs use their class active abilities.",
            "Одержимые мобы используют активные способности класса."
        )
        .define("possessed_use_actives", true)

    /**
     * A plain string with no validator, so any text is accepted here. Splitting on commas and
     * matching class ids happens wherever this value is read.
     */
    val POSSESSED_CLASS_BLACKLIST: ForgeConfigSpec.ConfigValue<String> = builder
        .comment(
            "Classes that never become possessed (comma-separated).",
            "Классы, которые не становятся одержимыми (через запятую)."
        )
        .define("possessed_class_blacklist", "alchemist,soulkeeper")

    /**
     * Combined with the per-second XP: the defaults give 35 * 450 = 15750 XP for one full effect.
     */
    val CHAOS_EGG_DURATION_SECONDS: ForgeConfigSpec.IntValue = builder
        .comment(
            "Chaos Egg effect duration, seconds.",
            "Длительность эффекта Хаос-яйца, секунды."
        )
        .defineInRange("chaos_egg_duration_seconds", 35, 1, 600)

    /**
     * The minimum of 0 lets the effect run and grant no XP.
     */
    val CHAOS_EGG_EXPERIENCE_PER_SECOND: ForgeConfigSpec.IntValue = builder
        .comment(
            "XP granted per second while under the Chaos Egg effect.",
            "Опыт за секунду под эффектом Хаос-яйца."
        )
        .defineInRange("chaos_egg_experience_per_second", 450, 0, 100000)

    /**
     * This is the base radius before any scaling; 0 is allowed by the range.
     */
    val DOOM_ZONE_RADIUS: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Base radius of Doom's Exile zone.",
            "Базовый радиус зоны Изгнания Дума."
        )
        .defineInRange("doom_zone_radius", 5.0, 0.0, 30.0)

    /**
     * A boolean entry; its key, trader_unlock_block_loot, is what the file stores.
     */
    val TRADER_UNLOCK_BLOCK_LOOT: ForgeConfigSpec.BooleanValue = builder
        .comment(
            "Legacy option; not used by current code.",
            "Устаревшая опция; текущим кодом не используется."
        )
        .define("trader_unlock_block_loot", false)

    /**
     * Its range of 0..50 is still enforced on load.
     */
    val TRADER_XP_VALUE: ForgeConfigSpec.IntValue = builder
        .comment(
            "Legacy option; not used by current code.",
            "Устаревшая опция; текущим кодом не используется."
        )
        .defineInRange("trader_xp_value", 1, 0, 50)

    /**
     * The TOML key is enable_recruitment_loot, without "block", so files use that name whatever
     * the Kotlin field is called.
     */
    val ENABLE_BLOCK_RECRUITMENT_LOOT: ForgeConfigSpec.BooleanValue = builder
        .comment(
            "Legacy option; not used by current code.",
            "Устаревшая опция; текущим кодом не используется."
        )
        .define("enable_recruitment_loot", true)

    /**
     * This is a weight, not a chance: the spawn share depends on the other entries' weights in the
     * same pool.
     */
    val INFECTED_BEAR_SPAWN_WEIGHT: ForgeConfigSpec.IntValue = builder
        .comment(
            "Infected bear spawn weight (0 = no natural spawn).",
            "Вес спавна заражённого медведя (0 — без природного спавна)."
        )
        .defineInRange("infected_bear_spawn_weight", 2, 0, 1000)

    /**
     * A group size from 1 to 8; the minimum of 1 keeps each spawn at least one bear.
     */
    val INFECTED_BEAR_MIN_GROUP: ForgeConfigSpec.IntValue = builder
        .comment(
            "Minimum group size.",
            "Минимальный размер группы."
        )
        .defineInRange("infected_bear_min_group", 1, 1, 8)

    /**
     * At the defaults, min and max are both 1, so bears spawn singly.
     */
    val INFECTED_BEAR_MAX_GROUP: ForgeConfigSpec.IntValue = builder
        .comment(
            "Maximum group size.",
            "Максимальный размер группы."
        )
        .defineInRange("infected_bear_max_group", 1, 1, 8)

    /**
     * The -64..320 bounds match the overworld's build height. The default band of -55..18 lies
     * mostly underground.
     */
    val INFECTED_BEAR_MIN_Y: ForgeConfigSpec.IntValue = builder
        .comment(
            "Minimum spawn Y.",
            "Минимальная высота спавна (Y)."
        )
        .defineInRange("infected_bear_min_y", -55, -64, 320)

    /**
     * Paired with infected_bear_min_y to form the allowed Y band.
     */
    val INFECTED_BEAR_MAX_Y: ForgeConfigSpec.IntValue = builder
        .comment(
            "Maximum spawn Y.",
            "Максимальная высота спавна (Y)."
        )
        .defineInRange("infected_bear_max_y", 18, -64, 320)

    /**
     * At the default of 8, golems weigh four times the bear's default of 2 in a shared pool.
     */
    val CRYSTAL_GOLEM_SPAWN_WEIGHT: ForgeConfigSpec.IntValue = builder
        .comment(
            "Crystal golem spawn weight (0 = no natural spawn).",
            "Вес спавна кристального голема (0 — без природного спавна)."
        )
        .defineInRange("crystal_golem_spawn_weight", 8, 0, 1000)

    /**
     * Same 1..8 bounds as the bear groups.
     */
    val CRYSTAL_GOLEM_MIN_GROUP: ForgeConfigSpec.IntValue = builder
        .comment(
            "Minimum group size.",
            "Минимальный размер группы."
        )
        .defineInRange("crystal_golem_min_group", 1, 1, 8)

    /**
     * At the defaults, 1 to 2 golems per group.
     */
    val CRYSTAL_GOLEM_MAX_GROUP: ForgeConfigSpec.IntValue = builder
        .comment(
            "Maximum group size.",
            "Максимальный размер группы."
        )
        .defineInRange("crystal_golem_max_group", 2, 1, 8)

    /**
     * Uses the same default band as the bear, -55..18.
     */
    val CRYSTAL_GOLEM_MIN_Y: ForgeConfigSpec.IntValue = builder
        .comment(
            "Minimum spawn Y.",
            "Минимальная высота спавна (Y)."
        )
        .defineInRange("crystal_golem_min_y", -55, -64, 320)

    /**
     * Upper edge of the golem's Y band.
     */
    val CRYSTAL_GOLEM_MAX_Y: ForgeConfigSpec.IntValue = builder
        .comment(
            "Maximum spawn Y.",
            "Максимальная высота спавна (Y)."
        )
        .defineInRange("crystal_golem_max_y", 18, -64, 320)

    /**
     * This is a per-check chance, so how often spawns are checked also drives the real spawn rate.
     * At the default, 0.006 is about one success in 167 checks, before the day and curve factors.
     */
    val DIREWOLF_SPAWN_CHANCE: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Chance of a natural direwolf spawn check outside Darkwood. Day and the curve also multiply it.",
            "Шанс природного спавна лютоволка за проверку вне Темнолесья. День и кривая его ещё умножают."
        )
        .defineInRange("direwolf_spawn_chance", 0.006, 0.0, 1.0)

    /**
     * A value of 0 is allowed, but the comment describes no spawns for the first two days
     * regardless.
     */
    val DIREWOLF_START_DAY: ForgeConfigSpec.IntValue = builder
        .comment(
            "Day from which direwolves spawn outside Darkwood. No spawn for the first two in-game days. In the forest the spawn is weak before that day. In caves below Y=0 the spawn does not depend on the day.",
            "День, с которого лютоволки спавнятся вне Темнолесья. Первые два игровых дня спавна нет. В лесу до этого дня спавн слабый. В пещерах ниже Y=0 спавн от дня не зависит."
        )
        .defineInRange("direwolf_start_day", 2, 0, 100000)

    /**
     * A neutral 1.0 leaves spawns unchanged, and 0 suppresses these spawns in Darkwood.
     */
    val DARKWOOD_MOB_SPAWN_MULTIPLIER: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Spawn multiplier for peaceful animals and direwolves in Darkwood. 1 = as before.",
            "Множитель спавна мирных животных и лютоволков в Темнолесье. 1 — как раньше."
        )
        .defineInRange("darkwood_mob_spawn_multiplier", 1.0, 0.0, 100.0)

    /**
     * This is the Darkwood counterpart of direwolf_spawn_chance, with the same default of 0.006.
     */
    val DARKWOOD_DIREWOLF_SPAWN_CHANCE: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Chance of a natural direwolf spawn check inside Darkwood.",
            "Шанс природного спавна лютоволка за проверку внутри Темнолесья."
        )
        .defineInRange("darkwood_direwolf_spawn_chance", 0.006, 0.0, 1.0)

    /**
     * When false, the deaths-per-point and points-per-award entries have nothing to drive.
     */
    val ADAPTIVE_POINTS_ENABLED: ForgeConfigSpec.BooleanValue = builder
        .comment(
            "Whether adaptive mobs earn points for deaths. false — the mechanic is disabled.",
            "Начислять адаптивным мобам очки за смерти. false — механика выключена."
        )
        .define("adaptive_points_enabled", true)

    /**
     * Deaths are counted per player. With a value of 5, awards happen on the 5th, 10th, 15th death
     * and so on.
     */
    val ADAPTIVE_DEATHS_PER_POINT: ForgeConfigSpec.IntValue = builder
        .comment(
            "How many mob deaths (per player) are needed for one point award.",
            "Сколько смертей моба у одного игрока нужно на одну выдачу очков."
        )
        .defineInRange("adaptive_deaths_per_point", 1, 1, 1000000)

    /**
     * With 1 death per point and 1 point per award, each death grants one point.
     */
    val ADAPTIVE_POINTS_PER_AWARD: ForgeConfigSpec.IntValue = builder
        .comment(
            "How many adaptation points are granted per award.",
            "Сколько очков адаптации выдаётся за каждую выдачу."
        )
        .defineInRange("adaptive_points_per_award", 1, 1, 1000)

    /**
     * At the default, a checkpoint happens every 40 adaptive points, which is every 40 deaths when
     * the two entries above are both 1.
     */
    val CHECKPOINT_EVERY: ForgeConfigSpec.IntValue = builder
        .comment(
            "Adaptive points between checkpoints (build revision).",
            "Очков адаптации между контрольными точками (ревизия билда)."
        )
        .defineInRange("checkpoint_every", 40, 1, 10000)

    /**
     * The weight is multiplied by the count of landed hits: 10 hits give 3.5 score.
     */
    val CHECKPOINT_HITS_W: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Checkpoint weight: per landed hit by the mob.",
            "Вес контрольной точки: за нанесённый мобом удар."
        )
        .defineInRange("checkpoint_hits_w", 0.35, 0.0, 100.0)

    /**
     * The raw damage weight is paired with final_w. At the defaults, 100 raw damage gives 2 score.
     */
    val CHECKPOINT_RAW_W: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Checkpoint weight: per raw incoming damage (before resist).",
            "Вес: за единицу входящего урона (до резистов)."
        )
        .defineInRange("checkpoint_raw_w", 0.02, 0.0, 100.0)

    /**
     * At the default, 100 damage after resistance gives 7.5 score, so damage that gets through
     * counts more than raw damage.
     */
    val CHECKPOINT_FINAL_W: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Checkpoint weight: per incoming damage after resist.",
            "Вес: за единицу входящего урона (после резистов)."
        )
        .defineInRange("checkpoint_final_w", 0.075, 0.0, 100.0)

    /**
     * Time starts at the first hit. At the default, 10 seconds give 6.5 score.
     */
    val CHECKPOINT_TIME_W: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Checkpoint weight: per second of fight (counted from the first hit).",
            "Вес: за секунду боя (считается с первого удара)."
        )
        .defineInRange("checkpoint_time_w", 0.65, 0.0, 100.0)

    /**
     * With time_w at 0.65, the cap of 50 is reached after about 77 seconds, and longer fights add
     * no more time score.
     */
    val CHECKPOINT_TIME_CAP: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Cap for the fight-time contribution to the checkpoint score.",
            "Потолок вклада времени боя в оценку контрольной точки."
        )
        .defineInRange("checkpoint_time_cap", 50.0, 0.0, 500.0)

    /**
     * Scores from 40 up to just under 70 at the defaults are neither good nor penalized.
     */
    val CHECKPOINT_GOOD: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Score at or above this — build is 'good' and is kept.",
            "Оценка не ниже этого — билд «хороший» и фиксируется."
        )
        .defineInRange("checkpoint_good", 70.0, 0.0, 100.0)

    /**
     * Lower edge of the neutral band described at checkpoint_good.
     */
    val CHECKPOINT_PENALTY: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Score below this — penalty, the build is revised.",
            "Оценка ниже этого — штраф, билд ревизуется."
        )
        .defineInRange("checkpoint_penalty", 40.0, 0.0, 100.0)

    /**
     * This is an integer count of points, added to both the current and the maximum points. The
     * value 0 disables the bonus.
     */
    val CHECKPOINT_GOOD_BONUS: ForgeConfigSpec.IntValue = builder
        .comment(
            "Bonus adaptation points (added to current AND max points) for a 'good' checkpoint.",
            "Бонус очков адаптации (к текущим И максимальным) за «хорошую» контрольную точку."
        )
        .defineInRange("checkpoint_good_bonus", 5, 0, 100)

    /**
     * This is scaled by a 0..1 usage value. Full usage at the default costs 20 score points, which
     * can move a 70 down to 50, out of the good band.
     */
    val CHECKPOINT_TERRAIN_PENALTY: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Checkpoint penalty (score points) for terrain/trap usage (0..1 × this).",
            "Штраф контрольной точки (в очках оценки) за использование ландшафта/ловушек (0..1 × это)."
        )
        .defineInRange("checkpoint_terrain_penalty", 20.0, 0.0, 100.0)

    /**
     * At the defaults, a drop under 2 blocks counts as no terrain use, and one of 16 or more
     * counts as full use. Drops in between, such as 9, fall between 0 and 1.
     */
    val CHECKPOINT_TERRAIN_VDELTA_MIN: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Terrain usage: vertical delta (blocks) below which the weight is 0.",
            "Использование ландшафта: перепад высоты (блоков), ниже которого вес 0."
        )
        .defineInRange("checkpoint_terrain_vdelta_min", 2.0, 0.0, 100.0)

    /**
     * The range allows it to be set at or below vdelta_min, since each bound is checked alone.
     */
    val CHECKPOINT_TERRAIN_VDELTA_MAX: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Terrain usage: vertical delta (blocks) at/above which the weight is 1.",
            "Использование ландшафта: перепад высоты (блоков), при котором вес 1."
        )
        .defineInRange("checkpoint_terrain_vdelta_max", 16.0, 0.0, 200.0)

    /**
     * The three terrain weights default to 0.35 + 0.45 + 0.2 = 1.0, so their parts can add up to a
     * full usage of 1.
     */
    val CHECKPOINT_TERRAIN_W_REACH: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Terrain usage weight: the mob never reached the player.",
            "Вес использования ландшафта: моб не добрался до игрока."
        )
        .defineInRange("checkpoint_terrain_w_reach", 0.35, 0.0, 1.0)

    /**
     * This weight applies to the vertical-delta part, scaled between vdelta_min and vdelta_max.
     */
    val CHECKPOINT_TERRAIN_W_DELTA: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Terrain usage weight: vertical delta.",
            "Вес использования ландшафта: перепад высоты."
        )
        .defineInRange("checkpoint_terrain_w_delta", 0.45, 0.0, 1.0)

    /**
     * This weight applies to damage the mob takes from the environment or traps.
     */
    val CHECKPOINT_TERRAIN_W_TRAP: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Terrain usage weight: environmental/trap damage.",
            "Вес использования ландшафта: урон от окружения/ловушек."
        )
        .defineInRange("checkpoint_terrain_w_trap", 0.2, 0.0, 1.0)

    /**
     * This fraction of the total points is compared with revision_min. At the defaults, 100 points
     * give 25 moved, while 20 points give 5, which the minimum raises to 8.
     */
    val CHECKPOINT_REVISION_PCT: ForgeConfigSpec.DoubleValue = builder
        .comment(
            "Penalty revision: fraction of total points to move to ИИ/speed (0..1).",
            "Штрафная ревизия: доля очков от общего числа для переноса в ИИ/скорость (0..1)."
        )
        .defineInRange("checkpoint_revision_pct", 0.25, 0.0, 1.0)

    /**
     * A value of 0 lets the fraction alone decide how many points are moved.
     */
    val CHECKPOINT_REVISION_MIN: ForgeConfigSpec.IntValue = builder
        .comment(
            "Penalty revision: minimum points moved per checkpoint.",
            "Штрафная ревизия: минимум очков за контрольную точку."
        )
        .defineInRange("checkpoint_revision_min", 8, 0, 1000)

    /**
     * This must come after every define. A value defined after build() would not be part of SPEC
     * or the file.
     */
    val SPEC: ForgeConfigSpec = builder.build()

    /**
     * Must be called during mod setup so Forge loads the file. Reading any handle's get() before
     * that load fails.
     */
    fun init() {
        // The COMMON type makes Forge load this spec on both client and server. The file name
        // fixes where it sits in the config folder.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SPEC, "dispersion-common.toml")
    }
}
