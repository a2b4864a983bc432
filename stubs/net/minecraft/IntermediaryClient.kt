// Stand-in for Minecraft's intermediary client class names: each is the Mojang-named stand-in class.
package net.minecraft

typealias class_310 = net.minecraft.client.Minecraft
typealias class_332 = net.minecraft.client.gui.GuiGraphics
typealias class_437 = net.minecraft.client.gui.screens.Screen
typealias class_465<T> = net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<T>
typealias class_4185 = net.minecraft.client.gui.components.Button
typealias class_342 = net.minecraft.client.gui.components.EditBox
typealias class_304 = net.minecraft.client.KeyMapping
typealias class_3929 = net.minecraft.client.gui.screens.MenuScreens
