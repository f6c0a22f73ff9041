package example;

import net.minecraft.client.Minecraft;
import ru.renvovia.mmorpg.core.data.MorpgCapabilities;
import ru.renvovia.mmorpg.core.data.MorpgPlayerData;

/** The one game the tests share: the mods loaded by the example host on the client dist. */
final class Game {
    static final DispersionHost HOST = DispersionHost.start(false, true);

    private Game() {
    }

    static MorpgPlayerData serverData() {
        return MorpgCapabilities.INSTANCE.get(HOST.player);
    }

    static MorpgPlayerData clientData() {
        return MorpgCapabilities.INSTANCE.get(Minecraft.getInstance().f_91074_);
    }
}
