// Stand-in for Minecraft's NbtIo: writes a tag tree to a file and reads it back, kinds kept.
// Format: JSON (Gson), each tag as [kindId, value]; compounds as objects, lists as arrays, longs exact.
package net.minecraft.nbt;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public final class NbtIo {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private NbtIo() {
    }

    public static void write(CompoundTag tag, Path file) throws IOException {
        // Missing parent folders are created here, which Minecraft's write does not do. The file
        // is JSON text, not Minecraft's binary NBT, so neither one reads the other's files.
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        Files.writeString(file, GSON.toJson(toJson(tag)), StandardCharsets.UTF_8);
    }

    public static CompoundTag read(Path file) throws IOException {
        Tag tag = fromJson(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)));
        if (!(tag instanceof CompoundTag compound)) {
            throw new IOException("Root tag must be a compound in " + file);
        }
        return compound;
    }

    private static JsonElement toJson(Tag tag) {
        JsonArray pair = new JsonArray();
        pair.add(tag.getId());
        if (tag instanceof CompoundTag compound) {
            JsonObject object = new JsonObject();
            for (String key : compound.getAllKeys()) {
                object.add(key, toJson(compound.get(key)));
            }
            pair.add(object);
        } else if (tag instanceof ListTag list) {
            JsonArray array = new JsonArray();
            for (Tag element : list) {
                array.add(toJson(element));
            }
            pair.add(array);
        } else if (tag instanceof StringTag string) {
            pair.add(string.getAsString());
        } else if (tag instanceof NumericTag number) {
            pair.add(number.getAsNumber());
        } else {
            throw new IllegalArgumentException("Unknown tag kind " + tag.getId());
        }
        return pair;
    }

    private static Tag fromJson(JsonElement element) throws IOException {
        JsonArray pair = element.getAsJsonArray();
        byte kind = pair.get(0).getAsByte();
        JsonElement value = pair.get(1);
        switch (kind) {
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                    compound.put(entry.getKey(), fromJson(entry.getValue()));
                }
                return compound;
            }
            case Tag.TAG_LIST: {
                ListTag list = new ListTag();
                for (JsonElement item : value.getAsJsonArray()) {
                    list.add(fromJson(item));
                }
                return list;
            }
            case Tag.TAG_STRING:
                return StringTag.valueOf(value.getAsString());
            case Tag.TAG_INT:
                return IntTag.valueOf(value.getAsInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(value.getAsLong());
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(value.getAsByte());
            default:
                throw new IOException("Unknown tag kind " + kind);
        }
    }
}
