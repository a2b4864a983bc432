// Stand-in for Fabric's intermediary names of Minecraft's common/server classes: each is the Mojang-named stand-in.
package net.minecraft

typealias class_1263 = net.minecraft.world.Container
typealias class_1268 = net.minecraft.world.InteractionHand
typealias class_1269 = net.minecraft.world.InteractionResult
typealias class_1277 = net.minecraft.world.SimpleContainer
typealias class_1297 = net.minecraft.world.entity.Entity
typealias class_1657 = net.minecraft.world.entity.player.Player
typealias class_1661 = net.minecraft.world.entity.player.Inventory
typealias class_1703 = net.minecraft.world.inventory.AbstractContainerMenu
typealias class_1713 = net.minecraft.world.inventory.ClickType
typealias class_1735 = net.minecraft.world.inventory.Slot
typealias class_1799 = net.minecraft.world.item.ItemStack
typealias class_2378<T> = net.minecraft.core.Registry<T>
typealias class_2561 = net.minecraft.network.chat.Component
typealias class_2960 = net.minecraft.resources.ResourceLocation
typealias class_3222 = net.minecraft.server.level.ServerPlayer
typealias class_3908 = net.minecraft.world.MenuProvider
typealias class_3917<T> = net.minecraft.world.inventory.MenuType<T>
typealias class_7701 = net.minecraft.world.flag.FeatureFlags
typealias class_7923 = net.minecraft.core.registries.BuiltInRegistries
typealias class_8710 = net.minecraft.network.protocol.common.custom.CustomPacketPayload
