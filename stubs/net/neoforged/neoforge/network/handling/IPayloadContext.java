// Stand-in for the loader's payload context. The mod's handlers read nothing from it, so it has no members.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
