/*
 * Exposes TalentSelectPayload.Companion.handle as a two-argument function object bound to the
 * companion receiver, recording arity, owner, name and signature for its base class.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import kotlin.jvm.internal.FunctionReferenceImpl
import net.minecraftforge.network.NetworkEvent

/**
 * Ссылка на функцию [TalentSelectPayload.Companion.handle].
 */
internal class TalentSelectPayloadHandleReference(receiver: Any?) : FunctionReferenceImpl(
	2,
	/* receiver = */
	receiver,
	/* owner = */
	TalentSelectPayload.Companion::class.java,
	/* name = */
	"handle",
	/* signature = */
	"handle(Lru/renvovia/mmorpg/core/network/TalentSelectPayload;Ljava/util/function/Supplier;)V",
	/* flags = */
	0
), Function2<TalentSelectPayload, Supplier<NetworkEvent.Context>, Any?> {
	/**
	 * Passes the payload and the Forge context supplier straight to the companion's handler; the
	 * receiver must be that companion or the cast throws.
	 */
	override fun invoke(
		p1: TalentSelectPayload,
		p2: Supplier<NetworkEvent.Context>
	) {
		(receiver as TalentSelectPayload.Companion).handle(p1, p2)
	}
}
